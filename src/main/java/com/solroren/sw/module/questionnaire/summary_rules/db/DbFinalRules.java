/*
 * Loads, checks and saves the summary rules of a questionnaire document in the main database.
 * getInvalidItemsSql builds the query that pairs each selected, undeleted response with the rules
 * and parameters bound to its item. evaluateExpression runs one rule's expression as SQL and reads
 * the result as true or false. updateProcessedRules writes the parameter results back in one
 * transaction. QItemValue holds one item's response value, id and value type read from a cursor.
 */
package com.solroren.sw.module.questionnaire.summary_rules.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.questionnaire.QFinalRuleModel;
import com.solroren.sw.corelib.db.collection.Column;

import java.util.List;

public class DbFinalRules {
    /**
     * Null response values come back as the literal 'S_', and ids and the params expression are
     * upper-cased. Rows are sorted by section order, section id and then item order, so rules come
     * back in the order the items appear on screen.
     */
    private static final String sGET_FINAL_RULES = "SELECT " +
            "ifnull(rsd.ResponseValue, 'S_') ResponseValue, "
            + "upper(rsd.Item_Id) Item_Id, "
            + "upper(dsr.SummaryRuleId) SummaryRuleId, "
            + "dsr.RuleType, "
            + "dsr.Name, "
            + "upper(dsr.ParamsExpression) ParamsExpression, "
            + "dsp.SummaryParamId paramId, "
            + "dsp.ValidationExpression ValidationExpression, "
            + "dsp.Message, "
            + "di.DisplayValue ItemName, "
            + "di.ValueType, "
            + "ds.Name SectionName, "
            + "dsp.Processed "
            + "FROM tmpResponsesSingleD rsd "
            + "INNER JOIN tmpResponsesH rh ON rh.Response_Id = rsd.Response_Id "
            + "INNER JOIN tblDocumentSummaryRuleBind rb ON rsd.Item_Id = rb.Item_Id "
            + "INNER JOIN tblDocumentSummaryRules dsr ON dsr.SummaryRuleId = rb.SummaryRuleId "
            + "INNER JOIN tblDocumentSummaryParams dsp ON dsp.SummaryRuleId = dsr.SummaryRuleId "
            + "INNER JOIN tblDocumentItems di ON di.Item_Id = rsd.Item_Id "
            + "INNER JOIN tblDocumentSections ds ON ds.Section_Id = di.Section_Id "
            // Don't execute summary rules for deleted items
            + "WHERE Deleted = 0 "
            // Don't execute summary rules for not selected radio buttons / checkboxes
            + "AND rsd.Selected = 1 "
            + "AND dsr.Document_Id = '[docId]' "
            + "ORDER BY ds.SortOrder,di.Section_Id,di.SortOrder";

    /**
     * Stores the new expression for one parameter, found by SummaryParamId, and sets Processed to
     * 1 on it.
     */
    private static final String sUPDATE_VALIDATION_EXPRESSION = "UPDATE tblDocumentSummaryParams SET ValidationExpression=?,"
            + " Processed=1" +
            " WHERE SummaryParamId=?";

    public static String getInvalidItemsSql(String docId) {
        // String.replace swaps every "[docId]" in the query for the id, but the query has only
        // one.
        return sGET_FINAL_RULES.replace("[docId]", docId);
    }

    /**
     * Radio group expressions are run as a whole query. Other expressions are wrapped as "SELECT
     * expr", so "1 > 0" runs as "SELECT 1 > 0", gives 1 and returns true. Any nonzero result
     * counts as true.
     */
    public static boolean evaluateExpression(String expression, boolean isRadioGroup) {
        long result;
        if (isRadioGroup) {
            result = MainDbProvider.queryForLong(expression);
        } else {
            result = MainDbProvider.queryForLong("SELECT " + expression);
        }
        return result != 0;
    }

    public static void updateProcessedRules(List<QFinalRuleModel> rules) {
        // setTransactionSuccessful is reached only if every update returns without throwing.
        // endTransaction is in finally, so the transaction is closed on both paths.
        MainDbProvider.beginTransaction();
        try {
            for (QFinalRuleModel model : rules) {
                MainDbProvider.execSQL(sUPDATE_VALIDATION_EXPRESSION, model.validationExpression, model.paramId);
            }
            MainDbProvider.setTransactionSuccessful();
        } finally {
            MainDbProvider.endTransaction();
        }
    }

    public static class QItemValue {

        @Column(name = "ResponseValue")
        public String responseValue;
        @Column(name = "Item_Id")
        public String itemId;
        @Column(name = "ValueType")
        public Integer valueType;


        public QItemValue() {
        }

        public QItemValue(Cursor c) {
            itemId = c.getString(c.getColumnIndex("Item_Id"));
            responseValue = c.getString(c.getColumnIndex("ResponseValue"));
            final int cidx = c.getColumnIndex("ValueType");
            // getInt would turn a NULL ValueType into 0, so NULL is checked first and kept as
            // null.
            valueType = c.isNull(cidx) ? null : c.getInt(cidx);
        }
    }

}
