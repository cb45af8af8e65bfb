package unnamed;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scene that draws a battle map with its weather, damage numbers and HUD, plus every menu, bag,
 * equipment, forge and shop screen that opens over it. The int field state picks which of these
 * paint draws.
 */
public final class BattleScene implements Scene {
    public GameCore canvas;
    public GameMap map;
    public int selectedIndex2;
    public Hero[] units;
    public StateBase state0;
    public int state;
    private int index = 0;
    private int index2 = 0;
    public static boolean drawing = false;
    public Formation formation;
    public ItemList bag;
    public EquipPanel equipPanel;
    private Sprite backButton;
    private Sprite cursor2;
    private Sprite attackSprite;
    private Sprite banner;
    private Sprite cloudLayer;
    private String[] mapNames;
    private Sprite[] menuButtons;
    private Sprite[] buttons;
    private TextLabel[] effects;
    private Sprite cancelButton;
    public Sprite bottomButton;
    private Sprite overlaySprite;
    public Sprite goldIcon;
    private Sprite arrow;
    private Sprite expIcon;
    private Sprite attackIcon;
    private Sprite coinIcon2;
    private Sprite arrowLayer;
    private Sprite cursorLayer;
    private Sprite bankPanel;
    private Sprite critIcon;
    private Sprite hintPanel;
    public Sprite coinIcon;
    private Sprite border;
    private Sprite attrPanel;
    private Button commandPanel;
    private Button bookSprite;
    private Button deathTrack;
    private Button leftButton;
    public Button closeButton;
    public Vector activeEntities = new Vector(3, 3);
    private Vector effects2 = new Vector(3, 3);
    public Image background;
    private String[] dialogLines;
    /**
     * Help and equipment-detail scroll state (first line, visible count, countdown) is static, so
     * every instance shares it and it keeps its value between visits to the screens that use it.
     */
    private static int helpScrollStart;
    private static int visibleLines;
    private static int helpTimer;
    private String[] descLines;
    /**
     * These statics hold the first shown description line and the number of visible lines, despite
     * their names. levelIndex is the countdown that advances them. They are shared by the forge
     * (9), shop (30 group) and result (45, 46) screens.
     */
    private static int mapWidth;
    private static int mapHeight;
    private static int levelIndex;
    private String[] confirmText;
    private String caption;
    private int hp;
    private int columnIndex;
    private int exp;
    private int eventCount;
    private Vector events = new Vector(3, 3);
    /**
     * Preview stats in the order min attack, max attack, magic attack, defense, magic defense,
     * crit. Screen 5 compares them against the hero's current stats.
     */
    private int[] palette = new int[6];
    public boolean dirty = false;
    private int attackerSkillId;
    private int attackerPower;
    private int attackerRange;
    private int column;
    private int listOffset;
    private int[] choiceCodes;
    private int counter;
    private int damage;
    private int confirmState;
    private Vector candidates = new Vector();
    private Item selectedItem;
    private Item nextPath;
    private int animX = 0;
    private int animY = 1;
    private int animStep = 10;
    private int effectType;
    private int effectParam;
    private int effectDirection;
    private int effectSize;
    private int effectStep;
    private int effectSpeed;
    private int effectDrift;
    private int[] rainX;
    private int[] rainY;
    private int[] frames;
    private boolean[] flakeLeft;
    private int[] costs;
    private int[] distances;
    private int[] flakeAmp;
    private int[] flakeSpeed;
    private int[] closedList;
    private int selectedIndex;
    private Image buffer;
    private Image fogImageNear;
    private Image fogImageFar;
    private int[] cloudX;
    private int[] cloudY;
    private boolean[] blocked;
    private int fadeLevel;
    private int shakeAmount;
    private int turnCount;
    private int currentState;
    private int lastState;

