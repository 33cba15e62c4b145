package testtext;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import world2d.WorldMatrix2d;

/*	Draws TeX-like symbolic text: glyphs are laid out into a symbol list,
	then drawn together with lines and shapes such as fractions, roots,
	braces and grids.
*/

public class SymbolicText 
{
	static Color [] primaryColors = new Color[10];
	float quadSpace = 10;
	float [] thinSpace = new float[4];
	float [] mediumSpace = new float[4];
	float [] thickSpace = new float[4];
	float [] exHeight = new float[4];
	int justifyPosition = 0;
	final float tabWidth = 36f;
	private boolean [] fontsPresent = new boolean[16];		// flag for presence
	private Font [] allFonts = new Font[16];					// fonts used for drawing
	private GlyphVector [] glyphVectors = new GlyphVector[16];
	private char[] [] gvChars = new char[16] [];
	private int [] gvLengths =  new int[16];  //counters
	private int [] gvIndices = new int[16];  //counters
	private Font mainFont;		// user font selection
	private static MatrixCell[] matrixCells = new MatrixCell[100];
	private float [] rowHeights = new float[100];
	private float [] rowAscents = new float[100];
	private float [] columnWidths= new float[100];
	private int [] columnAnchors= new int[100];
	public float rowInsets = 8;
	public float columnInsets = 8;
	private SymbolNode[] symbols = new SymbolNode[500];
	private int symbolsLength;
	private short [] operatorStack = new short[50];
	private int [] operandStack = new int[100];
	float [] fontSizeFractions = new float [] {1f, .7f, 1.5f, .5f};
	float globalFontSize = 12, globalSmallSize = .7f, globalLargeSize = 1.5f;
	float lineSpacing = 6;
	float zoomFactor = 1f;
	private float fontSize = 10;
	private float [] fontSizeArray = new float [4];
	Font [] fontChoices;
	boolean isPrinterText;
	Macro theMacro;
	static BasicStroke dottedStroke, wideStroke;
	static { float [] dash = { 2, 3 };
		dottedStroke = new BasicStroke(1, BasicStroke.CAP_BUTT, 
		BasicStroke.JOIN_ROUND, 10, dash, 0);
		wideStroke = new BasicStroke(2);
	}
	static Stroke [] gridStrokes = new Stroke [] {null, dottedStroke, wideStroke};

	
	private WorldMatrix2d trans = new WorldMatrix2d();
	private AffineTransform at = new AffineTransform();
	private Point2D drawPoint = new Point2D.Float();
	private char [] oneChar = new char[1];
	GeneralPath path = new GeneralPath();
	
	class Grid
	{
		float x, y;      // top left coords
		float totalWidth, totalHeight;
		int rowCount, columnCount;
		GridLine [] allLines = new GridLine [60];
		int lineCount;
		float [] rowHeights;
		float [] columnWidths;
		boolean linesSpecified, strokesSpecified;
	
		Grid()
		{
			for (int i = 0; i < allLines.length; i++)
				allLines[i] = new GridLine();
		}
		
		void enlargeAllLines(int delta)
		{
			// Fresh nodes are made and contents copied, so old GridLine objects are not carried
			// over. delta must not be negative, or the copy loop runs past the new array.
			GridLine [] temp = new GridLine [allLines.length + delta];
			for (int i = 0; i < temp.length; i++)
				temp[i] = new GridLine();
			for (int i = 0; i < allLines.length; i++)
				temp[i].copy(allLines[i]);
			allLines = temp;
		}

	}

	private Grid[] allTables;
	private float totalMatrixHeight, totalMatrixWidth;
	private int matrixColCount;
	private char [] char2 = new char[2];
	float hangingIndent = 0;
	private float currentColumn;
	private int [] lineBreaks = new int[100];
	private int lineBreakCount = 0;
	
	/**
	 * The Unicode parenthesis pieces: upper hook, extension and lower hook for the left paren,
	 * then the same three for the right.
	 */
	static private char  [] parenChars = new char []
	{'\u239B', '\u239C', '\u239D', '\u239E', '\u239F', '\u23A0'};
	private static float [] parenArray = new float [18];
	
	private char [] allChars = new char[1];
	private char [] rawChars = new char[500];
	private short [] summationOpChars = new short[] {8721, 8719, 8745, 8746, 8747};
		// ∑ 0x2211, ∏ 0x220F, ∩ 0x2229, ∪ 0x222A, ∫ 0x222B
	private static float minExponentHorizSpace = 1.5f;
	private static float  minSubscriptHorizSpace = 1.5f;
	private static int [] sizeOrder = new int [] {2, 1, 3, 0};
	private Point2D generalPt = new Point2D.Float();
	
