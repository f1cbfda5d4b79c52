/*
 * Loads SubjectsModel items from a caller-supplied SQL statement, each with a text id, a name and
 * a checked flag. The statement is refused when it still carries a colon-wrapped placeholder. Each
 * cursor row then becomes one item in result order, and the cursor is closed whatever happens.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class SubjectsDao_Impl extends SubjectsDao {

    @Override
    public java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel> getSubjectsModelList(String sql) {
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(sql);
        try {
            final java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel> _result = new java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel>();
            final int _mIdIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Id");
            final int _mNameIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Name");
            final int _mIsCheckedIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "IsChecked");
            while (_cursor.moveToNext()) {
                final com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel _item;
                _item = new com.solroren.dbProviders.mainDb.outlets_task.edit.SubjectsModel();
                // Id is read as text, and NULL stays null, unlike the integer ids read by the
                // other edit DAOs.
                _item.mId = (_cursor.isNull(_mIdIndex) ? null : _cursor.getString(_mIdIndex));
                _item.mName = (_cursor.isNull(_mNameIndex) ? null : _cursor.getString(_mNameIndex));
                // IsChecked becomes true for any non-zero value and false for 0.
                _item.mIsChecked = _cursor.getLong(_mIsCheckedIndex) != 0;
                _result.add(_item);
            }
            // The list is read-only, and it is empty rather than null when no rows match.
            return java.util.Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }
}
