/*
 * Builds the lists behind a two-level object picker for outlet tasks: a list of object kinds, then
 * the named items of one kind. createObjectGroupList runs a single UNION query that yields one row
 * per kind with at least one item, labelled with localized text. getObjectList maps a kind key to
 * its own item query. Both pass the finished SQL to a DAO. The GroupId literals in the union query
 * equal the key constants, so a group row's id can be passed straight back to getObjectList.
 */
package com.solroren.sw.general.outlets_task.edit.objects.db;

import android.content.Context;

import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectModel;
import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupDao;
import com.solroren.dbProviders.mainDb.outlets_task.edit.ObjectsGroupModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;

import java.util.List;

public class DbObject {

    /**
     * Keys 0 to 13 must stay equal to the GroupId literals in GET_OBJECTS_SQL and to the case
     * labels in getObjectList. Renumbering one without the others makes a group open the wrong
     * item list.
     */
    public static final int OBJECT_PROD_CATEGORY_KEY = 0;   // Категория товара
    public static final int OBJECT_PROD_GROUP_KEY = 1;      // Группа товара
    public static final int OBJECT_PROD_TYPE_KEY = 2;       // Тип товара
    public static final int OBJECT_PROD_SUBTYPE_KEY = 3;    // Подтип товара
    public static final int OBJECT_COMBINE_KEY = 4;         // Артикулы
    public static final int OBJECT_PROD_BRANDS_KEY = 5;     // Бренды товаров
    public static final int OBJECT_PRODUCTS_KEY = 6;        // Товары
    public static final int OBJECT_POS_CATEGORY_KEY = 7;    // Категория POS
    public static final int OBJECT_POS_GROUP_KEY = 8;       // Группа POS
    public static final int OBJECT_POS_TYPE_KEY = 9;        // Тип POS
    public static final int OBJECT_POS_BRAND_KEY = 10;      // Бренд POS
    public static final int OBJECT_NO_INVENT_POS_KEY = 11;  // Неинвентарные POS
    public static final int OBJECT_INVENT_POS_KEY = 12;     // Инвентарные POS
    public static final int OBJECT_INVESTMENTS_KEY = 13;    // Инвестиции

    /**
     * Reads the label strings on every call, so the group names follow the app's current locale at
     * call time.
     */
    public static List<ObjectsGroupModel> createObjectGroupList() {

        // The labels come from the application-wide context, so this works without an Activity but
        // needs the application to be initialized first.
        Context context = SalesWorksApplication.getContext();

        // String.replace returns a new string, so GET_OBJECTS_SQL keeps its bracketed placeholders
        // for the next call. Each label lands inside the single quotes already written around its
        // placeholder in the SQL.
        String sql = GET_OBJECTS_SQL
                .replace("[OBJECT_PROD_CATEGORY_KEY]", context.getString(R.string.label_outlet_task_product_categories))
                .replace("[OBJECT_PROD_GROUP_KEY]", context.getString(R.string.label_outlet_task_product_groups))
                .replace("[OBJECT_PROD_TYPE_KEY]", context.getString(R.string.label_upl_object_type_product_type))
                .replace("[OBJECT_PROD_SUBTYPE_KEY]", context.getString(R.string.label_outlet_task_product_subtype))
                .replace("[OBJECT_COMBINE_KEY]", context.getString(R.string.label_upl_object_type_articuls))
                .replace("[OBJECT_PROD_BRANDS_KEY]", context.getString(R.string.label_outlet_task_product_brands))
                .replace("[OBJECT_PRODUCTS_KEY]", context.getString(R.string.label_upl_object_type_products))
                .replace("[OBJECT_POS_CATEGORY_KEY]", context.getString(R.string.label_outlet_task_pos_category))
                .replace("[OBJECT_POS_GROUP_KEY]", context.getString(R.string.label_outlet_task_pos_groups))
                .replace("[OBJECT_POS_TYPE_KEY]", context.getString(R.string.label_outlet_task_pos_type))
                .replace("[OBJECT_POS_BRAND_KEY]", context.getString(R.string.label_outlet_task_pos_brands))
                .replace("[OBJECT_NO_INVENT_POS_KEY]", context.getString(R.string.label_outlet_task_no_invent_pos))
                .replace("[OBJECT_INVENT_POS_KEY]", context.getString(R.string.label_outlet_task_invent_pos))
                .replace("[OBJECT_INVESTMENTS_KEY]", context.getString(R.string.svm_event_execution_title_investment));
        return ObjectsGroupDao.get().getObjectGroupList(sql);
    }

