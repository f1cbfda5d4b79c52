/*
 * Builds and runs SQLite statements that track the transfer of content files and file manager
 * items between device and server. Static SQL constants are either fixed or completed by string
 * substitution, some when the class loads and some in the create…Sql methods, which return query
 * text for callers to run. The update methods write State, ReadyToUse, LocalPath, Hash and
 * download dates through MainDbProvider. An upload success flips a file's TransferDirection, so
 * the file drops out of the upload query and can be picked up by the download-side queries. There
 * is no instance state; every member is static.
 */
package com.solroren.sw.module.content.manager.db;

import android.database.Cursor;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;

import java.util.Locale;

public class DbContentManager
{
    /**
     * Download-side states use 0–4 and upload-side states use 11–14; the info-list and count
     * queries below pick one group or the other, so a new state must be added to the matching IN
     * list.
     */
    public static final int STATE_UNKNOWN = 0;
    public static final int STATE_NEED_TO_DOWNLOAD = 1;
    public static final int STATE_NEED_DOWNLOADING = 2;
    public static final int STATE_DOWNLOADED = 3;
    public static final int STATE_DOWNLOADING_FAIL = 4;
    public static final int STATE_NEED_TO_UPLOAD = 11;
    public static final int STATE_UPLOADING = 12;
    public static final int STATE_UPLOADED = 13;
    public static final int STATE_UPLOADING_FAIL = 14;

    /**
     * Only the first row is read, so the result is arbitrary if the table holds several users.
     */
    private static final String SQL_GET_USER_ID_AND_PASSWORD =
            "SELECT MobileModuleUserID, Password FROM tblMobileModuleUser LIMIT 1";

    /**
     * Returns outgoing files (TransferDirection 1) whose parent content has SyncStatus 0. The
     * DISTINCT subquery gives one row per content/entity type pair, so a file whose content is
     * linked to two entity types is returned twice. Without a priority row, cetp.Priority is NULL,
     * the CASE yields 0 and SQLite sorts NULL first. Example: type 31 goes to bucket 2, priority 0
     * to bucket 1, priority 5 to bucket 0; within bucket 0, NULL comes before 5.
     */
    private static final String SQL_CONTENT_TO_UPLOAD =
            "SELECT "
                + " cf.ContentFileID FileID, "
                + " cf.ContentID ContentID, "
                + " cf.ContentFileName FileName, "
                + " cf.ContentFileUniqueName FileUniqueName, "
                + " cf.ReadyToUse, "
                + " cf.State, "
                + " cf.LocalPath, "
                + " cf.Hash, "
                + " cd.EntityTypeId "
            + " FROM tblContentFiles cf "
                + " INNER JOIN tblContent c "
                    + " ON cf.ContentID = c.ContentID"
                + " INNER JOIN (SELECT DISTINCT ContentID, EntityTypeId FROM tblContentByEntity) cd "
                    + " ON cf.ContentID = cd.ContentID "
                + " LEFT JOIN tblContentEntityTypePriorities cetp "
                    + " ON cetp.EntityTypeId = cd.EntityTypeId "
            + " WHERE "
                + " cf.ReadyToUse = 1 "
                + " AND cf.Status = 2"
                + " AND cf.TransferDirection = 1 "
                + " AND c.SyncStatus = 0 "
            + " ORDER BY "
                // EntityType 31 goes last, then files with default (0) priority,
                // files with a user priority for their EntityType go first
                + " CASE"
                    + " WHEN cd.EntityTypeId = 31 THEN 2 "
                    + " WHEN cetp.Priority = 0 THEN 1 "
                    + " ELSE 0 "
                + " END ASC , cetp.Priority ASC, cf.ContentFileName ";

