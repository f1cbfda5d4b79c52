package com.solroren.sw.module.questionnaire;

import android.view.View;
import android.view.ViewGroup;

/**
 * View helpers of the questionnaire screens.
 */
public class Utils {

    /**
     * Disables every view below the group, at any depth; the group itself keeps its state, so a
     * widget may call this from its own setEnabled.
     */
    public static void disableViews(ViewGroup viewGroup) {
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            child.setEnabled(false);
            if (child instanceof ViewGroup) {
                disableViews((ViewGroup) child);
            }
        }
    }
}
