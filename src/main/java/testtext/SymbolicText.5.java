package testtext;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;

public class SymbolicText
{
	int colorCount         = 3;

	short currentColor = 0;

	static Color[] primaryColors = new Color[10];

	// the variables below are only used in rendering, not in length
	// computations, and are passed from renderer to renderer through
	// instance variables for convenience only.

	int justifyPosition; // normal=0, flush left=1, flush right=2

	private Font defaultFont;  // basic font, when not in Symbol or math modes

	// the symbols array contains the Latex expression, converted into a
	// sequence of "SymbolNode"s. As we process the symbols from the input
	// stream, the true nature of the glyphs is determined, as well as their
	// native size and placement.

	private SymbolNode[] symbols;

	private int symbolsLength;

	float zoomFactor;  // determines how the text will be magnified

	private float fontSize; // this is the default main font size

	// the font choices below are the default fonts that are applicable at
	// the lowest level
	Font[] fontChoices;

	private AffineTransform at;

	GeneralPath path;

	private static float[] parenArray;
	// utility array used for the delimiter-drawing
	// functions.

	private char[] rawChars; // raw character input

	private int currentFont;

	private boolean mathMode;      // true in equation mode

	private boolean automaticMath; // automatically make the Latin and
	// Greek alphabets italic fonts

	private boolean sizeChange;   // set when a size change command is seen

	int tableCount; // number of grid tables currently in the expression

	private Grid[] allTables;

	class Grid   // a two-dimensional drawing grid with selectable lines
	{
		float x;
		float y;

		float totalWidth;
		float totalHeight;
		int rowCount;
		int columnCount;

		GridLine[] allLines = new GridLine[60]; // nominally enough lines;

		int lineCount; // number of lines in this table;

		float[] rowHeights;
		float[] columnWidths;

		boolean linesSpecified; // true if the lines were chosen explicitly
		boolean strokesSpecified;

		Grid ()
		{
			for (int i = 0; i < allLines.length; i++)
			{
				allLines[i] = new GridLine();
			}
		}

		void enlargeAllLines(int n)
		{
			GridLine[] temp = new GridLine[allLines.length + n];
			int i;
			for (i = 0; i < temp.length; i++)
			{
				temp[i] = new GridLine();
			}
			for (i = 0; i < allLines.length; i++)
			{
				temp[i].copy(allLines[i]);
			}
			allLines = temp;
		}
	}

