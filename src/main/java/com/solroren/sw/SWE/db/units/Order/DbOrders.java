/*
 * Builds and runs SQL for outlet order headers in tblOutletOrderH and their detail, analog,
 * custom-field and promo tables. Queries are kept as string templates with bracketed placeholders
 * such as [orderNo], which each method fills with String.replace before passing the SQL to
 * MainDbProvider. An order can have stored rows with Edit=0 and working rows with Edit!=0, usually
 * tied to the visit whose tblOutletCardH row has Edit=1. createOrder inserts a working header and
 * saveOrder updates it. saveQueries and cancelOrderQueries only return ordered statement lists,
 * which the caller must run to fold the working rows into stored rows or to discard them. Methods
 * that write directly fire Notifier events for the touched tables after the SQL.
 */
package com.solroren.sw.SWE.db.units.Order;

import android.database.Cursor;
import android.provider.BaseColumns;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;

import java.util.ArrayList;

/**
 * Table tblOutletOrderH db helper
 */
public class DbOrders implements BaseColumns {
    /**
     * Selector for getItemCursor, which lists every order for 0, only headers with Edit!=0 for 1,
     * and treats any other value as an order number.
     */
    public static final long ORDERS_ALL = 0;
    public static final long ORDERS_ALL_ACTIVE = 1;

    /**
     * Name constants; most match columns of tblOutletOrderH used in the queries of this class.
     */
    public static final String CUST_NUMBER = "CustNumber";
    public static final String ORDERNO = "OrderNo";
    public static final String OLORDERAMOUNT = "OLOrderAmount";
    public static final String VAT_SUM = "VAT_Sum";
    public static final String DISCOUNT = "Discount";
    public static final String DISCOUNT_WITHOUT_PROMO = "DiscountWithoutPromo";
    public static final String HASUNBOUNDPAYMENTS = "HasUnboundPayments";
    public static final String OLORDERDATE = "OLOrderDate";
    public static final String COMMENTS = "Comments";
    public static final String SIGNATURE = "Signature";
    public static final String EDIT = "Edit";
    public static final String OLDELIVERYADDRESS = "OLDeliveryAddress";
    public static final String ISCOMPLETED = "IsCompleted";
    public static final String ISLOCALPRODUCTS = "IsLocalProducts";
    public static final String RESPONSIBLEPERSON = "ResponsiblePerson";
    public static final String TAXFACTURENO = "TaxFactureNo";
    public static final String VATCALCMODE = "VatCalcMode";
    public static final String PARENT_COMPANIE = "PComp_id";
    public static final String OLCARD_ID = "OLCard_Id";
    public static final String PAYFORM_ID = "PayForm_Id";
    public static final String ORDEREXECUTIONDATE = "OrderExecutionDate";
    public static final String ORDEREXPECTEDPAYMENTDATE = "PayDate";
    public static final String ISRETURN = "IsReturn";
    public static final String W_ID = "W_Id";
    public static final String TRANSPORTCOST = "TransportCost";
    public static final String CONSUMERUNIT = "ConsumerUnit";
    public static final String IS_TAX_FORM_PRINTED = "IsTaxFormPrinted";
    public static final String NEXT_VISIT_DATE = "NextVisitDate";
    public static final String OPERATION_ID = "Operation_Id";
    public static final String PROXYDATE = "ProxyDate";
    public static final String PROXYNUMBER = "ProxyNumber";
    public static final String PROXYSERIES = "ProxySeries";
    public static final String AGREEMENT_ID = "AgreementId";
    public static final String OUTLET = "outlet";
    public static final String ORDER = "order";
    public static final String HAS_DATA = "hasData";
    public static final String BEGIN = "begin";
    public static final String END = "end";
    public static final String INVESTMENT_ID = "InvestmentId";
    public static final String PAYFORM_TYPE = "PayFormType";
    public static final String PARENT_COMPANY_DISTRIBUTOR = "PCDistr_id";
    /**
     * Matches the alias that getItemCursor adds from tblOrderPayments.
     */
    public static final String PAYMENT_ID = "PaymentID";

