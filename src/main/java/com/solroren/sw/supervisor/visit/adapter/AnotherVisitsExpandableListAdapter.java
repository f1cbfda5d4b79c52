/*
 * Shows supervisor events without outlets as expandable groups, each listing the outlets or
 * warehouses attached to it as children. Group rows show the event state: an execute button, an
 * edit button and the last session date. These appear only for events with no attached outlets.
 * Taps on them are handled here and forwarded to the EventExecutionListener. Child lists are
 * fetched from DbSvmVisit in getChildrenCount and cached per group position. getChild,
 * getChildView and getChildrenForGroup read that cache, so a group's count must have been
 * requested before its children are read. The title colours captured from the first group row are
 * reused to paint non-highlighted rows.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.AnotherVisitModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.supervisor.visit.db.DbSvmVisit;
import com.solroren.sw.supervisor.visit.db.ListState;
import com.solroren.sw.supervisor.visit.model.EventWithoutOutletsModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AnotherVisitsExpandableListAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    /**
     * Default title colours, taken from the first bound group row; executed events paint the title
     * blue, and this is how a recycled row gets its normal colour back. It stays null until a
     * group row has been bound, and getChildView depends on it being set.
     */
    protected ColorStateList mColorState;

    protected final Context mContext;
    protected EventExecutionListener mExecution;

    protected List<EventWithoutOutletsModel> mAnotherEvents;
    /**
     * Children per group position, filled only by getChildrenCount; getChild, getChildView and
     * getChildrenForGroup read this and fail for a group whose count was never requested.
     */
    protected SparseArray<List<AnotherVisitModel>> mOutletsForAnotherEvents;
    protected ListState mListState;

    public interface EventExecutionListener {
        /**
         * Notification about user wants to execute selected supervisor event
         *
         * @param event selected supervisor event for execution
         */
        void startEventExecution(EventWithoutOutletsModel event);

        /**
         * Start editing of selected event
         *
         * @param eventId id of the event
         * @param eventName name of event
         */
        void startEditingEvent(String eventId, String eventName);
    }


    public AnotherVisitsExpandableListAdapter(List<EventWithoutOutletsModel> anotherEvents,
            Context context, EventExecutionListener execution, ListState listState) {
        mAnotherEvents = anotherEvents;
        mContext = context;
        mExecution = execution;
        mOutletsForAnotherEvents = new SparseArray<>();
        mListState = listState;
    }

    /**
     * Only the group list is replaced; cached children for old positions stay until
     * getChildrenCount reloads them.
     */
    public void setItems(List<EventWithoutOutletsModel> anotherEvents) {
        mAnotherEvents = anotherEvents;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mAnotherEvents.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Queries the database on every call rather than reusing the cache. The result is always
        // fresh, and the stored list for this position is overwritten.
        List<AnotherVisitModel> data;
        EventWithoutOutletsModel eventModel = mAnotherEvents.get(groupPosition);
        // An item type id of 0 selects outlets; any other value selects warehouses, matching the
        // icon choice in getGroupView.
        if (eventModel.mItemTypeId == 0) {
            data = DbSvmVisit.getOutletsForAnotherEvent(eventModel.mEventId, mListState);
        } else {
            data = DbSvmVisit.getWarehousesForAnotherEvent(eventModel.mEventId, mListState);
        }
        mOutletsForAnotherEvents.put(groupPosition, data);
        return data.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mAnotherEvents.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mOutletsForAnotherEvents.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, so they change when the list order changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolderGroup holder;
        if (convertView != null)
            holder = (ViewHolderGroup) convertView.getTag();
        else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_visit, null);
            holder = new ViewHolderGroup(convertView);
            convertView.setTag(holder);
        }

        EventWithoutOutletsModel outlet = (EventWithoutOutletsModel) getGroup(groupPosition);

        // Warehouse events get the warehouse header icon instead of the outlet icon; the indicator
        // is shown only when the event has outlets attached.
        int outletIconResource = R.drawable._ic_outlet;
        if (outlet.mItemTypeId != 0) {
            outletIconResource = R.drawable._ic_header_warehouse;
        }

        holder.mOutletIndicator.setImageResource(outletIconResource);
        holder.mOutletIndicator.setVisibility(outlet.mNumberOfOutlets > 0 ? View.VISIBLE : View.INVISIBLE);

        holder.mExecuteButton.setOnClickListener(this);
        // An event can be started from the list only when nothing is attached to it and its model
        // marks it ready.
        holder.mExecuteButton.setEnabled(outlet.mNumberOfOutlets == 0 && outlet.mIsReadyToExecute);
        // Editing is offered only for editable events with no attached outlets; the group position
        // is stored under a keyed tag so onClick can find the event again.
        holder.mEditEvent.setVisibility(((outlet.mCanEdit) && (outlet.mNumberOfOutlets == 0)) ? View.VISIBLE : View.INVISIBLE);
        holder.mEditEvent.setTag(R.id.another_visit_event_group_id, groupPosition);
        holder.mEditEvent.setOnClickListener(this);

        // GONE rather than INVISIBLE, so rows without a last session do not reserve space for the
        // date.
        holder.mLastSessionDate.setVisibility(((outlet.mLastSession != null) && (outlet.mNumberOfOutlets == 0))
                ? View.VISIBLE
                : View.GONE);
        holder.mLastSessionDate.setText(outlet.mLastSession);

        holder.mTitle.setText(outlet.mName);

        // Captured once, before any blue is applied, so later rows can be reset to the theme
        // colour.
        if (mColorState == null)
            mColorState = holder.mTitle.getTextColors();

        if (outlet.mIsEventExecuted) {
            // The theme-aware getColor overload exists only from Android M; older versions use the
            // single-argument form.
            holder.mTitle.setTextColor(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    ? mContext.getResources().getColor(R.color._color_blue, mContext.getTheme())
                    : mContext.getResources().getColor(R.color._color_blue));
            holder.mOutletIndicator
                    .setColorFilter(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                            ? mContext.getResources().getColor(R.color._color_blue, mContext.getTheme())
                            : mContext.getResources().getColor(R.color._color_blue));
        } else {
            // Both title and icon are reset on the non-executed branch, because a recycled row may
            // still carry blue from an executed event.
            holder.mTitle.setTextColor(mColorState);
            holder.mOutletIndicator.clearColorFilter();
        }

        // The plain tag holds the group position read back in onClick for the execute button.
        holder.mExecuteButton.setTag(groupPosition);
        holder.mExpandableIcon.setVisibility(outlet.mNumberOfOutlets > 0 ? View.VISIBLE : View.INVISIBLE);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
            ViewGroup parent) {

        ViewHolder holder;
        if (convertView != null)
            holder = (ViewHolder) convertView.getTag();
        else {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_another_visit_outlet, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Reads from the cache filled by getChildrenCount, which the list calls before binding
        // children.
        AnotherVisitModel outlet = mOutletsForAnotherEvents.get(groupPosition).get(childPosition);

        // Child rows reuse the group layout ids, so the controls that belong only to groups are
        // hidden.
        holder.mOutletIndicator.setVisibility(View.INVISIBLE);
        holder.mExecuteButton.setVisibility(View.INVISIBLE);
        holder.mExpandableIcon.setVisibility(View.INVISIBLE);

        holder.mTitle.setText(outlet.mName);
        // Visited children are painted blue; others use the default colour of the captured group
        // title colours.
        holder.mTitle.setTextColor(outlet.mWasVisited ? (
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        ? mContext.getResources().getColor(R.color._color_blue, mContext.getTheme())
                        : mContext.getResources().getColor(R.color._color_blue))
                : mColorState.getDefaultColor());

        // The child id and group position are stored on the row under keys, so code holding only
        // the row view can read them back.
        convertView.setTag(R.id.another_visit_outlet_id, outlet.mChildId);
        convertView.setTag(R.id.another_visit_group_id, groupPosition);

        return convertView;
    }


    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.item_event_start: {
                // The execute button's untagged tag holds an Integer group position set in
                // getGroupView.
                int groupPosition = (Integer) v.getTag();
                EventWithoutOutletsModel event = mAnotherEvents.get(groupPosition);

                mExecution.startEventExecution(event);

                break;
            }
            case R.id.item_event_edit:
                // The edit button carries its group position under a dedicated tag key.
                EventWithoutOutletsModel model = (EventWithoutOutletsModel) getGroup((Integer) v.getTag(R.id.another_visit_event_group_id));
                mExecution.startEditingEvent(model.mEventId, model.mName);
                break;
        }

    }

    public List<String> getChildrenForGroup(int groupPosition) {
        // Refreshes every group's cached children first, so the requested group's list is current
        // even if it was never expanded.
        for (int i = 0; i < getGroupCount(); i++)
            getChildrenCount(i);

        List<AnotherVisitModel> data = mOutletsForAnotherEvents.get(groupPosition);

        // A set removes repeated child ids; for example, children with ids a, b, a give two
        // entries.
        Set<String> childrenIds = new HashSet<>();
        for (AnotherVisitModel model : data)
            childrenIds.add(model.mChildId);

        // The returned order is that of the HashSet, not the display order.
        return new ArrayList<>(childrenIds);
    }

    private static class ViewHolder {
        protected final TextView mTitle;
        protected final ImageView mExecuteButton;
        protected final ImageView mOutletIndicator;
        protected final ImageView mExpandableIcon;

        public ViewHolder(View v) {
            mTitle = (TextView) v.findViewById(R.id.item_event_title);
            mExecuteButton = (ImageView) v.findViewById(R.id.item_event_start);
            mOutletIndicator = (ImageView) v.findViewById(R.id.item_event_outlet);
            mExpandableIcon = (ImageView) v.findViewById(R.id.item_event_expand);
        }
    }

    private static class ViewHolderGroup extends ViewHolder {
        private final TextView mLastSessionDate;
        private final ImageView mEditEvent;

        public ViewHolderGroup(View v) {
            super(v);
            mLastSessionDate = (TextView) v.findViewById(R.id.item_event_last_visit);
            mEditEvent = (ImageView) v.findViewById(R.id.item_event_edit);
        }
    }
}
