/*
 * Maps main-database query results into outlet task models in two shapes: a read-only list of
 * OutletTasksListModel rows, and a single OutletTaskTemplateModel. Both methods take finished SQL
 * text and refuse it if a :name: placeholder was left unreplaced. Both run it through
 * MainDbProvider.query and close the cursor in finally. The list method finds column positions
 * before looping over every row. The template method reads only the first row and returns null
 * when there is none. Column types differ between the two shapes: PlannedAmount is a float in the
 * list but text in the template, and dates are text in the list but doubles in the template.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The two methods share no state; each call opens and closes its own cursor.
 */
final class OutletTasksListDao_Impl extends OutletTasksListDao {

  /**
   * Returns one model per row in query order, or an empty read-only list. A null query throws
   * NullPointerException at the guard.
   */
  @Override
  public List<OutletTasksListModel> getOutletTasksList(String query) {
    // Leftover tokens like ":taskId:" are rejected, while a time such as "12:30:45" passes because
    // a token must begin with a letter.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    Cursor _cursor = MainDbProvider.query(query);
    try {
        List<OutletTasksListModel> _result;
        final String[] cursorColumnNames = _cursor.getColumnNames();
        // Every alias listed here must appear in the SELECT. The lookups happen once, before the
        // row loop, so each row needs only positional reads.
        final int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(cursorColumnNames, "TaskTemplateId");
        final int _cursorIndexOfMName = MainDbProvider.getColumnIndex(cursorColumnNames, "Name");
        final int _cursorIndexOfMDescription = MainDbProvider.getColumnIndex(cursorColumnNames, "Description");
        final int _cursorIndexOfMCreationDate = MainDbProvider.getColumnIndex(cursorColumnNames, "CreationDate");
        final int _cursorIndexOfIsExpired = MainDbProvider.getColumnIndex(cursorColumnNames, "DateExpired");
        final int _cursorIndexOfIsExecuted = MainDbProvider.getColumnIndex(cursorColumnNames, "Executed");
        final int _cursorIndexOfIsConfirmed = MainDbProvider.getColumnIndex(cursorColumnNames, "Confirmed");
        final int _cursorIndexOfMExecutionComment = MainDbProvider.getColumnIndex(cursorColumnNames, "ExecutionComment");
        final int _cursorIndexOfMConfirmationComment = MainDbProvider.getColumnIndex(cursorColumnNames, "ConfirmationComment");
        final int _cursorIndexOfMHasContent = MainDbProvider.getColumnIndex(cursorColumnNames, "HasContent");
        final int _cursorIndexOfMCanBeExecuted = MainDbProvider.getColumnIndex(cursorColumnNames, "CanBeExecuted");
        final int _cursorIndexOfMCanBeConfirmed = MainDbProvider.getColumnIndex(cursorColumnNames, "CanBeConfirmed");
        final int _cursorIndexOfMSyncStatus = MainDbProvider.getColumnIndex(cursorColumnNames, "SyncStatus");
        final int _cursorIndexOfMExecutedSynced = MainDbProvider.getColumnIndex(cursorColumnNames, "ExecutedSynced");
        final int _cursorIndexOfMStatus = MainDbProvider.getColumnIndex(cursorColumnNames, "Status");
        final int _cursorIndexOfMExecutionObligation = MainDbProvider.getColumnIndex(cursorColumnNames, "ExecutionObligation");
        final int _cursorIndexOfMActualAmount = MainDbProvider.getColumnIndex(cursorColumnNames, "ActualAmount");
        final int _cursorIndexOfMPlannedAmount = MainDbProvider.getColumnIndex(cursorColumnNames, "PlannedAmount");
        final int _cursorIndexOfIsNew = MainDbProvider.getColumnIndex(cursorColumnNames, "isNew");
        final int _cursorIndexOfMStatusChanged = MainDbProvider.getColumnIndex(cursorColumnNames, "StatusChanged");
        final int _cursorIndexOfMIncompleteByReason = MainDbProvider.getColumnIndex(cursorColumnNames, "IncompleteByReason");
        _result = new ArrayList<OutletTasksListModel>();
        while(_cursor.moveToNext()) {
          final OutletTasksListModel _item;
          _item = new OutletTasksListModel();
          _item.mTaskTemplateId = _cursor.isNull(_cursorIndexOfTaskTemplateId) ? null : _cursor.getString(_cursorIndexOfTaskTemplateId);
          _item.mName = _cursor.isNull(_cursorIndexOfMName) ? null : _cursor.getString(_cursorIndexOfMName);
          _item.mDescription = _cursor.isNull(_cursorIndexOfMDescription) ? null : _cursor.getString(_cursorIndexOfMDescription);
          // CreationDate is carried as text without parsing, so its format is whatever the query
          // returns, and SQL NULL stays null.
          _item.mCreationDate = _cursor.isNull(_cursorIndexOfMCreationDate) ? null : _cursor.getString(_cursorIndexOfMCreationDate);
          final long _tmp;
          _tmp = _cursor.getLong(_cursorIndexOfIsExpired);
          _item.isExpired = _tmp != 0;
          // Executed and Confirmed stay integers rather than being turned into flags.
          _item.isExecuted = _cursor.getInt(_cursorIndexOfIsExecuted);
          _item.isConfirmed = _cursor.getInt(_cursorIndexOfIsConfirmed);
          _item.mExecutionComment = _cursor.isNull(_cursorIndexOfMExecutionComment) ? null : _cursor.getString(_cursorIndexOfMExecutionComment);
          _item.mConfirmationComment = _cursor.isNull(_cursorIndexOfMConfirmationComment) ? null : _cursor.getString(_cursorIndexOfMConfirmationComment);
          final long _tmp_1;
          _tmp_1 = _cursor.getLong(_cursorIndexOfMHasContent);
          // Flags use the non-zero rule: 1 gives true and 0 gives false.
          _item.mHasContent = _tmp_1 != 0;
          final long _tmp_2;
          _tmp_2 = _cursor.getLong(_cursorIndexOfMCanBeExecuted);
          _item.mCanBeExecuted = _tmp_2 != 0;
          final long _tmp_3;
          _tmp_3 = _cursor.getLong(_cursorIndexOfMCanBeConfirmed);
          _item.mCanBeConfirmed = _tmp_3 != 0;
          _item.mSyncStatus = _cursor.getInt(_cursorIndexOfMSyncStatus);
          _item.mExecutedSynced = _cursor.getInt(_cursorIndexOfMExecutedSynced);
          _item.mStatus = _cursor.getInt(_cursorIndexOfMStatus);
          final Integer _tmp_4;
          // ExecutionObligation is the only nullable number in this row. SQL NULL becomes a null
          // Integer instead of 0, so unboxing it, as in int x = item.mExecutionObligation, throws
          // NullPointerException on such a row.
          if (_cursor.isNull(_cursorIndexOfMExecutionObligation)) {
            _tmp_4 = null;
          } else {
            _tmp_4 = _cursor.getInt(_cursorIndexOfMExecutionObligation);
          }
          _item.mExecutionObligation = _tmp_4;
          // Amounts are narrowed to float, which holds about seven significant decimal digits, so
          // a stored 12345678.9 comes back as 12345679.0f.
          _item.mActualAmount = _cursor.getFloat(_cursorIndexOfMActualAmount);
          _item.mPlannedAmount = _cursor.getFloat(_cursorIndexOfMPlannedAmount);
          final boolean _tmp_5;
          final long _tmp_6;
          _tmp_6 = _cursor.getLong(_cursorIndexOfIsNew);
          // isNew goes through an explicit boolean temporary but follows the same non-zero rule as
          // the other flags.
          _tmp_5 = _tmp_6 != 0;
          _item.isNew = _tmp_5;
          final boolean _tmp_7;
          final long _tmp_8;
          _tmp_8 = _cursor.getLong(_cursorIndexOfMStatusChanged);
          _tmp_7 = _tmp_8 != 0;
          // StatusChanged is a boolean in this model, whereas GroupModel and ItemModel keep the
          // same column as an int.
          _item.mStatusChanged = _tmp_7;
          final long _tmp_9;
          _tmp_9 = _cursor.getLong(_cursorIndexOfMIncompleteByReason);
          // A non-zero IncompleteByReason value marks the task incomplete for a reason; 0 leaves
          // the flag false.
          _item.mIncompleteByReason = _tmp_9 != 0;
          _result.add(_item);
        }
        // The returned list is read-only, so mutators throw UnsupportedOperationException.
        _result = Collections.unmodifiableList(_result);
      return _result;
    } finally {
      // finally closes the cursor whether mapping finished or threw partway through.
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }

  /**
   * Reads at most one template: the first row if there is one, otherwise null. Any further rows
   * are ignored, so which row is used depends on the query's ordering.
   */
  @Override
  public OutletTaskTemplateModel getOutletTaskTemplateModel(String query) {
    // Same placeholder guard as the list method; a null query throws NullPointerException here.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    Cursor _cursor = MainDbProvider.query(query);
    try {
        final OutletTaskTemplateModel _result;
        // moveToFirst returns false on an empty result, which is the case that yields null. Column
        // positions are resolved only after a row is known to exist.
        if(_cursor.moveToFirst()) {
          final String[] cursorColumnNames = _cursor.getColumnNames();
          final int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(cursorColumnNames, "TaskTemplateId");
          final int _cursorIndexOfMTitle = MainDbProvider.getColumnIndex(cursorColumnNames, "Title");
          final int _cursorIndexOfMDescription = MainDbProvider.getColumnIndex(cursorColumnNames, "Description");
          final int _cursorIndexOfMTaskDate = MainDbProvider.getColumnIndex(cursorColumnNames, "Date");
          final int _cursorIndexOfMStartDate = MainDbProvider.getColumnIndex(cursorColumnNames, "StartDate");
          final int _cursorIndexOfMEndDate = MainDbProvider.getColumnIndex(cursorColumnNames, "EndDate");
          final int _cursorIndexOfMStatus = MainDbProvider.getColumnIndex(cursorColumnNames, "Status");
          final int _cursorIndexOfMDayIndicator = MainDbProvider.getColumnIndex(cursorColumnNames, "DayIndicator");
          final int _cursorIndexOfMPlannedAmount = MainDbProvider.getColumnIndex(cursorColumnNames, "PlannedAmount");
          final int _cursorIndexOfMTaskSource = MainDbProvider.getColumnIndex(cursorColumnNames, "TaskSource");
          final int _cursorIndexOfMAuthor = MainDbProvider.getColumnIndex(cursorColumnNames, "Author");
          final int _cursorIndexOfMOrgStrLvl = MainDbProvider.getColumnIndex(cursorColumnNames, "OrgStrLvl");
          final int _cursorIndexOfMTaskType = MainDbProvider.getColumnIndex(cursorColumnNames, "TaskType");
          final int _cursorIndexOfMExecutionObligation = MainDbProvider.getColumnIndex(cursorColumnNames, "ExecutionObligation");
          _result = new OutletTaskTemplateModel();
          _result.mTaskTemplateId = _cursor.isNull(_cursorIndexOfTaskTemplateId) ? null : _cursor.getString(_cursorIndexOfTaskTemplateId);
          _result.mTitle = _cursor.isNull(_cursorIndexOfMTitle) ? null : _cursor.getString(_cursorIndexOfMTitle);
          _result.mDescription = _cursor.isNull(_cursorIndexOfMDescription) ? null : _cursor.getString(_cursorIndexOfMDescription);
          // Date columns are read as doubles, keeping any fractional part of the stored number,
          // unlike the list rows' text CreationDate.
          _result.mTaskDate = _cursor.getDouble(_cursorIndexOfMTaskDate);
          _result.mStartDate = _cursor.getDouble(_cursorIndexOfMStartDate);
          _result.mEndDate = _cursor.getDouble(_cursorIndexOfMEndDate);
          _result.mStatus = _cursor.getInt(_cursorIndexOfMStatus);
          final boolean _tmp;
          final long _tmp_1;
          _tmp_1 = _cursor.getLong(_cursorIndexOfMDayIndicator);
          // DayIndicator becomes true for any non-zero value and false only for 0.
          _tmp = _tmp_1 != 0;
          _result.mDayIndicator = _tmp;
          // PlannedAmount is read as text here, whereas getOutletTasksList reads a column of the
          // same name as a float.
          _result.mPlannedAmount = _cursor.isNull(_cursorIndexOfMPlannedAmount) ? null : _cursor.getString(_cursorIndexOfMPlannedAmount);
          _result.mTaskSource = _cursor.isNull(_cursorIndexOfMTaskSource) ? null : _cursor.getString(_cursorIndexOfMTaskSource);
          _result.mAuthor = _cursor.isNull(_cursorIndexOfMAuthor) ? null : _cursor.getString(_cursorIndexOfMAuthor);
          _result.mOrgStrLvl = _cursor.isNull(_cursorIndexOfMOrgStrLvl) ? null : _cursor.getString(_cursorIndexOfMOrgStrLvl);
          _result.mTaskType = _cursor.getInt(_cursorIndexOfMTaskType);
          // In this model ExecutionObligation is a plain int with no null branch, unlike the boxed
          // value in the list rows.
          _result.mExecutionObligation = _cursor.getInt(_cursorIndexOfMExecutionObligation);
        } else {
          _result = null;
        }
      // Holds the filled template, or null when the query returned no rows.
      return _result;
    } finally {
      if (_cursor != null) {
        // The cursor is closed here for both the found and the empty case.
        _cursor.close();
      }
    }
  }
}
