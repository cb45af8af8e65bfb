package unnamed;

import java.io.DataInputStream;

/**
 * Quests, from /quest.bin. Loading also gives every quest a QuestState in InputKeys.taskStates.
 */
public final class QuestData {
	public static QuestData[] tasks;
	public String name;
	public String description;
	public String location;
	public String goal;
	// Gold as text; anything not a positive number shows as none.
	public String moneyReward;
	public String itemReward;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/quest.bin");
			stream.readUTF();
			tasks = new QuestData[stream.readInt()];
			// The states array is sized before any record is read. A failure mid-load leaves null
			// slots in both arrays.
			InputKeys.taskStates = new QuestState[tasks.length];

			for (int i = 0; i < tasks.length; ++i) {
				QuestData task = new QuestData();
				task.name = stream.readUTF();
				task.description = stream.readUTF();
				task.location = stream.readUTF();
				task.goal = stream.readUTF();
				task.moneyReward = stream.readUTF();
				task.itemReward = stream.readUTF();
				tasks[i] = task;
				// The state's taskIndex always equals its slot index.
				InputKeys.taskStates[i] = new QuestState(i);
			}

			stream.close();
		} catch (Exception error) {
			// On failure tasks and taskStates may be partly filled.
			error.printStackTrace();
		}
	}
}
