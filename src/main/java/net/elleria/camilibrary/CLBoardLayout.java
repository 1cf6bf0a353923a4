/*
 * Hosts one content view that the user drags around inside this FrameLayout, scaled from its
 * top-left corner, with an optional cover view stacked above it that stays put. The requested
 * state is a scale (ScaleSet) and a content-space center point (CposSetX/Y). Drags write these
 * values, and adjustSlideViewScaleCenter turns them into margins and a scale on the view, clamping
 * to the edges with a limited overshoot. On release, setTargetScalePosToStable computes the
 * nearest allowed scale and center. makeSlideViewToStable then snapshots the current values and
 * posts onChangeSlideViewToTarget, which blends them into the target frame by frame. attachView
 * must run before anything shows, and nothing is placed until the layout has a nonzero size.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;

/**
 * このクラスは板ビューです<br>
 * <br>
 * スライドするビューを一枚後ろに乗せるレイアウトです。<br>
 * ドラッグでスクロールします。<br>
 * <br>
 * <B>※対応API 14以上（Android4.0）</B><br>
 *
 * <br>
 *
 */
public class CLBoardLayout extends FrameLayout
{
    /** プライベート：フリック時の補正時間のデフォルト値 */
    private static final int DEFAULT_FLING_PERIOD = 0;
    /** プライベート：安定位置へ遷移する時間のデフォルト値 */
    private static final int DEFAULT_STABLE_PERIOD = 150;

    /** プライベート：フレーム間隔(ミリ秒) */
    private static final int FPS_INTERVAL = 5;
    /** プライベート：画面外のオーバーした場合の最小率 */
    private static final float OVER_MIN_SCALE_RATE = 0.7f;
    /** プライベート：画面外ののオーバーした場合の最大率 */
    private static final float OVER_MAX_SCALE_RATE = 1.2f;
    /** プライベート：デフォルト設定値 */
    private static final float DEFAULT_MIN_SCALE = 1.0f;
    /** プライベート：デフォルト設定値 */
    private static final float DEFAULT_MAX_SCALE = 4.0f;
    /** プライベート：デフォルト設定値 */
    private static final float DEFAULT_SENSITIVITY = 8.0f;

    /** 最小拡大率の自動配置をオフにします */
    public static final int AUTO_MIN_SCALE_NONE = 0;
    /** 最小拡大率を横自動配置的に決めます */
    public static final int AUTO_MIN_SCALE_WIDTH = 1;
    /** 最小拡大率を縦自動配置的に決めます */
    public static final int AUTO_MIN_SCALE_HEIGHT = 2;

    /** プライベート：最小率（自動調整前） */
    private float ScaleMin;
    /** プライベート：最大率（自動調整前） */
    private float ScaleMax;

    /** プライベート：現在の位置 */
    private int PosCurX;
    /** プライベート：現在の位置 */
    private int PosCurY;
    /** プライベート：現在の位置 */
    private int PosGapX;
    /** プライベート：現在の位置 */
    private int PosGapY;

    /** プライベート：感度 */
    private float Sensitive;

    /** プライベート：オリジナルサイズ */
    private int SizeOrgX;
    /** プライベート：オリジナルサイズ */
    private int SizeOrgY;
    /** プライベート：現在サイズ */
    private int SizeCurX;
    /** プライベート：現在サイズ */
    private int SizeCurY;
    /** プライベート：現在拡大率 */
    private float ScaleCur;
    /** プライベート：目標拡大率 */
    private float ScaleTar;
    /** プライベート．セット拡大率 */
    private float ScaleSet;
    /** プライベート：現在中心位置 */
    private int CposCurX;
    /** プライベート：現在中心位置 */
    private int CposCurY;
    /** プライベート：目標中心位置 */
    private int CposTarX;
    /** プライベート：目標中心位置 */
    private int CposTarY;
    /** プライベート．セット中心位置 */
    private int CposSetX;
    /** プライベート．セット中心位置 */
    private int CposSetY;
    /** プライベート．差分 */
    private int CposGapX;
    /** プライベート．差分 */
    private int CposGapY;
    /** プライベート．押した位置 */
    private int PressCpX;
    /** プライベート．押した位置 */
    private int PressCpY;
    /** プライベート：自動最小倍率 */
    private int AutoScale;

    /** プライベート：最低限補正を掛ける時間 */
    private int PeriodBnc;
    /** プライベート：フィリングの時間 */
    private int PeriodFil;
    /** プライベート：スクロール補正フラグ */
    private boolean bUseBounce;

