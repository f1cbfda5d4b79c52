/*
 * Builds the rows of today's route outlet list: each row is inflated once, its child views are
 * cached in a holder, and the row is refilled from a model on every bind. Much of the row content
 * depends on preferences read during binding. Mars mode drives PSS reports, local points and the
 * expand chevron, the GPS setting drives the distance display, and the goods setting drives the
 * last-sold mark. Expanded rows are tracked by outlet id in a shared state object, so expansion
 * survives recycling. A chevron click toggles that id and refreshes every row.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.today_routes.TodayOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The adapter is also the click listener for every row's chevron, so onClick sees only views whose
 * listener bindView set to this.
 */
public class TodayOutletAdapter extends EntityListAdapter<TodayOutletModel> implements View.OnClickListener {

    /**
     * Supplied through setOnRemoveItemListener and attached to each row's remove icon, whose tag
     * holds the outlet id; while it is null, clicks on the icon run no callback.
     */
    private View.OnClickListener mOnRemoveListener;

    /**
     * Compared with the row position, not the outlet id, so after the list changes the highlight
     * stays on the same index.
     */
    private int mSelectedItemPos;
    /**
     * Holds mExpandedIdsSet, the outlet ids of expanded rows; it is passed in, so the set's
     * contents outlive this adapter instance.
     */
    private ListStateHolder mListState;
    /**
     * Read once here and used for PSS reports and type labels, while the chevron and local points
     * read the preference again on every bind.
     */
    private boolean mIsMarsMode;
    private static final int METERS_PER_ONE_KILOMETER = 1_000;
    /**
     * Threshold in meters below which distances print as whole meters instead of kilometers.
     */
    private static final int TEN_KILOMETERS = 10_000;


    public TodayOutletAdapter(Context context, List<TodayOutletModel> list, int selectedItemPos, ListStateHolder listState) {
        super(context, list);
        mSelectedItemPos = selectedItemPos;
        mListState = listState;
        mIsMarsMode = Preferences.getObj().B_MARS_MODE.get().booleanValue();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they do not identify an outlet once the list contents change.
        return position;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.today_outlet_item, null);
        // The holder rides in the view tag, so bindView reaches the children without repeated
        // lookups.
        view.setTag(new ViewHolder(view));
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        TodayOutletModel item = getItem(position);

        // INVISIBLE rather than GONE keeps the indicator's space, so selected and unselected rows
        // line up.
        holder.mSelectedIndicator.setVisibility(position == mSelectedItemPos ? View.VISIBLE : View.INVISIBLE);

        // Added outlets take the added icon whatever mIsMain holds; otherwise 1 picks the outlet
        // icon, 0 the substitute icon, and any other value the combined icon.
        Drawable outletIndicator = mContext.getResources().getDrawable(
                item.mIsAdded ? R.drawable._ic_outlet_added :
                        item.mIsMain == 1 ? R.drawable._ic_outlet :
                                item.mIsMain == 0 ? R.drawable.ic_route_substitute :
                                        R.drawable.ic_route_my_and_substitute
        );
        // Not visited today gives the brand color; visited with unexecuted tasks gives amber;
        // visited with all tasks done gives green.
        int colorId = mContext.getResources().getColor(
                !item.mWasVisitedToday ? R.color._color_brand :
                        item.mHasNotExecutedTasks ? R.color._color_amber :
                                R.color._color_green
        );
        // mutate gives this drawable its own state, so the tint does not spread to other drawables
        // loaded from the same resource.
        outletIndicator.mutate().setColorFilter(new PorterDuffColorFilter(colorId, PorterDuff.Mode.SRC_IN));
        holder.mOutletIndicator.setImageDrawable(outletIndicator);

        holder.mName.setText(item.mName);

        holder.mAddress.setText(item.mAddress);
        // The parent company line is shown for every value of this setting except 2.
        boolean parentCompanyNeed =
                Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get().intValue() != 2;
        if (parentCompanyNeed) {
            holder.mParentCompany.setVisibility(View.VISIBLE);
            holder.mParentCompany.setText(item.mParentCompanyName);
        } else {
            holder.mParentCompany.setVisibility(View.GONE);

        }

        holder.mOutletNetwork.setText(item.mNetworkName);
        holder.mNetworkFormat.setText(item.mExternalNetworkFormat);

        boolean hasTypes = !TextUtils.isEmpty(item.mTypeByBU);
        holder.mTypeContainer.setVisibility(hasTypes ? View.VISIBLE : View.GONE);
        if (hasTypes) bindTypes(holder.mTypeContainer, item);

