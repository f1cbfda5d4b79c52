/*
 * Collects the visible IIconButtons once, board items in array order and then plugin items, and
 * renders each into a mainboard_grid_button cell. The set of cells is fixed at construction, while
 * enabled state, icon, title and badge are asked of each button again on every getView.
 */
package com.solroren.sw.SWE.main_board;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.plugin.IconButtonModel;
import com.solroren.sw.pluginApi.IIconButton;

import java.util.ArrayList;
import java.util.List;

/**
 * Cells of the main-board grid (supervisor mode): the visible board buttons in the given order,
 * then the visible buttons that plugins added. Visibility is read once, when the adapter is built.
 */
public class GridButtonAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<IIconButton> mItems = new ArrayList<>();

    public GridButtonAdapter(Context context, IconButtonModel[] boardItems, List<IIconButton> pluginItems) {
        mContext = context;
        for (IconButtonModel item : boardItems) {
            if (item.isVisible()) {
                mItems.add(item);
            }
        }
        for (IIconButton item : pluginItems) {
            if (item.isVisible()) {
                mItems.add(item);
            }
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public IIconButton getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The button's own id; BaseAdapter's hasStableIds stays false.
        return mItems.get(position).getButtonId();
    }

    @Override
    public boolean isEnabled(int position) {
        // Read on every call, so the grid refuses clicks on a button disabled after construction.
        return mItems.get(position).isEnabled();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mainboard_grid_button, parent, false);
        }
        IIconButton item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageDrawable(item.getIcon(mContext));
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle(mContext));

        // hasBadge goes first: some buttons count their badge number while answering it.
        TextView badge = convertView.findViewById(R.id.badge);
        // A badge shows only for a positive number; zero or negative hides it. getBadgeNumber is
        // called a second time below.
        if (item.hasBadge() && item.getBadgeNumber() > 0) {
            badge.setText(String.valueOf(item.getBadgeNumber()));
            // 0 means no background resource, and the badge keeps its current background.
            if (item.getBadgeBackground() != 0) {
                badge.setBackgroundResource(item.getBadgeBackground());
            }
            badge.setVisibility(View.VISIBLE);
        } else {
            // GONE on every recycled cell, so a badge from an earlier item does not stay.
            badge.setVisibility(View.GONE);
        }
        // Sets the cell's look; click handling uses isEnabled above.
        convertView.setEnabled(item.isEnabled());
        return convertView;
    }
}
