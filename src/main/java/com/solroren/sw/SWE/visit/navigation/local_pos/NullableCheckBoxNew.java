package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

/**
 * Check box of a value that may be unknown: state -1 not set (shown dimmed), 0 no, 1 yes. A tap
 * changes nothing by itself; the owner calls toogle(), which sets yes, or no after yes.
 */
public class NullableCheckBoxNew extends AppCompatCheckBox {

    private static final float ALPHA_NOT_SET = 0.5f;

    private int mState = -1;

    public NullableCheckBoxNew(Context context) {
        super(context);
        updateButton();
    }

    public NullableCheckBoxNew(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateButton();
    }

    @Override
    public void toggle() {
        // the state is changed by toogle() only
    }

    public void toogle() {
        setState(mState == 1 ? 0 : 1);
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
        updateButton();
    }

    private void updateButton() {
        setChecked(mState == 1);
        setAlpha(mState == -1 ? ALPHA_NOT_SET : 1f);
    }
}
