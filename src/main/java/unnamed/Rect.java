package unnamed;

/** A rectangle: a position with a size; Frame.getPosition returns a fresh one the caller may change. */
public final class Rect {

    public int x, y, width, height;

    /**
     * Nothing is checked here: width and height may be zero or negative.
     */
    public Rect(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
