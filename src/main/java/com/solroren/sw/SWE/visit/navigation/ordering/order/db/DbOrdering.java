/*
 * Builds and runs the SQLite statements behind order entry during a visit. These cover the paged
 * product list of an order, the sort-order table that list pages through, and the recalculation of
 * order totals. They also cover copying saved orders into editable rows, printed-document
 * snapshots, and promo and contract discount changes. Most SQL lives in static templates with
 * bracketed placeholders such as [orderNo], which the methods fill with String.replace before
 * passing the text to MainDbProvider or OrderProductDao. populateSortOrder fills
 * tmpProductsSortOrder, whose rowids the DbProductListCmdL core subquery pages over, so that table
 * must be filled before a list query is run. Editing works on rows with Edit != 0, which
 * startEditOrders and startEditDocument create as copies of the Edit = 0 rows.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.order.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductListModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.general.order_promo.db.DbOrderPromo;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.OutletRecommendWorksetOperations;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Order.DbOrders;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.product_filter.ProductTreeListModel;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds only static templates and static helpers; the nested command class is the only part that
 * keeps state, namely the SQL text it last built.
 */
public class DbOrdering {

    private static final boolean DEBUG = false;

    public static final String EMPTY_STRING = "";

    /**
     * Correlated subquery placed into the analogState column through [analogColumn] when
     * B_USE_ANALOGS is on; otherwise that column is the literal -1. It sums the quantities the
     * current order holds for this product's analogs and splits them by IsFullReplacement. The
     * result is 0 when nothing is ordered, 1 when only full-replacement analogs are ordered, 2
     * when only the others are, and 3 when both are. For example, full-replacement qty 2 and other
     * qty 0 gives 1. An analog counts only if it has a nonzero price in the editing order's pay
     * form and either has stock or has a zero stock row with an ordered quantity.
     */
    private static final String SQL_ANALOGS_COLUMN_EXPRESSION = "(SELECT CASE WHEN sum(ifnull(vwoda.Product_Qty,0.0)) == 0 THEN 0 WHEN sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement<>0)) > 0 AND sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement=0))=0 THEN 1 WHEN sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement<>0))=0 AND sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement=0))>0 THEN 2 WHEN sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement<>0))>0 AND sum(ifnull(vwoda.Product_Qty,0.0)*(pa.IsFullReplacement=0))>0 THEN 3 ELSE -1 END state FROM tblProductAnalogs pa INNER JOIN (SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l, (SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0 ) tps ON pa.AnalogProduct_Id=tps.Product_Id LEFT JOIN tblProductStocks ps ON pa.AnalogProduct_Id=ps.Product_Id LEFT JOIN tblOutletOrderD od ON pa.AnalogProduct_Id=od.Product_Id AND od.Edit<>0 LEFT JOIN vwOutletOrderDAnalog vwoda ON pa.AnalogProduct_Id = vwoda.AnalogProduct_Id AND p.Product_Id=vwoda.Product_Id AND vwoda.OrderNo=[orderNo] WHERE pa.Product_Id = p.Product_Id AND (ps.Stock <> 0.0 OR (ps.Stock = 0.0 AND ifnull(od.Product_qty, 0.0) <> 0.0)) ORDER BY pa.SortOrder )";

    /**
     * REPLACE INTO rewrites whole header rows, so every column not recalculated is copied from h.
     * Only OLOrderAmount, which is the total net of VAT, and VAT_Sum change. Each line price is
     * BasePrice plus VAT, plus the optional [tare_calculate] term, rounded to PricePrecision and
     * then multiplied by (100-lineDisc)*(100-headerDisc)/10000. Example: BasePrice 10 and VAT 20
     * give 12.00; discounts 10.0 and 5.0 give 10.26; qty 3 gives 30.78. The VAT share is
     * round(30.78*0.2/1.2) = 5.13, so the amount is 25.65. The totals are rounded half-up to two
     * decimals through *100+0.5 and a cast to integer.
     */
    private static final String SQL_CALCULATE_ORDERS_SUM_VAT = "REPLACE INTO tblOutletOrderH ( OrderNo, Edit, OLCard_Id, OLOrderDate, OrderExecutionDate, PayForm_Id, ResponsiblePerson, OLOrderAmount, Discount, ConsumerUnit, OLDeliveryAddress, ProxySeries, ProxyNumber, ProxyDate, VatCalcMode, VAT_Sum, TransportCost, W_Id, Operation_Id, Comments, IsReturn, TaxFactureNo, IsLocalProducts, HasUnboundPayments, IsCompleted, Signature, PayDate, OrderingTime, PComp_id, FixedOrderNo, CustNumber, NextVisitDate,InvestmentId, PayFormType, Postpay, IsTaxFormPrinted, PCDistr_id, IsPromoActivity, PromoActivities_ID, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, AgreementId ) SELECT h.OrderNo, h.Edit, h.OLCard_Id, h.OLOrderDate, h.OrderExecutionDate, h.PayForm_Id, h.ResponsiblePerson, (calcData.TotalInclVatInclDiscount - calcData.VatInclDiscount) OLOrderAmount, h.Discount, h.ConsumerUnit, h.OLDeliveryAddress, h.ProxySeries, h.ProxyNumber, h.ProxyDate, h.VatCalcMode, VatInclDiscount VAT_Sum, h.TransportCost, h.W_Id, h.Operation_Id, h.Comments, h.IsReturn, h.TaxFactureNo, h.IsLocalProducts, h.HasUnboundPayments, h.IsCompleted, h.Signature, h.PayDate, h.OrderingTime, h.PComp_id, h.FixedOrderNo, h.CustNumber, h.NextVisitDate, h.InvestmentId, h.PayFormType, h.Postpay, h.IsTaxFormPrinted, h.PCDistr_id, h.IsPromoActivity, h.PromoActivities_ID, h.BaseOrderNo, h.DiscountWithoutPromo, h.AppliedPromoInfo, AgreementId FROM tblOutletOrderH h INNER JOIN ( SELECT data.OrderNo, (CAST (CAST (sum(round(qty * priceDiscVAT, min(precision, data.round))) * 100 + 0.5 AS integer) AS float) / 100) TotalInclVatInclDiscount, (CAST (CAST (sum(round(round(qty * priceDiscVAT, precision) * VatRatio / (1 + VatRatio),precision)) * 100 + 0.5 AS integer) AS float) / 100) VatInclDiscount FROM ( SELECT h.OrderNo, d.Product_qty qty, round(round(d.BasePrice * (1 + p.VAT / 100) [tare_calculate] ,pf.PricePrecision) * (1.0 - (1 - (100 - d.Discount) * (100 - h.Discount) / 10000)),pf.PricePrecision) priceDiscVAT, pf.PricePrecision precision, p.VAT / 100 VatRatio, pref.round FROM tblOutletOrderH h INNER JOIN tblPayForms pf ON pf.PayForm_Id = h.PayForm_Id INNER JOIN tblOutletOrderD d ON d.OrderNo = h.OrderNo INNER JOIN tblProducts p ON p.Product_Id = d.Product_Id CROSS JOIN (SELECT CASE WHEN ifnull(max(CAST(Value AS int)), 0) = 0 THEN 9999 ELSE 0 END round FROM tblMobileModuleUserOptions WHERE Code='RoundAmount') pref WHERE d.Edit <> 0 [condition] GROUP BY d.OrderNo, d.Product_Id ) data GROUP BY data.OrderNo ) calcData ON calcData.OrderNo = h.OrderNo";
    /**
     * EXISTS yields 1 or 0 and looks only at lines of the editable copy (Edit <> 0), so an order
     * with only saved lines reports 0.
     */
    private static final String SQL_HAS_ORDRDERS = "SELECT EXISTS (SELECT * FROM tblOutletOrderD WHERE Edit <> 0 AND OrderNo = [OrderNo])";
    /**
     * Column aliases FilterIntId, FilterValue and FilterStringId are the shape ListItemValueModel
     * is built from; rows with Status 9 and the unit id 0 are left out.
     */
    private static final String SQL_UNITS = "SELECT UNIT_Id FilterIntId, UNIT_Name FilterValue, '' FilterStringId FROM tblUnits WHERE Status <> 9 AND UNIT_Id <> 0 ORDER BY UNIT_Name, UNIT_Id COLLATE LOCALIZED ";
    /**
     * Appended by update when a last-sold filter is set; [lastSoldTypes] is placed raw inside IN(
     * ), so it must already be a comma-separated list of ids.
     */
    public final static String SQL_LAST_SOLD_PRODUCT_FILTER = " AND EXISTS(SELECT 1 FROM tblLastSoldProducts lsp WHERE lsp.OL_Id=[outletId] AND lsp.Product_Id=p.Product_Id AND lsp.LastSoldProductType_Id IN([lastSoldTypes]))";
    /**
     * Same test as the product variant but against tblLastSoldOutlets, so it keeps or drops all
     * rows at once depending on the outlet, not per product.
     */
    public final static String SQL_LAST_SOLD_OUTLET_FILTER = " AND EXISTS(SELECT 1 FROM tblLastSoldOutlets lso WHERE lso.OL_Id=[outletId] AND lso.LastSoldOutletType_Id IN([lastSoldTypes]))";
    /**
     * The first row has id -1, carries a label filled in at run time and priority 1, so it sorts
     * ahead of all real subcategories (priority 2). update turns id -1 into "ProdSubCategory_ID IS
     * NULL" and id 0 into no filter.
     */
    private static final String SQL_SUBCATEGORY = "SELECT -1 FilterIntId, '[NullSubcategories]' FilterValue, 1 priority, '' FilterStringId "
            + "UNION ALL SELECT ProdSubCategory_ID FilterIntId, ProdSubCategoryShortName FilterValue, 2 priority, '' FilterStringId "
            + "FROM tblProductSubCategory ORDER BY priority, ProdSubCategoryShortName COLLATE LOCALIZED ";
    /**
     * Keeps ordered lines whose HLCode, taken either directly or through a mix's component in
     * tblProductDetails, has more than one price in the editing order's pay form price list. It
     * also keeps mix products in the edit copy whose components belong to such an HLCode. Both
     * branches read only lines with Edit = 1.
     */
    public static final String SQL_PRODUCTS_FROM_SAME_ARTICLE_CONDITION = " AND o.Product_Id IS NOT NULL AND (p.HLCode IN (SELECT HLCode FROM (SELECT od.Product_Id, HLCode FROM tblOutletOrderD od INNER JOIN tblProducts p ON od.Product_Id = p.Product_Id WHERE od.Edit = 1 AND p.IsMix = 0 UNION ALL SELECT od.Product_Id, HLCode FROM tblOutletOrderD od INNER JOIN tblProductDetails pd ON od.Product_Id = pd.Product_Id INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id WHERE od.Edit = 1 ) od INNER JOIN tblPriceList pl ON pl.Payform_Id=(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) AND od.Product_Id=pl.Product_Id GROUP BY HLCode HAVING COUNT(DISTINCT pl.Price) > 1)"
            + "OR p.Product_Id IN (SELECT od.Product_Id FROM tblOutletOrderH oh INNER JOIN tblOutletOrderD od ON oh.OrderNo=od.OrderNo INNER JOIN tblProductDetails pd ON od.Product_Id=pd.Product_Id INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id "
            + "WHERE oh.Edit=(SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) AND od.Edit = 1 AND p.HLCode IN (SELECT HLCode FROM (SELECT od.Product_Id, HLCode FROM tblOutletOrderD od INNER JOIN tblProducts p ON od.Product_Id = p.Product_Id WHERE od.Edit = 1 AND p.IsMix = 0 UNION ALL SELECT od.Product_Id, HLCode FROM tblOutletOrderD od INNER JOIN tblProductDetails pd ON od.Product_Id = pd.Product_Id INNER JOIN tblProducts p ON pd.Component_Id = p.Product_Id WHERE od.Edit = 1 ) od INNER JOIN tblPriceList pl ON pl.Payform_Id=(SELECT Payform_Id FROM tblOutletOrderH WHERE Edit = (SELECT p.PrefValue FROM tblPreferences p WHERE p.Pref_Id = -1000) LIMIT 1) AND od.Product_Id=pl.Product_Id GROUP BY HLCode HAVING COUNT(pl.Price) > 1)))";
    public static final String SQL_PRODUCTS_MIX_PRODUCTS_CONDITION =
        " AND o.Product_Id IS NOT NULL AND p.Product_Id IN (" +
            //для элементов смеси возвращаем Product_Id смеси
            "SELECT pd.Product_Id " +
                "FROM tblOutletOrderD odmix " +
                "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                "INNER JOIN tblOutletOrderD od ON pd.Component_Id=od.Product_Id " +
                "WHERE odmix.Edit=1 AND od.Edit=1 AND odmix.Product_qty>0 AND od.Product_qty>0" +
            " UNION " +
            //для элементов смеси возвращаем Component_Id элемента смеси
            "SELECT pd.Component_Id " +
                "FROM tblOutletOrderD odmix " +
                "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                "INNER JOIN tblOutletOrderD od ON pd.Component_Id=od.Product_Id " +
                "WHERE odmix.Edit=1 AND od.Edit=1 AND odmix.Product_qty>0 AND od.Product_qty>0" +
            " UNION " +
            //возвращаем для продуктов с промо - Product_Id смеси, на которые промо найдено, если содержится в заказе
            "SELECT pd.Product_Id " +
                "FROM tblOutletOrderD odmix " +
                "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                "INNER JOIN tblProductPromotion pp ON pd.Component_Id=pp.Product_Id " +
                "INNER JOIN tblOutletOrderD od ON pp.ComponentId=od.Product_Id " +
                "WHERE odmix.Edit=1 AND od.Edit=1 AND odmix.Product_qty>0 AND od.Product_qty>0" +
            " UNION " +
            "SELECT pp.ComponentId " +
                "FROM tblOutletOrderD odmix " +
                "INNER JOIN tblProducts p ON p.IsMix<>0 AND odmix.Product_Id=p.Product_Id " +
                "INNER JOIN tblProductDetails pd ON p.Product_Id=pd.Product_Id " +
                "INNER JOIN tblProductPromotion pp ON pd.Component_Id=pp.Product_Id " +
                "INNER JOIN tblOutletOrderD od ON pp.ComponentId=od.Product_Id " +
                "WHERE odmix.Edit=1 AND od.Edit=1 AND odmix.Product_qty>0 AND od.Product_qty>0 " +
        ")";

