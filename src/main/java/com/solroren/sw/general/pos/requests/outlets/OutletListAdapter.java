/*
 * Binds outlet rows for a list view, showing each outlet's name, address lines, a visit-status
 * icon and a GPS distance label. newView inflates a row once and caches its child views in a
 * ViewHolder stored as the row's tag; bindView reads that holder back and fills it from the model
 * at the given position. Both clickable regions of a row carry the outlet model and an area code
 * as view tags, so one shared click and long-click listener can tell which outlet and which region
 * was touched. Display choices come from global Preferences and UserPrefs values read on every
 * bind.
 */
package com.solroren.sw.general.pos.requests.outlets;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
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
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;
import java.util.Locale;

public class OutletListAdapter extends EntityListAdapter<OutletListModel> {
    /**
     * Area codes stored under R.id.outletlist_item_area on each row region, so a listener shared
     * by all rows can tell whether the info block or the status block was touched.
     */
    public static final int AREA_INFO = 1;
    public static final int AREA_STATUS = 2;

    private final View.OnClickListener mClickListener;
    private final View.OnLongClickListener mLongClickListener;
    /**
     * A View visibility constant (VISIBLE, INVISIBLE or GONE) applied as-is to every row's status
     * layout in bindView.
     */
    private final int mVisibleVisitStatus;

    private static final int METERS_PER_ONE_KILOMETER = 1000;
    /**
     * Threshold in meters: distances below 10000 are shown as whole meters, distances at or above
     * it as kilometers with one decimal.
     */
    private static final int TEN_KILOMETERS = METERS_PER_ONE_KILOMETER * 10;

    protected OutletListAdapter(Context context, List<OutletListModel> items, int visibleVisitStatus,
                                View.OnClickListener clickListener, View.OnLongClickListener longClickListener) {
        super(context, items);
        mVisibleVisitStatus = visibleVisitStatus;
        mClickListener = clickListener;
        mLongClickListener = longClickListener;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Inflated with no parent, so the list view attaches the row itself; the child lookups
        // below run only once per row and are then reused through the ViewHolder tag.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_outletlist_row, null);
        ViewHolder vHolder = new ViewHolder();
        vHolder.mOutletInfoLayout = (LinearLayout) view.findViewById(R.id.item_outletlist_info_layout);
        vHolder.mOutletNameTextView = (TextView) view.findViewById(R.id.item_outletlist_display_name);
        vHolder.mAddressTextView = (TextView) view.findViewById(R.id.item_outletlist_delivery_address);
        vHolder.mOutletAddressTextView = (TextView) view.findViewById(R.id.item_outletlist_outlet_address);
        vHolder.mOutletStatusLayout = (LinearLayout) view.findViewById(R.id.item_outletlist_status_layout);
        vHolder.mVisitStatusImageView = (ImageView) view.findViewById(R.id.item_outletlist_visit_status);
        vHolder.mOutletDistanceTextView = (TextView) view.findViewById(R.id.item_outletlist_outlet_distance);
        view.setTag(vHolder);
        return view;
    }

