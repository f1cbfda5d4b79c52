/*
 * Pre-fills a questionnaire's temporary responses from the data of one outlet, using the
 * item-to-field mapping table. init first reads the tblOutlets column names. For each mapped field
 * that has no custom-field value for the outlet, it builds one SELECT and joins these with UNION
 * ALL; type and subtype are looked up through the type tables, and in MARS mode through the
 * subtype link table. It then builds the list-code query and runs two REPLACE statements into
 * tmpResponsesSingleD, one fed by the outlet columns and one by the custom fields. Each statement
 * writes every mapped row twice, once with step -1 and once with step 1.
 */
package com.solroren.sw.module.questionnaire.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.ArrayList;
import java.util.List;

public class DbPreInitDocumentItems {

    /**
     * Step number given to one of the two copies of each pre-filled row; the other copy gets step
     * 1.
     */
    public final static String FAKE_STEP_FOR_MAPPING = "-1";

    /**
     * The LEFT JOIN with IS NULL keeps only mappings for which the outlet has no custom field of
     * that name; those are filled by INSERT_DEF_VAL_FROM_CUSTOM_FIELD instead.
     */
    private final static String GET_OUTLET_FIELDS = "SELECT ExternalCode, DBFieldName FROM tblDocumentItemToFieldMapping difm " +
            "LEFT JOIN tblOutletsCustomField ocf ON difm.DBFieldName=ocf.FName AND " +
            "ocf.CustomKey=[OL_ID] " +
            "WHERE ocf.CustomKey IS NULL";

    /**
     * Canonical names that resolveFieldName gives the olsubtype_id and oltype_id mappings.
     */
    private final static String FIELD_TYPE = "OlTypeId";
    private final static String FIELD_SUBTYPE = "OlSubTypeId";

    /**
     * Reads one tblOutlets column named by the mapping; ValueExternalCode is null, so list items
     * can only be matched on the value text.
     */
    private final static String GET_DEF_VAL_FROM_OUTLET = "SELECT '[ExternalCode]' ExternalCode, [DBFieldName] FValue, null ValueExternalCode FROM tblOutlets WHERE OL_Id=[OL_Id]";
    /**
     * The fallback row in the UNION ALL means the query still yields a row, with an empty value,
     * when the outlet has no subtype; LIMIT 1 keeps one row.
     */
    private final static String GET_DEF_VAL_FROM_SUBTYPE = "SELECT * FROM (SELECT '[ExternalCode]' ExternalCode," +
            "s.OLSubTypeName FValue,cast(s.OLSubType_Id as text) ValueExternalCode " +
            "FROM tblOutlets o, tblOutletSubTypes s " +
            "WHERE o.OL_id=[OL_ID] AND o.OLSubType_Id=s.OLSubType_Id UNION ALL " +
            "SELECT '[ExternalCode]', '', null LIMIT 1) ";
    /**
     * Same as GET_DEF_VAL_FROM_SUBTYPE, but the outlet's subtype comes from tblOutletSubTypeLinks;
     * if several links exist, LIMIT 1 keeps one.
     */
    private final static String GET_DEF_VAL_FROM_SUBTYPE_MARS = "SELECT * FROM (SELECT '[ExternalCode]' ExternalCode," +
            "s.OLSubTypeName FValue,cast(s.OLSubType_Id as text) ValueExternalCode " +
            "FROM tblOutletSubTypeLinks o, tblOutletSubTypes s " +
            "WHERE o.OL_id=[OL_ID] AND o.OLSubType_Id=s.OLSubType_Id UNION ALL " +
            "SELECT '[ExternalCode]', '', null LIMIT 1) ";
    /**
     * The type is reached through the subtype's OLType_Id, and there is an empty fallback row as
     * for subtypes.
     */
    private final static String GET_DEF_VAL_FROM_TYPE = "SELECT * FROM (SELECT '[ExternalCode]' ExternalCode," +
            "t.OLType_Name FValue,cast(t.OLType_Id as text) ValueExternalCode " +
            "FROM tblOutlets o, tblOutletSubTypes s, tblOutletTypes t " +
            "WHERE o.OL_id=[OL_ID] AND o.OLSubType_Id=s.OLSubType_Id AND " +
            "s.OLType_Id=t.OLType_Id UNION ALL " +
            "SELECT '[ExternalCode]', '', null LIMIT 1) ";
    private final static String GET_DEF_VAL_FROM_TYPE_MARS = "SELECT * FROM (SELECT '[ExternalCode]' ExternalCode," +
            "t.OLType_Name FValue,cast(t.OLType_Id as text) ValueExternalCode " +
            "FROM tblOutletSubTypeLinks o, tblOutletSubTypes s, tblOutletTypes t " +
            "WHERE o.OL_id=[OL_ID] AND o.OLSubType_Id=s.OLSubType_Id AND " +
            "s.OLType_Id=t.OLType_Id UNION ALL " +
            "SELECT '[ExternalCode]', '', null LIMIT 1) ";

