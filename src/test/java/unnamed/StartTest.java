package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import cat.platform.j2me.MainLet;

/**
 * Starts the MIDlet headless and drives it from the logos, through the sound prompt (answered
 * "否" with the right soft key) and the title screen, to the main menu, where Up/Down move the focus.
 */
public class StartTest {
    @Test(timeout = 120000)
    public void startReachesMainMenuAndMovesFocus() throws Exception {
        GameMenu menu = GameDriver.toMainMenu();
        assertNotNull(MainLet.instance);
        assertSame(menu, GameDriver.core.currentState);
        // The focus starts on state 2 or 3. Down then Up must bring it back to exactly that state.
        assertTrue(menu.state == 2 || menu.state == 3);
        int start = menu.state;
        GameDriver.press(GameDriver.DOWN);
        assertTrue(menu.state > start);
        GameDriver.press(GameDriver.UP);
        assertEquals(start, menu.state);
    }
}
