/*
 * Chooses the sixth menu entry (cursor 5) and presses fire; afterwards the emulator no longer
 * reports this MIDlet as current.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitFromTheMenuEndsTheMidlet() {
        GameView view = Phone.startAtMenu();
        view.menuCursor = 5;
        Phone.pressAction(Canvas.FIRE);
        assertNotSame(Phone.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
