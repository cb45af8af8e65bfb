package unnamed;

import javax.microedition.lcdui.Graphics;

/** Something the scene updates and draws each frame as a whole (the map). */
public interface Drawable {

    void update();

    /**
     * drawActors false draws the map without its actors.
     */
    void render(Graphics graphics, int x, int y, boolean drawActors);
}