    /** プライベート：ビュー */
    private View vSlide;
    /** プライベート：覆うビュー */
    private View vCover;

    /** プライベート：スクロールジェスチャ */
    private GestureDetector gdScroll;

    /** プライベート：フィリングフラグ */
    private boolean bFiling;
    /** プライベート：開始時間 */
    private long StartTime;
    /** プライベート：フィリング中ラストタイム */
    private long TickFiling;
    /** プライベート：バウンド中ラストタイム */
    private long TickBounce;
    /** プライベート：バウンド開始時縮小率 */
    private float ScaleBnc;
    /** プライベート：バウンド開始時作成位置X */
    private int DistBncX;
    /** プライベート：バウンド開始時作成位置Y */
    private int DistBncY;
    /** プライベート：バウンド開始時移動量X */
    private float DistScrX;
    /** プライベート：バウンド開始時移動量Y */
    private float DistScrY;
    /** プライベート：フィリング減速補正vec */
    private int BounceFlag;

    /** プライベート：タブアップＣｈｉｌｄフラグ */
    private boolean bTabUpChild;

    /** プライベート：遷移補間インタポレータ */
    private Interpolator iDeceler;

    /** プライベート：ジェスチャリスナー */
    private GestureDetector.OnGestureListener onGestureScroll = new GestureDetector.OnGestureListener()
    {
        @Override
        public boolean onDown(MotionEvent e)
        {
            // Snapshot the center at press time; onScroll measures total travel from the first
            // event, so rounding does not build up across move events. Removing both posted
            // runnables stops any settle in progress so the finger takes over. dispatchTouchEvent
            // ignores the detector's return value.
            PressCpX = CposSetX;
            PressCpY = CposSetY;
            removeCallbacks(onChangeSlideViewToFiling);
            removeCallbacks(onChangeSlideViewToTarget);
            return false;
        }
        @Override
        public void onShowPress(MotionEvent e)
        {
            Log.e("KIC","onShowPress ....===");
        }
        @Override
        public boolean onSingleTapUp(MotionEvent e)
        {
            if(bTabUpChild) Log.e("KIC","onSingleTapUp ===");
            return false;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
        {
            // Screen pixels become content units by dividing by ScaleSet. Example: at scale 2,
            // dragging the finger 100 px left gives e1.x - e2.x = 100, so the center moves +50
            // content px and the content follows the finger 100 px to the left.
            CposSetX = PressCpX + (int)((e1.getX() - e2.getX()) / ScaleSet);
            CposSetY = PressCpY + (int)((e1.getY() - e2.getY()) / ScaleSet);

            // CposSet is not clamped here, so it may point past the content edge; only the
            // displayed position is clamped, with overshoot.
            adjustSlideViewScaleCenter();
            return false;
        }
        @Override
        public void onLongPress(MotionEvent e)
        {
            Log.e("KIC","onLongPress ....???????");
        }
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
        {
            return false;
        }
    };

    /** プライベート：スライドViewにトランジションするタスク */
    private Runnable onChangeSlideViewToTarget = new Runnable()
    {
        @Override
        public void run()
        {
            float t;
            boolean is_change;

            // Progress is elapsed time over PeriodBnc. Example: PeriodBnc 150 and 75 ms elapsed
            // gives 0.5, and AccelerateDecelerateInterpolator also maps 0.5 to 0.5. With PeriodBnc
            // 0 the float division gives Infinity or NaN; Math.min caps Infinity at 1.
            t = (float)(System.currentTimeMillis() - StartTime) / PeriodBnc;
            t = Math.min(1.0f, t);
            t = iDeceler.getInterpolation(t);

            // Each frame moves ScaleSet and CposSet from where the release left them toward the
            // stable target; from t 1 on, or with no period, they stand on the target.
            if(!(t < 1.0f)) t = 1.0f;
            // A linear blend from the snapshot taken in makeSlideViewToStable. Example: ScaleBnc
            // 4.6, ScaleTar 4.0 and t 0.5 give ScaleSet 4.3.
            ScaleSet = ScaleBnc + (ScaleTar - ScaleBnc) * t;
            CposSetX = DistBncX + (int)((CposTarX - DistBncX) * t);
            CposSetY = DistBncY + (int)((CposTarY - DistBncY) * t);
            is_change = adjustSlideViewScaleCenter();

            // Reposts every FPS_INTERVAL ms until t reaches 1; a new press cancels the pending
            // post in onDown.
            if(t < 1.0f)
            {
                postDelayed(onChangeSlideViewToTarget, FPS_INTERVAL);
            }
        }
    };

    /** プライベート：スライドViewにトランジションするタスク */
    private Runnable onChangeSlideViewToFiling = new Runnable()
    {
        @Override
        public void run()
        {
            float t;
            boolean is_change;

            // Posted from dispatchTouchEvent when bFiling is set at release. It re-applies the
            // current state until the period ends or adjustSlideViewScaleCenter reports no change,
            // then clears bFiling and hands over to the settle step.
            t = (float)(System.currentTimeMillis() - StartTime) / PeriodFil;
            t = Math.min(1.0f, t);
            t = iDeceler.getInterpolation(t);

            is_change = adjustSlideViewScaleCenter();

            if((t < 1.0f) && is_change)
            {
                postDelayed(onChangeSlideViewToFiling, FPS_INTERVAL);
            }
            else
            {
                bFiling = false;

                makeSlideViewToStable();
            }
        }
    };

    /**
     * 暗黙的コンストラクタ
     **/
    public CLBoardLayout(Context context)
    {
        super(context);
        initView(context);
    }

    /**
     * 暗黙的コンストラクタ
     **/
    public CLBoardLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initView(context);
    }

