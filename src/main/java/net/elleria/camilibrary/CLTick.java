/*
 * Stopwatch that logs elapsed times under a log tag, optionally prefixed with a bracketed label.
 * start resets the counters and the start time. Each lap records seconds since start and since the
 * previous lap, and logTime prints the lap count with both values. lapLogTime does these two steps
 * in order. start must come before the first lap, since lap measures from mTickS.
 */
package net.elleria.camilibrary;

import android.os.Debug;
import android.util.Log;

public class CLTick {

    private String mTag;
    private String mPost;
    private long mTickS;
    private long mTickL;

    private float mTotal;
    private float mLap;
    private int mCount;

    public CLTick(String tag) {
        mTag = tag;
        mPost = null;
    }

    public CLTick(String tag, String post) {
        mTag = tag;
        mPost = post;
    }

    public void start() {
        mCount = 0;
        mTotal = 0;
        mLap = 0;
        mTickL = mTickS = System.currentTimeMillis();
    }

    public float totalTime() {
        return mTotal;
    }

    public float lapTime() {
        return mLap;
    }

    public void lap() {
        long tick = System.currentTimeMillis();

        mCount++;

        // Wall-clock milliseconds are divided by 1000; laps at 1500 ms and 4000 ms after start
        // give total 4.000 and lap 2.500.
        mTotal = (float)((tick - mTickS)/1000.0);
        mLap = (float)((tick - mTickL)/1000.0);

        mTickL = tick;
    }

    public void logTime() {
        String text = String.format("%d times : total = %.3f, this = %.3f", mCount, mTotal, mLap);
        if (mPost == null)
            Log.i(mTag, text);
        else
            Log.i(mTag, String.format("[%s] %s", mPost, text));
    }

    public void lapLogTime() {
        lap();
        logTime();
    }

    public void printMemoryInfo() {
        long heapSize = 0;
        long heapAlloc = 0;
        long dalvikHeap = 0;
        long dalvikAlloc = 0;

        // If a reading fails, the remaining values stay 0 and are still logged.
        try {
            heapSize = Debug.getNativeHeapSize();
            heapAlloc = Debug.getNativeHeapAllocatedSize();
            dalvikHeap = Runtime.getRuntime().totalMemory();
            dalvikAlloc = dalvikHeap - Runtime.getRuntime().freeMemory();
        } catch (Exception e) {
        }

        Log.i(mTag, "[Memory Info] : Heap = "+convertSize(heapSize)+" / "+convertSize(heapAlloc)+", Dalvik = "+convertSize(dalvikHeap)+" / "+convertSize(dalvikAlloc));
    }

    private String convertSize(long size) {
        // Same formatting as CLString: strictly above 1024 bytes shows K, above 1048576 shows M,
        // with two decimals.
        return  (size > 1024*1024)?String.format("%.2fM", (float)size/(1024*1024)):
                (size > 1024)?String.format("%.2fK", (float)size/(1024)):String.format("%d", size);
    }
}
