package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Root of everything drawn on the map or on a menu: map layer objects, actors and the animated
 * UI sprites built from a sprite resource with new Sprite("/U01", false).
 *
 * posX/posY is the sprite's anchor; a UI sprite is drawn where the caller says, a map object
 * at its anchor minus the view origin.
 */
public class Sprite {

    public int id;
    public int posX, posY;
    public int width, height;
    public int depthOffset;
    /**
     * Sprites start visible but not active.
     */
    public boolean visible = true;
    public boolean active;
    public ImageRef anim;

    public Sprite() {
    }

    /**
     * Loads the sprite resource and starts action 0, looping. mirror draws every frame flipped
     * left to right.
     */
    public Sprite(String res, boolean mirror) {
        this.anim = new ImageRef(res);
        // mirror is set after the resource is loaded and applies to every frame.
        this.anim.mirror = mirror;
    }

    public void setAction(int action, int loops) {
        this.anim.setAction(action, loops);
    }

    public void setPosition(int x, int y) {
        this.posX = x;
        this.posY = y;
    }

    /** Advances the animation by one tick. */
    public void update() {
        // update, draw and setAction need anim set. Only release and onReload allow null.
        this.anim.nextFrame();
    }

    /** Draws the current frame with its anchor at (x, y) on screen. */
    public void draw(Graphics g, int x, int y) {
        this.anim.paint(g, x, y);
    }

    public void release() {
        if (this.anim != null) {
            this.anim.release();
        }
    }

    public void onReload() {
        if (this.anim != null) {
            this.anim.reload();
        }
    }

    /** Larger depth is drawn later (in front). */
    public int depth() {
        // Example: posY 100 and depthOffset -8 give depth 92.
        return this.posY + this.depthOffset;
    }

    /** True when the sprite's rectangle (posX, posY, width, height) overlaps the view. */
    public boolean isVisible(int viewX, int viewY, int viewWidth, int viewHeight) {
        // width and height default to 0. A zero-size sprite then counts as visible only when its
        // anchor is strictly inside the view.
        return this.visible && this.posX + this.width > viewX && this.posX < viewX + viewWidth
                && this.posY + this.height > viewY && this.posY < viewY + viewHeight;
    }
}
