package com.solroren.sw.SWE.visit.summary;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;

import java.util.ArrayList;

/**
 * Rows of the summary dialog: every value of the summary in key order. In setup mode each row
 * has a check box that picks the values shown in the summary bar; the picks are kept here until
 * reSetFavoriteItems applies them. The highlighted key's value is drawn in the warning colour.
 */
public class SummaryAdapter extends BaseAdapter {
    private final LayoutInflater mInflater;
    private final SummaryData mSummaryData;
    private final boolean mIsSetup;
    private final ArrayList<Integer> mFavoriteItems;

    public SummaryAdapter(Context context, SummaryData summaryData, boolean isSetup) {
        mInflater = LayoutInflater.from(context);
        mSummaryData = summaryData;
        mIsSetup = isSetup;
        mFavoriteItems = new ArrayList<>(summaryData.getFavoriteItems());
    }

    /**
     * The keys picked so far.
     */
    public ArrayList<Integer> getFavoriteItems() {
        return mFavoriteItems;
    }

    /**
     * Makes the picked keys the summary's choice (also stored in the preferences) and returns the
     * summary.
     */
    public SummaryData reSetFavoriteItems() {
        mSummaryData.reSetNewFavoriteItem(mFavoriteItems);
        return mSummaryData;
    }

    @Override
    public int getCount() {
        return mSummaryData.getEntries().size();
    }

    @Override
    public SummaryDataEntry getItem(int position) {
        return mSummaryData.getEntries().valueAt(position);
    }

    @Override
    public long getItemId(int position) {
        return mSummaryData.getEntries().keyAt(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_summary_dialog, parent, false);
        }
        final int key = mSummaryData.getEntries().keyAt(position);
        SummaryDataEntry entry = getItem(position);

        ImageView icon = convertView.findViewById(R.id.item_summary_dialog_icon);
        if (entry.getIcon() != 0) {
            icon.setImageResource(entry.getIcon());
            icon.setVisibility(View.VISIBLE);
        } else {
            icon.setVisibility(View.INVISIBLE);
        }
        ((TextView) convertView.findViewById(R.id.item_summary_dialog_label)).setText(entry.getLabel());
        TextView value = convertView.findViewById(R.id.item_summary_dialog_value);
        value.setText(entry.getValue());
        value.setTextColor(convertView.getResources().getColor(key == mSummaryData.getHighlightedPos()
                ? R.color.red : R.color._color_black_950));

        CheckBox check = convertView.findViewById(R.id.item_summary_dialog_check);
        check.setVisibility(mIsSetup ? View.VISIBLE : View.GONE);
        check.setOnCheckedChangeListener(null);
        check.setChecked(mFavoriteItems.contains(key));
        check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                if (!mFavoriteItems.contains(key)) {
                    mFavoriteItems.add(key);
                }
            } else {
                mFavoriteItems.remove(Integer.valueOf(key));
            }
        });
        return convertView;
    }
}