    /**
     * Template with [ReadyToUse] and [Status] placeholders in both UNION branches; String.replace
     * substitutes every occurrence, so one replace call filters content files and file manager
     * rows alike. Only incoming rows (TransferDirection 0) come from tblContentFiles. File manager
     * rows get an empty ContentID and every row gets EntityTypeId -1, so callers can tell the
     * sources apart by ContentID.
     */
    private static final String SQL_CONTENT_TO_DOWNLOAD =
            "SELECT content.FileID FileID, "
                + " content.ContentID ContentID, "
                + " content.FileName FileName, "
                + " content.FileUniqueName FileUniqueName, "
                + " content.ReadyToUse ReadyToUse, "
                + " content.State State, "
                + " content.LocalPath LocalPath, "
                + " content.Hash Hash, "
                + " -1 EntityTypeId "
            + " FROM "
                // get content files
                + "( "
                + " SELECT cf.ContentFileID FileID, "
                    + " cf.ContentID ContentID, "
                    + " cf.ContentFileName FileName, "
                    + " cf.ContentFileUniqueName FileUniqueName, "
                    + " cf.ReadyToUse ReadyToUse, "
                    + " cf.State State, "
                    + " cf.LocalPath LocalPath, "
                    + " cf.Hash Hash "
                + " FROM tblContentFiles cf "
                    + " INNER JOIN (SELECT DISTINCT ContentID, EntityTypeId FROM tblContentByEntity) cd "
                        + " ON cf.ContentID = cd.ContentID "
                    + " LEFT JOIN tblContentEntityTypePriorities cetp "
                        + " ON cetp.EntityTypeId = cd.EntityTypeId "
                + " WHERE "
                    // filter only "ready to" or "no ready to" and fill in in query later as parameter
                    + " cf.ReadyToUse = [ReadyToUse] "
                    + " AND cf.Status = [Status] "
                    + " AND cf.TransferDirection = 0 "
                + " ORDER BY "
                    // files with default (0) priority go after the ones with a user priority for their EntityType
                    + " CASE"
                        + " WHEN cetp.Priority = 0 THEN 1 "
                        + " ELSE 0 "
                    + " END ASC , "
                    + " cetp.Priority ASC, "
                    + " cf.ContentFileName "
                    + ") content "

            + " UNION ALL "

                + " SELECT fm.Id FileID, "
                    + " '' ContentID, "
                    + " fm.Name FileName, "
                    + " fm.FileUniqueName FileUniqueName, "
                    + " fm.ReadyToUse ReadyToUse, "
                    + " fm.State State, "
                    + " fm.LocalPath LocalPath, "
                    + " fm.Hash Hash, "
                    + " -1 EntityTypeId "
                + " FROM tblFileManagerItems fm "
                + " WHERE "
                    + " fm.IsFolder = 0 "
                    // filter only "ready to" or "no ready to" and fill in in query later as parameter
                    + " AND fm.ReadyToUse = [ReadyToUse] "
                    + " AND fm.Status = [Status]";

    /**
     * Lists every file from four sources. A ContentFileID found in tblContentFiles shadows the
     * same ID in tblContentFiles_E, and either table shadows hContentFiles, so each content file
     * ID appears once as long as it is unique within its own table. Unaliased -1 columns still
     * come out as EntityTypeId, because UNION ALL takes column names from the first SELECT. File
     * manager rows are added without any duplicate check.
     */
    private static final String SQL_FILES_LIST =
            "SELECT "
                // get content files
                + " ContentFileID FileID, "
                + " ContentID ContentID, "
                + " ContentFileName FileName, "
                + " ContentFileUniqueName FileUniqueName, "
                + " ReadyToUse, "
                + " State, "
                + " LocalPath, "
                + " Hash, "
                + " -1 EntityTypeId "
            + " FROM tblContentFiles "

            + " UNION ALL "

                // get content files from tblContentFiles_E that are missing in tblContentFiles
                + " SELECT "
                    + " ContentFileID FileID, "
                    + " ContentID ContentID, "
                    + " ContentFileName FileName, "
                    + " ContentFileUniqueName FileUniqueName, "
                    + " ReadyToUse, "
                    + " State, "
                    + " LocalPath, "
                    + " Hash, "
                    + " -1 "
                + " FROM tblContentFiles_E e "
                + " WHERE NOT EXISTS(SELECT 1 FROM tblContentFiles c WHERE c.ContentFileId = e.ContentFileID) "

            + " UNION ALL "

