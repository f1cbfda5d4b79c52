/*
 * Extends LinearLayoutManager so that it can size each child to a fixed fraction of the list's
 * padded space along the scroll axis, which lets a chosen number of items fill the view exactly.
 * The ratio given to setRatio is applied to every layout params the manager generates.
 * checkLayoutParams rejects params whose main-axis size differs from the scaled value, so
 * RecyclerView asks for fresh params after the ratio changes. A ratio of zero or less restores
 * wrap-content sizing on that axis.
 */
package com.solroren.sw.module.questionnaire.header_filter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class PeekingLinearLayoutManager extends LinearLayoutManager {

    /**
     * Zero or less means no scaling; children wrap their content along the scroll axis.
     */
    private float mRatio = 0f;

    public PeekingLinearLayoutManager(Context context) {
        super(context);
    }

    public PeekingLinearLayoutManager(
            Context context,
            @RecyclerView.Orientation int orientation,
            boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public PeekingLinearLayoutManager(
            Context context,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setRatio(float ratio) {
        mRatio = ratio;
    }

    public float getRatio() {
        return mRatio;
    }

    private int getHorizontalSpace() {
        return getWidth() - getPaddingStart() - getPaddingEnd();
    }

    private int getVerticalSpace() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    /**
     * Mutates and returns the given params, touching only the main-axis dimension. For example, a
     * vertical list of height 1000 with 50 padding top and bottom and a ratio of 0.25 gives a
     * height of (int)(900 * 0.25) = 225.
     */
    private RecyclerView.LayoutParams scaledLayoutParams(RecyclerView.LayoutParams layoutParams) {
        if (mRatio > 0f) {
            if (getOrientation() == RecyclerView.VERTICAL) {
                layoutParams.height = (int) (getVerticalSpace() * mRatio);
            } else {
                layoutParams.width = (int) (getHorizontalSpace() * mRatio);
            }
        } else {
            if (getOrientation() == RecyclerView.VERTICAL) {
                layoutParams.height = RecyclerView.LayoutParams.WRAP_CONTENT;
            } else {
                layoutParams.width = RecyclerView.LayoutParams.WRAP_CONTENT;
            }
        }
        return layoutParams;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return scaledLayoutParams(super.generateDefaultLayoutParams());
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        return scaledLayoutParams(super.generateLayoutParams(lp));
    }

    @Override
    public RecyclerView.LayoutParams generateLayoutParams(Context context, AttributeSet attributeSet) {
        return scaledLayoutParams(super.generateLayoutParams(context, attributeSet));
    }

    @Override
    public boolean checkLayoutParams(RecyclerView.LayoutParams lp) {
        // Builds a separate params object from lp's size, so the scaled value can be computed
        // without changing lp itself.
        RecyclerView.LayoutParams params = scaledLayoutParams(new RecyclerView.LayoutParams(lp.width, lp.height));
        // Only the main-axis size is compared; a mismatch marks lp invalid, and RecyclerView then
        // replaces it through generateLayoutParams with rescaled params.
        return super.checkLayoutParams(lp) &&
                ((getOrientation() == RecyclerView.VERTICAL
                        && lp.height == params.height)
                        || (getOrientation() == RecyclerView.HORIZONTAL
                        && lp.width == params.width));
    }
}
