/*
 * Drives the game's frame loop. updateGame routes input to one of four places: a purchase dialog's
 * result, an open dialog, choice or credits overlay, or the current Scene. draw paints that scene
 * and then layers over it loading art, screen shake, black borders, text boxes, effects, timed
 * messages, a flash and a scene-change transition. Scenes are swapped through setGameState, which
 * releases the old scene, initialises the new one and arms a transition that draw animates frame
 * by frame, while checkPendingState holds the scene still during loading or a transition. Much of
 * the overlay state lives in static Globals fields that this class reads and clears. Purchase
 * flags are kept as booleans in the first record of the record store "lj1", read in the
 * constructor and written when a purchase completes.
 */
package unnamed;

import cat.platform.j2me.MainLet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.rms.RecordStore;

/**
 * The constructor stores itself in the static instance, so isUnlocked and other static readers
 * work only after a GameCore has been built; a later construction replaces it.
 */
public final class GameCore extends GameBase {
    public static GameCore instance;
    public GameMenu mapState;
    public BattleScene playState;
    public ScriptRunner scriptRunner;
    public MenuState menuState;
    public LoadingStepper loadingStepper;
    public GameCenterState gameCenterState;
    public GameCenterState extraScene;
    public MusicPlayer music;
    public Vector states = new Vector();
    private LevelDialog loadingScreen;
    /**
     * True from startLevel until updateGame sees a LevelDialog result it handles; while set,
     * updateGame does nothing but poll that result.
     */
    private boolean loadingActive = false;
    /**
     * Level id passed to startLevel; it picks which branch updateGame takes once the dialog
     * returns a result.
     */
    private int stateId;
    /**
     * Six persisted flags. The shown code sets only index 0 (level 1) and index 1 (level 3), but
     * all six are written and read back in order.
     */
    private boolean[] unlockFlags = new boolean[6];
    public static ImageRef dialogText;
    public static int dialogSide;
    public Scene currentState;
    public Scene previousState;
    /**
     * Border targets for drawBorders: targetX is the height of the top black band, targetY the
     * width of the left band, and targetRight and targetBottom are the inner edges of the right
     * and bottom bands; the cur values creep toward them.
     */
    public int targetY;
    public int targetX;
    public int targetRight = Globals.screenWidth;
    public int targetBottom = Globals.screenHeight;
    public int curY;
    public int curX;
    public int curRight = Globals.screenWidth;
    public int curBottom = Globals.screenHeight;
    /**
     * Frames of screen shake left; draw counts it down only while no transition is running.
     */
    public static int frameTimer;
    /**
     * 1 adds a horizontal part to the shake and keeps the vertical offset between -4 and 0; other
     * values swing it between -4 and 4.
     */
    public static byte shakeMode;
    private int shakeOffset;
    private int shakeOffsetX;
    private boolean shakeDirection = true;
    private boolean shakeFlip = true;
    /**
     * Frames of full-screen flash left; even counts fill with flashColorA and odd counts with
     * flashColorB.
     */
    public static int flashTimer;
    public static int flashColorA;
    public static int flashColorB;
    /**
     * Percent of the loading bar shown; 100 means there is no loading screen, and draw raises it
     * by 10 per frame while it is below loadTarget.
     */
    public static int loadProgress = 100;
    public static int loadTarget;
    public static final String[] tipTexts = {"玩家死亡后会返回到有熊村。", "盔甲可以增加人物生命上限。", "升级后去技能菜单里学习技能。", "技能如不设置快捷键将无法使用。", "头盔可以增加人物法力上限。", "退出游戏时，游戏将自动保存。"};
    /**
     * Drawn centred at the bottom of the loading screen, one Globals.lineHeight per entry, so it
     * must be set before loadProgress drops below 100.
     */
    public static String[] loadingLines;
    /**
     * loadingImageB is drawn whole and loadingImageA over it, clipped from the top, so B shows
     * through from the bottom as progress grows.
     */
    private static Image loadingImageA = ResourceManager.getInstance().getImage("loading_01");
    private static Image loadingImageB = ResourceManager.getInstance().getImage("loading_02");
    private boolean paused;
    /**
     * Tiles of the captured frame used by transition 3; rebuilt by initTileGrid and emptied when
     * the last tile falls below the screen.
     */
    private Tile[][] tileGrid;
    private Image gridImage;
    private int tileSize = 24;
    private boolean transitionActive;
    private int transitionSize;
    private int transitionAngle;
    private int transitionType;
    /**
     * The credits text moves up scrollSpeed pixels once every scrollInterval frames; updateGame
     * sets scrollSpeed to 2 on any credits tick without a skip.
     */
    private int scrollSpeed = 1;
    private int scrollCounter;
    private int scrollInterval = 2;
    public ImageRef popup;
    private int unusedCounter = 0;
    /**
     * Index of the first dialog line on the current page. It moves on by linesPerPage when fire is
     * pressed on a fully shown page and goes back to 0 when the dialog closes.
     */
    private int lineStart;
    private static int linesPerPage = 2;
    /**
     * Characters revealed so far on the current page; drawTypewriterText adds one per call, and
     * updateGame jumps it to the page length or back to 0.
     */
    public static int charsShown;
    private static int textMargin = 5;
    /**
     * 56 pixels with the 5-pixel margin: 46 plus one margin above and one below.
     */
    static int panelHeight = 46 + (textMargin << 1);
    public static int panelX = 25;
    private GameCanvas canvas;
    /**
     * Set by onPause and cleared by onResume; while set, updateGame does nothing unless a loading
     * result is pending.
     */
    private boolean gameSuspended;

