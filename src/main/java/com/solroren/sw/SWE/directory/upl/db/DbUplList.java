/*
 * Builds and runs the SQL that lists the items of one UPL, whatever kind of object it holds. The
 * object type picks the joined table, its key column and its name expression. update fills the
 * placeholders of SQL_GET_LIST with these, plus the UPL id, sort settings from Preferences and an
 * optional product-type condition, and stores the result in the inherited mSqlCmd. getItems runs
 * whatever text update last stored through UplsDao, so the constructor calls update(0) to make the
 * command usable at once.
 */
package com.solroren.sw.SWE.directory.upl.db;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplsDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;

import java.util.List;

public class DbUplList {

    /**
     * Products joined to their local names; grouping by product and taking max() collapses several
     * local rows into one, so the products branch of the item query yields at most one row per
     * product id.
     */
    private final static String SQL_TABLE = "( SELECT p.Product_Id, " +
                                            "p.ProductType_Id, " +
                                            "p.ProductName, " +
                                            "p.ProductShortName, " +
                                            "p.SortOrder, " +
                                            "max(l.LocalProductName) LocalProductName, " +
                                            "max(l.LocalProductShortName) LocalProductShortName " +
                                            "FROM tblProducts p LEFT JOIN tblLocalProducts l ON p.Product_Id = l.Product_Id " +
                                            "GROUP BY p.Product_Id, " +
                                            "p.ProductType_Id, " +
                                            "p.ProductName, " +
                                            "p.ProductShortName, " +
                                            "p.SortOrder ) ";

    /**
     * Each row joins its tblUplPropertiesByItem entry by item_id compared as text. A missing min
     * price, max price or quantity comes back as -1, and prices are rounded to two decimals. The
     * bracketed tokens are placeholders that update fills in.
     */
    private final static String SQL_GET_LIST =
            "SELECT (Id_Field) id, " +
            "(Name) Name, " +
            "(ProductQty) ProductQty, " +
            "(minPrice) minPrice, " +
            "(maxPrice) maxPrice," +
            "[SORT_ORDER_SELECT] " +
            "FROM ( " +
            "SELECT x.[FIELD_ID] AS Id_Field, Priority AS UPL_Priority_, [FIELD_NAME] AS Name, " +
            "i.priority AS UPL_Priority_SO, IFNULL(ROUND(i.minPrice, 2) ,- 1) AS minPrice, " +
            "IFNULL(ROUND(i.maxPrice, 2) ,- 1) AS maxPrice, IFNULL(i.qty ,- 1) AS ProductQty [SORT_ORDER_TABLE] " +
            "FROM tblUplPropertiesByItem i INNER JOIN [TABLE] x ON ( i.upl_id = [UPL_ID] AND i.item_id = cast(Id_Field as text) [FILTER_PRODUCT] ) " +
            ") ORDER BY [SORT_ORDER] Name ASC ";

    private DbUplList() {
    }

    public static UplListCmd createUplList( int uplObjectTypeId, int uplId) {
        return new UplListCmd(uplObjectTypeId, uplId);
    }

    /**
     * Products and any type not listed fall through to Product_id, which matches the SQL_TABLE
     * default of getTableName.
     */
    private static String getKeyFieldName(EUplObjectType objectType) {
        String keyFieldName;
        switch (objectType) {
            case eUplObjectTypeArticle:
                keyFieldName = "HLCode";
                break;
            case eUplObjectTypeProductType:
                keyFieldName = "ProductType_id";
                break;
            case eUplObjectTypePos:
                keyFieldName = "POS_id";
                break;
            case eUplObjectTypeProductGroups:
                keyFieldName = "ProdGroup_Id";
                break;
            case eUplObjectTypeProducts:
            default:
                keyFieldName = "Product_id";
                break;
        }
        return keyFieldName;
    }

