/*
 * Checks the library's state-aware views under Robolectric. Text and background colours follow the
 * pressed and disabled states. Image views draw one of three drawables and can stretch around a
 * spot. A round view fills and strokes on a real native canvas. Listener callbacks stop once the
 * views are detached. size and draw lay a view out at a fixed size and read back the canvas's text
 * description, so the draw assertions match that format.
 */
package net.elleria.camilibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;

import net.elleria.CamiCalc.pro.R;

@RunWith(RobolectricTestRunner.class)
public class StateViewsTest {

	/**
	 * JUnit makes a new instance per test, so each test gets a freshly set-up Activity to host its
	 * views.
	 */
	final Activity a = Robolectric.buildActivity(Activity.class).setup().get();

	/**
	 * EXACTLY specs plus layout at the origin make getWidth and getHeight equal w and h and fire
	 * onSizeChanged before any drawing.
	 */
	static void size(View v, int w, int h) {
		v.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, w, h);
	}

	/**
	 * The bitmap takes the laid-out size, so the view must be sized first, since createBitmap
	 * rejects a zero width; the shadow records each draw call as text.
	 */
	static ShadowCanvas draw(View v) {
		Canvas c = new Canvas(Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888));
		v.draw(c);
		return shadowOf(c);
	}

	// C2: CLTextView and CLBgView
	@Test
	public void textAndBackgroundColoursFollowTheState() {
		// Only normal and disabled colours are given, so pressing keeps the blue until a PRESS
		// colour is set.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.color_normal, "#FF0000FF")
				.addAttribute(R.attr.color_disable, "#FF808080").build();
		CLTextView t = new CLTextView(a, attrs);
		a.setContentView(t);
		assertEquals(0xFF0000FF, t.getCurrentTextColor());
		t.setPressed(true);
		assertEquals(0xFF0000FF, t.getCurrentTextColor());
		// Setting the PRESS colour while pressed changes the current colour at once.
		t.setTextColor(CLTextView.PRESS, 0xFFFF0000);
		assertEquals(0xFFFF0000, t.getCurrentTextColor());
		t.setEnabled(false);
		// The view is still pressed, but disabled takes precedence and gives grey.
		assertEquals(0xFF808080, t.getCurrentTextColor());
		t.setEnabled(true);
		t.setPressed(false);
		// With neither state set, the one-argument form replaces the normal colour.
		t.setTextColor(0xFF00FF00);
		assertEquals(0xFF00FF00, t.getCurrentTextColor());

		CLBgView b = new CLBgView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.color_normal, "#FF111111").build());
		assertEquals(0xFF111111, ((ColorDrawable)b.getBackground()).getColor());
		b.setBgColor(CLBgView.PRESS, 0xFF222222);
		b.setBgColor(CLBgView.DISABLE, 0xFF333333);
		b.setPressed(true);
		assertEquals(0xFF222222, ((ColorDrawable)b.getBackground()).getColor());
		b.setEnabled(false);
		assertEquals(0xFF333333, ((ColorDrawable)b.getBackground()).getColor());

		// built in code with no colours, the text keeps the default colour
		CLTextView plain = new CLTextView(a);
		// A view built in code still has a non-zero default text colour, and pressing it must not
		// change that colour.
		int def = plain.getCurrentTextColor();
		assertNotEquals(0, def);
		a.setContentView(plain);
		plain.setPressed(true);
		assertEquals(def, plain.getCurrentTextColor());
	}

	// C2: CLImageView and CLButton
	@Test
	public void imagesFollowTheStateAndStretchAtTheirSpots() {
		List<String> seen = new ArrayList<>();
		CLImageView iv = new CLImageView(a);
		iv.setListener(new CLImageView.ICLImageViewListener() {
			public void onDrawableStateChanged(CLImageView which) {
				seen.add("state " + which.isPressed());
			}
			public void onSizeChanged(CLImageView which, int w, int h) {
				seen.add("size " + w + "x" + h);
			}
		});
		// Resource ids for the normal, pressed and disabled images, in that order.
		iv.setImage(R.drawable.button_red_n, R.drawable.button_red_p, R.drawable.button_gray_n);
		size(iv, 320, 150);
		assertTrue(draw(iv).getDescription().contains("drawable/button_red_n at (0,0) with height=150 and width=320"));
		iv.setPressed(true);
		assertTrue(draw(iv).getDescription().contains("drawable/button_red_p "));
		iv.setEnabled(false);
		assertTrue(draw(iv).getDescription().contains("drawable/button_gray_n "));
		// The single layout gives one size event; the view stays pressed while it is disabled, so
		// both state events report true.
		assertEquals(List.of("size 320x150", "state true", "state true"), seen);
		iv.setEnabled(true);
		iv.setPressed(false);
		// A spot at x 80 splits a 160-wide drawable: 0 to 80 is drawn as is, the one-pixel column
		// 80 to 81 is stretched over 160, and 80 to 160 fills the last 80, so 80 + 160 + 80 = 320.
		iv.setHSpot(80);
		String d = draw(iv).getDescription();
		assertTrue(d, d.contains("button_red_n at (0,0) with height=150 and width=80 taken from Rect(0, 0 - 80, 150)"));
		assertTrue(d, d.contains("button_red_n at (80,0) with height=150 and width=160 taken from Rect(80, 0 - 81, 150)"));
		assertTrue(d, d.contains("button_red_n at (240,0) with height=150 and width=80 taken from Rect(80, 0 - 160, 150)"));
		// With the horizontal spot at -1, the image is drawn in one piece again across the full
		// width.
		iv.setSpot(-1, 40, null);
		d = draw(iv).getDescription();
		assertTrue(d, d.contains("button_red_n at (0,0) with height=150 and width=320"));

		CLButton btn = new CLButton(a);
		// Zero ids for the pressed and disabled images leave the normal image in use while
		// pressed.
		btn.setImage(R.drawable.button_blue_n, 0, 0);
		size(btn, 100, 50);
		btn.setPressed(true);
		d = draw(btn).getDescription();
		assertTrue(d, d.contains("drawable/button_blue_n at (0,0) with height=50 and width=100"));
	}

	// C2: CLRoundView, drawn for real
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void roundViewFillsAndStrokes() {
		// Native graphics mode renders real pixels, so captureBitmap can be sampled.
		CLRoundView r = new CLRoundView(a, Robolectric.buildAttributeSet().addAttribute(R.attr.fill_color, "#FF00FF00")
				.addAttribute(R.attr.stroke_color, "#FFFF0000").addAttribute(R.attr.round_radius, "P10")
				.addAttribute(R.attr.stroke_width, "P4").build());
		size(r, 100, 60);
		Bitmap b = CLBitmap.captureBitmap(r);
		// The centre is fill, x 1 lies inside the stroke, and the corner falls outside the rounded
		// shape and stays transparent.
		assertEquals(0xFF00FF00, b.getPixel(50, 30));
		assertEquals(0xFFFF0000, b.getPixel(1, 30));
		assertEquals(0, b.getPixel(0, 0));
		// With a zero stroke, the edge pixel shows the new fill colour.
		r.setStrokeWidth("0");
		r.setFillColor(0xFF0000FF);
		assertEquals(0xFF0000FF, CLBitmap.captureBitmap(r).getPixel(1, 30));
	}

	// C2: CLRadioButton, CLView and CLEditText callbacks, dropped on detach
	@Test
	public void callbacksReachTheirListenersUntilDetached() {
		List<String> seen = new ArrayList<>();
		FrameLayout root = new FrameLayout(a);
		a.setContentView(root);
		CLRadioButton rb = new CLRadioButton(a);
		rb.setListener(new CLRadioButton.ICLRadioButtonListener() {
			public void onDrawableStateChanged(CLRadioButton which) {
				seen.add("radio " + which.isPressed());
			}
			public void onSizeChanged(CLRadioButton which, int w, int h) {
				seen.add("radio " + w);
			}
		});
		CLView v = new CLView(a);
		v.setListener((view, w, h) -> seen.add("view " + w + "x" + h));
		CLEditText et = new CLEditText(a);
		et.setListener(new CLEditText.ICLEditTextListener() {
			public void CLEditTextOnKeyboardHided(CLEditText sender, boolean done) {
				seen.add("hidden " + done);
			}
			public void CLEditTextOnLineCountChanged(CLEditText sender, int lines) {
				seen.add("lines " + lines);
			}
		});
		root.addView(rb);
		root.addView(v);
		root.addView(et);
		size(rb, 80, 40);
		size(v, 30, 20);
		size(et, 200, 60);
		rb.setPressed(true);
		et.requestFocus();
		et.setText("a\nb\nc");
		et.onEditorAction(EditorInfo.IME_ACTION_DONE);
		et.onKeyPreIme(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		rb.requestFocus();
		// The first radio entry comes from attaching, before any press. Three lines come from
		// setText and the DONE action reports true. The back key and rb taking focus add the false
		// reports and the final radio state.
		assertEquals(List.of("radio false", "radio 80", "view 30x20", "radio true", "lines 3", "hidden true", "hidden false",
				"hidden false", "radio true"), seen);
		// After the views are detached, none of the listeners are called for state, size or text
		// changes.
		root.removeAllViews();
		seen.clear();
		rb.setPressed(false);
		size(v, 40, 20);
		et.setText("x");
		assertEquals(List.of(), seen);
	}
}
