/*
 * Builds the collapsible outlet information list: for each attribute group that the stored detail
 * settings mark as shown, it creates a header whose rows are the selected fields, fills the row
 * values from per-group database queries, and draws them through view holders. The constructor and
 * refreshItems both run initListData, which builds GroupItem and ChildItem lists in
 * EOutletAttributes order and hands each group to its own init method. Receivables are handled
 * separately, with one group for each debt row the outlet has. Collapsed headers are kept as
 * integer keys in mCollapseGroups, which is seeded from a semicolon string, saved to and restored
 * from a Bundle, read on each header bind and toggled by the header click listener.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.ContextThemeWrapper;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets.OutletDetails;
import com.solroren.dbProviders.mainDb.outlets.OutletInfoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.outlet_licenses.OutletLicenseHelper;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderBase;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.general.outlets.db.DbOutletDetails;
import com.solroren.sw.general.outlets.db.DbOutletInfo;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

/**
 * Adapter whose data is fully built in memory before the list asks for views. Every group and
 * child value is computed in initListData, so getGroupView and getChildView only bind prepared
 * strings, label ids and colours to recycled rows.
 */
public class OutletInfoExpandableAdapter extends BaseExpandableListAdapter {
    /**
     * Outlet details to show, by group
     */
    private HashMap<String, HashMap<String, OutletDetails>> mOutletDeails;
    /**
     * Layout inflater
     */
    private LayoutInflater mLayoutInflater;
    /**
     * Time format
     */
    private final SimpleDateFormat mShortTimeFormatter = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * Saved property name of collapse lists.
     */
    private final static String KEY_COLLAPSE_GROUPS = "KEY_COLLAPSE_GROUPS";
    /**
     * Context
     */
    private Context mContext;
    /**
     * OutletId
     */
    private Long mOutletId;
    /**
     * RouteId
     */
    private Long mRouteId;
    /**
     * Substitute staff id passed to the constructor; initGeneral uses it to decide whether the
     * next-visit date may be looked up at all.
     */
    private String mSubstituteStaffId;
    /**
     * Collapse groups id
     */
    private ArrayList<Integer> mCollapseGroups = new ArrayList<>();
    /**
     * Group item list
     */
    private ArrayList<GroupItem> mGroupItems = new ArrayList<>();
    /**
     * Contract expiration
     */
    private boolean mHasContractExpires;
    /**
     * Offset for debts group identifiers.
     */
    private static final int OFFSET = 100;


