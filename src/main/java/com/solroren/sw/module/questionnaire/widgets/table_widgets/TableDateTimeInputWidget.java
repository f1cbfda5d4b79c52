/*
 * A table cell that edits one Calendar as a date, a time or both. Tapping the date or time button
 * opens a picker: a DateTimeDialog when Commons.hasHoneycomb() returns false, otherwise a fragment
 * picker whose result arrives in onDateSet or onTimeSet. Each result overwrites only the date
 * fields or only the hour and minute of the shared mDateTime, redraws both text fields and
 * notifies the value-changed listener. setDialogType decides which layouts are visible and how
 * setValue treats its input, and SavedState carries the Calendar across view recreation.
 */
package com.solroren.sw.module.questionnaire.widgets.table_widgets;

import android.content.Context;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.corelib.widget.datetimepicker.time.RadialPickerLayout;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.questionnaire.R;
import com.solroren.sw.module.questionnaire.components.SectionItemData;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.OnRemoveLastSelectedInputWidgetListener;
import com.solroren.sw.module.questionnaire.widgets.OnSaveLastPopUpDataListener;

import java.util.Calendar;

public class TableDateTimeInputWidget extends TableQuestionnaireWidget implements View.OnClickListener, DatePickerDialog.OnDateSetListener, TimePickerDialog.OnTimeSetListener {
    public static final String DATE_FORMAT = "d MMM yyyy";
    /**
     * Used as the fragment tag when showing a picker, and also passed in SectionItemData so the
     * host learns which popup was opened last.
     */
    public static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    public static final String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";

    private final RelativeLayout mDateLayout;
    protected final ImageView mDateValueButton;
    private final CustomErrorTextView mDateValue;
    private final RelativeLayout mTimeLayout;
    protected final ImageView mTimeValueButton;
    private final CustomErrorTextView mTimeValue;
    /**
     * Kept between clicks so that a tap while the DateTimeDialog is still showing returns early
     * instead of opening a second one.
     */
    private DateTimeDialog mDateTimeDialog;
    private TimePickerDialog mTimePickerDialog;
    private DatePickerDialog mDatePickerDialog;
    private ActionListener mActionListener;
    /**
     * The one value shared by both fields; null means no value and both texts are empty. The first
     * tap on either button fills it with the current time.
     */
    private Calendar mDateTime;
    private Calendar mDefDateTime;
    /**
     * Starts as DateTime in the constructor and is changed only by setDialogType; setValue reads
     * it to choose how to store its input.
     */
    private EDialogType mDialogType;
    private OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener;
    private OnSaveLastPopUpDataListener onSaveLastPopUpDataListener;
    /**
     * Together with positionInViewGroup, copied into SectionItemData each time a fragment picker
     * is shown.
     */
    private int listItemPosition;
    private int positionInViewGroup;

