package unnamed;

import java.io.DataInputStream;

/**
 * Map NPCs, from /npc.bin, looked up by the actor id of the map's actor records.
 */
public final class NpcData {
	public static NpcData[] entries;
	public int id;
	public String name;
	// Sprite resource; actions 0..3 stand facing down, up, left, right.
	public String sprite;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/npc.bin");
			// The leading UTF string is skipped before the count.
			stream.readUTF();
			entries = new NpcData[stream.readInt()];

			for (int i = 0; i < entries.length; ++i) {
				NpcData npc = new NpcData();
				npc.id = stream.readInt();
				npc.name = stream.readUTF();
				npc.sprite = stream.readUTF();
				entries[i] = npc;
			}

			stream.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}

	// The NPC with this actor id, or null.
	public static NpcData find(int id) {
		// Safe to call before load. The search is linear, and with duplicate ids the first one
		// wins.
		for (int i = 0; entries != null && i < entries.length; ++i) {
			if (entries[i].id == id) {
				return entries[i];
			}
		}
		return null;
	}
}
