/*
 * Checks the settings round trip. The main screen's icon or menu key starts ConfigActivity for a
 * result; the test changes its controls and presses Back. The result is then handed to
 * MainActivity through receiveResult, and the main screen is read again. open stores the request
 * in a field that back uses to match the result, so back must follow open. The Click and Pool
 * shadows are installed only in the sound test, where they count system key clicks and record the
 * raw resource behind each SoundPool play.
 */
package net.elleria.CamiCalc;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.SystemClock;
import android.os.Vibrator;
import android.util.SparseIntArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;

import net.elleria.CamiCalc.pro.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Counts the system key clicks. */
	@Implements(AudioManager.class)
	public static class Click extends ShadowAudioManager {
		/**
		 * Static, so the count carries across instances and tests; the sound test reads a baseline
		 * before pressing instead of assuming zero.
		 */
		static int clicks;

		@Implementation
		protected void playSoundEffect(int effectType, float volume) {
			// Only key-click effects are counted; every other effect type is ignored.
			if (effectType == AudioManager.FX_KEY_CLICK) clicks++;
		}
	}

	/** Records the raw resource of each sound played. */
	@Implements(SoundPool.class)
	public static class Pool extends ShadowSoundPool {
		/**
		 * Shared by all SoundPool shadows; the sound test clears it before the sequence it checks.
		 */
		static final List<Integer> played = new ArrayList<>();
		/**
		 * Maps each sound id that load returns to the raw resource it loaded, so _play records
		 * resources instead of pool ids. An id never loaded reads back as 0.
		 */
		private final SparseIntArray res = new SparseIntArray();

		@Implementation
		@Override
		protected int load(Context context, int resId, int priority) {
			int id = super.load(context, resId, priority);
			res.put(id, resId);
			return id;
		}

		@Implementation
		@Override
		protected int _play(int soundID, float l, float r, int priority, int loop, float rate, int playerIId) {
			played.add(res.get(soundID));
			return super._play(soundID, l, r, priority, loop, rate, playerIId);
		}
	}

	/**
	 * Set by open and by the menu-key test, and passed back through receiveResult so MainActivity
	 * gets the result for the request it made.
	 */
	Intent request;

	/** Taps the settings icon and starts the ConfigActivity that it asks for. */
	ConfigActivity open(Calc c) {
		c.view("LayIcon").performClick();
		// Takes the most recent start-for-result that the icon tap recorded on MainActivity.
		request = shadowOf(c.a).getNextStartedActivityForResult().intent;
		ConfigActivity s = Robolectric.buildActivity(ConfigActivity.class, request).setup().get();
		Calc.idle();
		return s;
	}

	/** Presses Back on the settings screen and hands its result to the main screen. */
	Intent back(Calc c, ConfigActivity s) {
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		ShadowActivity sa = shadowOf(s);
		// The result code and Intent are read from the finished settings activity and delivered to
		// MainActivity. Idling then lets the main screen apply them before the test reads it.
		shadowOf(c.a).receiveResult(request, sa.getResultCode(), sa.getResultIntent());
		Calc.idle();
		return sa.getResultIntent();
	}

	static View find(ConfigActivity s, String name) {
		return s.findViewById(Calc.id(name));
	}

	static void click(ConfigActivity s, String name) {
		find(s, name).performClick();
		Calc.idle();
	}

	static MotionEvent touch(long down, int action, float x, float y) {
		// The event time is now, the down time is the gesture's start, and metaState is 0.
		return MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
	}

	/** Drags a slider's thumb sideways from its centre to x, checking each step with during; lifts it at the end. */
	static void drag(View slider, float x, Runnable during) {
		View thumb = slider.findViewById(R.id.ImgThumb);
		float from = thumb.getLeft() + thumb.getWidth() / 2f, y = thumb.getTop() + thumb.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		slider.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, from, y));
		// Ten moves at 10 percent steps reach the target. The 1.05 bound absorbs float drift in f,
		// which ends near 1.0. during runs after the last move but before the up, while the finger
		// is still down.
		for (float f = 0.1f; f < 1.05f; f += 0.1f)
			slider.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, from + (x - from) * f, y));
		if (during != null) during.run();
		slider.dispatchTouchEvent(touch(down, MotionEvent.ACTION_UP, x, y));
		Calc.idle();
	}

	static float centre(View slider, int mark) {
		View m = slider.findViewById(Calc.id("ImgSlide" + mark));
		// The midpoint of the mark image in the slider's coordinates, used as a drag target.
		return m.getLeft() + m.getWidth() / 2f;
	}

	/** Holds a key down long enough to show it pressed. */
	static void hold(View v, int action) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(touch(t, action, v.getWidth() / 2f, v.getHeight() / 2f));
		// 200 ms of looper time lets any delayed pressed-state change run before the test reads
		// it.
		ShadowLooper.idleMainLooper(200, java.util.concurrent.TimeUnit.MILLISECONDS);
	}

	// A12, with A9's rounding chosen on the sliders
	@Test
	public void iconOpensSettingsWithCurrentValuesAndTheResultIsAppliedSavedAndRestored() {
		Calc c = new Calc();
		ConfigActivity s = open(c);
		// The request carries the current values: sound index 1, a 10 percent rate and skin 0.
		assertEquals(1, request.getIntExtra("SoundIndex", -1));
		assertEquals(10f, request.getFloatExtra("TaxRate", 0), 0);
		assertEquals(0, request.getIntExtra("SkinIndex", -1));
		// RadioTheme4 is skin index 3. Slider1 mark 1 sets TypeCut 1 and Slider2 mark 2 sets
		// SizePnt 2, so 2 / 3 = shows 0.67, and with a 5 percent rate 100 TAX+ shows 105.00 with
		// both decimals kept.
		click(s, "RadioTheme4");
		drag(find(s, "Slider1"), centre(find(s, "Slider1"), 1), null);
		drag(find(s, "Slider2"), centre(find(s, "Slider2"), 2), null);
		((TextView)find(s, "EdtTaxRate")).setText("5");
		back(c, s);
		assertTrue(Calc.drawn(c.key("7")).contains("drawable/button4_dark_n "));
		assertEquals(0xFFFFFFE0, ((ColorDrawable)c.view("LayBack").getBackground()).getColor());
		assertEquals("0.67", c.press("2 / 3 =").led());
		assertEquals("105.00", c.press("100 TAX+").led());
		assertEquals(3, c.a.getSharedPreferences("Config", Context.MODE_PRIVATE).getInt("SkinOpt", 0));

		// A second Calc starts a new MainActivity, which must restore the skin, rounding and tax
		// from preferences.
		Calc again = new Calc();
		assertTrue(Calc.drawn(again.key("7")).contains("drawable/button4_dark_n "));
		assertEquals("0.67", again.press("2 / 3 =").led());
		assertEquals("105.00", again.press("100 TAX+").led());
		s = open(again);
		assertEquals(3, request.getIntExtra("SkinIndex", -1));
		AppStartTest.assertSlider(find(s, "Slider2"), 5, 2);
	}

	@Test
	public void menuKeyOpensSettingsAndBackWithoutChangesKeepsEveryValue() {
		// Preferences map to request extras: SkinOpt to SkinIndex, DigitOpt to DigitIndex, TypeCut
		// to Slide1Index, SizePnt to Slide2Index, SoundOpt to SoundIndex and Check2 to
		// Check2Config. Back with no change must return them unchanged, along with Check1Config 0
		// and the 10 percent default.
		Calc.prefs("SkinOpt", 7);
		Calc.prefs("DigitOpt", 1);
		Calc.prefs("TypeCut", 2);
		Calc.prefs("SizePnt", 4);
		Calc.prefs("SoundOpt", 3);
		Calc.prefs("Check2", 1);
		Calc c = new Calc();
		c.a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		request = shadowOf(c.a).getNextStartedActivityForResult().intent;
		ConfigActivity s = Robolectric.buildActivity(ConfigActivity.class, request).setup().get();
		Calc.idle();
		Intent r = back(c, s);
		String[] keys = {"DigitIndex", "Slide1Index", "Slide2Index", "SkinIndex", "SoundIndex", "Check1Config", "Check2Config"};
		int[] want = {1, 2, 4, 7, 3, 0, 1};
		for (int i = 0; i < keys.length; i++)
			assertEquals(keys[i], want[i], r.getIntExtra(keys[i], -1));
		assertEquals(10f, r.getFloatExtra("TaxRate", 0), 0);
	}

	// B2
	@Test
	public void tappingARadioSelectsItAloneAndItsPressShowsOnTheLabel() {
		Calc c = new Calc();
		ConfigActivity s = open(c);
		// RadioThemeC is index 11: '1' to '9' are indices 0 to 8, then A is 9, B is 10 and C is
		// 11.
		click(s, "RadioThemeC");
		String themes = "123456789ABCDEFGHIJKLM";
		for (int i = 0; i < 22; i++)
			assertEquals(i == 11, ((CompoundButton)find(s, "RadioTheme" + themes.charAt(i))).isChecked());
		click(s, "RadioDigit2");
		assertFalse(((CompoundButton)find(s, "RadioDigit1")).isChecked());
		click(s, "RadioSound4");
		for (int i = 1; i <= 4; i++)
			assertEquals(i == 4, ((CompoundButton)find(s, "RadioSound" + i)).isChecked());
		TextView label = (TextView)find(s, "TxtSound2");
		// Pressing the radio should mark its label pressed in 0xFF80FF80. Lifting at the same
		// point restores 0xFFFFFFFF and also completes a tap, so RadioSound2 ends up chosen over
		// RadioSound4, which is why SoundIndex is 1.
		hold(find(s, "RadioSound2"), MotionEvent.ACTION_DOWN);
		assertTrue(label.isPressed());
		assertEquals(0xFF80FF80, label.getCurrentTextColor());
		hold(find(s, "RadioSound2"), MotionEvent.ACTION_UP);
		assertFalse(label.isPressed());
		assertEquals(0xFFFFFFFF, label.getCurrentTextColor());
		Intent r = back(c, s);
		assertEquals(11, r.getIntExtra("SkinIndex", -1));
		assertEquals(1, r.getIntExtra("DigitIndex", -1));
		assertEquals(1, r.getIntExtra("SoundIndex", -1));
	}

	// B3
	@Test
	public void draggingASliderHighlightsTheNearestMarkAndSnapsOnRelease() {
		Calc c = new Calc();
		ConfigActivity s = open(c);
		View slider = find(s, "Slider2");
		View thumb = slider.findViewById(R.id.ImgThumb);
		// between lies 40 percent of the way from mark 3 to mark 4. While the finger is held the
		// thumb follows it past mark 3, and mark 3's label stays lit as the nearest; on release
		// the thumb snaps back to 3. At 70 percent the nearest mark becomes 4.
		float between = centre(slider, 3) + (centre(slider, 4) - centre(slider, 3)) * 0.4f;
		drag(slider, between, () -> {
			assertTrue(thumb.getLeft() > slider.findViewById(Calc.id("ImgSlide3")).getLeft());
			assertEquals(0xFF80FF80, ((TextView)slider.findViewById(Calc.id("TxtSlide3"))).getCurrentTextColor());
		});
		AppStartTest.assertSlider(slider, 5, 3);
		drag(slider, centre(slider, 3) + (centre(slider, 4) - centre(slider, 3)) * 0.7f, null);
		AppStartTest.assertSlider(slider, 5, 4);
		// past the last mark the thumb stops there
		drag(slider, slider.getWidth() + 50, null);
		AppStartTest.assertSlider(slider, 5, 4);
		// a drag more down than sideways leaves the thumb where it is until release
		long down = SystemClock.uptimeMillis();
		float x = thumb.getLeft() + thumb.getWidth() / 2f;
		// The move goes 20 px left but 35 px down, more vertical than horizontal, so the thumb
		// must stay on mark 4.
		slider.dispatchTouchEvent(touch(down, MotionEvent.ACTION_DOWN, x, 5));
		slider.dispatchTouchEvent(touch(down, MotionEvent.ACTION_MOVE, x - 20, 40));
		AppStartTest.assertSlider(slider, 5, 4);
		assertEquals(4, back(c, s).getIntExtra("Slide2Index", -1));
	}

	// B4
	@Test
	public void backKeepsTheReceivedTaxRateBelowZeroOrAboveHundred() {
		// Each case is {typed rate, expected TaxRate as a string}. 0 and 100 are kept, while 150
		// and -1 fall back to the 8 received in the Intent.
		String[][] cases = {{"7.5", "7.5"}, {"0", "0.0"}, {"100", "100.0"}, {"150", "8.0"}, {"-1", "8.0"}};
		for (String[] k : cases) {
			ConfigActivity s = Robolectric.buildActivity(ConfigActivity.class,
					AppStartTest.settings(0, 0, 0, 0, 1, 8f, 0, 0)).setup().get();
			((TextView)find(s, "EdtTaxRate")).setText(k[0]);
			s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			s.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertEquals(k[0], k[1], "" + shadowOf(s).getResultIntent().getFloatExtra("TaxRate", -9f));
		}
	}

	// A13
	@Test
	public void everySkinHasItsKeyImagesLedColourAndPressEffect() {
		// kinds[k] is the image kind expected on key on[k]: % gray, 7 dark, CE red, MC blue and +
		// long. Skin 0 uses the button_ images and skin n above 0 uses button(n+1)_, so skin 3
		// gives button4_dark_n.
		String kinds[] = {"gray", "dark", "red", "blue", "long"}, on[] = {"%", "7", "CE", "MC", "+"};
		for (int skin = 0; skin < 22; skin++) {
			Calc.prefs("SkinOpt", skin);
			Calc c = new Calc();
			String name = "button" + (skin == 0 ? "" : "" + (skin + 1));
			for (int k = 0; k < 5; k++)
				assertTrue(skin + kinds[k], Calc.drawn(c.key(on[k])).contains("drawable/" + name + "_" + kinds[k] + "_n "));
			CalcButtonView key = c.key("7");
			// Holding 7 down should switch it to the _p image. The print's alpha and scale are
			// read while it is held, and they are compared only for skins 0, 1, 2, 4 and 15.
			hold(key, MotionEvent.ACTION_DOWN);
			assertTrue(Calc.drawn(key).contains("drawable/" + name + "_dark_p "));
			View print = key.findViewById(R.id.PrintImage);
			float[] pressed = {print.getAlpha(), print.getScaleX(), print.getScaleY()};
			hold(key, MotionEvent.ACTION_UP);
			float[] want = skin == 0 ? new float[] {0.6f, 0.9f, 0.9f} : skin == 1 ? new float[] {0.3f, 1f, 1f}
					: skin == 2 ? new float[] {1f, 1f, 1.1f} : skin == 15 ? new float[] {1f, 1f, 1.1f}
					: skin == 4 ? new float[] {0.7f, 1f, 1f} : null;
			if (want != null)
				assertArrayEquals("skin " + skin, want, pressed, 0.001f);
			int back = ((ColorDrawable)c.view("LayBack").getBackground()).getColor();
			if (skin == 0) assertEquals(0xFFE0E0E0, back);
			if (skin == 1 || skin == 14) assertEquals(0xFF000000, back);
			if (skin == 6) assertEquals(0xFF000040, back);
			// Skins 1 and 2 dim the logo to 0.6 and the icon to 0.8, and all other skins leave
			// both at full alpha.
			assertEquals(skin == 1 || skin == 2 ? 0.6f : 1f, c.view("ViewLogo").getAlpha(), 0.001f);
			assertEquals(skin == 1 || skin == 2 ? 0.8f : 1f, c.view("ViewIcon").getAlpha(), 0.001f);
			// Each skin's activity is torn down before the next skin's Calc starts.
			c.ctl.pause().stop().destroy();
		}
	}

	// A14
	@Test
	@Config(shadows = {Click.class, Pool.class})
	public void keySoundAndVibrationFollowTheSettings() {
		Calc c = new Calc();
		// By default each key plays one system click and no pool sound. RadioSound1 silences both,
		// and RadioSound3 plays sound_1. RadioSound4 plays one dtmf resource per key: for 7, 0, CA
		// and = that is dtmf_7, dtmf_0, dtmf_s and dtmf_p.
		int clicks = Click.clicks;
		c.press("7");
		assertEquals(clicks + 1, Click.clicks);
		assertTrue(Pool.played.isEmpty());
		ConfigActivity s = open(c);
		click(s, "RadioSound1");
		back(c, s);
		c.press("7");
		assertEquals(clicks + 1, Click.clicks);
		assertTrue(Pool.played.isEmpty());
		s = open(c);
		click(s, "RadioSound3");
		back(c, s);
		c.press("7");
		assertEquals(List.of(R.raw.sound_1), Pool.played);
		s = open(c);
		click(s, "RadioSound4");
		// Check2 turns on vibration, with 50 ms expected as the vibrator's last duration. The
		// click count stays at one above the baseline, since only the default setting clicked.
		click(s, "Check2");
		back(c, s);
		Pool.played.clear();
		c.press("7 0 CA =");
		assertEquals(List.of(R.raw.dtmf_7, R.raw.dtmf_0, R.raw.dtmf_s, R.raw.dtmf_p), Pool.played);
		Vibrator v = (Vibrator)c.a.getSystemService(Context.VIBRATOR_SERVICE);
		assertEquals(50, shadowOf(v).getMilliseconds());
		assertEquals(clicks + 1, Click.clicks);
	}

	// A15
	@Test
	public void keepScreenOnFollowsTheCheckBox() {
		Calc c = new Calc();
		// Check1 toggles FLAG_KEEP_SCREEN_ON on the main window: the first click sets it and the
		// second clears it.
		assertEquals(0, c.a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		ConfigActivity s = open(c);
		click(s, "Check1");
		back(c, s);
		assertNotEquals(0, c.a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		s = open(c);
		click(s, "Check1");
		back(c, s);
		assertEquals(0, c.a.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	// A16
	@Test
	public void fourteenDigitModeWidensTheEntryAndTheLed() {
		Calc c = new Calc();
		// Digit_1's left edge in the default layout, kept for comparison with the wider layout.
		int slot12 = c.view("Digit_1").getLeft();
		ConfigActivity s = open(c);
		click(s, "RadioDigit2");
		back(c, s);
		// RadioDigit2 allows 14 digits, so the 15th digit of 123456789012345 is dropped, and the
		// slots shift left to make room. Switching back resets the LED to 0, hides Digit_14 and
		// cuts the same input to 12 digits.
		assertEquals("12,345,678,901,234", c.press("123456789012345").led());
		assertTrue(c.view("Digit_1").getLeft() < slot12);
		s = open(c);
		click(s, "RadioDigit1");
		back(c, s);
		assertEquals("0", c.led());
		assertEquals(View.INVISIBLE, c.view("Digit_14").getVisibility());
		assertEquals("123,456,789,012", c.press("123456789012345").led());
	}
}
