/*
 * Draws text from a sprite-sheet image, where each glyph code indexes three parallel tables giving
 * a cell's source x, source y and width. The constructor builds those tables and loads the glyph
 * and colored sheets. It then reads the text lines, each an array of glyph codes, into a static
 * table shared by every instance. The draw methods walk a line's codes, copy each cell with
 * drawRegion through the Graphics given to the constructor, and advance the pen by width plus one
 * pixel. measureLine and measureHeight repeat the same advance and wrap rules, so layout math
 * agrees with what is drawn.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private Image glyphImage = null;
    private Image colorImage = null;
    /**
     * Cells sit in rows of 13, 25 pixels apart horizontally and 30 vertically, so code c starts at
     * x = 25*(c%13), y = 30*(c/13); for example, code 16 gives x 75, y 30.
     */
    private short[] glyphX;
    private short[] glyphY;
    private byte[] glyphWidth;
    /**
     * Static, so each new instance replaces the lines seen by all instances; entry i holds the
     * codes of text line i, filled by loadLines.
     */
    private static short[][] lineTable = null;
    /**
     * Set to 26 pixels, this is both the height of every copied cell and the vertical step used
     * when wrapping or breaking.
     */
    private int lineHeight;
    private Graphics graphics = null;
    /**
     * Only mode 1 makes loadLines read any lines.
     */
    public int mode;
    /**
     * Number of text lines read from the strings resource; the constructor sets it to 62.
     */
    public int lineCount;

    public BitmapFont(Graphics graphics, String imageName, int mode) {
        this.mode = 1;
        this.lineCount = 0;
        this.mode = mode;
        short[] xs = new short[96];
        xs[1] = 25;
        xs[2] = 50;
        xs[3] = 75;
        xs[4] = 100;
        xs[5] = 125;
        xs[6] = 150;
        xs[7] = 175;
        xs[8] = 200;
        xs[9] = 225;
        xs[10] = 250;
        xs[11] = 275;
        xs[12] = 300;
        xs[14] = 25;
        xs[15] = 50;
        xs[16] = 75;
        xs[17] = 100;
        xs[18] = 125;
        xs[19] = 150;
        xs[20] = 175;
        xs[21] = 200;
        xs[22] = 225;
        xs[23] = 250;
        xs[24] = 275;
        xs[25] = 300;
        xs[27] = 25;
        xs[28] = 50;
        xs[29] = 75;
        xs[30] = 100;
        xs[31] = 125;
        xs[32] = 150;
        xs[33] = 175;
        xs[34] = 200;
        xs[35] = 225;
        xs[36] = 250;
        xs[37] = 275;
        xs[38] = 300;
        xs[40] = 25;
        xs[41] = 50;
        xs[42] = 75;
        xs[43] = 100;
        xs[44] = 125;
        xs[45] = 150;
        xs[46] = 175;
        xs[47] = 200;
        xs[48] = 225;
        xs[49] = 250;
        xs[50] = 275;
        xs[51] = 300;
        xs[53] = 25;
        xs[54] = 50;
        xs[55] = 75;
        xs[56] = 100;
        xs[57] = 125;
        xs[58] = 150;
        xs[59] = 175;
        xs[60] = 200;
        xs[61] = 225;
        xs[62] = 250;
        xs[63] = 275;
        xs[64] = 300;
        xs[66] = 25;
        xs[67] = 50;
        xs[68] = 75;
        xs[69] = 100;
        xs[70] = 125;
        xs[71] = 150;
        xs[72] = 175;
        xs[73] = 200;
        xs[74] = 225;
        xs[75] = 250;
        xs[76] = 275;
        xs[77] = 300;
        xs[79] = 25;
        xs[80] = 50;
        xs[81] = 75;
        xs[82] = 100;
        xs[83] = 125;
        xs[84] = 150;
        xs[85] = 175;
        xs[86] = 200;
        xs[87] = 225;
        xs[88] = 250;
        xs[89] = 275;
        xs[90] = 300;
        xs[92] = 25;
        xs[93] = 50;
        xs[94] = 75;
        xs[95] = 100;
        this.glyphX = xs;
        short[] ys = new short[96];
        ys[13] = 30;
        ys[14] = 30;
        ys[15] = 30;
        ys[16] = 30;
        ys[17] = 30;
        ys[18] = 30;
        ys[19] = 30;
        ys[20] = 30;
        ys[21] = 30;
        ys[22] = 30;
        ys[23] = 30;
        ys[24] = 30;
        ys[25] = 30;
        ys[26] = 60;
        ys[27] = 60;
        ys[28] = 60;
        ys[29] = 60;
        ys[30] = 60;
        ys[31] = 60;
        ys[32] = 60;
        ys[33] = 60;
        ys[34] = 60;
        ys[35] = 60;
        ys[36] = 60;
        ys[37] = 60;
        ys[38] = 60;
        ys[39] = 90;
        ys[40] = 90;
        ys[41] = 90;
        ys[42] = 90;
        ys[43] = 90;
        ys[44] = 90;
        ys[45] = 90;
        ys[46] = 90;
        ys[47] = 90;
        ys[48] = 90;
        ys[49] = 90;
        ys[50] = 90;
        ys[51] = 90;
        ys[52] = 120;
        ys[53] = 120;
        ys[54] = 120;
        ys[55] = 120;
        ys[56] = 120;
        ys[57] = 120;
        ys[58] = 120;
        ys[59] = 120;
        ys[60] = 120;
        ys[61] = 120;
        ys[62] = 120;
        ys[63] = 120;
        ys[64] = 120;
        ys[65] = 150;
        ys[66] = 150;
        ys[67] = 150;
        ys[68] = 150;
        ys[69] = 150;
        ys[70] = 150;
        ys[71] = 150;
        ys[72] = 150;
        ys[73] = 150;
        ys[74] = 150;
        ys[75] = 150;
        ys[76] = 150;
        ys[77] = 150;
        ys[78] = 180;
        ys[79] = 180;
        ys[80] = 180;
        ys[81] = 180;
        ys[82] = 180;
        ys[83] = 180;
        ys[84] = 180;
        ys[85] = 180;
        ys[86] = 180;
        ys[87] = 180;
        ys[88] = 180;
        ys[89] = 180;
        ys[90] = 180;
        ys[91] = 210;
        ys[92] = 210;
        ys[93] = 210;
        ys[94] = 210;
        ys[95] = 210;
        this.glyphY = ys;
        // Indexed by glyph code, which drawNumber shows is the character value minus 32, so code 0
        // is the space and the digits are codes 16 to 25, each 11 pixels wide.
        byte[] widths = new byte[]{
                5, 7, 8, 13, 11, 15, 13, 5, 7, 7, 8, 13, 6, 6, 6, 6,
                11, 11, 11, 11, 11, 11, 11, 11, 11, 11, 6, 6, 13, 13, 13, 9,
                15, 12, 12, 11, 13, 10, 10, 13, 13, 6, 6, 12, 10, 15, 13, 13,
                11, 13, 12, 11, 10, 12, 12, 17, 12, 11, 11, 7, 6, 7, 13, 8,
                8, 10, 11, 9, 11, 10, 7, 11, 11, 5, 5, 10, 5, 16, 11, 11,
                11, 11, 8, 9, 7, 11, 10, 14, 10, 10, 9, 11, 6, 11, 13, 9};
        this.glyphWidth = widths;
        this.lineCount = 62;
        // Allocated before loadLines runs, so it can store each line by index.
        lineTable = new short[this.lineCount][];
        this.lineHeight = 26;

        int width;
        for (int i = 0; i < this.glyphWidth.length; ++i) {
            width = this.glyphWidth[i];
            this.glyphWidth[i] = (byte) (width + 0);
            if (i == 2 || i == 41 || i == 72 || i == 75 || i == 87 || i == 85) {
                width = this.glyphWidth[i];
                this.glyphWidth[i] = (byte) (width + 0);
            }
        }

        try {
            StringBuffer path = new StringBuffer("/");
            path.append(imageName);
            path.append(".png");
            this.glyphImage = Image.createImage(path.toString());
            // The colored sheet is read with the same coordinate and width tables, so it must
            // share the glyph sheet's layout.
            this.colorImage = Image.createImage("/7s_colorFont.png");
        } catch (Exception e) {
            StringBuffer message = new StringBuffer("ImageFont loading");
            message.append(e);
            System.out.println(message.toString());
        }

        // A score of 0 or 1 selects index 0; higher scores pick indices that loadLines opens no
        // stream for.
        if (ScoreStorage.score == 0) {
            this.loadLines(0);
        } else {
            this.loadLines(ScoreStorage.score - 1);
        }

        this.graphics = graphics;
    }

    private void loadLines(int index) {
        InputStream stream = null;

        try {
            switch (index) {
                case 0:
                    stream = this.getClass().getResourceAsStream("/7s_strings.dat");
                    break;
                default:
                    break;
            }

            // For any index other than 0 the stream is null, so the first read throws, the handler
            // prints the error, and the line entries stay null.
            DataInputStream input = new DataInputStream(stream);
            // Scratch space for one line; a line longer than 1200 codes overruns it and ends
            // loading through the exception handler.
            short[] buffer = new short[1200];
            if (this.mode == 1) {
                for (int line = 0; line < this.lineCount; ++line) {
                    int count = 0;

                    // each line is a run of glyph codes terminated by -1
                    short code;
                    // readShort takes big-endian 16-bit values, so the resource is a flat run of
                    // such codes with -1 after each line; hitting end of stream early throws and
                    // stops loading.
                    while ((code = input.readShort()) != -1) {
                        buffer[count] = code;
                        ++count;
                    }

                    // Copied to an exact-length array, so each entry's length is the code count
                    // the draw loops rely on.
                    lineTable[line] = new short[count];
                    System.arraycopy(buffer, 0, lineTable[line], 0, count);
                }
            }

            input.close();
        } catch (Exception e) {
            e.printStackTrace();
            System.out.println("loading strings error");
            e.printStackTrace();
        }
    }

    /**
     * Draws one line and wraps at spaces; after a wrap, x goes to a fixed margin of 5, not back to
     * the caller's starting x.
     */
    public final void drawLines(int line, int x, int y) {
        for (int i = 0; i < lineTable[line].length; ++i) {
            short code = lineTable[line][i];

            try {
                // The +2 skips the top two pixel rows of each 30-pixel cell, and the copied height
                // is the 26-pixel line height.
                graphics.drawRegion(glyphImage, glyphX[code], glyphY[code] + 2, glyphWidth[code], lineHeight, 0, x, y, 0);
            } catch (Exception e) {
                StringBuffer message = new StringBuffer("drawRegion   ");
                message.append(e);
                System.out.println(message.toString());
            }

            x += this.glyphWidth[code] + 1;
            // code 0 is a space: wrap if the next word no longer fits
            if (code == 0 && !this.fitsOnLine(line, i + 1, x)) {
                x = 5;
                y += this.lineHeight;
            }
        }
    }

    // code 4 starts a new line, code 301 returns to the left margin
    public final boolean drawWrapped(int line, int x, int y, int maxY, int skipLines) {
        // Rows before skipLines are first walked without drawing, using the same break and wrap
        // rules, so index ends just past the last skipped break or wrapping space and the visible
        // page starts there.
        int index = 0;
        int cursorX = x;
        if (skipLines > 0) {
            for (; index < lineTable[line].length; index++) {
                short code;
                if ((code = lineTable[line][index]) == 4) {
                    cursorX = x;
                    if (--skipLines <= 0) {
                        index++;
                        break;
                    }
                } else if (code != 301) {
                    cursorX += this.glyphWidth[code] + 1;
                    if (code == 0 && !this.fitsOnLine(line, index + 1, cursorX)) {
                        cursorX = x;
                        if (--skipLines <= 0) {
                            index++;
                            break;
                        }
                    }
                }
            }
        }

        int drawX = x;
        for (; index < lineTable[line].length; index++) {
            short code;
            if ((code = lineTable[line][index]) == 4) {
                drawX = x;
                y += this.lineHeight;
                // An explicit break stops when y exceeds maxY - 10, while a wrap below stops only
                // past maxY; with maxY 300, a break to y 295 ends the page but a wrap to 295 does
                // not.
                if (maxY - 10 < y) {
                    return false;
                }
            } else if (code == 301) {
                drawX = x;
            } else {
                graphics.drawRegion(glyphImage, glyphX[code], glyphY[code] + 2, glyphWidth[code], lineHeight, 0, drawX, y, 0);
                drawX += this.glyphWidth[code] + 1;
                if (code == 0 && !this.fitsOnLine(line, index + 1, drawX)) {
                    drawX = x;
                    y += this.lineHeight;
                    if (maxY < y) {
                        return false;
                    }
                }
            }
        }

        // Every remaining code was drawn, so the rest of the line fitted above maxY.
        return true;
    }

    // measures the word starting at start (up to a space or code 300) and checks it fits on screen
    private final boolean fitsOnLine(int line, int start, int x) {
        // Sums widths from start until the next space, code 300 or the line end, then tests
        // against screen width minus 60; with a 240 screen, x 150 and a next word of widths 10, 11
        // and 9, the end is 183, not below 180, so the caller wraps.
        for (int i = start; i < lineTable[line].length && (lineTable[line][i] != 0 && lineTable[line][i] != 300); i++) {
            x += this.glyphWidth[lineTable[line][i]] + 1;
        }

        if (x < GameConfig.screenWidth - 60) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Sums width plus one for every code, including the gap after the last glyph, with no
     * wrapping; the menu centers lines by subtracting half of this from the screen middle.
     */
    public final int measureLine(int line) {
        int width = 0;

        for (int i = lineTable[line].length - 1; i >= 0; --i) {
            width += this.glyphWidth[lineTable[line][i]] + 1;
        }

        return width;
    }

    // draws right-aligned, ending at x; the leading space is never drawn
    public final void drawNumber(int value, int x, int y) {
        // The leading space is a sentinel, so the loop stops at index 1; digits go from last to
        // first, each moving x left before drawing, so 42 ending at x 100 puts the 2 (code 18,
        // width 11) at 88 and the 4 at 76.
        String text = new StringBuffer(" ").append(value).toString();

        for (int i = text.length() - 1; i > 0; i--) {
            int code = text.charAt(i) - 32;
            x -= this.glyphWidth[code] + 1;

            try {
                graphics.drawRegion(glyphImage, glyphX[code], glyphY[code] + 2, glyphWidth[code], lineHeight, 0, x, y, 0);
            } catch (Exception e) {
                StringBuffer message = new StringBuffer("drawRegion   ");
                message.append(e);
                System.out.println(message.toString());
            }
        }
    }

    /**
     * Draws one cell without an exception handler, so a bad code or missing image throws to the
     * caller.
     */
    public final void drawGlyph(byte code, int x, int y) {
        graphics.drawRegion(glyphImage, glyphX[code], glyphY[code] + 2, glyphWidth[code], lineHeight, 0, x, y, 0);
    }

    /**
     * Follows drawWrapped's layout without drawing, starting from one line height and adding one
     * per explicit break or wrap, giving the pixel height the whole line needs from start x.
     */
    public final int measureHeight(int line, int x) {
        int cursorX = x;
        int height = this.lineHeight;

        for (int i = 0; i < lineTable[line].length; ++i) {
            short code;
            if ((code = lineTable[line][i]) == 4) {
                cursorX = x;
                height += this.lineHeight;
            } else if (code != 301) {
                cursorX += this.glyphWidth[code] + 1;
                if (code == 0 && !this.fitsOnLine(line, i + 1, cursorX)) {
                    cursorX = x;
                    height += this.lineHeight;
                }
            }
        }

        return height;
    }

    /**
     * Draws the whole line on one row, with no wrapping and no break handling.
     */
    public final void drawLineAt(int line, int x, int y) {
        for (int i = 0; i < lineTable[line].length; ++i) {
            short code = lineTable[line][i];

            try {
                graphics.drawRegion(glyphImage, glyphX[code], glyphY[code] + 2, glyphWidth[code], lineHeight, 0, x, y, 0);
            } catch (Exception e) {
                StringBuffer message = new StringBuffer("drawRegion   ");
                message.append(e);
                System.out.println(message.toString());
            }

            x += this.glyphWidth[code] + 1;
        }
    }

    /**
     * Same layout as drawLineAt, but copied from the colored sheet; the menu uses it for the
     * highlighted entry.
     */
    public final void drawColorLine(int line, int x, int y) {
        for (int i = 0; i < lineTable[line].length; i++) {
            short code = lineTable[line][i];
            try {
                graphics.drawRegion(colorImage, glyphX[code], glyphY[code] + 2, glyphWidth[code], lineHeight, 0, x, y, 0);
            } catch (Exception e) {
                System.out.println(new StringBuffer().append("drawRegion   ").append(e).toString());
            }
            x += glyphWidth[code] + 1;
        }
    }
}
