/*
 * Rejects any edit to a text field that would leave it holding something other than an integer
 * between the two bounds.
 */
package com.solroren.sw.SWE.print.form.activity.print;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Class to filter user input to integer values between minValue and maxValue
 */
public class PrintFormInputFilterMinMax implements InputFilter {
    private int mMinValue;
    private int mMaxValue;

    public PrintFormInputFilterMinMax(int minValue, int maxValue) {
        mMinValue = minValue;
        mMaxValue = maxValue;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {

        try {
            //replace partially selected text from dest
            String destStr = dest.toString().substring(0, dstart) + dest.toString().substring(dend, dest.toString().length());

            // Builds the text as it would be after the edit by cutting dest from dstart to dend
            // and inserting source there. With bounds 1 and 99, typing 0 after 5 gives 50 and is
            // accepted by returning null, while 100 fails. Rejection returns empty text, which
            // replaces only the inserted characters, so a pure deletion still goes through.
            int input = Integer.parseInt(destStr.substring(0, dstart) + source.toString() + destStr.substring(dstart, destStr.length()));
            if (isInRange(mMinValue, mMaxValue, input))
                return null;
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        return "";
    }

    private boolean isInRange(int a, int b, int c) {
        // Accepts the bounds in either order, inclusive: (1, 99, 50) and (99, 1, 50) are both
        // true.
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }


}
