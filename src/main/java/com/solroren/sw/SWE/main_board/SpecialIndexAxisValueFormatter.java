package com.solroren.sw.SWE.main_board;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter;
import com.github.mikephil.charting.renderer.XAxisRenderer;

import java.util.List;

/**
 * Labels of the days of the visits and orders chart: the label of a whole x value from 1 to the
 * number of days, none for other values. It tells a colouring renderer the index of the label it
 * gives, so the renderer can draw it in that day's colour.
 */
public class SpecialIndexAxisValueFormatter extends IndexAxisValueFormatter {
    private final int mTotalDays;
    private final XAxisRenderer mRenderer;

    public SpecialIndexAxisValueFormatter(List<String> labels, int totalDays, XAxisRenderer renderer) {
        super(labels);
        mTotalDays = totalDays;
        mRenderer = renderer;
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {
        int index = Math.round(value);
        boolean isDay = value == index && index >= 1 && index <= mTotalDays;
        if (mRenderer instanceof ColoredLabelXAxisRenderer) {
            ((ColoredLabelXAxisRenderer) mRenderer).setLabelIndex(isDay ? index : -1);
        }
        return isDay ? super.getFormattedValue(value, axis) : "";
    }
}
