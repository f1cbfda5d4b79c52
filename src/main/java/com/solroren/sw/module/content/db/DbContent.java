/*
 * Builds SQL for content records, their files and their entity bindings by filling bracketed
 * placeholders in fixed templates with String.replace. The queries either run through
 * MainDbProvider or have their rows mapped to models by ContentDao. Each kind of data lives in a
 * committed table and an editable _E twin: reads pick one side or union both with an mFromTmp
 * flag, and most writes touch the _E side. Deletion is logical: rows get Status 9, which most
 * reads filter out. Most string values go through escapeLiteral, ints go in as digits, and
 * multi-statement changes are sent together through execBlock.
 */
package com.solroren.sw.module.content.db;

import android.database.Cursor;
import android.text.TextUtils;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.dbProviders.mainDb.content.ContentBindingModel;
import com.solroren.dbProviders.mainDb.content.ContentDao;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.dbProviders.mainDb.content.ContentModel;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.utils.Commons;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.manager.db.DbContentManager;

import java.util.ArrayList;
import java.util.List;

public class DbContent {

    /**
     * Union of committed and _E file rows with the same column list. The _E half has no Dlm or
     * DownloadDate columns, so NULL fills those positions. It is substituted for [tables] in the
     * CDB file list when photo status is requested, so the list then also shows _E files.
     */
    private static final String S_GET_CONTENT_TABLES     /* Join for using in queries */
            = "( SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName," +
                    " Hash, Status, Comment, Activity_ID, PhotoTypeId, Dlm, ReadyToUse, State," +
                    " TransferDirection, ContentType, LocalPath, DownloadDate" +
                    " FROM tblContentFiles UNION ALL" +
                    "     SELECT ContentFileID, ContentID, ContentFileName, ContentFileUniqueName," +
                    "         Hash, Status, Comment, Activity_ID, PhotoTypeId, NULL," +
                    "         ReadyToUse, State, TransferDirection, ContentType, LocalPath, NULL" +
                    " FROM tblContentFiles_E" +
                    " )";
    /**
     * Lists photo-report content for one entity. The first half takes committed content whose
     * binding has no _E copy (LEFT JOIN cee plus ISNULL), and the second takes the _E rows, so
     * content edited locally appears once, from _E. mFromTmp is 0 or 1 by half, and ORDER BY sorts
     * the whole union with committed rows first. Deactivated is 1 only when a joined session has
     * ProcessState 9; with no session row, ifnull gives 0. Both [entityId] occurrences get filled
     * because String.replace changes every match.
     */
    private static final String S_GET_IR_CONTENT_LIST
            = "SELECT c.ContentID ContentID, c.ContentName ContentName," +
                    " c.Description Description, c.ReadyToUse ReadyToUse," +
                    " c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId," +
                    " ce.EntityId EntityId," +
                    " ifnull(irs.ProcessState, 0)=9 Deactivated, 0 mFromTmp" +
                    " FROM tblContentByEntity ce" +
                    " INNER JOIN tblContent c ON c.ContentID = ce.ContentID" +
                    " LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID" +
                    " LEFT JOIN tblContentByEntity_E cee ON ce.ContentID = cee.ContentID" +
                    " WHERE ce.EntityId = '[entityId]'" +
                    " AND ce.EntityTypeId IN([entityTypeId]) AND c.Status!=9" +
                    " AND cee.ContentID ISNULL" +
                    " UNION ALL" +
                    " SELECT c.ContentID ContentID, c.ContentName ContentName," +
                    " c.Description Description, c.ReadyToUse ReadyToUse," +
                    " c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId," +
                    " ce.EntityId EntityId," +
                    " ifnull(irs.ProcessState, 0)=9 Deactivated, 1 mFromTmp" +
                    " FROM tblContentByEntity_E ce" +
                    " INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID" +
                    " LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID" +
                    " WHERE ce.EntityId = '[entityId]'" +
                    " AND ce.EntityTypeId IN([entityTypeId]) AND c.Status!=9" +
                    " ORDER BY mFromTmp ";

    /**
     * Reuses the select list of the list query. indexOf finds the first upper-case FROM; mFromTmp
     * does not match because the search is case-sensitive. The prefix therefore ends with "0
     * mFromTmp " and the committed half keeps identical columns. The rest filters by content id
     * instead of by entity, and it checks the binding's Status rather than the content's.
     */
    private static final String S_GET_IR_CONTENT
            = S_GET_IR_CONTENT_LIST
            .substring(0, S_GET_IR_CONTENT_LIST.indexOf("FROM"))
            + "FROM tblContentByEntity ce" +
            " INNER JOIN tblContent c ON c.ContentID = ce.ContentID" +
            " LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID" +
            " LEFT JOIN tblContentByEntity_E cee ON ce.ContentID = cee.ContentID" +
            " WHERE c.ContentID = '[content_id]'" +
            " AND ce.Status!=9 AND cee.ContentID ISNULL" +
            " UNION ALL" +
            " SELECT c.ContentID ContentID, c.ContentName ContentName," +
            " c.Description Description, c.ReadyToUse ReadyToUse," +
            " c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId," +
            " ce.EntityId EntityId," +
            " ifnull(irs.ProcessState, 0)=9 Deactivated, 1 mFromTmp" +
            " FROM tblContentByEntity_E ce" +
            " INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID" +
            " LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID" +
            " WHERE c.ContentID = '[content_id]'" +
            " AND ce.Status!=9" +
            " ORDER BY mFromTmp ";

    /**
     * Committed-only content list for one entity. Unlike the photo-report list, it ignores _E rows
     * and filters on the binding's Status. Rows are sorted by name with SQLite's LOCALIZED
     * collation.
     */
    private static final String S_GET_CDB_CONTENT_LIST
            = "SELECT c.ContentID ContentID, c.ContentName ContentName," +
                    " c.Description Description, c.ReadyToUse ReadyToUse," +
                    " c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId," +
                    " ce.EntityId EntityId," +
                    " ifnull(irs.ProcessState, 0)=9 Deactivated, 0 mFromTmp" +
                    " FROM tblContentByEntity ce" +
                    " INNER JOIN tblContent c ON c.ContentID = ce.ContentID" +
                    " LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID" +
                    " WHERE ce.EntityId = '[entityId]'" +
                    " AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9" +
                    " ORDER BY ContentName COLLATE LOCALIZED ";

