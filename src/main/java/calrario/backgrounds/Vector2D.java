/*
 * PointF subclass that scales itself to unit length in place and gives the signed angle, in
 * degrees, from one vector to another using atan2.
 */
package calrario.backgrounds;

import android.graphics.PointF;

public class Vector2D extends PointF{


	public Vector2D(float x, float y) {
		super(x, y);
	}
	
	public Vector2D() {
		super();
	}

	public static float getAngle(Vector2D before, Vector2D current) {

		before.normalize();
		current.normalize();
		double angle1 = Math.atan2(before.y, before.x);
		double angle2 = Math.atan2(current.y, current.x);		
		// The difference is not wrapped: headings of 170° and -170° give -340, not 20, so results
		// can fall anywhere between -360 and 360.
		return (float) ((angle2 - angle1) * (180 / Math.PI));
	}

	public void normalize() {
		
		float norm = (float) Math.sqrt(x*x+y*y);
		
		x = x/norm;
		y = y/norm;
	}
}