    /**
     * 暗黙的コンストラクタ
     **/
    public CLBoardLayout(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initView(context);
    }

    /* (非 Javadoc)
     * @see android.view.ViewGroup#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
    }

    /* (非 Javadoc)
     * @see android.view.ViewGroup#dispatchTouchEvent(android.view.MotionEvent)
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Every event reaches the gesture detector before the children, so a drag scrolls the
        // content even over a child that handles touches.
        gdScroll.onTouchEvent(ev);

        if(ev.getAction() == MotionEvent.ACTION_UP)
        {
            // Release starts the timing for the fling path; makeSlideViewToStable resets StartTime
            // for its own animation.
            StartTime = System.currentTimeMillis();
            if(bFiling)
            {
                postDelayed(onChangeSlideViewToFiling, FPS_INTERVAL);
            }
            else
            {
                makeSlideViewToStable();
            }
        }
        // Records whether no child handled this event. Returning true in every case keeps this
        // layout receiving the whole gesture, including moves and the up event, even when no child
        // takes the down event.
        bTabUpChild = !super.dispatchTouchEvent(ev);

        return true;
    }

    /* (非 Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // A new size, such as after rotation, re-clamps scale and center and applies them at once,
        // with no animation.
        setTargetScalePosToStable(true);
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * 初期化処理を行います
     * @param c コンテキスト
     *
     **/

    private void initView(Context c)
    {
        gdScroll = new GestureDetector(c, onGestureScroll);
        iDeceler = new AccelerateDecelerateInterpolator();

        Sensitive = DEFAULT_SENSITIVITY;
        // The fling period defaults to 0 and the settle period to 150 ms.
        PeriodFil = DEFAULT_FLING_PERIOD;
        PeriodBnc = DEFAULT_STABLE_PERIOD;

        AutoScale = AUTO_MIN_SCALE_NONE;
        ScaleMin = DEFAULT_MIN_SCALE;
        ScaleMax = DEFAULT_MAX_SCALE;
        bUseBounce = true;
        bFiling = false;
    }

    /**
     * プライベート：実効の最小拡大率を取得します<br>
     *  <br>
     * @return 最小拡大率
     *
     */
    private float getReviseMinScale()
    {
        // In width mode the minimum scale is whatever makes the content exactly as wide as the
        // view. Example: a 1080 px wide layout with 540 px wide content gives 2.0. Height mode
        // does the same with heights, and with no auto mode ScaleMin is used as is.
        float revise = ScaleMin;
        if(AutoScale == AUTO_MIN_SCALE_WIDTH)
        {
            revise = (float)getWidth() / SizeOrgX;
        }
        else if(AutoScale == AUTO_MIN_SCALE_HEIGHT)
        {
            revise = (float)getHeight() / SizeOrgY;
        }
        return revise;
    }

    /**
     * プライベート：実効の最大拡大率を取得します<br>
     *  <br>
     * @return 最大拡大率
     *
     */
    private float getReviseMaxScale()
    {
        // In auto mode ScaleMax is relative to the auto minimum, so a minimum of 2.0 and ScaleMax
        // 4.0 allow up to 8.0. Without auto mode the maximum is never below the minimum, so the
        // clamp range is never empty.
        float scale = getReviseMinScale();

        if(AutoScale != AUTO_MIN_SCALE_NONE)
        {
            scale *= ScaleMax;
        }
        else
        {
            scale = Math.max(ScaleMax, scale);
        }

        return scale;
    }

