/*
 * Holds a width:height ratio and, on each measure, shrinks one side of the space the parent offers
 * so the view fits inside it at that ratio. A zero on either side turns fitting off.
 */
package com.solroren.sw.module.content.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that takes the aspect ratio of the camera preview, so the preview is not distorted.
 */
public class AutoFitTextureView extends TextureView {

    private int mRatioWidth = 0;
    private int mRatioHeight = 0;

    public AutoFitTextureView(Context context) {
        this(context, null);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only the ratio of the two counts: (4, 3) and (640, 480) are the same.
     */
    public void setAspectRatio(int width, int height) {
        // Zero is accepted and makes the view take the full offered size.
        if (width < 0 || height < 0) {
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        mRatioWidth = width;
        mRatioHeight = height;
        // Triggers a new measure pass, so onMeasure applies the new ratio.
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (0 == mRatioWidth || 0 == mRatioHeight) {
            setMeasuredDimension(width, height);
        } else if (width < height * mRatioWidth / mRatioHeight) {
            setMeasuredDimension(width, width * mRatioHeight / mRatioWidth);
        } else {
            // For example, 2000 x 1000 at 4:3 gives 1333 x 1000, because integer division rounds
            // down.
            setMeasuredDimension(height * mRatioWidth / mRatioHeight, height);
        }
    }
}
