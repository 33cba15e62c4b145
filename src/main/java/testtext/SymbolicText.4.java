package testtext;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;

/**
 * Draws stretched symbols as Java2D paths. Each draw method takes an offset (x, y), a rotation
 * angle theta and the index of the symbol in symbols. The code treats y + ascent as a symbol's top
 * edge and that value plus height as its bottom edge.
 */
public class SymbolicText {

    private Font[] allFonts;  // The fonts of the symbolic text (box).
    private Font defaultFont;
    private SymbolNode[] symbols; // an array of SymbolNodes storing symbols' positions and tags.
    private AffineTransform at;
    /**
     * Reused buffer for building one-character strings.
     */
    private char[] oneChar; // An array storing one character.

    /**
     * Reused scratch path. Every draw method resets it before building a new shape.
     */
    GeneralPath path;
    float[] sqrtArray;
    private static char[] parenChars;  // The characters used to synthesize big parentheses.
    /**
     * Static scratch array shared by every instance. drawBigTilde needs at least 14 entries, and
     * each method rewrites the entries it uses before drawing.
     */
    private static float[] parenArray;

    private void drawIntoDiv(Graphics2D g2d, float x, float y, double theta, int i) {
        path.reset();

        sqrtArray[0] = symbols[i].x;
        sqrtArray[1] = symbols[i].y;
        sqrtArray[2] = sqrtArray[0] + 2.0f * symbols[i].advance;
        sqrtArray[3] = sqrtArray[1] - symbols[i].height / 2.0f;
        sqrtArray[4] = symbols[i].x;
        sqrtArray[5] = symbols[i].y + symbols[i].ascent;
        sqrtArray[6] = symbols[i].x + symbols[i].width;
        sqrtArray[7] = sqrtArray[5];

        // Rotation is applied to symbol-local coordinates before the (x, y) offset is added, so
        // the symbol turns about its own origin rather than about the drawing origin.
        if(theta != 0)
            at.transform(sqrtArray, 0, sqrtArray, 0, 5);

        // Move this symbol to (x, y).

        for(int k=0; k<8; k+=2) {
            sqrtArray[k] += x;
            sqrtArray[k+1] += y;
        }

        // The antialiasing hint is restored afterwards because the Graphics2D is shared with later
        // drawing.
        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.moveTo(sqrtArray[0], sqrtArray[1]);
        path.quadTo(sqrtArray[2], sqrtArray[3], sqrtArray[4], sqrtArray[5]);
        path.lineTo(sqrtArray[6], sqrtArray[7]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawIntoDiv() method

    // Builds a big parenthesis from the top, extension and bottom glyphs in parenChars.
    private void synthesizeBigParen(Graphics2D g2d, float x, float y, double theta, int i) {
        GlyphVector gv = allFonts[0].createGlyphVector(g2d.getFontRenderContext(), parenChars);
        int j = 0;
        // parenChars holds top, extension and bottom for one parenthesis at 0..2 and for the other
        // at 3..5. Code -0x81 selects the first group.
        if(symbols[i].symbol != -0x81)
            j += 3;

        GlyphMetrics gm = gv.getGlyphMetrics(j);
        Rectangle2D rect0 = gm.getBounds2D();
        gm = gv.getGlyphMetrics(j+1);
        Rectangle2D rect1 = gm.getBounds2D();
        gm = gv.getGlyphMetrics(j+2);
        Rectangle2D rect2 = gm.getBounds2D();

        // gm refers to the bottom glyph here, so its left side bearing aligns all three pieces
        // horizontally.
        float x2 = symbols[i].x - gm.getLSB();

        float ry0 = (float)rect0.getY();
        float rh0 = (float)rect0.getHeight();
        float ry1 = (float)rect1.getY();
        float rh1 = (float)rect1.getHeight();
        float ry2 = (float)rect2.getY();
        float rh2 = (float)rect2.getHeight();

        // Places the bottom glyph's baseline so that its lowest inked point (ry2 + rh2 below the
        // baseline) lands on the symbol's descent line.
        float y0 = symbols[i].y + symbols[i].descent - (rh2+ry2);
        oneChar[0] = parenChars[j+2];
        String str = new String(oneChar);
        g2d.setFont(allFonts[0]);
        g2d.drawString(str, x2+x, y0+y);
        // Places the top glyph's baseline so that its highest inked point (ry0 relative to the
        // baseline) lands on the symbol's top edge.
        float y1 = symbols[i].y + symbols[i].ascent - ry0;
        oneChar[0] = parenChars[j];
        str = new String(oneChar);
        g2d.drawString(str, x2+x, y1+y);

        // The top and bottom glyphs already cover the requested height, so no extension pieces are
        // drawn.
        if(rh0 + rh2 >= symbols[i].height) return;

        // Draw all the extensible parts.
        float remainingHeight = symbols[i].height - (rh0 + rh2);
        // Each extension piece advances one pixel less than its height so that adjacent pieces
        // overlap and no seam shows. For example, 25 px left over with 11 px pieces gives floor(25
        // / 10) = 2 pieces.
        int extN = (int)Math.floor(remainingHeight / (rh1-1.0f));

        // y0 now marks the top of the bottom glyph, where the first extension piece ends.
        y0 += ry2;
        oneChar[0] = parenChars[j+1];
        str = new String(oneChar);
        for(int k=0; k<extN; k++) {
            g2d.drawString(str, x2+x, y0-(ry1+rh1)+y+1.0f);
            y0 -= rh1;
            remainingHeight -= (rh1-1.0f);
        }

        y1 += rh0 + ry0;
        // Centres one last extension piece in the gap between the stacked pieces and the bottom of
        // the top glyph. It spans (y0 + y1 - rh1) / 2 to (y0 + y1 + rh1) / 2, so it overlaps both
        // neighbours when the gap is smaller than a piece.
        y0 = (y0 + y1 + rh1) / 2.0f;
        g2d.drawString(str, x2+x, y0-(ry1+rh1)+y);
    } // End of synthesizeBigParen() method

    private void drawBigParen(Graphics2D g2d, float x, float y, double theta, int i) {
        // The glyph-built parenthesis is used only when the default font reports no undisplayable
        // character in the checked range. Otherwise the parenthesis is drawn as two curves.
        if(defaultFont.canDisplayUpTo(parenChars, 0, parenChars.length-1) == -1) {
            synthesizeBigParen(g2d, x, y, theta, i);
            return;
        }

        if(symbols[i].symbol == -0x81) {
            parenArray[0] = symbols[i].x + symbols[i].width;
            parenArray[1] = symbols[i].y + symbols[i].ascent;
            parenArray[2] = symbols[i].x;
            // Both control points sit on the same vertical line as the midpoint, so the two
            // quadratic halves join smoothly. With height 20 and the top at 0, the controls sit at
            // 3 and 17 and the join at 10.
            parenArray[3] = parenArray[1] + 0.15f * symbols[i].height;
            parenArray[4] = parenArray[2];
            parenArray[5] = parenArray[1] + symbols[i].height / 2.0f;
            parenArray[6] = parenArray[2];
            // Index 9 is set before 7 because 7 is derived from it.
            parenArray[9] = parenArray[1] + symbols[i].height;
            parenArray[8] = parenArray[0];
            parenArray[7] = parenArray[9] - 0.15f * symbols[i].height;
        } else {
            parenArray[0] = symbols[i].x;
            parenArray[1] = symbols[i].y + symbols[i].ascent;
            parenArray[2] = parenArray[0] + symbols[i].width;
            parenArray[3] = parenArray[1] + 0.15f * symbols[i].height;
            parenArray[4] = parenArray[2];
            parenArray[5] = parenArray[1] + symbols[i].height / 2.0f;
            parenArray[6] = parenArray[2];
            parenArray[9] = parenArray[1] + symbols[i].height;
            parenArray[8] = parenArray[0];
            parenArray[7] = parenArray[9] - 0.15f * symbols[i].height;
        }

        if(theta != 0)
            at.transform(parenArray, 0, parenArray, 0, 5);

        for(int k=0; k<10; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.quadTo(parenArray[2], parenArray[3], parenArray[4], parenArray[5]);
        path.quadTo(parenArray[6], parenArray[7], parenArray[8], parenArray[9]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigParen() method

    private void drawBigBracket(Graphics2D g2d, float x, float y, double theta, int i) {
        short code = symbols[i].symbol;
        float t = symbols[i].width;
        if(code != -0x83 && code != -0x86 && code != -0x84) {
            parenArray[0] = symbols[i].x;
            parenArray[1] = symbols[i].y + symbols[i].ascent;
            parenArray[2] = parenArray[0] + t;
            parenArray[3] = parenArray[1];
            parenArray[4] = parenArray[2];
            parenArray[5] = parenArray[1] + symbols[i].height;
            parenArray[6] = parenArray[0];
            parenArray[7] = parenArray[5];
        } else {
            // Mirror the bracket horizontally.
            parenArray[0] = symbols[i].x + t;
            parenArray[1] = symbols[i].y + symbols[i].ascent;
            parenArray[2] = symbols[i].x;
            parenArray[3] = parenArray[1];
            parenArray[4] = parenArray[2];
            parenArray[5] = parenArray[1] + symbols[i].height;
            parenArray[6] = parenArray[0];
            parenArray[7] = parenArray[5];
        }

        if(theta != 0)
            at.transform(parenArray, 0, parenArray, 0, 4);

        for(int k=0; k<8; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        path.reset();
        // Codes -0x86 and -0x8C draw the vertical stroke and the bottom stroke only. All other
        // codes start with the top stroke, and only -0x83 and -0x89 add the bottom stroke as well.
        if(code == -0x86 || code == -0x8C) {
            path.moveTo(parenArray[2], parenArray[3]);
            path.lineTo(parenArray[4], parenArray[5]);
            path.lineTo(parenArray[6], parenArray[7]);
        } else {
            path.moveTo(parenArray[0], parenArray[1]);
            path.lineTo(parenArray[2], parenArray[3]);
            path.lineTo(parenArray[4], parenArray[5]);
            if(code == -0x83 || code == -0x89)
                path.lineTo(parenArray[6], parenArray[7]);
        }

        Object savedHint = null;
        // Antialiasing is turned off only for unrotated, axis-aligned strokes. It is restored
        // under the same condition, since savedHint is set only then.
        if(theta == 0) {
            savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        g2d.draw(path);
        if(theta == 0) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigBracket() method

    private void drawAbsolute(Graphics2D g2d, float x, float y, double theta, int i) {
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y + symbols[i].ascent;
        parenArray[2] = parenArray[0];
        parenArray[3] = parenArray[1] + symbols[i].height;

        if(theta != 0)
            at.transform(parenArray, 0, parenArray, 0, 2);

        parenArray[0] += x;
        // The second point reuses the first point's x, so the bar is always drawn vertically.
        parenArray[2] = parenArray[0];
        parenArray[1] += y;
        parenArray[3] += y;

        Object savedHint = null;
        if(theta == 0) {
            savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.lineTo(parenArray[2], parenArray[3]);
        g2d.draw(path);

        if(theta == 0) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawAbsolute() method

    private void drawBigTilde(Graphics2D g2d, float x, float y, double theta, int i) {
        // The two cubic curves share a collinear control, join and control triple, which makes the
        // S-shape smooth at x + 3t. With width 12, t is 2 and the curve ends at x + 12.
        float h = 2.0f * symbols[i].height / 3.0f * symbols[i].binOrRel_Ptr;

        float t = symbols[i].width / 6.0f;
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y - symbols[i].height / 2.0f;
        parenArray[2] = parenArray[0] + t;
        parenArray[3] = parenArray[1] - h;
        parenArray[4] = parenArray[2] + t;
        parenArray[5] = parenArray[3];
        parenArray[6] = parenArray[4] + t;
        parenArray[7] = parenArray[1];
        parenArray[8] = parenArray[6] + t;
        parenArray[9] = parenArray[1] + h;
        parenArray[10] = parenArray[8] + t;
        parenArray[11] = parenArray[9];
        parenArray[12] = parenArray[10] + t;
        parenArray[13] = parenArray[1];

        for(int k=0; k<14; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.curveTo(parenArray[2], parenArray[3], parenArray[4], parenArray[5], parenArray[6], parenArray[7]);
        path.curveTo(parenArray[8], parenArray[9], parenArray[10], parenArray[11], parenArray[12], parenArray[13]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigTilde() method

    private void drawBigSmile(Graphics2D g2d, float x, float y, double theta, int i) {
        // A quadratic curve's apex reaches half of the control point's offset, so doubling the
        // height makes the apex rise exactly height * binOrRel_Ptr. With height 10 and a factor of
        // 1, the control sits 20 above and the apex 10 above.
        float h = 2.0f * symbols[i].height * symbols[i].binOrRel_Ptr;

        float t = symbols[i].width / 2.0f;
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y;
        // A negative h flips the curve, so the baseline is moved up by the height to keep the
        // curve inside the symbol's box.
        if(h < 0.0f) parenArray[1] -= symbols[i].height;
        parenArray[2] = parenArray[0] + t;
        parenArray[3] = parenArray[1] - h;
        parenArray[4] = parenArray[2] + t;
        parenArray[5] = parenArray[1];

        for(int k=0; k<6; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.quadTo(parenArray[2], parenArray[3], parenArray[4], parenArray[5]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigSmile() method

    private void drawBigHat(Graphics2D g2d, float x, float y, double theta, int i) {
        // Straight lines pass through the control point itself, so the apex rises exactly h and no
        // doubling is needed.
        float h = symbols[i].height * symbols[i].binOrRel_Ptr;

        float t = symbols[i].width / 2.0f;
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y;
        if(h < 0.0f) parenArray[1] -= symbols[i].height;
        parenArray[2] = parenArray[0] + t;
        parenArray[3] = parenArray[1] - h;
        parenArray[4] = parenArray[2] + t;
        parenArray[5] = parenArray[1];

        for(int k=0; k<6; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.lineTo(parenArray[2], parenArray[3]);
        path.lineTo(parenArray[4], parenArray[5]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigHat() method

        // 0 : head on the right end, 1 : head on the left end, 2 : heads on both ends
    private void drawBigArrow(Graphics2D g2d, float x, float y, double theta, int i, int arrowCode) {
        Object savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        // Each arrowhead is as wide as it is tall. The quadratic curve through the point 2w/3 from
        // the tip cuts a notch into the back of the filled head.
        float h = symbols[i].height, w = h;
        float xleft = 0.0f, xright = 0.0f;

        if(arrowCode == 0 || arrowCode == 2) {
            parenArray[0] = symbols[i].x + symbols[i].lsb + symbols[i].width;
            parenArray[1] = symbols[i].y + symbols[i].descent - h / 2.0f;
            parenArray[2] = parenArray[0] - w;
            parenArray[3] = parenArray[1] - h / 2.0f;
            parenArray[4] = parenArray[0] - 2.0f * w / 3.0f;
            parenArray[5] = parenArray[1];
            parenArray[6] = parenArray[2];
            parenArray[7] = parenArray[1] + h / 2.0f;

            for(int k=0; k<8; k+=2) {
                parenArray[k] += x;
                parenArray[k+1] += y;
            }

            path.reset();
            path.moveTo(parenArray[0], parenArray[1]);
            path.lineTo(parenArray[2], parenArray[3]);
            path.quadTo(parenArray[4], parenArray[5], parenArray[6], parenArray[7]);
            path.closePath();
            // The shaft ends halfway into the head, so no gap appears between the head and the
            // shaft.
            xleft = parenArray[0] - w / 2.0f;
            g2d.fill(path);
        } else
            xleft = symbols[i].x + symbols[i].lsb + symbols[i].width + x;

        if(arrowCode == 1 || arrowCode == 2) {
            parenArray[0] = symbols[i].x + symbols[i].lsb;
            parenArray[1] = symbols[i].y + symbols[i].descent - h / 2.0f;
            parenArray[2] = parenArray[0] + w;
            parenArray[3] = parenArray[1] - h / 2.0f;
            parenArray[4] = parenArray[0] + 2.0f * w / 3.0f;
            parenArray[5] = parenArray[1];
            parenArray[6] = parenArray[2];
            parenArray[7] = parenArray[1] + h / 2.0f;

            for(int k=0; k<8; k+=2) {
                parenArray[k] += x;
                parenArray[k+1] += y;
            }

            path.reset();
            path.moveTo(parenArray[0], parenArray[1]);
            path.lineTo(parenArray[2], parenArray[3]);
            path.quadTo(parenArray[4], parenArray[5], parenArray[6], parenArray[7]);
            path.closePath();
            xright = parenArray[0] + w / 2.0f;
            g2d.fill(path);
        } else
            xright = symbols[i].x + symbols[i].lsb + x;

        path.reset();
        // The shaft uses the y value left in parenArray[1] by the head drawn last. Only arrowCode
        // 0, 1 or 2 sets it in this method.
        path.moveTo(xright, parenArray[1]);
        path.lineTo(xleft, parenArray[1]);
        g2d.draw(path);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBigArrow() method

    private void drawBox(Graphics2D g2d, float x, float y, double theta, int i) {
        parenArray[0] = symbols[i].x;
        parenArray[1] = symbols[i].y + symbols[i].ascent;
        parenArray[2] = parenArray[0];
        parenArray[3] = parenArray[1] + symbols[i].height;
        parenArray[4] = symbols[i].x + symbols[i].width;
        parenArray[5] = parenArray[3];
        parenArray[6] = parenArray[4];
        parenArray[7] = parenArray[1];
        if(theta != 0)
            at.transform(parenArray, 0, parenArray, 0, 4);

        for(int k=0; k<8; k+=2) {
            parenArray[k] += x;
            parenArray[k+1] += y;
        }

        Object savedHint = null;
        if(theta == 0) {
            savedHint = g2d.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
            g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        }
        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.lineTo(parenArray[2], parenArray[3]);
        path.lineTo(parenArray[4], parenArray[5]);
        path.lineTo(parenArray[6], parenArray[7]);
        // The outline is closed by a line back to the first corner. The corners run top-left,
        // bottom-left, bottom-right, top-right.
        path.lineTo(parenArray[0], parenArray[1]);
        g2d.draw(path);
        if(theta == 0) g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, savedHint);
    } // End of drawBox() method

    private void drawCancelLine(Graphics2D g2d, float x, float y, double theta, int i) {
        // The offset is added directly and theta is not applied. The line runs from the
        // bottom-left, at the descent line, up to the top-right.
        parenArray[0] = x + symbols[i].x;
        parenArray[1] = y + symbols[i].y + symbols[i].descent;
        parenArray[2] = parenArray[0] + symbols[i].width;
        parenArray[3] = parenArray[1] - symbols[i].height;

        path.reset();
        path.moveTo(parenArray[0], parenArray[1]);
        path.lineTo(parenArray[2], parenArray[3]);
        g2d.draw(path);

    } // End of drawCancelLine() method

} // End of SymbolicText class
