/*
 * Table-cell counterpart of the list control model, linking a SectionItem to a
 * TableQuestionnaireWidget with the same constructor registration, lock counter and change guard.
 * setQuestionnaireWidget must run before update or onValueChanged, and it also passes the
 * adapter's field sort value to the caption. Content launching does nothing here, and the
 * content-state hook stays empty unless a subclass overrides it.
 */
package com.solroren.sw.module.questionnaire.components;

import android.text.TextUtils;
import android.view.View;

import com.solroren.sw.module.questionnaire.widgets.ActionListener;
import com.solroren.sw.module.questionnaire.widgets.table_widgets.TableQuestionnaireWidget;

public abstract class QTableCtrlModelAbs extends QCtrlModelParent implements ActionListener
{
    /**
     * Parent item
     */
    protected final SectionItem mSectionItem;

    /**
     * Linked view
     */
    protected TableQuestionnaireWidget mWidgetView;

    /**
     * Locker counter
     */
    protected int mLockCount = 0;

    /**
     * Constructor
     */
    public QTableCtrlModelAbs(SectionItem sectionItem)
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
        // Changes that arrive while a value is being written or a reaction is running are ignored.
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
        // do nothing
    }

    @Override
    public void update()
    {
        boolean isAccessible = mSectionItem.isAccessible();
        mWidgetView.setVisibility(isAccessible && !mSectionItem.isHidden() ? View.VISIBLE : View.GONE);
        // This first enables the widget only when it is accessible and not disabled; the branch
        // below then overrides that with !disabled. For accessible=false and disabled=false the
        // widget ends up hidden and disabled.
        mWidgetView.setEnabled(isAccessible && !mSectionItem.getIsDisabled());
        if (isAccessible || mSectionItem.getIsDisabled())
        {
            mWidgetView.setEnabled(!mSectionItem.getIsDisabled());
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
                // Null values are cleared, as are values that differ from the mapped value, or
                // from the default when no mapped value exists.
                mWidgetView.setErrorText("");
                clearValue();
            }
        }
    }

    /**
     * Links the widget with this control model
     */
    public void setQuestionnaireWidget(TableQuestionnaireWidget widget, int adapterFieldSort)
    {
        mWidgetView = widget;
        // The adapter's field sort value is passed to the caption along with the text.
        mWidgetView.setCaption(mSectionItem.getCaption(), adapterFieldSort);
        mWidgetView.setValueChangedListener(this);
        setContentState();
    }

    /**
     * Sets value to the view
     *
     * @param value - value
     */
    protected void setValue(final Value<?> value, final String valueExternalCode)
    {
        // The lock keeps the widget change caused by this write from reaching onChangeReaction.
        ++mLockCount;
        doSetValue(value, valueExternalCode);
        --mLockCount;
    }

    /**
     * Empty hook, called on attach and on update of accessible or disabled items; subclasses can
     * override it to show content state.
     */
    protected void setContentState()
    {
        // do nothing
    }
}
