/*
 * Runs a caller-built SQL string and maps each row to a PartialPaymentsModel, returning a
 * read-only list. Placeholder text left in the query is rejected first. Column positions are then
 * resolved once by name, and the cursor is closed in finally even if reading fails.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PartialPaymentsDao_Impl extends PartialPaymentsDao {
  @Override
  public List<PartialPaymentsModel> getPartialPaymentsList(String text) {
    // Tokens like ":name:", with two or more characters between the colons, throw before the
    // database is touched.
    boolean _rawQueryHasReplacementWithoutDefault = text.matches(".*:[A-Za-z]\\w+:.*");
    if (_rawQueryHasReplacementWithoutDefault) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(text);
    try {
      final List<PartialPaymentsModel> _result = new ArrayList<PartialPaymentsModel>();
      final String[] _columnsArray = _cursor.getColumnNames();
      final int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(_columnsArray, "Product_Id");
      final int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(_columnsArray, "ProductName");
      final int _cursorIndexOfPrice = MainDbProvider.getColumnIndex(_columnsArray, "Price");
      // The quantity field is filled from the column named Product_qty, so the query must produce
      // that name.
      final int _cursorIndexOfQuantity = MainDbProvider.getColumnIndex(_columnsArray, "Product_qty");
      final int _cursorIndexOfOrdered = MainDbProvider.getColumnIndex(_columnsArray, "Ordered");
      while (_cursor.moveToNext()) {
        final PartialPaymentsModel _item;
        _item = new PartialPaymentsModel();
        // Only ProductName gets a NULL check. The numeric columns are read directly into int and
        // double fields.
        _item.productId = _cursor.getInt(_cursorIndexOfProductId);
        final String _tmpProductName;
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _tmpProductName = null;
        } else {
          _tmpProductName = _cursor.getString(_cursorIndexOfProductName);
        }
        _item.productName = _tmpProductName;
        _item.price = _cursor.getDouble(_cursorIndexOfPrice);
        _item.quantity = _cursor.getInt(_cursorIndexOfQuantity);
        _item.ordered = _cursor.getInt(_cursorIndexOfOrdered);
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      if (_cursor != null) _cursor.close();
    }
  }
}
