/*
 * Stand-in for DecoView (com.hookedonplay.decoviewlib, not served): one arc of a ring chart,
 * filled from its minimum up to its position, in one colour and line width.
 */
package com.hookedonplay.decoviewlib.charts;

import android.view.animation.Interpolator;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds the fixed settings of one ring arc, taken from its Builder: colour, range with initial
 * position, line width, initial visibility and interpolator. The Builder defaults to range 0 to
 * 100 from 0, width 30, visible and no interpolator. getListeners returns the live list of added
 * listeners, not a copy.
 */
public class SeriesItem {

    public interface SeriesItemListener {
        void onSeriesItemAnimationProgress(float percentComplete, float currentPosition);

        void onSeriesItemDisplayProgress(float percentComplete);
    }

    private final int mColor;
    private final float mMinValue;
    private final float mMaxValue;
    private final float mInitialValue;
    private final float mLineWidth;
    private final boolean mInitialVisibility;
    private final Interpolator mInterpolator;
    private final List<SeriesItemListener> mListeners = new ArrayList<>();

    private SeriesItem(Builder builder) {
        mColor = builder.mColor;
        mMinValue = builder.mMinValue;
        mMaxValue = builder.mMaxValue;
        mInitialValue = builder.mInitialValue;
        mLineWidth = builder.mLineWidth;
        mInitialVisibility = builder.mInitialVisibility;
        mInterpolator = builder.mInterpolator;
    }

    public int getColor() {
        return mColor;
    }

    public float getMinValue() {
        return mMinValue;
    }

    public float getMaxValue() {
        return mMaxValue;
    }

    public float getInitialValue() {
        return mInitialValue;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public boolean getInitialVisibility() {
        return mInitialVisibility;
    }

    public Interpolator getInterpolator() {
        return mInterpolator;
    }

    public void addArcSeriesItemListener(SeriesItemListener listener) {
        mListeners.add(listener);
    }

    public List<SeriesItemListener> getListeners() {
        return mListeners;
    }

    public static class Builder {
        private final int mColor;
        private float mMinValue = 0f;
        private float mMaxValue = 100f;
        private float mInitialValue = 0f;
        private float mLineWidth = 30f;
        private boolean mInitialVisibility = true;
        private Interpolator mInterpolator;

        public Builder(int color) {
            mColor = color;
        }

        public Builder setRange(float minValue, float maxValue, float initialValue) {
            mMinValue = minValue;
            mMaxValue = maxValue;
            mInitialValue = initialValue;
            return this;
        }

        public Builder setLineWidth(float lineWidth) {
            mLineWidth = lineWidth;
            return this;
        }

        public Builder setInitialVisibility(boolean visible) {
            mInitialVisibility = visible;
            return this;
        }

        public Builder setInterpolator(Interpolator interpolator) {
            mInterpolator = interpolator;
            return this;
        }

        public SeriesItem build() {
            return new SeriesItem(this);
        }
    }
}