                // get content files from hContentFiles that are missing in both tables above
                + " SELECT "
                    + " ContentFileID FileID, "
                    + " ContentID ContentID, "
                    + " ContentFileName FileName, "
                    + " ContentFileUniqueName FileUniqueName, "
                    + " ReadyToUse, "
                    + " State, "
                    + " LocalPath, "
                    + " Hash, "
                    + " -1 "
                + " FROM hContentFiles e "
                + " WHERE NOT EXISTS("
                    + "SELECT 1 FROM tblContentFiles c WHERE c.ContentFileId = e.ContentFileID "
                    + "UNION ALL "
                    + "SELECT 1 FROM tblContentFiles_E c WHERE c.ContentFileId = e.ContentFileID)"

            + "UNION ALL "

                // get files from file manager
                + " SELECT fm.Id FileID, "
                + " '' ContentID, "
                + " fm.Name FileName, "
                + " fm.FileUniqueName FileUniqueName, "
                + " fm.ReadyToUse ReadyToUse, "
                + " fm.State State, "
                + " fm.LocalPath LocalPath, "
                + " fm.Hash Hash, "
                + " -1 EntityTypeId "
            + " FROM tblFileManagerItems fm "
            + " WHERE fm.IsFolder = 0 ";

    /**
     * Placeholder order is State, ReadyToUse, LocalPath, ID; the update/updateFM argument order
     * must follow it.
     */
    private static final String SQL_UPDATE = "UPDATE tblContentFiles SET "
            + " State = ?, ReadyToUse = ?, LocalPath = ? WHERE ContentFileID = ? ";

    private static final String SQL_UPDATE_STATE = "UPDATE tblContentFiles SET State = ? "
            + "WHERE ContentFileID = ? ";


    private static final String SQL_UPDATE_FM = "UPDATE tblFileManagerItems SET "
            + " State = ?, ReadyToUse = ?, LocalPath = ? WHERE ID = ? ";

    private static final String SQL_UPDATE_STATE_FM = "UPDATE tblFileManagerItems SET State = ? "
            + "WHERE ID = ? ";

    private static final String SQL_UPDATE_READY_TO_USE = "UPDATE tblContentFiles SET ReadyToUse = ? "
            + "WHERE ContentFileID = ? ";

    private static final String SQL_UPDATE_READY_TO_USE_FM = "UPDATE tblFileManagerItems SET ReadyToUse = ? "
            + "WHERE ID = ? ";

    /**
     * Also sets ContentType, so updateLocalPath needs three arguments, unlike the FM variant,
     * which has no ContentType column write.
     */
    private static final String SQL_UPDATE_LOCAL_PATH = "UPDATE tblContentFiles SET LocalPath = ?, ContentType = ? "
            + "WHERE ContentFileID = ? ";

    private static final String SQL_UPDATE_LOCAL_PATH_FM = "UPDATE tblFileManagerItems SET LocalPath = ? "
            + "WHERE ID = ? ";

    private static final String SQL_UPDATE_HASH = "UPDATE tblContentFiles SET Hash = ? "
            + "WHERE ContentFileID = ? ";

    /**
     * Setting SyncStatus to 1 removes the content's files from SQL_CONTENT_TO_UPLOAD, which
     * requires c.SyncStatus = 0.
     */
    private static final String SQL_UPDATE_SYNC_STATUS =
        "UPDATE tblContent SET SyncStatus = 1 "
        + "WHERE ContentID = ? ";

    /**
     * DownloadDate is stored as a Julian day number in local time; the info-list queries convert
     * it back with strftime.
     */
    private static final String SQL_COMPLETE_DOWNLOAD =
        "UPDATE tblContentFiles SET State = ?, "
        + "LocalPath = ?, ContentType = ?, ReadyToUse = ?,"
        + "DownloadDate = julianday('now', 'localtime') "
        + "WHERE ContentFileID = ? ";


    private static final String SQL_COMPLETE_DOWNLOAD_FM =
            "UPDATE tblFileManagerItems SET State = ?, "
            + "LocalPath = ?, ReadyToUse = ?,"
            + "DownloadDate = julianday('now', 'localtime') "
            + "WHERE ID = ? ";

