/*
 * EditText that rescales its text size through CLSmartLayout.getResize when built and reports to
 * an ICLEditTextListener on keyboard-hide events and on line count changes. Focus loss and a
 * released back key seen before the IME report actionDone false, and the IME Done action reports
 * true. The listener is cleared on detach, so it must be set again after the view is reattached.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class CLEditText extends EditText {
	
	public interface ICLEditTextListener {
		public void CLEditTextOnKeyboardHided(CLEditText sender, boolean actionDone);
		public void CLEditTextOnLineCountChanged(CLEditText sender, int lineCount);
	}
	
	private ICLEditTextListener Listener = null;
	private int mLineCnt;
	
	public CLEditText(Context context) {
		// Chains to the two-argument constructor, so the resize is applied once.
		this(context, null);
	}
	
	public CLEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, CLSmartLayout.getResize(context, getTextSize()));
	}
	
	public CLEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setTextSize(TypedValue.COMPLEX_UNIT_PX, CLSmartLayout.getResize(context, getTextSize()));
	}

	@Override
	protected void onDetachedFromWindow() {
		Listener = null;
		super.onDetachedFromWindow();
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		if (!focused && Listener != null)
			Listener.CLEditTextOnKeyboardHided(this, false);
		
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
	}
	
	@Override
	public void onEditorAction(int actionCode) {
		if (actionCode == EditorInfo.IME_ACTION_DONE && Listener != null)
			Listener.CLEditTextOnKeyboardHided(this, true);
		super.onEditorAction(actionCode);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release fires, so one back press calls the listener once, and the event
        // still goes on to the IME.
        if (event.getAction() == KeyEvent.ACTION_UP) 
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
            	if (Listener != null) Listener.CLEditTextOnKeyboardHided(this, false);
		return super.onKeyPreIme(keyCode, event);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		// Compared with the last seen count, so the listener hears only real changes, such as
		// wrapping from 1 to 2 lines, not every keystroke.
		if (mLineCnt != getLineCount()) {
			mLineCnt = getLineCount();
			if (Listener != null) Listener.CLEditTextOnLineCountChanged(this, mLineCnt);
		}
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
	}

	public void setListener(ICLEditTextListener listener) {
		Listener = listener;
	}
	
	public void hideKeyboard() {
		InputMethodManager mgr = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		mgr.hideSoftInputFromWindow(getWindowToken(), 0);
	}
}
