/*
 * Checks both activities at start-up. MainActivity is taken through create, start, resume and
 * visible, then read through Calc by view name. Each of its 30 keys' drawn description is compared
 * with the parallel PRINTS and KINDS tables. ConfigActivity is built from an Intent of settings
 * extras made by settings, and its controls must reflect those extras. assertSlider is shared with
 * SettingsTest to check where a slider's thumb rests and how its mark labels are coloured.
 */
package net.elleria.CamiCalc;

import static org.junit.Assert.*;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import net.elleria.camilibrary.CLRadioButton;
import net.elleria.camilibrary.CLTextView;

/**
 * Both activities start as Android starts them; README names this class as the way to start the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	/**
	 * PRINTS[i] names the print image expected on the i-th child key of LayMain, in Calc.KEYS
	 * order, e.g. index 0 is TAX+ and tax_plus. Both tables need 30 entries aligned with that
	 * order.
	 */
	static final String[] PRINTS = {"tax_plus", "tax_minus", "percent", "root", "back", "total", "memory_clear",
			"memory_read", "memory_minus", "memory_plus", "div", "plus_minus", "digit_7", "digit_8", "digit_9", "mul",
			"clear", "digit_4", "digit_5", "digit_6", "sub", "all_clear", "digit_1", "digit_2", "digit_3", "add",
			"digit_0", "digit_00", "dot", "equal"};
	/**
	 * The kinds match by position: red for both tax keys, CE and CA; blue for the four memory
	 * keys; dark for the digits, 00 and the dot; long only for +; gray for the rest.
	 */
	static final String[] KINDS = {"red", "red", "gray", "gray", "gray", "gray", "blue", "blue", "blue", "blue",
			"gray", "gray", "dark", "dark", "dark", "gray", "red", "dark", "dark", "dark", "gray", "red", "dark",
			"dark", "dark", "long", "dark", "dark", "dark", "gray"};

	// A1: the launcher's start
	@Test
	public void mainActivityStartsWithZeroNoLampsAndThirtyKeysWithTheirImages() {
		// Running the lifecycle up to visible lays the views out, which led() and drawn() need:
		// they read view positions, and drawn() makes a bitmap of the view's width and height.
		Calc c = new Calc(Robolectric.buildActivity(MainActivity.class).create().start().resume().visible());
		String[] views = {"LayBack", "LayDisp", "LayMain", "LayIcon", "ViewLogo", "ViewIcon", "Dot", "LayDigits"};
		for (String v : views)
			assertNotNull(v, c.view(v));
		// The LED is expected to have 15 digit slots, plus 4 exponent slots and 4 comma views.
		for (int k = 0; k < 15; k++)
			assertNotNull(c.view("Digit_" + k));
		for (int k = 0; k < 4; k++) {
			assertNotNull(c.view("Exp_" + k));
			assertNotNull(c.view("Comma_" + k));
		}
		// exp() gives a space for each hidden exponent slot, so four spaces mean no exponent is
		// shown.
		c.press("CA");
		assertEquals("0", c.led());
		assertEquals("    ", c.exp());
		for (String l : new String[] {"gt", "m", "k", "tp", "tm", "add", "sub", "mul", "div"})
			assertFalse(l, c.lamp(l));
		assertEquals(30, c.keys().size());
		for (int i = 0; i < 30; i++) {
			String d = Calc.drawn(c.keys().get(i));
			// The trailing space in the expected name makes the match exact, so print_digit_0
			// cannot match print_digit_00.
			assertTrue(d, d.contains("drawable/print_" + PRINTS[i] + " "));
			assertTrue(d, d.contains("drawable/button_" + KINDS[i] + "_n "));
		}
	}

	/**
	 * TaxRate is put as a float extra, so readers must use getFloatExtra; every other value is an
	 * int extra.
	 */
	static Intent settings(int digit, int round, int point, int skin, int sound, float tax, int check1, int check2) {
		return new Intent(RuntimeEnvironment.getApplication(), ConfigActivity.class)
				.putExtra("DigitIndex", digit).putExtra("Slide1Index", round).putExtra("Slide2Index", point)
				.putExtra("SkinIndex", skin).putExtra("SoundIndex", sound).putExtra("TaxRate", tax)
				.putExtra("Check1Config", check1).putExtra("Check2Config", check2);
	}

	static View find(ConfigActivity c, String name) {
		return c.findViewById(Calc.id(name));
	}

	// B1
	@Test
	public void configActivityStartsFromAnIntentAndShowsItsExtras() {
		// The test expects DigitIndex 1 to check the second digit radio, and SkinIndex 12 the
		// thirteenth theme, 'D'. SoundIndex 2 should check RadioSound3 and Check1Config 1 should
		// tick Check1. Slide1Index 2 and Slide2Index 3 should place the thumbs on those marks.
		ConfigActivity c = Robolectric.buildActivity(ConfigActivity.class, settings(1, 2, 3, 12, 2, 8.5f, 1, 0)).setup().get();
		// Runs whatever is queued on the main looper, so the screen has settled before it is read.
		Calc.idle();
		assertEquals("Version 1.0", ((TextView)find(c, "TxtVersion")).getText().toString());
		assertTrue(((CLRadioButton)find(c, "RadioDigit2")).isChecked());
		assertFalse(((CLRadioButton)find(c, "RadioDigit1")).isChecked());
		// Theme radios are suffixed 1 to 9 and then A to M, 22 in all, so index i maps to
		// themes.charAt(i).
		String themes = "123456789ABCDEFGHIJKLM";
		for (int i = 0; i < 22; i++) {
			assertEquals("theme " + i, i == 12, ((CLRadioButton)find(c, "RadioTheme" + themes.charAt(i))).isChecked());
			assertNotNull(find(c, "TxtTheme" + themes.charAt(i)));
		}
		for (int i = 1; i <= 4; i++) {
			assertEquals("sound " + i, i == 3, ((CLRadioButton)find(c, "RadioSound" + i)).isChecked());
			assertNotNull(find(c, "TxtSound" + i));
		}
		assertNotNull(find(c, "TxtDigit1"));
		assertNotNull(find(c, "TxtDigit2"));
		assertTrue(((CheckBox)find(c, "Check1")).isChecked());
		assertFalse(((CheckBox)find(c, "Check2")).isChecked());
		assertEquals("8.5", ((TextView)find(c, "EdtTaxRate")).getText().toString());
		// Slider1 should have 3 marks and Slider2 should have 5.
		assertSlider(find(c, "Slider1"), 3, 2);
		assertSlider(find(c, "Slider2"), 5, 3);
	}

	/** The thumb sits on mark pos of the slider's marks, and only that mark's label is highlighted. */
	static void assertSlider(View slider, int marks, int pos) {
		View thumb = slider.findViewById(net.elleria.CamiCalc.pro.R.id.ImgThumb);
		// Only marks found among ImgSlide0 to ImgSlide5 are counted, so a slider with fewer than
		// six marks passes as long as the count equals marks.
		int count = 0;
		for (int i = 0; i < 6; i++) {
			View mark = slider.findViewById(Calc.id("ImgSlide" + i));
			if (mark == null) continue;
			count++;
			CLTextView label = slider.findViewById(Calc.id("TxtSlide" + i));
			// Only the selected mark's left edge is compared with the thumb's. Label colours are
			// 0xFF80FF80 for the selected mark and 0x80FFFFFF for every other mark.
			if (i == pos) assertEquals(mark.getLeft(), thumb.getLeft());
			assertEquals("label " + i, i == pos ? 0xFF80FF80 : 0x80FFFFFF, label.getCurrentTextColor());
		}
		assertEquals(marks, count);
	}
}