    /**
     * Fired by saveOrder, which touches the order header and the visit table.
     */
    private static final Notifier sNOTIFICATION_TAGS_ORDER_SAVE[] = new Notifier[]{Notifier.tblOutletOrderH, Notifier.tblOutletCardH};
    /**
     * Fired by createOrder and deleteOrder.
     */
    private static final Notifier sNOTIFICATION_TAGS_ORDER[] = new Notifier[]{Notifier.tblOutletOrderH, Notifier.tblOutletOrderD};
    /**
     * Only the working copy of an order (Edit!=0) is updated. [VALUES] takes a "col=?, col=?" list
     * whose arguments are bound separately.
     */
    private static final String sSAVE_ORDER = "UPDATE tblOutletOrderH SET [VALUES] WHERE OrderNo=[ORDER_NO] AND Edit!=0";
    /**
     * Picks the newest order of a visit by OLOrderDate. [editCondition] is either empty or an
     * extra " AND ..." clause.
     */
    private static final String sGET_ORDER_FOR_VISIT_QUERY = "SELECT orderNo FROM tblOutletOrderH WHERE OLCard_Id=[olCardId][editCondition] ORDER BY OLOrderDate DESC LIMIT 1";
    /**
     * The [orderNo] condition always starts with " AND", so "WHERE 1=1" (or "WHERE 1" below) keeps
     * the statement valid. Templates without a placeholder take no order filter.
     */
    private static final String sDELETE_ORDER_QUERY_1 = "DELETE FROM tblOutletOrderD WHERE 1=1[orderNo]";
    private static final String sDELETE_ORDER_QUERY_2 = "DELETE FROM tblOutletOrderH WHERE 1=1[orderNo]";
    /**
     * Clears the whole analog staging table, whatever the order.
     */
    private static final String sDELETE_ORDER_QUERY_3 = "DELETE FROM tblOutletOrderDAnalog_E";
    private static final String sDELETE_ORDER_QUERY_4 = "DELETE FROM tblOutletOrderDAnalog WHERE 1=1[orderNo]";
    private static final String sDELETE_ORDER_QUERY_5 = "DELETE FROM tblOutletOrderHCustomField WHERE Edit = 1";
    /**
     * Removes promo staging rows whose order no longer has any working header, so it must run
     * after the header delete.
     */
    private static final String sDELETE_ORDER_QUERY_6 = "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo NOT IN(SELECT OrderNo FROM tblOutletOrderH WHERE Edit!=0)";
    private static final String sDELETE_ORDER_QUERY_7 = "DELETE FROM tblOutletOrderHPromo WHERE 1[orderNo]";
    private static final String sDELETE_ORDER_QUERY_8 = "DELETE FROM tblOutletOrderDPromo WHERE 1[orderNo]";
    private static final String sDELETE_ORDER_QUERY_9 = "DELETE FROM tblOutletOrderPromoTrace_E WHERE OrderNo NOT IN(SELECT OrderNo FROM tblOutletOrderH WHERE Edit!=0)";
    /**
     * [baseOrderNo] is either "null" or a number. With null, bo.OrderNo=null never matches, so the
     * bo subquery (a stored return-type base order with an eligible pay form) is empty. The po
     * join then supplies values from the newest order of another visit with the same outlet, org
     * structure and customer. po is joined only when bo is absent, and each field falls back from
     * bo to po to a constant. Edit becomes one more than the visit's highest working Edit; for
     * example, existing 1 and 2 give 3, and none gives 1. Because tblOutlets is inner-joined, a
     * missing visit or outlet inserts no row.
     */
    private static final String sCREATE_NEW_ORDER_QUERY = "WITH " +
            "visit AS (SELECT OL_Id, OLCard_Id, OrgStructureID, Cust_Id, [orderNo] OrderNo FROM tblOutletCardH WHERE OLCard_Id=[visitId] LIMIT 1) " +
            "INSERT INTO tblOutletOrderH " +
            "(OrderNo, OLCard_Id, PayForm_Id, Edit, VatCalcMode, IsCompleted, IsLocalProducts, " +
            "W_Id, ResponsiblePerson, HasUnboundPayments, IsReturn," +
            "OLOrderAmount, Discount, VAT_Sum, OLOrderDate, OrderExecutionDate, ConsumerUnit, OLDeliveryAddress, Signature, CustNumber, " +
            "NextVisitDate,InvestmentId, PayFormType, Operation_Id, PCDistr_id, PromoActivities_ID, IsPromoActivity, BaseOrderNo, PComp_id, AgreementId ) " +
            "SELECT " +
            "[orderNo] OrderNo," +
            "[visitId] OLCard_Id," +
            "coalesce(bo.PayForm_Id, po.PayForm_Id,2147483647) PayForm_Id," +
            "ifnull((SELECT max(Edit)+1 FROM tblOutletOrderH WHERE OlCard_id=[visitId] AND Edit!=0),1) Edit," +
            "2 VatCalcMode," +
            "0 IsCompleted," +
            "0 IsLocalProducts," +
            "coalesce(bo.W_ID, po.W_ID, '') W_Id," +
            "coalesce(bo.ResponsiblePerson, o.OLAccountant, o.OLDirector, o.OLMarkManager) ResponsiblePerson," +
            "0 HasUnboundPayments," +
            "ifnull(bo.IsReturn, 0) IsReturn," +
            "0 OLOrderAmount," +
            "0 Discount," +
            "0 VAT_Sum," +
            "julianday('now','localtime') OLOrderDate," +
            "0.0 OrderExecutionDate," +
            "coalesce(bo.ConsumerUnit, po.ConsumerUnit, (SELECT cast(prefValue AS int) FROM tblPreferences WHERE pref_id=419), 0) ConsumerUnit," +
            "o.OLDeliveryAddress," +
            "(SELECT Signature FROM tblOutletOrderH WHERE OrderNo = [orderNo] AND Edit = ifnull((SELECT max(Edit) + 1 FROM tblOutletOrderH WHERE OlCard_id = [visitId] AND Edit != 0), 1)) Signature," +
            "[custNumber] CustNumber," +
            "0.0 NextVisitDate," +
            "NULL InvestmentId," +
            "po.PayFormType," +
            "ifnull(bo.Operation_Id, po.Operation_Id)," +
            "ifnull(bo.PCDistr_id, po.PCDistr_id)," +
            "po.PromoActivities_ID," +
            "po.IsPromoActivity," +
            "bo.BaseOrderNo," +
            "bo.PComp_id, ifnull(po.AgreementId, NULL) " +
            "FROM visit i " +
            "INNER JOIN tblOutlets o ON o.Ol_Id=i.Ol_Id " +
            "LEFT JOIN (SELECT v.Ol_id, ot.IsReturn, pf.PayForm_Id, bo.OrderNo BaseOrderNo, bo.W_ID, bo.ResponsiblePerson, bo.ConsumerUnit, bo.PCDistr_id, bo.Operation_Id, bo.PComp_id " +
            "FROM visit v, tblOutletOrderH bo, tblWarehouseRelations wr, tblOrderTypes ot, tblPayForms pf " +
            "LEFT JOIN tblOutletPayForms op ON op.Ol_Id=v.Ol_Id AND op.PayForm_Id=pf.PayForm_Id " +
            "WHERE bo.OrderNo=[baseOrderNo]" + //NULL or BaseOrderNo
            " AND bo.Edit=0 " +
            "AND bo.W_ID=wr.W_ID " +
            "AND wr.OrgStructureID=v.OrgStructureID " +
            "AND wr.OrderType=ot.OrderType " +
            "AND ot.IsReturn " +
            "AND ot.OrderType=pf.OrderType " +
            "AND v.Cust_Id=pf.Cust_Id " +
            "AND pf.IsPreOrder=0 " +
            "AND (op.Ol_Id IS NOT NULL OR pf.IsBasePayment OR pf.IsRecommended) " +
            "ORDER BY pf.PayForm_Id LIMIT 1) bo ON bo.Ol_Id=i.Ol_Id " +
            "LEFT JOIN (SELECT oh.W_Id, oh.PayForm_Id, oh.PayFormType, oh.ConsumerUnit, oh.Operation_Id, oh.PCDistr_id, vp.OL_Id, oh.PromoActivities_ID, oh.IsPromoActivity, AgreementId " +
            "FROM visit vc, tblOutletCardH vp, tblOutletOrderH oh " +
            "WHERE vc.OL_Id=vp.OL_Id AND vc.OrgStructureID=vp.OrgStructureID AND vc.Cust_Id=vp.Cust_Id " +
            "AND vc.OLCard_Id!=vp.OLCard_Id " +
            "AND vp.OLCard_Id=oh.OLCard_Id " +
            "ORDER BY vp.OLCardDate DESC, vp.EndTime DESC, oh.OLOrderDate DESC LIMIT 1) po on po.Ol_Id=i.Ol_Id " +
            "AND bo.Ol_Id IS NULL LIMIT 1 ";

