/*
 * Lets the user pick a date, a time or both as a questionnaire answer, and shows a suggested
 * earlier answer beside the inputs. setDialogType chooses which buttons and hint texts are
 * visible; setValue and setHint store Calendars that updateDateTime and updateHintDateTime turn
 * into button and hint text. A button click opens a picker, either the corelib DateTimeDialog or a
 * DatePickerDialog or TimePickerDialog fragment. The picker's callback edits the value in place,
 * redraws it and calls ActionListener.onValueChanged. Clicking the hint copies it into the value,
 * and SavedState carries both Calendars through view state saving.
 */
package com.solroren.sw.module.questionnaire.widgets;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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

import java.util.Calendar;

/**
 * date and/or time input question's widget
 */
public class DateTimeInputWidget extends QuestionnaireWidget
        implements View.OnClickListener, DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Fragment tags for the two pickers. They are also stored in the SectionItemData sent to
     * onSaveLastPopUpDataListener when a picker opens.
     */
    public static final String DIALOG_TAG_DATE_PICKER              = "DIALOG_TAG_DATE_PICKER";
    public static final String DIALOG_TAG_TIME_PICKER              = "DIALOG_TAG_TIME_PICKER";

    private OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener;
    private OnSaveLastPopUpDataListener onSaveLastPopUpDataListener;
    /**
     * listItemPosition and positionInViewGroup are only copied into SectionItemData, which tells
     * the popup listener which widget opened the picker.
     */
    private int                             listItemPosition;
    private int                             positionInViewGroup;
    public static final String DATE_FORMAT        = "d MMM yyyy";
    /**
     * These lookups run after the superclass constructor returns and before this constructor's
     * body, so they find only views that exist by then.
     */
    private final TextView mHintDate       = findViewById(R.id.questionnaire_base_date_input_value_prev);
    private final TextView mHintTime       = findViewById(R.id.questionnaire_base_time_input_value_prev);
    private final ImageView mHintIcon      = findViewById(R.id.input_preresponce_icon);
    private final View mHintContainer      = findViewById(R.id.questionnaire_widget_property_previus_container);
    /**
     * Calendar suggested by setHint, restored from SavedState and copied into the value by
     * placeDef.
     */
    private Calendar mDefDateTime;
    protected final Button mDateValueButton = findViewById(R.id.questionnaire_base_date_input_value);
    protected final Button mTimeValueButton  = findViewById(R.id.questionnaire_base_time_input_value);
    /**
     * Current answer, or null when empty. The pickers change this object in place instead of
     * replacing it.
     */
    private Calendar mDateTime;
    /**
     * Until setDialogType is called, both date and time are edited.
     */
    private EDialogType        mDialogType        = EDialogType.DateTime;
    private ActionListener     mActionListener;
    private DateTimeDialog     mDateTimeDialog;
    private DatePickerDialog   mDatePickerDialog;
    private TimePickerDialog   mTimePickerDialog;

    public DateTimeInputWidget(Context context, AttributeSet attrs) {
        super(context, attrs, R.layout.svm_questionnaire_date_time_input_widget);
        // The value is still null here, so this blanks both button texts before the click
        // listeners are attached.
        updateDateTime();
        setListeners();
    }

    public void setOnRemoveLastSelectedInputWidgetListener(OnRemoveLastSelectedInputWidgetListener onRemoveLastSelectedInputWidgetListener) {
        this.onRemoveLastSelectedInputWidgetListener = onRemoveLastSelectedInputWidgetListener;
    }

    public void setOnSaveLastDialogDataListener(OnSaveLastPopUpDataListener onSaveLastPopUpDataListener) {
        this.onSaveLastPopUpDataListener = onSaveLastPopUpDataListener;
    }

    public void setListItemPosition(int listItemPosition) {
        this.listItemPosition = listItemPosition;
    }

    public void setPositionInViewGroup(int position) {
        this.positionInViewGroup = position;
    }

    @Override
    public void performClickOnInput() {
        // Always clicks the date button, so the date path in onClick runs even when only time is
        // shown.
        mDateValueButton.performClick();
    }

    @Override
    public Object getValue() {
        // Returns the same Calendar object that later picker callbacks keep changing.
        return mDateTime;
    }

    @Override
    public void setHint(Object hint) {
        // A null hint hides the whole hint row and leaves mDefDateTime as it was.
        if (hint == null) {
            mHintContainer.setVisibility(View.GONE);
        } else {
            mHintContainer.setVisibility(View.VISIBLE);
            switch (mDialogType) {
                // In time-only mode the hint keeps the value's date and takes only hour and minute
                // from the hint. For example, a hint of 14:30 becomes 14:30 on the value's day.
                // This reads mDateTime, so it depends on a value having been set first.
                case xxxTime:
                    Calendar calendar = Calendar.getInstance();
                    Time time = new Time();
                    time.set(mDateTime.getTimeInMillis());
                    time.hour = ((Calendar)hint).get(Calendar.HOUR_OF_DAY);
                    time.minute = ((Calendar)hint).get(Calendar.MINUTE);
                    calendar.setTimeInMillis(time.normalize(true));
                    mDefDateTime = calendar;
                    break;
                default:
                    // In every other mode the hint Calendar is stored as passed, not copied.
                    mDefDateTime = (Calendar) hint;
            }
            updateHintDateTime(mDefDateTime);
        }
    }

    @Override
    public void setValue(Object value) {
        switch (mDialogType) {
            // In time-only mode the stored Calendar's date is moved to the current day and its
            // hour and minute are kept. Seconds come from the current time. A value of 09:05
            // becomes 09:05 today. This changes the caller's Calendar itself.
            case xxxTime:
                mDateTime = (Calendar) value;
                if(mDateTime != null) {
                    Time time = new Time();
                    time.set(Calendar.getInstance().getTimeInMillis());
                    time.hour = ((Calendar) value).get(Calendar.HOUR_OF_DAY);
                    time.minute = ((Calendar) value).get(Calendar.MINUTE);
                    mDateTime.setTimeInMillis(time.normalize(true));
                }
                break;
            default:
                mDateTime = (Calendar) value;
        }
        // The listener is not called here; only the displayed text is refreshed.
        updateDateTime();
    }

    @Override
    public void setValueChangedListener(ActionListener listener) {
        mActionListener = listener;
    }

    protected void setDialogType(EDialogType dialogType) {
        mDialogType = dialogType;
        // xxxTime shows only the time button and time hint, Date only the date ones, and any other
        // type shows both.
        switch (mDialogType) {
            case xxxTime:
                mTimeValueButton.setVisibility(View.VISIBLE);
                mHintTime.setVisibility(View.VISIBLE);
                mDateValueButton.setVisibility(View.GONE);
                mHintDate.setVisibility(View.GONE);
                break;
            case Date:
                mTimeValueButton.setVisibility(View.GONE);
                mHintTime.setVisibility(View.GONE);
                mDateValueButton.setVisibility(View.VISIBLE);
                mHintDate.setVisibility(View.VISIBLE);
                break;
            default:
                mTimeValueButton.setVisibility(View.VISIBLE);
                mHintTime.setVisibility(View.VISIBLE);
                mDateValueButton.setVisibility(View.VISIBLE);
                mHintDate.setVisibility(View.VISIBLE);
                break;
        }

    }

    private void updateDateTime() {
        // A null value blanks both buttons. Otherwise the date button shows abbreviated weekday,
        // date and year, and the time button shows 24-hour time.
        if (mDateTime == null) {
            mDateValueButton.setText("");
            mTimeValueButton.setText("");
        } else {
            String date = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
            mDateValueButton.setText(date);
            date = DateUtils.formatDateTime(getContext(), mDateTime.getTimeInMillis(),
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_NOON
                            | DateUtils.FORMAT_CAP_MIDNIGHT);
            mTimeValueButton.setText(date);
        }
    }

    private void updateHintDateTime(Calendar calendar) {
        // A null calendar leaves the earlier hint texts in place.
        if(calendar == null)
            return;
        String date = DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        mHintDate.setText(date);
        date = DateUtils.formatDateTime(getContext(), calendar.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_24HOUR | DateUtils.FORMAT_CAP_NOON
                        | DateUtils.FORMAT_CAP_MIDNIGHT);
        mHintTime.setText(date);
    }

    /**
     * The hint icon and both hint texts all lead to placeDef through onClick.
     */
    private void setListeners() {
        mDateValueButton.setOnClickListener(this);
        mTimeValueButton.setOnClickListener(this);
        mContentIndicator.setOnClickListener(this);
        mHintIcon.setOnClickListener(this);
        mHintDate.setOnClickListener(this);
        mHintTime.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click, including on the content indicator, first fills an empty value with the
        // current time so the pickers have fields to read.
        mDateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
        int vClick = v.getId();
        if (R.id.questionnaire_base_date_input_value == vClick) {
            // Lets an outer component clear its own record of the last opened picker before a new
            // one opens.
            if (onRemoveLastSelectedInputWidgetListener != null) {
                onRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
            // When Commons.hasHoneycomb() is false, the corelib DateTimeDialog is used; otherwise
            // the fragment pickers are used.
            if (!Commons.hasHoneycomb()) {
                // Returns early so a second click does not stack another dialog over one that is
                // already open.
                if (mDateTimeDialog != null && mDateTimeDialog.isShowing())
                    return;
                mDateTimeDialog = new DateTimeDialog(getContext(), EDialogType.Date, mDateTime,
                        calendar -> {
                            // Only year, month and day come from the dialog. The time of day stays
                            // as it was.
                            Time time = new Time();
                            time.set(mDateTime.getTimeInMillis());
                            time.year = calendar.get(Calendar.YEAR);
                            time.month = calendar.get(Calendar.MONTH);
                            time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                            mDateTime.setTimeInMillis(time.normalize(true));

                            updateDateTime();
                            mActionListener.onValueChanged();
                        });
                mDateTimeDialog.show();
            } else {
                // The picker is built once and then reused, so its start date comes from the value
                // at the first open.
                if (mDatePickerDialog == null){
                    mDatePickerDialog = DatePickerDialog.newInstance(mDateTime.get(Calendar.YEAR),
                            mDateTime.get(Calendar.MONTH),mDateTime.get(Calendar.DAY_OF_MONTH) );
                    mDatePickerDialog.setOnDateSetListener( this  );
                }
                mDatePickerDialog.setYearRange(1900, 2100);
                ((FragmentActivity) getContext()).getSupportFragmentManager().executePendingTransactions();
                // executePendingTransactions runs first so that isAdded sees any show or dismiss
                // still queued. This keeps a fast double click from adding the same fragment
                // twice.
                if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                    mDatePickerDialog.show(((FragmentActivity) getContext()).getSupportFragmentManager(),
                            DIALOG_TAG_DATE_PICKER);
                    // Tells the popup listener which widget and which picker are open. This
                    // listener is called without a null check, so it must be set before the
                    // fragment pickers are used.
                    SectionItemData sectionItemData = new SectionItemData(listItemPosition, positionInViewGroup, DIALOG_TAG_DATE_PICKER);
                    onSaveLastPopUpDataListener.onSaveLastPopUpData(sectionItemData);
                }
            }
        } else if (R.id.questionnaire_base_time_input_value == vClick) {
            if (onRemoveLastSelectedInputWidgetListener != null) {
                onRemoveLastSelectedInputWidgetListener.onRemoveLastSelectedInputWidget();
            }
            if (!Commons.hasHoneycomb()) {
                if (mDateTimeDialog != null && mDateTimeDialog.isShowing())
                    return;
                mDateTimeDialog = new DateTimeDialog(getContext(), EDialogType.ShortTime, mDateTime,
                        calendar -> {
                            // Only hour and minute come from the dialog. The date stays as it was.
                            Time time = new Time();
                            time.set(mDateTime.getTimeInMillis());
                            time.hour = calendar.get(Calendar.HOUR_OF_DAY);
                            time.minute = calendar.get(Calendar.MINUTE);
                            mDateTime.setTimeInMillis(time.normalize(true));

                            updateDateTime();

                            mActionListener.onValueChanged();
                        });
                mDateTimeDialog.show();
            } else {
                if(mTimePickerDialog == null){
                    mTimePickerDialog = TimePickerDialog.newInstance(
                            DateTimeInputWidget.this,mDateTime.get(Calendar.HOUR_OF_DAY),
                            mDateTime.get(Calendar.MINUTE));
                }else{
                    // Unlike the date picker, a reused time picker is moved to the current hour
                    // and minute on each open.
                    mTimePickerDialog.setStartTime(mDateTime.get(Calendar.HOUR_OF_DAY), mDateTime.get(Calendar.MINUTE));
                }
                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                // Same pending-transaction flush as the date branch, so isAdded below reflects
                // queued shows.
                fragmentManager.executePendingTransactions();

                if (mTimePickerDialog != null && !mTimePickerDialog.isAdded()) {
                    mTimePickerDialog.show(fragmentManager, DIALOG_TAG_TIME_PICKER);
                    SectionItemData sectionItemData = new SectionItemData(listItemPosition, positionInViewGroup, DIALOG_TAG_TIME_PICKER);
                    onSaveLastPopUpDataListener.onSaveLastPopUpData(sectionItemData);
                }

            }

        } else if(R.id.content_indicator == vClick) {
            // The content indicator only forwards to the listener; it does not touch the value.
            mActionListener.onLaunchContent();
        } else if(R.id.questionnaire_base_time_input_value_prev == vClick) {
            // Each of the three hint views copies the hint into the value.
            placeDef();
        }
        else if(R.id.questionnaire_base_date_input_value_prev == vClick) {
            placeDef();
        }
        else if(R.id.input_preresponce_icon == vClick) {
            placeDef();
        }
    }

    /**
     * A copy of the hint Calendar becomes the value and is reported as a user change. A null hint
     * empties the value.
     */
    private void placeDef(){
        mDateTime = mDefDateTime == null ? null : (Calendar) mDefDateTime.clone();
        updateDateTime();
        mActionListener.onValueChanged();
    }
    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // State that did not come from onSaveInstanceState goes straight to the superclass.
        if (!(state instanceof SavedState)) {
            super.onRestoreInstanceState(state);
            return;
        }

        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        // The value and hint are restored without calling onValueChanged, so restoring does not
        // count as a user change.
        mDateTime = ss.mDateTime;
        mDefDateTime = ss.mHintDateTime;
        updateDateTime();
        updateHintDateTime(mDefDateTime);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        // Both Calendars, null or not, are saved next to the superclass state.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mDateTime = mDateTime;
        ss.mHintDateTime = mDefDateTime;
        return ss;
    }

    /**
     * This getter and getDateSetListener return this widget as the picker callback, so a caller
     * holding a picker found by its tag can point it back here.
     */
    public TimePickerDialog.OnTimeSetListener getTimeSetListener(){
        return this;
    }

    public DatePickerDialog.OnDateSetListener getDateSetListener(){
        return this;
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Replaces year, month and day and keeps the time of day. monthOfYear is 0-based, as are
        // Time.month and Calendar.MONTH, so 0 means January.
        Time time = new Time();
        mDateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
        time.set(mDateTime.getTimeInMillis());
        time.year = year;
        time.month = monthOfYear;
        time.monthDay = dayOfMonth;
        // normalize(true) rolls out-of-range fields forward and returns epoch millis, ignoring the
        // daylight-saving flag.
        mDateTime.setTimeInMillis(time.normalize(true));

        updateDateTime();
        mActionListener.onValueChanged();
    }

    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        // Replaces hour and minute and keeps the date and seconds. For example, 23 and 5 set the
        // time to 23:05 on the same day.
        Time time = new Time();
        mDateTime = mDateTime == null ? Calendar.getInstance() : mDateTime;
        time.set(mDateTime.getTimeInMillis());
        time.hour = hourOfDay;
        time.minute = minute;
        mDateTime.setTimeInMillis(time.normalize(true));

        updateDateTime();
        mActionListener.onValueChanged();
    }


    /**
     * Holds the value and the hint Calendar through view state saving.
     */
    private static class SavedState extends BaseSavedState {
        private Calendar mDateTime;
        private Calendar mHintDateTime;

        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel in) {return new SavedState(in);}

                    @Override
                    public SavedState[] newArray(int size) {return new SavedState[size];}
                };

        public SavedState(Parcelable superState) {super(superState);}

        public SavedState(Parcel in) {
            super(in);
            // Reads in the same order writeToParcel writes, value first and hint second. Swapping
            // either side would swap the two Calendars.
            mDateTime = (Calendar) in.readSerializable();
            mHintDateTime = (Calendar) in.readSerializable();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeSerializable(mDateTime);
            dest.writeSerializable(mHintDateTime);
        }

        @Override
        public int describeContents() {return 0;}
    }
}
