/*
 * Base control model that ties one SectionItem to a QuestionnaireWidget: the constructor registers
 * the model with the item, and setQuestionnaireWidget must be called before update, onValueChanged
 * or onLaunchContent because they use the widget. update copies the item's visibility, enabled
 * state, value, error text and content attachment state onto the widget, or clears the value of an
 * inaccessible item. A lock counter makes change callbacks caused by setValue, or raised during
 * the model's own reaction, skip the reaction. onLaunchContent opens ContentActivity for the
 * item's CDB and MDB content when either applies.
 */
package com.solroren.sw.module.questionnaire.components;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.questionnaire.db.DbQItemValue;
import com.solroren.sw.module.questionnaire.enums.MDBContentState;
import com.solroren.sw.module.questionnaire.enums.ResponseFormat;
import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.QuestionnaireWidget;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.ArrayList;

/**
 * Control model base class
 */
public abstract class QCtrlModelAbs extends QCtrlModelParent implements ActionListener
{
    /**
     * Parent item
     */
    protected final SectionItem mSectionItem;

    /**
     * Linked view
     */
    protected QuestionnaireWidget mWidgetView;

    /**
     * Locker counter
     */
    protected int mLockCount = 0;
    /**
     * Request code passed to startActivityForResult when ContentActivity is opened.
     */
    public static final int REQUEST_CODE_CONTENT = 25;

    /**
     * Constructor
     */
    public QCtrlModelAbs(SectionItem sectionItem)
    {
        mSectionItem = sectionItem;
        mSectionItem.connectWidgetModel(this);
    }

    /**
     * Reacts to a value change made in the widget
     */
    @Override
    public void onValueChanged()
    {
        // The reaction runs only for an enabled widget while no setValue or other reaction is in
        // progress. The counter is raised around onChangeReaction so that nested change events are
        // dropped.
        if (mWidgetView.isEnabled() && mLockCount == 0)
        {
            mLockCount++;
            mSectionItem.clearFinalRule();
            onChangeReaction();
            mLockCount--;
        }
    }

    @Override
    public void onLaunchContent()
    {
        Intent contentIntent = new Intent(mWidgetView.getContext(), ContentActivity.class);

        if ((Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks))
        {
            contentIntent.putExtra("ContentActivity.EXTRAS_KEY_TITLE_NAME", mSectionItem.getCaption());
        }

        if(mSectionItem.getUseContentCDB())
        {
            contentIntent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", mSectionItem.getItemId());
            contentIntent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", ContentTypes.CdbContent.getValue());
        }

        // MDB content is allowed when the item uses it and its format is neither Answer nor
        // ContentConditional, or when the format is ContentConditional and
        // canCreateConditionalContent returns true.
        boolean isMdbContentAllowed = (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer
                && mSectionItem.getResponseFormat() != ResponseFormat.ContentConditional) || (mSectionItem.getUseContentMDB()
                && mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional && mSectionItem.canCreateConditionalContent());

        if (isMdbContentAllowed)
        {
            contentIntent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.MdbContent.getValue());
            // The MDB entity id combines item id and response id, with the step number appended
            // only on repeatable sections.
            String ID = mSectionItem.getItemId()
                    + mSectionItem.mResponseId
                    + (mSectionItem.isOnRepeatableSection() ? mSectionItem.getStepNumber() : "");
            contentIntent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", ID);
        }

