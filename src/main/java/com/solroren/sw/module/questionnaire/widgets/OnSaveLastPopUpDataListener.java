package com.solroren.sw.module.questionnaire.widgets;

import com.solroren.sw.module.questionnaire.components.SectionItemData;

/**
 * Told which widget opened a picker dialog, so the dialog can be joined to the widget again after
 * the screen is recreated.
 */
public interface OnSaveLastPopUpDataListener {

    void onSaveLastPopUpData(SectionItemData sectionItemData);
}