    /**
     * Count used when several entity types are given. Both joins are LEFT and tblContentFiles is
     * joined too, so the count runs per binding-and-file pair. A binding with three files adds 3,
     * and a binding with no files still adds 1.
     */
    private static final String S_GET_CDB_BY_ENTITY_CONTENT_COUNT
            = "SELECT COUNT(*) AS total" +
                    " FROM tblContentByEntity ce" +
                    " LEFT JOIN tblContent c ON c.ContentID = ce.ContentID" +
                    " LEFT JOIN tblContentFiles cf ON cf.ContentID=c.ContentID" +
                    " WHERE ce.EntityId = '[entityId]'" +
                    " AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ";

    /**
     * Counts live committed bindings of one entity type whose content row exists (INNER JOIN). The
     * type goes in with = rather than IN, so only a single id fits.
     */
    private static final String S_GET_CDB_CONTENT_COUNT
            = "SELECT COUNT(*) AS total" +
                    " FROM tblContentByEntity ce" +
                    " INNER JOIN tblContent c ON c.ContentID = ce.ContentID" +
                    " WHERE ce.EntityId = '[entityId]'" +
                    " AND ce.EntityTypeId = [entityTypeId] AND ce.Status!=9 ";

    /**
     * Same count over the _E tables, accepting a comma-separated list of types.
     */
    private static final String S_GET_MDB_CONTENT_COUNT
            = "SELECT COUNT(*) AS total" +
                    " FROM tblContentByEntity_E ce" +
                    " INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID" +
                    " WHERE ce.EntityId = '[entityId]'" +
                    " AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ";

    /**
     * _E-only counterpart of the content list. mFromTmp is fixed at 1 and there is no ORDER BY, so
     * row order is left to SQLite.
     */
    private static final String S_GET_MDB_CONTENT_LIST
            = "SELECT c.ContentID ContentID, c.ContentName ContentName," +
                    " c.Description Description, c.ReadyToUse ReadyToUse," +
                    " c.Status Status, c.SyncStatus SyncStatus, ce.EntityTypeId EntityTypeId," +
                    " ce.EntityId EntityId," +
                    " ifnull(irs.ProcessState, 0)=9 Deactivated, 1 mFromTmp" +
                    " FROM tblContentByEntity_E ce" +
                    " INNER JOIN tblContent_E c ON c.ContentID = ce.ContentID" +
                    " LEFT JOIN tblImgRecognitionSessions irs ON irs.SessionId=c.ContentID" +
                    " WHERE ce.EntityId = '[entityId]'" +
                    " AND ce.EntityTypeId IN([entityTypeId]) AND ce.Status!=9 ";

