/*
 * Manages order templates for an outlet: it saves the current order as a template, lists, renames
 * and deletes templates, and loads a template back into the order being edited. Saving copies the
 * order header, with totals recomputed from its lines, and the order lines into the template
 * tables. Loading runs one batch of statements in a single transaction: it rewrites the open order
 * header from the template, rebuilds its lines against current prices, stock and pricing limits,
 * then lowers warehouse stock. Every query is a string template whose bracketed placeholders are
 * filled with String.replace before execution. Writes fire table notifiers so observers of the
 * template tables refresh.
 */
package com.solroren.sw.SWE.visit.journal.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateDao;
import com.solroren.dbProviders.mainDb.SWE.journal.JournalTemplateModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.promotion.DbPromotionDiscounts;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DbDocumentTemplates
{
    /**
     * Lists templates for one outlet, newest first, hiding rows with Status 9 (deleted but kept
     * for sync) and drafts. VatSum adds the stored VAT to OLOrderAmount, the net amount written by
     * the save query, giving the total including VAT. The currency subquery is joined without an
     * ON clause, so every template row is paired with each currency row it returns.
     */
    private static final String SQL_GET_TEMPLATE_LIST =
            "SELECT - 1 _ID, oht.Template_Id Template_Id, " +
            "oht.Name Name, " +
            "strftime('%Y-%m-%d %H:%M:%S', oht.Dlm,\t'localtime') CreatedDate, " +
            "(IFNULL(oht.VAT_Sum, 0) + IFNULL(oht.OLOrderAmount,0)) VatSum, " +
            "strftime('%Y-%m-%d', oht.OrderExecutionDate, 'localtime') ExecutionDate, " +
            "c.CurrencyShortName CurrencyName, " +
            "IFNULL(ot.OrderTypeName, '-') OrderTypeName, " +
            "IFNULL(pf.PayFormName, '-') PayFormName, " +
            "IFNULL(oht.ResponsiblePerson, '-') ResponsiblePerson, " +
            "IFNULL(op.Operation_Name, '-') OperationName " +
            "FROM tblOutletOrderHTmpl oht " +
            "LEFT JOIN ( " +
            "SELECT cs.CurrencyShortName CurrencyShortName FROM tblCurrencies cs, tblCountry c " +
            "WHERE cs.CurrencyID = c.CurrencyID " +
            ") c " +
            "LEFT JOIN tblPayForms pf ON pf.PayForm_Id = oht.PayForm_Id " +
            "LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType " +
            "LEFT JOIN tblOperations op ON oht.Operation_id = op.Operation_Id " +
            "WHERE oht.OL_Id = [outletId] AND oht.Status <> 9 " +
            "AND ifnull(oht.IsDraft, 0) <> 1 " +
            "ORDER BY Dlm DESC ";

    @Deprecated
    private static final String SQL_GET_TEMPLATE_DETAIL =
            "SELECT - 1 _ID, oht.Template_Id Template_Id, " +
            "IFNULL(ot.OrderTypeName, '-') OrderTypeName, " +
            "IFNULL(pf.PayFormName, '-') PayFormName, " +
            "IFNULL(oht.ResponsiblePerson, '-') ResponsiblePerson, " +
            "IFNULL(op.Operation_Name, '-') OperationName " +
            "FROM tblOutletOrderHTmpl oht " +
            "LEFT JOIN tblPayForms pf ON pf.PayForm_Id = oht.PayForm_Id " +
            "LEFT JOIN tblOrderTypes ot ON ot.OrderType = pf.OrderType " +
            "LEFT JOIN tblOperations op ON oht.Operation_id = op.Operation_Id " +
            "WHERE\toht.Template_Id = '[TemplateId]' AND oht.Status <> 9 ";

    /**
     * Renames a template and recomputes its SyncStatus from the row's current value through
     * SyncStatusFlag, so the rename gets synchronised.
     */
    private static final String SQL_UPDATE_TEMPLETE =
            "UPDATE tblOutletOrderHTmpl SET " +
            "Name = '[TemplateName]', SyncStatus = ( SELECT " + SyncStatusFlag.qrySetNotSynced("toh.SyncStatus") + " FROM tblOutletOrderHTmpl toh  WHERE  toh.Template_Id = '[TemplateId]' )  " +
            "WHERE Template_Id = '[TemplateId]' ";

    /**
     * Sync status for a saved template, computed from the existing template row joined as toh;
     * when no row exists yet, 9 is fed into the expression instead of NULL.
     */
    private static final String SQL_INJECT_SYNC_STATUS = SyncStatusFlag.qrySetNotSynced("ifnull(toh.SyncStatus, 9)");

    /**
     * Copies the header of the order [OrderNo] into the template [Template_Id], taking only rows
     * with Edit <> 0 and recomputing VAT and the net amount from the lines. Status is set to 2 and
     * Dlm to the current local julian day. Because calcData is an INNER JOIN, no header row is
     * written when the order has no edited lines. REPLACE overwrites an existing header with the
     * same Template_Id, which editTemplate relies on.
     */
    private static final String SQL_REPLACE_TEMPLATE_H =
            "REPLACE INTO tblOutletOrderHTmpl ( " +
            "Template_Id, Name, OL_Id, OrderExecutionDate, PayForm_Id, ResponsiblePerson, " +
            "OLOrderAmount, Discount, ConsumerUnit, OLDeliveryAddress, " +
            "ProxySeries, ProxyNumber, ProxyDate, VatCalcMode, VAT_Sum, TransportCost, " +
            "W_Id, Operation_Id, Comments, " +
            "IsReturn, IsLocalProducts, Signature, Dlm, Status, SyncStatus, IsDraft, PayFormType, InvestmentId, PComp_id) " +
            "SELECT '[Template_Id]', '[TemplateName]', " +
            "ch.OL_Id, " +
            "oh.OrderExecutionDate, oh.PayForm_Id, oh.ResponsiblePerson, " +
            "(calcData.TotalInclVatInclDiscount - calcData.VatInclDiscount) OLOrderAmount, " +
            "oh.Discount, oh.ConsumerUnit, oh.OLDeliveryAddress, " +
            "oh.ProxySeries, oh.ProxyNumber, oh.ProxyDate, oh.VatCalcMode, " +
            "calcData.VatInclDiscount, " +
            "oh.TransportCost, " +
            "oh.W_Id, oh.Operation_Id, " +
            "oh.Comments, oh.IsReturn, oh.IsLocalProducts, oh.Signature, " +
            " julianday('now', 'localtime'), 2, " +
            "[SYNC_STATUS] SyncStatus, " +
            "[IS_DRAFT_ORDER] IsDraft, " +
            "oh.PayFormType,oh.InvestmentId,oh.PComp_id " +
            "FROM tblOutletOrderH oh " +
            "INNER JOIN tblOutletCardH ch ON  ch.OLCard_Id = oh.OLCard_Id " +
            "LEFT JOIN tblOutletOrderHTmpl toh ON toh.Template_Id = '[Template_Id]' " +
            "INNER JOIN ( " +
            "SELECT data.OrderNo, " +
            "(CAST (CAST (sum(round(qty * priceDiscVAT, min(precision, data.round))) * 100 + 0.5 AS integer) AS float) / 100) TotalInclVatInclDiscount, " +
            "(CAST (CAST (sum(round(round(qty * priceDiscVAT, precision) * VatRatio / (1 + VatRatio),precision)) * 100 + 0.5 AS integer) AS float) / 100) VatInclDiscount " +
            "FROM ( " +
            "SELECT h.OrderNo, " +
            "d.Product_qty qty, " +
            "round(round(d.BasePrice * (1 + p.VAT / 100),pf.PricePrecision) * (1.0 - (1 - (100 - d.Discount) * (100 - h.Discount) / 10000)),pf.PricePrecision) priceDiscVAT, " +
            "pf.PricePrecision precision, " +
            "p.VAT / 100 VatRatio, " +
            "pref.round " +
            "FROM tblOutletOrderH h " +
            "INNER JOIN tblPayForms pf ON pf.PayForm_Id = h.PayForm_Id " +
            "INNER JOIN tblOutletOrderD d ON d.OrderNo = h.OrderNo " +
            "INNER JOIN tblProducts p ON p.Product_Id = d.Product_Id " +
            "CROSS JOIN (SELECT CASE WHEN ifnull(max(CAST(Value AS int)), 0) = 0 THEN 9999 ELSE 0 END round " +
            "FROM tblMobileModuleUserOptions " +
            "WHERE Code='RoundAmount') pref " +
            "WHERE d.Edit <> 0 " +
            "GROUP BY d.OrderNo, d.Product_Id " +
            ") data " +
            "GROUP BY data.OrderNo " +
            ") calcData ON calcData.OrderNo = oh.OrderNo " +
            "WHERE oh.OrderNo = [OrderNo] " +
            "AND oh.Edit <> 0 ";

    /**
     * Copies the order's lines into the template, but only lines whose Edit equals the value of
     * preference -1000.
     */
    private static final String SQL_REPLACE_TEMPLATE_D =
            "REPLACE INTO tblOutletOrderDTmpl (Template_Id, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT)" +
                    "	SELECT '[Template_Id]', " +
                    "	od.Product_Id, od.Price, od.Discount, od.BasePrice, od.IsReturnable, od.Product_qty, od.VAT " +
                    "	FROM tblOutletOrderD od " +
                    " WHERE od.OrderNo = [OrderNo] " +
                    " AND od.Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000)";

    private static final String SQL_DELETE_TEMPLATE_SYNCED =
            "UPDATE tblOutletOrderHTmpl SET Status = 9,SyncStatus = ( SELECT " + SyncStatusFlag.qrySetNotSynced("toh.SyncStatus") + " FROM tblOutletOrderHTmpl toh  WHERE  toh.Template_Id = '[TemplateId]' )" +
                    "  WHERE Template_Id = '[TemplateId]' ";

    /**
     * Deletion steps, run in order. First, mark the header as Status 9 and not synced. Second,
     * remove the template's lines. Third, physically delete the header only while its SyncStatus
     * still counts as new. A header that was already synchronised therefore stays as a Status 9
     * row, which the list query hides. editTemplate reuses index 1 on its own, so the order of
     * this array must be kept.
     */
    private static final String[] SQL_DELETE_TEMPLATE = new String[]
            {
                    SQL_DELETE_TEMPLATE_SYNCED,
                    "DELETE FROM tblOutletOrderDTmpl WHERE Template_Id = '[TemplateId]' ",
                    "DELETE FROM tblOutletOrderHTmpl WHERE Template_Id = '[TemplateId]' AND " + SyncStatusFlag.qryIsNew("SyncStatus")
            };

    /**
     * With pricing enabled, caps each line so that products sharing an HLCode don't exceed the
     * group's pricing_maxQty together. Each product is limited to the limit minus the quantities
     * of same-group products with a lower Product_id. Example: limit 10, product 1 with qty 6,
     * product 2 with qty 7. Product 2 becomes min(7, 10 - 6) = 4, and product 1 is left as is. The
     * DELETE then drops lines where Product_qty + IsReturnable is not positive.
     */
    private static final String[] SQL_ORDER_COPY_PRICING_CORRECTOR_QUERIES = new String[]
            {
                    "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, PromotionPeriodId, Edit)" +
                            " SELECT [orderTo], d.Product_Id, max(d.Price), max(d.Discount), max(d.BasePrice), max(d.IsReturnable), min(d.Product_qty, max(d.pricing_maxQty-sum(s.Product_qty), 0.0)), max(d.VAT), max(d.PromotionPeriodId), max(d.Edit)" +
                            " FROM (SELECT o.*, p.HLCode, pr.pricing_maxQty FROM tblOutletOrderD o, tblProducts p, ([pricingStockFilterQuery]) pr WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) d, (SELECT o.Product_id, o.Product_qty, p.HLCode FROM tblOutletOrderD o, tblProducts p, ([pricingStockFilterQuery]) pr WHERE o.OrderNo=[orderTo] AND o.Edit!=0 AND o.Product_id=p.Product_id AND o.Product_id=pr.Product_id AND pr.pricing_maxQty>0) s" +
                            " WHERE d.HLCode=s.HLCode AND d.Product_id>s.Product_id GROUP BY d.Product_Id",
                    "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderTo] AND Edit!=0 AND NOT (Product_qty+IsReturnable)>0"
            };

    /**
     * Overwrites the editable header of order [OrderNo] with the template whose id is held in
     * preference -1003. Identity fields such as OrderNo, OLCard_Id, dates and numbers are kept
     * from the order itself. PayForm_Id, W_Id and Operation_Id each take the template's saved
     * value only when it is still among the currently allowed choices. Otherwise the first allowed
     * one is used: the lowest PayForm_Id, or the first warehouse or operation by localized name.
     * If no template row matches, toh is NULL and the fallback choice is always taken.
     */
    private static final String SQL_LOAD_ORDER_H =
            "REPLACE INTO tblOutletOrderH ( " +
            "OrderNo, Edit, OLCard_Id, OLOrderDate, TaxFactureNo, " +
            "HasUnboundPayments, IsCompleted, Signature, PayDate, OrderingTime, FixedOrderNo, " +
            "OrderExecutionDate, ResponsiblePerson, OLOrderAmount, Discount, ConsumerUnit, " +
            "OLDeliveryAddress, ProxySeries, ProxyNumber, ProxyDate, VatCalcMode, VAT_Sum, " +
            "TransportCost, Comments, IsReturn, IsLocalProducts, PayForm_Id, W_Id, Operation_Id, " +
            "CustNumber, IsTaxFormPrinted, PCDistr_id " +
            ")" +
            " SELECT " +
            " oh.OrderNo, oh.Edit, oh.OLCard_Id, oh.OLOrderDate, oh.TaxFactureNo, " +
            "oh.HasUnboundPayments, oh.IsCompleted, toh.Signature, " +
            "oh.PayDate, oh.OrderingTime, oh.FixedOrderNo, " +
            "toh.OrderExecutionDate, toh.ResponsiblePerson, toh.OLOrderAmount, toh.Discount, toh.ConsumerUnit, " +
            "toh.OLDeliveryAddress, toh.ProxySeries, toh.ProxyNumber, toh.ProxyDate, toh.VatCalcMode, toh.VAT_Sum, " +
            "toh.TransportCost, toh.Comments, toh.IsReturn, toh.IsLocalProducts, " +
            "( SELECT ifnull(saved_id, PayForm_Id) FROM " +
            "( SELECT search.saved_id, real.PayForm_Id, search.saved_id IS NULL SortOrder FROM " +
            " (  SELECT PayForm_Id PayForm_Id " +
            "FROM " +
            "( " +
            "SELECT pf.PayForm_Id " +
            "FROM tblPayforms pf " +
            "WHERE pf.status=2 AND pf.IsPreOrder=0 AND ( pf.IsBasePayment!=0 OR pf.IsRecommended!=0 ) AND ( pf.IsRecommended OR pf.Cust_id=[CustId] ) " +
            "UNION ALL " +
            "SELECT pf.PayForm_Id " +
            "FROM tblPayforms pf " +
            "INNER JOIN tblOutletPayForms opf ON pf.PayForm_Id = opf.PayForm_Id " +
            "WHERE pf.status=2 AND pf.IsPreOrder=0 AND pf.IsBasePayment=0 AND opf.Ol_Id=toh.OL_id AND pf.IsRecommended=0 AND ( pf.IsRecommended OR pf.Cust_id=[CustId] ) " +
            ") " +
            ") " +
            " real LEFT " +
            "JOIN (SELECT toh.PayForm_Id saved_id ) search " +
            "ON search.saved_id = " +
            "real.PayForm_Id " +
            "GROUP BY real.PayForm_Id " +
            "ORDER BY SortOrder, real.PayForm_Id ASC " +
            ") " +
            "LIMIT 1 " +
            ") PayForm_Id, " +

            "( SELECT ifnull(saved_id, ID) FROM " +
            "( SELECT  " +
            "search.saved_id, real.ID, real.Name, search.saved_id IS NULL SortOrder " +
            "FROM ( SELECT  w.W_Id ID, w.W_ShortName Name  " +
            "FROM tblOutletCardH h, tblWarehouses w, (SELECT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=364 AND prefValue=1) outletBindingMode) p " +
            "WHERE " +
            "h.Edit=1 " +
            "AND h.cust_id=w.cust_id " +
            "AND EXISTS( " +
            "SELECT 1 FROM tblWarehouseRelations r WHERE NOT p.outletBindingMode AND r.w_id=w.w_id " +
            "UNION ALL " +
            "SELECT 1 FROM tblCustomers c WHERE p.outletBindingMode AND c.WarehouseBaseID=w.w_id " +
            "UNION ALL " +
            "SELECT 1 FROM tblOutletWarehouses o WHERE p.outletBindingMode AND o.ol_id= toh.OL_id AND o.w_id=w.w_id " +
            ") " +
            ") real LEFT JOIN (SELECT toh.W_Id saved_id) search " +
            "ON search.saved_id = real.ID " +
            "ORDER BY SortOrder, real.Name COLLATE LOCALIZED " +
            ") " +
            "LIMIT 1 " +
            ") W_Id, " +

            "( SELECT ifnull(saved_id, ID) FROM " +
            "( SELECT real.Operation_Id ID, " +
            "search.saved_id, search.saved_id IS NULL SortOrder " +
            "FROM ( SELECT Operation_Id, (ifnull(Operation_Name, '')) Operation_Name " +
            "FROM tblOperations " +
            "WHERE Cust_id IS NULL OR Cust_id=(SELECT Cust_id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1) " +
            ") real " +
            "LEFT JOIN (SELECT toh.Operation_Id saved_id) search " +
            "ON real.Operation_Id = search.saved_id " +
            "ORDER BY SortOrder, " +
            "real.Operation_Name  COLLATE LOCALIZED ASC " +
            ") " +
            ") " +
            "Operation_Id, oh.CustNumber, oh.IsTaxFormPrinted, oh.PCDistr_id" +
            " FROM tblOutletOrderH oh " +
            "LEFT JOIN tblOutletOrderHTmpl toh ON toh.Template_Id = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1003) " +
            "WHERE oh.OrderNo = [OrderNo] and oh.Edit <> 0 ";

    /**
     * Rebuilds the order's lines from the template's lines; rows whose computed Qty is not above 0
     * are skipped. Price comes from the current price list of the order's pay form, and it also
     * fills BasePrice. Products without a positive price are dropped by the INNER JOIN. Discount
     * is kept only when the pay form or preference -21 allows predefined discounts, and only for
     * products absent from the pricing filter.
     */
    private static final String SQL_LOAD_ORDER_D =
            "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, PromotionPeriodId, Edit) " +
                    "SELECT [orderNo], Product_id, Price, Discount, Price, IsReturnable, Qty, VAT, PromotionPeriodId, Edit FROM " +
                    "(SELECT " +
                    "od.Product_id," +
                    "pl.Price," +
                    "ifnull(x.allowDiscounts*(pricing.Product_id IS NULL)*od.Discount, 0.0) Discount," +
                    "min(" +
                    "max(od.Product_qty,od.uplMinQty*(od.Product_qty>0))," +
                    "max(x.dontCheckStocks*999999999.999,ifnull(s.Stock, 0.0))," +
                    "ifnull(pricing_maxQty, 999999999.999)" +
                    ") Qty," +
                    "od.IsReturnable,od.PromotionPeriodId,od.VAT,x.Edit " +
                    "FROM (SELECT o.PayForm_id,o.OlCard_id,o.W_id,min(o.Edit, 1) Edit," +
                    " (NOT StockAccounting OR StockNegative) dontCheckStocks," +
                    "EXISTS(SELECT 1 FROM tblPayForms pf WHERE pf.PayForm_id=o.PayForm_id AND (pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0))) allowDiscounts," +
                    "NOT EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=19 AND prefValue='1') noTareSupport," +
                    "(SELECT Ol_id FROM tblOutletCardH WHERE OlCard_id=o.OlCard_id AND Edit=1) Ol_id " +
                    "FROM tblOutletOrderH o, tblWarehouses w " +
                    "WHERE o.OrderNo=[orderNo] AND o.Edit!=0 AND o.W_id=w.W_id" +
                    ") x, " +
                    "(SELECT" +
                    " d.Product_id,d.Product_qty,d.IsReturnable,p.VAT,psd.Discount,psd.PromotionPeriodId," +
                    "ifnull(mq.uplMinQty, 0) uplMinQty " +
                    "FROM tblOutletOrderDTmpl d," +
                    "tblProducts p," +
                    "(SELECT count(*)=0 noTareSupport FROM tblPreferences WHERE pref_id=19 AND prefValue='1') t," +
                    "(SELECT OlCard_id FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0) v " +
                    "LEFT JOIN ([discountSubquery]) psd ON d.Product_id=psd.Product_id " +
                    "LEFT JOIN ([minQtySubquery]) mq ON d.Product_id=mq.Product_id " +
                    "[distributionNecessaryQuery]" +
                    "WHERE d.Template_Id = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1003) " +
                    "AND (d.Product_qty+d.IsReturnable*t.noTareSupport)>0 AND NOT EXISTS(SELECT 1 FROM tblOutletBonuses WHERE BonuseId=d.product_id) " +
                    "AND d.Product_id=p.Product_id " +
                    "AND (p.IsTare=0 OR t.noTareSupport) AND ( " +
                    "NOT [distributionNecessaryCondition] OR EXISTS(SELECT 1 FROM tblOutletDistribution di WHERE di.OLCard_Id=v.OLCard_Id AND di.Product_id=p.Product_id AND di.Edit=1)" +
                    ")" +
                    ")" +
                    " od " +
                    "INNER JOIN tblPriceList pl ON pl.PayForm_id=x.PayForm_id AND pl.Product_id=od.Product_id AND pl.Price>0 " +
                    "LEFT JOIN tblProductStocks s ON x.W_id=s.W_id AND s.Product_Id=od.Product_Id " +
                    "LEFT JOIN ([pricingStockFilterQuery]) pricing ON pricing.Product_id=od.Product_id " +
                    ") p " +
                    "WHERE Qty>0";

    /**
     * Subtracts each edited line's quantity from the stock of the order's warehouse and sets
     * SyncStatus to 1. This happens only when the warehouse has stock accounting, and it runs
     * after the lines are rebuilt so that the new quantities are used.
     */
    private static final String SQL_STOCK_CHANGE_QUERY =
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, Inistock, StartingStock, SyncStatus) " +
                    "SELECT DISTINCT s.w_id, " +
                    "                s.product_id, " +
                    "                s.stock-d.product_qty, " +
                    "                s.Required, " +
                    "                s.Inistock, " +
                    "                s.StartingStock, " +
                    "                1 " +
                    "FROM tblOutletOrderH h, " +
                    "     tblWarehouses w, " +
                    "     tblOutletOrderD d, " +
                    "     tblProductStocks s " +
                    "WHERE h.orderno=[orderNo] " +
                    "  AND h.edit!=0 " +
                    "  AND h.w_id=w.w_id " +
                    "  AND w.stockAccounting!=0 " +
                    "  AND h.orderNo=d.orderNo " +
                    "  AND d.edit!=0 " +
                    "  AND h.w_id=s.w_id " +
                    "  AND d.product_id=s.product_id";

    private static final Notifier[] NOTIFICATION_TAGS =
    {
            Notifier.tblOutletOrderHTmpl,
            Notifier.tblOutletOrderDTmpl
    };

    /**
     * Clears the stored document template id by setting it to an empty string.
     */
    public static void cleanTemplate()
    {
        Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.set("");
    }

    /**
     * The outlet id is written into the SQL as a number literal; the DAO maps the rows to models.
     */
    public static List<JournalTemplateModel> getTemplatesList(long outletId)
    {
        String sql = SQL_GET_TEMPLATE_LIST.replace("[outletId]", Long.toString(outletId));
        return JournalTemplateDao.get().getJournalModelList(sql);
    }

    /**
     * Saves the order as a new template under a freshly generated GUID. A draft gets the literal
     * SyncStatus 0, while other templates get the computed not-synced status. Header and lines are
     * written in one transaction, so a failure in either leaves no partial template.
     */
    public static void createNewTemplate(long outletId, String templateName, boolean isDraft)
    {
        String templateID = Commons.makeNewGuidForDB();
        String outletIdStr = Long.toString(outletId);

        // The long value fills the [OrderNo] slot of both queries, so header and lines come from
        // the same order row. The name passes through Utils.fixField before it is embedded in a
        // quoted literal.
        String replaceHSQL = SQL_REPLACE_TEMPLATE_H
                .replace("[OrderNo]", outletIdStr)
                .replace("[TemplateName]", Utils.fixField(templateName))
                .replace("[Template_Id]", templateID)
                .replace("[IS_DRAFT_ORDER]", isDraft ? "1" : "0")
                .replace("[SYNC_STATUS]", isDraft ? "0" : SQL_INJECT_SYNC_STATUS);

        String replaceDSQL = SQL_REPLACE_TEMPLATE_D
                .replace("[OrderNo]", outletIdStr)
                .replace("[Template_Id]", templateID);

        try
        {
            MainDbProvider.beginTransaction();

            MainDbProvider.execBlock(new String[]{replaceHSQL, replaceDSQL});
            // Notifiers fire inside the transaction, before setTransactionSuccessful, so listeners
            // are notified even if the commit later fails.
            Notifier.fireEvents(NOTIFICATION_TAGS);

            MainDbProvider.setTransactionSuccessful();
        }
        finally
        {
            MainDbProvider.endTransaction();
        }


    }

    /**
     * Re-saves an existing template from the order while keeping its id. The header is replaced,
     * the old lines are deleted and the lines are copied again, so the template ends with exactly
     * the order's current lines instead of a merge with old ones. Unlike createNewTemplate, the
     * computed sync status is used even for drafts.
     */
    public static void editTemplate(long outletId, String templateID, String templateName, boolean isDraft)
    {
        String outletIdStr = Long.toString(outletId);

        String replaceHSQL = SQL_REPLACE_TEMPLATE_H
                .replace("[OrderNo]", outletIdStr)
                .replace("[TemplateName]", Utils.fixField(templateName))
                .replace("[Template_Id]", templateID)
                .replace("[IS_DRAFT_ORDER]", isDraft ? "1" : "0")
                .replace("[SYNC_STATUS]", SQL_INJECT_SYNC_STATUS);

        // Index 1 of SQL_DELETE_TEMPLATE is the statement that deletes the lines; it runs between
        // the header replace and the line copy.
        String deleteDSQL = SQL_DELETE_TEMPLATE[1].replace("[TemplateId]", templateID);

        String replaceDSQL = SQL_REPLACE_TEMPLATE_D
                .replace("[OrderNo]", outletIdStr)
                .replace("[Template_Id]", templateID);

        try
        {
            MainDbProvider.beginTransaction();

            MainDbProvider.execBlock(new String[]{replaceHSQL, deleteDSQL, replaceDSQL});
            Notifier.fireEvents(NOTIFICATION_TAGS);

            MainDbProvider.setTransactionSuccessful();
        }
        finally
        {
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Non-draft overload.
     */
    public static void editTemplate(long outletId, String templateID, String templateName)
    {
        editTemplate(outletId, templateID, templateName, false);
    }

    /**
     * Renames only, without a transaction, and fires the header notifier alone because the lines
     * are untouched.
     */
    public static void updateTemplate(String templateId, String templName)
    {
        MainDbProvider.execSQL(SQL_UPDATE_TEMPLETE.replace("[TemplateName]",Utils.fixField(templName)).replace("[TemplateId]",templateId));
        Notifier.tblOutletOrderHTmpl.fireEvent();
    }

    /**
     * Fills every deletion statement with the id and runs them in order in one transaction, so a
     * synchronised template keeps its Status 9 header while a new one disappears.
     */
    public static void deleteTemplate(String templateID)
    {
        String upSQL[] = new String[SQL_DELETE_TEMPLATE.length];

        for (int i = 0; i < SQL_DELETE_TEMPLATE.length; i++)
        {
            upSQL[i] = SQL_DELETE_TEMPLATE[i].replace("[TemplateId]", templateID);
        }

        try
        {
            MainDbProvider.beginTransaction();

            MainDbProvider.execBlock(upSQL);
            Notifier.fireEvents(NOTIFICATION_TAGS);

            MainDbProvider.setTransactionSuccessful();
        }
        finally
        {
            MainDbProvider.endTransaction();
        }
    }

    /**
     * Loads the template chosen through preference -1003 into the open order. The recommendation
     * parameters, the product cache and the fake distribution must be prepared first, because
     * initLoadOrderD reads their subqueries. After commit, the pricing stock check runs when
     * pricing is on, and discount usage is refreshed to match the new lines.
     */
    public static void loadTemplate(long orderNo, int custId)
    {
        final String orderNoStr = Long.toString(orderNo);
        final String custIdStr = Long.toString(custId);

        ArrayList<String> queryArray = new ArrayList<>();
        ArrayList<String> tables = new ArrayList<>();

        OrderRecommendedParamHolder.init(orderNo);
        ProductCache.init(orderNo, true);
        OrderRecommendedEngine.makeFakeDistribution();

        queryArray.add(SQL_LOAD_ORDER_H
                .replace("[OrderNo]", orderNoStr)
                .replace("[CustId]", custIdStr));

        tables.add("tblOutletOrderH");

        initLoadOrderD(queryArray, tables, orderNo);
        // All statements run in one transaction: the header, then the lines, then the optional
        // pricing caps, then stock, then auto-pack. The lines query reads the header's new pay
        // form and warehouse, so the header must come first.
        MainDbProvider.runInTransaction(() -> MainDbProvider.execBlock(queryArray.toArray(new String[0])));

        Notifier.fireEvents(new Notifier[]{Notifier.tblOutletOrderHTmpl});
        if (Preferences.getObj().B_PRICING_ENABLED.get())
        {
            VisitDetailsChecker.CopyOrderSC sc = new VisitDetailsChecker.CopyOrderSC();
            sc.initPricingActionProductsStockSQLBlock(orderNo);
            sc.execute();
        }

        DbPromotionDiscounts.refreshDiscountUsage();
    }

    /**
     * Appends the lines, pricing-cap, stock and auto-pack statements to the batch in that order.
     */
    private static void initLoadOrderD(
            ArrayList<String> queryArray, ArrayList<String> tables, long orderNo)
    {
        String orderNoStr = Long.toString(orderNo);
        boolean needDistribution = Preferences.getObj().B_DISTRIBUTION_NECESSARY.get();

        String distributionQuery = "";
        String distributionNecessaryCondition;
        // Distribution filter. When it isn't required, the condition is 0, so NOT 0 lets all
        // products pass. When it is required without selective distribution, the condition is 1,
        // so an outlet distribution row is needed. With selective distribution, a per-product
        // distributionNecessary flag is joined, and NULL counts as not required.
        if (!needDistribution) {
            distributionNecessaryCondition = "0";
        } else if (!OrderRecommendedParamHolder.selectiveDistributionActive()) {
            distributionNecessaryCondition = "1";
        } else {
            distributionQuery = "LEFT JOIN (" + OrderRecommendedParamHolder.getSelectiveDistributionQuery() +

                    ") dc ON d.Product_id=dc.Productid ";
            distributionNecessaryCondition = "ifnull(distributionNecessary!=0,0)";
        }
        // With pricing off, the fake query yields no rows: pricing joins find nothing, discounts
        // stay allowed and Qty is not capped.
        queryArray.add(SQL_LOAD_ORDER_D
                .replace("[pricingStockFilterQuery]", Preferences.getObj().B_PRICING_ENABLED.get()
                        ? SQL_PRICING_STOCK_REAL_QUERY
                        : SQL_PRICING_STOCK_FAKE_QUERY)
                .replace("[orderNo]", orderNoStr)
                .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                .replace("[distributionNecessaryQuery]", distributionQuery)
                .replace("[distributionNecessaryCondition]", distributionNecessaryCondition));
        tables.add("tblOutletOrderD");

        // The pricing caps must run after the lines are inserted because they read tblOutletOrderD
        // for the same order.
        if (Preferences.getObj().B_PRICING_ENABLED.get())
        {
            tables.add("tblPROutletContracts_E");
            for (String query : SQL_ORDER_COPY_PRICING_CORRECTOR_QUERIES)
            {
                queryArray.add(query
                        .replace("[pricingStockFilterQuery]", SQL_PRICING_STOCK_REAL_QUERY)
                        .replace("[orderTo]", orderNoStr));
            }
        }

        queryArray.add(SQL_STOCK_CHANGE_QUERY.replace("[orderNo]", orderNoStr));
        tables.add("tblProductStocks");

        // Auto-pack statements are optional, and a null result adds nothing.
        String[] autoPackAddQuery = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(orderNo);
        if (autoPackAddQuery != null)
            Collections.addAll(queryArray, autoPackAddQuery);
    }

    /**
     * Compares the template's warehouse, operation and pay form with those of the open order. It
     * returns an empty string when nothing differs or no row is found. Otherwise it returns the
     * general message followed by the changed items joined with commas. Example: warehouse and pay
     * form differ gives the base text plus "warehouse text,pay form text". A comparison against
     * NULL reads as 0 through getInt, so it counts as unchanged.
     */
    public static String checkDocumentPref(Context context, String templateId)
    {
        String sql = SQL_CHECK_DOCUMENT_PREF.replace("[TemplateId]", templateId);

        try(Cursor dbCur = MainDbProvider.query(sql))
        {
            if (!dbCur.moveToFirst())
                return "";

            boolean warehouse = dbCur.getInt(dbCur.getColumnIndex("Warehouse")) > 0;
            boolean operation = dbCur.getInt(dbCur.getColumnIndex("Operation")) > 0;
            boolean payForm = dbCur.getInt(dbCur.getColumnIndex("PayForm")) > 0;

            List<String> texts = new ArrayList<>();
            if (warehouse) {
                texts.add(context.getResources().getString(R.string.document_templates_data_was_changed_warehouse));
            }
            if (operation) {
                texts.add(context.getResources().getString(R.string.document_templates_data_was_changed_operation));
            }
            if (payForm) {
                texts.add(context.getResources().getString(R.string.document_templates_data_was_changed_pay_form));
            }
            if (texts.size() > 0) {
                return context.getResources().getString(R.string.document_templates_data_was_changed) + TextUtils.join(",", texts);
            } else {
                return "";
            }
        }
    }
    /**
     * Pairs the template with every header whose Edit <> 0; only the first row is read.
     */
    private static final String SQL_CHECK_DOCUMENT_PREF =
            "SELECT toh.W_Id <> oh.W_Id Warehouse, " +
            "toh.Operation_Id <> oh.Operation_Id Operation, " +
            "toh.PayForm_Id <> oh.PayForm_Id PayForm " +
            "FROM tblOutletOrderHTmpl toh " +
            "INNER JOIN tblOutletOrderH oh ON oh.Edit <> 0 " +
            "WHERE toh.Template_Id = '[TemplateId]' ";

    /**
     * Deletes draft template headers whose Dlm date is older than the smaller of
     * SaveHistoryToMMDays (default 14) and NumberOfDaysTheDraftsAreStored (default 40) days.
     * Example: with neither option set, drafts older than min(14, 40) = 14 days are removed. Their
     * lines in tblOutletOrderDTmpl are not touched.
     */
    private static final String SQL_CLEAN_DRAFT_ORDER =
            "DELETE FROM tblOutletOrderHTmpl WHERE IsDraft AND date(Dlm) < " +
                    "date('now','localtime','-'||min(" +
                    "cast(ifnull((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='SaveHistoryToMMDays'),14) AS int)," +
                    "cast(ifnull((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberOfDaysTheDraftsAreStored'),40) AS int)" +
                    ")||' day')";

    public static void cleanDraftOrder()
    {
        MainDbProvider.execSQL(SQL_CLEAN_DRAFT_ORDER);
    }


    /**
     * Empty result set that still carries Product_id and pricing_maxQty columns, so it can stand
     * in the [pricingStockFilterQuery] slot.
     */
    private static final String SQL_PRICING_STOCK_FAKE_QUERY
            = "SELECT null Product_id, null pricing_maxQty WHERE 0";
    /**
     * Per product, it returns a pricing limit by HLCode group. For a bonus product of a group that
     * is not purely active, the limit is the group stock. For a non-bonus product of a purely
     * active group, it is 0, which blocks it. Otherwise it is NULL, meaning no limit. A group is
     * purely active when a current contract has State 1 and Violation 0.
     */
    private static final String SQL_PRICING_STOCK_REAL_QUERY =
            "SELECT pp.Product_id," +
                    "CASE WHEN pp.IsBonuse AND NOT pr.isPureActive THEN pr.Stock WHEN NOT pp.IsBonuse AND pr.isPureActive THEN 0.0 ELSE null END pricing_maxQty " +
                    "FROM " +
                    "(" +
                    "SELECT HLCode," +
                    "sum(Stock*(Violation<2 AND (State=0 OR (State=1 AND NOT isActual))))*(NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E ce, tblPRContractTemplate t LEFT JOIN tblPROutletContracts co ON co.OlContractId=ce.OlContractId WHERE ce.PrctId=t.PrctId AND ce.Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND t.HLCode=pt.HLCode AND (ce.Status!=ifnull(co.Status,-1) OR (ce.Violation!=ifnull(co.Violation,-1)))))" +
                    " Stock," +
                    "ifnull(max(isActual AND State=1 AND Violation=0),0) isPureActive " +
                    "FROM " +
                    "(SELECT prctId, HLCode,(julianday('now','localtime','start of day') BETWEEN julianday(DateStart,'start of day') AND julianday(DateEnd,'start of day')) isActual FROM tblPRContractTemplate t WHERE ifnull(BonusId,0)=0) pt " +
                    "LEFT JOIN (" +
                    "SELECT prctId, Stock, State, Violation FROM tblPROutletContracts WHERE NOT EXISTS(SELECT 1 FROM tblPROutletContracts_E WHERE OlContractId=tblPROutletContracts.OlContractId) AND Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) " +
                    "UNION ALL " +
                    "SELECT prctId, Stock, State, Violation FROM tblPROutletContracts_E WHERE Ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) AND (State=1 OR EXISTS(SELECT 1 FROM tblPROutletContracts WHERE OlContractId=tblPROutletContracts_E.OlContractId))" +
                    ") pc ON pc.PrctId=pt.PrctId " +
                    "GROUP BY HLCode" +
                    ") pr, tblProducts pp " +
                    "WHERE pr.HLCode=pp.HLCode";
}
