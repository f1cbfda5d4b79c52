/*
 * Builds SQLite queries from string templates and runs them to load one product's details for a
 * visit and order, or a catalog-only row when the visit id is -1, plus a list of the outlet's
 * recent visits for that product. Bracketed placeholders are filled by String.replace with ids,
 * edit filters, preference flags and subqueries from ProductCache before the text reaches the DAO.
 * Every save entry point funnels into one saveOrder, which converts packages to items and turns a
 * typed package price into a VAT-free item price. It then runs the canSave checks and, inside one
 * MainDbProvider transaction, creates, updates or deletes the order detail row and adjusts
 * warehouse and bonus stock. Check failures surface as Toasts or as entries in a caller-supplied
 * message map.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.detail.db;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail.CustomerCardDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.detail.CustomerCardModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.order.OrderProductModelDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.db.units.Pricing.DbOutletContract;
import com.solroren.sw.SWE.db.units.Pricing.DbPricingJoinStatic;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderBase;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentTypes;

import java.util.HashMap;
import java.util.List;

/**
 * Stateless holder of static query templates and helpers; no instance state is shared between
 * calls, so each save re-reads the order through Order.getOrder.
 */
public class DbOrderDetail {
    /**
     * Collapses the preference rows into a single config row. useLocalNames is true only when both
     * ids 52 and 53 hold '1', because the sum of the two matches must equal 2. useLongNames is the
     * max over the one matching row. orderRecommendType uses prefValue*(pref_id=135), which is the
     * value on that row and 0 on every other row, so max picks that row's value.
     */
    private final static String SQL_BASE_PRODUCT_INFO_PREPARE = "" +
                                      "SELECT sum(pref_id in(52,53) AND prefValue='1')=2 useLocalNames, " +
                                      "max(pref_id=350 AND prefValue='1') useLongNames, " +
                                      "max(prefValue*(pref_id=135)) orderRecommendType " +
                                      "FROM tblPreferences " +
                                      "WHERE Pref_id IN (52, 53, 135, 350) ";

    /**
     * Joins for the catalog-only query. The three inner joins mean a product that lacks a
     * category, group or type row yields no row at all, and then getProduct has nothing to map.
     */
    private final static String SQL_BASE_PRODUCT_INFO_JOIN = "" +
                                      "INNER JOIN tblProductCategory pc ON p.ProdCategory_Id = pc.ProdCategory_Id " +
                                      "LEFT JOIN tblOutletOrderD d ON d.Product_Id = p.Product_Id " +
                                      "INNER JOIN tblProductGroups pg ON p.ProdGroup_Id = pg.ProdGroup_Id " +
                                      "INNER JOIN tblProductTypes pt ON p.ProductType_Id = pt.ProductType_Id ";

    /**
     * Column list for the catalog-only query. It uses the same column names as
     * SQL_ORDER_PRODUCT_INFO_SELECTION, but each order-bound value is a constant such as 0, -1,
     * '-' or ''. [nameExpression] is replaced in getProduct by one of the three name snippets,
     * which supply ProductName and OppositeProductName and end with their own comma. Decimal text
     * is built as integer part, '.', and zero-padded rounded fraction: UnitWeight 2.5 gives CAST 2
     * and 2500.5 truncated to 2500, so '00002500' keeps its last three characters and the result
     * is '2.500'. MixContent joins component name, ' &nbsp;' and quantity with '<br/>', or '' for
     * non-mix products.
     */
    private final static String SQL_BASE_PRODUCT_INFO_SELECTION = "" +
                                      "p.Product_Id ProductId, " +
                                      "[nameExpression] " +
                                      "0 OrderedQty, " +
                                      "0 ProductQty, " +
                                      "p.IsProductWeight IsProductWeight, " +
                                      "0.0 Discount, " +
                                      "0 PricePackages, " +
                                      "0 ProductStock, " +
                                      "coalesce(p.ProductCode, p.ProductCode2, '-') ProductCode, " +
                                      "coalesce(p.LocalProductCode, '-') LocalProductCode, " +
                                      "ifnull(p.EANCode, '-') Barcode, " +
                                      "CASE WHEN c.useLongNames THEN pc.ProdCategoryName ELSE pc.ProdCategoryShortName END CategoryName, " +
                                      "0 ConsumerUnitId, " +
                                      "0 BasicUnitQtyCurr, " +
                                      "EXISTS(SELECT 1 FROM tblContentByEntity WHERE EntityTypeId=" + ContentTypes.Products.getValue() + " AND EntityId=p.Product_Id) HasContent, " +
                                      "CASE WHEN c.useLongNames THEN pg.ProdGroupName ELSE pg.ProdGroupShortName END GroupName, " +
                                      "CASE WHEN c.useLongNames THEN pt.ProdTypeName ELSE pt.ProductTypeShortName END TypeName, " +
                                      "(CASE WHEN IFNULL(p.LocalUnitWeight, 0)!=0 " +
                                      "THEN CAST(p.LocalUnitWeight AS int)||'.'||substr('0000'||CAST(p.LocalUnitWeight*1000+0.5 AS int),-3,3) " +
                                      "WHEN IFNULL(p.UnitWeight, 0)!=0 " +
                                      "THEN CAST(p.UnitWeight AS int)||'.'||substr('0000'||CAST(p.UnitWeight*1000+0.5 AS int),-3,3) " +
                                      "ELSE '0.000' END)" +
                                      " UnitWeight, " +
                                      "CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume, " +
                                      "CAST(p.P_Price AS int)||'.'||substr('000'||CAST(p.P_Price*100+0.5 AS int),-2,2) RecommendedProductPrice, " +
                                      "''  Quant, " +
                                      "ifnull((" +
                                      /*First subselect: mix components from tblProductDetails*/
                                      "SELECT group_concat(CASE WHEN c.useLongNames OR m.ProductShortName IS NULL THEN m.ProductName ELSE m.ProductShortName END || ' &nbsp;' || m.Component_qty, '<br/>') " +
                                      "FROM (" +
                                      "SELECT p.Product_Id, dp.Product_Id, dp.ProductName, dp.ProductShortName, d.Component_qty " +
                                      "FROM tblProducts p, tblProductDetails d, tblProducts dp " +
                                      "WHERE p.Product_Id=[Product_Id] " +
                                      "AND p.IsMix " +
                                      "AND d.Product_Id=p.Product_Id " +
                                      "AND dp.Product_Id=d.Component_Id " +
                                      "UNION ALL " +
                                      /*Second subselect mixes only through local_products table*/
                                      "SELECT p.Product_Id, dp.Product_Id, dp.LocalProductName, dp.LocalProductShortName, d.ComponentQTY " +
                                      "FROM config c, tblLocalProducts p, tblLocalProductDetails d, tblLocalProducts dp " +
                                      "WHERE p.Product_Id=[Product_Id] " +
                                      "AND p.LocalIsMix " +
                                      "AND d.Cust_Id=p.Cust_Id " +
                                      "AND d.LocalProductCode=p.LocalProductCode " +
                                      "AND dp.Cust_Id=d.Cust_Id " +
                                      "AND dp.LocalProductCode=d.ComponentCode " +
                                      "ORDER BY 1 COLLATE LOCALIZED) m" +
                                      "),'') MixContent, " +
                                      "0 Returnable, " +
                                      "0 IsReturn, " +
                                      "0 QuantQty, " +
                                      "0 IsTare, " +
                                      "0 VAT," +
                                      "0 PriceListPrice, " +
                                      "0 OutletId, " +
                                      "0 StockAccounting, " +
                                      "0 StockNegative, " +
                                      "0 IsProductReturnable, " +
                                      "0 BonusOrderedQty, " +                        //Not implemented in base selection
                                      "-1 BonusStock, " +                            //Not implemented in base selection
                                      "0 PricingPromoStockBounded, " +               //Not implemented in base selection
                                      "0 AS StockSumByHLCodePromo, " +               //Not implemented in base selection
                                      "0 IsBonuse, " +
                                      "-1 PromoActivities_ID, " +
                                      "-1 Distribution, " +
                                      "-1 Facing, " +
                                      "0 ExpirationDate, " +
                                      "0 UplMinQty, " +
                                      "0 EstimateQty, " +
                                      "'-' HLCode, " +
                                      "0 hasFullAnalogs, " +
                                      "0 hasPartialAnalogs, " +
                                     /*recommendations data*/
                                      "0 O, " +
                                      "0 S, " +
                                      "0 L, " +
                                      "'-' LastUpdateDate, " +
                                      "'' CodePLU," +
                                      "'' DiscountWithoutPromo ";

