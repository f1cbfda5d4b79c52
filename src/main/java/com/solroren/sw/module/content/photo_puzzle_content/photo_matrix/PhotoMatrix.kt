/*
 * Models a photo puzzle as a grid of cells. Each cell is NONE (hidden), EMPTY (a slot a photo can
 * go into) or ADDED (holds a photo Uri). The grid is built from stored content models through
 * findMatrixPosition, listToMatrix and initMatrixWithPhoto. It then grows when a photo is added or
 * the camera is opened on a cell, and shrinks after selected photos are deleted. Two pieces of
 * state are shared: the grid itself and the list of selected positions. Each Child asks for its
 * own selection state through a bound reference to isSelected, so it always sees the current
 * selection.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.content.ContentResolver
import android.net.Uri
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit
import com.solroren.sw.module.content.photo_puzzle_content.widgets.MatrixPreview
import com.solroren.sw.module.content.photo_puzzle_content.widgets.PhotoResult
import com.solroren.sw.module.content.photo_puzzle_content.widgets.Position
import java.io.Serializable

class PhotoMatrix() {

    /**
     * Rows of cells indexed [row][column]. Rows may differ in length, which is why every lookup
     * goes through checkIndices or getValue.
     */
    var matrix: MutableList<MutableList<Child>> = createMatrix()
        private set
    /**
     * Holds positions in insertion order. updateSelection toggles an entry rather than adding a
     * duplicate.
     */
    val selectedPositions: MutableList<Position> = mutableListOf()

    /**
     * When true, the grid built from stored photos gets one spare row and one spare column, and
     * neighbours of photos become EMPTY slots.
     */
    private var canAddPhoto = true

    /**
     * An empty model list gives a 1x1 grid whose single cell is EMPTY, so the user can add a first
     * photo.
     */
    constructor(model: List<ContentFileModel>, canAddPhoto: Boolean) : this() {
        this.canAddPhoto = canAddPhoto
        matrix = if (model.isNotEmpty()) listToMatrix(model) else createMatrix(1, 1)
    }

    /**
     * Every cell starts as NONE except [0][0], which is set to EMPTY so the grid always offers a
     * starting slot.
     */
    private fun createMatrix(width: Int = 2, height: Int = 2): MutableList<MutableList<Child>> =
        MutableList(height) { r ->
            MutableList(width) { c ->
                Child(
                    type = Child.Type.NONE,
                    row = r,
                    column = c,
                    photoStatusReason = "",
                    isSelectedFn = ::isSelected
                )
            }
        }.also {
            it[0][0] = Child(
                type = Child.Type.EMPTY,
                row = 0,
                column = 0,
                photoStatusReason = "",
                isSelectedFn = ::isSelected
            )
        }


    /**
     * Neighbour cells are updated even when the path is null or empty. Only NONE neighbours
     * change, so ADDED photos and existing EMPTY slots are never overwritten. The same mutable
     * grid is returned, not a copy.
     */
    fun updateMatrix(photoResult: PhotoResult): MutableList<MutableList<Child>> {

        val (row, column) = photoResult.position
        val path = photoResult.path

        if (matrix.checkIndices(row, column) && path != null && path.toString().isNotEmpty()) {
            matrix[row][column].content = path
            matrix[row][column].type = Child.Type.ADDED
        }

        //if top element is not ADDED
        if (matrix.checkIndices(row.dec(), column) && row != 0 && matrix[row.dec()][column].type == Child.Type.NONE) {
            matrix[row.dec()][column].type = Child.Type.EMPTY
        }

        // if bottom element is not ADDED
        if (matrix.checkIndices(row + 1, column) && (matrix[row.inc()][column].type == Child.Type.NONE)) {
            // The slot below is opened only when VerticalPhotoLimit.check allows that row;
            // otherwise it stays NONE.
            matrix[row.inc()][column].type = if (VerticalPhotoLimit.check(row.inc())) Child.Type.EMPTY else Child.Type.NONE
        }

        // if left element is not ADDED
        if (matrix.checkIndices(row, column.dec()) && column != 0 && (matrix[row][column.dec()].type == Child.Type.NONE)) {
            matrix[row][column.dec()].type = Child.Type.EMPTY
        }

        // if right element is not ADDED
        if (matrix.checkIndices(row, column + 1) && (matrix[row][column.inc()].type == Child.Type.NONE)) {
            matrix[row][column.inc()].type = Child.Type.EMPTY
        }

        return matrix
    }

    /**
     * Grows the grid by at most one row and one column per call, and only when the target index
     * sits on the current last row or column. Example: a 2x2 grid with (1,1) first gains a row of
     * two cells. The column loop then appends one cell to every row, including the new one, which
     * gives 3x3.
     */
    private fun expandMatrix(rowIndex: Int = 1, columnIndex: Int = 0): MutableList<MutableList<Child>> {

        // adding a new row
        if (matrix.lastIndex <= rowIndex)
            matrix.add(MutableList(getMaxRowElement()) {
                Child(
                    type = Child.Type.NONE,
                    row = rowIndex.inc(),
                    column = it,
                    photoStatusReason = "",
                    isSelectedFn = ::isSelected
                )
            })

        // adding elements to the end of each row
        for (list in matrix.indices) {
            if (matrix[list].lastIndex <= columnIndex)
                matrix[list].add(
                    Child(
                        type = Child.Type.NONE,
                        row = list,
                        column = columnIndex.inc(),
                        photoStatusReason = "",
                        isSelectedFn = ::isSelected
                    )
                )
        }

        return matrix
    }

    /**
     * Toggles the position. It relies on Position equality for contains and remove to match an
     * earlier entry.
     */
    fun updateSelection(x: Int, y: Int): MutableList<Position> {
        if (isSelected(x, y)) {
            selectedPositions.remove(Position(x, y))
        } else {
            selectedPositions.add(Position(x, y))
        }
        return selectedPositions
    }

    private fun isSelected(x: Int, y: Int): Boolean {
        return selectedPositions.contains(Position(x, y))
    }

    /**
     * Returns the grid so the caller can redraw, since each Child reads its selection state live.
     */
    fun resetSelection(): MutableList<MutableList<Child>> {
        selectedPositions.clear()
        return matrix
    }

    private fun getMaxRowElement() = matrix.map { it.size }.maxOrNull() ?: 0

    /**
     * The largest row and the largest column are found independently among ADDED cells, so they
     * can come from different photos. With no photos the result is (0,0).
     */
    private fun maxIndex(): Pair<Int, Int> {
        val rowIndices = mutableListOf<Int>()
        val columnIndices = mutableListOf<Int>()
        for (row in matrix.indices)
            for (column in matrix[row].indices) {
                if (matrix[row][column].type == Child.Type.ADDED) {
                    columnIndices.add(column)
                    rowIndices.add(row)
                }
            }
        val maxRow = rowIndices.maxOrNull() ?: 0
        val maxColumn = columnIndices.maxOrNull() ?: 0
        return maxRow to maxColumn
    }

    /**
     * x is the row and y is the column. Anything out of range gives null instead of throwing.
     */
    fun getValue(x: Int, y: Int): Child? {
        return if (matrix.size > x && x >= 0 && matrix[x].size > y && y >= 0) matrix[x][y] else null
    }


    /**
     * Each selected cell in range is turned back into an EMPTY slot with zero status. Its file is
     * deleted through the ContentResolver first, while the Uri is still known. The selection is
     * then cleared and the grid is reclassified and trimmed.
     */
    fun markRangeAsDeleted(contentResolver: ContentResolver) {

        selectedPositions.forEach { (row, column) ->

            if (matrix.checkIndices(row, column)) {
                matrix[row][column].let { cell ->
                    cell.content?.let { deletePhoto(contentResolver, it) }
                    cell.content = null
                    cell.type = Child.Type.EMPTY
                    cell.photoStatus = 0
                    cell.photoStatusReason = ""
                }
            }
        }
        selectedPositions.clear()
        updateMatrixAfterDelete()
    }

    private fun deletePhoto(contentResolver: ContentResolver, path: Uri) {
        val deletedRows = contentResolver.delete(path, null, null)
        if (deletedRows != 1) {
            println("file not Deleted :$path")
        } else {
            println("file Deleted :$path")
        }
    }

    /**
     * Only cells outside the bounding box of the remaining photos are reconsidered. An EMPTY cell
     * there stays EMPTY only if one of its four neighbours is ADDED; otherwise it becomes NONE.
     * Cells inside the box are left untouched. If no photo remains, the grid resets to all NONE
     * with [0][0] EMPTY.
     */
    private fun updateMatrixAfterDelete() {

        val maxIndex = maxIndex()

        //vertical update
        for (row in maxIndex.first + 1 until matrix.size) {
            for (column in matrix[row].indices) {
                if (matrix[row][column].type == Child.Type.EMPTY) {

                    if (row != 0 && matrix[row.dec()][column].type == Child.Type.ADDED ||
                        checkBottom(row, column) ||
                        column != 0 && matrix[row][column.dec()].type == Child.Type.ADDED ||
                        checkRightElement(column, row)
                    ) {

                        // The vertical pass also applies VerticalPhotoLimit, so a slot below the
                        // photos can be hidden even when a photo touches it.
                        matrix[row][column].type =
                            if (VerticalPhotoLimit.check(row)) Child.Type.EMPTY else Child.Type.NONE

                    } else {

                        matrix[row][column].type = Child.Type.NONE

                    }
                }
            }
        }

        //horizontal update
        for (row in matrix.indices) {
            for (column in maxIndex.second.inc() until matrix[row].size) {
                if (matrix[row][column].type == Child.Type.EMPTY) {

                    if (row != 0 && matrix[row.dec()][column].type == Child.Type.ADDED ||
                        checkBottom(row, column) ||
                        column != 0 && matrix[row][column.dec()].type == Child.Type.ADDED ||
                        checkRightElement(column, row)
                    ) {

                        matrix[row][column].type = Child.Type.EMPTY

                    } else {

                        matrix[row][column].type = Child.Type.NONE

                    }
                }
            }
        }

        removeEmptyElements(maxIndex)


        if (!isMatrixContainsPhotos()) {
            matrix.flatten().forEach {
                it.type = Child.Type.NONE
            }
            matrix[0][0].type = Child.Type.EMPTY
        }
    }

    private fun isMatrixContainsPhotos(): Boolean = matrix.flatten().any { it.type == Child.Type.ADDED }


    /**
     * Keeps rows 0..maxRow+1 and columns 0..maxColumn+1, leaving one spare row and column beyond
     * the photos. Example: maxIndex (1,2) leaves 3 rows of 4 cells. The inner while loops do all
     * the trimming on the first pass of each outer loop.
     */
    private fun removeEmptyElements(maxIndex: Pair<Int, Int>) {
        for (row in maxIndex.first until matrix.size) {
            while (matrix.size > maxIndex.first + 2) matrix.removeAt(maxIndex.first + 2)
        }
        for (column in matrix.indices) {
            while (matrix[column].size > maxIndex.second + 2) matrix[column].removeAt(maxIndex.second + 2)
        }
    }

    /**
     * Returns false when the cell below is out of range.
     */
    private fun checkBottom(rIndex: Int, cIndex: Int): Boolean {
        return if (matrix.checkIndices(rIndex + 1, cIndex)) matrix[rIndex + 1][cIndex].type == Child.Type.ADDED else false
    }

    /**
     * The column comes first in the arguments here. Returns false when the cell to the right is
     * out of range.
     */
    private fun checkRightElement(cIndex: Int, rIndex: Int): Boolean {
        return if (matrix.checkIndices(rIndex, cIndex + 1)) matrix[rIndex][cIndex + 1].type == Child.Type.ADDED else false
    }


    /**
     * Returns photo Uris in row-major order, skipping ADDED cells whose content is null.
     */
    fun convertToList() =
        matrix.flatten()
            .filter { it.type == Child.Type.ADDED }
            .mapNotNull {
                it.content
            }

    /**
     * The grid is sized from the highest stored position, plus one spare row and column when
     * photos can be added. Example: photos at (0,0), (0,1) and (1,0) give 3x3, or 2x2 without
     * canAddPhoto. updateMatrixAfterDelete then reclassifies the slots and trims the size.
     */
    private fun listToMatrix(model: List<ContentFileModel>): MutableList<MutableList<Child>> {

        val matrixPositions = findMatrixPosition(model)
        val (maxRow, maxColumn) = getMaxValues(matrixPositions)
        matrix = if (canAddPhoto) {
            createMatrix(height = maxRow.inc().inc(), width = maxColumn.inc().inc())
        } else {
            createMatrix(height = maxRow.inc(), width = maxColumn.inc())
        }
        initMatrixWithPhoto(matrixPositions)
        updateMatrixAfterDelete()
        return matrix
    }

    private fun initMatrixWithPhoto(positions: List<Positions>) {

        positions.forEach { (path, position, status, reason) ->

            val (row, column) = position
            // The whole Child is replaced, so a cell marked EMPTY by an earlier photo's neighbour
            // pass still becomes ADDED.
            matrix[row][column] = Child(
                type = Child.Type.ADDED,
                row = row,
                column = column,
                content = path,
                photoStatus = status,
                photoStatusReason = reason,
                isSelectedFn = ::isSelected
            )

            // Opens a neighbour as an EMPTY slot. Positions outside the grid and existing photos
            // are skipped.
            fun markEmpty(i: Int, j: Int) {
                if (matrix.checkIndices(i, j) && matrix[i][j].type != Child.Type.ADDED) {
                    matrix[i][j].type = Child.Type.EMPTY
                }
            }

            if (canAddPhoto) {
                markEmpty(row - 1, column)
                markEmpty(row + 1, column)
                markEmpty(row, column - 1)
                markEmpty(row, column + 1)
            }
        }
    }

    /**
     * Every cell whose content equals the Uri is updated. The reason is kept as it was when
     * qualityStatus is null or empty.
     */
    fun updateMatrixWithPhotoStatus(path: Uri, photoStatus: Int, qualityStatus: String?) {

        matrix.flatten()
            .filter { it.content == path }
            .forEach {
                it.photoStatus = photoStatus
                if (!qualityStatus.isNullOrEmpty())
                    it.photoStatusReason = qualityStatus
            }
    }

    /**
     * Unlike the constructor, an empty list leaves the current grid as it is, and the selection is
     * not cleared.
     */
    fun reInitMatrix(model: List<ContentFileModel>) {
        if (model.isNotEmpty())
            matrix = listToMatrix(model)
    }


    /**
     * Cells are mutable in place; row and column are fixed when the cell is created. isSelectedFn
     * is the owning matrix's isSelected, so each cell answers from the shared selection list.
     */
    data class Child(
        var type: Type,
        private val isSelectedFn: (Int, Int) -> Boolean,
        var content: Uri? = null,
        var photoStatus: Int = 0,
        var photoStatusReason: String = "",
        val row: Int,
        val column: Int,
        val stitchStatus: Int = 0
    ) : Serializable {
        enum class Type {
            NONE, EMPTY, ADDED
        }

        fun isSelected() = isSelectedFn(row, column)
    }

    /**
     * Each maximum is taken on its own, and each falls back to 0 for an empty list.
     */
    private fun getMaxValues(positions: List<Positions>): Pair<Int, Int> {
        val maxRow = positions.map { it.position.first }.maxOrNull() ?: 0
        val maxColumn = positions.map { it.position.second }.maxOrNull() ?: 0
        return maxRow to maxColumn
    }

    private fun findMatrixPosition(model: List<ContentFileModel>): List<Positions> {

        val pathList = mutableListOf<Positions>()

        // Stored positions are used only if every file has a local path and the first file has
        // both a row and a column that are not -1.
        if (checkWhetherAllContentFilesDownloaded(model) && model[0].photoPuzzleRow != -1 && model[0].photoPuzzleColumn != -1) {
            model.forEach {
                pathList.add(
                    Positions(
                        path = Uri.parse(it.localPath),
                        position = it.photoPuzzleRow to it.photoPuzzleColumn,
                        photoStatus = it.photoStatus,
                        photoStatusReason = it.photoStatusReason ?: ""
                    )
                )
            }
            return pathList
        } else {

            // files without stored positions are laid out two per row
            model.forEach {
                pathList.add(
                    Positions(
                        path = if (it.localPath.isNullOrEmpty()) Uri.EMPTY else Uri.parse(it.localPath),
                        position = model.indexOf(it).div(2) to model.indexOf(it) % 2,
                        photoStatus = it.photoStatus,
                        photoStatusReason = it.photoStatusReason ?: ""
                    )
                )
            }
        }
        return pathList
    }

    data class Positions(
        var path: Uri,
        var position: Pair<Int, Int>,
        var photoStatus: Int = 0,
        var photoStatusReason: String
    ) : Serializable


    /**
     * An empty list counts as fully downloaded.
     */
    private fun checkWhetherAllContentFilesDownloaded(model: List<ContentFileModel>) = model.all {
        it.localPath != null
    }


    /**
     * The grid is expanded first so the neighbours of an edge cell can exist. The previews are the
     * left, right, top and bottom neighbours' Uris, in that order; a missing cell or an empty slot
     * gives null.
     */
    fun cameraPreviewData(pair: Pair<Int, Int>): MatrixPreview {
        expandMatrix(pair.first, pair.second)
        val arrayList: MutableList<Uri?> = mutableListOf(
            getValue(pair.first, pair.second.dec())?.content,
            getValue(pair.first, pair.second.inc())?.content,
            getValue(pair.first.dec(), pair.second)?.content,
            getValue(pair.first.inc(), pair.second)?.content
        )
        return MatrixPreview(position = pair, previews = arrayList)
    }

    /**
     * Checks the row bound before the column, and checks the column against that row's own size,
     * so rows of different lengths are handled.
     */
    private fun <A> List<List<A>>.checkIndices(first: Int, second: Int): Boolean {
        return first >= 0 && this.size > first && second >= 0 && this[first].size > second
    }

}
