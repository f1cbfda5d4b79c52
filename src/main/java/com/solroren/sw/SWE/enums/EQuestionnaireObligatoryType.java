package com.solroren.sw.SWE.enums;

/**
 * A questionnaire's IsObligatory code: 0 normal, 1 obligatory, 2 recommended.
 */
public enum EQuestionnaireObligatoryType {
    qTypeNormal(0),
    qTypeObligatory(1),
    qTypeRecommended(2);

    private final int mValue;

    EQuestionnaireObligatoryType(int value) {
        mValue = value;
    }

    /**
     * Any other code counts as normal.
     */
    public static EQuestionnaireObligatoryType fromInt(int value) {
        for (EQuestionnaireObligatoryType type : values()) {
            if (type.mValue == value)
                return type;
        }
        return qTypeNormal;
    }
}
