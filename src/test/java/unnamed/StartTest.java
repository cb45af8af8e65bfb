package unnamed;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;
import org.microemu.app.Headless;

import cat.platform.j2me.MainLet;

/**
 * Starts the MIDlet in-process under MicroEmulator's headless runner (system class loader, so this
 * test sees the game's statics) and drives it from the logos to the main menu with key events
 * on the game canvas: the logo splash times out by itself, the sound prompt is answered with the
 * right soft key ("否"), and the title screen takes any key.
 */
public class StartTest {
    private static final int RIGHT_SOFT = -7;
    private static final int SELECT = -5;

    @Test(timeout = 120000)
    public void startReachesMainMenu() throws Exception {
        String jad = new File("target/game.jad").getAbsolutePath();
        Headless.main(new String[] {"--usesystemclassloader", "--propertiesjad", jad, "cat.platform.j2me.MainLet"});
        assertNotNull(MainLet.instance);
        assertNotNull(GameCore.instance);
        GameCanvas canvas = MainLet.instance.canvas;
        GameMenu menu = GameCore.instance.mapState;

        try {
            waitForState(menu, 14, 14);
            press(canvas, RIGHT_SOFT, menu, 1, 1);
            press(canvas, SELECT, menu, 2, 3);
            assertTrue(GameCore.instance.currentState == menu);
            assertTrue(menu.state == 2 || menu.state == 3);
        } finally {
            canvas.running = false;
        }
    }

    /** Holds the key until the menu state is in [low, high], then releases it. */
    private static void press(GameCanvas canvas, int key, GameMenu menu, int low, int high) throws InterruptedException {
        canvas.keyPressed(key);
        waitForState(menu, low, high);
        canvas.keyReleased(key);
    }

    private static void waitForState(GameMenu menu, int low, int high) throws InterruptedException {
        while (menu.state < low || menu.state > high) {
            Thread.sleep(20);
        }
    }
}
