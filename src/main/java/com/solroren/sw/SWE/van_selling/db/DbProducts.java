/*
 * Builds SQL text for the product lines of one warehouse order and for its header.
 * DbProductsListCmd.update fills the placeholders of GET_PRODUCTS_LIST_SQL with the order id, an
 * optional UPL priority join, a classifier filter, a search clause and a sort order. It stores the
 * result in mSqlCmd, which getItems passes to DocumentProductDao. createHeaderDocument only
 * returns the header query text, with the id escaped, for the caller to run.
 */
package com.solroren.sw.SWE.van_selling.db;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.Utils;

import java.util.List;

@SuppressWarnings("WeakerAccess")
public class DbProducts {

    /**
     * Returns the central and van warehouse names, the request number (or empty text) and the
     * comment. The LEFT JOINs keep the row even when a referenced warehouse or request is absent.
     */
    private static final String GET_HEADER_INFO_UP_DOCUMENT =
            "SELECT w.W_ShortName CentralWWarehouseName, " +
                    "ww.W_ShortName VANWWarehouseName, " +
                    "ifnull(wor.RequestNo, ''), " +
                    "woh.Comment " +
                    "FROM tblWarehouseOrderH woh " +
                    "LEFT JOIN tblWarehouses w ON woh.W_Id = w.W_Id " +
                    "LEFT JOIN tblWarehouses ww ON woh.W_id_VAN = ww.W_Id " +
                    "LEFT JOIN tblWarehouseOrderRequestH wor ON wor.WRequestId = woh.WRequestId " +
                    "WHERE woh.WOrderId = '[documentId]'";

    /**
     * Columns the search clause matches against. Each is wrapped in ifnull so a missing code or
     * name gives empty text instead of NULL. The l. columns exist only in the products query.
     */
    public static String[] getSearchProjection() {
        return new String[] {
                "ifnull(p.ProductCode, '')",
                "ifnull(l.LocalProductCode,'')",
                "ifnull(p.ProductName,'')",
                "ifnull(p.ProductShortName,'')",
                "ifnull(l.LocalProductName, '')",
                "ifnull(l.LocalProductShortName, '')",
                "ifnull(p.EANCode, '')"
        };
    }


    /**
     * For each product, takes the lowest priority among UPL properties of the listed types with
     * ObjectType 1 that are active on today's local date. Products without such a row get NULL
     * from sq, which update's sort order turns into 255.
     */
    private static final String UPL_SORT_ORDER_SUB_SQL =
                    "LEFT JOIN (" +
                    "SELECT " +
                    "cast(i.item_id AS integer) UPL_item_id, " +
                    "min(i.priority) UPL_Priority_SO " +
                    "FROM tblUPLProperties u, " +
                    "tblUplPropertiesByItem i " +
                    "WHERE u.type IN(0,2,3,7,11) " +
                    "AND u.ObjectType=1 " +
                    "AND date('now', 'localtime') BETWEEN DATE(u.begin_time) AND date(u.end_time) " +
                    "AND i.upl_id=u.upl_id " +
                    "GROUP BY i.item_id) sq "+
                    "ON p.Product_id=sq.UPL_item_id ";

    public static DbProductsListCmd createProductsList(String documentId, ProductsFilterStateHolder state) {
        return new DbProductsListCmd(documentId, state);
    }

    public static String createHeaderDocument(String documentId) {
        return GET_HEADER_INFO_UP_DOCUMENT.replace("[documentId]", documentId.replace("'", "''"));
    }


