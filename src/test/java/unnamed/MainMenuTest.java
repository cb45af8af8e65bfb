/*
 * Tests the main menu by pressing keys into GameCore and reading GameMenu.state. It uses its own
 * tick, which renders into an off-screen image, so the helpers keep working after a test has quit
 * the MIDlet. choose() gets the menu from GameDriver.toMainMenu, backs out of any page left open,
 * moves the focus down to an entry state and fires it. The tests run in name order on one game, so
 * each one starts from wherever the previous test left the menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import cat.platform.j2me.MainLet;

import javax.microedition.lcdui.Image;

/**
 * The main menu's entries (GameMenu states 2 to 8) driven by keys through GameCore. Names are
 * ordered: the sound prompt comes first (it is only shown once), the two entries that quit the
 * MIDlet come last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainMenuTest {
    /**
     * Holds the text of the last message MicroEmulator's UI reported; z1's listener fills it.
     */
    static String requestedUrl;
    static Image frame;

    /** One tick painted off screen: the display is gone once a test has quit the MIDlet. */
    static void tick(int n) {
        if (frame == null) {
            frame = Image.createImage(320, 240);
        }
        for (int i = 0; i < n; i++) {
            // The game is updated and then rendered into frame; unlike GameDriver.tick, nothing
            // goes through the canvas.
            GameDriver.core.updateGame();
            GameDriver.core.render(frame.getGraphics());
        }
    }

    static void press(int key) {
        GameDriver.core.pressKey(key);
        tick(1);
        GameDriver.core.releaseKey(key);
        tick(1);
    }

    /** Moves the focus down to a main-menu entry, presses fire and waits out the press animation. */
    static GameMenu choose(int entry) throws Exception {
        GameMenu menu = GameDriver.toMainMenu();
        // States above 8 are pages opened from an entry, and up to four right soft presses return
        // to the entry list.
        for (int i = 0; i < 4 && menu.state > 8; i++) {
            press(GameDriver.RIGHT_SOFT); // 返回 from a page an earlier test left open
        }
        for (int i = 0; i < 8 && menu.state != entry; i++) {
            press(GameDriver.DOWN);
        }
        assertEquals(entry, menu.state);
        press(GameDriver.FIRE);
        // The entry keeps its state during the press animation, so up to 60 ticks are waited for
        // the state to change to the entry's page.
        for (int i = 0; i < 60 && menu.state == entry; i++) {
            tick(1);
        }
        return menu;
    }

    @Test(timeout = 120000)
    public void a1SoundPromptYesTurnsSoundAndMusicOn() throws Exception {
        GameDriver.boot();
        GameMenu menu = GameDriver.core.mapState;
        // The boot logos hold state 0, so the loop waits up to 400 ticks for the sound prompt,
        // state 14; left soft then answers yes.
        for (int i = 0; i < 400 && menu.state == 0; i++) {
            tick(1);
        }
        assertEquals(14, menu.state);
        press(GameDriver.LEFT_SOFT);
        assertTrue(InputKeys.soundOn);
        assertNotNull(GameDriver.core.music);
        assertEquals(1, menu.state);
    }

    @Test(timeout = 120000)
    public void a2SoundSettingsToggleFlagAndMusic() throws Exception {
        GameMenu menu = choose(4);
        assertEquals(10, menu.state);
        boolean on = InputKeys.soundOn;
        press(GameDriver.FIRE);
        assertEquals(!on, InputKeys.soundOn);
        // Fire flips the sound flag and starts or stops the music together, so both are checked
        // against the starting value, whatever it was.
        assertEquals(!on, GameDriver.core.music != null);
        press(GameDriver.FIRE);
        assertEquals(on, InputKeys.soundOn);
        assertEquals(on, GameDriver.core.music != null);
        press(GameDriver.RIGHT_SOFT);
        assertEquals(4, menu.state);
    }

    @Test(timeout = 120000)
    public void a3HelpPageScrollsAndBacksOut() throws Exception {
        GameMenu menu = choose(5);
        assertEquals(20, menu.state);
        press(GameDriver.UP);
        assertEquals(23, menu.state);
        press(GameDriver.UP);
        // A narrow box makes the page longer than the box whatever the host font measures.
        int boxWidth = GameConfig.textBoxWidth;
        GameConfig.textBoxWidth = 60;
        // The finally block restores the normal width even if the press throws, so later pages get
        // the usual box.
        try {
            press(GameDriver.FIRE);
            for (int i = 0; i < 60 && menu.state == 22; i++) {
                tick(1);
            }
        } finally {
            GameConfig.textBoxWidth = boxWidth;
        }
        assertEquals(26, menu.state);
        StringBuffer page = new StringBuffer();
        for (int i = 0; i < GameMenu.gameText.length; i++) {
            page.append(GameMenu.gameText[i]);
        }
        assertTrue(page.toString().startsWith("一、屏幕左上角的红色条"));
        // last is the largest scrollY, the line count less the lines that fit on the page; the
        // three extra downs check that it stops there.
        int last = GameMenu.gameText.length - GameMenu.QUANTITY_LINES;
        assertTrue(last > 0);
        for (int i = 0; i < last + 3; i++) {
            press(GameDriver.DOWN);
        }
        assertEquals(last, GameMenu.scrollY);
        press(GameDriver.UP);
        assertEquals(last - 1, GameMenu.scrollY);
        // Backing out resets scrollY to 0 and returns to state 22, and a second press returns to
        // entry 5.
        press(GameDriver.RIGHT_SOFT);
        assertEquals(22, menu.state);
        assertEquals(0, GameMenu.scrollY);
        press(GameDriver.RIGHT_SOFT);
        assertEquals(5, menu.state);
    }

    @Test(timeout = 120000)
    public void a4AboutShowsVersionText() throws Exception {
        GameMenu menu = choose(6);
        assertEquals(11, menu.state);
        assertEquals("游戏版本：", GameMenu.gameText[0]);
        press(GameDriver.RIGHT_SOFT);
        assertEquals(6, menu.state);
    }

    @Test(timeout = 120000)
    public void a5RightSoftOpensExtraSceneAndComesBack() throws Exception {
        GameMenu menu = GameDriver.toMainMenu();
        int state = menu.state;
        press(GameDriver.RIGHT_SOFT);
        assertSame(GameDriver.core.extraScene, GameDriver.core.currentState);
        assertFalse(GameDriver.core.extraScene.openedFromMenu);
        press(GameDriver.RIGHT_SOFT);
        assertSame(menu, GameDriver.core.currentState);
        assertEquals(state, menu.state);
        press(GameDriver.DOWN);
        assertTrue(menu.state > state);
    }

    /** Refuses the revive offer (LevelDialog id 4), which sends the player back to the main menu. */
    static void refuseRevive() throws Exception {
        // startLevel(4) shows a LevelDialog on the display rather than in the game loop, so the
        // helper polls for up to 2 seconds, 100 waits of 20 ms each.
        GameDriver.core.startLevel(4);
        for (int i = 0; i < 100 && !(MainLet.instance.display.getCurrent() instanceof LevelDialog); i++) {
            Thread.sleep(20);
        }
        LevelDialog dialog = (LevelDialog) MainLet.instance.display.getCurrent();
        // The dialog's command handler gets a null command, which takes the player back to the
        // main menu.
        dialog.commandAction(null, dialog);
        Thread.sleep(300); // the canvas's own repaint on coming back, before the next tick
        tick(30);
    }

    /** Slip S4: back in the menu without a save (or with its flag cleared) the focus is 新的故事, with one 继续冒险. */
    @Test(timeout = 120000)
    public void a6BackToMenuFocusesContinueOnlyWithSave() throws Exception {
        GameMenu menu = GameDriver.toMainMenu();
        // With no save, the focus lands on new story (2), and down skips state 3 and goes to 4.
        refuseRevive();
        assertSame(menu, GameDriver.core.currentState);
        assertEquals(2, menu.state);
        press(GameDriver.DOWN);
        assertEquals(4, menu.state);
        // Setting the save flag moves the landing focus to state 3; clearing the flag moves it
        // back to 2.
        GameMenu.saveFlag(true);
        refuseRevive();
        assertEquals(3, menu.state);
        press(GameDriver.UP);
        assertEquals(2, menu.state);
        GameMenu.saveFlag(false);
        refuseRevive();
        assertEquals(2, menu.state);
    }

    @Test(timeout = 120000)
    public void z2ExitConfirmOpensExtraSceneThatQuits() throws Exception {
        GameMenu menu = choose(8);
        assertEquals(12, menu.state);
        press(GameDriver.LEFT_SOFT);
        assertSame(GameDriver.core.extraScene, GameDriver.core.currentState);
        assertTrue(GameDriver.core.extraScene.openedFromMenu);
        // running is set true first, so finding it false afterwards shows that right soft in
        // extraScene stopped the canvas loop.
        GameDriver.canvas.running = true;
        press(GameDriver.RIGHT_SOFT);
        assertFalse(GameDriver.canvas.running);
    }

    @Test(timeout = 120000)
    public void z1GameCentreRequestsUrlThenQuits() throws Exception {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                requestedUrl = text;
            }
        });
        GameMenu menu = choose(7);
        assertEquals(50, menu.state);
        GameDriver.canvas.running = true;
        press(GameDriver.FIRE);
        assertFalse(GameDriver.canvas.running);
        // The message can arrive after the press returns, so the test waits up to one second
        // before checking it against the JAD's GameCenterUrl property.
        for (int i = 0; i < 50 && requestedUrl == null; i++) {
            Thread.sleep(20);
        }
        assertTrue(requestedUrl.endsWith(MainLet.instance.getAppProperty("GameCenterUrl")));
    }
}
