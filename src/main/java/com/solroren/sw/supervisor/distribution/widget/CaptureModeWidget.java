/*
 * The check-mark cell of the distribution and order lists: shows whether a product is present,
 * absent or not yet captured. toggle(mode) moves it to its next state: the first tap on an
 * undefined cell gives "present" in PRESENCE mode and "absent" in ABSENCE mode, later taps switch
 * between the two. A cell in STATE_UNDEFINED_DISABLED does not change. setNeedPressedState(false)
 * keeps the cell from drawing the pressed state of the row it sits in.
 */
package com.solroren.sw.supervisor.distribution.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

public class CaptureModeWidget extends AppCompatTextView {

    private WidgetStateEnum mState = WidgetStateEnum.STATE_UNDEFINED;
    private boolean mNeedPressedState = true;

    public CaptureModeWidget(Context context) {
        this(context, null);
    }

    public CaptureModeWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        showState();
    }

    public WidgetStateEnum getState() {
        return mState;
    }

    public void setState(WidgetStateEnum state) {
        mState = state == null ? WidgetStateEnum.STATE_UNDEFINED : state;
        showState();
    }

    public WidgetStateEnum toggle(CaptureModeEnum mode) {
        switch (mState) {
            case STATE_UNDEFINED:
                setState(mode == CaptureModeEnum.ABSENCE ? WidgetStateEnum.STATE_ABSENT : WidgetStateEnum.STATE_PRESENT);
                break;
            case STATE_PRESENT:
                setState(WidgetStateEnum.STATE_ABSENT);
                break;
            case STATE_ABSENT:
                setState(WidgetStateEnum.STATE_PRESENT);
                break;
            default:
                break;
        }
        return mState;
    }

    public void setNeedPressedState(boolean needPressedState) {
        mNeedPressedState = needPressedState;
        if (!needPressedState)
            super.setPressed(false);
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(mNeedPressedState && pressed);
    }

    private void showState() {
        switch (mState) {
            case STATE_PRESENT:
                setText(R.string.capture_state_present);
                setTextColor(getResources().getColor(R.color.capture_state_present));
                break;
            case STATE_ABSENT:
                setText(R.string.capture_state_absent);
                setTextColor(getResources().getColor(R.color.capture_state_absent));
                break;
            default:
                setText(R.string.capture_state_undefined);
                setTextColor(getResources().getColor(R.color.capture_state_undefined));
                break;
        }
    }
}
