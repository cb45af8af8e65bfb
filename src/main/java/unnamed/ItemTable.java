package unnamed;

import java.io.DataInputStream;

/**
 * The 14 skills of the skill tree, from /skill.bin. level is the learned level and changes at run
 * time (Formation.setState, saved by BattleScene).
 */
public final class ItemTable {
	public static ItemTable[] entries;
	public String name;
	public String description;
	// 1 = active skill, which can go on a hot-key; 0 = passive.
	public int skillType;
	// Damage formula of its hits: 1 = 仙术 (magic attack, page 1), 2 = 剑术 (attack range, page 2).
	public byte category;
	public int requiredLevel;
	// Index of the skill that must be learned first, or -1.
	public int prerequisite;
	public int maxLevel;
	public int cooldown;
	public int mpCost;
	// Damage modifier in tenths: base + growth * level.
	public int base;
	/**
	 * Example: base 10 and growth 5 at level 2 give 10 + 5 * 2 = 20 tenths, that is 2.0.
	 */
	public int growth;
	/**
	 * level is not in the file, so every load starts each skill at 0.
	 */
	public byte level;

	public static void load() {
		try {
			DataInputStream stream = ResourceUtil.openResource("/skill.bin");
			// The leading UTF string is skipped before the count.
			stream.readUTF();
			entries = new ItemTable[stream.readInt()];

			for (int i = 0; i < entries.length; ++i) {
				ItemTable skill = new ItemTable();
				skill.name = stream.readUTF();
				skill.description = stream.readUTF();
				// skillType and category are single bytes and the rest are ints. The reads must
				// keep this order and width.
				skill.skillType = stream.readByte();
				skill.category = stream.readByte();
				skill.requiredLevel = stream.readInt();
				skill.prerequisite = stream.readInt();
				skill.maxLevel = stream.readInt();
				skill.cooldown = stream.readInt();
				skill.mpCost = stream.readInt();
				skill.base = stream.readInt();
				skill.growth = stream.readInt();
				entries[i] = skill;
			}

			stream.close();
		} catch (Exception error) {
			error.printStackTrace();
		}
	}
}
