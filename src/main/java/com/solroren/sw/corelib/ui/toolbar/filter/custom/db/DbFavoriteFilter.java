/*
 * Saves, lists, removes and marks as default the favorite filters in tblFavoriteFilters, each
 * scoped by a form tag, by filling placeholders in SQL templates. setDefaultFilter clears any
 * default for the tag before marking the new one, and getFavoriteFilters can prepend a "not
 * selected" entry that counts as default only while no saved favorite is. Reads go through
 * FiltersDao or MainDbProvider, writes through MainDbProvider.execSQL.
 */
package com.solroren.sw.corelib.ui.toolbar.filter.custom.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.dbProviders.mainDb.filters.customFilters.FavoriteFilterEntity;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.R;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.FavoriteFilterModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class DbFavoriteFilter
{
    /**
     * [NO_SELECTED] precedes the SELECT so an extra row can be joined with UNION ALL; its ord of 1
     * puts it first under ord DESC, ahead of saved names in localized order.
     */
    private static String SQL_FETCH_FAVORITE_FILTERS =
            "[NO_SELECTED]" +
            "SELECT FilterTag, FilterId, FilterName, FilterExpression, IsDefault, 0 ord " +
                    "FROM tblFavoriteFilters " +
                    "WHERE FilterTag='[FORM_TAG]' " +
                    "ORDER BY ord DESC, FilterName COLLATE LOCALIZED ";

    private static String SQL_FETCH_DEFAULT_FAVORITE_FILTER =
            "SELECT FilterTag, FilterId, FilterName, FilterExpression, IsDefault " +
                    "FROM tblFavoriteFilters " +
                    "WHERE FilterTag='[FORM_TAG]' AND IsDefault = 1;";

    /**
     * New favorites get a FilterId from the uuid() SQL function and start as non-default; name and
     * expression are bound as arguments.
     */
    private static String SQL_SAVE_FILTER =
            "INSERT INTO tblFavoriteFilters(FilterTag, FilterId, FilterName, FilterExpression, IsDefault) " +
                    "VALUES ('[FILTER_TAG]',uuid(), ?, ?, 0)";

    private static String SQL_HAS_FAVORITE = "SELECT 1 FROM tblFavoriteFilters WHERE FilterTag='[FORM_TAG]'";

    private static String SQL_FETCH_SELECTED_FILTERS = "SELECT FilterId FROM tblFavoriteFilters WHERE FilterTag='[FORM_TAG]' AND " +
            "FilterName IN([FILTER_NAMES]);";

    private static String SQL_REMOVE_FILTER = "DELETE FROM tblFavoriteFilters WHERE FilterId='[FILTER_ID]' AND FilterTag='[FILTER_TAG]'";

    private static String SQL_CHECK_FAVORITE_EXISTS = "SELECT 1 FROM tblFavoriteFilters WHERE FilterTag='[FILTER_TAG]' AND " +
            " FilterExpression='[FILTER_EXPRESSION]'";

    private static String SQL_CHECK_FAVORITE_TITLE_EXISTS = "SELECT 1 FROM tblFavoriteFilters WHERE FilterTag='[FILTER_TAG]' AND " +
            " FilterName='[FILTER_TITLE]'";

    private static String SQL_RESET_DEFAULT_PREV_FILTER = "UPDATE tblFavoriteFilters SET IsDefault=0 WHERE IsDefault=1 AND FilterTag='[FILTER_TAG]';";

    private static String SQL_SET_DEFAULT_FILTER = "UPDATE tblFavoriteFilters SET IsDefault=1 WHERE FilterId='[FILTER_ID]' AND FilterTag='[FILTER_TAG]';";

    /**
     * The extra row has FilterId -1 and IsDefault 1 only when the subquery finds no default for
     * the tag. [NO_SELECTED] must be replaced before [FORM_TAG], since the inserted text carries
     * its own [FORM_TAG].
     */
    public static List<FavoriteFilterModel> getFavoriteFilters(String formTag, boolean isShowNotSelect) {
        String query = isShowNotSelect ?
                SQL_FETCH_FAVORITE_FILTERS.replace(
                "[NO_SELECTED]", "SELECT '' FilterTag, -1 FilterId, '" +
                        CoreApplication.getContext().getString(R.string.drawer_favorite_is_not_selected) +
                        "' FilterName, '' FilterExpression, ifnull((SELECT 0 FROM tblFavoriteFilters WHERE FilterTag='[FORM_TAG]' AND IsDefault=1), 1) IsDefault, 1 ord UNION ALL ")
                : SQL_FETCH_FAVORITE_FILTERS.replace("[NO_SELECTED]", "");
        query = query.replace("[FORM_TAG]", formTag);

        return FiltersDao.get().getFavoriteFilterEntitys(query).asList(FavoriteFilterModel::new);
    }

    public static boolean hasFavorites(String formTag) {
        return MainDbProvider.hasRows(SQL_HAS_FAVORITE.replace(
                "[FORM_TAG]", formTag));
    }

    public static FavoriteFilterModel getDefaultFilter(String formTag) {
        FavoriteFilterEntity entity = FiltersDao.get()
                .getFavoriteFilterEntity(SQL_FETCH_DEFAULT_FAVORITE_FILTER.replace("[FORM_TAG]", formTag));
        // Null when the tag has no default favorite.
        return entity != null ? new FavoriteFilterModel(entity) : null;
    }

    /**
     * filterStrName is inserted into IN(...) unchanged, so the caller passes a ready SQL list such
     * as 'A','B'; the result lists matching ids, empty when none match.
     */
    public static ArrayList<String> getSelectedFilters(String formTag, String filterStrName) {
        ArrayList<String> selectedFilter = new ArrayList<String>();
        String query = SQL_FETCH_SELECTED_FILTERS.replace(
                "[FORM_TAG]", formTag
        ).replace(
                "[FILTER_NAMES]", filterStrName
        );
        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                selectedFilter.add(cursor.getString(0));
            }
        }
        return selectedFilter;
    }

    public static void setDefaultFilter(String filterId, String formTag) {
        // Resetting first keeps this call from leaving two defaults; if filterId matches nothing,
        // the tag ends with no default.
        String query = SQL_RESET_DEFAULT_PREV_FILTER.replace("[FILTER_TAG]", formTag);
        MainDbProvider.execSQL(query);
        query = SQL_SET_DEFAULT_FILTER.replace(
                "[FILTER_ID]", filterId
        ).replace(
                "[FILTER_TAG]", formTag
        );
        MainDbProvider.execSQL(query);
    }

    public static void saveFavoriteFilter(String formTag, String filterName, String filterExpression) {
        String query = SQL_SAVE_FILTER.replace("[FILTER_TAG]", formTag);
        MainDbProvider.execSQL(query, filterName, filterExpression);
    }

    public static void removeFilter(String favoriteId, String formTag) {
        // Matching on both id and tag leaves an id under another tag untouched.
        String query = SQL_REMOVE_FILTER.replace("[FILTER_ID]", favoriteId).replace(
                "[FILTER_TAG]", formTag
        );
        MainDbProvider.execSQL(query);
    }

    public static boolean isFavoriteExists(String formTag, String filterExpression) {
        String query = SQL_CHECK_FAVORITE_EXISTS.replace(
                "[FILTER_TAG]", formTag
        ).replace(
                "[FILTER_EXPRESSION]", filterExpression.replace("'", "''")
        );
        return MainDbProvider.hasRows(query);
    }

    /**
     * A name clash is checked within the same tag only.
     */
    public static boolean isFavoriteTitleExists(String formTag, String title) {
        String query = SQL_CHECK_FAVORITE_TITLE_EXISTS.replace(
                "[FILTER_TAG]", formTag
        ).replace(
                "[FILTER_TITLE]", Utils.fixField(title)
        );
        return MainDbProvider.hasRows(query);
    }
}
