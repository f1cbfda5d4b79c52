package com.solroren.sw.SWE.visit.navigation.merchendising.general;

import java.util.Arrays;
import java.util.List;

/**
 * What a merchandising evaluation is made for, as stored in
 * tblFacingPlacesMSEvaluationUnitLinks.TargetType: the facing place as a whole (general), each
 * product object of the standard, or each POS object of the standard.
 */
public enum TargetType {
    Unknown(-1),
    General(0),
    Products(1),
    Pos(2);

    private final int mId;

    TargetType(int id) {
        mId = id;
    }

    public int getId() {
        return mId;
    }

    /** The type of the id, Unknown for an id of no type. */
    public static TargetType fromId(int id) {
        for (TargetType type : values()) {
            if (type.mId == id) {
                return type;
            }
        }
        return Unknown;
    }

    /** The real types, in the order of the standard's pages. */
    public static List<TargetType> getTypesList() {
        return Arrays.asList(General, Products, Pos);
    }
}
