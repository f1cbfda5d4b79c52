/*
 * How a distribution, facing or price value is captured. The ids are the values stored in the
 * *CaptureMode columns of tblOutletCardH and tblDistributionH: 0 and 3 are the two check-mark
 * modes (the ordering SQL groups them with "DistributionCaptureMode IN(0,3)"), 2 captures nothing
 * (a visit whose three modes are all 2 has no distribution data), 1 counts the stock and 4 enters
 * a price. An unknown id gives null, which the screens treat as a hidden column.
 */
package com.solroren.sw.supervisor.distribution;

public enum CaptureModeEnum {
    PRESENCE(0),
    STOCK(1),
    NOT_FIX(2),
    ABSENCE(3),
    PRICE(4);

    private final int mId;

    CaptureModeEnum(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    public static CaptureModeEnum getModeById(int id) {
        for (CaptureModeEnum mode : values()) {
            if (mode.mId == id)
                return mode;
        }
        return null;
    }
}
