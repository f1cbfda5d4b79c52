/*
 * Builds and runs the SQLite queries behind the price-cut screen of an outlet visit. It reads the
 * outlet's active price lists and their items, and it records entered prices. Shared SQL fragments
 * carry bracketed placeholders that String.replace fills. The list query is assembled from a
 * column prefix, a FROM body and a suffix that together form one parenthesized subquery. The same
 * body also drives the existence check, the list header info, the required-field rule queries and
 * the statement that stores an edit. Edits go to tblCutPriceInfo_E first; SAVE_WS_QUERIES moves
 * them into tblCutPriceInfo and CANCEL_WS_QUERY discards them.
 */
package com.solroren.sw.SWE.visit.navigation.price_cut.db;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.price_cut.PriceCutModel;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.navigation.price_cut.PriceCutFilterState;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static constants and methods, so it shares no state between calls beyond the database
 * itself.
 */
public class DbPriceCut {
    /**
     * Opens "(SELECT"; the parenthesis is closed by the last character of
     * SQL_SUFIX_PRICE_CUT_LIST_GENEREAL, so prefix, body and suffix must be concatenated together.
     * PriceInit, PriceOut and SalOut_Qty each take the unsaved value from cpie, then the saved one
     * from cpi, and -1 when neither exists. The rule queries below test for that -1 as "not
     * entered". Priority is filled only when preference 109 equals 1.
     */
    private static final String SQL_PREFIX_PRICE_CUT_LIST =
        "(SELECT (up.UPL_Id) UPL_Id,(upi.Item_Id) Item_Id,(upi.SortOrder) SortOrder,(upi.rowId) Position,ItemName Name,IFNULL(MinPrice,.0) MinPrice,IFNULL(MaxPrice,.0) MaxPrice," +
            "IFNULL(cpie.PriceInit, IFNULL(cpi.PriceInit, -1)) PriceInit,IFNULL(cpie.PriceOut, IFNULL(cpi.PriceOut, -1)) PriceOut,IFNULL(cpie.SalOut_Qty,IFNULL(cpi.SalOut_Qty, -1)) SalOut_Qty," +
            "(Items.IsConcurrent) IsConcurrent,(Items.IsProductWeight) IsProductWeight,(maxtype.ObjectType) ObjectType," +
            "CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=109)=1 THEN upi.Priority ELSE '' END Priority," +
            "coalesce(cpie.PriceTypeID, cpi.PriceTypeID, '-1') PriceTypeID,IFNULL(pt.Name,'') PriceTypeName,coalesce(cpie.Comment, cpi.Comment,'') Comment," +
            "content.Product_Id IS NOT NULL HasContent, npc.PLU CodePLU ";

    /**
     * Goes into [columnFilter], which sits inside the correlated subquery that picks the row's
     * UPL. Because it refers to the outer cpie and cpi, that subquery finds no UPL for a row whose
     * PriceOut is not above zero, and the outer equality then drops the row.
     */
    public static final String
        sOUTER_PRICE_FILTER = "AND IFNULL(cpie.PriceOut, IFNULL(cpi.PriceOut, -1)) > 0";

