/*
 * Stand-in for MPAndroidChart (com.github.mikephil.charting, not served): the chart draws its
 * bars at full height at once, so both phases stay 1.
 */
package com.github.mikephil.charting.animation;

public class ChartAnimator {
    public float getPhaseX() {
        return 1f;
    }

    public float getPhaseY() {
        return 1f;
    }
}