    /**
     * Returns the items of one kind as rows aliased Name and ParentName. The column order differs
     * between queries; only the aliases are shared.
     */
    public static List<ObjectModel> getObjectList(int objectType) {

        String sql = "";

        // There is no default branch, so a key outside 0 to 13 leaves sql at its initial value,
        // and that is handed to the DAO unchanged.
        switch (objectType) {
            case OBJECT_PROD_CATEGORY_KEY:
                sql = GET_PROD_CATEGORY_QUERY;
                break;
            case OBJECT_PROD_GROUP_KEY:
                sql = GET_PROD_GROUP_QUERY;
                break;
            case OBJECT_PROD_TYPE_KEY:
                sql = GET_PROD_TYPE_QUERY;
                break;
            case OBJECT_PROD_SUBTYPE_KEY:
                sql = GET_PROD_SUBTYPE_QUERY;
                break;
            case OBJECT_COMBINE_KEY:
                sql = GET_COMBINE_QUERY;
                break;
            case OBJECT_PROD_BRANDS_KEY:
                sql = GET_PROD_BRANDS_QUERY;
                break;
            case OBJECT_PRODUCTS_KEY:
                sql = GET_PRODUCTS_QUERY;
                break;
            case OBJECT_POS_CATEGORY_KEY:
                sql = GET_POS_CATEGORY_QUERY;
                break;
            case OBJECT_POS_GROUP_KEY:
                sql = GET_POS_GROUP_QUERY;
                break;
            case OBJECT_POS_TYPE_KEY:
                sql = GET_POS_TYPE_QUERY;
                break;
            case OBJECT_POS_BRAND_KEY:
                sql = GET_POS_BRAND_QUERY;
                break;
            case OBJECT_NO_INVENT_POS_KEY:
                sql = GET_NO_INVENT_POS_QUERY;
                break;
            case OBJECT_INVENT_POS_KEY:
                sql = GET_INVENT_POS_QUERY;
                break;
            case OBJECT_INVESTMENTS_KEY:
                sql = GET_INVESTMENTS_QUERY;
                break;
        }

        return ObjectDao.get().getObjectsList(sql);
    }

    /**
     * Flat kinds select a literal null ParentName, so their items never carry a parent label.
     */
    private static final String GET_PROD_CATEGORY_QUERY = "SELECT null ParentName, pc.ProdCategoryName Name" +
                                                    " FROM tblProductCategory pc" +
                                                    " ORDER BY Name COLLATE LOCALIZED";

    /**
     * These are inner joins, so a group whose category row is missing is left out of the list. The
     * type and POS group/type queries behave the same way.
     */
    private static final String GET_PROD_GROUP_QUERY = "SELECT pg.ProdGroupName Name, pc.ProdCategoryName ParentName" +
                                                " FROM tblProductGroups pg, tblProductCategory pc" +
                                                " WHERE pg.ProdCategory_Id = pc.ProdCategory_Id" +
                                                " ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_PROD_TYPE_QUERY = "SELECT pt.ProdTypeName Name, pg.ProdGroupName ParentName" +
                                                " FROM tblProductTypes pt, tblProductGroups pg" +
                                                " WHERE pg.ProdGroup_Id = pt.ProdGroup_Id" +
                                                " ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_PROD_SUBTYPE_QUERY = "SELECT null ParentName, psc.ProdSubCategoryName Name" +
                                                    " FROM tblProductSubCategory psc" +
                                                    " ORDER BY Name COLLATE LOCALIZED";

