package com.solroren.sw.corelib.utils;

import android.text.TextUtils;

/**
 * String helpers.
 */
public class StringUtils {

    /** The text of the value, or "" for null. */
    public static String toString(Object value) {
        return value == null ? "" : value.toString();
    }

    /**
     * The text cut to at most maxLength characters, the ellipsis appended when it was cut; styled
     * text keeps its styles.
     */
    public static CharSequence ellipsize(CharSequence text, int maxLength, String ellipsis) {
        if (text.length() <= maxLength) {
            return text;
        }
        return TextUtils.concat(text.subSequence(0, maxLength), ellipsis);
    }
}
