/*
 * Builds and runs the SQL for the distribution and facing entries of a visit card. Static methods
 * write edited rows (Edit=1) to tblOutletDistribution and tblOutletFacing, read single values
 * back, and return statement lists that either commit or discard those edits. Other methods copy
 * values from the latest earlier visit to the same outlet. Most statements are string templates
 * whose bracketed placeholders are filled with String.replace, with ids and numbers first passed
 * through toSqlIdList or toSqlNumber. The nested DbDistributionListCmd builds the product list
 * query from a DistributionListState, combining filters, search, sort keys and optional joins for
 * previous-visit values, last-sold colours and a one-product-per-HLCode base list. Writers fire
 * the matching Notifier event after executing, so observers can reload.
 */
package com.solroren.sw.SWE.visit.navigation.distribution.db;

import android.content.Context;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.visit.navigation.distribution.DistributionDao;
import com.solroren.dbProviders.mainDb.visit.navigation.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedParamHolder;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.distribution.DistributionListState;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stateless holder of SQL templates and static helpers. Each method builds its statement on every
 * call from the constants below and works on the currently edited visit data.
 */
public class DbDistribution {

    /**
     * Deletes the committed (Edit=0) rows of a visit only when that visit also has edited rows.
     * Committing an untouched visit therefore keeps its stored values.
     */
    private static final String DELETE_OLD_DISTRIBUTION_QUERY = "DELETE FROM tblOutletDistribution WHERE OLCard_Id=[visitId] AND Edit=0 AND EXISTS (SELECT 1 FROM tblOutletDistribution WHERE OLCard_Id=[visitId] AND Edit=1)";
    private static final String DELETE_OLD_FACING_QUERY = "DELETE FROM tblOutletFacing WHERE OLCard_Id=[visitId] AND Edit=0 AND EXISTS (SELECT 1 FROM tblOutletFacing WHERE OLCard_Id=[visitId] AND Edit=1)";
    /**
     * Runs after the matching delete in getSQLtoSave and turns the edited rows into the committed
     * ones.
     */
    private static final String SAVE_DISTRIBUTION_QUERY = "UPDATE tblOutletDistribution SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit=1";
    private static final String SAVE_FACING_QUERY = "UPDATE tblOutletFacing SET Edit=0 WHERE OLCard_Id=[visitId] AND Edit=1";
    /**
     * Discards only the uncommitted edits of the visit; committed rows with Edit=0 stay.
     */
    private static final String CANCEL_DISTRIBUTION_QUERY = "DELETE FROM tblOutletDistribution WHERE OLCard_Id=[visitId] AND Edit=1";
    private static final String CANCEL_FACING_QUERY = "DELETE FROM tblOutletFacing WHERE OLCard_Id=[visitId] AND Edit=1";
    /**
     * Rewrites each edited row of the visit with IsSetup 0.0, IsPresent 0 and a NULL
     * OutOfStockReason, keeping its Price and Edit flag.
     */
    private static final String RESET_ENTERED_DISTRIBUTION_QUERY = "REPLACE INTO tblOutletDistribution (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent, OutOfStockReason) SELECT OLCard_Id, Product_Id, Edit, 0.0, Price, 0, null FROM tblOutletDistribution WHERE OLCard_Id=[visitId] AND Edit=1";
    private static final String DISTRIBUTION_LIST_SQL = "SELECT d.Price Price, p.Product_Id Product_Id,p.IsProductWeight IsProductWeight, [nameExpression] Name, ifnull(p.IsConcurrent, 0) IsConcurrent, ifnull(d.IsPresent, -1) DistrValue, d.OutOfStockReason OutOfStockReason, ifnull(f.IsPresent, -1) FacingValue, md.ExpirationDate ExpirationDate, e.Estimate_qty Estimate,lastDist.IsPresent LastDistrValue, lastFacing.IsPresent LastFacingValue, [priceChooserSubquery] content.Product_Id IS NOT NULL HasContent, [lastSoldExpression] LastSold FROM [priorityExpression] p, (SELECT DISTINCT p.Product_Id FROM tblProductsActTypesLinks p, tblOutletCardH c, tblCustomersActTypesLinks cl WHERE /*[singleProductFilter]*/ c.OlCard_Id=[OlCardId] AND c.Edit=1 AND c.Cust_id=cl.Cust_id AND cl.ActivityType=p.ActivityType) pa, (SELECT sum(prefValue AND pref_id IN(52,53))=2 useLocalNames,sum(prefValue AND pref_id=350) useFullProductNames,sum(prefValue AND pref_id=52)=0 globalProductMode FROM tblPreferences WHERE pref_id IN (52, 53, 350)) se [uplSortByOrderQuery] [uplSortByPriorityQuery] LEFT JOIN tblOutletDistribution d ON d.OlCard_Id=[OlCardId] AND d.Product_id=p.Product_id AND d.Edit=1 LEFT JOIN tblOutletFacing f ON f.OlCard_Id=[OlCardId] AND f.Product_id=p.Product_id AND f.Edit=1 LEFT JOIN tblOutletEstimateOrder_E e ON e.OlCard_Id=[OlCardId] AND e.Product_Id=p.Product_Id LEFT JOIN vwProductExpirationDate md ON md.OlCard_Id=[OlCardId] AND md.Product_Id=p.Product_Id LEFT JOIN (SELECT n.Product_Id, n.PLU, ch.OLCard_Id FROM tblOutlets o LEFT JOIN tblNetworkProductCodes n ON n.Network_id = o.Network_id LEFT JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id WHERE ch.Edit = 1) npc ON npc.Product_Id = p.Product_Id AND npc.OLCard_Id = [OlCardId] LEFT JOIN [joinForLastDistr] LEFT JOIN [joinForLastFacing] LEFT JOIN ( SELECT (CAST(EntityId AS integer)) Product_Id FROM  tblContentByEntity WHERE EntityTypeId =  " + ContentTypes.Products.getValue() + " GROUP BY EntityId ) content ON content.Product_Id = p.Product_Id [lastSoldQuery] WHERE p.Product_Id=pa.Product_Id AND (se.globalProductMode OR p.LocalProductCode IS NOT NULL OR p.IsConcurrent) AND p.IsBonuse=0 [$$filter$$] [SEARCH] ORDER BY [SORT_ORDER] ";

