package unnamed;
import java.io.DataInputStream;
import java.util.Vector;

/**
 * Shop screen driven by state: 27 and 28 are the two shop menus, 30 and 32 are the item and
 * equipment lists, and 29 and 31 are the other screens opened from those menus. The numbered
 * states hold an up/down cursor over mapNames and a paged list of goods.
 */
public final class BattleScene implements Screen {
    public LoadingState canvas;

    public int state; // 当前状态

    private int cursor = 0; // 当前光标

    private int phase = 0; // 当前阶段

    public Inventory bag; // 物品栏

    public EquipSlots equipPanel; // 装备栏

    private String[] mapNames; // 当前菜单项文本

    private MenuButton[] menuButtons; // 菜单按钮列表

    private MenuButton[] buttons; // 商店按钮列表

    private MenuButton cancelButton;

    private MenuButton attackIcon;

    private MenuButton bankPanel;

    private MenuButton critIcon;

    private MenuButton hintPanel;

    private String[] dialogLines; // 商品属性文本

    private String[] descLines; // 商店说明文本

    private String[] confirmText; // 购买提示文本

    private int columnIndex;

    private int eventCount;

    /**
     * Position within the current page, 0 to 5 once a list key has been handled.
     */
    private int column; // 当前列

    /**
     * Index of the first entry on the current page. The paging code only changes it in steps of 6
     * from 0, so it stays a multiple of 6.
     */
    private int listOffset; // 列表偏移量

    /**
     * Holds item or equipment IDs, which are 1-based: an entry is read from the data tables at id
     * - 1. It always has at least one element, because an empty category still gets a one-element
     * array.
     */
    private int[] choiceCodes; // 可选商品的 ID

    private int animX = 0;

