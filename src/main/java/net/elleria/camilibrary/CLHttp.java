/*
 * Runs HTTP GET requests one at a time from a FIFO queue, each on its own background thread, and
 * reports every result to a listener on the thread that built the object, which must have a Looper
 * because the Handler is created with the no-argument constructor. getHttp appends a job and posts
 * onCheckAnotherJob, which starts a HttpJobThread for the queue head when none is current. The
 * thread sends HTTP_OK with the body, or HTTP_ERROR, to MsgHandler, which calls the listener,
 * drops the head and posts the check again. The static IsRunning flag makes job threads of all
 * instances wait in turn, so only one request runs at a time in the process.
 */
package net.elleria.camilibrary;

import android.os.Handler;
import android.os.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class CLHttp {

	public static final int HTTP_OK=0;
	public static final int HTTP_ERROR=1;

	public interface ICLHttpListener {
		public void onHttpResult(int Id,int type, String sResult);
	}

	private class HttpJobItem {
		int Id;
		int Type;
		String sUrl;
		public HttpJobItem(int id,int type,String sURL) {
			Id=id;
			Type=type;
			sUrl=sURL;
		}
	}

	private class MsgHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// msg.what is HTTP_OK or HTTP_ERROR; msg.obj holds the body text on success and is
			// null on error. A result of a job stopped after sending it is dropped: jobs check for a
			// stop and send under lHttpJob's lock, so such a result is queued ahead of the next job.
			if (tCurJob==null) return;
			if (lHttpGet!=null) lHttpGet.onHttpResult(tCurJob.jiItem.Id, msg.what, (String)msg.obj);

			synchronized(lHttpJob) {
				if (lHttpJob.size()>0) lHttpJob.remove(0);
				tCurJob=null;
			}

			post(onCheckAnotherJob);
		}

	}

	private class HttpJobThread extends Thread {
		private HttpJobItem jiItem;
		public HttpJobThread(HttpJobItem item) {
			jiItem=item;
		}

		@Override
		public void run() {
			// wait until no other request is running
			while (IsRunning.compareAndSet(false, true)==false) {
				// An interrupt from stop or stopAll during the wait ends the thread without
				// sending anything; the catch sets the flag again because sleep clears it when it
				// throws.
				if (this.isInterrupted()==false) {
					try {
						Thread.sleep(5);
					} catch(InterruptedException e) { interrupt(); }
				} else {
					return;
				}
			}
			HttpURLConnection conn=null;
			try {
				URL url=new URL(jiItem.sUrl);
				conn=(HttpURLConnection)url.openConnection();
				// TimeOut is in seconds and limits only connecting; no read timeout is set here.
				conn.setConnectTimeout(TimeOut*1000);
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				// Any status other than 200 is reported as HTTP_ERROR with no body, unless the job
				// was stopped.
				if (conn.getResponseCode()!=HttpURLConnection.HTTP_OK) {
					synchronized(lHttpJob) { if (!this.isInterrupted()) hHandler.sendEmptyMessage(HTTP_ERROR); }
					return;
				}
				if (this.isInterrupted()) return;
				InputStreamReader isr=new InputStreamReader(conn.getInputStream(),sCharSet);
				BufferedReader br=new BufferedReader(isr);
				String res="";
				do {
					if (this.isInterrupted()) break;
					String line=br.readLine();
					if (line==null) break;
					// readLine strips line ends, so lines are joined with no separator: a body of
					// "a\nb" arrives as "ab".
					res+=line;
				} while(true);
				br.close();
				if (this.isInterrupted()) return;
				Message msg=Message.obtain(hHandler,HTTP_OK,res);
				synchronized(lHttpJob) { if (!this.isInterrupted()) hHandler.sendMessage(msg); }
			} catch(IOException e) {
				synchronized(lHttpJob) { if (!this.isInterrupted()) hHandler.sendEmptyMessage(HTTP_ERROR); }
			} catch(Exception e) {
				synchronized(lHttpJob) { if (!this.isInterrupted()) hHandler.sendEmptyMessage(HTTP_ERROR); }
			} finally {
				if (conn!=null) conn.disconnect();
				// Reached only after the flag was taken, since the early return in the wait loop
				// lies outside the try; releasing it here lets the next waiting thread run even
				// after an error.
				IsRunning.set(false);
			}
		}
	}



	MsgHandler hHandler=null;
	HttpJobThread tCurJob=null;
	ICLHttpListener lHttpGet=null;
	/**
	 * The head entry is the job tCurJob runs; it stays in the list until its result is handled or
	 * it is stopped, so index 0 always names the running job.
	 */
	private final ArrayList<HttpJobItem> lHttpJob=new ArrayList<HttpJobItem>();
	private Runnable onCheckAnotherJob=new Runnable() {
		@Override
		public void run() {
			// Posted after each add, result and stop, so extra posts are harmless: a check with a
			// job running or an empty queue does nothing.
			if (tCurJob!=null) return;
			synchronized(lHttpJob) {
				if (lHttpJob.size()==0) return;
				HttpJobItem item=lHttpJob.get(0);
				tCurJob=new HttpJobThread(item);
				tCurJob.start();
			}
		}
	};
	int TimeOut=30;
	String sCharSet="UTF-8";
	/**
	 * Static, so it is shared by every CLHttp instance.
	 */
	private static final AtomicBoolean IsRunning=new AtomicBoolean(false);


	public CLHttp() {
		hHandler=new MsgHandler();
	}

	public void setListener(ICLHttpListener l) {
		lHttpGet=l;
	}

	public void setTimeOut(int nSec) {
		TimeOut=nSec;
	}

	public void setCharSet(String sSet) {
		sCharSet=sSet;
	}

	/**
	 * The id is returned in the listener call and used by stop; duplicate ids are allowed, and
	 * stop acts on the first match only.
	 */
	public void getHttp(int id,String sUrl) {
		HttpJobItem item=new HttpJobItem(id,1,sUrl);
		synchronized(lHttpJob) {
			lHttpJob.add(item);
			hHandler.post(onCheckAnotherJob);
		}
	}

	/**
	 * A result already sent by the interrupted job is dropped by handleMessage, because tCurJob is
	 * null when it arrives.
	 */
	public void stopAll() {
		if (tCurJob!=null) {
			tCurJob.interrupt();
			tCurJob=null;
		}
		synchronized(lHttpJob) {
			lHttpJob.clear();
		}
	}

	/**
	 * Stopping the running job removes the head, which is that job, and starts the next; otherwise
	 * the first queued job with this id is removed and nothing is interrupted.
	 */
	public void stop(int id) {
		if (tCurJob!=null && tCurJob.jiItem.Id==id) {
			tCurJob.interrupt();
			synchronized(lHttpJob) {
				lHttpJob.remove(0);
				tCurJob=null;
			}
			hHandler.post(onCheckAnotherJob);
		} else {
			synchronized(lHttpJob) {
				for (HttpJobItem item : lHttpJob) {
					if (item.Id==id) {
						lHttpJob.remove(item);
						break;
					}
				}
			}
		}
	}
}
