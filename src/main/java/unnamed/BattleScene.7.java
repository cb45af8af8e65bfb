package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class BattleScene implements Scene {

	public GameCore canvas;
	public GameMap map;
	public int selectedIndex2;
	public Unit[] units;
	public int state;
	private int cursor = 0;
	private int phase = 0;
	public ItemList bag;
	public EquipPanel equipPanel;

	private Sprite cursorLayer;
	private Sprite hintPanel;
	private String[] mapNames;
	private Sprite[] buttons;
	private Sprite cancelButton;
	private Sprite mapLayer;
	private Sprite bankPanel;
	private Sprite tileSprite;
	private Sprite flagLayer;
	private Sprite border;
	private Button mainButton;
	private Button subButton;

	private String[] dialogLines;
	private static int helpScrollStart;
	private static int visibleLines;
	private static int helpTimer;
	private String[] descLines;
	private String[] confirmText;
	private String caption;
	private Vector events = new Vector(3, 3);
	private int[] palette = new int[6];

	private int column;
	private int listOffset;
	private int frameCount;
	// 0: 选择装备，1: 选择材料，2: 确认
	private int confirmState;

	private Vector candidates = new Vector();

	private Item selectedItem;

	private Item nextPath;

	private int currentState;
	private int lastState;

	private void handleInput() {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].tick();
		}
		// confirmState 2 is the upgrade confirmation. States 0 and 1 use the shared list handling
		// further down.
		if (confirmState != 0 && confirmState != 1) {
			if (confirmState != 2) {
				return;
			}
			if (InputKeys.isSelectPressed() || InputKeys.isLeftSoftPressed()) {
				InputKeys.clearKeys();
				// Success chance is the rate for the next level plus the material's bonus, e.g. 60
				// + 10 gives a roll against 70.
				int rate = GameConfig.upgradeRates[this.selectedItem.level + 1] + ItemData.items[this.nextPath.id - 1].successBonus;
				boolean success = MathUtil.random(0, 100) < rate;
				// 移除已使用的材料
				ItemList list = this.bag;
				Item material = this.nextPath;
				// A null list or an id below 1 skips removal, because id 0 marks an empty entry.
				if (list.items != null && material.id >= 1) {
					for (int j = 0; j < list.items.size(); ++j) {
						if (((Item) list.items.elementAt(j)).equals(material)) {
							list.items.removeElementAt(j);
							break;
						}
					}
				}
				if (success) {
					this.selectedItem.level++;
					// Stats are recomputed only after the level rises, so the unit picks up the
					// new level.
					units[selectedIndex2].updateStats(false);
					this.descLines = wrapTextRight(GameConfig.craftMessageTexts[5], GameConfig.craftResultWidth, GameConfig.craftResultHeight - 4 * InputKeys.lineHeight);
					this.state = 45;
					return;
				}
				// 失败
				this.descLines = wrapTextRight(GameConfig.craftMessageTexts[6], GameConfig.craftResultWidth, GameConfig.craftResultHeight - 4 * InputKeys.lineHeight);
				this.state = 46;
				return;
			}
			// Back from confirmation returns to material choice and rebuilds the list of type-6
			// bag items.
			if (!InputKeys.isBackPressed()) {
				return;
			}
			InputKeys.clearKeys();
			confirmState = 1;
			this.nextPath = null;
			cursor = 1;
			listOffset = 0;
			column = 0;
			highlightButton(cursor);
			this.candidates.removeAllElements();
			for (int j = 0; j < this.bag.items.size(); ++j) {
				Item item = (Item) this.bag.items.elementAt(j);
				if (item.id > 0 && ItemData.items[item.id - 1].type == 6) {
					this.candidates.addElement(item);
				}
			}
			this.descLines = wrapTextRight(this.candidates.size() > 0 ? GameConfig.craftMessageTexts[2] : GameConfig.craftMessageTexts[3], GameConfig.craftHintWidth, GameConfig.craftHintHeight);
			return;
		}

		// Back from equipment choice leaves crafting for state 3. Back from material choice
		// returns to equipment choice.
		if (InputKeys.isBackPressed()) {
			InputKeys.clearKeys();
			if (confirmState == 0) {
				cursor = 0;
				cursor = 5;
				this.mapNames = GameConfig.mainMenuTexts[2];
				setTab(3, cursor);
				this.selectedItem = null;
				this.nextPath = null;
				state = 3;
				return;
			}
			if (confirmState == 1) {
				selectedItem = null;
				confirmState = 0;
				cursor = 0;
				listOffset = 0;
				column = 0;
				highlightButton(cursor);
				candidates.removeAllElements();
				// In this mode, candidates are the slot-0 equipped item first (if any), then
				// non-empty items from slot 0's list.
				if (equipPanel.equipped[0].id > 0) {
					candidates.addElement(equipPanel.equipped[0]);
				}
				for (int i = 0; i < equipPanel.itemLists[0].size(); i++) {
					Item item = (Item) equipPanel.itemLists[0].elementAt(i);
					if (item.id > 0) {
						candidates.addElement(item);
					}
				}
				descLines = wrapTextRight(candidates.size() > 0 ? GameConfig.craftMessageTexts[0] : GameConfig.craftMessageTexts[1], GameConfig.craftHintWidth, GameConfig.craftHintHeight);
				return;
			}
			return;
		}

		// With no candidates, navigation and selection are ignored, so elementAt is never called
		// on an empty list.
		if (candidates.size() <= 0) {
			return;
		}

		if (InputKeys.isLeftPressed()) {
			// 向左
			InputKeys.clearKeys();
			if (column >= 0) {
				column--;
				if (column == -1) {
					if (listOffset <= 0) {
						// Wrapping left from the first item jumps to the last one. With 14
						// candidates this gives offset 12 and column 1. With 12 it first gives
						// offset 12 and column -1, so the next check moves it to offset 6, column
						// 5.
						listOffset = (candidates.size() / 6) * 6;
						column = candidates.size() % 6 - 1;
						if (candidates.size() % 6 == 0 && candidates.size() > 0) {
							listOffset -= 6;
							column = 5;
						}
					} else if (listOffset >= 6) {
						listOffset -= 6;
						column = 5;
					}
				}
			}
			return;
		}
		if (InputKeys.isRightPressed()) {
			// 向右
			InputKeys.clearKeys();
			if (column < 6) {
				column++;
				// Stepping past the last candidate wraps to the first. With 8 candidates, offset 6
				// and column 1 becomes column 2, which gives 8, so it resets to 0.
				if (column + listOffset == candidates.size()) {
					listOffset = 0;
					column = 0;
				} else if (column >= 6) {
					column = 0;
					listOffset += 6;
				}
			}
			return;
		}

		if (!InputKeys.isSelectPressed() && !InputKeys.isLeftSoftPressed()) {
			return;
		}
		InputKeys.clearKeys();
		if (confirmState == 0) {
			// Candidates are paged in rows of 6: column stays in 0..5, listOffset is a multiple of
			// 6, and their sum stays below candidates.size().
			selectedItem = ((Item) candidates.elementAt(column + listOffset));
			confirmState = 1;
			cursor = 1;
			listOffset = 0;
			column = 0;
			highlightButton(cursor);
			candidates.removeAllElements();
			for (int i = 0; i < bag.items.size(); i++) {
				Item item = (Item) bag.items.elementAt(i);
				if (item.id > 0 && ItemData.items[item.id - 1].type == 6) {
					candidates.addElement(item);
				}
			}
			descLines = wrapTextRight(candidates.size() > 0 ? GameConfig.craftMessageTexts[2] : GameConfig.craftMessageTexts[3], GameConfig.craftHintWidth, GameConfig.craftHintHeight);
			return;
		}
		if (confirmState != 1) {
			return;
		}
		highlightButton(2);
		this.nextPath = ((Item) candidates.elementAt(column + listOffset));
		confirmState = 2;
		descLines = wrapTextRight(GameConfig.craftMessageTexts[4], GameConfig.craftHintWidth, GameConfig.craftHintHeight);
	}

	private void drawMessageBox(Graphics graphics, String[] message) {
		if (message == null) {
			return;
		}

		/* message box */
		graphics.setColor(0x1A8459);
		graphics.fillRect(GameConfig.messageBoxX, GameConfig.messageBoxY,
				GameConfig.messageBoxWidth, GameConfig.messageBoxHeight);

		cancelButton.animation.setAction(0, -1);
		cancelButton.paint(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);

		// Lines are centred vertically. For example, a height of 60 with two 20-pixel lines starts
		// 10 pixels down.
		int textY = GameConfig.messageTextY + ((GameConfig.messageTextHeight - (message.length * InputKeys.lineHeight)) >> 1);

		int textX = GameConfig.messageTextX;
		// A single line is centred horizontally. Several lines are drawn from the left edge.
		if (message.length > 1) {
			textX += 0;
		} else {
			textX += (GameConfig.messageTextWidth - InputKeys.font.stringWidth(message[0])) >> 1;
		}
		for (int i = 0; i < message.length; i++) {
			graphics.drawString(message[i], textX, textY + (i * InputKeys.lineHeight),
					0x14);
		}
	}

	private void loadSelectedDescription() {
		this.dialogLines = null;

		int itemId = this.bag.getItemId(this.bag.selectedIndex);

		// -1 means nothing is selected, so the description stays null.
		if (itemId == -1) {
			return;
		}

		dialogLines = wrapTextLeft(ItemData.items[itemId - 1].description, GameConfig.descriptionWidth, GameConfig.descriptionHeight);
		helpScrollStart = 0;
		visibleLines = GameConfig.descriptionHeight / InputKeys.lineHeight;
		helpTimer = GameConfig.textScrollDelay;
	}

	private void loadTaskDescription() {
		dialogLines = null;

		int taskIndex = -1;
		for (int i = 0; i < InputKeys.taskStates.length; i++) {
			if (InputKeys.taskStates[i].status == 1) {
				taskIndex = InputKeys.taskStates[i].taskIndex;
				break;
			}
		}

		String title = "任务名称:|";
		String text;
		// Only the first task with status 1 is shown. With none, every field shows "无" in the same
		// layout.
		if (taskIndex >= 0) {
			String money = "无";
			try {
				// A money reward that is non-numeric or not positive shows "无".
				int amount = Integer.parseInt(TaskData.tasks[taskIndex].moneyReward);
				if (amount > 0) {
					money = amount + "";
				}
			} catch (NumberFormatException e) {
				// 金额无法解析时显示“无”
			}
			text = title + TaskData.tasks[taskIndex].name + "|任务描述:|" + TaskData.tasks[taskIndex].description + "|任务地点:|" + TaskData.tasks[taskIndex].location + "|任务目标:|" + TaskData.tasks[taskIndex].goal + "|金钱奖励:|" + money + "|物品奖励:|" + TaskData.tasks[taskIndex].itemReward;
		} else {
			text = title + "无|任务描述:|无|任务地点:|无|任务目标:|无|金钱奖励:|无|物品奖励:|无";
		}

		dialogLines = wrapTextLeft(text, GameConfig.questTextWidth, GameConfig.questTextHeight);
		helpScrollStart = 0;
		visibleLines = GameConfig.questTextHeight / InputKeys.lineHeight;
		helpTimer = GameConfig.textScrollDelay;
	}

	private void updateNpcName() {
		// Resetting lastState restarts the scrolling caption from the right edge.
		lastState = 0;
		EquipPanel panel = this.equipPanel;
		int index = panel.cursor;

		// A null list or a cursor out of range counts as id 0 and shows "无".
		int itemId = (panel.itemLists[panel.currentSlot] != null && index >= 0 && index < panel.itemLists[panel.currentSlot].size()) ? ((Item) panel.itemLists[panel.currentSlot].elementAt(index)).id : 0;

		this.caption = (itemId == 0 ? "无" : EquipData.equips[itemId - 1].name);
	}

	/* 物品菜单响应 */
	private void handleListInput() {
		if (InputKeys.isBackPressed()) {
			InputKeys.clearKeys();
			this.bankPanel.setState(0, -1);
			this.state = 13;
			return;
		}
		if (InputKeys.isSelectPressed() || InputKeys.isLeftSoftPressed()) {
			InputKeys.clearKeys();
			this.state = 6;
			int usedId = this.bag.removeItem(this.bag.selectedIndex);
			// After removal the selection is clamped to the last item. An empty bag leaves index 0
			// and no description.
			if (this.bag.selectedIndex >= this.bag.items.size()) {
				this.bag.selectedIndex = this.bag.items.size() - 1;
				if (this.bag.selectedIndex < 0) {
					this.bag.selectedIndex = 0;
					this.dialogLines = null;
				} else {
					loadSelectedDescription();
				}
			} else {
				loadSelectedDescription();
			}
			// 被移除的物品是否设在快捷键上
			int shortcut = -1;
			// shortcut 2 means both shortcut slots held the used id. Here 117 targets shortcuts[0]
			// and 106 targets shortcuts[1].
			if (usedId == this.bag.shortcuts[0] && usedId == this.bag.shortcuts[1]) {
				shortcut = 2;
			} else if (usedId == this.bag.shortcuts[0]) {
				shortcut = 0;
			} else if (usedId == this.bag.shortcuts[1]) {
				shortcut = 1;
			}
			if (shortcut == -1) {
				return;
			}
			// 背包中仍有同种物品
			for (int i = 0; i < this.bag.items.size(); i++) {
				if (usedId == ((Item) this.bag.items.elementAt(i)).id) {
					return;
				}
			}
			boolean replaced = false;
			// 改用同一类别的其他物品
			for (int i = 0; i < this.bag.items.size(); i++) {
				int id = ((Item) this.bag.items.elementAt(i)).id;
				// A replacement must come from the same id group, 1-5 or 6-10. Ids above 10 are
				// never replaced, and their shortcut is cleared to -1.
				if (usedId <= 5) {
					if (id <= 5 && id > 0) {
						if (shortcut == 0) {
							this.bag.setShortcut(117, id);
						} else if (shortcut == 1) {
							this.bag.setShortcut(106, id);
						} else if (shortcut == 2) {
							this.bag.setShortcut(117, id);
							this.bag.setShortcut(106, id);
						}
						replaced = true;
						break;
					}
				} else if (usedId <= 10) {
					if (id <= 10 && id > 5) {
						if (shortcut == 0) {
							this.bag.setShortcut(117, id);
						} else if (shortcut == 1) {
							this.bag.setShortcut(106, id);
						} else if (shortcut == 2) {
							this.bag.setShortcut(117, id);
							this.bag.setShortcut(106, id);
						}
						replaced = true;
						break;
					}
				}
			}
			if (replaced) {
				return;
			}
			if (shortcut == 0) {
				this.bag.setShortcut(117, -1);
			} else if (shortcut == 1) {
				this.bag.setShortcut(106, -1);
			} else if (shortcut == 2) {
				this.bag.setShortcut(117, -1);
				this.bag.setShortcut(106, -1);
			}
			return;
		}
	}

	private void drawScrollingText(Graphics graphics, String text, int x, int y, int width, int height) {
		if (text == null) {
			return;
		}
		// The caller's clip is saved and restored, so the box clip does not affect later drawing.
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// lastState is the scroll offset in pixels. Text starts at the right edge and moves left.
		int textX = x + width - lastState;
		graphics.setClip(x, y, width, height);
		int textY = y + ((height - InputKeys.font.getHeight()) >> 1);
		graphics.setFont(InputKeys.font);
		TextRenderer.drawOutlined(graphics, text, textX, textY, 20, 0x991C04, 16769366);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		// currentState drops by 100 per call and is reset to 200, so the text advances 4 pixels
		// every second call.
		currentState -= 100;
		if (currentState <= 0) {
			currentState = 200;
			lastState += 4;
			// Scrolling restarts once the text has crossed its full width plus the box width.
			if (lastState >= InputKeys.font.stringWidth(text) + width) {
				lastState = 0;
			}
			return;
		}
	}

	private void updateStatValues() {
		// Each entry is the unit's stat plus the change from equipping the item under the cursor.
		// Indices 0-5 are attack, defense, magic attack, hit, dodge and crit.
		palette[0] = this.units[this.selectedIndex2].attack + getStatDelta(0);

		palette[1] = this.units[this.selectedIndex2].defense + getStatDelta(1);

		palette[2] = this.units[this.selectedIndex2].magicAttack + getStatDelta(2);

		palette[3] = this.units[this.selectedIndex2].hitRate + getStatDelta(3);

		palette[4] = this.units[this.selectedIndex2].dodgeRate + getStatDelta(4);

		palette[5] = this.units[this.selectedIndex2].critRate + getStatDelta(5);
	}

	// difference in a stat between the selected item and
	// the item equipped in the current slot
	private int getStatDelta(int index) {
		// A cursor past the end of the list or an empty item gives 0. An empty equipped slot
		// counts as 0 in the difference.
		if (equipPanel.cursor >= equipPanel.itemLists[equipPanel.currentSlot].size()) {
			return 0;
		}
		Item item = (Item) equipPanel.itemLists[equipPanel.currentSlot].elementAt(equipPanel.cursor);

		int itemId = item.id;
		int equippedId = equipPanel.equipped[equipPanel.currentSlot].id;
		if (itemId == 0) {
			return 0;
		}
		int delta = 0;

		switch (index) {
			case 0:
				delta = (EquipPanel.getAttack(item) - (equippedId > 0 ? EquipPanel.getAttack(equipPanel.equipped[equipPanel.currentSlot]) : 0));
				break;
			case 1:
				delta = (EquipPanel.getDefense(item) - (equippedId > 0 ? EquipPanel.getDefense(equipPanel.equipped[equipPanel.currentSlot]) : 0));
				break;
			case 2:
				delta = (EquipPanel.getMagicAttack(item) - (equippedId > 0 ? EquipPanel.getMagicAttack(equipPanel.equipped[equipPanel.currentSlot]) : 0));
				break;
			case 3:
				delta = EquipData.equips[itemId - 1].hitRate - (equippedId > 0 ? EquipData.equips[equippedId - 1].hitRate : 0);
				break;
			case 4:
				delta = EquipData.equips[itemId - 1].dodgeRate - (equippedId > 0 ? EquipData.equips[equippedId - 1].dodgeRate : 0);
				break;
			case 5:
				delta = EquipData.equips[itemId - 1].critRate - (equippedId > 0 ? EquipData.equips[equippedId - 1].critRate : 0);
				break;
			default:
				break;
		}
		return delta;
	}

	/**
	 * The stat order here differs from getStatDelta: 0 is defense and 1 is attack. Only slots with
	 * id > 0 contribute.
	 */
	public final int getTotalStat(int statIndex) {
		int total = 0;
		int id;
		switch (statIndex) {
			case 0:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipPanel.getDefense(equipPanel.equipped[i]);
					}
				}
				break;
			case 1:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipPanel.getAttack(equipPanel.equipped[i]);
					}
				}
				break;
			case 2:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.equips[id - 1].hpBonus;
					}
				}
				break;
			case 3:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipPanel.getMagicAttack(equipPanel.equipped[i]);
					}
				}
				break;
			case 4:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.equips[id - 1].mpBonus;
					}
				}
				break;
			case 5:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.equips[id - 1].critRate;
					}
				}
				break;
			case 6:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.equips[id - 1].hitRate;
					}
				}
				break;
			case 7:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.equips[id - 1].dodgeRate;
					}
				}
				break;
			case 8:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.equips[id - 1].speedBonus;
					}
				}
				break;
			case 9:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.equips[id - 1].luckBonus;
					}
				}
				break;
			case 10:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.equips[id - 1].fireResist;
					}
				}
				break;
			case 11:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.equips[id - 1].iceResist;
					}
				}
				break;
			default:
				break;
		}
		return total;
	}

	/**
	 * Notices run one after another. The first waiting popup starts directly. A later one gets its
	 * delay only once the one before it reaches state 2, and at most one is started per pass.
	 */
	private void refreshNotices() {
		boolean started = false;
		for (int i = 0; i < events.size(); i++) {
			Popup popup = (Popup) events.elementAt(i);

			if ((popup.state == 0) && !started) {
				if (i != 0) {
					Popup previous = (Popup) events.elementAt(i - 1);
					if (previous.state == 2) {
						if (popup.delay == -1) {
							popup.delay = Popup.defaultDelay;
						}
						started = true;
					}
				} else {
					popup.state = 1;
					started = true;
				}
			}
			popup.update();
			if (popup.state == 3) {
				events.removeElementAt(i);
				// Stepping back after removal keeps the next popup from being skipped.
				i--;
			}
		}
	}

	public final void addNotice(int id, String info) {
		Popup popup = new Popup(id, info);
		this.events.addElement(popup);
	}

	/**
	 * Finished popups (state 3) are removed from the list, so this only finds notices still queued
	 * or showing.
	 */
	public final boolean hasNotice(int id) {
		boolean found = false;
		for (int i = 0; i < events.size(); i++) {
			if (((Popup) events.elementAt(i)).id == id) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Only modes 0 and 1 change state. Other values only reset phase and cursor.
	 */
	public final void setMenuMode(int mode) {
		phase = 0;
		cursor = 0;
		if (mode == 0) {
			state = 27;
			this.mapNames = GameConfig.shopItemTexts[0];
			setTab(27, cursor);
			return;
		}
		if (mode == 1) {
			state = 28;
			this.mapNames = GameConfig.shopItemTexts[1];
			setTab(28, cursor);
		}
	}
}
