/*
 * Builds one SQL query that lists each sale plan current this month as a header row, followed by
 * one row per enabled unit, then turns its rows into header and unit models. getMainchartSalePlan
 * picks the model for each row by whether the end-date column is null. It then passes the list to
 * deleteTitle, which drops headers that have no units and flags the first one.
 */
package com.solroren.sw.module.reports.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.module.reports.BaseMainchartSalePlanModel;
import com.solroren.sw.module.reports.MainchartSalePlanHeaderModel;
import com.solroren.sw.module.reports.MainchartSalePlanModel;

import java.util.ArrayList;
import java.util.List;

public class DbMainchartSalePlan {

    /**
     * Built once when the class loads; the date functions inside are still evaluated by SQLite on
     * each run.
     */
    private static String sql = getReportListQuery();

    public static String getReportListQuery() {

        String sqlUnion = "";

        // [UnitNumber] becomes 1 to 100. Slot 3 reads spu.Unit3 as the plan and spuf.Unit3 as the
        // fact (-1 when no fact row exists), and keeps only plans with spuu.Unit3 = 1. The columns
        // must match the header select by position, because UNION ALL pairs them that way.
        String unionTemplate = "" +
                "UNION ALL SELECT " +
                "sp.SalePlanId, " +
                "spun.UnitId, " +
                "spun.SalePlanUnitsShortName as Name, " +
                "null, " +
                "spu.Unit[UnitNumber] as PlanValue, " +
                "ifnull(spuf.Unit[UnitNumber], -1)  AS FactValue, " +
                "sp.SalePlanShortName||sp.SalePlanId||spun.SalePlanUnitsShortName||spun.UnitId AS OrderName, " +
                "CAST ((julianday('now') - julianday(BDate) + 1 - ifnull (D.CurrentHollidays, 0)) AS Integer) AS passedDays, " +
                "CAST ((julianday(EDate) - julianday(BDate) + 1 - ifnull (D.TotalHollidays, 0)) AS Integer) AS workingDays " +
                "  FROM tblSLPSalePlans sp, BDate, EDate, Holidays d " +
                "  INNER JOIN tblSLPSalePlanUnits spu ON sp.SalePlanId = spu.SalePlanId " +
                "  LEFT JOIN tblSLPSalePlanUnitsFacts spuf ON sp.SalePlanId = spuf.SalePlanId " +
                "  INNER JOIN tblSLPSalePlanUnitsUses spuu ON sp.SalePlanId = spuu.SalePlanId " +
                "  INNER JOIN tblSLPSalePlanUnitNames spun ON spun.UnitId = [UnitNumber] " +
                "  WHERE sp.SalePlanType = 1 AND julianday('now', 'localtime', 'start of day') BETWEEN sp.SalePlanDateFrom AND sp.SalePlanDateTo " +
                "  AND spuu.Unit[UnitNumber] = 1 ";

        for (int i = 1; i < 101; i++) {
            sqlUnion = sqlUnion + unionTemplate.replace("[UnitNumber]", "" + i);
        }


        // passedDays counts the days from the month start to now, minus holidays already past,
        // truncated: on the 10th at noon with one earlier holiday, 9.5 + 1 - 1 = 9.5 becomes 9. A
        // 30-day month with 4 holidays gives workingDays 26. Plan A with id 7 gets OrderName A7
        // and its unit Qty with id 3 gets A7Qty3, so the header, being a prefix, sorts just before
        // its units.
        return "WITH EDate AS (SELECT date('now','start of month','+1 month','-1 day') as EDate), " +
                "BDate AS (SELECT date('now','start of month') as BDate) ," +
                "Holidays AS (SELECT COUNT(h.Holiday) AS CurrentHollidays, COUNT(th.Holiday) AS TotalHollidays " +
                "FROM tblHolidays AS th, BDate, EDate " +
                "LEFT JOIN ( " +
                "SELECT th2.Holiday " +
                "FROM tblHolidays AS th2 " +
                "WHERE th2.Status = 2 " +
                ") AS h ON h.Holiday = th.Holiday AND h.Holiday < julianday('now') " +
                "WHERE th.Status = 2 AND th.Holiday >= julianday(BDate) AND th.Holiday <= julianday(EDate)) " +
                "SELECT sp.SalePlanId, 0 as UnitId, " +
                "sp.SalePlanShortName as Name, " +
                "strftime( '%d.%m.%Y', date(sp.SalePlanDateTo,'localtime')) as SalePlanDateTo, " +
                "null as PlanValue, " +
                "null as FactValue, " +
                "sp.SalePlanShortName||sp.SalePlanId AS OrderName " +
                ",CAST ((julianday('now') - julianday(BDate) + 1 - ifnull (D.CurrentHollidays, 0)) AS Integer) AS passedDays, " +
                "CAST ((julianday(EDate) - julianday(BDate) + 1 - ifnull (D.TotalHollidays, 0)) AS Integer) AS workingDays " +
                "  FROM tblSLPSalePlans sp, BDate, EDate, Holidays d " +
                "  INNER JOIN tblSLPSalePlanUnitsUses spuu ON sp.SalePlanId = spuu.SalePlanId " +
                sqlUnion + "ORDER BY OrderName COLLATE LOCALIZED ASC ";


    }


