/*
 * A View that paints a rounded rectangle in the fill color and, when the stroke width is above
 * zero, a ring of the stroke color inside its edge. Radius and width are kept as strings and
 * parsed on every draw, so percentage values follow the current view size. A listener hears of
 * drawable state and size changes and is cleared on detach.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.AttributeSet;
import android.view.View;

public class CLRoundView extends View {
	public interface ICLRoundViewListener {
		public void onDrawableStateChanged(CLRoundView which);
		public void onSizeChanged(CLRoundView which,int now_w,int now_h);
	}

	private ICLRoundViewListener Listener=null;

	private int ColorF;
	private int ColorS;
	private String sWidth;
	/**
	 * sWidth uses only its first comma token; sRadius is either one value for all corners or four
	 * comma-separated corner values.
	 */
	private String sRadius;

	private Paint pDraw;

	public CLRoundView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttribute(context,attrs);
	}

	public CLRoundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttribute(context,attrs);
	}

	public CLRoundView(Context context) {
		this(context,null);
	}

	@Override
	protected void onDetachedFromWindow() {
		Listener=null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		if (Listener!=null) Listener.onDrawableStateChanged(this);
		super.drawableStateChanged();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (Listener!=null) Listener.onSizeChanged(this, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width=parseValue(CLString.token(sWidth, ",", 0));
		int [] cr=new int[4];

		// Fewer than two parts gives one radius for all corners; "8,8,0,0" rounds only the
		// top-left and top-right corners, following RoundRectShape's corner order.
		String [] ar=sRadius.split(",");
		if (ar.length<2) {
			int val=parseValue(CLString.token(sRadius, ",", 0));
			for (int i=0;i<4;i++) cr[i]=val;
		} else {
			for (int i=0;i<4;i++) cr[i]=parseValue(CLString.token(sRadius, ",", i));
		}

		float [] outerR = new float [] {cr[0],cr[0],cr[1],cr[1],cr[2],cr[2],cr[3],cr[3]};
		// Adds half the stroke width, using integer division, to each radius: radius 10 with width
		// 5 becomes 12.
		for (int i=0 ; i<8 ; i++) outerR[i]+=(float)(width/2);

		// The fill covers the whole shape first; the stroke ring is drawn over its edge.
		ShapeDrawable sd1=new ShapeDrawable(new RoundRectShape(outerR, null, null));
		sd1.getPaint().setAntiAlias(true);
		sd1.getPaint().setColor(ColorF);
		sd1.setBounds(0,0,getWidth(),getHeight());
		sd1.draw(canvas);

		if (width>0) {
			float [] innerR=new float [8];
			RectF inset = new RectF(width, width, width,width);
			// Each inner radius is the outer one minus the width, floored at 0: outer 12 and width
			// 5 give 7.
			for (int i=0 ; i<8 ; i++) innerR[i]=(width>outerR[i]?0:outerR[i]-width);
			ShapeDrawable sd2 = new ShapeDrawable(new RoundRectShape(outerR, inset, innerR));
			sd2.getPaint().setAntiAlias(true);
			sd2.getPaint().setColor(ColorS);
			sd2.setBounds(0,0,getWidth(),getHeight());
			sd2.draw(canvas);
		}
	}

	private void parseAttribute(Context c,AttributeSet attrs) {
		pDraw=new Paint();
		pDraw.setAntiAlias(true);
		pDraw.setStyle(Paint.Style.FILL);

		ColorF=Color.WHITE;
		ColorS=Color.WHITE;
		sRadius="V25";
		sWidth="0";

		if (attrs!=null) {
			TypedArray ar=c.obtainStyledAttributes(attrs, R.styleable.CLRoundView);
			ColorF=ar.getColor(R.styleable.CLRoundView_fill_color,Color.WHITE);
			ColorS=ar.getColor(R.styleable.CLRoundView_stroke_color, Color.WHITE);
			String sVal=ar.getString(R.styleable.CLRoundView_round_radius);
			if (sVal!=null) sRadius=sVal;
			sVal=ar.getString(R.styleable.CLRoundView_stroke_width);
			if (sVal!=null) sWidth=sVal;
		}
	}

	private int parseValue(String sVal) {
		int val=0;
		if (sVal!=null) {
			sVal=sVal.trim().toUpperCase();
			// An empty string yields character 0 and falls to the last branch.
			char ch=(sVal.length()>=1?sVal.charAt(0):0);
			if (ch=='W' || ch=='H') {
				// percentage of the view width or height
				int tmp=CLString.toInt(CLString.mid(sVal, 1));
				// "W50" on a 200 px wide view gives 100; a nonzero percentage that rounds to 0
				// becomes 1, so "W1" on a 50 px view gives 1.
				val=tmp*(ch=='W'?getWidth():getHeight())/100;
				if (val==0 && tmp!=0) val=1;
			} else if (ch=='P') {
				// 'P' takes the number as raw pixels.
				val=CLString.toInt(CLString.mid(sVal, 1));
			} else {
				// A plain number is scaled for the device by CLSmartLayout.getResize.
				val=(int)CLSmartLayout.getResize(getContext(),CLString.toInt(sVal));
			}
		}
		return val;
	}

	public void setListener(ICLRoundViewListener listener) {
		Listener=listener;
	}

	public void setFillColor(int color) {
		ColorF=color;
		invalidate();
	}

	public void setStrokeColor(int color) {
		ColorS=color;
		invalidate();
	}

	/**
	 * Setters store the raw string and redraw, so parsing happens in onDraw.
	 */
	public void setStrokeWidth(String sVal) {
		sWidth=sVal;
		invalidate();
	}

	public void setRoundRadius(String sVal) {
		sRadius=sVal;
		invalidate();
	}
}
