/*
 * Static query helpers read local database data used by the gamification feature: the user id,
 * time-limited shared data, today's orders with their computed sums, today's visit and outlet
 * coordinates, the current activity name, and a constant version row. Each Cursor-returning method
 * hands the caller an open Cursor from MainDbProvider.query and never closes it. Two queries
 * splice a caller-supplied name into SQL by text replacement of the [ACTIVITY_NAME] placeholder.
 */
package com.solroren.sw.SWE.gamification;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class DbGamification {

    private static final String SQL_GAMIFICATION_GET_ID =
            "SELECT MobileModuleUserID FROM tblMobileModuleUser";

    /**
     * [ACTIVITY_NAME] is replaced before running. The LIKE pattern wraps it in %, so any Code
     * containing the name matches. A NULL DateFrom or DateTo leaves that side of the window open.
     * LIMIT 1 without ORDER BY keeps one matching row, and the query does not decide which row
     * that is.
     */
    private static final String SQL_GET_SHARED_DATA =
            "SELECT DataExpression FROM tblSharedData WHERE Code LIKE '%[ACTIVITY_NAME]%' " +
                    "AND (DateFrom ISNULL OR julianday('now', 'localtime') >= julianday(DateFrom, 'localtime'))" +
                    " AND (DateTo ISNULL OR julianday('now', 'localtime') <= julianday(DateTo, 'localtime')) LIMIT 1";

    /**
     * Selects the substituted name as a literal, giving a one-row cursor with column activityname
     * and no table access.
     */
    private static final String SQL_GET_CURRENT_ACTIVITY =
            "SELECT '[ACTIVITY_NAME]' AS activityname ";


    /**
     * Yields one row per outlet and order with today's total. Each line uses the report price for
     * that merchandiser and product when present, otherwise line price times the exchange rate.
     * Example: no report price, price 10, rate 2, qty 3 gives 60. The first branch takes Edit = 1
     * rows. The second takes Edit = 0 rows with no Edit = 1 counterpart for the same order, card
     * and product. UNION drops duplicate result rows.
     */
    private static final String SQL_GAMIFICATION_GET_TODAY_ORDERS = "SELECT" +
            "\t\tch.Ol_id as OL_ID, " +
            "oh.OrderNo as ORDERNO, " +
            "sum(case when MR.Price is null then od.Price * MRP.ExRate else MR.Price end * od.Product_qty) as SUMMANIV" +
            " FROM" +
            "\ttblOutletOrderH oh" +
            " INNER JOIN tblOutletOrderD od ON oh.OrderNo = od.OrderNo" +
            " INNER JOIN tblOutLetCardH ch ON oh.OlCard_id = ch.OlCard_id" +
            " LEFT JOIN (" +
            "\t\tSELECT" +
            "\tRH.Merch_id, RD.Bigint1 as Product_id, RD.Num1 as Price" +
            " FROM tblMobileReportsH RH" +
            " inner join tblMobileReportsD RD on RH.Report_id = RD.Report_id" +
            " where" +
            "\tRH.report_id = 10000" +
            " AND RH.Status = 2 ) MR on MR.Merch_id = ch.Merch_id and MR.Product_id = od.Product_Id" +
            " LEFT JOIN (" +
            "\t\tSELECT" +
            "\tRH.Merch_id, RD.Num2 as ExRate" +
            " FROM tblMobileReportsH RH" +
            " inner join tblMobileReportsD RD on RH.Report_id = RD.Report_id" +
            " where" +
            "\tRH.report_id = 10000" +
            " AND RH.Status = 2" +
            " limit 1 ) MRP on" +
            "\tMRP.Merch_id = ch.Merch_id" +
            " WHERE Date(oh.OLOrderDate) = Date('now','localtime') and oh.Edit = 1" +
            "\tand od.Edit = 1" +
            " \tand ch.Edit = 1 group by ch.Ol_id, oh.OrderNo" +
            " union" +
            " select" +
            "\t\toch.ol_id as OL_ID, ooh.OrderNo as ORDERNO, sum(case when MR1.Price is null then ood.Price * MRP1.ExRate else MR1.Price end * ood.Product_qty) as SUMMANIV" +
            " FROM" +
            "\ttblOutletOrderH ooh" +
            " INNER JOIN tblOutletOrderD ood ON ooh.OrderNo = ood.OrderNo" +
            " INNER JOIN tblOutLetCardH och ON ooh.OlCard_id = och.OlCard_id" +
            " LEFT JOIN (SELECT" +
            "\tRH.Merch_id, RD.Bigint1 as Product_id, RD.Num1 as Price" +
            " FROM tblMobileReportsH RH" +
            " inner join tblMobileReportsD RD on RH.Report_id = RD.Report_id" +
            " where" +
            "\tRH.report_id = 10000" +
            " AND RH.Status = 2 ) MR1 on" +
            "\tMR1.Merch_id = och.Merch_id and MR1.Product_id = ood.Product_Id" +
            " LEFT JOIN (" +
            "\t\tSELECT" +
            "\tRH.Merch_id, RD.Num2 as ExRate" +
            " FROM tblMobileReportsH RH" +
            " inner join tblMobileReportsD RD on RH.Report_id = RD.Report_id" +
            " where\tRH.report_id = 10000" +
            " AND RH.Status = 2" +
            " limit 1 ) MRP1 on MRP1.Merch_id = och.Merch_id" +
            " WHERE Date(ooh.OLOrderDate) = Date('now','localtime') and ooh.Edit = 0" +
            "\tand ood.Edit = 0" +
            " and och.Edit = 0" +
            " and NOT EXISTS (" +
            "\tSELECT 1 FROM" +
            "\ttblOutletOrderH oho" +
            " INNER JOIN tblOutletOrderD odo ON oho.OrderNo = odo.OrderNo" +
            " INNER JOIN tblOutLetCardH cho ON oho.OlCard_id = cho.OlCard_id" +
            " WHERE Date(oho.OLOrderDate) = Date('now','localtime') " +
            "and oho.Edit = 1" +
            "\tand odo.Edit = 1" +
            " and  cho.Edit = 1" +
            " and oho.OrderNo = ooh.OrderNo" +
            " AND cho.OlCard_id = och.OlCard_id" +
            " AND odo.Product_Id = ood.Product_id" +
            ")" +
            " group by och.ol_id, ooh.OrderNo ";

    /**
     * Lists today's visits with visit GPS and outlet coordinates. The LEFT JOINs keep visits that
     * lack either, with NULL in those columns. Edit = 1 cards come first, then Edit = 0 cards
     * whose id has no Edit = 1 row. UNION ALL keeps repeats, so a card with several GPS rows
     * appears several times.
     */
    private static final String SQL_GAMIFICATION_GET_FACT_GPS = "SELECT " +
            " H.Ol_id	AS	OL_ID," +
            " H.OlCard_id	AS	OLCARD_ID," +
            " G.Latitude	AS	VISITLATITUDE," +
            " G.Longitude	AS	VISITLONGITUDE," +
            " OC.Latitude	AS	OUTLETLATITUDE," +
            " OC.Longitude	AS	OUTLETLONGITUDE" +
            " FROM" +
            "    tblOutLetCardH H" +
            " LEFT JOIN tblOutletCardGPS G ON G.OLCard_id = H.OlCard_id" +
            " LEFT JOIN tblOutletCoordinates OC ON OC.OL_ID = H.Ol_id" +
            " WHERE " +
            "Date(H.OlCardDate) = Date('now','localtime')" +
            " AND H.Edit = 1" +
            " UNION ALL" +
            " SELECT " +
            " H.Ol_id	AS OL_ID," +
            " H.OlCard_id	AS	OLCARD_ID," +
            " G.Latitude	AS	VISITLATITUDE," +
            " G.Longitude	AS	VISITLONGITUDE," +
            " OC.Latitude	AS	OUTLETLATITUDE," +
            " OC.Longitude	AS	OUTLETLONGITUDE" +
            " FROM" +
            "    tblOutLetCardH H" +
            " LEFT JOIN tblOutletCardGPS G ON G.OLCard_id = H.OlCard_id" +
            " LEFT JOIN tblOutletCoordinates OC ON OC.OL_ID = H.Ol_id" +
            " WHERE " +
            "Date(H.OlCardDate) = Date('now','localtime')" +
            " AND H.Edit = 0 AND NOT EXISTS (select 1 from tblOutLetCardH HH where HH.OlCard_id = H.OlCard_id " +
            "AND HH.Edit = 1)";

    private static final String SQL_GAMIFICATION_GET_VERSION = "SELECT '2.73.30.11884-progress' AS VERSION";


    /**
     * Reads the per-user gamification flag straight from user preferences, without the
     * SecureStorage check that GamificationChecker.isGamificationEnabled adds.
     */
    public static boolean isUseGamification(){
        return UserPrefs.getObj().USE_GAMIFICATION.get();
    }


    /**
     * Gets the name from the GamificationVisiter singleton, so a name such as it's is sent as
     * 'it''s'.
     */
    public static Cursor getCurrentActivity(){
        // The name is placed inside an SQL string literal, so quotes are doubled
        return MainDbProvider.query(SQL_GET_CURRENT_ACTIVITY.replace("[ACTIVITY_NAME]", GamificationVisiter.getInstance().getCurrentActivity().replace("'", "''")));
    }

    /**
     * Returns every MobileModuleUserID row; the caller decides which row to read.
     */
    public static Cursor getIdCursor(){
        return  MainDbProvider.query(SQL_GAMIFICATION_GET_ID);
    }


    /**
     * A null activityName throws NullPointerException at the replace call, before any query runs.
     */
    public static String getSharedData(String activityName){
        // The name is placed inside an SQL string literal, so quotes are doubled
        return MainDbProvider.queryForString(SQL_GET_SHARED_DATA.replace("[ACTIVITY_NAME]", activityName.replace("'", "''")));
    }

    /**
     * Runs the two-branch order query above; column names OL_ID, ORDERNO and SUMMANIV are what the
     * caller reads.
     */
    public static Cursor getTodayOrders()
    {
        return  MainDbProvider.query(SQL_GAMIFICATION_GET_TODAY_ORDERS);
    }

    /**
     * Columns OL_ID, OLCARD_ID, VISITLATITUDE, VISITLONGITUDE, OUTLETLATITUDE and OUTLETLONGITUDE
     * may be NULL where the joins found nothing.
     */
    public static Cursor getFactGPS(){
        return MainDbProvider.query(SQL_GAMIFICATION_GET_FACT_GPS);
    }

    /**
     * Returns a one-row cursor whose VERSION column is the literal in
     * SQL_GAMIFICATION_GET_VERSION.
     */
    public static Cursor getVersion(){
        return  MainDbProvider.query(SQL_GAMIFICATION_GET_VERSION);
    }

}
