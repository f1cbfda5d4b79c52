/*
 * Turns every row of a caller-supplied SQL query into a CopyDocumentModel and returns them as a
 * read-only list. The SQL is first checked against a colon-wrapped placeholder pattern and then
 * run through MainDbProvider. Column indexes are looked up once by name, the cursor is walked row
 * by row, and the cursor is closed in a finally block whatever happens.
 */
package com.solroren.dbProviders.mainDb.SWE.visit.document_pref;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds no fields, so each call works only from its sql argument.
 */
final class CopyDocumentDao_Impl extends CopyDocumentDao {

  @Override
  public List<CopyDocumentModel> getCopyDocumentList(String sql) {
    // Same guard as the summary lookups: SQL such as "... = :OlCardId:" is refused before any
    // query runs.
    if(sql.matches(".*:[A-Za-z]\\w+:.*")) {
      throw new IllegalArgumentException("There is an unmet replacement condition");
    }
    final Cursor _cursor = MainDbProvider.query(sql);
    try {
      final List<CopyDocumentModel> _result;
      final ArrayList<CopyDocumentModel> list = new ArrayList<CopyDocumentModel>();
      // Indexes are resolved once per call, before the loop, and this works even when the result
      // has no rows.
      final String[] _columnNames = _cursor.getColumnNames();
      final int _columnIndexOfId = MainDbProvider.getColumnIndex(_columnNames, "ID");
      final int _columnIndexOfOutletId = MainDbProvider.getColumnIndex(_columnNames, "OlCard_Id");
      final int _columnIndexOfActionDate = MainDbProvider.getColumnIndex(_columnNames, "ActionDate");
      final int _columnIndexOfExecutionDate = MainDbProvider.getColumnIndex(_columnNames, "ExecutionDate");
      final int _columnIndexOfCurrencyLabel = MainDbProvider.getColumnIndex(_columnNames, "CurrencyShortName");
      final int _columnIndexOfSyncStatus = MainDbProvider.getColumnIndex(_columnNames, "SyncStatus");
      final int _columnIndexOfDocumentSumInclVat = MainDbProvider.getColumnIndex(_columnNames, "DocumentSumInclVat");
      final int _columnIndexOfPayedAmountSum = MainDbProvider.getColumnIndex(_columnNames, "PayedAmountSum");
      final int _columnIndexOfTransactId = MainDbProvider.getColumnIndex(_columnNames, "IdTransact");
      final int _columnIndexOfIsOrderReturn = MainDbProvider.getColumnIndex(_columnNames, "IsOrderReturn");
      final int _columnIndexOfOrderType = MainDbProvider.getColumnIndex(_columnNames, "OrderTypeName");
      final int _columnIndexOfPayFormName = MainDbProvider.getColumnIndex(_columnNames, "PayformName");
      final int _columnIndexOfOrderedPerson = MainDbProvider.getColumnIndex(_columnNames, "ResponsiblePerson");
      final int _columnIndexOfOperationName = MainDbProvider.getColumnIndex(_columnNames, "Operation_Name");
      final int _columnIndexOfExecutionStatus = MainDbProvider.getColumnIndex(_columnNames, "DenialName");
      final int _columnIndexOfIsDraft = MainDbProvider.getColumnIndex(_columnNames, "IsDraft");
      final int _columnIndexOfTemplateName = MainDbProvider.getColumnIndex(_columnNames, "TemplateName");
      final int _columnIndexOfTemplateId = MainDbProvider.getColumnIndex(_columnNames, "Template_Id");
      final int _columnIndexOfPayFormId = MainDbProvider.getColumnIndex(_columnNames, "PayForm_Id");
      final int _columnIndexOfPayFormType = MainDbProvider.getColumnIndex(_columnNames, "PayFormType");
      final int _columnIndexOfWarehouseId = MainDbProvider.getColumnIndex(_columnNames, "W_Id");
      // A new cursor sits before the first row, so moveToNext visits every row starting with the
      // first. With no rows the loop is skipped and an empty list is returned, never null.
      while(_cursor.moveToNext()) {
        final CopyDocumentModel _item;
        _item = new CopyDocumentModel();
        // ID and OlCard_Id are read as longs without a NULL check. The same holds for the other
        // numeric fields, except PayFormType.
        _item.id = _cursor.getLong(_columnIndexOfId);
        _item.olCardId = _cursor.getLong(_columnIndexOfOutletId);
        if(_cursor.isNull(_columnIndexOfActionDate)) {
          _item.actionDate = null;
        } else {
          _item.actionDate = _cursor.getString(_columnIndexOfActionDate);
        }
        if(_cursor.isNull(_columnIndexOfExecutionDate)) {
          _item.executionDate = null;
        } else {
          _item.executionDate = _cursor.getString(_columnIndexOfExecutionDate);
        }
        if(_cursor.isNull(_columnIndexOfCurrencyLabel)) {
          _item.currencyLabel = null;
        } else {
          _item.currencyLabel = _cursor.getString(_columnIndexOfCurrencyLabel);
        }
        _item.syncStatus = _cursor.getInt(_columnIndexOfSyncStatus);
        _item.orderSum = _cursor.getDouble(_columnIndexOfDocumentSumInclVat);
        _item.payedAmount = _cursor.getDouble(_columnIndexOfPayedAmountSum);
        // IdTransact is read as an int, while ID above is a long.
        _item.transactId = _cursor.getInt(_columnIndexOfTransactId);
        final boolean _tmp;
        // Any nonzero stored value, such as 1 or -1, counts as true; 0 gives false.
        _tmp = _cursor.getLong(_columnIndexOfIsOrderReturn) != 0;
        _item.isOrderReturn = _tmp;
        if(_cursor.isNull(_columnIndexOfOrderType)) {
          _item.orderType = null;
        } else {
          _item.orderType = _cursor.getString(_columnIndexOfOrderType);
        }
        if(_cursor.isNull(_columnIndexOfPayFormName)) {
          _item.payFormName = null;
        } else {
          _item.payFormName = _cursor.getString(_columnIndexOfPayFormName);
        }
        // Several model names differ from their columns: ResponsiblePerson feeds orderedPerson,
        // DenialName feeds executionStatus and W_Id feeds warehouseId.
        if(_cursor.isNull(_columnIndexOfOrderedPerson)) {
          _item.orderedPerson = null;
        } else {
          _item.orderedPerson = _cursor.getString(_columnIndexOfOrderedPerson);
        }
        if(_cursor.isNull(_columnIndexOfOperationName)) {
          _item.operationName = null;
        } else {
          _item.operationName = _cursor.getString(_columnIndexOfOperationName);
        }
        if(_cursor.isNull(_columnIndexOfExecutionStatus)) {
          _item.executionStatus = null;
        } else {
          _item.executionStatus = _cursor.getString(_columnIndexOfExecutionStatus);
        }
        final boolean _tmp_1;
        _tmp_1 = _cursor.getLong(_columnIndexOfIsDraft) != 0;
        _item.isDraft = _tmp_1;
        if(_cursor.isNull(_columnIndexOfTemplateName)) {
          _item.templateName = null;
        } else {
          _item.templateName = _cursor.getString(_columnIndexOfTemplateName);
        }
        if(_cursor.isNull(_columnIndexOfTemplateId)) {
          _item.templateId = null;
        } else {
          _item.templateId = _cursor.getString(_columnIndexOfTemplateId);
        }
        // PayForm_Id is read directly, but PayFormType is null-checked so that a missing type
        // stays null instead of becoming a number.
        _item.payFormId = _cursor.getInt(_columnIndexOfPayFormId);
        if(_cursor.isNull(_columnIndexOfPayFormType)) {
          _item.payFormType = null;
        } else {
          _item.payFormType = _cursor.getInt(_columnIndexOfPayFormType);
        }
        if(_cursor.isNull(_columnIndexOfWarehouseId)) {
          _item.warehouseId = null;
        } else {
          _item.warehouseId = _cursor.getString(_columnIndexOfWarehouseId);
        }
        list.add(_item);
      }
      // Wrapped as unmodifiable, so a caller that tries to add or remove items gets
      // UnsupportedOperationException.
      _result = Collections.unmodifiableList(list);
      return _result;
    } finally {
      _cursor.close();
    }
  }
}
