/*
 * Runs a caller-built SQL string on the main database and copies every row's ID and Name into an
 * immutable list of CustomerChoiceModel. The cursor is opened and closed within the one call, so
 * the list is fully read before it is returned.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
final class CustomerChoiceDao_Impl extends CustomerChoiceDao {
  @Override
  public List<CustomerChoiceModel> getCustomerChoiceList(String deliveryTypeSelect) {
    // matches() needs the whole string to fit, so a leftover placeholder such as ":ol_id:" (colon,
    // letter, one or more word characters, colon) is rejected before querying; ":a:" is too short
    // to match.
    if (deliveryTypeSelect.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final String _sql = deliveryTypeSelect;
    try(Cursor _cursor = MainDbProvider.query(_sql)) {
      List<CustomerChoiceModel> _result = new ArrayList<CustomerChoiceModel>();
      String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnNames,"ID");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames,"Name");
      while (_cursor.moveToNext()) {
        CustomerChoiceModel _item;
        _item = new CustomerChoiceModel();
        _item.mId = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
