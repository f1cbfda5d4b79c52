/*
 * Builds and runs SQL against the main database for information messages: a filtered, sorted
 * message list with view state, filter dropdown values, unviewed counts, image lookup and marking
 * messages as viewed. List SQL comes from DbInformationListCmd, which fills placeholders in one
 * template string; getUnViewedReadOnLoginInfoCount reuses that template with the placeholders
 * blanked. setViewStatus and setViewedInformation write the view state and history rows that the
 * list and count queries read back, so calling them changes what later list and count calls
 * report.
 */
package com.solroren.sw.SWE.information.db;

import android.content.res.Resources;
import android.text.TextUtils;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.information.InformationDao;
import com.solroren.dbProviders.mainDb.SWE.information.InformationListModel;
import com.solroren.dbProviders.mainDb.filters.FiltersDao;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterHelper;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;

import java.util.List;

public class DbInformation
{
    /**
     * The inner union's first branch takes rows with no image or with content, and sets
     * LoadContent to 1 when content exists (a ContentID of 1 counts as no content). The second
     * branch takes every row with an image, with ReadyToUse 1 and LoadContent 0. A history row
     * forces ViewStatus to 1. The INNER JOIN drops rows whose Destination has no lookup entry, and
     * only rows dated for today are kept. Unviewed rows (ViewStatus 0) sort first, then
     * ReadOnLogin rows, then newest DLM.
     */
    private static final String GET_LIST_ITEMS_QUERY =
            "SELECT m.Info_Id Info_Id, m.Info_ShortName Name, case when h.Info_id is null then ifnull(m.ViewStatus, 1) else 1 end ViewStatus, m.LoadContent LoadContent, m.ReadyToUse ReadyToUse, m.Destination Destination, ifnull(m.InformationType_id, -2) InformationType_id, ifnull(it.InformationTypeName, '[OTHER_LABEL]') InformationTypeName, gl.LValue DestinationName, m.ReadOnLogin ReadOnLogin, m.DLM " +
                    "FROM (" +
                    "        SELECT i.Info_Id, i.Info_ShortName, i.InformationType_id, i.Destination, i.Image IS NOT NULL hasMHT, ifnull(c.ContentID, 1), c.ReadyToUse, (CASE WHEN ifnull(c.ContentID, 1) = 1 THEN 0 else 1 END) LoadContent, c.ViewStatus, i.DLM,i.StartDate,i.EndDate, i.ReadOnLogin FROM tblInformation i " +
                    "             LEFT JOIN (" +
                    "                   SELECT e.EntityId, min(f.ReadyToUse) ReadyToUse, min(v.ContentFileId IS NOT NULL) ViewStatus, e.ContentID FROM tblContentByEntity e " +
                    "                   INNER JOIN tblContentFiles f ON e.ContentID=f.ContentID " +
                    "                   LEFT JOIN vwContentFilesViewed v ON v.EntityTypeId=1 AND v.Item_id=e.EntityId AND v.ContentFileId=f.ContentFileId " +
                    "                   WHERE e.EntityTypeId=1 " +
                    "               GROUP BY e.EntityId " +
                    "            ) c ON i.Info_Id=c.EntityId " +
                    "       WHERE (ifnull(i.Image,0)=0) OR (ifnull(c.ContentID, 1)!=1)" +
                    "       UNION ALL" +
                    "   SELECT Info_Id, Info_ShortName, InformationType_id, Destination, Image, 1, 1, 0, ViewStatus,DLM,StartDate,EndDate, ReadOnLogin FROM tblInformation WHERE Image NOT NULL" +
                    ") m " +
                    "LEFT JOIN tblInformationTypes it ON m.InformationType_id=it.InformationType_id " +
                    "LEFT JOIN tblInformationViewedHistory h ON m.Info_Id = h.Info_Id " +
                    "INNER JOIN tblGlobalLookup gl on m.Destination = gl.LKey AND gl.TableName LIKE 'tblInformation' AND gl.FieldName LIKE 'Destination' " +
                    "WHERE date('now','localtime') BETWEEN date(m.StartDate) AND date(m.EndDate) AND Status = 2 [$$filter$$] [SELECTION] "+
                    "ORDER BY [SORTORDER] ViewStatus ASC, ReadOnLogin DESC, DLM DESC, Destination ";

    /**
     * [INFO_ID] sits inside quotes, so callers substitute an escaped id.
     */
    private static final String GET_IMAGE = "SELECT cast(Image as text) FROM tblInformation WHERE Info_Id = '[INFO_ID]'";
    public static String IMAGE = "Image";

