/*
 * Adapts a list of outlet models to an ExpandableListView, showing each outlet as a group and the
 * visit sessions recorded for it under event mEventId as that group's children. Sessions are read
 * from DbVisitOutlets lazily, the first time getChildrenCount is asked about a group, and are
 * cached by group position in mSessionList. getChild, getChildId and getChildView read that cache
 * without loading, so they depend on the count having been asked first. Expanded groups are
 * tracked in mExpanded by id, toggled through setExpanded, and saved to or restored from a Bundle.
 * When mNewVisit is set, every group has zero children.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.BaseEditVisitModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.EditVisitOutletSession;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.supervisor.visit.db.DbVisitOutlets;

import java.util.HashMap;
import java.util.List;

/**
 * ExpandableListView adapter for visit outlets and their sessions
 */
public class EditVisitExpandableListOutletAdapter<T extends BaseEditVisitModel> extends BaseExpandableListAdapter {
    /**
     * Value of mMaxDisplayItems meaning no cap, so getGroupCount returns the full list size.
     */
    public static final int DISPLAY_WITHOUT_LIMIT = -1;
    /**
     * index for serialize
     */
    public static final String EXPANDED_GROUPS = "EXPANDED_GROUPS";

    /**
     * Distance in meters at which getChildView switches the distance text from meters to
     * kilometers.
     */
    private static final int TEN_KILOMETERS = 10000;
    protected List<T> mOutletList;
    protected Context mContext;

    /**
     * Written only by setSelected in this class.
     */
    protected String mSelected = ""; // Selected Outlet Id
    /**
     * Maps the id of each expanded group to its group position. An id is present only while its
     * group is open, so size() is the number of open groups.
     */
    protected HashMap<String, Integer> mExpanded = new HashMap();

    /**
     * Keyed by group position, not by outlet id, so an entry matches the list order at the time it
     * was loaded. Entries stay cached, since nothing in this class removes them.
     */
    protected SparseArray<List<EditVisitOutletSession>> mSessionList; //Outlet Sessions

    private int mMaxDisplayItems = DISPLAY_WITHOUT_LIMIT;
    /**
     * Sum of the session counts of expanded groups. getTotalChildren recomputes it from scratch,
     * while setExpanded only lowers it when a group is collapsed.
     */
    protected int totalChildren = 0;
    /**
     * When true, every group reports zero children and the database is never queried.
     */
    protected boolean mNewVisit = false;

    public String mEventId = "";

    /**
     * constructor
     *
     * @param context     context
     * @param outletList  outet list
     * @param eventId     event Id
     * @param mNewVisitTH boolean value
     */
    public EditVisitExpandableListOutletAdapter(Context context, List<T> outletList, String eventId, boolean mNewVisitTH) {
        this.mOutletList = outletList;
        this.mContext = context;
        mSessionList = new SparseArray<List<EditVisitOutletSession>>();
        this.mEventId = eventId;
        this.mNewVisit = mNewVisitTH;
    }

    /**
     * set Selected item
     *
     * @param mSelected selected item
     */
    public void setSelected(String mSelected) {
        this.mSelected = mSelected;
    }

    /**
     * set expanded
     *
     * @param id            item id
     * @param groupPosition group position
     */
    public void setExpanded(String id, int groupPosition) {
        // Toggles the group. An id that is already present is removed, and its session count is
        // subtracted from totalChildren. An absent id is added only if its group has at least one
        // session, so empty groups never count as expanded. For example, two calls with the same
        // id for a group of 3 sessions first add the entry and then remove it.
        if (mExpanded.containsKey(id)) {
            if (totalChildren != 0) {
                // Looks up the count by the position stored at expansion, not by the groupPosition
                // argument.
                totalChildren -= getChildrenCount(mExpanded.get(id));
            }
            mExpanded.remove(id);
        } else {
            if (getChildrenCount(groupPosition) > 0 && !mExpanded.containsKey(id)) {
                mExpanded.put(id, groupPosition);
            }
        }
    }

    /**
     * @return counter of opened items
     */
    public int isExpanded() {
        // Despite its name, this returns a count, which is zero when nothing is open.
        return mExpanded.size();
    }

    /**
     * @return total count of opened sessions
     */
    public int getTotalChildren() {
        // Example: two expanded groups holding 3 and 2 sessions give 5. Counting may load sessions
        // from the database for groups that are not yet cached.
        totalChildren = 0;
        for (String key : mExpanded.keySet()) {
            if (getChildrenCount(mExpanded.get(key)) > 0) {
                totalChildren += getChildrenCount(mExpanded.get(key));
            }
        }
        return totalChildren;
    }

