import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image of equal frames standing side by side.
 */
public final class SpriteSheet {
    public Image image;
    public int frameCount;
    public int frameWidth;
    public int frameHeight;

    public SpriteSheet(String path, int frames, int w, int h) {
        image = GameCanvas.loadImage(path);
        frameCount = frames;
        frameWidth = w;
        frameHeight = h;
    }

    /**
     * Draws one frame centred on (x, y), clipped to the frame; a sheet whose image failed to load
     * draws nothing.
     */
    public void drawFrame(int frame, Graphics g, int x, int y) {
        if (image == null) {
            return;
        }
        int left = x - frameWidth / 2;
        int top = y - frameHeight / 2;
        g.setClip(left, top, frameWidth, frameHeight);
        g.drawImage(image, left - frame * frameWidth, top, Graphics.TOP | Graphics.LEFT);
    }
}
