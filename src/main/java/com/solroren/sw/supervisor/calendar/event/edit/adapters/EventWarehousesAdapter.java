/*
 * Shows the rows held by a DbEventWarehouses command as checkable items, changes the caller's
 * selection map in place on each tap, and then redraws. The rows come from the command's current
 * items at construction. They are reloaded with the list state's search and sort only when
 * update() is called.
 */
package com.solroren.sw.supervisor.calendar.event.edit.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.solroren.sw.supervisor.calendar.db.DbEventItems;
import com.solroren.sw.supervisor.calendar.db.EventWarehouseModel;
import com.solroren.sw.supervisor.calendar.event.edit.adapters.helpers.WarehouseListStateHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Warehouses of the user's org structure for an event: a row is checked when its id is in the
 * selection map (id -> name), and a tap adds or removes it. In single-select mode a tap on an
 * unchecked row replaces the selection.
 */
public class EventWarehousesAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final DbEventItems.DbEventWarehouses mCmd;
    private final String mEventId;
    private List<EventWarehouseModel> mItems = new ArrayList<>();
    private HashMap<String, String> mSelected = new HashMap<>();
    private WarehouseListStateHelper mListState;
    private boolean mIsMultiselect;

    public EventWarehousesAdapter(Context context, DbEventItems.DbEventWarehouses cmd, String eventId) {
        mInflater = LayoutInflater.from(context);
        mCmd = cmd;
        mEventId = eventId;
        mItems = cmd.getItems();
    }

    public EventWarehousesAdapter setMultiselect(boolean isMultiselect) {
        mIsMultiselect = isMultiselect;
        return this;
    }

    public EventWarehousesAdapter setSelectedWarehouses(HashMap<String, String> selected) {
        // The map is kept by reference, not copied, so every tap changes the caller's map
        // directly.
        mSelected = selected;
        notifyDataSetChanged();
        return this;
    }

    public EventWarehousesAdapter setListStateHolder(WarehouseListStateHelper listState) {
        mListState = listState;
        return this;
    }

    /** Reloads the rows with the list state's search and sort. */
    public void update() {
        // Passes whatever list state holder was set, or null if setListStateHolder was never
        // called.
        mCmd.update(mListState, mEventId);
        mItems = mCmd.getItems();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public EventWarehouseModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The layout is chosen only when a view is inflated, and a recycled view keeps the mode it
        // was created with, so setMultiselect must come before any rows are drawn.
        CheckedTextView view = (CheckedTextView) (convertView != null ? convertView : mInflater.inflate(
                mIsMultiselect ? android.R.layout.simple_list_item_multiple_choice : android.R.layout.simple_list_item_single_choice,
                parent, false));
        EventWarehouseModel item = getItem(position);
        // A null or empty address leaves just the name; otherwise the address goes on a second
        // line.
        view.setText(item.mAddress == null || item.mAddress.isEmpty() ? item.mName : item.mName + "\n" + item.mAddress);
        view.setChecked(mSelected.containsKey(item.mW_Id));
        view.setOnClickListener(v -> {
            // remove returns null only when the id was absent, so one call both unchecks a chosen
            // row and detects an unchosen one. In single mode a tap on the chosen row empties the
            // selection, and a tap on another row clears the selection and picks that row.
            if (mSelected.remove(item.mW_Id) == null) {
                if (!mIsMultiselect)
                    mSelected.clear();
                mSelected.put(item.mW_Id, item.mName);
            }
            notifyDataSetChanged();
        });
        return view;
    }
}
