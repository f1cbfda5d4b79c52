/*
 * Runs a caller-supplied SQL statement against the main database through MainDbProvider and turns
 * the first result row into a single TaskTemplateModel. The statement is rejected first if it
 * still holds a colon-wrapped placeholder. It is then executed, and each column is located by name
 * and copied into the matching model field. The cursor is closed on every path, so the returned
 * model holds only copied values and no open database resource.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class TaskTemplateDao_Impl extends TaskTemplateDao {

    @Override
    public com.solroren.dbProviders.mainDb.outlets_task.details.TaskTemplateModel getTaskTemplateModel(String sql) {
        // A placeholder is a colon, a letter, at least one more word character and a closing
        // colon. For example, :taskId: in "SELECT * FROM t WHERE Id=:taskId:" throws before any
        // query runs, while a single-letter form like :a: does not match. A null sql throws
        // NullPointerException from matches.
        if (sql.matches(".*:[A-Za-z]\\w+:.*")) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        Cursor _cursor = MainDbProvider.query(sql);
        try {
            // Only the first row is read and any further rows are ignored; an empty result makes
            // the method return null rather than an empty model.
            if (_cursor.moveToFirst()) {
                // Column positions are resolved by name from the cursor's column list, so each
                // model field depends on the SQL using these exact aliases.
                final int _nameIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Name");
                final int _descriptionIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Description");
                final int _taskTypeIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "taskType");
                final int _plannedAmountIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "PlannedAmount");
                final int _currentDayTaskIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "CurrentDayTask");
                final int _startDateIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "StartDate");
                final int _endDateIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "EndDate");
                final int _dateExpiredIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "DateExpired");
                final int _creatorNameIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "creatorName");
                final int _creationDateIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "CreationDate");
                final int _creatorOrgStrLevelIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "creatorOrgStrLevel");
                final int _creationModuleIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "creationModule");
                final int _statusNameIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "StatusName");
                final int _statusIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "Status");
                final int _hasContentIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "hasContent");
                final int _isEditableIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "isEditable");
                final int _isExecutionAbilityIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "isExecutionAbility");
                final int _isConfirmationAbilityIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "isConfirmationAbility");
                final int _isSyncedIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "isSynced");
                final int _mExecutionObligationIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "ExecutionObligation");
                final int _mIsLocalIndex = MainDbProvider.getColumnIndex(_cursor.getColumnNames(), "isLocal");
                final TaskTemplateModel _result;
                _result = new TaskTemplateModel();
                // Text columns keep SQL NULL as Java null by checking isNull before reading.
                _result.name = (_cursor.isNull(_nameIndex) ? null : _cursor.getString(_nameIndex));
                _result.description = (_cursor.isNull(_descriptionIndex) ? null : _cursor.getString(_descriptionIndex));
                _result.taskType = (_cursor.isNull(_taskTypeIndex) ? null : _cursor.getString(_taskTypeIndex));
                // PlannedAmount is the only numeric column whose NULL is kept as null instead of
                // being read as a number.
                if (_cursor.isNull(_plannedAmountIndex)) {
                    _result.plannedAmount = null;
                } else {
                    _result.plannedAmount = _cursor.getDouble(_plannedAmountIndex);
                }
                // Flag columns become true for any non-zero integer, so 1, 2 or -1 all give true
                // and only 0 gives false; CurrentDayTask and DateExpired feed isDayTask and
                // isExpired.
                _result.isDayTask = _cursor.getLong(_currentDayTaskIndex) != 0;
                // The date columns are read as doubles without an isNull check, unlike the text
                // fields.
                _result.startDate = _cursor.getDouble(_startDateIndex);
                _result.endDate = _cursor.getDouble(_endDateIndex);
                _result.isExpired = _cursor.getLong(_dateExpiredIndex) != 0;
                _result.creatorName = (_cursor.isNull(_creatorNameIndex) ? null : _cursor.getString(_creatorNameIndex));
                _result.creationDate = _cursor.getDouble(_creationDateIndex);
                _result.creatorOrgStrLevel = (_cursor.isNull(_creatorOrgStrLevelIndex) ? null : _cursor.getString(_creatorOrgStrLevelIndex));
                _result.creationModule = (_cursor.isNull(_creationModuleIndex) ? null : _cursor.getString(_creationModuleIndex));
                _result.statusName = (_cursor.isNull(_statusNameIndex) ? null : _cursor.getString(_statusNameIndex));
                _result.status = _cursor.getInt(_statusIndex);
                _result.hasContent = _cursor.getLong(_hasContentIndex) != 0;
                _result.isEditable = _cursor.getLong(_isEditableIndex) != 0;
                _result.isExecutionAbility = _cursor.getLong(_isExecutionAbilityIndex) != 0;
                _result.isConfirmationAbility = _cursor.getLong(_isConfirmationAbilityIndex) != 0;
                _result.isSynced = _cursor.getLong(_isSyncedIndex) != 0;
                _result.mExecutionObligation = _cursor.getInt(_mExecutionObligationIndex);
                _result.mIsLocal = _cursor.getLong(_mIsLocalIndex) != 0;
                return _result;
            } else {
                return null;
            }
        } finally {
            // Closing in finally releases the cursor on the null, model and exception paths alike.
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }
}