    /**
     * The settings CTE reduces options and preferences to three flags. pforms lists the pay forms
     * that are not pre-order and are either recommended, base, or linked to the outlet. The first
     * UNION branch applies when preference 364 is off and reaches warehouses through
     * tblWarehouseRelations. The second applies when it is on and uses the outlet's own warehouses
     * plus the customers' base warehouses. Both branches keep only the active visit's customer, or
     * apply the preference 415 filter when no visit has Edit=1. Both drop return order types on
     * VAN warehouses when the van quick-return option is set. LIMIT 1 is used because only
     * existence matters.
     */
    private static final String sHAS_DATA_FOR_ORDERING_QUERY = "WITH settings AS " +
            "(SELECT EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='AllowVanQuickReturnOrder' AND Value=1) vanReturnActive," +
            "sum(pref_id=364 AND prefValue=1) customersByWarehouse," +
            "sum(pref_id=415 AND prefValue=1) isMars " +
            "FROM tblPreferences WHERE pref_id IN(364, 415)), " +
            "pforms AS (SELECT pf.Cust_id, pf.OrderType FROM tblPayForms pf " +
            "LEFT JOIN tblOutletPayForms op ON op.PayForm_id=pf.PayForm_id AND op.Ol_id=[outletId] " +
            "WHERE pf.IsPreOrder=0 " +
            "AND (pf.IsRecommended+pf.IsBasePayment OR op.PayForm_id IS NOT NULL)) " +
            "SELECT 1 FROM settings se, tblOrderTypes ot, tblWarehouses w, tblWarehouseRelations wr, pforms pf " +
            "WHERE se.customersByWarehouse=0 " +
            "AND w.W_ID=wr.W_ID " +
            "AND ot.OrderType=wr.OrderType " +
            "AND ot.OrderType=pf.OrderType " +
            "AND w.cust_id=pf.cust_id " +
            "AND (w.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR (NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE Edit=1) AND (se.isMars=0 OR w.Cust_Id IN (SELECT Cust_id FROM tblLocalOutlets WHERE Ol_id = [outletId])))) " +
            "AND NOT (se.vanReturnActive AND ot.IsReturn AND w.VAN) " +
            "UNION ALL SELECT 1 FROM settings se, tblWarehouses w, pforms pf, tblOrderTypes ot " +
            "WHERE se.customersByWarehouse " +
            "AND w.cust_id=pf.cust_id " +
            "AND ot.OrderType=pf.OrderType " +
            "AND (w.cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR (NOT EXISTS (SELECT 1 FROM tblOutletCardH WHERE Edit=1) AND (se.isMars=0 OR w.Cust_Id IN (SELECT Cust_id FROM tblLocalOutlets WHERE Ol_id = [outletId])))) " +
            "AND w.w_id IN(SELECT w_id FROM tblOutletWarehouses WHERE ol_id=[outletId] UNION ALL SELECT WarehouseBaseID FROM tblCustomers WHERE WarehouseBaseID IS NOT NULL) " +
            "AND NOT (se.vanReturnActive AND ot.IsReturn AND w.VAN) " +
            "LIMIT 1";