    /**
     * String.replace fills every occurrence, so [outletId] lands in all four spots. Rows come from
     * active Type=1 lists mapped to the outlet whose customer matches the outlet card being
     * edited, or any customer when no card has Edit=1. The maxtype join keeps only lists of the
     * highest ObjectType among 0, 1 and 3. If an outlet has product-type (0) and product (1)
     * lists, only product lists remain. Items unions combines (3), products (1) and product types
     * (0), casting ids to text to match upi.Item_Id. [hasDataCheck] set to 1 lifts the product
     * coding condition; [$$filter$$] extends only the product branch.
     */
    private static final String SQL_PRICE_CUT_LIST =
        "FROM tblUPLProperties up, tblUPLPropertiesByItem upi, tblOutletUPLMap oum, tblUPLPropertiesByCustomer upc " +
            "ON up.UPL_Id=oum.UPL_Id AND up.Type=1 AND up.UPL_Id=upi.UPL_Id [itemsFilter] AND DATE('now','localtime') BETWEEN DATE(up.begin_time) AND DATE(up.end_time) " +
            "AND oum.OL_ID=[outletId] AND up.UPL_Id=upc.UPL_Id AND (upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) " +
            "INNER JOIN (SELECT max(up.ObjectType) ObjectType FROM tblUPLProperties up, tblOutletUPLMap oum, tblUPLPropertiesByCustomer upc WHERE up.UPL_Id=oum.UPL_Id " +
            " AND up.Type=1 AND up.ObjectType IN (0,1,3) AND DATE('now','localtime') BETWEEN DATE(up.begin_time) AND DATE(up.end_time) AND oum.OL_ID=[outletId] " +
            "AND up.UPL_Id=upc.UPL_Id AND (upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1) OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1)) ) maxtype " +
            "ON up.ObjectType=maxtype.ObjectType " +
            "INNER JOIN (SELECT 3 ObjectType, HLCode Item_Id, ProductCombineShortName ItemName, IsConcurrent, 0 AS IsProductWeight FROM tblProductCombine " +
            "UNION ALL " +
            "SELECT 1, CAST(Product_Id AS TEXT)," +
                "CASE WHEN (priceCutMode='1' OR (priceCutMode='0' AND useLocalNamesOffMode)) THEN " +
                    "(CASE WHEN useFullProductNames THEN ifnull(LocalProductName, ProductName) ELSE ifnull(LocalProductShortName, ProductShortName) END) " +
                "ELSE " +
                    "(CASE WHEN useFullProductNames THEN ProductName ELSE ProductShortName END) " +
                "END," +
                "IsConcurrent,IsProductWeight " +
            "FROM tblProducts," +
                "(SELECT sum(PrefValue)=2 useLocalNamesOffMode FROM tblPreferences WHERE Pref_id IN(52,53))," +
                "(SELECT (SELECT (PrefValue = 1) FROM tblPreferences WHERE Pref_id = 350 ) useFullProductNames)," +
                "(SELECT (SELECT PrefValue FROM tblPreferences WHERE Pref_id = 450) priceCutMode)," +
                "(SELECT IFNULL((SELECT PrefValue='0' FROM tblPreferences WHERE Pref_id = 52), 1) isGlobalCoding)" +
            " WHERE" +
            " ([hasDataCheck]" +
            " OR ((priceCutMode='0' OR priceCutMode ISNULL) AND (isGlobalCoding OR localProductCode IS NOT NULL))" +
            " OR (priceCutMode='1' AND localProductCode IS NOT NULL)" +
            " OR priceCutMode='2')" +
            " [$$filter$$]" +
            " UNION ALL " +
            "SELECT 0, CAST(ProductType_Id AS TEXT)," +
                "CASE WHEN (SELECT PrefValue FROM tblPreferences WHERE Pref_Id=350)=1 THEN ProdTypeName ELSE ProductTypeShortName END ProductTypeShortName," +
                "IsConcurrent,0 AS IsProductWeight " +
            "FROM tblProductTypes) Items ON Items.ObjectType=maxtype.ObjectType AND Items.Item_Id=upi.Item_Id " +
            "LEFT JOIN (SELECT n.Product_Id, n.PLU, ch.OLCard_Id FROM tblOutlets o " +
            "LEFT JOIN tblNetworkProductCodes n ON n.Network_id = o.Network_id " +
            "LEFT JOIN tblOutletCardH ch ON ch.OL_Id = o.OL_Id WHERE ch.Edit = 1) npc " +
            "ON npc.Product_Id=Items.Item_Id AND npc.OLCard_Id = (SELECT OLCard_Id FROM tblOutletCardH WHERE Edit=1 AND OL_ID=[outletId] LIMIT 1) " +
            // products that have content with entity type 0
            "LEFT JOIN ( " +
                "SELECT (CAST(EntityId AS integer)) Product_Id " +
                "FROM tblContentByEntity " +
                "WHERE EntityTypeId = 0 " +
                "GROUP BY EntityId " +
            ") content ON content.Product_Id = Items.Item_Id ";