    /**
     * @return expanded groups
     */
    public HashMap<String, Integer> getExpandedGroups() {
        return mExpanded;
    }

    @Override
    public int getGroupCount() {
        // Example: with 12 outlets, a limit of 5 returns 5, a limit of 20 returns 12, and
        // DISPLAY_WITHOUT_LIMIT returns 12.
        if (mMaxDisplayItems == DISPLAY_WITHOUT_LIMIT || mMaxDisplayItems >= mOutletList.size()) {
            return mOutletList.size();
        }

        return mMaxDisplayItems;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        if (!mNewVisit) {
            // A null entry means the sessions for this position have not been loaded yet.
            List<EditVisitOutletSession> list = mSessionList.get(groupPosition);
            if (list == null) {
                // The cast requires the items to be EditVisitOutletModel. Subclasses with other
                // model types override this method. Sessions are filtered by the outlet id as a
                // string and by the current event id.
                list = DbVisitOutlets.getCursorAllOutletSesions(String.valueOf(((EditVisitOutletModel) mOutletList.get(groupPosition)).mOL_Id), mEventId);
                mSessionList.put(groupPosition, list);
            }
            return list.size();
        } else return 0;
    }

    @Override
    public T getGroup(int groupPosition) {
        return mOutletList.get(groupPosition);
    }

