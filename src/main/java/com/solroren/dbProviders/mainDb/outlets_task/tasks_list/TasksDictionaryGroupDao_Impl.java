/*
 * Runs a caller-built SQL string against the main database and turns each result row into a
 * TasksDictionaryGroupModel, returning them as a read-only list. A query that still holds a
 * colon-wrapped placeholder is rejected first. The query then runs through MainDbProvider.query
 * inside try-with-resources, so the cursor closes on every exit path, including an exception
 * thrown while mapping. Column positions are resolved once from the cursor's column names, and the
 * loop then copies each row into a fresh model.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Package-private implementation with no fields, so each call depends only on its query argument
 * and the cursor it opens.
 */
final class TasksDictionaryGroupDao_Impl extends TasksDictionaryGroupDao {

    /**
     * Returns an unmodifiable list in cursor row order; a query with no rows yields an empty list
     * rather than null, and a null query fails with NullPointerException at the matches call
     * before any database access.
     */
    @Override
    public List<TasksDictionaryGroupModel> getTasksDictionaryGroups(String query) {
        // Replacement Condition Checker:
        boolean haveUnmetConditions = query.matches(".*:[A-Za-z]\\w+:.*");
        // String.matches must match the whole query, so the pattern looks for a colon, a letter,
        // at least one more word character and a closing colon anywhere inside it; WHERE Ol_Id =
        // :olId: matches and throws, while 12:30:45 does not, since a digit follows the first
        // colon, and :a: passes because it holds only one character.
        if (haveUnmetConditions) {
            throw new IllegalArgumentException("There is an unmet replacement condition");
        }

        // Run main query:
        try (Cursor cursor = MainDbProvider.query(query)) {
            // Map cursor to object:
            List<TasksDictionaryGroupModel> itemList = new ArrayList<>();
            int _indexMTaskTemplateId, _indexMOlId, _indexMName, _indexMSource, _indexMChildCount,
                    _indexMExecutionObligation, _indexMOwnerOrAddress, _indexIsOwner, _indexIsNew,
                    _indexMExecutedCount, _indexMNotExecutedCount, _indexMHasContent, _indexMTaskType,
                    _indexMStartDate, _indexMEndDate, _indexMLastSold;

            // Try to read column names only from column names list:
            String[] columnNames = cursor.getColumnNames();
            // Indices come from these column name strings, so the SELECT must alias its columns to
            // them, for instance childCount, Executed and NotExecuted.
            _indexMTaskTemplateId = MainDbProvider.getColumnIndex(columnNames, "TaskTemplateId");
            _indexMOlId = MainDbProvider.getColumnIndex(columnNames, "Ol_Id");
            _indexMName = MainDbProvider.getColumnIndex(columnNames, "Name");
            _indexMSource = MainDbProvider.getColumnIndex(columnNames, "Source");
            _indexMChildCount = MainDbProvider.getColumnIndex(columnNames, "childCount");
            _indexMExecutionObligation = MainDbProvider.getColumnIndex(columnNames, "ExecutionObligation");
            _indexMOwnerOrAddress = MainDbProvider.getColumnIndex(columnNames, "OwnerOrAddress");
            _indexIsOwner = MainDbProvider.getColumnIndex(columnNames, "isOwner");
            _indexIsNew = MainDbProvider.getColumnIndex(columnNames, "isNew");
            _indexMExecutedCount = MainDbProvider.getColumnIndex(columnNames, "Executed");
            _indexMNotExecutedCount = MainDbProvider.getColumnIndex(columnNames, "NotExecuted");
            _indexMHasContent = MainDbProvider.getColumnIndex(columnNames, "HasContent");
            _indexMTaskType = MainDbProvider.getColumnIndex(columnNames, "TaskType");
            _indexMStartDate = MainDbProvider.getColumnIndex(columnNames, "StartDate");
            _indexMEndDate = MainDbProvider.getColumnIndex(columnNames, "EndDate");
            _indexMLastSold = MainDbProvider.getColumnIndex(columnNames, "LastSold");

            // The cursor starts before the first row, so moveToNext reaches row one first and ends
            // the loop after the last row. isOwner, isNew and mHasContent count any non-zero value
            // as true, so 2 gives true and 0 gives false. mSource, the two counts and mLastSold
            // have no isNull check, so SQL NULL is not kept as null for them.
            while (cursor.moveToNext()) {
                // Instantiate object and set values:
                TasksDictionaryGroupModel item = new TasksDictionaryGroupModel();

                // Set value to mTaskTemplateId:
                item.mTaskTemplateId = cursor.isNull(_indexMTaskTemplateId) ? null : cursor.getString(_indexMTaskTemplateId);

                // Set value to mOlId:
                item.mOlId = cursor.isNull(_indexMOlId) ? null : cursor.getLong(_indexMOlId);

                // Set value to mName:
                item.mName = cursor.isNull(_indexMName) ? null : cursor.getString(_indexMName);

                // Set value to mSource:
                item.mSource = cursor.getInt(_indexMSource);

                // Set value to mChildCount:
                item.mChildCount = cursor.isNull(_indexMChildCount) ? null : cursor.getInt(_indexMChildCount);

                // Set value to mExecutionObligation:
                item.mExecutionObligation = cursor.isNull(_indexMExecutionObligation) ? null : cursor.getInt(_indexMExecutionObligation);

                // Set value to mOwnerOrAddress:
                item.mOwnerOrAddress = cursor.isNull(_indexMOwnerOrAddress) ? null : cursor.getString(_indexMOwnerOrAddress);

                // Set value to isOwner:
                item.isOwner = cursor.getLong(_indexIsOwner) != 0;

                // Set value to isNew:
                item.isNew = cursor.getLong(_indexIsNew) != 0;

                // Set value to mExecutedCount:
                item.mExecutedCount = cursor.getInt(_indexMExecutedCount);

                // Set value to mNotExecutedCount:
                item.mNotExecutedCount = cursor.getInt(_indexMNotExecutedCount);

                // Set value to mHasContent:
                item.mHasContent = cursor.getLong(_indexMHasContent) != 0;

                // Set value to mTaskType:
                item.mTaskType = cursor.isNull(_indexMTaskType) ? null : cursor.getString(_indexMTaskType);

                // Set value to mStartDate:
                item.mStartDate = cursor.isNull(_indexMStartDate) ? null : cursor.getString(_indexMStartDate);

                // Set value to mEndDate:
                item.mEndDate = cursor.isNull(_indexMEndDate) ? null : cursor.getString(_indexMEndDate);

                // Set value to mLastSold:
                item.mLastSold = cursor.getInt(_indexMLastSold);

                // Rows are appended in cursor order, and the list is wrapped as unmodifiable only
                // after the loop, so callers cannot add or remove items.
                itemList.add(item);
            }

            // Return merged list:
            return Collections.unmodifiableList(itemList);
        }
    }
}
