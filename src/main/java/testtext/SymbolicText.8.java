package testtext;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

/**
 * SymbolicText lays out tokenized symbolic text.
 * @see GlyphVector
 */

public class SymbolicText
{
	/** thin space width */
	float [] thinSpace;
	/** thick space width */
	float [] thickSpace;

	int justifyPosition;	// justification
	/** font palette */
	private Font allFonts[];
	/** "tokenized" text */
	private SymbolNode symbols[];
	/** length of symbols array */
	private int symbolsLength;
	/** stack of pending operators to be processed */
	private short operatorStack[];
	/** top entry on the operator stack*/
	private int operatorTop;
	/** stack of pending operands to be processed */
	private int operandStack[];
	/** top entry on the operand stack */
	private int operandTop;
	/** additional line spacing added to those in fonts */
	float lineSpacing;
	
	private char oneChar[];

	private Point2D generalPt;

	float hangingIndent; 
	private float currentColumn;
	private int lineBreaks[];
	private int lineBreakCount;

	private void finishLineBreaks() {
		// The starting bottom is the maximum y of the symbols before the first break.
		float yMaxPrev = getMax(1,lineBreaks[0] - 1);
		for (int i = 0; i < lineBreakCount; i++) {
			/* find first and last index on line, minimum y and max y */
			int j = lineBreaks[i];
			int last;
			if (i == lineBreakCount - 1) last = symbolsLength - 1;
			else last = lineBreaks[i+1] - 1;
			getMinMaxY(j,last);
			// After getMinMaxY, generalPt x holds the line's minimum y and generalPt y its
			// maximum. Each line is shifted so its top sits lineSpacing below the previous line's
			// bottom. For example, a previous bottom of 20, spacing 4 and a minimum of -12 give a
			// shift of 36.
			float yAdj = yMaxPrev + lineSpacing - (float)generalPt.getX();
			for (int k = j; k <= last; k++) {
				symbols[k].y += yAdj;
			}
			/* update Ys */
			yMaxPrev = (float)generalPt.getY() + yAdj;
		}
	}


	private void setJustification(float width) {
		// With no breaks, all symbols from index 1 form a single line.
		if (lineBreakCount == 0) {
		/* have to check all of them */
			int minIndex = getMinMaxX(1,symbolsLength-1);
			float lineWidth = (float)(generalPt.getY() - generalPt.getX());
			float xAdj;
			// A value of 1 centres the line, and any other nonzero value aligns it to the right.
			// For example, width 200, line width 120 and a minimum x of 10 give a centring shift
			// of 30.
			if (justifyPosition == 1) {
				xAdj = (width - lineWidth)/2 - symbols[minIndex].x;
			}
			else {
				xAdj = width - 2 - lineWidth - symbols[minIndex].x;
			}
			for (int i = 0; i < symbolsLength; i++) {
				symbols[i].x += xAdj;
			}
			return;
		}
		
		for (int i = 0; i < lineBreakCount; i++) {
			/* find first and last index on line, minimum x and max x */
			int last;
			if (i == lineBreakCount - 1) last = symbolsLength - 1;
			else last = lineBreaks[i+1] - 1;
			int minIndex = getMinMaxX(lineBreaks[i],last);
			float lineWidth = (float)(generalPt.getY() - generalPt.getX());
			float xAdj;
			if (justifyPosition == 1) {
				xAdj = (width - lineWidth)/2 - symbols[minIndex].x;
			}
			else {
				xAdj = width - lineWidth - symbols[minIndex].x;
			}
			for (int j = lineBreaks[i]; j <= last; j++) {
				symbols[j].x += xAdj;
			}
		}
	}

