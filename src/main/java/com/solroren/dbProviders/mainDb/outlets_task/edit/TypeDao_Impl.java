/*
 * Reads TypeModel items, each an integer TypeId and a TypeName, from a caller-supplied SQL
 * statement. Every colon-wrapped placeholder such as :kind: must already be replaced, or
 * IllegalArgumentException is thrown before the query runs; the cursor is always closed
 * afterwards.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class TypeDao_Impl extends TypeDao {

    @Override
    public java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel> getTypeModelList(String sql) {
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(sql);
        try {
            final java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel> _result = new java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel>();
            // The TypeId and TypeName aliases feed the fields mSubjectTypeId and mSubjectTypeName,
            // so the SQL must use these aliases.
            final int _mSubjectTypeIdIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "TypeId");
            final int _mSubjectTypeNameIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "TypeName");
            while (_cursor.moveToNext()) {
                final com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel _item;
                _item = new com.solroren.dbProviders.mainDb.outlets_task.edit.TypeModel();
                _item.mSubjectTypeId = _cursor.getInt(_mSubjectTypeIdIndex);
                _item.mSubjectTypeName = (_cursor.isNull(_mSubjectTypeNameIndex) ? null : _cursor.getString(_mSubjectTypeNameIndex));
                _result.add(_item);
            }
            // An empty result gives an empty read-only list.
            return java.util.Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }
}
