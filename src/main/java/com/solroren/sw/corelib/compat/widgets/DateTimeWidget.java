/*
 * Keeps a private Calendar copy and three NumberPickers in step in both directions. updateWheels
 * pushes the calendar into the wheels, and onWheelChanged pulls the wheel values back into the
 * calendar, then redraws the wheels and notifies the listener. The mIsUpdating flag stops the
 * wheel listener from reacting while updateWheels itself moves the wheels. In both time types the
 * third wheel holds seconds; short time writes 0 seconds instead of reading it.
 */
package com.solroren.sw.corelib.compat.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.solroren.sw.corelib.R;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Three number wheels editing a Calendar: day, month and year (type 1), hours, minutes and seconds
 * (type 2), or hours and minutes (type 3, the third wheel's area is hidden by the dialog). Every
 * turn of a wheel updates the calendar and is reported to the OnChangedListener.
 */
public class DateTimeWidget extends LinearLayout {

    public static final int TYPE_DATE = 1;
    public static final int TYPE_TIME = 2;
    public static final int TYPE_SHORT_TIME = 3;

    public interface OnChangedListener {
        void onChanged(Calendar calendar);
    }

    private final NumberPicker mFirst;
    private final NumberPicker mSecond;
    private final NumberPicker mThird;
    private Calendar mDateTime = Calendar.getInstance();
    private int mWidgetType = TYPE_DATE;
    private OnChangedListener mListener;
    /**
     * True only while updateWheels runs, so the setValue calls made there are not taken for user
     * turns.
     */
    private boolean mIsUpdating;

    public DateTimeWidget(Context context) {
        this(context, null);
    }

    public DateTimeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        mFirst = new NumberPicker(context);
        mSecond = new NumberPicker(context);
        mThird = new NumberPicker(context);
        addView(mFirst);
        addView(mSecond);
        FrameLayout thirdArea = new FrameLayout(context);
        // The id goes on the wrapper, so the whole seconds area can be found and hidden, not just
        // the picker.
        thirdArea.setId(R.id.widget_datetime_picker_third_area);
        thirdArea.addView(mThird);
        addView(thirdArea);
        NumberPicker.OnValueChangeListener listener = (picker, oldVal, newVal) -> onWheelChanged();
        mFirst.setOnValueChangedListener(listener);
        mSecond.setOnValueChangedListener(listener);
        mThird.setOnValueChangedListener(listener);
        updateWheels();
    }

    /**
     * 1 date, 2 time, 3 short time.
     */
    public void setWidgetType(int widgetType) {
        mWidgetType = widgetType;
        updateWheels();
    }

    public void setDateTime(Calendar dateTime) {
        // Cloning means later wheel turns do not change the caller's calendar.
        mDateTime = (Calendar) dateTime.clone();
        updateWheels();
    }

    public Calendar getDateTime() {
        // Returns the live calendar, not a copy; changing it does not move the wheels until the
        // next update.
        return mDateTime;
    }

    public void setOnChangeListiner(OnChangedListener listener) {
        mListener = listener;
    }

    private void updateWheels() {
        mIsUpdating = true;
        if (mWidgetType == TYPE_DATE) {
            setRange(mSecond, 0, 11, mDateTime.get(Calendar.MONTH));
            // getShortMonths holds 13 entries, the last for a thirteenth month, so it is cut to
            // the 12 that the range 0..11 shows.
            mSecond.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
            setRange(mThird, 1900, 2100, mDateTime.get(Calendar.YEAR));
            // The day range is set last because its maximum depends on the calendar's month and
            // year.
            setRange(mFirst, 1, mDateTime.getActualMaximum(Calendar.DAY_OF_MONTH), mDateTime.get(Calendar.DAY_OF_MONTH));
        } else {
            setRange(mFirst, 0, 23, mDateTime.get(Calendar.HOUR_OF_DAY));
            setRange(mSecond, 0, 59, mDateTime.get(Calendar.MINUTE));
            setRange(mThird, 0, 59, mDateTime.get(Calendar.SECOND));
        }
        mIsUpdating = false;
    }

    private static void setRange(NumberPicker picker, int min, int max, int value) {
        // Displayed values are cleared before min and max change, because NumberPicker rejects a
        // range longer than the array still attached.
        picker.setDisplayedValues(null);
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(Math.max(min, Math.min(max, value)));
    }

    private void onWheelChanged() {
        if (mIsUpdating) {
            return;
        }
        if (mWidgetType == TYPE_DATE) {
            Calendar month = (Calendar) mDateTime.clone();
            month.set(Calendar.DAY_OF_MONTH, 1);
            month.set(Calendar.YEAR, mThird.getValue());
            month.set(Calendar.MONTH, mSecond.getValue());
            // The day is clamped to the new month: 31 January with the month wheel turned to
            // February 2023 gives min(31, 28) = 28 rather than rolling over into March.
            int day = Math.min(mFirst.getValue(), month.getActualMaximum(Calendar.DAY_OF_MONTH));
            mDateTime.set(mThird.getValue(), mSecond.getValue(), day);
        } else {
            mDateTime.set(Calendar.HOUR_OF_DAY, mFirst.getValue());
            mDateTime.set(Calendar.MINUTE, mSecond.getValue());
            // Short time ignores the third wheel and always stores 0 seconds.
            mDateTime.set(Calendar.SECOND, mWidgetType == TYPE_SHORT_TIME ? 0 : mThird.getValue());
        }
        // Redraws so the day wheel's maximum follows a change of month or year.
        updateWheels();
        if (mListener != null) {
            mListener.onChanged(mDateTime);
        }
    }
}
