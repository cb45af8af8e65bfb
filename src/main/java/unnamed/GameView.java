package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * What the platform canvas calls on a screen: paint a frame and pass key presses and releases.
 */
public interface GameView {
    void render(Graphics graphics);

    /**
     * keyCode is the raw code the canvas received.
     */
    void pressKey(int keyCode);

    void releaseKey(int keyCode);
}
