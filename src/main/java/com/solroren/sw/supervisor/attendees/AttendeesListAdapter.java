/*
 * Shows attendee models as rows built in code: a check box, the short name and an info button.
 * Each time a row is bound, its checked state is read from the owning fragment's
 * selected-attendees map, so the adapter keeps no selection of its own. Row and info-button clicks
 * go to the two optional OnItemClick callbacks, with the row's position.
 */
package com.solroren.sw.supervisor.attendees;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.attendees.AttendeeModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Attendees to choose from: a row is checked when the fragment's selection holds its id. A tap on
 * the row toggles the choice, the info button opens the attendee's details.
 */
public class AttendeesListAdapter extends BaseAdapter {

    public interface OnItemClick {
        void onClick(View view, int position);
    }

    /**
     * getSelectedAttendees() is keyed by attendee id; a row is checked when its mId is a key.
     */
    private final AttendeesListFragment mFragment;
    private List<AttendeeModel> mItems;
    private OnItemClick mOnItemClick;
    private OnItemClick mOnMoreItemClick;

    public AttendeesListAdapter(AttendeesListFragment fragment, List<AttendeeModel> items) {
        mFragment = fragment;
        // A null list becomes an empty one, so getCount and getItem never see null.
        mItems = items == null ? new ArrayList<>() : items;
    }

    public void setItems(List<AttendeeModel> items) {
        mItems = items == null ? new ArrayList<>() : items;
        notifyDataSetChanged();
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        mOnItemClick = onItemClick;
    }

    public void setOnMoreItemClick(OnItemClick onMoreItemClick) {
        mOnMoreItemClick = onMoreItemClick;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public AttendeeModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they change when setItems replaces the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast holds because every row made here is a LinearLayout. Its children are, in
        // order, the check box at 0, the name at 1 and the info button at 2, and the binding below
        // relies on that order.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            CheckBox checkBox = new CheckBox(parent.getContext());
            // The check box takes neither clicks nor focus, so a tap reaches the row's listener.
            // The box only changes when the row is bound again.
            checkBox.setClickable(false);
            checkBox.setFocusable(false);
            row.addView(checkBox);
            TextView name = new TextView(parent.getContext());
            row.addView(name, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
            ImageButton more = new ImageButton(parent.getContext());
            more.setImageResource(android.R.drawable.ic_menu_info_details);
            // Without focus on the button, the list row stays clickable.
            more.setFocusable(false);
            row.addView(more);
        }
        AttendeeModel item = getItem(position);
        ((CheckBox) row.getChildAt(0)).setChecked(mFragment.getSelectedAttendees().containsKey(item.mId));
        ((TextView) row.getChildAt(1)).setText(item.mShortName);
        final View rowView = row;
        // Both listeners are set again on every bind, because a recycled row would otherwise keep
        // the old captured position.
        row.setOnClickListener(v -> {
            // A null callback means the click is ignored.
            if (mOnItemClick != null)
                mOnItemClick.onClick(rowView, position);
        });
        row.getChildAt(2).setOnClickListener(v -> {
            if (mOnMoreItemClick != null)
                mOnMoreItemClick.onClick(v, position);
        });
        return row;
    }
}
