/*
 * Value of a custom filter that is one date (kept as milliseconds), with the label shown for it.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONObject;

import java.util.Calendar;

public class CalendarValueModel extends LabeledValueModel<Calendar> {

    public static final Parcelable.Creator<CalendarValueModel> CREATOR = new Parcelable.Creator<CalendarValueModel>() {
        @Override
        public CalendarValueModel createFromParcel(Parcel source) {
            // Reads the long and then the string, in the order writeValueToParcel and then
            // LabeledValueModel.writeToParcel wrote them.
            return new CalendarValueModel(toCalendar(source.readLong()), source.readString());
        }

        @Override
        public CalendarValueModel[] newArray(int size) {
            return new CalendarValueModel[size];
        }
    };

    public CalendarValueModel() {
        super(null, null);
    }

    public CalendarValueModel(Calendar value, String label) {
        super(value, label);
    }

    /**
     * Gets a Calendar in the default zone and locale, then moves it to the given instant. It is
     * static and package-visible so CalendarArrayValueModel can share it.
     */
    static Calendar toCalendar(long millis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar;
    }

    @Override
    Object getJsonOfValue() {
        // JSON keeps only the instant, so any zone set on mValue is not stored.
        return mValue.getTimeInMillis();
    }

    @Override
    public CalendarValueModel parseModel(JSONObject jsonObject) {
        // A missing or non-numeric "Value" gives 0 millis, the epoch start, rather than a null
        // value.
        return new CalendarValueModel(toCalendar(jsonObject.optLong(JSON_VALUE)), jsonObject.optString(JSON_LABEL, null));
    }

    @Override
    void writeValueToParcel(Parcel dest) {
        dest.writeLong(mValue.getTimeInMillis());
    }
}
