/*
 * Maps a rectangle of a y-up world plane (the window, stored as left, top, width and height) onto
 * a rectangle of y-down pixels (the viewport), and draws world geometry through that map. Every
 * window or viewport setter ends by calling setWindowViewportMap. That method derives the
 * coefficients mx, bx, my and by and caches the edge values, and all conversion, clipping and
 * drawing methods read those cached fields rather than the rectangles. Segments are clipped to the
 * window in world units with outcode tests before being scaled to pixels; functionClip extends a
 * polyline held in a GeneralPath owned by the caller. A separate fill clip, set by setFillClip,
 * bounds the scan-line methods, which pick pattern entries by pixel position modulo 8.
 */
package world2d;

import java.awt.AlphaComposite;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

/**
 * Implements Cloneable so that clone() below can rely on Object.clone for the numeric fields.
 */
public class WorldView2d implements Cloneable
{
  /**
   * World rectangle as left, top, width, height, where top is the largest y; editing it through
   * this public reference does not update mx, bx or the edge fields until a setter runs.
   */
  public java.awt.geom.Rectangle2D window;
  /**
   * Pixel rectangle as left, top, width, height.
   */
  public java.awt.geom.Rectangle2D viewport;
  //mapping coefficients
  double mx, my, bx, by;
    //window and viewport coordinates
  double wy0, wy1, wx0, wx1;
  /**
   * Viewport edges in whole pixels: vx0 left, vx1 right, vy1 top, vy0 bottom, so vy0 is the larger
   * row; the world edges follow the same naming, with wy0 the bottom and wy1 the top.
   */
  int vx0, vx1, vy0, vy1;
  /**
   * wTos is loaded with the same coefficients as mx, bx, my and by, and sTow with their inverse;
   * of the methods here, only lineTo(Graphics2D, Point2D) uses wTos.
   */
  public WorldMatrix2d wTos, sTow;
  /**
   * currentPoint is the world pen for lineTo(Graphics2D, Point2D); nextPoint is scratch space for
   * the screen end of that line.
   */
  Point2D  currentPoint, nextPoint;
  /**
   * Screen pen for the Point overloads of moveTo and lineTo, kept apart from currentPoint.
   */
  Point    currentScreenPoint;
  double   defaultWidth = 8.0, defaultHeight = 6.0;
  //variables for optimized drawing of scan lines
  int      vFillx0,  vFilly0,
          vFillx1,  vFilly1;
  /**
   * Fill clip in world units (w fields) and in pixels (v fields), with vFilly0 the bottom row and
   * vFilly1 the top. Only setFillClip writes these, so it must be called again after the window or
   * viewport changes, or the scan-line methods keep clipping to the old area.
   */
  double   wFillx0, wFilly0,
          wFillx1, wFilly1;

//-----------------------------------------------------------------------------
  public WorldView2d()  //viewport: 0,0 4x3; window -8, 6,  16x12
  {
    window    = new java.awt.geom.Rectangle2D.Double();
    // Left -8 and top 6 with size 16 by 12 covers x from -8 to 8 and y from -6 to 6, centred on
    // the origin.
    window.setRect(-8,6,16,12);

    viewport  = new java.awt.geom.Rectangle2D.Double();
    viewport.setRect(0,0,4,3);
    wTos = new WorldMatrix2d();
    sTow = new WorldMatrix2d();
    currentPoint = new Point2D.Double();
    nextPoint    = new Point2D.Double();
    currentScreenPoint = new Point();
    // Must come after wTos and sTow are allocated, because it writes into both.
    setWindowViewportMap();
  }
//-----------------------------------------------------------------------------
  public WorldView2d(java.awt.geom.Rectangle2D win, java.awt.geom.Rectangle2D view)
  {
    window    = new java.awt.geom.Rectangle2D.Double();
    // Only the values of win and view are copied, so later changes to the caller's rectangles do
    // not affect this view.
    window.setRect(win);

    viewport  = new java.awt.geom.Rectangle2D.Double();
    viewport.setRect(view);
    wTos = new WorldMatrix2d();
    sTow = new WorldMatrix2d();
    currentPoint = new Point2D.Double();
    nextPoint    = new Point2D.Double();
    currentScreenPoint = new Point();
    setWindowViewportMap();
  }
//-----------------------------------------------------------------------------
  void setWindowViewportMap()
  {
       // Each axis maps as screen = m*world + b. my is negative because world y grows upward while
       // pixel rows grow downward, and by makes the window top land on the viewport top. With the
       // default window and viewport, mx = 0.25, bx = 2, my = -0.25 and by = 1.5, so world (0,0)
       // maps to pixel (2, 1.5), the viewport centre.
       mx = viewport.getWidth()/window.getWidth();
       bx = viewport.getX() -mx*window.getX();
       my =- viewport.getHeight()/window.getHeight();
       by = viewport.getY() -my*window.getY();

       wTos.setToIdentity();
       wTos.setTransform(mx, 0.0d, 0.0d, my, bx, by);

       sTow.setToIdentity();
       // Inverse map, world = (screen - b)/m, written as scale 1/m and offset -b/m; a window or
       // viewport of zero width or height makes these terms non-finite.
       sTow.setTransform(1d/mx, 0.0d, 0.0d, 1d/my,- bx/mx,- by/my);

       // The window's y is its top edge, so the bottom edge is found by subtracting the height.
       wy1 = window.getY();
       wy0 = wy1 -window.getHeight();
       wx0 = window.getX();
       wx1 = wx0 +window.getWidth();

       // The viewport edges are rounded to whole pixels, separately from the exact coefficients
       // above.
       vx0 =(int)Math.round(viewport.getX());
       vx1 =vx0 +(int)Math.round(viewport.getWidth());
       vy1 =(int)Math.round(viewport.getY());
       vy0 =vy1 +(int)Math.round(viewport.getHeight());
  }

//-----------------------------------------------------------------------------
  public void setViewport(double x1, double y1, double w, double h, boolean similar)// left top width height
  {
    double w1, h1, ratio=window.getWidth()/window.getHeight();
    if(similar)
    {
      // With similar set, the largest rectangle of the window's aspect ratio that fits in the box
      // is centred inside it. For a 16 by 12 window (ratio 4/3) and an 800 by 400 box, 800 >
      // 533.3, so the height 400 is kept, the width becomes 533.3 and the left edge moves right by
      // 133.3.
      if(w<=ratio*h)
      {
        w1=w;
        h1=w/ratio;
      }
      else
      {
        w1=h*ratio;
        h1=h;
      }
      viewport.setRect(x1+(w-w1)/2.,y1+(h-h1)/2.,w1,h1);
    }
    else viewport.setRect(x1,y1,w,h);
    setWindowViewportMap();
  }
//-----------------------------------------------------------------------------
  public void setViewport(Rectangle2D r, boolean similar)// left top width height
  {
    setViewport(r.getX(), r.getY(), r.getWidth(), r.getHeight(), similar);
  }

//-----------------------------------------------------------------------------
  public void setPrinterViewport(double w, double h)
  {
    // First fits a box of the page ratio w/h inside the current viewport, then fits a box of the
    // viewport's own ratio inside that box. For a 400 by 300 viewport and a 200 by 400 page, the
    // first box is 150 by 300 and the second is 150 by 112.5.
    double w0=viewport.getWidth(), h0=viewport.getHeight();
    double w1, h1, ratio=w/h;
    if(w0<=ratio*h0)
    {
       w1=w0;
       h1=w0/ratio;
    }
    else
    {
       w1=h0*ratio;
       h1=h0;
    }

    ratio=w0/h0;
    if(w1<=ratio*h1)
    {
       w0=w1;
       h0=w1/ratio;
    }
    else
    {
       w0=h1*ratio;
       h0=h1;
    }

    // The centring offsets are computed from the old width and height only, so the new left and
    // top are measured from 0; the example above gives (125, 93.75).
    viewport.setRect((viewport.getWidth()-w0)/2,(viewport.getHeight()-h0)/2,w0,h0);
    setWindowViewportMap();
  }
//-----------------------------------------------------------------------------
  public void setWindow(double x1, double y1, double w, double h, boolean similar)
  {                                   //left top width height
    double w1, h1, ratio=viewport.getWidth()/viewport.getHeight();
    if(similar)
    {
      // With similar set, the requested area is enlarged, never shrunk, to the viewport's ratio
      // and kept centred. Because y points up, the top rises by half the added height while the
      // left edge moves left by half the added width. For a 4 by 3 viewport and an 8 by 8 request,
      // 8 < 10.67, so the width becomes 10.67 and the left edge moves by 1.33.
      if(w>=ratio*h)
      {
        w1=w;
        h1=w/ratio;
      }
      else
      {
        w1=h*ratio;
        h1=h;
      }
      window.setRect(x1-(w1-w)/2,y1+(h1-h)/2,w1,h1);
    }
    else window.setRect(x1,y1,w,h);
    setWindowViewportMap();
  }
//-----------------------------------------------------------------------------
  public void setWindow(Rectangle2D r, boolean similar)
  {
    setWindow(r.getX(), r.getY(), r.getWidth(), r.getHeight(), similar);
  }
//-----------------------------------------------------------------------------
  public void setWindow()
  {
    // Refits the current window to the viewport's ratio; passing window as its own source works
    // because the four values are read before setRect replaces them.
    setWindow(window, true);
  }
//-----------------------------------------------------------------------------
  public void setWindow(Point p1, Point p2)
  {
    double x1,x2,y1,y2;
    // Sets the window from two screen corners given in either order; a drag of zero width or zero
    // height leaves the window unchanged.
    if(p1.x == p2.x || p1.y == p2.y) return;

    if(p1.x < p2.x)
    {
      x1 = p1.x;
      x2 = p2.x;
    }
    else
    {
      x1 = p2.x;
      x2 = p1.x;
    }
    x1 = (x1 -bx)/mx;
    x2 = (x2 -bx)/mx;

    // The smaller screen row is the upper corner, so after the inverse map it becomes y2, the
    // world top, and y1 becomes the bottom.
    if(p1.y < p2.y)
    {
      y2 = p1.y;
      y1 = p2.y;
    }
    else
    {
      y2 = p2.y;
      y1 = p1.y;
    }

    y1 = (y1 -by)/my;
    y2 = (y2 -by)/my;

    // The arguments are left, top, width and height; y2 - y1 is positive because top exceeds
    // bottom, and similar then widens the box to the viewport ratio.
    setWindow(x1,y2,x2-x1,y2-y1,true);
  }
//-----------------------------------------------------------------------------
  public void setDefaultWindow()
  {
    // With the default 8 by 6 size this gives left -4 and top 3, centred on the origin.
    setWindow(-defaultWidth/2,defaultHeight/2,defaultWidth,defaultHeight,true);
  }
//-----------------------------------------------------------------------------
  public void setCurrentPoint(Point2D p)
  {
    // Stores a copy, so later changes to p by the caller do not move the pen.
    currentPoint=(Point2D)p.clone();
  }
//-----------------------------------------------------------------------------
  public Rectangle2D getViewport()
  {
    // Returns a copy, so changing the result cannot alter the viewport without going through
    // setViewport.
    return (Rectangle2D)viewport.clone();
  }
//-----------------------------------------------------------------------------
  public Rectangle2D getWindow()
  {
    return (Rectangle2D)window.clone();
  }
//------------------------------------------------------------------
//------------------------------------------------------------------
  public double getWindowBottom()
  {
    // Returns the cached bottom edge, which only setWindowViewportMap refreshes.
    return wy0;
  }
//-----------------------------------------------------------------------------
  public double getWindowTop()
  {
    return wy1;
  }
//-----------------------------------------------------------------------------
  public double getWindowLeft()
  {
    return wx0;
  }
//-----------------------------------------------------------------------------
  public double getWindowRight()
  {
    return wx1;
  }
//-----------------------------------------------------------------------------
  public Point2D getCurrentPoint()
  {
    return (Point2D)currentPoint.clone();
  }
//-----------------------------------------------------------------------------
  public Point2D worldToScreen(Point2D p)
  {
    return new Point2D.Double(mx*p.getX()+bx,my*p.getY()+by);
  }
//-----------------------------------------------------------------------------
  public Point2D worldToScreen(double x, double y)
  {
    return new Point2D.Double(mx*x+bx,my*y+by);
  }
//-----------------------------------------------------------------------------
  public void worldToScreen(double x, double y,Point2D p)
  {
    // A null destination is ignored silently.
    if(p==null) return;
    p.setLocation(mx*x+bx,my*y+by);
  }
//-----------------------------------------------------------------------------
  public void worldToScreen(Point2D p1, Point2D p2)
  {
    if(p1==null||p2==null) return;
    p2.setLocation(mx*p1.getX()+bx,my*p1.getY()+by);
  }
//-----------------------------------------------------------------------------
  public void worldToScreen(Point2D p1, Point p2)
  {
    if(p1==null||p2==null) return;
    // The cast truncates toward zero, unlike intWorldToScreen, which rounds; for example -2.7
    // becomes -2 here and -3 there.
    p2.x =(int)(mx*p1.getX()+bx);
    p2.y =(int)(my*p1.getY()+by);
  }
//------------------------------------------------------------------
  public Point intWorldToScreen(Point2D p)
  {
    Point2D temp = worldToScreen(p);
    Point    q    = new Point();
    q.x = (int)Math.round ( temp.getX());
    q.y = (int)Math.round ( temp.getY());
    return q;
  }
//------------------------------------------------------------------
  public void intWorldToScreen(Point2D p, Point q)
  {
    q.x = (int)Math.round(mx*p.getX()+bx);
    q.y = (int)Math.round(my*p.getY()+by);
  }
//-----------------------------------------------------------------------------
  public void intWorldToScreen(double x0, double y0,Point q)
  {
    q.x = (int)Math.round(mx*x0+bx);
    q.y = (int)Math.round(my*y0+by);
  }
//-----------------------------------------------------------------------------
  public Point2D screenToWorld(Point2D p)
  {
    Point2D q= new Point2D.Double();
    // Uses the same inverse terms that sTow holds.
    q.setLocation((p.getX()-bx)/mx,(p.getY()-by)/my);
    return q;
  }
//-----------------------------------------------------------------------------
  public void screenToWorld(Point2D p, Point2D q)
  {
    q.setLocation((p.getX()-bx)/mx,(p.getY()-by)/my);
  }
//-----------------------------------------------------------------------------
  public WorldRectangle2d getWorldRectangleFromPoints(Point p1, Point p2)
  {
    double x1,x2,y1,y2;
    // Returns null when the drag has zero width or zero height.
    if(p1.x == p2.x || p1.y == p2.y) return null;

    if(p1.x < p2.x)
    {
      x1 = p1.x;
      x2 = p2.x;
    }
    else
    {
      x1 = p2.x;
      x2 = p1.x;
    }
    x1 = (x1 -bx)/mx;
    x2 = (x2 -bx)/mx;

    if(p1.y < p2.y)
    {
      y2 = p1.y;
      y1 = p2.y;
    }
    else
    {
      y2 = p2.y;
      y1 = p1.y;
    }

    y1 = (y1 -by)/my;
    y2 = (y2 -by)/my;

    // Passed as left, bottom, right and top in world units, the order of the x0, y0, x1 and y1
    // fields that setFillClip reads.
    return new WorldRectangle2d(x1, y1, x2, y2);
  }
//------------------------------------------------------------------
  public boolean functionClip(Graphics2D g2, GeneralPath path,
                              Point2D p1, Point2D p2)
  {
    // Clips the world segment p1-p2 to the window and extends a polyline held in path; the caller
    // feeds consecutive segments, each starting where the previous one ended. Outcode bit 1 means
    // left of the window, 2 right, 4 below and 8 above. k records, from the original codes, what
    // to do with path after clipping. The method returns false when p2 is inside the window and
    // path stays open at it, and true when the segment leaves or misses the window.
    double x, y,
           x1=p1.getX(), y1=p1.getY(),
           x2=p2.getX(), y2=p2.getY();
    int    c1,c2,c,k;
    boolean retValue;

    c1=x1<wx0? 1 : (x1>wx1? 2 : 0);
    if(y1<wy0)c1|=4;
    else if(y1>wy1)c1|=8;

    c2=x2<wx0? 1 : (x2>wx1? 2 : 0);
    if(y2<wy0)c2|=4;
    else if(y2>wy1)c2|=8;

    // When both ends are inside, path must already have a current point from an earlier moveTo,
    // because GeneralPath.lineTo throws on an empty path.
    if((c1|c2)==0)
    { k=0;//add the final point to path
      retValue=false;
    }
    else if((c1&c2)!=0)
    { k=4; //do nothing, the property remains true
      retValue=true;
    }
    else if(c1!=0 && c2!=0)
    { k=3; // draw the clipped segment and reset the path, property remains true
      retValue=true;
    }
    else if(c2==0) //c1!=0: start a new path at the window boundary, property remains false
    {
      k=2;
      retValue=false;
    }
    else
    { k=1; // close the path, the property remains true
      retValue=true;
    }

    // Each pass moves one outside endpoint (p1 first) onto the boundary named by its code, testing
    // x bits before y bits, then recomputes that code. A vertical segment never reaches the x
    // branch: if x1 equals x2 and one end has bit 1 or 2, the other end has the same bit and the
    // segment was already rejected, so the slope division stays finite; the same holds for y.
    while((c1|c2)!=0)
    {
      // When the codes only overlap after clipping, the segment passes outside a corner; returning
      // here skips the switch even when k is 3.
      if((c1&c2)!=0) return true;
      c=c1!=0? c1 : c2;
      if((c&1)!=0 || (c&2)!=0)
      {
        x=(c&1)!=0? wx0 : wx1;
        y=y1+(y2-y1)/(x2-x1)*(x-x1);
      }
      else
      {
        y=(c&4)!=0? wy0 : wy1;
        x=x1+(x2-x1)/(y2-y1)*(y-y1);
      }
      if(c==c1)
      {
        x1=x;
        y1=y;
        c1=x1<wx0? 1 : (x1>wx1? 2 : 0);
        if(y1<wy0)c1|=4;
        else if(y1>wy1)c1|=8;
      }
      else
      {
        x2=x;
        y2=y;
        c2=x2<wx0? 1 : (x2>wx1? 2 : 0);
        if(y2<wy0)c2|=4;
        else if(y2>wy1)c2|=8;
      }
    }
    // Coordinates are scaled to pixels inline and narrowed to float for GeneralPath. k = 2
    // discards what path held and starts at the entry point, k = 1 and k = 3 stroke the path and
    // empty it, and k = 4 never reaches this switch.
    switch(k)
    {
      case 0:
         path.lineTo((float)(mx*x2+bx),(float)(my*y2+by));
         break;
      case 1:
         path.lineTo((float)(mx*x2+bx),(float)(my*y2+by));
         g2.draw(path);
         path.reset();
         break;
      case 2:
         path.reset();
         path.moveTo((float)(mx*x1+bx),(float)(my*y1+by));
         path.lineTo((float)(mx*x2+bx),(float)(my*y2+by));
         break;
      case 3:
         path.reset();
         path.moveTo((float)(mx*x1+bx),(float)(my*y1+by));
         path.lineTo((float)(mx*x2+bx),(float)(my*y2+by));
         g2.draw(path);
         path.reset();
         break;
    }
    return retValue;
  }
//------------------------------------------------------------------
  public boolean functionClip(Graphics2D g2, GeneralPath path,
                              double x1, double y1, double x2, double y2)
  {
    // Same clipping and path handling as the Point2D overload, with the endpoints passed as plain
    // values.
    double x, y;
    int    c1,c2,c,k;
    boolean retValue;

    c1=x1<wx0? 1 : (x1>wx1? 2 : 0);
    if(y1<wy0)c1|=4;
    else if(y1>wy1)c1|=8;

    c2=x2<wx0? 1 : (x2>wx1? 2 : 0);
    if(y2<wy0)c2|=4;
    else if(y2>wy1)c2|=8;

    if((c1|c2)==0) // whole segment visible
    { k=0;         // add the final point to path
      retValue=false;
    }
    else if((c1&c2)!=0)// none of the segment visible
    { k=4; //do nothing, the property remains true
      retValue=true;
    }
    else if(c1!=0 && c2!=0)// both ends outside the window
    { k=3; // draw the clipped segment and reset the path, property remains true
      retValue=true;
    }
    else if(c2==0)  // c1!=0 && c2==0 - part of line visible from point2
    { k=2;          // beginning must be clipped;
      retValue=false; //start a new path at the window boundary, property remains false
    }
    else //c1==0 && c2!=0
    { k=1; // close the path, the property remains true
      retValue=true;
    }

    while((c1|c2)!=0)
    {
      if((c1&c2)!=0) return true;
      c=c1!=0? c1 : c2;
      if((c&1)!=0 || (c&2)!=0)
      {
        x=(c&1)!=0? wx0 : wx1;
        y=y1+(y2-y1)/(x2-x1)*(x-x1);
      }
      else
      {
        y=(c&4)!=0? wy0 : wy1;
        x=x1+(x2-x1)/(y2-y1)*(y-y1);
      }
      if(c==c1)
      {
        x1=x;
        y1=y;
        c1=x1<wx0? 1 : (x1>wx1? 2 : 0);
        if(y1<wy0)c1|=4;
        else if(y1>wy1)c1|=8;
      }
      else
      {
        x2=x;
        y2=y;
        c2=x2<wx0? 1 : (x2>wx1? 2 : 0);
        if(y2<wy0)c2|=4;
        else if(y2>wy1)c2|=8;
      }
    }
    switch(k)
    {
      case 0:
         path.lineTo((float)(mx*x2+bx),(float)(my*y2+by));
         break;
      case 1:
         path.lineTo((float)(mx*x2+bx),(float)(my*y2+by));
         g2.draw(path);
         path.reset();
         break;
      case 2:
         path.reset();
         path.moveTo((float)(mx*x1+bx),(float)(my*y1+by));
         path.lineTo((float)(mx*x2+bx),(float)(my*y2+by));
         break;
      case 3:
         path.reset();
         path.moveTo((float)(mx*x1+bx),(float)(my*y1+by));
         path.lineTo((float)(mx*x2+bx),(float)(my*y2+by));
         g2.draw(path);
         path.reset();
         break;
    }
    return retValue;
  }
//------------------------------------------------------------------
  public void moveTo(Point2D p)
  {
    // Moves only the world pen; the screen pen used by the Point overloads is unaffected.
    currentPoint.setLocation(p);
  }
//------------------------------------------------------------------
  public void moveTo(Point p)
  {
    // Moves only the screen pen, truncating its coordinates to int.
    currentScreenPoint.x=(int)p.getX();
    currentScreenPoint.y=(int)p.getY();
  }
//------------------------------------------------------------------
  public void lineTo(Graphics2D g2, Point2D p)
  {
    // currentPoint is overwritten with its screen position for the draw and set back to p at the
    // end, so after the call it holds a world point again; no window clipping is done here.
    wTos.transform(p,nextPoint);
    wTos.transform(currentPoint,currentPoint);

    g2.drawLine((int)Math.round(currentPoint.getX()),
                (int)Math.round(currentPoint.getY()),
                (int)Math.round(nextPoint.getX()),
                (int)Math.round(nextPoint.getY()));
    currentPoint.setLocation(p);
  }
//------------------------------------------------------------------
  public void lineTo(Graphics2D g2, Point p)
  {
    // Draws in pixels from the screen pen, then makes p the new pen.
    g2.drawLine(currentScreenPoint.x,
                currentScreenPoint.y,
                p.x,
                p.y);
    currentScreenPoint.x=(int)p.getX();
    currentScreenPoint.y=(int)p.getY();
  }
//------------------------------------------------------------------
  public boolean inViewport(Point p)
  {
    // Rectangle2D.contains counts the left and top edges as inside and the right and bottom edges
    // as outside.
    return viewport.contains(p.x,p.y);
  }
//------------------------------------------------------------------
  public boolean inWindow(double x, double y)
  {
    // All four window edges count as inside.
    return wx0<=x&&x<=wx1&&wy0<=y&&y<=wy1;
  }
//------------------------------------------------------------------
  public double getWorldUnit()
  {
    // World units per pixel along x; the default view gives 16/4 = 4.
    return 1d/mx;
  }
//------------------------------------------------------------------
  public void drawLine(Graphics2D g2, Point2D p, Point2D dir)
  {
    // Draws the whole line through p with direction dir across the window. t1 and t2 are the
    // parameters where it meets the left and right edges, or the bottom and top edges when dir has
    // no x part, and the segment between them is then clipped on the other axis. For p = (0,0),
    // dir = (1,2) and the default window, t is -8 and 8, giving (-8,-16) and (8,16), which clip to
    // (-3,-6) and (3,6).
    double  t1, t2, d = dir.getX();

    if(d!=0)
    {
      t1 =(wx0 - p.getX())/d;
      t2 =(wx1 - p.getX())/d;
    }
    else
    {
      d = dir.getY();
      t1 =(wy0 - p.getY())/d;
      t2 =(wy1 - p.getY())/d;
    }

    // A zero direction divides by zero and gives infinite or NaN parameters, so nothing is drawn.
    if(Double.isInfinite(t1) || Double.isNaN(t1) ||
       Double.isInfinite(t2) || Double.isNaN(t2))
      return;

    drawLine(g2, p, dir, t1, t2);
  }
//------------------------------------------------------------------
  public void drawLine(Graphics2D g2, Point2D p, Point2D dir, double t1, double t2)
  {
    double  x1 =p.getX()+ t1*dir.getX(),
            y1 =p.getY()+ t1*dir.getY(),
            x2 =p.getX()+ t2*dir.getX(),
            y2 =p.getY()+ t2*dir.getY();
    drawLine(g2, x1, y1, x2, y2);
  }
//------------------------------------------------------------------
  public void drawLine(Graphics2D g2, double x1, double y1, double x2, double y2)
  {                  //clips the world segment to the window, then draws it in screen coordinates
    // Uses the same outcode clipping as functionClip, then scales and rounds the clipped ends to
    // pixels and draws them directly, without a path.
    double    x,y;
    int       c1,c2,c;

    c1=x1<wx0? 1 : (x1>wx1? 2 : 0);
    if(y1<wy0)c1|=4;
    else if(y1>wy1)c1|=8;

    c2=x2<wx0? 1 : (x2>wx1? 2 : 0);
    if(y2<wy0)c2|=4;
    else if(y2>wy1)c2|=8;

    while((c1|c2)!=0)
    {
      // Both ends lie beyond the same edge, so no part of the segment is visible.
      if((c1&c2)!=0) return;
      c=c1!=0? c1 : c2;
      if((c&1)!=0 || (c&2)!=0)
      {
        x=(c&1)!=0? wx0 : wx1;
        y=y1+(y2-y1)/(x2-x1)*(x-x1);
      }
      else
      {
        y=(c&4)!=0? wy0 : wy1;
        x=x1+(x2-x1)/(y2-y1)*(y-y1);
      }
      if(c==c1)
      {
        x1=x;
        y1=y;
        c1=x1<wx0? 1 : (x1>wx1? 2 : 0);
        if(y1<wy0)c1|=4;
        else if(y1>wy1)c1|=8;
      }
      else
      {
        x2=x;
        y2=y;
        c2=x2<wx0? 1 : (x2>wx1? 2 : 0);
        if(y2<wy0)c2|=4;
        else if(y2>wy1)c2|=8;
      }
    }
    x1=mx*x1+bx;
    y1=my*y1+by;
    x2=mx*x2+bx;
    y2=my*y2+by;
    g2.drawLine((int)Math.round(x1),(int)Math.round(y1),(int)Math.round(x2),(int)Math.round(y2));
  }
//------------------------------------------------------------------
  public void drawVerticalAsymptope(Graphics2D g2, double x0, double y0, boolean up)
  {
    // Draws from (x0,y0) straight up to the window top or down to its bottom; a start outside the
    // window draws nothing, and because only x0 is mapped the line is exactly vertical in pixels.
    if(!inWindow(x0,y0)) return;
    double y=up? wy1 : wy0;

    x0=mx*x0+bx;
    y0=my*y0+by;
    y=my*y+by;
    g2.drawLine((int)Math.round(x0),(int)Math.round(y0),(int)Math.round(x0),(int)Math.round(y));
  }
//------------------------------------------------------------------
  public void translateWindow(Point p1, Point p2)
  {
    // The two screen points are mapped to world units, and their difference is the shift.
    double x1 =(p1.x -bx)/mx;
    double y1 =(p1.y -by)/my;
    double x2 =(p2.x -bx)/mx;
    double y2 =(p2.y -by)/my;

    // Keeps the window size and shifts it by the world distance from p1 to p2; with 16 world units
    // over 400 pixels, mx is 25, so moving 50 pixels right shifts the window right by 2 units.
    setWindow(wx0+x2-x1,wy1+y2-y1,wx1-wx0,wy1-wy0, false);
  }
//-----------------------------------------------------------------------------
  public void zoomWindow(boolean in)
  {
    // Halves or doubles both sides about the centre; the default -8..8 by -6..6 zooms in to -4..4
    // by -3..3, passed as left -4 and top 3.
    double cx=(wx0+wx1)/2;
    double cy=(wy0+wy1)/2;
    double width  = wx1-wx0;
    double height = wy1-wy0;

    if(in)
    {
      width/=2;
      height/=2;
    }
    else
    {
      width *=2;
      height*=2;
    }
    setWindow(cx-width/2,cy+height/2,width,height, false);
  }
//------------------------------------------------------------------
  public void setFillClip(WorldRectangle2d r)
  {
    // A null r resets the fill area to the whole window; otherwise the area is r intersected with
    // the window, then mapped to pixels. If r lies entirely outside the window, the bounds cross
    // and drawScanLine and drawScanLine1 then reject every span.
    if(r==null)
    {
      vFillx0=vx0;  vFilly0=vy0;  vFillx1=vx1;  vFilly1=vy1;
      wFillx0=wx0;  wFilly0=wy0;  wFillx1=wx1;  wFilly1=wy1;
    }
    else
    {
      wFillx0 = Math.max(wx0, r.x0);
      wFillx1 = Math.min(wx1, r.x1);
      wFilly0 = Math.max(wy0, r.y0);
      wFilly1 = Math.min(wy1, r.y1);

      vFillx0=(int)Math.round(mx*wFillx0+bx);
      vFillx1=(int)Math.round(mx*wFillx1+bx);
      // The bottom edge wFilly0 maps to the larger row number, vFilly0.
      vFilly0=(int)Math.round(my*wFilly0+by);
      vFilly1=(int)Math.round(my*wFilly1+by);
    }
  }
//-----------------------------------------------------------------------------
  public Rectangle getFillClipRectangle()
  {
    // Uses the top row vFilly1 as y, with the bottom row minus the top row as the height.
    return new Rectangle(vFillx0, vFilly1, vFillx1 - vFillx0, vFilly0 - vFilly1);
  }
//------------------------------------------------------------------
  public void drawScanLine(Graphics2D g2, double x1, double y, double x2,
                     Stroke stroke[])

