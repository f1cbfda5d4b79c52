/*
 * States of the check-mark capture widget. Each state has two stored forms:
 * - standard (sales rep visits, tblOutletDistribution.IsPresent): "1" present, "2" absent,
 *   "-1" (or "0", or nothing) undefined, "3" undefined and not editable;
 * - SV (supervisor sessions, tblDistributionD.Distribution/Facing): "1" present, "0" absent,
 *   nothing for undefined.
 * The audit copy in the supervisor's DbDistribution turns a standard 2 into an SV 0.
 */
package com.solroren.sw.supervisor.distribution.widget;

public enum WidgetStateEnum {
    STATE_UNDEFINED("-1", null),
    STATE_PRESENT("1", "1"),
    STATE_ABSENT("2", "0"),
    STATE_UNDEFINED_DISABLED("3", null);

    private final String mStandardValue;
    private final String mValueForSV;

    WidgetStateEnum(String standardValue, String valueForSV) {
        mStandardValue = standardValue;
        mValueForSV = valueForSV;
    }

    public String getStandardValue() {
        return mStandardValue;
    }

    public String getValueForSV() {
        return mValueForSV;
    }

    public static WidgetStateEnum getStateByValueStandard(String value) {
        if (value != null) {
            for (WidgetStateEnum state : values()) {
                if (state.mStandardValue.equals(trimNumber(value)))
                    return state;
            }
        }
        return STATE_UNDEFINED;
    }

    public static WidgetStateEnum getStateByValueSV(String value) {
        if (value != null) {
            String number = trimNumber(value);
            for (WidgetStateEnum state : values()) {
                if (number.equals(state.mValueForSV))
                    return state;
            }
        }
        return STATE_UNDEFINED;
    }

    /**
     * Values come from REAL columns too: "1.0" reads as "1".
     */
    private static String trimNumber(String value) {
        String trimmed = value.trim();
        return trimmed.endsWith(".0") ? trimmed.substring(0, trimmed.length() - 2) : trimmed;
    }
}