        // The container is cleared in the else branch so a recycled row does not keep the previous
        // outlet's reports.
        boolean hasPssReports = !TextUtils.isEmpty(item.mPssReport);
        if (mIsMarsMode && hasPssReports) {
            bindPSSReports(holder.mPssReportsContainer, item);
        } else {
            holder.mPssReportsContainer.removeAllViews();
        }

        holder.mVisitStatus.setVisibility(item.mWasVisitedToday ? View.VISIBLE : View.GONE);
        holder.mVisitStatus.setImageResource(
                item.mIsDraft ? R.drawable._ic_sync_saved_visit_as_draft :
                    item.mHasNotSyncedVisits ? R.drawable._ic_sync_saved_visit_not_synced : R.drawable._ic_sync_saved_visit_synced
        );

        // Distance is shown only when GPS is enabled and the outlet was visited today; otherwise
        // both the icon and the label are hidden.
        if (UserPrefs.getObj().USE_GPS.get() && item.mWasVisitedToday) {
            // Stays empty unless the outlet has coordinates and at least one visit point does too.
            String distanceText = "";
            Drawable iDist;
            // Only this case gets a green icon. The others are brand-colored: outlet coordinates
            // without visit ones show the undefined icon, visit coordinates without outlet ones
            // show the plain icon, and neither shows the undefined icon.
            if (item.mHasOutletGpsData && (item.mHasVisitGpsData || item.mHasVisitFinishGpsData)) {

                iDist = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                iDist.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));

                if (item.mHasVisitGpsData) {
                    // Distance from the outlet to the visit start point, passed through
                    // Round.roundPositive with 0 before formatting.
                    double dist = Round.roundPositive(Location.distanceBetween(item.mOutletLatitude, item.mOutletLongitude, item.mVisitLatitude, item.mVisitLongitude), 0);
                    distanceText = getOutletDistance(dist);
                }

                if (item.mHasVisitFinishGpsData) {
                    double dist = Round.roundPositive(Location.distanceBetween(item.mOutletLatitude, item.mOutletLongitude, item.mVisitFinishLatitude, item.mVisitFinishLongitude), 0);
                    // The finish distance is appended after a slash. For example, a start of 350
                    // and a finish of 12400 give "350 <meters> / 12.4 <km>", and a finish alone
                    // gives "/ 12.4 <km>".
                    distanceText = distanceText + (distanceText.length() > 0 ? " " : "") + "/ " + getOutletDistance(dist);
                }

