package testtext;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListCellRenderer;

/** List cell renderer that draws each symbol line into an
 * off-screen image and copies that image into the cell
 * at the cell's preferred size.
 */
class SymbolPanel extends JPanel implements ListCellRenderer
{
  /**
   * One image is reused for every cell and replaced only when a line needs more width.
   */
  BufferedImage textBuffer;  // backgound buffer for drawing text lines
  Graphics2D viewGraphics;   // graphic context for background bufferes image
  String symbolLine;  // last line drawn
  int symbolLineIndex;
  Rectangle2D bounds = new Rectangle2D.Double();  // temp
  Dimension lineDimension = new Dimension();      // temp
  boolean formatOK;
  int errorNumber=0;
  String errorString=null;
  int totalWidth;
  boolean selected = false;
  Color foreGround = Color.black;    // temp for setting foreground
  Color backGround = Color.white;    // temp for setting backgound
  private static final Color UNSELECTED = new Color(228,228,228);
  private static final Color NEW_PAGE_COLOR = new Color(255,255,204);
  Font font;
  SymbolicText temp;
  /**
   * 6.75 * 96 = 648 units of page height; it is compared against line heights measured at zoom 1.
   */
  float printableHeight = 6.75f*96f;
  float printableWidth = 468f;
  float lineSpacing = 6f;
  int viewLeftMargin = 5;
  int hardPageNumber = 14;  // error number for hard page number
  boolean pageNumbers = true;
  int pageNumberSpace;
  boolean showNewPage = true;   // highlight lines that start a new page
  boolean showRightMargin = true;  // draw the right margin line

  /**
   * Starts with 500 line heights and grows in resetLineHeights for a longer text. A value of -1
   * marks a hard page break.
   */
  float lineHeights[] = new float[500];// height of each line, negative for a hard page break

  public SymbolPanel(Dimension size,Font font,SymbolicText st){
    temp = st;
    totalWidth = size.width;
    this.font = font;
    resetTextBuffer(size.width,size.height);
    // The same font size + 36 offset is used as the top of each page when page numbers are on.
    pageNumberSpace = temp.getFontSize()+36;
    setOpaque(true);
  } // SymbolPanel//

  private int callCount=0;
  public void resetCalls(){
    callCount = 0;
  }
  public int getCalls(){
    return callCount;
  }
  //
  void resetTextBuffer(int width,int height){
    totalWidth = width;
    textBuffer = new BufferedImage(width,height,BufferedImage.TYPE_INT_RGB);
    viewGraphics = textBuffer.createGraphics();
    viewGraphics.setFont(font);
  }
  //
  void setGraphicsFont(Font font){
    this.font = font;
    viewGraphics.setFont(font);
  }
  // for outside drawing
  Graphics2D getViewGraphics(){
    return viewGraphics;
  }
  //
  public Component getListCellRendererComponent(JList list, Object value,
      int index, boolean isSelected,boolean cellHasFocus){
    callCount++;
    symbolLine = (String) value;
    // The list index is offset by TestText.firstInList to give the absolute line number used for
    // lineHeights.
    symbolLineIndex = TestText.firstInList+index;
    errorNumber = temp.getBounds(viewGraphics,symbolLine,this.bounds,printableWidth,printableHeight);
    formatOK = (errorNumber == 0);
    // replace the line with its error message
    if(!formatOK){
      // Error numbers are 1-based into errorMessages. Error 15 and the hard page break are shown
      // without the "Format Error: " prefix.
      if (errorNumber==15 || errorNumber==hardPageNumber)
        symbolLine = SymbolicText.errorMessages[errorNumber-1];
      else
        symbolLine = "Format Error: "+SymbolicText.errorMessages[errorNumber-1];
      // Re-measure so the cell is sized to the message, not the rejected line.
      temp.getBounds(viewGraphics,symbolLine,this.bounds,printableWidth,printableHeight);
    }
    // widen the buffer if the line doesn't fit
    if(totalWidth < (int)bounds.getWidth()+viewLeftMargin){
      totalWidth = (int) bounds.getWidth()+viewLeftMargin;
      resetTextBuffer(totalWidth,textBuffer.getHeight());
    }

    
    // The height gets the margin above and below, e.g. a 20-unit line gives a 30-unit cell.
    lineDimension.setSize(totalWidth+viewLeftMargin,(int) bounds.getHeight()+2*viewLeftMargin);

    setMinimumSize(lineDimension);
    setPreferredSize(lineDimension);
    
    selected =isSelected;
    if (isSelected) {
      backGround = Color.white;
    }
    else{
      backGround = UNSELECTED;
    }
    return this;
  }
  

