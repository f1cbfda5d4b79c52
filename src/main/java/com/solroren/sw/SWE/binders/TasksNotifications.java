/*
 * Posts a notification with the number of task status changes not yet viewed, choosing the
 * new-tasks wording in SalesWorks mode and the executed-tasks wording otherwise. It keeps no
 * state, and the fixed id makes each call replace the previous notification.
 */
package com.solroren.sw.SWE.binders;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets_task.tasks_list.db.DbTaskStatusChange;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

public class TasksNotifications {
    private static final int NOTIFICATION_ID = TasksNotifications.class.hashCode();

    private TasksNotifications() {}

    public static void showNotificationMessage(Context context) {
        int notViewedTasks = DbTaskStatusChange.getTasksNotificationCount();
        // With zero or fewer, nothing is posted and any earlier notification stays as it was.
        if (notViewedTasks > 0) {
            Notification notification = new NotificationCompat.Builder(context, "OTHER_NOTIFICATIONS_CHANNEL_ID")
                    .setSmallIcon(R.drawable._ic_task)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(String.format(context.getResources().getString(Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks
                                    ? R.string.label_tasks_notification_new : R.string.label_tasks_notification_executed), notViewedTasks))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .build();

            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID, notification);
        }
    }
}
