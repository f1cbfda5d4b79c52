/*
 * Runs a caller-built SQL query and maps each row to an OrderRequestProductModel carrying the
 * product id and name, warehouse and van stock, requested quantity, weight flag and consumer unit
 * id. SQL that still contains a :Name: placeholder is rejected before any query runs. Column
 * positions are resolved once by name before the row loop. The rows are returned as a read-only
 * list, which is empty when nothing matches, and the cursor is always closed in finally.
 */
package com.solroren.dbProviders.mainDb.SWE.van_selling;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OrderRequestProductDao_Impl extends OrderRequestProductDao {

    @Override
    public List<OrderRequestProductModel> getOrderRequestProductList(String sql) {
        // A leftover token such as :ProductId: makes this throw instead of sending the placeholder
        // to the database.
        if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor=MainDbProvider.query(sql);
        try {
            final ArrayList<OrderRequestProductModel> _result=new ArrayList<OrderRequestProductModel>();
            final String[] _columnNames=_cursor.getColumnNames();
            // All seven aliases must appear in the SELECT with these spellings, such as Id rather
            // than _Id.
            final int _cursorIndexOfProductId= MainDbProvider.getColumnIndex(_columnNames, "Id");
            final int _cursorIndexOfProductName= MainDbProvider.getColumnIndex(_columnNames, "Name");
            final int _cursorIndexOfWarehouseStocks= MainDbProvider.getColumnIndex(_columnNames, "WarehouseStocks");
            final int _cursorIndexOfVanStocks= MainDbProvider.getColumnIndex(_columnNames, "VanStocks");
            final int _cursorIndexOfQty= MainDbProvider.getColumnIndex(_columnNames, "Qty");
            final int _cursorIndexOfIsWeight= MainDbProvider.getColumnIndex(_columnNames, "IsWeight");
            final int _cursorIndexOfConsumerUnitId= MainDbProvider.getColumnIndex(_columnNames, "ConsumerUnitId");
            OrderRequestProductModel _item;
            while(_cursor.moveToNext()) {
                _item=new OrderRequestProductModel();
                _item.productId=_cursor.getInt(_cursorIndexOfProductId);
                final String _tmpProductName;
                if (_cursor.isNull(_cursorIndexOfProductName)) {
                    _tmpProductName=null;
                } else {
                    _tmpProductName=_cursor.getString(_cursorIndexOfProductName);
                }
                _item.productName=_tmpProductName;
                // Stock levels and quantity are read as doubles so weighed goods can hold
                // fractions, for example a quantity of 1.75.
                _item.warehouseStocks=_cursor.getDouble(_cursorIndexOfWarehouseStocks);
                _item.vanStocks=_cursor.getDouble(_cursorIndexOfVanStocks);
                _item.qty=_cursor.getDouble(_cursorIndexOfQty);
                final boolean _tmpIsWeight;
                final long _tmp;
                // IsWeight is an integer flag: any non-zero value sets isWeight to true.
                _tmp=_cursor.getLong(_cursorIndexOfIsWeight);
                _tmpIsWeight=_tmp != 0;
                _item.isWeight=_tmpIsWeight;
                _item.consumerUnitId=_cursor.getInt(_cursorIndexOfConsumerUnitId);
                _result.add(_item);
            }
            return Collections.unmodifiableList(_result);
        } finally {
            if(_cursor != null)  { _cursor.close();}
        }
    }
}
