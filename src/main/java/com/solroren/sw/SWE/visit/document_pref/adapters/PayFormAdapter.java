/*
 * Adapts pay form models for a spinner. Rows with rowType 0 act as disabled headers, and every
 * other row can be picked. The closed spinner shows only the name. The drop-down styles header
 * rows as short captions and other rows as taller single-choice items. getItemPositionByID finds
 * the row for a Payform so the spinner can show the current selection.
 */
package com.solroren.sw.SWE.visit.document_pref.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.PayFormModel;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PayFormAdapter extends EntityListAdapter<PayFormModel> {
    public PayFormAdapter(Context context, List<PayFormModel> aCollection) {
        super(context, aCollection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        return null;
    }

    @Override
    protected void bindView(View convertView, int position) {
    }

    /**
     * A new view is inflated on every call and convertView is ignored. Padding is zeroed so the
     * name lines up inside the spinner.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayFormModel currentItem = getItem(position);

        TextView item = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        item.setPadding(0, 0, 0, 0);
        item.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        item.setText(currentItem.name);
        return item;
    }

    /**
     * The id is just the position, so it changes if the list is reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public boolean isEnabled(int i) {
        // Header rows return false here. Because areAllItemsEnabled returns false, the list asks
        // this method row by row and will not select headers.
        return getItem(i).rowType != 0;
    }

    /**
     * A linear scan that needs both the pay form id and the type to match. The first match wins,
     * and -1 means no row matched.
     */
    public int getItemPositionByID(Payform payform) {
        for (int i = 0; i < mCollection.size(); i++) {
            PayFormModel item = getItem(i);
            if (item.id == payform.getPayformId() && item.type.intValue() == payform.getPayformType()) {
                return i;
            }
        }

        return -1;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView item;
        PayFormModel currentItem = getItem(position);

        Resources resources = mContext.getResources();
        int padding = (int) resources.getDimension(R.dimen._base_padding_lr);

        // Header rows get the caption style at the 30 height. Other rows use the single-choice
        // layout at the 64 height. Both get the same left and right padding.
        if (currentItem.rowType == 0) {
            item = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
            item.setTextAppearance(mContext, R.style._TextAppearance_Caption);
            item.setHeight((int) resources.getDimension(R.dimen._row_height_30));
        } else {
            item = (TextView) LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_single_choice, parent, false);
            item.setTextAppearance(mContext, R.style._TextAppearance_Body1);
            item.setHeight((int) resources.getDimension(R.dimen._row_height_64));
        }

        item.setPadding(padding, 0, padding, 0);
        item.setText(currentItem.name);
        return item;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
