/*
 * Reads journal template rows from a caller-supplied SQL query into a read-only list of
 * JournalTemplateModel objects. getJournalModelList rejects a query with a leftover colon-wrapped
 * placeholder, runs it through MainDbProvider, maps the ten expected columns to indices once, and
 * copies each row into a fresh model. The cursor is closed in finally, so a failed read still
 * releases it.
 */
package com.solroren.dbProviders.mainDb.SWE.journal;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class JournalTemplateDao_Impl extends JournalTemplateDao {
  @Override
  public List<JournalTemplateModel> getJournalModelList(final String query) {
    // The whole text is checked: 'x = :t1:' matches and throws IllegalArgumentException. 'x = :1:'
    // passes, because the character after the opening colon must be a letter and at least one more
    // word character must follow it.
    if(query.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(query);
    try {
      final List<JournalTemplateModel> _result = new ArrayList<JournalTemplateModel>();
      final String[] _columnNames = _cursor.getColumnNames();
      // Indices are resolved once from the result's column names; the Name column fills
      // mTemplateName.
      final int _cursorIndexOfMTemplateId = MainDbProvider.getColumnIndex(_columnNames, "Template_Id");
      final int _cursorIndexOfMTemplateName = MainDbProvider.getColumnIndex(_columnNames, "Name");
      final int _cursorIndexOfMCreatedDate = MainDbProvider.getColumnIndex(_columnNames, "CreatedDate");
      final int _cursorIndexOfMVatSum = MainDbProvider.getColumnIndex(_columnNames, "VatSum");
      final int _cursorIndexOfMExecutionDate = MainDbProvider.getColumnIndex(_columnNames, "ExecutionDate");
      final int _cursorIndexOfMCurrencyName = MainDbProvider.getColumnIndex(_columnNames, "CurrencyName");
      final int _cursorIndexOfMOrderTypeName = MainDbProvider.getColumnIndex(_columnNames, "OrderTypeName");
      final int _cursorIndexOfMPayFormName = MainDbProvider.getColumnIndex(_columnNames, "PayFormName");
      final int _cursorIndexOfMResponsiblePerson = MainDbProvider.getColumnIndex(_columnNames, "ResponsiblePerson");
      final int _cursorIndexOfMOperationName = MainDbProvider.getColumnIndex(_columnNames, "OperationName");
      while (_cursor.moveToNext()) {
        final JournalTemplateModel _item;
        _item = new JournalTemplateModel();
        // Every text column is copied with an explicit isNull check, so a NULL value becomes a
        // null field.
        if (_cursor.isNull(_cursorIndexOfMTemplateId)) {
          _item.mTemplateId = null;
        } else {
          _item.mTemplateId = _cursor.getString(_cursorIndexOfMTemplateId);
        }
        if (_cursor.isNull(_cursorIndexOfMTemplateName)) {
          _item.mTemplateName = null;
        } else {
          _item.mTemplateName = _cursor.getString(_cursorIndexOfMTemplateName);
        }
        if (_cursor.isNull(_cursorIndexOfMCreatedDate)) {
          _item.mCreatedDate = null;
        } else {
          _item.mCreatedDate = _cursor.getString(_cursorIndexOfMCreatedDate);
        }
        // mVatSum is the only numeric column and is read as a double without an isNull check.
        _item.mVatSum = _cursor.getDouble(_cursorIndexOfMVatSum);
        if (_cursor.isNull(_cursorIndexOfMExecutionDate)) {
          _item.mExecutionDate = null;
        } else {
          _item.mExecutionDate = _cursor.getString(_cursorIndexOfMExecutionDate);
        }
        if (_cursor.isNull(_cursorIndexOfMCurrencyName)) {
          _item.mCurrencyName = null;
        } else {
          _item.mCurrencyName = _cursor.getString(_cursorIndexOfMCurrencyName);
        }
        if (_cursor.isNull(_cursorIndexOfMOrderTypeName)) {
          _item.mOrderTypeName = null;
        } else {
          _item.mOrderTypeName = _cursor.getString(_cursorIndexOfMOrderTypeName);
        }
        if (_cursor.isNull(_cursorIndexOfMPayFormName)) {
          _item.mPayFormName = null;
        } else {
          _item.mPayFormName = _cursor.getString(_cursorIndexOfMPayFormName);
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
        // One new model is created per row and added in cursor order.
        _result.add(_item);
      }
      // An empty cursor yields an empty list, and callers cannot change the returned view.
      return Collections.unmodifiableList(_result);
    } finally {
      if (_cursor != null) {
        _cursor.close();
      }
    }
  }
}
