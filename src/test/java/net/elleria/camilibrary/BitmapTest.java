/*
 * Checks CLBitmap's load, save, resize, crop, rotate, mask, capture and draw helpers on real
 * pixels. halves builds an image whose left half is red and right half blue, so the colour at a
 * pixel shows where it came from after each transform. size formats width and height as WxH for
 * comparison. The activity supplies the cache directory, the drawable resources and the assets
 * data/red.png and data/green.jpg.
 */
package net.elleria.camilibrary;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.elleria.CamiCalc.pro.R;

/** Real pixels: these run in Robolectric's native graphics mode. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapTest {

	/**
	 * A fresh activity per test instance, giving a Context for cache paths, resources and assets.
	 */
	final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	static Bitmap halves(int w, int h) {
		Bitmap b = CLBitmap.createBitmap(w, h);
		b.eraseColor(Color.RED);
		// Columns from w / 2 onward are blue, so with an odd w the extra column is blue: for w =
		// 5, two columns are red and three blue.
		for (int x = w / 2; x < w; x++)
			for (int y = 0; y < h; y++) b.setPixel(x, y, Color.BLUE);
		return b;
	}

	static String size(Bitmap b) {
		return b.getWidth() + "x" + b.getHeight();
	}

	// C9
	@Test
	public void savesAndLoadsFromFileResourceUriAndAsset() {
		String png = a.getCacheDir() + "/h.png", jpg = a.getCacheDir() + "/h.jpg";
		// The PNG is compared pixel by pixel; the JPEG is only checked for size, since JPEG is
		// lossy.
		assertTrue(CLBitmap.saveFile(halves(40, 20), png));
		assertTrue(CLBitmap.saveFile(halves(40, 20), jpg, 95));
		assertEquals(new Point(40, 20), CLBitmap.getSize(png));
		Bitmap b = CLBitmap.loadBitmap(png);
		assertEquals(Color.RED, b.getPixel(5, 5));
		assertEquals(Color.BLUE, b.getPixel(35, 5));
		assertEquals("40x20", size(CLBitmap.loadBitmap(jpg)));
		assertEquals("40x20", size(CLBitmap.loadBitmap(a, Uri.fromFile(new File(png)))));
		// The digit_7 drawable decodes to 37x81, both through loadBitmap and through getSize.
		assertEquals("37x81", size(CLBitmap.loadBitmap(a, R.drawable.digit_7)));
		assertEquals(new Point(37, 81), CLBitmap.getSize(a, R.drawable.digit_7));
		Bitmap asset = CLBitmap.loadBitmapAsset(a, "data/red.png");
		assertEquals(Color.RED, asset.getPixel(0, 0));
		assertNull(CLBitmap.loadBitmapAsset(a, "data/none.png"));
		// A null bitmap and a path under a missing directory both make saveFile return false, and
		// a missing asset makes loadBitmapAsset return null.
		assertFalse(CLBitmap.saveFile(null, png));
		assertFalse(CLBitmap.saveFile(asset, a.getCacheDir() + "/no/such/dir/x.png"));
		// decoded smaller, then cut to the size asked for
		assertEquals("20x20", size(CLBitmap.loadBitmap(png, 20, 20, true)));
		assertEquals("20x10", size(CLBitmap.loadBitmap(png, 20, 20, false)));
	}

	@Test
	public void exifOrientationTurnsTheLoadedImage() throws Exception {
		// The green JPEG is copied into an exif folder under the cache path, and getPath gives its
		// full path.
		CLPath p = new CLPath(a, CLPath.PATH_CACHE, "exif");
		assertTrue(p.copyFromAsset(a, "data/green.jpg", "g.jpg"));
		String path = p.getPath("g.jpg");
		assertEquals(0, CLBitmap.getRotate(path));
		ExifInterface ex = new ExifInterface(path);
		// After orientation 90 is written into the EXIF data, getRotate reports 90 and loading
		// gives 20x40. A sized load to 10x20 follows that turned shape, and a missing file reports
		// 0.
		ex.setAttribute(ExifInterface.TAG_ORIENTATION, "" + ExifInterface.ORIENTATION_ROTATE_90);
		ex.saveAttributes();
		assertEquals(90, CLBitmap.getRotate(path));
		assertEquals("20x40", size(CLBitmap.loadBitmap(path)));
		assertEquals("10x20", size(CLBitmap.loadBitmap(path, 10, 20, false)));
		assertEquals(0, CLBitmap.getRotate(a.getCacheDir() + "/missing.jpg"));
	}

	@Test
	public void thumbsResizeCropTurnAndMask() {
		Bitmap b = halves(800, 600);
		// 800x600 into 400x400: fitting keeps the aspect ratio at 400x300, while filling covers
		// the box and crops to 400x400, still red on the left and blue on the right.
		assertEquals("400x300", size(CLBitmap.thumbBitmap(b, 400, 400, false)));
		Bitmap fill = CLBitmap.thumbBitmap(b, 400, 400, true);
		assertEquals("400x400", size(fill));
		assertEquals(Color.RED, fill.getPixel(10, 200));
		assertEquals(Color.BLUE, fill.getPixel(390, 200));
		// thumbBitmap does not enlarge. 300x600 is only cropped to 300x300, and 800x600 within
		// 1000x1000 comes back as the same object.
		assertEquals("300x300", size(CLBitmap.thumbBitmap(halves(300, 600), 400, 400, true)));
		assertSame(b, CLBitmap.thumbBitmap(b, 1000, 1000, true));
		assertEquals("80x60", size(CLBitmap.resizeBitmap(b, 80, 60)));
		// The rect from 390 to 420 straddles the split at 400, so its first column is red and its
		// last blue. The x, y, w, h form that runs past the right edge, 790 + 20 > 800, gives
		// null.
		Bitmap crop = CLBitmap.cropBitmap(b, new Rect(390, 0, 420, 10));
		assertEquals("30x10", size(crop));
		assertEquals(Color.RED, crop.getPixel(0, 0));
		assertEquals(Color.BLUE, crop.getPixel(29, 0));
		assertNull(CLBitmap.cropBitmap(b, 790, 0, 20, 10));
		// Turning 40x20 by 90 degrees gives 20x40 with red on top and blue below. Mirroring
		// without turning puts blue on the left, and copyBitmap keeps the pixels in a new object.
		Bitmap turned = CLBitmap.rotateBitmap(halves(40, 20), 90, false);
		assertEquals("20x40", size(turned));
		assertEquals(Color.RED, turned.getPixel(10, 5));
		assertEquals(Color.BLUE, turned.getPixel(10, 35));
		Bitmap mirrored = CLBitmap.rotateBitmap(halves(40, 20), 0, true);
		assertEquals(Color.BLUE, mirrored.getPixel(5, 5));
		Bitmap copy = CLBitmap.copyBitmap(mirrored);
		assertNotSame(mirrored, copy);
		assertEquals(Color.BLUE, copy.getPixel(5, 5));
		// The mask's left 20 columns are black. Masking the 80x40 image gives the mask's 40x20
		// size, keeps red under the black pixels, and leaves alpha 0 where the mask was left
		// unset.
		Bitmap mask = CLBitmap.createBitmap(40, 20);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 20; y++) mask.setPixel(x, y, Color.BLACK);
		Bitmap masked = CLBitmap.maskBitmap(halves(80, 40), mask);
		assertEquals("40x20", size(masked));
		assertEquals(Color.RED, masked.getPixel(5, 5));
		assertEquals(0, Color.alpha(masked.getPixel(30, 5)));
	}

	@Test
	public void capturesAViewAndDrawsIntoABitmap() {
		View v = new View(a);
		v.setBackgroundColor(Color.GREEN);
		// Measured and laid out by hand to 30x20, since the view is in no window.
		v.measure(View.MeasureSpec.makeMeasureSpec(30, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 30, 20);
		Bitmap shot = CLBitmap.captureBitmap(v);
		assertEquals("30x20", size(shot));
		assertEquals(Color.GREEN, shot.getPixel(29, 19));
		// The area starts at (20, 10) and is 20x20, so it runs past the 30x20 view. Pixel (9, 9)
		// maps to the view's (29, 19) and is green, while (15, 15) falls outside the view and is
		// transparent.
		Bitmap part = CLBitmap.captureBitmap(v, 20, 10, 20, 20);
		assertEquals(Color.GREEN, part.getPixel(9, 9));
		assertEquals(0, Color.alpha(part.getPixel(15, 15)));
		Bitmap dst = CLBitmap.createBitmap(50, 50);
		// Drawing at (10, 10) puts the 10x10 image over 10 to 19 and leaves the rest of dst at 0.
		// The Rect form stretches the image over 50x20, so red fills the left half and blue the
		// right.
		CLBitmap.drawBitmap(dst, 10, 10, halves(10, 10));
		assertEquals(Color.RED, dst.getPixel(11, 11));
		assertEquals(Color.BLUE, dst.getPixel(18, 11));
		assertEquals(0, dst.getPixel(30, 30));
		CLBitmap.drawBitmap(dst, new Rect(0, 30, 50, 50), halves(10, 10));
		assertEquals(Color.RED, dst.getPixel(2, 40));
		assertEquals(Color.BLUE, dst.getPixel(48, 40));
	}
}
