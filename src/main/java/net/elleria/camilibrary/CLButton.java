package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;

/**
 * このクラスはボタンです。<br>
 * <br>
 * ボタンの3種の画像(normal, press, disable)と<br>
 * テキストを描画、表示します。<br>
 * <br>
 * <DL><DT>標準XML属性値を拡張</DT>
 * <DD>・src_normal 通常時の画像リソースID</DD>
 * <DD>・src_press 押下時の画像リソースID</DD>
 * <DD>・src_disable 無効時の画像リソースID</DD>
 * <DD>・stretch_hspot 横スポット位置</DD>
 * <DD>・stretch_vspot 縦スポット位置</DD>
 * <DD>・stretch_fixed 固定サイズ指定</DD>
 * <DD>・stretch_spot 画像の伸縮スライス設定</DD>
 * <BR></DL>
 *
 * <P><!-- XML属性説明 -->
 * <B>src_normal</B> ・・指定なしも可<BR>
 * 　通常時の画像リソースID《 @drawable/〜 》<BR>
 * <I>※無指定の場合は画像を描画しません。</I><BR>
 * <B>src_press</B> ・・指定なしも可<BR>
 * 　押下時の画像リソースID《 @drawable/〜 》<BR>
 * <I>※無指定の場合はnormal画像です。</I><BR>
 * <B>src_disable</B> ・・指定なしも可<BR>
 * 　無効時の画像リソースID《 @drawable/〜 》<BR>
 * <I>※無指定の場合は通常時と同じ画像です。</I><BR>
 * <B>stretch_spot</B> ・・指定なしも可<BR>
 * 　画像の伸縮スライス設定<BR>
 * "横スポット位置,縦スポット位置,H|V数値"<BR>
 * <I>H|V数値は、横(H)または縦(V)の固定サイズを指定します。</I><BR>
 * <br>
 */
public class CLButton extends Button
{
    /** プライベート：表示画像Drawable(通常時) */
    private int ResIdN;
    /** プライベート：表示画像Drawable(プレス時) */
    private int ResIdP;
    /** プライベート：表示画像Drawable(無効時) */
    private int ResIdX;
    /** プライベート：横スポット位置指定 */
    private int HSpot;
    /** プライベート：縦スポット位置指定 */
    private int VSpot;
    /** プライベート：現在表示している画像 */
    private int ResCur;
    /** プライベート：Fixedサイズ */
    private int Fixed;
    /** プライベート：伸縮型(0:横 1:縦) */
    private int FixType;
    /** プライベート：転送元座標(コピー用を使い回す) */
    private Rect rSrc;
    /** プライベート：転送先座標(コピー用を使い回す) */
    private Rect rDst;
    /** プライベート：描画 */
    private Paint pDraw;

    /** プライベート：状態・サイズ変化リスナー */
    private ICLButtonListener Listener = null;

    /**
     * ボタンリスナーインターフェイス
     * このインターフェイスはボタンの状態やサイズの変化を通知します。<br>
     * <br>
     */
    public interface ICLButtonListener
    {
        /**
         * 状態が変わる直前のコールバックです。<br>
         * このメソッドは必ずデフォルトのプロセス直前に呼ばれます。<br>
         * <br>
         * @param view ButtonView
         * @return なし
         *
         */
        public void onDrawableStateChanged(CLButton view);

        /**
         * ボタンのサイズが変化した際のコールバックです。<br>
         * このメソッドはデフォルトのプロセスの後に呼ばれます。<br>
         * <br>
         * @param view ButtonView
         * @param w 横幅
         * @param h 縦幅
         * @return なし
         *
         */
        public void onSizeChanged(CLButton view, int w, int h);
    };

    /**
     * 暗黙的コンストラクタ
     **/
    public CLButton(Context context)
    {
        this(context, null);
    }

