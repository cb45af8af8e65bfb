package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One square piece of a picture. On the map: a cell cut from a tile sheet, its running index
 * across the map's sheets, and transform, the MIDP transform it is drawn with (0 none, 2 mirror,
 * ...). In GameCore's shatter transition: a screen piece at (x, y) moving by (dx, dy).
 */
public final class Tile {

    public Image image;
    public int imageIndex;
    public int transform;
    public int x, y, dx, dy;

    public Tile() {
    }

    public Tile(Image image, int imageIndex) {
        this.image = image;
        this.imageIndex = imageIndex;
    }

    public void setTransform(byte transform) {
        this.transform = transform;
    }

    public void draw(Graphics g, int x, int y) {
        if (this.image != null) {
            // The whole image is the region. With a rotating transform its width and height swap
            // on screen. Nothing is drawn while image is null.
            g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), this.transform, x, y, Graphics.TOP | Graphics.LEFT);
        }
    }
}
