package unnamed;

/**
 * One record of the texts table (InputKeys.textEntries): key, title and text.
 */
public final class TextEntry {
	public final String key;
	public final String title;
	public final String text;

	/**
	 * All three fields are final, so a record never changes once built.
	 */
	public TextEntry(String key, String title, String text) {
		this.key = key;
		this.title = title;
		this.text = text;
	}
}
