package unnamed;

/**
 * One record of the sprites table (InputKeys.spriteEntries): two ints, then the name and the
 * resource it is drawn from.
 */
public final class SpriteEntry {
	public final int id;
	public final int type;
	public final String name;
	public final String resource;

	/**
	 * Every field is final, so a record never changes after construction.
	 */
	public SpriteEntry(int id, int type, String name, String resource) {
		this.id = id;
		this.type = type;
		this.name = name;
		this.resource = resource;
	}
}
