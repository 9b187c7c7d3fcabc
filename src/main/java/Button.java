/*
 * Models a tappable button whose state, 0 up or 1 held, picks the image or fill color that paint
 * draws. handlePress starts a hold when a point falls inside; handleRelease repeats the test at
 * the release point and reports a click only when both the press and the release land on the
 * button, leaving the state at 0. Without images, paint fills a colored rectangle and draws the
 * label.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class Button {

    int x;
    int y;
    int width;
    int height;
    byte state = 0;
    private byte hitMode = 1;
    Image[] images;
    private Sprite sprite;
    private int[] colors = {0, 0xFF0000};
    String label = "button";
    private int reserved = 0;
    int labelX;
    int labelY;
    /**
     * Shared by all buttons, so each constructor that numbers labels gives a new suffix, e.g.
     * button1, then button2.
     */
    private static byte labelCount = 0;
    boolean scrolling;
    int pressY;

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Button() {
        this.images = new Image[2];
    }

    public Button(int x, int y, int width, int height, int color1, int color2) {
        this.x = x;
        this.y = 95;
        this.width = width;
        this.height = 239;
        // A color of -1 makes paint skip the fill and draw only the label.
        this.colors[0] = -1;
        this.colors[1] = -1;
        this.hitMode = 1;
        labelCount = (byte) (labelCount + 1);
        this.label = new StringBuffer().append("button").append(labelCount).toString();
        this.labelX = x + 5;
        this.labelY = 100;
    }

    public Button(int x, int y, String normalImagePath, String pressedImagePath) {
        this.x = x;
        this.y = y;
        if (this.images == null) {
            this.images = new Image[2];
        }
        try {
            this.images[0] = Image.createImage(normalImagePath);
        } catch (Exception e) {
        }
        try {
            this.images[1] = Image.createImage(pressedImagePath);
        } catch (Exception e) {
        }
        // A missing pressed image falls back to the normal one; if both fail, width and height
        // stay 0 and the rectangle test never hits.
        if (this.images[1] == null && this.images[0] != null) {
            this.images[1] = this.images[0];
        }
        if (this.images[0] != null) {
            this.width = this.images[0].getWidth();
            this.height = this.images[0].getHeight();
        } else if (this.images[1] != null) {
            this.width = this.images[1].getWidth();
            this.height = this.images[1].getHeight();
        }
        this.hitMode = 1;
        labelCount = (byte) (labelCount + 1);
        this.label = new StringBuffer().append("button").append(labelCount).toString();
    }

    public final boolean handlePress(int px, int py) {
        boolean isHit = false;
        if (this.state == 0) {
            // Mode 2 tests a 2x2 sprite placed at the point against the image's opaque pixels;
            // other modes use the bounds.
            if (this.hitMode == 2 && this.images != null) {
                if (this.sprite == null) {
                    this.sprite = new Sprite(Image.createImage(2, 2));
                }
                this.sprite.setPosition(px, py);
                if (this.images[0] != null) {
                    isHit = this.sprite.collidesWith(this.images[0], this.x, this.y, true);
                } else {
                    isHit = this.sprite.collidesWith(this.images[1], this.x, this.y, true);
                }
            } else {
                // Bounds are exclusive: with x 10 and width 20, only px 11 to 29 hit.
                isHit = px > this.x && px < this.x + this.width && py > this.y && py < this.y + this.height;
            }
            if (isHit) {
                this.state = 1;
                this.pressY = py;
            }
        }
        return isHit;
    }

    public final boolean handleRelease(int px, int py) {
        if (this.state == 1) {
            // Clearing the state first lets handlePress, which acts only in state 0, rerun the hit
            // test at the release point; a hit sets state 1, which is then cleared.
            this.state = 0;
            handlePress(px, py);
            if (this.state == 1) {
                this.state = 0;
                return true;
            }
            return false;
        }
        return false;
    }

    public final void paint(Graphics g) {
        if (this.images != null) {
            if (this.images[this.state] != null) {
                g.drawImage(this.images[this.state], this.x, this.y, Graphics.TOP | Graphics.LEFT);
            }
        } else {
            if (this.colors[this.state] != -1) {
                g.setColor(this.colors[this.state]);
                g.fillRect(this.x, this.y, this.width, this.height);
            }
            g.setColor(0);
            g.drawString(this.label, this.labelX, this.labelY, Graphics.TOP | Graphics.LEFT);
        }
    }
}
