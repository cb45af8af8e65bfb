package unnamed;

/**
 * A named script timeline (Globals.timelines); step is how far it has run.
 */
public final class TimelineEvent {
	public String name;
	/**
	 * Starts at 0. Being public, it can be written directly.
	 */
	public int step;

	public TimelineEvent(String name) {
		this.name = name;
	}

	public final int getStep() {
		return this.step;
	}
}
