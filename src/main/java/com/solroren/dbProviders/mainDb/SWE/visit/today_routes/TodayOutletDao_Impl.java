/*
 * Executes a caller-built SQL string against the main database and turns every result row into a
 * TodayOutletModel. Column positions are looked up by name once, before the row loop, rather than
 * per row. Each row is then read column by column: text columns keep SQL NULL as null, integer
 * flag columns become booleans, coordinates are read as doubles, and two columns stay raw ints.
 * The cursor is closed in a finally block whether mapping succeeds or throws, and the rows come
 * back as an unmodifiable list, empty when the query yields nothing.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.today_routes;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class TodayOutletDao_Impl extends TodayOutletDao {
  @Override
  public List<TodayOutletModel> getTodayOutletList(String param) {
    // Refuses SQL that still contains an unreplaced placeholder such as ":OL_Id:" (colon, a
    // letter, one or more word characters, colon), before any query runs; ":x:" is not caught
    // since it has only one character between the colons. A null param fails here with
    // NullPointerException.
    if (param.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final String _sql = param;
    // The string is run exactly as given, so every substitution has to be done by the caller
    // beforehand.
    final Cursor cursor = MainDbProvider.query(_sql);
    try {
      final List<TodayOutletModel> _result = new ArrayList<TodayOutletModel>(0);
      final String[] _columnNames = cursor.getColumnNames(); 
      // Column Indexes for all columns in this projection
      final int _cursorIndexOfId = MainDbProvider.getColumnIndex(_columnNames,"OL_Id");
      final int _cursorIndexOfName = MainDbProvider.getColumnIndex(_columnNames,"Name");
      final int _cursorIndexOfAddress = MainDbProvider.getColumnIndex(_columnNames,"Address");
      final int _cursorIndexOfParentCompanyName = MainDbProvider.getColumnIndex(_columnNames,"PComp_Name");
      final int _cursorIndexOfNetworkName = MainDbProvider.getColumnIndex(_columnNames,"Network_Name");
      final int _cursorIndexOfIsAdded = MainDbProvider.getColumnIndex(_columnNames,"isAdded");
      final int _cursorIndexOfHasNotExecutedTasks = MainDbProvider.getColumnIndex(_columnNames,"hasNotExecutedTasks");
      final int _cursorIndexOfExternalNetworkFormat = MainDbProvider.getColumnIndex(_columnNames,"ExternalNetworkFormat");
      final int _cursorIndexOfHasNotSyncedVisits = MainDbProvider.getColumnIndex(_columnNames,"HasNotSyncedVisits");
      final int _cursorIndexOfHasVisitGpsData = MainDbProvider.getColumnIndex(_columnNames,"HasVisitGpsData");
      final int _cursorIndexOfHasVisitFinishGpsData = MainDbProvider.getColumnIndex(_columnNames,"HasVisitFinishGpsData");
      final int _cursorIndexOfHasOutletGpsData = MainDbProvider.getColumnIndex(_columnNames,"HasOutletGpsData");
      final int _cursorIndexOfLocalTT = MainDbProvider.getColumnIndex(_columnNames,"LocalTT");
      final int _cursorIndexOfVisitLatitude = MainDbProvider.getColumnIndex(_columnNames,"VisitLatitude");
      final int _cursorIndexOfVisitLongitude = MainDbProvider.getColumnIndex(_columnNames,"VisitLongitude");
      final int _cursorIndexOfVisitFinishLatitude = MainDbProvider.getColumnIndex(_columnNames,"VisitFinishLatitude");
      final int _cursorIndexOfVisitFinishLongitude = MainDbProvider.getColumnIndex(_columnNames,"VisitFinishLongitude");
      final int _cursorIndexOfOutletLatitude = MainDbProvider.getColumnIndex(_columnNames,"OutletLatitude");
      final int _cursorIndexOfTypeByBU = MainDbProvider.getColumnIndex(_columnNames,"TypeByBU");
      final int _cursorIndexOfOutletLongitude = MainDbProvider.getColumnIndex(_columnNames,"OutletLongitude");
      final int _cursorIndexOfWasVisitedToday = MainDbProvider.getColumnIndex(_columnNames,"WasVisitedToday");
      final int _cursorIndexOfIsDraft = MainDbProvider.getColumnIndex(_columnNames,"Draft");
      final int _cursorIndexOfHasOrders = MainDbProvider.getColumnIndex(_columnNames,"hasOrders");
      final int _cursorIndexOfIsMain = MainDbProvider.getColumnIndex(_columnNames,"isMain");
      final int _cursorIndexOfSubstituteStaffId = MainDbProvider.getColumnIndex(_columnNames,"SubstituteStaff_Id");
      final int _cursorIndexOfLastSold = MainDbProvider.getColumnIndex(_columnNames,"LastSold");
      final int _cursorIndexOfPssReport = MainDbProvider.getColumnIndex(_columnNames,"PssReport");

      while(cursor.moveToNext()) {
        final TodayOutletModel _item;
        _item = new TodayOutletModel();
        // The id is read with getLong directly, without the isNull check that the text columns
        // get.
        _item.mId = cursor.getLong(_cursorIndexOfId);
        if (cursor.isNull(_cursorIndexOfName)) {
          _item.mName = null;
        } else {
          _item.mName = cursor.getString(_cursorIndexOfName);
        }
        if (cursor.isNull(_cursorIndexOfAddress)) {
          _item.mAddress = null;
        } else {
          _item.mAddress = cursor.getString(_cursorIndexOfAddress);
        }
        if (cursor.isNull(_cursorIndexOfParentCompanyName)) {
          _item.mParentCompanyName = null;
        } else {
          _item.mParentCompanyName = cursor.getString(_cursorIndexOfParentCompanyName);
        }
        if (cursor.isNull(_cursorIndexOfNetworkName)) {
          _item.mNetworkName = null;
        } else {
          _item.mNetworkName = cursor.getString(_cursorIndexOfNetworkName);
        }
        // Flag columns are read as long and any non-zero value counts as true: 1 or 2 give true, 0
        // gives false.
        final long _tmp;
        _tmp = cursor.getLong(_cursorIndexOfIsAdded);
        _item.mIsAdded = _tmp != 0L;
        final long _tmp_1;
        _tmp_1 = cursor.getLong(_cursorIndexOfHasNotExecutedTasks);
        _item.mHasNotExecutedTasks = _tmp_1 != 0L;
        if (cursor.isNull(_cursorIndexOfExternalNetworkFormat)) {
          _item.mExternalNetworkFormat = null;
        } else {
          _item.mExternalNetworkFormat = cursor.getString(_cursorIndexOfExternalNetworkFormat);
        }
        final long _tmp_2;
        _tmp_2 = cursor.getLong(_cursorIndexOfHasNotSyncedVisits);
        _item.mHasNotSyncedVisits = _tmp_2 != 0L;
        final long _tmp_3;
        _tmp_3 = cursor.getLong(_cursorIndexOfHasVisitGpsData);
        _item.mHasVisitGpsData = _tmp_3 != 0L;
        final long _tmp_4;
        _tmp_4 = cursor.getLong(_cursorIndexOfHasVisitFinishGpsData);
        _item.mHasVisitFinishGpsData = _tmp_4 != 0L;
        final long _tmp_5;
        _tmp_5 = cursor.getLong(_cursorIndexOfHasOutletGpsData);
        _item.mHasOutletGpsData = _tmp_5 != 0L;
        if (cursor.isNull(_cursorIndexOfLocalTT)) {
          _item.mLocalTT = null;
        } else {
          _item.mLocalTT = cursor.getString(_cursorIndexOfLocalTT);
        }
        // Coordinates are read straight as doubles with no null check, unlike the text columns
        // around them.
        _item.mVisitLatitude = cursor.getDouble(_cursorIndexOfVisitLatitude);
        _item.mVisitLongitude = cursor.getDouble(_cursorIndexOfVisitLongitude);
        _item.mVisitFinishLatitude = cursor.getDouble(_cursorIndexOfVisitFinishLatitude);
        _item.mVisitFinishLongitude = cursor.getDouble(_cursorIndexOfVisitFinishLongitude);
        _item.mOutletLatitude = cursor.getDouble(_cursorIndexOfOutletLatitude);
        if (cursor.isNull(_cursorIndexOfTypeByBU)) {
          _item.mTypeByBU = null;
        } else {
          _item.mTypeByBU = cursor.getString(_cursorIndexOfTypeByBU);
        }
        // Outlet longitude is read after TypeByBU although its index sits with the other
        // coordinates; the read order does not matter because each read uses its own resolved
        // index.
        _item.mOutletLongitude = cursor.getDouble(_cursorIndexOfOutletLongitude);
        final long _tmp_6;
        _tmp_6 = cursor.getLong(_cursorIndexOfWasVisitedToday);
        _item.mWasVisitedToday = _tmp_6 != 0L;
        final long _tmp_7;
        _tmp_7 = cursor.getLong(_cursorIndexOfIsDraft);
        _item.mIsDraft = _tmp_7 != 0L;
        final long _tmp_8;
        _tmp_8 = cursor.getLong(_cursorIndexOfHasOrders);
        _item.mHasOrders = _tmp_8 != 0L;
        // isMain and LastSold are kept as raw ints rather than turned into booleans, so callers
        // compare them numerically.
        _item.mIsMain = cursor.getInt(_cursorIndexOfIsMain);
        if (cursor.isNull(_cursorIndexOfSubstituteStaffId)) {
          _item.mSubstituteStaffId = null;
        } else {
          _item.mSubstituteStaffId = cursor.getString(_cursorIndexOfSubstituteStaffId);
        }
        _item.mLastSold = cursor.getInt(_cursorIndexOfLastSold);
        // PssReport is stored as the raw encoded string; TodayOutletModel.getPssReportsList parses
        // it on demand.
        if (cursor.isNull(_cursorIndexOfPssReport)) {
          _item.mPssReport = null;
        } else {
          _item.mPssReport = cursor.getString(_cursorIndexOfPssReport);
        }
        _result.add(_item);
      }
      // Add or remove calls on the returned list throw UnsupportedOperationException; the models
      // inside stay mutable.
      return Collections.unmodifiableList(_result);
    } finally {
      // Runs on both the normal return and any exception from the mapping loop, so the cursor
      // never outlives this call.
      cursor.close();
    }
  }
}
