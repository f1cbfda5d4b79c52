/*
 * Spinner adapter over the out-of-stock reasons (tblGlobalLookup rows of
 * tblOutletDistribution.OutOfStockReason, led by the empty reason -1). In a list row (compact)
 * the closed spinner shows the reason in the small text of the row; on a details screen in the
 * normal spinner text.
 */
package com.solroren.sw.supervisor.distribution;

import android.content.Context;
import android.database.Cursor;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.List;

public class DistributionReasonOOSAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<ReasonModel> mItems;
    private final boolean mIsCompact;

    public DistributionReasonOOSAdapter(Context context, List<ReasonModel> items) {
        this(context, items, false);
    }

    public DistributionReasonOOSAdapter(Context context, List<ReasonModel> items, boolean isCompact) {
        mContext = context;
        mItems = items;
        mIsCompact = isCompact;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return mItems.get(position).mReasonId;
    }

    /**
     * Position of the reason with the given id, or 0 (the empty reason) when it is not listed.
     */
    public int getItemPosition(Integer reasonId) {
        for (int i = 0; i < mItems.size(); i++) {
            if (reasonId != null && reasonId.equals(mItems.get(i).mReasonId))
                return i;
        }
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_item, parent, false));
        view.setText(mItems.get(position).mReasonValue);
        if (mIsCompact)
            view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mContext.getResources().getDimension(R.dimen._text_size_caption));
        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        view.setText(mItems.get(position).mReasonValue);
        return view;
    }

    public static class ReasonModel {
        public Integer mReasonId;
        public String mReasonValue;

        public ReasonModel(Cursor cursor) {
            mReasonId = cursor.getInt(cursor.getColumnIndexOrThrow("ReasonId"));
            mReasonValue = cursor.getString(cursor.getColumnIndexOrThrow("ReasonValue"));
        }
    }
}