	private float [] middleEqualAscent = new float[4];
	private final float rootWidthFactor = .5f;
	private float divWidthFactor = .25f;
	
	int tableCount = 0;
	
	public void setFontChoices(String[] available)
	{
		fontChoices = new Font[available.length];
		for (int i = 0; i < available.length; i++)
			fontChoices[i] = new Font(available[i], 0, 12);
	}
	
	public void setFontSize(int size)
	{
		globalFontSize = size;
	}

	public int getFontSize()
	{
		// The fractional part of the size is dropped.
		return (int) globalFontSize;
	}

	public void setLineSpacing(int percent)
	{
		lineSpacing = percent;
		// The insets follow the spacing by 2. The default spacing of 6 gives the default insets of
		// 8.
		rowInsets = percent + 2;
	}

	public void setZoomFactor(float zoom)
	{
		zoomFactor = zoom;
	}

	public float getZoomFactor()
	{
		return zoomFactor;
	}

	public void setFont(Font other)
	{
		// The font is fixed at the size current at this call. A later setFontSize does not resize
		// it.
		mainFont = other.deriveFont(globalFontSize);
	}

	public Font getFont()
	{
		return mainFont;
	}

	public SymbolicText(boolean printerFile, Macro theMacro)
	{
		// These colors and matrixCells are static, so every new instance overwrites state shared
		// by all instances.
		primaryColors[0] = new Color (0xFF, 0, 0);	// red
		primaryColors[1] = new Color (0, 0xFF, 0);	// green
		primaryColors[2] = new Color (0, 0, 0xFF);	// blue
		for (int i = 0; i < 100; i++)
			matrixCells[i] = new MatrixCell();
		allTables = new Grid [10];
		for (int i = 0; i < 10; i++)
			allTables[i] = new Grid();
		isPrinterText = printerFile;
		this.theMacro = theMacro;
		mainFont = new Font("Monospaced", 0, 12);
		fontChoices = new Font[3];
		fontChoices[0] = new Font("Monospaced", 0, 12);
		fontChoices[1] = new Font("SansSerif", 0, 12);
		fontChoices[2] = new Font("Serif", 0, 12);
		// Capacities are fixed: 500 symbol nodes, 10 tables and 100 matrix cells, all preallocated
		// for reuse.
		for (int i = 0; i < 500; i++)
			symbols[i] = new SymbolNode();
		getMathChars();
		sortWordTable();
	}

	public int getBounds(Graphics2D g2, String input, Rectangle2D bounds, 
			    						 float wrapWidth, float availableHeight)
	{
		// The size is recomputed on every call from the zoom, so the results are in zoomed units.
		// For example, 12 at zoom 1.5 lays out at 18. wrapWidth is scaled the same way so the wrap
		// point follows the glyphs.
		fontSize = zoomFactor*globalFontSize;
		wrapWidth *= zoomFactor;
		input = theMacro.expandMacro(input);
		if (theMacro.macroError)
			return 18;
		int err;
		if ((err = makeList(g2, input)) != 0)
		{
			return err;
		}
		if ((err = formatem(g2,wrapWidth)) != 0)
		{
			return err;
		}
		int last = symbolsLength - 1;
		// generalPt is reused as a (min, max) pair, not a point. X holds the minimum and Y the
		// maximum.
		getMinMaxX(1, last);
		float boundsLeft = (float) generalPt.getX();
		float boundsRight = (float) generalPt.getY();	
		getMinMaxY(1, last);
		float boundsTop = (float) generalPt.getX();
		float boundsBottom = (float) generalPt.getY();
		float boundsWidth = boundsRight - boundsLeft;
		bounds.setRect(boundsLeft, boundsTop, boundsWidth, boundsBottom - boundsTop);
		// The rectangle is set even when 15 is returned, so callers can still read the needed
		// size.
		if (boundsBottom - boundsTop >= availableHeight)
			return 15;	// notify that box is too small
		return 0;
	}
	
	private boolean isDrawingOp(int index)
	{
		short code = symbols[index].symbol;
		// Codes from -163 to -126 inclusive are drawing operations; non-negative codes are Unicode
		// characters. Any other negative code is neither, so both draw loops skip it.
		return (-126 >= code   &&    code >= -163);
	}