        if(mSectionItem.getUseContentCDB() || isMdbContentAllowed)
        {
            contentIntent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
            contentIntent.putExtra("ContentActivity.EXTRAS_KEY_IS_REVIEW", mIsReview);
            ((Activity)mWidgetView.getContext()).startActivityForResult(contentIntent, REQUEST_CODE_CONTENT);
        }
    }

    @Override
    public void update()
    {
        boolean isAccessible = mSectionItem.isAccessible();
        // Visible only when the item is accessible and not hidden.
        mWidgetView.setVisibility(isAccessible && !mSectionItem.isHidden() ? View.VISIBLE : View.GONE);

        // Unless the item is disabled, a tap anywhere on the widget is forwarded to its input.
        if(!mSectionItem.getIsDisabled())
            mWidgetView.setOnClickListener(v -> mWidgetView.performClickOnInput());

        // Disabled items still show their value and content state even when inaccessible; the
        // widget is enabled exactly when the item is not disabled.
        if (isAccessible || mSectionItem.getIsDisabled())
        {
            mWidgetView.setEnabled(!mSectionItem.getIsDisabled());
            // setValue raises the lock, so the widget change this write causes does not trigger
            // onChangeReaction.
            setValue(mSectionItem.getValue(), mSectionItem.getValueExternalCode());
            mWidgetView.setErrorText(mSectionItem.calculateErrorText());
            setContentState();
        } else
        {
            // clear the value of an inaccessible item unless it is empty or differs from its mapped/default value
            if (mSectionItem.getValue().isNull()
                    || !TextUtils.isEmpty(mSectionItem.getMappedValueStr()) && !mSectionItem.getValue().getStrValue().equals(mSectionItem.getMappedValueStr())
                    || TextUtils.isEmpty(mSectionItem.getMappedValueStr()) && !mSectionItem.getValue().getStrValue().equals(mSectionItem.getDefaultValueStr()))
            {
                // Example: a mapped value "5" with current value "3" is cleared; with no mapped
                // value and default "A", a current "A" is kept. A null value is always cleared.
                mWidgetView.setErrorText("");
                clearValue();
            }
        }
    }

    /**
     * Links the widget with this control model
     */
    public void setQuestionnaireWidget(QuestionnaireWidget widget)
    {
        mWidgetView = widget;
        mWidgetView.setCaption(mSectionItem.getCaption());
        // The third argument is true in review mode or for disabled items.
        mWidgetView.setCaptionTextOptions(mSectionItem.getHighlightFlag(), mSectionItem.getHighlightTextColor()
                , mIsReview || mSectionItem.getIsDisabled(), mSectionItem.getControlType());
        mWidgetView.setValueChangedListener(this);

        if (!TextUtils.isEmpty(mSectionItem.getQuestionHint()))
            mWidgetView.setQRHint(mSectionItem.getQuestionHint());

        // Content state is set when the widget is attached and again on each update of an
        // accessible or disabled item.
        setContentState();
    }

    /**
     * Sets value to the view
     *
     * @param value - value
     */
    protected void setValue(final Value<?> value, final String valueExternalCode)
    {
        // A counter rather than a boolean, so nested setValue and reaction calls unwind correctly.
        ++mLockCount;
        doSetValue(value, valueExternalCode);
        --mLockCount;
    }

    /**
     * No-op here; being protected, it can be overridden to set several values.
     */
    protected void doSetValues(ArrayList<Value<?>> value)
    {
    }

    private void setContentState()
    {
        // CDB state is looked up by item id alone.
        if(mSectionItem.getUseContentCDB())
        {
            mWidgetView.setCDBContentState(DbQItemValue.getCDBContentState(mSectionItem.getItemId()));
        }

        if (mSectionItem.getUseContentMDB() && mSectionItem.getResponseFormat() != ResponseFormat.Answer)
        {
            MDBContentState stateMDB;
            if (mSectionItem.getResponseFormat() == ResponseFormat.ContentConditional &&
                    !mSectionItem.canCreateConditionalContent())
            {
                // When conditional content cannot be created, the state is forced to disabled, and
                // the contents linked to this item and response are unregistered from MDB each
                // time this runs.
                stateMDB = MDBContentState.ContentDisabled;
                DbContent.unregisterContentsFromMdb(DbQItemValue.getContentIdsByResponseId(mSectionItem.getItemId(), mSectionItem.mResponseId));
            } else
            {
                // Otherwise the stored MDB state for this item and response is shown.
                stateMDB = DbQItemValue.getMDBContentState(mSectionItem.getItemId(), mSectionItem.mResponseId);
            }

            mWidgetView.setMDBContentState(stateMDB, mSectionItem.getResponseFormat());
        }
    }
}
