/*
 * Stores and reads rows of the SQLite `databases` table through Room, mapping each row to a
 * DbDescr object, or to a DbItem when the rowid is also needed. The constructor builds one
 * insert-or-replace adapter and eight reusable SQL statements from the shared RoomDatabase. Each
 * write method acquires its statement, binds arguments, runs it inside a transaction and releases
 * it in a finally block. Each read method builds a one-off RoomSQLiteQuery, copies cursor columns
 * onto fields by column name, and closes the cursor and releases the query in a finally block. The
 * methods about the active row all order by `active DESC, name`, so they pick the same row even
 * when no row is flagged active.
 */
package com.solroren.dbProviders.settings.databases;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

public final class DbListDao_Impl extends DbListDao {
  /**
   * Shared Room database behind every statement, transaction and query in this class.
   */
  private final RoomDatabase db;

  /**
   * Writes a whole DbDescr row with INSERT OR REPLACE, so a row that hits a uniqueness conflict is
   * deleted and replaced rather than causing an error.
   */
  private final EntityInsertionAdapter<DbDescr> insertionAdapterOfDbDescr;

  /**
   * Each SharedSQLiteStatement is compiled on first use and reused afterwards, so every acquire()
   * below is paired with a release() in a finally block.
   */
  private final SharedSQLiteStatement preparedStmtOfUpdateUserName;

  private final SharedSQLiteStatement preparedStmtOfUpdateLogLevel;

  private final SharedSQLiteStatement preparedStmtOfUpdateUseGSMForContent;

  private final SharedSQLiteStatement preparedStmtOfUpdateSecurityOptions;

  private final SharedSQLiteStatement preparedStmtOfSetActive;

  private final SharedSQLiteStatement preparedStmtOfEnsureActive;

  private final SharedSQLiteStatement preparedStmtOfDelete;

  private final SharedSQLiteStatement preparedStmtOfDeleteAll;

