package testtext;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

public class SymbolicText {

    float[] thinSpace;
    float[] mediumSpace;
    float emWidth;

    private Font[] allFonts;

    private static MatrixCell[] matrixCells = new MatrixCell[100];
    private float[] rowHeights;
    private float[] rowAscents;
    private float[] columnWidths;
    private int[] columnAnchors;
    public float rowInsets;
    public float columnInsets;

    private SymbolNode[] symbols;
    private int symbolsLength;

    private int[] operandStack;
    private int operandTop;
    private float fontSize;
    private float[] fontSizeArray;
    private Point2D generalPt;
    private float[] middleEqualAscent;

    private Grid[] allTables;
    private float totalMatrixHeight;
    private float totalMatrixWidth;
    private int matrixColCount;
    private char[] char2;

    private float currentColumn;

    /**
     * Lays the operand out as a two-row matrix, numerator over denominator, then places the bar.
     * The divide node is marked -22 so that matrix() treats it as the row break, and it becomes
     * the -126 bar afterwards. fontNumber / 4 is the size index.
     */
    private void fraction(int currentFont, int divideSym, int curlyOpen) {
        symbols[divideSym].symbol = -22;

        float saveR = rowInsets;
        float saveC = columnInsets;

        int temp = symbols[divideSym].fontNumber;
        float numSpace = 2f;
        float denomSpace = 3f;
        float overhang = 1f;
        // a preceding -50 node supplies explicit gap and overhang values
        if (symbols[currentFont - 1].symbol == -50) {
            symbols[currentFont - 1].symbol = -23;
            if (symbols[currentFont - 1].height != 0) {
                numSpace = symbols[currentFont - 1].height;
                denomSpace = numSpace + 1.0f;
            }
            overhang = symbols[currentFont - 1].width;
        }

        // numerator and denominator are laid out as a two row matrix
        rowInsets = numSpace + denomSpace + 1f;
        columnInsets = 0f;
        // matrix() reads only the entries below operandTop, so this makes the entry at the current
        // top part of the matrix.
        operandTop++;
        matrix(curlyOpen, (short) 0, (short) 2, 0);
        rowInsets = saveR;
        columnInsets = saveC;

        int size = symbols[divideSym].fontNumber / 4;
        // Row 2 is aligned, so the denominator keeps its baseline. This shift moves everything
        // down so the denominator top sits denomSpace below the bar, which is drawn at
        // middleEqualAscent.
        float yAdj = middleEqualAscent[size] - matrixCells[1].ascent + denomSpace;

        int k = currentFont + 1;
        while (k < curlyOpen && symbols[k].symbol < 0 && !isDrawingOp(k)) {
            k++;
        }

        // If no glyph or drawing node comes before curlyOpen, k equals curlyOpen and that node's
        // position is used.
        float minValue = symbols[k].x + symbols[k].lsb;

        for (; k < curlyOpen; k++) {
            if (symbols[k].symbol >= 0 || isDrawingOp(k)) {
                if (minValue > symbols[k].x + symbols[k].lsb) {
                    minValue = symbols[k].x + symbols[k].lsb;
                }
            }
            symbols[k].x += overhang;
            symbols[k].y += yAdj;
        }

        symbols[divideSym].symbol = -126;
        // minValue is taken before the operand is moved right by overhang. The bar therefore
        // sticks out by overhang on both sides.
        symbols[divideSym].width = totalMatrixWidth + 2f * overhang;
        symbols[divideSym].ascent = 0f;
        symbols[divideSym].descent = 1f;
        symbols[divideSym].x = minValue;
        symbols[divideSym].y = middleEqualAscent[size];
        currentColumn += 2f * overhang + thinSpace[temp / 4];

    }

