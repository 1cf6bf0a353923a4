/*
 * Robolectric tests that host a CLBoardLayout as an activity's content view, drag it with
 * synthetic touches and check where the attached slide view ends up. build() makes a fresh
 * activity and board before each test and drains the main looper so layout has run. drag() sends a
 * down event and ten evenly spaced moves through dispatchTouchEvent, and optionally an up event,
 * then pumps the looper between real sleeps so settling can finish. Every position check relies on
 * the looper having been idled first.
 */
package net.elleria.camilibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BoardLayoutTest {

	Activity a;
	CLBoardLayout board;

	@Before
	public void build() {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		board = new CLBoardLayout(a);
		a.setContentView(board);
		idle(0);
	}

	/**
	 * Advances the paused main looper by ms of its own clock, running the layout and animation
	 * messages that fall due; idle(0) runs what is already due without moving the clock.
	 */
	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Drags by dx pixels and, if lift, lets go. */
	void drag(float dx, boolean lift) {
		long down = SystemClock.uptimeMillis();
		// The gesture starts at the board's centre, so it lands on the board whatever the slide's
		// size.
		float x = board.getWidth() / 2f, y = board.getHeight() / 2f;
		board.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// The ten moves are 20 ms apart and each adds a tenth of dx, so dx = -100 reaches -100 at
		// 200 ms.
		for (int i = 1; i <= 10; i++)
			board.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 20, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
		idle(0);
		if (!lift) return;
		// The up event comes 20 ms after the last move at the full offset, so release adds no
		// further distance.
		board.dispatchTouchEvent(MotionEvent.obtain(down, down + 220, MotionEvent.ACTION_UP, x + dx, y, 0));
		// the settling runs on the wall clock
		for (int i = 0; i < 30; i++) {
			try { Thread.sleep(10); } catch (InterruptedException e) { }
			idle(10);
		}
	}

	// C4
	@Test
	public void aDragPansTheSlideAndItSettlesInsideItsBounds() {
		View s = new View(a), cover = new View(a);
		board.attachView(s, cover, 1000, 1000);
		idle(0);
		int w = board.getWidth();
		// A 1000-pixel slide is centred, so its left is half the board width minus 500, while the
		// cover spans the full width.
		assertEquals(w / 2 - 500, s.getLeft());
		assertEquals(w, cover.getWidth());
		assertSame(s, board.getSlideView());
		drag(-100, true);
		// Dragging by -100 moves the slide 100 pixels left, and it stays there after release.
		assertEquals(w / 2 - 600, s.getLeft());
		// past the left edge the slide shows a little of the board, then settles on the edge
		drag(2 * w, false);
		assertTrue(s.getLeft() > 0);
		// A drag of zero distance followed by a release lets the overdragged slide settle back to
		// the edge.
		drag(0, true);
		assertEquals(0, s.getLeft());
		board.setBounceMode(false);
		// With bounce mode off, the same overdrag leaves the slide pinned at the edge.
		drag(2 * w, false);
		assertEquals(0, s.getLeft());
	}

	@Test
	public void aSmallerSlideStaysCentred() {
		View s = new View(a);
		board.attachView(s, null, 100, 80);
		idle(0);
		assertEquals((board.getWidth() - 100) / 2, s.getLeft());
		assertEquals((board.getHeight() - 80) / 2, s.getTop());
		drag(-60, true);
		assertEquals((board.getWidth() - 100) / 2, s.getLeft());
		assertNull(board.getCoverView());
		// fitted to the width, the slide is drawn scaled to fill it
		board.setAutoMinScale(CLBoardLayout.AUTO_MIN_SCALE_WIDTH);
		assertEquals(board.getWidth() / 100f, s.getScaleX(), 0.01f);
		assertEquals(board.getWidth() / 100f, s.getScaleY(), 0.01f);
		idle(0);
		assertEquals(0, s.getLeft());
	}
}
