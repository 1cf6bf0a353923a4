/*
 * Tests of the library's static helpers. CLString covers slicing, number parsing, paths, versions
 * and Hangul splitting, and CLAttrString covers comma-separated attribute tokens. CLDevice answers
 * screen and network queries under a fixed landscape hdpi configuration. The rest cover CLTick
 * timing, CLUtil resource lookup and view teardown, and CLAnimationListener forwarding through the
 * main looper. Each test builds its own objects, so no state is shared. Out-of-range or null input
 * is checked beside normal input, and in every case shown it yields an empty string, zero, false
 * or null rather than an exception.
 */
package net.elleria.camilibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	// C10: CLString
	@Test
	public void stringPiecesAndPaths() {
		assertEquals("ab", CLString.left("abc", 2));
		// A negative count gives an empty string, and a count past the length gives the whole
		// text.
		assertEquals("", CLString.left("abc", -1));
		assertEquals("bc", CLString.right("abc", 2));
		assertEquals("abc", CLString.right("abc", 9));
		assertEquals("bc", CLString.mid("abc", 1));
		// mid takes a start and an optional length, and a length running past the end stops at the
		// end.
		assertEquals("b", CLString.mid("abcd", 1, 1));
		assertEquals("cd", CLString.mid("abcd", 2, 9));
		assertEquals("", CLString.mid("abc", 3));
		assertEquals("c", CLString.cutLeft("abc", 2));
		// cutLeft drops n characters from the start, and n = 0 leaves the text whole.
		assertEquals("abc", CLString.cutLeft("abc", 0));
		assertEquals("", CLString.cutRight("abc", 3));
		assertEquals("xxx", CLString.repeat("x", 3));
		// token splits on a regular expression, so the dot must be escaped, and an index past the
		// last piece gives an empty string.
		assertEquals("b", CLString.token("a.b.c", "\\.", 1));
		assertEquals("", CLString.token("a.b", "\\.", 5));
		assertTrue(CLString.isSame("Abc", "aBC"));
		// Two nulls do not count as the same.
		assertFalse(CLString.isSame(null, null));
		assertTrue(CLString.isSamePrefix("Hello", "he"));
		assertTrue(CLString.isSamePostfix("Hello", "LO"));
		// Text that does not parse as a number gives zero.
		assertEquals(0, CLString.toInt("x1"));
		assertEquals(12, CLString.toInt("12"));
		assertEquals(1.5, CLString.toDouble("1.5"), 0);
		assertEquals(0f, CLString.toFloat(null), 0);
		assertEquals(3, CLString.length("abc"));
		assertTrue(CLString.isEmpty(null));
		// addPath joins with a single slash whether both pieces carry one or neither does.
		assertEquals("a/b", CLString.addPath("a/", "/b"));
		assertEquals("a/b", CLString.addPath("a", "b"));
		assertEquals("/a", CLString.upPath("/a/b"));
		// A path with a single level has no parent and gives null.
		assertNull(CLString.upPath("/a"));
		assertEquals("b", CLString.lastPath("/a/b/"));
		// The extension is taken after the last dot, so archive.tar.gz splits into archive.tar and
		// gz.
		assertEquals("archive.tar", CLString.fileName("x/archive.tar.gz"));
		assertEquals("gz", CLString.fileExt("x/archive.tar.gz"));
		assertEquals("", CLString.fileExt("x/name."));
		// Versions compare part by part as numbers: 1.10 is newer than 1.9, a missing part counts
		// as zero so 1.0 equals 1, and 1.2 is older than 1.2.1.
		assertEquals(1, CLString.compareVersion("1.10", "1.9"));
		assertEquals(0, CLString.compareVersion("1.0", "1"));
		assertEquals(-1, CLString.compareVersion("1.2", "1.2.1"));
		assertEquals("1.0", CLString.getVersion(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void hangulSyllablesSplitUpToTheLastOne() {
		assertEquals(0x1101, CLString.getChosung(0xAE4C));
		assertEquals(0x1161, CLString.getJungsung(0xAC00));
		assertEquals(0x11A8, CLString.getJongsung(0xAC01));
		assertEquals(0, CLString.getChosung('A'));
		// 0xD7A3, the last syllable, still splits, while 0xD7A4 just past it gives 0 like a
		// non-Hangul character.
		assertEquals(0x1112, CLString.getChosung(0xD7A3));
		assertEquals(0x1175, CLString.getJungsung(0xD7A3));
		assertEquals(0x11C2, CLString.getJongsung(0xD7A3));
		assertEquals(0, CLString.getJongsung(0xD7A4));
	}

	// C10: CLAttrString
	@Test
	public void attributeTokens() {
		// A trailing comma adds no token, so "10,C," counts two.
		assertEquals(2, CLAttrString.tokenCount("10,C,"));
		// Tokens come back trimmed and upper-cased.
		assertEquals("C", CLAttrString.token("10, c", 1));
		assertEquals("", CLAttrString.token("10", 3));
		assertEquals(7, CLAttrString.tokenInt("x, 7", 1));
		// A trailing type letter makes toInt give 0; getType reads the letter and cutoffTypeInt
		// drops it to give 7.
		assertEquals(0, CLAttrString.toInt("7P"));
		assertEquals('P', CLAttrString.getType("7P"));
		assertEquals(0, CLAttrString.getType(""));
		assertEquals(7, CLAttrString.cutoffTypeInt("7P"));
		// tokenArrange maps c to 1, s to 2 and R to 3, and an unknown letter to 0.
		assertEquals(1, CLAttrString.tokenArrange("c,s", 0));
		assertEquals(2, CLAttrString.tokenArrange("c,s", 1));
		assertEquals(3, CLAttrString.tokenArrange("R", 0));
		assertEquals(0, CLAttrString.tokenArrange("Q", 0));
	}

	// C10: CLDevice
	@Test
	@Config(qualifiers = "w360dp-h640dp-land-hdpi")
	public void deviceSizesAndOrientation() {
		Context c = RuntimeEnvironment.getApplication();
		// At hdpi one dp is 1.5 pixels, so 11 dp gives 16.5 and rounds to 17, 17 pixels give 11 dp
		// back, and the 640 by 360 dp landscape screen is 960 by 540 pixels.
		assertEquals(17, CLDevice.dpToPixel(c, 11));
		assertEquals(11, CLDevice.pixelToDp(c, 17));
		assertEquals(960, CLDevice.getScreenWidth(c));
		assertEquals(540, CLDevice.getScreenHeight(c));
		assertTrue(CLDevice.isLandscape(c));
		assertFalse(CLDevice.isPortrait(c));
		// a device with no mobile radio and no Wi-Fi is simply not connected
		ConnectivityManager cm = (ConnectivityManager)c.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
		assertFalse(CLDevice.isConnectedNetwork(c));
	}

	// C10: CLTick
	@Test
	public void tickMeasuresTotalAndLap() throws Exception {
		CLTick t = new CLTick("tag", "post");
		t.start();
		Thread.sleep(60);
		t.lap();
		float first = t.lapTime();
		// Times are in seconds, so a 60 ms sleep gives at least 0.06.
		assertTrue(first >= 0.06f);
		Thread.sleep(30);
		t.lapLogTime();
		assertTrue(t.lapTime() >= 0.03f && t.lapTime() < t.totalTime());
		// The total should equal the two laps together, within 2 ms.
		assertEquals(t.totalTime(), first + t.lapTime(), 0.002f);
	}

	// C10: CLUtil
	@Test
	public void utilFindsResourcesAndReleasesViews() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// Names resolve to the app's generated R ids, and an unknown name gives 0.
		assertEquals(net.elleria.CamiCalc.pro.R.id.LayMain, CLUtil.getResId(a, "LayMain"));
		assertEquals(net.elleria.CamiCalc.pro.R.drawable.digit_7, CLUtil.getResDraw(a, "digit_7"));
		assertEquals(0, CLUtil.getResDraw(a, "nothing"));
		FrameLayout root = new FrameLayout(a);
		View child = new View(a);
		child.setBackgroundColor(0xFF00FF00);
		child.setOnClickListener(v -> { });
		child.setTag("t");
		root.addView(child);
		a.setContentView(root);
		// Emptying the content view also clears the removed child's background, tag and click
		// listener.
		CLUtil.destroyChildViews(a);
		assertEquals(0, root.getChildCount());
		assertNull(child.getBackground());
		assertNull(child.getTag());
		assertFalse(child.hasOnClickListeners());
	}

	// C10: CLAnimationListener
	@Test
	public void animationEventsReachTheListenerThroughTheLooper() {
		List<Integer> seen = new ArrayList<>();
		CLAnimationListener l = new CLAnimationListener("obj", 1, 2);
		AlphaAnimation an = new AlphaAnimation(0, 1);
		// A start reported before any listener is set is not lost: it arrives first, with the
		// later repeat and end, once the looper runs, and the sender passed on is the
		// CLAnimationListener itself.
		l.onAnimationStart(an);
		l.setListener((who, what) -> seen.add(who == l ? what : -1));
		assertTrue(seen.isEmpty());
		l.onAnimationRepeat(an);
		l.onAnimationEnd(an);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of(CLAnimationListener.START, CLAnimationListener.REPEAT, CLAnimationListener.END), seen);
	}
}
