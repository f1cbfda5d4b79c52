/*
 * Creates, reopens, restores and updates outlet visit rows in tblOutletCardH and their child
 * tables, using SQL templates whose bracketed placeholders are filled by plain string replacement.
 * A visit is worked on as a working row (Edit=1) and kept as a saved row (Edit=0). createVisit
 * reuses a working row or inserts a new one, and editVisit copies a saved row and its children
 * into working rows; the public save and cancel arrays turn the working row back into a saved one
 * or drop it. Three static concurrent maps keyed by visit id hold the begin time, finish time and
 * true-service finish time in memory. createVisit, editVisit and restoreVisit fill the begin time,
 * saveVisitFinishTime fills both finish entries, and getVisitTimeSec and
 * getSavedVisitFinishTrueServiceTime read their entries and remove them.
 */
package com.solroren.sw.SWE.visit.navigation.biz.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsController;

import java.util.concurrent.ConcurrentHashMap;

import java.util.Date;
import java.util.GregorianCalendar;

public class DbBizVisit
{
    /**
     * The CTE lists each activity type of each outlet owner of this outlet by matching ',type,'
     * inside the comma-delimited ActivityTypes text, so a value such as ',3,5,' matches types 3
     * and 5. One working row is inserted per tblMobileModuleUser row (LIMIT 1); if that table is
     * empty, nothing is inserted and the following getVisit throws. BeginTime and EndTime both
     * start as the same true begin time, which SQL_SAVE_VISIT later checks to decide whether
     * EndTime was ever set. DelegatedOrgStructureID is the first other owner org structure holding
     * an activity type the user's own org structure lacks.
     */
    private static final String SQL_CREATE_VISIT =
            "WITH AllOrgstrActivityTypes " +
            "  AS (SELECT at.ActivityType, " +
            "             oo.OrgStructureID " +
            "        FROM tblOutletOwners oo, " +
            "             tblActivityTypes at " +
            "       WHERE OL_Id = [OL_Id] " +
            "         AND oo.ActivityTypes LIKE '%,' || at.ActivityType || ',%' " +
            "     )" +
            "INSERT INTO tblOutletCardH (OLCard_Id, " +
            "                       Edit, " +
            "                       OL_Id, " +
            "                       Merch_Id, " +
            "                       OLCardDate, " +
            "                       BeginTime, " +
            "                       EndTime, " +
            "                       Inaccessible, " +
            "                       Reason_Id, " +
            "                       DistributionCaptureMode, " +
            "                       Comments, " +
            "                       CommentsDestination, " +
            "                       Route_Id, " +
            "                       VisitTimeSec, " +
            "                       FacingCaptureMode, " +
            "                       Cust_Id, " +
            "                       OLCardType, " +
            "                       OrgStructureID, " +
            "                       FixedOLCard_Id, " +
            "                       Transactions, " +
            "                       SyncStatus, " +
            "                       QuickOrder, " +
            "                       DelegatedOrgStructureID " +
            "                       )" +
            "SELECT [OLCard_Id] OLCard_Id, " +
            "    1 Edit, " +
            "    [OL_Id] OL_Id, " +
            "    mmu.Merch_id Merch_Id, " +
            "    julianday('now', 'localtime') OLCardDate, " +
            "    [BeginTime_True] BeginTime, " +
            "    [BeginTime_True] EndTime, " +
            "    0 Inaccessible, " +
            "    null Reason_Id, " +
            "    [DistributionCaptureMode] DistributionCaptureMode, " +
            "    NULL Comments, " +
            "    NULL CommentsDestination, " +
            "    [Route_Id] Route_Id, " +
            "    0 VisitTimeSec, " +
            "    CAST((SELECT PrefValue FROM tblPreferences WHERE Pref_Id=133) as int) FacingCaptureMode, " +
            "    [Cust_Id] Cust_Id, " +
            "    0 OLCardType, " +
            "    mmu.OrgStructureID OrgStructureID, " +
            "    NULL FixedOLCard_Id, " +
            "    0 Transactions, " +
            "    0 SyncStatus," +
            "    [isQuickOrder] QuickOrder," +
            "    (SELECT aoat.OrgStructureID " +
            "       FROM AllOrgstrActivityTypes aoat " +
            "      WHERE aoat.OrgStructureID <> mmu.OrgStructureID " +
            "        AND aoat.ActivityType " +
            "            NOT IN " +
            "                (SELECT aat.ActivityType " +
            "                   FROM AllOrgstrActivityTypes aat " +
            "                  WHERE aat.OrgStructureID = mmu.OrgStructureID " +
            "                ) " +
            "      LIMIT 1" +
            "    ) DelegatedOrgStructureID " +
            "FROM tblMobileModuleUser mmu " +
            "LIMIT 1";


