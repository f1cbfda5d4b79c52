/*
 * Builds a square drawable of 18 dp: a filled circle with a bold, centred "U" over it, using two
 * colors given per call.
 */
package com.solroren.sw.corelib.upl;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Round UPL marks: a disc of the UPL's color with the letter U in its letter color.
 */
public class UPLDrawableProviderRound {
    private static final float SIZE_DP = 18f;

    private final int mSize;

    public UPLDrawableProviderRound(Context context) {
        mSize = Math.round(SIZE_DP * context.getResources().getDisplayMetrics().density);
    }

    public Drawable getUPLDrawable(int color, int letterColor) {
        return new UPLMarkDrawable(mSize) {
            @Override
            public void draw(Canvas canvas) {
                Rect bounds = getBounds();
                // The circle fits the shorter side of the bounds, so on non-square bounds it stays
                // round.
                float radius = Math.min(bounds.width(), bounds.height()) / 2f;
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(color);
                canvas.drawCircle(bounds.exactCenterX(), bounds.exactCenterY(), radius, mPaint);
                mPaint.setColor(letterColor);
                mPaint.setFakeBoldText(true);
                mPaint.setTextAlign(Paint.Align.CENTER);
                // The letter scales with the circle; a radius of 18 px gives a text size of 23.4.
                mPaint.setTextSize(radius * 1.3f);
                // The ascent is negative and the descent positive, so subtracting half their sum
                // centres the glyph vertically; ascent -10 and descent 3 put the baseline 3.5 px
                // below the centre.
                float baseline = bounds.exactCenterY() - (mPaint.descent() + mPaint.ascent()) / 2f;
                canvas.drawText("U", bounds.exactCenterX(), baseline, mPaint);
            }
        };
    }
}
