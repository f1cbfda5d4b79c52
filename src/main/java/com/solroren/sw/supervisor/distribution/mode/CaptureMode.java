/*
 * The capture mode an activity property list gives to one column of a new distribution session.
 * The item type says which column (0 price, 1 distribution, 2 facing); the state is the list
 * item's Value, the id of a CaptureModeEnum. An empty or unreadable state gives no mode.
 */
package com.solroren.sw.supervisor.distribution.mode;

import android.text.TextUtils;

import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

public class CaptureMode {

    private final int mItemTypeId;
    private final CaptureModeEnum mMode;

    private CaptureMode(int itemTypeId, CaptureModeEnum mode) {
        mItemTypeId = itemTypeId;
        mMode = mode;
    }

    public static CaptureMode create(int itemTypeId, String state) {
        CaptureModeEnum mode = null;
        if (!TextUtils.isEmpty(state)) {
            try {
                mode = CaptureModeEnum.getModeById((int) Double.parseDouble(state.trim()));
            } catch (NumberFormatException e) {
                mode = null;
            }
        }
        return new CaptureMode(itemTypeId, mode);
    }

    public int getItemTypeId() {
        return mItemTypeId;
    }

    public CaptureModeEnum getMode() {
        return mMode;
    }
}