    /**
     * cpi joins the latest saved row for outlet, list and item, limited to the current cycle. For
     * example, with a list beginning on day 0, cycle 7 and today day 17, 17/7 is 2 in integer
     * arithmetic, so only records from day 14 on count. The WHERE keeps one UPL per item: the
     * first by Cycle, then UPL_ID. Rows then stay when cycle is 0 on a repeat visit, or when a
     * value that preferences 107, 167 or 108 ask for is still empty. [$$ruleFilter$$] follows that
     * condition directly, so it must supply its own connective.
     */
    private static final String SQL_SUFIX_PRICE_CUT_LIST_GENEREAL =
        "LEFT JOIN tblCutPriceInfo cpi " +
            "ON cpi.OL_Id=oum.OL_Id AND cpi.UPL_Id=up.UPL_Id AND cpi.Item_Id=upi.Item_Id " +
            "AND ((cycle=0 AND [isNewVisit]=0) OR julianday(cpi.Date, 'start of day') " +
            ">= (julianday(up.Begin_time, 'start of day')+CAST(julianday('now','localtime', 'start of day')-julianday(up.Begin_time, 'start of day') AS INTEGER)/cycle*cycle)) " +
            "AND cpi.Date=(SELECT MAX(cpi1.Date) FROM tblCutPriceInfo cpi1 WHERE cpi1.OL_Id=oum.OL_Id AND cpi1.UPL_Id=up.UPL_Id AND cpi1.Item_Id=upi.Item_Id) " +
            "LEFT JOIN tblCutPriceInfo_E cpie ON cpie.OL_Id=oum.OL_Id AND cpie.UPL_Id=up.UPL_Id AND cpie.Item_Id=upi.Item_Id " +
            "LEFT JOIN tblPriceTypes pt ON pt.PriceTypeID= IFNULL(cpie.PriceTypeID, cpi.PriceTypeID) " +
            "LEFT JOIN tblPreferences Pref107 ON Pref107.Pref_Id=107 " +
            "LEFT JOIN tblPreferences Pref167 ON Pref167.Pref_Id=167 " +
            "LEFT JOIN tblPreferences Pref108 ON Pref108.Pref_Id=108 " +
            "WHERE up.UPL_Id=(SELECT up1.UPL_ID FROM tblUPLProperties up1, tblUPLPropertiesByItem upi1, tblOutletUPLMap oum1, tblUPLPropertiesByCustomer upc " +
            "WHERE up1.UPL_ID=upi1.UPL_ID AND up1.UPL_ID=oum1.UPL_ID AND up1.Type=1 AND up1.ObjectType=maxtype.ObjectType AND oum1.OL_ID=oum.OL_ID " +
            "AND upi1.Item_id=upi.Item_id [columnFilter] AND up1.UPL_Id=upc.UPL_Id AND (upc.Cust_id=(SELECT cust_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)" +
            "OR NOT EXISTS(SELECT 1 FROM tblOutletCardH WHERE Edit=1))  ORDER BY up1.Cycle, up1.UPL_ID LIMIT 1) " +
            "AND ((up.cycle=0 AND [isNewVisit]=0) OR ((IFNULL(cpi.PriceInit,.0)=.0 AND (Pref107.PrefValue=0 OR Pref107.PrefValue=1 AND (Items.IsConcurrent=1 OR Pref167.PrefValue=1) " +
            "OR Pref107.PrefValue=2 AND (Items.IsConcurrent=0 OR Pref167.PrefValue=2))) OR (IFNULL(cpi.PriceOut,.0)=.0 AND (Pref167.PrefValue=0 OR Pref167.PrefValue=1 AND Items.IsConcurrent=1 OR Pref167.PrefValue=2 AND Items.IsConcurrent=0)) " +
            "OR (Pref167.PrefValue = 3 AND Pref107.PrefValue = 3 AND Pref108.PrefValue !=3 AND IFNULL(cpi.SalOut_Qty,.0)=.0))) [$$ruleFilter$$] ) ";

    /**
     * Opens a parenthesis that SQL_SUFIX_UPL_INFO closes; it is combined with the body only,
     * without the cpi suffix.
     */
    private static final String SQL_PREFIX_UPL_INFO  =
        "(SELECT DISTINCT (up.UPLName) UPLName, DATE(up.Begin_Time) Begin_Time, DATE(up.End_Time) End_Time, (maxtype.ObjectType) ObjectType ";

    private static final String SQL_SUFIX_UPL_INFO = ")";
    private static final String HAS_DATA = "HasData";
    /**
     * Turns the row count of body plus suffix into the single HasData column; the suffix's final
     * parenthesis closes this one.
     */
    private static final String SQL_PREFIX_HAS_DATA = "(SELECT count(*) > 0 " + HAS_DATA + " ";
    /**
     * Position is upi.rowId, so items with equal SortOrder are ordered by their row id in
     * tblUPLPropertiesByItem.
     */
    private static final String DEFAULT_SORT_ORDER = "SortOrder, Position";
    /**
     * CodePLU must stay last, because update drops the final element when PLU codes are hidden.
     */
    private static final String[] sSearchFields = new String[]{"Name", "Item_Id", "UPL_Id",
                                                               "PriceTypeName", "Comment", "CodePLU"};

