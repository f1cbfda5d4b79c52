/*
 * An adapter over an in-memory list of QuestionnaireListModel. Each row shows a name, the last
 * fill-in date, a state flag icon and an optional org structure name. newView inflates the row and
 * stores a view holder as its tag, and bindView reads the item from mCollection by position and
 * fills that holder. The QuestionnaireExtender queries are answered from the same collection, by
 * position.
 */
package com.solroren.sw.module.questionnaire;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class QuestionnaireListAdapter extends EntityListAdapter<QuestionnaireListModel> implements QuestionnaireExtender {

    public QuestionnaireListAdapter(Context context, List<QuestionnaireListModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View questionnaireListItemView = LayoutInflater.from(mContext).inflate(R.layout.svm_item_questionnaire_list, parent, false);
        ViewHolder holder = new ViewHolder();
        // The tag holder lets bindView reach child views without calling findViewById again on
        // reused rows.
        questionnaireListItemView.setTag(holder);
        holder.mName = (TextView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_name);
        holder.mLastFillinDate = (TextView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_fillin_date);
        holder.mState = (ImageView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_state_ico);
        holder.mOrgStructureName = (TextView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_org_structure_name);
        return questionnaireListItemView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        QuestionnaireListModel item = mCollection.get(position);
        holder.mName.setText(item.name);
        // Visibility is set in both branches because a reused row keeps the state from its last
        // item. A null date hides the field, while an empty string still shows it.
        if (item.lastFillin != null) {
            holder.mLastFillinDate.setText(item.lastFillin);
            holder.mLastFillinDate.setVisibility(View.VISIBLE);
        } else {
            holder.mLastFillinDate.setVisibility(View.GONE);
        }

        // Made visible again on every bind because the last else branch may have left a reused row
        // INVISIBLE.
        holder.mState.setVisibility(View.VISIBLE);

        holder.mName.setEnabled(!item.isAnswered);
        // Answered rows take priority and show the draft or completed flag with a disabled name.
        // Unanswered rows show urgent for isObligatory 1, recommended for 2, and no icon for any
        // other value.
        if (item.isAnswered) {
            holder.mState.setImageDrawable(mContext.getResources()
                    .getDrawable(item.isDraft ? R.drawable._ic_flag_draft : R.drawable._flag_completed));
        } else if (item.isObligatory == 1) {
            holder.mState.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_urgent));
        } else if (item.isObligatory == 2) {
            holder.mState.setImageDrawable(mContext.getResources().getDrawable(R.drawable._flag_recomended));
        } else {
            holder.mState.setVisibility(View.INVISIBLE);
        }

        holder.mOrgStructureName.setText(item.orgStructureName);
        // TextUtils.isEmpty treats null and an empty string alike, so either one hides the org
        // structure line.
        holder.mOrgStructureName.setVisibility(TextUtils.isEmpty(item.orgStructureName) ? View.GONE : View.VISIBLE);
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
        // Every row returns -1, so item ids carry no row identity.
        return -1;
    }

    private class ViewHolder {
        public TextView mName;
        public TextView mLastFillinDate;
        public ImageView mState;
        public TextView mOrgStructureName;
    }
}
