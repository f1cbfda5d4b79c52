package com.solroren.sw.SWE.main_board;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.github.mikephil.charting.animation.ChartAnimator;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.renderer.BarChartRenderer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the bars of the visits and orders chart with a rounded top: the top corners are
 * quarter circles as wide as half the bar.
 */
public class BarChardCircledRenderer extends BarChartRenderer {

    public BarChardCircledRenderer(BarChart chart, ChartAnimator animator, ViewPortHandler viewPortHandler) {
        super(chart, animator, viewPortHandler);
    }

    @Override
    protected void drawBar(Canvas c, RectF bar, Paint paint) {
        float radius = Math.min(bar.width(), bar.height()) / 2f;
        c.drawRoundRect(bar, radius, radius, paint);
        // The bottom half is redrawn square, so only the top is rounded.
        c.drawRect(bar.left, bar.bottom - radius, bar.right, bar.bottom, paint);
    }
}
