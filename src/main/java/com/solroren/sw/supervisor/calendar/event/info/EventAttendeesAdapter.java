/*
 * Feeds attendee rows to a list view from a list it holds by reference. A null list, whether given
 * to the constructor or to setItems, becomes an empty one, so getCount and getItem never see null.
 * Each row is the platform two-line item, with the name on top and the birthday below.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;

import java.util.ArrayList;
import java.util.List;

/** Attendees of an event on the event info screen: name and birthday. */
public class EventAttendeesAdapter extends BaseAdapter {

    private final Context mContext;
    private List<EventAttendeesAndSessionsModel> mItems;

    public EventAttendeesAdapter(Context context, List<EventAttendeesAndSessionsModel> items) {
        mContext = context;
        mItems = items == null ? new ArrayList<>() : items;
    }

    public void setItems(List<EventAttendeesAndSessionsModel> items) {
        mItems = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public EventAttendeesAndSessionsModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so a row's id changes when setItems brings a differently
        // ordered list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list view passes no recycled one. A recycled row gets
        // both texts rewritten, which is why a null birthday is set to "" rather than left showing
        // the previous attendee's value.
        if (convertView == null)
            convertView = View.inflate(mContext, android.R.layout.simple_list_item_2, null);
        EventAttendeesAndSessionsModel item = getItem(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.attendeeName);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.birthday == null ? "" : item.birthday);
        return convertView;
    }
}
