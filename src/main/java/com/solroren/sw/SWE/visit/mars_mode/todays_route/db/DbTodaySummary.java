/*
 * Builds today's route summary from one SQLite query and turns it into a SummaryData. getSummary
 * reads two preferences: one limits order counting to unsynced visit cards, the other picks which
 * figures are shown. It fills the query placeholders and reads the single aggregate row column by
 * column. Each enabled figure goes into the summary as a formatted string under a numeric position
 * key. The set of outlets comes from the DbTodayRoute outlet-id subquery embedded twice in the
 * text.
 */
package com.solroren.sw.SWE.visit.mars_mode.todays_route.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.Locale;

import org.apache.commons.lang3.StringUtils;

public class DbTodaySummary {
    /**
     * The outer SELECT aggregates without GROUP BY, so the query yields one row, and total() gives
     * 0.0 over no rows, so an empty route reads as zeros, not NULLs. For each outlet it sums
     * quantity, volume, weight and packages from today's orders, plus today's merchandiser plan
     * volume (PlanType 0). Weight products split into whole packages and thousandths of the rest
     * (qty 2.5, package 1 gives 2 and 500). Others use integer division and modulo (qty 7, package
     * 3 gives 2 and 1). Column 7 is cast through int to text so a count reads 3, not 3.0.
     */
    private static final String TODAY_ROUTE_SUMMARY_QUERY =
            "SELECT total(planVolume),total(orderedQty),total(orderedVolume)," +
                    "total(orderedWeight),total(orderedPackagesFull),total(orderedPackagesRest)," +
                    "total(planVolumeRecalc),CAST(ifnull(CAST(max(sumOrderCount) as int),0) as text),ifnull(max(sumOrderSum),0.0), " +
                    "(SELECT count(*) FROM tblOutletCardH ch INNER JOIN tblMobileModuleUser u " +
                    "ON u.OrgStructureID = ch.OrgStructureID " +
                    "WHERE date(OLCardDate) = date('now','localtime') AND Edit <> 1) visitsQuantity " +
                    "FROM (SELECT os.ol_id,planVolume,orderedQty,orderedVolume,orderedWeight," +
                    "orderedPackagesFull,orderedPackagesRest,CASE WHEN orderedVolume<=0.0 THEN " +
                    "planVolume+(sumPlanVolume-sumCorrective)*CASE WHEN sumLastMile=0.0 " +
                    "THEN 0.0 ELSE (CASE WHEN orderedVolume!=0.0 THEN 0.0 ELSE planVolume " +
                    "END)/sumLastMile END ELSE 0.0 END planVolumeRecalc,max(sumOrderCount) " +
                    "sumOrderCount,max(sumOrderSum) sumOrderSum FROM (" + DbTodayRoute.s_TODAY_ROUTE_OUTLET_IDS + ") o, " +
                    "(SELECT ol_id,total(planVolume) planVolume,total(orderedQty) " +
                    "orderedQty,total(orderedVolume) orderedVolume,total(orderedWeight) " +
                    "orderedWeight,total(orderedPackagesFull) orderedPackagesFull," +
                    "total(orderedPackagesRest) orderedPackagesRest FROM " +
                    "(SELECT ch.ol_id,0.0 planVolume,od.Product_Qty orderedQty," +
                    "od.Product_Qty*p.ProductVolume orderedVolume,od.Product_Qty*" +
                    "ifnull(p.LocalUnitWeight,p.UnitWeight) orderedWeight," +
                    "CASE WHEN p.IsProductWeight THEN CAST((od.Product_Qty/ifnull(p.LocalPackageQTY," +
                    "p.Package_qty)) AS INT) ELSE CAST (od.Product_Qty AS INT)/CAST(ifnull(p.LocalPackageQTY," +
                    "p.Package_qty) AS INT) END orderedPackagesFull,CASE WHEN p.IsProductWeight THEN " +
                    "CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)-CAST(od.Product_Qty/" +
                    "ifnull(p.LocalPackageQTY,p.Package_qty) AS INT))*1000 AS INT) ELSE CAST(od.Product_Qty AS INT)%CAST" +
                    "(ifnull" +
                    "(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesRest FROM tblOutletCardH ch, tblOutletOrderH oh," +
                    " tblOutletOrderD od, tblProducts p INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = ch.OrgStructureID WHERE " +
                    "[unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=od.OrderNo AND " +
                    "od.Product_id=p.Product_id UNION ALL SELECT cast(Object_id AS int), SalesVolume, 0.0, 0.0, 0.0, 0.0, 0.0 FROM" +
                    " tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0) " +
                    "ons GROUP BY ol_id) os, (SELECT total(planVolume) sumPlanVolume,total(orderedVolume) sumOrderedVolume," +
                    "total(CASE WHEN orderedVolume>0.0 THEN orderedVolume ELSE planVolume END) sumCorrective," +
                    "total(CASE WHEN orderedVolume>0.0 THEN 0.0 ELSE planVolume END) sumLastMile," +
                    "total(orderCount) sumOrderCount,total(orderSum) sumOrderSum FROM (SELECT x.ol_id,total(planVolume) planVolume," +
                    "total(orderedVolume) "
                    + "orderedVolume,count(distinct OrderNo) orderCount,total(orderSum) orderSum "
                    + "FROM (" + DbTodayRoute.s_TODAY_ROUTE_OUTLET_IDS + ") o, (SELECT cast(Object_id AS int) "
                    + "ol_id, SalesVolume planVolume, 0.0 orderedVolume, NULL orderNo, 0.0 orderSum "
                    + "FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now',"
                    + "'localtime','start of day') AND PlanType=0 UNION ALL SELECT ch.ol_id, 0.0, "
                    + "sum(od.Product_Qty*p.ProductVolume), oh.OrderNo, oh.OLOrderAmount+oh.VAT_Sum FROM "
                    + "tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p INNER JOIN tblMobileModuleUser u ON u.OrgStructureID = ch.OrgStructureID "
                    + "WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') AND "
                    + "ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id "
                    + "GROUP BY oh.OrderNo) x WHERE o.ol_id=x.ol_id GROUP BY x.ol_id ) v) rs "
                    + "WHERE o.ol_id=os.ol_id GROUP BY "
                    + "os.ol_id ) xx";

