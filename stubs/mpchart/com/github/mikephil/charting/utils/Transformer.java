/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): maps chart values to
 * pixels of the content rectangle, for the visible x range and the y range of one axis.
 */
package com.github.mikephil.charting.utils;

public class Transformer {
    private final ViewPortHandler mViewPortHandler;
    private float mXMin, mXMax, mYMin, mYMax = 1f;

    public Transformer(ViewPortHandler viewPortHandler) {
        mViewPortHandler = viewPortHandler;
    }

    public void setRanges(float xMin, float xMax, float yMin, float yMax) {
        mXMin = xMin;
        mXMax = xMax;
        mYMin = yMin;
        mYMax = yMax;
    }

    public float getPixelX(float x) {
        float range = mXMax - mXMin;
        return mViewPortHandler.contentLeft() + (range <= 0 ? 0 : (x - mXMin) / range * (mViewPortHandler.contentRight() - mViewPortHandler.contentLeft()));
    }

    public float getPixelY(float y) {
        float range = mYMax - mYMin;
        return mViewPortHandler.contentBottom() - (range <= 0 ? 0 : (y - mYMin) / range * (mViewPortHandler.contentBottom() - mViewPortHandler.contentTop()));
    }

    public float getVisibleXMin() {
        return mXMin;
    }

    public float getVisibleXMax() {
        return mXMax;
    }
}
