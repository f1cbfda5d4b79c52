/*
 * Builds summary values for a route, a sales plan, an outlet visit and a single order. It does
 * this by running raw SQL on the main database and formatting the result into numbered SummaryData
 * entries. Most builders fill a query template by replacing bracketed placeholders with ids,
 * preference-driven SQL fragments or blanks, pass the text to a DAO, and then use the display-flag
 * and discount preferences to decide which entries to put. The outlet and order-total builders
 * also broadcast the order sum after a non-null query result. Everything is static, and each call
 * re-reads the preferences it needs.
 */
package com.solroren.sw.SWE.visit.summary.db;

import android.content.Intent;
import android.util.Log;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.DbSalePlanDetailsListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.sales_plans.SalePlanDetailsDao;
import com.solroren.dbProviders.mainDb.SWE.visit.OrderSummaryModel;
import com.solroren.dbProviders.mainDb.SWE.visit.OrderTotalSummaryModel;
import com.solroren.dbProviders.mainDb.SWE.visit.RouteSummaryModel;
import com.solroren.dbProviders.mainDb.SWE.visit.SummaryDao;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.directory.sales_plans.db.DbSalesPlans;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.Calendar;
import java.util.Locale;

/**
 * Holds the display-flag constants, SQL templates and static builders; it keeps no state between
 * calls.
 */
public class DbSummaryInfo {

    /**
     * Bit flags that combine into the I_SUMMARY_DISPLAY_FLAGS preference. The route and outlet
     * builders read a value of SHOW_NONE, which has no bits set, as SHOW_CURRENCY_SUM alone.
     */
    public static final int SHOW_NONE = 0;
    // Show "planned ordered volume"
    public static final int SHOW_VOLUME_PLAN = 0x02;
    // Show "planned ordered volume agaist ordered"
    public static final int SHOW_VOLUME_PLAN_RECALC = 0x04;
    // Show "order sum"
    public static final int SHOW_CURRENCY_SUM = 0x01;
    // Show "ordered volume"
    public static final int SHOW_ORDERED_VOLUME = 0x08;
    // Show "ordered weight"
    public static final int SHOW_ORDERED_WEIGHT = 0x10;
    // Show "ordered units"
    public static final int SHOW_ORDERED_UNITS = 0x20;
    // Show ordered packages
    public static final int SHOW_ORDERED_PACKAGES = 0x40;
    // Show "Quantity covered with stocks
    public static final int SHOW_COVERED_QUANTITY = 0x80;
    // Show "Debt"
    public static final int SHOW_DEBT = 0x100;
    // Show "Debt delay"
    public static final int SHOW_DEBT_DELAY = 0x200;
    // Show "Debt limit"
    public static final int SHOW_DEBT_LIMIT = 0x400;
    // Show "Debt delay limit"
    public static final int SHOW_DEBT_LIMIT_DELAY = 0x800;
    // Show "Rows quantity"
    public static final int SHOW_ROWS_QUANTITY = 0x1000;
    // Show "Promotion limit"
    public static final int SHOW_PROMOTION_LIMIT = 0x2000;
    // Show "Promotion discount value"
    public static final int SHOW_PROMOTION_DISCOUNT_VALUE = 0x4000;

