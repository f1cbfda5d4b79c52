/*
 * Runs SQL for the target screen against the main database: it reads and writes per-activity
 * comments of the visit card marked Edit = 1, and checks whether ordering is allowed for a card.
 * Comment lookup matches the activity by tblActivities.Name using LIKE.
 */
package com.solroren.sw.SWE.visit.navigation.target;

import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;

class DbTarget
{
    /**
     * Counts the local outlets that share the card's customer and outlet, but only when that
     * customer has LinkedByOrgStructure = 1.
     */
    @SuppressWarnings("SpellCheckingInspection")
    private static final String SQL_CHECK_ORDERING_AVAILABILITY = "" +
            "SELECT count(o.LocalOL_Code) " +
            "FROM tblOutletCardH h, tblCustomers c, tblLocalOutlets o " +
            "WHERE h.Cust_id = c.Cust_id AND h.Cust_id = o.Cust_id " +
            "AND c.LinkedByOrgStructure = 1 " +
            "AND h.Ol_id = o.Ol_id " +
            "AND h.OLCard_Id = '[olcard_id]' ";

    private static final String SQL_GET_COMMENT = "" +
            "SELECT Comment FROM tbloutletCardHAdd WHERE " +
            "OLCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1) " +
            "AND Activity_Id = (SELECT Activity_Id FROM tblActivities WHERE Name like '[ACTIVITY_ID]') " +
            "AND Edit = 1 ";

    /**
     * Inserts a row, or replaces a conflicting one, for the edited card and the activity matched
     * by name, with Edit fixed at 1. The values are bound to the placeholders, so no quote
     * escaping is needed.
     */
    private static final String SQL_SET_COMMENT = "" +
            "INSERT OR REPLACE INTO tbloutletCardHAdd (OlCard_Id, Activity_Id, Edit, Comment) VALUES (" +
            "(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1), " +
            "(SELECT Activity_Id FROM tblActivities WHERE Name like ?), 1, ?) ";


    /**
     * True only when a non-empty comment exists; a missing row gives "" and therefore false.
     */
    public static boolean isCommantAvailable(String activityId)
    {
        return !TextUtils.isEmpty(getActivityComment(activityId));
    }

    public static String getActivityComment(String activityId)
    {
        // single quotes are doubled to stay inside the SQL string literal
        String comment = MainDbProvider.queryForString(SQL_GET_COMMENT.replace("[ACTIVITY_ID]", activityId.replace("'", "''")));
        return comment == null ? "" : comment;
    }

    /**
     * Ordering is allowed when B_MARS_MODE is off or olcardId is null; otherwise at least one
     * matching outlet row is required.
     */
    public static boolean isOrderAvailable(String olcardId)
    {
        return !Preferences.getObj().B_MARS_MODE.get() || olcardId == null || MainDbProvider.queryForInt(SQL_CHECK_ORDERING_AVAILABILITY.replace("[olcard_id]", olcardId.replace("'", "''"))) > 0;
    }

    public static void setActivityComment(String activityId, String comment)
    {
        MainDbProvider.execSQL(SQL_SET_COMMENT, activityId, comment);
    }

}