    /**
     * SQL expression for the Ol_id used in isViewed of CdbContent files. LIMIT 1 takes one value
     * from the union of four sources: the outlet card being edited, the _E visits, the smallest
     * event-session ItemId cast to an integer, and a literal 0.
     */
    private static String sGET_OUTLET_ID_FOR_VIEWED_CDB =
            "(SELECT Ol_id" +
                    " FROM (SELECT Ol_id FROM tblOutletCardH WHERE Edit = 1" +
                    " UNION ALL" +
                    " SELECT  BVisitID Ol_id FROM tblVisits_E" +
                    " UNION ALL" +
                    " SELECT min(cast(d.ItemId AS bigint)) Ol_id" +
                    " FROM tblEventExecutionSessionH_E h, tblEventExecutionSessionD_E d" +
                    " WHERE h.SessionId=d.SessionId" +
                    " UNION ALL" +
                    " SELECT 0 Ol_id" +
                    " )" +
                    " LIMIT 1)";
    /**
     * Ol_id expression for OutletTaskContent: the edited outlet card's Ol_id, otherwise the
     * smallest event-session ItemId. If both are NULL, the comparison vc.Ol_id=NULL is never true,
     * so isViewed falls to 0.
     */
    private static final String sGET_OUTLET_ID_FOR_VIEWED_TASK_CONTENT =
            "ifnull(" +
                    "( SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1), " +
                    "(SELECT min(cast(d.ItemId AS bigint)) FROM tblEventExecutionSessionH_E h," +
                    " tblEventExecutionSessionD_E d WHERE h.SessionId=d.SessionId))";
    /**
     * Partial FROM clause for the MDB file list. The template supplies the ON condition right
     * after [tables], so this text must end with the joined table and its alias c.
     */
    private static final String S_GET_CONTENT_FILE_TABLES = "tblContentFiles cf LEFT JOIN tblContent c ";
    /**
     * _E counterpart of the partial FROM clause, used when isCdb is false.
     */
    private static final String S_GET_CONTENT_FILE_TABLES_E = "tblContentFiles_E cf LEFT JOIN tblContent_E c ";
    /**
     * ContentType value written into the placeholder row that sGET_EXTRA_ITEM_FOR_LIST adds.
     */
    private static final String CONTENT_TYPE_ADD_IMAGE = "ADD_PHOTO_IMAGE";
    /**
     * Joins that supply photo status. For each file, cfs finds the stitched file it was merged
     * into, limited to stitched files of the same content that are not deleted in either file
     * table. cfi then uses that stitched file's image row, or the file's own row when there is
     * none. The INNER JOIN on tblImgRecognitionSessions keeps only files whose content has a
     * session. The text holds its own [contentId], so [photoStatusJoin] must be replaced before
     * [contentId].
     */
    private static final String S_CONTENT_FILE_IMAGES_JOIN = "LEFT JOIN " +
            "( " +
            "SELECT cfs_stitched.StitchedContentFileID, cfs_stitched.OriginalContentFileID " +
            "FROM tblContentFilesStitched cfs_stitched " +
            "INNER JOIN " +
            "( " +
            "SELECT ContentFileID, ContentID, Status " +
            "FROM tblContentFiles " +
            "UNION ALL " +
            "SELECT ContentFileID, ContentID, Status " +
            "FROM tblContentFiles_E " +
            ") cf_stitched ON cf_stitched.ContentID = '[contentId]' " +
            "AND cf_stitched.Status!=9 " +
            "AND cf_stitched.ContentFileID=cfs_stitched.StitchedContentFileID " +
            ") cfs ON cfs.OriginalContentFileID=cf.ContentFileID " +
            "LEFT JOIN tblContentFileImages cfi ON cfi.ContentFileId=ifnull(cfs.StitchedContentFileID, cf.ContentFileId) " +
            "INNER JOIN tblImgRecognitionSessions irs ON cf.ContentID = irs.SessionId ";
    /**
     * Adds PhotoStatus and PhotoStatusReason. An image row's Status wins; otherwise the value is 2
     * when the session ProcessState is 4 or 5, else 1 when TransferDirection is 0, else 0.
     * Example: no cfi row, ProcessState 3 and TransferDirection 0 give 1. The text used when photo
     * status is off yields the same two columns as constants.
     */
    private static final String S_CONTENT_FILE_IMAGES_SELECTION =
            ", ifNull( cfi.Status, ( CASE WHEN irs.ProcessState IN (4,5) THEN 2" +
                    " WHEN cf.TransferDirection = 0" +
                    " THEN 1" +
                    " ELSE 0 END ) ) PhotoStatus " +
            ", cfi.Reason PhotoStatusReason";
    /**
     * CDB file list. isViewed is 1 when vwContentFilesViewed has the file for the same item,
     * entity type and outlet, else 0. Puzzle columns default to -1, -1 and 0 when there is no
     * matrix row. Files recorded as stitched results are left out, so only originals are listed.
     * Rows are sorted by Glued, then by localized name.
     */
    private static final String S_GET_CONTENT_FILE_LIST =
            "SELECT cf.ContentFileID ContentFileID, cf.ContentID ContentID, " +
                    "-2 type, cf.ContentFileName ContentFileName, " +
                    "cf.ContentFileUniqueName ContentFileUniqueName, " +
                    "cf.Hash Hash, cf.Status Status, cf.ReadyToUse ReadyToUse, " +
                    "cf.ContentType ContentType, cf.Comment Comment, " +
                    "c.SyncStatus SyncStatus, cf.LocalPath LocalPath, " +
                    "ifnull((SELECT 1 " +
                    "FROM vwContentFilesViewed vc " +
                    "WHERE vc.ContentFileID = cf.ContentFileID " +
                    "AND vc.Item_id='[Item_id]' AND vc.EntityTypeId=[EntityTypeId] " +
                    "AND vc.Ol_id=[Ol_id] " +
                    "),0) isViewed, " +
                    "gfpcf.Glued Glued, " +
                    "ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow, " +
                    "ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn, " +
                    "ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus " +
                    "[photoStatusSelection] " +
                    "FROM [tables] cf " +
                    "LEFT JOIN tblContent c ON c.ContentID = cf.ContentID " +
                    "LEFT JOIN tblGenericFacingPlacesContentFile gfpcf ON gfpcf.ContentFileID=cf.ContentFileID " +
                    "LEFT JOIN tblContentFilesPuzzleMatrix cfpm ON cfpm.ContentFileID=cf.ContentFileID " +
                    "[photoStatusJoin]" +
                    "WHERE cf.ContentID = '[contentId]' AND cf.Status!=9 " +
                    "AND cf.ContentFileID NOT IN (SELECT StitchedContentFIleID FROM tblContentFilesStitched) " +
                    "ORDER BY Glued, ContentFileName COLLATE LOCALIZED ";
    /**
     * MDB file list. The leading SQL comment is a hook: replacing it with sGET_EXTRA_ITEM_FOR_LIST
     * turns the query into a UNION ALL that starts with the placeholder row, and left alone it
     * stays a harmless comment. Real rows have SortOrder 0 and the placeholder has 1, so ORDER BY
     * SortOrder DESC puts the placeholder first. isViewed comes from a DISTINCT subquery, so
     * duplicate view records cannot multiply file rows.
     */
    private static final String S_GET_CONTENT_MDB_FILE_LIST =
            "/*[extraItem]*/ " +
                    "SELECT cf.ContentFileID ContentFileID, " +
                    "ifnull( cf.PhotoTypeId, 0) type, " +
                    "cf.ContentID ContentID, " +
                    "cf.ContentFileName ContentFileName, " +
                    "cf.ContentFileUniqueName ContentFileUniqueName, " +
                    "cf.Hash Hash, cf.Status Status, " +
                    "cf.ReadyToUse ReadyToUse, " +
                    "ifnull(cf.Comment,'') Comment, " +
                    "c.SyncStatus SyncStatus, " +
                    "cf.ContentType ContentType, " +
                    "cf.LocalPath LocalPath, " +
                    "vc.ContentFileID IS NOT NULL isViewed, " +
                    "0 SortOrder, " +
                    "gfpcf.Glued Glued, " +
                    "ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow, " +
                    "ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn, " +
                    "ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus " +
                    "[photoStatusSelection] " +
                    "FROM [tables] " +
                    "ON c.ContentID = cf.ContentID " +
                    "LEFT JOIN tblGenericFacingPlacesContentFile gfpcf ON gfpcf.ContentFileID=cf.ContentFileID " +
                    "LEFT JOIN tblContentFilesPuzzleMatrix cfpm ON cfpm.ContentFileID=cf.ContentFileID " +
                    "LEFT JOIN (SELECT DISTINCT ContentFileID FROM vwContentFilesViewed WHERE Item_id='[entityId]' " +
                    "AND EntityTypeId=[entityTypeId]) vc ON vc.ContentFileID = cf.ContentFileID " +
                    "[photoStatusJoin]" +
                    "WHERE cf.ContentID = '[contentId]' AND cf.Status!=9" +
                    " AND cf.ContentFileID NOT IN (SELECT StitchedContentFIleID FROM tblContentFilesStitched) " +
                    "ORDER BY SortOrder DESC, Glued, ContentFileName DESC";
    /**
     * Placeholder row prepended to the MDB list. UNION ALL matches columns by position, so its 20
     * columns must stay in the same order as the main select. That count includes the two photo
     * status columns the main select always receives from [photoStatusSelection].
     */
    private static final String sGET_EXTRA_ITEM_FOR_LIST =
            "SELECT " +
                    "'' ContentFileID, " +
                    "'' type, " +
                    "'' ContentID, " +
                    "'' ContentFileName, " +
                    "'' ContentFileUniqueName, " +
                    "'' Hash, " +
                    "'' Status, " +
                    "'' ReadyToUse, " +
                    "'' Comment, " +
                    "'' SyncStatus, " +
                    "'" + CONTENT_TYPE_ADD_IMAGE + "' ContentType, " +
                    "'' LocalPath, " +
                    "'' isViewed, " +
                    "1 SortOrder, " +
                    "NULL Glued, " +
                    "-1 PhotoPuzzleRow, " +
                    "-1 PhotoPuzzleColumn, " +
                    "0 PhotoPuzzleStitchStatus, " +
                    "0 PhotoStatus, '' PhotoStatusReason " +
                    "UNION ALL ";
    /**
     * Committed file list restricted to content bound to the item under any of [ENTITIES].
     * isViewed checks only the file id and the [ENTITIES_CHECK] types, ignoring item and outlet,
     * so a view recorded under any item counts.
     */
    private static final String S_GET_CONTENT_FILE_BY_ENTITY_LIST =
            "SELECT cf.ContentFileID ContentFileID, " +
                    "cf.ContentID ContentID, cf.ContentFileName ContentFileName, " +
                    "-2 type, " +
                    "cf.ContentFileUniqueName ContentFileUniqueName, " +
                    "cf.Hash Hash, cf.Status Status, c.SyncStatus SyncStatus, " +
                    "cf.ReadyToUse ReadyToUse, " +
                    "cf.ContentType ContentType, " +
                    "ifnull(cf.Comment,'') Comment, " +
                    "cf.LocalPath LocalPath, " +
                    "EXISTS(" +
                    "SELECT 1 FROM " +
                    "vwContentFilesViewed WHERE " +
                    "EntityTypeId IN ([ENTITIES_CHECK]) AND ContentFileID=cf.ContentFileID" +
                    ") isViewed, " +
                    "gfpcf.Glued Glued, " +
                    "ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow, " +
                    "ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn, " +
                    "ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus " +
                    "[photoStatusSelection] " +
                    "FROM tblContentFiles cf " +
                    "LEFT JOIN tblContent c ON c.ContentID = cf.ContentID " +
                    "LEFT JOIN tblContentByEntity cbe ON c.ContentID = cbe.ContentID " +
                    "LEFT JOIN tblGenericFacingPlacesContentFile gfpcf " +
                    "ON gfpcf.ContentFileID=cf.ContentFileID " +
                    "LEFT JOIN tblContentFilesPuzzleMatrix cfpm " +
                    "ON cfpm.ContentFileID=cf.ContentFileID " +
                    "[photoStatusJoin]" +
                    "WHERE cbe.EntityTypeId IN([ENTITIES]) " +
                    "AND cbe.EntityId = '[Item_id]' " +
                    "AND cf.ContentID = '[contentId]' " +
                    "AND cf.Status!=9 " +
                    "AND cf.ContentFileID NOT IN " +
                    "(SELECT StitchedContentFIleID FROM tblContentFilesStitched) " +
                    "ORDER BY Glued, ContentFileName COLLATE LOCALIZED ";
    /**
     * Names of _E content bound live to the entity under one type, sorted by name with the default
     * collation.
     */
    private static String sGET_CONTENT_NAMES_FROM_CONTENT_E =
            "SELECT ce.ContentName" +
                    " FROM tblContent_E ce" +
                    " WHERE ce.ContentID IN" +
                    " (SELECT cbe.ContentID FROM tblContentByEntity_E cbe" +
                    " WHERE cbe.EntityId = '[entityId]'" +
                    " AND cbe.EntityTypeId = [entityTypeId] AND cbe.Status!=9)" +
                    " ORDER BY ce.ContentName";
    /**
     * Content ids for the same live _E bindings. They are joined to _E content, so a binding
     * without a content row is dropped, and they are sorted by content name.
     */
    private static String sGET_CONTENT_IDS_FROM_CONTENT_BY_ENTITY_E =
            "SELECT cbe.ContentID" +
                    " FROM tblContentByEntity_E cbe" +
                    " INNER join tblContent_E ce ON cbe.ContentID = ce.ContentID" +
                    " WHERE cbe.EntityId = '[entityId]'" +
                    " AND cbe.EntityTypeId = [entityTypeId] AND cbe.Status!=9" +
                    " ORDER BY ce.ContentName";
    /**
     * Moves one _E file to a content and sets its names, path and State; it is filled once per
     * model.
     */
    private static String sUPDATE_CONTENT_FILE_NAMES_AND_CONTENT_ID =
            "UPDATE tblContentFiles_E" +
                    " SET ContentID = '[ContentID]'," +
                    " ContentFileName = '[ContentFileName]'," +
                    " ContentFileUniqueName = '[ContentFileUniqueName]'," +
                    " LocalPath = '[LocalPath]', State = [State]" +
                    " WHERE ContentFileID = '[ContentFileID]'; ";

