/*
 * An abstract adapter that renders loaded QuestionnaireListModel rows. Each row shows a name, a
 * state flag icon and an optional org structure name, and the fill-in date field stays hidden.
 * newView inflates the row and caches its child views in a tag holder, and bindView reuses that
 * holder to fill each position. hasActualResponse and useCycle expose per-row facts to callers.
 */
package com.solroren.sw.module.questionnaire;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireListModel;
import com.solroren.sw.corelib.general.adapters.EntityLoaderAdapter;

public abstract class QuestionnaireDbLoaderAdapter extends EntityLoaderAdapter<QuestionnaireListModel> {

    public QuestionnaireDbLoaderAdapter(Fragment fragment, View emptyView) {
        super(fragment, emptyView);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View questionnaireListItemView = LayoutInflater.from(mFragment.getContext())
                .inflate(R.layout.svm_item_questionnaire_list, parent, false);

        ViewHolder holder = new ViewHolder();
        // The holder is stored as the tag so bindView can cast it back without new lookups.
        // bindView therefore expects every view to come from newView.
        questionnaireListItemView.setTag(holder);
        holder.mName = (TextView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_name);
        // This adapter never shows the date, so the field is hidden once at creation and bindView
        // leaves it alone.
        questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_fillin_date).setVisibility(View.GONE);
        holder.mState = (ImageView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_state_ico);
        holder.mOrgStructureName = (TextView) questionnaireListItemView.findViewById(R.id.svm_item_questionnaire_list_org_structure_name);

        return questionnaireListItemView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        QuestionnaireListModel item = getItem(position);

        holder.mName.setText(item.name);

        // This is reset on every bind because a reused row may still be INVISIBLE from the last
        // else branch.
        holder.mState.setVisibility(View.VISIBLE);

        holder.mName.setEnabled(!item.isAnswered);
        // Answered rows get the draft or completed flag whatever their obligation, and their names
        // are shown disabled. Unanswered rows get the urgent flag for isObligatory 1, the
        // recommended flag for 2, and no icon otherwise. Example: an answered row with
        // isObligatory 1 shows the completed flag.
        if (item.isAnswered) {
            holder.mState.setImageDrawable(mFragment.getResources()
                    .getDrawable(item.isDraft ? R.drawable._ic_flag_draft : R.drawable._flag_completed));
        } else if (item.isObligatory == 1) {
            holder.mState.setImageDrawable(mFragment.getResources().getDrawable(R.drawable._flag_urgent));
        } else if (item.isObligatory == 2) {
            holder.mState.setImageDrawable(mFragment.getResources().getDrawable(R.drawable._flag_recomended));
        } else {
            holder.mState.setVisibility(View.INVISIBLE);
        }

        holder.mOrgStructureName.setText(item.orgStructureName);
        holder.mOrgStructureName.setVisibility(TextUtils.isEmpty(item.orgStructureName) ? View.GONE : View.VISIBLE);
    }


    public boolean hasActualResponse(int position) {
        return getItem(position).isAnswered;
    }

    /**
     * @return false if questionnaire is bound to Outlet Request entity
     */
    public boolean useCycle(int position) {
        // Returns false only when cycle equals 6; every other value gives true.
        return getItem(position).cycle != 6;
    }

    @Override
    public long getItemId(int position) {
        // Every row reports -1, so item ids cannot tell rows apart.
        return -1;
    }

    private class ViewHolder {
        public TextView mName;
        public ImageView mState;
        public TextView mOrgStructureName;
    }
}
