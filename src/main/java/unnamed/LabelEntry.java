package unnamed;

/**
 * One label of the labels table (InputKeys.labelEntries), by its index in the file.
 */
public final class LabelEntry {
	public final int id;
	public final String text;

	/**
	 * Both fields are final, and text is kept exactly as passed.
	 */
	public LabelEntry(int id, String text) {
		this.id = id;
		this.text = text;
	}
}