    /**
     * Draws one frame: map, map effects, damage numbers, name plate, weather, debug triggers and
     * map title, then the screen for the current state. Several steps advance animations, timers
     * and scroll offsets here, so their speed follows the repaint rate.
     */
    public final void paint(Graphics graphics) {
        map.render(graphics, 0, 0, true);
        for (int i = 0; i < effects2.size(); i++) {
            MapEffect effect = (MapEffect) effects2.elementAt(i);
            if (effect.active) {
                // Re-applies the effect's current action and loop count before each draw.
                effect.anim.setAction(effect.anim.action, effect.anim.loops);
                effect.anim.draw(graphics, effect.x - map.viewX, effect.y - map.viewY);
                // An effect stops drawing once its animation ends or runs out of loops. loops is
                // reset to 1 so the object can be shown again.
                if (effect.anim.isFinished() || effect.anim.loops <= 0) {
                    effect.active = false;
                    effect.anim.loops = 1;
                }
            }
        }
        // Each damage text is advanced and then drawn in the same pass, using the view offset to
        // convert map coordinates to screen coordinates.
        for (int i = 0; i < activeEntities.size(); i++) {
            ((DamageText) activeEntities.elementAt(i)).update();
            ((DamageText) activeEntities.elementAt(i)).draw(graphics, map.viewX, map.viewY);
        }
        // name plate of the first visible actor next to the hero
        for (Entity actor = map.actors.head; actor != null; actor = actor.next) {
            // Actors on the main hero's y row are skipped. This includes the hero itself when it
            // is in the list.
            if (actor.y != getMainHero().y) {
                if (((Drawable) actor).visible && getMainHero().isNear(actor)) {
                    if (actor.name != null) {
                        // (screenWidth - nameWidth) >> 1 centres the text, and the panel is 10 px
                        // wider with 5 px on each side. With a 240 px screen and a 60 px name:
                        // (180 >> 1) - 5 = 85, width 70, so the panel runs 85..155 around the
                        // centre at 120.
                        TextRenderer.drawPanel(graphics, (InputKeys.screenWidth - InputKeys.font.stringWidth(actor.name) >> 1) - 5,
                                InputKeys.fontHeight, InputKeys.font.stringWidth(actor.name) + 10, InputKeys.fontHeight + 10,
                                8046847, 1148086);
                        graphics.setColor(-1);
                        TextRenderer.drawText(graphics, actor.name, InputKeys.screenWidth >> 1, InputKeys.fontHeight + 5, 17);
                    }
                    // Stops at the first visible actor near the hero even when it has no name, so
                    // at most one plate is drawn.
                    break;
                }
            }
        }
        // weather overlay: 1 rain, 2 snow, 3 fog
        if (effectType > 0) {
            switch (effectType) {
                // Rain: every drop gets a new random position and length each frame. effectSpeed
                // must be nonzero or the modulo throws ArithmeticException.
                case 1: {
                    graphics.setColor(-1);
                    // rainX, rainY and frames must hold at least effectSize entries.
                    for (int i = 0; i < effectSize; i++) {
                        int dropX = ResourceUtil.random() % InputKeys.screenWidth;
                        int dropY = ResourceUtil.random() % InputKeys.screenHeight;
                        int length = ResourceUtil.random() % effectSpeed + effectStep;
                        // The top end is shifted left by length * effectDrift / 10. A 12 px drop
                        // with drift 5 starts 6 px left of its bottom end.
                        graphics.drawLine(dropX - length * effectDrift / 10, dropY, dropX, dropY + length);
                        // Each slot counts down 3..0. When it reaches 0, the current drop's lower
                        // end becomes the slot's new splash point and the count restarts at 3.
                        if (frames[i] == 0) {
                            rainX[i] = dropX;
                            rainY[i] = dropY + length;
                            frames[i] = 3;
                        } else {
                            frames[i]--;
                        }
                    }
                    for (int i = 0; i < effectSize; i++) {
                        // Side ticks appear only in the first frames of a splash and move outward
                        // by the remaining count.
                        if (frames[i] > 1) {
                            graphics.drawLine(rainX[i] - 3 - frames[i], rainY[i] - 3, rainX[i] - 3 - frames[i], rainY[i] - 3);
                            graphics.drawLine(rainX[i] + 3 + frames[i], rainY[i] - 3, rainX[i] + 3 + frames[i], rainY[i] - 3);
                        }
                        // The splash ellipse shrinks with the count. Precedence gives 6 - ((3 - f)
                        // << 1), so f=3 gives 10x6, f=2 gives 7x4, f=1 gives 4x2 and f=0 gives
                        // 1x0.
                        graphics.drawArc(rainX[i] - frames[i], rainY[i] + (6 - frames[i]), 10 - (3 - frames[i]) * 3,
                                6 - (3 - frames[i] << 1), 0, 360);
                    }
                    break;
                }
                // Snow: costs holds x, distances holds y and closedList holds the flake size.
                // flakeLeft, flakeAmp and flakeSpeed are indexed by the same i. All six arrays
                // must be at least costs.length long.
                case 2: {
                    // A gust moves every flake by 1 px per frame for its remaining frames: 0 moves
                    // down, 1 up, 2 left, 3 right.
                    if (shakeAmount > 0) {
                        shakeAmount--;
                        switch (turnCount) {
                            case 0:
                                for (int i = 0; i < distances.length; i++) {
                                    distances[i]++;
                                }
                                break;
                            case 1:
                                for (int i = 0; i < distances.length; i++) {
                                    distances[i]--;
                                }
                                break;
                            case 2:
                                for (int i = 0; i < costs.length; i++) {
                                    costs[i]--;
                                }
                                break;
                            case 3:
                                for (int i = 0; i < costs.length; i++) {
                                    costs[i]++;
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With no gust running, there is a 1-in-100 chance each frame to start a
                        // 120-frame gust in a random one of the four directions.
                        shakeAmount = ResourceUtil.chance(1, 100) ? 120 : 0;
                        if (shakeAmount > 0) {
                            turnCount = ResourceUtil.random() % 4;
                        }
                    }
                    graphics.setColor(-1);
                    for (int i = 0; i < costs.length; i++) {
                        // MIDP drawRect covers width+1 by height+1 pixels, so size 0 draws one
                        // pixel and size 1 draws a 2x2 square.
                        graphics.drawRect(costs[i], distances[i], closedList[i], closedList[i]);
                    }
                    // (n + 20) % 19 is the same as (n + 1) % 19. For example 18 gives 38 % 19 = 0.
                    // The counter cycles 0..18, so drift is re-rolled once every 19 frames.
                    selectedIndex = (selectedIndex + 20) % 19;
                    if (selectedIndex == 0) {
                        int start = ResourceUtil.random() % 10;
                        int step = ResourceUtil.random() % 10 + 1;
                        // Only every step-th flake from a random start (step 1..10) is re-rolled,
                        // so flakes change direction at different times.
                        for (int i = start; i < costs.length; i += step) {
                            flakeLeft[i] = ResourceUtil.random() % 2 == 0;
                            // Horizontal speed is effectDirection plus 0 or 1.
                            flakeAmp[i] = ResourceUtil.random() % 2 + effectDirection;
                            flakeSpeed[i] = 1 + ResourceUtil.random() % 2;
                        }
                    }
                    for (int i = 0; i < costs.length; i++) {
                        distances[i] += flakeSpeed[i];
                        costs[i] = flakeLeft[i] ? costs[i] - flakeAmp[i] : costs[i] + flakeAmp[i];
                        costs[i] %= InputKeys.screenWidth;
                        // A flake that reaches the bottom restarts at the top with a new x, drift,
                        // fall speed and size. The size is 1 when random() % 3 is 0.
                        if (distances[i] >= InputKeys.screenHeight) {
                            distances[i] = 0;
                            costs[i] = ResourceUtil.random() % InputKeys.screenWidth;
                            flakeLeft[i] = ResourceUtil.random() % 2 == 0;
                            flakeAmp[i] = ResourceUtil.random() % 2 + effectDirection;
                            flakeSpeed[i] = 1 + ResourceUtil.random() % 2;
                            closedList[i] = ResourceUtil.random() % 3 < 1 ? 1 : 0;
                        }
                    }
                    break;
                }
                case 3: {
                    // The buffer image is tiled over the whole screen. screenWidth / tileWidth + 1
                    // columns cover any remainder: 240 / 64 = 3, plus 1 gives 4 tiles, which is
                    // 256 px.
                    for (int i = 0; i < InputKeys.screenWidth / buffer.getWidth() + 1; i++) {
                        for (int j = 0; j < InputKeys.screenHeight / buffer.getHeight() + 1; j++) {
                            graphics.drawImage(buffer, i * buffer.getWidth(), j * buffer.getHeight(), 20);
                        }
                    }
                    for (int i = 0; i < effectSize; i++) {
                        // blocked[i] picks the near or far fog image for each cloud. cloudX,
                        // cloudY and blocked need effectSize entries.
                        graphics.drawImage(blocked[i] ? fogImageNear : fogImageFar, cloudX[i], cloudY[i], 20);
                        // fadeLevel is the horizontal speed per frame and may be negative. Clouds
                        // wrap on whichever side they fully leave and reappear at a random height.
                        cloudX[i] += fadeLevel;
                        if (cloudX[i] > InputKeys.screenWidth) {
                            cloudX[i] = -(blocked[i] ? fogImageNear.getWidth() : fogImageFar.getWidth());
                            cloudY[i] = ResourceUtil.randomBelow(InputKeys.screenHeight);
                        } else if (cloudX[i] + (blocked[i] ? fogImageNear.getWidth() : fogImageFar.getWidth()) < 0) {
                            cloudX[i] = InputKeys.screenWidth;
                            cloudY[i] = ResourceUtil.randomBelow(InputKeys.screenHeight);
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
        // In debug builds, each trigger's bounds are outlined (-16776961 is opaque blue) in screen
        // coordinates.
        if (Config.debug) {
            for (int i = 0; i < map.triggers.size(); i++) {
                Marker marker = (Marker) map.triggers.elementAt(i);
                graphics.setColor(-16776961);
                graphics.drawRect(marker.bounds.x - map.viewX, marker.bounds.y - map.viewY, marker.bounds.width,
                        marker.bounds.height);
            }
        }
        TextRenderer.drawBorderedText(graphics, map.title, InputKeys.screenWidth, 0, 24, 0, 16777215);
        graphics.setFont(InputKeys.font);
        switch (state) {
            // Main HUD. The clip is saved first because the bars below draw through narrowed clips
            // and must restore it.
            case 0: {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.setFont(InputKeys.font);
                // units[selectedIndex2] must exist whenever state 0 is shown.
                if (InputKeys.showOverlay && !units[selectedIndex2].isActive()) {
                    overlaySprite.update();
                    overlaySprite.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                }
                if (dirty) {
                    backButton.anim.setAction(2, -1);
                    backButton.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                    TextRenderer.drawBorderedText(graphics,
                            new StringBuffer().append(LevelTable.entries[attackerSkillId].rank).append("\u7ea7")
                            .append(LevelTable.entries[attackerSkillId].name).toString(), GameConfig.heroNameX,
                            GameConfig.heroNameY, 33, GameConfig.labelColor, GameConfig.labelOutline);
                    backButton.anim.setAction(1, -1);
                    // Level bar width is attackerPower * levelBarWidth / attackerRange.
                    // attackerRange must be nonzero.
                    int barWidth = attackerPower * GameConfig.levelBarWidth / attackerRange;
                    // Any positive value shows at least 1 px, even when integer division gives 0.
                    if (attackerPower > 0 && barWidth <= 0) {
                        barWidth = 1;
                    }
                    // Clipping to barWidth and then drawing the full bar sprite shows only the
                    // filled part.
                    graphics.setClip(GameConfig.levelBarX - GameConfig.levelBarWidth / 2, GameConfig.levelBarY - 2 - 2, barWidth,
                            GameConfig.levelBarHeight);
                    backButton.draw(graphics, GameConfig.levelBarX, GameConfig.levelBarY - 2);
                }
                if (events.size() > 0) {
                    attrPanel.anim.setAction(1, -1);
                    // Resets the level-bar clip before the notice strip is drawn.
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    // Shift binds looser than plus, so this is (0 + screenWidth) >> 1, the screen
                    // centre.
                    attrPanel.draw(graphics, 0 + InputKeys.screenWidth >> 1, 215);
                    // Notices are clipped to a fixed 220x22 strip so scrolling text stays inside
                    // the panel.
                    graphics.setClip(50, 204, 220, 22);
                    for (int i = 0; i < events.size(); i++) {
                        ((Notice) events.elementAt(i)).draw(graphics);
                    }
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                // Quick slots and bars are hidden on the map whose title equals this literal.
                if (!map.title.equals("\u53e4\u6218\u573a")) {
                    for (int i = 0; i < bag.quickItems.length; i++) {
                        // -1 marks an empty quick slot. Item ids are 1-based, hence the - 1 into
                        // SkillTable.
                        if (bag.quickItems[i] != -1) {
                            goldIcon.anim.setAction(SkillTable.entries[bag.quickItems[i] - 1].icon, -1);
                            goldIcon.draw(graphics, GameConfig.quickSlotPos[i][0], GameConfig.quickSlotPos[i][1]);
                        }
                    }
                    // Skill slot i is drawn at quickSlotPos[i + 2], after the item slots. Its icon
                    // action is the skill id + 12.
                    for (int i = 0; i < formation.skillSlots.length; i++) {
                        if (formation.skillSlots[i] != -1) {
                            arrowLayer.anim.setAction(formation.skillSlots[i] + 12, -1);
                            arrowLayer.draw(graphics, GameConfig.quickSlotPos[i + 2][0], GameConfig.quickSlotPos[i + 2][1]);
                            if (formation.cooldowns[i] > 0) {
                                // cooldown shade over the skill icon
                                int shadeHeight;
                                // Shade height scales the remaining cooldown to the 20 px icon,
                                // with a minimum of 1 px while cooling. Cooldown 30 of 120 gives
                                // 600 / 120 = 5 px. The entry's cooldown must be nonzero.
                                if ((shadeHeight = formation.cooldowns[i] * 20
                                        / ItemTable.entries[formation.skillSlots[i]].cooldown) == 0) {
                                    shadeHeight = 1;
                                }
                                // The shade is anchored at the icon's bottom edge (centre + 10)
                                // and grows upward.
                                int shadeTop = GameConfig.quickSlotPos[i + 2][1] + 10 - shadeHeight;
                                graphics.setColor(57, 54, 51);
                                graphics.fillRect(GameConfig.quickSlotPos[i + 2][0] - 10, shadeTop, 20, shadeHeight);
                            }
                        }
                    }
                    backButton.anim.setAction(0, -1);
                    backButton.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                    bottomButton.anim.setAction(7, -1);
                    // The HP, MP and EXP bars use the same scale-and-clip pattern as the level
                    // bar. maxHp, maxMp and maxExp must be nonzero. For example, hp 3 of 1000 on a
                    // 50 px bar gives 0, which is raised to 1.
                    GameConfig.hpBarFill = units[selectedIndex2].hp * GameConfig.hpBarWidth / units[selectedIndex2].maxHp;
                    if (units[selectedIndex2].hp > 0 && GameConfig.hpBarFill <= 0) {
                        GameConfig.hpBarFill = 1;
                    }
                    graphics.setClip(GameConfig.hpBarX, GameConfig.hpBarY - 1, GameConfig.hpBarFill, GameConfig.hpBarHeight);
                    bottomButton.draw(graphics, GameConfig.hpBarX + (GameConfig.hpBarWidth >> 1), GameConfig.hpBarY);
                    bottomButton.anim.setAction(8, -1);
                    GameConfig.mpBarFill = units[selectedIndex2].mp * GameConfig.mpBarWidth / units[selectedIndex2].maxMp;
                    if (units[selectedIndex2].mp > 0 && GameConfig.mpBarFill <= 0) {
                        GameConfig.mpBarFill = 1;
                    }
                    graphics.setClip(GameConfig.mpBarX, GameConfig.mpBarY - 1, GameConfig.mpBarFill, GameConfig.mpBarHeight);
                    bottomButton.draw(graphics, GameConfig.mpBarX + (GameConfig.mpBarWidth >> 1), GameConfig.mpBarY);
                    bottomButton.anim.setAction(9, -1);
                    GameConfig.expBarFill = units[selectedIndex2].exp * GameConfig.expBarWidth / units[selectedIndex2].maxExp;
                    if (units[selectedIndex2].exp > 0 && GameConfig.expBarFill <= 0) {
                        GameConfig.expBarFill = 1;
                    }
                    graphics.setClip(GameConfig.expBarX, GameConfig.expBarY - 2, GameConfig.expBarFill, GameConfig.expBarHeight);
                    bottomButton.draw(graphics, GameConfig.expBarX + (GameConfig.expBarWidth >> 1), GameConfig.expBarY);
                    effects[3].draw(graphics, Integer.toString(units[selectedIndex2].level), GameConfig.levelTextX,
                            GameConfig.levelTextY, 1, 2);
                    // Restores the clip saved at the start of this screen so the softkey labels
                    // are not cut.
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                }
                drawTitle(graphics, "\u7cfb\u7edf", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                // The right softkey is drawn only when store feature 1 is enabled. The return and
                // the break end paint the same way.
                if (StoreConfig.isEnabled(1)) {
                    drawTitle(graphics, "\u5546\u57ce", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                break;
            }
            // Full-screen defeat message over black. It hides everything drawn so far.
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, InputKeys.screenWidth, InputKeys.screenHeight);
                graphics.setFont(InputKeys.largeFont);
                TextRenderer.drawBorderedText(graphics, "\u82f1\u96c4\u4f60\u5df2\u7ecf\u91cd\u4f24", InputKeys.screenWidth / 2,
                        InputKeys.screenHeight / 2, 65, -16777216, -65536);
                graphics.setFont(InputKeys.font);
                TextRenderer.drawBorderedText(graphics, "\u6309\u4efb\u610f\u952e\u952e\u7ee7\u7eed", InputKeys.screenWidth / 2,
                        InputKeys.screenHeight - 10, 65, -16777216, -65536);
                return;
            // 2 and 33 share the system menu. 33 puts a message box where the right softkey label
            // would be.
            case 2:
            case 33:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + 10);
                drawFooter(graphics, "\u7cfb\u7edf");
                // menuButtons needs at least as many entries as menuLabels[3].
                for (int i = 0; i < GameConfig.menuLabels[3].length; i++) {
                    drawButtonLabel(graphics, menuButtons[i], GameConfig.menuLabels[3][i], InputKeys.screenWidth >> 1,
                            GameConfig.menuTop + i * GameConfig.menuGap);
                }
                if (state == 33) {
                    drawMessageBox(graphics, dialogLines);
                } else {
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                }
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                return;
            case 3:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + 10);
                drawFooter(graphics, "\u4eba\u7269\u72b6\u6001");
                // Two-column layout: even indexes go left, odd go right, and i / 2 gives the row.
                for (int i = 0; i < mapNames.length; i++) {
                    int x = i % 2 == 0 ? GameConfig.statusLeftX : GameConfig.statusRightX;
                    int y = GameConfig.statusTop + i / 2 * GameConfig.statusRowGap;
                    drawButtonLabel(graphics, menuButtons[i], mapNames[i], x, y);
                }
                attrPanel.anim.setAction(0, -1);
                attrPanel.draw(graphics, GameConfig.portraitX, GameConfig.portraitY);
                drawWrappedText(graphics, caption, GameConfig.profileX, GameConfig.profileY, GameConfig.profileWidth,
                        GameConfig.profileHeight);
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            // Hero info panel showing HP, MP and level of units[selectedIndex2].
            case 4:
                drawDialogBox(graphics, 3749427, 9848623, GameConfig.infoBoxX, GameConfig.infoBoxY, GameConfig.infoBoxWidth,
                        GameConfig.infoBoxHeight);
                bottomButton.setAction(5, -1);
                bottomButton.draw(graphics, GameConfig.infoIconX, GameConfig.infoIconY);
                drawLabel(graphics, "\u751f\u547d", GameConfig.hpLabelX, GameConfig.hpLabelY);
                drawLabel(graphics, "\u6cd5\u529b", GameConfig.mpLabelX, GameConfig.mpLabelY);
                graphics.setFont(InputKeys.font);
                TextRenderer.drawBorderedText(graphics,
                        new StringBuffer().append(units[selectedIndex2].hp).append("/").append(units[selectedIndex2].maxHp)
                        .toString(), GameConfig.hpValueX, GameConfig.hpValueY + (20 - InputKeys.fontHeight) / 2, 20,
                        GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics,
                        new StringBuffer().append("").append(units[selectedIndex2].mp).append("/")
                        .append(units[selectedIndex2].maxMp).toString(), GameConfig.mpValueX,
                        GameConfig.mpValueY + (20 - InputKeys.fontHeight) / 2, 20, GameConfig.textColor, GameConfig.textOutline);
                drawLabel(graphics, "\u7b49\u7ea7", GameConfig.levelLabelX, GameConfig.levelLabelY);
                TextRenderer.drawBorderedText(graphics, Integer.toString(units[selectedIndex2].level), GameConfig.levelValueX,
                        GameConfig.levelValueY + (15 - InputKeys.fontHeight) / 2, 20, GameConfig.textColor,
                        GameConfig.textOutline);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            // Equipment screen and its popups: 17 is the action popup, 18 and 19 are message
            // boxes, 31 is the sell list and 43 is a confirm box.
            case 5:
            case 17:
            case 18:
            case 19:
            case 31:
            case 43: {
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + 10);
                effects[7].draw(graphics, GameConfig.optionLabels[6][equipPanel.tab], GameConfig.equipTitleX,
                        GameConfig.equipTitleY, 1, 2);
                bankPanel.update();
                bankPanel.draw(graphics, GameConfig.equipTitleX, GameConfig.equipTitleY);
                int tabX = GameConfig.equipTabLeftX - (GameConfig.equipTabWidth >> 1);
                int tabY = GameConfig.equipTabY - (GameConfig.equipTabHeight >> 1);
                graphics.setColor(3482126);
                graphics.fillRect(tabX, tabY, GameConfig.equipTabWidth, GameConfig.equipTabHeight);
                graphics.fillRect(GameConfig.equipTabRightX - (GameConfig.equipTabWidth >> 1), tabY, GameConfig.equipTabWidth,
                        GameConfig.equipTabHeight);
                // The grid is 3 columns with 9 cells (3 rows) visible. topRow keeps the cursor on
                // the last visible row. Cursor 10 gives (10 - 9) / 3 + 1 = 1, so indexes 3..11 are
                // shown.
                equipPanel.topRow = equipPanel.cursor < 9 ? 0 : (equipPanel.cursor - 9) / 3 + 1;
                for (int i = equipPanel.topRow * 3; i < equipPanel.lists[equipPanel.tab].size()
                        && i < equipPanel.topRow * 3 + 9; i++) {
                    // Equipment ids are 1-based, hence the - 1 into EquipTable.
                    int id = ((Item) equipPanel.lists[equipPanel.tab].elementAt(i)).id;
                    goldIcon.setAction(EquipTable.entries[id - 1].icon, -1);
                    goldIcon.draw(graphics, GameConfig.equipGridX + i % 3 * GameConfig.equipCellWidth,
                            GameConfig.equipGridY + (i - equipPanel.topRow * 3) / 3 * GameConfig.equipCellHeight);
                }
                units[selectedIndex2].portrait.setAction(0, -1);
                units[selectedIndex2].portrait.draw(graphics, GameConfig.equipHeroX, GameConfig.equipHeroY);
                for (int i = 0; i < equipPanel.equipped.length; i++) {
                    int id;
                    // An equipped slot with id 0 or less is treated as empty.
                    if ((id = equipPanel.equipped[i].id) > 0) {
                        goldIcon.setAction(EquipTable.entries[id - 1].icon, -1);
                        goldIcon.draw(graphics, GameConfig.equipSlotPos[i][0], GameConfig.equipSlotPos[i][1]);
                    }
                }
                cursorLayer.anim.setAction(0, -1);
                cursorLayer.draw(graphics, GameConfig.equipTabLeftX, GameConfig.equipTabY);
                cursorLayer.anim.setAction(1, -1);
                cursorLayer.draw(graphics, GameConfig.equipTabRightX, GameConfig.equipTabY);
                // A scrollbar appears only above 9 items. Then (size - 1) / 3 is at least 3, so
                // the division is safe. With 10 items, cursor 9 and a range of 60, the thumb sits
                // at 60 * 3 / 3 = 60 below the top.
                if (equipPanel.lists[equipPanel.tab].size() > 9) {
                    expIcon.anim.setAction(5, -1);
                    expIcon.draw(graphics, GameConfig.equipScrollX, GameConfig.equipScrollY);
                    int thumbY = GameConfig.equipThumbRange * (equipPanel.cursor / 3)
                            / ((equipPanel.lists[equipPanel.tab].size() - 1) / 3) + GameConfig.equipThumbTop;
                    expIcon.anim.setAction(4, -1);
                    expIcon.draw(graphics, GameConfig.equipScrollX, thumbY);
                }
                // eventCount 0 means focus is on the equipped slots. equipPanel.tab then also
                // indexes the highlighted slot in equipSlotPos.
                if (eventCount == 0) {
                    hintPanel.anim.setAction(0, -1);
                    hintPanel.draw(graphics, GameConfig.equipSlotPos[equipPanel.tab][0],
                            GameConfig.equipSlotPos[equipPanel.tab][1] + 5);
                    if (equipPanel.equipped[equipPanel.tab].id > 0) {
                        effects[7].draw(graphics, "0\u952e\u5378\u8f7d", GameConfig.equipTabRightX, GameConfig.equipTitleY, 1, 2);
                    }
                }
                graphics.setColor(9848623);
                graphics.fillRect(GameConfig.equipInfoX, GameConfig.equipInfoY, GameConfig.equipInfoWidth,
                        GameConfig.equipInfoHeight);
                graphics.fillRect(GameConfig.equipInfoX, GameConfig.equipStatsY, GameConfig.equipInfoWidth,
                        GameConfig.equipStatsHeight);
                graphics.setColor(3749427);
                graphics.drawRect(GameConfig.equipInfoX, GameConfig.equipInfoY, GameConfig.equipInfoWidth,
                        GameConfig.equipInfoHeight);
                graphics.drawRect(GameConfig.equipInfoX, GameConfig.equipStatsY, GameConfig.equipInfoWidth,
                        GameConfig.equipStatsHeight);
                // eventCount 1 means focus is on the grid: a cursor frame is drawn plus the
                // selected item's caption.
                if (eventCount == 1) {
                    border.anim.nextFrame();
                    border.draw(graphics, GameConfig.equipGridX - 1 + equipPanel.cursor % 3 * GameConfig.equipCellWidth,
                            GameConfig.equipGridY - 1 + (equipPanel.cursor - equipPanel.topRow * 3) / 3 * GameConfig.equipCellWidth);
                    drawWrappedText(graphics, caption, GameConfig.equipInfoX + 6, GameConfig.equipInfoY,
                            GameConfig.equipInfoWidth - 12, GameConfig.equipInfoHeight);
                }
                if (state == 43 || state == 31) {
                    coinIcon.anim.setAction(0, -1);
                    coinIcon.draw(graphics, GameConfig.equipCoinX, GameConfig.equipCoinY);
                    drawValue(graphics, Integer.toString(InputKeys.gold), GameConfig.equipGoldX, GameConfig.equipGoldY);
                }
                graphics.setFont(InputKeys.font);
                TextRenderer.drawBorderedText(graphics, "\u4eba\u7269\u5c5e\u6027", GameConfig.attrTitlePos[0],
                        GameConfig.attrTitlePos[1] + 4, 17, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u7269\u653b:", GameConfig.statLeftX, GameConfig.statRow1Y + 4, 20,
                        GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u9b54\u653b:", GameConfig.statLeftX, GameConfig.statRow2Y + 4 + 2, 20,
                        GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u7269\u9632:", GameConfig.statRightX, GameConfig.statRow2Y + 4 + 2, 20,
                        GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u9b54\u9632:", GameConfig.statLeftX, GameConfig.statRow3Y + 4 + 4, 20,
                        GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u66b4\u51fb:", GameConfig.statRightX, GameConfig.statRow3Y + 4 + 4, 20,
                        GameConfig.labelColor, GameConfig.labelOutline);
                int labelWidth = InputKeys.font.stringWidth("\u7269\u653b:");
                Hero hero = units[selectedIndex2];
                // Without a preview, the hero's own stats are shown. With one, palette values are
                // shown and coloured against the hero's stats.
                if (eventCount == 0) {
                    TextRenderer.drawBorderedText(graphics,
                            new StringBuffer().append(hero.minAttack).append("-").append(hero.maxAttack).toString(),
                            GameConfig.statLeftX + labelWidth, GameConfig.statRow1Y + 4, 20, GameConfig.textColor,
                            GameConfig.textOutline);
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(hero.magicAttack).append("").toString(),
                            GameConfig.statLeftX + labelWidth, GameConfig.statRow2Y + 6, 20, GameConfig.textColor,
                            GameConfig.textOutline);
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(hero.defense).append("").toString(),
                            GameConfig.statRightX + labelWidth, GameConfig.statRow2Y + 6, 20, GameConfig.textColor,
                            GameConfig.textOutline);
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(hero.magicDefense).append("").toString(),
                            GameConfig.statLeftX + labelWidth, GameConfig.statRow3Y + 8, 20, GameConfig.textColor,
                            GameConfig.textOutline);
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(hero.crit).append("").toString(),
                            GameConfig.statRightX + labelWidth, GameConfig.statRow3Y + 8, 20, GameConfig.textColor,
                            GameConfig.textOutline);
                } else {
                    // green when the preview is better, red when it is worse
                    int outline = GameConfig.textOutline;
                    int minColor;
                    if (palette[0] > hero.minAttack) {
                        minColor = 1971840;
                    } else if (palette[0] < hero.minAttack) {
                        minColor = 16711680;
                    } else {
                        minColor = GameConfig.textColor;
                        outline = GameConfig.textOutline;
                    }
                    int minX = GameConfig.statLeftX + labelWidth;
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(palette[0]).append("").toString(), minX,
                            GameConfig.statRow1Y + 4, 20, minColor, outline);
                    // The dash and max value are placed after the measured width of the min value,
                    // so they follow its digit count.
                    int dashX = minX + InputKeys.font.stringWidth(new StringBuffer().append(palette[0]).append("").toString());
                    TextRenderer.drawBorderedText(graphics, "-", dashX, GameConfig.statRow1Y, 20, GameConfig.textColor,
                            GameConfig.textOutline);
                    int maxX = dashX + InputKeys.font.stringWidth("-");
                    int maxColor;
                    if (palette[1] > hero.maxAttack) {
                        maxColor = 1971840;
                    } else if (palette[1] < hero.maxAttack) {
                        maxColor = 16711680;
                    } else {
                        maxColor = GameConfig.textColor;
                        outline = GameConfig.textOutline;
                    }
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(palette[1]).append("").toString(), maxX,
                            GameConfig.statRow1Y + 4, 20, maxColor, outline);
                    int magicColor;
                    if (palette[2] > hero.magicAttack) {
                        magicColor = 1971840;
                    } else if (palette[2] < hero.magicAttack) {
                        magicColor = 16711680;
                    } else {
                        magicColor = GameConfig.textColor;
                        outline = GameConfig.textOutline;
                    }
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(palette[2]).append("").toString(),
                            GameConfig.statLeftX + labelWidth, GameConfig.statRow2Y + 6, 20, magicColor, outline);
                    int defenseColor;
                    if (palette[3] > hero.defense) {
                        defenseColor = 1971840;
                    } else if (palette[3] < hero.defense) {
                        defenseColor = 16711680;
                    } else {
                        defenseColor = GameConfig.textColor;
                        outline = GameConfig.textOutline;
                    }
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(palette[3]).append("").toString(),
                            GameConfig.statRightX + labelWidth, GameConfig.statRow2Y + 6, 20, defenseColor, outline);
                    int magicDefenseColor;
                    if (palette[4] > hero.magicDefense) {
                        magicDefenseColor = 1971840;
                    } else if (palette[4] < hero.magicDefense) {
                        magicDefenseColor = 16711680;
                    } else {
                        magicDefenseColor = GameConfig.textColor;
                        outline = GameConfig.textOutline;
                    }
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(palette[4]).append("").toString(),
                            GameConfig.statLeftX + labelWidth, GameConfig.statRow3Y + 8, 20, magicDefenseColor, outline);
                    int critColor;
                    if (palette[5] > hero.crit) {
                        critColor = 1971840;
                    } else if (palette[5] < hero.crit) {
                        critColor = 16711680;
                    } else {
                        critColor = GameConfig.textColor;
                        outline = GameConfig.textOutline;
                    }
                    TextRenderer.drawBorderedText(graphics, new StringBuffer().append(palette[5]).append("").toString(),
                            GameConfig.statRightX + labelWidth, GameConfig.statRow3Y + 8, 20, critColor, outline);
                }
                if (state == 17) {
                    coinIcon2.update();
                    coinIcon2.draw(graphics, coinIcon2.posX, coinIcon2.posY);
                    graphics.setColor(16777215);
                    // Popup rows are 19 px apart. hp holds the popup cursor row.
                    for (int i = 0; i < GameConfig.optionLabels[7].length; i++) {
                        effects[7].draw(graphics, GameConfig.optionLabels[7][i], coinIcon2.posX + GameConfig.popupTextX,
                                coinIcon2.posY + GameConfig.popupTextY + i * 19, 4, 2);
                    }
                    critIcon.update();
                    critIcon.draw(graphics, coinIcon2.posX + GameConfig.popupCursorX,
                            coinIcon2.posY + GameConfig.popupCursorY + hp * 19);
                } else if (state == 18 || state == 19) {
                    drawMessageBox(graphics, descLines);
                }
                if (state == 43) {
                    drawMessageBox(graphics, confirmText);
                }
                if (state == 5) {
                    if (eventCount == 0) {
                        drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    } else {
                        drawTitle(graphics, "\u529f\u80fd", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    }
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (state == 18 || state == 19) {
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (state == 31) {
                    if (eventCount == 0) {
                        drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                        drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                        return;
                    }
                    drawTitle(graphics, "\u5356\u51fa", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u53d6\u6d88", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (state == 43) {
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                break;
            }
            // Bag screen and its popups: 13-16 are action popups and confirm boxes, 29 is the sell
            // list and 42 is a confirm box.
            case 6:
            case 13:
            case 14:
            case 15:
            case 16:
            case 29:
            case 42:
                drawDialogBox(graphics, 3749427, 9848623, GameConfig.bagBoxX, GameConfig.bagBoxY, GameConfig.bagBoxWidth,
                        GameConfig.bagBoxHeight);
                // Plus binds tighter than shift, so this is (18 + canvasHeight) >> 1, which is 9
                // px below the centre.
                attackIcon.draw(graphics, InputKeys.screenWidth >> 1, 18 + InputKeys.canvasHeight >> 1);
                // The bag grid is 5 columns with 20 cells (4 rows) visible. Cursor 23 gives (23 -
                // 20) / 5 + 1 = 1, so indexes 5..24 are shown.
                bag.topRow = bag.cursor < 20 ? 0 : (bag.cursor - 20) / 5 + 1;
                for (int i = bag.topRow * 5; i < bag.items.size() && i < bag.topRow * 5 + 20; i++) {
                    // Bag ids are 1-based and index SkillTable.
                    int id = ((Item) bag.items.elementAt(i)).id;
                    goldIcon.setAction(SkillTable.entries[id - 1].icon, -1);
                    goldIcon.draw(graphics, GameConfig.bagGridX + i % 5 * GameConfig.bagCellWidth,
                            GameConfig.bagGridY + (i - bag.topRow * 5) / 5 * GameConfig.bagCellHeight);
                }
                border.anim.nextFrame();
                border.draw(graphics, GameConfig.bagGridX + bag.cursor % 5 * GameConfig.bagCellWidth - 1,
                        GameConfig.bagGridY + (bag.cursor - bag.topRow * 5) / 5 * GameConfig.bagCellHeight - 1);
                // A scrollbar appears only above 20 items, so (size - 1) / 5 is at least 4.
                if (bag.items.size() > 20) {
                    expIcon.anim.setAction(1, 1);
                    expIcon.draw(graphics, GameConfig.bagScrollX, GameConfig.bagScrollY);
                    int thumbY = GameConfig.bagThumbRange * (bag.cursor / 5) / ((bag.items.size() - 1) / 5)
                            + GameConfig.bagThumbTop;
                    expIcon.anim.setAction(4, 1);
                    expIcon.draw(graphics, GameConfig.bagScrollX, thumbY);
                }
                coinIcon.anim.setAction(0, -1);
                coinIcon.draw(graphics, GameConfig.bagCoinX, GameConfig.bagCoinY);
                drawValue(graphics, Integer.toString(InputKeys.gold), GameConfig.bagGoldX, GameConfig.bagGoldY);
                if (state == 13 || state == 14 || state == 15 || state == 16) {
                    coinIcon2.draw(graphics, coinIcon2.posX, coinIcon2.posY);
                    // exp selects which optionLabels row fills the popup.
                    for (int i = 0; i < GameConfig.optionLabels[exp].length; i++) {
                        effects[7].draw(graphics, GameConfig.optionLabels[exp][i], coinIcon2.posX + GameConfig.popupTextX,
                                coinIcon2.posY + GameConfig.popupTextY + i * 19, 4, 1);
                    }
                    bankPanel.update();
                    bankPanel.draw(graphics, coinIcon2.posX + GameConfig.popupCursorX,
                            coinIcon2.posY + GameConfig.popupCursorY + 4 + hp * 19);
                    if (state == 14 || state == 16) {
                        arrowLayer.anim.setAction(7, -1);
                        arrowLayer.draw(graphics, arrowLayer.posX, arrowLayer.posY);
                        for (int i = 0; i < GameConfig.optionLabels[4].length; i++) {
                            effects[7].draw(graphics, GameConfig.optionLabels[4][i], arrowLayer.posX + GameConfig.popupTextX,
                                    arrowLayer.posY + GameConfig.popupTextY + 3 + i * 19, 4, 2);
                        }
                        // columnIndex is the row in the second popup. Action 1 is used only in
                        // state 16.
                        critIcon.anim.setAction(state == 16 ? 1 : 0, -1);
                        critIcon.draw(graphics, arrowLayer.posX + GameConfig.popupCursorX,
                                arrowLayer.posY + GameConfig.popupCursorY + 3 + columnIndex * 19);
                        if (state == 16) {
                            drawMessageBox(graphics, descLines);
                        }
                    }
                    if (state == 15) {
                        drawMessageBox(graphics, descLines);
                    }
                }
                if (state == 42) {
                    drawMessageBox(graphics, confirmText);
                }
                if (state == 6) {
                    drawTitle(graphics, "\u529f\u80fd", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (state == 13 || state == 16) {
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (state == 15 || state == 14 || state == 42) {
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u53d6\u6d88", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (state == 29) {
                    drawTitle(graphics, "\u5356\u51fa", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                break;
            // Formation screen. 10-12 add an action popup, 12 a second popup and 11 a message box.
            case 7:
            case 10:
            case 11:
            case 12:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                attackIcon.update();
                attackIcon.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.canvasHeight >> 1);
                border.update();
                border.draw(graphics, border.posX, border.posY);
                for (int i = 0; i < 7; i++) {
                    int x;
                    int y;
                    byte level;
                    // The 14 ItemTable entries show as two pages of 7. Cursor 0..6 shows entries
                    // 0..6 at the low positions, and otherwise entries 7..13 at the high
                    // positions.
                    if (formation.cursor < 7) {
                        x = GameConfig.slotPosLow[i][0];
                        y = GameConfig.slotPosLow[i][1];
                        level = ItemTable.entries[i].level;
                    } else {
                        x = GameConfig.slotPosHigh[i][0];
                        y = GameConfig.slotPosHigh[i][1];
                        level = ItemTable.entries[i + 7].level;
                    }
                    effects[5].draw(graphics, Integer.toString(level), x, y + 4, 1, 2);
                }
                formation.draw(graphics);
                if (state == 10 || state == 11 || state == 12) {
                    coinIcon2.anim.setAction(7, -1);
                    coinIcon2.draw(graphics, coinIcon2.posX, coinIcon2.posY);
                    for (int i = 0; i < GameConfig.optionLabels[exp].length; i++) {
                        effects[7].draw(graphics, GameConfig.optionLabels[exp][i], coinIcon2.posX + GameConfig.popupTextX,
                                coinIcon2.posY + GameConfig.popupTextY + 4 + i * 19, 4, 2);
                    }
                    bankPanel.update();
                    bankPanel.draw(graphics, coinIcon2.posX + GameConfig.popupCursorX,
                            coinIcon2.posY + GameConfig.popupCursorY + 4 + hp * 19);
                    if (state == 12) {
                        arrowLayer.update();
                        arrowLayer.draw(graphics, arrowLayer.posX, arrowLayer.posY);
                        for (int i = 0; i < GameConfig.optionLabels[1].length; i++) {
                            effects[7].draw(graphics, GameConfig.optionLabels[1][i], arrowLayer.posX + GameConfig.popupTextX,
                                    arrowLayer.posY + GameConfig.popupTextY + i * 19, 4, 2);
                        }
                        critIcon.update();
                        critIcon.draw(graphics, arrowLayer.posX + GameConfig.popupCursorX,
                                arrowLayer.posY + GameConfig.popupCursorY + columnIndex * 19);
                    }
                    if (state == 11) {
                        drawMessageBox(graphics, dialogLines);
                    }
                }
                if (state == 7) {
                    drawTitle(graphics, "\u529f\u80fd", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                }
                if (state == 10 || state == 11 || state == 12) {
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                }
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            // Help text. Lines with a colon draw the part up to and including the colon as a label
            // and the rest as a value.
            case 8:
                graphics.setColor(1737817);
                graphics.fillRect(GameConfig.helpTextX, GameConfig.helpTextY, GameConfig.helpTextWidth,
                        GameConfig.helpTextHeight);
                cancelButton.anim.setAction(1, -1);
                cancelButton.draw(graphics, 0 + InputKeys.canvasWidth >> 1, InputKeys.canvasHeight >> 1);
                for (int line = helpScrollStart; line < dialogLines.length && line < visibleLines + helpScrollStart; line++) {
                    int colon;
                    // The ASCII colon is tried first, then the full-width colon U+FF1A.
                    if ((colon = dialogLines[line].indexOf(":")) == -1) {
                        colon = dialogLines[line].indexOf("\uff1a");
                    }
                    if (colon != -1) {
                        String label = dialogLines[line].substring(0, colon + 1);
                        int labelWidth = InputKeys.font.stringWidth(label);
                        TextRenderer.drawBorderedText(graphics, label, GameConfig.helpTextX,
                                GameConfig.helpTextY + InputKeys.fontHeight * (line - helpScrollStart), 20, GameConfig.labelColor,
                                GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics, dialogLines[line].substring(colon + 1, dialogLines[line].length()),
                                GameConfig.helpTextX + labelWidth,
                                GameConfig.helpTextY + InputKeys.fontHeight * (line - helpScrollStart), 20, GameConfig.valueColor,
                                GameConfig.valueOutline);
                    } else {
                        TextRenderer.drawBorderedText(graphics, dialogLines[line], GameConfig.helpTextX,
                                GameConfig.helpTextY + InputKeys.fontHeight * (line - helpScrollStart), 20, GameConfig.valueColor,
                                GameConfig.valueOutline);
                    }
                }
                // The thumb is placed by helpScrollStart / (lines - visibleLines). The length
                // check above keeps the divisor positive. This screen does not advance the scroll.
                if (dialogLines.length > visibleLines) {
                    expIcon.anim.setAction(0, -1);
                    expIcon.draw(graphics, GameConfig.helpScrollX, GameConfig.helpScrollY);
                    expIcon.anim.setAction(4, -1);
                    int thumbY = GameConfig.helpThumbTop + helpScrollStart * GameConfig.helpThumbRange
                            / (dialogLines.length - visibleLines);
                    expIcon.draw(graphics, GameConfig.helpScrollX, thumbY);
                }
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            // Forge screen. index 0 lists candidates from EquipTable and other values from
            // SkillTable. confirmState 0..2 selects the animation and softkeys.
            case 9:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                graphics.setColor(9848623);
                graphics.fillRect(GameConfig.forgeInfoX, GameConfig.forgeInfoY, GameConfig.forgeInfoWidth,
                        GameConfig.forgeInfoHeight);
                graphics.fillRect(GameConfig.forgeDescX, GameConfig.forgeDescY, GameConfig.forgeDescWidth,
                        GameConfig.forgeDescHeight);
                graphics.setColor(3749427);
                graphics.drawRect(GameConfig.forgeInfoX, GameConfig.forgeInfoY, GameConfig.forgeInfoWidth,
                        GameConfig.forgeInfoHeight);
                graphics.drawRect(GameConfig.forgeDescX, GameConfig.forgeDescY, GameConfig.forgeDescWidth,
                        GameConfig.forgeDescHeight);
                graphics.setColor(3482126);
                graphics.fillRect(GameConfig.forgeStripX, GameConfig.forgeStripY, GameConfig.forgeStripWidth,
                        GameConfig.forgeStripHeight);
                graphics.setColor(3749427);
                graphics.fillRect(GameConfig.forgeStripX, GameConfig.forgeStripY, GameConfig.forgeStripWidth,
                        GameConfig.forgeStripHeight);
                graphics.drawRect(GameConfig.forgeStripX, GameConfig.forgeStripY, GameConfig.forgeStripWidth,
                        GameConfig.forgeStripHeight);
                graphics.setColor(252, 246, 233);
                // Six 20 px cells starting at listOffset. Candidate ids are 1-based.
                for (int i = listOffset; i < listOffset + 6 && i < candidates.size(); i++) {
                    int id = ((Item) candidates.elementAt(i)).id - 1;
                    byte icon = index == 0 ? EquipTable.entries[id].icon : SkillTable.entries[id].icon;
                    goldIcon.setAction(icon, 1);
                    goldIcon.draw(graphics, GameConfig.forgeStripX + 11 + (i - listOffset) * 20, GameConfig.forgeStripY + 20);
                }
                for (int i = 0; i < 6; i++) {
                    graphics.drawRoundRect(GameConfig.forgeStripX + i * 20, GameConfig.forgeStripY + 9, 20, 20, 5, 5);
                }
                border.anim.setAction(0, -1);
                border.draw(graphics, GameConfig.forgeStripX + 10 + column * 20, GameConfig.forgeStripY + 19);
                if (candidates.size() > 6) {
                    expIcon.anim.setAction(2, 1);
                    expIcon.draw(graphics, GameConfig.forgeStripX + (GameConfig.forgeStripWidth >> 1), GameConfig.forgeStripY + 3);
                    // The divisor is the page count past the first page, rounded up. 14 items give
                    // 8 / 6 + 1 = 2 and 12 give 1 + 0 = 1. It is at least 1 whenever there are
                    // more than 6 candidates.
                    int thumbX = GameConfig.stripThumbLeft + listOffset / 6 * GameConfig.stripThumbRange
                            / ((candidates.size() - 6) / 6 + (candidates.size() % 6 != 0 ? 1 : 0));
                    expIcon.anim.setAction(3, 1);
                    expIcon.draw(graphics, thumbX, GameConfig.forgeStripY + 3);
                }
                // With no candidates, a placeholder is shown. Otherwise listOffset + column must
                // be a valid index.
                if (candidates.size() == 0) {
                    TextRenderer.drawBorderedText(graphics, "\u65e0", GameConfig.forgeInfoX + 1, GameConfig.forgeInfoY, 20,
                            GameConfig.textColor, GameConfig.textOutline);
                } else {
                    Item item = (Item) candidates.elementAt(listOffset + column);
                    int id = item.id;
                    if (index == 0) {
                        int labelWidth = InputKeys.font.stringWidth("\u7269\u653b\u4e0a\u9650:");
                        TextRenderer.drawBorderedText(graphics, EquipTable.entries[id - 1].name, GameConfig.forgeInfoX + 1,
                                GameConfig.forgeInfoY + 1, 20, GameConfig.labelColor, GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics, new StringBuffer().append("+").append(item.level).toString(),
                                GameConfig.forgeInfoX + 4 * InputKeys.charWidth + 1, GameConfig.forgeInfoY + 1, 20,
                                GameConfig.valueColor, GameConfig.valueOutline);
                        TextRenderer.drawBorderedText(graphics, "\u7269\u653b\u4e0a\u9650:", GameConfig.forgeInfoX + 1,
                                GameConfig.forgeInfoY + InputKeys.fontHeight + 1, 20, GameConfig.labelColor,
                                GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics,
                                new StringBuffer().append("").append(EquipPanel.maxAttack(item)).toString(),
                                GameConfig.forgeInfoX + labelWidth + 1, GameConfig.forgeInfoY + InputKeys.fontHeight + 1, 20,
                                GameConfig.valueColor, GameConfig.valueOutline);
                        TextRenderer.drawBorderedText(graphics, "\u7269\u653b\u4e0b\u9650:", GameConfig.forgeInfoX + 1,
                                GameConfig.forgeInfoY + 2 * InputKeys.fontHeight + 1, 20, GameConfig.labelColor,
                                GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics,
                                new StringBuffer().append("").append(EquipPanel.minAttack(item)).toString(),
                                GameConfig.forgeInfoX + labelWidth + 1, GameConfig.forgeInfoY + 2 * InputKeys.fontHeight + 1, 20,
                                GameConfig.valueColor, GameConfig.valueOutline);
                        TextRenderer.drawBorderedText(graphics, "\u9b54\u6cd5\u653b\u51fb:", GameConfig.forgeInfoX + 1,
                                GameConfig.forgeInfoY + 3 * InputKeys.fontHeight + 1, 20, GameConfig.labelColor,
                                GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics,
                                new StringBuffer().append("").append(EquipPanel.magicAttack(item)).toString(),
                                GameConfig.forgeInfoX + labelWidth + 1, GameConfig.forgeInfoY + 3 * InputKeys.fontHeight + 1, 20,
                                GameConfig.valueColor, GameConfig.valueOutline);
                    } else if (index == 1) {
                        TextRenderer.drawBorderedText(graphics, SkillTable.entries[id - 1].name, GameConfig.forgeInfoX + 1,
                                GameConfig.forgeInfoY + 1, 20, GameConfig.labelColor, GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics, "\u70bc\u6210\u7387\u63d0\u9ad8:", GameConfig.forgeInfoX + 1,
                                GameConfig.forgeInfoY + InputKeys.fontHeight + 1, 20, GameConfig.labelColor,
                                GameConfig.labelOutline);
                        // A rate of 100 is displayed as 80% and 200 as 100%. Other rates are shown
                        // as stored.
                        if (SkillTable.entries[id - 1].rate == 100) {
                            TextRenderer.drawBorderedText(graphics, "80%", GameConfig.forgeInfoX + 2 * InputKeys.charWidth,
                                    GameConfig.forgeInfoY + 2 * InputKeys.fontHeight + 1, 20, GameConfig.valueColor,
                                    GameConfig.valueOutline);
                        } else if (SkillTable.entries[id - 1].rate == 200) {
                            TextRenderer.drawBorderedText(graphics, "100%", GameConfig.forgeInfoX + 2 * InputKeys.charWidth,
                                    GameConfig.forgeInfoY + 2 * InputKeys.fontHeight + 1, 20, GameConfig.valueColor,
                                    GameConfig.valueOutline);
                        } else {
                            TextRenderer.drawBorderedText(graphics,
                                    new StringBuffer().append(SkillTable.entries[id - 1].rate).append("%").toString(),
                                    GameConfig.forgeInfoX + 2 * InputKeys.charWidth,
                                    GameConfig.forgeInfoY + 2 * InputKeys.fontHeight + 1, 20, GameConfig.valueColor,
                                    GameConfig.valueOutline);
                        }
                    }
                }
                // mapHeight lines are shown starting at mapWidth.
                for (int line = mapWidth; line < descLines.length && line < mapHeight + mapWidth; line++) {
                    TextRenderer.drawBorderedText(graphics, descLines[line], GameConfig.forgeDescX + 1,
                            GameConfig.forgeDescY + InputKeys.fontHeight * (line - mapWidth) + 1, 20, GameConfig.valueColor,
                            GameConfig.valueOutline);
                }
                // levelIndex drops 100 per paint. When it reaches 0 or below, the text advances
                // one line and the countdown reloads from scrollDelay (1000 means every 10
                // frames). At the last page it wraps to the top.
                if ((levelIndex -= 100) <= 0) {
                    levelIndex = GameConfig.scrollDelay;
                    if (mapWidth < descLines.length - mapHeight) {
                        mapWidth++;
                    } else {
                        mapWidth = 0;
                    }
                }
                for (int i = 0; i < mapNames.length; i++) {
                    buttons[i].draw(graphics, buttons[i].posX, buttons[i].posY);
                    effects[8].draw(graphics, mapNames[i], buttons[i].posX, buttons[i].posY + 8, 4, 16);
                }
                if (selectedItem != null) {
                    goldIcon.setAction(EquipTable.entries[selectedItem.id - 1].icon, 1);
                    goldIcon.draw(graphics, GameConfig.forgeEquipX, GameConfig.forgeEquipY);
                }
                if (nextPath != null) {
                    goldIcon.setAction(SkillTable.entries[nextPath.id - 1].icon, 1);
                    goldIcon.draw(graphics, GameConfig.forgeStoneX, GameConfig.forgeStoneY);
                }
                // confirmState 1 and 2 pick their own forge animation. Any other value uses action
                // 0.
                if (confirmState == 1) {
                    attackIcon.setAction(1, 1);
                } else if (confirmState == 2) {
                    attackIcon.setAction(2, 1);
                } else {
                    attackIcon.setAction(0, 1);
                }
                attackIcon.draw(graphics, GameConfig.forgeAnimX, GameConfig.forgeAnimY);
                if (confirmState == 0 || confirmState == 1) {
                    // "Confirm" is offered only when there is something to forge.
                    if (candidates.size() != 0) {
                        drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    }
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (confirmState == 2) {
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u53d6\u6d88", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                break;
            // Detail view of the equipment under the cursor. equipPanel.cursor must be a valid
            // index into the current tab's list.
            case 20: {
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                graphics.setColor(9848623);
                graphics.fillRect(GameConfig.detailX, GameConfig.detailY, GameConfig.detailWidth, GameConfig.detailHeight);
                graphics.fillRect(GameConfig.detailX, GameConfig.detailStatsY, GameConfig.detailWidth,
                        GameConfig.detailStatsHeight);
                graphics.setColor(3749427);
                graphics.drawRect(GameConfig.detailX, GameConfig.detailY, GameConfig.detailWidth, GameConfig.detailHeight);
                graphics.drawRect(GameConfig.detailX, GameConfig.detailStatsY, GameConfig.detailWidth,
                        GameConfig.detailStatsHeight);
                Item item = (Item) equipPanel.lists[equipPanel.tab].elementAt(equipPanel.cursor);
                int id = item.id - 1;
                goldIcon.setAction(EquipTable.entries[id].icon, -1);
                goldIcon.draw(graphics, GameConfig.detailX + 2 + 10, GameConfig.detailY + 12);
                graphics.setFont(InputKeys.font);
                // The +level suffix is shown only for tab 0.
                String suffix = equipPanel.tab == 0 ? new StringBuffer().append(" +").append(item.level).toString() : "";
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipTable.entries[id].name).append(suffix)
                        .toString(), GameConfig.detailX + 24, GameConfig.detailY + 12 - (InputKeys.fontHeight >> 1), 20,
                        GameConfig.labelColor, GameConfig.labelOutline);
                // Same label/value colon split as the help screen, starting 22 px below the box
                // top.
                for (int line = helpScrollStart; line < dialogLines.length && line < visibleLines + helpScrollStart; line++) {
                    int colon;
                    if ((colon = dialogLines[line].indexOf(":")) == -1) {
                        colon = dialogLines[line].indexOf("\uff1a");
                    }
                    if (colon != -1) {
                        String label = dialogLines[line].substring(0, colon + 1);
                        int labelWidth = InputKeys.font.stringWidth(label);
                        TextRenderer.drawBorderedText(graphics, label, GameConfig.detailX + 2,
                                GameConfig.detailY + 22 + InputKeys.fontHeight * (line - helpScrollStart), 20,
                                GameConfig.labelColor, GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics, dialogLines[line].substring(colon + 1, dialogLines[line].length()),
                                GameConfig.detailX + 2 + labelWidth,
                                GameConfig.detailY + 22 + InputKeys.fontHeight * (line - helpScrollStart), 20,
                                GameConfig.valueColor, GameConfig.valueOutline);
                    } else {
                        TextRenderer.drawBorderedText(graphics, dialogLines[line], GameConfig.detailX + 2,
                                GameConfig.detailY + 22 + InputKeys.fontHeight * (line - helpScrollStart), 20,
                                GameConfig.valueColor, GameConfig.valueOutline);
                    }
                }
                // Auto-scroll with the same countdown scheme, advancing the shared
                // helpScrollStart.
                if ((helpTimer -= 100) <= 0) {
                    helpTimer = GameConfig.scrollDelay;
                    if (helpScrollStart < dialogLines.length - visibleLines) {
                        helpScrollStart++;
                    } else {
                        helpScrollStart = 0;
                    }
                }
                TextRenderer.drawBorderedText(graphics, "\u5c5e\u6027", GameConfig.attrTitlePos[0], GameConfig.detailStatsY + 2,
                        17, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u7269\u653b:", GameConfig.detailX + 2,
                        GameConfig.detailStatsY + InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u7269\u9632:", GameConfig.detailX + 2,
                        GameConfig.detailStatsY + 2 * InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u66b4\u51fb:", GameConfig.detailX + (GameConfig.detailWidth >> 1),
                        GameConfig.detailStatsY + 2 * InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u9b54\u653b:", GameConfig.detailX + 2,
                        GameConfig.detailStatsY + 3 * InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u9b54\u9632:", GameConfig.detailX + (GameConfig.detailWidth >> 1),
                        GameConfig.detailStatsY + 3 * InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u4f53\u529b:", GameConfig.detailX + 2,
                        GameConfig.detailStatsY + 4 * InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, "\u6cd5\u529b:", GameConfig.detailX + (GameConfig.detailWidth >> 1),
                        GameConfig.detailStatsY + 4 * InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics,
                        new StringBuffer().append(EquipPanel.minAttack(item)).append("-").append(EquipPanel.maxAttack(item))
                        .toString(), GameConfig.detailX + 2 + InputKeys.font.stringWidth("\u7269\u653b:"),
                        GameConfig.detailStatsY + InputKeys.fontHeight, 20, GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipTable.entries[id].defense).append("")
                        .toString(), GameConfig.detailX + 2 + InputKeys.font.stringWidth("\u7269\u9632:"),
                        GameConfig.detailStatsY + 2 * InputKeys.fontHeight, 20, GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipTable.entries[id].crit).append("")
                        .toString(), GameConfig.detailX + (GameConfig.detailWidth >> 1)
                        + InputKeys.font.stringWidth("\u81f4\u547d:"), GameConfig.detailStatsY + 2 * InputKeys.fontHeight, 20,
                        GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipPanel.magicAttack(item)).append("")
                        .toString(), GameConfig.detailX + 2 + InputKeys.font.stringWidth("\u9b54\u653b:"),
                        GameConfig.detailStatsY + 3 * InputKeys.fontHeight, 20, GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipTable.entries[id].magicDefense).append("")
                        .toString(), GameConfig.detailX + (GameConfig.detailWidth >> 1)
                        + InputKeys.font.stringWidth("\u9b54\u9632:"), GameConfig.detailStatsY + 3 * InputKeys.fontHeight, 20,
                        GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipTable.entries[id].hp).append("")
                        .toString(), GameConfig.detailX + 2 + InputKeys.font.stringWidth("\u4f53\u529b:"),
                        GameConfig.detailStatsY + 4 * InputKeys.fontHeight, 20, GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipTable.entries[id].mp).append("")
                        .toString(), GameConfig.detailX + (GameConfig.detailWidth >> 1)
                        + InputKeys.font.stringWidth("\u6cd5\u529b:"), GameConfig.detailStatsY + 4 * InputKeys.fontHeight, 20,
                        GameConfig.textColor, GameConfig.textOutline);
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            }
            // Help menu with four buttons. Labels are not drawn while a button plays action 2 or
            // 5.
            case 21:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                drawFooter(graphics, "\u5e2e\u52a9");
                for (int i = 0; i < 4; i++) {
                    menuButtons[i].draw(graphics, GameConfig.helpButtonX, GameConfig.helpButtonTop + GameConfig.helpButtonGap * i);
                }
                for (int i = 0; i < GameConfig.menuLabels[4].length; i++) {
                    if (menuButtons[i].anim.action != 2 && menuButtons[i].anim.action != 5) {
                        effects[0].draw(graphics, GameConfig.menuLabels[4][i], GameConfig.helpButtonX,
                                GameConfig.helpButtonTop + GameConfig.helpButtonGap * i, 1, 2);
                    }
                }
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            case 22:
            case 23:
            case 24:
            case 25:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                graphics.setColor(9848623);
                graphics.fillRect(GameConfig.textBoxX, GameConfig.textBoxY, GameConfig.textBoxWidth, GameConfig.textBoxHeight);
                graphics.setColor(3749427);
                graphics.drawRect(GameConfig.textBoxX, GameConfig.textBoxY, GameConfig.textBoxWidth, GameConfig.textBoxHeight);
                if (state == 22) {
                    drawFooter(graphics, "\u6e38\u620f\u7b80\u4ecb");
                } else if (state == 23) {
                    drawFooter(graphics, "\u64cd\u4f5c\u65b9\u6cd5");
                } else if (state == 24) {
                    drawFooter(graphics, "\u6218\u6597");
                } else if (state == 25) {
                    drawFooter(graphics, "\u6280\u5de7");
                }
                graphics.setFont(InputKeys.font);
                // Shows GameMenu.linesPerPage lines starting at GameMenu.scrollOffset.
                for (int line = GameMenu.scrollOffset; line < GameMenu.scrollOffset + GameMenu.linesPerPage
                        && line < GameMenu.textLines.length; line++) {
                    TextRenderer.drawBorderedText(graphics, GameMenu.textLines[line], GameConfig.textBoxX + 1,
                            GameConfig.textBoxY + 1 + (line - GameMenu.scrollOffset) * InputKeys.fontHeight, 20,
                            GameConfig.textColor, GameConfig.textOutline);
                }
                if (GameMenu.textLines.length > GameMenu.linesPerPage) {
                    // << 7 scales the offset to a 128 px track starting at y 102. Offset 5 of 10
                    // scrollable lines gives 640 / 10 + 102 = 166.
                    int thumbY = (GameMenu.scrollOffset << 7) / (GameMenu.textLines.length - GameMenu.linesPerPage) + 102;
                    expIcon.anim.setAction(0, -1);
                    expIcon.draw(graphics, GameConfig.textBoxX + GameConfig.textBoxWidth - 3, GameConfig.textBoxY + 78);
                    expIcon.anim.setAction(4, -1);
                    expIcon.draw(graphics, GameConfig.textBoxX + GameConfig.textBoxWidth - 3, thumbY);
                }
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            case 26:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                graphics.setColor(9848623);
                graphics.fillRect(GameConfig.textBoxX, GameConfig.textBoxY, GameConfig.textBoxWidth, GameConfig.textBoxHeight);
                graphics.setColor(3749427);
                graphics.drawRect(GameConfig.textBoxX, GameConfig.textBoxY, GameConfig.textBoxWidth, GameConfig.textBoxHeight);
                drawFooter(graphics, "\u58f0\u97f3\u8bbe\u7f6e");
                graphics.setFont(InputKeys.font);
                TextRenderer.drawBorderedText(graphics, "\u58f0\u97f3", GameConfig.soundLabelX, GameConfig.soundRowY, 20,
                        GameConfig.textColor, GameConfig.textOutline);
                banner.anim.setAction(1, -1);
                banner.draw(graphics, GameConfig.soundValueX, GameConfig.soundRowY + (InputKeys.fontHeight >> 1));
                TextRenderer.drawBorderedText(graphics, InputKeys.soundOn ? "\u5f00" : "\u5173", GameConfig.soundValueX,
                        GameConfig.soundRowY, 17, GameConfig.textColor, GameConfig.textOutline);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            // Shop chooser. 28 and 27 differ only in the footer. Rows start at y 84 and are 58 px
            // apart.
            case 27:
            case 28:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                if (state == 28) {
                    drawFooter(graphics, "\u88c5\u5907\u5546\u5e97");
                } else {
                    drawFooter(graphics, "\u9053\u5177\u5546\u5e97");
                }
                for (int i = 0; i < mapNames.length; i++) {
                    drawButtonLabel(graphics, menuButtons[i], mapNames[i], InputKeys.screenWidth >> 1, 84 + i * 58);
                }
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            // Shop screens. The even states listed, plus 50, are equipment. 34-39 show a confirm
            // box with one softkey, 40 and 41 with two, and 50 and 52 show a scrolling notice.
            case 30:
            case 32:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 50:
            case 52: {
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                // 1 = equipment shop, 0 = item shop
                int category = 0;
                if (state == 50 || state == 32 || state == 34 || state == 36 || state == 38 || state == 40) {
                    category = 1;
                }
                effects[1].draw(graphics, category == 1 ? "\u8d2d\u4e70\u88c5\u5907" : "\u8d2d\u4e70\u9053\u5177",
                        GameConfig.shopTitleX - 25, GameConfig.shopTitleY, 1, 2);
                coinIcon.draw(graphics, GameConfig.shopTitleX + 25, GameConfig.shopTitleY);
                drawValue(graphics, Integer.toString(InputKeys.gold), GameConfig.shopTitleX + 40, GameConfig.shopTitleY);
                graphics.setColor(9848623);
                graphics.fillRect(GameConfig.shopDescX, GameConfig.shopDescY, GameConfig.shopDescWidth, GameConfig.shopDescHeight);
                graphics.fillRect(GameConfig.shopInfoX, GameConfig.shopInfoY, GameConfig.shopInfoWidth, GameConfig.shopInfoHeight);
                graphics.setColor(3749427);
                graphics.drawRect(GameConfig.shopDescX, GameConfig.shopDescY, GameConfig.shopDescWidth, GameConfig.shopDescHeight);
                graphics.drawRect(GameConfig.shopInfoX, GameConfig.shopInfoY, GameConfig.shopInfoWidth, GameConfig.shopInfoHeight);
                graphics.setColor(3482126);
                graphics.fillRect(GameConfig.shopStripX, GameConfig.shopStripY, GameConfig.shopStripWidth,
                        GameConfig.shopStripHeight);
                graphics.setColor(3749427);
                graphics.fillRect(GameConfig.shopStripX, GameConfig.shopStripY, GameConfig.shopStripWidth,
                        GameConfig.shopStripHeight);
                graphics.drawRect(GameConfig.shopStripX, GameConfig.shopStripY, GameConfig.shopStripWidth,
                        GameConfig.shopStripHeight);
                graphics.setColor(252, 246, 233);
                // choiceCodes holds 1-based ids into SkillTable (category 0) or EquipTable
                // (category 1).
                for (int i = listOffset; i < listOffset + 6 && i < choiceCodes.length; i++) {
                    byte icon = category == 0 ? SkillTable.entries[choiceCodes[i] - 1].icon
                            : EquipTable.entries[choiceCodes[i] - 1].icon;
                    goldIcon.setAction(icon, 1);
                    goldIcon.draw(graphics, GameConfig.shopStripX + 11 + (i - listOffset) * 20, GameConfig.shopStripY + 20);
                }
                for (int i = 0; i < 6; i++) {
                    graphics.drawRoundRect(GameConfig.shopStripX + i * 20, GameConfig.shopStripY + 9, 20, 20, 5, 5);
                }
                border.anim.setAction(0, -1);
                border.draw(graphics, GameConfig.shopStripX + 10 + column * 20, GameConfig.shopStripY + 19);
                if (choiceCodes.length > 6) {
                    expIcon.anim.setAction(2, 1);
                    expIcon.draw(graphics, GameConfig.shopStripX + (GameConfig.shopStripWidth >> 1), GameConfig.shopStripY + 3);
                    // Same rounded-up page count as the forge strip. It is nonzero whenever there
                    // are more than 6 entries.
                    int thumbX = GameConfig.stripThumbLeft + listOffset / 6 * GameConfig.stripThumbRange
                            / ((choiceCodes.length - 6) / 6 + (choiceCodes.length % 6 != 0 ? 1 : 0));
                    expIcon.anim.setAction(3, 1);
                    expIcon.draw(graphics, thumbX, GameConfig.shopStripY + 3);
                }
                // The description is clipped to its box because it scrolls through it pixel by
                // pixel.
                graphics.setClip(GameConfig.shopDescX + 2, GameConfig.shopDescY, GameConfig.shopDescWidth,
                        GameConfig.shopDescHeight);
                for (int line = 0; line < dialogLines.length; line++) {
                    int colon;
                    if ((colon = dialogLines[line].indexOf(":")) == -1) {
                        colon = dialogLines[line].indexOf("\uff1a");
                    }
                    if (colon != -1) {
                        String label = dialogLines[line].substring(0, colon + 1);
                        int labelWidth = InputKeys.font.stringWidth(label);
                        TextRenderer.drawBorderedText(graphics, label, GameConfig.shopDescX + 2,
                                GameConfig.shopDescY - GameConfig.textScrollY + InputKeys.fontHeight * line, 20,
                                GameConfig.labelColor, GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics, dialogLines[line].substring(colon + 1, dialogLines[line].length()),
                                GameConfig.shopDescX + labelWidth + 2,
                                GameConfig.shopDescY - GameConfig.textScrollY + InputKeys.fontHeight * line, 20,
                                GameConfig.valueColor, GameConfig.valueOutline);
                    } else {
                        TextRenderer.drawBorderedText(graphics, dialogLines[line], GameConfig.shopDescX + 2,
                                GameConfig.shopDescY - GameConfig.textScrollY + InputKeys.fontHeight * line, 20,
                                GameConfig.valueColor, GameConfig.valueOutline);
                    }
                }
                // textScrollY moves 2 px per frame. Once the text has fully scrolled past, it
                // restarts at minus the box height so the text re-enters from the bottom. Five 16
                // px lines reset at 80. This value is static and shared with the notice boxes of
                // 50 and 52.
                if (GameConfig.textScrollY >= InputKeys.fontHeight * dialogLines.length) {
                    GameConfig.textScrollY = -GameConfig.shopDescHeight;
                } else {
                    GameConfig.textScrollY += 2;
                }
                // The clip is reset to the full canvas, not to a saved clip.
                graphics.setClip(0, 0, InputKeys.canvasWidth, InputKeys.canvasHeight);
                for (int line = mapWidth; line < descLines.length && line < mapHeight + mapWidth; line++) {
                    int colon;
                    if ((colon = descLines[line].indexOf(":")) == -1) {
                        colon = descLines[line].indexOf("\uff1a");
                    }
                    if (colon != -1) {
                        String label = descLines[line].substring(0, colon + 1);
                        int labelWidth = InputKeys.font.stringWidth(label);
                        TextRenderer.drawBorderedText(graphics, label, GameConfig.shopInfoX + 2,
                                GameConfig.shopInfoY + InputKeys.fontHeight * (line - mapWidth) + 2, 20, GameConfig.labelColor,
                                GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics, descLines[line].substring(colon + 1, descLines[line].length()),
                                GameConfig.shopInfoX + labelWidth + 2,
                                GameConfig.shopInfoY + InputKeys.fontHeight * (line - mapWidth) + 2, 20, GameConfig.valueColor,
                                GameConfig.valueOutline);
                    } else {
                        TextRenderer.drawBorderedText(graphics, descLines[line], GameConfig.shopInfoX + 2,
                                GameConfig.shopInfoY + InputKeys.fontHeight * (line - mapWidth) + 2, 20, GameConfig.valueColor,
                                GameConfig.valueOutline);
                    }
                }
                // Same line-by-line countdown as the forge description, using the same static
                // fields.
                if ((levelIndex -= 100) <= 0) {
                    levelIndex = GameConfig.scrollDelay;
                    if (mapWidth < descLines.length - mapHeight) {
                        mapWidth++;
                    } else {
                        mapWidth = 0;
                    }
                }
                for (int i = 0; i < mapNames.length; i++) {
                    buttons[i].draw(graphics, buttons[i].posX, buttons[i].posY);
                    effects[8].draw(graphics, mapNames[i], buttons[i].posX, buttons[i].posY + 8, 4, 16);
                }
                // These confirm boxes get only a left softkey.
                if (state == 34 || state == 35 || state == 36 || state == 37 || state == 38 || state == 39) {
                    drawMessageBox(graphics, confirmText);
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (state == 41 || state == 40) {
                    drawMessageBox(graphics, confirmText);
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u53d6\u6d88", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (state == 50) {
                    graphics.setColor(1737817);
                    graphics.fillRect(GameConfig.noticeX, GameConfig.noticeY, GameConfig.noticeWidth, GameConfig.noticeHeight);
                    cancelButton.anim.setAction(0, -1);
                    cancelButton.draw(graphics, InputKeys.canvasWidth >> 1, InputKeys.canvasHeight >> 1);
                    graphics.setClip(GameConfig.noticeX, GameConfig.noticeY, GameConfig.noticeWidth, GameConfig.noticeHeight);
                    // Notice text uses the same pixel auto-scroll and the same textScrollY as the
                    // description above.
                    for (int line = 0; line < confirmText.length; line++) {
                        graphics.drawString(confirmText[line], GameConfig.noticeX,
                                GameConfig.noticeY - GameConfig.textScrollY + line * InputKeys.fontHeight, 20);
                    }
                    if (GameConfig.textScrollY >= InputKeys.fontHeight * confirmText.length) {
                        GameConfig.textScrollY = -GameConfig.noticeHeight;
                    } else {
                        GameConfig.textScrollY += 2;
                    }
                    graphics.setClip(0, 0, InputKeys.canvasWidth, InputKeys.canvasHeight);
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                if (state == 52) {
                    graphics.setColor(1737817);
                    graphics.fillRect(GameConfig.noticeX, GameConfig.noticeY, GameConfig.noticeWidth, GameConfig.noticeHeight);
                    cancelButton.anim.setAction(0, -1);
                    cancelButton.draw(graphics, InputKeys.canvasWidth >> 1, InputKeys.canvasHeight >> 1);
                    graphics.setClip(GameConfig.noticeX, GameConfig.noticeY, GameConfig.noticeWidth, GameConfig.noticeHeight);
                    for (int line = 0; line < confirmText.length; line++) {
                        graphics.drawString(confirmText[line], GameConfig.noticeX,
                                GameConfig.noticeY - GameConfig.textScrollY + line * InputKeys.fontHeight, 20);
                    }
                    if (GameConfig.textScrollY >= InputKeys.fontHeight * confirmText.length) {
                        GameConfig.textScrollY = -GameConfig.noticeHeight;
                    } else {
                        GameConfig.textScrollY += 2;
                    }
                    graphics.setClip(0, 0, InputKeys.canvasWidth, InputKeys.canvasHeight);
                    drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                drawTitle(graphics, "\u8d2d\u4e70", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                break;
            }
            // World map: every Monsters entry gets a marker, the entry at damage gets action 2,
            // and the entry at counter gets the cursor and name.
            case 44: {
                cursor2.setAction(0, -1);
                cursor2.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                arrow.setAction(0, 1);
                arrow.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                arrow.setAction(1, 1);
                for (int i = 0; i < Monsters.entries.length; i++) {
                    arrow.draw(graphics, Monsters.entries[i].x, Monsters.entries[i].y);
                }
                arrow.setAction(2, 1);
                arrow.draw(graphics, Monsters.entries[damage].x, Monsters.entries[damage].y);
                hintPanel.update();
                hintPanel.draw(graphics, Monsters.entries[counter].x, Monsters.entries[counter].y + 8);
                short nameX = Monsters.entries[counter].x;
                int nameY = Monsters.entries[counter].y - 6;
                int halfWidth = InputKeys.font.stringWidth(Monsters.entries[counter].name) >> 1;
                // The name is kept below the top edge, at least one font height down.
                if (nameY < InputKeys.fontHeight) {
                    nameY = InputKeys.fontHeight;
                }
                // A name that would cross the left edge is drawn from x 0. One that would cross
                // the right edge ends at the screen width. Otherwise it is centred on the marker.
                if (nameX - halfWidth < 0) {
                    TextRenderer.drawBorderedText(graphics, Monsters.entries[counter].name, 0, nameY, 36, GameConfig.valueColor,
                            GameConfig.valueOutline);
                } else if (nameX + halfWidth > InputKeys.screenWidth) {
                    TextRenderer.drawBorderedText(graphics, Monsters.entries[counter].name, InputKeys.screenWidth, nameY, 40,
                            GameConfig.valueColor, GameConfig.valueOutline);
                } else {
                    TextRenderer.drawBorderedText(graphics, Monsters.entries[counter].name, nameX, nameY, 33,
                            GameConfig.valueColor, GameConfig.valueOutline);
                }
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            }
            // Forge result for selectedItem, which must be non-null here. The description starts
            // four lines below the stats.
            case 45:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                attackIcon.setAction(4, 1);
                attackIcon.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.screenHeight >> 1) + animStep);
                graphics.setColor(9848623);
                graphics.fillRect(GameConfig.resultBoxX, GameConfig.resultBoxY, GameConfig.resultBoxWidth,
                        GameConfig.resultBoxHeight);
                graphics.setColor(3749427);
                graphics.drawRect(GameConfig.resultBoxX, GameConfig.resultBoxY, GameConfig.resultBoxWidth,
                        GameConfig.resultBoxHeight);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipTable.entries[selectedItem.id - 1].name)
                        .append(":").toString(), GameConfig.resultTextX + 1, GameConfig.resultTextY, 20, GameConfig.labelColor,
                        GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append("").append(selectedItem.level).toString(),
                        GameConfig.resultTextX + 1 + 5 * InputKeys.charWidth, GameConfig.resultTextY, 20, GameConfig.valueColor,
                        GameConfig.valueOutline);
                TextRenderer.drawBorderedText(graphics, "\u7269\u653b\u4e0a\u9650:", GameConfig.resultTextX + 1,
                        GameConfig.resultTextY + InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics,
                        new StringBuffer().append("").append(EquipPanel.maxAttack(selectedItem)).toString(),
                        GameConfig.resultTextX + 1 + 5 * InputKeys.charWidth, GameConfig.resultTextY + InputKeys.fontHeight, 20,
                        GameConfig.valueColor, GameConfig.valueOutline);
                TextRenderer.drawBorderedText(graphics, "\u7269\u653b\u4e0b\u9650:", GameConfig.resultTextX,
                        GameConfig.resultTextY + 2 * InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics,
                        new StringBuffer().append("").append(EquipPanel.minAttack(selectedItem)).toString(),
                        GameConfig.resultTextX + 1 + 5 * InputKeys.charWidth, GameConfig.resultTextY + 2 * InputKeys.fontHeight,
                        20, GameConfig.valueColor, GameConfig.valueOutline);
                TextRenderer.drawBorderedText(graphics, "\u9b54\u6cd5\u653b\u51fb:", GameConfig.resultTextX,
                        GameConfig.resultTextY + 3 * InputKeys.fontHeight, 20, GameConfig.labelColor, GameConfig.labelOutline);
                TextRenderer.drawBorderedText(graphics,
                        new StringBuffer().append("").append(EquipPanel.magicAttack(selectedItem)).toString(),
                        GameConfig.resultTextX + 1 + 5 * InputKeys.charWidth, GameConfig.resultTextY + 3 * InputKeys.fontHeight,
                        20, GameConfig.valueColor, GameConfig.valueOutline);
                // The description uses the shared line scroll. levelIndex advances it.
                for (int line = mapWidth; line < descLines.length && line < mapHeight + mapWidth; line++) {
                    TextRenderer.drawBorderedText(graphics, descLines[line], GameConfig.resultTextX + 2,
                            GameConfig.resultTextY + 4 * InputKeys.fontHeight + InputKeys.fontHeight * (line - mapWidth), 20,
                            GameConfig.valueColor, GameConfig.valueOutline);
                }
                if ((levelIndex -= 100) <= 0) {
                    levelIndex = GameConfig.scrollDelay;
                    if (mapWidth < descLines.length - mapHeight) {
                        mapWidth++;
                    } else {
                        mapWidth = 0;
                    }
                }
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            // Result screen with only the scrolling description, starting one line down.
            case 46:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                attackIcon.setAction(5, 1);
                attackIcon.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                graphics.setColor(9848623);
                graphics.fillRect(GameConfig.resultBoxX, GameConfig.resultBoxY, GameConfig.resultBoxWidth,
                        GameConfig.resultBoxHeight);
                graphics.setColor(3749427);
                graphics.drawRect(GameConfig.resultBoxX, GameConfig.resultBoxY, GameConfig.resultBoxWidth,
                        GameConfig.resultBoxHeight);
                for (int line = mapWidth; line < descLines.length && line < mapHeight + mapWidth; line++) {
                    TextRenderer.drawBorderedText(graphics, descLines[line], GameConfig.resultTextX + 2,
                            GameConfig.resultTextY + InputKeys.fontHeight + InputKeys.fontHeight * (line - mapWidth), 20,
                            GameConfig.valueColor, GameConfig.valueOutline);
                }
                if ((levelIndex -= 100) <= 0) {
                    levelIndex = GameConfig.scrollDelay;
                    if (mapWidth < descLines.length - mapHeight) {
                        mapWidth++;
                    } else {
                        mapWidth = 0;
                    }
                }
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            // Mall menu built from menuLabels[5].
            case 99:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + 10);
                drawFooter(graphics, "\u5546\u57ce");
                for (int i = 0; i < GameConfig.menuLabels[5].length; i++) {
                    drawButtonLabel(graphics, menuButtons[i], GameConfig.menuLabels[5][i], InputKeys.screenWidth >> 1,
                            GameConfig.menuTop + i * GameConfig.menuGap);
                }
                if (state == 33) {
                    drawMessageBox(graphics, dialogLines);
                } else {
                    drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                }
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                return;
            default:
                break;
        }
    }
}
