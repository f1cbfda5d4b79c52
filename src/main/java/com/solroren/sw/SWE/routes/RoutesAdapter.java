/*
 * Feeds an expandable list in which routes are the groups and each route's outlets are the
 * children. The first time a route's children are needed, its outlet list is loaded from DbOutlets
 * using the current search, sort and filter strings, then cached in mItemCollection under the
 * route id as text. The filter setters do not touch that cache; only notifyDataSetChanged empties
 * it, and setGroups and setSelectedPosition both call it, so lists are reloaded with the latest
 * filters on the next draw. Each child row shows the outlet's name and address lines, its visit
 * and content status, and distances from the outlet to the visit's start and finish GPS points.
 */
package com.solroren.sw.SWE.routes;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.route.RouteListModel;
import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.general.outlets_task.tasks_list.GroupIndicatorClickListener;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * ExpandableList adapter to store outlets for routes
 */
public class RoutesAdapter extends BaseExpandableListAdapter {

    /**
     * Starting value for the selected group and child; no row position equals -1, so no row shows
     * the selection indicator until setSelectedPosition is called.
     */
    public static final int UNSELECTED_POSITION = -1;

    /**
     * Divisor used by getOutletDistance to turn meters into kilometers.
     */
    private static final int METERS_PER_ONE_KILOMETER = 1000;
    /**
     * Threshold in meters: distances below it are shown in whole meters, and distances at or above
     * it in kilometers.
     */
    private static final int TEN_KILOMETERS = 10000;

    /**
     * getChildType returns this value for every child, so getChildView always runs this case of
     * its switch.
     */
    private static final int CHILD_VIEW_TYPE_ITEM = 1;
    private static final int CHILD_VIEW_TYPES_COUNT = 2;
    /**
     * Route id passed by getAllOutletsListCmd in place of a real route id, to request outlets
     * across all routes.
     */
    private static final int ROUTE_ALL_OUTLETS = -1;

    /**
     * Keys are String.valueOf(route id). An entry is added on first request and kept, even when
     * its list is empty, until notifyDataSetChanged clears the whole map.
     */
    private HashMap<String, List<OutletListModel>> mItemCollection;     // child
    /**
     * Group positions index straight into this list; setGroups replaces it.
     */
    private List<RouteListModel> mGroupCollection;  // group
    private Context mContext;
    private GroupIndicatorClickListener mGroupIndicatorClickListener;

    //Selected position
    private int mSelectedGroup = UNSELECTED_POSITION;
    /**
     * Compared with mSelectedGroup in getChildView, so at most one row shows mSelectedIndicator.
     */
    private int mSelectedChild = UNSELECTED_POSITION;

    //Outlets List parameters
    private String mSearch;
    /**
     * The filter strings here are passed unchanged to every DbOutlets.createOutletList call and
     * stay null until their setter is called.
     */
    private String mSortOrder;
    private String mCustomFilter;
    private String mFavoritesFilter;
    private String mLastSoldFilter;

    /**
     * constructor
     *
     * @param context                     the current Context
     * @param groupIndicatorClickListener interface for the expanding/collapsing group
     * @param groupCollection             list of routes
     */
    public RoutesAdapter(Context context, GroupIndicatorClickListener groupIndicatorClickListener,
                         List<RouteListModel> groupCollection) {
        mContext = context;
        mGroupCollection = groupCollection; //RouteList
        // Starts empty, so no outlets are loaded until a group's children are first requested.
        mItemCollection = new HashMap<>(10);
        mGroupIndicatorClickListener = groupIndicatorClickListener;
    }

    /**
     * set list of routes
     *
     * @param groupCollection List<RouteListModel> a list of Routes
     */
    public void setGroups(List<RouteListModel> groupCollection){
        mGroupCollection = groupCollection;
        // Also clears the outlet cache, so lists cached for the old routes are dropped.
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return mGroupCollection.size();
    }

