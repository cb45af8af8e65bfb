package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One picture of a sprite sheet: a region of the sheet image, the offset of its top-left corner
 * from the sprite's anchor, and its hit boxes (also relative to the anchor).
 */
public final class Frame {

    public int x, y, width, height;
    public int offsetX, offsetY;
    public Hitbox[] boxes;
    private int transform;
    private Frame mirrored;

    public Hitbox[] getBounds() {
        return this.boxes;
    }

    /** Top-left offset and size of the picture; a new object each call. */
    public Rect getPosition() {
        return new Rect(this.offsetX, this.offsetY, this.width, this.height);
    }

    public void draw(Graphics g, Image image, int x, int y) {
        g.drawRegion(image, this.x, this.y, this.width, this.height, this.transform, x + this.offsetX, y + this.offsetY, Graphics.TOP | Graphics.LEFT);
    }

    /** The same frame flipped left to right around the anchor, boxes included. */
    public Frame mirrored() {
        // Built once; each later call returns the same object.
        if (this.mirrored == null) {
            Frame m = new Frame();
            m.x = this.x;
            m.y = this.y;
            m.width = this.width;
            m.height = this.height;
            // The picture's right edge becomes its left edge. With offsetX -10 and width 30, the
            // picture spans -20..10 instead of -10..20.
            m.offsetX = -this.offsetX - this.width;
            m.offsetY = this.offsetY;
            m.transform = javax.microedition.lcdui.game.Sprite.TRANS_MIRROR;
            m.boxes = new Hitbox[this.boxes.length];
            for (int i = 0; i < this.boxes.length; ++i) {
                Hitbox b = this.boxes[i];
                // Boxes are flipped the same way, so hit tests match the mirrored picture.
                m.boxes[i] = new Hitbox(b.type, -b.x - b.width, b.y, b.width, b.height);
            }
            // The two frames point at each other, so mirroring twice gives back this frame.
            m.mirrored = this;
            this.mirrored = m;
        }
        return this.mirrored;
    }
}
