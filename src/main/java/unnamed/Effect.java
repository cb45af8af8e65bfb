package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A one-shot animation at a map position (sparks, dust). active is true while it plays; the
 * scene keeps finished ones and replays them with play.
 */
public final class Effect {

    public ImageRef anim;
    public int x, y;
    public boolean active;

    public Effect(String res, int action, int loops, int x, int y) {
        this.anim = new ImageRef(res);
        this.play(x, y, action);
        // Set after play, so the constructor's count replaces the single run that play sets; a
        // later play sets one run again.
        this.anim.loops = loops;
    }

    public void play(int x, int y, int action) {
        this.x = x;
        this.y = y;
        this.anim.setAction(action, 1);
        this.active = true;
    }

    /** Draws and advances the effect at its map position minus (viewX, viewY). */
    public void draw(Graphics g, int viewX, int viewY) {
        if (this.active) {
            this.anim.draw(g, this.x - viewX, this.y - viewY);
            // The effect goes inactive only while it is drawn; one that is never drawn stays
            // active.
            if (this.anim.isFinished()) {
                this.active = false;
            }
        }
    }
}