    /**
     * Tests only for a null list; an empty, non-null list returns false, whereas isEmpty checks
     * the group count.
     */
    public boolean isGroupEmpty() {
       return this.mGroupCollection == null;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        /* For each group make separate childs list */
        String key = getGroupIdByPos(groupPosition);
        // A null result means this route has not been loaded since the last clear. A loaded empty
        // list is not null, so it is not queried again.
        List<OutletListModel> childList = mItemCollection.get(key);
        if (childList == null) {
            // The same argument list is used in getOutletIdSetByGroupList and
            // getAllOutletsListCmd, so a cached list is the same whichever path loaded it.
            DbOutlets.DbOutletsGetOutletsListCmd cmd = DbOutlets.createOutletList(Long.valueOf(key), 2, true,
                    0L, mSearch, mSortOrder, mCustomFilter, mLastSoldFilter, mFavoritesFilter,
                    false, true);
            childList = cmd.getItems();
            // Stored so that getChild, getChildView and later count calls reuse this list instead
            // of querying again.
            mItemCollection.put(key, childList);
        }
        return childList.size();
    }

    /**
     * @param routeIdList List<String>  a list of Route id
     * @return set of outlets ids
     */
    public Set<Long> getOutletIdSetByGroupList(List<String> routeIdList) {
        // A set, so an outlet that is on several routes is counted once; for example, outlet 42 on
        // routes "5" and "7" yields {42}.
        Set<Long> outletIdSet = new HashSet<>();
        List<OutletListModel> childList;
        // Each key must be a numeric route id as text; Long.valueOf throws NumberFormatException
        // otherwise.
        for (String key : routeIdList) {
            childList = mItemCollection.get(key);
            // Same lazy load as getChildrenCount, so this call also fills the cache for every
            // route id passed in.
            if (childList == null) {
                DbOutlets.DbOutletsGetOutletsListCmd cmd = DbOutlets.createOutletList(Long.valueOf(key), 2, true,
                        0L, mSearch, mSortOrder, mCustomFilter, mLastSoldFilter, mFavoritesFilter,
                        false, true);
                childList = cmd.getItems();
                mItemCollection.put(key, childList);
            }
            for(OutletListModel outletListModel: childList) {
                outletIdSet.add(outletListModel.outletId);
            }
        }
        return outletIdSet;
    }

    /**
     * @return total list of outlets (routeId == -1)
     */
    public DbOutlets.DbOutletsGetOutletsListCmd getAllOutletsListCmd() {
        // Uses the current filter strings, but the result is not stored in mItemCollection.
        return DbOutlets.createOutletList((long) ROUTE_ALL_OUTLETS, 2, true,
                0L, mSearch, mSortOrder, mCustomFilter, mLastSoldFilter, mFavoritesFilter,
                        false, true);
    }

    @Override
    public RouteListModel getGroup(int groupPosition) {
        return mGroupCollection.get(groupPosition);
    }

