package com.solroren.dbProviders.mainDb.converters;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Utility routines for converting between dates and Julian days.
 * The Julian day is used as the date/time representation in the
 * database for dates and times.
 */
public class JulianDay {

    /**
     * Null, or a time at or before the epoch (getTime() <= 0), yields null. So 1970-01-01T00:00Z
     * itself maps to null.
     */
    public static Double dateToJulian(Date date) {
        if (date != null && date.getTime() > 0) {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            return dateToJulianDay(calendar);
        } else return null;
    }

    public static Date julianToDate(Double julian) {
        // Zero is treated as "no date", the same as null.
        if (julian != null && julian != 0) {
            return julianDayToDate(julian);
        } else return null;
    }

    /**
     * Converts a Date to Julian day.  A null date means the current time.
     */
    public static double dateToJulianDay(Date date) {
        if (date == null) date = new Date();
        Calendar calendar = new GregorianCalendar();
        calendar.setTime(date);
        return dateToJulianDay(calendar);
    }

    public static double julianDateToJulianTime(double julian) {
        // Snaps to the nearest day boundary: 2460000.7 becomes 2460000.5, and 2460000.3 becomes
        // 2459999.5.
        return Math.round(julian) - 0.5;
    }

    public static double dateToJulianDay(Calendar c) {
        if (c == null) c = new GregorianCalendar();

        // Extract calendar fields in the calendar's time zone.
        final int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, while computeJulianDay expects 1 to 12.
        final int month = c.get(Calendar.MONTH) + 1;
        final int day = c.get(Calendar.DAY_OF_MONTH);
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        final int min = c.get(Calendar.MINUTE);
        final int sec = c.get(Calendar.SECOND);
        final int msec = c.get(Calendar.MILLISECOND);

        // Despite its name, this holds milliseconds, not days.
        final double days_since_epoch = (double) computeJulianDay(year,
                month, day);
        final int hours_ms = ((hour * 3600 + min * 60 + sec) * 1000);
        // Dividing total milliseconds by 86,400,000 gives fractional days. For 2000-01-01 00:00
        // this is 2451544.5, and noon adds 0.5.
        return (days_since_epoch + hours_ms + msec) / 86400000;
    }

    public static double dateToJulianDayOnly(Calendar c) {
        if (c == null) c = new GregorianCalendar();

        // Extract calendar fields in the calendar's time zone.
        final int year = c.get(Calendar.YEAR);
        final int month = c.get(Calendar.MONTH) + 1;
        final int day = c.get(Calendar.DAY_OF_MONTH);

        final double days_since_epoch = (double) computeJulianDay(year,
                month, day);
        // The time of day is ignored, so the result always falls on a local midnight (x.5).
        return days_since_epoch / 86400000;
    }

    /**
     * Converts Julian day to full date time.  Returns a
     * Date in the default time zone.
     */
    public static Date julianDayToDate(double jd) {

        // JD 0.0 corresponds to 4713 B.C. Nov 24 12:00 UTC +/-12H
        // Convert day to whole day and fraction of day
        final double shifted_jd = jd + 0.5;
        // Adding 0.5 moves the day boundary from noon to midnight before the whole and fractional
        // parts are split.
        final double whole_jd = Math.floor(shifted_jd);
        final double frac_jd = shifted_jd - whole_jd;

        final double b;
        // Gregorian calendar starts to be used
        final double jul_greg_start = 2299161;
        // Julian day numbers before the Gregorian start get no century correction.
        if (whole_jd < jul_greg_start) {
            // Use Julian calendar
            b = 0;
        } else {
            // Use Gregorian calendar
            // Calculate number of calendar jumps to add
            final double n_jumps = Math.floor((whole_jd - 1867216.25) / 36524.25);
            b = 1 + n_jumps - Math.floor(n_jumps / 4);
        }

        final double c = whole_jd + b + 1524;
        final double d = Math.floor((c - 122.1) / 365.25);
        final double e = 365 * d + Math.floor(d / 4);
        final double f = Math.floor((c - e) / 30.6001);
        final double p = f;
        final double q = Math.floor(30.6001 * f);

        final int day = (int) Math.floor(c - e - q + frac_jd); /* whole day */
        // f runs from 4 to 15, counting from March. Values 14 and 15 become January and February.
        final int month = (int) Math.floor(p - (p < 13.5 ? 1 : 13));
        // January and February belong to the following year in this March-based count.
        final int year = (int) Math.floor(d - (month > 2.5 ? 4716 : 4715));

        // This is the remainder after the computed date's midnight, in milliseconds, split below
        // into hours, minutes and seconds.
        double r = jd * 86400000 - computeJulianDay(year, month, day);
        final int hour = (int) Math.floor(r / 3600000);
        r = r - 3600000 * hour;
        final int minute = (int) Math.floor(r / 60000);
        r = r - 60000 * minute;
        // The extra millisecond lifts a remainder lying just under a whole second, such as
        // 59999.9999, to the full second.
        final int seconds = (int) Math.floor((1 + r) / 1000);
        final int msec = (int) Math.round(Math.max(0, r - 1000 * seconds));
        // Return as local date/time.
        Calendar calendar = new GregorianCalendar(year, month - 1, day,
                hour, minute, seconds);
        calendar.set(Calendar.MILLISECOND, msec);
        return calendar.getTime();
    }

    // Returns the Julian day of the given date in milliseconds.
    private static long computeJulianDay(int y, int month, int d) {
        if (month <= 2) {                        // treat January and February as 13th and 14th month of preceding year
            y -= 1;
            month += 12;
        }
        final int a = y / 100;
        final int b = 2 - a + a / 4;      // the Gregorian reform of the calendar of Pope Gregory XIII

        y = y + 4716;
        // The integer divisions floor 365.25*y and 30.6001*(month+1). For 2000-01-01 that gives
        // 2452653 and 428, with b = -13.
        return (long) Math.floor(((d + (y * 36525 / 100)
                + ((month + 1) * 306001 / 10000) + b - 1524.5)) * 86400000);
    }
}
