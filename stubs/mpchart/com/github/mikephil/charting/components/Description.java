/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the description text
 * of a chart, which this stand-in never draws; it only keeps the switch.
 */
package com.github.mikephil.charting.components;

public class Description {
    private boolean mEnabled = true;

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }
}