                holder.mDistanceText.setText(distanceText);
            } else {
                if (item.mHasOutletGpsData) {
                    iDist = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                    iDist.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                } else {
                    if (item.mHasVisitGpsData || item.mHasVisitFinishGpsData) {
                        iDist = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                        iDist.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                    } else {
                        iDist = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                        iDist.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
                    }
                }
            }

            holder.mDistance.setImageDrawable(iDist);

            // An empty distance gives a text size of 0, which hides any text a recycled row still
            // carries, since the label's text is only set in the branch above.
            int distanceTextPixel = TextUtils.isEmpty(distanceText) ? 0 : mContext.getResources().getDimensionPixelSize(R.dimen.outlet_distance_text_size);
            holder.mDistanceText.setTextSize(TypedValue.COMPLEX_UNIT_PX, distanceTextPixel);
            holder.mDistanceText.setVisibility(View.VISIBLE);
            holder.mDistance.setVisibility(View.VISIBLE);
        } else {
            holder.mDistanceText.setVisibility(View.GONE);
            holder.mDistance.setVisibility(View.GONE);
        }
        Drawable removeDrawable = mContext.getResources().getDrawable(R.drawable._ic_remove);
        removeDrawable.mutate().setColorFilter(new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
        holder.mRemoveImage.setImageDrawable(removeDrawable);
        // Removal is offered only for outlets added to the route that are not yet visited and have
        // no orders.
        holder.mRemoveImage.setVisibility(item.mIsAdded && !item.mWasVisitedToday && !item.mHasOrders ? View.VISIBLE : View.GONE);
        // The tag gives the remove listener the id of the outlet to drop.
        holder.mRemoveImage.setTag(item.mId);
        holder.mRemoveImage.setOnClickListener(mOnRemoveListener);
        holder.mHasOrder.setVisibility(item.mHasOrders ? View.VISIBLE: View.GONE);
        bindLocalPoints(holder.mLocalPointsContainer, item.getLocalPoints());
        holder.mCollapseButton.setOnClickListener(this);
        // onClick reads this tag back as a long to toggle the outlet's expanded state.
        holder.mCollapseButton.setTag(item.mId);
        holder.mCollapseButton.setVisibility(Preferences.getObj().B_MARS_MODE.get() ? View.VISIBLE : View.GONE);

        // Expansion is looked up by outlet id, so it follows the outlet rather than the recycled
        // row.
        boolean isExpanded = mListState.mExpandedIdsSet.contains(item.mId);
        holder.mAdditionalInfoContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.mLocalPointsContainer.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        holder.mCollapseButton.setImageResource(isExpanded ? R.drawable._chevron_up : R.drawable._chevron_down);

        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            // The mark is drawn from mLastSold and stays INVISIBLE, keeping its space, when that
            // count is zero or less.
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(item.mLastSold, R.dimen._last_sold_image_size));
            holder.mLastSoldIndicator.setVisibility(item.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Below 10,000 the value prints as whole meters, so 9999.0 gives "9999" with the meters
     * symbol. At or above it, kilometers print with one decimal, so 12345 gives "12.3". Locale.US
     * keeps the decimal point a dot.
     */
    private String getOutletDistance(double distance) {
        return distance < TEN_KILOMETERS ? String.format(Locale.US, "%d %s",
                (long) distance, mContext.getString(R.string.symbol_meters)) :
                String.format(Locale.US, "%.1f %s",
                        distance / METERS_PER_ONE_KILOMETER, mContext.getString(R.string.symbol_kilometers));
    }

    /**
     * The container is emptied first and left empty when mars mode is off. Otherwise one row lists
     * each point as "code, name", separated by newlines. A null or empty list shows the
     * placeholder string, so two points give "code1, name1\ncode2, name2".
     */
    private void bindLocalPoints(LinearLayout container, ArrayList<TodayOutletModel.LocalPoint> localPoints) {
        container.removeAllViews();
        Preferences prefs = Preferences.getObj();
        if (!prefs.B_MARS_MODE.get()) return;
        LayoutInflater inflater = LayoutInflater.from(mContext);

        View typeRow = inflater.inflate(R.layout.item_outlet_type_row, null);

        TextView label = typeRow.findViewById(R.id.item_outlet_type_label);
        label.setText(R.string.outlet_info_general_local_outlet);

        TextView value = typeRow.findViewById(R.id.item_outlet_type_value);

        String visibilityText = "";

        if (localPoints != null && !localPoints.isEmpty()) {
            for (TodayOutletModel.LocalPoint localPoint : localPoints) {
                visibilityText += localPoint.mLocalCode + ", " + localPoint.mName;
                if (localPoints.indexOf(localPoint) < localPoints.size() - 1)
                    visibilityText += "\n";
            }
        }

        value.setText(visibilityText.isEmpty() ? mContext.getString(R.string.outlet_info_general_empty_local_outlets_list) : visibilityText);
        container.addView(typeRow);
    }

    /**
     * Builds one label/value row per type, rebuilding the container so recycled rows hold only
     * this outlet's types. In mars mode the label is formatted with the type's BU; otherwise it is
     * a fixed subtype label.
     */
    private void bindTypes(LinearLayout container, TodayOutletModel model) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (TodayOutletModel.TypeModel typeModel: model.getTypeList()) {
            View typeRow = inflater.inflate(R.layout.item_outlet_type_row, null);

            TextView label = typeRow.findViewById(R.id.item_outlet_type_label);
            label.setText(
                    mIsMarsMode ? String.format(mContext.getString(R.string.label_territory_type_by), typeModel.mBU) :
                                  mContext.getString(R.string.label_territory_subtype)
            );

            TextView value = typeRow.findViewById(R.id.item_outlet_type_value);
            value.setText(typeModel.mType);

            container.addView(typeRow);
        }
    }

    /**
     * Each report becomes one TextView whose HTML-formatted text carries the report name and visit
     * date. Its left arrow follows the sign of the comparison: positive points up-right, negative
     * down-right, and zero forward.
     */
    private void bindPSSReports(LinearLayout container, TodayOutletModel model) {
        container.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(mContext);
        for (TodayOutletModel.PssReportModel pssReportModel : model.getPssReportsList()) {
            TextView pssReport = (TextView) inflater.inflate(R.layout.item_pss_report_territory, null);
            pssReport.setText(Html.fromHtml(String.format(mContext.getString(R.string.label_pss_report_in_visit),
                    pssReportModel.mPssName, pssReportModel.mVisitDate)));

            if (pssReportModel.mComparisonToPreviousVisit > 0) {
                pssReport.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_up_right, 0, 0, 0);
            } else if (pssReportModel.mComparisonToPreviousVisit < 0) {
                pssReport.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_down_right, 0, 0, 0);
            } else {
                pssReport.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_arrow_forward, 0, 0, 0);
            }

            container.addView(pssReport);
        }
    }

    public int getSelectedItemPos() {
        return mSelectedItemPos;
    }

    /**
     * Every row is redrawn, so the old position loses its indicator and the new one gains it.
     */
    public void setSelectedItemPos(int selectedItemPos) {
        mSelectedItemPos = selectedItemPos;
        notifyDataSetChanged();
    }

    /**
     * The listener is attached during binding, so rows already on screen pick it up only when they
     * are bound again.
     */
    public void setOnRemoveItemListener(View.OnClickListener listener) {
        mOnRemoveListener = listener;
    }

    /**
     * Only the chevron id is handled. The icon is swapped at once for feedback, and
     * notifyDataSetChanged then rebinds rows, which sets the icon again and shows or hides the
     * extra containers from the set.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.item_outlet_territory_expand) {
            // The tag was set from item.mId, and this cast unboxes it for the set lookup.
            long tag = (long) v.getTag();
            if (mListState.mExpandedIdsSet.contains(tag)) {
                mListState.mExpandedIdsSet.remove(tag);
                ((ImageView) v).setImageResource(R.drawable._chevron_down);
            }
            else {
                mListState.mExpandedIdsSet.add(tag);
                ((ImageView) v).setImageResource(R.drawable._chevron_up);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Holds a row's child views, found once when the row is inflated and reused on each bind.
     */
    private static class ViewHolder {
        private ImageView mOutletIndicator;
        private View mSelectedIndicator;
        private View mAdditionalInfoContainer;
        private LinearLayout mTypeContainer;
        private LinearLayout mPssReportsContainer;
        private TextView mName;
        private TextView mAddress;
        private TextView mOutletNetwork;
        private TextView mNetworkFormat;
        private TextView mParentCompany;
        private ImageView mVisitStatus;
        private TextView mDistanceText;
        private ImageView mDistance;
        private ImageView mRemoveImage;
        private ImageView mCollapseButton;
        private LinearLayout mLocalPointsContainer;
        private ImageView mHasOrder;
        private ImageView mLastSoldIndicator;



        /**
         * The casts assume the layout's views have these types; a mismatch throws
         * ClassCastException when the row is created.
         */
        public ViewHolder(View view) {
            mOutletIndicator = (ImageView) view.findViewById(R.id.item_today_outlet_task_indicator);
            mSelectedIndicator = view.findViewById(R.id.item_today_outlet_selected_indicator);
            mAdditionalInfoContainer = view.findViewById(R.id.item_today_outlet_additional_info_container);
            mTypeContainer = (LinearLayout) view.findViewById(R.id.item_today_outlet_type_container);
            mName = (TextView) view.findViewById(R.id.item_today_outlet_name);
            mAddress = (TextView) view.findViewById(R.id.item_today_outlet_address);
            mOutletNetwork = (TextView) view.findViewById(R.id.item_today_outlet_network);
            mNetworkFormat = (TextView) view.findViewById(R.id.item_today_outlet_network_format);
            mParentCompany = (TextView) view.findViewById(R.id.item_today_outlet_parent_company);
            mVisitStatus = (ImageView) view.findViewById(R.id.item_today_outlet_visit_status);
            mDistanceText = (TextView) view.findViewById(R.id.item_today_outlet_distance_label);
            mDistance = (ImageView) view.findViewById(R.id.item_today_outlet_distance);
            mRemoveImage = (ImageView) view.findViewById(R.id.item_today_outlet_remove);
            mCollapseButton = view.findViewById(R.id.item_outlet_territory_expand);
            mLocalPointsContainer = view.findViewById(R.id.item_local_points_container);
            mHasOrder = view.findViewById(R.id.item_today_outlet_has_order);
            mLastSoldIndicator = (ImageView) view.findViewById(R.id.item_today_outlet_task_last_sold_indicator);
            mPssReportsContainer = (LinearLayout) view.findViewById(R.id.outlet_territory_pss_reports_container);

        }
    }
}