    /**
     * The order matters: the copy reads tblCutPriceInfo_E, which the third statement empties. The
     * copy stamps the current time and turns the '-1' price type back into null. The second
     * statement then removes unsynced rows that hold no value at all, so an item whose fields were
     * all cleared leaves no blank record.
     */
    public static final String[] SAVE_WS_QUERIES = {"REPLACE INTO tblCutPriceInfo(OL_Id, UPL_ID, Item_Id, Date, PriceInit, PriceOut, SalOut_Qty, Dlm, PriceTypeID, Comment, SyncStatus) " +
                                                        "SELECT OL_Id, UPL_ID, Item_Id, julianday('now','localtime'), PriceInit, PriceOut, SalOut_Qty, Dlm, " +
                                                        "(CASE WHEN PriceTypeID = '-1' THEN null ELSE PriceTypeID END), Comment, SyncStatus " +
                                                        "FROM tblCutPriceInfo_E ",

            "DELETE FROM tblCutPriceInfo " +
                "WHERE (IFNULL(PriceInit,.0)=.0) AND (IFNULL(PriceOut,.0)=.0) AND (IFNULL(SalOut_Qty,.0)=.0) " +
                "AND (IFNULL(PriceTypeID,'-1')='-1') AND (IFNULL(Comment,'')='') AND " + SyncStatusFlag.qryIsNotSynced("SyncStatus"),
            "DELETE FROM tblCutPriceInfo_E" };

    /**
     * Deletes every edit row for all outlets and leaves tblCutPriceInfo as it is.
     */
    public static final String CANCEL_WS_QUERY = "DELETE FROM tblCutPriceInfo_E";


    /**
     * One row of getUPLInfo. Columns are read by name, so the query must expose exactly these
     * aliases.
     */
    public static class UPLInfoModel {
        @Column(name = "UPLName")
        public String uplName;

        @Column(name = "Begin_Time")
        public String beginTime;

        @Column(name = "End_Time")
        public String endTime;

        @Column(name = "ObjectType")
        public int objectType;

        public UPLInfoModel(Cursor cursor) {
            uplName = cursor.getString(cursor.getColumnIndex("UPLName"));
            beginTime = cursor.getString(cursor.getColumnIndex("Begin_Time"));
            endTime = cursor.getString(cursor.getColumnIndex("End_Time"));
            objectType = cursor.getInt(cursor.getColumnIndex("ObjectType"));
        }
    }

    /**
     * Keeps its SQL in the inherited mSqlCmd and mSqlFilterExpression; calling update again
     * rebuilds both for new filters or item ids.
     */
    public static class DbPriceCutItemsListCmd extends FilterSqlCommand {

        /**
         * Builds the query with no item-id restriction.
         */
        public DbPriceCutItemsListCmd(long outletId, boolean isNewVisit, PriceCutFilterState filterState) {
            update(outletId, isNewVisit, filterState, null);
        }

        /**
         * Runs whatever SQL the most recent update produced; the constructor guarantees one
         * exists.
         */
        public List<PriceCutModel> getItems() {
            return PriceCutDao.get().getPriceCutList(mSqlCmd);
        }

