/*
 * Writes the row and column of content files within a photo puzzle matrix to
 * tblContentFilesPuzzleMatrix, and removes rows whose files are gone. Each SQL text is a constant
 * with bracketed placeholders, which are replaced by plain string substitution before the text
 * runs through MainDbProvider.execSQL. The Int from execSQL is returned unchanged.
 */
package com.solroren.sw.module.content.photo_puzzle_content.content

import android.util.Pair

import com.solroren.dbProviders.MainDbProvider

/**
 * Class to deal with DB operations for "Photo Puzzle" type.
 */
object DbPhotoPuzzle {
    private const val sqlParameterContentFileId = "[content_id]"
    private const val sqlParameterRow = "[content_row]"
    private const val sqlParameterColumn = "[content_column]"

    /**
     * ContentFileID is quoted as a text literal, while row and column are inserted as bare
     * numbers.
     */
    private const val sqlSavePhotoPuzzleContentPosition = """INSERT INTO tblContentFilesPuzzleMatrix (ContentFileID, ContentRow, ContentColumn)
VALUES ('$sqlParameterContentFileId', $sqlParameterRow, $sqlParameterColumn)"""

    /**
     * Deletes positions whose ContentFileID appears in neither tblContentFiles nor
     * tblContentFiles_E.
     */
    private const val sqlClearPhotoPuzzleContentPositions = """DELETE FROM tblContentFilesPuzzleMatrix
WHERE
    ContentFileID NOT IN (
        SELECT ContentFileID FROM tblContentFiles
        UNION ALL
        SELECT ContentFileID FROM tblContentFiles_E
    )"""

    @JvmStatic
    fun savePhotoPuzzleContentPosition(contentFileId: String, position: Pair<Int, Int>): Int =
        MainDbProvider.execSQL(sqlSavePhotoPuzzleContentPosition
            // escape quotes so the id stays inside its SQL string literal
            .replace(sqlParameterContentFileId, contentFileId.replace("'", "''"))
            .replace(sqlParameterRow, position.first.toString())
            .replace(sqlParameterColumn, position.second.toString())
        )

    @JvmStatic
    fun clearPhotoPuzzleContentPositions(): Int =
        MainDbProvider.execSQL(sqlClearPhotoPuzzleContentPositions)
}
