/*
 * Builds one line of text from a Recurrence. A period phrase is chosen by type and filled with the
 * interval; a weekly one is followed by the chosen day names. Last comes either an end date or an
 * event count. A null recurrence or type gives the "none" text.
 */
package com.solroren.sw.supervisor.calendar.event.periodic;

import android.content.Context;
import android.text.format.DateUtils;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.event.periodic.db.DbEventRecurrence;

import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.List;

/**
 * Text of an event's recurrence for the event screens.
 */
public class RecurrenceStringHelper {

    public static String getStringRepresentation(Context context, Recurrence recurrence) {
        if (recurrence == null || recurrence.recurrenceType == null)
            return context.getString(R.string.svm_recurrence_none);

        // A missing or non-positive interval counts as 1, so 0 or -3 both read as every 1 period.
        int interval = recurrence.interval == null || recurrence.interval < 1 ? 1 : recurrence.interval;
        StringBuilder text = new StringBuilder();
        switch (recurrence.recurrenceType) {
            case DbEventRecurrence.DAILY:
                text.append(context.getString(R.string.svm_recurrence_daily, interval));
                if (recurrence.daysOfWeekStr != null)
                    text.append(", ").append(context.getString(R.string.svm_recurrence_weekdays_only));
                break;
            case DbEventRecurrence.WEEKLY:
                text.append(context.getString(R.string.svm_recurrence_weekly, interval));
                // The short weekday array is indexed by Calendar day constants 1 to 7 with index 0
                // unused, hence day + 1. Digits 0 to 6 map to Sunday through Saturday: "135" gives
                // Monday, Wednesday, Friday.
                String[] days = DateFormatSymbols.getInstance().getShortWeekdays();
                List<String> names = new ArrayList<>();
                if (recurrence.daysOfWeekStr != null)
                    for (int day = 0; day < 7; day++)
                        if (recurrence.daysOfWeekStr.contains(String.valueOf(day)))
                            names.add(days[day + 1]);
                if (!names.isEmpty())
                    text.append(": ").append(android.text.TextUtils.join(", ", names));
                break;
            case DbEventRecurrence.ABSOLUTE_MONTHLY:
                text.append(context.getString(R.string.svm_recurrence_monthly_day,
                        recurrence.dayOfMonth == null ? 1 : recurrence.dayOfMonth, interval));
                break;
            // Any other type lands here and is shown as the relative monthly phrase.
            default:
                text.append(context.getString(R.string.svm_recurrence_monthly_relative, interval));
                break;
        }
        // An end date takes precedence over a count when both are set. The end date is a Julian
        // day, converted to a Date before formatting with the year.
        if (recurrence.endDate != null)
            text.append(", ").append(context.getString(R.string.svm_recurrence_until,
                    DateUtils.formatDateTime(context, JulianDay.julianDayToDate(recurrence.endDate).getTime(),
                            DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR)));
        else if (recurrence.numberOfOccurences != null)
            text.append(", ").append(context.getString(R.string.svm_recurrence_times, recurrence.numberOfOccurences));
        return text.toString();
    }
}
