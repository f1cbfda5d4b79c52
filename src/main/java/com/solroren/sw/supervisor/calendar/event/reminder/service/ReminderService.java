/*
 * Keeps the next batch of reminder alarms scheduled. Each start command reloads from the database
 * the reminders due at the nearest upcoming moment. It then cancels every alarm set before and
 * sets one RTC_WAKEUP alarm per reminder that targets AlarmReceiver.
 * Preferences.I_CURRENT_ALARM_NOTIFICATION_ID counts the alarms set and also serves as each
 * alarm's request code, which lets stopAllAlarms find them again after the service restarts.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.service;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

/**
 *  -----------
 *  Reminders Service for dynamically create events start
 *
 *  how it works
 *  1. getRemindersModel() then get closest minimum list of remider for events and initAlarm()
 *  2. initAlarm() stop all previously created alarms then go through list of getRemindersModel() and create alarm for each
 *  -----------
 */
public class ReminderService extends Service {

    static final String TAG_EVENT_NAME = "TAG_EVENT_NAME";
    static final String TAG_EVENT_START_DATE = "TAG_EVENT_START_DATE";
    static final String TAG_NOTIFICATION_ID = "TAG_NOTIFICATION_ID";

    List<ReminderServiceDbHelper.ReminderIdTimeModel> mRemindersList = new ArrayList<>();
    ReminderServiceDbHelper mReminderServiceDbHelper;

    public ReminderService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // From Android O a started service must promote itself to the foreground quickly, so
        // notification 5 is shown first; notification 100 is the summary notification supplied by
        // CoreApplication.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(5, CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_reminder_service_is_running)));
            NotificationManager manager = (android.app.NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            manager.notify(CoreApplication.SERVICES_SUMMARY_NOTIFICATION_ID, CoreApplication.getApplication().getSummaryNotificationInstance());
        }
        if (intent != null && intent.hasExtra(TAG_NOTIFICATION_ID)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.cancel(intent.getIntExtra(TAG_NOTIFICATION_ID, 0));
        }
        // Nothing can be scheduled without an open database, so in that case the service stops
        // itself.
        if (MainDbProvider.isOpened()) {
            startReminderService();
        } else {
            stopSelf();
        }
        // START_STICKY asks the system to restart the service after it is killed, which runs this
        // method again.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        stopSelf();
    }

    public void startReminderService() {
        getRemindersModel();
        initAlarm();
    }

    private void getRemindersModel() {
        if (mRemindersList != null) {
            mRemindersList.clear();
            mRemindersList = null;
        }
        if (mReminderServiceDbHelper == null) {
            mReminderServiceDbHelper = new ReminderServiceDbHelper();
        }
        mRemindersList = new ArrayList<>();
        // The list is replaced by the query result, which holds only the reminders that share the
        // earliest future reminder time.
        mRemindersList = mReminderServiceDbHelper.getListTimeForEvent();

    }

    private void initAlarm() {
        stopAllAlarms();
        if (mRemindersList != null) {
            for (ReminderServiceDbHelper.ReminderIdTimeModel model : mRemindersList) {
                createAlarm(model);
            }
        }
    }

    /**
     * Cancel all notifications
     */
    public void stopAllAlarms() {
        Preferences pref = Preferences.getObj();
        // Request codes 0 to count-1 are rebuilt with an intent equal to the one createAlarm used.
        // Extras are not part of that match, so each cancel hits the matching alarm. For example,
        // after three createAlarm calls the count is 3, codes 0, 1 and 2 are cancelled, and the
        // count returns to 0.
        if (pref.I_CURRENT_ALARM_NOTIFICATION_ID.get() > 0) {
            for (int i = 0; i < pref.I_CURRENT_ALARM_NOTIFICATION_ID.get(); i++) {
                Intent intent = new Intent(this, AlarmReceiver.class);
                PendingIntent sender = PendingIntent.getBroadcast(getApplicationContext(), i, intent, 0);
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                alarmManager.cancel(sender);
            }
            pref.I_CURRENT_ALARM_NOTIFICATION_ID.set(0);
        }
    }

    /**
     * Create notification
     */
    public void createAlarm(ReminderServiceDbHelper.ReminderIdTimeModel model) {
        Intent intentToFire = new Intent(this, AlarmReceiver.class);
        intentToFire.putExtra(TAG_EVENT_NAME, model.getEventName());
        intentToFire.putExtra(TAG_EVENT_START_DATE, model.getStartDateString());
        // The current count is the request code, so each alarm gets its own PendingIntent instead
        // of reusing one with older extras. The count goes up only after scheduling, and the alarm
        // time is the reminder time rather than the event start.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), Preferences.getObj().I_CURRENT_ALARM_NOTIFICATION_ID.get(), intentToFire, 0);
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, model.getLongStartDate(), alarmIntent);
        Preferences.getObj().I_CURRENT_ALARM_NOTIFICATION_ID.set(Preferences.getObj().I_CURRENT_ALARM_NOTIFICATION_ID.get() + 1);
    }
}
