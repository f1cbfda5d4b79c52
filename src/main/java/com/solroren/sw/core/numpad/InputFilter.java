package com.solroren.sw.core.numpad;

/**
 * Limits what can be typed on the NumPad: every key press gives a new input, which is taken only
 * when all the pad's filters accept it. Result filters check the finished value on Done.
 */
public abstract class InputFilter {

    /**
     * Whether the pad may show this input (also a partly typed one, e.g. "12." or "-").
     */
    public abstract boolean accept(String input);

    /**
     * Input that matches a regular expression; the empty input is always allowed so the field can
     * be cleared.
     */
    public static class RegxFilter extends InputFilter {
        private final String mRegex;
        private final String mName;

        /**
         * @param name names the limit (e.g. "#" for a count)
         */
        public RegxFilter(String regex, String name) {
            mRegex = regex;
            mName = name;
        }

        public String getName() {
            return mName;
        }

        @Override
        public boolean accept(String input) {
            return input.isEmpty() || input.matches(mRegex);
        }
    }

    /**
     * A number with at most the given digits before and after the decimal point, and a leading
     * minus when negative numbers are allowed.
     */
    static class DecimalFilter extends RegxFilter {
        public DecimalFilter(int integerDigits, int fractionDigits, boolean negative) {
            super((negative ? "-?" : "") + "\\d{0," + integerDigits + "}(\\.\\d{0," + fractionDigits + "})?",
                    integerDigits + "." + fractionDigits);
        }
    }

    public static class Regx10dot2Filter extends DecimalFilter {
        public Regx10dot2Filter() {
            super(10, 2, false);
        }
    }

    public static class Regx10dot3Filter extends DecimalFilter {
        public Regx10dot3Filter() {
            super(10, 3, false);
        }
    }

    public static class Regx4dot3Filter extends DecimalFilter {
        public Regx4dot3Filter() {
            super(4, 3, false);
        }
    }

    public static class Regx4dot2NegFilter extends DecimalFilter {
        public Regx4dot2NegFilter() {
            super(4, 2, true);
        }
    }

    /**
     * At most the given number of characters.
     */
    public static class LengthFilter extends InputFilter {
        private final int mMaxLength;

        public LengthFilter(int maxLength) {
            mMaxLength = maxLength;
        }

        @Override
        public boolean accept(String input) {
            return input.length() <= mMaxLength;
        }
    }

    /**
     * Checks the finished input when Done is pressed.
     */
    public abstract static class ResultFilter {

        public abstract boolean accept(String result);
    }

    /**
     * A number of at most two digits before and after the point, positive or negative, whose size
     * is not above the bound.
     */
    public static class Regx2dot2PosOr2dot2NegFilter extends ResultFilter {
        private final double mBound;

        public Regx2dot2PosOr2dot2NegFilter(String bound) {
            mBound = Double.parseDouble(bound);
        }

        @Override
        public boolean accept(String result) {
            if (result.isEmpty()) {
                return true;
            }
            if (!result.matches("-?\\d{0,2}(\\.\\d{0,2})?") || result.equals("-") || result.equals(".")
                    || result.equals("-.")) {
                return false;
            }
            return Math.abs(Double.parseDouble(result)) <= mBound;
        }
    }
}