    /**
     * Config row for the order query. Each visit header with the given id and matching Edit is
     * cross joined with the preference row se, then left joined to the order header, its pay form
     * and its warehouse. A visit with no matching order still yields a row, and the ifnull
     * defaults apply. returnSign is 1 for a normal order, 1-2*1 = -1 for a return order, and 0
     * when no order row matched, which zeroes OrderedQty and ProductQty downstream. UseQuants is 1
     * when any enabled UseQuants user option exists.
     */
    private final static String SQL_ORDER_PRODUCT_INFO_PREPARE = "" +
                                    "SELECT ch.DistributionCaptureMode DistributionMode," +
                                    "ch.FacingCaptureMode," +
                                    "ch.Ol_Id," +
                                    "ch.OlCard_Id," +
                                    "ch.Cust_Id," +
                                    "ifnull(1-2*(o.IsReturn!=0),0) returnSign," +
                                    "ifnull(o.PricePrecision,0) PricePrecision," +
                                    "ifnull(o.PayForm_Id,-1) PayForm_Id," +
                                    "ifnull(o.ConsumerUnit,0) ConsumerUnit," +
                                    "ifnull(o.VatCalcMode,0) VatCalcMode," +
                                    "ifnull(o.Discount,0) Discount," +
                                    "ifnull(o.W_id,'') W_id," +
                                    "ifnull(o.OrderNo,0) OrderNo," +
                                    "ifnull(o.IsReturn,0) IsReturn," +
                                    "ifnull(o.StockAccounting,0) StockAccounting," +
                                    "ifnull(o.StockNegative,0) StockNegative," +
                                    "EXISTS(SELECT 1 FROM tblMobileModuleUserOptions WHERE Code='UseQuants' AND Value!=0) UseQuants," +
                                    "se.useLocalNames,se.useLongNames,se.orderRecommendType " +
                                    "FROM " +
                                    "tblOutletCardH ch," +
                                        "(SELECT " +
                                        "sum(pref_id in(52,53) AND prefValue='1')=2 useLocalNames," +
                                        "max(pref_id=350 AND prefValue='1') useLongNames," +
                                        "max(prefValue*(pref_id=135)) orderRecommendType " +
                                        "FROM tblPreferences WHERE Pref_id IN(52,53,135,350) " +
                                        ") se " +
                                        "LEFT JOIN " +
                                        "(SELECT oh.OlCard_Id, " +
                                        "oh.IsReturn, " +
                                        "pf.PricePrecision, " +
                                        "oh.PayForm_Id, " +
                                        "oh.ConsumerUnit, " +
                                        "oh.VatCalcMode," +
                                        "oh.Discount, " +
                                        "oh.W_id, " +
                                        "oh.OrderNo, " +
                                        "oh.IsReturn, " +
                                        "w.StockAccounting, " +
                                        "w.StockNegative " +
                                        "FROM " +
                                        "tblOutletOrderH oh, " +
                                        "tblPayForms pf, " +
                                        "tblWarehouses w " +
                                        "WHERE " +
                                        "oh.OrderNo=[orderNo]" +
                                        " " +
                                        "AND oh.Edit [edit] AND oh.PayForm_Id=pf.PayForm_Id AND oh.W_Id=w.W_Id" +
                                        ") o ON o.OlCard_Id=ch.OlCard_Id " +
                                        "WHERE " +
                                        "ch.OLCard_Id=[visitId] AND Edit [edit]";

