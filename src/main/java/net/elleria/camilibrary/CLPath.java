/*
 * Anchors a base directory chosen by type, in app-private or external storage, with a relative
 * path added, and creates it on construction. Every public operation takes a path relative to that
 * base and resolves it through getPath and CLString.addPath. It offers existence and type checks,
 * recursive creation, emptying and removal, deletion of files by age, timestamp updates, and file
 * copies from the base or from the app's assets.
 */
package net.elleria.camilibrary;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;

public class CLPath {
	private String sPathBase;
	public static final int PATH_CACHE=0;
	public static final int PATH_DATABASE=1;
	public static final int PATH_FILES=2;
	public static final int PATH_EXTERNAL=3;
	public static final int PATH_EX_CACHE=4;
	public static final int PATH_EX_FILES=5;

	public CLPath(Context c) {
		this(c,PATH_EXTERNAL,"");
	}

	public CLPath(Context c,int type) {
		this(c,type,"");
	}

	public CLPath(Context c,String path) {
		this(c,PATH_EXTERNAL,path);
	}

	public CLPath(Context c,int type,String path) {
		// PATH_EXTERNAL and any unknown type keep the external storage root.
		File f=Environment.getExternalStorageDirectory();
		if (type==PATH_CACHE) f=c.getCacheDir();
		// The database directory is taken as the parent of the path a database named "db" would
		// have.
		if (type==PATH_DATABASE) f=c.getDatabasePath("db").getParentFile();
		if (type==PATH_FILES) f=c.getFilesDir();
		if (type==PATH_EX_CACHE) f=c.getExternalCacheDir();
		if (type==PATH_EX_FILES) f=c.getExternalFilesDir("");
		sPathBase=CLString.addPath(f.getAbsolutePath(), path);
		// Creates the base directory and any missing parents.
		makeDir("");
	}

	/**
	 * Recurses on upPath's result until one exists, then creates each level on the way back: for
	 * /a/b/c with only /a present, /a/b is made, then /a/b/c.
	 */
	private void makeDirSub(String path) {
		String sUp=CLString.upPath(path);
		File dirU=new File(sUp);
		if (dirU.exists()==false) makeDirSub(sUp);
		File dirC=new File(path);
		dirC.mkdir();
	}

	/**
	 * Files at every depth are deleted and subdirectories are always removed; bIncDir decides only
	 * whether the top directory goes too.
	 */
	private void deleteAllFiles(String path,boolean bIncDir) {
		File dir = new File(path);
		File [] childList=dir.listFiles();
		for (File childFile : childList) { 
			if (childFile.isDirectory()) {
				deleteAllFiles(childFile.getAbsolutePath(),true);
			} else {
				childFile.delete();
			}
		}
		if (bIncDir) dir.delete();
	}

	private void deleteExpiredFiles(String path,int days) {
		File dir = new File(path);
		File [] childList=dir.listFiles();
		for (File childFile : childList) { 
			if (childFile.isDirectory()) {
				deleteExpiredFiles(childFile.getAbsolutePath(),days);
			} else {
				Calendar cal=Calendar.getInstance();
				cal.setTimeInMillis(childFile.lastModified());
				CLDate date=new CLDate(cal);
				// A file goes when its age, the negated day difference from today, exceeds days:
				// with days 7 a file at -8 is deleted, one at -7 stays. Directories are kept even
				// when emptied.
				if (days<date.differenceDaysToday()*(-1)) childFile.delete();
			}
		}
	}

	public String getPath() {
		return sPathBase;
	}

	public String getPath(String path) {
		return CLString.addPath(sPathBase, path);
	}

	public boolean isExist(String path) {
		String path1=getPath(path);
		// Each check gives false when getPath yields null.
		if (path1==null) return false;
		File dir=new File(path1);
		return dir.exists();
	}

	public boolean isDir(String path) {
		String path1=getPath(path);
		if (path1==null) return false;
		File dir=new File(path1);
		return dir.isDirectory();
	}

	public boolean isFile(String path) {
		String path1=getPath(path);
		if (path1==null) return false;
		File dir=new File(path1);
		return dir.isFile();
	}

	public long getFileSize(String path) {
		String path1=getPath(path);
		if (path1==null) return 0;
		File dir=new File(path1);
		// File.length gives 0 for a missing file.
		return dir.length();
	}

	public void makeDir(String path) {
		if (path==null) path="";
		if (isExist(path)==false) {
			path=getPath(path);
			if (path!=null) makeDirSub(path);
		}
	}

	public void emptyDir(String path) {
		if (isExist(path)==false) return;
		String path1=getPath(path);
		if (path1!=null) deleteAllFiles(path1,false);
	}

	public void removeDir(String path) {
		if (isExist(path)==false) return;
		String path1=getPath(path);
		if (path1!=null) deleteAllFiles(path1,true);
	}

	public void touchFile(String path) {
		if (isExist(path)==false) return;
		String path1=getPath(path);
		if (path1==null) return;
		File f=new File(path1);
		// Only files get a new timestamp; directories are left as they are.
		if (f.isDirectory()==false) f.setLastModified(System.currentTimeMillis());
	}

	public void deleteFile(String path) {
		if (isExist(path)==false) return;
		File f=new File(getPath(path));
		f.delete();
	}

	public void deleteFileExpired(String path,int days) {
		if (isExist(path)==false) return;
		String path1=getPath(path);
		if (path1!=null) deleteExpiredFiles(path1,days);
	}

	public boolean copyFile(String path,CLPath dstPath) {
		// The copy keeps the source's last path component as its name inside dstPath.
		return copyFile(path, dstPath.getPath(CLString.lastPath(path)));
	}

	public boolean copyFile(String path,String dstFullPath) {
		if (isExist(path)==false) return false;
		InputStream in=null;
		OutputStream out=null;
		try {
			File f1=new File(getPath(path));
			File f2=new File(dstFullPath);
			in = new FileInputStream(f1);
			out=new FileOutputStream(f2);
			// The destination is overwritten from the start; the 10240-byte buffer is reused until
			// read returns -1 at end of stream.
			byte[] buf=new byte [10240];
			int len;
			while ((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes what an error left open; closing again after a copy does nothing.
			try { if (in!=null) in.close(); if (out!=null) out.close(); } catch (IOException e) {}
		}
		return false;
	}

	public boolean copyFromAsset(Context c,String path) {
		return copyFromAsset(c, path, CLString.lastPath(path));
	}

	/**
	 * path names an asset and dstPath is relative to the base; the destination's directory is not
	 * created here.
	 */
	public boolean copyFromAsset(Context c,String path,String dstPath) {
		InputStream in=null;
		OutputStream out=null;
		try {
			File f2=new File(getPath(dstPath));
			in = c.getAssets().open(path);
			out=new FileOutputStream(f2);
			byte[] buf=new byte [10240];
			int len;
			while ((len=in.read(buf))>0){
				out.write(buf,0,len);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes what an error left open; closing again after a copy does nothing.
			try { if (in!=null) in.close(); if (out!=null) out.close(); } catch (IOException e) {}
		}
		return false;
	}
}