    public TableDateTimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_grid_questionnaire_date_time_input_widget);

        // Below API N the right padding is replaced with the _base_padding_lr2 dimension, and the
        // other three sides keep their current values.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            setPadding(getPaddingStart(), getPaddingTop(), getResources().getDimensionPixelOffset(R.dimen._base_padding_lr2), getPaddingBottom());
        }
        mDateLayout = findViewById(R.id.questionnaire_base_date_input_value_layout);
        mDateValueButton = findViewById(R.id.questionnaire_base_date_input_button);
        mDateValue = findViewById(R.id.questionnaire_base_date_input_value);

        mTimeLayout = findViewById(R.id.questionnaire_base_time_input_value_layout);
        mTimeValueButton = findViewById(R.id.questionnaire_base_time_input_button);
        mTimeValue = findViewById(R.id.questionnaire_base_time_input_value);

        this.mDialogType = EDialogType.DateTime;
        // mDateTime is still null here, so this clears both text fields.
        updateDateTime();
        setListeners();
    }

    public void setOnRemoveLastSelectedInputWidgetListener(
            OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener) {
        this.onRemoveLastSelectedInputWidgetListener = onRemoveLastSelectedInputWidgetListener;
    }

    public void setOnSaveLastDialogDataListener(OnSaveLastPopUpDataListener onSaveLastPopUpDataListener) {
        this.onSaveLastPopUpDataListener = onSaveLastPopUpDataListener;
    }

    public void setListItemPosition(int listItemPosition) {
        this.listItemPosition = listItemPosition;
    }

    public void setPositionInViewGroup(int positionInViewGroup) {
        this.positionInViewGroup = positionInViewGroup;
    }

    @Override
    public void performClickOnInput() {
        mDateValueButton.performClick();
    }

    @Override
    public void setErrorText(String errorText) {
        // An empty string clears the error on both fields by passing null; any other text is shown
        // as the same error on both.
        mDateValue.setError(errorText.isEmpty() ? null : errorText);
        mTimeValue.setError(errorText.isEmpty() ? null : errorText);
    }

    @Override
    public Object getValue() {
        // Returns the live Calendar, which the picker callbacks later change in place through
        // setTimeInMillis.
        return mDateTime;
    }

    @Override
    public void setValue(Object value) {
        switch (mDialogType) {
            // In xxxTime mode only the hour and minute of the value are kept, and they are moved
            // onto today's date with the current seconds. For example, a value of 5 Mar 14:30 set
            // on 10 Jun becomes 10 Jun 14:30. The passed Calendar object itself is modified.
            case xxxTime:
                mDateTime = (Calendar) value;
                if (mDateTime != null) {
                    Time time = new Time();
                    time.set(Calendar.getInstance().getTimeInMillis());
                    time.hour = mDateTime.get(Calendar.HOUR_OF_DAY);
                    time.minute = mDateTime.get(Calendar.MINUTE);
                    // normalize(true) ignores the daylight-saving flag and returns the result in
                    // milliseconds.
                    mDateTime.setTimeInMillis(time.normalize(true));
                }
                break;

            default:
                // Other modes store the value as given, including null, which clears both fields.
                mDateTime = (Calendar) value;
                break;
        }
        updateDateTime();
    }

    @Override
    public void setValueChangedListener(ActionListener valueChangedListener) {
        mActionListener = valueChangedListener;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mDateValueButton.setEnabled(enabled);
        mTimeValueButton.setEnabled(enabled);
    }

    protected void setDialogType(EDialogType dialogType) {
        this.mDialogType = dialogType;

        // This only toggles layout visibility; the same mode also changes how setValue handles its
        // input.
        switch (dialogType) {
            case Date:
                mDateLayout.setVisibility(VISIBLE);
                mTimeLayout.setVisibility(GONE);
                break;
            case xxxTime:
                mDateLayout.setVisibility(GONE);
                mTimeLayout.setVisibility(VISIBLE);
                break;
            default:
                mDateLayout.setVisibility(VISIBLE);
                mTimeLayout.setVisibility(VISIBLE);
                break;
        }
    }

    private void updateDateTime() {
        if (mDateTime == null) {
            mDateValue.setText("");
            mTimeValue.setText("");
            return;
        }

        // The date is shown in numeric form with the year, and the time is forced to 24-hour
        // format, both by the device's locale rules.
        String date = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(), DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        mDateValue.setText(date);
        String time = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_NOON | DateUtils.FORMAT_CAP_MIDNIGHT);
        mTimeValue.setText(time);
    }

    private void setListeners() {
        mDateValueButton.setOnClickListener(this);
        mTimeValueButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Makes sure a Calendar exists before its fields are read. From this point getValue
        // returns the current time, even if the picker is then dismissed without a choice.
        mDateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
        final int id = v.getId();
        if (R.id.questionnaire_base_date_input_button == id) {
            if (onRemoveLastSelectedInputWidgetListener != null) {
                onRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
            // Two picker paths: a DateTimeDialog when hasHoneycomb() is false, otherwise a
            // DatePickerDialog fragment.
            if (!Commons.hasHoneycomb()) {
                if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) {
                    return;
                }
                // The callback copies only year, month and day from the chosen date, so the
                // existing hour, minute and second are kept.
                mDateTimeDialog = new DateTimeDialog(getContext(), EDialogType.Date, mDateTime, date -> {
                    Time time = new Time();
                    time.set(mDateTime.getTimeInMillis());
                    time.year = date.get(Calendar.YEAR);
                    time.month = date.get(Calendar.MONTH);
                    time.monthDay = date.get(Calendar.DAY_OF_MONTH);
                    mDateTime.setTimeInMillis(time.normalize(true));
                    updateDateTime();
                    mActionListener.onValueChanged();
                });
                mDateTimeDialog.show();
            } else {
                // Created once and seeded with the date at first open. This widget registers
                // itself as the listener, so the choice arrives in onDateSet.
                if (mDatePickerDialog == null) {
                    mDatePickerDialog = DatePickerDialog.newInstance(mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH), mDateTime.get(Calendar.DAY_OF_MONTH));
                    mDatePickerDialog.setOnDateSetListener(this);
                }
                // Limits the selectable years to 1900 through 2100 on every open.
                mDatePickerDialog.setYearRange(1900, 2100);
                // The context must be a FragmentActivity for this cast to succeed.
                FragmentManager dateFragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                // Pending transactions are flushed first so that isAdded reflects a show started
                // by an earlier rapid tap. Without this the same fragment could be added twice.
                dateFragmentManager.executePendingTransactions();
                if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                    mDatePickerDialog.show(dateFragmentManager, DIALOG_TAG_DATE_PICKER);
                    // Records the list item position, the position in the group and the picker
                    // tag, so the host can tell which popup is open.
                    SectionItemData sectionItemData = new SectionItemData(listItemPosition, positionInViewGroup,
                            DIALOG_TAG_DATE_PICKER);
                    onSaveLastPopUpDataListener.onSaveLastPopUpData(sectionItemData);
                }
            }

        } else if (R.id.questionnaire_base_time_input_button == id) {
            if (onRemoveLastSelectedInputWidgetListener != null) {
                onRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
            if (!Commons.hasHoneycomb()) {
                if ((mDateTimeDialog != null && mDateTimeDialog.isShowing())) {
                    return;
                }
                // ShortTime dialog; its callback replaces only the hour and minute, and keeps the
                // date and the seconds.
                mDateTimeDialog = new DateTimeDialog(getContext(), EDialogType.ShortTime, mDateTime, time -> {
                    Time time1 = new Time();
                    time1.set(mDateTime.getTimeInMillis());
                    time1.hour = time.get(Calendar.HOUR_OF_DAY);
                    time1.minute = time.get(Calendar.MINUTE);
                    mDateTime.setTimeInMillis(time1.normalize(true));
                    updateDateTime();
                    mActionListener.onValueChanged();
                });
                mDateTimeDialog.show();
            } else {
                // A new picker is seeded with the current hour and minute; a reused one gets them
                // through setStartTime, so it always opens at the stored time.
                if (mTimePickerDialog == null) {
                    mTimePickerDialog = TimePickerDialog.newInstance(this, mDateTime.get(Calendar.HOUR_OF_DAY), mDateTime.get(Calendar.MINUTE));
                } else {
                    mTimePickerDialog.setStartTime(mDateTime.get(Calendar.HOUR_OF_DAY), mDateTime.get(Calendar.MINUTE));
                }
                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                fragmentManager.executePendingTransactions();
                if (mTimePickerDialog != null && !mTimePickerDialog.isAdded()) {
                    mTimePickerDialog.show(fragmentManager, DIALOG_TAG_TIME_PICKER);
                    SectionItemData sectionItemData = new SectionItemData(listItemPosition, positionInViewGroup,
                            DIALOG_TAG_TIME_PICKER);
                    onSaveLastPopUpDataListener.onSaveLastPopUpData(sectionItemData);
                }
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // States that this class did not produce are handed straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState savedState;
        savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // The value is restored before the redraw, so the fields show it again after recreation.
        mDateTime = savedState.mDateTime;
        mDefDateTime = savedState.mHintDateTime;
        updateDateTime();
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState savedState = new SavedState(superState);
        savedState.mDateTime = this.mDateTime;
        savedState.mHintDateTime = mDefDateTime;
        return savedState;
    }

    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        Time time = new Time();
        mDateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
        time.set(mDateTime.getTimeInMillis());
        time.year = year;
        time.month = month;
        time.monthDay = day;
        // Month is zero-based, as in Calendar, and normalize rolls overflowing days forward. For
        // example, year 2023, month 1 and day 30 becomes 2 Mar 2023, while the time of day is
        // kept.
        mDateTime.setTimeInMillis(time.normalize(true));
        updateDateTime();
        mActionListener.onValueChanged();
    }

    @Override
    public void onTimeSet(RadialPickerLayout radialPickerLayout, int hour, int minute) {
        Time time = new Time();
        mDateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
        time.set(mDateTime.getTimeInMillis());
        time.hour = hour;
        time.minute = minute;
        // Only hour and minute change; the date and seconds of the stored value stay as they were.
        mDateTime.setTimeInMillis(time.normalize(true));
        updateDateTime();
        mActionListener.onValueChanged();
    }

    /**
     * Exposes this widget as the date callback, for code that attaches a picker to it from
     * outside.
     */
    public DatePickerDialog.OnDateSetListener getDateSetListener() {
        return this;
    }

    public TimePickerDialog.OnTimeSetListener getTimeSetListener() {
        return this;
    }

    /**
     * Carries both Calendars as Serializable values. writeToParcel and the Parcel constructor must
     * use the same order: mDateTime first, then mHintDateTime.
     */
    private static class SavedState extends BaseSavedState {

        public static final Creator<SavedState> CREATOR =
                new Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        private Calendar mDateTime;
        private Calendar mHintDateTime;

        public SavedState(Parcelable parcelable) {
            super(parcelable);
        }

        public SavedState(Parcel in) {
            super(in);
            mDateTime = (Calendar) in.readSerializable();
            mHintDateTime = (Calendar) in.readSerializable();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeSerializable(mDateTime);
            out.writeSerializable(mHintDateTime);
        }
    }

}