    /**
     * Run together as one block to recompute tblContent.ReadyToUse from its files. Content becomes
     * ready only when none of its files has ReadyToUse 0; content with no files at all also
     * becomes ready, because NOT EXISTS is true for an empty set. Example: content with files (1,
     * 0) is set to 0 by the second statement; once both are 1, the first sets it to 1. The WHERE
     * guards skip rows that already hold the target value.
     */
    private static final String [] SQL_UPDATE_CONTENT_INFO = {
            "UPDATE tblContent "
                + "SET ReadyToUse = 1 "
                + "WHERE ReadyToUse = 0 AND "
                + "NOT EXISTS ( "
                    + "SELECT 1 FROM tblContentFiles cf "
                    + "WHERE cf.ContentID = tblContent.ContentID AND cf.ReadyToUse = 0 "
                + ") ",
            "UPDATE tblContent "
                + "SET ReadyToUse = 0 "
                + "WHERE ReadyToUse != 0 AND "
                + "EXISTS ( "
                    + "SELECT 1 FROM tblContentFiles cf2 "
                    + "WHERE cf2.ContentID = tblContent.ContentID AND cf2.ReadyToUse = 0 "
                + ") "
    };

    /**
     * TransferDirection 0 takes the file out of the upload query (which requires 1) and turns it
     * into an incoming file for the download-side queries. STATE_UPLOADED is inlined when the
     * class loads, so this statement takes only the file ID.
     */
    private static final String SQL_SET_UPLOAD_SUCCESS = "UPDATE tblContentFiles SET " +
            "TransferDirection = 0, " +
            "DownloadDate = julianday('now', 'localtime'), " +
            "State= " + STATE_UPLOADED +
            " WHERE ContentFileID = ? ";


    /**
     * Any row with Edit=1 counts as an active visit; no user or outlet filter is applied.
     */
    private static final String SQL_GET_ACTIVE_VISIT = ""
            + "SELECT 1 FROM tblOutletCardH WHERE Edit=1";

    private static final String SQL_GET_CONTENT_SCREEN_STATE = ""
            + "SELECT 1 FROM tblMobileModuleUserProfilesScreenDetails d WHERE DetailName = 'ContentDelivery' AND d.Value <> 0";

    /**
     * The placeholders are filled in once, when the class loads, giving "AND State in(0,3,2, 4,1)"
     * ordered by ReadyToUse, State DESC, then newest download first. Rows in upload states (11–14)
     * never match.
     */
    public static final String SQL_CONTENT_FILES_INFO_LIST_DOWNLOAD = (""
            + "SELECT "
            + " cf.ContentId ContentId,"
            + " cf.ContentFileId ContentFileId,"
            + " cf.ContentFileName ContentFileName,"
            + " cf.ReadyToUse ReadyToUse,"
            + " cf.TransferDirection TransferDirection,"
            + " strftime('%Y-%m-%d %H:%M:%S', cf.Dlm) Dlm,"
            + " cf.State State,"
            + " strftime('%Y-%m-%d %H:%M:%S', cf.DownloadDate) DownloadDate "
            + "FROM tblContentFiles cf "
            + "WHERE 1=1 [conditionWhere] "
            + "ORDER BY [conditionOrderBy] ")
            .replace("[conditionWhere]", "AND State in(" +
                    STATE_UNKNOWN + "," +
                    STATE_DOWNLOADED + "," +
                    STATE_NEED_DOWNLOADING + ", "+
                    STATE_DOWNLOADING_FAIL + ", "+
                    STATE_NEED_TO_DOWNLOAD + ")")
            .replace("[conditionOrderBy]", "ReadyToUse, State DESC, DownloadDate DESC, ContentFileName ");

    /**
     * Restricted to Status 2 and the four upload states. Ordering by TransferDirection DESC puts
     * files still waiting to upload (1) before uploaded ones, which were reset to 0.
     */
    public static final String SQL_CONTENT_FILES_INFO_LIST_UPLOAD = (""
            + "SELECT "
            + " cf.ContentId ContentId,"
            + " cf.ContentFileId ContentFileId,"
            + " cf.ContentFileName ContentFileName,"
            + " cf.ReadyToUse ReadyToUse,"
            + " cf.TransferDirection TransferDirection,"
            + " strftime('%Y-%m-%d %H:%M:%S', cf.Dlm) Dlm,"
            + " cf.State State,"
            + " strftime('%Y-%m-%d %H:%M:%S', cf.DownloadDate) DownloadDate "
            + "FROM tblContentFiles cf "
            + "WHERE 1=1 [conditionWhere] "
            + "ORDER BY [conditionOrderBy] ")
            .replace("[conditionWhere]", " AND Status=" + 2 + " AND State in(" +
                    STATE_UPLOADED    + "," +
                    STATE_UPLOADING   + ", "+
                    STATE_UPLOADING_FAIL  + ", "+
                    STATE_NEED_TO_UPLOAD + ")")
            .replace("[conditionOrderBy]", "TransferDirection DESC, State DESC, DownloadDate DESC, ContentFileName ");

