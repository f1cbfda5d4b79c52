/*
 * Defines the connection kinds a printing device record can have, each with a numeric id and a
 * display string, and finds a constant by its id.
 */
package com.solroren.dbProviders.settings.print;

public enum DeviceType {
    NONE(-1, "NONE"),
    BLUETOOTH(0, "BLUETOOTH"),
    WIFI(1, "WIFI"),
    MINIFP54(100, "MINI-FP54"),
    GROTEM_MOBILE(101, "GROTEM.EXPRESS");

    public static final int CASHE_REGISTER = 100;

    private int mId;
    private String mValue;

    DeviceType(int id, String value) {
        this.mId = id;
        this.mValue = value;
    }

    public int getId() {
        return mId;
    }

    public String getValue() {
        return mValue;
    }

    /**
     * Scans values() in order, so an id such as 101 yields GROTEM_MOBILE, while an unknown id such
     * as 5 yields null.
     */
    public static DeviceType getById(int id) {
        for (DeviceType type : values()) {
            if (id == type.getId()) {
                return type;
            }
        }
        return null;
    }
}