    /**
     * Keeps lines whose PromotionPeriodId belongs to the current visit's outlet and whose usage
     * exceeds the limit by more than a threshold read from preference 384, or 0.0 when that
     * preference is absent. Example: used 5+3+2 against DiscountLimit 8 gives 2, which is above 0,
     * so the line is kept.
     */
    private static final String SQL_DISCOUNT_OVERUSED_FILTER = " AND o.PromotionPeriodId IN(SELECT PromotionPeriodId FROM tblPromotionPeriodsData WHERE ol_id=(SELECT ol_id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1) AND (UsedBySalout+UsedByOrders+UsedByMobile-DiscountLimit) > ifnull((SELECT CAST(prefValue AS real) FROM tblPreferences WHERE pref_id=384), 0.0)) ";

    /**
     * Begins with " +" because it is spliced directly after the VAT-inclusive base price inside
     * SQL_CALCULATE_ORDERS_SUM_VAT. It adds the pay-form price of the product's Tare_Id when that
     * tare is an exchange bottle, grossed up with the main product's VAT. ifnull makes it add 0
     * when no such price exists.
     */
    private static final String SQL_TARE_CALCULATE = " + ifnull((SELECT tpl.Price FROM tblProducts tp, tblPriceList tpl WHERE tp.Product_Id=p.Tare_Id"
                                                                + " AND tp.IsExchangeBottle AND tpl.PayForm_Id=h.PayForm_Id AND tpl.Product_Id=tp.Product_Id)"
                                                                + " * (1 + p.VAT / 100), 0) ";

    /**
     * A product passes when any selected UPL lists it through one of four routes. The routes are
     * its own Product_Id with objectType 1, a local mix whose component is listed with objectType
     * 1, its HLCode with objectType 3, or its ProdGroup_Id with objectType 4. [uplFilterItems]
     * appears four times and String.replace fills all of them.
     */
    private static final String SQL_UPL_FILTER_CONDITION = " AND ( p.Product_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 UNION ALL SELECT mixlp.Product_id FROM tblUplProperties up, tblUplPropertiesByItem ui, tblLocalProducts lp, tblLocalProductDetails lpd, tblLocalProducts mixlp WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 AND ui.item_id=lp.Product_Id AND lp.LocalProductCode=lpd.ComponentCode AND lp.Cust_Id=lpd.Cust_Id AND mixlp.Cust_id=lpd.Cust_Id AND lpd.LocalProductCode=mixlp.LocalProductCode ) OR p.HLCode IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=3 ) OR p.ProdGroup_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=4 )) ";

    /**
     * The IsPricingProduct column when pricing is enabled: true for bonus products and for
     * products whose HLCode is covered by a contract template in a zone matching one of the
     * outlet's alternative classification types. [outletId] is filled by the final replacements in
     * update.
     */
    private static final String SQL_PRICING_PRODUCT_EXPRESSION = "p.IsBonuse OR EXISTS(SELECT 1 FROM tblOutletAltClassificationLinks l, tblPRContractZone z, tblPRContractTemplate t WHERE l.Ol_id=[outletId] AND l.OAType_id=z.OAType_id AND z.prctId=t.prctId AND t.HLCode=p.HLCode)";

    /**
     * Replaces [new_selected] when setPromoPrice gets 0: the protected row is stored with promo id
     * -1 and discount 0. The trailing comma is needed because the template continues with "1
     * Protected".
     */
    private static final String SQL_PROMO_ID_EMPTY = "-1 PromoActivities_ID, 0 Discount, ";
    /**
     * Used for any nonzero selection; [selected] becomes that number, so newSelected 2 reads
     * ppp.PromoID_Type2 and ppp.Discount_PromoType2 from tmpProductPromoDiscounts.
     */
    private static final String SQL_PROMO_ID_NOT_EMPTY = "ppp.PromoID_Type[selected] PromoActivities_ID, ppp.Discount_PromoType[selected] Discount, ";

    /**
     * d is the LEFT JOIN to this visit's edited distribution rows in the core subquery, so a NULL
     * Product_Id means no distribution was entered for the product.
     */
    public  static final String sDIST_UNMARKED_EXPRESSIONS = " AND d.Product_Id IS NULL ";
    /**
     * The inner placeholder resolves only because update replaces [productFilter] before
     * [distributionNecessaryExpression]; swapping those two replace calls would leave it literal
     * in the SQL.
     */
    public static final String sNECESSARY_DIST_UNMARKED_EXPRESSIONS = " AND d.Product_Id IS NULL AND [distributionNecessaryExpression] ";
    /**
     * o is the LEFT JOIN to the editable order lines, so this keeps only products already present
     * in the order being edited.
     */
    private static final String sORDERED_EXPRESSIONS = " AND o.Product_Id NOT NULL ";
    /**
     * s is whichever stock join [productStocksQuery] inserted, so with a base order this tests the
     * computed remaining quantity rather than warehouse stock.
     */
    public static final String sORDERED_NON_ZERO_STOCK_FITER = " AND s.Stock != 0 ";

    /**
     * The PLU field must stay last: update drops the final entry with Arrays.copyOf when
     * B_SHOW_PRODUCT_CODE_PLU is off. The ifnull wrappers let NULL local codes and names be
     * searched as empty text.
     */
    private static final String[] sSearchFields = {"p.ProductCode", "p.ProductName", "p.ProductShortName",
            "ifnull(p.LocalProductCode,'')", "ifnull(p.LocalProductName,'')", "ifnull(p.LocalProductShortName,'')",
            "ifnull(p.EANCode,'')", "ifnull(npc.PLU,'')"};

    /**
     * Index 0 is used without the promo engine and yields constants; index 1 reads
     * tmpProductPromoDiscounts. In index 1, priceMode is 1 when the protected edit promo row
     * matches PromoID_Type1 and 2 when it matches PromoID_Type2; for example, a row equal to Type2
     * gives 1*0+2*1 = 2. With no such row it falls back to whether PromoID_Type1 is set, giving 1
     * or 0.
     */
    private static final String[] SQL_PROMO_DISCOUNT_SELECTIONS = new String[] {
            "256 promoDiscount, 256 saleDiscount, 256 contractTermDiscount, 0 priceMode ",
            "ifnull(ppp.Discount_PromoType1, 256) promoDiscount, ifnull(ppp.Discount_PromoType2, 256) saleDiscount, ifnull(ppp.ContractTerm_Discount, 256) contractTermDiscount, ifnull(1*(oodpE.PromoActivities_ID=ifnull(ppp.PromoID_Type1,-2))+2*(oodpE.PromoActivities_ID=ifnull(ppp.PromoID_Type2,-2)), ppp.PromoID_Type1 NOTNULL) priceMode  "};
    /**
     * Must be chosen with the same index as the selections, because those selections use the ppp
     * and oodpE aliases joined here. Rows with promo id -1, which the start-edit queries insert
     * for lines without a promo, also match the join.
     */
    private static final String[] SQL_PROMO_DISCOUNT_SUBQUERY = new String[] {
            "",
            "LEFT JOIN tmpProductPromoDiscounts ppp ON ppp.Product_Id=p.Product_Id LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.Product_Id=p.Product_Id AND oodpE.OrderNo=[orderNo] AND oodpE.Protected=1 AND oodpE.Edit=1 AND (oodpE.PromoActivities_ID=ppp.PromoID_Type1 OR oodpE.PromoActivities_ID=ppp.PromoID_Type2 OR oodpE.PromoActivities_ID = -1) "};

    /**
     * Index 0 prices from the header's pay form price list. Index 1, used when a base order is
     * given, takes each product's price from the saved lines (Edit=0) of the order's BaseOrderNo,
     * so only products of that base order appear.
     */
    private static final String[] SQL_ORDER_LIST_PRICE_LIST_QUERIES = new String[] {
            "INNER JOIN tblPriceList pr ON pr.Payform_Id=oh.Payform_Id AND pr.Product_id=pso.Product_id",
            "INNER JOIN (SELECT Product_Id, Price, Price RealPrice FROM tblOutletOrderD d WHERE OrderNo=(SELECT max(BaseOrderNo) FROM tblOutletOrderH WHERE OrderNo=[orderNo]) AND d.Edit=0) pr ON pr.Product_Id=pso.Product_Id"};

    /**
     * Index 0 is warehouse stock. Index 1 computes stock from the base order: each base line's
     * quantity plus IsReturnable plus the summed quantities of every order pointing at that base
     * order. Those orders use their editable lines when an editable header exists (max(Edit!=0)).
     * Example: a base line of 10 plus related lines totaling -4 gives 6.
     */
    private static final String[] SQL_ORDER_LIST_PRODUCT_STOCK_QUERIES = new String[] {
            "LEFT JOIN tblProductStocks s ON s.W_id=oh.W_id AND s.Product_Id=pso.Product_Id",
            "LEFT JOIN (SELECT bo.Product_Id,bo.Product_QTY+bo.IsReturnable+ifnull(ro.Qty,0) Stock FROM tblOutletOrderD bo LEFT JOIN (SELECT d.Product_Id,sum(d.Product_QTY+d.IsReturnable) Qty FROM (SELECT OrderNo, max(Edit!=0) Edit FROM tblOutletOrderH WHERE BaseOrderNo=[baseOrderNo] GROUP BY OrderNo) h, tblOutletOrderD d WHERE h.OrderNo=d.OrderNo AND h.Edit=d.Edit GROUP BY d.Product_Id) ro ON bo.Product_Id=ro.Product_Id WHERE bo.OrderNo=[baseOrderNo]) s ON s.Product_Id=pso.Product_Id" };

    /**
     * Adds the ProductVisits text column. For each product it builds a '|'-joined list, newest
     * first, with one entry per earlier accessible visit to the same outlet. Each entry is date
     * and time, then distMode, distribution, order, estimate and sell-out values separated by
     * commas, with NULL sums written as 0. Only visits that started before the visit being edited
     * count, capped by [resent_visits_max_rows]. Each source branch is switched on or off by its
     * 1/0 placeholder in the WHERE clause.
     */
    private static final String SQL_CUSTOMER_CARD =
                             "LEFT JOIN (SELECT i.Product_Id Product_Id, i.orderDate orderDate, GROUP_CONCAT(date(i.orderDate)||time(i.beginTime)||','||ifnull(i.distMode, 0)|| ',' ||ifnull(d, 0)|| ',' ||ifnull(o, 0)|| ',' ||ifnull(e, 0)|| ',' ||ifnull(l, 0), '|') ProductVisits "
                           + " FROM ( "
                              + "SELECT dc.Product_Id Product_Id, visits.visitId visitId, visits.distMode distMode, visits.orderDate orderDate, visits.beginTime beginTime, sum(dc.d) d, sum(dc.o) o, sum(dc.l) l, sum(dc.e) e"
                                   + " FROM ( "
                                     + "SELECT CAST(v_id AS INT) visitId, CAST(sign AS INT) distrType, distMode distMode, orderDate, beginTime"
                             + " FROM ( SELECT substr('00000000000000000000'||c.olcard_id, -20, 20) v_id, ''||(DistributionCaptureMode IN(0,3)) sign, DistributionCaptureMode distMode, c.OLCardDate orderDate, c.BeginTime beginTime"
                                       + " FROM tblOutletCardH c INNER JOIN ( SELECT ol_id outletId, OlCard_id visitId, date(OLCardDate)||time(BeginTime) timeStamp FROM tblOutletCardH WHERE Edit = 1 LIMIT 1 ) x"
                                       + " ON date(OLCardDate)||time(BeginTime)<x.timeStamp WHERE Inaccessible = 0 AND Ol_id = x.outletId ORDER BY date(OlCardDate) DESC, time(BeginTime) DESC LIMIT [resent_visits_max_rows] ) )"
                                    + " visits LEFT JOIN ( "
                                       + "SELECT Product_Id Product_Id, OlCard_id OlCard_id, IsPresent d, NULL o, NULL l, NULL e"
                                       + " FROM tblOutletDistribution WHERE [showRecentDistribution]"
                                       + " UNION ALL "
                                       + "SELECT Product_Id Product_Id, OlCard_id OlCard_id, NULL d, od.Product_Qty+od.IsReturnable o, NULL l, NULL e"
                                       + " FROM tblOutletOrderH oh INNER JOIN tblOutletOrderD od ON oh.OrderNo=od.OrderNo WHERE [showRecentOrdering]"
                                       + " UNION ALL "
                                       + "SELECT Product_Id Product_Id, OlCard_id OlCard_id, NULL d, NULL o, Product_Qty l, NULL e"
                                       + " FROM tblLastSalOut WHERE [showRecentLastSalout]"
                                       + " UNION ALL "
                                       + "SELECT Product_Id Product_Id, OlCard_id OlCard_id, NULL d, NULL o, NULL l, Estimate_qty e"
                                       + " FROM tblOutletEstimateOrder WHERE [showRecentEstimate] )"
                                     + " dc ON dc.OlCard_id = visits.visitId"
                            + " GROUP BY dc.Product_Id, visits.visitId ORDER BY visits.orderDate DESC) i GROUP BY i.Product_Id ORDER BY i.orderDate DESC, visitId DESC ) customerCard ON p.Product_Id = customerCard.Product_Id";

