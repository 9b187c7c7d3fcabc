import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;
import org.junit.Test;

public class MenuTest {

    /**
     * The key code that leaves a game or a menu page.
     */
    private static final int RIGHT_SOFT_KEY = -7;

    private MenuScreen menu;

    @Before
    public void atTheMenu() throws Exception {
        Emulator.start();
        Emulator.home();
        this.menu = Emulator.menu();
    }

    private void waitForMenuState(final int state) throws Exception {
        Emulator.waitFor("menu state " + state, new Emulator.Condition() {
            public boolean holds() {
                return MenuTest.this.menu.state == state;
            }
        });
    }

    @Test
    public void keysMoveWrapAndPick() throws Exception {
        // Start from Play, whatever row an earlier test left selected.
        this.menu.selectedItem = 1;
        Emulator.key(Canvas.KEY_NUM8);
        assertEquals(2, this.menu.selectedItem);
        Emulator.key(Canvas.KEY_NUM2);
        Emulator.key(Canvas.KEY_NUM2);
        // Without Continue the rows are 1..5, so up from Play wraps to Exit and down comes back.
        assertEquals(5, this.menu.selectedItem);
        Emulator.key(Canvas.KEY_NUM8);
        assertEquals(1, this.menu.selectedItem);
        // The phone's down and fire game actions stand for 8 and 5.
        Emulator.key(Emulator.canvas.getKeyCode(Canvas.DOWN));
        assertEquals(2, this.menu.selectedItem);
        Emulator.key(Emulator.canvas.getKeyCode(Canvas.FIRE));
        // Options is item 2 and opens menu state 2.
        waitForMenuState(2);
        Emulator.key(RIGHT_SOFT_KEY);
        waitForMenuState(1);
    }

    @Test
    public void aTouchNeedsPressAndReleaseOnTheSameEntry() throws Exception {
        // Press on Help (third row), release on About: nothing opens.
        Emulator.canvas.pointerPressed(400, 23 + 2 * 64 + 25);
        Emulator.canvas.pointerReleased(400, 23 + 3 * 64 + 25);
        Emulator.frames(3);
        // The press and release fell on different entries, so the main menu stays.
        assertEquals(1, this.menu.state);
        Emulator.tap(400, 23 + 3 * 64 + 25);
        waitForMenuState(4);
        // About is item 4 and opens menu state 4.
        assertEquals(4, this.menu.selectedItem);
        // About goes back by its home button.
        Emulator.tap(615, 25);
        waitForMenuState(1);
    }

    @Test
    public void optionsToggleByTouchAndByKeys() throws Exception {
        Emulator.tap(400, 23 + 64 + 25);
        waitForMenuState(2);
        // Both start on; any test that turns one off must turn it back on for the tests that share
        // this MIDlet.
        assertTrue(this.menu.soundEnabled);
        assertTrue(this.menu.vibrateEnabled);
        // Sound's row at y 123, vibrate's at y 203.
        Emulator.tap(320, 150);
        assertFalse(this.menu.soundEnabled);
        Emulator.tap(320, 150);
        assertTrue(this.menu.soundEnabled);
        Emulator.tap(320, 230);
        assertFalse(this.menu.vibrateEnabled);
        // The touch chose the vibrate row, so 5 toggles vibrate; 2 moves to the sound row.
        Emulator.key(Canvas.KEY_NUM5);
        assertTrue(this.menu.vibrateEnabled);
        Emulator.key(Canvas.KEY_NUM2);
        Emulator.key(Canvas.KEY_NUM5);
        assertFalse(this.menu.soundEnabled);
        Emulator.key(Canvas.KEY_NUM5);
        // Both are on again here, as later tests expect.
        assertTrue(this.menu.soundEnabled);
        Emulator.tap(615, 25);
        waitForMenuState(1);
    }

    @Test
    public void helpTextScrollsWithinItsPanelAndGoesBack() throws Exception {
        Emulator.tap(400, 23 + 2 * 64 + 25);
        waitForMenuState(3);
        Button panel = this.menu.helpPanel;
        // The text starts at y 95, the top of its panel.
        assertEquals(95, panel.labelY);
        Emulator.canvas.pointerPressed(320, 250);
        Emulator.canvas.pointerDragged(320, 200);
        // A 50 px drag up moves the text 50 px up.
        assertEquals(45, panel.labelY);
        // The 400 px text stops where its bottom meets the 239 px panel, then at its top.
        Emulator.canvas.pointerDragged(320, 0);
        assertEquals(95 - (400 - 239), panel.labelY);
        Emulator.canvas.pointerDragged(320, 350);
        // Dragging down stops with the text's top at the panel's top.
        assertEquals(95, panel.labelY);
        Emulator.canvas.pointerReleased(320, 350);
        // A release that ends a drag opens nothing and leaves Help shown.
        assertEquals(3, this.menu.state);
        Emulator.tap(615, 25);
        waitForMenuState(1);
        Emulator.tap(400, 23 + 2 * 64 + 25);
        waitForMenuState(3);
        Emulator.key(RIGHT_SOFT_KEY);
        waitForMenuState(1);
    }
}