    /**
     * Gets today route summary
     *
     * @return summary object
     */
    public static SummaryData getSummary() {
        // @formatter:off
        SummaryData sd = new SummaryData(2);
        // When on, the not-synced condition plus AND goes before the date test in both order
        // subqueries. Otherwise a single space keeps the WHERE valid and every card of today
        // counts. The visits count subquery has no placeholder and is never filtered.
        String synedFilter = Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get()
                ? SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND"
                : " ";
        // Puts ',' only between ids, so 5 and 9 become 5','9 and the outer quotes must come from
        // the query text. An empty set gives an empty string. The literal text here has no
        // [addedOlIds], so only the embedded outlet-id fragment can receive it.
        String addedOlIds = StringUtils.join(DbTodayRoute.getAddedOutlets(), "','");

        // try-with-resources closes the cursor, and String.replace swaps every occurrence of each
        // placeholder.
        try (Cursor c = MainDbProvider.query(TODAY_ROUTE_SUMMARY_QUERY
                .replace("[unSyncedOnly]", synedFilter)
                .replace("[addedOlIds]", addedOlIds))) {

            // With no cursor or no row, the summary is returned with no entries.
            if (c != null && c.moveToFirst()) {
                double sumPlanVolume = c.getDouble(0);
                double sumOrderedQty = c.getDouble(1);
                double sumOrderedVolume = c.getDouble(2);
                double sumOrderedWeight = c.getDouble(3);
                int sumOrderedPackagesFull = c.getInt(4);
                int sumOrderedPackagesRest = c.getInt(5);
                // For each outlet with no ordered volume, adds a share of (total plan minus
                // corrected total) in proportion to its plan; the corrected total uses ordered
                // volume where there is one, else plan. Example: A plans 10 and orders none, B
                // plans 20 and orders 25. sumCorrective is 35 and sumLastMile is 10, so A gets 10
                // + (30 - 35) * 10 / 10 = 5 and B gets 0.
                double planVolumeRecalc = c.getDouble(6);
                String orderCount = c.getString(7);
                double orderSum = c.getDouble(8);
                int visitsQuantity = c.getInt(9);

                // Zero flags fall back to 0x1, so only the order sum shows; the order count and
                // visits quantity are added whatever the flags.
                int displayFlags = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
                if (displayFlags == 0) {
                    displayFlags = 0x1;
                }

                //total(planVolume)
                if ((displayFlags & 0x2) != 0) {
                    // Locale.US keeps '.' as the decimal separator on any device locale.
                    sd.putEntry(3, String.format(Locale.US,"%.3f", sumPlanVolume));
                }

                //total ordered qty
                if ((displayFlags & 0x20) != 0) {
                    sd.putEntry(7, String.format(Locale.US, "%.2f", sumOrderedQty));
                }

                //total ordered volume
                if ((displayFlags & 0x8) != 0) {
                    // Highlights position 5 when a plan exists and ordered volume falls short of
                    // it, e.g. plan 30.0 against 25.0 ordered.
                    if (sumPlanVolume > 0 && sumPlanVolume > sumOrderedVolume) {
                        sd.setHighlightedPos(5);
                    }

                    sd.putEntry(5, String.format(Locale.US, "%.4f", sumOrderedVolume));
                }

                //total ordered weight
                if ((displayFlags & 0x10) != 0) {
                    sd.putEntry(6, String.format(Locale.US, "%.2f", sumOrderedWeight));
                }

                //total recalc plan volume
                if ((displayFlags & 0x4) != 0) {
                    // A recalculated plan of zero or less is left out, not shown as 0.000.
                    if (planVolumeRecalc > 0) {
                        sd.putEntry(4, String.format(Locale.US, "%.3f", planVolumeRecalc));
                    }
                }

                //today order count
                sd.putEntry(20,orderCount);

                //total order sum
                if ((displayFlags & 0x1) != 0) {
                    sd.putEntry(1, String.format(Locale.US, "%.2f", orderSum));
                }

                // Visits quantity
                sd.putEntry(31, String.valueOf(visitsQuantity));

            }
        }

        return sd;
        // @formatter:on
    }
}