    /**
     * Selects one page of products from tmpProductsSortOrder in rowid order, which keeps the order
     * populateSortOrder stored. getCoreSubquery fills [rowidCondition], [rowidSortModifier] and
     * [limit]; all other placeholders stay in the text and are filled by update after this is
     * embedded. Bonus products are always excluded. ProductQty adds IsReturnable to the ordered
     * quantity, and ConsumerUnitId falls back from the line to the alternative unit matching the
     * header and then to 0.
     */
    private static final String SQL_ORDER_LIST_CORE_SUBQUERY =
            "SELECT p.Product_Id Product_Id,coalesce(p.ProductCode, p.ProductCode2, p.LocalProductCode, 0) ProductCode,p.ProductName,p.EANCode, p.ProductShortName"
                                          + ",p.Unit_Id, p.LocalProductShortName,p.LocalProductName,o.Product_QTY + o.IsReturnable ProductQty"
                                          + ",p.IsProductWeight IsProductWeight,pr.Price PriceListPrice,p.VAT VAT,o.Discount,[isPricingProductExpression] IsPricingProduct"
                                          + ",s.Stock ProductStock,p.IsBonuse IsBonus,p.HLCode,coalesce(o.ConsumerUnitId, pcu.ConsumerUnitId, 0) ConsumerUnitId,pso.recQty recQty"
                                          + ",pso.rowid __rowid__,[lastSoldExpression] LastSold,[distributionNecessaryExpression] DistributionNecessary,npc.PLU CodePLU"
                                          + " FROM tmpProductsSortOrder pso, tblProducts p, tblOutletOrderH oh [priceListQuery]"
                                          + " LEFT JOIN tblOutletOrderD o ON o.OrderNo=[orderNo] AND o.Product_Id=pso.Product_Id AND o.Edit!=0"
                                          + " LEFT JOIN tblOutletDistribution d ON d.OlCard_id=oh.OlCard_id AND d.Product_Id=pso.Product_Id AND d.Edit!=0"
                                          + " LEFT JOIN tblProductsByAltConsumerUnits pcu ON pcu.Product_Id=pso.Product_Id AND pcu.ConsumerUnitId=oh.ConsumerUnit"
                                          + " [productStocksQuery]"
                                          + " LEFT JOIN "
                                          + "(SELECT n.Product_Id, n.PLU, ch.OLCard_Id FROM tblOutlets o "
                                          + "LEFT JOIN tblNetworkProductCodes n ON n.Network_id = o.Network_id "
                                          + "LEFT JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id "
                                          + "WHERE ch.Edit = 1) npc "
                                          + "ON npc.Product_Id = p.Product_Id AND npc.OLCard_Id = oh.OLCard_Id"
                                          + " [distributionNecessaryQuery] [pricingSubqueries] [lastSoldQuery]"
                                          + " WHERE [rowidCondition] AND p.IsBonuse=0 AND pso.Product_id=p.Product_id AND oh.OrderNo=[orderNo] AND oh.Edit!=0"
                                          + " [pricingCondition] [productFilter] [baseOrderStocksFilter]"
                                          + " ORDER BY pso.rowid [rowidSortModifier] LIMIT [limit]";

    /**
     * Полный SQL - запрос списка товаров заказа
     */
    private static final String SQL_ORDER_PRODUCT_LIST_L = "SELECT p.Product_Id Product_Id, " // 0
            + "p.ProductCode ProductCode, " // 1
            + "u.UNIT_Name UNIT_Name, " // 2
            + "p.EANCode EANCode, " // 3
            + "(CASE WHEN settings.UseLongNames THEN (CASE WHEN settings.useLocalNames THEN p.LocalProductName ELSE p.ProductName END) ELSE (CASE WHEN settings.useLocalNames THEN p.LocalProductShortName ELSE p.ProductShortName END) END) ProductName, " // 4
            + "ifnull(customerCard.ProductVisits, 'no_data') ProductVisits" // 5, Визиты, в которых есть данный товар
            + ", ifnull(p.ProductQty * settings.returnSign,0) OrderedQty, " // 6, кол-во заказанного товара
            + "p.IsProductWeight IsProductWeight, " // 7
            + "( SELECT CAST(substr(pPrice,1,length(pPrice)-settings.priceDisplayDigitsVal) AS int)||'.'||substr(pPrice,-settings.priceDisplayDigitsVal) FROM ( "
            + "SELECT '000'||CAST( "
            + "CASE WHEN p.BasicUnitQtyCurr=1 AND settings.VatCalcMode THEN round(p.PriceListPrice*(1+p.VAT/100), settings.PricePrecision) "
            + "WHEN p.BasicUnitQtyCurr=1 AND NOT settings.VatCalcMode THEN round(round(p.PriceListPrice, settings.PricePrecision)*(1+p.VAT/100), settings.PricePrecision) "
            + "WHEN p.BasicUnitQtyCurr<>1 AND settings.VatCalcMode THEN round(round(p.PriceListPrice*(1+p.VAT/100), settings.PricePrecision)*p.BasicUnitQtyCurr, settings.PricePrecision) "
            + "WHEN p.BasicUnitQtyCurr<>1 AND NOT settings.VatCalcMode THEN round(round(round(p.PriceListPrice, settings.PricePrecision)*p.BasicUnitQtyCurr, settings.PricePrecision)*(1+p.VAT/100), settings.PricePrecision) "
            + "ELSE 0 END * CAST(substr('10000000000', 1, settings.priceDisplayDigitsVal+1) AS int)+0.5 AS int ) pPrice "
            + ") ) PricePackages, " // 8, цена
            + "p.Discount Discount, " // 9
            + "( SELECT CAST(substr(pPrice,1,length(pPrice)-settings.priceDisplayDigitsVal) AS int)||'.'||substr(pPrice,-settings.priceDisplayDigitsVal) FROM ( "
            + "SELECT '000'||CAST( round(round(round(p.PriceListPrice*(1+p.VAT/100),settings.PricePrecision) "
            + "*(100-p.Discount)*(100-(NOT p.IsPricingProduct OR p.Discount!=0)*settings.Discount)/10000,settings.PricePrecision) "
            + "*((p.BasicUnitQtyCurr=1)+((p.BasicUnitQtyCurr<>1)*p.BasicUnitQtyCurr)), settings.PricePrecision)*CAST(substr('10000000000', 1, settings.priceDisplayDigitsVal+1) AS int)+0.5 AS int) pPrice "
            + ") )  PriceDiscountPackages, " // 10, цена со скидкой
            + "ifnull(p.ProductStock,0) ProductStock, " // 11
            + "p.VAT VAT, " // 12
            + "p.IsBonus IsBonus, " // 13
            + "p.PriceListPrice RealPrice, " // 14
            + "(ifnull(promoStocks.HasNoActiveContractByHLCode, 0) AND p.IsBonus) PricingPromoStockBounded, " // 15
            + "settings.StockAccounting StockAccounting, " // 16
            + "settings.StockNegative StockNegative, " // 17
            + "ifnull(p.ProductQty * settings.returnSign,0) ProductQty, " // 18 редактируемое кол-во
            + "ifnull(ob.BonusOrderedQty,0) BonusOrderedQty, " // 19
            + "p.ConsumerUnitId ConsumerUnitId, " // 20
            + "p.BasicUnitQtyCurr BasicUnitQtyCurr," // 21
            + "coalesce(cu.ConsumerUnitShortName,u.Unit_Name,(SELECT LValue ConsumerUnitShortName FROM tblGlobalLookup WHERE TableName='tblOutletOrderH' AND FieldName='ConsumerUnit' AND LKey=p.ConsumerUnitId)) ConsumerUnitShortName," // 22
            + "cbe.Product_Id IS NOT NULL HasContent," // 23
            + "p.LastSold LastSold," // 24
            + "ifnull((CASE WHEN settings.DistributionMode = 1 AND p.IsProductWeight THEN CAST(d.IsPresent AS int)||'.'||substr('0000'||CAST(d.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(d.IsPresent AS int) END), -1) Distribution," //25
            + "ifnull((CASE WHEN settings.DistributionMode = 1 AND p.IsProductWeight THEN CAST(f.IsPresent AS int)||'.'||substr('0000'||CAST(f.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(f.IsPresent AS int) END), -1) Facing,"+ //26
            "p.DistributionNecessary DistributionNecessary," //27
            + "[recommendedQty] RecommendedQty," //28
            + "ifnull(rd.Value1, 0) O," //29
            + "alpha.Quant_Qty Quant_Qty," //30
            + "p.__rowid__ __rowid__," //31
            + "[analogColumn] analogState," //32
            + "p.CodePLU CodePLU, " //33
            + "[elfa_selections] [promo_discount_selections] [UPL_SORT_ORDER] "
            + "FROM (SELECT m.Product_Id,m.ProductCode,m.ProductName,m.ProductShortName,m.EANCode, "
            + "m.LocalProductShortName,m.LocalProductName,m.ProductQty,m.Unit_Id, "
            + "m.IsProductWeight,m.PriceListPrice,m.VAT,coalesce(m.Discount, dsq.Discount, 0.0) Discount, "
            + "m.IsPricingProduct,m.ProductStock, "
            + "m.IsBonus,m.HLCode,m.ConsumerUnitId,ifnull( CASE WHEN m.IsProductWeight THEN pcu.BasicUnitQty ELSE round(pcu.BasicUnitQty) END, 1 ) BasicUnitQtyCurr, "
            + "m.recQty recQty,m.__rowid__,m.LastSold,m.DistributionNecessary, m.CodePLU CodePLU "
            + "FROM ([coreSubquery]) m "
            + "LEFT JOIN ([discountSubquery]) dsq ON m.Product_id=dsq.Product_id "
            + "LEFT JOIN tblProductsByAltConsumerUnits pcu ON pcu.Product_Id=m.Product_Id AND pcu.ConsumerUnitId=m.ConsumerUnitId AND pcu.ConsumerUnitId!=0 "
            + "ORDER BY m.__rowid__ ) p, "
            + "(SELECT slName.PrefValue UseLongNames, localNames.useLocalNames useLocalNames, c.returnSign returnSign, c.PricePrecision PricePrecision, c.ConsumerUnit ConsumerUnit, c.VatCalcMode VatCalcMode"
            + ", c.Discount Discount, c.StockAccounting StockAccounting, c.StockNegative StockNegative, ch.DistributionMode DistributionMode, ch.VisitId VisitId, ch.Ol_Id Ol_Id, ch.FacingMode FacingMode"
            + ", ifnull((SELECT Value FROM tblMobileModuleUserOptions WHERE Code='NumberOfDigitsAfterCommaInPrices'),0)+2 priceDisplayDigitsVal"
            + " FROM (SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 350) slName"
            + ", (SELECT sum(PrefValue)=2 useLocalNames FROM tblPreferences WHERE Pref_id IN(52,53)) localNames"
            + ", ( SELECT 1-2*(oh.IsReturn!=0) returnSign, pf.PricePrecision PricePrecision, oh.ConsumerUnit ConsumerUnit, oh.VatCalcMode VatCalcMode, oh.Discount Discount"
            + ", w.StockAccounting StockAccounting, w.StockNegative StockNegative "
            + "FROM tblOutletOrderH oh INNER JOIN tblPayForms pf ON oh.PayForm_Id=pf.PayForm_Id INNER JOIN tblWarehouses w ON oh.W_Id=w.W_Id "
            + "WHERE oh.Edit!=0 AND oh.OrderNo=[orderNo] ) c"
            + ", ( SELECT Ol_Id, DistributionCaptureMode DistributionMode, OlCard_id VisitId, FacingCaptureMode FacingMode FROM tblOutletCardH "
            + " WHERE Edit <> 0 ) ch"
            + " LIMIT 1 ) settings "
                + DbPricingJoinStatic.QUERY.getJoinPricing("p")
                + "LEFT JOIN (SELECT ob.BonuseId, ifnull(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty, ob.Qty BonusStock "
                            + "FROM tblOutletBonuses ob "
                            + "LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId "
                            + "WHERE ob.OL_Id=[outletId]) ob ON p.Product_id=ob.BonuseId "
                + "LEFT JOIN tblOutletDistribution d ON settings.DistributionMode != 2 AND d.OlCard_id=settings.VisitId AND d.Product_Id=p.Product_Id AND d.Edit=1 "
                + "LEFT JOIN tblOutletFacing f ON settings.FacingMode != 2 AND f.OlCard_id=settings.VisitId AND f.Product_Id=p.Product_Id AND f.Edit=1 "
                + "LEFT JOIN tmpProductQuants alpha ON alpha.Product_Id=p.Product_Id "
                + "LEFT JOIN tblUnits u ON p.Unit_Id=u.UNIT_Id "
                + "LEFT JOIN tblConsumerUnits cu ON p.ConsumerUnitId=cu.ConsumerUnitId "
                + "LEFT JOIN ("
                    + "SELECT cast(EntityId AS integer) Product_Id FROM tblContentByEntity WHERE EntityTypeId=" + ContentTypes.Products.getValue() + " GROUP BY Product_Id"
                + ") cbe ON cbe.Product_Id=p.Product_Id "
                + "LEFT JOIN tblOrderRecommendData rd ON OrderRecommendType_Id=[OrderRecommendType_Id] AND rd.Ol_Id=settings.OL_Id AND rd.Product_Id=p.Product_Id [promo_discount_subquery] " +
                "[optionalRecommendationForProduct] [elfa_subquery] [uplSortOrderQuery] [customerCard]";

