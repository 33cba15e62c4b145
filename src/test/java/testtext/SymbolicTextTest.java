/*
 * Checks SymbolicText's typesetting in two ways: measuring lines with getBounds, and drawing them
 * with draw on a 600x300 RGB image. Tests then compare the rectangles of equivalent markup or
 * count pixels of given colours. Both calls return 0 for an accepted line and a positive error
 * number otherwise, which the rejection tests read directly. Measurements use a wrap width of 468
 * unless a test passes its own, and 1000 as the last argument; with 5 there, a fraction fails with
 * error 15. One image and graphics are reused, and each draw clears them to white first.
 */
package testtext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * The typesetting core, through getBounds and draw as the page view calls them.
 */
public class SymbolicTextTest {
  /**
   * Built with false and a new Macro, as TestText builds its own.
   */
  SymbolicText text = new SymbolicText( false, new Macro() );
  BufferedImage image = new BufferedImage( 600, 300, BufferedImage.TYPE_INT_RGB );
  Graphics2D g2 = image.createGraphics();

  Rectangle2D bounds( String line, float wrapWidth ) {
    Rectangle2D r = new Rectangle2D.Double();
    // The line is the assertion message, so a rejected line names itself in the failure; getBounds
    // fills r.
    assertEquals( line, 0, text.getBounds( g2, line, r, wrapWidth, 1000 ) );
    return r;
  }

  Rectangle2D bounds( String line ) {
    return bounds( line, 468 );
  }

  /** Draws the line on white and counts the pixels of the given test. */
  int drawnPixels( String line, java.util.function.IntPredicate pixel ) {
    return drawnPixels( line, 0, pixel );
  }

  /** The same, with the line turned by the angle about its anchor. */
  int drawnPixels( String line, double angle, java.util.function.IntPredicate pixel ) {
    g2.setColor( Color.white );
    // A white background makes any black or coloured ink differ from 0xffffff.
    g2.fillRect( 0, 0, 600, 300 );
    g2.setColor( Color.black );
    // The line is anchored at (10,100) with the same wrap width and limit as bounds.
    assertEquals( 0, text.draw( g2, line, 10, 100, angle, 468, 1000 ) );
    int n = 0;
    for( int y = 0; y < 300; ++y )
      for( int x = 0; x < 600; ++x )
        if( pixel.test( image.getRGB( x, y ) & 0xffffff ) ) ++n;
    return n;
  }

  @Test
  public void wordsAreTheirGlyphsAndRelationsAreSpaced() {
    // Escaped words measure exactly as the glyphs they stand for, while the escaped relation is
    // wider than the bare glyph by more than 4.
    assertEquals( bounds( "\u03b1\u221e" ), bounds( "\\alpha \\infty" ) );
    assertTrue( bounds( "a\\leq b" ).getWidth() > bounds( "a\u2264b" ).getWidth() + 4 );
    assertTrue( drawnPixels( "plain \\alpha", p -> p == 0 ) > 0 );
  }

  @Test
  public void scriptsAreRaisedLoweredAndSmaller() {
    Rectangle2D x = bounds( "x" ), up = bounds( "x^{2}" ), down = bounds( "a_{i}" );
    assertTrue( up.getMinY() < bounds( "x2" ).getMinY() );
    assertTrue( down.getMaxY() > bounds( "ai" ).getMaxY() );
    assertTrue( up.getWidth() < bounds( "x2" ).getWidth() + 2 && up.getWidth() > x.getWidth() );
    // A single character after ^ needs no braces.
    assertEquals( up, bounds( "x^2" ) );
    // Adding a superscript leaves the bottom set by a tall subscript unchanged, to within 0.01.
    assertEquals( bounds( "a_{x\\over y}^{2}" ).getMaxY(), bounds( "a_{x\\over y}" ).getMaxY(), 0.01 );
  }

