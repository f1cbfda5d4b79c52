/*
 * Provides the end-of-recurrence part of an event editor. A spinner picks one of three options: no
 * end, end at a date, or end after a number of occurrences. Each option shows either a date button
 * or a number field. The Builder creates the instance, which inflates its layout right away. Its
 * setters then fill the end date, start date, count, fragment manager and listener before create()
 * attaches the view and selects the stored option. Picking a date writes into one shared end
 * Calendar, and fillRecurrenceFields copies the active choice into a Recurrence model. Saved state
 * rebuilds the view through create().
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.periodic.Recurrence;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.supervisor.calendar.event.periodic.view.viewmodels.BaseViewModel;
import com.solroren.sw.supervisor.inventorization.utils.InputFilterMinMax;

import java.util.Calendar;
import java.util.Date;

public class RecurrenceRangeCompoundView {
    private View root;
    private ViewGroup parent;
    private Spinner spinner;
    /**
     * Index of the chosen option: 0 no end, 1 end at date, 2 end after occurrences. The Builder
     * sets it before create() so initSpinner can select it, and the spinner callback updates it.
     */
    private int selectedPosition;
    public static final String KEY_END_DATE = "key_end_date";
    public static final String KEY_RANGE_SELECTION = "key_range_selection";
    public static final String KEY_NUMBER_OF_OCCURRENCES = "key_number_of_occurrences";
    /**
     * mEndTime is the single end Calendar read and changed by the click listener, the date
     * callback, saving and fillRecurrenceFields, so setEndDate must run before the view is created
     * or saved. mStartDate is only read by the date callback.
     */
    private Calendar mEndTime, mStartDate;
    private Button endDateBtn;
    private EditText number;
    private LinearLayout numberContainer;
    /**
     * Initial count written into the number field when option 2 is chosen; null falls back to 1.
     */
    private Integer numberOfOccurences;
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private FragmentManager fragmentManager;
    private BaseViewModel.OnSelectionChangeListener listener;

    private DatePickerDialog mDatePickerDialog;

    private TextWatcher countWatcher;


    /**
     * Inflates without attaching, so the Builder's setters can run before create() puts the view
     * into parent.
     */
    private RecurrenceRangeCompoundView(ViewGroup parent, LayoutInflater inflater) {
        this.parent = parent;
        root = onCreateView(inflater);
    }

    private View onCreateView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.part_reccurrence_range, parent, false);
    }

    /**
     * Replaces whatever parent holds with this view. A picker still held by the fragment manager
     * under the tag gets a new DateListener, so its result reaches this instance. fragmentManager
     * must already be set.
     */
    private void create() {
        parent.removeAllViews();
        parent.addView(root);
        parent.setVisibility(View.VISIBLE);
        bindView(root);
        mDatePickerDialog = (DatePickerDialog) fragmentManager.findFragmentByTag(
                DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            mDatePickerDialog.setOnDateSetListener(new DateListener());
        }
    }

    private void bindView(View v) {
        number = v.findViewById(R.id.range_number);
        numberContainer = v.findViewById(R.id.range_number_container);
        endDateBtn = v.findViewById(R.id.range_date);
        // Typed counts are kept within 1 to 365 by InputFilterMinMax.
        number.setFilters(new InputFilter[]{new InputFilterMinMax("1", "365")});
        initSpinner(v);
    }

    /**
     * Setup instance of Spinner view
     *
     */
    private void initSpinner(View v) {
        spinner = (Spinner) v.findViewById(R.id.range_spinner);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(v.getContext(),
                R.array.recurrence_ranges, R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored so saving and fillRecurrenceFields know which option applies.
                selectedPosition = position;

                switch (position) {
                    case 0:
                        /** 0 - no end. */
                        numberContainer.setVisibility(View.INVISIBLE);
                        endDateBtn.setVisibility(View.INVISIBLE);

                        break;
                    case 1:
                        /** 1 - end at date */
                        numberContainer.setVisibility(View.INVISIBLE);
                        endDateBtn.setVisibility(View.VISIBLE);
                        // Shows the current end date and binds the button's click to mEndTime each
                        // time this option is chosen.
                        refreshDateTime();
                        break;

                    case 2:
                        /** 2 - end after number of occurrences */
                        int number = 1;
                        if (numberOfOccurences != null)
                            number = numberOfOccurences;
                        numberContainer.setVisibility(View.VISIBLE);
                        endDateBtn.setVisibility(View.INVISIBLE);
                        // The watcher tells the listener whether the field is empty, so the caller
                        // can react to a missing count.
                        if (countWatcher != null)
                            RecurrenceRangeCompoundView.this.number.removeTextChangedListener(countWatcher);
                        countWatcher = new TextWatcher() {
                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {

                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                if (listener != null)
                                    listener.onSelectionChanged(TextUtils.isEmpty(s));
                            }
                        };
                        RecurrenceRangeCompoundView.this.number.addTextChangedListener(countWatcher);
                        // Set after the watcher is added, so the listener learns at once that the
                        // field holds a value.
                        RecurrenceRangeCompoundView.this.number.setText(String.valueOf(number));
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Applies the position from the Builder or restored state; the selection callback then
        // shows the matching widgets.
        spinner.setSelection(selectedPosition);
    }

    private void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Needs mEndTime to be set, since it reads it directly.
     */
    private void refreshDateTime() {
        final long dateMillis = mEndTime.getTimeInMillis();
        setDate(endDateBtn, dateMillis);
        endDateBtn.setOnClickListener(new DateClickListener(mEndTime));
    }

    private void setDate(TextView view, long millis) {
        // Abbreviated weekday and month plus the year, formatted for the device locale by
        // DateUtils.
        int flags = DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils
                .FORMAT_SHOW_YEAR | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
        final String dateString = DateUtils.formatDateTime(parent.getContext(), millis, flags);
        view.setText(dateString);
    }

    public void setEnabled(boolean enabled) {
        // The spinner's child at index 0 is the view showing the selected item. Its text turns
        // light gray when disabled. Before the spinner has laid out any child, nothing is
        // recolored.
        if (spinner.getChildCount() > 0) {
            TextView view = (TextView) spinner.getChildAt(0);
            final int color = enabled ? Color.BLACK : Color.LTGRAY;
            view.setTextColor(color);
        }
        spinner.setEnabled(enabled);
        number.setEnabled(enabled);
        numberContainer.setEnabled(enabled);
        endDateBtn.setEnabled(enabled);
    }

    public void onSaveInstanceState(Bundle outState) {
        outState.putLong(KEY_END_DATE, mEndTime.getTimeInMillis());
        outState.putInt(KEY_RANGE_SELECTION, selectedPosition);
        final String text = number.getText().toString();
        // An empty field is stored as -1, which a later restore reads back as a null
        // numberOfOccurences.
        outState.putInt(KEY_NUMBER_OF_OCCURRENCES, TextUtils.isEmpty(text) ? -1 : Integer.parseInt(text));
    }

    /**
     * Restores the end date, option and count, then rebuilds through create(), so fragmentManager
     * must be set first.
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState == null)
            return;
        long time = savedInstanceState.getLong(KEY_END_DATE);
        setEndDate(time);
        selectedPosition = savedInstanceState.getInt(KEY_RANGE_SELECTION, 0);
        int count = savedInstanceState.getInt(KEY_NUMBER_OF_OCCURRENCES, 1);
        numberOfOccurences = count == -1 ? null : count;
        create();
    }

    /**
     * A null argument leaves the end at the current time.
     */
    public void setEndDate(Long endTime) {
        mEndTime = Calendar.getInstance();
        if (endTime != null)
            mEndTime.setTimeInMillis(endTime);
    }

    public void fillRecurrenceFields(Recurrence model) {
        // Only the active option writes to the model. Option 0 changes nothing. Option 1 sets
        // endDate as a Julian day. Option 2 sets numberOfOccurences, which is null when the field
        // is empty.
        switch (selectedPosition) {
            case 1:
                double endDate = JulianDay.dateToJulianDay(new Date(mEndTime.getTimeInMillis()));
                model.endDate = endDate;
                break;
            case 2:
                final String text = number.getText().toString();
                model.numberOfOccurences = TextUtils.isEmpty(text) ? null : Integer.parseInt(text);
                break;
        }
    }

    public void setNumberOfOccurrences(Integer numberOfOccurences) {
        this.numberOfOccurences = numberOfOccurences;

    }

    public void setFragmentManager(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /**
     * Must run before any date is picked, because DateListener compares against mStartDate.
     */
    public void setStartDate(double julianDay) {
        mStartDate = Calendar.getInstance();
        Date startDate = JulianDay.julianDayToDate(julianDay);
        mStartDate.setTimeInMillis(startDate.getTime());
    }

    private class DateClickListener implements View.OnClickListener {

        private Calendar mTime;

        public DateClickListener(Calendar time) {
            mTime = time;
        }

        @Override
        public void onClick(View v) {
            // Clicks are ignored while the window lacks focus. An open picker is dismissed before
            // a new one is shown under the same tag, which is the tag create() looks up.
            if (parent.hasWindowFocus()) {
                DateListener listener = new DateListener();

                if (mDatePickerDialog != null) {
                    mDatePickerDialog.dismiss();
                }

                int year = Calendar.getInstance().get(Calendar.YEAR);

                mDatePickerDialog = DatePickerDialog.newInstance(mTime.get(Calendar.YEAR),
                        mTime.get(Calendar.MONTH), mTime.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(listener);
                // Offers the calendar years from the previous one up to 2100, the last year the
                // event's own date pickers offer.
                mDatePickerDialog.setYearRange(year - 1, 2100);
                mDatePickerDialog.setFirstDayOfWeek(Calendar.MONDAY);
                mDatePickerDialog.show(
                        fragmentManager, DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Writes the picked day into mEndTime in place, keeping its time of day, then updates the
     * button text.
     */
    private class DateListener implements DatePickerDialog.OnDateSetListener {

        @Override
        public void onDateSet(DatePickerDialog view, int year, int month, int day) {

            Calendar time = mEndTime;
            Calendar startTime = mStartDate;
            time.set(Calendar.YEAR, year);
            time.set(Calendar.MONTH, month);
            time.set(Calendar.DAY_OF_MONTH, day);

            // An end on or before the start becomes the start plus one hour. For example, with a
            // start at 10:00 and the same day picked for an end held at 09:00, the end becomes
            // that day at 11:00. With a start at 23:00, the lenient Calendar carries hour 24 into
            // the next day at 00:00.
            if (time.before(startTime) || startTime.equals(time)) {
                time.setTimeInMillis(startTime.getTimeInMillis());
                time.set(Calendar.HOUR_OF_DAY, startTime.get(Calendar.HOUR_OF_DAY) + 1);
            }

            final long endMillis = time.getTimeInMillis();
            setDate(endDateBtn, endMillis);
        }
    }

    public void setOnSelectionChangeListener(BaseViewModel.OnSelectionChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Call order matters: setEndDate with a value selects option 1 and setNumberOfOccurences with
     * a value selects option 2, and the later call wins. setEndDate must be called even with null,
     * since that is what creates mEndTime.
     */
    public static class Builder {
        RecurrenceRangeCompoundView instance;

        public Builder(ViewGroup parent, LayoutInflater inflater) {
            if (instance == null) {
                instance = new RecurrenceRangeCompoundView(parent, inflater);
            }
        }

        public Builder setEndDate(Double endDate) {
            if (endDate == null) {
                instance.setEndDate(Calendar.getInstance().getTimeInMillis());
            } else {
                instance.setSelectedPosition(1);
                instance.setEndDate(JulianDay.julianDayToDate(endDate).getTime());
            }
            return this;
        }

        public Builder setFragmentManager(FragmentManager fragmentManager) {
            instance.setFragmentManager(fragmentManager);

            return this;
        }

        public Builder setNumberOfOccurences(Integer numberOfOccurences) {
            instance.setNumberOfOccurrences(numberOfOccurences);
            if (numberOfOccurences != null)
                instance.setSelectedPosition(2);
            return this;
        }

        public RecurrenceRangeCompoundView create() {
            instance.create();
            return instance;
        }

        public Builder setStartDate(double startTime) {
            instance.setStartDate(startTime);
            return this;
        }

        public Builder setOnSelectionChangeListener(BaseViewModel.OnSelectionChangeListener listener) {
            instance.setOnSelectionChangeListener(listener);
            return this;
        }
    }
}
