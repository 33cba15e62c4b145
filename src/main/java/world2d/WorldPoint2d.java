/*
 * Holds a mutable world-space point and maps it through a WorldMatrix2d, either into a new point
 * or in place.
 */
package world2d;

import java.awt.Point;

public class WorldPoint2d{
 public double x;
 public double y;
 /**
  * Static, so a single value is shared by every instance.
  */
 public static double w = 1; 

 public WorldPoint2d(){
   x=0;
   y=0;
 }//WorldPoint
 
public WorldPoint2d(double x, double y){
  this.x=x;
  this.y=y;
}//WorldPoint

  public WorldPoint2d(WorldPoint2d src){
    x = src.x;
    y = src.y;
  }//WorldPoint2d
  
  public WorldPoint2d(Point p){
    this.x = p.x;
    this.y = p.y;
  }//WorldPoint2d

  public void copyPoint(WorldPoint2d p){
    x = p.x;
    y = p.y;
  }//copyPoint

  public WorldPoint2d product(WorldMatrix2d matrix){
    // p*transform
    return new WorldPoint2d(
             matrix.m[0]*x + matrix.m[2]*y + matrix.m[4],
             matrix.m[1]*x + matrix.m[3]*y + matrix.m[5]);
  }//product

  public void productEqual(WorldMatrix2d matrix){
    // this*transform=this
    double x1 = matrix.m[0]*x + matrix.m[2]*y + matrix.m[4];
    y = matrix.m[1]*x + matrix.m[3]*y + matrix.m[5];
    x = x1;
  }//productEqual
}//WorldPoint2d
