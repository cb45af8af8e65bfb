package unnamed;

import java.io.DataInputStream;

/**
 * Reads the map table from a fixed resource once, into static arrays.
 */
public final class MapInfoLoader {
	private static int[] mapFlags;
	public static MapInfo[] mapInfos;

	public static void load() {
		String resourceName = "/MapInfo320240.bin";
		try {
			DataInputStream stream = new DataInputStream(
					MapInfoLoader.class
							.getResourceAsStream(resourceName));

			// The file holds a count of flag bytes, then a count of map records.
			mapFlags = new int[stream.readInt()];
			for (int i = 0; i < mapFlags.length; ++i) {
				mapFlags[i] = stream.readByte();
			}

			mapInfos = new MapInfo[stream.readInt()];
			for (int i = 0; i < mapInfos.length; ++i) {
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
				mapInfos[i] = info;
			}
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
