/*
 * Drives the game's front end as a Scene: a splash-logo sequence, a sound prompt, a title screen,
 * the main menu with its help submenu, text pages, confirmation pages and a fading story intro,
 * all picked by the integer state that both update and paint switch on. update reads InputKeys,
 * moves between states and clears the keys at the end, while paint draws the current state and
 * also advances the logo sequence. buildLines fills the static gameText, scrollY and
 * QUANTITY_LINES that the scrolling and drawing code read, so it runs before any text state is
 * entered. One stored boolean decides whether the menu offers continuing, and releaseResources
 * drops the menu's sprites before play starts.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * 游戏菜单场景
 */
public final class GameMenu implements Scene {

    /**
     * Cleared when a new story starts and set only when the continue item finds the stored flag,
     * just before play is restarted.
     */
    public static boolean gameStarted = false;

    /**
     * Splash images in load order; paint nulls each one after it has been shown and drops the
     * whole array after the last.
     */
    private Image[] logos;
    private GameCore host;
    /**
     * Screen selector read by update and paint: 0 logos, 14 sound prompt, 1 title, 2 to 8 main
     * menu items, 10 sound settings, 11 and 24 to 27 scrolling text, 12, 28 and 50 confirmation
     * pages, 13 and 16 end screens, 20 to 23 help items, 29 story; update handles no input in
     * states 0 and 9.
     */
    public int state;

    // 0: 等待选择, 1: 等待按钮动画结束
    private int pressStage = 0;

    /**
     * Index into GameConfig.storyTexts of the page being shown; reaching the array length ends the
     * story and starts play.
     */
    private int storyIndex;
    /**
     * Position in fadeColors, moved one step every third update; paint uses it as the story text
     * colour.
     */
    private int fadeIndex;
    /**
     * False while fadeIndex climbs toward white, true while it falls back toward black.
     */
    private boolean fadingOut;
    /**
     * Nine greys from black to white; the repeated whites at the end keep the text at full
     * brightness across several steps at the top of each fade.
     */
    private int[] fadeColors = new int[]{0x000000, 0x333333, 0x5B5A5A, 0x999999, 0xbbbbbb, 0xDDDDDD, 0xffffff, 0xffffff, 0xffffff};
    /**
     * Grows by 100 per update; when it reaches 300 the fade moves one step and it restarts from 0.
     */
    private int fadeTimer;
    /**
     * Pause before a story page fades in: set to 0 after a page, it grows by 100 per update, so
     * the next page waits ten updates; 1000 means no pause.
     */
    private int storyDelay;
    /**
     * Read from the application property at construction; if that gave null it is read again when
     * the link is opened.
     */
    private String gameCenterUrl = MainLet.instance.getAppProperty("GameCenterUrl");
    /**
     * Drawn in place of text for the menu label "ghs".
     */
    private Image qqIcon;
    /**
     * Read by init: 0 loads the splash logos, 1 builds the menu at once, other values load
     * nothing.
     */
    public int phase = 0;
    /**
     * Number of logos found by loadLogos; being static, it keeps the last count across instances.
     */
    private static int logoCount = 1;
    /**
     * Title-screen sprite in state 1, replaced by the menu backdrop in initMenus and drawn behind
     * every menu, panel and confirmation page.
     */
    private Sprite background;
    private Sprite menuIcons;
    private Sprite soundControl;
    private Sprite iconSprites;
    private Sprite panelSprite;
    /**
     * Drawn at the bottom-right corner of the main menu.
     */
    private Image imgRec;
    /**
     * Whether the stored flag was true when the menu was built; the navigation code treats that
     * layout as seven buttons and the other as six, with state 3 skipped.
     */
    private boolean hasStoredRecord = false;
    /**
     * One label per main menu button, from GameConfig.labelSets[1] with a stored record and
     * labelSets[0] without.
     */
    private String[] menuLabels;
    /**
     * Three text renderers built in initMenus: 0 draws menu item labels, 1 panel titles, 2 the
     * text on soft-key buttons.
     */
    private TextLabel[] textLabels;
    /**
     * Counts title-screen frames so the prompt shows for five frames and hides for five.
     */
    private int blinkCounter = 0;

    /**
     * Wrapped lines of the current text page, filled by buildLines and shared by the scrolling and
     * drawing code.
     */
    public static String[] gameText;
    /**
     * Index of the first visible line in gameText; buildLines resets it to 0.
     */
    public static int scrollY;

    /**
     * How many lines fit in the area chosen by the last buildLines call.
     */
    public static int QUANTITY_LINES;

    /**
     * Paint calls spent on the current logo.
     */
    private int logoTimer;
    private int logoIndex;
    /**
     * Each logo stays for 31 paint calls: the timer counts from 0 to 30 and the logo advances on
     * the call after it reaches 30.
     */
    private static int logoFrames = 30;

    /**
     * One shared button sprite, drawn at each soft-key position by drawButton and recreated there
     * if it was released.
     */
    private Sprite cancelButton;
    /**
     * Main menu buttons, one per label; the help submenu reuses the first four. Action 0 is the
     * idle look, 1 the focused look and 2 the press animation.
     */
    private Sprite[] menuButtons;

    /**
     * Only the icon is loaded here; logos and menu sprites come from init, which reads phase.
     */
    public GameMenu(GameCore host) {
        this.host = host;
        this.qqIcon = ResourceUtil.loadImage("/qq.png");
    }

