/*
 * Runs the database steps around an order: it removes empty detail lines and works out when an
 * outlet will next be visited. Each method fills the placeholders in a fixed SQL string and runs
 * it once through MainDbProvider. Dates come back as Julian day numbers and are converted to Date
 * where a Date is returned.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.directory.route.db.DbRoute;

import java.util.Calendar;
import java.util.Date;

public class DbOrderBase {
    /**
     * Removes lines of the order being edited (Edit=1) where IsReturnable and Product_qty add up
     * to zero.
     */
    private static final String DELETE_EMPTY_ORDERD_SQL = "DELETE FROM tblOutletOrderD WHERE Edit=1 " +
            "AND IsReturnable+Product_qty=0.0";

    /**
     * The result is 1 when the staff member's link to the route's organizational structure is
     * active today and ends after the route's nearest future visit date. ifnull turns a missing
     * comparison into 0.
     */
    private static final String IS_NEXT_VISIT_DATE_AVAILABLE =
            "WITH outlet (Outlet_id) AS ( " +
                    "  SELECT Route_Id " +
                    "    FROM tblOutletRoutes " +
                    "    WHERE Ol_Id = [ol_id] " +
                    ") " +
                    "SELECT ifnull(link.EndDate > " +
                    "               (SELECT min(NextDate) NextDate " +
                    "                  FROM tblRouteCalculetedDays " +
                    "                  WHERE Route_Id = (SELECT Outlet_id FROM outlet) AND NextDate > julianday(CURRENT_DATE)" +
                    "               ), 0) " +
                    "  FROM tblStaffOrganizationalStructureLinks link " +
                    "WHERE link.OrgStructureId = (SELECT OrgStructureId FROM tblRouteCalculetedDays WHERE Route_Id = (SELECT Outlet_id FROM outlet)) " +
                    "AND link.Staff_id = '[staff_Id]' " +
                    "AND julianday(CURRENT_DATE) BETWEEN link.StartDate AND link.EndDate";

    /**
     * Picks the visit date for the outlet whose card is being edited, on a route linked with
     * status 2. With no match it falls back to seven days from now, at the start of that day.
     */
    private static final String GET_NEXT_VISIT_DATE =
            "SELECT ifnull( " +
                    "(SELECT rcd.julianDateOfVisit FROM " +
                    "( [routeQuery])rcd " +
                    "INNER JOIN tblRoutes r ON rcd.Route_Id = r.Route_Id " +
                    "INNER JOIN tblOutletRoutes tor ON (r.Route_Id=tor.Route_Id " +
                    "AND tor.Status=2)" +
                    "WHERE (r.Route_Id>-1) AND tor.Ol_Id = (SELECT OL_Id FROM tblOutletCardH WHERE Edit!=0) " +
                    "LIMIT 1 " +
                    "), julianday('now', 'localtime', '+7 day','start of day')) ";

    private static String GET_NEXT_VISIT_DATE_BY_ID =
            "SELECT days, julianday(CURRENT_DATE) + days FROM (" +
                    " SELECT julianday(rcd.NextDate) - julianday(CURRENT_DATE) days" +
                    " FROM tblRouteCalculetedDays rcd" +
                    " INNER JOIN tblOutletRoutes od ON od.Route_Id = rcd.Route_Id" +
                    " WHERE od.OL_Id = [ol_id] AND NextDate > julianday(CURRENT_DATE)" +
                    " ORDER BY NextDate ASC " +
                    " LIMIT 1" +
                    " )";

    public static void deleteEmptyOrdrerD() {
        MainDbProvider.execSQL(DELETE_EMPTY_ORDERD_SQL);
    }

    public static Date getNextVisitDate() {
        return JulianDay.julianDayToDate(MainDbProvider.queryForDouble(getTomorrowNextDate()));
    }

    /**
     * Tomorrow's date is converted to a Julian day and passed to DbRoute, which builds the
     * route-days subquery placed into [routeQuery].
     */
    private static String getTomorrowNextDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, 1);

        return GET_NEXT_VISIT_DATE.replace("[routeQuery]", DbRoute.getDayOfVisitQuery(JulianDay.dateToJulianDay(calendar)));
    }

    /**
     * Returns {days until the next visit, Julian date of that visit}. For example, a visit three
     * days ahead gives {3.0, today+3}. When no future date exists, both values stay 0.
     */
    public static double[] getNextVisitDateById(long olId){
        double[] nextVisitDate = new double[2];
        String sqlQuery = GET_NEXT_VISIT_DATE_BY_ID.replace("[ol_id]", String.valueOf(olId));

        try (Cursor cursor = MainDbProvider.query(sqlQuery)) {
            if (cursor != null && cursor.moveToFirst()) {
                nextVisitDate[0] = cursor.getDouble(0);
                nextVisitDate[1] = cursor.getDouble(1);
            }
        }

        return nextVisitDate;
    }


    /**
     *
     * @param olId - Id OutLet
     * @param staffId - Id Staff
     * @return if next visit date available returns true otherwise false
     */
    public static boolean isNextVisitDateAvailable(long olId, String staffId){
        String query = IS_NEXT_VISIT_DATE_AVAILABLE
                .replace("[ol_id]", String.valueOf(olId))
                .replace("[staff_Id]", staffId);

        long res = MainDbProvider.queryForLong(query);
        // Only an exact 1 counts as available; 0 from the ifnull fallback or a failed comparison
        // gives false.
        return res == 1;
    }
}