  @Test
  public void fractionsAndRootsStackAndEnclose() {
    Rectangle2D a = bounds( "a" ), frac = bounds( "{a\\over b}" ), sqrt = bounds( "\\sqrt{x}" );
    // A fraction stacks its parts, so it is more than twice as tall as one letter and narrower
    // than the two letters side by side.
    assertTrue( frac.getHeight() > 2 * a.getHeight() );
    assertTrue( frac.getWidth() < bounds( "ab" ).getWidth() );
    assertTrue( sqrt.getWidth() > bounds( "x" ).getWidth() + 4 && sqrt.getMinY() < bounds( "x" ).getMinY() );
    assertTrue( bounds( "\\root{3;x}" ).getWidth() > sqrt.getWidth() );
    // \fraction{1;2} lays out exactly as a fraction of two small-size parts.
    assertEquals( bounds( "{\\smallsize{1}\\over \\smallsize{2}}" ), bounds( "\\fraction{1;2}" ) );
  }

  @Test
  public void matricesTablesBoxesAndSizes() {
    Rectangle2D a = bounds( "a" ), matrix = bounds( "\\matrix{a&b;c&d}" );
    assertTrue( matrix.getHeight() > 2 * a.getHeight() && matrix.getWidth() > 2 * a.getWidth() );
    // A drawn table carries more than 100 more black pixels than the same matrix.
    assertTrue( drawnPixels( "\\table{1&2;3&4}", p -> p == 0 ) > drawnPixels( "\\matrix{1&2;3&4}", p -> p == 0 ) + 100 );
    // A box adds 12 to the width in all, and cancel adds none.
    assertEquals( bounds( "x" ).getWidth() + 12, bounds( "\\box{x}" ).getWidth(), 0.01 );
    assertEquals( bounds( "x" ).getWidth(), bounds( "\\cancel{x}" ).getWidth(), 0.01 );
    assertTrue( bounds( "x\\hat" ).getMinY() < bounds( "x" ).getMinY() );
    assertTrue( bounds( "\\smallsize{x}" ).getHeight() < bounds( "x" ).getHeight() );
  }

  @Test
  public void coloursChangeTheInk() {
    // Ink drawn after \rd is pure red, and \bk returns later text to black.
    assertTrue( drawnPixels( "\\rd red \\bk", p -> p == 0xff0000 ) > 10 );
    assertTrue( drawnPixels( "\\rd red \\bk black", p -> p == 0 ) > 10 );
  }

  @Test
  public void aTurnedLineTurnsItsGlyphsAndBars() {
    double quarter = -Math.PI / 2;
    // the line runs down from its anchor at (10,100) instead of along the baseline
    int[] below = new int[2];
    for( int turned = 0; turned < 2; ++turned ) {
      // The predicate counts nothing; the call only redraws the image for the scan below.
      drawnPixels( "abcdef", turned * quarter, p -> false );
      // Rows from 110 down lie below the unturned letters, which have no descenders, so only the
      // turned line should reach them.
      for( int y = 110; y < 300; ++y )
        for( int x = 0; x < 600; ++x )
          if( ( image.getRGB( x, y ) & 0xffffff ) != 0xffffff ) ++below[turned];
    }
    assertTrue( below[0] == 0 && below[1] > 50 );
    // The bars of \absolute turn with the line and add more than 10 pixels to x alone.
    assertTrue( drawnPixels( "\\absolute{x}", quarter, p -> p != 0xffffff ) > drawnPixels( "x", quarter, p -> p != 0xffffff ) + 10 );
  }

  @Test
  public void longLinesWrapAndJustify() {
    String line = "the quick brown fox jumps over the lazy dog";
    Rectangle2D one = bounds( line ), wrapped = bounds( line, 100 );
    // Wrapping at 100 keeps the right edge within 100 and spreads the sentence over more than
    // three line heights.
    assertTrue( wrapped.getMaxX() <= 100 && wrapped.getHeight() > 3 * one.getHeight() );
    Rectangle2D centred = bounds( "\\center x", 200 );
    // A centred x leaves equal margins, to within 2, in a width of 200.
    assertEquals( 200 - centred.getMaxX(), centred.getMinX(), 2 );
    // Right-justified text ends at 198, 2 short of the 200 width, to within 1.
    assertEquals( 198, bounds( "\\justifyright x", 200 ).getMaxX(), 1 );
  }

