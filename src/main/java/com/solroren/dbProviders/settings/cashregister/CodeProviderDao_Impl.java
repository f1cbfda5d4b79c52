/*
 * Room-backed implementation of CodeProviderDao. The constructor prepares two reusable pieces
 * bound to one database: an insertion adapter for CashRegister rows and a shared DELETE statement.
 * add and clear each run inside their own transaction, while get binds the product id into a
 * pooled query and reads a single value. Each method calls assertNotSuspendingTransaction before
 * touching the database.
 */
package com.solroren.dbProviders.settings.cashregister;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class CodeProviderDao_Impl extends CodeProviderDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<CashRegister> __insertionAdapterOfCashRegister;

  private final SharedSQLiteStatement __preparedStmtOfClear;

  public CodeProviderDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCashRegister = new EntityInsertionAdapter<CashRegister>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so unsaved entities get a rowid from SQLite
        // while a nonzero id is inserted as given. Under OR ABORT, a clash with an existing id
        // throws.
        return "INSERT OR ABORT INTO `cashregister` (`id`,`Product_Id`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CashRegister value) {
        stmt.bindLong(1, value.id);
        stmt.bindLong(2, value.Product_Id);
      }
    };
    this.__preparedStmtOfClear = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cashregister";
        return _query;
      }
    };
  }

  /**
   * insertAndReturnId returns the new row's rowid; the transaction is committed only when
   * setTransactionSuccessful runs before endTransaction.
   */
  @Override
  protected long add(CashRegister cashRegister) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfCashRegister.insertAndReturnId(cashRegister);
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int clear() {
    __db.assertNotSuspendingTransaction();
    // The shared statement is acquired before the transaction starts and released in finally after
    // it ends, so it returns for reuse even when the delete throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfClear.acquire();
    __db.beginTransaction();
    try {
      // Returns the number of rows deleted, 0 for an empty table.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClear.release(_stmt);
    }
  }

  @Override
  public long get(int prdId) {
    final String _sql = "SELECT ifnull((SELECT id FROM cashregister WHERE Product_Id=?),-1)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, prdId);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final long _result;
      // The ifnull query always yields one row, so this reads either the matching id or -1; the 0
      // branch is reached only if no row comes back at all.
      if(_cursor.moveToFirst()) {
        _result = _cursor.getLong(0);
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
