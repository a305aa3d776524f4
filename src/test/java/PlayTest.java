/*
 * Plays the game's rules one frame at a time on the headless phone. Each test starts a new game
 * with the girl controlled and every pool and count emptied. It then puts enemies, shots or items
 * straight into GameCanvas's arrays and checks the outcome, while a large waveDelay keeps waves
 * away.
 */
import static org.junit.Assert.*;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

public class PlayTest {
    private GameView view;
    private Enemy girl;

    /** A new game from the menu, played until the girl is controlled, on an empty field. */
    @Before
    public void playNewGame() {
        view = Phone.menu();
        Phone.newGame();
        Arrays.fill(GameCanvas.enemies, null);
        Arrays.fill(GameCanvas.bullets, null);
        Arrays.fill(GameCanvas.enemyShots, null);
        GameCanvas.enemyCount = 0;
        GameCanvas.bulletCount = 0;
        GameCanvas.enemyShotCount = 0;
        // Keeps the next wave from spawning during a test; the stage test sets it back to 0.
        view.waveDelay = 30000;
        girl = GameCanvas.player;
        // A hurt timer left over from the start would let shots and touches pass through her.
        girl.hurtTimer = 0;
    }

    /**
     * Relies on addEnemy filling slot enemyCount - 1, then moves that enemy to the given spot.
     */
    private Enemy enemyAt(int type, int x, int y) {
        GameCanvas.addEnemy(type, (byte) 0);
        Enemy enemy = GameCanvas.enemies[GameCanvas.enemyCount - 1];
        enemy.x = x;
        enemy.y = y;
        return enemy;
    }

    @Test
    public void herShotsKillAnEnemyForItsPointsAndItDropsAnItem() {
        assertEquals(4, girl.state);
        // Type 6 has 8 hp and is worth 500 points. Placed level with her, it needs 8 hits from her
        // star shots (1 damage each) within 60 frames.
        enemyAt(6, 9000, girl.y);
        for (int i = 0; i < 60 && GameCanvas.enemyCount > 0; i++) {
            Phone.frames(1);
        }
        assertEquals(0, GameCanvas.enemyCount);
        assertEquals(500, GameCanvas.score);
        assertEquals(1, GameCanvas.effectCount);
    }

    @Test
    public void enemyShotsCostHpAndLeaveATrailOnTheBar() {
        // A type 8 boss level with her; its aimed balls (type 4) cost 4 hp, so she falls from 20
        // to 16.
        enemyAt(8, 11000, girl.y);
        for (int i = 0; i < 300 && girl.hp == Enemy.FULL_HP; i++) {
            Phone.frames(1);
            // Keeps the boss's hp topped up so her own shots never kill it before it fires.
            GameCanvas.enemies[0].hp = 100;
        }
        assertEquals(Enemy.FULL_HP - 4, girl.hp);
        assertTrue(girl.hurtTimer > 0);
        // The trail counts halves of hp: right after the hit it is one below 2 * 20.
        assertEquals(Enemy.FULL_HP * 2 - 1, view.hpTrail);
        GameCanvas.enemies[0] = null;
        GameCanvas.enemyCount = 0;
        Arrays.fill(GameCanvas.enemyShots, null);
        Phone.frames(10);
        // Once enemies and shots are gone, ten frames bring the trail down to 2 * 16 = 32.
        assertEquals(girl.hp * 2, view.hpTrail);
    }

    @Test
    public void bombClearsEnemyShotsAndHurtsEnemies() {
        Enemy boss = enemyAt(8, 12000, 3000);
        for (int i = 0; i < 3; i++) {
            Bullet.add(GameCanvas.enemyShots, new Bullet(12000, 11000, 0, 0, 3));
            GameCanvas.enemyShotCount++;
        }
        byte bombs = GameCanvas.bombs;
        Phone.press('9');
        assertEquals(bombs - 1, GameCanvas.bombs);
        assertEquals(0, GameCanvas.enemyShotCount);
        assertNull(GameCanvas.enemyShots[0]);
        // The bomb's first frame takes the boss from 80 to 75; by the end of the bomb timer it is
        // at 30 or below.
        assertEquals(75, boss.hp);
        Phone.frames(9);
        assertEquals(0, GameCanvas.bombTimer);
        assertTrue(boss.hp <= 30);
    }

