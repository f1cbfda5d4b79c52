package com.solroren.sw.module.reports;

/**
 * A row of the sale plan chart on the main board: a plan header (type 0) or one of its units
 * (type 1).
 */
public abstract class BaseMainchartSalePlanModel {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_CONTENT = 1;

    private final int mSalePlanId;
    private final int mUnitId;
    private final String mNameReport;
    private final String mDayTo;
    private final float mPlannedValue;
    private final float mFactValue;

    protected BaseMainchartSalePlanModel(int salePlanId, int unitId, String nameReport, String dayTo,
                                         float plannedValue, float factValue) {
        mSalePlanId = salePlanId;
        mUnitId = unitId;
        mNameReport = nameReport;
        mDayTo = dayTo;
        mPlannedValue = plannedValue;
        mFactValue = factValue;
    }

    public abstract int getType();

    public String getNameReport() {
        return mNameReport;
    }

    public String getDayTo() {
        return mDayTo;
    }

    public float getPlannedValue() {
        return mPlannedValue;
    }

    /**
     * -1 when there is no fact yet.
     */
    public float getFactValue() {
        return mFactValue;
    }
}
