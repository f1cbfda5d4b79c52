/*
 * Checks JulianDay's conversions: a date survives a round trip within a second, one day adds
 * exactly 1.0, and zero or null map to null in both directions.
 */
package com.solroren.dbProviders.mainDb.converters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JulianDayTest {

    @Test
    public void datesRoundTripThroughJulianDays() {
        // GregorianCalendar months are zero-based, so 2 is March; the time is in the default time
        // zone.
        Date date = new GregorianCalendar(2024, 2, 15, 10, 30, 0).getTime();
        double julian = JulianDay.dateToJulianDay(date);
        assertEquals(date.getTime(), JulianDay.julianDayToDate(julian).getTime(), 1000);
        assertEquals(julian + 1, JulianDay.dateToJulianDay(new Date(date.getTime() + 86400000L)), 1e-6);
    }

    @Test
    public void zeroAndNullMeanNoDate() {
        assertNull(JulianDay.julianToDate(0d));
        assertNull(JulianDay.julianToDate(null));
        assertNull(JulianDay.dateToJulian(null));
    }
}
