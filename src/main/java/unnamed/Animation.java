package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A picture drifting over the map (clouds, mist): it moves one pixel right every stepXInterval
 * frames and one pixel down every stepYInterval frames (0 = still on that axis) and wraps at
 * the map edges. behind draws it under the tiles' layer instead of over everything.
 */
public final class Animation {

    public String name;
    public Image image;
    public int x, y;
    public int stepXInterval, stepYInterval;
    public boolean behind;
    /**
     * Frames counted toward the next one-pixel step on each axis.
     */
    public int tickX, tickY;
    public GameMap map;

    public Animation(GameMap map) {
        this.map = map;
    }
}
