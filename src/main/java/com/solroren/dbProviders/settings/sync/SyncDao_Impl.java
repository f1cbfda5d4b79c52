/*
 * Reads sync-session rows and their related sync tasks through SettingsDbProvider.query and copies
 * each cursor row into a SyncTaskEntity. getSyncTaskEntities and getSyncTaskEntity run the same
 * SQL for one task id and category, returning all rows or only the first; getSyncAllTaskEntities
 * lists every task of a category. Each method resolves column positions by name with
 * MainDbProvider.getColumnIndex once, maps rows field by field, and closes the cursor in a finally
 * block. Lists are returned wrapped as unmodifiable views.
 */
package com.solroren.dbProviders.settings.sync;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class SyncDao_Impl extends SyncDao {
    @Override
    public List<SyncTaskEntity> getSyncTaskEntities(String taskId, String db) {
        // ?1 is the task id and ?2 the category, each used twice. The subquery keeps at most one
        // syncTasks row for that pair, and the LEFT JOIN attaches it to every sync row of the
        // category, or leaves its columns NULL when there is none. With sync rows sessNo 1 and 2
        // and one matching task, two entities come back, both carrying that task's errorTag,
        // error, inPause and priority. showAllTask is the constant 0 and taskId the constant NULL.
        Cursor _cursor = SettingsDbProvider.query("SELECT s.sessNo sessNo, s.Status Status, st.errorTag errorTag, st.error error, st.inPause inPause, 0 showAllTask, null taskId, st.priority priority FROM sync s LEFT JOIN (SELECT errorTag, error, inPause, category, taskId, priority FROM syncTasks WHERE taskId = ?1 AND category = ?2 LIMIT 1) st ON st.taskId = ?1 AND st.category = s.db WHERE s.db = ?2 ORDER BY s.sessNo ", taskId, db);
        try {
            List<SyncTaskEntity> _result = new ArrayList<>();
            String[] columnNames = _cursor.getColumnNames();
            // Positions are looked up once from the result's column names using the aliases the
            // SQL gives, so renaming an alias in the query needs the matching string here.
            int _cursorIndexOfSessNo = MainDbProvider.getColumnIndex(columnNames, "sessNo");
            int _cursorIndexOfErrorTag = MainDbProvider.getColumnIndex(columnNames, "errorTag");
            int _cursorIndexOfError = MainDbProvider.getColumnIndex(columnNames, "error");
            int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(columnNames, "Status");
            int _cursorIndexOfInPause = MainDbProvider.getColumnIndex(columnNames, "inPause");
            int _cursorIndexOfShowAllTask = MainDbProvider.getColumnIndex(columnNames, "showAllTask");
            int _cursorIndexOfTaskId = MainDbProvider.getColumnIndex(columnNames, "taskId");
            int _cursorIndexOfPriority = MainDbProvider.getColumnIndex(columnNames, "priority");
            while (_cursor.moveToNext()) {
                SyncTaskEntity _item = new SyncTaskEntity();
                _item.sessNo = _cursor.getInt(_cursorIndexOfSessNo);
                String tmpErrorTag;
                // errorTag is NULL whenever no task row was joined, so it is read only after the
                // null test.
                if (_cursor.isNull(_cursorIndexOfErrorTag)) {
                    tmpErrorTag = null;
                } else {
                    tmpErrorTag = _cursor.getString(_cursorIndexOfErrorTag);
                }
                _item.errorTag = tmpErrorTag;
                byte[] tmpError;
                if (_cursor.isNull(_cursorIndexOfError)) {
                    tmpError = null;
                } else {
                    tmpError = _cursor.getBlob(_cursorIndexOfError);
                }
                _item.error = tmpError;
                _item.Status = _cursor.getInt(_cursorIndexOfStatus);
                // inPause and showAllTask are stored as integers, and any nonzero value maps to
                // true.
                boolean tmpInPause = _cursor.getLong(_cursorIndexOfInPause) != 0;
                _item.inPause = tmpInPause;
                boolean tmpShowAllTask = _cursor.getLong(_cursorIndexOfShowAllTask) != 0;
                _item.showAllTask = tmpShowAllTask;
                String tmpTaskId;
                // In this query taskId is always NULL, so this branch leaves the field null.
                if (_cursor.isNull(_cursorIndexOfTaskId)) {
                    tmpTaskId = null;
                } else {
                    tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
                }
                _item.taskId = tmpTaskId;
                _item.priority = _cursor.getInt(_cursorIndexOfPriority);
                _result.add(_item);
            }
            // Callers get a read-only view; a category with no sync rows gives an empty list, not
            // null.
            return Collections.unmodifiableList(_result);
        } finally {
            // The cursor is closed even when mapping a row throws, so no database cursor is left
            // open.
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    @Override
    public SyncTaskEntity getSyncTaskEntity(String taskId, String db) {
        Object[] args = {taskId, db};
        // Same SQL and argument order as getSyncTaskEntities, with the arguments passed as an
        // array.
        Cursor _cursor = SettingsDbProvider.query("SELECT s.sessNo sessNo, s.Status Status, st.errorTag errorTag, st.error error, st.inPause inPause, 0 showAllTask, null taskId, st.priority priority FROM sync s LEFT JOIN (SELECT errorTag, error, inPause, category, taskId, priority FROM syncTasks WHERE taskId = ?1 AND category = ?2 LIMIT 1) st ON st.taskId = ?1 AND st.category = s.db WHERE s.db = ?2 ORDER BY s.sessNo ", args);
        try {
            // Only the first row is mapped, which after ORDER BY s.sessNo is the lowest session
            // number; a category with no sync rows returns null.
            if (_cursor.moveToFirst()) {
                String[] columnNames = _cursor.getColumnNames();
                int _cursorIndexOfSessNo = MainDbProvider.getColumnIndex(columnNames, "sessNo");
                int _cursorIndexOfErrorTag = MainDbProvider.getColumnIndex(columnNames, "errorTag");
                int _cursorIndexOfError = MainDbProvider.getColumnIndex(columnNames, "error");
                int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(columnNames, "Status");
                int _cursorIndexOfInPause = MainDbProvider.getColumnIndex(columnNames, "inPause");
                int _cursorIndexOfShowAllTask = MainDbProvider.getColumnIndex(columnNames, "showAllTask");
                int _cursorIndexOfTaskId = MainDbProvider.getColumnIndex(columnNames, "taskId");
                int _cursorIndexOfPriority = MainDbProvider.getColumnIndex(columnNames, "priority");
                SyncTaskEntity _result = new SyncTaskEntity();
                _result.sessNo = _cursor.getInt(_cursorIndexOfSessNo);
                String tmpErrorTag;
                if (_cursor.isNull(_cursorIndexOfErrorTag)) {
                    tmpErrorTag = null;
                } else {
                    tmpErrorTag = _cursor.getString(_cursorIndexOfErrorTag);
                }
                _result.errorTag = tmpErrorTag;
                byte[] tmpError;
                if (_cursor.isNull(_cursorIndexOfError)) {
                    tmpError = null;
                } else {
                    tmpError = _cursor.getBlob(_cursorIndexOfError);
                }
                _result.error = tmpError;
                _result.Status = _cursor.getInt(_cursorIndexOfStatus);
                boolean tmpInPause = _cursor.getLong(_cursorIndexOfInPause) != 0;
                _result.inPause = tmpInPause;
                boolean tmpShowAllTask = _cursor.getLong(_cursorIndexOfShowAllTask) != 0;
                // Always false here, since the query selects the constant 0.
                _result.showAllTask = tmpShowAllTask;
                String tmpTaskId;
                if (_cursor.isNull(_cursorIndexOfTaskId)) {
                    tmpTaskId = null;
                } else {
                    tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
                }
                _result.taskId = tmpTaskId;
                _result.priority = _cursor.getInt(_cursorIndexOfPriority);
                return _result;
            }
            return null;
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }

    @Override
    public List<SyncTaskEntity> getSyncAllTaskEntities(String db) {
        // Starts from syncTasks instead, so every task of the category appears, ordered by
        // priority, with showAllTask fixed at 1 and its real taskId. The LEFT JOIN repeats a task
        // once per sync row of the same category and leaves sessNo and Status NULL when the
        // category has no sync row.
        Cursor _cursor = SettingsDbProvider.query("SELECT s.sessNo sessNo, s.Status Status, st.errorTag errorTag, st.error error, st.inPause inPause, 1 showAllTask, st.taskId taskId, st.priority FROM syncTasks st LEFT JOIN sync s ON s.db = st.category WHERE st.category = ?1 ORDER BY st.priority", db);
        try {
            List<SyncTaskEntity> _result = new ArrayList<>();
            String[] columnNames = _cursor.getColumnNames();
            int _cursorIndexOfSessNo = MainDbProvider.getColumnIndex(columnNames, "sessNo");
            int _cursorIndexOfErrorTag = MainDbProvider.getColumnIndex(columnNames, "errorTag");
            int _cursorIndexOfError = MainDbProvider.getColumnIndex(columnNames, "error");
            int _cursorIndexOfStatus = MainDbProvider.getColumnIndex(columnNames, "Status");
            int _cursorIndexOfInPause = MainDbProvider.getColumnIndex(columnNames, "inPause");
            int _cursorIndexOfShowAllTask = MainDbProvider.getColumnIndex(columnNames, "showAllTask");
            int _cursorIndexOfTaskId = MainDbProvider.getColumnIndex(columnNames, "taskId");
            int _cursorIndexOfPriority = MainDbProvider.getColumnIndex(columnNames, "priority");
            while (_cursor.moveToNext()) {
                SyncTaskEntity _item = new SyncTaskEntity();
                _item.sessNo = _cursor.getInt(_cursorIndexOfSessNo);
                String tmpErrorTag;
                if (_cursor.isNull(_cursorIndexOfErrorTag)) {
                    tmpErrorTag = null;
                } else {
                    tmpErrorTag = _cursor.getString(_cursorIndexOfErrorTag);
                }
                _item.errorTag = tmpErrorTag;
                byte[] tmpError;
                if (_cursor.isNull(_cursorIndexOfError)) {
                    tmpError = null;
                } else {
                    tmpError = _cursor.getBlob(_cursorIndexOfError);
                }
                _item.error = tmpError;
                _item.Status = _cursor.getInt(_cursorIndexOfStatus);
                boolean tmpInPause = _cursor.getLong(_cursorIndexOfInPause) != 0;
                _item.inPause = tmpInPause;
                // Always true here, from the constant 1 in the query.
                boolean tmpShowAllTask = _cursor.getLong(_cursorIndexOfShowAllTask) != 0;
                _item.showAllTask = tmpShowAllTask;
                String tmpTaskId;
                if (_cursor.isNull(_cursorIndexOfTaskId)) {
                    tmpTaskId = null;
                } else {
                    // Unlike the other two methods, taskId comes from the task row itself.
                    tmpTaskId = _cursor.getString(_cursorIndexOfTaskId);
                }
                _item.taskId = tmpTaskId;
                _item.priority = _cursor.getInt(_cursorIndexOfPriority);
                _result.add(_item);
            }
            // Read-only view; a category with no tasks gives an empty list.
            return Collections.unmodifiableList(_result);
        } finally {
            if (_cursor != null) {
                _cursor.close();
            }
        }
    }
}
