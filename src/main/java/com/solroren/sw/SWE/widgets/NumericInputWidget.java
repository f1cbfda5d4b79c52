package com.solroren.sw.SWE.widgets;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Input checks of numeric fields: a change that would give a value out of range is refused.
 */
public class NumericInputWidget {

    private NumericInputWidget() {
    }

    private static String result(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        return dest.subSequence(0, dstart).toString() + source.subSequence(start, end) + dest.subSequence(dend, dest.length());
    }

    /**
     * The value must fit an int.
     */
    public static class MaxIntegerCheck implements InputFilter {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String value = result(source, start, end, dest, dstart, dend);
            if (value.isEmpty() || value.equals("-") || value.equals("+"))
                return null;
            try {
                long number = Long.parseLong(value);
                return number >= Integer.MIN_VALUE && number <= Integer.MAX_VALUE ? null : "";
            } catch (NumberFormatException e) {
                return "";
            }
        }
    }

    /**
     * A decimal of the given precision and scale: at most precision - scale digits before the
     * separator and scale digits after it.
     */
    public static class DecimalInputCheck implements InputFilter {
        private final int mPrecision;
        private final int mScale;

        public DecimalInputCheck(int precision, int scale) {
            mPrecision = precision;
            mScale = scale;
        }

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            String value = result(source, start, end, dest, dstart, dend);
            if (value.startsWith("-") || value.startsWith("+"))
                value = value.substring(1);
            int separator = Math.max(value.indexOf('.'), value.indexOf(','));
            String integerPart = separator < 0 ? value : value.substring(0, separator);
            String fractionPart = separator < 0 ? "" : value.substring(separator + 1);
            return integerPart.length() <= mPrecision - mScale && fractionPart.length() <= mScale ? null : "";
        }
    }
}
