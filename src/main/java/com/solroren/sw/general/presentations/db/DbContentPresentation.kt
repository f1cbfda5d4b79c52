/*
 * Builds the SQL for one presentation's content list and for marking a content file as viewed,
 * filling placeholders in constant templates by string replacement. Every id is quote-escaped
 * before insertion, and the finished text goes to ContentDao or MainDbProvider. The list SQL
 * returns one group row per content linked to the presentation, followed by that content's file
 * rows. A file row counts as viewed only when it has a viewed record dated today with Ol_id -1.
 */
package com.solroren.sw.general.presentations.db

import android.util.Log
import com.solroren.dbProviders.MainDbProvider
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentDao

object DbContentPresentation {
    /**
     * Picks the contents linked to the presentation through tblContentByEntity with EntityTypeId
     * 7. The text is pasted into SQL_CONTENT_LIST at [SQL_SESSION].
     */
    private const val SQL_SESSION = "SELECT c.ContentID FROM tblContent c WHERE c.ContentID IN " +
            "(SELECT ContentId FROM tblContentByEntity WHERE EntityTypeId = 7 AND EntityId = '[PRESENTATION_ID]') "
    /**
     * The UNION ALL puts RowType 0 group rows, which carry the content name and description,
     * together with RowType 1 file rows. Ordering by ContentID then RowType places each group row
     * directly above its own files.
     */
    private const val SQL_CONTENT_LIST =
        "SELECT ContentID, RowType, Info, ContentFileName, " +
                "ContentFileID, ContentFileUniqueName, LocalPath, ContentType, readyToUse, " +
                "date(DownloadDate) DownloadDate, ( CASE WHEN c.Item_id NOTNULL THEN 1 ELSE 0 END " +
                ") isViewed, c.Item_id, c.DateTo " +
                "FROM ( SELECT cf.ContentID, 1 RowType, cf.Comment Info, " +
                "cf.ContentFileName, cf.ContentFileID, cf.ContentFileUniqueName, cf.LocalPath, " +
                "cf.ContentType, cf.readyToUse, cf.DownloadDate, max(cfv.DateTo) DateTo, " +
                "cfv.Item_id FROM tblContentFiles cf LEFT JOIN tblContentByEntity cbe ON " +
                "cbe.EntityTypeId = 7 AND cbe.EntityId = '[PRESENTATION_ID]' LEFT JOIN " +
                "tblContentFilesViewed cfv ON cfv.EntityTypeId = 7 AND " +
                "cfv.Item_id = '[PRESENTATION_ID]' AND cfv.ContentFileID = cf.ContentFileID AND " +
                "date(julianday(cfv.DateTo)) = date('now', 'localtime') AND cfv.Ol_id = - 1 WHERE cf.ContentID " +
                "= cbe.ContentID GROUP BY cf.ContentFileID ) c UNION ALL " +
                "SELECT c.ContentID, 0, c.Description, c.ContentName, NULL, " +
                "NULL, NULL, NULL, 0, NULL, 0, NULL, NULL FROM tblContent c " +
                "WHERE c.ContentID IN ([SQL_SESSION]) ORDER BY ContentID, RowType, " +
                "ContentFileName [SORT_ORDER]"


    /**
     * These match the RowType values that SQL_CONTENT_LIST produces.
     */
    const val ROW_TYPE_GROUP = 0
    const val ROW_TYPE_ITEM = 1

    /**
     * DateTo is stored as today's local julian day with Ol_id -1, which is exactly what the list
     * query's viewed-today join checks for.
     */
    private const val sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRESENTATION =
            "REPLACE INTO tblContentFilesViewed (EntityTypeId, DateTo, Ol_id, ContentFileID, Item_Id) " +
            "VALUES (7,julianday('now','localtime'),-1,'[contentFileId]', '[presentationId]' )"

    /**
     * Both ids are required: a null argument throws NullPointerException before any SQL runs.
     */
    fun markPresentationContentAsViewed(contentFileId: String?, presentationId: String?) {
        val sql = sMARK_AS_VIEWED_CONTENT_FILE_FOR_PRESENTATION.replace("[contentFileId]", escapeLiteral(contentFileId!!))
        MainDbProvider.execSQL(sql.replace("[presentationId]", escapeLiteral(presentationId!!)))
    }

    private fun escapeLiteral(value: String): String = value.replace("'", "''")

    fun getListCO(id: String?, sortOrder: String?): List<AllContentModel> {
        val orderBy: String = sortOrder ?: ""

        // the session subquery also contains [PRESENTATION_ID], so it is inserted first
        val str1 = SQL_CONTENT_LIST.replace("[SQL_SESSION]", SQL_SESSION)
        val str2 = str1.replace("[PRESENTATION_ID]", escapeLiteral(id!!))
        // The sort text is appended raw after ContentFileName, so a value such as "DESC" only
        // changes that last sort key. A null value sorts ascending.
        val str3 = str2.replace("[SORT_ORDER]", orderBy)
        Log.i("getListCO", str3)
        return ContentDao.get().getAllContentModels(str3)
    }
}