    /**
     * Columns for the order query. OrderedQty is (Product_QTY + IsReturnable) * returnSign, so 5
     * and 2 in a return order give -7. PricePackages multiplies the list price by the package
     * size, taken from the detail's consumer unit, then the header's, then 1. VatCalcMode adds VAT
     * before rounding, while the other mode rounds the net price first. Example: 8.4 becomes
     * CAST(840.5) = 840, the text '000840' splits into '0008' and '40', and the result is '8.40'.
     * Distribution and Facing are -1 when no capture row exists; weight products in mode 1 get
     * three decimals. Discount prefers the detail row, then the discount subquery, then 0.0.
     */
    private final static String SQL_ORDER_PRODUCT_INFO_SELECTION = "p.Product_Id ProductId," +
                                      "(CASE WHEN c.useLongNames AND c.useLocalNames THEN p.LocalProductName WHEN c.useLongNames THEN p.ProductName " +
                                      "WHEN c.useLocalNames THEN p.LocalProductShortName ELSE p.ProductShortName END) ProductName," +
                                      "' ' OppositeProductName," +
                                      "ifnull((d.Product_QTY + d.IsReturnable)* c.returnSign, 0) OrderedQty," +
                                      "ifnull(d.Product_QTY * c.returnSign, 0) ProductQty," +
                                      "p.IsProductWeight IsProductWeight," +
                                      "coalesce(d.Discount, dsq.Discount, 0.0) Discount," +
                                      "( " +
                                      "SELECT CAST(substr(pPrice,1,length(pPrice)-2) AS int)||'.'||substr(pPrice,-2) FROM ( " +
                                      "SELECT '000'||CAST( " +
                                      "CASE WHEN coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)=1 AND c.VatCalcMode THEN round(pr.Price*(1+p.VAT/100), c.PricePrecision) " +
                                      "WHEN coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)=1 AND NOT c.VatCalcMode  THEN round(round(pr.Price, c.PricePrecision)*(1+p.VAT/100), c.PricePrecision) " +
                                      "WHEN coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)<>1 AND c.VatCalcMode  THEN round(round(pr.Price*(1+p.VAT/100), c.PricePrecision)* ifnull(p.LocalPackageQTY, coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)), c.PricePrecision) " +
                                      "WHEN coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1)<>1 AND NOT c.VatCalcMode THEN round(round(round(pr.Price, c.PricePrecision)* coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1), c.PricePrecision)*(1+p.VAT/100), c.PricePrecision) " +
                                      "ELSE 0 END * 100+0.5 AS int) pPrice" +
                                      ")" +
                                      ")" +
                                      " PricePackages," +
                                      "ifnull(s.Stock, 0) ProductStock," +
                                      "coalesce(p.ProductCode, p.ProductCode2, '-') ProductCode," +
                                      "coalesce(p.LocalProductCode, '-') LocalProductCode," +
                                      "ifnull(p.EANCode, '-') Barcode," +
                                      "CASE WHEN c.useLongNames THEN pc.ProdCategoryName ELSE pc.ProdCategoryShortName END CategoryName," +
                                      "coalesce(d.ConsumerUnitId, pcuH.ConsumerUnitId, 0) ConsumerUnitId," +
                                      "coalesce(pcuD.BasicUnitQty, pcuH.BasicUnitQty, 1) BasicUnitQtyCurr," +
                                      "EXISTS(SELECT 1 FROM tblContentByEntity WHERE EntityTypeId=" + ContentTypes.Products.getValue() + " AND EntityId=p.Product_Id) HasContent," +
                                      "CASE WHEN c.useLongNames THEN pg.ProdGroupName ELSE pg.ProdGroupShortName END GroupName," +
                                      "CASE WHEN c.useLongNames THEN pt.ProdTypeName ELSE pt.ProductTypeShortName END TypeName," +
                                      "(CASE WHEN IFNULL(p.LocalUnitWeight, 0)!=0 " +
                                      "THEN CAST(p.LocalUnitWeight AS int)||'.'||substr('0000'||CAST(p.LocalUnitWeight*1000+0.5 AS int),-3,3) " +
                                      "WHEN IFNULL(p.UnitWeight, 0)!=0 " +
                                      "THEN CAST(p.UnitWeight AS int)||'.'||substr('0000'||CAST(p.UnitWeight*1000+0.5 AS int),-3,3) " +
                                      "ELSE '0.000' END)" +
                                      " UnitWeight, " +
                                      "CAST(p.ProductVolume AS int)||'.'||substr('00000'||CAST(p.ProductVolume*10000+0.5 AS int),-4,4) ProductVolume," +
                                      "CAST(p.P_Price AS int)||'.'||substr('000'||CAST(p.P_Price*100+0.5 AS int),-2,2) RecommendedProductPrice," +
                                      " CASE WHEN c.UseQuants THEN ifnull(alpha.Quant_Qty,0) ELSE '' END Quant," +
                                      "ifnull((" +
                                    /*First subselect: mix components from tblProductDetails*/
                                      "SELECT group_concat(CASE WHEN c.useLongNames OR m.ProductShortName IS NULL THEN m.ProductName ELSE m.ProductShortName END || ' &nbsp;' || m.Component_qty, '<br/>') " +
                                      "FROM (" +
                                      "SELECT p.Product_Id, dp.Product_Id, dp.ProductName, dp.ProductShortName, d.Component_qty " +
                                      "FROM tblProducts p, tblProductDetails d, tblProducts dp " +
                                      "WHERE p.Product_Id=[Product_Id] " +
                                      "AND p.IsMix " +
                                      "AND d.Product_Id=p.Product_Id " +
                                      "AND dp.Product_Id=d.Component_Id " +
                                      "UNION ALL " +
                                    /*Second subselect mixes only through local_products table*/
                                      "SELECT p.Product_Id, dp.Product_Id, dp.LocalProductName, dp.LocalProductShortName, d.ComponentQTY " +
                                      "FROM config c, tblLocalProducts p, tblLocalProductDetails d, tblLocalProducts dp " +
                                      "WHERE p.Product_Id=[Product_Id] " +
                                      "AND p.Cust_Id=c.Cust_Id " +
                                      "AND p.LocalIsMix " +
                                      "AND d.Cust_Id=p.Cust_Id " +
                                      "AND d.LocalProductCode=p.LocalProductCode " +
                                      "AND dp.Cust_Id=d.Cust_Id " +
                                      "AND dp.LocalProductCode=d.ComponentCode " +
                                      "ORDER BY 1 COLLATE LOCALIZED) m" +
                                      "),'') MixContent," +
                                      "(CASE WHEN c.IsReturn THEN -d.IsReturnable ELSE d.IsReturnable END)  Returnable," +
                                      "c.IsReturn IsReturn," +
                                      "ifnull(alpha.Quant_Qty, 0) QuantQty," +
                                      "p.IsTare IsTare," +
                                      "p.VAT VAT," +
                                      "pr.Price PriceListPrice," +
                                      "c.OL_Id OutletId," +
                                      "c.StockAccounting StockAccounting," +
                                      "c.StockNegative StockNegative," +
                                      "p.IsReturnable IsProductReturnable," +
                                      "ifnull(ob.BonusOrderedQty,0) BonusOrderedQty," +
                                      "ifnull(BonusStock,-1) BonusStock," +
                                      "ifnull(promoStocks.HasNoActiveContractByHLCode AND p.IsBonuse,0) PricingPromoStockBounded," +
                                      "ifnull(promoStocks.StockSumByHLCodePromo,0) AS StockSumByHLCodePromo," +
                                      "p.IsBonuse IsBonuse," +
                                      "ifnull(pd.PromoActivities_ID, -1) PromoActivities_ID," +
                                      "ifnull(" +
                                      "(CASE WHEN c.DistributionMode = 1 AND p.IsProductWeight THEN CAST(od.IsPresent AS int)||'.'||substr('0000'||CAST(od.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(od.IsPresent AS int) END)" +
                                      ", -1) Distribution," +
                                      "ifnull(" +
                                      "(CASE WHEN c.FacingCaptureMode = 1 AND p.IsProductWeight THEN CAST(f.IsPresent AS int)||'.'||substr('0000'||CAST(f.IsPresent*1000+0.5 AS int),-3,3) ELSE ''||CAST(f.IsPresent AS int) END)" +
                                      ", -1) Facing," +
                                      "md.ExpirationDate ExpirationDate, " +
                                      "ifnull(mq.uplMinQty,0) UplMinQty, " +
                                      "ifnull(e.Estimate_qty, 0) EstimateQty, " +
                                      "ifnull(p.HLCode, '-') HLCode, " +
                                      "ifnull((SELECT 1 FROM tblProductAnalogs pa WHERE pa.Product_Id=p.Product_Id AND IsFullReplacement=1 LIMIT 1),0) hasFullAnalogs," +
                                      "ifnull((SELECT 1 FROM tblProductAnalogs pa WHERE pa.Product_Id=p.Product_Id AND IsFullReplacement=0 LIMIT 1),0) hasPartialAnalogs," +
                                    /*recommendations data*/
                                      "ifnull(ord.Value1, 0) O," +
                                      "ifnull(ord.Value2, 0) S," +
                                      "ifnull(ord.Value3, 0) L," +
                                      "ifnull(strftime('%d.%m.%Y', ord.Dlm), '-') LastUpdateDate, " +
                                      "npc.PLU CodePLU," +
                                      "d.DiscountWithoutPromo ";
    /**
     * Join list for the order query. pr takes the price-list price for the order's pay form when
     * the order has no BaseOrderNo. Otherwise it takes the price saved on the base order's
     * committed detail (Edit=0). s gives warehouse stock in the same way, but for a based order it
     * is the base quantity plus returnable plus the summed quantities of the orders sharing that
     * base, each preferring its edited copy. Facing is skipped in capture mode 2, while
     * distribution always reads Edit=1 rows. In estimates, edited rows win over committed ones. pd
     * keeps the lowest promo activity id per product.
     */
    private final static String SQL_ORDER_PRODUCT_INFO_JOIN = "INNER JOIN tblProductCategory pc ON p.ProdCategory_Id = pc.ProdCategory_Id " +
                                     "INNER JOIN tblProductGroups pg ON p.ProdGroup_Id = pg.ProdGroup_Id " +
                                     "INNER JOIN tblProductTypes pt ON p.ProductType_Id = pt.ProductType_Id " +
                                     "LEFT JOIN (" +
                                        "SELECT pl.Product_id, pl.Price " +
                                        "FROM tblOutletOrderH oh, tblPriceList pl " +
                                        "WHERE " +
                                            "oh.OrderNo=[orderNo] AND oh.Edit [edit] " +
                                            "AND oh.BaseOrderNo IS NULL " +
                                            "AND pl.PayForm_Id=oh.PayForm_Id " +
                                            "AND pl.Product_Id=[Product_Id] " +
                                        "UNION ALL " +
                                        "SELECT bd.Product_id, bd.Price " +
                                        "FROM tblOutletOrderH oh, tblOutletOrderD bd " +
                                        "WHERE " +
                                            "oh.OrderNo=[orderNo] AND oh.Edit [edit] " +
                                            "AND oh.BaseOrderNo=bd.OrderNo " +
                                            "AND bd.Product_Id=[Product_Id] " +
                                            "AND bd.Edit=0 " +
                            ") pr " +
                                     "LEFT JOIN tblOutletOrderD d ON d.Product_Id = p.Product_Id AND d.OrderNo = c.OrderNo AND d.Edit [edit] " +
                                     "LEFT JOIN ([discountSubquery]) dsq ON p.Product_id=dsq.Product_id AND c.IsReturn=0 " +
                                     "LEFT JOIN (" +
                                        "SELECT s.Product_id, s.Stock FROM tblOutletOrderH oh, tblProductStocks s " +
                                        "WHERE " +
                                            "oh.OrderNo=[orderNo] AND oh.Edit [edit] " +
                                            "AND oh.BaseOrderNo IS NULL " +
                                            "AND s.W_id=oh.W_id " +
                                            "AND s.Product_Id=[Product_Id] " +
                                        "UNION ALL " +
                                            "SELECT bd.Product_id," +
                                                   "bd.Product_QTY + bd.IsReturnable + ifnull(Qty, 0) Stock " +
                                            "FROM tblOutletOrderH oh, tblOutletOrderD bd " +
                                            "LEFT JOIN (SELECT h.BaseOrderNo,sum(d.Product_QTY+d.IsReturnable) Qty " +
                                                "FROM (SELECT rn.OrderNo, max(rn.Edit!=0) Edit, max(rn.BaseOrderNo) BaseOrderNo " +
                                                        "FROM tblOutletOrderH bn, tblOutletOrderH rn " +
                                                        "WHERE bn.OrderNo=[orderNo] AND rn.BaseOrderNo=bn.BaseOrderNo " +
                                                        "GROUP BY rn.OrderNo) h, tblOutletOrderD d " +
                                                "WHERE h.OrderNo=d.OrderNo AND h.Edit=d.Edit " +
                                                "AND d.Product_Id=[Product_Id] GROUP BY d.Product_Id " +
                                            ") ro ON ro.BaseOrderNo=oh.BaseOrderNo " +
                                            "WHERE " +
                                                "oh.OrderNo=[orderNo] AND oh.Edit [edit] " +
                                                "AND oh.BaseOrderNo=bd.OrderNo " +
                                                "AND bd.Product_Id=[Product_Id] " +
                                                "AND bd.Edit=0 " +
                            ") s ON p.Product_Id=s.Product_Id " +
                                     "LEFT JOIN tblProductsByAltConsumerUnits pcuD ON d.Product_Id=pcuD.Product_Id AND d.ConsumerUnitId=pcuD.ConsumerUnitId " +
                                     "LEFT JOIN tblProductsByAltConsumerUnits pcuH ON p.Product_Id=pcuH.Product_Id AND c.ConsumerUnit=pcuH.ConsumerUnitId " +
                                     "LEFT JOIN tblOutletFacing f ON c.FacingCaptureMode != 2 AND f.OlCard_id=c.OlCard_id AND f.Product_Id=p.Product_Id AND f.Edit [edit] " +
                                     "LEFT JOIN tblOutletDistribution od ON c.DistributionMode != 2 AND od.OlCard_id=c.OlCard_id AND od.Product_Id=p.Product_Id AND od.Edit=1 " +
                                     "LEFT JOIN vwProductExpirationDate md ON md.OlCard_Id=[visitId] AND md.Product_Id = p.Product_Id " +
                                     "LEFT JOIN ([minQtySubquery]) mq ON mq.Product_id=p.Product_id " +
                                     "LEFT JOIN (SELECT ob.BonuseId, ifnull(obe.OrderedQty,ob.OrderedQty) BonusOrderedQty, ob.Qty BonusStock, ob.OL_Id " +
                                     " FROM tblOutletBonuses ob LEFT JOIN tblOutletBonuses_E obe ON ob.OL_Id=obe.OL_Id AND ob.BonuseId=obe.BonuseId" +
                                     " ) ob ON ob.OL_Id = c.OL_Id AND p.Product_id = ob.BonuseId " +
                                     DbPricingJoinStatic.QUERY.getJoinPricing("p") +
                                     "LEFT JOIN (SELECT ee.OLCard_Id OLCard_Id, ee.Product_Id Product_Id, ee.Estimate_qty Estimate_qty, ee.Edit Edit " +
                                     "FROM tblOutletEstimateOrder_E ee " +
                                     "UNION ALL " +
                                     "SELECT re.OLCard_Id OLCard_Id, re.Product_Id Product_Id, re.Estimate_qty Estimate_qty, re.Edit Edit " +
                                     "FROM tblOutletEstimateOrder re " +
                                     "WHERE NOT EXISTS (" +
                                     " SELECT 1 FROM tblOutletEstimateOrder_E eeIn " +
                                     "WHERE re.OLCard_Id = eeIn.OLCard_Id AND re.Product_Id = eeIn.Product_Id" +
                                     " ) ) e ON e.OlCard_id=[visitId] AND e.Product_Id=p.Product_Id " +
                                     "LEFT JOIN tmpProductQuants alpha ON alpha.Product_Id=p.Product_Id " +
                                     "LEFT JOIN tblOrderRecommendData ord ON ord.OrderRecommendType_Id=c.orderRecommendType and ord.OL_Id=c.OL_Id AND ord.Product_Id=p.Product_Id " +
                                     "LEFT JOIN (SELECT n.Product_Id, n.PLU, ch.OLCard_Id " +
                                                 "FROM tblOutlets o " +
                                                 "LEFT JOIN tblNetworkProductCodes n ON n.Network_id = o.Network_id " +
                                                 "LEFT JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id " +
                                                 "WHERE ch.Edit = 1) npc ON npc.Product_Id = p.Product_Id AND npc.OLCard_Id = c.OLCard_Id " +
                                     "LEFT JOIN (SELECT Product_Id, min(PromoActivities_ID) PromoActivities_ID FROM tblOutletOrderDPromo_E WHERE OrderNo=[orderNo] GROUP BY Product_Id) pd ON pd.Product_Id = p.Product_Id ";

