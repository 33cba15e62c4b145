/*
 * Stores a 2D affine transform as six doubles and builds scales, rotations, shears and reflections
 * about any point (h,k) by composing a translation to the origin, the base transform and a
 * translation back through productEqual. Each of these point variants first resets this matrix
 * with setTranslation and then left-multiplies by temp twice, so the order of those calls fixes
 * the result. Finished matrices map points through the transform methods, convert to
 * AffineTransform, invert, or copy out their entries.
 */
package world2d;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

public class WorldMatrix2d implements Cloneable{
    /**
     * Column-major 2x3 layout in the AffineTransform constructor order m00, m10, m01, m11, m02,
     * m12; a point maps to x' = m[0]x + m[2]y + m[4], y' = m[1]x + m[3]y + m[5].
     */
    double[] m = new double[6];
    // the m array is defined as follows
    // [0]      [2]        [4]
    // 
    // [1]      [3]        [5]
    //
    public WorldMatrix2d(){
        setToIdentity();
    }//WorldMatrix2d

    public void setToIdentity(){
        m[0] = 1.0;
        m[1] = 0.0;  // m10
        m[2] = 0.0;  // m01
        m[3] = 1.0;
        m[4] = 0.0;  // m02
        m[5] = 0.0;  // m12
    }//setToIdentity

    public boolean isIdentity(){
        return m[0] == 1.0 && m[1] == 0.0 && m[2] == 0.0 && m[3] == 1.0 && m[4] == 0.0 && m[5] == 0.0;
    }//isIdentity

    public void copyWorldMatrix2d(WorldMatrix2d b){
        for(int i=0;i<6;++i) m[i] = b.m[i];
    }//copyWorldMatrix2d

    public void productEqual(WorldMatrix2d b){
        // b*this=this
        WorldMatrix2d temp = new WorldMatrix2d();
        // Computes b times this, so b is applied after the current transform; results go to temp
        // first because every entry reads the old m values.
        temp.m[0] = b.m[0]*m[0] + b.m[2]*m[1];
        temp.m[1] = b.m[1]*m[0] + b.m[3]*m[1];
        temp.m[2] = b.m[0]*m[2] + b.m[2]*m[3];
        temp.m[3] = b.m[1]*m[2] + b.m[3]*m[3];
        temp.m[4] = b.m[0]*m[4] + b.m[2]*m[5] + b.m[4];
        temp.m[5] = b.m[1]*m[4] + b.m[3]*m[5] + b.m[5];
        for(int i=0;i<6;++i) m[i] = temp.m[i];
    }//productEqual

    public void setTranslation(double a,double b){
        setToIdentity();
        m[4] = a;
        m[5] = b;
    }//setTranslation

    public void setScale(double a,double b){
        // A zero factor would make the matrix singular, so the call returns and leaves the matrix
        // as it was.
        if(a*b==0) return;
        setToIdentity();
        m[0] = a;
        m[3] = b;
    }//setScale

    public void setScale(double a,double b,double h,double k){
        if(a*b==0) return;
        WorldMatrix2d temp = new WorldMatrix2d();
        // Translate (h,k) to the origin, scale, then translate back; with a=2 and h=1, x=3 maps to
        // 2*(3-1)+1=5 while x=1 stays fixed.
        setTranslation(-h,-k);
        temp.setScale(a,b);
        productEqual(temp);
        temp.setTranslation(h,k);
        productEqual(temp);
    }//setScale

    public void setRotation(double theta){
        setToIdentity();
        // Counterclockwise by theta radians when y points up; m[2] takes -sin so the columns stay
        // orthonormal.
        m[0] = Math.cos(theta); m[3] = m[0];
        m[1] = Math.sin(theta); m[2] = -m[1];
    }//setRotation

    public void setRotation(double theta,double h,double k){
        WorldMatrix2d temp = new WorldMatrix2d();
        setTranslation(-h,-k);
        temp.setRotation(theta);
        productEqual(temp);
        temp.setTranslation(h,k);
        productEqual(temp);
    }//setRotation

    public void setRotation(double a,double b){
        // Treats (a,b) as a direction: normalising (3,4) by length 5 gives cos 0.6 and sin 0.8; a
        // zero vector leaves the matrix unchanged, and otherwise all six entries are overwritten,
        // so no identity reset is needed.
        double d2 = a*a + b*b;
        if(d2==0) return;
        d2 = Math.sqrt(d2);
        m[0] = a/d2; m[3] = m[0];
        m[1] = b/d2; m[2] = -m[1];
        m[4] = 0; m[5] = 0;
    }//setRotation

    public void setRotation(double a,double b,double h,double k){
        WorldMatrix2d temp = new WorldMatrix2d();
        setTranslation(-h,-k);
        temp.setRotation(a,b);
        productEqual(temp);
        temp.setTranslation(h,k);
        productEqual(temp);
    }//setRotation


