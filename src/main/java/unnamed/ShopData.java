package unnamed;

import java.io.DataInputStream;

/**
 * Shops, from /shop.bin, opened by EventData type 1. mode is the BattleScene.setMenuMode argument:
 * 0 item shop, 1 equipment shop. What they sell is the learnable / equippable flag of the item
 * tables.
 */
public final class ShopData {
	public static ShopData[] entries;
	public int mode;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/shop.bin");
			// The leading UTF string is skipped. Each record holds only mode.
			stream.readUTF();
			entries = new ShopData[stream.readInt()];

			for (int i = 0; i < entries.length; ++i) {
				ShopData shop = new ShopData();
				shop.mode = stream.readInt();
				entries[i] = shop;
			}

			stream.close();
		} catch (Exception error) {
			// On failure entries may stay null or hold null slots.
			error.printStackTrace();
		}
	}
}