    /**
     * Distribution name pair that shows short names. Local names are used only when useLocalNames
     * holds and fall back to the standard names when the local value is null; the full name goes
     * to OppositeProductName.
     */
    private final static String SQL_GET_SHORT_PRODUCT_NAME_FOR_DISTRIBUTION =
            "(CASE WHEN c.useLocalNames THEN coalesce(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END ) ProductName, " +
                    "(CASE WHEN c.useLocalNames THEN coalesce(p.LocalProductName, p.ProductName) ELSE p.ProductName END ) OppositeProductName, ";

    /**
     * Same as the short variant but with the roles swapped: the full name is ProductName and the
     * short name becomes OppositeProductName.
     */
    private final static String SQL_GET_FULL_PRODUCT_NAME_FOR_DISTRIBUTION =
            "(CASE WHEN c.useLocalNames THEN coalesce(p.LocalProductName, p.ProductName) ELSE p.ProductName END ) ProductName, " +
                    "(CASE WHEN c.useLocalNames THEN coalesce(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END ) OppositeProductName, ";

    /**
     * Name choice for the non-distribution catalog row. There are four cases from useLongNames and
     * useLocalNames, local names fall back to standard ones when null, and OppositeProductName is
     * a single blank.
     */
    private final static String SQL_GET_PRODUCT_NAME_FOR_NON_DISTRIBUTION =
            "(CASE WHEN c.useLongNames AND c.useLocalNames THEN coalesce(p.LocalProductName, p.ProductName) WHEN c.useLongNames THEN p.ProductName " +
                    "WHEN c.useLocalNames THEN coalesce(p.LocalProductShortName, p.ProductShortName) ELSE p.ProductShortName END ) ProductName, " +
                    "' ' OppositeProductName, ";

