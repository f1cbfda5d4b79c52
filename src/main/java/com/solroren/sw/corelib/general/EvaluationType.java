package com.solroren.sw.corelib.general;

/**
 * Data types of merchandising evaluation units, by their tblEvaluationUnits.DataType value
 * (1 is a lookup list, 2 yes/no).
 */
public enum EvaluationType {
    Spinner(1),
    Boolean(2),
    String(3),
    Integer(4),
    Double(5),
    Date(6);

    private final int mId;

    EvaluationType(int id) {
        mId = id;
    }

    /** The type of the value; a value of no known type is taken as text. */
    public static EvaluationType fromId(int id) {
        for (EvaluationType type : values()) {
            if (type.mId == id) {
                return type;
            }
        }
        return String;
    }
}
