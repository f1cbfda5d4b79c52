/*
 * Drives the legacy android.hardware.Camera API. It opens the camera with id mCameraId, shows a
 * CameraPreview in its layout and, for each shot, saves the picture bytes, sets the activity
 * result, notifies the host activity and restarts the preview. Capture is a small state machine:
 * capturePhoto sets CAPTURING and requests autofocus, onAutoFocus then moves to PRE_CAPTURE and
 * calls performCapture. Cameras without auto focus capture at once. onResume opens or resumes the
 * camera, onPause stops the preview, and onDetach releases the camera and the host listener. The
 * host activity must implement OnInternalEventListener.
 */
package com.solroren.sw.module.content.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.solroren.sw.module.content.FileSaveHelper;
import com.solroren.sw.module.content.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.UUID;

public class CameraOldFragment extends BaseCameraHolder implements ICameraControl, Camera.AutoFocusCallback {

    /**
     * Capture states. Only CAPTURING makes onAutoFocus take a picture, so focus callbacks started
     * by mTryFocus, or arriving after a capture, do nothing.
     */
    private static final int CAPTURE_MODE_WAIT = 0;
    private static final int CAPTURE_MODE_PRE_CAPTURE = 1;
    private static final int CAPTURE_MODE_CAPTURING = 2;

    protected static final String PREF_CAMERA = "PREF_CAMERA";
    protected static final String PREF_CAMERA_PREV_CAMERA_ID = "PREF_CAMERA_PREV_CAMERA_ID";

    private Handler mHandler;
    private CameraPreview mPreview;
    private ViewGroup mScreen;
    private Camera mCamera;
    /**
     * The directory used when no FileSaveHelper was passed; pictures are then written here under
     * random names.
     */
    private String mDirPath;
    private FileSaveHelper mSaveHelper;
    private boolean mHasAutoFocus;
    private int mCameraType;
    /**
     * CameraInfo for the current camera; rotationChanged reads its facing and orientation.
     */
    private Camera.CameraInfo mInfo;

    //common
    private SharedPreferences mSharedPreferences;
    /**
     * A parameters snapshot taken when the camera was opened or switched.
     */
    private Camera.Parameters mParameters;
    /**
     * The host activity, set in onAttach and cleared in onDetach, so callbacks that arrive after
     * detach must not rely on it.
     */
    private OnInternalEventListener mEventListener;

    private int mState = CAPTURE_MODE_WAIT;

    /**
     * Writes the bytes to mDirPath, creating the directory if needed. It returns null on any I/O
     * failure and closes the stream in every case.
     */
    private File writeFile(byte[] data, String fileName) {
        FileOutputStream out = null;
        File dir = new File(mDirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        File file = new File(dir, fileName);
        try {
            file.createNewFile();
            out = new FileOutputStream(file);
            out.write(data, 0, data.length);
        } catch (FileNotFoundException e) {
            return null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException ignored) {
            }
        }

        return file;
    }

    private String getFileName(String extension) {
        // A random UUID keeps fallback file names from colliding.
        return UUID.randomUUID().toString() + "." + extension;
    }

    private String getExtensionForImage(int pictureFormat) {
        // Format 256 gets the jpg extension; every other format gets the generic img extension.
        switch (pictureFormat) {
            case 256:
                return "jpg";
            default:
                return "img";
        }
    }

    /**
     * When auto focus exists, it is applied now and each capture waits for a focus result;
     * otherwise capture is immediate.
     */
    private void checkAutoFocusSupport() {
        List<String> modes = mCamera.getParameters().getSupportedFocusModes();
        if (modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
            mHasAutoFocus = true;
            applyFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
        } else {
            mHasAutoFocus = false;
        }
    }

    private void applyFocusMode(String mode) {
        // Reads fresh parameters from the camera and writes them back, so other settings are kept
        // and the mode takes effect only after setParameters.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFocusMode(mode);
        mCamera.setParameters(parameters);
    }

    @Override
    public int getTotalCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void capturePhoto() {
        lockFocus();
    }

