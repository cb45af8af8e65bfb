/*
 * Drives the game one tick or key press at a time through GameDriver and checks the field: the
 * new-story menu path into map_14, walking, camera and minimap pixels, and the warps between
 * map_14 and map_15. play() puts the hero on a given map and tile through SpawnManager.enterWarp,
 * entering the play scene from the menu first if it is not current. settle() then clears the
 * transition and any title or dialog, and screen() draws a frame off screen for pixel checks. The
 * tests share one booted game and run in name order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * A new story (overwrite warning, prologue, skip, loading screen, first map with the hero and the
 * HUD), walking on map_14 and the warps between map_14 and map_15.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FieldTest {

    @Test(timeout = 120000)
    public void t1NewStoryShowsPrologueThenEntersFirstMap() throws Exception {
        GameDriver.boot();
        // With the save flag set, the menu opens with the focus on state 3, so UP is needed to
        // reach new story (state 2), and fire there shows the overwrite warning, state 28.
        GameMenu.saveFlag(true);
        GameMenu menu = GameDriver.toMainMenu();
        assertEquals(3, menu.state);
        GameDriver.press(GameDriver.UP);
        assertEquals(2, menu.state);
        GameDriver.press(GameDriver.FIRE);
        tickWhile(menu, 2);
        assertEquals(28, menu.state);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(2, menu.state);
        GameDriver.press(GameDriver.FIRE);
        tickWhile(menu, 2);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(29, menu.state);
        String page = GameMenu.gameText[0];
        // The prologue types its text out, so the loop waits up to 200 ticks until gameText[0]
        // holds a different String object; the check compares references, not contents.
        for (int i = 0; i < 200 && GameMenu.gameText[0] == page; i++) {
            GameDriver.tick(1);
        }
        assertTrue(GameConfig.storyTexts[1].startsWith(GameMenu.gameText[0]));
        GameDriver.press(GameDriver.RIGHT_SOFT);

        BattleScene s = GameDriver.core.playState;
        assertSame(s, GameDriver.core.currentState);
        assertEquals("map_14.map", s.map.mapName);
        assertEquals("\u63d0\u793a", GameCore.loadingLines[0]);
        assertTrue(java.util.Arrays.asList(GameCore.tipTexts).contains(GameCore.loadingLines[1]));
        assertEquals(100, GameCore.loadProgress);
        assertEquals(10, s.hero().tileX);
        assertEquals(33, s.hero().tileY);
        settle();
        assertEquals(0, s.state);
        assertTrue(((Hero) s.hero()).isActive());
        int[] full = screen();
        // Pixels are stored row by row, so pixel (x, y) is at index y * 320 + x; here that is
        // column 168, row 95.
        assertEquals(0xff2850c8, full[95 * 320 + 168]);
        ((Hero) s.hero()).setHp(((Hero) s.hero()).maxHp / 2);
        assertNotEquals(full[23 * 320 + 88], screen()[23 * 320 + 88]);
    }

    @Test(timeout = 120000)
    public void t2WalkingStopsAtWallsAndShowsOnMinimap() throws Exception {
        BattleScene s = play("map_14", 10, 33);
        Walker h = s.hero();
        assertEquals(400, s.map.viewY);
        // Starting from (10, 33), these four presses end at (12, 31), two rows up and two columns
        // right.
        step('t');
        step(GameDriver.UP);
        step('h');
        step(GameDriver.RIGHT);
        assertEquals(12, h.tileX);
        assertEquals(31, h.tileY);
        // The view centres on the hero's row: 31 * 16 + 8 - 120 = 384, which is the middle of a
        // 16-pixel tile less half the 240-pixel screen. Rows 33 and 38 would give 416 and 496, yet
        // viewY is 400 at both, so the view stops at 400.
        assertEquals(31 * 16 + 8 - 120, s.map.viewY);
        step('f');
        step(GameDriver.LEFT);
        step('b');
        for (int i = 0; i < 7; i++) {
            step(GameDriver.DOWN);
        }
        assertEquals(10, h.tileX);
        assertEquals(38, h.tileY);
        assertEquals(400, s.map.viewY);

        int[] px = screen();
        // The minimap gives each tile two pixels, starting from column 280 and row 20, so tile (x,
        // y) is sampled at column 279 + 2x, row 19 + 2y; the hero's tile (10, 38) is checked
        // first.
        assertEquals(0xff0000ff, px[(20 + 38 * 2 - 1) * 320 + 280 + 10 * 2 - 1]);
        // (10, 1) is the warp tile used in t4 and (8, 31) is where NpcTest finds 村长; each is drawn
        // in its own colour.
        assertEquals(0xffffff00, px[(20 + 1 * 2 - 1) * 320 + 280 + 10 * 2 - 1]);
        assertEquals(0xff00ff00, px[(20 + 31 * 2 - 1) * 320 + 280 + 8 * 2 - 1]);
        for (Actor a = s.map.actors.head; a != null; a = a.next) {
            if (a instanceof Enemy) {
                assertEquals(0xffff0000, px[(20 + a.tileY * 2 - 1) * 320 + 280 + a.tileX * 2 - 1]);
            }
        }
    }

    @Test(timeout = 120000)
    public void t3WarpLeadsToSecondMapAndBack() throws Exception {
        BattleScene s = play("map_14", 10, 3);
        step(GameDriver.UP);
        step(GameDriver.UP);
        GameDriver.tick(2);
        assertEquals("map_15.map", s.map.mapName);
        assertEquals(10, s.hero().tileX);
        assertEquals(12, s.hero().tileY);
        GameDriver.tick(25);
        assertTrue(Globals.messageShowing);
        assertEquals(0xff000000, screen()[120 * 320 + 2]);
        settle();
        step(GameDriver.DOWN);
        GameDriver.tick(2);
        assertEquals("map_14.map", s.map.mapName);
        assertEquals(3, s.hero().tileY);
    }

    @Test(timeout = 120000)
    public void t4HeroPutOnWarpWaitsForAStep() throws Exception {
        // A hero placed directly on the warp stays on map_14 through 10 ticks; only stepping off
        // and back on again triggers the warp.
        BattleScene s = play("map_14", 10, 1);
        GameDriver.tick(10);
        assertEquals("map_14.map", s.map.mapName);
        step(GameDriver.DOWN);
        step(GameDriver.UP);
        GameDriver.tick(2);
        assertEquals("map_15.map", s.map.mapName);
    }

    @Test(timeout = 120000)
    public void t5FarRowOfSecondMapOffersTheFullVersion() throws Exception {
        // Unpaid (the stand-in's answer): back in 有熊村 at (10, 33), the field running.
        BattleScene s = toFarRow();
        ShopTest.leaveDialog();
        settle();
        assertEquals("map_14.map", s.map.mapName);
        assertEquals(10, s.hero().tileX);
        assertEquals(33, s.hero().tileY);
        assertSame(s, GameDriver.core.currentState);
        step(GameDriver.UP);
        assertEquals(32, s.hero().tileY);

        // Paid by this test: bought, the row no longer asks and the mall soft key opens the mall.
        LevelDialog.answerPaid(true);
        s = toFarRow();
        ShopTest.leaveDialog();
        LevelDialog.answerPaid(false);
        assertTrue(GameCore.isUnlocked(1));
        assertTrue(ShopTest.storedFlag(0));
        step(GameDriver.DOWN);
        step(GameDriver.UP);
        GameDriver.tick(2);
        assertEquals(1, s.hero().tileY);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(99, s.state);
    }

    /** map_15 without its enemies (a hit stops a step); the hero steps from (10, 2) into the far row. */
    private static BattleScene toFarRow() throws Exception {
        // Wolves are removed one by one until CombatTest.wolf finds none, and resetState runs
        // before the step from row 2 into row 1.
        BattleScene s = play("map_15", 10, 2);
        for (Enemy e; (e = CombatTest.wolf(s)) != null;) {
            s.map.actors.remove(e);
        }
        ((Hero) s.hero()).resetState();
        step(GameDriver.UP);
        GameDriver.tick(2);
        assertEquals(1, s.hero().tileY);
        return s;
    }

    /** The play scene on map name, the leader at tile (x, y), as a warp puts it there. */
    private static BattleScene play(String name, int x, int y) throws Exception {
        // Outside the play scene, the helper presses fire on the focused menu entry, waits for the
        // menu to leave that state, then presses right soft to enter play.
        if (GameDriver.core == null || GameDriver.core.currentState != GameDriver.core.playState) {
            GameMenu menu = GameDriver.toMainMenu();
            GameDriver.press(GameDriver.FIRE);
            tickWhile(menu, menu.state);
            GameDriver.press(GameDriver.RIGHT_SOFT);
        }
        SpawnManager.enterWarp(GameDriver.core, name, x, y);
        settle();
        return GameDriver.core.playState;
    }

    private static void tickWhile(GameMenu menu, int state) {
        for (int i = 0; i < 50 && menu.state == state; i++) {
            GameDriver.tick(1);
        }
    }

    /** Lets the transition end and closes the map title and any dialog. */
    private static void settle() {
        for (int i = 0; i < 60; i++) {
            // && binds tighter than ||, so fire goes either to an open dialog or to a message that
            // waits for a key, and every other round ticks. A press costs two ticks, so the 60
            // rounds run between 60 and 120 ticks.
            if (Globals.dialogActive || Globals.messageShowing && Globals.currentMessage.waitsForKey) {
                GameDriver.press(GameDriver.FIRE);
            } else {
                GameDriver.tick(1);
            }
        }
    }

    private static void step(int key) {
        GameDriver.press(key);
        GameDriver.tick(5);
    }

    private static int[] screen() {
        Image img = Image.createImage(320, 240);
        GameDriver.core.draw(img.getGraphics());
        int[] px = new int[320 * 240];
        img.getRGB(px, 0, 320, 0, 0, 320, 240);
        return px;
    }
}
