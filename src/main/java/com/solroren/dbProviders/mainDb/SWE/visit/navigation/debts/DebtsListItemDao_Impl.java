/*
 * Runs a caller-built SQL statement and maps each row to a DebtListItemModel holding an outlet id,
 * PComp_Id, name, address and debt text. As in the other loaders, a leftover ":Name:"-style token
 * is rejected first, indexes are resolved once, the cursor is closed in finally and the rows come
 * back as a read-only list.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DebtsListItemDao_Impl extends DebtsListItemDao {
  @Override
  public List<DebtListItemModel> getDebtsItemList(String sql) {
    // Text holding a colon, a letter, one or more word characters and a colon raises
    // IllegalArgumentException and is never sent to the database.
    if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final List<DebtListItemModel> _result = new ArrayList<DebtListItemModel>();
      final String[] _cursorColNames = _cursor.getColumnNames();
      final int _itemOLId = MainDbProvider.getColumnIndex(_cursorColNames, "OL_Id");
      final int _itemPCompId = MainDbProvider.getColumnIndex(_cursorColNames, "PComp_Id");
      final int _itemName = MainDbProvider.getColumnIndex(_cursorColNames, "Name");
      final int _itemAddress = MainDbProvider.getColumnIndex(_cursorColNames, "Address");
      final int _itemDebt = MainDbProvider.getColumnIndex(_cursorColNames, "Debt");
      while(_cursor.moveToNext()) {
        final DebtListItemModel _item;
        _item = new DebtListItemModel();
        // OL_Id is read straight as a long with no null check. The other four columns keep SQL
        // NULL as Java null.
        _item.mOL_Id = _cursor.getLong(_itemOLId);
        if (_cursor.isNull(_itemPCompId)) {
          _item.mPComp_Id = null;
        } else {
          _item.mPComp_Id = _cursor.getString(_itemPCompId);
        }
        if (_cursor.isNull(_itemName)) {
          _item.mName = null;
        } else {
          _item.mName = _cursor.getString(_itemName);
        }
        if (_cursor.isNull(_itemAddress)) {
          _item.mAddress = null;
        } else {
          _item.mAddress = _cursor.getString(_itemAddress);
        }
        if (_cursor.isNull(_itemDebt)) {
          _item.mDebt = null;
        } else {
          // Debt is taken as text, so no numeric parsing or rounding happens here.
          _item.mDebt = _cursor.getString(_itemDebt);
        }
        _result.add(_item);
      }
      // Attempts to add to or change the returned list throw UnsupportedOperationException.
      return Collections.unmodifiableList(_result);
    } finally {
      // Closing in finally releases the cursor even if mapping a row throws.
      _cursor.close();
    }
  }
}
