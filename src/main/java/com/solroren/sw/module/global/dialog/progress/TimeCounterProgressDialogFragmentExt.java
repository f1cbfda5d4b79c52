/*
 * A time-counter loader that shows its dialog at once, counts from 1 second, and can hold a caller
 * until a minimum display time has passed. All of its state is static, so a second execute
 * replaces the first one's dialog reference, prefix, minimum time and end flag. execute shows a
 * non-cancellable dialog and sets mTimeEnd either at once or after mShowMinTime ms. waitTimeEnd
 * blocks until that flag is set, cancel stops the counting loop, and onCanceled dismisses the
 * dialog.
 */
package com.solroren.sw.module.global.dialog.progress;

import android.content.Context;
import android.os.Handler;

import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.module.global.R;

public class TimeCounterProgressDialogFragmentExt extends TimeCounterProgressDialogFragment {

    private static boolean mTimeEnd;
    static private Object mTimeLock = new Object();
    private static int mTimeCounterPrefix;
    private static int mShowMinTime;
    private static TaskProgressDialogFragment mDialogFragment;

    static public AsyncTaskLoaderAbs execute(FragmentActivity activity,
                                             int timeCounterPrefix, int showMinTime) {
        // These values stay in the static fields, so a later call to the one-argument execute
        // reuses them. A value of 0 means the default prefix or no minimum time.
        mTimeCounterPrefix = timeCounterPrefix;
        mShowMinTime = showMinTime;
        return execute(activity);
    }

    static public AsyncTaskLoaderAbs execute(FragmentActivity activity) {
        mTimeEnd = false;

        TimeCounterProgressDialogFragmentExt loader = new TimeCounterProgressDialogFragmentExt(activity);
        int prefix = mTimeCounterPrefix != 0 ? mTimeCounterPrefix : R.string.time_counter_prefix;
        loader.setMsgPrefix(activity.getString(prefix));
        loader.setMsgTimeUnitStr(activity.getString(R.string.time_counter_sec));
        // The reference is kept so that onCanceled can close this dialog when the load is
        // cancelled.
        mDialogFragment = new TaskProgressDialogFragment.Builder(activity, loader, loader.composeMsg(0))
                             .setCancellable(false).show();
        /* init min show time */
        if (mShowMinTime != 0) {
            // The posted Runnable runs on the Looper of the thread that called execute, after
            // mShowMinTime milliseconds. Setting the flag under the lock and calling notifyAll
            // wakes any thread inside waitTimeEnd.
            new Handler().postDelayed(() -> {
                synchronized (mTimeLock) {
                    mTimeEnd = true;
                    mTimeLock.notifyAll();
                }
            }, mShowMinTime);
        } else {
            // With no minimum time, waitTimeEnd returns at once.
            mTimeEnd = true;
        }

        return loader;
    }


    protected TimeCounterProgressDialogFragmentExt(Context context) {
        super(context);
    }



    @Override
    public Object loadInBackground() {
        // The count starts at 10 tenths because this dialog appears without delay, so the first
        // tick shows 1 second after the dialog opened at 0.
        int timeValue = SLEEP_DIV;
        while (true) {
            try {
                Thread.sleep(SLEEP_TIME);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            String msg = composeMsg(timeValue / SLEEP_DIV);
            publishMessage(msg);
            if (isCancelled()) {
                return msg;
            }
            timeValue += 1;
        }
    }

    @Override
    public void onCanceled(Object data) {
        super.onCanceled(data);
        if (mDialogFragment != null) {
            // A null FragmentManager means the fragment is not attached, so the dismissal is
            // skipped, but the reference is still cleared.
            if (mDialogFragment.getFragmentManager() != null) {
                mDialogFragment.dismissAllowingStateLoss();
            }
            mDialogFragment = null;
        }
    }


    /**
     * Blocks until mTimeEnd is set. If a minimum time is set and this is called on the thread that
     * ran execute, that thread's Looper can't run the posted Runnable, so the wait would not end.
     */
    public void waitTimeEnd() {
        synchronized (mTimeLock) {
            while (!mTimeEnd) {
                try {
                    mTimeLock.wait();
                } catch (InterruptedException e) {}
            }
        }
    }

    public void cancel() {
        // The flag ends the background loop on its next 100 ms tick. AsyncTaskLoader then delivers
        // the cancelled result to onCanceled, which closes the dialog.
        setCancelled(true);
        cancelLoad();
    }

}