        public void update(long outletId, boolean isNewVisit, PriceCutFilterState filterState, HashSet<String> itemIds) {

            // Starts as a single space so that the [itemsFilter] placeholder turns into harmless
            // whitespace when no ids apply.
            StringBuilder strItemsFilter = new StringBuilder(" ");
            // A null set adds no restriction, even when the filter state requires a type. A
            // non-empty set becomes an IN list. An empty set only matters when a type is required.
            if (itemIds != null && (itemIds.size() > 0 || filterState.isTypeRequired())) {
                if (itemIds.size() > 0) {
                    Iterator<String> it = itemIds.iterator();
                    // For example, ids {"12", "O'K"} give AND upi.Item_Id IN('12','O''K'), in
                    // HashSet iteration order.
                    strItemsFilter.append("AND upi.Item_Id IN('");
                    strItemsFilter.append(escapeSqlString(it.next()));
                    while (it.hasNext()) {
                        String item = it.next();
                        strItemsFilter.append("','");
                        strItemsFilter.append(escapeSqlString(item));
                    }
                    strItemsFilter.append("')");
                } else if (filterState.isTypeRequired()) {
                    // Restricts the list to the id -1 instead of leaving it open when the caller's
                    // set is empty.
                    strItemsFilter.append("AND upi.Item_Id=-1");
                }
            }

            String subCategoryFilter = "";
            String columnFilter = "";
            StringBuilder filterReqSubString = new StringBuilder();
            String find;
            // Integer.MAX_VALUE selects products without a subcategory, 0 means no subcategory
            // condition, and any other value matches that id.
            if (filterState.getSubCategoryId() == Integer.MAX_VALUE){
                find = " ProdSubCategory_ID IS NULL ";
                subCategoryFilter = " AND " + find;
            } else if (filterState.getSubCategoryId() != 0) {
                find = " ProdSubCategory_ID=" + filterState.getSubCategoryId();
                subCategoryFilter = " AND " + find;
            }

            String replace;
            if (filterState.getProductCategories() != null) {
                filterReqSubString.append(" AND (ProdCategory_Id IN (");
                filterReqSubString.append(TextUtils.join(",", filterState.getProductCategories()));
                filterReqSubString.append(") ");
            }

            if (filterState.getProductGroups() != null) {
                // For example, categories {1,2} with types {5} and no groups give AND
                // (ProdCategory_Id IN (1,2) OR ProductType_Id IN (5) ).
                filterReqSubString.append(filterState.getProductCategories() != null ? " OR " : " AND (");
                filterReqSubString.append(" ProdGroup_Id IN (");
                filterReqSubString.append(TextUtils.join(",", filterState.getProductGroups()));
                filterReqSubString.append(") ");
            }

            if (filterState.getProductTypes() != null) {
                filterReqSubString.append(filterState.getProductCategories() == null && filterState.getProductGroups() == null ? " AND (" : " OR ");
                filterReqSubString.append(" ProductType_Id IN (");
                filterReqSubString.append(TextUtils.join(",", filterState.getProductTypes()));
                filterReqSubString.append(") ");
            }

            if (filterState.getProductCategories() != null ||
                    filterState.getProductGroups() != null ||
                    filterState.getProductTypes() != null) {
                filterReqSubString.append(") ");
            }

            if (filterState.isPriceOutFilterEnabled()) {
                columnFilter = DbPriceCut.sOUTER_PRICE_FILTER;
            }

            // The custom and favorites filters are appended as raw SQL after the group, so each
            // must begin with its own AND or OR.
            if (!TextUtils.isEmpty(filterState.getCustomFilter())) {
                replace = filterState.getCustomFilter();
                filterReqSubString.append(" ").append(replace);
            }
            if (!TextUtils.isEmpty(filterState.getFavoritesFilter())) {
                replace = filterState.getFavoritesFilter();
                filterReqSubString.append(" ").append(replace);
            }

            String ruleFilter = "";
            // The rule filter goes to the suffix rather than the product branch. It applies to
            // whole rows after the UPL and cpi conditions, so it can test columns such as cpi
            // values.
            if (!TextUtils.isEmpty(filterState.getRulesFilterExpression())) {
                replace = filterState.getRulesFilterExpression();
                ruleFilter = " " + replace;
            }
            // Subcategory condition first, then the grouped and raw filters; FilterHelper.setupGps
            // processes this text before it reaches [$$filter$$].
            mSqlFilterExpression = new StringBuilder(subCategoryFilter)
                .append(filterReqSubString.toString());

            // [hasDataCheck] is 0 here, so the preference-based coding rules decide which products
            // appear.
            mSqlCmd = SQL_PREFIX_PRICE_CUT_LIST
                + SQL_PRICE_CUT_LIST
                    .replace("[hasDataCheck]", "0")
                    .replace("[itemsFilter]", strItemsFilter)
                    .replace("[outletId]", Long.toString(outletId))
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                + SQL_SUFIX_PRICE_CUT_LIST_GENEREAL
                    .replace("[columnFilter]", columnFilter)
                    .replace("[$$ruleFilter$$]", ruleFilter)
                    .replace("[isNewVisit]", isNewVisit ? "1" : "0");

            // Copies all but the last search column when the PLU preference is off, so CodePLU is
            // searched only when shown.
            String[] searchFields = UserPrefs.getObj().B_SHOW_PRODUCT_CODE_PLU.get() ?
                    sSearchFields : Arrays.copyOf(sSearchFields, sSearchFields.length - 1);
            // Wrapping the subquery lets the search and ORDER BY use output aliases such as Name
            // and PriceTypeName. WHERE 1 is always true, so the appended search text from
            // Utils.genSearchStr may be empty.
            mSqlCmd = new StringBuilder("SELECT * FROM ").append(mSqlCmd)
                .append(" WHERE 1 ")
                .append(Utils.genSearchStr(searchFields, filterState.getSearchString()))
                .append(" ORDER BY ")
                .append(TextUtils.isEmpty(filterState.getSortOrder())? DEFAULT_SORT_ORDER : filterState.getSortOrder())
                .toString();
        }
    }

