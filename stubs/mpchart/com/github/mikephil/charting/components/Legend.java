/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the legend under the
 * chart (a colour square and the label of each series).
 */
package com.github.mikephil.charting.components;

public class Legend {
    private float mTextSize = 30f;

    public float getTextSize() {
        return mTextSize;
    }

    public void setTextSize(float size) {
        mTextSize = size;
    }
}
