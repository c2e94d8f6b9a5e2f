/*
 * Runs one Runnable repeatedly on a single background thread. Both the initial delay and the gap
 * between the end of one run and the start of the next are given in seconds.
 */
package com.peldadex.sdk;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppExecutorService {
    private ScheduledExecutorService mExecutorService;
    private int mDelay;
    private Runnable mRunnable;

    public AppExecutorService(Runnable runnable) {
        mRunnable = runnable;
    }

    public void begin(int initDelay, int delay) {
        // Stops any existing schedule first, so repeated begin calls never leave two timers
        // running.
        end();
        mDelay = delay;
        mExecutorService = new ScheduledThreadPoolExecutor(1, Executors.defaultThreadFactory());
        if (mExecutorService != null) {
            mExecutorService.scheduleWithFixedDelay(mRunnable, initDelay, delay, TimeUnit.SECONDS);
        }
    }

    public void end() {
        if (mExecutorService != null) {
            // shutdownNow attempts to interrupt a run in progress and cancels pending ones. A
            // later begin creates a fresh executor.
            mExecutorService.shutdownNow();
            mExecutorService = null;
        }
    }

    public int getmDelay() {
        return mDelay;
    }


}
