/*
 * Lists events by name for the pick-an-event dialogs of the visits board and the event map. With
 * a selection list the rows are checkable and show whether their event id is in it; the caller
 * changes the list and calls notifyDataSetChanged.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.EventModel;

import java.util.List;

public class EventsArrayAdapter extends BaseAdapter {

    private final Context mContext;
    private List<EventModel> mItems;
    private final List<String> mSelectedEvents;

    public EventsArrayAdapter(Context context, List<EventModel> items) {
        this(context, items, null);
    }

    public EventsArrayAdapter(Context context, List<EventModel> items, List<String> selectedEvents) {
        mContext = context;
        mItems = items;
        mSelectedEvents = selectedEvents;
    }

    public void setItems(List<EventModel> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public EventModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(mSelectedEvents != null
                    ? android.R.layout.simple_list_item_multiple_choice
                    : android.R.layout.simple_list_item_1, parent, false);
        }
        EventModel event = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(event.mName);
        if (mSelectedEvents != null)
            ((CheckedTextView) view.findViewById(android.R.id.text1)).setChecked(mSelectedEvents.contains(event.mEventId));
        return view;
    }
}