    /**
     * Matches today's saved, non-quick-order, non-draft visit of the outlet whose sync check
     * returns 0; existNotSyncedVisit reads a non-zero result as "exists".
     */
    private static final String SQL_EXISTS_TODAY_NOT_SYNCED_VISIT =
            "SELECT 1 FROM tblOutletCardH " +
                    "WHERE Edit=0 " +
                    "AND Ol_Id=[Ol_Id] AND date(OLCardDate)=date('now', 'localtime') AND QuickOrder!=1 AND Draft=0 " +
                    "AND (" + SyncStatusFlag.qryIsSynced("SyncStatus") + ")=0 " +
                    "ORDER BY OLCardDate DESC, BeginTime DESC LIMIT 1";

    /**
     * Picks the latest saved quick-order-free visit of today, ordered by card date then begin
     * time; unlike the unsynced check, drafts are included.
     */
    private static final String SQL_GET_LAST_TODAY_VISIT_ID =
            "SELECT OLCard_Id FROM tblOutletCardH " +
                    "WHERE Edit=0 " +
                    "AND Ol_Id=[Ol_Id] AND date(OLCardDate)=date('now', 'localtime') AND QuickOrder!=1 " +
                    "ORDER BY OLCardDate DESC, BeginTime DESC LIMIT 1";

    /**
     * Uses the same filter and order as SQL_GET_LAST_TODAY_VISIT_ID, so it reports the
     * Inaccessible flag of the same visit.
     */
    private static final String SQL_GET_LAST_TODAY_VISIT_AVAILABILITY =
            "SELECT Inaccessible FROM tblOutletCardH " +
                    "WHERE Edit=0 " +
                    "AND Ol_Id=[Ol_Id] AND date(OLCardDate)=date('now', 'localtime') AND QuickOrder!=1 " +
                    "ORDER BY OLCardDate DESC, BeginTime DESC LIMIT 1";

    private static final String SQL_GET_UNFINISHED_VISIT_ID =
            "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit = 1";

    /**
     * Only a working row (Edit=1) matches, so getVisit cannot load a visit that exists only as a
     * saved row.
     */
    private static final String SQL_GET_VISIT =
            "SELECT OLCard_Id, Edit, OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible, Reason_Id, DistributionCaptureMode, " +
                    "Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, " +
                    "OLCardType, OrgStructureID, FixedOLCard_Id, Transactions, SyncStatus, QuickOrder, Draft  " +
                    "FROM tblOutletCardH WHERE OLCard_Id=[OLCard_Id] AND Edit=1";

    private static final String SQL_GET_VISITED_ACTIVITIES =
        "SELECT VisitedActivities FROM tblOutletCardH WHERE OLCard_Id = [ol_card_id]";

    /**
     * The value is substituted between single quotes with no escaping.
     */
    private static final String SQL_SET_VISITED_ACTIVITIES =
        "UPDATE tblOutletCardH SET VisitedActivities = '[VisitedActivities]' WHERE OLCard_Id = [OLCard_Id]";

    /**
     * Reads the raw BeginTime julian value, unlike SQL_GET_EDITING_VISIT, which combines the card
     * date with the time of BeginTime.
     */
    private static final String SQL_GET_RESTORE_VISIT_ID =
            "SELECT OLCard_Id,BeginTime time FROM tblOutletCardH WHERE Edit=1";

