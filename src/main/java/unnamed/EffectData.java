package unnamed;

import java.io.DataInputStream;

/**
 * One-shot effect animations, from /effect.bin: the sprite resource, its action and how many times
 * it plays (the Effect constructor arguments).
 */
public final class EffectData {
	public static EffectData[] entries;
	public String res;
	public int action;
	public int loops;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/effect.bin");
			stream.readUTF();
			// Count as an int after a skipped UTF header, then res, action and loops per record.
			// On a read error the stack trace prints and unread slots stay null.
			entries = new EffectData[stream.readInt()];

			for (int i = 0; i < entries.length; ++i) {
				EffectData effect = new EffectData();
				effect.res = stream.readUTF();
				effect.action = stream.readInt();
				effect.loops = stream.readInt();
				entries[i] = effect;
			}

			stream.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