    @Override
    public OutletListModel getChild(int groupPosition, int childPosition) {
        // Called for its side effect: it loads this route's list into the cache, so the lookup
        // below does not return null.
        getChildrenCount(groupPosition);
        String key = String.valueOf(getGroup(groupPosition).id);
        // childPosition must be below the size that getChildrenCount returned.
        return mItemCollection.get(key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroup(groupPosition).id;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are only positions, so with hasStableIds true an id names a row slot, not a
        // particular outlet.
        return childPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        return getRoutesGroupView(groupPosition, isExpanded, convertView);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final int itemViewType = getChildType(groupPosition, childPosition);
        ChildViewHolder childViewHolder;
        String key = String.valueOf(getGroup(groupPosition).id);
        // Unlike getChild, this reads the cache without loading, so this route's list must already
        // have been loaded through getChildrenCount or getChild.
        OutletListModel child = mItemCollection.get(key).get(childPosition);
        // Passed as the second argument to Round.roundPositive for both the start and finish
        // distances.
        final int pos = 0;

        switch (itemViewType) {
            case CHILD_VIEW_TYPE_ITEM:
                // A recycled view is reused only if it carries a ChildViewHolder tag; otherwise a
                // fresh row is inflated and tagged.
                if (convertView == null || !(convertView.getTag() instanceof ChildViewHolder)) {
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_outletlist_row_new, null);
                    childViewHolder = new ChildViewHolder(convertView);
                    convertView.setTag(childViewHolder);
                }
                childViewHolder = (ChildViewHolder) convertView.getTag();
                //region row data initialisation
                childViewHolder.mOutletNameTextView.setText(child.outletDisplayName);
                // Outlets that have merch data get the brand color; all others get the regular
                // text color.
                childViewHolder.mOutletNameTextView.setTextColor(mContext.getResources().getColor(child.hasMerchHiberData ?
                        R.color._color_brand : R.color.c__text_color_950));

                // hide the second line, or show legal name or delivery address in it
                if (Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 2) {
                    childViewHolder.mOutletAddressTextView.setVisibility(View.GONE);
                } else {
                    childViewHolder.mOutletAddressTextView.setVisibility(View.VISIBLE);
                    // A setting of 1 shows the legal name; any value other than 1 or 2 shows the
                    // delivery address.
                    childViewHolder.mOutletAddressTextView.setText(Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 1 ?
                            child.outletLegalName : child.outletDeliveryAddress);
                }

                // This line depends on a separate setting, so with the previous setting at 0 and
                // this one on, both lines show the delivery address.
                childViewHolder.mAddressTextView.setText(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ?
                        child.outletDeliveryAddress : child.outletAddress);
                // The content icon is shown only when outlet-image content rows exist for this
                // outlet id.
                boolean hasCdbContentRows = DbContent
                        .hasCdbContentRows(String.valueOf(child.outletId),
                                ContentTypes.OutletImages.getValue());
                childViewHolder.mContentStatusImageView.setVisibility(hasCdbContentRows ?
                        View.VISIBLE : View.GONE);
                // The icon shows if the outlet was visited today or has unsynced visits; when both
                // are true, the not-synced image wins.
                childViewHolder.mVisitStatusImageView.setVisibility(child.wasVisitedToday || child.hasNotSyncedVisits ? View.VISIBLE : View.GONE);
                childViewHolder.mVisitStatusImageView.setImageResource(child.hasNotSyncedVisits ?
                        R.drawable._ic_sync_saved_visit_not_synced :
                        R.drawable._ic_sync_saved_visit_synced);
                childViewHolder.mSelectedIndicator.setVisibility(groupPosition == mSelectedGroup
                        && childPosition == mSelectedChild ? View.VISIBLE : View.GONE);
                // The distance badge appears only when GPS is enabled and the outlet was visited
                // today; in every other case it is hidden.
                if (UserPrefs.getObj().USE_GPS.get() && child.wasVisitedToday) {
                    Drawable coordinatesIcon;
                    // Stays empty in every branch except the first, which makes the text size 0
                    // below and leaves only the icon visible.
                    String distance = "";
                    // Green icon: the outlet has coordinates and at least one of the visit's start
                    // or finish points is known.
                    if (child.hasOutletGpsData && (child.hasVisitGpsData || child.hasVisitFinishGpsData)) {
                        coordinatesIcon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_nine);
                        coordinatesIcon.mutate().setColorFilter(new PorterDuffColorFilter(
                                mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                        if (child.hasVisitGpsData) {
                            final double startDistance = Location.distanceBetween(child.outletLatitude,
                                    child.outletLongitude,
                                    child.visitLatitude,
                                    child.visitLongitude);
                            distance = getOutletDistance(Round.roundPositive(startDistance, pos));
                        }
                        if (child.hasVisitFinishGpsData) {
                            final double finishDistance = Location.distanceBetween(child.outletLatitude,
                                    child.outletLongitude,
                                    child.visitFinishLatitude,
                                    child.visitFinishLongitude);
                            // With both points the text is "start / finish", for example "120 m /
                            // 15.3 km" using the string resources' symbols; with only a finish
                            // point the text starts with "/ ".
                            distance += ((distance.length() > 0) ? " " : "") + "/ " + getOutletDistance(Round.roundPositive(finishDistance, pos));
                        }
                        childViewHolder.mOutletDistanceTextView.setText(distance);
                    } else if (child.hasOutletGpsData && !child.hasVisitGpsData && !child.hasVisitFinishGpsData) {
                        // The outlet has coordinates but the visit recorded neither point.
                        coordinatesIcon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                        coordinatesIcon.mutate().setColorFilter(new PorterDuffColorFilter(
                                mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                    } else if ((!child.hasVisitGpsData && !child.hasVisitFinishGpsData)
                            || child.hasOutletGpsData) {
                        // The branches above cover every case where the outlet has coordinates, so
                        // this runs only when the outlet has none and no visit point exists
                        // either.
                        coordinatesIcon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                        coordinatesIcon.mutate().setColorFilter(new PorterDuffColorFilter(
                                mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                    } else {
                        // The outlet has no coordinates, but at least one visit point exists.
                        coordinatesIcon = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                        coordinatesIcon.mutate().setColorFilter(new PorterDuffColorFilter(
                                mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                    }
                    // The icon is drawn as the view's background, so it shows even when the text
                    // is empty.
                    childViewHolder.mOutletDistanceTextView.setBackground(coordinatesIcon);
                    // A text size of 0 when there is no distance keeps the badge to just the icon.
                    childViewHolder.mOutletDistanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                            TextUtils.isEmpty(distance) ? 0f : mContext.getResources().getDimension(R.dimen.outlet_distance_text_size));
                    childViewHolder.mOutletDistanceTextView.setVisibility(View.VISIBLE);
                } else childViewHolder.mOutletDistanceTextView.setVisibility(View.GONE);
                // The remove and checked indicators and the row background are reset on every
                // bind, because the row layout is recycled and may hold earlier state.
                childViewHolder.mRemoveImage.setVisibility(View.GONE);
                childViewHolder.mCheckedIndicator.setVisibility(View.GONE);
                childViewHolder.mOutletContainerLayout.setBackgroundResource(R.drawable.c__row_selector);
                childViewHolder.mHasOrder.setVisibility(child.mHasOrders ? View.VISIBLE : View.GONE);

                // When the setting is on, INVISIBLE keeps the indicator's space for rows with
                // mLastSold of 0 or less; when the setting is off, GONE removes the space.
                if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                    childViewHolder.mLastSoldIndicator
                            .setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(child.mLastSold, R.dimen._last_sold_image_size));
                    childViewHolder.mLastSoldIndicator.setVisibility(child.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
                } else {
                    childViewHolder.mLastSoldIndicator.setVisibility(View.GONE);
                }
                //endregion
                break;
        }
        return convertView;
    }

    /**
     * Below 10000 m the value is cut to whole meters, so 9999.7 becomes "9999". At or above 10000
     * it is one-decimal kilometers, so 12345 becomes "12.3". Locale.US keeps the decimal point a
     * dot.
     */
    private String getOutletDistance (double distance){
        if (distance < TEN_KILOMETERS) {
            return String.format(Locale.US, "%d %s",
                    (long) distance,
                    mContext.getString(R.string.symbol_meters));
        } else {
            return String.format(Locale.US, "%.1f %s"
                    , distance / METERS_PER_ONE_KILOMETER,
                    mContext.getString(R.string.symbol_kilometers));
        }
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        OutletListModel listItem = getChild(groupPosition, childPosition);
        // Rows whose outletId is 0 cannot be selected; this call also loads the route's list if
        // needed.
        return listItem.outletId != 0;
    }

    @Override
    public boolean hasStableIds() {
        // Group ids come from the route id and child ids from the position.
        return true;
    }

    @Override
    public int getChildType(int groupPosition, int childPosition) {
        return CHILD_VIEW_TYPE_ITEM;
    }

    @Override
    public int getChildTypeCount() {
        return CHILD_VIEW_TYPES_COUNT;
    }

    /**
     * clear the current child list
     */
    @Override
    public void notifyDataSetChanged() {
        // Clearing before super means that rows redrawn after the notification reload outlets with
        // the current filter strings.
        mItemCollection.clear();
        super.notifyDataSetChanged();
    }

    /**
     * Set the selected position in order to update UI
     * @param groupPosition group
     * @param childPosition child
     */
    public void setSelectedPosition(int groupPosition, int childPosition) {
        mSelectedGroup = groupPosition;
        mSelectedChild = childPosition;
        // Changing the selection also empties the outlet cache, so every shown route's outlets are
        // reloaded from DbOutlets on the next draw.
        notifyDataSetChanged();
    }

    /**
     * @param search String
     */
    public void setSearch(String search) {
        // Like the other filter setters, this does not refresh anything on its own; cached lists
        // keep their old filter until notifyDataSetChanged is called.
        mSearch = search;
    }

    /**
     * @param sortOrder String
     */
    public void setSortOrder(String sortOrder) {
        // Used in the next load after the cache is cleared.
        mSortOrder = sortOrder;
    }

    /**
     * @param customFilter String
     */
    public void setCustomFilter(String customFilter) {
        // Used in the next load after the cache is cleared.
        mCustomFilter = customFilter;
    }

    /**
     * @param favoritesFilter String
     */
    public void setFavoritesFilter(String favoritesFilter) {
        // Used in the next load after the cache is cleared.
        mFavoritesFilter = favoritesFilter;
    }

    /**
     * @param lastSoldFilter  String
     */
    public void setLastSoldFilter(String lastSoldFilter) {
        // Used in the next load after the cache is cleared.
        mLastSoldFilter = lastSoldFilter;
    }

    /**
     * Holds the route row's views; getRoutesGroupView stores it as the row's tag so recycled rows
     * skip the findViewById calls.
     */
    private class GroupViewHolder {
        ImageView orderedIndicatorImageView;
        TextView routeNameTextView;
        TextView visitDateTextView;
        TextView outletsCountTextView;
        ImageView routeDetailImageView;

        public GroupViewHolder(View view) {
            orderedIndicatorImageView = view.findViewById(R.id.item_route_row_ordered_indicator);
            routeNameTextView = view.findViewById(R.id.item_route_row_name);
            visitDateTextView = view.findViewById(R.id.item_route_row_visit_date);
            outletsCountTextView = view.findViewById(R.id.item_route_row_outlets_count);
            routeDetailImageView = view.findViewById(R.id.item_route_row_group_selector);
        }
    }

    /**
     * Holds the outlet row's views; getChildView stores it as the row's tag and checks for it
     * before reuse.
     */
    private class ChildViewHolder {
        private LinearLayout mOutletContainerLayout;
        LinearLayout mOutletInfoLayout;
        TextView mOutletNameTextView;
        TextView mAddressTextView, mOutletAddressTextView;
        LinearLayout mOutletStatusLayout;
        ImageView mVisitStatusImageView;
        ImageView mContentStatusImageView;
        TextView mOutletDistanceTextView;
        View mSelectedIndicator;
        ImageView mHasOrder;
        ImageView mLastSoldIndicator;
        ImageView mCheckedIndicator;
        ImageView mRemoveImage;

        public ChildViewHolder(View childConvertView) {
            mOutletContainerLayout = childConvertView.findViewById(R.id.item_outletlist_container);
            mOutletInfoLayout = childConvertView.findViewById(R.id.item_outletlist_info_layout);
            mOutletNameTextView = childConvertView.findViewById(R.id.item_outletlist_display_name);
            mAddressTextView = childConvertView.findViewById(R.id.item_outletlist_delivery_address);
            mOutletAddressTextView = childConvertView.findViewById(R.id.item_outletlist_outlet_address);
            mOutletStatusLayout = childConvertView.findViewById(R.id.item_outletlist_status_layout);
            mVisitStatusImageView = childConvertView.findViewById(R.id.item_outletlist_visit_status);
            mContentStatusImageView = childConvertView.findViewById(R.id.item_outletlist_content_status);
            mOutletDistanceTextView = childConvertView.findViewById(R.id.item_outletlist_outlet_distance);
            mSelectedIndicator = childConvertView.findViewById(R.id.item_outlet_selected_indicator);
            mHasOrder = childConvertView.findViewById(R.id.item_outletlist_has_order);
            mLastSoldIndicator = childConvertView.findViewById(R.id.item_outletlist_last_sold_indicator);
            mCheckedIndicator = childConvertView.findViewById(R.id.item_outlet_checked_indicator);
            mRemoveImage = childConvertView.findViewById(R.id.item_today_outlet_remove);
        }
    }

    /**
     * One listener is shared by all group rows. It reads the group position from the tag that
     * getRoutesGroupView sets on the indicator image.
     */
    private View.OnClickListener mExpandGroupClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // With no listener, taps on the indicator do nothing.
            if( mGroupIndicatorClickListener != null) {
                mGroupIndicatorClickListener.onIndicatorClick((Integer) view.getTag());
            }
        }
    };

    /**
     * @param groupPosition int
     * @return String (route id)
     */
    private String getGroupIdByPos(int groupPosition) {
        // Matches the key format of mItemCollection.
        return String.valueOf(getGroup(groupPosition).id);
    }

    @Override
    public boolean isEmpty() {
        // Empty means there are no routes; it does not matter whether any route has outlets.
        return getGroupCount() == 0;
    }

    /**
     * viewHolder for routes list:
     * ordered indicator, route name, visit date, outlet count, expand icon
     *
     * @param groupPosition position of current route
     * @param isExpanded whether current route is expanded
     * @param routesGroupView the current route view
     * @return route view
     */
    private View getRoutesGroupView(int groupPosition, boolean isExpanded, View routesGroupView) {
        // A new row is inflated and tagged only when no view is recycled.
        if (routesGroupView == null) {
            routesGroupView = LayoutInflater.from(mContext).inflate(R.layout.item_route_row, null);
            routesGroupView.setTag(new GroupViewHolder(routesGroupView));
        }

        RouteListModel model = mGroupCollection.get(groupPosition);
        GroupViewHolder groupViewHolder = (GroupViewHolder) routesGroupView.getTag();

        // set the ordered indicator visible if route is ordered
        groupViewHolder.orderedIndicatorImageView.setVisibility(model.isOrdered ? View.VISIBLE : View.INVISIBLE);

        // set route name
        groupViewHolder.routeNameTextView.setText(model.name);
        // highlight the route of the current day
        groupViewHolder.routeNameTextView.setTextColor(mContext.getResources().getColor(model.isCurrentDay ?
                R.color._color_blue : R.color.c__text_color_950));

        // set visit date if it is available
        groupViewHolder.visitDateTextView.setText(model.visitDate);
        // The date line is hidden when the visit date is null or empty.
        groupViewHolder.visitDateTextView.setVisibility(TextUtils.isEmpty(model.visitDate) ? View.GONE : View.VISIBLE);

        // set number of outlets in route, from 1000 on shows the "more than thousand" text
        final String outletsCount = Integer.valueOf(model.outletsCount) >= 1000
                ? mContext.getResources().getString(R.string.more_than_thousand)
                : model.outletsCount;
        // outletsCount is text parsed as an integer: "1500" shows the more-than-thousand string,
        // "999" shows as is, and a non-numeric value throws NumberFormatException.
        groupViewHolder.outletsCountTextView.setText(outletsCount);

        // set the route expand indicator
        groupViewHolder.routeDetailImageView.setImageResource(isExpanded
                ? R.drawable._chevron_dist_up
                : R.drawable._chevron_dist_down);
        // The tag is rewritten on every bind, so a recycled row reports its current group position
        // to mExpandGroupClick.
        groupViewHolder.routeDetailImageView.setTag(groupPosition);
        groupViewHolder.routeDetailImageView.setOnClickListener(mExpandGroupClick);
        return routesGroupView;
    }
}
