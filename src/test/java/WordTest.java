/*
 * Plays words on the shared canvas by writing letters into the live grid and dragging across them,
 * then checks the score, the grid after letters blast and drop, and how often the phone vibrated.
 * Vibrations are counted from what DeviceControl prints to System.out, which each test captures
 * and restores.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class WordTest {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private PrintStream systemOut;
    private WordBlastCanvas canvas;

    @Before
    public void inAGame() throws Exception {
        Emulator.start();
        Emulator.home();
        Emulator.play();
        this.canvas = Emulator.canvas;
        // The canvas is shared, so the score from earlier tests is cleared.
        this.canvas.score = 0;
        this.systemOut = System.out;
        // Captured so vibrations can count the line DeviceControl.startVibra prints for each
        // vibration; autoflush puts each line in the buffer at once.
        System.setOut(new PrintStream(this.out, true));
    }

    @After
    public void restoreOut() {
        System.setOut(this.systemOut);
    }

    private int vibrations() {
        String printed = this.out.toString();
        int count = 0;
        // Searching again from one past each match counts every occurrence once; two printed lines
        // give 2.
        for (int at = printed.indexOf("DeviceControl.startVibra"); at >= 0; at = printed.indexOf("DeviceControl.startVibra", at + 1)) {
            ++count;
        }
        return count;
    }

    /** Press on one tile, drag to another and release there. */
    private void drag(int fromRow, int fromCol, int toRow, int toCol) {
        // A single drag event jumps to the last tile before release there.
        this.canvas.pointerPressed(Emulator.tileX(fromCol), Emulator.tileY(fromRow));
        this.canvas.pointerDragged(Emulator.tileX(toCol), Emulator.tileY(toRow));
        this.canvas.pointerReleased(Emulator.tileX(toCol), Emulator.tileY(toRow));
    }

    private void spellInRow(int row, String word) throws Exception {
        for (int col = 0; col < word.length(); ++col) {
            Emulator.grid()[row][col] = word.charAt(col);
        }
    }

    /** Spells a word along the bottom row, drags across it and waits for the move to end. */
    private void dragWord(String word) throws Exception {
        spellInRow(0, word);
        drag(0, 0, 0, word.length() - 1);
        Emulator.waitForIdle();
    }

    @Test
    public void aListedWordBlastsScoresVibratesAndTheLettersAboveDrop() throws Exception {
        char[][] grid = Emulator.grid();
        spellInRow(0, "CAT");
        spellInRow(1, "XYZ");
        // Row 6 sits above the six visible rows; clearing it means capital letters found in row 5
        // afterwards must be newly dealt ones.
        spellInRow(6, "\0\0\0");
        drag(0, 0, 0, 2);
        Emulator.waitForSubState(3);
        Emulator.waitForIdle();
        // 30 for three letters, in line with 60 for BED and DOG and 50 for HOUSE before its bonus.
        assertEquals(30, this.canvas.score);
        assertEquals(1, vibrations());
        assertEquals("XYZ", new String(grid[0], 0, 3));
        // new letters filled row 6 above the grid and dropped into the top visible row
        for (int col = 0; col < 3; ++col) {
            assertTrue(grid[5][col] >= 'A' && grid[5][col] <= 'Z');
        }
    }

    @Test
    public void aLongWordDownAColumnAddsItsBonusAndTheColumnDrops() throws Exception {
        char[][] grid = Emulator.grid();
        // read from the first tile towards the second: a drag down from row 4 reads rows 4..0
        String word = "HOUSE";
        for (int i = 0; i < word.length(); ++i) {
            grid[4 - i][2] = word.charAt(i);
        }
        // The five word tiles go, so the tile from row 5 falls five rows to row 0.
        char above = grid[5][2];
        drag(4, 2, 0, 2);
        Emulator.waitForIdle();
        assertEquals(50 + 50, this.canvas.score);
        assertEquals(above, grid[0][2]);
    }

    @Test
    public void anUnlistedWordShowsSorryVibratesThenClears() throws Exception {
        spellInRow(3, "QZX");
        drag(3, 0, 3, 2);
        Emulator.waitForSubState(4);
        // the loop thread vibrates just after it shows sorry, so count once the move has ended
        Emulator.waitForIdle();
        assertEquals(1, vibrations());
        assertEquals(0, this.canvas.score);
        // Unlike a listed word, an unlisted one leaves its letters in place.
        assertEquals("QZX", new String(Emulator.grid()[3], 0, 3));
    }

    @Test
    public void vibrateSwitchedOffInOptionsStaysStill() throws Exception {
        // home, Options (third row with Continue), the vibrate row, home, Continue, a tap
        Emulator.tap(578, 30);
        Emulator.waitForMenu();
        Emulator.tap(400, 120 + 25);
        Emulator.tap(320, 230);
        assertFalse(Emulator.menu().vibrateEnabled);
        Emulator.tap(615, 25);
        Emulator.waitForMenu();
        Emulator.tap(400, 35);
        Emulator.tap(320, 180);
        Emulator.waitForState(1);
        // The finally block turns vibrate back on, since the menu, and so the setting, carries
        // over to later tests in the same JVM.
        try {
            dragWord("QZX");
            dragWord("CAT");
            assertEquals(30, this.canvas.score);
            assertEquals(0, vibrations());
        } finally {
            Emulator.menu().vibrateEnabled = true;
        }
    }

    @Test
    public void dragsThatMakeNoWordAreDroppedWithoutALookup() throws Exception {
        drag(0, 0, 0, 1);
        assertEquals(0, Emulator.subState());
        // wordReady still false shows no lookup was queued for a two-tile drag.
        assertFalse(((Boolean) Emulator.get("wordReady")).booleanValue());
        // a drag that ends off the line of its first tile
        drag(0, 0, 1, 1);
        assertEquals(0, Emulator.subState());
        assertFalse(((Boolean) Emulator.get("wordReady")).booleanValue());
        Emulator.frames(5);
        assertEquals(0, this.canvas.score);
        assertEquals(0, vibrations());
    }

    @Test
    public void aWordOfAnotherLetterReloadsTheList() throws Exception {
        // BED loads the list for B; DOG, of another letter, makes the canvas empty it and load
        // D's.
        dragWord("BED");
        dragWord("DOG");
        assertEquals(60, this.canvas.score);
        WordChecker checker = (WordChecker) Emulator.get("wordChecker");
        // A first word starting with 'd' shows the B words were cleared rather than kept ahead.
        assertEquals('d', ((String) checker.words.elementAt(0)).charAt(0));
        assertNotEquals(0, checker.words.size());
    }
}
