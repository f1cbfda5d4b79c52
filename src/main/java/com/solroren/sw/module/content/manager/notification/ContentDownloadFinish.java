/*
 * Posts the notification that closes a content download run. When at least one item arrived, it
 * also broadcasts the CONTENT_DOWNLOAD_FINISHED action so other components can react. The
 * notification is auto-cancelling and posted under a fixed tag and id, so a later run replaces the
 * earlier result.
 */
package com.solroren.sw.module.content.manager.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.module.content.R;

public class ContentDownloadFinish {

    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE.content_download.notification.ContentDownloadFinish";

    private static final int NOTIFICATION_ID = ContentDownloadProgress.class.hashCode();

    public static void show(int itemsSuccess, int itemsTotal) {
        Context context = CoreApplication.getContext();

        // Any single success makes the run successful, and itemsTotal plays no part in the choice.
        // For example, 2 of 5 items gives the success text with 2, while 0 of 5 gives the error
        // text.
        boolean successful = itemsSuccess > 0;

        int iconId = R.drawable.ic_salesworks_notification;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID");
        // The ticker fills the finish template with the localized download word.
        builder
            .setSmallIcon(iconId)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download))
            .setAutoCancel(true)
            .setOngoing(false)
            .setTicker(String.format(context.getString(R.string.notification_content_finish),
                    context.getString(R.string.notification_content_download)))
            .setContentIntent(contentIntent)
            .setContentTitle(context.getString(R.string.app_name));
        if (successful) {
            builder.setContentText(String.format(context.getString(
                            R.string.notification_content_success_count),
                    itemsSuccess,
                    context.getString(R.string.notification_content_downloaded).toLowerCase()));

            // The broadcast is sent only on the success branch, so listeners hear nothing for a
            // run where no item downloaded.
            Intent broadcastIntent = new Intent();
            broadcastIntent.setAction("com.solroren.sw.SWE.intent.action.CONTENT_DOWNLOAD_FINISHED");
            context.sendBroadcast(broadcastIntent);
        } else {
            // The error template gets the lowercased download word, not a count.
            builder.setContentText(String.format(context.getString(
                    R.string.notification_content_error),
                    context.getString(R.string.notification_content_download).toLowerCase()));
        }

        NotificationManager notificationManager =
                (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);


        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
    }

}
