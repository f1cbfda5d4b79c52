/*
 * Shows one product's details in an AlertDialog built from a single SQL query. getInstance stores
 * the product, payform and customer ids in the arguments, and onCreateDialog binds them to
 * SQL_PRODUCT. It then adds one label and value row for each non-null column, pairing column i
 * with LABELS[i], and titles the dialog with the short name. An optional dismiss listener is told
 * of the dismissal after the fragment's own handling.
 */
package com.solroren.sw.SWE.directory.price_lists;

import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;

import java.util.Locale;

/**
 * The card of a product: its names, codes, classification, measures and, for a payform, its price
 * with VAT (the customer's local name and code when the price list gives one).
 */
public class ProductInfoFragment extends DialogFragment {

    private static final String BUNDLE_PRODUCT_ID = "ProductInfoFragment.BUNDLE_PRODUCT_ID";
    private static final String BUNDLE_PAYFORM_ID = "ProductInfoFragment.BUNDLE_PAYFORM_ID";
    private static final String BUNDLE_CUSTOMER_ID = "ProductInfoFragment.BUNDLE_CUSTOMER_ID";

    /**
     * Parameters bind in text order: payform in the price sub-select, customer in the local
     * products join, and product in WHERE. With a null customer the join condition never holds, so
     * ifnull falls back to the product's own code and package quantity. A payform with no price
     * row makes the sub-select yield NULL, so the price row is skipped.
     */
    private static final String SQL_PRODUCT =
            "SELECT p.ProductName, p.ProductShortName, ifnull(l.LocalProductCode, p.ProductCode), p.EANCode, " +
            "t.ProdTypeName, g.ProdGroupName, b.ProductBrand_Name, p.UnitWeight, p.ProductVolume, " +
            "ifnull(p.LocalPackageQTY, p.Package_qty), " +
            "(SELECT pl.Price * (1 + ifnull(p.VAT, 0) / 100) FROM tblPriceList pl WHERE pl.PayForm_Id = ? AND pl.Product_Id = p.Product_Id) " +
            "FROM tblProducts p " +
            "LEFT JOIN tblLocalProducts l ON l.Product_Id = p.Product_Id AND l.Cust_Id = ? " +
            "LEFT JOIN tblProductTypes t ON t.ProductType_Id = p.ProductType_Id " +
            "LEFT JOIN tblProductGroups g ON g.ProdGroup_Id = p.ProdGroup_Id " +
            "LEFT JOIN tblProductBrands b ON b.ProductBrand_ID = p.ProductBrand_ID " +
            "WHERE p.Product_Id = ?";

    /**
     * These must keep the same order and count as the SELECT columns of SQL_PRODUCT, eleven each,
     * because the loop uses one index for both.
     */
    private static final int[] LABELS = {
            R.string.label_product_info_name,
            R.string.label_product_info_short_name,
            R.string.label_product_info_code,
            R.string.label_product_info_ean,
            R.string.label_product_info_type,
            R.string.label_product_info_group,
            R.string.label_product_info_brand,
            R.string.label_product_info_weight,
            R.string.label_product_info_volume,
            R.string.label_product_info_package,
            R.string.label_product_info_price};

    /**
     * The listener is held only in this field and not in the arguments, so it has to be set again
     * on a fragment that the system recreates.
     */
    private DialogInterface.OnDismissListener mOnDismissListener;

    /**
     * payformId -1 shows no price; a null or empty customer id takes the product's own code.
     */
    public static ProductInfoFragment getInstance(int productId, int payformId, String customerId) {
        ProductInfoFragment fragment = new ProductInfoFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_PRODUCT_ID, productId);
        args.putInt(BUNDLE_PAYFORM_ID, payformId);
        args.putString(BUNDLE_CUSTOMER_ID, customerId);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        mOnDismissListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        String customerId = args.getString(BUNDLE_CUSTOMER_ID);
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_product_info, null);
        LinearLayout container = view.findViewById(R.id.dialog_product_info_container);
        String title = null;
        // Try-with-resources closes the cursor before the dialog is built. An empty customer id is
        // turned into null, so it acts like no customer.
        try (Cursor cursor = MainDbProvider.query(SQL_PRODUCT, args.getInt(BUNDLE_PAYFORM_ID),
                TextUtils.isEmpty(customerId) ? null : customerId, args.getInt(BUNDLE_PRODUCT_ID))) {
            if (cursor.moveToFirst()) {
                // Column 1 is the short name; when it is null, or when no product row is found,
                // the generic title is used.
                title = cursor.getString(1);
                for (int i = 0; i < LABELS.length; i++) {
                    if (!cursor.isNull(i))
                        addRow(container, LABELS[i], format(cursor, i));
                }
            }
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(title != null ? title : getString(R.string.label_product_info_title))
                .setView(view)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (mOnDismissListener != null)
            mOnDismissListener.onDismiss(dialog);
    }

    private static String format(Cursor cursor, int column) {
        // Real values get two decimals with Locale.US, so 12.5 becomes "12.50" with a dot in every
        // locale. Other types come back as plain text, so an integer package quantity of 6 shows
        // as "6".
        if (cursor.getType(column) == Cursor.FIELD_TYPE_FLOAT)
            return String.format(Locale.US, "%.2f", cursor.getDouble(column));
        return cursor.getString(column);
    }

    private void addRow(LinearLayout container, int labelId, String value) {
        View row = LayoutInflater.from(getActivity()).inflate(R.layout.item_product_info_row, container, false);
        ((TextView) row.findViewById(R.id.item_product_info_row_label)).setText(labelId);
        ((TextView) row.findViewById(R.id.item_product_info_row_value)).setText(value);
        container.addView(row);
    }
}
