/*
 * Binds parent companies, each with its address and debt, into rows for the choice dialog. The row
 * whose id equals the current parent company gets a dark background. ParentCompaniesModel maps one
 * cursor row by column name, and newView stores the row's views in a ViewHolder tag so that
 * bindView can fill them without looking them up again.
 */
package com.solroren.sw.SWE.directory.debts;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;
import java.util.Locale;

public class ParentCompaniesChoiceAdapter extends EntityListAdapter<ParentCompaniesChoiceAdapter.ParentCompaniesModel> {

    /**
     * Compared against each row's id in bindView to choose the highlight.
     */
    private String mCurrentPCompId;

    protected ParentCompaniesChoiceAdapter(Context context, List<ParentCompaniesModel> list, String currentPCompId) {
        super(context, list);
        mCurrentPCompId = currentPCompId;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        ViewHolder holder = new ViewHolder();
        // A holder is created once per row view and kept in its tag; bindView relies on that tag
        // being present.
        View v = LayoutInflater.from(mContext).inflate(R.layout.row_parent_companies_choice_fragment_dialog, null);
        holder.mPCompNameView = v.findViewById(R.id.row_parent_companies_choice_fragment_dialog_pcomp_name);
        holder.mPCompAddressView = v.findViewById(R.id.row_parent_companies_choice_fragment_dialog_pcomp_address);
        holder.mDebtLabel = v.findViewById(R.id.row_parent_companies_choice_fragment_dialog_pcomp_debt_label);
        holder.mDebt = v.findViewById(R.id.row_parent_companies_choice_fragment_dialog_pcomp_debt);
        v.setTag(holder);
        return v;
    }

    @Override
    protected void bindView(View convertView, int position) {
        ParentCompaniesModel model = getItem(position);
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.mPcompId = model.mPcomp_id;
        // The currency name is fetched on every bind and inserted into the debt label's format
        // string.
        String currencyName = DbCountryInfo.getCurrencyName();
        holder.mDebtLabel.setText(String.format(Locale.ENGLISH, mContext.getString(R.string.label_debt_full_info_debt), currencyName));

        holder.mPCompNameView.setText(model.mPCompName);
        holder.mPCompAddressView.setText(model.mPCompAddress);
        // Locale.ENGLISH fixes the decimal point regardless of the device locale, so a debt of
        // 12.5 shows as "12.50 ".
        holder.mDebt.setText(String.format(Locale.ENGLISH, "%.2f ", model.mDebt));

        // Every bind sets the background one way or the other, so a recycled row does not keep an
        // old highlight.
        if (holder.mPcompId.equals(mCurrentPCompId))
            convertView.setBackgroundResource(R.color._color_black_75);
        else
            convertView.setBackgroundResource(R.drawable.c__row_selector);
    }


    @Override
    public long getItemId(int position) {
        // Ids are row positions, not parent company ids.
        return position;
    }

    public static class ParentCompaniesModel {

        @Column(name = "Pcomp_id", id = true)
        public String mPcomp_id;

        @Column(name = "PComp_Name")
        public String mPCompName;

        @Column(name = "PComp_addr")
        public String mPCompAddress;

        @Column(name = "Debt")
        public float mDebt;

        /**
         * Columns are found by name, so the cursor must contain all four; Debt is read as a float.
         */
        public ParentCompaniesModel(Cursor cursor) {
            mPcomp_id = cursor.getString(cursor.getColumnIndex("Pcomp_id"));
            mPCompName = cursor.getString(cursor.getColumnIndex("PComp_Name"));
            mPCompAddress = cursor.getString(cursor.getColumnIndex("PComp_addr"));
            mDebt = cursor.getFloat(cursor.getColumnIndex("Debt"));
        }

    }

    private class ViewHolder {

        private TextView mPCompNameView;
        private TextView mPCompAddressView;
        private TextView mDebt;
        private TextView mDebtLabel;
        private String mPcompId;
    }
}
