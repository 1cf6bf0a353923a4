/*
 * View that reports each size change to the single listener set with setListener.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class CLView extends View {

    public interface ICLViewListener {
        void onSizeChanged(CLView view, int w, int h);
    }

    private ICLViewListener Listener = null;


    public CLView(Context context) {
        super(context);
    }

    public CLView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDetachedFromWindow() {

        // The reference is dropped on detach so the view no longer holds the listener; it must be
        // set again if the view is reattached.
        Listener = null;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Called after super, passing only the new width and height.
        if (Listener != null) Listener.onSizeChanged(this, w, h);
    }

    public void setListener(ICLViewListener listener) {
        Listener = listener;
    }
}