  {
    // Draws the world span x1..x2 at height y, clipped to the world fill bounds; nothing is drawn
    // if y is outside them or if nothing is left after x clipping.
    if(y<wFilly0 || y>wFilly1) return;  //do nothing

    x1 = Math.max(x1, wFillx0);
    x2 = Math.min(x2, wFillx1);
    if(x1>x2) return;

    x1=mx*x1+bx;
    y=my*y+by;
    x2=mx*x2+bx;

    int sx1 = (int)Math.round(x1);
    int sy  = (int)Math.round(y);
    int sx2 = (int)Math.round(x2);

    if(stroke == null)
    {
      // Without strokes, the line runs one pixel past sx2.
      g2.drawLine(sx1, sy, sx2+1, sy);
      return;
    }

    int i,j,n;
    // Uses the stroke at index (row mod 8) * 8 + (start column mod 8), so stroke needs at least 64
    // entries; & 7 maps negative coordinates into 0..7 as well, and row 10 with column 3 gives
    // 2*8+3 = 19. A null entry skips the span but not the end pixels below.
    i=sy&7;
    j=sx1&7;
    n=(i<<3)+j;
    if(stroke[n]!=null)
    {
      Stroke saveStroke=g2.getStroke();
      g2.setStroke(stroke[n]);
      g2.drawLine(sx1, sy, sx2, sy);
      g2.setStroke(saveStroke);
    }

    // For rows strictly between the viewport's top and bottom rows, a single pixel is drawn at
    // each end of the span, except at an end lying on the viewport's left or right edge column.
    if(!(vy1 >= sy || sy >= vy0))
    {
      if(sx1 != vx0)
      {
        g2.drawLine(sx1,sy,sx1+1,sy);
      }

      if(sx2 != vx1)
      {
        g2.drawLine(sx2,sy,sx2+1,sy);
      }
    }
  }
//------------------------------------------------------------------
  public void drawScanLine1(Graphics2D g2, double x1, double y, double x2,
                     BufferedImage scanLines)
  {
    if(y<wFilly0 || y>wFilly1) return;  //do nothing

    x1 = Math.max(x1, wFillx0);
    x2 = Math.min(x2, wFillx1);
    if(x1>x2) return;

    x1=mx*x1+bx;
    y=my*y+by;
    x2=mx*x2+bx;
    int sx1 = (int)Math.round(x1);
    int sy  = (int)Math.round(y);
    int sx2 = (int)Math.round(x2);
    // n counts both end pixels, so sx1 = 3 and sx2 = 7 give 5.
    int n = sx2 - sx1 + 1;

    // Sets g2's composite to SrcOver and does not restore it afterward.
    g2.setComposite(AlphaComposite.SrcOver);
    actualFillScanLine(g2, sx1, sy, n, scanLines, 1);
  }
//------------------------------------------------------------------
  public void fillScanLine(Graphics2D g2, double x1, int y, double x2,
                           Stroke stroke[])