    /**
     * Per-outlet template with the placeholders [routeId], [outletId], [unSyncedOnly], [orderNo]
     * and [tare_calculate]. Its innermost union adds four kinds of row: today's Edit-0 order
     * lines, which give orderedVolume; lines of the order whose header Edit equals the preference
     * row -1000, which give quantities, money and one RowsQuantity each; the outlet's plan
     * SalesVolume for today; and debt rows. total() collapses these into one row and returns 0.0
     * rather than NULL when a kind is missing. rs adds route-wide plan totals and the last join
     * adds the promotion limit.
     */
    private static final String OUTLET_SUMMARY_QUERY =
         "SELECT planVolume,orderedQty,realOrderedVolume,orderedWeight,orderedPackagesFull,orderedPackagesRest,"
                +"CASE WHEN orderedVolume=0.0 THEN planVolume+(sumPlanVolume-sumCorrective)*CASE WHEN sumLastMile=0.0 THEN 0.0 ELSE (CASE WHEN orderedVolume!=0.0 THEN 0.0 ELSE planVolume END)/sumLastMile END ELSE 0.0 END planVolumeRecalc, "
                +"abs(orderSum)/orderSum * (CAST (CAST (abs(orderSum) * 100 + 0.5 as integer) as float) / 100) sumOrderSum, abs(orderSumCoveredWithStocks)/orderSumCoveredWithStocks * (CAST (CAST (abs(orderSumCoveredWithStocks) * 100 + 0.5 as integer) as float) / 100) orderSumCoveredWithStocks,"
                +" qtyCoveredWithStocks,(CAST (CAST (orderSum * 100 + 0.5 as integer) as float) / 100 - CAST (CAST (orderSumCoveredWithStocks * 100 + 0.5 as integer) as float) / 100) orderSumNotCoveredWithStocks,"
                + " orderedQty-qtyCoveredWithStocks qtyNotCoveredWithStocks,Debt,CurrentDelay,MaximalDebt,MaximalDelay, RowsQuantity, abs(OrderSumDisc)/OrderSumDisc * (CAST (CAST (abs(OrderSumDisc) * 100 + 0.5 as integer) as float) / 100) OrderSumDisc,"
                + " PromotionsCurrentLimit,ifnull((SELECT Discount FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit=(SELECT max(Edit) FROM tblOutletOrderH WHERE OrderNo=[orderNo])), 0) OrderDiscount,"
                + " DiscountContractTermMoney DiscountContractTermMoney"
                + " FROM (SELECT total(planVolume) planVolume,total(orderedQty) orderedQty,total(orderedVolume) orderedVolume,total(realOrderedVolume) realOrderedVolume,total(orderedWeight) orderedWeight,total(orderedPackagesFull) orderedPackagesFull,total(orderedPackagesRest) orderedPackagesRest,"
                + "total(orderSum) orderSum,total(orderSumCoveredWithStocks) orderSumCoveredWithStocks, total(qtyCoveredWithStocks) qtyCoveredWithStocks,total(Debt) Debt,total(CurrentDelay) CurrentDelay,total(MaximalDebt) MaximalDebt,total(MaximalDelay) MaximalDelay, total(RowsQuantity) RowsQuantity, total(OrderSumDisc) OrderSumDisc, total(discountContractTermMoney) DiscountContractTermMoney FROM"
                + " (SELECT 0.0 planVolume,0.0 orderedQty,od.Product_Qty*p.ProductVolume orderedVolume,0.0 realOrderedVolume,0.0 orderedWeight,0 orderedPackagesFull,0 orderedPackagesRest,0.0 orderSum,0.0 orderSumCoveredWithStocks,0.0 qtyCoveredWithStocks,0.0 Debt,0 CurrentDelay,0.0 MaximalDebt,0 MaximalDelay, 0 RowsQuantity, 0 OrderSumDisc, 0 discountContractTermMoney"
                + " FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p WHERE [unSyncedOnly] ch.Ol_id=[outletId] AND date(ch.OLCardDate)=date('now','localtime') AND ch.Edit=0 AND ch.OLCard_Id=oh.OLCard_Id AND oh.Edit=0 AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id AND od.Edit=0"
                + " UNION ALL"
                + " SELECT 0.0 planVolume,abs(od.Product_Qty) orderedQty,0.0 orderedVolume,abs(od.Product_Qty)*p.ProductVolume realOrderedVolume,abs(od.Product_Qty)*ifnull(p.LocalUnitWeight,p.UnitWeight) orderedWeight,CASE WHEN p.IsProductWeight THEN CAST((abs(od.Product_Qty)/ifnull(p.LocalPackageQTY,p.Package_qty)) AS INT) ELSE CAST (abs(od.Product_Qty) AS INT)/CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesFull,CASE WHEN p.IsProductWeight THEN CAST((abs(od.Product_Qty)/ifnull(p.LocalPackageQTY,p.Package_qty)-CAST(abs(od.Product_Qty)/ifnull(p.LocalPackageQTY,p.Package_qty) AS INT))*1000 AS INT) ELSE CAST(abs(od.Product_Qty) AS INT)%CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesRest,round(od.Product_Qty*round(od.BasePrice*(1.0+od.VAT/100.0),ifnull(bpf.PricePrecision, f.PricePrecision)) [tare_calculate] , ifnull(bpf.PricePrecision, f.PricePrecision)),round(ifnull(covered.qtyCoveredWithStocks, 0.0)*round(od.BasePrice*(1.0+od.VAT/100.0),ifnull(bpf.PricePrecision, f.PricePrecision)) [tare_calculate] , ifnull(bpf.PricePrecision, f.PricePrecision)),ifnull(covered.qtyCoveredWithStocks, 0.0) qtyCoveredWithStocks,0.0 Debt,0 CurrentDelay,0.0 MaximalDebt,0 MaximalDelay, 1 RowsQuantity,"
                + " round( od.Product_Qty* round(round(od.BasePrice*(1.0+od.VAT/100.0),ifnull(bpf.PricePrecision, f.PricePrecision))"
                + " *( 1.0 - "
                + "(od.Discount!=0 OR NOT (se.pricingEnabled AND (p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=[outletId] AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)))) *"
                + " ( 1-(100-od.Discount) * (100-oh.Discount) / 10000 ) ),ifnull(bpf.PricePrecision, f.PricePrecision)) [tare_calculate] ,ifnull(bpf.PricePrecision, f.PricePrecision))"
                + " OrderSumDisc, ifnull(round(od.Product_Qty * round(od.BasePrice * (1.0 + od.VAT / 100.0) * oodpE.Discount / 100,"
                + " ifnull(bpf.PricePrecision, f.PricePrecision)), ifnull(bpf.PricePrecision, f.PricePrecision)), 0) discountContractTermMoney"
                + " FROM tblOutletCardH ch, tblOutletOrderH oh, tblPayForms f, tblOutletOrderD od, tblProducts p,(SELECT count(*) pricingEnabled FROM tblPreferences WHERE pref_id=113 AND prefValue='1') se"
                // for "covered stock values"
                + " LEFT JOIN (SELECT odCovered.Product_Id,CASE WHEN wCovered.StockAccounting=0 THEN min(odCovered.Product_Qty, max(0.0, psCovered.Stock)) ELSE CASE WHEN psCovered.Stock<0 THEN max(odCovered.Product_Qty+psCovered.Stock,0.0) ELSE odCovered.Product_Qty END END qtyCoveredWithStocks"
                + " FROM tblOutletOrderH ohCovered, tblOutletOrderD odCovered, tblWarehouses wCovered, tblProductStocks psCovered"
                + " WHERE ohCovered.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = - 1000)"
                + " AND ohCovered.OrderNo=odCovered.OrderNo AND odCovered.Edit=1 AND ohCovered.W_Id=wCovered.W_Id AND psCovered.Product_Id=odCovered.Product_Id AND psCovered.W_Id=ohCovered.W_Id "
                + ") covered ON covered.Product_Id=od.Product_Id"

                + " LEFT JOIN tblOutletOrderH boh ON boh.OrderNo=oh.BaseOrderNo LEFT JOIN tblPayForms bpf ON boh.Payform_id=bpf.Payform_id"
                + " LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.OrderNo=od.OrderNo"
                + " AND oodpE.Product_Id=od.Product_Id"
                + " AND oodpE.ContractTerm_ID IS NOT NULL"
                + " WHERE ch.Edit=1 AND ch.OLCard_Id=oh.OLCard_Id AND oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) AND oh.Payform_id=f.Payform_id AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id AND od.Edit=1"
                + " UNION ALL SELECT SalesVolume, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0, 0.0, 0, 0, 0, 0 FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0 AND Object_id=[outletId]"
                + " UNION ALL SELECT 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, 0.0, sum(Debt) Debt,ifnull(CurrentDelay, 0) CurrentDelay,ifnull(MaximalDebt, 0.0) MaximalDebt,ifnull(MaximalDelay, 0) MaximalDelay, 0, 0, 0 FROM tblOutletDebts"
                + " WHERE ( (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=385) AND Pcomp_id=(SELECT ParentComp_Id FROM tblOutlets WHERE OL_Id=[outletId])) OR OL_Id=[outletId] ) n"
                + ") ov,"
                + " (SELECT total(planVolume) sumPlanVolume,total(orderedVolume) sumOrderedVolume,total(CASE WHEN orderedVolume>0.0 THEN orderedVolume ELSE planVolume END) sumCorrective,total(CASE WHEN orderedVolume>0.0 THEN 0.0 ELSE planVolume END) sumLastMile"
                + " FROM (SELECT x.ol_id, total(planVolume) planVolume, total(orderedVolume) orderedVolume FROM"
                + " (SELECT ol_id FROM tblOutletRoutes WHERE Route_id=[routeId] AND Status=2 UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-2 AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE ol_id=tblOutlets.ol_id AND Status=2) UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-1) o,"
                + " (SELECT cast(Object_id AS int) ol_id, SalesVolume planVolume, 0.0 orderedVolume FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0"
                + " UNION ALL"
                + " SELECT ch.ol_id, 0.0, od.Product_Qty*p.ProductVolume FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p WHERE [unSyncedOnly]"
                + " date(ch.OLCardDate)=date('now','localtime') AND ch.Edit=0 AND ch.OLCard_Id=oh.OLCard_Id AND oh.Edit=0 AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id AND od.Edit=0 ) x"
                + " WHERE o.ol_id=x.ol_id GROUP BY x.ol_id"
                + " ) v ) rs"
                + ", (SELECT CASE"
                        + " WHEN count(PromotionsCurrentLimit) != 0 THEN PromotionsCurrentLimit"
                        + " ELSE 0 "
                        + " END"
                        + " PromotionsCurrentLimit FROM ("
                        + "SELECT DiscountLimit - UsedBySalout - UsedByOrders - UsedByMobile PromotionsCurrentLimit FROM tblPromotionPeriodsData ppd, tblOutletOrderH oh"
                        + " WHERE ppd.Ol_id = [outletId] AND oh.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000)"
                        + " AND date(oh.OLOrderDate) BETWEEN date(ppd.DateFrom) AND date(ppd.DateTo)"
                        + " ORDER BY UPL_Id ASC"
                        + " LIMIT 1))";

