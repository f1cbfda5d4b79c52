/*
 * Builds SQL text and runs it through MainDbProvider to read outlet, activity type, geography,
 * questionnaire and token data. Most queries start from an "edited outlet" subquery spliced into a
 * WITH clause. In SalesWorks mode that subquery reads outlet cards with a non-zero Edit flag.
 * Otherwise it reads outlets from the event execution session, and the overloads taking outletId
 * use that single outlet instead. After the splice, bindValues turns the remaining bracketed
 * placeholders into escaped literals; has* methods reduce a SELECT 1 probe to a boolean, and the
 * rest return cursors, strings or JSON arrays.
 */
package com.solroren.sw.general.bluebook;

import android.database.Cursor;
import android.database.DatabaseUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.general.bluebook.model.BusinessUnitModel;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;

public class DbBlueBook
{
    protected static final int VALIDATE_GEOCLUSTER = 1;
    protected static final int VALIDATE_SUB_TYPE_LINKS = 2;
    protected static final int VALIDATE_GEOGRAPHY_LINKS = 3;
    protected static final int VALIDATE_QUESTIONARY = 4;
    protected static final int VALIDATE_OUTLET_GROUP_BY_ACT_TYPE = 5;

    /**
     * Matches tokens such as [BUSINESS_UNIT] or [OUTLET]: only capital letters and underscores
     * inside square brackets. bindValues scans only the SQL it is given, so text it inserts is
     * never matched again.
     */
    private static final Pattern PLACEHOLDER = Pattern.compile("\\[[A-Z_]+\\]");

    /**
     * Each row is an activity type linked to the org structure of a mobile-module user row; the
     * count query below reuses this text from FROM onward.
     */
    private static String SQL_GET_BUSINESS_UNITS =
            "SELECT at.ActivityType, at.ActivityTypeName "
            + "FROM tblMobileModuleUser user "
            + "INNER JOIN tblOrganizationalStructureActivityTypes osat ON osat.OrgStructureID = user.OrgStructureID "
            + "INNER JOIN tblActivityTypes at ON at.ActivityType = osat.ActivityType";

    /**
     * Cut at the first "FROM", giving "SELECT COUNT(*) FROM tblMobileModuleUser user INNER JOIN
     * ...". This holds only while the select list above contains no "FROM". It also needs
     * SQL_GET_BUSINESS_UNITS declared earlier, since static fields are initialised in textual
     * order.
     */
    private static String SQL_GET_COUNT_BUSINESS_UNITS =
            "SELECT COUNT(*) " + SQL_GET_BUSINESS_UNITS.substring(SQL_GET_BUSINESS_UNITS.indexOf("FROM"));

    /**
     * Probe for a geography type whose lowercased name contains a fixed phrase; each match yields
     * the constant 1.
     */
    private static String SQL_HAS_GEOCLUSTER = 
            "SELECT 1 FROM tblGeographyType WHERE lower(GeographyTypeName) LIKE '%географический кластер%'";
    
    /**
     * Context outlet for SalesWorks mode: outlets whose card header row has a non-zero Edit flag.
     * Its columns OL_Id, OLSubType_Id and Network_Id become the editedOutlet CTE in the queries
     * below.
     */
    private static String SQL_GET_CONTEXT_OUTLET_MM = 
            "SELECT och.OL_Id,ol.OLSubType_Id,ol.Network_Id FROM tblOutletCardH och INNER JOIN tblOutlets ol ON ol.Ol_id = och.OL_Id WHERE Edit <> 0";
    
    /**
     * Context outlet for the other mode: session detail rows with ItemTypeId 0, whose ItemId is
     * cast to INTEGER to join tblOutlets. The OL_Id alias keeps the same column names as the
     * SalesWorks query.
     */
    private static String SQL_GET_CONTEXT_OUTLET_SM = 
            "SELECT och.ItemId OL_Id,ol.OLSubType_Id,ol.Network_Id FROM tblEventExecutionSessionH_E eesh INNER JOIN tblEventExecutionSessionD_E och ON och.ItemTypeId = 0 AND och.SessionId = eesh.SessionId INNER JOIN tblOutlets ol ON ol.Ol_id = CAST(och.ItemId AS INTEGER) ";
    
    /**
     * Single-outlet context used by the outletId overloads. [OUTLET] is left for bindValues, so
     * this text must be spliced into [EDITED_OUTLET] before binding, or [OUTLET] would stay
     * unbound.
     */
    private static String SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT = 
            "SELECT OL_Id,OLSubType_Id,Network_Id FROM tblOutlets WHERE OL_Id=[OUTLET] ";
    
