/*
 * A Parcelable value object for an event's recurrence rule, filled from tblEventRecurrences by
 * RecurrenceDao_Impl. The string constants give the table's column names. Parcel support lets the
 * object be passed between Android components, and the write and read orders must match field by
 * field.
 */
package com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic;

import android.os.Parcel;
import android.os.Parcelable;

public class Recurrence implements Parcelable {
    /**
     * These constants spell the same column names as the literals in RecurrenceDao_Impl's query,
     * including the "Occurences" spelling.
     */
    public static final String RECURRENCE_ID = "Recurrence_ID";
    public static final String NUMBER_OF_OCCURRENCES = "NumberOfOccurences";
    public static final String START_DATE = "StartDate";
    public static final String END_DATE = "EndDate";
    public static final String RECURRENCE_TYPE = "RecurrenceType";
    public static final String MONTH = "Month";
    public static final String INTERVAL = "Interval";
    public static final String INDEX_OF_WEEK = "IndexOfWeek";
    public static final String DAYS_OF_WEEK = "DaysOfWeek";
    public static final String DAY_OF_MONTH = "DayOfMonth";
    public static final String SYNC_STATUS = "SyncStatus";

    public String id;
    public Integer numberOfOccurences;
    public double startDate;
    public Double endDate;
    public Integer recurrenceType;
    public Integer month;
    public Integer interval;
    public Integer indexOfWeek;
    public String daysOfWeekStr;
    public Integer dayOfMonth;
    public int syncStatus;


    public Recurrence() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. The boxed fields go through
     * readValue so that a written null comes back as null rather than 0.
     */
    protected Recurrence(Parcel in) {
        id = in.readString();
        numberOfOccurences = (Integer) in.readValue(Integer.class.getClassLoader());
        startDate = in.readDouble();
        endDate = (Double) in.readValue(Double.class.getClassLoader());
        recurrenceType = (Integer) in.readValue(Integer.class.getClassLoader());
        month = (Integer) in.readValue(Integer.class.getClassLoader());
        interval = (Integer) in.readValue(Integer.class.getClassLoader());
        indexOfWeek = (Integer) in.readValue(Integer.class.getClassLoader());
        daysOfWeekStr = in.readString();
        dayOfMonth = (Integer) in.readValue(Integer.class.getClassLoader());
        syncStatus = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeValue(numberOfOccurences);
        dest.writeDouble(startDate);
        dest.writeValue(endDate);
        dest.writeValue(recurrenceType);
        dest.writeValue(month);
        dest.writeValue(interval);
        dest.writeValue(indexOfWeek);
        dest.writeString(daysOfWeekStr);
        dest.writeValue(dayOfMonth);
        dest.writeInt(syncStatus);
    }

    public static final Creator<Recurrence> CREATOR = new Creator<Recurrence>() {
        @Override
        public Recurrence createFromParcel(Parcel in) {
            return new Recurrence(in);
        }

        @Override
        public Recurrence[] newArray(int size) {
            return new Recurrence[size];
        }
    };
}
