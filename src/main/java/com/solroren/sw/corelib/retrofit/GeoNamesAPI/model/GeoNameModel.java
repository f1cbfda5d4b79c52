package com.solroren.sw.corelib.retrofit.GeoNamesAPI.model;

/**
 * The answer of the GeoNames time zone service for a point: its local time ("yyyy-MM-dd HH:mm")
 * and its time zone id.
 */
public class GeoNameModel {
    private String time;
    private String timezoneId;

    public String getTime() {
        return time;
    }

    public String getTimezoneId() {
        return timezoneId;
    }
}
