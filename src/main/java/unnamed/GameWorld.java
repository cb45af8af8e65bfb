package unnamed;

/**
 * Frame stepper used while a map loads inside a tick: step() paints exactly one frame, so each
 * GameCore.runLoadingFrames call advances the loading bar by one 10 % step.
 */
public final class GameWorld {
    private GameCore core;

    public GameWorld(GameCore core) {
        this.core = core;
    }

    public final void step() {
        this.core.repaintCanvas();
    }
}