    /**
     * Run in order inside one transaction by editVisit. The saved header is copied into a working
     * row with Transactions and SyncStatus reset to 0. Working distribution and facing rows are
     * deleted before the saved ones are copied back as Edit=1, so repeating an edit does not
     * duplicate them. Order headers with any non-zero Edit are dropped. If no saved header exists,
     * no working header is inserted and getVisit throws.
     */
    private static final String SQL_EDIT_VISIT[] =
            {
                    "INSERT INTO tblOutletCardH (OLCard_Id, Edit, " +
                            "OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible, Reason_Id, DistributionCaptureMode, " +
                            "Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, " +
                            "OLCardType, OrgStructureID, FixedOLCard_Id, Transactions, SyncStatus, QuickOrder, DelegatedOrgStructureID, VisitedActivities) " +
                            "SELECT OLCard_Id, 1, " +
                            "OL_Id, Merch_Id, OLCardDate, BeginTime, EndTime, Inaccessible, Reason_Id, DistributionCaptureMode, " +
                            "Comments, CommentsDestination, Route_Id, VisitTimeSec, FacingCaptureMode, Cust_Id, " +
                            "OLCardType, OrgStructureID, FixedOLCard_Id, 0, 0, QuickOrder, DelegatedOrgStructureID, VisitedActivities " +
                            "FROM tblOutletCardH WHERE Edit=0 AND OLCard_Id=[OLCard_Id]",

                    "DELETE FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit <> 0 ",

                    "DELETE FROM tblOutletDistribution WHERE OLCard_Id=[OLCard_Id] AND Edit=1",

                    "DELETE FROM tblOutletFacing WHERE OLCard_Id=[OLCard_Id] AND Edit=1",

                    "INSERT INTO tblOutletDistribution(OLCard_Id, Product_Id, Price, IsSetup, IsPresent, Edit, OutOfStockReason) " +
                            "SELECT OLCard_Id, Product_Id, Price, IsSetup, IsPresent, 1, OutOfStockReason " +
                            "FROM tblOutletDistribution WHERE OLCard_Id=[OLCard_Id] AND Edit=0",

                    "INSERT INTO tblOutletFacing(OLCard_Id, Product_Id, Price, IsSetup, IsPresent, Edit) " +
                            "SELECT OLCard_Id, Product_Id, Price, IsSetup, IsPresent, 1 " +
                            "FROM tblOutletFacing WHERE OLCard_Id=[OLCard_Id] AND Edit=0",

                    "INSERT INTO tblOutletCardHAdd (OLCard_Id, Activity_Id, Edit, Comment) " +
                            "SELECT OLCard_Id, Activity_Id, 1, Comment " +
                            "FROM tblOutletCardHAdd WHERE OLCard_Id=[OLCard_Id] AND Edit=0 ",
            };

    /**
     * The saved header and its add rows are deleted first, so promoting the working rows to Edit=0
     * does not leave two saved copies. The header update adds [additionalVisitTime] to the stored
     * VisitTimeSec, so separate edit sessions accumulate. EndTime gets [EndTime_TrueService] only
     * while the working row still has BeginTime equal to EndTime, as set at creation.
     * [additionalColumns] sits directly before WHERE, so its replacement must be empty or start
     * with a comma. The custom-field update has no visit filter and resets every Edit=1 row.
     */
    public static final String SQL_SAVE_VISIT[] =
            {
                    "DELETE FROM tblOutletCardH WHERE OLCard_Id=[OL_CARD_ID] AND Edit=0",

                    "DELETE FROM tblOutletCardHAdd WHERE OLCard_Id=[OL_CARD_ID] AND Edit=0",

                    "UPDATE tblOutletCardH SET Edit = 0," +
                            "SyncStatus = 1," +
                            "Draft = [Draft]," +
                            " VisitTimeSec = ifnull(VisitTimeSec, 0)+[additionalVisitTime]," +
                            "EndTimeChange = [EndTime_TrueService], " +
                            "EndTime = CASE WHEN (SELECT 1 FROM tblOutletCardH WHERE OLCard_Id = [OL_CARD_ID] AND Edit=1 AND BeginTime==EndTime)=1 " +
                                "THEN [EndTime_TrueService] " +
                                "ELSE (SELECT EndTime FROM tblOutletCardH WHERE OLCard_Id = [OL_CARD_ID] AND Edit=1) " +
                            "END, " +
                            "OrgStructureID = ifnull(OrgStructureID, " +
                                    "(select OrgStructureID from tblMobileModuleUser limit 1)) " +
                            "[additionalColumns] " +
                            "WHERE OLCard_Id = [OL_CARD_ID]",

                    "UPDATE tblOutletCardGPS SET SyncStatus=1 WHERE OLCard_Id=[OL_CARD_ID] ",

                    "UPDATE tblOutletOrderHCustomField SET Edit=0 WHERE Edit=1",

                    "UPDATE tblOutletOrderH SET Edit=0 WHERE OLCard_Id=[OL_CARD_ID] AND Edit!=0",

                    "UPDATE tblOutletCardHAdd SET Edit=0 WHERE OLCard_Id=[OL_CARD_ID] AND Edit=1"
            };

