/*
 * Inflates audit rows with a ViewHolder kept in the view's tag, and bindView refills them from
 * MerchAuditOutletsModel. The title's default colours are captured once from the first inflated
 * row and restored on unvisited rows. The last-sold indicator depends on a preference read on
 * every bind. Row ids are the outlets' ids.
 */
package com.solroren.sw.supervisor.territory.merch_audit;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Rows of the merchandising audit: the outlets of the territory with whether they are in the
 * merchandiser's route on the audit date and whether he visited them that day (blue title).
 */
public class MerchAuditOutletsAdapter extends EntityListAdapter<MerchAuditOutletsModel> {

    /**
     * These are the layout's own title colours, taken from the first row. Recycled rows that were
     * blue are set back to them.
     */
    private ColorStateList mTitleColors;

    public MerchAuditOutletsAdapter(Context context, List<MerchAuditOutletsModel> items) {
        super(context, items);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_merch_audit_outlet, parent, false);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        // Captured only once, while the title still has the layout's colours.
        if (mTitleColors == null) {
            mTitleColors = holder.mTitle.getTextColors();
        }
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        MerchAuditOutletsModel item = getItem(position);

        holder.mTitle.setText(item.mName);
        holder.mAddress.setText(item.mOlAddress);
        holder.mInRoute.setVisibility(item.mIsInRoute ? View.VISIBLE : View.GONE);
        // Both branches set the colour, because a recycled view keeps whatever colour its last row
        // gave it.
        if (item.mWasVisited) {
            holder.mTitle.setTextColor(mContext.getResources().getColor(R.color._color_blue));
        } else {
            holder.mTitle.setTextColor(mTitleColors);
        }

        // The preference is read on each bind, so a change takes effect as rows are rebound.
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(item.mLastSold, R.dimen._last_sold_image_size));
            // INVISIBLE keeps the indicator's space, so rows without sales stay aligned with the
            // others. GONE is used only when the feature is off.
            holder.mLastSoldIndicator.setVisibility(item.mLastSold <= 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The outlet id serves as the row id.
        return getItem(position).mOL_Id;
    }

    /**
     * Holds the row's views so bindView avoids findViewById on each bind.
     */
    private static class ViewHolder {
        private final TextView mTitle;
        private final TextView mAddress;
        private final TextView mInRoute;
        private final ImageView mLastSoldIndicator;

        ViewHolder(View view) {
            mTitle = view.findViewById(R.id.item_merch_audit_outlet_title);
            mAddress = view.findViewById(R.id.item_merch_audit_outlet_address);
            mInRoute = view.findViewById(R.id.item_merch_audit_outlet_in_route);
            mLastSoldIndicator = view.findViewById(R.id.item_merch_audit_outlet_last_sold_indicator);
        }
    }
}