    /**
     * The first row carries id -1 and a label placeholder; priority 1 keeps it above the real
     * subcategories, which are sorted by name with the LOCALIZED collation.
     */
    private static final String SUB_CATEGORY_SQL =
        "SELECT -1 FilterIntId, '[NullSubcategories]' FilterValue, 1 priority, ('') FilterStringId " +
            "UNION ALL " +
            "SELECT ProdSubCategory_ID FilterIntId, ProdSubCategoryShortName FilterValue, 2 priority, ('') FilterStringId " +
            "FROM tblProductSubCategory " +
            "ORDER BY priority, FilterValue COLLATE LOCALIZED ";
    private static final String SQL_HAS_PRICE_TYPES = "SELECT count(*) cntPriceTypes FROM tblPriceTypes";

    /**
     * Uses [hasDataCheck]=1, so every product counts regardless of the coding preferences. It
     * ignores filters and search but still applies the suffix's cycle and requirement conditions.
     */
    public static boolean hasPriceCutData(long outletId, boolean isNewVisit) {
        return MainDbProvider.queryForLong(getHasPriceCutDataQuery(Long.toString(outletId), isNewVisit)) > 0;
    }

    /**
     * Looks only at unsaved edits of this outlet, not at saved price cut rows.
     */
    public static boolean hasPriceCutInfo(long outletId) {
        return MainDbProvider.queryForLong("SELECT 1 FROM tblCutPriceInfo_E WHERE Ol_Id = " + outletId) > 0;
    }

    public static DbPriceCutItemsListCmd createPriceCutItemsList(long outletId, boolean isNewVisit,
                                                                 PriceCutFilterState filterState) {
        return new DbPriceCutItemsListCmd(outletId, isNewVisit, filterState);
    }

    /**
     * Builds the same SQL that getItems would run, including the state's filter expressions. It
     * returns MainDbProvider.validateSql's verdict without loading any items.
     */
    public static boolean validatePriceCutQuery(long outletId, boolean isNewVisit, PriceCutFilterState filterState) {
        DbPriceCutItemsListCmd command = createPriceCutItemsList(outletId, isNewVisit, filterState);
        return MainDbProvider.validateSql(command.getSqlCommand());
    }

    public static List<ListItemValueModel> getSubCategoryList() {
        Context ctx = SalesWorksApplication.getContext();
        // The localized "no subcategory" label replaces the placeholder before the query runs.
        return FiltersDao.get().getListItemValueModels(
                SUB_CATEGORY_SQL.replace("[NullSubcategories]", ctx.getString(R.string.label_order_null_subcategories)))
                .asList(ListItemValueModel::new);
    }

    public static boolean hasPriceTypes() {
        return MainDbProvider.queryForLong(SQL_HAS_PRICE_TYPES) > 0;
    }

    /**
     * Matches a row whose PriceInit was never entered (-1) when preference 107 requires it: 0 for
     * all items, 1 for concurrent ones, 2 for non-concurrent ones, above 3 for all. A value of 3
     * never matches. Preference 405 narrows the match with the same 0/1/2 scheme, and other 405
     * values match nothing. For example, with 107=1 and 405=0, a concurrent item without an input
     * price yields a row.
     */
    private static final String SQL_REQUIRED_INPUT_PRICES =
            "SELECT 1 " +
            "FROM (SELECT PriceInit, IsConcurrent FROM [table]) priceCut " +
            "LEFT JOIN tblPreferences Pref107 ON Pref107.Pref_Id = 107 " +
            "LEFT JOIN tblPreferences Pref405 ON Pref405.Pref_Id = 405 " +
            "WHERE (priceCut.PriceInit = -1 AND " +
                "(Pref107.PrefValue = 0 OR " +
                "(Pref107.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR " +
                "(Pref107.PrefValue = 2 AND priceCut.IsConcurrent = 0) OR " +
                "Pref107.PrefValue > 3)) " +
            "AND (Pref405.PrefValue = 0 OR " +
                "(Pref405.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR " +
                "(Pref405.PrefValue = 2 AND priceCut.IsConcurrent = 0))";

