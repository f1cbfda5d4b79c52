/*
 * Reads outlet data for visit navigation from the main database through MainDbProvider: the
 * activities available at one outlet, and the outlet's display name and address. Each query is a
 * fixed SQL template. Its placeholder is replaced with the outlet id as text before the query
 * runs. The name and address lookups each choose between two columns based on preference rows. The
 * methods share no state and can be called in any order.
 */
package com.solroren.sw.SWE.visit.navigation.biz.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;

public class DbBizOutlet {

    /**
     * The inner union collects two sets of activities. The first comes from templates linked
     * directly to tblMobileModuleUser. The second comes from templates of org structures reached
     * through the same staff member's non-main links that are active today, where an open EndDate
     * counts as today. act_Pricing is kept only when preference 113 holds a non-zero value.
     * Enabled is 1 for ModeOfUse 0 or for act_OutletTask, and 0 for ModeOfUse 2. For ModeOfUse 1
     * it is 1 only if the outlet has a card dated today with Transactions = 0. Outlets with status
     * 9 are dropped, and outlets with any status other than 2 keep only activities flagged
     * UseForAnyOutletStatus.
     */
    private static final String GET_ACTIVITY_TEMPLATES = "SELECT DISTINCT (ActivityName) ActivityName, (Enabled) Enabled " +
            "FROM  " +
            "( " +
            "   SELECT (o.OL_ID) OL_ID, (a.Activity_ID) Activity_ID, (a.Name) ActivityName, " +
            "   (ma.ActivityOrder) ActivityOrder, (ma.ModeOfUse) ModeOfUse, " +
            "   ( " +
            "   CASE " +
            "     WHEN ma.ModeOfUse = 0 THEN 1 " +
            "     WHEN a.Name LIKE 'act_OutletTask' THEN 1 " +
            "     WHEN ma.ModeOfUse = 1 THEN ifnull((SELECT 1 FROM tblOutletCardH c  WHERE c.OL_ID = o.OL_ID " +
            "AND date(OLCardDate) = date('now', 'localtime') AND Transactions = 0), 0) " +
            "     WHEN ma.ModeOfUse = 2 THEN 0 " +
            "     END " +
            "     ) Enabled, " +
            "   (o.Status) OlStatus, " +
            "   (a.UseForAnyOutletStatus) UseForAnyOutletStatus " +
            "   FROM tblActivityTemplates at " +
            "       INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID = atd.AT_ID " +
            "       INNER JOIN tblActivities a ON atd.Activity_ID = a.Activity_ID " +
            "       INNER JOIN tblOutlets o ON at.AT_ID = o.AT_ID " +
            "INNER JOIN ( " +
            "SELECT (a.Activity_ID) Activity_ID, (a.Name) ActivityName, (atd.ActivityOrder) ActivityOrder, atd.ModeOfUse " +
            "FROM  tblActivityTemplates at " +
            "   INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID = atd.AT_ID " +
            "   INNER JOIN tblActivities a ON atd.Activity_ID = a.Activity_ID AND " +
            "(a.Name NOT LIKE 'act_Pricing' OR 0 <> (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 113)) " +
            "   INNER JOIN tblMobileModuleUser ss ON at.AT_ID = ss.AT_ID " +
            "UNION ALL " +
            "SELECT " +
            "(a.Activity_ID) Activity_ID,  (a.Name)  ActivityName, (atd.ActivityOrder) ActivityOrder, atd.ModeOfUse " +
            "FROM tblActivityTemplates at " +
            "   INNER JOIN vwActivityTemplateDetailMM atd ON at.AT_ID = atd.AT_ID " +
            "   INNER JOIN tblActivities a ON atd.Activity_ID = a.Activity_ID AND " +
            "(a.Name NOT LIKE 'act_Pricing' OR 0 <> (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 113)) " +
            "WHERE at.AT_ID IN " +
            "( " +
            "SELECT os.AT_ID " +
            "FROM tblMobileModuleUser u, tblStaffOrganizationalStructureLinks ul, " +
            "tblStaffOrganizationalStructureLinks dl, tblOrganizationalStructure os " +
            "WHERE u.OrgStructureID=ul.OrgStructureID AND ul.IsMain AND ul.Staff_id=dl.Staff_id AND dl.IsMain=0 " +
            "  AND date('now', 'localtime') BETWEEN date(dl.StartDate) AND ifnull(date(dl.EndDate),date('now', 'localtime')) " +
            "  AND dl.OrgStructureID=os.OrgStructureID " +
            ") " +
            ") ma ON a.Activity_ID = ma.Activity_ID " +
            "       WHERE OlStatus <> 9 AND (OlStatus = 2 OR UseForAnyOutletStatus <> 0) " +
            ") " +
            "WHERE (OL_ID = [OUTLET_ID]) " +
            "ORDER BY ActivityOrder ASC, Activity_ID ASC ";

    /**
     * Rows are ActivityName and Enabled, ordered by ActivityOrder and then Activity_ID. DISTINCT
     * covers both columns, so an activity reached through two templates with different Enabled
     * values appears twice.
     */
    public static Cursor getAvailableActivities(long olId) {
        return MainDbProvider.query(GET_ACTIVITY_TEMPLATES.replace("[OUTLET_ID]", String.valueOf(olId)));
    }
    
    /**
     * The aggregate subquery always yields exactly one row, holding the count of rows with Pref_Id
     * -15 and value '1'. A non-zero count selects OLTradingName. With no matching preference rows
     * the sum is NULL, the CASE falls to ELSE, and OLName is used.
     */
    private static final String SQL_GET_OUTLET_NAME = "SELECT CASE WHEN x.useRealName THEN o.OLTradingName ELSE o.OLName END OLName FROM tblOutlets o " +
            "LEFT JOIN (SELECT sum(pref_id=-15 and prefValue='1') useRealName FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
            " WHERE OL_Id=[OL_Id]";
    
    /**
     * Maps a null query result to an empty string, so callers always get a non-null name.
     */
    public static String getOutletName(long olId) {
        String name = MainDbProvider.queryForString(SQL_GET_OUTLET_NAME.replace("[OL_Id]",Long.toString(olId)));
        return name == null ? "" : name;
    }

    /**
     * Same pattern as the name query, keyed on preference -16: a non-zero count selects
     * OLDeliveryAddress, otherwise OlAddress is used.
     */
    private static final String SQL_GET_OUTLET_ADDRESS = "SELECT CASE WHEN x.useRealAddress THEN o.OLDeliveryAddress ELSE o.OlAddress END OlAddress FROM tblOutlets o " +
            "LEFT JOIN (SELECT sum(pref_id=-16 and prefValue='1') useRealAddress FROM tblPreferences WHERE Pref_Id IN(-15,-16) ) x " +
            " WHERE OL_Id=[OL_Id]";

    public static String getOutletAddress(long olId) {
        String address = MainDbProvider.queryForString(SQL_GET_OUTLET_ADDRESS.replace("[OL_Id]", Long.toString(olId)));
        return address == null ? "" : address;
    }
}
