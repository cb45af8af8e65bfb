package unnamed;

/**
 * One box of an animation frame, relative to the sprite's anchor. Type 0 is the body (can be
 * hit), type 1 the attack (hits).
 */
public final class Hitbox {

    public int type;
    public int x, y, width, height;

    /**
     * Coordinates are relative to the anchor. A mirrored frame gets x = -x - width.
     */
    public Hitbox(int type, int x, int y, int width, int height) {
        this.type = type;
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
