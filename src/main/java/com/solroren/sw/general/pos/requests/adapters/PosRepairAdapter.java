/*
 * Fills list rows for repair requests, each showing the request number, creation date, status
 * text, breakage text and a status icon. The constructor loads a status-code-to-label map once,
 * and bindView looks up each row's status in it. newView caches the row's child views in a
 * ViewHolder tag, which bindView reads back when it binds the row.
 */
package com.solroren.sw.general.pos.requests.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.pos.PosRepairItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.PosBreakageStatusUtility;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.general.pos.db.DbPosRepairs;

import java.util.LinkedHashMap;
import java.util.List;

public class PosRepairAdapter extends EntityListAdapter<PosRepairItemModel> {

    private boolean mIsReviewMode;
    /**
     * Maps each status code to its display label; it is loaded once in the constructor and shared
     * by every row.
     */
    LinkedHashMap<Integer, String> mBreakagesMap;

    public PosRepairAdapter(Context context, List<PosRepairItemModel> positions, boolean reviewMode) {
        super(context, positions);
        this.mIsReviewMode = reviewMode;
        mBreakagesMap = PosBreakageStatusUtility.getFullBreakagesStatusMap(context);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_pos_repair_request_row, null);
        ViewHolder holder = new ViewHolder();
        holder.mRequestNumberTextView = (TextView) view.findViewById(R.id.item_pos_repair_request_no);
        holder.mCreationDateTextView = (TextView) view.findViewById(R.id.item_pos_repair_creation_date);
        holder.mRequestStatusTextView = (TextView) view.findViewById(R.id.item_pos_repair_request_status);
        holder.mBreakagesTextView = (TextView) view.findViewById(R.id.item_pos_repair_breakages);
        holder.mMenuView = (ImageView) view.findViewById(R.id.item_pos_repair_menu);
        holder.mRepairStatusIndicator = (ImageView) view.findViewById(R.id.item_pos_repair_request_status_indicator);

        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        PosRepairItemModel repairItemModel = getItem(position);
        // The id is converted to text here; an int passed straight to setText would instead be
        // looked up as a string resource id.
        holder.mRequestNumberTextView.setText(String.valueOf(repairItemModel.mRequestId));

        // A status code with no entry in the map yields null, and a TextView shows null text as
        // empty, so such a row shows no status label.
        holder.mRequestStatusTextView.setText(mBreakagesMap.get(Integer.valueOf(repairItemModel.mStatus)));
        holder.mCreationDateTextView.setText(repairItemModel.mCreationDate);
        holder.mBreakagesTextView.setText(repairItemModel.mBreakages);
        // The icon has three cases. Performed repair works get the edit icon.
        // Confirmed-for-repair, not-confirmed and default statuses get the normal equipment icon.
        // Any other status gets the view icon. Every branch sets an image, so a recycled row never
        // keeps the icon of its previous position.
        if (repairItemModel.mStatus == DbPosRepairs.STATUS_REPAIR_WORKS_HAVE_BEEN_PERFORMED) {
            holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_edit_header);
        } else {
            if ((repairItemModel.mStatus == DbPosRepairs.STATUS_CONFIRMED_FOR_REPAIR_RO
                    || repairItemModel.mStatus == DbPosRepairs.STATUS_NOT_CONFIRMED_M1
                    || repairItemModel.mStatus == DbPosRepairs.STATUS_DEFAULT))
                holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_equipment_normal_header);
            else
                holder.mRepairStatusIndicator.setImageResource(R.drawable._ic_application_view_header);
        }
    }

    /**
     * Every row reports the same id of -1.
     */
    @Override
    public long getItemId(int position) {
        return -1;
    }

    static class ViewHolder
    {
        TextView mRequestNumberTextView;
        TextView mCreationDateTextView;
        TextView mRequestStatusTextView;
        TextView mBreakagesTextView;
        ImageView mMenuView;
        ImageView mRepairStatusIndicator;
    }
}