    /**
     * With -149 the last row is aligned and the brace is drawn over the second cell. Otherwise the
     * first row is aligned and the brace is drawn under the first cell. The row gap holds the
     * brace height (emWidth) plus both gaps.
     */
    private void underOverBrace(int curlyStart, int braceIndex, int curlyOpen) {
        short which = symbols[braceIndex].symbol;
        symbols[braceIndex].symbol = -22;

        float saveR = rowInsets;
        float saveC = columnInsets;

        float numSpace = 4f;
        float denomSpace = 4f;
        // Unlike fraction(), both values are taken from the -50 node with no check for zero.
        if (symbols[curlyStart - 1].symbol == -50) {
            symbols[curlyStart - 1].symbol = -23;
            numSpace = symbols[curlyStart - 1].width;
            denomSpace = symbols[curlyStart - 1].height;
        }

        rowInsets = emWidth + numSpace + denomSpace;
        columnInsets = 0f;
        operandTop++;
        matrix(curlyOpen, (short) 0, which == -149 ? (short) -1 : (short) 1, 0);
        rowInsets = saveR;
        columnInsets = saveC;

        symbols[braceIndex].symbol = which;
        int k = which == -149 ? 1 : 0;
        symbols[braceIndex].width = matrixCells[k].width;

        if (which == -149) {
            k = matrixCells[1].minIndex;
            symbols[braceIndex].x = symbols[k].x;
            symbols[braceIndex].y = matrixCells[1].ascent - denomSpace;
            symbols[braceIndex].ascent = -emWidth;
            symbols[braceIndex].descent = 0f;
            symbols[braceIndex].height = emWidth;
        } else {
            k = matrixCells[0].minIndex;
            symbols[braceIndex].x = symbols[k].x;
            symbols[braceIndex].y = matrixCells[0].descent + numSpace;
            symbols[braceIndex].ascent = 0f;
            symbols[braceIndex].descent = emWidth;
            symbols[braceIndex].height = emWidth;
        }

    }

    /**
     * The radical is w wide, half the font size. Its width covers the operand ink width plus w, a
     * thin space, the operand's lsb and the overhang.
     */
    private void sqrt(Graphics2D g2, int divideSym, int curlyOpen, float deltaAdjust, int currentFont,
            boolean cropRootHeight) {
        symbols[divideSym].symbol = -127;

        int k = divideSym + 1;

        // skip the leading non-glyph nodes of the operand
        while (k < curlyOpen && symbols[k].symbol < 0) {
            k++;
        }
        int temp = symbols[k].fontNumber / 4;
        float w = fontSizeArray[temp];

        w *= 0.5f;
        symbols[divideSym].advance = w;
        float xAdj = w + deltaAdjust;
        float rootGap = thinSpace[temp] + 1f;
        float overHang = 1f;
        if (symbols[currentFont].symbol == -50) {
            if (symbols[currentFont].height != 0) {
                rootGap = symbols[currentFont].height;
            }
            overHang = symbols[currentFont].width;
        }

        k = getMinMaxX(divideSym + 1, curlyOpen);
        // generalPt is read as a range, X the lower bound and Y the upper, as
        // getMinMaxX/getMinMaxY leave it.
        symbols[divideSym].width = ((float) (generalPt.getY() - generalPt.getX()))
                + w + thinSpace[temp] + symbols[k].lsb + overHang;
        xAdj += thinSpace[temp];

        getMinMaxY(divideSym + 1, curlyOpen);

        float ht = (float) (generalPt.getY() - generalPt.getX());
        // Only an operand at least one font size tall lets the root reach below it. Otherwise
        // overHang is zeroed and y stays.
        if (ht >= fontSizeArray[temp]) {
            symbols[divideSym].y = ((float) generalPt.getY()) + overHang;
        } else {
            overHang = 0f;
        }

        // with a fixed height the root is at least as tall as an 'M'
        ht = -((float) (generalPt.getX()));
        if (cropRootHeight && ht < fontSizeArray[temp]) {
            char2[0] = 'M';
            GlyphVector gv = allFonts[4 * temp].createGlyphVector(g2.getFontRenderContext(), char2);
            GlyphMetrics gm = gv.getGlyphMetrics(0);
            Rectangle2D rect = gm.getBounds2D();

            float ht2 = -((float) rect.getY());
            if (ht < ht2) {
                ht = ht2;
            }
        }

        // Ascent is negative upward. For ht 10, y 2, rootGap 3 and overHang 1 this gives ascent
        // -15, height 16 and descent 1.
        symbols[divideSym].ascent = -ht - symbols[divideSym].y - rootGap;
        symbols[divideSym].height = -symbols[divideSym].ascent;
        if (overHang != 0f) {
            symbols[divideSym].height = symbols[divideSym].height + 1f;
        }

        symbols[divideSym].descent = symbols[divideSym].height + symbols[divideSym].ascent;

        // The bound is inclusive, so the closing node moves with the operand.
        for (k = divideSym + 1; k <= curlyOpen; k++) {
            symbols[k].x += xAdj;
        }
        currentColumn = symbols[divideSym].x + symbols[divideSym].width + thinSpace[temp];

    }

