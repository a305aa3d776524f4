/*
 * Checks the launch: the logo and then the title, the fee screen that needs paid sends before the
 * menu, and quitting from the title.
 */
import static org.junit.Assert.*;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * The tests share one MIDlet. Name order runs the start test first, while the game's own loop
 * still runs, and the quitting test last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StartAndFeeTest {
    @Test
    public void startShowsTheLogoThenTheTitle() {
        GameView view = Phone.start();
        assertSame(view, Phone.midlet.display.getCurrent());
        assertEquals(3, view.state);
        assertTrue(Phone.waitForState(11));
    }

    @Test
    public void titleKeyOpensTheFeeScreenWhichNeedsFourPaidSends() throws Exception {
        GameView view = Phone.startStepped();
        view.setState((byte) 11);
        Phone.press('5');
        assertEquals(18, view.state);
        Phone.frames(15);
        assertTrue(Phone.waitForState(11));
        // Unpaid sends return to the title and leave no smum record.
        assertNull(Phone.record("smum"));

        PaymentHandler.answerPaid(true);
        Phone.press('5');
        Phone.frames(15);
        assertTrue(Phone.waitForState(4));
        // Once paid, the menu opens and the first byte of the smum record is 4.
        assertEquals(4, Phone.record("smum")[0]);

        // a later start goes from the title straight to the menu
        Phone.view = new GameView(Phone.midlet);
        Phone.press('5');
        assertEquals(4, Phone.view.state);
    }

    @Test
    public void titleRightSoftQuits() {
        GameView view = Phone.startStepped();
        view.setState((byte) 11);
        Phone.press(Phone.RIGHT_SOFT);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
