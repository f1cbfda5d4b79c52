/*
 * An adapter over an in-memory list of QuestionnaireListModel that groups completed questionnaires
 * visually. Rows that are answered and not draft get an executed background colour. The first such
 * row after a row that is not completed also shows an execution header. getItemViewType classifies
 * each row from itself and the row before it, and bindView uses that type to pick the header and
 * background. The status icon and the obligation text depend on the item alone.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class QuestionnaireListAdapterNew extends EntityListAdapter<QuestionnaireListModel> implements QuestionnaireExtender {
    /**
     * These are the type codes returned by getItemViewType, and bindView compares against them.
     */
    private static final int FIRST_EXECUTED_ITEM = 10;
    private static final int UNEXECUTED_ITEM = 11;
    private static final int EXECUTED_ITEM = 12;

    public QuestionnaireListAdapterNew(Context context, List<QuestionnaireListModel> collection) {
        super(context, collection);
    }

    @Override
    public int getItemViewType(int position) {
        // A row is FIRST_EXECUTED_ITEM when it is completed (answered and not draft) and is either
        // at position 0 or follows a row that is not completed. Example: rows that are draft, done
        // and done get types 11, 10 and 12, and a done row at position 0 gets 10.
        if ((position == 0 || !((!getItem(position - 1).isDraft && getItem(position - 1).isAnswered))) &&
                getItem(position).isAnswered && !getItem(position).isDraft)
            return FIRST_EXECUTED_ITEM;
        if (getItem(position).isAnswered && !getItem(position).isDraft)
            return EXECUTED_ITEM;
        return UNEXECUTED_ITEM;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {

        View questionnaireListItemView = LayoutInflater.from(mContext).inflate(R.layout.item_questionnaire_list, parent, false);
        ViewHolder holder = new ViewHolder();
        questionnaireListItemView.setTag(holder);
        holder.mConatainer = (RelativeLayout) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_container);
        holder.mName = (TextView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_name);
        holder.mLastFillingDate = (TextView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_filling_date);
        holder.mInfo = (ImageView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_info);
        holder.mExecutionHeader = (TextView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_ex_header);
        holder.mState = (ImageView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_state_ico);
        holder.mType = (TextView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_status);
        return questionnaireListItemView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        QuestionnaireListModel item = mCollection.get(position);
        holder.mName.setText(item.name);
        if (item.lastFillin != null) {
            holder.mLastFillingDate.setText(item.lastFillin);
            holder.mLastFillingDate.setVisibility(View.VISIBLE);
        } else {
            holder.mLastFillingDate.setVisibility(View.GONE);
        }
        // In the nested ternary, an answered draft shows the draft flag, an answered non-draft
        // shows the done icon, and an unanswered row shows the not-done icon.
        holder.mState.setImageDrawable(mContext.getResources()
                .getDrawable(item.isAnswered ? item.isDraft ? R.drawable._ic_flag_draft : R.drawable.icon_task_done :
                        R.drawable.icon_task_not_done));
        // The label is obligatory for isObligatory 1, recommended for 2, and not obligatory for
        // any other value.
        holder.mType.setText(mContext.getResources()
                .getString(item.isObligatory == 1 ? R.string.questionnaire_type_obligatory :
                        item.isObligatory == 2 ? R.string.questionnaire_type_recommended :
                                R.string.questionnaire_type_not_obligatory));

        // Header and background are set on every bind because rows are reused. The else branch
        // first restores the row selector and then overrides it with the executed colour for
        // completed rows, so only rows that are not completed keep the selector.
        if (getItemViewType(position) == FIRST_EXECUTED_ITEM) {
            holder.mExecutionHeader.setVisibility(View.VISIBLE);
            view.setBackgroundColor(mContext.getResources().getColor(R.color.svm_questionnaire_executed));
        } else {
            holder.mExecutionHeader.setVisibility(View.GONE);
            view.setBackground(mContext.getResources().getDrawable(R.drawable.c__row_selector));
            if (getItemViewType(position) == EXECUTED_ITEM)
                view.setBackgroundColor(mContext.getResources().getColor(R.color.svm_questionnaire_executed));
        }
        holder.mInfo.setVisibility(View.GONE);
        // Container padding is reapplied on every bind: _base_padding_lr on the left and right,
        // and _base_padding_tb on the top and bottom.
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        holder.mConatainer.setPadding(mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_tb),
                padding,
                mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_tb));
    }

    private void showDetails(QuestionnaireListModel item, View view) {
        // Shows the item's details text in a message-only dialog built on the adapter's context.
        new AlertDialog.Builder(mContext).setMessage(item.details).show();
    }


    @Override
    public boolean hasActualResponse(int position) {
        return mCollection.get(position).isAnswered;
    }

    /**
     * @return false if questionnaire is bound to Outlet Request entity
     */
    @Override
    public boolean useCycle(int position) {
        // Returns false only for cycle 6, in line with the interface contract.
        return mCollection.get(position).cycle != 6;
    }

    @Override
    public long getItemId(int position) {
        // All rows report -1, so item ids do not identify rows.
        return -1;
    }

    private class ViewHolder {
        public RelativeLayout mConatainer;
        public TextView mName;
        public TextView mLastFillingDate;
        public ImageView mInfo;
        public TextView mExecutionHeader;
        public ImageView mState;
        public TextView mType;
    }
}
