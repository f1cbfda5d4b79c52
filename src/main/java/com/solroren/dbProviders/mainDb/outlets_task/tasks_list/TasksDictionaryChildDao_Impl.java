/*
 * Maps the rows of a ready SQL query into TasksDictionaryChildModel objects and returns them as a
 * read-only list. The flow matches the other list mappers: refuse text with an unreplaced :name:
 * placeholder, run it, find each expected column's position once, then copy every row into a new
 * model. Text columns, including the start and end dates, keep SQL NULL as Java null. Numeric
 * columns are read as ints or a long, and flags become booleans by a non-zero test. The cursor is
 * closed in finally whether mapping succeeds or throws.
 */
package com.solroren.dbProviders.mainDb.outlets_task.tasks_list;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class TasksDictionaryChildDao_Impl extends TasksDictionaryChildDao {

  /**
   * Returns one model per row in query order, or an empty read-only list when there are no rows. A
   * null query throws NullPointerException at the guard.
   */
  @Override
  public List<TasksDictionaryChildModel> getTasksDictionaryChilds(String query) {
    // Rejects leftover tokens such as ":olId:"; text like "12:30:45" passes because a token must
    // start with a letter.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    Cursor _cursor = MainDbProvider.query(query);
    try {
        List<TasksDictionaryChildModel> _result;
        final String[] cursorColumnNames = _cursor.getColumnNames();
        // The SELECT must supply every alias below; positions are found once so the loop reads by
        // index.
        final int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(cursorColumnNames, "TaskTemplateId");
        final int _cursorIndexOfMOlId = MainDbProvider.getColumnIndex(cursorColumnNames, "OL_Id");
        final int _cursorIndexOfMName = MainDbProvider.getColumnIndex(cursorColumnNames, "Name");
        final int _cursorIndexOfMOwnerOrAddress = MainDbProvider.getColumnIndex(cursorColumnNames, "OwnerOrAddress");
        final int _cursorIndexOfIsExecuted = MainDbProvider.getColumnIndex(cursorColumnNames, "Executed");
        final int _cursorIndexOfIsConfirmed = MainDbProvider.getColumnIndex(cursorColumnNames, "Confirmed");
        final int _cursorIndexOfMExecutionComment = MainDbProvider.getColumnIndex(cursorColumnNames, "ExecutionComment");
        final int _cursorIndexOfMConfirmationComment = MainDbProvider.getColumnIndex(cursorColumnNames, "ConfirmationComment");
        final int _cursorIndexOfMHasContent = MainDbProvider.getColumnIndex(cursorColumnNames, "HasContent");
        final int _cursorIndexOfMExecutionObligation = MainDbProvider.getColumnIndex(cursorColumnNames, "ExecutionObligation");
        final int _cursorIndexOfIsOwner = MainDbProvider.getColumnIndex(cursorColumnNames, "isOwner");
        final int _cursorIndexOfIsNew = MainDbProvider.getColumnIndex(cursorColumnNames, "isNew");
        // mSource is filled from the TaskSource column and read as an int, while
        // getOutletTaskTemplateModel reads a column of the same name as text.
        final int _cursorIndexOfMSource = MainDbProvider.getColumnIndex(cursorColumnNames, "TaskSource");
        final int _cursorIndexOfMStartDate = MainDbProvider.getColumnIndex(cursorColumnNames, "StartDate");
        final int _cursorIndexOfMEndDate = MainDbProvider.getColumnIndex(cursorColumnNames, "EndDate");
        final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(cursorColumnNames, "LastSold");
        _result = new ArrayList<TasksDictionaryChildModel>();
        while(_cursor.moveToNext()) {
          final TasksDictionaryChildModel _item;
          _item = new TasksDictionaryChildModel();
          _item.mTaskTemplateId = _cursor.isNull(_cursorIndexOfTaskTemplateId) ? null : _cursor.getString(_cursorIndexOfTaskTemplateId);
          _item.mOlId = _cursor.getLong(_cursorIndexOfMOlId);
          _item.mName = _cursor.isNull(_cursorIndexOfMName) ? null : _cursor.getString(_cursorIndexOfMName);
          _item.mOwnerOrAddress = _cursor.isNull(_cursorIndexOfMOwnerOrAddress) ? null : _cursor.getString(_cursorIndexOfMOwnerOrAddress);
          // Executed and Confirmed are kept as raw integers, not flags.
          _item.isExecuted = _cursor.getInt(_cursorIndexOfIsExecuted);
          _item.isConfirmed = _cursor.getInt(_cursorIndexOfIsConfirmed);
          _item.mExecutionComment = _cursor.isNull(_cursorIndexOfMExecutionComment) ? null : _cursor.getString(_cursorIndexOfMExecutionComment);
          _item.mConfirmationComment = _cursor.isNull(_cursorIndexOfMConfirmationComment) ? null : _cursor.getString(_cursorIndexOfMConfirmationComment);
          final long _tmp;
          _tmp = _cursor.getLong(_cursorIndexOfMHasContent);
          // Non-zero test: a stored 1 gives true, 0 gives false, and other non-zero values also
          // give true.
          _item.mHasContent = _tmp != 0;
          _item.mExecutionObligation = _cursor.getInt(_cursorIndexOfMExecutionObligation);
          final long _tmp_1;
          _tmp_1 = _cursor.getLong(_cursorIndexOfIsOwner);
          _item.isOwner = _tmp_1 != 0;
          final long _tmp_2;
          _tmp_2 = _cursor.getLong(_cursorIndexOfIsNew);
          _item.isNew = _tmp_2 != 0;
          _item.mSource = _cursor.getInt(_cursorIndexOfMSource);
          // Start and end dates stay as query text; SQL NULL gives null rather than an empty
          // string.
          _item.mStartDate = _cursor.isNull(_cursorIndexOfMStartDate) ? null : _cursor.getString(_cursorIndexOfMStartDate);
          _item.mEndDate = _cursor.isNull(_cursorIndexOfMEndDate) ? null : _cursor.getString(_cursorIndexOfMEndDate);
          _item.mLastSold = _cursor.getInt(_cursorIndexOfMLastSold);
          _result.add(_item);
        }
        // The list is made read-only before return, so callers cannot add or remove rows.
        _result = Collections.unmodifiableList(_result);
      return _result;
    } finally {
      // finally releases the cursor on both the normal and the exceptional path.
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }
}
