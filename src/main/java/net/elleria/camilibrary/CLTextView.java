/*
 * TextView whose text colour follows its pressed and enabled state, and whose text size is
 * rescaled through CLSmartLayout when inflated from XML. Normal, pressed and disabled colours come
 * from the CLTextView styleable attributes or from setTextColor(state, colour). Every
 * drawable-state change and every colour setter runs decideColor, which picks one colour and
 * applies it through the superclass setter. The class also measures the text's width and wrapped
 * height.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

public class CLTextView extends TextView {

    public static final int NORMAL = 0;
    public static final int PRESS = 1;
    public static final int DISABLE = 2;

    /**
     * ColorDef is the colour present at construction and is used when no state colour is set; a
     * value of 0 in the other three fields means unset.
     */
    private int ColorDef;
    private int ColorN;
    private int ColorP;
    private int ColorX;

    /**
     * This constructor skips parseAttribute, so the text size is not resized and only the default
     * colour is captured; the state colours stay 0.
     */
    public CLTextView(Context context) {
        super(context);
        ColorDef = getCurrentTextColor();

    }

    public CLTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        parseAttribute(context,attrs);
    }

    public CLTextView(Context ctx, AttributeSet attrs, int defStyle) {
        super(ctx,attrs,defStyle);
        parseAttribute(ctx,attrs);
    }

    private void parseAttribute(Context ctx, AttributeSet attrs) {
        ColorDef = getCurrentTextColor();
        // The inflated size goes through CLSmartLayout.getResize and is set in pixels so it is not
        // scaled again.
        setTextSize(TypedValue.COMPLEX_UNIT_PX, CLSmartLayout.getResize(ctx,getTextSize()));
        setIncludeFontPadding(false);

        if (attrs != null) {
            TypedArray ar = ctx.obtainStyledAttributes(attrs, R.styleable.CLTextView);
            ColorN = ar.getColor(R.styleable.CLTextView_color_normal , 0);
            ColorP = ar.getColor(R.styleable.CLTextView_color_press  , 0);
            ColorX = ar.getColor(R.styleable.CLTextView_color_disable, 0);
            ar.recycle();
        }
    }

    @Override
    protected void drawableStateChanged() {
        decideColor();
        super.drawableStateChanged();
    }

    private void decideColor() {
        int c;
        // Disabled wins over pressed, and an unset (0) choice falls back to the normal colour and
        // then to ColorDef. For example, pressed with no press colour shows ColorN. Because 0
        // means unset, fully transparent black cannot be used as a state colour.
        if (isPressed()) c = ColorP; else c = ColorN;
        if (!isEnabled()) c = ColorX;
        if (c == 0) c = ColorN;
        if (c == 0) c = ColorDef;
        // Goes through super so the override below does not overwrite ColorN, and only when the
        // colour actually differs.
        if (c != getCurrentTextColor()) super.setTextColor(c);
    }

    public void changeTextSize(int nSizePX) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, CLSmartLayout.getResize(getContext(),nSizePX));
    }

    public void changeTextSize(int nSizePX, int nGlobalSize, int nLocalSize) {
        setTextSize(TypedValue.COMPLEX_UNIT_PX, CLSmartLayout.getRateSize(nSizePX, nGlobalSize, nLocalSize));
    }

    @Override
    public void setTextColor(int cc) {
        // A plain setTextColor sets only the normal colour; pressed and disabled colours still win
        // in their states.
        ColorN = cc;
        decideColor();
    }

    public void setTextColor(int state, int cc) {
        if (state == NORMAL) ColorN = cc;
        if (state == PRESS) ColorP = cc;
        if (state == DISABLE) ColorX = cc;
        decideColor();
    }

    public int getTextWidth() {
        // Measures the text as one unbroken line with a fresh Paint that carries only the text
        // size, not the view's typeface.
        Paint p = new Paint();
        p.setTextSize(getTextSize());
        CharSequence s = getText();
        return (int)p.measureText(s.toString());
    }

    public int getTextHeight(int nWidth) {
        // Wraps the text at nWidth pixels with spacing multiplier 1, no extra spacing and font
        // padding included.
        StaticLayout layout = new StaticLayout(getText(), getPaint(), nWidth, Layout.Alignment.ALIGN_NORMAL, 1, 0, true);
        return layout.getHeight();
    }

    public int getTextHeightByFrame(int nWidthByFrame) {
        // nWidthByFrame is converted with the same getResize as the text size before measuring.
        int nWidth = (int)CLSmartLayout.getResize(getContext(),nWidthByFrame);
        return getTextHeight(nWidth);
    }
}
