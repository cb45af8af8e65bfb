package unnamed;

import java.io.DataInputStream;

/**
 * Enemy types, from /enemy.bin. The index is the enemy's type id (the map object's param).
 */
public final class EnemyData {
	public static EnemyData[] entries;
	public String name;
	// 0 wander, 1 chase, 2 guard, 3 turret (shoots; the hero's body does not hit it).
	public int behavior;
	// Level shown before the name.
	public int rank;
	public int maxHp;
	// Gold dropped.
	public short gold;
	// Frames until a dead enemy comes back, or -1 for never.
	public int respawnTime;
	public int exp;
	public int minAttack;
	public int maxAttack;
	public int magicAttack;
	public int defense;
	public int magicDefense;
	// Percent chance.
	public int crit;
	// EquipData / ItemData id it may drop, 0 for none.
	public int dropEquip;
	public int dropItem;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/enemy.bin");
			stream.readUTF();
			// Each record must follow the read order below. On a read error the stack trace prints
			// and unread slots stay null.
			entries = new EnemyData[stream.readInt()];

			for (int i = 0; i < entries.length; ++i) {
				EnemyData enemy = new EnemyData();
				enemy.name = stream.readUTF();
				enemy.behavior = stream.readInt();
				enemy.rank = stream.readInt();
				enemy.maxHp = stream.readInt();
				// gold is the only short, two bytes in the file among four-byte ints.
				enemy.gold = stream.readShort();
				enemy.respawnTime = stream.readInt();
				enemy.exp = stream.readInt();
				enemy.minAttack = stream.readInt();
				enemy.maxAttack = stream.readInt();
				enemy.magicAttack = stream.readInt();
				enemy.defense = stream.readInt();
				enemy.magicDefense = stream.readInt();
				enemy.crit = stream.readInt();
				enemy.dropEquip = stream.readInt();
				enemy.dropItem = stream.readInt();
				entries[i] = enemy;
			}

			stream.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
