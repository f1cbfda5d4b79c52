/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the text of an axis
 * label for a value.
 */
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {
    String getFormattedValue(float value, AxisBase axis);
}
