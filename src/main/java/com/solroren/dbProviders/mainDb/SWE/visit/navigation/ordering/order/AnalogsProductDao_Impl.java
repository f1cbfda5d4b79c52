/*
 * Runs a caller-built SQL string through MainDbProvider and maps each result row into an
 * AnalogsProductModel, returning the rows as an unmodifiable list in cursor order. Before the
 * query reaches the database, the text is checked for leftover :name: placeholders. The cursor is
 * closed in finally, whether the mapping succeeds or throws.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class AnalogsProductDao_Impl extends AnalogsProductDao {
    @Override
    public List<AnalogsProductModel> getAnalogsProductList(String p0) {
        // reject queries that still contain unresolved :name: placeholders
        if (p0.matches(".*:[A-Za-z]\\w+:.*")) {
            // Example: a query still holding "Id = :productId:" matches (a colon, a letter, one or
            // more word characters, a colon) and is rejected here, before any query runs. The
            // pattern needs at least two characters between the colons, and a null string fails
            // earlier with a NullPointerException from matches.
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor cursor = MainDbProvider.query(p0);
        try {
            final List<AnalogsProductModel> _result = new ArrayList<AnalogsProductModel>();
            final String[] _columnNames = cursor.getColumnNames();
            // Column positions are resolved by name once, before the loop, and each row is then
            // read by these indices only.
            final int _columnIndexOfMAnalogProductId = MainDbProvider.getColumnIndex(_columnNames, "AnalogProductId");
            final int _columnIndexOfMToProducts = MainDbProvider.getColumnIndex(_columnNames, "ToProducts");
            final int _columnIndexOfMToProductsSortOrder = MainDbProvider.getColumnIndex(_columnNames, "ToProductsSortOrder");
            final int _columnIndexOfMStock = MainDbProvider.getColumnIndex(_columnNames, "RealStock");
            while (cursor.moveToNext()) {
                final AnalogsProductModel _item;
                _item = new AnalogsProductModel();
                _item.mAnalogProductId = cursor.getInt(_columnIndexOfMAnalogProductId);
                // Text columns keep SQL NULL as Java null through isNull, while the int and double
                // columns are read with no such check.
                _item.mToProducts = cursor.isNull(_columnIndexOfMToProducts) ? null : cursor.getString(_columnIndexOfMToProducts);
                _item.mToProductsSortOrder = cursor.isNull(_columnIndexOfMToProductsSortOrder) ? null : cursor.getString(_columnIndexOfMToProductsSortOrder);
                _item.mStock = cursor.getDouble(_columnIndexOfMStock);
                _result.add(_item);
            }
            // Callers can't add or remove rows, and an empty result gives an empty list, not null.
            return Collections.unmodifiableList(_result);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
