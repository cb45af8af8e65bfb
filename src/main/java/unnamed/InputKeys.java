/*
 * Global static state for the game: fonts and screen metrics, the current key, and tables read
 * from resource files. init runs once and loads Config first, because the resource names come from
 * it. It then reads each .bin table, calls the other data classes' load methods and probes each
 * save slot. For keys, BaseScreen converts device codes with toGameKey and stores the result in
 * activeKey. The predicate methods compare activeKey with an arrow code and a keypad code, so
 * either key triggers the same action, and clearKeys resets the state.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.rms.RecordStore;

public class InputKeys {
	public static Font fontSmall;
	public static int fontHeight;
	public static int charWidth;
	public static Font fontLarge;
	public static int screenWidth;
	public static int screenHeight;
	public static long lastTick;
	public static String[] keyNames;
	public static int[] keyCodes;
	public static int[] keyMasks;
	public static boolean keyPressed;
	public static boolean keyReleased;
	public static String[] menuLabels;
	public static String currentName;
	public static String saveKeyName;
	public static boolean keyHeld;
	public static boolean keyLocked;
	public static int lastKey;
	public static int keyRepeat;
	/**
	 * When true, BaseScreen.pressKey stores the next game key in pendingKey instead of making it
	 * active.
	 */
	public static boolean deferKeys;
	public static int pendingKey;
	public static boolean keyBlocked;
	public static int menuTop;
	public static int menuRowHeight;
	public static int menuMarginY;
	/**
	 * The single game key code that every key test reads; 0 means no key. BaseScreen sets it on
	 * press and release.
	 */
	public static int activeKey;
	public static int baseWidth;
	public static int baseHeight;
	public static Vector pendingKeys;
	public static Vector keyHistory;
	public static Message inputHandler;
	public static int maxHistory;
	public static boolean showHelp;
	public static TextEntry[] textEntries;
	public static int menuCursor;
	public static int menuCount;
	public static int selectedSlot;
	public static boolean saveDirty;
	public static int loadCount;
	public static Hashtable cache;
	public static SpriteEntry[] spriteEntries;
	public static LabelEntry[] labelEntries;
	public static String saveFilePrefix;
	/**
	 * Number of save slots. The three saveSlot arrays are sized from it in the static block, and
	 * slot i uses the record store named saveFilePrefix + i, for example rpg_1.
	 */
	private static int saveSlotCount;
	public static boolean[] saveSlotExists;
	public static String[] saveSlotTitles;
	public static String[] saveSlotInfos;
	public static ItemEntry[] itemEntries;
	public static MapEntry[] boxEntries;
	// The text font is fontSmall, so lines step by fontHeight; lineHeight is that step.
	public static Font font;
	public static Font largeFont;
	public static int lineHeight;
	// The canvas (view) the game draws on; 320x240 like the base screen.
	public static int canvasWidth;
	public static int canvasHeight;
	public static int viewWidth;
	public static int viewHeight;
	public static boolean soundOn;
	// The player's gold (Hero.setGold keeps it within 0..99999).
	public static int gold;
	// The leader's index in the party (BattleScene.selectedIndex2).
	public static int heroIndex;
	// While false, the field ignores the menu, map and portal keys and does not run triggers.
	public static boolean inputEnabled;
	// Nonzero stops the map's own update for that tick in the field and after defeat.
	public static int pressedKey;
	public static int releasedKey;
	// Shows the overlay sprite over the field while the leader is inactive.
	public static boolean showOverlay;
	// One per quest, filled by QuestData.load.
	public static QuestState[] taskStates;
	private static boolean initialized;

	static {
		// Size codes 8 and 16 are the MIDP small and large font sizes; the small font's height
		// sets the line spacing used below.
		fontSmall = Font.getFont(0, 0, 8);
		fontHeight = fontSmall.getHeight();
		charWidth = fontSmall.charWidth('\u554a');
		fontLarge = Font.getFont(0, 0, 16);
		Font.getFont(0, 0, 0);
		menuTop = 20;
		menuRowHeight = 24;
		menuMarginY = 17;
		baseWidth = 320;
		baseHeight = 240;
		pendingKeys = new Vector();
		keyHistory = new Vector();
		maxHistory = 2000;
		saveDirty = false;
		cache = new Hashtable();
		saveFilePrefix = "rpg_";
		saveSlotCount = 2;
		saveSlotExists = new boolean[saveSlotCount];
		saveSlotTitles = new String[saveSlotCount];
		saveSlotInfos = new String[saveSlotCount];
		font = fontSmall;
		largeFont = fontLarge;
		lineHeight = fontHeight;
		// GameConfig reads the screen size while it initializes, before any screen is built.
		screenWidth = canvasWidth = viewWidth = baseWidth;
		screenHeight = canvasHeight = viewHeight = baseHeight;
		inputEnabled = true;
	}

	/**
	 * Fields are read in file order: label, a discarded string, cost, two discarded ints, another
	 * discarded string, then the icon name. Dropping any read would shift every later field.
	 * Errors are swallowed, so itemEntries may stay null or hold nulls after the record that
	 * failed.
	 */
	private static void loadItemEntries() {
		try {
			DataInputStream stream = ResourceUtil.openResource(
					new StringBuffer()
							.append("/").append(Config.itemsFile)
							.append(".bin").toString());
			// Each .bin table here starts with a UTF string that is skipped, then an int record
			// count that sizes the array.
			stream.readUTF();
			itemEntries = new ItemEntry[stream.readInt()];

			for (int i = 0; i < itemEntries.length; ++i) {
				itemEntries[i] = new ItemEntry(i);
				ItemEntry item = itemEntries[i];
				DataInputStream input = stream;
				ItemEntry target = item;
				item.label = input.readUTF();
				input.readUTF();
				target.cost = input.readInt();
				input.readInt();
				input.readInt();
				input.readUTF();
				target.iconName = input.readUTF();
			}

			stream.close();
		} catch (Exception error) {
		}

	}

	/**
	 * Each record is three strings passed to TextEntry in read order; a failure leaves the array
	 * filled only as far as it got.
	 */
	private static void loadTextEntries() {
		try {
			DataInputStream stream = ResourceUtil.openResource(
					new StringBuffer().append("/")
							.append(Config.textsFile).append(".bin").toString());
			stream.readUTF();
			textEntries = new TextEntry[stream.readInt()];

			for (int i = 0; i < textEntries.length; ++i) {
				textEntries[i] = new TextEntry(stream.readUTF(),
						stream.readUTF(), stream.readUTF());
			}

			stream.close();
		} catch (Exception error) {
		}

	}

	private static void loadSpriteEntries() {
		try {
			DataInputStream stream = ResourceUtil.openResource(
					new StringBuffer().append("/")
							.append(Config.spritesFile).append(".bin").toString());
			stream.readUTF();
			spriteEntries = new SpriteEntry[stream.readInt()];

			for (int i = 0; i < spriteEntries.length; ++i) {
				// Java evaluates arguments left to right, so the two ints and then the two strings
				// are taken from the stream in that order.
				spriteEntries[i] = new SpriteEntry(stream.readInt(), stream.readInt(),
						stream.readUTF(), stream.readUTF());
			}

			stream.close();
		} catch (Exception error) {
		}

	}

	private static void loadBoxEntries() {
		try {
			DataInputStream stream = ResourceUtil.openResource(
					new StringBuffer()
							.append("/").append(Config.boxesFile)
							.append(".bin").toString());
			stream.readUTF();
			boxEntries = new MapEntry[stream.readInt()];
			if (Config.debug) {
				System.out.println(new StringBuffer()
						.append("load box sum ")
						.append(boxEntries.length).toString());
			}

			for (int i = 0; i < boxEntries.length; ++i) {
				boxEntries[i] = new MapEntry();
				boxEntries[i].readFrom(stream);
			}

			stream.close();
		} catch (Exception error) {
			// Unlike the other loaders, a failure here swaps in an empty array and drops any
			// records already read, so boxEntries is never null after this method.
			boxEntries = new MapEntry[0];
		}

	}

	/**
	 * The flag is set before loading, so a second call returns at once even if the first stopped
	 * part way.
	 */
	public static void init() {
		if (!initialized) {
			initialized = true;
			// Config supplies the resource names used by every loader below, so it must load
			// first.
			Config.load();

			try {
				DataInputStream stream = ResourceUtil
						.openResource(
								new StringBuffer()
										.append("/")
										.append(Config.labelsFile).append(".bin")
										.toString());
				stream.readUTF();
				labelEntries = new LabelEntry[stream.readInt()];

				for (int i = 0; i < labelEntries.length; ++i) {
					// Label i gets index i, matching its position in the file.
					labelEntries[i] = new LabelEntry(i,
							stream.readUTF());
				}

				stream.close();
			} catch (Exception error) {
			}

			loadSpriteEntries();
			loadTextEntries();
			loadItemEntries();
			loadBoxEntries();
			ItemTable.load();
			ItemData.load();
			EnemyData.load();
			NpcData.load();
			QuestData.load();
			ShopData.load();
			EquipData.load();
			EffectData.load();
			EventData.load();
			StoryData.load();
			Monsters.load();

			// Fills saveSlotExists by probing each slot's record store: rpg_0, then rpg_1.
			for (int i = 0; i < saveSlotCount; ++i) {
				saveSlotExists[i] = loadSaveSlot(
						i, new StringBuffer().append(saveFilePrefix).append(i).toString());
			}

		}
	}

	// The first open fails when the slot has no record store yet.
	private static boolean loadSaveSlot(int slot, String slotName) {
		try {
			// With false, the open throws if the store is missing. That jumps to the catch before
			// the creating open below can make an empty store.
			RecordStore.openRecordStore(slotName, false).closeRecordStore();
			Object store = null;
			Object record = null;
			store = RecordStore.openRecordStore(slotName, true);
			// Record 1 is read as two UTF strings: the slot's title, then its info line.
			byte[] data = ((RecordStore) store).getRecord(1);
			DataInputStream stream = new DataInputStream(
					new ByteArrayInputStream(data));
			saveSlotTitles[slot] = stream.readUTF();
			saveSlotInfos[slot] = stream.readUTF();
			if (Config.debug) {
				System.out.println(new StringBuffer()
						.append(slotName).append(" exists:")
						.append(saveSlotTitles[slot]).toString());
			}

			((RecordStore) store).closeRecordStore();
			return true;
		} catch (Exception error) {
			// Any failure, including a missing store or record, gives the slot the placeholder
			// title and an empty info line.
			saveSlotTitles[slot] = "\u65e0\u8bb0\u5f55";
			saveSlotInfos[slot] = "";
			return false;
		}
	}

	/**
	 * Integer division: 30 fps gives a 33 ms frame delay and 16 fps gives 62; an fps of 0 throws
	 * ArithmeticException.
	 */
	public static void setFrameRate(int fps) {
		Config.frameDelayMs = 1000 / fps;
	}

	// Maps letter key codes to the keypad codes the game checks for.
	public static int toGameKey(int nativeKey) {
		// Unmapped codes give 0, which isAnyKeyPressed treats as no key.
		int gameKey = 0;
		// The soft, fire and arrow codes -7 to -1 pass through unchanged.
		switch (nativeKey) {
		case -7:
			gameKey = -7;
			break;
		case -6:
			gameKey = -6;
			break;
		case -5:
			gameKey = -5;
			break;
		case -4:
			gameKey = -4;
			break;
		case -3:
			gameKey = -3;
			break;
		case -2:
			gameKey = -2;
			break;
		case -1:
			gameKey = -1;
			break;
		// The letter codes become MIDP keypad codes: 106 gives 35 (KEY_POUND), 117 gives 42
		// (KEY_STAR), and the other ten give the digits 48 to 57 (KEY_NUM0 to KEY_NUM9).
		case 98:
			gameKey = 56;
			break;
		case 102:
			gameKey = 52;
			break;
		case 103:
			gameKey = 53;
			break;
		case 104:
			gameKey = 54;
			break;
		case 106:
			gameKey = 35;
			break;
		case 109:
			gameKey = 48;
			break;
		case 110:
			gameKey = 57;
			break;
		case 114:
			gameKey = 49;
			break;
		case 116:
			gameKey = 50;
			break;
		case 117:
			gameKey = 42;
			break;
		case 118:
			gameKey = 55;
			break;
		case 121:
			gameKey = 51;
			break;
		default:
			break;
		}

		return gameKey;
	}

	/**
	 * Only activeKey is checked, so a press that toGameKey mapped to 0 never counts.
	 */
	public static final boolean isAnyKeyPressed() {
		if (activeKey != 0) {
			return true;
		}

		return false;
	}

	/**
	 * Each direction accepts its arrow code and the matching keypad digit; up is -1 or 50, the 2
	 * key. activeKey holds one key, so with up and right held together only the later press is
	 * seen.
	 */
	public static final boolean isUpPressed() {
		if (activeKey != -1 && activeKey != 50) {
			return false;
		}

		return true;
	}

	public static final boolean isDownPressed() {
		if (activeKey != -2 && activeKey != 56) {
			return false;
		}

		return true;
	}

	public static final boolean isLeftPressed() {
		if (activeKey != -3 && activeKey != 52) {
			return false;
		}

		return true;
	}

	public static final boolean isRightPressed() {
		if (activeKey != -4 && activeKey != 54) {
			return false;
		}

		return true;
	}

	/**
	 * Fire is -5 or keypad 5 (53).
	 */
	public static final boolean isFirePressed() {
		if (activeKey != -5 && activeKey != 53) {
			return false;
		}

		return true;
	}

	/**
	 * Select accepts the fire keys and also the left soft key -6.
	 */
	public static final boolean isSelectPressed() {
		if (activeKey != -5 && activeKey != 53 && activeKey != -6) {
			return false;
		}

		return true;
	}

	public static final boolean isLeftSoftPressed() {
		if (activeKey == -6) {
			return true;
		}

		return false;
	}

	public static final boolean isRightSoftPressed() {
		if (activeKey == -7) {
			return true;
		}

		return false;
	}

	public static final boolean isKeyStar() {
		if (activeKey == 42) {
			return true;
		}

		return false;
	}

	public static final boolean isKeyHash() {
		if (activeKey == 35) {
			return true;
		}

		return false;
	}

	public static final boolean isKey1() {
		if (activeKey == 49) {
			return true;
		}

		return false;
	}

	public static final boolean isKey3() {
		if (activeKey == 51) {
			return true;
		}

		return false;
	}

	public static final boolean isKey7() {
		if (activeKey == 55) {
			return true;
		}

		return false;
	}

	public static final boolean isKey9() {
		if (activeKey == 57) {
			return true;
		}

		return false;
	}

	public static final boolean isKey0() {
		if (activeKey == 48) {
			return true;
		}

		return false;
	}

	// Other names the scenes use for the same keys: the left soft key (-6) confirms, the right soft
	// key (-7) goes back or skips.
	public static final boolean upPressed() {
		return isUpPressed();
	}

	public static final boolean downPressed() {
		return isDownPressed();
	}

	public static final boolean leftPressed() {
		return isLeftPressed();
	}

	public static final boolean rightPressed() {
		return isRightPressed();
	}

	public static final boolean actionPressed() {
		return isFirePressed();
	}

	/**
	 * selectPressed checks only -6, so unlike isSelectPressed it ignores fire.
	 */
	public static final boolean selectPressed() {
		return isLeftSoftPressed();
	}

	public static final boolean confirmPressed() {
		return isLeftSoftPressed();
	}

	public static final boolean backPressed() {
		return isRightSoftPressed();
	}

	public static final boolean cancelPressed() {
		return isRightSoftPressed();
	}

	public static final boolean isBackPressed() {
		return isRightSoftPressed();
	}

	public static final boolean isSkipPressed() {
		return isRightSoftPressed();
	}

	public static final boolean anyKeyPressed() {
		return isAnyKeyPressed();
	}

	public static void resetKeys() {
		clearKeys();
	}

	/**
	 * heldKeys is emptied along with activeKey. Otherwise a later key release could restore a key
	 * that was pressed before the clear.
	 */
	public static void clearKeys() {
		BaseScreen.heldKeys.removeAllElements();
		activeKey = 0;
	}
}
