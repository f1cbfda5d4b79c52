/*
 * Builds the catalog query text from a ListState and hands it to FileManagerItemDao; the filter
 * choice lists come from FiltersDao. Each query is a head row (RowKind 0) UNION ALL item rows
 * (RowKind 1), ordered by RowKind, then folders before files, then name without case, so the head
 * comes first. Item rows exclude Status 9. DbInfoCatalogsCmd keeps the text in mSqlCmd, so update
 * must run before getItems.
 */
package com.solroren.sw.SWE.informational_catalogs.db;

import android.text.TextUtils;

import com.solroren.dbProviders.mainDb.SWE.informational_catalogs.FileManagerItem;
import com.solroren.dbProviders.mainDb.SWE.informational_catalogs.FileManagerItemDao;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.informational_catalogs.ListState;
import com.solroren.sw.corelib.outlets.MultiSelectValue;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * The informational catalog (tblFileManagerItems, a tree of folders and files under one root
 * folder). A list starts with the folder it shows, followed by that folder's folders and then its
 * files; a search lists matches from the whole catalog under the root row. The
 * activity type and outlet group filters narrow the files.
 */
public class DbInfoCatalogs {

    private static final String SQL_COLUMNS =
            "ID Id, Name, ParentID, IsFolder, FileUniqueName, Details, Status, ReadyToUse, State, LocalPath ";

    /**
     * A made-up root row with the same thirteen columns in the same order as SQL_FOLDER and
     * SQL_ROWS, which UNION ALL requires.
     */
    private static final String SQL_ROOT =
            "SELECT NULL Id, '' Name, NULL ParentID, 1 IsFolder, NULL FileUniqueName, NULL Details, 2 Status, " +
            "1 ReadyToUse, 0 State, NULL LocalPath, 0 RowKind, 0 SortFolder, '' SortName";

    /**
     * [folderId] is replaced by a number or by a subquery text.
     */
    private static final String SQL_FOLDER =
            "SELECT " + SQL_COLUMNS + ", 0 RowKind, 0 SortFolder, '' SortName FROM tblFileManagerItems WHERE ID = [folderId]";

    /**
     * The catalog's root folder: the only item without a parent, when it is a folder; otherwise
     * the parentless items are listed under a nameless root row.
     */
    private static final String SQL_ROOT_FOLDER_ID =
            "(SELECT CASE WHEN count(*) = 1 AND max(IsFolder) = 1 THEN max(ID) END FROM tblFileManagerItems " +
            "WHERE ifnull(ParentID, 0) = 0 AND ifnull(Status, 2) <> 9)";

    /**
     * IsFolder = 0 yields 0 for folders and 1 for files, so folders sort first.
     */
    private static final String SQL_ROWS =
            "SELECT " + SQL_COLUMNS + ", 1 RowKind, IsFolder = 0 SortFolder, Name SortName FROM tblFileManagerItems " +
            "WHERE ifnull(Status, 2) <> 9 [where] [filters]";

    /**
     * NOCASE applies to SortName only.
     */
    private static final String SQL_ORDER = " ORDER BY RowKind, SortFolder, SortName COLLATE NOCASE";

    /**
     * Both filter lists give FilterIntId, an empty FilterStringId and FilterValue, the columns
     * ListItemValueModel is read from.
     */
    private static final String SQL_ACTIVITY_TYPES =
            "SELECT ActivityType FilterIntId, '' FilterStringId, ActivityTypeName FilterValue FROM tblActivityTypes ORDER BY ActivityTypeName";
    private static final String SQL_GROUPS =
            "SELECT OLGroup_Id FilterIntId, '' FilterStringId, OLGroup_Name FilterValue FROM tblOutletGroups ORDER BY OLGroup_Name";

    public static DbInfoCatalogsCmd getCatalogs(ListState state) {
        DbInfoCatalogsCmd cmd = new DbInfoCatalogsCmd();
        // The command is filled at once; update can be called again on the same object when the
        // state changes.
        cmd.update(state);
        return cmd;
    }

    public static List<ListItemValueModel> getActivityTypes() {
        return FiltersDao.get().getListItemValueModels(SQL_ACTIVITY_TYPES).asList(ListItemValueModel::new);
    }

    public static List<ListItemValueModel> getGroups() {
        return FiltersDao.get().getListItemValueModels(SQL_GROUPS).asList(ListItemValueModel::new);
    }

    public static class DbInfoCatalogsCmd extends SqlCmd {

        public List<FileManagerItem> getItems() {
            return FileManagerItemDao.get().getFileManagerItemList(mSqlCmd);
        }

        public void update(ListState state) {
            String filters = getFilters(state);
            String search = state.getSearchString();
            // A search ignores the folder: matches come from the whole catalog and the head is
            // always the root row.
            if (!TextUtils.isEmpty(search)) {
                mSqlCmd = SQL_ROOT + " UNION ALL " + SQL_ROWS
                        .replace("[where]", Utils.genSearchStr(new String[]{"Name", "Details"}, search))
                        .replace("[filters]", filters) + SQL_ORDER;
                return;
            }
            // the folder shown: the root, the given one, or its parent when going up
            String folder = state.parentId == null ? SQL_ROOT_FOLDER_ID
                    : state.fetchFolderContent ? String.valueOf(state.parentId)
                    : "(SELECT ParentID FROM tblFileManagerItems WHERE ID = " + state.parentId + ")";
            // The head is the folder's own row when one exists, else the root row. When the folder
            // expression is NULL, ID = NULL matches nothing and the root row is used.
            String head = "SELECT * FROM (" + SQL_FOLDER.replace("[folderId]", folder) + " UNION ALL " + SQL_ROOT + " LIMIT 1)";
            // ifnull on both sides makes a NULL folder list items whose ParentID is NULL or 0.
            // Example: root folder 5 lists items with ParentID 5.
            String where = "AND ifnull(ParentID, 0) = ifnull(" + folder + ", 0)";
            mSqlCmd = head + " UNION ALL " + SQL_ROWS.replace("[where]", where).replace("[filters]", filters) + SQL_ORDER;
        }

        private static String getFilters(ListState state) {
            StringBuilder filters = new StringBuilder();
            appendFilter(filters, state.activity, "tblFileManagerItemActivityTypeLinks", "ActivityType");
            appendFilter(filters, state.group, "tblFileManagerItemOutletGroupLinks", "OLGroup_id");
            return filters.toString();
        }

        private static void appendFilter(StringBuilder filters, MultiSelectValue value, String table, String column) {
            // A null filter or one with nothing selected adds no condition.
            if (value == null || value.getSelectedSize() == 0)
                return;
            List<String> ids = new ArrayList<>();
            for (ListItemValueModel item : value.getSelected())
                ids.add(String.valueOf(item.filterIntId));
            // Folders always pass so the tree stays navigable; files pass only when linked to a
            // selected id. Example: activity ids 3 and 7 add "AND (IsFolder = 1 OR ID IN (SELECT
            // FileManagerItem_id FROM tblFileManagerItemActivityTypeLinks WHERE ActivityType IN
            // (3,7)))". Both filters are ANDed.
            filters.append(" AND (IsFolder = 1 OR ID IN (SELECT FileManagerItem_id FROM ").append(table)
                    .append(" WHERE ").append(column).append(" IN (").append(TextUtils.join(",", ids)).append(")))");
        }
    }
}
