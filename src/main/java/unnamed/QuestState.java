package unnamed;

/**
 * Progress of one quest (InputKeys.taskStates).
 */
public final class QuestState {
	public int taskIndex;
	// 0 not taken, 1 active, 2 done.
	public int status;

	/**
	 * status starts at 0, so a new state means the quest is not taken.
	 */
	public QuestState(int taskIndex) {
		this.taskIndex = taskIndex;
	}
}
