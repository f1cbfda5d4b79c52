package com.solroren.swe.sync.utils;

/**
 * Progress in points from 0 to 100. A sub-progress covers a share of its parent, starting where
 * the parent stands when it is made: getSubProgress(0.2) maps the child's 0..100 onto the next 20
 * points of the parent. The root reports to an IProgressListener.
 */
public class ProgressTreeBase {
    private final ProgressTreeBase mParent;
    private final IProgressListener mListener;
    private final double mStart;
    private final double mShare;
    private double mProgress;

    public ProgressTreeBase(IProgressListener listener) {
        mParent = null;
        mListener = listener;
        mStart = 0;
        mShare = 1;
    }

    private ProgressTreeBase(ProgressTreeBase parent, double share) {
        mParent = parent;
        mListener = null;
        mStart = parent.mProgress;
        mShare = share;
    }

    public ProgressTreeBase getSubProgress(double share) {
        return new ProgressTreeBase(this, share);
    }

    public void addProgress(double points) {
        setProgress(mProgress + points);
    }

    public void setProgress(double progress) {
        mProgress = progress;
        if (mParent != null) {
            mParent.setProgress(mStart + mShare * progress);
        } else if (mListener != null) {
            mListener.onProgress(progress);
        }
    }
}
