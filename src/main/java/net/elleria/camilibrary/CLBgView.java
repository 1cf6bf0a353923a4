/*
 * A View whose background colour follows its state. Colours for normal, pressed and disabled come
 * from the CLBgView attributes or from setBgColor, and decideColor picks one each time the
 * drawable state changes. Disabled wins over pressed, and ColorDef holds the colour last applied
 * so setBackgroundColor runs only when the colour changes.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

public class CLBgView extends View {
	public static final int NORMAL	= 0;
	public static final int PRESS	= 1;
	public static final int DISABLE	= 2;
	
	private int ColorN = 0;
	private int ColorP = 0;
	private int ColorX = 0;
	private int ColorDef = 0;
	
	public CLBgView(Context context) {
		super(context);
	}
	public CLBgView(Context context, AttributeSet atts) {
		super(context, atts);
		parseAttribute(context, atts);
	}
	public CLBgView(Context context, AttributeSet atts, int style) {
		super(context, atts, style);
		parseAttribute(context, atts);
	}
	
	private void parseAttribute(Context c, AttributeSet atts)
	{
		// With no attributes, and in the one-argument constructor, all colours stay 0, so the
		// background is left alone until a state picks a colour other than 0.
		ColorDef = 0;
		if(atts!=null) {
			TypedArray ar = c.obtainStyledAttributes(atts, R.styleable.CLBgView);
			
			ColorN = ar.getColor(R.styleable.CLBgView_color_normal, 0);
			ColorP = ar.getColor(R.styleable.CLBgView_color_press, 0);
			ColorX = ar.getColor(R.styleable.CLBgView_color_disable, 0);
			
			ColorDef = ColorN; setBackgroundColor(ColorDef);
			ar.recycle();
		}
	}
	
	@Override
    protected void drawableStateChanged() {
		decideColor();
        super.drawableStateChanged();
    }
	
	private void decideColor()
	{
		int c = ColorN;
		if(isPressed()) c = ColorP;
		if(!isEnabled()) c = ColorX;
		if(c != ColorDef) { ColorDef = c; setBackgroundColor(ColorDef); }
	}
	
	public void setBgColor(int type, int c) {
		if(type==NORMAL)  ColorN = c;
		if(type==PRESS)   ColorP = c;
		if(type==DISABLE) ColorX = c;
		decideColor();
	}
}
