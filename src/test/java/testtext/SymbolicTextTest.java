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
  SymbolicText text = new SymbolicText( false, new Macro() );
  BufferedImage image = new BufferedImage( 600, 300, BufferedImage.TYPE_INT_RGB );
  Graphics2D g2 = image.createGraphics();

  Rectangle2D bounds( String line, float wrapWidth ) {
    Rectangle2D r = new Rectangle2D.Double();
    assertEquals( line, 0, text.getBounds( g2, line, r, wrapWidth, 1000 ) );
    return r;
  }

  Rectangle2D bounds( String line ) {
    return bounds( line, 468 );
  }

  /** Draws the line on white and counts the pixels of the given test. */
  int drawnPixels( String line, java.util.function.IntPredicate pixel ) {
    g2.setColor( Color.white );
    g2.fillRect( 0, 0, 600, 300 );
    g2.setColor( Color.black );
    assertEquals( 0, text.draw( g2, line, 10, 100, 0, 468, 1000 ) );
    int n = 0;
    for( int y = 0; y < 300; ++y )
      for( int x = 0; x < 600; ++x )
        if( pixel.test( image.getRGB( x, y ) & 0xffffff ) ) ++n;
    return n;
  }

  @Test
  public void wordsAreTheirGlyphsAndRelationsAreSpaced() {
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
    assertEquals( up, bounds( "x^2" ) );
  }

  @Test
  public void fractionsAndRootsStackAndEnclose() {
    Rectangle2D a = bounds( "a" ), frac = bounds( "{a\\over b}" ), sqrt = bounds( "\\sqrt{x}" );
    assertTrue( frac.getHeight() > 2 * a.getHeight() );
    assertTrue( frac.getWidth() < bounds( "ab" ).getWidth() );
    assertTrue( sqrt.getWidth() > bounds( "x" ).getWidth() + 4 && sqrt.getMinY() < bounds( "x" ).getMinY() );
    assertTrue( bounds( "\\root{3;x}" ).getWidth() > sqrt.getWidth() );
    assertEquals( bounds( "{\\smallsize{1}\\over \\smallsize{2}}" ), bounds( "\\fraction{1;2}" ) );
  }

  @Test
  public void matricesTablesBoxesAndSizes() {
    Rectangle2D a = bounds( "a" ), matrix = bounds( "\\matrix{a&b;c&d}" );
    assertTrue( matrix.getHeight() > 2 * a.getHeight() && matrix.getWidth() > 2 * a.getWidth() );
    assertTrue( drawnPixels( "\\table{1&2;3&4}", p -> p == 0 ) > drawnPixels( "\\matrix{1&2;3&4}", p -> p == 0 ) + 100 );
    assertEquals( bounds( "x" ).getWidth() + 12, bounds( "\\box{x}" ).getWidth(), 0.01 );
    assertEquals( bounds( "x" ).getWidth(), bounds( "\\cancel{x}" ).getWidth(), 0.01 );
    assertTrue( bounds( "x\\hat" ).getMinY() < bounds( "x" ).getMinY() );
    assertTrue( bounds( "\\smallsize{x}" ).getHeight() < bounds( "x" ).getHeight() );
  }

  @Test
  public void coloursChangeTheInk() {
    assertTrue( drawnPixels( "\\rd red \\bk", p -> p == 0xff0000 ) > 10 );
    assertTrue( drawnPixels( "\\rd red \\bk black", p -> p == 0 ) > 10 );
  }

  @Test
  public void longLinesWrapAndJustify() {
    String line = "the quick brown fox jumps over the lazy dog";
    Rectangle2D one = bounds( line ), wrapped = bounds( line, 100 );
    assertTrue( wrapped.getMaxX() <= 100 && wrapped.getHeight() > 3 * one.getHeight() );
    Rectangle2D centred = bounds( "\\center x", 200 );
    assertEquals( 200 - centred.getMaxX(), centred.getMinX(), 1 );
    assertEquals( 198, bounds( "\\justifyright x", 200 ).getMaxX(), 1 );
  }

  @Test
  public void rejectedLinesGiveTheirErrorNumbers() {
    Rectangle2D r = new Rectangle2D.Double();
    assertEquals( 1, text.getBounds( g2, "\\nosuchword", r, 468, 1000 ) );
    assertEquals( 4, text.getBounds( g2, "x^", r, 468, 1000 ) );
    assertEquals( 7, text.getBounds( g2, "a}", r, 468, 1000 ) );
    assertEquals( 14, text.getBounds( g2, "\\pagebreak", r, 468, 1000 ) );
    assertEquals( 15, text.getBounds( g2, "{a\\over b}", r, 468, 5 ) );
    assertEquals( 18, text.getBounds( g2, "\\fraction{1;2;3}", r, 468, 1000 ) );
  }
}