    /**
     * Same network PLU lookup as the npc join inside the core subquery: PLU codes of the network
     * owning the outlet of the visit with Edit = 1.
     */
    public static final String SQL_SELECT_PLU_CODE_BY_OL_ID = "SELECT n.Product_Id, n.PLU, ch.OLCard_Id FROM tblOutlets o " +
            "LEFT JOIN tblNetworkProductCodes n ON n.Network_id = o.Network_id " +
            "LEFT JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id " +
            "WHERE ch.Edit = 1";

    /**
     * Run as one block: create the table if needed, clear it, then insert. Because rows are
     * inserted in ORDER BY order, each rowid becomes the product's list position, which the core
     * subquery pages over. INSERT OR IGNORE on the Product_Id key keeps the first copy when the
     * UNION ALL yields a product twice. [sortOrder] must be empty or end with a comma, since
     * "SortOrder" follows it as the last key.
     */
    private static final String[] SQL_POPULATE_SORT_ORDER = { "CREATE TABLE IF NOT EXISTS tmpProductsSortOrder(Product_Id int NOT NULL primary key, recQty REAL NULL)",
            "DELETE FROM tmpProductsSortOrder",
            "WITH orderInfo AS (SELECT Payform_Id, W_id, BaseOrderNo FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000))"
            + " INSERT OR IGNORE INTO tmpProductsSortOrder SELECT p.Product_Id Product_Id,[recQty] recQty "
            + "FROM tblProducts p,(SELECT l.Product_id FROM orderInfo oi, tblPriceList l WHERE oi.BaseOrderNo IS NULL AND oi.Payform_Id=l.Payform_Id AND l.Price!=0 "
            + "UNION ALL SELECT d.Product_id FROM orderInfo oi, tblOutletOrderD d WHERE oi.BaseOrderNo=d.OrderNo) l [uplSortBySortorderQuery][uplSortByPriorityQuery][lastSoldSortOrderQuery] [optionalRecommendationForProductQuery] "
            + "[productStocksQuery] WHERE l.Product_id=p.Product_id [localProductsFilter]"
            + "ORDER BY [sortOrder] SortOrder" };

    /**
     * The pricing joins from DbPricingJoinStatic for alias p, computed once; update inserts them
     * into the core subquery only when B_PRICING_ENABLED is on.
     */
    private static final String SQL_PRICING_SUBQUERIES = DbPricingJoinStatic.QUERY.getJoinPricing("p");

    /**
     * With pricing on, a row stays only if it is not a pricing product in a return order and
     * either its edited quantity is nonzero or the pricing show clause from DbPricingJoinStatic is
     * nonzero for it.
     */
    private static final String SQL_PRICING_SHOW_PRODUCT_CONDITION_ENABLE = "AND NOT (oh.IsReturn AND IsPricingProduct ) AND (ifnull(o.Product_QTY,0) <> 0 OR ("
            + DbPricingJoinStatic.QUERY.getPricingShowPromoBonusClause("p", "o") + ") <> 0)";

    private static final String SQL_PRICING_SHOW_PRODUCT_CONDITION_DISABLE = " AND p.IsBonuse = 0 ";

    /**
     * Run in this order inside one transaction by startEditOrders for every order of a visit. Step
     * 1 clears old editable lines and step 2 flags stocks for resync. Step 3 copies each
     * unprinted, unpaid header with Edit set to its rank among the visit's saved headers, so saved
     * orders 101, 102 and 105 get Edit 1, 2 and 3. Step 4 copies lines under the new headers with
     * Edit 1. Step 5 rebuilds promo rows and adds a -1 promo row to lines lacking a protected
     * ActionType 0 row. The last steps copy the trace, whose DELETE clears every order's rows.
     */
    private static final String[] SQL_START_ORDER_EDITING_QUERIES = new String[] {
            "DELETE FROM tblOutletOrderD WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH oh WHERE oh.OLCard_Id = [OLCard_Id]) AND Edit!=0",
            "UPDATE tblProductStocks SET SyncStatus=1 WHERE W_Id IN ( SELECT oh.W_id  FROM tblOutletOrderH oh, tblWarehouses w"
                    + " WHERE oh.OLCard_Id = [OLCard_Id] "
                    + " AND oh.W_id=w.W_id AND w.StockAccounting!= 0 AND oh.IsTaxFormPrinted != 1 )  "
                    + "AND Product_id IN( "
                    + " SELECT Product_id FROM tblOutletOrderD WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH oh WHERE oh.OLCard_Id = [OLCard_Id] AND oh.IsTaxFormPrinted != 1) "
                    + " ) ",
            "INSERT INTO tblOutletOrderH (OLCard_Id,OrderNo,OLOrderDate,OrderExecutionDate,PayForm_Id,ResponsiblePerson,Signature,"
                    + "OLOrderAmount,Discount,ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum"
                    + ",TransportCost,W_Id,Operation_Id,Comments,IsReturn,TaxFactureNo,IsLocalProducts,HasUnboundPayments,IsCompleted"
                    + ",PayDate,OrderingTime,Edit,Signature,CustNumber, NextVisitDate, InvestmentId, PayFormType, PComp_Id, PCDistr_id"
                    + ",PromoActivities_ID, IsPromoActivity, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, AgreementId ) "
                    + "SELECT OLCard_Id,oh.OrderNo,OLOrderDate,OrderExecutionDate,PayForm_Id,ResponsiblePerson,Signature,OLOrderAmount,Discount"
                    + ",ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum,TransportCost,W_Id,Operation_Id"
                    + ",Comments,IsReturn,TaxFactureNo,IsLocalProducts,HasUnboundPayments,IsCompleted,PayDate,OrderingTime,"
                    + "(SELECT count(*) FROM tblOutletOrderH ohI WHERE ohI.Edit = 0 AND ohI.OLCard_Id = oh.OLCard_Id AND oh.OrderNo  >= ohI.OrderNo ), "
                    + "(SELECT Signature FROM tblOutletOrderH WHERE OrderNo = oh.OrderNo AND Edit=ifnull((SELECT max(Edit) + 1 FROM tblOutletOrderH WHERE OlCard_id = (SELECT OlCard_id FROM tblOutletOrderH) AND Edit != 0), 1)), CustNumber,"
                    + "NextVisitDate, InvestmentId, PayFormType, PComp_Id, PCDistr_id, PromoActivities_ID, IsPromoActivity, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, AgreementId "
                    + "FROM tblOutletOrderH oh LEFT JOIN " +
                 "(SELECT op.OrderNo, SUM(p.TotalSum + p.VAT_Sum) PayedAmountSum FROM " +
                    "tblOrderPayments op INNER JOIN tblPayments p ON p.PaymentID = op.PaymentID GROUP BY op.OrderNo" +
                    " ) payment ON oh.OrderNo = payment.OrderNo "+
                    "WHERE oh.Edit=0 AND oh.OLCard_Id=[OLCard_Id] " +
                    "AND oh.IsTaxFormPrinted != 1 " +
                    "AND payment.PayedAmountSum IS NULL ",
            "INSERT INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT"
                    + ", Recommend_qty, LocalProductCode,PromotionPeriodId, ConsumerUnitId, Edit, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo"
                    + ", ReturnReasonId) SELECT d.OrderNo, d.Product_Id, d.Price, d.Discount, d.BasePrice, d.IsReturnable, d.Product_qty"
                    + ", d.VAT, d.Recommend_qty, d.LocalProductCode, d.PromotionPeriodId,d.ConsumerUnitId, 1, d.PromoActivities_ID, d.DiscountWithoutPromo, d.BasePriceWithoutPromo, d.QtyWithoutPromo"
                    + ", d.ReturnReasonId FROM tblOutletOrderD d, tblOutletOrderH h "
                    + "LEFT JOIN " +
                    "(SELECT op.OrderNo, SUM(p.TotalSum + p.VAT_Sum) PayedAmountSum FROM " +
                    "tblOrderPayments op INNER JOIN tblPayments p ON p.PaymentID = op.PaymentID GROUP BY op.OrderNo" +
                    " ) payment ON h.OrderNo = payment.OrderNo "+
                    "WHERE OLCard_Id=[OLCard_Id] AND d.Edit=0 AND d.OrderNo=h.OrderNo AND h.Edit!=0 " +
                    "AND h.IsTaxFormPrinted != 1 " +
                    "AND payment.PayedAmountSum IS NULL ",
            "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)",
            "INSERT INTO tblOutletOrderDPromo_E (OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, Edit) SELECT OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, 1 FROM tblOutletOrderDPromo WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)"
                    + " UNION ALL SELECT OrderNo, ActivationOrder, -1, ActionType, PromoActivities_ID, ContractTerm_ID, null, Discount, null, Protected, 1 FROM tblOutletOrderHPromo WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)"
                    + "UNION ALL SELECT od.OrderNo,ifnull((SELECT max(ActivationOrder) FROM tblOutletOrderDPromo p WHERE od.OrderNo=p.OrderNo AND od.Product_Id=p.Product_Id), 0)+1,od.Product_Id,0,-1,NULL,NULL,0.0,NULL,1,1"
                    + " FROM tblOutletOrderD od"
                    + " LEFT JOIN tblOutletOrderDPromo oodp ON od.OrderNo=oodp.OrderNo AND od.Product_Id=oodp.Product_Id AND oodp.ActionType=0 AND oodp.Protected=1"
                    + " WHERE od.OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0) AND od.Edit=1 AND oodp.OrderNo IS NULL",
            "DELETE FROM tblOutletOrderPromoTrace_E",
            "INSERT INTO tblOutletOrderPromoTrace_E (OrderNo, RecNo, Product_Id, Message) SELECT OrderNo, RecNo, Product_Id, Message FROM tblOutletOrderPromoTrace WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OLCard_Id=[OLCard_Id] AND Edit!=0)" };

    /**
     * Single-order version of the start-edit sequence, run in one transaction by
     * startEditDocument. The header copy gets Edit one above the largest nonzero Edit found by its
     * subquery, or 1 when there is none, and the copied lines take that header Edit. The stock
     * flag is set to 0 here instead of 1, and the promo and trace copies are limited to this
     * order.
     */
    private static final String[] SQL_START_DOCUMENT_EDITING_QUERIES = new String[] {
            "DELETE FROM tblOutletOrderD WHERE OrderNo=[orderNo] AND Edit!=0",
            "UPDATE tblProductStocks SET SyncStatus=0 WHERE W_Id=(SELECT oh.W_id FROM tblOutletOrderH oh, tblWarehouses w WHERE oh.OrderNo=[orderNo] AND oh.W_id=w.W_id AND w.StockAccounting!=0)"
                    + " AND Product_id IN(SELECT Product_id FROM tblOutletOrderD WHERE OrderNo=[orderNo])",
            "INSERT INTO tblOutletOrderH (OLCard_Id,OrderNo,OLOrderDate,OrderExecutionDate,PayForm_Id,ResponsiblePerson,Signature,"
                    + "OLOrderAmount,Discount,ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum"
                    + ",TransportCost,W_Id,Operation_Id,Comments,IsReturn,TaxFactureNo,IsLocalProducts,HasUnboundPayments,IsCompleted"
                    + ",PayDate,OrderingTime,Edit,Signature,CustNumber,PComp_Id,NextVisitDate,InvestmentId,PayFormType, PCDistr_id,PromoActivities_ID, IsPromoActivity, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, AgreementId ) "
                    + "SELECT OLCard_Id,OrderNo,OLOrderDate,OrderExecutionDate,PayForm_Id,ResponsiblePerson,Signature,OLOrderAmount,Discount"
                    + ",ConsumerUnit,OLDeliveryAddress,ProxySeries,ProxyNumber,ProxyDate,VatCalcMode,VAT_Sum,TransportCost,W_Id,Operation_Id"
                    + ",Comments,IsReturn,TaxFactureNo,IsLocalProducts,HasUnboundPayments,IsCompleted,PayDate,OrderingTime"
                    + ",ifnull((SELECT max(Edit)+1 FROM tblOutletOrderH WHERE OlCard_id=(SELECT OlCard_id FROM tblOutletOrderH) AND Edit!=0),1), (SELECT Signature FROM tblOutletOrderH"
                    + " WHERE OrderNo = [orderNo] AND Edit=ifnull((SELECT max(Edit) + 1 FROM tblOutletOrderH WHERE OlCard_id = (SELECT OlCard_id FROM tblOutletOrderH) AND Edit != 0), 1)), CustNumber,PComp_Id,NextVisitDate,InvestmentId,PayFormType, PCDistr_id, PromoActivities_ID, IsPromoActivity, BaseOrderNo, DiscountWithoutPromo, AppliedPromoInfo, AgreementId FROM tblOutletOrderH WHERE Edit=0 AND OrderNo=[orderNo] ",
            "INSERT INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT"
                    + ", Recommend_qty, LocalProductCode,PromotionPeriodId, ConsumerUnitId, Edit, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo"
                    + ", ReturnReasonId) SELECT d.OrderNo, d.Product_Id, d.Price, d.Discount, d.BasePrice, d.IsReturnable, d.Product_qty"
                    + ", d.VAT, d.Recommend_qty, d.LocalProductCode,d.PromotionPeriodId, d.ConsumerUnitId, h.Edit, d.PromoActivities_ID, d.DiscountWithoutPromo, d.BasePriceWithoutPromo, d.QtyWithoutPromo"
                    + ", d.ReturnReasonId FROM tblOutletOrderD d, tblOutletOrderH h WHERE d.OrderNo=[orderNo] AND d.Edit=0 AND d.OrderNo=h.OrderNo AND h.Edit!=0",
            "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0)",
            "INSERT INTO tblOutletOrderDPromo_E (OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, Edit) SELECT OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_ID, Price, Discount, OrderedQty, Protected, 1 FROM tblOutletOrderDPromo WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0)"
                    + " UNION ALL SELECT OrderNo, ActivationOrder, -1, ActionType, PromoActivities_ID, ContractTerm_ID, null, Discount, null, Protected, 1 FROM tblOutletOrderHPromo WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0)"
                    + "UNION ALL SELECT od.OrderNo,ifnull((SELECT max(ActivationOrder) FROM tblOutletOrderDPromo p WHERE od.OrderNo=p.OrderNo AND od.Product_Id=p.Product_Id), 0)+1,od.Product_Id,0,-1,NULL,NULL,0.0,NULL,1,1"
                    + " FROM tblOutletOrderD od"
                    + " LEFT JOIN tblOutletOrderDPromo oodp ON od.OrderNo=oodp.OrderNo AND od.Product_Id=oodp.Product_Id AND oodp.ActionType=0 AND oodp.Protected=1"
                    + " WHERE od.OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0) AND od.Edit=1 AND oodp.OrderNo IS NULL",
            "DELETE FROM tblOutletOrderPromoTrace_E WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0)",
            "INSERT INTO tblOutletOrderPromoTrace_E (OrderNo, RecNo, Product_Id, Message) SELECT OrderNo, RecNo, Product_Id, Message FROM tblOutletOrderPromoTrace WHERE OrderNo IN (SELECT OrderNo FROM tblOutletOrderH WHERE OrderNo=[orderNo] AND Edit!=0)" };