  @Override
	public void paintComponent(Graphics g){
    Graphics2D g2 = (Graphics2D) g;
    // isNewPage must run before drawing: it refreshes this line's height and may replace
    // symbolLine for a hard page break. The highlight colour stays in backGround until the next
    // getListCellRendererComponent resets it.
    if (isNewPage() && showNewPage){
    	viewGraphics.setColor(Color.black);
      backGround = NEW_PAGE_COLOR;
    }else{
    	viewGraphics.setColor(Color.black);
    }
    setAntiAliasOn(viewGraphics);
    viewGraphics.setBackground(backGround);
    viewGraphics.clearRect(0,0,lineDimension.width,lineDimension.height);
    float x = viewLeftMargin;
    // Moves the top of the measured bounds down to the margin; bounds.getY() is the top offset
    // from the baseline.
    float y = -(float) bounds.getY() + viewLeftMargin;
    temp.draw(viewGraphics,symbolLine,x,y,0.0,printableWidth,printableHeight);
    if (selected){
      viewGraphics.drawLine(0,0,lineDimension.width,0);
      viewGraphics.drawLine(0,lineDimension.height,lineDimension.width,lineDimension.height);
    }
    // show right margin
    if(showRightMargin){
    	// The margin line sits at the zoomed printable width, shifted by the left margin like the
    	// text.
    	int margin = (int) (temp.getZoomFactor()*printableWidth)+viewLeftMargin;
    	viewGraphics.drawLine(margin,0,margin,lineDimension.height);
    }
    g2.drawImage(textBuffer,0,0,lineDimension.width,lineDimension.height,0,0,lineDimension.width,lineDimension.height,null);
  } // paintComponent//
  //
  static void setAntiAliasOn(Graphics2D g3){
      g3.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints
          .VALUE_RENDER_QUALITY);
      g3.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints
          .VALUE_ANTIALIAS_ON);
      g3.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints
          .VALUE_STROKE_PURE);
  }//setAntiAliasOn

  private Rectangle2D actualBounds = new Rectangle2D.Double();
  
  /**
   * Measures at zoom 1 so that page layout doesn't depend on the view zoom. The saved zoom is
   * restored on every return path.
   */
  void updateLineHeights(String line,int whichline){
  	float saveZoom = temp.getZoomFactor();
  	temp.setZoomFactor(1);
  	int error = temp.getBounds(viewGraphics,line,actualBounds,printableWidth,printableHeight);
    String errorStr;
    if(error!=0){
      if (error==hardPageNumber){
      	lineHeights[whichline] = -1f;
      	temp.setZoomFactor(saveZoom);
      	return;
      }else{
        if(error!=15)
          errorStr = "Format Error: "+SymbolicText.errorMessages[error-1];
        else
          errorStr = SymbolicText.errorMessages[error-1];
        error = temp.getBounds(viewGraphics,errorStr,actualBounds,printableWidth,printableHeight);
      }		
    }
    lineHeights[whichline] = (float) actualBounds.getHeight();
  	temp.setZoomFactor(saveZoom);
  }	
  
    
  /**
   * Each line is measured including its trailing '\n'. Text after the last newline is measured
   * only if fewer than totalLines heights were filled.
   */
  void resetLineHeights(String text,int totalLines){
  	int index = 0;
  	int start = 0;
  	String line = null;
  	String errorStr = null;
  	int error;
  	float saveZoom = temp.getZoomFactor();
  	temp.setZoomFactor(1);
  	if(lineHeights.length<totalLines)
  		lineHeights = new float[totalLines+500];
  	int end = start;
  	while((end = text.indexOf('\n',start))!=-1 ){
  		line = text.substring(start,end+1);
  		error = temp.getBounds(viewGraphics,line,actualBounds,printableWidth,printableHeight);
  		if(error!=0){
  			if (error==hardPageNumber){
  				lineHeights[index++] = -1f;
  				start = end+1;
  				continue;
  			}else{
  				if(error!=15)
  					errorStr = "Format Error: "+SymbolicText.errorMessages[error-1];
  				else
  					errorStr = SymbolicText.errorMessages[error-1];
  				error = temp.getBounds(viewGraphics,errorStr,actualBounds,printableWidth,printableHeight);
  			}		
  		}
  			lineHeights[index++] = (float) actualBounds.getHeight();
  		start = end+1;
  	}
  	if(index<totalLines){
  		line = text.substring(start);
  		error =  temp.getBounds(viewGraphics,line,actualBounds,printableWidth,printableHeight);
  		if(error!=0){
  			if (error==hardPageNumber){
  				lineHeights[index] = -1f;
  				temp.setZoomFactor(saveZoom);
  				return;
  			}else{
  				if(error!=15)
  					errorStr = "Format Error: "+SymbolicText.errorMessages[error-1];
  				else
  					errorStr = SymbolicText.errorMessages[error-1];
  				error = temp.getBounds(viewGraphics,errorStr,actualBounds,printableWidth,printableHeight);
  			}		
  		}
  			lineHeights[index] = (float) actualBounds.getHeight();
  	}
  	temp.setZoomFactor(saveZoom);
  }
  
  /**
   * Replays the layout from line 0 on every call, so it costs time proportional to the line index.
   */
  boolean isNewPage(){
  	float yStart = pageNumbers?temp.getFontSize()+36:0;
    float y = yStart;
    int pageBreak=-1;
    if (errorNumber == hardPageNumber){
    	symbolLine = SymbolicText.errorMessages[hardPageNumber-1];
    	lineHeights[symbolLineIndex] = -1f;
    }else
    	updateLineHeights(symbolLine,symbolLineIndex);
    	
  	for(int i=0;i<=symbolLineIndex;++i){
  		if(lineHeights[i]<0){
  			y = yStart;
  		}else{
  			y += lineHeights[i];
  			// When y reaches the page height, line i starts a new page. --i lays it out again at
  			// the top of that page. A line taller than the page below yStart is not repeated; it
  			// takes a page by itself, which keeps the loop from running forever.
  			if( y  >= printableHeight){
  				pageBreak = i;
  				// a line that fits on a page is moved to the next page
  				if(yStart+lineHeights[ i] < printableHeight)
  					--i;
  				y = yStart;
  			}else{
  				y += lineSpacing;
  			}
  		}
  	}
  	// True when this line was pushed to a new page or is itself a hard break.
  	return (pageBreak==symbolLineIndex || lineHeights[symbolLineIndex]<0);
  }
  	
  /**
   * Pages are numbered from 1, and each hard break starts a new page. linePoints needs at least
   * one element.
   */
  int getPageNumber(int lineNumber,float[] linePoints){
  	// calculate the page number and the y starting value returned in linePoints[0]
    float yStart = pageNumbers?temp.getFontSize()+36:0;
    float y = yStart;
    int pageNum = 1;
  	for(int i=0;i<=lineNumber;++i){
  		if(lineHeights[i]<0){
  			++pageNum;
  			y = yStart;
  		}else{
  			y += lineHeights[i];
  			if( y  >= printableHeight){
  				if(yStart+lineHeights[ i] < printableHeight )
  					--i;	
  				y = yStart;
  				++pageNum;		
  			}else{
  				y += lineSpacing;
  			}
  		}
  	}
  	// Undoes the loop's last step, so y is the top of lineNumber rather than its bottom.
  	if(y!=yStart)
  		y -= lineHeights[ lineNumber] + lineSpacing;
  	linePoints[0] = y;
  	return pageNum;
  } // getPageNumber
  
  
  /**
   * pageLine1 follows the start of the current page and pageLine0 the start of the page before. A
   * break at lineNumber itself doesn't advance pageLine1, so page up from a page's first line
   * still lands on the previous page.
   */
  int getPageLineStart(int lineNumber,int totalLines,boolean pgUp){
  	int pageLine0 = -1;
  	int pageLine1=0;
  	float yStart = pageNumbers?temp.getFontSize()+36:0;
    float y = yStart;

  	int i;
  	for(i=0;i<=lineNumber;++i){
  		if(lineHeights[i]<0){
  			pageLine0 = pageLine1;
  			if(i<lineNumber)
  				pageLine1 = i;
  			y = yStart;
  		}else{
  			y += lineHeights[i];
  			if( y  >= printableHeight){
  				if(yStart+lineHeights[ i] < printableHeight )
  					--i;	
  				pageLine0 = pageLine1;
  				y = yStart;
  				if(i+1<lineNumber)
  					pageLine1 = i+1;		
  			}else{
  				y += lineSpacing;
  			}
  		}
  	}
  		
  	// for page down, scan forward from the following line to the start of the next page
  	if(pgUp){
  		return pageLine0==-1?0:pageLine0;
  	}else{
  		pageLine0 = lineNumber;
  	}
  	// i starts just past lineNumber with y carried over. If no break is found, lineNumber is
  	// returned.
  	for(;i<totalLines;++i){
  		if(lineHeights[i]<0){
  			pageLine0 = i;
  			break;
  		}else{
  			y += lineHeights[i];
  			// line i doesn't fit on the page
  			if( y  >= printableHeight){
  				pageLine0 = i;
  				break;	
  			}else{
  				y += lineSpacing;
  			}
  		}
  	}
  	return pageLine0;
  } // getPageLineStart	
  
}
