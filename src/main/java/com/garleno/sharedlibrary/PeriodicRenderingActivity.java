/*
 * Calls render() on the main thread right after each resume, then every 100 ms, and stops in
 * onPause.
 */
package com.garleno.sharedlibrary;

import android.app.Activity;
import android.os.*;

public abstract class PeriodicRenderingActivity extends Activity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable renderer = new Runnable() {
        @Override
        public void run() {
            render();
            // The runnable reposts itself after render(), so the gap is 100 ms plus the time
            // render() takes.
            handler.postDelayed(this, 100);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        handler.post(renderer);
    }

    @Override
    protected void onPause() {
        // Removed before super.onPause(), so no pending tick renders a paused activity.
        handler.removeCallbacks(renderer);
        super.onPause();
    }

    protected abstract void render();
}
