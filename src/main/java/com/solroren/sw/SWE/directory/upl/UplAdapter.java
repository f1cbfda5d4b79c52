/*
 * Turns the DAO's flat list into parallel group and child lists once, in the constructor, and
 * serves them to an ExpandableListView. Group i in mGroups owns the child list at index i of
 * mChildren. Group ids are type ids and child ids are UPL ids, both reported as stable. The
 * adapter has no reload method, so rows added to the database later appear only in a new adapter.
 */
package com.solroren.sw.SWE.directory.upl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplModel;
import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplsDao;
import com.solroren.sw.SWE.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The current UPLs grouped by UPL type: the query returns a type row (itemType 0, with its UPL
 * count) followed by the UPL rows (itemType 1) of each type.
 */
public class UplAdapter extends BaseExpandableListAdapter {

    private final Context mContext;
    private final List<UplModel> mGroups = new ArrayList<>();
    /**
     * Kept index-aligned with mGroups: each type row adds one group and one child list, which may
     * stay empty, at the same time.
     */
    private final List<List<UplModel>> mChildren = new ArrayList<>();

    public UplAdapter(Context context) {
        mContext = context;
        List<UplModel> current = null;
        // A UPL row joins the latest type row's list only when its typeId matches; rows before the
        // first type row or with another typeId are skipped. Example: rows T(3), U(3), U(3), T(5),
        // U(4) give groups [3, 5] with 2 and 0 children.
        for (UplModel model : UplsDao.get().getUplTypeNameList()) {
            if (model.itemType == 0) {
                mGroups.add(model);
                current = new ArrayList<>();
                mChildren.add(current);
            } else if (current != null && model.typeId == mGroups.get(mGroups.size() - 1).typeId) {
                current.add(model);
            }
        }
    }

    @Override
    public int getGroupCount() {
        return mGroups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mChildren.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The int typeId widened to long; ExpandableListView keeps expanded groups by this id, so
        // it must be unique per type.
        return mGroups.get(groupPosition).typeId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mChildren.get(groupPosition).get(childPosition).uplId;
    }

    @Override
    public boolean hasStableIds() {
        // Holds only while type ids and UPL ids are unique, since the list matches rows across
        // changes by these ids.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // A recycled view is reused as is; both texts are set below, so nothing from its previous
        // group remains.
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_upl_group_row, parent, false);
        UplModel group = mGroups.get(groupPosition);
        ((TextView) view.findViewById(R.id.item_upl_group_row_name)).setText(group.typeName);
        ((TextView) view.findViewById(R.id.item_upl_group_row_count)).setText(String.valueOf(group.itemCount));
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.item_upl_child_row, parent, false);
        ((TextView) view.findViewById(R.id.item_upl_child_row_name)).setText(mChildren.get(groupPosition).get(childPosition).uplName);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
