/*
 * Reads routes from MainDbProvider in two shapes. getRouteListModels maps every row to a
 * RouteListModel, while getRouteShortModel builds at most one RouteShortModel from the first row.
 * Both reject query text that still holds a :token: placeholder and close the cursor before
 * returning. Integer flag columns become booleans by a non-zero test.
 */
package com.solroren.dbProviders.mainDb.SWE.directory.route;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class RoutesDao_Impl extends RoutesDao {
  @Override
  public List<RouteListModel> getRouteListModels(String orderBy) {
    // Text such as "WHERE Route_Id = :routeId:" throws here, and a null argument fails with
    // NullPointerException.
    if (orderBy.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(orderBy);
    try {
      final List<RouteListModel> _result = new ArrayList<RouteListModel>();
      final String[] _columnIdx =_cursor.getColumnNames();
      final int _cursorIndexOfOutletsCount = MainDbProvider.getColumnIndex(_columnIdx, "OutletsCount");
      final int _cursorIndexOfIsCurrentDay = MainDbProvider.getColumnIndex(_columnIdx, "isCurrentDay");
      // DateOfVisit feeds visitDate and Route_Id feeds id, so these field names differ from their
      // column names.
      final int _cursorIndexOfVisitDate = MainDbProvider.getColumnIndex(_columnIdx, "DateOfVisit");
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnIdx, "Route_Id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnIdx, "Name");
      final int _cursorIndexOfIsOrdered = MainDbProvider.getColumnIndex(_columnIdx, "IsOrdered");
      while(_cursor.moveToNext()) {
        final RouteListModel _item;
        _item = new RouteListModel();
        if (_cursor.isNull(_cursorIndexOfOutletsCount)) {
          _item.outletsCount = null;
        } else {
          _item.outletsCount = _cursor.getString(_cursorIndexOfOutletsCount);
        }
        final long _tmp;
        // Any non-zero value counts as true: 1 and 2 both give true, and only 0 gives false.
        _tmp = _cursor.getLong(_cursorIndexOfIsCurrentDay);
        if (_tmp != 0) {
          _item.isCurrentDay = true;
        } else {
          _item.isCurrentDay = false;
        }
        if (_cursor.isNull(_cursorIndexOfVisitDate)) {
          _item.visitDate = null;
        } else {
          _item.visitDate = _cursor.getString(_cursorIndexOfVisitDate);
        }
        // Route_Id is read as a long with no isNull check, unlike the string columns around it.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfIsOrdered);
        if (_tmp_1 != 0) {
          _item.isOrdered = true;
        } else {
          _item.isOrdered = false;
        }
        _result.add(_item);
      }
      // Gives callers a read-only view; an empty cursor yields an empty list.
      return Collections.unmodifiableList(_result);
    } finally {
      _cursor.close();
    }
  }

  @Override
  public RouteShortModel getRouteShortModel(String orderBy) {
    if (orderBy.matches(".*:[A-Za-z]\\w+:.*")) {
        throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor =  MainDbProvider.query(orderBy);
    try {
      final RouteShortModel _result;
      // Only the first row is used and any further rows are ignored. An empty result returns null
      // instead of throwing, so callers must check for null.
      if(_cursor.moveToFirst()) {
        // Columns are looked up only after a row is found, so an empty cursor skips the lookup
        // entirely.
        final String[] _columnIdx =_cursor.getColumnNames();
        final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnIdx, "Route_Id");
        final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnIdx, "Name");
        final int _cursorIndexOfIsOrdered = MainDbProvider.getColumnIndex(_columnIdx, "IsOrdered");
        _result = new RouteShortModel();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfIsOrdered);
        if (_tmp != 0) {
          _result.isOrdered = true;
        } else {
          _result.isOrdered = false;
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
