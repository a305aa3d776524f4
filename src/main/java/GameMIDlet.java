import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Starts the game: one GameView, made current and looping from the logo (state 3) until quit.
 */
public class GameMIDlet extends MIDlet {
    public Display display;
    private GameView view;

    protected void startApp() {
        if (view == null) {
            display = Display.getDisplay(this);
            view = new GameView(this);
            view.setState((byte) 3);
            display.setCurrent(view);
            view.start();
        }
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
        view.stop();
    }

    public void quit() {
        destroyApp(true);
        notifyDestroyed();
    }
}
