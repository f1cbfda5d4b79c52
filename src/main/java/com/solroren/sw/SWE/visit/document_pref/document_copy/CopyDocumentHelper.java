/*
 * Static helpers that copy parts of an earlier document into the current visit and decide which
 * kinds of copy are allowed. copy runs a distribution or facing copy command and then an
 * out-of-payform cleanup for the outlet card. copyOrder fills the recommended-parameter cache, the
 * product cache and an empty recommended distribution before it runs the order copy command. It
 * then optionally runs a pricing block and refreshes discount usage. The allow methods combine
 * user preference flags with checks made against the target visit.
 */
package com.solroren.sw.SWE.visit.document_pref.document_copy;

import android.util.Log;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;

public class CopyDocumentHelper {
    /**
     * The cleanup always runs after the copy command in the same call, so callers never invoke it
     * separately after a distribution or facing copy.
     */
    public static void copy(long fromDoc,
                            long toDoc,
                            VisitDetailsChecker.eMode copyMode,
                            long olCardId){
        Log.i(
                "Copy " + copyMode.toString(),
                "from visit " + String.valueOf(fromDoc) + " to order " + String.valueOf(toDoc)
        );
        //Execute copy command
        VisitDetailsChecker.CopyDistributionOrFacingSqlCommandSource sc = new VisitDetailsChecker.
                CopyDistributionOrFacingSqlCommandSource(fromDoc, toDoc, copyMode);
        sc.execute();
        cleanOutOfPayformData(olCardId);
    }

    /**
     * Executes one command built for olCardId; copy calls this after every distribution or facing
     * copy.
     */
    public static void cleanOutOfPayformData(long olCardId){
        VisitDetailsChecker.CleanCopiedOutOfPayformSqlCommandSource sc
                = new VisitDetailsChecker.CleanCopiedOutOfPayformSqlCommandSource(olCardId);
        sc.execute();
    }

    /**
     * The three cache fills must happen before the copy command executes.
     */
    public static void copyOrder(long srcColCardId, long trgOrderNo,
                                 CopyDocumentModel document,
                                 long olCardId) {
        //Fill recommended parameters cache
        OrderRecommendedParamHolder.init(olCardId);
        //Fill product cache
        ProductCache.init(olCardId, true);
        //Fill "empty" recommended new distribution cache
        OrderRecommendedEngine.makeFakeDistribution();
        //Execute Copy command
        VisitDetailsChecker.CopyOrderSC sc = new VisitDetailsChecker.CopyOrderSC();
        // A draft copies from its template id; any other document copies from its own id.
        if (document.isDraft) {
            sc.init(document.templateId, olCardId);
        } else {
            sc.init(document.id, olCardId);
        }
        sc.execute();

        // The same command object is re-initialised with the pricing block and executed a second
        // time, only when pricing is enabled.
        if (Preferences.getObj().B_PRICING_ENABLED.get()) {
            // Additional pricing actions
            sc.initPricingActionProductsStockSQLBlock(olCardId);
            sc.execute();
        }
        // Discount usage is refreshed after all copy steps, whether or not the pricing block ran.
        DbPromotionDiscounts.refreshDiscountUsage();
    }

    /**
     * True only when COPY_DISTRIB is on, both cards use the same distribution mode and the visit
     * has nothing checked yet. With && short-circuiting, the database checks are skipped when the
     * preference is off.
     */
    public static boolean allowCopyDistribution(long docColCardId, long visitColCardId){
        return UserPrefs.getObj().COPY_DISTRIB.get()
                && VisitDetailsChecker.isDistributionModeEquals(docColCardId, visitColCardId)
                && !VisitDetailsChecker.isCheckedDistributionOrFacing(visitColCardId);
    }

    /**
     * Facing reuses the COPY_DISTRIB flag and also needs I_INSTALLED_COL_SHOW; otherwise it
     * follows the same pattern as distribution.
     */
    public static boolean allowCopyFacing(long docColCardId, long visitColCardId){
        return UserPrefs.getObj().COPY_DISTRIB.get()
                && Preferences.getObj().I_INSTALLED_COL_SHOW.get()
                && VisitDetailsChecker.isFacingModeEquals(docColCardId, visitColCardId)
                && !VisitDetailsChecker.isCheckedDistributionOrFacing(visitColCardId);
    }

    /**
     * Order copy depends on COPY_DOC instead, and requires that nothing is ordered in the visit
     * yet.
     */
    public static boolean allowCopyOrder(long docColCardId, long visitColCardId){
        return UserPrefs.getObj().COPY_DOC.get()
                && !VisitDetailsChecker.isSomethingOrdered(visitColCardId);
    }
}
