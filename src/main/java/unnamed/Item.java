package unnamed;

/**
 * One bag or equipment entry: a 1-based table id (0 = empty) and its forge level.
 */
public final class Item {
	public int id;
	public int level;

	/**
	 * Nothing is checked here. id 0 stands for an empty slot, and level is stored as given.
	 */
	public Item(int id, int level) {
		this.id = id;
		this.level = level;
	}
}
