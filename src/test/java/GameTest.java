/*
 * Drives games through the emulator's one shared canvas: starting by key and by touch, neighbour
 * swaps, cancelled pairs, the paid reload, and going home then continuing. Tests write canvas
 * fields and the live grid directly, then poll until the loop thread has acted.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

public class GameTest {

    private WordBlastCanvas canvas;

    @Before
    public void atTheMenu() throws Exception {
        // Every test begins at the main menu, whichever screen the previous test left the one
        // shared canvas on.
        Emulator.start();
        Emulator.home();
        this.canvas = Emulator.canvas;
    }

    /**
     * Clones each row so tiles moved in place later leave the snapshot as it was.
     */
    private static char[][] copy(char[][] grid) {
        char[][] copy = new char[grid.length][];
        for (int row = 0; row < grid.length; ++row) {
            copy[row] = (char[]) grid[row].clone();
        }
        return copy;
    }

    @Test
    public void playShowsTouchToStartWithScoreZeroAndATapStarts() throws Exception {
        // A nonzero score lets the check below show that starting a game resets it to 0.
        this.canvas.score = 40;
        Emulator.menu().selectedItem = 1;
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.waitForState(5);
        // Its width, 457, tells this overlay apart from the 529-wide one that Continue shows.
        assertEquals(457, this.canvas.overlayImage.getWidth());
        assertEquals(0, this.canvas.score);
        assertNotNull(Emulator.grid());
        assertEquals(0, Emulator.subState());
        // a 5 within the first 15 frames is ignored
        Emulator.key(Canvas.KEY_NUM5);
        // Two frames sleep 70 ms; 16 more carry the counter past 15, so this 5 starts the game.
        Emulator.frames(2);
        assertEquals(5, this.canvas.state);
        Emulator.frames(16);
        Emulator.key(Canvas.KEY_NUM5);
        Emulator.waitForState(1);
    }

    @Test
    public void theTileAndScoreFontsSkipCharactersTheyHaveNoGlyphFor() {
        // No assertion: the test passes if none of these draw calls throws.
        BitmapFont font = new BitmapFont();
        Graphics g = Image.createImage(200, 100).getGraphics();
        // The letter sheet runs from 'A': lower case, a digit and a typographic quote are not in it.
        font.drawWrapped("a1B\u2019", g, 0, 0, 0, 60, 1);
        // '+' at the small scale, and a centred text with a character the digit strip lacks
        font.drawText("+5", g, 0, 0, 0, 0);
        font.drawText("x5", g, 100, 0, 0, 1);
    }

    @Test
    public void neighboursSwapInARowAndInAColumn() throws Exception {
        Emulator.play();
        char[][] grid = Emulator.grid();
        // Emulator.grid returns the canvas's own array, so these writes set the tiles the game
        // sees; grid[row][col], with row 0 at the bottom.
        grid[2][3] = 'A';
        grid[2][4] = 'B';
        grid[3][3] = 'C';
        Emulator.tap(Emulator.tileX(3), Emulator.tileY(2));
        Emulator.tap(Emulator.tileX(4), Emulator.tileY(2));
        Emulator.waitForIdle();
        assertEquals("BA", new String(grid[2], 3, 2));
        Emulator.tap(Emulator.tileX(3), Emulator.tileY(2));
        Emulator.tap(Emulator.tileX(3), Emulator.tileY(3));
        Emulator.waitForIdle();
        // The second pair is vertical: B, now at column 3, trades places with the C above it.
        assertEquals('C', grid[2][3]);
        assertEquals('B', grid[3][3]);
    }

    @Test
    public void aPairThatAreNotNeighboursCancels() throws Exception {
        Emulator.play();
        char[][] before = copy(Emulator.grid());
        // two apart in a row, then diagonal neighbours
        Emulator.tap(Emulator.tileX(0), Emulator.tileY(0));
        Emulator.tap(Emulator.tileX(2), Emulator.tileY(0));
        // firstRow back at -1 straight after the second tap means the selection was dropped, not
        // turned into a move.
        assertEquals(-1, ((Byte) Emulator.get("firstRow")).byteValue());
        Emulator.tap(Emulator.tileX(0), Emulator.tileY(0));
        Emulator.tap(Emulator.tileX(1), Emulator.tileY(1));
        assertEquals(-1, ((Byte) Emulator.get("firstRow")).byteValue());
        Emulator.frames(10);
        assertEquals(0, Emulator.subState());
        assertArrayEquals(before, Emulator.grid());
    }

    @Test
    public void reloadDealsTileByTileForTenPointsNeverBelowZero() throws Exception {
        Emulator.play();
        this.canvas.score = 25;
        // A tap on the reload button at once takes 10 points, 25 to 15, and enters sub-state 5
        // while the tiles are dealt.
        Emulator.tap(574, 306);
        assertEquals(15, this.canvas.score);
        assertEquals(5, Emulator.subState());
        Emulator.waitForSubState(0);
        assertTrue(this.canvas.frameCounter > 48);
        this.canvas.score = 5;
        Emulator.tap(574, 306);
        // With 5 points the charge stops at 0 instead of going to -5.
        assertEquals(0, this.canvas.score);
    }

    @Test
    public void homeAddsContinueWhichKeepsTheGridAndScore() throws Exception {
        Emulator.play();
        this.canvas.score = 70;
        char[][] before = copy(Emulator.grid());
        Emulator.tap(578, 30);
        Emulator.waitForMenu();
        MenuScreen menu = Emulator.menu();
        assertTrue(menu.gameStarted);
        // Continue takes the top row at y 10, pushing Play down; the tap at y 35 lands on it.
        assertEquals(10, menu.continueButton.y);
        Emulator.tap(400, 35);
        Emulator.waitForState(5);
        assertEquals(529, this.canvas.overlayImage.getWidth());
        Emulator.tap(320, 180);
        Emulator.waitForState(1);
        assertEquals(70, this.canvas.score);
        assertArrayEquals(before, Emulator.grid());
        // hiding the canvas while idle goes home too
        this.canvas.hideNotify();
        Emulator.waitForMenu();
    }
}
