package unnamed;

/**
 * One record of the items table (InputKeys.itemEntries). InputKeys fills the fields it keeps.
 */
public final class ItemEntry {
	public final int index;
	public String label;
	public int cost;
	public String iconName;

	/**
	 * Only index is fixed. label, cost and iconName stay null or 0 until they are filled.
	 */
	public ItemEntry(int index) {
		this.index = index;
	}
}