    /**
     * Multiplier placed in front of the discount factor in SQL_ORDER_TOTAL_SUMMARY_INFO; the
     * trailing asterisk multiplies whatever follows it. It evaluates to 1, so the discount
     * applies, when the line has its own discount, or when the product is neither a bonus item nor
     * matched to a contract template through the outlet's tblOutletAltClassificationLinks rows.
     * Otherwise it is 0 and the line keeps its undiscounted VAT price. It still carries the
     * [outletId] placeholder, which must be replaced after insertion.
     */
    private static final String SQL_PER_ITEM_DISCOUNT_LOCK_EXPRESSION =
            "(" +
            "d.Discount!=0" +
            " OR NOT (" +
                "p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=[outletId] AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)" +
                ")" +
            ")*";

    /**
     * Route-wide template with the placeholders [routeId] and [unSyncedOnly]. The outlet set o
     * takes route members with Status 2; a routeId of -2 adds every outlet with no Status-2 route
     * row, and -1 adds every outlet. os totals today's order lines and plan per outlet. rs totals
     * plan, ordered volume, distinct order count and header amount plus VAT over the same set. rs
     * repeats on every row, so max() picks its single value, and ifnull gives 0 when no outlet
     * matched.
     */
    private static final String ROUTE_SUMMARY_QUERY =
            "SELECT total(planVolume) planVolume,total(orderedQty) orderedQty,total(orderedVolume) orderedVolume,total(orderedWeight) orderedWeight,total(orderedPackagesFull) orderedPackagesFull,total(orderedPackagesRest) orderedPackagesRest,"
                    +"total(planVolumeRecalc) planVolumeRecalc,CAST(ifnull(CAST(max(sumOrderCount) as int),0) as text) sumOrderCount,ifnull(max(sumOrderSum),0.0) sumOrderSum FROM"
                    + " (SELECT os.ol_id,planVolume,orderedQty,orderedVolume,orderedWeight,orderedPackagesFull,orderedPackagesRest,"
                    +"CASE WHEN orderedVolume<=0.0 THEN planVolume+(sumPlanVolume-sumCorrective)*CASE WHEN sumLastMile=0.0 THEN 0.0 ELSE (CASE WHEN orderedVolume!=0.0 THEN 0.0 ELSE planVolume END)/sumLastMile END ELSE 0.0 END planVolumeRecalc,max(sumOrderCount) sumOrderCount,max(sumOrderSum) sumOrderSum FROM"
                    +" (SELECT ol_id FROM tblOutletRoutes WHERE Route_id=[routeId] AND Status=2 UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-2 AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE ol_id=tblOutlets.ol_id AND Status=2) UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-1) o,"
                    +" (SELECT ol_id,total(planVolume) planVolume,total(orderedQty) orderedQty,total(orderedVolume) orderedVolume,total(orderedWeight) orderedWeight,total(orderedPackagesFull) orderedPackagesFull,total(orderedPackagesRest) orderedPackagesRest FROM"
                    +" (SELECT ch.ol_id,0.0 planVolume,od.Product_Qty orderedQty,od.Product_Qty*p.ProductVolume orderedVolume,od.Product_Qty*ifnull(p.LocalUnitWeight,p.UnitWeight) orderedWeight,CASE WHEN p.IsProductWeight THEN CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)) AS INT) ELSE CAST (od.Product_Qty AS INT)/CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesFull,CASE WHEN p.IsProductWeight THEN CAST((od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty)-CAST(od.Product_Qty/ifnull(p.LocalPackageQTY,p.Package_qty) AS INT))*1000 AS INT) ELSE CAST(od.Product_Qty AS INT)%CAST(ifnull(p.LocalPackageQTY,p.Package_qty) AS INT) END orderedPackagesRest"
                    +" FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id"
                    +" UNION ALL SELECT cast(Object_id AS int), SalesVolume, 0.0, 0.0, 0.0, 0.0, 0.0 FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0) ons GROUP BY ol_id) os,"
                    +" (SELECT total(planVolume) sumPlanVolume,total(orderedVolume) sumOrderedVolume,total(CASE WHEN orderedVolume>0.0 THEN orderedVolume ELSE planVolume END) sumCorrective,total(CASE WHEN orderedVolume>0.0 THEN 0.0 ELSE planVolume END) sumLastMile,total(orderCount) sumOrderCount,total(orderSum) sumOrderSum FROM"
                    +" (SELECT x.ol_id,total(planVolume) planVolume,total(orderedVolume) orderedVolume,count(distinct OrderNo) orderCount,total(orderSum) orderSum FROM"
                    +" (SELECT ol_id FROM tblOutletRoutes WHERE Route_id=[routeId] AND Status=2 UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-2 AND NOT EXISTS(SELECT 1 FROM tblOutletRoutes WHERE ol_id=tblOutlets.ol_id AND Status=2) UNION ALL SELECT ol_id FROM tblOutlets WHERE [routeId]=-1) o,"
                    +" (SELECT cast(Object_id AS int) ol_id, SalesVolume planVolume, 0.0 orderedVolume, NULL orderNo, 0.0 orderSum FROM tblDailyPlanForMerchandiser WHERE PlanDate=julianday('now','localtime','start of day') AND PlanType=0"
                    +" UNION ALL SELECT ch.ol_id, 0.0, sum(od.Product_Qty*p.ProductVolume), oh.OrderNo, oh.OLOrderAmount+oh.VAT_Sum FROM tblOutletCardH ch, tblOutletOrderH oh, tblOutletOrderD od, tblProducts p"
                    +" WHERE [unSyncedOnly] date(ch.OLCardDate)=date('now','localtime') AND ch.OLCard_Id=oh.OLCard_Id AND oh.OrderNo=od.OrderNo AND od.Product_id=p.Product_id GROUP BY oh.OrderNo) x"
                    +" WHERE o.ol_id=x.ol_id GROUP BY x.ol_id"
                    +" ) v) rs WHERE o.ol_id=os.ol_id GROUP BY os.ol_id ) xx";

