/*
 * A loader that counts elapsed seconds in the background and publishes a "prefix N unit" text
 * every 100 ms until its cancelled flag is set, then returns the last text as its result. execute
 * sets the two text parts and, after a 3-second delay, shows a non-cancellable
 * TaskProgressDialogFragment built around the loader and the given listener.
 */
package com.solroren.sw.module.global.dialog.progress;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.module.global.R;

/**
 * Sample AsyncTaskLoader wrapper usage for time counter progress bar implementation.
 * This is just to be as an example for other implementations.
 */

public class TimeCounterProgressDialogFragment extends AsyncTaskLoaderAbs {

    public static final int WAIT_TIME_SEC = 3;
    protected static final int SLEEP_DIV = 10;
    protected static final int SLEEP_TIME = 100; /* 100 ms */

    private String mMsgPrefix;
    private String mMsgTimeUnitStr;

    static public AsyncTaskLoaderAbs execute(FragmentActivity activity, ITaskLoaderListener listener) {

        TimeCounterProgressDialogFragment loader = new TimeCounterProgressDialogFragment(activity);
        loader.setMsgPrefix(activity.getString(R.string.time_counter_prefix));
        loader.setMsgTimeUnitStr(activity.getString(R.string.time_counter_sec));

        // The dialog opens showing 0, and the loader's own published count continues from 3, the
        // length of this delay.
        new Handler().postDelayed(() -> {
                new TaskProgressDialogFragment.Builder(activity, loader, loader.composeMsg(0))
                    .setCancellable(false)
                    .setTaskLoaderListener(listener).show();
            }, WAIT_TIME_SEC * 1000);

        return loader;
    }

    protected TimeCounterProgressDialogFragment(Context context) {
        super(context);
    }

    @Override
    public Object loadInBackground() {
        // timeValue counts tenths of a second, starting at 10 * 3 = 30, so the first text shows 3.
        // Ten 100 ms ticks later, 40 / 10 gives 4.
        int timeValue = SLEEP_DIV * WAIT_TIME_SEC;
        while (true) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                // An interrupt is only printed and the loop keeps going, so only the cancelled
                // flag ends it.
                e.printStackTrace();
            }

            String msg = composeMsg(timeValue / SLEEP_DIV);
            publishMessage(msg);
            if (isCancelled()) {
                // The text is published before the check, so the returned result equals the last
                // text the dialog received.
                return msg;
            }
            timeValue += 1;
        }
    }

    public void setMsgPrefix(String msgPrefix) {
        mMsgPrefix = msgPrefix;
    }

    public void setMsgTimeUnitStr(String msgTimeUnitStr) {
        mMsgTimeUnitStr = msgTimeUnitStr;
    }

    protected String composeMsg(int timeValue) {
        // For example, prefix "Waiting", value 5 and unit "sec" give "Waiting 5 sec". If a setter
        // was never called, the text contains "null" instead.
        return mMsgPrefix + " " + String.valueOf(timeValue) + " " + mMsgTimeUnitStr;
    }

    @Override
    public Bundle getArguments() {
        // The null returned here is what TaskProgressDialogFragmentAbs passes to initLoader as the
        // loader arguments.
        return null;
    }

    @Override
    public void setArguments(Bundle args) {

    }

}