    private static String SQL_HAS_SUB_TYPE_LINK_MM = 
            "SELECT 1 FROM tblOutletCardH och INNER JOIN tblOutlets ol ON ol.Ol_id = och.OL_Id INNER JOIN tblOutletSubTypeLinks ostl ON och.OL_Id = ostl.OL_Id WHERE Edit <> 0";
    
    private static String SQL_HAS_SUB_TYPE_LINK_SM = 
            "SELECT 1 FROM tblEventExecutionSessionH_E eesh INNER JOIN tblEventExecutionSessionD_E och ON och.ItemTypeId = 0 AND och.SessionId = eesh.SessionId INNER JOIN tblOutlets ol ON ol.Ol_id = CAST(och.ItemId AS INTEGER) INNER JOIN tblOutletSubTypeLinks ostl ON ol.Ol_id = ostl.OL_Id LIMIT 1";

    /**
     * Returns 1 when the edited outlet's sub-type leads through type and group to a group mapped
     * to the given activity type. Every join is INNER, so a break anywhere in the chain gives no
     * row.
     */
    private static String SQL_HAS_OUTLET_GROUP_BY_ACT_TYPE =
            "WITH editedOutlet AS ([EDITED_OUTLET]), actType AS (SELECT ActivityType,ActivityTypeName FROM tblActivityTypes WHERE ActivityType = [BUSINESS_UNIT] )"
            + " SELECT 1"
            + " FROM editedOutlet eo"
            + " INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_Id = eo.OL_Id"
            + " INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id = ostl.OLSubType_Id"
            + " INNER JOIN tblOutletTypes ot ON ot.OLType_Id = ost.OLType_Id"
            + " INNER JOIN tblOutletGroups og ON og.OLGroup_Id = ot.OLGroup_Id"
            + " INNER JOIN tblOutletGroupByActivityType ogbat ON ogbat.OLGroup_Id = og.OLGroup_Id"
            + " INNER JOIN actType at ON at.ActivityType = ogbat.ActivityType"
            + " LIMIT 1";
    
    /**
     * Takes [ACTIVITY_TYPE] rather than [BUSINESS_UNIT], so callers must pass that name to
     * bindValues.
     */
    private static String SQL_HAS_GEOGRAPHY_TERR_LINK = "WITH editedOutlet AS ([EDITED_OUTLET])"
            + "SELECT 1 FROM tblGeographyTerritories "
            + "WHERE ActivityType = [ACTIVITY_TYPE] "
            + "AND OL_id IN(SELECT OL_id FROM editedOutlet)";
    
    /**
     * Probe for a temporary questionnaire response whose document has an item with a fixed
     * lowercased display value.
     */
    private static String SQL_HAS_REQ_QUEST_DATA =
            "SELECT 1 FROM tmpQuestionnaireResponse qr"
            + " INNER JOIN tmpResponsesH rh ON rh.Response_Id = qr.Response_Id"
            + " INNER JOIN tblDocuments dc ON dc.Document_Id = rh.Document_Id"
            + " INNER JOIN tblDocumentSections ds ON ds.Document_Id = dc.Document_Id"
            + " INNER JOIN tblDocumentItems di ON di.Section_Id = ds.Section_Id"
            + " WHERE LOWER(di.DisplayValue) = 'метраж полки' ";

    /**
     * At most one row because of LIMIT 1: the outlet id, its outlet type id as salesChannel,
     * sub-type id and customer id, each cast to TEXT. No row comes back when any link in the join
     * chain is missing.
     */
    private static String SQL_GET_BLUEBOOK_DATA =
            "WITH editedOutlet AS ([EDITED_OUTLET]), actType AS (SELECT ActivityType,ActivityTypeName FROM tblActivityTypes WHERE ActivityType = [BUSINESS_UNIT])"
            + "SELECT eo.OL_Id OL_Id,CAST(ot.OLType_Id AS TEXT) salesChannel,CAST(ost.OLSubType_Id AS TEXT) OLSubType_Id,CAST(o.Cust_Id AS TEXT) Cust_Id"
            + " FROM editedOutlet eo"
            + " INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_Id = eo.OL_Id"
            + " INNER JOIN tblOutlets o ON eo.OL_Id = o.OL_Id"
            + " INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id = ostl.OLSubType_Id"
            + " INNER JOIN tblOutletTypes ot ON ot.OLType_Id = ost.OLType_Id"
            + " INNER JOIN tblOutletGroups og ON og.OLGroup_Id = ot.OLGroup_Id"
            + " INNER JOIN tblOutletGroupByActivityType ogbat ON ogbat.OLGroup_Id = og.OLGroup_Id"
            + " INNER JOIN actType at ON at.ActivityType = ogbat.ActivityType"
            + " LIMIT 1;";
    
