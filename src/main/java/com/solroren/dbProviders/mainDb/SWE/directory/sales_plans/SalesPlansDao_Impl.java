/*
 * Maps each row of a caller-supplied query to a DbSalesPlansListModel. Ids, names and dates are
 * copied as strings that may be null, type and period as ints, and the four SalePlanBy columns
 * become booleans. Query text still holding a colon-wrapped placeholder is refused before the
 * query runs, and the cursor is closed on every exit.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.sales_plans;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SalesPlansDao_Impl extends SalesPlansDao {
  @Override
  public List<DbSalesPlansListModel> getSalesPlansList(String orderBy) {
    // For example, "ORDER BY :col:" throws, while "ORDER BY Name" passes.
    if (orderBy.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor =  MainDbProvider.query(orderBy);
    try {
      final List<DbSalesPlansListModel> _result = new ArrayList<DbSalesPlansListModel>();
      final String[] _columnIdx =_cursor.getColumnNames();
      // The id column is read with getString, so salePlan_Id is a string and can be null.
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnIdx, "SalePlan_Id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnIdx, "Name");
      final int _cursorIndexOfType = MainDbProvider.getColumnIndex(_columnIdx, "SalePlanType");
      final int _cursorIndexOfPeriod = MainDbProvider.getColumnIndex(_columnIdx, "SalePlanPeriod");
      final int _cursorIndexOfByPackage = MainDbProvider.getColumnIndex(_columnIdx, "SalePlanByPackage");
      final int _cursorIndexOfByVolume = MainDbProvider.getColumnIndex(_columnIdx, "SalePlanByVolume");
      final int _cursorIndexOfByWeight = MainDbProvider.getColumnIndex(_columnIdx, "SalePlanByWeight");
      final int _cursorIndexOfByMoney = MainDbProvider.getColumnIndex(_columnIdx, "SalePlanByMoney");
      final int _cursorIndexOfDateFrom = MainDbProvider.getColumnIndex(_columnIdx, "SalePlanDateFrom");
      final int _cursorIndexOfDateTo = MainDbProvider.getColumnIndex(_columnIdx, "SalePlanDateTo");
      while(_cursor.moveToNext()) {
        final DbSalesPlansListModel _item;
        _item = new DbSalesPlansListModel();
        if (_cursor.isNull(_cursorIndexOfId)) {
          _item.salePlan_Id = null;
        } else {
          _item.salePlan_Id = _cursor.getString(_cursorIndexOfId);
        }
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.salePlanName = null;
        } else {
          _item.salePlanName = _cursor.getString(_cursorIndexOfName);
        }
        // Type and period use getInt with no null check, so they never come out null.
        _item.salePlanType = _cursor.getInt(_cursorIndexOfType);
        _item.salePlanPeriod = _cursor.getInt(_cursorIndexOfPeriod);
        final long _tmp;
        // Each flag is true for any non-zero value: 1 gives true, 0 gives false and -1 gives true.
        _tmp = _cursor.getLong(_cursorIndexOfByPackage);
        _item.salePlanByPackage = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfByVolume);
        _item.salePlanByVolume = _tmp_1 != 0;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfByWeight);
        _item.salePlanByWeight = _tmp_2 != 0;
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfByMoney);
        _item.salePlanByMoney = _tmp_3 != 0;
        // The date range stays as raw strings and is not parsed here, so the format is whatever
        // the column holds.
        if (_cursor.isNull(_cursorIndexOfDateFrom)) {
          _item.salePlanDateFrom = null;
        } else {
          _item.salePlanDateFrom = _cursor.getString(_cursorIndexOfDateFrom);
        }
        if (_cursor.isNull(_cursorIndexOfDateTo)) {
          _item.salePlanDateTo = null;
        } else {
          _item.salePlanDateTo = _cursor.getString(_cursorIndexOfDateTo);
        }
        _result.add(_item);
      }
      // Returns a read-only view; an empty cursor gives an empty list rather than null.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }
}
