package com.solroren.sw.SWE.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSpinner;

/**
 * Spinner that tells whether its list was opened; with nothing to choose from it asks its
 * listener to show a dialog instead of an empty list.
 */
public class SpinnerEvents extends AppCompatSpinner {

    public interface OnDialogShowingListener {
        void showDialog();
    }

    private OnDialogShowingListener mListener;
    private boolean mHasBeenOpened;
    private boolean mDialogInitialized;

    public SpinnerEvents(Context context) {
        super(context);
    }

    public SpinnerEvents(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpinnerShowDialogListener(OnDialogShowingListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        if (mListener != null && (getAdapter() == null || getAdapter().getCount() == 0)) {
            mDialogInitialized = true;
            mListener.showDialog();
            return true;
        }
        mHasBeenOpened = true;
        return super.performClick();
    }

    public boolean hasBeenOpened() {
        return mHasBeenOpened;
    }

    public boolean isDialogInitialized() {
        return mDialogInitialized;
    }
}
