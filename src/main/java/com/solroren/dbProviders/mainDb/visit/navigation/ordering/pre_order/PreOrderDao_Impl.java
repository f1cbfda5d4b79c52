/*
 * Runs raw SQL against the main database and maps each result row to a PreOrder. Both methods
 * first reject SQL that still holds a ":name:" placeholder, then open a cursor through
 * MainDbProvider. They resolve column positions by name once per query, copy columns into fields
 * with null checks on the text columns, and close the cursor in a finally block. getPreOrderList
 * reads every row into a read-only list; getPreOrder reads only the first row or returns null.
 */
package com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PreOrderDao_Impl extends PreOrderDao {

    /**
     * Returns one PreOrder per result row, in cursor order; a query with no rows yields an empty
     * list rather than null.
     */
    @Override
    public List<PreOrder> getPreOrderList(String sql) {
        // Rejects SQL whose ":name:" markers were never substituted, for example "WHERE
        // VisitID=:visitId:". The pattern needs a letter followed by at least one more word
        // character between the colons, so ":a:" passes through unchanged.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor cursor = MainDbProvider.query(sql);

        try {
            List<PreOrder> entities = new ArrayList<>();
            // Column positions are looked up by name once, before the loop, so the query may
            // return these columns in any order and may include extra columns.
            final String[] columnNames = cursor.getColumnNames();
            int indexID = MainDbProvider.getColumnIndex(columnNames, "ID");
            int indexOutProductName = MainDbProvider.getColumnIndex(columnNames, "OutProductName");
            int indexPrice = MainDbProvider.getColumnIndex(columnNames, "Price");
            int indexQuantity = MainDbProvider.getColumnIndex(columnNames, "Quantity");
            int indexUnits = MainDbProvider.getColumnIndex(columnNames, "Units");
            int indexProductCode = MainDbProvider.getColumnIndex(columnNames, "ProductCode");
            int indexEANCode = MainDbProvider.getColumnIndex(columnNames, "EANCode");
            int indexProductVolume = MainDbProvider.getColumnIndex(columnNames, "ProductVolume");
            int indexRecommend_qty = MainDbProvider.getColumnIndex(columnNames, "Recommend_qty");

            // moveToNext starts before the first row, so each iteration handles exactly one row
            // and the loop ends after the last.
            while (cursor.moveToNext()) {
                PreOrder preOrder = new PreOrder();
                // ID and Price are read without a null check, unlike the text columns below.
                preOrder.mId = cursor.getLong(indexID);
                // Each text column is checked with isNull first, so a SQL NULL becomes a null
                // field rather than whatever getString would return.
                if (cursor.isNull(indexOutProductName)) {
                    preOrder.mProductName = null;
                } else {
                    // The column OutProductName, not ProductName, fills mProductName, so the SQL
                    // must alias its name column to OutProductName.
                    preOrder.mProductName = cursor.getString(indexOutProductName);
                }
                preOrder.mPrice = cursor.getDouble(indexPrice);
                if (cursor.isNull(indexQuantity)) {
                    preOrder.mQuantity = null;
                } else {
                    preOrder.mQuantity = cursor.getString(indexQuantity);
                }
                if (cursor.isNull(indexUnits)) {
                    preOrder.mUnits = null;
                } else {
                    preOrder.mUnits = cursor.getString(indexUnits);
                }
                if (cursor.isNull(indexProductCode)) {
                    preOrder.mProductCode = null;
                } else {
                    preOrder.mProductCode = cursor.getString(indexProductCode);
                }
                if (cursor.isNull(indexEANCode)) {
                    preOrder.mEANCode = null;
                } else {
                    preOrder.mEANCode = cursor.getString(indexEANCode);
                }
                if (cursor.isNull(indexProductVolume)) {
                    preOrder.mProductVolume = null;
                } else {
                    preOrder.mProductVolume = cursor.getString(indexProductVolume);
                }
                if (cursor.isNull(indexRecommend_qty)) {
                    preOrder.mRecommend_qty = null;
                } else {
                    preOrder.mRecommend_qty = cursor.getString(indexRecommend_qty);
                }
                entities.add(preOrder);
            }
            // Callers receive a read-only view; add or remove on it throws
            // UnsupportedOperationException.
            return Collections.unmodifiableList(entities);
        } finally {
            // The finally block closes the cursor on every exit, including when a column read
            // throws.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps only the first row of the result; any further rows are ignored.
     */
    @Override
    public PreOrder getPreOrder(String sql) {
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor cursor = MainDbProvider.query(sql);
        try {
            // Column positions are resolved only after moveToFirst succeeds, so an empty result
            // does no lookups and goes straight to returning null.
            if (cursor.moveToFirst()) {
                final String[] columnNames = cursor.getColumnNames();
                int indexID = MainDbProvider.getColumnIndex(columnNames, "ID");
                int indexOutProductName = MainDbProvider.getColumnIndex(columnNames, "OutProductName");
                int indexPrice = MainDbProvider.getColumnIndex(columnNames, "Price");
                int indexQuantity = MainDbProvider.getColumnIndex(columnNames, "Quantity");
                int indexUnits = MainDbProvider.getColumnIndex(columnNames, "Units");
                int indexProductCode = MainDbProvider.getColumnIndex(columnNames, "ProductCode");
                int indexEANCode = MainDbProvider.getColumnIndex(columnNames, "EANCode");
                int indexProductVolume = MainDbProvider.getColumnIndex(columnNames, "ProductVolume");
                int indexRecommend_qty = MainDbProvider.getColumnIndex(columnNames, "Recommend_qty");

                PreOrder _result = new PreOrder();
                _result.mId = cursor.getLong(indexID);
                if (cursor.isNull(indexOutProductName)) {
                    _result.mProductName = null;
                } else {
                    _result.mProductName = cursor.getString(indexOutProductName);
                }
                _result.mPrice = cursor.getDouble(indexPrice);
                if (cursor.isNull(indexQuantity)) {
                    _result.mQuantity = null;
                } else {
                    _result.mQuantity = cursor.getString(indexQuantity);
                }
                if (cursor.isNull(indexUnits)) {
                    _result.mUnits = null;
                } else {
                    _result.mUnits = cursor.getString(indexUnits);
                }
                if (cursor.isNull(indexProductCode)) {
                    _result.mProductCode = null;
                } else {
                    _result.mProductCode = cursor.getString(indexProductCode);
                }
                if (cursor.isNull(indexEANCode)) {
                    _result.mEANCode = null;
                } else {
                    _result.mEANCode = cursor.getString(indexEANCode);
                }
                if (cursor.isNull(indexProductVolume)) {
                    _result.mProductVolume = null;
                } else {
                    _result.mProductVolume = cursor.getString(indexProductVolume);
                }
                if (cursor.isNull(indexRecommend_qty)) {
                    _result.mRecommend_qty = null;
                } else {
                    _result.mRecommend_qty = cursor.getString(indexRecommend_qty);
                }
                return _result;
            } else {
                // Null here means the query matched no rows; callers must check for it.
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
