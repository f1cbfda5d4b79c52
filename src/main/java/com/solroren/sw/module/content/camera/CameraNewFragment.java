/*
 * Drives one camera2 device through its life. onResume starts a background HandlerThread, and the
 * selected camera is opened once the TextureView has a surface. The open callback stores the
 * device and builds a session with two outputs, the preview surface and a JPEG ImageReader, then
 * starts the repeating preview. capturePhoto stops the preview and sends one still request. The
 * reader copies the bytes on the background thread, and onPictureTaken handles them on the main
 * thread and restarts the preview. onPause closes the session, device and reader before stopping
 * the thread, and failures reach the host through onCameraFailed, posted to the main thread.
 */
package com.solroren.sw.module.content.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.sw.module.content.FileSaveHelper;
import com.solroren.sw.module.content.databinding.FragmentCameraNewBinding;
import com.solroren.sw.module.content.databinding.FragmentCameraNewTabletBinding;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

/**
 * Fragment for the camera2 API. It opens a camera (the back one first), shows its preview on an
 * AutoFitTextureView and takes JPEG shots through an ImageReader. Each shot is saved through the
 * FileSaveHelper, the activity result is set, and the host is told through
 * OnInternalEventListener, as CameraOldFragment does for the old API.
 */
public class CameraNewFragment extends BaseCameraHolder implements ICameraControl {

    /**
     * The reader holds at most two images at once. The listener closes each image after copying
     * it, so the queue does not fill.
     */
    private static final int MAX_IMAGES = 2;
    /**
     * Used when a camera names no JPEG size.
     */
    private static final Size DEFAULT_PICTURE_SIZE = new Size(1920, 1080);

    private AutoFitTextureView mTextureView;
    private FileSaveHelper mSaveHelper;
    private String mPhotoFileSuffix;
    private OnInternalEventListener mEventListener;

