/*
 * Toolbar filter view that lets the user pick a start and an end date for documents, each through
 * its own button that opens a DatePickerDialog inside the filter holder. getInstance copies the
 * starting range from a DateRangeFilter. onClick records in mCurrentDateTimePikker which button
 * was pressed, and onDateSet uses that to update the matching Calendar. onDateSet then keeps the
 * start no later than the end, refreshes the button labels and publishes both Calendars as the
 * filter value. A static block looks up Fragment's private mChildFragmentManager field by
 * reflection so that onDetach can clear it.
 */
package com.solroren.sw.SWE.van_selling;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

public class DocumentsDateFilter extends CustomViewFilter implements View.OnClickListener, DatePickerDialog.OnDateSetListener {

    /**
     * Stays null when Fragment has no such field, in which case onDetach skips the clearing.
     */
    private static final Field mChildFragmentManagerField;

    private Button mStartDate;
    private Button mEndDate;
    private Calendar mStartDateValue = Calendar.getInstance();
    private Calendar mEndDateValue = Calendar.getInstance();
    /**
     * Both reset values capture the moment the filter object is created and are never changed, so
     * resetViewFilter returns both dates to that instant rather than to the range given to
     * getInstance.
     */
    private Calendar mStartDateValueReset = Calendar.getInstance();
    private Calendar mEndDateValueReset = Calendar.getInstance();

    /**
     * -1 until a button is clicked; onDateSet acts only when this holds one of the two button ids.
     */
    private int mCurrentDateTimePikker = -1;

    private DatePickerDialog mDatePickerDialog;


    static {
        Field f = null;
        try {
            f = Fragment.class.getDeclaredField("mChildFragmentManager");
            f.setAccessible(true);
        } catch (NoSuchFieldException ignore) {
        }
        mChildFragmentManagerField = f;
    }

    public static DocumentsDateFilter getInstance(DateRangeFilter visitTimeFilterStateHolder) {
        DocumentsDateFilter filter = new DocumentsDateFilter();
        // init is private, so getInstance is the only path that loads the starting range.
        filter.init(visitTimeFilterStateHolder);
        return filter;
    }

    private void init(DateRangeFilter dateStateHolder) {
        // setTime copies the instant, so later edits to this filter's Calendars never change the
        // holder's own Calendars.
        mStartDateValue.setTime(dateStateHolder.getDateFrom().getTime());
        mEndDateValue.setTime(dateStateHolder.getDateTo().getTime());
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.filter_documents_date, null);
        mStartDate = view.findViewById(R.id.filter_documents_date_date_start);
        mEndDate = view.findViewById(R.id.filter_documents_date_date_end);
        mStartDate.setOnClickListener(this);
        mEndDate.setOnClickListener(this);

