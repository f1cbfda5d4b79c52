/*
 * Manages a pre-order draft for the outlet card being edited, using the edit tables
 * tblPreOrderH_E/tblPreOrderD_E as a scratch copy of the persistent tblPreOrderH/tblPreOrderD. The
 * usual sequence is: initPreOrderData seeds the draft, setPreOrderedQty, updatePreOrderPayForm and
 * updatePreOrderComment edit it, and the save or cancel query lists either copy it back or drop
 * it. PreOrderListCmd and PreOrderListTotal build SQL text from placeholder templates for list
 * screens. fillPreOrderedQuantities turns the not-yet-ordered part of the draft into lines of an
 * edited order, adjusting warehouse stocks around the insert. All SQL is built by plain string
 * replacement of bracketed placeholders.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.pre_order.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrder;
import com.solroren.dbProviders.mainDb.visit.navigation.ordering.pre_order.PreOrderDao;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.ordering.analogs.db.DbAnalogs;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.visit.navigation.ordering.pre_order.PreOrderFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class DbPreOrder {

    /**
     * Two statements run in this order because the second reads PreOrder_Id from the header the
     * first creates. The first inserts a header only when none exists for the edited outlet card.
     * It takes values from an existing persistent pre-order of that card, or else defaults: the
     * new GUID, today's local date, an empty comment and the eligible pay form with the lowest id.
     * The pay form must be a pre-order one that is either base or linked to the outlet. The second
     * copies that pre-order's persisted lines and skips products already present in the draft.
     */
    private static final String SQL_INIT_PRE_ORDER_DATA[] = {
            /*
            ** Create pre-order header, if it does not exists
            ** All fields are copied from the tblPreOrderH only for the first PayForm of the corresponding outlet
            */
            "INSERT INTO tblPreOrderH_E (PreOrder_Id, OLCard_Id, PayForm_id, Comments, Date, Status, Edit)" +
            " SELECT ifnull(h.PreOrder_Id, '[newPreOrderId]')" +
                  ",ifnull(h.OLCard_Id, v.OLCard_Id)" +
                  ",ifnull(h.PayForm_id, pf.PayForm_id)" +
                  ",ifnull(h.Comments, '')" +
                  ",ifnull(h.Date, julianday('now','localtime','start of day'))" +
                  ",2 Status" +
                  ",1 Edit" +
            " FROM tblOutletCardH v,tblPayForms pf" +
            " LEFT JOIN tblPreOrderH h ON h.OLCard_Id=v.OLCard_Id" +
            " WHERE v.Edit!=0" +
            " AND NOT EXISTS(SELECT 1 FROM tblPreOrderH_E WHERE OLCard_Id=v.OLCard_Id)" +
            " AND pf.IsPreOrder <> 0 AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.Ol_Id = v.Ol_Id))" +
            " ORDER BY pf.PayForm_id" +
            " LIMIT 1",

            // Copy the corresponding pre-ordered quantities
            "INSERT INTO tblPreOrderD_E (PreOrder_Id, Product_Id, PreQty, Price, Status)" +
            " SELECT PreOrder_Id, Product_Id, PreQty, Price, Status" +
            " FROM tblPreOrderD d" +
            " WHERE PreOrder_Id=(SELECT PreOrder_Id FROM tblPreOrderH_E LIMIT 1)" +
            " AND NOT EXISTS(SELECT 1 FROM tblPreOrderD_E e WHERE e.PreOrder_Id=d.PreOrder_Id AND e.Product_Id=d.Product_Id)"

    };
    /**
     * Has no WHERE clause, so it relies on the draft header table holding the single header of the
     * current draft.
     */
    private static final String SQL_GET_CURRENT_PRE_ORDER_ID = "SELECT PreOrder_Id FROM tblPreOrderH_E";

    /**
     * Product list template for the pre-order screen. Bracketed tokens are replaced in
     * PreOrderListCmd.update, and the singleProductFilter comment is swapped in by getItem.
     * useLocalNames is true only when preference ids 52 and 53 both equal '1'. Tare products pass
     * the WHERE only when noAutoPackMode is 1, because the sum (p.IsTare=0)+noAutoPackMode is then
     * non-zero. For weighed products Quantity is formatted with three decimals: PreQty 2.5 gives 2
     * and substr('0000'||2500,-3,3)='500', so "2.500". Other products are truncated to an integer.
     */
    private static final String SQL_PRE_ORDER_LIST = "SELECT p.Product_Id ID, (CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END) OutProductName," +
            "CASE WHEN pf.VatCalcMode = 1 THEN ROUND(ROUND(pl.Price * (1 + p.VAT / 100), pf.PricePrecision), 2) ELSE pl.Price END Price, " +
            "CASE WHEN p.isProductWeight THEN CAST(ifnull(d.PreQty, 0) AS int)||'.'||substr('0000'||CAST(ifnull(d.PreQty, 0)*1000+0.5 AS int),-3,3) ELSE ''||CAST(ifnull(d.PreQty, 0) AS int) END Quantity," +
            "ifnull(u.UNIT_Name,'') Units, ifnull(p.ProductCode,'') ProductCode, ifnull(p.EANCode, '-') EANCode, CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume, " +
            "[recommendedQty] Recommend_qty, [uplSortOrder] " +
            "FROM tblPriceList pl, tblPayForms pf, tblPreOrderH_E h, " +
            "(SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames,max(pref_id=19 AND prefValue='0') noAutoPackMode FROM tblPreferences WHERE Pref_id IN(19,52,53,350)) x " +
            "INNER JOIN tblProducts p ON p.Product_Id=pl.Product_Id [uplSortOrderQuery] " +
            "LEFT JOIN tblUnits u ON u.Unit_Id=p.Unit_Id [orderRecommendSubquery]" +
            "LEFT JOIN tblPreOrderD_E d ON d.PreOrder_Id=h.PreOrder_Id AND d.Product_Id=pl.Product_Id " +
            "LEFT JOIN tblOutletOrderD ood ON ood.Product_Id = pl.Product_Id AND ood.Edit = 1 " +
            "WHERE /*[singleProductFilter]*/ pl.PayForm_Id=h.PayForm_Id AND pl.PayForm_Id = pf.PayForm_Id AND p.IsBonuse=0 AND (p.IsTare=0)+x.noAutoPackMode [$$filter$$] [search] " +
            "ORDER BY [sortOrder] p.SortOrder ASC";

    public static final String PRODUCT_NAME_COLUMN = "p.ProductShortName COLLATE LOCALIZED ";
    /**
     * Lists the outlet's eligible pre-order pay forms. isSelected is 1 for the pay form currently
     * set on the draft header, because only that one matches the LEFT JOIN.
     */
    private static final String SQL_GET_PRE_ORDER_PAY_FORM_LIST =
            "SELECT pf.PayForm_Id ID,pf.PayFormName Value, ifnull(poh.PayForm_id, 0) > 0 isSelected " +
                    "FROM tblPayForms pf " +
                    "LEFT JOIN tblPreOrderH_E poh ON poh.PayForm_id = pf.PayForm_Id " +
                    "WHERE pf.IsPreOrder <> 0 AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.OL_Id = [outletId])) ORDER BY pf.PayForm_id ";

    /**
     * The steps depend on their order. The first moves the draft header to the new pay form. The
     * second deletes lines whose product has no price under it. The third re-prices the surviving
     * lines from the new pay form's price list.
     */
    private static final String SQL_PRE_ORDER_UPDATE_PAY_FORM[] = {
            "UPDATE tblPreOrderH_E SET PayForm_id = [newPayFormId]",
            "DELETE FROM tblPreOrderD_E WHERE NOT EXISTS(SELECT 1 FROM tblPriceList WHERE PayForm_Id=[newPayFormId] AND Product_id=tblPreOrderD_E.Product_id)",
            "REPLACE INTO tblPreOrderD_E (PreOrder_Id, Product_Id, PreQty, Price, Status)" +
            " SELECT d.PreOrder_Id, d.Product_Id, d.PreQty, pl.Price, d.Status" +
            " FROM tblPreOrderD_E d, tblPriceList pl" +
            " WHERE pl.PayForm_Id=[newPayFormId] AND d.Product_id=pl.Product_id"
    };

    /**
     * myOrderD collects every edited order line (Edit!=0). It also adds lines of placed orders of
     * the edited outlet card that have no edited header copy, and those are relabelled Edit 1. The
     * main query lists draft lines whose PreQty still exceeds the ordered sum of
     * Product_qty+IsReturnable. Quantity is the integer remainder, for example PreQty 10 with 4
     * ordered gives 6. When VatCalcMode is 1, the price has VAT added and is rounded to
     * PricePrecision and then to 2 decimals: price 10 with VAT 20 gives 12.
     */
    private static final String SQL_PRE_ORDER_TOTAL_LIST =
            "WITH myOrderD AS (" +
            "SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit FROM tblOutletOrderD WHERE Edit!=0" +
            " UNION ALL SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, 1 FROM tblOutletOrderD" +
            " WHERE OrderNo IN(SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)) AND Edit=0) " +
            "SELECT" +
            " o.Product_id ID" +
            ",CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END ELSE CASE WHEN useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END END OutProductName," +
            "CASE WHEN pf.VatCalcMode = 1 THEN ROUND(ROUND(o.Price * (1 + p.VAT / 100), pf.PricePrecision), 2) ELSE o.Price END Price, " +
            "CAST (o.PreQty-ifnull(d.OrderedQty,0) AS INT) Quantity," +
            "ifnull(u.UNIT_Name,'') Units, ifnull(p.ProductCode,'') ProductCode, ifnull(p.EANCode, '-') EANCode, CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume, ifnull(d.Recommend_qty, 0.0) Recommend_qty" +
            " FROM tblPreOrderD_E o, tblPayForms pf, tblPreOrderH_E h, tblProducts p," +
            " (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) x" +
            " LEFT JOIN tblUnits u ON u.Unit_Id=p.Unit_Id" +
            " LEFT JOIN (SELECT d.Product_Id,SUM(d.Product_qty+d.IsReturnable) OrderedQty, sum(d.Recommend_qty) Recommend_qty FROM myOrderD d WHERE d.Edit!=0 GROUP BY d.Product_Id) d ON o.Product_Id=d.Product_Id" +
            " WHERE o.PreOrder_Id=h.PreOrder_Id AND h.PayForm_Id = pf.PayForm_Id AND o.Product_id=p.Product_id AND o.PreQty>ifnull(d.OrderedQty,0) [checkRuleFilter] [search] ORDER BY [sortOrder] p.SortOrder ASC ";

    /**
     * Uses the same myOrderD rows and remainder rule as the total list, and yields exactly one
     * row. SQLite total() returns 0.0 rather than NULL when no draft line is left unordered.
     * unorderedSum rounds each remainder times price to the pay form's PricePrecision before
     * adding.
     */
    private static final String SQL_PRE_ORDER_TOTALS =
            "WITH myOrderD AS (" +
            "SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit FROM tblOutletOrderD WHERE Edit!=0" +
            " UNION ALL SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, 1 FROM tblOutletOrderD" +
            " WHERE OrderNo IN(SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)) AND Edit=0) " +
            "SELECT (SELECT COUNT(DISTINCT OrderNo) FROM myOrderD WHERE Edit!=0) orderCount,total(o.PreQty-ifnull(d.OrderedQty,0)) unorderedQty,total(round((o.PreQty-ifnull(d.OrderedQty,0))*o.Price, pf.PricePrecision)) unorderedSum" +
            " FROM tblPreOrderD_E o, tblPreOrderH_E h, tblPayForms pf" +
            " LEFT JOIN (SELECT d.Product_Id,SUM(d.Product_qty+d.IsReturnable) OrderedQty FROM myOrderD d WHERE d.Edit!=0 GROUP BY d.Product_Id) d ON o.Product_Id=d.Product_Id" +
            " WHERE o.PreQty>ifnull(d.OrderedQty,0) AND o.PreOrder_Id=h.PreOrder_Id AND h.PayForm_Id=pf.PayForm_Id";

    /**
     * [sign] becomes + or -, which adds or subtracts the order's edited line quantities to or from
     * the stock rows of its warehouse. Only warehouses with stockAccounting take part. Missing
     * stock rows start from 0, and rewritten rows get SyncStatus 1.
     */
    private static final String SQL_CHANGE_STOCKS =
            "REPLACE INTO tblProductStocks (W_Id, Product_Id, Stock, Required, IniStock, StartingStock, SyncStatus)" +
            "SELECT h.w_id,d.product_id,ifnull(s.stock, 0) [sign] d.product_qty,ifnull(s.Required, 0),ifnull(s.IniStock, 0), s.StartingStock, 1 FROM tblOutletOrderH h, tblWarehouses w, tblOutletOrderD d" +
            " LEFT JOIN tblProductStocks s ON h.w_id=s.w_id AND d.product_id=s.product_id" +
            " WHERE h.orderNo=[orderNo] AND h.edit<>0 AND d.Edit!=0 AND h.w_id=w.w_id AND w.stockAccounting<>0 AND h.orderNo=d.orderNo";

    /**
     * An absent product deletes nothing.
     */
    private static final String SQL_DELETE_PRE_ORDERED_ITEM = "DELETE FROM tblPreOrderD_E WHERE Product_id='[productId]'";
    /**
     * Takes the price from the draft header's pay form. If the product has no row in that price
     * list, the SELECT returns nothing and no line is written. The quantity is capped at
     * 9999999999.999 by min(). Weighed products are rounded to three decimals through the same
     * text formatting as the list query, and other products are truncated to an integer.
     */
    private static final String SQL_SET_PRE_ORDERED_ITEM =
            "REPLACE INTO tblPreOrderD_E (PreOrder_Id, Product_Id, PreQty, Price, Status)" +
            " SELECT h.PreOrder_Id,pl.Product_Id,CASE WHEN p.isProductWeight THEN CAST(CAST(q.preOrderedQty AS int)||'.'||substr('0000'||CAST(q.preOrderedQty*1000+0.5 AS int),-3,3) AS real) ELSE CAST(q.preOrderedQty AS int) END,pl.Price,2 Status" +
            " FROM (SELECT min([preOrderedQty],9999999999.999) preOrderedQty) q, tblPriceList pl, tblPreOrderH_E h, tblProducts p" +
            " WHERE pl.PayForm_id=h.PayForm_id AND pl.Product_Id=[productId] AND p.Product_Id=[productId] LIMIT 1";

    /**
     * Detail lines are deleted before the header. The array is also reused as the last two steps
     * of the save sequence.
     */
    protected static final String[] SQL_DROP_PRE_ORDER_DATA = {
            "DELETE FROM tblPreOrderD_E",
            "DELETE FROM tblPreOrderH_E",
    };

    /**
     * Deletes the persisted copy of the current draft id first, so that the inserts cannot
     * duplicate it. It then copies header (with Edit 0) and lines to the persistent tables, and
     * empties the draft tables last, because the inserts read from them.
     */
    protected static final String[] SQL_SAVE_PRE_ORDER_DATA = {
            "DELETE FROM tblPreOrderD WHERE PreOrder_Id=(SELECT PreOrder_Id FROM tblPreOrderH_E LIMIT 1)",
            "DELETE FROM tblPreOrderH WHERE PreOrder_Id=(SELECT PreOrder_Id FROM tblPreOrderH_E LIMIT 1)",
            "INSERT INTO tblPreOrderH (PreOrder_Id, OLCard_Id, PayForm_id, Comments, Date, Status, Edit)" +
            " SELECT PreOrder_Id, OLCard_Id, PayForm_id, Comments, Date, Status, 0" +
            " FROM tblPreOrderH_E",
            "INSERT INTO tblPreOrderD (PreOrder_Id, Product_Id, PreQty, Price, Status)" +
            " SELECT PreOrder_Id, Product_Id, PreQty, Price, Status" +
            " FROM tblPreOrderD_E",
            SQL_DROP_PRE_ORDER_DATA[0], SQL_DROP_PRE_ORDER_DATA[1]
    };

    /**
     * Yields a row only when preference 113 is not '1' and the given order is edited and not a
     * return. At least one pre-ordered product must also have no edited line in that order, which
     * the LEFT JOIN leaves with a null product_id.
     */
    private static final String SQL_HAS_SOMETHING_TO_PREORDER =
        "SELECT 1" +
        " FROM tblPreOrderD_E p, tblOutletOrderH h" +
        " LEFT JOIN tblOutletOrderD d ON h.orderNo=d.orderNo AND p.product_id=d.product_id AND d.Edit<>0" +
        " WHERE NOT EXISTS(SELECT 1 FROM tblPreferences WHERE Pref_id=113 AND PrefValue='1') AND h.orderNo=[orderNo] AND h.Edit<>0 AND h.IsReturn=0" +
        " AND d.product_id IS NULL" +
        " LIMIT 1";

    private static final String SQL_IS_SOMETHING_ORDERED =
        "SELECT 1 FROM tblOutletOrderD WHERE orderNo=[orderNo] AND Edit!=0 LIMIT 1";

    /**
     * Inserts into the edited order one line per draft product that is not yet in it, has a
     * positive price, and has PreQty left over after other orders' quantities (ao excludes this
     * order). The quantity v is capped by maxQty, which is the stock, or effectively unbounded
     * when dontCheckStocks is 1. With quants, v=7 and quantQty=3 at threshold 50 gives 6, since
     * the remainder 1 is below 1.5, while v=8 gives 9. Threshold 0 rounds up any remainder of
     * 0.001 or more. A positive uplMinQty then raises the result, but never above maxQty.
     */
    private static final String SQL_FILL_PREORDERED_QUANTITIES =
        "WITH myOrderD AS (" +
        "SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit FROM tblOutletOrderD WHERE Edit!=0" +
        " UNION ALL SELECT OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, 1 FROM tblOutletOrderD" +
        " WHERE OrderNo IN(SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)) AND Edit=0) " +
        "REPLACE INTO tblOutletOrderD (OrderNo, Product_Id, Price, Discount, BasePrice, IsReturnable, Product_qty, VAT, Recommend_qty, PromotionPeriodId, Edit)" +
        " SELECT oh.OrderNo,pp.Product_id,pl.Price,ifnull(d.Discount*oh.allowDiscounts, 0.0),pl.Price,0," +
            "(SELECT CASE WHEN uplMinQty>0 AND rQty>0.0 THEN min(max(rQty, uplMinQty), maxQty) ELSE rQty END" +
            " FROM (SELECT maxQty,CASE WHEN useQuants AND quantQty>0 THEN" +
                " CAST(CASE WHEN v>0.0 THEN min(CAST(maxQty/quantQty AS int)*quantQty, CAST(v/quantQty AS int)*quantQty + ((v-cast(v/quantQty AS int)*quantQty)>=(quantQty*(quantThreshold/100.0)+0.001*(quantThreshold=0)))*quantQty) ELSE 0 END AS real)" +
                " ELSE min(v, maxQty) END rQty" +
            " FROM (SELECT po.PreQty-ifnull(ao.OrderedQty,0) v,max(ifnull(s.Stock, 0.0), dontCheckStocks*999999999.999) maxQty,ifnull(mq.uplMinQty,0) uplMinQty,ifnull(pp.Quant_Qty,0) quantQty" +
            " ) dummy0" +
        ") dummy1) rQty, pp.VAT,null,d.PromotionPeriodId*nullif(oh.allowDiscounts,0),1" +
        " FROM (SELECT oh.OrderNo,oh.Edit,ifnull((SELECT CAST(prefValue AS int) FROM tblPreferences WHERE pref_id=327),50) quantThreshold" +
            ",(ot.IsQuant*(SELECT count(*) FROM tblMobileModuleUserOptions WHERE Code='UseQuants' AND Value!=0)) useQuants" +
            ",(pf.AllowPredefinedDiscounts OR EXISTS(SELECT 1 FROM tblPreferences WHERE pref_id=-21 AND prefValue>0)) allowDiscounts" +
            ",(w.StockNegative or not w.StockAccounting or an.UseAnalogs) dontCheckStocks,oh.W_id,oh.PayForm_id" +
            " FROM tblOutletOrderH oh, tblPayForms pf, tblOrderTypes ot, tblWarehouses w, (SELECT PrefValue UseAnalogs FROM tblPreferences WHERE Pref_ID = 458 ) an" +
            " WHERE oh.OrderNo=[orderNo] AND oh.Edit!=0 AND oh.PayForm_id=pf.PayForm_id AND pf.OrderType=ot.OrderType" +
            " AND oh.W_id=w.W_id) oh,tblPreOrderD_E po,tblProducts pp,tblPriceList pl" +
        " LEFT JOIN myOrderD od ON oh.OrderNo=od.OrderNo AND po.Product_Id=od.Product_Id AND od.Edit!=0" +
        " LEFT JOIN tblProductStocks s ON oh.W_id=s.W_id AND po.Product_Id=s.Product_Id" +
        " LEFT JOIN (SELECT d.Product_Id,SUM(d.Product_qty+d.IsReturnable) OrderedQty FROM myOrderD d WHERE d.OrderNo!=[orderNo] AND d.Edit!=0 GROUP BY d.Product_Id) ao ON po.Product_Id=ao.Product_Id" +
        " LEFT JOIN ([discountSubquery]) d ON po.Product_id=d.Product_id" +
        " LEFT JOIN ([minQtySubquery]) mq ON po.Product_id=mq.Product_id" +
        " [distributionNecessaryQuery]" +
        "WHERE po.Product_id=pp.Product_id AND od.Product_id IS NULL AND oh.PayForm_id=pl.PayForm_id AND po.Product_id=pl.Product_id AND pl.Price>0 AND (NOT [distributionNecessaryCondition] OR EXISTS(SELECT 1 FROM tblOutletDistribution di WHERE di.Product_id=po.Product_id AND di.Edit=1)) AND (po.PreQty-ifnull(ao.OrderedQty,0))>0 AND rQty>0";

    private static final String SQL_PRE_ORDER_GET_COMMENT = "SELECT Comments FROM tblPreOrderH_E";

    /**
     * Matches products through UPL items. With objectType 1 it matches by Product_Id, which also
     * covers mixed local products whose component is listed. With objectType 3 it matches by
     * HLCode, and with 4 by ProdGroup_Id. [uplFilterItems] must be a comma-separated id list for
     * IN().
     */
    private static final String SQL_UPL_FILTER_CONDITION =
            " AND ( " +
                    "p.Product_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 " +
                    "UNION ALL SELECT mixlp.Product_id FROM tblUplProperties up, tblUplPropertiesByItem ui, tblLocalProducts lp, tblLocalProductDetails lpd, tblLocalProducts mixlp WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=1 " +
                        "AND ui.item_id=lp.Product_Id AND lp.LocalProductCode=lpd.ComponentCode AND lp.Cust_Id=lpd.Cust_Id AND mixlp.Cust_id=lpd.Cust_Id AND lpd.LocalProductCode=mixlp.LocalProductCode " +
                    ") " +
                    "OR p.HLCode IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=3 ) " +
                    "OR p.ProdGroup_Id IN (SELECT ui.Item_id FROM tblUplProperties up, tblUplPropertiesByItem ui WHERE up.upl_id IN([uplFilterItems]) AND up.upl_id=ui.upl_id AND up.objectType=4 )) ";

    /**
     * The comment text is embedded in quotes, so the caller must double any single quotes. The
     * update touches every draft header row.
     */
    private final static String SQL_PRE_ORDER_UPDATE_COMMENT = "UPDATE tblPreOrderH_E SET Comments = '[comment]' ";


    /**
     * Lists products priced non-zero for the pay form of order headers whose Edit equals the value
     * of preference -1000, restricted to products already in the draft. The INNER JOIN on
     * tblProductStocks drops products that have no stock row.
     */
    private static final String GET_PRE_ORDER_QTY_AND_STOCKS =
            "SELECT tps.Product_Id,poe.PreQty,ifnull(od.Product_qty,0.0) Product_qty, ps.Stock FROM " +
                    "(SELECT p.Product_Id Product_Id FROM tblProducts p, tblPriceList l, (SELECT Payform_Id FROM tblOutletOrderH WHERE Edit=(SELECT PrefValue FROM tblPreferences WHERE Pref_Id=-1000)) pf WHERE l.Payform_Id=pf.Payform_Id AND l.Product_id=p.Product_id AND l.Price!=0) tps " +
                    "INNER JOIN tblPreOrderD_E poe ON tps.Product_Id=poe.Product_Id " +
                    "LEFT JOIN tblOutletOrderD od ON tps.Product_Id=od.Product_Id AND od.Edit=1 " +
                    "INNER JOIN tblProductStocks ps ON tps.Product_Id=ps.Product_Id";


    /**
     * Create dummy PreOrder forms. PreOrder forms must be copied, if the corresponding new order will be created/updated
     * @return PreOrderId of the current PreOrder form
     */
    public static String initPreOrderData() {
        // The GUID is only used when no persistent pre-order exists for the card, because ifnull
        // prefers h.PreOrder_Id.
        String newGuid = Commons.makeNewGuidForDB();
        String qualifiedQueryList[] = new String[SQL_INIT_PRE_ORDER_DATA.length];
        int i = 0;
        for (String query : SQL_INIT_PRE_ORDER_DATA) {
            qualifiedQueryList[i++] = query.replace("[newPreOrderId]", newGuid);
        }
        // Runs both seeding statements in array order.
        MainDbProvider.execBlock(qualifiedQueryList);
        String result = MainDbProvider.queryForString(SQL_GET_CURRENT_PRE_ORDER_ID);
        // Returns an empty string when no header could be created, for example when no outlet card
        // is in edit or no eligible pay form exists.
        return result == null ? "" : result;
    }

    public static PreOrderListCmd getPreOrderListCmd(long outletId, PreOrderFragment.PreOrderFilters filter, long uplId) {
        return new PreOrderListCmd(outletId, filter, uplId);
    }

    public static List<String> cancelPreOrderDataQueries() {
        // Arrays.asList returns a fixed-size list backed by the shared static array, so a set() on
        // it would change the constant for later callers.
        return Arrays.asList(SQL_DROP_PRE_ORDER_DATA);
    }

    public static void cancelPreOrderData() {
        MainDbProvider.execBlock(SQL_DROP_PRE_ORDER_DATA);
    }

    public static List<String> savePreOrderDataQueries() {
        return Arrays.asList(SQL_SAVE_PRE_ORDER_DATA);
    }

    /**
     * Fill in PreOrdered quantity
     * @param productId  - product_id
     * @param preOrderedQty restricted to 9999999999.999 - null/0 means to remove corresponding product
     */
    public static void setPreOrderedQty(long productId, String preOrderedQty) {
        String query;
        // A null quantity, or one that parses to 0 or less, deletes the line, so "0" removes the
        // product. Text that is not a number makes Double.valueOf throw NumberFormatException
        // before any SQL runs.
        if(preOrderedQty != null && Double.valueOf(preOrderedQty) > 0) {
            query = SQL_SET_PRE_ORDERED_ITEM
                .replace("[productId]", Long.toString(productId))
                .replace("[preOrderedQty]", preOrderedQty);
        }
        else query = SQL_DELETE_PRE_ORDERED_ITEM.replace("[productId]", Long.toString(productId));
        MainDbProvider.execSQL(query);
        // Fires after the write so that listeners on the draft lines re-query the new state.
        Notifier.tblPreOrderD_E.fireEvent();
    }

    public static boolean isSomethingOrdered(long orderNo) {
        return MainDbProvider.hasRows(
                SQL_IS_SOMETHING_ORDERED.replace("[orderNo]", Long.toString(orderNo))
        );
    }

    public static boolean hasSomethingToPreOrder(long orderNo) {
        return MainDbProvider.hasRows(
                SQL_HAS_SOMETHING_TO_PREORDER.replace("[orderNo]", Long.toString(orderNo))
        );
    }

    /**
     * The stock row is raised by this order's own lines first, so the fill's maxQty sees stock as
     * if the order were empty. After the fill, the stock is lowered again by all of the order's
     * lines, including the newly added ones. Distribution has three cases. Off (0) admits every
     * product. On without selective distribution (1) requires an edited tblOutletDistribution row.
     * Selective joins the distribution query and uses its distributionNecessary flag.
     */
    public static void fillPreOrderedQuantities(long orderNo) {
        /*
        ** Temporarily modify real stocks in accordance with already ordred quantities
        */
        StringBuilder distributionNestedTable = new StringBuilder();
        String distributionCondition;
        if (Preferences.getObj().B_DISTRIBUTION_NECESSARY.get()) {
            if(OrderRecommendedParamHolder.selectiveDistributionActive()){
                distributionNestedTable.append("LEFT JOIN (");
                distributionNestedTable.append(OrderRecommendedParamHolder.getSelectiveDistributionQuery());
                // The join is keyed on po, the pre-order lines alias, so this text must come
                // after the FROM list in the template, as [distributionNecessaryQuery] does.
                distributionNestedTable.append(") dc ON po.Product_id=dc.Productid ");
                distributionCondition = "ifnull(distributionNecessary!=0,0)";
            }
            else {
                distributionCondition = "1";
            }
        }
        else {
            distributionCondition = "0";
        }
        ArrayList<String> qualifiedQueryList = new ArrayList<String>();
        qualifiedQueryList.add(SQL_CHANGE_STOCKS
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[sign]", "+")
        );
        qualifiedQueryList.add(SQL_FILL_PREORDERED_QUANTITIES
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[discountSubquery]", ProductCache.getDiscountSubquery(null))
                .replace("[minQtySubquery]", ProductCache.getMinProductQtySubquery())
                .replace("[distributionNecessaryCondition]", distributionCondition)
                .replace("[distributionNecessaryQuery]", distributionNestedTable.toString())
        );

        // With analogs, the stock increase and the fill are committed at once. The analog split
        // queries then run on the filled lines before the stock decrease, so the decrease covers
        // the lines as split.
        if(Preferences.getObj().B_USE_ANALOGS.get()){
            MainDbProvider.execBlock(qualifiedQueryList.toArray(new String[0]));
            qualifiedQueryList.clear();
            qualifiedQueryList.addAll(DbAnalogs.getSplitAnalogsQuery());
        }

        qualifiedQueryList.add(SQL_CHANGE_STOCKS
                .replace("[orderNo]", Long.toString(orderNo))
                .replace("[sign]", "-")
        );

        // Auto-pack queries may be null, in which case nothing is appended. When present, they run
        // after the stock decrease in the same block.
        final String[] apsQueries = DBProductsOrdered.AutoPackSupport.getAutoPackSupportQueries(orderNo);
        if (apsQueries != null){
             Collections.addAll(qualifiedQueryList, apsQueries);
        }

        MainDbProvider.execBlock(qualifiedQueryList.toArray(new String[qualifiedQueryList.size()]));
        Notifier.tblOutletOrderD.fireEvent();
    }

    public static boolean isPreOrderAvailableMulticustomer() {
        return MainDbProvider.hasRows(SQL_IS_PRE_ORDER_AVAILABLE_MULTICUSTOMER);
    }
    /**
     * Yields a row when an edited outlet card's customer has at least one pre-order pay form that
     * is base or linked to that outlet.
     */
    private static final String SQL_IS_PRE_ORDER_AVAILABLE_MULTICUSTOMER =
            "SELECT 1 FROM tblOutletCardH ch, tblPayForms pf" +
                    " WHERE ch.Edit!=0 AND pf.Cust_id=ch.Cust_id AND pf.IsPreOrder!=0 AND (pf.IsBasePayment OR EXISTS(SELECT 1 FROM tblOutletPayForms opf WHERE pf.PayForm_Id=opf.PayForm_Id AND opf.OL_Id=ch.OL_Id))" +
                    " LIMIT 1";


    public static PreOrderListTotal getPreOrderListTotal(String order, String search, String filter) {
        return new PreOrderListTotal(order, search, filter);
    }

    /**
     * Holds the SQL for the list of pre-ordered but unordered products. Call update whenever sort,
     * search or rule filter changes, then read with getList.
     */
    public static class PreOrderListTotal {

        private String mSqlCmd;

        private PreOrderListTotal(String order, String search, String filter) {
            update(order, search, filter);
        }

        public List<PreOrder> getList() {
            return mSqlCmd != null ? PreOrderDao.get().getPreOrderList(mSqlCmd) : null;
        }

        /**
         * The search escapes '^' first, so the escape characters added for '_' and '%' are not
         * doubled afterwards. Example: 50%_a'b becomes 50^%^_a''b with ESCAPE '^'. A non-empty
         * order gets a trailing comma because the template appends p.SortOrder after it. The
         * filter text is inserted verbatim as extra WHERE conditions.
         */
        public void update(String order, String search, String filter) {
            String qualifiedSortFilter = TextUtils.isEmpty(order) ? "" : order + ",";
            String qualifiedSearchFilter = TextUtils.isEmpty(search) ? "" : " AND OutProductName LIKE '%" + search
                    .replace("^", "^^")
                    .replace("_", "^_")
                    .replace("%", "^%")
                    .replace("'", "''") + "%' ESCAPE '^'";
            mSqlCmd = SQL_PRE_ORDER_TOTAL_LIST
                    .replace("[sortOrder]", qualifiedSortFilter)
                    .replace("[search]", qualifiedSearchFilter)
                    .replace("[checkRuleFilter]", filter == null ? "" : filter);
        }

        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }
    }

    /**
     * Holds the SQL for the pre-order product list together with the filter expression built for
     * it. update rebuilds both, and getItem reuses the list SQL for a single row.
     */
    public static class PreOrderListCmd {
        private String mSqlCmd;
        private StringBuilder mSqlFilterExpression;

        private PreOrderListCmd(long outletId, PreOrderFragment.PreOrderFilters filter, long uplId) {
            update(outletId, filter, uplId);
        }

        /**
         * Replaces the commented placeholder with a Product_Id condition on the given value, so
         * the same query returns a single row.
         */
        public PreOrder getItem(int type) {
            return mSqlCmd != null ? PreOrderDao.get().getPreOrder(mSqlCmd.replace("/*[singleProductFilter]*/", "pl.Product_Id=" + type + " AND")) : null;
        }

        public List<PreOrder> getList() {
            return mSqlCmd != null ? PreOrderDao.get().getPreOrderList(mSqlCmd) : null;
        }

        /**
         * Returns the WHERE fragment from the last update, including classifier, UPL, custom and
         * rule conditions but not the search text.
         */
        public String getFilter() {
            return mSqlFilterExpression.toString();
        }

        public String getSqlCmd() {
            return mSqlCmd;
        }

        /**
         * Joins the non-null id lists with OR inside one parenthesised AND group. For example,
         * categories {1,2} with types {5} give AND (ProdCategory_Id IN (1,2) OR ProductType_Id IN
         * (5)). With a null classifier, or all three lists null, it returns an empty string.
         */
        private String getClassifierFilter(ProductFiltersTreeAdapter.ProductInfoModel classifier) {
            StringBuilder qualifiedFilter = new StringBuilder();
            if (classifier != null) {
                if (classifier.categories != null) {
                    qualifiedFilter
                            .append(" AND (ProdCategory_Id IN (")
                            .append(TextUtils.join(",", classifier.categories))
                            .append(") ");
                }
                if (classifier.groups != null) {
                    qualifiedFilter
                            .append(classifier.categories != null ? " OR " : " AND (")
                            .append(" ProdGroup_Id IN (")
                            .append(TextUtils.join(",", classifier.groups))
                            .append(") ");
                }
                if (classifier.types != null) {
                    qualifiedFilter
                            .append(classifier.categories == null && classifier.groups == null ? " AND (" : " OR ")
                            .append(" ProductType_Id IN (")
                            .append(TextUtils.join(",", classifier.types))
                            .append(") ");
                }
                if (classifier.categories != null || classifier.groups != null || classifier.types != null) {
                    qualifiedFilter.append(") ");
                }
            }
            return qualifiedFilter.toString();
        }

        /**
         * A subCategory or unitId of -1 means no filter on that column. The recommended-only
         * filter needs both the preference and the filter's flag.
         */
        public void update(long outletId, PreOrderFragment.PreOrderFilters filter, long uplId) {
            String qualifiedSortFilter = TextUtils.isEmpty(filter.sortOrder) ? "" : filter.sortOrder + ",";
            String qualifiedSearchFilter = Utils.genSearchStr(new String[]{"OutProductName"}, filter.searchFilter);
            String qualifiedShowOrderedFilter = filter.showOnlyOrdered ? " AND (Quantity * 1.0)  > 0 " : "";
            String qualifiedClassifierFilter = getClassifierFilter(filter.classifier);
            String qualifiedSubCategoryFilter = filter.subCategory == -1 ? "" : " AND p.ProdSubCategory_ID= " + filter.subCategory;
            String qualifiedUnitFilter = filter.unitId == -1 ? "" : " AND p.Unit_id=" + filter.unitId;
            String qualifiedCustomFilter = filter.customFilter == null ? "" : filter.customFilter;
            String qualifiedFavoritesFilter = filter.favoritesFilter == null ? "" : filter.favoritesFilter;
            String qualifiedUplFilter = "";
            String qualifiedRecommendedFilter = Preferences.getObj().B_SHOW_RECOMMENDED_ORDER_HINT.get() && filter.getShowRecommendedProducts() ? " AND rec.Qty <> 0 " : "";
            String uplSortsubquery = "";
            String uplSortClause = "-1 uplSortOrder ";
            // The UPL filter and the optional UPL sort join apply only when the filter yields UPL
            // ids for uplId. Without the sort join, the select keeps a constant -1 uplSortOrder
            // column.
            if (!TextUtils.isEmpty(filter.getUpl(uplId))) {
                qualifiedUplFilter = SQL_UPL_FILTER_CONDITION.replace("[uplFilterItems]", filter.getUpl(uplId));
                if (ProductCache.initUPLSortBySortOrder() || Preferences.getObj().B_UPL_SORT_BY_ORDER.get() || Preferences.getObj().B_SHOW_UPL_ORDER_COLUMN.get()) {
                    uplSortsubquery = "LEFT JOIN (" + ProductCache.getUPLSortBySortorderSubquery() + ") uso ON p.Product_Id=uso.Product_Id ";
                }
                if (!TextUtils.isEmpty(uplSortsubquery)) {
                    // [outletId] inside the inserted subquery must be substituted here, because
                    // the template-wide [outletId] replacement runs before this subquery text is
                    // inserted.
                    uplSortsubquery = uplSortsubquery.replace("[outletId]", Long.toString(outletId));
                    qualifiedSortFilter = "PriorityByType DESC, uplSortOrder, " + qualifiedSortFilter;
                    uplSortClause = "ifnull(uso.PriorityByType, -1) PriorityByType, ifnull(uso.uplSortOrder, -1) uplSortOrder ";
                }
            }
            // Rebuilt from scratch on every update, so filters from an earlier call never carry
            // over.
            mSqlFilterExpression = new StringBuilder();
            mSqlFilterExpression
                    .append(qualifiedShowOrderedFilter)
                    .append(qualifiedClassifierFilter)
                    .append(qualifiedSubCategoryFilter)
                    .append(qualifiedUnitFilter)
                    .append(" ").append(qualifiedCustomFilter)
                    .append(" ").append(qualifiedFavoritesFilter)
                    .append(" ").append(qualifiedUplFilter)
                    .append(" ").append(qualifiedRecommendedFilter)
                    .append(filter.rulesFilterExpression != null ? filter.rulesFilterExpression : "");
            String orderRecSubQuery = OrderRecommendedEngine.getOptionalRecommendationForProduct();
            // With no recommendation subquery, Recommend_qty is the constant 0.
            String recommendedQty = TextUtils.isEmpty(orderRecSubQuery) ? "0" : "CAST(ifnull(rec.Qty, 0) AS int)";
            // Replacement order matters: each token is replaced once in the sequence shown, so
            // tokens that appear only inside text inserted by a later step are not substituted.
            mSqlCmd = SQL_PRE_ORDER_LIST
                    .replace("[outletId]", Long.toString(outletId))
                    .replace("[sortOrder]", qualifiedSortFilter)
                    .replace("[uplSortOrder]", uplSortClause)
                    .replace("[uplSortOrderQuery]", uplSortsubquery)
                    .replace("[orderRecommendSubquery]", orderRecSubQuery)
                    .replace("[recommendedQty]", recommendedQty)
                    .replace("[search]", qualifiedSearchFilter)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()));
        }

        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }
    }

    public static String getPreOrderPayFormListSql(final long outletId) {
        // Returns SQL text for the caller to run rather than a result.
        return SQL_GET_PRE_ORDER_PAY_FORM_LIST.replace("[outletId]", Long.toString(outletId));
    }

    public static void updatePreOrderPayForm(final long payFormId) {
        // The three statements run inside one transaction in the array's order. Call
        // getPreOrderReductionSet beforehand to learn which lines the delete step will remove.
        MainDbProvider.runInTransaction(() -> {
            for (String sqlCmd : SQL_PRE_ORDER_UPDATE_PAY_FORM) {
                MainDbProvider.execSQL(sqlCmd.replace("[newPayFormId]", Long.toString(payFormId)));
            }
        });
    }


    /**
     * Pre-order is read-only once something is ordered
     * @return true if edited order lines or lines of placed, not re-edited orders of the current outlet card exist
     */
    public static boolean isReadonly() {
        return MainDbProvider.hasRows(SQL_PRE_ORDER_IS_READONLY);
    }
    /**
     * The first part finds edited order lines. The second finds lines of placed orders of the
     * edited outlet card that have no edited header copy. Either one is enough to return a row.
     */
    private static final String SQL_PRE_ORDER_IS_READONLY =
        "SELECT 1 FROM tblOutletOrderD WHERE Edit!=0" +
            " UNION ALL SELECT 1 FROM tblOutletOrderD" +
            " WHERE OrderNo IN(SELECT OrderNo FROM tblOutletOrderH oh, tblOutletCardH ch WHERE ch.Edit=1 AND ch.OlCard_id=oh.OlCard_id AND oh.Edit=0 AND NOT EXISTS(SELECT 1 FROM tblOutletOrderH ih WHERE oh.OrderNo=ih.OrderNo AND ih.Edit!=0)) AND Edit=0" +
            " LIMIT 1";

    /**
     * PayForms of ordered products will be changed for the created PRE-order
     * @param newPayFormId under which these products can not be ordered
     * @return names of pre-ordered products that are absent from the price list of the new pay form
     */
    public static ArrayList<String> getPreOrderReductionSet(long newPayFormId) {
        // Lists the products that updatePreOrderPayForm's delete step would remove for this pay
        // form, using the same name-preference rules as the list queries.
        ArrayList<String> prodNames = new ArrayList<>();
        // try-with-resources closes the cursor even if reading fails.
        try (Cursor cursor = MainDbProvider.query(SQL_GET_PRE_ORDER_REDUCTION_SET
                .replace("[newPayFormId]", Long.toString(newPayFormId))
        )) {
            while (cursor.moveToNext()) {
                prodNames.add(cursor.getString(0));
            }
        }
        return prodNames;
    }
    /**
     * Matches draft lines whose product has no price-list row for [newPayFormId].
     */
    private static final String SQL_GET_PRE_ORDER_REDUCTION_SET =
            "SELECT CASE WHEN longNames THEN CASE WHEN useLocalNames THEN ifnull(p.LocalProductName, p.ProductName) ELSE p.ProductName END " +
                    "ELSE CASE WHEN useLocalNames THEN ifnull(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END " +
                    "END " +
                    "ProductName" +
            " FROM tblPreOrderD_E d, tblProducts p," +
            " (SELECT sum(pref_id in(52,53) and prefValue='1')=2 useLocalNames,max(pref_id=350 AND prefValue='1') longNames FROM tblPreferences WHERE Pref_id IN(52,53,350)) x" +
            " WHERE NOT EXISTS(SELECT 1 FROM tblPriceList WHERE PayForm_Id=[newPayFormId] AND Product_id=d.Product_id) AND d.Product_id=p.Product_id";

    /**
     * Statistic for draft editing
     * @return count of edited orders and the quantity and sum of pre-ordered products not yet ordered
     */
    public static PreOrderTotals getPreOrderTotals() {
        // The zero defaults are kept if the cursor has no row.
        int orderCount = 0;
        double unorderedQty = 0.0;
        double unorderedSum = 0.0;
        try (Cursor cursor = MainDbProvider.query(SQL_PRE_ORDER_TOTALS)) {
            if(cursor.moveToFirst()) {
                orderCount = cursor.getInt(0);
                unorderedQty = cursor.getDouble(1);
                unorderedSum = cursor.getDouble(2);
            }
        }
        return new PreOrderTotals(orderCount, unorderedQty, unorderedSum);
    }

    public static class PreOrderTotals {
        public int orderCount;
        public double unorderedQty;
        public double unorderedSum;

        PreOrderTotals(int orderCount, double unorderedQty, double unorderedSum){
            this.orderCount = orderCount;
            this.unorderedQty = unorderedQty;
            this.unorderedSum = unorderedSum;
        }
    }

    /**
     * @return pre-order comment
     */
    public static String getPreOrderComment() {
        // Returns an empty string when there is no draft header or its comment is null.
        String preOrderComment = MainDbProvider.queryForString(SQL_PRE_ORDER_GET_COMMENT);
        return preOrderComment == null ? "" : preOrderComment;
    }

    public static void updatePreOrderComment(String comment) {
        // Doubles single quotes so the text stays inside the quoted literal. A null comment throws
        // NullPointerException.
        MainDbProvider.execSQL(SQL_PRE_ORDER_UPDATE_COMMENT.replace("[comment]", comment.replace("'", "''")));
    }

    /**
     * Get current stock amount and pre-ordered amount for stock caching
     * @return (ProductId, PreOrdersQty, OrderedQty, Stock)
     */
    public static Cursor getPreOrderQtyAndStocks(){
        // The caller owns the returned cursor and must close it.
        return MainDbProvider.query(GET_PRE_ORDER_QTY_AND_STOCKS);
    }

}
