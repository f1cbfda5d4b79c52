package com.solroren.sw.SWE.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class Round {

    /**
     * Rounds half up to the given number of decimals, e.g. 12.345 with 2 gives 12.35 and 99.5 with
     * 0 gives 100. The decimal string of the value is rounded, so 1.005 gives 1.01.
     */
    public static double roundPositive(double value, int digits) {
        if (Double.isNaN(value) || Double.isInfinite(value))
            return value;
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).doubleValue();
    }
}
