/*
 * Feeds an expandable list in which each group row is an outlet of one calendar event and its
 * children are that outlet's attendee and session rows. Groups come from the list given to the
 * constructor or setItems. Children are loaded per outlet from DbEventInfoItems inside
 * getChildrenCount and cached by outlet id, so getChild and getChildId rely on that call having
 * run first. Selection maps set by the host drive the group chevron, start-visit enabling in mode
 * 2, attendee check marks and which child carries the session heading. Clicks on the start-visit,
 * info and session-edit icons read ids from view tags and pass them to the optional listener
 * interfaces.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.calendar.EventAttendeesAndSessionsModel;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.supervisor.calendar.db.EventModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings({"unused", "deprecation"})
public class TreeViewEventOutletsAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private String mEventId;
    private EventModel mEventModel;
    // Only modes 0 and 2 are handled specially: they change how start-visit is enabled, and every
    // mode except 2 also gets side padding on group rows.
    private int mEventMode;

    // Outlet id handed to the start-visit listener; clicks overwrite it only in modes 0 and 2,
    // otherwise it keeps whatever setSelectedOutletId stored.
    private Long mSelectedOutletId;

    private boolean mIsShowMore;

    private List<OutletInfoModel> mEventOutletsCollection;
    // Child cache keyed by outlet id; a missing key or a null value means the children must be
    // read again from the database.
    private HashMap<Long, List<EventAttendeesAndSessionsModel>> mEventAttendeesAndSessionsCollection;

    // Outlet id to selected attendee ids; an empty map means no selection was supplied, and while
    // it is non-empty group and child rendering expect an entry for every shown outlet.
    private HashMap<Long, ArrayList<String>> mSelectedOutletWithAttendesAndSessionsMap = new HashMap<>();
    // Outlet id to the child position that gets the session heading; read for every session row,
    // so each outlet with sessions needs an entry.
    private HashMap<Long, Integer> mSelectedOutletWithAttendeesCounterMap = new HashMap<>();

    private OnStartVisitSelectorListener mStartVisitSelectorListener;
    private OnSessionSelectorListener mSessionSelectorListener;
    private OnOutletInfoSelectorListener mOutletInfoSelectorListener;

    // Distances are in meters; this divides them into kilometers for the long-distance text.
    private static final int METERS_PER_ONE_KILOMETER = 1000;
    // Below this many meters the distance is shown in whole meters, from here up in kilometers.
    private static final int TEN_KILOMETERS = 10000;

    // Read once when the adapter is built, so a later preference change only shows in a new
    // adapter.
    private boolean mIsMarsMode = Preferences.getObj().B_MARS_MODE.get().booleanValue();

    // eventModel must be non-null because its event id is read at once; the child cache starts
    // empty and fills as groups are counted.
    public TreeViewEventOutletsAdapter(Context context, List<OutletInfoModel> eventOutletsDataItems, int eventMode,
                                       EventModel eventModel, boolean isShowMore) {
        mContext = context;
        mEventMode = eventMode;
        mEventId = eventModel.mEventId;
        mEventModel = eventModel;
        mIsShowMore = isShowMore;
        mEventOutletsCollection = eventOutletsDataItems;
        mEventAttendeesAndSessionsCollection = new HashMap<>(10);

    }

    // Storing null rather than removing keeps the key but makes the next getChildrenCount reload
    // this outlet's rows from the database.
    public void needSessionRefresh(long outletId) {
        mEventAttendeesAndSessionsCollection.put(outletId, null);
    }

    public void setOnStartVisitSelectorListener(OnStartVisitSelectorListener startVisitSelectorListener) {
        mStartVisitSelectorListener = startVisitSelectorListener;
    }

    public void setOnSessionSelectorListener(OnSessionSelectorListener sessionSelectorListener) {
        mSessionSelectorListener = sessionSelectorListener;
    }

    public void setOnOutletInfoSelectorListener(OnOutletInfoSelectorListener outletInfoSelectorListener) {
        mOutletInfoSelectorListener = outletInfoSelectorListener;
    }

    public void setSelectedOutletId(long outletId) {
        mSelectedOutletId = outletId;
    }

    public void setSelectedAttendeesAndSessions(HashMap<Long, ArrayList<String>> selectedAttendeesAndSessionsMap) {
        mSelectedOutletWithAttendesAndSessionsMap = selectedAttendeesAndSessionsMap;
    }

    public void setSelectedAttendeesCounter(HashMap<Long, Integer> selectedAttendeesCounterMap) {
        mSelectedOutletWithAttendeesCounterMap = selectedAttendeesCounterMap;
    }

    public void setShowMore(boolean isShowMore) {
        mIsShowMore = isShowMore;
    }

    // Linear search that parses the id with Long.valueOf, so a non-numeric string throws; an
    // unknown id yields 0, the same as the first group. With ids 5, 9, 12, the string "9" gives 1
    // and "7" gives 0.
    public int getGroupPositionByOLId(String outletId) {
        for(int i = 0; i < mEventOutletsCollection.size(); i++) {
            if(mEventOutletsCollection.get(i).getOutletId() == Long.valueOf(outletId))
                return i;
        }
        return 0;
    }

    // Only swaps the list reference; the child cache stays keyed by outlet id, and the list view
    // picks up the change after notifyDataSetChanged.
    public void setItems(List<OutletInfoModel> eventOutletsCollection) {
        mEventOutletsCollection = eventOutletsCollection;
    }

    @Override
    public int getGroupCount() {
        return mEventOutletsCollection.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        int num = 0;
        if (groupPosition != -1) {
            long outletId = mEventOutletsCollection.get(groupPosition).getOutletId();

            List<EventAttendeesAndSessionsModel> children = mEventAttendeesAndSessionsCollection.get(outletId);
            if (children == null) {
                children = DbEventInfoItems.createEventAttendeesAndSessionsByOutletList(mEventId, outletId).getItems();
                mEventAttendeesAndSessionsCollection.put(outletId, children);
            }

            num = children.size();
        }
        return num;
    }

    @Override
    public OutletInfoModel getGroup(int groupPosition) {
        return mEventOutletsCollection.get(groupPosition);
    }

    @Override
    public EventAttendeesAndSessionsModel getChild(int groupPosition, int childPosition) {
        long outletId = mEventOutletsCollection.get(groupPosition).getOutletId();

        List<EventAttendeesAndSessionsModel> children = mEventAttendeesAndSessionsCollection.get(outletId);

        return children.get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return mEventOutletsCollection.get(groupPosition).getOutletId();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        long outletId = mEventOutletsCollection.get(groupPosition).getOutletId();
        List<EventAttendeesAndSessionsModel> children = mEventAttendeesAndSessionsCollection.get(outletId);

        return children.get(childPosition).attendeeId == null
                ? children.get(childPosition).mSessionId.hashCode()
                : children.get(childPosition).attendeeId.hashCode();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        final GroupHolder groupHolder;

        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_outlet_list_head_view, null);
            groupHolder = new GroupHolder(view);
            view.setTag(groupHolder);
        } else {
            groupHolder = (GroupHolder) view.getTag();
        }

        final OutletInfoModel outletInfo = mEventOutletsCollection.get(groupPosition);

        groupHolder.mShowMoreLayout.setVisibility(mIsShowMore ? View.VISIBLE : View.GONE);

        // The preference picks the display name when set and the legal name otherwise.
        String outletName = Preferences.getObj().B_OUTLET_NAME_SHOW.get().booleanValue()
                ? outletInfo.getOutletName()
                : outletInfo.getOutletLegalName();

        groupHolder.mOutletName.setText(outletName);

        // A pin is drawn before the name only when the event has both an audit merch value and an
        // audit date. It is red by default, green when the outlet was visited and is in the route,
        // brown when visited but outside the route.
        boolean needShowMark = !TextUtils.isEmpty(mEventModel.getAuditMerch())
                && mEventModel.getAuditDate() != null;
        if(needShowMark) {
            Drawable mark = mContext.getResources().getDrawable(R.drawable._ic_pin_small_white);
            int markColor = R.color._color_audit_red_marker;
            if(outletInfo.mWasVisited) {
                if(outletInfo.mIsInRoute)
                    markColor = R.color._color_audit_green;
                else
                    markColor = R.color._color_audit_brown_marker;
            }
            // mutate gives this row its own drawable state, so tinting it does not recolor other
            // users of the same resource.
            mark.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(markColor), PorterDuff.Mode.MULTIPLY));
            groupHolder.mOutletName.setCompoundDrawablesWithIntrinsicBounds(mark, null, null, null);
            groupHolder.mOutletName.setGravity(Gravity.CENTER_VERTICAL);
        }

        // Unlike the name preference, this one chooses the legal address when set and the plain
        // address otherwise.
        String address = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get().booleanValue()
                ? outletInfo.getOutletLegalAddress()
                : outletInfo.getOutletAddress();

        groupHolder.mFactAddress.setText(address);
        groupHolder.mNetwork.setText(outletInfo.getOutletNetworkName());
        // The sub-type label text depends on the mode flag read at construction.
        groupHolder.mTypeLabel.setText(
                mIsMarsMode ? mContext.getResources().getString(R.string.svm_outlets_label_sub_type)
                        : mContext.getResources().getString(R.string.svm_outlets_label_sub_type_m));
        groupHolder.mSubTypeM.setText(outletInfo.getOutletSubTypeName());
        groupHolder.mCustomerName.setText(outletInfo.getOutletCustomerName());
        groupHolder.mCustomerOwner.setText(outletInfo.getOutletOwnerName());
        groupHolder.mLastVisit.setText(outletInfo.getOutletLastVisit());

        // The chevron shows only when the outlet has at least one selected entry; the lookup
        // expects the outlet to be present in the selection map.
        groupHolder.mGroupIndicator.setVisibility(
                mSelectedOutletWithAttendesAndSessionsMap.get(outletInfo.getOutletId()).size() > 0
                        ? View.VISIBLE
                        : View.GONE);

        groupHolder.mGroupIndicator.setImageResource(isExpanded
                ? R.drawable._chevron_dist_up
                : R.drawable._chevron_dist_down);

        // Side padding comes from a dimension resource and is applied to every group row outside
        // mode 2.
        if (mEventMode != 2) {
            final int allpadding = (int) mContext.getResources().getDimension(R.dimen._base_padding_lr);
            view.setPadding(allpadding, 0, allpadding, 0);
        }

        if (mEventMode == 2 && mSelectedOutletWithAttendesAndSessionsMap.size() > 0) {
            groupHolder.mStartVisit.setEnabled(
                    mSelectedOutletWithAttendesAndSessionsMap.get(outletInfo.getOutletId()).size() > 0);
        }

        // Mode 0 enables start-visit from the outlet's edit permission; mode 2 also needs a
        // selected entry for the outlet, so an outlet with none stays disabled even when editable.
        if (mEventMode == 0) {
            groupHolder.mStartVisit.setEnabled(outletInfo.mCanEditSession);
        }
        else if (mEventMode == 2) {
            groupHolder.mStartVisit.setEnabled(
                    mSelectedOutletWithAttendesAndSessionsMap.get(outletInfo.getOutletId()).size() > 0
                            && outletInfo.mCanEditSession);
        }

        groupHolder.mStartVisit.setTag(R.id.info_event_outlet_id_tag, outletInfo.getOutletId());
        groupHolder.mStartVisit.setTag(R.id.info_event_group_position, groupPosition);
        // The click handler is attached only to an enabled button; a disabled one gets its
        // listener cleared so a recycled row cannot fire a stale handler.
        groupHolder.mStartVisit.setOnClickListener(groupHolder.mStartVisit.isEnabled()
                ? mStartVisitOnclickListener
                : null);

        // Outlets flagged as checked get a blue name, all others the dark default color.
        if (outletInfo.mWasChecked) {
            groupHolder.mOutletName.setTextColor(mContext.getResources().getColor(R.color._color_blue));
        } else {
            groupHolder.mOutletName.setTextColor(mContext.getResources().getColor(R.color._color_black_950));
        }

        // The info icon carries the outlet id in a tag so one shared listener can serve every row.
        groupHolder.infoIcon.setOnClickListener(mOutletInfoClickListener);
        groupHolder.infoIcon.setTag(R.id.info_event_outlet_id_tag, outletInfo.getOutletId());

        // With the preference on, the last-sold drawable is built for every row but hidden as
        // INVISIBLE when the value is zero or less, keeping its space; with it off the indicator
        // is GONE.
        if(Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get().booleanValue()) {
            groupHolder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable
                    .drawLastSoldIndicator4(outletInfo.mLastSold, R.dimen._last_sold_image_size));
            groupHolder.mLastSoldIndicator.setVisibility(outletInfo.mLastSold <= 0 ? View.INVISIBLE : View.VISIBLE);
        }
        else {
            groupHolder.mLastSoldIndicator.setVisibility(View.GONE);
        }

        return view;
    }

    @SuppressLint({"InflateParams", "SetTextI18n"})
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
        final OutletInfoModel outletInfo = mEventOutletsCollection.get(groupPosition);
        final EventAttendeesAndSessionsModel attendeesAndSessionsDataItem = getChild(groupPosition, childPosition);

        if(attendeesAndSessionsDataItem.attendeeId != null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_outlet_list_item_view, null);
            AttendeesChildHolder attendeesChildHolder = new AttendeesChildHolder(view);
            view.setTag(attendeesChildHolder);

            attendeesChildHolder.mName.setText(attendeesAndSessionsDataItem.attendeeName);

            // With no selection map the model's own check flag is shown; otherwise the flag is
            // recomputed from whether this outlet's selected list holds the attendee id and
            // written back into the model.
            if(mSelectedOutletWithAttendesAndSessionsMap.size() == 0) {
                attendeesChildHolder.mState.setChecked(attendeesAndSessionsDataItem.isChecked);
            } else {
                attendeesAndSessionsDataItem.isChecked =
                        mSelectedOutletWithAttendesAndSessionsMap.get(outletInfo.getOutletId())
                                .contains(attendeesAndSessionsDataItem.attendeeId);
                attendeesChildHolder.mState.setChecked(attendeesAndSessionsDataItem.isChecked);
            }
        }
        else
        {
            // Only the child whose position equals the stored counter for the outlet gets the
            // visible heading (edit text plus outlet name). With a counter of 3, child 3 shows it
            // and every other session row hides it.
            if(childPosition == mSelectedOutletWithAttendeesCounterMap.get(outletInfo.getOutletId())) {
                view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_outlet_session_row, null);
                SessionsChildHolder groupHolder = new SessionsChildHolder(view);
                view.setTag(groupHolder);
                TextView textView = (TextView) view.findViewById(R.id.svm_event_info_session_name);
                textView.setVisibility(View.VISIBLE);
                textView.setText(mContext.getResources().getString(R.string.svm_event_info_session_edit) + " " + outletInfo.mOutletName);
            }
            else
            {
                view = LayoutInflater.from(mContext).inflate(R.layout.svm_event_info_outlet_session_row, null);
                SessionsChildHolder groupHolder = new SessionsChildHolder(view);
                view.setTag(groupHolder);
                TextView textView = (TextView) view.findViewById(R.id.svm_event_info_session_name);
                textView.setVisibility(View.GONE);
            }

            // The holder is read back from the tag just set in whichever branch ran above.
            SessionsChildHolder groupHolder = (SessionsChildHolder) view.getTag();
            // Distance stays 0 unless both the session and the outlet have GPS data, and it is
            // then rounded to whole meters.
            double computedDistance = 0;

            if(attendeesAndSessionsDataItem.hasEventGpsData && attendeesAndSessionsDataItem.hasOutletGpsData) {
                computedDistance = Location.distanceBetween(
                        outletInfo.mOutletLatitude, outletInfo.mOutletLongitude,
                        attendeesAndSessionsDataItem.mSessionLatitude, attendeesAndSessionsDataItem.mSessionLongitude);
                computedDistance = Round.roundPositive(computedDistance, 0);
            }

            // The GPS block is shown only when the user preference is on and the item type is not
            // 4. A green icon means both positions are known; the brand color marks any missing
            // side, with the undefined icon used when the event position is absent.
            if(UserPrefs.getObj().USE_GPS.get().booleanValue() && attendeesAndSessionsDataItem.itemType != 4) {
                view.findViewById(R.id.svm_event_info_session_row_gps_holder).setVisibility(View.VISIBLE);
                Drawable icon;
                if(attendeesAndSessionsDataItem.hasOutletGpsData && attendeesAndSessionsDataItem.hasEventGpsData) {
                    icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                    icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                    ((TextView) view.findViewById(R.id.svm_event_info_session_row_gps_dist)).setText(String.valueOf(computedDistance));
                } else if(attendeesAndSessionsDataItem.hasOutletGpsData && !attendeesAndSessionsDataItem.hasEventGpsData) {
                    icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                    icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                } else if(!attendeesAndSessionsDataItem.hasOutletGpsData && attendeesAndSessionsDataItem.hasEventGpsData) {
                    icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                    icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                } else {
                    icon = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                    icon.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                }
                // A zero distance, including the case with no GPS pair, hides the text. For
                // example 2345.0 prints as 2345 with the meter symbol, while 12345.0 is divided by
                // 1000 and prints as 12.3 with the kilometer symbol, using the default locale's
                // decimal separator.
                if(computedDistance == 0.0) {
                    view.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.GONE);
                } else {
                    view.findViewById(R.id.svm_event_info_session_row_gps_dist).setVisibility(View.VISIBLE);
                    ((TextView) view.findViewById(R.id.svm_event_info_session_row_gps_dist)).setText(computedDistance < TEN_KILOMETERS
                            ? String.format("%d %s", (long) computedDistance, mContext.getResources().getString(R.string.symbol_meters))
                            : String.format("%.1f %s", computedDistance / METERS_PER_ONE_KILOMETER, mContext.getResources().getString(R.string.symbol_kilometers)));
                }
                ((ImageView) view.findViewById(R.id.svm_event_info_session_row_gps_image)).setImageDrawable(icon);
            } else {
                view.findViewById(R.id.svm_event_info_session_row_gps_holder).setVisibility(View.GONE);
            }

            groupHolder.mSessiondateLabel.setVisibility(View.GONE);
            groupHolder.mSessiondate.setText(attendeesAndSessionsDataItem.mBeginDateTime);
            // The date is set from the model string as is; the layout rule that follows places it
            // right of the GPS holder.
            groupHolder.mSessiondate.setTextColor(mContext.getResources().getColor(R.color._color_blue));

            ((RelativeLayout.LayoutParams) groupHolder.mSessiondate.getLayoutParams()).addRule(
                    RelativeLayout.RIGHT_OF, R.id.svm_event_info_session_row_gps_holder);

            // A session row is usable only when it is not inaccessible (value 0) and its session
            // can be edited; the same test enables the date and the edit icon.
            view.setEnabled(attendeesAndSessionsDataItem.mInaccessible == 0
                    && attendeesAndSessionsDataItem.mCanEditSession);
            // The row itself takes no clicks; session selection goes only through the edit icon
            // below.
            view.setOnClickListener(null);

            groupHolder.mSessiondate.setEnabled(attendeesAndSessionsDataItem.mInaccessible == 0
                    && attendeesAndSessionsDataItem.mCanEditSession);
            groupHolder.mSelector.setEnabled(attendeesAndSessionsDataItem.mInaccessible == 0
                    && attendeesAndSessionsDataItem.mCanEditSession);

            // Outlet and session ids ride on the icon's tags so the shared session listener can
            // tell rows apart.
            groupHolder.mSelector.setTag(R.id.info_event_outlet_id_tag, outletInfo.getOutletId());
            groupHolder.mSelector.setTag(R.id.info_event_session_id_tag, attendeesAndSessionsDataItem.mSessionId);
            groupHolder.mSelector.setOnClickListener(mSessionClickListener);
        }
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private View.OnClickListener mStartVisitOnclickListener = view -> {
        // in the other modes the outlet set through setSelectedOutletId is kept
        if(mEventMode == 0 || mEventMode == 2) {
            mSelectedOutletId = (Long) view.getTag(R.id.info_event_outlet_id_tag);
        }

        // The group position was stored on the button by getGroupView; it is forwarded with the
        // outlet id so the host can locate the row.
        int groupPosition = (Integer) view.getTag(R.id.info_event_group_position);

        if (mStartVisitSelectorListener != null) {
            mStartVisitSelectorListener.onStartVisitSelected(mSelectedOutletId, groupPosition);
        }
    };

    // Forwards the tagged outlet id; with no listener set the click is ignored.
    private View.OnClickListener mOutletInfoClickListener = view -> {
        long outletId = (Long) view.getTag(R.id.info_event_outlet_id_tag);

        if (mOutletInfoSelectorListener != null) {
            mOutletInfoSelectorListener.onOutletInfoSelected(outletId);
        }

    };

    // Reads both ids set in getChildView and passes them on; with no listener set the click has no
    // effect.
    private View.OnClickListener mSessionClickListener = view -> {
        long outletId = (Long) view.getTag(R.id.info_event_outlet_id_tag);
        String sessionId = (String) view.getTag(R.id.info_event_session_id_tag);

        if (mSessionSelectorListener != null) {
            mSessionSelectorListener.onSessionSelected(outletId, sessionId);
        }
    };

    // Caches the header row's child views so a recycled group row is rebound without repeated
    // lookups.
    private class GroupHolder {
        TextView mOutletName;
        ImageView infoIcon;
        ImageView mStartVisit;
        LinearLayout mShowMoreLayout;

        TextView mFactAddress;
        TextView mNetwork;
        TextView mSubTypeM;
        TextView mCustomerName;
        TextView mCustomerOwner;
        TextView mLastVisit;
        ImageView mGroupIndicator;
        TextView mTypeLabel;
        ImageView mLastSoldIndicator;

        public GroupHolder(View v) {
            mOutletName = (TextView) v.findViewById(R.id.svm_event_info_outlet_list_header_view_title);
            infoIcon = (ImageView) v.findViewById(R.id.svm_event_info_outlet_list_header_view_info);
            mStartVisit = (ImageView) v.findViewById(R.id.svm_event_info_outlet_list_header_view_start);
            mShowMoreLayout = (LinearLayout) v.findViewById(R.id.svm_event_info_outlet_list_head_view_detail_container);

            mFactAddress = (TextView) v.findViewById(R.id.svm_event_info_outlet_list_head_view_address);
            mNetwork = (TextView) v.findViewById(R.id.svm_event_info_outlet_list_head_view_network);
            mSubTypeM = (TextView) v.findViewById(R.id.svm_event_info_outlet_list_head_view_sub_type_m);
            mCustomerName = (TextView) v.findViewById(R.id.svm_event_info_outlet_list_head_view_customer_name);
            mCustomerOwner = (TextView) v.findViewById(R.id.svm_event_info_outlet_list_head_view_customer_owner);
            mLastVisit = (TextView) v.findViewById(R.id.svm_event_info_outlet_list_head_view_last_visit);
            mGroupIndicator = (ImageView) v.findViewById(R.id.svm_event_info_outlet_list_header_view_group_indicator);
            mTypeLabel = (TextView) v.findViewById(R.id.svm_outlets_label_sub_type_m);
            mLastSoldIndicator = (ImageView) v.findViewById(R.id.svm_event_info_outlet_list_header_view_last_sold_indicator);
        }
    }

    // Holds the name and checkbox of an attendee row; created anew for each attendee view.
    private class AttendeesChildHolder {
        TextView mName;
        CheckBox mState;

        public AttendeesChildHolder(View v) {
            mName = (TextView) v.findViewById(R.id.svm_event_info_outlet_list_item_name);
            mState = (CheckBox) v.findViewById(R.id.svm_event_info_outlet_list_item_state);
        }
    }

    // Holds the date, date label and edit icon of a session row; the label is always hidden by
    // getChildView.
    private class SessionsChildHolder {
        TextView mSessiondate;
        TextView mSessiondateLabel;
        ImageView mSelector;

        public SessionsChildHolder(View v) {
            mSessiondate = (TextView) v.findViewById(R.id.svm_event_info_outlet_session_date);
            mSessiondateLabel = (TextView) v.findViewById(R.id.svm_event_info_outlet_session_date_label);
            mSelector = (ImageView) v.findViewById(R.id.svm_event_info_outlet_session_edit_icon);
        }
    }

    // Called when an enabled start-visit button is pressed, with the outlet id chosen by the
    // current mode and the group position.
    public interface OnStartVisitSelectorListener {
        void onStartVisitSelected(long outletId, int groupPosition);
    }

    // Called when a session row's edit icon is pressed, with the outlet and session ids taken from
    // its tags.
    public interface OnSessionSelectorListener {
        void onSessionSelected(long outletId, String sessionId);
    }

    // Called when the info icon of an outlet header is pressed.
    public interface OnOutletInfoSelectorListener {
        void onOutletInfoSelected(long outletId);
    }

}
