/*
 * Builds the SQL batches that finish or abandon the business visit on the outlet card under edit,
 * whose OLCard_Id both paths read from tblOutletCardH. Each path first records ordering-time state
 * through OrderingTime. It then expands the DbBizVisit query templates by placeholder replacement
 * and appends content-file queries. Cancel still saves the visit, flagged as a quick order, when
 * DbOrdering has orders to save. A separate helper reports whether the current order is a return.
 */
package com.solroren.sw.SWE.visit.navigation.biz.controller;

import android.content.ContentValues;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.OrderingTime;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.corelib.controller.AbsController;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.module.content.db.DbContentFiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Controller for "Biz Visit" on outlet card
 */
public class VisitController extends AbsController {

    @Override
    public boolean hasData(ContentValues params) {
        return true;
    }

    @Override
    public List<String> getSQLtoSave(ContentValues params) {
        // Ordering time is written before any query is built, so it happens even if the returned
        // list is never run.
        OrderingTime.writeOrderingTimeToDb(SalesWorksApplication.getContext());

        // TAG_VALUE_IS_DRAFT must be present, since unboxing a missing Boolean throws
        // NullPointerException.
        boolean isDraft = params.getAsBoolean("TAG_VALUE_IS_DRAFT");

        String[] queries = new String[DbBizVisit.SQL_SAVE_VISIT.length];
        long olCardId = getCurrentOlCardId();
        String additionalVisitTime = String.valueOf(DbBizVisit.getVisitTimeSec(olCardId));
        String endTimeTrueService = DbBizVisit.getSavedVisitFinishTrueServiceTime(olCardId);
        // Each template gets the same substitutions. For example, card 42, visit time 300 and
        // draft true turn [OL_CARD_ID] into 42, [additionalVisitTime] into 300 and [Draft] into 1,
        // while [additionalColumns] is removed.
        for (int i = 0, size = DbBizVisit.SQL_SAVE_VISIT.length; i < size; i++)
            queries[i] = DbBizVisit.SQL_SAVE_VISIT[i]
                    .replace("[OL_CARD_ID]", String.valueOf(olCardId))
                    .replace("[additionalVisitTime]", additionalVisitTime)
                    .replace("[Draft]", (isDraft ? "1" : "0"))
                    .replace("[EndTime_TrueService]", endTimeTrueService)
                    .replace("[additionalColumns]", "");

        List<String> queryList = new ArrayList<>(Arrays.asList(queries));

        // Any nonzero setting appends the scanned-code save queries after the visit queries.
        if (UserPrefs.getObj().SCAN_CODES_VODAFONE.get() != 0)
            queryList.addAll(Arrays.asList(DbBizVisit.SAVE_SCANNED_CODES_QUERIES));

        // Content-file save queries always come last.
        queryList.addAll(DbContentFiles.getSaveQueries(null));

        return queryList;
    }

    @Override
    public List<String> getSQLtoCancel(ContentValues params) {
        // Cancel notifies OrderingTime before building queries, as save does with its write.
        OrderingTime.onOrderingCancel(SalesWorksApplication.getContext());

        long olCardId = getCurrentOlCardId();
        List<String> queryList = new ArrayList<>();

        // When orders are waiting to be saved, the visit is saved anyway ahead of the cancel
        // queries. It is never a draft, uses the current real time as the true-service end time,
        // and adds QuickOrder = 1 through [additionalColumns].
        if (!DbOrdering.getOrdersToSave().isEmpty()) {
            String[] saveByQuickOrderQueries = new String[DbBizVisit.SQL_SAVE_VISIT.length];
            String additionalVisitTime = String.valueOf(DbBizVisit.getVisitTimeSec(olCardId));
            for (int i = 0, size = DbBizVisit.SQL_SAVE_VISIT.length; i < size; i++)
                saveByQuickOrderQueries[i] = DbBizVisit.SQL_SAVE_VISIT[i]
                        .replace("[OL_CARD_ID]", String.valueOf(olCardId))
                        .replace("[additionalVisitTime]", additionalVisitTime)
                        .replace("[Draft]", "0")
                        .replace("[EndTime_TrueService]", TimingsController.getRealTimeDependOnAndroidVersion())
                        .replace("[additionalColumns]", ", QuickOrder = 1 ");

            queryList.addAll(Arrays.asList(saveByQuickOrderQueries));
        }

        // Cancel templates only take the card id; they run after any quick-order save and are
        // followed by the content-file cancel queries.
        String[] queries = new String[DbBizVisit.SQL_CANCEL_VISIT.length];
        for (int i = 0, size = DbBizVisit.SQL_CANCEL_VISIT.length; i < size; i++)
            queries[i] = DbBizVisit.SQL_CANCEL_VISIT[i]
                    .replace("[OL_CARD_ID]", String.valueOf(olCardId));

        queryList.addAll(Arrays.asList(queries));

        queryList.addAll(DbContentFiles.getCancelQueries());

        return queryList;
    }

    /**
     * Passes -1L as the fallback value for the Edit=1 lookup, and callers substitute the result
     * into SQL as is.
     */
    private long getCurrentOlCardId() {
        return MainDbProvider.queryForLong(
                -1L,
                "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1"
        );
    }

    /**
     * Joins the order header to the module user's current order number; only an IsReturn of 1
     * gives true, and any other value gives false.
     */
    public boolean getIsReturnForCurrentOrder(){
        return MainDbProvider.queryForInt("SELECT IsReturn " +
                        "FROM tblOutletOrderH th, tblMobileModuleUser tm " +
                        "WHERE th.OrderNo = tm.OrderNoCurrentValue"
                )
                == 1;
    }
}