    /**
     * Splits text on "|" into paragraphs, wraps each with ResourceUtil.wrapText to the width of
     * the chosen area and returns all lines in order. minimumWidth selects the area: 0 the text
     * box less 5 pixels wide and 2 high, 1 the confirmation text area, 3 the screen width less
     * twice the story margin at full screen height, anything else the view size. QUANTITY_LINES
     * becomes the area height over the font height, for example 100 / 16 = 6, with the partial
     * last line dropped.
     */
    public static String[] buildLines(String text, int minimumWidth) {
        String superstring;
        String[] paragraphs = ResourceUtil.split(text, "|");
        Vector vector;
        vector = new Vector();
        int width = InputKeys.viewWidth;
        int height = InputKeys.viewHeight;
        switch (minimumWidth) {
            case 0:
                width = GameConfig.textBoxWidth - 5;
                height = GameConfig.textBoxHeight - 2;
                break;
            case 1:
                width = GameConfig.confirmTextWidth;
                height = GameConfig.confirmTextHeight;
                break;
            case 3:
                width = InputKeys.screenWidth - (GameConfig.storyMargin << 1);
                height = InputKeys.screenHeight;
                break;
            default:
                break;
        }

        for (int p = 0; p < paragraphs.length; ++p) {
            superstring = paragraphs[p];
            String[] wrapped = ResourceUtil.wrapText(InputKeys.font, superstring, width);

            for (int j = 0; j < wrapped.length; ++j) {
                vector.addElement(wrapped[j]);
            }
        }

        String[] lines = new String[vector.size()];
        vector.copyInto(lines);
        QUANTITY_LINES = height / InputKeys.fontHeight;
        // Every new page starts at its first line.
        scrollY = 0;
        return lines;
    }

    /**
     * Phase 0 only loads logos and leaves the screen to the logo sequence; phase 1 builds the menu
     * directly.
     */
    public final void init() {
        if (this.phase == 0) {
            this.loadLogos();
        } else if (this.phase == 1) {
            // initMenus already focuses 继续冒险 (3) with a save and 新的故事 (2) without one.
            this.initMenus();
        }
    }

    /**
     * Tries /logo0.png, /logo1.png and so on, keeping the images found in order and stopping at
     * the first missing file after the first; at most 99 names are tried.
     */
    private void loadLogos() {
        Vector vector = new Vector();

        for (int i = 0; i < 99; ++i) {
            Image image = null;

            try {
                image = Image.createImage("/logo" + i + ".png");
            } catch (IOException ignored) {
            }

            // createImage reports a missing file with an IOException, which leaves image null
            // here.
            if (image == null) {
                if (i == 0) {
                    // Without a first logo the splash is skipped for the sound prompt, yet logo1
                    // is still tried before the search stops.
                    this.state = 14;
                    continue;
                }
                break;
            }

            vector.addElement(image);
        }

        // The count is set even when it is zero; paint uses it to know when the last logo has been
        // shown.
        logoCount = vector.size();
        this.logos = new Image[logoCount];
        vector.copyInto(this.logos);
        vector.removeAllElements();
    }

    /**
     * Loads the menu sprites and text renderers, reads the stored flag and builds one button per
     * label with the starting focus. With a record the state starts at 3 and button 1 is focused;
     * without one it starts at 2 with button 0 focused, so the button index is state minus 2 at
     * this point.
     */
    private void initMenus() {
        this.imgRec = ResourceUtil.loadImage("/imgRec.png");
        this.background = new Sprite("/U01", false);
        this.menuIcons = new Sprite("/U02", false);
        this.soundControl = new Sprite("/U02", false);
        this.panelSprite = new Sprite("/U04", false);
        this.iconSprites = new Sprite("/U08", false);
        this.background.active = true;
        this.menuIcons.active = true;
        this.background.setAction(0, -1);
        this.menuIcons.setAction(0, -1);
        this.soundControl.setAction(1, -1);
        this.panelSprite.setAction(0, -1);
        // Read once here; the new-story and continue items read the store again when chosen.
        this.hasStoredRecord = loadFlag();
        this.textLabels = new TextLabel[3];

        for (int i = 0; i < this.textLabels.length; ++i) {
            String text = "";
            int space = 1;
            int keyword = 1;
            Image background = null;
            switch (i) {
                case 0:
                    text = "新的故事继续冒险帮助声音设置关于游戏退对话买学习币倍双出短信商城回主菜单简介操作方法战斗技巧保存金技能洗经 属性背包装备能任务炼成购买道具武器查找卖购钱状态点验";
                    space = 15;
                    keyword = 15;
                    background = ResourceManager.getInstance().getImage("ui09");
                    break;
                case 1:
                    text = "主选单任务设置系统保存购买装道具卖出关于备人物声状态帮助奖励音世界地图游戏简介操作方法战斗技巧商店精彩推荐城";
                    space = 20;
                    keyword = 20;
                    background = ResourceManager.getInstance().getImage("ui04");
                    break;
                case 2:
                    text = "取消确定查看购买系统状态返回功能卖出支主商城精品推荐我们人物";
                    space = 14;
                    keyword = 14;
                    background = ResourceManager.getInstance().getImage("ui03");
            }

            // Each renderer gets its own glyph string, two size values and backing image, passed
            // to TextLabel as they are.
            this.textLabels[i] = new TextLabel(text.toCharArray(), space, keyword, background);
        }

        if (this.hasStoredRecord) {
            this.state = 3;
            this.menuLabels = GameConfig.labelSets[1];
        } else {
            this.state = 2;
            this.menuLabels = GameConfig.labelSets[0];
        }

        this.menuButtons = new Sprite[this.menuLabels.length];

        for (int i = 0; i < this.menuButtons.length; ++i) {
            this.menuButtons[i] = new Sprite("/U03", false);
            // Only the button for the starting state gets action 1; the rest start idle.
            if (this.state - 2 == i) {
                this.menuButtons[i].setAction(1, -1);
            } else {
                this.menuButtons[i].setAction(0, -1);
            }
        }

        this.cancelButton = new Sprite("/U03", false);
        this.cancelButton.setAction(6, -1);
        // Starts by waiting for a key rather than for an animation.
        this.pressStage = 0;
    }

