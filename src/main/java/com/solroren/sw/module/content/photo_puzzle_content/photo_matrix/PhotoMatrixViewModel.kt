/*
 * Holds the photo grid state for one content item and publishes it to the screen through LiveData.
 * setup must run first: it creates the provider and report helper that every lateinit-backed
 * getter and modelUpdate depend on. File models flow from the provider into
 * contentFileModelLiveData, and then into PhotoMatrix through reInitMatrix. Grid changes (inserts,
 * status updates, selection, deletes) edit the matrix and then post it with dispatchMatrix.
 * Selection mode and the selected count are tracked in separate LiveData. A null count means no
 * selection is active.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.content.ContentResolver
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.content.ContentModel
import com.solroren.sw.corelib.db.binders.UserPrefs
import com.solroren.sw.module.content.FileSaveHelper
import com.solroren.sw.module.content.db.DbContentFiles
import com.solroren.sw.module.content.photo_puzzle_content.ContentFileModelProvider
import com.solroren.sw.module.content.photo_puzzle_content.utils.PercentUtil
import com.solroren.sw.module.content.photo_puzzle_content.utils.getValue
import com.solroren.sw.module.content.photo_puzzle_content.widgets.CameraPreviewModel
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel
import com.solroren.sw.module.content.photo_puzzle_content.widgets.MatrixPreview
import com.solroren.sw.module.content.photo_puzzle_content.widgets.PhotoResult
import com.solroren.sw.module.content.photo_report.PhotoReportHelper

class PhotoMatrixViewModel : ViewModel() {

    private lateinit var contentModelProvider: ContentFileModelProvider
    lateinit var fileSaveHelper: FileSaveHelper<ContentFileModel>
        private set
    private lateinit var helperModel: HelperModel
    lateinit var reportHelper: PhotoReportHelper
        private set

    val selectedPositions get() = matrix.selectedPositions
    val matrixAsList get() = matrix.convertToList()

    lateinit var contentModel: ContentModel
        private set
    private val matrix = PhotoMatrix()

    private val _contentFileModelLiveData: MutableLiveData<List<ContentFileModel>> =
        MutableLiveData(listOf())
    val contentFileModelLiveData: LiveData<List<ContentFileModel>>
        get() = _contentFileModelLiveData
    /**
     * Delegates to the LiveData through the imported getValue extension, so each read reflects the
     * value last set by modelUpdate.
     */
    val contentFileModel: List<ContentFileModel> by contentFileModelLiveData

    var currentItem: Pair<Int, Int> = Pair(0, 0)
        set(value) {
            field = value
        }

    val review: Boolean
        get() = reportHelper.isReview

    val buttonSendEnabled: Boolean
        get() = reportHelper.getButtonSendExitEnableForCurrentSession(contentModel.mContentId)
    val adapterReadOnlyMode: Boolean get() = contentModelProvider.model.readOnly

    /**
     * modelUpdate runs before dispatchMatrix so that the first posted grid is built from the
     * provider's current files.
     */
    fun setup(
        saveHelper: FileSaveHelper<ContentFileModel>,
        helperModel: HelperModel,
        contentModel: ContentModel
    ) {
        this.helperModel = helperModel
        this.contentModel = contentModel
        this.fileSaveHelper = saveHelper
        contentModelProvider = ContentFileModelProvider(contentModel, helperModel)

        val photoReportInfo = helperModel.startConfig.photoReportInfo
        val isReview = helperModel.startConfig.mIsReview
        this.reportHelper = PhotoReportHelper(photoReportInfo, isReview)

        modelUpdate()
        dispatchMatrix()
    }

    private val _photoMatrix = MutableLiveData<List<List<PhotoMatrix.Child>>>()
    val photoMatrix: LiveData<List<List<PhotoMatrix.Child>>> get() = _photoMatrix

    fun getItemAt(x: Int, y: Int) = matrix.getValue(x, y)

    private fun cameraPreview(position: Pair<Int, Int>): MatrixPreview {
        return matrix.cameraPreviewData(position)
    }

    private val _selectionMode = MutableLiveData<Boolean>(false)
    private val _selectedItemsCount = MutableLiveData<Int?>(null)

    val selectionMode: LiveData<Boolean> get() = _selectionMode
    val selectedItemsCount: LiveData<Int?> get() = _selectedItemsCount

    /**
     * removeFromDataBase must run while the selection is still set, because it resolves the files
     * to unregister from selectedPositions. The selection is cleared only after the database and
     * the matrix have both been updated.
     */
    fun deleteSelectedRange(contentResolver: ContentResolver) {
        removeFromDataBase()
        matrix.markRangeAsDeleted(contentResolver = contentResolver)
        matrix.resetSelection()
        disableSelectionMode()
    }

    private fun removeFromDataBase() {
        val contentFiles = contentIdFiles()

        // Both the regular and the permanent registrations are removed for the same ids.
        DbContentFiles.unregisterContentFiles(contentFiles)
        DbContentFiles.unregisterContentFilesPermanent(contentFiles)

        modelUpdate()
    }

    /**
     * Turns each selected cell into its content Uri, then collects the ids of every file model
     * whose parsed localPath equals that Uri. A Uri with no match adds nothing, and one matching
     * several models adds all of their ids.
     */
    private fun contentIdFiles(): List<String> {
        return matrix.selectedPositions
            .map { (x, y) -> matrix.matrix[x][y].content }
            .flatMap { uri ->
                contentFileModel.filter { Uri.parse(it.localPath) == uri }
            }.map { it.contentFileId }
    }

    fun updatePhotoStatuses(
        path: Uri,
        photoStatus: Int,
        qualityStatus: String?
    ) {
        matrix.updateMatrixWithPhotoStatus(path, photoStatus, qualityStatus)
        dispatchMatrix()
    }

    fun updateContentFileModel() {
        modelUpdate()
        matrix.reInitMatrix(contentFileModel)
        dispatchMatrix()
    }

    /**
     * Reloads the models and republishes the grid only when the provider reports that every photo
     * for the content has been sent. Otherwise it does nothing.
     */
    fun updateModelIfAllPhotosSent(contentId: String) {
        if (contentModelProvider.checkWhetherAllScenePhotosSent(contentId))
            updateContentFileModel()
    }

    /**
     * Returns silently for an empty cell, a cell whose type is not ADDED, review sessions and
     * deactivated content.
     */
    fun enableSelectionMode(x: Int, y: Int) {
        val child = matrix.getValue(x, y) ?: return

        if (child.type == PhotoMatrix.Child.Type.ADDED) {
            if (!review && (!contentModel.mDeactivated)){
                matrix.updateSelection(x, y)
                dispatchMatrix()
                _selectionMode.postValue(true)
                _selectedItemsCount.postValue(matrix.selectedPositions.size)
            }
        }
    }

    fun disableSelectionMode() {
        matrix.resetSelection()
        _selectionMode.postValue(false)
        _selectedItemsCount.postValue(null)
        dispatchMatrix()
    }

    fun onPhotoInsert(photoResult: PhotoResult?) {
        photoResult ?: return
        matrix.updateMatrix(photoResult)
        dispatchMatrix()
    }

    /**
     * Reuses the range-delete path by first adding the single cell to the selection. The matrix
     * rebuilt by the final modelUpdate is not posted here, so observers see it on the next
     * dispatch.
     */
    fun onItemDeleted(contentResolver: ContentResolver, xPosition: Int, yPosition: Int) {
        matrix.updateSelection(xPosition, yPosition)
        removeFromDataBase()
        matrix.markRangeAsDeleted(contentResolver = contentResolver)
        dispatchMatrix()
        modelUpdate()
    }

    fun updateSelection(x: Int, y: Int) {
        matrix.updateSelection(x, y)
        dispatchMatrix()
        _selectedItemsCount.postValue(matrix.selectedPositions.size)
    }

    /**
     * Uses setValue rather than postValue, so contentFileModel is current on the very next line
     * when reInitMatrix reads it. This means it has to be called on the main thread.
     */
    fun modelUpdate() {
        _contentFileModelLiveData.value = contentModelProvider.contentFileModel
        matrix.reInitMatrix(contentFileModel)
    }

    /**
     * postValue delivers on the main thread later, and several posts before then collapse into the
     * last one. This is why callers can change the matrix and then dispatch once.
     */
    private fun dispatchMatrix() {
        _photoMatrix.postValue(matrix.matrix)
    }

    /**
     * Each preference is cast to an exact type with as, so a stored value of another type throws
     * ClassCastException.
     */
    fun generatePreview(pair: Pair<Int, Int>): CameraPreviewModel {

        val percentUtil = PercentUtil()
        val userPrefs = UserPrefs.getObj()
        val matrixPreview = cameraPreview(pair)
        val alphaTransparency = percentUtil.toFloat(userPrefs.OVERLAP_TRANSPARENCY.get() as Int)

        // The overlap values are kept in the order left, right, top, bottom, and
        // CameraPreviewModel receives them in that order.
        val intListTransparency = mutableListOf(
            userPrefs.OVERLAPPING_LEFT.get(),
            userPrefs.OVERLAPPING_RIGHT.get(),
            userPrefs.OVERLAPPING_TOP.get(),
            userPrefs.OVERLAPPING_BOTTOM.get()
        ).map { percentUtil.toFloat(it as Int) }.toMutableList()

        val editCameraResolution = userPrefs.CAMERA_RESOLUTION.get() as String
        val editImageQuality = userPrefs.IMAGE_QUALITY.get() as Int
        val showGrid = userPrefs.SHOW_GRID.get() as Boolean
        val photoQuality = userPrefs.PHOTO_ANALYSIS.get() as Boolean

        return CameraPreviewModel(
            matrixPreview,
            alphaTransparency,
            intListTransparency,
            editCameraResolution,
            editImageQuality,
            showGrid,
            photoQuality
        )
    }
}