	/**
	 * Draws a tall brace as one path of 9 points (18 floats in parenArray): a straight run, a
	 * curve, a point at the middle of the height, a curve, a straight run. angleHt is half the
	 * width, capped at 3, so a width of 10 gives 3 and a width of 4 gives 2.
	 */
	private void drawBigBrace(Graphics2D g2, float offsetX,
		float offsetY, double theta, int idx)
	{
		float angleHt = symbols[idx].width / 2.0f;
		if (angleHt > 3.0f)
		{
			angleHt = 3.0f;
		}

		// Codes -130 and -161 mirror the brace horizontally: it starts at the right edge and the
		// middle point sits on x; every other code starts at x and the middle point sits on x +
		// width.
		if ((symbols[idx].symbol == -130) || (symbols[idx].symbol == -161))
			// closing accolade
		{
			parenArray[0] = symbols[idx].x + symbols[idx].width;
			parenArray[1] = symbols[idx].y + symbols[idx].ascent;
			// beginning point

			parenArray[2] = symbols[idx].x
				+ 0.75f * symbols[idx].width;
			parenArray[3] = parenArray[1];
			// line to

			parenArray[4] = symbols[idx].x + angleHt;
			parenArray[5] = parenArray[1];
			// control

			parenArray[6] = parenArray[4];
			parenArray[7] = parenArray[1]
				+ 0.5f * symbols[idx].height - angleHt;
			// end

			parenArray[8] = symbols[idx].x;
			parenArray[9] = parenArray[1]
				+ 0.5f * symbols[idx].height;
			// middle point

			parenArray[10] = parenArray[6];
			parenArray[11] = parenArray[1]
				+ 0.5f * symbols[idx].height + angleHt;
			// line to inside

			parenArray[12] = parenArray[4];
			parenArray[13] = parenArray[1] + symbols[idx].height;
			// control

			parenArray[14] = parenArray[2];
			parenArray[15] = parenArray[1] + symbols[idx].height;
			// end

			parenArray[16] = parenArray[0];
			parenArray[17] = parenArray[1] + symbols[idx].height;
			// opposite end

		}
		else
		{
			parenArray[0] = symbols[idx].x;
			parenArray[1] = symbols[idx].y + symbols[idx].ascent;
			// beginning point

			parenArray[2] = symbols[idx].x
				+ 0.25f * symbols[idx].width;
			parenArray[3] = parenArray[1];
			// line to

			parenArray[4] = symbols[idx].x + symbols[idx].width
				- angleHt;
			parenArray[5] = parenArray[1];
			// control

			parenArray[6] = parenArray[4];
			parenArray[7] = parenArray[1]
				+ 0.5f * symbols[idx].height - angleHt;
			// end

			parenArray[8] = symbols[idx].x + symbols[idx].width;
			parenArray[9] = parenArray[1]
				+ 0.5f * symbols[idx].height;
			// middle point

			parenArray[10] = parenArray[6];
			parenArray[11] = parenArray[1]
				+ 0.5f * symbols[idx].height + angleHt;
			// line to inside

			parenArray[12] = parenArray[4];
			parenArray[13] = parenArray[1] + symbols[idx].height;
			// control

			parenArray[14] = parenArray[2];
			parenArray[15] = parenArray[1] + symbols[idx].height;
			// end

			parenArray[16] = parenArray[0];
			parenArray[17] = parenArray[1] + symbols[idx].height;
			// opposite end

		}

		if (theta != 0)
		{
			// Rotation is applied in place to all 9 points before the baseline offset is added, so
			// the brace turns about the symbol's own origin. at is expected to already hold the
			// rotation for theta; it is not built here.
			at.transform(parenArray, 0, parenArray, 0, 9);
		}

		// shift the coordinates according the position of the baseline

		for (int j = 0; j < 18; j += 2)
		{
			parenArray[j] += offsetX;
			parenArray[j + 1] += offsetY;
		}

		// The caller's antialiasing hint is saved and restored below so that drawing a brace
		// leaves the Graphics2D state unchanged.
		Object save = g2
			.getRenderingHint (RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

		// path is shared between calls, so it must be reset or earlier braces would be drawn
		// again.
		path.reset ();
		path.moveTo (parenArray[0], parenArray[1]);
		path.lineTo (parenArray[2], parenArray[3]);
		path.quadTo (parenArray[4], parenArray[5], parenArray[6],
			parenArray[7]);
		path.lineTo (parenArray[8], parenArray[9]);
		path.lineTo (parenArray[10], parenArray[11]);
		path.quadTo (parenArray[12], parenArray[13], parenArray[14],
			parenArray[15]);
		path.lineTo (parenArray[16], parenArray[17]);
		g2.draw (path);

		g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, save);
	}