    public GameCore() {
        this.mapState = new GameMenu(this);
        this.playState = new BattleScene(this);
        this.menuState = new MenuState(this);
        this.gameCenterState = new GameCenterState(this);
        this.scriptRunner = new ScriptRunner(this);
        this.scriptRunner.setBehavior(new Behavior());
        this.loadingStepper = new LoadingStepper(this);
        this.extraScene = this.gameCenterState;
        this.states.addElement(this.playState);
        this.states.addElement(this.gameCenterState);
        this.menuState.screens.addElement(this.playState);
        this.currentState = this.mapState;
        instance = this;
        this.loadUnlockFlags();
    }

    /**
     * levelId is 1-based: it picks entry levelId - 1 of LevelData.options and LevelData.contents,
     * so 0 or a value past their length throws. The dialog replaces the current Displayable, and
     * loadingActive makes updateGame poll LevelDialog.result from then on.
     */
    public final void startLevel(int levelId) {
        this.stateId = levelId;
        this.loadingScreen = new LevelDialog(MainLet.instance, MainLet.instance.display, MainLet.instance.canvas, levelId, LevelData.options[levelId - 1], LevelData.contents[levelId - 1], 1, 0);
        MainLet.instance.display.setCurrent(this.loadingScreen);
        this.loadingScreen.show();
        this.loadingActive = true;
    }

    /**
     * Whether purchase levelId has been bought: 1 (full version) is unlockFlags[0] and 3 (double
     * experience) unlockFlags[1], as updateGame stores them.
     */
    public static boolean isUnlocked(int levelId) {
        // Any id other than 1 also reads index 1.
        return instance.unlockFlags[levelId == 1 ? 0 : 1];
    }

