/*
 * Splits row work the EntityListAdapter way: the constructor decides once from the UPL's type and
 * object type which columns show, newView applies that when a row is inflated, and bindView only
 * fills texts. Negative values render as empty text.
 */
package com.solroren.sw.SWE.directory.upl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.upl.enums.EUplType;

import java.util.List;
import java.util.Locale;

/**
 * Items of one UPL: name, quantity and price range; the columns follow the header's, which hides
 * min and max for must, contract, target, plan and sorting lists and the quantity of a must list
 * of POS. A value of -1 means none and shows empty.
 */
public class UplListAdapter extends EntityListAdapter<UplListModel> {

    private final boolean mShowPrices;
    private final boolean mShowQty;

    public UplListAdapter(Context context, List<UplListModel> collection, UplModel upl) {
        super(context, collection);
        int type = upl.typeId;
        // Prices show for every type except the five listed; a plan UPL, for example, gives false
        // and hides both min and max.
        mShowPrices = !(type == EUplType.eUplMustList.getValue() || type == EUplType.eUplContractList.getValue()
                || type == EUplType.eUplTargetList.getValue() || type == EUplType.eUplPlan.getValue()
                || type == EUplType.eUplSorting.getValue());
        EUplObjectType objectType = EUplObjectType.fromInt(upl.uplObjectType);
        // Quantity is hidden only for a must list whose object type is unknown or POS. Example:
        // must list with POS gives false; must list with another known object type, or any
        // non-must type, gives true.
        mShowQty = type != EUplType.eUplMustList.getValue()
                || (objectType != EUplObjectType.eUplObjectTypeUnknown && objectType != EUplObjectType.eUplObjectTypePos);
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_upl_list_row, parent, false);
        // Visibility is set only at inflation, so it relies on every row of this adapter sharing
        // the same two flags.
        view.findViewById(R.id.item_upl_list_row_min).setVisibility(mShowPrices ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.item_upl_list_row_max).setVisibility(mShowPrices ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.item_upl_list_row_quantity).setVisibility(mShowQty ? View.VISIBLE : View.GONE);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        UplListModel item = getItem(position);
        ((TextView) view.findViewById(R.id.item_upl_list_row_name)).setText(item.name);
        ((TextView) view.findViewById(R.id.item_upl_list_row_quantity)).setText(item.qty < 0 ? "" : String.valueOf(item.qty));
        ((TextView) view.findViewById(R.id.item_upl_list_row_min)).setText(price(item.min));
        ((TextView) view.findViewById(R.id.item_upl_list_row_max)).setText(price(item.max));
    }

    private static String price(double value) {
        // Locale.US keeps a dot as the decimal separator on any device locale; 3.456 gives "3.46",
        // and any negative value, not just -1, gives "".
        return value < 0 ? "" : String.format(Locale.US, "%.2f", value);
    }
}
