/*
 * Runs the main play scene and every in-game menu drawn over it. update() and paint() both switch
 * on the state field. State 0 moves the map and resolves contacts between the hero, enemies,
 * skills and kind-2 actors through showAttackResult. It also counts respawns and drop lifetimes
 * and reads the play keys. The other states run the system, status, equipment, bag, skill, help,
 * shop, forge and world-map screens. Text boxes share wrapped line arrays whose scroll counters
 * are static fields, reset by wrapTextLeft and wrapTextRight. saveGame and loadGame write and read
 * one RecordStore record in a fixed field order.
 */
package unnamed;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Enumeration;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class BattleScene implements Scene {

    /**
     * Value of state for normal play. In it, update runs the map, the collision passes and the
     * play keys, and paint draws the HUD. init sets it, and backing out of the status menu or the
     * system menu returns to it.
     */
    private static final int STATE_PLAY = 0;

    public GameCore core;
    public GameMap map;
    /**
     * Index in units of the party leader. hero(), setMainHero, the HUD bars, the damage formulas
     * and saveGame/loadGame all reach the leader through it, so it must stay below units.length,
     * which is partySize.
     */
    public int selectedIndex2;
    /**
     * The party. It is null until resetMapState builds it and again after releaseResources, and
     * prepare() treats null as the cue to build a fresh party. Its length is partySize.
     */
    public Hero units[];
    public Actor actor;
    /**
     * Screen selector shared by update() and paint(); each value names one screen. Examples: 0
     * play, 1 the full-screen message, 2 the system menu, 3 the status grid, 5 equipment, 6 bag, 7
     * skills, 9 forge, 27 to 43 the shops and selling, 44 the world map and 99 the second menu.
     * Changing a state number means changing both switches and every assignment that jumps to it.
     */
    public int state;
    /**
     * Row or button under the menu cursor. The list menus wrap it within their label list. In the
     * forge it is 0 while equipment is listed and 1 while materials are listed, and paint uses
     * that to take icons from EquipData or from ItemData.
     */
    private int cursor = 0;
    /**
     * Two-step press handling for the list menus. Phase 0 reads keys, and a confirming press
     * starts the button's pressed animation and sets phase 1. Phase 1 only acts once that
     * animation has finished, then drops back to 0.
     */
    private int phase = 0;
    public static boolean drawing = false;
    /**
     * equipPanel, bag and formation are owned by this scene. On a new game init replaces
     * equipPanel and bag with new empty ones, so other code should reach them through this scene
     * rather than keep its own references across that call.
     */
    public EquipPanel equipPanel;
    public ActionSlots bag;
    public Formation formation;
    /**
     * The sprites from here down are created in init() from resource paths, then released and set
     * to null in releaseResources(). paint and the menu updates dereference them, so they are
     * usable only between those two calls. Several of them share one resource and differ only by
     * the action set on them.
     */
    private Sprite backButton;
    private Sprite cursor2;
    private Sprite attackSprite;
    private Sprite banner;
    private Sprite cloudLayer;
    /**
     * Labels of the menu currently shown. setTab, highlightButton, updateStatusMenu and
     * updateShopMenu iterate it and index menuButtons or buttons with its positions, so its length
     * also bounds cursor. Menus swap in their own list on entry, and the forge and equipment shop
     * restore the status or shop list on the way back.
     */
    private String[] mapNames;
    private Sprite[] menuButtons;
    /**
     * Four side buttons of the forge and shop screens, all from "/U10". highlightButton places one
     * per mapNames entry, so any label list shown with them must have at most four entries.
     */
    private Sprite[] buttons;
    /**
     * Nine bitmap-font labels built in init. In this class label 0 draws menu button text and 1
     * headings and the shop title. 2 draws softkey text, 3 the HUD level and 4 gold amounts. 5
     * draws skill levels and 6 the HP/MP/level captions. 7 draws popup and slot text, and 8 forge
     * and shop button text.
     */
    private TextLabel[] effects;
    private Sprite cancelButton;
    public Sprite bottomButton;
    private Sprite ammoBar;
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
    /**
     * Buttons loaded in init from the "/M.." and "/S03" resources. In this class they are only
     * created and released; attackButton and closeButton are public so other code can reach them.
     */
    private Button commandPanel;
    private Button bookSprite;
    private Button ambientTrack;
    public Button attackButton;
    private Button deathTrack;
    private Button bossTrack;
    private Button leftButton;
    private Button helpSprite;
    public Button closeButton;
    /**
     * Pool of DamageText numbers. showAttackResult reuses the first inactive one and moves it to
     * the end, or appends a new one when none is free. paint updates and draws every element each
     * frame, and the warp branch of update empties the pool so numbers do not carry to the next
     * map.
     */
    public Vector activeEntities = new Vector(3, 3);
    /**
     * Pool of hit-spark Effect objects, reused the same way as activeEntities. paint draws each
     * active effect and marks it inactive when its animation ends, which is what makes it
     * available to showAttackResult again.
     */
    private Vector effects2 = new Vector(3, 3);
    /**
     * Damage number images fetched in init. backgroundImage ("hurt1") is used for hit kind 0 and
     * background ("hurt3") for kind 2, the ordinary hits on the hero; cacheImage holds the
     * critical-hit image.
     */
    public Image backgroundImage, background;
    /**
     * Wrapped lines of the current dialog, description or stats box. Its view scrolls through the
     * static helpScrollStart, visibleLines and helpTimer, which wrapTextLeft resets whenever it
     * produces new lines. Set this field from wrapTextLeft's result, or set the three counters
     * yourself afterwards.
     */
    private String[] dialogLines;
    /**
     * First dialogLines line in view. The auto-scroll and the up/down keys keep it between 0 and
     * dialogLines.length - visibleLines, and the auto-scroll wraps it to 0 after the last page.
     * Being static, it is shared by every box that shows dialogLines.
     */
    private static int helpScrollStart;
    /**
     * Number of dialogLines rows a box shows: the box height divided by the line height, as
     * computed by wrapTextLeft or by the loaders that override it.
     */
    private static int visibleLines;
    /**
     * Countdown for the dialogLines auto-scroll. The drawing code subtracts 100 per paint and
     * advances one line once it reaches 0 or below.
     */
    private static int helpTimer;
    /**
     * Wrapped lines of the second text area, which shows forge hints, forge results and shop
     * descriptions. Its view uses mapWidth as the first visible line, mapHeight as the visible
     * line count and levelIndex as the countdown. wrapTextRight resets all three.
     */
    private String[] descLines;
    /**
     * Static like the dialogLines counters. paint advances it one line whenever levelIndex runs
     * out, and sets it back to 0 after the last page.
     */
    private static int mapWidth;
    private static int mapHeight;
    private static int levelIndex;
    /**
     * Wrapped lines for the confirm and notice boxes of the sell, buy and out-of-gold screens.
     * drawMessageBox, or the scrolling notice box in paint, shows them.
     */
    private String[] confirmText;
    /**
     * One-line text that drawScrollingText slides across its box. On the status grid it is the
     * help text of the selected entry; on the equipment screen it is the name of the item under
     * the grid cursor.
     */
    private String caption;
    /**
     * Highlighted row of the first popup (items, equipment or skills). It wraps within the option
     * list of the active popup.
     */
    private int popupIndex;
    /**
     * Highlighted row of the second popup, the hotkey choice for skills and bag items.
     */
    private int hotkeyIndex;
    /**
     * Row of GameConfig.optionLabels and popupOptions that fills the current popup. Bag items with
     * id up to 10 use 3, other bag items 5, skills whose skillType is 1 use 0 and other skills 2.
     * The meaning of each option in update depends on it.
     */
    private int popupType;
    /**
     * Result of the last learn attempt. -1 means learnt, 1 to 4 are the refusal reasons the skill
     * popup turns into messages, and 0 is set when the hotkey option was refused for an unlearnt
     * skill.
     */
    private int learnResult;
    /**
     * Focus of the equipment screen: 0 on the row of four equipped slots, 1 on the 3-wide grid of
     * owned items for the selected slot. It selects both the key handling in update and what paint
     * draws.
     */
    private int equipFocus;
    /**
     * Queue of ScrollingText notices shown over the play screen. addNotice appends, refreshNotices
     * starts them one at a time and removes finished ones, and the warp branch empties the queue.
     */
    private Vector events = new Vector(3, 3);
    /**
     * Drop sprites lying on the map. The state-0 update counts their lifetimes down and tries a
     * pickup within 30 pixels of the leader. It removes inactive drops from both this list and the
     * map.
     */
    public Vector drops = new Vector(3, 3);
    public int tileGrid[][];
    /**
     * Preview stats for the equipment grid. It holds the leader's minimum attack, maximum attack,
     * magic attack, defense, magic defense and crit as they would be with the item under the
     * cursor. updateStatValues fills it, and paint compares each entry with the current value to
     * pick its colour.
     */
    private int[] palette = new int[6];
    /**
     * True while the enemy info bar is shown. showAttackResult sets it on each hit on an enemy and
     * zeroes flashTimer. The state-0 update clears it once flashTimer passes 20, so the bar stays
     * for 21 frames after the last hit.
     */
    public boolean dirty = false;
    private int flashTimer = 0;
    /**
     * Enemy shown in the info bar: its type, its HP after the last hit and its max HP. Also the
     * Monsters.entries index of the current map for the world map, and the direction (0 to 3) of
     * the snow gust in progress.
     */
    private int shownEnemyType, shownEnemyHp, shownEnemyMaxHp, currentMapIndex, gustDirection;
    // {damage, hit kind}: hit kind 1 is a critical hit.
    private int[] lastResult;
    /**
     * Shop and forge strips show six goods at a time. The item in focus is listOffset + column,
     * where column runs 0 to 5 and listOffset is a multiple of 6 that moves a page at a time.
     */
    private int column;
    private int listOffset;
    /**
     * 1-based ids of the goods in the open shop: ItemData ids in the item shop, EquipData ids in
     * the equipment shop. The list builders never leave it empty; with no matching goods it
     * becomes a one-element array.
     */
    private int[] choiceCodes;
    /**
     * Index in Monsters.entries under the world-map cursor. The arrow keys move it along the
     * entries' upId, downId, leftId and rightId links.
     */
    private int mapCursor;
    // 0: 选择装备，1: 选择材料，2: 确认
    private int confirmState;
    /**
     * Items offered in the forge strip. The first step lists the equipment of slot 0 (the equipped
     * item and the slot-0 bag items with id above 0); the second lists the bag's ItemData type-6
     * items. It holds the same Item objects as the panel and the bag, so forging changes them in
     * place.
     */
    private Vector candidates = new Vector();
    /**
     * Equipment chosen in the forge. It is a reference to the panel's own Item, so a successful
     * forge raises that item's level directly.
     */
    private Item selectedItem;
    /**
     * Material chosen in the forge. Confirming removes the first bag entry equal to it, whether
     * the forge succeeds or not.
     */
    private Item nextPath;
    /**
     * Order of the four equipment slots for the slot cursor: row 0 is used by left/right and row 1
     * by up/down. For example, slotCursor 1 selects slot 1 when reached with left/right but slot 3
     * when reached with up/down.
     */
    private int[][] slotOrder = {{0, 1, 3, 2}, {0, 3, 1, 2}};
    private int slotCursor = 0;
    /**
     * Length of units. resetMapState creates only units[0], so building the party relies on this
     * staying 1.
     */
    private int partySize = 1;
    /**
     * Vertical offset added to the attackSprite backdrop on most menu screens.
     */
    private int animStep = 10;
    /**
     * Weather currently active: 0 none, 1 rain, 2 snow, 3 fog. setEffect drops the arrays of the
     * old kind before building those of the new one.
     */
    private int effectType;
    /**
     * Strength passed to setEffect. It scales the count: 10 drops, 64 flakes or 2 clouds per unit.
     */
    private int effectParam;
    /**
     * Wind value from setEffect. For rain it tilts the streaks and narrows their length spread,
     * for snow it is the base sideways step, and for fog it is copied to fadeLevel as the drift in
     * pixels per frame.
     */
    private int effectDirection;
    /**
     * Number of rain drops, snow flakes or fog clouds in the active effect.
     */
    private int effectSize;
    /**
     * Minimum rain streak length in pixels.
     */
    private int effectStep;
    /**
     * Spread of rain streak length: each streak is random % effectSpeed pixels longer than
     * effectStep.
     */
    private int effectSpeed;
    /**
     * Slant of rain streaks: the top end is shifted left by length * effectDrift / 10 pixels, so a
     * negative value shifts it right.
     */
    private int effectDrift;
    //雨滴
    private int[] rainX;
    /**
     * rainX and rainY hold each drop's splash point, and frames counts down from 3 to 0 per drop.
     * paint picks a new splash point whenever a drop's count reaches 0.
     */
    private int[] rainY;
    private int [] frames;
    //雪花
    private boolean[] flakeLeft;
    /**
     * Per-flake snow data, one entry per flake. flakeLeft is the sideways direction, costs the x
     * position, distances the y position, flakeAmp the sideways step, flakeSpeed the fall speed (1
     * or 2) and closedList the size (0 or 1).
     */
    private int[] costs;
    private int[] distances;
    private int[] flakeAmp;
    private int[] flakeSpeed;
    private int[] closedList;
    /**
     * Frame counter for snow, stepped by (selectedIndex + 20) % 19, which equals adding 1 modulo
     * 19. Each time it returns to 0, some flakes get new drift values.
     */
    private int selectedIndex;
    // buffer is the tiled fog image; cacheImage is the "hurt2" image of critical damage numbers.
    private Image buffer;
    private Image cacheImage, fogImageNear, fogImageFar;
    /**
     * Fog cloud positions; blocked picks fogImageNear or fogImageFar for each cloud.
     */
    private int[] cloudX;
    private int[] cloudY;
    private boolean[] blocked;
    /**
     * Fog drift per frame in pixels; negative values move the clouds left.
     */
    private int fadeLevel;
    /**
     * Frames left in the current snow gust; 0 means no gust is running.
     */
    private int shakeAmount;
    /**
     * Countdown for drawScrollingText, so the caption steps only on every second call.
     */
    private int currentState;
    /**
     * Pixel offset the caption has scrolled so far. setTab and updateNpcName reset it, so a new
     * caption starts again at the right edge of its box.
     */
    private int lastState;
    private int stepTimer;
    private int timer;
    private int partyOffset;
    private int selectOffset;
    /**
     * While true, GameMap leaves out the HUD overlays it draws over the map (the minimap).
     */
    public boolean hudHidden = false;

    /**
     * Builds the parts that live as long as the scene: the Actor, the GameMap tied to this scene,
     * the skill formation, the equipment panel and the bag. The party and all sprites are created
     * later by resetMapState and init.
     */
    public BattleScene(GameCore game) {
        partyOffset = 0;
        selectOffset = 0;
        this.core = game;
        actor = new Actor(this);
        map = new GameMap(this);
        formation = new Formation();
        equipPanel = new EquipPanel();
        bag = new ActionSlots();
    }

    /**
     * Returns the leader, or null while no party exists. update and paint call it without
     * checking, so they must run only after resetMapState.
     */
    public final Walker hero() {
        if (units == null) {
            return null;
        }
        return units[selectedIndex2];
    }

    /**
     * Makes units[i] the leader, walking on its own (mode 0, no follow target). Every other member
     * gets mode 4 and follows the member placed before it, forming a chain. With three members and
     * i = 1, member 0 would follow 1 and member 2 would follow 0. InputKeys.heroIndex mirrors the
     * choice.
     */
    public final void setMainHero(int i) {
        if (Config.debug) {
            System.out.println("==================setMainHero " + i);
        }
        this.selectedIndex2 = i;
        Hero hero = units[i];
        Walker last = hero;

        hero.leader = true;
        last.setMode(0);
        last.setFollowTarget(null);

        // the other units line up behind the main hero, each following the previous one
        for (int j = 0; j < units.length; j++) {
            if (i != j) {
                if (Config.debug) {
                    System.out.println(units[j].name + " follow " + last.name);
                }
                units[j].leader = false;
                units[j].setMode(4);
                units[j].setFollowTarget(last);
                last = units[j];
            }
        }

        InputKeys.heroIndex = i;
    }

    /**
     * Readies the scene before play. With no party yet (first start, or after releaseResources on
     * the way back to the title) the script state is reset and a new party is built; init() reads
     * the save later when a game is continued. Keys still held from the screen before are dropped.
     */
    public final void prepare() {
        if (this.units == null) {
            this.resetMapState();
        }
        InputKeys.clearKeys();
    }

    /**
     * Puts every party member at map pixel (x, y), the entry point GameMap.loadMap gives; the
     * followers walk after the leader from there.
     */
    public final void setHeroPosition(int x, int y) {
        for (int i = 0; i < this.units.length; i++) {
            this.units[i].setPosition(x, y);
        }
    }

    /**
     * Adds the party to the actor list of a map being loaded, so the map draws and updates them.
     */
    public final void setActors(ActorList list) {
        for (int i = 0; i < this.units.length; i++) {
            list.add(this.units[i]);
        }
    }

    /**
     * Hides the HUD that GameMap draws over the map (the minimap) and drops the last enemy's info
     * bar. GameMap.loadMap calls it after reading a map; updateView shows the HUD again on the next
     * frame of play.
     */
    public final void hideHud() {
        this.hudHidden = true;
        this.dirty = false;
    }

    /**
     * Keeps the map view centred on the leader (GameMap.centerOnHero clamps it to the map edges)
     * and shows the HUD again. Runs every frame of play, keys or not.
     */
    private void updateView() {
        this.map.followHero = true;
        this.map.centerOnHero();
        this.hudHidden = false;
    }

    /**
     * Advances one frame of whatever screen state selects. Each branch reads keys through
     * InputKeys and clears them once handled, so a press acts at most once. The locals declared
     * first are scratch values shared by the branches.
     */
    public final void update() {
        int posX;
        int posY;
        int first;
        int last;
        int remainder;
        int itemId;
        int slot;
        int found;
        int otherId;
        int keyCode;
        switch (this.state) {
            case 0:
                // The map and its actors only advance on frames with no pending key press or
                // release, while the view below still follows the leader every frame.
                if (InputKeys.pressedKey == 0 && InputKeys.releasedKey == 0) {
                    this.map.update();
                }

                this.updateView();
                // Every contact pass below uses this leader; the other party members are never
                // tested for contact.
                Hero hero = this.units[this.selectedIndex2];

                // hero attacks enemies
                for (Actor obj = this.map.actors.head; obj != null; obj = obj.next) {
                    if (!hero.active) {
                        break;
                    }

                    if (obj instanceof Enemy) {
                        Enemy enemy;
                        // Only active enemies whose behavior is 0, 1 or 2 can be hit, and the pass
                        // stops as soon as the leader is inactive. Button.collides compares the
                        // attacker's type-1 boxes with the target's type-0 boxes, the same type 0
                        // that showAttackResult treats as the body.
                        if (obj.active && ((enemy = (Enemy) obj).behavior == 0 || enemy.behavior == 1 || enemy.behavior == 2) && Button.collides(hero.anim.currentFrame().getBounds(), hero.posX, hero.posY, 1, enemy.anim.currentFrame().getBounds(), enemy.posX, enemy.posY, 0)) {
                            // hitFlag goes from 0 to 1 on the first contact; any other value is
                            // left as it is.
                            if (hero.hitFlag == 0) {
                                hero.hitFlag = 1;
                            }

                            // Damage is rolled, shown and applied here on every frame of contact,
                            // before the knock-back below.
                            this.showAttackResult(hero, enemy);
                            // Enemies in state 4 or 5 still go through showAttackResult but take no damage
                            // and show no hit effect. The effect follows the hero's current
                            // action, and actions not listed show none.
                            if (enemy.state != 4 && enemy.state != 5) {
                                enemy.takeHit(4, Enemy.knockback(hero), -1);
                                switch (hero.action) {
                                    case 3:
                                    case 11:
                                    case 12:
                                    case 15:
                                        enemy.showHitEffect(0);
                                        break;
                                    case 4:
                                        enemy.showHitEffect(1);
                                        break;
                                    case 5:
                                    case 16:
                                        enemy.showHitEffect(2);
                                        break;
                                    case 6:
                                    case 13:
                                        enemy.showHitEffect(3);
                                        break;
                                    case 7:
                                    case 8:
                                        enemy.showHitEffect(4);
                                        break;
                                    case 9:
                                    case 10:
                                        enemy.showHitEffect(5);
                                }
                            }
                        }
                    }
                }

                // hero skills hit enemies
                for (Actor obj = this.map.actors.head; obj != null; obj = obj.next) {
                    // Kind-1 skills are the leader's and are tested against every active enemy.
                    // Skills with action 0 or 3 leave the map after their first hit, and the break
                    // stops them hitting further enemies that frame. Other skill actions keep
                    // hitting every enemy they touch.
                    if (obj instanceof Skill && obj.active) {
                        Skill skill;
                        if ((skill = (Skill) obj).kind == 1) {
                            for (Actor other = this.map.actors.head; other != null; other = other.next) {
                                if (other instanceof Enemy && other.active) {
                                    Enemy target = (Enemy) other;
                                    if (Button.collides(skill.anim.currentFrame().getBounds(), skill.posX, skill.posY, 1, target.anim.currentFrame().getBounds(), target.posX, target.posY, 0)) {
                                        this.showAttackResult(skill, target);
                                        if (target.state != 4 && target.state != 5) {
                                            target.takeHit(4, Enemy.knockback(skill), -1);
                                        }

                                        if (skill.action != 0 && skill.action != 3) {
                                            if (skill.action != 1 && skill.action != 4) {
                                                target.showHitEffect(0);
                                            } else {
                                                target.showHitEffect(5);
                                            }
                                        } else {
                                            target.showHitEffect(4);
                                            this.map.actors.remove(skill);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                // enemies hit the hero
                if (hero.active && (hero.action != 2 && hero.action != 14)) {
                    for (Actor obj = this.map.actors.head; obj != null; obj = obj.next) {
                        if (obj instanceof Enemy && obj.active) {
                            Enemy attacker;
                            if (Button.collides((attacker = (Enemy) obj).anim.currentFrame().getBounds(), attacker.posX, attacker.posY, 1, hero.anim.currentFrame().getBounds(), hero.posX, hero.posY, 0)) {
                                this.showAttackResult(attacker, hero);
                                hero.takeHit(2, Enemy.knockback(attacker), 1);
                                // The hit effect follows the attacker's typeId; types not listed
                                // hit without any effect.
                                switch (attacker.typeId) {
                                    case 0:
                                    case 1:
                                    case 2:
                                    case 3:
                                    case 7:
                                    case 8:
                                        hero.showHitEffect(0);
                                        break;
                                    case 4:
                                        hero.showHitEffect(1);
                                        break;
                                    case 5:
                                    case 6:
                                        hero.showHitEffect(2);
                                }
                            }
                        }
                    }
                }

                // enemy skills hit the hero
                for (Actor obj = this.map.actors.head; obj != null; obj = obj.next) {
                    if (!hero.active) {
                        break;
                    }

                    if (obj instanceof Skill && obj.active) {
                        Skill enemySkill;
                        if ((enemySkill = (Skill) obj).kind == 3 && (hero.action != 2 && hero.action != 14) && Button.collides(enemySkill.anim.currentFrame().getBounds(), enemySkill.posX, enemySkill.posY, 1, hero.anim.currentFrame().getBounds(), hero.posX, hero.posY, 0)) {
                            this.showAttackResult(enemySkill, hero);
                            // The caster of a kind-3 skill is cast to Enemy, so only enemies may
                            // own such skills. The knock-back comes from hero.knockback, not from
                            // the caster, and the effect is picked by the caster's type.
                            Enemy caster = (Enemy) enemySkill.owner;
                            hero.takeHit(2, hero.knockback, 1);
                            switch (caster.typeId) {
                                case 0:
                                case 1:
                                case 2:
                                case 3:
                                case 7:
                                case 8:
                                case 15:
                                    hero.showHitEffect(0);
                                    break;
                                case 4:
                                    hero.showHitEffect(1);
                                    break;
                                case 5:
                                case 6:
                                case 14:
                                case 16:
                                    hero.showHitEffect(2);
                            }
                        }
                    }
                }

                // enemy skills destroy objects of kind 2
                for (Actor obj = this.map.actors.head; obj != null; obj = obj.next) {
                    if (obj instanceof Skill && obj.active) {
                        Skill enemySkill;
                        if ((enemySkill = (Skill) obj).kind == 3) {
                            for (Actor other = this.map.actors.head; other != null; other = other.next) {
                                // Actors of kind 2 are destroyed outright. showAttackResult
                                // records its fixed large damage for them, an M05 effect with
                                // action 11 plays 50 pixels below the actor's position, and the
                                // actor is removed from the map list.
                                if (other.kind == 2 && other.active) {
                                    if (Button.collides(enemySkill.anim.currentFrame().getBounds(), enemySkill.posX, enemySkill.posY, 1, other.anim.currentFrame().getBounds(), other.posX, other.posY, 0)) {
                                        this.showAttackResult(enemySkill, other);
                                        Effect effect = new Effect("M05", 11, 1, other.posX, other.posY + 50);
                                        this.effects2.addElement(effect);
                                        this.map.actors.remove(other);
                                    }
                                }
                            }
                        }
                    }
                }

                // respawn countdown of dead enemies
                for (Actor obj = this.map.actors.head; obj != null; obj = obj.next) {
                    if (obj instanceof Enemy && !obj.active) {
                        Enemy deadEnemy = (Enemy) obj;
                        // A respawnTime of -1 means this enemy type never returns. Otherwise
                        // respawnTimer grows by one per frame while the enemy is inactive, and
                        // respawn() runs on the frame it equals respawnTime, so the count must
                        // start below that value.
                        if (EnemyData.entries[deadEnemy.typeId].respawnTime != -1) {
                            ++deadEnemy.respawnTimer;
                            if (deadEnemy.respawnTimer == EnemyData.entries[deadEnemy.typeId].respawnTime) {
                                deadEnemy.respawn();
                            }
                        }
                    }
                }

                // dropped items: lifetime and pickup
                for (int index = 0; index < this.drops.size(); ++index) {
                    Drop drop = (Drop) this.drops.elementAt(index);
                    Sprite dropObject = drop;
                    if (dropObject.active) {
                        // The drop's action is set again every frame, with -1 as the loop count.
                        drop.sprite.setAction(drop.action, -1);
                        --drop.lifetime;
                        // lifetime counts frames; when it reaches 0 the drop expires without being
                        // picked up.
                        if (drop.lifetime <= 0) {
                            dropObject.active = false;
                        } else {
                            Hero player = (Hero) GameCore.instance.playState.hero();
                            // Pickup happens within 30 pixels, measured by ResourceUtil.distance
                            // between the leader's position and the drop's.
                            if (ResourceUtil.distance(player.posX, player.posY, drop.posX, drop.posY) <= 30) {
                                // pickupState 0 allows a pickup attempt. When the target store is
                                // full, a notice is queued and pickupState becomes 2 (equipment)
                                // or 1 (item), but only if that notice was not already waiting.
                                // That stops further attempts until the leader leaves the 30-pixel
                                // range, which sets it back to 0.
                                if (drop.pickupState == 0) {
                                    if (drop.dropType == 1) {
                                        // Equipment drops (type 1) go to the equipment panel. A
                                        // successful pickup queues notice 2 with the item name and
                                        // deactivates the drop, so the removal below takes it off
                                        // the map.
                                        if (GameCore.instance.playState.equipPanel.isFull(drop.itemId)) {
                                            if (!GameCore.instance.playState.hasNotice(4)) {
                                                GameCore.instance.playState.addNotice(4, "");
                                                drop.pickupState = 2;
                                            }
                                        } else {
                                            GameCore.instance.playState.equipPanel.addItem(new Item(drop.itemId, 0));
                                            GameCore.instance.playState.addNotice(2, EquipData.items[drop.itemId - 1].name);
                                            dropObject.active = false;
                                        }
                                    } else if (drop.dropType == 2) {
                                        // Item drops (type 2) go to the bag the same way, with
                                        // notice 3 when the bag is full.
                                        if (GameCore.instance.playState.bag.isFull()) {
                                            if (!GameCore.instance.playState.hasNotice(3)) {
                                                GameCore.instance.playState.addNotice(3, "");
                                                drop.pickupState = 1;
                                            }
                                        } else {
                                            GameCore.instance.playState.bag.add(new Item(drop.itemId, 0));
                                            GameCore.instance.playState.addNotice(2, ItemData.items[drop.itemId - 1].name);
                                            dropObject.active = false;
                                        }
                                    } else {
                                        // Any drop type other than 1 or 2 is gold. Its amount is
                                        // read from EnemyData by enemyType, added straight to the
                                        // player's gold, and shown as a number.
                                        short gold = EnemyData.entries[drop.enemyType].gold;
                                        Hero.setGold(InputKeys.gold + gold);
                                        GameCore.instance.playState.addNotice(1, new StringBuffer().append(gold).append("").toString());
                                        dropObject.active = false;
                                    }
                                }
                            } else {
                                drop.pickupState = 0;
                            }
                        }
                    }

                    // Inactive drops leave the map and the list at once; index is stepped back so
                    // the element that slides into this position is not skipped.
                    if (!dropObject.active) {
                        this.map.removeSprite(dropObject, 1);
                        this.drops.removeElementAt(index);
                        --index;
                    }
                }

                // Notices queued during this frame's pickups and hits start here.
                this.refreshNotices();
                if (this.dirty) {
                    ++this.flashTimer;
                    if (this.flashTimer > 20) {
                        this.flashTimer = 0;
                        this.dirty = false;
                    }
                }

                // Triggers are checked only while input is enabled and the leader is idle. The
                // first trigger whose trigger() returns true ends the scan for this frame.
                if (InputKeys.inputEnabled) {
                    for (int index = 0; index < this.map.triggers.size(); ++index) {
                        Trigger marker = (Trigger) this.map.triggers.elementAt(index);
                        if (this.hero().isIdle() && marker.trigger(this)) {
                            break;
                        }
                    }
                }

                // The warp check runs only while the leader has landed and its action is 0. When
                // checkWarp reports a warp, every per-map list of this scene is emptied. Effects,
                // damage numbers, drops, notices and forge candidates from the old map then do not
                // appear on the new one.
                if (InputKeys.inputEnabled && this.units[this.selectedIndex2].landed && this.units[this.selectedIndex2].action == 0 && this.map.checkWarp(this.units[this.selectedIndex2].posX, this.units[this.selectedIndex2].posY)) {
                    this.dirty = false;
                    this.events.removeAllElements();
                    this.drops.removeAllElements();
                    this.activeEntities.removeAllElements();
                    this.effects2.removeAllElements();
                    this.candidates.removeAllElements();
                }

                // Menu keys and movement are read only while input is enabled and the leader
                // stands still and is not busy. Left soft opens the system menu (state 2), and key
                // 0 opens the world map (state 44). Right soft opens state 99 only when
                // GameCore.isUnlocked(1); otherwise it falls through to handleInput.
                if (InputKeys.inputEnabled && this.units[this.selectedIndex2].velocityX == 0 && this.units[this.selectedIndex2].velocityY == 0 && !this.units[this.selectedIndex2].isBusy()) {
                    if (InputKeys.isLeftSoftPressed()) {
                        InputKeys.clearKeys();
                        this.phase = 0;
                        this.cursor = 0;
                        this.mapNames = GameConfig.mainMenus[3];
                        this.setTab(2, this.cursor);
                        this.state = 2;
                        break;
                    }

                    if (InputKeys.isRightSoftPressed()) {
                        if (GameCore.isUnlocked(1)) {
                            InputKeys.clearKeys();
                            this.phase = 0;
                            this.cursor = 0;
                            this.mapNames = GameConfig.mainMenus[5];
                            this.setTab(2, this.cursor);
                            this.state = 99;
                            break;
                        }
                    } else if (InputKeys.isKey0()) {
                        InputKeys.clearKeys();
                        // The lookup key is the map name without its last four characters. When no
                        // Monsters entry has that name, currentMapIndex keeps its previous value.
                        String mapName = this.map.mapName.substring(0, this.map.mapName.length() - 4);

                        for (int index = 0; index < Monsters.entries.length; ++index) {
                            if (mapName.equals(Monsters.entries[index].name)) {
                                this.currentMapIndex = index;
                                break;
                            }
                        }

                        this.mapCursor = this.currentMapIndex;
                        this.hintPanel.setAction(0, -1);
                        this.state = 44;
                        break;
                    }

                    // Movement and attack keys reach the leader only on frames where no menu key
                    // was taken.
                    this.units[this.selectedIndex2].handleInput(this.map);
                }
                break;
            // Full-screen message state: the map keeps animating, and any key clears every
            // member's attack and defend queues, sets mapState.phase to 1 and switches to
            // core.mapState.
            case 1:
                if (InputKeys.pressedKey == 0 && InputKeys.releasedKey == 0) {
                    this.map.update();
                }

                this.updateView();
                if (InputKeys.isAnyKeyPressed()) {
                    this.clearUnitQueues();
                    this.core.mapState.phase = 1;
                    this.core.setGameState(this.core.mapState, 0, true, true, true);
                }
                break;
            case 2:
                this.updateSystemMenu();
                break;
            case 3:
                this.updateStatusMenu();
                break;
            case 4:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 3;
                }
                break;
            // States 5 and 31 share the equipment screen. 5 is reached from the status grid and 31
            // from the equipment shop. They differ in where right soft returns to and in what
            // confirming on the grid does: a popup for 5, a sale for 31.
            case 5:
            case 31:
                if (this.equipFocus == 0) {
                    // With focus on the slots, the arrow keys cycle slotCursor through 0 to 3 and
                    // map it through slotOrder, and every move puts the grid cursor back to 0.
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        if (this.state == 5) {
                            this.state = 3;
                        } else if (this.state == 31) {
                            this.state = 28;
                            this.cursor = 0;
                        }

                        this.setTab(this.state, this.cursor);
                    } else if (InputKeys.isLeftPressed()) {
                        InputKeys.clearKeys();
                        this.equipPanel.cursor = 0;
                        --this.slotCursor;
                        if (this.slotCursor < 0) {
                            this.slotCursor = 3;
                        }

                        this.equipPanel.slot = this.slotOrder[0][this.slotCursor];
                    } else if (InputKeys.isRightPressed()) {
                        InputKeys.clearKeys();
                        this.equipPanel.cursor = 0;
                        ++this.slotCursor;
                        if (this.slotCursor > 3) {
                            this.slotCursor = 0;
                        }

                        this.equipPanel.slot = this.slotOrder[0][this.slotCursor];
                    } else if (InputKeys.isUpPressed()) {
                        InputKeys.clearKeys();
                        this.equipPanel.cursor = 0;
                        --this.slotCursor;
                        if (this.slotCursor < 0) {
                            this.slotCursor = 3;
                        }

                        this.equipPanel.slot = this.slotOrder[1][this.slotCursor];
                    } else if (InputKeys.isDownPressed()) {
                        InputKeys.clearKeys();
                        this.equipPanel.cursor = 0;
                        ++this.slotCursor;
                        if (this.slotCursor > 3) {
                            this.slotCursor = 0;
                        }

                        this.equipPanel.slot = this.slotOrder[1][this.slotCursor];
                    } else if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed()) {
                        InputKeys.clearKeys();
                        // Fire or left soft moves focus to the grid. The caption and the preview
                        // stats are computed for the item at the cursor, and bankPanel plays
                        // action 2 once.
                        this.bankPanel.setAction(2, 1);
                        this.updateNpcName();
                        this.updateStatValues();
                        this.equipFocus = 1;
                    } else if (InputKeys.isKey0()) {
                        InputKeys.clearKeys();
                        // The 0 key moves the equipped item back into the bag and leaves an
                        // id-0 item in the slot.
                        Item unequipped = this.equipPanel.equipped[this.equipPanel.slot];
                        this.equipPanel.equipped[this.equipPanel.slot] = new Item(0, 0);
                        this.equipPanel.addItem(unequipped);
                        // The stats follow, as after equipping.
                        this.units[this.selectedIndex2].refreshStats(false);
                    }
                } else if (this.equipFocus == 1) {
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        this.bankPanel.setAction(3, -1);
                        this.equipFocus = 0;
                    } else if (InputKeys.isLeftPressed()) {
                        InputKeys.clearKeys();
                        // Left and right wrap inside the current row of the 3-wide grid: first is
                        // the row's first index and last its final index, cut at the end of the
                        // list. With 7 items and the cursor at 3, first is 3 and last 5, so left
                        // from 3 goes to 5.
                        first = this.equipPanel.cursor / 3 * 3;
                        if (first + 3 < this.equipPanel.bags[this.equipPanel.slot].size()) {
                            last = first + 3 - 1;
                        } else {
                            last = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                        }

                        // A last below 0 means the list is empty, and the cursor is left alone.
                        if (last >= 0) {
                            if (this.equipPanel.cursor > first) {
                                --this.equipPanel.cursor;
                            } else {
                                this.equipPanel.cursor = last;
                            }

                            this.updateNpcName();
                            this.updateStatValues();
                        }
                    } else if (InputKeys.isRightPressed()) {
                        InputKeys.clearKeys();
                        first = this.equipPanel.cursor / 3 * 3;
                        if (first + 3 < this.equipPanel.bags[this.equipPanel.slot].size()) {
                            last = first + 3 - 1;
                        } else {
                            last = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                        }

                        if (last >= 0) {
                            if (this.equipPanel.cursor < last) {
                                ++this.equipPanel.cursor;
                            } else {
                                this.equipPanel.cursor = first;
                            }

                            this.updateNpcName();
                            this.updateStatValues();
                        }
                    } else if (InputKeys.isUpPressed()) {
                        InputKeys.clearKeys();
                        // Up keeps the column (remainder). Going above row 0 wraps to the same
                        // column in the last row, or to the row above it when that cell is past
                        // the end. With 7 items and the cursor at 1: 7 / 3 * 3 + 1 is 7, which is
                        // past the end, so the cursor lands on 4.
                        remainder = this.equipPanel.cursor % 3;
                        this.equipPanel.cursor -= 3;
                        if (this.equipPanel.cursor < 0) {
                            this.equipPanel.cursor = this.equipPanel.bags[this.equipPanel.slot].size() / 3 * 3 + remainder;
                            if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                                if (this.equipPanel.cursor >= 3) {
                                    this.equipPanel.cursor -= 3;
                                } else {
                                    this.equipPanel.cursor = remainder;
                                }
                            }
                        }

                        this.updateNpcName();
                        this.updateStatValues();
                    } else if (InputKeys.isDownPressed()) {
                        InputKeys.clearKeys();
                        // Down past the end wraps to the same column of row 0: with 7 items, 5 + 3
                        // is 8, so the cursor becomes 8 % 3 = 2.
                        this.equipPanel.cursor += 3;
                        if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                            this.equipPanel.cursor %= 3;
                        }

                        this.updateNpcName();
                        this.updateStatValues();
                    } else if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                        InputKeys.clearKeys();
                        if (this.state == 5) {
                            // Only entries with an id above 0 open the item popup. Id 0 marks an
                            // empty entry, as the one written by the 0-key unequip shows.
                            if (this.equipPanel.bags[this.equipPanel.slot].size() != 0 && (itemId = ((Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor)).id) > 0) {
                                this.critIcon.setAction(0, -1);
                                this.coinIcon2.setAction(8, -1);
                                this.popupIndex = 0;
                                // The popup is placed 30 pixels right of and below the cell, with
                                // the row counted from topRow because the grid may be scrolled. It
                                // moves 60 pixels left when its right side would pass the screen
                                // width.
                                posX = GameConfig.equipGridX + this.equipPanel.cursor % 3 * GameConfig.equipCellWidth + 30;
                                posY = GameConfig.equipGridY + (this.equipPanel.cursor / 3 - this.equipPanel.topRow) * GameConfig.equipCellHeight + 30;
                                if (posX + 40 > InputKeys.screenWidth) {
                                    posX -= 60;
                                }

                                this.coinIcon2.setPosition(posX, posY);
                                this.state = 17;
                            }
                        } else if (this.state == 31) {
                            // Selling from state 31: an empty list only shows the nothing-to-sell
                            // message in state 43. Otherwise the confirm text quotes price / 10 as
                            // the sale price, so an item priced 125 sells for 12.
                            if (this.equipPanel.bags[this.equipPanel.slot].size() == 0) {
                                this.confirmText = this.wrapText("目前背包里面没有可卖的物品！", GameConfig.dialogWidth - 4);
                                this.state = 43;
                            } else {
                                Item item = (Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor);
                                this.confirmText = this.wrapText(new StringBuffer().append("卖出\"").append(EquipData.items[item.id - 1].name).append("\"将获得").append(EquipData.items[item.id - 1].price / 10).append("金，确定卖出吗？").toString(), GameConfig.dialogWidth - 4);
                                this.state = 43;
                            }
                        }
                    }
                }
                break;
            case 6:
            case 29:
                // States 6 and 29 share the bag grid, five items wide: 6 is the bag opened from
                // the status grid and 29 the sell view of the item shop. The arrow keys follow the
                // same wrapping rules as the equipment grid, with rows of five instead of three.
                if (!InputKeys.isFirePressed() && !InputKeys.isLeftSoftPressed()) {
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        if (this.state == 6) {
                            this.state = 3;
                        } else if (this.state == 29) {
                            this.phase = 0;
                            this.state = 27;
                            // Right soft in state 29 returns to the item shop menu (state 27) with
                            // that shop's labels.
                            this.mapNames = GameConfig.shopMenus[0];
                            this.setTab(27, this.cursor);
                        }
                    } else if (InputKeys.isLeftPressed()) {
                        InputKeys.clearKeys();
                        first = this.bag.cursor / 5 * 5;
                        if (first + 5 < this.bag.items.size()) {
                            last = first + 5 - 1;
                        } else {
                            last = this.bag.items.size() - 1;
                        }

                        if (last >= 0) {
                            if (this.bag.cursor > first) {
                                --this.bag.cursor;
                            } else {
                                this.bag.cursor = last;
                            }

                            this.loadSelectedDescription();
                        }
                    } else if (InputKeys.isRightPressed()) {
                        InputKeys.clearKeys();
                        first = this.bag.cursor / 5 * 5;
                        if (first + 5 < this.bag.items.size()) {
                            last = first + 5 - 1;
                        } else {
                            last = this.bag.items.size() - 1;
                        }

                        if (last >= 0) {
                            if (this.bag.cursor < last) {
                                ++this.bag.cursor;
                            } else {
                                this.bag.cursor = first;
                            }

                            this.loadSelectedDescription();
                        }
                    } else if (InputKeys.isUpPressed()) {
                        InputKeys.clearKeys();
                        remainder = this.bag.cursor % 5;
                        this.bag.cursor -= 5;
                        if (this.bag.cursor < 0) {
                            this.bag.cursor = this.bag.items.size() / 5 * 5 + remainder;
                            if (this.bag.cursor >= this.bag.items.size()) {
                                if (this.bag.cursor >= 5) {
                                    this.bag.cursor -= 5;
                                } else {
                                    this.bag.cursor = remainder;
                                }
                            }
                        }

                        this.loadSelectedDescription();
                    } else if (InputKeys.isDownPressed()) {
                        InputKeys.clearKeys();
                        this.bag.cursor += 5;
                        if (this.bag.cursor >= this.bag.items.size()) {
                            this.bag.cursor %= 5;
                        }

                        this.loadSelectedDescription();
                    }
                } else {
                    InputKeys.clearKeys();
                    this.bankPanel.setAction(0, -1);
                    this.coinIcon2.setAction(7, -1);
                    // In state 6, confirming opens the item popup: ids up to 10 get popup type 3,
                    // which includes a hotkey option, and the others get type 5. A getId of -1,
                    // meaning no item at the cursor, opens nothing.
                    if (this.state == 6) {
                        this.popupIndex = 0;
                        if ((itemId = this.bag.getId(this.bag.cursor)) != -1) {
                            if (itemId <= 10) {
                                this.popupType = 3;
                            } else {
                                this.popupType = 5;
                            }

                            // Same popup placement rule as the equipment grid, using the bag's
                            // cell size and scrolled row.
                            posX = GameConfig.itemGridX + this.bag.cursor % 5 * GameConfig.itemCellWidth + 30;
                            posY = GameConfig.itemGridY + (this.bag.cursor / 5 - this.bag.topRow) * GameConfig.itemCellHeight + 30;
                            if (posX + 40 > InputKeys.screenWidth) {
                                posX -= 60;
                            }

                            this.coinIcon2.setPosition(posX, posY);
                            this.state = 13;
                        }
                    } else if (this.state == 29) {
                        // getId returns -1 or less when there is no item at the cursor. In
                        // that case only a message is shown, and state 42 sells nothing.
                        if ((itemId = this.bag.getId(this.bag.cursor)) <= -1) {
                            this.confirmText = this.wrapText("目前背包里面没有可卖的物品！", GameConfig.dialogWidth - 4);
                        } else {
                            this.confirmText = this.wrapText(new StringBuffer().append("卖出\"").append(ItemData.items[itemId - 1].name).append("\"将获得").append(ItemData.items[itemId - 1].price / 10).append("金，确定卖出吗？").toString(), GameConfig.dialogWidth - 4);
                        }

                        this.state = 42;
                    }
                }
                break;
            // Skill screen: two pages of seven skills, indices 0 to 6 on the first page and 7 to
            // 13 on the other. Up and down wrap within the page and move the border frame to the
            // slot position, and formation.select is told of every change.
            case 7:
                if (!InputKeys.isFirePressed() && !InputKeys.isLeftSoftPressed()) {
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        this.state = 3;
                    } else if (!InputKeys.isLeftPressed() && !InputKeys.isRightPressed()) {
                        if (InputKeys.isUpPressed()) {
                            InputKeys.clearKeys();
                            --this.formation.selected;
                            if (this.formation.page == 0) {
                                if (this.formation.selected < 0) {
                                    this.formation.selected = 6;
                                }

                                this.border.setPosition(GameConfig.skillSlotsPage1[this.formation.selected][0], GameConfig.skillSlotsPage1[this.formation.selected][1]);
                            } else {
                                if (this.formation.selected < 7) {
                                    this.formation.selected = 13;
                                }

                                this.border.setPosition(GameConfig.skillSlotsPage2[this.formation.selected - 7][0], GameConfig.skillSlotsPage2[this.formation.selected - 7][1]);
                            }

                            this.formation.select(this.formation.selected);
                        } else if (InputKeys.isDownPressed()) {
                            InputKeys.clearKeys();
                            ++this.formation.selected;
                            if (this.formation.page == 0) {
                                if (this.formation.selected > 6) {
                                    this.formation.selected = 0;
                                }

                                this.border.setPosition(GameConfig.skillSlotsPage1[this.formation.selected][0], GameConfig.skillSlotsPage1[this.formation.selected][1]);
                            } else {
                                if (this.formation.selected > 13) {
                                    this.formation.selected = 7;
                                }

                                this.border.setPosition(GameConfig.skillSlotsPage2[this.formation.selected - 7][0], GameConfig.skillSlotsPage2[this.formation.selected - 7][1]);
                            }

                            this.formation.select(this.formation.selected);
                        }
                    } else {
                        InputKeys.clearKeys();
                        // Left or right toggles the page, from 0 to formation.altPage and from any
                        // other page back to 0. The selection jumps to the first skill of the new
                        // page.
                        this.formation.page = this.formation.page == 0 ? this.formation.altPage : 0;
                        if (this.formation.page == 0) {
                            this.attackIcon.setAction(10, -1);
                            this.formation.selected = 0;
                            this.border.setPosition(GameConfig.skillSlotsPage1[this.formation.selected][0], GameConfig.skillSlotsPage1[this.formation.selected][1]);
                        } else {
                            this.attackIcon.setAction(9, -1);
                            this.formation.selected = 7;
                            this.border.setPosition(GameConfig.skillSlotsPage2[this.formation.selected - 7][0], GameConfig.skillSlotsPage2[this.formation.selected - 7][1]);
                        }

                        this.formation.select(this.formation.selected);
                    }
                } else {
                    InputKeys.clearKeys();
                    this.bankPanel.setAction(0, -1);
                    this.coinIcon2.setAction(7, -1);
                    this.popupIndex = 0;
                    // The skill popup sits 30 pixels right of and below the slot. If its bottom
                    // would pass the screen it moves 30 pixels above the slot, and if that is
                    // negative it sits at the slot's own y.
                    if (this.formation.selected < 7) {
                        posX = GameConfig.skillSlotsPage1[this.formation.selected][0] + 30;
                        posY = GameConfig.skillSlotsPage1[this.formation.selected][1] + 30;
                        if (posY + 40 > InputKeys.screenHeight && (posY = GameConfig.skillSlotsPage1[this.formation.selected][1] - 30) < 0) {
                            posY = GameConfig.skillSlotsPage1[this.formation.selected][1];
                        }
                    } else {
                        posX = GameConfig.skillSlotsPage2[this.formation.selected - 7][0] + 30;
                        posY = GameConfig.skillSlotsPage2[this.formation.selected - 7][1] + 30;
                        if (posY + 40 > InputKeys.screenHeight && (posY = GameConfig.skillSlotsPage2[this.formation.selected - 7][1] - 30) < 0) {
                            posY = GameConfig.skillSlotsPage2[this.formation.selected - 7][1];
                        }
                    }

                    this.coinIcon2.setPosition(posX, posY);
                    // Skills with skillType 1 get popup type 0, which offers the hotkey option;
                    // all others get type 2.
                    if (ItemTable.entries[this.formation.selected].skillType == 1) {
                        this.popupType = 0;
                    } else {
                        this.popupType = 2;
                    }

                    this.state = 10;
                }
                break;
            // Task text screen: up and down move helpScrollStart by one line within the same
            // limits the auto-scroll uses, and right soft returns to the status grid.
            case 8:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 3;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    if (helpScrollStart > 0) {
                        --helpScrollStart;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    // The same limit applies to the description text: helpScrollStart never passes
                    // dialogLines.length - visibleLines.
                    if (helpScrollStart < this.dialogLines.length - visibleLines) {
                        ++helpScrollStart;
                    }
                }
                break;
            case 9:
                this.updateForge();
                break;
            case 10:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 7;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    --this.popupIndex;
                    if (this.popupIndex < 0) {
                        this.popupIndex = GameConfig.popupOptions[this.popupType].length - 1;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    ++this.popupIndex;
                    if (this.popupIndex > GameConfig.popupOptions[this.popupType].length - 1) {
                        this.popupIndex = 0;
                    }
                } else if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    // Option 0 tries to learn the skill. On -1 its level rises by one and one
                    // skill point is spent, and a type-1 skill also goes on a free hotkey when
                    // formation has one. The other results only pick a message. Every outcome ends
                    // in state 11, which shows dialogLines.
                    if (this.popupIndex == 0) {
                        this.state = 11;
                        this.learnResult = this.formation.checkLearn(this.units[this.selectedIndex2].level);
                        switch (this.learnResult) {
                            case -1:
                                this.formation.setState(this.formation.selected, (byte) (ItemTable.entries[this.formation.selected].level + 1));
                                --Formation.skillPoints;
                                if (ItemTable.entries[this.formation.selected].skillType == 1) {
                                    if (this.formation.hasFreeHotkey()) {
                                        this.formation.assignHotkey(this.formation.selected);
                                    }

                                    this.dialogLines = this.wrapTextLeft("技能已学习，可去设置快捷键", GameConfig.dialogWidth, GameConfig.dialogHeight);
                                } else {
                                    this.dialogLines = this.wrapTextLeft("技能已学习", GameConfig.dialogWidth, GameConfig.dialogHeight);
                                }

                                this.formation.select(this.formation.selected);
                                break;
                            case 1:
                                this.dialogLines = this.wrapTextLeft("剩余点数已为0，请升级后来学习", GameConfig.dialogWidth, GameConfig.dialogHeight);
                                break;
                            case 2:
                                this.dialogLines = this.wrapTextLeft(new StringBuffer().append("需要升级到").append(ItemTable.entries[this.formation.selected].requiredLevel).append("级才能学习").toString(), GameConfig.dialogWidth, GameConfig.dialogHeight);
                                break;
                            case 3:
                                this.dialogLines = this.wrapTextLeft(new StringBuffer().append("需要先学习").append(ItemTable.entries[ItemTable.entries[this.formation.selected].prerequisite].name).append("技能").toString(), GameConfig.dialogWidth, GameConfig.dialogHeight);
                                break;
                            case 4:
                                this.dialogLines = this.wrapTextLeft(new StringBuffer().append("已达到最大级别").append(ItemTable.entries[this.formation.selected].maxLevel).append("级").toString(), GameConfig.dialogWidth, GameConfig.dialogHeight);
                        }
                    } else if (this.popupType == 0 && this.popupIndex == 1) {
                        if (ItemTable.entries[this.formation.selected].level == 0) {
                            this.state = 11;
                            this.learnResult = 0;
                            this.dialogLines = this.wrapTextLeft(new StringBuffer().append(ItemTable.entries[this.formation.selected].name).append("技能未学习，请先学习后再设置快捷键").toString(), GameConfig.dialogWidth, GameConfig.dialogHeight);
                        } else {
                            this.hotkeyIndex = 0;
                            this.bankPanel.setAction(1, -1);
                            this.critIcon.setAction(0, -1);
                            this.arrowLayer.setAction(8, -1);
                            placeNear(this.coinIcon2, this.popupIndex, this.arrowLayer);
                            this.state = 12;
                        }
                    } else {
                        this.state = 7;
                    }
                }
                break;
            case 11:
                // Any of the three keys closes the message and returns to the skill popup, with
                // bankPanel back on action 0.
                if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed() || InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.bankPanel.setAction(0, -1);
                    this.state = 10;
                }
                break;
            case 12:
                // Hotkey popup for skills: up and down wrap over formation.hotkeyKeys, and right
                // soft closes it back to the skill popup.
                if (!InputKeys.isFirePressed() && !InputKeys.isLeftSoftPressed()) {
                    if (InputKeys.isRightSoftPressed()) {
                        InputKeys.clearKeys();
                        this.bankPanel.setAction(0, -1);
                        this.state = 10;
                    } else if (InputKeys.isUpPressed()) {
                        InputKeys.clearKeys();
                        --this.hotkeyIndex;
                        if (this.hotkeyIndex < 0) {
                            this.hotkeyIndex = this.formation.hotkeyKeys.length - 1;
                        }
                    } else if (InputKeys.isDownPressed()) {
                        InputKeys.clearKeys();
                        ++this.hotkeyIndex;
                        if (this.hotkeyIndex >= this.formation.hotkeyKeys.length) {
                            this.hotkeyIndex = 0;
                        }
                    }
                } else {
                    InputKeys.clearKeys();
                    // The four hotkey rows map to 49, 51, 55 and 57, the character codes of '1',
                    // '3', '7' and '9' that MIDP uses as numeric key codes. An out-of-range row
                    // falls back to '1'.
                    switch (this.hotkeyIndex) {
                        case 0:
                            keyCode = 49;
                            break;
                        case 1:
                            keyCode = 51;
                            break;
                        case 2:
                            keyCode = 55;
                            break;
                        case 3:
                            keyCode = 57;
                            break;
                        default:
                            keyCode = 49;
                    }

                    this.formation.setHotkey(keyCode, this.formation.selected);
                    this.dialogLines = this.wrapTextLeft("快捷键已设置成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                    this.state = 11;
                }
                break;
            case 13:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 6;
                } else if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed()) {
                    InputKeys.clearKeys();
                    // Popup type 3 offers hotkey, discard and back; type 5 offers discard and
                    // back. Discard first asks for confirmation in state 15 instead of acting at
                    // once.
                    if (this.popupType == 3) {
                        if (this.popupIndex == 0) {
                            this.bankPanel.setAction(1, -1);
                            this.critIcon.setAction(0, -1);
                            this.hotkeyIndex = 0;
                            placeNear(this.coinIcon2, this.hotkeyIndex, this.arrowLayer);
                            this.state = 14;
                        } else if (this.popupIndex == 1) {
                            this.descLines = this.wrapTextRight("此操作将永久丢弃此物品，是否继续？", GameConfig.dialogWidth, GameConfig.dialogHeight);
                            this.state = 15;
                        } else if (this.popupIndex == 2) {
                            this.state = 6;
                        }
                    } else if (this.popupType == 5) {
                        if (this.popupIndex == 0) {
                            this.descLines = this.wrapTextRight("此操作将永久丢弃此物品，是否继续？", GameConfig.dialogWidth, GameConfig.dialogHeight);
                            this.state = 15;
                        } else if (this.popupIndex == 1) {
                            this.state = 6;
                        }
                    }
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    --this.popupIndex;
                    if (this.popupIndex < 0) {
                        this.popupIndex = GameConfig.popupOptions[this.popupType].length - 1;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    ++this.popupIndex;
                    if (this.popupIndex >= GameConfig.popupOptions[this.popupType].length) {
                        this.popupIndex = 0;
                    }
                }
                break;
            case 14:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.bankPanel.setAction(0, -1);
                    this.state = 13;
                } else if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed()) {
                    InputKeys.clearKeys();
                    // Hotkey rows 0 and 1 write the item id straight into bag.slotIds. The HUD
                    // looks the icon up by id, so the hotkey follows the item type, not a bag
                    // position. Row 2 closes the second popup.
                    if (this.hotkeyIndex == 0) {
                        this.bag.slotIds[0] = this.bag.getId(this.bag.cursor);
                        this.descLines = this.wrapTextRight("快捷键已设置成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                        this.state = 16;
                    } else if (this.hotkeyIndex == 1) {
                        this.bag.slotIds[1] = this.bag.getId(this.bag.cursor);
                        this.descLines = this.wrapTextRight("快捷键已设置成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                        this.state = 16;
                    } else if (this.hotkeyIndex == 2) {
                        this.bankPanel.setAction(0, -1);
                        this.state = 13;
                    }
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    --this.hotkeyIndex;
                    if (this.hotkeyIndex < 0) {
                        this.hotkeyIndex = GameConfig.popupOptions[4].length - 1;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    ++this.hotkeyIndex;
                    if (this.hotkeyIndex >= GameConfig.popupOptions[4].length) {
                        this.hotkeyIndex = 0;
                    }
                }
                break;
            case 15:
                this.updateDiscardConfirm();
                break;
            case 16:
                // After the hotkey message, any key closes both the message and the hotkey popup
                // and returns to the item popup.
                if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed() || InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.bankPanel.setAction(0, -1);
                    this.state = 13;
                }
                break;
            case 17:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 5;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    --this.popupIndex;
                    if (this.popupIndex < 0) {
                        this.popupIndex = GameConfig.popupOptions[7].length - 1;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    ++this.popupIndex;
                    if (this.popupIndex >= GameConfig.popupOptions[7].length) {
                        this.popupIndex = 0;
                    }
                } else if (InputKeys.isLeftSoftPressed()) {
                    // The equipment popup acts on left soft only. Option 0 equips: the grid item
                    // goes into the slot and leaves the grid, and the item equipped before returns
                    // to the grid. The cursor is then pulled back to the last entry, or 0, if it
                    // now points past the end.
                    InputKeys.clearKeys();
                    switch (this.popupIndex) {
                        case 0:
                            Item chosen = (Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor);
                            Item previous = this.equipPanel.equipped[this.equipPanel.slot];
                            this.equipPanel.equipped[this.equipPanel.slot] = chosen;
                            this.equipPanel.removeAt(this.equipPanel.cursor);
                            this.equipPanel.addItem(previous);
                            this.state = 18;
                            if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                                this.equipPanel.cursor = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                                if (this.equipPanel.cursor < 0) {
                                    this.equipPanel.cursor = 0;
                                }
                            }

                            // Stats are recomputed after the swap. The caption and the preview now
                            // describe whichever item moved into the cursor's place.
                            this.units[this.selectedIndex2].refreshStats(false);
                            this.updateNpcName();
                            this.updateStatValues();
                            this.descLines = this.wrapTextRight("装备成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                            break;
                        // Option 1 discards the grid item with no gold in return, using the same
                        // cursor clamp.
                        case 1:
                            this.equipPanel.removeAt(this.equipPanel.cursor);
                            if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                                this.equipPanel.cursor = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                                if (this.equipPanel.cursor < 0) {
                                    this.equipPanel.cursor = 0;
                                }
                            }

                            this.updateStatValues();
                            this.updateNpcName();
                            this.descLines = this.wrapTextRight("丢弃成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                            this.state = 19;
                            break;
                        // Option 2 opens the description screen (state 20). The scroll values set
                        // here replace those wrapTextLeft just set, using fontHeight and
                        // GameConfig.scrollDelay for the description box.
                        case 2:
                            this.dialogLines = null;
                            itemId = ((Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor)).id;
                            this.dialogLines = this.wrapTextLeft(EquipData.items[itemId - 1].description, GameConfig.descBoxWidth - 4, GameConfig.descBoxHeight - 24);
                            helpScrollStart = 0;
                            visibleLines = (GameConfig.descBoxHeight - 24) / InputKeys.fontHeight;
                            helpTimer = GameConfig.scrollDelay;
                            this.state = 20;
                            break;
                        case 3:
                            this.state = 5;
                    }
                }
                break;
            case 18:
            case 19:
                // After the equip or discard message, any key returns to the equipment screen;
                // equipFocus is unchanged, so focus stays on the grid.
                if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed() || InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 5;
                }
                break;
            case 20:
                // Closing the description returns to the equipment popup with its row kept.
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed() || InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 17;
                }
                break;
            case 21:
                this.updateHelpMenu();
                break;
            case 22:
            case 23:
            case 24:
            case 25:
                // Help pages: up and down scroll GameMenu.scrollY one line, and right soft returns
                // to the help menu with the scroll reset for the next page.
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 21;
                    GameMenu.scrollY = 0;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();
                    if (GameMenu.scrollY > 0) {
                        --GameMenu.scrollY;
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();
                    // Scrolling stops when the last page of lines is in view. For example, with 12
                    // lines and 5 visible, GameMenu.scrollY stays between 0 and 7.
                    if (GameMenu.scrollY < GameMenu.gameText.length - GameMenu.QUANTITY_LINES) {
                        ++GameMenu.scrollY;
                    }
                }
                break;
            case 26:
                if (InputKeys.isLeftSoftPressed()) {
                    InputKeys.clearKeys();
                    // Left soft toggles sound and starts or stops the music to match. Right soft
                    // returns to the system menu with the cursor on row 4, the sound entry.
                    InputKeys.soundOn = !InputKeys.soundOn;
                    if (InputKeys.soundOn) {
                        this.core.playMusic();
                    } else {
                        this.core.stopMusic();
                    }
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.cursor = 4;
                    this.setTab(2, this.cursor);
                    this.state = 2;
                }
                break;
            case 27:
            case 28:
                this.updateShopMenu();
                break;
            case 30:
                this.updateItemShop();
                break;
            case 32:
                this.updateEquipShop();
                break;
            case 33:
                // Acknowledging the save message returns to the system menu.
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 2;
                }
                break;
            case 34:
            // Message-only shop screens return to the list they came from: 34, 36 and 38 to the
            // equipment shop, and 35, 37 and 39 to the item shop.
            case 36:
            case 38:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 32;
                }
                break;
            case 35:
            case 37:
            case 39:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 30;
                }
                break;
            case 40:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    // The item bought is at column + listOffset: the visible row plus the
                    // scroll offset of the shop list. The price is subtracted before the item is
                    // added, and the result screen returns to the shop list.
                    Hero.setGold(InputKeys.gold - EquipData.items[this.choiceCodes[this.column + this.listOffset] - 1].price);
                    this.equipPanel.addItem(new Item(EquipData.items[this.choiceCodes[this.column + this.listOffset] - 1].id, 0));
                    this.confirmText = this.wrapText(GameConfig.shopMessages[4], GameConfig.dialogWidth - 4);
                    this.state = 38;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 32;
                }
                break;
            case 41:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    // Same as state 40, but for the item shop: the gold is taken, the item goes
                    // into the bag and message state 39 follows.
                    Hero.setGold(InputKeys.gold - ItemData.items[this.choiceCodes[this.column + this.listOffset] - 1].price);
                    this.bag.add(new Item(ItemData.items[this.choiceCodes[this.column + this.listOffset] - 1].id, 0));
                    this.confirmText = this.wrapText(GameConfig.shopMessages[3], GameConfig.dialogWidth - 4);
                    this.state = 39;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 30;
                }
                break;
            case 42:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    // Selling a bag item. The state is set first because the hotkey handling below
                    // may leave update early with return. Gold rises by price / 10, the entry is
                    // removed and the cursor clamped, and an emptied bag clears the description.
                    this.state = 29;
                    if ((itemId = this.bag.getId(this.bag.cursor)) != -1) {
                        Hero.setGold(InputKeys.gold + ItemData.items[itemId - 1].price / 10);
                        this.bag.removeAt(this.bag.cursor);
                        if (this.bag.cursor >= this.bag.items.size()) {
                            this.bag.cursor = this.bag.items.size() - 1;
                            if (this.bag.cursor < 0) {
                                this.bag.cursor = 0;
                                this.dialogLines = null;
                            } else {
                                this.loadSelectedDescription();
                            }
                        } else {
                            this.loadSelectedDescription();
                        }

                        // which hotkeys held the sold item
                        slot = -1;
                        // slot -1 means neither hotkey held the sold id, 0 the first hotkey, 1 the
                        // second and 2 both.
                        if (itemId == this.bag.slotIds[0] && itemId == this.bag.slotIds[1]) {
                            slot = 2;
                        } else if (itemId == this.bag.slotIds[0]) {
                            slot = 0;
                        } else if (itemId == this.bag.slotIds[1]) {
                            slot = 1;
                        }

                        if (slot == -1) {
                            break;
                        }

                        // While another entry with the same id remains, the hotkeys still point at
                        // a real item and nothing changes.
                        for (int index = 0; index < this.bag.items.size(); ++index) {
                            if (itemId == ((Item) this.bag.items.elementAt(index)).id) {
                                return;
                            }
                        }

                        // rebind the hotkey to another item of the same group
                        found = 0;

                        for (int index = 0; index < this.bag.items.size(); ++index) {
                            otherId = ((Item) this.bag.items.elementAt(index)).id;
                            // Ids 1 to 5 form one group and 6 to 10 another; the first remaining
                            // bag item of the sold item's group takes over the hotkey. The code
                            // pairs slotIds[0] with setShortcut(117, ...) and slotIds[1] with
                            // setShortcut(106, ...).
                            if (itemId <= 5) {
                                if (otherId <= 5 && otherId > 0) {
                                    if (slot == 0) {
                                        this.bag.setShortcut(117, otherId);
                                    } else if (slot == 1) {
                                        this.bag.setShortcut(106, otherId);
                                    } else if (slot == 2) {
                                        this.bag.setShortcut(117, otherId);
                                        this.bag.setShortcut(106, otherId);
                                    }

                                    found = 1;
                                    break;
                                }
                            } else if (itemId <= 10 && otherId > 5 && otherId <= 10) {
                                if (slot == 0) {
                                    this.bag.setShortcut(117, otherId);
                                } else if (slot == 1) {
                                    this.bag.setShortcut(106, otherId);
                                } else if (slot == 2) {
                                    this.bag.setShortcut(117, otherId);
                                    this.bag.setShortcut(106, otherId);
                                }

                                found = 1;
                                break;
                            }
                        }

                        // With no replacement in the group, the affected hotkeys are cleared with
                        // -1.
                        if (found == 0) {
                            if (slot == 0) {
                                this.bag.setShortcut(117, -1);
                            } else if (slot == 1) {
                                this.bag.setShortcut(106, -1);
                            } else if (slot == 2) {
                                this.bag.setShortcut(117, -1);
                                this.bag.setShortcut(106, -1);
                            }
                        }
                    }
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 29;
                }
                break;
            case 43:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    // Confirming sells the grid item at price / 10 and clamps the cursor as the
                    // equip option does. With an empty list it only returns to state 31.
                    if (this.equipPanel.bags[this.equipPanel.slot].size() != 0) {
                        Item item = (Item) this.equipPanel.bags[this.equipPanel.slot].elementAt(this.equipPanel.cursor);
                        Hero.setGold(InputKeys.gold + EquipData.items[item.id - 1].price / 10);
                        this.equipPanel.removeAt(this.equipPanel.cursor);
                        if (this.equipPanel.cursor >= this.equipPanel.bags[this.equipPanel.slot].size()) {
                            this.equipPanel.cursor = this.equipPanel.bags[this.equipPanel.slot].size() - 1;
                            if (this.equipPanel.cursor < 0) {
                                this.equipPanel.cursor = 0;
                            }
                        }

                        this.updateNpcName();
                        this.updateStatValues();
                        this.descLines = this.wrapTextRight("丢弃成功！", GameConfig.dialogWidth, GameConfig.dialogHeight);
                    }

                    this.state = 31;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 31;
                }
                break;
            // World map: right soft returns to play. Each arrow key reads the current entry's
            // neighbour id and moves to the entry with that id, or stays put when no entry has it.
            case 44:
                if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 0;
                } else if (InputKeys.isUpPressed()) {
                    InputKeys.clearKeys();

                    for (int index = 0; index < Monsters.entries.length; ++index) {
                        if (Monsters.entries[index].id == Monsters.entries[this.mapCursor].upId) {
                            this.mapCursor = index;
                            break;
                        }
                    }
                } else if (InputKeys.isDownPressed()) {
                    InputKeys.clearKeys();

                    for (int index = 0; index < Monsters.entries.length; ++index) {
                        if (Monsters.entries[index].id == Monsters.entries[this.mapCursor].downId) {
                            this.mapCursor = index;
                            break;
                        }
                    }
                } else if (InputKeys.isLeftPressed()) {
                    InputKeys.clearKeys();

                    for (int index = 0; index < Monsters.entries.length; ++index) {
                        if (Monsters.entries[index].id == Monsters.entries[this.mapCursor].leftId) {
                            this.mapCursor = index;
                            break;
                        }
                    }
                } else if (InputKeys.isRightPressed()) {
                    InputKeys.clearKeys();

                    for (int index = 0; index < Monsters.entries.length; ++index) {
                        if (Monsters.entries[index].id == Monsters.entries[this.mapCursor].rightId) {
                            this.mapCursor = index;
                            break;
                        }
                    }
                }
                break;
            case 45:
            case 46:
                // Any key on a forge result returns to the forge's first step with a freshly built
                // equipment list, the same setup as entering the forge from the status grid.
                if (InputKeys.isFirePressed() || InputKeys.isRightSoftPressed() || InputKeys.isLeftSoftPressed()) {
                    InputKeys.clearKeys();
                    this.selectedItem = null;
                    this.nextPath = null;
                    this.confirmState = 0;
                    this.cursor = 0;
                    this.column = 0;
                    this.listOffset = 0;
                    this.mapNames = GameConfig.shopMenus[4];
                    this.highlightButton(this.cursor);
                    this.candidates.removeAllElements();
                    if (this.equipPanel.equipped[0].id > 0) {
                        this.candidates.addElement(this.equipPanel.equipped[0]);
                    }

                    for (int index = 0; index < this.equipPanel.bags[0].size(); ++index) {
                        Item item;
                        if ((item = (Item) this.equipPanel.bags[0].elementAt(index)).id > 0) {
                            this.candidates.addElement(item);
                        }
                    }

                    this.descLines = this.wrapTextRight(this.candidates.size() > 0 ? GameConfig.tradeMessages[0] : GameConfig.tradeMessages[1], GameConfig.tradeDialogWidth, GameConfig.tradeDialogHeight);
                    this.state = 9;
                }
                break;
            case 50:
                // Not-enough-gold notice: confirming goes to state 51 (53 for items), which calls
                // core.startLevel(2) on every update while active. Right soft returns to the shop
                // list.
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 51;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 32;
                }
                break;
            case 51:
                this.core.startLevel(2);
                break;
            case 52:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    InputKeys.clearKeys();
                    this.state = 53;
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.clearKeys();
                    this.state = 30;
                }
                break;
            case 53:
                this.core.startLevel(2);
                break;
            // Second menu, opened from play with right soft.
            case 99:
                this.updateUpgradeMenu();
                break;
            case 100:
                // State 100 calls core.startLevel(4) on each update while it is active.
                this.core.startLevel(4);
        }

    }

	/**
	 * Updates each entity in the map's linked actor list whose active flag is set. Every entity in
	 * that list must be a Sprite, or the cast throws.
	 */
	private void fireReadyEvents()
	{	
		for(Actor e = map.actors.head; e != null; e = e.next)
		{
			if(e.active)
			{
				e.update(core);
			}
		}			
	}
	
	
	/**
	 * Handles one contact between an attacker and a target found by update. It puts hit effects on
	 * the side of the target's body that the attacker comes from and computes the damage into
	 * lastResult. It then shows the damage as a DamageText and applies it through applyDamage. For
	 * enemy targets it also refreshes the info bar. lastResult[1] is the hit kind: 0 normal hit by
	 * the hero side, 1 critical, 2 normal hit on the hero.
	 */
	private void showAttackResult(Actor srcE, Actor targetE)
	{
		// Bounding box of the target's body hitboxes.
		Hitbox[] heroHitboxes = targetE.anim.currentFrame().getBounds();
		
		int boxX1 = Integer.MAX_VALUE, 		// Will be taken as x1;
			boxX2 = Integer.MIN_VALUE, 		// Will be taken as x1+w;
			boxY1 = Integer.MAX_VALUE, 		// Will be taken as y1;
			boxY2 = Integer.MIN_VALUE;		// Will be taken as y1+h;
		// Only hitboxes of type 0 count as the body. The loop keeps the smallest left and top and
		// the largest right and bottom among them, in frame coordinates.
		for(int j=0; j<heroHitboxes.length; j++)
		{
			if(heroHitboxes[j].type == 0)
			{
				boxX1 = boxX1 > heroHitboxes[j].x ? heroHitboxes[j].x
						: boxX1;
				boxX2 = boxX2 < heroHitboxes[j].x+heroHitboxes[j].width ? 
						heroHitboxes[j].x+heroHitboxes[j].width
						: boxX2;
				boxY1 = boxY1 > heroHitboxes[j].y ? heroHitboxes[j].y
						: boxY1;
				boxY2 = boxY2 < heroHitboxes[j].y+heroHitboxes[j].height ? 
						heroHitboxes[j].y+heroHitboxes[j].height
						: boxY2;
			}
		}
		// W and H are measured before the box is moved into map coordinates by adding the target's
		// position.
		int W = boxX2-boxX1;
		int H = boxY2-boxY1;
		// What's the range type of the hostile unit?
		boxX1 = boxX1 + targetE.posX;
		boxY1 = boxY1 + targetE.posY;
		// sparkSide reports which side of the target the attacker is on, 0 to 3. For a body box x
		// 10..30, y 0..40 on a target at (100, 200), side 0 places the effect at (120, 240) with
		// action 3 and side 2 at (110, 220) with action 4. Any other value leaves the point at (0,
		// 0) with action 3.
		int type = Enemy.sparkSide(srcE);
		int efcX=0, efcY=0, efcIndex=3;
		switch(type)
		{
			case 0:	// below
				efcX = boxX1 + (W>>1);
				efcY = boxY1 + H;
				efcIndex = 3;
				break;
			case 1:	// above
				efcX = boxX1 + (W>>1);
				efcY = boxY1;
				efcIndex = 5;
				break;
			case 2:	// left
				efcX = boxX1;
				efcY = boxY1 + (H>>1);
				efcIndex = 4;
				break;
			case 3:	// right
				efcX = boxX1 + W;
				efcY = boxY1 + (H>>1);
				efcIndex = 6;
				break;
			default:
				break;
		}
		// Reuse a finished effect, else create a new one.
		int efcSize = effects2.size(), k=0;
		Effect effect;
		boolean found = false;
		// The first inactive effect replays at the point with action 0 and moves to the end of the
		// list. paint draws the list in order, so it appears over older sparks. A new Effect is
		// added only when none is free.
		while(k < efcSize)
		{
			effect = (Effect)effects2.elementAt(k);
			if(effect.active)
			{
				k++;
				continue;
			}
			else
			{
				effect.play(efcX, efcY, 0);
				found = true;
				if(k!=(efcSize-1))
				{
					effects2.removeElementAt(k);
					effects2.addElement(effect);
				}
				break;
			}
		}
		if(!found)
		{
			effect = new Effect("M05", 0, 1, efcX, efcY);
			effects2.addElement(effect);
		}
		// Enemy targets get more: on a coin flip a second effect with action 1 or 2, and always
		// the side-specific effect chosen above. Other targets get only the action-0 spark.
		if(targetE instanceof Enemy)
		{
			if(ResourceUtil.coinFlip())
			{
				found = false;
				k = 0;
				while(k<effects2.size())
				{
					effect = (Effect)effects2.elementAt(k);
					if(effect.active){
						k++;
					}
					else{
						effect.play(efcX, efcY, ResourceUtil.randomRange(1, 2));
						found = true;
						if(k!=(effects2.size()-1)){
							effects2.removeElementAt(k);
							effects2.addElement(effect);
						}
						break;
					}
				}
				if(!found){
					effect = new Effect("M05", ResourceUtil.randomRange(1, 2), 1, efcX, efcY);
					effects2.addElement(effect);
				}
			}
			// Play hit effect.
			found = false;
			k=0;
			while(k<effects2.size()){
				effect = (Effect)effects2.elementAt(k);
				if(effect.active){
					k++;
				}
				else{
					effect.play(efcX, efcY, efcIndex);
					found = true;
					if(k!=(effects2.size()-1)){
						effects2.removeElementAt(k);
						effects2.addElement(effect);
					}
					break;
				}
			}
			if(!found){
				effect = new Effect("M05", efcIndex, 1, efcX, efcY);
				effects2.addElement(effect);
			}
		}
		// How much damage inflicted on the target?
		if(targetE.kind != 2)
		{
			Actor src=srcE;
			Actor target=targetE;
			// {1, 0} is the fallback: a pairing not matched below deals 1 as a normal hit.
			int[] result = {1, 0};

			// Hero attacks Enemy.
	    	if(src instanceof Hero && target instanceof Enemy )
	    	{
	    		Hero hero = (Hero)src;
	    		Enemy enemy = (Enemy)target;
	    		int type2 = 2;
	    		// Hero actions 7 to 11 deal magic damage; every other action deals physical damage.
	    		switch(hero.action)
	    		{
	    			case 7:
	    			case 8:
	    			case 9:
	    			case 10:
	    			case 11:
	    				type2 = 1;
	    				break;
	    			default:
	    				break;
	    		}
	    		if(type2 == 1)	// Attack on an enemy with magic damage?
	    		{
	    			// With magicAttack 50 and magic defense 10 the roll is 32..48, then scaled by the entry 6
	    			// modifier over 10 (base 10, growth 0 gives x1).
	    			int max = (hero.magicAttack-enemy.getMagicDefense())*120/100,
	    				min = (hero.magicAttack-enemy.getMagicDefense())*80/100;
	    			result[0] = ResourceUtil.randomRange(min, max)*(ItemTable.entries[6].base+ItemTable.entries[6].growth*ItemTable.entries[6].level)/10;	//魔法攻击力x0.8~1.2
	    		}
	    		else	// Attack on an enemy with physical damage.
	    		{
	    			// Physical damage rolls between the hero's minimum and maximum attack less the
	    			// enemy's defense. It is then scaled by ItemTable entry 13 as (base + growth *
	    			// level) / 10. Attack 20..30 against defense 8 rolls 12..22, and a factor of
	    			// 10 leaves that unchanged.
	    			int min = hero.minAttack - enemy.getDefense();
	    			int max = hero.maxAttack - enemy.getDefense();
	    			result[0] = ResourceUtil.randomRange(min, max)*(ItemTable.entries[13].base+ItemTable.entries[13].growth*ItemTable.entries[13].level)/10;
	    		}
	    		// Critical hit doubles the damage.
	    		int crit = hero.crit;
	    		// The crit roll succeeds when randomBelow(100) is under crit, so a crit of 25
	    		// succeeds on rolls 0 to 24. A critical hit doubles the damage with a left shift.
	    		result[1] = ResourceUtil.randomBelow(100) < crit ? 1 : 0;
	    		if(result[1] == 1)
	    			result[0] = result[0]<<1;
	    		// Consider auras from skills.
	    		int skillID = -1;
	    		// Each skill action of the hero maps to an ItemTable entry whose (base + growth *
	    		// level) multiplies the damage, divided by 10 with rounding from the +5. Damage 37
	    		// with base 10, growth 2 and level 3 gives a factor of 16, and (37 * 16 + 5) / 10
	    		// = 59. Actions not listed, such as plain attacks, keep the damage.
	    		switch(hero.action)
	    		{
	    			case 7:
	    				skillID = 0;
	    				break;
	    			case 8:
	    				skillID = 3;
	    				break;
	    			case 9:
	    				skillID = 1;
	    				break;
	    			case 10:
	    				skillID = 4;
	    				break;
	    			case 11:
	    				skillID = 5;
	    				break;
	    			case 12:
	    				skillID = 11;
	    				break;
	    			case 13:
	    				skillID = 7;
	    				break;
	    			case 15:
	    				skillID = 10;
	    				break;
	    			case 16:
	    				skillID = 8;
	    				break;
	    			default:
	    				break;
	    		}

				if (skillID >= 0 && skillID < ItemTable.entries.length) {
					int skillMod = ItemTable.entries[skillID].base
							+ ItemTable.entries[skillID].growth
							* ItemTable.entries[skillID].level;
					result[0] = (result[0] * skillMod + 5) / 10;
				}
		    }
		    // Enemy attacks hero.
	    	else if(src instanceof Enemy && target instanceof Hero )
	    	{
	    		// An enemy hit on the hero adds two rolls: the enemy's attack range less the
	    		// hero's defense, and 0.8 to 1.2 times its magic attack less the hero's magic
	    		// defense. The hit kind is 1 for a critical and 2 otherwise, which picks the
	    		// number image.
	    		Enemy enemy = (Enemy)src;
	    		Hero hero = (Hero)target;
	    		// Attack damage
	    		int attackDamage = ResourceUtil.randomRange(enemy.getAttackMin()-hero.defense, enemy.getAttackMax()-hero.defense);
	    		// Power x0.8~1.2 against the hero's defense
	    		int defDamage = ResourceUtil.randomRange((enemy.getMagicAttack()-hero.magicDefense)*80/100, (enemy.getMagicAttack()-hero.magicDefense)*120/100);
	    		result[0] = attackDamage + defDamage;
	    		// Critical hit doubles the damage.
	    		int crit = enemy.getCrit();
	    		result[1] = ResourceUtil.randomBelow(100) < crit ? 1 : 2;
	    		if(result[1] == 1)
	    			result[0] = result[0]<<1;
		    }
	    	// Hero's skill invoking an enemy?
	    	else if(src instanceof Skill && src.kind == 1 && target instanceof Enemy )
	    	{
	    		// Locate the skill item in the database.
	    		Skill skillEntity = (Skill)src;
		 		int skillID;
	    		// The skill's typeId must index ItemTable; the check throws
	    		// IndexOutOfBoundsException when it is negative or above the table length.
	    		if(skillEntity.typeId < 0 || skillEntity.typeId > ItemTable.entries.length)
	    		{
	    			throw new IndexOutOfBoundsException("====>技能表的标记不在有限的范围内");
	    		}
	    		else
	    		{
	    			// Fetch the acting hero from the battle scene.
	    			Hero hero = units[selectedIndex2];
	    			Enemy enemy = (Enemy)target;
	    			// Skill damage uses the current leader's stats, not those of the skill's
	    			// owner. Category 1 rolls magic damage and 2 physical damage, with the same
	    			// formulas as direct hits; any other category keeps the fallback of 1 before
	    			// the crit and the skill factor.
	    			byte type2 = ItemTable.entries[skillEntity.typeId].category;
	    			// Attack on an enemy with magic damage?
	    			if(type2 == 1)	//魔法攻击力x0.8~1.2
	    			{
	    				int max = (hero.magicAttack-enemy.getMagicDefense())*120/100,
	    					min = (hero.magicAttack-enemy.getMagicDefense())*80/100;
	    				result[0] = ResourceUtil.randomRange(min, max)*(ItemTable.entries[6].base+ItemTable.entries[6].growth*ItemTable.entries[6].level)/10;
	    			}
	    			// Attack on an enemy with physical damage.
	    			else if(type2 == 2)
	    			{
	    				int min = hero.minAttack - enemy.getDefense();
	    				int max = hero.maxAttack - enemy.getDefense();
	    				result[0] = ResourceUtil.randomRange(min, max)*(ItemTable.entries[13].base+ItemTable.entries[13].growth*ItemTable.entries[13].level)/10;
	    			}
	    			// Critical hit doubles the damage.
	    			int crit = hero.crit;
	    			result[1] = ResourceUtil.randomBelow(100) < crit ? 1 : 0;
	    			if(result[1] == 1)	result[0] = result[0]<<1;
	    			// Consider auras from skills.
					if ((skillID = skillEntity.typeId) >= 0
							&& skillID < ItemTable.entries.length) {
						// Here the factor comes from the skill's own ItemTable entry rather than
						// from the hero's current action.
						int skillMod = ItemTable.entries[skillID].base
								+ ItemTable.entries[skillID].growth
								* ItemTable.entries[skillID].level;
						result[0] = (result[0] * skillMod + 5) / 10;
					}
	    		}
	    	}
	       	// Enemy's skill invoking a hero?
	    	else if(src instanceof Skill && src.kind == 3 && target instanceof Hero)
	    	{
	    		// Enemy skills (kind 3) use their owner enemy's stats with the same two-part roll
	    		// as contact hits; the owner must be an Enemy, or the cast throws.
	    		Skill skill = (Skill)src;
	    		Enemy enemy = (Enemy)skill.owner;
	    		Hero hero = (Hero)target;
	    		// Attack damage
	    		int attackDamage = ResourceUtil.randomRange(enemy.getAttackMin()-hero.defense, enemy.getAttackMax()-hero.defense);
	    		// Power x0.8~1.2 against the hero's defense
	    		int defDamage = ResourceUtil.randomRange((enemy.getMagicAttack()-hero.magicDefense)*80/100, (enemy.getMagicAttack()-hero.magicDefense)*120/100);
	    		result[0] = attackDamage + defDamage;
	    		// Critical hit doubles the damage.
	    		int crit = enemy.getCrit();
	    		result[1] = ResourceUtil.randomBelow(100) < crit ? 1 : 2;
	    		if(result[1] == 1)
	    			result[0] = result[0]<<1;
	    	}
	    	// Damage is at least 1.
			result[0] = (result[0]<1)?1:result[0];
			// lastResult gets a new array on every hit, so a reference kept from an earlier hit is
			// not changed by later ones.
			lastResult = result;
		}
		else
		{
			// Entities of kind 2 take a large random amount.
			lastResult = new int[2];
			// Kind-2 targets take 1000 plus randomBelow(1000) as a normal hit, whatever the
			// attacker.
			lastResult[0] = 1000+ResourceUtil.randomBelow(1000);
			lastResult[1] = 0;
		}
    	// Show the damage value above the target.
		Rect p = targetE.anim.currentFrame().getPosition();
    	// The number starts at the horizontal centre of the frame's position rectangle, moved into
    	// map coordinates; DamageText.draw later receives the view offset.
    	p.x = p.x + (p.width>>1) + targetE.posX;
    	p.y += targetE.posY;
    	// Reuse a finished damage text, else create a new one.
    	int deSize = activeEntities.size();
    	k=0;
    	DamageText text;
    	found = false;
    	// Damage texts are reused the same way as effects: the first inactive one is reset and
    	// moved to the end, otherwise a new one is added.
    	while(k < deSize)
    	{
    		text = (DamageText)activeEntities.elementAt(k);
    		if(text.active)
    		{
    			k++;
    			continue;
    		}
    		else
    		{
    			// The number is passed as a negative value, and its image follows the hit kind: 1
    			// cacheImage, 0 backgroundImage, anything else background.
    			text.reset(-lastResult[0],p.x, p.y, lastResult[1], lastResult[1]==1?cacheImage:(lastResult[1]==0?backgroundImage:background));
    			found = true;
    			if(k!=(activeEntities.size()-1))
    			{
    				activeEntities.removeElementAt(k);
    				activeEntities.addElement(text);
    			}
    			break;
    		}
    	}
    	if(!found)
    	{
    		text = new DamageText(-lastResult[0],p.x, p.y, lastResult[1], lastResult[1]==1?cacheImage:(lastResult[1]==0?backgroundImage:background));
    		activeEntities.addElement(text);
    	}
    	// applyDamage receives the negative amount. A target that is neither a Hero nor an Enemy
    	// only shows the number.
    	if(targetE instanceof Hero)
    	{
    		((Hero)targetE).applyDamage(-lastResult[0]);
    	}
    	else if(targetE instanceof Enemy)
    	{
    		((Enemy)targetE).applyDamage(-lastResult[0]);
    	}

    	if(targetE instanceof Enemy)
    	{
    		// Restarting flashTimer keeps the info bar up for 21 frames after each hit on an
    		// enemy.
    		dirty = true;
    		flashTimer = 0;

			// These are read after applyDamage, so shownEnemyHp is the enemy's HP after this hit.
			shownEnemyType = ((Enemy) targetE).typeId;
			shownEnemyHp = ((Enemy) targetE).hp;
			shownEnemyMaxHp = EnemyData.entries[((Enemy) targetE).typeId].maxHp;
    	}
	}

    /**
     * Draws one frame in layers: the map, hit effects, damage numbers, a name plate, the weather,
     * the map title, then the screen that state selects. Effects and damage texts advance here,
     * not in update, so their speed follows the paint rate.
     */
    public final void paint(Graphics graphics) {
        map.render(graphics, 0, 0, true);
        for (int i = 0; i < effects2.size(); i++) {
            Effect effect = (Effect) effects2.elementAt(i);
            if (effect.active) {
                // The effect's action is set again with its own loop count before drawing. Once
                // finished or out of loops it becomes inactive and loops is set back to 1, ready
                // for showAttackResult to reuse.
                effect.anim.setAction(effect.anim.action, effect.anim.loops);
                effect.anim.draw(graphics, effect.x - map.viewX, effect.y - map.viewY);
                if (effect.anim.isFinished() || effect.anim.loops <= 0) {
                    effect.active = false;
                    effect.anim.loops = 1;
                }
            }
        }
        for (int i = 0; i < activeEntities.size(); i++) {
            ((DamageText) activeEntities.elementAt(i)).update();
            ((DamageText) activeEntities.elementAt(i)).draw(graphics, map.viewX, map.viewY);
        }
        // name plate of the first visible actor next to the hero
        for (Actor actor = map.actors.head; actor != null; actor = actor.next) {
            // The main hero itself is skipped; it is in the list with the other actors, so
            // its own name is never shown.
            if (actor != hero()) {
                // Only the first visible actor near the leader counts, even one without a name, so
                // at most one plate is shown.
                if (actor.visible && hero().isNear(actor)) {
                    if (actor.name != null) {
                        // The plate is centred at the top, 10 pixels wider than the name and one
                        // line down. Anchor 17 is TOP | HCENTER in MIDP terms, centring the name
                        // on the screen.
                        TextRenderer.drawPanel(graphics, (InputKeys.screenWidth - InputKeys.font.stringWidth(actor.name) >> 1) - 5,
                                InputKeys.fontHeight, InputKeys.font.stringWidth(actor.name) + 10, InputKeys.fontHeight + 10,
                                8046847, 1148086);
                        graphics.setColor(-1);
                        TextRenderer.drawString(graphics, actor.name, InputKeys.screenWidth >> 1, InputKeys.fontHeight + 5, 17);
                    }
                    break;
                }
            }
        }
        // weather overlay: 1 rain, 2 snow, 3 fog
        if (effectType > 0) {
            switch (effectType) {
                // Rain is redrawn from scratch each frame as effectSize streaks at random points,
                // each random % effectSpeed + effectStep long. With strength 2 and direction 2
                // that is 20 streaks, 10 to 29 pixels long for non-negative random values, with
                // the top end shifted left by length * 2 / 10.
                case 1: {
                    graphics.setColor(-1);
                    for (int i = 0; i < effectSize; i++) {
                        int dropX = ResourceUtil.random() % InputKeys.screenWidth;
                        int dropY = ResourceUtil.random() % InputKeys.screenHeight;
                        int length = ResourceUtil.random() % effectSpeed + effectStep;
                        graphics.drawLine(dropX - length * effectDrift / 10, dropY, dropX, dropY + length);
                        // A drop whose count is 0 takes this frame's streak end as its splash
                        // point and restarts its count at 3.
                        if (frames[i] == 0) {
                            rainX[i] = dropX;
                            rainY[i] = dropY + length;
                            frames[i] = 3;
                        } else {
                            frames[i]--;
                        }
                    }
                    // Splashes draw side marks while the count is above 1, plus an ellipse sized
                    // by the count. It is 10 by 6 pixels at count 3 and 1 by 0 at count 0, so the
                    // ring shrinks as the count runs out.
                    for (int i = 0; i < effectSize; i++) {
                        if (frames[i] > 1) {
                            graphics.drawLine(rainX[i] - 3 - frames[i], rainY[i] - 3, rainX[i] - 3 - frames[i], rainY[i] - 3);
                            graphics.drawLine(rainX[i] + 3 + frames[i], rainY[i] - 3, rainX[i] + 3 + frames[i], rainY[i] - 3);
                        }
                        graphics.drawArc(rainX[i] - frames[i], rainY[i] + (6 - frames[i]), 10 - (3 - frames[i]) * 3,
                                6 - (3 - frames[i] << 1), 0, 360);
                    }
                    break;
                }
                case 2: {
                    // A running gust shifts every flake one pixel per frame: direction 0 down, 1
                    // up, 2 left, 3 right, since distances hold y and costs hold x. Without a
                    // gust, ResourceUtil.chance(1, 100) may start a 120-frame gust in a random
                    // direction.
                    if (shakeAmount > 0) {
                        shakeAmount--;
                        switch (gustDirection) {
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
                        shakeAmount = ResourceUtil.chance(1, 100) ? 120 : 0;
                        if (shakeAmount > 0) {
                            gustDirection = ResourceUtil.random() % 4;
                        }
                    }
                    graphics.setColor(-1);
                    for (int i = 0; i < costs.length; i++) {
                        // Flakes are drawn as rectangles whose width and height are closedList, 0
                        // or 1.
                        graphics.drawRect(costs[i], distances[i], closedList[i], closedList[i]);
                    }
                    // When the counter returns to 0 (every 19 frames), a random start 0..9 and
                    // step 1..10 pick flakes to get a new side, sideways step and fall speed, for
                    // non-negative random values.
                    selectedIndex = (selectedIndex + 20) % 19;
                    if (selectedIndex == 0) {
                        int start = ResourceUtil.random() % 10;
                        int step = ResourceUtil.random() % 10 + 1;
                        for (int i = start; i < costs.length; i += step) {
                            flakeLeft[i] = ResourceUtil.random() % 2 == 0;
                            flakeAmp[i] = ResourceUtil.random() % 2 + effectDirection;
                            flakeSpeed[i] = 1 + ResourceUtil.random() % 2;
                        }
                    }
                    // Each flake falls by its speed and drifts sideways by its step, with x kept
                    // within the screen width by %. A flake passing the bottom restarts at the top
                    // at a random x with new values.
                    for (int i = 0; i < costs.length; i++) {
                        distances[i] += flakeSpeed[i];
                        costs[i] = flakeLeft[i] ? costs[i] - flakeAmp[i] : costs[i] + flakeAmp[i];
                        costs[i] %= InputKeys.screenWidth;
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
                    // Fog: the fog image is tiled over the screen, width / tile width + 1 columns
                    // by height / tile height + 1 rows, so the last partial tile is covered too.
                    // Each cloud is then drawn and moved fadeLevel pixels. A cloud leaving either
                    // side re-enters at the opposite side at a random height.
                    for (int i = 0; i < InputKeys.screenWidth / buffer.getWidth() + 1; i++) {
                        for (int j = 0; j < InputKeys.screenHeight / buffer.getHeight() + 1; j++) {
                            graphics.drawImage(buffer, i * buffer.getWidth(), j * buffer.getHeight(), 20);
                        }
                    }
                    for (int i = 0; i < effectSize; i++) {
                        graphics.drawImage(blocked[i] ? fogImageNear : fogImageFar, cloudX[i], cloudY[i], 20);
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
        // Debug builds outline each trigger's bounds in screen coordinates.
        if (Config.debug) {
            for (int i = 0; i < map.triggers.size(); i++) {
                Trigger marker = (Trigger) map.triggers.elementAt(i);
                graphics.setColor(-16776961);
                graphics.drawRect(marker.bounds.x - map.viewX, marker.bounds.y - map.viewY, marker.bounds.width,
                        marker.bounds.height);
            }
        }
        // The map title is drawn at the top right corner (anchor 24, TOP | RIGHT) over every
        // screen.
        TextRenderer.drawBorderedText(graphics, map.title, InputKeys.screenWidth, 0, 24, 0, 16777215);
        graphics.setFont(InputKeys.font);
        switch (state) {
            case 0: {
                // The clip is saved because the bars below narrow it to draw partial fills; it is
                // restored between parts.
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();
                graphics.setFont(InputKeys.font);
                // The ammoBar overlay appears in the middle of the screen while the overlay flag
                // is on and the leader is not active.
                if (InputKeys.showOverlay && !units[selectedIndex2].isActive()) {
                    ammoBar.update();
                    ammoBar.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                }
                // Enemy info bar: the enemy's rank and name, and a bar clipped to barWidth. With
                // 30 of 120 HP and a bar width of 80, the clip is 20 pixels wide; any positive HP
                // shows at least 1 pixel.
                if (dirty) {
                    backButton.anim.setAction(2, -1);
                    backButton.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                    TextRenderer.drawBorderedText(graphics,
                            new StringBuffer().append(EnemyData.entries[shownEnemyType].rank).append("\u7ea7")
                            .append(EnemyData.entries[shownEnemyType].name).toString(), GameConfig.heroNameX,
                            GameConfig.heroNameY, 33, GameConfig.labelColor, GameConfig.labelOutline);
                    backButton.anim.setAction(1, -1);
                    // Level bar width is shownEnemyHp * levelBarWidth / shownEnemyMaxHp.
                    // shownEnemyMaxHp must be nonzero.
                    int barWidth = shownEnemyHp * GameConfig.levelBarWidth / shownEnemyMaxHp;
                    if (shownEnemyHp > 0 && barWidth <= 0) {
                        barWidth = 1;
                    }
                    graphics.setClip(GameConfig.levelBarX - GameConfig.levelBarWidth / 2, GameConfig.levelBarY - 2 - 2, barWidth,
                            GameConfig.levelBarHeight);
                    backButton.draw(graphics, GameConfig.levelBarX, GameConfig.levelBarY - 2);
                }
                // Notices are drawn in a strip clipped to 220 by 22 pixels at (50, 204), which
                // each ScrollingText moves through.
                if (events.size() > 0) {
                    attrPanel.anim.setAction(1, -1);
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                    attrPanel.draw(graphics, 0 + InputKeys.screenWidth >> 1, 215);
                    graphics.setClip(50, 204, 220, 22);
                    for (int i = 0; i < events.size(); i++) {
                        ((ScrollingText) events.elementAt(i)).draw(graphics);
                    }
                }
                graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                // The quick slots and the HP, MP and experience bars are left out on the map whose
                // title equals this literal.
                if (!map.title.equals("\u53e4\u6218\u573a")) {
                    for (int i = 0; i < bag.slotIds.length; i++) {
                        // -1 marks an empty quick slot. Item ids are 1-based, hence the - 1 into
                        // ItemData.
                        if (bag.slotIds[i] != -1) {
                            goldIcon.anim.setAction(ItemData.items[bag.slotIds[i] - 1].icon, -1);
                            goldIcon.draw(graphics, GameConfig.quickSlotPos[i][0], GameConfig.quickSlotPos[i][1]);
                        }
                    }
                    // Skill hotkeys: the icon action is the skill id plus 12, drawn from
                    // quickSlotPos row 2 onward. A cooling skill gets a shade cooldowns * 20 /
                    // cooldown pixels tall, at least 1, rising from the bottom of the 20-pixel
                    // icon. 5 of 20 frames left gives 5 pixels.
                    for (int i = 0; i < formation.slots.length; i++) {
                        if (formation.slots[i] != -1) {
                            arrowLayer.anim.setAction(formation.slots[i] + 12, -1);
                            arrowLayer.draw(graphics, GameConfig.quickSlotPos[i + 2][0], GameConfig.quickSlotPos[i + 2][1]);
                            if (formation.cooldowns[i] > 0) {
                                // cooldown shade over the skill icon
                                int shadeHeight;
                                if ((shadeHeight = formation.cooldowns[i] * 20
                                        / ItemTable.entries[formation.slots[i]].cooldown) == 0) {
                                    shadeHeight = 1;
                                }
                                int shadeTop = GameConfig.quickSlotPos[i + 2][1] + 10 - shadeHeight;
                                graphics.setColor(57, 54, 51);
                                graphics.fillRect(GameConfig.quickSlotPos[i + 2][0] - 10, shadeTop, 20, shadeHeight);
                            }
                        }
                    }
                    backButton.anim.setAction(0, -1);
                    backButton.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                    bottomButton.anim.setAction(7, -1);
                    // Bar fills are stored in GameConfig and clip the full bar image: 45 of 90 HP
                    // on a 60-pixel bar clips to 30 pixels. maxHp, maxMp and maxExp must be
                    // nonzero, and a positive value never shows as empty.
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
                    // The leader's level is drawn with the digit label 3.
                    effects[3].draw(graphics, Integer.toString(units[selectedIndex2].level), GameConfig.levelTextX,
                            GameConfig.levelTextY, 1, 2);
                    graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                }
                // The right softkey label appears only when feature 1 is unlocked, the same
                // condition update checks before opening state 99.
                drawTitle(graphics, "\u7cfb\u7edf", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                if (GameCore.isUnlocked(1)) {
                    drawTitle(graphics, "\u5546\u57ce", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                    return;
                }
                break;
            }
            // Full-screen message in the large font over black; update leaves this state on any
            // key.
            case 1:
                graphics.setColor(0);
                graphics.fillRect(0, 0, InputKeys.screenWidth, InputKeys.screenHeight);
                graphics.setFont(InputKeys.largeFont);
                TextRenderer.drawBorderedText(graphics, "\u82f1\u96c4\u4f60\u5df2\u7ecf\u91cd\u4f24", InputKeys.screenWidth / 2,
                        InputKeys.screenHeight / 2, 65, -16777216, -65536);
                graphics.setFont(InputKeys.font);
                TextRenderer.drawBorderedText(graphics, "\u6309\u4efb\u610f\u952e\u7ee7\u7eed", InputKeys.screenWidth / 2,
                        InputKeys.screenHeight - 10, 65, -16777216, -65536);
                return;
            // System menu. State 33 is the same screen with the save message box shown in place of
            // the back label.
            case 2:
            case 33:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + 10);
                drawFooter(graphics, "\u7cfb\u7edf");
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
                for (int i = 0; i < mapNames.length; i++) {
                    // Status grid: even entries in the left column, odd entries in the right, one
                    // row per pair.
                    int x = i % 2 == 0 ? GameConfig.statusLeftX : GameConfig.statusRightX;
                    int y = GameConfig.statusTop + i / 2 * GameConfig.statusRowGap;
                    drawButtonLabel(graphics, menuButtons[i], mapNames[i], x, y);
                }
                attrPanel.anim.setAction(0, -1);
                attrPanel.draw(graphics, GameConfig.portraitX, GameConfig.portraitY);
                drawScrollingText(graphics, caption, GameConfig.profileX, GameConfig.profileY, GameConfig.profileWidth,
                        GameConfig.profileHeight);
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            case 4:
                // drawDialogBox also draws the dialogLines that the status menu filled with the
                // stats text.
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
            // Equipment screen for states 5, 17, 18, 19, 31 and 43. It draws the slot title, the
            // equipped items, the 3-wide grid and the stat block, plus the popups, message boxes
            // and softkey labels each state adds.
            case 5:
            case 17:
            case 18:
            case 19:
            case 31:
            case 43: {
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + 10);
                effects[7].draw(graphics, GameConfig.optionLabels[6][equipPanel.slot], GameConfig.equipTitleX,
                        GameConfig.equipTitleY, 1, 2);
                bankPanel.update();
                bankPanel.draw(graphics, GameConfig.equipTitleX, GameConfig.equipTitleY);
                int tabX = GameConfig.equipTabLeftX - (GameConfig.equipTabWidth >> 1);
                int tabY = GameConfig.equipTabY - (GameConfig.equipTabHeight >> 1);
                graphics.setColor(3482126);
                graphics.fillRect(tabX, tabY, GameConfig.equipTabWidth, GameConfig.equipTabHeight);
                graphics.fillRect(GameConfig.equipTabRightX - (GameConfig.equipTabWidth >> 1), tabY, GameConfig.equipTabWidth,
                        GameConfig.equipTabHeight);
                // The grid shows three rows of three. topRow stays 0 until the cursor reaches
                // index 9 and after that keeps the cursor's row at the bottom. Cursor 13 gives (13
                // - 9) / 3 + 1 = 2, showing items 6 to 14.
                equipPanel.topRow = equipPanel.cursor < 9 ? 0 : (equipPanel.cursor - 9) / 3 + 1;
                for (int i = equipPanel.topRow * 3; i < equipPanel.bags[equipPanel.slot].size()
                        && i < equipPanel.topRow * 3 + 9; i++) {
                    // Equipment ids are 1-based, hence the - 1 into EquipData.
                    int id = ((Item) equipPanel.bags[equipPanel.slot].elementAt(i)).id;
                    goldIcon.setAction(EquipData.items[id - 1].icon, -1);
                    goldIcon.draw(graphics, GameConfig.equipGridX + i % 3 * GameConfig.equipCellWidth,
                            GameConfig.equipGridY + (i - equipPanel.topRow * 3) / 3 * GameConfig.equipCellHeight);
                }
                units[selectedIndex2].portrait.setAction(0, -1);
                units[selectedIndex2].portrait.draw(graphics, GameConfig.equipHeroX, GameConfig.equipHeroY);
                for (int i = 0; i < equipPanel.equipped.length; i++) {
                    int id;
                    if ((id = equipPanel.equipped[i].id) > 0) {
                        // Equipped items are drawn at their slot positions; id 0 marks an empty
                        // slot and draws nothing.
                        goldIcon.setAction(EquipData.items[id - 1].icon, -1);
                        goldIcon.draw(graphics, GameConfig.equipSlotPos[i][0], GameConfig.equipSlotPos[i][1]);
                    }
                }
                cursorLayer.anim.setAction(0, -1);
                cursorLayer.draw(graphics, GameConfig.equipTabLeftX, GameConfig.equipTabY);
                cursorLayer.anim.setAction(1, -1);
                cursorLayer.draw(graphics, GameConfig.equipTabRightX, GameConfig.equipTabY);
                // With more than nine items a scroll thumb is drawn at equipThumbRange * cursor
                // row / last row. 13 items with the cursor at 10 give row 3 of 4, three quarters
                // down the range.
                if (equipPanel.bags[equipPanel.slot].size() > 9) {
                    expIcon.anim.setAction(5, -1);
                    expIcon.draw(graphics, GameConfig.equipScrollX, GameConfig.equipScrollY);
                    int thumbY = GameConfig.equipThumbRange * (equipPanel.cursor / 3)
                            / ((equipPanel.bags[equipPanel.slot].size() - 1) / 3) + GameConfig.equipThumbTop;
                    expIcon.anim.setAction(4, -1);
                    expIcon.draw(graphics, GameConfig.equipScrollX, thumbY);
                }
                // equipFocus 0 means focus is on the equipped slots. equipPanel.slot then also
                // indexes the highlighted slot in equipSlotPos.
                if (equipFocus == 0) {
                    hintPanel.anim.setAction(0, -1);
                    hintPanel.draw(graphics, GameConfig.equipSlotPos[equipPanel.slot][0],
                            GameConfig.equipSlotPos[equipPanel.slot][1] + 5);
                    if (equipPanel.equipped[equipPanel.slot].id > 0) {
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
                // equipFocus 1 means focus is on the grid: a cursor frame is drawn plus the
                // selected item's caption.
                if (equipFocus == 1) {
                    // The cursor frame's animation advances one frame per paint.
                    border.anim.nextFrame();
                    border.draw(graphics, GameConfig.equipGridX - 1 + equipPanel.cursor % 3 * GameConfig.equipCellWidth,
                            GameConfig.equipGridY - 1 + (equipPanel.cursor - equipPanel.topRow * 3) / 3 * GameConfig.equipCellHeight);
                    drawScrollingText(graphics, caption, GameConfig.equipInfoX + 6, GameConfig.equipInfoY,
                            GameConfig.equipInfoWidth - 12, GameConfig.equipInfoHeight);
                }
                // The gold amount is shown only in the sell states 31 and 43.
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
                // With focus on the slots the current stats are shown; with focus on the grid,
                // palette's preview values are compared one by one with the current ones.
                if (equipFocus == 0) {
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
                    int dashX = minX + InputKeys.font.stringWidth(new StringBuffer().append(palette[0]).append("").toString());
                    TextRenderer.drawBorderedText(graphics, "-", dashX, GameConfig.statRow1Y + 4, 20, GameConfig.textColor,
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
                    // Popup rows are 19 px apart. popupIndex holds the popup cursor row.
                    for (int i = 0; i < GameConfig.optionLabels[7].length; i++) {
                        effects[7].draw(graphics, GameConfig.optionLabels[7][i], coinIcon2.posX + GameConfig.popupTextX,
                                coinIcon2.posY + GameConfig.popupTextY + i * 19, 4, 2);
                    }
                    critIcon.update();
                    critIcon.draw(graphics, coinIcon2.posX + GameConfig.popupCursorX,
                            coinIcon2.posY + GameConfig.popupCursorY + popupIndex * 19);
                } else if (state == 18 || state == 19) {
                    drawMessageBox(graphics, descLines);
                }
                if (state == 43) {
                    drawMessageBox(graphics, confirmText);
                }
                if (state == 5) {
                    if (equipFocus == 0) {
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
                    if (equipFocus == 0) {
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
            // Bag screens (6, 13 to 16, 29, 42): the 5-wide grid with four rows and the gold
            // amount. Depending on state they also show the item popup, the hotkey popup and
            // message boxes.
            case 6:
            case 13:
            case 14:
            case 15:
            case 16:
            case 29:
            case 42:
                drawDialogBox(graphics, 3749427, 9848623, GameConfig.bagBoxX, GameConfig.bagBoxY, GameConfig.bagBoxWidth,
                        GameConfig.bagBoxHeight);
                attackIcon.draw(graphics, InputKeys.screenWidth >> 1, 18 + InputKeys.canvasHeight >> 1);
                // Rows scroll once the cursor reaches 20: cursor 23 gives topRow 1, showing items
                // 5 to 24.
                bag.topRow = bag.cursor < 20 ? 0 : (bag.cursor - 20) / 5 + 1;
                for (int i = bag.topRow * 5; i < bag.items.size() && i < bag.topRow * 5 + 20; i++) {
                    // Bag ids are 1-based and index ItemData.
                    int id = ((Item) bag.items.elementAt(i)).id;
                    goldIcon.setAction(ItemData.items[id - 1].icon, -1);
                    goldIcon.draw(graphics, GameConfig.bagGridX + i % 5 * GameConfig.bagCellWidth,
                            GameConfig.bagGridY + (i - bag.topRow * 5) / 5 * GameConfig.bagCellHeight);
                }
                border.anim.nextFrame();
                border.draw(graphics, GameConfig.bagGridX + bag.cursor % 5 * GameConfig.bagCellWidth - 1,
                        GameConfig.bagGridY + (bag.cursor - bag.topRow * 5) / 5 * GameConfig.bagCellHeight - 1);
                if (bag.items.size() > 20) {
                    expIcon.anim.setAction(1, 1);
                    expIcon.draw(graphics, GameConfig.bagScrollX, GameConfig.bagScrollY);
                    // The thumb sits at bagThumbRange * cursor row / last row, as on the equipment
                    // grid.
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
                    // popupType selects which optionLabels row fills the popup.
                    for (int i = 0; i < GameConfig.optionLabels[popupType].length; i++) {
                        effects[7].draw(graphics, GameConfig.optionLabels[popupType][i], coinIcon2.posX + GameConfig.popupTextX,
                                coinIcon2.posY + GameConfig.popupTextY + i * 19, 4, 1);
                    }
                    bankPanel.update();
                    bankPanel.draw(graphics, coinIcon2.posX + GameConfig.popupCursorX,
                            coinIcon2.posY + GameConfig.popupCursorY + 4 + popupIndex * 19);
                    // The hotkey popup of state 14 stays drawn in state 16 under the confirmation
                    // message.
                    if (state == 14 || state == 16) {
                        arrowLayer.anim.setAction(7, -1);
                        arrowLayer.draw(graphics, arrowLayer.posX, arrowLayer.posY);
                        for (int i = 0; i < GameConfig.optionLabels[4].length; i++) {
                            effects[7].draw(graphics, GameConfig.optionLabels[4][i], arrowLayer.posX + GameConfig.popupTextX,
                                    arrowLayer.posY + GameConfig.popupTextY + 3 + i * 19, 4, 2);
                        }
                        // hotkeyIndex is the row in the second popup. Action 1 is used only in
                        // state 16.
                        critIcon.anim.setAction(state == 16 ? 1 : 0, -1);
                        critIcon.draw(graphics, arrowLayer.posX + GameConfig.popupCursorX,
                                arrowLayer.posY + GameConfig.popupCursorY + 3 + hotkeyIndex * 19);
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
            case 7:
            case 10:
            case 11:
            case 12:
                // Skill screen: backdrop, page art, the border frame and the level of each of the
                // seven skills on the page; formation then draws its own part.
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                attackIcon.update();
                attackIcon.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.canvasHeight >> 1);
                border.update();
                border.draw(graphics, border.posX, border.posY);
                for (int i = 0; i < 7; i++) {
                    int x;
                    int y;
                    byte level;
                    // The page drawn follows formation.selected (below 7 is the first page), not
                    // formation.page.
                    if (formation.selected < 7) {
                        x = GameConfig.slotPosLow[i][0];
                        y = GameConfig.slotPosLow[i][1];
                        level = ItemTable.entries[i].level;
                    } else {
                        x = GameConfig.slotPosHigh[i][0];
                        y = GameConfig.slotPosHigh[i][1];
                        level = ItemTable.entries[i + 7].level;
                    }
                    // Skill levels use the digit label 5, four pixels below the slot's stored
                    // position.
                    effects[5].draw(graphics, Integer.toString(level), x, y + 4, 1, 2);
                }
                formation.draw(graphics);
                if (state == 10 || state == 11 || state == 12) {
                    coinIcon2.anim.setAction(7, -1);
                    coinIcon2.draw(graphics, coinIcon2.posX, coinIcon2.posY);
                    for (int i = 0; i < GameConfig.optionLabels[popupType].length; i++) {
                        effects[7].draw(graphics, GameConfig.optionLabels[popupType][i], coinIcon2.posX + GameConfig.popupTextX,
                                coinIcon2.posY + GameConfig.popupTextY + 4 + i * 19, 4, 2);
                    }
                    bankPanel.update();
                    bankPanel.draw(graphics, coinIcon2.posX + GameConfig.popupCursorX,
                            coinIcon2.posY + GameConfig.popupCursorY + 4 + popupIndex * 19);
                    if (state == 12) {
                        arrowLayer.update();
                        arrowLayer.draw(graphics, arrowLayer.posX, arrowLayer.posY);
                        for (int i = 0; i < GameConfig.optionLabels[1].length; i++) {
                            effects[7].draw(graphics, GameConfig.optionLabels[1][i], arrowLayer.posX + GameConfig.popupTextX,
                                    arrowLayer.posY + GameConfig.popupTextY + i * 19, 4, 2);
                        }
                        critIcon.update();
                        critIcon.draw(graphics, arrowLayer.posX + GameConfig.popupCursorX,
                                arrowLayer.posY + GameConfig.popupCursorY + hotkeyIndex * 19);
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
            // Task screen: the text from loadTaskDescription, scrolled by the up/down keys in
            // update.
            case 8:
                graphics.setColor(1737817);
                graphics.fillRect(GameConfig.helpTextX, GameConfig.helpTextY, GameConfig.helpTextWidth,
                        GameConfig.helpTextHeight);
                cancelButton.anim.setAction(1, -1);
                cancelButton.draw(graphics, 0 + InputKeys.canvasWidth >> 1, InputKeys.canvasHeight >> 1);
                for (int line = helpScrollStart; line < dialogLines.length && line < visibleLines + helpScrollStart; line++) {
                    int colon;
                    // A line containing a colon (ASCII or full-width) is split. The part up to and
                    // including the colon is drawn in the label colours, and the rest follows
                    // right after it in the value colours. Lines without a colon use only the
                    // value colours.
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
                // The thumb sits at helpThumbTop + helpScrollStart * helpThumbRange / (lines -
                // visible lines), and is drawn only when the text is longer than the box.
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
            // Forge screen. cursor 0 lists candidates from EquipData and other values from
            // ItemData. confirmState 0..2 selects the animation and softkeys.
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
                // The strip shows six 20-pixel cells from listOffset. Icons come from EquipData
                // while cursor is 0 and from ItemData otherwise, matching what candidates holds at
                // each forge step.
                for (int i = listOffset; i < listOffset + 6 && i < candidates.size(); i++) {
                    int id = ((Item) candidates.elementAt(i)).id - 1;
                    byte icon = cursor == 0 ? EquipData.items[id].icon : ItemData.items[id].icon;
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
                    // The thumb moves by page, and the divisor is the number of pages after the
                    // first. With 14 candidates it is 8 / 6 + 1 = 2, so pages 0, 1 and 2 put the
                    // thumb at the start, middle and end of stripThumbRange.
                    int thumbX = GameConfig.stripThumbLeft + listOffset / 6 * GameConfig.stripThumbRange
                            / ((candidates.size() - 6) / 6 + (candidates.size() % 6 != 0 ? 1 : 0));
                    expIcon.anim.setAction(3, 1);
                    expIcon.draw(graphics, thumbX, GameConfig.forgeStripY + 3);
                }
                if (candidates.size() == 0) {
                    TextRenderer.drawBorderedText(graphics, "\u65e0", GameConfig.forgeInfoX + 1, GameConfig.forgeInfoY, 20,
                            GameConfig.textColor, GameConfig.textOutline);
                } else {
                    // The item in focus is listOffset + column, the same index update uses when
                    // confirming.
                    Item item = (Item) candidates.elementAt(listOffset + column);
                    int id = item.id;
                    if (cursor == 0) {
                        int labelWidth = InputKeys.font.stringWidth("\u7269\u653b\u4e0a\u9650:");
                        TextRenderer.drawBorderedText(graphics, EquipData.items[id - 1].name, GameConfig.forgeInfoX + 1,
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
                    } else if (cursor == 1) {
                        TextRenderer.drawBorderedText(graphics, ItemData.items[id - 1].name, GameConfig.forgeInfoX + 1,
                                GameConfig.forgeInfoY + 1, 20, GameConfig.labelColor, GameConfig.labelOutline);
                        TextRenderer.drawBorderedText(graphics, "\u70bc\u6210\u7387\u63d0\u9ad8:", GameConfig.forgeInfoX + 1,
                                GameConfig.forgeInfoY + InputKeys.fontHeight + 1, 20, GameConfig.labelColor,
                                GameConfig.labelOutline);
                        // An ItemData rate of 100 is shown as 80% and 200 as 100%; other rates are
                        // printed as they are. The shop info text uses the same mapping.
                        if (ItemData.items[id - 1].rate == 100) {
                            TextRenderer.drawBorderedText(graphics, "80%", GameConfig.forgeInfoX + 2 * InputKeys.charWidth,
                                    GameConfig.forgeInfoY + 2 * InputKeys.fontHeight + 1, 20, GameConfig.valueColor,
                                    GameConfig.valueOutline);
                        } else if (ItemData.items[id - 1].rate == 200) {
                            TextRenderer.drawBorderedText(graphics, "100%", GameConfig.forgeInfoX + 2 * InputKeys.charWidth,
                                    GameConfig.forgeInfoY + 2 * InputKeys.fontHeight + 1, 20, GameConfig.valueColor,
                                    GameConfig.valueOutline);
                        } else {
                            TextRenderer.drawBorderedText(graphics,
                                    new StringBuffer().append(ItemData.items[id - 1].rate).append("%").toString(),
                                    GameConfig.forgeInfoX + 2 * InputKeys.charWidth,
                                    GameConfig.forgeInfoY + 2 * InputKeys.fontHeight + 1, 20, GameConfig.valueColor,
                                    GameConfig.valueOutline);
                        }
                    }
                }
                // descLines auto-scroll: levelIndex drops by 100 each paint, and at 0 or below
                // reloads from GameConfig.scrollDelay and shows the next line. It wraps to the top
                // after the last page, so a delay of 1500 advances one line every 15 paints.
                for (int line = mapWidth; line < descLines.length && line < mapHeight + mapWidth; line++) {
                    TextRenderer.drawBorderedText(graphics, descLines[line], GameConfig.forgeDescX + 1,
                            GameConfig.forgeDescY + InputKeys.fontHeight * (line - mapWidth) + 1, 20, GameConfig.valueColor,
                            GameConfig.valueOutline);
                }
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
                // The chosen equipment and material are shown in their own boxes once picked.
                if (selectedItem != null) {
                    goldIcon.setAction(EquipData.items[selectedItem.id - 1].icon, 1);
                    goldIcon.draw(graphics, GameConfig.forgeEquipX, GameConfig.forgeEquipY);
                }
                if (nextPath != null) {
                    goldIcon.setAction(ItemData.items[nextPath.id - 1].icon, 1);
                    goldIcon.draw(graphics, GameConfig.forgeStoneX, GameConfig.forgeStoneY);
                }
                // The centre animation follows the forge step: 0 choosing equipment, 1 choosing
                // material, 2 confirming. In steps 0 and 1 the confirm softkey appears only when
                // there is something to pick.
                if (confirmState == 1) {
                    attackIcon.setAction(1, 1);
                } else if (confirmState == 2) {
                    attackIcon.setAction(2, 1);
                } else {
                    attackIcon.setAction(0, 1);
                }
                attackIcon.draw(graphics, GameConfig.forgeAnimX, GameConfig.forgeAnimY);
                if (confirmState == 0 || confirmState == 1) {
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
            // Equipment description (state 20): the grid item's icon and name, with " +level" only
            // for slot 0, then the description lines and the item's stats.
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
                Item item = (Item) equipPanel.bags[equipPanel.slot].elementAt(equipPanel.cursor);
                int id = item.id - 1;
                goldIcon.setAction(EquipData.items[id].icon, -1);
                goldIcon.draw(graphics, GameConfig.detailX + 2 + 10, GameConfig.detailY + 12);
                graphics.setFont(InputKeys.font);
                String suffix = equipPanel.slot == 0 ? new StringBuffer().append(" +").append(item.level).toString() : "";
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipData.items[id].name).append(suffix)
                        .toString(), GameConfig.detailX + 24, GameConfig.detailY + 12 - (InputKeys.fontHeight >> 1), 20,
                        GameConfig.labelColor, GameConfig.labelOutline);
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
                // The description also scrolls by itself each time helpTimer runs out, and returns
                // to the top after the last page.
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
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipData.items[id].defense).append("")
                        .toString(), GameConfig.detailX + 2 + InputKeys.font.stringWidth("\u7269\u9632:"),
                        GameConfig.detailStatsY + 2 * InputKeys.fontHeight, 20, GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipData.items[id].crit).append("")
                        .toString(), GameConfig.detailX + (GameConfig.detailWidth >> 1)
                        + InputKeys.font.stringWidth("\u81f4\u547d:"), GameConfig.detailStatsY + 2 * InputKeys.fontHeight, 20,
                        GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipPanel.magicAttack(item)).append("")
                        .toString(), GameConfig.detailX + 2 + InputKeys.font.stringWidth("\u9b54\u653b:"),
                        GameConfig.detailStatsY + 3 * InputKeys.fontHeight, 20, GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipData.items[id].magicDefense).append("")
                        .toString(), GameConfig.detailX + (GameConfig.detailWidth >> 1)
                        + InputKeys.font.stringWidth("\u9b54\u9632:"), GameConfig.detailStatsY + 3 * InputKeys.fontHeight, 20,
                        GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipData.items[id].hp).append("")
                        .toString(), GameConfig.detailX + 2 + InputKeys.font.stringWidth("\u4f53\u529b:"),
                        GameConfig.detailStatsY + 4 * InputKeys.fontHeight, 20, GameConfig.textColor, GameConfig.textOutline);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipData.items[id].mp).append("")
                        .toString(), GameConfig.detailX + (GameConfig.detailWidth >> 1)
                        + InputKeys.font.stringWidth("\u6cd5\u529b:"), GameConfig.detailStatsY + 4 * InputKeys.fontHeight, 20,
                        GameConfig.textColor, GameConfig.textOutline);
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            }
            case 21:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                drawFooter(graphics, "\u5e2e\u52a9");
                // Help menu with four buttons; a button's label is hidden while it plays action 2
                // or 5.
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
                // Shows GameMenu.QUANTITY_LINES lines starting at GameMenu.scrollY.
                for (int line = GameMenu.scrollY; line < GameMenu.scrollY + GameMenu.QUANTITY_LINES
                        && line < GameMenu.gameText.length; line++) {
                    TextRenderer.drawBorderedText(graphics, GameMenu.gameText[line], GameConfig.textBoxX + 1,
                            GameConfig.textBoxY + 1 + (line - GameMenu.scrollY) * InputKeys.fontHeight, 20,
                            GameConfig.textColor, GameConfig.textOutline);
                }
                if (GameMenu.gameText.length > GameMenu.QUANTITY_LINES) {
                    // The thumb covers a 128-pixel track starting at y 102: scrollY 3 of 6 puts it
                    // at (3 << 7) / 6 + 102 = 166.
                    int thumbY = (GameMenu.scrollY << 7) / (GameMenu.gameText.length - GameMenu.QUANTITY_LINES) + 102;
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
                // Sound screen: the on or off text follows InputKeys.soundOn.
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
            case 27:
            case 28:
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                if (state == 28) {
                    drawFooter(graphics, "\u88c5\u5907\u5546\u5e97");
                } else {
                    drawFooter(graphics, "\u9053\u5177\u5546\u5e97");
                }
                // Shop menu buttons start at y 84 and are 58 pixels apart.
                for (int i = 0; i < mapNames.length; i++) {
                    drawButtonLabel(graphics, menuButtons[i], mapNames[i], InputKeys.screenWidth >> 1, 84 + i * 58);
                }
                drawTitle(graphics, "\u786e\u5b9a", GameConfig.leftSoftkeyX, GameConfig.softkeyY);
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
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
                // Buy screens and their message boxes for both shops. category picks the title and
                // whether choiceCodes is read through EquipData or ItemData.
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
                // choiceCodes holds 1-based ids into ItemData (category 0) or EquipData
                // (category 1).
                for (int i = listOffset; i < listOffset + 6 && i < choiceCodes.length; i++) {
                    byte icon = category == 0 ? ItemData.items[choiceCodes[i] - 1].icon
                            : EquipData.items[choiceCodes[i] - 1].icon;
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
                    int thumbX = GameConfig.stripThumbLeft + listOffset / 6 * GameConfig.stripThumbRange
                            / ((choiceCodes.length - 6) / 6 + (choiceCodes.length % 6 != 0 ? 1 : 0));
                    expIcon.anim.setAction(3, 1);
                    expIcon.draw(graphics, thumbX, GameConfig.shopStripY + 3);
                }
                // The info box scrolls dialogLines upward 2 pixels per paint inside a clip, with
                // GameConfig.textScrollY as the offset. At minus the box height the text starts
                // just below the box. Once the offset reaches the full text height, every line has
                // passed the top and it starts again. The notice boxes of states 50 and 52 share
                // the same offset.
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
                if (GameConfig.textScrollY >= InputKeys.fontHeight * dialogLines.length) {
                    GameConfig.textScrollY = -GameConfig.shopDescHeight;
                } else {
                    GameConfig.textScrollY += 2;
                }
                graphics.setClip(0, 0, InputKeys.canvasWidth, InputKeys.canvasHeight);
                // The description box pages through descLines with the same countdown as the forge
                // screen.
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
                // Message-only states show just the confirm softkey; the purchase confirmations 40
                // and 41 also show cancel.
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
                // States 50 and 52 show a notice box with confirmText scrolling upward, in white
                // with the plain graphics font.
                if (state == 50) {
                    graphics.setColor(1737817);
                    graphics.fillRect(GameConfig.noticeX, GameConfig.noticeY, GameConfig.noticeWidth, GameConfig.noticeHeight);
                    cancelButton.anim.setAction(0, -1);
                    cancelButton.draw(graphics, InputKeys.canvasWidth >> 1, InputKeys.canvasHeight >> 1);
                    graphics.setClip(GameConfig.noticeX, GameConfig.noticeY, GameConfig.noticeWidth, GameConfig.noticeHeight);
                    graphics.setColor(0xFFFFFF);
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
                    graphics.setColor(0xFFFFFF);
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
            // World map: every MapInfo entry gets a marker, the entry at currentMapIndex gets
            // action 2, and the entry at mapCursor gets the cursor and name.
            case 44: {
                cursor2.setAction(0, -1);
                cursor2.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                // Action 1 marks every map entry; action 2 is then drawn again over the current
                // map's entry.
                arrow.setAction(0, 1);
                arrow.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                arrow.setAction(1, 1);
                for (int i = 0; i < Monsters.entries.length; i++) {
                    arrow.draw(graphics, Monsters.entries[i].x, Monsters.entries[i].y);
                }
                arrow.setAction(2, 1);
                arrow.draw(graphics, Monsters.entries[currentMapIndex].x, Monsters.entries[currentMapIndex].y);
                hintPanel.update();
                hintPanel.draw(graphics, Monsters.entries[mapCursor].x, Monsters.entries[mapCursor].y + 8);
                // The name is placed 6 pixels above the marker, kept at least one line down from
                // the top. It is pinned to the left edge (anchor 36, BOTTOM | LEFT) or the right
                // edge (anchor 40, BOTTOM | RIGHT) when centring it (anchor 33) would cross the
                // screen edge.
                short nameX = Monsters.entries[mapCursor].x;
                int nameY = Monsters.entries[mapCursor].y - 6;
                int halfWidth = InputKeys.font.stringWidth(Monsters.entries[mapCursor].name) >> 1;
                if (nameY < InputKeys.fontHeight) {
                    nameY = InputKeys.fontHeight;
                }
                if (nameX - halfWidth < 0) {
                    TextRenderer.drawBorderedText(graphics, Monsters.entries[mapCursor].name, 0, nameY, 36, GameConfig.valueColor,
                            GameConfig.valueOutline);
                } else if (nameX + halfWidth > InputKeys.screenWidth) {
                    TextRenderer.drawBorderedText(graphics, Monsters.entries[mapCursor].name, InputKeys.screenWidth, nameY, 40,
                            GameConfig.valueColor, GameConfig.valueOutline);
                } else {
                    TextRenderer.drawBorderedText(graphics, Monsters.entries[mapCursor].name, nameX, nameY, 33,
                            GameConfig.valueColor, GameConfig.valueOutline);
                }
                drawTitle(graphics, "\u8fd4\u56de", GameConfig.rightSoftkeyX, GameConfig.softkeyY);
                return;
            }
            case 45:
                // Forge success screen: the raised item's name, level and attack values, then
                // descLines.
                attackSprite.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.canvasHeight >> 1) + animStep);
                attackIcon.setAction(4, 1);
                attackIcon.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.screenHeight >> 1) + animStep);
                graphics.setColor(9848623);
                graphics.fillRect(GameConfig.resultBoxX, GameConfig.resultBoxY, GameConfig.resultBoxWidth,
                        GameConfig.resultBoxHeight);
                graphics.setColor(3749427);
                graphics.drawRect(GameConfig.resultBoxX, GameConfig.resultBoxY, GameConfig.resultBoxWidth,
                        GameConfig.resultBoxHeight);
                TextRenderer.drawBorderedText(graphics, new StringBuffer().append(EquipData.items[selectedItem.id - 1].name)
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
            case 46:
                // Forge failure screen: descLines only.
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
            case 99:
                // Second menu (state 99), drawn like the system menu with
                // GameConfig.menuLabels[5].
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

    // 绘制触发出的对话框
    private void drawDialogBox(Graphics gn, int color, int color2, int x, int y, int width, int height)
    {
        // Used by the stats screen (state 4) and the bag screens, where dialogLines holds the
        // stats text or the description of the bag item under the cursor. Rows are
        // InputKeys.lineHeight apart, which matches the visibleLines wrapTextLeft computes.
        attackSprite.draw(gn, (InputKeys.screenWidth >> 1), (InputKeys.canvasHeight >> 1) + 10);
        gn.setColor(color2);
        gn.fillRect(x, y, width, height);
        gn.setColor(color);
        gn.drawRect(x, y, width, height);
        // 如果当前没有内容，直接退出
        if (dialogLines == null)
        {
            return;
        }
        for (int ii = helpScrollStart; ii < dialogLines.length && ii < visibleLines + helpScrollStart; ii++)
        {
            int colonIndex;
            // 寻找名字与台词之间的冒号
            if ((colonIndex = dialogLines[ii].indexOf(":")) == -1)
            {
                colonIndex = dialogLines[ii].indexOf("\uff1a");
             }
            // 找到冒号后，名字和台词分开显示
            if (colonIndex != -1)
            {
                // 名字部分（含冒号），台词紧接在名字宽度之后显示
                String speakerName = dialogLines[ii].substring(0, colonIndex + 1);
                int speakerWidth = InputKeys.font.stringWidth(speakerName);
                // 显示说出此台词的 人的名字
                TextRenderer.drawBorderedText(gn, speakerName, x + 2, y + 1 + InputKeys.lineHeight * (ii - helpScrollStart), 20, GameConfig.labelColor, GameConfig.labelOutline);
                // 显示台词本身
                TextRenderer.drawBorderedText(gn, dialogLines[ii].substring(colonIndex + 1, dialogLines[ii].length()), x + 2 + speakerWidth, y + 1 + InputKeys.lineHeight * (ii - helpScrollStart), 20, GameConfig.valueColor, GameConfig.valueOutline);
            }
            // 如果这行只有台词，没有说话者，直接显示这行的所有文字
            else
            {
                TextRenderer.drawBorderedText(gn, dialogLines[ii], x + 2, y + 1 + InputKeys.lineHeight * (ii - helpScrollStart), 20, GameConfig.valueColor, GameConfig.valueOutline);
            }
        }

        // 定时向下滚动一行，到底后回到开头
        if ((helpTimer -= 100) <= 0)
        {
            // After each line change the timer reloads from GameConfig.colorLimitAu, while
            // wrapTextLeft starts it from GameConfig.scrollTimerStart, so the first wait can
            // differ from the later ones.
            helpTimer = GameConfig.colorLimitAu;
            if (helpScrollStart < dialogLines.length - visibleLines)
            {
                helpScrollStart++;
            }
            else
            {
                helpScrollStart = 0;
            }
        }
    }

    /**
     * Switches the weather overlay. The arrays of the old kind are dropped first, then the new
     * kind's arrays are built and randomised. A type other than 1, 2 or 3 leaves no overlay;
     * strength sets the count and direction the drift.
     */
    public final void setEffect(int type, int strength, int direction)
    {
        // 释放上一种效果的数据
        switch (effectType)
        {
            case 1:
                rainX = null;
                rainY = null;
                frames = null;
                break;
            case 2:
                costs = null;
                distances = null;
                flakeAmp = null;
                flakeSpeed = null;
                closedList = null;
                break;
            case 3:
                cloudX = null;
                cloudY = null;
                blocked = null;
                buffer = null;
                fogImageNear = null;
                fogImageFar = null;
                break;
        }

        // 设置新的气象效果值
        effectType = type;
        effectParam = strength;
        effectDirection = direction;

        // 对于每一种特殊视觉效果，进行单独的初始化
        switch (effectType)
        {
            // 下雨效果
            case 1:
                // 雨滴数量为强度的10倍
                effectSize = 10 * effectParam;
                // Streaks are at least 10 pixels long.
                effectStep = 10;
                // 风向绝对值越大，速度值越小
                effectSpeed = 30 - Math.abs(effectDirection) * 5;

                // Direction -2 gives effectSpeed 20 and streaks 10 to 29 pixels long, and a drift
                // of -2 slants them the other way from a positive direction.
                effectDrift = effectDirection;
                rainX = new int[effectSize];
                rainY = new int[effectSize];
                frames = new int[effectSize];
                for (int i = 0; i < effectSize; i++)
                {
                     // Starting counts of 0, 1 or 2, for non-negative random values, stagger the
                     // first splashes.
                     frames[i] = ResourceUtil.random()%3 ;
                }
                break;
            // 下雪效果
            case 2:
                // 雪花数量为强度的64倍
                effectSize = effectParam << 6;

                // costs[]、distances[]、flakeAmp[]、flakeSpeed[]、closedList[] 的长度与雪花的数量相等
                closedList = new int[effectSize];
                distances = new int[effectSize];
                flakeLeft = new boolean[effectSize];
                flakeAmp = new int[effectSize];
                costs = new int[effectSize];
                flakeSpeed = new int[effectSize];
                // Each flake gets a random screen position and a random side. Its sideways step is
                // 0 or 1 plus the direction, its fall speed 1 or 2, and its size is 1 about one
                // time in three.
                for (int i = 0; i < costs.length; i++)
                {
                    costs[i] = ResourceUtil.random() % InputKeys.screenWidth;
                    distances[i] = ResourceUtil.random() % InputKeys.screenHeight;
                    flakeLeft[i] = (ResourceUtil.random() % 2) == 0;
                    flakeAmp[i] = ResourceUtil.random() % 2 + effectDirection;
                    flakeSpeed[i] = 1 + ResourceUtil.random() % 2;
                    closedList[i] = ((ResourceUtil.random() % 3) < 1) ? 1: 0;
                }
                break;
            case 3:
                buffer = ResourceUtil.loadImage("/fog.png");
                // 初始化要显示的雾的灰块
                fogImageNear = ResourceUtil.loadImage("/fog01.png");
                fogImageFar = ResourceUtil.loadImage("/fog02.png");

                // 根据传递过来的参数，设定这个雾效果的强度，使用移位运算
                effectSize = effectParam << 1;
                // The direction becomes the clouds' drift per frame; strength 3 gives six clouds.
                fadeLevel = effectDirection;

                // blocked[]、cloudX[]、cloudY[] 的长度与雾块的数量相等
                cloudX = new int[effectSize];
                cloudY = new int[effectSize];
                blocked = new boolean[effectSize];
                // Each cloud starts at a random point and picks the near or the far image by a
                // coin flip.
                for (int i = 0; i < effectSize; i++)
                {
                    cloudX[i] = ResourceUtil.randomBelow(InputKeys.screenWidth);
                    cloudY[i] = ResourceUtil.randomBelow(InputKeys.screenHeight);
                    blocked[i] = ResourceUtil.coinFlip();
                }
                break;
        }
    }

    /**
     * Starts a new game: resets the script state and the party, then enters Config.startLevel
     * through SpawnManager.enterWarp with the fixed arguments 10 and 33.
     */
    public final void enterDefaultMap()
    {
        if (Config.debug)
        {
            System.out.println("MapManager.initDefaultStart()");
        }
        resetMapState();
        SpawnManager.enterWarp(core, Config.startLevel, 10, 33);
    }

    /**
     * Returns global state to a new-game baseline: the script state is reset (resetStatus), the
     * party is rebuilt and the selected member is made the leader.
     */
    public final void resetMapState()
    {
        resetStatus();

        // SpawnManager state is reset together with the globals before the party is rebuilt.
        SpawnManager.reset();

        // 建立一个新的空的队伍索引
        units = new Hero[partySize];

        // 初始化默认的第一个队员
        units[0] = new Hero(0, null, actor, map);
        units[0].active= false;

        // Every member starts inactive, and init or loadGame activates the leader. setMainHero
        // then uses the existing selectedIndex2, which must be below partySize.
        for (int i = 0; i < units.length; i++)
        {
            units[i].active = false;
        }

        // 设置当前选中的队员为队长
        setMainHero(selectedIndex2);
    }

    /**
     * Returns the script state to a new-game baseline: triggers, counters and timelines are
     * cleared, every switch is turned off and progress is set to 0. The party is left as it is, so
     * GameCore also uses it when it sends a player with no progress back to the start map.
     */
    public final void resetStatus()
    {
        for (int i = 0; i < Globals.triggers.length; i++)
        {
            // 重置所有触发器的状态
            Globals.triggers[i].state = 0;
        }
        for (int i = 0; i < Globals.counters.length; i++)
        {
            // 将所有计数器归零
            Globals.counters[i].value = 0;
        }
        // 清除现存的所有时间线
        Globals.timelines.clear();

        // 关闭所有开关
        for (int i = 0; i < Globals.switches.length; i++)
        {
            Globals.switches[i].set(false);
        }

        // 进度归零
        Globals.progress = 0;
    }

    /**
     * Starts play. A new game enters the start map (enterDefaultMap; loading the map makes this
     * scene current and runs init()). A continued game makes this scene current at once: init()
     * runs loadGame, whose map section enters the saved map at the saved position.
     */
    public final void start()
    {
        if (GameMenu.gameStarted)
        {
            // For a continued game, Config.currentMap is set from GameConfig.mapResourceName
            // before this scene is made current.
            Config.currentMap = GameConfig.mapResourceName;
        }
        else
        {
            enterDefaultMap();
            return;
        }
        // init() runs loadGame, which enters the saved map and position
        core.setGameState(this, 0, true, true, true);
    }
    private static final String STORE_NAME = "RECORD";

    /**
     * Writes the whole game to record 1 of the "RECORD" store. In order: leader exp, level and
     * progress; each equipment bag as a count and id/level pairs; the item bag the same way; the
     * equipped id/level pairs. Then skill hotkeys, item hotkeys, skill points, 14 skill levels as
     * bytes and four timeline steps. Last come all counters, HP, MP, gold, task states and the map
     * section. loadGame reads in exactly this order, so both must change together.
     */
    public final void saveGame()
        {
            // Any exception is swallowed. A failure before the record is written leaves the old
            // save and GameMenu's save flag as they were.
            try
            {
                RecordStore record = RecordStore.openRecordStore(STORE_NAME,
                        true);

                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                DataOutputStream dout = new DataOutputStream(bout);

                // 当前队员的数据与全局进度
                dout.writeInt(units[selectedIndex2].exp);
                dout.writeInt(units[selectedIndex2].level);
                dout.writeInt(Globals.progress);
                // 1
                for (int i = 0; i < equipPanel.bags.length; i++)
                {
                    // A bag holding two items writes five ints: the count 2, then the id and level
                    // of each item.
                    dout.writeInt(equipPanel.bags[i].size());

                    for (int j = 0; j < equipPanel.bags[i].size(); j++)
                    {
                        dout.writeInt(((Item) equipPanel.bags[i].elementAt(j)).id);
                        dout.writeInt(((Item) equipPanel.bags[i].elementAt(j)).level);
                    }
                }
                // 2
                dout.writeInt(bag.items.size());

                for (int i = 0; i < bag.items.size(); i++)
                {
                    dout.writeInt(((Item) bag.items.elementAt(i)).id);
                    dout.writeInt(((Item) bag.items.elementAt(i)).level);
                }
                // 3
                for (int i = 0; i < equipPanel.equipped.length; i++)
                {
                    dout.writeInt(equipPanel.equipped[i].id);
                    dout.writeInt(equipPanel.equipped[i].level);
                }
                // 4
                for (int i = 0; i < formation.slots.length; i++)
                {
                    dout.writeInt(formation.slots[i]);
                }
                // 5
                for (int i = 0; i < bag.slotIds.length; i++)
                {
                    dout.writeInt(bag.slotIds[i]);
                }
                // 6
                dout.writeInt(Formation.skillPoints);
                // 7
                for (int i = 0; i < 14; i++)
                {
                    // Fourteen skill levels, the two pages of seven the skill screen shows.
                    dout.writeByte(ItemTable.entries[i].level);
                }
                // 8
                // 保存时间线事件的当前执行计数器值
                boolean timeline = false;
                // For each of four name endings, the step of the first matching timeline is saved,
                // or 0 when none matches, so the layout keeps a fixed length.
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements() && !timeline;)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("timeLine"))
                    {
                        dout.writeInt(script2.getStep());
                        // 只保存第一个匹配的事件
                        timeline = true;
                    }
                }
                // 未找到时写入 0
                if (timeline == false)
                {
                    dout.writeInt(0);
                }
                // 9
                // 保存BOSS事件的当前执行计数器值
                timeline = false;
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements() && !timeline;)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("boss1"))
                    {
                        dout.writeInt(script2.getStep());
                        timeline = true;
                    }
                }
                if (timeline == false)
                {
                    dout.writeInt(0);
                }
                // 10
                timeline = false;
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements() && !timeline;)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("boss2"))
                    {
                        dout.writeInt(script2.getStep());
                        timeline = true;
                    }
                }
                if (timeline == false)
                {
                    dout.writeInt(0);
                }
                // 11
                timeline = false;
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements() && !timeline;)
                {
                    TimelineEvent script = (TimelineEvent) e.nextElement();
                    if (script.name.endsWith("boss3"))
                    {
                        dout.writeInt(script.getStep());
                        timeline = true;
                    }
                }
                if (timeline == false)
                {
                    dout.writeInt(0);
                }
                // 12
                // 保存所有计数器信息
                for (int i = 0; i < Globals.counters.length; i++)
                {
                    dout.writeInt(Globals.counters[i].value);
                }
                // 13: HP, MP, gold and quest states; then the map section (GameMap.save: map name,
                // hero tile, map actors), which loadGame hands to GameMap.readFrom
                dout.writeInt(units[selectedIndex2].hp);
                dout.writeInt(units[selectedIndex2].mp);
                dout.writeInt(InputKeys.gold);
                for (int i = 0; i < InputKeys.taskStates.length; i++)
                {
                    dout.writeInt(InputKeys.taskStates[i].status);
                }
                map.save(new StateWriter(dout));

                byte[] raw = bout.toByteArray();

                // 已有记录则覆盖第1条，否则新增
                if (record.getNumRecords() > 0)
                {
                    // A store that holds any record has record 1 overwritten. In a new store
                    // addRecord creates it, and MIDP numbers the first record 1, which is the one
                    // loadGame reads.
                    record.setRecord(1, raw, 0, raw.length);
                }
                else
                {
                    record.addRecord(raw, 0, raw.length);
                }
                // The save flag is set only after the record has been written.
                GameMenu.saveFlag(true);
                bout.close();
                dout.close();
                record.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }
        // 读档动作
        private void loadGame()
        {
            // Reads record 1 in saveGame's order into the existing party, panels and globals, so
            // units, equipPanel, bag and the timelines must exist first. Any exception is
            // swallowed, and a short record leaves the values read up to that point in place.
            try
            {
                RecordStore record = RecordStore.openRecordStore(STORE_NAME,
                        true);

                // 如果连第1条记录都没有，那么说明还没有存过档，直接退出
                if (record.getNumRecords() == 0)
                {
                    record.closeRecordStore();
                    return;
                }

                // 讀取記錄裡面的資料為 recordData
                byte[] recordData = record.getRecord(1);
                // 如果没资料，直接退出
                if (recordData == null)
                {
                    return;
                }

                ByteArrayInputStream bin = new ByteArrayInputStream(recordData);

                DataInputStream input = new DataInputStream(bin);

                units[selectedIndex2].exp = input.readInt();
                units[selectedIndex2].level = input.readInt();
                Hero.setProgress(input.readInt());
                // 1
                for (int i = 0; i < equipPanel.bags.length; i++)
                {

                    // Each bag is emptied before its saved entries are added, so loading replaces
                    // its contents rather than merging them.
                    equipPanel.bags[i].removeAllElements();

                    int len = input.readInt();

                    for (int j = 0; j < len; j++)
                    {
                        int drug = input.readInt();
                        int level = input.readInt();
                        equipPanel.bags[i].addElement(new Item(drug, level));
                    }
                }
                // 2
                bag.items.removeAllElements();
                int len = input.readInt();
                for (int i = 0; i < len; i++)
                {
                    
                    // Each pair is read in saveGame's order: the item id first, then the level.
                    int code = input.readInt();
                    int id = input.readInt();
                    bag.add(new Item(code, id));
                }
                // 3
                for (int i = 0; i < equipPanel.equipped.length; i++)
                {
                    // The equipped Item objects are changed in place, so they must already exist
                    // in the panel.
                    equipPanel.equipped[i].id = input.readInt();
                    equipPanel.equipped[i].level = input.readInt();
                }
                // 4
                for (int i = 0; i < formation.slots.length; i++)
                {
                    formation.slots[i] = input.readInt();
                }
                // 5
                for (int i = 0; i < bag.slotIds.length; i++)
                {
                    bag.slotIds[i] = input.readInt();
                }
                // 6
                Formation.skillPoints = input.readInt();
                // 7
                for (int i = 0; i < 14; i++)
                {
                   // Each skill's saved level is restored through formation.setState, the same
                   // call learning a skill uses.
                   formation .setState(i, input.readByte());
                }
                // 8
                int currentLine = input.readInt();
                // 设定时间线事件，从刚刚取得的档案值直接开始执行
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements();)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("timeLine"))
                    {
                        // Only the first timeline whose name ends with this suffix gets the step.
                        // When none matches, the value read is dropped, and the stream stays
                        // aligned for the next field.
                        script2.step = currentLine;
                        break;
                    }
                }
                // 9
                // 还原BOSS事件的计数器值
                currentLine = input.readInt();
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements();)
                {
                    TimelineEvent script2 = (TimelineEvent) e.nextElement();
                    if (script2.name.endsWith("boss1"))
                    {
                        script2.step = currentLine;
                        break;
                    }
                }
                // 10
                currentLine = input.readInt();
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements();)
                {
                    TimelineEvent script = (TimelineEvent) e.nextElement();
                    if (script.name.endsWith("boss2"))
                    {
                        script.step = currentLine;
                        break;
                    }
                }
                // 11
                currentLine = input.readInt();
                for (Enumeration e = (Enumeration) Globals.timelines
                        .elements(); e.hasMoreElements();)
                {
                    TimelineEvent script = (TimelineEvent) e.nextElement();
                    if (script.name.endsWith("boss3"))
                    {
                        script.step = currentLine;
                        break;
                    }
                }
                // 12
                // 还原全局所有的计数器数值
                for (int i = 0; i < Globals.counters.length; i++)
                {
                    Globals.counters[i].value = input.readInt();
                }
                // 13: the hero comes into play (full stats) before the saved HP and MP are set
                units[selectedIndex2].setActive(true);
                units[selectedIndex2].setHp(input.readInt());
                units[selectedIndex2].setMp(input.readInt());
                Hero.setGold(input.readInt());
                for (int i = 0; i < InputKeys.taskStates.length; i++)
                {
                    InputKeys.taskStates[i].status = input.readInt();
                }
                // Enters the saved map at the saved tile (this scene is already current, so
                // loadMap does not run init again)
                map.readFrom(input);
                bin.close();
                input.close();
                record.closeRecordStore();
            }
            catch (Exception e)
            {
            }
        }

    // 全局资源释放
    public final void releaseResources()
    {
        // Frees the scene's sprites, images, party and lists, and clears the resource cache and
        // the globals. Afterwards units is null, so prepare() builds a new party, and init() must
        // run again before update or paint.
        core.resetBorders();
        map.dispose();
        for (int i = 0; i < units.length; i++)
        {
            units[i].release();
            units[i] = null;
        }
        units = null;
        backButton.release();
        backButton = null;
        cursor2.release();
        cursor2 = null;
        attackSprite.release();
        attackSprite = null;
        banner.release();
        banner = null;
        cloudLayer.release();
        cloudLayer = null;
        
        mapNames = null;
        
        for (int i = 0; i < menuButtons.length; i++)
        {
            menuButtons[i].release();
            menuButtons[i] = null;
        }
        menuButtons = null;
        
        // The buttons array itself is kept, holding null entries; init replaces it with new
        // sprites.
        for (int i = 0; i < buttons.length; i++)
        {
            buttons[i].release();
            buttons[i] = null;
        }
        for (int i = 0; i < effects.length; i++)
        {
            effects[i].release();
            effects[i] = null;
        }
        effects = null;
        
        cancelButton.release();
        cancelButton = null;
        bottomButton.release();
        bottomButton = null;
   
        ammoBar.release();
        ammoBar = null;
        goldIcon.release();
        goldIcon = null;
        arrow.release();
        arrow = null;
        
        expIcon.release();
        expIcon = null;
        attackIcon.release();
        attackIcon = null;
        coinIcon2.release();
        coinIcon2 = null;
        arrowLayer.release();
        arrowLayer = null;
        cursorLayer.release();
        cursorLayer = null;
        
        bankPanel.release();
        bankPanel = null;
        
        critIcon.release();
        critIcon = null;
        hintPanel.release();
        hintPanel = null;
        coinIcon.release();
        coinIcon = null;
        border.release();
        border = null;
      
        attrPanel.release();
        attrPanel = null;
        
        commandPanel.release();
        commandPanel = null;
        bookSprite.release();
        bookSprite = null;
        ambientTrack.release();
        ambientTrack = null;
        attackButton.release();
        attackButton = null;
        deathTrack.release();
        deathTrack = null;
        bossTrack.release();
        bossTrack = null;
        leftButton.release();
        leftButton = null;
        helpSprite.release();
        helpSprite = null;
        closeButton.release();
        closeButton = null;
        
        candidates.removeAllElements();
        activeEntities.removeAllElements();
        effects2.removeAllElements();
        backgroundImage = null;
        background = null;
        cacheImage = null;
        dialogLines = null;
        descLines = null;
        events.removeAllElements();
        drops.removeAllElements();
        // Cached images, including the damage images and the font sheets, are dropped, so init
        // fetches them again.
        ResourceManager.getInstance().clear();
        dirty = false;
        Globals.releaseAll();
    }

    /**
     * Reloads the map and creates every sprite, font label and button the screens draw. It then
     * restores the save for a continued game or sets up the starting inventory for a new one. The
     * party from resetMapState must exist, because both branches activate units[selectedIndex2].
     */
    public final void init() {
        this.map.reload();
        
        // Initialize sprites
        this.backButton = new Sprite("/U05", false);
        this.backButton.setAction(0, -1);
        
        this.attackSprite = new Sprite("/U02", false);
        this.banner = new Sprite("/U02", false);
        
        this.attackSprite.setAction(0, -1);
        this.banner.setAction(1, -1);
        
        this.cloudLayer = new Sprite("/U03", false);
        
        this.effects = new TextLabel[9];
        
        // Set up the bitmap font labels: glyph characters, glyph size and font image
        for (int labelIndex = 0; labelIndex < this.effects.length; labelIndex++) {
            String string = "";
            int glyphW = 1, glyphH = 1;
            Image fontImage = null;
            
            switch (labelIndex) {
                case 0: 
                    string = "新的故事继续冒险帮助声音设置关于游戏退对话买学习币倍双出短信商城回主菜单简介操作方法战斗技巧保存金技能洗经 属性背包装备能任务炼成购买道具武器查找卖购钱状态点验"; 
                    glyphW = 15; glyphH = 15; 
                    fontImage = ResourceManager.getInstance().getImage("ui09"); 
                    break;
                case 1: 
                    string = "主选单任务设置系统保存购买装道具卖出关于备人物声状态帮助奖励音世界地图游戏简介操作方法战斗技巧商店精彩推荐城"; 
                    glyphW = 20; glyphH = 20; 
                    fontImage = ResourceManager.getInstance().getImage("ui04"); 
                    break;
                case 2: 
                    string = "取消确定查看购买系统状态返回功能卖出支主商城精品推荐我们人物"; 
                    glyphW = 14; glyphH = 14; 
                    fontImage = ResourceManager.getInstance().getImage("ui03"); 
                    break;
                case 3: 
                    string = "0123456789"; 
                    glyphW = 8; glyphH = 12; 
                    fontImage = ResourceManager.getInstance().getImage("upgradeNum"); 
                    break;
                case 4: 
                    string = "0123456789"; 
                    glyphW = 9; glyphH = 11; 
                    fontImage = ResourceManager.getInstance().getImage("moneyNum"); 
                    break;
                case 5: 
                    string = "0123456789"; 
                    glyphW = 9; glyphH = 11; 
                    fontImage = ResourceManager.getInstance().getImage("skillNum"); 
                    break;
                case 6: 
                    string = "级生命法力等"; 
                    glyphW = 13; glyphH = 13; 
                    fontImage = ResourceManager.getInstance().getImage("lifeMp"); 
                    break;
                case 7: 
                    string = "学习设置取消1#武器头装查0键379键丢弃*盔甲鞋子备看卸载"; 
                    glyphW = 11; glyphH = 11; 
                    fontImage = ResourceManager.getInstance().getImage("bar1"); 
                    break;
                case 8: 
                    string = "剑头盔甲鞋子药剂符文红蓝"; 
                    glyphW = 13; glyphH = 13; 
                    fontImage = ResourceManager.getInstance().getImage("bar2"); 
                    break;
            }
            this.effects[labelIndex] = new TextLabel(string.toCharArray(), glyphW, glyphH, fontImage);
        }
        
        // menuButtons gets one sprite per label of GameConfig.mainMenuTexts[2]. The other menus
        // index it with their own label counts, so none of them may be longer.
        this.mapNames = GameConfig.mainMenuTexts[2];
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
        this.ammoBar.setAction(3, -1);
        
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
        this.arrowLayer = new Sprite("/U07", false);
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
        this.backgroundImage = ResourceManager.getInstance().getImage("hurt1");
        this.background = ResourceManager.getInstance().getImage("hurt3");
        this.cacheImage = ResourceManager.getInstance().getImage("hurt2");
        
        this.candidates = new Vector();
        this.state = STATE_PLAY;
        
        // Check if loading game or starting new
        if (GameMenu.gameStarted) {
            // loadGame needs the party built and only fills in saved values; the leader is
            // activated again afterwards in case the load stopped early.
            this.loadGame();
            this.units[this.selectedIndex2].setActive(true);
        } else {
            // A new game resets the formation and gives the starting items: two each of Item(1, 0)
            // and Item(6, 0) in the bag, and one Item(1, 0) in the equipment panel. The scene, the
            // gold and the quest states outlive a story, so one begun from the menu starts empty.
            this.bag = new ActionSlots();
            this.equipPanel = new EquipPanel();
            Hero.setGold(0);
            for (int i = 0; i < InputKeys.taskStates.length; i++) {
                InputKeys.taskStates[i].status = 0;
            }
            this.formation.init();
            this.bag.add(new Item(1, 0));
            this.bag.add(new Item(1, 0));
            this.bag.add(new Item(6, 0));
            this.bag.add(new Item(6, 0));
            this.equipPanel.addItem(new Item(1, 0));
            // resetMapState leaves the party inactive; the leader of a new game starts in play.
            this.units[this.selectedIndex2].setActive(true);
        }
    }

    /**
     * Empties every member's attack and defend queues and zeroes both counters; update calls it
     * before leaving for the map state. Only attackQueue is checked for null, so defendQueue is
     * expected to exist whenever attackQueue does.
     */
    public final void clearUnitQueues() {
        for (int i = 0; i < this.units.length; i++) {
            Actor unit;
            
            // Clear the attack and defend queues if they are initialized
            if ((unit = this.units[i]).attackQueue != null) {
                unit.attackQueue.removeAllElements();
                unit.defendQueue.removeAllElements();
            }
            
            unit.attackCount = 0;
            unit.defenseCount = 0;
        }
    }

    /**
     * Softkey label: the button art (cloudLayer action 6) with label 2's text drawn centred on it.
     */
    private void drawTitle(Graphics g, String text, int x, int y) {
        this.cloudLayer.anim.setAction(6, -1);
        this.cloudLayer.draw(g, x, y);
        this.effects[2].draw(g, text, x, y, 1, 2);
    }

    /**
     * Draws a menu button and its label at the same point.
     */
    private void drawButtonLabel(Graphics g, Sprite sprite, String label, int x, int y) {
        sprite.draw(g, x, y);
        
        // No label is drawn while the sprite's animation type is 5 or 2
        if (sprite.anim.action != 5) {
            if (sprite.anim.action != 2) {
                this.effects[0].draw(g, label, x, y, 1, 2);
            }
        }
    }

    /**
     * Screen heading drawn with label 1 at the fixed footer position.
     */
    private void drawFooter(Graphics g, String footer) {
        this.effects[1].draw(g, footer, GameConfig.footerX, GameConfig.footerY, 1, 2);
    }

    /**
     * Gold and other numbers drawn with the digit label 4.
     */
    private void drawValue(Graphics g, String text, int x, int y) {
        this.effects[4].draw(g, text, x, y, 4, 2);
    }

    /**
     * HP, MP and level captions drawn with label 6.
     */
    private void drawLabel(Graphics g, String text, int x, int y) {
        this.effects[6].draw(g, text, x, y, 1, 2);
    }

    /**
     * Refreshes the button looks of a list menu: the button at index gets the selected look and
     * the rest the normal one. Tab 3 (the status grid) uses actions 4 and 3 and also loads the
     * help caption; every other tab uses 1 and 0. lastState is reset so the caption restarts.
     */
    private void setTab(int tab, int index) {
        this.lastState = 0;
        
        // The caption uses this.cursor rather than index; every call passes cursor as index.
        if (tab == 3) {
            // Updates current textual caption defined for sub tabs
            this.caption = GameConfig.menuHelpTexts[this.cursor];
        }
        
        for (int i = 0; i < this.mapNames.length; i++) {
            if (i == index) {
                if (tab == 3) {
                    this.menuButtons[i].setAction(4, -1);
                } else {
                    this.menuButtons[i].setAction(1, -1);
                }
            } else if (tab == 3) {
                this.menuButtons[i].setAction(3, -1);
            } else {
                this.menuButtons[i].setAction(0, -1);
            }
        }
    }

    /**
     * Second menu from the play screen (state 99). After the button animation, option 0 starts
     * level 2 unless gold is already 99999 or more, and option 1 starts level 3 unless feature 3
     * is unlocked; each refusal queues a message instead. Back returns to play.
     */
    private void updateUpgradeMenu() {
        for (int i = 0; i < GameConfig.mainMenuTexts[5].length; i++) {
            this.menuButtons[i].update();
        }
        
        if (this.phase == 0) {
            if (InputKeys.upPressed()) {
                this.cursor--;
                // Up from the first row wraps to the last by adding the list length.
                if (this.cursor < 0) this.cursor += GameConfig.mainMenuTexts[5].length;
                this.setTab(2, this.cursor);
            } else if (InputKeys.downPressed()) {
                this.cursor++;
                if (this.cursor >= GameConfig.mainMenuTexts[5].length) this.cursor = 0;
                this.setTab(2, this.cursor);
            } else if (InputKeys.actionPressed() || InputKeys.selectPressed()) {
                this.menuButtons[this.cursor].setAction(2, 1);
                this.phase = 1;
            } else if (InputKeys.backPressed()) {
                this.state = 0;
            }
            
            // Keys are cleared every frame in both phases, so presses made during the button
            // animation are dropped.
            InputKeys.clearKeys();
        } else if (this.phase == 1) {
            InputKeys.clearKeys();
            
            // Execute the selected shop task once the button animation is done
            if (this.menuButtons[this.cursor].anim.isFinished()) {
                this.phase = 0;
                this.menuButtons[this.cursor].setAction(1, -1);
                
                switch (this.cursor) {
                    case 0: // Gold, unless already at the maximum
                        if (InputKeys.gold >= 99999) {
                            Globals.messageQueue.addElement(new Message("已达最高金钱！", true));
                        } else {
                            this.core.startLevel(2);
                        }
                        break;
                    case 1: // Double experience mode, unless already enabled
                        if (GameCore.isUnlocked(3)) {
                            Globals.messageQueue.addElement(new Message("已开启双倍经验模式！", true));
                        } else {
                            this.core.startLevel(3);
                        }
                        break;
                }
            }
        }
    }

    /**
     * System menu: option 0 returns to play, 1 opens the status grid, 2 saves and shows a message
     * (state 33), 3 opens help, 4 opens sound settings, and 5 saves and switches to the map state.
     */
    private void updateSystemMenu() {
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
                this.menuButtons[this.cursor].setAction(2, 1);
                this.phase = 1;
            } else if (InputKeys.backPressed()) {
                this.state = 0;
            }
            
            InputKeys.clearKeys();
        } else if (this.phase == 1) {
            InputKeys.clearKeys();
            
            // Apply functional branching based on user menu choices
            if (this.menuButtons[this.cursor].anim.isFinished()) {
                this.phase = 0;
                this.menuButtons[this.cursor].setAction(1, -1);
                
                switch (this.cursor) {
                    case 0: // Close the menu
                        this.state = 0;
                        break;
                        
                    case 1: // Navigate to Stats tracking screen
                        InputKeys.clearKeys();
                        
                        this.cursor = 0;
                        // mapNames is restored before setTab, because setTab and updateStatusMenu
                        // iterate it and the crafting entry may have replaced it.
                        this.mapNames = GameConfig.mainMenuTexts[2];
                        
                        this.setTab(3, this.cursor);
                        this.state = 3;
                        break;
                        
                    case 2: // Game Save routine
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
                        
                    // The game is saved first; mapState.phase is set to 1 before the switch, as in
                    // the exit from state 1.
                    case 5: // Save and switch to the map state
                        this.saveGame();
                        this.core.mapState.phase = 1;
                        this.core.setGameState(this.core.mapState, 0, true, true, true);
                        break;
                }
            }
        }
    }

    /**
     * Help menu. Choosing a page builds GameMenu.gameText from that page's text and opens states
     * 22 to 25.
     */
    private void updateHelpMenu() {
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
                this.menuButtons[this.cursor].setAction(2, 1);
                this.phase = 1;
            } else if (InputKeys.backPressed()) {
                // Back returns to the system menu with its cursor on row 3, the help entry.
                this.cursor = 3;
                this.setTab(2, this.cursor);
                this.state = 2;
            }
            
            InputKeys.clearKeys();
        } else if (this.phase == 1) {
            InputKeys.clearKeys();
            
            // Show the chosen help text
            if (this.menuButtons[this.cursor].anim.isFinished()) {
                this.phase = 0;
                this.menuButtons[this.cursor].setAction(1, -1);
                
                switch (this.cursor) {
                    case 0: // Intro detail routing
                        GameMenu.gameText = GameMenu.buildLines(GameConfig.gameIntroText, 0);
                        this.state = 22;
                        break;
                    case 1: // Interface mapping details
                        GameMenu.gameText = GameMenu.buildLines(GameConfig.controlHelpText, 0);
                        this.state = 23;
                        break;
                    case 2: // Attribute logic
                        GameMenu.gameText = GameMenu.buildLines(GameConfig.statusHelpText, 0);
                        this.state = 24;
                        break;
                    case 3: // General gameplay tips
                        GameMenu.gameText = GameMenu.buildLines(GameConfig.tipsText, 0);
                        this.state = 25;
                        break;
                }
            }
        }
    }

    /**
     * Status grid in two columns, driving the equipment, bag, skill, task and forge screens and
     * the stats box.
     */
    private void updateStatusMenu() {
        for (int i = 0; i < this.mapNames.length; i++) {
            this.menuButtons[i].update();
        }
        
        if (this.phase == 0) {
            if (InputKeys.upPressed()) {
                // Up and down move by two to stay in the column. With six entries, up from 1 gives
                // -1 + 6 = 5, and down from 4 gives 6, which wraps to 6 % 2 = 0; left and right
                // both switch column.
                this.cursor -= 2;
                if (this.cursor < 0) this.cursor += this.mapNames.length;
                this.setTab(3, this.cursor);
            } else if (InputKeys.downPressed()) {
                this.cursor += 2;
                if (this.cursor >= this.mapNames.length) this.cursor %= 2;
                this.setTab(3, this.cursor);
            } else if (InputKeys.leftPressed()) {
                if (this.cursor % 2 == 0) this.cursor++;
                else this.cursor--;
                this.setTab(3, this.cursor);
            } else if (InputKeys.rightPressed()) {
                if (this.cursor % 2 == 0) this.cursor++;
                else this.cursor--;
                this.setTab(3, this.cursor);
            } else if (InputKeys.actionPressed() || InputKeys.selectPressed()) {
                // Animation 5 is the pressed look for this grid. Phase 1 restores 4, the selected
                // look that setTab(3) uses.
                this.menuButtons[this.cursor].setAction(5, 1);
                this.phase = 1;
            } else if (InputKeys.backPressed()) {
                this.state = STATE_PLAY;
            }
            
            InputKeys.clearKeys();
        } else if (this.phase == 1) {
            InputKeys.clearKeys();
            
            // Apply logic routing depending on two-column representation indexes
            if (this.menuButtons[this.cursor].anim.isFinished()) {
                this.phase = 0;
                this.menuButtons[this.cursor].setAction(4, -1);
                
                switch (this.cursor) {
                    case 0: // Show Core Battle Stats info
                        // The "|" separators in this text become forced line breaks in wrapText.
                        this.dialogLines = wrapTextLeft(
                                new StringBuffer().append("物理攻击:").append(this.units[this.selectedIndex2].minAttack).append(" - ").append(this.units[this.selectedIndex2].maxAttack).append("|")
                                .append("魔法攻击:").append(this.units[this.selectedIndex2].magicAttack).append("|")
                                .append("物理防御:").append(this.units[this.selectedIndex2].defense).append("|")
                                .append("魔法防御:").append(this.units[this.selectedIndex2].magicDefense).append("|")
                                .append("暴击:").append(this.units[this.selectedIndex2].crit).toString(),
                                GameConfig.statsBoxWidth,
                                GameConfig.statsBoxHeight
                        );
                        this.state = 4;
                        break;
                        
                    case 1: // Open the equipment panel
                        // Opening the equipment screen resets the slot cursor, hotkey row, focus,
                        // slot and grid scroll, so it always starts on slot 0 with focus on the
                        // slots.
                        this.slotCursor = this.hotkeyIndex = 0;
                        this.bankPanel.setAction(3, -1);
                        this.equipFocus = this.equipPanel.slot = this.equipPanel.topRow = 0;
                        
                        this.updateNpcName();
                        this.state = 5;
                        break;
                        
                    case 2: // Opens ActionSlots bag
                        this.bag.cursor = 0;
                        this.attackIcon.setAction(6, -1);
                        this.loadSelectedDescription();
                        this.state = 6;
                        break;
                        
                    case 3: // Skills
                        // The border frame is placed from the page formation is on, using the
                        // first or the second position table.
                        if (this.formation.page == 0) {
                            this.attackIcon.setAction(10, -1);
                            this.border.setPosition(GameConfig.menuCursorPositions[this.formation.selected][0], GameConfig.menuCursorPositions[this.formation.selected][1]);
                        } else {
                            this.attackIcon.setAction(9, -1);
                            // In any mode but 0, formation.selected is taken to be at least 7. Index
                            // 7 maps to row 0 of menuCursorPositionsAlt.
                            this.border.setPosition(GameConfig.menuCursorPositionsAlt[this.formation.selected - 7][0], GameConfig.menuCursorPositionsAlt[this.formation.selected - 7][1]);
                        }
                        
                        this.formation.select(this.formation.selected);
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
                        // mapNames becomes the forge's button labels, which highlightButton
                        // iterates.
                        this.mapNames = GameConfig.shopItemTexts[4];
                        
                        this.highlightButton(this.cursor);
                        this.candidates.removeAllElements();
                        
                        // Collect the equipment items that have a positive count
                        if (this.equipPanel.equipped[0].id > 0) {
                            this.candidates.addElement(this.equipPanel.equipped[0]);
                        }
                        
                        for (int j = 0; j < this.equipPanel.bags[0].size(); j++) {
                            Item item;
                            if ((item = (Item) this.equipPanel.bags[0].elementAt(j)).id > 0) {
                                this.candidates.addElement(item);
                            }
                        }
                        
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

    /**
     * Wraps text for dialogLines, 4 pixels narrower than width, and resets the static dialogLines
     * scroll. visibleLines is height / lineHeight, so a 60-pixel box with 15-pixel lines shows 4.
     * Because these values are static, the last call decides how any box showing dialogLines
     * scrolls.
     */
    private static String[] wrapTextLeft(String t, int width, int height) {
        // Wraps the text and resets the scroll values for its box
        String[] lines = wrapText(t, width - 4);
        visibleLines = height / InputKeys.lineHeight;
        helpScrollStart = 0;
        helpTimer = GameConfig.scrollTimerStart;
        
        return lines;
    }

    /**
     * Same as wrapTextLeft, but for descLines: (height - 2) / lineHeight visible lines, with
     * mapWidth back at the first line.
     */
    private static String[] wrapTextRight(String t, int width, int height) {
        String[] lines = wrapText(t, width - 4);
        mapHeight = (height - 2) / InputKeys.lineHeight;
        mapWidth = 0;
        levelIndex = GameConfig.scrollTimerStart;
        
        return lines;
    }

    /**
     * Each "|" in t forces a line break, and each piece is then wrapped to width pixels using
     * InputKeys.font, so "A|B" gives at least two lines.
     */
    public static String[] wrapText(String t, int width) {
        // Splits on '|' and wraps each segment to the given width
        String[] segments = ResourceUtil.split(t, "|");
        Vector result = new Vector();
        
        for (int i = 0; i < segments.length; i++) {
            String[] parts = ResourceUtil.wrapText(InputKeys.font, segments[i], width);
            for (int j = 0; j < parts.length; j++) {
                result.addElement(parts[j]);
            }
        }
        
        String[] temp = new String[result.size()];
        result.copyInto(temp);
        
        return temp;
    }

    /**
     * Places cursor (the second popup) 40 pixels right of sprite and 40 pixels below the given
     * line. Past the right edge it moves 80 pixels left. Past the bottom it moves 80 pixels up,
     * and if that goes above 0 it sits at the line's own y without the 40-pixel drop.
     */
    private static void placeNear(Sprite sprite, int lineIndex, Sprite cursor) {
        int x = sprite.posX + 40;
        int y = sprite.posY + GameConfig.lineTopOffset + lineIndex * InputKeys.lineHeight + 40;
        
        // Anchor sprite slightly offset while safeguarding inside the viewport bounds
        if (x + 40 > InputKeys.screenWidth) x -= 80;
        if (y + 40 > InputKeys.screenHeight && (y -= 80) < 0) {
            y = sprite.posY + GameConfig.lineTopOffset + lineIndex * InputKeys.lineHeight;
        }
        
        cursor.setPosition(x, y);
    }

	/**
	 * The forge runs in three steps kept in confirmState: 0 choose equipment, 1 choose a material
	 * from the bag, 2 confirm. Select or left soft advances a step, and back goes one step back,
	 * from step 0 to the status grid. The arrows move through the six-wide strip of candidates.
	 */
	private void updateForge() {
		for (int i = 0; i < buttons.length; i++) {
			buttons[i].update();
		}
		if (confirmState != 0 && confirmState != 1) {
			if (confirmState != 2) {
				return;
			}
			if (InputKeys.isSelectPressed() || InputKeys.isLeftSoftPressed()) {
				InputKeys.clearKeys();
				// Success chance: GameConfig.upgradeRates for the next level plus the material's
				// rate, compared with randomRange(0, 100). With a base of 30 and a material rate
				// of 20, a roll must be below 50 to succeed.
				int rate = GameConfig.upgradeRates[this.selectedItem.level + 1] + ItemData.items[this.nextPath.id - 1].rate;
				boolean success = ResourceUtil.randomRange(0, 100) < rate;
				// 移除已使用的材料
				ActionSlots list = this.bag;
				Item material = this.nextPath;
				// The material leaves the bag before the outcome is applied, so it is used up on
				// failure too. Removal takes the first bag entry equal to it and stops.
				if (list.items != null && material.id >= 1) {
					for (int j = 0; j < list.items.size(); ++j) {
						if (((Item) list.items.elementAt(j)).equals(material)) {
							list.items.removeElementAt(j);
							break;
						}
					}
				}
				if (success) {
					// The level rises on the Item held by the equipment panel, and the leader's
					// stats are recomputed at once.
					this.selectedItem.level++;
					units[selectedIndex2].refreshStats(false);
					this.descLines = wrapTextRight(GameConfig.craftMessageTexts[5], GameConfig.craftResultWidth, GameConfig.craftResultHeight - 4 * InputKeys.lineHeight);
					this.state = 45;
					return;
				}
				// 失败
				this.descLines = wrapTextRight(GameConfig.craftMessageTexts[6], GameConfig.craftResultWidth, GameConfig.craftResultHeight - 4 * InputKeys.lineHeight);
				this.state = 46;
				return;
			}
			if (!InputKeys.isBackPressed()) {
				return;
			}
			// Back from the confirm step returns to the material step: the material choice is
			// cleared, the equipment choice kept and the material list rebuilt.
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

		if (InputKeys.isBackPressed()) {
			InputKeys.clearKeys();
			// Back from step 0 returns to the status grid on the forge entry (cursor 5), with the
			// status labels restored.
			if (confirmState == 0) {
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
				if (equipPanel.equipped[0].id > 0) {
					candidates.addElement(equipPanel.equipped[0]);
				}
				for (int i = 0; i < equipPanel.bags[0].size(); i++) {
					Item item = (Item) equipPanel.bags[0].elementAt(i);
					if (item.id > 0) {
						candidates.addElement(item);
					}
				}
				descLines = wrapTextRight(candidates.size() > 0 ? GameConfig.craftMessageTexts[0] : GameConfig.craftMessageTexts[1], GameConfig.craftHintWidth, GameConfig.craftHintHeight);
				return;
			}
			return;
		}

		// With nothing to pick, only the back key does anything.
		if (candidates.size() <= 0) {
			return;
		}

		// Left moves through the strip a page of six at a time and jumps from the first item to
		// the last. With 14 items listOffset becomes 12 and column 1; with exactly 12, listOffset
		// 6 and column 5.
		if (InputKeys.isLeftPressed()) {
			// 向左
			InputKeys.clearKeys();
			if (column >= 0) {
				column--;
				if (column == -1) {
					if (listOffset <= 0) {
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
		// Right wraps from the last item to the first and moves to the next page after column 5.
		// With 14 items at offset 12 and column 1, stepping right reaches 14, equal to the size,
		// so both return to 0.
		if (InputKeys.isRightPressed()) {
			// 向右
			InputKeys.clearKeys();
			if (column < 6) {
				column++;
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
		// Picking the equipment switches the strip to the bag's type-6 items.
		if (confirmState == 0) {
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
		// Picking the material highlights button 2 and asks for confirmation.
		highlightButton(2);
		this.nextPath = ((Item) candidates.elementAt(column + listOffset));
		confirmState = 2;
		descLines = wrapTextRight(GameConfig.craftMessageTexts[4], GameConfig.craftHintWidth, GameConfig.craftHintHeight);
	}

	/**
	 * Draws a filled box with frame art and the lines in white. A null message draws nothing.
	 */
	private void drawMessageBox(Graphics graphics, String[] message) {
		if (message == null) {
			return;
		}

		/* message box */
		graphics.setColor(0x1A8459);
		graphics.fillRect(GameConfig.messageBoxX, GameConfig.messageBoxY,
				GameConfig.messageBoxWidth, GameConfig.messageBoxHeight);

		cancelButton.anim.setAction(0, -1);
		cancelButton.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);

		// Lines are centred vertically: with a 60-pixel text area and two 15-pixel lines, the
		// first starts 15 pixels down. A single line is also centred horizontally, while several
		// lines start at the left of the text area.
		int textY = GameConfig.messageTextY + ((GameConfig.messageTextHeight - (message.length * InputKeys.lineHeight)) >> 1);

		int textX = GameConfig.messageTextX;
		if (message.length > 1) {
			textX += 0;
		} else {
			textX += (GameConfig.messageTextWidth - InputKeys.font.stringWidth(message[0])) >> 1;
		}
		// The text is drawn in white.
		graphics.setColor(0xFFFFFF);
		for (int i = 0; i < message.length; i++) {
			// Anchor 0x14 is TOP | LEFT.
			graphics.drawString(message[i], textX, textY + (i * InputKeys.lineHeight),
					0x14);
		}
	}

	/**
	 * Loads the description of the bag item under the cursor into dialogLines, or clears it when
	 * the cursor holds no item. The scroll values set after wrapTextLeft replace its own with the
	 * description box's line count and GameConfig.textScrollDelay.
	 */
	private void loadSelectedDescription() {
		this.dialogLines = null;

		int itemId = this.bag.getId(this.bag.cursor);

		if (itemId == -1) {
			return;
		}

		dialogLines = wrapTextLeft(ItemData.items[itemId - 1].description, GameConfig.descriptionWidth, GameConfig.descriptionHeight);
		helpScrollStart = 0;
		visibleLines = GameConfig.descriptionHeight / InputKeys.lineHeight;
		helpTimer = GameConfig.textScrollDelay;
	}

	/**
	 * Builds the task text for the first task whose status is 1, or a text of placeholders when
	 * none has that status.
	 */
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
		if (taskIndex >= 0) {
			String money = "无";
			try {
				int amount = Integer.parseInt(QuestData.tasks[taskIndex].moneyReward);
				if (amount > 0) {
					money = amount + "";
				}
			} catch (NumberFormatException e) {
				// 金额无法解析时显示“无”
			}
			// Each heading and each value is its own "|"-separated piece, so every one starts a
			// new line when wrapped. A money reward that does not parse or is not above 0 shows
			// the placeholder.
			text = title + QuestData.tasks[taskIndex].name + "|任务描述:|" + QuestData.tasks[taskIndex].description + "|任务地点:|" + QuestData.tasks[taskIndex].location + "|任务目标:|" + QuestData.tasks[taskIndex].goal + "|金钱奖励:|" + money + "|物品奖励:|" + QuestData.tasks[taskIndex].itemReward;
		} else {
			text = title + "无|任务描述:|无|任务地点:|无|任务目标:|无|金钱奖励:|无|物品奖励:|无";
		}

		dialogLines = wrapTextLeft(text, GameConfig.questTextWidth, GameConfig.questTextHeight);
		helpScrollStart = 0;
		visibleLines = GameConfig.questTextHeight / InputKeys.lineHeight;
		helpTimer = GameConfig.textScrollDelay;
	}

	/**
	 * Sets caption to the name of the equipment under the grid cursor. The placeholder text is
	 * used when the cursor is outside the list or on id 0, and the caption scroll restarts.
	 */
	private void updateNpcName() {
		lastState = 0;
		EquipPanel panel = this.equipPanel;
		int index = panel.cursor;

		int itemId = (panel.bags[panel.slot] != null && index >= 0 && index < panel.bags[panel.slot].size()) ? ((Item) panel.bags[panel.slot].elementAt(index)).id : 0;

		this.caption = (itemId == 0 ? "无" : EquipData.items[itemId - 1].name);
	}

	/* 物品菜单响应 */
	private void updateDiscardConfirm() {
		// Confirming discards the bag item under the cursor with no gold and returns to the bag;
		// back returns to the popup. The hotkeys are then repaired as after a sale: kept if an
		// entry with the same id remains, moved to another item of the same id group (1 to 5 or 6
		// to 10), or cleared.
		if (InputKeys.isBackPressed()) {
			InputKeys.clearKeys();
			this.bankPanel.setAction(0, -1);
			this.state = 13;
			return;
		}
		if (InputKeys.isSelectPressed() || InputKeys.isLeftSoftPressed()) {
			InputKeys.clearKeys();
			this.state = 6;
			int usedId = this.bag.removeAt(this.bag.cursor);
			if (this.bag.cursor >= this.bag.items.size()) {
				this.bag.cursor = this.bag.items.size() - 1;
				if (this.bag.cursor < 0) {
					this.bag.cursor = 0;
					this.dialogLines = null;
				} else {
					loadSelectedDescription();
				}
			} else {
				loadSelectedDescription();
			}
			// 被移除的物品是否设在快捷键上
			int shortcut = -1;
			if (usedId == this.bag.slotIds[0] && usedId == this.bag.slotIds[1]) {
				shortcut = 2;
			} else if (usedId == this.bag.slotIds[0]) {
				shortcut = 0;
			} else if (usedId == this.bag.slotIds[1]) {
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

	/**
	 * Marquee: the text starts at the right edge of its box and moves 4 pixels left on every
	 * second call, clipped to the box. Once it has moved its own width plus the box width it has
	 * gone completely, and it starts again. The caller's clip is restored.
	 */
	private void drawScrollingText(Graphics graphics, String text, int x, int y, int width, int height) {
		if (text == null) {
			return;
		}
		int clipX = graphics.getClipX();
		int clipY = graphics.getClipY();
		int clipWidth = graphics.getClipWidth();
		int clipHeight = graphics.getClipHeight();
		// lastState is the distance scrolled so far.
		int textX = x + width - lastState;
		graphics.setClip(x, y, width, height);
		int textY = y + ((height - InputKeys.font.getHeight()) >> 1);
		graphics.setFont(InputKeys.font);
		TextRenderer.drawBorderedText(graphics, text, textX, textY, 20, 0x991C04, 16769366);
		graphics.setClip(clipX, clipY, clipWidth, clipHeight);
		currentState -= 100;
		if (currentState <= 0) {
			currentState = 200;
			lastState += 4;
			if (lastState >= InputKeys.font.stringWidth(text) + width) {
				lastState = 0;
			}
			return;
		}
	}

	/**
	 * Called whenever the grid cursor or the equipped item changes, so paint always compares the
	 * current stats against the item now under the cursor.
	 */
	private void updateStatValues() {
		// Each entry is the unit's stat plus the change from equipping the item under the cursor.
		// Indices 0-5 are min attack, max attack, magic attack, defense, magic defense and crit.
		palette[0] = this.units[this.selectedIndex2].minAttack + getStatDelta(0);

		palette[1] = this.units[this.selectedIndex2].maxAttack + getStatDelta(1);

		palette[2] = this.units[this.selectedIndex2].magicAttack + getStatDelta(2);

		palette[3] = this.units[this.selectedIndex2].defense + getStatDelta(3);

		palette[4] = this.units[this.selectedIndex2].magicDefense + getStatDelta(4);

		palette[5] = this.units[this.selectedIndex2].crit + getStatDelta(5);
	}

	// difference in a stat between the selected item and
	// the item equipped in the current slot
	private int getStatDelta(int index) {
		// Returns 0 when the cursor is past the list or on id 0. An empty slot counts as 0, so the
		// delta is then the item's full value; an equipped minimum attack of 5 against a
		// candidate's 8 gives +3.
		if (equipPanel.cursor >= equipPanel.bags[equipPanel.slot].size()) {
			return 0;
		}
		Item item = (Item) equipPanel.bags[equipPanel.slot].elementAt(equipPanel.cursor);

		int itemId = item.id;
		int equippedId = equipPanel.equipped[equipPanel.slot].id;
		if (itemId == 0) {
			return 0;
		}
		int delta = 0;

		switch (index) {
			case 0:
				delta = (EquipPanel.minAttack(item) - (equippedId > 0 ? EquipPanel.minAttack(equipPanel.equipped[equipPanel.slot]) : 0));
				break;
			case 1:
				delta = (EquipPanel.maxAttack(item) - (equippedId > 0 ? EquipPanel.maxAttack(equipPanel.equipped[equipPanel.slot]) : 0));
				break;
			case 2:
				delta = (EquipPanel.magicAttack(item) - (equippedId > 0 ? EquipPanel.magicAttack(equipPanel.equipped[equipPanel.slot]) : 0));
				break;
			case 3:
				delta = EquipPanel.getDefense(item) - (equippedId > 0 ? EquipPanel.getDefense(equipPanel.equipped[equipPanel.slot]) : 0);
				break;
			case 4:
				// Magic defense and crit are read directly from EquipData rather than through
				// EquipPanel's helpers.
				delta = EquipData.items[itemId - 1].magicDefense - (equippedId > 0 ? EquipData.items[equippedId - 1].magicDefense : 0);
				break;
			case 5:
				delta = EquipData.items[itemId - 1].crit - (equippedId > 0 ? EquipData.items[equippedId - 1].crit : 0);
				break;
			default:
				break;
		}
		return delta;
	}

	/**
	 * Sums one stat over every equipped item with id above 0. The indices are 0 defense, 1 minimum
	 * attack, 2 HP, 3 magic attack, 4 MP, 5 crit, 6 hitRate, 7 dodgeRate, 8 speedBonus, 9
	 * luckBonus, 10 fireResist and 11 iceResist. Any other index gives 0, and the numbering
	 * differs from palette's.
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
						total += EquipPanel.minAttack(equipPanel.equipped[i]);
					}
				}
				break;
			case 2:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.items[id - 1].hp;
					}
				}
				break;
			case 3:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipPanel.magicAttack(equipPanel.equipped[i]);
					}
				}
				break;
			case 4:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.items[id - 1].mp;
					}
				}
				break;
			case 5:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.items[id - 1].crit;
					}
				}
				break;
			case 6:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.items[id - 1].hitRate;
					}
				}
				break;
			case 7:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.items[id - 1].dodgeRate;
					}
				}
				break;
			case 8:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.items[id - 1].speedBonus;
					}
				}
				break;
			case 9:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.items[id - 1].luckBonus;
					}
				}
				break;
			case 10:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.items[id - 1].fireResist;
					}
				}
				break;
			case 11:
				for (int i = 0; i < equipPanel.equipped.length; i++) {
					if ((id = equipPanel.equipped[i].id) > 0) {
						total += EquipData.items[id - 1].iceResist;
					}
				}
				break;
			default:
				break;
		}
		return total;
	}

	/**
	 * Runs the notice queue one at a time. A waiting notice (state 0) at the head is set to state
	 * 1 at once. One further back gets ScrollingText.defaultDelay, if it has no delay yet, when
	 * the notice before it is in state 2, and at most one is started per call. Every notice is
	 * updated, and those reaching state 3 are removed with i stepped back so none is skipped.
	 */
	private void refreshNotices() {
		boolean started = false;
		for (int i = 0; i < events.size(); i++) {
			ScrollingText popup = (ScrollingText) events.elementAt(i);

			if ((popup.state == 0) && !started) {
				if (i != 0) {
					ScrollingText previous = (ScrollingText) events.elementAt(i - 1);
					if (previous.state == 2) {
						if (popup.delay == -1) {
							popup.delay = ScrollingText.defaultDelay;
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
				i--;
			}
		}
	}

	/**
	 * Appends a notice of this id with its text, such as an item name or a gold amount; it waits
	 * until the notices before it are under way.
	 */
	public final void addNotice(int id, String info) {
		ScrollingText popup = new ScrollingText(id, info);
		this.events.addElement(popup);
	}

	/**
	 * True when any queued notice has this id; the drop pickup uses it so a full-bag or full-panel
	 * notice is not queued twice.
	 */
	public final boolean hasNotice(int id) {
		boolean found = false;
		for (int i = 0; i < events.size(); i++) {
			if (((ScrollingText) events.elementAt(i)).type == id) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Opens a shop menu: mode 0 the item shop (state 27), mode 1 the equipment shop (state 28).
	 * Any other mode only resets phase and cursor.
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

    /**
     * Shop menu of states 27 and 28. After the button animation, row 0 opens selling (29 for
     * items, 31 for equipment) and row 1 opens buying (30, 32). Buying lists items whose type is
     * cursor + 4 with learnable 1, or equipment whose slot is cursor with equippable 1. cursor is
     * 0 at that point, so the first category is listed. Keys are cleared at the end of every call.
     */
    private void updateShopMenu() {
        for (int i = 0; i < mapNames.length; i++) {
            menuButtons[i].update();
        }
        if (phase == 0) {
            if (InputKeys.upPressed()) {
                cursor--;
                if (cursor < 0) {
                    cursor = mapNames.length - 1;
                }
                setTab(state, cursor);
            } else if (InputKeys.downPressed()) {
                cursor++;
                if (cursor >= mapNames.length) {
                    cursor = 0;
                }
                setTab(state, cursor);
            } else if (InputKeys.confirmPressed() || InputKeys.actionPressed()) {
                phase = 1;
                menuButtons[cursor].setAction(2, 1);
            } else if (InputKeys.cancelPressed()) {
                state = 0;
            }
        } else if (phase == 1) {
            // 等按钮动画播完再进入所选界面
            if (menuButtons[cursor].anim.isFinished()) {
                phase = 0;
                if (state == 27) {
                    if (cursor == 0) {
                        state = 29;
                        attackIcon.setAction(6, -1);
                        bag.cursor = 0;
                        loadSelectedDescription();
                    } else if (cursor == 1) {
                        state = 30;

                        cursor = 0;
                        mapNames = GameConfig.shopItemTexts[2];
                        highlightButton(cursor);
                        // 收集当前类别中可购买的物品 ID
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
                            // choiceCodes keeps one element even when nothing matched.
                            choiceCodes = new int[1];
                        }

                        column = 0;
                        listOffset = 0;
                        int index = choiceCodes[column + listOffset] - 1;
                        String info = "";
                        // Info text by type: types 4 and 5 list their recovery values, and type 6
                        // its forging rate, with 100 shown as 80% and 200 as 100%. Other types get
                        // empty info.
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
                        // The description heading comes first, and "|" puts it on its own line.
                        descLines = wrapTextRight("描述:|" + ItemData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
                    }
                } else if (state == 28) {
                    if (cursor == 0) {
                        slotCursor = 0;
                        hotkeyIndex = 0;
                        bankPanel.setAction(3, -1);
                        equipFocus = 0;
                        equipPanel.slot = 0;
                        equipPanel.topRow = 0;
                        updateNpcName();
                        state = 31;
                    } else if (cursor == 1) {
                        state = 32;

                        cursor = 0;
                        mapNames = GameConfig.shopItemTexts[3];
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
                        dialogLines = wrapTextLeft(EquipData.items[index].name + ":" + EquipData.items[index].price + "金|" + "物攻:" + EquipData.items[index].minAttack + "-" + EquipData.items[index].maxAttack + "|" + "物防:" + EquipData.items[index].defense + "|" + "魔攻:" + EquipData.items[index].magicAttack + "|" + "生命:" + EquipData.items[index].hp + "|" + "魔防:" + EquipData.items[index].magicDefense + "|" + "暴击:" + EquipData.items[index].crit, GameConfig.shopInfoX, GameConfig.shopInfoWidth);
                        descLines = wrapTextRight("描述:|" + EquipData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
                    }
                }

            }
        }
        InputKeys.clearKeys();
    }

    /**
     * Gives the button at index the selected look and lays out the first mapNames.length buttons
     * in a column. The start y depends on whether the state is 30, the item shop.
     */
    private void highlightButton(int index) {
        for (int i = 0; i < mapNames.length; i++) {
            if (i == index) {
                buttons[i].setAction(1, -1);
            } else {
                buttons[i].setAction(0, -1);
            }
            buttons[i].setPosition(GameConfig.shopButtonX, (state == 30 ? GameConfig.itemShopButtonY : GameConfig.equipShopButtonY) + i * GameConfig.shopButtonSpacing);
        }
    }

    /**
     * Equipment buying screen (state 32). Up and down change the category, with cursor as the slot
     * number, and rebuild choiceCodes; left and right page through the six-wide strip. Every move
     * refreshes the info and description texts. Confirm checks gold first (state 50), then room in
     * the panel (36), then asks (40). Back returns to the shop menu on its buy row.
     */
    private void updateEquipShop() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].update();
        }
        if (InputKeys.upPressed()) {
            // GameConfig.goldAmount is zeroed on every cursor move.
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
        } else if (InputKeys.downPressed()) {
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
        } else if (InputKeys.leftPressed()) {
            GameConfig.goldAmount = 0;
            // 每页 6 项，越过首项时翻到上一页，已在首页则跳到最后一项
            if (column >= 0) {
                column--;
                if (column == -1) {
                    if (listOffset <= 0) {
                        // With 14 goods, left from the first item sets listOffset 12 and column 1,
                        // the last item; with exactly 12 goods it sets listOffset 6 and column 5.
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
            dialogLines = wrapTextLeft(EquipData.items[index].name + ":" + EquipData.items[index].price + "金|" + "物攻:" + EquipData.items[index].minAttack + "-" + EquipData.items[index].maxAttack + "|" + "物防:" + EquipData.items[index].defense + "|" + "魔攻:" + EquipData.items[index].magicAttack + "|" + "生命:" + EquipData.items[index].hp + "|" + "魔防:" + EquipData.items[index].magicDefense + "|" + "暴击:" + EquipData.items[index].crit, GameConfig.shopInfoX + 10, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + EquipData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (InputKeys.rightPressed()) {
            GameConfig.goldAmount = 0;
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
            dialogLines = wrapTextLeft(EquipData.items[index].name + ":" + EquipData.items[index].price + "金|" + "物攻:" + EquipData.items[index].minAttack + "-" + EquipData.items[index].maxAttack + "|" + "物防:" + EquipData.items[index].defense + "|" + "魔攻:" + EquipData.items[index].magicAttack + "|" + "生命:" + EquipData.items[index].hp + "|" + "魔防:" + EquipData.items[index].magicDefense + "|" + "暴击:" + EquipData.items[index].crit, GameConfig.shopInfoX + 10, GameConfig.shopInfoWidth);
            descLines = wrapTextRight("描述:|" + EquipData.items[index].description, GameConfig.shopDescX, GameConfig.shopDescWidth);
        } else if (InputKeys.confirmPressed() || InputKeys.actionPressed()) {
            if (InputKeys.gold < EquipData.items[choiceCodes[listOffset + column] - 1].price) {
                confirmText = wrapText(GameConfig.goldShortageText, GameConfig.messageWidth - 4);
                state = 50;
            } else {
                if (equipPanel.isFull(EquipData.items[choiceCodes[listOffset + column] - 1].id)) {
                    confirmText = wrapText(GameConfig.shopMessageTexts[1], GameConfig.messageWidth - 4);
                    state = 36;
                } else {
                    confirmText = wrapText("购买\"" + EquipData.items[choiceCodes[listOffset + column] - 1].name + "\"需花费" + EquipData.items[choiceCodes[listOffset + column] - 1].price + "金，你确认购买吗？", GameConfig.messageWidth - 4);
                    state = 40;
                }
            }
        } else if (InputKeys.cancelPressed()) {
            cursor = 1;
            mapNames = GameConfig.shopItemTexts[1];
            setTab(28, cursor);
            state = 28;
        }
        InputKeys.clearKeys();
    }

    /**
     * Item buying screen (state 30): the same key handling as the equipment shop, with cursor + 4
     * as the ItemData type. Confirm checks gold (state 52), then bag room (37), then asks (41).
     * Back returns to the item shop menu on its buy row.
     */
    private void updateItemShop() {
        for (int i = 0; i < buttons.length; i++) {
            buttons[i].update();
        }
        if (InputKeys.upPressed()) {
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
        } else if (InputKeys.downPressed()) {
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
        } else if (InputKeys.leftPressed()) {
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
        } else if (InputKeys.rightPressed()) {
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
        } else if (InputKeys.confirmPressed() || InputKeys.actionPressed()) {
            if (InputKeys.gold < ItemData.items[choiceCodes[listOffset + column] - 1].price) {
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
        } else if (InputKeys.cancelPressed()) {
            cursor = 1;
            mapNames = GameConfig.shopItemTexts[0];
            setTab(27, cursor);
            state = 27;
        }
        InputKeys.clearKeys();
    }

    /**
     * Both Scene state methods do nothing here. This scene's data goes through saveGame and
     * loadGame, and the map writes its own section there through GameMap.save.
     */
    public final void load(DataInputStream stream) {
    }

    public final void writeState(StateWriter writer) {
    }
}
