/*
 * Shows one target activity as a card with a title, icon, comment button, alert mark and an
 * expandable list of check rules. The host sets a listener, then fills the rule list with
 * clearRule and addRule. It calls updateViewState(int) to set the rule toggler and its count
 * label, and updateViewState(State) to apply the enabled, expanded and alert flags. Every click
 * goes through the single onClick, which passes the widget, and for rule rows the rule index, to
 * the listener. The index is read from the tag that addRule put on the clicked view. State is
 * Serializable, so the host can store it between recreations.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;

import java.io.Serializable;

/**
 * Activity widget
 */

class TargetItemWidget extends LinearLayout implements View.OnClickListener
{
    private CardView mCardView;
    private ImageView mItemIcon;
    private TextView mItemTitle;
    private ImageView mItemComment;
    private View mItemAlert;
    private View mActivityRow;
    // Rule
    private View mRuleToggler;
    private TextView mRuleTogglerLabel;
    private LinearLayoutCompat mRuleContainer;

    /**
     * The card background colours for enabled and disabled activities; enabled is also the default
     * rule indicator colour.
     */
    private int mColorActivityAvailable;
    private int mColorActivityUnAvailable;

    private int mColorRuleObligatory;
    private int mColorRuleNotObligatory;
    private int mColorRuleDone;
    private int mColorRuleIgnored;
    private int mColorBlack;

    private OnTargetItemClickListener mListener;

    public TargetItemWidget(Context context)
    {
        super(context, null);
        init();
    }

    public TargetItemWidget(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        init();
    }

    /**
     * Colours are read before inflating, so every field is ready before any public method is
     * called.
     */
    private void init()
    {
        Resources r = getContext().getResources();

        // ACTIVITY CHECK RULE
        mColorRuleObligatory = r.getColor(R.color._activity_check_rule_obligatory);
        mColorRuleNotObligatory = r.getColor(R.color._activity_check_rule_not_obligatory);
        mColorRuleDone = r.getColor(R.color._activity_check_rule_done);
        mColorRuleIgnored = r.getColor(R.color.gray);
        mColorActivityAvailable = r.getColor(R.color._activity_available);
        mColorActivityUnAvailable = r.getColor(R.color._activity_unavailable);
        mColorBlack = r.getColor(android.R.color.black);

        // Inflating with this as the root attaches the layout's views directly to the widget.
        inflate(getContext(), R.layout.frg_target_item, this);
        // Self preferences
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Find Views
        mCardView = (CardView) findViewById(R.id.frg_target_item_cv);
        mItemIcon = (ImageView) findViewById(R.id.frg_target_item_icon);
        mItemTitle = (TextView) findViewById(R.id.frg_target_item_title);
        mItemComment = (ImageView) findViewById(R.id.frg_target_item_comment);
        mItemAlert = findViewById(R.id.frg_target_item_alert);

        mRuleToggler = findViewById(R.id.frg_target_item_rule_toggler);
        mRuleTogglerLabel = (TextView) findViewById(R.id.frg_target_item_rule_toggler_label);
        mRuleContainer = (LinearLayoutCompat) findViewById(R.id.frg_target_item_rule_container);
        mRuleContainer.setShowDividers(LinearLayoutCompat.SHOW_DIVIDER_MIDDLE);
        mRuleContainer.setDividerDrawable(getContext().getResources().getDrawable(R.color._color_black_150));
        mActivityRow = findViewById(R.id.frg_target_item_activity);

        // Add listeners
        mItemComment.setOnClickListener(this);
        // The card's own click listener is not set here; updateViewState(State) attaches it only
        // while the activity is enabled.
        mRuleToggler.setOnClickListener(this);
    }

