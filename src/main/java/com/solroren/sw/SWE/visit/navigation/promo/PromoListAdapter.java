/*
 * Adapts promo rows to list items showing name, period and mechanic, with a selector strip marking
 * one chosen promo. The selection is kept as a promo id, not a position, so it follows the promo
 * when the list is filtered or sorted again. Both the selected id and the enable flag redraw the
 * list when changed.
 */
package com.solroren.sw.SWE.visit.navigation.promo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.promo.PromoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class PromoListAdapter extends EntityListAdapter<PromoModel> {

    private long mSelectedPromo;
    private boolean mEnableSelectedItem = true;

    protected PromoListAdapter(Context context, List<PromoModel> results, long selected) {
        super(context, results);
        this.mSelectedPromo = selected;
    }

    @Override
    protected View newView(final ViewGroup parent, final int position) {
        // Each new row gets a ViewHolder stored in its tag, so bindView can reach the child views
        // without searching for them each time.
        final View view = LayoutInflater.from(mContext).inflate(R.layout.item_promo_list_row, null);
        ViewHolder holder = new ViewHolder(view);
        view.setTag(holder);
        return view;
    }

    @Override
    protected void bindView(final View rootLayout, final int position) {
        ViewHolder holder = (ViewHolder) rootLayout.getTag();
        PromoModel item = getItem(position);
        holder.selector.setBackgroundColor(rootLayout.getResources().getColor(R.color._color_brand));
        // The strip shows only when highlighting is enabled and this row's promo id equals the
        // selected one. INVISIBLE rather than GONE keeps the row layout the same for every row.
        holder.selector.setVisibility(mEnableSelectedItem && mSelectedPromo == item.mPromoId ? View.VISIBLE : View.INVISIBLE);
        holder.promoName.setText(item.mPromoName);
        // The dates are joined as given, so a row reads as the start date, " - ", then the end
        // date.
        holder.period.setText(item.mDateFrom + " - " + item.mDateTo);
        holder.promoMechanic.setText(item.mPromoMechanic);
    }

    public void setSelectedEnable(boolean enable) {
        mEnableSelectedItem = enable;
        notifyDataSetChanged();
    }

    public void setSelectedPromo(long promoId) {
        this.mSelectedPromo = promoId;
        notifyDataSetChanged();
    }

    public long getSelectedPromo() {
        return mSelectedPromo;
    }

    @Override
    public long getItemId(final int position) {
        // Every row reports -1, so callers must locate items by position, as the fragment's
        // onItemClick does.
        return - 1;
    }

    private class ViewHolder {
        TextView promoName;
        TextView period;
        TextView promoMechanic;
        View selector;

        public ViewHolder(View view) {
            promoName = view.findViewById(R.id.item_promo_row_name);
            period = view.findViewById(R.id.item_promo_row_period);
            promoMechanic = view.findViewById(R.id.item_promo_row_mechanic);
            selector = view.findViewById(R.id.item_promo_row_selector);
        }
    }
}
