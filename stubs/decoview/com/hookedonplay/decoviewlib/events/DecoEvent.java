/*
 * Stand-in for DecoView (com.hookedonplay.decoviewlib, not served): a move of one series of a
 * DecoView to a new position, over a duration.
 */
package com.hookedonplay.decoviewlib.events;

/**
 * Carries a series index, end position and duration; the Builder defaults index to 0 and duration
 * to 1000.
 */
public class DecoEvent {
    private final float mEndPosition;
    private final int mIndex;
    private final long mDuration;

    private DecoEvent(Builder builder) {
        mEndPosition = builder.mEndPosition;
        mIndex = builder.mIndex;
        mDuration = builder.mDuration;
    }

    public float getEndPosition() {
        return mEndPosition;
    }

    public int getIndex() {
        return mIndex;
    }

    public long getDuration() {
        return mDuration;
    }

    public static class Builder {
        private final float mEndPosition;
        private int mIndex;
        private long mDuration = 1000;

        public Builder(float endPosition) {
            mEndPosition = endPosition;
        }

        public Builder setIndex(int index) {
            mIndex = index;
            return this;
        }

        public Builder setDuration(long duration) {
            mDuration = duration;
            return this;
        }

        public DecoEvent build() {
            return new DecoEvent(this);
        }
    }
}
