package com.solroren.sw.supervisor.inventorization.widget;

import android.content.Context;

/**
 * The three-state check box of the SWE widgets (0 not set, 1 yes, 2 no; a click moves to the
 * next state) whose listener is told the old and the new state.
 */
public class ThreeStateCheckBox extends com.solroren.sw.SWE.widgets.ThreeStateCheckBox {

    public interface OnStateChangedListener {
        void onStateChanged(int oldState, int newState);
    }

    public ThreeStateCheckBox(Context context) {
        super(context);
    }

    /**
     * A click moved the state one step on, so the old state is the one before the new.
     */
    public void setOnStateChangedListener(OnStateChangedListener listener) {
        super.setOnStateChangedListener(listener == null ? null
                : view -> listener.onStateChanged((getState() + 2) % 3, getState()));
    }
}
