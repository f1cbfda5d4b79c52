package com.solroren.sw.corelib.compat.widgets;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores clicks coming sooner than the given interval after the last
 * handled one (double taps).
 */
public abstract class SmartOnClickListener implements View.OnClickListener {

    private final long mIntervalMillis;
    private long mLastClick;

    public SmartOnClickListener(long intervalMillis) {
        mIntervalMillis = intervalMillis;
    }

    public abstract void smartOnClick(View v);

    @Override
    public final void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (mLastClick == 0 || now - mLastClick >= mIntervalMillis) {
            mLastClick = now;
            smartOnClick(v);
        }
    }
}