    /**
     * Returns queries for deleting cancelled order
     *
     * @param orderNo -1 for active order
     */
    public static ArrayList<String> cancelOrderQueries(long orderNo) {
        // For -1, the target is the orders of the visit whose card has Edit=1. Edit!=0 is checked
        // on each table's own rows, so stored Edit=0 rows of those orders survive a cancel. For
        // example, orderNo 42 yields "DELETE FROM tblOutletOrderH WHERE 1=1 AND OrderNo=42".
        String orderNoCondition = orderNo == -1
                ? " AND Edit!=0 AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))"
                : " AND OrderNo=" + orderNo;

        // Details are deleted before headers. The clean-up steps 6 and 9 test for headers that
        // still exist, so they must come after the header delete.
        ArrayList<String> queries = new ArrayList<>();
        queries.add(sDELETE_ORDER_QUERY_1.replace("[orderNo]", orderNoCondition));
        queries.add(sDELETE_ORDER_QUERY_2.replace("[orderNo]", orderNoCondition));
        queries.add(sDELETE_ORDER_QUERY_3);
        queries.add(sDELETE_ORDER_QUERY_5);
        queries.add(sDELETE_ORDER_QUERY_6);
        queries.add(sDELETE_ORDER_QUERY_9);

        // The queries are only built here; the caller executes them, together with any other steps
        // it needs.
        return queries;
    }

