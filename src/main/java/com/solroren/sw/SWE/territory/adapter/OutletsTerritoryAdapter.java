/*
 * Shows outlets as list rows with name, address, optional parent company, network, type rows, PSS
 * report rows, local points and a last-sold indicator. Expanded and selected outlets are tracked
 * by outlet id in a ListState shared with the caller. Each bind reads that state, and the expand
 * click changes it and then redraws the whole list. The expand and overflow buttons carry the
 * outlet id as their tag. The overflow menu turns that id into a RequestInfoModel for the injected
 * consumer, or opens the report screen for that outlet.
 */
package com.solroren.sw.SWE.territory.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.territory.ListState;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.io.Serializable;
import java.util.List;

public class OutletsTerritoryAdapter extends EntityListAdapter<OutletTerritoryModel> implements View.OnClickListener {
    /**
     * These ids are used both when items are added in showMenu and in its click switch, so the
     * three values must stay distinct.
     */
    private static final int MENU_ITEM_EDIT_OUTLET = 0;
    private static final int MENU_ITEM_DELETE_OUTLET = 1;
    private static final int MENU_ITEM_REPORTS = 2;
    /**
     * Read once at construction, while bindLocalPoints reads the same preference again on every
     * bind, so the two can disagree if the preference changes during the adapter's lifetime.
     */
    private boolean mIsMarsMode;
    /**
     * Cached at construction and used only by hasMenuIndicatorItems; showMenu queries DbReport
     * again each time it opens.
     */
    private boolean mIsOutletInfo;
    /**
     * Owned by the caller: the adapter adds and removes ids in mExpandedIdsSet and only reads
     * mSelectedIdsSet.
     */
    private ListState mListState;
    /**
     * Receives the edit and delete requests built in showMenu; it is called without a null check,
     * so it must be set when Mars mode is on.
     */
    private Consumer<RequestInfoModel> mRequestCreationListener;

    public OutletsTerritoryAdapter(Context context, List<OutletTerritoryModel> collection, ListState listState, Consumer<RequestInfoModel> requestListener) {
        super(context, collection);
        mListState = listState;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get();
        mIsOutletInfo = DbReport.hasReportForActivity(EReportActivity.act_Outlet_Info.getActValue());
        mRequestCreationListener = requestListener;
    }

    @Override
    protected View newView(ViewGroup parent, int pos) {
        View row = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_territory, null);
        // The holder is stored as the row tag so bindView can cast it back instead of repeating
        // the findViewById lookups.
        row.setTag(new ViewHolder(row));

