/*
 * Implements the abstract queries of EventCoordStackDao as fixed SQL statements on the
 * eventCoordStack table, with all time arithmetic done in SQLite in epoch seconds. Each update or
 * delete acquires its shared statement, runs it in its own transaction, marks it successful only
 * after it executes, and then ends the transaction and releases the statement.
 * updateTimeoutInStack and updateStartTimeInStack form a two-step pass over rows that have no
 * coordinates yet: the first stores their remaining seconds and marks them, the second moves their
 * Stime to now. getActualRequests maps the rows still before their deadline into OutletCoordinates
 * and reports Timeout as milliseconds left.
 */
package com.solroren.dbProviders.settings.eventCoordStack;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
public final class EventCoordStackDao_Impl extends EventCoordStackDao {
  // Holds the same database the constructor passes to the superclass, so both classes query one
  // database.
  private final RoomDatabase __db;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTimeoutInStack;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStartTimeInStack;

  private final SharedSQLiteStatement __preparedStmtOfDeleteReadyCoordinate;

  private final SharedSQLiteStatement __preparedStmtOfDeleteOldRequests;

  private final SharedSQLiteStatement __preparedStmtOfDeleteIrrelevantRequests;

  public EventCoordStackDao_Impl(RoomDatabase __db) {
    super(__db);
    this.__db = __db;
    // Each SharedSQLiteStatement compiles its SQL once and reuses it between acquire and release.
    this.__preparedStmtOfUpdateTimeoutInStack = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Only unexpired rows without coordinates change. Example: Stime 1000, Timeout 600 and now
        // 1200 give Timeout 400 and Atime -1.
        final String _query = "UPDATE eventCoordStack SET Timeout = Stime + Timeout - strftime('%s','now'), Atime = -1 WHERE (Stime + Timeout - strftime('%s','now'))>0 AND ifnull(Lat,'')='' AND ifnull(Lng,'')=''";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStartTimeInStack = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This acts only on rows marked by updateTimeoutInStack, so that method must run first.
        // Timeout already holds the remaining seconds, so only Stime is moved to now and Timeout
        // is kept as it is.
        final String _query = "UPDATE eventCoordStack SET Stime = strftime('%s','now'), Atime = null WHERE Atime=-1";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteReadyCoordinate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM eventCoordStack WHERE SessionId=?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteOldRequests = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Example: a row started 2592001 seconds ago is deleted, and one started exactly 2592000
        // seconds ago is kept.
        final String _query = "DELETE FROM eventCoordStack WHERE cast(strftime('%s','now') as int) - Stime > 2592000";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteIrrelevantRequests = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Both sides are cast to integers, so a row is removed only once now is strictly past
        // Stime + Timeout and it still has no coordinates.
        final String _query = "DELETE FROM eventCoordStack WHERE cast(strftime('%s','now') as int) > cast((Stime + Timeout) as int) AND ifnull(Lat,'') == '' AND ifnull(Lng,'') == ''";
        return _query;
      }
    };
  }

  @Override
  public int updateTimeoutInStack() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimeoutInStack.acquire();
    // Opening the transaction after acquire means endTransaction in the finally block always pairs
    // with this begin.
    __db.beginTransaction();
    try {
      // The returned count is the number of rows marked with Atime = -1.
      final int _result = _stmt.executeUpdateDelete();
      // If executeUpdateDelete throws, this line is skipped and endTransaction rolls the change
      // back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement is released after the transaction ends, so it can be acquired again for the
      // next call.
      __preparedStmtOfUpdateTimeoutInStack.release(_stmt);
    }
  }

  @Override
  public int updateStartTimeInStack() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStartTimeInStack.acquire();
    __db.beginTransaction();
    try {
      // The returned count is the number of marked rows rebased to the current time.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStartTimeInStack.release(_stmt);
    }
  }

  @Override
  public int deleteReadyCoordinate(String id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReadyCoordinate.acquire();
    int _argIndex = 1;
    // A null id binds NULL, and since SessionId = NULL never matches in SQL the call deletes
    // nothing and returns 0.
    if (id == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, id);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteReadyCoordinate.release(_stmt);
    }
  }

  @Override
  public int deleteOldRequests() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteOldRequests.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows older than 30 days were removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteOldRequests.release(_stmt);
    }
  }

  @Override
  public int deleteIrrelevantRequests() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteIrrelevantRequests.acquire();
    __db.beginTransaction();
    try {
      // Returns how many expired rows without coordinates were removed.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteIrrelevantRequests.release(_stmt);
    }
  }

  @Override
  public List<OutletCoordinates> getActualRequests() {
    // Example: Stime 1000, Timeout 300 and now 1100 give a Timeout of 200000 milliseconds. A row
    // whose deadline has passed is not returned, even if it has coordinates.
    final String _sql = "SELECT SessionId,Atime, OverwriteNotSyncedCoordinates, Lat, Lng, isFake, isFinish, (Stime + Timeout - strftime('%s','now'))*1000 AS Timeout FROM eventCoordStack WHERE Stime + Timeout - strftime('%s','now') > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    // The false argument asks DBUtil.query not to copy the result into a separate cursor, so
    // _cursor reads straight from the query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "SessionId");
      final int _cursorIndexOfATime = CursorUtil.getColumnIndexOrThrow(_cursor, "Atime");
      final int _cursorIndexOfOverwriteNotSyncedCoordinates = CursorUtil.getColumnIndexOrThrow(_cursor, "OverwriteNotSyncedCoordinates");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "Lng");
      final int _cursorIndexOfIsFake = CursorUtil.getColumnIndexOrThrow(_cursor, "isFake");
      final int _cursorIndexOfIsFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "isFinish");
      final int _cursorIndexOfTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "Timeout");
      // The list is sized to the cursor's row count, and an empty table gives an empty list, not
      // null.
      final List<OutletCoordinates> _result = new ArrayList<OutletCoordinates>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutletCoordinates _item;
        _item = new OutletCoordinates();
        final String _tmpSessionId;
        _tmpSessionId = _cursor.getString(_cursorIndexOfSessionId);
        _item.mSessionId = _tmpSessionId;
        final double _tmpATime;
        _tmpATime = _cursor.getDouble(_cursorIndexOfATime);
        _item.mATime = _tmpATime;
        final boolean _tmpOverwriteNotSyncedCoordinates;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfOverwriteNotSyncedCoordinates);
        _tmpOverwriteNotSyncedCoordinates = _tmp != 0;
        _item.mOverwriteNotSyncedCoordinates = _tmpOverwriteNotSyncedCoordinates;
        // Lat and Lng are checked for NULL so that a missing coordinate stays null instead of
        // reading as a number.
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.mLatitude = null;
        } else {
          final Double _tmpLatitude;
          _tmpLatitude = _cursor.getDouble(_cursorIndexOfLat);
          _item.mLatitude = _tmpLatitude;
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item.mLongitude = null;
        } else {
          final Double _tmpLongitude;
          _tmpLongitude = _cursor.getDouble(_cursorIndexOfLng);
          _item.mLongitude = _tmpLongitude;
        }
        final boolean _tmpIsFake;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsFake);
        _tmpIsFake = _tmp_1 != 0;
        _item.mIsFake = _tmpIsFake;
        final boolean _tmpIsFinish;
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfIsFinish);
        _tmpIsFinish = _tmp_2 != 0;
        _item.mIsFinish = _tmpIsFinish;
        final long _tmpTimeout;
        // This column is the computed alias in milliseconds, not the stored Timeout in seconds.
        _tmpTimeout = _cursor.getLong(_cursorIndexOfTimeout);
        _item.mTimeout = _tmpTimeout;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