    /**
     * The .replace binds only to the last literal, because a method call binds tighter than +. It
     * works only while [state] stays in that final literal; moving it into an earlier literal
     * would leave it unreplaced.
     */
    public static final String SQL_COUNT_OF_READY_TO_USE_DOWNLOAD_FILES = ""
            + "SELECT "
            + " count(*) Count "
            + "FROM tblContentFiles cf "
            + "WHERE 1=1 AND State = [state] "
            .replace("[state]", String.valueOf(STATE_DOWNLOADED));

    public static final String SQL_COUNT_OF_READY_TO_USE_UPLOAD_FILES = ""
            + "SELECT "
            + " count(*) Count "
            + "FROM tblContentFiles cf "
            + "WHERE 1=1 AND State = [state] "
            .replace("[state]", String.valueOf(STATE_UPLOADED));

    /**
     * Sets State, LocalPath, ContentType, ReadyToUse and the download timestamp in one statement,
     * so readers never see a file marked downloaded without its path. Arguments are passed in
     * placeholder order, with contentFileId last.
     */
    public static void completeDownload(String contentFileId, int state, String localPath, String contentType, boolean isReady)
    {
        MainDbProvider.execSQL(SQL_COMPLETE_DOWNLOAD, state, localPath, contentType, isReady, contentFileId);
    }

    /**
     * Same as completeDownload for tblFileManagerItems, which has no ContentType column in this
     * statement.
     */
    public static void completeDownloadFM(String id, int state, String localPath, boolean isReady)
    {
        MainDbProvider.execSQL(SQL_COMPLETE_DOWNLOAD_FM, state, localPath, isReady, id);
    }

    public static void updateState(String contentFileId, int state)
    {
        MainDbProvider.execSQL(SQL_UPDATE_STATE, state, contentFileId);
    }

    /**
     * Runs two separate statements: stores the file's hash, then marks the whole parent content as
     * synced. This removes every file of that content from the upload query, not only this one.
     */
    public static void updateHash(String contentFileId, String hash, String contentId)
    {
        MainDbProvider.execSQL(SQL_UPDATE_HASH, hash, contentFileId);
        MainDbProvider.execSQL(SQL_UPDATE_SYNC_STATUS, contentId);
    }

    @Deprecated
    public static void updateStateFM(String id, int state)
    {
        // The ID column is used here rather than ContentFileID, matching the file manager table.
        MainDbProvider.execSQL(SQL_UPDATE_STATE_FM, state, id);
    }

    /**
     * Updates ReadyToUse for the content file with contentFileId.
     *
     * @param contentFileId content file for which ReadyToUse is set
     * @param isReady value to set
     */
    @Deprecated
    public static void updateReadyToUse(String contentFileId, boolean isReady)
    {
        MainDbProvider.execSQL(SQL_UPDATE_READY_TO_USE,
                isReady ? 1 : 0,
                contentFileId);
        // The ReadyToUse setters are the only methods in this class that fire a change
        // notification; the other updates leave that to the caller.
        Notifier.tblContentFiles.fireEvent();
    }

    @Deprecated
    public static void updateReadyToUseFM(String id, boolean isReady)
    {
        MainDbProvider.execSQL(SQL_UPDATE_READY_TO_USE_FM,
                isReady ? 1 : 0,
                id);
        // Notifies tblFileManagerItems listeners, not tblContentFiles ones, because only the file
        // manager table changed.
        Notifier.tblFileManagerItems.fireEvent();
    }

