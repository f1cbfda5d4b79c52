/*
 * Runs a caller-built SQL string on the main database and copies each row's PayForm_Id, Name,
 * PayFormType and RowType into an immutable list of PayFormModel. All placeholders must be
 * replaced before the call. The cursor is closed before the list is returned.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.document;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings("ALL")
final class PayFormDao_Impl extends PayFormDao {
  @Override
  public List<PayFormModel> getPayFormList(String query) {
    // Rejects a string that still holds a ":name:" placeholder, so SQL with unreplaced
    // placeholders never reaches the database.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final String _sql = query;
    try(Cursor _cursor = MainDbProvider.query(_sql)) {
      List<PayFormModel> _result = new ArrayList<PayFormModel>();
      String[] _columnNames = _cursor.getColumnNames();
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnNames,"PayForm_Id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames,"Name");
      final int _cursorIndexOfType = MainDbProvider.getColumnIndex(_columnNames,"PayFormType");
      final int _cursorIndexOfRowType = MainDbProvider.getColumnIndex(_columnNames,"RowType");
      while (_cursor.moveToNext()) {
        PayFormModel _item;
        _item = new PayFormModel();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        // PayFormType may be NULL, and then type stays null rather than 0. PayForm_Id and RowType
        // have no such null check.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _item.type = null;
        } else {
          _item.type = _cursor.getInt(_cursorIndexOfType);
        }
        _item.rowType = _cursor.getInt(_cursorIndexOfRowType);
        _result.add(_item);
      }
      return Collections.unmodifiableList(_result);
    }
  }
}
