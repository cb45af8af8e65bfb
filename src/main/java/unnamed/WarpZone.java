package unnamed;

/**
 * A rectangle of the map (pixels) that sends the hero to tile (targetX, targetY) of the map
 * file target.
 */
public final class WarpZone {

    public String target;
    /**
     * Bounds are in pixels and the destination in tiles; the two are not interchangeable.
     */
    public int x, y, width, height;
    public int targetX, targetY;
}