    /**
     * Both statements snapshot the order for one print id. The header uses the highest Edit of the
     * order, so an existing editable copy wins over the saved one, and is stamped with the local
     * julianday time and SyncStatus 1. The lines use Edit = max(Edit!=0), which is 1 when any
     * editable header exists and 0 otherwise. [PrintId] sits inside quotes; [OrderNo] is inserted
     * bare.
     */
    private static final String[] sSQL_SAVE_PRINTED_DOCUMENT = {
            "INSERT INTO tblOutletOrderPrintH (OrderNo, PrintId, OLCard_Id, PrintDate, Cust_Id, OrgStructureID, OL_Id, SyncStatus) SELECT o.OrderNo, '[PrintId]', o.OLCard_Id, julianday('now', 'localtime'),"
         + "v.Cust_Id, v.OrgStructureID, v.OL_Id, 1 FROM tblOutletOrderH o, (SELECT max(v.Cust_Id) Cust_Id,max(v.OrgStructureID) OrgStructureID,max(v.OL_Id) OL_Id,max(o.Edit) Edit FROM tblOutletOrderH o, tblOutletCardH v WHERE o.OrderNo=[OrderNo] AND o.OLCard_Id=v.OLCard_Id) v WHERE o.OrderNo=[OrderNo] AND o.Edit=v.Edit",

            "INSERT INTO tblOutletOrderPrintD(OrderNo, PrintId, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT"
         + ", Recommend_qty, LocalProductCode, PromotionPeriodId, ConsumerUnitId, PromoActivities_ID) SELECT OrderNo, '[PrintId]', Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty"
         + ", LocalProductCode, PromotionPeriodId, ConsumerUnitId, PromoActivities_ID FROM tblOutletOrderD WHERE OrderNo=[OrderNo] AND Edit=(SELECT max(Edit!=0) FROM tblOutletOrderH WHERE OrderNo=[OrderNo])" };

    /**
     * Statement 1 upserts the product's protected promo row in the edit promo table. It keeps the
     * ActivationOrder and ActionType of an existing protected promo row, or else uses max+1 and 0.
     * Statement 2 recomputes the editable line's Discount from the protected contract and promo
     * discounts as 100 - (1-c/100)*(1-p/100)*100. Example: contract 10 and promo 5 give 100 -
     * 0.9*0.95*100 = 14.5, and a missing side counts as factor 1. The result is also written to
     * DiscountWithoutPromo.
     */
    private static final String[] SQL_SET_PROMO_PRICE = new String[] {
            "REPLACE INTO tblOutletOrderDPromo_E(OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, Discount, Protected, Edit) SELECT [order_no] OrderNo"
            + ", ifnull(oodpE.ActivationOrder, (SELECT ifnull(max(ActivationOrder), 0) FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Product_Id=[product_id] )+1) ActivationOrder, ppp.Product_Id Product_Id"
            + ", ifnull(oodpE.ActionType, 0) ActionType, [new_selected]1 Protected, 1 Edit"
            + " FROM tmpProductPromoDiscounts ppp LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.Product_Id=ppp.Product_Id AND oodpE.OrderNo=[order_no] AND oodpE.Edit=1 AND oodpE.Protected=1 "
            + "   AND oodpE.PromoActivities_ID IS NOT NULL "
            + " WHERE ppp.Product_Id=[product_id] ",
            "REPLACE INTO tblOutletOrderD(OrderNo, Product_Id, Edit, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT"
            + ", Recommend_qty, LocalProductCode, PromotionPeriodId, ConsumerUnitId, PromoActivities_ID, DiscountWithoutPromo, BasePriceWithoutPromo, QtyWithoutPromo, RealRecommend_qty, ReturnReasonId) "
            + "SELECT ood.OrderNo, ood.Product_Id, ood.Edit, ood.Price, ifnull(oodpE.Discount, 0), ood.BasePrice, ood.IsReturnable, ood.Product_qty, ood.VAT, ood.Recommend_qty"
            + ", ood.LocalProductCode, ood.PromotionPeriodId, ood.ConsumerUnitId, ood.PromoActivities_ID, ifnull(oodpE.Discount, 0), ood.BasePriceWithoutPromo, ood.QtyWithoutPromo, ood.RealRecommend_qty,ood.ReturnReasonId "
            + "FROM tblOutletOrderD ood INNER JOIN "
            + "( SELECT base.OrderNo OrderNo, base.Product_Id Product_Id, 100 - ifnull((1 - contract.Discount/100.0), 1)*ifnull((1 - promo.Discount/100.0), 1)*100 Discount "
            + " FROM (SELECT [order_no] OrderNo, [product_id] Product_Id) base "
            + " LEFT JOIN tblOutletOrderDPromo_E contract ON contract.Protected=1 AND contract.Edit=1 AND contract.ContractTerm_Id IS NOT NULL AND contract.OrderNo=base.OrderNo AND contract.Product_Id=base.Product_Id "
            + " LEFT JOIN tblOutletOrderDPromo_E promo ON promo.Protected=1 AND promo.Edit=1 AND promo.PromoActivities_ID IS NOT NULL AND promo.OrderNo=base.OrderNo AND promo.Product_Id=base.Product_Id )"
            + " oodpE ON oodpE.OrderNo=ood.OrderNo AND oodpE.Product_Id=ood.Product_Id"
            + " WHERE ood.OrderNo=[order_no] AND ood.Product_Id=[product_id] AND ood.Edit=1 " };

    /**
     * Placeholder tokens matching those in SQL_SET_PROMO_PRICE and the contract-term templates;
     * the methods below write the same tokens as literals.
     */
    private static final String SQL_PARAMETER_NEW_SELECTED = "[new_selected]";
    private static final String SQL_PARAMETER_SELECTED = "[selected]";
    private static final String SQL_PARAMETER_ORDER_NO = "[order_no]";
    private static final String SQL_PARAMETER_PRODUCT_ID = "[product_id]";

    /**
     * Refers to the orderInfo CTE, so it is valid only inside SQL_POPULATE_SORT_ORDER[2]. It
     * yields st.Stock from the warehouse when the order has no base order, and otherwise the same
     * base-order remainder as index 1 of SQL_ORDER_LIST_PRODUCT_STOCK_QUERIES.
     */
    private static final String SQL_POPULATE_SORT_ORDER_STOCKS =
            "LEFT JOIN (SELECT s.Product_Id, s.Stock FROM orderInfo oi, tblProductStocks s WHERE oi.BaseOrderNo IS NULL AND oi.W_id=s.W_id UNION ALL SELECT bo.Product_Id,bo.Product_QTY+bo.IsReturnable+ifnull(ro.Qty,0) Stock"
                    + " FROM orderInfo oi, tblOutletOrderD bo LEFT JOIN (SELECT d.Product_Id,sum(d.Product_QTY+d.IsReturnable) Qty"
                    + " FROM (SELECT OrderNo, max(Edit!=0) Edit FROM tblOutletOrderH WHERE BaseOrderNo=(SELECT BaseOrderNo FROM orderInfo) GROUP BY OrderNo) h, tblOutletOrderD d"
                    + " WHERE h.OrderNo=d.OrderNo AND h.Edit=d.Edit GROUP BY d.Product_Id) ro ON bo.Product_Id=ro.Product_Id WHERE oi.BaseOrderNo=bo.OrderNo) st ON st.Product_Id=p.Product_Id ";

    /**
     * Editable headers that have at least one payment, or a printed tax form when preference 528
     * is set to 1; isExistsPaidOrPrintedOrders and getOrdersToSave both run it.
     */
    private static final String SQL_GET_ORDER_TO_SAVE = "SELECT o.OrderNo FROM tblOutletOrderH o LEFT JOIN tblOrderPayments p ON o.OrderNo = p.OrderNo WHERE ((o.IsTaxFormPrinted = 1 AND EXISTS(SELECT 1 from tblPreferences WHERE pref_id = 528 AND PrefValue = 1)) OR p.OrderNo NOTNULL) AND o.Edit <> 0";

    /**
     * Distinct products priced in any active (status 2), non-preorder, unlocked pay form of the
     * company. That pay form must be a base or recommended one, or be linked to the outlet by an
     * active tblOutletPayForms row.
     */
    private static final String SQL_GET_PRODUCTS_FOR_AVAILABLE_PRICE_LISTS_SQL = "SELECT DISTINCT Product_Id FROM tblPriceList pl WHERE pl.PayForm_Id IN ( SELECT pf.PayForm_Id FROM tblPayForms pf WHERE pf.Cust_Id = [Cust_Id] AND pf.status = 2 AND pf.IsPreOrder = 0 AND pf.LockedByHistory = 0 AND ( pf.IsBasePayment OR pf.IsRecommended OR pf.PayForm_Id IN ( SELECT opf.PayForm_Id FROM tblOutletPayForms opf WHERE opf.status = 2 AND opf.Ol_Id = [Ol_Id] )))";

    /**
     * Removes only contract-term rows of one product in the edit promo table; promo rows without a
     * ContractTerm_ID stay.
     */
    private static final String SQL_DELETE_CONTRACT_CONDITIONS = "DELETE FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] AND Product_Id=[product_id] AND ContractTerm_ID IS NOT NULL";

    /**
     * Inserts the product's contract-term row from tmpProductPromoDiscounts with ActionType 1,
     * price 0 and the contract discount. ActivationOrder is the product's current maximum plus 1,
     * or 1 when it has none. The WHERE drops the row when a joined protected edit row already
     * carries a contract term, so running it twice after deleteContractTerms adds just one.
     */
    private static final String SQL_SET_CONTRACT_CONDITIONS = "REPLACE INTO tblOutletOrderDPromo_E(OrderNo, ActivationOrder, Product_Id, ActionType, PromoActivities_ID, ContractTerm_Id, Price, Discount, OrderedQty, Protected, Edit) "
                                                              + "SELECT [order_no] OrderNo, ifnull(last_oodpE.ActivationOrder, 0) + 1 ActivationOrder, ppp.Product_Id Product_Id, 1 ActionType, NULL PromoActivities_ID, ppp.ContractTerm_Id ContractTerm_Id, 0 Price, ppp.ContractTerm_Discount Discount, NULL OrderedQty, 1 Protected, 1 Edit "
                                                              + "FROM tmpProductPromoDiscounts ppp "
                                                              + "LEFT JOIN "

                                                              + "( SELECT Product_Id, max(ActivationOrder) ActivationOrder "
                                                              + "FROM tblOutletOrderDPromo_E WHERE OrderNo=[order_no] GROUP BY OrderNo, Product_Id ) "
                                                              + "last_oodpE ON last_oodpE.Product_Id=ppp.Product_Id "

                                                              + "LEFT JOIN tblOutletOrderDPromo_E oodpE ON oodpE.OrderNo=[order_no] AND oodpE.Product_Id=ppp.Product_Id AND oodpE.Protected=1 AND oodpE.Edit=1 "

                                                                                                          + "WHERE ppp.Product_Id=[product_id] AND ppp.ContractTerm_Id IS NOT NULL AND oodpE.ContractTerm_Id IS NULL ";

    /**
     * RecNo continues per order from the current maximum, starting at 0 for an empty order; the
     * two ? parameters are bound in order to the product id and the message.
     */
    private static final String SQL_LOG_ORDER_PROMO_EVENT = "INSERT INTO tblOutletOrderPromoTrace_E (OrderNo, RecNo, Product_Id, Message) "
                                                        + "SELECT [orderNo], ifnull((SELECT max(RecNo)+1 FROM tblOutletOrderPromoTrace_E WHERE OrderNo=[orderNo]), 0), ?, ?";

    private static final String SQL_SET_DOCUMENT_FORM_PRINTED = "UPDATE tblOutletOrderH SET IsTaxFormPrinted = 1 WHERE OrderNo = [orderNo]";

    /**
     * Returns a list rather than a cursor; the -1 row's label is the localized string from the
     * application context, so this needs the application to be created.
     */
    public static List<ListItemValueModel> getSubcategoryListCursor() {
        Context context = SalesWorksApplication.getContext();
        String sql = SQL_SUBCATEGORY.replace("[NullSubcategories]", context.getString(R.string.label_order_null_subcategories));
        return FiltersDao.get()
                .getListItemValueModels(sql)
                .asList(ListItemValueModel::new);
    }

