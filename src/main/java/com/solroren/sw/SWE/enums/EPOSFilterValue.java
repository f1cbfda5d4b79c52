package com.solroren.sw.SWE.enums;

import com.solroren.sw.SWE.R;

/**
 * The POS equipment list's inventory filter: all, inventory only, not inventory.
 */
public enum EPOSFilterValue {
    eAll(0, R.string.label_pos_filter_all),
    eInventory(1, R.string.label_pos_filter_inventory),
    eNotInventory(2, R.string.label_pos_filter_not_inventory);

    private final int mId;
    private final int mTextId;

    EPOSFilterValue(int id, int textId) {
        mId = id;
        mTextId = textId;
    }

    public int getId() {
        return mId;
    }

    public int getTextId() {
        return mTextId;
    }

    /**
     * An unknown id gives eAll.
     */
    public static EPOSFilterValue getItemById(int id) {
        for (EPOSFilterValue value : values()) {
            if (value.mId == id)
                return value;
        }
        return eAll;
    }
}
