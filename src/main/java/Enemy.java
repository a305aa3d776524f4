import javax.microedition.lcdui.Graphics;

/**
 * The girl (GameCanvas.player) and every enemy. Positions are the centre in hundredths of a pixel.
 * Enemy states: 1 alive, 6 dying, 0 done; the girl's: 5 walking, 4 controlled, 6 dying, 0 waiting
 * to come back.
 */
public final class Enemy {
    public static final int FULL_HP = 20;

    /** Per type: 0-6 small enemies, 7-9 the bosses. */
    private static final int[] HP = { 1, 2, 2, 3, 4, 6, 8, 100, 80, 120 };
    private static final int[] POINTS = { 100, 150, 200, 250, 300, 400, 500, 3000, 2000, 5000 };
    private static final int[] SPEED = { 200, 150, 200, 150, 120, 100, 100, 100, 100, 100 };
    private static final int[] RADIUS = { 3, 4, 4, 4, 5, 6, 7, 6, 10, 8 };

    public int x;
    public int y;
    public int hp;
    public int points;
    public int frame;
    public int speed;
    public int dy;
    public int radius;
    public byte state;
    public byte hurtTimer;
    public byte type;
    public byte path;

    /** The girl at a pixel position, with full hp and her first shot. */
    public Enemy(int x, int y) {
        this.x = x * 100;
        this.y = y * 100;
        hp = FULL_HP;
        speed = 300;
        radius = 6;
        state = 5;
        GameCanvas.shotType = 0;
    }

    /**
     * An enemy coming in from the right on a path: 0-3 a straight line in one of four lanes, 4 and
     * 5 a zigzag, higher paths follow the girl up and down; bosses sweep.
     */
    public Enemy(int type, byte path) {
        this.type = (byte) type;
        this.path = path;
        x = 13800;
        y = path < 4 ? 3000 + path * 2000 : 6400;
        dy = type > 6 || path == 4 ? 100 : path == 5 ? -100 : 0;
        hp = HP[type];
        points = POINTS[type];
        speed = SPEED[type];
        radius = RADIUS[type];
        state = 1;
    }

    /** True when (px, py) is within this object's radius plus reach pixels on both axes. */
    public boolean touches(int px, int py, int reach) {
        reach = (radius + reach) * 100;
        return Math.abs(px - x) < reach && Math.abs(py - y) < reach;
    }

    public void update() {
        if (state != 1) {
            return;
        }
        Enemy girl = GameCanvas.player;
        // Bosses stop at 100 px and stay until killed; others leave past the left edge.
        if (type < 7 || x > 10000) {
            x -= speed;
        }
        if (x < -1500) {
            state = 0;
            return;
        }
        if (type < 7 && path > 5) {
            dy = girl.y > y ? 50 : -50;
        }
        y += dy;
        if (y < 2000 || y > 11000) {
            dy = -dy;
        }
        if (girl.state == 4 && girl.hurtTimer == 0 && girl.touches(x, y, radius)) {
            GameCanvas.damagePlayer((byte) 4);
        }
        // Shots aimed at the girl, at random times once on screen; bosses fire more often.
        if (x < 12800 && GameCanvas.nextRandom() % (type > 6 ? 10 : 50) == 0) {
            int px = (girl.x - x) / 100;
            int py = (girl.y - y) / 100;
            int distance = GameCanvas.isqrt(px * px + py * py);
            int shotSpeed = type > 6 ? 200 : 250;
            if (distance > 0 && Bullet.add(GameCanvas.enemyShots, new Bullet(x, y, px * shotSpeed / distance,
                    py * shotSpeed / distance, type > 6 ? 4 : 3))) {
                GameCanvas.enemyShotCount++;
            }
        }
    }

    public void draw(Graphics g, SpriteSheet sheet) {
        sheet.drawFrame(GameCanvas.frameCount % sheet.frameCount, g, x / 100, y / 100);
    }

    /** The girl fires one shot of her current shot type (GameCanvas.shotType). */
    public void shoot() {
        if (Bullet.add(GameCanvas.bullets, new Bullet(x + 1000, y, 600, 0, GameCanvas.shotType))) {
            GameCanvas.bulletCount++;
        }
    }
}
