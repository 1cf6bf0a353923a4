/*
 * Sends the start, repeat and end callbacks of an Android animation to an ICLAnimationListener, as
 * START, REPEAT and END. Each callback posts its code to a Handler first. MainObj, SubInt1 and
 * SubInt2 are open slots, and onNotifyAnimation can read them back to tell listeners apart.
 */
package net.elleria.camilibrary;

import android.os.Handler;
import android.os.Message;
import android.view.animation.Animation;

public class CLAnimationListener implements Animation.AnimationListener {
	public final static int START   = 0;
	public final static int REPEAT  = 1;
	public final static int END     = 2;
	
	public int		SubInt1;	// Sub Property1
	public int		SubInt2;	// Sub Property2
	public Object	MainObj;	// Main Object Property
	
	public CLAnimationListener(Object obj, int i1, int i2) {
		this.MainObj = obj;
		this.SubInt1 = i1;
		this.SubInt2 = i2;
	}
	public CLAnimationListener() {this(null, 0, 0);}
	public CLAnimationListener(Object obj) {this(obj, 0, 0);}
	
	private ICLAnimationListener Listener = null;
	
	@Override
	public void onAnimationStart(Animation animation) {
		onHandler.sendEmptyMessage(START);
	}
	@Override
	public void onAnimationRepeat(Animation animation) {
		onHandler.sendEmptyMessage(REPEAT);
	}
	@Override
	public void onAnimationEnd(Animation animation) {
		onHandler.sendEmptyMessage(END);
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that builds this listener, so
	 * notices arrive later on that thread and not inside the animation callback.
	 */
	private Handler onHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Listener is read when the message is handled, so a listener set after start() still
			// gets the queued codes.
			if(Listener!=null) Listener.onNotifyAnimation(CLAnimationListener.this, msg.what);
		}
	};
	
	public void setListener(ICLAnimationListener listener) {this.Listener = listener;}
	
	public interface ICLAnimationListener {
		public void onNotifyAnimation(CLAnimationListener aniListener, int what);
	}
}
