/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): a bar chart view. It
 * draws plainly: the left axis grid and labels, the bars through its renderer, the x labels
 * through its x-axis renderer and a legend line. It shows the part of the x axis that the zoom
 * leaves in view and scrolls it with moveViewToX or a horizontal drag.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A bar chart view that draws itself in onDraw: it sizes the content rectangle, sets the
 * transformer to the visible x range and the y range, then draws the left axis, the bars, the x
 * axis and the legend. Unlike MPAndroidChart, it never draws the right axis or the description. It
 * only stores the bar-shadow, grid-background, pinch-zoom and scale-enable flags and never acts on
 * them, and it gives back one transformer whatever the axis dependency.
 */
public class BarChart extends View {
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();
    private final Legend mLegend = new Legend();
    private final Description mDescription = new Description();
    private final ChartAnimator mAnimator = new ChartAnimator();
    private final ViewPortHandler mViewPortHandler = new ViewPortHandler();
    private final Transformer mTransformer = new Transformer(mViewPortHandler);
    private BarChartRenderer mRenderer;
    private XAxisRenderer mXAxisRenderer;
    private BarData mData;

    private float mScaleX = 1f;
    private Float mViewLeftX;
    private boolean mScaleXEnabled = true;
    private boolean mScaleYEnabled = true;
    private boolean mPinchZoom;
    private boolean mDrawBarShadow;
    private boolean mDrawGridBackground;
    private float mLastTouchX;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChart(Context context) {
        this(context, null);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRenderer = new BarChartRenderer(this, mAnimator, mViewPortHandler);
        mXAxisRenderer = new XAxisRenderer(mViewPortHandler, mXAxis, mTransformer);
    }

    public void setData(BarData data) {
        mData = data;
    }

