/*
 * Holds a start day and an end day for the sale plans toolbar filter, bounded by a plan's period.
 * getInstance copies the period into the bounds, the current range and the reset defaults, and
 * setDefaultValue can later replace the defaults and the current range. Each button opens
 * DatePickerDialog for its own side and records which side in mPickedButtonId. onDateSet clamps
 * the picked day into the period, keeps the start from passing the end, refreshes both buttons and
 * publishes copies of both days.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Toolbar filter choosing a date range inside a sale plan's period; its value is the start and
 * end day. The range starts as the whole period.
 */
public class SalesPlanesDataFilter extends CustomViewFilter implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    private final Calendar mMinDate = Calendar.getInstance();
    private final Calendar mMaxDate = Calendar.getInstance();
    private final Calendar mDateFrom = Calendar.getInstance();
    private final Calendar mDateTo = Calendar.getInstance();
    private final Calendar mDefaultFrom = Calendar.getInstance();
    private final Calendar mDefaultTo = Calendar.getInstance();

    private Button mDateFromButton;
    private Button mDateToButton;
    /**
     * -1 means no side has been picked, and onDateSet then changes nothing.
     */
    private int mPickedButtonId = -1;

    public static SalesPlanesDataFilter getInstance(Calendar minDate, Calendar maxDate) {
        SalesPlanesDataFilter filter = new SalesPlanesDataFilter();
        // Each value is copied with setTime, so the caller's calendars stay separate from the
        // filter's state.
        filter.mMinDate.setTime(minDate.getTime());
        filter.mMaxDate.setTime(maxDate.getTime());
        filter.mDateFrom.setTime(minDate.getTime());
        filter.mDateTo.setTime(maxDate.getTime());
        filter.mDefaultFrom.setTime(minDate.getTime());
        filter.mDefaultTo.setTime(maxDate.getTime());
        return filter;
    }

    /**
     * The range a reset goes back to, as yyyy-MM-dd strings; unparsable strings leave it as it is.
     */
    public void setDefaultValue(String dateFrom, String dateTo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        try {
            // Both strings are parsed before either default is set, so a bad second string leaves
            // both defaults as they were. A null string raises the NullPointerException that is
            // caught here. The parsed days have no time part, so they stand at midnight, and they
            // are not checked against the period.
            long from = format.parse(dateFrom).getTime();
            long to = format.parse(dateTo).getTime();
            mDefaultFrom.setTimeInMillis(from);
            mDefaultTo.setTimeInMillis(to);
        } catch (ParseException | NullPointerException e) {
            return;
        }
        mDateFrom.setTime(mDefaultFrom.getTime());
        mDateTo.setTime(mDefaultTo.getTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.filter_sales_plans_date, null);
        mDateFromButton = view.findViewById(R.id.filter_sales_plans_date_from);
        mDateToButton = view.findViewById(R.id.filter_sales_plans_date_to);
        mDateFromButton.setOnClickListener(this);
        mDateToButton.setOnClickListener(this);
        // Shows the current range, including one set by setDefaultValue before the view existed.
        updateButtons();
        return view;
    }

    @Override
    public String getFilterTextValue() {
        return format(mDateFrom) + " - " + format(mDateTo);
    }

    @Override
    public void resetViewFilter() {
        mDateFrom.setTime(mDefaultFrom.getTime());
        mDateTo.setTime(mDefaultTo.getTime());
    }

    @Override
    public void onClick(View v) {
        Calendar date = v.getId() == R.id.filter_sales_plans_date_from ? mDateFrom : mDateTo;
        mPickedButtonId = v.getId();
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.setFragmentMode(true);
        dialog.initialize(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.setOnDateSetListener(this);
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_to_right);
        transaction.replace(R.id.filter_holder, dialog);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * The picked day is kept inside the plan's period, and the start never passes the end.
     */
    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        Calendar picked = Calendar.getInstance();
        // Starting from mMinDate gives the pick the same time of day, so a pick of the first day
        // equals mMinDate instead of falling before or after it by some hours.
        picked.setTime(mMinDate.getTime());
        picked.set(year, monthOfYear, dayOfMonth);
        // For example, with a period from the 5th to the 25th, a pick of the 2nd becomes the 5th
        // and a pick of the 28th becomes the 25th.
        if (picked.before(mMinDate))
            picked.setTime(mMinDate.getTime());
        if (picked.after(mMaxDate))
            picked.setTime(mMaxDate.getTime());
        if (mPickedButtonId == R.id.filter_sales_plans_date_from) {
            mDateFrom.setTime(picked.getTime());
            // A start moved past the end drags the end along with it, and an end moved before the
            // start drags the start back, so from never passes to.
            if (mDateFrom.after(mDateTo))
                mDateTo.setTime(mDateFrom.getTime());
        } else if (mPickedButtonId == R.id.filter_sales_plans_date_to) {
            mDateTo.setTime(picked.getTime());
            if (mDateTo.before(mDateFrom))
                mDateFrom.setTime(mDateTo.getTime());
        } else {
            return;
        }
        updateButtons();
        setFilterValueFromCalendarArray(new Calendar[]{(Calendar) mDateFrom.clone(), (Calendar) mDateTo.clone()});
    }

    private void updateButtons() {
        // Both buttons are created together in onCreateView, so checking one covers both; before
        // that the range is only stored.
        if (mDateFromButton != null) {
            mDateFromButton.setText(format(mDateFrom));
            mDateToButton.setText(format(mDateTo));
        }
    }

    private String format(Calendar date) {
        return DateUtils.formatDateTime(getActivity(), date.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NUMERIC_DATE);
    }
}
