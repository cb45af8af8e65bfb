/*
 * Reads the equipment table from /equip.bin into the static items array: a UTF header that is
 * skipped, an int record count, then per record eighteen ints, one byte and two UTF strings, in
 * the order of the fields.
 */
package unnamed;

import java.io.DataInputStream;

/**
 * Equipment, from /equip.bin. Ids are 1-based: items[id - 1].id == id. Slots: 0 sword, 1 helmet,
 * 2 armour, 3 shoes.
 */
public final class EquipData {
	public static EquipData[] items;
	public int id;
	public int slot;
	// 1 = sold in the equipment shop.
	public int equippable;
	public int price;
	public int minAttack;
	public int maxAttack;
	public int defense;
	public int magicAttack;
	public int magicDefense;
	public int hp;
	public int mp;
	public int crit;
	public int hitRate;
	public int dodgeRate;
	public int speedBonus;
	public int luckBonus;
	public int fireResist;
	public int iceResist;
	public byte icon;
	public String name;
	public String description;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/equip.bin");
			stream.readUTF();
			// The array is sized by the count read, so if reading fails partway the remaining
			// entries stay null.
			items = new EquipData[stream.readInt()];

			for (int i = 0; i < items.length; ++i) {
				EquipData equip = new EquipData();
				equip.id = stream.readInt();
				// EquipPanel.addItem and isFull use this as an index into its four bags, so it
				// must be 0 to 3.
				equip.slot = stream.readInt();
				equip.equippable = stream.readInt();
				equip.price = stream.readInt();
				// EquipPanel scales attack, magic attack and defense by forge level: value 10 at
				// level 2 gives 10 + 20 / 5 = 14.
				equip.minAttack = stream.readInt();
				equip.maxAttack = stream.readInt();
				equip.defense = stream.readInt();
				equip.magicAttack = stream.readInt();
				equip.magicDefense = stream.readInt();
				equip.hp = stream.readInt();
				equip.mp = stream.readInt();
				equip.crit = stream.readInt();
				equip.hitRate = stream.readInt();
				equip.dodgeRate = stream.readInt();
				equip.speedBonus = stream.readInt();
				equip.luckBonus = stream.readInt();
				equip.fireResist = stream.readInt();
				equip.iceResist = stream.readInt();
				// The icon is a single byte, unlike the four-byte ints above it.
				equip.icon = stream.readByte();
				equip.name = stream.readUTF();
				equip.description = stream.readUTF();
				items[i] = equip;
			}

			stream.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