    /**
     * Returns SQL text only; the caller decides how to run it.
     */
    public static String getInputPriceCheckRule(long outletId, boolean isNewVisit) {
        return getSubQueryPriceRule(SQL_REQUIRED_INPUT_PRICES, outletId, isNewVisit);
    }

    /**
     * Same scheme as the input-price rule, applied to PriceOut with preferences 167 and 406.
     */
    private static final String SQL_REQUIRED_OUTPUT_PRICES =
            "SELECT 1 " +
            "FROM (SELECT PriceOut, IsConcurrent FROM [table]) priceCut " +
            "LEFT JOIN tblPreferences Pref167 ON Pref167.Pref_Id = 167 " +
            "LEFT JOIN tblPreferences Pref406 ON Pref406.Pref_Id = 406 " +
            "WHERE (priceCut.PriceOut = -1 AND " +
                "(Pref167.PrefValue = 0 OR " +
                "(Pref167.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR " +
                "(Pref167.PrefValue = 2 AND priceCut.IsConcurrent = 0) OR " +
                "Pref167.PrefValue > 3)) " +
            "AND (Pref406.PrefValue = 0 OR " +
                "(Pref406.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR " +
                "(Pref406.PrefValue = 2 AND priceCut.IsConcurrent = 0))";

    public static String getOutputPriceCheckRule(long outletId, boolean isNewVisit) {
        return getSubQueryPriceRule(SQL_REQUIRED_OUTPUT_PRICES, outletId, isNewVisit);
    }

    /**
     * Same scheme again, applied to SalOut_Qty with preferences 108 and 407.
     */
    private static final String SQL_REQUIRED_SALES_VOLUME =
        "SELECT 1 " +
        "FROM (SELECT SalOut_Qty, IsConcurrent FROM [table]) priceCut " +
            "LEFT JOIN tblPreferences Pref108 ON Pref108.Pref_Id = 108 " +
            "LEFT JOIN tblPreferences Pref407 ON Pref407.Pref_Id = 407 " +
        "WHERE (priceCut.SalOut_Qty = -1 AND " +
            "(Pref108.PrefValue = 0 OR " +
            "(Pref108.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR " +
            "(Pref108.PrefValue = 2 AND priceCut.IsConcurrent = 0) OR " +
            "Pref108.PrefValue > 3)) " +
        "AND (Pref407.PrefValue = 0 OR " +
            "(Pref407.PrefValue = 1 AND priceCut.IsConcurrent = 1) OR " +
            "(Pref407.PrefValue = 2 AND priceCut.IsConcurrent = 0))";

    public static String getSalesVolumeCheckRule(long outletId, boolean isNewVisit) {
        return getSubQueryPriceRule(SQL_REQUIRED_SALES_VOLUME, outletId, isNewVisit);
    }

    /**
     * Matches rows that have a positive input or output price but an empty PriceTypeName. The
     * prefix's IFNULL makes the name empty whenever no tblPriceTypes row matches the chosen id.
     */
    private static final String SQL_REQUIRED_PRICE_TYPE =
        "SELECT 1 " +
        "FROM (SELECT PriceInit, PriceOut, SalOut_Qty, PriceTypeName, IsConcurrent FROM [table]) priceCut " +
        "WHERE length(priceCut.PriceTypeName) = 0 " +
            "AND (priceCut.PriceInit > 0 OR priceCut.PriceOut > 0 )";

    public static String getPriceTypeCheckRule(long outletId, boolean isNewVisit) {
        return getSubQueryPriceRule(SQL_REQUIRED_PRICE_TYPE, outletId, isNewVisit);
    }