    /**
     * Returns SQL text, not rows. For each list item of the questionnaire (ControlType 1 or 6) it
     * builds a SELECT that pairs the Item_Id with that item's ListRuleExpr result, joined by UNION
     * ALL. When there are none, ifnull gives a query with the same four columns and no rows. The
     * inserts read v, ec and i from it.
     */
    private final static String GET_RESPONSE_LIST_CODES = "SELECT ifnull(group_concat('SELECT * FROM (SELECT '''||i.Item_Id||''' Item_Id),('||i.ListRuleExpr||')',' UNION ALL ')," +
            "'SELECT null Item_Id, null v, null ec, null i WHERE 0') " +
            "FROM tblDocumentItems  i " +
            "INNER JOIN tblDocumentSections ds ON ds.Section_Id = i.Section_Id " +
            "WHERE ds.Document_Id = '[questionnaireId]' AND  i.ControlType IN(1,6) ";

    /**
     * Response_Id is the tmpResponsesH response not yet in tblResponsesSingleD_E. ResponseValue
     * prefixes the value by ValueType; for example type 1 with FValue 12 stores I_12, and
     * MappedValue stores 12. List items are kept only when a code matches, either by external code
     * or, without one, by the value text after the two-character prefix. REPLACE overwrites rows
     * that clash on a unique key.
     */
    private final static String INSERT_DEF_VAL_FROM_OUTLET = "REPLACE INTO tmpResponsesSingleD" +
            "(Response_Id, Item_Id, ResponseValue, Deleted, Selected, MappedValue, ExternalCode, ResponseValueId, StepNumber) " +
            "WITH mapped " +
            "AS (SELECT (SELECT Response_Id FROM tmpResponsesH WHERE Response_id NOT IN(SELECT Response_id FROM tblResponsesSingleD_E)) Response_Id," +
            "di.Item_Id," +
            "CASE di.ValueType WHEN 0 THEN 'S_' WHEN 1 THEN 'I_' WHEN 2 THEN 'D_' WHEN 3 THEN 'B_' WHEN 4 THEN 'T_' WHEN 5 THEN 'T_' WHEN 6 THEN 'T_' END || o.FValue," +
            "0,0,o.FValue,co.ec,co.i " +
            "FROM ([OutletDefValSql]) o " +
            "INNER JOIN tblDocumentItems di ON o.ExternalCode=di.ExternalCode " +
            "LEFT JOIN ([resListCodes]) co ON co.Item_Id=di.Item_Id AND " +
            "(co.ec=o.ValueExternalCode OR (o.ValueExternalCode IS NULL AND substr(co.v,3)=o.FValue))" +
            "WHERE di.ControlType NOT IN (1,6) OR co.ec NOTNULL)" +
            "SELECT *, "+FAKE_STEP_FOR_MAPPING+" FROM mapped UNION ALL " +
            "SELECT *, 1 FROM mapped ";