    //Single column: the distinct geography ids (lower case, without braces) of the edited outlet
    private static String SQL_GET_BLUEBOOK_ADDITIONAL_INFORMATION =
            "WITH editedOutlet AS ( [EDITED_OUTLET]), actType AS (SELECT ActivityType,ActivityTypeName FROM tblActivityTypes WHERE ActivityType = [BUSINESS_UNIT])"
            + "SELECT DISTINCT lower(replace(replace(g.GeographyId, '{',''), '}', '')) geoCluster"
            + " FROM editedOutlet eo"
            + " INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_Id = eo.OL_Id"
            + " INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id = ostl.OLSubType_Id"
            + " INNER JOIN tblOutletTypes ot ON ot.OLType_Id = ost.OLType_Id"
            + " INNER JOIN tblOutletGroups og ON og.OLGroup_Id = ot.OLGroup_Id"
            + " INNER JOIN tblOutletGroupByActivityType ogbat ON ogbat.OLGroup_Id = og.OLGroup_Id"
            + " INNER JOIN actType at ON at.ActivityType = ogbat.ActivityType"
            + " INNER JOIN tblGeographyTerritories gt ON gt.ActivityType = ogbat.ActivityType AND gt.OL_id = eo.OL_Id"
            + " INNER JOIN tblGeography g ON g.GeographyId = gt.GeographyId"
            + " INNER JOIN tblGeographyType gty ON gty.GeographyTypeId = g.GeographyTypeId AND lower(gty.GeographyTypeName) LIKE '%' || [SEARCH_TEXT] || '%' ";

    /**
     * The LEFT JOIN keeps the row when the document's classification has no matching entry, in
     * which case the selected id is NULL.
     */
    private static String SQL_GET_QUESTIONARY_CLASSIFICATION =
            "SELECT dcl.DocumentClassificationId FROM tmpQuestionnaireResponse qr"
            + " INNER JOIN tmpResponsesH rh ON rh.Response_Id = qr.Response_Id"
            + " INNER JOIN tblDocuments dc ON dc.Document_Id = rh.Document_Id"
            + " LEFT JOIN tblDocumentClassification dcl ON dc.DocumentClassificationId = dcl.DocumentClassificationId"
            + " WHERE dc.Document_Id = [DOCUMENT_ID] LIMIT 1";

    /**
     * Same joins and columns as SQL_GET_BLUEBOOK_DATA, except the first column carries no OL_Id
     * alias.
     */
    private static String SQL_GET_BLUEBOOK_QUESTIONARIE_DATA =
            "WITH editedOutlet AS ( [EDITED_OUTLET]), actType AS (SELECT ActivityType,ActivityTypeName FROM tblActivityTypes WHERE ActivityType = [BUSINESS_UNIT])"
            + "SELECT eo.OL_Id,CAST(ot.OLType_Id AS TEXT) salesChannel,CAST(ost.OLSubType_Id AS TEXT) OLSubType_Id,CAST(o.Cust_Id AS TEXT) Cust_Id"
            + " FROM editedOutlet eo"
            + " INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_Id = eo.OL_Id"
            + " INNER JOIN tblOutlets o ON eo.OL_Id = o.OL_Id"
            + " INNER JOIN tblOutletSubTypes ost ON ost.OLSubType_Id = ostl.OLSubType_Id"
            + " INNER JOIN tblOutletTypes ot ON ot.OLType_Id = ost.OLType_Id"
            + " INNER JOIN tblOutletGroups og ON og.OLGroup_Id = ot.OLGroup_Id"
            + " INNER JOIN tblOutletGroupByActivityType ogbat ON ogbat.OLGroup_Id = og.OLGroup_Id"
            + " INNER JOIN actType at ON at.ActivityType = ogbat.ActivityType"
            + " LIMIT 1;";

    /**
     * Reads every token row; the caller walks the returned cursor.
     */
    private static String SQL_FETCH_BB_TOKEN =
            "SELECT Token FROM tblMMUBluebookTokens";

