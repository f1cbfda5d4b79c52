/*
 * Keeps image-stitching records in the main database using SQL templates whose bracketed
 * placeholders are filled by plain string replacement, with every value quoted and its single
 * quotes doubled by escapeSql. Stitch status is written onto puzzle-matrix rows, and each original
 * content file is linked to its stitched file in tblContentFilesStitched. Deleting for an original
 * first reads its stitched files through those links, then marks them Status 9 in both
 * content-file tables, removes them from tblContentFiles_E when tblContentFiles lacks them, and
 * deletes them from disk. clearImageStitcherData separately drops link rows whose ids are missing
 * from tblContentFiles.
 */
package com.solroren.sw.module.content.image_stitcher

import com.solroren.dbProviders.MainDbProvider
import java.io.File

object DbImageStitcher {
    /**
     * Placeholder tokens; String.replace substitutes every occurrence in a template, so a token
     * may appear more than once.
     */
    private const val sqlParameterContentFileIds = "[content_file_ids]"
    private const val sqlParameterContentId = "[content_id]"
    private const val sqlParameterEntityId = "[entity_id]"
    private const val sqlParameterStitchedContentFileId = "[stitched_content_file_id]"
    private const val sqlParameterOriginalContentFileIds = "[original_content_file_ids]"
    private const val sqlParameterStitchStatus = "[stitch_status]"

    /**
     * Reads each puzzle-matrix entry for one content's files, merging tblContentFiles_E and
     * tblContentFiles with UNION so identical rows appear once; a missing row or column becomes -1
     * and a missing status 0, and files with Status 9 are left out.
     */
    private const val sqlGetStatuses =
        ("SELECT DISTINCT\n"
                + "    cf.LocalPath LocalPath,\n"
                + "    ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow,\n"
                + "    ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn,\n"
                + "    ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus\n"
                + "FROM (\n"
                + "    SELECT ContentFileID, ContentID, LocalPath, Status FROM tblContentFiles_E\n"
                + "    UNION\n"
                + "    SELECT ContentFileID, ContentID, LocalPath, Status FROM tblContentFiles\n"
                + ") cf\n"
                + "INNER JOIN tblContentFilesPuzzleMatrix cfpm ON cfpm.ContentFileID=cf.ContentFileID\n"
                + "WHERE cf.ContentID='[content_id]' AND cf.Status!=9")

    /**
     * Same columns and defaults as sqlGetStatuses, but gathers the files of every content linked
     * to the entity through the merged tblContentByEntity tables.
     */
    private const val sqlGetStatusesForVisit =
        ("SELECT DISTINCT\n"
                + "    cf.LocalPath LocalPath,\n"
                + "    ifnull(cfpm.ContentRow, -1) PhotoPuzzleRow,\n"
                + "    ifnull(cfpm.ContentColumn, -1) PhotoPuzzleColumn,\n"
                + "    ifnull(cfpm.StitchStatus, 0) PhotoPuzzleStitchStatus\n"
                + "FROM (\n"
                + "    SELECT ContentID, EntityId FROM tblContentByEntity_E\n"
                + "    UNION\n"
                + "    SELECT ContentID, EntityId FROM tblContentByEntity\n"
                + ") cbe\n"
                + "LEFT JOIN (\n"
                + "    SELECT ContentFileID, ContentID, LocalPath, Status FROM tblContentFiles_E\n"
                + "    UNION\n"
                + "    SELECT ContentFileID, ContentID, LocalPath, Status FROM tblContentFiles\n"
                + ") cf ON cf.ContentID=cbe.ContentID\n"
                + "INNER JOIN tblContentFilesPuzzleMatrix cfpm ON cfpm.ContentFileID=cf.ContentFileID\n"
                + "WHERE cbe.EntityId='[entity_id]' AND cf.Status!=9")

    /**
     * The status is inserted unquoted as an integer, while the id list arrives already quoted and
     * comma-joined from toSqlString.
     */
    private const val sqlSetStitchStatus =
        ("UPDATE tblContentFilesPuzzleMatrix\n"
                + "SET StitchStatus=[stitch_status]\n"
                + "WHERE ContentFileID IN ([content_file_ids])")

