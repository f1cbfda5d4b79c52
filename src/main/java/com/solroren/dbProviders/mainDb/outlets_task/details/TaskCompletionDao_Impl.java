/*
 * Loads one task-completion record from a caller-built SQL query into a TaskCompletionModel.
 * getTaskCompletionModel refuses SQL that still holds a :Token: placeholder, runs it through
 * MainDbProvider and maps only the first row, returning null when there is none. Execution and
 * confirmation data sit side by side in that row. Each has a status int, a person, a level string,
 * a comment and a date. The row also carries the task identifiers, an optional actual amount, a
 * sync status and an incomplete-reason id.
 */
package com.solroren.dbProviders.mainDb.outlets_task.details;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

final class TaskCompletionDao_Impl extends TaskCompletionDao
{
    TaskCompletionDao_Impl() {}

    @SuppressWarnings("ConstantConditions")
    @Override
    public TaskCompletionModel getTaskCompletionModel(
            final String sql
    )
    {
        // A leftover token such as :TaskId: throws IllegalArgumentException before the query runs;
        // a one-letter token like :x: does not match.
        if(sql.matches(".*:[A-Za-z]\\w+:.*"))
        {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }
        final Cursor _cursor = MainDbProvider.query(sql);
        try
        {
            // Only the first row is used, and any further rows the query returns are ignored.
            if(_cursor.moveToFirst())
            {
                final String[] _columnNames = _cursor.getColumnNames();
                // All seventeen indices are resolved by name, so the query has to return its
                // columns under these names.
                final int _cursorIndexOfTaskId = MainDbProvider.getColumnIndex(_columnNames, "TaskId");
                final int _cursorIndexOfOlId = MainDbProvider.getColumnIndex(_columnNames, "Ol_id");
                final int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(_columnNames, "TaskTemplateId");
                final int _cursorIndexOfExecuted = MainDbProvider.getColumnIndex(_columnNames, "Executed");
                final int _cursorIndexOfExecutedSynced = MainDbProvider.getColumnIndex(_columnNames, "ExecutedSynced");
                final int _cursorIndexOfExecutor = MainDbProvider.getColumnIndex(_columnNames, "Executor");
                final int _cursorIndexOfExecutorOrgStrLevelStr = MainDbProvider.getColumnIndex(_columnNames, "executorOrgStrLevel");
                final int _cursorIndexOfExecutionComment = MainDbProvider.getColumnIndex(_columnNames, "ExecutionComment");
                final int _cursorIndexOfExecutionDate = MainDbProvider.getColumnIndex(_columnNames, "ExecutionDate");
                final int _cursorIndexOfConfirmed = MainDbProvider.getColumnIndex(_columnNames, "Confirmed");
                final int _cursorIndexOfConfirmator = MainDbProvider.getColumnIndex(_columnNames, "Confirmator");
                final int _cursorIndexOfConfirmatorOrgStrLevelStr = MainDbProvider.getColumnIndex(_columnNames, "confirmatorOrgStrLevel");
                final int _cursorIndexOfConfirmComment = MainDbProvider.getColumnIndex(_columnNames, "ConfirmationComment");
                final int _cursorIndexOfConfirmationDate = MainDbProvider.getColumnIndex(_columnNames, "ConfirmationDate");
                final int _cursorIndexOfActualAmount = MainDbProvider.getColumnIndex(_columnNames, "ActualAmount");
                final int _cursorIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
                // The column is named IncompleteReason, but its value fills incompleteReasonID.
                final int _cursorIndexOfIncompleteReason = MainDbProvider.getColumnIndex(_columnNames, "IncompleteReason");
                final TaskCompletionModel _result;
                _result = new TaskCompletionModel();
                // String fields keep SQL NULL as null, with an isNull check before each read.
                if (_cursor.isNull(_cursorIndexOfTaskId))
                {
                    _result.taskId = null;
                }
                else
                {
                    _result.taskId = _cursor.getString(_cursorIndexOfTaskId);
                }
                // Ol_id is a primitive long, so it is read with no null check.
                _result.Ol_id = _cursor.getLong(_cursorIndexOfOlId);
                if (_cursor.isNull(_cursorIndexOfTaskTemplateId))
                {
                    _result.taskTemplateId = null;
                }
                else
                {
                    _result.taskTemplateId = _cursor.getString(_cursorIndexOfTaskTemplateId);
                }
                // Status columns go straight into ints; the model defines EXECUTED as 2,
                // NOT_EXECUTED as 1 and UNKNOWN as 0 for these values.
                _result.executed = _cursor.getInt(_cursorIndexOfExecuted);
                _result.executedSynced = _cursor.getInt(_cursorIndexOfExecutedSynced);
                if (_cursor.isNull(_cursorIndexOfExecutor))
                {
                    _result.executor = null;
                }
                else
                {
                    _result.executor = _cursor.getString(_cursorIndexOfExecutor);
                }
                if (_cursor.isNull(_cursorIndexOfExecutorOrgStrLevelStr))
                {
                    _result.executorOrgStrLevel = null;
                }
                else
                {
                    _result.executorOrgStrLevel = _cursor.getString(_cursorIndexOfExecutorOrgStrLevelStr);
                }
                if (_cursor.isNull(_cursorIndexOfExecutionComment))
                {
                    _result.executionComment = null;
                }
                else
                {
                    _result.executionComment = _cursor.getString(_cursorIndexOfExecutionComment);
                }
                // The date stays as the raw double the column holds, with no conversion here.
                _result.executionDate = _cursor.getDouble(_cursorIndexOfExecutionDate);
                // Confirmation uses the reverse numbering, where CONFIRMED is 1 and NOT_CONFIRMED
                // is 2.
                _result.confirmed = _cursor.getInt(_cursorIndexOfConfirmed);
                if (_cursor.isNull(_cursorIndexOfConfirmator))
                {
                    _result.confirmator = null;
                }
                else
                {
                    _result.confirmator = _cursor.getString(_cursorIndexOfConfirmator);
                }
                if (_cursor.isNull(_cursorIndexOfConfirmatorOrgStrLevelStr))
                {
                    _result.confirmatorOrgStrLevel = null;
                }
                else
                {
                    _result.confirmatorOrgStrLevel = _cursor.getString(_cursorIndexOfConfirmatorOrgStrLevelStr);
                }
                if (_cursor.isNull(_cursorIndexOfConfirmComment))
                {
                    _result.confirmationComment = null;
                }
                else
                {
                    _result.confirmationComment = _cursor.getString(_cursorIndexOfConfirmComment);
                }
                _result.confirmationDate = _cursor.getDouble(_cursorIndexOfConfirmationDate);
                // actualAmount is the only numeric field checked for NULL, so the model can tell a
                // missing amount from 0.0.
                if (_cursor.isNull(_cursorIndexOfActualAmount))
                {
                    _result.actualAmount = null;
                }
                else
                {
                    _result.actualAmount = _cursor.getDouble(_cursorIndexOfActualAmount);
                }
                _result.syncStatus = _cursor.getInt(_cursorIndexOfSyncStatus);
                // Read without a null check into a primitive int; the model's NO_INCOMPLETE_REASON
                // is 0.
                _result.incompleteReasonID = _cursor.getInt(_cursorIndexOfIncompleteReason);
                return _result;
            }
            else
            {
                return null;
            }
        }
        finally
        {
            // Closed in finally, whether a model or null is returned.
            if (_cursor != null)
            {
                _cursor.close();
            }
        }
    }
}
