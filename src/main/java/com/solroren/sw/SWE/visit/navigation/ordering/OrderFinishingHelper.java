/*
 * Reads and writes the day's order-finishing state and checks today's route coverage, all through
 * static SQL run by MainDbProvider. Every query compares against date('now', 'localtime'), so the
 * state it reads and writes is tied to the device's local calendar day. The methods share no
 * fields and need no call order. canTakeOrders and isButtonDisabled read the row that
 * saveOrdersFinishingEvent writes, and allTodayOutletsVisited is a separate check on outlets and
 * visit cards.
 */
package com.solroren.sw.SWE.visit.navigation.ordering;

import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;

public class OrderFinishingHelper
{
    private static final String CAN_TAKE_ORDERS =
            "SELECT OrderingFinished FROM tblMobileModuleOrderFinishing WHERE DateLastOrder = date('now', 'localtime')";

    /**
     * In SQLite, AND of two numeric columns yields 1 only when both are nonzero, so
     * isButtonDisabled is true only when today's row has OrderingFinished and OrderingRequest both
     * set.
     */
    private static final String IS_BUTTON_DISABLED =
            "SELECT OrderingFinished AND OrderingRequest FROM tblMobileModuleOrderFinishing WHERE DateLastOrder = date('now', 'localtime')";

    /**
     * The aggregate SELECT has no GROUP BY, so it always yields one row even when nothing matches.
     * On the first call of a day no finished row exists, so count gives 0 and OrderingRequest is
     * stored as 0. TimeLastOrder gets a julianday number, not a time string.
     */
    private static final String SAVE_ORDERS_FINISHING_EVENT =
            "REPLACE INTO tblMobileModuleOrderFinishing ( OrderingFinished, " +
                    "OrderingRequest, " +
                    "DateLastOrder, " +
                    "TimeLastOrder, " +
                    "SyncStatus ) " +
            "SELECT 1, " +
            "count(OrderingFinished), " +
            "date('now', 'localtime'), " +
            "julianday('now', 'localtime'), " +
            "1 " +
            "FROM tblMobileModuleOrderFinishing " +
            "WHERE DateLastOrder = date('now', 'localtime') AND OrderingFinished = 1";

    /**
     * Returns outlet ids that have a status-2 route link on a route whose calculated Date or
     * NextDate is today for the user's org structure, and that have no today's visit card with
     * Draft 0, QuickOrder 0 and the user's org structure. The LEFT JOIN plus ISNULL keeps only
     * outlets without such a card. An outlet also needs status 2, or a status other than 9 plus an
     * activity enabled for any outlet status that is in both the outlet's and the user's activity
     * templates.
     */
    private static final String GET_NOT_VISITED_OUTLETS =
            "SELECT o.Ol_id " +
                    "FROM tblOutlets o " +
                    "INNER JOIN tblOutletRoutes r " +
                    "ON r.Ol_id = o.Ol_id " +
                    "AND r.Status = 2 " +
                    "LEFT JOIN tblOutletCardH ch " +
                    "ON ch.OL_Id = o.Ol_Id " +
                    "AND date(ch.OLCardDate) = date('now', 'localtime') " +
                    "AND ch.Draft = 0 " +
                    "AND ch.QuickOrder = 0 " +
                    "AND ch.OrgStructureID = ( SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1 ) " +

                    "WHERE r.Route_id IN (SELECT rcd.Route_Id Route_Id " +
                                        "FROM tblRouteCalculetedDays rcd, " +
                                        "( SELECT julianday(date('now', 'localtime')) CurrentDay ) current " +
                                        "INNER JOIN tblMobileModuleUser u " +
                                            "ON u.OrgStructureID = rcd.OrgStructureID " +
                                        "WHERE rcd.Date = current.CurrentDay " +
                                        "OR rcd.NextDate = current.CurrentDay) " +

                    "AND ch.OLCard_Id ISNULL " +
                    "AND " +
                    "( " +
                        "o.Status = 2 " +
                        "OR " +
                        "(" +
                            "o.Status<>9 " +

                            "AND EXISTS (" +
                                "SELECT 1 " +
                                "FROM tblActivities a " +
                                "INNER JOIN vwActivityTemplateDetailMM atdo " +
                                    "ON a.Activity_ID=atdo.Activity_ID " +
                                    "AND atdo.AT_ID=o.AT_Id " +
                                "INNER JOIN vwActivityTemplateDetailMM atdm " +
                                    "ON a.Activity_ID=atdm.Activity_ID " +
                                    "AND atdm.AT_ID=(SELECT AT_ID FROM tblMobileModuleUser) " +
                                "WHERE a.UseForAnyOutletStatus<>0 " +
                                ")" +

                         ")" +

                    ")";

    public static boolean canTakeOrders()
    {
        return MainDbProvider.queryForInt(CAN_TAKE_ORDERS) == 0; //'OrderingFinished' field, 0 = "can take orders"
    }

    public static boolean isButtonDisabled()
    {
        return MainDbProvider.queryForInt(IS_BUTTON_DISABLED) == 1;
    }

    public static void saveOrdersFinishingEvent()
    {
        MainDbProvider.execSQL(SAVE_ORDERS_FINISHING_EVENT);
    }

    public static boolean allTodayOutletsVisited()
    {
        Log.d("", GET_NOT_VISITED_OUTLETS);
        // No returned rows means no outlet scheduled today is still unvisited, so an empty result
        // gives true.
        return !MainDbProvider.hasRows(GET_NOT_VISITED_OUTLETS);
    }
}
