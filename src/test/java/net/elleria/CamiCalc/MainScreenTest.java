/*
 * Checks the calculator's main screen through Calc: each test presses keys by word and reads the
 * LED, the exponent slots and the lamps off the views. Presses accumulate on one Calc, so a case
 * that needs a clean state starts with CA. The rounding tests write SizePnt and TypeCut to
 * preferences before building Calc, because the activity takes them at start. endAlpha evaluates a
 * view's current animation at its end, which shows whether the logo or the settings icon is fading
 * in.
 */
package net.elleria.CamiCalc;

import static org.junit.Assert.*;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import net.elleria.CamiCalc.pro.R;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	// A2
	@Test
	public void entryRules() {
		Calc c = new Calc();
		// Leading zeros are dropped, so 0 0 5 shows 5.
		assertEquals("5", c.press("0 0 5").led());
		assertEquals("0.5", c.press("CA . 5").led());
		// A second dot is ignored: 1 . 2 . 3 gives 1.23.
		assertEquals("1.23", c.press("CA 1 . 2 . 3").led());
		// The default entry holds 12 digits. The 13th digit of 1234567890123 is dropped, giving
		// 123,456,789,012, and BK then removes the last digit left.
		assertEquals("123,456,789,012", c.press("CA 1234567890123").led());
		assertEquals("12,345,678,901", c.press("BK").led());
		// The 12-digit limit counts decimals too: 1234567890.123 keeps only two of them.
		assertEquals("1,234,567,890.12", c.press("CA 1234567890.123").led());
		assertEquals("12", c.press("CA 12 . BK 2").led().substring(0, 2));
		assertEquals("1", c.press("CA 12 . BK").led());
		// A single 00 press enters two zeros: 1 00 gives 100.
		assertEquals("100", c.press("CA 1 00").led());
	}

	@Test
	public void backspaceRemovesTheExponentAsAWhole() {
		// 10000000 x 100000000 is 1e15, beyond the LED. It shows as the mantissa 1.00000000000
		// with E15, and BK is expected to clear only the exponent.
		Calc c = new Calc().press("10000000 x 100000000 =");
		assertEquals(" E15", c.exp());
		assertEquals("1.00000000000", c.led());
		c.press("BK");
		assertEquals("    ", c.exp());
		assertEquals("1.00000000000", c.led());
	}

	// A3
	@Test
	public void arithmeticChainsAndConstant() {
		Calc c = new Calc();
		assertEquals("15", c.press("12 + 3 =").led());
		// Operators apply left to right with no precedence: 2 + 3 x 4 is (2 + 3) x 4 = 20, and 6 -
		// 3 / 2 is 3 / 2 = 1.5.
		assertEquals("20", c.press("2 + 3 x 4 =").led());
		assertEquals("1.5", c.press("6 - 3 / 2 =").led());
		// Pressing x twice makes 3 a constant factor and lights k. 5 = then gives 15 and 7 = gives
		// 21, and a following + drops the constant and lights add.
		c.press("CA 3 x x");
		assertTrue(c.lamp("k"));
		assertEquals("15", c.press("5 =").led());
		assertEquals("21", c.press("7 =").led());
		assertTrue(c.lamp("k"));
		c.press("+");
		assertFalse(c.lamp("k"));
		assertTrue(c.lamp("add"));
	}

	@Test
	public void operatorLampFollowsThePendingOperation() {
		// A second operator replaces the pending one, so 5 x / 2 = divides to 2.5. The lamp moves
		// from mul to div and goes out after =.
		Calc c = new Calc().press("5 x");
		assertTrue(c.lamp("mul"));
		c.press("/");
		assertTrue(c.lamp("div"));
		assertFalse(c.lamp("mul"));
		assertEquals("2.5", c.press("2 =").led());
		assertFalse(c.lamp("div"));
	}

	@Test
	public void divisionByZeroIsAnErrorLeftOnlyByClear() {
		// While E shows, digits, operators, =, M+ and R all leave it in place. CE clears it and
		// entry resumes, and CA clears it too.
		Calc c = new Calc().press("8 / 0 =");
		assertEquals("E", c.led());
		assertEquals("E", c.press("5 + 3 = M+ R").led());
		assertEquals("0", c.press("CE").led());
		assertEquals("7", c.press("7").led());
		assertEquals("E", c.press("CA 8 / 0 =").led());
		assertEquals("0", c.press("CA").led());
	}

	@Test
	public void clearEntryKeepsThePendingOperationAndAllClearKeepsMemory() {
		// CE zeroes the entry but keeps the pending +, so 5 + 4 gives 9. CA then drops the pending
		// x and turns the GT lamp off, but memory stays at 2 for MR.
		Calc c = new Calc().press("5 + 3 CE");
		assertEquals("0", c.led());
		assertTrue(c.lamp("add"));
		assertEquals("9", c.press("4 =").led());
		c.press("2 M+ 7 x 3 CA");
		assertEquals("0", c.led());
		assertFalse(c.lamp("mul"));
		assertFalse(c.lamp("gt"));
		assertTrue(c.lamp("m"));
		assertEquals("2", c.press("MR").led());
	}

	// A4
	@Test
	public void percentAndItsFollowUps() {
		Calc c = new Calc();
		// 200 x 5 % is 5 percent of 200, which is 10. A following + adds it to the base for 210,
		// and - subtracts it for 190.
		assertEquals("10", c.press("200 x 5 %").led());
		assertEquals("210", c.press("+").led());
		assertEquals("190", c.press("CA 200 x 5 % -").led());
		// 200 + 20 % gives 200 / (1 - 0.20) = 250, and - then shows the difference, 250 - 200 =
		// 50.
		assertEquals("250", c.press("CA 200 + 20 %").led());
		assertEquals("50", c.press("-").led());
		// 120 - 100 % is the change relative to 100, (120 - 100) / 100 = 20 percent. 30 / 120 % is
		// 30 as a percentage of 120, which is 25.
		assertEquals("20", c.press("CA 120 - 100 %").led());
		assertEquals("25", c.press("CA 30 / 120 %").led());
		// Each of these cases divides by zero and so gives E: 5 - 0 % divides by 0, 5 / 0 %
		// divides by 0, and 5 + 100 % divides by 1 - 1 = 0.
		assertEquals("E", c.press("CA 5 - 0 %").led());
		assertEquals("E", c.press("CA 5 / 0 %").led());
		assertEquals("E", c.press("CA 5 + 100 %").led());
	}

	// A5
	@Test
	public void rootAndSign() {
		Calc c = new Calc();
		// R takes the square root and +/- flips the sign, so taking the root of -5 gives E. After
		// CA, 3 - 5 = gives -2 as usual.
		assertEquals("3", c.press("9 R").led());
		assertEquals("-5", c.press("CA 5 +/-").led());
		assertEquals("5", c.press("+/-").led());
		assertEquals("E", c.press("+/- R").led());
		assertEquals("-2", c.press("CA 3 - 5 =").led());
	}

	// A6
	@Test
	public void memoryAddsSubtractsRecallsAndClears() {
		Calc c = new Calc().press("5 M+");
		assertTrue(c.lamp("m"));
		// M+ first completes the pending 2 + 3, so memory becomes 5 + 5 - 4 = 6. Then 6 M- brings
		// it to zero, which turns the m lamp off, and after MC, MR shows 0.
		c.press("2 + 3 M+ 4 M- CA MR");
		assertEquals("6", c.led());
		assertTrue(c.lamp("m"));
		c.press("6 M-");
		assertFalse(c.lamp("m"));
		c.press("9 M+ MC");
		assertFalse(c.lamp("m"));
		assertEquals("0", c.press("MR").led());
		assertEquals("-3", c.press("3 +/- M+ MR").led());
	}

	// A7
	@Test
	public void grandTotalAddsEachResult() {
		// Each = adds its result to the grand total: 5, then 4 - 9 = -5, then 10 = 10, for 5 - 5 +
		// 10 = 10. After CA the total is 0 and the gt lamp is off.
		Calc c = new Calc().press("2 + 3 =");
		assertTrue(c.lamp("gt"));
		c.press("4 - 9 = 10 =");
		assertEquals("10", c.press("GT").led());
		assertEquals("0", c.press("CA GT").led());
		assertFalse(c.lamp("gt"));
	}

	// A8
	@Test
	public void taxPlusAndMinusToggle() {
		// At the default 10 percent rate, TAX+ on 1000 gives 1,100 and lights tp, a second press
		// shows the tax alone (100), and a third press shows 1,100 again. TAX- on 1100 gives 1100
		// / 1.1 = 1,000 and lights tm. A negative amount gets no tax and no lamp.
		Calc c = new Calc().press("1000 TAX+");
		assertEquals("1,100", c.led());
		assertTrue(c.lamp("tp"));
		assertEquals("100", c.press("TAX+").led());
		assertEquals("1,100", c.press("TAX+").led());
		assertEquals("1,000", c.press("TAX-").led());
		assertFalse(c.lamp("tp"));
		assertEquals("1,000", c.press("CA 1100 TAX-").led());
		assertTrue(c.lamp("tm"));
		assertEquals("100", c.press("TAX-").led());
		assertEquals("1,100", c.press("TAX+").led());
		assertFalse(c.lamp("tm"));
		assertEquals("-5", c.press("CA 5 +/- TAX+").led());
		assertFalse(c.lamp("tp"));
	}

	// A9
	@Test
	public void roundingOnEqual() {
		// want[p][t] is the LED for 2 / 3 = with SizePnt p and TypeCut t. Row 0 keeps 11 decimals,
		// and rows 1 to 4 keep 4, 2, 1 and 0 decimals. TypeCut 0 cuts 0.666... down, while 1 and 2
		// both raise it to the next digit.
		String[][] want = {
				{"0.66666666667", "0.66666666667", "0.66666666667"},
				{"0.6666", "0.6667", "0.6667"},
				{"0.66", "0.67", "0.67"},
				{"0.6", "0.7", "0.7"},
				{"0", "1", "1"}};
		for (int p = 0; p < 5; p++)
			for (int t = 0; t < 3; t++) {
				Calc.prefs("SizePnt", p);
				Calc.prefs("TypeCut", t);
				assertEquals(p + "/" + t, want[p][t], new Calc().press("2 / 3 =").led());
			}
		Calc.prefs("SizePnt", 2);
		Calc.prefs("TypeCut", 2);
		Calc c = new Calc();
		// With two decimals and TypeCut 2, 0.124 gives 0.12 and 0.125 gives 0.13. Adding 0 and
		// pressing = makes the entry pass through =, which applies the rounding.
		assertEquals("0.12", c.press("0.124 + 0 =").led());
		assertEquals("0.13", c.press("0.125 + 0 =").led());
		// only = rounds
		assertEquals("0.33333333333", c.press("1 / 3 +").led());
	}

	@Test
	public void roundingOutOfRangeIsAnError() {
		Calc.prefs("SizePnt", 2);
		// With SizePnt 2 fixing two decimals, 1e15 is expected to give E instead of the exponent
		// form used with the default setting.
		assertEquals("E", new Calc().press("10000000 x 100000000 =").led());
	}

	// A10
	@Test
	public void exponentsAndCommas() {
		Calc c = new Calc();
		// Results beyond the LED show a mantissa and up to four exponent glyphs: 1e15 leaves the
		// first slot blank, and 1e-12 fills all four.
		assertEquals("1.00000000000", c.press("10000000 x 100000000 =").led());
		assertEquals(" E15", c.exp());
		c.press("CA 1 / 1000000 = / 1000000 =");
		assertEquals("E-12", c.exp());
		assertEquals("1.00000000000", c.led());
		// Each x = squares the shown number, taking 1e10 to 1e20, then 1e40, then 1e80. The next
		// square, 1e160, is expected to give E with every exponent slot hidden.
		c.press("CA 10000000000 x = x = x =");
		assertEquals(" E80", c.exp());
		c.press("x =");
		assertEquals("E", c.led());
		assertEquals("    ", c.exp());
		assertEquals("1,234,567", c.press("CA 1234567").led());
		assertEquals("1,234.5", c.press("CA 1234.5").led());
		assertEquals("0.001", c.press("CA 1 / 1000 =").led());
	}

	// A11
	@Test
	public void tappingTheLedCopiesTheNumberWithoutSign() {
		// The clipboard gets the number without its sign: -12.5 copies as 12.5, and the copy toast
		// is shown.
		Calc c = new Calc().press("12.5 +/-");
		c.view("LayDisp").performClick();
		ClipboardManager cm = (ClipboardManager)c.a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("12.5", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals(c.a.getString(R.string.copy_clipboard), ShadowToast.getTextOfLatestToast());
	}

	static float endAlpha(View v) {
		// getAnimation must not be null here. Restarting the animation at time 0 and sampling it
		// one millisecond past its duration gives its final alpha whatever the looper clock reads.
		// This also moves the live animation's start time.
		Animation an = v.getAnimation();
		Transformation t = new Transformation();
		an.setStartTime(0);
		an.getTransformation(an.getDuration() + 1, t);
		return t.getAlpha();
	}

	// A17
	@Test
	public void logoAndSettingsIconCrossFadeEveryNineSeconds() {
		Calc c = new Calc();
		View logo = c.view("ViewLogo"), icon = c.view("ViewIcon");
		assertEquals(View.VISIBLE, icon.getVisibility());
		assertEquals(1f, endAlpha(logo), 0);
		assertEquals(0f, endAlpha(icon), 0);
		// Nine seconds of looper time swap the fades, so the logo ends hidden and the icon ends
		// shown.
		ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS);
		assertEquals(0f, endAlpha(logo), 0);
		assertEquals(1f, endAlpha(icon), 0);
		c.ctl.pause();
		// After pause, 30 more seconds must not replace the logo's animation: the same Animation
		// object stays attached.
		Animation held = logo.getAnimation();
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		assertSame(held, logo.getAnimation());
	}
}
