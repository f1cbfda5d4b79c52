/*
 * Backs an expandable list in which each group is a promo activity and its children are the
 * outlets taking part in it. Outlet lists are loaded lazily per activity id, using the current
 * promo and outlet filters, and cached until notifyDataSetChanged clears the cache. The selection
 * is held as a group/child position pair, and a child of -1 means the group row itself is
 * highlighted. Taps on a group's expand indicator are passed to the listener with that group's
 * position.
 */
package com.solroren.sw.general.promo;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.promo.PromoActivityModel;
import com.solroren.dbProviders.mainDb.promo.PromoOutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.promo.db.DbPromoDictionary;
import com.solroren.sw.general.promo.holder.PromoActivityViewHolder;
import com.solroren.sw.general.promo.holder.PromoOutletViewHolder;
import com.solroren.sw.supervisor.outlets.OutletFilters;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class PromoActivitiesDictionaryListAdapter extends BaseExpandableListAdapter {

    public static final int UNSELECTED_POSITION = -1;

    private List<PromoActivityModel> mGroupCollection;
    /**
     * The outlet cache is keyed by String.valueOf of the activity id, not by position, so entries
     * stay tied to an activity when the group list is reordered.
     */
    private HashMap<String, List<PromoOutletsModel>> mItemCollection;
    private Context mContext;
    private GroupIndicatorClickListener mGroupIndicatorClickListener;
    private PromoFilter mFilter;
    private OutletFilters mOutletFilters;

    /**
     * The two positions together decide highlighting: a group alone when mSelectedChild is
     * UNSELECTED_POSITION, and one child when both are set.
     */
    private int mSelectedGroup = UNSELECTED_POSITION;
    private int mSelectedChild = UNSELECTED_POSITION;

    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);

    public PromoActivitiesDictionaryListAdapter(Context context,
                                                List<PromoActivityModel> groupCollection,
                                                GroupIndicatorClickListener onGroupIndicatorClickListener) {
        mContext = context;
        mGroupCollection = groupCollection;
        mItemCollection = new HashMap<>(10);
        mGroupIndicatorClickListener = onGroupIndicatorClickListener;
        mFilter = new PromoFilter();
        mOutletFilters = new OutletFilters();
    }

    /**
     * Does not refresh the list or clear the cache. Views change only after notifyDataSetChanged.
     */
    public void setGroups(List<PromoActivityModel> list) {
        mGroupCollection = list;
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        final String groupId = getGroupIdByPos(groupPosition);

        List<PromoOutletsModel> outlets = mItemCollection.get(groupId);
        if (outlets == null) {
            // Queries with the filters in effect at that moment. The result is cached, so later
            // filter changes are not seen until the cache is cleared.
            final List<PromoOutletsModel> promoOutletsModels = DbPromoDictionary.getOutletsForPromoActivities(groupId, mFilter, mOutletFilters).getItems();
            mItemCollection.put(groupId, promoOutletsModels);
            outlets = promoOutletsModels;
        }

        return outlets.size();
    }

    @Override
    public PromoActivityModel getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public PromoOutletsModel getChild(int groupPosition, int childPosition) {
        // loads the group's outlets into the cache if needed
        getChildrenCount(groupPosition);
        final PromoActivityModel promoActivityModel = getGroup(groupPosition);
        final String groupId = String.valueOf(promoActivityModel.mId);
        // Safe to index the cache here only because the getChildrenCount call above fills the
        // entry for this group.
        return mItemCollection.get(groupId).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).mId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // The id is just the position within the group, so the same outlet gets different ids in
        // different groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getPromoGroupView(groupPosition, isExpanded, convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final PromoActivityModel promoActivity = getGroup(groupPosition);
        final PromoOutletViewHolder holder;
        // Reads the cache without loading it, so this group's outlets must already have been
        // fetched through getChildrenCount or getChild.
        final PromoOutletsModel outlet = mItemCollection.get(String.valueOf(promoActivity.mId)).get(childPosition);

        // The tag check makes a recycled view that does not hold an outlet holder get re-inflated
        // instead of being cast.
        if (convertView == null || !(convertView.getTag() instanceof PromoOutletViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_promo_outlet_row, null);
            holder = new PromoOutletViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (PromoOutletViewHolder) convertView.getTag();
        }

        convertView.findViewById(R.id.item_promo_outlet_container).setBackground(mContext.getResources().getDrawable(R.drawable.expandable_child_row_selector));
        holder.name.setText(outlet.mName);
        holder.name.setTypeface(Typeface.DEFAULT);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._text_size_body_1));
        holder.address.setText(outlet.mAddress);

        holder.promoActivitiesCount.setVisibility(View.GONE);
        holder.expandIndicator.setVisibility(View.GONE);

        // A child is highlighted only when both its group and child positions match the selection.
        holder.selectionIndicator.setBackgroundResource(mSelectedGroup == groupPosition && mSelectedChild == childPosition ? R.color._color_brand : android.R.color.transparent);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before the base notification, so views rebuilt afterwards reload
        // outlets with the current filters.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    /**
     * The new filters take effect only after notifyDataSetChanged clears the cached outlet lists.
     */
    public void setFilters(PromoFilter filter, OutletFilters outletFilters) {
        this.mFilter = filter;
        this.mOutletFilters = outletFilters;
    }

    public void setSelectedPosition(int selectedGroup, int selectedChild) {
        mSelectedGroup = selectedGroup;
        mSelectedChild = selectedChild;
        // Because notifyDataSetChanged also empties the cache, each selection change reloads
        // outlets for every group the list asks about.
        notifyDataSetChanged();
    }

    private String getGroupIdByPos(int groupPosition) {
        return String.valueOf(getGroup(groupPosition).mId);
    }

    private View getPromoGroupView(int groupPosition, boolean isExpanded, View convertView) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_promo_activity_row, null);
            convertView.setTag(new PromoActivityViewHolder(convertView));
        }
        convertView.findViewById(R.id.item_promo_activity_container).setBackground(mContext.getResources().getDrawable(R.color._color_white));

        PromoActivityModel activityModel = mGroupCollection.get(groupPosition);
        PromoActivityViewHolder holder = (PromoActivityViewHolder) convertView.getTag();
        fillGroupInfo(holder, activityModel, groupPosition, isExpanded);
        return convertView;
    }

    private void fillGroupInfo(PromoActivityViewHolder holder, PromoActivityModel promo, int groupPosition, boolean isExpanded) {
        holder.name.setText(promo.mName);
        holder.name.setTypeface(Typeface.DEFAULT);
        holder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._text_size_subhead));
        // mDateFrom and mDateTo are Julian day numbers. They are converted to dates and shown as
        // two dd.MM.yyyy values joined by " - ".
        holder.datePeriod.setText(mDateFormat.format(JulianDay.julianDayToDate(promo.mDateFrom)) + " - " + mDateFormat.format(JulianDay.julianDayToDate(promo.mDateTo)));
        holder.mechanic.setText(promo.mMechanicName);
        holder.outletsCount.setText(mContext.getResources().getString(R.string.label_tasks_journal_statistics_all) + ": " + String.valueOf(promo.mCountOfOutlets));

        holder.expandIndicator.setImageResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
        // The position stored in the tag is what mExpandGroupClick casts back to Integer, so it
        // must stay an Integer.
        holder.expandIndicator.setTag(groupPosition);
        holder.expandIndicator.setOnClickListener(mExpandGroupClick);

        holder.selectionIndicator.setBackgroundResource(mSelectedGroup == groupPosition && mSelectedChild == UNSELECTED_POSITION ? R.color._color_brand : android.R.color.transparent);
    }

    /**
     * One listener is shared by all group rows. It learns which group was tapped only from the
     * view's tag, and it does nothing when no listener was given.
     */
    private View.OnClickListener mExpandGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mGroupIndicatorClickListener != null) {
                mGroupIndicatorClickListener.onIndicatorClick((Integer) v.getTag());
            }
        }
    };
}
