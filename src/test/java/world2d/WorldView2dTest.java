/*
 * Checks WorldView2d's two-way mapping between a world window and a screen viewport, then the
 * window changes it offers, clipped line and graph drawing, and scan-line fills. It also checks
 * WorldMatrix2d, WorldPoint2d and WorldRectangle2d arithmetic. The window is given by its top-left
 * corner (-8,6), width 16 and height 12, so world y grows upward while screen y grows downward,
 * and both axes scale by 25 pixels a unit. Drawing tests paint white on the image's black start
 * and count non-black pixels.
 */
package world2d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.junit.Test;

/**
 * world2d's jobs: mapping, navigation, clipped drawing, scan-line fills and transforms. The view
 * maps the window [-8,8]x[-6,6] onto the 400x300 viewport at (20,20) of a 440x340 image.
 */
public class WorldView2dTest {
  WorldView2d view = new WorldView2d( new Rectangle2D.Double( -8, 6, 16, 12 ),
                                      new Rectangle2D.Double( 20, 20, 400, 300 ) );
  BufferedImage image = new BufferedImage( 440, 340, BufferedImage.TYPE_INT_RGB );
  Graphics2D g2 = image.createGraphics();

  void assertPoint( double x, double y, Point2D p ) {
    assertEquals( x, p.getX(), 1e-9 );
    assertEquals( y, p.getY(), 1e-9 );
  }

  void assertRect( double x, double y, double w, double h, Rectangle2D r ) {
    assertPoint( x, y, new Point2D.Double( r.getX(), r.getY() ) );
    assertPoint( w, h, new Point2D.Double( r.getWidth(), r.getHeight() ) );
  }

  boolean ink( int x, int y ) {
    // Any non-black pixel counts, since the image starts all black.
    return ( image.getRGB( x, y ) & 0xffffff ) != 0;
  }

  int inkCount( Rectangle area ) {
    int n = 0;
    for( int y = 0; y < 340; ++y )
      for( int x = 0; x < 440; ++x )
        if( ink( x, y ) && ( area == null || area.contains( x, y ) ) ) ++n;
    return n;
  }

  @Test
  public void windowAndViewportMapBothWays() {
    assertPoint( 220, 170, view.worldToScreen( 0, 0 ) );
    assertPoint( 420, 320, view.worldToScreen( new Point2D.Double( 8, -6 ) ) );
    assertPoint( -8, 6, view.screenToWorld( new Point2D.Double( 20, 20 ) ) );
    // (1,1) lies 25 pixels right of and above the centre (220,170), at (245,145).
    assertEquals( new Point( 245, 145 ), view.intWorldToScreen( new Point2D.Double( 1, 1 ) ) );
    // With true, the 800-wide request keeps the window's 4:3 shape, giving a 400x300 viewport
    // centred at x 200; with false it stretches to 800x300.
    view.setViewport( 0, 0, 800, 300, true );
    assertRect( 200, 0, 400, 300, view.getViewport() );
    view.setViewport( 0, 0, 800, 300, false );
    assertPoint( 800, 300, view.worldToScreen( 8, -6 ) );
    view.setViewport( 0, 0, 400, 300, false );
    // A 16x6 window on a 4:3 viewport is grown to height 12 about its centre, so the top 3 becomes
    // 6.
    view.setWindow( -8, 3, 16, 6, true );
    assertRect( -8, 6, 16, 12, view.getWindow() );
    view.setPrinterViewport( 1, 1 );
    assertRect( 50, 37.5, 300, 225, view.getViewport() );
    assertPoint( 0, 0, view.screenToWorld( view.worldToScreen( 0, 0 ) ) );
  }

  @Test
  public void zoomTranslateAndDragSetTheWindow() {
    // Zooming in halves the window about its centre, and zooming out doubles it back.
    view.zoomWindow( true );
    assertRect( -4, 3, 8, 6, view.getWindow() );
    view.zoomWindow( false );
    assertRect( -8, 6, 16, 12, view.getWindow() );
    // A 25-pixel drag moves the left edge by 1 unit, from -8 to -7.
    view.translateWindow( new Point( 20, 20 ), new Point( 45, 20 ) );
    assertEquals( -7, view.getWindowLeft(), 1e-9 );
    view.setWindow( -8, 6, 16, 12, false );
    // The corners map to world (0,0) and (4,4). The 4x4 square is widened to the viewport's 4:3
    // shape, width 16/3 about x 2, so the left edge is 2 - 8/3 = -2/3.
    view.setWindow( new Point( 220, 170 ), new Point( 320, 70 ) );
    assertRect( -2. / 3, 4, 16. / 3, 4, view.getWindow() );
    view.setWindow( -8, 6, 16, 12, false );
    // Corners given in either order come back with x0 and y0 the smaller values.
    WorldRectangle2d r = view.getWorldRectangleFromPoints( new Point( 320, 70 ), new Point( 220, 170 ) );
    assertEquals( 0, r.x0, 1e-9 );
    assertEquals( 0, r.y0, 1e-9 );
    assertEquals( 4, r.x1, 1e-9 );
    assertEquals( 4, r.y1, 1e-9 );
    // A drag with no width gives null.
    assertNull( view.getWorldRectangleFromPoints( new Point( 1, 1 ), new Point( 1, 9 ) ) );
    view.setDefaultWindow();
    assertRect( -4, 3, 8, 6, view.getWindow() );
  }

