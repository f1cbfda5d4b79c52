/*
 * Captures a single photo with CameraX for a photo-puzzle position, with optional overlay previews
 * of neighbouring pictures, a grid, pinch and seek-bar zoom, and an angle check. After the view
 * finder's first layout, its measured size drives the guideline, border and aspect-ratio setup,
 * then camera permission is requested and the Preview and ImageCapture use cases are bound.
 * Capture writes to MediaStore on a single background executor. Depending on a user preference,
 * the saved URI is then either sent to ImageCropActivity or stored right away through
 * FileSaveHelper and returned as a PhotoResult. PhotoCameraViewModel carries the photo URI and
 * name between these steps, and backPressedEnabled together with the capture button's enabled
 * state block repeated or interrupted captures.
 */
package com.solroren.sw.module.content.camera

import android.Manifest
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.content.ContentValues
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.util.Size
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.Toast

import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.corelib.compat.enums.CameraConfig
import com.solroren.sw.corelib.db.binders.UserPrefs
import com.solroren.sw.corelib.ui.lock_orientation.LockOrientationHelper
import com.solroren.sw.module.content.FileSaveHelper
import com.solroren.sw.module.content.MetaData
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.databinding.ActivityPhotoCameraBinding
import com.solroren.sw.module.content.photo_puzzle_content.utils.SensorHelper
import com.solroren.sw.module.content.photo_puzzle_content.utils.toAndroidPair
import com.solroren.sw.module.content.photo_puzzle_content.widgets.CameraPreviewModel
import com.solroren.sw.module.content.photo_puzzle_content.widgets.PhotoResult
import com.solroren.sw.module.content.photo_report.image_recognition_app.IrAppHelper

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/**
 * Checked in allPermissionsGranted and requested at runtime; camera setup starts only when every
 * entry is granted.
 */
internal val REQUIRED_PERMISSIONS = arrayOf(Manifest.permission.CAMERA)

/**
 * Request code matched in onRequestPermissionsResult to recognise this class's own permission
 * request.
 */
private const val REQUEST_CODE_PERMISSIONS = 10
private const val EXTENSION = "jpg"

/**
 * Reference ratios compared in aspectRatio to choose the nearer CameraX AspectRatio constant.
 */
private const val RATIO_4_3_VALUE = 4.0 / 3.0
private const val RATIO_16_9_VALUE = 16.0 / 9.0

const val RESULT_OK = "RESULT_OK"
const val RESULT_CANCELED = "RESULT_CANCELED"

const val PHOTO_NAME = "PHOTO_NAME"
const val PHOTO_RESULT = "photo_result"

class PhotoCameraActivity : AppCompatActivity(), SeekBar.OnSeekBarChangeListener {
    /**
     * Request code for the ImageCropActivity launch, whose answer is handled in onActivityResult.
     */
    private val CROP_IMAGE_CODE = 21
    lateinit var binding: ActivityPhotoCameraBinding
    val viewModel by viewModels<PhotoCameraViewModel>()
    private lateinit var cameraExecutor: ExecutorService

    private var displayId: Int = -1
    private var metaData: MetaData = MetaData()
    /**
     * Measured view finder size, set in initCameraUI and reused for the preview overlays, the
     * guideline math and the aspect ratio selection.
     */
    private var viewFinderHeight = 0
    private var viewFinderWidth = 1

    private lateinit var viewFinder: PreviewView
    private lateinit var container: ConstraintLayout
    private var saveHelper: FileSaveHelper<ContentFileModel>? = null
    lateinit var photoPath: String
    /**
     * Required extra from the launching intent, read in initBundle; it holds the previews,
     * guideline percentages, alpha, grid flag, analysis flag and puzzle position.
     */
    private lateinit var model: CameraPreviewModel
    private lateinit var sensorHelper: SensorHelper
    /**
     * Initialised only when photoAnalysisEnable is set, so every access checks that flag or
     * isInitialized.
     */
    lateinit var anglesView: CanvasView


    private var preview: Preview? = null
    private var imageCapture: ImageCapture? = null
    private lateinit var camera: Camera
    private var lensFacing: Int = CameraSelector.LENS_FACING_BACK

