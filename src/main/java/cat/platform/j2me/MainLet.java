package cat.platform.j2me;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameCore;
import unnamed.InputKeys;

/**
 * The MIDlet. The first startApp loads the data tables, builds the game and starts the loop
 * thread; a later startApp resumes it. instance must be set before new GameCore(), because
 * GameMenu's field initializer reads the JAD property through it.
 */
public class MainLet extends MIDlet {
    public static MainLet instance;
    public Display display;
    public GameCanvas canvas;
    private GameCore core;

    protected void startApp() {
        // A later startApp, after pauseApp, only resumes; the tables, the game and the loop thread
        // are built once.
        if (this.core != null) {
            this.core.onResume();
            return;
        }

        instance = this;
        this.display = Display.getDisplay(this);
        InputKeys.init();
        InputKeys.setFrameRate(20);
        this.core = new GameCore();
        this.canvas = new GameCanvas(this.core);
        this.core.setCanvas(this.canvas);
        this.display.setCurrent(this.canvas);
        // The canvas runs the loop on its own thread; destroyApp ends it by clearing
        // canvas.running.
        new Thread(this.canvas).start();
    }

    protected void pauseApp() {
        this.core.onPause();
    }

    protected void destroyApp(boolean unconditional) {
        if (this.canvas != null) {
            this.canvas.running = false;
            this.core.stopMusic();
        }
    }
}