    @Override
    public void onClick(View v)
    {
        // Assumes setTargetItemListener was called before the first click, because mListener is
        // used directly.
        switch (v.getId())
        {
            case R.id.frg_target_item_cv:
                mListener.onActivityClick(this);
                break;
            case R.id.frg_target_item_comment:
                mListener.onCommentClick(this);
                break;
            case R.id.frg_target_item_rule_toggler:
                mListener.onRuleContainerClick(this);
                break;
            // The tag is the Integer index that addRule set, and it is unboxed here.
            case R.id.frg_target_item_rule_icon:
                mListener.onRuleDescriptionClick(this, (int) v.getTag());
                break;
            case R.id.frg_target_item_rule_ignore_icon:
                mListener.onRuleIgnoreClick(this, (int) v.getTag());
                break;
            case R.id.frg_target_item_rule:
                mListener.onRuleClick(this, (int) v.getTag());
                break;
        }
    }


    //region PUBLIC API
    public void setTitle(String title)
    {
        mItemTitle.setText(title);
    }

    public void setTitle(int fieldCode)
    {
        // Resolves the label for a field code through the customizable field-name mapping.
        setTitle(FieldsNameCustomizer.getCustomFieldNameById(fieldCode, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
    }

    public void setIcon(int iconRes)
    {
        mItemIcon.setImageResource(iconRes);
    }
    public void setIcon(Drawable iconDrawable){mItemIcon.setImageDrawable(iconDrawable);}

    public void setCommentAvailable(boolean isAvailable)
    {
        // One icon for an existing comment and another for a new one; the host passes the result
        // of the comment check.
        mItemComment.setImageResource(isAvailable ? R.drawable._ic_comment_view : R.drawable._ic_comment_new);
    }

    public void setTargetItemListener(OnTargetItemClickListener listener)
    {
        mListener = listener;
    }

    /**
     * Call this after the rules are added, because it counts the rows in mRuleContainer. For
     * example, 1 ignored rule out of 3 rows formats the label with (1, 3), and zero rows hide the
     * toggler.
     */
    public void updateViewState(int ignoredCount)
    {
        int allCount = mRuleContainer.getChildCount();
        mRuleToggler.setVisibility(allCount == 0 ? View.GONE : View.VISIBLE);
        mRuleTogglerLabel.setText(String.format(getContext().getString(R.string.target_activity_item_rule_count_label), ignoredCount, allCount));
    }

    /**
     * A disabled state hides the rules and the toggler whatever the expand flag says. An enabled
     * state leaves the toggler as updateViewState(int) set it and only shows or hides the
     * container and swaps the chevron.
     */
    public void updateViewState(State state)
    {
        if (state.mIsEnabled)
        {
            mRuleContainer.setVisibility(state.isRuleContainerExpand() ? View.VISIBLE : View.GONE);
            mRuleTogglerLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, state.isRuleContainerExpand() ? R.drawable._chevron_up : R.drawable._chevron_down, 0);
        }
        else
        {
            mRuleContainer.setVisibility(GONE);
            mRuleToggler.setVisibility(View.GONE);
        }
        mCardView.setOnClickListener(state.mIsEnabled ? this : null);
        mItemTitle.setEnabled(state.mIsEnabled);
        mCardView.setCardBackgroundColor(state.mIsEnabled ? mColorActivityAvailable : mColorActivityUnAvailable);
        mItemAlert.setVisibility(state.mIsAlert ? View.VISIBLE : View.GONE);
    }

    /**
     * Remove the old rows before adding rules again, so that the indices and counts start over.
     */
    public void clearRule()
    {
        mRuleContainer.removeAllViews();
    }

    /**
     * Add rule
     * If rule already has been done - its label is disabled
     * If rule is not obligatory - it will has visible ignore trigger, otherwise it`ll be invisible
     *
     * @param index rule index
     * @param ruleModel {@link DbActivityCheckRule.CheckRuleModel}
     */
    public void addRule(int index, DbActivityCheckRule.CheckRuleModel ruleModel, boolean isIgnored)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View ruleItem = layoutInflater.inflate(R.layout.frg_target_item_rule, null);
        // The same index is put on the row, the description icon and the ignore icon, because
        // onClick reads it from whichever view was clicked.
        ruleItem.setTag(index);
        TextView ruleLabel = (TextView) ruleItem.findViewById(R.id.frg_target_item_rule_label);
        ruleLabel.setText(ruleModel.name);
        ruleItem.setOnClickListener(this);

        // Rule label (check status 0 - done)
        ruleLabel.setEnabled(ruleModel.checkStatus != 0);

        View ruleIgnore = ruleItem.findViewById(R.id.frg_target_item_rule_ignore_icon);
        View ruleDescriptionIcon = ruleItem.findViewById(R.id.frg_target_item_rule_icon);
        ruleDescriptionIcon.setTag(index);
        // INVISIBLE keeps the icon's space even when the rule has no description.
        ruleDescriptionIcon.setVisibility(TextUtils.isEmpty(ruleModel.description) ? INVISIBLE : VISIBLE);
        ruleDescriptionIcon.setOnClickListener(this);

        // Rule result indicator
        int ruleResultColor = mColorActivityAvailable;
        int ruleIgnoreVisibility = View.GONE;

        if (ruleModel.checkStatus == 0)
        {
            // rule is done - ignore trigger stays hidden
            ruleResultColor = mColorRuleDone;
            // label
            ruleLabel.setTextColor(mColorRuleIgnored);
        }
        else
        {
            switch (ruleModel.isObligatory)
            {
                case 1: // obligatory
                    ruleResultColor = mColorRuleObligatory;
                    // label
                    ruleLabel.setTextColor(mColorBlack);
                    break;
                case 2: // not obligatory
                    ruleResultColor = mColorRuleNotObligatory;
                    // ignore
                    if (!ruleModel.isIgnored)
                    {
                        ruleIgnoreVisibility = View.VISIBLE;
                        ruleIgnore.setOnClickListener(this);
                        ruleIgnore.setTag(index);
                    }
                    else
                        ruleLabel.setTextColor(mColorRuleIgnored);
                    break;
                case 3: // ignored
                    // fill indicator with gray color
                    ruleResultColor = mColorRuleIgnored;
                    // label
                    ruleLabel.setTextColor(mColorBlack);
                    break;
            }
        }
        ruleIgnore.setVisibility(ruleIgnoreVisibility);
        // The indicator's background must be a GradientDrawable, and its colour is set per rule.
        GradientDrawable ruleIndicator = (GradientDrawable) ruleItem.findViewById(R.id.frg_target_item_rule_indicator).getBackground();
        ruleIndicator.setColor(ruleResultColor);
        mRuleContainer.addView(ruleItem);
    }
    //endregion


