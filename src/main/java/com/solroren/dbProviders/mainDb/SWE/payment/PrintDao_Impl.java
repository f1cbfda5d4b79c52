/*
 * Runs a caller-built SQL string and maps each row to a PrintModel holding product id, name,
 * price, quantity, total discount and VAT, returned as a read-only list. Leftover :name:
 * placeholders are rejected before querying. Columns are located once by name, and the cursor is
 * closed in finally.
 */
package com.solroren.dbProviders.mainDb.SWE.payment;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PrintDao_Impl extends PrintDao {
  @Override
  public List<PrintModel> getProdToPrint(String text) {
    boolean _rawQueryHasReplacementWithoutDefault = text.matches(".*:[A-Za-z]\\w+:.*");
    if (_rawQueryHasReplacementWithoutDefault) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(text);
    try {
      final List<PrintModel> _result = new ArrayList<PrintModel>();
      final String[] _columnsArray = _cursor.getColumnNames();
      // Apart from Product_Id and VAT, these columns are looked up under lowercase names, so the
      // query must alias its results to match.
      final int _cursorIndexOfProductId = MainDbProvider.getColumnIndex(_columnsArray, "Product_Id");
      final int _cursorIndexOfProdName = MainDbProvider.getColumnIndex(_columnsArray, "name");
      final int _cursorIndexOfProdPrice = MainDbProvider.getColumnIndex(_columnsArray, "price");
      final int _cursorIndexOfProdQty = MainDbProvider.getColumnIndex(_columnsArray, "qty");
      final int _cursorIndexOfTotalDiscAmount = MainDbProvider.getColumnIndex(_columnsArray, "totalDiscAmount");
      final int _cursorIndexOfVat = MainDbProvider.getColumnIndex(_columnsArray, "VAT");
      while (_cursor.moveToNext()) {
        final PrintModel _item;
        _item = new PrintModel();
        _item.productId = _cursor.getInt(_cursorIndexOfProductId);
        final String _tmpProdName;
        if (_cursor.isNull(_cursorIndexOfProdName)) {
          _tmpProdName = null;
        } else {
          _tmpProdName = _cursor.getString(_cursorIndexOfProdName);
        }
        _item.prodName = _tmpProdName;
        _item.prodPrice = _cursor.getDouble(_cursorIndexOfProdPrice);
        // Quantity is read as a double here, so fractional quantities survive, unlike the int
        // quantity read in PartialPaymentsDao_Impl.
        _item.prodQty = _cursor.getDouble(_cursorIndexOfProdQty);
        _item.totalDiscAmount = _cursor.getDouble(_cursorIndexOfTotalDiscAmount);
        _item.vat = _cursor.getDouble(_cursorIndexOfVat);
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    } finally {
      if (_cursor != null) _cursor.close();
    }
  }
}
