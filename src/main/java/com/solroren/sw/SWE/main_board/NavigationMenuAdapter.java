package com.solroren.sw.SWE.main_board;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;

/**
 * Rows of the main-board drawer. The items, the flags and the badge counts are read back from the
 * controller on every redraw, so notifyDataSetChanged shows a rebuilt list. While the working day
 * blocks the board (isNeedToDisable), every row but the working day is disabled.
 */
public class NavigationMenuAdapter extends BaseAdapter {

    private final ToolbarActivity mContext;
    private final MainMenuController mController;
    private int mSelectedPosition = -1;

    public NavigationMenuAdapter(ToolbarActivity context, MainMenuController controller) {
        mContext = context;
        mController = controller;
    }

    public int getSelectedPosition() {
        return mSelectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        mSelectedPosition = selectedPosition;
    }

    @Override
    public int getCount() {
        return mController.getNavigationMenuItems().size();
    }

    @Override
    public Object getItem(int position) {
        return mController.getNavigationMenuItems().get(position);
    }

    @Override
    public long getItemId(int position) {
        return mController.getNavigationMenuItems().get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mainboard_drawer_row, parent, false);
        }
        NavItem item = (NavItem) getItem(position);
        ((ImageView) convertView.findViewById(R.id.icon)).setImageResource(item.getIcon());
        ((TextView) convertView.findViewById(R.id.title)).setText(item.getTitle());

        TextView badge = convertView.findViewById(R.id.badge);
        if (item.hasBadge()) {
            Integer count = mController.getBadgeCountMap().get(item.getId());
            badge.setText(String.valueOf(count));
            badge.setVisibility(View.VISIBLE);
        } else {
            badge.setVisibility(View.GONE);
        }

        boolean enabled = !mController.isNeedToDisable() || item.getId() == R.id.mainboard_item_working_day;
        convertView.setEnabled(enabled);
        convertView.setAlpha(enabled ? 1f : 0.4f);
        convertView.setActivated(position == mSelectedPosition);
        return convertView;
    }

    /**
     * One drawer entry: the menu item id, its title and icon resources, and the tag (the
     * EMainBoard detail name) under which its fragment is kept.
     */
    public static class NavItem {
        private final int mId;
        private final int mTitle;
        private final int mIcon;
        private final String mTag;

        public NavItem(int id, int title, int icon, String tag) {
            mId = id;
            mTitle = title;
            mIcon = icon;
            mTag = tag;
        }

        public int getId() {
            return mId;
        }

        public int getTitle() {
            return mTitle;
        }

        public int getIcon() {
            return mIcon;
        }

        public String getTag() {
            return mTag;
        }

        public boolean hasBadge() {
            return false;
        }
    }
}