  @Test
  public void rejectedLinesGiveTheirErrorNumbers() {
    Rectangle2D r = new Rectangle2D.Double();
    // The codes checked here are: 1 for an unknown word, 4 for a caret with nothing after it, 7
    // for an unmatched closing brace, 14 for a page break, 15 for a fraction over the limit of 5,
    // and 18 for a fraction with three parts.
    assertEquals( 1, text.getBounds( g2, "\\nosuchword", r, 468, 1000 ) );
    assertEquals( 4, text.getBounds( g2, "x^", r, 468, 1000 ) );
    assertEquals( 7, text.getBounds( g2, "a}", r, 468, 1000 ) );
    assertEquals( 14, text.getBounds( g2, "\\pagebreak", r, 468, 1000 ) );
    assertEquals( 15, text.getBounds( g2, "{a\\over b}", r, 468, 5 ) );
    assertEquals( 18, text.getBounds( g2, "\\fraction{1;2;3}", r, 468, 1000 ) );
  }

  @Test
  public void pairedDelimitersSurroundAndFitTheOperand() {
    float x = (float) bounds( "x" ).getWidth();
    for( String name : new String[] { "parenthesis", "bracket", "brace", "absolute", "floor", "ceiling" } ) {
      Rectangle2D r = bounds( "\\" + name + "{x}" );
      // Each pair is more than 10 wider than x alone and at least 14 tall.
      assertTrue( name, r.getWidth() > x + 10 && r.getHeight() >= 14 );
      assertTrue( name, drawnPixels( "\\" + name + "{x}", p -> p != 0xffffff ) > drawnPixels( "x", p -> p != 0xffffff ) + 10 );
    }
    Rectangle2D tall = bounds( "{a\\over b}" ), around = bounds( "\\parenthesis{a\\over b}" );
    // Around a fraction, the delimiters grow to reach past its top and bottom.
    assertTrue( around.getMinY() < tall.getMinY() && around.getMaxY() > tall.getMaxY() );
    // a tall parenthesis, stacked from pieces, has ink on every row of its left side
    drawnPixels( "\\parenthesis{\\matrix{1;2;3;4;5;6;7;8}}", p -> false );
    // first starts past the last row, so the first inked row found lowers it.
    int first = 300, last = -1, rows = 0;
    for( int y = 0; y < 300; ++y )
      for( int column = 0; column < 20; ++column )
        if( ( image.getRGB( column, y ) & 0xffffff ) != 0xffffff ) {
          first = Math.min( first, y );
          last = y;
          ++rows;
          // The break counts each row once, however many of its first 20 columns are inked.
          break;
        }
    assertTrue( last - first > 100 );
    // A count equal to the span from first to last inked row means no row between is blank, so the
    // stacked pieces join without gaps.
    assertEquals( last - first + 1, rows );
  }

  @Test
  public void singleDelimitersTakeOneSideAndScriptsFollowThem() {
    double paired = bounds( "\\bracket{x}" ).getWidth(), x = bounds( "x" ).getWidth();
    for( String name : new String[] { "leftbracket", "rightbracket", "leftbrace", "rightparenthesis" } ) {
      double single = bounds( "\\" + name + "{x}" ).getWidth();
      // A one-sided delimiter is more than 4 narrower than the pair and more than 3 wider than x.
      assertTrue( name, single < paired - 4 && single > x + 3 );
    }
    // Scripts after a closing delimiter attach to it and widen the line by more than 4.
    assertTrue( bounds( "\\rightparenthesis{x}^{2}" ).getWidth() > bounds( "\\rightparenthesis{x}" ).getWidth() + 4 );
    // An opening delimiter may be followed by more text on the line.
    assertEquals( 0, text.getBounds( g2, "\\leftparenthesis{x} y", new Rectangle2D.Double(), 468, 1000 ) );
  }

  @Test
  public void bigOperatorsSetTheirLimitsAboveAndBelow() {
    Rectangle2D sum = bounds( "\\sum{i=1;n;i^{2}}" ), bare = bounds( "\\sum{i^{2}}" );
    // Limits add more than 4 both above and below the bare sum.
    assertTrue( sum.getMinY() < bare.getMinY() - 4 && sum.getMaxY() > bare.getMaxY() + 4 );
    assertTrue( bounds( "\\integral{0;1;x dx}" ).getMaxY() > bounds( "\\integral{x dx}" ).getMaxY() + 4 );
    for( String name : new String[] { "product", "union", "intersection" } )
      assertTrue( name, bounds( "\\" + name + "{}" ).getHeight() > bounds( "x" ).getHeight() );
  }

