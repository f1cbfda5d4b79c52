/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): draws the x axis line
 * and a label under each whole x value in view (thinned out to about the label count).
 */
package com.github.mikephil.charting.renderer;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * Draws the x axis line and labels at whole x values in view; unlike MPAndroidChart, the labels
 * always go under the content area whatever the axis position, and the forced label count is
 * ignored.
 */
public class XAxisRenderer {
    protected final ViewPortHandler mViewPortHandler;
    protected final XAxis mXAxis;
    protected final Transformer mTrans;
    protected final Paint mAxisLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final Paint mAxisLinePaint = new Paint();

    public XAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans) {
        mViewPortHandler = viewPortHandler;
        mXAxis = xAxis;
        mTrans = trans;
        mAxisLabelPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void renderAxisLine(Canvas c) {
        if (!mXAxis.isEnabled() || !mXAxis.isDrawAxisLineEnabled()) {
            return;
        }
        mAxisLinePaint.setColor(mXAxis.getAxisLineColor());
        float y = mViewPortHandler.contentBottom();
        c.drawLine(mViewPortHandler.contentLeft(), y, mViewPortHandler.contentRight(), y, mAxisLinePaint);
    }

    public void renderAxisLabels(Canvas c) {
        if (!mXAxis.isEnabled()) {
            return;
        }
        mAxisLabelPaint.setColor(mXAxis.getTextColor());
        mAxisLabelPaint.setTextSize(mXAxis.getTextSize());
        drawLabels(c, mViewPortHandler.contentBottom() + mXAxis.getTextSize());
    }

    protected void drawLabels(Canvas c, float pos) {
        for (int x : getLabelPositions()) {
            drawLabel(c, mXAxis.getFormattedLabel(x), mTrans.getPixelX(x), pos);
        }
    }

    /**
     * The whole x values in view, every n-th one so that no more than the label count remain.
     */
    protected int[] getLabelPositions() {
        int first = (int) Math.ceil(mTrans.getVisibleXMin());
        int last = (int) Math.floor(mTrans.getVisibleXMax());
        if (last < first) {
            return new int[0];
        }
        int step = Math.max(1, (int) Math.ceil((last - first + 1) / (float) mXAxis.getLabelCount()));
        int[] positions = new int[(last - first) / step + 1];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = first + i * step;
        }
        return positions;
    }

    protected void drawLabel(Canvas c, String label, float x, float y) {
        c.drawText(label, x, y, mAxisLabelPaint);
    }
}