    @Test
    public void eachItemGivesItsValue() {
        girl.hp = Enemy.FULL_HP - 5;
        GameCanvas.addEffect(girl.x, girl.y, 0, 8);
        Phone.frames(1);
        assertEquals(Enemy.FULL_HP, girl.hp);
        byte bombs = GameCanvas.bombs;
        GameCanvas.addEffect(girl.x, girl.y, 1, 1);
        Phone.frames(1);
        assertEquals(bombs + 1, GameCanvas.bombs);
        GameCanvas.addEffect(girl.x, girl.y, 2, 0);
        Phone.frames(1);
        assertEquals(1, GameCanvas.shotType);
        GameCanvas.addEffect(girl.x, girl.y, 3, 0);
        Phone.frames(1);
        assertEquals(2, GameCanvas.shotType);
        int score = GameCanvas.score;
        GameCanvas.addEffect(girl.x, girl.y, 4, 600);
        Phone.frames(1);
        assertEquals(score + 600, GameCanvas.score);
        assertEquals(0, GameCanvas.effectCount);
        // Drifting 100 per frame, this item is at -1100 after its first update, past -1000, so it
        // ends without being taken.
        GameCanvas.addEffect(-1000, 2000, 4, 600);
        Phone.frames(1);
        assertEquals(0, GameCanvas.effectCount);
    }

    private void dieByTouch() {
        // With 1 hp, the 4 damage from touching a type 0 enemy kills her in one frame.
        girl.hp = 1;
        enemyAt(0, girl.x, girl.y);
        Phone.frames(1);
        assertEquals(6, girl.state);
        for (int i = 0; i < 10 && girl.state != 0; i++) {
            Phone.frames(1);
        }
    }

    @Test
    public void aDeathCostsALifeAndTheGirlComesBack() {
        dieByTouch();
        // Lives still read 3 while she waits at state 0. They drop to 2 only when a new player
        // object replaces her, walking in with full hp.
        assertEquals(3, GameCanvas.lives);
        for (int i = 0; i < 30 && GameCanvas.player == girl; i++) {
            Phone.frames(1);
        }
        assertEquals(2, GameCanvas.lives);
        assertEquals(5, GameCanvas.player.state);
        assertEquals(Enemy.FULL_HP, GameCanvas.player.hp);
        for (int i = 0; i < 40 && GameCanvas.player.state != 4; i++) {
            Phone.frames(1);
        }
        assertEquals(4, GameCanvas.player.state);
    }

    @Test
    public void theLastLifeLostLeadsToGameOverThenNameEntry() {
        // With one life left, her death leads to state 16; after ten frames a key press moves on
        // to name entry, state 15.
        GameCanvas.lives = 1;
        GameCanvas.score = 25000;
        dieByTouch();
        for (int i = 0; i < 40 && view.state != 16; i++) {
            Phone.frames(1);
        }
        assertEquals(16, view.state);
        Phone.frames(10);
        Phone.press('5');
        assertEquals(15, view.state);
    }

    @Test
    public void pauseResumesOrLeavesForTheMenuWhereContinueResumes() {
        // The sound plays during play (state 0) and stops on pause (17); right soft switches
        // between states 5 and 17.
        GameCanvas.soundEnabled = true;
        Phone.frames(1);
        assertEquals(0, view.sound.getState());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(17, view.state);
        assertEquals(1, view.sound.getState());
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(5, view.state);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(4, view.state);
        assertEquals(1, view.menuCursor);
        Phone.pressAction(Canvas.FIRE);
        assertEquals(5, view.state);

        Form other = new Form("");
        Phone.midlet.display.setCurrent(other);
        assertTrue(Phone.shows(other));
        assertEquals(4, view.state);
        Phone.midlet.display.setCurrent(view);
        assertTrue(Phone.shows(view));
    }

    @Test
    public void stagesEndWithTheirBossAndTheLastLeadsToTheWinScreen() {
        // Each frame every live enemy takes 127 damage and hurtTimer 50 keeps the girl from being
        // hit, so each stage runs quickly through to its boss and state 7.
        for (int stage = 1; stage <= 3; stage++) {
            view.waveDelay = 0;
            boolean closingText = false;
            for (int i = 0; i < 3000 && view.state != 7; i++) {
                GameCanvas.player.hurtTimer = 50;
                for (int e = 0; e < 20; e++) {
                    if (GameCanvas.enemies[e] != null && GameCanvas.enemies[e].state == 1) {
                        GameCanvas.hurtEnemy(GameCanvas.enemies[e], (byte) 127);
                    }
                }
                // Notes whether finaleTimer was running once waveIndex had passed the stage's last
                // wave.
                closingText |= view.waveIndex == GameCanvas.waves.length && view.finaleTimer != 0;
                Phone.frames(1);
            }
            assertTrue(closingText);
            assertEquals(7, view.state);
            assertEquals(stage, GameCanvas.stage);
            Phone.frames(1);
            Phone.press('5');
            if (stage < 3) {
                Phone.frames(9);
                Phone.press('5');
                Phone.frames(11);
                assertEquals(5, view.state);
                assertEquals(stage + 1, GameCanvas.stage);
            }
        }
        // After the third stage, the game goes to state 12 instead of the next stage.
        Phone.frames(11);
        assertEquals(12, view.state);
    }
}
