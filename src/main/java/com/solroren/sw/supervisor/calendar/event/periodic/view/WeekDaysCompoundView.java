/*
 * Shows seven toggle buttons for the week, Sunday first, and converts their states to and from a
 * comma-separated string of day indexes. The constructor clears the parent, and init() inflates
 * and wires the buttons. setData and getData only have buttons after init(). The listener learns
 * whether no day is selected when a button changes, when data is set, and when the listener is
 * attached.
 */
package com.solroren.sw.supervisor.calendar.event.periodic.view;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.List;

public class WeekDaysCompoundView {
    private ViewGroup parent;

    private List<CircularToggleButton> buttonsList;
    private OnCheckedChangeListener listener;


    public WeekDaysCompoundView(ViewGroup parent) {
        this.parent = parent;
        buttonsList = new ArrayList<>(7);

        parent.removeAllViews();
    }


    /**
     * Day i is checked when the string contains the digit i anywhere, so "1,3," checks Monday and
     * Wednesday. Null leaves the buttons unchanged.
     */
    public WeekDaysCompoundView setData(String weekDaysValues) {
        if (weekDaysValues == null)
            return this;
        for (int i = 0; i < buttonsList.size(); i++) {
            buttonsList.get(i).setChecked(weekDaysValues.contains(i + ""));
        }
        if (listener != null)
            listener.onSelectionChanged(isNothingSelected());
        return this;
    }

    /**
     * Reports the current state at once, so listener must not be null.
     */
    public WeekDaysCompoundView setCheckedChangedListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        listener.onSelectionChanged(isNothingSelected());
        return this;
    }

    /**
     * Each checked index gets a trailing comma, so Sunday and Friday give "0,5,". With no checked
     * day the result is null, not an empty string.
     */
    public String getData() {
        String willReturn = "";
        for (int i = 0; i < buttonsList.size(); i++) {
            willReturn = willReturn.concat(buttonsList.get(i).isChecked() ? i + "," : "");
        }

        return TextUtils.isEmpty(willReturn) ? null : willReturn;
    }

    public WeekDaysCompoundView init(LayoutInflater inflater) {
        View root = inflater.inflate(R.layout.week_days_compound_view, parent, false);
        initViews(root);
        parent.addView(root);
        return this;
    }

    private void initViews(View root) {
        // Add order fixes each index, from 0 for Sunday to 6 for Saturday, as setData and getData
        // expect.
        buttonsList.add(root.findViewById(R.id.sunday));
        buttonsList.add(root.findViewById(R.id.monday));
        buttonsList.add(root.findViewById(R.id.tuesday));
        buttonsList.add(root.findViewById(R.id.wednesday));
        buttonsList.add(root.findViewById(R.id.thursday));
        buttonsList.add(root.findViewById(R.id.friday));
        buttonsList.add(root.findViewById(R.id.saturday));

        for (CircularToggleButton button : buttonsList)
            button.setOnCheckedChangeListener((buttonView, isChecked) -> {
                if (listener == null)
                    return;
                // A check always means some day is selected, so only an uncheck needs the full
                // scan.
                if (isChecked)
                    listener.onSelectionChanged(false);
                else
                    listener.onSelectionChanged(isNothingSelected());
            });
    }


    private boolean isNothingSelected() {
        for (CircularToggleButton b : buttonsList) {
            if (b.isChecked()) {
                return false;
            }
        }
        return true;
    }

    public void setEnabled(boolean enable) {
        for (CircularToggleButton toggleButton : buttonsList) {
            toggleButton.setEnabled(enable);
        }
    }

    public interface OnCheckedChangeListener {
        void onSelectionChanged(boolean isNothingSelected);
    }

}