    /**
     * プライベート：スライドViewを中心を基準に画面座標に合わせた位置に拡大・縮小・移動します<br>
     *  <br>
     * @return 移動・更新の必要有無
     *
     */
    private boolean adjustSlideViewScaleCenter()
    {
        boolean is_change;
        int posx, posy, gapx, gapy;
        int px, py;
        float scale;
        int gap;
        int ww = getWidth();
        int hh = getHeight();

        // Before attachView or before layout there is nothing to place; returning false also ends
        // the fling loop.
        if(vSlide == null || ww == 0 || hh == 0) return false;

        is_change = false;

        scale = ScaleSet;

        //オリジナルサイズに倍率を掛ける
        SizeCurX = (int)(SizeOrgX * scale);
        // Because attachView sets the pivot to 0,0, scaling grows from the top-left corner, and
        // the margins are the screen position of that corner.
        SizeCurY = (int)(SizeOrgY * scale);

        //望み中心（CposSet）から逆転HMでPosXYの位置になる
        gap = Math.min(ww, hh) / 4;
        // This left edge puts content point CposSetX at the view center, since posx +
        // CposSetX*scale = ww/2. Example: ww 1000, scale 2 and CposSetX 300 give posx -100.
        posx = (int)(-(CposSetX * scale)) + (ww / 2);
        posy = (int)(-(CposSetY * scale)) + (hh / 2);

        px = posx;
        py = posy;

        //画面より小さければ中央、大きければ画面端に収める
        if(SizeCurX <= ww)
        {
            px = (ww - SizeCurX) / 2;
        }
        else
        {
            if(px - ww < -SizeCurX)px = ww - SizeCurX;
            if(px > 0) px = 0;
        }
        if(SizeCurY <= hh)
        {
            py = (hh - SizeCurY) / 2;
        }
        else
        {
            if(py - hh < -SizeCurY)py = hh - SizeCurY;
            if(py > 0) py = 0;
        }

        //左上寄せとのずれ
        gapx = posx - px;
        gapy = posy - py;

        //大きく逃がさない
        if(gapx < -gap) gapx = -gap;
        if(gapx > gap) gapx = gap;
        if(gapy < -gap) gapy = -gap;
        if(gapy > gap) gapy = gap;

        // With bounce off the view stops hard at the clamped edge.
        if(!bUseBounce)
        {
            gapx = gapy = 0;
        }

        //スライドViewの位置を反映する
        FrameLayout.LayoutParams fl = (FrameLayout.LayoutParams)vSlide.getLayoutParams();
        fl.leftMargin = px + gapx;
        fl.topMargin = py + gapy;
        vSlide.setLayoutParams(fl);
        vSlide.setScaleX(scale);
        vSlide.setScaleY(scale);

        // Reports a change when the applied scale, clamped position or overshoot differs from the
        // last call; the fling runnable stops once this is false.
        if(ScaleCur != scale)
        {
            is_change = true;
            ScaleCur = scale;
        }

        if(CposCurX != px)
        {
            is_change = true;
            CposCurX = px;
        }
        if(CposCurY != py)
        {
            is_change = true;
            CposCurY = py;
        }

        if(CposGapX != gapx)
        {
            is_change = true;
            CposGapX = gapx;
        }
        if(CposGapY != gapy)
        {
            is_change = true;
            CposGapY = gapy;
        }

        return is_change;
    }

