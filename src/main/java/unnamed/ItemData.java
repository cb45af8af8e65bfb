package unnamed;

import java.io.DataInputStream;

/**
 * Consumables and runes, from /item.bin. Ids are 1-based: items[id - 1].id == id. Types: 4 red
 * potion, 5 blue potion, 6 rune (forge material).
 */
public final class ItemData {
	public static ItemData[] items;
	public int id;
	public int type;
	// 1 = sold in the item shop.
	public int learnable;
	public int price;
	// MP restored.
	public int power;
	public int hpRecovery;
	// Forge success bonus of a rune.
	public int rate;
	// Hot-key cooldown in frames.
	public int cooldown;
	public byte icon;
	public String name;
	public String description;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/item.bin");
			// The leading UTF string is skipped. Only the record count and the records are used.
			stream.readUTF();
			// Fields are read in file order. Changing the order of the reads below misreads every
			// record.
			items = new ItemData[stream.readInt()];

			for (int i = 0; i < items.length; ++i) {
				ItemData item = new ItemData();
				item.id = stream.readInt();
				item.type = stream.readInt();
				item.learnable = stream.readInt();
				item.price = stream.readInt();
				item.power = stream.readInt();
				item.hpRecovery = stream.readInt();
				item.rate = stream.readInt();
				item.cooldown = stream.readInt();
				item.icon = stream.readByte();
				item.name = stream.readUTF();
				item.description = stream.readUTF();
				items[i] = item;
			}

			stream.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
