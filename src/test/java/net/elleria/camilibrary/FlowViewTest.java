/*
 * Tests of CLFlowView, a vertically dragged strip of cells that snaps to a centre index. build()
 * installs a listener that places each loaded position at 300 pixels per step, with position 0 at
 * full scale and the rest at half. The listener tags each appearing cell with its index and logs
 * stop, click and press callbacks in seen. Setup ends stopped on index 0, which is checked before
 * the log is cleared. Gestures go through dispatchTouchEvent with hand-made timestamps, and the
 * main looper is idled so scroll animations complete.
 */
package net.elleria.camilibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FlowViewTest {

	Activity a;
	CLFlowView flow;
	/**
	 * Callback log that tests compare against exact sequences; cleared after setup.
	 */
	final List<String> seen = new ArrayList<>();

	@Before
	public void build() {
		a = Robolectric.buildActivity(Activity.class).setup().get();
		flow = new CLFlowView(a);
		flow.setListener(new CLFlowView.ICLFlowViewListener() {
			public View onLoadCell(CLFlowView f, int position, CLFlowProperty prop) {
				prop.setPos(position * 300, 0);
				prop.setScale(position == 0 ? 1f : 0.5f, position == 0 ? 1f : 0.5f);
				return new View(a);
			}
			public void onAppeared(CLFlowView f, int index, View cell) {
				cell.setTag(index);
			}
			public void onPositionChanged(CLFlowView f, int rel, int rate, View cell) { }
			public void onScrollStoped(CLFlowView f, int index, View cell) {
				seen.add("stopped " + index + " " + (cell == null ? null : cell.getTag()));
			}
			public void onClicked(CLFlowView f, int index, View cell) {
				seen.add("clicked " + index + " " + cell.getTag());
			}
			public void onDrawState(CLFlowView f, int index, boolean pressed, View cell) {
				seen.add("pressed " + pressed);
			}
		});
		a.setContentView(flow);
		// Ten items, indexes 0 to 9, shown by two cells of 200 by 200 pixels.
		flow.setMaxIndex(10);
		flow.setCellCount(2, 200, 200);
		idle(0);
		assertEquals(List.of("stopped 0 0"), seen);
		seen.clear();
	}

	static void idle(int ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	void touch(long down, long at, int action, float y) {
		// Every touch lies on the view's vertical centre line, and at is an offset from the down
		// time, so one gesture can span two seconds.
		flow.dispatchTouchEvent(MotionEvent.obtain(down, down + at, action, flow.getWidth() / 2f, y, 0));
	}

	// C3
	@Test
	public void cellsFollowTheScrollAndSnapToTheNearest() {
		assertEquals(0, flow.IndexCenter);
		assertEquals(0, flow.getCellView(0).getTag());
		assertTrue(flow.isCellVisible(1));
		assertFalse(flow.isCellVisible(9));
		flow.scrollToIndex(4, false);
		idle(0);
		assertEquals(4, flow.IndexCenter);
		assertEquals(4, flow.getCellView(4).getTag());
		assertEquals(5, flow.getCellView(5).getTag());
		// The centred cell is drawn larger than its neighbour.
		assertTrue(flow.getCellView(4).getScaleX() > flow.getCellView(5).getScaleX());
		assertFalse(flow.isCellVisible(6));
		// An index at or past the max is ignored, leaving the centre at 4.
		flow.scrollToIndex(10, false);
		idle(0);
		assertEquals(4, flow.IndexCenter);
		// a drag of 1.4 steps down the list, held still before release, settles one step on
		long down = SystemClock.uptimeMillis();
		float y = flow.getHeight() / 2f;
		touch(down, 0, MotionEvent.ACTION_DOWN, y);
		for (int i = 1; i <= 10; i++)
			touch(down, i * 30, MotionEvent.ACTION_MOVE, y - flow.Sensitive * 1.4f * i / 10);
		// The same spot again 1.7 s later, then the up 10 ms after that, so the release carries no
		// speed.
		touch(down, 2000, MotionEvent.ACTION_MOVE, y - flow.Sensitive * 1.4f);
		touch(down, 2010, MotionEvent.ACTION_UP, y - flow.Sensitive * 1.4f);
		idle(2000);
		assertEquals(5, flow.IndexCenter);
		assertTrue(seen.toString(), seen.contains("stopped 5 5"));
		assertFalse(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("clicked")));
	}

	@Test
	public void cycleModeWrapsAround() {
		flow.setCycleMode(true);
		flow.scrollToIndex(0, false);
		idle(0);
		assertEquals(0, flow.IndexCenter);
		assertTrue(flow.isCellVisible(9));
		// In cycle mode, index -1 wraps to the last item, 9, and index 10 below wraps to 0.
		assertEquals(9, flow.getCellView(-1).getTag());
		// The animated scroll needs the 2 s of looper time that follow to finish.
		flow.scrollToIndex(9, true);
		idle(2000);
		assertEquals(9, flow.IndexCenter);
		assertEquals(0, flow.getCellView(10).getTag());
		// with no items, and then with no cells, the view stays empty and usable
		flow.setMaxIndex(0);
		assertFalse(flow.isCellVisible(0));
		flow.setCellCount(0, 200, 200);
		flow.setMaxIndex(5);
		flow.scrollToIndex(2, false);
		idle(0);
		// With zero cells there is no view, even for the centred index.
		assertNull(flow.getCellView(2));
	}

	@Test
	public void cycleModeTapOnASideCellAcrossTheWrapBringsItToTheCentre() {
		// Seven items, so the cell to the left of index 0 is 6, across the wrap.
		flow.setMaxIndex(7);
		flow.setCycleMode(true);
		flow.scrollToIndex(0, false);
		idle(0);
		Rect left = new Rect();
		flow.getCellView(6).getHitRect(left);
		// Cell 6 lies wholly left of cell 0, so a tap at its centre hits the side cell rather than
		// the centre one.
		assertTrue(left.right <= flow.getCellView(0).getLeft());
		long down = SystemClock.uptimeMillis();
		flow.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, left.centerX(), left.centerY(), 0));
		flow.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, left.centerX(), left.centerY(), 0));
		idle(2000);
		// Tapping a side cell scrolls it to the centre and raises no click.
		assertEquals(6, flow.IndexCenter);
		assertFalse(seen.toString(), seen.stream().anyMatch(s -> s.startsWith("clicked")));
	}

	@Test
	public void tappingTheCentreCellClicksIt() {
		flow.scrollToIndex(3, false);
		idle(0);
		long down = SystemClock.uptimeMillis();
		float y = flow.getHeight() / 2f;
		touch(down, 0, MotionEvent.ACTION_DOWN, y);
		touch(down, 50, MotionEvent.ACTION_UP, y);
		idle(100);
		// A tap on the centre cell reports the pressed state on and then off, then the click with
		// the cell's tag.
		assertEquals(List.of("pressed true", "pressed false", "clicked 3 3"), seen);
		flow.setScrollLock(true);
		touch(down, 500, MotionEvent.ACTION_DOWN, y);
		touch(down, 550, MotionEvent.ACTION_UP, y);
		idle(100);
		// With scroll lock on, the same tap adds nothing to the log.
		assertEquals(3, seen.size());
	}
}
