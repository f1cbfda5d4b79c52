/*
 * Runs a caller-built SQL string and maps every result row into an OverheadProductModel, returning
 * the models in cursor order as a read-only list. A leftover :Name: placeholder is rejected before
 * the query runs, and try-with-resources closes the cursor on return or on error. Column indexes
 * are resolved once by name before the loop and then reused for each row.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class OverheadProductDao_Impl extends OverheadProductDao {
  @Override
  public List<OverheadProductModel> getOverheadProductList(final String sql) {
    // A token such as :OrderId: anywhere in the SQL causes IllegalArgumentException, and no query
    // is run.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) { throw new IllegalArgumentException("There is an unmet replacement condition"); }
    try (Cursor _cursor = MainDbProvider.query(sql)) {
      final List<OverheadProductModel> _result = new ArrayList<OverheadProductModel>();
      // Indexes are looked up before the first move, so they are ready even when the result has no
      // rows.
      final String[] _cursorIndexOfColumnNames = _cursor.getColumnNames();
      final int _cursorIndexOfProduct_Id = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ProductId");
      final int _cursorIndexOfToOrder = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "ToOrder");
      final int _cursorIndexOfOverHead = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "OverHead");
      final int _cursorIndexOfUseNegativeStock = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "UseNegativeStock");
      final int _cursorIndexOfAnalogs = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "AnalogProducts");
      final int _cursorIndexOfStock = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "Stock");
      final int _cursorIndexOfOrderNo = MainDbProvider.getColumnIndex(_cursorIndexOfColumnNames, "OrderNo");
      // The cursor starts before the first row, so moveToNext visits every row, and a query with
      // no rows simply skips the loop.
      while(_cursor.moveToNext()) {
        final OverheadProductModel _item;
        _item = new OverheadProductModel();
        _item.mProduct_Id = _cursor.getInt(_cursorIndexOfProduct_Id);
        _item.mToOrder = _cursor.getDouble(_cursorIndexOfToOrder);
        _item.mOverHead = _cursor.getDouble(_cursorIndexOfOverHead);
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfUseNegativeStock);
        // UseNegativeStock is stored as a number, and any non-zero value becomes true.
        _item.mUseNegativeStock = _tmp != 0L;
        // AnalogProducts is the only text column and keeps SQL NULL as null. The numeric columns
        // are read with no NULL check.
        _item.mAnalogs = _cursor.isNull(_cursorIndexOfAnalogs) ? null : _cursor.getString(_cursorIndexOfAnalogs);
        _item.mStock = _cursor.getDouble(_cursorIndexOfStock);
        _item.mOrderNo = _cursor.getLong(_cursorIndexOfOrderNo);
        _result.add(_item);
      }
      // Callers get an unmodifiable view that is empty, never null, when no rows matched. Calling
      // add or remove on it throws UnsupportedOperationException.
      return Collections.unmodifiableList(_result);
    }
  }
}
