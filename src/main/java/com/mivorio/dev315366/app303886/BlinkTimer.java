package com.mivorio.dev315366.app303886;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a page's blink task on the main thread every {@link #INTERVAL_MS} ms while started: the
 * task flips the time text so it blinks while playback is paused. Pages start it on pause and
 * stop it on play, stop or prepare.
 */
public class BlinkTimer {
    /** Time between two ticks. */
    static final long INTERVAL_MS = 500;

    /**
     * Bound to the main looper, so the task runs on the UI thread whichever thread starts the
     * timer.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable task;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            task.run();
            // The delay counts from the end of each run, since the tick re-posts after the task.
            handler.postDelayed(this, INTERVAL_MS);
        }
    };

    public BlinkTimer(final Runnable task) {
        this.task = task;
    }

    /** Starts ticking, the first tick one interval from now; a running timer starts over. */
    public void start() {
        // Removing first leaves one pending tick, so repeated starts never double the rate.
        handler.removeCallbacks(tick);
        handler.postDelayed(tick, INTERVAL_MS);
    }

    /** Stops ticking; the task is not run again until the next start. */
    public void stop() {
        handler.removeCallbacks(tick);
    }
}
