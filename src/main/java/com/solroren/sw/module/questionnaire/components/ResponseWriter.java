package com.solroren.sw.module.questionnaire.components;

import com.solroren.sw.module.questionnaire.db.DbQItemValue;

/**
 * Stores the answer of one item in the working set: a plain item goes to tmpResponsesSingleD, a
 * table cell (an item with a row key) to tmpResponsesTableD. The row key is set after the writer
 * is made, so the choice is taken on each write.
 */
public class ResponseWriter {

    private final SectionItem mItem;

    private ResponseWriter(SectionItem item) {
        mItem = item;
    }

    public static ResponseWriter getWriter(SectionItem item) {
        return new ResponseWriter(item);
    }

    public void write() {
        if (mItem.mRowKey != null) {
            DbQItemValue.setTableSubItemResponseValue(mItem);
        } else {
            DbQItemValue.setSingleItemResponseValue(mItem);
        }
    }
}