    /**
     * Removes the working copy and marks the saved copy, if any, for sync. GPS rows and steps are
     * removed only when no saved copy exists. The final statement removes this visit's steps from
     * the start time of its most recent Step_ID 31 row onward.
     */
    public static final String[] SQL_CANCEL_VISIT =
            {
                    "DELETE FROM tblOutletCardH WHERE OlCard_Id=[OL_CARD_ID] AND Edit!=0",

                    "UPDATE tblOutletCardH SET SyncStatus=1 WHERE OlCard_Id=[OL_CARD_ID] AND Edit=0",

                    "DELETE FROM tblOutletCardHAdd WHERE OLCard_Id=[OL_CARD_ID] AND Edit!=0",

                    "DELETE FROM tblOutletCardGPS WHERE OLCard_Id= [OL_CARD_ID] AND not exists(SELECT 1 FROM tblOutletCardH WHERE OLCard_id= [OL_CARD_ID] AND edit=0)",
                    "DELETE FROM tblVisitActivitiesState WHERE OLCard_Id= [OL_CARD_ID]",
                    "DELETE FROM tblActivityVisited WHERE OLCard_Id= [OL_CARD_ID]",
                    "DELETE FROM tblOutletCardSteps WHERE OLCard_Id= [OL_CARD_ID] AND not exists(SELECT 1 FROM tblOutletCardH WHERE OLCard_id= [OL_CARD_ID] AND edit=0)",
                    "DELETE FROM tblReportsVisitCheckRules WHERE OLCard_Id= [OL_CARD_ID] ",
                    "DELETE FROM tblOutletCardSteps WHERE OLCard_Id= [OL_CARD_ID] AND Step_Begin_DateTime >= (SELECT Step_Begin_DateTime FROM tblOutletCardSteps WHERE Step_ID =31 AND OLCard_Id= [OL_CARD_ID] ORDER BY Step_Begin_DateTime DESC LIMIT 1);"
            };

    /**
     * Copies staged scan codes into tblOutletCardScanCode, then empties the staging table; the
     * copy must run before the delete. An OrderNo is kept only when some order header has that
     * number, otherwise NULL is stored.
     */
    public static final String[] SAVE_SCANNED_CODES_QUERIES =
            {
                    "REPLACE INTO tblOutletCardScanCode(Scan_Id, OLCard_Id, Activity_Id, ScanCodeType, ScanCode, Distance, OrderNo, Document_Id, SyncStatus) " +
                            "SELECT sc.Scan_Id, sc.OLCard_Id, sc.Activity_Id, sc.ScanCodeType, sc.ScanCode, sc.Distance, " +
                            "CASE WHEN sc.OrderNo IS NOT NULL AND EXISTS (SELECT 1 FROM tblOutletOrderH h WHERE h.OrderNo = sc.OrderNo) THEN sc.OrderNo ELSE null END, " +
                            "sc.Document_Id, sc.SyncStatus " +
                            "FROM tblOutletCardScanCode_E sc",

                    "DELETE FROM tblOutletCardScanCode_E"
            };

    /**
     * Ranks candidate customers and returns the lowest priority, then the lowest Cust_Id. When
     * preference 364 equals 1, the candidates are the outlet's own customer with a WarehouseBaseID
     * (1) and the customers of the outlet's warehouses (2). The user's customer (0) is used when
     * it exists in tblCustomers and either that preference is off or it is one of those
     * candidates. The outlet's Cust_Id (3) is the last fallback. Example: preference on, user
     * customer 7, candidates 12 (1) and 5 (2), outlet customer 12: rows (12,1), (5,2), (12,3), so
     * 12 wins; with the preference off, 7 wins at priority 0.
     */
    private static final String SQL_GET_DEF_CUST_ID =
            "WITH inbevCust AS (SELECT c.Cust_Id, 1 priority FROM tblCustomers c, tblOutlets o WHERE o.OL_Id=[outletId] AND o.Cust_Id=c.Cust_Id AND c.WarehouseBaseID IS NOT NULL " +
            "UNION ALL SELECT w.Cust_Id, 2 FROM tblOutletWarehouses ow, tblWarehouses w WHERE ow.OL_Id=[outletId] AND ow.W_id=w.W_id) " +
            "SELECT Cust_Id, priority FROM inbevCust x WHERE EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) " +
            "UNION ALL SELECT m.cust_id, 0 FROM tblMobileModuleUser m, tblCustomers c WHERE m.cust_id=c.cust_id AND (NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) OR m.cust_id IN(SELECT cust_id FROM inbevCust)) " +
            "UNION ALL SELECT Cust_Id, 3 FROM tblOutlets WHERE OL_Id=[outletId] " +
            "ORDER BY priority, Cust_Id LIMIT 1";

    /**
     * Matches either copy of the visit, working or saved, as long as it is a draft dated today.
     */
    private static final String VISIT_IS_DRAFT =
            "SELECT 1 FROM tblOutletCardH " +
                    "WHERE OLCard_Id=[OLCard_Id] " +
                    "AND Draft!=0 " +
                    "AND date(OLCardDate)=date('now','localtime') ";


    /**
     * The delete runs before the insert, so one state row remains per visit and activity. Sort is
     * placed as a bare number, while the other values are quoted.
     */
    private static final String SQL_SAVE_ACTIVITY_STATE[] =
            {
                    "DELETE FROM tblVisitActivitiesState WHERE OLCard_Id = [ol_card_id] AND ActivityId = '[activity_id]' ",
                    "REPLACE INTO tblVisitActivitiesState "+
                    "    (OLCard_Id, ActivityId, FiltersState, SortState, SearchState) "+
                    "VALUES ([ol_card_id], '[activity_id]', '[filters]', [sort], '[search]')"
            };