    /**
     * Single-order totals template with the placeholders [orderNo], [edit], [outletId] and
     * [discountLockExpression]; [edit] applies to the header, the lines and the covered-stock rows
     * alike. priceVAT is the base price plus VAT, rounded to the price precision of the base
     * order's pay form, or the order's own pay form if there is none. priceDiscVAT then applies
     * the line and header discounts multiplicatively. Each sum is taken over absolute line
     * amounts, rounded half up to cents, and multiplied by sign, which is -1 when quantity plus
     * IsReturnable is negative. As an aggregate, the query returns one row.
     */
    private static final String SQL_ORDER_TOTAL_SUMMARY_INFO =
            "SELECT "
                    + "(CAST (CAST (sum(round(abs(qty)*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TotalInclVatInclDiscount, "
                    + "(CAST (CAST (sum(round(round(abs(qty)*priceDiscVAT,precision)*VatRatio/(1+VatRatio),precision)) * 100 + 0.5 as integer) as float) / 100 * sign) VatInclDiscount,"
                    + "(CAST (CAST (sum(round(abs(qty)*priceVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TotalInclVatNoDiscount, "
                    + "(CAST (CAST (sum(round(round(abs(qty)*priceVAT,precision)*VatRatio/(1+VatRatio),precision)) * 100 + 0.5 as integer) as float) / 100 * sign) VatNoDiscount,"
                    + "(CAST (CAST (sum(round(abs(tareQty)*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TareTotalInclVatInclDiscount, "
                    + "(CAST (CAST (sum(round(round(abs(tareQty)*priceDiscVAT,precision)*VatRatio/(1+VatRatio),precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TareVatInclDiscount, "
                    + "(CAST (CAST (sum(round(abs(qtyCoveredWithStocks)*priceDiscVAT,precision)) * 100 + 0.5 as integer) as float) / 100 * sign) TotalInclVatInclDiscountCoveredWithStocks, "
                    + "sum(qtyCoveredWithStocks) TotalQtyCoveredWithStocks, "
                    + "count(*)TotalQtyRows, PromotionsCurrentLimit, "
                    + "ifnull((SELECT Discount FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit=(SELECT max(Edit) FROM tblOutletOrderH WHERE OrderNo=[orderNo])), 0) OrderDiscount, "
                    + "sum(discountContractTermMoney) DiscountContractTermMoney "
                    + "FROM "
                    + "(SELECT d.Product_qty qty,1-2*((d.Product_qty+d.IsReturnable)<0) sign,(p.IsTare!=0)*d.IsReturnable tareQty,round(d.BasePrice*(1+p.VAT/100),h.PricePrecision) priceVAT,"
                    + "round(round(d.BasePrice*(1+p.VAT/100),h.PricePrecision)*(1.0-[discountLockExpression](1-(100-d.Discount)*(100-h.Discount)/10000)),h.PricePrecision) priceDiscVAT,h.PricePrecision precision,p.VAT/100 VatRatio, "
                    + "ifnull(covered.qtyCoveredWithStocks, 0.0) qtyCoveredWithStocks, "
                    + "ifnull(round(d.Product_Qty * round(d.BasePrice * (1 + p.VAT / 100), h.PricePrecision) * oodpE.Discount / 100, h.PricePrecision), 0) discountContractTermMoney "
                    + "FROM (SELECT oh.Payform_id, oh.Discount,ifnull(bpf.PricePrecision, pf.PricePrecision) PricePrecision "
                    + "FROM tblOutletOrderH oh, tblPayForms pf "
                    + "LEFT JOIN tblOutletOrderH boh ON boh.OrderNo=oh.BaseOrderNo "
                    + "LEFT JOIN tblPayForms bpf ON boh.Payform_id=bpf.Payform_id "
                    + "WHERE oh.OrderNo=[orderNo] AND oh.Edit [edit] AND pf.Payform_id=oh.Payform_id) h, tblOutletOrderD d, tblProducts p"
                    + " LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.OrderNo=d.OrderNo"
                    + " AND oodpE.Product_Id=d.Product_Id"
                    + " AND oodpE.ContractTerm_ID IS NOT NULL"
                    // for "covered stock values"
                    + " LEFT JOIN (SELECT odCovered.Product_Id,CASE WHEN wCovered.StockAccounting=0 THEN min(odCovered.Product_Qty, max(0.0, psCovered.Stock)) ELSE CASE WHEN psCovered.Stock<0 THEN max(odCovered.Product_Qty+psCovered.Stock,0.0) ELSE odCovered.Product_Qty END END qtyCoveredWithStocks"
                    + " FROM tblOutletOrderH ohCovered, tblOutletOrderD odCovered, tblWarehouses wCovered, tblProductStocks psCovered"
                    + " WHERE ohCovered.Edit [edit]"
                    + " AND ohCovered.OrderNo = [orderNo] "
                    + " AND ohCovered.OrderNo=odCovered.OrderNo AND odCovered.Edit [edit] AND ohCovered.W_Id=wCovered.W_Id AND psCovered.Product_Id=odCovered.Product_Id AND psCovered.W_Id=ohCovered.W_Id "
                    + ") covered ON covered.Product_Id=d.Product_Id "
                    + "WHERE ([orderNo]=-1 OR d.OrderNo=[orderNo]) AND d.Edit [edit] AND p.Product_id=d.Product_id ), "
                    + "(SELECT CASE "
                    + "WHEN count(PromotionsCurrentLimit) != 0 "
                    + "THEN PromotionsCurrentLimit "
                    + "ELSE 0  "
                    + "END "
                    + "PromotionsCurrentLimit FROM ("
                    + "SELECT DiscountLimit - UsedBySalout - UsedByOrders - UsedByMobile PromotionsCurrentLimit FROM tblPromotionPeriodsData ppd, tblOutletOrderH oh "
                    + "WHERE ppd.Ol_id = [outletId] AND oh.Edit [edit] "
                    + "AND oh.OrderNo=[orderNo] "
                    + "AND date(oh.OLOrderDate) BETWEEN date(ppd.DateFrom) AND date(ppd.DateTo) ORDER BY UPL_Id ASC "
                    + "LIMIT 1))";

