package unnamed;

import java.io.DataInputStream;

/**
 * Build settings and the names of the table files, read from /config.bin by load().
 */
public final class Config {
	public static boolean debug;
	// Fills blocked map tiles red.
	public static boolean showBlocked;
	// Sprite resource of the warp marker.
	public static String warpImage;
	// Milliseconds per frame (InputKeys.setFrameRate).
	public static int frameDelayMs;
	public static String labelsFile;
	public static String spritesFile;
	public static String textsFile;
	public static String itemsFile;
	public static String boxesFile;
	// The first map's file name.
	public static String startLevel;
	// The map a continued game was saved on, set by BattleScene.start.
	public static String currentMap;

	/**
	 * /config.bin: UTF header; UTF labelsFile, spritesFile, textsFile, itemsFile, boxesFile,
	 * warpImage, startLevel; boolean debug, showBlocked.
	 */
	public static void load() {
		try {
			// The reads must follow the file's order; the first UTF string is skipped. On a read
			// error the remaining fields keep their defaults (null, false).
			DataInputStream stream = ResourceUtil.openResource("/config.bin");
			stream.readUTF();
			labelsFile = stream.readUTF();
			spritesFile = stream.readUTF();
			textsFile = stream.readUTF();
			itemsFile = stream.readUTF();
			boxesFile = stream.readUTF();
			warpImage = stream.readUTF();
			startLevel = stream.readUTF();
			debug = stream.readBoolean();
			showBlocked = stream.readBoolean();
			stream.close();
		} catch (Exception error) {
		}
	}
}
