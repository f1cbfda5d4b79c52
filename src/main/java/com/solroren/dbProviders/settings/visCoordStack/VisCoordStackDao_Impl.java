/*
 * Implements VisCoordStackDao's Room queries against a RoomDatabase and inherits the hand-written
 * replace. The constructor prepares one shared statement for each update or delete. Each write
 * method acquires its statement, runs it in its own transaction, commits only on success and
 * always releases it. The two reads run one-off queries and map every row into OutletCoordinates,
 * reading boolean columns as nonzero integers and nullable coordinates through isNull. Every
 * method asserts it is not inside a suspending transaction before touching the database.
 */
package com.solroren.dbProviders.settings.visCoordStack;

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
public final class VisCoordStackDao_Impl extends VisCoordStackDao {
  private final RoomDatabase __db;

  // UPDATE statements for the freeze and restart steps; they take no arguments, so one compiled
  // statement serves every call.
  private final SharedSQLiteStatement __preparedStmtOfUpdateTimeOutInStack;

  private final SharedSQLiteStatement __preparedStmtOfUpdateStartTimeInStack;

  // Takes two arguments, the card ID and the finish flag, bound freshly on each call.
  private final SharedSQLiteStatement __preparedStmtOfDeleteReadyCoordinate;

  // Deletes by age alone, whatever the row's coordinates, once more than 2592000 seconds have
  // passed since Stime.
  private final SharedSQLiteStatement __preparedStmtOfCleanUpOldRequests;

  // Deletes only expired rows that still have no coordinates, so expired rows holding a position
  // remain for readReadyCoordinates.
  private final SharedSQLiteStatement __preparedStmtOfCleanUpIrrelevantRequests;

