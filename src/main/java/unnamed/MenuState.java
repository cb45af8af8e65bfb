package unnamed;

import java.util.Vector;

/**
 * The scenes reachable from the game's menu; GameCore registers the play scene in screens.
 */
public final class MenuState {
    /**
     * An untyped Vector: elements come back as Object and need a cast.
     */
    public Vector screens = new Vector();
    private GameCore core;

    public MenuState(GameCore core) {
        this.core = core;
    }
}
