/*
 * Base class for a single ongoing progress notification, where subclasses supply the icon, ticker,
 * title and per-item progress text. All instances share a static manager, a static builder and one
 * tag and id, so each new instance reconfigures the same notification. Callers construct an
 * instance and call show to post it with an empty bar. They call update as work advances, then
 * remove it with cancel or hideNotification.
 */
package com.solroren.sw.module.content.manager.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.file_content_delivery.delivery_information.ContentDeliveryInfoActivity;

public abstract class ContentProgressNotification {
    private static final String NOTIFICATION_TAG = ContentProgressNotification.class.getName();
    private static final int NOTIFICATION_ID = 1981043;

    public static final long UPDATE_NOTIFICATION_MIN_TIME = 2000;

    private static NotificationManager sNotificationManager;

    public static void hideNotification(Context context) {
        // Removes the same tag and id that instances post under, so a caller without an instance
        // can still clear the notification.
        getNptManager(context).cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }

    private static NotificationManager getNptManager(Context context) {
        if (sNotificationManager == null)
            sNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return sNotificationManager;
    }

    protected abstract int getSmallIcoRes();

    protected abstract CharSequence getTicker();

    protected abstract CharSequence getNotificationTitle();

    protected abstract CharSequence getProgressLoadingItemsTitle(String name, int count, int items);

    /**
     * Reads mContext, which the constructor assigns before it calls the abstract getters, so
     * subclasses may use this method inside them.
     */
    protected CharSequence getString(int id) {
        return mContext.getString(id);
    }

    private static NotificationCompat.Builder sBuilder;

    private static NotificationCompat.Builder getBuilder(Context context, boolean showInfoActivityManual) {
        PendingIntent contentIntent;
        if (showInfoActivityManual) {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(context, ContentDeliveryInfoActivity.class), PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        // The builder is created only once, with its large icon, ongoing and non-cancelling flags.
        // Later calls reuse it and only swap in the new content intent.
        if (sBuilder == null) {
            sBuilder = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID");
            sBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.ic_launcher))
                    .setOngoing(true)
                    .setAutoCancel(false);
        }
        sBuilder.setContentIntent(contentIntent);
        return sBuilder;
    }

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;
    private long mPrevTimeUpdate = 0;
    private Context mContext;

    public ContentProgressNotification(Context context, boolean showInfoActivityManual) {
        mContext = context;
        mNotificationManager = getNptManager(context);
        mBuilder = getBuilder(mContext, showInfoActivityManual);

        // The abstract getters run here, before any subclass constructor body, so their
        // implementations must not rely on subclass fields.
        mBuilder
                .setSmallIcon(getSmallIcoRes())
                .setTicker(getTicker())
        ;
    }

    public void show(int stringId) {
        show(mContext.getString(stringId));
    }

    public void show(String message) {
        mBuilder.setContentTitle(getNotificationTitle())
                .setContentText(message)
                .setProgress(100, 0, false)
        ;

        mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
    }

    public void update(String name, int progressValue, int done, int total) {
        // updates are throttled to one per UPDATE_NOTIFICATION_MIN_TIME
        if (System.currentTimeMillis() > mPrevTimeUpdate) {
            // mPrevTimeUpdate is the earliest time the next update may post. A call at 10000 ms
            // posts and moves it to 12000, and a call at 11000 is dropped rather than deferred.
            // The first call always passes because the field starts at 0.
            mPrevTimeUpdate = System.currentTimeMillis() + UPDATE_NOTIFICATION_MIN_TIME;

            // The title is cleared and the text gets the remaining count; for example, done 3 of
            // total 10 passes 7.
            mBuilder.setContentTitle(null)
                    .setContentText(getProgressLoadingItemsTitle(name, total - done, total))
                    .setProgress(100, progressValue, false)
            ;

            mNotificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, mBuilder.build());
        }
    }

    public void cancel() {
        mNotificationManager.cancel(NOTIFICATION_TAG, NOTIFICATION_ID);
    }

}
