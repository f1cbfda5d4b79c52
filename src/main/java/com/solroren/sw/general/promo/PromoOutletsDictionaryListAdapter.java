/*
 * Backs an expandable list whose groups are outlets and whose children are the promo activities of
 * each outlet. Children are loaded lazily from DbPromoDictionary the first time a group's count is
 * asked for, using the filters current at that moment, and are cached by outlet id.
 * notifyDataSetChanged empties that cache, so filter changes and selection changes lead to fresh
 * queries. Selection is a group/child pair that decides which row gets the brand-coloured
 * indicator. Taps on a group's chevron are passed to the supplied listener with the group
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

public class PromoOutletsDictionaryListAdapter extends BaseExpandableListAdapter {

    /**
     * Sentinel for no selection; a selected group with mSelectedChild at this value means the
     * group row itself is selected.
     */
    public static final int UNSELECTED_POSITION = -1;

    private Context mContext;
    private List<PromoOutletsModel> mGroupCollection;
    /**
     * Child lists keyed by String.valueOf of the outlet mId; a missing key means not yet loaded,
     * while an empty list means loaded with no matches.
     */
    private HashMap<String, List<PromoActivityModel>> mItemCollection;
    private GroupIndicatorClickListener mGroupIndicatorClickListener;
    private PromoFilter mFilter;
    private OutletFilters mOutletFilters;
    /**
     * Fixed day.month.year pattern for the child date range; Locale.US keeps the digits in ASCII
     * whatever the device language.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
    private int mSelectedGroup = UNSELECTED_POSITION;
    private int mSelectedChild = UNSELECTED_POSITION;

    public PromoOutletsDictionaryListAdapter(Context context, List<PromoOutletsModel> groups,
                                      GroupIndicatorClickListener groupIndicatorClickListener) {
        mContext = context;
        mGroupCollection = groups;
        mItemCollection = new HashMap<>(10);
        mGroupIndicatorClickListener = groupIndicatorClickListener;
        mFilter = new PromoFilter();
        mOutletFilters = new OutletFilters();
    }

    /**
     * Replacing groups leaves the child cache untouched; cached children are only dropped by
     * notifyDataSetChanged.
     */
    public void setGroups(List<PromoOutletsModel> data) {
        mGroupCollection = data;
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The query runs only on a cache miss, so filters passed to setFilters affect a group only
        // after the cache has been cleared.
        String groupId = getGroupIdByPos(groupPosition);
        List<PromoActivityModel> children = mItemCollection.get(groupId);
        if (children == null) {
            children = DbPromoDictionary.getPromoActivitiesForOutlet(groupId, mFilter, mOutletFilters).getItems();
            mItemCollection.put(groupId, children);
        }
        return children.size();
    }

    @Override
    public PromoOutletsModel getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public PromoActivityModel getChild(int groupPosition, int childPosition) {
        // Called for its side effect of loading the group's children into the cache before they
        // are indexed below.
        getChildrenCount(groupPosition);
        String groupId = String.valueOf(getGroup(groupPosition).mId);
        return mItemCollection.get(groupId).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).mId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are positions within their group, so the same id repeats across groups.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getOutletGroupView(groupPosition, isExpanded, convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Reads the cache directly, so it depends on getChildrenCount having already loaded this
        // group.
        String groupId = String.valueOf(getGroup(groupPosition).mId);
        PromoActivityModel child = mItemCollection.get(groupId).get(childPosition);
        // A recycled view may come from a different row type, so the tag's holder type is checked
        // and the row is inflated anew when it does not match.
        if (convertView == null || !(convertView.getTag() instanceof PromoActivityViewHolder)) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_promo_activity_row, null);
            convertView.setTag(new PromoActivityViewHolder(convertView));
        }

        PromoActivityViewHolder viewHolder = (PromoActivityViewHolder) convertView.getTag();
        View container = convertView.findViewById(R.id.item_promo_activity_container);
        container.setBackground(mContext.getResources().getDrawable(R.drawable.expandable_child_row_selector));
        viewHolder.name.setText(child.mName);
        viewHolder.name.setTypeface(Typeface.DEFAULT);
        viewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._text_size_body_1));
        // mDateFrom and mDateTo are Julian day values converted to Date before formatting, giving
        // text shaped like dd.MM.yyyy - dd.MM.yyyy.
        viewHolder.datePeriod.setText(mDateFormat.format(JulianDay.julianDayToDate(child.mDateFrom)) + " - "
                + mDateFormat.format(JulianDay.julianDayToDate(child.mDateTo)));
        viewHolder.mechanic.setText(child.mMechanicName);
        viewHolder.outletsCount.setVisibility(View.GONE);
        viewHolder.expandIndicator.setVisibility(View.GONE);
        // A child is highlighted only when both indices match; for a selection of (2, 0) the first
        // child of group 2 is marked, and the group 2 row stays transparent because mSelectedChild
        // is not UNSELECTED_POSITION.
        viewHolder.selectionIndicator.setBackgroundResource(mSelectedGroup == groupPosition && mSelectedChild == childPosition ?
                R.color._color_brand : android.R.color.transparent);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // Clearing first makes every group's children be re-queried with the current filters on
        // the next count request.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Filters are only stored here; they take effect after notifyDataSetChanged clears the cache.
     */
    public void setFilters(PromoFilter filter, OutletFilters outletFilters) {
        mFilter = filter;
        mOutletFilters = outletFilters;
    }

    public void setSelectedPosition(int groupPosition, int childPosition) {
        mSelectedGroup = groupPosition;
        mSelectedChild = childPosition;
        // Goes through the overridden notifyDataSetChanged, so changing the selection also drops
        // and reloads the child lists.
        notifyDataSetChanged();
    }

    private String getGroupIdByPos(int groupPosition) {
        return String.valueOf(getGroup(groupPosition).mId);
    }

    private View getOutletGroupView(int groupPosition, boolean isExpanded, View convertView) {
        // Unlike child rows, a non-null recycled view is assumed to already carry a
        // PromoOutletViewHolder tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_promo_outlet_row, null);
            convertView.setTag(new PromoOutletViewHolder(convertView));
        }
        View container = convertView.findViewById(R.id.item_promo_outlet_container);
        container.setBackground(mContext.getResources().getDrawable(R.color._color_white));
        PromoOutletsModel group = mGroupCollection.get(groupPosition);
        PromoOutletViewHolder groupViewHolder = (PromoOutletViewHolder) convertView.getTag();
        fillGroupInfo(groupViewHolder, group, groupPosition, isExpanded);
        return convertView;
    }

    private void fillGroupInfo(PromoOutletViewHolder groupViewHolder, PromoOutletsModel group, int position, boolean isExpanded) {
        groupViewHolder.name.setText(group.mName);
        groupViewHolder.name.setTypeface(Typeface.DEFAULT);
        groupViewHolder.name.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                mContext.getResources().getDimension(R.dimen._text_size_subhead));
        groupViewHolder.address.setText(group.mAddress);

        // The count shown comes from the group model's mCountOfPromo, not from the size of the
        // loaded child list.
        String promoCount = mContext.getResources().getString(R.string.label_tasks_journal_statistics_all)
                + ": " + group.mCountOfPromo;
        groupViewHolder.promoActivitiesCount.setText(promoCount);

        int indicatorId = isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down;
        groupViewHolder.expandIndicator.setImageResource(indicatorId);
        // The position is stored in the view tag so the single shared click listener can tell
        // which group's chevron was tapped.
        groupViewHolder.expandIndicator.setTag(position);
        groupViewHolder.expandIndicator.setOnClickListener(mExpandGroupClick);

        // A group row is highlighted only for a group-level selection, meaning its position
        // matches and no child is selected.
        groupViewHolder.selectionIndicator.setBackgroundResource(mSelectedGroup == position
                && mSelectedChild == UNSELECTED_POSITION ? R.color._color_brand : android.R.color.transparent);
    }

    private View.OnClickListener mExpandGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mGroupIndicatorClickListener != null)
                mGroupIndicatorClickListener.onIndicatorClick((int)v.getTag());
        }
    };
}
