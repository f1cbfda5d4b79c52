package com.solroren.sw.module.reports;

import java.util.Locale;

/**
 * One unit of a sale plan: plan, fact and the working days of the month passed so far, from which
 * the trend (the fact expected by the end of the month at the current pace) is worked out.
 */
public class MainchartSalePlanModel extends BaseMainchartSalePlanModel {
    private final int mPassedDays;
    private final int mWorkingDays;

    public MainchartSalePlanModel(int salePlanId, int unitId, String nameReport, String dayTo,
                                  float plannedValue, float factValue, int passedDays, int workingDays) {
        super(salePlanId, unitId, nameReport, dayTo, plannedValue, factValue);
        mPassedDays = passedDays;
        mWorkingDays = workingDays;
    }

    @Override
    public int getType() {
        return TYPE_CONTENT;
    }

    /**
     * Unit name and trend, e.g. "Volume: 150.0" for a fact of 50 after 10 of 30 working days. With
     * no fact or no day passed yet the trend is the fact so far.
     */
    public String getTrend() {
        float fact = getFactValue() == -1 ? 0 : getFactValue();
        float trend = mPassedDays > 0 ? fact / mPassedDays * mWorkingDays : fact;
        return String.format(Locale.getDefault(), "%s: %.1f", getNameReport(), trend);
    }
}
