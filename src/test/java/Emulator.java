import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts WordBlastMidlet in MicroEmulator without a window, once a JVM, and drives its canvas the
 * way a player's finger and keys would.
 */
final class Emulator {

    static WordBlastMidlet midlet;
    static WordBlastCanvas canvas;

    static void start() throws Exception {
        // Only the first call boots the emulator; every later test shares this MIDlet and its
        // state, so each test must leave or reset what it changes.
        if (canvas != null) {
            return;
        }
        // The emulator runs on its own thread so this one can poll for the canvas, and as a daemon
        // so it never keeps the JVM alive.
        Thread host = new Thread(new Runnable() {
            public void run() {
                // The 640 by 360 screen is what every tap coordinate and tileX and tileY assume.
                Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "640", "360", "WordBlastMidlet"});
            }
        });
        host.setDaemon(true);
        host.start();
        long end = System.currentTimeMillis() + 20000;
        while (canvas == null && System.currentTimeMillis() < end) {
            MIDlet current = MIDletBridge.getCurrentMIDlet();
            // Wait until the MIDlet has set a Displayable as well as started, or the cast below
            // has nothing to take.
            if (current instanceof WordBlastMidlet && ((WordBlastMidlet) current).display.getCurrent() != null) {
                midlet = (WordBlastMidlet) current;
                canvas = (WordBlastCanvas) midlet.display.getCurrent();
            }
            Thread.sleep(20);
        }
        if (canvas == null) {
            throw new AssertionError("the MIDlet did not start");
        }
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Polls until the condition holds; fails after five seconds. */
    static void waitFor(String what, Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Lets the canvas's loop run for some frames. */
    static void frames(int count) throws Exception {
        // Assumes about 35 ms a frame; this only sleeps and does not sync with the loop.
        Thread.sleep(35L * count);
    }

    static void tap(int x, int y) {
        // Press and release on the same spot, since the menu opens an entry only when both land on
        // it.
        canvas.pointerPressed(x, y);
        canvas.pointerReleased(x, y);
    }

    /** A key press that lasts until the loop thread has taken it. */
    static void key(final int keyCode) throws Exception {
        canvas.keyPressed(keyCode);
        waitFor("key " + keyCode + " taken", new Condition() {
            public boolean holds() {
                return canvas.pendingKey == 0;
            }
        });
        // Release only once pendingKey is back to 0, which marks the loop thread's read of the
        // key.
        canvas.keyReleased(keyCode);
    }

    static MenuScreen menu() {
        return canvas.menuScreen;
    }

    /** Waits for the main menu, after the splash at start. */
    static void waitForMenu() throws Exception {
        waitFor("the menu", new Condition() {
            public boolean holds() {
                // Canvas state 0 holds the menu; menu state 0 is the splash and 1 the main menu.
                return canvas.state == 0 && menu().state == 1;
            }
        });
    }

    /** From the menu, Play (its row moves down when Continue shows), then a tap on the overlay. */
    static void play() throws Exception {
        waitForMenu();
        // Play's row is at y 23, or 65 when Continue takes the top row at y 10; adding 25 lands
        // inside the row.
        tap(400, (menu().gameStarted ? 65 : 23) + 25);
        waitFor("the overlay", new Condition() {
            public boolean holds() {
                // Taps in the overlay's first 15 frames are ignored.
                return canvas.state == 5 && canvas.frameCounter > 15;
            }
        });
        tap(320, 180);
        waitForState(1);
    }

    static void waitForState(final int state) throws Exception {
        waitFor("canvas state " + state, new Condition() {
            public boolean holds() {
                return canvas.state == state;
            }
        });
    }

    static void waitForSubState(final int subState) throws Exception {
        waitFor("sub-state " + subState, new Condition() {
            public boolean holds() throws Exception {
                return subState() == subState;
            }
        });
    }

    /** Back to the main menu by the right soft key, from a game or a menu page. */
    static void home() throws Exception {
        // && binds before ||: in a game, or on a menu page past the main menu.
        if (canvas.state == 1 || canvas.state == 0 && menu().state > 1) {
            key(-7);
        }
        waitForMenu();
    }

    /** Waits until no move is under way: no selection and the grid at rest. */
    static void waitForIdle() throws Exception {
        waitFor("the move to end", new Condition() {
            public boolean holds() throws Exception {
                // A firstRow of -1 means no tile is chosen.
                return subState() == 0 && ((Byte) get("firstRow")).byteValue() == -1;
            }
        });
    }

    /**
     * getDeclaredField finds only fields declared in WordBlastCanvas itself, not inherited ones.
     */
    static Object get(String name) throws Exception {
        Field field = WordBlastCanvas.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(canvas);
    }

    static int subState() throws Exception {
        return ((Integer) get("subState")).intValue();
    }

    static char[][] grid() throws Exception {
        return (char[][]) get("grid");
    }

    /** Centre of a grid tile; row 0 is the bottom row. */
    static int tileX(int col) {
        // A 30 px margin, 60 px per column, 23 px in: column 3 gives 30 + 180 + 23 = 233.
        return 30 + col * 60 + 23;
    }

    static int tileY(int row) {
        // Row 0 sits at y 306 and rows climb 60 px: row 2 gives 306 - 120 + 23 = 209.
        return 306 - row * 60 + 23;
    }
}
