/*
 * Holds an axis-aligned world rectangle by its bounds, x0 and y0 the lower and x1 and y1 the
 * upper, and clips it against another rectangle in place.
 */
package world2d;

import java.awt.geom.Rectangle2D;

public class WorldRectangle2d {
    public double x0;
    public double y0;
    public double x1;
    public double y1;

    public WorldRectangle2d(){
        x0 = 0; y0 = 0; x1 = 1; y1 = 1;
    }//WorldRectangle2d
    
    public WorldRectangle2d(double x0,double y0,double x1,double y1){
    	  this.x0 = x0; this.y0 = y0; this.x1 = x1; this.y1 = y1;
    }//WorldRectangle2d

    public void setLocation(double x0,double y0,double x1,double y1){
        this.x0 = x0; this.y0 = y0; this.x1 = x1; this.y1 = y1;
    }//setLocation

    public void setLocation(Rectangle2D r){
        x0 = r.getX();
        x1 = x0 + r.getWidth();
        // The Rectangle2D origin is taken as the top edge, so y0 lies one height below it, as in a
        // y-up world.
        y1 = r.getY();
        y0 = y1 - r.getHeight();
    }//setLocation

    public boolean intersect(WorldRectangle2d r){
        // this:=(this intersect r)
        double x2 = Math.max(x0,r.x0);
        double x3 = Math.min(x1,r.x1);
        // Edges that only touch count as no overlap; whenever false is returned this rectangle is
        // left unchanged.
        if(x2>=x3) return false;
        double y2 = Math.max(y0,r.y0);
        double y3 = Math.min(y1,r.y1);
        if(y2>=y3) return false;
        setLocation(x2,y2,x3,y3);
        return true;
    }//intersect
}//WorldRectangle2d
