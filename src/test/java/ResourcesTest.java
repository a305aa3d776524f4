/*
 * Checks loading from the resource pack, a ranking entry kept in the record store across views,
 * and the timed path from the menu into the first stage's first wave.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class ResourcesTest {
    private GameView view;

    @Before
    public void openMenu() {
        view = Phone.menu();
    }

    @Test
    public void imagesComeFromThePackAndAMissingOneIsNull() {
        // The girl image is 42 by 13 pixels, and a name missing from the pack gives null.
        Image girl = GameCanvas.loadImage("/girl.png");
        assertEquals(42, girl.getWidth());
        assertEquals(13, girl.getHeight());
        assertNull(GameCanvas.loadImage("/nothing.png"));
    }

    @Test
    public void aNameEnteredIntoTheRankingLastsToTheNextStart() {
        GameCanvas.score = 25000;
        view.setState((byte) 15);
        Phone.press('5');
        Phone.pressAction(Canvas.RIGHT);
        Phone.press('5');
        Phone.pressAction(Canvas.LEFT);
        Phone.pressAction(Canvas.LEFT);
        Phone.press('5');
        Phone.pressAction(Canvas.LEFT);
        Phone.press('5');
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(14, view.state);

        // A new view reads the ranking back, so the entry must have been stored: 25000 sits at
        // index 1 under the name A__.
        GameView next = new GameView(Phone.midlet);
        assertEquals("A__", next.rankNames[1]);
        assertEquals(25000, next.rankScores[1]);
        assertEquals(20000, next.rankScores[2]);
        assertEquals(5000, next.rankScores[4]);
    }

    @Test
    public void aNewGameStartsAtStageOneWithItsFirstWaveOnSchedule() {
        view.menuCursor = 0;
        Phone.pressAction(Canvas.FIRE);
        assertEquals(2, view.state);
        // Loading takes 14 frames and the transition 11 more; the intro text in state 7 then waits
        // for a key, which sets stage 1.
        Phone.frames(13);
        assertNotNull(view.girlSprite);
        Phone.frames(1);
        assertEquals(13, view.state);
        Phone.frames(11);
        assertEquals(7, view.state);
        assertEquals(0, GameCanvas.stage);
        Phone.frames(10);
        Phone.press('5');
        assertEquals(1, GameCanvas.stage);
        Phone.frames(11);
        assertEquals(5, view.state);
        assertSame(Chapters.getWaves(1), GameCanvas.waves);
        // Row 0 of the first wave asks for 20 frames, so its first type 0 enemy comes on the 21st.
        Phone.frames(20);
        assertEquals(0, GameCanvas.enemyCount);
        Phone.frames(1);
        assertEquals(1, GameCanvas.enemyCount);
        assertEquals(0, GameCanvas.enemies[0].type);
    }
}