    private static final String TABLE_DISTRIBUTION = "tblOutletDistribution";
    private static final String TABLE_FACING = "tblOutletFacing";
    /**
     * Selects the values of the latest earlier visit (Edit=0) to the same outlet and org structure
     * that has any distribution or facing rows. If that visit's capture modes differ from the
     * current visit's, its id becomes NULL, df.OlCard_Id=lv.OlCard_Id matches nothing, and no rows
     * come back. Prices are copied only when the ShowPriceCount option is true. [ALL_VALUE] 0
     * keeps only products with no edited row yet in the current visit; 1 returns all of them.
     */
    private static final String LAST_VALUES_SELECT_TEMPLATE_SQL = "WITH currentVisit AS (SELECT OLCard_Id, Ol_Id, OrgStructureID, Cust_Id, DistributionCaptureMode, FacingCaptureMode FROM tblOutletCardH WHERE Edit!=0 LIMIT 1), lastVisitWithData AS (SELECT CASE WHEN (v.DistributionCaptureMode=ch.DistributionCaptureMode AND v.FacingCaptureMode=ch.FacingCaptureMode) THEN ch.OLCard_Id ELSE NULL END OLCard_Id FROM tblOutletCardH ch, currentVisit v LEFT JOIN (SELECT DISTINCT OLCard_Id FROM tblOutletFacing) f ON f.OLCard_Id=ch.OLCard_Id LEFT JOIN (SELECT DISTINCT OLCard_Id FROM tblOutletDistribution) d ON d.OLCard_Id=ch.OLCard_Id WHERE ch.Edit=0 AND v.OlCard_Id!=ch.OlCard_Id AND v.Ol_Id=ch.Ol_Id AND v.OrgStructureID=ch.OrgStructureID AND (f.OLCard_Id NOTNULL OR d.OLCard_Id NOTNULL) ORDER BY ch.OlCardDate DESC, ch.BeginTime DESC LIMIT 1), product_list AS (SELECT DISTINCT p.Product_Id FROM currentVisit v, tblCustomersActTypesLinks cl, tblProductsActTypesLinks p WHERE /*[singleProductFilter]*/ v.Cust_id=cl.Cust_id AND cl.ActivityType=p.ActivityType), pref AS (SELECT Value copyPrice FROM tblMobileModuleUserOptions WHERE Code='ShowPriceCount') SELECT cv.OLCard_Id, df.Product_Id, 1 Edit, CASE WHEN pref.copyPrice THEN df.Price ELSE NULL END Price, df.IsSetup, df.IsPresent [HLCodeExpression]FROM [TABLE] df, lastVisitWithData lv, currentVisit cv, pref, product_list [joinForBaseProduct]WHERE df.OlCard_Id=lv.OlCard_Id AND product_list.Product_Id=df.Product_Id AND ([ALL_VALUE] OR NOT EXISTS(SELECT 1 FROM [TABLE] df2 WHERE df2.OlCard_Id=cv.OLCard_Id AND df2.Product_Id=df.Product_Id AND df2.Edit=1)) GROUP BY df.Product_Id ";
    /**
     * Insert form of the template used for autofill. [ALL_VALUE] is 0, so existing entries of the
     * current visit are never overwritten, and the list-only placeholders are blanked. [TABLE] is
     * still left to fill.
     */
    private static final String AUTO_FILLING_INSERT_TEMPLATE_SQL =
            "INSERT INTO [TABLE] (OlCard_Id, Product_Id, Edit, Price, IsSetup, IsPresent) " + LAST_VALUES_SELECT_TEMPLATE_SQL
                    .replace("[ALL_VALUE]", "0").replace("[HLCodeExpression]", "").replace("[joinForBaseProduct]", "");
    /**
     * True when the earlier visit holds rows that can be copied into either table; used before
     * copying both tables.
     */
    private static final String IS_EXISTS_DATA_FOR_AUTO_FILLING_SQL = "SELECT 1 WHERE EXISTS (" +
            LAST_VALUES_SELECT_TEMPLATE_SQL
                    .replace("[TABLE]", TABLE_DISTRIBUTION)
                    .replace("[ALL_VALUE]", "0").replace("[HLCodeExpression]", "").replace("[joinForBaseProduct]", "") + ") OR EXISTS (" +
            LAST_VALUES_SELECT_TEMPLATE_SQL
                    .replace("[TABLE]", TABLE_FACING)
                    .replace("[ALL_VALUE]", "0").replace("[HLCodeExpression]", "").replace("[joinForBaseProduct]", "") + ")";
    /**
     * Same check limited to distribution; used when only distribution is copied.
     */
    private static final String EXISTS_DISTRIBUTION_AUTOFILLING_DATA_SQL = "SELECT 1 WHERE EXISTS (" +
            LAST_VALUES_SELECT_TEMPLATE_SQL
                    .replace("[TABLE]", TABLE_DISTRIBUTION)
                    .replace("[ALL_VALUE]", "0").replace("[HLCodeExpression]", "").replace("[joinForBaseProduct]", "") + ")";
    /**
     * Index 0 fills distribution and index 1 fills facing; the two run together as one block.
     */
    private static final String[] AUTO_FILLING_INSERTS_SQL = new String[]{AUTO_FILLING_INSERT_TEMPLATE_SQL.replace("[TABLE]", TABLE_DISTRIBUTION),
            AUTO_FILLING_INSERT_TEMPLATE_SQL.replace("[TABLE]", TABLE_FACING)};

