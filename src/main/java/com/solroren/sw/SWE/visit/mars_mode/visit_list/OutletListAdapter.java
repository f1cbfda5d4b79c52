/*
 * Adapts a list of OutletListModel items to outlet rows, caching each row's child views in a
 * holder kept as the view's tag. bindView sets every row element from the item and from
 * preferences: name colour, address lines, visit and content icons, a GPS distance badge, a remove
 * button, an order mark and a last-sold indicator. Two selections coexist: one highlighted
 * position, and a set of checked outlet ids. When selecting is enabled, that set starts as the
 * route's added outlets. The remove listener is attached while binding, so it reaches only rows
 * bound after it is set.
 */
package com.solroren.sw.SWE.visit.mars_mode.visit_list;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.pos.requests.OutletListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Location;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.SWE.visit.mars_mode.todays_route.db.DbTodayRoute;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class OutletListAdapter extends EntityListAdapter<OutletListModel> {

    /**
     * Distances under TEN_KILOMETERS are shown in metres, larger ones in kilometres.
     */
    private final static int METERS_PER_ONE_KILOMETER = 1000;
    private final static int TEN_KILOMETERS = 10 * METERS_PER_ONE_KILOMETER;
    /**
     * Row that shows the selected indicator; a value matching no position shows it on none.
     */
    private int mSelectedItemPos;
    /**
     * Shared by every row's remove button, which carries its outlet id as tag.
     */
    private View.OnClickListener mOnRemoveListener;
    /** Flag defines whether outlet list has been opened from Visit screen
     * as true - shows the status layout of each outlet row
     * as false - hides the status layout */
    private boolean mStartFromVisit;
    /**
     * Ids of checked outlets, held by reference, so the getter and setter share it with callers;
     * replacing it does not redraw rows.
     */
    private HashSet<Long> mSelectedIdsSet;
    /**
     * When false, no row shows as checked even if its id is in the set.
     */
    private boolean mSelectingEnabled;

    public OutletListAdapter(Context context, List<OutletListModel> list, int selectedItemPos, boolean startFromVisit, boolean selectingEnabled) {
        super(context, list);
        mSelectedItemPos = selectedItemPos;
        mStartFromVisit = startFromVisit;
        mSelectingEnabled = selectingEnabled;
        // With selecting enabled, checked ids start as the route's added outlets; otherwise the
        // set starts empty.
        mSelectedIdsSet = mSelectingEnabled ? DbTodayRoute.getAddedOutlets() : new HashSet<>();
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_outletlist_row_new, null);
        // Child views are looked up once here so bindView can reuse them from the tag each time a
        // row is recycled.
        ViewHolder holder = new ViewHolder();
        holder.mOutletContainerLayout = (LinearLayout) view.findViewById(R.id.item_outletlist_container);
        holder.mOutletInfoLayout = (LinearLayout) view.findViewById(R.id.item_outletlist_info_layout);
        holder.mOutletNameTextView = (TextView) view.findViewById(R.id.item_outletlist_display_name);
        holder.mAddressTextView = (TextView) view.findViewById(R.id.item_outletlist_delivery_address);
        holder.mOutletAddressTextView = (TextView) view.findViewById(R.id.item_outletlist_outlet_address);
        holder.mOutletStatusLayout = (LinearLayout) view.findViewById(R.id.item_outletlist_status_layout);
        holder.mVisitStatusImageView = (ImageView) view.findViewById(R.id.item_outletlist_visit_status);
        holder.mContentStatusImageView = (ImageView) view.findViewById(R.id.item_outletlist_content_status);
        holder.mOutletDistanceTextView = (TextView) view.findViewById(R.id.item_outletlist_outlet_distance);
        holder.mSelectedIndicator = view.findViewById(R.id.item_outlet_selected_indicator);
        holder.mHasOrder = (ImageView) view.findViewById(R.id.item_outletlist_has_order);
        holder.mLastSoldIndicator = (ImageView) view.findViewById(R.id.item_outletlist_last_sold_indicator);
        holder.mCheckedIndicator = (ImageView) view.findViewById(R.id.item_outlet_checked_indicator);
        holder.mRemoveImage = (ImageView) view.findViewById(R.id.item_today_outlet_remove);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletListModel item = mCollection.get(position);
        holder.mOutletNameTextView.setText(item.outletDisplayName);
        // Outlets with merchandiser data are drawn in the brand colour.
        holder.mOutletNameTextView.setTextColor(
                mContext.getResources().getColor(
                        item.hasMerchHiberData
                                ? R.color._color_brand
                                : R.color.c__text_color_950));
        // The setting picks the second line: 2 hides it, 1 shows the legal name, any other value
        // the delivery address.
        if (Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 2) {
            holder.mOutletAddressTextView.setVisibility(View.GONE);
        } else {
            holder.mOutletAddressTextView.setVisibility(View.VISIBLE);
            holder.mOutletAddressTextView.setText(Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 1
                    ? item.outletLegalName
                    : item.outletDeliveryAddress);
        }
        holder.mAddressTextView.setText(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()
                ? item.outletDeliveryAddress
                : item.outletAddress);
        holder.mOutletStatusLayout.setVisibility(mStartFromVisit ? View.VISIBLE : View.GONE);
        holder.mContentStatusImageView.setVisibility(item.mHasCdbContentRows ?
                View.VISIBLE : View.GONE);

        // The icon shows for a visit today or an unsynced visit; draft takes priority over not
        // synced, which takes priority over synced.
        holder.mVisitStatusImageView.setVisibility(item.wasVisitedToday || item.hasNotSyncedVisits ?
                View.VISIBLE : View.GONE);

        holder.mVisitStatusImageView.setImageResource(item.mIsDraft ? R.drawable._ic_sync_saved_visit_as_draft
                :        item.hasNotSyncedVisits ? R.drawable._ic_sync_saved_visit_not_synced
                : R.drawable._ic_sync_saved_visit_synced);

        holder.mSelectedIndicator.setVisibility(position == mSelectedItemPos ? View.VISIBLE : View.GONE);

        // The distance badge appears only when GPS is in use and the outlet was visited today.
        if (UserPrefs.getObj().USE_GPS.get() && item.wasVisitedToday) {
            String spaceDivider = "";
            String distance = "";
            Drawable drawable;

            // The green badge with distances needs outlet coordinates plus the visit start or
            // finish coordinates.
            if (item.hasOutletGpsData && (item.hasVisitGpsData || item.hasVisitFinishGpsData)) {
                drawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates_nine);
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(
                        mContext.getResources().getColor(R.color._color_green),
                        PorterDuff.Mode.SRC_IN));

                if (item.hasVisitGpsData) {
                    distance = getOutletDistance(Round.roundPositive(Location.distanceBetween(
                            item.outletLatitude,
                            item.outletLongitude,
                            item.visitLatitude,
                            item.visitLongitude), 0));
                }

                if (item.hasVisitFinishGpsData) {
                    String distanceToIssued = getOutletDistance(Round.roundPositive(Location.distanceBetween(
                            item.outletLatitude,
                            item.outletLongitude,
                            item.visitFinishLatitude,
                            item.visitFinishLongitude), 0));

                    // Text reads start then finish. Start 120 and finish 15300 give "120 m / 15.3
                    // km", using the resource unit symbols; with no start it is "/ 15.3 km".
                    spaceDivider = distance.length() > 0 ? " " : "";
                    distance = distance + spaceDivider + "/ " + distanceToIssued;
                }

                holder.mOutletDistanceTextView.setText(distance);
            } else if (item.hasOutletGpsData && !item.hasVisitGpsData && !item.hasVisitFinishGpsData) {
                // Outlet coordinates but none for the visit: undefined badge in brand colour, no
                // text.
                drawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(
                        mContext.getResources().getColor(R.color._color_brand),
                        PorterDuff.Mode.SRC_IN));
            } else if (!item.hasVisitGpsData && !item.hasVisitFinishGpsData || item.hasOutletGpsData) {
                // Reached only when the outlet has no coordinates and the visit has none either,
                // so the badge is again undefined.
                drawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(
                        mContext.getResources().getColor(R.color._color_brand),
                        PorterDuff.Mode.SRC_IN));
            } else {
                // Visit coordinates without outlet coordinates: plain coordinates badge, no
                // distance.
                drawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                drawable.mutate().setColorFilter(new PorterDuffColorFilter(
                        mContext.getResources().getColor(R.color._color_brand),
                        PorterDuff.Mode.SRC_IN));
            }

            holder.mOutletDistanceTextView.setBackground(drawable);

            // Zero text size when no distance leaves only the badge showing. In branches that set
            // no text, it also hides text left on a recycled row.
            holder.mOutletDistanceTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TextUtils.isEmpty(distance)
                    ? 0
                    : mContext.getResources().getDimension(R.dimen.outlet_distance_text_size));

            holder.mOutletDistanceTextView.setVisibility(View.VISIBLE);
        } else {
            holder.mOutletDistanceTextView.setVisibility(View.GONE);
        }

        Drawable drawable = mContext.getResources().getDrawable(R.drawable._ic_remove);
        drawable.mutate().setColorFilter(new PorterDuffColorFilter(
                mContext.getResources().getColor(R.color._color_brand),
                PorterDuff.Mode.SRC_IN));
        holder.mRemoveImage.setImageDrawable(drawable);
        // Remove shows only for added outlets not yet visited today and with no orders; the tag
        // lets the shared listener find the outlet.
        holder.mRemoveImage.setVisibility(item.mIsAdded
                && !item.wasVisitedToday
                && !item.mHasOrders ? View.VISIBLE : View.GONE);
        holder.mRemoveImage.setTag(item.outletId);
        holder.mRemoveImage.setOnClickListener(mOnRemoveListener);

        // Checked rows get the indicator and a dark background in place of the row selector.
        boolean isSelected = mSelectingEnabled && mSelectedIdsSet.contains(item.outletId);
        holder.mCheckedIndicator.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        holder.mOutletContainerLayout.setBackgroundResource(isSelected
                ? R.color._color_black_75
                : R.drawable.c__row_selector);
        holder.mHasOrder.setVisibility(item.mHasOrders ? View.VISIBLE : View.GONE);

        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(item.mLastSold, R.dimen._last_sold_image_size));
            // INVISIBLE keeps the indicator's space when nothing was last sold; GONE drops it when
            // the goods-selection preference is off.
            holder.mLastSoldIndicator.setVisibility(item.mLastSold > 0 ? View.VISIBLE : View.INVISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }

    }

    /**
     * Below 10000 the value is cut to whole metres, e.g. 9999 gives "9999 m". From 10000 it shows
     * kilometres with one decimal, e.g. 15300 gives "15.3 km".
     */
    private String getOutletDistance(double distance) {
        return (distance < TEN_KILOMETERS)
                ? String.format(Locale.US, "%d %s", (long) distance, mContext.getString(R.string.symbol_meters))
                : String.format(Locale.US, "%.1f %s", distance / METERS_PER_ONE_KILOMETER, mContext.getString(R.string.symbol_kilometers));
    }

    public List<OutletListModel> getItems() {
        return mCollection;
    }

    public int getSelectedItemPos() {
        return mSelectedItemPos;
    }

    public void setSelectedItemPos(int selectedItemPos) {
        mSelectedItemPos = selectedItemPos;
        // Redraws rows so the selected indicator moves to the new position.
        notifyDataSetChanged();
    }

    public void setOnRemoveItemListener(View.OnClickListener listener) {
        // Does not redraw; rows get the listener the next time they are bound.
        mOnRemoveListener = listener;
    }

    /**
     * Child views of one row, stored as the row view's tag.
     */
    private class ViewHolder {
        LinearLayout mOutletContainerLayout;
        LinearLayout mOutletInfoLayout;
        TextView mOutletNameTextView;
        TextView mAddressTextView;
        TextView mOutletAddressTextView;
        LinearLayout mOutletStatusLayout;
        ImageView mVisitStatusImageView;
        ImageView mContentStatusImageView;
        View mSelectedIndicator;
        TextView mOutletDistanceTextView;
        ImageView mHasOrder;
        ImageView mLastSoldIndicator;
        ImageView mCheckedIndicator;
        ImageView mRemoveImage;
    }

    public HashSet<Long> getSelectedIdsSet() {
        return mSelectedIdsSet;
    }

    public void setSelectedIdsSet(HashSet<Long> selectedIds) {
        mSelectedIdsSet = selectedIds;
    }

    @Override
    public long getItemId(int position) {
        // The outlet id serves as the row id.
        return getItem(position).outletId;
    }
}
