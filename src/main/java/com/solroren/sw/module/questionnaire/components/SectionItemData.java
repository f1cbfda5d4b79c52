package com.solroren.sw.module.questionnaire.components;

import java.io.Serializable;

/**
 * Where a picker dialog was opened from: the list row, the widget's position inside the row (or
 * the section) and the dialog's fragment tag. Kept in the fragment's saved state.
 */
public class SectionItemData implements Serializable {

    private final int mListItemPosition;
    private final int mViewGroupPosition;
    private final String mDialogTag;

    public SectionItemData(int listItemPosition, int viewGroupPosition, String dialogTag) {
        mListItemPosition = listItemPosition;
        mViewGroupPosition = viewGroupPosition;
        mDialogTag = dialogTag;
    }

    public int getListItemPosition() {
        return mListItemPosition;
    }

    public int getViewGroupPosition() {
        return mViewGroupPosition;
    }

    public String getDialogTag() {
        return mDialogTag;
    }
}
