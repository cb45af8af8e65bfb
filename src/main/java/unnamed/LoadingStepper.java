package unnamed;

/**
 * Frame stepper used while a map loads inside a tick: step() paints exactly one frame, and
 * GameCore.runLoadingFrames calls it once for each 10 % step the loading bar still has to go.
 */
public final class LoadingStepper {
    private GameCore core;

    public LoadingStepper(GameCore core) {
        this.core = core;
    }

    /**
     * One call paints one frame. A bar at 70 % gets three calls.
     */
    public final void step() {
        this.core.repaintCanvas();
    }
}
