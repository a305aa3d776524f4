/*
 * Checks the logo, the menu, options, ranking, transitions and the help list with its text form.
 * Each test starts from the menu with the cursor at 0 and steps frames and keys through Phone.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Before;
import org.junit.Test;

public class ScreensTest {
    private GameView view;

    @Before
    public void openMenu() {
        view = Phone.menu();
        view.menuCursor = 0;
    }

    @Test
    public void logoEndsAfterFiftyFramesOrAKey() {
        // a fresh view, as GameMIDlet starts it
        Phone.view = new GameView(Phone.midlet);
        Phone.view.setState((byte) 3);
        // The logo stays through 50 frames and gives way to the title, state 11, on the 51st; a
        // key ends it sooner.
        Phone.frames(50);
        assertEquals(3, Phone.view.state);
        Phone.frames(1);
        assertEquals(11, Phone.view.state);
        Phone.view.setState((byte) 3);
        Phone.frames(3);
        Phone.press('1');
        assertEquals(11, Phone.view.state);
        // Puts back the shared view for the tests that follow.
        Phone.view = view;
    }

    @Test
    public void menuWrapsAndContinueIsInertWithoutAGame() {
        // Up from entry 0 wraps to 5, and two downs from 5 go to 0 and then 1.
        Phone.pressAction(Canvas.UP);
        assertEquals(5, view.menuCursor);
        Phone.pressAction(Canvas.DOWN);
        Phone.pressAction(Canvas.DOWN);
        assertEquals(1, view.menuCursor);
        // With no game under way, choosing continue leaves the menu in place.
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('5');
        assertEquals(4, view.state);
    }

    @Test
    public void optionsSwitchSoundAndReturnToTheMenu() {
        view.menuCursor = 3;
        Phone.press('5');
        assertEquals(9, view.state);
        // Left turns the sound on and right turns it off.
        Phone.pressAction(Canvas.LEFT);
        assertTrue(GameCanvas.soundEnabled);
        Phone.pressAction(Canvas.RIGHT);
        assertFalse(GameCanvas.soundEnabled);
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(4, view.state);
    }

    @Test
    public void rankingShowsFromTheMenu() {
        view.menuCursor = 2;
        Phone.pressAction(Canvas.FIRE);
        assertEquals(14, view.state);
        Phone.frames(2);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(4, view.state);
    }

    @Test
    public void transitionReachesItsTarget() {
        // The view shows state 13 for ten frames and reaches its target on the eleventh.
        view.startTransition((byte) 14);
        Phone.frames(10);
        assertEquals(13, view.state);
        Phone.frames(1);
        assertEquals(14, view.state);
    }

    @Test
    public void helpListOpensTopicTextsAndGoesBack() {
        view.menuCursor = 4;
        Phone.press('5');
        Phone.frames(1);
        // The help list holds the three help titles; selecting the second opens a form titled with
        // string 7.
        List list = view.menuList;
        assertTrue(Phone.shows(list));
        assertEquals(3, list.size());
        list.setSelectedIndex(1, true);
        view.commandAction(List.SELECT_COMMAND, list);
        Form text = view.infoForm;
        assertTrue(Phone.shows(text));
        assertEquals(Resources.getString((byte) 7), text.getTitle());
        // OK on the text form returns to the list, and BACK on the list returns to the canvas.
        view.commandAction(new Command("", Command.OK, 1), text);
        assertTrue(Phone.shows(list));
        view.commandAction(new Command("", Command.BACK, 1), list);
        assertTrue(Phone.shows(view));
    }
}
