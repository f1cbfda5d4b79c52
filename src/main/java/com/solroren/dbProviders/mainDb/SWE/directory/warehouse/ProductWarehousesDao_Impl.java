/*
 * Runs a query the caller supplies against the main database and maps each row into a
 * ProductWarehouseRowModel. Each model holds a product with its warehouse and van stock figures
 * and flags. The cursor is read in full into a read-only list and closed before the method
 * returns.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.warehouse;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
final class ProductWarehousesDao_Impl extends ProductWarehousesDao {

    public ProductWarehousesDao_Impl() {
    }

    @Override
    public List<ProductWarehouseRowModel> getProductWarehousesList(String query) {
        // A query still holding a token such as ':custId:' throws before any database call is
        // made.
        if (query.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(query);
        try {
            final List<ProductWarehouseRowModel> _result = new ArrayList<ProductWarehouseRowModel>();
            final String[] _columnNames = _cursor.getColumnNames();
            // The product id comes from the '_id' column. Every field is matched to its column by
            // name, so the query must use these aliases.
            final int _cursorIndexOf_Id = MainDbProvider.getColumnIndex(_columnNames, "_id");
            final int _cursorIndexOfMProductName = MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorIndexOfMIsProductWeight = MainDbProvider.getColumnIndex(_columnNames, "IsProductWeight");
            final int _cursorIndexOfMCustId = MainDbProvider.getColumnIndex(_columnNames, "CustId");
            final int _cursorIndexOfMWarehouseId = MainDbProvider.getColumnIndex(_columnNames, "WarehouseId");
            final int _cursorIndexOfMWarehouseStocks = MainDbProvider.getColumnIndex(_columnNames, "WarehouseStocks");
            final int _cursorIndexOfMEditWareHouseBalance = MainDbProvider.getColumnIndex(_columnNames, "EditWareHouseBalance");
            final int _cursorIndexOfMAllowWarehouseNegativeBalance = MainDbProvider.getColumnIndex(_columnNames, "AllowWarehouseNegativeBalance");
            final int _cursorIndexOfMVANid = MainDbProvider.getColumnIndex(_columnNames, "VANid");
            final int _cursorIndexOfMVanStocks = MainDbProvider.getColumnIndex(_columnNames, "VanStocks");
            final int _cursorIndexOfMRequired = MainDbProvider.getColumnIndex(_columnNames, "Required");
            final int _cursorIndexOfMEditVANBalance = MainDbProvider.getColumnIndex(_columnNames, "EditVANBalance");
            final int _cursorIndexOfMAllowVANNegativeBalance = MainDbProvider.getColumnIndex(_columnNames, "AllowVANNegativeBalance");
            final int _cursorIndexOfMInitWarehouseId = MainDbProvider.getColumnIndex(_columnNames, "InitWarehouseId");
            final int _cursorIndexOfMIniStock = MainDbProvider.getColumnIndex(_columnNames, "IniStock");
            final int _cursorIndexOfMCanCopyInitStocks = MainDbProvider.getColumnIndex(_columnNames, "CanCopyInitStocks");
            while (_cursor.moveToNext()) {
                final ProductWarehouseRowModel _item = new ProductWarehouseRowModel();
                _item.mProductId = _cursor.getInt(_cursorIndexOf_Id);
                _item.mProductName = _cursor.isNull(_cursorIndexOfMProductName) ? null : _cursor.getString(_cursorIndexOfMProductName);
                // Flag columns become booleans by a non-zero test: a stored 1 or any other
                // non-zero value is true, and 0 is false.
                _item.mIsProductWeight = _cursor.getLong(_cursorIndexOfMIsProductWeight) != 0;
                // Customer, warehouse, van and initial-warehouse ids are kept as strings, with
                // NULL passed through as null.
                _item.mCustId = _cursor.isNull(_cursorIndexOfMCustId) ? null : _cursor.getString(_cursorIndexOfMCustId);
                _item.mWarehouseId = _cursor.isNull(_cursorIndexOfMWarehouseId) ? null : _cursor.getString(_cursorIndexOfMWarehouseId);
                // Stock, required and initial amounts are read as doubles, so fractional
                // quantities such as weights survive.
                _item.mWarehouseStocks = _cursor.getDouble(_cursorIndexOfMWarehouseStocks);
                _item.mEditWareHouseBalance = _cursor.getLong(_cursorIndexOfMEditWareHouseBalance) != 0;
                _item.mAllowWarehouseNegativeBalance = _cursor.getLong(_cursorIndexOfMAllowWarehouseNegativeBalance) != 0;
                _item.mVANid = _cursor.isNull(_cursorIndexOfMVANid) ? null : _cursor.getString(_cursorIndexOfMVANid);
                _item.mVanStocks = _cursor.getDouble(_cursorIndexOfMVanStocks);
                _item.mRequired = _cursor.getDouble(_cursorIndexOfMRequired);
                _item.mEditVANBalance = _cursor.getLong(_cursorIndexOfMEditVANBalance) != 0;
                _item.mAllowVANNegativeBalance = _cursor.getLong(_cursorIndexOfMAllowVANNegativeBalance) != 0;
                _item.mInitWarehouseId = _cursor.isNull(_cursorIndexOfMInitWarehouseId) ? null : _cursor.getString(_cursorIndexOfMInitWarehouseId);
                _item.mIniStock = _cursor.getDouble(_cursorIndexOfMIniStock);
                _item.mCanCopyInitStocks = _cursor.getLong(_cursorIndexOfMCanCopyInitStocks) != 0;
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        } finally {
            // Closes the cursor on both the normal return and any exception thrown while reading
            // rows.
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }
}
