package com.solroren.sw.module.questionnaire.widgets;

/**
 * Only onToggle has an empty default, so implementors must supply the other two methods.
 */
public interface ActionListener {

    /**
     * called when user choose element in drop-down
     */
	void onValueChanged();

    /**
     * called when user click on open content button
     */
	void onLaunchContent();

    /**
     * called when user click on image to open opening group items
     */
	default void onToggle(){};
}
