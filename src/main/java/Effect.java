import javax.microedition.lcdui.Graphics;

/**
 * An item dropped by a kill: type 0 hp, 1 bomb, 2 shot, 3 fire, 4 score. State 1 drifting, 0 done.
 */
public final class Effect {
    public int x;
    public int y;
    public byte type;
    public int value;
    public byte state = 1;

    public Effect(int x, int y, int type, int value) {
        this.x = x;
        this.y = y;
        this.type = (byte) type;
        this.value = value;
    }

    /** Drifts left; when the girl touches it, it gives its value and ends. */
    public void update() {
        x -= 100;
        Enemy girl = GameCanvas.player;
        if (x < -1000) {
            state = 0;
        } else if (girl.state == 4 && girl.touches(x, y, 4)) {
            switch (type) {
                case 0:
                    girl.hp = Math.min(girl.hp + value, Enemy.FULL_HP);
                    break;
                case 1:
                    GameCanvas.bombs += value;
                    break;
                case 2:
                case 3:
                    GameCanvas.shotType = (byte) (type - 1);
                    break;
                default:
                    GameCanvas.addScore(value);
            }
            state = 0;
        }
    }

    public void draw(Graphics g, SpriteSheet sheet) {
        sheet.drawFrame(GameCanvas.frameCount % sheet.frameCount, g, x / 100, y / 100);
    }
}