        // Button labels are rebuilt from the current values each time the view is created.
        setDate(mStartDate, mStartDateValue.getTimeInMillis());
        setDate(mEndDate, mEndDateValue.getTimeInMillis());
        return view;
    }

    @Override
    public void resetViewFilter() {
        mStartDateValue.setTime(mStartDateValueReset.getTime());
        // Only the Calendars are reset here; the button labels are not touched.
        mEndDateValue.setTime(mEndDateValueReset.getTime());
    }

    @Override
    public String getFilterTextValue() {
        // Both ends are formatted numerically without the year and joined with " - ".
        return DateUtils.formatDateTime(getActivity(), this.mStartDateValue.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE) + " - " + DateUtils.formatDateTime(getActivity(), this.mEndDateValue.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_NUMERIC_DATE);
    }

    @Override
    public void onClick(View v) {

        // A fresh dialog is built on every click, with the year selector hidden.
        mDatePickerDialog = new DatePickerDialog();
        mDatePickerDialog.setYearVisibile(false);
        mDatePickerDialog.setFragmentMode(true);

        switch (v.getId()) {
            case R.id.filter_documents_date_date_start:
                if (mStartDateValue != null) {
                    // Calendar.DATE is the day of the month, so the picker opens on the stored
                    // start date.
                    mDatePickerDialog.initialize(mStartDateValue.get(Calendar.YEAR), mStartDateValue.get(Calendar.MONTH), mStartDateValue.get(Calendar.DATE));
                    mDatePickerDialog.setOnDateSetListener(this);
                    mCurrentDateTimePikker = R.id.filter_documents_date_date_start;
                }

                showDateTimePiker();
                break;

            case R.id.filter_documents_date_date_end:
                if (mStartDateValue != null) {
                    mDatePickerDialog.initialize(mEndDateValue.get(Calendar.YEAR), mEndDateValue.get(Calendar.MONTH), mEndDateValue.get(Calendar.DATE));
                    mDatePickerDialog.setOnDateSetListener(this);
                    mCurrentDateTimePikker = R.id.filter_documents_date_date_end;
                }
                showDateTimePiker();
                break;
        }
    }

    @Override
    public void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        switch (mCurrentDateTimePikker) {
            case R.id.filter_documents_date_date_start:
                // Calendar.set(year, month, day) leaves the hour, minute and second fields as they
                // were, so the comparison below also weighs the time of day carried over from the
                // initial range.
                mStartDateValue.set(year, monthOfYear, dayOfMonth);
                setDate(mStartDate, mStartDateValue.getTimeInMillis());
                // Clamps the start. For example, if the end is the 15th and the user picks the
                // 20th as the start, the start becomes the 15th, keeping start <= end.
                if (mStartDateValue.getTimeInMillis() > mEndDateValue.getTimeInMillis()) {
                    mStartDateValue.setTime(mEndDateValue.getTime());
                    setDate(mStartDate, mStartDateValue.getTimeInMillis());
                }
                // The array holds the live Calendar objects themselves, not copies.
                setFilterValueFromCalendarArray(new Calendar[]{mStartDateValue, mEndDateValue});
                break;
            case R.id.filter_documents_date_date_end:
                mEndDateValue.set(year, monthOfYear, dayOfMonth);
                setDate(mEndDate, mEndDateValue.getTimeInMillis());
                // Picking an end earlier than the start pulls the start down: with the start on
                // the 10th and a new end on the 5th, both become the 5th.
                if (mStartDateValue.getTimeInMillis() > mEndDateValue.getTimeInMillis()) {
                    mStartDateValue.setTime(mEndDateValue.getTime());
                    setDate(mStartDate, mStartDateValue.getTimeInMillis());
                }
                setFilterValueFromCalendarArray(new Calendar[]{mStartDateValue, mEndDateValue});
                break;
        }
    }

    private void setDate(TextView dateTxt, long mDate) {
        dateTxt.setText(getFormatedDate(mDate));
    }

    private String getFormatedDate(long mDate) {
        return DateUtils.formatDateTime(
                getActivity(),
                mDate,
                DateUtils.FORMAT_SHOW_WEEKDAY
                        | DateUtils.FORMAT_ABBREV_WEEKDAY
                        | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_NO_YEAR);
    }


    private void showDateTimePiker() {
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        fragmentTransaction.setCustomAnimations(R.anim.slide_out_right, R.anim.slide_to_right);
        // The picker replaces the content of R.id.filter_holder and is added to the back stack, so
        // Back returns to the date filter view.
        fragmentTransaction.replace(R.id.filter_holder, mDatePickerDialog);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears this fragment's private child fragment manager reference after detach; any
        // reflection failure is ignored.
        if (mChildFragmentManagerField != null) {
            try {
                mChildFragmentManagerField.set(this, null);
            } catch (Exception e) {
                //ignore
            }
        }
    }

    /**
     * Supplies the starting range to getInstance; both Calendars it returns must be non-null.
     */
    public interface DateRangeFilter {
        Calendar getDateFrom();

        Calendar getDateTo();
    }
}