    /**
     * Writes all six flags as one record of six booleans. The store is opened without create, so
     * this relies on loadUnlockFlags having made it in the constructor; any failure is only
     * printed.
     */
    private void saveUnlockFlags() {
        try {
            RecordStore store = RecordStore.openRecordStore("lj1", false);
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            DataOutputStream dataOutput = new DataOutputStream(output);

            for (int index = 0; index < this.unlockFlags.length; ++index) {
                dataOutput.writeBoolean(this.unlockFlags[index]);
            }

            byte[] data = output.toByteArray();
            // Record ids start at 1, so the first addRecord becomes record 1, which later saves
            // overwrite.
            if (store.getNumRecords() == 0) {
                store.addRecord(data, 0, data.length);
            } else {
                store.setRecord(1, data, 0, data.length);
            }

            dataOutput.close();
            output.close();
            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void loadUnlockFlags() {
        try {
            // Opened with create set, so a fresh install gets an empty store and every flag false.
            RecordStore store = RecordStore.openRecordStore("lj1", true);
            if (store.getNumRecords() == 0) {
                for (int index = 0; index < this.unlockFlags.length; ++index) {
                    this.unlockFlags[index] = false;
                }
            } else {
                // Reads six booleans in the order saveUnlockFlags wrote them; a shorter record
                // ends in an exception that is printed, keeping the flags read before it.
                byte[] data = new byte[store.getRecordSize(1)];
                store.getRecord(1, data, 0);
                ByteArrayInputStream input = new ByteArrayInputStream(data);
                DataInputStream dataInput = new DataInputStream(input);

                for (int index = 0; index < this.unlockFlags.length; ++index) {
                    this.unlockFlags[index] = dataInput.readBoolean();
                }

                dataInput.close();
                input.close();
            }

            store.closeRecordStore();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public final void draw(Graphics graphics) {
        graphics.setFont(Globals.font);
        // Clears the whole screen to opaque black (0xFF000000) before anything else.
        graphics.setColor(-16777216);
        graphics.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
        // While loading, only the loading screen is drawn and the method returns; if loadProgress
        // has already caught up with loadTarget, the frame stays black.
        if (loadProgress < 100) {
            if (loadProgress < loadTarget) {
                if ((loadProgress += 10) > 100) {
                    loadProgress = 100;
                }

                // Bottom edge of the part of loadingImageA still shown: the images' bottom edge
                // minus loadingImageB's height scaled by progress. With a 320-pixel screen, both
                // images 100 high and progress 50, the images span 110 to 210 and clipBottom is
                // 160, so A covers the top half and B the bottom half.
                int clipBottom = (Globals.screenHeight + loadingImageA.getHeight()) / 2 - loadingImageB.getHeight() * loadProgress / 100;
                graphics.drawImage(loadingImageB, (Globals.screenWidth - loadingImageA.getWidth()) / 2, (Globals.screenHeight - loadingImageA.getHeight()) / 2, 20);
                graphics.setClip(0, 0, Globals.screenWidth, clipBottom);
                graphics.drawImage(loadingImageA, (Globals.screenWidth - loadingImageA.getWidth()) / 2, (Globals.screenHeight - loadingImageA.getHeight()) / 2, 20);
                // Restores the full clip so the text lines are not cut off.
                graphics.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
                graphics.setColor(255, 255, 255);
                graphics.setFont(Globals.font);

                for (int line = 0; line < loadingLines.length; ++line) {
                    // Anchor 17 is HCENTER|TOP; the lines stack so the last one ends at the bottom
                    // of the screen.
                    TextRenderer.drawString(graphics, loadingLines[line], Globals.screenWidth >> 1, Globals.screenHeight - loadingLines.length * Globals.lineHeight + line * Globals.lineHeight, 17);
                }

                // Reaching 100 ends the loading screen and clears loadTarget with it.
                if (loadProgress == 100) {
                    loadTarget = 0;
                }
            }
            return;
        }

        if (!this.paused) {
            // Shake runs only when no transition is active. Traced for shakeMode 0 from offset 0,
            // the steps are -4 (turn), 0, 4 (turn), 0, -4, so the picture bobs between -4 and 4.
            // In mode 1 the turn at 0 comes one step earlier, so it bobs between -4 and 0.
            if (!this.transitionActive && frameTimer > 0) {
                // screen shake
                frameTimer--;
                if (this.shakeDirection) {
                    this.shakeOffset -= 4;
                    if (this.shakeOffset < 0) {
                        this.shakeDirection = false;
                        this.shakeFlip = !this.shakeFlip;
                    }
                } else {
                    this.shakeOffset += 4;
                    if (shakeMode == 1) {
                        if (this.shakeOffset >= 0) {
                            this.shakeDirection = true;
                        }
                    } else if (this.shakeOffset > 0) {
                        this.shakeDirection = true;
                    }
                }

                // shakeOffsetX is recomputed only in mode 1, where its sign follows both the
                // direction and shakeFlip, which toggles at each bottom turn; in other modes it
                // keeps its last value.
                if (shakeMode == 1) {
                    if (this.shakeFlip) {
                        this.shakeOffsetX = this.shakeDirection ? this.shakeOffset : -this.shakeOffset;
                    } else {
                        this.shakeOffsetX = this.shakeDirection ? -this.shakeOffset : this.shakeOffset;
                    }
                }

                // The translation stays in place for the rest of this call, so the scene and the
                // overlays drawn after it are shifted too.
                graphics.translate(this.shakeOffsetX, this.shakeOffset);
            }

            // A paused game skips the scene paint but still draws the overlays.
            this.currentState.paint(graphics);
        }

        // drawBorders moves each edge at most one pixel per call, so the two calls let the borders
        // move up to two pixels a frame.
        if (this.currentState instanceof BattleScene) {
            this.drawBorders(graphics);
            this.drawBorders(graphics);
        }

        if (Globals.dialogActive) {
            if (dialogText != null) {
                // The portrait sits 40 pixels right of centre with action 1 for side 1, or 40
                // pixels left of centre with action 0 for side 0; any other side draws no
                // portrait.
                if (dialogSide == 1) {
                    dialogText.setAction(1, -1);
                    dialogText.draw(graphics, (Globals.screenWidth >> 1) + 40, (Globals.screenHeight >> 1) - 20);
                } else if (dialogSide == 0) {
                    dialogText.setAction(0, -1);
                    dialogText.draw(graphics, (Globals.screenWidth >> 1) - 40, (Globals.screenHeight >> 1) - 20);
                }
            }

            // Text starts textMargin below the top of the bottom panel.
            int panelTop = Globals.screenHeight - panelHeight;
            TextRenderer.drawDialogBox(graphics);
            this.drawTypewriterText(graphics, panelX, panelTop + textMargin);
        } else if (Globals.confirmActive) {
            TextRenderer.drawDialogBox(graphics);
            this.drawTypewriterText(graphics, panelX, Globals.screenHeight - panelHeight + textMargin);
            // Anchors 36 and 40 are BOTTOM|LEFT and BOTTOM|RIGHT, pinning the soft-key labels to
            // the lower corners.
            TextRenderer.drawString(graphics, Globals.leftSoftLabel, panelX, Globals.screenHeight - textMargin, 36);
            TextRenderer.drawString(graphics, Globals.rightSoftLabel, Globals.screenWidth - panelX, Globals.screenHeight - textMargin, 40);
        } else if (Globals.choiceActive) {
            // The box is sized for the question lines, the options and one extra row, and centred
            // vertically; with 2 text lines, 3 options and a 16-pixel lineHeight it is 96 pixels
            // tall.
            int textHeight = (Globals.textLines.length + Globals.choiceOptions.length + 1) * Globals.lineHeight;
            TextRenderer.drawDialogBox(graphics);
            // linesPerPage is set to the whole question text so it all shows on one page, then set
            // back to its starting value of 2, the page that fire reveals in updateGame.
            linesPerPage = Globals.textLines.length;
            this.drawTypewriterText(graphics, (Globals.screenWidth >> 3) + panelX, (Globals.screenHeight - textHeight >> 1) + textMargin);
            linesPerPage = 2;

            for (int option = 0; option < Globals.choiceOptions.length; ++option) {
                // The selected option index lives in the value looked up through ValueIds.ids[2];
                // that option is drawn red (0xFFFF0000) and the rest white.
                if (SpawnManager.lookup(ValueIds.ids[2]).getValue() == option) {
                    graphics.setColor(-65536);
                } else {
                    graphics.setColor(-1);
                }

                TextRenderer.drawString(graphics, Globals.choiceOptions[option], Globals.screenWidth >> 2, (Globals.screenHeight - textHeight >> 1) + Globals.lineHeight / 2 + (Globals.textLines.length + option) * Globals.lineHeight, 20);
            }
        } else if (Globals.creditsActive) {
            graphics.setColor(-16777216);
            graphics.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
            graphics.setColor(-1);

            for (int line = 0; line < Globals.textLines.length; ++line) {
                // Only lines whose top lies strictly inside the screen are drawn.
                if (Globals.creditsY + line * graphics.getFont().getHeight() > 0
                        && Globals.creditsY + line * graphics.getFont().getHeight() < Globals.screenHeight) {
                    TextRenderer.drawString(graphics, Globals.textLines[line], Globals.creditsX, Globals.creditsY + line * graphics.getFont().getHeight(), 20);
                }
            }

            if (this.popup != null) {
                this.popup.setAction(0, -1);
                this.popup.draw(graphics, Globals.screenWidth >> 1, Globals.screenHeight >> 1);
            }

            // scroll the text up every scrollInterval frames
            this.scrollCounter = (this.scrollCounter + 1) % this.scrollInterval;
            // With scrollInterval 2 and scrollSpeed 2, the text climbs 2 pixels every other frame.
            if (this.scrollCounter == 0) {
                Globals.creditsY -= this.scrollSpeed;
            }

            // Credits end when the last line has scrolled above the top; with 10 lines of a
            // 16-pixel font, that happens once creditsY drops below -160.
            if (Globals.creditsY + Globals.textLines.length * graphics.getFont().getHeight() < 0) {
                this.closePopup();
            }

            graphics.setColor(-1);
            // Anchor 40 pins the skip label to the bottom-right corner.
            TextRenderer.drawString(graphics, "跳过", Globals.screenWidth, Globals.screenHeight, 40);
        }

        // Effects in Globals.effects are drawn only over the battle scene, at offset 0,0.
        if (this.currentState instanceof BattleScene) {
            for (int index = 0; index < Globals.effects.size(); ++index) {
                Effect effect = (Effect) Globals.effects.elementAt(index);
                effect.draw(graphics, 0, 0);
            }
        }

        // A message is picked up on one frame and drawn from the next. Once its duration in
        // milliseconds has passed, showNextMessage moves to the next queued message, or clears
        // messageShowing when the queue is empty.
        if (!Globals.messageShowing) {
            if (Globals.messageQueue.size() > 0) {
                showNextMessage();
            }
        } else if (System.currentTimeMillis() - Globals.messageStartTime > Globals.messageDuration) {
            showNextMessage();
        } else if (Globals.currentMessage != null) {
            Globals.currentMessage.draw(graphics);
        }

        // With flashTimer 4, the next frames fill with A, B, A, B and then stop.
        if (flashTimer > 0) {
            if (flashTimer % 2 == 0) {
                graphics.setColor(flashColorA);
            } else {
                graphics.setColor(flashColorB);
            }

            graphics.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
            flashTimer--;
        }

        if (this.transitionActive) {
            switch (this.transitionType) {
                // Transition 0 is a grid of 40-pixel cells, each holding a centred black square
                // that shrinks 2 pixels a frame from 40; at size 10 the square sits 15 pixels into
                // its cell. One extra column and row cover the leftover strip, and the transition
                // ends on the frame after the size reaches 0, 21 frames in all.
                case 0:
                    if (this.transitionSize > 0) {
                        this.transitionSize -= 2;
                    } else {
                        this.transitionActive = false;
                    }

                    graphics.setColor(-16777216);

                    for (int col = 0; col < Globals.screenWidth / 40 + 1; ++col) {
                        for (int row = 0; row < Globals.screenHeight / 40 + 1; ++row) {
                            graphics.fillRect(col * 40 + (40 - this.transitionSize >> 1), row * 40 + (40 - this.transitionSize >> 1), this.transitionSize, this.transitionSize);
                        }
                    }
                    return;
                // Transition 1 draws five wedges 72 degrees apart on a 640-pixel circle centred on
                // the screen. Each wedge ends at 162 plus a multiple of 72, and its span shrinks
                // by 3 degrees a frame from 72, so the black cover opens like a fan until it is
                // gone.
                case 1: {
                    if (this.transitionAngle > 0) {
                        this.transitionAngle -= 3;
                    } else {
                        this.transitionActive = false;
                    }

                    graphics.setColor(-16777216);
                    int left = Globals.screenWidth - 640 >> 1;
                    int top = Globals.screenHeight - 640 >> 1;

                    for (int sector = 0; sector < 5; ++sector) {
                        graphics.fillArc(left, top, 640, 640, 162 - this.transitionAngle + sector * 72, this.transitionAngle);
                    }
                    return;
                }
                // Transition 2 draws nothing here.
                case 2:
                    return;
                case 3: {
                    // falling tiles of the captured screen
                    int topMost = Integer.MAX_VALUE;

                    for (int col = 0; col < this.tileGrid.length; ++col) {
                        for (int row = 0; row < this.tileGrid[col].length; ++row) {
                            Tile tile = this.tileGrid[col][row];
                            // Each tile is clipped to its current square, and the captured image
                            // is shifted by the tile's travel, so the tile keeps showing the part
                            // of the frame it started over.
                            graphics.setClip(tile.x, tile.y, this.tileSize, this.tileSize);
                            graphics.drawImage(this.gridImage, this.tileGrid[col][row].x - this.tileSize * col, this.tileGrid[col][row].y - this.tileSize * row, 20);
                            tile.x += tile.dx;
                            tile.y += tile.dy;
                            // dy grows by one each frame, pulling the tiles down faster.
                            tile.dy++;
                            topMost = Math.min(tile.y, topMost);
                        }
                    }

                    // The transition ends once even the highest tile is below the screen; the
                    // captured image and the tiles are then dropped.
                    if (topMost > Globals.screenHeight) {
                        this.transitionActive = false;
                        this.gridImage = null;

                        for (int col = 0; col < this.tileGrid.length; ++col) {
                            for (int row = 0; row < this.tileGrid[col].length; ++row) {
                                this.tileGrid[col][row] = null;
                            }
                        }
                    }
                    break;
                }
                // Transition 100 runs transition 1's pattern the other way: wedges start at 90
                // plus a multiple of 72 and grow by 3 degrees a frame until, at 72, they close the
                // screen in black.
                case 100: {
                    if (this.transitionAngle < 72) {
                        this.transitionAngle += 3;
                    } else {
                        this.transitionActive = false;
                    }

                    graphics.setColor(-16777216);
                    int left = Globals.screenWidth - 640 >> 1;
                    int top = Globals.screenHeight - 640 >> 1;

                    for (int sector = 0; sector < 5; ++sector) {
                        graphics.fillArc(left, top, 640, 640, 90 + sector * 72, this.transitionAngle);
                    }
                    return;
                }
                default:
                    break;
            }
        }
    }

    /**
     * Puts every border at the screen edge, so drawBorders paints nothing until new targets are
     * set.
     */
    public final void resetBorders() {
        this.curX = 0;
        this.curY = 0;
        this.targetX = 0;
        this.targetY = 0;
        this.targetRight = this.curRight = Globals.screenWidth;
        this.targetBottom = this.curBottom = Globals.screenHeight;
    }

    /**
     * Steps each current edge one pixel toward its target, then fills the bands in black: curX
     * rows at the top, everything below curBottom, curY columns at the left and everything right
     * of curRight. The side bands span only between the top and bottom bands; on a 240-wide screen
     * with curRight 220, the right band is 20 pixels wide.
     */
    private void drawBorders(Graphics graphics) {
        if (this.curY < this.targetY) {
            ++this.curY;
        } else if (this.curY > this.targetY) {
            --this.curY;
        }

        if (this.curRight > this.targetRight) {
            --this.curRight;
        } else if (this.curRight < this.targetRight) {
            ++this.curRight;
        }

        if (this.curX < this.targetX) {
            ++this.curX;
        } else if (this.curX > this.targetX) {
            --this.curX;
        }

        if (this.curBottom > this.targetBottom) {
            --this.curBottom;
        } else if (this.curBottom < this.targetBottom) {
            ++this.curBottom;
        }

        graphics.setColor(-16777216);
        if (this.curX > 0) {
            graphics.fillRect(0, 0, Globals.screenWidth, this.curX);
        }

        if (Globals.screenHeight - this.curBottom > 0) {
            graphics.fillRect(0, this.curBottom, Globals.screenWidth, Globals.screenHeight - this.curBottom);
        }

        if (this.curBottom - this.curX > 0) {
            graphics.fillRect(0, this.curX, this.curY, this.curBottom - this.curX);
        }

        if (this.curBottom - this.curX > 0 && Globals.screenWidth - this.curRight > 0) {
            graphics.fillRect(this.curRight, this.curX, Globals.screenWidth - this.curRight, this.curBottom - this.curX);
        }

    }

    /**
     * Takes the head of Globals.messageQueue as the current message and starts its timer; with an
     * empty queue it only clears messageShowing and leaves currentMessage as it was.
     */
    public static void showNextMessage() {
        if (Globals.messageQueue.size() == 0) {
            Globals.messageShowing = false;
        } else {
            Globals.messageShowing = true;
            Globals.currentMessage = (Message) Globals.messageQueue.elementAt(0);
            Globals.messageDuration = Globals.currentMessage.duration;
            Globals.messageQueue.removeElement(Globals.currentMessage);
            Globals.messageStartTime = System.currentTimeMillis();
        }
    }

    public final void runLoadingFrames() {
        // Runs the loading step once per 10% still to load; the 1ms sleep gives other threads a
        // turn.
        for (int progress = loadProgress; progress < loadTarget; progress += 10) {
            // Steps are counted from the current progress without changing it: from loadProgress
            // 40 to loadTarget 100, the stepper runs 6 times.
            this.loadingStepper.step();

            try {
                Thread.sleep(1L);
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * previousState is recorded before the swap, so clearPrevious releases the scene being left.
     * init runs before the transition is armed, so transition 3 captures a frame after the new
     * scene is initialised. A transition of -1 means none, and keys are cleared last so a press
     * made in the old scene does not reach the new one.
     */
    public final void setGameState(Scene nextState, int transition, boolean clearPrevious, boolean initNext, boolean restartMusic) {
        if (Config.debug) {
            System.out.print("====SimpleGame.setGameState from" + this.currentState + " ");
        }

        this.previousState = this.currentState;
        this.currentState = nextState;
        if (Config.debug) {
            System.out.println("====to " + this.currentState);
        }

        if (clearPrevious) {
            if (Config.debug) {
                System.out.println("====" + this.previousState + " clear");
            }

            this.previousState.releaseResources();
        }

        if (initNext) {
            if (Config.debug) {
                System.out.println("====" + this.currentState + " init");
            }

            this.currentState.init();
        }

        if (transition != -1) {
            this.transitionType = transition;
            switch (transition) {
                case 0:
                    this.transitionSize = 40;
                    break;
                case 1:
                    // Transition 1 needs only its start angle and shares the break with 2.
                    this.transitionAngle = 72;
                case 2:
                default:
                    break;
                case 3:
                    this.initTileGrid();
                    break;
                case 100:
                    this.transitionAngle = 0;
            }

            this.transitionActive = true;
        } else {
            this.transitionActive = false;
        }

        // Music restarts only when sound is on.
        if (restartMusic && Globals.soundOn) {
            this.playMusic();
        }

        Globals.clearKeys();
    }

    public final void stopMusic() {
        if (this.music != null) {
            this.music.stop();
            this.music.close();
            this.music = null;
        }

    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Stops and closes any running player first, then builds a new one for track "1". It is
     * started only if the player is in state 300 (PREFETCHED); a MediaException on start is
     * ignored, leaving the game silent.
     */
    public final void playMusic() {
        if (this.music != null) {
            this.music.stop();
            this.music.close();
            this.music = null;
        }

        this.music = new MusicPlayer("1");
        if (this.music != null && this.music.player != null && this.music.player.getState() == 300) {
            try {
                this.music.player.start();
            } catch (MediaException e) {
            }
        }

        if (Config.debug) {
            System.out.println("play");
        }

    }

    /**
     * Splits the screen into 24-pixel tiles by integer division, so a 240x320 screen gives 10 by
     * 13 tiles and the bottom 8 rows are left out. Each tile gets a start velocity of random() %
     * 10 minus 5; a random value ending in 7 gives 2.
     */
    private void initTileGrid() {
        this.tileGrid = new Tile[Globals.screenWidth / this.tileSize][Globals.screenHeight / this.tileSize];

        for (int col = 0; col < this.tileGrid.length; ++col) {
            for (int row = 0; row < this.tileGrid[col].length; ++row) {
                this.tileGrid[col][row] = new Tile();
                this.tileGrid[col][row].x = this.tileSize * col;
                this.tileGrid[col][row].y = this.tileSize * row;
                this.tileGrid[col][row].dx = ResourceUtil.random() % 10 - 5;
                this.tileGrid[col][row].dy = ResourceUtil.random() % 10 - 5;
            }
        }

        // capture the current frame to break into tiles
        this.gridImage = Image.createImage(Globals.screenWidth, Globals.screenHeight);
        // Captures whatever render draws at this point, after setGameState has already switched
        // currentState.
        this.render(this.gridImage.getGraphics());
    }

    /**
     * Ends the credits and frees the popup image; called on skip or when the text has scrolled
     * off.
     */
    private void closePopup() {
        Globals.creditsActive = false;
        if (this.popup != null) {
            this.popup.release();
            this.popup = null;
        }

    }

    /**
     * Reveals one more character per call, drawing from lineStart for up to linesPerPage lines and
     * stopping once charsShown characters are drawn. charIndex counts characters across the whole
     * text, so it can be compared with Globals.colorBreaks, the text positions where
     * Globals.colors switch.
     */
    private void drawTypewriterText(Graphics graphics, int x, int y) {
        ++charsShown;
        graphics.setColor(-1);
        int drawX = x;
        int drawY = y;
        int lineHeight = graphics.getFont().getHeight();
        int charIndex = 0;
        int drawn = 0;

        for (int line = 0; line < this.lineStart; ++line) {
            charIndex += Globals.textLines[line].length();
        }

        // pick the colour in effect at the first visible character
        if (charIndex <= Globals.colorBreaks[Globals.colorBreaks.length - 1]) {
            for (int index = 0; index < Globals.colorBreaks.length; ++index) {
                // The colour is the one for the last break not after charIndex: breaks {0, 5} and
                // index 3 give colors[0].
                if (charIndex < Globals.colorBreaks[index]) {
                    graphics.setColor(Globals.colors[index - 1]);
                    break;
                }
            }
        } else {
            graphics.setColor(Globals.colors[Globals.colorBreaks.length - 1]);
        }

        for (int line = this.lineStart; line < Globals.textLines.length && line < this.lineStart + linesPerPage; ++line) {
            for (int pos = 0; pos < Globals.textLines[line].length(); ++pos) {
                for (int index = 0; index < Globals.colorBreaks.length; ++index) {
                    // A break at exactly this character switches colour before the character is
                    // drawn.
                    if (charIndex == Globals.colorBreaks[index]) {
                        graphics.setColor(Globals.colors[index]);
                        break;
                    }
                }

                char ch = Globals.textLines[line].charAt(pos);
                graphics.drawChar(ch, drawX, drawY, 20);
                drawX += graphics.getFont().charWidth(ch);
                ++charIndex;
                ++drawn;
                // drawn counts only this page, matching charsShown, which updateGame resets to 0
                // on a new page.
                if (drawn == charsShown) {
                    return;
                }
            }

            drawX = x;
            drawY += lineHeight;
        }

    }

    public final void updateGame() {
        if (this.loadingActive) {
            // Result -1 means no result yet: the method returns without clearing keys, and the
            // level stays active. Results 0, 1, 3 and 4 take the first branch for stateId, and 2
            // and 5 take the second; any other result still clears keys but keeps loadingActive
            // set.
            switch (LevelDialog.result) {
                case -1:
                    return;
                case 0:
                case 1:
                case 3:
                case 4:
                    switch (this.stateId) {
                        case 1:
                            // In the first group, level 1 warps to map_14.map at 10, 33 and
                            // empties the script queue; status is reset only when Globals.progress
                            // and Globals.sceneProgress are both 0.
                            SpawnManager.enterWarp(this, "map_14.map", 10, 33);
                            ScriptRunner.queue.removeAllElements();
                            if (Globals.progress == 0 && Globals.sceneProgress == 0) {
                                this.playState.resetStatus();
                            }

                            this.playState.prepare();
                            this.playState.state = 0;
                            this.mapState.state = 3;
                            break;
                        case 2:
                            // playState.state 51 becomes 32, 53 becomes 30, and any other value
                            // becomes 99.
                            if (this.playState.state == 51) {
                                this.playState.state = 0;
                                this.playState.state = 32;
                            } else if (this.playState.state == 53) {
                                this.playState.state = 0;
                                this.playState.state = 30;
                            } else {
                                this.playState.state = 0;
                                this.playState.state = 99;
                            }
                            break;
                        case 3:
                            this.playState.state = 0;
                            this.playState.state = 99;
                            break;
                        case 4:
                            // In the first group, level 4 switches to mapState with phase 1 and
                            // transition 0, releasing the current scene and restarting music.
                            this.mapState.phase = 1;
                            this.setGameState(this.mapState, 0, true, true, true);
                    }

                    this.loadingActive = false;
                    this.loadingScreen = null;
                    break;
                case 2:
                case 5:
                    switch (this.stateId) {
                        case 1:
                            // In the second group, level 1 sets and saves unlock flag 0, which
                            // isUnlocked(1) reads.
                            this.unlockFlags[0] = true;
                            this.saveUnlockFlags();
                            this.playState.state = 0;
                            break;
                        case 2:
                            // Level 2's reward is Globals.gold plus 99999.
                            Hero.setGold(Globals.gold + 99999);
                            this.playState.prepare();
                            if (this.playState.state == 51) {
                                this.playState.state = 0;
                                this.playState.state = 32;
                            } else if (this.playState.state == 53) {
                                this.playState.state = 0;
                                this.playState.state = 30;
                            } else {
                                this.playState.state = 0;
                                this.playState.state = 99;
                            }
                            break;
                        case 3:
                            // Level 3 sets and saves flag 1, which isUnlocked reads for any id
                            // other than 1.
                            this.unlockFlags[1] = true;
                            this.saveUnlockFlags();
                            this.playState.prepare();
                            this.playState.state = 0;
                            this.playState.state = 99;
                            break;
                        case 4:
                            // Level 4 refills the hero at selectedIndex2 to its maxHp and maxMp
                            // before setting its action.
                            this.playState.units[this.playState.selectedIndex2].setHp(this.playState.units[this.playState.selectedIndex2].maxHp);
                            this.playState.units[this.playState.selectedIndex2].setMp(this.playState.units[this.playState.selectedIndex2].maxMp);
                            this.playState.state = 0;
                            this.playState.units[this.playState.selectedIndex2].setAction(10, 1, 1);
                    }

                    this.loadingActive = false;
                    this.loadingScreen = null;
            }

            Globals.clearKeys();
        } else {
            if (!this.gameSuspended) {
                // Scripts run only when no dialog, choice or credits is open. Otherwise one
                // overlay takes the input, checked in the order dialog, credits, choice.
                if (!Globals.dialogActive && !Globals.choiceActive && !Globals.creditsActive) {
                    // Script steps wait while a message is showing that waits for a key
                    // press.
                    if (!Globals.messageShowing || !Globals.currentMessage.waitsForKey) {
                        this.scriptRunner.update();
                    }
                } else {
                    if (Globals.dialogActive) {
                        // Fire first completes the page, then turns it. The page length counts
                        // only the current line and the next, matching the default two-line page.
                        // With lines of 10 and 8 characters and 5 shown, fire sets charsShown to
                        // 18; the next fire moves lineStart on by linesPerPage or, on the last
                        // page, closes the dialog and releases its portrait.
                        if (Globals.isFirePressed()) {
                            int length = Globals.textLines[this.lineStart].length();
                            if (Globals.textLines.length > this.lineStart + 1) {
                                length += Globals.textLines[this.lineStart + 1].length();
                            }

                            if (charsShown < length) {
                                charsShown = length;
                            } else if (this.lineStart + linesPerPage < Globals.textLines.length) {
                                charsShown = 0;
                                this.lineStart += linesPerPage;
                                if (Config.debug) {
                                    System.out.println("nextLine maxline=" + linesPerPage + " start=" + this.lineStart);
                                }
                            } else {
                                this.lineStart = 0;
                                if (dialogText != null) {
                                    dialogText.release();
                                    dialogText = null;
                                }

                                Globals.dialogActive = false;
                            }
                        }
                    } else if (Globals.creditsActive) {
                        if (Globals.isSkipPressed()) {
                            this.closePopup();
                        } else {
                            this.scrollSpeed = 2;
                        }
                    } else if (Globals.choiceActive) {
                        IntValue selection = SpawnManager.lookup(ValueIds.ids[2]);
                        if (Globals.isUpPressed()) {
                            // Adding the option count before the modulo keeps the index
                            // non-negative: with 3 options, up from 0 gives (0 + 3 - 1) % 3 = 2,
                            // and down from 2 gives (2 + 3 + 1) % 3 = 0.
                            selection.setValue((selection.getValue() + Globals.choiceOptions.length - 1) % Globals.choiceOptions.length);
                        } else if (Globals.isDownPressed()) {
                            selection.setValue((selection.getValue() + Globals.choiceOptions.length + 1) % Globals.choiceOptions.length);
                        } else if (Globals.isFirePressed()) {
                            // Fire only closes the choice; the chosen index stays in the looked-up
                            // value.
                            Globals.choiceActive = false;
                        }
                    }

                    // Keys are cleared so the input used by the overlay does not also reach the
                    // current scene in checkPendingState.
                    Globals.clearKeys();
                }

                // Runs even while an overlay is open, so the current scene keeps updating under
                // it.
                this.checkPendingState();
            }
        }
    }

    /**
     * Holds the scene still while loading or a transition runs. A message that waits for a key
     * takes the next key press to advance, and the scene skips that tick; otherwise the current
     * scene updates.
     */
    public final void checkPendingState() {
        if (loadProgress >= 100 && !this.transitionActive) {
            if (Globals.messageShowing && Globals.currentMessage.waitsForKey) {
                if (Globals.isAnyKeyPressed()) {
                    showNextMessage();
                    Globals.clearKeys();
                }
            } else if (!this.transitionActive) {
                this.currentState.update();
            }

        }
    }

    public final void flushCanvas() {
        this.canvas.flush();
    }

    public final void setCanvas(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void repaintCanvas() {
        this.canvas.repaint();
        // serviceRepaints blocks until the pending paint has run, so the frame is on screen when
        // this returns.
        this.canvas.serviceRepaints();
    }

    /**
     * Stops music and freezes updates; the active hero is set to action 0 facing its current direction.
     */
    public final void onPause() {
        if (Globals.soundOn) {
            this.stopMusic();
        }

        this.gameSuspended = true;
        if (this.playState != null && this.playState.units != null && this.playState.units[this.playState.selectedIndex2] != null) {
            this.playState.units[this.playState.selectedIndex2].setAction(0, this.playState.units[this.playState.selectedIndex2].direction, -1);
        }

    }

    public final void onResume() {
        if (Globals.soundOn) {
            // When sound is on, music comes back through playMusic, which builds a new player;
            // updates resume after.
            this.playMusic();
        }

        this.gameSuspended = false;
    }
}
