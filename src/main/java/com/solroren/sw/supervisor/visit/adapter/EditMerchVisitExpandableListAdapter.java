/*
 * Shows merch-audit outlets as groups whose children are the outlet's past sessions for one event.
 * It uses the list, cache and expanded-state fields inherited from
 * EditVisitExpandableListOutletAdapter. For a new visit, no group has children, so nothing
 * expands. Otherwise sessions are loaded lazily per outlet from DbVisitOutlets and cached by group
 * position. Group rows tint a pin icon by visit and route status and show an expand or collapse
 * icon. setExpanded and getTotalChildren keep the expanded map and the child-row total in step,
 * and the map survives instance-state saves except for new visits.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.HashMap;
import java.util.List;

public class EditMerchVisitExpandableListAdapter extends
        EditVisitExpandableListOutletAdapter<MerchAuditOutletsModel> {


    public EditMerchVisitExpandableListAdapter(Context context,
            List<MerchAuditOutletsModel> list, String eventId, boolean isDemo) {
        super(context, list, eventId, isDemo);
    }

    @Override
    public int getGroupCount() {
        return mOutletList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A new visit has no earlier sessions to show, so every group reports zero children and
        // cannot expand.
        if (!mNewVisit) {
            List<EditVisitOutletSession> res = mSessionList.get(groupPosition);
            if (res != null)
                return res.size();

            MerchAuditOutletsModel outlet = mOutletList.get(groupPosition);
            // Sessions are looked up by the outlet id as text together with this adapter's event
            // id, then cached so later calls skip the query.
            res = DbVisitOutlets.getCursorAllOutletSesions(String.valueOf(outlet.mOL_Id), mEventId);
            mSessionList.put(groupPosition, res);

            return res.size();
        } else
            return 0;
    }

    @Override
    public MerchAuditOutletsModel getGroup(int groupPosition) {
        return mOutletList.get(groupPosition);
    }

    @Override
    public EditVisitOutletSession getChild(int groupPosition, int childPosition) {
        return mSessionList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The numeric outlet id is converted to a string before hashing, the same form used as the
        // expanded-map key.
        return String.valueOf(mOutletList.get(groupPosition).mOL_Id).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        EditVisitOutletSession session = mSessionList.get(groupPosition).get(childPosition);
        // Child ids are hashes of the session id, so two sessions can share an id on a hash
        // collision.
        return session.sessionId.hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_parent_item, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (GroupViewHolder) convertView.getTag();

        MerchAuditOutletsModel outlet = mOutletList.get(groupPosition);

        int drawable = 0;
        int color = android.R.color.black;

        // The expand indicator and blue title appear only for groups that can actually expand;
        // other rows keep the black title.
        if (getChildrenCount(groupPosition) > 0 && !mNewVisit) {
            // Expand
            if (mExpanded.containsKey(String.valueOf(outlet.mOL_Id))) {
                // The outlet id as a string is the key setExpanded stores for expanded groups.
                color = android.R.color.holo_blue_light;
                drawable = R.drawable.svm_ic_collapse_small;
            }
            // Collapse
            else if (!mExpanded.containsKey(outlet.mOL_Id)) {
                color = android.R.color.holo_blue_light;
                drawable = R.drawable.svm_ic_expand_small;
            }

            holder.mExpandIcon.setImageResource(drawable);
        }

        holder.mTitle.setTextColor(mContext.getResources().getColor(color));
        holder.mTitle.setText(outlet.mName);
        holder.mAddress.setText(outlet.mOlAddress);

        // The pin starts red for outlets not yet visited. Visited outlets turn green when in route
        // and brown when not.
        int colorResourceId = R.color._color_audit_red_marker;
        Drawable drawableIcon = mContext.getResources().getDrawable(R.drawable._ic_pin_small_white);

        if (outlet.mWasVisited) {
            if (outlet.mIsInRoute)
                colorResourceId = R.color._color_audit_green;
            else
                colorResourceId = R.color._color_audit_brown_marker;
        }

        // mutate gives this row its own drawable state, so the tint does not spread to other uses
        // of the same resource; MULTIPLY colours the white pin with the chosen colour.
        drawableIcon
                .mutate()
                .setColorFilter(new PorterDuffColorFilter(
                                mContext.getResources().getColor(colorResourceId),
                                PorterDuff.Mode.MULTIPLY)
                );
        holder.mIcon.setImageDrawable(drawableIcon);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_territory_audit_expandable_child_group, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ChildHolder) convertView.getTag();

        EditVisitOutletSession session = getChild(groupPosition, childPosition);
        // Each session row shows only the session date text.
        holder.mTitle.setText(session.date);

        return convertView;
    }

    /**
     * Get total Children for all expanded group.
     * Use post expand/collapse operation in {@code EditMerchVisitExpandableListAdapter.setExpanded(String, int)}
     */
    @Override
    public int getTotalChildren() {

        // Rebuilds the total from the expanded map. For example, expanded outlets with 4 and 1
        // sessions give 5.
        totalChildren = 0;
        for (String id: mExpanded.keySet()) {
            if (getChildrenCount(mExpanded.get(id)) > 0)
                totalChildren += getChildrenCount(mExpanded.get(id));
        }
        return totalChildren;
    }

    @Override
    public HashMap<String, Integer> getExpandedGroups() {
        return mExpanded;
    }

    @Override
    public void onSaveInstanceState(Bundle outState, boolean isNewVisit) {
        // For a new visit an empty map is saved, so after a restore nothing is marked expanded.
        if (isNewVisit)
            outState.putSerializable("EXPANDED_GROUPS", new HashMap<String, Integer>());
        else
            outState.putSerializable("EXPANDED_GROUPS", mExpanded);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces the expanded map with the one saved by onSaveInstanceState; the bundle must
        // contain it.
        mExpanded = (HashMap<String, Integer>) savedInstanceState.getSerializable("EXPANDED_GROUPS");
    }

    /**
     * Set isExpanded state for groups every operation
     * as expand/collapse all children of group
     * @param id unique id of group
     * @param groupPos group position
     */
    @Override
    public void setExpanded(String id, int groupPos) {
        // Collapsing an expanded outlet subtracts its session count from the running total before
        // removing it.
        if (mExpanded.containsKey(id)) {
            if (totalChildren != 0)
                totalChildren -= getChildrenCount(mExpanded.get(id));
            mExpanded.remove(id);
        }
        else {
            // Expanding records the outlet only when it has sessions; during a new visit the count
            // is always 0, so nothing is ever added.
            if (getChildrenCount(groupPos) > 0 && !mExpanded.containsKey(id)) {
                mExpanded.put(id, groupPos);
            }
        }
    }

    @Override
    public int isExpanded() {
        // Returns the number of expanded outlets; zero means all are collapsed.
        return mExpanded.size();
    }

    @Override
    public boolean hasStableIds() {
        // Group and child ids are hash values, so they are not reported as stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private static class GroupViewHolder {
        private final TextView mTitle;
        private final TextView mAddress;
        private final ImageView mIcon;
        private final ImageView mExpandIcon;

        private GroupViewHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_title);
            mAddress = (TextView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_address);
            mIcon = (ImageView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_icon);
            mExpandIcon = (ImageView) v.findViewById(R.id.item_merch_audit_expandable_icon);
        }
    }

    private static class ChildHolder {
        private final TextView mTitle;

        private ChildHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.item_merch_audit_expandable_list_child_title);
        }
    }
}