    public void setShear(double shearX,double shearY){
        // The linear part has determinant 1 - shearX*shearY, so a product of 1 would be singular
        // and the matrix is left unchanged.
        if(shearX*shearY==1) return;
        setToIdentity();
        m[2] = shearX;
        m[1] = shearY;
    }//setShear

    public void setShear(double shearX,double shearY,double h,double k){
        WorldMatrix2d temp = new WorldMatrix2d();
        setTranslation(-h,-k);
        temp.setShear(shearX,shearY);
        productEqual(temp);
        temp.setTranslation(h,k);
        productEqual(temp);
    }//setShear

    public void setReflection(double a,double b,double c){
        double h,k,a2,b2,d2;
        WorldMatrix2d temp = new WorldMatrix2d();
        if(a==0 && b==0) return;  // don't have a line (a,b,c)
        // The line is ax+by+c=0 and (h,k) is a point on it, (-c/a,0) when a is nonzero, otherwise
        // (0,-c/b).
        if(a!=0){  h=-c/a;k=0;}
        else     { h=0;k=-c/b;}
        setTranslation(-h,-k);
        a2 = a*a; b2 = b*b; d2 = a2 + b2;
        // Reflects across the parallel line through the origin with normal (a,b); for a=0, b=1,
        // c=-2 the line is y=2, k=2, and y maps to -(y-2)+2 = 4-y.
        temp.m[0] =  (b2-a2)/d2;
        temp.m[1] = -2.0*a*b/d2;
        temp.m[2] = temp.m[1];
        temp.m[3] = -temp.m[0];
        productEqual(temp);
        temp.setTranslation(h,k);
        productEqual(temp);
    }//setReflection


    public void setTransform(double m00,double m10,double m01,double m11,double m02,double m12){
        // this is an affine matrix
        m[0] = m00; m[1] = m10; m[2] = m01; m[3] = m11; m[4] = m02; m[5] = m12;
    }//setTransform

    public void transform(Point2D p1,Point2D p2){
        double x1,y1,x2,y2;
        x1 = p1.getX();
        y1 = p1.getY();
        x2 = m[0]*x1 + m[2]*y1 + m[4];
        y2 = m[1]*x1 + m[3]*y1 + m[5];
        p2.setLocation(x2,y2);
    }//transform

    public void transform(double x,double y,Point2D p){
        double x2,y2;
        x2 = m[0]*x + m[2]*y + m[4];
        y2 = m[1]*x + m[3]*y + m[5];
        p.setLocation(x2,y2);
    }//transform

    /**
     * Applies only the linear part, suited to direction vectors or offsets that must not move with
     * the translation.
     */
    public void transformNoTranslation(Point2D p1,Point2D p2){
        double x1,y1,x2,y2;
        x1 = p1.getX();
        y1 = p1.getY();
        x2 = m[0]*x1 + m[2]*y1;
        y2 = m[1]*x1 + m[3]*y1;
        p2.setLocation(x2,y2);
    }//transformNoTranslation

    public void transformNoTranslation(double x,double y,Point2D p){
        double x2,y2;
        x2 = m[0]*x + m[2]*y;
        y2 = m[1]*x + m[3]*y;
        p.setLocation(x2,y2);
    }//transformNoTranslation

    public AffineTransform toAffineTransform(){
        return new AffineTransform(m[0],m[1],m[2],m[3],m[4],m[5]);
    }//toAffineTransform

    public void toAffineTransform(AffineTransform at){
        at.setTransform(m[0],m[1],m[2],m[3],m[4],m[5]);
    }//toAffineTransform

    public WorldMatrix2d inverse(){
        WorldMatrix2d r = new WorldMatrix2d();
        double det = m[0]*m[3] - m[1]*m[2];
        // A singular matrix returns the identity instead of an inverse.
        if(det==0) return r;
        // The linear inverse is the adjugate over det; the translation is minus that inverse times
        // (m[4],m[5]).
        r.m[0] = m[3]/det;
        r.m[1] = -m[1]/det;
        r.m[2] = -m[2]/det;
        r.m[3] = m[0]/det;
        r.m[4] =  (m[2]*m[5] - m[4]*m[3])/det;
        r.m[5] =  (m[1]*m[4] - m[0]*m[5])/det;
        return r;
    }//inverse

    public double[] getMatrix(){
        double[] result = new double[6];
        // Returns a fresh array so callers cannot change m through it.
        for(int i=0;i<6;++i) result[i] = m[i];
        return result;
    }//getMatrix
    
    @Override
    protected Object clone() throws CloneNotSupportedException {
        WorldMatrix2d copy = (WorldMatrix2d) super.clone();
    	// super.clone copies only the array reference, so m is cloned to keep the copy
    	// independent.
    	copy.m = m.clone();
    	return(copy);
    }//clone
}//WorldMatrix2d
