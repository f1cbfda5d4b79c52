/*
 * Implements the printer data access against a Room database table named print, with columns type,
 * address, active and printer. Writes go through two entity insertion adapters, one replacing and
 * one aborting on conflict, and through three shared UPDATE or DELETE statements. Each write runs
 * inside its own transaction after checking that no suspending transaction is open. Reads run
 * SELECT queries and map only the first cursor row back into a Printer, a DeviceType or an
 * address. Enum fields pass through Converters in both directions, and a null conversion result is
 * stored or read as SQL NULL.
 */
package com.solroren.dbProviders.settings.print;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.solroren.dbProviders.settings.Converters;

@SuppressWarnings("unchecked")
public final class PrinterDao_Impl extends PrinterDao {
  /**
   * Every statement and query runs against this database, and its transaction calls bracket every
   * write below.
   */
  private final RoomDatabase __db;

  /**
   * Backs replace: INSERT OR REPLACE deletes any row that clashes with a uniqueness constraint of
   * the table and writes the new one instead of failing.
   */
  private final EntityInsertionAdapter<Printer> __insertionAdapterOfPrinter;

  /**
   * Backs insert(Printer): INSERT OR ABORT makes a constraint clash throw, and the surrounding
   * transaction then ends without being marked successful.
   */
  private final EntityInsertionAdapter<Printer> __insertionAdapterOfPrinter_1;

  /**
   * Shared statements are compiled once and reused, so every acquire must be paired with a
   * release, as the finally blocks below do.
   */
  private final SharedSQLiteStatement __preparedStmtOfCleanActive;

  private final SharedSQLiteStatement __preparedStmtOfSetPrinter;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public PrinterDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfPrinter = new EntityInsertionAdapter<Printer>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `print` (`type`,`address`,`active`,`printer`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Printer value) {
        // The binding order must match the column list in createQuery: 1 type, 2 address, 3
        // active, 4 printer.
        final Long _tmp = Converters.fromDeviceType(value.type);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.address == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.address);
        }
        final int _tmp_1;
        // The active flag is stored as an integer, 1 for true and 0 for false; the read methods
        // treat any non-zero value as true.
        _tmp_1 = value.active ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final Long _tmp_2 = Converters.fromEPrinters(value.printer);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
      }
    };
    // Binds exactly like the adapter above; only the conflict clause differs.
    this.__insertionAdapterOfPrinter_1 = new EntityInsertionAdapter<Printer>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR ABORT INTO `print` (`type`,`address`,`active`,`printer`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, Printer value) {
        final Long _tmp = Converters.fromDeviceType(value.type);
        if (_tmp == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, _tmp);
        }
        if (value.address == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.address);
        }
        final int _tmp_1;
        _tmp_1 = value.active ? 1 : 0;
        stmt.bindLong(3, _tmp_1);
        final Long _tmp_2 = Converters.fromEPrinters(value.printer);
        if (_tmp_2 == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, _tmp_2);
        }
      }
    };
    this.__preparedStmtOfCleanActive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Has no WHERE clause, so the active flag is cleared on every row.
        final String _query = "UPDATE print SET active = 0";
        return _query;
      }
    };
    this.__preparedStmtOfSetPrinter = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Also has no WHERE clause, so every row gets the same printer value.
        final String _query = "UPDATE print SET printer = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM print";
        return _query;
      }
    };
  }

  @Override
  public void replace(Printer printer) {
    // Room check that throws if this blocking call is made from within a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfPrinter.insert(printer);
      // Only this call lets endTransaction commit; if insert throws, the finally block ends the
      // transaction uncommitted and the change is rolled back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public long insert(Printer printer) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // insertAndReturnId gives the row id SQLite assigned to the new row.
      long _result = __insertionAdapterOfPrinter_1.insertAndReturnId(printer);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int cleanActive() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction and released only after it ends, so it goes
    // back to the pool even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfCleanActive.acquire();
    __db.beginTransaction();
    try {
      // Counts every row the UPDATE matched, e.g. a table with 3 rows gives 3 even if some were
      // already inactive.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfCleanActive.release(_stmt);
    }
  }

  @Override
  public int setPrinter(EPrinters printerId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPrinter.acquire();
    int _argIndex = 1;
    // If the conversion yields null, NULL is bound and the printer column becomes NULL on every
    // row.
    final Long _tmp = Converters.fromEPrinters(printerId);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPrinter.release(_stmt);
    }
  }

  @Override
  public int deleteAll() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAll.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of deleted rows, which is 0 on an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  protected Printer get() {
    // Only the first row with active = 1 is mapped; when several rows are active, which one comes
    // first depends on SQLite's row order, and when none is active the result is null.
    final String _sql = "SELECT * FROM print WHERE active = 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column indexes are looked up by name and throw if the result lacks a column, so a schema
      // change fails here rather than producing wrong values.
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfPrinter = CursorUtil.getColumnIndexOrThrow(_cursor, "printer");
      final Printer _result;
      if(_cursor.moveToFirst()) {
        _result = new Printer();
        final Long _tmp;
        // Checking isNull before getLong passes NULL to Converters as a null Long rather than as a
        // number.
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfType);
        }
        _result.type = Converters.toDeviceType(_tmp);
        _result.address = _cursor.getString(_cursorIndexOfAddress);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _result.active = _tmp_1 != 0;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPrinter)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPrinter);
        }
        _result.printer = Converters.toEPrinters(_tmp_2);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released in finally, so both are freed even if
      // mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public DeviceType getCashRegisterType() {
    // Compares the stored type value numerically with 100 and converts only the first matching
    // row; when no row matches, the result is null.
    final String _sql = "SELECT type FROM print WHERE type >= 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final DeviceType _result;
      if(_cursor.moveToFirst()) {
        final Long _tmp;
        // Index 0 is the single selected column, type.
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(0);
        }
        _result = Converters.toDeviceType(_tmp);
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
  public Printer getCashRegister() {
    // Uses the same threshold as getCashRegisterType but maps the whole first matching row,
    // including its active and printer fields.
    final String _sql = "SELECT * FROM print WHERE type >= 100";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfPrinter = CursorUtil.getColumnIndexOrThrow(_cursor, "printer");
      final Printer _result;
      if(_cursor.moveToFirst()) {
        _result = new Printer();
        final Long _tmp;
        if (_cursor.isNull(_cursorIndexOfType)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getLong(_cursorIndexOfType);
        }
        _result.type = Converters.toDeviceType(_tmp);
        _result.address = _cursor.getString(_cursorIndexOfAddress);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfActive);
        _result.active = _tmp_1 != 0;
        final Long _tmp_2;
        if (_cursor.isNull(_cursorIndexOfPrinter)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getLong(_cursorIndexOfPrinter);
        }
        _result.printer = Converters.toEPrinters(_tmp_2);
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
  public String getAddressByType(DeviceType type) {
    final String _sql = "SELECT address FROM print WHERE type = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // If the conversion yields null, NULL is bound, and type = NULL matches no row in SQL, so the
    // method returns null.
    final Long _tmp = Converters.fromDeviceType(type);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindLong(_argIndex, _tmp);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
        // When several rows share the type, only the first address SQLite returns is used.
        _result = _cursor.getString(0);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