    /**
     * Handles one frame of input for the current state, then calls InputKeys.clearKeys for every
     * state, including those that handle no input.
     */
    public final void update() {
        switch (this.state) {
            case 1:
                // A key leaves the title only while its sprite is active; the title sprite is
                // released before initMenus replaces it with the menu backdrop.
                if (InputKeys.anyKeyPressed() && this.background.active) {
                    this.background.release();
                    this.background = null;
                    this.initMenus();
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // States 2 to 8 map to buttons: with a record the index is state minus 2 over
                // seven buttons; without one state 3 is never used and states 4 to 8 map to
                // indexes 1 to 5, so the index is state minus 3 there.
                if (this.pressStage == 0) {
                    if (InputKeys.isUpPressed()) {
                        // 后退可见项
                        if (!this.hasStoredRecord && this.state == 4) {
                            // Without a record, moving up from 4 jumps over the unused state 3 to
                            // 2.
                            this.state -= 2;
                        } else {
                            --this.state;
                        }
                        // Moving up from the first item wraps to the last, state 8.
                        if (this.state < 2) {
                            this.state = 8;
                        }

                        // 更新UI焦点
                        if (this.hasStoredRecord) {
                            // With a record the button left behind is the one below, index state
                            // minus 1, except after wrapping to 8, when the old focus was button
                            // 0.
                            if (this.state == 8) {
                                this.menuButtons[0].setAction(0, -1);
                                this.menuButtons[this.state - 2].setAction(1, -1);
                            } else {
                                this.menuButtons[this.state - 1].setAction(0, -1);
                                this.menuButtons[this.state - 2].setAction(1, -1);
                            }
                        } else if (this.state == 8) {
                            // In the six-button layout a wrap to 8 moves focus from button 0 to
                            // button 5.
                            this.menuButtons[0].setAction(0, -1);
                            this.menuButtons[this.state - 3].setAction(1, -1);
                        } else if (this.state == 2) {
                            // Coming up from 4 to 2 moved the state by two, so button 1 loses
                            // focus and button 0 gains it.
                            this.menuButtons[1].setAction(0, -1);
                            this.menuButtons[0].setAction(1, -1);
                        } else {
                            // For example going from 6 to 5 unfocuses button 3 and focuses button
                            // 2.
                            this.menuButtons[this.state - 2].setAction(0, -1);
                            this.menuButtons[this.state - 3].setAction(1, -1);
                        }
                        break;
                    }

                    if (InputKeys.isDownPressed()) {
                        // 前进可见项
                        if (!this.hasStoredRecord && this.state == 2) {
                            // Without a record, moving down from 2 skips state 3.
                            this.state += 2;
                        } else {
                            ++this.state;
                        }

                        // Moving down from the last item wraps to the first, state 2.
                        if (this.state > 8) {
                            this.state = 2;
                        }

                        // 更新UI焦点
                        if (this.hasStoredRecord) {
                            // A wrap to 2 with a record moves focus from the seventh button, index
                            // 6, to index 0.
                            if (this.state == 2) {
                                this.menuButtons[0].setAction(1, -1);
                                this.menuButtons[6].setAction(0, -1);
                            } else {
                                this.menuButtons[this.state - 3].setAction(0, -1);
                                this.menuButtons[this.state - 2].setAction(1, -1);
                            }
                        } else if (this.state == 2) {
                            // The six-button layout wraps focus from index 5 to 0.
                            this.menuButtons[0].setAction(1, -1);
                            this.menuButtons[5].setAction(0, -1);
                        } else {
                            // For example 4 to 5 without a record unfocuses button 1 and focuses
                            // button 2.
                            this.menuButtons[this.state - 4].setAction(0, -1);
                            this.menuButtons[this.state - 3].setAction(1, -1);
                        }
                        break;
                    }

                    // Fire or the left soft key only starts the press animation; the item runs
                    // later, in the pressStage 1 branch, once that animation ends.
                    if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed()) {
                        // 当前菜单操作
                        switch (this.state) {
                            case 2:
                            case 3:
                            case 4:
                            case 5:
                            case 6:
                            case 7:
                            case 8:
                                this.pressStage = 1;
                                int index = this.state - 2;
                                // Without a record, state 4 and above sit one button lower than
                                // state minus 2, e.g. state 6 is button 3.
                                if (!this.hasStoredRecord && this.state >= 4) {
                                    index = this.state - 3;
                                }
                                // Action 2 is started with 1 instead of the -1 used for idle and
                                // focus, and the loop below polls its end with isFinished.
                                this.menuButtons[index].setAction(2, 1);
                        }
                    } else if (InputKeys.isRightSoftPressed()) {
                        // The right soft key leaves the menu for the host's extra scene.
                        this.host.setGameState(this.host.extraScene, -1, false, true, false);
                    }
                } else if (this.pressStage == 1) {
                    // Finds the button whose press animation has finished, restores its focused
                    // look and runs the item for the current state; the break stops at the first
                    // match.
                    for (int i = 0; i < this.menuButtons.length; ++i) {
                        if (this.menuButtons[i].anim.action == 2 && this.menuButtons[i].anim.isFinished()) {
                            this.pressStage = 0;
                            this.menuButtons[i].setAction(1, -1);
                            switch (this.state) {
                                case 2:
                                    gameStarted = false;
                                    // New story: if the stored flag is set the player is first
                                    // asked about overwriting (state 28), otherwise the intro
                                    // story starts directly.
                                    if (loadFlag()) {
                                        gameText = buildLines(GameConfig.overwriteText, 1);
                                        this.state = 28;
                                    } else {
                                        // The same assignments start the story in three places:
                                        // page 0 wrapped in mode 3, fade from the first colour,
                                        // and storyDelay 1000 so the first page fades in without a
                                        // pause.
                                        this.state = 29;
                                        this.storyIndex = 0;
                                        gameText = buildLines(GameConfig.storyTexts[this.storyIndex], 3);
                                        this.fadeIndex = 0;
                                        this.fadingOut = false;
                                        this.fadeTimer = 0;
                                        this.storyDelay = 1000;
                                    }
                                    break;
                                case 3:
                                    // Continue re-reads the flag: when set, play is restarted with
                                    // gameStarted true; otherwise the item falls back to the intro
                                    // story as a new game.
                                    if (loadFlag()) {
                                        gameStarted = true;
                                        this.restartGame();
                                    } else {
                                        gameStarted = false;
                                        this.state = 29;
                                        this.storyIndex = 0;
                                        gameText = buildLines(GameConfig.storyTexts[this.storyIndex], 3);
                                        this.fadeIndex = 0;
                                        this.fadingOut = false;
                                        this.fadeTimer = 0;
                                        this.storyDelay = 1000;
                                    }
                                    break;
                                case 4:
                                    this.state = 10;
                                    break;
                                case 5:
                                    // The help submenu reuses the same button sprites, so the
                                    // first help item takes focus and the main menu button that
                                    // was pressed goes idle.
                                    this.menuButtons[0].setAction(1, -1);
                                    this.menuButtons[i].setAction(0, -1);
                                    this.state = 20;
                                    break;
                                case 6:
                                    // The about text wraps in the text box area, mode 0.
                                    gameText = buildLines(GameConfig.aboutText, 0);
                                    this.state = 11;
                                    break;
                                case 7:
                                    // Confirmation pages wrap in the confirmation text area, mode
                                    // 1.
                                    gameText = buildLines(GameConfig.gameCenterText, 1);
                                    this.state = 50;
                                    break;
                                case 8:
                                    gameText = buildLines(GameConfig.extraText, 1);
                                    this.state = 12;
                            }
                            break;
                        }
                    }
                }
                break;
            case 10:
                // Select flips soundOn inside the condition, then starts or stops music to match
                // the new value.
                if (InputKeys.isSelectPressed()) {
                    if (InputKeys.soundOn = !InputKeys.soundOn) {
                        this.host.playMusic();
                    } else {
                        this.host.stopMusic();
                    }
                } else if (InputKeys.isRightSoftPressed()) {
                    // Back returns to the sound item, whose button kept its focused look.
                    this.state = 4;
                }
                break;
            case 14:
                // The left soft key or select answers yes, the right soft key no; either way the
                // title screen follows and pending keys are reset.
                if (InputKeys.isLeftSoftPressed() || InputKeys.isSelectPressed()) {
                    InputKeys.soundOn = true;
                    this.host.playMusic();
                    this.state = 1;
                    InputKeys.resetKeys();
                } else if (InputKeys.isRightSoftPressed()) {
                    InputKeys.soundOn = false;
                    this.host.stopMusic();
                    this.state = 1;
                    InputKeys.resetKeys();
                }
                break;
            case 11:
                scrollLines();
                break;
            case 12:
                // Select opens the extra scene marked as entered from the menu; back returns to
                // the item that opened this page.
                if (InputKeys.isSelectPressed()) {
                    this.host.setGameState(this.host.extraScene, -1, false, true, false);
                    this.host.extraScene.openedFromMenu = true;
                } else if (InputKeys.isRightSoftPressed()) {
                    this.state = 8;
                }
                break;
            case 13:
            case 16:
                // Select returns to the first menu item; the right soft key calls flushCanvas on
                // the core.
                if (InputKeys.isSelectPressed()) {
                    this.state = 2;
                } else if (InputKeys.isRightSoftPressed()) {
                    GameCore.instance.flushCanvas();
                }
                break;
            case 28:
                // Confirming the overwrite starts the intro story; back returns to the new-story
                // item.
                if (InputKeys.isFirePressed() || InputKeys.isLeftSoftPressed()) {
                    this.state = 29;
                    this.storyIndex = 0;
                    gameText = buildLines(GameConfig.storyTexts[this.storyIndex], 3);
                    this.fadeIndex = 0;
                    this.fadingOut = false;
                    this.fadeTimer = 0;
                    this.storyDelay = 1000;
                } else if (InputKeys.isRightSoftPressed()) {
                    this.state = 2;
                }
                break;
            case 29:
                // The right soft key skips the rest of the story at any point and starts play.
                if (InputKeys.isRightSoftPressed()) {
                    this.restartGame();
                    break;
                }

                // Pause between pages: ten updates of 100 each before the next fade-in.
                if (this.storyDelay < 1000) {
                    this.storyDelay += 100;
                    break;
                }

                // Past the last page play starts; after the final page storyDelay is set to 1000,
                // so this check is reached on the next update with no pause.
                if (this.storyIndex >= GameConfig.storyTexts.length) {
                    this.restartGame();
                    break;
                }

                // One fade step every third update, when three additions of 100 reach 300.
                this.fadeTimer += 100;
                if (this.fadeTimer >= 300) {
                    this.fadeTimer = 0;
                    // Fade-in moves indexes 0 to 8; the step that would reach 9 is clamped back to
                    // 8 and turns the fade around, holding white for one more step.
                    if (!this.fadingOut) {
                        ++this.fadeIndex;
                        if (this.fadeIndex >= this.fadeColors.length) {
                            this.fadeIndex = this.fadeColors.length - 1;
                            this.fadingOut = true;
                        }
                    } else {
                        // Fade-out runs from 8 down to 0 and going below 0 finishes the page; each
                        // page thus takes 18 steps, 54 updates, plus the ten-update pause.
                        --this.fadeIndex;
                        if (this.fadeIndex < 0) {
                            this.storyDelay = 0;
                            this.fadeIndex = 0;
                            this.fadingOut = false;
                            ++this.storyIndex;
                            // The next page is wrapped now; during the pause paint draws it in
                            // black on black, so it stays hidden until the fade-in.
                            if (this.storyIndex < GameConfig.storyTexts.length) {
                                gameText = buildLines(GameConfig.storyTexts[this.storyIndex], 3);
                            } else {
                                this.storyDelay = 1000;
                            }
                        }
                    }
                }
                break;
            case 50:
                if (InputKeys.isLeftSoftPressed() || InputKeys.isFirePressed()) {
                    try {
                        // The URL is read again if the constructor got null; any error from
                        // platformRequest is printed and ignored, and flushCanvas on the core runs
                        // either way.
                        if (this.gameCenterUrl == null) {
                            this.gameCenterUrl = MainLet.instance.getAppProperty("GameCenterUrl");
                        }
                        MainLet.instance.platformRequest(this.gameCenterUrl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    GameCore.instance.flushCanvas();
                } else if (InputKeys.isRightSoftPressed()) {
                    // Back returns to the item that opened this page, state 7.
                    this.state = 7;
                }
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                // Help states 20 to 23 map straight to button indexes 0 to 3, wrapping at both
                // ends.
                if (this.pressStage == 0) {
                    if (InputKeys.isUpPressed()) {
                        this.menuButtons[this.state - 20].setAction(0, -1);
                        --this.state;
                        if (this.state < 20) {
                            this.state = 23;
                        }

                        this.menuButtons[this.state - 20].setAction(1, -1);
                        break;
                    }

                    if (InputKeys.isDownPressed()) {
                        this.menuButtons[this.state - 20].setAction(0, -1);
                        ++this.state;
                        if (this.state > 23) {
                            this.state = 20;
                        }

                        this.menuButtons[this.state - 20].setAction(1, -1);
                        break;
                    }

                    // Without fire or the left soft key, only the right soft key acts, returning
                    // to the help item of the main menu.
                    if (!InputKeys.isFirePressed() && !InputKeys.isLeftSoftPressed()) {
                        if (InputKeys.isRightSoftPressed()) {
                            this.pressStage = 0;
                            this.state = 5;

                            for (int i = 0; i < this.menuButtons.length; ++i) {
                                this.menuButtons[i].setAction(0, -1);
                            }

                            // The help item is button 3 with a record and button 2 without, which
                            // is where state 5 sits in each layout.
                            this.menuButtons[this.hasStoredRecord ? 3 : 2].setAction(1, -1);
                        }
                        break;
                    }

                    // Same press-then-wait pattern as the main menu.
                    this.pressStage = 1;
                    this.menuButtons[this.state - 20].setAction(2, 1);
                } else if (this.pressStage == 1) {
                    for (int i = 0; i < this.menuButtons.length; ++i) {
                        if (this.menuButtons[i].anim.action == 2 && this.menuButtons[i].anim.isFinished()) {
                            this.pressStage = 0;
                            this.menuButtons[i].setAction(1, -1);
                            // Each help page wraps its text in the text box area, mode 0, and
                            // opens the matching scrolling state 24 to 27.
                            switch (this.state) {
                                case 20:
                                    gameText = buildLines(GameConfig.introText, 0);
                                    this.state = 24;
                                    break;
                                case 21:
                                    gameText = buildLines(GameConfig.controlsText, 0);
                                    this.state = 25;
                                    break;
                                case 22:
                                    gameText = buildLines(GameConfig.battleText, 0);
                                    this.state = 26;
                                    break;
                                case 23:
                                    gameText = buildLines(GameConfig.tipsText, 0);
                                    this.state = 27;
                            }
                        }
                    }
                }
                break;
            case 24:
            case 25:
            case 26:
            case 27:
                this.scrollLines();
                break;
            default:
                break;
        }

        InputKeys.clearKeys();
    }

    /**
     * Frees the menu's sprites and labels before the host's play state prepares and starts;
     * drawing the menu afterwards needs initMenus again.
     */
    private void restartGame() {
        this.releaseResources();
        this.host.playState.prepare();
        this.host.playState.start();
    }

    /**
     * The right soft key leaves a text page for the item that opened it: 11 back to 6, 24 to 27
     * back to 20 to 23. Up and down move the first visible line between 0 and gameText.length
     * minus QUANTITY_LINES; for example 12 lines with 5 visible allow scrollY up to 7, and text
     * that fits never scrolls down.
     */
    private void scrollLines() {
        if (InputKeys.isRightSoftPressed()) {
            scrollY = 0;
            switch (this.state) {
                case 11:
                    this.state = 6;
                    break;
                case 24:
                    this.state = 20;
                    break;
                case 25:
                    this.state = 21;
                    break;
                case 26:
                    this.state = 22;
                    break;
                case 27:
                    this.state = 23;
            }
        } else if (InputKeys.isUpPressed()) {
            if (scrollY > 0) {
                --scrollY;
            }
        } else if (InputKeys.isDownPressed() && scrollY < gameText.length - QUANTITY_LINES) {
            ++scrollY;
        }

    }

    /**
     * Draws the current state. Anchors are sums of Graphics constants: 3 centre, 17 top centre, 20
     * top left, 33 bottom centre, 36 bottom left, 40 bottom right, 65 baseline centre.
     */
    public final void paint(Graphics graphics) {
        switch (this.state) {
            case 0:
                // Loads the logos here if they were not loaded yet.
                if (this.logos == null) {
                    this.loadLogos();
                }

                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, InputKeys.screenWidth, InputKeys.screenHeight);
                graphics.drawImage(this.logos[this.logoIndex], InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1, 3);
                // Logo timing is driven by paint calls, not update; after the last logo the array
                // is dropped and the sound prompt follows.
                if (this.logoTimer < logoFrames) {
                    ++this.logoTimer;
                } else {
                    this.logoTimer = 0;
                    if (this.logoIndex < logoCount - 1) {
                        this.logos[this.logoIndex] = null;
                        ++this.logoIndex;
                    } else {
                        this.logos = null;
                        this.state = 14;
                    }
                }
                break;
            case 1:
                // The title sprite is built on first paint with action 0 and 1 rather than the
                // looping -1; update checks its active flag before accepting a key.
                if (this.background == null) {
                    this.background = new Sprite("/chl320240", false);
                    this.background.active = true;
                    this.background.setAction(0, 1);
                }

                this.background.update();
                this.background.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
                if (this.background.active) {
                    ++blinkCounter;
                    // Shows the prompt when the remainder by 10 is 0 to 4; (30 - fontHeight) / 2
                    // centres it in a 30-pixel band below promptY, e.g. 7 for a 16-pixel font.
                    if (blinkCounter % 10 < 5) {
                        graphics.setFont(InputKeys.font);
                        TextRenderer.drawBorderedText(graphics, "按任意键继续", InputKeys.viewWidth >> 4, GameConfig.promptY + (30 - InputKeys.fontHeight) / 2, 20, 0x991C04, 0xFFE156);
                    }
                }
                break;
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
                // 绘制主菜单
                this.drawMenu(graphics);
                break;
            case 9:
                graphics.setColor(0xffffff);
                graphics.drawString("我没有画这个界面！", InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1, 33);
                break;
            case 10:
                // 绘制“声音设置”
                this.drawPanel(graphics, 0x393633, 0x96472F,
                        GameConfig.textBoxX, GameConfig.textBoxY,
                        GameConfig.textBoxWidth, GameConfig.textBoxHeight);

                // 绘制标题
                this.textLabels[1].draw(graphics, "声音设置", GameConfig.titleX, GameConfig.titleY, 1, 2);

                // 绘制文本
                graphics.setFont(InputKeys.font);
                TextRenderer.drawBorderedText(graphics, "声音", GameConfig.soundLabelX, GameConfig.soundRowY, 20, GameConfig.textColor, GameConfig.textOutlineColor);

                // 绘制声音开关
                this.soundControl.update();
                // The switch sprite sits half a font height below the row, level with the middle
                // of the text, and the on/off word is drawn top-centred over it.
                this.soundControl.draw(graphics, GameConfig.soundSwitchX, GameConfig.soundRowY + (InputKeys.fontHeight >> 1));
                TextRenderer.drawBorderedText(graphics, InputKeys.soundOn ? "开" : "关", GameConfig.soundSwitchX, GameConfig.soundRowY, 17, GameConfig.textColor, GameConfig.textOutlineColor);

                // 绘制按钮
                this.drawButton(graphics, "返回", GameConfig.backButtonX, GameConfig.buttonY);
                break;
            case 11:
            case 24:
            case 25:
            case 26:
            case 27:
                // 绘制“关于”“游戏简介”“操作方法”“战斗”“技巧”
                this.drawTextPage(graphics, this.state == 11 ? "关于" :
                        (this.state == 24 ? "游戏简介" :
                                (this.state == 25 ? "操作方法" :
                                        (this.state == 26 ? "战斗" : "技巧")
                                )
                        )
                );
                break;
            case 12:
            case 28:
            case 50:
                this.drawConfirmPage(graphics);
                break;
            case 13:
                // 绘制游戏结束提示
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, InputKeys.screenWidth, InputKeys.screenHeight);
                graphics.setColor(0xffffff);
                TextRenderer.drawString(graphics, "游戏结束！", InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1, 33);
                // The left label goes with the select check in update and the right one with the
                // right soft key.
                TextRenderer.drawString(graphics, "返回菜单", 0, InputKeys.screenHeight, 36);
                TextRenderer.drawString(graphics, "退出游戏", InputKeys.screenWidth, InputKeys.screenHeight, 40);
                break;
            case 14:
                // 绘制声音提示页面
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, InputKeys.screenWidth, InputKeys.screenHeight);
                graphics.setColor(0xffffff);
                // The two corner answers match the left and right soft keys checked in update's
                // state 14.
                graphics.drawString("是否开启声音？", InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1, 65);
                graphics.drawString("是", 0, InputKeys.screenHeight, 36);
                graphics.drawString("否", InputKeys.screenWidth, InputKeys.screenHeight, 40);
                break;
            case 16:
                // 绘制游戏结束提示
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, InputKeys.screenWidth, InputKeys.screenHeight);
                graphics.setColor(0xffffff);
                TextRenderer.drawString(graphics, "游戏结束", InputKeys.screenWidth / 2, InputKeys.screenHeight / 2, 33);
                TextRenderer.drawString(graphics, "返回菜单", 0, InputKeys.screenHeight, 36);
                TextRenderer.drawString(graphics, "退出游戏", InputKeys.screenWidth, InputKeys.screenHeight, 40);
                break;
            case 20:
            case 21:
            case 22:
            case 23:
                // 绘制“帮助”
                this.drawSubmenu(graphics);
                break;
            case 29:
                graphics.setColor(0x000000);
                graphics.fillRect(0, 0, InputKeys.screenWidth, InputKeys.screenHeight);
                graphics.setFont(InputKeys.font);
                graphics.setColor(this.fadeColors[this.fadeIndex]);