    /**
     * The pref subquery folds tblPreferences into one row of flags. useLocalNames is true only
     * when prefs 52 and 53 are both '1' (two true comparisons sum to 2). Local names are used only
     * when exactly one customer exists, and l is joined to that customer's codes. Pref 350 chooses
     * long or short names. A product is kept when a flag allows it or a local product row exists.
     */
    private static final String GET_PRODUCTS_LIST_SQL =
            "SELECT p.Product_Id _id, " +
                    "(CASE WHEN longNames THEN (CASE WHEN useLocalNames AND pref.CustomersCount = 1 THEN ifnull(l.LocalProductName, p.ProductName) ELSE p.ProductName END) " +
                    "ELSE (CASE WHEN useLocalNames AND pref.CustomersCount = 1 THEN ifnull(l.LocalProductShortName,p.ProductShortName) ELSE p.ProductShortName END) END) Name, " +
                    "wod.Qty Product_qty " +
                    "FROM tblProducts p, ( " +
                    "SELECT sum(pref_id IN (52, 53) AND prefValue = '1') = 2 useLocalNames, " +
                    "max(pref_id =- 52 AND prefValue != '0') mixedCodingMode, " +
                    "max(pref_id = 52 AND prefValue = '0') noLocalCodes, " +
                    "max( pref_id = 350 AND prefValue = '1') longNames, " +
                    "(SELECT count(*) FROM tblCustomers) CustomersCount, " +
                    "( SELECT Cust_Id FROM tblCustomers LIMIT 1 ) Cust_Id " +
                    "FROM tblPreferences " +
                    "WHERE Pref_id IN (- 52, 52, 53, 350) ) pref " +
                    "INNER JOIN tblWarehouseOrderD wod ON p.Product_Id = wod.Product_Id " +
                    "LEFT JOIN tblLocalProducts l ON l.Product_id = p.Product_id AND pref.Cust_Id = l.Cust_Id " +
                    "[UPL_PRIORITY_SORT_JOIN] " +
                    "WHERE (pref.mixedCodingMode OR pref.noLocalCodes OR l.Product_id IS NOT NULL) " +
                    "AND wod.WOrderId  = '[documentId]' " +
                    "[CLASSIFIER] " +
                    "[SEARCH] " +
                    "GROUP BY _id, Name, l.LocalProductCode " +
                    "ORDER BY [SORT_ORDER] ";


    /**
     * Builds one parenthesised OR group from the non-null lists; all-null input gives an empty
     * string. Ids are joined as they are, so they must be numeric text. Categories [1,2] and types
     * [5] give " AND (ProdCategory_Id IN (1,2)  OR  ProductType_Id IN (5) ) ".
     */
    private static String getClassifierFilter(List<String> prodCategoryIdList, List<String> prodGroupsIdList, List<String> prodTypesIdList) {

        StringBuilder select = new StringBuilder();
        if (prodCategoryIdList != null) {
            select.append(" AND (ProdCategory_Id IN (")
                    .append(TextUtils.join(",", prodCategoryIdList))
                    .append(") ");
        }

        if (prodGroupsIdList != null) {
            // Whichever list comes first writes the opening " AND (", and each later one adds " OR
            // ".
            select.append((prodCategoryIdList != null) ? " OR " : " AND (")
                    .append(" ProdGroup_Id IN (")
                    .append(TextUtils.join(",", prodGroupsIdList))
                    .append(") ");
        }
        if (prodTypesIdList != null) {
            select.append(((prodCategoryIdList == null) && (prodGroupsIdList == null)) ? " AND (" : " OR ")
                    .append(" ProductType_Id IN (")
                    .append(TextUtils.join(",", prodTypesIdList))
                    .append(") ");
        }
        // The closing parenthesis is added only when one was opened.
        if ((prodCategoryIdList != null) || (prodGroupsIdList != null) || (prodTypesIdList != null)) {
            select.append(") ");
        }
        return select.toString();
    }

    public static class DbProductsListCmd extends SqlCmd {

        public DbProductsListCmd(String documentId, ProductsFilterStateHolder state) {

            update(documentId, state);
        }

        public List<DocumentProductModel> getItems() {
            return DocumentProductDao.get().getDocumentProductList(mSqlCmd);
        }

        public void update(String documentId, ProductsFilterStateHolder state) {

            // The join and the sort prefix depend on the same preference, because the sort
            // expression refers to sq, which exists only when the join is present.
            String uPL_priority_sort_join = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? UPL_SORT_ORDER_SUB_SQL : "";
            String uPL_priority_sort_order = Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get() ? "ifnull(sq.UPL_Priority_SO,255)," : "";

            String classifierSql = getClassifierFilter(state.getCategories(), state.getGroups(), state.getTypes());

            String searchSql = Utils.genSearchStr(getSearchProjection(), state.getSearch());

            // With the preference on and no sort order in the state, this gives
            // "ifnull(sq.UPL_Priority_SO,255),p.SortOrder". A non-empty state order replaces both
            // parts, so UPL priority is then ignored.
            String sortOrder = TextUtils.isEmpty(state.getSortOrder()) ? uPL_priority_sort_order + "p.SortOrder" : state.getSortOrder();

            // Quotes in the order id are doubled so it stays inside the quoted literal.
            mSqlCmd = GET_PRODUCTS_LIST_SQL
                    .replace("[documentId]", documentId.replace("'", "''"))
                    .replace("[UPL_PRIORITY_SORT_JOIN]", uPL_priority_sort_join)
                    .replace("[CLASSIFIER]", classifierSql)
                    .replace("[SEARCH]", searchSql)
                    .replace("[SORT_ORDER]", sortOrder);
        }
    }
}
