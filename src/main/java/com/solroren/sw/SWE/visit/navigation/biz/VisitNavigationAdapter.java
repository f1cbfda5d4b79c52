/*
 * Feeds the visit navigation drawer list. setData wraps the caller's activity models between fake
 * rows: VISIT first, then, unless in quick-order mode, VISIT_PHOTO and, when the user profile
 * includes the telegram screen, TELEGRAM. getView draws fake rows as labels with dividers, and
 * real rows by their title, visit state and selection. setSelectedPosition marks a row, makes the
 * following activity available and redraws.
 */
package com.solroren.sw.SWE.visit.navigation.biz;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.main_board.EMainBoard;
import com.solroren.sw.SWE.main_board.db.DbUserProfilesScreenDetails;

import java.util.ArrayList;
import java.util.List;

public class VisitNavigationAdapter extends BaseAdapter {
    /**
     * Holder for View
     */
    private class ViewHolder {
        public View row;
        public TextView labelView;
        public View divider;
    }

    public static final int DEFAULT_SELECTED_INDEX = -1;
    // data list
    private List<Object> mActivityList;

    /**
     * Row index of the highlighted activity, -1 when none; compared directly with int positions in
     * getView.
     */
    private long mSelectedPosition = DEFAULT_SELECTED_INDEX;
    /**
     * In quick-order mode VISIT_PHOTO and TELEGRAM are never added, so these stay -1.
     */
    private int mContentActivityIndex = -1;
    private int mTelegramIndex = -1;

    // context for inflating views
    private Context mContext;
    private boolean mIsQuickOrder;

    public VisitNavigationAdapter(Context context, boolean isQuickOrder) {
        this.mContext = context;
        mActivityList = new ArrayList<>();
        this.mIsQuickOrder = isQuickOrder;
    }

    @Override
    public int getCount() {
        return mActivityList.size();
    }

    /**
     * Every call rebuilds the list from scratch. TELEGRAM is only ever appended right after
     * VISIT_PHOTO, so in quick-order mode the list is VISIT followed by the given activities only.
     * Items other than FakeActivity values must be BizNavigator.ActivityModel, because getView and
     * unlockNextActivity cast them.
     */
    public void setData(List<? extends Object> activityList) {
        mActivityList.clear();
        mActivityList.add(FakeActivity.VISIT);
        mActivityList.addAll(activityList);
        if(!mIsQuickOrder) {
            mActivityList.add(FakeActivity.VISIT_PHOTO);
            List<String> availableProfileList = DbUserProfilesScreenDetails.getProfilesDetailsList();

            if(availableProfileList.contains(EMainBoard.TELEGRAM.getDetailName())) {
                mActivityList.add(FakeActivity.TELEGRAM);
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return mActivityList.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        Resources res = mContext.getResources();
        String entry = "";

        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(mContext);
            convertView = layoutInflater.inflate(R.layout.main_board_drawer_visit_row,
                    viewGroup, false);
            holder = new ViewHolder();

            holder.row = convertView;
            holder.labelView = (TextView) convertView.findViewById(R.id.title);
            holder.divider = convertView.findViewById(R.id.divider);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows keep the look of whatever they showed before, so divider, background and
        // text color are reset on every bind before the row-specific settings.
        holder.divider.setVisibility(View.GONE);
        holder.row.setBackgroundResource(R.drawable.c__ab_items_selector);
        holder.labelView.setTextColor(res.getColor(R.color._color_black_950));
        if (mActivityList.get(position) instanceof FakeActivity) {
            switch ((FakeActivity) mActivityList.get(position)) {
                case VISIT:
                    entry = res.getString(R.string.target_activity_title_visit);
                    break;
                case VISIT_PHOTO:
                    // The photo and telegram positions are recorded only when these rows are
                    // drawn. Until then isContentActivity and isTelegramActivity see -1.
                    mContentActivityIndex = position;
                    entry =  res.getString(R.string.label_visit_photo);
                    holder.divider.setVisibility(View.VISIBLE);
                    break;
                case TELEGRAM:
                    mTelegramIndex = position;
                    entry = res.getString(R.string.telegram_title);
                    // Hides the divider when the row above is also a fake row; lists built by
                    // setData always put VISIT_PHOTO there, so the divider stays hidden for them.
                    holder.divider.setVisibility(position > 0 && mActivityList.get(position - 1) instanceof FakeActivity ? View.GONE : View.VISIBLE);
                    break;
            }
        } else {
            BizNavigator.Model model = ((BizNavigator.ActivityModel) mActivityList.get(position)).getModel();
            // A non-null title wins; otherwise the titleRes string resource is used.
            entry = model.title == null ? res.getString(((BizNavigator.ActivityModel) mActivityList.get(position)).getModel().titleRes): model.title;
            // visit state 2: activity is unavailable
            if (((BizNavigator.ActivityModel) mActivityList.get(position)).getVisitState() == 2) {
                holder.row.setBackgroundResource(R.color._activity_unavailable);
                holder.labelView.setTextColor(res.getColor(R.color.gray));
            } else {
                // Only available rows can show the selection highlight; an unavailable row stays
                // grey even when selected.
                holder.row.setBackgroundResource(position == mSelectedPosition ? R.color._color_black_75 : R.drawable.c__ab_items_selector);
                holder.labelView.setTextColor(res.getColor(position == mSelectedPosition ? R.color._color_blue :  R.color._color_black_950));
            }
        }
        holder.labelView.setText(entry);

        return convertView;
    }

    /**
     * Changing the next row's state before notifyDataSetChanged lets the redraw show both the new
     * highlight and the unlocked row.
     */
    public void setSelectedPosition(int index) {
        mSelectedPosition = index;
        unlockNextActivity(index);
        notifyDataSetChanged();
    }

    /**
     * Sets the row after index to state 3, except for index 0 and the last ignoredItemCount
     * positions. For example, with [VISIT, A, B, PHOTO, TELEGRAM] and TELEGRAM in the list, 3
     * positions are excluded. Index 1 unlocks B, while index 2 changes nothing.
     */
    private void unlockNextActivity(int index) {
        // The excluded tail covers the fake rows after the activities, so index + 1 never points
        // at VISIT_PHOTO or TELEGRAM, which could not be cast to ActivityModel; index > 0 means
        // selecting the VISIT row unlocks nothing.
        int ignoredItemCount = mIsQuickOrder ? 1 : 2;
        if (mActivityList.contains(FakeActivity.TELEGRAM))
            ignoredItemCount++;
        // visit state 3: next activity becomes available
        if (index > 0 && mActivityList.size() > index + 1
                && index < mActivityList.size() - ignoredItemCount)
            ((BizNavigator.ActivityModel)mActivityList.get(index + 1))
                    .setVisitState(3);
    }

    /**
     * Compares against the position last recorded by getView, so the answer tracks the drawn list
     * rather than the data set.
     */
    public boolean isContentActivity(long position) {
       return mContentActivityIndex == position;
    }

    public boolean isTelegramActivity(long position) {
       return mTelegramIndex == position;
    }

    public long getSelectedPosition() {
        return mSelectedPosition;
    }
}
