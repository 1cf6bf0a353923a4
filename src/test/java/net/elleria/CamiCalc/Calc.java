package net.elleria.CamiCalc;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import net.elleria.CamiCalc.pro.R;

/**
 * Drives MainActivity as a user does: clicks its keys and reads the LED and lamps off the screen.
 */
class Calc {
	/** Key words in the order MainActivity adds the keys to LayMain. */
	static final List<String> KEYS = Arrays.asList("TAX+", "TAX-", "%", "R", "BK", "GT", "MC", "MR", "M-", "M+",
			"/", "+/-", "7", "8", "9", "x", "CE", "4", "5", "6", "-", "CA", "1", "2", "3", "+", "0", "00", ".", "=");

	final ActivityController<MainActivity> ctl;
	final MainActivity a;

	Calc() {
		this(Robolectric.buildActivity(MainActivity.class).setup());
	}

	Calc(ActivityController<MainActivity> started) {
		ctl = started;
		a = ctl.get();
		idle();
	}

	/** Saves settings as the app does, so that the next start restores them. */
	static void prefs(String key, int val) {
		RuntimeEnvironment.getApplication().getSharedPreferences("Config", Context.MODE_PRIVATE)
				.edit().putInt(key, val).commit();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<CalcButtonView> keys() {
		ViewGroup main = a.findViewById(R.id.LayMain);
		List<CalcButtonView> l = new ArrayList<>();
		for (int i = 0; i < main.getChildCount(); i++)
			if (main.getChildAt(i) instanceof CalcButtonView) l.add((CalcButtonView)main.getChildAt(i));
		return l;
	}

	CalcButtonView key(String word) {
		return keys().get(KEYS.indexOf(word));
	}

	/** Presses keys by word, separated by spaces; a number not among the words is typed digit by digit. */
	Calc press(String seq) {
		for (String w : seq.trim().split(" +")) {
			if (KEYS.contains(w)) key(w).performClick();
			else for (char c : w.toCharArray()) key("" + c).performClick();
		}
		idle();
		return this;
	}

	static int id(String name) {
		return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "net.elleria.CamiCalc.pro");
	}

	View view(String name) {
		return a.findViewById(id(name));
	}

	boolean lamp(String name) {
		return view("Notice_" + name).getVisibility() == View.VISIBLE;
	}

	static String resName(int id) {
		return RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id);
	}

	/** The glyph an LED slot shows, or 0 when it is hidden. */
	static char glyph(ImageView v) {
		if (v.getVisibility() != View.VISIBLE) return 0;
		String n = resName(shadowOf(v.getBackground()).getCreatedFromResId());
		return n.equals("digit_error") ? 'E' : n.equals("digit_minus") ? '-' : n.charAt(6);
	}

	/** The LED's number as shown: digits, the dot and the commas, read by their places. */
	String led() {
		idle();
		View dot = view("Dot");
		StringBuilder sb = new StringBuilder();
		ViewGroup digits = (ViewGroup)view("LayDigits");
		for (int k = 0; k < 15; k++) {
			ImageView d = (ImageView)view("Digit_" + k);
			// a slot beyond the LED's edge is not on screen
			if (d.getLeft() >= digits.getWidth() || glyph(d) == 0) continue;
			sb.append(glyph(d));
			for (int i = 0; i < 4; i++) {
				View c = view("Comma_" + i);
				if (c.getVisibility() == View.VISIBLE && c.getLeft() >= d.getLeft() && c.getLeft() < d.getRight()) sb.append(',');
			}
			if (dot.getLeft() >= d.getLeft() && dot.getLeft() < d.getRight()) sb.append('.');
		}
		String s = sb.toString();
		return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
	}

	/** The exponent slots, a space for each hidden one. */
	String exp() {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < 4; k++) {
			char c = glyph((ImageView)view("Exp_" + k));
			sb.append(c == 0 ? ' ' : c);
		}
		return sb.toString();
	}

	/** What a view draws, as Robolectric describes the bitmaps drawn. */
	static String drawn(View v) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return shadowOf(b).getDescription();
	}
}
