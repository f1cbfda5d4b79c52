/*
 * Holds static helpers used before starting an outlet visit: a check that the device clock has not
 * gone back before the last sync day or the last visit day, and a dialog that tells the user why a
 * visit cannot start. The dialog helper records which dialogs are open in a set owned by the
 * caller.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.outlets.db.DbOutletInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.Locale;

public final class UtilOutlet {

    /* check time for start visit
        Returns true if the current time is not earlier than the day of the last sync and of the last visit,
        false otherwise
     */
    public static boolean checkTimeForVisit() {
        Calendar calendar = Calendar.getInstance();
        long currentTime = calendar.getTimeInMillis();

        // Zero means no usable sync date, which makes the sync part of the check pass.
        long lastSyncTimeInMillis = 0;
        String serverDate = Preferences.getObj().S_LAST_SYNC_DATE.get();
        if (!TextUtils.isEmpty(serverDate)) {
            // Only the part before the first ";" is parsed; anything after it is ignored.
            String[] dates = serverDate.split(";");

            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
            try {
                Date lastSyncDate = formatter.parse(dates[0]);

                Calendar tempCalendar = new GregorianCalendar();
                tempCalendar.setTimeInMillis(lastSyncDate.getTime());

                int year = tempCalendar.get(Calendar.YEAR);
                int month = tempCalendar.get(Calendar.MONTH);
                int dayOfMonth = tempCalendar.get(Calendar.DAY_OF_MONTH);
                // Moving the time back to local midnight compares whole days, so a sync made
                // earlier today still lets a visit start now.
                tempCalendar.set(year, month, dayOfMonth, 0, 0, 0);
                lastSyncTimeInMillis = tempCalendar.getTimeInMillis();

            } catch (ParseException e) {
                // If the date cannot be parsed the sync time stays 0 and does not block the visit.
                e.printStackTrace();
            }
        }

        long lastVisitTimeInMillis = 0;
        long day = DbOutletInfo.getLastVisitDay();

        // A day value of zero or less is treated as no previous visit, and that part of the check
        // passes.
        if (day > 0) {
            Calendar tempCalendar = new GregorianCalendar();
            tempCalendar.setTimeInMillis(day);
            int year = tempCalendar.get(Calendar.YEAR);
            int month = tempCalendar.get(Calendar.MONTH);
            int dayOfMonth = tempCalendar.get(Calendar.DAY_OF_MONTH);
            tempCalendar.set(year, month, dayOfMonth, 0, 0, 0);
            lastVisitTimeInMillis = tempCalendar.getTimeInMillis();
        }

        // A non-positive reference time skips its comparison; otherwise the current time must not
        // be before that day's midnight.
        boolean isVisitCorrect = (lastVisitTimeInMillis <= 0 || currentTime >= lastVisitTimeInMillis);
        boolean isServerTimeCorrect = (lastSyncTimeInMillis <= 0 || currentTime >= lastSyncTimeInMillis);

        return isVisitCorrect && isServerTimeCorrect;
    }

    public static void showCantStartVisitDialog(Context context, HashSet<Integer> alertDialogs,
                                                String alertMessage, int dialogId, int dialogTitle) {
        // Closing the dialog takes its id out of the set, so the set holds only dialogs still on
        // screen.
        new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setMessage(alertMessage)
                .setOnDismissListener(dialog -> alertDialogs.remove(dialogId))
                .create()
                .show();
        // Adding an id that is already in the set has no effect.
        alertDialogs.add(dialogId);

    }
}
