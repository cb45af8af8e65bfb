package unnamed;

/**
 * The map view's constants; the screen size is InputKeys'.
 */
public final class GameConstants extends InputKeys {
	// The minimap is drawn right-aligned at minimapRight, from minimapY down.
	public static int minimapY = 20;
	/**
	 * Read once when the class loads; a later change to screenWidth does not move it.
	 */
	public static int minimapRight = screenWidth;
	// Id of the actor the view centres on (0 until GameMap stores the leader's).
	public static int heroId;
}