    /**
     * プライベート：スライドViewのセット位置から最適な開始位置と拡大率に変換します<br>
     *  <br>
     * @param is_direct 即時に反映する場合true
     * @return なし
     *
     */
    private void setTargetScalePosToStable(boolean is_direct)
    {
        int ww = getWidth();
        int hh = getHeight();
        float smin, smax;

        // No target can be computed before the view is laid out; onSizeChanged calls this again
        // once a size exists.
        if(vSlide == null || ww <= 0 || hh <= 0) return;

        smin = getReviseMinScale();
        smax = getReviseMaxScale();

        //最小・最大倍率の決定
        ScaleTar = Math.max(smin, Math.min(smax, ScaleSet));

        //倍率先画面サイズの決定
        int sx = (int)(SizeOrgX * ScaleTar);
        int sy = (int)(SizeOrgY * ScaleTar);

        //画面サイズより小さいなら画面中心が好ましい値
        if(sx <= ww)
        {
            // Content that fits is centered, so its middle point is the target.
            CposTarX = SizeOrgX / 2;
        }
        else
        {//現在値を元画面サイズに戻し、現在の表示画面サイズに合わせ込む
            // The center is moved to scaled pixels and kept within [ww/2, sx - ww/2], so the view
            // shows no space past either edge, then moved back to content units. Example: sx 1600,
            // ww 1000, ScaleTar 2 and CposSetX 600 give x 1200; 500 + 1200 exceeds 1600, so x
            // becomes 1100 and CposTarX 550. Integer division can make the result one unit off.
            int x = (int)(CposSetX * ScaleTar);
            if(ww / 2 + x > sx) x = sx - ww / 2;
            if(x - ww / 2 < 0) x = ww / 2;
            CposTarX = (int)(x / ScaleTar);
        }
        if(sy <= hh)
        {//画面サイズより小さいなら画面中心が好ましい値
            CposTarY = SizeOrgY / 2;
        }
        else
        {
            int y = (int)(CposSetY * ScaleTar);
            if(hh / 2 + y > sy) y = sy - hh / 2;
            if(y - hh / 2 < 0) y = hh / 2;
            CposTarY = (int)(y / ScaleTar);
        }

        // Called with false, this only fills the targets for the animation and leaves ScaleSet and
        // CposSet as they are.
        if(is_direct)
        {
            //指定があるなら即時
            ScaleSet = ScaleTar;
            CposSetX = CposTarX;
            CposSetY = CposTarY;
            adjustSlideViewScaleCenter();
        }
    }

    /**
     * プライベート：変動させたスライドViewを最適な状態に遷移させる命令を開始します<br>
     *  実行はPost指定します<br>
     *  <br>
     * @param  なし
     *
     */
    private void makeSlideViewToStable()
    {
        //Scaleは強制的に最小と最大の中に収める
        StartTime = System.currentTimeMillis();

        //目標中心と拡大率の決定
        setTargetScalePosToStable(false);
        // The snapshot must follow the target step, which reads but does not change ScaleSet and
        // CposSet, so the animation starts exactly where the drag left the view.
        ScaleBnc = ScaleSet;
        DistBncX = CposSetX;
        DistBncY = CposSetY;

        postDelayed(onChangeSlideViewToTarget, FPS_INTERVAL);
    }

    /**
     * 表示したいビューをセットします。
     * <br>
     * @param slide スライドさせるビュー
     * @param cover 上から覆えるビュー
     * @param width カバーするスライド画像の横幅
     * @param height カバーするスライド画像の縦幅
     * @return なし
     *
     */
    public void attachView(View slide, View cover, int width, int height)
    {

        // On older platforms this returns before removing anything, so any previous children stay.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) return;

        // Any previous slide and cover are replaced.
        removeAllViews();

        vSlide = slide;
        vCover = cover;
        SizeOrgX = width;
        SizeOrgY = height;

        // A null view or a zero size leaves this layout empty.
        if(vSlide == null || SizeOrgX == 0 || SizeOrgY == 0) return;

        addView(vSlide);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)vSlide.getLayoutParams();
        // The view is laid out at its original size; all zooming is done through setScaleX and
        // setScaleY around the top-left pivot.
        lp.width = width;
        lp.height = height;
        vSlide.setLayoutParams(lp);
        vSlide.setPivotX(0f);
        vSlide.setPivotY(0f);

        if(vCover != null)
        {
            // The cover is added after the slide, so it draws on top and fills the layout without
            // moving.
            addView(vCover);
            FrameLayout.LayoutParams lp1 = (FrameLayout.LayoutParams)vCover.getLayoutParams();
            lp1.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp1.height = ViewGroup.LayoutParams.MATCH_PARENT;
            vCover.setLayoutParams(lp1);
        }

