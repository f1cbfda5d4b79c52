/*
 * Posts the auto-cancelling notification that closes a content upload run. It shows a success
 * count when at least one item went up and an error text otherwise. It is keyed by its own tag and
 * its own class hash as id, so it does not replace download notifications. A later upload result
 * replaces an earlier one.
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

public class ContentUploadFinish {

    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE.content_download.notification.ContentUploadFinish";

    private static final int NOTIFICATION_ID = ContentUploadFinish.class.hashCode();

    public static void show(int itemsSuccess, int itemsTotal) {
        Context context = CoreApplication.getContext();

        // As with downloads, one uploaded item is enough for the success text, and 0 items gives
        // the error text whatever the total.
        boolean successful = itemsSuccess > 0;

        int iconId = R.drawable.ic_salesworks_notification;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID");
        builder
                .setSmallIcon(iconId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.stat_sys_upload))
                .setAutoCancel(true)
                .setTicker(String.format(context.getString(R.string.notification_content_finish),
                        context.getString(R.string.notification_content_upload)))
                .setContentIntent(contentIntent)
                .setContentTitle(context.getString(R.string.app_name));
        if (successful) {
            // The success template receives the count and the lowercased
            // notification_content_uploaded string.
            builder.setContentText(String.format(context.getString(
                            R.string.notification_content_success_count),
                    itemsSuccess,
                    context.getString(R.string.notification_content_uploaded).toLowerCase()));
        } else {
            // Unlike the download finish, neither branch here sends a broadcast.
            builder.setContentText(String.format(context.getString(
                            R.string.notification_content_error),
                    context.getString(R.string.notification_content_upload).toLowerCase()));
        }

        NotificationManager notificationManager =
                (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
    }

}
