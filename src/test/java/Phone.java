import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts GameMIDlet in MicroEmulator's headless phone, as the tests need, and plays frames and
 * keys into its GameView.
 */
final class Phone {
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    static GameMIDlet midlet;
    static GameView view;
    private static Graphics screen;

    /** Starts the MIDlet once per test JVM; its own loop is left running. */
    static GameView start() {
        if (view == null) {
            Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "GameMIDlet" });
            midlet = (GameMIDlet) MIDletBridge.getCurrentMIDlet();
            for (int i = 0; i < 50 && view == null; i++) {
                sleep(100);
                view = (GameView) midlet.display.getCurrent();
            }
            screen = Image.createImage(128, 128).getGraphics();
        }
        return view;
    }

    /** Starts the MIDlet and stops its loop, so that frames are played one by one. */
    static GameView startStepped() {
        start().stop();
        sleep(300);
        return view;
    }

    /** Starts stepped and passes the fee gate as a paying user does, up to the menu. */
    static GameView startAtMenu() {
        startStepped().setState((byte) 11);
        PaymentHandler.answerPaid(true);
        press('5');
        frames(15);
        waitForState(4);
        return view;
    }

    /** The menu of this JVM's game, reached through the fee gate on first use. */
    static GameView menu() {
        if (view == null) {
            startAtMenu();
        }
        view.setState((byte) 4);
        return view;
    }

    /** From the menu: new game, through loading and the first intro, until the girl is controlled. */
    static void newGame() {
        view.menuCursor = 0;
        pressAction(Canvas.FIRE);
        for (int i = 0; i < 40 && view.state != 7; i++) {
            frames(1);
        }
        frames(10);
        press('5');
        frames(11);
        for (int i = 0; i < 40 && GameCanvas.player.state != 4; i++) {
            frames(1);
        }
    }

    static void frames(int count) {
        for (int i = 0; i < count; i++) {
            view.tick++;
            GameCanvas.frameCount = (byte) ((GameCanvas.frameCount + 1) % 12);
            view.paint(screen);
        }
    }

    /** One press, seen by the next frame, then released. */
    static void press(int keyCode) {
        view.keyPressed(keyCode);
        frames(1);
        view.keyReleased(keyCode);
    }

    static int action(int gameAction) {
        return view.getKeyCode(gameAction);
    }

    static void pressAction(int gameAction) {
        press(action(gameAction));
    }

    /** Waits up to ten seconds for the state, as the game's own threads change it. */
    static boolean waitForState(int state) {
        for (int i = 0; i < 100 && view.state != state; i++) {
            sleep(100);
        }
        return view.state == state;
    }

    /** Waits up to two seconds for the display to show it, as setCurrent takes effect later. */
    static boolean shows(Displayable displayable) {
        for (int i = 0; i < 20 && midlet.display.getCurrent() != displayable; i++) {
            sleep(100);
        }
        return midlet.display.getCurrent() == displayable;
    }

    static byte[] record(String name) throws Exception {
        RecordStore store = RecordStore.openRecordStore(name, true);
        byte[] data = store.getNumRecords() == 0 ? null : store.getRecord(1);
        store.closeRecordStore();
        return data;
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new RuntimeException(e);
        }
    }
}
