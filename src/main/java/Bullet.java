/*
 * Moves each shot by its speed every frame, in hundredths of a pixel, and ends it once it passes a
 * margin around the field. The girl's shots (types 0-2) hit the first live enemy they touch,
 * through GameCanvas.hurtEnemy. Enemy shots hit the controlled girl through
 * GameCanvas.damagePlayer. Shots live in fixed pools filled by add, and state 0 marks a shot as
 * done.
 */
import javax.microedition.lcdui.Graphics;

/**
 * A shot: types 0-2 the girl's (star, fire1, fire2), 3 and 4 the enemies' (bullet, ball). State 1
 * flying, 0 done.
 */
public final class Bullet {
    /**
     * Indexed by type: a fire2 shot (type 2) costs an enemy 3 hp, and an enemy ball (type 4) costs
     * the girl 4.
     */
    private static final byte[] DAMAGE = { 1, 2, 3, 2, 4 };

    public int x;
    public int y;
    public int vx;
    public int vy;
    public byte type;
    public byte state = 1;

    public Bullet(int x, int y, int vx, int vy, int type) {
        this.x = x;
        this.y = y;
        this.vx = vx;
        this.vy = vy;
        this.type = (byte) type;
    }

    /** Takes the first free slot of the pool; a full pool drops the shot and answers false. */
    public static boolean add(Bullet[] pool, Bullet shot) {
        for (int i = 0; i < pool.length; i++) {
            if (pool[i] == null) {
                pool[i] = shot;
                return true;
            }
        }
        return false;
    }

    public void update() {
        x += vx;
        y += vy;
        if (x < -1000 || x > 13800 || y < -1000 || y > 13800) {
            state = 0;
            return;
        }
        if (type < 3) {
            for (int i = 0; i < GameCanvas.enemies.length; i++) {
                Enemy enemy = GameCanvas.enemies[i];
                if (enemy != null && enemy.state == 1 && enemy.touches(x, y, 2)) {
                    GameCanvas.hurtEnemy(enemy, DAMAGE[type]);
                    state = 0;
                    return;
                }
            }
        } else {
            Enemy girl = GameCanvas.player;
            // While she walks in, dies or still has hurtTimer running, the shot passes through her
            // and flies on.
            if (girl.state == 4 && girl.hurtTimer == 0 && girl.touches(x, y, 1)) {
                GameCanvas.damagePlayer(DAMAGE[type]);
                state = 0;
            }
        }
    }

    public void draw(Graphics g, SpriteSheet sheet) {
        sheet.drawFrame(GameCanvas.frameCount % sheet.frameCount, g, x / 100, y / 100);
    }
}