        // The view starts centered on the content middle. If the layout has no size yet, the
        // placement waits for onSizeChanged.
        CposSetX = SizeOrgX / 2;
        CposSetY = SizeOrgY / 2;
        setTargetScalePosToStable(true);
    }

    /**
     * 表示したいビューをリソースIDで指定します。
     * <br>
     * @param reslide スライドさせるビューのリソースID
     * @param rescover 上から覆えるビューのリソースID
     * @param width カバーするスライド画像の横幅
     * @param height カバーするスライド画像の縦幅
     * @return なし
     *
     */
    public void attachView(int reslide, int rescover, int width, int height)
    {
        // A failed inflation leaves s or c null. A null slide makes attachView clear the children
        // and add nothing; if only the cover failed, the slide is still shown alone.
        View s = null, c = null;

        try
        {
            s = View.inflate(getContext(), reslide, null);
            c = View.inflate(getContext(), rescover, null);
        }
        catch(Exception fe)
        {
        }

        attachView(s, c, width, height);
    }

    /**
     * 表示しているビューを取得します。
     * <br>
     * @return スライドビュー
     *
     */
    public View getSlideView()
    {
        return vSlide;
    }

    /**
     * 表示しているカバービューを取得します。
     * <br>
     * @return カバービュー
     *
     */
    public View getCoverView()
    {
        return vCover;
    }

    /**
     * ビューの移動・拡大実行時に端でバウンドする動きを付加します。
     * <br>
     * @param is_bounce true:バウンドする false:しない
     * @return なし
     *
     */
    public void setBounceMode(boolean is_bounce)
    {
        // The flag takes effect at the next adjustSlideViewScaleCenter call.
        bUseBounce = is_bounce;
    }

    /**
     * 移動の滑らかさを指定します。
     * <br>
     * @param value 1.0以上15.0以下の移動補間値
     * @return なし
     *
     */
    public void setSensitivity(float value)
    {
        // The value is kept within 1 to 15; for example 20 becomes 15 and 0.5 becomes 1.
        if(value < 1.0f) value = 1.0f;
        Sensitive = value > 15.0f ? 15.0f : value;
    }

    /**
     * フィリング時の補正時間を指定します。
     * <br>
     * @param period フィリング時のスライド時間量 (0以上×ミリ秒)
     * @return なし
     *
     */
    public void setFlingPeriod(int period)
    {
        // Negative values become 0, which makes progress reach its end on the first frame.
        PeriodFil = period < 0 ? 0 : period;
    }

    /**
     * 画面回転時や、タッチを終えた際に最適な位置に遷移する時間を指定します。
     * <br>
     * @param period 補正時に時間 (0以上×ミリ秒)
     * @return なし
     *
     */
    public void setStablePeriod(int period)
    {
        // Negative values become 0, so a settle jumps to the target on its first frame.
        PeriodBnc = period < 0 ? 0 : period;
    }

    /**
     * 拡大率を指定します。AUTO設定中は自動最小との相対値になります。<br>
     * 現在は表示位置の再調整のみを行います。
     * <br>
     * @param scale 拡大率 (ScaleMin, ScaleMax内)
     * @param is_smooth 滑らかに変わるか否か
     * @return なし
     *
     */
    public void setScale(float scale, boolean is_smooth)
    {
        // In auto mode the value is relative to the auto minimum; for example 2 with an auto
        // minimum of 1.5 becomes 3.
        if(AutoScale != AUTO_MIN_SCALE_NONE)
        {
            scale *= getReviseMinScale();
        }

        // Re-applies the current ScaleSet and CposSet to the view.
        adjustSlideViewScaleCenter();
    }

    /**
     * 最小拡大率を設定します。AUTO設定中は自動最小との相対をとります。
     * <br>
     * @param scale 最小拡大率 (0以上)
     * @return なし
     *
     */
    public void setMinScale(float scale)
    {
        // Applied at once, so the current scale is clamped into the new range and the view is
        // repositioned with no animation.
        ScaleMin = scale;
        setTargetScalePosToStable(true);
    }
    /**
     * 最大拡大率を設定します。AUTO設定中は自動最小との相対をとります。
     * <br>
     * @param scale 最大拡大率 (0以上)
     * @return なし
     *
     */
    public void setMaxScale(float scale)
    {
        ScaleMax = scale;
        setTargetScalePosToStable(true);
    }

    /**
     * 画像の最小拡大率を横幅や縦幅に画面を埋めるように自動設定します。
     * <br>
     * @param flag AUTO_MIN_SCALE_NONE　自由<br>
     * AUTO_MIN_SCALE_WIDTH　横幅<br>
     * AUTO_MIN_SCALE_HEIGHT　縦幅<br>
     * @return なし
     *
     */
    public void setAutoMinScale(int flag)
    {
        // getReviseMinScale reads this flag; any value other than the width and height constants
        // leaves the minimum at ScaleMin.
        AutoScale = flag;
        setTargetScalePosToStable(true);
    }
}