    /**
     * Orders edited documents by IsReturn ascending, so the single returned value is 1 only when
     * no edited document has a lower IsReturn.
     */
    private static final String HAS_ONLY_RETURN_DOCUMENTS = "SELECT h.IsReturn FROM tblOutletOrderH h WHERE h.Edit <> 0 ORDER BY h.IsReturn LIMIT 1 ";
    private static final String GET_DISTRIBUTION_MODE = "SELECT h.DistributionCaptureMode FROM tblOutletCardH h WHERE h.Edit <> 0 ";
    private static final String GET_FACING_MODE = "SELECT h.FacingCaptureMode FROM tblOutletCardH h WHERE h.Edit <> 0 ";
    /**
     * Returns 1 when any of the listed UPLs has Type 2.
     */
    private static final String GET_NOT_IS_CONTRACT_LIST = "SELECT exists(SELECT 1 FROM tblUPLProperties WHERE UPL_Id IN ([UPLIds]) AND Type = 2)";
    private static final String NAME_EXPRESSION = "CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN p.LocalProductName ELSE p.LocalProductShortName END ELSE CASE WHEN useFullProductNames THEN p.ProductName ELSE p.ProductShortName END END ";
    /**
     * Base-product list with one row per HLCode (or per product without HLCode), plus every
     * concurrent product. The representative id is chosen by min over three 0/1 flags followed by
     * the id zero-padded to 12 digits; substr(...,4) then drops the flags. A priced product gets
     * flags 000 and beats an unpriced one with stock (100), which beats one with only quantity
     * (110) or with none (111). Ties go to the lowest id, so 000000000000045 beats
     * 000000000000120. Needs [outletId], [warehouseSelectionExpression] and
     * [contractListFiltration] filled.
     */
    private static final String GET_BASE_PRODUCT_LIST =
            "(SELECT cast(substr( min((p.Price IS NULL) || ((p.Stock IS NULL)*(p.Price IS NULL)) || ((p.Qty IS NULL)*(p.Price IS NULL)*(p.Stock IS NULL)) || substr('00000000000000000000'||p.Product_Id,-12,12)),4)  as int) Product_Id, prod.IsProductWeight IsProductWeight, coalesce(pc.ProductCombineShortName,( CASE WHEN useLocalNames THEN CASE WHEN useFullProductNames THEN prod.LocalProductName ELSE prod.LocalProductShortName END ELSE CASE WHEN useFullProductNames THEN prod.ProductName ELSE prod.ProductShortName END END)) Name, ifnull(prod.IsConcurrent, 0) IsConcurrent, prod.LocalProductCode LocalProductCode, prod.ProductCode, prod.ProductName, prod.ProductShortName, prod.LocalProductName, prod.LocalProductShortName,prod.IsBonuse IsBonuse, prod.HLCode HLCode, prod.EANCode, prod.SortOrder, prod.ProdCategory_Id, prod.ProdGroup_Id ProdGroup_Id, prod.ProdSubCategory_ID, prod.ProductType_Id, prod.ServiceBit FROM (SELECT p.Product_Id Product_Id, pc.ProductCombineName Name, ifnull(p.IsConcurrent, 0) IsConcurrent, p.HLCode HLCode, p.SortOrder, pl.Price, stock1.Stock, existance.Qty FROM tblProducts p LEFT JOIN tblProductCombine pc ON p.HlCode = pc.HLCode LEFT JOIN ( SELECT p.Product_Id, pbi.Qty FROM tblProducts p INNER JOIN tblUPLPropertiesByItem pbi ON p.Product_Id = pbi.Item_Id WHERE pbi.UPL_ID IN ( SELECT UPL_ID FROM tblUPLProperties WHERE UPL_Id IN ( SELECT UPL_ID FROM tblOutletUPLMap WHERE OL_ID = [outletId] ) AND ObjectType = 1 AND Type = 0 ) ) existance ON existance.Product_Id = p.Product_Id LEFT JOIN ( [warehouseSelectionExpression] ) stock1 ON p.Product_Id = stock1.product_id LEFT JOIN ( SELECT pl.Product_Id, pl.Price FROM tblPriceList pl " +
                    " WHERE pl.PayForm_Id IN (SELECT PayForm_Id FROM tblPayForms WHERE IsBasePayment = 1 AND Cust_Id = (SELECT Cust_Id FROM tblOutletCardH WHERE Edit!=0 LIMIT 1)) UNION SELECT pl.Product_Id, pl.Price FROM tblPriceList pl WHERE pl.PayForm_Id in (SELECT PayForm_Id FROM tblOutletPayForms WHERE ol_id = [outletId] )) pl ON pl.Product_Id = p.Product_Id WHERE p.IsConcurrent = 0 [contractListFiltration]) p, " +
                    "(SELECT sum(prefValue AND pref_id IN (52, 53)) = 2 useLocalNames, sum(prefValue AND pref_id = 350) useFullProductNames FROM tblPreferences WHERE pref_id IN (52, 53, 350)) LEFT JOIN tblProductCombine pc ON p.HlCode = pc.HLCode LEFT JOIN tblProducts prod ON p.Product_id = prod.Product_Id GROUP BY COALESCE(prod.HLCode,prod.Product_id) UNION ALL SELECT p.Product_Id Product_Id, p.IsProductWeight IsProductWeight, " + NAME_EXPRESSION + "Name, ifnull(p.IsConcurrent, 0) IsConcurrent, p.LocalProductCode LocalProductCode, p.ProductCode, p.ProductName, p.ProductShortName, p.LocalProductName, p.LocalProductShortName, p.IsBonuse IsBonuse, p.HLCode HLCode, p.EANCode,p.SortOrder, p.ProdCategory_Id, p.ProdGroup_Id ProdGroup_Id, p.ProdSubCategory_ID, p.ProductType_Id, p.ServiceBit FROM tblProducts p, ( SELECT sum(prefValue AND pref_id IN (52, 53)) = 2 useLocalNames, sum(prefValue AND pref_id = 350) useFullProductNames FROM tblPreferences WHERE pref_id IN (52, 53, 350) ) WHERE p.isConcurrent = 1) ";
    private static final String GET_REASON_OOS_BY_DISTRIBUTION = "SELECT d.OutOfStockReason FROM tblOutletDistribution d WHERE d.OLCard_Id = [visit_id] AND d.Product_Id = [product_id] AND d.Edit = 1 ";
    /**
     * Stock source when warehouse selection mode is on: warehouses bound to the outlet, plus the
     * base warehouse of each customer with a visit card for the outlet.
     */
    private static final String WAREHOUSE_SELECTION_ON_OUTLET_BINDING = "SELECT ps.Product_Id, ps.Stock " +
            "FROM tblProductStocks ps INNER JOIN tblProducts pp ON ps.Product_Id = pp.Product_Id " +
            "WHERE ps.W_Id IN ( SELECT ow.W_id FROM tblOutletWarehouses ow WHERE ow.OL_Id = [outletId]) " +
            "UNION SELECT  ps.Product_Id, ps.Stock FROM tblProductStocks ps INNER JOIN tblProducts pp ON ps.Product_Id = pp.Product_Id " +
            "WHERE ps.W_Id IN ( SELECT c.WarehouseBaseID FROM tblCustomers c WHERE c.Cust_id in ( SELECT Cust_Id FROM tblOutletCardH WHERE Ol_id = [outletId])) ";
    /**
     * Stock source otherwise: all warehouses listed in tblWarehouseRelations.
     */
    private static final String WAREHOUSE_SELECTION_WITHOUT_OUTLET_BINDING = "SELECT tps.Product_id, tps.Stock " +
            "FROM tblProductStocks tps LEFT JOIN tblProducts tp ON tp.Product_Id = tps.Product_Id " +
            "WHERE tps.W_Id IN( SELECT W_Id FROM tblWarehouseRelations) ";
    /**
     * Upserts an edited distribution row for each product in [PRODUCT_ID]. Non-weight products
     * take the presence cast to an integer; weight products keep it rounded to 3 decimals. A NULL
     * presence or price falls back to the existing row's value, then to 0. Price is rounded to 2
     * decimals and clamped to 0..9999999.99, and presence is clamped to 0..9999. For a non-weight
     * product, price 12.346 and presence 2.7 store 12.35 and 2, and presence -3 stores 0.
     * [IS_FACING] 1 skips concurrent products.
     */
    private static final String SET_DISTRIBUTION_VALUE_SQL = "REPLACE INTO tblOutletDistribution (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent, OutOfStockReason)" +
            " SELECT [OlCardId], p.Product_Id, 1, 0, max(min(round(COALESCE([PRICE], t.Price, 0.0),2),9999999.99),0.0), max(min(COALESCE(presence, t.IsPresent, 0.0), 9999), 0), [OutOfStockReason] " +
            "OutOfStockReason FROM (SELECT cast([PRESENCE] as int) presence, Product_Id FROM tblProducts WHERE (CASE WHEN 1 = [IS_FACING]" +
            " THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight=0 UNION ALL " +
            "SELECT round([PRESENCE],3), Product_Id FROM tblProducts WHERE (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent " +
            "!= 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight!=0 ) p " +
            "LEFT JOIN tblOutletDistribution t ON p.Product_Id=t.Product_Id AND t.OlCard_Id=[OlCardId] ";
    /**
     * Facing version of the upsert above, without an out-of-stock reason. setFacing passes
     * [IS_FACING] 1, so concurrent products get no facing row.
     */
    private static final String SET_FACING_VALUE_SQL = "REPLACE INTO tblOutletFacing (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent)" +
            " SELECT [OlCardId], p.Product_Id, 1, 0, max(min(round(COALESCE([PRICE], t.Price, 0.0),2),9999999.99),0.0), " +
            "max(min(COALESCE(presence, t.IsPresent, 0.0), 9999), 0) FROM (SELECT cast([PRESENCE] as int) presence, Product_Id FROM tblProducts WHERE (CASE WHEN 1 = [IS_FACING]" +
            " THEN IsConcurrent != 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight=0 UNION ALL " +
            "SELECT round([PRESENCE],3), Product_Id FROM tblProducts WHERE (CASE WHEN 1 = [IS_FACING] THEN IsConcurrent " +
            "!= 1 ELSE 1 END) AND Product_Id IN([PRODUCT_ID]) AND IsProductWeight!=0 ) p " +
            "LEFT JOIN tblOutletFacing t ON p.Product_Id=t.Product_Id AND t.OlCard_Id=[OlCardId] ";

