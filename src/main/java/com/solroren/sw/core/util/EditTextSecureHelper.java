package com.solroren.sw.core.util;

import android.text.InputFilter;
import android.widget.EditText;

import java.util.Arrays;
import java.util.List;

/**
 * Keeps characters that would break the text where it ends up (SQL, the XML exchange with the
 * server, one-line fields) out of free-text fields: control characters (line breaks, tabs) and
 * the markup and escape characters &lt; &gt; \ are dropped as they are typed or pasted.
 */
public class EditTextSecureHelper {
    private static final String FORBIDDEN = "<>\\";

    private static final InputFilter SECURE_FILTER = (source, start, end, dest, dstart, dend) -> {
        StringBuilder kept = null;
        for (int i = start; i < end; i++) {
            char c = source.charAt(i);
            boolean forbidden = Character.isISOControl(c) || FORBIDDEN.indexOf(c) >= 0;
            if (forbidden && kept == null) {
                kept = new StringBuilder(source.subSequence(start, i));
            } else if (!forbidden && kept != null) {
                kept.append(c);
            }
        }
        // null keeps the input as typed.
        return kept;
    };

    public void secureEditText(EditText editText) {
        InputFilter[] filters = editText.getFilters();
        if (Arrays.asList(filters).contains(SECURE_FILTER)) {
            return;
        }
        InputFilter[] secured = Arrays.copyOf(filters, filters.length + 1);
        secured[filters.length] = SECURE_FILTER;
        editText.setFilters(secured);
    }

    public void secureEditTexts(List<EditText> editTexts) {
        for (EditText editText : editTexts) {
            secureEditText(editText);
        }
    }
}
