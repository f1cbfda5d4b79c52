/*
 * Renders one row per line of a sale plan, showing the item name plus whichever of money,
 * packages, volume and weight the plan measures. The plan type and the four measure flags are
 * fixed at construction and applied the same way to every row, so the columns line up with the
 * header that the fragment sets up from the same flags. newView inflates a row and caches its
 * child views in a ViewHolder tag, bindView fills those cached views for a position, and getItemId
 * exposes the model's itemId.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalePlanDetailsListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.enums.ESalePlanType;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.UPL;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

import java.util.List;
import java.util.Locale;

public class SalePlanDetailListAdapter extends EntityListAdapter<DbSalePlanDetailsListModel> {

    /**
     * Plan type value that bindView compares with ESalePlanType values to pick the UPL object type
     * for the row icon; any other value means no icon lookup is made.
     */
    private Integer mCurrentPlaneType;
    private boolean mIsMoney = false;
    private boolean mIsPackadges = false;
    private boolean mIsVolume = false;
    private boolean mIsWeight = false;

    protected SalePlanDetailListAdapter(Context context,
                                        List<DbSalePlanDetailsListModel> data,
                                        Integer currentPlaneType,
                                        boolean isMoney,
                                        boolean isPackadges,
                                        boolean isVolume,
                                        boolean isWeight) {
        super(context, data);
        mCurrentPlaneType = currentPlaneType;
        mIsMoney = isMoney;
        mIsPackadges = isPackadges;
        mIsVolume = isVolume;
        mIsWeight = isWeight;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // The row is inflated without a parent, and the ViewHolder tag set next is required,
        // because bindView casts getTag() directly.
        View v = LayoutInflater.from(mContext).
                inflate(R.layout.item_sale_plan_detail_row, null);
        v.setTag(new ViewHolder(v));
        return v;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder viewHolder = (ViewHolder)view.getTag();
        DbSalePlanDetailsListModel item = mCollection.get(position);
        viewHolder.productName.setText(item.product_name);
        // Disabled measures use GONE rather than INVISIBLE so they take no space; their texts are
        // still set below.
        viewHolder.total.setVisibility(mIsMoney ? View.VISIBLE : View.GONE);
        viewHolder.packages.setVisibility(mIsPackadges ? View.VISIBLE : View.GONE);
        viewHolder.volume.setVisibility(mIsVolume ? View.VISIBLE : View.GONE);
        viewHolder.weight.setVisibility(mIsWeight ? View.VISIBLE : View.GONE);
        // Locale.US keeps a dot decimal separator whatever the device locale; for example money
        // 1234.5 shows "1234.50", packages 12.0 shows "12" and volume 0.25 shows "0.250".
        viewHolder.total.setText(String.format(Locale.US, "%.2f", item.money));
        viewHolder.packages.setText(String.format(Locale.US, "%.0f", item.packages));
        viewHolder.volume.setText(String.format(Locale.US, "%.3f", item.volume));
        viewHolder.weight.setText(String.format(Locale.US, "%.3f", item.weight));

        // Only product plans and product-type plans query UPL, each passing the row's itemId with
        // the matching object type; a given type value can match at most one of the two checks.
        Drawable icon = null;
        if (mCurrentPlaneType == ESalePlanType.typeByProducts.getValue()) {
            icon = UPL.getUPLSPHighlightPentagon(item.itemId, EUplObjectType.eUplObjectTypeProducts);
        }
        if (mCurrentPlaneType == ESalePlanType.typeByProductType.getValue()) {
            icon = UPL.getUPLSPHighlightPentagon(item.itemId, EUplObjectType.eUplObjectTypeProductType);
        }
        // The image is made visible and filled only when a highlight drawable was returned.
        if (icon != null) {
            viewHolder.UPLImageView.setVisibility(View.VISIBLE);
            viewHolder.UPLImageView.setImageDrawable(icon);
        } else {
            viewHolder.UPLImageView.setImageDrawable(null);
            viewHolder.UPLImageView.setVisibility(View.GONE);
        }
    }

    @Override
    public long getItemId(int position) {
        // The list's id for a row is the model's itemId, the same id used for the UPL lookup.
        return mCollection.get(position).itemId;
    }

    /**
     * Caches the row's child views once per inflated view so that bindView doesn't repeat
     * findViewById for every bind.
     */
    private class ViewHolder {
        TextView productName;
        TextView total;
        TextView packages;
        TextView volume;
        TextView weight;
        ImageView UPLImageView;

        public ViewHolder(View v) {
            productName = (TextView) v.findViewById(R.id.item_sales_plans_row_name);
            total = (TextView) v.findViewById(R.id.item_sales_plans_row_total);
            packages = (TextView) v.findViewById(R.id.item_sales_plans_row_packages);
            volume = (TextView) v.findViewById(R.id.item_sales_plans_row_volume);
            weight = (TextView) v.findViewById(R.id.item_sales_plans_row_weight);
            UPLImageView = (ImageView) v.findViewById(R.id.item_sales_plans_row_upl_image);

        }
    }
}
