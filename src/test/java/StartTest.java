/*
 * Checks the splash: right after start the menu is in state 0 holding the logo image; once the
 * menu shows, beyond 60 frames, the logo is dropped and the background and menu logo images are
 * loaded.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {

    @Test
    public void splashShowsTheLogoThenTheMenuAfterSixtyFrames() throws Exception {
        Emulator.start();
        MenuScreen menu = Emulator.menu();
        assertEquals(0, menu.state);
        assertNotNull(menu.logoImage);
        Emulator.waitForMenu();
        assertTrue(Emulator.canvas.frameCounter > 60);
        assertNull(menu.logoImage);
        assertNotNull(menu.backgroundImage);
        assertNotNull(menu.menuLogoImage);
    }
}
