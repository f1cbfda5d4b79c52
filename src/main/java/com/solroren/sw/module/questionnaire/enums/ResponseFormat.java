/*
 * Maps each response format to a fixed integer code and back; the static table, filled from
 * values() when the class loads, lets fromInt resolve a code in one lookup.
 */
package com.solroren.sw.module.questionnaire.enums;

import java.util.HashMap;
import java.util.Map;

public enum ResponseFormat {

    Answer(0),
    AnswerContent(1),
    ContentOnly(2),
    ContentConditional(3),
    ContentByItem(4),
    ContentByObject(5);

    private static final Map<Integer, ResponseFormat> intToTypeMap = new HashMap<>();
    static {
        for (ResponseFormat type : ResponseFormat.values()) {
            intToTypeMap.put(type.mValue, type);
        }
    }

    private final int mValue;

    ResponseFormat(int value) {
        mValue  = value;
    }

    /**
     * An unknown code falls back to Answer rather than null, so fromInt(7) and fromInt(-1) both
     * return Answer.
     */
    public static ResponseFormat fromInt(int i) {
        ResponseFormat responseFormat = intToTypeMap.get(i);
        if (responseFormat == null) {
            responseFormat = ResponseFormat.Answer;
        }
        return responseFormat;
    }

    public int getValue() {
        return mValue;
    }

}
