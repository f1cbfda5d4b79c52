package com.solroren.sw.module.questionnaire.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the content the server attached to a questionnaire item (CDB content), as computed by
 * DbQItemValue.getCDBContentState.
 */
public enum CDBContentState {

    NotExists(0),
    Viewed(1),
    NotViewed(2),
    NotDelivered(3);

    private static final Map<Integer, CDBContentState> intToTypeMap = new HashMap<>();
    static {
        for (CDBContentState type : CDBContentState.values()) {
            intToTypeMap.put(type.mValue, type);
        }
    }

    private final int mValue;

    CDBContentState(int value) {
        mValue = value;
    }

    /**
     * Unknown codes read as NotExists.
     */
    public static CDBContentState fromInt(int i) {
        CDBContentState state = intToTypeMap.get(i);
        if (state == null) {
            state = CDBContentState.NotExists;
        }
        return state;
    }

    public int getValue() {
        return mValue;
    }
}
