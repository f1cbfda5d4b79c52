package com.solroren.sw.module.questionnaire.components;

/**
 * Base of the control models that join a SectionItem with its widget, in the regular
 * (QCtrlModelAbs) and the table (QTableCtrlModelAbs) layouts. The item calls update whenever its
 * value or rules change.
 */
public abstract class QCtrlModelParent {

    /**
     * The questionnaire is only reviewed: captions are dimmed and content opens read-only.
     */
    protected boolean mIsReview;

    /**
     * Shows the item's state (visibility, value, error, content) in the widget.
     */
    public abstract void update();

    /**
     * Takes a value the user changed in the widget into the item.
     */
    protected abstract void onChangeReaction();

    /**
     * Shows the value in the widget; the external code selects list entries.
     */
    protected abstract void doSetValue(Value<?> value, String valueExternalCode);

    /**
     * Clears the answer of an item that is no longer accessible.
     */
    protected abstract void clearValue();

    /**
     * The layout of the widget.
     */
    protected abstract int getLayoutId();
}
