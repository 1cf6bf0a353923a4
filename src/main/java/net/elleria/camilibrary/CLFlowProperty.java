/*
 * Holds a position, an alpha, three rotation angles and a scale, defaulting to no offset, full
 * alpha and unit scale. Builds new instances that interpolate each value linearly between this one
 * and a target.
 */
package net.elleria.camilibrary;

public class CLFlowProperty {
	// Propertie Members
	public float PosX;
	public float PosY;
	public float Alpha;
	public float AngleX;
	public float AngleY;
	public float AngleZ;	
	public float ScaleX;
	public float ScaleY;
	
	
	// Constructor
	public CLFlowProperty() {
		PosX = 0;
		PosY = 0;
		Alpha = 1;
		AngleX = 0;
		AngleY = 0;
		AngleZ = 0;	
		ScaleX = 1;
		ScaleY = 1;
	}
	
	
	// Private Function
	private float calc(float start, float end, float ratio) {
		if (ratio <= 0) return start;
		if (ratio >= 1) return end;
		return start + (end - start) * ratio;
	}
	
	
	// Public Function : Set Property
	public void setProperties(float[] props) {
		// Needs at least eight values in field order, from PosX to ScaleY; fewer throw
		// ArrayIndexOutOfBoundsException.
		PosX = props[0];
		PosY = props[1];
		Alpha = props[2];
		AngleX = props[3];
		AngleY = props[4];
		AngleZ = props[5];	
		ScaleX = props[6];
		ScaleY = props[7];
	}
	
	public void setPos(float x, float y) {
		PosX = x;
		PosY = y;
	}
	
	public void setAlpha(float alpha) {
		Alpha = alpha;
	}
	
	public void setAngle(float x, float y, float z) {
		AngleX = x;
		AngleY = y;
		AngleZ = z;
	}
	
	public void setScale(float x, float y) {
		ScaleX = x;
		ScaleY = y;
	}
	
	// Public Function : Get Property
	public CLFlowProperty getProperty(CLFlowProperty prop, float step) {
		// Neither this nor prop is changed; a new object is returned.
		CLFlowProperty nProp = new CLFlowProperty();
		// A null target returns a copy of this, whatever the step.
		if (prop == null) {
			nProp.PosX = PosX;
			nProp.PosY = PosY;
			nProp.Alpha = Alpha;
			nProp.AngleX = AngleX;
			nProp.AngleY = AngleY;
			nProp.AngleZ = AngleZ;
			nProp.ScaleX = ScaleX;
			nProp.ScaleY = ScaleY;
		}
		else {
			nProp.PosX = calc(PosX, prop.PosX, step);
			nProp.PosY = calc(PosY, prop.PosY, step);
			nProp.Alpha = calc(Alpha, prop.Alpha, step);
			nProp.AngleX = calc(AngleX, prop.AngleX, step);
			nProp.AngleY = calc(AngleY, prop.AngleY, step);
			nProp.AngleZ = calc(AngleZ, prop.AngleZ, step);
			nProp.ScaleX = calc(ScaleX, prop.ScaleX, step);
			nProp.ScaleY = calc(ScaleY, prop.ScaleY, step);
		}
		return nProp;
	}
}