    /**
     * The first SELECT returns no rows (WHERE 0) and only names the column ContentFileId, so the
     * VALUES rows added by UNION ALL can be read as original.ContentFileId; each such row becomes
     * one link to the stitched id.
     */
    private const val sqlSaveStitchedContentFileMapping =
        ("INSERT INTO tblContentFilesStitched (OriginalContentFileID, StitchedContentFIleID)\n"
                + "SELECT original.ContentFileId, '[stitched_content_file_id]'\n"
                + "FROM (\n"
                + "    SELECT 0 ContentFileId WHERE 0\n"
                + "    UNION ALL\n"
                + "    [original_content_file_ids]\n"
                + ") original")

    /**
     * Follows links from the given originals to their stitched files; DISTINCT merges a file found
     * in both tables with the same path into one pair.
     */
    private const val sqlGetStitchedContentFiles =
        ("SELECT DISTINCT stitched.ContentFileID, stitched.LocalPath\n"
                + "FROM tblContentFilesStitched original\n"
                + "INNER JOIN (\n"
                + "    SELECT ContentFileID, LocalPath FROM tblContentFiles\n"
                + "    UNION ALL\n"
                + "    SELECT ContentFileID, LocalPath FROM tblContentFiles_E\n"
                + ") stitched ON original.StitchedContentFileID=stitched.ContentFileID\n"
                + "WHERE original.OriginalContentFileID IN ([content_file_ids])")

    // Deactivate stitched content files
    private const val sqlDeactivateStitchedContentFileE =
        """UPDATE tblContentFiles_E SET Status=9
WHERE ContentFileID IN ([content_file_ids])
"""
    private const val sqlDeactivateStitchedContentFile =
        """UPDATE tblContentFiles SET Status=9
WHERE ContentFileID IN ([content_file_ids])
"""

    // Delete obsoleted stitched content files from tblContentFiles_E
    private const val sqlDeleteStitchedContentFile_E =
        """      DELETE FROM tblContentFiles_E
WHERE Status=9 AND ContentFileID IN ([content_file_ids]) AND ContentFileID NOT IN(SELECT ContentFileID FROM tblContentFiles)"""

    /**
     * Deactivated files keep their rows in tblContentFiles, so this drops only links whose files
     * were removed from that table outright.
     */
    private const val sqlClearImageStitcherData =
        ("DELETE FROM tblContentFilesStitched\n"
                + "WHERE\n"
                + "    StitchedContentFileID NOT IN (SELECT ContentFileID FROM tblContentFiles)\n"
                + "    OR OriginalContentFileID NOT IN (SELECT ContentFileID FROM tblContentFiles)")

    @JvmStatic
    fun getStatusesFromDb(contentId: String): Map<OriginalImageData, StitchStatus> {
        // The id sits inside a quoted literal in the template, so doubling its quotes keeps it a
        // single value.
        val sql = sqlGetStatuses.replace(sqlParameterContentId, contentId.escapeSql())
        // The query result is not read; an empty map is returned
        return MainDbProvider.query(sql).use {
            LinkedHashMap<OriginalImageData, StitchStatus>()
        }
    }

    @JvmStatic
    fun getStatusesFromDbForVisit(entityId: String): Map<OriginalImageData, StitchStatus> {
        val sql = sqlGetStatusesForVisit.replace(sqlParameterEntityId, entityId.escapeSql())
        // The query result is not read; an empty map is returned
        return MainDbProvider.query(sql).use {
            LinkedHashMap<OriginalImageData, StitchStatus>()
        }
    }

    @JvmStatic
    fun setStitchStatus(contentFileIds: List<String>, stitchStatus: Int): Int {
        return MainDbProvider.execSQL(
            sqlSetStitchStatus
                .replace(sqlParameterContentFileIds, toSqlString(contentFileIds))
                .replace(sqlParameterStitchStatus, stitchStatus.toString())
        )
    }

