package unnamed;

/**
 * A sprite resource the scene keeps loaded while it is open ("/M05" effects, "/M00" ...), so the
 * actors and effects that use the same sheet share it; also the hit test between frame boxes.
 */
public final class Button extends Sprite {

    public Button(String res) {
        super(res, false);
    }

    /**
     * True when a box of type typeA in a (placed at ax, ay) overlaps a box of type typeB in b
     * (placed at bx, by).
     */
    public static boolean collides(Hitbox[] a, int ax, int ay, int typeA, Hitbox[] b, int bx, int by, int typeB) {
        for (int i = 0; i < a.length; ++i) {
            if (a[i].type != typeA) {
                continue;
            }
            int left = ax + a[i].x;
            int top = ay + a[i].y;
            for (int j = 0; j < b.length; ++j) {
                // Strict comparisons: boxes that only share an edge do not collide. The first
                // overlapping pair ends the search.
                if (b[j].type == typeB && left < bx + b[j].x + b[j].width && bx + b[j].x < left + a[i].width
                        && top < by + b[j].y + b[j].height && by + b[j].y < top + a[i].height) {
                    return true;
                }
            }
        }
        return false;
    }
}