    /**
     * Yields a row holding 1 for every non-deleted file bound to the entity, committed or _E. The
     * entity type is not checked.
     */
    private static final String s_IS_CONTENT_EXIST =
            "SELECT 1" +
                    " FROM tblContentFiles cf INNER JOIN tblContentByEntity ce ON ce.ContentID=cf.ContentID WHERE ce.EntityId='[entityId]' AND cf.Status!=9" +
                    " UNION ALL" +
                    " SELECT 1" +
                    " FROM tblContentFiles_E cf INNER JOIN tblContentByEntity_E ce ON ce.ContentID=cf.ContentID WHERE ce.EntityId='[entityId]' AND cf.Status!=9";

    /**
     * Two inserts that run as one block: first a binding with Status 2, then a content row with
     * Status 2, ReadyToUse 1, SyncStatus 9 and an empty Description. Both share the same
     * [newContentId].
     */
    private static String[] sREGISTER_CONTENT_FOR_MDB = new String[]{
            "INSERT INTO tblContentByEntity_E ( ContentId, EntityTypeId, EntityId, Status) " +
                    "VALUES ('[newContentId]', [entityTypeId], '[entityId]', 2)",
            "INSERT INTO tblContent_E" +
                    " (ContentId, ContentName, Description, Status, ReadyToUse, SyncStatus)" +
                    " VALUES ('[newContentId]', '[newContentName]', '', 2, 1,9)"
    };