    /**
     * Query skeleton. The prepare statement becomes CTE config, which is aliased c and cross
     * joined with tblProducts. It is then restricted to one product. Placeholders use square
     * brackets except {JOIN_STATEMENT}. String.replace fills every occurrence, so [Product_Id]
     * inside the mix, price and stock subqueries all receive the same id.
     */
    private final static String SQL_GET_ORDER_PRODUCT_INFO = "" +
            "WITH config AS ( [PREPARE_STATEMENT] )" +
            "SELECT [SELECTION_STATEMENT] " +
            "FROM tblProducts p, config c {JOIN_STATEMENT} " +
            "WHERE p.Product_Id=[Product_Id]";

    /**
     * Finds the outlet of the first visit card with Edit=1 and lists up to
     * [resent_visits_max_rows] earlier accessible visits to that outlet. Earlier means the
     * date||time text is lower, and the newest come first. Each [showRecent...] flag is
     * substituted as 1 or 0, so a disabled source's LEFT JOIN matches nothing and its column
     * becomes 0 through ifnull. Ordered quantities sum quantity plus returnable over non-return
     * orders per visit. NotEmpty looks only at the first non-null of d, o, l and e, so d 0 with o
     * 5 gives 0.
     */
    private final static String sMOST_RESENT_VISITS_WITH_PRODUCT_ORDERED = "" +
            "SELECT rv.OrderNo DocumentNo, rv.visitId VisitId, rv.Product_Id Product_Id, " +
            "strftime('%d.%m.%Y', rv.orderDate) RecentOrderDate, " +
            "ifnull(d, 0) Distribution, ifnull(o, 0) Ordered, ifnull(l, 0) LastSold, ifnull(e, 0) Estimate, " +
            "distrMode DistributionMode, ifnull(coalesce(d,o,l, e), 0) != 0 NotEmpty " +
            "FROM ( " +
            "SELECT i.OrderNo, i.visitId, i.Product_id, i.orderDate orderDate, d, " +
            "(CASE WHEN isProductWeight THEN CAST(o AS int)||'.'||substr('0000'||CAST(o*1000+0.5 AS int),-3,3) ELSE CAST(o AS int) END) o, " +
            "CASE WHEN isProductWeight THEN CAST(l AS int)||'.'||substr('0000'||CAST(l*1000+0.5 AS int),-3,3) ELSE CAST(l AS int) END l, " +
            "e, i.distMode distrMode " +
            "FROM ( " +
            "SELECT oh.OrderNo, visits.visitId visitId, visits.distrType distrType, visits.distMode distMode, " +
            "visits.orderDate orderDate, visits.Product_id Product_id, distr.IsPresent d, " +
            "sum(od.Product_Qty+od.IsReturnable) o, lso.Product_Qty l, oeo.Estimate_qty e " +
            "FROM ( " +
            "SELECT CAST(v_id AS INT) visitId, CAST(sign AS INT) distrType, distMode distMode, orderDate, [product_id] Product_Id " +
            "FROM ( " +
            "SELECT substr('00000000000000000000' || olcard_id ,- 20, 20)v_id, " +
            "'' || (DistributionCaptureMode IN(0,3)) sign, DistributionCaptureMode distMode, c.OLCardDate orderDate " +
            "FROM tblOutletCardH c " +
            "INNER JOIN ( " +
            "SELECT ol_id outletId, OlCard_id visitId, date(OLCardDate)|| time(BeginTime)timeStamp " +
            "FROM tblOutletCardH WHERE Edit = 1 LIMIT 1)x " +
            "ON date(OLCardDate)|| time(BeginTime)< x.timeStamp " +
            "WHERE Inaccessible = 0 AND Ol_id = x.outletId " +
            "ORDER BY date(OlCardDate)DESC, time(BeginTime)DESC " +
            "LIMIT [resent_visits_max_rows] " +
            "))visits " +
            "LEFT JOIN tblOutletDistribution distr ON [showRecentDistribution] AND visits.visitId = distr.OlCard_id AND distr.Product_Id=visits.Product_id " +
            "LEFT JOIN tblOutletOrderH oh ON visits.visitId = oh.OlCard_id AND NOT oh.IsReturn " +
            "LEFT JOIN tblOutletOrderD od ON [showRecentOrdering] AND oh.OrderNo=od.OrderNo AND od.Product_Id=visits.Product_Id " +
            "LEFT JOIN tblLastSalOut lso ON [showRecentLastSalOut] AND lso.OlCard_id = visits.visitId AND lso.Product_Id=visits.Product_id " +
            "LEFT JOIN tblOutletEstimateOrder oeo ON [showRecentEstimate] AND oeo.OlCard_id = visits.visitId AND oeo.Product_Id=visits.Product_id " +
            "GROUP BY visitId) i " +
            "INNER JOIN (SELECT Product_id, isProductWeight FROM tblProducts) p ON i.Product_id=p.Product_id " +
            ") rv " +
            "ORDER BY rv.orderDate DESC, visitId DESC ";

    private static final boolean DEBUG = false;
    /**
     * checkPrice rejects any VAT-free item price at or below this value.
     */
    private static final double MIN_PRODUCT_PRICE = 0.0083;

    /**
     * Loads the product using the edited rows (Edit != 0) and the non-distribution name columns.
     */
    public static OrderProductModel getProduct(int pProductId, long pOrderNo, long pVisitId) {
        return getProduct(pProductId, pOrderNo, pVisitId, false,  false);
    }