    public interface OnTargetItemClickListener
    {
        void onActivityClick(View view);
        void onCommentClick(View view);

        void onRuleContainerClick(View view);

        void onRuleClick(View view, int ruleIndex);
        void onRuleDescriptionClick(View view, int ruleIndex);
        void onRuleIgnoreClick(View view, int ruleIndex);
    }

    /**
     * Display flags for one activity. The default state is disabled, collapsed and without an
     * alert. The setters return the same object so calls can be chained, except setAlert.
     */
    public static class State implements Serializable
    {
        private boolean mIsEnabled;
        private boolean mIsRuleContainerExpand;
        private boolean mIsAlert;

        public State()
        {
            // An item created without arguments starts disabled.
            this(false);
        }

        public State(boolean isEnabled)
        {
            mIsEnabled = isEnabled;
            mIsRuleContainerExpand = false;
            mIsAlert = false;
        }

        public boolean isEnabled()
        {
            return mIsEnabled;
        }

        public State setIsEnabled(boolean isEnabled)
        {
            mIsEnabled = isEnabled;
            return this;
        }

        public boolean isRuleContainerExpand()
        {
            return mIsRuleContainerExpand;
        }

        public State setIsRuleContainerExpand(boolean isRuleContainerExpand)
        {
            mIsRuleContainerExpand = isRuleContainerExpand;
            return this;
        }

        public boolean isAlert()
        {
            return mIsAlert;
        }

        public void setAlert(boolean alert)
        {
            mIsAlert = alert;
        }
    }
}