    private CameraManager mCameraManager;
    /**
     * Stays empty when the id list cannot be read. openCamera then reports a failure instead of
     * indexing into it.
     */
    private String[] mCameraIds = new String[0];
    private CameraDevice mCameraDevice;
    /**
     * Id of the camera being opened, or null when no open is awaited.
     */
    private volatile String mOpeningCameraId;
    private CameraCaptureSession mCaptureSession;
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private ImageReader mImageReader;
    private Size mPictureSize = DEFAULT_PICTURE_SIZE;
    /**
     * Camera callbacks and the reader listener run on this thread. It exists only between onResume
     * and onPause.
     */
    private HandlerThread mBackgroundThread;
    private Handler mBackgroundHandler;
    /**
     * Carries results from the background thread to the UI thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(@NonNull SurfaceTexture texture, int width, int height) {
            // The preview session needs the SurfaceTexture, so the camera opens only once it
            // exists. onResume installs this listener when the view is not yet available.
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture texture, int width, int height) {
        }

        @Override
        public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture texture) {
            // Returning true lets the TextureView release the SurfaceTexture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(@NonNull SurfaceTexture texture) {
        }
    };

    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(@NonNull CameraDevice cameraDevice) {
            // Shares the fragment lock with closeCamera. A close therefore cannot clear
            // mOpeningCameraId between this check and storing the device.
            synchronized (CameraNewFragment.this) {
                // A device that is no longer awaited, after a close or a switch, is closed at once
                // instead of being kept.
                if (!cameraDevice.getId().equals(mOpeningCameraId)) {
                    cameraDevice.close();
                    return;
                }
                mOpeningCameraId = null;
                mCameraDevice = cameraDevice;
            }
            // Runs outside the lock, still on the background handler thread.
            createPreviewSession();
        }

        @Override
        public void onDisconnected(@NonNull CameraDevice cameraDevice) {
            // On a disconnect the device is released, but the host is not told, unlike onError
            // below.
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(@NonNull CameraDevice cameraDevice, int error) {
            cameraDevice.close();
            mCameraDevice = null;
            // Posted to the main thread, because this callback runs on the background thread.
            notifyCameraFailed();
        }
    };

    /**
     * The JPEG bytes of a shot are read on the background thread and handed to the main thread.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = reader -> {
        // acquireNextImage returns null when no new image is queued.
        Image image = reader.acquireNextImage();
        if (image == null) {
            return;
        }
        byte[] data;
        try {
            // A JPEG image has a single plane holding the whole compressed file.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            data = new byte[buffer.remaining()];
            buffer.get(data);
        } finally {
            // Closing in finally returns the image to the reader even if copying throws, keeping
            // within MAX_IMAGES.
            image.close();
        }
        // The copied array stays valid after the Image is closed, so it can be handed to the main
        // thread.
        mMainHandler.post(() -> onPictureTaken(data));
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are required, and a fragment created without them throws here. A missing
        // helper leaves mSaveHelper null; shots are then reported but not saved, and no result is
        // set.
        Bundle args = requireArguments();
        mSaveHelper = args.getParcelable("BUNDLE_SAVE_HELPER");
        // The suffix defaults to an empty string.
        mPhotoFileSuffix = args.getString(CameraScreen.BUNDLE_PHOTO_FILE_SUFFIX, "");
        mCameraManager = (CameraManager) requireActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            mCameraIds = mCameraManager.getCameraIdList();
        } catch (CameraAccessException e) {
            // If the camera list cannot be read, the fragment acts as if there are no cameras.
            mCameraIds = new String[0];
        }
        // The back camera comes first.
        for (int i = 0; i < mCameraIds.length; i++) {
            // If no back camera is found, mCameraId keeps its earlier value.
            if (getLensFacing(mCameraIds[i]) == CameraCharacteristics.LENS_FACING_BACK) {
                mCameraId = i;
                break;
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnInternalEventListener.
        mEventListener = (OnInternalEventListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both layouts provide the preview view, but only the phone layout's shot button is
        // hidden.
        if (mIsTablet) {
            FragmentCameraNewTabletBinding binding = FragmentCameraNewTabletBinding.inflate(inflater, container, false);
            mTextureView = binding.cameraPreview;
            return binding.getRoot();
        }
        FragmentCameraNewBinding binding = FragmentCameraNewBinding.inflate(inflater, container, false);
        mTextureView = binding.cameraPreview;
        // The host screen's own button takes the shots.
        binding.cameraMakePhoto.setVisibility(View.GONE);
        return binding.getRoot();
    }

    @Override
    public void onResume() {
        super.onResume();
        startBackgroundThread();
        // When the view survived a pause, its surface may already exist and the listener would not
        // fire again, so the camera is opened directly.
        if (mTextureView.isAvailable()) {
            openCamera();
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    @Override
    public void onPause() {
        // The camera is closed before the thread quits. quitSafely still runs the messages already
        // queued.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }

    @Override
    public void onDetach() {
        // Cleared so that callbacks posted to the main thread after detach do nothing.
        mEventListener = null;
        super.onDetach();
    }

    @Override
    public int getTotalCameras() {
        return mCameraIds.length;
    }

    @Override
    public void capturePhoto() {
        // With no device or session yet, while opening or after a close, the request is ignored.
        if (mCameraDevice == null || mCaptureSession == null) {
            return;
        }
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            // Only the reader is a target, so the still frame is not drawn into the preview.
            builder.addTarget(mImageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The host's rotation goes through getAngle to become the JPEG orientation. With no
            // host, ROTATION_0 is used.
            int rotation = mEventListener != null ? mEventListener.getRotateAngle() : Surface.ROTATION_0;
            builder.set(CaptureRequest.JPEG_ORIENTATION, getAngle(rotation));
            // The preview stops during the still capture. onPictureTaken starts it again through
            // restartCamera.
            mCaptureSession.stopRepeating();
            // The callback is empty because the picture arrives through the ImageReader listener
            // instead.
            mCaptureSession.capture(builder.build(), new CameraCaptureSession.CaptureCallback() {
            }, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            notifyCameraFailed();
        }
    }

    /**
     * A shot came from the camera: it is saved, the result is set and the host is told. The
     * preview then runs again for the next shot.
     */
    void onPictureTaken(byte[] data) {
        if (mPhotoAnalysisEnabled) {
            checkPhotoOnSettings(data);
        }
        File photoFile = null;
        ResizeManager.FileSpec fileSpec = null;
        if (mSaveHelper != null) {
            // saveImageFile may return null. fileSpec then stays null, and the host receives null
            // for both the file and the spec.
            photoFile = mSaveHelper.saveImageFile(data, "jpg", mPhotoFileSuffix);
            if (photoFile != null) {
                fileSpec = new ResizeManager.FileSpec(mSaveHelper.getLastFileId(), photoFile.getAbsolutePath());
            }
            // Called after every shot, so each call replaces the activity result with the helper's
            // saved list at that moment.
            setResultIntent();
        }
        if (mEventListener != null) {
            mEventListener.onMadePhoto();
            mEventListener.onGetPhoto(photoFile);
            mEventListener.pushToResize(fileSpec);
        }
        restartCamera();
    }

    private void setResultIntent() {
        fillMetaData(mMetaData, mSaveHelper);
        Intent returnIntent = new Intent();
        returnIntent.putParcelableArrayListExtra("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES", mSaveHelper.getRecentlySavedFiles());
        returnIntent.putExtra("ContentFragment.BUNDLE_META_DATA", mMetaData);
        // Only the last result set before the activity finishes is delivered.
        requireActivity().setResult(Activity.RESULT_OK, returnIntent);
    }

    @Override
    public void restartCamera() {
        // Does nothing until a session exists. onConfigured calls this method to start the first
        // preview.
        if (mCaptureSession != null && mPreviewRequestBuilder != null) {
            try {
                // No capture callback is given, because preview frames need no handling.
                mCaptureSession.setRepeatingRequest(mPreviewRequestBuilder.build(), null, mBackgroundHandler);
            } catch (CameraAccessException | IllegalStateException e) {
                notifyCameraFailed();
            }
        }
    }

