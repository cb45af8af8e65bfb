package unnamed;

import java.io.DataInputStream;
import java.util.Vector;

/**
 * Scripted events, from /event.bin, by event id. Map triggers queue them on ScriptRunner.queue,
 * which runs one per tick while no dialog is up. type 0 shows StoryData[param] as a dialog, 1
 * opens shop ShopData[param], 2 moves quest param to status value (1 taken, 2 done and paid),
 * 3 asks StoryData[param] with the options StoryData[value] in the choice box, 4 goes on with
 * event param when option value was chosen, 5 sets the weather param (BattleScene.setEffect: 1 rain,
 * 2 snow, 3 fog) at strength value, 6 offers purchase param (GameCore.startLevel) while it is not
 * bought. next is the event queued after this one, or -1.
 */
public final class EventData implements Runnable {
	public static EventData[] entries;
	public int type;
	public int param;
	public int value;
	public int next;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/event.bin");
			stream.readUTF();
			entries = new EventData[stream.readInt()];

			for (int i = 0; i < entries.length; ++i) {
				EventData event = new EventData();
				event.type = stream.readInt();
				event.param = stream.readInt();
				event.value = stream.readInt();
				event.next = stream.readInt();
				entries[i] = event;
			}

			stream.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	public void run() {
		if (this.type == 0) {
			// The speaker's name and colon in yellow, the words in white.
			StoryData story = StoryData.entries[this.param];
			// A full-width colon; colorBreaks uses head.length, so the colour changes right after
			// it.
			String head = story.speaker + "：";
			// '|' forces a line break; each part then wraps to the screen width minus the panel
			// margin on both sides.
			String[] parts = ResourceUtil.split(head + story.text, "|");
			Vector lines = new Vector();
			for (int p = 0; p < parts.length; ++p) {
				String[] wrapped = ResourceUtil.wrapText(InputKeys.font, parts[p], InputKeys.screenWidth - (GameCore.panelX << 1));
				for (int j = 0; j < wrapped.length; ++j) {
					lines.addElement(wrapped[j]);
				}
			}
			Globals.textLines = new String[lines.size()];
			lines.copyInto(Globals.textLines);
			Globals.colorBreaks = new int[] {0, head.length()};
			Globals.colors = new int[] {0xFFE156, 0xFFFFFF};
			// An NPC speaker's portrait stands on the left, the hero's on the right.
			GameCore.dialogText = new ImageRef(Hero.SPRITE);
			GameCore.dialogSide = 1;
			// There is no break, so the last NPC with a matching name gives the portrait.
			for (int i = 0; i < NpcData.entries.length; ++i) {
				if (NpcData.entries[i].name.equals(story.speaker)) {
					GameCore.dialogText = new ImageRef(NpcData.entries[i].sprite);
					GameCore.dialogSide = 0;
				}
			}
			GameCore.charsShown = 0;
			Globals.dialogActive = true;
		} else if (this.type == 3) {
			// The question of StoryData[param] over the options of StoryData[value] (split at '|');
			// the first option starts selected.
			StoryData story = StoryData.entries[this.param];
			Globals.textLines = ResourceUtil.split(story.speaker + "：" + story.text, "|");
			Globals.choiceOptions = ResourceUtil.split(StoryData.entries[this.value].text, "|");
			// The speaker length plus 1 covers the colon, the same break as head.length in type 0.
			Globals.colorBreaks = new int[] {0, story.speaker.length() + 1};
			Globals.colors = new int[] {0xFFE156, 0xFFFFFF};
			// Clears the stored answer to 0 before the box shows, so a later type 4 compares
			// against the new choice.
			SpawnManager.lookup(ValueIds.ids[2]).setValue(0);
			GameCore.charsShown = 0;
			Globals.choiceActive = true;
		} else if (this.type == 4) {
			// Goes on with event param when option value was chosen, otherwise with next.
			if (SpawnManager.lookup(ValueIds.ids[2]).getValue() == this.value) {
				ScriptRunner.queue.addElement(entries[this.param]);
				// On a match the chain goes on with param, and next is not queued.
				return;
			}
		} else if (this.type == 5) {
			// Weather param (0 none, 1 rain, 2 snow, 3 fog) at strength value, in a light wind.
			GameCore.instance.playState.setEffect(this.param, this.value, 1);
		} else if (this.type == 6) {
			// Until purchase param is bought its dialog comes up, and GameCore.updateGame's answer
			// branches decide what follows.
			if (!GameCore.isUnlocked(this.param)) {
				GameCore.instance.startLevel(this.param);
				// While the purchase is not bought the chain stops here, and next is not queued.
				return;
			}
		} else if (this.type == 1) {
			GameCore.instance.playState.setMenuMode(ShopData.entries[this.param].mode);
		} else if (this.type == 2) {
			QuestState quest = InputKeys.taskStates[this.param];
			// A quest is taken only once, and finished only while taken; otherwise the chain stops.
			if (quest.status != this.value - 1) {
				return;
			}
			quest.status = this.value;
			if (this.value == 2) {
				try {
					// moneyReward is text; a non-number gives no gold, but the quest still counts
					// as done.
					Hero.setGold(InputKeys.gold + Integer.parseInt(QuestData.tasks[this.param].moneyReward));
				} catch (NumberFormatException e) {
				}
				// The item reward is named in the quest table: that item goes into the bag.
				for (int i = 0; i < ItemData.items.length; ++i) {
					// Every item with that name is added; no match adds nothing.
					if (ItemData.items[i].name.equals(QuestData.tasks[this.param].itemReward)) {
						GameCore.instance.playState.bag.add(new Item(ItemData.items[i].id, 0));
					}
				}
			}
		}

		// -1 ends the chain.
		if (this.next >= 0) {
			ScriptRunner.queue.addElement(entries[this.next]);
		}
	}
}
