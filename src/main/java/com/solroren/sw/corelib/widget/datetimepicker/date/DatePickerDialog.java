/*
 * Wraps the platform DatePicker either in an AlertDialog or, in fragment mode, in a plain view
 * with its own Cancel and OK buttons that pop the parent fragment manager's back stack. Both paths
 * build the picker in createPicker from the fields set by initialize and the setters, limited to
 * whole years from mMinYear to mMaxYear. Both OK actions run reportDate, which copies the picker's
 * date into the fields and passes it to the listener. The picked date and the mode are saved with
 * the instance state and read back before the picker is rebuilt.
 */
package com.solroren.sw.corelib.widget.datetimepicker.date;

import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import java.util.Calendar;

/**
 * Dialog for picking a date within a year range. OK reports the date (month 0-based) to the
 * OnDateSetListener. In fragment mode it is shown as a page of a layout (e.g. the filter panel)
 * with its own OK / Cancel buttons, which go back when pressed.
 */
public class DatePickerDialog extends DialogFragment {
    private static final String KEY_DATE = "DatePickerDialog.KEY_DATE";
    private static final String KEY_FRAGMENT_MODE = "DatePickerDialog.KEY_FRAGMENT_MODE";

    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener mListener;
    private int mYear;
    private int mMonth;
    private int mDay;
    /**
     * The range, week start and year visibility are read only in createPicker, so their setters
     * must run before the view or dialog is built.
     */
    private int mMinYear = 1900;
    private int mMaxYear = 2100;
    private int mFirstDayOfWeek = Calendar.getInstance().getFirstDayOfWeek();
    private boolean mYearVisible = true;
    private boolean mFragmentMode;
    private DatePicker mDatePicker;

    /**
     * Starts at today's date, so a dialog made without newInstance still opens on a valid day.
     */
    public DatePickerDialog() {
        Calendar now = Calendar.getInstance();
        initialize(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
    }

    public static DatePickerDialog newInstance(int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.initialize(year, monthOfYear, dayOfMonth);
        return dialog;
    }

    public void initialize(int year, int monthOfYear, int dayOfMonth) {
        mYear = year;
        mMonth = monthOfYear;
        mDay = dayOfMonth;
        // Once a picker exists it is moved at once; until then the values wait in the fields for
        // createPicker.
        if (mDatePicker != null) {
            mDatePicker.updateDate(year, monthOfYear, dayOfMonth);
        }
    }

    public void setOnDateSetListener(OnDateSetListener listener) {
        mListener = listener;
    }

    public void setFirstDayOfWeek(int firstDayOfWeek) {
        mFirstDayOfWeek = firstDayOfWeek;
    }

    public void setYearRange(int minYear, int maxYear) {
        mMinYear = minYear;
        mMaxYear = maxYear;
    }

    public void setYearVisibile(boolean visible) {
        mYearVisible = visible;
    }

    /**
     * Shown as a page of a layout instead of as a dialog.
     */
    public void setFragmentMode(boolean fragmentMode) {
        mFragmentMode = fragmentMode;
        // With showsDialog off, the fragment uses the view from onCreateView as a normal page
        // instead of building a dialog.
        setShowsDialog(!fragmentMode);
    }

    private DatePicker createPicker(Bundle savedInstanceState) {
        // A saved date wins over the one set before, so recreation keeps the date the user had
        // turned to.
        if (savedInstanceState != null && savedInstanceState.containsKey(KEY_DATE)) {
            int[] date = savedInstanceState.getIntArray(KEY_DATE);
            initialize(date[0], date[1], date[2]);
        }
        mDatePicker = new DatePicker(requireContext());
        mDatePicker.setFirstDayOfWeek(mFirstDayOfWeek);
        Calendar min = Calendar.getInstance();
        // The bounds run from the first second of the first year to the last second of the last
        // year, so both end years can be picked in full.
        min.set(mMinYear, Calendar.JANUARY, 1, 0, 0, 0);
        Calendar max = Calendar.getInstance();
        max.set(mMaxYear, Calendar.DECEMBER, 31, 23, 59, 59);
        mDatePicker.setMinDate(min.getTimeInMillis());
        mDatePicker.setMaxDate(max.getTimeInMillis());
        mDatePicker.updateDate(mYear, mMonth, mDay);
        if (!mYearVisible) {
            // The year view is looked up by its platform id name; if the current picker style has
            // no such view, nothing is found and the year stays visible.
            View year = mDatePicker.findViewById(Resources.getSystem().getIdentifier("year", "id", "android"));
            if (year != null) {
                year.setVisibility(View.GONE);
            }
        }
        return mDatePicker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(requireContext())
                .setView(createPicker(savedInstanceState))
                .setPositiveButton(android.R.string.ok, (dialog, which) -> reportDate())
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // The saved mode overrides the field, which starts out false in a recreated fragment.
            mFragmentMode = savedInstanceState.getBoolean(KEY_FRAGMENT_MODE, mFragmentMode);
        }
        if (!mFragmentMode) {
            // Outside fragment mode, the dialog from onCreateDialog supplies the content.
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(createPicker(savedInstanceState));
        LinearLayout buttons = new LinearLayout(requireContext());
        Button cancel = new Button(requireContext());
        cancel.setText(android.R.string.cancel);
        // Cancel only pops the back stack and leaves the fields and the listener untouched.
        cancel.setOnClickListener(v -> getParentFragmentManager().popBackStack());
        Button ok = new Button(requireContext());
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(v -> {
            reportDate();
            getParentFragmentManager().popBackStack();
        });
        buttons.addView(cancel);
        buttons.addView(ok);
        layout.addView(buttons);
        return layout;
    }

    private void reportDate() {
        // The month is 0-based as in Calendar, so March arrives as 2.
        mYear = mDatePicker.getYear();
        mMonth = mDatePicker.getMonth();
        mDay = mDatePicker.getDayOfMonth();
        if (mListener != null) {
            mListener.onDateSet(this, mYear, mMonth, mDay);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(KEY_FRAGMENT_MODE, mFragmentMode);
        if (mDatePicker != null) {
            // Stored as {year, month, day}, the order in which createPicker reads it back.
            outState.putIntArray(KEY_DATE, new int[]{mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth()});
        }
    }
}
