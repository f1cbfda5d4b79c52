/*
 * Runs a caller-built SQL query and maps each row to a RemainderProductModel holding the product
 * id and name, a weight flag and a stock figure. It fails fast on SQL with an unreplaced :Name:
 * placeholder. It reads columns by name, returns a read-only list that is empty when there are no
 * rows, and closes the cursor in finally.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RemainderProductDao_Impl extends RemainderProductDao {

    @Override
    public List<RemainderProductModel> getRemainderProductList(String sql) {
        if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor=MainDbProvider.query(sql);
        try {
            final ArrayList<RemainderProductModel> _result=new ArrayList<RemainderProductModel>();
            final String[] _columnNames=_cursor.getColumnNames();
            // The key column is looked up as lowercase _id, unlike the _Id and Id used by the
            // sibling mappers.
            final int _cursorIndexOfProductId= MainDbProvider.getColumnIndex(_columnNames, "_id");
            final int _cursorIndexOfProductName= MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorIndexOfProductIsWeight= MainDbProvider.getColumnIndex(_columnNames, "IsProductWeight");
            final int _cursorIndexOfNumber= MainDbProvider.getColumnIndex(_columnNames, "Stock");
            RemainderProductModel _item;
            while(_cursor.moveToNext()) {
                _item=new RemainderProductModel();
                _item.mProductId=_cursor.getInt(_cursorIndexOfProductId);
                final String _tmpProductName;
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _tmpProductName=null;
                } else {
                    _tmpProductName=_cursor.getString(_cursorIndexOfProductName);
                }
                _item.productName=_tmpProductName;
                final boolean _tmpIsProductWeight;
                final long _tmp;
                // 0 maps to false; any non-zero value maps to true.
                _tmp=_cursor.getLong(_cursorIndexOfProductIsWeight);
                _tmpIsProductWeight=_tmp != 0;
                _item.isProductWeight=_tmpIsProductWeight;
                // The Stock column is stored in the model field number as a double, so fractional
                // stock survives.
                _item.number=_cursor.getDouble(_cursorIndexOfNumber);
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        } finally {
            if(_cursor != null)  { _cursor.close();}
        }
    }
}
