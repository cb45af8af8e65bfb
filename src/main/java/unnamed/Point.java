package unnamed;

/** A position with a size; Frame.getPosition returns a fresh one the caller may change. */
public final class Point {

    public int x, y, width, height;

    public Point(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }
}