	/**
	 * Horizontal counterpart of drawBigBrace: angleHt comes from the height instead of the width,
	 * and code -149 picks the variant whose point is at y - height.
	 */
	private void drawUnderOverBrace(Graphics2D g2, float offsetX,
		float offsetY, double theta, int idx)
	{
		float angleHt = symbols[idx].height / 2.0f;
		if (angleHt > 3.0f)
		{
			angleHt = 3.0f;
		}

		if (symbols[idx].symbol == -149)
		{
			parenArray[0] = symbols[idx].x;
			parenArray[1] = symbols[idx].y;
			// beginning point

			parenArray[2] = parenArray[0];
			parenArray[3] = symbols[idx].y + 0.25f
				* symbols[idx].ascent;
			// line to

			parenArray[4] = parenArray[0];
			parenArray[5] = symbols[idx].y + symbols[idx].ascent
				+ angleHt;
			// control

			parenArray[6] = symbols[idx].x + 0.5f
				* symbols[idx].width - angleHt;
			parenArray[7] = parenArray[5];
			// end

			parenArray[8] = parenArray[6] + angleHt;
			parenArray[9] = symbols[idx].y - symbols[idx].height;

			// middle point

			parenArray[10] = parenArray[8] + angleHt;
			parenArray[11] = parenArray[7];
			// line to inside

			parenArray[12] = symbols[idx].x + symbols[idx].width;
			parenArray[13] = parenArray[5];
			// control

			parenArray[14] = parenArray[12];
			parenArray[15] = parenArray[3];
			// end

			parenArray[16] = parenArray[12];
			parenArray[17] = parenArray[1];
			// opposite end

		}
		else
		{
			parenArray[0] = symbols[idx].x;
			parenArray[1] = symbols[idx].y;
			// beginning point

			parenArray[2] = parenArray[0];
			parenArray[3] = symbols[idx].y + 0.25f
				* symbols[idx].height;
			// line to

			parenArray[4] = parenArray[0];
			parenArray[5] = symbols[idx].y + symbols[idx].height
				- angleHt;
			// control

			parenArray[6] = symbols[idx].x + 0.5f
				* symbols[idx].width - angleHt;
			parenArray[7] = parenArray[5];
			// end

			parenArray[8] = parenArray[6] + angleHt;
			parenArray[9] = symbols[idx].y + symbols[idx].height;

			// middle point

			parenArray[10] = parenArray[6];
			parenArray[11] = parenArray[1] + 0.5f
				* symbols[idx].height + angleHt;
			// line to inside

			parenArray[10] = parenArray[8] + angleHt;
			parenArray[11] = parenArray[7];
			// line to inside

			parenArray[12] = symbols[idx].x + symbols[idx].width;
			parenArray[13] = parenArray[5];
			// control

			parenArray[14] = parenArray[12];
			parenArray[15] = parenArray[3];
			// end

			parenArray[16] = parenArray[12];
			parenArray[17] = parenArray[1];
			// opposite end

		}

		if (theta != 0)
		{
			at.transform(parenArray, 0, parenArray, 0, 9);
		}

		// shift the coordinates according the position of the baseline

		for (int j = 0; j < 18; j += 2)
		{
			parenArray[j] += offsetX;
			parenArray[j + 1] += offsetY;
		}

		Object save = g2
			.getRenderingHint (RenderingHints.KEY_ANTIALIASING);
		g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING,
			RenderingHints.VALUE_ANTIALIAS_ON);

		path.reset ();
		path.moveTo (parenArray[0], parenArray[1]);
		path.lineTo (parenArray[2], parenArray[3]);
		path.quadTo (parenArray[4], parenArray[5], parenArray[6],
			parenArray[7]);
		path.lineTo (parenArray[8], parenArray[9]);
		path.lineTo (parenArray[10], parenArray[11]);
		path.quadTo (parenArray[12], parenArray[13], parenArray[14],
			parenArray[15]);
		path.lineTo (parenArray[16], parenArray[17]);
		g2.draw (path);