    /**
     * Each result row is turned into a BusinessUnitModel through its constructor reference.
     */
    public static List<BusinessUnitModel> getBusinesUnits() {
        return MainDbProvider.queryForList(BusinessUnitModel::new, SQL_GET_BUSINESS_UNITS);
    }

    public static long getTotalBusinessUnits() {
        return MainDbProvider.queryForLong(SQL_GET_COUNT_BUSINESS_UNITS);
    }

    /**
     * Replaces each placeholder in sql with the escaped value paired with it. Arguments come as
     * name/value pairs, and the first pair with a matching name wins. A trailing unpaired name is
     * ignored by the i + 1 bound, and a placeholder with no pair is copied back unchanged.
     * Example: "ActivityType = [BUSINESS_UNIT]" with ("[BUSINESS_UNIT]", "5") becomes
     * "ActivityType = '5'", and a value O'K becomes 'O''K'.
     */
    private static String bindValues(String sql, String... placeholdersAndValues) {
        Matcher matcher = PLACEHOLDER.matcher(sql);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String replacement = matcher.group();
            for (int i = 0; i + 1 < placeholdersAndValues.length; i += 2) {
                if (placeholdersAndValues[i].equals(replacement)) {
                    replacement = DatabaseUtils.sqlEscapeString(placeholdersAndValues[i + 1]);
                    break;
                }
            }
            // quoteReplacement stops a $ or \ in a value from being read as a group reference by
            // appendReplacement.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last placeholder; without it the query would be cut off.
        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * The mode picks which context outlet query is spliced in before binding. The caller owns the
     * returned cursor and must close it.
     */
    public static Cursor getBlueBookData(String businesUnit) {
        return MainDbProvider.query(bindValues(
                SQL_GET_BLUEBOOK_DATA
                        .replace("[EDITED_OUTLET]", Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ? SQL_GET_CONTEXT_OUTLET_MM : SQL_GET_CONTEXT_OUTLET_SM),
                "[BUSINESS_UNIT]", businesUnit));
    }
    /**
     * Uses the given outlet instead of the visit context; both [BUSINESS_UNIT] and the [OUTLET]
     * brought in by the splice are bound.
     */
    public static Cursor getBlueBookData(String businesUnit, String outletId) {
        return MainDbProvider.query(bindValues(
                SQL_GET_BLUEBOOK_DATA
                        .replace("[EDITED_OUTLET]", SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT),
                "[BUSINESS_UNIT]", businesUnit,
                "[OUTLET]", outletId));
    }

    /**
     * Same steps as getBlueBookData(String), run over the questionnaire variant of the query.
     */
    public static Cursor getBlueBookDataFromQuestinary(String businesUnit) {
        return MainDbProvider.query(bindValues(
                SQL_GET_BLUEBOOK_QUESTIONARIE_DATA
                        .replace("[EDITED_OUTLET]", Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ? SQL_GET_CONTEXT_OUTLET_MM : SQL_GET_CONTEXT_OUTLET_SM),
                "[BUSINESS_UNIT]", businesUnit));
    }

    /**
     * The query selects 1 per matching type, so the result is compared with 1 rather than treated
     * as a count.
     */
    public static boolean hasGeoCluster() {
        return MainDbProvider.queryForLong(SQL_HAS_GEOCLUSTER) == 1;
    }

    /**
     * The context query is chosen by mode, then the activity type is bound under [ACTIVITY_TYPE].
     */
    public static boolean hasGeographyTerrLink(String busindesUnitId) {
        return MainDbProvider.queryForLong(bindValues(
                    SQL_HAS_GEOGRAPHY_TERR_LINK
                            .replace("[EDITED_OUTLET]", Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ? SQL_GET_CONTEXT_OUTLET_MM : SQL_GET_CONTEXT_OUTLET_SM),
                    "[ACTIVITY_TYPE]", busindesUnitId)
                ) == 1;
    }
    public static boolean hasGeographyTerrLink(String busindesUnitId, String outletId) {
        return MainDbProvider.queryForLong(bindValues(
                SQL_HAS_GEOGRAPHY_TERR_LINK
                        .replace("[EDITED_OUTLET]", SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT),
                "[ACTIVITY_TYPE]", busindesUnitId,
                "[OUTLET]", outletId)) == 1;
    }

    /**
     * Needs no binding: the mode alone picks which fixed probe runs.
     */
    public static boolean hasSubTypeLink() {
        return MainDbProvider.queryForLong(
                Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ?
                        SQL_HAS_SUB_TYPE_LINK_MM : SQL_HAS_SUB_TYPE_LINK_SM
            ) == 1;
    }

    /**
     * The bound query returns the constant 1 only when the given outlet has a sub-type link, so
     * the check is > 0.
     */
    public static boolean hasSubTypeLink(String outletId) {
        // The CTE is built inline around the out-of-visit query, and [OUTLET] is bound only after
        // the concatenation.
        return MainDbProvider.queryForLong(
                bindValues("WITH editedOutlet AS (" + SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT + ")"
                        + " SELECT 1 FROM editedOutlet eo INNER JOIN tblOutletSubTypeLinks ostl ON ostl.OL_Id = eo.OL_Id LIMIT 1",
                        "[OUTLET]", outletId)
        ) > 0;
    }

    public static boolean hasReqQuestData() {
        return MainDbProvider.queryForLong(SQL_HAS_REQ_QUEST_DATA) == 1;
    }

    public static boolean hasOutletGroupByActType(String busindesUnitId) {
        String outletQuery = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ?
                SQL_GET_CONTEXT_OUTLET_MM : SQL_GET_CONTEXT_OUTLET_SM;
        return MainDbProvider.queryForLong(bindValues(
                SQL_HAS_OUTLET_GROUP_BY_ACT_TYPE
                        .replace("[EDITED_OUTLET]", outletQuery),
                "[BUSINESS_UNIT]", busindesUnitId)
                ) == 1;
    }

    /**
     * The spliced out-of-visit query brings [OUTLET], which is bound in the same bindValues call
     * as [BUSINESS_UNIT].
     */
    public static boolean hasOutletGroupByActType(String busindesUnitId, String outletId) {
        String outletQuery = SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT;
        return MainDbProvider.queryForLong(bindValues(
                SQL_HAS_OUTLET_GROUP_BY_ACT_TYPE
                        .replace("[EDITED_OUTLET]", outletQuery),
                "[BUSINESS_UNIT]", busindesUnitId,
                "[OUTLET]", outletId)
        ) == 1;
    }

    /**
     * Lists the cleaned geography ids of the edited outlet whose lowercased geography type name
     * contains searchText. The search text is bound as a quoted literal and wrapped in '%' inside
     * SQL; the code does not lowercase it. An empty result gives an empty array.
     */
    public static JSONArray getAdditionalData(String searchText, String busindesUnitId, boolean hasGeoCluster) {
        String outletQuery = bindValues(SQL_GET_BLUEBOOK_ADDITIONAL_INFORMATION
                .replace("[EDITED_OUTLET]", Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks ? SQL_GET_CONTEXT_OUTLET_MM : SQL_GET_CONTEXT_OUTLET_SM),
                "[BUSINESS_UNIT]", busindesUnitId,
                "[SEARCH_TEXT]", searchText);

        JSONArray result = new JSONArray();
        // try-with-resources closes the cursor even if reading a column throws.
        try (Cursor cursor = MainDbProvider.query(outletQuery)) {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0));
            }
        }
        return result;
    }

    /**
     * Same as the overload above but for the given outlet, so [OUTLET] is bound as well.
     */
    public static JSONArray getAdditionalData(String searchText, String businessUnitId, boolean hasGeoCluster, String outletId) {
        String outletQuery = bindValues(SQL_GET_BLUEBOOK_ADDITIONAL_INFORMATION
                .replace("[EDITED_OUTLET]", SQL_GET_CONTEXT_OUTLET_OUT_OF_VISIT),
                "[BUSINESS_UNIT]", businessUnitId,
                "[SEARCH_TEXT]", searchText,
                "[OUTLET]", outletId);
        JSONArray result = new JSONArray();
        try (Cursor cursor = MainDbProvider.query(outletQuery)) {
            while (cursor.moveToNext()) {
                result.put(cursor.getString(0));
            }
        }
        return result;
    }

    /**
     * The action id is bound as the document id; the result is the classification id from the
     * first matching response document.
     */
    public static String getQuestionaryClassification(String actionId) {
        return MainDbProvider.queryForString(
                bindValues(SQL_GET_QUESTIONARY_CLASSIFICATION, "[DOCUMENT_ID]", actionId)
        );
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public static Cursor getToken(){
        return MainDbProvider.query(SQL_FETCH_BB_TOKEN);
    }

}