	public int draw(Graphics2D g2, String input, float xAnchor, float yAnchor, double rotationAngle,
									 float wrapWidth, float availableHeight)
	{
		fontSize = zoomFactor*globalFontSize;
		wrapWidth *= zoomFactor;
		input = theMacro.expandMacro(input);
		if (theMacro.macroError)
			return 18;
		int err;
		if ((err = makeList(g2, input)) != 0)
		{
			return err;
		}
		if ((err = formatem(g2,wrapWidth)) != 0)
		{
			return err;
		}
		finishPrinterDraw(g2, xAnchor, yAnchor, rotationAngle, wrapWidth, availableHeight);
		return 0;
	}
	
	public void finishDraw(Graphics2D g2, float xAnchor, float yAnchor, double rotationAngle,
									 float wrapWidth, float availableHeight)
	{
		int j;
		if (rotationAngle != 0)
		{
			// The transform uses the negated angle, and each glyph and shape point is passed
			// through it.
			trans.setRotation(-rotationAngle);
			trans.toAffineTransform(at);
		}
		int smallCount = 0, regCount = 0;
		for  (j = 0; j < 16; j++)
		{
			gvLengths[j] = gvIndices[j] = 0;
		}
		// Two passes per font slot: this one counts glyphs so each gvChars array is allocated at
		// its exact length. The next pass fills them using gvIndices as cursors. Index 0 of
		// symbols is never drawn.
		for  (j = 1; j < symbolsLength; j++)   // count chars in each GlyphVector
		{
			if (symbols[j].symbol >= 0)	// means unicode
			{
				gvLengths[symbols[j].fontNumber]++;
			}
		}
		// A slot with no glyphs keeps its old array. It is still never read, because later loops
		// check gvLengths first.
		for (int k = 0; k < 16; k++)
			if (gvLengths[k] > 0)
				gvChars[k] = new char[gvLengths[k]];
		// Drawing operations are painted during this collection pass, so lines and shapes land
		// underneath the glyphs drawn at the end.
		for  (j = 1; j < symbolsLength; j++)    // collect chars for each GlyphVector
		{
			short sym = symbols[j].symbol;
			if (sym >= 0)	// means unicode
			{
				int k = symbols[j].fontNumber;
				gvChars[k][gvIndices[k]++] = (char) sym;
			}
			else if (isDrawingOp(j))
			{	switch (sym)
				{
				case -161:
				case -130:
				case -136:  drawBigBrace(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case -160:  drawIntoDiv(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -127:  drawSqrt(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -163:
				case -143:
				case -142:
				case -159:
				case -126:  drawFraction(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case -158: drawCancelLine(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -157:
				case -154:  drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 2); break;
				case -156:
				case -152:  drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 0); break;
				case -155:
				case -153:  drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 1); break;
				case -151: drawBigHat(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -150: drawBigSmile(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -147:
				case -146: drawGrid(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -145: drawBigTilde(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -144: drawBox(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -141:
				case -139:
				case -133: drawAbsolute(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -138:
				case -134: 
				case -132:
				case -137: 
				case -140:
				case -131: drawBigBracket(g2,  xAnchor, yAnchor, rotationAngle, j); break; 
				case -135:
				case -129:  drawBigParen(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -149:
				case -148:  drawUnderOverBrace(g2, xAnchor, yAnchor, rotationAngle, j); break;
				}
			}
		}
		for  (j = 0; j < 16; j++)	// make GlyphVectors
			if (gvLengths[j] > 0)
				glyphVectors[j] = allFonts[j].createGlyphVector(g2.getFontRenderContext(), gvChars[j]);
		// The collection pass left each cursor equal to its gvLengths entry. They must restart at
		// 0, or setGlyphPosition would index past the end of each GlyphVector.
		for  (j = 0; j < 16; j++)   // reset the counters
			gvIndices[j] = 0;
		for  (j = 1; j < symbolsLength; j++)   	// position each unicode glyph
			if (symbols[j].symbol >= 0)
			{
				if (rotationAngle != 0)
					trans.transform(symbols[j].x, symbols[j].y, drawPoint);
				else
					drawPoint.setLocation(symbols[j].x, symbols[j].y);
				int k = symbols[j].fontNumber;
				glyphVectors[k].setGlyphPosition(gvIndices[k], drawPoint);
				if (rotationAngle != 0)
					try
					{glyphVectors[k].setGlyphTransform(gvIndices[k], at);}
					catch (IndexOutOfBoundsException ex) {}
				gvIndices[k]++;
			}
		for  (j = 0; j < 16; j++)	// do the drawing
		{
			if (gvLengths[j] > 0)
				g2.drawGlyphVector(glyphVectors[j], xAnchor, yAnchor);
		}
	}
	
	public void finishPrinterDraw(Graphics2D g2, float 
			xAnchor, float yAnchor, double rotationAngle,
			float wrapWidth, float availableHeight)
	{
		Color saveColor = g2.getColor();
		for  (int j = 1; j < symbolsLength; j++)
		{
			// Color 0 keeps the current color. Values 1 to 3 select red, green or blue, and the
			// saved color is put back after each symbol.
			if (symbols[j].color != 0) //  per-symbol primary color
				g2.setColor(primaryColors[symbols[j].color - 1]);
			short sym = symbols[j].symbol;
			// Each glyph gets its own one-character GlyphVector placed at anchor plus symbol
			// offset. Spaces are skipped because they draw nothing.
			if (sym >= 0  &&  sym != 0x20 )
			{
				int k = symbols[j].fontNumber;
				oneChar[0] = (char) sym;
				GlyphVector gv = allFonts[k].createGlyphVector(g2.getFontRenderContext(), oneChar);
				g2.drawGlyphVector(gv, xAnchor + symbols[j].x, yAnchor + symbols[j].y);
			}
			else if (isDrawingOp(j))
			{	switch (sym)
				{
				case -161:
				case -130:
				case -136:  drawBigBrace(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case -149:
				case -148:  drawUnderOverBrace(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case -160:  drawIntoDiv(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -127:  drawSqrt(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -163:
				case -143:
				case -142:
				case -159:
				case -126:  drawFraction(g2, xAnchor, yAnchor, rotationAngle, j);
					break;
				case -158: drawCancelLine(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -157:
				case -154:
					drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 2); break;
				case -156:
				case -152:
					drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 0); break;
				case -155:
				case -153:
					drawBigArrow(g2, xAnchor, yAnchor, rotationAngle, j, 1); break;
				case -151: 
					drawBigHat(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -150: 
					drawBigSmile(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -147:
				case -146: drawGrid(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -145: drawBigTilde(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -144: drawBox(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -141:
				case -139:
				case -133: drawAbsolute(g2, xAnchor, yAnchor, rotationAngle, j); break;
				case -138:
				case -134: 
				case -132:
				case -137: 
				case -140:
				case -131: drawBigBracket(g2,  xAnchor, yAnchor, rotationAngle, j); break; 
				case -135:  // big parens
				case -129: 
					 drawBigParen(g2, xAnchor, yAnchor, rotationAngle, j); break;
				}
			}
			if (symbols[j].color != 0)
				g2.setColor(saveColor);
		}
	}
	
	private void drawFraction(Graphics2D g2, float xAnchor, float yAnchor, double rotationAngle, int j)
	{	
		float x0 = symbols[j].x;
		float x1 = x0 + symbols[j].width;
		float y0 = symbols[j].y;
		float y1 = y0;
		// A rotated rule is drawn with rounded integer ends and the caller's antialiasing setting.
		if (rotationAngle != 0)
		{
			trans.transform(x0, y0, drawPoint);
			x0 = (float) drawPoint.getX();
			y0 = (float) drawPoint.getY();
			trans.transform(x1, y1, drawPoint);
			x1 = (float) drawPoint.getX();
			y1 = (float) drawPoint.getY();
			g2.drawLine(Math.round(x0 + xAnchor), Math.round(y0 + yAnchor), 
								Math.round(x1 + xAnchor), Math.round(y1 + yAnchor));
			return;
		}
		Object save = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// Antialiasing is turned off so the horizontal rule stays a crisp single line. The
		// previous hint is restored.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		path.reset();
		path.moveTo(x0 + xAnchor, y0 + yAnchor);
		path.lineTo(x1 + xAnchor, y1 + yAnchor);
		g2.draw(path);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, save);
	}
	
	private void drawGrid(Graphics2D g2, float xAnchor, float yAnchor, double rotationAngle, int j)
	{
		int tableIndex = symbols[j].binOrRel_Ptr;
		Grid g = allTables[tableIndex];
		// Slot 0 holds whatever stroke is current, so a line with stroke 0 draws in the caller's
		// stroke. Slot 1 is dotted and slot 2 is 2 wide. The same slot restores the stroke at the
		// end.
		gridStrokes[0] = g2.getStroke(); 
		int x;
		Object save = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
		int k = j;
		float xTemp, yTemp,
		 x0 = symbols[k].x + xAnchor,
		 y0 = symbols[k].y + symbols[k].ascent + yAnchor;
		for (int i = 0; i < g.lineCount; i++)
		{
			float x1 = x0, y1 = y0;
			int lineNumber = g.allLines[i].line,
				  start = g.allLines[i].start,
				  stop = g.allLines[i].stop;
			if (g.allLines[i].horizontal)
			{
				// A horizontal line may sit on row boundary rowCount (the bottom edge). Its span
				// must start inside the columns and be non-empty. An overlong stop is clamped
				// rather than rejected.
				if (lineNumber < 0	||  lineNumber > g.rowCount
				  	||	start < 0  ||  start >= g.columnCount
				  	||	stop < 0  ||  start >= stop)
						continue;
				if (stop > g.columnCount)
					stop = g.columnCount;
				y0 = y1;
				for (x = 0; x < lineNumber; x++)
					y0 += g.rowHeights[x];
				for (x = 0; x < start; x++)
					x0 += g.columnWidths[x];
				// x already equals start here, so this sums the widths from start up to stop. With
				// widths {20, 30, 40}, start 1 and stop 3, the line runs from x0+20 to x0+90.
				xTemp = x0;
				while (x < stop)
					xTemp += g.columnWidths[x++];
				g2.setStroke(gridStrokes[g.allLines[i].stroke]);
				g2.drawLine(Math.round(x0), Math.round(y0), Math.round(xTemp), Math.round(y0));
				// Resets to the grid origin so each line is measured independently of the previous
				// one.
				x0 = x1; y0 = y1;
			}
			else
			{
				// Same rules as horizontal lines, with columns and rows swapped.
				if (lineNumber < 0	||  lineNumber > g.columnCount
					  ||	start < 0  ||  start >= g.rowCount
					  ||	stop < 0  ||  start >= stop)
						continue;
				if (stop > g.rowCount)
					stop = g.rowCount;
				x0 = x1;
				for (x = 0; x < lineNumber; x++)
					x0 += g.columnWidths[x];
				for (x = 0; x < start; x++)
					y0 += g.rowHeights[x];
				yTemp = y0;
				while (x < stop)
					yTemp += g.rowHeights[x++];
				g2.setStroke(gridStrokes[g.allLines[i].stroke]);
				g2.drawLine(Math.round(x0), Math.round(y0), Math.round(x0), Math.round(yTemp));
				x0 = x1; y0 = y1;
			}
		}
		g2.setStroke(gridStrokes[0]);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, save);
	}
	
	float [] sqrtArray = new float [10];
	
	private void drawSqrt(Graphics2D g2, float xAnchor, float yAnchor, double rotationAngle, int j)
	{
		path.reset();
		sqrtArray[0] = symbols[j].x;
		// Five points form the radical: a start partway down the ascent, a 1-unit tick, a stroke
		// down to y, a rise to the end of the head, then the bar. With x 10, advance 8 and width
		// 40, the x values are 10, 11, 15, 18 and 50.
		sqrtArray[1] = symbols[j].y + 0.375f*symbols[j].ascent;
		sqrtArray[2] = sqrtArray[0] + 1;
		sqrtArray[3] = sqrtArray[1] - 1;
		sqrtArray[4] = sqrtArray[2] + symbols[j].advance/2;
		sqrtArray[5] = symbols[j].y;
		sqrtArray[6] = symbols[j].x + symbols[j].advance;	// right end of sqrt head
		sqrtArray[7] = symbols[j].y + symbols[j].ascent;
		// This reduces to x + width, so the bar ends at the symbol's full width.
		sqrtArray[8] = sqrtArray[6] + symbols[j].width - symbols[j].advance;
		sqrtArray[9] = sqrtArray[7];									// right end of line 
		if (rotationAngle != 0)
            at.transform(sqrtArray, 0, sqrtArray, 0, 5);
		for (int k = 0; k < 10; k += 2)
		{
			sqrtArray[k] += xAnchor;
			sqrtArray[k + 1] += yAnchor;
		}
		Object save = g2.getRenderingHint(RenderingHints.KEY_ANTIALIASING);
		// Antialiasing is turned on for the slanted strokes and restored afterwards.
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		path.moveTo(sqrtArray[0], sqrtArray[1]);
		for (int k = 2; k < 10; k += 2)
			path.lineTo(sqrtArray[k], sqrtArray[k + 1]);
		g2.draw(path);
		g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, save);
	}
	
}
