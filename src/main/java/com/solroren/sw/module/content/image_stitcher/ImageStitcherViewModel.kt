package com.solroren.sw.module.content.image_stitcher

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.solroren.dbProviders.mainDb.content.ContentFileModel

/**
 * Stitch statuses of the photos of one matrix, cell by cell (x is the row, y the column), and
 * their folded total. Deleting a photo also deletes the stitched pictures made from it.
 */
class ImageStitcherViewModel : ViewModel() {

    private var model: List<ContentFileModel> = emptyList()
    private val statuses = LinkedHashMap<Pair<Int, Int>, StitchStatus>()
    private val totalStatusMutable = MutableLiveData<StitchStatus>(StitchStatus.None)

    val totalStatusLD: LiveData<StitchStatus>
        get() = totalStatusMutable

    val totalStatus: StitchStatus
        get() = totalStatusMutable.value ?: StitchStatus.None

    /**
     * Takes the statuses stored for the content's photos.
     */
    fun setContentId(contentId: String) {
        DbImageStitcher.getStatusesFromDb(contentId).forEach { (image, status) ->
            statuses[image.x to image.y] = status
        }
        updateTotal()
    }

    /**
     * Takes the statuses of the photos the matrix now holds; photos with no cell are left out.
     */
    fun setModel(model: List<ContentFileModel>) {
        this.model = model
        statuses.clear()
        model.filter { it.photoPuzzleRow >= 0 && it.photoPuzzleColumn >= 0 }
            .forEach { statuses[it.photoPuzzleRow to it.photoPuzzleColumn] = StitchStatus(it.photoPuzzleStitchStatus) }
        updateTotal()
    }

    /**
     * Null for a cell that holds no photo.
     */
    fun statusOf(x: Int, y: Int): StitchStatus? = statuses[x to y]

    fun removeImageAt(x: Int, y: Int) {
        model.firstOrNull { it.photoPuzzleRow == x && it.photoPuzzleColumn == y }?.let {
            DbImageStitcher.deleteStitchedForContentFile(it.contentFileId)
        }
        statuses.remove(x to y)
        updateTotal()
    }

    private fun updateTotal() {
        totalStatusMutable.value = with(StitchStatus.Companion) { statuses.values.fold() }
    }
}
