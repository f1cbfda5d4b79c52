/*
 * Value of a custom filter that is a set of dates (e.g. a period), with the label shown for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class CalendarArrayValueModel implements FilterValueModel {
    private static final String JSON_VALUE = "Value";
    private static final String JSON_LABEL = "Label";

    private Calendar[] mValue;
    private String mLabel;

    public static final Parcelable.Creator<CalendarArrayValueModel> CREATOR = new Parcelable.Creator<CalendarArrayValueModel>() {
        @Override
        public CalendarArrayValueModel createFromParcel(Parcel source) {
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

    public CalendarArrayValueModel() {
    }

    public CalendarArrayValueModel(Calendar[] value, String label) {
        mValue = value;
        mLabel = label;
    }

    public Calendar[] getValue() {
        return mValue;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (Calendar calendar : mValue) {
            array.put(calendar.getTimeInMillis());
        }
        json.put(JSON_VALUE, array);
        json.put(JSON_LABEL, mLabel);
        return json;
    }

    @Override
    public CalendarArrayValueModel parseModel(JSONObject jsonObject) {
        JSONArray array = jsonObject.optJSONArray(JSON_VALUE);
        Calendar[] calendars = new Calendar[array == null ? 0 : array.length()];
        for (int i = 0; i < calendars.length; i++) {
            calendars[i] = CalendarValueModel.toCalendar(array.optLong(i));
        }
        return new CalendarArrayValueModel(calendars, jsonObject.optString(JSON_LABEL, null));
    }

    @Override
    public String getFilterTextValue() {
        return mLabel;
    }

    @Override
    public Object getPreviousState() {
        return mValue;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        long[] millis = new long[mValue.length];
        for (int i = 0; i < mValue.length; i++) {
            millis[i] = mValue[i].getTimeInMillis();
        }
        dest.writeLongArray(millis);
        dest.writeString(mLabel);
    }
}
