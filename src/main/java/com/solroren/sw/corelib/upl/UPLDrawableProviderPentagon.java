/*
 * Builds a drawable with one horizontal band per UPL highlight, stacked inside a pentagon.
 * getUPLDrawable copies and sorts the highlights by sortOrder once, and each draw reuses that
 * order. draw clips to the pentagon and fills the bands from top to bottom, then strokes the
 * outline, and the optional bar, in the first band's fore color. The icon size and stroke width
 * are fixed from the screen density when the provider is constructed.
 */
package com.solroren.sw.corelib.upl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Pentagon UPL marks for an object in several UPLs: a pentagon cut into horizontal bands, one per
 * UPL in sort order, each filled with its back color and outlined with its fore color; with the
 * additional line, a bar under the pentagon.
 */
public class UPLDrawableProviderPentagon {
    private static final float SIZE_DP = 18f;

    private final int mSize;
    private final float mStroke;

    public UPLDrawableProviderPentagon(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 18 dp in whole pixels; at density 2.0 this is 36.
        mSize = Math.round(SIZE_DP * density);
        // One density pixel, but never thinner than 1 px: 0.75 gives 1, 3.0 gives 3.
        mStroke = Math.max(1f, density);
    }

    public Drawable getUPLDrawable(boolean addAdditionalLine, List<UPLHilightProvider.UPLHilightItem> highlights) {
        final List<UPLHilightProvider.UPLHilightItem> bands = new ArrayList<>(highlights);
        Collections.sort(bands, (a, b) -> Integer.compare(a.sortOrder, b.sortOrder));

        return new UPLMarkDrawable(mSize) {
            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                float left = bounds.left + mStroke;
                float right = bounds.right - mStroke;
                float top = bounds.top + mStroke;
                // With the extra line, the pentagon ends three strokes above the bounds, leaving
                // the bottom two strokes for the bar drawn below.
                float bottom = bounds.bottom - (addAdditionalLine ? 3 * mStroke : mStroke);
                // The roof ends 40% of the way down; with top 2 and bottom 34 the sides start at
                // 14.8.
                float shoulder = top + (bottom - top) * 0.4f;

                Path pentagon = new Path();
                pentagon.moveTo(bounds.exactCenterX(), top);
                pentagon.lineTo(right, shoulder);
                pentagon.lineTo(right, bottom);
                pentagon.lineTo(left, bottom);
                pentagon.lineTo(left, shoulder);
                pentagon.close();

                canvas.save();
                canvas.clipPath(pentagon);
                // max(1, …) avoids dividing by zero on an empty list; three bands over a height of
                // 32 are about 10.67 each.
                float bandHeight = (bottom - top) / Math.max(1, bands.size());
                for (int i = 0; i < bands.size(); i++) {
                    mPaint.setStyle(Paint.Style.FILL);
                    mPaint.setColor(bands.get(i).backColor);
                    // The clip cuts each rectangle to the pentagon, so the top band takes the
                    // roof's shape.
                    canvas.drawRect(left, top + i * bandHeight, right, top + (i + 1) * bandHeight, mPaint);
                }
                canvas.restore();

                // With no highlights, neither outline nor bar is drawn, so the drawable stays
                // blank.
                if (!bands.isEmpty()) {
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(mStroke);
                    mPaint.setColor(bands.get(0).foreColor);
                    canvas.drawPath(pentagon, mPaint);
                    if (addAdditionalLine) {
                        mPaint.setStyle(Paint.Style.FILL);
                        canvas.drawRect(left, bounds.bottom - 2 * mStroke, right, bounds.bottom, mPaint);
                    }
                }
            }
        };
    }
}
