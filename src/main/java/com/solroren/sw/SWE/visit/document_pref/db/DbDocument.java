/*
 * Builds and runs SQLite queries over outlet order headers (tblOutletOrderH) and their detail
 * lines, keyed by a card id or an order number. Placeholders in square brackets are filled by
 * plain string replacement before each query runs through MainDbProvider or DocumentDao. The Edit
 * column acts as a per-card sequence number: rows with Edit greater than 0 are the listed
 * documents, and the helpers read, count or shift that sequence.
 */
package com.solroren.sw.SWE.visit.document_pref.db;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.DocumentDao;
import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.DocumentModel;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.corelib.db.binders.Preferences;

import java.util.List;

public class DbDocument {
    /**
     * The innermost select takes a card's headers with Edit > 0, using the base order's precision
     * when one exists. The next select prices each detail line, and the middle select sums them
     * per OrderNo. The outer select adds names, payment and a promo flag.
     */
    private static final String DOCUMENTS_LIST_SQL =
            "SELECT oh.OrderNo OrderNo, oh.Edit Edit, oh.Comments Comment, oh.IsReturn IsReturn," +
                   " oh.IsTaxFormPrinted IsTaxFormPrinted, w.W_ShortName WarehouseName, oh.PayFormName PayFormName, ot.OrderTypeName OrderTypeName," +
                   " op.Operation_Name OperationName, top.PaymentID PaymentID, oh.HaveOrders," +
                   " oh.TotalInclVatInclDiscount OrderSum, count(odp.OrderNo) > 0 WasPromoApplied FROM" +

                   " (SELECT OrderNo," +

                   "ifnull((" +
                   " CAST ( CAST ( sum( round( abs(qty) * priceDiscVAT, precision )) * 100 + 0.5 AS integer ) AS float ) / 100 * sign ), 0) TotalInclVatInclDiscount, " +
                   "doc.Payform_id, " +
                   "doc.Edit, doc.Comments, doc.IsReturn IsReturn, doc.IsTaxFormPrinted IsTaxFormPrinted, " +
                   "doc.W_Id, doc.PayFormName, doc.OrderType, doc.Operation_Id, doc.HaveOrders " +

                            "FROM (SELECT h.OrderNo," +
                                       "[tare_calculate] qty," +
                                       "ifnull(1 - 2 * (( d.Product_qty + d.IsReturnable ) < 0 ), 1) sign, " +
                                       "round(round(d.BasePrice*(1+d.VAT/100),h.PricePrecision)*(1.0-[discountLockExpression](1-(100-d.Discount)*(100-h.Discount)/10000)),h.PricePrecision) priceDiscVAT, " +
                                       "h.PricePrecision precision," +
                                       "h.Payform_id, h.Edit, h.Comments, h.IsReturn IsReturn, h.IsTaxFormPrinted IsTaxFormPrinted, " +
                                       "h.W_Id, h.PayFormName, h.OrderType, h.Operation_Id, ifnull(d.OrderNo, 0) <> 0  HaveOrders " +

                            "FROM (SELECT oh.OrderNo,oh.Payform_id, oh.Discount,ifnull(bpf.PricePrecision, pf.PricePrecision) PricePrecision, " +
                            "oh.Edit, oh.Comments, oh.IsReturn IsReturn, oh.IsTaxFormPrinted IsTaxFormPrinted, " +
                            "oh.W_Id, pf.PayFormName, pf.OrderType, oh.Operation_Id,oh.OlCard_id " +
                            "FROM tblOutletOrderH oh " +
                            "LEFT JOIN tblPayForms pf ON oh.PayForm_Id = pf.Payform_Id " +
                            "LEFT JOIN tblOutletOrderH boh ON boh.OrderNo=oh.BaseOrderNo " +
                            "LEFT JOIN tblPayForms bpf ON boh.Payform_id=bpf.Payform_id " +
                            "WHERE oh.OLCard_Id=[OLCard_Id] AND oh.Edit >0 " +
                            ") h, " +
                            "tblOutletCardH v " +
                            "LEFT JOIN ( " +
                                        "SELECT d.OrderNo, d.Product_Id, d.Product_qty, d.Discount, d.IsReturnable, d.BasePrice, p.VAT, p.Tare_Id " +
                                        "FROM tblOutletOrderD d " +
                                        "INNER JOIN tblProducts p ON d.Product_Id = p.Product_Id AND d.Edit > 0 " +
                                        ") d ON d.OrderNo = h.OrderNo " +
                            "LEFT JOIN tblProducts p ON d.Product_Id = p.Product_Id " +
                            "WHERE h.OlCard_id=v.OlCard_id AND v.Edit=1) doc " +
                    "GROUP BY OrderNo " +
                   ") oh " +

                   "LEFT JOIN tblWarehouses w ON oh.W_Id = w.W_Id " +
                   "LEFT JOIN tblOrderTypes ot ON oh.OrderType = ot.OrderType " +
                   "LEFT JOIN tblOrderPayments top ON top.OrderNo = oh.OrderNo " +
                   "LEFT JOIN tblOperations op ON oh.Operation_Id = op.Operation_Id " +
                   "LEFT JOIN tblOutletOrderDPromo_E odp ON odp.OrderNo = oh.OrderNo AND odp.Protected = 0 " +
                   "GROUP BY oh.OrderNo ";

