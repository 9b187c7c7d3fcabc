/*
 * Renders text from PNG glyph sheets by cutting one cell out of a sheet with a clip rectangle and
 * shifting the whole image under it. drawWrapped lays out letters from a 32-glyph grid sheet,
 * breaking lines at spaces and line feeds to fit maxWidth, centering each line and stopping below
 * the clip. drawText draws digits and '+' from a vertical strip at one of two scales, anchored
 * left, right or centered. Both methods save the caller's clip on entry and restore it after every
 * glyph and at the end. The constructor loads every sheet, and a load failure leaves that slot
 * null.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {

    private Image[] fontImages;
    private Image[] digitImages;
    /**
     * A character's position in this string is its row in the digit strip and its column in
     * glyphWidths; indexOf returns -1 for any other character, and drawText skips those.
     */
    private String glyphs = "0123456789+";
    /**
     * Advance widths per scale for "0123456789+", one row per strip image.
     */
    private byte[][] glyphWidths = {{11, 9, 12, 11, 13, 11, 11, 11, 11, 11, 11}, {16, 16, 16, 16, 16, 16, 16, 16, 16, 16, 16}};
    /**
     * Pairs of cell width and height per scale, read at index scale*2 and scale*2+1: scale 0 uses
     * 13x15 and scale 1 uses 16x24.
     */
    public final byte[] digitCellSizes = {13, 15, 16, 24};
    /**
     * Advance widths for the 32 glyphs from 'A' up to '`'; each glyph is measured and drawn at
     * this width plus 1 px of spacing.
     */
    private static byte[][] charWidths = {{37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37, 37}};
    /**
     * Cell width and height of the letter sheet; drawWrapped moves down by the height plus 2, so
     * 34 px per line.
     */
    private byte[] cellSize = {37, 32};

    public BitmapFont() {
        try {
            this.fontImages = new Image[1];
            this.fontImages[0] = Image.createImage("/res/drawstring/font0.png");
            this.digitImages = new Image[2];
            this.digitImages[0] = Image.createImage("/res/drawstring/number0.png");
            this.digitImages[1] = Image.createImage("/res/drawstring/number1.png");
        } catch (Exception e) {
        }
    }

    public final void drawWrapped(String text, Graphics g, int x, int y, int lineHeight, int maxWidth, int maxLines) {
        // Works on a copy of the characters, so the quote substitution below leaves the caller's
        // String unchanged.
        char[] chars = text.toCharArray();
        int scanLimit = 0;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();
        // Set when a line is cut inside an overflowing word, so the next line resumes at the
        // cutting character instead of stepping over it as a break.
        boolean prevWasSpace = false;
        int i = 0;

        while (i < chars.length) {
            // lineWidth holds the width committed up to the last break point; glyphWidth holds the
            // pending run since then (a space, or the letters of the current word), which joins
            // the line only when the next break point or the end is reached.
            int lineWidth = 0;
            int glyphWidth = 0;
            int scanPos = i;
            int lineStart = i;

            // measure how many characters fit on this line, breaking at spaces or line feeds
            while (lineWidth + glyphWidth <= maxWidth) {
                // At the end of the text or a line feed the pending run fits, so it is committed
                // and the line ends here; the i++ below steps over the line feed.
                if (scanPos == chars.length || chars[scanPos] == '\n') {
                    lineWidth += glyphWidth;
                    scanLimit = scanPos;
                    break;
                }
                if (chars[scanPos] == ' ' || chars[scanPos] == '\u00a0') {
                    // A space is a break point: the word before it is committed, the position
                    // becomes a possible line end, and the space becomes a 5 px pending run that
                    // only counts if a word follows it on the same line.
                    lineWidth += glyphWidth;
                    scanLimit = scanPos;
                    glyphWidth = 5;
                    scanPos++;
                } else {
                    if (chars[scanPos] <= ' ' || chars[scanPos] > 127) {
                        lineWidth += glyphWidth;
                        scanLimit = scanPos;
                        glyphWidth = 3;
                        scanPos++;
                        continue;
                    }
                    // Glyphs map from 'A' upward; a character the sheet lacks counts 3 px, as
                    // it is drawn.
                    int glyphMapIdx = chars[scanPos] - 'A';
                    glyphWidth = glyphWidth + (glyphMapIdx >= 0 && glyphMapIdx < charWidths[0].length ? charWidths[0][glyphMapIdx] + 1 : 3);
                    // A word that alone overflows an empty line is cut before the current
                    // character, which then starts the next line.
                    if (lineWidth == 0 && glyphWidth > maxWidth) {
                        lineWidth += glyphWidth;
                        scanLimit = scanPos;
                        prevWasSpace = true;
                        break;
                    }
                    scanPos++;
                }
            }

            // Centers the line, e.g. maxWidth 100 and "AB CD": A and B commit 76 px at the space,
            // then " C" makes 5+38 pending, 76+43 exceeds 100, so the line holds "AB" and starts
            // at x+12.
            int drawX = x + (maxWidth - lineWidth >> 1);
            // Lines wholly above the clip are measured but not drawn, so y and the line breaks
            // come out the same as when they are drawn.
            if (y >= clipY - this.cellSize[1]) {
                int charIdx = lineStart;
                while (charIdx < scanLimit) {
                    int glyphMapIdx = chars[charIdx] - 'A';
                    // Spaces, control characters and the no-break space each advance 5 px when
                    // drawn.
                    if (chars[charIdx] <= ' ' || chars[charIdx] == '\u00a0') {
                        drawX += 5;
                    } else if (glyphMapIdx >= 0 && glyphMapIdx < charWidths[0].length) {
                        // The clip opens a one-glyph window and the sheet is shifted so glyph idx,
                        // at column idx>>4 and row idx&15, lands in it; e.g. 'R' (17) is at column
                        // 1, row 1, so the sheet goes to drawX-37, y-32.
                        g.clipRect(drawX, y, charWidths[0][glyphMapIdx] + 1, this.cellSize[1]);
                        g.drawImage(this.fontImages[0], drawX - (glyphMapIdx >> 4) * this.cellSize[0], y - (glyphMapIdx & 0xF) * this.cellSize[1], Graphics.TOP | Graphics.LEFT);
                        drawX += charWidths[0][glyphMapIdx] + 1;
                    } else if (chars[charIdx] == '\u2019' || chars[charIdx] == '\u2018' || chars[charIdx] == '\u201b') {
                        // typographic quotes are drawn as a plain apostrophe where the sheet holds
                        // one; this sheet starts at 'A', so they take 3 px, as they were measured
                        chars[charIdx] = '\'';
                        glyphMapIdx = chars[charIdx] - 'A';
                        if (glyphMapIdx < 0) {
                            drawX += 3;
                        } else {
                            g.clipRect(drawX, y, charWidths[0][glyphMapIdx] + 1, this.cellSize[1]);
                            g.drawImage(this.fontImages[0], drawX - (glyphMapIdx >> 4) * this.cellSize[0], y - (glyphMapIdx & 0xF) * this.cellSize[1], Graphics.TOP | Graphics.LEFT);
                            drawX += charWidths[0][glyphMapIdx] + 1;
                        }
                    } else {
                        drawX += 3;
                    }
                    // The full clip has to be restored after each glyph because clipRect only
                    // narrows the current clip.
                    g.setClip(clipX, clipY, clipW, clipH);
                    charIdx++;
                }
            }

            g.setClip(clipX, clipY, clipW, clipH);
            y += this.cellSize[1] + 2;
            // Normally i lands on the break character and the i++ below steps over it; after a
            // forced cut prevWasSpace backs up one so that character is kept.
            i = scanLimit - (prevWasSpace ? 1 : 0);
            prevWasSpace = false;
            // Stops once the next line would start below the clip's bottom edge.
            if (y > clipY + clipH) {
                break;
            }
            i++;
        }
    }

    public final void drawText(String text, Graphics g, int x, int y, int scale, int anchor) {
        int glyphIdx;
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipW = g.getClipWidth();
        int clipH = g.getClipHeight();

        // Anchor 0 draws left to right from x, 2 draws from the last character leftward with x as
        // the left edge of the last glyph, and 1 centers on x; other values draw nothing. scale
        // must be 0 or 1, one per strip.
        if (anchor == 0) {
            byte i = 0;
            while (i < text.length()) {
                if ((glyphIdx = this.glyphs.indexOf(text.charAt(i))) >= 0) {
                    g.clipRect(x, y, this.digitCellSizes[scale << 1], this.digitCellSizes[(scale << 1) + 1]);
                    // Glyph k sits k cell heights down the strip, so the image is raised by k
                    // times the height under a one-cell clip; e.g. '+' (10) at scale 1 moves it up
                    // 240 px.
                    g.drawImage(this.digitImages[scale], x, y - glyphIdx * this.digitCellSizes[(scale << 1) + 1], Graphics.TOP | Graphics.LEFT);
                    x += this.glyphWidths[scale][glyphIdx] + 1;
                }
                g.setClip(clipX, clipY, clipW, clipH);
                i++;
            }
        } else if (anchor == 2) {
            for (int i = text.length() - 1; i >= 0; --i) {
                if ((glyphIdx = this.glyphs.indexOf(text.charAt(i))) >= 0) {
                    g.clipRect(x, y, this.digitCellSizes[scale << 1], this.digitCellSizes[(scale << 1) + 1]);
                    g.drawImage(this.digitImages[scale], x, y - glyphIdx * this.digitCellSizes[(scale << 1) + 1], Graphics.TOP | Graphics.LEFT);
                    // Each step left uses the width of the glyph just drawn, and the glyph before
                    // it in the text goes at the new x.
                    x -= this.glyphWidths[scale][glyphIdx] + 1;
                }
                g.setClip(clipX, clipY, clipW, clipH);
            }
        } else if (anchor == 1) {
            int totalWidth = 0;
            byte i = 0;
            while (i < text.length()) {
                // As in the drawing loops, a character not in the strip is skipped.
                if ((glyphIdx = this.glyphs.indexOf(text.charAt(i))) >= 0) {
                    totalWidth += this.glyphWidths[scale][glyphIdx] + 1;
                }
                ++i;
            }
            // Centered start: "10" at scale 0 totals (9+1)+(11+1)=22, so drawing begins at x-11.
            int startX = x - (totalWidth >> 1);
            i = 0;
            while (i < text.length()) {
                if ((glyphIdx = this.glyphs.indexOf(text.charAt(i))) >= 0) {
                    g.clipRect(startX, y, this.digitCellSizes[scale << 1], this.digitCellSizes[(scale << 1) + 1]);
                    g.drawImage(this.digitImages[scale], startX, y - glyphIdx * this.digitCellSizes[(scale << 1) + 1], Graphics.TOP | Graphics.LEFT);
                    startX += this.glyphWidths[scale][glyphIdx] + 1;
                }
                g.setClip(clipX, clipY, clipW, clipH);
                ++i;
            }
        }
        g.setClip(clipX, clipY, clipW, clipH);
    }
}