    // Puts the unfiltered price cut list of the outlet into the [table] placeholder of the rule
    private static String getSubQueryPriceRule(String complexRule, long outletId, boolean isNewVisit) {
        // No item, product, column or rule filter is applied, but the suffix's cycle and
        // requirement conditions and the one-UPL-per-item choice still hold.
        String priceQuery = SQL_PREFIX_PRICE_CUT_LIST
                + SQL_PRICE_CUT_LIST
                    .replace("[hasDataCheck]", "0")
                    .replace("[itemsFilter]", "")
                    .replace("[outletId]", Long.toString(outletId))
                    .replace("[$$filter$$]", "")
                + getSqlSuffixWithEmptyColumnFilter(isNewVisit);
        return complexRule.replace("[table]", priceQuery);
    }

    /**
     * Empties both the column and the rule placeholders, leaving only the cycle and requirement
     * conditions.
     */
    private static String getSqlSuffixWithEmptyColumnFilter(boolean isNewVisit) {
        return SQL_SUFIX_PRICE_CUT_LIST_GENEREAL
                .replace("[columnFilter]", "")
                .replace("[$$ruleFilter$$]", "")
                .replace("[isNewVisit]", isNewVisit ? "1" : "0");
    }

    public static void cancel() {
        MainDbProvider.execSQL(CANCEL_WS_QUERY);
    }

    public static void priceCutItemChanged(long outletId, String itemId, double priceIn, double priceOut,
                                           double salesVolume, String priceTypeId, String comment) {
        // Writes one edit row per distinct list UPL that the body yields for this outlet and item.
        // The [itemsFilter] text adds a final '%s' that the last itemId argument fills, so the
        // body must contain no other % signs. A value of -1 becomes SQL null. Date is the start of
        // today, Dlm is the exact time, and SyncStatus is 1.
        MainDbProvider.execSQL(String.format(Locale.ENGLISH,
                        "REPLACE INTO tblCutPriceInfo_E" +
                        "(OL_Id, UPL_ID, Item_Id, Date, PriceInit, PriceOut, SalOut_Qty, PriceTypeID, Comment, Dlm, SyncStatus)" +
                        " SELECT DISTINCT %d, up.UPL_Id, '%s', julianday('now','localtime', 'start of day'), %s, %s, %s, %s, '%s', julianday('now','localtime'), 1 " +
                        DbPriceCut.SQL_PRICE_CUT_LIST
                            .replace("[hasDataCheck]", "0")
                            .replace("[itemsFilter]", " AND upi.Item_Id='%s'")
                            .replace("[outletId]", Long.toString(outletId))
                            .replace("[$$filter$$]", "")
                        , outletId, escapeSqlString(itemId),
                        priceIn == -1 ? "null" : Double.toString(priceIn),
                        priceOut == -1 ? "null" : Double.toString(priceOut),
                        salesVolume != -1 ? Double.toString(salesVolume) : "null",
                        String.format(Locale.ENGLISH, "\'%s\'", escapeSqlString(priceTypeId)),
                        comment.replace("'", "''"), escapeSqlString(itemId))
        );
    }

    /**
     * Doubles single quotes for use inside an SQL string literal; null passes through unchanged.
     */
    private static String escapeSqlString(String value) {
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * For example, three qualifying list rows make count(*) > 0 evaluate to 1, and hasPriceCutData
     * then reports true.
     */
    private static String getHasPriceCutDataQuery(String outletId, boolean isNewVisit) {
        return "SELECT " + HAS_DATA + " FROM " +
            SQL_PREFIX_HAS_DATA +
                SQL_PRICE_CUT_LIST
                    .replace("[hasDataCheck]", "1")
                    .replace("[itemsFilter]", "")
                    .replace("[outletId]", outletId)
                    .replace("[$$filter$$]", "")
                + getSqlSuffixWithEmptyColumnFilter(isNewVisit);
    }

    /**
     * Uses the body without the cpi suffix, so each active list appears whether or not prices were
     * entered. DISTINCT collapses the per-item rows to one row per list name, dates and type.
     */
    public static List<UPLInfoModel> getUPLInfo(long outletId) {
        final String uplInfoSql = "SELECT * FROM " + SQL_PREFIX_UPL_INFO
                + SQL_PRICE_CUT_LIST
                    .replace("[hasDataCheck]", "0")
                    .replace("[itemsFilter]", "")
                    .replace("[outletId]", Long.toString(outletId))
                    .replace("[$$filter$$]", "")
                + SQL_SUFIX_UPL_INFO;
        return MainDbProvider.queryForList(UPLInfoModel::new, uplInfoSql);
    }
}