    /**
     * Builds route totals. When the query gives no model, the returned SummaryData gets no entries
     * from this method.
     */
    public static SummaryData getRouteSummary(long routeId) {

        SummaryData preparedData = new SummaryData(2);
        RouteSummaryModel routeSummaryModel = getRouteSummaryModel(routeId);

        if (routeSummaryModel != null) {

            // A zero setting falls back to the currency sum, so a found route still shows its
            // order sum.
            int showFlagsWithDefault = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
            if (showFlagsWithDefault == SHOW_NONE)
                showFlagsWithDefault = SHOW_CURRENCY_SUM;

            // Each bit tested below gates one numbered entry. Debt, covered-stock, package, row
            // and promotion bits have no effect on route summaries.
            if ((showFlagsWithDefault & SHOW_VOLUME_PLAN) != 0) {
                preparedData.putEntry(3,
                        String.format(Locale.US, "%.3f", routeSummaryModel.mPlanVolume));
            }

            if ((showFlagsWithDefault & SHOW_ORDERED_UNITS) != 0) {
                preparedData.putEntry(7,
                        String.format(Locale.US, "%.2f", routeSummaryModel.mOrderedQty));
            }

            if ((showFlagsWithDefault & SHOW_ORDERED_VOLUME) != 0) {
                // Highlights the ordered-volume entry when the plan is positive and not yet
                // reached. For example, plan 12.5 with 10.0 ordered is highlighted; plan 0 never
                // is, even with nothing ordered.
                if (routeSummaryModel.mPlanVolume > 0 && routeSummaryModel.mPlanVolume > routeSummaryModel.mOrderedVolume) {
                    preparedData.setHighlightedPos(5);
                }
                preparedData.putEntry(5,
                        String.format(Locale.US, "%.4f", routeSummaryModel.mOrderedVolume));
            }

            if ((showFlagsWithDefault & SHOW_ORDERED_WEIGHT) != 0) {
                preparedData.putEntry(6,
                        String.format(Locale.US, "%.2f", routeSummaryModel.mOrderWeight));
            }

            // The recalculated plan is put only when it is positive. A route where every outlet
            // already has ordered volume sums to 0 and leaves entry 4 unset.
            if (((showFlagsWithDefault & SHOW_VOLUME_PLAN_RECALC) != 0)
                    && (routeSummaryModel.mPlanVolumeRecalc > 0)) {
                preparedData.putEntry(4,
                        String.format(Locale.US, "%.3f", routeSummaryModel.mPlanVolumeRecalc));
            }

            // The order count is put regardless of the flags. The route query casts it to text, so
            // it goes in unformatted, and as 0 when no outlet matched.
            preparedData.putEntry(20, routeSummaryModel.mOrderCount);

            if ((showFlagsWithDefault & SHOW_CURRENCY_SUM) != 0) {
                // The sum of header amount plus VAT over today's orders for the route's outlets,
                // formatted to cents.
                preparedData.putEntry(1,
                        String.format(Locale.US, "%.2f", routeSummaryModel.mSumOrderSum));
            }
        }

        return preparedData;
    }

    /**
     * Fills the route template. When the always-show-order-counter preference is set, -1 replaces
     * the route id so the outlet set spans all outlets. When the sync-counter preference is set,
     * [unSyncedOnly] becomes the not-synced condition on ch.SyncStatus followed by AND, because
     * the placeholder sits right after WHERE; otherwise it becomes a blank.
     */
    private static RouteSummaryModel getRouteSummaryModel(long routeId) {
        String query = ROUTE_SUMMARY_QUERY.replace("[routeId]", Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.get()
                ? "-1"
                : Long.toString(routeId))
                .replace("[unSyncedOnly]", Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get()
                        ? SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND"
                        : " ");

        // Returns whatever the DAO maps from the query; getRouteSummary treats null as "no
        // summary".
        return SummaryDao.get().getRouteSummaryModel(query);
    }

    /**
     * Builds sale-plan totals from the SQL command that DbSalesPlans creates for the given
     * filters, with true as its final argument. Volume, weight and money go into entries 3, 6 and
     * 1, the same numbers the other builders use for plan volume, weight and sum.
     */
    public static SummaryData getSalePlanSummary(String filterName, Calendar[] daysInPlanRange,
                                                 int filterMode, String filterVrCostCenter,
                                                 String hlCode, Integer hlLevel,
                                                 String hlBusinessUnit, String hlChannelCode,
                                                 boolean isProductTypeEq603) {
        SummaryData preparedData = new SummaryData(3);
        DbSalesPlans.DbSalePlanDetailListCmd salePlanCmd = DbSalesPlans.createSalePlanDetailList(filterName, daysInPlanRange,
                filterMode, filterVrCostCenter, hlCode, hlLevel,
                hlBusinessUnit, hlChannelCode, true);
        DbSalePlanDetailsListModel querySummary = SalePlanDetailsDao.get().getSalesPlanDetailsSummary(salePlanCmd.getSqlCommand());
        // With no summary row, the data object is returned without these entries.
        if (querySummary != null) {
            // Locale.US keeps a dot as the decimal separator whatever the device locale; volume
            // and weight use three decimals and money uses two.
            preparedData.putEntry(3, String.format(Locale.US, "%.3f", querySummary.volume));
            preparedData.putEntry(6,
                    String.format(Locale.US, "%.3f", querySummary.weight));
            preparedData.putEntry(1,
                    String.format(Locale.US, "%.2f", querySummary.money));
        }
        return preparedData;
    }

