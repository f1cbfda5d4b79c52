package com.solroren.sw.supervisor.inventorization.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

/**
 * Check box with three states: 0 not set, 1 yes (checked), 2 no (crossed). A click moves to
 * the next state and tells the listener the old and the new state.
 */
public class ThreeStateCheckBox extends AppCompatCheckBox {

    public interface OnStateChangedListener {
        void onStateChanged(int oldState, int newState);
    }

    private int mState;
    private Drawable mDefaultButton;
    private OnStateChangedListener mListener;

    public ThreeStateCheckBox(Context context) {
        super(context);
        mDefaultButton = CompoundButtonCompat.getButtonDrawable(this);
        updateButton();
    }

    @Override
    public void toggle() {
        int oldState = mState;
        setState((mState + 1) % 3);
        if (mListener != null)
            mListener.onStateChanged(oldState, mState);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        updateButton();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        mListener = listener;
    }

    private void updateButton() {
        if (mDefaultButton == null)
            return;
        if (mState == 2) {
            setButtonDrawable(android.R.drawable.ic_delete);
        } else {
            setButtonDrawable(mDefaultButton);
        }
        setChecked(mState == 1);
    }
}
