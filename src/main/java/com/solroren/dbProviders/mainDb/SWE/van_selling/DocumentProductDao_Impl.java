/*
 * Runs a caller-built SQL query and maps each row to a DocumentProductModel holding the product
 * id, name and quantity, returning a read-only list. It rejects SQL with an unreplaced :Name:
 * placeholder before querying, resolves column positions once by name, and closes the cursor in
 * the finally block.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DocumentProductDao_Impl extends DocumentProductDao {
    @Override
    public List<DocumentProductModel> getDocumentProductList(String sql) {
        if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor=MainDbProvider.query(sql);
        try {
            final ArrayList<DocumentProductModel> _result=new ArrayList<DocumentProductModel>();
            final String[] _columnNames=_cursor.getColumnNames();
            // The id column is named _Id here, so the query must alias its key column to exactly
            // that name.
            final int _cursorIndexOfProductId= MainDbProvider.getColumnIndex(_columnNames, "_Id");
            final int _cursorIndexOfProductName= MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorIndexOfProductQuantity= MainDbProvider.getColumnIndex(_columnNames, "Product_qty");
            DocumentProductModel _item;
            while(_cursor.moveToNext()) {
                _item=new DocumentProductModel();
                _item.productId=_cursor.getInt(_cursorIndexOfProductId);
                final String _tmpProductName;
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _tmpProductName=null;
                } else {
                    _tmpProductName=_cursor.getString(_cursorIndexOfProductName);
                }
                _item.productName=_tmpProductName;
                // Quantity is read as a float, so fractional amounts such as 2.5 are kept.
                _item.quantity=_cursor.getFloat(_cursorIndexOfProductQuantity);
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        } finally {
            if(_cursor != null)  { _cursor.close();}
        }
    }
}
