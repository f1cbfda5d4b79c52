package com.solroren.sw.corelib.compat.dialog;

/**
 * Kind of value a DateTimeDialog edits, with its stored id.
 */
public enum EDialogType {
    Date(1, "Date"),
    DateTime(2, "DateTime"),
    xxxTime(3, "Time"),
    ShortTime(4, "ShortTime"),
    DayDate(5, "DayDate");

    private final int mId;
    private final String mLabel;

    EDialogType(int id, String label) {
        mId = id;
        mLabel = label;
    }

    public int getId() {
        return mId;
    }

    public String getLabel() {
        return mLabel;
    }

    /**
     * The type with the id, Date for an unknown id.
     */
    public static EDialogType getEntryById(int id) {
        for (EDialogType type : values()) {
            if (type.mId == id) {
                return type;
            }
        }
        return Date;
    }
}
