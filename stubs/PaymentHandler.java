/**
 * Stand-in for the phone's SMS fee (billing) service, which cannot be had here. Every send answers
 * unpaid; only a test's own call to answerPaid makes it answer paid.
 */
public class PaymentHandler {
    private static boolean paid = false;

    public PaymentHandler(GameMIDlet midlet, String path) {
    }

    static void answerPaid(boolean answer) {
        paid = answer;
    }

    public boolean sendMessage(int message, boolean confirm) {
        return paid;
    }
}
