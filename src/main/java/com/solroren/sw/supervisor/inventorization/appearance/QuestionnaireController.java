/*
 * Base for questionnaires that fill a LinearLayout with one row per QuestionnaireItem and store
 * each answer in the InventorizationModel under the item's db field name. Subclasses supply the
 * items in initList(), plus the validity check and clear(). The constructor only builds the list;
 * nothing is drawn until init() clears the parent and adds an optional header and the rows.
 * update() swaps in a new model, rebuilds the list and redraws. setEnabled() feeds both the
 * enabled flag and clearing into that redraw.
 */
package com.solroren.sw.supervisor.inventorization.appearance;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntDef;
import androidx.annotation.Nullable;
import androidx.core.widget.TextViewCompat;

import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.inventorization.widget.ThreeStateCheckBox;

import java.util.List;

public abstract class QuestionnaireController
{
    /**
     * These are this class's own values, used only through setVisibility and the Visibility
     * annotation.
     */
    public static final int GONE = 1;
    public static final int VISIBLE = 0;

    protected LinearLayout parent;
    protected List<QuestionnaireItem> list;
    protected InventorizationModel model;
    /**
     * When false, init() draws nothing and the subclasses' isValid() returns true.
     */
    protected boolean isVisible = true;
    protected boolean isEnabled = true;

    public QuestionnaireController(LinearLayout layout, InventorizationModel model)
    {
        this.parent = layout;
        this.model = model;
        initList();
    }

    /**
     * Only sets the flag. It takes effect at the next init() or update() and does not remove views
     * already drawn.
     */
    public QuestionnaireController setVisibility(@Visibility int visibility){
        isVisible = visibility == VISIBLE;
        return this;
    }

    public QuestionnaireController init()
    {
        // Returns before removeAllViews, so rows from an earlier init() stay on screen.
        if (!isVisible) return this;
        parent.removeAllViews();

        View header = initHeader();
        if (header != null)
        {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.bottomMargin = dp(5);
            header.setLayoutParams(layoutParams);
            parent.addView(header);
        }

        for (QuestionnaireItem item : list)
            parent.addView(initRow(item));
        return this;
    }

    protected View initRow(QuestionnaireItem item)
    {
        RelativeLayout relativeLayout = new RelativeLayout(parent.getContext());
        relativeLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The input is added first and gets its id in addInputView, so the label's START_OF rule
        // can place the text to the left of the checkbox.
        View input = addInputView(item, relativeLayout);
        relativeLayout.addView(input);
        input.setEnabled(isEnabled);

        TextView textView = new TextView(parent.getContext());
        TextViewCompat.setTextAppearance(textView, R.style._TextAppearance_Caption);
        RelativeLayout.LayoutParams tvLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tvLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        tvLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tvLayoutParams.addRule(RelativeLayout.START_OF, input.getId());
        tvLayoutParams.rightMargin = dp(5);
        textView.setLayoutParams(tvLayoutParams);
        relativeLayout.addView(textView);
        textView.setText(parent.getContext().getString(item.getStringId()));
        return relativeLayout;
    }

    protected View addInputView(QuestionnaireItem item, ViewGroup relativeLayout)
    {
        ThreeStateCheckBox checkBox = new ThreeStateCheckBox(parent.getContext());
        RelativeLayout.LayoutParams checkBoxParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        checkBoxParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        checkBoxParams.addRule(RelativeLayout.CENTER_VERTICAL);
        checkBox.setLayoutParams(checkBoxParams);

        // The id is the item's index plus the list size (RelativeLayout ignores a zero anchor, and
        // QuestionnaireControllerXh gives its number fields the bare index) so the label can anchor
        // to it. indexOf finds the right row only because each item is a distinct instance.
        checkBox.setId(list.size() + list.indexOf(item));
        // The stored value must be a Boolean or null, or this cast throws. null, true and false
        // map to states 0, 1 and 2.
        checkBox.setState(booleanToState((Boolean) model.getAttribute(item.getDbFieldName())));

        // Each state change is written to the model at once; there is no separate save step.
        checkBox.setOnStateChangedListener((oldState, newState) -> {
            model.setAttribute(item.getDbFieldName(), stateToBoolean(newState));
        });
        return checkBox;
    }

    // State 0 is unset, 1 is true, 2 is false
    @Nullable
    private Boolean stateToBoolean(int newState)
    {
        if (newState == 0)
        {
            return null;
        }
        return newState == 1;
    }

    /**
     * Inverse of stateToBoolean, so a value read and written back without a change is preserved.
     */
    private int booleanToState(Boolean b)
    {
        if (b == null)
            return 0;
        if (b)
            return 1;
        return 2;
    }

    /**
     * Converts dp to pixels and truncates. With density 1.5, dp(5) is 7.5, which becomes 7.
     */
    protected int dp(int value)
    {
        float multiplier = parent.getContext().getResources().getDisplayMetrics().density;
        return (int) (multiplier * value);
    }

    /**
     *  Returns the Header view, or null if no header
     */
    protected View initHeader()
    {
        TextView textView = new TextView(parent.getContext());
        TextViewCompat.setTextAppearance(textView, R.style._TextAppearance_Caption);
        textView.setText(R.string.label_mk_pos_appearance);
        return textView;
    }

    abstract void initList();

    public abstract boolean isValid();
    public abstract void clear();

    /**
     * Only null counts as unanswered, so false or 0 is a valid answer.
     */
    protected <T> boolean isFieldValid(T field)
    {
        return field != null;
    }

    /**
     * With a null argument the current model is kept. initList() creates fresh item instances
     * before redrawing.
     */
    public void update(InventorizationModel inventoryModel)
    {
        if (parent == null)
            return;
        if (inventoryModel != null)
            model = inventoryModel;
        initList();
        init();
    }

    /**
     * Clears answers only when going from enabled to disabled. The subclasses' clear() already
     * redraws, and update(null) redraws again with the new flag.
     */
    public void setEnabled(boolean enabled)
    {
        if(isEnabled && !enabled)
            clear();
        isEnabled = enabled;
        update(null);
    }

    @IntDef({VISIBLE, GONE})
    public @interface Visibility{}
}