    /**
     * Header click handler shared by all group views. It reads the chevron, the list view and the
     * group position from the view tags that bindGroupView sets, so it only works on views that
     * went through that method. It toggles the group between expanded and collapsed and keeps
     * mCollapseGroups in step, so the next bind and the saved state agree with the screen.
     */
    private View.OnClickListener mOnChevronClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The chevron is fetched from a tag and not from the holder, because the click arrives
            // on the whole header view.
            ImageView view = (ImageView) v.getTag(R.id.outlet_attribute_settings_chevron);
            ExpandableListView listView = (ExpandableListView)v.getTag(R.id.outlet_attribute_settings_expandable_list_view);
            int groupPosition = (Integer)v.getTag(R.id.outlet_attribute_settings_group_position);
            // Computes the collapse key the same way bindGroupView does; if the two ever differ, a
            // toggle is undone on the next bind.
            int id = (int) getGroup(groupPosition).outletAttribute.getAttributeId();
            // Several receivables groups can share one attribute id, so the key for them is their
            // position plus OFFSET. For example, a debts group at position 3 is stored as 103.
            if (id == EOutletAttributes.DEBTS.ordinal())
                id = groupPosition + OFFSET;
            // A key already in the list means the group is currently collapsed, so this click
            // expands it and scrolls the list to it.
            if (mCollapseGroups.contains(id)) {
                listView.expandGroup(groupPosition);
                listView.setSelectedGroup(groupPosition);
                view.setBackgroundResource(R.drawable._chevron_up);
                // Removal goes through Integer.valueOf so that the element is removed by value;
                // with a plain int, List.remove would treat id as an index.
                mCollapseGroups.remove(Integer.valueOf(id));
            } else {
                listView.collapseGroup(groupPosition);
                view.setBackgroundResource(R.drawable._chevron_down);
                mCollapseGroups.add(id);
            }
        }
    };

    /**
     * Ctor
     * @param context
     * @param outletId
     * @param routeId
     * @param savedHeadersState
     */
    public OutletInfoExpandableAdapter(Context context, long outletId, long routeId, String sStaffId, String savedHeadersState) {
        // The constructor restores the collapse keys before building the list, so the first bind
        // of each header already sees the saved state.
        mLayoutInflater = LayoutInflater.from(context);
        mContext = context;
        mOutletId = outletId;
        mRouteId = routeId;
        mSubstituteStaffId = sStaffId;
        // Expects the semicolon format that getCollapseGroups produces; a null or empty string
        // leaves every group expanded.
        initSavedHeadersState(savedHeadersState);
        initListData();
    }

    /**
     * return count of groups
     * @return groups count
     */
    @Override
    public int getGroupCount() {
        return mGroupItems.size();
    }

    /**
     * return count children in a group
     * @param groupPosition
     * @return children count in a group
     */
    @Override
    public int getChildrenCount(int groupPosition) {
        return mGroupItems.get(groupPosition).childItems.size();
    }

    /**
     *
     * @param groupPosition
     * @return group
     */
    @Override
    public GroupItem getGroup(int groupPosition) {
        return mGroupItems.get(groupPosition);
    }

    /**
     * return child in a group
     * @param groupPosition
     * @param childPosition
     * @return child in a group
     */
    @Override
    public ChildItem getChild(int groupPosition, int childPosition) {
        return mGroupItems.get(groupPosition).childItems.get(childPosition);
    }

    /**
     *
     * @param groupPosition
     * @return groupId
     */
    @Override
    public long getGroupId(int groupPosition) {
        // Receivables clones share one attribute id, so group ids can repeat. This fits
        // hasStableIds returning false.
        return getGroup(groupPosition).outletAttribute.getAttributeId();
    }

    /**
     * return childId of group
     * @param groupPosition
     * @param childPosition
     * @return always 0
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Every child reports id 0. Children are identified by position only.
        return 0;
    }

    /**
     * Ids are not stable.
     * @return false
     */
    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * initialize group view
     * @param groupPosition
     * @param isExpanded
     * @param convertView
     * @param parent
     * @return view
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflates with a null parent, so the list view lays the row out with its own
            // defaults. The holder is created once here and reused for every later bind of the
            // recycled view.
            convertView = mLayoutInflater.inflate(R.layout.item_outlet_attribute_header, null);
            GroupViewHolder holder = new GroupViewHolder(convertView);
            convertView.setTag(holder);
        }

        // Binding runs for new and recycled views alike, so every visual property must be set on
        // each call.
        bindGroupView(groupPosition, convertView, parent);

        return convertView;
    }

    /**
     * initialize child view
     * @param groupPosition
     * @param childPosition
     * @param isLastChild
     * @param convertView
     * @param parent
     * @return view
     */
    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Same pattern as the group row: inflate once with a fresh holder, then rebind on each
            // call.
            convertView = mLayoutInflater.inflate(R.layout.item_outlet_attribute, null);
            ChildViewHolder holder = new ChildViewHolder(convertView);
            convertView.setTag(holder);
        }

        bindChildView(groupPosition, childPosition, convertView);

        return convertView;
    }

    /**
     * if child selectable - allows to click on it
     * @param groupPosition
     * @param childPosition
     * @return true
     */
    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Restore collapse groups
     * @param bundle restored saved instance state
     */
    public void restoreState(Bundle bundle) {
        // Replaces the whole collapse list with the one saved under KEY_COLLAPSE_GROUPS. A null
        // bundle keeps the keys taken from the constructor string.
        if (bundle != null)
            mCollapseGroups = bundle.getIntegerArrayList(KEY_COLLAPSE_GROUPS);
    }

    /**
     * Save collapse groups
     * @param bundle to save instance state
     */
    public void saveState(Bundle bundle) {
        // Stores the list object itself under KEY_COLLAPSE_GROUPS; restoreState reads it back.
        bundle.putIntegerArrayList(KEY_COLLAPSE_GROUPS, mCollapseGroups);
    }

    /**
     * Turns the collapse keys into the string that initSavedHeadersState parses, each key followed
     * by a semicolon. For example, keys 2 and 103 give "2;103;".
     */
    public String getCollapseGroups() {
        String str = "";
        for(int item: mCollapseGroups) {
            str += Integer.toString(item) + ";";
        }
        return str;
    }

    /**
     * Clears and reassembles the newest data to each item (groups and child)
     */
    public void refreshItems() {
        // Clears the list first because initListData only appends. Without this, every refresh
        // would duplicate all groups. The notify call then makes the list rebind with the new
        // values.
        mGroupItems.clear();
        initListData();
        notifyDataSetChanged();
    }

    /**
     * Initialize groups children
     */
    private void initListData() {

        // Detail settings are reloaded on every build, so a refresh also picks up groups or fields
        // that were switched on or off since the last one.
        mOutletDeails = DbOutletDetails.getDetailsToShow();

        // Iterating the enum fixes the on-screen group order, whatever order the settings map
        // holds.
        for (EOutletAttributes groupOutletAttribute : EOutletAttributes.values()) {
            if (mOutletDeails.containsKey(groupOutletAttribute.getGroupName())) {

                String groupName = groupOutletAttribute.getGroupName();

                GroupItem groupItem = new GroupItem();
                groupItem.groupName = groupName;
                groupItem.outletAttribute = groupOutletAttribute;
                groupItem.headerLabelId = groupOutletAttribute.getHeaderId();

                HashMap<String, OutletDetails> attributes = mOutletDeails.get(groupName);

                // A child row is made only when the field is present in the group's settings,
                // showField allows it, and the stored detail is marked selected. Its value is
                // filled in later by the group's init method.
                for (int i = 0; i < groupOutletAttribute.getFields().length; i++) {
                    EOutletAttributes.Field attribute = groupOutletAttribute.getField(i);

                    if (attributes.containsKey(attribute.detailName)) {

                        if (attribute.showField() && attributes.get(attribute.detailName).selected) {
                            ChildItem child = new ChildItem();
                            child.labelId = attribute.fieldLabel;
                            groupItem.childItems.add(child);
                        }
                    }
                }

                // A group with no selected fields is dropped before any value query runs. For
                // receivables this check happens before initDebts can add its extra license row.
                if (groupItem.childItems.size() == 0)
                    continue;

                // Receivables are recognised by their header string id, not by the enum constant,
                // and take their own path instead of initGroupValues.
                if (groupOutletAttribute.getHeaderId() == R.string.outlet_info_receivables) {
                    try (
                            Cursor cursor = MainDbProvider.query(DbDebts.getCustListWithDebts(mOutletId))
                    ) {
                        // The number of debt rows for the outlet decides how many receivables
                        // groups appear. With no rows, a single group is filled using debt id -1.
                        // With one row, a single group uses that row's id from column 0. In both
                        // cases the group name is cleared, so the header shows no suffix.
                        switch (cursor.getCount()) {
                            case 0:
                                initDebts(groupItem, -1);
                                groupItem.groupName = "";
                                mGroupItems.add(groupItem);
                                break;
                            case 1:
                                cursor.moveToFirst();
                                initDebts(groupItem, cursor.getInt(0));
                                groupItem.groupName = "";
                                mGroupItems.add(groupItem);
                                break;
                            // With two or more rows, each row gets its own deep copy of the
                            // prepared group, with the value from column 1 in brackets as a header
                            // suffix. The template group itself is never added. The cursor starts
                            // before the first row, so moveToNext visits every row.
                            default: {
                                while (cursor.moveToNext()) {
                                    // The copy is needed because initDebts writes values into the
                                    // child items and may append a row; sharing one child list
                                    // would mix the debts of different rows.
                                    GroupItem groupItemClone = (GroupItem)groupItem.clone();
                                    initDebts(groupItemClone, cursor.getInt(0));
                                    groupItemClone.groupName = " (" + cursor.getString(1) + ")";
                                    mGroupItems.add(groupItemClone);
                                }
                                break;
                            }
                        }
                    }
                } else {
                    initGroupValues(groupItem);
                    mGroupItems.add(groupItem);
                }
            }
        }
    }

    /**
     * Initializing header's data
     * @param groupPosition group
     * @param convertView view
     * @param parent views parent
     */
    private void bindGroupView(int groupPosition, View convertView, ViewGroup parent) {
        GroupItem groupItem = getGroup(groupPosition);
        GroupViewHolder holder = (GroupViewHolder) convertView.getTag();
        // The header is the group's string resource. Only receivables groups append their group
        // name, which is the bracketed suffix set for multi-row debts.
        String header = mContext.getResources().getString(groupItem.headerLabelId)
                + (groupItem.headerLabelId == R.string.outlet_info_receivables
                    && !TextUtils.isEmpty(groupItem.groupName) ? groupItem.groupName : "");
        holder.header.setText(header);
        // The contract header gets an alert icon and matching padding only when initContract found
        // a finish date and a positive reminder setting. Every other header has both reset to
        // zero, which clears leftovers on recycled views.
        holder.header.setCompoundDrawablesWithIntrinsicBounds(
                groupItem.headerLabelId == R.string.outlet_info_contract && mHasContractExpires ? R.drawable._ic_alert_header : 0,
                0, 0, 0);
        holder.header.setCompoundDrawablePadding(
                groupItem.headerLabelId == R.string.outlet_info_contract && mHasContractExpires?
                        mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_lr3) : 0);
        // The parent passed by ExpandableListView is the list itself; it is kept so expand and
        // collapse can be called from the bind and from the click handler.
        ExpandableListView expandableListView = (ExpandableListView)parent;

        // The same key rule as the click handler: the attribute id, or position plus OFFSET for
        // debt groups.
        int id = (int) (groupItem.outletAttribute.getAttributeId());
        if (id == EOutletAttributes.DEBTS.ordinal())
            id = groupPosition + OFFSET;

        // Applies the saved state on every bind by calling collapseGroup or expandGroup directly,
        // and sets the chevron to match. A group absent from mCollapseGroups is always shown
        // expanded.
        if (mCollapseGroups.contains(id)) {
            expandableListView.collapseGroup(groupPosition);
            holder.chevron.setBackgroundResource(R.drawable._chevron_down);
        } else {
            expandableListView.expandGroup(groupPosition);
            holder.chevron.setBackgroundResource(R.drawable._chevron_up);
        }

        // The click handler reads these three tags. They are set on every bind because a recycled
        // header can move to another group position.
        convertView.setOnClickListener(mOnChevronClickListener);
        convertView.setTag(R.id.outlet_attribute_settings_expandable_list_view, expandableListView);
        convertView.setTag(R.id.outlet_attribute_settings_group_position, groupPosition);
        convertView.setTag(R.id.outlet_attribute_settings_chevron, holder.chevron);

    }

    /**
     * Initializing child's data (attribute)
     * @param groupPosition position
     * @param childPosition child's position
     * @param convertView view
     */
    private void bindChildView(int groupPosition, int childPosition, View convertView) {
        ChildItem child = getChild(groupPosition, childPosition);
        ChildViewHolder holder = (ChildViewHolder) convertView.getTag();

        // Four label ids show the value alone, with the label hidden and no left padding on the
        // value: the two contract expiry rows, the license expiry row and the comment row. Every
        // other row shows label and value side by side.
        holder.label.setText(child.labelId);
        holder.label.setVisibility(child.labelId == R.string.outlet_info_contract_finish_in_XX_days ||
                child.labelId == R.string.msg_license_expiry_date
                || child.labelId == R.string.outlet_info_comment
                || child.labelId == R.string.outlet_info_contract_end ?
                                        View.GONE : View.VISIBLE);
        holder.value.setPadding(child.labelId == R.string.outlet_info_contract_finish_in_XX_days ||
                child.labelId == R.string.msg_license_expiry_date
                || child.labelId == R.string.outlet_info_comment
                || child.labelId == R.string.outlet_info_contract_end ? 0 :
                mContext.getResources().getDimensionPixelSize(R.dimen._base_padding_lr),
                0, 0, 0);
        // Comment text is treated as HTML and rendered with the API-specific fromHtml overload.
        // The PSS container is emptied because a recycled row may still hold report lines.
        if (child.labelId == R.string.outlet_info_comment) {
            holder.value.setVisibility(View.VISIBLE);
            holder.multilineContainer.removeAllViews();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                holder.value.setText(!TextUtils.isEmpty(child.value) ?
                        Html.fromHtml(child.value, Html.FROM_HTML_MODE_LEGACY) : "");
            else
                holder.value.setText(!TextUtils.isEmpty(child.value) ?
                        Html.fromHtml(child.value) : "");
        } else if (child.labelId == R.string.outlet_info_pss_reports_indicator
                && !TextUtils.isEmpty(child.value)){
            List<OutletInfoModel.GeneralModel.PssReportModel> mPssReportsList = new ArrayList<>();
            getPssReportsList(mPssReportsList, child.value);
            holder.value.setVisibility(View.GONE);
            bindPSSReports(holder.multilineContainer, mPssReportsList);
        } else {
            // The plain text path; a null or empty value shows as an empty string.
            holder.value.setVisibility(View.VISIBLE);
            holder.multilineContainer.removeAllViews();
            holder.value.setText(!TextUtils.isEmpty(child.value) ? child.value : "");
        }

        // A textColor of 0 means no specific colour, so the default text colour is applied again.
        // Without this, a red value from a recycled row would carry over.
        if (child.textColor != 0)
            holder.value.setTextColor(child.textColor);
        else
            holder.value.setTextColor(mContext.getResources().getColor(R.color.c__text_color_950));
    }

    /**
     * Initializing saved state of collapse header list.
     * @param savedHeadersState collapse header list saved state.
     */
    private void initSavedHeadersState(String savedHeadersState) {
        // Parses the string that getCollapseGroups writes. String.split drops the trailing empty
        // piece after the last semicolon, so "2;103;" yields keys 2 and 103. A piece that is not a
        // number makes Integer.parseInt throw.
        if (!TextUtils.isEmpty(savedHeadersState)) {
            String[] bit = savedHeadersState.split(";");
            for(int i = 0; i < bit.length; ++i) {
                mCollapseGroups.add(Integer.parseInt(bit[i]));
            }
        }
    }

    /**
     * Initializing specific outlet attribute
     * @param groupItem group
     */
    private void initGroupValues(GroupItem groupItem) {

        // Dispatches a non-receivables group to the init method for its attribute. Constants
        // without a case here keep their children with null values.
        switch (groupItem.outletAttribute) {

            case GENERAL:
                initGeneral(groupItem);
                break;

            case CONTACTS:
                initContacts(groupItem);
                break;

            case REQUISITES:
                intiRequisites(groupItem);
                break;

            case CHARACTERISTICS:
                initCharacteristics(groupItem);
                break;

            case WORKING_HOURS:
                initWorkingHours(groupItem);
                break;

            case QUALIFIER_ADDRESSES:
                initQualifierAddresses(groupItem);
                break;

            case CONTRACT:
                initContract(groupItem);
                break;

            case COMMENTS:
                initComments(groupItem);
                break;
        }
    }

    /**
     * Initialize contract
     * @param groupItem group
     */
    private void initContract(GroupItem groupItem) {
        // Returns before touching mHasContractExpires when there is no contract info.
        OutletInfoModel.ContractModel contractInfo = DbOutletInfo.getContractInfo(mOutletId);
        if (contractInfo == null)
            return;

        // mHasContractExpires needs both a positive reminder window and a known finish date; the
        // alert icon in bindGroupView depends on it.
        int preRemindDays = Preferences.getObj().I_CONTRACT_EXPIRATION_REMIND.get();
        mHasContractExpires = preRemindDays > 0 && contractInfo.contractDateFinish != null;

        // Adds at most one extra row, which is not part of the detail settings. A negative day
        // count adds the ended row. A count from 0 to the reminder window adds the days-left row.
        // For example, with a window of 10 days, 4 days left adds the days-left row, and 15 days
        // left adds nothing.
        if (mHasContractExpires && contractInfo.contractFinishInDays < 0) {
            ChildItem child = new ChildItem();
            child.labelId = R.string.outlet_info_contract_end;
            groupItem.childItems.add(child);
        } else
        if (mHasContractExpires && contractInfo.contractFinishInDays >= 0 &&
                contractInfo.contractFinishInDays <= preRemindDays) {
            ChildItem child = new ChildItem();
            child.labelId = R.string.outlet_info_contract_finish_in_XX_days;
            groupItem.childItems.add(child);
        }

        // The fill loop runs after the extra row is appended, so that row also gets its red text
        // here.
        for (ChildItem childItem : groupItem.childItems) {
            switch (childItem.labelId) {
                case R.string.outlet_info_contract_number:
                    childItem.value = contractInfo.contractNumber;
                    break;

                case R.string.outlet_info_contract_start_date:
                    childItem.value = contractInfo.contractDate;
                    break;

                case R.string.outlet_info_contract_end_date:
                    childItem.value = contractInfo.contractDateFinish;
                    break;

                case R.string.outlet_info_contract_finish_in_XX_days:
                    // The label's own string resource doubles as the format string, with the day
                    // count as its argument.
                    childItem.value = String.format(mContext.getString(R.string.outlet_info_contract_finish_in_XX_days),
                            contractInfo.contractFinishInDays);
                    childItem.textColor = Color.RED;
                    break;

                case R.string.outlet_info_contract_end: {
                    childItem.value = mContext.getString(R.string.outlet_info_contract_end);
                    childItem.textColor = Color.RED;
                    break;
                }
            }
        }
    }

    /**
     * Initialize comments
     * @param groupItem group
     */
    private void initComments(GroupItem groupItem) {
        // Only the comment row is filled; bindChildView renders its value as HTML.
        OutletInfoModel.CommentsModel commentsInfo = DbOutletInfo.getCommentsInfo(mOutletId);
        if (commentsInfo == null)
            return;

        for (ChildItem childItem : groupItem.childItems) {
            switch (childItem.labelId) {
                case R.string.outlet_info_comment:
                    childItem.value = commentsInfo.comment;
                    break;
            }
        }
    }

    /**
     * initCoordinates
     */
    private String  initCoordinates() {
        // Coordinates start as zeros, so an outlet with no coordinates row is formatted as 0 and
        // 0.
        float[] coordinates = new float[2];
        try(Cursor cursor = MainDbProvider.query(DbOutletCoordinates.getCoordinatesByOlId(mOutletId));) {
            if (cursor.moveToFirst()) {
                coordinates[0] = cursor.getFloat(cursor.getColumnIndex("Longitude"));
                coordinates[1] = cursor.getFloat(cursor.getColumnIndex("Latitude"));
            }
        }

        // The formatter takes latitude first and longitude second, the reverse of the order they
        // are read into the array.
        return FormatterUtility.getCoordinatesString(mContext, coordinates[1], coordinates[0]);
    }

    /**
     * Set data to PSS_Report item.
     * @param aContainer view's container
     * @param aPssReportModels PSSreports
     */
    private void bindPSSReports(LinearLayout aContainer, List<OutletInfoModel.GeneralModel.PssReportModel> aPssReportModels) {
        // Clears earlier lines first because the container belongs to a recycled row. Each report
        // becomes a TextView styled through a theme wrapper.
        aContainer.removeAllViews();
        aContainer.setVisibility(View.VISIBLE);
        for (OutletInfoModel.GeneralModel.PssReportModel model : aPssReportModels) {
            TextView tv = new TextView(new ContextThemeWrapper(mContext,R.style._BodyText),null,0);
            tv.setText(Html.fromHtml(model.mPssReportValue));
            Drawable imgArrow;
            // The arrow shows the sign of the comparison value: up-right above zero, down-right
            // below zero, forward at exactly zero.
            if (model.mComparisonToPreviousVisit > 0)
                imgArrow = mContext.getResources().getDrawable(R.drawable._ic_arrow_up_right);
            else if (model.mComparisonToPreviousVisit < 0 )
                imgArrow = mContext.getResources().getDrawable(R.drawable._ic_arrow_down_right);
            else imgArrow = mContext.getResources().getDrawable(R.drawable._ic_arrow_forward);
            tv.setCompoundDrawablesWithIntrinsicBounds(imgArrow,
                    null, null, null);
            // Left padding is the padding dimension minus the arrow width, so the text starts at
            // the same offset whatever the icon size.
            float left = mContext.getResources().getDimension(R.dimen._padding_30);
            tv.setPadding((int) (left - imgArrow.getIntrinsicWidth()),0,0,0);
            aContainer.addView(tv);
        }
    }

    /**
     * Parses the PSS reports string and fills the list with models.
     * format string "ComparisonToPreviousVisit/ActivityName/PssReportValue/ActivityDate"
     * @param aPssReportsList List of PSS reports models. Will be fill with model fetching from string.
     * @param aPssReportsString String format: ComparisonToPreviousVisit/ActivityName/PssReportValue/ActivityDate
     */
    public void getPssReportsList(List<OutletInfoModel.GeneralModel.PssReportModel> aPssReportsList, String aPssReportsString){
        // Uses a fixed English locale rather than the device default, so the value's decimal
        // separator does not depend on the device. The "#.##" pattern keeps at most two fraction
        // digits and no trailing zeros; for example, 12.3456 becomes "12.35" and 3.0 becomes "3".
        DecimalFormat decimalFormat = (DecimalFormat)NumberFormat.getNumberInstance(new Locale(
                "en", "UK"));
        decimalFormat.applyPattern("#.##");
        // Records are separated by semicolons and fields by slashes. StringUtils.split skips empty
        // tokens, so a trailing separator adds no record. Each record must have four fields, or
        // the index access throws.
        String[] pssReportsStringList = StringUtils.split(aPssReportsString, ";");
        for (String s : pssReportsStringList) {
            String[] item = StringUtils.split(s, "/");
            OutletInfoModel.GeneralModel.PssReportModel pssReportModel = new OutletInfoModel.GeneralModel.PssReportModel();
            // The first field must parse as a double, or parsing throws. bindPSSReports uses only
            // its sign to pick the arrow.
            pssReportModel.mComparisonToPreviousVisit = Double.valueOf(item[0]);
            // Builds the line from a string resource: the activity name with the formatted value
            // in bold HTML, then the fourth field. bindPSSReports renders the bold tag through
            // Html.fromHtml.
            pssReportModel.mPssReportValue = mContext.getString(R.string.label_pss_report_in_visit,
                    item[1] + " <b>" + decimalFormat.format(Double.valueOf(item[2])) +"</b>", item[3]);
            aPssReportsList.add(pssReportModel);
        }
    }

    /**
     * Initialize Qualifier addresses
     * @param groupItem group
     */
    private void initQualifierAddresses(GroupItem groupItem) {
        // Each selected address row is copied from the matching field of the query result; with no
        // result, the rows keep null values and show as empty.
        OutletInfoModel.QualifierAddressesModel qualifierAddressesInfo = DbOutletInfo.getQualifierAddressesInfo(mOutletId);
        if (qualifierAddressesInfo == null)
            return;

        for (ChildItem childItem : groupItem.childItems) {
            switch (childItem.labelId) {

                case R.string.outlet_info_qualifier_addresses_object:
                    childItem.value = qualifierAddressesInfo.kladrName;
                    break;

                case R.string.outlet_info_qualifier_addresses_place:
                    childItem.value = qualifierAddressesInfo.place;
                    break;

                case R.string.outlet_info_qualifier_addresses_house_number:
                    childItem.value = qualifierAddressesInfo.house;
                    break;

                case R.string.outlet_info_qualifier_addresses_house_letter:
                    childItem.value = qualifierAddressesInfo.houseLetter;
                    break;

                case R.string.outlet_info_qualifier_addresses_block_number:
                    childItem.value = qualifierAddressesInfo.block;
                    break;

                case R.string.outlet_info_qualifier_addresses_block_letter:
                    childItem.value = qualifierAddressesInfo.blockLetter;
                    break;

                case R.string.outlet_info_qualifier_addresses_apartment:
                    childItem.value = qualifierAddressesInfo.appartments;
                    break;
            }
        }
    }

    /**
     * Initialize working hours
     * @param groupItem group
     */
    private void initWorkingHours(GroupItem groupItem) {
        // Times are taken as stored strings and are not reformatted here.
        OutletInfoModel.WorkingHoursModel workingHoursInfo = DbOutletInfo.getWorkingHoursInfo(mOutletId);
        if (workingHoursInfo == null)
            return;

        for (ChildItem childItem : groupItem.childItems) {
            switch (childItem.labelId) {

                case R.string.outlet_info_working_hours_from:
                    childItem.value = workingHoursInfo.openTime;
                    break;

                case R.string.outlet_info_working_hours_to:
                    childItem.value = workingHoursInfo.closeTime;
                    break;

                case R.string.outlet_info_brake_from:
                    childItem.value = workingHoursInfo.breakTimeFrom;
                    break;

                case R.string.outlet_info_brake_to:
                    childItem.value = workingHoursInfo.breakTimeTo;
                    break;
            }
        }
    }

    /**
     * Initialize characteristics
     * @param groupItem group
     */
    private void initCharacteristics(GroupItem groupItem) {
        // This query takes the route id as well as the outlet id, unlike the other group queries.
        OutletInfoModel.CharacteristicsModel characteristicsInfo = DbOutletInfo.getCharacteristicsInfo(mOutletId, mRouteId);
        if (characteristicsInfo == null)
            return;

        for (ChildItem childItem : groupItem.childItems) {
            switch (childItem.labelId) {

                case R.string.outlet_info_debts_licenses_control:
                    childItem.value = characteristicsInfo.licensesControl;
                    break;

                case R.string.outlet_info_characteristics_location:
                    childItem.value = characteristicsInfo.location;
                    break;

                case R.string.outlet_info_characteristics_visit_frequency:
                    childItem.value = characteristicsInfo.visitFrequency;
                    break;

                case R.string.outlet_info_characteristics_cash_flow:
                    childItem.value = characteristicsInfo.cashFlow;
                    break;

                case R.string.outlet_info_characteristics_customers_per_day:
                    childItem.value = characteristicsInfo.rate;
                    break;

                case R.string.outlet_info_characteristics_trading_area:
                    childItem.value = characteristicsInfo.olSize;
                    break;

                case R.string.outlet_info_characteristics_warehouse:
                    childItem.value = characteristicsInfo.olWHSize;
                    break;

                case R.string.outlet_info_characteristics_trading_stocks:
                    childItem.value = characteristicsInfo.olStockCoverDays;
                    break;

                case R.string.outlet_info_characteristics_location_factor:
                    childItem.value = characteristicsInfo.proximityName;
                    break;

                case R.string.outlet_info_planned_visiting_time:
                {
                    // The fixed date only carries the hour and minute into a Date, because only
                    // HH:mm is formatted. GregorianCalendar months are zero-based, so 1 is
                    // February, which does not affect the output.
                    Calendar calendar = new GregorianCalendar(1900, 1, 1, characteristicsInfo.visitingTimeH, characteristicsInfo.visitingTimeM, 0);
                    String time = mShortTimeFormatter.format(calendar.getTime());
                    // For any route id other than -1 and -99 the time is always shown. For those
                    // two ids it is shown only when isCurrentDay is not 0, and a dash is shown
                    // otherwise.
                    if (mRouteId != -1 && mRouteId != -99)
                        childItem.value = time;
                    else
                        childItem.value = characteristicsInfo.isCurrentDay == 0 ? "-" : time;
                    break;
                }

                case R.string.outlet_info_planned_completion_visit_time:
                {
                    // Same handling as the planned visiting time, using the completion hour and
                    // minute.
                    Calendar calendar = new GregorianCalendar(1900, 1, 1, characteristicsInfo.visitingTimeCompletionH, characteristicsInfo.visitingTimeCompletionM, 0);
                    String time = mShortTimeFormatter.format(calendar.getTime());
                    if (mRouteId != -1 && mRouteId != -99)
                        childItem.value = time;
                    else
                        childItem.value = characteristicsInfo.isCurrentDay == 0 ? "-" : time;
                    break;
                }
            }
        }
    }

    /**
     * Initialize debts
     * @param groupItem group
     */
    private void initDebts(GroupItem groupItem, int debtId) {
        // Debt id -1 is passed when the outlet has no debt rows. A null result leaves the group's
        // rows without values, and no license row is added.
        OutletInfoModel.DebtModel debtInfo = DbOutletInfo.getDebtInfo(mOutletId, debtId);
        if (debtInfo == null)
            return;

        OutletLicenseHelper licenseHelper = new OutletLicenseHelper(mOutletId);

        List<OutletInfoModel.LicenseModel> licenses = DbOutletInfo.getLicensesList(mOutletId);

        // The license expiry row is added only when the outlet has licenses. It comes after the
        // selected rows and is filled in the loop below.
        if (licenses.size() > 0) {
            ChildItem child = new ChildItem();
            child.labelId = R.string.msg_license_expiry_date;
            groupItem.childItems.add(child);
        }

        // Money rows use String.format "%.2f" with the default locale, followed by a space and the
        // currency name. For example, a debt sum of 1234.5 becomes "1234.50" plus the name.
        String currencyName = DbCountryInfo.getCurrencyName();

        for (ChildItem childItem : groupItem.childItems) {
            switch (childItem.labelId){

                case R.string.outlet_info_debts:
                    childItem.value = String.format("%.2f", debtInfo.debtSum) + " " + currencyName;
                    break;

                case R.string.outlet_info_debts_average_amount:
                    childItem.value = String.format("%.2f", debtInfo.averageAmount) + " " + currencyName;
                    break;

                case R.string.outlet_info_debts_last_payment:
                    childItem.value = String.format("%.2f", debtInfo.lastPaymentValue) + " " + currencyName;
                    break;

                case R.string.outlet_info_debts_kegs:
                    // The keg count goes through a pieces format string instead of the currency
                    // format.
                    childItem.value = String.format(mContext.getString(R.string.outlet_info_pieces), debtInfo.debtQty);
                    break;

                case R.string.outlet_info_debts_debt_overdue:
                    childItem.value = String.format("%.2f", debtInfo.debtOverdue) + " " + currencyName;
                    break;

                case R.string.outlet_info_debts_limit:
                    childItem.value = String.format("%.2f", debtInfo.maximalDebt) + " " + currencyName;
                    break;

                case R.string.outlet_info_debts_limit_delay:
                    childItem.value = debtInfo.maximalDelay;
                    break;

                case R.string.outlet_info_debts_licenses_control:
                    childItem.value = debtInfo.licenseUsage;
                    break;

                case R.string.msg_license_expiry_date:
                    // A new helper is built for this row before its message is read; the message
                    // is always shown in red.
                    licenseHelper = new OutletLicenseHelper(mOutletId);
                    childItem.value = licenseHelper.getLicenseInfoMessage();
                    childItem.textColor = mContext.getResources().getColor(R.color.red);
                    break;

                case R.string.outlet_info_debts_license:
                    String licensesString = new String();

                    // Each license becomes "n, number, start,end", with n counted from 1. A line
                    // break from Html.fromHtml is appended between entries but not after the last
                    // one.
                    for (int i = 0, size = licenses.size(); i < size; i++) {
                        OutletInfoModel.LicenseModel licenseModel = licenses.get(i);
                        int counter = i + 1;
                        String temp = counter + ", " + licenseModel.licenseNumber + ", " + licenseModel.startDate + "," + licenseModel.endDate;
                        if (i + 1 < size) {
                            temp = temp + Html.fromHtml("<br>");
                        }
                        licensesString += temp;
                    }

                    // With no licenses the list would be empty, so this row shows the helper's
                    // license message in red instead.
                    if (TextUtils.isEmpty(licensesString)) {
                        childItem.value = licenseHelper.getLicenseInfoMessage();
                        childItem.textColor = mContext.getResources().getColor(R.color.red);
                    } else
                        childItem.value = licensesString;
                    break;

                case R.string.outlet_info_debts_shipment:
                    // Shipping is allowed only if the license helper permits orders and the debts
                    // check for this debt id passes. The preference value 1 selects the limit
                    // wording, and any other value selects the shipping wording. A failing check
                    // turns the text red, while colour 0 falls back to the default.
                    boolean canSale = licenseHelper.canCreateOrder() && DbDebts.canSale(mOutletId, debtId);
                    int msgId = 1 == Preferences.getObj().I_APPLY_ALT_DICT_CHANGES.get() ?
                            (canSale ? R.string.label_visit_limit_isnt_exceeded : R.string.label_visit_limit_exceeded) :
                            (canSale ? R.string.label_visit_ship_allowed : R.string.label_visit_ship_isnt_allowed);
                    childItem.textColor = canSale ? 0 : mContext.getResources().getColor(R.color.red);
                    childItem.value = mContext.getString(msgId);
                    break;
            }
        }
    }

    /**
     * Initialize general
     * @param groupItem group
     */
    private void initGeneral(GroupItem groupItem) {
        // Uses an index loop over the children; each selected label is filled from the general
        // info model.
        OutletInfoModel.GeneralModel generalInfo = DbOutletInfo.getGeneralInfo(mOutletId);
        if (generalInfo == null)
            return;

        for (int i = 0; i < groupItem.childItems.size(); i++) {
            ChildItem childItem = groupItem.childItems.get(i);
            switch (childItem.labelId) {

                case R.string.outlet_info_general_cover_point:
                    childItem.value = generalInfo.cpName;
                    break;

                case R.string.outlet_info_general_code_go:
                    childItem.value = generalInfo.olCode;
                    break;

                case R.string.outlet_info_general_internal_code:
                    childItem.value = generalInfo.olId;
                    break;

                case R.string.outlet_info_general_external_code:
                    childItem.value = generalInfo.ol_Code;
                    break;

                case R.string.outlet_info_general_geography_object:
                    childItem.value = generalInfo.geographyName;
                    break;

                case R.string.outlet_info_general_real_name:
                    childItem.value = generalInfo.outletTradingName;
                    break;

                case R.string.outlet_info_general_legal_name:
                    childItem.value = generalInfo.outletName;
                    break;

                case R.string.outlet_info_general_responsible_person:
                    childItem.value = generalInfo.ownerName;
                    break;

                case R.string.outlet_info_general_legal_face:
                    childItem.value = generalInfo.parrentCompName;
                    break;

                case R.string.outlet_info_general_real_address:
                    childItem.value = generalInfo.outletDeliveryAddress;
                    break;

                case R.string.outlet_info_general_legal_address:
                    childItem.value = generalInfo.outletAddress;
                    break;

                case R.string.outlet_info_general_next_visit_date:
                    // The next-visit row is filled only when B_MARS_MODE is on. Otherwise it stays
                    // empty.
                    if (!Preferences.getObj().B_MARS_MODE.get())
                        break;

                    // Index 0 holds a day count and index 1 a Julian day. With a substitute staff
                    // id, the date is fetched only if DbOrderBase reports it available; otherwise
                    // the zero array stays, and the Julian day of 0 skips the row.
                    double[] visitDateInfo = new double[2];
                    if (!TextUtils.isEmpty(mSubstituteStaffId)) {
                        if (!TextUtils.isEmpty(mSubstituteStaffId) && DbOrderBase.isNextVisitDateAvailable(mOutletId, mSubstituteStaffId))
                            visitDateInfo = DbOrderBase.getNextVisitDateById(mOutletId);
                    } else
                        visitDateInfo = DbOrderBase.getNextVisitDateById(mOutletId);
                    if (visitDateInfo[1] == 0)
                        break;
                    int days_num = ((int)visitDateInfo[0]);
                    Date dat = JulianDay.julianDayToDate(visitDateInfo[1]);
                    String FormatedDate = DateUtils.formatDateTime(mContext, dat.getTime(),
                            DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                                    | DateUtils.FORMAT_NUMERIC_DATE);
                    // The wording is chosen from the trailing digits of the day count. A count
                    // ending in 11 to 14 uses the days form; one ending in 1 uses the one-day
                    // form; one ending in 2 to 4 uses the few-days form; all others use the days
                    // form. For example, 21 gives one-day, 12 gives days and 23 gives few-days. A
                    // count of 0 leaves only the date.
                    String nextVisitDate = String.valueOf(days_num);
                    if (days_num == 0)
                        nextVisitDate = "";
                    else
                        if (nextVisitDate.matches(".*1[1-4]$"))
                            nextVisitDate = mContext.getString(R.string.outlet_info_general_next_visit_in_days).replace("[N]", nextVisitDate);
                        else
                            if (nextVisitDate.matches(".*1$"))
                                nextVisitDate = mContext.getString(R.string.outlet_info_general_next_visit_in_one_day).replace("[N]", nextVisitDate);
                            else
                                if (nextVisitDate.matches(".*[2-4]$"))
                                    nextVisitDate = mContext.getString(R.string.outlet_info_general_next_visit_in_few_days).replace("[N]", nextVisitDate);
                                else
                                    nextVisitDate = mContext.getString(R.string.outlet_info_general_next_visit_in_days).replace("[N]", nextVisitDate);

                    // The phrase and the formatted numeric date are joined by two spaces.
                    childItem.value = nextVisitDate + "  " + FormatedDate;

                    break;

                case R.string.outlet_info_general_network:
                    childItem.value = generalInfo.networkName;
                    break;

                case R.string.outlet_info_general_local_outlet:
                    // Local points are joined with newlines and no trailing newline; an empty list
                    // shows a placeholder string instead.
                    childItem.value = "";
                    List<String> localPoints = generalInfo.getLocalPoints();
                    if (localPoints.isEmpty())
                        childItem.value = mContext.getString(R.string.outlet_info_general_empty_local_outlets_list);
                    else
                    for (int j = 0; j < localPoints.size(); j++) {
                        childItem.value += localPoints.get(j);
                        if (j < localPoints.size() - 1)
                            childItem.value += "\n";
                    }
                    break;

                case R.string.outlet_info_general_type:
                    childItem.value = generalInfo.outletSubTypeName;
                    break;

                case R.string.outlet_info_general_external_format:
                    childItem.value = generalInfo.externalFormatName;
                    break;

                case R.string.outlet_info_general_last_visit_date:
                    childItem.value = generalInfo.lastVisitDate;
                    break;

                case R.string.label_outlet_general_coordinates:
                    // Coordinates come from their own query rather than the general info model.
                    childItem.value = initCoordinates();
                    break;

                case R.string.outlet_info_pss_reports_indicator:
                    // Keeps the raw semicolon and slash string; bindChildView parses it into
                    // report lines when the row is drawn.
                    childItem.value = generalInfo.mPssReport;
                    break;

            }
        }
    }

    /**
     * Initialize contacts
     * @param groupItem group
     */
    private void initContacts(GroupItem groupItem) {
        // Each selected contact row is copied from the matching field of the contact query; with
        // no result the rows stay empty.
        OutletInfoModel.ContactModel contactInfo = DbOutletInfo.getContactInfo(mOutletId);
        if (contactInfo == null)
            return;

        for (ChildItem childItem : groupItem.childItems) {
            switch (childItem.labelId) {

                case R.string.outlet_info_contacts_phone:
                    childItem.value = contactInfo.telephone;
                    break;

                case R.string.outlet_info_contacts_fax:
                    childItem.value = contactInfo.fax;
                    break;

                case R.string.outlet_info_contacts_director:
                    childItem.value = contactInfo.director;
                    break;

                case R.string.outlet_info_contacts_accountant:
                    childItem.value = contactInfo.accountant;
                    break;

                case R.string.outlet_info_contacts_accountant_phone:
                    childItem.value = contactInfo.accountantPhone;
                    break;

                case R.string.outlet_info_contacts_manager:
                    childItem.value = contactInfo.markManager;
                    break;

                case R.string.outlet_info_contacts_expert_phone:
                    childItem.value = contactInfo.markManagerPhone;
                    break;

                case R.string.outlet_info_contacts_expert:
                    childItem.value = contactInfo.purchManager;
                    break;

                case R.string.outlet_info_contacts_email:
                    childItem.value = contactInfo.email;
                    break;
            }
        }
    }

    /**
     * Initialize requisites
     * @param groupItem group
     */
    private void intiRequisites(GroupItem groupItem) {
        // Each selected requisites row is copied from the matching field of the requisites query;
        // with no result the rows stay empty.
        OutletInfoModel.RequisitesModel requisitesInfo = DbOutletInfo.getRequisitesInfo(mOutletId);
        if (requisitesInfo == null)
            return;

        for (ChildItem childItem : groupItem.childItems) {
            switch (childItem.labelId) {

                case R.string.outlet_info_requisites_account:
                    childItem.value = requisitesInfo.rr;
                    break;

                case R.string.outlet_info_requisites_bank_name:
                    childItem.value = requisitesInfo.bankName;
                    break;

                case R.string.outlet_info_requisites_bank_code:
                    childItem.value = requisitesInfo.bankCode;
                    break;

                case R.string.outlet_info_requisites_bank_address:
                    childItem.value = requisitesInfo.bankAddress;
                    break;

                case R.string.outlet_info_requisites_erdpou:
                    childItem.value = requisitesInfo.zkpo;
                    break;

                case R.string.outlet_info_requisites_ipn:
                    childItem.value = requisitesInfo.ipn;
                    break;

                case R.string.outlet_info_requisites_ppdv:
                    childItem.value = requisitesInfo.vatn;
                    break;
            }
        }
    }

    /**
     * One row of a group: a string resource id used as both the label and the key for value
     * lookup, the display text, and an optional colour where 0 means the default.
     */
    static class ChildItem {
        int labelId;
        String value;
        int textColor;

        /**
         * Copies only the label id, so a clone starts with no value and default colour; initDebts
         * then fills each cloned receivables group on its own.
         */
        @Override
    	protected Object clone() {
        	ChildItem childItem = new ChildItem();
        	childItem.labelId = labelId;
        	
			return childItem;
		}
        
    }

    /**
     * One header with its ordered child rows. The group name is only shown as a suffix on
     * receivables headers.
     */
    static class GroupItem{
        EOutletAttributes outletAttribute;
        ArrayList<ChildItem> childItems;
        String groupName;
        int headerLabelId;

        public GroupItem() {
            childItems = new ArrayList<>();
        }

        /**
         * Deep copy with fresh child objects, so filling one receivables clone never changes
         * another or the template.
         */
        @Override
    	public Object clone() {
        	GroupItem clone = new GroupItem();
        	clone.outletAttribute = this.outletAttribute;
        	clone.groupName = this.groupName;
        	clone.headerLabelId = this.headerLabelId;
        	clone.childItems = new ArrayList<ChildItem>();
        	
    		for(ChildItem childItem: childItems){
    			clone.childItems.add((ChildItem)childItem.clone());
    		}
    		
    		return clone;
    	}
    }

    /**
     * Caches the label, value and multiline container views of a child row, so binding skips
     * repeated findViewById calls.
     */
    static class ChildViewHolder {
        TextView label, value;
        LinearLayout multilineContainer;

        ChildViewHolder(View view) {
            label = (TextView) view.findViewById(R.id.item_outlet_attribute_label);
            value = (TextView) view.findViewById(R.id.item_outlet_attribute_value);
            multilineContainer = (LinearLayout) view.findViewById(R.id.item_outlet_multiline_container);
        }
    }

    /**
     * Caches the header text view and the chevron that bindGroupView and the click handler update.
     */
    static class GroupViewHolder {
        TextView header;
        ImageView chevron;

        GroupViewHolder(View view) {
            header = (TextView) view.findViewById(R.id.item_outlet_attribute_header);
            chevron = (ImageView) view.findViewById(R.id.item_outlet_attribute_header_chevron);
        }
    }
}
