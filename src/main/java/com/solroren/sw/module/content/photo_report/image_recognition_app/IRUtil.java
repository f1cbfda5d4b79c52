/*
 * Decides whether the IR Mobile app should be told to download its models. It answers yes only
 * when the last sync happened today and no request has yet been recorded for today, comparing
 * midnight timestamps so the time of day of the sync does not matter.
 */
package com.solroren.sw.module.content.photo_report.image_recognition_app;

import android.text.TextUtils;
import android.util.Log;

import com.solroren.sw.corelib.db.binders.Preferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

public class IRUtil {

    private static final String TAG = IrAppChecker.class.getSimpleName();

    /**
     * check need to download models or not
     * @return true if download should happen
     */
    public static boolean needIRAppDownloadModels() {
        //date - that should be up to date now
        Calendar currentDay = Calendar.getInstance();
        // Midnight of today in local time; this constructor leaves hours, minutes, seconds and
        // milliseconds at zero.
        long currentDate = new GregorianCalendar((currentDay.get(Calendar.YEAR)),
                currentDay.get(Calendar.MONTH),
                currentDay.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();

        //get date when was synced
        String extras = Preferences.getObj().S_LAST_SYNC_DATE.get();
        // Stays 0 when no sync is stored or its date fails to parse, which never equals today and
        // so yields false.
        long lastUpdateDate = 0;
        if (!TextUtils.isEmpty(extras)) {
            String[] lastSyncDateValues = extras.split(";");
            // The stored value holds semicolon-separated fields, and the sync timestamp is the
            // third one.
            String date = lastSyncDateValues[2];
            SimpleDateFormat recFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                Calendar calendar = new GregorianCalendar();
                calendar.setTimeInMillis(recFormat.parse(date).getTime());
                // Truncates to midnight so the value can be compared with currentDate; e.g. a sync
                // at 14:35:10 today ends up equal to currentDate. Milliseconds are already zero
                // because the pattern has no fraction of a second.
                calendar.set(calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH),
                        calendar.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                lastUpdateDate = calendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        Log.d(TAG,"Synced days ago "+((currentDate - lastUpdateDate) / 24L / 3600L / 1000L));

        //if was already asked for models for last update time -> no need to ask for them again
        boolean result = false;
        if (lastUpdateDate == currentDate) {
            boolean wasNotAlreadyRequested = Preferences.getObj().L_TIME_IR_MOBILE_REQUEST_UPDATE_MODELS.get() != currentDate;
            // Records today only when the app is installed, so a second call on the same day
            // returns false. Without the app, every call that day returns true.
            if (IrAppChecker.checkIrAppInstalled()) {
                Preferences.getObj().L_TIME_IR_MOBILE_REQUEST_UPDATE_MODELS.set(currentDate);
            }
            result = wasNotAlreadyRequested;
        }

        return result;
    }
}