    private void lockFocus() {
        // Cancels any pending focus, such as one from mTryFocus, and re-applies AUTO because
        // restartCamera may have switched to continuous-picture mode. The picture is taken from
        // onAutoFocus.
        if (mHasAutoFocus) {
            mState = CAPTURE_MODE_CAPTURING;
            mCamera.cancelAutoFocus();
            applyFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            mCamera.autoFocus(this);
        } else {
            performCapture();
        }
    }

    private void performCapture() {
        Camera.Parameters parameters = mCamera.getParameters();
        // The host's rotation goes through getAngle to become the JPEG rotation. Only the JPEG
        // callback mPicture is passed.
        int angle = getAngle(mEventListener.getRotateAngle());
        parameters.setRotation(angle);
        mCamera.setParameters(parameters);
        mCamera.takePicture(null, null, mPicture);
    }

    private void setResultIntent() {
        fillMetaData(mMetaData, mSaveHelper);

        Intent returnIntent = new Intent();
        // The result is set again after every shot, so it always carries the helper's full list of
        // recently saved files together with the latest metadata.
        returnIntent.putParcelableArrayListExtra("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES", mSaveHelper.getRecentlySavedFiles());
        returnIntent.putExtra("ContentFragment.BUNDLE_META_DATA", mMetaData);

        getActivity().setResult(Activity.RESULT_OK, returnIntent);
    }

    private Runnable mTryFocus = new Runnable() {
        @Override
        public void run() {
            // Runs one second after the camera opens. Its focus result reaches onAutoFocus, which
            // ignores it unless a capture is waiting.
            if (mCamera != null) {
                if (mHasAutoFocus) {
                    mCamera.autoFocus(CameraOldFragment.this);
                }
            }
        }
    };

    private Camera.PictureCallback mPicture = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            if (mPhotoAnalysisEnabled){
                checkPhotoOnSettings(data);
            }
            String extension = getExtensionForImage(mCamera.getParameters().getPictureFormat());

            File photoFile;
            ResizeManager.FileSpec fileSpec = null;
            if (null != mSaveHelper) {
                photoFile = mSaveHelper.saveImageFile(data, extension, "");
                if (photoFile != null) {
                    // A resize spec exists only when the helper saved the file. In the fallback
                    // path, or on a failed save, fileSpec stays null and is still pushed to the
                    // listener.
                    fileSpec = new ResizeManager.FileSpec(mSaveHelper.getLastFileId(), photoFile.getAbsolutePath());
                }
            } else {
                String flName = getFileName(extension);
                photoFile = writeFile(data, flName);
            }

            if (null != mSaveHelper) {
                setResultIntent();
            }
            // External event listener
            if (mEventListener != null) {
                mEventListener.onMadePhoto();
                mEventListener.onGetPhoto(photoFile);
                mEventListener.pushToResize(fileSpec);
            }