    @JvmStatic
    fun saveStitchedContentFileMapping(contentFileId: String, originalContentFileIds: List<String>): Int {
        return MainDbProvider.execSQL(
            sqlSaveStitchedContentFileMapping
                .replace(sqlParameterStitchedContentFileId, contentFileId.escapeSql())
                .replace(sqlParameterOriginalContentFileIds, toSqlValues(originalContentFileIds))
        )
    }

    /**
     * Deletes stitched content files from the database and from disk
     * @returns deleted files' uri as pair: content file id to local path
     */
    @JvmStatic
    fun deleteStitchedForContentFile(contentFileId: String): List<Pair<String, String>> {
        return deleteStitchedForContentFile(listOf<String>(contentFileId))
    }

    /**
     * Deletes stitched content files from the database and from disk
     * @returns deleted files' uri as pair: content file id to local path
     */
    @JvmStatic
    fun deleteStitchedForContentFile(contentFileIds: List<String>): List<Pair<String, String>> {
        // The lookup has to run before deleteFilesFromDb because it reads the link rows and local
        // paths; the links themselves stay in tblContentFilesStitched afterwards.
        val stitchedFiles = getStitchedForFiles(contentFileIds)
        deleteFilesFromDb(stitchedFiles.map { (id, _) -> id })
        deleteFilesFromDisk(stitchedFiles.map { (_, path) -> path })
        return stitchedFiles
    }

    /**
     * returns stitched files of the given original files as pair: content file id to local path
     */
    private fun getStitchedForFiles(contentFileIds: List<String>): List<Pair<String, String>> {
        val sql = sqlGetStitchedContentFiles
            .replace(sqlParameterContentFileIds, toSqlString(contentFileIds))
        return MainDbProvider.queryForList({ cursor ->
            val contentFileId = cursor.getString(0)
            val localPath = cursor.getString(1)
            contentFileId to localPath
        }, sql)
    }

    private fun deleteFilesFromDb(fileIds: List<String>) {
        val sql = listOf(
            sqlDeactivateStitchedContentFileE,
            sqlDeactivateStitchedContentFile,
            sqlDeleteStitchedContentFile_E
        ).map { it.replace(sqlParameterContentFileIds, toSqlString(fileIds)) }
        // Order matters: the final DELETE matches only rows already set to Status 9 by the two
        // updates before it.
        MainDbProvider.execBlock(*sql.toTypedArray())
    }

    private fun deleteFilesFromDisk(filePaths: List<String>) {
        val files = filePaths.map { File(it) }
        for (file in files) {
            // File.delete returns false instead of throwing when a file cannot be removed, and
            // that result is not checked.
            file.delete()
        }
    }

    @JvmStatic
    fun clearImageStitcherData(): Int {
        return MainDbProvider.execSQL(sqlClearImageStitcherData)
    }

    // Doubles single quotes so a value can be placed inside a quoted SQL literal
    private fun String.escapeSql(): String = replace("'", "''")

    /**
     * Quotes and escapes each element, joins with leading commas, then drops the first one, e.g.
     * ["a", "o'b"] gives 'a','o''b'; an empty list gives an empty string.
     */
    private fun <T> toSqlString(list: List<T>): String {
        var result = ""
        if (list.isNotEmpty()) {
            for (element in list) {
                result += ",'${element.toString().escapeSql()}'"
            }
            result = result.substring(1)
        }
        return result
    }

    /**
     * Wraps each escaped element as a one-value row and drops the trailing comma, e.g. ["a", "b"]
     * gives values('a'),('b'); an empty list gives an empty string.
     */
    private fun <T> toSqlValues(list: List<T>): String {
        var result = ""
        if (list.isNotEmpty()) {
            val elements = list.map { "('${it.toString().escapeSql()}')" }
            result = "values"
            for (collection in elements) {
                result += "$collection,"
            }
            result = result.substring(0, result.length - 1)
        }
        return result
    }
}
