package unnamed;

import java.util.Vector;

/**
 * The four equipment slots (0 weapon, 1 helmet, 2 armour, 3 shoes) and one bag per slot. An
 * empty slot holds an Item with id 0.
 */
public final class EquipPanel {
	public Item[] equipped = new Item[4];
	public Vector[] bags = new Vector[4];
	public int slot;
	public int cursor;
	public int topRow;

	public EquipPanel() {
		for (int i = 0; i < 4; ++i) {
			this.equipped[i] = new Item(0, 0);
			// Each bag starts with room for 5 and grows by 5.
			this.bags[i] = new Vector(5, 5);
		}
	}

	/**
	 * Puts the item into the bag of its table slot. Id 0 is an emptied equipment slot and is not
	 * stored.
	 */
	public final void addItem(Item item) {
		if (item.id > 0) {
			// Goes to the bag of the item's table slot, not the currently selected slot.
			this.bags[EquipData.items[item.id - 1].slot].addElement(item);
		}
	}

	// Removes from the bag of the current slot.
	public final void removeAt(int index) {
		// An index outside the current bag does nothing.
		if (index >= 0 && index < this.bags[this.slot].size()) {
			this.bags[this.slot].removeElementAt(index);
		}
	}

	// True when the bag that equipment id would go into has no room left.
	public final boolean isFull(int id) {
		// 30 items per bag. id must be 1 or more, since id 0 would read items[-1].
		return this.bags[EquipData.items[id - 1].slot].size() >= 30;
	}

	// Each forge level adds a fifth of the table value.
	private static int upgraded(int value, Item item) {
		// e.g. value 10 at level 3 gives 10 + 30 / 5 = 16; value 3 at level 1 stays 3 by integer
		// division.
		return value + value * item.level / 5;
	}

	public static int minAttack(Item item) {
		// Needs a real item: an empty slot (id 0) would read items[-1].
		return upgraded(EquipData.items[item.id - 1].minAttack, item);
	}

	public static int maxAttack(Item item) {
		return upgraded(EquipData.items[item.id - 1].maxAttack, item);
	}

	public static int magicAttack(Item item) {
		return upgraded(EquipData.items[item.id - 1].magicAttack, item);
	}

	public static int getDefense(Item item) {
		return upgraded(EquipData.items[item.id - 1].defense, item);
	}
}