        return row;
    }

    @Override
    protected void bindView(View row, int pos) {
        ViewHolder viewHolder = (ViewHolder) row.getTag();

        OutletTerritoryModel outlet = getItem(pos);
        viewHolder.mOutletName.setText(outlet.mName);
        viewHolder.mOutletAddress.setText(outlet.mAddress);
        // Any value other than 2 shows the parent company line and refills it, so a recycled row
        // that was hidden earlier becomes visible again.
        int nameAddressShow = Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get();
        // Mode 2 hides the parent company line
        if (nameAddressShow == 2) {
            viewHolder.mParentComp.setVisibility(View.GONE);
        } else {
            viewHolder.mParentComp.setVisibility(View.VISIBLE);
            viewHolder.mParentComp.setText(outlet.mParentCompanyName);
        }
        viewHolder.mOutletNetwork.setText(outlet.mNetworkName);
        viewHolder.mNetworkFormat.setText(outlet.mExternalNetworkFormat);

        // An empty or null mTypeByBU hides the whole type container and skips rebuilding its rows.
        boolean hasTypes = !TextUtils.isEmpty(outlet.mTypeByBU);
        viewHolder.mTypeContainer.setVisibility(hasTypes ? View.VISIBLE : View.GONE);
        if (hasTypes) {
            bindTypes(viewHolder.mTypeContainer, outlet);
        }
        boolean hasPssReport = !TextUtils.isEmpty(outlet.mPssReport);
        // PSS rows appear only in Mars mode with a non-empty mPssReport; otherwise the container
        // is emptied so a recycled row does not keep another outlet's reports.
        if (mIsMarsMode && hasPssReport) {
            bindPSSReports(viewHolder.mPssReportsContainer, outlet);
        } else {
            viewHolder.mPssReportsContainer.removeAllViews();
        }

        bindLocalPoints(viewHolder.mLocalPointsContainer, outlet.getLocalPoints());

        viewHolder.mCollapseButton.setOnClickListener(this);
        // The boxed outlet id is unboxed in onClick with a (long) cast, so the tag must stay a
        // long.
        viewHolder.mCollapseButton.setTag(outlet.mId);

        // Expansion is keyed by outlet id rather than position, so it follows the outlet if the
        // list order changes.
        boolean isExpanded = mListState.mExpandedIdsSet.contains(outlet.mId);
        viewHolder.mAdditionalInfoContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        viewHolder.mCollapseButton.setImageResource(isExpanded ? R.drawable._chevron_up : R.drawable._chevron_down);

        // A selected row shows the select icon; otherwise mIsMain chooses between the
        // own-territory and other-territory icons.
        boolean isSelected = mListState.mSelectedIdsSet.contains(outlet.mId);
        viewHolder.mIndicator.setImageResource(
                isSelected ?
                        R.drawable._ic_list_select :
                        (outlet.mIsMain ?
                                R.drawable._ic_outlet_from_our_territory :
                                R.drawable._ic_outlet_from_other_territory)
        );
        row.setBackgroundResource(isSelected ? R.color._color_black_75 : R.drawable.c__row_selector);
        viewHolder.mMenuIndicator.setOnClickListener(this);
        viewHolder.mMenuIndicator.setTag(outlet.mId);
        // The result depends only on fields fixed at construction, so it is the same for every row
        // of this adapter.
        if (!hasMenuIndicatorItems()) {
            viewHolder.mMenuIndicator.setVisibility(View.GONE);
        }

        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            viewHolder.mLastSoldIndicator.setImageDrawable(
                    LastSoldDrawable.drawLastSoldIndicator4(outlet.mLastSold, R.dimen._last_sold_image_size)
            );
            // INVISIBLE keeps the indicator's space when nothing was sold, so rows stay aligned;
            // GONE below removes it when the feature is off.
            viewHolder.mLastSoldIndicator.setVisibility(outlet.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            viewHolder.mLastSoldIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.item_outlet_territory_expand) {
            // The tag set in bindView holds the outlet id of the clicked row.
            long rowOutletId = (long) v.getTag();
            if (mListState.mExpandedIdsSet.contains(rowOutletId)) {
                mListState.mExpandedIdsSet.remove(rowOutletId);
                ((ImageView) v).setImageResource(R.drawable._chevron_down);
            } else {
                mListState.mExpandedIdsSet.add(rowOutletId);
                ((ImageView) v).setImageResource(R.drawable._chevron_up);
            }
            // The chevron is updated at once for feedback; the rebind then sets the matching
            // visibility of the additional info container and the same icon.
            notifyDataSetChanged();
        } else if (vId == R.id.item_outlet_territory_menu_more) {
            showMenu(v);
        }
    }

    private void bindLocalPoints(LinearLayout container, List<OutletTerritoryModel.LocalPoint> localPoints) {
        container.removeAllViews();
        // The container was cleared first, so with Mars mode off the row shows no local-point
        // section at all.
        if (!Preferences.getObj().B_MARS_MODE.get()) {
            return;
        }

        View row = LayoutInflater.from(mContext).inflate(R.layout.item_outlet_type_row, null);
        ((TextView) row.findViewById(R.id.item_outlet_type_label))
                .setText(R.string.outlet_info_general_local_outlet);
        TextView valueTv = row.findViewById(R.id.item_outlet_type_value);
        String label = "";
        // Entries are joined as "code, name" with a newline after each but the last. For example,
        // points (A1, Shop) and (B2, Kiosk) give "A1, Shop\nB2, Kiosk".
        if (localPoints != null && !localPoints.isEmpty()) {
            for (OutletTerritoryModel.LocalPoint localPoint : localPoints) {
                label = label + localPoint.mLocalCode + ", " + localPoint.mName;
                // indexOf finds the first equal element, so it decides whether this entry is the
                // last one.
                if (localPoints.indexOf(localPoint) < localPoints.size() - 1) {
                    label = label + "\n";
                }
            }
        }
        // A null or empty list leaves the label empty, which shows the placeholder text instead.
        if (label.isEmpty()) {
            valueTv.setText(mContext.getString(R.string.outlet_info_general_empty_local_outlets_list));
        } else {
            valueTv.setText(label);
        }
        container.addView(row);
    }

    private void bindTypes(LinearLayout container, OutletTerritoryModel outlet) {
        container.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // One label/value row is added per type. In Mars mode the label is formatted with the
        // type's BU; otherwise a fixed subtype label is used.
        for (OutletTerritoryModel.TypeModel typeModel : outlet.getTypeList()) {
            View row = inflater.inflate(R.layout.item_outlet_type_row, null);

            ((TextView) row.findViewById(R.id.item_outlet_type_label))
                    .setText(
                            mIsMarsMode ? String.format(
                                    mContext.getString(R.string.label_territory_type_by),
                                    typeModel.mBU) : mContext.getString(R.string.label_territory_subtype));
            ((TextView) row.findViewById(R.id.item_outlet_type_value)).setText(typeModel.mType);

            container.addView(row);
        }
    }

    private void bindPSSReports(LinearLayout container, OutletTerritoryModel outlet) {
        container.removeAllViews();

        final LayoutInflater inflater = LayoutInflater.from(mContext);

        // Each report gets one inflated TextView whose HTML-formatted text combines the PSS name
        // and visit date.
        for (OutletTerritoryModel.PssReportModel pssReportModel : outlet.getPssReportsList()) {
            TextView row = (TextView) inflater.inflate(R.layout.item_pss_report_territory, null);

            row.setText(Html.fromHtml(String.format(mContext.getString(R.string.label_pss_report_in_visit),
                    pssReportModel.mPssName, pssReportModel.mVisitDate)));
            // The sign of the comparison picks the arrow: positive is up-right, negative is
            // down-right, and zero is forward.
            if (pssReportModel.mComparisonToPreviousVisit > 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_up_right, 0, 0, 0);
            } else if (pssReportModel.mComparisonToPreviousVisit < 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_down_right, 0, 0, 0);
            } else {
                row.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_forward, 0, 0, 0);
            }
            // Padding is zeroed after the drawable is set, so the text sits tight against the
            // arrow.
            row.setPadding(0, 0, 0, 0);

            container.addView(row);
        }
    }

    private void showMenu(View v) {
        // The menu is rebuilt on each open, so its items reflect the current report availability.
        PopupMenu popup = new PopupMenu(mContext, v);
        Menu menu = popup.getMenu();
        if (mIsMarsMode) {
            menu.add(Menu.NONE, MENU_ITEM_EDIT_OUTLET, Menu.NONE, R.string.label_outlet_request_menu_edit_outlet);
            menu.add(Menu.NONE, MENU_ITEM_DELETE_OUTLET, Menu.NONE, R.string.label_outlet_request_menu_delete_outlet);
        }
        if (DbReport.hasReportForActivity(EReportActivity.act_Outlet_Info.getActValue())) {
            menu.add(Menu.NONE, MENU_ITEM_REPORTS, Menu.NONE, R.string.label_reports);
        }
        // The listener returns true for every item, including unknown ids, so each click is
        // treated as handled.
        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case MENU_ITEM_EDIT_OUTLET:
                    // v is the overflow button, whose tag bindView set to the outlet id.
                    mRequestCreationListener.accept(new RequestInfoModel(ERequestType.OutletEdit.getId(), (long) v.getTag()));
                    break;
                case MENU_ITEM_DELETE_OUTLET:
                    mRequestCreationListener.accept(new RequestInfoModel(ERequestType.OutletDelete.getId(), (long) v.getTag()));
                    break;
                case MENU_ITEM_REPORTS:
                    // The report screen receives the outlet-info activity value and the outlet id
                    // as extras.
                    Intent intent = new Intent(mContext, ReportActivity.class);
                    intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Outlet_Info.getValue());
                    intent.putExtra("BUNDLE_OUTLET_ID", (long) v.getTag());
                    mContext.startActivity(intent);
                    break;
                default:
                    break;
            }
            return true;
        });
        popup.show();
    }

    @Override
    public long getItemId(int position) {
        // Returns the position rather than the outlet id, so ids change when items move.
        return position;
    }

    /**
     * Returns the adapter's own mCollection reference, not a copy.
     */
    public List<OutletTerritoryModel> getCollection() {
        return mCollection;
    }

    private static class ViewHolder {
        ImageView mIndicator;
        TextView mOutletName;
        TextView mOutletAddress;
        TextView mParentComp;
        TextView mOutletNetwork;
        TextView mNetworkFormat;
        LinearLayout mPssReportsContainer;
        LinearLayout mTypeContainer;
        LinearLayout mLocalPointsContainer;
        View mAdditionalInfoContainer;
        ImageView mCollapseButton;
        ImageView mMenuIndicator;
        ImageView mLastSoldIndicator;

        public ViewHolder(View v) {
            mIndicator = v.findViewById(R.id.item_outlet_territory_indicator);
            mOutletName = v.findViewById(R.id.item_outlet_territory_name);
            mOutletAddress = v.findViewById(R.id.item_outlet_territory_address);
            mParentComp = v.findViewById(R.id.item_outlet_territory_parent_company);
            mOutletNetwork = v.findViewById(R.id.item_outlet_territory_network);
            mNetworkFormat = v.findViewById(R.id.item_outlet_territory_network_format);
            mPssReportsContainer = v.findViewById(R.id.outlet_territory_pss_reports_container);
            mTypeContainer = v.findViewById(R.id.item_outlet_territory_type_container);
            mLocalPointsContainer = v.findViewById(R.id.item_local_points_container);
            mAdditionalInfoContainer = v.findViewById(R.id.item_outlet_territory_additional_info_container);
            mCollapseButton = v.findViewById(R.id.item_outlet_territory_expand);
            mMenuIndicator = v.findViewById(R.id.item_outlet_territory_menu_more);
            mLastSoldIndicator = v.findViewById(R.id.item_outlet_last_sold_indicator);
        }
    }

    /**
     * Pairs a request type id with an outlet id. Serializable lets it be stored in a Bundle or an
     * Intent extra.
     */
    public static class RequestInfoModel implements Serializable {

        private int requestId;
        private long outletId;

        public RequestInfoModel(int requestId, long outletId) {
            this.requestId = requestId;
            this.outletId = outletId;
        }

        public int getRequestId() {
            return requestId;
        }

        public long getOutletId() {
            return outletId;
        }
    }

    /**
     * True when either group of menu items could be offered: edit and delete in Mars mode, or
     * reports when an outlet-info report existed at construction.
     */
    public boolean hasMenuIndicatorItems() {
        return mIsMarsMode || mIsOutletInfo;
    }

}
