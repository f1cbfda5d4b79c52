/*
 * Loads the product-type options for the toolbar list filter. It runs one SQL query over product
 * types joined to their groups through FiltersDao and maps the rows to ListItemValueModel, sorted
 * by display name.
 */
package com.solroren.sw.SWE.directory.upl.db;

import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbProductTypes {


    /**
     * Columns are aliased FilterIntId, FilterValue and FilterStringId to fill ListItemValueModel.
     * The display name is ProdTypeName when the tblPreferences row with Pref_Id 350 has value 1,
     * and the short name otherwise. Only rows where both group and type status equal 2 are kept.
     */
    private static final String SQL_PRODUCT_TYPES =
            "SELECT " +
                    "ProductType_id FilterIntId, " +
                    "ProductTypeShortName FilterValue, " +
                    "'' FilterStringId " +
                    "FROM ( " +
                    "SELECT DISTINCT " +
                    "pt.ProductType_id, " +
                    "( CASE WHEN ( SELECT PrefValue FROM tblPreferences WHERE Pref_Id = 350 ) = 1 THEN pt.ProdTypeName ELSE pt.ProductTypeShortName END ) ProductTypeShortName, " +
                    "pg.SortOrder AS GroupSortOrder, " +
                    "pg.ProdGroup_ID, " +
                    "pt.SortOrder AS TypeSortOrder, " +
                    "pg.IsConcurrent, " +
                    "pg.Status AS GroupStatus, " +
                    "pt.Status AS TypeStatus " +
                    "FROM tblProductTypes pt " +
                    "INNER JOIN tblProductGroups pg ON pg.ProdGroup_ID = pt.ProdGroup_ID " +
                    ") " +
                    "WHERE GroupStatus = 2 AND TypeStatus = 2 [FILTER] " +
                    "ORDER BY FilterValue ASC ";

    private DbProductTypes() {
    }

    public static List<ListItemValueModel> createProductTypesList( int productGroupId) {
        return FiltersDao.get()
                .getListItemValueModels(SQL_PRODUCT_TYPES
                        .replace("[FILTER]", productGroupId != 0 ? String.format("AND ProdGroup_ID = %d ", productGroupId) : ""))
                .asList(ListItemValueModel::new);
    }
}