  public DbListDao_Impl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapterOfDbDescr = new EntityInsertionAdapter<DbDescr>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the placeholder numbers 1 to 13 that bind() uses. Adding or
        // reordering a column means changing both places together.
        return "INSERT OR REPLACE INTO `databases` (`name`,`displayName`,`userName`,`active`,`MMMode`,`loginTimeout`,`securePassword`,`daysPasswordIsActive`,`passwordFailureTimes`,`useGSMForContent`,`lockMode`,`logLevel`,`readyToUse`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DbDescr value) {
        if (value.name == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.name);
        }
        if (value.displayName == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.displayName);
        }
        if (value.userName == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.userName);
        }
        final int _tmp;
        // SQLite has no boolean type, so true is stored as 1 and false as 0. The read methods turn
        // any non-zero value back into true.
        _tmp = value.active ? 1 : 0;
        stmt.bindLong(4, _tmp);
        // The int fields are widened to long for bindLong without loss, and the reads narrow them
        // back with getInt.
        stmt.bindLong(5, value.MMMode);
        stmt.bindLong(6, value.loginTimeout);
        stmt.bindLong(7, value.securePassword);
        stmt.bindLong(8, value.daysPasswordIsActive);
        stmt.bindLong(9, value.passwordFailureTimes);
        final int _tmp_1;
        _tmp_1 = value.useGSMForContent ? 1 : 0;
        stmt.bindLong(10, _tmp_1);
        stmt.bindLong(11, value.lockMode);
        // A null logLevel is stored as NULL. getLogLevel then reports '0' for that row, because
        // ifnull cannot tell a NULL column from a missing row.
        if (value.logLevel == null) {
          stmt.bindNull(12);
        } else {
          stmt.bindString(12, value.logLevel);
        }
        final int _tmp_2;
        _tmp_2 = value.readyToUse ? 1 : 0;
        stmt.bindLong(13, _tmp_2);
      }
    };
    this.preparedStmtOfUpdateUserName = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // userName is placeholder 1 and the row name is placeholder 2, and updateUserName binds
        // them in that order.
        final String _query = "UPDATE databases SET userName=? WHERE name=?";
        return _query;
      }
    };
    this.preparedStmtOfUpdateLogLevel = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE databases SET logLevel=? WHERE name=?";
        return _query;
      }
    };
    this.preparedStmtOfUpdateUseGSMForContent = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE databases SET useGSMForContent=? WHERE name=?";
        return _query;
      }
    };
    this.preparedStmtOfUpdateSecurityOptions = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // The five security values take placeholders 1 to 5 in this order, and the row name is
        // placeholder 6.
        final String _query = "UPDATE databases SET passwordFailureTimes=?, loginTimeout=?, securePassword=?, daysPasswordIsActive=?, lockMode=? WHERE name=?";
        return _query;
      }
    };
    this.preparedStmtOfSetActive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // This single statement rewrites every row: rows whose name equals the argument get 1 and
        // all others get 0. If NULL is bound, name=NULL is never true, so every row ends up
        // inactive.
        final String _query = "UPDATE databases SET active = CASE WHEN name=? THEN 1 ELSE 0 END";
        return _query;
      }
    };
    this.preparedStmtOfEnsureActive = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Changes nothing if any row already has active=1, or if the table is empty. Otherwise it
        // marks the row with the smallest name. For example, with rows "b"(0) and "a"(0), "a"
        // becomes active. If "b" were already 1, nothing would change.
        final String _query = "UPDATE databases SET active = 1 WHERE NOT EXISTS (SELECT 1 FROM databases WHERE active = 1) AND name = (SELECT name FROM databases ORDER BY name ASC LIMIT 1)";
        return _query;
      }
    };
    this.preparedStmtOfDelete = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Binding NULL matches no row, because name = NULL is never true in SQL.
        final String _query = "DELETE FROM databases WHERE name = ?";
        return _query;
      }
    };
    this.preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM databases";
        return _query;
      }
    };
  }

  @Override
  public void replace(final DbDescr item) {
    // Room's check that fails if this blocking call is made from a context that is running a
    // suspending transaction.
    db.assertNotSuspendingTransaction();
    // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
    // back. On success, endTransaction commits it.
    db.beginTransaction();
    try {
      insertionAdapterOfDbDescr.insert(item);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateUserName(final String dbName, final String userName) {
    db.assertNotSuspendingTransaction();
    // The acquired statement may be the shared cached one. It must be released in the finally
    // block below so the next caller can reuse it.
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateUserName.acquire();
    // Arguments are bound before the transaction starts. Only the execution needs to be inside it.
    int _argIndex = 1;
    if (userName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, userName);
    }
    _argIndex = 2;
    if (dbName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dbName);
    }
    db.beginTransaction();
    try {
      // The number of affected rows is discarded, so callers cannot tell whether dbName existed.
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateUserName.release(_stmt);
    }
  }

  @Override
  public void updateLogLevel(final String dbName, final String logLevel) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateLogLevel.acquire();
    int _argIndex = 1;
    if (logLevel == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, logLevel);
    }
    _argIndex = 2;
    if (dbName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dbName);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateLogLevel.release(_stmt);
    }
  }

  @Override
  public void updateUseGSMForContent(final String dbName, final boolean useGSMForContent) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateUseGSMForContent.acquire();
    int _argIndex = 1;
    final int _tmp;
    _tmp = useGSMForContent ? 1 : 0;
    _stmt.bindLong(_argIndex, _tmp);
    _argIndex = 2;
    if (dbName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dbName);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateUseGSMForContent.release(_stmt);
    }
  }

  @Override
  public void updateSecurityOptions(final String dbName, final int passwordFailureTimes,
      final int loginTimeout, final int securePassword, final int daysPasswordIsActive,
      final int lockMode) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfUpdateSecurityOptions.acquire();
    int _argIndex = 1;
    // Each int is bound as a long. The numbers are passed through without any range checks.
    _stmt.bindLong(_argIndex, passwordFailureTimes);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, loginTimeout);
    _argIndex = 3;
    _stmt.bindLong(_argIndex, securePassword);
    _argIndex = 4;
    _stmt.bindLong(_argIndex, daysPasswordIsActive);
    _argIndex = 5;
    _stmt.bindLong(_argIndex, lockMode);
    _argIndex = 6;
    if (dbName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, dbName);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfUpdateSecurityOptions.release(_stmt);
    }
  }

  @Override
  public void setActive(final String databaseName) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfSetActive.acquire();
    int _argIndex = 1;
    if (databaseName == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, databaseName);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfSetActive.release(_stmt);
    }
  }

  @Override
  public void ensureActive() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfEnsureActive.acquire();
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      preparedStmtOfEnsureActive.release(_stmt);
    }
  }

  @Override
  public int delete(final String name) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfDelete.acquire();
    int _argIndex = 1;
    if (name == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, name);
    }
    db.beginTransaction();
    try {
      // The count is captured before commit and returned from inside try. The finally block still
      // ends the transaction and releases the statement first.
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      preparedStmtOfDelete.release(_stmt);
    }
  }

  @Override
  public int delete() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = preparedStmtOfDeleteAll.acquire();
    db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
      preparedStmtOfDeleteAll.release(_stmt);
    }
  }

  @Override
  public DbDescr getActive() {
    final String _sql = "SELECT * FROM databases ORDER BY active DESC,name LIMIT 1";
    // The second argument is the number of bind arguments, which is zero here. release() in the
    // finally block returns the query object to Room's pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    // false asks DBUtil not to copy the cursor into memory, and null passes no cancellation
    // signal, so the live cursor must be closed in the finally block.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Looks up every column by name, and throws if the result lacks one, so the table must
      // expose all thirteen columns. Column order in the table does not matter.
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfMMMode = CursorUtil.getColumnIndexOrThrow(_cursor, "MMMode");
      final int _cursorIndexOfLoginTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "loginTimeout");
      final int _cursorIndexOfSecurePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "securePassword");
      final int _cursorIndexOfDaysPasswordIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "daysPasswordIsActive");
      final int _cursorIndexOfPasswordFailureTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "passwordFailureTimes");
      final int _cursorIndexOfUseGSMForContent = CursorUtil.getColumnIndexOrThrow(_cursor, "useGSMForContent");
      final int _cursorIndexOfLockMode = CursorUtil.getColumnIndexOrThrow(_cursor, "lockMode");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
      final int _cursorIndexOfReadyToUse = CursorUtil.getColumnIndexOrThrow(_cursor, "readyToUse");
      final DbDescr _result;
      // LIMIT 1 gives at most one row. An empty result maps to null instead of an object with
      // default values.
      if(_cursor.moveToFirst()) {
        _result = new DbDescr();
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _result.userName = _cursor.getString(_cursorIndexOfUserName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        // Any non-zero stored value reads as true, the inverse of the 1/0 encoding used when
        // binding.
        _result.active = _tmp != 0;
        _result.MMMode = _cursor.getInt(_cursorIndexOfMMMode);
        _result.loginTimeout = _cursor.getInt(_cursorIndexOfLoginTimeout);
        _result.securePassword = _cursor.getInt(_cursorIndexOfSecurePassword);
        _result.daysPasswordIsActive = _cursor.getInt(_cursorIndexOfDaysPasswordIsActive);
        _result.passwordFailureTimes = _cursor.getInt(_cursorIndexOfPasswordFailureTimes);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUseGSMForContent);
        _result.useGSMForContent = _tmp_1 != 0;
        _result.lockMode = _cursor.getInt(_cursorIndexOfLockMode);
        _result.logLevel = _cursor.getString(_cursorIndexOfLogLevel);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfReadyToUse);
        _result.readyToUse = _tmp_2 != 0;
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
  public String getActiveName() {
    // A bare SELECT always yields exactly one row. ifnull turns both "no rows" and "chosen row has
    // a NULL name" into '', so the null branch below is never reached.
    final String _sql = "SELECT ifnull((SELECT name FROM databases ORDER BY active DESC,name LIMIT 1),'')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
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

  @Override
  public DbDescr get(final String name) {
    final String _sql = "SELECT * FROM databases WHERE name = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfMMMode = CursorUtil.getColumnIndexOrThrow(_cursor, "MMMode");
      final int _cursorIndexOfLoginTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "loginTimeout");
      final int _cursorIndexOfSecurePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "securePassword");
      final int _cursorIndexOfDaysPasswordIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "daysPasswordIsActive");
      final int _cursorIndexOfPasswordFailureTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "passwordFailureTimes");
      final int _cursorIndexOfUseGSMForContent = CursorUtil.getColumnIndexOrThrow(_cursor, "useGSMForContent");
      final int _cursorIndexOfLockMode = CursorUtil.getColumnIndexOrThrow(_cursor, "lockMode");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
      final int _cursorIndexOfReadyToUse = CursorUtil.getColumnIndexOrThrow(_cursor, "readyToUse");
      final DbDescr _result;
      // Only the first row is mapped. If several rows shared a name, the rest would be ignored.
      if(_cursor.moveToFirst()) {
        _result = new DbDescr();
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _result.userName = _cursor.getString(_cursorIndexOfUserName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _result.active = _tmp != 0;
        _result.MMMode = _cursor.getInt(_cursorIndexOfMMMode);
        _result.loginTimeout = _cursor.getInt(_cursorIndexOfLoginTimeout);
        _result.securePassword = _cursor.getInt(_cursorIndexOfSecurePassword);
        _result.daysPasswordIsActive = _cursor.getInt(_cursorIndexOfDaysPasswordIsActive);
        _result.passwordFailureTimes = _cursor.getInt(_cursorIndexOfPasswordFailureTimes);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUseGSMForContent);
        _result.useGSMForContent = _tmp_1 != 0;
        _result.lockMode = _cursor.getInt(_cursorIndexOfLockMode);
        _result.logLevel = _cursor.getString(_cursorIndexOfLogLevel);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfReadyToUse);
        _result.readyToUse = _tmp_2 != 0;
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
  public List<DbDescr> getAll() {
    final String _sql = "SELECT * FROM databases ORDER BY name";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfMMMode = CursorUtil.getColumnIndexOrThrow(_cursor, "MMMode");
      final int _cursorIndexOfLoginTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "loginTimeout");
      final int _cursorIndexOfSecurePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "securePassword");
      final int _cursorIndexOfDaysPasswordIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "daysPasswordIsActive");
      final int _cursorIndexOfPasswordFailureTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "passwordFailureTimes");
      final int _cursorIndexOfUseGSMForContent = CursorUtil.getColumnIndexOrThrow(_cursor, "useGSMForContent");
      final int _cursorIndexOfLockMode = CursorUtil.getColumnIndexOrThrow(_cursor, "lockMode");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
      final int _cursorIndexOfReadyToUse = CursorUtil.getColumnIndexOrThrow(_cursor, "readyToUse");
      // The list is presized from the cursor's row count, and moveToNext walks rows from before
      // the first one to the end.
      final List<DbDescr> _result = new ArrayList<DbDescr>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbDescr _item;
        _item = new DbDescr();
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _item.active = _tmp != 0;
        _item.MMMode = _cursor.getInt(_cursorIndexOfMMMode);
        _item.loginTimeout = _cursor.getInt(_cursorIndexOfLoginTimeout);
        _item.securePassword = _cursor.getInt(_cursorIndexOfSecurePassword);
        _item.daysPasswordIsActive = _cursor.getInt(_cursorIndexOfDaysPasswordIsActive);
        _item.passwordFailureTimes = _cursor.getInt(_cursorIndexOfPasswordFailureTimes);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUseGSMForContent);
        _item.useGSMForContent = _tmp_1 != 0;
        _item.lockMode = _cursor.getInt(_cursorIndexOfLockMode);
        _item.logLevel = _cursor.getString(_cursorIndexOfLogLevel);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfReadyToUse);
        _item.readyToUse = _tmp_2 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<DbItem> getAllByDisplayName() {
    // rowid is selected explicitly because SELECT * does not return it. It fills DbItem.id.
    final String _sql = "SELECT rowid,* FROM databases ORDER BY displayName";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _cursorIndexOfRowid = CursorUtil.getColumnIndexOrThrow(_cursor, "rowid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfDisplayName = CursorUtil.getColumnIndexOrThrow(_cursor, "displayName");
      final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "userName");
      final int _cursorIndexOfActive = CursorUtil.getColumnIndexOrThrow(_cursor, "active");
      final int _cursorIndexOfMMMode = CursorUtil.getColumnIndexOrThrow(_cursor, "MMMode");
      final int _cursorIndexOfLoginTimeout = CursorUtil.getColumnIndexOrThrow(_cursor, "loginTimeout");
      final int _cursorIndexOfSecurePassword = CursorUtil.getColumnIndexOrThrow(_cursor, "securePassword");
      final int _cursorIndexOfDaysPasswordIsActive = CursorUtil.getColumnIndexOrThrow(_cursor, "daysPasswordIsActive");
      final int _cursorIndexOfPasswordFailureTimes = CursorUtil.getColumnIndexOrThrow(_cursor, "passwordFailureTimes");
      final int _cursorIndexOfUseGSMForContent = CursorUtil.getColumnIndexOrThrow(_cursor, "useGSMForContent");
      final int _cursorIndexOfLockMode = CursorUtil.getColumnIndexOrThrow(_cursor, "lockMode");
      final int _cursorIndexOfLogLevel = CursorUtil.getColumnIndexOrThrow(_cursor, "logLevel");
      final int _cursorIndexOfReadyToUse = CursorUtil.getColumnIndexOrThrow(_cursor, "readyToUse");
      final List<DbItem> _result = new ArrayList<DbItem>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final DbItem _item;
        _item = new DbItem();
        // rowid is a 64-bit integer, so it is read with getLong.
        _item.id = _cursor.getLong(_cursorIndexOfRowid);
        _item.name = _cursor.getString(_cursorIndexOfName);
        _item.displayName = _cursor.getString(_cursorIndexOfDisplayName);
        _item.userName = _cursor.getString(_cursorIndexOfUserName);
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfActive);
        _item.active = _tmp != 0;
        _item.MMMode = _cursor.getInt(_cursorIndexOfMMMode);
        _item.loginTimeout = _cursor.getInt(_cursorIndexOfLoginTimeout);
        _item.securePassword = _cursor.getInt(_cursorIndexOfSecurePassword);
        _item.daysPasswordIsActive = _cursor.getInt(_cursorIndexOfDaysPasswordIsActive);
        _item.passwordFailureTimes = _cursor.getInt(_cursorIndexOfPasswordFailureTimes);
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfUseGSMForContent);
        _item.useGSMForContent = _tmp_1 != 0;
        _item.lockMode = _cursor.getInt(_cursorIndexOfLockMode);
        _item.logLevel = _cursor.getString(_cursorIndexOfLogLevel);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfReadyToUse);
        _item.readyToUse = _tmp_2 != 0;
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public int getCount() {
    final String _sql = "SELECT count(*) FROM databases";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  @Override
  public String getLogLevel() {
    // ifnull supplies the string '0' when the table is empty or the chosen row's logLevel is NULL,
    // so callers get a non-null value in both cases.
    final String _sql = "SELECT ifnull((SELECT logLevel FROM databases ORDER BY active DESC,name LIMIT 1),'0')";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final String _result;
      if(_cursor.moveToFirst()) {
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

  @Override
  public int getSecurePassword(final String dbName) {
    final String _sql = "SELECT securePassword FROM databases WHERE name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dbName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbName);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final int _result;
      if(_cursor.moveToFirst()) {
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

  @Override
  public long getDaysPasswordIsActive(final String dbName) {
    final String _sql = "SELECT daysPasswordIsActive FROM databases WHERE name=?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (dbName == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, dbName);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final long _result;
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