  @Test
  public void linesAndGraphsAreClippedToTheWindow() {
    g2.setColor( Color.white );
    GeneralPath path = new GeneralPath();
    path.moveTo( 220f, 170f );
    // A segment that stays inside the window returns false.
    assertFalse( view.functionClip( g2, path, new Point2D.Double( 0, 0 ), new Point2D.Double( 4, 4 ) ) );
    // Leaving through the top returns true and draws only up to y 6, screen row 20.
    assertTrue( view.functionClip( g2, path, new Point2D.Double( 4, 4 ), new Point2D.Double( 4, 10 ) ) );
    assertTrue( ink( 320, 20 ) && !ink( 320, 19 ) );
    assertFalse( view.functionClip( g2, path, 9, 0, 7, 0 ) );
    // Coming in from x 9 to x 7 leaves the path at x 7, screen 220 + 7 × 25 = 395.
    assertEquals( 395, path.getCurrentPoint().getX(), 1e-4 );
    assertTrue( view.functionClip( g2, path, -9, 9, -9, -9 ) );

    image = new BufferedImage( 440, 340, BufferedImage.TYPE_INT_RGB );
    g2 = image.createGraphics();
    g2.setColor( Color.white );
    view.drawLine( g2, -20, 0, 20, 0 );
    // The horizontal line is cut to screen x 20 through 420, which is 401 pixels.
    assertEquals( 401, inkCount( null ) );
    view.drawLine( g2, new Point2D.Double( 0, 0 ), new Point2D.Double( 0, 1 ), 0, 100 );
    assertTrue( ink( 220, 20 ) && ink( 220, 100 ) && !ink( 220, 250 ) );
    view.drawLine( g2, new Point2D.Double( 0, 0 ), new Point2D.Double( 1, 1 ) );
    // The line through (0,0) and (1,1) crosses the whole window: world (-5,-5) is at (95,295) and
    // (5,5) at (345,45).
    assertTrue( ink( 95, 295 ) && ink( 345, 45 ) );
    view.drawVerticalAsymptope( g2, 4, -2, false );
    // The asymptote at x 4, screen 320, is drawn only below y -2, screen 220.
    assertTrue( ink( 320, 220 ) && ink( 320, 320 ) && !ink( 320, 200 ) );
    // Nothing is drawn in the rows above or below the viewport.
    assertEquals( 0, inkCount( new Rectangle( 0, 0, 440, 19 ) ) + inkCount( new Rectangle( 0, 322, 440, 18 ) ) );
  }