    /**
     * Differs from the short overload only in choosing a distribution name snippet. Those snippets
     * are used only by the catalog-only query, that is when pVisitId is -1.
     */
    public static OrderProductModel getProductFromDistributionSupervisor(int pProductId, long pOrderNo, long pVisitId, boolean pForDistribution) {
        return getProduct(pProductId, pOrderNo, pVisitId, false, pForDistribution);
    }

    /**
     * Builds the query text and maps the single result through OrderProductModelDao.
     * pReturnExisted selects which copy of the rows is read: true uses committed rows (Edit = 0),
     * false uses edited rows (Edit != 0). That filter is pasted after every "Edit" in the order
     * templates. A visit id of -1 switches to the catalog-only templates, which contain none of
     * the visit, order, edit, discount or minimum-quantity placeholders.
     */
    public static OrderProductModel getProduct(int pProductId, long pOrderNo, long pVisitId, boolean pReturnExisted, boolean pForDistribution) {
        String productId = Integer.toString(pProductId);
        String isReturn = pReturnExisted ? "=0 " : "!=0 ";

        // A missing minimum-quantity subquery is replaced by a one-row select of nulls, so the mq
        // LEFT JOIN still parses but never matches, because a null Product_Id equals nothing and
        // UplMinQty falls back to 0.
        String sMinQuantSubQuery = ProductCache.getMinProductQtySubquery();
        sMinQuantSubQuery = sMinQuantSubQuery == null ? "SELECT null Product_Id, null uplMinQty " : sMinQuantSubQuery;

        boolean post = pVisitId == -1;

        // product name columns of the base selection
        final String selectionStatement = pForDistribution
                ? UserPrefs.getObj().SHOW_FULL_NAME_ACTIVITY_DISTRIBUTION.get()
                ? SQL_BASE_PRODUCT_INFO_SELECTION.replace("[nameExpression]", SQL_GET_FULL_PRODUCT_NAME_FOR_DISTRIBUTION) :
                SQL_BASE_PRODUCT_INFO_SELECTION.replace("[nameExpression]", SQL_GET_SHORT_PRODUCT_NAME_FOR_DISTRIBUTION)
                : SQL_BASE_PRODUCT_INFO_SELECTION.replace("[nameExpression]", SQL_GET_PRODUCT_NAME_FOR_NON_DISTRIBUTION);


        // The templates are pasted in first and [Product_Id] is replaced afterwards, so
        // placeholders inside the inserted selection and join text are filled too; reversing the
        // order would leave them as literal text.
        String query = SQL_GET_ORDER_PRODUCT_INFO.replace("[PREPARE_STATEMENT]",
                post ? SQL_BASE_PRODUCT_INFO_PREPARE : SQL_ORDER_PRODUCT_INFO_PREPARE)
                .replace("[SELECTION_STATEMENT]", post ? selectionStatement : SQL_ORDER_PRODUCT_INFO_SELECTION)
                .replace("{JOIN_STATEMENT}", post ? SQL_BASE_PRODUCT_INFO_JOIN : SQL_ORDER_PRODUCT_INFO_JOIN)
                .replace("[Product_Id]", productId);

        if (!post) {
            // The discount subquery is built per product by ProductCache, and the order query
            // joins it only when the order is not a return. All remaining placeholders are
            // substituted here, again after the templates are in place.
            query = query.replace("[discountSubquery]", ProductCache.getDiscountSubquery(pProductId))
                    .replace("[minQtySubquery]", sMinQuantSubQuery)
                    .replace("[visitId]", Long.toString(pVisitId))
                    .replace("[orderNo]", Long.toString(pOrderNo))
                    .replace("[edit]", isReturn);
        }
        return OrderProductModelDao.get().getOrderProduct(query);
    }

    /**
     * Each flag becomes 1 or 0 inside the matching LEFT JOIN condition, and the visit history
     * setting is inserted as the row limit. The rows are mapped into CustomerCardModel objects.
     */
    public static List<CustomerCardModel> getLatestVisitsList(int productId) {
        String sqlQuery = sMOST_RESENT_VISITS_WITH_PRODUCT_ORDERED
                .replace("[product_id]", String.valueOf(productId))
                .replace("[showRecentDistribution]", Preferences.getObj().B_SHOW_LAST_DISTRIBUTION.get() ? "1" : "0")
                .replace("[showRecentOrdering]", Preferences.getObj().B_SHOW_LAST_ORDERING.get() ? "1" : "0")
                .replace("[showRecentLastSalOut]", Preferences.getObj().B_SHOW_LAST_SAL_OUT.get() ? "1" : "0")
                .replace("[showRecentEstimate]", UserPrefs.getObj().ENABLE_ESTIMATE_ORDER.get() ? "1" : "0")
                .replace("[resent_visits_max_rows]", UserPrefs.getObj().SAVE_VISIT_HISTORY.get());
        return CustomerCardDao.get().getPromoList(sqlQuery);
    }

    /**
     * Passes null quantity, return quantity and price, so saveOrder keeps the product's current
     * ordered and returnable values and its current unit, and only the discount can differ.
     */
    public static boolean saveOrderDiscount(Context pContext, OrderProductModel pProduct, long pOrderNo, String pDiscount) {
        return saveOrder(pContext, pProduct, pOrderNo, null, null, pDiscount, null,
                pProduct.mBasicUnitQtyCurr, pProduct.mConsumerUnitId);
    }

    /**
     * Saves only the returnable quantity; the ordered quantity stays at the product's current
     * value.
     */
    public static boolean saveOrderReturnQty(Context pContext, OrderProductModel pProduct, long pOrderNo, String pQty, double pBasicUnitQtyCurr, int pConsumerUnitId) {
        return saveOrder(pContext, pProduct, pOrderNo, null, pQty, null, null, pBasicUnitQtyCurr, pConsumerUnitId);
    }

    /**
     * Reloads the product from the edited rows before saving, so the comparisons in saveOrder use
     * the current database state rather than a cached model.
     */
    public static boolean saveOrderQty(Context pContext, int pProductId, long pOrderNo, long pVisitId, String pQty, double pBasicUnitQtyCurr, int pConsumerUnitId) {
        return saveOrder(pContext, getProduct(pProductId, pOrderNo, pVisitId), pOrderNo, pQty, null, null, null, pBasicUnitQtyCurr, pConsumerUnitId);
    }

    /**
     * Has no Context, so a minimum-quantity failure is written into pMessages as the product
     * mapped to the minimum in packages, and price failures produce no message at all.
     */
    public static boolean saveOrderQty(int pProductId, long pOrderNo, long pVisitId, String pQty, double pBasicUnitQtyCurr, int pConsumerUnitId, HashMap<OrderProductModel, String> pMessages) {
        return saveOrder(null, getProduct(pProductId, pOrderNo, pVisitId), pOrderNo, pQty, null, null, null, pBasicUnitQtyCurr, pConsumerUnitId, pMessages);
    }

    /**
     * Reloads the product and saves a typed package price; quantity, returnable and discount keep
     * their stored values.
     */
    public static boolean saveOrderPrice(Context pContext, int pProductId, long pOrderNo, long pVisitId, String pPrice, double pBasicUnitQtyCurr, int pConsumerUnitId) {
        return saveOrder(pContext, getProduct(pProductId, pOrderNo, pVisitId), pOrderNo, null, null, null, pPrice, pBasicUnitQtyCurr, pConsumerUnitId);
    }

