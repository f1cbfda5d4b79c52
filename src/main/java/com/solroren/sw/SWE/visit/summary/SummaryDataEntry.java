package com.solroren.sw.SWE.visit.summary;

/**
 * One value of a summary: its icon (0 for none), label and formatted value.
 */
public class SummaryDataEntry {
    private final int mIcon;
    private final String mLabel;
    private final String mValue;

    public SummaryDataEntry(int icon, String label, String value) {
        mIcon = icon;
        mLabel = label;
        mValue = value;
    }

    public int getIcon() {
        return mIcon;
    }

    public String getLabel() {
        return mLabel;
    }

    public String getValue() {
        return mValue;
    }
}
