/*
 * Builds the ordered reminder choices from string resources and maps a stored minute count back to
 * a list position. The constructor puts "none" with time 0 at position 0, then one entry per
 * REMINDER_MINUTES value in order, so position 5 holds 60 minutes. The list also travels as a
 * Parcelable, written and read as a typed list of ReminderDTO.
 */
package com.solroren.sw.supervisor.calendar.event.reminder.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The reminder choices of an event: none first, then times before the event's start.
 */
public class ReminderModel implements Parcelable {

    /** Minutes before the start offered as reminders (after "none"). */
    private static final long[] REMINDER_MINUTES = {5, 10, 15, 30, 60, 120, 1440};

    private final ArrayList<ReminderDTO> mReminderModelList = new ArrayList<>();

    public ReminderModel(Context context) {
        mReminderModelList.add(new ReminderDTO(context.getString(R.string.svm_reminder_none), 0));
        for (long minutes : REMINDER_MINUTES) {
            // Picks the largest whole unit, testing days first because 1440 is also a multiple of
            // 60: 1440 gives days with 1440 / 1440 = 1, 60 and 120 give hours (1 and 2), and 5,
            // 10, 15 and 30 give minutes.
            String label = minutes % 1440 == 0
                    ? context.getString(R.string.svm_reminder_days_before, minutes / 1440)
                    : minutes % 60 == 0
                    ? context.getString(R.string.svm_reminder_hours_before, minutes / 60)
                    : context.getString(R.string.svm_reminder_minutes_before, minutes);
            mReminderModelList.add(new ReminderDTO(label, minutes));
        }
    }

    protected ReminderModel(Parcel in) {
        // Fills the already created final list in place, so an unparcelled model keeps the labels
        // it was built with instead of reading resources again.
        in.readTypedList(mReminderModelList, ReminderDTO.CREATOR);
    }

    /**
     * Returns the live list rather than a copy; a caller that changes it changes this model.
     */
    public List<ReminderDTO> getReminderModelList() {
        return mReminderModelList;
    }

    /** Position of the choice with these minutes; "none" when no choice has them. */
    public int getPositionByMinutes(long minutes) {
        // Starts at 1 so "none" is only the fallback: 60 returns 5, while 0 or an unlisted value
        // such as 45 returns 0.
        for (int i = 1; i < mReminderModelList.size(); i++)
            if (mReminderModelList.get(i).getTime() == minutes)
                return i;
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(mReminderModelList);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReminderModel> CREATOR = new Creator<ReminderModel>() {
        @Override
        public ReminderModel createFromParcel(Parcel in) {
            return new ReminderModel(in);
        }

        @Override
        public ReminderModel[] newArray(int size) {
            return new ReminderModel[size];
        }
    };
}
