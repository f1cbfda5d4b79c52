/*
 * Loads one payment form by id from tblPayforms and builds a Payform from it, returning null when
 * no row matches.
 */
package com.solroren.dbProviders.mainDb.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class OrderDao_Impl extends OrderDao {

    @Override
    public Payform getPayform(int PayformID, int PayformType){
        final Object[] args = new Object[]{PayformID, PayformType};


        // PayformID binds to ?1 and PayformType to ?2. The CASE keeps the stored PayFormType only
        // when the passed type is above zero; otherwise it returns the passed value. So
        // getPayform(5, 0) gives type 0, and getPayform(5, -1) gives -1, whatever row 5 stores.
        try(Cursor cursor = MainDbProvider.query("SELECT PayForm_Id,PricePrecision,AllowPredefinedDiscounts,IsProductDiscount,IsAllowedToTakePayment,(CASE WHEN ?2>0 THEN PayFormType ELSE ?2 END) PayFormType, VatCalcMode FROM tblPayforms WHERE PayForm_Id=?1", args)){

            // Only the first row is read. Column indexes are resolved by name inside this branch,
            // so nothing is looked up for an empty result.
            if(cursor.moveToFirst()) {
                final String[] columnNames = cursor.getColumnNames();
                final int index0 = MainDbProvider.getColumnIndex(columnNames, "PayForm_Id");
                final int index1 = MainDbProvider.getColumnIndex(columnNames, "PayFormType");
                final int index2 = MainDbProvider.getColumnIndex(columnNames, "PricePrecision");
                final int index3 = MainDbProvider.getColumnIndex(columnNames, "AllowPredefinedDiscounts");
                final int index4 = MainDbProvider.getColumnIndex(columnNames, "IsProductDiscount");
                final int index5 = MainDbProvider.getColumnIndex(columnNames, "IsAllowedToTakePayment");
                final int index6 = MainDbProvider.getColumnIndex(columnNames, "VatCalcMode");

                final Payform item = new Payform();

                item.setmPayformId(cursor.getInt(index0));
                item.mPayFormType = cursor.getInt(index1);
                item.mPricePrecision = cursor.getInt(index2);
                // Flags are stored as integers, and any nonzero value, such as 1 or 2, becomes
                // true.
                item.mAllowPredefinedDiscount = cursor.getLong(index3) != 0;
                item.mIsProductDiscount = cursor.getLong(index4) != 0;
                item.mIsAllowedToTakePayment = cursor.getLong(index5) != 0;
                item.mVatCalcMode = cursor.getLong(index6) != 0;
                return item;
            }
        }

        return null;
    }

}
