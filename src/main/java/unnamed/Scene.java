package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A scene GameCore runs: init when it becomes current, update once per tick, paint once per frame,
 * releaseResources when it is left for good.
 */
public interface Scene {
    /**
     * May run each time the scene becomes current, so it must cope with being called again.
     */
    void init();

    void update();

    void paint(Graphics g);

    void releaseResources();
}
