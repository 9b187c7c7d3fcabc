/*
 * Runs the menu as a small state machine: 0 after loadImages ignores pointer input, 1 is the main
 * list, 2 toggles sound and vibrate, 3 shows a help panel, and 4 is left through the home button
 * or the right soft key. setState loads images and builds buttons lazily, and must reach state 1
 * before pointer input there, since that is where the buttons are created. Pointer releases and
 * key presses change selectedItem, the toggles or the state. activateSelected carries out
 * selectedItem, writing overlayImage, score, pendingValue and the game state on the shared canvas,
 * or exiting the midlet. Every key press clears the canvas's pendingKey.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class MenuScreen {

    /**
     * Shared canvas whose fields this class reads and writes.
     */
    WordBlastCanvas view;
    int state;
    int width;
    int height;
    Image logoImage;
    Image backgroundImage;
    Image menuLogoImage;
    Image aboutLogoImage;
    Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
    /**
     * Set once a new game begins; it adds the continue button to the layout and lets key
     * navigation reach item 0.
     */
    boolean gameStarted;
    boolean soundEnabled = true;
    boolean vibrateEnabled = true;
    Button continueButton;
    Button playButton;
    Button optionButton;
    Button helpButton;
    Button aboutButton;
    Button exitButton;
    Button soundOnButton;
    Button soundOffButton;
    Button vibrateOnButton;
    Button vibrateOffButton;
    Button helpPanel;
    Button homeButton;
    Image helpTextImage;
    /**
     * Index of the menu action, 0 to 5 in the order activateSelected handles them; starts at 1.
     */
    int selectedItem = 1;
    byte optionRow = 0;

    public MenuScreen(WordBlastCanvas view, BitmapFont font) {
        this.view = view;
        this.width = view.screenWidth;
        this.height = view.screenHeight;
    }

    public final void loadImages() {
        try {
            this.logoImage = Image.createImage("/res/menu/logo.png");
            this.backgroundImage = Image.createImage("/res/menu/splash.jpg");
            this.aboutLogoImage = Image.createImage("/res/menu/aboutLogo.png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // loadImages leaves state 0, and setState(0) then sets the same value.
        this.state = 0;
    }

    public final void setState(int newState) {
        switch (newState) {
            case 0:
                loadImages();
                break;
            case 1:
                // Both loads run only while backgroundImage is null, so an image already there,
                // such as the one loadImages stores, stays in place.
                if (this.backgroundImage == null) {
                    try {
                        this.backgroundImage = Image.createImage("/res/menu/menuBg.jpg");
                        this.menuLogoImage = Image.createImage("/res/menu/menuLogo.png");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (this.backgroundImage == null) {
                    try {
                        this.backgroundImage = Image.createImage("/res/menu/menuBg.jpg");
                    } catch (Exception e) {
                    }
                }
                // All buttons are built together on the first entry and reused; the null check on
                // continueButton guards the whole set.
                if (this.continueButton == null) {
                    this.continueButton = new Button(0, 0, "/res/menu/continue0.png", "/res/menu/continue1.png");
                    this.playButton = new Button(0, 0, "/res/menu/play0.png", "/res/menu/play1.png");
                    this.optionButton = new Button(0, 0, "/res/menu/option0.png", "/res/menu/option1.png");
                    this.helpButton = new Button(0, 0, "/res/menu/help0.png", "/res/menu/help1.png");
                    this.aboutButton = new Button(0, 0, "/res/menu/about0.png", "/res/menu/about1.png");
                    this.exitButton = new Button(0, 0, "/res/menu/exit0.png", "/res/menu/exit1.png");
                    // Subtraction binds before the shift, so x is (width-242)/2; a 640 px wide
                    // screen gives 199.
                    this.soundOnButton = new Button(this.width - 242 >> 1, 123, "/res/menu/soundon0.png", "/res/menu/soundon1.png");
                    this.soundOffButton = new Button(this.width - 278 >> 1, 123, "/res/menu/soundoff0.png", "/res/menu/soundoff1.png");
                    // The vibrate row sits 80 px under the sound row, at y 203.
                    this.vibrateOnButton = new Button(this.width - 264 >> 1, this.soundOnButton.y + 80, "/res/menu/vibrateon0.png", "/res/menu/vibrateon1.png");
                    this.vibrateOffButton = new Button(this.width - 298 >> 1, this.soundOnButton.y + 80, "/res/menu/vibrateoff0.png", "/res/menu/vibrateoff1.png");
                    this.homeButton = new Button(this.width - 50, 0, "/res/menu/homeIcon0.png", "/res/menu/homeIcon1.png");
                }
                // With a game under way, six buttons stack 55 px apart from y 10 (10 to 285);
                // otherwise five stack 64 px apart from y 23 (23 to 279), with no slot for
                // continue.
                if (this.gameStarted) {
                    this.continueButton.setPosition(360, 10);
                    this.playButton.setPosition(this.continueButton.x, this.continueButton.y + 55);
                    this.optionButton.setPosition(this.continueButton.x, this.playButton.y + 55);
                    this.helpButton.setPosition(this.continueButton.x, this.optionButton.y + 55);
                    this.aboutButton.setPosition(this.continueButton.x, this.helpButton.y + 55);
                    this.exitButton.setPosition(this.continueButton.x, this.aboutButton.y + 55);
                } else {
                    this.playButton.setPosition(360, 23);
                    this.optionButton.setPosition(this.playButton.x, this.playButton.y + 64);
                    this.helpButton.setPosition(this.playButton.x, this.optionButton.y + 64);
                    this.aboutButton.setPosition(this.playButton.x, this.helpButton.y + 64);
                    this.exitButton.setPosition(this.playButton.x, this.aboutButton.y + 64);
                }
                this.state = 1;
                break;
            case 3:
                // The help panel is built once, centered horizontally on the help text image's
                // width; an exception while building is swallowed.
                if (this.helpPanel == null) {
                    try {
                        if (this.helpPanel == null) {
                            try {
                                this.helpTextImage = Image.createImage("/res/menu/helpText.png");
                            } catch (Exception e) {
                            }
                            this.helpPanel = new Button(this.width - this.helpTextImage.getWidth() >> 1, 95, this.helpTextImage.getWidth(), 239, -1, -1);
                            this.helpPanel.scrolling = true;
                            this.helpPanel.labelX = this.helpPanel.x;
                            this.helpPanel.labelY = this.helpPanel.y;
                            this.helpPanel.label = null;
                            // With images null, the panel uses the rectangle path in Button's hit
                            // test and paint; both colors are -1, so no fill is drawn.
                            this.helpPanel.images = null;
                        }
                        this.helpPanel.labelY = this.helpPanel.y;
                    } catch (Exception e) {
                    }
                }
                break;
        }
        // Every branch ends here, so the state changes even when loading above failed.
        this.state = newState;
    }

    /**
     * Drives the buttons through handleRelease, so a click needs an earlier press on the same
     * button.
     */
    protected final void onPointerReleased(int x, int y) {
        // In state 1 each hit calls activateSelected, which acts on selectedItem as the keys set
        // it, not on the button that was hit.
        boolean handled;
        switch (this.state) {
            case 0:
                break;
            case 1:
                // Exit is tested first; continue is tested only when a game has started, since it
                // is not placed otherwise.
                handled = this.exitButton.handleRelease(x, y);
                if (handled) {
                    activateSelected();
                    break;
                } else {
                    if (this.gameStarted) {
                        handled = this.continueButton.handleRelease(x, y);
                        if (handled) {
                            activateSelected();
                        }
                    }
                    if (!handled) {
                        handled = this.playButton.handleRelease(x, y);
                        if (handled) {
                            activateSelected();
                            break;
                        } else {
                            handled = this.optionButton.handleRelease(x, y);
                            if (handled) {
                                activateSelected();
                                break;
                            } else {
                                handled = this.helpButton.handleRelease(x, y);
                                if (handled) {
                                    activateSelected();
                                    break;
                                } else {
                                    handled = this.aboutButton.handleRelease(x, y);
                                    if (handled) {
                                        activateSelected();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    break;
                }
            case 2:
                // Only the toggle that matches the current flag is tested, so one tap flips each
                // flag once.
                if (this.soundEnabled) {
                    handled = this.soundOnButton.handleRelease(x, y);
                    if (handled) {
                        this.soundEnabled = false;
                    }
                } else {
                    handled = this.soundOffButton.handleRelease(x, y);
                    if (handled) {
                        this.soundEnabled = true;
                    }
                }
                if (this.vibrateEnabled) {
                    handled = this.vibrateOnButton.handleRelease(x, y);
                    if (handled) {
                        this.vibrateEnabled = false;
                    }
                } else {
                    handled = this.vibrateOffButton.handleRelease(x, y);
                    if (handled) {
                        this.vibrateEnabled = true;
                    }
                }
                // handled now reflects only the vibrate button, so home is tried whenever that one
                // misses.
                if (!handled) {
                    handled = this.homeButton.handleRelease(x, y);
                    if (handled) {
                        this.state = 1;
                    }
                }
                break;
            case 3:
                // Releases that miss home go to the help panel, which records pressY on a press
                // and updates its state.
                handled = this.homeButton.handleRelease(x, y);
                if (!handled) {
                    this.helpPanel.handleRelease(x, y);
                    break;
                } else {
                    this.state = 1;
                    break;
                }
            case 4:
                handled = this.homeButton.handleRelease(x, y);
                if (handled) {
                    this.state = 1;
                    break;
                }
                break;
        }
    }

    private void activateSelected() {
        switch (this.selectedItem) {
            case 0:
                // Action 0 shows its overlay and sets the canvas state to 5 directly, keeping the
                // score; each overlay is reloaded unless the current one already has the width
                // tested, so a repeat keeps the loaded image.
                if (this.view.overlayImage == null || (this.view.overlayImage != null && this.view.overlayImage.getWidth() != 529)) {
                    try {
                        this.view.overlayImage = Image.createImage("/res/touchToContinue.png");
                    } catch (Exception e) {
                    }
                }
                this.view.state = 5;
                break;
            case 1:
                if (this.view.overlayImage == null || (this.view.overlayImage != null && this.view.overlayImage.getWidth() != 457)) {
                    try {
                        this.view.overlayImage = Image.createImage("/res/touchToStart.png");
                    } catch (Exception e) {
                    }
                }
                // Action 1 clears score and pendingValue before the game state is set.
                this.view.score = 0;
                this.view.pendingValue = 0;
                // gameStarted is set between the two setState calls, so only the second one sees
                // it true.
                this.view.setState(5);
                this.gameStarted = true;
                this.view.setState(5);
                break;
            case 2:
                setState(2);
                break;
            case 3:
                setState(3);
                break;
            case 4:
                setState(4);
                break;
            case 5:
                // Action 5 ends the application through the midlet.
                this.view.midlet.exit();
                break;
        }
    }

    public final void onKeyPressed(int keyCode) {
        // '*' and '#' are handled the same as the soft keys.
        if (keyCode != this.view.keyLeftCode && keyCode != Canvas.KEY_STAR) {
            if (keyCode != this.view.keyRightCode && keyCode != Canvas.KEY_POUND) {
                // KEY_NUM1 passes through every branch and only clears pendingKey.
                if (keyCode != Canvas.KEY_NUM1) {
                    if (keyCode == Canvas.KEY_NUM2) {
                        switch (this.state) {
                            case 1:
                                if (this.gameStarted) {
                                    // Up with a game started wraps across 0 to 5: (0+5)%6 gives 5.
                                    this.selectedItem = (this.selectedItem + 5) % 6;
                                    break;
                                } else {
                                    // Without a game item 0 is skipped: decrementing from 1 wraps
                                    // to 5, keeping the range 1 to 5.
                                    this.selectedItem--;
                                    if (this.selectedItem == 0) {
                                        this.selectedItem = 5;
                                        break;
                                    } else if (this.selectedItem == 6) {
                                        this.selectedItem = 5;
                                    }
                                }
                                break;
                            case 2:
                                // optionRow is the row (0 sound, 1 vibrate) that the '5' key
                                // toggles.
                                if (this.optionRow == 0) {
                                    this.optionRow = 1;
                                    break;
                                } else {
                                    this.optionRow = 0;
                                    break;
                                }
                        }
                        this.view.pendingKey = 0;
                    } else if (keyCode == Canvas.KEY_NUM8) {
                        switch (this.state) {
                            case 1:
                                if (this.gameStarted) {
                                    // Down wraps 5 to 0 with a game started, and 5 to 1 without.
                                    this.selectedItem = (this.selectedItem + 1) % 6;
                                    break;
                                } else {
                                    this.selectedItem++;
                                    if (this.selectedItem == 6) {
                                        this.selectedItem = 1;
                                        break;
                                    }
                                }
                                break;
                            case 2:
                                if (this.optionRow == 0) {
                                    this.optionRow = 1;
                                    break;
                                } else {
                                    this.optionRow = 0;
                                    break;
                                }
                        }
                    } else if (keyCode == Canvas.KEY_NUM5) {
                        switch (this.state) {
                            case 1:
                                // The 5 key carries out the selection in the list, or flips the
                                // row chosen by optionRow in the options screen.
                                activateSelected();
                                break;
                            case 2:
                                if (this.optionRow == 0) {
                                    this.soundEnabled = !this.soundEnabled;
                                    break;
                                } else {
                                    this.vibrateEnabled = !this.vibrateEnabled;
                                    break;
                                }
                        }
                    }
                }
            } else {
                // The right soft key or '#' returns from states 2, 3 and 4 to the list; in the
                // list it does nothing.
                switch (this.state) {
                    case 2:
                    case 3:
                    case 4:
                        this.state = 1;
                        break;
                }
            }
        } else {
            this.view.pendingKey = 0;
        }
        // Clearing here covers every key, including the ones handled above.
        this.view.pendingKey = 0;
    }
}
