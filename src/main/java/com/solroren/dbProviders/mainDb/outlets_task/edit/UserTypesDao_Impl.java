/*
 * Lists each user type whose Status is not 9, together with its Execution and Confirmation flags
 * for one task template. Unlike the sibling DAOs, the SQL is fixed and the template id is passed
 * alongside it for the ?1 parameter, so no placeholder check comes first. Rows become
 * UserTypesModel items, and the cursor is closed in finally.
 */
package com.solroren.dbProviders.mainDb.outlets_task.edit;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class UserTypesDao_Impl extends UserTypesDao {

    @Override
    public java.util.List<com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel> getUserTypesList(String taskTemplateId) {
        // The template and status filters sit in the ON clause so that user types without a
        // matching link still appear, with NULL Execution and Confirmation; in WHERE they would
        // drop such user types. A NULL ut.Status also excludes the row, since NOT NULL=9 is not
        // true.
        final Cursor _cursor = MainDbProvider.query("SELECT ut.UserType_id UserType_id, ut.UserType_Name UserType_Name, vt.Execution Execution, vt.Confirmation Confirmation FROM tblUserTypes ut  LEFT JOIN vwOutletTaskTemplateUserTypes  vt ON vt.UserType_id= ut.UserType_id AND vt.TaskTemplateId=?1 AND NOT vt.Status=9 WHERE NOT ut.Status=9", taskTemplateId);
        try {
            final java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel> _result = new java.util.ArrayList<com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel>();
            final int _mUserTypeIdIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "UserType_id");
            final int _mNameIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "UserType_Name");
            final int _mIsExecutionIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Execution");
            final int _mIsConfirmationIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Confirmation");
            while (_cursor.moveToNext()) {
                final com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel _item;
                _item = new com.solroren.dbProviders.mainDb.outlets_task.edit.UserTypesModel();
                _item.mUserTypeId = _cursor.getInt(_mUserTypeIdIndex);
                _item.mName = (_cursor.isNull(_mNameIndex) ? null : _cursor.getString(_mNameIndex));
                _item.mIsExecution = _cursor.getLong(_mIsExecutionIndex) != 0;
                _item.mIsConfirmation = _cursor.getLong(_mIsConfirmationIndex) != 0;
                _result.add(_item);
            }
            return java.util.Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }
}