    /**
     * Adds zero-valued edited rows for the other products that share a non-empty HLCode with the
     * given products. A row is added only where the selective-distribution subquery marks the
     * product as needed and no edited row exists yet.
     */
    private static final String SET_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY = "REPLACE INTO tblOutletDistribution (OLCard_Id, Product_Id, Edit, IsSetup, Price, IsPresent) SELECT [OlCardId], p.Product_id, 1, 0, 0.0, 0 FROM tblProducts p, ([distributionNecessarySubquery]) s, (SELECT HLCode FROM tblProducts WHERE Product_id IN([PRODUCT_ID]) AND length(HLCode)>0) a WHERE p.Product_id NOT IN([PRODUCT_ID]) AND p.Product_id=s.Productid AND s.distributionNecessary AND p.HLCode=a.HLCode AND NOT EXISTS(SELECT 1 FROM tblOutletDistribution WHERE OLCard_Id=[OlCardId] AND Product_id=p.Product_id AND Edit=1)";

    /**
     * Changes only an existing edited row; when there is none, nothing is written.
     */
    private static final String SET_OOS_REASON = "UPDATE tblOutletDistribution SET OutOfStockReason = [value] WHERE OLCard_Id = [visit_id] AND Product_Id = [product_id] AND Edit = 1 ";

    private static final String DISTRIBUTION_HAS_DATA_QUERY = "SELECT 1 FROM tblOutletDistribution WHERE Edit=1 LIMIT 1";
    /**
     * Keeps products listed directly in the selected UPLs with objectType 1, or whose HLCode is
     * listed in UPLs with objectType 3.
     */
    private static final String UPL_FILTER_CONDITION_SQL = "AND (p.Product_Id IN (SELECT ui.Item_id FROM tblUplProperties up INNER JOIN tblUplPropertiesByItem ui ON up.upl_id=ui.upl_id WHERE up.upl_id IN([UPL_FILTER_ITEMS]) AND up.upl_id=ui.upl_id AND up.objectType=1) " +
            "OR p.HLCode IN (SELECT ui.Item_id FROM tblUplProperties up INNER JOIN tblUplPropertiesByItem ui ON up.upl_id=ui.upl_id WHERE up.upl_id IN([UPL_FILTER_ITEMS]) AND up.objectType=3 )) ";
    private static final String DISTRIBUTION_QUANTITY_FILTER = " AND d.Price != 0 ";
    private static final String DISTRIBUTION_FACING_FILTER = " AND f.IsPresent != 0 ";
    /**
     * Yields -1 for each DistributionCaptureMode option row, except when its value is 0 or 3. In
     * those cases the stored IsPresent of the product is returned, or NULL.
     */
    private static final String GET_DISTRIBUTION = "SELECT ifnull(val, IsPresent) distr FROM ( SELECT d.IsPresent, CASE o.Value WHEN 0 THEN NULL WHEN 3 THEN NULL ELSE -1 END val FROM tblMobileModuleUserOptions o LEFT JOIN tblOutletDistribution d  ON d.OLCard_Id = [visit_id] AND d.Product_Id = [product_id] WHERE o.Code LIKE 'DistributionCaptureMode' ) ";
    /**
     * Columns searched by the list. The last one, the network PLU, is dropped unless the PLU
     * preference is on, so it must stay last.
     */
    private static final String[] SEARCH_CONDITION_SQL = {
            "ifnull(ProductCode, '')",
            "ifnull(LocalProductCode, '')",
            "ifnull(ProductName, '')",
            "ifnull(ProductShortName, '')",
            "ifnull(LocalProductName, '')",
            "ifnull(LocalProductShortName, '')",
            "ifnull(EANCode, '')",
            "ifnull(npc.PLU, '')"};

    /**
     * Wraps last-visit values for the base-product list, summing prices and aggregating presence
     * per HLCode. The closing "last GROUP BY last.hlcode" is supplied by update.
     */
    private static final String SELECT_FOR_LAST_DISTRIBUTION_QUERY = "SELECT last.OLCard_Id," +
            " last.Product_Id" +
            ", 1 Edit" +
            ", sum(last.Price) Price" +
            ", last.IsSetup," +
            " [aggregationParameter] IsPresent" +
            ", last.HLCode" +
            " FROM(";

    /**
     * Aggregate used in presence or absence mode. An average presence up to 1.5 gives 1.0, a
     * higher one gives 2.0: values 1 and 2 average 1.5 and give 1.0, while values 2 and 2 give
     * 2.0.
     */
    private static final String CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION =
            "CASE " +
                    "WHEN (avg(last.IsPresent))<=1.5 " +
                    "THEN 1.0 " +
                    "ELSE 2.0 " +
                    "END";

    /**
     * Aggregate for the other modes: the presences of the grouped products are added up.
     */
    private static final String SUM_FOR_AGGREGATION_PARAMETER_LAST_FACING =
            "sum(last.IsPresent)";
    /**
     * A row with id -1 and a localized label sorts first through priority 1. getSubcategoryFilter
     * turns -1 into an IS NULL test.
     */
    private static final String GET_SUBCATEGORIES_SQL = "SELECT -1 FilterIntId, '[NullSubcategories]' FilterValue, 1 priority, ('') FilterStringId " +
            " UNION ALL SELECT ProdSubCategory_ID, ProdSubCategoryShortName, 2 priority, ('') FilterStringId " +
            " FROM tblProductSubCategory ORDER BY priority, FilterValue COLLATE LOCALIZED ";

    /**
     * Unit id 0 is excluded because the list uses 0 to mean no unit filter.
     */
    private static final String GET_UNITS_SQL = "SELECT (UNIT_Id) FilterIntId, (UNIT_Name) FilterValue, ('') FilterStringId" +
            " FROM tblUnits WHERE UNIT_Id !=0 ORDER BY UNIT_Id COLLATE LOCALIZED ";

    public static String[] getSearchProjection() {
        return new String[]{"Name"};
    }

    /**
     * Empty or null search text adds no condition.
     */
    private static String getSearchString(String filterText, String[] columns) {
        return (!TextUtils.isEmpty(filterText)) ? Utils.genSearchStr(columns, filterText) : "";
    }

    public static List<ListItemValueModel> getUnits() {
        return FiltersDao.get().getListItemValueModels(GET_UNITS_SQL)
                .asList(ListItemValueModel::new);
    }

    /**
     * Fills the [NullSubcategories] label from the application string resources before querying.
     */
    public static List<ListItemValueModel> getSubCategories() {
        Context context = SalesWorksApplication.getContext();
        return FiltersDao.get().getListItemValueModels(GET_SUBCATEGORIES_SQL.replace(
                "[NullSubcategories]", context.getString(R.string.label_order_null_subcategories)
        )).asList(ListItemValueModel::new);
    }