    private static String getShortName(EUplObjectType objectType) {
        String shortName;
        switch (objectType) {
            case eUplObjectTypeArticle:
                shortName = "ProductCombineShortName";
                break;
            case eUplObjectTypeProductType:
                shortName = "ProductTypeShortName";
                break;
            case eUplObjectTypePos:
                shortName = "POS_Name";
                break;
            case eUplObjectTypeProductGroups:
                shortName = "ProdGroupShortName";
                break;
            case eUplObjectTypeProducts:
            // For products, two preferences shape the expression. Local names on with short names
            // chosen gives ifnull(LocalProductShortName, ProductShortName). Local names off with
            // full names chosen gives ifnull(ProductName, ProductName).
            default:
                // Prefer the local product name when enabled, falling back to the regular one
                shortName = String.format("ifnull(%s, %s)",
                        (Preferences.getObj().B_LOCAL_PRODUCT_NAMES.get() ? "LocalProduct" : "Product") +
                                (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()?"": "Short") + "Name",
                        "Product" + (Preferences.getObj().B_SHOW_FULL_OR_SHORT_PRODUCT_NAME.get()?"": "Short") + "Name");
                break;
        }
        return shortName;
    }

    /**
     * Every type except products reads a plain table; products read the SQL_TABLE subquery, which
     * the query aliases as x like the others.
     */
    private static String getTableName(EUplObjectType objectType) {
        String tableName;
        switch (objectType) {
            case eUplObjectTypeArticle:
                tableName = "tblProductCombine";
                break;
            case eUplObjectTypeProductType:
                tableName = "tblProductTypes";
                break;
            case eUplObjectTypePos:
                tableName = "tblPos";
                break;
            case eUplObjectTypeProductGroups:
                tableName = "tblProductGroups";
                break;
            case eUplObjectTypeProducts:
            default:
                tableName = SQL_TABLE;
                break;
        }
        return tableName;
    }

    public static class UplListCmd extends SqlCmd {

        /**
         * The object type and UPL id are fixed per command; only the product-type argument changes
         * between update calls.
         */
        private final int mUplObjectType;
        private final int mUplId;

        public UplListCmd(int uplObjectType, int uplId) {
            super();
            mUplObjectType = uplObjectType;
            mUplId = uplId;
            update(0);
        }

        public List<UplListModel> getItems() {
            return UplsDao.get().getUplsList(mSqlCmd);
        }

        public void update(int productTypeId) {
            EUplObjectType objectType = EUplObjectType.fromInt(mUplObjectType);
            // Only products and product types sort by the joined table's SortOrder.
            boolean orderById = objectType == EUplObjectType.eUplObjectTypeProducts || objectType == EUplObjectType.eUplObjectTypeProductType;
            String sort = "";
            // Examples of the ORDER BY prefix: priority on for products gives UPL_Priority_SO ,
            // SortOrder , and priority off for products gives SortOrder, . Priority off for POS
            // gives nothing, leaving ORDER BY Name ASC.
            if (Preferences.getObj().B_UPL_SORT_BY_PRIORITY.get())
                sort += "UPL_Priority_SO " + (orderById ? ", SortOrder " : "") + ", ";
            else if (orderById)
                sort += " SortOrder, ";

            // Other types select a constant 0 as SortOrder, so the outer column list stays the
            // same. The order of the replace calls does not matter because [SORT_ORDER] is not a
            // substring of [SORT_ORDER_SELECT] or [SORT_ORDER_TABLE].
            final String UPL_LIST_SQL_STRING = SQL_GET_LIST.replace("[SORT_ORDER_SELECT]", orderById ? " SortOrder " : "0 SortOrder ")
                    .replace("[FIELD_ID]", getKeyFieldName(objectType))
                    .replace("[FIELD_NAME]", getShortName(objectType))
                    .replace("[TABLE]", getTableName(objectType))
                    .replace("[UPL_ID]", String.valueOf(mUplId))
                    .replace("[SORT_ORDER_TABLE]", objectType == EUplObjectType.eUplObjectTypePos
                            || objectType == EUplObjectType.eUplObjectTypeArticle
                            ? "" : ", x.SortOrder AS SortOrder ")
                    .replace("[FILTER_PRODUCT]", objectType == EUplObjectType.eUplObjectTypeProducts
                            && productTypeId != 0
                            ? String.format(" AND x.ProductType_ID = %d ", productTypeId)
                            : "")
                    .replace("[SORT_ORDER]", sort);

            // The stored text is what getItems runs next; nothing is queried here.
            mSqlCmd = UPL_LIST_SQL_STRING;

        }
    }

}
