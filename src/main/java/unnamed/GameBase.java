package unnamed;

/**
 * The game's screen base: BaseScreen's key tracking and 320x240 metrics, with the frame body
 * (draw) left to the subclass.
 */
public abstract class GameBase extends BaseScreen {
}
