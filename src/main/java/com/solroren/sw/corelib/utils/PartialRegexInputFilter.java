package com.solroren.sw.corelib.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts an edit only when the text it gives matches the pattern or can still grow into a match,
 * so "12" is accepted while a sum "12.50" is being typed and "12a" is refused.
 */
public class PartialRegexInputFilter implements InputFilter {
    private final Pattern mPattern;

    public PartialRegexInputFilter(String regex) {
        mPattern = Pattern.compile(regex);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        if (result.isEmpty()) {
            return null;
        }
        Matcher matcher = mPattern.matcher(result);
        if (matcher.matches() || matcher.hitEnd()) {
            return null;
        }
        // Refuse the edit: keep what was there.
        return dest.subSequence(dstart, dend);
    }
}