    /**
     * Status!=9 also drops rows whose Status is NULL, because a comparison with NULL is not true
     * in SQL.
     */
    private static final String GET_COMBINE_QUERY = "SELECT null ParentName, pc.ProductCombineName Name" +
                                            " FROM tblProductCombine pc WHERE pc.Status!=9 ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_PROD_BRANDS_QUERY = "SELECT null ParentName, pb.ProductBrand_Name Name" +
                                                    " FROM tblProductBrands pb" +
                                                    " ORDER BY Name COLLATE LOCALIZED";

    /**
     * The LEFT JOIN keeps products that have no matching brand, with a NULL ParentName.
     */
    private static final String GET_PRODUCTS_QUERY = "SELECT p.ProductName Name, pb.ProductBrand_Name ParentName" +
                                            " FROM tblProducts p" +
                                            " LEFT JOIN tblProductBrands pb ON p.ProductBrand_ID= pb.ProductBrand_ID WHERE p.Status!=9 ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_POS_CATEGORY_QUERY = "SELECT null ParentName, pc.POSCategory_name Name" +
                                                    " FROM tblPOSCategories pc" +
                                                    " ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_POS_GROUP_QUERY = "SELECT pg.POSGroup_Name Name, pc.POSCategory_name ParentName" +
                                                " FROM tblPOSGroups pg, tblPOSCategories pc" +
                                                " WHERE pg.POSCategory_ID = pc.POSCategory_ID" +
                                                " ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_POS_TYPE_QUERY = "SELECT pt.POSType_Name Name, pg.POSGroup_Name ParentName" +
                                                " FROM tblPOSTypes pt, tblPOSGroups pg" +
                                                " WHERE pg.POSGroup_Id = pt.POSGroup_Id" +
                                                " ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_POS_BRAND_QUERY = "SELECT null ParentName, pb.POSBrand_Name Name" +
                                                " FROM tblPOSBrands pb WHERE Status!=9" +
                                                " ORDER BY Name COLLATE LOCALIZED";

    /**
     * Only rows whose IsInvent is exactly 0 match here, and the inventory query below takes only
     * non-zero values. So a POS with a NULL IsInvent appears in neither list.
     */
    private static final String GET_NO_INVENT_POS_QUERY = "SELECT p.POS_Name Name, pb.POSBrand_Name ParentName" +
                                                    " FROM tblPOS p, tblPOSBrands pb" +
                                                    " WHERE p.POSBrand_Id=pb.POSBrand_Id AND p.IsInvent=0 AND p.Status!=9 ORDER BY Name COLLATE LOCALIZED";

    private static final String GET_INVENT_POS_QUERY = "SELECT p.POS_Name Name, pb.POSBrand_Name ParentName" +
                                                " FROM tblPOS p, tblPOSBrands pb" +
                                                " WHERE p.POSBrand_Id= pb.POSBrand_Id AND NOT p.IsInvent=0 AND p.Status!=9 ORDER BY Name COLLATE LOCALIZED";

    /**
     * Here the parent is the investment classification, and the LEFT JOIN keeps unclassified
     * investments with a NULL ParentName.
     */
    private static final String GET_INVESTMENTS_QUERY = "SELECT c.Name ParentName, i.Name Name" +
                                                    " FROM tblInvestments i" +
                                                    " LEFT JOIN tblInvestmentClassification c ON c.InvestmentClassificationId=i.InvestmentClassificationId WHERE i.Status!=9 ORDER BY Name COLLATE LOCALIZED";

