/*
 * Forwards a radio button's drawable-state changes and size changes to one optional listener. The
 * state callback fires before the superclass applies the new state to its drawables, and the size
 * callback fires after the superclass has handled the new size. setListener installs the listener,
 * and detaching from the window drops it, so it must be set again after reattachment.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * A RadioButton that reports its drawable state and size changes to a listener.
 */
public class CLRadioButton extends RadioButton {
	public interface ICLRadioButtonListener {
		public void onDrawableStateChanged(CLRadioButton which);
		public void onSizeChanged(CLRadioButton which,int now_w,int now_h);
	}

	private ICLRadioButtonListener Listener=null;

	public CLRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CLRadioButton(Context context) {
		this(context,null);
	}

	@Override
	protected void onDetachedFromWindow() {
		Listener=null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void drawableStateChanged() {
		if (Listener!=null) Listener.onDrawableStateChanged(this);
		super.drawableStateChanged();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (Listener!=null) Listener.onSizeChanged(this, w, h);
	}

	public void setListener(ICLRadioButtonListener listener) {
		Listener=listener;
	}
}
