/*
 * Runs task() on the main thread right after start(), then every periodMs. There is no stop, and
 * each start() call adds another independent chain.
 */
package com.garleno.sharedlibrary;

import android.os.*;

public abstract class Task {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final long periodMs;
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            task();
            // The delay counts from the end of task(), so the period drifts by its run time.
            handler.postDelayed(this, periodMs);
        }
    };

    public Task(long periodMs) {
        this.periodMs = periodMs;
    }

    public void start() {
        handler.post(runnable);
    }

    protected abstract void task();
}