    /**
     * Each UNION branch adds a row for a kind only when EXISTS finds at least one row in that
     * kind's item query. So the group list never offers a kind that would open an empty list.
     * hasParent is 0 for flat kinds. For nested kinds it is a scalar subquery over the parent
     * kind's query, which gives 1 when that query has rows and NULL when it has none. Example:
     * tblProducts holds rows with Status 0 but tblProductBrands is empty. Group 6 still appears
     * because of the LEFT JOIN, with hasParent NULL, while group 5 is absent. Rows are sorted by
     * the localized GroupName, not by GroupId, so their order changes with the language.
     */
    private static String GET_OBJECTS_SQL = "SELECT GroupId, GroupName, hasParent FROM ( " +
            "SELECT 0 GroupId, '[OBJECT_PROD_CATEGORY_KEY]' GroupName, 0 hasParent" +
            " WHERE EXISTS (" + GET_PROD_CATEGORY_QUERY + ")" +
            " UNION ALL " +
            "SELECT 1 GroupId, '[OBJECT_PROD_GROUP_KEY]' GroupName, (SELECT 1 FROM (" + GET_PROD_CATEGORY_QUERY + ")) hasParent" +
            " WHERE EXISTS (" + GET_PROD_GROUP_QUERY + ")" +
            " UNION ALL " +
            "SELECT 2 GroupId, '[OBJECT_PROD_TYPE_KEY]' GroupName, (SELECT 1 FROM (" + GET_PROD_GROUP_QUERY + ")) hasParent" +
            " WHERE EXISTS (" + GET_PROD_TYPE_QUERY + ")" +
            " UNION ALL " +
            "SELECT 3 GroupId, '[OBJECT_PROD_SUBTYPE_KEY]' GroupName, 0 hasParent" +
            " WHERE EXISTS (" + GET_PROD_SUBTYPE_QUERY + ")" +
            " UNION ALL " +
            "SELECT 4 GroupId, '[OBJECT_COMBINE_KEY]' GroupName, 0 hasParent" +
            " WHERE EXISTS (" + GET_COMBINE_QUERY + ")" +
            " UNION ALL " +
            "SELECT 5 GroupId, '[OBJECT_PROD_BRANDS_KEY]' GroupName, 0 hasParent" +
            " WHERE EXISTS (" + GET_PROD_BRANDS_QUERY + ")" +
            " UNION ALL " +
            "SELECT 6 GroupId, '[OBJECT_PRODUCTS_KEY]' GroupName, (SELECT 1 FROM (" + GET_PROD_BRANDS_QUERY + ")) hasParent" +
            " WHERE EXISTS (" + GET_PRODUCTS_QUERY + ")" +
            " UNION ALL " +
            "SELECT 7 GroupId, '[OBJECT_POS_CATEGORY_KEY]' GroupName, 0 hasParent" +
            " WHERE EXISTS (" + GET_POS_CATEGORY_QUERY + ")" +
             " UNION ALL " +
            "SELECT 8 GroupId, '[OBJECT_POS_GROUP_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_CATEGORY_QUERY + ")) hasParent" +
            " WHERE EXISTS (" + GET_POS_GROUP_QUERY + ")" +
            " UNION ALL " +
            "SELECT 9 GroupId, '[OBJECT_POS_TYPE_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_GROUP_QUERY + ")) hasParent" +
            " WHERE EXISTS (" + GET_POS_TYPE_QUERY + ")" +
            " UNION ALL " +
            "SELECT 10 GroupId, '[OBJECT_POS_BRAND_KEY]' GroupName, 0 hasParent" +
            " WHERE EXISTS (" + GET_POS_BRAND_QUERY + ")" +
            " UNION ALL " +
            "SELECT 11 GroupId, '[OBJECT_NO_INVENT_POS_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_BRAND_QUERY + ")) hasParent" +
            " WHERE EXISTS (" + GET_NO_INVENT_POS_QUERY + ")" +
            " UNION ALL " +
            "SELECT 12 GroupId, '[OBJECT_INVENT_POS_KEY]' GroupName, (SELECT 1 FROM (" + GET_POS_BRAND_QUERY + ")) hasParent" +
            " WHERE EXISTS (" + GET_INVENT_POS_QUERY + ")" +
            " UNION ALL " +
            "SELECT 13 GroupId, '[OBJECT_INVESTMENTS_KEY]' GroupName, (SELECT 1 FROM tblInvestmentClassification) hasParent" +
            " WHERE EXISTS (" + GET_INVESTMENTS_QUERY + ")" +
            " ) ORDER BY GroupName COLLATE LOCALIZED";

}
