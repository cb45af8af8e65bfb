/*
 * Walks the hero of one shared new game to the three NPCs of map_14 and checks what talking to
 * them does: the name plate, the typewriter dialog, 药店老板's choice box, 村长's quest and its reward
 * from 铁匠, and a dialog that map_15 plays on entry. field() starts the game on first use and keeps
 * the scene in a static field. Every later test therefore continues from the hero position and
 * quest state the previous one left. walkTo moves by arrow keys one tile at a time, and
 * closeDialogs confirms until nothing is pending.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * NPCs of map_14 (村长 at tile 8,31, 药店老板 4,35, 铁匠 16,35, each in a 3x3 event area), walked to
 * with the arrow keys from a new game. The tests share one game and run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NpcTest {
    static BattleScene scene;

    /** New game (新的故事, prologue skipped) to the field of map_14; the title message is dismissed. */
    static BattleScene field() throws Exception {
        if (scene == null) {
            GameMenu menu = GameDriver.toMainMenu();
            GameDriver.press(GameDriver.FIRE);
            // Fire on the focused entry must reach the prologue, state 29, within 50 ticks; right
            // soft then skips it.
            for (int i = 0; i < 50 && menu.state != 29; i++) {
                GameDriver.tick(1);
            }
            GameDriver.press(GameDriver.RIGHT_SOFT);
            scene = GameDriver.core.playState;
            for (int i = 0; i < 300 && (GameDriver.core.currentState != scene || GameCore.loadProgress < 100); i++) {
                GameDriver.tick(1);
            }
            GameDriver.tick(5);
            for (int i = 0; i < 50 && Globals.messageShowing; i++) {
                GameDriver.press(GameDriver.FIRE);
            }
        }
        return scene;
    }

    /** Walks tile by tile, rows first, then columns. */
    static void walkTo(int col, int row) {
        Walker hero = scene.hero();
        for (int i = 0; i < 60 && (hero.tileX != col || hero.tileY != row); i++) {
            // Rows come first: up or down while the row differs, then left or right. If a tile
            // blocks the way, the position stays put until the 60 tries run out and the asserts
            // fail.
            GameDriver.press(hero.tileY > row ? GameDriver.UP : hero.tileY < row ? GameDriver.DOWN : hero.tileX > col ? GameDriver.LEFT : GameDriver.RIGHT);
            for (int t = 0; t < 30 && !hero.isIdle(); t++) {
                GameDriver.tick(1);
            }
        }
        assertEquals(col, hero.tileX);
        assertEquals(row, hero.tileY);
        GameDriver.tick(3);
    }

    /** Confirms dialogs until none is open and the event queue is empty. */
    static void closeDialogs() {
        // One closed page can be followed by another queued one, as test b shows with the hero's
        // reply, so up to 40 fires are sent.
        for (int i = 0; i < 40 && (Globals.dialogActive || ScriptRunner.queue.size() > 0); i++) {
            GameDriver.press(GameDriver.FIRE);
        }
    }

    @Test(timeout = 120000)
    public void a_npcsStandOnTheMapAndThePlateNamesTheNearOne() throws Exception {
        field();
        String[] names = {"村长", "药店老板", "铁匠"};
        int[][] tiles = {{8, 31}, {4, 35}, {16, 35}};
        for (int id = 1; id <= 3; id++) {
            Actor npc = scene.map.actors.findActor(id);
            assertEquals(names[id - 1], npc.name);
            assertEquals(tiles[id - 1][0], npc.tileX);
            assertEquals(tiles[id - 1][1], npc.tileY);
            assertEquals(2, npc.team);
        }
        // (10, 32) is two columns and one row from 村长 at (8, 31), nearer than either of the other
        // NPCs.
        walkTo(10, 32);
        // The plate over the screen's top centre is as wide as the nearest NPC's name plus 10.
        Image frame = Image.createImage(320, 240);
        GameDriver.core.draw(frame.getGraphics());
        // The plate is centred with 5 pixels on each side of the name, so for a name w pixels wide
        // the left edge is (320 - w) / 2 - 5; the minus binds before >>.
        int left = (320 - InputKeys.font.stringWidth("村长") >> 1) - 5;
        int[] px = new int[5];
        // Five pixels are read from row fontHeight + 2, from two left of that edge to two right of
        // it: px[4] lies inside the plate and px[0] lies outside it.
        frame.getRGB(px, 0, 5, left - 2, InputKeys.fontHeight + 2, 5, 1);
        assertEquals(1148086, px[4] & 0xFFFFFF);
        assertNotEquals(1148086, px[0] & 0xFFFFFF);
    }

    @Test(timeout = 120000)
    public void b_talkingOpensTheTypewriterDialogPageByPage() throws Exception {
        field();
        walkTo(10, 32);
        // (9, 32) is inside the 3x3 area around 村长 at (8, 31), so arriving there opens the talk.
        walkTo(9, 32);
        GameDriver.tick(1);
        assertTrue(Globals.dialogActive);
        assertEquals(3, Globals.textLines.length);
        assertEquals("村长：年轻人，你来得正好。", Globals.textLines[0]);
        // 3 is the length of the speaker prefix 村长：.
        assertEquals(3, Globals.colorBreaks[1]);
        assertEquals(0, GameCore.dialogSide);
        int shown = GameCore.charsShown;
        GameDriver.tick(4);
        // The typewriter shows one more character per tick, so four ticks add four.
        assertEquals(shown + 4, GameCore.charsShown);
        // A page is the first two lines. Fire while typing shows the whole page, and the next fire
        // turns the page, so the count starts again below that length.
        int page = Globals.textLines[0].length() + Globals.textLines[1].length();
        GameDriver.press(GameDriver.FIRE);
        assertTrue(GameCore.charsShown >= page);
        GameDriver.press(GameDriver.FIRE);
        assertTrue(Globals.dialogActive);
        assertTrue(GameCore.charsShown < page);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        // the elder's last page is closed; the hero answers from the right
        GameDriver.tick(2);
        assertTrue(Globals.dialogActive);
        assertEquals("张不凡：好，我这就去。", Globals.textLines[0]);
        assertEquals(1, GameCore.dialogSide);
        closeDialogs();
        assertFalse(Globals.dialogActive);
    }

    @Test(timeout = 120000)
    public void c_theChoiceSetsTheValueTheScriptReads() throws Exception {
        field();
        walkTo(10, 35);
        // Going via (10, 35) with rows first, the hero reaches (5, 35), next to 药店老板 at (4, 35).
        walkTo(5, 35);
        assertTrue(Globals.choiceActive);
        assertEquals("不买", Globals.choiceOptions[1]);
        IntValue chosen = SpawnManager.lookup(ValueIds.ids[2]);
        assertEquals(0, chosen.getValue());
        // The results match an index that wraps over two options: up takes 0 to 1, and two downs
        // come back round to 1.
        GameDriver.press(GameDriver.UP);
        assertEquals(1, chosen.getValue());
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        assertEquals(1, chosen.getValue());
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(3);
        // 不买: the script does not open the shop
        assertFalse(Globals.choiceActive);
        assertEquals(0, scene.state);
        assertEquals(0, ScriptRunner.queue.size());
        walkTo(10, 35);
        // After a choice box a dialog page is two lines again: fire reveals both, the next fire turns to line 2.
        for (int i = 0; i < EventData.entries.length && !Globals.dialogActive; i++) {
            if (EventData.entries[i].type == 0) {
                EventData.entries[i].run();
                if (Globals.textLines.length < 3) {
                    Globals.dialogActive = false;
                }
            }
        }
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        java.lang.reflect.Field start = GameCore.class.getDeclaredField("lineStart");
        start.setAccessible(true);
        assertEquals(2, start.getInt(GameDriver.core));
        closeDialogs();
    }

    @Test(timeout = 120000)
    public void d_theElderGivesTheQuestTheMenuShowsItTheSmithPays() throws Exception {
        field();
        walkTo(9, 32);
        closeDialogs();
        assertEquals(1, InputKeys.taskStates[0].status);
        // 系统 -> 状态 -> 任务
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(20);
        assertEquals(3, scene.state);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(20);
        assertEquals(8, scene.state);
        // The task page's text is kept in BattleScene's private dialogLines; joined together, it
        // must start with the quest name and end with the rewards.
        java.lang.reflect.Field text = BattleScene.class.getDeclaredField("dialogLines");
        text.setAccessible(true);
        String[] lines = (String[]) text.get(scene);
        StringBuffer page = new StringBuffer();
        for (int i = 0; i < lines.length; i++) {
            page.append(lines[i]);
        }
        assertTrue(page.toString(), page.toString().startsWith("任务名称:村长的委托任务描述:"));
        assertTrue(page.toString(), page.toString().endsWith("金钱奖励:300物品奖励:小红药"));
        for (int i = 0; i < 3 && scene.state != 0; i++) {
            GameDriver.press(GameDriver.RIGHT_SOFT);
        }
        assertEquals(0, scene.state);
        // Gold and the count of item 1 are saved before talking to 铁匠, so the reward is checked as
        // a difference.
        int gold = InputKeys.gold;
        int potions = countItem(1);
        // (15, 35) lies inside 铁匠's area around (16, 35); his talk sets the quest status to 2,
        // pays 300 and adds one item 1.
        walkTo(15, 35);
        closeDialogs();
        assertEquals(2, InputKeys.taskStates[0].status);
        assertEquals(gold + 300, InputKeys.gold);
        assertEquals(potions + 1, countItem(1));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        walkTo(10, 35);
    }

    @Test(timeout = 120000)
    public void e_shopNpcsOpenTheShopsAndADoneQuestPaysNoMore() throws Exception {
        field();
        walkTo(10, 35);
        walkTo(5, 35);
        assertTrue(Globals.choiceActive);
        // Fire on the first option, which is the default, opens the shop, state 27.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(2);
        assertEquals(27, scene.state);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, scene.state);
        int gold = InputKeys.gold;
        walkTo(10, 35);
        // With the quest done, 铁匠's talk opens state 28, the status stays 2 and no gold is added.
        walkTo(15, 35);
        closeDialogs();
        GameDriver.tick(2);
        assertEquals(28, scene.state);
        assertEquals(2, InputKeys.taskStates[0].status);
        assertEquals(gold, InputKeys.gold);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, scene.state);
        walkTo(10, 35);
    }

    @Test(timeout = 120000)
    public void f_aMapLoadEventRunsOnceWhenTheMapIsEntered() throws Exception {
        field();
        // round the wolf to the warp at tile (10, 1), which leads to map_15 (村外)
        walkTo(10, 33);
        // Because walkTo goes rows first, these three legs run left along row 33, up column 1 and
        // then right along row 1 to the warp.
        walkTo(1, 33);
        walkTo(1, 1);
        walkTo(10, 1);
        for (int i = 0; i < 300 && !scene.map.mapName.startsWith("map_15"); i++) {
            GameDriver.tick(1);
        }
        for (int i = 0; i < 50 && Globals.messageShowing; i++) {
            GameDriver.press(GameDriver.FIRE);
        }
        GameDriver.tick(2);
        // The dialog comes from the map's load event; after it is closed, 20 more ticks bring no
        // new dialog and leave the queue empty, so the event ran only once.
        assertTrue(Globals.dialogActive);
        assertEquals("张不凡：村外野兽出没，可要小心。", Globals.textLines[0]);
        closeDialogs();
        GameDriver.tick(20);
        assertFalse(Globals.dialogActive);
        assertEquals(0, ScriptRunner.queue.size());
    }

    static int countItem(int id) {
        int n = 0;
        // Counts bag entries with the given id, one per entry.
        for (int i = 0; i < scene.bag.items.size(); i++) {
            n += ((Item) scene.bag.items.elementAt(i)).id == id ? 1 : 0;
        }
        return n;
    }
}
