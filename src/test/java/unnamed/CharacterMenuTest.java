package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The character menu (system menu 状态, BattleScene state 3) as a player uses it: a new story is
 * started from the main menu, the menus are opened with the keys, and the field hot-keys are
 * pressed on the first map.
 */
public class CharacterMenuTest {
    /**
     * Key codes as GameDriver defines them. Left soft opens menus and right soft goes back or
     * skips.
     */
    static final int F = GameDriver.FIRE, LSK = GameDriver.LEFT_SOFT, RSK = GameDriver.RIGHT_SOFT;

    static BattleScene scene() {
        return GameDriver.core.playState;
    }

    static Hero hero() {
        // The party member at selectedIndex2, the one the menus act on.
        return scene().units[scene().selectedIndex2];
    }

    static Object get(String name) throws Exception {
        Field f = BattleScene.class.getDeclaredField(name);
        f.setAccessible(true);
        // Reads private fields by reflection; static fields take a null receiver.
        return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : scene());
    }

    static int getInt(String name) throws Exception {
        // Only for int fields, which come back boxed as Integer.
        return ((Integer) get(name)).intValue();
    }

    static String text(String name) throws Exception {
        String[] lines = (String[]) get(name);
        StringBuffer b = new StringBuffer();
        // Joins wrapped lines without separators. A null field gives no text rather than an
        // exception.
        for (int i = 0; lines != null && i < lines.length; i++) {
            b.append(lines[i]);
        }
        return b.toString();
    }

    /** Presses keys until the scene reaches state (menus wait for their button animation). */
    static void press(int key, int state) {
        GameDriver.press(key);
        // Allows up to 60 frames for button animations. The assert fails if the state was never
        // reached.
        for (int i = 0; i < 60 && scene().state != state; i++) {
            GameDriver.tick(1);
        }
        assertEquals(state, scene().state);
    }

    /** A new story on its first map, the hero standing still with full HP and MP. */
    static void toField() throws Exception {
        // Starts a new game only when play is not the current state; otherwise the field left by
        // an earlier test is reused.
        if (GameDriver.core == null || GameDriver.core.currentState != scene()) {
            GameDriver.toMainMenu();
            GameDriver.press(F);
            GameDriver.tick(10);
            GameDriver.press(RSK);
        }
        // Right soft skips story scenes until the field, state 0, is reached.
        for (int i = 0; i < 20 && scene().state != 0; i++) {
            GameDriver.press(RSK);
        }
        // the map title waits for a key
        for (int i = 0; i < 20 && Globals.messageShowing; i++) {
            GameDriver.press(F);
        }
        assertEquals(0, scene().state);
        // Restores full HP and MP so that damage from earlier tests does not carry over.
        hero().refreshStats(true);
    }

    /** Field -> system menu (left soft) -> 状态 -> character menu entry (0..5 on the 2x3 grid). */
    static void openEntry(int entry, int state) throws Exception {
        toField();
        press(LSK, 2);
        // One DOWN selects 状态 before FIRE opens state 3.
        GameDriver.press(GameDriver.DOWN);
        press(F, 3);
        // The grid is two wide, so entry 5 is two DOWNs and one RIGHT.
        for (int i = 0; i < entry / 2; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        if (entry % 2 == 1) {
            GameDriver.press(GameDriver.RIGHT);
        }
        press(F, state);
    }

    @Test(timeout = 120000)
    public void attributesShowTheHeroStats() throws Exception {
        openEntry(0, 4);
        Hero h = hero();
        assertTrue(text("dialogLines").startsWith("物理攻击:" + h.minAttack + " - " + h.maxAttack + "魔法攻击:" + h.magicAttack));
        // the dialog box shows its lines from the first one
        assertEquals(0, getInt("helpScrollStart"));
        assertTrue(getInt("visibleLines") > 0);
        press(RSK, 3);
    }

    @Test(timeout = 120000)
    public void equipmentEquipsViewsAndDiscardsWithTheStatsFollowing() throws Exception {
        EquipPanel panel = scene().equipPanel;
        // The slot holds id 0 and the bag holds ids 1 and 2, so the +5 preview and the later ids
        // are fixed.
        panel.bags[0].removeAllElements();
        panel.equipped[0] = new Item(0, 0);
        panel.addItem(new Item(1, 0));
        panel.addItem(new Item(2, 0));
        openEntry(1, 5);
        Hero h = hero();
        int min = h.minAttack;
        // the grid of the weapon slot; the preview of 铁剑 is a gain
        GameDriver.press(F);
        int[] palette = (int[]) get("palette");
        assertEquals(min + 5, palette[0]);
        // 装备 (the popup takes the left soft key)
        press(F, 17);
        press(LSK, 18);
        assertEquals(1, panel.equipped[0].id);
        // Equipping applies the stat at once, matching the preview.
        assertEquals(min + 5, h.minAttack);
        assertEquals("装备成功！", text("descLines"));
        press(RSK, 5);
        // 青钢剑 is now under the cursor: 查看 shows its description
        press(F, 17);
        // Popup entries: 装备 0, 丢弃 1, 查看 2. Left soft confirms the highlighted one.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        press(LSK, 20);
        assertEquals(EquipData.items[1].description, text("dialogLines"));
        press(RSK, 17);
        // 丢弃
        GameDriver.press(GameDriver.UP);
        press(LSK, 19);
        // After the swap the bag held only 青钢剑, so discarding it leaves the bag empty.
        assertEquals(0, panel.bags[0].size());
        press(F, 5);
        // back to the slots: the 0 key takes the sword off, and the stats follow
        press(RSK, 5);
        // 'm' is the letter GameDriver maps to the 0 key.
        GameDriver.letter('m');
        assertEquals(0, panel.equipped[0].id);
        assertEquals(min, h.minAttack);
        // Unequipping puts 铁剑 back in the bag and leaves id 0 in the slot.
        assertEquals(1, panel.bags[0].size());
        press(RSK, 3);
    }

    @Test(timeout = 120000)
    public void bagSetsAHotkeyAndDiscardRepairsTheShortcuts() throws Exception {
        ActionSlots bag = scene().bag;
        bag.items.removeAllElements();
        bag.add(new Item(1, 0));
        bag.add(new Item(3, 0));
        bag.add(new Item(6, 0));
        // 117 ('u') is the * slot, index 0; 106 ('j') is #, index 1.
        bag.setShortcut(117, 6);
        openEntry(2, 6);
        // ItemData ids start at 1, so item 1's record is items[0]. The first item is selected on
        // entry.
        assertEquals(ItemData.items[0].description, text("dialogLines"));
        // 小红药: 设置 -> # (second row)
        press(F, 13);
        press(F, 14);
        GameDriver.press(GameDriver.DOWN);
        press(F, 16);
        // slotIds hold item ids; index 1 is the # slot.
        assertEquals(1, bag.slotIds[1]);
        // 丢弃 -> confirm: the last 小红药 goes and # moves to 大红药, the other red potion
        press(F, 13);
        GameDriver.press(GameDriver.DOWN);
        press(F, 15);
        press(F, 6);
        assertEquals(2, bag.items.size());
        // # moves on to id 3, the other red potion, rather than being cleared.
        assertEquals(3, bag.slotIds[1]);
        // the blue potion on * is the only one of its group: * is cleared
        GameDriver.press(GameDriver.RIGHT);
        // items[5] is item 6, the blue potion.
        assertEquals(ItemData.items[5].description, text("dialogLines"));
        press(F, 13);
        GameDriver.press(GameDriver.DOWN);
        press(F, 15);
        press(F, 6);
        // -1 marks an empty shortcut slot.
        assertEquals(-1, bag.slotIds[0]);
        assertEquals(3, bag.slotIds[1]);
        press(RSK, 3);
    }

    @Test(timeout = 120000)
    public void skillsAreLearnedWithTheirChecksAndPutOnAHotkey() throws Exception {
        Formation formation = scene().formation;
        // Resets the skills. With level 1 and exp 0 the hero has the single point of a new game.
        formation.init();
        hero().level = 1;
        hero().exp = 0;
        openEntry(3, 7);
        // 雷咒 with the one point of a new game
        press(F, 10);
        press(F, 11);
        assertEquals("技能已学习，可去设置快捷键", text("dialogLines"));
        // Entry 0 is 雷咒, and learning it puts it on slot 0, hot-key 1.
        assertEquals(1, ItemTable.entries[0].level);
        assertEquals(0, Formation.skillPoints);
        assertEquals(0, formation.slots[0]);
        press(F, 10);
        press(F, 11);
        assertEquals("剩余点数已为0，请升级后来学习", text("dialogLines"));
        // level 2 gives a point; 火咒 needs level 3
        hero().addExp(hero().maxExp);
        press(RSK, 10);
        press(RSK, 7);
        GameDriver.press(GameDriver.DOWN);
        press(F, 10);
        press(F, 11);
        assertEquals("需要升级到3级才能学习", text("dialogLines"));
        // page 2: 回风斩 needs 突刺 first
        hero().addExp(hero().maxExp);
        press(RSK, 10);
        press(RSK, 7);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.DOWN);
        // Pages hold seven skills, so page 2 begins at 7 and DOWN reaches 8, 回风斩.
        assertEquals(8, formation.selected);
        press(F, 10);
        press(F, 11);
        assertEquals("需要先学习突刺技能", text("dialogLines"));
        // 雷咒 at its maximum level
        press(RSK, 10);
        press(RSK, 7);
        GameDriver.press(GameDriver.LEFT);
        // Two level-ups gave two points, and none of the refusals spent one.
        formation.setState(0, (byte) 5);
        press(F, 10);
        press(F, 11);
        assertEquals("已达到最大级别5级", text("dialogLines"));
        assertEquals(2, Formation.skillPoints);
        // 设置 -> the third key (7) takes 雷咒 off 1
        press(F, 10);
        GameDriver.press(GameDriver.DOWN);
        press(F, 12);
        // Two DOWNs pick the third key, 7; moving 雷咒 there clears slot 0.
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        press(F, 11);
        assertEquals("快捷键已设置成功！", text("dialogLines"));
        assertEquals(-1, formation.slots[0]);
        assertEquals(0, formation.slots[2]);
        press(RSK, 10);
        press(RSK, 7);
        press(RSK, 3);
    }

    @Test(timeout = 120000)
    public void forgeRaisesTheWeaponOrFailsAndUsesUpTheRune() throws Exception {
        EquipPanel panel = scene().equipPanel;
        ActionSlots bag = scene().bag;
        panel.bags[0].removeAllElements();
        panel.equipped[0] = new Item(0, 0);
        Item sword = new Item(1, 0);
        panel.addItem(sword);
        bag.items.removeAllElements();
        // 中级符文: 90 + 30 at level 0, a sure success
        bag.add(new Item(12, 0));
        openEntry(5, 9);
        assertEquals(GameConfig.craftMessageTexts[0], text("descLines"));
        GameDriver.press(F);
        assertEquals(GameConfig.craftMessageTexts[2], text("descLines"));
        GameDriver.press(F);
        // State 45 is success and 46 failure; the rune is used up either way.
        press(F, 45);
        assertEquals(1, sword.level);
        assertEquals(0, bag.items.size());
        assertEquals(GameConfig.craftMessageTexts[5], text("descLines"));
        press(F, 9);
        // at level 6 the rate is -30 + 10 with 初级符文: it fails, and the rune is gone all the same
        sword.level = 6;
        bag.add(new Item(11, 0));
        GameDriver.press(F);
        GameDriver.press(F);
        press(F, 46);
        assertEquals(6, sword.level);
        assertEquals(0, bag.items.size());
        assertEquals(GameConfig.craftMessageTexts[6], text("descLines"));
        press(F, 9);
        // without a rune the second step says so
        GameDriver.press(F);
        assertEquals(GameConfig.craftMessageTexts[3], text("descLines"));
        press(RSK, 9);
        press(RSK, 3);
    }

    /** The notice the last key raised (GameConfig.warningMessageTexts index), or -1. */
    static int lastNotice() throws Exception {
        java.util.Vector events = (java.util.Vector) get("events");
        // type is the notice index. An empty events vector gives -1.
        return events.isEmpty() ? -1 : ((ScrollingText) events.lastElement()).type;
    }

    static void key(char c) {
        // Waits out the hero's current action, up to 100 frames, so the key is not lost.
        for (int i = 0; i < 100 && hero().isBusy(); i++) {
            GameDriver.tick(1);
        }
        GameDriver.letter(c);
    }

    @Test(timeout = 120000)
    public void fieldHotkeysUseItemsAndCastSkills() throws Exception {
        ActionSlots bag = scene().bag;
        Formation formation = scene().formation;
        bag.items.removeAllElements();
        bag.add(new Item(1, 0));
        bag.add(new Item(1, 0));
        bag.add(new Item(6, 0));
        bag.setShortcut(117, 1);
        bag.setShortcut(106, 6);
        formation.init();
        formation.setState(0, (byte) 1);
        formation.setHotkey(49, 0);
        toField();
        Hero h = hero();
        // * : 小红药
        key('u');
        // At full HP the potion is refused with notice 9.
        assertEquals(9, lastNotice());
        h.level = 2;
        h.refreshStats(true);
        h.setHp(10);
        key('u');
        // The potion heals 50: 10 to 60, and later 60 to 110.
        assertEquals(60, h.hp);
        assertEquals(2, bag.items.size());
        assertTrue(bag.slotTimers[0] > 0);
        key('u');
        // Notice 6: the slot is still cooling down.
        assertEquals(6, lastNotice());
        GameDriver.tick(ItemData.items[0].cooldown);
        key('u');
        assertEquals(110, h.hp);
        key('u');
        // Notice 7: no potion of that kind is left.
        assertEquals(7, lastNotice());
        // # : 小蓝药 at full MP
        key('j');
        assertEquals(10, lastNotice());
        // 1 : 雷咒
        int mp = h.mp;
        key('r');
        assertEquals(mp - ItemTable.entries[0].mpCost, h.mp);
        // Action 7 is the cast.
        assertEquals(7, h.action);
        key('r');
        assertEquals(6, lastNotice());
        GameDriver.tick(ItemTable.entries[0].cooldown);
        h.setMp(0);
        key('r');
        // Notice 5: not enough MP.
        assertEquals(5, lastNotice());
        // 3 : nothing on it
        key('y');
        // Notice 8: nothing is bound to the key.
        assertEquals(8, lastNotice());
    }

    @Test(timeout = 120000)
    public void tablesHoldTheSkillTreeItemsRunesAndEquipmentForEachSlot() throws Exception {
        GameDriver.boot();
        assertEquals(14, ItemTable.entries.length);
        for (int i = 0; i < 14; i++) {
            // Fourteen skills on two pages of seven. A prerequisite is -1 or an earlier index on
            // the same page.
            int pre = ItemTable.entries[i].prerequisite;
            // a prerequisite is an earlier skill of the same page
            assertTrue(pre < i && (pre < 0 || pre / 7 == i / 7));
        }
        int[] sold = new int[7];
        for (int i = 0; i < ItemData.items.length; i++) {
            assertEquals(i + 1, ItemData.items[i].id);
            // Each of types 4 to 6, and each of the four equipment slots, needs at least one entry
            // with the flag set.
            sold[ItemData.items[i].type] += ItemData.items[i].learnable;
        }
        assertTrue(sold[4] > 0 && sold[5] > 0 && sold[6] > 0);
        sold = new int[4];
        for (int i = 0; i < EquipData.items.length; i++) {
            assertEquals(i + 1, EquipData.items[i].id);
            sold[EquipData.items[i].slot] += EquipData.items[i].equippable;
        }
        assertTrue(sold[0] > 0 && sold[1] > 0 && sold[2] > 0 && sold[3] > 0);
    }
}
