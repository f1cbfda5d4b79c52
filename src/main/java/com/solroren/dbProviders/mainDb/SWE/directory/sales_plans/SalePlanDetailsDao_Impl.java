/*
 * Turns the rows of a caller-supplied query into DbSalePlanDetailsListModel objects, reading Name,
 * Item_Id, Packages, Volume, Weight and Money. getSalesPlanDetailsList maps every row.
 * getSalesPlanDetailsSummary maps only the first row and returns null when there is none. Both use
 * the same colon-placeholder guard and close the cursor in a finally block.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SalePlanDetailsDao_Impl extends SalePlanDetailsDao {
  @Override
  public List<DbSalePlanDetailsListModel> getSalesPlanDetailsList(String orderBy) {
    // Text like "... LIMIT :max:" throws IllegalArgumentException. ":x:" does not, since the
    // pattern needs at least two characters between the colons.
    if (orderBy.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor =  MainDbProvider.query(orderBy);
    try {
      final List<DbSalePlanDetailsListModel> _result = new ArrayList<DbSalePlanDetailsListModel>();
      final String[] _columnIdx =_cursor.getColumnNames();
      final int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(_columnIdx, "Name");
      final int _cursorIndexOfItemId = MainDbProvider.getColumnIndex(_columnIdx, "Item_Id");
      final int _cursorIndexOfPackages = MainDbProvider.getColumnIndex(_columnIdx, "Packages");
      final int _cursorIndexOfVolume = MainDbProvider.getColumnIndex(_columnIdx, "Volume");
      final int _cursorIndexOfWeight = MainDbProvider.getColumnIndex(_columnIdx, "Weight");
      final int _cursorIndexOfMoney = MainDbProvider.getColumnIndex(_columnIdx, "Money");
      while(_cursor.moveToNext()) {
        final DbSalePlanDetailsListModel _item;
        _item = new DbSalePlanDetailsListModel();
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _item.product_name = null;
        } else {
          _item.product_name = _cursor.getString(_cursorIndexOfProductName);
        }
        // Item_Id and the four measures are read without isNull checks, so only product_name can
        // end up null.
        _item.itemId = _cursor.getInt(_cursorIndexOfItemId);
        _item.packages = _cursor.getDouble(_cursorIndexOfPackages);
        _item.volume = _cursor.getDouble(_cursorIndexOfVolume);
        _item.weight = _cursor.getDouble(_cursorIndexOfWeight);
        _item.money = _cursor.getDouble(_cursorIndexOfMoney);
        _result.add(_item);
      }
      // Callers get a read-only list, and no rows means an empty list.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  @Override
  public DbSalePlanDetailsListModel getSalesPlanDetailsSummary(String orderBy) {
    if (orderBy.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The query runs only after the guard passes, so a rejected string never reaches
    // MainDbProvider.
    final Cursor _cursor =  MainDbProvider.query(orderBy);
    try {
      final DbSalePlanDetailsListModel _result;
      // Only the first row is mapped and further rows are ignored. No rows yields null, so callers
      // must check for null.
      if(_cursor.moveToFirst()) {
        // Indices are resolved inside the branch, so an empty cursor never looks up columns.
        final String[] _columnIdx =_cursor.getColumnNames();
        final int _cursorIndexOfProductName = MainDbProvider.getColumnIndex(_columnIdx, "Name");
        final int _cursorIndexOfItemId = MainDbProvider.getColumnIndex(_columnIdx, "Item_Id");
        final int _cursorIndexOfPackages = MainDbProvider.getColumnIndex(_columnIdx, "Packages");
        final int _cursorIndexOfVolume = MainDbProvider.getColumnIndex(_columnIdx, "Volume");
        final int _cursorIndexOfWeight = MainDbProvider.getColumnIndex(_columnIdx, "Weight");
        final int _cursorIndexOfMoney = MainDbProvider.getColumnIndex(_columnIdx, "Money");
        _result = new DbSalePlanDetailsListModel();
        if (_cursor.isNull(_cursorIndexOfProductName)) {
          _result.product_name = null;
        } else {
          _result.product_name = _cursor.getString(_cursorIndexOfProductName);
        }
        _result.itemId = _cursor.getInt(_cursorIndexOfItemId);
        _result.packages = _cursor.getDouble(_cursorIndexOfPackages);
        _result.volume = _cursor.getDouble(_cursorIndexOfVolume);
        _result.weight = _cursor.getDouble(_cursorIndexOfWeight);
        _result.money = _cursor.getDouble(_cursorIndexOfMoney);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Closes the cursor even when the first-row read throws.
      _cursor.close();
    }
  }
}
