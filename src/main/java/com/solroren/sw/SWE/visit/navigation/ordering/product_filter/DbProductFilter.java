/*
 * Rows of the product classification tree of the order's product filter: categories, groups and
 * types (active ones, Status=2), in their sort order. A parent id of Long.MAX_VALUE means the
 * parent level is not shown, so all rows of the level are listed. Row ids carry the level's
 * letter, so ids of different levels never collide.
 */
package com.solroren.sw.SWE.visit.navigation.ordering.product_filter;

import com.solroren.dbAnnotations.ResultSet;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.OrderingDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.ordering.ProductTreeListEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Each query is a template whose bracketed placeholders are replaced as plain text before it runs.
 * getRows then maps every row to a ProductTreeListModel.
 */
public class DbProductFilter {

    /**
     * Categories are always level 1, and their group and type columns take NONE.
     */
    private static final String SQL_CATEGORIES =
            "SELECT 'c' || c.ProdCategory_Id Id, c.ProdCategory_Id ProdCategory_Id, [none] ProdGroup_Id, [none] ProductType_Id, " +
            "c.ProdCategoryName LevelName, 1 Level, [childLevel] ChildLevel " +
            "FROM tblProductCategory c WHERE c.Status=2 " +
            "ORDER BY c.SortOrder, c.ProdCategoryName";

    /**
     * [categoryId] is filled in even when no category is chosen, so those rows carry
     * Long.MAX_VALUE as their category.
     */
    private static final String SQL_GROUPS =
            "SELECT 'g' || g.ProdGroup_Id Id, [categoryId] ProdCategory_Id, g.ProdGroup_Id ProdGroup_Id, [none] ProductType_Id, " +
            "g.ProdGroupName LevelName, [level] Level, [childLevel] ChildLevel " +
            "FROM tblProductGroups g WHERE g.Status=2 [categoryCondition] " +
            "ORDER BY g.SortOrder, g.ProdGroupName";

    private static final String SQL_TYPES =
            "SELECT 't' || t.ProductType_Id Id, [categoryId] ProdCategory_Id, [groupId] ProdGroup_Id, t.ProductType_Id ProductType_Id, " +
            "t.ProdTypeName LevelName, [level] Level, 0 ChildLevel " +
            "FROM tblProductTypes t INNER JOIN tblProductGroups g ON g.ProdGroup_Id=t.ProdGroup_Id " +
            "WHERE t.Status=2 [groupCondition] [categoryCondition] " +
            "ORDER BY t.SortOrder, t.ProdTypeName";

    /**
     * Long.MAX_VALUE as text: the same value callers pass for a parent level that is not shown.
     */
    private static final String NONE = Long.toString(Long.MAX_VALUE);

    public static List<ProductTreeListModel> getCategories(int childLevel) {
        return getRows(SQL_CATEGORIES
                .replace("[none]", NONE)
                .replace("[childLevel]", Integer.toString(childLevel)));
    }

    public static List<ProductTreeListModel> getGroups(long categoryId, int childLevel) {
        // Without a category the groups become the top level (level 1) and are not narrowed.
        boolean hasCategory = categoryId != Long.MAX_VALUE;
        // Ids are inserted as literal digits. Being longs, they contain only digits and possibly a
        // minus sign.
        return getRows(SQL_GROUPS
                .replace("[categoryCondition]", hasCategory ? "AND g.ProdCategory_Id=" + categoryId : "")
                .replace("[categoryId]", Long.toString(categoryId))
                .replace("[none]", NONE)
                .replace("[level]", hasCategory ? "2" : "1")
                .replace("[childLevel]", Integer.toString(childLevel)));
    }

    public static List<ProductTreeListModel> getTypes(long categoryId, long groupId) {
        boolean hasCategory = categoryId != Long.MAX_VALUE;
        boolean hasGroup = groupId != Long.MAX_VALUE;
        // Level is 1 plus one for each shown parent. Both parents give 3, only a group gives 2,
        // and neither gives 1. Types always have ChildLevel 0.
        int level = 1 + (hasCategory ? 1 : 0) + (hasGroup ? 1 : 0);
        return getRows(SQL_TYPES
                .replace("[groupCondition]", hasGroup ? "AND t.ProdGroup_Id=" + groupId : "")
                .replace("[categoryCondition]", hasCategory ? "AND g.ProdCategory_Id=" + categoryId : "")
                .replace("[categoryId]", Long.toString(categoryId))
                .replace("[groupId]", Long.toString(groupId))
                .replace("[level]", Integer.toString(level)));
    }

    private static List<ProductTreeListModel> getRows(String sql) {
        List<ProductTreeListModel> rows = new ArrayList<>();
        // try-with-resources closes the result set, even when building a model throws.
        try (ResultSet<ProductTreeListEntity> entities = OrderingDao.get().getProductTreeListEntitys(sql)) {
            for (ProductTreeListEntity entity : entities) {
                rows.add(new ProductTreeListModel(entity));
            }
        }
        return rows;
    }
}
