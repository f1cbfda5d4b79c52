/*
 * Wraps one notification id and builder. Each publishProgress call updates the builder's bar and
 * reposts under the same id, replacing the shown notification. It then forwards the percentage to
 * the listener when one was given.
 */
package com.solroren.sw.module.synchronization.queue_sync.sync;

import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

/**
 * A notification that shows a progress bar, in percent. The listener, when given, hears of each
 * step too.
 */
public class ProgressNotification {

    public interface InteractionListener {
        void publishProgress(int percentage);
    }

    private final int mId;
    private final NotificationCompat.Builder mBuilder;
    private final Context mContext;
    private final InteractionListener mListener;

    public ProgressNotification(int id, NotificationCompat.Builder builder, Context context, InteractionListener listener) {
        mId = id;
        mBuilder = builder;
        mContext = context;
        mListener = listener;
    }

    public void publishProgress(int percentage) {
        // The maximum is fixed at 100, so percentage is read on a 0 to 100 scale; for example, 45
        // fills the bar 45 percent. The false flag keeps the bar determinate.
        mBuilder.setProgress(100, percentage, false);
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(mId, mBuilder.build());
        if (mListener != null) {
            mListener.publishProgress(percentage);
        }
    }
}