  {
    // Works in pixel units: y is a row, and x1 and x2 are pixel positions clipped to the fill
    // area's pixel bounds.
    if(y < vFilly1 || y > vFilly0) return;  //do nothing

    x1 = Math.max(x1, vFillx0);
    x2 = Math.min(x2, vFillx1);

    if(x1 > x2) return;

    // ceil and floor select the whole pixels inside the span, and sx2 is then moved one past; for
    // example 2.3 to 7.8 gives a line from 3 to 8.
    int sx1 = (int)Math.ceil (x1);
    int sx2 = (int)Math.floor(x2);
    sx2++;
    if(stroke == null)
    {
      g2.drawLine(sx1, y, sx2, y);
      return;
    }

    int i,j,n;
    // Uses the same 8 by 8 stroke lookup as drawScanLine, keyed on row y and column sx1, but adds
    // no end pixels.
    i=y&7;
    j=sx1&7;
    n=(i<<3)+j;
    if(stroke[n]!=null)
    {
      Stroke saveStroke = g2.getStroke();
      g2.setStroke(stroke[n]);
      g2.drawLine(sx1, y, sx2, y);
      g2.setStroke(saveStroke);
    }
  }
//------------------------------------------------------------------
  public void actualFillScanLine(Graphics2D g2,
                                 int dx1, int y, int pixelsToDraw,
                                 BufferedImage scanLines, int lineCount)
  {
  //find scan line start coordinates
    final int DIM=512;
    // Copies pixelsToDraw pixels from scanLines to the screen at dx1, starting at source row y mod
    // 8 and source column dx1 mod 8, so the pattern phase matches the screen position. scanLines
    // must be at least DIM wide and have sy1 + lineCount rows; dx1 = 19, for example, gives sx1 =
    // 3 and delta = 16.
    int sy1 = y & 7;
    int sx1 = dx1 & 7;
    int sx2 = sx1 + pixelsToDraw;
    int delta = dx1 - sx1;

    if(sx2 <= DIM)
    {
      // The source and destination rectangles are the same size, so drawImage copies without
      // scaling.
      g2.drawImage(scanLines,
                   sx1 + delta, y, sx2 + delta, y + lineCount,
                   sx1, sy1, sx2, sy1 + lineCount,
                   null);
    }
    else
    {
      g2.drawImage(scanLines,
                   sx1 + delta, y, DIM + delta, y + lineCount,
                   sx1, sy1, DIM, sy1 + lineCount, null);

      // Example: dx1 = 3 and 1200 pixels; the first copy covers source columns 3 to 512, which is
      // 509 pixels, leaving 691, drawn as 512 and then 179, so each copy starts on a multiple of 8.
      // The shift below relies on DIM being 512.
      pixelsToDraw -= DIM - sx1;
      sx2 = Math.min(pixelsToDraw, DIM);
      delta += DIM;

      int times = (pixelsToDraw >> 9) + 1; //times = pixelsToDraw / DIM + 1

      // When the remainder is an exact multiple of DIM, the last pass has sx2 = 0; a remainder of
      // 1024 runs three passes of 512, 512 and 0.
      while(times>0)
      {

        g2.drawImage(scanLines,
                     delta, y, sx2 + delta, y + lineCount,
                     0, sy1, sx2, sy1 + lineCount,
                     null);
        pixelsToDraw -= sx2;
        delta += sx2;
        sx2 = Math.min(pixelsToDraw, DIM);
        times--;
      }

    }

  }
//------------------------------------------------------------------
  public void fillScanLine1(Graphics2D g2, double x1, int y, double x2,
                           BufferedImage scanLines)