    public static List<BaseMainchartSalePlanModel> getMainchartSalePlan() {
        List<BaseMainchartSalePlanModel> mainchartSalePlan = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(sql)) {
            if (cursor.moveToFirst()) {
                do {
                    // SalePlanDateTo is null for unit rows and set for sale plan header rows
                    if (cursor.getString(3) == null) {
                        // Unit row: reads columns 0 to 5 plus passedDays (7) and workingDays (8);
                        // OrderName at index 6 only drives sorting.
                        mainchartSalePlan.add(new MainchartSalePlanModel(cursor.getInt(0)
                                , cursor.getInt(1)
                                , cursor.getString(2)
                                , cursor.getString(3)
                                , cursor.getFloat(4)
                                , cursor.getFloat(5)
                                , cursor.getInt(7)
                                , cursor.getInt(8)
                        ));
                    } else {
                        // Header row: PlanValue and FactValue are SQL nulls here.
                        mainchartSalePlan.add(new MainchartSalePlanHeaderModel(cursor.getInt(0)
                                , cursor.getInt(1)
                                , cursor.getString(2)
                                , cursor.getString(3)
                                , cursor.getFloat(4)
                                , cursor.getFloat(5)));
                    }
                } while (cursor.moveToNext());
            }
        }
        return deleteTitle(mainchartSalePlan);
    }

    //remove titles with no data | clear SalePlan Activity View
    private static List<BaseMainchartSalePlanModel> deleteTitle (List<BaseMainchartSalePlanModel> cursor) {
        // Type 0 items are headers, as the cast below assumes. For [H1, H2, U, H3] the loop drops
        // H1 because another header follows it, H2 is flagged first and the trailing H3 is
        // removed, leaving [H2, U].
        if(!cursor.isEmpty()) {
            for (int i = 0; i < cursor.size() - 1; ++i) {
                if (cursor.get(i).getType() == 0 && cursor.get(i + 1).getType() == 0) {
                    cursor.remove(i);
                    // Stepping back rechecks the same index, so a run of empty headers shrinks to
                    // its last one.
                    --i;
                }
            }
            if (cursor.get(0).getType() == 0) {
                ( (MainchartSalePlanHeaderModel) cursor.get(0)).setItemFirst(true);
            }

            // Runs after setItemFirst, so a list holding only one header ends up empty.
            if (cursor.get(cursor.size()-1).getType() == 0) {
                cursor.remove(cursor.size()-1);
            }

        }

        return cursor;
    }

}