    public BarData getBarData() {
        return mData;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public Description getDescription() {
        return mDescription;
    }

    public ChartAnimator getAnimator() {
        return mAnimator;
    }

    public ViewPortHandler getViewPortHandler() {
        return mViewPortHandler;
    }

    /**
     * Both axes share one mapping here: the chart draws against the left axis only.
     */
    public Transformer getTransformer(YAxis.AxisDependency which) {
        return mTransformer;
    }

    public XAxisRenderer getRendererXAxis() {
        return mXAxisRenderer;
    }

    public void setRenderer(BarChartRenderer renderer) {
        mRenderer = renderer;
    }

    public void setXAxisRenderer(XAxisRenderer renderer) {
        mXAxisRenderer = renderer;
    }

    public void setPinchZoom(boolean enabled) {
        mPinchZoom = enabled;
    }

    public void setScaleXEnabled(boolean enabled) {
        mScaleXEnabled = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public void setDrawBarShadow(boolean enabled) {
        mDrawBarShadow = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    /**
     * Multiplies the x zoom: a factor of 3 leaves a third of the x axis in view. The y factor and
     * the centre are not used, since the chart shows the whole y range.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        mScaleX = Math.max(1f, mScaleX * scaleX);
        invalidate();
    }

    public void groupBars(float fromX, float groupSpace, float barSpace) {
        if (mData != null) {
            mData.groupBars(fromX, groupSpace, barSpace);
        }
    }

    /**
     * Scrolls so that x is the left edge of the view, kept within the x axis.
     */
    public void moveViewToX(float x) {
        mViewLeftX = x;
        invalidate();
    }

    public float getLowestVisibleX() {
        return Math.max(getXMin(), Math.min(mViewLeftX == null ? getXMin() : mViewLeftX, getXMax() - getVisibleXRange()));
    }

    public float getHighestVisibleX() {
        return Math.min(getXMax(), getLowestVisibleX() + getVisibleXRange());
    }

    private float getVisibleXRange() {
        return (getXMax() - getXMin()) / mScaleX;
    }

    private float getXMin() {
        float dataMin = 0f;
        if (mData != null && !mData.getDataSets().isEmpty()) {
            dataMin = Float.MAX_VALUE;
            for (BarDataSet set : mData.getDataSets()) {
                dataMin = Math.min(dataMin, set.getXMin() - 0.5f);
            }
        }
        return mXAxis.getAxisMinimum(dataMin);
    }

    private float getXMax() {
        float dataMax = 1f;
        if (mData != null && !mData.getDataSets().isEmpty()) {
            dataMax = -Float.MAX_VALUE;
            for (BarDataSet set : mData.getDataSets()) {
                dataMax = Math.max(dataMax, set.getXMax() + 0.5f);
            }
        }
        return mXAxis.getAxisMaximum(dataMax);
    }

    private float getYMax() {
        float dataMax = 1f;
        if (mData != null) {
            for (BarDataSet set : mData.getDataSets()) {
                dataMax = Math.max(dataMax, set.getYMax());
            }
        }
        // The top of the y axis is the highest bar itself, with no room above it, unlike
        // MPAndroidChart, whose y axis by default adds 10 percent of the range above the highest
        // value.
        return mAxisLeft.getAxisMaximum(dataMax);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int defaultHeight = (int) (200 * getResources().getDisplayMetrics().density);
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : defaultHeight;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = mViewPortHandler.contentRight() - mViewPortHandler.contentLeft();
        if (mScaleX <= 1f || width <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dx = (mLastTouchX - event.getX()) / width * getVisibleXRange();
                mLastTouchX = event.getX();
                moveViewToX(getLowestVisibleX() + dx);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float yMin = mAxisLeft.getAxisMinimum(0f);
        float yMax = getYMax();
        float textSize = Math.max(mAxisLeft.getTextSize(), mXAxis.getTextSize());
        mPaint.setTextSize(mAxisLeft.getTextSize());
        float left = getPaddingLeft() + (mAxisLeft.isEnabled() ? mPaint.measureText(String.valueOf(Math.round(yMax))) + textSize / 2 : 0);
        float bottom = getHeight() - getPaddingBottom() - textSize * 1.5f - mLegend.getTextSize() * 1.5f;
        mViewPortHandler.setContentRect(left, getPaddingTop() + textSize / 2, getWidth() - getPaddingRight(), bottom);
        mTransformer.setRanges(getLowestVisibleX(), getHighestVisibleX(), yMin, yMax);

        drawLeftAxis(canvas, yMin, yMax);
        if (mRenderer != null) {
            mRenderer.drawData(canvas);
        }
        if (mXAxisRenderer != null) {
            mXAxisRenderer.renderAxisLine(canvas);
            mXAxisRenderer.renderAxisLabels(canvas);
        }
        drawLegend(canvas);
    }

    private void drawLeftAxis(Canvas canvas, float yMin, float yMax) {
        if (!mAxisLeft.isEnabled()) {
            return;
        }
        int count = mAxisLeft.getLabelCount();
        mPaint.setTextAlign(Paint.Align.RIGHT);
        mPaint.setTextSize(mAxisLeft.getTextSize());
        for (int i = 0; i <= count; i++) {
            float value = yMin + (yMax - yMin) * i / count;
            float y = mTransformer.getPixelY(value);
            if (mAxisLeft.isDrawGridLinesEnabled()) {
                mPaint.setColor(mAxisLeft.getGridColor());
                canvas.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mPaint);
            }
            mPaint.setColor(mAxisLeft.getTextColor());
            canvas.drawText(mAxisLeft.getFormattedLabel(value), mViewPortHandler.contentLeft() - mAxisLeft.getTextSize() / 4, y, mPaint);
        }
    }

    private void drawLegend(Canvas canvas) {
        if (mData == null) {
            return;
        }
        float size = mLegend.getTextSize();
        float x = mViewPortHandler.contentLeft();
        float y = getHeight() - getPaddingBottom() - size / 2;
        mPaint.setTextAlign(Paint.Align.LEFT);
        mPaint.setTextSize(size);
        for (BarDataSet set : mData.getDataSets()) {
            mPaint.setColor(set.getColor());
            canvas.drawRect(x, y - size * 0.8f, x + size * 0.8f, y, mPaint);
            x += size;
            mPaint.setColor(mXAxis.getTextColor());
            String label = set.getLabel() == null ? "" : set.getLabel();
            canvas.drawText(label, x, y, mPaint);
            x += mPaint.measureText(label) + size;
        }
    }
}