    /**
     * Возвращает запрос товаров из прайс-листов, доступных для точки
     *
     * @param outletId
     *            - код точки
     * @param custId
     *            - код компании
     * @return - sql - выражение
     */
    public static String getProductsForAvailablePriceLists(long outletId, int custId) {
        // Only builds and logs the SQL text without running it; outletId and custId are inserted
        // as plain numbers.
        final String query = SQL_GET_PRODUCTS_FOR_AVAILABLE_PRICE_LISTS_SQL.replace("[Ol_Id]", String.valueOf(outletId)).replace("[Cust_Id]", String.valueOf(custId));
        Log.d("DbOrdering", query);
        return query;
    }

    /**
     * Convenience overload that reads B_USE_INBEV_PROMO at call time, so a later change of that
     * preference affects only commands built afterwards.
     */
    public static DbProductListCmdL getOrderProductList(long outletId, long orderNo, OrderListFilters filters, boolean distNecessaryValues,
                                                        boolean useRecommended, int sqlType, int rowId, Integer productId, Long baseOrderNo) {
        return getOrderProductList(outletId, orderNo, filters, distNecessaryValues, useRecommended, sqlType, rowId, productId, baseOrderNo,
                Preferences.getObj().B_USE_INBEV_PROMO.get());
    }

    /**
     * The full SQL is built at once in the constructor, from preferences and ProductCache state as
     * they are at this moment.
     */
    public static DbProductListCmdL getOrderProductList(long outletId, long orderNo, OrderListFilters filters, boolean distNecessaryValues,
                                                        boolean useRecommended, int sqlType, int rowId, Integer productId, Long baseOrderNo, boolean useInbevPromo) {
        System.currentTimeMillis();
        return new DbProductListCmdL(outletId, orderNo, filters, distNecessaryValues, useRecommended, sqlType, rowId, productId, baseOrderNo, useInbevPromo);
    }

    /**
     * Команда построения запроса списка товаров заказа
     */
    public static class DbProductListCmdL
            extends FilterSqlCommand {

        /**
         * All SQL building happens in update, so a caller can reuse the instance for another page
         * by calling update again with new arguments.
         */
        public DbProductListCmdL(final long outletId, final long orderNo, OrderListFilters filters, boolean distNecessaryValues, boolean useRecommended, int sqlType,
                                 int rowId, Integer productId, Long baseOrderNo, boolean useInbevPromo) {
            update(outletId, orderNo, filters, distNecessaryValues, useRecommended, sqlType, rowId, productId, baseOrderNo, useInbevPromo);
        }

        /**
         * Runs the stored SQL on every call, with no caching; each call returns a freshly loaded
         * list.
         */
        public List<OrderProductListModel> getItems() {
            return OrderProductDao.get().getOrderProductList(mSqlCmd);
        }

        public String getSqlCmd() {
            return mSqlCmd;
        }

        /**
         * Meant for the single-row command (sqlType 3, limit 1); it returns the first row, or null
         * when the query finds none.
         */
        public OrderProductListModel getOrderProductModel() {
            List<OrderProductListModel> list = OrderProductDao.get().getOrderProductList(mSqlCmd);
            return list.size() > 0 ? list.get(0) : null;
        }

        /**
         * Assembles the filter from the arguments, chooses recommendation, distribution, promo and
         * custom-field fragments, and then fills every placeholder of SQL_ORDER_PRODUCT_LIST_L
         * into mSqlCmd. [orderNo] and [outletId] are replaced last, so fragments inserted earlier
         * that contain them are filled too. baseOrderNo switches the price and stock joins and
         * adds a positive-remainder filter.
         */
        public void update(final long outletId, final long orderNo, OrderListFilters filters, boolean distNecessaryValues, boolean useRecommended, int sqlType, int rowId,
                           Integer productId, Long baseOrderNo, boolean useInbevPromo) {
            System.currentTimeMillis();

            // Первая часть запроса - условие, оно же для default запроса
            StringBuilder productFilter;
            // sqlType 3 fetches one row by rowid, so it skips filters and search text; otherwise
            // the paging would have to respect conditions the exact-row lookup does not need.
            if (sqlType != 3) {
                productFilter = new StringBuilder(getClassifierFilter(filters.getProductInfo()));

                // -1 is the "no subcategory" row from SQL_SUBCATEGORY and maps to IS NULL; 0 means
                // no subcategory filter at all.
                if (filters.getSubCategory() == -1) {
                    productFilter.append(" AND ProdSubCategory_ID IS NULL");
                } else if (filters.getSubCategory() != 0) {
                    productFilter.append(" AND ProdSubCategory_ID=");
                    productFilter.append(filters.getSubCategory());
                }

                // Only positive unit ids filter; 0 or a negative value leaves units unrestricted.
                if (filters.getUnit() > 0) {
                    productFilter.append(" AND p.Unit_id=");
                    productFilter.append(filters.getUnit());
                }

                // The UPL id list from the filters is placed inside IN( ); an empty or null value
                // adds nothing.
                if (!TextUtils.isEmpty(filters.getUpl(orderNo))) {
                    productFilter.append(SQL_UPL_FILTER_CONDITION.replace("[uplFilterItems]", filters.getUpl(orderNo)));
                }

                // Refers to the s stock alias, which with a base order is the computed remainder
                // instead of warehouse stock.
                if (filters.getNonZeroStock()) {
                    productFilter.append(sORDERED_NON_ZERO_STOCK_FITER);
                }
                if (filters.getNegativeStock()) {
                    productFilter.append(" AND s.Stock<0");
                }

                if (filters.getUnmarkedDistribution()) {
                    productFilter.append(sDIST_UNMARKED_EXPRESSIONS);
                }

                // The rules expression is appended as is, so it must begin with its own AND.
                if (!TextUtils.isEmpty(filters.getRulesFilterExpression())) {
                    productFilter.append(filters.getRulesFilterExpression());
                }

                if (filters.getDiscountOverused()) {
                    productFilter.append(SQL_DISCOUNT_OVERUSED_FILTER);
                }

                if (filters.getOrderedProducts()) {
                    productFilter.append(sORDERED_EXPRESSIONS);
                }

                // Example: outlet 7 and types "1,3" give AND EXISTS(... lsp.OL_Id=7 ... IN(1,3)).
                if (!TextUtils.isEmpty(filters.getLastSoldFilter())) {
                    productFilter.append(SQL_LAST_SOLD_PRODUCT_FILTER.replace("[outletId]", Long.toString(outletId)).replace("[lastSoldTypes]", filters.getLastSoldFilter()));
                }

                // Custom and favorites filters are appended after a space and must supply their
                // own connective such as AND.
                if (!TextUtils.isEmpty(filters.getCustomFilter())) {
                    productFilter.append(" ");
                    productFilter.append(filters.getCustomFilter());
                }

                if (!TextUtils.isEmpty(filters.getFavoritesFilter())) {
                    productFilter.append(" ");
                    productFilter.append(filters.getFavoritesFilter());
                }

				// pso.recQty is a real number only when populateSortOrder computed
				// recommendations; when it stored NULL, this test fails for every row.
				if (filters.getShowRecommendedProducts()) {
					productFilter.append(" AND pso.recQty!=0");
				}
                
                // Tree-node filter goes last; getProductFilterQuery always returns at least a
                // space, so the string never ends glued to the next token.
                productFilter.append(getProductFilterQuery(filters.getProductModel()));
            } else {
                productFilter = new StringBuilder();
            }

            // Three cases decide the recommended column. With recommendations off it is 0. When
            // the sort is descending or only recommended products are shown, the value is already
            // stored in pso.recQty. Otherwise the engine's rec subquery is joined here, and an
            // empty subquery falls back to 0.
            String optionalRecommendationForProductQuery;
            String recommendedQty;
            if (useRecommended) {
                if (filters.getRecommededOrderSortType() != eSortType.eDesc && !filters.getShowRecommendedProducts()) {
                    optionalRecommendationForProductQuery = OrderRecommendedEngine.getOptionalRecommendationForProduct();
                    recommendedQty = TextUtils.isEmpty(optionalRecommendationForProductQuery) ? "0" : "ifnull(rec.Qty, 0)";
                } else {
                    optionalRecommendationForProductQuery = "";
                    recommendedQty = "ifnull(p.recQty,0)";
                }
            } else {
                optionalRecommendationForProductQuery = "";
                recommendedQty = "0";
            }

            // The field takes the same StringBuilder object, not a copy, so the search condition
            // appended just below is part of the stored filter too.
            mSqlFilterExpression = productFilter;

            // Example: with the PLU preference off, seven fields are searched; the eighth,
            // npc.PLU, is left out.
            if (sqlType != 3 && !TextUtils.isEmpty(filters.getSearchText())) {
                String fieldsForSearch[] = UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get() ? sSearchFields : Arrays.copyOf(sSearchFields, sSearchFields.length - 1);
                productFilter.append(Utils.genSearchStr(fieldsForSearch, filters.getSearchText()));
            }

            // ProductCache may return null, which turns the last-sold column into 0. For a single
            // product, the commented-out marker in the subquery is swapped for a real condition,
            // for example "AND lsp.Product_Id=42".
            String lastSoldQuery = ProductCache.getLastSoldSubquery();
            if (productId != null && lastSoldQuery != null)
                lastSoldQuery = lastSoldQuery.replace("/*AND lsp.Product_Id=[productId]*/", "AND lsp.Product_Id=" + productId);

            // Версия запроса с сортировкой, из таблицы - сателлита сортировки
            String coreSubquery = getCoreSubquery(sqlType, rowId);

            // Default used only when selective distribution is inactive while both the argument
            // and B_DISTRIBUTION_NECESSARY are on.
            String distrNecessaryColumnValue = "1";
            String distributionNecessaryQuery = "";
            // Без выборочной дистрибуции все товары считаются необходимыми
            if (distNecessaryValues && Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
                // With selective distribution, products missing from the holder's query, or
                // flagged 0 there, get DistributionNecessary 0.
                if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
                    distributionNecessaryQuery = "LEFT JOIN (" + OrderRecommendedParamHolder.getSelectiveDistributionQuery() + ") dn ON p.Product_id=dn.Productid ";
                    distrNecessaryColumnValue = "ifnull(dn.distributionNecessary!=0,0)";
                }
            } else {
                // Reached when the caller asks for no necessity values or the preference is off:
                // every product is marked not necessary.
                distrNecessaryColumnValue = "0";
            }

            // May be null; it then drives both the absent uso join and the constant -1 SortOrder
            // column further down.
            String uplSortBySortorderQuery = ProductCache.getUPLSortBySortorderSubquery();
            String customerCardQuery = SQL_CUSTOMER_CARD;
            // Each history source is turned on or off by a literal 1 or 0 in its WHERE clause.
            // SAVE_VISIT_HISTORY is inserted as the LIMIT on how many earlier visits are read.
            customerCardQuery = customerCardQuery.replace("[showRecentDistribution]", Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get() ? "1" : "0")
                    .replace("[showRecentOrdering]", Preferences.getObj().B_SHOW_LAST_ORDERING.get() ? "1" : "0")

                    .replace("[showRecentLastSalout]", Preferences.getObj().B_SHOW_LAST_SAL_OUT.get() ? "1" : "0")
                    .replace("[showRecentEstimate]", UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get() ? "1" : "0").replace("[resent_visits_max_rows]", UserPrefs.getObj().SAVE_VISIT_HISTORY.get());

            // Selections and subquery use the same index, because the selected columns refer to
            // the ppp and oodpE aliases joined only in index 1.
            String promoDiscountSelections = SQL_PROMO_DISCOUNT_SELECTIONS[useInbevPromo ? 1 : 0];
            String promoDiscountSubquery = SQL_PROMO_DISCOUNT_SUBQUERY[useInbevPromo ? 1 : 0];
            String elfaSelections;
            String elfaSubqueries;

            // The two columns always exist so that the result shape does not change; without
            // custom fields they are empty strings.
            if (UserPrefs.getObj().DISPLAY_PRODUCT_СUSTOM_FIELDS.get()) {
                elfaSelections = "pcft.FValue placementInOutlet, pcf.FValue specialPrice,";
            } else {
                elfaSelections = "'' placementInOutlet, '' specialPrice,";
            }

            if (UserPrefs.getObj().DISPLAY_PRODUCT_СUSTOM_FIELDS.get()) {
                // Joins custom field FS1 for the product only if the visit's outlet is mapped to a
                // UPL whose name starts with the given prefix and whose begin_time falls on the
                // first day of the current local month.
                String placementInOutlet =
                        "LEFT JOIN tblProductsCustomField pcft ON pcft.CustomKey = p.Product_Id "
                        + "AND pcft.FName = 'FS1' AND EXISTS (SELECT 1 FROM tblOutletUPLMap oum "
                        + "INNER JOIN tblUplProperties up ON oum.UPL_Id=up.UPL_Id " +
                        "WHERE oum.OL_Id = (SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1) " +
                        "AND up.UplName LIKE 'Расстановка в ТТ%' " +
                        "AND date(up.begin_time)=date(julianday('now', 'localtime', 'start of month'))) ";
                // Same rule as above for custom field FS2 with its own UPL name prefix; both joins
                // are appended together.
                String specialPrice =  "LEFT JOIN tblProductsCustomField pcf ON pcf.CustomKey = p.Product_Id "
                        + "AND pcf.FName = 'FS2' AND EXISTS (SELECT 1 FROM tblOutletUPLMap oum "
                        + "INNER JOIN tblUplProperties up ON oum.UPL_Id=up.UPL_Id " +
                        "WHERE oum.OL_Id = (SELECT ch.Ol_Id FROM tblOutletCardH ch WHERE ch.Edit=1) " +
                        "AND up.UplName LIKE 'Спец-расценка%' " +
                        "AND date(up.begin_time)=date(julianday('now', 'localtime', 'start of month'))) ";

                elfaSubqueries = placementInOutlet + specialPrice;
            } else {
                elfaSubqueries = "";
            }

            // Полный запрос, формируемый из всех фрагментов
            mSqlCmd = SQL_ORDER_PRODUCT_LIST_L.replace("[coreSubquery]", coreSubquery)
                    .replace("[pricingSubqueries]", Preferences.getObj().B_PRICING_ENABLED.get() ? SQL_PRICING_SUBQUERIES : "")
                    .replace("[pricingCondition]", Preferences.getObj().B_PRICING_ENABLED.get() ? SQL_PRICING_SHOW_PRODUCT_CONDITION_ENABLE : "")
                    .replace("[isPricingProductExpression]", Preferences.getObj().B_PRICING_ENABLED.get() ? SQL_PRICING_PRODUCT_EXPRESSION : "0")
                    .replace("[analogColumn]", Preferences.getObj().B_USE_ANALOGS.get() ? SQL_ANALOGS_COLUMN_EXPRESSION : "-1")
                    .replace("[discountSubquery]", ProductCache.getDiscountSubquery(productId))
                    .replace("[lastSoldExpression]", lastSoldQuery != null ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", lastSoldQuery == null ? "" : lastSoldQuery).replace("[uplSortOrderQuery]", uplSortBySortorderQuery != null ? "LEFT JOIN (" + uplSortBySortorderQuery + ") uso ON p.Product_Id=uso.Product_Id " : "")
                    .replace("[UPL_SORT_ORDER]", uplSortBySortorderQuery != null ? " ,ifnull(uso.PriorityByType, -1) PriorityByType, ifnull(uso.uplSortOrder, -1) SortOrder " : ", -1 SortOrder ")
                    .replace("[productFilter]", FilterHelper.setupGps(productFilter.toString()))
                    .replace("[distributionNecessaryExpression]", distrNecessaryColumnValue)
                    .replace("[distributionNecessaryQuery]", distributionNecessaryQuery).replace("[recommendedQty]", recommendedQty).replace("[optionalRecommendationForProduct]", optionalRecommendationForProductQuery).replace("[customerCard]", customerCardQuery)
                    .replace("[OrderRecommendType_Id]",
                    Preferences.getObj().I_ORDER_RECOMMENDED_TYPE.get().toString())
                    .replace("[productStocksQuery]", SQL_ORDER_LIST_PRODUCT_STOCK_QUERIES[baseOrderNo == null ? 0 : 1])
                    .replace("[baseOrderStocksFilter]", baseOrderNo == null ? "" : "AND (s.Stock-ifnull(o.Product_QTY+o.IsReturnable, 0))>0")
                    .replace("[priceListQuery]", SQL_ORDER_LIST_PRICE_LIST_QUERIES[baseOrderNo == null ? 0 : 1]).replace("[baseOrderNo]", baseOrderNo == null ? "" : baseOrderNo.toString())
                    .replace("[promo_discount_selections]", promoDiscountSelections).replace("[promo_discount_subquery]", promoDiscountSubquery)
                    .replace("[elfa_selections]", elfaSelections).replace("[elfa_subquery]", elfaSubqueries).replace("[outletId]", Long.toString(outletId))
                    .replace("[orderNo]", Long.toString(orderNo));
        }

        /**
         * Returns a page of the core subquery keyed on tmpProductsSortOrder rowids; the outer
         * query re-sorts by __rowid__ ascending, so descending inner halves only decide which rows
         * the LIMIT keeps. Any sqlType not listed leaves the subquery empty.
         */
        private String getCoreSubquery(int sqlType, int rowId) {
            String coreSubquery = "";

            switch (sqlType) {
                // The 200 rows just before rowId; callers that validate SQL pass rowId 0, which
                // gives pso.rowid<0 and so selects no rows.
                case -1: {
                    final String limit = Integer.toString(200);
                    coreSubquery = SQL_ORDER_LIST_CORE_SUBQUERY.replace("[rowidSortModifier]", "DESC").replace("[limit]", limit).replace("[rowidCondition]", "pso.rowid<" + rowId);
                }
                break;

                // Example with rowId 500: up to 100 rows at or before 500 and up to 100 after it,
                // that is rowids 401 to 600 when they are contiguous.
                case 0:
                case 4: {
                    // Страница вокруг заданной строки: предыдущие и следующие записи
                    final String limit = Integer.toString(100);
                    coreSubquery = "SELECT * FROM ("
                            + SQL_ORDER_LIST_CORE_SUBQUERY.replace("[rowidSortModifier]", "DESC").replace("[limit]", limit).replace("[rowidCondition]", "pso.rowid<=" + rowId)
                            + ") UNION ALL SELECT * FROM ("
                            + SQL_ORDER_LIST_CORE_SUBQUERY.replace("[rowidSortModifier]", "ASC").replace("[limit]", limit).replace("[rowidCondition]", " pso.rowid>" + rowId)
                            + ")";
                }
                break;

                // Next page: up to 200 rows after rowId, in ascending order.
                case 1: {
                    final String limit = Integer.toString(200);
                    coreSubquery = SQL_ORDER_LIST_CORE_SUBQUERY.replace("[rowidSortModifier]", "ASC").replace("[limit]", limit).replace("[rowidCondition]", "pso.rowid>" + rowId);
                }
                break;

                // Wide window: up to 501 rows on each side of rowId, combined the same way as
                // cases 0 and 4.
                case 2: {
                    final String limit = Integer.toString(501);
                    coreSubquery = "SELECT * FROM ("
                            + SQL_ORDER_LIST_CORE_SUBQUERY.replace("[rowidSortModifier]", "DESC").replace("[limit]", limit).replace("[rowidCondition]", "pso.rowid<=" + rowId)
                            + ") UNION ALL SELECT * FROM ("
                            + SQL_ORDER_LIST_CORE_SUBQUERY.replace("[rowidSortModifier]", "ASC").replace("[limit]", limit).replace("[rowidCondition]", "pso.rowid>" + rowId)
                            + ")";
                }
                break;

                // Exactly the row at rowId; paired with an empty filter in update, so the row is
                // found even if current filters would hide it.
                case 3: {
                    final String rowIdCondition = "pso.rowid=" + rowId;
                    final String limit = "1";
                    coreSubquery = SQL_ORDER_LIST_CORE_SUBQUERY.replace("[rowidSortModifier]", "ASC").replace("[limit]", limit).replace("[rowidCondition]", rowIdCondition);
                }
                break;
            }
            return coreSubquery;
        }
    }

