/*
 * Builds a read-only list of DocumentModel objects from a caller-supplied SQL query, one object
 * per result row. getDocumentList rejects the query if a colon-wrapped placeholder is still in it,
 * runs it through MainDbProvider and resolves all 27 expected columns to indices once. It then
 * walks the cursor, reading text columns with a null check, numeric columns directly, and flag
 * columns as longs turned into booleans. The cursor is closed in finally, so it is released even
 * when a read fails.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class DocumentDao_Impl extends DocumentDao {
  @Override
  public List<DocumentModel> getDocumentList(final String queryOutlet) {
    // Stops SQL that still holds an unsubstituted token: text containing ':abc:' fails with
    // IllegalArgumentException. A time such as '12:30:00' does not match, because the character
    // after a colon must be a letter.
    if(queryOutlet.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    // The query text is used exactly as given, so any value substitution must already be done by
    // the caller.
    final Cursor _cursor = MainDbProvider.query(queryOutlet);
    try {
      final List<DocumentModel> _result = new ArrayList<DocumentModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Column order in the result does not matter, since every value is read through these
      // indices; the _ID column is the one stored as mOrderNo.
      final int _cursorIndexOfMOrderNo = MainDbProvider.getColumnIndex(_columnNames, "_ID");
      final int _cursorIndexOfMSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
      final int _cursorIndexOfMActionDate = MainDbProvider.getColumnIndex(_columnNames, "ActionDate");
      final int _cursorIndexOfMIsPayed = MainDbProvider.getColumnIndex(_columnNames, "IsPayed");
      final int _cursorIndexOfMIsPrintable = MainDbProvider.getColumnIndex(_columnNames, "isPrintable");
      final int _cursorIndexOfMHasOrder = MainDbProvider.getColumnIndex(_columnNames, "HasOrder");
      final int _cursorIndexOfMVatCalcMode = MainDbProvider.getColumnIndex(_columnNames, "VatCalcMode");
      final int _cursorIndexOfMCurrencyShortName = MainDbProvider.getColumnIndex(_columnNames, "CurrencyShortName");
      final int _cursorIndexOfMIsOrderReturn = MainDbProvider.getColumnIndex(_columnNames, "IsOrderReturn");
      final int _cursorIndexOfMExecutionDate = MainDbProvider.getColumnIndex(_columnNames, "ExecutionDate");
      final int _cursorIndexOfMPayedAmountSum = MainDbProvider.getColumnIndex(_columnNames, "PayedAmountSum");
      final int _cursorIndexOfMDocumentSumInclVat = MainDbProvider.getColumnIndex(_columnNames, "DocumentSumInclVat");
      final int _cursorIndexOfMIsFullyPayed = MainDbProvider.getColumnIndex(_columnNames, "IsFullyPayed");
      final int _cursorIndexOfMIsVisitDraft = MainDbProvider.getColumnIndex(_columnNames, "IsVisitDraft");
      final int _cursorIndexOfMPayFormName = MainDbProvider.getColumnIndex(_columnNames, "PayFormName");
      final int _cursorIndexOfMOrderTypeName = MainDbProvider.getColumnIndex(_columnNames, "OrderTypeName");
      final int _cursorIndexOfMResponsiblePerson = MainDbProvider.getColumnIndex(_columnNames, "ResponsiblePerson");
      final int _cursorIndexOfMOperationName = MainDbProvider.getColumnIndex(_columnNames, "OperationName");
      final int _cursorIndexOfMDenialName = MainDbProvider.getColumnIndex(_columnNames, "DenialName");
      final int _cursorIndexOfIsDraft = MainDbProvider.getColumnIndex(_columnNames, "IsDraft");
      final int _cursorIndexOfDraftId = MainDbProvider.getColumnIndex(_columnNames, "DraftId");
      final int _cursorIndexOfDraftName = MainDbProvider.getColumnIndex(_columnNames, "DraftName");
      final int _cursorIndexOfMIsTaxFormPrinted = MainDbProvider.getColumnIndex(_columnNames, "IsTaxFormPrinted");
      final int _cursorIndexOfMEdit = MainDbProvider.getColumnIndex(_columnNames, "Edit");
      final int _cursorIndexOfMVanReturnAllowed = MainDbProvider.getColumnIndex(_columnNames, "VanReturnAllowed");
      final int _cursorIndexOfMHasVanReturnOrder = MainDbProvider.getColumnIndex(_columnNames, "HasVanReturnOrder");
      final int _cursorIndexOfMCanBeMarked = MainDbProvider.getColumnIndex(_columnNames, "canBeMarked");
      // moveToNext starts before the first row and returns false after the last, so an empty
      // result skips the loop entirely.
      while (_cursor.moveToNext()) {
        final DocumentModel _item;
        _item = new DocumentModel();
        // mOrderNo and mSyncStatus are read as primitives with no isNull check, unlike the text
        // columns.
        _item.mOrderNo = _cursor.getLong(_cursorIndexOfMOrderNo);
        _item.mSyncStatus = _cursor.getInt(_cursorIndexOfMSyncStatus);
        if (_cursor.isNull(_cursorIndexOfMActionDate)) {
          _item.mActionDate = null;
        } else {
          _item.mActionDate = _cursor.getString(_cursorIndexOfMActionDate);
        }
        final long _tmp;
        _tmp = _cursor.getLong(_cursorIndexOfMIsPayed);
        // Flags are read as long and compared to zero: a stored 1 gives true, 0 gives false, and
        // any other nonzero value such as 5 also gives true.
        _item.mIsPayed = _tmp != 0;
        final long _tmp_1;
        _tmp_1 = _cursor.getLong(_cursorIndexOfMIsPrintable);
        _item.mIsPrintable = _tmp_1 != 0;
        final long _tmp_2;
        _tmp_2 = _cursor.getLong(_cursorIndexOfMHasOrder);
        _item.mHasOrder = _tmp_2 != 0;
        // mVatCalcMode stays an int code and is not mapped to a flag.
        _item.mVatCalcMode = _cursor.getInt(_cursorIndexOfMVatCalcMode);
        if (_cursor.isNull(_cursorIndexOfMCurrencyShortName)) {
          _item.mCurrencyShortName = null;
        } else {
          _item.mCurrencyShortName = _cursor.getString(_cursorIndexOfMCurrencyShortName);
        }
        final long _tmp_3;
        _tmp_3 = _cursor.getLong(_cursorIndexOfMIsOrderReturn);
        _item.mIsOrderReturn = _tmp_3 != 0;
        if (_cursor.isNull(_cursorIndexOfMExecutionDate)) {
          _item.mExecutionDate = null;
        } else {
          _item.mExecutionDate = _cursor.getString(_cursorIndexOfMExecutionDate);
        }
        // Both amounts are read as doubles, so an integer sum such as 150 arrives as 150.0.
        // mIsFullyPayed below is a separate stored flag and is not compared here against these two
        // sums.
        _item.mPayedAmountSum = _cursor.getDouble(_cursorIndexOfMPayedAmountSum);
        _item.mDocumentSumInclVat = _cursor.getDouble(_cursorIndexOfMDocumentSumInclVat);
        final long _tmp_4;
        _tmp_4 = _cursor.getLong(_cursorIndexOfMIsFullyPayed);
        _item.mIsFullyPayed = _tmp_4 != 0;
        final long _tmp_5;
        _tmp_5 = _cursor.getLong(_cursorIndexOfMIsVisitDraft);
        _item.mIsVisitDraft = _tmp_5 != 0;
        if (_cursor.isNull(_cursorIndexOfMPayFormName)) {
          _item.mPayFormName = null;
        } else {
          _item.mPayFormName = _cursor.getString(_cursorIndexOfMPayFormName);
        }
        if (_cursor.isNull(_cursorIndexOfMOrderTypeName)) {
          _item.mOrderTypeName = null;
        } else {
          _item.mOrderTypeName = _cursor.getString(_cursorIndexOfMOrderTypeName);
        }
        if (_cursor.isNull(_cursorIndexOfMResponsiblePerson)) {
          _item.mResponsiblePerson = null;
        } else {
          _item.mResponsiblePerson = _cursor.getString(_cursorIndexOfMResponsiblePerson);
        }
        if (_cursor.isNull(_cursorIndexOfMOperationName)) {
          _item.mOperationName = null;
        } else {
          _item.mOperationName = _cursor.getString(_cursorIndexOfMOperationName);
        }
        if (_cursor.isNull(_cursorIndexOfMDenialName)) {
          _item.mDenialName = null;
        } else {
          _item.mDenialName = _cursor.getString(_cursorIndexOfMDenialName);
        }
        final long _tmp_6;
        _tmp_6 = _cursor.getLong(_cursorIndexOfIsDraft);
        // The draft fields are filled independently: isDraft comes from its own flag column, and
        // draftId or draftName can still be null when isDraft is true.
        _item.isDraft = _tmp_6 != 0;
        if (_cursor.isNull(_cursorIndexOfDraftId)) {
          _item.draftId = null;
        } else {
          _item.draftId = _cursor.getString(_cursorIndexOfDraftId);
        }
        if (_cursor.isNull(_cursorIndexOfDraftName)) {
          _item.draftName = null;
        } else {
          _item.draftName = _cursor.getString(_cursorIndexOfDraftName);
        }
        final long _tmp_7;
        _tmp_7 = _cursor.getLong(_cursorIndexOfMIsTaxFormPrinted);
        _item.mIsTaxFormPrinted = _tmp_7 != 0;
        final long _tmp_8;
        _tmp_8 = _cursor.getLong(_cursorIndexOfMEdit);
        _item.mEdit = _tmp_8 != 0;
        final long _tmp_9;
        _tmp_9 = _cursor.getLong(_cursorIndexOfMVanReturnAllowed);
        _item.mVanReturnAllowed = _tmp_9 != 0;
        final long _tmp_10;
        _tmp_10 = _cursor.getLong(_cursorIndexOfMHasVanReturnOrder);
        _item.mHasVanReturnOrder = _tmp_10 != 0;
        final long _tmp_11;
        _tmp_11 = _cursor.getLong(_cursorIndexOfMCanBeMarked);
        _item.mCanBeMarked = _tmp_11 != 0;
        // Each row gets its own DocumentModel, so the list holds one object per row in cursor
        // order.
        _result.add(_item);
      }
      // With no rows the result is an empty list; the returned view rejects add and remove with
      // UnsupportedOperationException.
      return Collections.unmodifiableList(_result);
    } finally {
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }
}
