/*
 * Lists, for each section that has random questions, the selected and non-deleted responses whose
 * value does not match their item's target value. getRQList runs one query over the temporary
 * response table joined to document items and sections. It maps each row by column name into an
 * RQModel and returns the rows in query order as a read-only list.
 */
package com.solroren.dbProviders.mainDb.questionnaire.randomQuestion;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressWarnings({"unchecked", "deprecation"})
final class RQDao_Impl extends RQDao {

    // The UNION joins two SELECTs that use the same filters. The first gives type 1 rows with the
    // item id and name. The second gives type 0 rows with empty item fields, grouped to one row
    // per section. ORDER BY sorts by section order, then by type, so each section's header row (0)
    // comes before its items (1), which follow in item order.
    @Override
    public List<RQModel> getRQList() {
        // The CASE gives 1 for a matching response or a missing target and 0 otherwise, and "WHERE
        // 0 =" keeps only the mismatches. Each response is lowercased and compared from its third
        // character on. For ControlType 2 the target is rearranged first: ValueType 4 turns
        // "ab/cd/efgh" into "cd.ab.efgh", 5 turns "ab-cd" into "ab:cd", and 6 adds a space and
        // characters 12 to 16. Other control types compare both sides lowercased. ControlType 2
        // with any other ValueType reaches ELSE 0 and is kept when the other filters pass.
        final String _sql = "SELECT 1 type, s.Section_Id sectionId, s.Name sectionName, s.SortOrder, i.Item_Id itemId, i.DisplayValue itemName, i.SortOrder sortOrder " +
                "FROM tmpResponsesSingleD tmp " +
                "INNER JOIN tblDocumentItems i ON i.Item_Id = tmp.Item_Id " +
                "INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id " +
                "WHERE 0 = " +
                "(SELECT CASE " + // Decision selected answer in questionnaire document
                "WHEN i.TargetValue ISNULL THEN 1 " +
                "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
                "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
                "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
                "WHEN i.ControlType != 2 AND lower(substr(tmp.ResponseValue, 3))= lower(i.TargetValue) THEN 1 " +
                "ELSE 0 END) " + // Decision selected answer in questionnaire document
                "AND tmp.Selected = 1 AND tmp.Deleted = 0 AND s.RandomQuestionsNumber > 0 " +
                "UNION " +
                "SELECT 0, s.Section_Id, s.Name, s.SortOrder, '', '', i.SortOrder " +
                "FROM tmpResponsesSingleD tmp " +
                "INNER JOIN tblDocumentItems i ON i.Item_Id = tmp.Item_Id " +
                "INNER JOIN tblDocumentSections s ON s.Section_Id = i.Section_Id " +
                "WHERE 0 = " +
                "(SELECT CASE " + // Decision selected answer in questionnaire document
                "WHEN i.TargetValue ISNULL THEN 1 " +
                "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 4 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) THEN 1 " +
                "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 5 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 1, 2) || ':' || substr(i.TargetValue, 4, 2) THEN 1 " +
                "WHEN i.TargetValue IS NOT NULL AND i.ControlType = 2 AND i.ValueType = 6 AND lower(substr(tmp.ResponseValue, 3)) = substr(i.TargetValue, 4, 2)|| '.' || substr(i.TargetValue, 1, 2)|| '.' || substr(i.TargetValue, 7, 4) || ' ' || substr(i.TargetValue, 12, 5) THEN 1 " +
                "WHEN i.ControlType != 2 AND lower(substr(tmp.ResponseValue, 3))= lower(i.TargetValue) THEN 1 " +
                "ELSE 0 END) " + // Decision selected answer in questionnaire document
                "AND tmp.Selected = 1 AND tmp.Deleted = 0 AND s.RandomQuestionsNumber > 0 " +
                "GROUP BY s.Section_Id ORDER BY s.SortOrder, type, sortOrder ";

        try (Cursor cursor = MainDbProvider.query(_sql)) {
            List<RQModel> result = new ArrayList<>();
            // Column positions are looked up once by name, before the loop. The two SortOrder
            // columns only drive sorting and are never mapped.
            String[] columnNames = cursor.getColumnNames();
            int _cursorIndexOfType = MainDbProvider.getColumnIndex(columnNames, "type");
            int _cursorIndexOfSectionId = MainDbProvider.getColumnIndex(columnNames, "sectionId");
            int _cursorIndexOfSectionName = MainDbProvider.getColumnIndex(columnNames, "sectionName");
            int _cursorIndexOfItemId = MainDbProvider.getColumnIndex(columnNames, "itemId");
            int _cursorIndexOfItemName = MainDbProvider.getColumnIndex(columnNames, "itemName");

            while (cursor.moveToNext()) {
                final RQModel obj = new RQModel();
                obj.type = cursor.getInt(_cursorIndexOfType);
                obj.sectionId = cursor.isNull(_cursorIndexOfSectionId) ? null : cursor.getString(_cursorIndexOfSectionId);
                obj.sectionName = cursor.isNull(_cursorIndexOfSectionName) ? null : cursor.getString(_cursorIndexOfSectionName);
                // Header rows hold '' here rather than null, because the second SELECT writes
                // empty string literals.
                obj.itemId = cursor.isNull(_cursorIndexOfItemId) ? null : cursor.getString(_cursorIndexOfItemId);
                obj.itemName = cursor.isNull(_cursorIndexOfItemName) ? null : cursor.getString(_cursorIndexOfItemName);

                result.add(obj);
            }
            return Collections.unmodifiableList(result);
        }
    }
}
