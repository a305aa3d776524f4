/*
 * Abstract base canvas for a 128x128 action game, holding the shared static world state (player,
 * fixed-size pools of enemies, bullets, enemy shots and effects, plus score, lives, bombs and
 * chapter) and helpers that spawn, damage, score and drop items. A background thread started by
 * start() repaints about every 100 ms until stop() clears its reference. Each per-screen draw
 * method reads the key bitmask filled by keyPressed/keyReleased, draws, and moves to another
 * screen through setState, which loads or frees that screen's images and clears input. The ranking
 * and a one-byte progress counter persist in record stores through recordStore. The title, story
 * and menu screens gate play on that counter, which a worker thread advances through the payment
 * handler.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

public abstract class GameCanvas extends FullCanvas
  implements CommandListener, Runnable
{
  /**
   * Cycles 0 to 11 in run(); the title and name-entry screens use it to blink text.
   */
  public static byte frameCount = 0;

  public static boolean hasBonus = false;

  /**
   * Current screen number. setState changes it and does the per-screen setup; startTransition
   * writes it directly to 13.
   */
  public byte state = 0;

  public static byte respawnTimer;

  public static byte shotType;

  public static byte stage;

  public static byte shotCooldown;

  public static byte pendingScene = 0;

  public byte subState = 0;

  public static byte chapter = 0;

  public static byte bombTimer = 0;

  public static boolean playerAlive = false;

  public static byte lives = 0;

  public static byte[][][] waves = null;

  public static Enemy player = null;

  /**
   * Fixed pool of 20 slots where null means free; addEnemy fills the first free slot.
   */
  public static Enemy[] enemies = new Enemy[20];

  public static Bullet[] bullets = new Bullet[30];

  public static Bullet[] enemyShots = new Bullet[40];

  public static Effect[] effects = new Effect[10];

  public static byte effectCount = 0;

  public static byte enemyCount = 0;

  public static byte enemyShotCount = 0;

  public static byte bulletCount = 0;

  public static byte bombs = 3;

  public static int score = 0;

  public static byte reserved = 0;

  public Image[] backImages = new Image[2];

  public byte transitionTimer = 0;

  public byte transitionStyle = 1;

  public byte transitionTarget = 0;

  public static boolean soundEnabled = false;

  public boolean hasSave = false;

  public GameMIDlet midlet = null;

  public Font font = null;

  public long frameStartTime;

  private volatile Thread thread;

  /**
   * One bit per key: 0-9 for the digits, 10 left, 11 up, 12 right, 13 down, 14 fire, 15 star, 16
   * pound, and 17, 18, 19 for raw key codes -6, -7 and -5. isKeyPressed and consumeKey take these
   * bit indexes.
   */
  public int keysHeld = 0;

  /**
   * Snapshot of keysHeld taken on every press. Releasing a key does not touch it, so the press
   * stays visible until a check consumes it.
   */
  public int keysPressed = 0;

  private Image logoImage = null;

  private byte logoFrame = 0;

  public Image menuImage = null;

  /**
   * Index into Resources.menuItems; item 1 is the resume entry, which only works while hasSave is
   * true.
   */
  public byte menuCursor = 0;

  public Image coverImage = null;

  public byte loadStep = 0;

  public char[] nameChars = null;

  public byte nameCursor = 0;

  public byte letterCursor = 0;

  /**
   * Six slots, of which only the first five are stored and drawn. The sixth receives a new name
   * and score before saveRank sorts it in.
   */
  public String[] rankNames = null;

  public int[] rankScores = null;

  public boolean loaded = false;

  private PaymentHandler hud = null;

  private static Random random = new Random();

  /**
   * Frame counter that drawTitle resets to 0; drawStory acts at exactly 15.
   */
  public int tick = 0;

  public List menuList = null;

  public Form infoForm = null;

  public byte[] soundData = { 2, 74, 58, 64, 4, 0, 115, 28, -126, -16, 32, -61, 80, 32, -61, -112, 
    32, -60, -111, -127, 8, 18, -87, 8, 32, -44, 11, -64, -124, 11, -64, -125, 
    13, 64, -125, 14, 64, -125, 18, 70, 4, 32, -126, -11, 42, -62, -43, 33, 2, -48, 
    32, -61, 48, 32, -61, 112, 32, -61, -112, 33, 4, -111, -87, 8, 32, -52, 11, 64, 
    -124, 11, 64, -125, 12, -64, -125, 13, -64, -125, 14, 64, -124, 11, 84, -93, 10, -44, 0 };

  public Sound sound = new Sound(this.soundData, 1);

  /**
   * Number of successful sendMessage steps so far, 0 to 4, persisted as one byte under "smum". At
   * 4 or more, loadUnlock sets unlocked to false and the title goes straight to the menu.
   */
  public int unlockLevel = 0;

  public boolean unlocked = true;

  public Image feeImage = null;

  public boolean exitRequested = false;

  public GameCanvas(GameMIDlet paramGameMIDlet)
  {
    // Progress is read first, so unlocked and unlockLevel are set before the title screen first
    // decides which fee image to load.
    loadUnlock();
    this.hud = new PaymentHandler(paramGameMIDlet, "/h.png");
    setFullScreenMode(true);
    this.midlet = paramGameMIDlet;
    this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    this.loaded = false;

    soundEnabled = false;

    setState((byte)11);

    // Without a stored ranking, six defaults in descending order are used; the last one is the
    // slot the next new score replaces.
    if (!loadRank()) {
      this.rankNames = new String[] { "AAA", "AAA", 
        "AAA", "AAA", "AAA", "AAA" };
      this.rankScores = new int[] { 30000, 20000, 10000, 5000, 
        2000, 1000 };
    }
  }

  public final void clearBackImages()
  {
    this.backImages[1] = null;
    this.backImages[0] = null;
  }

  public final void loadBackImages()
  {
    // Each image is loaded only into an empty slot. For chapter 2 it loads "/back2.png" and
    // "/front2.png"; setState(4) clears both slots so the next game loads images for its own
    // chapter.
    if (this.backImages[0] == null)
      this.backImages[0] = loadImage("/back" + 
        chapter + ".png");
    if (this.backImages[1] == null)
      this.backImages[1] = loadImage("/front" + 
        chapter + ".png");
  }

  public static final Image loadImage(String paramString)
  {
    Image image = null;
    try {
      // Images come as entries of the "/res.pkg" package, unlike loadImageFile, which reads a
      // resource path directly. Any failure yields null.
      byte[] arrayOfByte = Resources.loadEntry("/res.pkg", paramString);
      image = Image.createImage(arrayOfByte, 0, arrayOfByte.length);
    } catch (Exception localException) {
    }

    return image;
  }

  public static int nextRandom()
  {
    // Shifting left then unsigned right clears the sign bit, giving 0 to 2^31-1, so modulo results
    // are never negative.
    return random.nextInt() << 1 >>> 1;
  }

  public static int randomInRange(int paramInt1, int paramInt2)
  {
    // Both bounds are inclusive and max must be at least min. For (3, 5) it takes the value mod 3
    // and adds 3, giving 3, 4 or 5.
    return nextRandom() % (paramInt2 - paramInt1 + 1) + paramInt1;
  }

  public static int isqrt(int paramInt)
  {
    // Bit-by-bit integer square root: with k equal to j squared, n is (j + 2^m) squared, and bit m
    // is kept when that still fits. For 10, bit 1 gives 4 (j=2), then bit 0 gives 9 (j=3), so the
    // result is 3. Negative input gives 0.
    int i = 32768;
    int j = 0;
    int k = 0;
    for (int m = 15; m >= 0; m--) {
      int n = k + (j << m + 1) + (i << m);
      if (n <= paramInt) {
        j |= i;
        k = n;
      }
      i >>= 1;
    }
    return j;
  }

  public static byte spawnInterval(int paramInt)
  {
    // Types 0-3 give 4, types 4-5 give 7, and any other value gives 10.
    byte b = 10;
    switch (paramInt) {
    case 0:
    case 1:
    case 2:
    case 3:
      b = 4;
      break;
    case 4:
    case 5:
      b = 7;
    }

    return b;
  }

  public static void addEnemy(int paramInt, byte paramByte)
  {
    // When all 20 slots are taken the enemy is dropped and enemyCount stays unchanged.
    for (int i = 0; i < enemies.length; i++)
      if (enemies[i] == null) {
        enemies[i] = new Enemy(paramInt, paramByte);
        enemyCount = (byte)(enemyCount + 1);
        break;
      }
  }

  /**
   * Ignored while bombTimer is positive. Lethal damage clamps hp to 0, sets state 6 and starts
   * the wait before she comes back; otherwise hurtTimer restarts at 9.
   */
  public static void damagePlayer(byte paramByte)
  {
    if (bombTimer > 0) {
      return;
    }
    player.hp -= paramByte;
    if (player.hp > 0)
      player.hurtTimer = 9;
    else {
      player.hp = 0;
      player.state = 6;
      playerAlive = false;
      respawnTimer = 20;
    }
  }

  public static void hurtEnemy(Enemy paramEnemy, byte paramByte)
  {
    paramEnemy.hp -= paramByte;
    // With the bonus flag in chapter 3, enemies 0 and 1 share one threshold: once their combined
    // hp is 1300 or less, both get state 6 and only enemies[0].points is awarded. Both slots must
    // be filled here.
    if ((hasBonus) && (chapter == 3) && (enemies[0].hp + enemies[1].hp <= 1300)) {
      addScore(enemies[0].points);
      enemies[0].state = 6;
      enemies[1].state = 6;
    }
    // A surviving enemy restarts hurtTimer only when it has run out, so rapid hits do not keep
    // extending it.
    if (paramEnemy.hp <= 0) {
      addScore(paramEnemy.points);
      paramEnemy.state = 6;
      dropItem(paramEnemy);
    } else if (paramEnemy.hurtTimer == 0) {
      paramEnemy.hurtTimer = 6;
    }
  }

  /**
   * Called on a kill. Types 0-3 spawn an effect 1 time in 5 with value 400 + type * 100 (type 2
   * gives 600). Types 4 and 5 spawn one 1 time in 4, and type 6 always spawns type 2 or 3 with
   * equal odds.
   */
  public static void dropItem(Enemy paramEnemy)
  {
    switch (paramEnemy.type) {
    case 0:
    case 1:
    case 2:
    case 3:
      if (nextRandom() % 5 == 0)
        addEffect(paramEnemy.x, paramEnemy.y, 4, 400 + paramEnemy.type * 100);
      break;
    case 4:
      if (nextRandom() % 4 == 0)
        addEffect(paramEnemy.x, paramEnemy.y, 1, 1);
      break;
    case 5:
      if (nextRandom() % 4 == 0)
        addEffect(paramEnemy.x, paramEnemy.y, 0, 8);
      break;
    case 6:
      addEffect(paramEnemy.x, paramEnemy.y, nextRandom() % 2 == 0 ? 3 : 2, 0);
    }
  }

  public static void addEffect(int paramInt1, int paramInt2, int paramInt3, int paramInt4)
  {
    // Same first-free-slot rule as addEnemy; with all 10 slots taken the effect is dropped.
    for (int i = 0; i < effects.length; i++)
      if (effects[i] == null) {
        effects[i] = new Effect(paramInt1, paramInt2, paramInt3, paramInt4);
        effectCount = (byte)(effectCount + 1);
        break;
      }
  }

  public static void addScore(int paramInt)
  {
    score += paramInt;
  }

  public final void setState(byte paramByte)
  {
    // Leaving state 5 stops the sound. Every call ends with clearKeys, so the key that caused the
    // change cannot also act on the new screen.
    this.state = paramByte;
    if (this.state != 5)//不在游戏中就停止播放声音
      stopSound();
    switch (this.state) {
    case 2:
      releaseMenuImage();
      break;
    case 4:
      clearBackImages();
      loadMenuImage();
      break;
    case 5:
      releaseMenuImage();
      loadBackImages();
      break;
    case 15:
      this.nameChars = new char[] { '_', '_', '_' };
      this.nameCursor = 0;
      this.letterCursor = 0;
      break;
    case 12:
    case 16:
      clearBackImages();
      this.hasSave = false;
    }
    clearKeys();
  }

  public final void startTransition(byte paramByte)
  {
    // No setState side effects happen here; drawTransition calls setState(target) when the timer
    // reaches 0. The style is 1, 2 or 3: vertical stripes, horizontal stripes, or both.
    this.state = 13;
    this.transitionTarget = paramByte;
    this.transitionTimer = 10;
    this.transitionStyle = ((byte)(nextRandom() % 3 + 1));
  }

  public final synchronized void start()
  {
    // run() compares its own thread to this field, so a second start() ends the older loop, and
    // stop() ends any loop.
    this.thread = new Thread(this);
    this.thread.start();
  }

  public final synchronized void stop()
  {
    this.thread = null;
  }

  /**
   * The loop ends once stop() nulls the thread or start replaces it; exceptions are swallowed so
   * one bad frame does not end it.
   */
  public void run()
  {
    Thread localThread = Thread.currentThread();
    while (localThread == this.thread) {
      try {
        this.tick += 1;
        // The reset keeps tick positive and far above 15, so the one-shot check in drawStory never
        // fires again.
        if (this.tick >= 999999999) {
          this.tick = 999999;
        }
        frameCount = 
          (frameCount >= 11 ? (byte)0 : (byte)(frameCount + 1));
        this.frameStartTime = System.currentTimeMillis();
        if (isShown()) {
          repaint();
          serviceRepaints();
        }
        // frameStartTime now holds the paint duration. A 30 ms frame waits the remaining 70 ms,
        // and a frame of 100 ms or more only yields.
        this.frameStartTime = 
          (System.currentTimeMillis() - this.frameStartTime);
        // keep roughly 100 ms per frame
        if (this.frameStartTime < 100L)
          synchronized (this) {
            wait(100L - this.frameStartTime);
          }
        else
          Thread.yield();
      }
      catch (Exception localException)
      {
      }
    }
  }

  public void keyPressed(int paramInt)
  {
    // Raw key codes map to bits 0-9 and 15-19. The game-action switch below may set a second bit
    // for the same key.
    switch (paramInt) {
    case KEY_NUM0:
      this.keysHeld |= 1;
      break;
    case KEY_NUM1:
      this.keysHeld |= 2;
      break;
    case KEY_NUM2:
      this.keysHeld |= 4;
      break;
    case KEY_NUM3:
      this.keysHeld |= 8;
      break;
    case KEY_NUM4:
      this.keysHeld |= 16;
      break;
    case KEY_NUM5:
      this.keysHeld |= 32;
      break;
    case KEY_NUM6:
      this.keysHeld |= 64;
      break;
    case KEY_NUM7:
      this.keysHeld |= 128;
      break;
    case KEY_NUM8:
      this.keysHeld |= 256;
      break;
    case KEY_NUM9:
      this.keysHeld |= 512;
      break;
    case KEY_STAR:
      this.keysHeld |= 32768;
      break;
    case KEY_POUND:
      this.keysHeld |= 65536;
      break;
    case -6:
      this.keysHeld |= 131072;
      break;
    case -7:
      this.keysHeld |= 262144;
      break;
    case -5:
      this.keysHeld |= 524288;
    }

    switch (getGameAction(paramInt)) {
    case RIGHT:
      this.keysHeld |= 4096;
      break;
    case DOWN:
      this.keysHeld |= 8192;
      break;
    case UP:
      this.keysHeld |= 2048;
      break;
    case LEFT:
      this.keysHeld |= 1024;
      break;
    case FIRE:
      this.keysHeld |= 16384;
    }

    // Every press overwrites the snapshot with all keys currently held, not only the new one.
    this.keysPressed = this.keysHeld;
  }

  public void keyReleased(int paramInt)
  {
    // Only the held bit is cleared; keysPressed keeps the press until it is consumed.
    switch (paramInt) {
    case KEY_NUM0:
      this.keysHeld &= -2;
      break;
    case KEY_NUM1:
      this.keysHeld &= -3;
      break;
    case KEY_NUM2:
      this.keysHeld &= -5;
      break;
    case KEY_NUM3:
      this.keysHeld &= -9;
      break;
    case KEY_NUM4:
      this.keysHeld &= -17;
      break;
    case KEY_NUM5:
      this.keysHeld &= -33;
      break;
    case KEY_NUM6:
      this.keysHeld &= -65;
      break;
    case KEY_NUM7:
      this.keysHeld &= -129;
      break;
    case KEY_NUM8:
      this.keysHeld &= -257;
      break;
    case KEY_NUM9:
      this.keysHeld &= -513;
      break;
    case KEY_STAR:
      this.keysHeld &= -32769;
      break;
    case KEY_POUND:
      this.keysHeld &= -65537;
      break;
    case -6:
      this.keysHeld &= -131073;
      break;
    case -7:
      this.keysHeld &= -262145;
      break;
    case -5:
      this.keysHeld &= -524289;
    }

    switch (getGameAction(paramInt)) {
    case RIGHT:
      this.keysHeld &= -4097;
      break;
    case DOWN:
      this.keysHeld &= -8193;
      break;
    case UP:
      this.keysHeld &= -2049;
      break;
    case LEFT:
      this.keysHeld &= -1025;
      break;
    case FIRE:
      this.keysHeld &= -16385;
    }
  }

  public final boolean isKeyPressed(byte paramByte)
  {
    // A matching press clears every pending press, so in a chain such as a || b, later checks see
    // only held keys.
    if ((this.keysPressed >>> paramByte & 0x1) == 1) {
      this.keysPressed = 0;
      return true;
    }
    if ((this.keysHeld >>> paramByte & 0x1) == 1)
      return true;
    return false;
  }

  public final boolean consumeKey(byte paramByte)
  {
    // Unlike isKeyPressed this ignores held keys and, on a match, clears held keys too.
    if ((this.keysPressed >>> paramByte & 0x1) == 1) {
      this.keysPressed = 0;
      this.keysHeld = 0;
      return true;
    }
    return false;
  }

  public final void clearKeys()
  {
    this.keysPressed = 0;
    this.keysHeld = 0;
  }

  public final void showMenu()
  {
    // The help list is built once and reused. BACK in commandAction drops it, so the next call
    // rebuilds it.
    if (this.menuList == null)
    {
      this.menuList = new List(Resources.getString((byte)4), List.IMPLICIT);
      for (int i = 0; i < Resources.getStrings(Resources.helpTitles).length; i++) {
        this.menuList.append(Resources.getStrings(Resources.helpTitles)[i], null);
      }
      this.menuList.addCommand(new Command(Resources.getString((byte)16), Command.BACK, 1));

      this.menuList.addCommand(new Command(Resources.getString((byte)19), Command.OK, 1));

      this.menuList.setCommandListener(this);
    }
    // The list replaces the canvas on the display; state 4 is set so the menu shows once the
    // canvas returns.
    this.midlet.display.setCurrent(this.menuList);
    setState((byte)4);
  }

  public void commandAction(Command paramCommand, Displayable paramDisplayable)
  {
    if (paramDisplayable == this.menuList)
    {
      if (paramCommand.getCommandType() == Command.BACK) {
        this.midlet.display.setCurrent(this);
        this.menuList = null;
        return;
      }
      // The selected list index picks the title and text from the matching help arrays.
      this.infoForm = new Form(Resources.getStrings(Resources.helpTitles)[this.menuList.getSelectedIndex()]);
      this.infoForm.append(Resources.getStrings(Resources.helpTexts)[this.menuList.getSelectedIndex()]);
      this.infoForm.addCommand(new Command(Resources.getString((byte)16), Command.OK, 1));

      this.infoForm.setCommandListener(this);
      this.midlet.display.setCurrent(this.infoForm);
    } else if ((paramDisplayable == this.infoForm) && 
      (paramCommand.getCommandType() == Command.OK)) {
      this.midlet.display.setCurrent(this.menuList);
      this.infoForm = null;
    }
  }

  public void hideNotify()
  {
    // Hiding mid-game puts the menu cursor on the resume item.
    if (this.state == 5) {
      this.menuCursor = 1;
    }

    // With full progress the canvas falls back to the menu whenever it is hidden.
    if (this.unlockLevel >= 4) {
      setState((byte)4);
    }
  }

  public final void drawLogo(Graphics paramGraphics)
  {

    // Any key, or reaching frame 50, skips to state 11 and releases the image.
    if ((this.keysPressed != 0) || (this.keysHeld != 0) || (this.logoFrame == 50)) {
      if (this.logoImage != null) {
        this.logoImage = null;
        System.gc();
      }
      this.logoFrame = 0;
      setState((byte)11);
      return;
    }
    // Images load only on frames 0 and 25, and the reference is dropped right after drawing, so
    // those are the only frames that paint here.
    switch (this.logoFrame) {
    case 0:
      this.logoImage = loadImage("/logo_0.png");
      break;
    case 25:
      this.logoImage = loadImage("/logo_1.png");
    }

    if (this.logoImage != null) {
      paramGraphics.setColor(16777215);
      paramGraphics.fillRect(0, 0, 128, 128);
      paramGraphics.drawImage(this.logoImage, 64, 64, Graphics.HCENTER | Graphics.VCENTER);
      this.logoImage = null;
    }
    this.logoFrame = ((byte)(this.logoFrame + 1));
  }

  public static void clearScreen(Graphics paramGraphics)
  {
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 128, 128);
  }

  public final void drawMenu(Graphics paramGraphics)
  {
    if (handleMenuKeys()) {
      return;
    }

    clearScreen(paramGraphics);

    paramGraphics.setColor(16776960);
    // The 47x78 panel spans six 13-pixel rows starting at y 25; the red bar marks row menuCursor,
    // so cursor 2 sits at y 51.
    paramGraphics.fillRect(36 + 37, 5 + 20, 47, 78);

    // "continue" is greyed out when there is no game to resume
    if ((this.menuCursor == 1) && (!this.hasSave)) {
      paramGraphics.setColor(11184810);
    } else {
      paramGraphics.setColor(16711680);
    }
    paramGraphics.fillRect(36 + 37, 5 + this.menuCursor * 13 + 20, 47, 13);

    paramGraphics.drawImage(this.menuImage, 0, 20, Graphics.LEFT | Graphics.TOP);
  }

  private boolean handleMenuKeys()
  {
    // Returns true only when a selection ran, so drawMenu skips drawing a screen that setState has
    // just replaced.
    if (this.keysPressed == 0) {
      return false;
    }
    boolean bool = false;

    // Bits 14, 17 and 5 select; choosing the resume item without a save does nothing and the menu
    // keeps drawing.
    if ((isKeyPressed((byte)14)) || (isKeyPressed((byte)17)) || (isKeyPressed((byte)5))) {
      selectMenuItem();
      if ((this.menuCursor != 1) || (this.hasSave))
      {
        bool = true;
      }
    }
    else if (isKeyPressed((byte)11)) {
      this.menuCursor = ((byte)(this.menuCursor - 1));
      if (this.menuCursor < 0)
        this.menuCursor = ((byte)(Resources.menuItems.length - 1));
    }
    else if (isKeyPressed((byte)13)) {
      this.menuCursor = ((byte)(this.menuCursor + 1));
      // Up and down wrap around the item count of Resources.menuItems.
      if (this.menuCursor == Resources.menuItems.length) {
        this.menuCursor = 0;
      }
    }
    clearKeys();

    return bool;
  }

  private void selectMenuItem()
  {
    // Item 0 starts a new game at chapter 0, item 1 resumes, items 2, 3 and 4 go to states 14, 9
    // and 8, and item 5 stops the loop and quits.
    switch (this.menuCursor) {
    case 0:
      chapter = 0;
      setState((byte)2);
      break;
    case 1:
      if (this.hasSave)
        setState((byte)5); break;
    case 2:
      setState((byte)14); break;
    case 3:
      setState((byte)9);
      break;
    case 4:
      setState((byte)8); break;
    case 5:
      stop();
      this.midlet.quit();
    }
  }

  private void releaseMenuImage()
  {
    this.menuImage = null;
  }

  private void loadMenuImage()
  {
    if (this.menuImage == null)
      this.menuImage = loadImage("/menu.png");
  }

  public final void drawOptions(Graphics paramGraphics)
  {
    // Bits 17, 18, 14 or 5 return to the menu; left (10) turns sound on and right (12) turns it
    // off.
    if ((isKeyPressed((byte)17)) || (isKeyPressed((byte)18)) || (isKeyPressed((byte)14)) || (isKeyPressed((byte)5)))
    {
      setState((byte)4);
      return;
    }
    if (isKeyPressed((byte)10))
      soundEnabled = true;
    else if (isKeyPressed((byte)12)) {
      soundEnabled = false;
    }

    clearKeys();

    paramGraphics.setColor(46, 49, 146);
    paramGraphics.fillRect(64 - 30, 64 - 30, 60, 60);

    paramGraphics.setColor(16776960);
    paramGraphics.drawString(Resources.getString((byte)17), 64, 64 - 24, Graphics.HCENTER | Graphics.TOP);

    // The active choice is drawn in white and the other in grey.
    paramGraphics.setColor(soundEnabled ? 16777215 : 8947848);
    paramGraphics.drawString(Resources.getString((byte)25), 64 - 14, 70, Graphics.HCENTER | Graphics.TOP);

    paramGraphics.setColor(!soundEnabled ? 16777215 : 8947848);
    paramGraphics.drawString(Resources.getString((byte)26), 64 + 14, 70, Graphics.HCENTER | Graphics.TOP);
  }

  public final void drawTransition(Graphics paramGraphics)
  {
    // At timer 0 the target screen is entered through setState, so its setup runs only then.
    if (this.transitionTimer == 0) {
      setState(this.transitionTarget);
      return;
    }

    paramGraphics.setClip(0, 0, 128, 128);

    paramGraphics.setColor(0);

    // bit 0: vertical stripes, bit 1: horizontal stripes
    if ((this.transitionStyle & 0x1) == 1) {
      for (int i = 0; i < 8; i++) {
        // Stripe offset grows by 2 per frame, from 0 at timer 10 to 18 at timer 1. Nothing clears
        // the screen here, so each frame draws over the previous one.
        paramGraphics.fillRect(16 * i + (10 - this.transitionTimer) * 2, 0, 2, 128);
      }
    }

    if ((this.transitionStyle >> 1 & 0x1) == 1) {
      for (int i = 0; i < 8; i++) {
        paramGraphics.fillRect(0, 16 * i + (10 - this.transitionTimer) * 2, 128, 2);
      }
    }

    this.transitionTimer = ((byte)(this.transitionTimer - 1));
  }

  public final void drawRank(Graphics paramGraphics)
  {
    // Bits 18, 17 or 14 return to the menu.
    if ((isKeyPressed((byte)18)) || (isKeyPressed((byte)17)) || (isKeyPressed((byte)14)))
    {
      setState((byte)4);
      return;
    }

    clearScreen(paramGraphics);

    paramGraphics.setColor(255, 157, 17);
    paramGraphics.drawString("排行榜", 64, 10, Graphics.HCENTER | Graphics.TOP);

    paramGraphics.drawString("名次", 10, 30, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawString("姓名", 40, 30, Graphics.TOP | Graphics.LEFT);
    paramGraphics.drawString("成绩", 113, 30, Graphics.TOP | Graphics.RIGHT);

    paramGraphics.setColor(16777215);
    // Only the five stored entries are listed; the sixth slot is never shown.
    for (int i = 0; i < 5; i++) {
      paramGraphics.drawString(String.valueOf(i + 1), 18, 45 + i * 15, Graphics.TOP | Graphics.LEFT);
      paramGraphics.drawString(this.rankNames[i], 40, 45 + i * 15, Graphics.TOP | Graphics.LEFT);
      paramGraphics.drawString(String.valueOf(this.rankScores[i]), 118, 45 + i * 15, Graphics.TOP | Graphics.RIGHT);
    }
  }

  // quicksort of the ranking, highest score first
  public final void sortRank(int paramInt1, int paramInt2)
  {
    // Descending quicksort that pivots on the first element's score and swaps names together with
    // scores. Both bounds are inclusive indexes.
    int i = paramInt1;
    int j = paramInt2;
    int k = this.rankScores[i];
    while (i < j) {
      while (this.rankScores[i] > k) i++;
      while (this.rankScores[j] < k) j--;
      if (i <= j) {
        int m = this.rankScores[i];
        this.rankScores[i] = this.rankScores[j];
        this.rankScores[j] = m;

        String str = this.rankNames[i];
        this.rankNames[i] = this.rankNames[j];
        this.rankNames[j] = str;

        i++;
        j--;
      }
    }

    // Recurses only on ranges that still hold more than one element.
    if (j > paramInt1)
      sortRank(paramInt1, j);
    if (i < paramInt2)
      sortRank(i, paramInt2);
  }

  public final boolean loadRank()
  {
    // Returns true whenever a record exists; a read that stops early keeps what was read so far
    // and leaves the remaining slots empty.
    byte[] arrayOfByte = recordStore(true, null, "rank");
    if (arrayOfByte != null) {
      this.rankNames = new String[6];
      this.rankScores = new int[6];
      try {
        ByteArrayInputStream localByteArrayInputStream = new ByteArrayInputStream(arrayOfByte);
        DataInputStream localDataInputStream = new DataInputStream(localByteArrayInputStream);
        // Reads five name/score pairs; the sixth slot stays empty until name entry fills it.
        for (int i = 0; i < this.rankNames.length - 1; i++) {
          this.rankNames[i] = localDataInputStream.readUTF();
          this.rankScores[i] = localDataInputStream.readInt();
        }
        localByteArrayInputStream.close();
        localDataInputStream.close();
      }
      catch (Exception localException)
      {
      }

      return true;
    }
    return false;
  }

  public final void saveRank()
  {
    // All six entries are sorted, so the lowest falls into slot 5 and is not written. A new 7000
    // among the defaults ends at index 2, and 1000 drops out.
    sortRank(0, this.rankNames.length - 1);
    try {
      ByteArrayOutputStream localByteArrayOutputStream = new ByteArrayOutputStream();
      DataOutputStream localDataOutputStream = new DataOutputStream(localByteArrayOutputStream);
      for (int i = 0; i < this.rankNames.length - 1; i++) {
        localDataOutputStream.writeUTF(this.rankNames[i]);
        localDataOutputStream.writeInt(this.rankScores[i]);
      }
      // Write mode deletes the store first, so the record is rewritten from scratch.
      recordStore(false, localByteArrayOutputStream.toByteArray(), "rank");

      localDataOutputStream.close();
      localByteArrayOutputStream.close();
    } catch (Exception localException) {
    }
  }

  public final void drawNameEntry(Graphics paramGraphics)
  {
    if (handleNameKeys()) {
      return;
    }
    clearScreen(paramGraphics);

    paramGraphics.setColor(255, 157, 17);
    paramGraphics.drawString(Resources.getString((byte)21), 5, 5, Graphics.TOP | Graphics.LEFT);

    for (int i = 0; i < 3; i++) {
      // The character at nameCursor is drawn only on even frameCount values, which makes it blink.
      if ((i != this.nameCursor) || (frameCount % 2 == 0)) {
        paramGraphics.drawChar(this.nameChars[i], 80 + i * 10, 5, Graphics.TOP | Graphics.LEFT);
      }
    }

    // 7x4 grid: A-Z, '_' and a back key
    for (int i = 0; i < 28; i++) {
      if (i == this.letterCursor) {
        paramGraphics.setColor(16777215);
      }

      // The grid has 7 columns 16 pixels apart. Letter i sits at x 10 + (i % 7) * 16 and y 35 + (i
      // / 7) * 16, so 'J' (9) is at column 2, row 1: x 42, y 51.
      switch (i) {
      case 26:
        paramGraphics.drawChar('_', 10 + i % 7 * 16, 35 + i / 7 * 16, Graphics.TOP | Graphics.LEFT);
        break;
      case 27:
        paramGraphics.drawString("后退", 5 + i % 7 * 16, 35 + i / 7 * 16, Graphics.TOP | Graphics.LEFT);
        break;
      default:
        paramGraphics.drawChar((char)(65 + i), 10 + i % 7 * 16, 35 + i / 7 * 16, Graphics.TOP | Graphics.LEFT);
      }

      if (i == this.letterCursor) {
        paramGraphics.setColor(255, 157, 17);
      }
    }
    paramGraphics.setColor(16776960);

    paramGraphics.drawString("选择", 12, 120, Graphics.BOTTOM | Graphics.LEFT);

    paramGraphics.drawString("确定", 116, 120, Graphics.BOTTOM | Graphics.RIGHT);
  }

  public final boolean handleNameKeys()
  {
    if (this.keysPressed == 0) {
      return false;
    }
    boolean bool = false;

    // Bits 17, 19 and 5 apply the grid choice. Cell 27 only moves the cursor back without erasing,
    // cell 26 writes '_', and other cells write 'A' + index. The cursor never moves past 2, so
    // later picks overwrite the last character.
    if ((isKeyPressed((byte)17)) || (isKeyPressed((byte)19)) || (isKeyPressed((byte)5))) {
      switch (this.letterCursor) {
      case 27:
        if (this.nameCursor > 0)
          this.nameCursor = ((byte)(this.nameCursor - 1));
        break;
      case 26:
        this.nameChars[this.nameCursor] = '_';
        if (this.nameCursor < 2)
          this.nameCursor = ((byte)(this.nameCursor + 1));
        break;
      default:
        this.nameChars[this.nameCursor] = ((char)(this.letterCursor + 65));
        if (this.nameCursor < 2)
          this.nameCursor = ((byte)(this.nameCursor + 1));
      }
    }
    else if (isKeyPressed((byte)18)) {
      // Confirming stores the name and current score in the spare sixth slot before saveRank sorts
      // it in.
      setState((byte)14);

      this.rankNames[(this.rankNames.length - 1)] = String.valueOf(this.nameChars);

      this.rankScores[(this.rankScores.length - 1)] = score;
      saveRank();

      // nameChars is nulled, and returning true keeps drawNameEntry from drawing this frame with
      // it.
      this.nameChars = null;
      bool = true;
    }
    else if (isKeyPressed((byte)10)) {
      this.letterCursor = ((byte)(this.letterCursor - 1));
      if (this.letterCursor < 0)
        this.letterCursor = ((byte)27);
    }
    else if (isKeyPressed((byte)12)) {
      this.letterCursor = ((byte)(this.letterCursor + 1));
      if (this.letterCursor >= 28) {
        this.letterCursor = ((byte)0);
      }
    }
    else if (isKeyPressed((byte)11)) {
      // Up and down move one row of 7 and wrap within 28 cells: cell 3 up becomes -4 + 28 = 24.
      this.letterCursor = ((byte)(this.letterCursor - 7));
      if (this.letterCursor < 0)
        this.letterCursor = ((byte)(this.letterCursor + 28));
    }
    else if (isKeyPressed((byte)13)) {
      this.letterCursor = ((byte)(this.letterCursor + 7));
      if (this.letterCursor >= 28) {
        this.letterCursor = ((byte)(this.letterCursor - 28));
      }
    }

    clearKeys();

    return bool;
  }

  public final void playSound()
  {
    if (this.sound.getState() == 1)
      this.sound.play(1);
  }

  public final void stopSound()
  {
    if (this.sound.getState() == 0)
      this.sound.stop();
  }

  public final void loadUnlock()
  {
    // A missing record leaves the defaults: level 0 and unlocked true.
    byte[] arrayOfByte = recordStore(true, null, "smum");
    if (arrayOfByte != null) {
      this.unlockLevel = arrayOfByte[0];
      if (this.unlockLevel >= 4) {
        this.unlocked = false;
      }
      else
        this.unlocked = true;
    }
  }

  public final void saveUnlock()
  {
    try {
      recordStore(false, new byte[] { (byte)this.unlockLevel }, "smum");
    }
    catch (Exception localException)
    {
    }
  }

  public final void drawStory(Graphics paramGraphics)
  {
    // Bit 18 asks to leave. Within the first 15 ticks the app quits at once; later the worker
    // thread stops sending and quits.
    if (isKeyPressed((byte)18)) {
      this.exitRequested = true;
    }
    if ((this.tick < 15) && (this.exitRequested)) {
      this.midlet.quit();
    }
    // tick passes 15 once per visit because drawTitle resets it and run() counts upward, so only
    // one worker thread starts per visit.
    if (this.tick == 15) {
      // sends up to four messages, saving progress after each one
      new Thread()
      {
        public final void run() {
          Object localObject = GameCanvas.this;

          // Each successful send raises the level and saves it right away, so progress survives an
          // interruption. The loop stops at level 4, on an exit request, or when sendMessage
          // returns false.
          while ((((GameCanvas)localObject).unlockLevel < 4) && (!((GameCanvas)localObject).exitRequested) && 
            (GameCanvas.getHud((GameCanvas)localObject).sendMessage(((GameCanvas)localObject).unlockLevel + 1, true)))
          {
            ((GameCanvas)localObject).unlockLevel += 1;
            ((GameCanvas)localObject).saveUnlock();
          }

          // An incomplete run returns to the title in state 11; a complete one frees the cover
          // image and opens the menu.
          if (((GameCanvas)localObject).unlockLevel < 4) {
            ((GameCanvas)localObject).unlocked = true;
            ((GameCanvas)localObject).setState((byte)11);
          } else {
            ((GameCanvas)localObject).coverImage = null;
            ((GameCanvas)localObject).setState((byte)4);
          }
          if (((GameCanvas)localObject).exitRequested)
            ((GameCanvas)localObject).midlet.quit();
        }
      }
      .start();
    }
    // The prompt is redrawn every frame while the worker thread runs.
    paramGraphics.setColor(0);
    paramGraphics.fillRect(0, 0, 128, 128);

    paramGraphics.setGrayScale(255);
    paramGraphics.drawString("系统将发送四次文字短", 64, 34, 1 | Graphics.BASELINE);
    paramGraphics.drawString("信请连续按确认键，即", 64, 49, 1 | Graphics.BASELINE);
    paramGraphics.drawString("可开始精彩游戏！要有", 64, 64, 1 | Graphics.BASELINE);
    paramGraphics.drawString("耐心哦！", 64, 79, 1 | Graphics.BASELINE);
  }

  public final void drawTitle(Graphics paramGraphics)
  {
    // Both images load from plain resource paths on first use. The fee image variant follows
    // unlocked at that moment and is not reloaded.
    if (this.coverImage == null)
      this.coverImage = loadImageFile("/cover.png");
    if (this.feeImage == null) {
      if (this.unlocked)
        this.feeImage = loadImageFile("/zifei0.png");
      else {
        this.feeImage = loadImageFile("/zifei1.png");
      }
    }
    // Bit 18 quits. Any other key is acted on only while the runtime reports under 6 MB of total
    // heap, since the shift by 20 turns bytes into megabytes.
    if (isKeyPressed((byte)18))
      this.midlet.quit();
    else if ((this.keysPressed != 0) && (Runtime.getRuntime().totalMemory() >> 20 < 6L))
    {
      // With unlocked false, a key opens the menu once the level reaches 4 and otherwise does
      // nothing.
      if (!this.unlocked) {
        if (this.unlockLevel >= 4) {
          setState((byte)4);
        }
        return;
      }
      // With unlocked true, a key starts the message screen with tick reset for its 15-tick
      // window.
      setState((byte)18);
      this.tick = 0;
    }

    if (this.coverImage != null)
      paramGraphics.drawImage(this.coverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
    // frameCount / 2 % 4 is 0 for frames 0, 1, 8 and 9, so the prompt is hidden for 4 of every 12
    // frames.
    if (frameCount / 2 % 4 != 0) {
      paramGraphics.setFont(Font.getDefaultFont());

      drawOutlinedString(paramGraphics, "按任意键确定", 64, 64, 16777215, 16711680, 17);

      drawOutlinedString(paramGraphics, "让你爽翻天", 64, 84, 16777215, 16711680, 17);
    }
    paramGraphics.setClip(0, 0, 128, 128);
    // The fee image is anchored to the bottom-right corner using its own size.
    if (this.feeImage != null)
      paramGraphics.drawImage(this.feeImage, 128 - this.feeImage.getWidth(), 128 - this.feeImage.getHeight(), Graphics.LEFT | Graphics.TOP);
  }

  // reads record 1 when paramBoolean is true, otherwise replaces the store with the given data
  private static byte[] recordStore(boolean paramBoolean, byte[] paramArrayOfByte, String paramString)
  {
    byte[] arrayOfByte = (byte[])null;
    RecordStore localRecordStore = null;
    // In read mode the result is record 1, or null when the store is empty or fails. In write mode
    // the result is always null, and null data writes nothing.
    if ((paramArrayOfByte == null) && (!paramBoolean)) {
      return null;
    }
    // Deleting first means the reopened store is normally empty, so the addRecord branch writes;
    // setRecord runs only if the delete failed and records remain.
    if (!paramBoolean)
      try {
        RecordStore.deleteRecordStore(paramString);
      }
      catch (Exception localException1)
      {
      }
    try
    {
      localRecordStore = RecordStore.openRecordStore(paramString, true);
      if (localRecordStore.getNumRecords() == 0) {
        if (!paramBoolean) {
          localRecordStore.addRecord(paramArrayOfByte, 0, paramArrayOfByte.length);
        }
      }
      else if (paramBoolean)
        arrayOfByte = localRecordStore.getRecord(1);
      else {
        localRecordStore.setRecord(1, paramArrayOfByte, 0, paramArrayOfByte.length);
      }
      localRecordStore.closeRecordStore();
      localRecordStore = null;
    }
    catch (Exception localException2)
    {
    }
    return arrayOfByte;
  }

  private static void drawOutlinedString(Graphics paramGraphics, String paramString, int paramInt1, int paramInt2, int paramInt3, int paramInt4, int paramInt5)
  {
    // The outline colour is drawn at four one-pixel offsets, then the fill colour on top at the
    // given position.
    paramGraphics.setColor(paramInt3);
    paramGraphics.drawString(paramString, paramInt1 - 1, paramInt2, paramInt5);
    paramGraphics.drawString(paramString, paramInt1 + 1, paramInt2, paramInt5);
    paramGraphics.drawString(paramString, paramInt1, paramInt2 - 1, paramInt5);
    paramGraphics.drawString(paramString, paramInt1, paramInt2 + 1, paramInt5);

    paramGraphics.setColor(paramInt4);
    paramGraphics.drawString(paramString, paramInt1, paramInt2, paramInt5);
  }

  public static final Image loadImageFile(String paramString)
  {
    Image image = null;
    try {
      image = Image.createImage(paramString);
    } catch (Exception localException) {
    }
    return image;
  }

  public static PaymentHandler getHud(GameCanvas paramGameCanvas)
  {
    // Static accessor that lets the anonymous worker thread in drawStory reach the private payment
    // handler.
    return paramGameCanvas.hud;
  }
}