    /**
     * Same shape as the outlet insert, with values read from the outlet's custom fields. Booleans
     * become true only when FValue equals 1, and date types are formatted as day.month.year
     * hour:minute. List codes match only on value text.
     */
    private final static String INSERT_DEF_VAL_FROM_CUSTOM_FIELD = "REPLACE INTO tmpResponsesSingleD" +
            "(Response_Id, Item_Id, ResponseValue, Deleted, Selected, MappedValue, ExternalCode, ResponseValueId, StepNumber) " +
            "WITH mapped " +
            "AS (SELECT (SELECT Response_Id FROM tmpResponsesH WHERE Response_id NOT IN(SELECT Response_id FROM tblResponsesSingleD_E)) Response_Id, di.Item_Id, " +
            "CASE di.ValueType " +
                "WHEN 0 THEN 'S_' ||ocf.FValue " +
                "WHEN 1 THEN 'I_' ||ocf.FValue " +
                "WHEN 2 THEN 'D_' ||ocf.FValue " +
                "WHEN 3 THEN 'B_' ||CASE WHEN ocf.FValue = 1 THEN 'true' ELSE 'false' END " +
                "WHEN 4 THEN 'T_' || strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
                "WHEN 5 THEN 'T_' || strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
                "WHEN 6 THEN 'T_' || strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
            "END, 0, 0, " +
             "CASE di.ValueType " +
                 "WHEN 0 THEN ocf.FValue " +
                 "WHEN 1 THEN ocf.FValue " +
                 "WHEN 2 THEN ocf.FValue " +
                 "WHEN 3 THEN CASE WHEN ocf.FValue = 1 THEN 'true' ELSE 'false' END " +
                 "WHEN 4 THEN strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
                 "WHEN 5 THEN strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
                 "WHEN 6 THEN strftime('%d.%m.%Y %H:%M',ocf.FValue) " +
            "END,co.ec,co.i " +
             "FROM tblDocumentItemToFieldMapping difm " +
             "INNER JOIN tblDocumentItems di ON difm.ExternalCode=di.ExternalCode " +
             "INNER JOIN tblOutletsCustomField ocf ON difm.DBFieldName=ocf.FName " +
             "LEFT JOIN ([resListCodes]) co ON co.Item_Id=di.Item_Id AND substr(co.v,3)=ocf.FValue " +
             "WHERE ocf.CustomKey=[OL_Id] AND " +
             "(di.ControlType NOT IN (1,6) OR co.ec NOTNULL) )" +
            "SELECT *, " + FAKE_STEP_FOR_MAPPING + " FROM mapped UNION ALL " +
            "SELECT *, 1 FROM mapped ";

    /**
     * table_info returns one row per column, with the column name at index 1.
     */
    private final static String GET_COLUMNS_LIST = "PRAGMA table_info(tblOutlets)";
    private final static String GET_FIELD_MAPPING_DEFINED = "SELECT 1 FROM tblDocumentItemToFieldMapping LIMIT 1";