    var backPressedEnabled : Boolean = true // disable onBackPressed after clicking on Capture button
    private val lockOrientationHelper = LockOrientationHelper().also {
        it.setApplyOrientationStrategy(LockOrientationHelper.ApplyStrategy.portraitOnly())
    }

    /**
     * Handles only the crop screen's answer: OK stores the cropped photo, while cancel re-enables
     * capture and back, then restarts the camera so the user can shoot again.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            imageCropResult(data)
        } else if (resultCode == RESULT_CANCELED) {
            binding.captureButton.isEnabled = true
            backPressedEnabled = true
            viewFinder.post { startCamera() }
        }
    }

    private fun imageCropResult(data: Intent?) {
        // These keys must match those ImageCropActivity puts into its result intent.
        viewModel.mPhotoUri = data?.getParcelableExtra("photo_result")
        viewModel.mPhotoName = data?.getStringExtra("PHOTO_NAME")
        sendCheckQuality()

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityPhotoCameraBinding.inflate(layoutInflater)
        setContentView(binding.root)

        initBundle()
        initMainUIComponents()
        initAccelerometer()

        // Initialize our background executor
        cameraExecutor = Executors.newSingleThreadExecutor()


        // Camera UI setup needs the view finder's measured size, so it waits for the first global
        // layout. The listener removes itself so the setup runs once.
        viewFinder.viewTreeObserver.addOnGlobalLayoutListener(object :
            ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                viewFinder.viewTreeObserver.removeOnGlobalLayoutListener(this)
                initCameraUI()
                requestPermissionsAndStartCamera()
            }
        })
    }

    /**
     * Must run after bindToLifecycle, because it reads camera. Pinch scaling multiplies the
     * current zoom ratio by the gesture's scale factor, for example 2.0 × 1.1 gives 2.2. The seek
     * bar then mirrors linear zoom (0..1) as 0..100.
     */
    private fun setZoomListeners(){
        val cameraControl = camera.cameraControl
        val cameraInfo = camera.cameraInfo
        val listener: ScaleGestureDetector.OnScaleGestureListener =
            object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
                override fun onScale(detector: ScaleGestureDetector): Boolean {
                    // Without a zoom state value the ratio falls back to 0, so the requested ratio
                    // is also 0.
                    val currentZoomRatio = cameraInfo.zoomState.value?.zoomRatio ?: 0f
                    val delta = detector.scaleFactor
                    val currentLinearZoomState: Float = cameraInfo.zoomState.value?.linearZoom ?: 0f
                    cameraControl.setZoomRatio(currentZoomRatio * delta)
                    // This programmatic update reaches onProgressChanged with fromUser false,
                    // which ignores it, so the seek bar does not feed the zoom back into itself.
                    binding.zoomSeekBar.progress = (currentLinearZoomState * 100).toInt()
                    return true
                }
            }
        val detector = ScaleGestureDetector(applicationContext, listener)
        // Returning true consumes every touch on the view finder, so the scale detector receives
        // the whole gesture.
        viewFinder.setOnTouchListener { _: View, event: MotionEvent ->
            detector.onTouchEvent(event)
            true
        }
        binding.zoomSeekBar.setOnSeekBarChangeListener(this)
    }

    /**
     * The camera preview model is mandatory and throws if absent, while the save helper may be
     * null. Without a save helper, prepareOutputOptions yields nulls and no picture is taken.
     */
    private fun initBundle() {
        intent.extras?.let { bundle ->
            model = requireNotNull(bundle.getParcelable(BUNDLE_CAMERA_PREVIEW)) {
                "Not data in getParcelable Flag CAMERA_PREVIEW"
            }
            saveHelper = bundle.getParcelable(BUNDLE_SAVE_HELPER)
        }
    }

    private fun initMainUIComponents() { //initialize ui components which don't depend on orientation
        binding.gridGuideline.visibility = if (model.showGrid) View.VISIBLE else View.GONE
        container = findViewById<ConstraintLayout>(R.id.container)!!
        viewFinder = container.findViewById<PreviewView>(R.id.view_finder)!!
    }

    /**
     * Adds the angle overlay and starts accelerometer support only when photo analysis is enabled;
     * listener registration follows the onResume/onPause lifecycle.
     */
    private fun initAccelerometer() { //initialize accelerometer
        if (model.photoAnalysisEnable) {
            anglesView = CanvasView(this)
            binding.frame.addView(anglesView)
            sensorHelper = SensorHelper(anglesView, this)
            sensorHelper.prepareAccelerometer()
        }
    }

    /**
     * Because imageHeight equals the view finder height, invisibleParts comes out as 0 here.
     * previewRatio is therefore 0 and the top and bottom spacers get height 0. For example, a 1600
     * px view finder gives 0 spacing and leaves the percentages unchanged.
     */
    private fun initCameraUI() {
        viewFinderHeight = viewFinder.measuredHeight
        viewFinderWidth = viewFinder.measuredWidth

        val photoSize = CameraConfig.getOutputPhotoSize()

        val imageHeight = viewFinderHeight.toFloat()

        val invisibleParts = viewFinderHeight.toFloat() - imageHeight

        var previewRatio = 0f
        if (photoSize.width != 0) {
            previewRatio = (invisibleParts / 2) / viewFinderHeight
        }

        binding.topInvisiblePreview.layoutParams.height = (invisibleParts / 2).toInt()
        binding.bottomInvisiblePreview.layoutParams.height = (invisibleParts / 2).toInt()

        initBorders()
        initViewPercentage(previewRatio, imageHeight)
        initPreviewImages(imageHeight)
    }


    /**
     * Resizes the container to the configured photo aspect ratio (long side over short side). For
     * a 4000×3000 photo (ratio 1.333) and a 1080×1920 container, 1920/1080 = 1.78 is not below
     * 1.333, so the height becomes 1080 × 1.333 = 1440.
     */
    private fun initBorders() {
        val photoSize = CameraConfig.getOutputPhotoSize()
        if (photoSize.width == 0) return // keep the aspect ratio of the view finder
        val photoAspectRatio = photoSize.width.toFloat() / photoSize.height
        val containerLayout = container.layoutParams

        if (container.measuredHeight.toFloat() / container.measuredWidth < photoAspectRatio) {
            containerLayout.width = (container.measuredHeight / photoAspectRatio).toInt()
        } else {
            containerLayout.height = (container.measuredWidth * photoAspectRatio).toInt()
        }
    }

    /**
     * When permission is missing, the camera starts later from onRequestPermissionsResult.
     */
    private fun requestPermissionsAndStartCamera() {
        // Request camera permissions
        if (allPermissionsGranted()) {
            // Wait for the views to be properly laid out
            viewFinder.post { startCamera() }
        } else {
            ActivityCompat.requestPermissions(
                this, REQUIRED_PERMISSIONS, REQUEST_CODE_PERMISSIONS
            )
        }
    }

    /**
     * All four overlays are hidden first, and only slots 0–3 (left, right, top, bottom) with a
     * non-null, non-empty URI are shown again. All four then share the model's alpha.
     */
    private fun initPreviewImages(imageHeight: Float) {
        // init preview images
        val previewViews = arrayOf(
            binding.leftPreviewImage,
            binding.rightPreviewImage,
            binding.topPreviewPicture,
            binding.bottomPreviewPicture
        )
        initVisibility(View.GONE, *previewViews)


        model.preview.previews[0]?.let { initPreview(it, binding.leftPreviewImage, imageHeight) }
        model.preview.previews[1]?.let { initPreview(it, binding.rightPreviewImage, imageHeight) }

        model.preview.previews[2]?.let { initPreview(it, binding.topPreviewPicture, imageHeight) }
        model.preview.previews[3]?.let {
            initPreview(it, binding.bottomPreviewPicture, imageHeight)
        }

        val alpha = model.alpha
        val previewImages = arrayOf(
            binding.leftPreviewImage,
            binding.rightPreviewImage,
            binding.topPreviewPicture,
            binding.bottomPreviewPicture
        )

        initImageAlpha(alpha, *previewImages)

        binding.gridGuideline.layoutParams.height =
            imageHeight.toInt()
    }

    /**
     * Orientation is locked on every resume and released in onPause. Sensor listening is paired
     * the same way, only while analysis is enabled.
     */
    override fun onResume() {
        super.onResume()
        lockOrientationHelper.lockOrientation(this) // forces orientation to be portrait
        if (model.photoAnalysisEnable)
            sensorHelper.registerListener()
    }


    /**
     * percentage[1] and percentage[3] are insets from the end and bottom, so they are subtracted
     * from 1. For example, a right value of 0.25 places the end guideline at 0.75.
     */
    private fun initViewPercentage(previewRatio: Float, imageHeight: Float) {
        // init left and right previewPercentage
        binding.guidelineStart.setGuidelinePercent(model.percentage[0])
        binding.guidelineEnd.setGuidelinePercent(1 - model.percentage[1])

        // init top and down previewPercentage
        binding.guidelineTop.setGuidelinePercent(
            verticalPreviewCalculation(
                model.percentage[2], previewRatio, imageHeight
            )
        )
        binding.guidelineBottom.setGuidelinePercent(
            1 - verticalPreviewCalculation(
                model.percentage[3], previewRatio, imageHeight
            )
        )
    }

    private fun initImageAlpha(alpha: Float, vararg view: ImageView) {
        for (image in view) {
            image.alpha = alpha
        }
    }

    private fun initVisibility(visibility: Int, vararg view: View) {
        for (image in view) {
            image.visibility = visibility
        }
    }

    /**
     * Turns a fraction of the image height into a fraction of the view finder height, plus the top
     * offset. With an offset of 0, an image height of 1600, a value of 0.2 and a view finder
     * height of 1600, the result is 0.2.
     */
    private fun verticalPreviewCalculation(
        percentGuideLine: Float, cameraPreviewParts: Float, imageHeight: Float
    ): Float {
        return cameraPreviewParts + (imageHeight * percentGuideLine) / viewFinderHeight
    }

    /**
     * An empty URI string leaves the overlay hidden. Otherwise the overlay is sized to the full
     * view finder width and the image height, and Glide loads the picture fit-centred.
     */
    private fun initPreview(photoPath: Uri, previewImage: ImageView, imageHeight: Float) {
        if (photoPath.toString().isNotEmpty()) {
            previewImage.requestLayout()
            previewImage.layoutParams.height = imageHeight.toInt()
            previewImage.layoutParams.width = viewFinderWidth
            previewImage.visibility = View.VISIBLE
            Glide.with(this).load(photoPath).fitCenter().into(previewImage)
        }
    }

    /**
     * Posting again defers the work until the view finder is attached, so display is available for
     * the display id and for the rotation read in bindCameraUseCases.
     */
    private fun startCamera() {
        // This is the CameraX PreviewFrame view where the camera will be rendered
        viewFinder.post {
            // Keep track of the display in which this view is attached
            displayId = viewFinder.display.displayId
            // Build UI controls
            updateCameraUi()
            // Bind use cases
            bindCameraUseCases()
        }
    }

    /**
     * The capture click proceeds only when analysis is off, or when it is on and the angle view
     * exists and reports good angles. The isInitialized check keeps the lateinit anglesView from
     * being read before assignment.
     */
    private fun updateCameraUi() {

        // Remove previous camera_management UI if any
        val controlExists = container.findViewById<ConstraintLayout?>(R.id.container)
        if (controlExists != null) {
            container.removeView(controlExists)
        }


        // Set up the camera_management controls
        binding.captureButton.setOnClickListener {
            // Create output options object which contains file + metadata
            if (model.photoAnalysisEnable && ::anglesView.isInitialized && anglesView.isGoodAngles || !model.photoAnalysisEnable) {
                binding.captureButton.isEnabled = false // disable clicking on Capture button when taking picture
                backPressedEnabled = false // disable onBackPressed when saving photo
                runClickAnimation()
                // Without a bound ImageCapture, or when the save helper yields no name or options,
                // the button stays disabled and back stays blocked until another path re-enables
                // them.
                imageCapture?.let { it ->
                    val (photoName, outputOptions) = prepareOutputOptions()
                    outputOptions?.let { val1 ->
                        photoName?.let { val2 ->
                            takePicture(it, val1, val2)
                        }
                    }
                }
            }

        }
    }

    /**
     * Brief capture feedback on the frame; ArgbEvaluator interpolates each color channel rather
     * than the raw int value.
     */
    private fun runClickAnimation() {
        val colorAnimation = ObjectAnimator.ofObject(
            binding.frame, "backgroundColor",
            ArgbEvaluator(), -0x1000000, 0x00000000
        )
        colorAnimation.start()

    }

    /**
     * Swallowing the back key while a capture is being saved keeps the activity alive until the
     * photo is handled.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && !backPressedEnabled) // disable onBackPressed when saving photo
            return true // action handled
        return super.onKeyDown(keyCode, event)
    }

    /**
     * The callbacks run on cameraExecutor, not the main thread, so view changes inside them go
     * through runOnUiThread.
     */
    private fun takePicture(
        imageCapture: ImageCapture,
        outputOptions: ImageCapture.OutputFileOptions,
        nameFile: String
    ) {


        // Setup image capture listener which is triggered after photo has been taken
        imageCapture.takePicture(
            outputOptions,
            cameraExecutor,
            object : ImageCapture.OnImageSavedCallback {
                override fun onError(exc: ImageCaptureException) {
                    runOnUiThread {
                        binding.captureButton.isEnabled =
                            true // enable clicking on Capture button when error is occurred
                    }
                    // Re-enabling back together with the button lets the user retry or leave after
                    // a failed capture.
                    backPressedEnabled = true // enable onBackPressed when error is occurred
                    Log.e("cameraX", "Photo capture failed: ${exc.message}", exc)
                }

                // If MediaStore returns no saved URI, nothing further happens after the save.
                override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                    output.savedUri?.let { photoFile ->
                        Log.d("cameraX", "Photo capture succeeded: $photoFile")
                        Log.d(
                            "cameraX",
                            "Photo capture succeeded: ${photoFile.path} + ${photoFile.toString()}"
                        )

                        // Grants this app's own package read and write access to the new
                        // MediaStore URI before it is passed on.
                        grantUriPermission(
                            this@PhotoCameraActivity.packageName,
                            photoFile,
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION or Intent.FLAG_GRANT_READ_URI_PERMISSION
                        )
                        onImageSaved(photoFile, nameFile)
                    }
                }
            })
    }

    /**
     * Stores the URI and name in the view model first, because both the crop path and the direct
     * path read them from there.
     */
    fun onImageSaved(photoFile: Uri, nameFile: String) {
        viewModel.mPhotoUri = photoFile
        viewModel.mPhotoName = nameFile
        // The preference value is cast to Boolean, and a non-Boolean value throws here. True
        // routes the photo through ImageCropActivity, which answers in onActivityResult.
        if (UserPrefs.getObj().VIEWING_PHOTOS_BEFORE_SAVING.get() as Boolean) {
            val intent = Intent(this, ImageCropActivity::class.java)
            intent.putExtra("photo_result", viewModel.mPhotoUri)
            intent.putExtra("PHOTO_NAME", viewModel.mPhotoName)
            startActivityForResult(intent, CROP_IMAGE_CODE)
        } else {
            sendCheckQuality()
        }
    }

    /**
     * Registers the photo with the save helper, returns the result to the caller, finishes, then
     * asks for an image quality check on the saved content id. The id is null when there is no
     * save helper. mPhotoUri must already be set, since it is force-unwrapped.
     */
    private fun sendCheckQuality() {
        val fileModel = saveHelper?.saveFileData(viewModel.mPhotoName,
            viewModel.mPhotoUri,
            model.preview.position.toAndroidPair(),
            "jpg")
        setResultIntent(PhotoResult(model.preview.position.run { Pair(first, second) },
            viewModel.mPhotoUri!!))
        finish()
        IrAppHelper.checkImageQuality(this, fileModel?.contentFileId)
    }

    /**
     * Returns the display name from the save helper together with MediaStore output options, or
     * both as null when the helper is absent. The file is placed in a per-day Pictures subfolder
     * built from the yyyyMMdd pattern.
     */
    private fun prepareOutputOptions(): Pair<String?, ImageCapture.OutputFileOptions?> {
        val photoName = saveHelper?.getFileName()
        val fileName = saveHelper?.getFileName(photoName, "", "jpg")
        var outputOptions: ImageCapture.OutputFileOptions? = null
        fileName?.let { name ->
            val contentValues = ContentValues().apply {
                put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                put(MediaStore.MediaColumns.MIME_TYPE, "image/*")
                // Android Q and later place the file through RELATIVE_PATH. Older versions need an
                // absolute DATA path, so the directory is created first with mkdir, which makes
                // only the last path level.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    put(
                        MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES +
                                "/" + SimpleDateFormat(
                            "yyyyMMdd", Locale.getDefault(Locale.Category.FORMAT)
                        ).format(Date())
                    )
                } else {
                    val storageDir: File = Environment.getExternalStorageDirectory()
                    val directoryPath =
                        storageDir.path + "/" + Environment.DIRECTORY_PICTURES + "/" + SimpleDateFormat(
                            "yyyyMMdd", Locale.getDefault()
                        ).format(Date())
                    File(directoryPath).mkdir()
                    put(MediaStore.Images.ImageColumns.DATA, "$directoryPath/$name")
                }
            }
            // Create output options object which contains file + metadata
            outputOptions = ImageCapture.OutputFileOptions.Builder(
                contentResolver, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues
            ).build()
        }
        return Pair(photoName, outputOptions)
    }

    /**
     * The rotation is read on the calling thread, then the provider future completes on the main
     * executor. There the use cases are rebuilt, all previous bindings are dropped, and the new
     * ones are bound to this activity's lifecycle.
     */
    private fun bindCameraUseCases() {
        val rotation = viewFinder.display.rotation

        // CameraProvider
        val cameraSelector = CameraSelector.Builder().requireLensFacing(lensFacing).build()
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener({
            val cameraProvider = cameraProviderFuture.get()

            initPreview(rotation)
            initImageCapture(rotation)

            // Must unbind the use-cases before rebinding them
            cameraProvider.unbindAll()

            // A binding failure is only logged, which leaves camera unassigned and the zoom
            // controls unset.
            try {
                // A variable number of use-cases can be passed here -
                // camera provides access to CameraControl & CameraInfo
                camera = cameraProvider.bindToLifecycle(
                    this, cameraSelector, preview!!, imageCapture!!
                )
                // Zoom wiring needs the bound camera, so it follows bindToLifecycle.
                setZoomListeners()
                // Attach the viewfinder's surface provider to preview use case
                preview?.setSurfaceProvider(viewFinder.surfaceProvider)
            } catch (exc: Exception) {
                Log.e("CameraX", "Use case binding failed", exc)
            }
        }, ContextCompat.getMainExecutor(this))
    }

    /**
     * A photo width of 0 means no output size is configured, and capture then follows the view
     * finder's nearest standard aspect ratio. Otherwise capture targets the configured resolution.
     */
    private fun initImageCapture(rotation: Int) {
        val photoSize = CameraConfig.getOutputPhotoSize()
        imageCapture =
            if (photoSize.width == 0) { // capture with the aspect ratio of the view finder
                ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setTargetAspectRatio(
                        aspectRatio(
                            viewFinderWidth, viewFinderHeight
                        )
                    )
                    .setTargetRotation(rotation) // set the capture rotation
                    .build()
            } else { // capture in the configured output resolution
                ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setTargetResolution(calculateTargetResolution())
                    .setTargetRotation(rotation).build()
            }
    }

    /**
     * Mirrors initImageCapture, so that preview and capture use the same sizing rule.
     */
    private fun initPreview(rotation: Int) {
        val photoSize = CameraConfig.getOutputPhotoSize()
        preview =
            if (photoSize.width == 0) { // build camera preview with the aspect ratio of the view finder
                Preview.Builder().setTargetAspectRatio(
                    aspectRatio(
                        viewFinderWidth, viewFinderHeight
                    )
                ).setTargetRotation(rotation).build()
            } else { // build camera preview in the configured output resolution
                Preview.Builder().setTargetResolution(calculateTargetResolution())
                    .setTargetRotation(rotation).build()
            }
    }

    /**
     * Swaps the configured size for portrait, for example 4000×3000 becomes Size(3000, 4000).
     */
    private fun calculateTargetResolution(): Size {
        val photoSize = CameraConfig.getOutputPhotoSize()
        val targetWidth = photoSize.height // in reverse order because we keep portrait orientation
        val targetHeight = photoSize.width
        return Size(targetWidth, targetHeight)
    }

    /**
     * Long side over short side, matched to the nearer of 4:3 and 16:9. For example, 1080×1920
     * gives 1.78, which picks 16:9, while 1080×1440 gives 1.33, which picks 4:3. A tie goes to
     * 4:3.
     */
    private fun aspectRatio(width: Int, height: Int): Int {
        val previewRatio = max(width, height).toDouble() / min(width, height)
        if (abs(previewRatio - RATIO_4_3_VALUE) <= abs(previewRatio - RATIO_16_9_VALUE)) {
            return AspectRatio.RATIO_4_3
        }
        return AspectRatio.RATIO_16_9
    }

    /**
     * The orientation lock is released before super.onPause, and sensor listening stops only when
     * it was started.
     */
    override fun onPause() {
        lockOrientationHelper.unlockOrientation(this) // revert to default orientation
        super.onPause()
        if (model.photoAnalysisEnable)
            sensorHelper.unregisterListener()
    }

    /**
     * Shuts down the executor that capture callbacks run on.
     */
    override fun onDestroy() {
        super.onDestroy()
        cameraExecutor.shutdown()
    }

    /**
     * Starts the camera once permission is granted. On denial it shows a toast, returns OK with an
     * empty intent and finishes.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            if (allPermissionsGranted()) {
                // Wait for the views to be properly laid out
                viewFinder.post { startCamera() }
            } else {
                Toast.makeText(this, "Permissions not granted by the user.", Toast.LENGTH_SHORT)
                    .show()
                setResult(RESULT_OK, Intent())
                finish()
            }
        }
    }

    /**
     * Stamps the shared metaData with the current time and the device model just before it is
     * placed in the result.
     */
    private fun fillMetaData(metaData: MetaData) {
        metaData.setTime(System.currentTimeMillis()).setCameraModel(Build.MODEL)
    }

    /**
     * Packs the photo result, the save helper's recently saved files (null without a helper) and
     * the metadata under the keys the caller reads.
     */
    private fun setResultIntent(photoModel: PhotoResult) {
        fillMetaData(metaData)
        val result = Intent()
        result.putExtra(PHOTO_RESULT, photoModel)
        result.putParcelableArrayListExtra(
            "ContentFragment.BUNDLE_RECENTLY_SAVED_FILES", saveHelper?.recentlySavedFiles
        )
        result.putExtra("ContentFragment.BUNDLE_META_DATA", metaData)
        setResult(RESULT_OK, result)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        setResult(RESULT_CANCELED)
    }

    private fun allPermissionsGranted() = REQUIRED_PERMISSIONS.all {
        ContextCompat.checkSelfPermission(baseContext, it) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Only user drags change zoom, mapping progress 0..100 to linear zoom, so 50 gives 0.5.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser) return
        val setZoom: Float = progress.toFloat() / 100
        camera.cameraControl.setLinearZoom(setZoom)
    }

    override fun onStartTrackingTouch(p0: SeekBar?) {}

    override fun onStopTrackingTouch(p0: SeekBar?) {}


    /**
     * Intent extra keys read in initBundle.
     */
    companion object {
        private const val BUNDLE_CAMERA_PREVIEW = "camera_preview"
        private const val BUNDLE_SAVE_HELPER = "BUNDLE_SAVE_HELPER"
    }

}
