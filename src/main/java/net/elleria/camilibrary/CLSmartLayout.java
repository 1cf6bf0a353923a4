/*
 * Places child views from frame strings written against a base design size (720x1200 unless set),
 * scaling positions and sizes to the layout's actual width and height. A layout that is not nested
 * in another CLSmartLayout sizes itself in onMeasure, either from real_size or from the base size
 * scaled to the portrait-oriented display. onLayout then pushes the arrange modes and the base and
 * parent sizes into each child's LayoutParams, runs calcSize, and measures and lays out the child
 * exactly at the result. LayoutParams parses frame, flex-letter and space strings into
 * PointDimension values whose units decide how each number is scaled. Static helpers apply the
 * same display scaling without a view.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsoluteLayout;

public class CLSmartLayout extends AbsoluteLayout
{
	/**
	 * The design size that getResize maps onto the display, and the fallback base when neither
	 * this layout nor its parent sets one.
	 */
	public static final int GLOBAL_BASE_W = 720;
	public static final int GLOBAL_BASE_H = 1200;
	/**
	 * When positive, these replace the measured display size in parseAttribute and in the static
	 * getResize and getReverse; being static, they affect every instance.
	 */
	public static int TestDispW = 0;
	public static int TestDispH = 0;

	/**
	 * Display size fixed at construction and put in portrait order, so DispW is the shorter side.
	 */
	public int DispW;
	public int DispH;
	public int BaseW;
	public int BaseH;
	/**
	 * Arrange modes passed to every child: per isFlex, any positive value makes that axis's edges
	 * flexible, 2 also makes the size flexible, and 3 switches calcSize to proportional
	 * stretching.
	 */
	public int ModeW;
	public int ModeH;
	public int Extra;
	/**
	 * Unit char of real_size: 'P' means pixels, '%' means percent of the measure spec size, and
	 * anything else means a base-design value scaled by getResize.
	 */
	public char RtpyW;
	public char RtpyH;
	/**
	 * 0 means real_size was not given, so onMeasure falls back to the scaled base size.
	 */
	public int RealW;
	public int RealH;

	private ICLSmartLayoutListener Listener = null;
	
	public CLSmartLayout(Context context)
	{
		super(context);
		parseAttribute(context, null);
	}

	public CLSmartLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		parseAttribute(context, attrs);
	}

	public CLSmartLayout(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		parseAttribute(context, attrs);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Clearing the listener keeps a detached layout from calling back into it.
		this.Listener = null;
		super.onDetachedFromWindow();
	}

	/**
	 * Every constructor calls this; with null attrs only the defaults and the display size are
	 * set.
	 */
	private void parseAttribute(Context c, AttributeSet attrs)
	{
		BaseW = GLOBAL_BASE_W;
		BaseH = GLOBAL_BASE_H;
		RealW = 0;
		RealH = 0;
		ModeW = 0;
		ModeH = 0;
		DispW = c.getResources().getDisplayMetrics().widthPixels;
		DispH = c.getResources().getDisplayMetrics().heightPixels;
		// Swapping keeps scaling independent of rotation: a 1920x1080 display becomes 1080x1920.
		if (DispW > DispH) {
			DispW = c.getResources().getDisplayMetrics().heightPixels;
			DispH = c.getResources().getDisplayMetrics().widthPixels;
		}
		if (TestDispW > 0)
			DispW = TestDispW;
		if (TestDispH > 0)
			DispH = TestDispH;
		
		if (attrs != null)
		{
			String val;
			TypedArray ar = c.obtainStyledAttributes(attrs,R.styleable.CLSmartLayout);
			Extra = ar.getInt(R.styleable.CLSmartLayout_extra,0);
			
			// child_base holds two tokens, width then height.
			val = ar.getString(R.styleable.CLSmartLayout_child_base);
			if (val!=null) {
				String val1 = CLAttrString.token(val, 0);
				String val2 = CLAttrString.token(val, 1);
				BaseW = CLAttrString.toInt(val1);
				BaseH = CLAttrString.toInt(val2);
			}

			val = ar.getString(R.styleable.CLSmartLayout_child_arrange);
			if (val!=null) {
				ModeW = CLAttrString.tokenArrange(val, 0);
				ModeH = CLAttrString.tokenArrange(val, 1);
			}

			// A 'P' or '%' suffix is cut off before the number is converted; any other type is
			// left in the string passed to toInt.
			val = ar.getString(R.styleable.CLSmartLayout_real_size);
			if (val!=null) {
				String val1 = CLAttrString.token(val, 0);
				String val2 = CLAttrString.token(val, 1);
				RtpyW = CLAttrString.getType(val1);
				RtpyH = CLAttrString.getType(val2);
				if (RtpyW=='P' || RtpyW=='%')
					val1 = CLAttrString.cutoffType(val1);
				if (RtpyH=='P' || RtpyH=='%')
					val2 = CLAttrString.cutoffType(val2);
				RealW = CLAttrString.toInt(val1);
				RealH = CLAttrString.toInt(val2);
			}
			
			ar.recycle();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getSize(heightMeasureSpec);
		// A nested layout keeps the spec sizes, because its parent's onLayout already measures it
		// with exact specs.
		if (!(getParent() instanceof CLSmartLayout)) {
			// On a 1080x1920 display with the default base, the rate is 1.5, so the width is
			// 720*1.5+0.5 = 1080 and the height is 1800.
			if (RealW > 0)
				w = getRealW(w);
			else
				w = (int) getResize(getBaseW());
			if (RealH > 0)
				h = getRealH(h);
			else
				h = (int) getResize(getBaseH());
		}

        // resolveSize lets an EXACTLY spec override the computed size and an AT_MOST spec cap it.
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		// Fires on every layout pass, whether or not changed is true.
		if (Listener!=null)
			Listener.onSizeChanged(this, right-left, bottom-top);
		
		// Children are sized against this layout's own width and height, not the display's, so a
		// nested layout scales by its own size.
		int b_w = getBaseW();
		int b_h = getBaseH();
		for (int i=0; i<getChildCount(); i++)
		{
			View child = getChildAt(i);
			if (child.getVisibility() != GONE)
			{
				LayoutParams lp = (LayoutParams)child.getLayoutParams();
				// Modes and dimensions are re-applied on each pass, so changes from
				// setChildArrange or setChildBase reach every child on the next layout.
				lp.setArrangeMode(ModeW,  ModeH);
				lp.setBaseDimension(b_w, b_h, getWidth(), getHeight());
				lp.calcSize();
				// Children are measured here rather than in onMeasure, using the exact sizes from
				// calcSize.
				child.measure(MeasureSpec.makeMeasureSpec(lp.w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(lp.h, MeasureSpec.EXACTLY));
				child.layout(lp.x, lp.y, lp.x+lp.w, lp.y+lp.h);
			}
		}
	}

	@Override
	protected void drawableStateChanged()
	{
		// Below Jelly Bean, a clickable layout copies its pressed state to each visible child.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
		{
			if (isClickable())
			{
				for (int i=0; i<getChildCount(); i++)
				{
					View child = getChildAt(i);
					if (child.getVisibility() != GONE)
						child.setPressed(isPressed());
				}
			}
		}
		super.drawableStateChanged();
		
		if (Listener!=null)
			Listener.onDrawState(this);
	}

	@Override
	protected LayoutParams generateDefaultLayoutParams()
	{
		LayoutParams param = new LayoutParams(getContext());
		// Until onLayout runs, the display size stands in for the parent size.
		param.setBaseDimension(BaseW, BaseH, DispW, DispH);
		return param;
	}

	private int getBaseW()
	{
		// A non-positive BaseW, as after setChildBase(0, 0), takes the parent CLSmartLayout's
		// BaseW field directly, which is one level only, and otherwise the global base.
		if (BaseW > 0)
			return BaseW;
		if (getParent() instanceof CLSmartLayout)
			return ((CLSmartLayout)getParent()).BaseW;
		return GLOBAL_BASE_W;
	}

	private int getBaseH()
	{
		if (BaseH > 0)
			return BaseH;
		if (getParent() instanceof CLSmartLayout)
			return ((CLSmartLayout)getParent()).BaseH;
		return GLOBAL_BASE_H;
	}

	private int getRealW(int w)
	{
		// 50 with '%' and a 1000-pixel spec gives 500; 50 with no type at a display rate of 1.5
		// gives 75.
		if (RtpyW=='P')
			return RealW;
		if (RtpyW=='%')
			return (RealW * w) / 100;
		return (int) getResize(RealW);
	}

	private int getRealH(int h)
	{
		if (RtpyH=='P')
			return RealH;
		if (RtpyH=='%')
			return (RealH * h) / 100;
		return (int) getResize(RealH);
	}

	@Override
	public LayoutParams generateLayoutParams(AttributeSet attrs)
	{
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p)
	{
		return (p instanceof LayoutParams);
	}

	@Override
	protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p)
	{
		return new LayoutParams(getContext(), p);
	}
	
	public void setListener(ICLSmartLayoutListener listener)
	{
		this.Listener = listener;
	}
	
	public int getDisplayWidth()
	{
		return DispW;
	}

	public int getDisplayHeight()
	{
		return DispH;
	}

	public void setRealWidth(int w)
	{
		// A pixel width is returned by getRealW untouched; a value of 0 or less makes onMeasure
		// fall back to the scaled base width.
		RealW = w;
		RtpyW = 'P';
		requestLayout();
	}

	public void setRealHeight(int h)
	{
		RealH = h;
		RtpyH = 'P';
		requestLayout();
	}

	public void setChildBase(int w, int h)
	{
		// Zero or negative values make getBaseW and getBaseH inherit from the parent.
		BaseW = w;
		BaseH = h;
		requestLayout();
	}

	public void setChildArrange(String sVal)
	{
		// A null string is ignored, and no relayout is requested.
		if (sVal != null)
		{
			ModeW = CLAttrString.tokenArrange(sVal, 0);
			ModeH = CLAttrString.tokenArrange(sVal, 1);
			requestLayout();
		}
	}

	public float getResize(float size)
	{
		float rate;
		// The rate comes from the axis with less room, so the base design fits the display. On
		// 1080x1920, 1080*1200 < 1920*720, so the rate is 1080/720 = 1.5 and 100 maps to 150.5,
		// which becomes 150 once a caller casts it to int.
		if ((DispW * GLOBAL_BASE_H) > (DispH * GLOBAL_BASE_W))
			rate = (float)DispH / GLOBAL_BASE_H;
		else
			rate = (float)DispW / GLOBAL_BASE_W;
		return (float)((size * rate) + 0.5);
	}
	
	public float getReverse(float size)
	{
		// The same bases as getResize, so this undoes it for any display size.
		float rate;
		if ((DispW * GLOBAL_BASE_H) > (DispH * GLOBAL_BASE_W))
			rate = (float)DispH / GLOBAL_BASE_H;
		else
			rate = (float)DispW / GLOBAL_BASE_W;
		return (float)((size / rate) + 0.5);
	}
	
	public static float getResize(Context c, float size)
	{
		// Display metrics are read on each call, with the same portrait swap and test overrides as
		// parseAttribute.
		int dispW = c.getResources().getDisplayMetrics().widthPixels;
		int dispH = c.getResources().getDisplayMetrics().heightPixels;
		if (dispW > dispH) {
			dispW = c.getResources().getDisplayMetrics().heightPixels;
			dispH = c.getResources().getDisplayMetrics().widthPixels;
		}
		if (TestDispW > 0)
			dispW = TestDispW;
		if (TestDispH > 0)
			dispH = TestDispH;
		
		float rate;
		if ((dispW * GLOBAL_BASE_H) > (dispH * GLOBAL_BASE_W))
			rate = (float)dispH / GLOBAL_BASE_H;
		else
			rate = (float)dispW / GLOBAL_BASE_W;
		return (float)((size * rate) + 0.5);
	}
	
	public static float getReverse(Context c, float size)
	{
		int dispW = c.getResources().getDisplayMetrics().widthPixels;
		int dispH = c.getResources().getDisplayMetrics().heightPixels;
		if (dispW > dispH) {
			dispW = c.getResources().getDisplayMetrics().heightPixels;
			dispH = c.getResources().getDisplayMetrics().widthPixels;
		}
		if (TestDispW > 0)
			dispW = TestDispW;
		if (TestDispH > 0)
			dispH = TestDispH;
		
		float rate;
		if ((dispW * GLOBAL_BASE_H) > (dispH * GLOBAL_BASE_W))
			rate = (float)dispH / GLOBAL_BASE_H;
		else
			rate = (float)dispW / GLOBAL_BASE_W;
		return (float)((size / rate) + 0.5);
	}
	
	public static float getRateSize(int size, int base, int cur)
	{
		// Integer division runs before the float conversion, so size 1, base 720 and cur 360 give
		// 0, which is raised to 1; the floor applies only when size is positive.
		float ret = (size*cur)/base;
		if (size > 0 && ret < 1.0f)
			ret = 1.0f;
		return ret;
	}
	
	public Rect calcFrameSize(String frame)
	{
		// Gives the rectangle that a child with this frame would get at the layout's current size.
		// This layout's arrange modes are not applied, so only the frame's own flex letters count.
		Rect r = new Rect();
		LayoutParams lp = new LayoutParams(getContext());
		lp.setFrame(frame);
		lp.setBaseDimension(getBaseW(), getBaseH(), getWidth(), getHeight());
		lp.calcSize();
		r.set(lp.x, lp.y, lp.x+lp.w, lp.y+lp.h);
		return r;
	}
	
	public static Rect calcFrameSize(Context c, int pw, int ph, int pbw, int pbh, String frame)
	{
		// pw and ph are the parent size, and pbw and pbh are the base size the frame is written
		// against.
		Rect r = new Rect();
		LayoutParams lp = new LayoutParams(c);
		lp.setFrame(frame);
		lp.setBaseDimension(pbw, pbh, pw, ph);
		lp.calcSize();
		r.set(lp.x, lp.y, lp.x+lp.w, lp.y+lp.h);
		return r;
	}

	
	/**
	 * One number and its unit, parsed from a string with an optional type letter read by
	 * CLAttrString.getType.
	 */
	private static class PointDimension implements Cloneable
	{
		public static final int VALUE   = 0;
		public static final int TOVALUE = 1;
		public static final int REVERSE = 2;
		public static final int PIXEL   = 3;
		public static final int PERCENT = 4;
		public static final int CENTER  = 5;
		public static final int EQUAL   = 6;
		public static final int GLOBAL  = 7;
		public int val = 0;
		public int unit = VALUE;
		
		public PointDimension()
		{
			
		}
		
		public void setValue(String sVal)
		{
			// A null string leaves the value and the unit unchanged.
			if (sVal != null)
			{
				String s = sVal.trim().toUpperCase();
				if (s.equals("*"))
					s = "100%";
				char ch = CLAttrString.getType(s);
				unit = VALUE;
				if (ch == 'T') unit = TOVALUE;
				if (ch == 'R') unit = REVERSE;
				if (ch == 'P') unit = PIXEL;
				if (ch == '%') unit = PERCENT;
				if (ch == 'C') unit = CENTER;
				if (ch == 'E') unit = EQUAL;
				if (ch == 'G') unit = GLOBAL;
				// The type letter is cut off only for a recognised unit; any other letter leaves
				// the unit as VALUE.
				if (unit!=0) s = CLAttrString.cutoffType(s);
				val = CLAttrString.toInt(s);
			}
		}

		@Override
		protected Object clone() throws CloneNotSupportedException
		{
			return super.clone();
		}
	}
	
	/**
	 * Holds a child's frame, flex letters and spacing; after calcSize, x, y, w and h hold the
	 * pixel rectangle, and width and height mirror w and h.
	 */
	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int FRAME_X = 0;
		public static final int FRAME_Y = 1;
		public static final int FRAME_W = 2;
		public static final int FRAME_H = 3;
		public static final int FRAME_R = 4;
		// flex slots: 0=left, 1=top, 2=right, 3=bottom, 4=width, 5=height
		private static final int FLEX_L = 0;
		private static final int FLEX_T = 1;
		private static final int FLEX_R = 2;
		private static final int FLEX_B = 3;
		private static final int FLEX_W = 4;
		private static final int FLEX_H = 5;
		
		/**
		 * Non-zero entries come from the frame's letter token; isFlex adds the arrange-mode flags
		 * to them.
		 */
		private char[] flex = new char[6];
		public int h;
		public int w;
		public int y;
		public int x;
		
		public Context Ctx;
		public int Extra;
		private PointDimension pdX;
		private PointDimension pdY;
		private PointDimension pdW;
		private PointDimension pdH;
		private PointDimension spL;
		private PointDimension spT;
		private PointDimension spR;
		private PointDimension spB;
		private int BaseW;
		private int BaseH;
		private int ParentW;
		private int ParentH;
		/**
		 * RateW and RateH are parent over base per axis; Rate is the smaller of the two, and RevRW
		 * and RevRH are each axis rate over Rate, so they are at least 1 and one of them equals 1.
		 */
		private float RateW;
		private float RateH;
		private float Rate;
		private float RevRW;
		private float RevRH;
		private int ModeW;
		private int ModeH;

		public LayoutParams(Context c) {
			super(0, 0);
			init(c);
		}

		public LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			init(c);
			
			String val;			
			TypedArray ar = c.obtainStyledAttributes(attrs,R.styleable.CLSmartLayout);
			Extra = ar.getInt(R.styleable.CLSmartLayout_extra,0);

			val = ar.getString(R.styleable.CLSmartLayout_frame);
			setFrame(val);

			val = ar.getString(R.styleable.CLSmartLayout_space);
			setSpace(val);
			
			ar.recycle();
		}

		public LayoutParams(Context c, ViewGroup.LayoutParams source) {
			super(source);
			init(c);
		}
		
		private void init(Context c)
		{
			this.Ctx = c;
			pdX = new PointDimension();
			pdY = new PointDimension();
			// With width and height at 100%, a child with no frame fills the scaled base area.
			pdW = new PointDimension(); pdW.setValue("*");
			pdH = new PointDimension(); pdH.setValue("*");
			spL = new PointDimension();
			spT = new PointDimension();
			spR = new PointDimension();
			spB = new PointDimension();
			for (int i=0; i<flex.length; i++)
				flex[i] = 0;
			x = y = w = h = 0;
		}
		
		private boolean isFlex(int index)
		{
			// Left and right flex for any positive ModeW, but width flexes only for ModeW 2; ModeH
			// works the same way vertically, and explicit flex letters always count.
			return (((index==FLEX_L || index==FLEX_R) && ModeW>0) || ((index==FLEX_T || index==FLEX_B) && ModeH>0) || (index==FLEX_W && ModeW==2) || (index==FLEX_H && ModeH==2) || flex[index]>0);
		}
		
		private float calcDemension(PointDimension pd, int base)
		{
			// Pixels pass through unchanged, and percent is taken of the base size, then scaled by
			// Rate; 50% of 720 at Rate 1.5 gives 540. GLOBAL scales against the display with a
			// 1-pixel floor, and values below 1 give 0. Every other unit is the number times Rate.
			float v = 0.0f;
			if (pd!=null) {
				if (pd.unit == PointDimension.PIXEL)
					v = pd.val;
				else if (pd.unit == PointDimension.PERCENT)
					v = (float)pd.val*base/100.0f * Rate;
				else if (pd.unit == PointDimension.GLOBAL)
				{
					if (pd.val >= 1)
					{
						v = CLSmartLayout.getResize(Ctx, pd.val);
						if (v < 1.0f)
							v = 1.0f;
					}
				}
				else
					v = pd.val * Rate;
			}
			return v;
		}
		
		public void setFrame(String sVal)
		{
			// The tokens are x, y, width, height and flex letters; a token returned as null leaves
			// its slot unchanged.
			if (sVal != null) {
				setFrame(FRAME_X, CLAttrString.token(sVal, FRAME_X));
				setFrame(FRAME_Y, CLAttrString.token(sVal, FRAME_Y));
				setFrame(FRAME_W, CLAttrString.token(sVal, FRAME_W));
				setFrame(FRAME_H, CLAttrString.token(sVal, FRAME_H));
				setFrame(FRAME_R, CLAttrString.token(sVal, FRAME_R));
			}
		}

		public void setFrame(int type, String sVal)
		{
			if (sVal != null)
			{
				if (type == FRAME_X) pdX.setValue(sVal);
				if (type == FRAME_Y) pdY.setValue(sVal);
				if (type == FRAME_W) pdW.setValue(sVal);
				if (type == FRAME_H) pdH.setValue(sVal);
				// Letters only set flags, so later calls add to the earlier letters and never
				// clear them.
				if (type == FRAME_R) {
					sVal = sVal.toUpperCase();
					for (int i=0; i<sVal.length(); i++) {
						char ch = sVal.charAt(i);
						if (ch == 'L') flex[FLEX_L] = 1;
						if (ch == 'T') flex[FLEX_T] = 1;
						if (ch == 'R') flex[FLEX_R] = 1;
						if (ch == 'B') flex[FLEX_B] = 1;
						if (ch == 'W') flex[FLEX_W] = 1;
						if (ch == 'H') flex[FLEX_H] = 1;
					}
				}
			}
		}

		public void setSpace(String sVal)
		{
			if (sVal != null)
			{
				// Bit masks 1, 2, 4 and 8 stand for left, top, right and bottom. One token sets
				// all four sides (15), two tokens set left and right (5) and then top and bottom
				// (10), and any other count sets the four sides in order.
				int cnt = CLAttrString.tokenCount(sVal);
				if (cnt == 1) {
					setSpace(15, sVal);
				} else if (cnt == 2) {
					setSpace(5, CLAttrString.token(sVal, 0));
					setSpace(10, CLAttrString.token(sVal, 1));
				} else {
					setSpace(1, CLAttrString.token(sVal, 0));
					setSpace(2, CLAttrString.token(sVal, 1));
					setSpace(4, CLAttrString.token(sVal, 2));
					setSpace(8, CLAttrString.token(sVal, 3));
				}
			}
		}

		public void setSpace(int type, String sVal)
		{
			if (sVal != null)
			{
				PointDimension pd = new PointDimension();
				pd.setValue(sVal);
				// Spacing accepts only pixels, percent or plain scaled values; any other unit is
				// treated as plain.
				if (pd.unit!=PointDimension.PIXEL && pd.unit!=PointDimension.PERCENT)
					pd.unit = PointDimension.VALUE;
				try {
					// Each side gets its own copy.
					if ((type&1) > 0) spL = (PointDimension)pd.clone();
					if ((type&2) > 0) spT = (PointDimension)pd.clone();
					if ((type&4) > 0) spR = (PointDimension)pd.clone();
					if ((type&8) > 0) spB = (PointDimension)pd.clone();
				} catch (CloneNotSupportedException e) {
					e.printStackTrace();
				}
			}
		}
		
		public void setBaseDimension(int baseW, int baseH, int parentW, int parentH)
		{
			BaseW = baseW;
			BaseH = baseH;
			ParentW = parentW;
			ParentH = parentH;
			
			// With base 720x1200 and parent 1080x1200, RateW is 1.5 and RateH is 1.0, so Rate is
			// 1.0, RevRW is 1.5 and RevRH is 1.
			RateW = (float)ParentW / BaseW;
			RateH = (float)ParentH / BaseH;
			if ((BaseH*ParentW) > (BaseW*ParentH))
				Rate = RateH;
			else
				Rate = RateW;
			
			RevRW = RateW / Rate;
			RevRH = RateH / Rate;
		}
		
		public void setArrangeMode(int w, int h)
		{
			ModeW = w;
			ModeH = h;
		}
		
		public void calcSize()
		{
			float l, t, r, b;
			float fw, fh;

			// Works first in pixels of the scaled base area, then adds the parent's extra room
			// along flexible axes, then applies spacing.
			l = calcDemension(pdX, BaseW);
			t = calcDemension(pdY, BaseH);
			fw = calcDemension(pdW, BaseW);
			fh = calcDemension(pdH, BaseH);
			// A later EQUAL on the other axis sees the copied value.
			if (pdW.unit == PointDimension.EQUAL)
				fw = fh;
			if (pdH.unit == PointDimension.EQUAL)
				fh = fw;

			// TOVALUE gives the far edge, so the size is measured from the start: x 100 and w T400
			// at Rate 1 give a width of 300.
			if (pdW.unit == PointDimension.TOVALUE)
				fw -= l;
			if (pdH.unit == PointDimension.TOVALUE)
				fh -= t;

			// REVERSE size gives the distance from the far edge of the scaled base area.
			if (pdW.unit == PointDimension.REVERSE)
				fw = BaseW*Rate - fw - l;
			if (pdH.unit == PointDimension.REVERSE)
				fh = BaseH*Rate - fh - t;

			if (pdX.unit == PointDimension.CENTER)
				l += (BaseW*Rate - fw)/2;
			if (pdY.unit == PointDimension.CENTER)
				t += (BaseH*Rate - fh)/2;
						
			// r and b are the gaps left to the right and below the child; REVERSE x or y swaps
			// them, so the number is measured from the right or bottom.
			r = BaseW*Rate - (fw+l);
			b = BaseH*Rate - (fh+t);
			if (pdX.unit == PointDimension.REVERSE) {
				float tmp = l; l = r; r = tmp;
			}
			if (pdY.unit == PointDimension.REVERSE) {
				float tmp = t; t = b; b = tmp;
			}

			// Mode 3 stretches the layout proportionally: the position scales by RevRW and a
			// flexible width scales too, while a fixed width stays put and is shifted to remain
			// centred in its stretched slot.
			if (ModeW==3) {
				l *= RevRW;
				if (isFlex(FLEX_W)) {
					fw *= RevRW;
				} else {
					l += (RevRW*fw - fw)/2;
				}
			} else {
				if (isFlex(FLEX_W)) {
					// A flexible width with fixed margins fills ParentW minus both margins (l 20
					// and r 20 in 1080 give 1040); a flexible left edge keeps the right margin,
					// and two flexible edges scale proportionally.
					if (!isFlex(FLEX_L) && !isFlex(FLEX_R)) {
						fw = ParentW - (l+r);
					}
					if (!isFlex(FLEX_L) && isFlex(FLEX_R)) {
						fw *= RevRW;
					}
					if (isFlex(FLEX_L) && !isFlex(FLEX_R)) {
						fw *= RevRW;
						l = ParentW - (fw + r);
					}
					if (isFlex(FLEX_L) && isFlex(FLEX_R)) {
						fw *= RevRW;
						l *= RevRW;
					}
				} else {
					if (isFlex(FLEX_L) && !isFlex(FLEX_R))
						l = ParentW - (fw + r);
					// Two flexible edges with a fixed width centre the scaled base area by adding
					// half the parent's extra width.
					if (isFlex(FLEX_L) && isFlex(FLEX_R))
						l += (ParentW - BaseW*Rate)/2;
				}
			}

			// The vertical axis follows the same rules, using ModeH, RevRH and ParentH.
			if (ModeH==3) {
				t *= RevRH;
				if (isFlex(FLEX_H)) {
					fh *= RevRH;
				} else {
					t += (RevRH*fh - fh)/2;
				}
			} else {
				if (isFlex(FLEX_H)) {
					if (!isFlex(FLEX_T) && !isFlex(FLEX_B)) {
						fh = ParentH - (t+b);
					}
					if (!isFlex(FLEX_T) && isFlex(FLEX_B)) {
						fh *= RevRH;
					}
					if (isFlex(FLEX_T) && !isFlex(FLEX_B)) {
						fh *= RevRH;
						t = ParentH - (fh + b);
					}
					if (isFlex(FLEX_T) && isFlex(FLEX_B)) {
						fh *= RevRH;
						t *= RevRH;
					}
				} else {
					if (isFlex(FLEX_T) && !isFlex(FLEX_B))
						t = ParentH - (fh + b);
					if (isFlex(FLEX_T) && isFlex(FLEX_B))
						t += (ParentH - BaseH*Rate)/2;
				}
			}

			int sl, st, sr, sb;
			// l and t are truncated and shifted in by the left and top spacing, and the size
			// shrinks by both sides: l 10.7, fw 100, sl 5 and sr 5 give x 15 and w 110-15-5 = 90.
			sl = (int)calcDemension(spL, BaseW);
			st = (int)calcDemension(spT, BaseH);
			sr = (int)calcDemension(spR, BaseW);
			sb = (int)calcDemension(spB, BaseH);
			x = (int)(l) + sl;
			y = (int)(t) + st;
			this.width = w = (int)(l + fw) - x - sr;
			this.height = h = (int)(t + fh) - y - sb;

			// EQUAL squares the child again after spacing.
			if (pdW.unit == PointDimension.EQUAL)
				this.width = w = h;
			if (pdH.unit == PointDimension.EQUAL)
				this.height = h = w;
		}
		
		public void applyToView(View v)
		{
			// Lays out without measuring; setBaseDimension must have run first.
			calcSize();
			v.layout(this.x, this.y, this.x+this.w, this.y+this.h);
		}
		
		public void measureToView(View v)
		{
			calcSize();
			// Measuring at 0x0 first means the target-size call never repeats the specs used just
			// before it.
			v.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			v.layout(this.x, this.y, this.x+this.w, this.y+this.h);
		}
		
		public int getResize(int size)
		{
			// Truncates, unlike the outer getResize, which adds 0.5, and uses the Rate from
			// setBaseDimension.
			return (int) (size * Rate);
		}
		
		public int getReverse(int size)
		{
			return (Rate==0)? 0 : (int) (size / Rate);
		}
	}
	
	/**
	 * Callbacks for layout-pass sizes and drawable-state changes.
	 */
	public interface ICLSmartLayoutListener
	{
		void onSizeChanged(CLSmartLayout view, int width, int height);
		void onDrawState(CLSmartLayout view);
	}
}