    /**
     * The node before the operator, or before its -50 gaps node, becomes the -160 bracket. Unlike
     * sqrt(), the bracket always reaches overHang below the operand.
     */
    private void divideInto(int operatorSym, int curlyOpen) {
        int intoIndex = operatorSym - 1;
        if (symbols[operatorSym - 1].symbol == -50) {
            intoIndex = operatorSym - 2;
        }

        symbols[intoIndex].symbol = -160;
        int k = operatorSym + 1;

        // skip the leading non-glyph nodes of the operand
        while (k < curlyOpen && symbols[k].symbol < 0) {
            k++;
        }
        int temp = symbols[k].fontNumber / 4;
        float w = mediumSpace[temp];

        symbols[intoIndex].advance = w;
        float xAdj = w;
        float rootGap = thinSpace[temp] + 1f;
        float overHang = 2f;
        int gapsIndex = operatorSym - 1;
        if (symbols[gapsIndex].symbol == -50) {
            if (symbols[gapsIndex].height != 0) {
                rootGap = symbols[gapsIndex].height;
            }
            overHang = symbols[gapsIndex].width;
        }

        k = getMinMaxX(operatorSym + 1, curlyOpen);
        symbols[intoIndex].width = ((float) (generalPt.getY() - generalPt.getX()))
                + w + thinSpace[temp] + symbols[k].lsb + overHang;
        symbols[intoIndex].x += thinSpace[temp];
        xAdj += 2f * thinSpace[temp];

        getMinMaxY(operatorSym + 1, curlyOpen);

        symbols[intoIndex].y = ((float) generalPt.getY()) + overHang;

        float ht = -((float) (generalPt.getX()));

        symbols[intoIndex].ascent = -ht - symbols[intoIndex].y - rootGap;
        symbols[intoIndex].height = -symbols[intoIndex].ascent;

        symbols[intoIndex].descent = symbols[intoIndex].height + symbols[intoIndex].ascent;

        for (k = operatorSym + 1; k <= curlyOpen; k++) {
            symbols[k].x += xAdj;
        }
        currentColumn = symbols[intoIndex].x + symbols[intoIndex].width + thinSpace[temp];

    }