            //restart preview
            restartCamera();
        }
    };

    @Override
    public void restartCamera() {
        if (mCamera != null) {
            if (mHasAutoFocus) {
                mCamera.cancelAutoFocus();
            }
            // Continuous-picture focus is used between shots when supported; lockFocus switches
            // back to AUTO for the next capture.
            if (mCamera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                applyFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.stopPreview();
            mCamera.startPreview();
        }
    }

    @Override
    public void switchCamera() {
        int totalCameras = getTotalCameras();

        //stop
        mCamera.startPreview();
        mCamera.release();

        // Cycles through camera ids and wraps to 0; with two cameras, 0 becomes 1 and 1 becomes 0.
        mCameraId++;
        mCameraId = mCameraId >= totalCameras ? 0 : mCameraId;

        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, cameraInfo);

        // Updates the mounting angle so getAngle rotates pictures correctly for the new camera.
        mAdditionalAngle = cameraInfo.orientation;
        mCamera = Camera.open(mCameraId);
        mParameters = mCamera.getParameters();
        checkAutoFocusSupport();

        fetchCameraSpec();

        //restart
        mScreen.removeAllViews();
        prepareCameraPreview();
    }

    @Override
    public void rotationChanged(int angle) {
        if (angle == OrientationEventListener.ORIENTATION_UNKNOWN){
            return;
        }
        // Rounds to the nearest multiple of 90, for example 44 becomes 0, 100 becomes 90 and 350
        // becomes 360.
        angle = ((angle + 45) / 90) * 90;
        int rotation = 0;
        // Front cameras subtract and back cameras add. For example, a front camera at 270 with
        // angle 90 gives 180, and a back camera at 90 with angle 360 gives 90.
        if (mInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT)
            rotation = (mInfo.orientation - angle + 360) % 360;
        else
            rotation = (mInfo.orientation + angle) % 360;
        // Changes only the cached mParameters object; nothing here passes it to setParameters.
        mParameters.setRotation(rotation);
    }

    private void prepareCameraPreview() {
        mPreview = new CameraPreview(getActivity(), mCamera, mCameraType, mInfo, this);
        mScreen.addView(mPreview);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSharedPreferences = getActivity().getSharedPreferences(PREF_CAMERA, Context.MODE_PRIVATE);
        // The stored id defaults to the current mCameraId, which is 0 on first use.
        mCameraId = mSharedPreferences.getInt(PREF_CAMERA_PREV_CAMERA_ID, mCameraId);

        Bundle args = getArguments();
        // BUNDLE_MODE holds the fallback directory path and defaults to the public Downloads
        // directory. getArguments must not be null.
        mDirPath = args.getString("BUNDLE_MODE",
                Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
        mSaveHelper = args.getParcelable("BUNDLE_SAVE_HELPER");
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, cameraInfo);

        mAdditionalAngle = cameraInfo.orientation;
        mInfo = cameraInfo;
        mHandler = new Handler();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement
        // OnInternalEventListener.
        mEventListener = (OnInternalEventListener) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mScreen = (ViewGroup) inflater.inflate(R.layout.fragment_camera_old, container, false);
        return mScreen;
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first resume there is no preview yet: open, read the camera spec, set focus, schedule
        // the first focus and build the preview. If the camera cannot be opened, the
        // RuntimeException is reported through onCameraFailed.
        if (mPreview == null) {
            try {
                mCamera = Camera.open(mCameraId);
                mParameters = mCamera.getParameters();

                fetchCameraSpec();
                checkAutoFocusSupport();

                tryAutofocus();

                mCamera.lock();
                prepareCameraPreview();
            } catch (RuntimeException e) {
                mEventListener.onCameraFailed();
            }
        } else {
            //err
            if (mCamera == null) {
                mCamera = Camera.open(mCameraId);
                mParameters = mCamera.getParameters();

                checkAutoFocusSupport();
                tryAutofocus();

                mCamera.startPreview();
            } else { //reattach, etc
                // The camera is still open: rebuild the preview if its surface was destroyed,
                // otherwise just restart it.
                if (mPreview.isDestroy()) {
                    mScreen.removeAllViews();
                    prepareCameraPreview();
                } else {
                    mCamera.startPreview();
                }
            }
        }
    }

    private void tryAutofocus() {
        // Delays the first focus by 1000 ms after opening the camera.
        mHandler.postDelayed(mTryFocus, 1000L);
    }

    private void fetchCameraSpec() {
        mInfo = new Camera.CameraInfo();
        Camera.getCameraInfo(mCameraId, mInfo);
        // mCameraType is the facing value that CameraPreview receives.
        mCameraType = mInfo.facing;
    }

    @Override
    public void onPause() {
        if (mCamera != null) {
            // Only the preview stops here; the camera stays open until onDetach.
            mCamera.stopPreview();
        }
        super.onPause();
    }

    @Override
    public void onDetach() {
        if (mCamera != null) {
            // Releases the camera so other apps can use it; the null assignment makes a later
            // onResume reopen it.
            mCamera.release();
        }
        mCamera = null;
        mEventListener = null;
        super.onDetach();
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        switch (mState) {
            case CAPTURE_MODE_CAPTURING:
                mState = CAPTURE_MODE_PRE_CAPTURE;
                performCapture();
                break;
        }
    }
}
