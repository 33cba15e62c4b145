/*
 * Acts as the ListCellRenderer for a JList, drawing each entry, a string whose lines are separated
 * by '\n', as symbolic text. getListCellRendererComponent splits the value into physical lines,
 * measures each line through the shared SymbolicText and sizes the panel to fit. paintComponent
 * then draws those same lines into an off-screen image and copies it to the screen. The two calls
 * share symbolLine, physicalCount and d, so painting must follow a render call for the same value.
 * Selected entries are painted on white with rules at top and bottom, and others on light grey.
 */
package testtext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

class InfoPanel extends JPanel implements ListCellRenderer {
  /**
   * Graphics of infoBuffer. Text is measured and drawn on this, not on the Graphics passed to
   * paintComponent.
   */
  Graphics2D g3;
  BufferedImage infoBuffer;
  SymbolicText temp;
  PhysicalLine [] symbolLine;
  String valueLine;
  int physicalCount, lineCount;
  Rectangle2D bounds = new Rectangle2D.Double();
  /**
   * printableHeight stays 1000 and is the height limit for both measuring and drawing.
   * printableWidth is set in resetInfoBuffer.
   */
  float printableWidth, printableHeight = 1000;
  int viewMargin = 5;
  Dimension d = new Dimension();
  int totalWidth;
  boolean selected = false;
  Color foreGround  = Color.black, backGround = Color.white;
  private final Color UNSELECTED = new Color(228,228,228);
  int totalLines;
    
  InfoPanel( Dimension size, int totalLines, SymbolicText symbolicText ) {
	temp = symbolicText;
	totalWidth = size.width;
	this.totalLines = totalLines;
    // Starts with ten physical lines; a list value with more grows it.
    symbolLine = new PhysicalLine[10];
    for( int i = 0; i < 10; ++i ) {
      symbolLine[i] =  new PhysicalLine();
    }
    setOpaque( true );
    resetInfoBuffer( size.width, size.height );	
  }
 
  void resetInfoBuffer( int width, int height ) {
	totalWidth = width;
	// The text width excludes a margin on each side: a width of 300 with viewMargin 5 leaves 290.
	printableWidth = width - 2 * viewMargin;
	infoBuffer = new BufferedImage( width, height,
	  BufferedImage.TYPE_INT_RGB );
	g3 = infoBuffer.createGraphics();
	g3.setColor( foreGround );
  }
  
  class PhysicalLine {
    String s;
    float ascent, height;
  }

  public Component getListCellRendererComponent(
    JList list, Object value, int index,
    boolean isSelected, boolean cellHasFocus)
  {
    // The list value must be a String, or the cast fails.
    valueLine = (String) value;
    physicalCount = 0;
    int pos = 0, vLength =  valueLine.length();
    float h = 0;
    int end;
    // The do-while gives even an empty string one physical line. For "a\nb", the first pass finds
    // end=1 and stores "a", then pos=2; the second finds end=-1 and stores "b". For "a\n", the
    // loop stops after "a" because pos reaches vLength, so no empty last line is added.
    do {
      // When full, the array grows by ten, keeping existing entries and creating new PhysicalLine
      // objects for the added slots.
      if( physicalCount == symbolLine.length ) {
        symbolLine = java.util.Arrays.copyOf( symbolLine, physicalCount + 10 );
        for( int i = physicalCount; i < symbolLine.length; ++i ) symbolLine[i] = new PhysicalLine();
      }
      end = valueLine.indexOf( '\n', pos );
      if( end == -1 ) {
        symbolLine[physicalCount].s = valueLine.substring( pos );
      }
      else {
        symbolLine[physicalCount].s = valueLine.substring( pos, end );  
      }
      pos = end + 1;
      // The width limit is divided by the zoom factor, the same division paintComponent uses when
      // drawing, so measured and drawn lines match.
      temp.getBounds(
        g3, symbolLine[physicalCount].s, bounds,
        printableWidth / temp.getZoomFactor(), printableHeight );
      // The bounds' y is kept as ascent. paintComponent subtracts it from each line's top to get
      // the y passed to draw.
      symbolLine[physicalCount].ascent = (float) bounds.getY();
      symbolLine[physicalCount].height = (float) bounds.getHeight();
      h += symbolLine[physicalCount].height + temp.lineSpacing;
      ++physicalCount;
    } while( end != -1 && pos < vLength );
    // The loop adds lineSpacing after every line, so one spacing is taken back. Two lines of
    // height 12 with spacing 3 give 30 - 3 = 27, plus 10 for the two margins.
    int h1 = Math.round( h - temp.lineSpacing );
    d.setSize( totalWidth + viewMargin, h1 + 2 * viewMargin );	
    setMinimumSize( d );
    setPreferredSize( d );
    selected = isSelected;
    if( isSelected  ) backGround = Color.white;
    else  backGround =  UNSELECTED; 
    // The same panel is returned for every row. Its state only has to last until JList paints this
    // row.
    return this;	
  }
  
  public void paintComponent( Graphics g ) {
    Graphics2D g2 = (Graphics2D) g;
    SymbolPanel.setAntiAliasOn( g3 );
    g3.setBackground( backGround );      
    // Clears only the current cell's area d, in the cell's background colour.
    g3.clearRect( 0, 0, d.width, d.height );   
    float x2 = viewMargin, y = viewMargin;
    // Lines are stacked from the top margin, each advanced by its measured height plus
    // lineSpacing, the same sums used for the size.
    for( int i = 0; i < physicalCount; ++i ) {
      float y2 = y - symbolLine[i].ascent;
      temp.draw(
        g3, symbolLine[i].s, x2, y2, 0.0,
        printableWidth / temp.getZoomFactor(), printableHeight );
      y +=  symbolLine[i].height + temp.lineSpacing;
    }
    if( selected ) {
      g3.drawLine( 0, 0, d.width, 0 );
      g3.drawLine( 0, d.height, d.width, d.height ); 
    }
    // drawImage(Image img, int x1, int y1, int x2,
    // int y2, int xsrc1, int ysrc1, int xsrc2, int ysrc2, ImageObserver o)
    g2.drawImage( infoBuffer, 0, 0, d.width, d.height, 0, 0, d.width, d.height, null );
  } 
}
