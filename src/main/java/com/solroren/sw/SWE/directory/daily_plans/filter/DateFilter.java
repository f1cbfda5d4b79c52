/*
 * Keeps one chosen day for the daily plans toolbar filter and shows it on a button. Tapping the
 * button opens DatePickerDialog inside the filter holder, starting on the current day. When a day
 * is set, it is stored in mDate, written to the button and published as a copy through
 * setFilterValueFromCalendar.
 */
package com.solroren.sw.SWE.directory.daily_plans.filter;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.util.Calendar;

/**
 * Toolbar filter choosing the day of the daily plans; its value is that day at midnight.
 */
public class DateFilter extends CustomViewFilter implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private Button mDateButton;
    /**
     * This is the only store of the chosen day. onDateSet and resetViewFilter change it in place,
     * and the button text, the picker's start day and the published value all read it.
     */
    private final Calendar mDate = Utils.getInstanceDateOnly();

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.filter_daily_plans_date, null);
        mDateButton = view.findViewById(R.id.filter_daily_plans_date_button);
        mDateButton.setOnClickListener(this);
        mDateButton.setText(getFilterTextValue());
        return view;
    }

    @Override
    public String getFilterTextValue() {
        // Shows month and day only, in numeric form and in the device's locale, with the year left
        // out.
        return DateUtils.formatDateTime(getActivity(), mDate.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
    }

    @Override
    public void resetViewFilter() {
        mDate.setTime(Utils.getInstanceDateOnly().getTime());
    }

    @Override
    public void onClick(View v) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.setYearVisibile(false);
        dialog.setFragmentMode(true);
        dialog.initialize(mDate.get(Calendar.YEAR), mDate.get(Calendar.MONTH), mDate.get(Calendar.DAY_OF_MONTH));
        dialog.setOnDateSetListener(this);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_to_right);
        // The picker takes the place of the filter view in R.id.filter_holder, and the back stack
        // entry lets Back return to the filter view.
        transaction.replace(R.id.filter_holder, dialog);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        mDate.set(year, monthOfYear, dayOfMonth);
        // The button exists only after onCreateView, so before that the day is still stored and
        // published but not shown.
        if (mDateButton != null)
            mDateButton.setText(getFilterTextValue());
        // A clone is handed over so that later changes to mDate do not alter the value already
        // given to the filter.
        setFilterValueFromCalendar((Calendar) mDate.clone());
    }
}
