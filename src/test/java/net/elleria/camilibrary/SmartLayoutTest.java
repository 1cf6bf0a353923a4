package net.elleria.camilibrary;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmartLayoutTest {

	final Context c = RuntimeEnvironment.getApplication();

	@After
	public void displayBack() {
		CLSmartLayout.TestDispW = 0;
		CLSmartLayout.TestDispH = 0;
	}

	/** Lays out a 100 x 100 base in w x h pixels and returns each child's frame as "x,y,w,h". */
	String[] place(int w, int h, String arrange, String... frames) {
		CLSmartLayout l = new CLSmartLayout(c);
		l.setChildBase(100, 100);
		l.setChildArrange(arrange);
		for (String f : frames) {
			View v = new View(c);
			l.addView(v);
			String[] fs = f.split(";");
			if (!fs[0].isEmpty()) ((CLSmartLayout.LayoutParams)v.getLayoutParams()).setFrame(fs[0]);
			if (fs.length > 1) ((CLSmartLayout.LayoutParams)v.getLayoutParams()).setSpace(fs[1]);
		}
		l.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		l.layout(0, 0, w, h);
		String[] r = new String[frames.length];
		for (int i = 0; i < frames.length; i++) {
			View v = l.getChildAt(i);
			r[i] = v.getLeft() + "," + v.getTop() + "," + v.getWidth() + "," + v.getHeight();
		}
		return r;
	}

	// C1: a 100 x 100 base in 200 x 400 pixels scales by 2 and leaves 200 pixels below
	@Test
	public void framesInEveryUnitScaleToTheLayout() {
		assertArrayEquals(new String[] {
				"20,40,60,80",		// plain design units
				"10,20,30,40",		// pixels
				"20,40,20,40",		// percent of the base
				"50,50,100,100",	// centred
				"20,20,140,60",		// width reversed: to the right edge less 20
				"20,20,80,60",		// width to x 50
				"0,0,60,60",		// height equal to width
				"0,0,200,200",		// no frame fills the base
				"30,50,40,60"},		// spaced 5 on every side
				place(200, 400, null, "10,20,30,40", "10P,20P,30P,40P", "10%,20%,10%,20%", "0C,0C,50,50",
						"10,10,20R,30", "10,10,50T,30", "0,0,30,E", "", "10,20,30,40;5"));
		// a nested layout with base 0 takes its parent's base, in calcFrameSize as when laid out
		CLSmartLayout outer = new CLSmartLayout(c), inner = new CLSmartLayout(c);
		outer.setChildBase(100, 100);
		inner.setChildBase(0, 0);
		outer.addView(inner);
		View v = new View(c);
		inner.addView(v);
		((CLSmartLayout.LayoutParams)v.getLayoutParams()).setFrame("10,20,30,40");
		outer.measure(MeasureSpec.makeMeasureSpec(200, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(400, MeasureSpec.EXACTLY));
		outer.layout(0, 0, 200, 400);
		assertEquals(new Rect(20, 40, 80, 120), new Rect(v.getLeft(), v.getTop(), v.getRight(), v.getBottom()));
		assertEquals(new Rect(20, 40, 80, 120), inner.calcFrameSize("10,20,30,40"));
	}

	@Test
	public void flexLettersStretchOrAnchorAgainstTheSpareRoom() {
		// 200 x 400: the spare room is below the base
		assertArrayEquals(new String[] {
				"0,0,100,300",		// H: height takes the spare room
				"0,200,100,100",	// T: kept to the bottom margin
				"0,100,100,100"},	// T and B: centred in the spare room
				place(200, 400, null, "0,0,50,50,H", "0,0,50,50,T", "0,0,50,50,TB"));
		// 400 x 200: the spare room is to the right
		assertArrayEquals(new String[] {
				"200,0,100,100",	// L: kept to the right margin
				"0,0,300,100",		// W: width takes the spare room
				"100,0,100,100"},	// L and R: centred in the spare room
				place(400, 200, null, "0,0,50,50,L", "0,0,50,50,W", "0,0,50,50,LR"));
		// the arrange modes do the same for every child: centre, stretch, spread
		assertArrayEquals(new String[] {"0,100,100,100"}, place(200, 400, "C,C", "0,0,50,50"));
		assertArrayEquals(new String[] {"0,200,100,200"}, place(200, 400, "S,S", "0,50,50,50"));
		assertArrayEquals(new String[] {"0,250,100,100"}, place(200, 400, "C,R", "0,50,50,50"));
	}

	@Test
	public void globalUnitsAndResizeFollowTheDisplay() {
		CLSmartLayout.TestDispW = 360;
		CLSmartLayout.TestDispH = 1200;
		assertEquals(50f, CLSmartLayout.getResize(c, 100), 0.5f);
		assertEquals(200f, CLSmartLayout.getReverse(c, 100), 0.5f);
		assertArrayEquals(new String[] {"0,0,50,200"}, place(200, 400, null, "0,0,100G,100"));
		CLSmartLayout outer = new CLSmartLayout(c);
		outer.setChildBase(200, 100);
		outer.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		assertEquals(100, outer.getMeasuredWidth());
		assertEquals(50, outer.getMeasuredHeight());
		outer.setRealWidth(300);
		outer.measure(MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(1000, MeasureSpec.AT_MOST));
		assertEquals(300, outer.getMeasuredWidth());
		assertEquals(1f, CLSmartLayout.getRateSize(5, 720, 100), 0);
	}

	@Test
	public void listenerHearsTheSizeBeforeChildrenArePlaced() {
		CLSmartLayout l = new CLSmartLayout(c);
		View v = new View(c);
		l.addView(v, new ViewGroup.LayoutParams(0, 0));
		int[] seen = new int[2];
		l.setListener(new CLSmartLayout.ICLSmartLayoutListener() {
			public void onSizeChanged(CLSmartLayout view, int width, int height) {
				seen[0] = width;
				((CLSmartLayout.LayoutParams)v.getLayoutParams()).setFrame("0,0,360,600");
			}
			public void onDrawState(CLSmartLayout view) {
				seen[1]++;
			}
		});
		l.measure(MeasureSpec.makeMeasureSpec(360, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(600, MeasureSpec.EXACTLY));
		l.layout(0, 0, 360, 600);
		assertEquals(360, seen[0]);
		assertEquals(180, v.getWidth());
		l.setPressed(true);
		assertEquals(1, seen[1]);
	}
}
