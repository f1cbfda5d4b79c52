package com.solroren.sw.module.reports;

/**
 * The title row of one sale plan (its name and end date).
 */
public class MainchartSalePlanHeaderModel extends BaseMainchartSalePlanModel {
    private boolean mItemFirst;

    public MainchartSalePlanHeaderModel(int salePlanId, int unitId, String nameReport, String dayTo,
                                        float plannedValue, float factValue) {
        super(salePlanId, unitId, nameReport, dayTo, plannedValue, factValue);
    }

    @Override
    public int getType() {
        return TYPE_HEADER;
    }

    /**
     * The first title of the list has no divider above it.
     */
    public void setItemFirst(boolean itemFirst) {
        mItemFirst = itemFirst;
    }

    public boolean isTitleFirst() {
        return mItemFirst;
    }
}
