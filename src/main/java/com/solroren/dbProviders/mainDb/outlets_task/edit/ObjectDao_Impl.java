/*
 * Runs a caller-supplied SQL statement and maps every result row into an ObjectModel holding a
 * name and a parent name. The statement is rejected first if it still contains a colon-wrapped
 * placeholder such as :groupId:. The cursor is then walked once and is always closed.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class ObjectDao_Impl extends ObjectDao {

    @Override
    public java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel> getObjectsList(String sql) {
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(sql);
        try {
            final java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel> _result = new java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel>();
            // Both columns are resolved once before the loop and reused for each row; the parent
            // comes from the ParentName alias.
            final int _mNameIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Name");
            final int _mParentIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "ParentName");
            while (_cursor.moveToNext()) {
                final com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel _item;
                _item = new com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel();
                _item.mName = (_cursor.isNull(_mNameIndex) ? null : _cursor.getString(_mNameIndex));
                _item.mParentName = (_cursor.isNull(_mParentIndex) ? null : _cursor.getString(_mParentIndex));
                _result.add(_item);
            }
            // The caller gets a read-only view; a query with no rows yields an empty list, not
            // null.
            return java.util.Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }
}
