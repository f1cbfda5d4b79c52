/*
 * Room-style DAO for the timeKeeper table: it inserts TimeKeeperItem rows, deletes them all, reads
 * the row with the highest id and counts rows. Writes run inside a database transaction that is
 * committed only if the statement succeeds, and each query borrows a pooled statement and cursor
 * that it closes and releases in a finally block. The event enum is turned into a number and back
 * through Converters.
 */
package com.solroren.dbProviders.settings.timeKeeper;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solroren.dbProviders.settings.Converters;

public final class TimeKeeperDao_Impl extends TimeKeeperDao {
  private final RoomDatabase __db;

  /**
   * Prepared insert reused for every add call; it binds all eight columns of one item.
   */
  private final EntityInsertionAdapter<TimeKeeperItem> __insertionAdapterOfTimeKeeperItem;

  /**
   * Shared DELETE statement that clear acquires and releases on each call.
   */
  private final SharedSQLiteStatement __preparedStmtOfClear;

  public TimeKeeperDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfTimeKeeperItem = new EntityInsertionAdapter<TimeKeeperItem>(__db) {
      @Override
      public String createQuery() {
        // nullif stores an id of 0 as NULL while any other id is inserted as given; OR ABORT makes
        // a conflicting insert fail with an exception instead of replacing the row.
        return "INSERT OR ABORT INTO `timeKeeper` (`id`,`bootTime`,`deltaTime`,`systemTime`,`event`,`lastGpsTime`,`timeZone`,`hash`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, TimeKeeperItem value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.bootTime);
        stmt.bindLong(3, value.deltaTime);
        stmt.bindLong(4, value.systemTime);
        // A null converted event or a null hash is bound as SQL NULL rather than as a number or
        // string.
        final Long _tmp = Converters.fromETimeKeeperEvent(value.event);
        if (_tmp == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp);
        }
        stmt.bindLong(6, value.lastGpsTime);
        stmt.bindLong(7, value.timeZone);
        if (value.hash == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.hash);
        }
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM timeKeeper";
        return _query;
      }
    };
  }

  @Override
  public long add(final TimeKeeperItem item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the new row id; if the insert throws, setTransactionSuccessful is skipped and
      // endTransaction rolls the transaction back.
      final long _result = __insertionAdapterOfTimeKeeperItem.insertAndReturnId(item);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clear() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Returns how many rows were deleted, 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // The statement goes back to the shared pool only after the transaction has ended.
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public TimeKeeperItem getLast() {
    // Sorting by id descending and reading just the first row yields the highest-numbered entry;
    // an empty table yields null.
    final String _sql = "SELECT * FROM timeKeeper ORDER BY id DESC";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfBootTime = CursorUtil.getColumnIndexOrThrow(_cursor, "bootTime");
      final int _cursorIndexOfDeltaTime = CursorUtil.getColumnIndexOrThrow(_cursor, "deltaTime");
      final int _cursorIndexOfSystemTime = CursorUtil.getColumnIndexOrThrow(_cursor, "systemTime");
      final int _cursorIndexOfEvent = CursorUtil.getColumnIndexOrThrow(_cursor, "event");
      final int _cursorIndexOfLastGpsTime = CursorUtil.getColumnIndexOrThrow(_cursor, "lastGpsTime");
      final int _cursorIndexOfTimeZone = CursorUtil.getColumnIndexOrThrow(_cursor, "timeZone");
      final int _cursorIndexOfHash = CursorUtil.getColumnIndexOrThrow(_cursor, "hash");
      final TimeKeeperItem _result;
      if (_cursor.moveToFirst()) {
        _result = new TimeKeeperItem();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        _result.bootTime = _cursor.getLong(_cursorIndexOfBootTime);
        _result.deltaTime = _cursor.getLong(_cursorIndexOfDeltaTime);
        _result.systemTime = _cursor.getLong(_cursorIndexOfSystemTime);
        final Long _tmp;
        // event may be NULL, and the nullable Long is passed to Converters.toETimeKeeperEvent as
        // is.
        if (_cursor.isNull(_cursorIndexOfEvent)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfEvent);
        }
        _result.event = Converters.toETimeKeeperEvent(_tmp);
        _result.lastGpsTime = _cursor.getLong(_cursorIndexOfLastGpsTime);
        _result.timeZone = _cursor.getLong(_cursorIndexOfTimeZone);
        _result.hash = _cursor.getString(_cursorIndexOfHash);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT count(*) FROM timeKeeper";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _result;
      // count(*) returns one row even for an empty table, so the fallback 0 agrees with the count.
      if (_cursor.moveToFirst()) {
        _result = _cursor.getInt(0);
      } else {
        _result = 0;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