    /**
     * Fills every placeholder of the outlet template. Each token is distinct, so the order of the
     * replace calls does not matter, and each id goes in as decimal text.
     */
    private static OrderSummaryModel getOrderSummaryModel(long routeId, long outletId, Order mOrder) {
        // String.replace swaps every occurrence, so [tare_calculate] changes all three line-amount
        // expressions. When both tare preferences are on, each line's amount gains the price-list
        // price of a returnable product for the order's pay form, grossed up by VAT and multiplied
        // by IsReturnable, before the final rounding. A missing price counts as 0.
        String query = OUTLET_SUMMARY_QUERY
                .replace("[routeId]", Preferences.getObj().B_ALWAYS_SHOW_ORDER_COUNTER.get()
                        ? "-1"
                        : Long.toString(routeId))
                .replace("[outletId]", Long.toString(outletId))
                .replace("[unSyncedOnly]", Preferences.getObj().B_REFRESH_DOCUMENTS_COUNTERS_SYNC.get()
                        ? SyncStatusFlag.qryIsNotSynced("ch.SyncStatus") + " AND"
                        : " ")
                .replace("[orderNo]", Long.toString(mOrder.getOrderNo()))
                .replace("[tare_calculate]",
                        Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get()
                                && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()
                                ? "+ ifnull(((SELECT tpl.Price FROM tblPriceList tpl WHERE tpl.Product_Id = od.Product_Id AND od.IsReturnable != 0 AND tpl.PayForm_Id=oh.PayForm_Id)) * (1 + od.VAT / 100) * od.IsReturnable , 0)"
                                : " ");


        return SummaryDao.get().getOrderSummaryModel(query);
    }

    /**
     * Sends a broadcast with action UPDATE_ORDER_SUM and a double extra ORDER_SUM from the
     * application context, after logging the value under the DocumentsNavigator tag.
     */
    private static void updateOrderSum(double orderSumValue) {
        Log.d("DocumentsNavigator", "updateOrderSum " + orderSumValue);
        Intent intent = new Intent("UPDATE_ORDER_SUM");
        intent.putExtra("ORDER_SUM", orderSumValue);
        CoreApplication.getContext().sendBroadcast(intent);
    }

    /**
     * Builds the outlet-visit summary for the given order. The discount mode, the pricing flag and
     * the rounding option are read once at the start. isRounding runs its own query, so it runs
     * even when no model comes back.
     */
    public static SummaryData getOutletSummary(long routeId, long outletId, Order mOrder) {
        boolean useAltDiscounts = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        boolean pricingEnabled = Preferences.getObj().B_PRICING_ENABLED.get();
        boolean round = isRounding();

        SummaryData preparedData = new SummaryData(0);
        OrderSummaryModel orderSummaryModel = getOrderSummaryModel(routeId, outletId, mOrder);

        // With a null model nothing is put and no broadcast is sent.
        if (orderSummaryModel != null) {

            int showFlagsWithDefault = Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get();
            if (showFlagsWithDefault == SHOW_NONE)
                showFlagsWithDefault = SHOW_CURRENCY_SUM;

            if ((showFlagsWithDefault & SHOW_VOLUME_PLAN) != 0) {
                preparedData.putEntry(3,
                        String.format(Locale.US, "%.3f", orderSummaryModel.mPlanVolume));
            }

            if ((showFlagsWithDefault & SHOW_ORDERED_UNITS) != 0) {
                preparedData.putEntry(7, String.format(Locale.US, "%.2f",
                        orderSummaryModel.mOrderedQty));
            }

            // Unlike the route summary, the highlight compares against the recalculated plan. That
            // plan is 0 once the outlet has today's Edit-0 ordered volume, so such an outlet is
            // never highlighted.
            if ((showFlagsWithDefault & SHOW_ORDERED_VOLUME) != 0) {
                if ((orderSummaryModel.mPlanVolumeRecalc > 0)
                        && (orderSummaryModel.mPlanVolumeRecalc > orderSummaryModel.mOrderedVolume)) {
                    preparedData.setHighlightedPos(5);
                }

                preparedData.putEntry(5,
                        String.format(Locale.US, "%.4f", orderSummaryModel.mOrderedVolume));
            }

            if ((showFlagsWithDefault & SHOW_ORDERED_WEIGHT) != 0) {
                preparedData.putEntry(6,
                        String.format(Locale.US, "%.2f", orderSummaryModel.mOrderedWeight));
            }
            // Full packages and the remainder come from the query. A piece product with 25 units
            // and package size 12 gives 2 and 1, shown as "2.1". A weight product of 2.5 with
            // package size 1 gives 2 and 500, shown as "2.500".
            if ((showFlagsWithDefault & SHOW_ORDERED_PACKAGES) != 0) {
                // sign is to avoid situation when packages == 0 and units < 0 ==> in that case = -0.1
                String sign = orderSummaryModel.mOrderedPackagesFull >= 0 && orderSummaryModel.mOrderedPackagesRest >= 0 ? "" : "-";
                // The sign string is followed by a space, so a non-negative value starts with a
                // space.
                preparedData.putEntry(8,
                        String.format(Locale.US, "%s %d.%d", sign, orderSummaryModel.mOrderedPackagesFull, orderSummaryModel.mOrderedPackagesRest));
            }

            // The recalculated plan spreads the route shortfall over outlets with no ordered
            // volume, in proportion to their plans. Example: A has plan 10 and ordered 6, B and C
            // have plan 5 each and no orders. sumPlan is 20, sumCorrective is 6+5+5=16 and
            // sumLastMile is 10, so B gets 5+(20-16)*5/10 = 7.
            if (((showFlagsWithDefault & SHOW_VOLUME_PLAN_RECALC) != 0)
                    && (orderSummaryModel.mPlanVolumeRecalc > 0)) {
                preparedData.putEntry(4,
                        String.format(Locale.US, "%.3f", orderSummaryModel.mPlanVolumeRecalc));
            }

            if ((showFlagsWithDefault & SHOW_CURRENCY_SUM) != 0) {

                // The header discount of the highest Edit version of this order number, or 0 when
                // no header exists.
                preparedData.putEntry(0,
                        String.format(Locale.ENGLISH, "%.2f", orderSummaryModel.mOrderDiscount));
                // The query rounds this sum half away from zero to cents as sign times rounded
                // magnitude: 12.125 becomes 12.13 and -12.125 becomes -12.13. abs(x)/x is NULL in
                // SQLite when x is 0.
                preparedData.putEntry(1,
                        String.format(Locale.US, "%.2f", orderSummaryModel.mSumOrderSum));
                // With the RoundAmount option, only the discounted sum in entry 2 is rounded to a
                // whole number; Math.round(85.5) gives 86, printed as 86.00. The ternary promotes
                // the long back to double for %.2f.
                preparedData.putEntry(2,
                        String.format(Locale.US, "%.2f", round ? Math.round(orderSummaryModel.mOrderSumDisc) : orderSummaryModel.mOrderSumDisc));
            }
            // Broadcast whatever the flags, using the unrounded discounted sum from the query.
            updateOrderSum(orderSummaryModel.mOrderSumDisc);

            if ((showFlagsWithDefault & SHOW_COVERED_QUANTITY) != 0) {
                // The query derives covered quantity per product from stock. With StockAccounting
                // 0, ordering 10 against stock 4 covers 4. Otherwise a stock of -3 covers 10-3 =
                // 7, and a non-negative stock covers all 10. The not-covered sum is the
                // cent-rounded order sum minus the cent-rounded covered sum.
                preparedData.putEntry(13,
                        String.format(Locale.US, "%.2f", orderSummaryModel.mOrderSumCoveredWithStock));
                preparedData.putEntry(14,
                        String.format(Locale.US, "%.2f", orderSummaryModel.mQtyCoveredWithStocks));
                preparedData.putEntry(15,
                        String.format(Locale.US, "%.2f", orderSummaryModel.mOrderSumNotCoveredWithStocks));
                preparedData.putEntry(16,
                        String.format(Locale.US, "%.2f", orderSummaryModel.mQtyNotCoveredWithStocks));
            }

            if ((showFlagsWithDefault & SHOW_DEBT) != 0) {
                // Sums the outlet's debt rows. When preference 385 holds a true value, it also
                // sums rows whose Pcomp_id equals the outlet's ParentComp_Id.
                preparedData.putEntry(9, String.format(Locale.US, "%.2f", orderSummaryModel.mDebtSum));
            }

            if ((showFlagsWithDefault & SHOW_DEBT_DELAY) != 0) {
                // Delay values are printed as plain integers through String.valueOf rather than
                // formatted.
                preparedData.putEntry(10, String.valueOf(orderSummaryModel.mDebtDelay));
            }

            if ((showFlagsWithDefault & SHOW_DEBT_LIMIT) != 0) {
                preparedData.putEntry(11, String.format(Locale.US, "%.2f", orderSummaryModel.mDebtLimit));
            }

            if ((showFlagsWithDefault & SHOW_DEBT_LIMIT_DELAY) != 0) {
                preparedData.putEntry(12, String.valueOf(orderSummaryModel.mDebtLimitDelay));
            }

            if ((showFlagsWithDefault & SHOW_ROWS_QUANTITY) != 0) {
                // One per line of the order being edited, since each such row of the union carries
                // RowsQuantity 1.
                preparedData.putEntry(17, String.format(Locale.US, "%d", orderSummaryModel.mRowsQuantity));
            }
            if ((showFlagsWithDefault & SHOW_PROMOTION_LIMIT) != 0) {
                // Put only in discount usage mode 2, for non-return orders and with pricing off;
                // in any other case the flag bit has no effect.
                if (useAltDiscounts && !mOrder.getIsReturn() && !pricingEnabled) {
                    preparedData.putEntry(18, String.format(Locale.US, "%.2f", orderSummaryModel.mPromotionsCurrentLimit));
                }
            }
            if ((showFlagsWithDefault & SHOW_PROMOTION_DISCOUNT_VALUE) != 0) {
                if (useAltDiscounts && !mOrder.getIsReturn() && !pricingEnabled) {
                    // Adding 0 turns a negative-zero difference into positive zero, so equal sums
                    // print 0.00 rather than -0.00.
                    preparedData.putEntry(19,
                            String.format(Locale.US, "%.2f", orderSummaryModel.mSumOrderSum - orderSummaryModel.mOrderSumDisc + 0));
                }
            }

            // These two entries depend only on this preference, not on the display flags. Entry 47
            // is the undiscounted minus the discounted sum. Entry 48 totals the contract-term
            // discount money of promo rows that have a ContractTerm_ID, counting 0 for lines
            // without one.
            if (Preferences.getObj().B_USE_INBEV_PROMO.get()) {
                preparedData.putEntry(47,
                        String.format(Locale.ENGLISH, "%.2f", orderSummaryModel.mSumOrderSum - orderSummaryModel.mOrderSumDisc));
                preparedData.putEntry(48,
                        String.format(Locale.ENGLISH, "%.2f", orderSummaryModel.mDiscountContractTermMoney));
            }

        }
        return preparedData;
    }

