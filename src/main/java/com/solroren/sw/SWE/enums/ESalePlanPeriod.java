/*
 * Maps the stored SalePlanPeriod code to a constant carrying its label resource. fromInt falls
 * back to periodUnknown for codes outside 0 to 5, so 7 gives the unknown label.
 */
package com.solroren.sw.SWE.enums;

import com.solroren.sw.SWE.R;

/**
 * tblSalePlanPropertiesN.SalePlanPeriod: the length of a sale plan's period.
 */
public enum ESalePlanPeriod {
    periodUnknown(0, R.string.label_sale_plan_period_unknown),
    periodDay(1, R.string.label_sale_plan_period_day),
    periodWeek(2, R.string.label_sale_plan_period_week),
    periodMonth(3, R.string.label_sale_plan_period_month),
    periodQuarter(4, R.string.label_sale_plan_period_quarter),
    periodYear(5, R.string.label_sale_plan_period_year);

    private final int mValue;
    private final int mLabel;

    ESalePlanPeriod(int value, int label) {
        mValue = value;
        mLabel = label;
    }

    /**
     * String resource of the period's name.
     */
    public int getLabel() {
        return mLabel;
    }

    /**
     * Linear scan of six constants; each values() call returns a fresh array copy.
     */
    public static ESalePlanPeriod fromInt(int value) {
        for (ESalePlanPeriod period : values()) {
            if (period.mValue == value)
                return period;
        }
        return periodUnknown;
    }
}
