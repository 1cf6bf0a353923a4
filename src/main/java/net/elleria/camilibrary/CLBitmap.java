/*
 * Static bitmap helpers: they read size and EXIF rotation, decode from files, resources, URIs and
 * assets, scale, make fit or crop-fill thumbnails, mask, rotate, crop, capture views, draw, and
 * save as PNG or JPEG. Converters return a Bitmap that is often new and pair with recycle(bit,
 * bitComp), which frees the input only when it is not the result. Some helpers hand back their
 * input unchanged, such as thumbBitmap when the image already fits. Failures are printed and come
 * back as null, 0 or false.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CLBitmap {
	/*
	 *  Basic functions
	 */
	// Create Bitmap
	public static Bitmap createBitmap(int w, int h) {
		return Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
	}
	// Copy Bitmap
	public static Bitmap copyBitmap(Bitmap bSrc) {
		if(bSrc==null) return null;
		return bSrc.copy(Bitmap.Config.ARGB_8888, true);
	}
	
	
	/*
	 *  Some information functions
	 */
	// Get Bitmap Size from file path
	public static Point getSize(String path) {
		Point p = new Point();
		BitmapFactory.Options o = new BitmapFactory.Options();
		// inJustDecodeBounds makes decodeFile read only the header, filling outWidth and outHeight
		// without allocating pixels.
		o.inJustDecodeBounds = true; BitmapFactory.decodeFile(path, o);
		p.x = o.outWidth; p.y = o.outHeight;
		return p;
	}
	// Get Bitmap Size from resource
	public static Point getSize(Context c, int res_id) {
		Point p = new Point();
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(c.getResources(), res_id, o);
		p.x = o.outWidth; p.y = o.outHeight;
		return p;
	}
	// Get Rotate information from file path
	public static int getRotate(String path) {
		try {
			ExifInterface ex = new ExifInterface(path);
			// Any orientation other than the three plain rotations, mirrored ones included, maps
			// to 0.
			int orient = ex.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			int ret = 0;
			if(orient==ExifInterface.ORIENTATION_ROTATE_90) ret = 90;
			if(orient==ExifInterface.ORIENTATION_ROTATE_180) ret = 180;
			if(orient==ExifInterface.ORIENTATION_ROTATE_270) ret = 270;
			return ret;
		} catch (IOException e) {
			e.printStackTrace();
			return 0;
		}
	}
	
	
	/*
	 *  Bitmap load functions
	 */
	// Load Bitmap - full(Orientation Adjust)
	public static Bitmap loadBitmap(String path) {
		int r = getRotate(path);
		Bitmap bNew = BitmapFactory.decodeFile(path);
		Bitmap bRet = rotateBitmap(bNew, r, false);
		// Frees the decoded original unless rotateBitmap returned that same object, as it can for
		// a 0 degree turn.
		recycle(bNew, bRet);
		return bRet;
	}
	// Load Bitmap - short(Orientation Adjust, Scale Adjust)
	// => isFill = true  : Crop Fill(Over Screen)
	// => isFill = false : Fit(Conatins Screen)
	public static Bitmap loadBitmap(String path, int w, int h, boolean isFill) {
		Point p = getSize(path); int r = getRotate(path);
		// A 90 or 270 degree image is stored sideways, so the box is swapped to match the
		// unrotated pixels before any sizing.
		if(r==90 || r==270) { int tmp = w; w = h; h = tmp; }
		
		Bitmap bNew, bRet;
		if(p.x<=w&&p.y<=h) {
			bNew = BitmapFactory.decodeFile(path);
			bRet = rotateBitmap(bNew, r, false);
			recycle(bNew, bRet);
		} else {
			int rate;
			// inSampleSize is an integer shrink factor: fit divides by the axis that overflows
			// most, fill by the one that overflows least. For example, 4000x3000 into 1000x1000
			// gives rate 4 for fit and 3 for fill. The decoder may round down to a power of two,
			// and a rate of 0 or 1 decodes at full size, so the result can be larger than the box;
			// thumbBitmap then sizes it exactly.
			if(!isFill) { if(p.x*h>p.y*w) rate = p.x/w; else rate = p.y/h; }
			else { if(p.x*h>p.y*w) rate = p.y/h; else rate = p.x/w; }
			
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inSampleSize = rate;
			bNew = BitmapFactory.decodeFile(path, o);
			bRet = thumbBitmap(bNew, w, h, isFill);
			// bNew is pointed at the thumbnail, so the rotate-and-recycle step next frees the
			// thumbnail and not the decode that was already freed.
			recycle(bNew, bRet); bNew = bRet;
			bRet = rotateBitmap(bNew, r, false);
			recycle(bNew, bRet);
		}
		return bRet; 
	}
	// Load Bitmap from resource
	public static Bitmap loadBitmap(Context c, int res_id) {
		return BitmapFactory.decodeResource(c.getResources(), res_id);
	}
	// Load Bitmap from Uri
	public static Bitmap loadBitmap(Context c, Uri uri) {
		Bitmap bNew = null;
		try {
			InputStream fis;
			String sAuth = uri.getAuthority();
			// A URI with no authority, such as a plain file path, is opened straight from its
			// path. All others go through the ContentResolver.
			if(sAuth==null || sAuth.length()<1) fis = new FileInputStream(uri.getPath());
			else fis = c.getContentResolver().openInputStream(uri);
			bNew = BitmapFactory.decodeStream(fis); fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bNew;
	}
	public static Bitmap loadBitmapAsset(Context c, String path) {
		Bitmap bNew = null;
		try {
			InputStream fis = c.getAssets().open(path);
			bNew = BitmapFactory.decodeStream(fis); fis.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bNew;
	}
	
	/*
	 *  Bitmap convert functions - resize
	 */
	// Resize Bitmap
	public static Bitmap resizeBitmap(Bitmap bit, int w, int h) {
		Bitmap bNew = null;
		// A null source or a size that is not positive throws inside; the error is printed and
		// null is returned.
		try { bNew = Bitmap.createScaledBitmap(bit, w, h, true); }
		catch(Exception e) { e.printStackTrace(); }
		return bNew;

	}
	// Thumbnail Bitmap
	public static Bitmap thumbBitmap(Bitmap bit, int w, int h, boolean isFill) {
		Bitmap bNew = bit; if(bit==null) return null;
		int sw = bit.getWidth(); int sh = bit.getHeight();
		// An image already inside the box is returned as the same object, so callers must compare
		// before they recycle.
		if(sw<=w&&sh<=h) return bNew;
		
		if(!isFill) {
			// Fit keeps the aspect ratio by shrinking the side that has room to spare. For
			// example, 800x400 into 200x200 gives h = 400*200/800 = 100, for a 200x100 result.
			if(sw*h>sh*w) h = sh*w/sw; else w = sw*h/sh;
			bNew = resizeBitmap(bit, w, h);
		} else {
			int dw, dh, px, py;
			if(sw>w&&sh>h) {
				dw = w; dh = h;
			    // Both sides are too big: scale until the box is covered, then crop the centre.
			    // For 800x400 into 200x200, dw = 800*200/400 = 400 and dh = 200, so px = 100, py =
			    // 0.
			    if(sw*h>sh*w) dw = sw*h/sh; else dh = sh*w/sw;
				px = (dw-w)/2; py = (dh-h)/2;
				Bitmap bTemp = resizeBitmap(bit, dw, dh);
				// If scaling gave back the source itself, bNew stays the unscaled source.
				if(bit!=bTemp) { bNew = cropBitmap(bTemp, px, py, w, h); recycle(bTemp, bNew); }
			} else {
				// One side already fits: no scaling, just cut a centred region with the box's
				// aspect ratio. For 100x400 into 200x200, dw = 100 and dh = 100*200/200 = 100, so
				// py = 150.
				if(sw<=w) { dw = sw; dh = sw*h/w; } else { dh = sh; dw = sh*w/h; }
				px = (sw-dw)/2; py = (sh-dh)/2;
				bNew = cropBitmap(bit, px, py, dw, dh);
			}
		}
		return bNew;
	}
	
	/*
	 *  Bitmap convert functions - advanced
	 */
	// Mask effect
	public static Bitmap maskBitmap(Bitmap bit, Bitmap bMask) {
		Paint pDraw = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// The output takes the mask's size. SRC_IN keeps the crop-filled source only where the
		// mask is opaque and carries over the mask's alpha.
		Bitmap bNew = Bitmap.createBitmap(bMask.getWidth(), bMask.getHeight(), Bitmap.Config.ARGB_8888);
		Bitmap bThm = thumbBitmap(bit, bMask.getWidth(), bMask.getHeight(), true);
		Canvas c = new Canvas(bNew);
		c.drawBitmap(bMask, 0, 0, pDraw);
	    pDraw.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    c.drawBitmap(bThm, 0, 0, pDraw);
	    pDraw.setXfermode(null);
	    // Frees the thumbnail unless it is the input itself; the input is left to the caller.
	    recycle(bThm, bit);
		return bNew;
	}
	// Rotate effect
	public static Bitmap rotateBitmap(Bitmap bit, int degree, boolean isMirror) {
		Bitmap bNew = bit; if(bit==null) return null;
		// The mirror is applied before the turn about the centre. createBitmap sizes the output to
		// the turned bounds, so 90 degrees swaps width and height.
		Matrix m = new Matrix();if(isMirror) m.preScale(-1,1);
		m.postRotate(degree, bit.getWidth()/2f, bit.getHeight()/2f);
		bNew = Bitmap.createBitmap(bit, 0, 0, bit.getWidth(), bit.getHeight(), m, true);
		return bNew;
	}
	// Crop effect
	public static Bitmap cropBitmap(Bitmap bit, Rect r) {
		return cropBitmap(bit, r.left, r.top, r.width(), r.height());
	}
	public static Bitmap cropBitmap(Bitmap bit, int x, int y, int w, int h) {
		Bitmap bNew = null;
		if(bit!=null) {
			int cx = bit.getWidth(); int cy = bit.getHeight();
			// A region that runs past the right or bottom edge gives null instead of throwing.
			if(x+w<=cx&&y+h<=cy) bNew = Bitmap.createBitmap(bit, x, y, w, h);
		}
		return bNew;
	}
	
	
	/*
	 *  View to bitmap capture
	 */
	// Capture View
	public static Bitmap captureBitmap(View v) {
		Bitmap bit = createBitmap(v.getWidth(), v.getHeight());
		// The view must already be laid out: a zero width or height makes createBitmap throw.
		Canvas c = new Canvas(bit); v.draw(c);
		return bit;
	}
	// Capture View - area
	public static Bitmap captureBitmap(View v, int x, int y, int w, int h) {
		Bitmap bit = createBitmap(w, h);
		// Shifting by -x,-y puts the area that starts at (x,y) at the bitmap's origin; anything
		// beyond w by h is clipped.
		Canvas c = new Canvas(bit); c.save(); c.translate(-x, -y);
		v.draw(c); c.restore();
		return bit;
	}
	
	
	/*
	 *  Bitmap drawing functions
	 */
	// Fit Drawing
	public static void drawBitmap(Bitmap bDst, int x, int y, Bitmap bSrc) {
		if(bDst==null||bSrc==null) return;
		Paint pDraw = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		// Draws the source at its own size with its top-left corner at (x,y), where the next
		// overload stretches it into any rectangle.
		Rect r = new Rect(x, y, x+bSrc.getWidth(), y+bSrc.getHeight());
		Canvas c = new Canvas(bDst); c.drawBitmap(bSrc, null, r, pDraw);
	}
	// Stretch Drawing
	public static void drawBitmap(Bitmap bDst, Rect r, Bitmap bSrc) {
		if(bDst==null||bSrc==null) return;
		Paint pDraw = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		Canvas c = new Canvas(bDst); c.drawBitmap(bSrc, null, r, pDraw);
	}
	
	
	/*
	 *  Save to Bitmap file
	 */
	public static boolean saveFile(Bitmap bit, String path) {
		boolean result = false; OutputStream out = null;
		if(bit!=null) try {
			File fSave = new File(path); fSave.createNewFile();
			// PNG is lossless, so the quality argument has no effect here.
			out = new FileOutputStream(fSave); bit.compress(Bitmap.CompressFormat.PNG, 100, out);
			result = true;
		} catch (IOException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
		finally { if(out!=null) try { out.close(); } catch (IOException e) { e.printStackTrace(); result = false; } }
		return result;
	}
	public static boolean saveFile(Bitmap bit, String path, int quality) {
		boolean result = false; OutputStream out = null;
		if(bit!=null) try {
			File fSave = new File(path); fSave.createNewFile();
			// quality goes straight to JPEG compression, which expects 0 to 100.
			out = new FileOutputStream(fSave); bit.compress(Bitmap.CompressFormat.JPEG, quality, out);
			result = true;
		} catch (IOException e) { e.printStackTrace(); }
		catch (Exception e) { e.printStackTrace(); }
		finally { if(out!=null) try { out.close(); } catch (IOException e) { e.printStackTrace(); result = false; } }
		
		return result;
	}
	
	
	/*
	 *  Recycle
	 */
	public static void recycle(Bitmap bit) {
		if(bit!=null) try { bit.recycle(); } catch (Exception e) {}
	}
	public static void recycle(Bitmap bit, Bitmap bitComp) {
		// Skips bit when it is the same object as bitComp, so freeing an input never destroys a
		// result that shares it.
		if(bit!=null && bit!=bitComp) try { bit.recycle(); } catch (Exception e) {}
	}
}