		g2.setRenderingHint (RenderingHints.KEY_ANTIALIASING, save);

	}

	/**
	 * Binary search for the first entry not less than s. wordTable must be sorted ascending by
	 * String.compareTo. Returns that index on an exact match, otherwise -1; if s sorts after every
	 * word, hi stays on the last entry and the equals test fails.
	 */
	int findWord(String s)
	{
		int lo = 0;
		int hi = wordTable.length - 1;
		while (lo < hi)
		{
			int mid = (lo + hi) / 2;
			if (wordTable[mid].word.compareTo (s) < 0)
			{
				lo = mid + 1;
			}
			else
			{
				hi = mid;
			}
		}
		if (wordTable[hi].word.equals (s))
		{
			return hi;
		}
		return -1;
	}

	/**
	 * Parses "{h h ...; v v ...}" into the lines of the most recent table. Each entry is
	 * index[,start[,stop]][d|w]: index is at most 20, start defaults to 0, stop to 20, and d or w
	 * sets stroke 1 or 2. For example "{0 3,1,4d;2}" gives horizontal line 0 over 0..20,
	 * horizontal line 3 over 1..4 with stroke 1, and vertical line 2. Returns the position after
	 * '}', or -16.
	 */
	private int setGridLines(int pos, int length)
	{
		if ((rawChars[pos] == '{') && (tableCount != 0))
		{
			// This scan only checks that a '}' exists. The loops below index rawChars without
			// length checks and rely on stopping at that brace.
			int scan = ++pos;
			while ((scan < length) && (rawChars[scan] != '}'))
			{
				scan++;
			}
			if (scan == length)
			{
				return -16;
				// no closing brace
			}

			Grid g = allTables[tableCount - 1];
			g.linesSpecified = true;

			int lineCount = 0; // the number of lines separating cells.

			// horizontal lines come first; a ';' switches to vertical lines

			boolean horizontal = true;
			while (rawChars[pos] != '}')
			{
				while (Character.isSpaceChar (rawChars[pos]))
				{
					pos++;
				}

				if (rawChars[pos] == '}')
				{
					break;
				}

				if (rawChars[pos] == ';')
				{
					horizontal = false;
					pos++;
					while (Character.isSpaceChar (rawChars[pos]))
					{
						pos++;
					}
				}

				if (rawChars[pos] == '}')
				{
					break;
				}

				int index = 0;
				int v = 0;
				int endV = 20;

				if (Character.isDigit (rawChars[pos]))
				{
					while (Character.isDigit (rawChars[pos]))
					{
						index = 10 * index + rawChars[pos++]
							- '0';
					}

					if (index > 20)
					{
						return -16;
					}

					if (rawChars[pos] == ',') // we have v,w pairs
					{
						pos++;
						while (Character.isDigit (rawChars[pos]))
						{
							v = 10 * v + rawChars[pos++]
								- '0';
						}
						if (rawChars[pos] == ',') // specify
						// endpoints
						{
							endV = 0;
							pos++;
							while (Character.isDigit (rawChars[pos]))
							{
								endV = 10 * endV
									+ rawChars[pos++] - '0';
							}
						}

					}

					// now set the stroke widths

					char ch = Character.toLowerCase (rawChars[pos]);
					if ((ch == 'd') || (ch == 'w'))
					{
						if (ch == 'd')
						// a double line
						{
							g.allLines[lineCount].stroke = 1;
						}
						else
						{
							g.allLines[lineCount].stroke = 2;
						}
						pos++;
					}

					g.allLines[lineCount].line = index;
					g.allLines[lineCount].start = v;
					g.allLines[lineCount].stop = endV;
					g.allLines[lineCount++].horizontal = horizontal;

					// Growing right after each store keeps allLines[lineCount] in range for the
					// next entry.
					if (lineCount >= g.allLines.length)
					{
						g.enlargeAllLines (10);
					}
				}
				else
				{
					return -16;
					// must be a digit
				}

			}
			if (rawChars[pos] != '}')
			{
				return -16;
			}

			g.lineCount = lineCount;
			return pos + 1;
		}
		return -16;

	}

	/**
	 * Components are capped at 255. primaryColors is static, so all instances share it, while
	 * colorCount is per instance and starts at 3. The array grows by 10 when full. The return
	 * value is the count after adding.
	 */
	int updatePrimaryColors(int r, int g, int b)
	{
		r = Math.min (255, r);
		g = Math.min (255, g);
		b = Math.min (255, b);

		if (colorCount >= primaryColors.length)
		{
			Color[] tempColor = new Color[primaryColors.length + 10];
			int j;
			for (j = 0; j < colorCount; j++)
			{
				tempColor[j] = primaryColors[j];
			}
			primaryColors = tempColor;
		}
		primaryColors[colorCount] = new Color(r, g, b);
		colorCount ++;
		return colorCount;
	}

	/**
	 * start is the first character after the backslash. Returns the number of characters consumed,
	 * or -2 (end of input), -1 (unknown word), -3 (malformed number list), -14 (code -71) or -16
	 * (table or grid error). A single space after a command word is consumed with it.
	 */
	private int handleEscape(int start, int symIndex, int length)
	{
		// this routines takes care of strings starting with a back slash. The
		// returned integer will indicate the number of consumed characters in
		// the stream, or a negative error code

		int pos = start;
		// character input pos for easier references

		if (pos == length) // we are at the line's end
		{
			return -2;
		}

		if (Character.isLetter (rawChars[pos]))
		{
			while ((pos < length)
				&& Character.isLetter (rawChars[pos]))
			{
				pos++;
			}
			int k;
			if ((k = findWord (new String(rawChars, start, pos
				- start))) == -1)
			{
				return -1;
				// word not there
			}

			if (pos < length) // advance over the space
			{
				if (rawChars[pos] == ' ')
				{
					pos++;
				}
			}

			short c = wordTable[k].code;

			// some symbols must be tackled immediately

			if (c == -71)
			{
				return -14;
			}

			if (c == -72)
			{
				justifyPosition = 1; // left justified
			}

			if (c == -73)
			{
				justifyPosition = 2; // right justified
			}

			// Maps codes -13..-10 to fonts 0..3, e.g. -13 gives 0. This value fills the low two
			// bits of fontNumber.
			if (-13 <= c && c <= -10) // font code
			{
				currentFont = (c + 13);
			}

			if (c == -92)
			{
				mathMode = true;
			}
			else if (c == -93)
			{
				mathMode = false;
			}

			if (c == -94)
			{
				automaticMath = true;
			}
			else if (c == -95)
			{
				automaticMath = false;
			}

			// remember that a font size command was encountered; the sizes
			// are adjusted later for the entire expression.

			if (-57 >= c && c >= -59) // size changed command
			{
				sizeChange = true;
			}

			if (-164 >= c && c >= -167) //  set a current color
			{
				// Maps codes -164..-167 to colors 0..3.
				currentColor = (short) (-164 - c);
			}

			if (c == -168) // set a custom color
			{
				int r = 0, g = 0, b = 0;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					r = 10 * r + rawChars[pos++] - '0';
				}
				if (rawChars[pos] != ',')
				{
					return -3;
				}
				pos++;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					g = 10 * g + rawChars[pos++] - '0';
				}
				if (rawChars[pos] != ',')
				{
					return -3;
				}
				pos++;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					b = 10 * b + rawChars[pos++] - '0';
				}
				currentColor = (short) updatePrimaryColors (r, g, b);
			}

			initializeSymbol (symIndex, c, wordTable[k].binOrRel_Ptr);
			if (automaticMath)
			{
				char greek = (char) symbols[symIndex].symbol;
				if (Character.isLetter (greek))
				{
					symbols[symIndex].fontNumber |= 1;
				}
			}

			if (c == -163)
			// width given in digits, in units of 12
			{
				int v1 = 0;
				if ((pos < length) && (rawChars[pos] == ' '))
					pos++;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					v1 = 10 * v1 + rawChars[pos++] - '0';
				}
				// The width is in units of 12, so "3" gives 36.
				v1 *= 12;
				symbols[symIndex].width = v1;
				return pos - start;
			}

			else if ((c == -155) || (c == -156) || (c == -157)) // an arrow
			{
				int v1 = 0;
				while ((pos < length)
					&& Character.isDigit (rawChars[pos]))
				{
					v1 = 10 * v1 + rawChars[pos++] - '0';
				}
				// A missing length parses as 0, so any value of 2 or less becomes 150. The length
				// is stored in binOrRel_Ptr; 8592, 8594 and 8596 are the Unicode left, right and
				// left-right arrows.
				if (v1 <= 2)
				{
					v1 = 150;
				}
				symbols[symIndex].binOrRel_Ptr = (short) v1;
				if (c == -155)
				{
					symbols[symIndex].symbol = (short) 8592; // left
				}
				else if (c == -156)
				{
					symbols[symIndex].symbol = (short) 8594; // right
				}
				else
				{
					symbols[symIndex].symbol = (short) 8596; // left
				// right
				}
				return pos - start;
			}

			else if (c == -89) // grid line specification
			{
				pos = setGridLines (pos, length);
				if (pos < 0)
				{
					return pos;
				}
				else
				{
					return pos - start;
				}

			}

			else if ((-146 >= c) && (c >= -147))
			{
				if (tableCount == 10)
				{
					// no more tables allowed
					return -16;
				}

				symbols[symIndex].binOrRel_Ptr = (short) tableCount; // ordinal of
				// the table in

				// this expression

				if (c == -146)
				// the draw table has the lines
				// through the table from 0-20 in
				{
					// each direction
					Grid grid = allTables[tableCount];
					grid.linesSpecified = false;
					grid.strokesSpecified = false;

					// 21 horizontal lines plus 21 vertical lines (0..20 each) make 42, which fits
					// in the 60 slots a Grid starts with.
					grid.lineCount = 42;

					for (k = 0; k <= 20; k++)
					{
						grid.allLines[k].horizontal = true;
						grid.allLines[k].line = k;
						grid.allLines[k].start = 0;
						grid.allLines[k].stop = 20;
						grid.allLines[k].stroke = 0;
					}

					// k is 21 after the first loop, so the vertical lines fill slots 21..41.
					int l = k;
					for (k = 0; k <= 20; k++)
					{
						grid.allLines[l].horizontal = false;
						grid.allLines[l].line = k;
						grid.allLines[l].start = 0;
						grid.allLines[l].stop = 20;
						grid.allLines[l++].stroke = 0;
					}
				}

				tableCount++;
			}

			else if ((c == -90) || (c == -91)) // do all strokes for last
			// table
			{
				if (tableCount == 0)
				{
					return -16;
				}
				int strokeType = 1;
				if (c == -91)
				{
					strokeType = 2;
				}

				// Every allocated slot gets the stroke, not just the first lineCount, so lines
				// later set without a d or w suffix keep it.
				int allLinesSize = allTables[tableCount - 1].allLines.length;
				for (k = 0; k < allLinesSize; k++)
				{
					allTables[tableCount - 1].allLines[k].stroke = strokeType;
				}
				allTables[tableCount - 1].strokesSpecified = true;
			}

			// get the controls numbers, if present.

			if ((c <= -50) && (c >= -52))
			{
				int gapSign = 1;
				if ((c == -50) && (rawChars[pos] == '-'))
				{
					gapSign = -1;
					pos++;
				}
				int v = 0;
				while ((pos < length)
					&& (Character.isDigit (rawChars[pos])))
				{
					v = 10 * v + rawChars[pos++] - '0';
				}

				if (c == -51) // font size
				{
					if (v < 6)
					{
						v = 6;
					}
					// minimum font size allowed is 6
					else if (v > 30)
					{
						v = 30;
					} // maximum is 30
					fontSize = (int) (zoomFactor * v);
				}
				else if (c == -52) // default font choice
				{
					if (v >= fontChoices.length)
					{
						v = fontChoices.length - 1;
					}
					defaultFont = fontChoices[v];
				}

				else // horizontal and vertical gap
				{
					symbols[symIndex].width = gapSign * v;
					if (rawChars[pos] == ',')
					{
						pos++;
					}
					else
					{
						return -3;
					}

					if (rawChars[pos] == '-')
					{
						gapSign = -1;
						pos++;
					}
					else
					{
						gapSign = 1;
					}

					v = 0;

					while ((pos < length)
						&& (Character.isDigit (rawChars[pos])))
					{
						v = 10 * v + rawChars[pos++] - '0';
					}
					symbols[symIndex].height = gapSign * v;
				}
			}
			return pos - start;
		}

		// pos points to a non-alphabetic character

		char ch = rawChars[pos];

		// Spacing commands become code -8 with width in units: ',' 1, '!' -1, '>' 5/3, '.' 0.5,
		// '@' -0.5. A negative width moves backward.
		if ((ch == ',') || (ch == '!') || (ch == '>') || (ch == '.')
			|| (ch == '@'))
		{
			short sym = -8;
			initializeSymbol (symIndex, sym, (short) 0);
			if (ch == ',')
			{
				symbols[symIndex].width = 1.0f;
			}
			else if (ch == '!')
			{
				symbols[symIndex].width = -1.0f;
			}
			else if (ch == '>')
			{
				symbols[symIndex].width = 5 / 3f;
			}
			else if (ch == '.')
			{
				symbols[symIndex].width = 0.5f;
			}
			else
			{
				symbols[symIndex].width = -0.5f;
			}
			return 1;
		}

		// Any other escaped character is stored as its own positive code.
		short sym = (short) ch;
		initializeSymbol (symIndex, sym, (short) 0);
		return 1;
	}

	/**
	 * Grows the array by 500 and keeps the existing node objects; only the new slots get fresh
	 * nodes.
	 */
	private void enlargeSymbolArray()
	{
		SymbolNode[] temp = new SymbolNode[symbols.length + 500];
		int i;
		for (i = 0; i < symbols.length; i++)
		{
			temp[i] = symbols[i];
		}
		for (; i < temp.length; i++)
		{
			temp[i] = new SymbolNode();
		}
		symbols = temp;
	}

	private void initializeSymbol(int symIndex, short sym, short binRel)
	{
		// A single enlargement adds 500 slots, so symIndex must lie within that margin.
		if (symIndex >= symbols.length)
		{
			enlargeSymbolArray();
		}

		SymbolNode node = symbols[symIndex];
		node.symbol = sym;
		node.lsb = 0;
		node.y = 0;
		node.x = 0;
		node.height = 0;
		node.width = 0;
		node.advance = 0;
		node.descent = 0;
		node.ascent = 0;
		node.fontNumber = (short) currentFont;
		node.color = currentColor;

		if (mathMode && Character.isLetter ((char) sym))
		{
			node.fontNumber |= 1;
		}

		node.binOrRel_Ptr = binRel;
	}

	/**
	 * Each size command expects a '{' right after it; counting starts at i + 2. The size bits
	 * (fontNumber / 4) are replaced through the matching '}', which is included, and the font bits
	 * (& 3) are kept. For example, -58 gives base 4, so fontNumber 1 becomes 5. Outer commands are
	 * handled first, so nested ones overwrite their inner range. Returns 4 if a command sits at
	 * the end or its braces are unmatched.
	 */
	private int changeCharSize()
	{ // go through the array testing for size change commands and set the
		// size part of the fontNumber of everything inside the following
		// braces.
		for (int i = 0; i < symbolsLength; i++)
		{
			short c = symbols[i].symbol;
			if (-57 >= c && c >= -59)
			{
				short base = (short) (4 * (-57 - c));

				if (i + 2 >= symbolsLength)
				{
					return 4;
				}

				int lBrace = 1;
				int j;
				for (j = i + 2; j < symbolsLength && lBrace > 0; j++)
				{
					symbols[j].fontNumber = (short) (base + (short) (symbols[j].fontNumber & 3));
					c = symbols[j].symbol;
					if (c == -1)
					{
						lBrace++;
					}
					else if (c == -2)
					{
						lBrace--;
					}
				}
				if (lBrace > 0)
				{
					return 4;
					// unmatched braces
				}
			}
		}
		return 0;
	}

	/**
	 * Requires '{' at index. Remaps the size of each node up to and including the matching '}':
	 * size 0 becomes 1, 1 becomes 3, 2 becomes 0, and 3 is left as is. Returns the index of that
	 * '}', or -4.
	 */
	private int toSmallSize(int index)
	{
		if (index == symbolsLength || symbols[index].symbol != -1)
		{
			return -4;  // this should be {
		}
		int lBrace = 1;
		int i;
		for (i = index + 1; i < symbolsLength && lBrace > 0; i++)
		{
			short c = symbols[i].symbol;
			int n = symbols[i].fontNumber;
			int m = n / 4;

			if (m == 0)
			{
				symbols[i].fontNumber = (short) (4 + (n & 3));
			}
			else if (m == 1)
			{
				symbols[i].fontNumber = (short) (12 + (n & 3));
			}
			else if (m == 2)
			{
				symbols[i].fontNumber = (short) (0 + (n & 3));
			}

			if (c == -2)
			{
				lBrace--;
			}
			else if (c == -1)
			{
				lBrace++;
			}
		}
		if (lBrace > 0)
		{
			return -4;  // left and right braces must match
		}

		return i - 1;
	}

	/**
	 * Turns the symbol into -75 followed by '{', the accent character and '}' at symIndex + 1..3,
	 * overwriting those slots. Arrows and dots get fontNumber 4 (size 1, font 0); the other
	 * accents get 0.
	 */
	private void insertAccent(int symIndex)
	{
		short sym = symbols[symIndex].symbol;
		char ch;
		int fNumber = 0;

		switch (sym)
		{
		case -88: // left right arrow

			ch = '\u2194';
			fNumber = 4;
			break;

		case -87: // acute

			ch = '\u0301';
			break;

		case -86: // grave

			ch = '\u0300';
			break;

		case -85: // left arrow

			ch = '\u2190';
			fNumber = 4;
			break;

		case -84: // ring accent

			ch = '\u030a'; // adds to main font
			break;

		case -83: // inverted breve accent

			ch = '\u0311';
			break;

		case -82: // breve accent

			ch = '\u0306';
			break;

		case -81: // tilde accent

			ch = '\u0303';
			break;

		case -80: // hat accent

			ch = '\u0302';
			break;

		case -79: // dots accent

			ch = '\u22ef';
			fNumber = 4;
			break;

		case -78: // double dots accent

			ch = '\u0308';
			break;

		case -77: // dot accent

			ch = '\u0307';
			break;

		case -76: // right arrow

			ch = '\u2192';
			fNumber = 4;
			break;

		default: // right arrow

			ch = '\u2192';
			break;
		}

		symbols[symIndex].symbol = -75;

		if (symIndex + 3 >= symbols.length)
		{
			enlargeSymbolArray();
		}

		initializeSymbol (symIndex + 1, (short) -1, (short) 0); // {
		initializeSymbol (symIndex + 2, (short) ch, (short) 0);
		symbols[symIndex + 2].fontNumber = (short) fNumber;
		initializeSymbol (symIndex + 3, (short) -2, (short) 0); // }
	}

}