    @Override
    public void switchCamera() {
        // With fewer than two cameras there is nothing to switch to.
        if (mCameraIds.length < 2) {
            return;
        }
        closeCamera();
        // Cycles the camera ids, wrapping to 0 after the last.
        mCameraId = mCameraId + 1 >= mCameraIds.length ? 0 : mCameraId + 1;
        // The surface stays alive, so the next camera is opened directly, without waiting for the
        // listener.
        openCamera();
    }

    /**
     * The shot's rotation is taken from the host when the picture is taken, so turning needs no
     * work here.
     */
    @Override
    public void rotationChanged(int angle) {
        if (angle == OrientationEventListener.ORIENTATION_UNKNOWN) {
            return;
        }
    }

    @SuppressLint("MissingPermission")
    private void openCamera() {
        // With no camera ids, a failure is reported and nothing is opened.
        if (mCameraIds.length == 0) {
            notifyCameraFailed();
            return;
        }
        String cameraId = mCameraIds[mCameraId];
        try {
            CameraCharacteristics characteristics = mCameraManager.getCameraCharacteristics(cameraId);
            // SENSOR_ORIENTATION is a clockwise angle in degrees: 0, 90, 180 or 270. 0 is used if
            // it is absent.
            Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
            mAdditionalAngle = sensorOrientation != null ? sensorOrientation : 0;
            mPictureSize = getLargestJpegSize(characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP));
            // A new reader is made on each open. closeCamera closes and clears the reader of the
            // previous open.
            mImageReader = ImageReader.newInstance(mPictureSize.getWidth(), mPictureSize.getHeight(), ImageFormat.JPEG, MAX_IMAGES);
            mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);
            // Width and height are passed swapped, so a 4000 x 3000 picture gives the view a 3:4
            // shape, taller than wide.
            mTextureView.setAspectRatio(mPictureSize.getHeight(), mPictureSize.getWidth());
            // Set before the open call, so that onOpened can match the device it receives against
            // it.
            mOpeningCameraId = cameraId;
            // The permission check is suppressed, and a SecurityException is reported as a camera
            // failure below.
            mCameraManager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException | SecurityException | IllegalArgumentException e) {
            notifyCameraFailed();
        }
    }

    private void createPreviewSession() {
        SurfaceTexture texture = mTextureView.getSurfaceTexture();
        // If the device was closed or the surface is gone by the time this runs, the method ends
        // without a report.
        if (texture == null || mCameraDevice == null) {
            return;
        }
        try {
            // Preview buffers are sized like the JPEG output, matching the ratio given to the
            // view.
            texture.setDefaultBufferSize(mPictureSize.getWidth(), mPictureSize.getHeight());
            Surface surface = new Surface(texture);
            mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewRequestBuilder.addTarget(surface);
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // Every surface a later request targets must be listed when the session is created, so
            // the reader surface is included even though the preview does not use it.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()),
                    new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The camera may have been closed while the session was configuring.
                            // In that case the session is not stored.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mCaptureSession = session;
                            restartCamera();
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            notifyCameraFailed();
                        }
                    }, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            notifyCameraFailed();
        }
    }

    /**
     * Synchronized with onOpened. Clearing mOpeningCameraId first makes a late onOpened close its
     * own device. The session closes before the device, and the reader closes last.
     */
    private synchronized void closeCamera() {
        mOpeningCameraId = null;
        if (mCaptureSession != null) {
            mCaptureSession.close();
            mCaptureSession = null;
        }
        if (mCameraDevice != null) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
    }

    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundThread() {
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    /**
     * Camera callbacks come on the background thread; the host is told on the main thread.
     */
    private void notifyCameraFailed() {
        mMainHandler.post(() -> {
            if (mEventListener != null) {
                mEventListener.onCameraFailed();
            }
        });
    }

    private int getLensFacing(String cameraId) {
        try {
            Integer facing = mCameraManager.getCameraCharacteristics(cameraId).get(CameraCharacteristics.LENS_FACING);
            // -1 means the facing is unknown. It never equals LENS_FACING_BACK, so such a camera
            // is skipped when choosing the first one.
            return facing != null ? facing : -1;
        } catch (CameraAccessException | IllegalArgumentException e) {
            return -1;
        }
    }

    /**
     * Picks the largest size by pixel area, computed as a long so the product cannot overflow an
     * int. For example, 4000 x 3000 (12,000,000) beats 3840 x 2160 (8,294,400). Without a map or
     * any sizes, 1920 x 1080 is used.
     */
    private static Size getLargestJpegSize(@Nullable StreamConfigurationMap map) {
        Size[] sizes = map != null ? map.getOutputSizes(ImageFormat.JPEG) : null;
        if (sizes == null || sizes.length == 0) {
            return DEFAULT_PICTURE_SIZE;
        }
        return Collections.max(Arrays.asList(sizes),
                Comparator.comparingLong(size -> (long) size.getWidth() * size.getHeight()));
    }
}
