/*
 * Keeps the carried items in a Vector sorted by ascending id, plus two quick-use slots that each
 * hold an item id and a cooldown timer. add finds an item's place with a linear scan and refuses
 * once 50 items are held. getId and removeAt return -1 for any index outside the list. The slots
 * are addressed by the key codes 117 (slot 0) and 106 (slot 1), which InputKeys.toGameKey turns
 * into the star and pound keys.
 */
package unnamed;

import java.util.Vector;

/**
 * The item bag: an id-sorted list of Items capped at 50, plus the two item hot-keys ('*' and '#')
 * with cooldown timers.
 */
public final class ActionSlots {
	public Vector items = new Vector(5, 5);
	public int topRow;
	public int cursor;
	public int[] slotIds = new int[2];
	public int[] slotTimers = new int[2];

	/**
	 * Slot ids are 1-based: startCooldown reads ItemData.items[id - 1], so these defaults point at
	 * the first and sixth item records.
	 */
	public ActionSlots() {
		this.slotIds[0] = 1;
		this.slotIds[1] = 6;
	}

	// Inserts the entry before the first one with an equal or higher priority.
	public final boolean add(Item entry) {
		if (this.items == null) {
			this.items = new Vector(5, 5);
		}

		// A negative id is refused, as is any add once 50 items are held; false tells the caller
		// that nothing changed.
		if (entry.id < 0 || this.items.size() >= 50) {
			return false;
		}

		int insertIndex = -1;

		for (int j = 0; j < this.items.size(); ++j) {
			Item current = (Item) this.items.elementAt(j);
			// The sort key is the id. With ids 1, 3, 3, 7, a new 3 stops at index 1, so it goes
			// before the existing 3s and the list stays sorted. If no id is equal or higher,
			// insertIndex stays -1 and the entry is appended.
			if (current.id >= entry.id) {
				insertIndex = j;
				break;
			}
		}

		if (insertIndex == -1) {
			this.items.addElement(entry);
		} else {
			this.items.insertElementAt(entry, insertIndex);
		}

		return true;
	}

	public final int getId(int index) {
		if (this.items != null && index >= 0 && index < this.items.size()) {
			Item entry = (Item) this.items.elementAt(index);
			return entry.id;
		} else {
			return -1;
		}
	}

	public final int removeAt(int index) {
		if (this.items != null && index >= 0 && index < this.items.size()) {
			Item entry = (Item) this.items.elementAt(index);
			this.items.removeElementAt(index);
			return entry.id;
		} else {
			return -1;
		}
	}

	/**
	 * Rebinding a slot also zeroes its timer, so the newly bound item is usable at once; keys
	 * other than 117 and 106 change nothing.
	 */
	public final void setShortcut(int key, int value) {
		switch (key) {
		case 106:
			this.slotIds[1] = value;
			this.slotTimers[1] = 0;
			break;
		case 117:
			this.slotIds[0] = value;
			this.slotTimers[0] = 0;
		}

	}

	public final void startCooldown(int key) {
		int slot;
		// A slot holding -1 counts as empty and starts no cooldown.
		if ((slot = slotIndex(key)) != -1 && this.slotIds[slot] != -1) {
			// The timer starts at the item's cooldown from ItemData. Clearing the keys zeroes
			// activeKey, so isKeyStar and isKeyHash read false until a new press.
			this.slotTimers[slot] = ItemData.items[this.slotIds[slot] - 1].cooldown;
			InputKeys.clearKeys();
		}
	}

	public static int slotIndex(int key) {
		int index = -1;
		switch (key) {
		case 106:
			index = 1;
			break;
		case 117:
			index = 0;
		}

		return index;
	}

	public final boolean isFull() {
		if (this.items.size() >= 50) {
			return true;
		}

		return false;
	}
}
