/*
 * Checks the reminder path from a saved event to its notification under Robolectric. An event
 * starting tomorrow at 10:00 with a 15-minute reminder is inserted, and the reminder service is
 * started once. The alarm it schedules must fall fifteen minutes before the stored start. The
 * alarm's saved intent is then handed to AlarmReceiver, and at least one posted notification must
 * name the event.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.calendar.CalendarTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * The reminder service (started after an event is saved) sets an alarm at the next
 * reminder's time, 15 minutes before tomorrow's event, and the alarm raises the notification
 * that names the event.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @After
    public void tearDown() {
        // Undoes the login made inside the test, so the next test logs in afresh.
        SweScreens.logOut();
    }

    @Test
    public void theNextRemindersAlarmRaisesItsNotification() throws Exception {
        CalendarTest.logInWithEvent();
        // Both dates are SQLite Julian days from local midnight: plus one day and ten hours gives
        // tomorrow 10:00, and plus eleven hours gives 11:00.
        MainDbProvider.execSQL("INSERT INTO tblEvents (EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID)"
                + " VALUES ('{E2}', '{T1}', 'Meet the buyer', julianday('now', 'localtime', 'start of day', '+1 day', '+10 hours'),"
                + " julianday('now', 'localtime', 'start of day', '+1 day', '+11 hours'), 1, '{ORG}')");
        // Minutes is the lead time before the event's DateStart, and the row refers to the event
        // through EventId '{E2}'.
        MainDbProvider.execSQL("INSERT INTO tblEventReminders (ReminderId, EventId, Minutes, ReminderStatus, Status) VALUES ('{R1}', '{E2}', 15, 0, 2)");

        // create() runs onCreate and startCommand(0, 1) runs onStartCommand with flags 0 and start
        // id 1, as one system start would.
        Robolectric.buildService(ReminderService.class, new Intent(LoginFixture.app(), ReminderService.class)).create().startCommand(0, 1);

        ShadowAlarmManager alarms = shadowOf((AlarmManager) LoginFixture.app().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // Reading DateStart back avoids recomputing "tomorrow 10:00", so the expected time does
        // not depend on when the test runs.
        long start = JulianDay.julianDayToDate(MainDbProvider.queryForDouble("SELECT DateStart FROM tblEvents WHERE EventId = '{E2}'")).getTime();
        // Example: a start at 10:00:00.000 expects a trigger at 09:45:00.000, and any difference
        // under 1000 ms passes.
        assertTrue(alarm.getTriggerAtMs() + " vs " + start, Math.abs(start - 15 * 60_000L - alarm.getTriggerAtMs()) < 1000);

        // Robolectric only records alarms, so the PendingIntent's saved intent is delivered to the
        // receiver by hand.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new AlarmReceiver().onReceive(LoginFixture.app(), fired);
        NotificationManager notifications = (NotificationManager) LoginFixture.app().getSystemService(Context.NOTIFICATION_SERVICE);
        boolean named = false;
        // With |= the flag can only be turned on, so one matching notification is enough.
        // String.valueOf turns a missing text into "null" instead of throwing.
        for (Notification notification : shadowOf(notifications).getAllNotifications())
            named |= String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).contains("Meet the buyer");
        assertTrue(named);
    }
}
