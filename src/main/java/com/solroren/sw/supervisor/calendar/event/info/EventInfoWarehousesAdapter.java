/*
 * Lists an event's warehouses from a query command. The adapter keeps the command, reads its items
 * at construction and after each update, and turns row gestures into calls on two optional
 * listeners. Both setters return the adapter so they can be chained after the constructor. A
 * listener left unset makes its gesture do nothing.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventInfoWarehouseModel;

import java.util.List;

/**
 * Warehouses of an event on the event info screen. A click on a row starts (or, when it was
 * visited, edits) the warehouse session; a long click shows its sessions.
 */
public class EventInfoWarehousesAdapter extends BaseAdapter {

    public interface OnStartVisitSelectedListener {
        /**
         * sessionId is null when the warehouse has no session yet, and isVisited is then false.
         */
        void onStartVisit(String warehouseId, boolean isVisited, String sessionId);
    }

    public interface OnSessionSelectedListener {
        void onSessionSelected(String warehouseId);
    }

    private final Context mContext;
    private final DbEventInfoItems.EventWarehousesCmd mCmd;
    private final boolean mIsTodayEvent;
    private List<EventInfoWarehouseModel> mItems;
    private OnStartVisitSelectedListener mOnStartVisitSelectedListener;
    private OnSessionSelectedListener mOnSessionSelectedListener;

    public EventInfoWarehousesAdapter(Context context, DbEventInfoItems.EventWarehousesCmd cmd, boolean isTodayEvent) {
        mContext = context;
        mCmd = cmd;
        mIsTodayEvent = isTodayEvent;
        mItems = cmd.getItems();
    }

    public EventInfoWarehousesAdapter setOnStartVisitSelectedListener(OnStartVisitSelectedListener listener) {
        mOnStartVisitSelectedListener = listener;
        return this;
    }

    public EventInfoWarehousesAdapter setOnSessionSelectedListener(OnSessionSelectedListener listener) {
        mOnSessionSelectedListener = listener;
        return this;
    }

    /**
     * Reruns the command with the given event, selection and order, then takes its fresh items and
     * redraws the list.
     */
    public void update(String eventId, String selection, String orderBy) {
        mCmd.update(eventId, selection, orderBy);
        mItems = mCmd.getItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public EventInfoWarehouseModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
        EventInfoWarehouseModel item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.mName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.mLastSession == null ? "" : item.mLastSession);
        // A warehouse counts as visited when it has a session id. Item and isVisited are captured
        // per bind, so the listeners set on a recycled row replace those of the position it showed
        // before.
        boolean isVisited = item.mSessionId != null;
        // For example, a visited warehouse of today's event whose session can't be edited ignores
        // the click. An unvisited one starts a visit with a null session id.
        convertView.setOnClickListener(v -> {
            // Only today's event can be executed; a visited warehouse needs an editable session.
            if (mOnStartVisitSelectedListener != null && mIsTodayEvent && (!isVisited || item.mCanEditSession))
                mOnStartVisitSelectedListener.onStartVisit(item.mW_Id, isVisited, item.mSessionId);
        });
        convertView.setOnLongClickListener(v -> {
            // Returning false when no listener is set leaves the long click unconsumed, so the
            // platform's default handling still runs.
            if (mOnSessionSelectedListener == null)
                return false;
            mOnSessionSelectedListener.onSessionSelected(item.mW_Id);
            return true;
        });
        return convertView;
    }
}
