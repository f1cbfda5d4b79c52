/*
 * Carries one reminder choice between components as a Parcelable; both fields are final, so an
 * instance does not change after it is built or unparcelled.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One reminder choice: its label and its time in minutes before the event.
 */
public class ReminderDTO implements Parcelable {

    private final String mLabel;
    private final long mTime;

    public ReminderDTO(String label, long time) {
        mLabel = label;
        mTime = time;
    }

    /**
     * Reads the label first and then the time, the same order writeToParcel writes them; changing
     * only one side would swap the fields.
     */
    protected ReminderDTO(Parcel in) {
        mLabel = in.readString();
        mTime = in.readLong();
    }

    public String getLabel() {
        return mLabel;
    }

    public long getTime() {
        return mTime;
    }

    @Override
    public String toString() {
        // Returns just the label, so a list that displays items through toString shows the
        // readable text rather than the minutes.
        return mLabel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mLabel);
        dest.writeLong(mTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReminderDTO> CREATOR = new Creator<ReminderDTO>() {
        @Override
        public ReminderDTO createFromParcel(Parcel in) {
            return new ReminderDTO(in);
        }

        @Override
        public ReminderDTO[] newArray(int size) {
            return new ReminderDTO[size];
        }
    };
}
