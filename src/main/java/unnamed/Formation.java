package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The hero's skill tree (the 14 ItemTable entries, two pages of 7) and the four skill hot-keys
 * 1/3/7/9 with their cooldowns.
 */
public final class Formation {
	// Left edge, top and width of the info text beside the tree.
	private static final int INFO_X = 168;
	private static final int INFO_Y = 44;
	private static final int INFO_WIDTH = 136;

	// Unspent skill points.
	public static int skillPoints;
	public int selected;
	public int page;
	// The page that left/right flips to.
	public int altPage = 1;
	/**
	 * MIDP key codes of the keys 1, 3, 7 and 9; slots[i] and cooldowns[i] belong to hotkeyKeys[i].
	 */
	public int[] hotkeyKeys = {49, 51, 55, 57};
	// Skill index on each hot-key, -1 when empty.
	public int[] slots = {-1, -1, -1, -1};
	/**
	 * Frames left before the skill on that hot-key can be cast again; Hero's update counts them
	 * down.
	 */
	public int[] cooldowns = new int[4];
	private String[] infoLines;

	// New game: no skill learned, no hot-key set, one point to spend.
	public final void init() {
		for (int i = 0; i < ItemTable.entries.length; ++i) {
			ItemTable.entries[i].level = 0;
		}

		for (int i = 0; i < this.slots.length; ++i) {
			this.slots[i] = -1;
			this.cooldowns[i] = 0;
		}

		// Hero.addExp adds one more point for each level gained.
		skillPoints = 1;
		this.page = 0;
		select(0);
	}

	// Makes skill i the selected one and rebuilds its info text.
	public final void select(int i) {
		this.selected = i;
		ItemTable skill = ItemTable.entries[i];
		StringBuffer text = new StringBuffer().append(skill.name).append(" ").append(skill.level).append("/")
				.append(skill.maxLevel).append("级|需要等级:").append(skill.requiredLevel).append("|")
				.append(skill.description).append("|剩余点数:").append(skillPoints);
		// Each '|' starts a new line, and each part is then wrapped to INFO_WIDTH. For a skill at
		// level 2 of 5, the first part reads "<name> 2/5级".
		String[] parts = ResourceUtil.split(text.toString(), "|");
		Vector lines = new Vector();
		for (int p = 0; p < parts.length; ++p) {
			String[] wrapped = ResourceUtil.wrapText(InputKeys.font, parts[p], INFO_WIDTH);
			for (int j = 0; j < wrapped.length; ++j) {
				lines.addElement(wrapped[j]);
			}
		}
		this.infoLines = new String[lines.size()];
		lines.copyInto(this.infoLines);
	}

	/**
	 * Whether the hero at heroLevel may raise the selected skill: -1 yes, 1 no points left, 2 level
	 * too low, 3 prerequisite not learned, 4 maximum level reached.
	 */
	public final int checkLearn(int heroLevel) {
		ItemTable skill = ItemTable.entries[this.selected];
		// The checks run in this order, so a hero with no points gets 1 even when other checks
		// would also fail.
		if (skillPoints <= 0) {
			return 1;
		}
		if (heroLevel < skill.requiredLevel) {
			return 2;
		}
		// A prerequisite below 0 means the skill has none.
		if (skill.prerequisite >= 0 && ItemTable.entries[skill.prerequisite].level == 0) {
			return 3;
		}
		if (skill.level >= skill.maxLevel) {
			return 4;
		}
		return -1;
	}

	// Writes a skill level into the table (learning, and loading a save).
	public final void setState(int i, byte level) {
		ItemTable.entries[i].level = level;
	}

	public final boolean hasFreeHotkey() {
		for (int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] == -1) {
				return true;
			}
		}
		return false;
	}

	// Puts the skill on the first empty hot-key.
	public final void assignHotkey(int skill) {
		for (int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] == -1) {
				setHotkey(this.hotkeyKeys[i], skill);
				return;
			}
		}
	}

	// Binds the skill to the key, taking it off any other hot-key first.
	public final void setHotkey(int keyCode, int skill) {
		// Clears the skill from every other key first, so one skill is never on two keys.
		for (int i = 0; i < this.slots.length; ++i) {
			if (this.slots[i] == skill) {
				this.slots[i] = -1;
				this.cooldowns[i] = 0;
			}
		}
		// If keyCode matches no hot-key, the skill only ends up taken off its key.
		for (int i = 0; i < this.hotkeyKeys.length; ++i) {
			if (this.hotkeyKeys[i] == keyCode) {
				this.slots[i] = skill;
				this.cooldowns[i] = 0;
			}
		}
	}

	// Info text of the selected skill, beside the tree.
	public final void draw(Graphics g) {
		// Builds the text on first use if select has not run yet.
		if (this.infoLines == null) {
			select(this.selected);
		}
		g.setFont(InputKeys.font);
		g.setColor(0x991C04);
		for (int i = 0; i < this.infoLines.length; ++i) {
			// Anchor 20 is TOP|LEFT; the lines are stacked one font height apart.
			g.drawString(this.infoLines[i], INFO_X, INFO_Y + i * InputKeys.fontHeight, 20);
		}
	}
}