    /**
     * Fills the order totals template. edit true selects rows with Edit = 0, and false selects any
     * other Edit value. The lock expression goes in before [outletId] is replaced because it
     * carries that placeholder. Discounts compound: a line discount of 10 and a header discount of
     * 5 give (90*95)/10000 = 0.855, so a 100.00 VAT price becomes 85.50.
     */
    public static OrderTotalSummaryModel getOrderTotalSummaryModel(Order order, long outletId, boolean edit) {
        String query = SQL_ORDER_TOTAL_SUMMARY_INFO
                .replace("[edit]", edit ? " = 0 " : " <> 0 ")
                .replace("[discountLockExpression]", getDiscountLockExpression())
                .replace("[outletId]", Long.toString(outletId))
                .replace("[orderNo]", String.valueOf(order.getOrderNo()));

        return SummaryDao.get().getOrderTotalSummaryModel(query);
    }

    public static String getDiscountLockExpression() {
        // An empty string leaves the discount factor unconditional, so every line is discounted
        // when pricing is off.
        return Preferences.getObj().B_PRICING_ENABLED.get() ? SQL_PER_ITEM_DISCOUNT_LOCK_EXPRESSION : "";
    }

    /**
     * True only when the RoundAmount option row holds exactly 1; any other value means no
     * rounding.
     */
    public static boolean isRounding() {
        return MainDbProvider.queryForLong("SELECT Value"
                + " FROM tblMobileModuleUserOptions"
                + " WHERE Code='RoundAmount'")
                == 1;
    }

