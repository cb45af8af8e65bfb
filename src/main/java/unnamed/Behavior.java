package unnamed;

/**
 * How ScriptRunner runs a queued step: the step (a Runnable) runs once and is then done.
 */
public class Behavior {
    public boolean run(Runnable step) {
        // Always true, so a step never stays queued for another tick.
        step.run();
        return true;
    }
}
