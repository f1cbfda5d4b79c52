/*
 * Lists daily report types, one row per type with a name and an icon. Each available non-trax type
 * with questionnaire IDs also gets a nested layout with one child view per questionnaire. The
 * questionnaire items for all such rows are loaded once, lazily, from the first qualifying
 * bindView through a DbDailyReport command. They are cached here and reloaded in
 * notifyDataSetChanged. Clicks on enabled trax rows and on questionnaire children go to
 * IReportClick with an ID, a trax flag and a trax type, all read back from view tags written while
 * binding.
 */
package com.solroren.sw.SWE.visit.navigation.daily_report;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.daily_report.DailyReportTypeModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.daily_report.db.DbDailyReport;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class DailyReportAdapter extends EntityListAdapter<DailyReportTypeModel>
{
    /**
     * Receives every click that mClickListener handles.
     */
    private IReportClick mReportClick;
    private boolean mEnableTrax;
    /**
     * Flat list of questionnaire items for all groups, indexed by getItemForGroup; stays null
     * until the first bind that needs it.
     */
    private List<DailyReportModel> mItemsCollection;
    /**
     * Kept so notifyDataSetChanged can rerun the same query and refresh mItemsCollection.
     */
    private DbDailyReport.DbDailyReportItemsCmd mItemsCmd;

    public DailyReportAdapter(Context context, IReportClick reportClick, List<DailyReportTypeModel> dailyReportTypes)
    {
        super(context, dailyReportTypes);
        mReportClick = reportClick;
    }

    public void setTraxEnabled(boolean enable)
    {
        mEnableTrax = enable;
    }

    private View.OnClickListener mClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Reads back the three tags set in bindView or initChildView; a view reaching this
            // listener without them would fail on the Boolean or Integer unboxing.
            mReportClick.onReportClick(
                    (String) view.getTag(R.id.daily_report_report_id_tag),
                    (Boolean) view.getTag(R.id.daily_report_is_trax_tag),
                    (Integer) view.getTag(R.id.daily_report_is_trax_type_tag));
        }
    };

    @Override
    public long getItemId(int i)
    {
        // Every row reports the same ID, -1.
        return -1;
    }
    private class ViewHolder
    {
        ViewGroup mLayout;
        TextView mName;
        ImageView mIcon;
        View mDivider;
    }

    @Override
    protected View newView(ViewGroup parent, int position)
    {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_daily_report, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.mLayout = v.findViewById(R.id.frg_daily_report_layout);
        holder.mName = v.findViewById(R.id.frg_daily_report_type_label);
        holder.mIcon = v.findViewById(R.id.frg_daily_report_type_icon);
        holder.mDivider = v.findViewById(R.id.frg_daily_report_divider);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View view, int position)
    {
        ViewHolder holder = (ViewHolder) view.getTag();
        DailyReportTypeModel dailyReportModel = getItem(position);
        holder.mName.setText(dailyReportModel.mTypeName);
        // A row is enabled only when its type is available and is either not trax or trax is
        // turned on through setTraxEnabled.
        holder.mName.setEnabled(dailyReportModel.isAvailable && (!dailyReportModel.isTrax || mEnableTrax));
        holder.mIcon.setImageDrawable(ContextCompat.getDrawable(
                mContext,
                dailyReportModel.isTrax ? R.drawable._ic_trax : R.drawable._ic_reports_header));
        view.setTag(R.id.daily_report_is_trax_tag, dailyReportModel.isTrax);
        view.setTag(R.id.daily_report_is_trax_type_tag, dailyReportModel.mTraxType);
        view.setTag(R.id.daily_report_report_id_tag, dailyReportModel.mQuestIds);
        // The listener is set only on enabled trax rows; passing null clears a listener left on a
        // recycled view.
        view.setOnClickListener(dailyReportModel.isTrax && dailyReportModel.isAvailable && mEnableTrax ? mClickListener : null);
        if (dailyReportModel.isAvailable && !dailyReportModel.isTrax && !TextUtils.isEmpty(dailyReportModel.mQuestIds))
        {
            // The first qualifying bind loads the items for every row at once, using the joined
            // IDs from getAllQuestIds.
            if (mItemsCollection == null || mItemsCmd == null)
            {
                mItemsCmd = DbDailyReport.getDailyReportItems(getAllQuestIds());
                mItemsCollection = mItemsCmd.getItems();
            }
            // Existing children of a recycled layout are rebound in place, and only missing ones
            // are inflated.
            for (int i = 0; i < dailyReportModel.mQuestCount; i++)
            {
                if (holder.mLayout.getChildAt(i) != null)
                    initChildView(holder.mLayout.getChildAt(i), getItemForGroup(position, i));
                else
                {
                    View child = LayoutInflater.from(mContext).inflate(R.layout.svm_item_questionnaire_list, null);
                    holder.mLayout.addView(initChildView(child, getItemForGroup(position, i)));
                }
            }
            // Trims surplus children from a recycled layout: with 5 children and mQuestCount 3,
            // children 0 to 2 are rebound and the 2 views from index 3 are removed.
            if (holder.mLayout.getChildCount() > dailyReportModel.mQuestCount)
                holder.mLayout.removeViews(dailyReportModel.mQuestCount, holder.mLayout.getChildCount() - dailyReportModel.mQuestCount);
        }
        if (dailyReportModel.isAvailable && (!dailyReportModel.isTrax || mEnableTrax))
        {
            // mutate() gives this row its own drawable state, so the tint or its removal does not
            // affect other views using the same drawable.
            holder.mIcon.getDrawable().mutate().clearColorFilter();
        } else
        {
            holder.mIcon.getDrawable().mutate().setColorFilter(new PorterDuffColorFilter(
                            ContextCompat.getColor(mContext, R.color._color_black_250),
                    PorterDuff.Mode.SRC_IN));
        }
        holder.mDivider.setVisibility(dailyReportModel.isAvailable && !dailyReportModel.isTrax ? View.VISIBLE : View.GONE);
        // The nested questionnaire layout is shown only for available non-trax types, the same
        // case in which the divider is visible.
        holder.mLayout.setVisibility(!dailyReportModel.isAvailable || dailyReportModel.isTrax ? View.GONE : View.VISIBLE);
    }

    @Override
    public void notifyDataSetChanged() {
        // Refreshes only data already loaded; if nothing is loaded yet, the next bind does the
        // first load.
        if (mItemsCmd !=null && mItemsCollection != null) {
            mItemsCmd.update();
            mItemsCollection = mItemsCmd.getItems();
        }
        super.notifyDataSetChanged();
    }

    private View initChildView(View child, DailyReportModel item)
    {
        ((TextView) child.findViewById(R.id.svm_item_questionnaire_list_name)).setText(item.mName);
        // last fillin
        TextView lastFillinDate = child.findViewById(R.id.svm_item_questionnaire_list_fillin_date);
        // A null date hides the field, so a recycled child does not keep an earlier date.
        if (item.mLastFillinDate != null)
        {
            lastFillinDate.setText(item.mLastFillinDate);
            lastFillinDate.setVisibility(View.VISIBLE);
        } else
        {
            lastFillinDate.setVisibility(View.GONE);
        }
        // icon state
        ImageView state = child.findViewById(R.id.svm_item_questionnaire_list_state_ico);
        state.setVisibility(View.VISIBLE);
        // Icon priority: an answered item shows the draft or completed flag; otherwise
        // isObligatory 1 shows urgent and 2 shows recommended.
        if (item.isAnswered)
        {
            ((ImageView) child.findViewById(R.id.svm_item_questionnaire_list_state_ico))
                    .setImageDrawable(ContextCompat.getDrawable(
                            mContext,
                            item.isDraft
                                    ? R.drawable._ic_flag_draft
                                    : R.drawable._flag_completed));
        } else if (item.isObligatory == 1)
        {
            ((ImageView) child.findViewById(R.id.svm_item_questionnaire_list_state_ico))
                    .setImageDrawable(ContextCompat.getDrawable(
                            mContext,
                            R.drawable._flag_urgent));
        } else if (item.isObligatory == 2)
        {
            ((ImageView) child.findViewById(R.id.svm_item_questionnaire_list_state_ico))
                    .setImageDrawable(ContextCompat.getDrawable(
                            mContext,
                            R.drawable._flag_recomended));
        } else {
            // INVISIBLE rather than GONE keeps the icon's space, so names stay aligned.
            state.setVisibility(View.INVISIBLE);
        }
        // Questionnaire children always report as non-trax with type 0 and pass their own
        // questionnaire ID, not the group's IDs.
        child.setTag(R.id.daily_report_is_trax_tag, false);
        child.setTag(R.id.daily_report_is_trax_type_tag, 0);
        child.setTag(R.id.daily_report_report_id_tag, item.mQuestionnaireId);
        child.setOnClickListener(mClickListener);
        return child;
    }

    private String getAllQuestIds() {
        String queryIn = "";
        // Scans every row except the last two.
        for (int i = 0; i < getCount() - 2; i++)
        {
            DailyReportTypeModel dailyReportModel = getItem(i);
            // Appends the IDs of each qualifying row, with a comma only between non-empty parts:
            // rows "1,2" and "3" give "1,2,3".
            queryIn += dailyReportModel.isAvailable && !dailyReportModel.isTrax && !TextUtils.isEmpty(dailyReportModel.mQuestIds)
                    ? (TextUtils.isEmpty(queryIn) ? "" : ",") + dailyReportModel.mQuestIds
                    : "";
        }
        return queryIn;
    }

    private DailyReportModel getItemForGroup(int group, int position) {
        // Maps a group and a child to an index in the flat list. Group 0 uses the child position
        // directly, and any other group is offset by row 0's mQuestCount. For example, if row 0
        // has 3 questionnaires, child 2 of group 1 maps to index 5.
        return mItemsCollection.get(group != 0 ? position + getItem(0).mQuestCount : position);
    }
}
