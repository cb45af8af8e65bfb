package unnamed;

import java.io.File;

import org.microemu.app.Headless;

import cat.platform.j2me.MainLet;

/**
 * Test helper: starts the MIDlet once per JVM under MicroEmulator's headless runner (system class
 * loader, so tests see the game's statics), then stops the canvas thread so that each test runs
 * the game loop itself, one tick (updateGame, then a synchronous paint) at a time.
 */
final class GameDriver {
    /**
     * These are MicroEmulator key codes for the arrows, fire and soft keys, as press sends them.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;
    static GameCanvas canvas;
    static GameCore core;

    /**
     * This is synchronized and idempotent: later calls return with the game already started.
     */
    static synchronized void boot() throws Exception {
        if (core != null) {
            return;
        }
        // The game.jad system property overrides the default path. A relative path resolves
        // against the working directory.
        String jad = new File(System.getProperty("game.jad", "target/game.jad")).getAbsolutePath();
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "cat.platform.j2me.MainLet"});
        canvas = MainLet.instance.canvas;
        // This stops the canvas loop. The sleep gives its thread time to leave before tests call
        // updateGame themselves.
        canvas.running = false;
        Thread.sleep(300);
        core = GameCore.instance;
    }

    static void tick(int n) {
        for (int i = 0; i < n; i++) {
            core.updateGame();
            // serviceRepaints waits for the paint, so each tick ends drawn.
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }

    /** Presses and releases a key (a MicroEmulator key code), with a tick while it is down and after. */
    static void press(int key) {
        // One tick with the key down lets updateGame see it held before the release.
        core.pressKey(key);
        tick(1);
        core.releaseKey(key);
        tick(1);
    }

    /** Presses a key as the letter the host delivers ('g' is keypad 5, see README). */
    static void letter(char c) {
        press(c);
    }

    /** From the boot logos to the main menu: sound off, any key on the title. */
    static GameMenu toMainMenu() throws Exception {
        boot();
        GameMenu menu = core.mapState;
        // This ticks through the boot logos (state 0) for at most 400 ticks. It stops early if
        // another scene becomes current.
        for (int i = 0; i < 400 && menu.state != 14 && core.currentState == menu && menu.state == 0; i++) {
            tick(1);
        }
        // State 14 is the sound prompt, shown only the first time. RIGHT_SOFT answers it with
        // sound off.
        if (menu.state == 14) {
            press(RIGHT_SOFT);
        }
        // State 1 is the title. FIRE is pressed until it gives way to the menu.
        for (int i = 0; i < 100 && menu.state == 1; i++) {
            press(FIRE);
        }
        return menu;
    }
}
