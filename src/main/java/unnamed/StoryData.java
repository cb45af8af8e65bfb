package unnamed;

import java.io.DataInputStream;

/**
 * Dialog texts (NPC talk and story scenes), from /story.bin. '|' in text starts a new line.
 */
public final class StoryData {
	public static StoryData[] entries;
	public String speaker;
	public String text;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/story.bin");
			// The leading string is skipped; the entry count follows it.
			stream.readUTF();
			entries = new StoryData[stream.readInt()];

			for (int i = 0; i < entries.length; ++i) {
				StoryData story = new StoryData();
				story.speaker = stream.readUTF();
				story.text = stream.readUTF();
				entries[i] = story;
			}

			stream.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