  public VisCoordStackDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__preparedStmtOfUpdateTimeOutInStack = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The stop-flag value is written into Atime here and matched exactly by the next
        // statement, so both literals must stay equal to OutletCoordinates.A_TIME_STOP_FLAG.
        final String _query = "UPDATE visCoordStack SET Timeout = Stime + Timeout - strftime('%s','now'), Atime =2440588 WHERE (Stime + Timeout - strftime('%s','now'))>0 AND ifnull(Lat,'')='' AND ifnull(Lng,'')=''";
        return _query;
      }
    };
    this.__preparedStmtOfUpdateStartTimeInStack = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE visCoordStack SET Stime = strftime('%s','now'), Atime = julianday('now', 'localtime') WHERE Atime=2440588";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteReadyCoordinate = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visCoordStack WHERE OLCard_Id = ? AND isFinish = ?";
        return _query;
      }
    };
    this.__preparedStmtOfCleanUpOldRequests = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visCoordStack WHERE cast(strftime('%s','now') as int) - Stime > 2592000";
        return _query;
      }
    };
    this.__preparedStmtOfCleanUpIrrelevantRequests = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM visCoordStack WHERE cast(strftime('%s','now') as int) > cast((Stime + Timeout) as int) AND ifnull(Lat,'') == '' AND ifnull(Lng,'') == ''";
        return _query;
      }
    };
  }

  @Override
  public int updateTimeOutInStack() {
    // Returns how many rows were frozen; call it before updateStartTimeInStack, which only touches
    // rows carrying the flag this step writes.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimeOutInStack.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateTimeOutInStack.release(_stmt);
    }
  }

  @Override
  public int updateStartTimeInStack() {
    // Returns how many flagged rows were restarted; rows with a real Atime are left alone.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStartTimeInStack.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStartTimeInStack.release(_stmt);
    }
  }

  @Override
  public int deleteReadyCoordinate(final long id, final boolean isFinish) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteReadyCoordinate.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    _argIndex = 2;
    // SQLite has no boolean type, so isFinish is bound as 1 or 0 to match the stored flag; a row
    // is deleted only when both ID and flag match.
    final int _tmp = isFinish ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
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
  public int cleanUpOldRequests() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanUpOldRequests.acquire();
    __db.beginTransaction();
    try {
      // Returns the count of deleted rows; age is now in epoch seconds minus Stime, so a row
      // started 2592001 seconds ago is removed and one at exactly 2592000 is kept.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanUpOldRequests.release(_stmt);
    }
  }

  @Override
  public int cleanUpIrrelevantRequests() {
    // A row expires once now passes Stime plus Timeout, e.g. Stime 1000 and Timeout 300 survive at
    // now 1300 but go at 1301; an empty string counts like NULL, so Lat '' still means no
    // position.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanUpIrrelevantRequests.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanUpIrrelevantRequests.release(_stmt);
    }
  }

  @Override
  public List<OutletCoordinates> readActualRequests() {
    // Timeout comes back as remaining milliseconds, not the stored seconds, and Atime as the
    // constant stop flag; e.g. Stime 1000, Timeout 300 at now 1100 yields 200000. Rows at or past
    // their deadline are left out.
    final String _sql = "SELECT OLCard_Id,(Stime + Timeout - strftime('%s','now'))*1000 AS Timeout, OverwriteNotSyncedCoordinates, 2440588 Atime, Lat, Lng, isFake, isFinish FROM visCoordStack WHERE Stime + Timeout - strftime('%s','now') > 0";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOLCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "OLCard_Id");
      final int _cursorIndexOfTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "Timeout");
      final int _cursorIndexOfOverwriteNotSyncedCoordinates = CursorUtil.getColumnIndexOrThrow(_cursor, "OverwriteNotSyncedCoordinates");
      final int _cursorIndexOfAtime = CursorUtil.getColumnIndexOrThrow(_cursor, "Atime");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "Lng");
      final int _cursorIndexOfIsFake = CursorUtil.getColumnIndexOrThrow(_cursor, "isFake");
      final int _cursorIndexOfIsFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "isFinish");
      // The list is presized to the cursor's row count; no matching rows give an empty list, never
      // null.
      final List<OutletCoordinates> _result = new ArrayList<OutletCoordinates>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutletCoordinates _item;
        _item = new OutletCoordinates();
        _item.mOlCardId = _cursor.getLong(_cursorIndexOfOLCardId);
        _item.mTimeout = _cursor.getLong(_cursorIndexOfTimeout);
        final boolean _tmpMOverwriteNotSyncedCoordinates;
        // Booleans are stored as integers, and any nonzero value reads as true.
        _tmpMOverwriteNotSyncedCoordinates = _cursor.getInt(_cursorIndexOfOverwriteNotSyncedCoordinates) != 0;
        _item.mOverwriteNotSyncedCoordinates = _tmpMOverwriteNotSyncedCoordinates;
        // mATime is always the stop flag in this result because the query selects the constant, so
        // the stored Atime cannot be read from here.
        _item.mATime = _cursor.getDouble(_cursorIndexOfAtime);
        // isNull keeps SQL NULL as a null Double instead of letting getDouble turn it into 0.0.
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.mLatitude = null;
        } else {
          _item.mLatitude = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item.mLongitude = null;
        } else {
          _item.mLongitude = _cursor.getDouble(_cursorIndexOfLng);
        }
        final boolean _tmpMIsFake;
        _tmpMIsFake = _cursor.getInt(_cursorIndexOfIsFake) != 0;
        _item.mIsFake = _tmpMIsFake;
        final boolean _tmpMIsFinish;
        _tmpMIsFinish = _cursor.getInt(_cursorIndexOfIsFinish) != 0;
        _item.mIsFinish = _tmpMIsFinish;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<OutletCoordinates> readReadyCoordinates(final long olCardIdBegin, final long olCardIdEnd) {
    // Both ID bounds are inclusive, and only rows with non-null, non-empty Lat and Lng qualify,
    // whether or not their time has run out; Timeout is the constant -1 and Atime is the stored
    // value.
    final String _sql = "SELECT OLCard_Id, -1 Timeout, Atime, OverwriteNotSyncedCoordinates, Lat, Lng, isFake, isFinish FROM visCoordStack WHERE OLCard_Id >= ? AND OLCard_Id <= ? AND ifnull(Lat,'') != '' AND ifnull(Lng,'') != ''";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, olCardIdBegin);
    _argIndex = 2;
    _statement.bindLong(_argIndex, olCardIdEnd);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfOLCardId = CursorUtil.getColumnIndexOrThrow(_cursor, "OLCard_Id");
      final int _cursorIndexOfTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "Timeout");
      final int _cursorIndexOfATime = CursorUtil.getColumnIndexOrThrow(_cursor, "Atime");
      final int _cursorIndexOfOverwriteNotSyncedCoordinates = CursorUtil.getColumnIndexOrThrow(_cursor, "OverwriteNotSyncedCoordinates");
      final int _cursorIndexOfLat = CursorUtil.getColumnIndexOrThrow(_cursor, "Lat");
      final int _cursorIndexOfLng = CursorUtil.getColumnIndexOrThrow(_cursor, "Lng");
      final int _cursorIndexOfIsFake = CursorUtil.getColumnIndexOrThrow(_cursor, "isFake");
      final int _cursorIndexOfIsFinish = CursorUtil.getColumnIndexOrThrow(_cursor, "isFinish");
      // Columns are mapped the same way as in readActualRequests, so mTimeout is -1 for every
      // item.
      final List<OutletCoordinates> _result = new ArrayList<OutletCoordinates>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final OutletCoordinates _item;
        _item = new OutletCoordinates();
        _item.mOlCardId = _cursor.getLong(_cursorIndexOfOLCardId);
        _item.mTimeout = _cursor.getLong(_cursorIndexOfTimeout);
        _item.mATime = _cursor.getDouble(_cursorIndexOfATime);
        final boolean _tmpMOverwriteNotSyncedCoordinates;
        _tmpMOverwriteNotSyncedCoordinates = _cursor.getInt(_cursorIndexOfOverwriteNotSyncedCoordinates) != 0;
        _item.mOverwriteNotSyncedCoordinates = _tmpMOverwriteNotSyncedCoordinates;
        if (_cursor.isNull(_cursorIndexOfLat)) {
          _item.mLatitude = null;
        } else {
          _item.mLatitude = _cursor.getDouble(_cursorIndexOfLat);
        }
        if (_cursor.isNull(_cursorIndexOfLng)) {
          _item.mLongitude = null;
        } else {
          _item.mLongitude = _cursor.getDouble(_cursorIndexOfLng);
        }
        final boolean _tmpMIsFake;
        _tmpMIsFake = _cursor.getInt(_cursorIndexOfIsFake) != 0;
        _item.mIsFake = _tmpMIsFake;
        final boolean _tmpMIsFinish;
        _tmpMIsFinish = _cursor.getInt(_cursorIndexOfIsFinish) != 0;
        _item.mIsFinish = _tmpMIsFinish;
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the query released even if mapping throws.
      _cursor.close();
      _statement.release();
    }
  }
}
