/*
 * Shows one expandable debt row per customer outlet from a list of DebtsModel entries. newView
 * builds each row once: it fixes the caption texts from the outlet display preferences and the
 * country currency name, and keeps the value views in a ViewHolder. bindView then fills those
 * views for a given position. Expansion state is a list of expanded positions shared with the
 * caller; bindView reads it, and the chevron button's listener toggles it. In parent-company mode
 * the delay, limit and average amount fields are neither looked up nor filled.
 */
package com.solroren.sw.general.outlets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DebtsByCustomerListAdapter extends EntityListAdapter<DebtsModel> {

    private Context mContext;
    boolean mDebtsByParentCompany;
    /**
     * Holds positions, not ids, so it matches rows only while the list order stays the same. The
     * constructor replaces this initial list, and the one passed in must not be null, since
     * bindView calls contains on it.
     */
    private ArrayList<Integer> mExpandedItems = new ArrayList<>();

    public DebtsByCustomerListAdapter(Context context, List<DebtsModel> itemsList,
                                      boolean debtsByParentCompany,
                                      ArrayList<Integer> expandedItems) {
        super(context, itemsList);
        mContext = context;
        mDebtsByParentCompany = debtsByParentCompany;
        mExpandedItems = expandedItems;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View root = LayoutInflater.from(mContext).inflate(R.layout.item_debts_by_customer_row, null);

        ViewHolder holder = new ViewHolder();
        final int namePrefix;
        final int addressPrefix;

        // The name and address captions follow the preferences that choose actual versus legal
        // values. They are set once per inflated row, not on each bind.
        if (Preferences.getObj().B_OUTLET_NAME_SHOW.get())
            namePrefix = R.string.label_debt_full_info_actual_name;
        else
            namePrefix = R.string.label_debt_full_info_legal_name;

        if (Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get())
            addressPrefix = R.string.label_debt_full_info_actual_address;
        else
            addressPrefix = R.string.label_debt_full_info_legal_address;

        String sumPrefix = DbCountryInfo.getCurrencyName();

        TextView nameLabel = (TextView) root.findViewById(R.id.item_debts_by_customer_name_label);
        TextView addressLabel = (TextView) root.findViewById(R.id.item_debts_by_customer_address_label);
        TextView debtLabel = (TextView) root.findViewById(R.id.item_debts_by_customer_label);
        TextView overdueLabel = (TextView) root.findViewById(R.id.item_debts_by_customer_overdue_label);


        nameLabel.setText(namePrefix);
        addressLabel.setText(addressPrefix);

        // Each sum caption is a format string with the currency name inserted. Locale.ENGLISH
        // keeps that formatting independent of the device locale.
        debtLabel.setText(String.format(Locale.ENGLISH, mContext.getString(R.string.label_debt_full_info_debt), sumPrefix));
        overdueLabel.setText(String.format(Locale.ENGLISH, mContext.getString(R.string.label_debt_full_info_debt_overdue), sumPrefix));

        holder.mNameValue = (TextView) root.findViewById(R.id.item_debts_by_customer_name_value);
        holder.mAddressValue = (TextView) root.findViewById(R.id.item_debts_by_customer_address_value);
        holder.mDebtValue = (TextView) root.findViewById(R.id.item_debts_by_customer_value);
        holder.mDebtOverdueValue = (TextView) root.findViewById(R.id.item_debts_by_customer_overdue_value);
        holder.mDebtOverdueDelayValue = (TextView) root.findViewById(R.id.item_debts_by_customer_overdue_delay_value);
        holder.mLastPayDate = (TextView) root.findViewById(R.id.item_debts_by_customer_last_pay_date);
        // These views are looked up only for per-customer debts. In parent-company mode the holder
        // fields stay null, so bindView checks the same flag before touching them.
        if (!mDebtsByParentCompany) {
            TextView limitLabel = (TextView) root.findViewById(R.id.item_debts_by_customer_limit_label);
            limitLabel.setText(String.format(Locale.ENGLISH, mContext.getString(R.string.label_debt_full_info_debt_limit), sumPrefix));
            holder.mDebtDelayValue = (TextView) root.findViewById(R.id.item_debts_by_customer_delay_value);
            holder.mDebtLimitValue = (TextView) root.findViewById(R.id.item_debts_by_customer_limit_value);
            holder.mDebtLimitDelay = (TextView) root.findViewById(R.id.item_debts_by_customer_limit_delay_value);
            holder.mDebtAverageAmount = (TextView) root.findViewById(R.id.item_debts_by_customer_average_amount_value);
        }
        holder.mExtraDataArea = (LinearLayout) root.findViewById(R.id.item_debts_by_customer_extra_list_info_area);
        holder.mExtraDataButton = (ImageView) root.findViewById(R.id.item_debts_by_customer_expandable_button);
        // One listener instance serves every row. It finds the row through the holder that
        // bindView stores as the button's tag.
        holder.mExtraDataButton.setOnClickListener(mOnClickListener);
        root.setTag(holder);
        return root;
    }

    @Override
    protected void bindView(View root, int position) {
        final DebtsModel item = mCollection.get(position);
        final ViewHolder holder = (ViewHolder) root.getTag();
        // A recycled row gets its current position here, and the click listener uses it as the
        // expansion key.
        holder.mPosition = position;
        // Example: outlet "Shop" of customer "Client" shows as "Shop (Client)".
        holder.mNameValue.setText(item.outletName + " (" + item.cust_Name + ")");
        holder.mAddressValue.setText(item.address);
        holder.mDebtValue.setText(item.debtSum);
        holder.mDebtOverdueValue.setText(item.debtOverdue);
        holder.mDebtOverdueDelayValue.setText(item.debtOverdueDelay);
        holder.mLastPayDate.setText(item.lastPaymentDate);

        if (!mDebtsByParentCompany) {
            holder.mDebtDelayValue.setText(item.delay);
            holder.mDebtLimitValue.setText(item.limitDebt);
            holder.mDebtLimitDelay.setText(item.limitDelay);
            holder.mDebtAverageAmount.setText(item.averageAmount);
        }
        holder.mExtraDataButton.setTag(holder);

        // Visibility and the chevron are reset on every bind, because a recycled view may still
        // show the state of another position.
        if (mExpandedItems.contains(position)) {
            holder.mExtraDataArea.setVisibility(View.VISIBLE);
            holder.mExtraDataButton.setImageResource(R.drawable._chevron_up);
        } else {
            holder.mExtraDataArea.setVisibility(View.GONE);
            holder.mExtraDataButton.setImageResource(R.drawable._chevron_down);
        }
    }

    /**
     * Toggles the row directly, without notifyDataSetChanged, and records the change in the shared
     * list so later binds and the caller see it.
     */
    private View.OnClickListener mOnClickListener = (View v) -> {
        final ViewHolder holder = (ViewHolder) v.getTag();

        if (mExpandedItems.contains(holder.mPosition)) {
            // Integer.valueOf makes this remove by value. remove(int) would remove by index
            // instead: with the list [3, 7] and position 3, it would go past the end rather than
            // remove 3.
            mExpandedItems.remove(Integer.valueOf(holder.mPosition));
            holder.mExtraDataArea.setVisibility(View.GONE);
            holder.mExtraDataButton.setImageResource(R.drawable._chevron_down);
        } else {
            mExpandedItems.add(holder.mPosition);
            holder.mExtraDataArea.setVisibility(View.VISIBLE);
            holder.mExtraDataButton.setImageResource(R.drawable._chevron_up);
        }
    };

    /**
     * Returns the live list, not a copy, so the caller sees every later toggle.
     */
    ArrayList<Integer> getExpandedItems() {
        return mExpandedItems;
    }

    @Override
    public long getItemId(int position) {
        // The position stands in as the row id.
        return position;
    }

    private class ViewHolder {
        TextView mNameValue, mAddressValue, mDebtValue, mDebtOverdueValue,
                mDebtOverdueDelayValue, mDebtDelayValue, mDebtLimitValue, mDebtLimitDelay, mDebtAverageAmount, mLastPayDate;
        LinearLayout mExtraDataArea;
        ImageView mExtraDataButton;
        /**
         * Set in bindView, and read by the click listener to know which position to toggle.
         */
        private int mPosition;
    }
}
