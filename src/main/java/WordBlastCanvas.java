/*
 * Runs a touch-and-key letter-grid word game on a full-screen MIDP canvas, and also draws the
 * pages of its menu. A loop thread started by the constructor ticks about every 35 ms. Each tick
 * it consumes the one-slot pendingKey, advances the current state's timers and grid logic, then
 * asks for a repaint. paint only reads state, subState and the grid. Touch handlers record the
 * hovered tile and the two selected end tiles and switch subState, while word lookup, scoring,
 * swapping and blasting happen in the loop. frameCounter is shared by all of these as timer and
 * animation offset. Game images and the grid are created only by setState(5).
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * state picks the screen: 0 menu, 1 play, 5 the play board under an overlay until the 5 key or a
 * tap, while 3 and 4 draw nothing in paint. subState refines play: 0 idle, 1 swap slide, 2 drag or
 * pending word check, 3 blast and fall, 4 rejected word, 5 tile-by-tile reveal of a new board.
 */
public final class WordBlastCanvas extends Canvas implements Runnable {

    /**
     * Supplies the display used for vibration and its own vibrate call, which the word results
     * use.
     */
    WordBlastMidlet midlet;
    /**
     * Static, so it is created once and shared by every canvas and by the menu screen that
     * receives it.
     */
    private static BitmapFont textRenderer;
    MenuScreen menuScreen;
    private Thread loopThread;
    private long frameStart;
    int state;
    private int subState;
    private int designWidth;
    private int designHeight;
    /**
     * Single key slot. Input callbacks write it, and the loop thread reads and clears it once per
     * frame. keyReleased clears it too, so a press only counts if a frame runs before its release.
     */
    int pendingKey = 0;
    /**
     * The values stored in pendingKey for key codes 6 and 7; keyPressed accepts either sign of
     * those codes.
     */
    int keyLeftCode = 6;
    int keyRightCode = 7;
    /**
     * Incremented once per loop pass and reset on most state and subState changes. Besides timing
     * the splash, sorry and reveal phases, it serves as the pixel offset of the swap slide and,
     * minus the six blast frames, of the falling tiles.
     */
    int frameCounter;
    int screenWidth;
    int screenHeight;
    private Random random;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    private Button homeButton;
    private Button reloadButton;
    byte pendingValue;
    private byte animFrame;
    private byte stage = 4;
    private Image background;
    private Image tileImage;
    private Image selectedTileImage;
    private Image[] blastFrames;
    private Image sorryImage;
    /**
     * Drawn centred over the board while state is 5.
     */
    Image overlayImage;
    private boolean wordReady;
    private WordChecker wordChecker;
    private String currentWord;
    /**
     * Source for the vowel-biased letter draws in resetGrid and in the refill after a blast.
     */
    private char[] vowels = {'A', 'E', 'I', 'O', 'U'};
    /**
     * Indexed [row][col], with row 0 drawn lowest at gridY and each higher row cellSize pixels
     * further up the screen.
     */
    private char[][] grid;
    /**
     * Screen position of the tile at row 0, column 0, set by resetGrid.
     */
    private int gridX;
    private int gridY;
    private int cellSize;
    int score;
    /**
     * Points of the last length bonus, shown as rising text next to the word.
     */
    private byte lastBonus;
    /**
     * Counts down from 100 by 5 per frame, so the bonus text lives for 20 frames.
     */
    private byte bonusAnimTimer;
    private int bonusX;
    private int bonusY;
    /**
     * Tile under the current press; -1 in both fields means none. first and second are the ends of
     * a tap-swap pair or of a dragged word.
     */
    private byte hoverRow;
    private byte hoverCol;
    private byte firstRow;
    private byte firstCol;
    private byte secondRow;
    private byte secondCol;
    /**
     * Pixels a tile travels. For a swap it is the distance between the two tiles. For a blast it
     * is the fall height, a whole number of cells.
     */
    private int slideDistance;
    /**
     * Created on the first accepted word and kept for later words.
     */
    Player catchSound;

    /**
     * Builds the menu with the shared renderer, loads its images and starts the frame loop. state
     * starts at 0, so the first frames run the menu.
     */
    public WordBlastCanvas(WordBlastMidlet midlet) {
        this.setFullScreenMode(true);
        this.midlet = midlet;
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        // Several layout values below come from this 640 by 360 size rather than from getWidth and
        // getHeight: the grid origin, score position and sorry position. Buttons use the real
        // screen size.
        this.designWidth = 640;
        this.designHeight = 360;

        if (this.menuScreen == null) {
            if (textRenderer == null) {
                textRenderer = new BitmapFont();
            }

            this.menuScreen = new MenuScreen(this, textRenderer);
        }

        this.menuScreen.loadImages();
        this.loopThread = new Thread(this);
        this.loopThread.start();
        this.random = new Random();
    }

    /**
     * Vibrates for 300 ms when the menu's vibrate option is on. Any exception from the display
     * call is ignored.
     */
    private void vibrateIfEnabled() {
        if (this.menuScreen.vibrateEnabled) {
            try {
                this.midlet.display.vibrate(300);
            } catch (Exception e) {
            }

        }
    }

    /**
     * Deals fresh letters into the visible rows and clears all selection. It reads tileImage, so
     * setState(5) must already have loaded the game images.
     */
    private void resetGrid() {
        byte row;
        byte col;
        // The reset also restarts the counter that the subState 5 reveal counts tiles with.
        this.frameCounter = 0;
        // Allocated once. The hidden rows keep their old contents across resets.
        if (this.grid == null) {
            this.grid = new char[12][8];
        }

        // only the lower half of the grid is visible; the upper half holds refill letters
        for (row = 0; row < this.grid.length >> 1; ++row) {
            for (col = 0; col < this.grid[row].length; ++col) {
                // The absolute value of nextInt() % 4 is 0 in one case of four. So about a quarter
                // of the letters are forced vowels, on top of the vowels the uniform A-Z draw
                // gives.
                if (Math.abs(this.random.nextInt() % 4) == 0) {
                    this.grid[row][col] = this.vowels[Math.abs(this.random.nextInt() % this.vowels.length)];
                } else {
                    // nextInt() % 26 lies in -25..25, so its absolute value picks one of the 26
                    // capitals.
                    this.grid[row][col] = (char) ('A' + Math.abs(this.random.nextInt() % 26));
                }
            }
        }

        this.gridX = 30;
        // Row 0 sits 54 design pixels above the bottom, at y 306, and rows stack upward from
        // there.
        this.gridY = this.designHeight - 54;
        // The 14-pixel gap between tiles lies outside every hit box in the pointer handlers.
        // Example: a 40-pixel tile gives 54-pixel cells, so row 5 is drawn at 306 - 270 = 36.
        this.cellSize = this.tileImage.getHeight() + 14;
        this.hoverRow = this.hoverCol = -1;
        this.firstRow = this.firstCol = this.secondRow = this.secondCol = -1;
    }

