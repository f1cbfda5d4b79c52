/*
 * Turns a fired reminder alarm into a notification for the user. onReceive takes the event name
 * and start text that ReminderService.createAlarm put into the intent. It builds a notification on
 * the REMINDER_NOTIFICATIONS_CHANNEL_ID channel with one action button. Pressing that button
 * starts ReminderService with the same extras plus the notification id.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.utils.Commons;

import java.util.Random;

/**
 * Broadcast receiver for reminder service
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String eventName = intent.getStringExtra(ReminderService.TAG_EVENT_NAME);
        String eventStartDate = intent.getStringExtra(ReminderService.TAG_EVENT_START_DATE);
        sendNotification(context, eventName, eventStartDate);
    }

    /**
     * Create notification
     */
    public void sendNotification(Context context, String eventName, String eventStartDate) {
        // A random id keeps each reminder as its own notification, so a new one does not replace
        // an earlier one that has the same id.
        int notificationId = (new Random()).nextInt();

        Intent intentToStopService = new Intent(context, ReminderService.class);
        intentToStopService.putExtra(ReminderService.TAG_EVENT_NAME, eventName);
        intentToStopService.putExtra(ReminderService.TAG_EVENT_START_DATE, eventStartDate);
        intentToStopService.putExtra(ReminderService.TAG_NOTIFICATION_ID, notificationId);
        // A fresh unique action makes each intent distinct, so FLAG_CANCEL_CURRENT with request
        // code 0 does not cancel the PendingIntent of a notification that is still on screen.
        intentToStopService.setAction(Commons.makeNewGuidForDB());
        PendingIntent pReceiver = PendingIntent.getService(context, 0, intentToStopService, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(SalesWorksApplication.getContext(), "REMINDER_NOTIFICATIONS_CHANNEL_ID")
                        .setSmallIcon(R.drawable.svm_today_icon)
                        .setContentTitle(context.getResources().getString(R.string.app_name))
                        .setContentText(context.getString(R.string.reminder_notification_text, eventName))
                        .setSubText(eventStartDate)
                        .addAction(new NotificationCompat.Action(R.drawable._ic_ringer, context.getString(R.string.reminder_notification_button_text), pReceiver))
                        .setAutoCancel(true);
        // DEFAULT_ALL adds the default sound, vibration and lights, and auto-cancel removes the
        // notification when it is tapped.
        Notification notification = builder.setDefaults(Notification.DEFAULT_ALL).build();

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationId, notification);
    }
}
