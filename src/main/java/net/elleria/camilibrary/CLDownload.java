/*
 * Queues downloads and runs them one at a time: download adds a job and posts onCheckAnotherJob,
 * which starts a DownJobThread for the head of lDownJob when none is running. The thread fetches
 * the URL with GET into the file and reports DOWN_OK or DOWN_ERROR through MsgHandler. MsgHandler
 * calls the listener, drops the head job and starts the next. The head of lDownJob stays the
 * running job until its result arrives or stop removes it, and the lock on lDownJob guards the
 * queue.
 */
package net.elleria.camilibrary;

import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class CLDownload {
	// Declare
	public interface ICLDownloadListener {
		public void onDownloadResult(int id, int result);
	}
	public static final int DOWN_OK = 0;
	public static final int DOWN_ERROR = 1;	
	
	// Members
	private MsgHandler hHandler = null;
	private DownJobThread tCurJob = null;
	private ICLDownloadListener lDownload = null;
	private ArrayList<DownJobItem> lDownJob = null;
	/**
	 * In seconds: the connect timeout is this value and the read timeout half of it, so 14 gives
	 * 14000 ms and 7000 ms.
	 */
	private int TimeOut = 14;
	private int BufSize = 64 * 1024; 
	
	// Constructor
	public CLDownload() {
		// The Handler binds to the constructing thread's Looper, so the listener calls and job
		// starts run on that thread.
		hHandler = new MsgHandler();
		lDownJob = new ArrayList<DownJobItem>();
	}
	
	
	// Private Functions
	private Runnable onCheckAnotherJob = new Runnable() {
		public void run() {
			if (tCurJob == null) {
				synchronized(lDownJob) {
					if (lDownJob.size() != 0) {
						DownJobItem item = lDownJob.get(0);
						tCurJob = new DownJobThread(item);
						tCurJob.start();
					}
				}
			}
		}
	};
	
	
	// Public Functions
	public void setListener(ICLDownloadListener l) {
		lDownload = l;
	}
	
	public void setTimeOut(int nSec) {
		TimeOut = nSec;
	}
	
	public void download(int id, String sURL, String sPath) {
		DownJobItem item = new DownJobItem(id, sURL, sPath);
		synchronized(lDownJob) {
			lDownJob.add(item);
			hHandler.post(onCheckAnotherJob);
		}
	}
	
	public void stopAll() {
		if (tCurJob != null) {
			// The thread checks its interrupt flag between reads and before sending a result, so
			// it may keep running until its current read ends.
			tCurJob.interrupt();
			tCurJob = null;
		}
		synchronized(lDownJob) {
			lDownJob.clear();
		}
	}
	
	public void stop(int id) {
		// A job that is only queued is removed by id, first match only; stopping the running job
		// also drops the queue head and starts the next job.
		if (tCurJob == null || tCurJob.jiItem.Id != id) {
			synchronized(lDownJob) {
				for (DownJobItem item:lDownJob) {
					if (item.Id == id) {
						lDownJob.remove(item);
						break;
					}
				}
			}
		}
		else {
			tCurJob.interrupt();
			synchronized(lDownJob) {
				if (lDownJob.size() > 0) lDownJob.remove(0);
				tCurJob = null;
			}
			hHandler.post(onCheckAnotherJob);
		}
	}
	
	
	//	Inner class
	private class MsgHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is DOWN_OK or DOWN_ERROR. Interrupted jobs send nothing, and a result of a
			// job stopped after sending it is dropped, as stop() has already moved the queue on. Jobs
			// check for a stop and send under lDownJob's lock, so such a result is queued ahead of
			// the next job.
			if (tCurJob == null) return;
			if (lDownload != null && tCurJob != null)
				lDownload.onDownloadResult(tCurJob.jiItem.Id, msg.what);
			
			synchronized(lDownJob) {
				if (lDownJob.size() > 0) lDownJob.remove(0);
				tCurJob = null;
			}
			post(onCheckAnotherJob);
		}
	}
	
	private class DownJobItem {
		public int Id;
		public String sUrl;
		public String sPath;
		public DownJobItem(int id, String url, String path) {
			Id = id;
			sUrl = url;
			sPath = path;
		}
	}
	
	private class DownJobThread extends Thread {
		private DownJobItem jiItem;
		// Each job reads into its own buffer, so a stopped job still in read() cannot fill the
		// next job's bytes.
		private byte[] BufData = new byte[BufSize];

		public DownJobThread(DownJobItem item) {
			jiItem = item;
		}
		
		@Override
		public void run() {
			HttpURLConnection conn = null;
			InputStream is;
			OutputStream os = null;
			File f;

			try {
				f = new File(jiItem.sPath);
				URL url = new URL(jiItem.sUrl);
				// This system property turns off HTTP keep-alive for the whole process, not just
				// for this request.
				System.setProperty("http.keepalive", "false");

				conn = (HttpURLConnection)url.openConnection();
				conn.setConnectTimeout(TimeOut * 1000); // 접속 타임아웃은 길게 설정
				conn.setReadTimeout(TimeOut * 500); // 다운로딩 타임아웃은 짧게 설정
				conn.setRequestMethod("GET");
				conn.setUseCaches(false);
				conn.setDoInput(true);
				conn.setDoOutput(false);
				
				int rc = conn.getResponseCode();
				if (rc != HttpURLConnection.HTTP_OK) {
					synchronized(lDownJob) { if (!isInterrupted()) hHandler.sendEmptyMessage(DOWN_ERROR); }
					return;
				}

				if (isInterrupted()) return;
				is = conn.getInputStream();
				os = new FileOutputStream(f);

				int cnt;
				// read returns -1 at the end of the stream, which ends the loop; an interrupt ends
				// it early.
				while(!isInterrupted() && (cnt = is.read(BufData, 0, BufSize)) >= 0) {
					os.write(BufData, 0, cnt);
				}
				os.close();
				
				if (isInterrupted())
					return;
				else {
					Message msg = Message.obtain(hHandler, DOWN_OK, DOWN_OK);
					synchronized(lDownJob) { if (!isInterrupted()) hHandler.sendMessage(msg); }
				}
			}
			catch(IOException e) {
				synchronized(lDownJob) { if (!isInterrupted()) hHandler.sendEmptyMessage(DOWN_ERROR); }
			}
			catch(Exception e) {
				synchronized(lDownJob) { if (!isInterrupted()) hHandler.sendEmptyMessage(DOWN_ERROR); }
			}
			finally {
				if (os != null) try { os.close(); } catch(IOException e) {}
				if (conn != null) conn.disconnect();
			}
		}
		
	}
}
