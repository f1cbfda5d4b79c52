/*
 * The outlets of a merchandising audit being edited: name and address per row, the title in blue
 * once the outlet was visited.
 */
package com.solroren.sw.supervisor.visit.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.supervisor.territory.MerchAuditOutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Reuses the territory audit parent-group row layout and hides its expand icon and last-sold
 * indicator on every bind.
 */
public class EditMerchAuditOutletsAdapter extends EntityListAdapter<MerchAuditOutletsModel> {

    /**
     * The title's default colours, taken from the first inflated row. bindView restores them on
     * rows for unvisited outlets, since a recycled row may still be blue.
     */
    private ColorStateList mStateList;

    public EditMerchAuditOutletsAdapter(Context context, List<MerchAuditOutletsModel> data) {
        super(context, data);
    }

    @Override
    protected View newView(ViewGroup viewGroup, int position) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.item_territory_audit_expandable_parent_group, viewGroup, false);
        TextView title = itemView.findViewById(R.id.item_merch_audit_expandable_parent_group_title);
        // Captured once only; later rows come from the same layout, so their defaults are the
        // same.
        if (mStateList == null)
            mStateList = title.getTextColors();
        return itemView;
    }

    @Override
    protected void bindView(View view, int position) {
        MerchAuditOutletsModel item = getItem(position);
        TextView title = view.findViewById(R.id.item_merch_audit_expandable_parent_group_title);
        title.setText(item.mName);
        // Visited outlets get the blue colour resource and all others get the saved defaults. Each
        // bind sets the colour one way or the other, so no row keeps a stale one.
        if (item.mWasVisited)
            title.setTextColor(mContext.getResources().getColor(R.color._color_blue));
        else
            title.setTextColor(mStateList);
        ((TextView) view.findViewById(R.id.item_merch_audit_expandable_parent_group_adress)).setText(item.mOlAddress);
        view.findViewById(R.id.item_merch_audit_expandable_icon).setVisibility(View.GONE);
        view.findViewById(R.id.item_merch_audit_expandable_parent_group_last_sold_indicator).setVisibility(View.GONE);
    }
}
