/*
 * Turns a list of outlet task models into list rows, using one of two row layouts chosen by the
 * mobile module mode. newView inflates the layout and attaches the matching holder as the view's
 * tag. bindView reads the model at that position and hands it to the bind method for the same
 * mode, which casts the tag back, so both paths must agree on the mode flag. The selected position
 * is shared state: changing it redraws every row, and both bind methods highlight the selected
 * row's selector indicator. In the non-supervisor layout, a row also shows a block header when it
 * starts a run of incomplete-by-reason or executed tasks, judged against the previous item.
 */
package com.solroren.sw.general.outlets_task.tasks_list.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.outlets_task.tasks_list.OutletTasksListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.outlets_task.tasks_list.model.ExecutionObligationModel;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;
import java.util.Locale;

public class OutletsTasksListAdapter extends EntityListAdapter<OutletTasksListModel> {

    /**
     * Holds the views of the supervisor row layout; the constructor stores itself as the view tag,
     * which bindViewHolder later casts back.
     */
    private class ViewHolder {
        TextView mNameTextView;
        TextView mDescriptionTextView;
        ImageView mContentIndicator;
        ImageView mStatusMarkImageView;
        TextView mDateTextView;
        View mSelectorIndicator;
        ImageView mExecutionObligation;
        TextView mPlannedActualAmount;

        public ViewHolder(View view) {

            mNameTextView = view.findViewById(R.id.item_outlet_tasks_row_name);
            mDescriptionTextView = view.findViewById(R.id.item_outlet_tasks_row_description);
            mContentIndicator = view.findViewById(R.id.item_outlet_tasks_row_content_indicator);
            mStatusMarkImageView = view.findViewById(R.id.item_outlet_tasks_row_status_mark);
            mDateTextView = view.findViewById(R.id.item_outlet_tasks_row_date);
            mSelectorIndicator = view.findViewById(R.id.item_outlet_tasks_row_selector_indicator);
            mExecutionObligation = view.findViewById(R.id.item_outlet_tasks_row_execution_obligation);
            mPlannedActualAmount = view.findViewById(R.id.item_outlet_tasks_row_planned_actual_amount);
            view.setTag(this);
        }
    }

    /**
     * Holds the views of the non-supervisor layout. Here the obligation is a text label rather
     * than an icon, and mExecutedStatus is the block header for a run of rows.
     */
    private class ViewHolderSw {
        RelativeLayout mItemContainer;
        TextView mExecutedStatus;
        ImageView mTasksStatus;

        TextView mNameTextView;
        TextView mDescriptionTextView;
        ImageView mContentIndicator;
        TextView mDateTextView;
        View mSelectorIndicator;
        TextView mExecutionObligation;

        public ViewHolderSw(View view) {
            mItemContainer = view.findViewById(R.id.rl_item_container);
            mExecutedStatus = view.findViewById(R.id.item_outlet_executed_status);
            mTasksStatus = view.findViewById(R.id.item_outlet_tasks_row_status_mark);
            mNameTextView = view.findViewById(R.id.item_outlet_tasks_row_name);
            mContentIndicator = view.findViewById(R.id.item_outlet_tasks_row_content_indicator);
            mDescriptionTextView = view.findViewById(R.id.item_outlet_tasks_row_description);
            mExecutionObligation = view.findViewById(R.id.item_outlet_tasks_row_execution_obligation);
            mDateTextView = view.findViewById(R.id.item_outlet_tasks_row_date);
            mSelectorIndicator = view.findViewById(R.id.item_outlet_tasks_row_selector_indicator);
            view.setTag(this);
        }
    }

    /**
     * -1 matches no adapter position, so no row is highlighted until setSelectedPosition is
     * called.
     */
    private int mSelectedPosition = -1;
    /**
     * Read once when the adapter is created, so a later mode change does not switch layouts for
     * this instance; newView and bindView both use this one field, which keeps layouts and holder
     * types in step.
     */
    private boolean isSupervisorMode = Preferences.getObj().getMMMode() == MobileModuleMode.Supervisor;
    private boolean mIsViewMode;

    public OutletsTasksListAdapter(Context context, List<OutletTasksListModel> collection, boolean isViewMode) {
        super(context, collection);
        mIsViewMode = isViewMode;
    }

