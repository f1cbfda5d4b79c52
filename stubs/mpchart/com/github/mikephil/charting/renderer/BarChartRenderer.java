/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): draws the bars of a
 * bar chart as plain rectangles, each series in its colour.
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws each series' bars as filled rectangles clipped to the content area; unlike MPAndroidChart,
 * it skips bars of height zero or below rather than drawing negative bars downward, and it draws
 * no values, shadows or highlights.
 */
public class BarChartRenderer {
    protected final BarChart mChart;
    protected final ChartAnimator mAnimator;
    protected final ViewPortHandler mViewPortHandler;
    protected final Paint mRenderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BarChartRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        mChart = chart;
        mAnimator = animator;
        mViewPortHandler = viewPortHandler;
        mRenderPaint.setStyle(Paint.Style.FILL);
    }

    public void drawData(Canvas c) {
        BarData data = mChart.getBarData();
        if (data == null) {
            return;
        }
        for (int i = 0; i < data.getDataSets().size(); i++) {
            drawDataSet(c, data.getDataSets().get(i), i);
        }
    }

    protected void drawDataSet(Canvas c, BarDataSet dataSet, int index) {
        Transformer trans = mChart.getTransformer(YAxis.AxisDependency.LEFT);
        float halfWidth = mChart.getBarData().getBarWidth() / 2f;
        mRenderPaint.setColor(dataSet.getColor());
        RectF bar = new RectF();
        for (BarEntry e : dataSet.getEntries()) {
            if (e.getX() + halfWidth < trans.getVisibleXMin() || e.getX() - halfWidth > trans.getVisibleXMax() || e.getY() <= 0) {
                continue;
            }
            bar.set(trans.getPixelX(e.getX() - halfWidth), trans.getPixelY(e.getY() * mAnimator.getPhaseY()),
                    trans.getPixelX(e.getX() + halfWidth), trans.getPixelY(0));
            bar.intersect(mViewPortHandler.getContentRect());
            drawBar(c, bar, mRenderPaint);
        }
    }

    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        c.drawRect(bar, paint);
    }
}