                int i;
                for (i = 0; i < gameText.length; ++i) {
                    // Lines are centred as a block: the top is half of the remaining height, e.g.
                    // (320 - 4 * 16) / 2 = 128 for four 16-pixel lines.
                    TextRenderer.drawString(graphics, gameText[i], GameConfig.storyMargin, (InputKeys.screenHeight - gameText.length * InputKeys.fontHeight) / 2 + i * InputKeys.fontHeight, 20);
                }

                graphics.setColor(0xffffff);
                // The corner label goes with the right soft key that skips the story.
                TextRenderer.drawString(graphics, "跳过", InputKeys.screenWidth, InputKeys.screenHeight, 40);
                break;
            default:
                break;
        }

    }

    /**
     * Draws the menu backdrop and icon layer, then a filled box in backgroundColor with a
     * borderColor outline for callers to draw on.
     */
    private void drawPanel(Graphics graphics, int borderColor, int backgroundColor, int x, int y, int width, int height) {
        this.background.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);
        this.menuIcons.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.screenHeight >> 1) + 10);
        graphics.setColor(backgroundColor);
        graphics.fillRect(x, y, width, height);
        graphics.setColor(borderColor);
        graphics.drawRect(x, y, width, height);
    }

    /**
     * Draws the framed text box, title and back button, then the visible window of gameText from
     * scrollY, at most QUANTITY_LINES lines, each one font height lower.
     */
    private void drawTextPage(Graphics graphics, String title) {
        // 绘制背景框
        this.drawPanel(graphics, 0x393633, 0x96472F,
                GameConfig.textBoxX, GameConfig.textBoxY,
                GameConfig.textBoxWidth, GameConfig.textBoxHeight);

        // 绘制标题
        this.textLabels[1].draw(graphics, title, GameConfig.titleX, GameConfig.titleY, 1, 2);

        // 绘制按钮
        this.drawButton(graphics, "返回", GameConfig.backButtonX, GameConfig.buttonY);

        // 绘制正文
        graphics.setFont(InputKeys.font);
        for (int i = scrollY; i < scrollY + QUANTITY_LINES && i < gameText.length; ++i) {
            TextRenderer.drawBorderedText(graphics, gameText[i], GameConfig.textBoxX, GameConfig.textBoxY + 1 + (i - scrollY) * InputKeys.fontHeight, 20, GameConfig.textColor, GameConfig.textOutlineColor);
        }

        int thumbY;
        // 绘制滚动条
        if (gameText.length > QUANTITY_LINES) {
            thumbY = (scrollY << 7) / (gameText.length - QUANTITY_LINES) + 102 - 33;
            // One sprite draws the track with action 0 and then the thumb with action 4 in the
            // same frame.
            this.iconSprites.anim.setAction(0, -1);
            this.iconSprites.draw(graphics, GameConfig.textBoxX + GameConfig.textBoxWidth - 3, GameConfig.textBoxY + 78);
            this.iconSprites.anim.setAction(4, -1);
            this.iconSprites.draw(graphics, GameConfig.textBoxX + GameConfig.textBoxWidth - 3, thumbY);
        }
    }

    /**
     * Draws the backdrop, a coloured box, the panel sprite, OK and back buttons and then the
     * wrapped text on top.
     */
    private void drawConfirmPage(Graphics graphics) {
        // 绘制背景
        this.background.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);

        // 绘制矩形框底色
        graphics.setColor(0x1A8459);
        graphics.fillRect(GameConfig.confirmBoxX, GameConfig.confirmBoxY, GameConfig.confirmBoxWidth, GameConfig.confirmBoxHeight);

        // 绘制面板
        this.panelSprite.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);

        // 绘制 按钮
        this.drawButton(graphics, "确定", GameConfig.okButtonX, GameConfig.buttonY);
        this.drawButton(graphics, "返回", GameConfig.backButtonX, GameConfig.buttonY);

        // 绘制提示文本
        graphics.setFont(InputKeys.font);
        graphics.setColor(0xffffff);
        // Subtraction binds before the shift, so top = confirmTextY + (confirmTextHeight - n *
        // fontHeight) / 2, with n the smaller of the line count and QUANTITY_LINES.
        int top = GameConfig.confirmTextY + (GameConfig.confirmTextHeight - (gameText.length < QUANTITY_LINES ? gameText.length : QUANTITY_LINES) * InputKeys.fontHeight >> 1);
        // Lines after the first share one left edge, centred by the width of the second line; with
        // one line or none it is confirmTextX + 1.
        int left = GameConfig.confirmTextX + (gameText.length <= 1 ? 1 : GameConfig.confirmTextWidth - InputKeys.font.stringWidth(gameText[1]) >> 1);

        for (int i = 0; i < gameText.length; ++i) {
            // The first line is a heading centred on the view width; later lines are left-aligned
            // and spaced two pixels tighter than the font height. scrollY is left at 0 from
            // buildLines, since update does not scroll these states.
            if (i == 0) {
                TextRenderer.drawBorderedText(graphics, gameText[i], InputKeys.viewWidth >> 1, top + (i - scrollY) * InputKeys.fontHeight, 17, GameConfig.confirmColor, GameConfig.confirmOutlineColor);
            } else {
                TextRenderer.drawBorderedText(graphics, gameText[i], left, top + (i - scrollY) * (InputKeys.fontHeight - 2), 20, GameConfig.confirmColor, GameConfig.confirmOutlineColor);
            }
        }

    }

    /**
     * Rows start 25 pixels above menuTopShort for the six-button layout or menuTopLong otherwise,
     * menuSpacing apart; labels, the OK button and the corner image follow.
     */
    private void drawMenu(Graphics graphics) {
        // 绘制“标题1”背景
        this.background.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);

        // 绘制 标题2
        this.menuIcons.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.screenHeight >> 1) + 10);

        // 画菜单背景
        for (int i = 0; i < this.menuButtons.length; ++i) {
            // update on each button advances the animation that the press handling in update
            // polls.
            this.menuButtons[i].update();
            this.menuButtons[i].draw(graphics, GameConfig.menuX, (this.menuButtons.length == 6 ? GameConfig.menuTopShort - 25 : GameConfig.menuTopLong - 25) + GameConfig.menuSpacing * i);
        }

        // 画菜单文本
        for (int i = 0; i < this.menuLabels.length; ++i) {
            // A label is hidden while its button plays action 2 or 5, so the press animation shows
            // alone; a label equal to "ghs" is drawn as the icon image instead of text.
            if (this.menuButtons[i].anim.action != 2 && this.menuButtons[i].anim.action != 5) {
                if (!"ghs".equals(this.menuLabels[i])) {
                    this.textLabels[0].draw(graphics, this.menuLabels[i], GameConfig.menuX, (this.menuButtons.length == 6 ? GameConfig.menuTopShort - 25 : GameConfig.menuTopLong - 25) + GameConfig.menuSpacing * i, 1, 2);
                } else {
                    graphics.drawImage(this.qqIcon, GameConfig.menuX, (this.menuButtons.length == 6 ? GameConfig.menuTopShort - 25 : GameConfig.menuTopLong - 25) + GameConfig.menuSpacing * i, 3);
                }
            }
        }

        // 绘制按钮 “确定”
        this.drawButton(graphics, "确定", GameConfig.okButtonX, GameConfig.buttonY);

        // 绘制右下角图片
        graphics.drawImage(this.imgRec, InputKeys.viewWidth, InputKeys.viewHeight, 40);
    }

    /**
     * Draws the help submenu on the menu backdrop with the first four main menu buttons at
     * helpMenuTop and labels from GameConfig.labelSets[4], which must not have more entries than
     * there are buttons.
     */
    private void drawSubmenu(Graphics graphics) {
        // 绘制“标题1”背景
        this.background.draw(graphics, InputKeys.screenWidth >> 1, InputKeys.screenHeight >> 1);

        // 绘制 标题2
        this.menuIcons.draw(graphics, InputKeys.screenWidth >> 1, (InputKeys.screenHeight >> 1) + 10);

        // 绘制 标题文本
        this.textLabels[1].draw(graphics, "帮助", GameConfig.titleX, GameConfig.titleY, 1, 2);

        // 绘制 菜单背景
        for (int i = 0; i < 4; ++i) {
            this.menuButtons[i].update();
            this.menuButtons[i].draw(graphics, GameConfig.menuX, GameConfig.helpMenuTop + GameConfig.menuSpacing * i);
        }

        // 绘制 菜单文本
        for (int i = 0; i < GameConfig.labelSets[4].length; ++i) {
            if (this.menuButtons[i].anim.action != 2 && this.menuButtons[i].anim.action != 5) {
                this.textLabels[0].draw(graphics, GameConfig.labelSets[4][i], GameConfig.menuX, GameConfig.helpMenuTop + GameConfig.menuSpacing * i, 1, 2);
            }
        }

        // 绘制 按钮
        this.drawButton(graphics, "确定", GameConfig.okButtonX, GameConfig.buttonY);
        this.drawButton(graphics, "返回", GameConfig.backButtonX, GameConfig.buttonY);
    }

    /**
     * Draws the shared button sprite and centres the text on it with the button renderer; the
     * sprite is rebuilt if released, but textLabels must still exist.
     */
    private void drawButton(Graphics graphics, String text, int x, int y) {
        if (this.cancelButton == null) {
            this.cancelButton = new Sprite("/U03", false);
            this.cancelButton.setAction(6, -1);
        }

        this.cancelButton.draw(graphics, x, y);
        this.textLabels[2].draw(graphics, text, x, y, 1, 2);
    }

    /**
     * Drops every image and sprite the menu holds, releasing sprites and labels before nulling
     * them; ResourceManager is cleared only when labels were present. Each field is checked for
     * null, so a second call skips what is already gone.
     */
    public final void releaseResources() {
        this.logos = null;
        if (this.background != null) {
            this.background.release();
            this.background = null;
        }

        if (this.imgRec != null) {
            this.imgRec = null;
        }

        if (this.menuIcons != null) {
            this.menuIcons.release();
            this.menuIcons = null;
        }

        if (this.soundControl != null) {
            this.soundControl.release();
            this.soundControl = null;
        }

        if (this.iconSprites != null) {
            this.iconSprites.release();
            this.iconSprites = null;
        }

        if (this.panelSprite != null) {
            this.panelSprite.release();
            this.panelSprite = null;
        }

        if (this.textLabels != null) {
            for (int i = 0; i < this.textLabels.length; ++i) {
                this.textLabels[i].release();
                this.textLabels[i] = null;
            }

            this.textLabels = null;
            ResourceManager.getInstance().clear();
        }

        if (this.cancelButton != null) {
            this.cancelButton.release();
            this.cancelButton = null;
        }

        if (this.menuButtons != null) {
            for (int i = 0; i < this.menuButtons.length; ++i) {
                this.menuButtons[i].release();
                this.menuButtons[i] = null;
            }

            this.menuButtons = null;
        }
    }

    /**
     * Ignores the stream; the menu's stored flag lives in its own record store instead.
     */
    public final void loadState(DataInputStream in) {
    }

    /**
     * Stores one boolean as the only payload of the "HAVER" record store, creating the store if
     * needed. If a record exists record 1 is overwritten, otherwise the first record is added,
     * which gets id 1 in a new store; any failure is silently ignored.
     */
    public static void saveFlag(boolean status) {
        try {
            RecordStore rs = RecordStore.openRecordStore("HAVER", true);
            ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
            DataOutputStream dataOut = new DataOutputStream(byteOut);
            dataOut.writeBoolean(status);
            dataOut.flush();
            byte[] data = byteOut.toByteArray();
            if (rs.getNumRecords() > 0) {
                rs.setRecord(1, data, 0, data.length);
            } else {
                rs.addRecord(data, 0, data.length);
            }

            byteOut.close();
            dataOut.close();
            rs.closeRecordStore();
        } catch (Exception ignored) {
        }
    }

    /**
     * Reads the boolean written by saveFlag from record 1; an empty store or a null record gives
     * false. Opening with create set leaves the store in place after the first call, and on an
     * error the trace is printed and the value read so far, false unless readBoolean succeeded, is
     * returned.
     */
    private static boolean loadFlag() {
        boolean flag = false;

        try {
            RecordStore rs = RecordStore.openRecordStore("HAVER", true);
            if (rs.getNumRecords() == 0) {
                rs.closeRecordStore();
                return false;
            }

            byte[] data = rs.getRecord(1);
            if (data == null) {
                rs.closeRecordStore();
                return false;
            }

            ByteArrayInputStream stream = new ByteArrayInputStream(data);
            DataInputStream dataIn = new DataInputStream(stream);
            flag = dataIn.readBoolean();
            stream.close();
            dataIn.close();
            rs.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return flag;
    }
}
