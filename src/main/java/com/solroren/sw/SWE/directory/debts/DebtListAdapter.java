/*
 * Shows a list of outlets with debts: newView inflates a row layout and bindView fills its name,
 * address and debt from the DebtListItemModel at the same position.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtListItemModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

/**
 * Outlets with a debt: name, address and the debt.
 */
class DebtListAdapter extends EntityListAdapter<DebtListItemModel> {

    DebtListAdapter(Context context, List<DebtListItemModel> collection) {
        super(context, collection);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        // Passing parent with attachToRoot false gives the row the parent's layout params without
        // adding it to the parent; the list adds the row itself.
        return LayoutInflater.from(mContext).inflate(R.layout.item_debt_list_row, parent, false);
    }

    @Override
    protected void bindView(View view, int position) {
        DebtListItemModel item = getItem(position);
        ((TextView) view.findViewById(R.id.item_debt_list_row_name)).setText(item.mName);
        ((TextView) view.findViewById(R.id.item_debt_list_row_address)).setText(item.mAddress);
        ((TextView) view.findViewById(R.id.item_debt_list_row_debt)).setText(item.mDebt);
    }
}