    /**
     * Rebuilds tmpProductsSortOrder for the editing order, so that row order, and with it rowid,
     * follows the chosen sort keys. It builds one ORDER BY string from stock, last-sold, name or
     * code, UPL and recommendation keys, then runs the three statements of
     * SQL_POPULATE_SORT_ORDER. Assignments with "=" replace the keys gathered so far, while "+="
     * appends to them.
     */
    public static void populateSortOrder(OrderListFilters filters, boolean isRecommendedOrder) {
        System.currentTimeMillis();

        // Boxed Boolean is unboxed in the next line; a null value from the preference would throw
        // there.
        final Boolean sortProductByStock = Preferences.getObj().B_SORT_PRODUCT_BY_STOCK.get();
        // The stock preference sorts by stock by default only while the user has not picked a sort
        // type.
        final boolean sortTypeStockChosen = sortProductByStock && !filters.isSortTypeChosen();
        // The stock join and key are needed either for an explicit stock sort or for that default.
        boolean needSortByStockOrder = !filters.getStockOrderSortType().equals(eSortType.eOff) || sortTypeStockChosen;

        // The stock join refers to the orderInfo CTE and is inserted only when a stock key is
        // used, since st.Stock exists only with it.
        String productStocksQuery = needSortByStockOrder ? SQL_POPULATE_SORT_ORDER_STOCKS : "";

        String sort = "";

        // Используем для сортировки, если только включено в настройках или если выбрана пользовательская сортировка
        String sortByStockQuery = needSortByStockOrder ?
                " st.Stock " + (!filters.getStockOrderSortType().equals(eSortType.eOff) ?
                        filters.getStockOrderSortType().getSqlOperator() : "DESC") + "," : "";

        // Puts stock first unless the stock sort is off and the default does not put it first,
        // which is the case when the preference is off, a sort was chosen, or UPL priority is on.
        // Example: preference on, no user choice, UPL priority off, stock sort off, so stock
        // becomes the first key.
        if (needSortByStockOrder) {
            if (!(filters.getStockOrderSortType().equals(eSortType.eOff) && (!sortProductByStock || filters.isSortTypeChosen() || Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get()))) {
                sort += sortByStockQuery;
            }
        }

        // Products without a last-sold rank get 2147483647, so they sort after all ranked
        // products.
        String lastSoldSortOrderQuery = ProductCache.getLastSoldSortOrderSubquery();
        if (lastSoldSortOrderQuery != null) {
            sort += " ifnull(LastSoldSortOrder, 2147483647),";
            lastSoldSortOrderQuery = "LEFT JOIN (" + lastSoldSortOrderQuery + ")lastSold ON p.Product_Id=lastSold.Product_Id ";
        } else
            lastSoldSortOrderQuery = "";

        // Позиция для сортировки имени товара, если включена и выбрана сортировка по названию
        if (!filters.getProductSortType().equals(eSortType.eOff)) {
            // Chooses the local or regular, full or short name column from the preferences; local
            // names apply only when local coding is 1 and local names are on.
            final String orderByNameField = Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() == 1 && Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get() ?
                    (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get() ? "LocalProductName " : "LocalProductShortName ") :
                    (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get() ? "ProductName " : "ProductShortName ");
            // Assignment rather than append: a name sort discards the stock and last-sold keys
            // gathered above.
            sort = orderByNameField + filters.getProductSortType().getSqlOperator() + ",";
        }

        // Поле для сортировки по коду
        if (!filters.getProductCodeSortType().equals(eSortType.eOff)) {
            // Prefixing "(length(x)=0)" puts empty codes after filled ones in ascending order:
            // code "123" becomes "0123" and an empty code becomes "1".
            final String productCode = (Preferences.getObj().B_SHOW_PRODUCT_CODE.get() && Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get() ? "(length(LocalProductCode)=0)||LocalProductCode " : "(length(ProductCode)=0)||ProductCode ") +
                    filters.getProductCodeSortType().getSqlOperator() + ",";
            // Also an assignment, so a code sort overrides a name sort set just above.
            sort = productCode;
        }

        String uplSortBySortorderQuery = ProductCache.getUPLSortBySortorderSubquery();
        // UPL sort-order keys apply when the subquery exists and either the cache reports a sort
        // order or the user picked a UPL sort; unranked products get Integer.MAX_VALUE.
        if (uplSortBySortorderQuery != null && (ProductCache.hasUPLSortBySortOrder() || !filters.getUplSortType().equals(eSortType.eOff))) {
            sort += " ifnull(uso.PriorityByType, -1) DESC, ifnull(uso.uplSortOrder, " + Integer.MAX_VALUE + "),";
            uplSortBySortorderQuery = "LEFT JOIN (" + uplSortBySortorderQuery + ") uso ON p.Product_Id=uso.Product_Id ";
        } else
            uplSortBySortorderQuery = "";

        String uplSortByPriorityQuery = ProductCache.getUPLSortByPrioritySubquery();
        // Products missing from the priority subquery get priority type 0 and priority 255,
        // placing them after ranked ones.
        if (uplSortByPriorityQuery != null) {
            sort += " ifnull(usp.PriorityByType,0) DESC, ifnull(usp.uplPriority, 255),";
            uplSortByPriorityQuery = "LEFT JOIN (" + uplSortByPriorityQuery + ") usp ON p.Product_Id=usp.Product_Id ";
        } else
            uplSortByPriorityQuery = "";

        // Puts the stock key after the UPL keys when the preference is off or UPL priority is on;
        // the key is an empty string unless a stock sort is needed.
        if (!sortProductByStock || Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get()) {
            sort += sortByStockQuery;
        }

        // Stored into recQty for every product; it stays NULL unless the recommendation subquery
        // below is joined.
        String recQty = "null";
        // Если отключен параметр - нет сортировка/нет рекомендуемых, то нет соответствующего поля в основном запросе
        String optionalRecommendationForProduct = "";

        // Recommendations are stored only for a descending recommended sort or the
        // recommended-only view; the descending sort is placed ahead of every other key.
        if (isRecommendedOrder && (filters.getRecommededOrderSortType() == eSortType.eDesc || filters.getShowRecommendedProducts())) {
            optionalRecommendationForProduct = OrderRecommendedEngine.getOptionalRecommendationForProduct();
            if (!TextUtils.isEmpty(optionalRecommendationForProduct)) {
                if (filters.getRecommededOrderSortType() == eSortType.eDesc)
                    sort = " recQty DESC, " + sort;
                recQty = "ifnull(rec.Qty, 0)";
            }
        }

        // All three statements go in one block, so the table is never left half filled by this
        // call. Local product coding also drops products without a local code.
        MainDbProvider.execBlock(new String[] {SQL_POPULATE_SORT_ORDER[0], SQL_POPULATE_SORT_ORDER[1],
                SQL_POPULATE_SORT_ORDER[2].replace("[recQty]", recQty)
                        .replace("[pricingCondition]", Preferences.getObj().B_PRICING_ENABLED.get() ? "" : SQL_PRICING_SHOW_PRODUCT_CONDITION_DISABLE).replace("[sortOrder]", sort)
                        .replace("[uplSortBySortorderQuery]", uplSortBySortorderQuery).replace("[uplSortByPriorityQuery]", uplSortByPriorityQuery)
                        .replace("[lastSoldSortOrderQuery]", lastSoldSortOrderQuery).replace("[optionalRecommendationForProductQuery]", optionalRecommendationForProduct) // Optional
                        .replace("[productStocksQuery]", productStocksQuery) // Optional
                        .replace("[localProductsFilter]", Preferences.getObj().I_USE_LOCAL_PRODUCT_CODING.get() != 0 ? "AND p.localProductCode IS NOT NULL " : "")});
    }