  @Test
  public void aboveBelowAndCasesStackTheirParts() {
    Rectangle2D above = bounds( "\\above{x;y}" ), below = bounds( "\\below{x;y}" ), y = bounds( "y" );
    // Above sets x over y with the bottom at y's, while below keeps x's top and hangs y more than
    // 4 lower.
    assertEquals( y.getMaxY(), above.getMaxY(), 0.5 );
    assertTrue( above.getHeight() > 2 * bounds( "x" ).getHeight() );
    assertEquals( bounds( "x" ).getMinY(), below.getMinY(), 0.5 );
    assertTrue( below.getMaxY() > y.getMaxY() + 4 );
    Rectangle2D cases = bounds( "\\cases{1&x>0;0&x\\leq 0}" );
    // Cases is wider, by more than 3, than the same rows in \matrixL.
    assertTrue( cases.getWidth() > bounds( "\\matrixL{1&x>0;0&x\\leq 0}" ).getWidth() + 3 );
    assertTrue( cases.getHeight() > 2 * y.getHeight() );
  }

  @Test
  public void wideAccentsAndArrowsLieOverTheOperand() {
    Rectangle2D abc = bounds( "abc" );
    for( String name : new String[] { "tildeover", "hatover", "arcover", "arrowover", "leftarrowover", "doublearrowover" } ) {
      Rectangle2D r = bounds( "\\" + name + "{abc}" );
      assertTrue( name, r.getMinY() < abc.getMinY() - 3 );
      // Wide accents and arrows keep exactly the operand's width but rise more than 3 above it.
      assertEquals( name, abc.getWidth(), r.getWidth(), 0.01 );
      assertTrue( name, drawnPixels( "\\" + name + "{abc}", p -> p != 0xffffff ) > drawnPixels( "abc", p -> p != 0xffffff ) + 5 );
    }
  }

  @Test
  public void linesUnderAndOverTheOperandAndFixedOnes() {
    Rectangle2D x = bounds( "x" );
    assertTrue( bounds( "\\underline{x}" ).getMaxY() > x.getMaxY() );
    assertTrue( bounds( "\\overline{x}" ).getMinY() < x.getMinY() );
    // The capital forms sit further out than the lower-case ones: more than 2 higher for the
    // overline and more than 1 lower for the underline.
    assertTrue( bounds( "\\Overline{x}" ).getMinY() < bounds( "\\overline{x}" ).getMinY() - 2 );
    assertTrue( bounds( "\\Underline{x}" ).getMaxY() > bounds( "\\underline{x}" ).getMaxY() + 1 );
    assertTrue( drawnPixels( "\\underline{x}", p -> p == 0 ) > drawnPixels( "x", p -> p == 0 ) + 4 );
  }

  @Test
  public void evaluationBarFollowsTheOperandAndTakesTheScripts() {
    Rectangle2D operand = bounds( "x^{2}" ), bar = bounds( "\\evaluate{x^{2}}" );
    assertTrue( bar.getWidth() > operand.getWidth() && bar.getHeight() >= operand.getHeight() );
    Rectangle2D scripted = bounds( "\\evaluate{x^{2}}_{0}^{1}" );
    // Scripts after an evaluation bar attach to the bar, adding more than 3 to the width and
    // reaching lower.
    assertTrue( scripted.getWidth() > bar.getWidth() + 3 && scripted.getMaxY() > bar.getMaxY() );
  }

  @Test
  public void malformedOperatorsGiveTheirErrorNumbers() {
    Rectangle2D r = new Rectangle2D.Double();
    // Above with one part and below with three give 11, a sum with four parts gives 12, and cases
    // rows with unequal cells give 6.
    assertEquals( 11, text.getBounds( g2, "\\above{x}", r, 468, 1000 ) );
    assertEquals( 11, text.getBounds( g2, "\\below{x;y;z}", r, 468, 1000 ) );
    assertEquals( 12, text.getBounds( g2, "\\sum{a;b;c;d}", r, 468, 1000 ) );
    assertEquals( 6, text.getBounds( g2, "\\cases{a&b;c}", r, 468, 1000 ) );
  }
}
