package unnamed;

import java.util.Vector;

/**
 * Per-tick runner for queued script steps: each tick its behaviour runs the oldest step in queue,
 * and a step that reports itself done leaves the queue. GameCore calls update() while no dialog,
 * choice box, credits or key-waiting message is up.
 */
public final class ScriptRunner {
    /**
     * The queue is static and shared. Constructing a runner empties it and drops pending steps.
     */
    public static Vector queue = new Vector();
    private Behavior behavior;

    public ScriptRunner(GameCore core) {
        queue.removeAllElements();
    }

    public final void setBehavior(Behavior behavior) {
        this.behavior = behavior;
    }

    public final void update() {
        if (queue.size() > 0) {
            // Runs at most one step per tick, always the oldest.
            Runnable step = (Runnable) queue.elementAt(0);
            // A behaviour must be set before the first update with a queued step.
            if (this.behavior.run(step)) {
                queue.removeElement(step);
            }
        }
    }

    /**
     * Drops the cached images before a map is loaded; later requests load them again.
     */
    public static void releaseCache() {
        ResourceManager.getInstance().clear();
    }
}
