/*
 * Shows a RadialPickerLayout in an AlertDialog. On OK it reads the hour and minute and passes
 * them, with the clock view, to a listener: the one set directly or, failing that, the target
 * fragment if it implements OnTimeSetListener. The start time and the view id live in fields that
 * setStartTime and newInstance fill, and the instance state keeps them so the clock is rebuilt the
 * same way.
 */
package com.solroren.sw.corelib.widget.datetimepicker.time;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import java.util.Calendar;

/**
 * Dialog for picking a time of day. OK reports the hour and minute to the OnTimeSetListener
 * (given, or the target fragment when it is one); the clock view carries the id the dialog was
 * opened for.
 */
public class TimePickerDialog extends DialogFragment {
    private static final String KEY_HOUR = "TimePickerDialog.KEY_HOUR";
    private static final String KEY_MINUTE = "TimePickerDialog.KEY_MINUTE";
    private static final String KEY_VIEW_ID = "TimePickerDialog.KEY_VIEW_ID";

    public interface OnTimeSetListener {
        void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
    }

    private OnTimeSetListener mListener;
    private int mHour;
    private int mMinute;
    /**
     * Given to the clock view as its id, so onTimeSet can tell which field the time is for; it is
     * 0 when the first newInstance is used.
     */
    private int mViewId;
    private RadialPickerLayout mPicker;

    public TimePickerDialog() {
    }

    public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute) {
        TimePickerDialog dialog = new TimePickerDialog();
        // The listener is held only in this field and is not part of the saved state.
        dialog.mListener = listener;
        dialog.setStartTime(hourOfDay, minute);
        return dialog;
    }

    /**
     * A dialog for the view with the id; the listener is the target fragment.
     */
    public static TimePickerDialog newInstance(int viewId, Calendar time) {
        TimePickerDialog dialog = new TimePickerDialog();
        dialog.mViewId = viewId;
        dialog.setStartTime(time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE));
        return dialog;
    }

    public void setOnTimeSetListener(OnTimeSetListener listener) {
        mListener = listener;
    }

    public void setStartTime(int hourOfDay, int minute) {
        mHour = hourOfDay;
        mMinute = minute;
        if (mPicker != null) {
            mPicker.setTime(hourOfDay, minute);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Saved values replace the fields, which are back at 0 in a recreated fragment.
        if (savedInstanceState != null) {
            mHour = savedInstanceState.getInt(KEY_HOUR);
            mMinute = savedInstanceState.getInt(KEY_MINUTE);
            mViewId = savedInstanceState.getInt(KEY_VIEW_ID);
        }
        mPicker = new RadialPickerLayout(requireContext());
        mPicker.setId(mViewId);
        mPicker.setTime(mHour, mMinute);
        return new AlertDialog.Builder(requireContext())
                .setView(mPicker)
                .setPositiveButton(android.R.string.ok, this::onOk)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    private void onOk(DialogInterface dialog, int which) {
        mHour = mPicker.getHours();
        mMinute = mPicker.getMinutes();
        OnTimeSetListener listener = mListener;
        Fragment target = getTargetFragment();
        // A directly set listener takes precedence; the target fragment is consulted only when
        // none is set.
        if (listener == null && target instanceof OnTimeSetListener) {
            listener = (OnTimeSetListener) target;
        }
        if (listener != null) {
            listener.onTimeSet(mPicker, mHour, mMinute);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPicker != null) {
            // The clock's live values are saved rather than the fields, so a time that was turned
            // but not confirmed survives recreation.
            outState.putInt(KEY_HOUR, mPicker.getHours());
            outState.putInt(KEY_MINUTE, mPicker.getMinutes());
        }
        outState.putInt(KEY_VIEW_ID, mViewId);
    }
}