    /**
     * Updates LocalPath and ContentType for the content file with contentFileId.
     *
     * @param contentFileId content file for which LocalPath is set
     * @param localPath local path to set
     * @param contentType app specific content file type
     */
    @Deprecated
    public static void updateLocalPath(String contentFileId, String localPath, String contentType)
    {
        MainDbProvider.execSQL(SQL_UPDATE_LOCAL_PATH, localPath, contentType, contentFileId);
    }

    @Deprecated
    public static void updateLocalPathFM(String id, String localPath)
    {
        MainDbProvider.execSQL(SQL_UPDATE_LOCAL_PATH_FM, localPath, id);
    }

    /**
     * Updates State, ReadyToUse and LocalPath for the content file with contentFileId.
     *
     * @param contentFileId content file for which the values are set
     * @param newState state to set
     * @param isReady ReadyToUse value to set
     * @param localPath local path to set
     */
    @Deprecated
    public static void update(String contentFileId, int newState, boolean isReady, String localPath)
    {
        // Booleans are converted to 1/0 before binding, matching the ReadyToUse = 0/1 filters in
        // the queries.
        MainDbProvider.execSQL(SQL_UPDATE,
                newState,
                isReady ? 1 : 0,
                localPath,
                contentFileId);
    }

    @Deprecated
    public static void updateFM(String id, int newState, boolean isReady, String localPath)
    {
        MainDbProvider.execSQL(SQL_UPDATE_FM,
                newState,
                isReady ? 1 : 0,
                localPath,
                id);
    }

    public static void updateContentInfo() {
        // Callers should run this after changing file ReadyToUse values, so the content-level flag
        // matches the files.
        MainDbProvider.execBlock(SQL_UPDATE_CONTENT_INFO);
    }

    public static void setContentUploadSuccess(String contentFileId){
        // Leaves the file's ReadyToUse and LocalPath unchanged; only direction, state and date are
        // written.
        MainDbProvider.execSQL(SQL_SET_UPLOAD_SUCCESS, contentFileId);
    }


    /**
     * Returns {user ID, password} from the first user row, or null when the table is empty. The
     * try-with-resources closes the cursor on both paths.
     */
    public static String[] getUserCredentials() {
        try (Cursor c = MainDbProvider.query(SQL_GET_USER_ID_AND_PASSWORD)) {
            if (c.moveToFirst()){
                return new String[] { c.getString(0), c.getString(1) };
            }
        }
        return null;
    }

    public static boolean isVisit() {
        // True when at least one visit row has Edit=1.
        return MainDbProvider.hasRows(SQL_GET_ACTIVE_VISIT);
    }

    public static boolean isContentActivityAvailable() {
        // The isOpened check runs first and short-circuits, so the screen-settings query is never
        // sent to a closed database.
        return MainDbProvider.isOpened() && MainDbProvider.hasRows(SQL_GET_CONTENT_SCREEN_STATE);
    }

    /**
     * Returns the fixed query unchanged; it has no placeholders to fill.
     */
    public static String createCursorFileListSql() {
        return SQL_FILES_LIST;
    }

    /**
     * Selects rows with ReadyToUse 0 and Status 9 from both content files and file manager items.
     */
    public static String createCursorContentFilesListToRemoveSql() {
        return SQL_CONTENT_TO_DOWNLOAD
                .replace("[ReadyToUse]", String.valueOf(0))
                .replace("[Status]", String.valueOf(9));
    }

    /**
     * Selects rows with ReadyToUse 1 and Status 2, the files already marked ready.
     */
    public static String createCursorContentFilesListDownloadedSql() {
        return SQL_CONTENT_TO_DOWNLOAD
            .replace("[ReadyToUse]", String.valueOf(1))
            .replace("[Status]", String.valueOf(2));
    }

    /**
     * Selects rows with ReadyToUse 0 and Status 2; it differs from the downloaded list only in the
     * ReadyToUse value.
     */
    public static String createListToDownloadSql() {
        return SQL_CONTENT_TO_DOWNLOAD
                .replace("[ReadyToUse]", String.valueOf(0))
                .replace("[Status]", String.valueOf(2));
    }

    /**
     * Returns the upload query as is; it has no placeholders and filters on ReadyToUse 1, Status 2
     * and TransferDirection 1.
     */
    public static String createListToUploadSql() {
        return SQL_CONTENT_TO_UPLOAD;
    }
}