    /**
     * Runs the entry work for the new top-level state and assigns state only after that work is
     * done.
     */
    public final void setState(int newState) {
        switch (newState) {
        case 0:
            // Entering the menu puts the menu screen on its main page, menu state 1.
            this.menuScreen.setState(1);
            break;
        case 3:
            this.frameCounter = 0;
            break;
        case 4:
            this.frameCounter = 0;
            break;
        case 5:
            // homeButton serves as the loaded flag. Images load on the first entry, and again if
            // an earlier attempt threw before the button was created.
            if (this.homeButton == null) {
                try {
                    this.background = Image.createImage("/res/gameBg.jpg");
                    this.tileImage = Image.createImage("/res/button0.png");
                    this.selectedTileImage = Image.createImage("/res/button1.png");
                    this.blastFrames = new Image[6];

                    // Six blast images, read from files numbered 0 to 5.
                    for (byte frame = 0; frame < this.blastFrames.length; ++frame) {
                        this.blastFrames[frame] = Image.createImage("/res/blastanim/" + frame + ".png");
                    }

                    this.homeButton = new Button(this.screenWidth - 112, 0, "/res/homeIcon0.png", "/res/homeIcon1.png");
                    this.reloadButton = new Button(this.screenWidth - 116, this.screenHeight - 99, "/res/reload0.png", "/res/reload1.png");
                    this.sorryImage = Image.createImage("/res/sorry.png");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Each entry deals a new board and clears play selection and input. score keeps its
            // value.
            this.resetGrid();
            this.subState = 0;
            this.frameCounter = 0;
            this.pendingKey = 0;
            (new SoundLoader(this)).start();
            break;
        default:
            break;
        }

        this.state = newState;
    }

    /**
     * Frame loop. It first reacts to the pending key for the current state, then advances timers
     * and game logic, then repaints and sleeps. It stops once loopThread no longer refers to the
     * running thread.
     */
    public final void run() {
        Thread current = Thread.currentThread();
        while (current == this.loopThread) {
            this.frameStart = System.currentTimeMillis();

            try {
                // Every state's counter advances here before its own step, so the phases below see
                // it one higher than the handlers left it.
                ++this.frameCounter;
                switch (this.state) {
                case 0:
                    // The menu receives the slot every frame, including 0 when no key is queued.
                    this.menuScreen.onKeyPressed(this.pendingKey);
                    this.pendingKey = 0;
                    break;
                case 1:
                    // The right code, also queued by the home button and by hideNotify, leaves
                    // play for the menu, which then offers the continue button.
                    if (this.pendingKey == this.keyRightCode) {
                        this.menuScreen.gameStarted = true;
                        this.setState(0);
                        this.pendingKey = 0;
                    }
                    break;
                case 3:
                    this.pendingKey = 0;
                    break;
                case 4:
                    this.pendingKey = 0;
                    break;
                case 5:
                    // The overlay stays at least 15 frames, about half a second, before the 5 key
                    // (also queued by any tap) starts play. setState(1) keeps the board and score
                    // built on entry.
                    if (this.frameCounter > 15 && this.pendingKey == Canvas.KEY_NUM5) {
                        this.setState(1);
                    }

                    this.pendingKey = 0;
                    break;
                default:
                    break;
                }

                switch (this.state) {
                case 0:
                    MenuScreen menu = this.menuScreen;
                    switch (menu.state) {
                    case 0:
                        // leave the splash screen after a while
                        if (menu.view.frameCounter > 60) {
                            // The splash images are released here. paint shows the logo while the
                            // counter is below 40 and the background until 60.
                            menu.logoImage = null;
                            menu.backgroundImage = null;
                            menu.setState(1);
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                case 1:
                    // Steps 100 down to 0 by 5. paint stops drawing the bonus once it drops below
                    // 8.
                    if (this.bonusAnimTimer > 0) {
                        this.bonusAnimTimer = (byte) (this.bonusAnimTimer - 5);
                    }

                    switch (this.subState) {
                    case 1:
                        // The swap slide gains 8 here plus 1 at the top of the loop. It is clamped
                        // to slideDistance so paint never carries a tile past its neighbour.
                        // Example: with 54-pixel cells the counter reads 9, 18, 27, 36, 45, 54,
                        // and the next pass performs the swap.
                        if (this.frameCounter < this.slideDistance) {
                            this.frameCounter += 8;
                            if (this.frameCounter > this.slideDistance) {
                                this.frameCounter = this.slideDistance;
                            }
                            break;
                        }

                        // swap animation finished: exchange the two tiles
                        char swapped = this.grid[this.firstRow][this.firstCol];
                        this.grid[this.firstRow][this.firstCol] = this.grid[this.secondRow][this.secondCol];
                        this.grid[this.secondRow][this.secondCol] = swapped;
                        // Clearing both ends lets the next taps start a new pair.
                        this.firstRow = this.firstCol = this.secondRow = this.secondCol = -1;
                        this.subState = 0;
                        break;
                    case 2:
                        // Runs once per finished drag. pointerReleased sets wordReady only for
                        // words of three or more letters.
                        if (this.wordReady) {
                            if (this.wordChecker == null) {
                                this.wordChecker = new WordChecker();
                            }

                            // The dictionary holds one first letter at a time. It loads on first
                            // use, and is replaced when its first entry starts with a different
                            // letter than the new word. currentWord is lower case, so the test
                            // uses the lower-case letter while loading gets the upper-case one.
                            if (this.wordChecker.words.isEmpty()) {
                                this.wordChecker.loadWordsStartingWith(Character.toUpperCase(this.currentWord.charAt(0)));
                            } else if (!String.valueOf(this.wordChecker.words.elementAt(0)).startsWith("" + this.currentWord.charAt(0))) {
                                this.wordChecker.words.removeAllElements();
                                this.wordChecker.words.setSize(0);
                                // The old list is emptied and collection is requested so its words
                                // can be reclaimed before the next letter's list is read.
                                System.gc();
                                System.gc();
                                this.wordChecker.loadWordsStartingWith(Character.toUpperCase(this.currentWord.charAt(0)));
                            }

                            // A hit scores 10 points per letter and starts the blast. A miss shows
                            // the sorry image in subState 4 and vibrates.
                            if (this.wordChecker.words.contains(this.currentWord)) {
                                // Every cell of the top stored row, index grid.length - 1, is set
                                // to character 0 before the refill below.
                                for (int row = this.grid.length >> 1; row < this.grid.length; ++row) {
                                    for (byte col = 0; col < this.grid[0].length; ++col) {
                                        this.grid[this.grid.length - 1][col] = 0;
                                    }
                                }

                                // generate refill letters above the visible grid
                                int refillRow = this.grid.length >> 1;
                                this.slideDistance = 0;

                                // For a horizontal word, each blasted column gets one new letter
                                // in row 6, and the fall is one cell. For a vertical word of n
                                // letters, its column gets n new letters in rows 6 to 5 + n, and
                                // the fall is n cells. Example: a word in rows 1 to 3 of column 2
                                // fills rows 6, 7 and 8 and sets slideDistance to 3 * cellSize.
                                for (byte col = 0; col < this.grid[0].length; ++col) {
                                    for (byte row = 0; row < this.grid.length; ++row) {
                                        if (this.firstRow == this.secondRow && row == this.firstRow) {
                                            if (col >= this.secondCol && col <= this.firstCol || col >= this.firstCol && col <= this.secondCol) {
                                                // Refill letters are forced vowels in one case of
                                                // two, against one of four at reset.
                                                if (Math.abs(this.random.nextInt() % 2) == 0) {
                                                    this.grid[refillRow][col] = this.vowels[Math.abs(this.random.nextInt() % this.vowels.length)];
                                                } else {
                                                    this.grid[refillRow][col] = (char) ('A' + Math.abs(this.random.nextInt() % 26));
                                                }
                                            }

                                            // Set on every column of the word's row, so the fall
                                            // stays one cell however long the word is.
                                            this.slideDistance = this.cellSize;
                                        } else if (this.firstCol == this.secondCol && col == this.firstCol && (row >= this.secondRow && row <= this.firstRow || row >= this.firstRow && row <= this.secondRow)) {
                                            if (Math.abs(this.random.nextInt() % 2) == 0) {
                                                this.grid[refillRow][col] = this.vowels[Math.abs(this.random.nextInt() % this.vowels.length)];
                                            } else {
                                                this.grid[refillRow][col] = (char) ('A' + Math.abs(this.random.nextInt() % 26));
                                            }

                                            // Each refill letter of a vertical word lands one row
                                            // higher and adds one cell to the fall.
                                            ++refillRow;
                                            this.slideDistance += this.cellSize;
                                        }
                                    }
                                }

                                // Restarting at frame 0 also triggers the one-time bonus, sound
                                // and vibration in subState 3.
                                this.animFrame = 0;
                                // Example: a five-letter word scores 50 here and 50 more as its
                                // length bonus in subState 3.
                                this.score += this.currentWord.length() * 10;
                                this.subState = 3;
                            } else {
                                this.subState = 4;
                                this.midlet.vibrate();
                            }

                            // The restarted counter times the blast in subState 3 or the sorry
                            // display in subState 4.
                            this.frameCounter = 0;
                            this.wordReady = false;
                        }
                        break;
                    case 3:
                        // The blast runs while the counter is below the six blast frames. The fall
                        // follows while the counter runs up to 6 + slideDistance.
                        if (this.frameCounter >= this.blastFrames.length) {
                            // Fall finished. The counter is clamped to its end value and the grid
                            // is shifted to match what paint showed.
                            if (this.frameCounter > this.blastFrames.length + this.slideDistance) {
                                this.frameCounter = this.blastFrames.length + this.slideDistance;

                                // drop the tiles above the blasted word into place
                                for (byte col = 0; col < this.grid[0].length; ++col) {
                                    boolean blasted = false;

                                    for (byte row = 0; row < this.grid.length - this.slideDistance / this.cellSize; ++row) {
                                        if (this.firstRow == this.secondRow && row == this.firstRow) {
                                            if (col >= this.secondCol && col <= this.firstCol || col >= this.firstCol && col <= this.secondCol) {
                                                blasted = true;
                                            }
                                        } else if (this.firstCol == this.secondCol && col == this.firstCol) {
                                            if (row >= this.secondRow && row <= this.firstRow || row >= this.firstRow && row <= this.secondRow) {
                                                blasted = true;
                                                this.grid[row][col] = this.grid[row + this.slideDistance / this.cellSize][col];
                                            } else if (blasted) {
                                                this.grid[row][col] = this.grid[row + this.slideDistance / this.cellSize][col];
                                            }
                                        } else if (blasted) {
                                            this.grid[row - 1][col] = this.grid[row][col];
                                        }
                                    }
                                }

                                this.firstRow = this.firstCol = this.secondRow = this.secondCol = -1;
                                this.subState = 0;
                                break;
                            }

                            // The fall advances a quarter of slideDistance per frame plus the
                            // loop's 1. Example: with 54-pixel cells it adds 13, so from 6 the
                            // counter reads 19, 33, 47 and 61, and the next pass ends the fall.
                            this.frameCounter += this.slideDistance >> 2;
                            break;
                        }

                        // Only the first blast frame runs this, so bonus, sound and vibration
                        // happen once per word.
                        if (this.animFrame == 0) {
                            // long words earn a bonus shown next to the word
                            if (this.currentWord.length() > 4) {
                                // The bonus is length times 10, so a five-letter word adds 50. It
                                // fits a byte because a word spans at most eight tiles.
                                this.lastBonus = (byte) (this.currentWord.length() * 10);
                                this.score += this.lastBonus;
                                // The bonus sits over the word's middle tile: half the length in
                                // cells from the first tile toward the second, upward on screen
                                // when firstRow is below secondRow. The last term centres a digit
                                // glyph vertically in the tile; the subtraction binds before the
                                // shift. Example: a five-letter word from column 1 rightward puts
                                // it over column 3.
                                if (this.firstCol == this.secondCol) {
                                    if (this.firstRow < this.secondRow) {
                                        this.bonusX = this.gridX + this.firstCol * this.cellSize;
                                        this.bonusY = this.gridY - this.firstRow * this.cellSize - (this.currentWord.length() >> 1) * this.cellSize + (this.selectedTileImage.getHeight() - WordBlastCanvas.textRenderer.digitCellSizes[2] >> 1);
                                    } else {
                                        this.bonusX = this.gridX + this.firstCol * this.cellSize;
                                        this.bonusY = this.gridY - this.firstRow * this.cellSize + (this.currentWord.length() >> 1) * this.cellSize + (this.selectedTileImage.getHeight() - WordBlastCanvas.textRenderer.digitCellSizes[2] >> 1);
                                    }
                                } else if (this.firstCol < this.secondCol) {
                                    this.bonusX = this.gridX + this.firstCol * this.cellSize + (this.currentWord.length() >> 1) * this.cellSize;
                                    this.bonusY = this.gridY - this.firstRow * this.cellSize + (this.selectedTileImage.getHeight() - WordBlastCanvas.textRenderer.digitCellSizes[2] >> 1);
                                } else {
                                    this.bonusX = this.gridX + this.firstCol * this.cellSize - (this.currentWord.length() >> 1) * this.cellSize;
                                    this.bonusY = this.gridY - this.firstRow * this.cellSize + (this.selectedTileImage.getHeight() - WordBlastCanvas.textRenderer.digitCellSizes[2] >> 1);
                                }

                                // Starts the rising bonus text.
                                this.bonusAnimTimer = 100;
                            }

                            if (this.menuScreen.soundEnabled) {
                                // Sound failures are swallowed, and the blast goes on silently.
                                try {
                                    // The first accepted word builds, realizes and prefetches the
                                    // player from the wav resource. Later words only restart it.
                                    if (this.catchSound == null) {
                                        this.catchSound = Manager.createPlayer(this.getClass().getResourceAsStream("/res/sounds/iconCatched.wav"), "audio/x-wav");
                                        // A sound that is already playing is not started again,
                                        // so two quick words do not overlap.
                                        if (this.catchSound.getState() != Player.STARTED) {
                                            this.catchSound.realize();
                                            this.catchSound.prefetch();
                                            this.catchSound.start();
                                        }
                                    } else if (this.catchSound.getState() != Player.STARTED) {
                                        this.catchSound.start();
                                    }
                                } catch (Exception e) {
                                }
                            }

                            // An accepted word vibrates, as a rejected one does.
                            this.midlet.vibrate();
                        }

                        // Shows one blast image per frame and holds the last of the six.
                        if (this.animFrame < this.blastFrames.length - 1) {
                            ++this.animFrame;
                        }
                        break;
                    case 4:
                        // The sorry image stays for 40 frames, about 1.4 seconds. A tap after 10
                        // frames cuts this short by raising the counter to 50.
                        if (this.frameCounter > 40) {
                            this.firstRow = this.firstCol = this.secondRow = this.secondCol = -1;
                            this.subState = 0;
                        }
                        break;
                    case 5:
                        // The reveal takes one frame per visible tile: 6 rows of 8 give 48 frames.
                        if (this.frameCounter > (this.grid.length >> 1) * this.grid[0].length) {
                            this.firstRow = this.firstCol = this.secondRow = this.secondCol = -1;
                            this.subState = 0;
                        }
                        break;
                    default:
                        break;
                    }
                    break;
                default:
                    break;
                }

                // The elapsed time is stored back into frameStart. Sleeping the remainder keeps
                // frames at no less than 35 ms, about 28 per second, and slower frames run back to
                // back.
                this.repaint();
                this.frameStart = System.currentTimeMillis() - this.frameStart;
                if (this.frameStart < 35L) {
                    Thread.sleep(35L - this.frameStart);
                }
            } catch (Exception e) {
                // An exception in one frame is printed, and the loop carries on with the next
                // frame.
                e.printStackTrace();
            }
        }

    }

    /**
     * Draws from state, subState, the grid and the counters only. Besides drawing, it changes just
     * the Graphics clip and font.
     */
    public final void paint(Graphics g) {
        switch (this.state) {
        case 0:
            MenuScreen menu = this.menuScreen;
            g.setFont(menu.font);
            switch (menu.state) {
            case 0:
                if (menu.view.frameCounter < 40) {
                    g.setColor(0xFFFFFF);
                    g.fillRect(0, 0, menu.width, menu.height);
                    g.drawImage(menu.logoImage, menu.width >> 1, menu.height >> 1, Graphics.HCENTER | Graphics.VCENTER);
                    return;
                }
                g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                return;
            case 1:
                g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // The continue button appears only after a game has been left for the menu.
                g.drawImage(menu.menuLogoImage, 27, 96, Graphics.TOP | Graphics.LEFT);
                if (menu.gameStarted) {
                    menu.continueButton.paint(g);
                }

                menu.playButton.paint(g);
                menu.optionButton.paint(g);
                menu.helpButton.paint(g);
                menu.aboutButton.paint(g);
                menu.exitButton.paint(g);
                return;
            case 2:
                g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                // Each sub-page uses the first image of the button that opened it as its title,
                // centred at y 43.
                g.drawImage(menu.optionButton.images[0], menu.width >> 1, 43, Graphics.HCENTER | Graphics.VCENTER);
                if (menu.soundEnabled) {
                    menu.soundOnButton.paint(g);
                } else {
                    menu.soundOffButton.paint(g);
                }

                if (menu.vibrateEnabled) {
                    menu.vibrateOnButton.paint(g);
                } else {
                    menu.vibrateOffButton.paint(g);
                }

                menu.homeButton.paint(g);
                return;
            case 3:
                g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(menu.helpButton.images[0], menu.width >> 1, 43, Graphics.HCENTER | Graphics.VCENTER);
                // The help text is clipped to the panel and offset by labelY, which pointerDragged
                // scrolls. The full-screen clip is restored afterwards.
                g.setClip(menu.helpPanel.x, menu.helpPanel.y, menu.helpPanel.width, menu.helpPanel.height);
                g.drawImage(menu.helpTextImage, menu.helpPanel.labelX, menu.helpPanel.labelY, Graphics.TOP | Graphics.LEFT);
                g.setClip(0, 0, menu.width, menu.height);
                // Help and about break out to draw the home button after the switch. The options
                // page draws it itself and returns.
                break;
            case 4:
                g.drawImage(menu.backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(menu.aboutButton.images[0], menu.width >> 1, 43, Graphics.HCENTER | Graphics.VCENTER);
                if (menu.aboutLogoImage != null) {
                    g.drawImage(menu.aboutLogoImage, menu.width >> 1, (menu.height >> 1) + 30, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            default:
                return;
            }

            menu.homeButton.paint(g);
            return;
        case 1:
        case 5:
            // Play and the state-5 overlay share this board drawing; state 5 adds the overlay
            // image at the end.
            g.setFont(this.font);
            g.drawImage(this.background, 0, 0, Graphics.TOP | Graphics.LEFT);
            this.reloadButton.paint(g);
            this.homeButton.paint(g);
            // The score is drawn at x 574, y 192 in design coordinates.
            textRenderer.drawText("" + this.score, g, this.designWidth - 66, 192, 0, 1);
            byte row;
            byte col;
            switch (this.subState) {
            case 0:
                // Only rows 0..5 are drawn.
                for (row = 0; row < this.grid.length >> 1; ++row) {
                    for (col = 0; col < this.grid[row].length; ++col) {
                        // The hovered tile and the selected ends use the highlighted image.
                        // Letters sit 7 pixels below the tile top.
                        if (this.hoverRow == row && this.hoverCol == col || this.firstRow == row && this.firstCol == col || this.secondRow == row && this.secondCol == col) {
                            g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                        } else {
                            g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                        }

                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                    }
                }
                break;
            case 1:
                for (row = 0; row < this.grid.length >> 1; ++row) {
                    for (col = 0; col < this.grid[row].length; ++col) {
                        // The two swapping tiles are skipped here and drawn afterwards, on top,
                        // with their offset.
                        if ((this.firstRow != row || this.firstCol != col) && (this.secondRow != row || this.secondCol != col)) {
                            g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                            textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                        }
                    }
                }

                // the two swapped tiles slide towards each other
                row = this.firstRow;
                col = this.firstCol;
                // Each tile moves frameCounter pixels toward the other. Screen y grows downward
                // while rows count upward, so the tile in the higher-numbered row moves down by
                // adding the counter.
                if (this.firstRow == this.secondRow) {
                    if (this.firstCol > this.secondCol) {
                        g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize - this.frameCounter, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize - this.frameCounter, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                    } else {
                        g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize + this.frameCounter, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize + this.frameCounter, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                    }
                } else if (this.firstCol == this.secondCol) {
                    if (this.firstRow > this.secondRow) {
                        g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + this.frameCounter, Graphics.TOP | Graphics.LEFT);
                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + this.frameCounter + 7, 0, this.tileImage.getWidth(), 1);
                    } else {
                        g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize - this.frameCounter, Graphics.TOP | Graphics.LEFT);
                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize - this.frameCounter + 7, 0, this.tileImage.getWidth(), 1);
                    }
                }

                row = this.secondRow;
                col = this.secondCol;
                if (this.secondRow == this.firstRow) {
                    if (this.secondCol > this.firstCol) {
                        g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize - this.frameCounter, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize - this.frameCounter, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                        break;
                    } else {
                        g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize + this.frameCounter, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize + this.frameCounter, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                        break;
                    }
                } else if (this.secondCol == this.firstCol) {
                    if (this.secondRow > this.firstRow) {
                        g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + this.frameCounter, Graphics.TOP | Graphics.LEFT);
                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + this.frameCounter + 7, 0, this.tileImage.getWidth(), 1);
                        break;
                    } else {
                        g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize - this.frameCounter, Graphics.TOP | Graphics.LEFT);
                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize - this.frameCounter + 7, 0, this.tileImage.getWidth(), 1);
                        break;
                    }
                }
                break;
            case 2:
            case 4:
                // While dragging (2) and after a rejected word (4), the straight run between the
                // two ends is highlighted. A diagonal pair matches neither branch, so nothing is
                // highlighted.
                for (row = 0; row < this.grid.length >> 1; ++row) {
                    for (col = 0; col < this.grid[row].length; ++col) {
                        if (this.firstRow == this.secondRow && row == this.firstRow) {
                            if (col >= this.secondCol && col <= this.firstCol || col >= this.firstCol && col <= this.secondCol) {
                                g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                            }

                            textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                        } else if (this.firstCol == this.secondCol && col == this.firstCol) {
                            if (row >= this.secondRow && row <= this.firstRow || row >= this.firstRow && row <= this.secondRow) {
                                g.drawImage(this.selectedTileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                            } else {
                                g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                            }

                            textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                        } else {
                            g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                            textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                        }
                    }
                }

                if (this.subState == 4) {
                    // The sorry image is centred at x 262, halfway down the design height.
                    g.drawImage(this.sorryImage, 262, this.designHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case 3:
                // Unlike the other cases, all 12 rows are drawn, so refill rows above the board
                // slide down too. While the counter is below six, blasted tiles show the blast
                // image. After that they are left blank, and every tile above them in the same
                // column is drawn frameCounter - 6 pixels lower.
                for (col = 0; col < this.grid[0].length; ++col) {
                    boolean blasted = false;

                    for (row = 0; row < this.grid.length; ++row) {
                        if (this.firstRow == this.secondRow && row == this.firstRow) {
                            if (col >= this.secondCol && col <= this.firstCol || col >= this.firstCol && col <= this.secondCol) {
                                if (this.frameCounter < this.blastFrames.length) {
                                    // Half the size difference centres a larger blast image on the
                                    // tile; the subtraction binds before the shift.
                                    g.drawImage(this.blastFrames[this.animFrame], this.gridX + col * this.cellSize - (this.blastFrames[this.animFrame].getWidth() - this.tileImage.getWidth() >> 1), this.gridY - row * this.cellSize - (this.blastFrames[this.animFrame].getHeight() - this.tileImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                                } else {
                                    blasted = true;
                                }
                            } else {
                                g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                                textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                            }
                        } else if (this.firstCol == this.secondCol && col == this.firstCol) {
                            if (row >= this.secondRow && row <= this.firstRow || row >= this.firstRow && row <= this.secondRow) {
                                if (this.frameCounter < this.blastFrames.length) {
                                    g.drawImage(this.blastFrames[this.animFrame], this.gridX + col * this.cellSize - (this.blastFrames[this.animFrame].getWidth() - this.tileImage.getWidth() >> 1), this.gridY - row * this.cellSize - (this.blastFrames[this.animFrame].getHeight() - this.tileImage.getHeight() >> 1), Graphics.TOP | Graphics.LEFT);
                                } else {
                                    blasted = true;
                                }
                            } else if (blasted) {
                                g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + (this.frameCounter - this.blastFrames.length), Graphics.TOP | Graphics.LEFT);
                                textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7 + (this.frameCounter - this.blastFrames.length), 0, this.tileImage.getWidth(), 1);
                            } else {
                                g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                                textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                            }
                        } else if (blasted) {
                            g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + (this.frameCounter - this.blastFrames.length), Graphics.TOP | Graphics.LEFT);
                            textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7 + (this.frameCounter - this.blastFrames.length), 0, this.tileImage.getWidth(), 1);
                        } else {
                            g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                            textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                        }
                    }
                }
                break;
            case 5:
                // reveal the new grid tile by tile
                int remaining = this.frameCounter;

                // Draws only the first frameCounter tiles in row order, bottom row first, so the
                // board fills one tile per frame.
                for (row = 0; row < this.grid.length >> 1 && remaining > 0; ++row) {
                    col = 0;

                    while (col < this.grid[row].length && remaining > 0) {
                        g.drawImage(this.tileImage, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize, Graphics.TOP | Graphics.LEFT);
                        textRenderer.drawWrapped("" + this.grid[row][col], g, this.gridX + col * this.cellSize, this.gridY - row * this.cellSize + 7, 0, this.tileImage.getWidth(), 1);
                        --remaining;
                        ++col;
                    }
                }
                break;
            default:
                break;
            }

            // Draws the bonus text bonusAnimTimer >> 3 times at one spot: 12 times at 100, and not
            // at all once the timer is below 8. It rises 100 - timer pixels above bonusY.
            if (this.bonusAnimTimer > 0) {
                for (byte i = 0; i < this.bonusAnimTimer >> 3; ++i) {
                    textRenderer.drawText("+" + this.lastBonus, g, this.bonusX, this.bonusY - (100 - this.bonusAnimTimer), 1, 0);
                }
            }

            if (this.state == 5) {
                g.drawImage(this.overlayImage, 262, this.designHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
            }
            break;
        // State 4 draws nothing here.
        case 4:
            return;
        default:
            break;
        }
    }

    /**
     * Maps a raw key into a fixed set of codes in pendingKey. Keys outside the set leave the slot
     * unchanged.
     */
    protected final void keyPressed(int keyCode) {
        while (true) {
            // Codes 6 and 7 are matched by magnitude, so 6 and -6 both give the left code.
            if (Math.abs(keyCode) == 6) {
                this.pendingKey = this.keyLeftCode;
                return;
            }

            if (Math.abs(keyCode) == 7) {
                this.pendingKey = this.keyRightCode;
                return;
            }

            if (keyCode == Canvas.KEY_NUM2) {
                this.pendingKey = Canvas.KEY_NUM2;
                return;
            }

            if (keyCode == Canvas.KEY_NUM4) {
                this.pendingKey = Canvas.KEY_NUM4;
                return;
            }

            if (keyCode == Canvas.KEY_NUM5) {
                this.pendingKey = Canvas.KEY_NUM5;
                return;
            }

            if (keyCode == Canvas.KEY_NUM6) {
                this.pendingKey = Canvas.KEY_NUM6;
                return;
            }

            if (keyCode == Canvas.KEY_NUM8) {
                this.pendingKey = Canvas.KEY_NUM8;
                return;
            }

            if (keyCode == Canvas.KEY_STAR) {
                this.pendingKey = Canvas.KEY_STAR;
                return;
            }

            if (keyCode == Canvas.KEY_POUND) {
                this.pendingKey = Canvas.KEY_POUND;
                return;
            }

            // map game actions onto the number keys
            switch (this.getGameAction(keyCode)) {
            case Canvas.UP:
                // Directions re-enter keyPressed with the matching number key, which the tests
                // above then store.
                this.keyPressed(Canvas.KEY_NUM2);
                return;
            case Canvas.LEFT:
                this.keyPressed(Canvas.KEY_NUM4);
                return;
            case Canvas.RIGHT:
                this.keyPressed(Canvas.KEY_NUM6);
                return;
            case Canvas.DOWN:
                this.keyPressed(Canvas.KEY_NUM8);
                return;
            case Canvas.FIRE:
                // Fire is retried as the 5 key by looping instead of recursing, and then matches
                // the KEY_NUM5 test.
                keyCode = Canvas.KEY_NUM5;
                continue;
            default:
                return;
            }
        }
    }

    /**
     * If the canvas is hidden during idle play, the right code is queued, so the loop returns to
     * the menu with continue offered.
     */
    protected final void hideNotify() {
        if (this.state == 1) {
            switch (this.subState) {
            case 0:
                this.pendingKey = this.keyRightCode;
                break;
            default:
                break;
            }
        }

    }

    /**
     * Any release cancels a key the loop has not yet read.
     */
    protected final void keyReleased(int keyCode) {
        this.pendingKey = 0;
    }

    /**
     * Held keys produce no repeats.
     */
    protected final void keyRepeated(int keyCode) {
    }

    /**
     * Routes a touch to the current menu page or, during idle play, to the buttons and the grid.
     * It records what was hit: the menu item, option row, scroll anchor or hovered tile.
     */
    protected final void pointerPressed(int x, int y) {
        switch (this.state) {
        case 0:
            MenuScreen menu = this.menuScreen;
            boolean pressed = false;
            switch (menu.state) {
            case 0:
                return;
            case 1:
                // Buttons are tested top-down, and the first hit wins. selectedItem numbers them
                // continue 0, play 1, options 2, help 3, about 4, exit 5. Continue is tested only
                // after a game was left.
                if (menu.gameStarted && (pressed = menu.continueButton.handlePress(x, y))) {
                    menu.selectedItem = 0;
                }

                if (!pressed) {
                    if (!menu.playButton.handlePress(x, y)) {
                        if (!menu.optionButton.handlePress(x, y)) {
                            if (!menu.helpButton.handlePress(x, y)) {
                                if (!menu.aboutButton.handlePress(x, y)) {
                                    if (menu.exitButton.handlePress(x, y)) {
                                        menu.selectedItem = 5;
                                    }
                                    return;
                                }

                                menu.selectedItem = 4;
                                return;
                            }

                            menu.selectedItem = 3;
                            return;
                        }

                        menu.selectedItem = 2;
                        return;
                    }

                    menu.selectedItem = 1;
                }
                return;
            case 2:
                // Only the button for the current sound or vibrate setting responds. A hit marks
                // its option row, 0 for sound and 1 for vibrate.
                if (menu.soundEnabled) {
                    if (menu.soundOnButton.handlePress(x, y)) {
                        menu.optionRow = 0;
                    }
                } else if (menu.soundOffButton.handlePress(x, y)) {
                    menu.optionRow = 0;
                }

                if (menu.vibrateEnabled) {
                    if (pressed = menu.vibrateOnButton.handlePress(x, y)) {
                        menu.optionRow = 1;
                    }
                } else if (pressed = menu.vibrateOffButton.handlePress(x, y)) {
                    menu.optionRow = 1;
                }

                // The home button is tried only when no vibrate button was hit.
                if (!pressed) {
                    menu.homeButton.handlePress(x, y);
                }
                return;
            case 3:
                pressed = menu.helpPanel.handlePress(x, y);
                // a touch on the right edge of the help panel starts scrolling
                if (!pressed && x > menu.width - 30 && y > menu.helpPanel.y && y < menu.helpPanel.y + menu.helpPanel.height) {
                    // pressY is the anchor from which pointerDragged measures each scroll step.
                    menu.helpPanel.pressY = y;
                }

                if (!pressed) {
                    menu.homeButton.handlePress(x, y);
                }
                return;
            case 4:
                menu.homeButton.handlePress(x, y);
                return;
            default:
                return;
            }
        case 1:
            switch (this.subState) {
            case 0:
                // A touch on neither button starts a new selection: the word is cleared, and the
                // tile under the finger becomes the hovered tile.
                if (!this.homeButton.handlePress(x, y) && !this.reloadButton.handlePress(x, y)) {
                    this.currentWord = "";
                    if (x > this.gridX && x < this.gridX + this.grid[0].length * this.cellSize) {
                        for (byte row = 0; row < this.grid.length >> 1; ++row) {
                            for (byte col = 0; col < this.grid[row].length; ++col) {
                                // The hit test uses strict bounds over the tile image only, so
                                // tile edges and the gaps between tiles hit nothing.
                                if (x > this.gridX + col * this.cellSize && x < this.gridX + col * this.cellSize + this.tileImage.getWidth() && y > this.gridY - row * this.cellSize && y < this.gridY - row * this.cellSize + this.tileImage.getHeight()) {
                                    this.hoverRow = row;
                                    this.hoverCol = col;
                                    // Setting row to 50 ends the outer loop once the break ends
                                    // the inner one.
                                    row = 50;
                                    break;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
            }
            break;
        default:
            break;
        }
    }

    /**
     * Completes what the press and drag began: button releases, tap-to-swap, the end of a dragged
     * word, and taps that skip timed screens.
     */
    protected final void pointerReleased(int x, int y) {
        switch (this.state) {
        case 0:
            this.menuScreen.onPointerReleased(x, y);
            return;
        case 1:
            switch (this.subState) {
            case 0:
                // Home queues the right code, and the loop then returns to the menu.
                if (this.homeButton.handleRelease(x, y)) {
                    this.pendingKey = this.keyRightCode;
                } else if (this.reloadButton.handleRelease(x, y)) {
                    // A reload costs 10 points without going below 0. It deals a new board, shown
                    // tile by tile; resetGrid also restarts the counter the reveal uses.
                    this.score -= 10;
                    if (this.score < 0) {
                        this.score = 0;
                    }

                    this.subState = 5;
                    this.resetGrid();
                } else if (this.hoverRow != -1 && this.hoverCol != -1 && x > this.gridX && x < this.gridX + this.grid[0].length * this.cellSize) {
                    for (byte row = 0; row < this.grid.length >> 1; ++row) {
                        for (byte col = 0; col < this.grid[row].length; ++col) {
                            if (x > this.gridX + col * this.cellSize && x < this.gridX + col * this.cellSize + this.tileImage.getWidth() && y > this.gridY - row * this.cellSize && y < this.gridY - row * this.cellSize + this.tileImage.getHeight()) {
                                if (this.hoverRow == row && this.hoverCol == col) {
                                    if (this.firstRow == -1 && this.firstCol == -1) {
                                        this.firstRow = this.hoverRow;
                                        this.firstCol = this.hoverCol;
                                    } else if (this.secondRow == -1 && this.secondCol == -1) {
                                        this.secondRow = this.hoverRow;
                                        this.secondCol = this.hoverCol;
                                        if (this.firstRow == this.secondRow && this.firstCol == this.secondCol || this.firstRow != this.secondRow && this.firstCol != this.secondCol) {
                                            this.firstRow = this.secondRow = this.firstCol = this.secondCol = -1;
                                            this.frameCounter = 0;
                                        } else {
                                            if (this.firstRow == this.secondRow) {
                                                this.slideDistance = Math.abs(this.firstCol - this.secondCol) * this.cellSize;
                                            } else {
                                                this.slideDistance = Math.abs(this.firstRow - this.secondRow) * this.cellSize;
                                            }

                                            this.frameCounter = 0;
                                            // only neighbouring tiles can be swapped
                                            if (this.slideDistance == this.cellSize) {
                                                this.subState = 1;
                                            } else {
                                                this.firstRow = this.secondRow = this.firstCol = this.secondCol = -1;
                                                this.frameCounter = 0;
                                            }
                                        }
                                    }
                                }

                                row = 50;
                                break;
                            }
                        }
                    }
                }

                // Hover ends with every release in idle play.
                this.hoverRow = this.hoverCol = -1;
                break;
            case 2:
                // At the end of a drag, a diagonal or zero-length selection is dropped.
                if (this.firstRow == this.secondRow && this.firstCol == this.secondCol || this.firstRow != this.secondRow && this.firstCol != this.secondCol) {
                    this.firstRow = this.secondRow = this.firstCol = this.secondCol = -1;
                    this.subState = 0;
                    this.frameCounter = 0;
                    break;
                }

                // collect the letters between the two selected tiles
                this.currentWord = "";
                // Letters are read from the first tile toward the second. Example: a drag from
                // column 5 to column 3 of row 2 reads grid[2][5], grid[2][4], grid[2][3]. Down a
                // column, a drag from a lower to a higher row reads upward on screen.
                if (Math.abs(this.firstRow - this.secondRow) == 0) {
                    if (this.firstCol < this.secondCol) {
                        for (byte col = this.firstCol; col <= this.secondCol; ++col) {
                            this.currentWord = "" + this.currentWord + this.grid[this.firstRow][col];
                        }
                    } else {
                        for (byte col = this.firstCol; col >= this.secondCol; --col) {
                            this.currentWord = "" + this.currentWord + this.grid[this.firstRow][col];
                        }
                    }
                } else if (Math.abs(this.firstCol - this.secondCol) == 0) {
                    if (this.firstRow < this.secondRow) {
                        for (byte row = this.firstRow; row <= this.secondRow; ++row) {
                            this.currentWord = "" + this.currentWord + this.grid[row][this.firstCol];
                        }
                    } else {
                        for (byte row = this.firstRow; row >= this.secondRow; --row) {
                            this.currentWord = "" + this.currentWord + this.grid[row][this.firstCol];
                        }
                    }
                }

                // The lower-case word is what the loop looks up in the dictionary.
                this.currentWord = this.currentWord.toLowerCase();
                // Words of three or more letters pass to the loop through wordReady. Shorter drags
                // are dropped at once.
                if (this.currentWord.length() > 2) {
                    this.wordReady = true;
                    break;
                }

                this.firstRow = this.secondRow = this.firstCol = this.secondCol = -1;
                this.subState = 0;
                this.frameCounter = 0;
                break;
            case 4:
                // A tap after 10 frames of the sorry image makes the loop end it on its next pass.
                if (this.frameCounter > 10) {
                    this.frameCounter = 50;
                }
                break;
            default:
                break;
            }

            this.hoverRow = this.hoverCol = -1;
            return;
        case 3:
            if (this.frameCounter > 25) {
                if (this.stage == 0) {
                    if (((Button) null).handleRelease(x, y)) {
                        this.pendingKey = Canvas.KEY_NUM5;
                        return;
                    }

                    if (((Button) null).handleRelease(x, y)) {
                        this.pendingKey = Canvas.KEY_NUM5;
                        return;
                    }
                    break;
                }

                if (((Button) null).handleRelease(x, y)) {
                    this.pendingKey = Canvas.KEY_NUM5;
                    return;
                }

                if (((Button) null).handleRelease(x, y)) {
                    this.pendingKey = Canvas.KEY_NUM5;
                }
            }
            break;
        case 4:
            if (this.frameCounter > 25) {
                if (((Button) null).handleRelease(x, y)) {
                    this.pendingKey = Canvas.KEY_NUM5;
                } else if (((Button) null).handleRelease(x, y)) {
                    this.pendingKey = Canvas.KEY_NUM5;
                }
            }

            if (this.pendingKey == 0) {
                return;
            }
            break;
        case 5:
            // Any release queues the 5 key, which the loop acts on once 15 frames have passed.
            this.pendingKey = Canvas.KEY_NUM5;
            return;
        default:
            break;
        }

    }

    /**
     * In the menu, scrolls the help page. During play, turns a drag away from the pressed tile
     * into a word selection.
     */
    protected final void pointerDragged(int x, int y) {
        switch (this.state) {
        case 0:
            MenuScreen menu = this.menuScreen;
            // scroll the help text
            if (menu.state == 3 && menu.helpPanel.scrolling && menu.helpPanel.state == 1) {
                menu.helpPanel.labelY += y - menu.helpPanel.pressY;
                menu.helpPanel.pressY = y;
                // labelY is clamped between panel.y, where the text top meets the panel top, and
                // panel.y minus the hidden text height. Example: a panel at y 80, 200 high, with
                // text 500 high, gives a range of -220 to 80.
                if (menu.helpPanel.labelY > menu.helpPanel.y) {
                    menu.helpPanel.labelY = menu.helpPanel.y;
                } else if (menu.helpPanel.labelY < menu.helpPanel.y - (menu.helpTextImage.getHeight() - menu.helpPanel.height)) {
                    menu.helpPanel.labelY = menu.helpPanel.y - (menu.helpTextImage.getHeight() - menu.helpPanel.height);
                }
            }
            return;
        case 1:
            switch (this.subState) {
            case 0:
            case 2:
                // Applies only while no word awaits checking, and only if the press landed on a
                // tile.
                if (!this.wordReady && this.hoverRow != -1 && this.hoverCol != -1 && x > this.gridX && x < this.gridX + this.grid[0].length * this.cellSize) {
                    for (byte row = 0; row < this.grid.length >> 1; ++row) {
                        for (byte col = 0; col < this.grid[row].length; ++col) {
                            if (x > this.gridX + col * this.cellSize && x < this.gridX + col * this.cellSize + this.tileImage.getWidth() && y > this.gridY - row * this.cellSize && y < this.gridY - row * this.cellSize + this.tileImage.getHeight()) {
                                // Any tile other than the pressed one, diagonal too, becomes the
                                // second end and enters subState 2. The end follows the finger on
                                // every move, and pointerReleased checks the shape.
                                if (Math.abs(row - this.hoverRow) > 0 || Math.abs(col - this.hoverCol) > 0) {
                                    this.firstRow = this.hoverRow;
                                    this.firstCol = this.hoverCol;
                                    this.secondRow = row;
                                    this.secondCol = col;
                                    this.frameCounter = 0;
                                    this.subState = 2;
                                }

                                // Stops at the first tile hit.
                                row = 50;
                                break;
                            }
                        }
                    }
                }
                return;
            default:
                return;
            }
        default:
            break;
        }

    }
}