    private static final String SQL_GET_ACTIVITY_FILTERS_STATE =
        "SELECT FiltersState FROM tblVisitActivitiesState WHERE OLCard_Id = [ol_card_id] AND ActivityId = '[activity_id]'";

    /**
     * A NULL SortState comes back as -1.
     */
    private static final String SQL_GET_ACTIVITY_SORT_STATE =
        "SELECT ifnull(SortState, -1) SortState FROM tblVisitActivitiesState WHERE OLCard_Id = [ol_card_id] AND ActivityId = '[activity_id]'";

    private static final String SQL_GET_ACTIVITY_SEARCH_STATE =
        "SELECT SearchState FROM tblVisitActivitiesState WHERE OLCard_Id = [ol_card_id] AND ActivityId = '[activity_id]'";

    public static final String GET_VISIT_BEGIN_TIME = "SELECT och.OLCardDate FROM tblOutletCardH och WHERE och.Edit = 1 ";

    /**
     * Returns the working row's card date only while no saved row exists, so it yields a value for
     * a newly created visit and not for a reopened saved one.
     */
    private static final String GET_VISIT_BEGIN_DATE_IF_NOT_EDIT = "SELECT och.OLCardDate FROM tblOutletCardH och " +
            "WHERE och.OLCard_Id = [OLCard_Id] AND och.Edit = 1 " +
            "AND NOT EXISTS " +
            "( " +
            "   SELECT OLCard_Id FROM tblOutletCardH " +
            "   WHERE Edit = 0 AND OLCard_Id = [OLCard_Id] " +
            ")";

    /**
     * Builds a julian day from the date of OLCardDate and the time of BeginTime; createVisit
     * converts it to epoch milliseconds.
     */
    private static final String SQL_GET_EDITING_VISIT = "SELECT s.OLCard_Id, julianday(date(s.OLCardDate), time(s.BeginTime)) " +
            "FROM tblOutletCardH s " +
            "WHERE s.Edit = 1";


    /**
     * Holds 86400, the number of seconds in a day; getVisitTimeSec compares a duration in seconds
     * against it.
     */
    private final static int DAY_IN_MILLISECONDS = 60 * 60 * 24;
    /**
     * Begin time in epoch milliseconds per visit id; getVisitTimeSec removes the entry when it
     * reads it.
     */
    private final static ConcurrentHashMap<Long, Long> sVisitTimeInfo = new ConcurrentHashMap<>(2);
    /**
     * Finish time in epoch milliseconds per visit id, set by saveVisitFinishTime and removed by
     * getVisitTimeSec.
     */
    private final static ConcurrentHashMap<Long, Long> sVisitFinishTimeInfo = new ConcurrentHashMap<>(2);
    /**
     * True-service finish time text per visit id, set by saveVisitFinishTime and removed by
     * getSavedVisitFinishTrueServiceTime.
     */
    private final static ConcurrentHashMap<Long, String> sVisitFinishTrueService = new ConcurrentHashMap<>(2);

    /**
     * Starts a non-quick-order visit with a customer chosen by getDefCustId.
     */
    public static BizVisit createVisit(long routeId, long outletId)
    {
        return createVisit(routeId, outletId, false, null);
    }

