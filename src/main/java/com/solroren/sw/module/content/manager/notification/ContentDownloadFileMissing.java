/*
 * Posts a one-off notification that content could not be obtained, either naming a single file or
 * giving a count of files. Both overloads build the same auto-cancelling notification on the
 * "OTHER_NOTIFICATIONS_CHANNEL_ID" channel and post it under one fixed tag and id. Whichever
 * overload is called later replaces the earlier notification in the shade. Only the content text
 * differs between them.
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
import com.solroren.sw.module.content.manager.ContentFile;

public class ContentDownloadFileMissing {
    private static final String NOTIFICATION_TAG = "com.solroren.sw.SWE.content_download.notification.ContentDownloadFileMissing";

    /**
     * The id is the hash of ContentDownloadProgress, the same value ContentDownloadFinish uses.
     * Android keys notifications by tag plus id, so the differing tags stop the two from replacing
     * each other.
     */
    private static final int NOTIFICATION_ID = ContentDownloadProgress.class.hashCode();

    public static void show(ContentFile contentFile) {
        Context context = CoreApplication.getContext();

        int iconId = R.drawable.ic_salesworks_notification;

        // FLAG_CANCEL_CURRENT drops any earlier matching pending intent with request code 0 before
        // creating this one. FLAG_IMMUTABLE is required for pending intents on Android 12 and
        // later.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID");
        builder
            .setSmallIcon(iconId)
            .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                    android.R.drawable.stat_sys_download))
            .setAutoCancel(true)
            .setOngoing(false)
            .setContentIntent(contentIntent)
            .setContentTitle(context.getString(R.string.app_name));

        // The localized template is filled with the file name as its only argument.
        builder.setContentText(String.format(context.getString(
                        R.string.notification_content_not_available),
                contentFile.fileName));

        NotificationManager notificationManager =
                (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
    }

    public static void show(int files) {
        Context context = CoreApplication.getContext();

        int iconId = R.drawable.ic_salesworks_notification;

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID");
        builder
                .setSmallIcon(iconId)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        android.R.drawable.stat_sys_download))
                .setAutoCancel(true)
                .setOngoing(false)
                .setContentIntent(contentIntent)
                .setContentTitle(context.getString(R.string.app_name));

        // The count is converted to a string first, so the template receives it as text; for
        // example, 3 becomes "3".
        builder.setContentText(String.format(context.getString(
                        R.string.notification_content_files_not_available), String.valueOf(files)));

        NotificationManager notificationManager =
                (NotificationManager)
                        context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(NOTIFICATION_TAG, NOTIFICATION_ID, builder.build());
    }

}
