/*
 * Fetches the storage row whose name column equals the given key and maps its name and blob value
 * into a Storage object, or returns null when no row matches.
 */
package com.solroren.dbProviders.settings.storage;

import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class StorageDao_Impl implements StorageDao {
  private final RoomDatabase __db;

  public StorageDao_Impl(RoomDatabase __db) {
    this.__db = __db;
  }

  @Override
  public Storage getStorage(final String key) {
    final String _sql = "SELECT * FROM storage WHERE name=?";
    // The pooled query is acquired with one bind slot; a null key is bound as SQL NULL, which an
    // equality test never matches, so it yields null.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (key == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, key);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfValue = CursorUtil.getColumnIndexOrThrow(_cursor, "value");
      final Storage _result;
      if (_cursor.moveToFirst()) {
        _result = new com.solroren.dbProviders.settings.storage.Storage();
        _result.name = _cursor.getString(_cursorIndexOfName);
        _result.value = _cursor.getBlob(_cursorIndexOfValue);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed and the statement returned to the pool even if reading a column
      // throws.
      _cursor.close();
      _statement.release();
    }
  }
}