    /**
     * If a working visit already exists, it is returned and routeId, outletId, isQuickOrder and
     * custId are ignored. Otherwise a new id is taken from Counters and a working row is inserted.
     * The begin time is always stored in sVisitTimeInfo before getVisit loads the row, and
     * getVisit throws if no working row matches.
     */
    public static BizVisit createVisit(long routeId, long outletId, boolean isQuickOrder, String custId)
    {
        long visitId = -1, visitTimeMillis = -1;

        try (Cursor cursor = MainDbProvider.query(SQL_GET_EDITING_VISIT))
        {
            if (cursor.moveToFirst())
            {
                visitId = cursor.getLong(0);
                
                double julianTime = cursor.getDouble(1);
                Date visitDate = JulianDay.julianDayToDate(julianTime);
                visitTimeMillis = visitDate.getTime();

                // Falls back to the current time when the stored begin converts to a moment at or
                // before the epoch.
                if(visitTimeMillis <= 0)
                    visitTimeMillis = new GregorianCalendar().getTimeInMillis();
            }
        }

        if (visitId <= 0)
        {
            // For the distribution mode, a preference of 3 gives 3 and a preference of 5 gives 2.
            visitId = Counters.getNewVisitId();

            // Use the preference if its value is below 4, otherwise fall back to 2
            int mode = Preferences.getObj().I_DISTR_CAPTURE_DEFAULT.get() < 4
                        ? Preferences.getObj().I_DISTR_CAPTURE_DEFAULT.get()
                        : 2;

            // Use the recommended order distribution mode when recommended ordering is on
            // and that preference is set
            if (OrderRecommendedEngine.getOrderMode() == 1 && Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get() != -1) {
                mode = Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get();
            }
            // The customer id is substituted unquoted into SQL_CREATE_VISIT, so a caller-supplied
            // custId must be numeric text.
            if (custId == null)
                custId = Integer.toString(getDefCustId(outletId));

            MainDbProvider.execSQL(SQL_CREATE_VISIT.replace("[OLCard_Id]", Long.toString(visitId))
                    .replace("[OL_Id]", Long.toString(outletId))
                    .replace("[DistributionCaptureMode]", Integer.toString(mode))
                    .replace("[Route_Id]", Long.toString(routeId))
                    .replace("[Cust_Id]", custId)
                    .replace("[BeginTime_True]", TimingsController.getRealTimeDependOnAndroidVersion())
                    .replace("[isQuickOrder]", isQuickOrder ? "1" : "0"));

            // A new visit's in-memory begin time is the moment after the insert, not the true
            // begin time written into the row.
            visitTimeMillis = new GregorianCalendar().getTimeInMillis();
        }

        // Preserve information about visit begin time in memory
        sVisitTimeInfo.put(visitId, visitTimeMillis);

        return getVisit(visitId);
    }
    
    /**
     * Looks up the latest saved visit of today with -1 as the lookup default; when no such visit
     * matches, editVisit copies nothing and getVisit throws.
     */
    public static BizVisit editLastVisit(long outletId)
    {
        return editVisit(getLastTodayVisit(outletId));
    }

    /**
     * The begin time is reset to now inside the transaction, so the time counted for this session
     * starts when editing begins.
     */
    public static BizVisit editVisit(final long visitId)
    {
        MainDbProvider.runInTransaction(() -> {
            for (String sql : SQL_EDIT_VISIT)
                MainDbProvider.execSQL(sql.replace("[OLCard_Id]", String.valueOf(visitId)));

            // Preserve information about visit begin time in memory
            sVisitTimeInfo.put(visitId, new GregorianCalendar().getTimeInMillis());
        });
        return getVisit(visitId);
    }

    /**
     * When there is no working row, visitId stays -1 and getVisit throws. An in-memory begin time
     * from the current app run is kept in preference to the stored BeginTime.
     */
    public static BizVisit restoreVisit(boolean isForceRestore)
    {
        long visitId = -1;
        try (Cursor cursor = MainDbProvider.query(SQL_GET_RESTORE_VISIT_ID)) {
            if (null != cursor && cursor.moveToFirst()) {
                visitId = cursor.getLong(0);
                // If the visit info is not persisted in memory yet (during app lifecycle)
                // restore it from the cursor data
                if (!sVisitTimeInfo.containsKey(visitId)) {
                    double julianTime = cursor.getDouble(1);
                    Date visitDate = JulianDay.julianDayToDate(julianTime);
                    long visitTimeMillis = visitDate.getTime();
                    sVisitTimeInfo.put(visitId, visitTimeMillis);
                }
            }
        }
        return getVisit(visitId);
    }

    /**
     * With customer choice hidden, the outlet's own Cust_Id is taken. In B_MARS_MODE, the first
     * customer by localized name among customers linked to the outlet owners' org structures is
     * taken. Otherwise SQL_GET_DEF_CUST_ID ranks the candidates. -1 is passed as the query's
     * default value.
     */
    private static int getDefCustId(long outletId)
    {
        // With customer choice hidden take the outlet's customer,
        // otherwise pick one depending on the mode.
        return MainDbProvider.queryForInt(-1, (UserPrefs.getObj().HIDE_CUSTOMER_CHOICE.get() ?
           "SELECT Cust_Id ID, ' ' Name FROM tblOutlets WHERE OL_Id = [outletId]"
        :
            (Preferences.getObj().B_MARS_MODE.get() ?
                  // In MarsMode  get customers by outlet owners and then order by Cust_Name
                    "SELECT DISTINCT c.Cust_id ID, c.Cust_Name Name " +
                    "  FROM tblOutletOwners oo " +
                    "  INNER JOIN tblCustomersByOrgStructure cos ON oo.OrgStructureID = cos.OrgStructureID " +
                    "  INNER JOIN tblCustomers c ON c.Cust_Id = cos.Cust_id  " +
                    "  WHERE oo.OL_Id = [outletId] " +
                    "  ORDER BY Cust_Name COLLATE LOCALIZED"
            :
                    SQL_GET_DEF_CUST_ID
            )).replace("[outletId]", Long.toString(outletId))
        );
    }

