/*
 * Reads the map table from the fixed resource /MapInfo320240.bin into static arrays. The file
 * holds an int count of one-byte flags, then an int count of map records. Each record has an id,
 * name, image name, x, y and the ids of the neighbouring maps above, below, left and right. Errors
 * are printed, and the arrays are left as far as they got.
 */
package unnamed;

import java.io.DataInputStream;

public final class Monsters {
	private static int[] mapFlags;
	public static MapInfo[] entries;

	public static void load() {
		String resourceName = "/MapInfo320240.bin";
		try {
			DataInputStream stream = new DataInputStream(
					Monsters.class
							.getResourceAsStream(resourceName));

			mapFlags = new int[stream.readInt()];
			for (int i = 0; i < mapFlags.length; ++i) {
				// readByte is signed, so a stored byte above 127 becomes a negative flag.
				mapFlags[i] = stream.readByte();
			}

			entries = new MapInfo[stream.readInt()];
			for (int i = 0; i < entries.length; ++i) {
				MapInfo info = new MapInfo();
				info.id = stream.readByte();
				info.name = stream.readUTF();
				info.imageName = stream.readUTF();
				info.x = stream.readShort();
				info.y = stream.readShort();
				info.upId = stream.readByte();
				info.downId = stream.readByte();
				info.leftId = stream.readByte();
				info.rightId = stream.readByte();
				entries[i] = info;
			}
			stream.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
