package com.solroren.sw.SWE.main_board;

import android.graphics.Canvas;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.renderer.XAxisRenderer;
import com.github.mikephil.charting.utils.Transformer;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

/**
 * Draws each x label in the colour given for its index (the day of the chart). The index of the
 * label being drawn is told by the formatter (SpecialIndexAxisValueFormatter) when it makes the
 * label; labels without a colour keep the axis text colour.
 */
public class ColoredLabelXAxisRenderer extends XAxisRenderer {
    private final List<Integer> mLabelColors;
    private int mLabelIndex = -1;

    public ColoredLabelXAxisRenderer(ViewPortHandler viewPortHandler, XAxis xAxis, Transformer trans, List<Integer> labelColors) {
        super(viewPortHandler, xAxis, trans);
        mLabelColors = labelColors;
    }

    void setLabelIndex(int labelIndex) {
        mLabelIndex = labelIndex;
    }

    @Override
    protected void drawLabel(Canvas c, String label, float x, float y) {
        mAxisLabelPaint.setColor(mLabelIndex >= 0 && mLabelIndex < mLabelColors.size()
                ? mLabelColors.get(mLabelIndex) : mXAxis.getTextColor());
        super.drawLabel(c, label, x, y);
    }
}