    /**
     * Compared with ViewStatus, where 0 marks a message not yet viewed.
     */
    public static int NEW_INFORMATION_MESSAGE = 0;
    private static final String CHANGE_VIEW_SATUS_QUERY = "UPDATE tblInformation SET ViewStatus = 1 WHERE Info_Id = '[INFO_ID]'";
    /**
     * The fixed row with id -2 matches the ifnull(InformationType_id, -2) in the list query, so
     * picking it selects untyped messages. ORDER BY applies to the whole union, so that row is
     * sorted by name among the real types.
     */
    private static final String GET_TYPE_QUERY = "SELECT -2 FilterIntId, '' FilterStringId, '[OTHER]' FilterValue UNION ALL SELECT InformationType_id FilterIntId,'' FilterStringId, InformationTypeName FilterValue FROM tblInformationTypes ORDER BY InformationTypeName COLLATE LOCALIZED";
    /**
     * LKey values are the same keys that m.Destination is compared with in the list filter.
     */
    private static final String GET_DESTINATION_QUERY = "SELECT LKey FilterIntId,'' FilterStringId, LValue FilterValue FROM tblGlobalLookup WHERE TableName LIKE 'tblInformation' AND FieldName LIKE 'Destination' ORDER BY LKey";

    /**
     * Active messages that have an image or content, minus those that are viewed, meaning they
     * have a history row or every content file is viewed. Example: 5 active, 2 with history and 1
     * with all files viewed gives 5 - 3 = 2.
     */
    private static final String GET_MESSAGE_COUNT = "SELECT COUNT(i.Info_Id) - sum(iw.Info_Id IS NOT NULL OR (c.ViewStatus IS NOT NULL AND c.ViewStatus = 1)) msgCount " +
            "FROM tblInformation i " +
            "LEFT JOIN tblInformationViewedHistory iw ON iw.Info_Id = i.Info_Id " +
            "LEFT JOIN (SELECT e.EntityId, min(v.ContentFileId IS NOT NULL)ViewStatus FROM tblContentByEntity e " +
            "           INNER JOIN tblContentFiles f ON e.ContentID = f.ContentID LEFT JOIN vwContentFilesViewed v ON v.ContentFileId = f.ContentFileId AND v.Item_id = e.EntityId AND v.EntityTypeId = 1 " +
            "           WHERE e.EntityTypeId = 1 GROUP BY e.EntityId)" +
            "c ON i.Info_Id = c.EntityId " +
            "WHERE date('now','localtime') BETWEEN date(i.StartDate) AND date(i.EndDate) AND (i.Image IS NOT NULL OR c.EntityId IS NOT NULL)";

    /**
     * Passing this for destination or type leaves out that filter clause.
     */
    public static int ITEMS_ALL = -1;
    private DbInformation() { }

    private static final String[] SEARCH_PROJECTION =
            {
                    "Info_ShortName",
                    "InformationTypeName",
                    "LValue"
            };

    public static String[] getSearchProjection()
    {
        return SEARCH_PROJECTION;
    }

    public static DbInformationListCmd createInformationListList(int destination, int informationType, String direction, String selection, String filter, String statusFilter)
    {
        return new DbInformationListCmd(destination, informationType, direction, selection, filter, statusFilter);
    }

    public static List<ListItemValueModel> getDestinationInformation()
    {
        return FiltersDao
                .get()
                .getListItemValueModels(GET_DESTINATION_QUERY)
                .asList(ListItemValueModel::new);
    }

    /**
     * The [OTHER] placeholder gets the localized label before the query runs.
     */
    public static List<ListItemValueModel> getTypeInformation()
    {
        final Resources res = SalesWorksApplication.getContext().getResources();
        return FiltersDao
                .get()
                .getListItemValueModels(GET_TYPE_QUERY.replace("[OTHER]", res.getString(R.string.label_information_filter_spinner_other_items)))
                .asList(ListItemValueModel::new);
    }

    /**
     * update rebuilds both mSqlFilterExpression and mSqlCmd from FilterSqlCommand, so a single
     * instance can be re-filtered in place.
     */
    public static class DbInformationListCmd extends FilterSqlCommand
    {
        public DbInformationListCmd(int destination, int informationType, String sortOrder, String selection, String filter, String statusFilter)
        {
             update(destination, informationType, sortOrder, selection, filter, statusFilter);
        }

        /**
         * Runs whatever SQL the last constructor or update call built.
         */
        public List<InformationListModel> getItems()
        {
            return InformationDao.get().getInformationList(mSqlCmd);
        }

        public void update(int destination, int informationType, String sortOrder, String selection, String filter, String statusFilter)
        {
            // Example: destination 3 gives " AND m.Destination=3".
            final String whereDestination = destination == ITEMS_ALL
                    ? ""
                    : " AND m.Destination=" + Integer.toString(destination);
            // The ifnull mirrors the select list, so type -2 matches messages with no type.
            final String whereInformationType = informationType == ITEMS_ALL
                    ? ""
                    : " AND ifnull(m.InformationType_id, -2)=" + Integer.toString(informationType);
            // The template puts [SORTORDER] before the fixed keys, so a trailing comma is needed:
            // "Name DESC" becomes "ORDER BY Name DESC, ViewStatus ASC, ...".
            sortOrder = TextUtils.isEmpty(sortOrder) ? "" : sortOrder + ",";
            // A non-empty selection gets its own AND; null or empty adds nothing.
            selection = selection == null ? "" : selection.length() > 0 ? " AND " + selection : selection;
            filter = filter == null ? "" : filter;
            statusFilter = statusFilter == null ? "" : statusFilter;

            final Resources res = SalesWorksApplication.getContext().getResources();
            StringBuilder builder = new StringBuilder();
            // filter and statusFilter are inserted as they are after "Status = 2", so a non-empty
            // value has to start with its own connective such as AND.
            builder.append(whereDestination).append(" ").append(whereInformationType).append(" ").append(filter).append(" ").append(statusFilter);
            mSqlFilterExpression = builder;

            // The filter expression goes through FilterHelper.setupGps before it replaces
            // [$$filter$$].
            mSqlCmd = GET_LIST_ITEMS_QUERY
                    .replace("[OTHER_LABEL]", res.getString(R.string.label_information_filter_spinner_other_items))
                    .replace("[$$filter$$]", FilterHelper.setupGps(mSqlFilterExpression.toString()))
                    .replace("[SORTORDER]", sortOrder)
                    .replace("[SELECTION]", selection);
        }
    }