    public static DbDistributionListCmd createDistributionList(long olCardId, DistributionListState state) {
        return new DbDistributionListCmd(olCardId, state);
    }

    /**
     * Returns the literal null for "null" in any case; otherwise re-renders the value as a Java
     * double, so "5" becomes 5.0. Text that is not a number throws NumberFormatException and no
     * statement runs.
     */
    private static String toSqlNumber(String value) {
        String trimmed = value.trim();
        return "null".equalsIgnoreCase(trimmed) ? "null" : String.valueOf(Double.parseDouble(trimmed));
    }

    /**
     * Turns a comma list into numeric SQL ids, so " 3, ,7" gives "3,7". Blank parts are skipped,
     * any other non-numeric part throws NumberFormatException, and empty input gives an empty
     * string.
     */
    private static String toSqlIdList(String ids) {
        StringBuilder result = new StringBuilder();
        for (String part : ids.split(",")) {
            String trimmed = part.trim();
            if (trimmed.isEmpty())
                continue;
            if (result.length() > 0)
                result.append(',');
            result.append(Long.parseLong(trimmed));
        }
        return result.toString();
    }

    /**
     * An out-of-stock reason of null or -1 is stored as NULL. An empty price keeps the stored
     * price through the COALESCE in the template, and value must be numeric text or "null".
     */
    public static void setDistribution(long cardId, String productId, String value, String price, Integer outOfStockReason) {
        String sqlQuery = SET_DISTRIBUTION_VALUE_SQL.replace("[TABLE]", TABLE_DISTRIBUTION)
                .replace("[OlCardId]", String.valueOf(cardId))
                .replace("[PRODUCT_ID]", toSqlIdList(productId))
                .replace("[PRICE]", TextUtils.isEmpty(price) ? "null" : toSqlNumber(price))
                .replace("[PRESENCE]", toSqlNumber(value))
                .replace("[OutOfStockReason]", (outOfStockReason == null || outOfStockReason == -1) ? "null" : String.valueOf(outOfStockReason))
                .replace("[IS_FACING]", "0");

        // With selective distribution on, both statements run as one block, so sibling HLCode rows
        // are added together with the entered one.
        if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
            MainDbProvider.execBlock(new String[]{
                    sqlQuery,
                    SET_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY
                            .replace("[OlCardId]", Long.toString(cardId))
                            .replace("[PRODUCT_ID]", toSqlIdList(productId))
                            .replace("[distributionNecessarySubquery]", OrderRecommendedParamHolder.getSelectiveDistributionQuery())});
            // Fired in both branches after writing, so observers reload distribution data.
            Notifier.tblOutletDistribution.fireEvent();
        } else {
            MainDbProvider.execSQL(sqlQuery);
            Notifier.tblOutletDistribution.fireEvent();
        }
    }

    /**
     * Returns null when the stored reason is NULL.
     */
    public static Integer getOOSReasonByDistribution(long olCardId, long productId) {
        String sql = GET_REASON_OOS_BY_DISTRIBUTION
                .replace("[visit_id]", String.valueOf(olCardId))
                .replace("[product_id]", String.valueOf(productId));
        return MainDbProvider.queryFor(cursor -> cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)), sql);
    }

    /**
     * The result depends on the DistributionCaptureMode option, as described for GET_DISTRIBUTION.
     */
    public static Integer getDistribution(long olCardId, int productId) {
        String sql = GET_DISTRIBUTION
                .replace("[visit_id]", String.valueOf(olCardId))
                .replace("[product_id]", String.valueOf(productId));
        return MainDbProvider.queryFor(cursor -> cursor.isNull(0) ? null : Integer.valueOf(cursor.getInt(0)), sql);
    }

    /**
     * A null value clears the reason.
     */
    public static void setOOSReason(long olCardId, long productId, Integer value) {
        MainDbProvider.execSQL(SET_OOS_REASON
                .replace("[visit_id]", String.valueOf(olCardId))
                .replace("[product_id]", String.valueOf(productId))
                .replace("[value]", value == null ? "null" : String.valueOf(value)));
    }

    /**
     * Same as the overload above, but always stores a NULL out-of-stock reason, replacing any
     * earlier one.
     */
    public static void setDistribution(long cardId, String productId, String value, String price) {
        String sqlQuery = SET_DISTRIBUTION_VALUE_SQL.replace("[TABLE]", TABLE_DISTRIBUTION)
                .replace("[OlCardId]", String.valueOf(cardId))
                .replace("[PRODUCT_ID]", toSqlIdList(productId))
                .replace("[PRICE]", TextUtils.isEmpty(price) ? "null" : toSqlNumber(price))
                .replace("[PRESENCE]", toSqlNumber(value))
                .replace("[OutOfStockReason]", "null")
                .replace("[IS_FACING]", "0");

        if (OrderRecommendedParamHolder.selectiveDistributionActive()) {
            MainDbProvider.execBlock(new String[]{
                    sqlQuery,
                    SET_FAKE_DISTRIBUTION_FOR_HLCODE_QUERY
                            .replace("[OlCardId]", Long.toString(cardId))
                            .replace("[PRODUCT_ID]", toSqlIdList(productId))
                            .replace("[distributionNecessarySubquery]", OrderRecommendedParamHolder.getSelectiveDistributionQuery())});
            Notifier.tblOutletDistribution.fireEvent();
        } else {
            MainDbProvider.execSQL(sqlQuery);
            Notifier.tblOutletDistribution.fireEvent();
        }
    }

    /**
     * Writes only tblOutletFacing and never adds HLCode sibling rows.
     */
    public static void setFacing(long cardId, String productId, String value, String price) {
        MainDbProvider.execSQL(
                SET_FACING_VALUE_SQL
                        .replace("[OlCardId]", String.valueOf(cardId))
                        .replace("[PRODUCT_ID]", toSqlIdList(productId))
                        .replace("[PRICE]", TextUtils.isEmpty(price) ? "null" : toSqlNumber(price))
                        .replace("[PRESENCE]", toSqlNumber(value))
                        .replace("[OutOfStockReason]", "null")
                        .replace("[IS_FACING]", "1"));
        Notifier.tblOutletFacing.fireEvent();
    }

    /**
     * The order is required. The deletes must run while the edited rows still carry Edit=1;
     * otherwise their EXISTS check fails and the old committed rows remain beside the newly
     * committed ones. The caller executes the returned list.
     */
    public static List<String> getSQLtoSave(long olCardId) {
        ArrayList<String> list = new ArrayList<>();
        list.add(DELETE_OLD_DISTRIBUTION_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        list.add(DELETE_OLD_FACING_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        list.add(SAVE_DISTRIBUTION_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        list.add(SAVE_FACING_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        return list;
    }

    /**
     * Distribution first, then facing; neither statement depends on the other.
     */
    public static List<String> getSQLtoCancel(long olCardId) {
        ArrayList<String> list = new ArrayList<>();
        list.add(CANCEL_DISTRIBUTION_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        list.add(CANCEL_FACING_QUERY
                .replace("[visitId]", String.valueOf(olCardId)));
        return list;
    }

    /**
     * Builds a throwaway command, so it reads the current preferences and capture modes exactly as
     * a real list build would.
     */
    public static boolean validateDistributionListQuery(long olCardId, DistributionListState state) {
        return new DbDistributionListCmd(olCardId, state).validateSql();
    }

    /**
     * Fires the distribution event so open lists redraw with the cleared values.
     */
    public static void resetEnteredDistribution(long olCardId) {
        MainDbProvider.execSQL(RESET_ENTERED_DISTRIBUTION_QUERY
                .replace("[visitId]", Long.toString(olCardId)));
        Notifier.tblOutletDistribution.fireEvent();
    }

    /**
     * Looks at edited rows of every visit card, because the query has no card filter.
     */
    public static boolean hasDistributionEntered() {
        return MainDbProvider.hasRows(DISTRIBUTION_HAS_DATA_QUERY);
    }

    public static boolean hasOnlyReturnDocuments() {
        return MainDbProvider.queryForInt(1, HAS_ONLY_RETURN_DOCUMENTS, new Object[]{}) == 1;
    }

    /**
     * Reads the mode of the edited visit card and maps its id through CaptureModeEnum.getModeById.
     */
    public static CaptureModeEnum getCurrentDistributionMode() {
        return CaptureModeEnum.getModeById(MainDbProvider.queryForInt(GET_DISTRIBUTION_MODE));
    }

    public static CaptureModeEnum getCurrentFacingMode() {
        return CaptureModeEnum.getModeById(MainDbProvider.queryForInt(GET_FACING_MODE));
    }

    /**
     * True when none of the listed UPLs has Type 2; idList goes through toSqlIdList.
     */
    public static boolean getNotIsContractList(String idList) {
        return MainDbProvider.queryForInt(GET_NOT_IS_CONTRACT_LIST.replace("[UPLIds]", toSqlIdList(idList))) == 0;
    }

    // the first present condition opens the bracket, the following ones are joined with OR
    private static String getRowsOperator(boolean isFirst) {
        return isFirst ? " AND (" : " OR ";
    }

    /**
     * Builds one bracketed OR group from the non-null id lists. Categories [1,2] and types [5]
     * give " AND (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (5) ) ". A null model or
     * all-null lists give an empty string.
     */
    private static String getClassifierFilter(ProductFiltersTreeAdapter.ProductInfoModel classifierFilter) {
        StringBuilder sqlFilterExpression = new StringBuilder();

        if (classifierFilter != null) {
            if (classifierFilter.categories != null) {
                // The category condition opens the bracket itself, so later lists only add OR.
                sqlFilterExpression.append(" AND (ProdCategory_Id IN (");
                sqlFilterExpression.append(TextUtils.join(",", classifierFilter.categories));
                sqlFilterExpression.append(") ");
            }
            if (classifierFilter.groups != null) {
                sqlFilterExpression.append(getRowsOperator(classifierFilter.categories == null))
                        .append(" ProdGroup_Id IN (");
                sqlFilterExpression.append(TextUtils.join(",", classifierFilter.groups));
                sqlFilterExpression.append(") ");
            }
            if (classifierFilter.types != null) {
                sqlFilterExpression.append(getRowsOperator(classifierFilter.categories == null && classifierFilter.groups == null))
                        .append(" ProductType_Id IN (");
                sqlFilterExpression.append(TextUtils.join(",", classifierFilter.types));
                sqlFilterExpression.append(") ");
            }

            // Closes the bracket once, matching the single opening one.
            if (classifierFilter.categories != null || classifierFilter.groups != null || classifierFilter.types != null) {
                sqlFilterExpression.append(") ");
            }
        }
        return sqlFilterExpression.toString();
    }

    /**
     * -1 selects products without a subcategory, 0 means no filter, and any other id matches
     * exactly.
     */
    private static String getSubcategoryFilter(int subCategoryId) {
        if (subCategoryId == -1)
            return " AND p.ProdSubCategory_ID IS NULL";
        else {
            return ((subCategoryId != 0) ? " AND p.ProdSubCategory_ID=" + subCategoryId : "");
        }
    }

    /**
     * An empty or null id list means no UPL restriction.
     */
    private static String getUplFilter(String idList) {
        return !TextUtils.isEmpty(idList) ? UPL_FILTER_CONDITION_SQL.replace("[UPL_FILTER_ITEMS]", toSqlIdList(idList)) : "";
    }

    /**
     * Mode 0, chosen only when the B_MARS_MODE preference and the argument are both true, copies
     * distribution alone; otherwise distribution and facing are both copied. The check uses the
     * same filter as the insert, so true means the earlier visit has rows that the insert adds.
     */
    public static boolean fillDataFromLastVisit(boolean isAllowedMarsMode) {
        int autoFillMode;
        if (Preferences.getObj().B_MARS_MODE.get() && isAllowedMarsMode)
            autoFillMode = 0;
        else
            autoFillMode = 1;
        // Checking first means no statement runs when no earlier visit qualifies.
        boolean hasDataForAutoFilling =
                MainDbProvider.hasRows(autoFillMode != 0 ? IS_EXISTS_DATA_FOR_AUTO_FILLING_SQL : EXISTS_DISTRIBUTION_AUTOFILLING_DATA_SQL);
        // The else belongs to the inner if, so nothing runs when no data exists.
        if (hasDataForAutoFilling)
            if (autoFillMode != 0)
                MainDbProvider.execBlock(AUTO_FILLING_INSERTS_SQL);
            else
                MainDbProvider.execSQL(AUTO_FILLING_INSERT_TEMPLATE_SQL.replace("[TABLE]", TABLE_DISTRIBUTION));
        return hasDataForAutoFilling;
    }


    /**
     * Holds the list SQL for one visit card. The constructor builds mSqlCmd once; getItems,
     * validateSql and getSqlCmd reuse it until update is called again.
     */
    public static class DbDistributionListCmd {
        private String mSqlCmd;
        /**
         * Last single-product query built by getItem. It still holds its singleProductFilter
         * marker.
         */
        private String mSqlOneProduct;
        /**
         * Filter conditions from the latest update, including single-product builds.
         */
        private StringBuilder mSqlFilterExpression;
        /**
         * Card id substituted for [OlCardId]; fixed for the command's lifetime.
         */
        private final long mOlCardId;

        private DbDistributionListCmd(long olCardId, DistributionListState state) {
            mOlCardId = olCardId;
            update(state);
        }

        /**
         * Runs the query from the last list-mode update.
         */
        public List<DistributionModel> getItems() {
            return DistributionDao.get().getDistributionModels(mSqlCmd);
        }

        /**
         * Rebuilds in single-product mode, which restores mSqlCmd afterwards, then replaces every
         * marker occurrence. This limits both the activity-type subquery and, when previous values
         * are loaded, the last-visit product list to productId.
         */
        public DistributionModel getItem(DistributionListState state, int productId) {
            update(state, true);
            String specSqlCmd = mSqlOneProduct.replace("/*[singleProductFilter]*/", "p.Product_Id=" + productId + " AND");
            return DistributionDao.get().getDistributionModel(specSqlCmd);
        }

        public boolean validateSql() {
            return MainDbProvider.validateSql(mSqlCmd);
        }

        /**
         * Reflects the most recent update, including a single-product one made by getItem.
         */
        public String getFilter() {
            return mSqlFilterExpression.toString();
        }

        public String getSqlCmd() {
            return mSqlCmd;
        }

        /**
         * List mode: full sorting, with the result stored in mSqlCmd.
         */
        public void update(DistributionListState state) {
            update(state, false);
        }

        /**
         * Collects every filter from state, chooses sort keys and last-value joins from
         * preferences and the visit's capture modes, then fills the templates. In single-product
         * mode the result goes to mSqlOneProduct and mSqlCmd keeps its earlier value.
         */
        public void update(DistributionListState state, boolean singleProduct) {
            ProductFiltersTreeAdapter.ProductInfoModel filterProductInfo = state.mFilterProductInfo;
            String filterHLCode = DbDistribution.getClassifierFilter(filterProductInfo);
            String filterSubCategory = DbDistribution.getSubcategoryFilter(state.mSubCategoryId);
            String filterUnit = state.mUnitId == 0 ? "" : " AND p.Unit_id=" + state.mUnitId;
            String filterUpl = DbDistribution.getUplFilter(state.mUPLFilter);
            String sortExpr;
            String uplSortByOrderJoin = "";
            String uplSortByPriorityJoin = "";
            // When the PLU preference is on, the network PLU stays among the search columns.
            final boolean onlyPLU = (UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get() != false);
            String[] searchColumns = onlyPLU ? SEARCH_CONDITION_SQL : Arrays.copyOf(SEARCH_CONDITION_SQL, SEARCH_CONDITION_SQL.length - 1);
            String filterSearch = DbDistribution.getSearchString(state.mSearchText, searchColumns);
            // Queries the database whenever a UPL filter is set. True when one of those UPLs has
            // Type 2, which turns on contract filtration inside the base-product list.
            boolean hasContractList = state.mUPLFilter != null && !DbDistribution.getNotIsContractList(state.mUPLFilter);

            // A single product needs no ordering, so its sort expression is the constant 1.
            if (!singleProduct) {
                // A chosen name sort replaces all the other sort keys.
                if (!state.mSortType.equals(eSortType.eOff)) {
                    sortExpr = "Name " + state.mSortType.getSqlOperator();
                } else {
                    sortExpr = "";

                    String uplSortBySortorderSubquery = ProductCache.getUPLSortBySortorderSubquery();
                    if (uplSortBySortorderSubquery != null) {
                        // Products without a UPL sort order go last: a missing priority of -1
                        // sorts below real priorities, and 2147483647, the int maximum, places
                        // them after ordered products.
                        sortExpr += " ifnull(uso.PriorityByType, -1) DESC, ifnull(uso.uplSortOrder, 2147483647),";
                        uplSortByOrderJoin = "LEFT JOIN (" + uplSortBySortorderSubquery + ") uso ON p.Product_Id=uso.Product_Id ";
                    }

                    String uplSortByPrioritySubquery = ProductCache.getUPLSortByPrioritySubquery();
                    // Priority keys are added only when UPL sorting in state is also off. A
                    // missing priority counts as 0 and a missing rank as 255.
                    if (uplSortByPrioritySubquery != null && state.mUplSortType.equals(eSortType.eOff)) {
                        sortExpr += " ifnull(usp.PriorityByType,0) DESC, ifnull(usp.uplPriority, 255),";
                        uplSortByPriorityJoin = "LEFT JOIN (" + uplSortByPrioritySubquery + ") usp ON p.Product_Id=usp.Product_Id ";
                    }
                    // SortOrder ends the list and absorbs the trailing comma of any earlier key.
                    sortExpr += " p.SortOrder ASC ";
                }
            } else
                sortExpr = "1";
            String customFilter = state.mCustomFilter != null ? state.mCustomFilter : "";
            String favoritesFilter = state.mFavoritesFilter != null ? state.mFavoritesFilter : "";
            String rulesFilterExpr = state.mRulesFilterExpression != null ? state.mRulesFilterExpression : "";
            // The quantity filter keeps products whose edited distribution price is not 0.
            String distributionFilterExpr = state.isQuantityFilterEnabled() ? DbDistribution.DISTRIBUTION_QUANTITY_FILTER : "";
            String lastSoldFilterExpr;
            // The last-sold filter keeps products sold to the outlet under one of the listed
            // types.
            if (!TextUtils.isEmpty(state.mLastSoldFilter)) {
                lastSoldFilterExpr = " AND EXISTS(SELECT 1 FROM tblLastSoldProducts lsp WHERE lsp.OL_Id=[outletId] AND lsp.Product_Id=p.Product_Id AND lsp.LastSoldProductType_Id IN([lastSoldTypes]))"
                        .replace("[outletId]", Long.toString(state.mOutletId))
                        .replace("[lastSoldTypes]", DbDistribution.toSqlIdList(state.mLastSoldFilter));
            } else {
                lastSoldFilterExpr = "";
            }
            // The facing filter keeps products whose edited facing value is not 0. A product
            // without a facing row has NULL there and is dropped as well.
            String facingCondition = state.isFacingFilterEnabled() ? DbDistribution.DISTRIBUTION_FACING_FILTER : "";

            mSqlFilterExpression = new StringBuilder()
                    .append(filterHLCode).append(" ")
                    .append(filterHLCode).append(" ")
                    .append(filterSubCategory).append(" ")
                    .append(filterUnit).append(" ")
                    .append(filterUpl).append(" ")
                    .append(customFilter).append(" ")
                    .append(favoritesFilter).append(" ")
                    .append(distributionFilterExpr).append(rulesFilterExpr).append(" ")
                    .append(lastSoldFilterExpr).append(" ")
                    .append(distributionFilterExpr).append(facingCondition).append(rulesFilterExpr).append(" ");

            final String lastSoldQuery;
            // With B_SELECT_GOODS_IN_ORDER on, each product gets ColorIDBits. Each last-sold type
            // adds 1 or 2, shifted two bits per colour step, and 2 is used unless the focus list
            // has UseColorOfCountry 0. ColorID 3 with UseColorOfCountry 0 adds 1<<4=16. With the
            // preference off, LastSold is the constant 0.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                lastSoldQuery = (" LEFT JOIN (SELECT lsp.Product_Id," +
                        "sum(DISTINCT((case when ifnull(fl.UseColorOfCountry,1) = 0 then 1 else 2 end)<<((lspt.ColorID-1)*2))) ColorIDBits " +
                        "FROM tblLastSoldProducts lsp, tblLastSoldProductTypes lspt " +
                        "LEFT JOIN tblFocusLists fl ON fl.Focus_Id = lspt.Focus_Id " +
                        "WHERE lsp.Ol_Id=[outletId] " +
                        "AND lsp.LastSoldProductType_Id=lspt.LastSoldProductType_Id " +
                        "/*AND lsp.Product_Id=[productId]*/ " +
                        "GROUP BY lsp.Product_Id) ls ON ls.Product_id=p.Product_id ")
                        .replace("[outletId]", String.valueOf(state.mOutletId));
            } else
                lastSoldQuery = null;
            // USE_PREVIOUS_DISTRIBUTION_VALUES controls whether previous-visit values are loaded.
            // The warehouse-selection preference chooses which stock source the base-product list
            // uses.
            boolean isPreviousDistributionUpload = UserPrefs.getObj().USE_PREVIOUS_DISTRIBUTION_VALUES.get();
            boolean isLocalNamingMode = Preferences.getObj().B_WAREHOUSE_SELECTION_MODE.get();
            // These two calls query the database on every update.
            CaptureModeEnum distributionMode = getCurrentDistributionMode();
            CaptureModeEnum facingMode = getCurrentFacingMode();

            String selectForLastDistr;

            // In presence or absence mode, grouped last values are aggregated with the 1.5
            // threshold; in any other mode they are summed.
            if (distributionMode == CaptureModeEnum.PRESENCE || distributionMode == CaptureModeEnum.ABSENCE) {
                selectForLastDistr =
                        SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace(
                                "[aggregationParameter]",
                                CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION);
            } else {
                selectForLastDistr =
                        SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace(
                                "[aggregationParameter]",
                                SUM_FOR_AGGREGATION_PARAMETER_LAST_FACING);
            }

            String selectForLastFacing =
                    (facingMode == CaptureModeEnum.PRESENCE || facingMode == CaptureModeEnum.ABSENCE) ?
                            SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace(
                                    "[aggregationParameter]", CASE_FOR_AGGREGATION_PARAMETER_LAST_DISTRIBUTION) :
                            SELECT_FOR_LAST_DISTRIBUTION_QUERY.replace(
                                    "[aggregationParameter]", SUM_FOR_AGGREGATION_PARAMETER_LAST_FACING);

            // Saved so a single-product build can restore the list query at the end.
            String previousSqlCmd = mSqlCmd;

            // With previous values on, the join wraps the last-visit template with ALL_VALUE 1, so
            // every product of the earlier visit is returned even if it is already entered now.
            // [selectForLastDistr] and the HLCode placeholders are resolved later, depending on
            // base-product mode.
            String joinForLastDistr = (!isPreviousDistributionUpload) ? "(SELECT 0 IsPresent, 0 Price ) lastDist " :
                    "([selectForLastDistr] " +
                            LAST_VALUES_SELECT_TEMPLATE_SQL.replace("[TABLE]", TABLE_DISTRIBUTION).replace("[ALL_VALUE]", "1") +
                            ") [LastDistrHLCodeExpression] ";

            String joinForLastFacing =
                    (!isPreviousDistributionUpload) ? "(SELECT 0 IsPresent ) lastFacing " :
                            "([selectForLastFacing] " +
                                    LAST_VALUES_SELECT_TEMPLATE_SQL.replace("[TABLE]", TABLE_FACING).replace("[ALL_VALUE]", "1") +
                                    ") [LastFacingHLCodeExpression] ";

            // Placeholders shared by both modes are filled here. The join strings inserted here
            // carry their own placeholders, which the branch below resolves.
            String sql = DISTRIBUTION_LIST_SQL
                    .replace("[OlCardId]", Long.toString(mOlCardId))
                    .replace("[joinForLastDistr]", joinForLastDistr)
                    .replace("[joinForLastFacing]", joinForLastFacing)
                    .replace("[SEARCH]", filterSearch)
                    .replace("[SORT_ORDER]", sortExpr)
                    .replace("[uplSortByOrderQuery]", uplSortByOrderJoin)
                    .replace("[uplSortByPriorityQuery]", uplSortByPriorityJoin)
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[lastSoldExpression]", (lastSoldQuery != null) ? "ifnull(ls.ColorIDBits, 0)" : "0")
                    .replace("[lastSoldQuery]", (lastSoldQuery == null) ? "" : lastSoldQuery);
            // When on, rows come from the base-product list, one per HLCode, with last values
            // grouped by HLCode. When off, rows come straight from tblProducts, keyed by
            // Product_Id.
            final boolean isShowOneProduct = UserPrefs.getObj().B_SHOW_ONE_PRODUCT_FROM_PRODUCTS_LIST_INCLUDED_IN_BASEPRODUCT_LIST.get();

            if (isShowOneProduct) {
                // [outletId] must be replaced after [priorityExpression], because the base list
                // and both stock subqueries contain it. With previous values on, LastPrice becomes
                // 0.0 when the aggregated last presence is 2.0, and last-value rows get an HLCode
                // through a join to tblProducts so they can be grouped.
                mSqlCmd = sql
                        .replace("[priorityExpression]",
                                isLocalNamingMode ? GET_BASE_PRODUCT_LIST
                                        .replace("[warehouseSelectionExpression]",
                                                WAREHOUSE_SELECTION_ON_OUTLET_BINDING)
                                        : GET_BASE_PRODUCT_LIST
                                        .replace("[warehouseSelectionExpression]",
                                                WAREHOUSE_SELECTION_WITHOUT_OUTLET_BINDING))
                        .replace("[outletId]", Long.toString(state.mOutletId))
                        .replace("[priceChooserSubquery]", isPreviousDistributionUpload ?
                                ("CASE WHEN lastDist.IsPresent = 2.0 " +
                                        "THEN 0.0 " +
                                        "ELSE lastDist.Price END LastPrice, ")
                                : "lastDist.Price LastPrice, ")
                        .replace("[nameExpression]", "p.Name ")
                        .replace("[contractListFiltration]", hasContractList ? filterUpl : "")
                        .replace("[selectForLastDistr]", isPreviousDistributionUpload ? selectForLastDistr : "")
                        .replace("[selectForLastFacing]", isPreviousDistributionUpload ? selectForLastFacing : "")
                        .replace("[LastDistrHLCodeExpression]", isPreviousDistributionUpload ? "last GROUP BY last.hlcode) lastDist ON lastDist.hlcode = p.hlcode " :
                                "lastDist ON lastDist.Product_Id=p.Product_Id ")
                        .replace("[LastFacingHLCodeExpression]", isPreviousDistributionUpload ? "last GROUP BY last.hlcode) lastFacing ON lastFacing.hlcode = p.hlcode " :
                                "lastFacing ON lastFacing.Product_Id=p.Product_Id ")
                        .replace("[HLCodeExpression]", isPreviousDistributionUpload ? ", p.HLCode " : "")
                        .replace("[joinForBaseProduct]", isPreviousDistributionUpload ? "LEFT JOIN tblProducts p on p.Product_id = df.Product_id " : "");
            } else {
                // Plain mode blanks all base-product placeholders and joins last values per
                // product.
                mSqlCmd = sql
                        .replace("[nameExpression]", NAME_EXPRESSION)
                        .replace("[contractListFiltration]", "")
                        .replace("[priorityExpression]", "tblProducts ")
                        .replace("[priceChooserSubquery]", "lastDist.Price LastPrice, ")
                        .replace("[selectForLastDistr]", "")
                        .replace("[selectForLastFacing]", "")
                        .replace("[LastDistrHLCodeExpression]", "lastDist ON lastDist.Product_Id=p.Product_Id ")
                        .replace("[LastFacingHLCodeExpression]", "lastFacing ON lastFacing.Product_Id=p.Product_Id ")
                        .replace("[HLCodeExpression]", "")
                        .replace("[joinForBaseProduct]", "");
            }
            // the single-product query is kept apart, the list query stays unchanged
            if (singleProduct) {
                mSqlOneProduct = mSqlCmd;
                mSqlCmd = previousSqlCmd;
            }
        }
    }
}