    /**
     * Returns 13 when fewer than two operands are stacked, when spot is not a -22 node, or when
     * the index holds no glyph. Otherwise it returns 0.
     */
    private int rootOp(Graphics2D g2, int spot, int curlyOpen, boolean cropRootHeight) {
        if (operandTop < 2 || symbols[spot].symbol != -22) {
            return 13;
        }

        symbols[spot].symbol = -127;
        if (symbols[spot - 1].symbol == -1) {
            // plain square root without an index
            if (spot > 2 && symbols[spot - 2].symbol == -50) {
                sqrt(g2, spot, curlyOpen, 0f, spot - 2, cropRootHeight);
            } else {
                sqrt(g2, spot, curlyOpen, 0f, spot, cropRootHeight);
            }
            operandTop--;

            return 0;
        } else {
            // the root index lies between operandStack[operandTop] and spot
            operandTop--;
            int operandStart = operandStack[operandTop];
            int k = spot - 1;
            while (k > operandStart && symbols[k].symbol < 0) {
                k--;
            }
            if (k == operandStart) {
                return 13;
            }
            int temp = symbols[spot].fontNumber;
            float w = fontSizeArray[temp / 4];

            w *= 0.5f;
            // Pulls the radical left under the last glyph of the index, by that glyph's trailing
            // space plus a quarter of the font size.
            float deltaX = -(symbols[k].advance - symbols[k].width - symbols[k].lsb + w / 2f);

            if (operandStart > 1 && symbols[operandStart - 1].symbol == -50) {
                sqrt(g2, spot, curlyOpen, deltaX, operandStart - 1, cropRootHeight);
            } else {
                sqrt(g2, spot, curlyOpen, deltaX, operandStart, cropRootHeight);
            }

            symbols[spot].x += deltaX;
            float max = getMax(operandStart + 1, spot - 1);
            // Lifts the index so its lowest point sits 3 units above a point three eighths up the
            // radical.
            float deltaY = symbols[spot].y + .375f * symbols[spot].ascent - 3f - max;

            for (k = operandStart + 1; k < spot; k++) {
                symbols[k].y += deltaY;
            }
            currentColumn = symbols[spot].x + symbols[spot].width + thinSpace[temp / 4];
        }

        return 0;

    }

    /**
     * A cell with nothing between its delimiters gets zero metrics and minIndex 0. minX is
     * truncated to a whole number.
     */
    private void initializeMatrixCell(int row, int col, int i, int j) {
        MatrixCell cell = matrixCells[matrixColCount * row + col];
        cell.i = i;
        cell.j = j;

        if (i + 1 > j - 1) {
            cell.minIndex = 0;
            cell.descent = 0f;
            cell.ascent = 0f;
            cell.width = 0f;
            cell.minX = 0f;
        } else {
            cell.minIndex = getMinMaxX(i + 1, j - 1);
            cell.minX = (short) (int) (generalPt.getX());
            cell.width = ((float) (generalPt.getY() - generalPt.getX()));
            getMinMaxY(i + 1, j - 1);
            cell.ascent = (float) (generalPt.getX());
            cell.descent = (float) (generalPt.getY());
        }
    }

    /**
     * Adds 100 slots. Every cell and per-row and per-column array starts afresh, so this runs
     * before any cell of the matrix is filled.
     */
    private void enlargeMatrixArrays() {
        int n = matrixCells.length + 100;
        MatrixCell[] temp = new MatrixCell[n];
        for (int i = 0; i < n; i++) {
            temp[i] = new MatrixCell();
        }
        matrixCells = temp;
        float[] temp1 = new float[n];
        rowHeights = temp1;
        temp1 = new float[n];
        rowAscents = temp1;
        temp1 = new float[n];
        columnWidths = temp1;
        int[] temp2 = new int[n];
        columnAnchors = temp2;
    }

    class GridLine {

        boolean horizontal;
        int line;
        int start;
        int stop;
        int stroke;

        void copy(GridLine l) {
            horizontal = l.horizontal;
            line = l.line;
            start = l.start;
            stop = l.stop;
            stroke = l.stroke;
        }
    }

    class Grid {

        float x;
        float y;
        float totalWidth;
        float totalHeight;
        int rowCount;
        int columnCount;
        GridLine[] allLines;
        int lineCount;
        float[] rowHeights;
        float[] columnWidths;
        boolean linesSpecified;
        boolean strokesSpecified;

        Grid() {
            allLines = new GridLine[60];
            for (int i = 0; i < allLines.length; i++) {
                allLines[i] = new GridLine();
            }
        }

        /**
         * Old lines are copied to the front, followed by n new blank lines.
         */
        void enlargeAllLines(int n) {
            GridLine[] temp = new GridLine[allLines.length + n];

            int i;
            for (i = 0; i < temp.length; i++) {
                temp[i] = new GridLine();
            }

            for (i = 0; i < allLines.length; i++) {
                temp[i].copy(allLines[i]);
            }
            allLines = temp;

        }
    }

