/*
 * Runs a 128×128 shooter: paint picks one draw method from the inherited state value, and each
 * draw method both advances that screen's logic and renders it, so game time moves one step per
 * paint. A gameplay frame handles input first, then updates shots, enemies, the player and
 * effects, then draws the background, enemies, player, shots, effects and HUD in that order.
 * startStage loads a stage's wave tables from Chapters, and startWave and updateEnemies share
 * waveCounters, waveDelay and the spawn counts to release enemies over time. When every wave is
 * cleared, finaleTimer and the player's exit run take over. The enemies, bullets, enemyShots and
 * effects arrays are each paired with a live counter that the loops use to stop early, so every
 * removal must also decrement its counter.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView extends GameCanvas {
    /**
     * Frames to wait before the spawn rows of the current wave start ticking; startWave takes it
     * from the wave's header row, waves[wave][0][0].
     */
    public short waveDelay;
    /**
     * Index into waves of the running wave. It equals waves.length once the last wave is cleared,
     * which turns on the finale logic and hides all shots.
     */
    public byte waveIndex;
    /**
     * True while the current wave still has spawns left. updateEnemies clears it when spawnedCount
     * reaches totalSpawns, and only then can removing the last enemy end the wave.
     */
    public boolean spawning;
    /**
     * One row per wave-table row, with row 0 unused: [0] is the countdown to the next spawn, [1]
     * the reload value from spawnInterval, [2] how many this row has spawned. startStage sizes it
     * to the longest wave of the stage.
     */
    public byte[][] waveCounters;
    public byte spawnedCount;
    /**
     * Sum of column [1] over rows 1 and up of the current wave; spawning stops once spawnedCount
     * reaches it.
     */
    public byte totalSpawns;
    /**
     * Row count of the current wave, including header row 0, so the spawn loops run i from 1 to
     * waveCount - 1.
     */
    public byte waveCount;
    /**
     * Counts down once the last wave is cleared. While it is nonzero the stage's closing text is
     * shown; at 0 updateEnemies sends the player into state 5 to leave the screen.
     */
    public byte finaleTimer;
    public SpriteSheet girlSprite;
    public SpriteSheet superGirlSprite;
    public SpriteSheet[] enemySprites;
    public SpriteSheet[] shotSprites;
    public SpriteSheet[] itemSprites;
    public SpriteSheet burstEffect;
    public SpriteSheet hurtEffect;
    public Image hpFrameImage;
    public Image bombIconImage;
    public Image lifeIconImage;
    /**
     * One row per background layer holding [x offset, y, scroll speed]; drawBackground uses rows 0
     * and 1.
     */
    public int[][] scrollState;
    /**
     * Picture for the stage intro after a cleared stage. It is loaded on first use and set back to
     * null when the intro moves on, so the next stage loads its own file.
     */
    public Image roleImage;
    /**
     * Frame countdown shared by the intro, win and game-over screens. The value 10 marks a
     * screen's first frame, and key input is acted on only at 0; each exit sets it back to 10 for
     * the next screen.
     */
    public byte sceneTime;
    public boolean isLife;
    /**
     * Reload value for shotCooldown. With 2, updatePlayer fires on one frame, counts 2 to 1 on the
     * next, and fires again when it reaches 0, so a shot comes every second frame.
     */
    public byte shotInterval = 2;
    /**
     * Width in pixels of the dark-red part behind the HP bar. It keeps the old width after damage
     * and shrinks one pixel per frame toward the current width.
     */
    public int hpTrail;

    /**
     * Sizes the sheet arrays by index: 14 enemy sheets by enemy type, 5 shot sheets by shot type
     * and 5 item sheets by effect type. loadSprites and loadBossSprite fill them later.
     */
    public GameView(GameMIDlet midlet) {
        super(midlet);
        enemySprites = new SpriteSheet[14];
        shotSprites = new SpriteSheet[5];
        itemSprites = new SpriteSheet[5];
        scrollState = new int[3][3];
        waveDelay = 0;
        waveIndex = 0;
        spawning = true;
        waveCounters = null;
        spawnedCount = 0;
        totalSpawns = 0;
        waveCount = 0;
        finaleTimer = 30;
    }

    public final void paint(Graphics g) {
        try {
            // The clip is reset to the full screen on every paint, because the draw methods narrow
            // or reset it as they go.
            g.setClip(0, 0, 128, 128);
            g.setFont(font);
            switch (state) {
                case 2:
                    drawLoading(g);
                    break;
                case 11:
                    drawTitle(g);
                    break;
                case 4:
                    drawMenu(g);
                    g.setClip(0, 0, 128, 128);
                    // The menu branch resets the clip again before drawing feeImage in the
                    // bottom-right corner, because drawMenu may leave it narrowed.
                    if (feeImage != null) {
                        g.drawImage(feeImage, 128 - feeImage.getWidth(), 128 - feeImage.getHeight(), Graphics.TOP | Graphics.LEFT);
                    }
                    break;
                case 5:
                    drawGameplay(g);
                    break;
                case 6:
                    drawStage(g);
                    break;
                case 7:
                    drawStageIntro(g);
                    break;
                case 8:
                    // This state only calls showMenu and draws nothing in this pass.
                    showMenu();
                    break;
                case 18:
                    drawStory(g);
                    break;
                case 9:
                    drawOptions(g);
                    break;
                case 12:
                    drawWin(g);
                    break;
                case 14:
                    drawRank(g);
                    break;
                case 3:
                    drawLogo(g);
                    break;
                case 15:
                    drawNameEntry(g);
                    break;
                case 16:
                    drawGameOver(g);
                    break;
                case 17:
                    drawPause(g);
                    break;
                case 13:
                    drawTransition(g);
                    break;
            }
        } catch (Exception ex) {
        } finally {
            // Clearing keysPressed in finally means each key press is seen by exactly one paint,
            // even when that paint fails.
            keysPressed = 0;
        }
    }

    /**
     * Spreads loading over several paints: each paint loads one group through
     * loadSprites(loadStep) and widens the bar by 10 px. After case 12 sets loaded, the next paint
     * starts a new game and moves to the intro screen. Example: after the call for step 4,
     * loadStep is 5 and the bar is 50 px wide. Steps with no case in loadSprites load nothing but
     * still widen the bar.
     */
    private void drawLoading(Graphics g) {
        if (loaded) {
            loadStep = 0;
            newGame();
            sceneTime = 10;
            startTransition((byte) 7);
            return;
        }
        loadSprites(loadStep++);
        clearScreen(g);
        g.setColor(0xFFFFFF);
        // loadStep reaches 13 before loaded is seen, so the width is capped at 10 steps, or 100
        // px.
        g.fillRect(14, 70, (loadStep > 10 ? (byte) 10 : loadStep) * 10, 5);
    }

    private void drawStage(Graphics g) {
        drawBackground(g);
    }

    private void drawPause(Graphics g) {
        // Key 17 leaves for the menu with the cursor on entry 1, and key 18 resumes gameplay
        // (state 5). clearKeys then drops any other key so it does not carry over.
        if (isKeyPressed((byte) 17)) {
            setState((byte) 4);
            menuCursor = 1;
        } else if (isKeyPressed((byte) 18)) {
            setState((byte) 5);
        }
        clearKeys();
        g.setColor(0xffffff);
        g.fillRect(44, 46, 40, 20);
        g.fillRect(0, 113, 128, 1);
        g.setColor(0xbbbbbb);
        g.fillRect(0, 114, 128, 14);
        g.setColor(0);
        // The paused label blinks by being drawn only on even frameCount values.
        if (frameCount % 2 == 0) {
            g.drawString("暂停中",
                         64,
                         50,
                         Graphics.HCENTER | Graphics.TOP);
        }
        // The two corner labels sit on the sides of the two keys checked above: left for key 17
        // (leave), right for key 18 (resume).
        g.drawString("退出",
                     0,
                     127,
                     Graphics.LEFT | Graphics.BOTTOM);
        g.drawString("继续",
                     128,
                     127,
                     Graphics.RIGHT | Graphics.BOTTOM);
    }

    /**
     * The picture and the rank message are drawn only on the first frame, when sceneTime is 10.
     * sceneTime then drops one per paint, and a key counts only at 0. Example: entering with 10,
     * the tenth paint takes sceneTime from 1 to 0 and is the first paint that accepts a key.
     */
    private void drawGameOver(Graphics g) {
        if (sceneTime == 10) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(loadImage("/gameover.png"),
                        0,
                        10,
                        Graphics.TOP | Graphics.LEFT);
            // A score above rankScores[4], the lowest entry of the five-entry table, qualifies for
            // the ranking.
            if (score > rankScores[4]) {
                g.setColor(0xff00);
                g.drawString("您的成绩进入了排行榜",
                             64,
                             90,
                             Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0xffff00);
                g.drawString("您的成绩未进入排行榜",
                             64,
                             90,
                             Graphics.HCENTER | Graphics.TOP);
            }
        }
        if (sceneTime > 0) {
            sceneTime--;
        }
        // The run ends here: stage goes back to 0 so a new game starts from the first-stage intro,
        // a ranked score goes to name entry (state 15), and any other score goes to the menu.
        if (sceneTime == 0 && keysPressed != 0) {
            stage = 0;
            if (score > rankScores[4]) {
                setState((byte) 15);
            } else {
                setState((byte) 4);
            }
            menuCursor = 0;
            sceneTime = 10;
        } else if (sceneTime == 1) {
            g.setColor(0xff0000);
            g.drawString(Resources.getString((byte) 22),
                         64,
                         190,
                         Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Two paths. While stage is 0 before the first stage, the first-stage title shows until
     * sceneTime runs out, then a key starts stage 1. After a cleared stage, roleImage is held at
     * sceneTime 10 until a key; after stage 3 that key opens the win screen, otherwise the next
     * stage's title counts down and a second key starts it. The title shows stage + 1 because
     * stage holds the number of stages cleared: after stage 1, it reads 2 and startStage loads
     * stage 2.
     */
    private void drawStageIntro(Graphics g) {
        if (stage <= 0) {
            if (sceneTime == 10) {
                clearBackImages();
                g.setColor(0);
                g.fillRect(0, 0, 128, 128);
                g.setColor(0xffffff);
                g.drawString("第" + (stage + 1) + "关",
                             64,
                             50,
                             Graphics.HCENTER | Graphics.TOP);
                switch (stage) {
                    case 0:
                        g.drawString("幽暗森林", 64, 80, Graphics.HCENTER |
                                     Graphics.TOP);
                        break;
                    case 1:
                        g.drawString("卡鲁镇之夜",
                                     64,
                                     80,
                                     Graphics.HCENTER | Graphics.TOP);
                        break;
                    case 2:
                        g.drawString("魔界星空", 64, 80, Graphics.HCENTER |
                                     Graphics.TOP);
                        break;
                }
            }
            if (sceneTime != 0) {
                sceneTime--;
                return;
            }
            if (keysPressed != 0) {
                // stage is incremented before startStage, because startStage, loadScrollLayers and
                // loadBossSprite all read it as the 1-based number of the stage to load.
                stage++;
                startStage();
                startTransition((byte) 5);
                sceneTime = 10;
                return;
            }
        } else if (sceneTime == 10) {
            clearBackImages();
            g.setClip(0, 0, 128, 128);
            // The image file name is built from the number of the stage just cleared, e.g.
            // /img_mm_1.png after stage 1.
            if (roleImage == null) {
                roleImage = loadImage("/img_mm_" + stage + ".png");
            }
            g.drawImage(roleImage, 64, 64, Graphics.VCENTER | Graphics.HCENTER);
            // Without a key, sceneTime stays at 10, so the picture is redrawn and held until the
            // player presses something.
            if (keysPressed != 0) {
                // after the last stage the win screen follows
                if (stage >= 3) {
                    startTransition((byte) 12);
                    roleImage = null;
                    return;
                }
                // Dropping to 9 sends the next paint into the title branch below, which counts
                // down to 0 before another key is accepted.
                sceneTime--;
                return;
            }
        } else if (sceneTime != 10) {
            roleImage = null;
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.setColor(0xffffff);
            g.drawString("第" + (stage + 1) + "关",
                         64,
                         50,
                         Graphics.HCENTER | Graphics.TOP);
            switch (stage) {
                case 0:
                    g.drawString("幽暗森林",
                                 64,
                                 80,
                                 Graphics.HCENTER | Graphics.TOP);
                    break;
                case 1:
                    g.drawString("卡鲁镇之夜",
                                 64,
                                 80,
                                 Graphics.HCENTER | Graphics.TOP);
                    break;
                case 2:
                    g.drawString("魔界星空",
                                 64,
                                 80,
                                 Graphics.HCENTER | Graphics.TOP);
                    break;
            }
            if (sceneTime == 0) {
                if (keysPressed != 0) {
                    stage++;
                    startStage();
                    startTransition((byte) 5);
                    sceneTime = 10;
                    coverImage = null;
                    return;
                }
            } else {
                sceneTime--;
            }
        }
    }

    /**
     * Works like drawGameOver but shows /win.png. It is reached from the intro after stage 3 and
     * also returns to name entry or the menu based on rankScores[4].
     */
    private void drawWin(Graphics g) {
        if (sceneTime == 10) {
            g.setColor(0);
            g.fillRect(0, 0, 128, 128);
            g.drawImage(loadImage("/win.png"),
                        0,
                        20,
                        Graphics.TOP | Graphics.LEFT);
            if (score > rankScores[4]) {
                g.setColor(0xff00);
                g.drawString("您的成绩进入了排行榜",
                             64,
                             90,
                             Graphics.HCENTER | Graphics.TOP);
            } else {
                g.setColor(0xffff00);
                g.drawString("您的成绩未进入排行榜",
                             64,
                             90,
                             Graphics.HCENTER | Graphics.TOP);
            }
        }
        if (sceneTime > 0) {
            sceneTime--;
        }
        if (sceneTime == 0 && keysPressed != 0) {
            stage = 0;
            if (score > rankScores[4]) {
                setState((byte) 15);
            } else {
                setState((byte) 4);
            }
            menuCursor = 0;
            sceneTime = 10;
        } else if (sceneTime == 1) {
            g.setColor(0xff0000);
            g.drawString(Resources.getString((byte) 22),
                         64,
                         190,
                         Graphics.HCENTER | Graphics.TOP);
        }
    }

    /**
     * Resets a run to 3 lives, score 0 and stage 0, with a new player at (-20, 80). Stage 0 makes
     * drawStageIntro take its first-stage path.
     */
    private void newGame() {
        hasSave = true;
        player = new Enemy(-20, 80);
        lives = 3;
        score = 0;
        stage = 0;
    }

    /**
     * Expects stage already incremented to 1, 2 or 3, since loadScrollLayers reads row stage - 1
     * and loadBossSprite switches on those values. All entity arrays and their counters are
     * cleared together, so the early-exit loops start in step. The player starts at x -2000 in
     * state 5 and glides in under updatePlayer until x passes 4000, with hurtTimer 40 making it
     * blink for 40 frames.
     */
    private void startStage() {
        isLife = false;
        player.hurtTimer = 40;
        player.x = -2000;
        player.y = 8000;
        playerAlive = false;
        effectCount = 0;
        enemyCount = 0;
        enemyShotCount = 0;
        bulletCount = 0;
        waveIndex = 0;
        finaleTimer = 40;
        player.state = 5;
        bombTimer = 0;
        for (int i = 0; i < enemies.length; i++) {
            enemies[i] = null;
        }
        for (int i = 0; i < enemyShots.length; i++) {
            enemyShots[i] = null;
        }
        for (int i = 0; i < bullets.length; i++) {
            bullets[i] = null;
        }
        for (int i = 0; i < effects.length; i++) {
            effects[i] = null;
        }
        // waves must be set and waveCounters allocated before startWave(0), which indexes both by
        // row. Example: waves of 3, 5 and 4 rows give maxLen 5.
        waves = Chapters.getWaves(stage);
        byte maxLen = 0;
        for (int i = 0; i < waves.length; i++) {
            if (waves[i].length > maxLen) {
                maxLen = (byte) waves[i].length;
            }
        }
        waveCounters = new byte[maxLen][3];
        startWave(waveIndex);
        loadScrollLayers();
        loadBossSprite();
    }

    /**
     * Only the boss sheet for the current stage is loaded: stage 1 uses slot 8, stage 2 slot 7 and
     * stage 3 slot 9, and the other two slots are set to null. drawDying has its own death
     * animation for each of these three types.
     */
    private void loadBossSprite() {
        enemySprites[7] = null;
        enemySprites[8] = null;
        enemySprites[9] = null;
        switch (stage) {
            case 1:
                enemySprites[8] = new SpriteSheet("/enemy8.png", 1, 22, 32);
                break;
            case 2:
                enemySprites[7] = new SpriteSheet("/enemy7.png", 2, 12, 35);
                break;
            case 3:
                enemySprites[9] = new SpriteSheet("/enemy9.png", 2, 17, 32);
                break;
        }
    }

    /**
     * Row stage - 1 of Chapters.scrollData supplies each layer's y (columns 1 and 3) and speed
     * (columns 0 and 2), and offsets restart at 0. loadBackImages then provides the backImages
     * that drawScrollLayer draws.
     */
    private void loadScrollLayers() {
        scrollState[0][0] = 0;
        scrollState[0][1] = Chapters.scrollData[stage - 1][1];
        scrollState[0][2] = Chapters.scrollData[stage - 1][0];
        scrollState[1][0] = 0;
        scrollState[1][1] = Chapters.scrollData[stage - 1][3];
        scrollState[1][2] = Chapters.scrollData[stage - 1][2];
        loadBackImages();
    }

    /**
     * Header row 0 gives the start delay. Each later row i gives a count in [1], values [0] and
     * [2] that are passed to addEnemy, with [2] also run through spawnInterval for the reload, and
     * an optional [3] for a first delay in tens of frames. Example: a row with [3] = 3 waits 30
     * frames after waveDelay ends before its first spawn. Values of [3] up to 12 fit the byte
     * counter.
     */
    private void startWave(byte wave) {
        spawning = true;
        spawnedCount = 0;
        waveCount = (byte) waves[wave].length;
        totalSpawns = 0;
        for (int i = 1; i < waveCount; i++) {
            totalSpawns += waves[wave][i][1];
        }
        waveDelay = waves[wave][0][0];
        for (int i = 1; i < waveCount; i++) {
            if (waves[wave][i].length == 4) {
                waveCounters[i][0] = (byte) (waves[wave][i][3] * 10);
            } else {
                waveCounters[i][0] = 0;
            }
            waveCounters[i][1] = spawnInterval(waves[wave][i][2]);
            waveCounters[i][2] = 0;
        }
    }

    /**
     * Called once per loading paint with steps 0 to 12. Steps with no case load nothing, and slots
     * 7 to 9 of enemySprites are left for loadBossSprite. Case 12 is the last step: it sets
     * loaded, which drawLoading checks on the next paint.
     */
    private void loadSprites(int idx) {
        switch (idx) {
            case 0:
                girlSprite = new SpriteSheet("/girl.png", 2, 21, 13);
                superGirlSprite = new SpriteSheet("/supergirl.png", 2, 21, 13);
                break;
            case 2:
                enemySprites[0] = new SpriteSheet("/enemy0.png", 2, 5, 6);
                enemySprites[1] = new SpriteSheet("/enemy1.png", 2, 7, 7);
                enemySprites[2] = new SpriteSheet("/enemy2.png", 2, 7, 8);
                enemySprites[3] = new SpriteSheet("/enemy3.png", 2, 7, 7);
                break;
            case 3:
                enemySprites[4] = new SpriteSheet("/enemy4.png", 2, 9, 8);
                enemySprites[5] = new SpriteSheet("/enemy5.png", 2, 11, 14);
                enemySprites[6] = new SpriteSheet("/enemy6.png", 2, 13, 14);
                break;
            case 4:
                shotSprites[1] = new SpriteSheet("/fire1.png", 2, 11, 2);
                shotSprites[2] = new SpriteSheet("/fire2.png", 2, 11, 2);
                shotSprites[0] = new SpriteSheet("/star.png", 2, 4, 4);
                shotSprites[3] = new SpriteSheet("/bullet.png", 1, 3, 3);
                shotSprites[4] = new SpriteSheet("/ball.png", 2, 10, 10);
                break;
            case 5:
                itemSprites[0] = new SpriteSheet("/addhp.png", 2, 6, 9);
                itemSprites[1] = new SpriteSheet("/addbomb.png", 2, 9, 7);
                itemSprites[2] = new SpriteSheet("/addshot.png", 2, 6, 6);
                itemSprites[3] = new SpriteSheet("/addfire.png", 2, 6, 6);
                itemSprites[4] = new SpriteSheet("/addscore.png", 3, 4, 5);
                break;
            case 7:
                burstEffect = new SpriteSheet("/burst.png", 3, 17, 15);
                hurtEffect = new SpriteSheet("/hurt.png", 6, 14, 14);
                hpFrameImage = loadImage("/hpframe.png");
                bombIconImage = loadImage("/havebomb.png");
                lifeIconImage = loadImage("/havelife.png");
                break;
            case 12:
                loaded = true;
                break;
        }
    }

    /**
     * Logic runs before drawing. If handlePauseInput or updatePlayer changes the screen, this
     * paint returns before anything is drawn.
     */
    private void drawGameplay(Graphics g) {
        if (handlePauseInput()) {
            return;
        }
        if (soundEnabled) {
            playSound();
        }
        updateShots();
        updateEnemies();
        if (updatePlayer()) {
            return;
        }
        updateItems();
        drawBackground(g);
        drawEnemies(g);
        drawPlayer(g);
        drawShots(g);
        drawItems(g);
        drawHud(g);
        // The stage's closing text shows after the last wave for as long as finaleTimer counts
        // down. stage is 1-based here, so its cases are 1 to 3.
        if (waveIndex == waves.length && finaleTimer != 0) {
            g.setClip(0, 0, 128, 128);
            g.setColor(0xffff00);
            switch (stage) {
                case 1:
                    g.drawString("没想到你这么轻易", 64, 24, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("的就打败了我，不", 64, 44, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("过森林的奇迹还不", 64, 64, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("只我一个呢。", 64, 84, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 2:
                    g.drawString("谢谢你拯救了我的", 64, 44, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("灵魂，愿森林女神", 64, 64, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("保佑你.......", 64, 84, Graphics.HCENTER | Graphics.TOP);
                    break;
                case 3:
                    g.drawString("冲破重重艰险，我", 64, 24, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("们的小女巫已经成", 64, 44, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("长了。等待她的可", 64, 64, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("能是更加艰难的考", 64, 84, Graphics.HCENTER | Graphics.TOP);
                    g.drawString("验。", 64, 104, Graphics.HCENTER | Graphics.TOP);
                    break;
            }
        }
    }

    /**
     * Returns true only when the screen changes, which makes drawGameplay stop this frame. A bomb
     * does not change the screen and returns false.
     */
    private boolean handlePauseInput() {
        if (keysPressed == 0) {
            return false;
        }
        boolean handled = false;
        if (consumeKey((byte) 17)) {
            setState((byte) 4);
            menuCursor = 1;
            handled = true;
        } else if (consumeKey((byte) 18)) {
            setState((byte) 17);
            handled = true;
        } else if (player.state == 4 && consumeKey((byte) 9) && bombTimer == 0 && bombs > 0) {
            bombTimer = 10;
            bombs--;
        }
        return handled;
    }

    /**
     * Returns true when a transition has been started, so drawGameplay skips drawing that frame.
     */
    private boolean updatePlayer() {
        boolean stateChanged = false;
        // shotCooldown counts down every frame and, in state 4, a shot fires when it reaches 0 and it
        // is reloaded from shotInterval.
        if (shotCooldown > 0) {
            shotCooldown--;
        }
        if (player.hurtTimer > 0) {
            player.hurtTimer--;
        }
        switch (player.state) {
            case 0:
                // In state 0 respawnTimer counts down; when it ends one life is spent, and at 0 the
                // game-over screen follows instead of a new player.
                respawnTimer--;
                if (respawnTimer == 0) {
                    lives--;
                    if (lives == 0) {
                        startTransition((byte) 16);
                        menuCursor = 0;
                        stateChanged = true;
                        break;
                    }
                    player = new Enemy(-20, 60);
                }
                break;
            case 4:
                // Up wins over down and left over right. The limits are checked before each move,
                // so a position can pass a limit by up to player.speed. Positions use the units
                // drawDying divides by 100, so 11800 is pixel 118.
                if (isKeyPressed((byte) 11)) {
                    if (player.y > 2500) {
                        player.y -= player.speed;
                    }
                } else if (isKeyPressed((byte) 13) && player.y < 10800) {
                    player.y += player.speed;
                }
                if (isKeyPressed((byte) 10)) {
                    if (player.x > 1000) {
                        player.x -= player.speed;
                    }
                } else if (isKeyPressed((byte) 12) && player.x < 11800) {
                    player.x += player.speed;
                }
                if (shotCooldown <= 0) {
                    player.shoot();
                    shotCooldown = shotInterval;
                }
                // While a bomb runs updateBomb is called each frame and decrements bombTimer
                // itself; in state 5 it is decremented here instead.
                if (bombTimer > 0) {
                    updateBomb();
                }
                break;
            // State 5 is the entry and exit run, with no player control. Before the finale the
            // player moves right until x passes 4000 and then gets control (state 4). After the
            // finale it keeps going past 14800, beyond the right edge, and the intro screen for
            // the next stage follows.
            case 5:
                if (bombTimer > 0) {
                    bombTimer--;
                }
                if (playerAlive) {
                    playerAlive = false;
                }
                player.x += player.speed;
                if (finaleTimer == 0) {
                    if (player.x > 14800) {
                        startTransition((byte) 7);
                        stateChanged = true;
                    }
                    break;
                }
                if (player.x > 4000) {
                    player.state = 4;
                }
                break;
        }
        return stateChanged;
    }

    /**
     * Updates each effect and removes any that reach state 0. activeCount counts only survivors,
     * and effectCount drops with each removal, so the loop stops once it has passed the last live
     * entry. Example: with two effects at indices 0 and 5, the scan ends at index 5.
     */
    private static void updateItems() {
        byte activeCount = 0;
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].update();
                if (effects[i].state == 0) {
                    effects[i] = null;
                    effectCount--;
                } else {
                    activeCount++;
                }
            }
            if (activeCount >= effectCount) {
                return;
            }
        }
    }

    /**
     * Three phases in order: update and remove enemies, which may start the next wave; tick the
     * spawn rows of the current wave; then run the finale countdown once all waves are cleared.
     */
    private void updateEnemies() {
        byte activeCount = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                enemies[i].update();
                if (enemies[i].state == 0) {
                    enemies[i] = null;
                    enemyCount--;
                    // A wave ends only after all its spawns have happened and its last enemy is
                    // removed; once waveIndex equals waves.length no further wave starts and the
                    // finale countdown below takes over.
                    if (enemyCount == 0 && !spawning) {
                        waveIndex++;
                        if (waveIndex < waves.length) {
                            startWave(waveIndex);
                        }
                    }
                } else {
                    activeCount++;
                }
            }
            // The early exit compares survivors with the remaining count, so it fires right after
            // the last live enemy has been visited.
            if (activeCount >= enemyCount) {
                break;
            }
        }
        if (spawning) {
            // Each row's counter counts down, and at 0 the row spawns and reloads from [1]. With
            // reload r, a row spawns every r + 1 frames: spawn, r frames down to 0, then spawn
            // again on the next frame. A row that has spawned its full count stays at 0 and spawns
            // nothing more.
            if (waveDelay == 0) {
                for (int i = 1; i < waveCount; i++) {
                    if (waveCounters[i][0] == 0) {
                        if (waveCounters[i][2] <
                            waves[waveIndex][i][1]) {
                            waveCounters[i][0] = waveCounters[i][1];
                            waveCounters[i][2]++;
                            spawnedCount++;
                            addEnemy(waves[waveIndex][i][0],
                                     waves[waveIndex][i][2]);
                        }
                    } else {
                        waveCounters[i][0]--;
                    }
                }
                if (spawnedCount >= totalSpawns) {
                    spawning = false;
                }
            } else {
                waveDelay--;
            }
        }
        if (waveIndex == waves.length) {
            // Once finaleTimer reaches 0, a player in state 4 is switched to state 5, so
            // updatePlayer runs it off the right edge.
            if (finaleTimer == 0) {
                if (player.state == 4) {
                    player.state = 5;
                    return;
                }
            } else {
                finaleTimer--;
            }
        }
    }

    /**
     * Uses the same update, remove and early-exit pattern as updateItems, once for player bullets
     * and once for enemy shots.
     */
    private static void updateShots() {
        byte activeCount = 0;
        for (int i = 0; i < bullets.length; i++) {
            if (bullets[i] != null) {
                bullets[i].update();
                if (bullets[i].state == 0) {
                    bullets[i] = null;
                    bulletCount--;
                } else {
                    activeCount++;
                }
            }
            if (activeCount >= bulletCount) {
                break;
            }
        }
        activeCount = 0;
        for (int i = 0; i < enemyShots.length; i++) {
            if (enemyShots[i] != null) {
                enemyShots[i].update();
                if (enemyShots[i].state == 0) {
                    enemyShots[i] = null;
                    enemyShotCount--;
                } else {
                    activeCount++;
                }
            }
            if (activeCount >= enemyShotCount) {
                return;
            }
        }
    }

    private void drawBackground(Graphics g) {
        drawScrollLayer(g, 0);
        drawScrollLayer(g, 1);
    }

    /**
     * A layer with speed 0 is drawn in place. Otherwise its offset moves left by the speed each
     * frame and returns to 0 after a full image width. A second copy is drawn one width to the
     * right when the first no longer reaches x 128. Example: width 200 at offset -100 covers x
     * -100 to 100, and -100 < 128 - 200, so the copy is drawn at x 100.
     */
    private void drawScrollLayer(Graphics g, int idx) {
        if (scrollState[idx][2] == 0) {
            g.drawImage(backImages[idx],
                        scrollState[idx][0],
                        scrollState[idx][1],
                        Graphics.TOP | Graphics.LEFT);
        } else {
            scrollState[idx][0] -= scrollState[idx][2];
            if (scrollState[idx][0] <= -backImages[idx].getWidth()) {
                scrollState[idx][0] = 0;
            }
            g.drawImage(backImages[idx],
                        scrollState[idx][0],
                        scrollState[idx][1],
                        Graphics.TOP | Graphics.LEFT);
            if (scrollState[idx][0] < 128 - backImages[idx].getWidth()) {
                g.drawImage(backImages[idx],
                            scrollState[idx][0] + backImages[idx].getWidth(),
                            scrollState[idx][1],
                            Graphics.TOP | Graphics.LEFT);
            }
        }
    }

    /**
     * Enemies in state 6 get drawDying, which also ends them. Others are drawn with the sheet for
     * their type, plus the hurt overlay while hurtTimer is above 0.
     */
    private void drawEnemies(Graphics g) {
        byte drawCount = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                if (enemies[i].state == 6) {
                    drawDying(g, enemies[i]);
                } else {
                    enemies[i].draw(g, enemySprites[enemies[i].type]);
                    if (enemies[i].hurtTimer > 0) {
                        drawHurt(g, enemies[i]);
                    }
                }
                drawCount++;
            }
            if (drawCount >= enemyCount) {
                return;
            }
        }
    }

    /**
     * State 0 draws nothing, which is the respawn wait in updatePlayer. While hurtTimer runs, the
     * girl and supergirl sheets alternate by its parity. The dying animation plays only when
     * hurtTimer is 0.
     */
    private void drawPlayer(Graphics g) {
        // The screen flashes yellow on even bomb frames, e.g. bombTimer 10, 8, 6.
        if (bombTimer > 0 && (bombTimer % 2 == 0)) {
            g.setClip(0, 0, 128, 128);
            g.setColor(0xffff00);
            g.fillRect(0, 0, 128, 128);
        }
        if (player.state == 0) {
            return;
        }
        if (player.hurtTimer == 0) {
            if (player.state == 6) {
                drawDying(g, player);
                return;
            } else {
                player.draw(g, girlSprite);
            }
        } else if (player.hurtTimer % 2 == 0) {
            player.draw(g, girlSprite);
        } else {
            player.draw(g, superGirlSprite);
        }
    }

    /**
     * Shot sheets are indexed by shot type, which must be 0 to 4 to match the five sheets loaded
     * in loadSprites step 4.
     */
    private void drawShots(Graphics g) {
        byte drawCount = 0;
        for (int i = 0; i < bullets.length; i++) {
            // No shot is drawn once all waves are done.
            if (bullets[i] != null && waveIndex != waves.length) {
                bullets[i].draw(g, shotSprites[bullets[i].type]);
                drawCount++;
            }
            if (drawCount >= bulletCount) {
                break;
            }
        }
        drawCount = 0;
        for (int i = 0; i < enemyShots.length; i++) {
            if (enemyShots[i] != null && waveIndex != waves.length) {
                enemyShots[i].draw(g, shotSprites[enemyShots[i].type]);
                drawCount++;
            }
            if (drawCount >= enemyShotCount) {
                return;
            }
        }
    }

    /**
     * Effects are drawn with itemSprites indexed by effect type, so a type must be 0 to 4.
     */
    private void drawItems(Graphics g) {
        byte drawCount = 0;
        for (int i = 0; i < effects.length; i++) {
            if (effects[i] != null) {
                effects[i].draw(g, itemSprites[effects[i].type]);
                drawCount++;
            }
            if (drawCount >= effectCount) {
                return;
            }
        }
    }

    private void drawHud(Graphics g) {
        // The HP bar is 2 px per hit point, e.g. hp 30 gives a 60 px bar.
        int hpWidth = player.hp * 2;
        g.setClip(0, 0, 128, 128);
        g.setColor(0xff0000);
        g.fillRect(5, 4, hpWidth, 4);
        g.setColor(0xff0000);
        // Drawing the score in red and then in yellow one pixel to the left gives yellow text with
        // a red edge.
        g.drawString(score + "", 118, 2, Graphics.RIGHT | Graphics.TOP);
        g.setColor(0xffff00);
        g.drawString(score + "", 117, 2, Graphics.RIGHT | Graphics.TOP);
        // Example: hp dropping from 30 to 20 leaves hpTrail at 60 while the bar is 40 px, so a
        // dark strip from 40 to 60 shows and shrinks one pixel per frame over 20 frames.
        hpTrail = Math.max(hpTrail, hpWidth);
        if (hpTrail > hpWidth) {
            g.setColor(0x790000);
            g.fillRect(5 + hpWidth, 4, hpTrail - hpWidth, 6);
            hpTrail--;
        }
        // Icons are spaced 15 px apart, and the break after index 8 limits the row to 9 icons
        // however many bombs are held.
        for (int i = 0; i < bombs; i++) {
            g.drawImage(bombIconImage,
                        5 + i * 15,
                        126,
                        Graphics.LEFT | Graphics.BOTTOM);
            if (i >= 8) {
                break;
            }
        }
        g.drawImage(hpFrameImage, 1, 1,
                    Graphics.TOP | Graphics.LEFT);
        g.drawImage(lifeIconImage,
                    0,
                    11,
                    Graphics.TOP | Graphics.LEFT);
        g.setColor(0xffffff);
        // Shown as lives - 1 and never below 0, so the starting value 3 from newGame
        // reads as 2.
        g.drawString((lives > 0 ? lives - 1 : 0) +
                     "",
                     20,
                     11,
                     Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Plays one frame of a death animation per call and sets state 0 when it ends, which is the
     * value the update loops check to remove an entry. Bosses 7 to 9 cycle five burst frames, with
     * extra bursts drawn one and two frames behind. Type 7 falls 300 units a frame until it is
     * below y 13800, and types 8 and 9 blink and end after frame 50. Other types play the burst
     * sheet once through.
     */
    private void drawDying(Graphics g, Enemy enemy) {
        int frameIndex = enemy.frame % 5;
        switch (enemy.type) {
            case 7:
                enemy.draw(g, enemySprites[enemy.type]);
                burstEffect.drawFrame(frameIndex,
                                      g,
                                      enemy.x / 100 - 6,
                                      enemy.y / 100 - 10);
                if (enemy.frame > 0) {
                    // Using frame - 1 and frame - 2 makes these bursts lag the first by one and
                    // two frames, and they start only once those frames exist.
                    int prevFrame = (enemy.frame - 1) % 5;
                    burstEffect.drawFrame(prevFrame,
                                          g,
                                          enemy.x / 100 - 2,
                                          enemy.y / 100 + 1);
                }
                if (enemy.frame > 1) {
                    int prevFrame = (enemy.frame - 2) % 5;
                    burstEffect.drawFrame(prevFrame,
                                          g,
                                          enemy.x / 100 + 4,
                                          enemy.y / 100 + 10);
                }
                enemy.frame++;
                enemy.y += 300;
                if (enemy.y > 13800) {
                    enemy.state = 0;
                }
                break;
            case 8:
                if ((frameCount % 2) == 0) {
                    enemy.draw(g, enemySprites[enemy.type]);
                }
                burstEffect.drawFrame(frameIndex,
                                      g,
                                      enemy.x / 100 - 6,
                                      enemy.y / 100 - 15);
                burstEffect.drawFrame(frameIndex,
                                      g,
                                      enemy.x / 100 - 8,
                                      enemy.y / 100 + 15);
                if (enemy.frame > 0) {
                    int prevFrame = (enemy.frame - 1) % 5;
                    burstEffect.drawFrame(prevFrame,
                                          g,
                                          enemy.x / 100 - 2,
                                          enemy.y / 100 + 1);
                }
                if (enemy.frame > 1) {
                    int prevFrame = (enemy.frame - 2) % 5;
                    burstEffect.drawFrame(prevFrame,
                                          g,
                                          enemy.x / 100 + 4,
                                          enemy.y / 100 + 12);
                    burstEffect.drawFrame(prevFrame,
                                          g,
                                          enemy.x / 100 + 6,
                                          enemy.y / 100 - 15);
                }
                enemy.frame++;
                if (enemy.frame > 50) {
                    enemy.state = 0;
                }
                break;
            case 9:
                if ((frameCount % 2) == 0) {
                    enemy.draw(g, enemySprites[enemy.type]);
                }
                burstEffect.drawFrame(frameIndex,
                                      g,
                                      enemy.x / 100 - 6,
                                      enemy.y / 100 - 18);
                burstEffect.drawFrame(frameIndex,
                                      g,
                                      enemy.x / 100 - 8,
                                      enemy.y / 100 + 17);
                if (enemy.frame > 0) {
                    int prevFrame = (enemy.frame - 1) % 5;
                    burstEffect.drawFrame(prevFrame,
                                          g,
                                          enemy.x / 100 - 2,
                                          enemy.y / 100 + 1);
                }
                if (enemy.frame > 1) {
                    int prevFrame = (enemy.frame - 2) % 5;
                    burstEffect.drawFrame(prevFrame,
                                          g,
                                          enemy.x / 100 + 5,
                                          enemy.y / 100 + 14);
                    burstEffect.drawFrame(prevFrame,
                                          g,
                                          enemy.x / 100 + 6,
                                          enemy.y / 100 - 16);
                }
                enemy.frame++;
                if (enemy.frame > 50) {
                    enemy.state = 0;
                }
                break;
            default:
                burstEffect.drawFrame(enemy.frame, g, enemy.x / 100, enemy.y / 100);
                enemy.frame++;
                // The burst's frame count ends the animation, so frame runs from 0 to frameCount -
                // 1 and never indexes past the sheet.
                if (enemy.frame == burstEffect.frameCount) {
                    enemy.state = 0;
                }
                break;
        }
    }

    /**
     * Draws the hurt frame 6 - hurtTimer and counts the timer down here, so a hurtTimer of 6 plays
     * frames 0 to 5 over six paints. The player's hurtTimer is counted down in updatePlayer
     * instead.
     */
    private void drawHurt(Graphics g, Enemy enemy) {
        hurtEffect.drawFrame(6 - enemy.hurtTimer,
                             g,
                             enemy.x / 100,
                             enemy.y / 100);
        enemy.hurtTimer--;
    }

    /**
     * One bomb frame: hurtEnemy is called with 5 for every enemy in state 1 and every enemy shot is
     * removed.
     */
    private static void updateBomb() {
        // Hurt enemies are not removed here; the update loops remove them once their state reaches
        // 0.
        bombTimer--;
        byte activeCount = 0;
        for (int i = 0; i < enemies.length; i++) {
            if (enemies[i] != null) {
                if (enemies[i].state == 1) {
                    hurtEnemy(enemies[i], (byte) 5);
                }
                activeCount++;
            }
            if (activeCount >= enemyCount) {
                break;
            }
        }
        activeCount = 0;
        // Shots are cleared without touching enemyShotCount, so the early exit still uses the
        // count from before the bomb; the counter is set to 0 after the loop.
        for (int i = 0; i < enemyShots.length; i++) {
            if (enemyShots[i] != null) {
                enemyShots[i] = null;
                activeCount++;
            }
            if (activeCount >= enemyShotCount) {
                break;
            }
        }
        enemyShotCount = 0;
    }
}
