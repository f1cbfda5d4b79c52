/*
 * Shows merchandiser audit entries as groups and, under each entry, the outlets that DbSvmVisit
 * returns for it and for the list state given at construction. Outlets load lazily on the first
 * getChildrenCount or getChild for a group and are cached by group position in mChildren.
 * notifyDataSetChanged empties that cache, so setItems and any other refresh reload outlets on
 * demand. Each child row colors a pin by visit and route status, turns its title blue when the
 * outlet has a session, and may show a last-sold indicator.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.AuditMerchModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.db.ListState;

import java.util.List;

public class MerchAuditExpandebleListAdapter extends BaseExpandableListAdapter {

    /**
     * Outlets cached per group position. The cache is cleared on each notifyDataSetChanged, so
     * positions from an old group list are not reused.
     */
    private SparseArray<List<AuditOutletModel>> mChildren;
    /**
     * Default title colors taken from the first inflated child row. They are used to reset titles
     * of outlets that have no session.
     */
    private ColorStateList mChildColorState;
    private Context mContext;
    private List<AuditMerchModel> mMerchList;
    /**
     * Passed unchanged to every outlet query.
     */
    private ListState mListState;

    /**
     * @param context         context
     * @param eventList       list of groups
     * @param merchagisListId list state
     */
    public MerchAuditExpandebleListAdapter(Context context, List<AuditMerchModel> eventList, ListState merchagisListId) {
        this.mMerchList = eventList;
        this.mContext = context;
        mChildren = new SparseArray<List<AuditOutletModel>>();
        this.mListState = merchagisListId;
    }

    @Override
    public int getGroupCount() {
        return mMerchList.size();
    }

    /**
     * sets new items
     *
     * @param items new list of groups
     */
    public void setItems(List<AuditMerchModel> items) {
        // The notifyDataSetChanged override drops all cached outlets, so they reload for the new
        // groups.
        this.mMerchList = items;
        notifyDataSetChanged();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A null entry means this position has not been queried since the last clear.
        List<AuditOutletModel> outlet = mChildren.get(groupPosition);
        if (outlet == null) {
            outlet = DbSvmVisit.getOutletByMerchList(mMerchList.get(groupPosition), mListState);
            mChildren.put(groupPosition, outlet);
        }

        return outlet.size();
    }

    @Override
    public AuditMerchModel getGroup(int groupPosition) {
        return mMerchList.get(groupPosition);
    }

    @Override
    public AuditOutletModel getChild(int groupPosition, int childPosition) {
        List<AuditOutletModel> childrens = mChildren.get(groupPosition);
        if (childrens == null) {
            // Fills the cache for this group as a side effect, so getChild works even before the
            // count was asked.
            getChildrenCount(groupPosition); //retrieve childrens
            childrens = mChildren.get(groupPosition);
        }

        return childrens.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mMerchList.get(groupPosition).mGroupId.hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Unlike getChild, this reads the cache without loading, so the group's outlets must
        // already be cached.
        return mChildren.get(groupPosition).get(childPosition).mChildId.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * @return view
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder gvh;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_list_group, null);

            gvh = new GroupViewHolder(convertView);
            convertView.setTag(gvh);
        } else {
            gvh = (GroupViewHolder) convertView.getTag();
        }

        AuditMerchModel eventModel = mMerchList.get(groupPosition);
        gvh.mTitle.setText(eventModel.mName);
        // Delegated entries use the emphasis color for both title lines, and all others use black.
        gvh.mTitle.setTextColor(eventModel.mIsDelegated ? EntityListAdapter.mColorEmphasis : EntityListAdapter.mColorBlack);
        gvh.mEventTitle.setText(eventModel.mEventName);
        gvh.mEventTitle.setTextColor(eventModel.mIsDelegated ? EntityListAdapter.mColorEmphasis : EntityListAdapter.mColorBlack);
        // The chevron points up when the group is open and down when it is closed.
        gvh.mGroupIdicator.setBackgroundResource(isExpanded ? R.drawable._chevron_dist_up : R.drawable._chevron_dist_down);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder cvh;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_list_child, null);

            cvh = new ChildHolder(convertView);
            // Captured once, before any title is recolored, so it holds the layout's own text
            // colors.
            if (mChildColorState == null) {
                mChildColorState = cvh.mTitle.getTextColors();
            }
            convertView.setTag(cvh);
        } else {
            cvh = (ChildHolder) convertView.getTag();
        }

        AuditOutletModel outletModel = mChildren.get(groupPosition).get(childPosition);
        cvh.mTitle.setText(outletModel.mName);
        cvh.mAddress.setText(outletModel.mOLAddress);


        Drawable icon = mContext.getResources().getDrawable(R.drawable._ic_pin_small_white);
        int marker;

        // Pin color is green for visited and in route, brown for visited but off route, and red
        // for not visited. For example, mWasVisited true with mInRoute false gives brown.
        if (outletModel.mWasVisited) {
            marker = (outletModel.mInRoute) ? R.color._color_audit_green : R.color._color_audit_brown_marker;
        } else {
            marker = R.color._color_audit_red_marker;
        }

        // MULTIPLY tints the white pin with the marker color, and mutate keeps the tint off other
        // uses of the same drawable.
        icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(marker), PorterDuff.Mode.MULTIPLY));
        cvh.mMarker.setImageDrawable(icon);

        if (outletModel.mHasSession) {
            // From API 23 on, the color is resolved against the context theme. Older versions use
            // the overload without a theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                cvh.mTitle.setTextColor(mContext.getResources().getColor(R.color._color_blue, mContext.getTheme()));
            } else {
                cvh.mTitle.setTextColor(mContext.getResources().getColor(R.color._color_blue));
            }
        } else {
            // Restores the default colors, because a recycled row may have been painted blue.
            cvh.mTitle.setTextColor(mChildColorState);
        }

        // When the preference is off, the indicator is removed from the layout. When it is on, the
        // indicator is visible only if mLastSold is above zero.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            cvh.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(outletModel.mLastSold, R.dimen._last_sold_image_size));
            cvh.mLastSoldIndicator.setVisibility(outletModel.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            cvh.mLastSoldIndicator.setVisibility(View.GONE);
        }


        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void notifyDataSetChanged() {
        // The cache is cleared before the superclass notifies, so the counts requested after the
        // change load fresh outlets.
        mChildren.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Holds the group row's views, found once by id, for reuse on recycled rows.
     */
    private static class GroupViewHolder {
        private final TextView mEventTitle;
        private final TextView mTitle;
        private final ImageView mGroupIdicator;

        private GroupViewHolder(View root) {
            mTitle = (TextView) root.findViewById(R.id.item_merch_audit_expandable_list_group_title);
            mEventTitle = (TextView) root.findViewById(R.id.item_merch_audit_expandable_list_group_event_title);
            mGroupIdicator = (ImageView) root.findViewById(R.id.item_merch_audit_expandable_list_group_expand_indicator);
        }
    }

    /**
     * Holds the child row's views, found once by id, for reuse on recycled rows.
     */
    private static class ChildHolder {
        private final TextView mTitle;
        private final TextView mAddress;
        private final ImageView mMarker;
        private final ImageView mLastSoldIndicator;

        private ChildHolder(View root) {
            mTitle = (TextView) root.findViewById(R.id.item_merch_audit_expandable_list_child_title);
            mAddress = (TextView) root.findViewById(R.id.item_merch_audit_expandable_list_child_address);
            mMarker = (ImageView) root.findViewById(R.id.item_merch_audit_expandable_list_child_marker);
            mLastSoldIndicator = (ImageView) root.findViewById(R.id.item_merch_audit_expandable_list_child_last_sold_indicator);
        }
    }

}
