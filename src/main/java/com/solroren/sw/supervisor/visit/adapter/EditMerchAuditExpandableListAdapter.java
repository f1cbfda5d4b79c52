/*
 * Lists merch organisation-structure entries as groups, each expanding to the visit dates loaded
 * for it, with a radio button per date. Children are loaded lazily from DbVisitOutlets the first
 * time a group's count is asked and then stay cached. A single selected child is tracked by group
 * and child position; setSelected updates it and notifies the OnChildCheckedListener. A map of
 * expanded group ids to positions is updated by setExpanded, and getTotalChildren uses it to count
 * child rows across expanded groups. The map can be saved to and restored from a Bundle.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditChildModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditMerchAuditGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.HashMap;
import java.util.List;

public class EditMerchAuditExpandableListAdapter extends BaseExpandableListAdapter {

    public interface OnChildCheckedListener {
        /**
         * Called when user choose child (session of merch)
         */
        public void onChildChecked(int groupId, int childId);
    }


    /**
     * Group id string to group position for the groups currently expanded; this is the only state
     * saved across instance-state changes.
     */
    private HashMap<String, Integer> mExpandedGroups = new HashMap<>();
    /**
     * Running total of child rows in expanded groups, rebuilt by getTotalChildren and reduced by
     * setExpanded on collapse.
     */
    private int mRowsCount = 0;

    private List<EditMerchAuditGroupModel> mMerchList;
    private SparseArray<List<EditMerchAuditChildModel>> mChildren;
    private OnChildCheckedListener mOnChildCheckedListener;

    private Context mContext;

    /**
     * Both positions default to 0, so until setSelected is called the first child of the first
     * group is drawn as checked.
     */
    private int mSelectedChildPosition;
    private int mSelectedGroupPosition;

    public EditMerchAuditExpandableListAdapter(Context context,
            List<EditMerchAuditGroupModel> merchList,
            OnChildCheckedListener onChildCheckedListener) {
        mMerchList = merchList;
        mContext = context;
        mChildren = new SparseArray<>();
        mOnChildCheckedListener = onChildCheckedListener;
    }

    @Override
    public int getGroupCount() {
        return mMerchList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Once loaded, a group's dates are never reloaded; the cache is keyed by position, not by
        // entity id.
        List<EditMerchAuditChildModel> res = mChildren.get(groupPosition);
        if (res != null)
            return res.size();

        EditMerchAuditGroupModel model = mMerchList.get(groupPosition);
        res = DbVisitOutlets.getVisitDatesForMerch(model.mOrgStructureId);
        mChildren.put(groupPosition, res);

        return res.size();
    }

    @Override
    public EditMerchAuditGroupModel getGroup(int groupPosition) {
        return mMerchList.get(groupPosition);
    }

    @Override
    public EditMerchAuditChildModel getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are hashes of the org structure id, so two entries can share an id on a hash
        // collision; hasStableIds reports false.
        return mMerchList.get(groupPosition).mOrgStructureId.hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        EditMerchAuditChildModel session = mChildren.get(groupPosition).get(childPosition);
        // The visit date is turned into a string before hashing, so equal dates give equal child
        // ids.
        return String.valueOf(session.mVisitDate).hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_parent_group, null);
            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (GroupViewHolder) convertView.getTag();

        EditMerchAuditGroupModel merch = mMerchList.get(groupPosition);

        holder.mTitle.setText(merch.mOrgStructureName);
        // Delegated entries use the shared emphasis colour; others use black.
        holder.mTitle.setTextColor(merch.mIsDelegated ? EntityListAdapter.mColorEmphasis : EntityListAdapter.mColorBlack);
        holder.mExpandIcon.setImageResource(isExpanded ?
                R.drawable.svm_ic_collapse_small :
                R.drawable.svm_ic_expand_small);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ChildHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_expandable_child_group, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else
            holder = (ChildHolder) convertView.getTag();

        EditMerchAuditChildModel child = getChild(groupPosition, childPosition);
        holder.mTitle.setText(child.mVisitDateString);

        // Only the child whose group and child positions both match is checked, giving one checked
        // radio button across the whole list.
        boolean isSelected = (mSelectedChildPosition == childPosition && mSelectedGroupPosition == groupPosition);
        holder.mChoose.setChecked(isSelected);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saves only the expanded-group map; the selection and the cached children are not saved.
        outState.putSerializable("EXPANDED_GROUPS", mExpandedGroups);

    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces the map with the one stored by onSaveInstanceState, so the bundle must come
        // from that method.
        mExpandedGroups = (HashMap<String, Integer>) savedInstanceState.getSerializable("EXPANDED_GROUPS");
    }

    public void setSelected(int childPosition, int groupPosition) {
        mSelectedChildPosition = childPosition;
        mSelectedGroupPosition = groupPosition;

        // The listener is called only when that group's children are already cached; otherwise the
        // selection is stored silently.
        if ((mChildren.get(groupPosition) != null && mChildren.get(groupPosition).get(childPosition) != null))
            mOnChildCheckedListener.onChildChecked(childPosition, groupPosition);
    }
    /**
     * Set isExpanded state for groups every operation
     * as expand/collapse all children of group
     * @param id unique id of group
     * @param groupPos group position
     */
    public void setExpanded(String id, int groupPos) {
        // A known id means the group is being collapsed, so its children are removed from the
        // running total.
        if (mExpandedGroups.containsKey(id)) {
            if (mRowsCount != 0) {
                mRowsCount -= getChildrenCount(mExpandedGroups.get(id));
            }
            mExpandedGroups.remove(id);
        } else {
            // Groups without children are never recorded as expanded; tapping an empty group
            // leaves the map and the totals unchanged.
            if (getChildrenCount(groupPos) > 0 && !mExpandedGroups.containsKey(id)) {
                mExpandedGroups.put(id, groupPos);
            }
        }
    }

    /**
     * Returns the number of expanded groups, not a flag; zero means none.
     */
    public int isExpanded() {
        return mExpandedGroups.size();
    }

    /**
     * Get total children views for every call of method (after expand/collapse)
     * @return count of all children in expanded views
     */
    public int getTotalChildren() {
        // Recomputed from scratch. For example, expanded groups with 3 and 2 dates give 5,
        // whatever the previous total was.
        mRowsCount = 0;
        for (String id: mExpandedGroups.keySet()) {
            if (getChildrenCount(mExpandedGroups.get(id)) > 0)
                mRowsCount += getChildrenCount(mExpandedGroups.get(id));
        }
        return mRowsCount;
    }

    private static class GroupViewHolder {
        private final TextView mTitle;
        private final ImageView mExpandIcon;

        private GroupViewHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.item_merch_audit_expandable_parent_group_title);
            mExpandIcon = (ImageView) v.findViewById(R.id.item_merch_audit_expandable_icon);
        }
    }

    private static class ChildHolder {
        private final TextView mTitle;
        private final RadioButton mChoose;

        private ChildHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.item_merch_audit_expandable_list_child_title);
            mChoose = (RadioButton) v.findViewById(R.id.item_merch_audit_expandable_list_child_radio);
        }
    }
}