	private void replaceRowDelimiter(Graphics2D g2, int i) {
		/* replace row delimiter with ; and take its glyph metrics */
		symbols[i].symbol = ';';
		oneChar[0] = ';';
		Font f = allFonts[symbols[i].fontNumber];
		GlyphVector gv = f.createGlyphVector(g2.getFontRenderContext(),oneChar);
		GlyphMetrics gm = gv.getGlyphMetrics(0);
		Rectangle2D rect = gm.getBounds2D();
		symbols[i].width = (float)rect.getWidth();
		// The bounds y is negative above the baseline, so descent ends up as the bottom edge, y +
		// height.
		symbols[i].ascent = (float)rect.getY();
		symbols[i].height = (float)rect.getHeight();	 	
		symbols[i].descent = symbols[i].height + symbols[i].ascent;
		symbols[i].lsb = gm.getLSB();
		symbols[i].advance = gm.getAdvance();
	}
	
    private int formatem(Graphics2D g2,float width) {

		operandTop = 0;
		operatorTop = 0;
		lineBreakCount = 0;
		// Operand 0 is a base entry, so operandTop == 1 means the outermost level. Symbol 0 is
		// never laid out.
		pushOperand(0);
		currentColumn = 0.0f;
		hangingIndent = 0.0f;
		int semiColonOps = 0;

		int error;
		float maxWidth;
		boolean currentItal;
		boolean nextItal;
		float italicExtent;
		float minItalicSpace;
		float v;


		/* first pass = layout left to right */
		short sym;
		int k;
		int j2, i2;
		int i;
		for (i=1; i<symbolsLength; i++) {
			// This must run before sym is read, so a row delimiter outside any row-delimited
			// operator is laid out below as the ordinary character ';'.
			if (symbols[i].symbol == -22 && semiColonOps == 0) { 
				/* row delimiter outside of a row-delimited operator */
				replaceRowDelimiter(g2, i);
			}
			sym = symbols[i].symbol;
			if (sym >= 0 && 
			    symbols[i].binOrRel_Ptr > 0 && 
			    insertExtraSpace(i)) continue;
			
			symbols[i].x = currentColumn;
			if (sym >= 0) {
				/* character symbol */
				currentColumn += symbols[i].advance;
				// take care of italic correction, see how it fits
				if ((i + 1 < symbolsLength) && (symbols[i+1].symbol > 0)) {
					// Bit 0 of fontNumber marks italic, and fontNumber/4 selects the space widths.
					// When the font changes between italic and upright, the next glyph keeps at
					// least half a thin space clear of this glyph's ink.
					currentItal =(symbols[i].fontNumber & 1) != 0;
					nextItal = (symbols[i+1].fontNumber & 1) != 0;
					if ( ((currentItal) && (nextItal == false)) || 
							((currentItal == false) && (nextItal))) {
						italicExtent = symbols[i].x +
										  symbols[i].lsb + symbols[i].width;
						minItalicSpace = thinSpace[symbols[i].fontNumber/4] / 2; 
						if ((currentColumn + symbols[i+1].lsb) <  
							  (italicExtent + minItalicSpace)) 
							 currentColumn = italicExtent +
							      minItalicSpace -
							      symbols[i+1].lsb;
					}
				}
			}
			else {
				/* operator */
				switch (sym) {
					case -163 :
						currentColumn += symbols[i].width;
						continue;
					case -160 :
					case -159 :
					case -158 :
					case -154 :
					case -153 :
					case -152 :
					case -151 :
					case -150 :
					case -145 :
					case -144 :
					case -143 :
					case -142 :
					case -137 :
					case -136 :
					case -135 :
					case -131 :
					case -130 :
					case -129 :
					case -99 :
					case -98 :
					case -75 :
					case -65 :
					case -64 :
					case -63 :
					case -62 :
					case -61 :
					case -60 :
					case -56 :
					case -7 :
					case -6 :
					case -4 :
					case -3 :
						break;
					case -157 :
					case -156 :
					case -155 :
						/* pad with a thick space on both sides */
						symbols[i].x += thickSpace[symbols[i].fontNumber/4];
						currentColumn = symbols[i].x + symbols[i].lsb + symbols[i].width +
															thickSpace[symbols[i].fontNumber/4];
						continue;
					case -149 :
					case -148 :
					case -126 :
						pushOperand(i);
						pushOperator(sym);
						continue;
					case -147 :
					case -146 :
					case -128 :
					case -55 :
					case -54 :
					case -20 :
					case -19 :
					case -18 :
					case -14 :
						semiColonOps++;
						break;
					case -97 :
					case -15 :
						semiColonOps++;
						// fall through
					case -127 :
					case -96 :
						pushOperator(sym);
						continue;
					case -74 :
					case -53 :
						/* tab to the next 36 point stop on the outermost level */
						if (operandTop == 1) {
							// The column always advances to the next multiple of 36, even when
							// already on one. 50 goes to 72, and 72 goes to 108.
							k = (int)Math.floor(currentColumn / 36);
							currentColumn = (k + 1) * 36.0f;
							if (sym == -74 && currentColumn < width) {
								hangingIndent = currentColumn;
							}
						}
						continue;
					case -59 :
					case -58 :
					case -57 :
						pushOperator(sym);
						continue;
					case -22 :
					case -21 :
					case -1 :
						pushOperand(i);
						continue;
					case -2 :
						/* end of an operand: apply the pending operator */
						if (operatorTop == 0) { 
							/* no operator for the expression */
							return 7;
						}
						// From here on, sym holds the popped operator, not -2, so the inner switch
						// dispatches on the operator.
						sym = operatorStack[--operatorTop];						
						if (operandTop <= 1) { 
							/* only one expression left on the stack */
							return 8;
						}
						/* set operands in reverse order, topmost is second */
						j2 = i;
						// The operand start is popped and paired with the closing index i. Binary
						// operators take their first operand from operandStack[operandTop-1],
						// which stays on the stack.
						i2 = operandStack[--operandTop];
						switch (sym) {
							case -160 :
								divideInto(i2,j2);
								continue;
							case -159 :
								strikeThru(i2,j2);
								continue;
							case -158 :
								cancel(i2,j2);
								continue;
							case -154 :
							case -153 :
							case -152 :
								arrowAccent(i2,j2,2);
								continue;
							case -151 :
							case -150 :
								wideAccent(i2,j2,2,2);
								continue;
							case -149 :
							case -148 :
								if (operandTop <= 1) { 
									/* brace operator missing an expression */
									return 9;
								}
								underOverBrace(operandStack[(operandTop-1)],i2,i);
								continue;
							case -147 :
							case -146 :
								semiColonOps--;
								// This undoes the pop a few lines up, so the callee sees the
								// operand stack as it was when the closing symbol arrived.
								operandTop++;
								if ((error = matrix(i,(short)0,(short)0,-146 - sym + 1)) != 0) {
									return error;
								}
								continue;
							case -145 :
								wideAccent(i2,j2,2,3);
								continue;
							case -144 :
								box(i2,j2);
								continue;
							case -143 :
							case -142 :
							case -99 :
							case -98 :
								if (sym == -98) {
									// -98 and -99 reuse the -142 and -143 layout with the flag
									// set.
									underOverLineOp(g2,i2-1,j2,(short)-142,true);
									continue;
								}
								if (sym == -99) {
									underOverLineOp(g2,i2-1,j2,(short)-143,true);
									continue;
								}
								underOverLineOp(g2,i2-1,j2,sym,false);
								continue;
							case -137 :
							case -136 :
							case -135 :
							case -131 :
							case -130 :
							case -129 :
								// A true result means the next symbol was consumed as well, so it
								// is skipped.
								if (singleDelimeter(sym,i2,j2)) i++;
								continue;
							case -128 :
								semiColonOps--;
								operandTop++;
								if ((error = summationOps(i)) != 0) {
									return error;
								}
								continue;
							case -127 :
							case -96 :
								if (symbols[i2 -1].symbol ==  -50) {
									sqrt(g2,i2 - 2,j2,0,i2-1,sym==-96);
									continue;
								}
								sqrt(g2,i2 - 1,j2,0,i2-1,sym==-96);
								continue;
							case -126 :
								if (operandTop <= 1) { 
									/* fraction missing an expression */
									return 9;
								}
								fraction(operandStack[(operandTop-1)],i2,i);
								continue;
							case -97 :
							case -15 :
								semiColonOps--;
								if ((error = rootOp(g2,i2,j2,sym==-97)) != 0) {
									return error;
								}
								continue;
							case -75 :
								accent(i2,j2);
								continue;
							case -65 :
							case -64 :
							case -63 :
							case -62 :
							case -61 :
							case -60 :
								if (pairedDelimeters(sym,i2,j2)) i++;
								continue;
							case -56 :
								evaluateOp(i2,j2);
								continue;
							case -55 :
								semiColonOps--;
								operandTop++;
								if ((error =  aboveBelowOp(i,(short)1)) != 0) {
									return error;
								}
								continue;
							case -54 :
								semiColonOps--;
								operandTop++;
								if ((error = aboveBelowOp(i,(short)-1)) != 0) {
									return error;
								}
								continue;
							case -20 :
							case -19 :
							case -18 :
								semiColonOps--;
								operandTop++;
								if ((error = matrix(i,(short)(sym - -19),(short)0,0)) != 0) return error;
								continue;
							case -14 :
								semiColonOps--;
								operandTop++;
								if ((error = caseOp(g2,i)) != 0) {
									return error;
								}
								continue;
							case -7 :
							case -6 : {
								// The operand stack must still hold two more entries above the
								// base entry pushed at the start.
								if (operandTop <= 2) {
									/* combined super/subscript missing an expression */
									return 9;
								}
								int j1 = operandStack[--operandTop];
								int i1 = operandStack[--operandTop];
								if (sym == -6) {
									upDown(i1,i1,j1,i2,j2);
									continue;
								}
								upDown(i1,i2,j2,i1,j1);
								continue;
							}
							case -4 :
								k = i+1;
								// Marking the following operator as -7 or -6 makes its closing
								// step call upDown with both saved operands. The two pushes here
								// keep the first operand for that step.
								if ((k < symbolsLength) && (symbols[k].symbol == -50)) k++;	/* skip other position */
								if ((k < symbolsLength) && (symbols[k].symbol == -3)) {
									/* combine with the following operator */
									symbols[k].symbol = -7;
									pushOperand(i2);
									pushOperand(j2);
									continue;
								}
								down(i2,j2);
								continue;
							case -3 :
								k = i+1;
								if ((k < symbolsLength) && (symbols[k].symbol == -50)) k++;	/* skip other position */
								if ((k < symbolsLength) && (symbols[k].symbol == -4)) {
									/* combine with the following operator */
									symbols[k].symbol = -6;
									pushOperand(i2);
									pushOperand(j2);
									continue;
								}
								up(i2,j2);
								continue;
							default :
								continue;
						}
					default :
						continue;
				}
				pushOperator(sym);
				if (-146 >= sym && sym >= -147) {
					// The stack keeps the original code, but the symbol itself is stored as -146.
					// The matrix call later gets -146 - sym + 1, which is 1 for -146 and 2 for
					// -147.
					symbols[i].symbol = -146;
				}
			}
		}
		// Layout succeeds only if every operator was applied and only the base operand remains.
		// Otherwise 10 is returned.
		if (operatorTop == 0 && operandTop == 1 ) {
			/* check to see if we can skip justification code */
			maxWidth = -1;
			for (i = 1; i < symbolsLength; i++) {
				if (symbols[i].symbol > 0 || isDrawingOp(i)) {
					v = symbols[i].x +
					    symbols[i].lsb + 
					    symbols[i].width;
					if (maxWidth < v) maxWidth = v;
					if (maxWidth > width) break;
				}
			}
			if (maxWidth > width) {
				/* check for line breaks */
				this.getLineBreaks(width);
				this.finishLineBreaks();
			}
			if (this.justifyPosition != 0) {
				this.setJustification(width);
			}
			return 0;
		}

		return 10;
	}	

}
