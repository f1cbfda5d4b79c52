/*
 * Adapter that shows outlet rows, each with a planned flag, name, address, a delete button and an
 * optional last-sold indicator. newView inflates a row and stores a ViewHolder in its tag, and
 * bindView fills that holder from the OutletsModel at the given position. The delete button shares
 * one click listener across all rows and carries its row position as a tag. The title's default
 * colors are taken from the first inflated row, so rows with no visit can get them back after
 * being shown in blue.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.visit.OutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.ordering.LastSoldDrawable;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class OutletsArrayAdapter extends EntityListAdapter<OutletsModel> {

    private View.OnClickListener mClickListener;
    /**
     * Default title colors, kept so recycled rows tinted blue for a visit can be reset to the
     * layout's own colors.
     */
    private ColorStateList mStateList;

    public OutletsArrayAdapter(Context context, List<OutletsModel> data) {
        super(context, data);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        mClickListener = clickListener;
    }

    @Override
    protected View newView(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_outlet, null);
        ViewHolder holder = new ViewHolder(itemView);
        itemView.setTag(holder);
        // Read only once, from a freshly inflated title that bindView has not yet recolored.
        if (mStateList == null)
            mStateList = holder.mTitle.getTextColors();
        return itemView;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        OutletsModel item = getItem(position);

        holder.mPlannedFlag.setVisibility(item.mIsPlanned ? View.VISIBLE : View.GONE);
        holder.mTitle.setText(item.mName);
        holder.mAddress.setText(item.mOLAddress);
        // Deletion is allowed only when the outlet has no visit, is not planned and is not only in
        // cloned events.
        holder.mDeleteBtn.setEnabled(!item.mHasVisit && !item.mIsPlanned && !item.isOnlyInClonedEvents);
        holder.mDeleteBtn.setOnClickListener(mClickListener);
        // The position tag lets the shared listener tell which row was tapped; the listener is
        // read at bind time, so it must be set before rows are bound.
        holder.mDeleteBtn.setTag(position);

        holder.mDeleteBtn.setClickable(true);
        // Keeping the button non-focusable stops it from taking focus from the row.
        holder.mDeleteBtn.setFocusable(false);

        if (item.mHasVisit) {
            // The theme-aware getColor overload exists only from API 23, so older devices use the
            // single-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                holder.mTitle.setTextColor(mContext.getResources().getColor(R.color._color_blue, mContext.getTheme()));
            } else {
                holder.mTitle.setTextColor(mContext.getResources().getColor(R.color._color_blue));
            }
        } else {
            // The reset is needed because a recycled view may still carry the blue color from an
            // earlier visited outlet.
            holder.mTitle.setTextColor(mStateList);
        }

        //display last sold indicator
        if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
            holder.mLastSoldIndicator.setImageDrawable(LastSoldDrawable.drawLastSoldIndicator4(item.mLastSold, R.dimen._last_sold_image_size));
            // INVISIBLE rather than GONE keeps the indicator's space, so rows stay aligned when
            // mLastSold is zero or negative.
            holder.mLastSoldIndicator.setVisibility(item.mLastSold <= 0 ? View.INVISIBLE : View.VISIBLE);
        } else {
            holder.mLastSoldIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // Every row reports the same id, -1.
        return -1;
    }

    /**
     * Caches the child view lookups once per inflated row, so bindView does not search the layout
     * again.
     */
    private static class ViewHolder {
        private final TextView mTitle;
        private final TextView mAddress;
        private final ImageView mPlannedFlag;
        private final ImageView mDeleteBtn;
        private final ImageView mLastSoldIndicator;

        public ViewHolder(View view) {
            mTitle = (TextView) view.findViewById(R.id.item_event_title);
            mAddress = (TextView) view.findViewById(R.id.item_event_address);
            mPlannedFlag = (ImageView) view.findViewById(R.id.item_outlet_planned_flag);
            mDeleteBtn = (ImageView) view.findViewById(R.id.item_event_radio_btn);
            mLastSoldIndicator = (ImageView) view.findViewById(R.id.item_outlet_last_sold_indicator);
        }
    }

}
