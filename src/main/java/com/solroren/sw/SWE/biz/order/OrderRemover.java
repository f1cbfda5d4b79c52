/*
 * Removes or cancels orders and undoes their effects on stocks, bonuses, contracts,
 * recommendations, custom fields and discount usage. The value -2 marks a missing order and makes
 * each public entry point do nothing, while -1 is passed for the all-orders variants. Deleting
 * runs the per-order clean-up steps and removes the order row last. Cancelling only recalculates
 * stocks, removes the order and refreshes discount usage for recovery. cancelOrdersQueries returns
 * the cancel-all steps as SQL for the caller to run.
 */
package com.solroren.sw.SWE.biz.order;

import android.content.Context;

import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.scan_codes.db.ScannedCodesWorksetOpeartions;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.LocalPosWorksetOperations;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbProductStocks;
import com.solroren.sw.general.pos.db.DbPosEquipment;

import java.util.ArrayList;

public class OrderRemover
{

    private OrderRemover()
    {

    }

    /**
     * Removes all orders
     */
    public static void deleteOrders()
    {
        deleteOrder(-1);
    }

    public static void deleteOrder(long orderNo)
    {
        // -2 stands for a missing order
        if (orderNo == -2)
            return;

        // deleteDbOrder removes the order row only after the binding, bonus stock, product stock,
        // contract and custom field steps, so each of them runs while the row is still present.
        OutletRecommendWorksetOperations.deleteOrderBinding(orderNo);

        DbPricingBonusOrdering.bonusStockUpdateDeleteOrder(orderNo);

        recalculateStocksBeforeDeletingOrder(orderNo);

        DbOutletContract.cancelOrderRecalculateBonusStocks(orderNo);

        DbOutletCustFields.deleteOrderCustomFields(orderNo);

        deleteDbOrder(orderNo);
    }

    public static void cancelVisit(long orderNo, Context ctx)
    {
        if (orderNo == -2)
            return;

        // A null lookup result becomes -2, so cancelOrder does nothing. The POS equipment edit
        // session and the local POS and scanned code worksets are still cancelled afterwards.
        Long deliveryOrderNo = DbOrders.getOrderNoForVisit(orderNo, true);

        cancelOrder(deliveryOrderNo == null ? -2 : deliveryOrderNo);
        cancelDbVisit();
    }

    public static ArrayList<String> cancelOrdersQueries()
    {
        // Builds the cancel-all queries without executing them: the stock updates first, then the
        // order cancel queries, then the discount usage refresh, all with -1 as the order number.
        ArrayList<String> queries = new ArrayList<>();
        queries.addAll(DbProductStocks.updateStockCancellingOrderQueries(-1));
        queries.addAll(DbOrders.cancelOrderQueries(-1));
        queries.addAll(DbPromotionDiscounts.refreshDiscountUsageQueries());
        return queries;
    }

    /**
     * Cancels all orders and recalculates stocks
     *
     * @return <code>Integer.MAX_VALUE</code>
     */
    public static int cancelOrders()
    {
        return cancelOrder(-1);
    }

    public static int cancelOrder(long orderNo)
    {
        if (orderNo == -2)
            return -2;

        recalculateStocksBeforeCancelingOrder(orderNo);
        // Stocks are recalculated before the order is removed. The result is Integer.MAX_VALUE
        // after removal, or -2 when the missing-order marker is passed.
        return cancelDbOrder(orderNo);
    }

    private static void recalculateStocksBeforeDeletingOrder(long aOrderNo)
    {
        if (aOrderNo != -2)
            DbProductStocks.updateStockDeleteExistingOrder(aOrderNo);
    }

    private static void recalculateStocksBeforeCancelingOrder(long aOrderNo)
    {
        if (aOrderNo != -2)
            DbProductStocks.updateStockCancellingOrder(aOrderNo);
    }

    /**
     * Removes order and refreshes discount usage for recovery
     *
     * @return <code>Integer.MAX_VALUE</code> if the order was removed
     * <code>0</code> otherwise
     */
    private static int cancelDbOrder(long aOrderNo)
    {
        if (aOrderNo != -2)
        {
            DbOrders.deleteOrder(aOrderNo);
            DbPromotionDiscounts.refreshDiscountUsageForRecovery();
            return Integer.MAX_VALUE;
        }
        else
        {
            return 0;
        }
    }

    /**
     * Removes order and refreshes discount usage
     */
    private static void deleteDbOrder(long aOrderNo)
    {
        if (aOrderNo != -2)
        {
            DbOrders.deleteOrder(aOrderNo);
            DbPromotionDiscounts.refreshDiscountUsage();
        }
    }

    private static void cancelDbVisit()
    {
        DbPosEquipment.cancelEditSession();

        LocalPosWorksetOperations.cancel();

        ScannedCodesWorksetOpeartions.cancel();
    }
}
