/*
 * Starts the shared emulator, taps the menu's fifth row, Exit, and waits up to five seconds for
 * the emulator's current MIDlet to differ from the one Emulator.start found, which shows the
 * MIDlet ended.
 */
import static org.junit.Assert.assertNotSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Emulator.start();
        Emulator.waitForMenu();
        // Exit is the fifth row, 64 px apart from Play at y 23.
        Emulator.tap(400, 23 + 4 * 64 + 25);
        Emulator.waitFor("the MIDlet to end", new Emulator.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Emulator.midlet;
            }
        });
        assertNotSame(Emulator.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
