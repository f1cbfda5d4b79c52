/*
 * Value of a custom filter that is one date (kept as milliseconds), with the label shown for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Calendar;

public class CalendarValueModel implements FilterValueModel {
    private static final String JSON_VALUE = "Value";
    private static final String JSON_LABEL = "Label";

    private Calendar mValue;
    private String mLabel;

    public static final Parcelable.Creator<CalendarValueModel> CREATOR = new Parcelable.Creator<CalendarValueModel>() {
        @Override
        public CalendarValueModel createFromParcel(Parcel source) {
            return new CalendarValueModel(toCalendar(source.readLong()), source.readString());
        }

        @Override
        public CalendarValueModel[] newArray(int size) {
            return new CalendarValueModel[size];
        }
    };

    public CalendarValueModel() {
    }

    public CalendarValueModel(Calendar value, String label) {
        mValue = value;
        mLabel = label;
    }

    public Calendar getValue() {
        return mValue;
    }

    static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Override
    public JSONObject getJsonValue() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JSON_VALUE, mValue.getTimeInMillis());
        json.put(JSON_LABEL, mLabel);
        return json;
    }

    @Override
    public CalendarValueModel parseModel(JSONObject jsonObject) {
        return new CalendarValueModel(toCalendar(jsonObject.optLong(JSON_VALUE)), jsonObject.optString(JSON_LABEL, null));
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
        dest.writeLong(mValue.getTimeInMillis());
        dest.writeString(mLabel);
    }
}
