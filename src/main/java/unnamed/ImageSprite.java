package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A still picture on a map layer; posX/posY is its top-left corner and kind the MIDP transform
 * it is drawn with.
 */
public final class ImageSprite extends Sprite {

    public byte kind;
    public String imageName;
    public Image image;

    public void draw(Graphics g, int viewX, int viewY) {
        if (this.image != null) {
            // Draws the whole image with kind as the transform. Subtracting the view turns map
            // coordinates into screen coordinates.
            g.drawRegion(this.image, 0, 0, this.image.getWidth(), this.image.getHeight(), this.kind, this.posX - viewX, this.posY - viewY, Graphics.TOP | Graphics.LEFT);
        }
    }

    public void release() {
        // Nothing is drawn until image is set again.
        this.image = null;
    }
}
