/*
 * Runs a caller-built SQL query through MainDbProvider and maps every row to a PriceListModel,
 * closing the cursor and returning an unmodifiable list.
 */
package com.solroren.dbProviders.mainDb.SWE.directory;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class PriceListDao_Impl extends PriceListDao {
  @Override
  public List<PriceListModel> getPriceList(final String query) {
    // Rejects text that still holds a placeholder: a colon, a letter, one or more word characters,
    // then a colon, so ":custId:" throws while a one-letter ":a:" passes.
    if (query.matches(".*:[A-Za-z]\\w+:.*"))
      throw new IllegalArgumentException("There is an unmet replacement condition");

    Cursor cursor = MainDbProvider.query(query);
    try {
      List< PriceListModel > result;

      List< PriceListModel > _list = new ArrayList< PriceListModel >();
      String[] columnNames = cursor.getColumnNames();
      // Column positions are looked up by name once, before the loop, and reused for every row.
      int columnIndex = MainDbProvider.getColumnIndex(columnNames, PriceListModel.PRODUCT_ID);
      int columnIndex2 = MainDbProvider.getColumnIndex(columnNames, PriceListModel.NAME);
      int columnIndex3 = MainDbProvider.getColumnIndex(columnNames, PriceListModel.PRICE);
      int columnIndex4 = MainDbProvider.getColumnIndex(columnNames, PriceListModel.CUSTOMER);
      while (cursor.moveToNext()) {
        PriceListModel _item;
        _item = new PriceListModel();

        int _tmp;
        // Id and price are read without a null check, unlike name and customer, which stay null
        // for an SQL NULL.
        _tmp = cursor.getInt(columnIndex);
        _item.mId = _tmp;

        String _tmp2 = null;
        if (!cursor.isNull(columnIndex2)) {
          _tmp2 = cursor.getString(columnIndex2);
        }

        _item.mName = _tmp2;

        float _tmp3;
        _tmp3 = cursor.getFloat(columnIndex3);
        _item.mPrice = _tmp3;

        String _tmp4 = null;
        if (!cursor.isNull(columnIndex4)) {
          _tmp4 = cursor.getString(columnIndex4);
        }

        _item.mCustomer = _tmp4;

        _list.add(_item);
      }

      // An empty result gives an empty list, never null.
      result = Collections.unmodifiableList(_list);

      return result;
    } finally {
      // The finally block closes the cursor even when mapping a row throws.
      if (cursor != null) {
        cursor.close();
      }
    }
  }
}
