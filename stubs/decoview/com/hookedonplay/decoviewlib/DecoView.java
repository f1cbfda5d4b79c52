/*
 * Stand-in for DecoView (com.hookedonplay.decoviewlib, not served): a ring chart view. It draws
 * plainly each visible series as an arc from the top, clockwise, in proportion of its position
 * within its range, and moves a series to a new position with an animation that reports its
 * progress to the series' listeners.
 */
package com.hookedonplay.decoviewlib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;

import java.util.ArrayList;
import java.util.List;

public class DecoView extends View {
    private final List<SeriesItem> mSeries = new ArrayList<>();
    private final List<Float> mPositions = new ArrayList<>();
    private final List<Boolean> mVisible = new ArrayList<>();
    private final List<ValueAnimator> mAnimators = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();

    public DecoView(Context context) {
        this(context, null);
    }

    public DecoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    /**
     * Returns the index of the series, for events.
     */
    public int addSeries(SeriesItem series) {
        mSeries.add(series);
        mPositions.add(series.getInitialValue());
        mVisible.add(series.getInitialVisibility());
        invalidate();
        return mSeries.size() - 1;
    }

    /**
     * Moves the series of the event from where it is to the event's position; the series shows
     * from the start of the move.
     */
    public void addEvent(DecoEvent event) {
        final int index = event.getIndex();
        if (index < 0 || index >= mSeries.size()) {
            return;
        }
        final SeriesItem series = mSeries.get(index);
        mVisible.set(index, true);
        ValueAnimator animator = ValueAnimator.ofFloat(mPositions.get(index), event.getEndPosition());
        animator.setDuration(event.getDuration());
        if (series.getInterpolator() != null) {
            animator.setInterpolator(series.getInterpolator());
        }
        animator.addUpdateListener(animation -> {
            float position = (float) animation.getAnimatedValue();
            mPositions.set(index, position);
            for (SeriesItem.SeriesItemListener listener : series.getListeners()) {
                listener.onSeriesItemAnimationProgress(animation.getAnimatedFraction(), position);
                listener.onSeriesItemDisplayProgress(getFraction(series, position));
            }
            invalidate();
        });
        mAnimators.add(animator);
        animator.start();
    }

    /**
     * Stops the moves under way and puts every series back at its initial position and
     * visibility.
     */
    public void executeReset() {
        for (ValueAnimator animator : mAnimators) {
            animator.cancel();
        }
        mAnimators.clear();
        for (int i = 0; i < mSeries.size(); i++) {
            mPositions.set(i, mSeries.get(i).getInitialValue());
            mVisible.set(i, mSeries.get(i).getInitialVisibility());
        }
        invalidate();
    }

    private static float getFraction(SeriesItem series, float position) {
        float range = series.getMaxValue() - series.getMinValue();
        return range <= 0 ? 0 : Math.max(0, Math.min(1, (position - series.getMinValue()) / range));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultSize = (int) (120 * getResources().getDisplayMetrics().density);
        int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(widthMeasureSpec) : defaultSize;
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY ? MeasureSpec.getSize(heightMeasureSpec) : defaultSize;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(), getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2;
        for (int i = 0; i < mSeries.size(); i++) {
            if (!mVisible.get(i)) {
                continue;
            }
            SeriesItem series = mSeries.get(i);
            float inset = series.getLineWidth() / 2;
            mArcRect.set(left + inset, top + inset, left + size - inset, top + size - inset);
            mPaint.setStrokeWidth(series.getLineWidth());
            mPaint.setColor(series.getColor());
            canvas.drawArc(mArcRect, -90, 360 * getFraction(series, mPositions.get(i)), false, mPaint);
        }
    }
}
