package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Plays the actions of one sprite sheet: the animation held by every Sprite, and the picture
 * GameCore shows beside dialogs. An action runs its frames in order; loops > 0 plays it that
 * many times and then stops on its last frame (isFinished), loops <= 0 repeats it forever.
 */
public final class ImageRef {

    public String name;
    public SpriteSheet sheet;
    public int action = -1;
    public int loops;
    public boolean mirror;
    private int step;
    private int tick;
    private boolean finished;

    public ImageRef(String name) {
        // Normalised to a leading '/', so "M00" and "/M00" load the same sheet.
        this.name = name.startsWith("/") ? name : "/" + name;
        this.sheet = SpriteSheet.get(this.name);
        // Starts on action 0, looping forever.
        this.setAction(0, -1);
    }

    /**
     * Starts the action from its first frame when it differs from the current one or the current
     * run has finished; otherwise only the loop count is replaced, so calling this every frame
     * with the same action lets it play on.
     */
    public void setAction(int action, int loops) {
        // Restarts only on a new action or after a finished run. Repeating the same call every
        // frame keeps it playing.
        if (action != this.action || this.finished) {
            this.action = action;
            this.step = 0;
            this.tick = 0;
            this.finished = false;
        }
        this.loops = loops;
    }

    public void nextFrame() {
        // Does nothing once the run has finished or the sheet has been released.
        if (this.finished || this.sheet == null) {
            return;
        }
        // Each frame shows for ticks[action][step] calls; a value of 3 keeps it for 3 calls.
        if (++this.tick < this.sheet.ticks[this.action][this.step]) {
            return;
        }
        this.tick = 0;
        if (++this.step < this.sheet.actions[this.action].length) {
            return;
        }
        // loops is counted down at the end of each run. When it is 0 or below, the && skips the
        // decrement, so the action repeats forever.
        if (this.loops > 0 && --this.loops == 0) {
            this.finished = true;
            // step has run past the end; stepping back keeps currentFrame on the last frame.
            --this.step;
        }
        else {
            this.step = 0;
        }
    }

    public boolean isFinished() {
        return this.finished;
    }

    public Frame currentFrame() {
        Frame frame = this.sheet.actions[this.action][this.step];
        // Uses the cached mirrored copy, so no new frame is built per draw.
        return this.mirror ? frame.mirrored() : frame;
    }

    /** Draws the current frame with its anchor at (x, y). */
    public void paint(Graphics g, int x, int y) {
        if (this.sheet != null) {
            this.currentFrame().draw(g, this.sheet.image, x, y);
        }
    }

    /** Draws the current frame, then advances one tick. */
    public void draw(Graphics g, int x, int y) {
        this.paint(g, x, y);
        this.nextFrame();
    }

    public boolean isInteractive(int action) {
        // Bit 0 of the action's flags.
        return (this.sheet.flags[action] & 1) != 0;
    }

    public boolean isTouchable(int action) {
        // Bit 1 of the action's flags.
        return (this.sheet.flags[action] & 2) != 0;
    }

    public void release() {
        if (this.sheet != null) {
            this.sheet.release();
            this.sheet = null;
        }
    }

    public void reload() {
        if (this.sheet == null) {
            // After release, this loads the sheet again by the stored name.
            this.sheet = SpriteSheet.get(this.name);
        }
    }
}