    /**
     * Builds the totals for one order, reading edit rows or saved rows according to editStatus. A
     * non-null model always fills the net, VAT, tare net, total and row-count entries; the display
     * flags gate only the covered-stock pair.
     */
    public static SummaryData getOrderTotalSummary(Order currentOrder, long outletId, boolean editStatus) {
        boolean useAltDiscounts = Preferences.getObj().I_DISCOUNT_USAGE_MODE.get() == 2;
        boolean coveredQuantity = (Preferences.getObj().I_SUMMARY_DISPLAY_FLAGS.get() & SHOW_COVERED_QUANTITY) != 0;
        boolean pricingEnabled = Preferences.getObj().B_PRICING_ENABLED.get();
        // The same two-preference condition that enables [tare_calculate] in the outlet query.
        boolean usePriceTareInSummaryValue = Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get();
        SummaryData preparedData = new SummaryData(4);
        boolean round = isRounding();
        OrderTotalSummaryModel orderTotalSummaryModel = getOrderTotalSummaryModel(currentOrder, outletId, editStatus);
        if (orderTotalSummaryModel != null) {
            double tareVatExcludeDiscount, VatExcludeDiscount;

            if (usePriceTareInSummaryValue) {
                // This changes the model's total, so the promotion discount, entry 25 and the
                // broadcast below all include tare; those steps must stay after it.
                orderTotalSummaryModel.mTotalInclVatInclDiscount += orderTotalSummaryModel.mTareTotalInclVatInclDiscount;
                tareVatExcludeDiscount = orderTotalSummaryModel.mTareTotalInclVatInclDiscount
                        - orderTotalSummaryModel.mTareVatInclDiscount;
                // Example: goods at 120.00 gross with 20.00 VAT plus tare at 12.00 gross with 2.00
                // VAT. The total becomes 132.00, tare net is 10.00, VatExcludeDiscount is 110.00,
                // entry 21 gets 100.00 and entry 23 gets 22.00.
                VatExcludeDiscount = orderTotalSummaryModel.mTotalInclVatInclDiscount
                        - orderTotalSummaryModel.mVatInclDiscount - orderTotalSummaryModel.mTareVatInclDiscount;
                preparedData.putEntry(21, String.format(Locale.ENGLISH, "%.2f", VatExcludeDiscount - tareVatExcludeDiscount));
                preparedData.putEntry(23, String.format(Locale.ENGLISH, "%.2f", orderTotalSummaryModel.mVatInclDiscount + orderTotalSummaryModel.mTareVatInclDiscount));
            } else {
                // With the same numbers but no tare folding, entries 21 and 22 get 100.00, entry
                // 23 gets 20.00 and entry 24 gets 10.00. The query extracts VAT from gross as
                // amount*r/(1+r), so 120.00 at 20% gives 20.00.
                tareVatExcludeDiscount = orderTotalSummaryModel.mTareTotalInclVatInclDiscount
                        - orderTotalSummaryModel.mTareVatInclDiscount;
                VatExcludeDiscount = orderTotalSummaryModel.mTotalInclVatInclDiscount
                        - orderTotalSummaryModel.mVatInclDiscount;
                preparedData.putEntry(21, String.format(Locale.ENGLISH, "%.2f", VatExcludeDiscount));
                preparedData.putEntry(23, String.format(Locale.ENGLISH, "%.2f", orderTotalSummaryModel.mVatInclDiscount));
            }
            // Adding tare back cancels the tare folded in above, so 150.00 undiscounted against
            // 120.00 discounted gives 30.00 with or without tare (150 - 132 + 12).
            double promotionDiscountValue = orderTotalSummaryModel.mTotalInclVatNoDiscount
                    - orderTotalSummaryModel.mTotalInclVatInclDiscount
                    + (usePriceTareInSummaryValue ? orderTotalSummaryModel.mTareTotalInclVatInclDiscount : 0);
            // Entry 22 holds VatExcludeDiscount; with tare folded it includes tare net, which
            // entry 21 leaves out.
            preparedData.putEntry(22, String.format(Locale.ENGLISH, "%.2f", VatExcludeDiscount));
            preparedData.putEntry(24, String.format(Locale.ENGLISH, "%.2f", tareVatExcludeDiscount));

            // The header discount goes to entry 0 only outside discount usage mode 2.
            if (!useAltDiscounts) {
                preparedData.putEntry(0,
                        String.format(Locale.ENGLISH, "%.2f", orderTotalSummaryModel.mOrderDiscount));
            }

            // The discounted gross total, including tare when folded, rounded to a whole amount
            // when RoundAmount is set; the cast keeps the Math.round result printable with %.2f.
            preparedData.putEntry(25, String.format(Locale.ENGLISH, "%.2f", round
                    ? (double) Math.round(orderTotalSummaryModel.mTotalInclVatInclDiscount) : orderTotalSummaryModel.mTotalInclVatInclDiscount));

            // Skipped for returns. Both values come from the covered-stock join, which uses the
            // same [edit] selection as the lines.
            if (coveredQuantity && !currentOrder.getIsReturn()) {
                preparedData.putEntry(13,
                        String.format(Locale.ENGLISH, "%.2f", orderTotalSummaryModel.mTotalInclVatInclDiscountCoveredWithStocks));
                preparedData.putEntry(14,
                        String.format(Locale.ENGLISH, "%.2f", orderTotalSummaryModel.mTotalQtyCoveredWithStocks));
            }

            // count(*) over the joined line rows.
            preparedData.putEntry(26,
                    String.format(Locale.ENGLISH, "%d", orderTotalSummaryModel.mTotalQtyRows));

            // In this mode entry 2 holds the undiscounted total, and entry 19 holds the promotion
            // discount computed above.
            if (useAltDiscounts && !currentOrder.getIsReturn() && !pricingEnabled) {
                preparedData.putEntry(18,
                        String.format(Locale.ENGLISH, "%.2f", orderTotalSummaryModel.mPromotionsCurrentLimit));
                preparedData.putEntry(19,
                        String.format(Locale.ENGLISH, "%.2f", promotionDiscountValue));

                preparedData.putEntry(2,
                        String.format(Locale.ENGLISH, "%.2f", orderTotalSummaryModel.mTotalInclVatNoDiscount));
            }

            // The same entries as in getOutletSummary. Entry 47 here comes from the VAT-level
            // totals, so it includes the tare correction above.
            if (Preferences.getObj().B_USE_INBEV_PROMO.get()) {
                preparedData.putEntry(47,
                        String.format(Locale.ENGLISH, "%.2f", promotionDiscountValue));
                preparedData.putEntry(48,
                        String.format(Locale.ENGLISH, "%.2f", orderTotalSummaryModel.mDiscountContractTermMoney));
            }
            // Sent after every entry is set; the amount is unrounded and includes tare when
            // folded.
            updateOrderSum(orderTotalSummaryModel.mTotalInclVatInclDiscount);
        }
        return preparedData;
    }

}