    /**
     * Same as the reloading price overload but uses the model passed in; the int package size is
     * widened to double.
     */
    public static boolean saveOrderPrice(Context pContext, OrderProductModel pProduct, long pOrderNo, String pPrice, int pBasicUnitQtyCurr, int pConsumerUnitId){
        return saveOrder(pContext, pProduct, pOrderNo, null, null, null, pPrice, pBasicUnitQtyCurr, pConsumerUnitId);
    }

    /**
     * Delegates with no message map, so failure messages go only to Toasts.
     */
    private static boolean saveOrder(Context pContext, OrderProductModel pProduct, long pOrderNo, String pQtyPack, String pReturnQtyPack, String pDiscount, String pPrice, double pBasicUnitQtyCurr, int pConsumerUnitId) {
        return saveOrder(pContext, pProduct, pOrderNo, pQtyPack, pReturnQtyPack, pDiscount, pPrice, pBasicUnitQtyCurr, pConsumerUnitId, null);
    }

    /**
     * An empty quantity text keeps the product's stored value; otherwise the package text is
     * converted to items using the current package size and the weight flag. Validation runs
     * before the transaction, so a rejected save writes nothing. Quantities are negated for return
     * orders only after validation, because the checks expect positive values while stored values
     * carry the sign.
     */
    private static boolean saveOrder(Context pContext, OrderProductModel pProduct, long pOrderNo, String pQtyPack, String pReturnQtyPack, String pDiscount, String pPrice, double pBasicUnitQtyCurr, int pConsumerUnitId, HashMap<OrderProductModel, String> pMessages){
        double qty = TextUtils.isEmpty(pQtyPack) ? pProduct.mOrderedQty : FormatterUtility.fromPackagesToItems(pQtyPack, pBasicUnitQtyCurr, pProduct.mProductIsWeight);
        double returnable;
        // True when no return quantity was typed; it keeps mReturnable and later decides how tare
        // quantities are split.
        boolean isReturnable = TextUtils.isEmpty(pReturnQtyPack);
        if (isReturnable) {
            returnable = pProduct.mReturnable;
        } else {
            returnable = FormatterUtility.fromPackagesToItems(pReturnQtyPack, pBasicUnitQtyCurr, pProduct.mProductIsWeight);
        }
        Order order = Order.getOrder(pOrderNo);
        Double prodPriceItems = null;
        if (!TextUtils.isEmpty(pPrice)){

            // DB rounds price accordingly to payform precision, item to packages conversion produces
            // distorted prices, like
            // 1 ITEM = 1.40 USD, 1 PACK = 6 ITEM, 1 PACK PRICE REPORTED TO DB = 8.400000000 USD
            // instead of correct 8.40

            Double roundedPrice = (double)Math.round((Double.parseDouble(pPrice) * 100)) / 100;
            if (pBasicUnitQtyCurr != 1) {
                double precision = Math.pow(10, order.getPayform().getPricePrecision());
                roundedPrice = Math.round(roundedPrice * precision / pBasicUnitQtyCurr) / precision;
            }
            prodPriceItems = Math.round(roundedPrice / (1 + pProduct.mProductVat / 100.0) * 1000000000) / 1000000000.0;
        }

        // Null becomes empty so the equals comparison with the stored discount works, and empty
        // means no discount value is written.
        String stringDiscount = (pDiscount == null) ? "" : pDiscount;
        // When the order uses quants, the quantity is first recalculated to quant multiples using
        // the configured threshold, then truncated. This happens before canSave so the checks see
        // the value that would be stored.
        qty = FormatterUtility.truncateToMaxPossible(String.valueOf(order.useQuants() ? FormatterUtility.recalculateToQuant(qty, pProduct.mQuantQty, Preferences.getObj().I_QUANT_THRESHOLD.get()) : qty), pProduct.mProductIsWeight, 1.0f,true);
        returnable = FormatterUtility.truncateToMaxPossible(String.valueOf(returnable), pProduct.mProductIsWeight, 1.0f, true);
        if (!canSave(pContext, pProduct, qty, prodPriceItems, order.getIsReturn(), pMessages)) {
            return false;
        }
        int isTare = 0;
        try {
            // All ordering writes share one transaction; endTransaction sits in finally so the
            // transaction is closed even when a write throws.
            MainDbProvider.beginTransaction();
            qty = order.getIsReturn() ? -qty : qty;
            returnable = order.getIsReturn() ? -returnable : returnable;
            // Writes nothing when quantity, unit, returnable and discount all equal the stored
            // values; the comparison uses the signed values computed just above.
            if ((qty != pProduct.mOrderedQty) || pConsumerUnitId != pProduct.mConsumerUnitId || pProduct.mReturnable != returnable || !stringDiscount.equals(pProduct.mDiscount)) {
                // Math.abs lets negative return quantities take the write path; only an exact zero
                // deletes the line.
                if (Math.abs(qty) > 0) {
                    Double doublePrice = null;
                    if (!TextUtils.isEmpty(stringDiscount)) {
                        doublePrice = Double.parseDouble(stringDiscount);
                    }

                    double isPresent = 0;
                    // Tare products split the quantity. A returnable tare product with no typed
                    // return quantity puts the whole quantity into isTare and leaves isPresent at
                    // 0. Otherwise, for quantity 10 and returnable 3, isTare is 3 and isPresent is
                    // 7. The int casts drop any fractional part.
                    if (pProduct.mIsTare) {
                        if (pProduct.mIsProductReturnable && isReturnable) {
                            isTare = (int) qty;
                        } else {
                            isTare = (int) returnable;
                            isPresent = qty - returnable;
                        }
                    } else {
                        isPresent = qty;
                    }
                    // An existing line is updated with the computed item price, which is null when
                    // no price was typed. A new line starts from the price-list price.
                    if (DBProductsOrdered.isProductOrdered(pOrderNo, pProduct.mProductId)) {
                        DBProductsOrdered.updateProductOrdering(pOrderNo, pProduct.mProductId, prodPriceItems, doublePrice, prodPriceItems, isTare, isPresent, (double) pProduct.mProductVat, pConsumerUnitId, true);
                    } else {
                        DBProductsOrdered.createProductOrdering(pOrderNo, pProduct.mProductId, pProduct.mPriceListPrice, doublePrice, pProduct.mPriceListPrice, isTare, isPresent, (double) pProduct.mProductVat, pConsumerUnitId, true);
                    }

                } else if (qty == 0) {
                    // After deleting the line, the order detail is cleaned up through
                    // deleteEmptyOrdrerD.
                    DBProductsOrdered.deleteProductOrdering(pOrderNo, pProduct.mProductId, true);
                    DbOrderBase.deleteEmptyOrdrerD();
                }

                // Passes the old stored quantity and the new signed quantity so DbProductStocks
                // can move warehouse stock by the difference.
                updateWarehouseStock(pProduct, pProduct.mOrderedQty, qty, pOrderNo);
                // For promo-bounded bonus products, the contract bonus stock changes by the
                // difference between the new quantity and mProductQty.
                if (pProduct.mIsBonus && pProduct.mPromoStockBounded) {
                    DbOutletContract.pricingBonusStockChange(pProduct.mProductId, qty - pProduct.mProductQty);
                }
                if (order.getIsReturn()) {
                    // For return orders, the outlet's bonus ordered count is rewritten with the
                    // recomputed total.
                    DbPricingBonusOrdering.updateBonusOrderedItem(pProduct.mOutletId, pProduct.mProductId, getBonusOrdered(pProduct, qty));
                }
            }
            MainDbProvider.setTransactionSuccessful();
        } finally {
            MainDbProvider.endTransaction();
        }
        return true;
    }

