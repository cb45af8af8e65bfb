package unnamed;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Full-screen canvas running the game loop: each tick updates the game, then paints one frame
 * synchronously, then sleeps out the rest of Config.frameDelayMs. Key events go to the core.
 */
public class GameCanvas extends Canvas implements Runnable {
    public boolean running = true;
    private GameCore core;

    public GameCanvas(GameCore core) {
        this.core = core;
        this.setFullScreenMode(true);
    }

    protected void paint(Graphics graphics) {
        this.core.render(graphics);
    }

    protected void keyPressed(int keyCode) {
        this.core.pressKey(keyCode);
    }

    protected void keyReleased(int keyCode) {
        this.core.releaseKey(keyCode);
    }

    public void run() {
        while (this.running) {
            long start = System.currentTimeMillis();
            this.core.updateGame();
            this.repaint();
            // Blocks until paint has run, so updateGame never runs while a frame is being painted.
            this.serviceRepaints();
            // With a delay of 80 ms and a tick that took 30 ms, the loop sleeps 50 ms.
            long wait = Config.frameDelayMs - (System.currentTimeMillis() - start);

            try {
                // Sleeps at least 1 ms even when the tick overran, so the thread still yields.
                Thread.sleep(wait > 1 ? wait : 1);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Quits: stops the loop and the music, then tells the platform the MIDlet is finished.
     */
    public final void flush() {
        // Cleared first so that run leaves its loop after the current tick.
        this.running = false;
        this.core.stopMusic();
        MainLet.instance.notifyDestroyed();
    }
}
