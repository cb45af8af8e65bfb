package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * An animated object on a map layer (warp markers, torches, water): it shows the frames in
 * frames one after another, one per drawn frame, with its anchor at posX/posY.
 */
public final class MovingSprite extends Sprite {

    public ImageRef image;
    public Frame[] frames;
    public int frame;

    /** Plays action animId of the sprite resource resName. */
    public void load(String resName, int animId) {
        this.image = new ImageRef(resName);
        // frames is the sheet's own array for that action. animId must be below the sheet's action
        // count.
        this.frames = this.image.sheet.actions[animId];
        this.frame = 0;
    }

    public void draw(Graphics g, int viewX, int viewY) {
        this.frames[this.frame].draw(g, this.image.sheet.image, this.posX - viewX, this.posY - viewY);
        // The frame advances once per draw call and wraps to 0 after the last one. The sheet's
        // ticks are not used.
        this.frame = (this.frame + 1) % this.frames.length;
    }

    public boolean isVisible(int viewX, int viewY, int viewWidth, int viewHeight) {
        // A null sheet counts as not visible, and the frame is then never touched.
        if (!this.visible || this.image.sheet == null) {
            return false;
        }
        Frame f = this.frames[this.frame];
        // Bounds come from the current frame. Example: posX 100, offsetX -8 and width 16 cover x
        // 92 to 107.
        int left = this.posX + f.offsetX;
        int top = this.posY + f.offsetY;
        return left + f.width > viewX && left < viewX + viewWidth && top + f.height > viewY && top < viewY + viewHeight;
    }

    public void release() {
        this.image.release();
    }

    public void onReload() {
        this.image.reload();
    }
}
