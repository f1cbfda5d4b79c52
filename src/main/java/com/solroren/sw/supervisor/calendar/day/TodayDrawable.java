/*
 * Draws a day-of-month number in bold white, centered within the drawable's bounds. Its text size
 * is 12 scaled by the display density. setDayOfMonth replaces the text and asks for a redraw.
 * Alpha and color filter are passed to the one Paint used for drawing.
 */
package com.solroren.sw.supervisor.calendar.day;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Day-of-month number drawn in the "today" action-bar icon.
 */
public class TodayDrawable extends Drawable {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect mTextBounds = new Rect();
    private String mDayOfMonth = "1";

    public TodayDrawable(Context context) {
        mPaint.setColor(Color.WHITE);
        mPaint.setTypeface(Typeface.DEFAULT_BOLD);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Multiplying by density gives about 12 dp; for example, 36 px at density 3.
        mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
    }

    public void setDayOfMonth(int day) {
        mDayOfMonth = Integer.toString(day);
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // The measured box of the current digits gives the vertical centering below.
        mPaint.getTextBounds(mDayOfMonth, 0, mDayOfMonth.length(), mTextBounds);
        // Center alignment places x in the middle. The baseline is moved down by half the text
        // height; for example, 20 px high text in bounds centered at y 50 is drawn at baseline 60.
        canvas.drawText(mDayOfMonth, bounds.exactCenterX(), bounds.exactCenterY() + mTextBounds.height() / 2f, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        mPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        mPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because only the text pixels are painted.
        return PixelFormat.TRANSLUCENT;
    }
}