    /**
     * _E content that is not deleted and whose id appears in no tblContentFiles_E row. File rows
     * with Status 9 still count as present, so content whose files were all deleted is not
     * selected.
     */
    private static String sGET_EMPTY_CONTENT = "SELECT ce.ContentID FROM tblContent_E ce" +
            " WHERE ce.Status != 9 AND ContentID NOT IN (SELECT ContentId FROM tblContentFiles_E) ";

    /**
     * Logical delete of _E content, its bindings and its files. [contentIds] goes inside IN ( ) as
     * given, so it must already be a quoted, comma-separated list. Only the content row gets the
     * SyncStatusFlag expression, which is built once when the class loads.
     */
    private static String[] sUNREGISTER_CONTENT_FROM_MDB = new String[]{
            "UPDATE tblContent_E" +
                    " SET Status = 9, SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") +
                    " WHERE ContentID IN ([contentIds])",
            "UPDATE tblContentByEntity_E" +
                    " SET Status = 9" +
                    " WHERE ContentID IN ([contentIds])",
            "UPDATE tblContentFiles_E" +
                    " SET Status = 9" +
                    " WHERE ContentID IN ([contentIds])"
    };
    /**
     * Sentinel olId meaning the caller has no outlet. The file list then derives Ol_id in SQL from
     * the content type.
     */
    public static long WITHOUT_OL_ID = -1;
    /**
     * Deactivation on the committed tables. A session's ProcessState of 9 is what the photo-report
     * queries report as Deactivated. Content, bindings and files get Status 9, so the lists drop
     * them.
     */
    private static String[] sDEACTIVATE_CONTENT_FROM_MDB = new String[]{
            "UPDATE tblImgRecognitionSessions" +
                    " SET ProcessState = 9, SyncStatus=" + SyncStatusFlag.qrySetNotSynced("SyncStatus") +
                    " WHERE SessionId IN ([content_id]) ",
            "UPDATE tblContent SET Status = 9, SyncStatus=" + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE ContentID IN ([content_id]) ",
            "UPDATE tblContentByEntity SET Status = 9 WHERE ContentID IN ([content_id]) ",
            "UPDATE tblContentFiles SET Status = 9 WHERE ContentID IN ([content_id]) "
    };

    /**
     * Sets the session to ProcessState 1, which takes it out of the 4 and 5 states that
     * checkWhetherAllScenePhotosSent and PhotoStatus 2 test for. Both the session and the content
     * get the not-synced SyncStatus expression.
     */
    private static String[] sSESSION_EDIT = new String[]{
            "UPDATE tblImgRecognitionSessions SET ProcessState = 1, SyncStatus = " + SyncStatusFlag.qrySetNotSynced("SyncStatus") +
                    " WHERE SessionId='[content_id]' ",
            "UPDATE tblContent SET SyncStatus=" + SyncStatusFlag.qrySetNotSynced("SyncStatus") + " WHERE ContentID='[content_id]' "
    };

    /**
     * Every content allowed for an entity type through tblContentByEntityType. isBinding is 1 when
     * a live _E binding to this entity exists. The type filter sits in the INNER JOIN condition,
     * and both placeholders appear twice.
     */
    private static String S_GET_CONTENT_FOR_BINDING =
            "SELECT " +
                    "cet.ContentID ContentID, " +
                    "'[entityId]' EntityId, " +
                    "[entityTypeId] EntityTypeId, " +
                    "c.ContentName ContentName, " +
                    "c.Description Description, " +
                    "ifnull((SELECT 1 FROM tblContentByEntity_E ce WHERE cet.ContentID = ce.ContentID AND ce.EntityId='[entityId]' AND ce.Status!=9 ),0) isBinding " +
                    "FROM tblContentByEntityType cet " +
                    "INNER JOIN tblContent c ON c.ContentID=cet.ContentID AND cet.EntityTypeId=[entityTypeId] " +
                    "ORDER BY c.ContentName COLLATE LOCALIZED ";

    /**
     * Writes the _E binding with Status 2. If the row conflicts with a unique key, SQLite's
     * REPLACE deletes the old row first, so a pair left at Status 9 by unbinding comes back as 2.
     */
    private static String S_BIND_CONTENT_TO_ENTITY =
            "REPLACE INTO tblContentByEntity_E ( ContentID, EntityTypeId, EntityId, Status ) " +
                    "SELECT  '[contentId]' ContentID," +
                    "[entityTypeId] EntityTypeId," +
                    "'[entityId]' EntityId," +
                    "2 Status";

    /**
     * Unbinding only flags the _E binding. A binding that exists only in tblContentByEntity
     * matches nothing here.
     */
    private static String S_UNBIND_CONTENT_FROM_ENTITY =
            "UPDATE tblContentByEntity_E SET Status=9"
                    + " WHERE ContentID='[contentId]' " +
                    "AND EntityTypeId=[entityTypeId] " +
                    "AND EntityId='[entityId]'";

    /**
     * Copies the committed content row into tblContent_E with SyncStatus 1. On a key conflict, an
     * existing _E row is replaced and takes the committed name. When the id is absent from
     * tblContent, the SELECT is empty and nothing is written.
     */
    private static String S_MARK_CONTENT_AS_MODIFY =
            "REPLACE INTO tblContent_E(ContentId, ContentName, Description, Status, ReadyToUse, SyncStatus) " +
                    "SELECT c.ContentId, c.ContentName, c.Description, c.Status, c.ReadyToUse, 1 FROM tblContent c " +
                    "WHERE c.ContentId='[contentId]'";

    /**
     * Has a row when the session with this id is in ProcessState 4 or 5.
     */
    private static final String S_SESSIONS_PHOTOS_SENT =
            "SELECT 1 FROM tblImgRecognitionSessions " +
                    "WHERE SessionId = '[content_id]' AND ProcessState IN (4,5)";

    /**
     * Uses bound parameters, so the name needs no quote escaping.
     */
    private static final String S_UPDATE_CONTENT_NAME_MDB =
            "UPDATE tblContent_E SET ContentName=? " +
                    "WHERE ContentID=?";

    /**
     * Uses bound parameters; updateComment and removeComment both use this statement.
     */
    private static final String S_UPDATE_CURRENT_COMMENT_MBD =
            "UPDATE tblContentFiles_E SET " +
                    " Comment=? " +
                    "WHERE ContentFileID=?";

    /**
     * Doubles single quotes so a value fits inside a '...' literal: it's becomes it''s. A null
     * value throws NullPointerException.
     */
    private static String escapeLiteral(String value) {
        return value.replace("'", "''");
    }

    /**
     * Committed content list for one entity and type; ContentDao maps the selected columns onto
     * the models.
     */
    public static List<ContentModel> createCdbContentList(String entityId, int entityTypeId) {
        String query = S_GET_CDB_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return ContentDao.get().getContentModels(query);
    }

    /**
     * Runs the full list query only to test for at least one row, so it applies the same filters
     * as the list.
     */
    public static boolean hasCdbContentRows(String entityId, int entityTypeId) {
        String query = S_GET_CDB_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return MainDbProvider.hasRows(query);
    }

    /**
     * Several types at once: TextUtils.join turns {3, 7} into 3,7, which gives IN(3,7).
     */
    public static List<ContentModel> createCdbContentList(String entityId, Integer[] entityTypeIds) {
        String query = S_GET_CDB_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", TextUtils.join(",", entityTypeIds));
        return ContentDao.get().getContentModels(query);
    }

    /**
     * _E-only list for one type.
     */
    public static List<ContentModel> createMdbContentList(String entityId, int entityTypeId) {
        String query = S_GET_MDB_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return ContentDao.get().getContentModels(query);
    }

    /**
     * _E-only list for several types, joined with commas into the IN clause.
     */
    public static List<ContentModel> createMdbContentList(String entityId, Integer[] entityTypeIds) {
        String query = S_GET_MDB_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", TextUtils.join(",", entityTypeIds));
        return ContentDao.get().getContentModels(query);
    }

    /**
     * Photo reports from both committed and _E tables, with committed rows first.
     */
    public static List<ContentModel> createPhotoReportList(String entityId, int entityTypeId) {
        String query = S_GET_IR_CONTENT_LIST
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return ContentDao.get().getContentModels(query);
    }

    /**
     * Looks up one report by content id across both halves of the union; the committed row is
     * ordered first.
     */
    public static ContentModel createPhotoReport(String contentId) {
        String query = S_GET_IR_CONTENT.replace("[content_id]", escapeLiteral(contentId));
        return ContentDao.get().getContentModel(query);
    }

    /**
     * Number of live _E bindings for the entity and type whose _E content row exists.
     */
    public static int getMdbCount(String entityId, int entityTypeId) {
        return MainDbProvider.queryForInt(
                S_GET_MDB_CONTENT_COUNT
                        .replace("[entityId]", escapeLiteral(entityId))
                        .replace("[entityTypeId]", String.valueOf(entityTypeId)));
    }

    /**
     * Number of live committed bindings for one type whose content row exists.
     */
    public static int getCdbCount(String entityId, int entityTypeId) {
        return MainDbProvider.queryForInt(
                S_GET_CDB_CONTENT_COUNT
                        .replace("[entityId]", escapeLiteral(entityId))
                        .replace("[entityTypeId]", String.valueOf(entityTypeId)));
    }

    /**
     * Multi-type count. It counts binding-and-file pairs, as the template's LEFT JOIN to
     * tblContentFiles gives.
     */
    public static int getCdbCount(String entityId, Integer[] entityTypeIds) {
        return MainDbProvider.queryForInt(
                S_GET_CDB_BY_ENTITY_CONTENT_COUNT
                        .replace("[entityId]", escapeLiteral(entityId))
                        .replace("[entityTypeId]", TextUtils.join(",", entityTypeIds)));
    }

    /**
     * Reads column 0 row by row. Try-with-resources closes the cursor even when reading throws. An
     * entity with no live bindings gives an empty list.
     */
    public static ArrayList<String> getContentNamesByEntity(String entityId, int entityTypeId) {
        String query = sGET_CONTENT_NAMES_FROM_CONTENT_E
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        ArrayList<String> contentNames = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                contentNames.add(cursor.getString(0));
            }
        }
        return contentNames;
    }

    /**
     * Same loop, collecting content ids; their order follows content name.
     */
    public static ArrayList<String> getContentIdsByEntity(String entityId, int entityTypeId){
        String query = sGET_CONTENT_IDS_FROM_CONTENT_BY_ENTITY_E
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        ArrayList<String> contentNames = new ArrayList<>();
        try (Cursor cursor = MainDbProvider.query(query)) {
            while (cursor.moveToNext()) {
                contentNames.add(cursor.getString(0));
            }
        }
        return contentNames;
    }


    /**
     * Builds one UPDATE per model and runs them together, giving every file State
     * STATE_NEED_TO_UPLOAD. An empty list sends an empty array. name, uniqueName and localPath are
     * quote-escaped inline, and a null among them throws before anything runs.
     */
    public static void updateContentFileNamesAndContentId(ArrayList<ContentFileModel> contentDataList) {
        String[] queries = new String[contentDataList.size()];

        for (int i = 0; i < contentDataList.size(); i++) {
            ContentFileModel contentData = contentDataList.get(i);

            queries[i] = sUPDATE_CONTENT_FILE_NAMES_AND_CONTENT_ID
                    .replace("[ContentID]", escapeLiteral(contentData.contentId))
                    .replace("[ContentFileID]", escapeLiteral(contentData.contentFileId))
                    .replace("[ContentFileName]", contentData.name.replace("'", "''"))
                    .replace("[ContentFileUniqueName]", contentData.uniqueName.replace("'", "''"))
                    .replace("[LocalPath]", contentData.localPath.replace("'", "''"))
                    .replace("[State]", Integer.toString(DbContentManager.STATE_NEED_TO_UPLOAD));
        }

        MainDbProvider.execBlock(queries);
    }

    /**
     * CDB files of one content, with isViewed scoped to item, content type and outlet. When olId
     * is WITHOUT_OL_ID, the switch picks an Ol_id SQL expression by type; any other olId is used
     * as a number.
     */
    public static List<ContentFileModel> createContentFileListCdbByEntityContent(
            String contentId, String itemId, ContentTypes types, long olId, boolean withPhotoStatus) {

        String currentOlId;

        if (olId == WITHOUT_OL_ID) {
            // Example: Information gives Ol_id 0. Products gives the edited outlet card's Ol_id,
            // which is NULL when there is none, so isViewed is 0.
            switch (types) {
                case Products:
                    currentOlId = "(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)";
                    break;

                // ifnull turns a missing edited outlet into 0 for these types.
                case FacingPlaces:
                case GeneralFacingPlaces:
                case MerchStandards:
                    currentOlId = "ifnull(" +
                            "(SELECT Ol_id FROM tblOutletCardH WHERE Edit=1 LIMIT 1)," +
                            "0)";
                    break;

                case PromoContent:
                case Information:
                case ApplicationOutletCreate:
                case ApplicationOutletEdit:
                case ApplicationOutletDeActivation:
                case OutletTaskCompletionContent:
                    currentOlId = "0";
                    break;

                // olId equals WITHOUT_OL_ID on this path, so these types compare Ol_id with -1.
                case MdbContent:
                case VisitStart:
                case VisitEnd:
                case OutletImages:
                case QuestionnairePhotoReport:
                    currentOlId = String.valueOf(olId);
                    break;

                case OutletTaskContent:
                    currentOlId = sGET_OUTLET_ID_FOR_VIEWED_TASK_CONTENT;
                    break;

                case CdbContent:
                    currentOlId = sGET_OUTLET_ID_FOR_VIEWED_CDB;
                    break;

                // Any type not listed throws instead of building a query.
                default:
                    throw new IllegalArgumentException("Unsupported type of entity: " + types.toString());
            }

        } else
            currentOlId = String.valueOf(olId);

        // [photoStatusJoin] is replaced before [contentId], so the contentId inside the join text
        // is filled too. With photo status on, [tables] becomes the committed-plus-_E union;
        // otherwise only committed files are read. With it off, constant columns keep the same row
        // shape for ContentDao.
        String query = S_GET_CONTENT_FILE_LIST.replace("[IS_VIEWED]", "ifnull((SELECT 1 FROM" +
                " vwContentFilesViewed vc WHERE vc.ContentFileID = cf.ContentFileID AND" +
                " vc.Item_id='[Item_id]' AND vc.EntityTypeId=[EntityTypeId] AND vc.Ol_id=[Ol_id]" +
                " ),0)")

                .replace("[Item_id]", escapeLiteral(itemId))
                .replace("[EntityTypeId]", String.valueOf(types.getValue()))
                .replace("[Ol_id]", currentOlId)
                .replace("[tables]", withPhotoStatus ? S_GET_CONTENT_TABLES : "tblContentFiles")
                .replace("[photoStatusSelection]", withPhotoStatus ? S_CONTENT_FILE_IMAGES_SELECTION : ", 0 PhotoStatus, '' PhotoStatusReason ")
                .replace("[photoStatusJoin]", withPhotoStatus ? S_CONTENT_FILE_IMAGES_JOIN : "")
                .replace("[contentId]", escapeLiteral(contentId));
        return ContentDao.get().getContentFileModels(query);
    }

    /**
     * Files of one content bound to the item under any of entityTypeIds, with isViewed checked
     * against checkEntityTypeIds. Both arrays are joined with commas into IN lists.
     */
    public static List<ContentFileModel> createContentFileListCdbByEntityContent(
            String itemId, Integer[] entityTypeIds,
            Integer[] checkEntityTypeIds, String contentId, boolean withPhotoStatus) {
        String query = S_GET_CONTENT_FILE_BY_ENTITY_LIST
                .replace("[Item_id]", escapeLiteral(itemId))
                .replace("[ENTITIES_CHECK]", TextUtils.join(",", checkEntityTypeIds))
                .replace("[ENTITIES]", TextUtils.join(",", entityTypeIds))
                .replace("[photoStatusSelection]", withPhotoStatus ? S_CONTENT_FILE_IMAGES_SELECTION : ", 0 PhotoStatus, '' PhotoStatusReason ")
                .replace("[photoStatusJoin]", withPhotoStatus ? S_CONTENT_FILE_IMAGES_JOIN : "")
                .replace("[contentId]", escapeLiteral(contentId));
        return ContentDao.get().getContentFileModels(query);
    }

    /**
     * MDB file list. isCdb picks the committed or the _E tables, and the remaining flags decide
     * whether the placeholder row is prepended.
     */
    public static List<ContentFileModel> createContentFileListMdbContent(
            String contentId, String entityId, int entityTypeId, boolean isCdb, boolean isEditable, boolean isFiltered, boolean isAllowed, boolean withPhotoStatus, boolean isSceneMode) {

        // [entityTypeId] and [entityId] fill the vc subquery. [contentId] is replaced last, so it
        // also fills the stitched join when photo status is on.
        String query = S_GET_CONTENT_MDB_FILE_LIST
                .replace("[tables]", isCdb ? S_GET_CONTENT_FILE_TABLES : S_GET_CONTENT_FILE_TABLES_E)
                .replace("[entityTypeId]", String.valueOf(entityTypeId))
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[photoStatusSelection]", withPhotoStatus ? S_CONTENT_FILE_IMAGES_SELECTION : ", 0 PhotoStatus, '' PhotoStatusReason ")
                .replace("[photoStatusJoin]", withPhotoStatus ? S_CONTENT_FILE_IMAGES_JOIN : "")
                .replace("[contentId]", escapeLiteral(contentId));

        // Prepend the "add photo" placeholder row when adding photos is possible
        if (!isSceneMode && isAllowed && isEditable
                && !isFiltered && (UserPrefs.getObj().PHOTO_FOR_OUTLET.get()
                || entityTypeId != ContentTypes.OutletImages.getValue())) {
            // Example: entityTypeId equal to the OutletImages value with PHOTO_FOR_OUTLET off
            // gives no placeholder, even when allowed and editable. Any other type skips the
            // preference check.
            query = query
                    .replace("/*[extraItem]*/",
                            sGET_EXTRA_ITEM_FOR_LIST);
        }

        return ContentDao.get().getContentFileModels(query);
    }


    /**
     * True when the session for this content is in ProcessState 4 or 5.
     */
    public static boolean checkWhetherAllScenePhotosSent(String contentId) {
        return MainDbProvider.hasRows(S_SESSIONS_PHOTOS_SENT.replace("[content_id]", escapeLiteral(contentId)));
    }

    /**
     * Generates a GUID, fills it into both inserts and returns it, so the caller gets the id of
     * the new _E content. The name is quote-escaped inline.
     */
    public static String registerNewContentForMdb(String newContentName, String entityId, int entityTypeId) {
        int packSize = sREGISTER_CONTENT_FOR_MDB.length;
        String[] queries = new String[packSize];
        // One id for the whole pack, so the binding and the content row refer to the same content.
        String contentId = Commons.makeNewGuidForDB();
        for (int i = 0; i < packSize; i++) {
            String query = sREGISTER_CONTENT_FOR_MDB[i];
            queries[i] = query.replace("[entityTypeId]", Integer.toString(entityTypeId))
                    .replace("[entityId]", escapeLiteral(entityId))
                    .replace("[newContentName]", newContentName.replace("'", "''"))
                    .replace("[newContentId]", contentId);
        }
        MainDbProvider.execBlock(queries);
        return contentId;
    }

    /**
     * Applies the three Status 9 updates to the given id list as one block; the list must already
     * be in the format the template expects.
     */
    public static void unregisterContentsFromMdb(String contentIds) {
        int packSize = sUNREGISTER_CONTENT_FROM_MDB.length;
        String[] queries = new String[packSize];
        for (int i = 0; i < packSize; i++) {
            String query = sUNREGISTER_CONTENT_FROM_MDB[i];
            queries[i] = query.replace("[contentIds]", contentIds);
        }
        MainDbProvider.execBlock(queries);
    }

    /**
     * Collects ids from sGET_EMPTY_CONTENT and formats them with
     * DBVisitPhotosClassification.generateStringFromListForQuery. The result is passed on to
     * unregisterContentsFromMdb.
     */
    public static void unregisterEmptyContentsFromMdb() {
        List<String> emptyContentIds = MainDbProvider.queryForList(cursor -> cursor.getString(0), sGET_EMPTY_CONTENT);
        unregisterContentsFromMdb(DBVisitPhotosClassification.generateStringFromListForQuery(emptyContentIds));
    }

    /**
     * Runs the four deactivation updates as one block. contentId is inserted into IN ( )
     * unchanged, so it must already be quoted.
     */
    public static void deactivateContentFromMdb(String contentId) {
        int packSize = sDEACTIVATE_CONTENT_FROM_MDB.length;
        String[] queries = new String[packSize];
        for (int i = 0; i < packSize; i++) {
            String query = sDEACTIVATE_CONTENT_FROM_MDB[i];
            queries[i] = query.replace("[content_id]", contentId);
        }
        MainDbProvider.execBlock(queries);
    }

    /**
     * Both statements compare with = against the escaped id, so exactly one id is expected.
     */
    public static void sessionEdit(String contentId) {
        int packSize = sSESSION_EDIT.length;
        String[] queries = new String[packSize];
        for (int i = 0; i < packSize; i++) {
            String query = sSESSION_EDIT[i];
            queries[i] = query.replace("[content_id]", escapeLiteral(contentId));
        }
        MainDbProvider.execBlock(queries);
    }

    /**
     * Binding candidates for the entity, sorted by localized content name.
     */
    public static List<ContentBindingModel> getContentForBinding(String entityId, int entityTypeId) {
        String query = S_GET_CONTENT_FOR_BINDING
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityTypeId));
        return ContentDao.get().getContentBindingModels(query);
    }

    /**
     * Writes the _E binding first, then copies the content into tblContent_E with SyncStatus 1.
     * Each step runs as its own statement.
     */
    public static void bindContentToEntity(String contentId, String entityId, int entityTypeId) {
        MainDbProvider.execSQL(S_BIND_CONTENT_TO_ENTITY
                .replace("[contentId]", escapeLiteral(contentId))
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityTypeId)));
        MainDbProvider.execSQL(S_MARK_CONTENT_AS_MODIFY
                .replace("[contentId]", escapeLiteral(contentId)));
    }

    /**
     * Flags the _E binding with Status 9, then marks the content as modified in the same way as
     * when binding.
     */
    public static void unBindContentFromEntity(String contentId, String entityId, int entityTypeId) {
        MainDbProvider.execSQL(S_UNBIND_CONTENT_FROM_ENTITY
                .replace("[contentId]", escapeLiteral(contentId))
                .replace("[entityId]", escapeLiteral(entityId))
                .replace("[entityTypeId]", String.valueOf(entityTypeId)));
        MainDbProvider.execSQL(S_MARK_CONTENT_AS_MODIFY
                .replace("[contentId]", escapeLiteral(contentId)));
    }

    /**
     * Changes the name only in tblContent_E; no row changes if the id is not there.
     */
    public static void saveContentNameMdb(String contentId, String contentName) {
        MainDbProvider.execSQL(S_UPDATE_CONTENT_NAME_MDB, contentName, contentId);
    }

    /**
     * True when queryForLong on the union returns a nonzero value; each row the query yields holds
     * 1.
     */
    public static boolean isContentFileExisting(String entityId) {
        String query = s_IS_CONTENT_EXIST.replace("[entityId]", escapeLiteral(entityId));
        return MainDbProvider.queryForLong(query) != 0;
    }

    /**
     * Stores the comment on the _E file row only.
     */
    public static void updateComment(String comment, String contentFileId) {
        MainDbProvider.execSQL(S_UPDATE_CURRENT_COMMENT_MBD, comment, contentFileId);
    }

    /**
     * Clears the comment by writing an empty string rather than NULL. The MDB list reads
     * ifnull(Comment,''), so both show as empty.
     */
    public static void removeComment(String contentFileId) {
        MainDbProvider.execSQL(S_UPDATE_CURRENT_COMMENT_MBD, "", contentFileId);
    }
}
