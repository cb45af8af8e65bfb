/*
 * Drives the shop, gold-shortage and mall screens of one running game with key presses and checks
 * the scene state, gold and bags after each step. toField brings the game to the field and resets
 * the scene to state 0. Each test then opens a shop with setMenuMode, and pressUntilLeft waits out
 * press animations so that an assertion does not run too early. leaveDialog closes the billing
 * form through its own commandAction and waits for the canvas to return, and storedFlag reads
 * saved booleans back from the "lj1" record store. Gold, LevelDialog's answer and the play scene's
 * bags carry over between tests, so each test sets the gold it needs first.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.DataInputStream;
import java.io.ByteArrayInputStream;

import javax.microedition.rms.RecordStore;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import cat.platform.j2me.MainLet;

/**
 * Shops (states 27-44), gold shortage (50-53), the mall (99) and the purchase points, driven with
 * keys in the field. The shops are opened the way the shop NPCs' events open them (setMenuMode).
 * Runs in name order: the paid test comes after the unpaid ones.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ShopTest {
    static BattleScene toField() throws Exception {
        // toMainMenu returns the menu whether or not a game is already in play; the menu is only
        // driven when the current state is something other than the field scene.
        GameMenu menu = GameDriver.toMainMenu();
        BattleScene scene = GameDriver.core.playState;
        if (GameDriver.core.currentState != scene) {
            // Up is pressed until the focus sits on state 2, at most 10 times, so a focus left
            // lower on the menu still reaches that entry.
            for (int i = 0; i < 10 && menu.state != 2; i++) {
                GameDriver.press(GameDriver.UP);
            }
            GameDriver.press(GameDriver.FIRE);
            // The same 29-then-right-soft sequence is used by SystemMenuTest's new-story test; the
            // 300 ticks let the opening run before any messages waiting for a key are dismissed.
            for (int i = 0; i < 100 && menu.state != 29; i++) {
                GameDriver.tick(1);
            }
            GameDriver.press(GameDriver.RIGHT_SOFT);
            GameDriver.tick(300);
            for (int i = 0; i < 10 && Globals.messageShowing && Globals.currentMessage.waitsForKey; i++) {
                GameDriver.press(GameDriver.FIRE);
            }
        }
        // Each test starts in the field, whatever screen the one before left open.
        scene.state = 0;
        return scene;
    }

    /** Presses a key, then ticks until the scene leaves its state (menu button animations). */
    static void pressUntilLeft(BattleScene scene, int key) {
        // If the state never changes, the loop gives up after 60 ticks and the caller's next
        // assertion reports the failure.
        int from = scene.state;
        GameDriver.press(key);
        for (int i = 0; i < 60 && scene.state == from; i++) {
            GameDriver.tick(1);
        }
    }

    /** The player leaves the billing dialog now showing; the stand-in gives its answer. */
    static void leaveDialog() throws Exception {
        // Polls about one second (100 × 10 ms) for the form; if none appears, the cast below fails
        // the test with a ClassCastException.
        for (int i = 0; i < 100 && !(MainLet.instance.display.getCurrent() instanceof LevelDialog); i++) {
            Thread.sleep(10);
        }
        LevelDialog dialog = (LevelDialog) MainLet.instance.display.getCurrent();
        // LevelDialog.commandAction ignores its command argument, so null is enough; it sets
        // result to 2 when answerPaid(true) was set and to 1 otherwise, then gives the display
        // back.
        dialog.commandAction(null, dialog);
        for (int i = 0; i < 100 && !(MainLet.instance.display.getCurrent() instanceof GameCanvas); i++) {
            Thread.sleep(10);
        }
        // Two ticks let the game read LevelDialog.result before the caller asserts on the scene.
        GameDriver.tick(2);
    }

    /**
     * Returns the boolean at position index (counting from 0) of record 1; for example, index 1
     * reads two booleans and returns the second. An index past the record's end makes readBoolean
     * throw EOFException.
     */
    static boolean storedFlag(int index) throws Exception {
        RecordStore store = RecordStore.openRecordStore("lj1", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
        // getRecord has already returned the bytes as an array, so the store can be closed before
        // the stream is read.
        store.closeRecordStore();
        boolean flag = false;
        for (int i = 0; i <= index; i++) {
            flag = in.readBoolean();
        }
        return flag;
    }

    @Test(timeout = 120000)
    public void buysItemsAndEquipmentByPageAtTablePrices() throws Exception {
        BattleScene scene = toField();
        // Gold is read back through InputKeys.gold, which Hero.setGold feeds.
        Hero.setGold(1000);
        int items = scene.bag.items.size();
        scene.setMenuMode(0);
        GameDriver.press(GameDriver.DOWN);
        pressUntilLeft(scene, GameDriver.FIRE);
        assertEquals(30, scene.state);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.LEFT);
        GameDriver.press(GameDriver.FIRE);
        // State 41 is the item purchase confirmation; a second Fire buys, and 1000 − 150 leaves
        // 850.
        assertEquals(41, scene.state);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(39, scene.state);
        assertEquals(1000 - 150, InputKeys.gold);
        assertEquals(8, ((Item) scene.bag.items.lastElement()).id);
        assertEquals(items + 1, scene.bag.items.size());
        GameDriver.press(GameDriver.FIRE);
        assertEquals(30, scene.state);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(27, scene.state);

        scene.setMenuMode(1);
        GameDriver.press(GameDriver.DOWN);
        pressUntilLeft(scene, GameDriver.FIRE);
        assertEquals(32, scene.state);
        GameDriver.press(GameDriver.DOWN);
        GameDriver.press(GameDriver.RIGHT);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(40, scene.state);
        GameDriver.press(GameDriver.LEFT_SOFT);
        assertEquals(38, scene.state);
        // The equipment price is taken from the 850 left after the item purchase, so 850 − 300 =
        // 550.
        assertEquals(850 - 300, InputKeys.gold);
        assertEquals(6, ((Item) scene.equipPanel.bags[1].lastElement()).id);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, scene.state);
    }

    @Test(timeout = 120000)
    public void fullBagsStopAPurchase() throws Exception {
        BattleScene scene = toField();
        Hero.setGold(1000);
        // Filling the bag with item 1 until isFull makes the first purchase hit the full-bag
        // branch (state 37) rather than the price check.
        while (!scene.bag.isFull()) {
            scene.bag.add(new Item(1, 0));
        }
        scene.setMenuMode(0);
        GameDriver.press(GameDriver.DOWN);
        pressUntilLeft(scene, GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(37, scene.state);
        while (!scene.equipPanel.isFull(1)) {
            scene.equipPanel.addItem(new Item(1, 0));
        }
        // setMenuMode is called straight from state 37 without closing the item shop; the test
        // relies on it reopening the equipment shop from there.
        scene.setMenuMode(1);
        GameDriver.press(GameDriver.DOWN);
        pressUntilLeft(scene, GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(36, scene.state);
        // The full equipment bag stops the purchase before any gold is taken, so the 1000 is
        // unchanged.
        assertEquals(1000, InputKeys.gold);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(32, scene.state);
    }

    @Test(timeout = 120000)
    public void goldShortOfferIsUnpaidAndReturnsToTheShopList() throws Exception {
        BattleScene scene = toField();
        // Ten gold is below the first entry's price in both shops, which leads to states 52 and
        // 50.
        Hero.setGold(10);
        scene.setMenuMode(0);
        GameDriver.press(GameDriver.DOWN);
        pressUntilLeft(scene, GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(52, scene.state);
        // In state 52 the left soft key opens the offer, while state 50 below uses Fire.
        GameDriver.press(GameDriver.LEFT_SOFT);
        GameDriver.tick(2);
        // The form is showing but has not been answered yet, so result is still −1.
        assertEquals(-1, LevelDialog.result);
        leaveDialog();
        assertEquals(30, scene.state);
        assertEquals(10, InputKeys.gold);
        assertTrue(MainLet.instance.display.getCurrent() instanceof GameCanvas);

        scene.setMenuMode(1);
        GameDriver.press(GameDriver.DOWN);
        pressUntilLeft(scene, GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(50, scene.state);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(2);
        leaveDialog();
        assertEquals(32, scene.state);
        assertEquals(10, InputKeys.gold);
    }

    @Test(timeout = 120000)
    public void mallOffersAreUnpaidAndLeaveTheFlagsFalse() throws Exception {
        BattleScene scene = toField();
        // Before purchase 1 is bought, the right soft key leaves the field in state 0, and no mall
        // opens.
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, scene.state);
        // The mall is there once the full version (purchase 1) is bought: the test pays for it.
        LevelDialog.answerPaid(true);
        GameDriver.core.startLevel(1);
        leaveDialog();
        // The answer is set back to unpaid at once, so that the two mall offers below are refused.
        LevelDialog.answerPaid(false);
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(99, scene.state);
        Hero.setGold(10);
        pressUntilLeft(scene, GameDriver.FIRE);
        leaveDialog();
        assertEquals(99, scene.state);
        assertEquals(10, InputKeys.gold);
        GameDriver.press(GameDriver.DOWN);
        pressUntilLeft(scene, GameDriver.FIRE);
        leaveDialog();
        assertEquals(99, scene.state);
        // Offer 2 (the second entry) would unlock 3 and set stored flag 1; both stay false when it
        // is unpaid.
        assertFalse(GameCore.isUnlocked(3));
        assertFalse(storedFlag(1));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(0, scene.state);
    }

    @Test(timeout = 120000)
    public void paidAnswersRunTheSuccessBranches() throws Exception {
        BattleScene scene = toField();
        LevelDialog.answerPaid(true);
        GameDriver.core.startLevel(1);
        leaveDialog();
        // Purchase 1 sets both the runtime unlock and the first saved boolean of "lj1".
        assertTrue(GameCore.isUnlocked(1));
        assertTrue(storedFlag(0));
        GameDriver.press(GameDriver.RIGHT_SOFT);
        assertEquals(99, scene.state);
        Hero.setGold(10);
        pressUntilLeft(scene, GameDriver.FIRE);
        leaveDialog();
        assertEquals(99, scene.state);
        // The paid first mall offer lifts gold from 10 to 99999, which the later press treats as
        // already at the cap.
        assertEquals(99999, InputKeys.gold);
        GameDriver.press(GameDriver.DOWN);
        pressUntilLeft(scene, GameDriver.FIRE);
        leaveDialog();
        assertTrue(GameCore.isUnlocked(3));
        assertTrue(storedFlag(1));
        // LevelDialog.paid is static; resetting it keeps the following test from receiving paid
        // answers.
        LevelDialog.answerPaid(false);
        // Bought already: double experience, then gold at its cap, give a message, no offer.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(60);
        assertTrue(Globals.messageShowing && Globals.currentMessage.waitsForKey);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.UP);
        GameDriver.press(GameDriver.FIRE);
        GameDriver.tick(60);
        assertTrue(Globals.messageShowing && Globals.currentMessage.waitsForKey);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(99, scene.state);
        assertEquals(99999, InputKeys.gold);
    }

    @Test(timeout = 120000)
    public void sellsItemsAndEquipmentForATenthOfThePrice() throws Exception {
        BattleScene scene = toField();
        // Starting from 0 gold and an empty bag, the sale total can be checked directly: item 3
        // gives 15.
        Hero.setGold(0);
        scene.bag.items.removeAllElements();
        scene.bag.add(new Item(3, 0));
        scene.setMenuMode(0);
        pressUntilLeft(scene, GameDriver.FIRE);
        // Without Down, Fire on the first shop entry opens the sell list (29 for items, 31 for
        // equipment) instead of the buy list.
        assertEquals(29, scene.state);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(42, scene.state);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(29, scene.state);
        assertEquals(15, InputKeys.gold);
        assertEquals(0, scene.bag.items.size());

        scene.equipPanel.bags[0].removeAllElements();
        // bags[0] is emptied first, so the added item 2 is the only entry the sell list can offer.
        scene.equipPanel.addItem(new Item(2, 0));
        scene.setMenuMode(1);
        pressUntilLeft(scene, GameDriver.FIRE);
        assertEquals(31, scene.state);
        // The equipment sell list needs two Fire presses to reach confirmation state 43, where the
        // item list needed one.
        GameDriver.press(GameDriver.FIRE);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(43, scene.state);
        GameDriver.press(GameDriver.FIRE);
        assertEquals(31, scene.state);
        // Selling item 2 adds 50 to the 15 already earned, giving 65.
        assertEquals(15 + 50, InputKeys.gold);
        assertEquals(0, scene.equipPanel.bags[0].size());
    }
}