    @Override
    protected void bindView(View v, int position) {
        // The holder is the one newView put in the tag; rows are recycled, so every field set
        // below must be set on every path to clear values left from an earlier outlet.
        OutletListAdapter.ViewHolder vHolder = (OutletListAdapter.ViewHolder) v.getTag();

        OutletListModel outletData = mCollection.get(position);

        // Both the model and the area code are stored per bind, because a recycled row may now
        // show a different outlet than the one tagged before.
        vHolder.mOutletInfoLayout.setTag(R.id.outletlist_item_model, outletData);
        vHolder.mOutletInfoLayout.setTag(R.id.outletlist_item_area, AREA_INFO);
        vHolder.mOutletInfoLayout.setOnClickListener(mClickListener);
        vHolder.mOutletInfoLayout.setOnLongClickListener(mLongClickListener);

        vHolder.mOutletStatusLayout.setTag(R.id.outletlist_item_model, outletData);
        vHolder.mOutletStatusLayout.setTag(R.id.outletlist_item_area, AREA_STATUS);
        vHolder.mOutletStatusLayout.setOnClickListener(mClickListener);
        vHolder.mOutletStatusLayout.setOnLongClickListener(mLongClickListener);

        vHolder.mOutletNameTextView.setText(outletData.outletDisplayName);
        // The name is drawn in the brand color when hasMerchHiberData is set, otherwise in the
        // normal text color.
        int textColor = outletData.hasMerchHiberData
                ? mContext.getResources().getColor(R.color._color_brand)
                : mContext.getResources().getColor(R.color.c__text_color_950);
        vHolder.mOutletNameTextView.setTextColor(textColor);

        // Setting value 2 hides the second address line; 1 shows the legal name there; any other
        // value shows the delivery address.
        if (Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 2) {
            vHolder.mOutletAddressTextView.setVisibility(View.GONE);
        } else {
            vHolder.mOutletAddressTextView.setVisibility(View.VISIBLE);
            vHolder.mOutletAddressTextView.setText(Preferences.getObj().I_OUTLET_NAME_ADDRESS_SHOW.get() == 1
                    ? outletData.outletLegalName : outletData.outletDeliveryAddress);
        }

        vHolder.mAddressTextView.setText(Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()
                ? outletData.outletDeliveryAddress : outletData.outletAddress);

        vHolder.mOutletStatusLayout.setVisibility(mVisibleVisitStatus);

        // INVISIBLE rather than GONE keeps the icon's space, so the layout of rows with and
        // without an icon stays aligned.
        vHolder.mVisitStatusImageView.setVisibility(outletData.wasVisitedToday || outletData.hasNotSyncedVisits
                ? View.VISIBLE : View.INVISIBLE);
        vHolder.mVisitStatusImageView.setImageResource(R.drawable._ic_status_visit_synced);
        // The same icon is used for both states and only the tint differs: brand color while the
        // outlet has visits not yet synced, green otherwise.
        vHolder.mVisitStatusImageView.setColorFilter(outletData.hasNotSyncedVisits
                ? new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN)
                : new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
        Drawable drawable;
        String distanceStr = "";
        // The distance area is filled only when GPS use is on and the outlet was visited today; in
        // every other case the else branch clears both icon and text for the recycled row.
        if (UserPrefs.getObj().USE_GPS.get() && outletData.wasVisitedToday) {
            // Of the four GPS cases, only this one (outlet coordinates plus a start or finish
            // visit point) produces distance text; the other three only pick an icon and tint and
            // leave distanceStr empty.
            if (outletData.hasOutletGpsData && (outletData.hasVisitGpsData || outletData.hasVisitFinishGpsData)) {
                drawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                // mutate gives this drawable its own state, so tinting it does not change other
                // drawables loaded from the same resource in other rows.
                drawable.mutate().setColorFilter(
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_green), PorterDuff.Mode.SRC_IN));
                double distance;
                String startDistanceStr = "";
                if (outletData.hasVisitGpsData) {
                    distance = Location.distanceBetween(outletData.outletLatitude, outletData.outletLongitude,
                            outletData.visitLatitude, outletData.visitLongitude);
                    startDistanceStr = getOutletDistance(Round.roundPositive(distance, 0));
                }
                if (outletData.hasVisitFinishGpsData) {
                    distance = Location.distanceBetween(outletData.outletLatitude, outletData.outletLongitude,
                            outletData.visitFinishLatitude, outletData.visitFinishLongitude);
                    String finishDistanceStr = getOutletDistance(Round.roundPositive(distance, 0));
                    // With both points, start "150 m" and finish "200 m" give "150 m / 200 m";
                    // with only a finish point the text starts with the slash, as in "/ 200 m".
                    distanceStr = startDistanceStr + (startDistanceStr.length() > 0 ? " " : "") + "/ " + finishDistanceStr;
                } else {
                    distanceStr = startDistanceStr;
                }
            } else if (outletData.hasOutletGpsData && !(outletData.hasVisitGpsData || outletData.hasVisitFinishGpsData)) {
                drawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                drawable.mutate().setColorFilter(
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            } else if (!outletData.hasOutletGpsData && (outletData.hasVisitGpsData || outletData.hasVisitFinishGpsData)) {
                drawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates);
                drawable.mutate().setColorFilter(
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            } else {
                drawable = mContext.getResources().getDrawable(R.drawable._ic_coordinates_undefined);
                drawable.mutate().setColorFilter(
                        new PorterDuffColorFilter(mContext.getResources().getColor(R.color._color_brand), PorterDuff.Mode.SRC_IN));
            }

            vHolder.mOutletDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            vHolder.mOutletDistanceTextView.setText(distanceStr);
        } else {
            vHolder.mOutletDistanceTextView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            vHolder.mOutletDistanceTextView.setText("");
        }
    }

    /**
     * Formats with Locale.US so the decimal separator is always a dot; for example 2345 gives
     * "2345" plus the meters symbol, while 12345 becomes 12.345 and is shown as "12.3" plus the
     * kilometers symbol.
     */
    private String getOutletDistance(double distance) {
        return distance < TEN_KILOMETERS
                ? String.format(Locale.US, "%d %s",
                (long) distance,
                mContext.getString(R.string.symbol_meters))
                : String.format(Locale.US, "%.1f %s",
                distance / (float) METERS_PER_ONE_KILOMETER,
                mContext.getString(R.string.symbol_kilometers));
    }

    /**
     * Returns the adapter's live collection, not a copy, so changes made by the caller affect what
     * the list shows.
     */
    public List<OutletListModel> getItems() {
        return mCollection;
    }

    @Override
    public long getItemId(int position) {
        // The row id is the outlet's own id, so list ids stay tied to outlets rather than to row
        // positions.
        return getItem(position).outletId;
    }

    /**
     * Holds the child views found once in newView, so bindView avoids repeated findViewById calls
     * on recycled rows.
     */
    private class ViewHolder {
        LinearLayout mOutletInfoLayout;
        TextView mOutletNameTextView;
        TextView mAddressTextView;
        TextView mOutletAddressTextView;
        LinearLayout mOutletStatusLayout;
        ImageView mVisitStatusImageView;
        TextView mOutletDistanceTextView;
    }
}
