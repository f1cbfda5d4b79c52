/*
 * Logs application events at configured levels. Each log overload ends in the five-argument form.
 * That form reads the level set from the active settings database once and caches it, then drops
 * events whose level is not enabled. Accepted events are stamped with the time, free storage, free
 * RAM and battery level and passed to LogWriter.storeLog. cleanLogLevel forces the level to be
 * read again on the next call.
 */
package com.solroren.sw.corelib.logging;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.databases.DbDescr;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.utils.Commons;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.commons.lang3.exception.ExceptionUtils;

public class Logger {
    private static final String TAG = Logger.class.getName();

    public static final String NAME = "name=";
    public static final String ORDER_NO = "orderNo=";
    public static final String VISIT_ID = "olCard_Id=";

    /**
     * Levels are single-digit strings; the configured value may combine several digits.
     */
    public static final String LOG_LEVEL_NOT_SET = "-1";
    public static final String LOG_LEVEL_CRASH = "1";
    public static final String LOG_LEVEL_WARNING = "2";
    public static final String LOG_LEVEL_ACTIVITIES = "3";
    public static final String LOG_LEVEL_INFO = "4";
    public static final String LOG_LEVEL_OFF = "0";

    public static final String SESSION_ID = "sessionId";

    private static String logLevel = LOG_LEVEL_NOT_SET;

    public static void cleanLogLevel() {
        logLevel = LOG_LEVEL_NOT_SET;
    }

    public static void log(Event event, Activity activity) {
        log(event, activity, (String) null);
    }

    public static void log(Event event, Activity activity, Throwable e) {
        log(event, activity, getExceptionDescription(e));
    }

    public static void log(Event event, Activity activity, String extraData) {
        log(event, activity, extraData, false);
    }

    public static void log(Event event, Activity activity, String extraData, boolean forceFlush) {
        // Uses the activity's own level as the event level.
        log(event, activity, extraData, activity.getLogLevel(), forceFlush);
    }

    public static void log(Event event,
                            Activity activity,
                            String extraData,
                            String newLevel,
                            boolean forceFlush) {
        Log.d(TAG, "event="
                + event
                + ",activity="
                + activity
                + ",level="
                + newLevel
                + ",extraData="
                + extraData);

        // Matches only while logLevel is still the unset constant. If no database is active it
        // stays unset, so the lookup repeats on the next call.
        if (LOG_LEVEL_NOT_SET == logLevel) {
            DbDescr activeDb = SettingsDb.getDbList().getActive();
            logLevel = activeDb == null ? LOG_LEVEL_NOT_SET : activeDb.logLevel;
        }

        // Filtering uses substring checks. With a configured "23", a level "3" event is written
        // and a level "4" event is dropped. Any "0" in the value turns logging off.
        if (LOG_LEVEL_NOT_SET.equals(logLevel) ||
                logLevel.contains(LOG_LEVEL_OFF) ||
                !logLevel.contains(newLevel)) {
            return;
        }

        Context context = CoreApplication.getContext();

        LogObject logObject = new LogObject();
        logObject.event = event.getEventName();
        logObject.activity = activity.getActivityName();
        logObject.logLevel = newLevel;
        logObject.time = getTime();
        logObject.freeMemory = DeviceInfoHelper.getAvailableMemorySize(context);
        logObject.freeRam = DeviceInfoHelper.getAvailableRAMMemorySize(context);
        logObject.batteryCharge = DeviceInfoHelper.getBatteryLevel(context);
        if (extraData != null) {
            logObject.extras = extraData;
        }

        LogWriter.storeLog(logObject, forceFlush);

    }

    /**
     * Only the milliseconds are zero-padded, to three digits, so 45 ms gives "045" while 7 minutes
     * gives "7". The zone's short name for the current date has "GMT" removed, turning "GMT+02:00" into
     * "+02:00".
     */
    public static String getTime() {
        Calendar now = Calendar.getInstance();
        return now.get(Calendar.YEAR)
                + "-"
                + (now.get(Calendar.MONTH) + 1)
                + "-"
                + now.get(Calendar.DAY_OF_MONTH)
                + " "
                + now.get(Calendar.HOUR_OF_DAY)
                + ":"
                + now.get(Calendar.MINUTE)
                + ":"
                + now.get(Calendar.SECOND)
                + "."
                + String.format("%03d", now.get(Calendar.MILLISECOND))
                + now.getTimeZone().getDisplayName(now.getTimeZone().inDaylightTime(now.getTime()), TimeZone.SHORT).replace("GMT", "");
    }

    public static void startNewSession(Context context) {
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        // commit writes synchronously, so the new session id is stored before this method returns.
        prefs.putString(SESSION_ID, Commons.makeNewGuidForDB());
        prefs.commit();
    }

    public static void startNewFile() {
        // When logging is off, the current file is closed and no next file is opened. An unset
        // level contains no "0", so a next file is opened then.
        LogWriter.startNewFile(!logLevel.contains(LOG_LEVEL_OFF));
    }

    public static String getExceptionDescription(Throwable exception) {
        // Message, a CRLF, then the full stack trace, as one string for a record's extras.
        return ExceptionUtils.getMessage(exception)+"\r\n"+ ExceptionUtils.getStackTrace(exception);
    }
}
