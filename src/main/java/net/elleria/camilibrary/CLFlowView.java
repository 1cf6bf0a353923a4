/*
 * Builds a scrolling cell carousel: a hidden CLFlowScrollView with a tall empty inner layout
 * supplies a scroll offset, and every scroll change runs arrangeViews, which turns that offset
 * into a fractional item position. A fixed pool of CountCell cell views, one per slot around the
 * center, is reused: assignViews maps item indexes onto free cells and asks the listener to fill
 * them through onAppeared. Each cell is posed by interpolating its slot's property toward the
 * property of the slot before it. Stops snap to the nearest item, taps on side cells scroll that
 * item to the center, and cycle mode wraps indexes around MaxIndex. setListener must come before
 * setCellCount, which loads the cells.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

//----------------------------------------------------------------------------------------
public class CLFlowView extends CLSmartLayout implements CLFlowScrollView.ICLFlowScrollViewListener
{
    //----------------------------------------------------------------------------------------
    public int MaxIndex;
    /**
     * Scroll distance for one item step, after getResize scaling; the scroll offset divided by
     * this gives the fractional item position.
     */
    public int Sensitive;
    public int IndexCenter;
    public boolean isCycleMode;
    private CLSmartLayout slInside;
    private CLFlowScrollView svScroll;
    private ICLFlowViewListener Listener = null;
    /**
     * Raw item index shown in slot 0; it may be negative or past MaxIndex, and getIndex wraps or
     * rejects it.
     */
    public int IndexStart;
    /**
     * Number of slots, 2 * num - 1 after setCellCount succeeds and 0 otherwise; the center slot is
     * CountCell / 2.
     */
    public int CountCell;
    /**
     * Parallel to alCoverPos: cell i shows item alCoverPos[i], or nothing when that entry is -1.
     */
    private ArrayList<View> alCoverView;
    private ArrayList<Integer> alCoverPos;
    private ArrayList<CLFlowProperty> alProperty;
    /**
     * Percent of a step at which the center transition passes through the sub properties.
     */
    private int SubRate;
    private CLFlowProperty fpPropSubU;
    private CLFlowProperty fpPropSubD;
    /**
     * Scroll span of one full pass over the items; in cycle mode ScrExtra is padding on each side
     * of it and a multiple of it.
     */
    private int ScrRange;
    private int ScrExtra;
    private MotionEvent mME;
    private int ClickIndex;
    private Handler hPostRun;

    //----------------------------------------------------------------------------------------
    public interface ICLFlowViewListener
    {
        /**
         * Called once per slot by setCellCount with positions 1 - num to num - 1, where 0 is the
         * center; the listener returns the cell and fills refProperty with that slot's look.
         */
        View onLoadCell(CLFlowView flowView, int position, CLFlowProperty refProperty);
        /**
         * Called whenever a cell is given a new item, so the listener can fill it with that item's
         * content.
         */
        void onAppeared(CLFlowView flowView, int index, View vCell);
        void onPositionChanged(CLFlowView flowView, int relativePos, int percentRate, View vCell);
        void onScrollStoped(CLFlowView flowView, int index, View vCell);
        void onClicked(CLFlowView flowView, int centerIndex, View centerCell);
        void onDrawState(CLFlowView flowView, int centerIndex, boolean isPressed, View centerCell);
    }

    //----------------------------------------------------------------------------------------
    public CLFlowView(Context context)
    {
        super(context);
        initView(context);
    }

    //----------------------------------------------------------------------------------------
    public CLFlowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    //----------------------------------------------------------------------------------------
    public CLFlowView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    //----------------------------------------------------------------------------------------
    @Override
    protected void onDetachedFromWindow()
    {
        Listener = null;
        super.onDetachedFromWindow();
    }

    //----------------------------------------------------------------------------------------
    private void initView(Context c)
    {
        //----------------------------------------------------
        hPostRun = new Handler();
        setChildBase(1000, 1000);
        setChildArrange("C,C");
        MaxIndex = 0;
        Sensitive = (int)getResize(c, 120.0F);
        isCycleMode = false;
        fpPropSubU = null;
        fpPropSubD = null;
        alCoverView = new ArrayList<>();
        alCoverPos = new ArrayList<>();
        alProperty = new ArrayList<>();

        //----------------------------------------------------
        svScroll = new CLFlowScrollView(c);
        svScroll.setListener(this);
        // The scroll view is added first, so the cells added later by setCellCount are drawn above
        // it.
        addView(svScroll);
        LayoutParams lpScroll = (LayoutParams)svScroll.getLayoutParams();
        lpScroll.setFrame("0,0,*,*,WH");

        //----------------------------------------------------
        slInside = new CLSmartLayout(c);
        svScroll.addView(slInside);
    }

    //----------------------------------------------------------------------------------------
    private void clearArray()
    {
        // Cells are children of this layout, not of the scroll view, so they are removed here
        // before the lists are emptied.
        for (int i = 0; i < alCoverView.size(); i ++)
            removeView(alCoverView.get(i));
        alCoverView.clear();
        alCoverPos.clear();
        alProperty.clear();
    }

    //----------------------------------------------------------------------------------------
    private void changeSize()
    {
        int nInnerH = 0;
        if (isCycleMode)
        {
            ScrRange = MaxIndex * Sensitive;
            // ScrExtra is about 50 view heights rounded down to a whole number of ScrRange, so an
            // offset taken modulo ScrRange survives the shift in arrangeViews; for height 800 and
            // ScrRange 600, 40000 / 600 = 66, giving 39600.
            ScrExtra = ScrRange > 0 ? svScroll.getHeight() * 50 / ScrRange * ScrRange : 0;
            nInnerH = ScrRange + ScrExtra * 2;
        }
        else
        {
            // Item 0 sits at offset 0 and the last item at (MaxIndex - 1) * Sensitive; with one
            // item the range is 0.
            ScrRange = (MaxIndex - 1) * Sensitive;
            nInnerH = ScrRange;
        }
        // The inner layout is one viewport taller than the range, so the largest scroll offset
        // equals nInnerH.
        slInside.setRealHeight(svScroll.getHeight() + nInnerH);
        LayoutParams lpScroll = (LayoutParams)svScroll.getLayoutParams();
        lpScroll.measureToView(svScroll);
        svScroll.requestLayout();
    }

    //----------------------------------------------------------------------------------------
    private int findIndex(int index)
    {
        // Negative indexes never match, so free entries holding -1 are never returned as items.
        if (index >= 0)
        {
            for (int i = 0; i < alCoverPos.size(); i ++)
            {
                Integer j = alCoverPos.get(i);
                if (j.intValue() == index)
                    return i;
            }
        }
        return -1;
    }

    //----------------------------------------------------------------------------------------
    private int findPos(View v)
    {
        int nRet = -1;
        for (int i = 0; i < alCoverView.size(); i ++)
        {
            if (v == alCoverView.get(i))
            {
                // The slot is the cell's item index minus IndexStart.
                nRet = alCoverPos.get(i) - IndexStart;
                // Cycle mode keeps item indexes wrapped, so the slot is wrapped the same way.
                if (isCycleMode)
                    nRet = getIndex(nRet);
                break;
            }
        }
        return nRet;
    }

    //----------------------------------------------------------------------------------------
    private int findEmptySlot()
    {
        for (int i = 0; i < alCoverPos.size(); i ++)
        {
            Integer j = alCoverPos.get(i);
            if (j.intValue() < 0)
                return i;
        }
        return -1;
    }

    //----------------------------------------------------------------------------------------
    private int getIndex(int i)
    {
        // Maps a raw index to an item index or -1: with MaxIndex 5, cycle mode turns -2 into (-2 %
        // 5 + 5) % 5 = 3 and 7 into 2, while non-cycle mode rejects both.
        if (MaxIndex == 0)
            i = -1;
        else if (isCycleMode)
            i = (i % MaxIndex + MaxIndex) % MaxIndex;
        else if (i < 0 || i >= MaxIndex)
            i = -1;
        return i;
    }

    //----------------------------------------------------------------------------------------
    private boolean isIndexInSight(int index)
    {
        if (index >= 0)
        {
            if (isCycleMode)
            {
                // Circular distance from the center item: with MaxIndex 10, CountCell 5 and center
                // 9, index 1 gives 8, then |8 - 10| = 2, which is within 5 / 2 = 2.
                int nDelta = Math.abs(getIndex(IndexStart + CountCell / 2) - index);
                if (nDelta <= CountCell / 2)
                    return true;
                nDelta = Math.abs(nDelta - MaxIndex);
                if (nDelta <= CountCell / 2)
                    return true;
            }
            else if (index < MaxIndex && index >= IndexStart
                    && index < IndexStart + alCoverView.size())
                return true;
        }
        return false;
    }

    //----------------------------------------------------------------------------------------
    private void assignViews()
    {
        // First frees each cell whose item has left view and hides it with alpha 0, so the second
        // pass has cells to hand out.
        for (int i = 0; i < CountCell; i ++)
        {
            int index = alCoverPos.get(i);
            if (isIndexInSight(index) == false)
            {
                alCoverView.get(i).setAlpha(0);
                alCoverPos.set(i, -1);
            }
        }
        for (int i = 0; i < CountCell; i ++)
        {
            // Each slot's item that has no cell takes the first free one and is announced through
            // onAppeared; items that already have a cell keep it, so only newly visible items are
            // reloaded.
            int index = getIndex(IndexStart + i);
            if (isCycleMode == false && (index < 0 || index >= MaxIndex))
                continue;
            int pos = findIndex(index);
            if (pos >= 0)
                continue;
            pos = findEmptySlot();
            if (pos >= 0)
            {
                alCoverPos.set(pos, index);
                if (Listener != null)
                    Listener.onAppeared(this, index, alCoverView.get(pos));
            }
        }
    }

    //----------------------------------------------------------------------------------------
    private void arrangeViews()
    {
        float ptCurrent;
        View vTopMost = null;
        if (isCycleMode)
        {
            int nCurY = svScroll.getScrollY();
            // Outside the middle band the offset is moved back into it without changing the
            // position, because ScrExtra is a multiple of ScrRange: 500 becomes 500 % 600 + 39600
            // = 40100, and 40100 % 600 is still 500. The scrollTo raises another scroll change,
            // which re-enters this method.
            if (ScrRange > 0 && (nCurY < ScrExtra || nCurY > ScrExtra + ScrRange))
                svScroll.scrollTo(0, (nCurY % ScrRange) + ScrExtra);
            ptCurrent = ScrRange > 0 ? (svScroll.getScrollY() % ScrRange) : 0;
        }
        else
        {
            ptCurrent = svScroll.getScrollY();
        }
        // step_rate is the fraction of a step past the current item, and IndexStart is the whole
        // part minus half the slots: 300 / 120 = 2.5 gives step_rate 0.5 and, with CountCell 5,
        // IndexStart 0.
        float step_rate = ptCurrent / (float)Sensitive - (int)(ptCurrent / (float)Sensitive);
        IndexStart = (int)(ptCurrent / (float)Sensitive) - CountCell / 2;
        // Casting truncates toward zero, so a negative position yields a negative fraction; adding
        // 1 and lowering IndexStart turns this into a floor, so -0.3 becomes 0.7 with IndexStart
        // one lower.
        if (step_rate < 0)
        {
            step_rate += 1;
            --IndexStart;
        }
        assignViews();

        // Cells are processed from both ends toward the center so the center cell ends up on top
        for (int i = 0; i < CountCell; i++)
        {
            // For CountCell 5 this visits slots 0, 4, 1, 3, 2.
            int n = i % 2 == 0 ? i / 2 : CountCell - i / 2 - 1;
            int index = getIndex(IndexStart + n);
            int pos = findIndex(index);
            if (pos < 0)
                continue;
            View vCell = alCoverView.get(pos);
            CLFlowProperty fpProp = alProperty.get(n), fpNext = null;
            // Slot 0 has no earlier slot to move toward, so its cell is hidden once any fraction
            // is reached; getProperty receives a null target only when step_rate is 0.
            if (n == 0)
            {
                if (step_rate > 0)
                {
                    vCell.setAlpha(0);
                    continue;
                }
            }
            else
                fpNext = alProperty.get(n - 1);
            vCell.bringToFront();
            // Whole percent of the step, 0 to 99.
            int pt = (int)(100 * step_rate);
            CLFlowProperty fpRet = null;
            // With sub properties set, the center slot moves in two stages: up to SubRate percent
            // from its own look to fpPropSubU, then from fpPropSubU to the previous slot's look.
            // With SubRate 30 and pt 60 it is (60 - 30) / 70, about 0.43, into the second stage.
            // The slot after the center mirrors this with fpPropSubD, splitting at 100 - SubRate.
            if (fpPropSubU != null && n == CountCell / 2)
                if (pt <= SubRate)
                    fpRet = fpProp.getProperty(fpPropSubU, (float)pt / SubRate);
                else
                    fpRet = fpPropSubU.getProperty(fpNext, (float)(pt - SubRate) / (100 - SubRate));
            else if (fpPropSubD != null && n == CountCell / 2 + 1)
                if (pt <= 100 - SubRate)
                    fpRet = fpProp.getProperty(fpPropSubD, (float)pt / (100 - SubRate));
                else
                    fpRet = fpPropSubD.getProperty(fpNext, (float)(pt - (100 - SubRate)) / SubRate);
            else
                fpRet = fpProp.getProperty(fpNext, step_rate);
            LayoutParams lpCell = (LayoutParams)vCell.getLayoutParams();
            lpCell.setFrame(LayoutParams.FRAME_X, String.format("%dC", (int)fpRet.PosX));
            lpCell.setFrame(LayoutParams.FRAME_Y, String.format("%dC", (int)fpRet.PosY));
            lpCell.applyToView(vCell);
            vCell.setAlpha(fpRet.Alpha);
            vCell.setScaleX(fpRet.ScaleX);
            vCell.setScaleY(fpRet.ScaleY);
            vCell.setRotationX(fpRet.AngleX);
            vCell.setRotationY(fpRet.AngleY);
            vCell.setRotation(fpRet.AngleZ);
            // Slot offset from the center, moved back by one past half a step because the item is
            // then nearer the previous slot; with CountCell 5 and step_rate 0.7, slot 3 gets 0 and
            // becomes the center.
            int nRel = n - CountCell / 2;
            if (step_rate > 0.5)
                --nRel;
            if (nRel == 0)
            {
                IndexCenter = getIndex(IndexStart + n);
                vTopMost = vCell;
            }
            // percentRate is the signed distance, in percent of a step, from the slot counted in
            // nRel: step_rate 0.7 gives 30 (not yet there) and 0.2 gives -20 (already past).
            pt = pt >= 50 ? (100 - pt) : -pt;
            if (Listener != null)
                Listener.onPositionChanged(this, nRel, pt, vCell);
        }
        // Raising the centered cell last puts it above every cell raised after it in the loop.
        if (vTopMost != null)
            vTopMost.bringToFront();
    }

    //----------------------------------------------------------------------------------------
    public void onSizeChanged(CLFlowScrollView v, int w, int h, int oldw, int oldh)
    {
        // A new viewport height changes ScrExtra and the inner height, so the range is rebuilt
        // before the cells are placed.
        changeSize();
        arrangeViews();
    }

    //----------------------------------------------------------------------------------------
    public void onScrollChanged(CLFlowScrollView v, int l, int t, int oldl, int oldt)
    {
        arrangeViews();
    }

    //----------------------------------------------------------------------------------------
    public void onScrollStopped(CLFlowScrollView v)
    {
        // Snaps to the item that arrangeViews last marked as centered; the listener is called
        // right after the snap starts.
        scrollToIndex(IndexCenter, true);
        if (Listener != null)
            Listener.onScrollStoped(this, IndexCenter, getCellView(IndexCenter));
    }

    //----------------------------------------------------------------------------------------
    public void onClicked(CLFlowScrollView v, int pos)
    {
        //------------------------------------------------
        if (pos < 0)
            return;

        //------------------------------------------------
        if (pos == CountCell / 2)
        {
            if (Listener != null)
                Listener.onClicked(this, IndexCenter, getCellView(IndexCenter));
        }
        else
        {
            // A tap on any other slot brings that slot's item to the center instead, and the
            // scroll runs from a handler post 10 ms later rather than inside the touch callback.
            ClickIndex = getIndex(IndexStart + pos);
            hPostRun.postDelayed(onPostClick, 10);
        }
    }

    //----------------------------------------------------------------------------------------
    public void onDrawState(CLFlowScrollView v, boolean isPress)
    {
        // Only presses that began on the center slot change its draw state.
        if (svScroll.indexTouch == CountCell / 2 && Listener != null)
            Listener.onDrawState(this, IndexCenter, isPress, getCellView(IndexCenter));
    }

    //----------------------------------------------------------------------------------------
    private Runnable onPostClick = new Runnable()
    {
        @Override
        public void run()
        {
            scrollToIndex(ClickIndex, true);
        }
    };

    //----------------------------------------------------------------------------------------
    private View.OnTouchListener onTouchCell = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                // If the down reaches several overlapping cells, the slot nearest the center is
                // kept; with CountCell 5, the starting -1 is 3 slots from center 2, so any cell
                // replaces it.
                int nIndex = findPos(v);
                if (Math.abs(nIndex - (CountCell / 2))
                        < Math.abs((svScroll.indexTouch) - (CountCell / 2)))
                    svScroll.indexTouch = nIndex;
            }
            return false;
        }
    };

    //----------------------------------------------------------------------------------------
    public void setListener(ICLFlowViewListener listener)
    {
        Listener = listener;
    }

    //----------------------------------------------------------------------------------------
    public void setFlowViewBase(int base_w, int base_h)
    {
        setChildBase(base_w, base_h);
    }

    //----------------------------------------------------------------------------------------
    public void setCellCount(int num, int width, int height)
    {
        // Old cells are dropped first; without a listener, or with num below 1, the view is left
        // with no cells and CountCell 0.
        clearArray();
        CountCell = 0;
        if (num < 1 || Listener == null)
            return;
        // num 3 loads positions -2 to 2; list entry i + num - 1 holds position i, so position 0
        // lands on slot CountCell / 2.
        for (int i = 1 - num; i < num; i ++)
        {
            CLFlowProperty fpProp = new CLFlowProperty();
            View vCell = Listener.onLoadCell(this, i, fpProp);
            alCoverView.add(vCell);
            alCoverPos.add(-1);
            alProperty.add(fpProp);
            addView(vCell);
            vCell.setOnTouchListener(onTouchCell);
            LayoutParams lpCell = (LayoutParams)vCell.getLayoutParams();
            lpCell.setFrame(String.format("C,C,%d,%d", width, height));
            lpCell.applyToView(vCell);
        }
        // CountCell is set only after the lists are filled, because arrangeViews walks that many
        // entries.
        CountCell = num * 2 - 1;
        arrangeViews();
        // The initial center is reported through onScrollStoped, as it would be after a stop.
        if (Listener != null)
            Listener.onScrollStoped(this, IndexCenter, getCellView(IndexCenter));
    }

    //----------------------------------------------------------------------------------------
    public void setCycleMode(boolean on)
    {
        isCycleMode = on;
        changeSize();
        arrangeViews();
    }

    //----------------------------------------------------------------------------------------
    public void setMaxIndex(int max)
    {
        // Frees every cell, so each visible item is announced again through onAppeared under the
        // new count.
        MaxIndex = max;
        for (int i = 0; i < CountCell; i ++)
            alCoverPos.set(i, -1);
        changeSize();
        arrangeViews();
    }

    //----------------------------------------------------------------------------------------
    public void redrawCells()
    {
        // Marking every cell free makes assignViews call onAppeared again for each visible item,
        // which refreshes its content.
        for (int i = 0; i < CountCell; i ++)
            alCoverPos.set(i, -1);
        arrangeViews();
    }

    //----------------------------------------------------------------------------------------
    public void redrawCenterCell()
    {
        // Frees only the centered item's cell, so only that item is reloaded; nothing happens when
        // it has no cell.
        int nIdx = findIndex(getIndex(IndexCenter));
        if (nIdx >= 0)
        {
            alCoverPos.set(nIdx, -1);
            arrangeViews();
        }
    }

    //----------------------------------------------------------------------------------------
    public void setSensitivity(int sens)
    {
        // Converted with getResize like the default; the range is rebuilt because it scales with
        // Sensitive.
        Sensitive = (int)getResize(getContext(), sens);
        changeSize();
        arrangeViews();
    }

    //----------------------------------------------------------------------------------------
    public void setScrollLock(boolean lock)
    {
        svScroll.setScrollLock(lock);
    }

    //----------------------------------------------------------------------------------------
    public void scrollToIndex(int i, boolean isAnimation)
    {
        // Indexes outside 0 to MaxIndex - 1 are ignored; in cycle mode the target lies in the
        // middle band after ScrExtra.
        if (i >= 0 && i < MaxIndex)
        {
            int pos = i * Sensitive + (isCycleMode ? ScrExtra : 0);
            if (isAnimation)
            {
                if (isCycleMode)
                {
                    // The closer of the target and its copy one range later is used: with
                    // Sensitive 120, ScrRange 600, ScrExtra 39600 and scrollY 40140, item 0 at
                    // 39600 is 540 away but 40200 is only 60 away, and 40200 % 600 still shows
                    // item 0.
                    int offPrev = Math.abs(pos - svScroll.getScrollY());
                    int offNext = Math.abs(pos - svScroll.getScrollY() + ScrRange);
                    if (offPrev > offNext)
                        pos += ScrRange;
                }
                svScroll.smoothScrollTo(0, pos);
            } else
                svScroll.scrollTo(0, pos);
        }
    }

    //----------------------------------------------------------------------------------------
    public View getCellView(int index)
    {
        // Null when the item has no cell; an assigned cell may still be hidden, as slot 0 is
        // during a partial step.
        int pos = findIndex(getIndex(index));
        if (pos < 0)
            return null;
        return alCoverView.get(pos);
    }

    //----------------------------------------------------------------------------------------
    public boolean isCellVisible(int index)
    {
        return findIndex(getIndex(index)) >= 0;
    }

    //----------------------------------------------------------------------------------------
    public boolean isScrolling()
    {
        return svScroll.isScrolling();
    }

    //----------------------------------------------------------------------------------------
    public void setCenterSubProperty(int rate, CLFlowProperty propU, CLFlowProperty propD)
    {
        // Takes effect at the next arrangeViews; a null property turns off the two-stage move on
        // that side.
        SubRate = rate;
        fpPropSubU = propU;
        fpPropSubD = propD;
    }
}
//----------------------------------------------------------------------------------------
