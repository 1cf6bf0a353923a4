/*
 * An ImageView that chooses among normal, pressed and disabled bitmap resources from its press and
 * enable state and draws the chosen bitmap stretched to the view. A horizontal or vertical spot
 * makes CLSpotBitmap stretch the image around that position, and a fixed size first renders the
 * bitmap to a set width or height. XML attributes are read once by parseAttribute; the setters
 * change the same fields and redraw. A listener hears of drawable state and size changes and is
 * cleared on detach.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CLImageView extends ImageView {
	public interface ICLImageViewListener {
		public void onDrawableStateChanged(CLImageView which);
		public void onSizeChanged(CLImageView which,int now_w,int now_h);
	}

	private ICLImageViewListener Listener=null;
	private int ResIdN,ResIdP,ResIdX;
	/**
	 * ResCur is the resource shown now, with 0 meaning ImageView's own drawing; HSpot and VSpot
	 * are -1 when unused; Fixed is 0 for no fixed size, and FixType 0 fixes the width, 1 the
	 * height.
	 */
	private int ResCur,HSpot,VSpot,Fixed,FixType;
	private Paint pDraw;
	private Rect rSrc,rDst;

	public CLImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		parseAttribute(context,attrs);
	}

	public CLImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		parseAttribute(context,attrs);
	}

	public CLImageView(Context context) {
		this(context,null);
	}

	@Override
	protected void onDetachedFromWindow() {
		Listener=null;
		super.onDetachedFromWindow();
	}

	private void parseAttribute(Context c,AttributeSet attrs) {
		Fixed=0;
		ResCur=0;
		HSpot=-1;
		VSpot=-1;
		rSrc=new Rect();
		rDst=new Rect();
		pDraw=new Paint(Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);
		if (attrs!=null) {
			TypedArray ar=c.obtainStyledAttributes(attrs, R.styleable.CLImageView);
			ResIdN=ar.getResourceId(R.styleable.CLImageView_src_normal, 0);
			ResIdP=ar.getResourceId(R.styleable.CLImageView_src_press, 0);
			ResIdX=ar.getResourceId(R.styleable.CLImageView_src_disable, 0);
			ResCur=ResIdN;

			HSpot=ar.getInt(R.styleable.CLImageView_stretch_hspot, -1);
			VSpot=ar.getInt(R.styleable.CLImageView_stretch_vspot, -1);
			String val=ar.getString(R.styleable.CLImageView_stretch_fixed);
			parseFixed(val);

			// The combined stretch_spot attribute overrides the separate ones: tokens 0 and 1 give
			// the spots and token 2 the fixed size.
			val=ar.getString(R.styleable.CLImageView_stretch_spot);
			if (val!=null) {
				HSpot=CLAttrString.tokenInt(val, 0);
				VSpot=CLAttrString.tokenInt(val, 1);
				parseFixed(CLAttrString.token(val, 2));
			}

			ar.recycle();
		}
	}

	private void parseFixed(String sStr) {
		if (sStr!=null) {
			// Only a type of 'H' or 'V' changes the setting; any other type, or null, keeps the
			// previous Fixed and FixType.
			char ch = CLAttrString.getType(sStr);
			if (ch=='H') {
				FixType=0;
				Fixed=CLAttrString.cutoffTypeInt(sStr);
			}
			if (ch=='V') {
				FixType=1;
				Fixed=CLAttrString.cutoffTypeInt(sStr);
			}
		}
	}

	private void decideBitmap() {
		int res_id;
		if (isPressed()) {
			res_id=ResIdP;
		} else {
			res_id=ResIdN;
		}
		// The disabled image, when given, wins over pressed and normal; a pressed state with no
		// pressed image falls back to ResIdN on the next line.
		if (isEnabled()==false && ResIdX>0) res_id=ResIdX;
		if (res_id==0) res_id=ResIdN;

		// Redraws only when the choice changes, so repeated state events cost nothing.
		if (res_id!=ResCur) {
			ResCur=res_id;
			invalidate();
		}
	}

	@Override
	protected void drawableStateChanged() {
		if (Listener!=null) Listener.onDrawableStateChanged(this);
		decideBitmap();
		super.drawableStateChanged();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (Listener!=null) Listener.onSizeChanged(this, w, h);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		drawSpotBitmap(canvas);
	}

	private void drawSpotBitmap(Canvas canvas) {
		if (ResCur==0) {
			super.onDraw(canvas);
			return;
		}
		// The resource is loaded on every draw and must be a BitmapDrawable.
		Drawable d=getResources().getDrawable(ResCur);
		if (d==null) return;
		Bitmap b=((BitmapDrawable)d).getBitmap();
		if (b==null) return;

		int hs=HSpot;
		int vs=VSpot;
		int cw=getWidth();
		int ch=getHeight();
		Bitmap bNew=null;

		// With Fixed 40 and hs 10 on a 100x50 bitmap, a 40x50 bitmap is built by stretching around
		// the spot, hs is cleared, and the result is then scaled to the view, or stretched around
		// vs if that spot is set.
		if (Fixed>0) {
			if (FixType==0 && hs>=0) {
				bNew=Bitmap.createBitmap(Fixed,b.getHeight(),Bitmap.Config.ARGB_8888);
				Canvas cc=new Canvas(bNew);
				CLSpotBitmap.drawHSpot(cc, pDraw, b, Fixed, b.getHeight(), hs);
				hs=-1;
			}
			if (FixType==1 && vs>=0) {
				bNew=Bitmap.createBitmap(b.getWidth(),Fixed,Bitmap.Config.ARGB_8888);
				Canvas cc=new Canvas(bNew);
				CLSpotBitmap.drawVSpot(cc, pDraw, b, b.getWidth(),Fixed, vs);
				vs=-1;
			}
		}
		if (bNew!=null) b=bNew;

		// A horizontal spot takes precedence over a vertical one.
		if (hs>=0) {
			CLSpotBitmap.drawHSpot(canvas, pDraw, b, cw, ch, hs);
		} else if (vs>=0) {
			CLSpotBitmap.drawVSpot(canvas, pDraw, b, cw, ch, vs);
		} else {
			// Without a spot the whole bitmap is scaled to the view bounds, ignoring aspect ratio.
			rSrc.set(0, 0, b.getWidth(), b.getHeight());
			rDst.set(0, 0, cw, ch);
			canvas.drawBitmap(b, rSrc, rDst, pDraw);
		}
	}

	public void setListener(ICLImageViewListener listener) {
		Listener=listener;
	}

	public void setImage(int res_n,int res_p,int res_x) {
		ResIdN=res_n;
		ResIdP=res_p;
		ResIdX=res_x;
		// decideBitmap redraws only if the resource it picks differs from ResCur.
		decideBitmap();
	}

	public void setHSpot(int spot) {
		HSpot=spot;
		invalidate();
	}

	public void setVSpot(int spot) {
		VSpot=spot;
		invalidate();
	}

	public void setFixed(String sStr) {
		parseFixed(sStr);
		invalidate();
	}

	public void setSpot(int hspot,int vspot,String sFixed) {
		HSpot=hspot;
		VSpot=vspot;
		parseFixed(sFixed);
		invalidate();
	}
}