    /**
     * rows and cols must hold at least table 0's row and column counts. If no -146 node follows
     * index 0, the node at symbolsLength is read.
     */
    public void getTableDimensions(float[] rows, float[] cols, Rectangle2D rect) {

        int i;
        for (i = 0; i < allTables[0].rowCount; i++) {
            rows[i] = allTables[0].rowHeights[i];
        }
        for (i = 0; i < allTables[0].columnCount; i++) {
            cols[i] = allTables[0].columnWidths[i];
        }
        for (i = 1; i < symbolsLength && symbols[i].symbol != -146; i++) {
        }
        float x = symbols[i].x;
        float y = symbols[i].y + symbols[i].ascent;
        rect.setRect(x, y, allTables[0].totalWidth, allTables[0].totalHeight);

    }

    /**
     * Returns 0 on success and 5 when no opening -1 entry (or table -146 node) is found. It
     * returns 6 when the cells do not fill the rows evenly and 16 when the table slot is 10 or
     * more. On success the cell entries are popped from operandStack.
     */
    private int matrix(int rightCurly, short anchor, short verticalPosition, int table) {
        // The cells are delimited by entries on operandStack: a -1 node opens the
        // matrix and every -22 node starts a new row.
        int n = operandTop - 1;
        int matrixRowCount = 1;
        int cellCount = 0;
        int curIndex;
        int prevIndex;
        int k;
        float xAdj = 0f;
        float yAdj = 0f;

        short sym = symbols[operandStack[n]].symbol;
        if (sym == -1) {
            cellCount = 1;
            n--;
        }
        // The opening entry counts as a cell. The scan gives 5 once n drops below 0, so that entry
        // must lie above stack index 0.
        while (sym != -1) {
            cellCount++;
            sym = symbols[operandStack[n]].symbol;
            if (sym == -22) {
                matrixRowCount++;
            }
            n--;
            if (n < 0) {
                return 5;
            }

        }
        n++;
        // For example, 6 cells in 2 rows give 3 columns, while 5 cells in 2 rows are rejected.
        if (cellCount % matrixRowCount != 0) {
            return 6;
        }

        if (cellCount > matrixCells.length) {
            enlargeMatrixArrays();
        }

        float hGap = columnInsets;
        float vGap = rowInsets;
        int tableIndex = operandStack[n] - 1;
        // A -50 node right before the opening entry sets both gaps. Otherwise tables widen the
        // inset gaps by half.
        if (symbols[operandStack[n] - 1].symbol == -50) {
            hGap = symbols[operandStack[n] - 1].width;
            vGap = symbols[operandStack[n] - 1].height;
        } else if (table > 0) {
            hGap *= 1.5f;
            vGap *= 1.5f;
        }

        if (table > 0) {
            while (tableIndex > 0 && symbols[tableIndex].symbol != -146) {
                tableIndex--;
            }
            if (tableIndex == 0) {
                return 5;
            }
        }

        float leftX = symbols[operandStack[n]].x;
        matrixColCount = cellCount / matrixRowCount;
        int i = 0;
        int j = 0;

        curIndex = operandStack[n];

        // Every cell starts with the caller's anchor.
        for (i = 0; i < cellCount; i++) {
            columnAnchors[i] = anchor;

        }

        // every row after the first must start with a -22 node
        i = operandTop - matrixColCount;
        for (int r = 1; r < matrixRowCount; r++) {
            if (symbols[operandStack[i]].symbol != -22) {
                return 6;
            }
            i -= matrixColCount;
        }

        i = 0;
        while (true) {
            n++;
            if (n >= operandTop) {
                break;
            }

            prevIndex = curIndex;
            curIndex = operandStack[n];

            // an anchor node (-47..-49) after the delimiter sets the column alignment
            if (symbols[prevIndex + 1].symbol <= -47
                    && symbols[prevIndex + 1].symbol >= -49) {
                for (k = i; k < matrixRowCount; k++) {
                    columnAnchors[matrixColCount * k + j] = -48 - symbols[prevIndex + 1].symbol;
                }
            }
            initializeMatrixCell(i, j, prevIndex, curIndex);

            j++;
            if (j == matrixColCount) {
                i++;
                j = 0;
            }

        }

        // The last cell ends at rightCurly rather than at a stack entry.
        if (symbols[curIndex + 1].symbol <= -47
                && symbols[curIndex + 1].symbol >= -49) {
            columnAnchors[matrixColCount * i + j] = -48 - symbols[curIndex + 1].symbol;
        }
        initializeMatrixCell(i, j, curIndex, rightCurly);

        k = 0;
        float max;
        float min;

        MatrixCell cell;
        for (i = 0; i < matrixRowCount; i++) {
            cell = matrixCells[k];

            max = cell.descent;
            min = cell.ascent;
            k++;
            for (j = 1; j < matrixColCount; j++) {
                cell = matrixCells[k];
                if (cell.descent > max) {
                    max = cell.descent;
                }
                if (cell.ascent < min) {
                    min = cell.ascent;
                }
                k++;
            }
            // With ascents negative upward, a row with min ascent -8 and max descent 3 is 11 high.
            rowHeights[i] = max - min;
            rowAscents[i] = min;
        }

        totalMatrixWidth = 0f;
        for (j = 0; j < matrixColCount; j++) {
            max = matrixCells[j].width;
            for (i = 1; i < matrixRowCount; i++) {
                if (matrixCells[matrixColCount * i + j].width > max) {
                    max = matrixCells[matrixColCount * i + j].width;
                }
            }
            columnWidths[j] = max;
            totalMatrixWidth += max;
        }
        // Gaps go between columns only. Widths 10, 12 and 8 with hGap 2 give 34.
        totalMatrixWidth += (matrixColCount - 1) * hGap;

        totalMatrixHeight = rowHeights[0];
        for (j = 1; j < matrixRowCount; j++) {
            totalMatrixHeight += rowHeights[j];
        }
        totalMatrixHeight += (matrixRowCount - 1) * vGap;

        // 0 centres the matrix, -1 aligns its last row, n > 0 aligns row n
        float topY;
        if (verticalPosition == 0) {
            topY = -totalMatrixHeight / 2f - .33f * fontSize;
        } else if (verticalPosition == -1) {
            topY = -totalMatrixHeight + rowAscents[matrixRowCount - 1] + rowHeights[matrixRowCount - 1];
        } else {
            topY = 0f;
            // A row number past the last row is clamped to it.
            if (verticalPosition > matrixRowCount) {
                verticalPosition = (short) matrixRowCount;
            }
            for (j = 0; j < verticalPosition - 1; j++) {
                topY += rowHeights[j] + vGap;
            }
            topY = -topY + rowAscents[verticalPosition - 1];
        }

        if (table >= 1) {
            // Together with the frame's x and width below, this leaves half a gap on each side of
            // the table.
            leftX += hGap / 2f;
        }

        float x = leftX;
        float y = topY;
        int m = rightCurly;
        int index = 0;

        for (i = 0; i < matrixRowCount; i++) {
            x = leftX;
            yAdj = y - rowAscents[i];
            for (j = 0; j < matrixColCount; j++) {
                cell = matrixCells[index];
                int cellAnchor = columnAnchors[index];
                xAdj = x - cell.minX;
                // Anchor -1 keeps the cell at the column's left edge.
                if (cell.width < columnWidths[j] && cellAnchor != -1) {
                    if (cellAnchor == 0) {
                        xAdj += (columnWidths[j] - cell.width) / 2f;
                    } else {
                        xAdj += columnWidths[j] - cell.width;
                    }
                }
                int l = cell.i;

                m = cell.j;

                // The range includes the cell's opening delimiter but not the next one.
                for (k = l; k < m; k++) {
                    symbols[k].x += xAdj;
                    symbols[k].y += yAdj;
                }

                x += columnWidths[j] + hGap;
                index++;
            }

            y += rowHeights[i] + vGap;
        }

        // The closing node belongs to no cell, so it follows the last cell's shift.
        symbols[m].x += xAdj;
        symbols[m].y += yAdj;

        operandTop -= cellCount;
        if (table == 0) {
            currentColumn = leftX + totalMatrixWidth;
            return 0;
        }
        // binOrRel_Ptr of the -146 node selects the table slot.
        cellCount = symbols[tableIndex].binOrRel_Ptr;
        if (cellCount >= 10) {
            return 16;
        }

        Grid grid = allTables[cellCount];

        grid.rowCount = matrixRowCount;
        grid.columnCount = matrixColCount;
        grid.totalHeight = totalMatrixHeight + vGap;
        grid.totalWidth = totalMatrixWidth + hGap;
        grid.rowHeights = new float[matrixRowCount];
        grid.columnWidths = new float[matrixColCount];

        for (i = 0; i < matrixRowCount; i++) {
            grid.rowHeights[i] = rowHeights[i] + vGap;
        }
        for (i = 0; i < matrixColCount; i++) {
            grid.columnWidths[i] = columnWidths[i] + hGap;
        }

        symbols[tableIndex].ascent = topY - vGap / 2f;
        symbols[tableIndex].descent = grid.totalHeight + topY - vGap / 2f;
        symbols[tableIndex].height = grid.totalHeight;
        symbols[tableIndex].width = grid.totalWidth;
        symbols[tableIndex].x = leftX - hGap / 2f;

        currentColumn = leftX + totalMatrixWidth + hGap;

        switch (table) {
            case 1:
                if (grid.linesSpecified) {
                    break;
                }
                // Draws a full grid: rows + 1 horizontal and columns + 1 vertical lines. Strokes
                // are kept when they were given.
                grid.lineCount = matrixRowCount + matrixColCount + 2;
                if (grid.lineCount > grid.allLines.length) {
                    grid.enlargeAllLines(grid.lineCount);
                }
                for (i = 0; i <= matrixRowCount; i++) {
                    grid.allLines[i].horizontal = true;
                    grid.allLines[i].line = i;
                    grid.allLines[i].start = 0;
                    grid.allLines[i].stop = matrixColCount;
                    if (!grid.strokesSpecified) {
                        grid.allLines[i].stroke = 0;
                    }
                }
                j = i;
                for (i = 0; i <= matrixColCount; i++) {
                    grid.allLines[j].horizontal = false;
                    grid.allLines[j].line = i;
                    grid.allLines[j].start = 0;
                    grid.allLines[j].stop = matrixRowCount;
                    if (!grid.strokesSpecified) {
                        grid.allLines[j].stroke = 0;
                    }
                    j++;
                }

                break;

            case 2:
                // Horizontal lines run under each row. Vertical lines start at row 1, leaving the
                // first row undivided. The line under the first row, the bottom line and the two
                // outer verticals get stroke 2.
                grid.lineCount = matrixRowCount + matrixColCount + 1;
                if (grid.lineCount > grid.allLines.length) {
                    grid.enlargeAllLines(grid.lineCount);
                }

                for (i = 0; i < matrixRowCount; i++) {
                    grid.allLines[i].horizontal = true;
                    grid.allLines[i].line = i + 1;
                    grid.allLines[i].start = 0;
                    grid.allLines[i].stop = matrixColCount;
                    grid.allLines[i].stroke = 0;
                }

                grid.allLines[0].stroke = 2;
                grid.allLines[matrixRowCount - 1].stroke = 2;

                j = i;
                for (i = 0; i <= matrixColCount; i++) {
                    grid.allLines[j].horizontal = false;
                    grid.allLines[j].line = i;
                    grid.allLines[j].start = 1;
                    grid.allLines[j].stop = matrixRowCount;
                    grid.allLines[j++].stroke = 0;

                }
                grid.allLines[matrixRowCount].stroke = 2;
                grid.allLines[j - 1].stroke = 2;

                break;
        }

        return 0;
    }
}