    private static long getLastTodayVisit(long outletId)
    {
        return MainDbProvider.queryForLong(-1, SQL_GET_LAST_TODAY_VISIT_ID.replace("[Ol_Id]", Long.toString(outletId)));
    }

    /**
     * Returns the Inaccessible flag (0 or 1) of today's latest saved non-quick-order visit, with
     * -1 passed as the default.
     */
    public static int getLastTodayVisitAvailability(long outletId)
    {
        return MainDbProvider.queryForInt(-1, SQL_GET_LAST_TODAY_VISIT_AVAILABILITY.replace("[Ol_Id]", Long.toString(outletId)));
    }

    /**
     * Writes the editable fields onto the working row only (Edit=1) through bound parameters and
     * marks it for sync with SyncStatus=1.
     */
    public static void updateVisit(BizVisit visit)
    {
        final long visitId = visit.getOlCardId();
        int visitTypeId = visit.getVisitTypeId();
        // A reason id of 0 is stored as NULL.
        Integer reasonId = visit.getReasonId() == 0 ? null : visit.getReasonId();
        int customerId = visit.getCustId();
        int captureMode = visit.getDistributionMode();
        int isInaccessible = visit.isInaccessible() ? 1 : 0;
        String comments = visit.getComments() == null ? null : visit.getComments().trim();
        // Destination 2 is set whenever the untrimmed comment is non-empty; a null or empty
        // comment leaves it NULL.
        Integer commentsDestination = TextUtils.isEmpty(visit.getComments()) ? null : 2;

        MainDbProvider.execSQL(SQL_UPDATE_VISIT, visitTypeId, customerId, captureMode, isInaccessible, reasonId, comments, commentsDestination, visitId);
    }

    /**
     * The bound values follow the placeholder order: type, customer, capture mode, inaccessible,
     * reason, comments, destination, id. OrgStructureID is filled from the module user only when
     * it is NULL.
     */
    private static final String SQL_UPDATE_VISIT = "UPDATE tblOutletCardH SET SyncStatus = 1,OLCardType = ?, Cust_Id = ?, DistributionCaptureMode = ?, Inaccessible = ?, Reason_Id = ?, Comments = ?, CommentsDestination = ?, OrgStructureID = ifnull(OrgStructureID, (select OrgStructureID from tblMobileModuleUser limit 1))  WHERE Edit=1 AND OLCard_Id=?";

    /**
     * Example: begin 10:00:00.000 and finish 10:05:30.600 give 330600 ms, which rounds to 331 s. A
     * missing begin entry makes begin equal to the finish time fallback, so a second call for the
     * same visit returns 0.
     */
    public static long getVisitTimeSec(long visitId)
    {
        long timeFinishVisit = new GregorianCalendar().getTimeInMillis();
        long timeBeginVisit;
        if(sVisitTimeInfo.get(visitId) == null)
            timeBeginVisit = timeFinishVisit;
        else
            timeBeginVisit = sVisitTimeInfo.get(visitId);
        // A finish time saved by saveVisitFinishTime takes precedence over the current time.
        if(sVisitFinishTimeInfo.get(visitId) != null)
            timeFinishVisit = sVisitFinishTimeInfo.get(visitId);

        // Both entries are removed here, so this method consumes the stored times.
        sVisitTimeInfo.remove(visitId);
        sVisitFinishTimeInfo.remove(visitId);

        // Visit max duration is limited by 24h and can't be negative.
        // Otherwise some bug has crept in.
        long visitTimeSec = Math.round((timeFinishVisit - timeBeginVisit)/1000.0);
        // Durations over 86400 s or with finish before begin are logged and reported as 0.
        if (visitTimeSec > DAY_IN_MILLISECONDS || timeFinishVisit < timeBeginVisit) {
            Logger.log(Event.visitTimeSec, Activity.Failed, "Visit " + visitId +
                    " duration in seconds : " + visitTimeSec);
            visitTimeSec = 0;
        }
        return visitTimeSec;
    }
    /**
     * Returns the true-service time saved at finish, or the current one if none was saved, and
     * removes the entry.
     */
    public static String getSavedVisitFinishTrueServiceTime(long visitId) {

        String trueServiceTime = sVisitFinishTrueService.get(visitId) == null
                ? TimingsController.getRealTimeDependOnAndroidVersion()
                : String.valueOf(sVisitFinishTrueService.get(visitId));

        sVisitFinishTrueService.remove(visitId);
        return trueServiceTime;
    }

    public static boolean existNotSyncedVisit(long outletId) {
        return 0 != MainDbProvider.queryForInt(SQL_EXISTS_TODAY_NOT_SYNCED_VISIT.replace("[Ol_Id]", Long.toString(outletId)));
    }