    /**
     * Menu loop for states 27 and 28. Phase 0 moves the cursor with wrap-around and reacts to
     * confirm or cancel. Phase 1 waits for the pressed button's animation and then switches state.
     */
    private void updateMenu() {
        for (int i = 0; i < mapNames.length; i++) {
            menuButtons[i].update();
        }
        if (phase == 0) {
            if (GameCanvas.upPressed()) {
                cursor--;
                if (cursor < 0) {
                    cursor = mapNames.length - 1;
                }
                setTab(state, cursor);
            } else if (GameCanvas.downPressed()) {
                cursor++;
                if (cursor >= mapNames.length) {
                    cursor = 0;
                }
                setTab(state, cursor);
            } else if (GameCanvas.confirmPressed() || GameCanvas.actionPressed()) {
                phase = 1;
                menuButtons[cursor].setState(2, 1);
            } else if (GameCanvas.cancelPressed()) {
                state = 0;
            }
        } else if (phase == 1) {
            // 等按钮动画播完再进入所选界面
            if (menuButtons[cursor].animation.isFinished()) {
                phase = 0;
                // In state 27, entry 0 leads to state 29 and entry 1 opens the item list (state
                // 30). In state 28, entry 0 leads to state 31 and entry 1 opens the equipment list
                // (state 32).
                if (state == 27) {
                    if (cursor == 0) {
                        state = 29;
                        attackIcon.setState(6, -1);
                        bag.selected = 0;
                        loadSelectedDescription();
                    } else if (cursor == 1) {
                        state = 30;

                        // The state, cursor and mapNames must be set before highlightButton. That
                        // method loops over mapNames.length and picks its Y origin from state ==
                        // 30.
                        cursor = 0;
                        mapNames = GameConfig.shopItemTexts[2];
                        highlightButton(cursor);
                        // 收集当前类别中可购买的物品 ID
                        Vector ids = new Vector();
                        for (int i = 0; i < ItemData.items.length; i++) {
                            // Category tab n lists items whose type is n + 4, so tab 0 is type 4.
                            // Only entries with learnable == 1 are offered.
                            if (cursor + 4 == ItemData.items[i].type && ItemData.items[i].learnable == 1) {
                                ids.addElement(new Integer(ItemData.items[i].id));
                            }
                        }
                        // With no match, the array holds a single 0 entry, so reading
                        // choiceCodes[0] stays in range.
                        if (ids.size() > 0) {
                            choiceCodes = new int[ids.size()];
                            for (int i = 0; i < choiceCodes.length; i++) {
                                choiceCodes[i] = ((Integer) ids.elementAt(i)).intValue();
                            }
                        } else {
                            choiceCodes = new int[1];
                        }

                        column = 0;
                        listOffset = 0;
                        // The list always opens on its first entry, and that entry fills the info
                        // and description text.
                        int index = choiceCodes[column + listOffset] - 1;
                        String info = "";
                        if (ItemData.items[index].type == 4 || ItemData.items[index].type == 5) {
                            // Fields are joined with "|". Types 4 and 5 show mana and life
                            // recovery. Type 6 shows a refining-rate bonus. Any other type leaves
                            // the info empty.
                            info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "恢复法力:" + ItemData.items[index].power + "|" + "恢复生命:" + ItemData.items[index].hpRecovery;
                        } else if (ItemData.items[index].type == 6) {
                            // A stored rate of 100 is shown as 80% and 200 as 100%. Any other rate
                            // is shown as stored.
                            if (ItemData.items[index].rate == 100) {
                                info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 80 + "%";
                            } else if (ItemData.items[index].rate == 200) {
                                info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 100 + "%";
                            } else {
                                info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + ItemData.items[index].rate + "%";
                            }
                        }
                        dialogLines = wrapTextLeft(info, GameConfig.shopInfoX, GameConfig.shopInfoWidth);
                        descLines = wrapTextRight("描述:|" + ItemData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
                    }
                } else if (state == 28) {
                    if (cursor == 0) {
                        // Resets the fields that state 31 reads before switching to it.
                        animX = 0;
                        columnIndex = 0;
                        bankPanel.setState(3, -1);
                        eventCount = 0;
                        equipPanel.selected = 0;
                        equipPanel.scroll = 0;
                        updateNpcName();
                        state = 31;
                    } else if (cursor == 1) {
                        state = 32;

                        cursor = 0;
                        mapNames = GameConfig.shopItemTexts[3];
                        highlightButton(cursor);
                        Vector ids = new Vector();
                        for (int i = 0; i < EquipData.items.length; i++) {
                            // Equipment tab n lists entries whose slot equals n. Only entries with
                            // equippable == 1 are offered.
                            if (cursor == EquipData.items[i].slot && EquipData.items[i].equippable == 1) {
                                ids.addElement(new Integer(EquipData.items[i].id));
                            }
                        }
                        if (ids.size() > 0) {
                            choiceCodes = new int[ids.size()];
                            for (int i = 0; i < choiceCodes.length; i++) {
                                choiceCodes[i] = ((Integer) ids.elementAt(i)).intValue();
                            }
                        } else {
                            choiceCodes = new int[1];
                        }
                        ids.removeAllElements();
                        column = 0;
                        listOffset = 0;
                        int index = 0;
                        index = choiceCodes[column + listOffset] - 1;
                        dialogLines = wrapTextLeft(EquipData.items[index].name + ":" + EquipData.items[index].price + "金|" + "物攻:" + EquipData.items[index].minAttack + "-" + EquipData.items[index].maxAttack + "|" + "物防:" + EquipData.items[index].defense + "|" + "魔攻:" + EquipData.items[index].magicAttack + "|" + "生命:" + EquipData.items[index].hp + "|" + "魔防:" + EquipData.items[index].magicDefense + "|" + "暴击:" + EquipData.items[index].crit, GameConfig.shopInfoX, GameConfig.shopInfoWidth);
                        descLines = wrapTextRight("描述:|" + EquipData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
                    }
                }

            }
        }
        // Pressed keys are cleared every frame, so one press is handled only once.
        GameCanvas.clearKeys();
    }

    /**
     * Highlights button index and unhighlights the rest. It also lays the buttons out in a column
     * from the item-shop or equipment-shop Y origin. buttons must have at least mapNames.length
     * entries.
     */
    private void highlightButton(int index) {
        for (int i = 0; i < mapNames.length; i++) {
            if (i == index) {
                buttons[i].setState(1, -1);
            } else {
                buttons[i].setState(0, -1);
            }
            buttons[i].setPosition(GameConfig.shopButtonX, (state == 30 ? GameConfig.itemShopButtonY : GameConfig.equipShopButtonY) + i * GameConfig.shopButtonSpacing);
        }
    }

    /**
     * Equipment list (state 32). Up/down changes the slot tab and rebuilds the list. Left/right
     * page through it 6 entries at a time. Confirm asks to buy. Cancel returns to menu state 28.
     */
    private void updateShop() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].update();
        }
        if (GameCanvas.upPressed()) {
            // Any list navigation here sets GameConfig.goldAmount back to 0.
            GameConfig.goldAmount = 0;
            cursor--;
            if (cursor < 0) {
                cursor = mapNames.length - 1;
            }
            highlightButton(cursor);
            Vector ids = new Vector();
            for (int i = 0; i < EquipData.items.length; i++) {
                if (cursor == EquipData.items[i].slot && EquipData.items[i].equippable == 1) {
                    ids.addElement(new Integer(EquipData.items[i].id));
                }
            }
            if (ids.size() > 0) {
                choiceCodes = new int[ids.size()];
                for (int i = 0; i < choiceCodes.length; i++) {
                    choiceCodes[i] = ((Integer) ids.elementAt(i)).intValue();
                }
            } else {
                choiceCodes = new int[1];
            }
            ids.removeAllElements();
            column = 0;
            listOffset = 0;
            int index = 0;
            index = choiceCodes[column + listOffset] - 1;
            dialogLines = wrapTextLeft(EquipData.items[index].name + ":" + EquipData.items[index].price + "金|" + "物攻:" + EquipData.items[index].minAttack + "-" + EquipData.items[index].maxAttack + "|" + "物防:" + EquipData.items[index].defense + "|" + "魔攻:" + EquipData.items[index].magicAttack + "|" + "生命:" + EquipData.items[index].hp + "|" + "魔防:" + EquipData.items[index].magicDefense + "|" + "暴击:" + EquipData.items[index].crit, GameConfig.shopInfoX + 10, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + EquipData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (GameCanvas.downPressed()) {
            GameConfig.goldAmount = 0;
            cursor++;
            if (cursor >= mapNames.length) {
                cursor = 0;
            }
            highlightButton(cursor);
            Vector ids = new Vector();
            for (int i = 0; i < EquipData.items.length; i++) {
                if (cursor == EquipData.items[i].slot && EquipData.items[i].equippable == 1) {
                    ids.addElement(new Integer(EquipData.items[i].id));
                }
            }
            if (ids.size() > 0) {
                choiceCodes = new int[ids.size()];
                for (int i = 0; i < choiceCodes.length; i++) {
                    choiceCodes[i] = ((Integer) ids.elementAt(i)).intValue();
                }
            } else {
                choiceCodes = new int[1];
            }
            ids.removeAllElements();
            column = 0;
            listOffset = 0;
            int index = 0;
            index = choiceCodes[column + listOffset] - 1;
            dialogLines = wrapTextLeft(EquipData.items[index].name + ":" + EquipData.items[index].price + "金|" + "物攻:" + EquipData.items[index].minAttack + "-" + EquipData.items[index].maxAttack + "|" + "物防:" + EquipData.items[index].defense + "|" + "魔攻:" + EquipData.items[index].magicAttack + "|" + "生命:" + EquipData.items[index].hp + "|" + "魔防:" + EquipData.items[index].magicDefense + "|" + "暴击:" + EquipData.items[index].crit, GameConfig.shopInfoX + 10, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + EquipData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (GameCanvas.leftPressed()) {
            GameConfig.goldAmount = 0;
            // 每页 6 项，越过首项时翻到上一页，已在首页则跳到最后一项
            if (column >= 0) {
                column--;
                if (column == -1) {
                    if (listOffset <= 0) {
                        // Wrapping back from the first page jumps to the last entry. Example with
                        // 14 entries: listOffset 12, column 1, which is entry 13. With 12 entries,
                        // column would be -1, so the branch below gives listOffset 6, column 5,
                        // which is entry 11.
                        listOffset = choiceCodes.length / 6 * 6;
                        column = choiceCodes.length % 6 - 1;
                        if (choiceCodes.length % 6 == 0 && choiceCodes.length > 0) {
                            listOffset -= 6;
                            column = 5;
                        }
                    } else {
                        // Stepping back past column 0 on a later page shows the last slot of the
                        // previous page.
                        if (listOffset >= 6) {
                            listOffset -= 6;
                            column = 5;
                        }
                    }
                }
            }
            int index = 0;
            index = choiceCodes[column + listOffset] - 1;
            dialogLines = wrapTextLeft(EquipData.items[index].name + ":" + EquipData.items[index].price + "金|" + "物攻:" + EquipData.items[index].minAttack + "-" + EquipData.items[index].maxAttack + "|" + "物防:" + EquipData.items[index].defense + "|" + "魔攻:" + EquipData.items[index].magicAttack + "|" + "生命:" + EquipData.items[index].hp + "|" + "魔防:" + EquipData.items[index].magicDefense + "|" + "暴击:" + EquipData.items[index].crit, GameConfig.shopInfoX + 100, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + EquipData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (GameCanvas.rightPressed()) {
            GameConfig.goldAmount = 0;
            // 越过最后一项回到开头，满 6 项翻到下一页
            if (column < 6) {
                column++;
                // Reaching the list length wraps to entry 0, checked before paging. Example with
                // 14 entries: from column 5 on page 0, column becomes 6, so column 0 of listOffset
                // 6 follows. From listOffset 12, column 1, the next step wraps to the start.
                if (column + listOffset == choiceCodes.length) {
                    listOffset = 0;
                    column = 0;
                } else if (column >= 6) {
                    column = 0;
                    listOffset += 6;
                }
            }
            int index = 0;
            index = choiceCodes[column + listOffset] - 1;
            dialogLines = wrapTextLeft(EquipData.items[index].name + ":" + EquipData.items[index].price + "金|" + "物攻:" + EquipData.items[index].minAttack + "-" + EquipData.items[index].maxAttack + "|" + "物防:" + EquipData.items[index].defense + "|" + "魔攻:" + EquipData.items[index].magicAttack + "|" + "生命:" + EquipData.items[index].hp + "|" + "魔防:" + EquipData.items[index].magicDefense + "|" + "暴击:" + EquipData.items[index].crit, GameConfig.shopInfoX + 10, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + EquipData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (GameCanvas.confirmPressed() || GameCanvas.actionPressed()) {
            // The gold check comes first, so a player short of gold sees that message even when
            // the piece is already owned. The result decides the next state: 50 for too little
            // gold, 36 for already equipped, 40 to confirm the purchase.
            if (GameCanvas.gold < EquipData.items[choiceCodes[listOffset + column] - 1].price) {
                confirmText = wrapText(GameConfig.goldShortageText, GameConfig.messageWidth - 4);
                state = 50;
            } else {
                if (equipPanel.hasEquip(EquipData.items[choiceCodes[listOffset + column] - 1].id)) {
                    confirmText = wrapText(GameConfig.shopMessageTexts[1], GameConfig.messageWidth - 4 + 13);
                    state = 36;
                } else {
                    // The prompt embeds the name and price of the highlighted entry at listOffset
                    // + column.
                    confirmText = wrapText("购买\"" + EquipData.items[choiceCodes[listOffset + column] - 1].name + "\"需花费" + EquipData.items[choiceCodes[listOffset + column] - 1].price + "金，你确认购买吗？", GameConfig.messageWidth - 4);
                    state = 40;
                }
            }
        } else if (GameCanvas.cancelPressed()) {
            // Going back puts the menu cursor on entry 1, the entry that opened this list. setTab
            // is given state 28 explicitly because state is only switched after it.
            cursor = 1;
            mapNames = GameConfig.shopItemTexts[1];
            setTab(28, cursor);
            state = 28;
        }
        GameCanvas.clearKeys();
    }

    /**
     * Item list (state 30). Up/down changes the category, left/right page through it with the same
     * 6-per-page rules as the equipment list, and cancel returns to menu state 27. Unlike the
     * equipment list, navigation here does not touch goldAmount.
     */
    private void updateBank() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].update();
        }
        if (GameCanvas.upPressed()) {
            cursor--;
            if (cursor < 0) {
                cursor = mapNames.length - 1;
            }
            highlightButton(cursor);
            Vector ids = new Vector();
            for (int i = 0; i < ItemData.items.length; i++) {
                if (cursor + 4 == ItemData.items[i].type && ItemData.items[i].learnable == 1) {
                    ids.addElement(new Integer(ItemData.items[i].id));
                }
            }
            if (ids.size() > 0) {
                choiceCodes = new int[ids.size()];
                for (int i = 0; i < choiceCodes.length; i++) {
                    choiceCodes[i] = ((Integer) ids.elementAt(i)).intValue();
                }
            } else {
                choiceCodes = new int[1];
            }
            ids.removeAllElements();
            column = 0;
            listOffset = 0;
            int index = choiceCodes[column + listOffset] - 1;
            String info = "";
            if (ItemData.items[index].type == 4 || ItemData.items[index].type == 5) {
                info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "恢复法力:" + ItemData.items[index].power + "|" + "恢复生命:" + ItemData.items[index].hpRecovery;
            } else if (ItemData.items[index].type == 6) {
                if (ItemData.items[index].rate == 100) {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 80 + "%";
                } else if (ItemData.items[index].rate == 200) {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 100 + "%";
                } else {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + ItemData.items[index].rate + "%";
                }
            }
            dialogLines = wrapTextLeft(info, GameConfig.shopInfoX, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + ItemData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (GameCanvas.downPressed()) {
            cursor++;
            if (cursor >= mapNames.length) {
                cursor = 0;
            }
            highlightButton(cursor);
            Vector ids = new Vector();
            for (int i = 0; i < ItemData.items.length; i++) {
                if (cursor + 4 == ItemData.items[i].type && ItemData.items[i].learnable == 1) {
                    ids.addElement(new Integer(ItemData.items[i].id));
                }
            }
            if (ids.size() > 0) {
                choiceCodes = new int[ids.size()];
                for (int i = 0; i < choiceCodes.length; i++) {
                    choiceCodes[i] = ((Integer) ids.elementAt(i)).intValue();
                }
            } else {
                choiceCodes = new int[1];
            }
            ids.removeAllElements();
            column = 0;
            listOffset = 0;
            int index = choiceCodes[column + listOffset] - 1;
            String info = "";
            if (ItemData.items[index].type == 4 || ItemData.items[index].type == 5) {
                info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "恢复法力:" + ItemData.items[index].power + "|" + "恢复生命:" + ItemData.items[index].hpRecovery;
            } else if (ItemData.items[index].type == 6) {
                if (ItemData.items[index].rate == 100) {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 80 + "%";
                } else if (ItemData.items[index].rate == 200) {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 100 + "%";
                } else {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + ItemData.items[index].rate + "%";
                }
            }
            dialogLines = wrapTextLeft(info, GameConfig.shopInfoX, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + ItemData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (GameCanvas.leftPressed()) {
            // 每页 6 项，越过首项时翻到上一页，已在首页则跳到最后一项
            if (column >= 0) {
                column--;
                if (column == -1) {
                    if (listOffset <= 0) {
                        listOffset = choiceCodes.length / 6 * 6;
                        column = choiceCodes.length % 6 - 1;
                        if (choiceCodes.length % 6 == 0 && choiceCodes.length > 0) {
                            listOffset -= 6;
                            column = 5;
                        }
                    } else {
                        if (listOffset >= 6) {
                            listOffset -= 6;
                            column = 5;
                        }
                    }
                }
            }
            int index = 0;
            index = choiceCodes[column + listOffset] - 1;
            String info = "";
            if (ItemData.items[index].type == 4 || ItemData.items[index].type == 5) {
                info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "恢复法力:" + ItemData.items[index].power + "|" + "恢复生命:" + ItemData.items[index].hpRecovery;
            } else if (ItemData.items[index].type == 6) {
                if (ItemData.items[index].rate == 100) {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 80 + "%";
                } else if (ItemData.items[index].rate == 200) {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 100 + "%";
                } else {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + ItemData.items[index].rate + "%";
                }
            }
            dialogLines = wrapTextLeft(info, GameConfig.shopInfoX, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + ItemData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (GameCanvas.rightPressed()) {
            // 越过最后一项回到开头，满 6 项翻到下一页
            if (column < 6) {
                column++;
                if (column + listOffset == choiceCodes.length) {
                    listOffset = 0;
                    column = 0;
                } else if (column >= 6) {
                    column = 0;
                    listOffset += 6;
                }
            }
            int index = 0;
            index = choiceCodes[column + listOffset] - 1;
            String info = "";
            if (ItemData.items[index].type == 4 || ItemData.items[index].type == 5) {
                info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "恢复法力:" + ItemData.items[index].power + "|" + "恢复生命:" + ItemData.items[index].hpRecovery;
            } else if (ItemData.items[index].type == 6) {
                if (ItemData.items[index].rate == 100) {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 80 + "%";
                } else if (ItemData.items[index].rate == 200) {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + 100 + "%";
                } else {
                    info = ItemData.items[index].name + ":" + ItemData.items[index].price + "金|" + "提高炼成率:" + ItemData.items[index].rate + "%";
                }
            }
            dialogLines = wrapTextLeft(info, GameConfig.shopInfoX, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + ItemData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (GameCanvas.confirmPressed() || GameCanvas.actionPressed()) {
            // Gold is checked before bag space. The next state is 52 for too little gold, 37 for a
            // full bag, and 41 to confirm the purchase.
            if (GameCanvas.gold < ItemData.items[choiceCodes[listOffset + column] - 1].price) {
                confirmText = wrapText(GameConfig.goldShortageText, GameConfig.messageWidth - 4);
                state = 52;
            } else {
                if (bag.isFull()) {
                    confirmText = wrapText(GameConfig.shopMessageTexts[2], GameConfig.messageWidth - 4);
                    state = 37;
                } else {
                    confirmText = wrapText("购买\"" + ItemData.items[choiceCodes[listOffset + column] - 1].name + "\"需花费" + ItemData.items[choiceCodes[listOffset + column] - 1].price + "金，你确认购买吗？", GameConfig.messageWidth - 4);
                    state = 41;
                }
            }
        } else if (GameCanvas.cancelPressed()) {
            // Returns to menu state 27 with entry 1 highlighted, using the menu texts from
            // shopItemTexts[0].
            cursor = 1;
            mapNames = GameConfig.shopItemTexts[0];
            setTab(27, cursor);
            state = 27;
        }
        GameCanvas.clearKeys();
    }

    public final void load(DataInputStream stream) {
    }

    public final void writeState(StateWriter writer) {
    }
}
