/*
 * Value of a custom filter that is a set of dates (e.g. a period), with the label shown for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * The order of the dates is kept in both JSON and the parcel, and both store each date only as
 * epoch milliseconds. A rebuilt Calendar therefore takes the device's default zone from
 * CalendarValueModel.toCalendar.
 */
public class CalendarArrayValueModel extends LabeledValueModel<Calendar[]> {

    public static final Parcelable.Creator<CalendarArrayValueModel> CREATOR = new Parcelable.Creator<CalendarArrayValueModel>() {
        @Override
        public CalendarArrayValueModel createFromParcel(Parcel source) {
            // Reads the value before the label, because LabeledValueModel.writeToParcel calls
            // writeValueToParcel first and then writes the label.
            long[] millis = source.createLongArray();
            Calendar[] calendars = new Calendar[millis.length];
            for (int i = 0; i < millis.length; i++) {
                calendars[i] = CalendarValueModel.toCalendar(millis[i]);
            }
            return new CalendarArrayValueModel(calendars, source.readString());
        }

        @Override
        public CalendarArrayValueModel[] newArray(int size) {
            return new CalendarArrayValueModel[size];
        }
    };

    /**
     * Leaves the value and label null; calling parseModel on such an instance returns a new model
     * and leaves this one unchanged.
     */
    public CalendarArrayValueModel() {
        super(null, null);
    }

    public CalendarArrayValueModel(Calendar[] value, String label) {
        super(value, label);
    }

    @Override
    Object getJsonOfValue() {
        JSONArray array = new JSONArray();
        for (Calendar calendar : mValue) {
            array.put(calendar.getTimeInMillis());
        }
        return array;
    }

    @Override
    public CalendarArrayValueModel parseModel(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray(JSON_VALUE);
        // A missing or non-array "Value" gives an empty array, not null. Entries that are not
        // numbers become 0 through optLong, so {"Value":[1000,"x"]} yields calendars at 1000 ms
        // and at 0 ms.
        Calendar[] calendars = new Calendar[array == null ? 0 : array.length()];
        for (int i = 0; i < calendars.length; i++) {
            calendars[i] = CalendarValueModel.toCalendar(array.optLong(i));
        }
        // The null fallback keeps an absent label as null rather than an empty string.
        return new CalendarArrayValueModel(calendars, jsonObject.optString(JSON_LABEL, null));
    }

    @Override
    void writeValueToParcel(Parcel dest) {
        long[] millis = new long[mValue.length];
        for (int i = 0; i < mValue.length; i++) {
            millis[i] = mValue[i].getTimeInMillis();
        }
        dest.writeLongArray(millis);
    }
}