    /**
     * A null or empty filter or search state is stored as ''. Single quotes in these values are
     * doubled so they stay inside the SQL string literal.
     */
    public static void saveActivityState(long olCardId, String activityId, String filtersState, int sortState, String searchState) {
        MainDbProvider.execSQL(
            SQL_SAVE_ACTIVITY_STATE[0]
                .replace("[ol_card_id]", String.valueOf(olCardId))
                .replace("[activity_id]", activityId)
        );
        
        MainDbProvider.execSQL(
            SQL_SAVE_ACTIVITY_STATE[1]
                .replace("[ol_card_id]", String.valueOf(olCardId))
                .replace("[activity_id]", activityId)
                .replace("[filters]", TextUtils.isEmpty(filtersState) ? "" : filtersState.replace("'", "''"))
                .replace("[sort]", String.valueOf(sortState))
                .replace("[search]", TextUtils.isEmpty(searchState) ? "" : searchState.replace("'", "''"))
        );
    }

    public static String getActivityFiltersState(long olCardId, String activityId) {
        return MainDbProvider.queryForString(
            SQL_GET_ACTIVITY_FILTERS_STATE
                .replace("[ol_card_id]", String.valueOf(olCardId))
                .replace("[activity_id]", activityId)
        );
    }

    public static String getActivitySearchState(long olCardId, String activityId) {
        return MainDbProvider.queryForString(
            SQL_GET_ACTIVITY_SEARCH_STATE
                .replace("[ol_card_id]", String.valueOf(olCardId))
                .replace("[activity_id]", activityId)
        );
    }
    
    /**
     * A missing row or a NULL sort yields -1.
     */
    public static int getActivitySortState(long olCardId, String activityId) {
        return MainDbProvider.queryForInt(
            -1,
            SQL_GET_ACTIVITY_SORT_STATE
                .replace("[ol_card_id]", String.valueOf(olCardId))
                .replace("[activity_id]", activityId)
        );
    }

    public static long getEditVisitId() {
        return MainDbProvider.queryForLong(SQL_GET_UNFINISHED_VISIT_ID);
    }
    
    /**
     * Records the clock time and the true-service time together. getVisitTimeSec and
     * getSavedVisitFinishTrueServiceTime then read these instead of the time of their own call.
     */
    public static void saveVisitFinishTime(Long visitId)
    {
        long savedFinishTime = new GregorianCalendar().getTimeInMillis();
        sVisitFinishTimeInfo.put(visitId, savedFinishTime);
        sVisitFinishTrueService.put(visitId, TimingsController.getRealTimeDependOnAndroidVersion());
    }

    /**
     * Throws RuntimeException when the id has no working row, including when it exists only as a
     * saved row.
     */
    private static BizVisit getVisit(long olCardId)
    {
        String sql = SQL_GET_VISIT.replace("[OLCard_Id]", Long.toString(olCardId));
        BizVisit visit = MainDbProvider.queryFor(BizVisit::loadFromCursor, sql);
        if (visit != null)
            return visit;
        else
            throw new RuntimeException(
                    "Visit not found or isn't in edit state. ID: " + Long.toString(olCardId));
    }

    public static boolean isDraftVisit(long olCardId)
    {
        String sql;
        sql = VISIT_IS_DRAFT.replace("[OLCard_Id]", Long.toString(olCardId));
        return MainDbProvider.queryForInt(sql) != 0;
    }

    public static String getVisitedActivities(long olCardId) {
        String sql = SQL_GET_VISITED_ACTIVITIES.replace("[ol_card_id]", String.valueOf(olCardId));
        return MainDbProvider.queryForString(sql);
    }

    /**
     * The text goes into the statement between single quotes, without being changed.
     */
    public static void setVisitedActivities(long olCardId, String visitedActivities) {
        String sql = SQL_SET_VISITED_ACTIVITIES
                    .replace("[OLCard_Id]", String.valueOf(olCardId))
                    .replace("[VisitedActivities]", visitedActivities);
        MainDbProvider.execSQL(sql);
    }

    /**
     * Checks that the database is open before querying; any working row whose id is non-zero
     * counts as active.
     */
    public static boolean hasActiveVisit() {
        return MainDbProvider.isOpened() && 0 != MainDbProvider.queryForLong(SQL_GET_EDITING_VISIT);
    }

    /**
     * Returns the card date as a julian day number, taken from a visit that has a working row and
     * no saved copy.
     */
    public static double getVisitBeginDateIfNotEdit(long olCardId)
    {
        String sql;
        sql = GET_VISIT_BEGIN_DATE_IF_NOT_EDIT.replace("[OLCard_Id]", String.valueOf(olCardId));
        return MainDbProvider.queryForDouble(sql);
    }

}