    /**
     * 暗黙的コンストラクタ
     **/
    public CLButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        parseAttribute(context, attrs);
    }

    /**
     * 暗黙的コンストラクタ
     **/
    public CLButton(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        parseAttribute(context, attrs);
    }

    /* (非 Javadoc)
     * @see android.view.View#onDetachedFromWindow()
     */
    @Override
    protected void onDetachedFromWindow()
    {
        // After a detach no callbacks arrive; a reattached button needs setListener again.
        Listener = null;
        super.onDetachedFromWindow();
    }

    /**
     * XML属性を解析してインスタンスに読み込みます<br>
     *  <br>
     * @param c コンテキスト
     * @param attrs XML属性
     * @return なし
     *
     */
    private void parseAttribute(Context c, AttributeSet attrs)
    {
        //初期化
        Fixed = 0;
        ResCur = 0;
        HSpot = -1;
        VSpot = -1;
        rSrc = new Rect();
        rDst = new Rect();

        // A transparent background leaves only the drawn image under the text.
        setBackgroundColor(Color.TRANSPARENT);
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
                CLSmartLayout.getResize(c, getTextSize()));
        setIncludeFontPadding(false);

        pDraw = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

        // Without attributes HSpot and VSpot stay -1, as the XML defaults give, so a later image
        // set by setImage is stretched whole.
        if(attrs == null) return;

        //属性取得
        TypedArray ar = c.obtainStyledAttributes(attrs, R.styleable.CLButton);
        ResIdN = ar.getResourceId(R.styleable.CLButton_src_normal, 0);
        ResIdP = ar.getResourceId(R.styleable.CLButton_src_press, 0);
        ResIdX = ar.getResourceId(R.styleable.CLButton_src_disable, 0);

        ResCur = ResIdN;
        HSpot = ar.getInt(R.styleable.CLButton_stretch_hspot, -1);
        VSpot = ar.getInt(R.styleable.CLButton_stretch_vspot, -1);

        String val;
        val = ar.getString(R.styleable.CLButton_stretch_fixed);
        parseFixed(val);

        //特殊スライス線の抽出
        val = ar.getString(R.styleable.CLButton_stretch_spot);
        if(val != null)
        {
            HSpot = CLAttrString.tokenInt(val, 0);
            VSpot = CLAttrString.tokenInt(val, 1);

            parseFixed(CLAttrString.token(val, 2));
        }

        ar.recycle();
    }

    /**
     * フィックス型を解析して値にセットします。<br>
     *  <br>
     * @param sStr フィックス文字列
     * @return なし
     *
     */
    private void parseFixed(String sStr)
    {
        char ch;

        //H|V数値
        if(sStr == null) return;

        // Only an 'H' or 'V' type changes state; null or any other type leaves the previous Fixed
        // and FixType, so Fixed cannot be reset to 0 here.
        ch = CLAttrString.getType(sStr);
        if(ch == 'H')
        {
            FixType = 0;
            Fixed = CLAttrString.cutoffTypeInt(sStr);
        }
        if(ch == 'V')
        {
            FixType = 1;
            Fixed = CLAttrString.cutoffTypeInt(sStr);
        }
    }

    /**
     * 表示するボタン画像を選択します<br>
     * <br>
     * @param なし
     * @return なし
     *
     */
    private void decideBitmap()
    {
        int res_id;

        // A pressed state with no press image gives 0, and the fallback below uses the normal
        // image. A disabled image, when present, beats pressed.
        res_id = isPressed() ? ResIdP : ResIdN;

        if(!isEnabled() && (ResIdX > 0)) res_id = ResIdX;

        if(res_id == 0) res_id = ResIdN;

        // Redraw only when the chosen image actually changes.
        if(res_id != ResCur)
        {
            ResCur = res_id;
            invalidate();
        }
    }

    /* (非 Javadoc)
     * @see android.view.View#drawableStateChanged()
     */
    @Override
    protected void drawableStateChanged()
    {
        // The listener runs before the image choice and the default handling, as its contract
        // states.
        if(Listener != null) Listener.onDrawableStateChanged(this);

        decideBitmap();

        super.drawableStateChanged();
    }

    /* (非 Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);

        if(Listener != null) Listener.onSizeChanged(this, w, h);
    }

    /**
     * View再描画処理(オーバライド)<br>
     * <br>
     * @response なし
     *
     */
    @Override
    protected void onDraw(Canvas canvas)
    {
        // The image is drawn first so the text from super paints over it.
        drawSpotBitmap(canvas);
        super.onDraw(canvas);
    }

    /**
     * スライス線にそった伸縮描画
     * <br>
     * @param canvas キャンバス
     * @return なし
     *
     */
    private void drawSpotBitmap(Canvas canvas)
    {
        Drawable d;
        Bitmap b, bNew = null;
        int hs, vs;
        int cw, ch;

        if(ResCur == 0) return;

        // The drawable is loaded on every draw, and ResCur must name a bitmap drawable or the cast
        // throws.
        d = getResources().getDrawable(ResCur);
        if(d == null) return;

        b = ((BitmapDrawable)d).getBitmap();
        if(b == null) return;

        hs = HSpot;
        vs = VSpot;
        cw = getWidth();
        ch = getHeight();

        // The source is first stretched to Fixed along one axis into a new bitmap, then that
        // axis's spot is cleared. Example: Fixed 200, H type, 100x50 source gives a 200x50 bitmap,
        // then drawn by the vertical spot or stretched whole.
        if(Fixed > 0)
        {
            if(FixType == 0/*h*/ && hs >= 0)
            {
                bNew = Bitmap.createBitmap(Fixed, b.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas cc = new Canvas(bNew);
                CLSpotBitmap.drawHSpot(cc, pDraw, b, Fixed,b.getHeight(),hs);
                hs = -1;
            }
            if(FixType == 1/*v*/ && vs >= 0)
            {
                bNew = Bitmap.createBitmap(b.getWidth(), Fixed, Bitmap.Config.ARGB_8888);
                Canvas cc = new Canvas(bNew);
                CLSpotBitmap.drawVSpot(cc, pDraw, b, b.getWidth(), Fixed, vs);
                vs = -1;
            }
        }

        if(bNew != null)
        {
            b = bNew;
        }

        // A horizontal spot takes precedence when both are set.
        if(hs >= 0)
        {
            CLSpotBitmap.drawHSpot(canvas, pDraw, b, cw, ch, hs);
        }
        else if(vs >= 0)
        {
            CLSpotBitmap.drawVSpot(canvas, pDraw, b, cw, ch, vs);
        }
        else
        {
            rSrc.set(0, 0, b.getWidth(), b.getHeight());
            rDst.set(0, 0, cw, ch);
            canvas.drawBitmap(b, rSrc, rDst, pDraw);
        }
    }

    /**
     * リスナーをセットします<br>
     * <br>
     * @param listener リスナー
     * @return なし
     *
     */
    public void setListener(ICLButtonListener listener)
    {
        Listener = listener;
    }

    /**
     * 状態の画像を設定します<br>
     * <br>
     * @param res_n 通常画像
     * @param res_p プレス画像
     * @param res_x 無効画像
     * @return なし
     *
     */
    public void setImage(int res_n, int res_p, int res_x)
    {
        ResIdN = res_n;
        ResIdP = res_p;
        ResIdX = res_x;
        decideBitmap();
    }

    /**
     * 横スライス線の横座標Nを変更します<br>
     * <br>
     * @param spot 座標N
     * @return なし
     *
     */
    public void setHSpot(int spot)
    {
        HSpot = spot;
        invalidate();
    }

    /**
     * 縦スライス線の縦座標Nを変更します<br>
     * spot値が-1のときは指定しません<br>
     * <br>
     * @param spot 座標N
     * @return なし
     *
     */
    public void setVSpot(int spot)
    {
        // -1 turns the vertical spot off.
        VSpot = spot;
        invalidate();
    }

    /**
     * 固定サイズ指定を変更します<br>
     * <br>
     * @param sStr H|V数値の文字列
     * @return なし
     *
     */
    public void setFixed(String sStr)
    {
        parseFixed(sStr);
        invalidate();
    }

    /**
     * スライス線を変更します<br>
     * spot値が-1のときは指定しません<br>
     * <br>
     * @param hspot 横スライス線の横座標N
     * @param vspot 縦スライス線の縦座標N
     * @param sFixed H|V数値の文字列
     * @return なし
     *
     */
    public void setSpot(int hspot, int vspot, String sFixed)
    {
        HSpot = hspot;
        VSpot = vspot;
        parseFixed(sFixed);
        invalidate();
    }

}