  {
    if(y < vFilly1|| y > vFilly0) return;  //do nothing

    x1 = Math.max(x1, vFillx0);
    x2 = Math.min(x2, vFillx1);
    if(x1 > x2) return;

  //find scan line start coordinates
    int dx1  = (int)Math.ceil (x1);
    // Counts the whole pixels inside the span: 2.3 to 7.8 gives 7 - 3 + 1 = 5, while 2.3 to 2.7
    // gives 0 and draws nothing.
    int pixelsToDraw = (int)Math.floor(x2) - dx1 + 1;
    if(pixelsToDraw > 0)
    {
      // The composite stays SrcOver after this call.
      g2.setComposite(AlphaComposite.SrcOver);
      actualFillScanLine(g2, dx1, y, pixelsToDraw, scanLines, 1);
    }

  }
//------------------------------------------------------------------
  protected Object clone() throws CloneNotSupportedException
  {
    // super.clone copies the numeric fields, including the coefficients and fill bounds; the
    // rectangles and points are replaced with copies and the matrices with their clone(), so
    // resizing the copy's window or moving its pens leaves this view's rectangles and points
    // unchanged.
    WorldView2d copy = (WorldView2d)super.clone();

    copy.window    = (Rectangle2D)window.clone();
    copy.viewport  = (Rectangle2D)viewport.clone();
    copy.wTos      = (WorldMatrix2d)wTos.clone();
    copy.sTow      = (WorldMatrix2d)sTow.clone();
    copy.currentPoint = (Point2D)currentPoint.clone();
    copy.nextPoint    = (Point2D)nextPoint.clone();
    copy.currentScreenPoint = (Point)currentScreenPoint.clone();

    return copy;
  }
//------------------------------------------------------------------
}
