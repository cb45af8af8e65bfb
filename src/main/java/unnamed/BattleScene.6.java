package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BattleScene implements Scene {

    private static final int STATE_MENU = 0;

    public GameCore canvas;
    public GameMap map;
    public Hero[] units;
    public Formation formation;
    public EquipPanel equipPanel;
    public ItemList bag;

    // Menu & UI state
    public int state;
    public int selectedIndex2;

    private int cursor = 0;
    private int phase = 0;
    private String caption;
    private String[] mapNames;

    // Sprites
    private Sprite backButton;
    private Sprite attackSprite;
    private Sprite banner;
    private Sprite cloudLayer;
    private Sprite ammoBar;
    private Sprite arrow;
    private Sprite cursor2;
    private Sprite cancelButton;
    public Sprite bottomButton;
    private Sprite frameSprite;
    private Sprite expIcon;
    private Sprite attackIcon;
    private Sprite critIcon;
    private Sprite coinIcon2;
    public Sprite goldIcon;
    private Sprite cursorLayer;
    private Sprite bankPanel;
    private Sprite hintPanel;
    private Sprite border;
    private Sprite attrPanel;

    // Buttons
    private Button bookSprite;
    private Button ambientTrack;
    public Button attackButton;
    private Button deathTrack;
    private Button bossTrack;
    private Button leftButton;
    private Button helpSprite;
    public Button closeButton;
    private Button commandPanel;

    // Text labels
    private TextLabel[] effects;
    private Sprite[] menuButtons;
    private Sprite[] buttons;
    public Sprite coinIcon;

    // Images
    public Image backgroundImage;
    public Image background;
    private Image cacheImage;

    // Multi-line text buffers
    private String[] dialogLines;
    private String[] descLines;

    // Scrolling Parameters
    private static int helpScrollStart;
    private static int visibleLines;
    private static int helpTimer;
    private static int levelIndex;
    private static int mapHeight;
    private static int mapWidth;

    // Inventory / Equipment UI
    private int listOffset;
    private int columnIndex;
    private Vector candidates = new Vector();
    private Item selectedItem;
    private Item nextPath;
    private int column;
    private int counter;
    private int eventCount;
    private int confirmState;
    private int animX = 0;
    private int lastState;

    public final void open() {
        // The map is reloaded before anything else each time the scene opens.
        this.map.reload();
        
        // Initialize sprites
        this.backButton = new Sprite("/U05", false);
        this.backButton.setAnimation(0, -1);
        
        this.attackSprite = new Sprite("/U02", false);
        this.banner = new Sprite("/U02", false);
        
        this.attackSprite.setAnimation(0, -1);
        this.banner.setAnimation(1, -1);
        
        this.cloudLayer = new Sprite("/U03", false);
        
        this.effects = new TextLabel[9];
        
        // Set up the bitmap font labels: glyph characters, glyph size and font image
        for (int labelIndex = 0; labelIndex < this.effects.length; labelIndex++) {
            String string = "";
            int glyphW = 1, glyphH = 1;
            Image fontImage = null;
            
            // The index of each label fixes its font: drawButtonLabel uses 0, drawFooter 1,
            // drawTitle 2, drawValue 4 and drawLabel 6. Reordering these cases changes what those
            // methods draw with.
            switch (labelIndex) {
                case 0: 
                    string = "新的故事继续冒险帮助声音设置关于游戏退对话买学习币倍双出短信商城回主菜单简介操作方法战斗技巧保存金技能洗经 属性背包装备能任务炼成购买道具武器查找卖购钱状态点验"; 
                    glyphW = 15; glyphH = 15; 
                    fontImage = ResourceManager.getImageLoader().load("ui09"); 
                    break;
                case 1: 
                    string = "主选单任务设置系统保存购买装道具卖出关于备人物声状态帮助奖励音世界地图游戏简介操作方法战斗技巧商店精彩推荐城"; 
                    glyphW = 20; glyphH = 20; 
                    fontImage = ResourceManager.getImageLoader().load("ui04"); 
                    break;
                case 2: 
                    string = "取消确定查看购买系统状态返回功能卖出支主商城精品推荐我们人物"; 
                    glyphW = 14; glyphH = 14; 
                    fontImage = ResourceManager.getImageLoader().load("ui03"); 
                    break;
                case 3: 
                    string = "0123456789"; 
                    glyphW = 8; glyphH = 12; 
                    fontImage = ResourceManager.getImageLoader().load("upgradeNum"); 
                    break;
                case 4: 
                    string = "0123456789"; 
                    glyphW = 9; glyphH = 11; 
                    fontImage = ResourceManager.getImageLoader().load("moneyNum"); 
                    break;
                case 5: 
                    string = "0123456789"; 
                    glyphW = 9; glyphH = 11; 
                    fontImage = ResourceManager.getImageLoader().load("skillNum"); 
                    break;
                case 6: 
                    string = "级生命法力等"; 
                    glyphW = 13; glyphH = 13; 
                    fontImage = ResourceManager.getImageLoader().load("lifeMp"); 
                    break;
                case 7: 
                    string = "学习设置取消1#武器头装查0键379键丢弃*盔甲鞋子备看卸载"; 
                    glyphW = 11; glyphH = 11; 
                    fontImage = ResourceManager.getImageLoader().load("bar1"); 
                    break;
                case 8: 
                    string = "剑头盔甲鞋子药剂符文红蓝"; 
                    glyphW = 13; glyphH = 13; 
                    fontImage = ResourceManager.getImageLoader().load("bar2"); 
                    break;
            }
            this.effects[labelIndex] = new TextLabel(string.toCharArray(), glyphW, glyphH, fontImage);
        }
        
        this.mapNames = GameConfig.mainMenuTexts[2];
        // menuButtons is sized once from mainMenuTexts[2]. Every table later iterated over it must
        // be no longer than this: mainMenuTexts[3], [4] and [5], and shopItemTexts[4].
        this.menuButtons = new Sprite[this.mapNames.length];
        for (int i = 0; i < this.menuButtons.length; i++) {
            this.menuButtons[i] = new Sprite("/U03", false);
        }
        
        this.buttons = new Sprite[4];
        for (int j = 0; j < this.buttons.length; j++) {
            this.buttons[j] = new Sprite("/U10", false);
        }
        
        this.hintPanel = new Sprite("/U14", false);
        this.coinIcon = new Sprite("/U15", false);
        this.bottomButton = new Sprite("/U05", false);
        this.ammoBar = new Sprite("/U05", false);
        this.ammoBar.setAnimation(3, -1);
        
        this.attackIcon = new Sprite("/U11", false);
        this.coinIcon2 = new Sprite("/U11", false);
        this.arrow = new Sprite("/U11", false);
        this.cursorLayer = new Sprite("/U12", false);
        this.bankPanel = new Sprite("/U13", false);
        this.critIcon = new Sprite("/U13", false);
        this.border = new Sprite("/U16", false);
        this.cursor2 = new Sprite("/U01", false);
        this.cancelButton = new Sprite("/U04", false);
        this.goldIcon = new Sprite("/U06", false);
        this.frameSprite = new Sprite("/U07", false);
        this.expIcon = new Sprite("/U08", false);
        this.attrPanel = new Sprite("/U20", false);
        
        // Initialize buttons
        this.commandPanel = new Button("/M00");
        this.bookSprite = new Button("/M01");
        this.ambientTrack = new Button("/M02");
        this.attackButton = new Button("/M03");
        this.deathTrack = new Button("/M05");
        this.bossTrack = new Button("/M06");
        this.leftButton = new Button("/M10");
        this.helpSprite = new Button("/M14");
        this.closeButton = new Button("/S03");
        
        // Load the hurt images
        this.backgroundImage = ResourceManager.getImageLoader().load("hurt1");
        this.background = ResourceManager.getImageLoader().load("hurt3");
        this.cacheImage = ResourceManager.getImageLoader().load("hurt2");
        
        this.candidates = new Vector();
        this.state = STATE_MENU; // Reset state tracking
        
        // Check if loading game or starting new
        if (GameData.continueGame) {
            // units[selectedIndex2] is activated only after loadGame, so it uses whatever index
            // that call leaves.
            this.loadGame();
            this.units[this.selectedIndex2].setActive(true);
        } else {
            // A new game resets the formation and gives the starting items: two each of Item(1, 0)
            // and Item(6, 0) in the bag, and one Item(1, 0) in the equipment panel.
            this.formation.init();
            this.bag.add(new Item(1, 0));
            this.bag.add(new Item(1, 0));
            this.bag.add(new Item(6, 0));
            this.bag.add(new Item(6, 0));
            this.equipPanel.add(new Item(1, 0));
        }
    }

    public final void clearUnitQueues() {
        for (int i = 0; i < this.units.length; i++) {
            Entity unit;
            
            // Clear the attack and defend queues if they are initialized
            if ((unit = this.units[i]).attackQueue != null) {
                unit.attackQueue.removeAllElements();
                unit.defendQueue.removeAllElements();
            }
            
            // The counters are reset even for units whose queues are null.
            unit.attackCount = 0;
            unit.defenseCount = 0;
        }
    }

    public final void drawUnits() {
        for (int i = 0; i < this.units.length; i++) {
            this.units[i].draw(this.map, this.units[i].x, 11, 32);
        }
    }

    private void drawTitle(Graphics g, String text, int x, int y) {
        this.cloudLayer.animation.setAnimation(6, -1);
        this.cloudLayer.draw(g, x, y);
        this.effects[2].draw(g, text, x, y, 1, 2);
    }

    private void drawButtonLabel(Graphics g, Sprite sprite, String label, int x, int y) {
        sprite.draw(g, x, y);
        
        // No label is drawn while the sprite's animation type is 5 or 2
        if (sprite.animation.frameType != 5) {
            if (sprite.animation.frameType != 2) {
                this.effects[0].draw(g, label, x, y, 1, 2);
            }
        }
    }

    private void drawFooter(Graphics g, String footer) {
        this.effects[1].draw(g, footer, GameConfig.footerX, GameConfig.footerY, 1, 2);
    }

    private void drawValue(Graphics g, String text, int x, int y) {
        this.effects[4].draw(g, text, x, y, 4, 2);
    }

    private void drawLabel(Graphics g, String text, int x, int y) {
        this.effects[6].draw(g, text, x, y, 1, 2);
    }

    private void setTab(int tab, int index) {
        // Every tab change clears lastState.
        this.lastState = 0;
        
        if (tab == 3) {
            // Updates current textual caption defined for sub tabs
            this.caption = GameConfig.menuHelpTexts[this.cursor];
        }
        
        for (int i = 0; i < this.mapNames.length; i++) {
            if (i == index) {
                // Tab 3 uses animations 4 and 3 for selected and unselected. Every other tab value
                // uses 1 and 0.
                if (tab == 3) {
                    this.menuButtons[i].setAnimation(4, -1);
                } else {
                    this.menuButtons[i].setAnimation(1, -1);
                }
            } else if (tab == 3) {
                this.menuButtons[i].setAnimation(3, -1);
            } else {
                this.menuButtons[i].setAnimation(0, -1);
            }
        }
    }

    private void updateUpgradeMenu() {
        for (int i = 0; i < GameConfig.mainMenuTexts[5].length; i++) {
            this.menuButtons[i].update();
        }
        
        if (this.phase == 0) {
            // Only one key is handled per frame, and the keys are cleared each frame so a held
            // press is not reapplied.
            if (InputKeys.upPressed()) {
                this.cursor--;
                // Wraps around: moving up from 0 lands on the last entry.
                if (this.cursor < 0) this.cursor += GameConfig.mainMenuTexts[5].length;
                this.setTab(2, this.cursor);
            } else if (InputKeys.downPressed()) {
                this.cursor++;
                if (this.cursor >= GameConfig.mainMenuTexts[5].length) this.cursor = 0;
                this.setTab(2, this.cursor);
            } else if (InputKeys.actionPressed() || InputKeys.selectPressed()) {
                this.menuButtons[this.cursor].setAnimation(2, 1);
                this.phase = 1;
            } else if (InputKeys.backPressed()) {
                this.state = 0;
            }
            
            InputKeys.clearKeys();
        } else if (this.phase == 1) {
            // Input is discarded while the press animation plays. The entry acts only once it
            // finishes.
            InputKeys.clearKeys();
            
            // Execute the selected shop task once the button animation is done
            if (this.menuButtons[this.cursor].animation.isAnimationDone()) {
                this.phase = 0;
                this.menuButtons[this.cursor].setAnimation(1, -1);
                
                switch (this.cursor) {
                    case 0: // Gold, unless already at the maximum
                        // At 99999 gold or more, a message is shown instead of starting level 2.
                        if (InputKeys.gold >= 99999) {
                            MessageBox.showMessage("已达最高金钱！", true);
                        } else {
                            this.canvas.startLevel(2);
                        }
                        break;
                    case 1: // Double experience mode, unless already enabled
                        // If unlock 3 is already enabled, only a message is shown.
                        if (Unlocks.isEnabled(3)) {
                            MessageBox.showMessage("已开启双倍经验模式！", true);
                        } else {
                            this.canvas.startLevel(3);
                        }
                        break;
                }
            }
        }
    }

    private void updateMainMenu() {
        for (int i = 0; i < GameConfig.mainMenuTexts[3].length; i++) {
            this.menuButtons[i].update();
        }
        
        if (this.phase == 0) {
            if (InputKeys.upPressed()) {
                this.cursor--;
                if (this.cursor < 0) this.cursor += GameConfig.mainMenuTexts[3].length;
                this.setTab(2, this.cursor);
            } else if (InputKeys.downPressed()) {
                this.cursor++;
                if (this.cursor >= GameConfig.mainMenuTexts[3].length) this.cursor = 0;
                this.setTab(2, this.cursor);
            } else if (InputKeys.actionPressed() || InputKeys.selectPressed()) {
                this.menuButtons[this.cursor].setAnimation(2, 1);
                this.phase = 1;
            } else if (InputKeys.backPressed()) {
                this.state = 0;
            }
            
            InputKeys.clearKeys();
        } else if (this.phase == 1) {
            InputKeys.clearKeys();
            
            // Apply functional branching based on user menu choices
            if (this.menuButtons[this.cursor].animation.isAnimationDone()) {
                this.phase = 0;
                this.menuButtons[this.cursor].setAnimation(1, -1);
                
                switch (this.cursor) {
                    case 0: // Close the menu
                        this.state = 0;
                        break;
                        
                    case 1: // Navigate to Stats tracking screen
                        InputKeys.clearKeys();
                        
                        this.cursor = 0;
                        this.cursor = 0;
                        // mapNames is restored before setTab, because setTab and updateActionMenu
                        // iterate it and the crafting entry may have replaced it.
                        this.mapNames = GameConfig.mainMenuTexts[2];
                        
                        this.setTab(3, this.cursor);
                        this.state = 3;
                        break;
                        
                    case 2: // Game Save routine
                        // The game is saved before the confirmation text is wrapped. wrapTextLeft
                        // also resets the left-box scroll fields.
                        this.saveGame();
                        this.dialogLines = wrapTextLeft(GameConfig.saveSuccessText, GameConfig.dialogWidth, GameConfig.dialogHeight);
                        this.state = 33;
                        break;
                        
                    case 3:
                        this.cursor = 0;
                        this.setTab(21, this.cursor);
                        this.state = 21;
                        break;
                        
                    case 4:
                        this.state = 26;
                        break;
                        
                    case 5: // Save and switch to the map state
                        // Progress is saved before the scene hands control to the map state.
                        this.saveGame();
                        this.canvas.mapState.title = 1;
                        this.canvas.setGameState(this.canvas.mapState, 0, true, true, true);
                        break;
                }
            }
        }
    }

    private void updateSkillMenu() {
        // The buttons updated follow mainMenuTexts[3], while the cursor wraps on mainMenuTexts[4].
        for (int i = 0; i < GameConfig.mainMenuTexts[3].length; i++) {
            this.menuButtons[i].update();
        }
        
        if (this.phase == 0) {
            if (InputKeys.upPressed()) {
                this.cursor--;
                if (this.cursor < 0) this.cursor += GameConfig.mainMenuTexts[4].length;
                this.setTab(2, this.cursor);
            } else if (InputKeys.downPressed()) {
                this.cursor++;
                if (this.cursor >= GameConfig.mainMenuTexts[4].length) this.cursor = 0;
                this.setTab(2, this.cursor);
            } else if (InputKeys.actionPressed() || InputKeys.selectPressed()) {
                this.menuButtons[this.cursor].setAnimation(2, 1);
                this.phase = 1;
            } else if (InputKeys.backPressed()) {
                // Back returns to state 2 with entry 3 highlighted.
                this.cursor = 3;
                this.setTab(2, this.cursor);
                this.state = 2;
            }
            
            InputKeys.clearKeys();
        } else if (this.phase == 1) {
            InputKeys.clearKeys();
            
            // Show the chosen help text
            if (this.menuButtons[this.cursor].animation.isAnimationDone()) {
                this.phase = 0;
                this.menuButtons[this.cursor].setAnimation(1, -1);
                
                switch (this.cursor) {
                    case 0: // Intro detail routing
                        // The text lines are built before the state changes to the matching text
                        // screen.
                        GameData.textLines = GameData.buildLines(GameConfig.gameIntroText, 0);
                        this.state = 22;
                        break;
                    case 1: // Interface mapping details
                        GameData.textLines = GameData.buildLines(GameConfig.controlHelpText, 0);
                        this.state = 23;
                        break;
                    case 2: // Attribute logic
                        GameData.textLines = GameData.buildLines(GameConfig.statusHelpText, 0);
                        this.state = 24;
                        break;
                    case 3: // General gameplay tips
                        GameData.textLines = GameData.buildLines(GameConfig.tipsText, 0);
                        this.state = 25;
                        break;
                }
            }
        }
    }

    private void updateActionMenu() {
        for (int i = 0; i < this.mapNames.length; i++) {
            this.menuButtons[i].update();
        }
        
        // This is a two-column grid. Up and down move by 2, and wrapping keeps the cursor in the
        // same column.
        if (this.phase == 0) {
            if (InputKeys.upPressed()) {
                this.cursor -= 2;
                // This keeps the column only when mapNames.length is even. With 6 entries, cursor
                // 0 becomes -2, then 4. With an odd length, the column would flip.
                if (this.cursor < 0) this.cursor += this.mapNames.length;
                this.setTab(3, this.cursor);
            } else if (InputKeys.downPressed()) {
                this.cursor += 2;
                // Modulo 2 wraps back to the first row but keeps the column. With 6 entries,
                // cursor 5 becomes 7, then 1.
                if (this.cursor >= this.mapNames.length) this.cursor %= 2;
                this.setTab(3, this.cursor);
            } else if (InputKeys.leftPressed()) {
                // The grid has two columns, even indices left and odd right, so left and right
                // both toggle the column. An odd-length list would let an even last index step one
                // past the end.
                if (this.cursor % 2 == 0) this.cursor++;
                else this.cursor--;
                this.setTab(3, this.cursor);
            } else if (InputKeys.rightPressed()) {
                if (this.cursor % 2 == 0) this.cursor++;
                else this.cursor--;
                this.setTab(3, this.cursor);
            } else if (InputKeys.actionPressed() || InputKeys.selectPressed()) {
                // Animation 5 is the pressed look for this grid. Step 519 restores 4, the selected
                // look that setTab(3) uses.
                this.menuButtons[this.cursor].setAnimation(5, 1);
                this.phase = 1;
            } else if (InputKeys.backPressed()) {
                this.state = STATE_MENU;
            }
            
            InputKeys.clearKeys();
        } else if (this.phase == 1) {
            InputKeys.clearKeys();
            
            // Apply logic routing depending on two-column representation indexes
            if (this.menuButtons[this.cursor].animation.isAnimationDone()) {
                this.phase = 0;
                this.menuButtons[this.cursor].setAnimation(4, -1);
                
                switch (this.cursor) {
                    case 0: // Show Core Battle Stats info
                        this.dialogLines = wrapTextLeft(
                                new StringBuffer().append("物理攻击:").append(this.units[this.selectedIndex2].physAttack).append(" - ").append(this.units[this.selectedIndex2].attackBonus).append("|")
                                .append("魔法攻击:").append(this.units[this.selectedIndex2].magicAttack).append("|")
                                .append("物理防御:").append(this.units[this.selectedIndex2].physDefense).append("|")
                                .append("魔法防御:").append(this.units[this.selectedIndex2].magicDefense).append("|")
                                .append("暴击:").append(this.units[this.selectedIndex2].critRate).toString(),
                                GameConfig.statsBoxWidth,
                                GameConfig.statsBoxHeight
                        );
                        this.state = 4;
                        break;
                        
                    case 1: // Open the equipment panel
                        // The chained assignments zero every listed field, so the equipment view
                        // opens at its first slot and scroll position.
                        this.animX = this.columnIndex = 0;
                        this.bankPanel.setAnimation(3, -1);
                        this.eventCount = this.equipPanel.selectedSlot = this.equipPanel.scrollOffset = 0;
                        
                        this.updateNpcName();
                        this.state = 5;
                        break;
                        
                    case 2: // Opens Inventory bag
                        this.bag.selected = 0;
                        this.attackIcon.setAnimation(6, -1);
                        this.loadSelectedDescription();
                        this.state = 6;
                        break;
                        
                    case 3: // Shows character layout positioning
                        if (this.formation.mode == 0) {
                            this.attackIcon.setAnimation(10, -1);
                            this.border.setPosition(GameConfig.menuCursorPositions[this.formation.index][0], GameConfig.menuCursorPositions[this.formation.index][1]);
                        } else {
                            this.attackIcon.setAnimation(9, -1);
                            // In any mode but 0, formation.index is taken to be at least 7. Index
                            // 7 maps to row 0 of menuCursorPositionsAlt.
                            this.border.setPosition(GameConfig.menuCursorPositionsAlt[this.formation.index - 7][0], GameConfig.menuCursorPositionsAlt[this.formation.index - 7][1]);
                        }
                        
                        this.formation.selectSlot(this.formation.index);
                        this.state = 7;
                        break;
                        
                    case 4: // Task list
                        this.loadTaskDescription();
                        this.state = 8;
                        break;
                        
                    case 5: { // Crafting
                        
                        this.selectedItem = null;
                        this.nextPath = null;
                        this.confirmState = 0;
                        this.cursor = 0;
                        this.listOffset = 0;
                        this.column = 0;
                        // mapNames is replaced here without resizing menuButtons, and setTab loops
                        // over mapNames.length. The stats screen reloads mainMenuTexts[2] before
                        // it uses setTab(3).
                        this.mapNames = GameConfig.shopItemTexts[4];
                        
                        this.highlightButton(this.cursor);
                        this.candidates.removeAllElements();
                        
                        // Collect the equipment items that have a positive count
                        if (this.equipPanel.slots[0].count > 0) {
                            this.candidates.addElement(this.equipPanel.slots[0]);
                        }
                        
                        for (int j = 0; j < this.equipPanel.itemLists[0].size(); j++) {
                            Item item;
                            if ((item = (Item) this.equipPanel.itemLists[0].elementAt(j)).count > 0) {
                                this.candidates.addElement(item);
                            }
                        }
                        
                        // An empty candidate list selects the second craft message instead of the
                        // first.
                        this.descLines = wrapTextRight(
                                (this.candidates.size() > 0) ? GameConfig.craftMessageTexts[0] : GameConfig.craftMessageTexts[1],
                                GameConfig.craftBoxWidth,
                                GameConfig.craftBoxHeight
                        );
                        
                        this.state = 9;
                        break;
                    }
                }
            }
        }
    }

    private static String[] wrapTextLeft(String t, int width, int height) {
        // Wraps the text and resets the scroll values for its box
        String[] lines = wrapText(t, width - 4);
        // This is the number of whole lines that fit in the box: height 60 with lineHeight 15
        // gives 4. The scroll fields are static, so they are shared by every BattleScene and reset
        // by each call.
        helpScrollStart = height / InputKeys.lineHeight;
        visibleLines = 0;
        helpTimer = GameConfig.scrollTimerStart;
        
        return lines;
    }

    /**
     * This has the same wrapping as wrapTextLeft but resets a separate set of static scroll
     * fields. A left box and a right box can therefore scroll independently.
     */
    private static String[] wrapTextRight(String t, int width, int height) {
        String[] lines = wrapText(t, width - 4);
        // Two pixels are taken from the height before dividing. Height 62 with lineHeight 15 gives
        // 4 lines.
        levelIndex = (height - 2) / InputKeys.lineHeight;
        mapHeight = 0;
        mapWidth = GameConfig.scrollTimerStart;
        
        return lines;
    }

    public static String[] wrapText(String t, int width) {
        // Splits on '|' and wraps each segment to the given width
        String[] segments = ResourceUtil.split(t, "|");
        Vector result = new Vector();
        
        for (int i = 0; i < segments.length; i++) {
            String[] parts = ResourceUtil.wrap(InputKeys.font, segments[i], width);
            for (int j = 0; j < parts.length; j++) {
                result.addElement(parts[j]);
            }
        }
        
        String[] temp = new String[result.size()];
        result.copyInto(temp);
        
        return temp;
    }

    private static void placeNear(Sprite sprite, int lineIndex, Sprite cursor) {
        // The anchor sits 40 to the right and 40 below the given text line of the sprite.
        int x = sprite.posX + 40;
        int y = sprite.posY + GameConfig.lineTopOffset + lineIndex * InputKeys.lineHeight + 40;
        
        // Anchor sprite slightly offset while safeguarding inside the viewport bounds
        if (x + 40 > InputKeys.screenWidth) x -= 80;
        // Only a bottom overflow flips upward by 80, to 40 above the line. If that flip goes above
        // 0, y falls back to the line's own top with no offset. For example, posY 200,
        // lineTopOffset 10, line 2, lineHeight 15 gives 280; on a 300-high screen 320 > 300, so y
        // becomes 200.
        if (y + 40 > InputKeys.screenHeight && (y -= 80) < 0) {
            y = sprite.posY + GameConfig.lineTopOffset + lineIndex * InputKeys.lineHeight;
        }
        
        cursor.setPosition(x, y);
    }
}