    @Override
    public EditVisitOutletSession getChild(int groupPosition, int childPosition) {
        // Reads the cache directly, so getChildrenCount must already have loaded this group.
        return mSessionList.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the hash of the outlet id string, so two different outlets may share a value.
        return String.valueOf(((EditVisitOutletModel) mOutletList.get(groupPosition)).mOL_Id).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return mSessionList.get(groupPosition).get(childPosition).sessionId.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder holder;

        // A new row is inflated only when no recycled view is given. A recycled row already
        // carries its GroupViewHolder as its tag.
        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(mContext);
            convertView = infalInflater.inflate(R.layout.item_territory_audit_expandable_parent_group, null);

            holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        EditVisitOutletModel event = (EditVisitOutletModel) mOutletList.get(groupPosition);
        // The title stays black unless the group has sessions to expand, in which case it turns
        // light blue.
        int parentblue = android.R.color.black;
        if (!mNewVisit) {
            int expand = 0;

            // An open group with sessions gets the collapse icon and a closed one gets the expand
            // icon. The open state is looked up by the outlet id converted to a string.
            if (getChildrenCount(groupPosition) > 0 && mExpanded.containsKey(String.valueOf(event.mOL_Id))) {
                expand = R.drawable.svm_ic_collapse_small;
                parentblue = android.R.color.holo_blue_light;
            } else if (getChildrenCount(groupPosition) > 0 && !mExpanded.containsKey(String.valueOf(event.mOL_Id))) {
                expand = R.drawable.svm_ic_expand_small;
                parentblue = android.R.color.holo_blue_light;
            }

            // INVISIBLE hides the icon but keeps its layout space.
            if (getChildrenCount(groupPosition) != 0) {
                holder.mExpandIcon.setImageResource(expand);
                holder.mExpandIcon.setVisibility(View.VISIBLE);
            } else {
                holder.mExpandIcon.setVisibility(View.INVISIBLE);
            }
        }

        holder.mTitle.setTextColor(mContext.getResources().getColor(parentblue));
        holder.mTitle.setText(event.mName);
        holder.mAddress.setText(event.mOlAddress);
        // A global preference controls the last-sold indicator. When the preference is off, the
        // indicator is removed from the layout (GONE). When it is on, the indicator is drawn but
        // shown only if mLastSold is above zero.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(event.mLastSold, R.dimen._last_sold_image_size));
            holder.mLastSoldIndicator.setVisibility(event.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ChildHolder holder;

        if (convertView == null) {
            LayoutInflater infalInflater = LayoutInflater.from(mContext);
            convertView = infalInflater.inflate(R.layout.item_territory_audit_expandable_child_group, null);
            holder = new ChildHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }


        // Relies on the session cache already holding this group.
        EditVisitOutletSession session = mSessionList.get(groupPosition).get(childPosition);

        holder.mTitle.setText(session.date);

        Drawable icon = null;
        String distance = "";

        // Four cases by which coordinates exist. When both exist, the pin is green and a distance
        // is shown. Otherwise the pin takes the brand color, there is no distance text, and the
        // undefined icon is used whenever the visit has no coordinates.
        if (session.mHasOutletCoord && session.mHasVisitCoord) {
            icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
            // mutate() gives this drawable its own state, so the color filter does not tint other
            // uses of the same resource.
            icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
            final int METERS_PER_ONE_KILOMETER = 1000;

            double distanceMeters = Location.distanceBetween(session.mOutletLatitude, session.mOutletLongitude,
                    session.mSessionLatitude, session.mSessionLongitude);
            // Rounded with zero decimal places before the threshold test.
            distanceMeters = Round.roundPositive(distanceMeters, 0);

            // Example: 9999 shows as meters. 12346 becomes 12.346 km and prints as 12.3 with the
            // kilometers symbol.
            if (distanceMeters < TEN_KILOMETERS) { //display meters
                distance = String.format("%d %s", (long) distanceMeters, mContext.getString(R.string.symbol_meters));
            } else { //display km
                double distanceKilometers = distanceMeters / METERS_PER_ONE_KILOMETER;
                distance = String.format("%.1f %s", distanceKilometers, mContext.getString(R.string.symbol_kilometers));
            }

        } else if (session.mHasOutletCoord && !session.mHasVisitCoord) {
            icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
            icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));

        } else if (!session.mHasOutletCoord && session.mHasVisitCoord) {
            icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
            icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));

        } else {
            icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
            icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
        }

        holder.mIcon.setImageDrawable(icon);
        holder.mCoord.setText(distance);

        // The size is zero when there is no distance, so the field shows nothing. Otherwise the
        // size is a dimension in pixels, which matches the COMPLEX_UNIT_PX unit used below.
        float textSize = TextUtils.isEmpty(distance) ? 0 :
                mContext.getResources().getDimension(R.dimen.outlet_distance_text_size);

        holder.mCoord.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * saves state of expanded groups
     *
     * @param outState bundle to save the state into
     * @param clear    saves an empty state if true
     */
    public void onSaveInstanceState(Bundle outState, boolean clear) {
        // With clear, an empty map is written under EXPANDED_GROUPS, so a later restore opens no
        // groups. Otherwise the live map itself is stored.
        if (clear)
            outState.putSerializable(EXPANDED_GROUPS, new HashMap<String, Integer>());
        else
            outState.putSerializable(EXPANDED_GROUPS, mExpanded);
    }

    /**
     * restores state of expanded groups
     *
     * @param savedInstanceState bundle with the saved state
     */
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Replaces the map with the one saved under EXPANDED_GROUPS. The bundle should come from
        // onSaveInstanceState, because Bundle returns null for a missing key.
        mExpanded = (HashMap<String, Integer>) savedInstanceState.getSerializable(EXPANDED_GROUPS);
    }


    /**
     * Sets number of visible items.
     * Default behavior: -1 - display all items.
     *
     * @param maxDisplayItems max count items for display
     */
    public void setMaxDisplayItems(int maxDisplayItems) {
        mMaxDisplayItems = maxDisplayItems;
    }


    /**
     * Holds the row's views, found once by id, so recycled rows skip the lookups. It is protected
     * so subclasses can bind the same layout.
     */
    protected static class GroupViewHolder {
        protected final TextView mTitle;
        protected final TextView mAddress;
        protected final ImageView mExpandIcon;
        protected final ImageView mLastSoldIndicator;

        protected GroupViewHolder(View root) {
            mTitle = (TextView) root.findViewById(R.id.item_merch_audit_expandable_parent_group_title);
            mExpandIcon = (ImageView) root.findViewById(R.id.item_merch_audit_expandable_icon);
            mAddress = (TextView) root.findViewById(R.id.item_merch_audit_expandable_parent_group_adress);
            mLastSoldIndicator = (ImageView) root.findViewById(R.id.item_merch_audit_expandable_parent_group_last_sold_indicator);
        }
    }

    /**
     * Only mTitle is protected. The icon and distance views are bound only by this class's
     * getChildView.
     */
    protected static class ChildHolder {
        protected final TextView mTitle;
        private final ImageView mIcon;
        private final TextView mCoord;

        protected ChildHolder(View root) {
            mTitle = (TextView) root.findViewById(R.id.item_merch_audit_expandable_list_child_title);
            mCoord = (TextView) root.findViewById(R.id.item_merch_audit_expandable_list_child_coord);
            mIcon = (ImageView) root.findViewById(R.id.item_merch_audit_expandable_list_child_coord_icon);
        }
    }
}
