/*
 * Lists warehouses instead of outlets, reusing the outlet adapter's session cache, expansion map
 * and view holders. The base list is passed as null, so every base method that reads it is
 * overridden to use mWarehouseList: group count, group, group id, group view and children count.
 * Sessions come from DbVisitOutlets by warehouse id and event id. Child rows show only the session
 * date.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.List;

public class EditVisitExpandableListWarehouseAdapter extends EditVisitExpandableListOutletAdapter<EventWarehouseModel> {

    /**
     * The warehouses shown as groups, used in place of the base outlet list.
     */
    protected List<EventWarehouseModel> mWarehouseList;

    public EditVisitExpandableListWarehouseAdapter(Context context, List<EventWarehouseModel> warehouseList, String eventId, boolean mNewVisitTH) {
        super(context, null, eventId, mNewVisitTH);
        this.mWarehouseList = warehouseList;
    }

    @Override
    public int getGroupCount() {
        // The base display limit does not apply here, so all warehouses are counted.
        return mWarehouseList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (!mNewVisit) {
            List<EditVisitOutletSession> list = mSessionList.get(groupPosition);
            if (list == null) {
                // Uses the same lazy per-position cache as the base class, filled with warehouse
                // sessions looked up by mW_Id.
                list = DbVisitOutlets.getCursorAllWarehouseSessions(mWarehouseList.get(groupPosition).mW_Id, mEventId);
                mSessionList.put(groupPosition, list);
            }

            return list.size();
        } else return 0;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;

        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(mContext);
            convertView = infalInflater.inflate(R.layout.item_territory_audit_expandable_child_group, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }

        // Relies on getChildrenCount having loaded this group. No coordinate icon or distance is
        // set for warehouse sessions.
        EditVisitOutletSession session = mSessionList.get(groupPosition).get(childPosition);
        holder.mTitle.setText(session.date);

        return convertView;
    }

    @Override
    public EventWarehouseModel getGroup(int groupPosition) {
        return mWarehouseList.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the hash of the warehouse id string.
        return mWarehouseList.get(groupPosition).mW_Id.hashCode();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(mContext);
            convertView = infalInflater.inflate(R.layout.item_territory_audit_expandable_parent_group, null);

            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        EventWarehouseModel event = mWarehouseList.get(groupPosition);

        int parentblue = android.R.color.black;
        if (!mNewVisit) {
            int expand = 0;

            // The open state is looked up by mW_Id itself, so setExpanded must receive that same
            // id for the icon to match.
            if (getChildrenCount(groupPosition) > 0 && mExpanded.containsKey(event.mW_Id)) {
                expand = R.drawable.svm_ic_collapse_small;
                parentblue = android.R.color.holo_blue_light;
            } else if (getChildrenCount(groupPosition) > 0 && !mExpanded.containsKey(event.mW_Id)) {
                expand = R.drawable.svm_ic_expand_small;
                parentblue = android.R.color.holo_blue_light;
            }

            if (getChildrenCount(groupPosition) != 0) {
                holder.mExpandIcon.setImageResource(expand);
                holder.mExpandIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mExpandIcon.setVisibility(View.INVISIBLE);
            }
        }

        // Only the title and its color are bound. No address or last-sold indicator is set for
        // warehouses.
        holder.mTitle.setTextColor(mContext.getResources().getColor(parentblue));
        holder.mTitle.setText(event.mName);
        return convertView;
    }
}
