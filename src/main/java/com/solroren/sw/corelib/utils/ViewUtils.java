package com.solroren.sw.corelib.utils;

import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;

/**
 * View helpers.
 */
public class ViewUtils {

    /** The number of lines the text takes at that text size (px) in that width (px). */
    public static int getTextViewLineCount(String text, float textSize, int width) {
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSize);
        @SuppressWarnings("deprecation")
        StaticLayout layout = new StaticLayout(text, paint, Math.max(width, 1), Layout.Alignment.ALIGN_NORMAL,
                1f, 0f, false);
        return layout.getLineCount();
    }

    public static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
