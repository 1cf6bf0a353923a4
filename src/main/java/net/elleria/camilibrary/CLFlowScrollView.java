/*
 * Wraps a vertical ScrollView so that one touch listener and the scroll callbacks together tell
 * scrolling apart from taps, and report both to a single listener. A press sets isPress and
 * reports a pressed draw state. Any scroll during the press marks isScroll and withdraws that
 * state. On release, a scroll starts a poll every TICK_DELAY milliseconds that fires
 * onScrollStopped once the offset holds still. A release with no scroll reports onClicked with
 * indexTouch, a public slot number that the owning view sets.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

//----------------------------------------------------------------------------------------
public class CLFlowScrollView extends ScrollView
{
    //----------------------------------------------------------------------------------------
    private final int TICK_DELAY = 50;
    private ICLFlowScrollViewListener Listener = null;
    /**
     * While true, the touch listener consumes every event, so the ScrollView never scrolls and no
     * press, click or draw state is reported.
     */
    private boolean isLock = false;
    /**
     * Scroll offset taken at the press and again at each stop poll; a poll that finds the same
     * offset ends the scroll.
     */
    private int initPos;
    private int initMouse;
    private boolean isPress = false;
    /**
     * Set on the first scroll change during a press and cleared only by the stop poll, so it stays
     * true through a fling after release.
     */
    private boolean isScroll = false;
    /**
     * True while a pressed draw state has been reported and not yet withdrawn, so each true report
     * is paired with one false report.
     */
    private boolean isState = false;
    /**
     * Slot of the touched cell for the current gesture, or -1 when none; reset after every release
     * or cancel.
     */
    public int indexTouch = -1;

    //----------------------------------------------------------------------------------------
    public interface ICLFlowScrollViewListener
    {
        void onSizeChanged(CLFlowScrollView scrollView, int w, int h, int oldw, int oldh);
        void onScrollChanged(CLFlowScrollView scrollView, int x, int y, int oldx, int oldy);
        void onScrollStopped(CLFlowScrollView scrollView);
        void onClicked(CLFlowScrollView scrollView, int index);
        void onDrawState(CLFlowScrollView scrollView, boolean isPressed);
    }

    //----------------------------------------------------------------------------------------
    public CLFlowScrollView(Context context)
    {
        super(context);
        init();
    }

    //----------------------------------------------------------------------------------------
    @Override
    protected void onDetachedFromWindow()
    {
        // Dropping the listener stops callbacks after detach; every callback site checks it for
        // null, including a stop poll that is still queued.
        Listener = null;
        super.onDetachedFromWindow();
    }

    //----------------------------------------------------------------------------------------
    private void init()
    {
        setVerticalScrollBarEnabled(false);
        setOverScrollMode(OVER_SCROLL_NEVER);
        // Returning true from an OnTouchListener keeps the event from the ScrollView's own
        // handling, which is how the scroll lock works.
        setOnTouchListener(onTouch);
    }

    //----------------------------------------------------------------------------------------
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        if (Listener != null)
            Listener.onSizeChanged(this, w, h, oldw, oldh);
    }

    //----------------------------------------------------------------------------------------
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Only the first scroll change of a press counts: it turns the press into a scroll and
        // withdraws the pressed state, so a drag never ends in a click.
        if (this.isPress && !this.isScroll)
        {
            this.isScroll = true;
            if (this.isState) {
                this.isState = false;
                if (this.Listener != null) this.Listener.onDrawState(this, false);
            }
        }
        if (Listener != null)
            Listener.onScrollChanged(this, l, t, oldl, oldt);
    }

    //----------------------------------------------------------------------------------------
    public void setListener(ICLFlowScrollViewListener listener)
    {
        Listener = listener;
    }

    //----------------------------------------------------------------------------------------
    public void setScrollLock(boolean lock)
    {
        this.isLock = lock;
    }

    //----------------------------------------------------------------------------------------
    public boolean isScrolling()
    {
        return isScroll;
    }

    //----------------------------------------------------------------------------------------
    private Runnable onDetectStop = new Runnable()
    {
        @Override
        public void run()
        {
            // A new press suspends polling; the next release restarts it if isScroll is still set.
            if (isPress == false)
            {
                // Compares against the offset from the previous tick, 50 ms earlier; any movement,
                // including a fling, schedules another tick.
                if (initPos - getScrollY() == 0)
                {
                    isScroll = false;
                    if (Listener != null)
                        Listener.onScrollStopped(CLFlowScrollView.this);
                }
                else
                {
                    initPos = getScrollY();
                    postDelayed(onDetectStop, TICK_DELAY);
                }
            }
        }
    };

    //----------------------------------------------------------------------------------------
    private View.OnTouchListener onTouch = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (isLock)
                return true;
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                isPress = true;
                // A press that catches a running scroll skips the pressed state, and because
                // isScroll stays set, its release resumes stop polling rather than reporting a
                // click.
                if (isScroll)
                    return false;
                initPos = getScrollY();
                initMouse = (int)event.getY();
                if (Listener != null) {
                    isState = true;
                    Listener.onDrawState(CLFlowScrollView.this, true);
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP
                    || event.getAction() == MotionEvent.ACTION_CANCEL) {
                isPress = false;
                if (Listener != null && isState)
                {
                    isState = false;
                    Listener.onDrawState(CLFlowScrollView.this, false);
                }
                if (isScroll)
                {
                    initPos = getScrollY();
                    postDelayed(onDetectStop, TICK_DELAY);
                }
                else if (Listener != null && event.getAction() == MotionEvent.ACTION_UP)
                {
                    // A release with no scroll counts as a click, a cancel does not; indexTouch
                    // holds the touched cell slot, or -1 if none.
                    Listener.onClicked(CLFlowScrollView.this, indexTouch);
                }
                indexTouch = -1;
            }
            return false;
        }
    };
}
//----------------------------------------------------------------------------------------
