/*
 * Maps the rows of a caller-supplied SQL statement into ObjectsGroupModel items carrying a group
 * id, a group name and a parent flag. As in the sibling DAOs, a leftover colon-wrapped placeholder
 * like :outletId: stops the call with IllegalArgumentException before the query runs, and the
 * cursor is closed in finally.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class ObjectsGroupDao_Impl extends ObjectsGroupDao {

    @Override
    public java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel> getObjectGroupList(String sql) {
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(sql);
        try {
            final java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel> _result = new java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel>();
            final int _mGroupIdIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "GroupId");
            final int _mGroupNameIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "GroupName");
            final int _mHasParentIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "hasParent");
            while (_cursor.moveToNext()) {
                final com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel _item;
                _item = new com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel();
                // GroupId is read as an int with no isNull check, while GroupName keeps NULL as
                // null.
                _item.mGroupId = _cursor.getInt(_mGroupIdIndex);
                _item.mGroupName = (_cursor.isNull(_mGroupNameIndex) ? null : _cursor.getString(_mGroupNameIndex));
                // hasParent is true for any non-zero value, for example 1 or 5, and false only for
                // 0.
                _item.mHasParent = _cursor.getLong(_mHasParentIndex) != 0;
                _result.add(_item);
            }
            // The result is an unmodifiable list, empty when the query matches nothing.
            return java.util.Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }
}