    /**
     * Create new order
     *
     * @param recordId     visit id
     * @param orderNo      number of the new order
     * @param custNumber   customer number or "NULL"
     * @param baseOrderNo  ordernNo of base order for return
     */
    public static void createOrder(long recordId, long orderNo, String custNumber,Long baseOrderNo) {

        // custNumber must not be null, since equals is called on it. The literal "NULL" is
        // inserted unquoted as SQL NULL; any other value is wrapped in quotes with single quotes
        // doubled, so AB'1 becomes 'AB''1'. String.replace substitutes every occurrence, so
        // [visitId] and [orderNo] are filled both in the CTE and in the sub-selects.
        MainDbProvider.execSQL(sCREATE_NEW_ORDER_QUERY

                .replace("[visitId]", Long.toString(recordId))
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[custNumber]",
                        custNumber.equals("NULL") ? custNumber : "'" + custNumber.replace("'", "''") + "'")
                .replace("[baseOrderNo]", baseOrderNo == null ? "null" : Long.toString(baseOrderNo)));

        // Fired only after the insert has run, so listeners on header and detail tables reload and
        // see the new row.
        Notifier.fireEvents(sNOTIFICATION_TAGS_ORDER);
    }

    /**
     * Checks if outlet has data for ordering
     *
     * @param outletId ID of the outlet
     * @return true if outlet has data for ordering
     */
    public static boolean hasOrderData(long outletId) {
        // Substitutes every [outletId] in the query. The result is true as soon as either UNION
        // branch returns a row.
        return MainDbProvider.hasRows(sHAS_DATA_FOR_ORDERING_QUERY.replace("[outletId]",
                Long.toString(outletId)));
    }

    /**
     * Save order header to DB
     *
     * @param orderNo        Order Number
     * @param itemsForUpdate String with list of table fields for update in standard format,
     *                       e.g. "field1=?, field2=?, field3=?"
     * @param values         List of corresponding values
     */
    public static void saveOrder(long orderNo, String itemsForUpdate, Object[] values) {
        // The orderNo is written into the SQL, while the values are bound to the ? marks of
        // itemsForUpdate in order. If the order has no working copy, no row changes.
        MainDbProvider.execSQL(sSAVE_ORDER.replace("[ORDER_NO]", Long.toString(orderNo))
                .replace("[VALUES]", itemsForUpdate), values);

        // Notifies the header and visit tables.
        Notifier.fireEvents(sNOTIFICATION_TAGS_ORDER_SAVE);
    }

    /**
     * Returns item cursor of OutletOrders
     *
     * @param orderId order Id. 1 all edit orders, 0 all orders, otherwise - order with Id
     * @return Cursor
     */
    public static Cursor getItemCursor(long orderId) {
        // The inner query keeps each working header and also any stored header that has no working
        // copy, so an order edited as Edit 0 plus Edit 1 appears only in its Edit 1 form. The
        // outer filter is applied to that result. Because 0 and 1 are read as selectors, they are
        // never matched as order numbers.
        String query = "SELECT * FROM (" +
                "SELECT oh.*, op.PaymentID PaymentID " +
                " FROM tblOutletOrderH oh LEFT JOIN tblOrderPayments op ON op.OrderNo = oh.OrderNo WHERE oh.Edit!=0 OR (oh.OrderNo NOT IN(SELECT OrderNo FROM tblOutletOrderH WHERE Edit!=0) AND oh.Edit=0))" +
                (1 == orderId ? " where Edit!=0" : 0 != orderId ? " where OrderNo=" + orderId : "") +
                " ORDER BY OLOrderDate DESC";

        // The cursor is returned open; closing it is left to the caller.
        return MainDbProvider.query(query);
    }

    /**
     * Gets last order of visit
     *
     * @param olCardId      visit id
     * @param onlyPrintable true to take only orders whose Edit is not below preference -1000, false to get last order
     * @return returns orderNo of last order for visit
     */
    public static Long getOrderNoForVisit(long olCardId, boolean onlyPrintable) {
        // Keeps only orders whose Edit is at least the value of preference -1000.
        final String printableCond = " AND Edit >= (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000) ";
        String query = sGET_ORDER_FOR_VISIT_QUERY
                .replace("[editCondition]", onlyPrintable ? printableCond : "")
                .replace("[olCardId]", String.valueOf(olCardId));

        // try-with-resources closes the cursor on every path. The first row is the newest order,
        // and null is returned when the visit has no matching order.
        try (Cursor cursor = MainDbProvider.query(query)) {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return null;
    }

    /**
     * Delete order
     *
     * @param orderNo -1 for active order
     */
    public static void deleteOrder(long orderNo) {
        // Unlike cancelOrderQueries, there is no Edit filter here, so both the stored and the
        // working rows of the matched orders are removed.
        String orderNoCondition = -1 == orderNo
                ? " AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1))"
                : " AND OrderNo=" + orderNo;

        // Adds the analog and promo tables of the order to the deletion. Steps 6 and 9 again
        // follow the header delete, because they look for headers that still exist.
        String[] queries = new String[]{
                sDELETE_ORDER_QUERY_1.replace("[orderNo]", orderNoCondition),
                sDELETE_ORDER_QUERY_2.replace("[orderNo]", orderNoCondition),
                sDELETE_ORDER_QUERY_4.replace("[orderNo]", orderNoCondition),
                sDELETE_ORDER_QUERY_5,
                sDELETE_ORDER_QUERY_6,
                sDELETE_ORDER_QUERY_7.replace("[orderNo]", orderNoCondition),
                sDELETE_ORDER_QUERY_8.replace("[orderNo]", orderNoCondition),
                sDELETE_ORDER_QUERY_9};

        // All statements are passed to execBlock in this array order.
        MainDbProvider.execBlock(queries);
        // Fired after the deletes, for the header and detail tables.
        Notifier.fireEvents(sNOTIFICATION_TAGS_ORDER);
    }


    /////////
    // Orders saving routines
    /////////
    private static final String[] sFINISH_ORDER_EDITING_QUERIES = new String[]{
            "REPLACE INTO tblProductStocks(W_Id, Product_Id, Stock, Required, Inistock, StartingStock, Status, SyncStatus) " +
                    "SELECT oh.W_Id, od.Product_Id, ps.Stock, ps.Required, ps.Inistock, ps.StartingStock, ps.Status, 1 " +
                    "FROM tblOutletOrderH oh " +
                    "INNER JOIN tblWarehouses w ON oh.W_Id=w.W_Id " +
                    "INNER JOIN tblOutletOrderD od ON oh.OrderNo=od.OrderNo " +
                    "INNER JOIN tblProductStocks ps ON w.W_Id=ps.W_Id AND od.Product_Id=ps.Product_Id " +
                    "WHERE oh.Edit!=0 AND od.Edit!=0 AND ([orderNo]=-1 OR oh.OrderNo=[orderNo]) AND w.StockAccounting!=0 ",

            "DELETE FROM tblOutletOrderD WHERE Edit=0 AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH WHERE [orderNo]=-1 AND Edit!=0)",
            "DELETE FROM tblOutletOrderH WHERE Edit=0 AND OrderNo IN(SELECT OrderNo FROM tblOutletOrderH WHERE [orderNo]=-1 AND Edit!=0)",
            "DELETE FROM tblOutletOrderHCustomField WHERE Edit=0 AND CustomKey IN(SELECT CustomKey FROM tblOutletOrderHCustomField WHERE Edit=1)",

            "REPLACE INTO tblPreferences(Pref_id, PrefValue, PrefDescription) " +
                    "SELECT 419, ifnull(oh.ConsumerUnit, 0), PrefDescription " +
                    "FROM tblOutletOrderH oh " +
                    "LEFT JOIN tblOutletCardH ch ON ch.OLCard_Id = oh.OLCard_Id " +
                    "INNER JOIN tblOutletOrderD od ON oh.OrderNo = od.OrderNo " +
                    "LEFT JOIN tblPreferences ON Pref_id = 419 " +
                    "WHERE ch.Edit = 1 " +
                    "AND oh.Edit != 0 " +
                    "AND oh.OrderNo = (SELECT max(OrderNo) FROM tblOutletOrderH oh WHERE OLCard_Id = ch.OLCard_Id AND oh.Edit != 0) ",

            "REPLACE INTO tblOutletOrderD" +
                    "(OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, Edit, LocalProductCode," +
                    "PromotionPeriodId, ConsumerUnitId, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, ReturnReasonId) " +
                    "SELECT d.OrderNo,d.Product_Id, ifnull(bo.Price," +
                    "round(CASE WHEN h.IsReturn OR (se.pricingEnabled AND (pr.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=c.Ol_id AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=pr.HLCode))) " +
                    "THEN d.BasePrice " +
                    "ELSE round(d.BasePrice, f.PricePrecision)*(100-d.Discount)*(100-h.Discount)/10000 END, f.PricePrecision)),ifnull(bo.Discount*0, d.Discount),ifnull(bo.Price, d.BasePrice),d.IsReturnable,d.Product_qty,d.VAT,d.Recommend_qty,0,pr.LocalProductCode,d.PromotionPeriodId,d.ConsumerUnitId, d.PromoActivities_ID,d.DiscountWithoutPromo,d.BasePriceWithoutPromo,d.QtyWithoutPromo,d.ReturnReasonId " +
                    "FROM tblOutletOrderH h, tblOutletOrderD d, tblOutletCardH c, tblPayForms f, tblProducts pr," +
                    "(SELECT count(*) pricingEnabled FROM tblPreferences WHERE pref_id=113 AND prefValue='1') se " +
                    "LEFT JOIN tblOutletOrderD bo ON bo.OrderNo=h.BaseOrderNo AND bo.Product_id=d.Product_id " +
                    "WHERE ([orderNo]=-1 OR h.OrderNo=[orderNo]) AND h.Edit!=0 AND h.OrderNo=d.OrderNo AND d.Edit=1 AND h.OlCard_id=c.OlCard_id AND c.Edit!=0 AND h.PayForm_Id=f.PayForm_Id AND d.Product_id=pr.Product_id",

            "REPLACE INTO tblOutletOrderDAnalog (OrderNo, Product_Id, AnalogProduct_Id, Product_Qty, Stock) SELECT OrderNo, Product_Id, AnalogProduct_Id, Product_Qty, Stock FROM tblOutletOrderDAnalog_E",
            "DELETE FROM tblOutletOrderDAnalog_E",

            "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo NOT IN(SELECT h.OrderNo FROM tblOutletCardH v, tblOutletOrderH h WHERE v.Edit=1 AND v.OLCard_Id=h.OLCard_Id)",

            "UPDATE tblOutletOrderH SET IsPromoActivity = EXISTS(SELECT 1 FROM tblOutletOrderDPromo_E p WHERE p.OrderNo=tblOutletOrderH.OrderNo) WHERE Edit!=0 AND ([orderNo]=-1 OR OrderNo=[orderNo])",
            "DELETE FROM tblOutletOrderHCustomField WHERE ([orderNo]=-1 OR CustomKey=[orderNo]) AND EXISTS(SELECT 1 FROM tblOutletOrderH oh LEFT JOIN (SELECT OrderNo, max(Product_Qty+IsReturnable) Qty FROM tblOutletOrderD WHERE Edit=0 AND OrderNo=tblOutletOrderHCustomField.CustomKey GROUP BY OrderNo) od ON oh.OrderNo=od.OrderNo WHERE oh.OrderNo=tblOutletOrderHCustomField.CustomKey AND ifnull(od.Qty, 0)=0)",
            "DELETE FROM tblOutletOrderH WHERE ([orderNo]=-1 OR OrderNo=[orderNo]) AND OLCard_Id=(SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1) AND EXISTS(SELECT 1 FROM tblOutletOrderH oh LEFT JOIN (SELECT OrderNo, max(Product_Qty+IsReturnable) Qty FROM tblOutletOrderD WHERE Edit=0 AND OrderNo=tblOutletOrderH.OrderNo GROUP BY OrderNo) od ON oh.OrderNo=od.OrderNo WHERE oh.OrderNo=tblOutletOrderH.OrderNo AND ifnull(od.Qty, 0)=0)",

            "DELETE FROM tblOutletOrderHPromo WHERE NOT EXISTS(SELECT 1 FROM tblOutletOrderH oh WHERE oh.OrderNo=tblOutletOrderHPromo.OrderNo) OR OrderNo IN(SELECT h.OrderNo FROM tblOutletCardH v, tblOutletOrderH h WHERE v.Edit=1 AND v.OLCard_Id=h.OLCard_Id AND h.Edit!=0 AND ([orderNo]=-1 OR h.OrderNo=[orderNo]) AND EXISTS(SELECT 1 FROM tblOutletOrderD d WHERE d.OrderNo=h.OrderNo AND d.Edit!=0))",
            "DELETE FROM tblOutletOrderDPromo WHERE NOT EXISTS(SELECT 1 FROM tblOutletOrderH oh WHERE oh.OrderNo=tblOutletOrderDPromo.OrderNo) OR OrderNo IN(SELECT h.OrderNo FROM tblOutletCardH v, tblOutletOrderH h WHERE v.Edit=1 AND v.OLCard_Id=h.OLCard_Id AND h.Edit!=0 AND ([orderNo]=-1 OR h.OrderNo=[orderNo]) AND EXISTS(SELECT 1 FROM tblOutletOrderD d WHERE d.OrderNo=h.OrderNo AND d.Edit!=0))",

            "DELETE FROM tblOutletOrderD WHERE Edit!=0 AND ([orderNo]=-1 OR OrderNo=[orderNo])",
            "DELETE FROM tblOutletOrderD WHERE ([orderNo]=-1 OR OrderNo=[orderNo]) AND (Product_Qty+IsReturnable)=0",

            "INSERT INTO tblOutletOrderHPromo (OrderNo, ActivationOrder, ActionType, PromoActivities_ID, ContractTerm_ID, Discount, Protected, Edit) SELECT OrderNo, ActivationOrder, ActionType, PromoActivities_ID, ContractTerm_ID, Discount, Protected, 0 FROM tblOutletOrderDPromo_E WHERE ([orderNo]=-1 OR OrderNo=[orderNo]) AND Product_Id=-1",
            "INSERT INTO tblOutletOrderDPromo (OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, Edit) SELECT oodpE.OrderNo, oodpE.ActivationOrder, oodpE.Product_Id, oodpE.ActionType, oodpE.PromoActivities_ID, oodpE.ContractTerm_ID, oodpE.Price, oodpE.Discount, oodpE.OrderedQty, oodpE.Protected, 0 FROM tblOutletOrderDPromo_E oodpE INNER JOIN tblOutletOrderD ood ON ood.OrderNo=oodpE.OrderNo AND ood.Product_Id=oodpE.Product_Id WHERE ([orderNo]=-1 OR oodpE.OrderNo=[orderNo]) AND oodpE.Product_Id!=-1 AND ifnull(oodpE.PromoActivities_ID,oodpE.ContractTerm_ID)!=-1",
            "DELETE FROM tblOutletOrderDPromo_E WHERE ([orderNo]=-1 OR OrderNo=[orderNo])",

            "INSERT OR IGNORE INTO tblOutletOrderPromoTrace (OrderNo, RecNo, Product_Id, Message) SELECT OrderNo, RecNo, Product_Id, Message FROM tblOutletOrderPromoTrace_E WHERE ([orderNo]=-1 OR OrderNo=[orderNo])",
            "DELETE FROM tblOutletOrderPromoTrace_E WHERE ([orderNo]=-1 OR OrderNo=[orderNo])"
    };

    /**
     * Returns queries for finish order editing
     *
     * @param orderNo -1 for active order
     */
    public static ArrayList<String> saveQueries(long orderNo) {
        // The discount usage refresh statements from DbPromotionDiscounts are placed first, ahead
        // of the finish-editing steps.
        final ArrayList<String> allQueries = new ArrayList<>();
        allQueries.addAll(DbPromotionDiscounts.refreshDiscountUsageQueries());
        // The steps, in order, do the following. They rewrite stock rows with SyncStatus 1 for
        // ordered products in warehouses with stock accounting. For -1 only, they purge stored
        // detail and header rows of orders that have working headers. They store the last
        // ConsumerUnit in preference 419, and copy working detail lines into Edit=0 lines. They
        // then move the analogs, set IsPromoActivity, and drop headers of the active visit whose
        // stored lines all have zero Product_Qty+IsReturnable. Finally they delete working and
        // zero lines, and move promo and trace staging rows.
        for (String query : sFINISH_ORDER_EDITING_QUERIES) {
            // The copied price is the base-order line's Price when one exists. Otherwise, returns
            // and some bonus or contract-zone products keep BasePrice, and all other lines compute
            // round(BasePrice, PricePrecision)*(100-line discount)*(100-header discount)/10000.
            // For example, 10.456 with precision 2, 10% and 5% gives 10.46*90*95/10000=8.9433,
            // rounded to 8.94. With -1, every ([orderNo]=-1 OR ...) guard is true; with 42 the
            // guards limit each step to order 42.
            allQueries.add(query.replace("[orderNo]", Long.toString(orderNo)));
        }

        // Promo inserts join the surviving detail lines, so promo rows for lines removed above are
        // not carried over.
        return allQueries;
    }

}
