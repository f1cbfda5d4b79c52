/*
 * Hosts the photo matrix screen and owns the view models that its fragments fetch through
 * requireActivity. On each creation it configures PhotoMatrixViewModel from the launch Intent
 * extras, and on first creation only it shows PhotoMatrixFragment. Between onStart and onStop two
 * receivers listen for app-internal broadcasts: one reloads the content file models, the other
 * updates upload statuses of photos. On back press it returns the current file models together
 * with the result code held by MatrixState.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.content.ContentModel
import com.solroren.sw.module.content.FileSaveHelper
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.db.DbContent
import com.solroren.sw.module.content.image_stitcher.ImageStitcherViewModel
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery.PhotoMatrixFragment
import com.solroren.sw.module.content.photo_puzzle_content.utils.openFragment
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel

import java.util.ArrayList

class MatrixActivity : AppCompatActivity() {

    private lateinit var viewModel: PhotoMatrixViewModel
    private lateinit var imageStitcher: ImageStitcherViewModel
    private lateinit var matrixState: MatrixState


    /**Обновление контент файл модели**/
    private val mResponsesReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // Both registered actions lead here, and the Intent's contents are ignored.
        override fun onReceive(context: Context?, intent: Intent) {
            viewModel.updateContentFileModel()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_matrix)
        // These activity-scoped instances are the ones BaseMatrixFragment gets.
        viewModel = ViewModelProvider(this)[PhotoMatrixViewModel::class.java]
        imageStitcher = ViewModelProvider(this)[ImageStitcherViewModel::class.java]
        matrixState = ViewModelProvider(this)[MatrixState::class.java]
        // Runs on every creation, recreation included, so setup is repeated from the same Intent
        // extras.
        setupViewModel()
        // After recreation the fragment manager restores the fragment itself; opening it again
        // would add a duplicate.
        if (savedInstanceState == null) {
            openFragment(
                R.id.flMatrix,
                PhotoMatrixFragment::class
            )
        }
    }
    private val mUploadImagesReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null)
                return

            // Missing extras become empty strings, and the state defaults to 1.
            val path = intent.getStringExtra("CONTENT_FILE_PATH_TO_UPDATE") ?: ""
            val contentFileId = intent.getStringExtra("CONTENT_FILE_ID_TO_UPDATE") ?: ""
            val uploadState = intent.getIntExtra("PHOTO_STATE_TO_SET", 1)
            val qualityStatus = intent.getStringExtra("PHOTO_QUALITY_STATUS")
            val contentFileModel = viewModel.contentFileModel

            // Only broadcasts about the content on screen apply: the id is compared with the first
            // file model's contentId. For example, id "A" against a list whose contentId is "B" is
            // ignored, and so is any broadcast while the list is empty.
            if (contentFileModel.isNotEmpty() &&
                viewModel.contentFileModel[0].contentId == contentFileId) {
                val uriPath = Uri.parse(path)
                viewModel.updatePhotoStatuses(uriPath, uploadState, qualityStatus)
                // Runs after the statuses are updated, so it sees the new states.
                viewModel.updateModelIfAllPhotosSent(contentFileId)
            }
        }
    }

    private fun setupViewModel() {
        // Without extras nothing is set up and the view model stays unconfigured.
        intent.extras?.let { args ->
            val contentId = args.getString("content_id")
            // The save helper and report helper are required; a missing one throws
            // IllegalArgumentException. contentId may be null and is passed as is.
            val fileSaveHelper: FileSaveHelper<ContentFileModel> = args.getParcelable("BUNDLE_SAVE_HELPER")
                ?: throw IllegalArgumentException("MatrixActivity: необхідно передати FileSaveHelper<ContentFileModel> з ключем BUNDLE_SAVE_HELPER в Intent")
            val reportHelper = args.getParcelable<HelperModel>("report_helper")
                ?: throw IllegalArgumentException("MatrixActivity: необхідно передати HelperModel з ключем report_helper в Intent")
            val model: ContentModel = DbContent.createPhotoReport(contentId)
            viewModel.setup(fileSaveHelper, reportHelper, model)
            contentId?.let { imageStitcher.setContentId(it) }
        }
    }

    override fun onStart() {
        super.onStart()
        // One receiver serves two actions.
        val filter = IntentFilter("UPDATE_IR_RESPONSES")
        filter.addAction("UPDATE_IR_REASONS_SESSION_NO_RESULT")
        registerNotExported(mResponsesReceiver, filter)
        registerNotExported(this.mUploadImagesReceiver, IntentFilter("UPDATE_IR_STATUSES"))
    }

    private fun registerNotExported(receiver: BroadcastReceiver, filter: IntentFilter) {
        // The RECEIVER_NOT_EXPORTED flag exists from API 33 and keeps broadcasts from other apps
        // out; older versions take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(receiver, filter)
        }
    }

    override fun onStop() {
        super.onStop()
        // Mirrors onStart; unregistering a receiver that is not registered throws, so the two must
        // stay paired.
        this.unregisterReceiver(mResponsesReceiver)
        this.unregisterReceiver(mUploadImagesReceiver)
    }
    override fun onBackPressed() {
        val data = Intent()
        // The list is copied into an ArrayList because the extra requires one.
        data.putParcelableArrayListExtra(
            "ContentFragment.BUNDLE_RECENTLY_SAVED_FILES",
            ArrayList(viewModel.contentFileModel)
        )
        setResult(matrixState.getActivityResultCode(), data)
        // setResult comes before super so the result is set before the activity finishes.
        super.onBackPressed()
    }
}