    /**
     * Returns statements without running them. The amount recalculation for all listed orders
     * comes first, then each order's own save statements, then bonus, manufacture-date and
     * recommendation work-set statements. Example: orders 101 and 102 give the condition
     * "h.OrderNo in (101, 102)".
     */
    public static List<String> saveOrder(List<Long> orderNos) {
        List<String> queries = new ArrayList<>();
        queries.add(getCancelVisitUpdateOrdersAmountQuery(StringUtils.join(orderNos, ", ")));
        for (Long orderNo : orderNos) {
            queries.addAll(DbOrders.saveQueries(orderNo));
        }
        queries.addAll(DbPricingBonusOrdering.saveWorkingSetQueries());
        queries.addAll(DBProductsOrdered.finalSaveManufactureDatesQueries());

        queries.addAll(OutletRecommendWorksetOperations.getCancelVisitSaveQueries());

        return queries;
    }

    /**
     * Reads the first column of every row; an empty result or a null cursor gives an empty list,
     * and try-with-resources closes the cursor.
     */
    public static List<Long> getOrdersToSave() {
        List<Long> result = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(SQL_GET_ORDER_TO_SAVE)) {
            if (cursor != null && cursor.moveToFirst())
                do {
                    result.add(cursor.getLong(0));
                } while (cursor.moveToNext());
        }
        return result;
    }

    /**
     * Same query as getOrdersToSave, reduced to whether any row exists.
     */
    public static boolean isExistsPaidOrPrintedOrders() {
        return MainDbProvider.hasRows(SQL_GET_ORDER_TO_SAVE);
    }

    /**
     * Both snapshot statements run in one block; printId is placed inside quotes and orderNo
     * unquoted, so orderNo must be a numeric string.
     */
    public static void savePrintedDocument(String orderNo, String printId) {
        MainDbProvider.execBlock(new String[] {sSQL_SAVE_PRINTED_DOCUMENT[0].replace("[OrderNo]", orderNo).replace("[PrintId]", printId),
                sSQL_SAVE_PRINTED_DOCUMENT[1].replace("[OrderNo]", orderNo).replace("[PrintId]", printId)});
    }

    /**
     * Long.MAX_VALUE marks a tree level as unset. Example: category 5 with the rest unset gives "
     * AND ProdCategory_Id = 5 ".
     */
    private static String getProductFilterQuery(final ProductTreeListModel productFilter) {
        StringBuilder builder = new StringBuilder();

        if (productFilter != null) {
            if (productFilter.categoryId != Long.MAX_VALUE) {
                builder.append(" AND ProdCategory_Id = ").append(productFilter.categoryId);
            }
            if (productFilter.groupId != Long.MAX_VALUE) {
                builder.append(" AND ProdGroup_Id = ").append(productFilter.groupId);
            }
            if (productFilter.typeId != Long.MAX_VALUE) {
                builder.append(" AND ProductType_Id = ").append(productFilter.typeId);
            }
        }

        return builder.append(" ").toString();
    }

    /**
     * Joins the selected lists with OR inside one parenthesis opened by whichever list comes
     * first. Example: categories [1,2] and types [7] give " AND (ProdCategory_Id IN (1,2)  OR
     * ProductType_Id IN (7) ) ". Null lists are skipped, and an all-null model yields an empty
     * string.
     */
    private static String getClassifierFilter(final ProductFiltersTreeAdapter.ProductInfoModel productFilter) {
        final StringBuilder builder = new StringBuilder();
        if (productFilter != null) {
            if (productFilter.categories != null) {
                builder.append(" AND (ProdCategory_Id IN (").append(TextUtils.join(",", productFilter.categories)).append(") ");

            }

            if (productFilter.groups != null) {
                // Opens the parenthesis itself only when no category list did.
                builder.append(productFilter.categories != null ? " OR " : " AND (").append(" ProdGroup_Id IN (").append(TextUtils.join(",", productFilter.groups)).append(") ");
            }

            if (productFilter.types != null) {
                // Opens the parenthesis only when neither categories nor groups were given.
                builder.append((productFilter.categories == null && productFilter.groups == null) ? " AND (" : " OR ").append(" ProductType_Id IN (").append(TextUtils.join(",", productFilter.types))
                        .append(") ");
            }

            // Closes the parenthesis exactly when one was opened above.
            if (productFilter.categories != null || productFilter.groups != null || productFilter.types != null) {
                builder.append(") ");
            }
        }

        return builder.toString();
    }

    /**
     * Builds the list command for the "before rowid 0" page, which selects no rows, and has
     * MainDbProvider check that the resulting SQL is valid.
     */
    public static boolean validateProductListQuery(long outletId, long orderNo, OrderListFilters filters, boolean needDistributionNecessary, boolean isRecommendedOrder, Long baseOrderNo) {
        boolean useInbevPromo = Preferences.getObj().B_USE_INBEV_PROMO.get();
        return MainDbProvider.validateSql(new DbProductListCmdL(outletId, orderNo, filters, needDistributionNecessary, isRecommendedOrder, -1, 0, null, baseOrderNo, useInbevPromo)
                .getSqlCommand());
    }

    /**
     * Returns only the filter part, which includes the search condition because the command shares
     * one StringBuilder for both.
     */
    public static String makeFavoriteFilterSQL(long outletId, long orderNo, OrderListFilters filters, boolean needDistributionNecessary, boolean isRecommendedOrder, Long baseOrderNo) {
        boolean useInbevPromo = Preferences.getObj().B_USE_INBEV_PROMO.get();
        DbProductListCmdL dbProductListCmdL = new DbProductListCmdL(outletId, orderNo, filters, needDistributionNecessary, isRecommendedOrder, -1, 0, null, baseOrderNo, useInbevPromo);
        return dbProductListCmdL.getSqlFilter().toString();
    }

    /**
     * Возвращает запрос пересчёта и сохранения сумм редактируемых заказов
     */
    public static String getUpdateOrdersAmountQuery() {
        String sqlTareCalculate = " ";
        // The tare price enters totals only when both the tare-in-summary and auto-package
        // preferences are on; otherwise a single space keeps the expression valid.
        if (Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()) {
            sqlTareCalculate = SQL_TARE_CALCULATE;
        }

        // An empty [condition] recalculates every order that has editable lines.
        return SQL_CALCULATE_ORDERS_SUM_VAT.replace("[condition]", "").replace("[tare_calculate]", sqlTareCalculate);
    }

    /**
     * Возвращает запрос пересчёта и сохранения сумм указанных заказов
     *
     * @param cancelVisitOrderNos
     *            - список номеров заказов через запятую, по которым должна быть произведена операция
     */
    public static String getCancelVisitUpdateOrdersAmountQuery(final String cancelVisitOrderNos) {
        String sqlTareCalculate = " ";
        if (Preferences.getObj().B_USE_TARE_PRICE_IN_SUMMARY_VALUE.get() && Preferences.getObj().B_AUTO_PACKAGE_SUPPORT.get()) {
            sqlTareCalculate = SQL_TARE_CALCULATE;
        }

        // cancelVisitOrderNos is placed raw inside IN( ), for example "101, 102".
        return SQL_CALCULATE_ORDERS_SUM_VAT.replace("[condition]", "AND h.OrderNo in (" + cancelVisitOrderNos + ") ").replace("[tare_calculate]", sqlTareCalculate);
    }

    public static List<ListItemValueModel> getUnitList() {
        return FiltersDao.get()
                .getListItemValueModels(SQL_UNITS)
                .asList(ListItemValueModel::new);
    }

    /**
     * Ордер существующий и имеет номенклатуру в заказе
     */
    public static boolean hasOrders(long orderNo) {
        // Example: order 101 with at least one editable line gives 1, so the method returns true.
        final String sql = SQL_HAS_ORDRDERS.replace("[OrderNo]", Long.toString(orderNo));
        return MainDbProvider.queryForLong(sql) > 0;
    }

    /**
     * All start-edit statements share one transaction so a failure leaves no half-made copies;
     * their order matters because later inserts select headers with Edit != 0 created by earlier
     * ones.
     */
    public static void startEditOrders(final long OLCard_Id) {
        MainDbProvider.runInTransaction(() -> {
            for (String sql : SQL_START_ORDER_EDITING_QUERIES) {
                MainDbProvider.execSQL(sql.replace("[OLCard_Id]", Long.toString(OLCard_Id)));
            }
        });
    }

    /**
     * Same transaction and ordering rules as startEditOrders, limited to one order number.
     */
    public static void startEditDocument(final long orderNo) {
        MainDbProvider.runInTransaction(() -> {
            for (String sql : SQL_START_DOCUMENT_EDITING_QUERIES) {
                MainDbProvider.execSQL(sql.replace("[orderNo]", Long.toString(orderNo)));
            }
        });
    }

    public static void initTempDataForOrdering(final long visitId) {
        // Prepares the parameter holder and product cache whose subqueries populateSortOrder and
        // the list command read, then creates distribution data and the promo engine's working
        // tables for the visit.
        OrderRecommendedParamHolder.init(visitId);
        ProductCache.init(visitId, true);
        OrderRecommendedEngine.makeFakeDistribution();
        // the promo engine's working tables (products by promo item, promo discounts) of the order
        DbOrderPromo.initEngine(visitId);
    }

    public static void setDocumentFormPrinted(final long orderNo) {
        // Marks every header row of the order, saved and editable alike, since only OrderNo is
        // matched.
        final String sql = SQL_SET_DOCUMENT_FORM_PRINTED.replace("[orderNo]", String.valueOf(orderNo));
        MainDbProvider.execSQL(sql);
    }

    /**
     * Runs both promo statements in one block, first the promo row and then the line discount,
     * because statement 2 reads the row statement 1 wrote. Example: newSelected 1 stores
     * ppp.PromoID_Type1 and ppp.Discount_PromoType1, and 0 stores -1 and 0.
     */
    public static void setPromoPrice(long orderNo, int productId, int newSelected) {
        MainDbProvider.execBlock(new String[] {SQL_SET_PROMO_PRICE[0].replace("[order_no]", String.valueOf(orderNo)).replace("[product_id]", String.valueOf(productId)).replace("[new_selected]",
                newSelected == 0 ? SQL_PROMO_ID_EMPTY : SQL_PROMO_ID_NOT_EMPTY).replace("[selected]", String.valueOf(newSelected)),
                SQL_SET_PROMO_PRICE[1].replace("[order_no]", String.valueOf(orderNo)).replace("[product_id]", String.valueOf(productId))});
        DbOrdering.logPromoEvent(Event.PromoEasyPricing, "setPromoPrice(newSelected=" + newSelected + ")", orderNo, productId);
    }

    /**
     * Contract rows are always removed first and re-added unless priceMode is 2, the value
     * SQL_PROMO_DISCOUNT_SELECTIONS reports when the Type2 promo is selected.
     */
    public static void updateContractTerms(long orderNo, int productId, int priceMode) {
        // Удаление старых скидок по контрактным условиям
        DbOrdering.deleteContractTerms(orderNo, productId);

        // Добавление скидки по контрактным условиям
        if (priceMode != 2) {
            DbOrdering.setContractTerms(orderNo, productId);
        }

        DbOrdering.logPromoEvent(Event.PromoEasyPricing, "updateContractTerms(priceMode=" + priceMode + ")", orderNo, productId);
    }

    /**
     * Only inserts; callers wanting one contract row per product call deleteContractTerms first,
     * as updateContractTerms does.
     */
    public static void setContractTerms(long orderNo, int productId) {
        MainDbProvider.execSQL(SQL_SET_CONTRACT_CONDITIONS.replace("[order_no]", String.valueOf(orderNo)).replace("[product_id]", String.valueOf(productId)));
    }

    public static void deleteContractTerms(final long orderNo, final int productId) {
        MainDbProvider.execSQL(SQL_DELETE_CONTRACT_CONDITIONS.replace("[order_no]", String.valueOf(orderNo)).replace("[product_id]", String.valueOf(productId)));
    }

    /**
     * Logs an order-level event with a NULL product id.
     */
    public static void logPromoEvent(Event event, String message, long orderNo) {
        logPromoEvent(event, message, orderNo, null);
    }

    public static void logPromoEvent(Event event, String message, long orderNo, Integer productId) {
        // Nothing is written or logged unless B_INBEV_PROMO_ACTIVATED is on.
        if (Preferences.getObj().B_INBEV_PROMO_ACTIVATED.get()) {
            // productId may be null and is bound as a parameter, so the trace row then stores
            // NULL; the message is bound too, so quotes in it need no escaping.
            MainDbProvider.execSQL(SQL_LOG_ORDER_PROMO_EVENT.replace("[orderNo]", String.valueOf(orderNo)), productId, message);
            Logger.log(event, Activity.Info, "OrderNo=" + orderNo + ", Product_Id=" + (productId == null ? "null" : String.valueOf(productId)) + " -- " + message);
        }
    }
}
