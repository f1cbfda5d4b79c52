/*
 * Shows a captured photo in a crop view and reports the outcome to the caller through the activity
 * result. The photo's URI and name arrive as intent extras and are copied into ImageCropViewModel.
 * A successful crop is written back to that same URI and returned with the original name.
 * Cancelling or a failed crop deletes the photo and returns a cancelled result, while a failed
 * image load only cancels.
 */
package com.solroren.sw.module.content.camera

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import com.solroren.sw.corelib.ui.lock_orientation.LockOrientationHelper
import com.solroren.sw.corelib.ui.lock_orientation.LockOrientationHelper.ApplyStrategy
import com.solroren.sw.module.content.databinding.ActivityCropImageBinding
import com.solroren.sw.module.content.photo_puzzle_content.utils.deletePhoto
import com.theartofdev.edmodo.cropper.CropImageView
import com.theartofdev.edmodo.cropper.CropImageView.CropResult
import com.theartofdev.edmodo.cropper.CropImageView.OnCropImageCompleteListener
import com.theartofdev.edmodo.cropper.CropImageView.OnSetImageUriCompleteListener

class ImageCropActivity : AppCompatActivity(), OnSetImageUriCompleteListener, OnCropImageCompleteListener {

    /**
     * Created in onCreate, so the click handlers below can only run after inflation.
     */
    private lateinit var binding: ActivityCropImageBinding

    val viewModel by viewModels<ImageCropViewModel>()

    private val lockOrientationHelper = LockOrientationHelper().apply {
        setApplyOrientationStrategy(ApplyStrategy.portraitOnly())
    }

    /**
     * The crop is saved asynchronously over the original file URI, and the outcome arrives in
     * onCropImageComplete.
     */
    private val onCropClicked: (View) -> Unit = {
        binding.cropImageView.saveCroppedImageAsync(viewModel.fileUri)
    }

    /**
     * Deletes the captured photo before cancelling, so no unused file is left behind.
     */
    private val onCancelClicked: (View) -> Unit = {
        viewModel.fileUri.deletePhoto(contentResolver)
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityCropImageBinding.inflate(layoutInflater).apply {
            setContentView(this.root)
        }

        lockOrientationHelper.lockOrientation(this)

        // A missing extra becomes Uri.EMPTY rather than null, which the later calls receive
        // unchanged.
        viewModel.fileUri = intent.getParcelableExtra(PHOTO_RESULT) ?: Uri.EMPTY
        viewModel.photoName = intent.getStringExtra(PHOTO_NAME)

        binding.cropImageView.setImageUriAsync(viewModel.fileUri)
        // Listeners are attached right after the async load starts and before any crop click can
        // occur.
        binding.cropImageView.setOnSetImageUriCompleteListener(this)
        binding.cropImageView.setOnCropImageCompleteListener(this)

        binding.cropImageButtonCrop.setOnClickListener(onCropClicked)
        binding.cropImageButtonCancel.setOnClickListener(onCancelClicked)
    }

    /**
     * Only a load error ends the screen, with a cancelled result and no deletion; a successful
     * load just leaves the image in place for cropping.
     */
    override fun onSetImageUriComplete(view: CropImageView, uri: Uri?, error: Exception?) {
        if (error == null) return
        setResult(RESULT_CANCELED)
        finish()
    }

    override fun onCropImageComplete(view: CropImageView, result: CropResult) {
        handleCropResult(result)
    }

    /**
     * A null result or one carrying an error counts as a failure: the photo is deleted and the
     * result is cancelled. In every case the activity finishes after setting its result.
     */
    private fun handleCropResult(result: CropResult?) {
        if (result == null || result.error != null) {
            onResultCancel()
            finish()
            return
        }

        onResultOk(result)
        finish()
    }

    /**
     * Returns the same URI and name that came in, because the cropped image has already
     * overwritten that file.
     */
    private fun onResultOk(result: CropResult) {
        val intent = Intent()
        intent.putExtra(PHOTO_RESULT, viewModel.fileUri)
        intent.putExtra(PHOTO_NAME, viewModel.photoName)
        setResult(RESULT_OK, intent)
    }

    private fun onResultCancel() {
        viewModel.fileUri?.run {
            this.deletePhoto(contentResolver)
        }
        setResult(RESULT_CANCELED)
    }
}