    /**
     * Counts only headers with Edit > 0, matching the rows that the list query returns.
     */
    private static final String GET_DOCUMENTS_COUNT = "SELECT count(*) DocumentCount " +
            "FROM tblOutletOrderH " +
            "WHERE OLCard_Id=[OLCard_Id] AND Edit>0";

    /**
     * Unlike the count query, this one has no Edit filter.
     */
    private static final String GET_MAX_DOCUMENT_EDIT = "SELECT max(Edit) " +
            "FROM tblOutletOrderH " +
            "WHERE OLCard_Id=[OLCard_Id]";

    /**
     * Lowers by one the Edit of every header numbered above the given order, for example Edits 1–4
     * with the order at 2 become 1, 2, 2, 3. If the order is missing or has Edit 0, the subquery
     * is NULL and no row changes.
     */
    private static final String RECALCULATE_DOCUMENTS_NUMBERS_SQL = "UPDATE tblOutletOrderH " +
            "SET Edit=Edit-1 WHERE Edit>(SELECT Edit FROM tblOutletOrderH " +
            "WHERE OrderNo=[OrderNo] AND Edit!=0)";

    private static final String HAS_RETURN_ORDER_SQL = "SELECT sum(IsReturn) FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id]";

    /**
     * Takes the OrderNo of the lowest non-zero Edit across all cards.
     */
    private static final String SQL_GET_FIRST_ORDER_NO = "SELECT OrderNo " +
            "FROM tblOutletOrderH h " +
            "WHERE h.Edit <> 0 " +
            "ORDER BY h.Edit ";

    /**
     * Matches the header whose Edit equals the stored preference row.
     */
    private static final String SQL_GET_CURENT_ORDER_NO = "SELECT OrderNo " +
            "FROM tblOutletOrderH h " +
            "WHERE h.Edit = (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = -1000) ";

    private static final String EXISTS_ORDER_WITH_ID_SQL = "SELECT 1 " +
            "FROM tblOutletOrderH " +
            "WHERE OrderNo=[OrderNo]";

    private static final String SQL_WAS_PROMO_APPLIED = "SELECT OrderNo FROM tblOutletOrderDPromo_E WHERE OrderNo = [OrderNo] AND Protected = 0";

    /**
     * The [tare_calculate] placeholder becomes a CASE only when both tare preferences are on. In
     * that case a line with zero Product_qty counts its IsReturnable value as the quantity.
     */
    public static List<DocumentModel> getDocumentList(long olCardId) {
        String sql = DOCUMENTS_LIST_SQL.replace("[OLCard_Id]", String.valueOf(olCardId))
                .replace("[discountLockExpression]", DbSummaryInfo.getDiscountLockExpression())
                .replace("[tare_calculate]", Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get()
                        && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get() ?
                        " CASE WHEN d.Product_qty = 0 " +
                                "THEN d.IsReturnable " +
                                "ELSE d.Product_qty " +
                                "END " :
                        " d.Product_qty ")
                .replace("[outletId]", "v.Ol_id");

        return DocumentDao.get().getDocumentList(sql);
    }

    /**
     * Returns one above the highest Edit for the card, with the current-edit preference passed as
     * the first argument to queryForInt.
     */
    public static int getNextDocumentEdit(long olCardId) {
        return 1 + MainDbProvider.queryForInt(Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get(),
                GET_MAX_DOCUMENT_EDIT.replace("[OLCard_Id]", String.valueOf(olCardId)));
    }

    /**
     * Passes 1 as the first argument to queryForInt.
     */
    public static int getDocumentsCount(long olCardId) {
        return MainDbProvider.queryForInt(1, GET_DOCUMENTS_COUNT.replace("[OLCard_Id]", String.valueOf(olCardId)));
    }

    /**
     * Call this while the given order still holds its Edit, because the subquery reads it.
     */
    public static void recalculateDocumentsNumbers(long orderNo) {
        MainDbProvider.execSQL(RECALCULATE_DOCUMENTS_NUMBERS_SQL.replace("[OrderNo]", String.valueOf(orderNo)));
    }

    /**
     * True when the summed IsReturn of the card's headers is non-zero.
     */
    public static boolean hasReturnOrder(long olCardId) {
        return MainDbProvider.queryForInt(HAS_RETURN_ORDER_SQL.replace("[OLCard_Id]", String.valueOf(olCardId))) != 0;
    }

    /**
     * Passes -2 as the first argument to queryForLong, as getCurrentEditDocument does.
     */
    public static long getFirstEditDocument() {
        return MainDbProvider.queryForLong(-2L, SQL_GET_FIRST_ORDER_NO);
    }

    public static long getCurrentEditDocument() {
        return MainDbProvider.queryForLong(-2L, SQL_GET_CURENT_ORDER_NO);
    }

    /**
     * True if any header row carries this OrderNo, whatever its Edit.
     */
    public static boolean existsOrderWithId(long orderId) {
        return MainDbProvider.hasRows(EXISTS_ORDER_WITH_ID_SQL.replace("[OrderNo]", String.valueOf(orderId)));
    }

    /**
     * Only promo rows with Protected = 0 count, matching the WasPromoApplied column of the list
     * query.
     */
    public static boolean wasPromoApplied(long orderId) {
        return MainDbProvider.hasRows(SQL_WAS_PROMO_APPLIED.replace("[OrderNo]", String.valueOf(orderId)));
    }
}