    /**
     * Only destination, type and filter go in, so this checks whether a user filter produces valid
     * SQL without running the list.
     */
    public static boolean validateInformationListQuery(int destination, int informationType, String filter)
    {
        final DbInformationListCmd infoListCmd = new DbInformationListCmd(destination, informationType, null, null, filter, null);
        return MainDbProvider.validateSql(infoListCmd.getSqlCommand());
    }

    /**
     * Sets the per-message ViewStatus that the list query falls back to when there is no history
     * row.
     */
    public static void setViewStatus(String id)
    {
        // quotes are doubled so the id stays inside the SQL string literal
        MainDbProvider.execSQL( CHANGE_VIEW_SATUS_QUERY.replace("[INFO_ID]", id.replace("'", "''")));
    }

    public static int getUnViewedReadOnLoginInfoCount()
    {
        // Blanking the placeholders drops any filter, sort or selection. The wrapper adds up
        // ReadOnLogin over unviewed rows, giving the number of read-on-login messages still
        // unread.
        final String query = "SELECT sum(ReadOnLogin) FROM ("
                + GET_LIST_ITEMS_QUERY
                .replace("[OTHER_LABEL]", "")
                .replace("[$$filter$$]", "")
                .replace("[SORTORDER]", "")
                .replace("[SELECTION]", "")
                + ") WHERE ViewStatus = " + DbInformation.NEW_INFORMATION_MESSAGE;

        return MainDbProvider.queryForInt(query);
    }

    public static byte[] getInformationImageCursor(String id)
    {
        // quotes are doubled so the id stays inside the SQL string literal
        String query = GET_IMAGE.replace("[INFO_ID]", id.replace("'", "''"));
        return MainDbProvider.queryForBlob(query);
    }

    public static int getMessageCount()
    {
        // Returns 0 without querying while the database is closed.
        return MainDbProvider.isOpened() ? MainDbProvider.queryForInt(GET_MESSAGE_COUNT) : 0;
    }

    /**
     * Its value is joined into SET_VIEWED_INFORMATION once, during class initialization, so a
     * later change to this field does not change that query.
     */
    public static int SYNC_STATUS = 1;

    /**
     * Adds one history row for each message that is active today and has no history yet, where the
     * image is absent or already viewed (ViewStatus not 0) and any content files are all viewed.
     * OrgStructureID comes from the first user row, and ViewedDate is a local Julian day.
     */
    private static final String SET_VIEWED_INFORMATION =
            "INSERT INTO tblInformationViewedHistory (Info_Id, OrgStructureID, ViewedDate, SyncStatus) " +
                    "SELECT I.Info_Id, (SELECT OrgStructureID FROM tblMobileModuleUser LIMIT 1), julianday('now', 'localtime'), " +
                    SYNC_STATUS +
                    " FROM tblInformation I " +
                       "LEFT JOIN tblInformationViewedHistory H ON I.Info_Id = H.Info_Id " +
                       "LEFT JOIN (" +
                       "               SELECT  e.EntityId, min(v.ContentFileId IS NOT NULL) ViewStatus " +
                       "               FROM tblContentByEntity e " +
                       "               INNER JOIN tblContentFiles f ON e.ContentID=f.ContentID " +
                       "               LEFT JOIN vwContentFilesViewed v ON v.EntityTypeId=1 AND v.Item_id=e.EntityId AND v.ContentFileId=f.ContentFileId " +
                       "               WHERE e.EntityTypeId=1 " +
                       "               GROUP BY e.EntityId " +
                       ") c on i.Info_Id=c.EntityId " +
                    "WHERE date('now','localtime') BETWEEN date(i.StartDate) AND date(i.EndDate) " +
                         "AND ((i.Image IS NULL OR i.ViewStatus!=0) " +
                         "AND ifnull(c.ViewStatus,1)<>0) " +
                         "AND H.Info_Id IS NULL ";

    /**
     * After this runs, the list query reports ViewStatus 1 for the inserted messages, and the
     * message count leaves them out.
     */
    public static void setViewedInformation()
    {
        MainDbProvider.execSQL(SET_VIEWED_INFORMATION);
    }
}
