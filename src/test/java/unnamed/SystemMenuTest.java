/*
 * Plays the field's system menu, saving and continuing, the world map, weather and MIDlet pause
 * and resume against one running game, in name order t1 to t6. play warps the leader onto a named
 * map and starts a new story first if needed. choose opens the system menu and picks an entry, and
 * settle dismisses transitions and dialogs. field reads private BattleScene fields through
 * reflection, and whitePixels renders a frame to count white pixels. Static game state such as
 * gold, task status and skill points survives between tests, so t2 and t6 set and then clear it
 * themselves.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MIDletAccess;

import cat.platform.j2me.MainLet;

/**
 * The system menu of the field (state 2), save and continue, the world map (state 44), weather
 * named by map_15's load event, and the MIDlet's pause and resume.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SystemMenuTest {

    @Test(timeout = 120000)
    public void t1SystemMenuEntriesOpenTheirScreensAndSave() throws Exception {
        BattleScene s = play("map_14", 10, 20);
        // Expected scene state after each entry 0 to 4: entry 0 returns to the field, entry 2
        // saves and shows state 33, and the others open 3, 21 and 26.
        int[] opens = {0, 3, 33, 21, 26};
        for (int entry = 0; entry < opens.length; entry++) {
            choose(s, entry);
            assertEquals(opens[entry], s.state);
            if (entry == 2) {
                assertEquals(GameConfig.saveSuccessText, ((String[]) field(s, "dialogLines"))[0]);
                // The save writes a single record to the "RECORD" store, which the count of 1
                // checks.
                RecordStore rs = RecordStore.openRecordStore("RECORD", false);
                assertEquals(1, rs.getNumRecords());
                rs.closeRecordStore();
            }
            // State 33 is closed with Fire and the other screens with the right soft key, at most
            // four presses each, so that the next entry starts from the field.
            for (int i = 0; i < 4 && s.state != 0; i++) {
                GameDriver.press(s.state == 33 ? GameDriver.FIRE : GameDriver.RIGHT_SOFT);
            }
            assertEquals(0, s.state);
        }
    }

    @Test(timeout = 120000)
    public void t2MainMenuEntrySavesAndContinueRestoresTheGame() throws Exception {
        BattleScene s = play("map_15", 18, 13);
        Hero h = (Hero) s.hero();
        h.level = 7;
        h.exp = 55;
        h.refreshStats(true);
        h.setHp(100);
        h.setMp(30);
        Hero.setGold(1234);
        s.bag.items.removeAllElements();
        s.bag.add(new Item(3, 0));
        InputKeys.taskStates[0].status = 1;
        s.equipPanel.equipped[0] = new Item(2, 1);
        Formation.skillPoints = 4;

        int tileX = h.tileX, tileY = h.tileY;
        // Entry 5 saves and leaves to the main menu (mapState); the values set above must come
        // back after Continue.
        choose(s, 5);
        GameMenu menu = GameDriver.core.mapState;
        assertSame(menu, GameDriver.core.currentState);
        // These values are static and survive the trip to the menu, so they are zeroed here; only
        // a restore from the save can bring them back.
        Hero.setGold(0);
        InputKeys.taskStates[0].status = 0;
        Formation.skillPoints = 0;
        GameDriver.tick(40);
        // After 40 ticks, focus sits on state 3, and Fire there continues the saved game.
        assertEquals(3, menu.state);
        GameDriver.press(GameDriver.FIRE);
        for (int i = 0; i < 50 && GameDriver.core.currentState != GameDriver.core.playState; i++) {
            GameDriver.tick(1);
        }
        settle();

        // The leader is fetched again rather than reusing h, so the checks see the hero that the
        // restore produced.
        h = (Hero) s.hero();
        assertEquals("map_15.map", s.map.mapName);
        assertEquals(tileX, h.tileX);
        assertEquals(tileY, h.tileY);
        assertEquals(7, h.level);
        assertEquals(55, h.exp);
        assertEquals(100, h.hp);
        assertEquals(30, h.mp);
        assertEquals(1234, InputKeys.gold);
        assertEquals(1, s.bag.items.size());
        assertEquals(3, ((Item) s.bag.items.elementAt(0)).id);
        assertEquals(1, InputKeys.taskStates[0].status);
        assertEquals(2, s.equipPanel.equipped[0].id);
        assertEquals(1, s.equipPanel.equipped[0].level);
        assertEquals(4, Formation.skillPoints);
        assertTrue(h.isActive());
        assertEquals(0, s.state);
    }

    @Test(timeout = 120000)
    public void t3WorldMapMarksCurrentMapAndMovesToNeighbours() throws Exception {
        BattleScene s = play("map_14", 10, 20);
        GameDriver.letter('m');
        assertEquals(44, s.state);
        // currentMapIndex and mapCursor are private indexes into Monsters.entries, read here
        // through field().
        assertEquals("map_14", Monsters.entries[((Integer) field(s, "currentMapIndex")).intValue()].name);
        // Up leaves the cursor on map_14, while Right moves to map_15 and Left comes back.
        GameDriver.press(GameDriver.UP);
        assertEquals("map_14", Monsters.entries[((Integer) field(s, "mapCursor")).intValue()].name);
        GameDriver.press(GameDriver.RIGHT);
        assertEquals("map_15", Monsters.entries[((Integer) field(s, "mapCursor")).intValue()].name);
        GameDriver.press(GameDriver.LEFT);
        assertEquals("map_14", Monsters.entries[((Integer) field(s, "mapCursor")).intValue()].name);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, s.state);
    }

    @Test(timeout = 120000)
    public void t4RainStartsOnMap15AndStopsOnTheNextMap() throws Exception {
        play("map_15", 10, 8);
        GameDriver.tick(2);
        // map_15's load event starts rain, which draws more than 300 white pixels; after the warp
        // to map_14 fewer than 20 remain.
        assertTrue(whitePixels() > 300);
        play("map_14", 10, 20);
        GameDriver.tick(2);
        assertTrue(whitePixels() < 20);
    }

    @Test(timeout = 120000)
    public void t5PauseStopsMusicAndHaltsHeroResumeRestartsMusic() throws Exception {
        BattleScene s = play("map_14", 10, 20);
        choose(s, 4);
        // Entry 4 is the sound screen (state 26 in t1); the left soft key is pressed only when
        // sound is off, so that music is playing before the pause.
        if (!InputKeys.soundOn) {
            GameDriver.press(GameDriver.LEFT_SOFT);
        }
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertNotNull(GameDriver.core.music);

        Hero h = (Hero) s.hero();
        // pressKey holds Right without releasing it, so the hero would keep walking unless the
        // pause stops him.
        GameDriver.core.pressKey(GameDriver.RIGHT);
        GameDriver.tick(3);
        MIDletAccess access = MIDletBridge.getMIDletAccess(MainLet.instance);
        access.pauseApp();
        assertNull(GameDriver.core.music);
        assertEquals(0, h.action);
        int x = h.posX;
        GameDriver.tick(10);
        // posX stays the same over 10 ticks even though Right is still held.
        assertEquals(x, h.posX);
        // Right is released before startApp, so the resumed hero does not walk on.
        GameDriver.core.releaseKey(GameDriver.RIGHT);
        access.startApp();
        assertNotNull(GameDriver.core.music);
    }

    @Test(timeout = 120000)
    public void t6NewStoryFromTheMenuStartsWithNothingOfTheLastOne() throws Exception {
        BattleScene s = play("map_14", 10, 20);
        Hero.setGold(500);
        s.bag.add(new Item(3, 0));
        s.equipPanel.equipped[0] = new Item(2, 1);
        InputKeys.taskStates[0].status = 2;
        choose(s, 5);
        GameMenu menu = GameDriver.core.mapState;
        GameDriver.tick(40);
        // Up then Fire picks the entry above Continue, which opens state 28; the left soft key
        // there leads to state 29, and the right soft key from 29 starts the story.
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        for (int i = 0; i < 50 && menu.state != 28; i++) {
            GameDriver.tick(1);
        }
        GameDriver.press(GameDriver.LEFT_SOFT);
        for (int i = 0; i < 50 && menu.state != 29; i++) {
            GameDriver.tick(1);
        }
        GameDriver.press(GameDriver.RIGHT_SOFT);
        settle();
        assertSame(s, GameDriver.core.currentState);
        assertEquals(0, InputKeys.gold);
        // A new story starts with four items in the bag, none of which is the item 3 added above.
        assertEquals(4, s.bag.items.size());
        assertEquals(0, s.equipPanel.equipped[0].id);
        assertEquals(0, InputKeys.taskStates[0].status);
    }

    /** The play scene on map name, the leader at tile (x, y); a new story first if not in play. */
    private static BattleScene play(String name, int x, int y) throws Exception {
        // A null core means no game has started yet; any screen other than the field also starts a
        // new story.
        if (GameDriver.core == null || GameDriver.core.currentState != GameDriver.core.playState) {
            GameMenu menu = GameDriver.toMainMenu();
            GameDriver.press(GameDriver.FIRE);
            // Ticks while the menu is still in state 2 (at most 50), so the right soft key lands
            // on the next screen.
            for (int i = 0; i < 50 && menu.state == 2; i++) {
                GameDriver.tick(1);
            }
            GameDriver.press(GameDriver.RIGHT_SOFT);
        }
        // The warp happens whether or not a new story was just started, so each test begins on a
        // known map and tile.
        SpawnManager.enterWarp(GameDriver.core, name, x, y);
        settle();
        return GameDriver.core.playState;
    }

    /** Opens the system menu from the field and picks entry i once its press animation ends. */
    private static void choose(BattleScene s, int entry) {
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(2, s.state);
        for (int i = 0; i < entry; i++) {
            GameDriver.press(GameDriver.DOWN);
        }
        GameDriver.press(GameDriver.FIRE);
        // Stops once the scene leaves state 2, or once another game state becomes current, as
        // entry 5 does, at most 50 ticks.
        for (int i = 0; i < 50 && GameDriver.core.currentState == s && s.state == 2; i++) {
            GameDriver.tick(1);
        }
    }

    private static Object field(BattleScene s, String name) throws Exception {
        // getDeclaredField finds only fields declared in BattleScene itself; a name declared
        // elsewhere throws NoSuchFieldException.
        java.lang.reflect.Field f = BattleScene.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(s);
    }

    /** Lets the transition end and closes the map title and any dialog. */
    private static void settle() {
        // Always runs all 60 steps; each step either presses Fire to close a dialog or message
        // that waits for a key, or ticks once.
        for (int i = 0; i < 60; i++) {
            if (Globals.dialogActive || Globals.messageShowing && Globals.currentMessage.waitsForKey) {
                GameDriver.press(GameDriver.FIRE);
            } else {
                GameDriver.tick(1);
            }
        }
    }

    /** White pixels of the field below the map title and left of the minimap. */
    private static int whitePixels() {
        Image img = Image.createImage(320, 240);
        GameDriver.core.draw(img.getGraphics());
        int[] px = new int[320 * 240];
        img.getRGB(px, 0, 320, 0, 0, 320, 240);
        int n = 0;
        // Counts only opaque white (0xffffffff) in rows 30 to 199 and columns 0 to 269, an area of
        // 170 × 270 = 45900 pixels.
        for (int y = 30; y < 200; y++) {
            for (int x = 0; x < 270; x++) {
                if (px[y * 320 + x] == 0xffffffff) {
                    n++;
                }
            }
        }
        return n;
    }
}
