/*
 * Implements UserInfoDao against a RoomDatabase. The constructor builds one insertion adapter and
 * two shared delete statements that the methods reuse. Each write acquires its statement, runs it
 * inside its own transaction and commits only if no exception occurs. get runs a one-parameter
 * query and maps at most the first row into a UserInfo. Every method first asserts that it is not
 * being called inside a suspending transaction.
 */
package com.solroren.dbProviders.settings.userInfo;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class UserInfoDao_Impl implements UserInfoDao {
  private final RoomDatabase __db;

  // Binds a UserInfo's five fields in column order into an INSERT OR REPLACE, so a row with an
  // existing dbName is overwritten.
  private final EntityInsertionAdapter<UserInfo> __insertionAdapterOfUserInfo;

  // Deletes the row matching one dbName, reused through acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDelete;

  // Deletes every row; it is kept apart from the keyed delete because it binds no argument.
  private final SharedSQLiteStatement __preparedStmtOfDelete_1;

  public UserInfoDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfUserInfo = new EntityInsertionAdapter<UserInfo>(__db) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `userInfo` (`dbName`,`OrgStructureID`,`Cust_Id`,`Cust_Name`,`ClientName`) VALUES (?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, UserInfo value) {
        // Nullable strings go in with bindNull, while Cust_Id is a primitive int and is always
        // bound with bindLong.
        if (value.dbName == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.dbName);
        }
        if (value.OrgStructureID == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.OrgStructureID);
        }
        stmt.bindLong(3, value.Cust_Id);
        if (value.Cust_Name == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.Cust_Name);
        }
        if (value.ClientName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.ClientName);
        }
      }
    };
    this.__preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM userInfo WHERE dbName = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDelete_1 = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM userInfo";
        return _query;
      }
    };
  }

  @Override
  public void replace(final UserInfo userInfo) {
    __db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the
    // transaction back.
    __db.beginTransaction();
    try {
      __insertionAdapterOfUserInfo.insert(userInfo);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int delete(final String dbName) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    // A null dbName binds SQL NULL, and since dbName = NULL is never true in SQLite, nothing is
    // deleted and 0 is returned.
    if (dbName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dbName);
    }
    __db.beginTransaction();
    try {
      // executeUpdateDelete returns the number of rows removed, which becomes the method's result.
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      // Releasing in finally returns the statement for reuse even when execution fails.
      __preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int delete() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDelete_1.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfDelete_1.release(_stmt);
    }
  }

  @Override
  public UserInfo get(final String dbName) {
    final String _sql = "SELECT * FROM userInfo WHERE dbName = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dbName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbName);
    }
    __db.assertNotSuspendingTransaction();
    // Column indexes are looked up by name, and getColumnIndexOrThrow throws if the result lacks
    // one.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfDbName = CursorUtil.getColumnIndexOrThrow(_cursor, "dbName");
      final int _cursorIndexOfOrgStructureID = CursorUtil.getColumnIndexOrThrow(_cursor, "OrgStructureID");
      final int _cursorIndexOfCustId = CursorUtil.getColumnIndexOrThrow(_cursor, "Cust_Id");
      final int _cursorIndexOfCustName = CursorUtil.getColumnIndexOrThrow(_cursor, "Cust_Name");
      final int _cursorIndexOfClientName = CursorUtil.getColumnIndexOrThrow(_cursor, "ClientName");
      final UserInfo _result;
      // Only the first row is read because dbName is the primary key; an empty result returns null
      // rather than an empty object.
      if(_cursor.moveToFirst()) {
        _result = new UserInfo();
        _result.dbName = _cursor.getString(_cursorIndexOfDbName);
        _result.OrgStructureID = _cursor.getString(_cursorIndexOfOrgStructureID);
        _result.Cust_Id = _cursor.getInt(_cursorIndexOfCustId);
        _result.Cust_Name = _cursor.getString(_cursorIndexOfCustName);
        _result.ClientName = _cursor.getString(_cursorIndexOfClientName);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the query object released in every case, including when mapping
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
