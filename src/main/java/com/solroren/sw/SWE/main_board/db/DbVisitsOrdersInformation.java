/*
 * Builds per-day counts of visits or orders for a bar chart, and the date range that such a chart
 * covers. Both methods fill bracketed placeholders in an SQL template with String.replace, run the
 * result through MainDbProvider and close the cursor with try-with-resources. The Stat value
 * chooses which table expression and date column go into the template.
 */
package com.solroren.sw.SWE.main_board.db;

import android.database.Cursor;

import com.github.mikephil.charting.data.BarEntry;
import com.solroren.dbProviders.MainDbProvider;

import java.util.ArrayList;

public class DbVisitsOrdersInformation {

    /**
     * Both table expressions alias the card header as och, so the shared WHERE clause on och
     * columns works for visits and for orders.
     */
    private static final String SQL_TABLES_VISITS = "tblOutletCardH och";

    private static final String SQL_TABLES_ORDERS = "tblOutletOrderH AS ooh" +
            " JOIN tblOutletCardH AS och ON och.OLCard_Id = ooh.OLCard_Id";

    private static final String SQL_DATE_VISITS = "OLCardDate";
    private static final String SQL_DATE_ORDERS = "OLOrderDate";

    private static final String COLUMN_MIN_DAY = "MinDay";
    private static final String COLUMN_MAX_DAY = "MaxDay";

    /**
     * MinDay is today minus [all_days] plus one day, so the range includes today. For example, 7
     * gives today and the six days before it, formatted dd.mm.yyyy.
     */
    private static final String SQL_VISITS_AND_ORDERS_DAYS_INTERVAL =
            "SELECT " +
                "strftime( '%d.%m.%Y', date('now','localtime', '-[all_days] days', '+1 day')) " + COLUMN_MIN_DAY + ", " +
                "strftime( '%d.%m.%Y', date('now','localtime')) " +                               COLUMN_MAX_DAY ;


    /**
     * The recursive CTE produces one date per day going back from today. Its LIMIT works out to
     * ((allDays - 1) + 1), so allDays = 30 gives x = 0..29. The left join keeps days with no
     * records at 0. Records are counted only after today minus [our_days], so a smaller ourDays
     * leaves the older days at zero. Drafts, edited records and org structures not in
     * tblMobileModuleUser are excluded.
     */
    private static final String SQL_AMOUNT_ENTRIES_IN_CURRENT_MONTH =
            "SELECT CAST(strftime('%d', AllDays.Date)  as int), ifnull(OurDays.NumberOfEntry, 0) NumberOfEntry FROM " +
                    " (WITH RECURSIVE cnt(x) AS ( SELECT 0 UNION ALL SELECT x+1 FROM cnt " +
                    "   LIMIT " +
                    "      (SELECT ((julianday('now','localtime') - " +
                    "                julianday('now','localtime', '-[all_days] day', '+1 day'))) + 1) ) " +
                    " SELECT date('now','localtime', '-' || x || ' days') as Date, 0 as NumberOfEntry " +
                    "   FROM cnt) as AllDays LEFT JOIN " +
                    " (SELECT " +
                    "    date([entity_date]) AS Date, " +
                    "    count(*) AS NumberOfEntry " +
                    "    FROM [tables] " +
                    " where Date > date('now','localtime','-[our_days] day') AND julianday(Date)<=julianday('now','localtime') " +
                    "   AND och.OrgStructureID IN ( SELECT OrgStructureID FROM tblMobileModuleUser ) " +
                    "   AND och.Draft != 1 " +
                    "   AND och.Edit != 1 " +
                    " GROUP BY date([entity_date]) ) OurDays ON AllDays.date=OurDays.date GROUP BY AllDays.date";

    public enum Stat {
        NUMBER_OF_VISITS, NUMBER_OF_ORDERS
    }

    /**
     * Each bar's x is the day of the month and its y is that day's count. Because of this, days
     * from different months with the same day number share an x value when allDays spans them.
     */
    public static ArrayList<BarEntry> getAmountStats(Stat stat, int ourDays, int allDays) {
        ArrayList<BarEntry> valueSet = new ArrayList<>();
        String sqlBeforeReplacement = SQL_AMOUNT_ENTRIES_IN_CURRENT_MONTH;
        // The Stat value has to swap the table expression and the date column together, because
        // the template refers to both.
        String sqlAfterReplacement =
                sqlBeforeReplacement.replace(
                        "[tables]", stat == Stat.NUMBER_OF_ORDERS ? SQL_TABLES_ORDERS : SQL_TABLES_VISITS)
                .replace("[entity_date]", stat == Stat.NUMBER_OF_ORDERS ? SQL_DATE_ORDERS : SQL_DATE_VISITS)
                .replace("[our_days]", String.valueOf(ourDays))
                .replace("[all_days]", String.valueOf(allDays));
        try (Cursor cursor = MainDbProvider.query(sqlAfterReplacement)) {
            while (cursor.moveToNext()) {
                valueSet.add(new BarEntry(cursor.getInt(0), cursor.getInt(1)));
            }
        }
        return valueSet;
    }

    /**
     * Returns {MinDay, MaxDay}. Both entries stay null when the cursor is null or returns no row.
     */
    public static String[] getVisitsOrdersDaysInterval(int daysCount) {
        String[] visitsOrdersDaysInterval = new String[2];
        String sqlBeforeReplacement = SQL_VISITS_AND_ORDERS_DAYS_INTERVAL;
        String sqlAfterReplacement =
                sqlBeforeReplacement
                        .replace("[all_days]", String.valueOf(daysCount));
        try (Cursor cursor = MainDbProvider.query(sqlAfterReplacement)) {
            if (cursor != null && cursor.moveToFirst()) {
                visitsOrdersDaysInterval[0] = cursor.getString(cursor.getColumnIndex(COLUMN_MIN_DAY));
                visitsOrdersDaysInterval[1] = cursor.getString(cursor.getColumnIndex(COLUMN_MAX_DAY));
            }
        }
        return visitsOrdersDaysInterval;
    }
}