    // Pre-fills responses of the questionnaire with values of outlet fields mapped to document items
    public static void init(long olId, String questionnaireId) {
        // With no mapping rows there is nothing to pre-fill.
        if (!MainDbProvider.hasRows(GET_FIELD_MAPPING_DEFINED)) {
            return;
        }
        List<String> columnNamesList = new ArrayList<>();
        try (Cursor columnNames = MainDbProvider.query(GET_COLUMNS_LIST)) {
            if (columnNames.moveToFirst()) {
                do {
                    String name = columnNames.getString(1);
                    // Names are lowercased so the check against mapped field names ignores case.
                    columnNamesList.add(name.toLowerCase());
                } while (columnNames.moveToNext());
            }
        }
        boolean isFirstRowInOutletDefValSql = true;
        StringBuilder sql = new StringBuilder();
        try (Cursor responseList = MainDbProvider.query(GET_OUTLET_FIELDS.replace("[OL_ID]", String.valueOf(olId)))) {
            while (responseList.moveToNext()) {
                int groupColumnIndex = responseList.getColumnIndex("ExternalCode");
                String ec = responseList.getString(groupColumnIndex);

                int dbFieldNameColumnIndex = responseList.getColumnIndex("DBFieldName");
                String dbFieldName = responseList.getString(dbFieldNameColumnIndex);

                // Normalised before the column check so type and subtype mappings reach their
                // lookup branches.
                dbFieldName = resolveFieldName(dbFieldName);

                // Skips mappings that are neither a tblOutlets column nor type or subtype.
                if (!columnNamesList.contains(dbFieldName.toLowerCase()) && !isExternalField(dbFieldName)) {
                    continue;
                }
                // Each mapped field adds one SELECT, joined by UNION ALL into the source of
                // INSERT_DEF_VAL_FROM_OUTLET.
                if (!isFirstRowInOutletDefValSql)
                    sql.append(" UNION ALL ");

                String defValSql;
                if (dbFieldName.equals(FIELD_TYPE)) {
                    if (Preferences.getObj().B_MARS_MODE.get())
                        defValSql = GET_DEF_VAL_FROM_TYPE_MARS;
                    else
                        defValSql = GET_DEF_VAL_FROM_TYPE;
                    defValSql = defValSql.replace("[OL_ID]", String.valueOf(olId)).replace("[ExternalCode]", quoteLiteral(ec));
                } else if (dbFieldName.equals(FIELD_SUBTYPE)) {
                    if (Preferences.getObj().B_MARS_MODE.get()) {
                        defValSql = GET_DEF_VAL_FROM_SUBTYPE_MARS;
                    } else {
                        defValSql = GET_DEF_VAL_FROM_SUBTYPE;
                    }
                    defValSql = defValSql.replace("[OL_ID]", String.valueOf(olId)).replace("[ExternalCode]", quoteLiteral(ec));
                } else {
                    // The field name is used as a column identifier without quoting; the column
                    // check above limits it to existing tblOutlets columns.
                    defValSql = GET_DEF_VAL_FROM_OUTLET.replace("[DBFieldName]", dbFieldName)
                            .replace("[OL_Id]", String.valueOf(olId))
                            .replace("[ExternalCode]", quoteLiteral(ec));
                }
                sql.append(defValSql);
                isFirstRowInOutletDefValSql = false;
            }
        }

        // The same list-code SQL feeds both inserts, so both are skipped when no value comes back.
        String resListCodes = MainDbProvider.queryForString(GET_RESPONSE_LIST_CODES.replace("[questionnaireId]", quoteLiteral(questionnaireId)));
        if (resListCodes != null) {
            // If no field produced a SELECT, the placeholder would be empty and the statement
            // invalid, so the outlet insert is skipped.
            if (sql.length() > 0) {
                MainDbProvider.execSQL(INSERT_DEF_VAL_FROM_OUTLET.replace("[OutletDefValSql]", sql.toString())
                        .replace("[resListCodes]", resListCodes));
            }
            // Runs even when no outlet column was mapped, because custom-field mappings are read
            // straight from the mapping table.
            MainDbProvider.execSQL(INSERT_DEF_VAL_FROM_CUSTOM_FIELD.replace("[OL_Id]", String.valueOf(olId))
                    .replace("[resListCodes]", resListCodes));
        }
    }

    private static String quoteLiteral(String value) {
        return value == null ? "" : value.replace("'", "''");
    }

    /**
     * Type and subtype pass the column check without a tblOutlets column of that name, because
     * their values come from the lookup queries.
     */
    private static boolean isExternalField(String dbFieldName) {
        return dbFieldName.equals(FIELD_SUBTYPE) || dbFieldName.equals(FIELD_TYPE);
    }

    /**
     * Matching ignores case; for example OLSubType_Id becomes OlSubTypeId, and any other name is
     * returned unchanged.
     */
    private static String resolveFieldName(String dbFieldName) {
        String lowerCaseDbFieldName = dbFieldName.toLowerCase();
        if (lowerCaseDbFieldName.equals("olsubtype_id"))
            return FIELD_SUBTYPE;
        else if (lowerCaseDbFieldName.equals("oltype_id"))
            return FIELD_TYPE;
        else
            return dbFieldName;
    }

}
