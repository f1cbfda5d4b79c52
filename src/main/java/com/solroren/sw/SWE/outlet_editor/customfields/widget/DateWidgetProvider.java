/*
 * Shows a custom field as a date button and stores the chosen date in the model as a Julian day
 * number in string form. getView reads the value into the shared mCalendar and prints it. The
 * value may be a Date or such a string. Tapping or focusing the button opens a picker, and both
 * picker paths rewrite mCalendar, refresh the text and store the new Julian day. saveValue turns a
 * value that is still a Date into the same string form. isViewEmpty reads the button text, so a
 * date shown as "---" counts as empty.
 */
package com.solroren.sw.SWE.outlet_editor.customfields.widget;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentActivity;

import com.google.android.material.textfield.TextInputLayout;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;
import java.util.Date;

public class DateWidgetProvider extends ViewProvider implements DatePickerDialog.OnDateSetListener {

    public static final String FAKE_TIME = "---";
    public static final String DATE_FORMAT = "d MMM yyyy";
    /**
     * Holds the current date and time of day. Both pickers start from it and replace only its
     * year, month and day.
     */
    private Calendar mCalendar = Calendar.getInstance();
    private Button mButton;
    private DatePickerDialog mDatePickerDialog;
    private DateTimeDialog mDateTimeDialog;

    public DateWidgetProvider(CustomFieldsDataModel data, Context context, Long id) {
        super(data, context, id);
    }

    @Override
    public View getView(boolean isOn) {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_custom_field_date, null);

        TextInputLayout wrapper = view.findViewById(R.id.wrapper);

        mError = view.findViewById(R.id.custom_field_input_error);
        mErrorIcon = view.findViewById(R.id.custom_field_input_error_icon);

        mButton = view.findViewById(R.id.custom_field_number_date);
        mButton.setId(mViewId);
        mButton.setPadding(0, 0, 0, 0);

        if (isOn) {
            mButton.setOnClickListener(v -> showDatePickerDialog());
            mButton.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    showDatePickerDialog();
                }
            });
        } else {
            mButton.setEnabled(isOn);
        }

        // A value that is not a Date must be a numeric string holding a Julian day, which is
        // parsed as a double before conversion.
        final Date date = (mData.getValue() instanceof Date) ?
                (Date) mData.getValue() :
                JulianDay.julianDayToDate(Double.valueOf((String) mData.getValue()));

        mCalendar.setTime(date);

        updateEditText();

        return view;
    }

    private void updateEditText() {
        // Zero or negative milliseconds, meaning the epoch or earlier, show the placeholder.
        // Otherwise the button shows the day, the abbreviated month and a four-digit year.
        if (mCalendar.getTimeInMillis() > 0) {
            mButton.setText(DateFormat.format(DATE_FORMAT, mCalendar));
        } else {
            mButton.setText(FAKE_TIME);
        }
    }

    private void showDatePickerDialog() {
        // Before Honeycomb a DateTimeDialog is used. Later releases use the DatePickerDialog
        // fragment, which requires mContext to be a FragmentActivity.
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog != null && mDateTimeDialog.isShowing())
                return;

            mDateTimeDialog = new DateTimeDialog(mContext, EDialogType.Date, mCalendar, (Calendar picked) -> {
                // Time is loaded from mCalendar so the hour and minute survive, and only the date
                // parts come from the picked calendar. normalize rolls any out-of-range values
                // into a valid date and returns milliseconds.
                Time timeTmp = new Time();
                timeTmp.set(mCalendar.getTimeInMillis());
                timeTmp.year = picked.get(Calendar.YEAR);
                timeTmp.month = picked.get(Calendar.MONTH);
                timeTmp.monthDay = picked.get(Calendar.DAY_OF_MONTH);
                mCalendar.setTimeInMillis(timeTmp.normalize(true));

                updateEditText();

                String value = String.valueOf(JulianDay.dateToJulianDay(mCalendar));
                mData.setValue(value);

                if (mErrorIcon.getVisibility() == View.VISIBLE && !value.isEmpty()) {
                    mErrorIcon.setVisibility(View.GONE);
                }
            });
            mDateTimeDialog.show();
        } else {
            // The fragment is created once, with the calendar's date at that moment, and is reused
            // afterwards.
            if (mDatePickerDialog == null) {
                mDatePickerDialog = DatePickerDialog.newInstance(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), mCalendar.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(this);
            }
            mDatePickerDialog.setYearRange(1900, 2100);

            ((FragmentActivity) mContext).getSupportFragmentManager().executePendingTransactions();
            if (!mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(((FragmentActivity) mContext).getSupportFragmentManager(), "DIALOG_TAG_DATE_PICKER");
            }
        }
    }

    @Override
    public void saveValue() {
        // A Date value is converted to its Julian day string; a value that is already a string
        // stays as it is.
        if (mData.getValue() instanceof Date) {
            mCalendar.setTime((Date) mData.getValue());
            String value = String.valueOf(JulianDay.dateToJulianDay(mCalendar));
            mData.setValue(value);
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int month, int day) {
        // Same merge as the older dialog's callback: keep the time of day, replace the year, month
        // and day, then store the Julian day. Unlike that callback, it leaves the error icon
        // alone.
        Time timeTmp = new Time();
        timeTmp.set(mCalendar.getTimeInMillis());
        timeTmp.year = year;
        timeTmp.month = month;
        timeTmp.monthDay = day;
        mCalendar.setTimeInMillis(timeTmp.normalize(true));

        updateEditText();

        String value = String.valueOf(JulianDay.dateToJulianDay(mCalendar));
        mData.setValue(value);
    }

    @Override
    public boolean isViewRequired() {
        return mData.isRequired();
    }

    @Override
    public View getViewToEnabled() {
        return mButton;
    }

    @Override
    public boolean isViewEmpty() {
        return TextUtils.isEmpty(mButton.getText()) || mButton.getText().toString().equals(FAKE_TIME);
    }

    @Override
    public int getViewLevelRequired() {
        return mData.getLevelOfRequired();
    }
}
