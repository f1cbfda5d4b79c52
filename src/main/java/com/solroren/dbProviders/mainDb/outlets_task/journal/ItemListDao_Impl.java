/*
 * Runs a ready SQL query on the main database and turns every row into an ItemModel, collected
 * into a read-only list. The steps match the group query: reject leftover :name: placeholders,
 * find column positions once, walk the cursor row by row, and close it in finally. The row here is
 * wider. Execution and confirmation state stay as raw integers, several role and content flags
 * become booleans, and the expiry flag comes from the DateExpired column.
 */
package com.solroren.dbProviders.mainDb.outlets_task.journal;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ItemListDao_Impl extends ItemListDao {

  /**
   * Produces one ItemModel per cursor row, in the order the query returns them. No rows gives an
   * empty list, and a null query fails at the check with NullPointerException.
   */
  @Override
  public List<ItemModel> getItemsList(String query) {
    // Same placeholder guard: ":olId:" is rejected, while "10:15:00" is accepted because a token
    // must begin with a letter.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    Cursor _cursor = MainDbProvider.query(query);
    try {
        List<ItemModel> _result;
        final String[] cursorColumnNames = _cursor.getColumnNames();
        // The query must alias its columns exactly as named here. The field isExpired is filled
        // from "DateExpired" and isExecuted from "Executed", so the alias names and field names
        // differ.
        final int _cursorIndexOfTaskTemplateId = MainDbProvider.getColumnIndex(cursorColumnNames, "TaskTemplateId");
        final int _cursorIndexOfMName = MainDbProvider.getColumnIndex(cursorColumnNames, "Name");
        final int _cursorIndexOfMOLId = MainDbProvider.getColumnIndex(cursorColumnNames, "OL_Id");
        final int _cursorIndexOfMOLAddress = MainDbProvider.getColumnIndex(cursorColumnNames, "OLAddress");
        final int _cursorIndexOfIsExecuted = MainDbProvider.getColumnIndex(cursorColumnNames, "Executed");
        final int _cursorIndexOfIsConfirmed = MainDbProvider.getColumnIndex(cursorColumnNames, "Confirmed");
        final int _cursorIndexOfMExecutionComment = MainDbProvider.getColumnIndex(cursorColumnNames, "ExecutionComment");
        final int _cursorIndexOfMConfirmationComment = MainDbProvider.getColumnIndex(cursorColumnNames, "ConfirmationComment");
        final int _cursorIndexOfHasExecutionContent = MainDbProvider.getColumnIndex(cursorColumnNames, "HasExecutionContent");
        final int _cursorIndexOfIsExecutor = MainDbProvider.getColumnIndex(cursorColumnNames, "isExecutor");
        final int _cursorIndexOfIsConfirmator = MainDbProvider.getColumnIndex(cursorColumnNames, "isConfirmator");
        final int _cursorIndexOfMExecutionObligation = MainDbProvider.getColumnIndex(cursorColumnNames, "ExecutionObligation");
        final int _cursorIndexOfIsOwner = MainDbProvider.getColumnIndex(cursorColumnNames, "isOwner");
        final int _cursorIndexOfMStatus = MainDbProvider.getColumnIndex(cursorColumnNames, "Status");
        final int _cursorIndexOfIsExpired = MainDbProvider.getColumnIndex(cursorColumnNames, "DateExpired");
        final int _cursorIndexOfMStatusChanged = MainDbProvider.getColumnIndex(cursorColumnNames, "StatusChanged");
        final int _cursorIndexOfMLastSold = MainDbProvider.getColumnIndex(cursorColumnNames, "LastSold");
        _result = new ArrayList<ItemModel>();
        while(_cursor.moveToNext()) {
          final ItemModel _item;
          _item = new ItemModel();
          _item.mTaskTemplateId = _cursor.isNull(_cursorIndexOfTaskTemplateId) ? null : _cursor.getString(_cursorIndexOfTaskTemplateId);
          _item.mName = _cursor.isNull(_cursorIndexOfMName) ? null : _cursor.getString(_cursorIndexOfMName);
          _item.mOLId = _cursor.getLong(_cursorIndexOfMOLId);
          _item.mOLAddress = _cursor.isNull(_cursorIndexOfMOLAddress) ? null : _cursor.getString(_cursorIndexOfMOLAddress);
          // Executed and Confirmed are kept as plain ints rather than tested against zero, so
          // callers see whatever the column holds; a stored 2 stays 2.
          _item.isExecuted = _cursor.getInt(_cursorIndexOfIsExecuted);
          _item.isConfirmed = _cursor.getInt(_cursorIndexOfIsConfirmed);
          _item.mExecutionComment = _cursor.isNull(_cursorIndexOfMExecutionComment) ? null : _cursor.getString(_cursorIndexOfMExecutionComment);
          _item.mConfirmationComment = _cursor.isNull(_cursorIndexOfMConfirmationComment) ? null : _cursor.getString(_cursorIndexOfMConfirmationComment);
          final long _tmp;
          _tmp = _cursor.getLong(_cursorIndexOfHasExecutionContent);
          // Boolean fields use a non-zero test: a stored 1 gives true, 0 gives false, and any
          // other non-zero number also gives true.
          _item.hasExecutionContent = _tmp != 0;
          final long _tmp_1;
          _tmp_1 = _cursor.getLong(_cursorIndexOfIsExecutor);
          _item.isExecutor = _tmp_1 != 0;
          final long _tmp_2;
          _tmp_2 = _cursor.getLong(_cursorIndexOfIsConfirmator);
          _item.isConfirmator = _tmp_2 != 0;
          _item.mExecutionObligation = _cursor.getInt(_cursorIndexOfMExecutionObligation);
          final long _tmp_3;
          _tmp_3 = _cursor.getLong(_cursorIndexOfIsOwner);
          _item.isOwner = _tmp_3 != 0;
          _item.mStatus = _cursor.getInt(_cursorIndexOfMStatus);
          final long _tmp_4;
          _tmp_4 = _cursor.getLong(_cursorIndexOfIsExpired);
          // DateExpired becomes a flag by the same rule, so any non-zero value stored there marks
          // the item expired, and only 0 clears it.
          _item.isExpired = _tmp_4 != 0;
          _item.mStatusChanged = _cursor.getInt(_cursorIndexOfMStatusChanged);
          _item.mLastSold = _cursor.getInt(_cursorIndexOfMLastSold);
          _result.add(_item);
        }
        // Callers get a read-only view, so adding or removing elements throws
        // UnsupportedOperationException.
        _result = Collections.unmodifiableList(_result);
      return _result;
    } finally {
      // The finally block closes the cursor on a normal return and also when a read or the guard's
      // later steps throw.
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }
}
