/*
 * Reads questionnaire data from MainDbProvider using caller-supplied SQL.
 * getQuestionnaireListModels and getQuestionnaireListModel share one ten-column mapping for
 * QuestionnaireListModel. The first collects every row into a read-only list, and the second takes
 * only the first row or returns null. getQFinalRuleModels maps thirteen columns of final-rule rows
 * into QFinalRuleModel. Every method first rejects query text matching an unfilled :name: token
 * and closes its cursor in a finally block.
 */
package com.solroren.dbProviders.mainDb.questionnaire;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class QuestionnaireDao_Impl extends QuestionnaireDao {
  @Override
  public List<QuestionnaireListModel> getQuestionnaireListModels(String query) {
    // Same guard as the other DAOs: text such as "WHERE Id = :qId:" throws
    // IllegalArgumentException before any query runs.
    if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final Cursor base = MainDbProvider.query(query);
    try {
      final List<QuestionnaireListModel> listResult = new ArrayList<QuestionnaireListModel>();
      final String[] columnNames = base.getColumnNames();
      final int val_questionnaireId = MainDbProvider.getColumnIndex(columnNames, "QuestionnaireId");
      final int val_name = MainDbProvider.getColumnIndex(columnNames, "Name");
      final int val_isObligatory = MainDbProvider.getColumnIndex(columnNames, "IsObligatory");
      final int val_isAnswered = MainDbProvider.getColumnIndex(columnNames, "IsAnswered");
      final int val_cycle = MainDbProvider.getColumnIndex(columnNames, "Cycle");
      final int val_isDraft = MainDbProvider.getColumnIndex(columnNames, "Draft");
      final int val_lastFillin = MainDbProvider.getColumnIndex(columnNames, "LastFillinDate");
      final int val_orgStructureName = MainDbProvider.getColumnIndex(columnNames, "OrgStructureName");
      final int val_typeEvent = MainDbProvider.getColumnIndex(columnNames, "TypeEvent");
      final int val_details = MainDbProvider.getColumnIndex(columnNames, "Details");
      while (base.moveToNext()) {
        final QuestionnaireListModel item = new QuestionnaireListModel();
        item.questionnaireId = base.isNull(val_questionnaireId) ? null : base.getString(val_questionnaireId);
        item.name = base.isNull(val_name) ? null : base.getString(val_name);
        // isObligatory and cycle stay as short numbers, while IsAnswered, Draft and TypeEvent are
        // collapsed to booleans below.
        item.isObligatory = base.getShort(val_isObligatory);
        final long tmp;
        tmp = base.getLong(val_isAnswered);
        // Any nonzero value counts as true, so 1 and 2 both give true and only 0 gives false.
        item.isAnswered = tmp != 0;
        item.cycle = base.getShort(val_cycle);
        final long tmp_1;
        tmp_1 = base.getLong(val_isDraft);
        item.isDraft = tmp_1 != 0;
        // LastFillinDate is kept as the raw string from the cursor, not parsed into a date.
        item.lastFillin = base.isNull(val_lastFillin) ? null : base.getString(val_lastFillin);
        item.orgStructureName = base.isNull(val_orgStructureName) ? null : base.getString(val_orgStructureName);
        final long tmp_2;
        tmp_2 = base.getLong(val_typeEvent);
        item.typeEvent = tmp_2 != 0;
        item.details = base.isNull(val_details) ? null : base.getString(val_details);
        listResult.add(item);
      }
      return Collections.unmodifiableList(listResult);
    } finally {
      if (base != null) {
        base.close();
      }
    }
  }

  /**
   * Single-row variant: it reads only the first row and ignores any later ones. It returns null
   * when the query yields no rows, so callers must handle null.
   */
  @Override
  public QuestionnaireListModel getQuestionnaireListModel(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final Cursor base = MainDbProvider.query(query);
    try {
      // moveToFirst returns false on an empty cursor, so the column lookups are skipped entirely
      // in that case.
      if (base.moveToFirst()) {
        final QuestionnaireListModel _result;
        final String[] columnNames = base.getColumnNames();
        final int val_questionnaireId = MainDbProvider.getColumnIndex(columnNames, "QuestionnaireId");
        final int val_name = MainDbProvider.getColumnIndex(columnNames, "Name");
        final int val_isObligatory = MainDbProvider.getColumnIndex(columnNames, "IsObligatory");
        final int val_isAnswered = MainDbProvider.getColumnIndex(columnNames, "IsAnswered");
        final int val_cycle = MainDbProvider.getColumnIndex(columnNames, "Cycle");
        final int val_isDraft = MainDbProvider.getColumnIndex(columnNames, "Draft");
        final int val_lastFillin = MainDbProvider.getColumnIndex(columnNames, "LastFillinDate");
        final int val_orgStructureName = MainDbProvider.getColumnIndex(columnNames, "OrgStructureName");
        final int val_typeEvent = MainDbProvider.getColumnIndex(columnNames, "TypeEvent");
        final int val_details = MainDbProvider.getColumnIndex(columnNames, "Details");
        // This mapping must stay in step with getQuestionnaireListModels, since both fill the same
        // model from the same column aliases.
        _result = new QuestionnaireListModel();
        _result.questionnaireId = base.isNull(val_questionnaireId) ? null : base.getString(val_questionnaireId);
        _result.name = base.isNull(val_name) ? null : base.getString(val_name);
        _result.isObligatory = base.getShort(val_isObligatory);
        final long tmp;
        tmp = base.getLong(val_isAnswered);
        _result.isAnswered = tmp != 0;
        _result.cycle = base.getShort(val_cycle);
        final long tmp_1;
        tmp_1 = base.getLong(val_isDraft);
        _result.isDraft = tmp_1 != 0;
        _result.lastFillin = base.isNull(val_lastFillin) ? null : base.getString(val_lastFillin);
        _result.orgStructureName = base.isNull(val_orgStructureName) ? null : base.getString(val_orgStructureName);
        final long tmp_2;
        tmp_2 = base.getLong(val_typeEvent);
        _result.typeEvent = tmp_2 != 0;
        _result.details = base.isNull(val_details) ? null : base.getString(val_details);
        return _result;
      } else {
        return null;
      }
    } finally {
      if (base != null) {
        base.close();
      }
    }
  }

  /**
   * Maps final-rule rows. Several fields here are assigned null for SQL NULL, unlike the list
   * model's mapping.
   */
  @Override
  public List<QFinalRuleModel> getQFinalRuleModels(String query) {
    if (query.matches(".*:[A-Za-z]\\w+:.*")) throw new IllegalArgumentException("There is an unmet replacement condition");
    final Cursor base = MainDbProvider.query(query);
    try {
      final List<QFinalRuleModel> listResult = new ArrayList<QFinalRuleModel>();
      final String[] columnNames = base.getColumnNames();
      final int val_itemId = MainDbProvider.getColumnIndex(columnNames, "Item_Id");
      final int val_itemName = MainDbProvider.getColumnIndex(columnNames, "ItemName");
      final int val_responseValue = MainDbProvider.getColumnIndex(columnNames, "ResponseValue");
      final int val_ruleId = MainDbProvider.getColumnIndex(columnNames, "SummaryRuleId");
      final int val_ruleType = MainDbProvider.getColumnIndex(columnNames, "RuleType");
      // The rule name comes from the generic Name column and the display value from Message, so
      // the query must alias those columns that way.
      final int val_ruleName = MainDbProvider.getColumnIndex(columnNames, "Name");
      final int val_paramId = MainDbProvider.getColumnIndex(columnNames, "paramId");
      final int val_paramsExpression = MainDbProvider.getColumnIndex(columnNames, "ParamsExpression");
      final int val_paramDisplayValue = MainDbProvider.getColumnIndex(columnNames, "Message");
      final int val_validationExpression = MainDbProvider.getColumnIndex(columnNames, "ValidationExpression");
      final int val_valueType = MainDbProvider.getColumnIndex(columnNames, "ValueType");
      final int val_sectionName = MainDbProvider.getColumnIndex(columnNames, "SectionName");
      final int val_isProcessed = MainDbProvider.getColumnIndex(columnNames, "Processed");
      while (base.moveToNext()) {
        final QFinalRuleModel item = new QFinalRuleModel();
        item.itemId = base.isNull(val_itemId) ? null : base.getString(val_itemId);
        item.itemName = base.isNull(val_itemName) ? null : base.getString(val_itemName);
        item.responseValue = base.isNull(val_responseValue) ? null : base.getString(val_responseValue);
        item.ruleId = base.isNull(val_ruleId) ? null : base.getString(val_ruleId);
        // ruleType has three states: NULL gives null, 0 gives false, and any other number, for
        // example 3, gives true.
        item.ruleType = base.isNull(val_ruleType) ? null : base.getLong(val_ruleType) != 0;
        item.ruleName = base.isNull(val_ruleName) ? null : base.getString(val_ruleName);
        item.paramId = base.isNull(val_paramId) ? null : base.getString(val_paramId);
        item.paramsExpression = base.isNull(val_paramsExpression) ? null : base.getString(val_paramsExpression);
        item.paramDisplayValue = base.isNull(val_paramDisplayValue) ? null : base.getString(val_paramDisplayValue);
        item.validationExpression = base.isNull(val_validationExpression) ? null : base.getString(val_validationExpression);
        // A NULL ValueType yields null rather than a number.
        item.valueType = base.isNull(val_valueType) ? null : base.getInt(val_valueType);
        item.sectionName = base.isNull(val_sectionName) ? null : base.getString(val_sectionName);
        // isProcessed is read with no isNull check, unlike ruleType, and is true for any nonzero
        // value.
        item.isProcessed = base.getLong(val_isProcessed) != 0;
        listResult.add(item);
      }
      return Collections.unmodifiableList(listResult);
    } finally {
      if (base != null) {
        base.close();
      }
    }
  }
}