    private static void updateWarehouseStock(OrderProductModel pProduct, double pProductOldQty, double pProductNewQty, long pOrderNo) {
        DbProductStocks.updateIfNeeded(pOrderNo, pProduct.mProductId, pProductOldQty, pProductNewQty);
    }

    /**
     * Returns 0 for a null product and the raw stock when the quantity is unchanged or stock
     * accounting is off. Otherwise the already ordered amount is added back, with the sign
     * reversed for returns, and the new quantity is subtracted, unless the product is a returnable
     * tare. Example: stock 20, ordered 5, new 8 gives 17.
     */
    private static double getProductBalance(OrderProductModel pProduct, double pQuantity, boolean pIsReturn) {
        double res = 0;
        if (pProduct != null) {
            res = pProduct.mOrderedQty != pQuantity && pProduct.mStockAccounting ? (pProduct.mProductStockValue + (pIsReturn ? -pProduct.mProductQty : pProduct.mProductQty) - (pProduct.mIsProductReturnable && pProduct.mIsTare ? 0 : pQuantity)) : pProduct.mProductStockValue;
        }
        return res;
    }

    /**
     * Recomputes the bonus ordered total by replacing the old ordered quantity with the new one.
     * Bonus 4, old 2 and new 5 give 7. A returnable tare product adds 0 for the new quantity but
     * still subtracts the old one. A null product gives 0, and an unchanged quantity returns the
     * stored bonus value.
     */
    private static Double getBonusOrdered(OrderProductModel pProduct, double pQuantity) {
        Double res = 0d;
        if (pProduct != null) {
            res = pProduct.mOrderedQty != pQuantity ? (pProduct.mBonusOrderedQty + (pProduct.mIsProductReturnable && pProduct.mIsTare ? 0.0d : pQuantity) - pProduct.mOrderedQty): pProduct.mBonusOrderedQty;
        }
        return res;
    }

    /**
     * Runs the checks in order and stops at the first failure. The minimum quantity check applies
     * only to non-return orders, and the price check only when a price was typed. Stock and promo
     * failures always raise a Toast through the application context, whether or not a Context was
     * passed.
     */
    private static boolean canSave(Context context, OrderProductModel pProduct, double pQty, Double prodPriceItems, boolean pIsReturn, HashMap<OrderProductModel, String> pMessages) {
        boolean retVal = true;
        if (!pIsReturn) {
            retVal = checkMinimalOrderedQty(context, pProduct, pQty, getProductBalance(pProduct, pQty, pIsReturn), pMessages);
        }
        if (retVal && (prodPriceItems != null)) {
            retVal = checkPrice(context, prodPriceItems);
        }
        if (retVal && (!checkStockNegative(pQty, pProduct, pIsReturn) || !checkPromoBound(pProduct, pQty))) {

            // a Toast shown from a worker thread needs a Looper
            if (!Utils.isMainThread() && (Looper.myLooper() == null)) {
                Looper.myLooper();
                Looper.prepare();
            }
            Toast.makeText(SalesWorksApplication.getContext(), R.string.msg_stock_negative, Toast.LENGTH_LONG).show();
            retVal = false;
        }
        return retVal;
    }

    /**
     * Return orders always pass. Otherwise the warehouse part passes when stock accounting is off,
     * negative stock is allowed, or the balance is not below zero. The bonus part passes when
     * BonusStock is -1, the query's value when no bonus row exists, or when the bonus balance is
     * not below zero. Both parts must pass.
     */
    private static boolean checkStockNegative(double pQty, OrderProductModel pProduct, boolean pIsReturn) {
        return pIsReturn ||
                (!pProduct.mStockAccounting ||
                 pProduct.mStockNegative ||
                 !(getProductBalance(pProduct, pQty, pIsReturn) < 0.0)) &&
                (pProduct.mBonusStock == -1.0 || !(getBonusBalance(pProduct, pQty) < 0));

    }

    /**
     * Remaining bonus stock after the recomputed bonus order; a negative result fails
     * checkStockNegative.
     */
    private static Double getBonusBalance(OrderProductModel pProduct, double pQuantity) {
        return pProduct.mBonusStock - getBonusOrdered(pProduct, pQuantity);
    }

    /**
     * Fails when the increase over the already ordered mProductQty exceeds mPromoStockQty.
     * Example: ordered 2, promo stock 3 and new quantity 6 give an increase of 4, so the check
     * fails.
     */
    private static boolean checkPromoBound(OrderProductModel pProduct, double qty) {
        boolean result = true;
        if (pProduct.mPromoStockBounded && pProduct != null) {
            result = (qty - pProduct.mProductQty) > pProduct.mPromoStockQty? false : true;
        }
        return result;
    }

    /**
     * Compares the VAT-free item price against MIN_PRODUCT_PRICE. A null Context suppresses the
     * Toast but still returns false. canSave calls this only with a non-null price.
     */
    private static boolean checkPrice(Context pContext,  Double prodPriceItems) {
        boolean result = true;
        if (prodPriceItems <= MIN_PRODUCT_PRICE) {
            if (pContext != null) {
                Toast.makeText(pContext, R.string.msg_incorrect_prod_price, Toast.LENGTH_LONG).show();
            }
            result = false;
        }
        return result;
    }

    /**
     * Flags an order that is positive but below the configured minimum. When stock is accounted
     * and negative stock is not allowed, the minimum is lowered to quantity plus remaining
     * balance. With minimum 10, quantity 4 and balance 3, the shortfall of 6 exceeds 3, so the
     * minimum becomes 7, which still exceeds 4 and the check fails. With balance 0 the minimum
     * becomes 4, is not above 4, and passes. The balance already has the new quantity subtracted.
     */
    private static boolean checkMinimalOrderedQty(Context context, OrderProductModel pProduct, double pQty, double balance, HashMap<OrderProductModel, String> pMessages) {
        double minimalQtty = pProduct.mUplMinQty;
        if (minimalQtty > 0 && pQty > 0 && minimalQtty > pQty) {
            if (pProduct.mStockAccounting && !pProduct.mStockNegative) {
                double diff = (minimalQtty - pQty);
                if (diff > balance) {
                    minimalQtty = pQty + balance;
                }
            }
        }
        if (!(pQty > 0 && minimalQtty > pQty)) {
            minimalQtty = 0;
        }
        boolean result = false;
        if (minimalQtty > 0) {
            // The shown minimum is converted back to packages with the current package size; it
            // goes to a Toast when a Context exists, otherwise into pMessages.
            String minimalQttyPackages = FormatterUtility.fromItemsToPackages(minimalQtty, pProduct.mBasicUnitQtyCurr);
            if (context != null) {
                Toast.makeText(context, String.format(context.getString(R.string.msg_incorrect_prod_qty), minimalQttyPackages), Toast.LENGTH_LONG).show();
            } else if (pMessages != null) {
                pMessages.put(pProduct, minimalQttyPackages);
            }
        } else {
            result = true;
        }
        return result;
    }


}