    /**
     * Every row reports the same id, so ids cannot tell tasks apart; callers have to work by
     * position.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View result;
        if (isSupervisorMode) {
            result = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_tasks_row, null);
            new ViewHolder(result);
        } else {
            result = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_tasks_row_sw, null);
            new ViewHolderSw(result);
        }
        return result;
    }

    @Override
    protected void bindView(View view, int position) {
        // An out-of-range position throws from the list's get before any view is touched.
        OutletTasksListModel item = mCollection.get(position);

        if (isSupervisorMode) {
            bindViewHolder(item, view, position);
        } else {
            bindViewHolderSw(item, view, position);
        }
    }

    private void bindViewHolder(OutletTasksListModel item, View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.mNameTextView.setText(item.mName);
        // This method is only called when isSupervisorMode is true, so in practice the bold face
        // depends on mStatusChanged alone.
        holder.mNameTextView.setTypeface(((isSupervisorMode && item.mStatusChanged) || (!isSupervisorMode && item.isNew)) ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (!TextUtils.isEmpty(item.mDescription)) {
            // Html.fromHtml parses the markup and toString drops the spans, so the description
            // shows as plain text without tags.
            holder.mDescriptionTextView.setText(Html.fromHtml(item.mDescription).toString());
            holder.mDescriptionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mDescriptionTextView.setVisibility(View.GONE);
        }
        holder.mDateTextView.setText(item.mCreationDate);
        holder.mContentIndicator.setVisibility(item.mHasContent ? View.VISIBLE : View.INVISIBLE);
        // Codes 1, 0 and 2 each pick an icon; any other value hides the icon but keeps its space
        // (INVISIBLE), so the row layout does not shift.
        switch (item.mExecutionObligation) {
            case ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED:
                holder.mExecutionObligation.setVisibility(View.VISIBLE);
                holder.mExecutionObligation.setImageResource(R.drawable.icon_type_important);
                break;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_NOT_RECOMMENDED:
                holder.mExecutionObligation.setVisibility(View.VISIBLE);
                holder.mExecutionObligation.setImageResource(R.drawable.icon_type_not_important);
                break;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED:
                holder.mExecutionObligation.setVisibility(View.VISIBLE);
                holder.mExecutionObligation.setImageResource(R.drawable.icon_type_recommended);
                break;
            default:
                holder.mExecutionObligation.setVisibility(View.INVISIBLE);
        }

        // The base icon is done when isExecuted is 2 and not done otherwise, and each has a
        // variant used when an execution comment is present.
        holder.mStatusMarkImageView.setImageResource(item.isExecuted == 2
                ? TextUtils.isEmpty(item.mExecutionComment) ? R.drawable._ic_list_task_done : R.drawable._ic_list_task_done_with_com
                : TextUtils.isEmpty(item.mExecutionComment) ? R.drawable._ic_task_not_done : R.drawable._ic_task_not_done_comment);

        // For executed tasks with a nonzero isConfirmed, the base icon is replaced: 1 gives a
        // confirmed icon and any other nonzero value a not-confirmed one, each with a comment
        // variant.
        if (item.isExecuted == 2 && item.isConfirmed != 0) {
            holder.mStatusMarkImageView.setImageResource(item.isConfirmed == 1
                    ? TextUtils.isEmpty(item.mConfirmationComment) ? R.drawable._ic_list_task_confirm : R.drawable._ic_list_task_confirm_with_com
                    : TextUtils.isEmpty(item.mConfirmationComment) ? R.drawable._ic_list_task_not_confirm : R.drawable._ic_list_task_not_confirm_with_com);
        }

        // The status mark keeps its colours only while the task can still be executed or confirmed; otherwise it is greyed out
        if ((!item.isExpired) && !mIsViewMode && (item.mStatus == 2 && item.mCanBeExecuted && item.isConfirmed == 0
                && ((!isSupervisorMode && item.mExecutedSynced != 2) || isSupervisorMode)
                || (isSupervisorMode && item.mStatus == 2 && item.mCanBeConfirmed && item.isExecuted == 2
                && (item.isConfirmed == 0 || item.mSyncStatus != 0)))) {
            // mutate() gives this view its own drawable state, so the filter does not leak into
            // other rows that share the resource. For example, a non-expired task outside view
            // mode with status 2, executable and isConfirmed 0 keeps its colours. Since
            // isSupervisorMode is true here, the mExecutedSynced clause always passes.
            holder.mStatusMarkImageView.getDrawable().mutate().clearColorFilter();
        } else {
            holder.mStatusMarkImageView.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter(
                            mContext.getResources().getColor(R.color._color_black_250),
                            PorterDuff.Mode.SRC_IN));
        }
        // Only the row at mSelectedPosition gets the brand colour; all other rows are reset to
        // transparent, which clears the highlight from recycled views.
        holder.mSelectorIndicator.setBackgroundResource(position == mSelectedPosition ? R.color._color_brand : android.R.color.transparent);

        // If both amounts are zero the line is hidden. Otherwise it reads as "plan X" and/or "fact
        // Y", with only the numbers underlined and coloured.
        if (item.mPlannedAmount == 0 && item.mActualAmount == 0)
            holder.mPlannedActualAmount.setVisibility(View.GONE);
        else {
            final SpannableStringBuilder sb = new SpannableStringBuilder();

            if (item.mPlannedAmount != 0) {
                final String plannedValue = formatPlannedActualAmount(item.mPlannedAmount);
                sb.append(mContext.getResources().getString(R.string.label_outlet_task_requisite_task_plan))
                        .append(" ")
                        .append(plannedValue);
                // The spans cover just the trailing value. For example, label "Plan" with value
                // "5" makes "Plan 5" (length 6), so both spans run from 5 to 6.
                sb.setSpan(new UnderlineSpan(), sb.length() - plannedValue.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color._color_black_600)), sb.length() - plannedValue.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            if (item.mActualAmount != 0) {
                // The separating space is added only when the plan part was written, so a
                // fact-only line starts with no leading blank.
                if (!TextUtils.isEmpty(sb)) {
                    sb.append(" ");
                }
                final String actualValue = formatPlannedActualAmount(item.mActualAmount);
                sb.append(mContext.getResources().getString(R.string.label_outlet_task_requisite_task_fact))
                        .append(" ")
                        .append(actualValue);
                sb.setSpan(new UnderlineSpan(), sb.length() - actualValue.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                sb.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color._color_blue)), sb.length() - actualValue.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            // SPANNABLE keeps the underline and colour spans on the text the view holds.
            holder.mPlannedActualAmount.setText(sb, TextView.BufferType.SPANNABLE);
            holder.mPlannedActualAmount.setVisibility(View.VISIBLE);
        }

    }

    private void bindViewHolderSw(final OutletTasksListModel item, final View view, final int position) {
        final ViewHolderSw holder = (ViewHolderSw) view.getTag();
        // Starts empty so an unknown obligation code clears any label left on a recycled view.
        String executionObligationText = "";

        holder.mNameTextView.setText(item.mName);
        holder.mNameTextView.setTypeface(item.isNew ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        if (!TextUtils.isEmpty(item.mDescription)) {
            holder.mDescriptionTextView.setText(Html.fromHtml(item.mDescription).toString());
            holder.mDescriptionTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mDescriptionTextView.setVisibility(View.GONE);
        }

        final boolean isDone = item.isExecuted == 2;
        holder.mDateTextView.setText(item.mCreationDate);
        holder.mContentIndicator.setVisibility((item.mHasContent) ? View.VISIBLE : View.INVISIBLE);
        // The selected row wins over executed, and executed wins over transparent.
        holder.mSelectorIndicator.setBackgroundResource(position == mSelectedPosition ?
                R.color._color_brand : isDone ? R.color.svm_task_executed : android.R.color.transparent);
        switch (item.mExecutionObligation) {
            case ExecutionObligationModel.EXECUTION_OBLIGATION_REQUIRED:
                executionObligationText = mContext.getResources().getString(R.string.label_outlet_tasks_obligation_neccesarily_rule);
                break;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_NOT_RECOMMENDED:
                executionObligationText = mContext.getResources().getString(R.string.label_outlet_tasks_obligation_not_neccesarily_rule);
                break;
            case ExecutionObligationModel.EXECUTION_OBLIGATION_RECOMMENDED:
                executionObligationText = mContext.getResources().getString(R.string.label_outlet_tasks_obligation_recomended_rule);
                break;
            default:
                break;
        }
        holder.mExecutionObligation.setText(executionObligationText);
        holder.mTasksStatus.setImageResource(isDone ? R.drawable.icon_task_done : R.drawable.icon_task_not_done);
        // The header is hidden on every bind because views are recycled; the checks below show it
        // again only where a block starts.
        holder.mExecutedStatus.setVisibility(View.GONE);

        // A header appears only on the first row of a run. For example, with incomplete-by-reason
        // items at positions 3 and 4, only position 3 gets the header, because position 4's
        // predecessor is also incomplete. The incomplete-by-reason header is checked first, so it
        // wins over the executed header.
        if (item.mIncompleteByReason && (position == 0 || !getItem(position - 1).mIncompleteByReason)) {
            initBlockHeader(holder, R.string.svm_event_not_executed_by_reason);
        } else if (isDone && (position == 0 || getItem(position - 1).isExecuted != 2)) {
            initBlockHeader(holder, R.string.svm_event_executed_label);
        }

        // Executed rows get a flat colour, and all others get a selector drawable, so touch
        // feedback appears only on rows that are not done.
        int bgRes = isDone ? R.color.svm_task_executed : R.drawable.c__row_selector_without_check_state;
        holder.mItemContainer.setBackgroundResource(bgRes);
    }

    /**
     * Returns -1 when no row has been selected.
     */
    public int getSelectedTaskPosition() {
        return mSelectedPosition;
    }

    /**
     * notifyDataSetChanged rebinds the visible rows, which moves the highlight and clears it from
     * the previously selected row.
     */
    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
        this.notifyDataSetChanged();
    }

    /**
     * Whole numbers print without decimals, so 3.0 becomes "3" through "%.0f" in the default
     * locale. Fractional values use the float's own string form, so 2.5 becomes "2.5" no matter
     * the locale.
     */
    private String formatPlannedActualAmount(Float amount) {
        if (amount % 1 != 0) {
            return String.format("%s", amount);
        } else {
            return String.format(Locale.getDefault(), "%.0f", amount);
        }
    }

    /**
     * Shows the header above the row with the given string resource; bindViewHolderSw hides it
     * again on every bind where the row does not start a block.
     */
    private void initBlockHeader(ViewHolderSw holder, int stringId) {
        holder.mExecutedStatus.setVisibility(View.VISIBLE);
        holder.mExecutedStatus.setText(stringId);
    }

}
