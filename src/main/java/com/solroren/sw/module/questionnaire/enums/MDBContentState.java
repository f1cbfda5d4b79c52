package com.solroren.sw.module.questionnaire.enums;

import java.util.HashMap;
import java.util.Map;

/**
 * State of the content the user attaches to a questionnaire answer (MDB content), as computed by
 * DbQItemValue.getMDBContentState; ContentDisabled marks conditional content whose rule fails.
 */
public enum MDBContentState {

    ContentDisabled(0),
    CannotCreate(1),
    CanCreate(2),
    Delivered(3),
    NotDelivered(4);

    private static final Map<Integer, MDBContentState> intToTypeMap = new HashMap<>();
    static {
        for (MDBContentState type : MDBContentState.values()) {
            intToTypeMap.put(type.mValue, type);
        }
    }

    private final int mValue;

    MDBContentState(int value) {
        mValue = value;
    }

    /**
     * Unknown codes read as CannotCreate.
     */
    public static MDBContentState fromInt(int i) {
        MDBContentState state = intToTypeMap.get(i);
        if (state == null) {
            state = MDBContentState.CannotCreate;
        }
        return state;
    }

    public int getValue() {
        return mValue;
    }
}