  @Test
  public void scanLinesFillInsideTheFillClip() {
    g2.setColor( Color.white );
    view.setFillClip( new WorldRectangle2d( -4, -4, 4, 4 ) );
    // World (-4,4) maps to (120,70) and (4,-4) to (320,270), a 200-pixel square.
    assertEquals( new Rectangle( 120, 70, 200, 200 ), view.getFillClipRectangle() );
    view.drawScanLine( g2, -10, 0, 10, null );
    // World x -10..10 is cut to the fill clip, and one scan line inks 202 pixels.
    assertEquals( 202, inkCount( null ) );
    view.drawScanLine( g2, -10, 5, 10, null );
    view.fillScanLine( g2, 0, 100, 1000, null );
    view.fillScanLine( g2, 0, 300, 1000, null );
    // World y 5 is row 45 and row 300 lies below the clip, so only the fill of row 100 adds ink.
    assertEquals( 202 + 202, inkCount( null ) );

    BufferedImage pattern = new BufferedImage( 512, 8, BufferedImage.TYPE_INT_ARGB );
    // The pattern is white on every even column and clear on odd ones, 512 columns wide.
    for( int x = 0; x < 512; x += 2 )
      for( int y = 0; y < 8; ++y ) pattern.setRGB( x, y, 0xffffffff );
    view.fillScanLine1( g2, 0, 200, 1000, pattern );
    // Half of the 202 clipped pixels, the even columns, are inked.
    assertEquals( 101, inkCount( new Rectangle( 0, 200, 440, 1 ) ) );
    view.drawScanLine1( g2, -4, -2, 0, pattern );
    // World y -2 is row 220 and x -4..0 is columns 120..220, of which the pattern inks 51.
    assertEquals( 51, inkCount( new Rectangle( 0, 220, 440, 1 ) ) );
    for( int[] span : new int[][] { { 3, 1200 }, { 0, 1024 } } ) {
      BufferedImage wide = new BufferedImage( 1400, 1, BufferedImage.TYPE_INT_RGB );
      // Spans wider than the 512-column pattern, one starting at an odd column, check that the
      // pattern repeats and stays tied to screen x, inking even columns only.
      view.actualFillScanLine( wide.createGraphics(), span[0], 0, span[1], pattern, 1 );
      for( int x = 0; x < 1400; ++x )
        assertEquals( "column " + x, x >= span[0] && x < span[0] + span[1] && x % 2 == 0, ( wide.getRGB( x, 0 ) & 0xffffff ) != 0 );
    }
    view.setFillClip( null );
    Stroke[] strokes = new Stroke[64];
    // The 64 strokes are indexed by row mod 8 and column mod 8; row 250 and column 20 give 2 × 8 +
    // 4 = 20, the only entry set.
    strokes[( 250 & 7 ) * 8 + ( 20 & 7 )] = g2.getStroke();
    view.fillScanLine( g2, 0, 250, 1000, strokes );
    assertEquals( 402, inkCount( new Rectangle( 0, 250, 440, 1 ) ) );
    view.fillScanLine( g2, 1, 251, 1000, strokes );
    // Every entry for row 251 is null, and that row gets no ink.
    assertEquals( 0, inkCount( new Rectangle( 0, 251, 440, 1 ) ) );
  }

  @Test
  public void matricesPointsAndRectanglesTransform() {
    WorldMatrix2d m = new WorldMatrix2d();
    Point2D p = new Point2D.Double();
    m.setRotation( Math.PI / 2 );
    m.transform( 1, 0, p );
    // A rotation by π/2 turns (1,0) into (0,1).
    assertPoint( 0, 1, p );
    m.setRotation( Math.PI, 1, 1 );
    m.transform( 2, 1, p );
    // A half turn about (1,1) sends (2,1) to (0,1).
    assertPoint( 0, 1, p );
    m.setScale( 2, 3, 1, 1 );
    m.transform( 2, 2, p );
    // Scaling by 2 and 3 about (1,1) sends (2,2) to (1 + 2, 1 + 3).
    assertPoint( 3, 4, p );
    m.setShear( 2, 0 );
    m.transform( 1, 1, p );
    // A shear of 2 in x adds 2y to x, so (1,1) goes to (3,1).
    assertPoint( 3, 1, p );
    m.setReflection( 1, -1, 0 );
    m.transform( 1, 2, p );
    // These reflections send (1,2) to (2,1) and mirror (5,3) to (5,-1) about y = 1.
    assertPoint( 2, 1, p );
    m.setReflection( 0, 1, -1 );
    m.transform( 5, 3, p );
    assertPoint( 5, -1, p );

    WorldMatrix2d t = new WorldMatrix2d();
    t.setTranslation( 2, 3 );
    m.setRotation( 3, 4 );
    m.productEqual( t );
    m.transform( 1, 0, p );
    // setRotation(3, 4) turns (1,0) into (0.6,0.8), and the product then adds the translation
    // (2,3).
    assertPoint( 2.6, 3.8, p );
    m.inverse().transform( p, p );
    // The inverse maps the result back to (1,0), and the identity is its own inverse.
    assertPoint( 1, 0, p );
    assertTrue( new WorldMatrix2d().inverse().isIdentity() );

    // Multiplying a point by the matrix gives the same result as transform.
    WorldPoint2d q = new WorldPoint2d( 1, 0 ).product( m );
    assertEquals( 2.6, q.x, 1e-9 );
    assertEquals( 3.8, q.y, 1e-9 );

    WorldRectangle2d r = new WorldRectangle2d( 0, 0, 4, 4 );
    // r shrinks to the overlap (2,0)-(4,3), and the call returns true.
    assertTrue( r.intersect( new WorldRectangle2d( 2, -1, 6, 3 ) ) );
    assertEquals( 2, r.x0, 0 );
    assertEquals( 0, r.y0, 0 );
    assertEquals( 4, r.x1, 0 );
    assertEquals( 3, r.y1, 0 );
    // Rectangles that only touch at x 4 give false and leave r unchanged.
    assertFalse( r.intersect( new WorldRectangle2d( 4, 0, 5, 1 ) ) );
    assertEquals( 2, r.x0, 0 );
  }
}
