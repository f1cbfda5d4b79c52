/*
 * Adapts a list of InaccessibleReasonModel items for a spinner-style widget. The closed view shows
 * only the reason text, while each dropdown row also has a radio button that is checked for the
 * position last passed to setSelectedPosition. Row ids are the models' mId values, and
 * getReasonIndex maps such an id back to a position so a caller can preselect an item.
 */
package com.solroren.sw.supervisor.calendar.event.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.event.InaccessibleReasonModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class InaccesibleReasonsArrayAdapter extends EntityListAdapter<InaccessibleReasonModel> {

    /**
     * Position whose dropdown radio is checked. The start value of -1 matches no row, so nothing
     * is checked until setSelectedPosition is called.
     */
    private int mSelectedPosition = -1;

    public InaccesibleReasonsArrayAdapter(Context context, List<InaccessibleReasonModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // A fresh row is inflated on each call, and its holder is stored in the plain tag so
        // bindView can reuse the looked-up TextView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_inaccesiblereason, null);
        ViewHolder viewHolder = new ViewHolder(view);
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        InaccessibleReasonModel reason = getItem(position);
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        viewHolder.mTitle.setText(reason.mReason);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolderDropDown viewHolder;
        // Recycled dropdown rows carry a ViewHolderDropDown in their tag, so they must have been
        // created by this method for the cast to hold.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_inaccesiblereason_dropdown, null);
            viewHolder = new ViewHolderDropDown(view);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolderDropDown) view.getTag();
        }
        InaccessibleReasonModel reason = getItem(position);
        // The check is reset on every bind so a recycled row does not keep an old state. For
        // example, with mSelectedPosition 2 only row 2 is checked.
        viewHolder.mStatus.setChecked(position == mSelectedPosition);
        viewHolder.mTitle.setText(reason.mReason);
        return view;
    }

    public void setSelectedPosition(int selectedPosition) {
        // Only dropdown rows bound after this call see the new value, because nothing here asks
        // the widget to redraw.
        mSelectedPosition = selectedPosition;
    }

    /**
     * Linear scan for the first item whose mId equals reasonId. When none matches it falls back to
     * 0, so for ids [5, 9, 12] the result is 1 for 9 and 0 for both 5 and 7.
     */
    public int getReasonIndex(int reasonId) {
        int position = 0;
        for (int i = 0, count = getCount(); i < count; i++) {
            if (reasonId == getItem(i).mId) {
                position = i;
                break;
            }
        }
        return position;
    }

    private static class ViewHolderDropDown {
        private final TextView mTitle;
        private final RadioButton mStatus;

        public ViewHolderDropDown(View view) {
            mTitle = view.findViewById(R.id.item_inaccessible_title);
            mStatus = view.findViewById(R.id.item_inaccessible_status);
        }
    }

    private static class ViewHolder { //inner class to optimize work of ListView
        private final TextView mTitle;

        public ViewHolder(View view) {
            mTitle = view.findViewById(R.id.item_inaccessible_title);
        }
    }

    @Override
    public long getItemId(int position) {
        // The row id is the same mId field that getReasonIndex matches against.
        return getItem(position).mId;
    }
}
