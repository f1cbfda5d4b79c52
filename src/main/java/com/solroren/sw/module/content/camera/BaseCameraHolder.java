/*
 * Base fragment for camera screens that, when photo analysis is on, smooths accelerometer readings
 * and every 16 ms turns them into a rotation matrix and orientation angles remapped for the
 * current display rotation. It also turns a display rotation plus the active camera's mounting
 * angle into a picture rotation through getAngle and calcAngle. After a shot, fillMetaData fills
 * MetaData from the EXIF of the last saved file. onCreate decides whether analysis is enabled,
 * onResume registers the sensor listener and starts the timer, and onStop undoes both.
 */
package com.solroren.sw.module.content.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.exifinterface.media.ExifInterface;
import androidx.fragment.app.Fragment;

import com.google.android.material.R;
import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.DeviceInfoHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.content.FileSaveHelper;
import com.solroren.sw.module.content.MetaData;
import com.solroren.sw.module.content.manager.db.DbContentManager;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

abstract public class BaseCameraHolder extends Fragment implements SensorEventListener {

    private static final int ANGLES_DEFINITION_DELAY = 0;
    /**
     * The orientation timer starts immediately and repeats every 16 ms on the Timer's own
     * background thread.
     */
    private static final int ANGLES_DEFINITION_PERIOD = 16;
    //normalized running average low pass filter constant
    private static final float NORMALIZING_ALPHA = 0.15f;
    /**
     * PHOTO_MODE is a list separated by this character, and its first field is the megapixel
     * threshold.
     */
    private static final String SPLIT_FOR_SETTINGS = ";";

    private Sensor mAccelerometerSensor;
    private SensorManager mSensorManager;
    private Timer mAnglesTimer;
    private Snackbar mWarningPhotoAnalysisSnackbar;

    /**
     * The four right angles in ascending order; calcAngle rotates by stepping through this array
     * by index, so the order matters.
     */
    protected int[] mOrientation = {0, 90, 180, 270};
    /**
     * The display rotation read in onResume; the timer uses it to choose the axis remap, so a
     * rotation change while resumed is not seen until the next onResume.
     */
    private int mRotation;
    /**
     * The mounting angle of the open camera. CameraOldFragment sets it from CameraInfo.orientation
     * on open and on switch.
     */
    protected int mAdditionalAngle;
    protected int mCameraId;
    /**
     * Set only in onCreate; while false, no sensor, timer or megapixel threshold is set up.
     */
    protected boolean mPhotoAnalysisEnabled;

    /**
     * The minimum megapixel count taken from PHOTO_MODE; it stays 0 unless photo analysis is
     * enabled.
     */
    private double mSettingMegapixel;
    private String mPhotoSettingsWarning;
    private String mSobelSettingsWarning;
    protected boolean mIsTablet;

    /**
     * rotation matrix
     */
    private float[] mInR = new float[9];
    /**
     * remapped rotation matrix
     */
    private float[] mOutR = new float[9];

    /**
     * Value of Accelerometer
     */
    private float[] mValuesAccel = new float[3];
    /**
     * Value of Magnetic
     */
    private float[] mValuesMagnet = new float[3];
    /**
     * Result
     */
    private float[] mValuesResult = new float[3];

    /**
     * Filled by fillMetaData and sent back with the result intent by subclasses such as
     * CameraOldFragment.
     */
    public final MetaData mMetaData = new MetaData();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsTablet = DeviceInfoHelper.isTablet();
        // All three conditions must hold. Otherwise mSensorManager stays null and
        // mPhotoAnalysisEnabled stays false, which is why onResume checks the flag and onStop
        // checks for null.
        if (DbContentManager.isVisit() &&
                Preferences.getObj().getMMMode().equals(MobileModuleMode.SalesWorks) &&
                UserPrefs.getObj().PHOTO_ANALYSIS.get()) {
            mSensorManager = (SensorManager)
                    Objects.requireNonNull(getActivity()).
                            getSystemService(Context.SENSOR_SERVICE);
            mAccelerometerSensor = Objects.requireNonNull(mSensorManager).
                    getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mPhotoAnalysisEnabled = true;
            // Parses the threshold once, here, so a non-numeric first PHOTO_MODE field throws
            // NumberFormatException out of onCreate.
            prepareForAnalysisPhoto();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The snackbar needs the fragment's view, so it is built here instead of in onCreate. This
        // condition leaves out the visit check that onCreate uses.
        if (Preferences.getObj().getMMMode().equals(MobileModuleMode.SalesWorks) &&
                UserPrefs.getObj().PHOTO_ANALYSIS.get()) {
            mWarningPhotoAnalysisSnackbar = initSnackbar();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mPhotoAnalysisEnabled) {
            mSensorManager.
                    registerListener(this, mAccelerometerSensor, SensorManager.SENSOR_DELAY_NORMAL);
            mRotation = ((WindowManager)
                    Objects.requireNonNull(getActivity()).
                            getSystemService(Context.WINDOW_SERVICE)).
                    getDefaultDisplay().
                    getRotation();
            // A cancelled Timer cannot schedule again. The old timer is cancelled before a new one
            // is made so that two orientation loops never run at once.
            if (mAnglesTimer != null)
                mAnglesTimer.cancel();
            mAnglesTimer = new Timer();
            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    getActualDeviceOrientation();
                }
            };
            mAnglesTimer.schedule(task, ANGLES_DEFINITION_DELAY, ANGLES_DEFINITION_PERIOD);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
        // These exist only when photo analysis was enabled, hence the null checks; the listener
        // and timer from onResume are released here.
        if (mSensorManager != null)
            mSensorManager.unregisterListener(this);
        if (mAnglesTimer != null)
            mAnglesTimer.cancel();
    }

    /**
     * Maps a Surface rotation to a base angle, with the 90 and 180 cases swapped for camera id 0,
     * and then rotates it by the camera mounting angle. For example, ROTATION_90 on camera 0 gives
     * 270; with mAdditionalAngle 90, calcAngle wraps that to 0.
     */
    public int getAngle(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
                return calcAngle(0, mAdditionalAngle);
            case Surface.ROTATION_90:
                return calcAngle(mCameraId == 0 ? 270 : 90, mAdditionalAngle);
            case Surface.ROTATION_180:
                return calcAngle(mCameraId == 0 ? 90 : 270, mAdditionalAngle);
            case Surface.ROTATION_270:
                return calcAngle(180, mAdditionalAngle);
            default:
                return calcAngle(0, mAdditionalAngle);
        }
    }

    /**
     * Finds angle's index in mOrientation and moves forward additionalAngle/90 steps (integer
     * division), wrapping once. For example, angle 180 with additional 270 gives index 2, then 5,
     * wrapped to 1, returning 90. An angle not in the table, or an additional angle under 90,
     * returns angle unchanged.
     */
    public int calcAngle(int angle, int additionalAngle) {
        int index = -1;
        for (int i = 0; i < mOrientation.length; i++) {
            if (mOrientation[i] == angle) {
                index = i;
                break;
            }
        }

        int tmp = additionalAngle / 90;
        if ((index != -1) && (tmp > 0)) {
            tmp = index + tmp;
            if (tmp >= mOrientation.length)
                tmp -= mOrientation.length;
            angle = mOrientation[Math.abs(tmp)];
        }
        return angle;
    }

    @NonNull
    private Snackbar initSnackbar() {
        // getView is non-null here because this is only called from onViewCreated.
        Snackbar snackbar = Snackbar.make(getView(), "", Snackbar.LENGTH_SHORT);

        View view = snackbar.getView();

        TextView txt = view.findViewById(R.id.snackbar_text);
        txt.setTextColor(Color.WHITE);

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.BOTTOM | Gravity.RIGHT;
        view.setLayoutParams(layoutParams);
        return snackbar;
    }

    /**
     * Joins the pending megapixel and Sobel warnings and clears each one so it appears only once.
     * For example, both set gives "photo warning, sobel warning", and neither set shows nothing.
     */
    private void showWarningMessageIfNeed() {
        StringBuilder messageBuilder = new StringBuilder();
        if (mPhotoSettingsWarning != null) {
            messageBuilder.append(mPhotoSettingsWarning);
            mPhotoSettingsWarning = null;
        }
        if (mSobelSettingsWarning != null) {
            createMessageByCondition(mSobelSettingsWarning, messageBuilder);
            mSobelSettingsWarning = null;
        }
        if (messageBuilder.length() > 0) {
            showWarningPhotoAnalysisDialog(String.valueOf(messageBuilder));
        }
    }

    /**
     * Adds a ", " separator only when the builder already holds text.
     */
    private void createMessageByCondition(String message, StringBuilder messageBuilder) {
        if (messageBuilder.length() > 0) {
            messageBuilder.append(", ").append(message);
        } else
            messageBuilder.append(message);
    }

    private void checkPhotoSettings(Bitmap photo) {
        // Rounds the pixel count to the nearest whole megapixel. For example, 2592x1944 is
        // 5,038,848 pixels, which becomes 5, so a threshold of 8 would raise the warning.
        double fileMegapixel = Math.round((photo.getHeight() * photo.getWidth()) / 1000000f);
        if (fileMegapixel < mSettingMegapixel) {
            mPhotoSettingsWarning = getString(com.solroren.sw.module.content.R.string.alert_dialog_problem_with_megapixels);
        }

    }

    /**
     * Empty here so subclasses can override it. CameraOldFragment calls it with the raw picture
     * bytes when photo analysis is enabled.
     */
    protected void checkPhotoOnSettings(byte[] bytes) {
    }

    private void prepareForAnalysisPhoto() {
        // Takes the first field of PHOTO_MODE as a double; for example, a setting of "8;..." gives
        // a threshold of 8.0.
        mSettingMegapixel = Double.parseDouble(UserPrefs.getObj().PHOTO_MODE.get().split(SPLIT_FOR_SETTINGS)[0]);
    }

    private void getActualDeviceOrientation() {
        // Builds the rotation matrix from the smoothed accelerometer array and mValuesMagnet. If
        // getRotationMatrix fails, for example in free fall, mInR keeps its previous contents.
        SensorManager.getRotationMatrix(mInR, null, mValuesAccel, mValuesMagnet);
        int xAxis = SensorManager.AXIS_X;
        int yAxis = SensorManager.AXIS_Y;
        // Remaps the device axes to the screen's current orientation, so the angles written into
        // mValuesResult (azimuth, pitch and roll in radians) are relative to what the user sees.
        switch (mRotation) {
            case Surface.ROTATION_0:
                xAxis = SensorManager.AXIS_X;
                yAxis = SensorManager.AXIS_Y;
                break;
            case Surface.ROTATION_90:
                xAxis = SensorManager.AXIS_Y;
                yAxis = SensorManager.AXIS_MINUS_X;
                break;
            case Surface.ROTATION_180:
                xAxis = SensorManager.AXIS_X;
                yAxis = SensorManager.AXIS_MINUS_Y;
                break;
            case Surface.ROTATION_270:
                xAxis = SensorManager.AXIS_MINUS_Y;
                yAxis = SensorManager.AXIS_X;
                break;

        }
        SensorManager.remapCoordinateSystem(mInR, xAxis, yAxis, mOutR);
        SensorManager.getOrientation(mOutR, mValuesResult);
    }

    private void showWarningPhotoAnalysisDialog(final String message) {
        // Runs the snackbar update on the UI thread, so this can be called from another thread. It
        // relies on the snackbar built in onViewCreated.
        getActivity().runOnUiThread(() -> {
            mWarningPhotoAnalysisSnackbar.setText(message);
            mWarningPhotoAnalysisSnackbar.show();
        });
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            //Copy the obtained data to the array
            mValuesAccel = normalizeAngles(event.values.clone(), mValuesAccel);
        }
    }

    /**
     * An exponential low-pass filter: output = prev + 0.15 * (new - prev). Starting from the
     * all-zero mValuesAccel, a steady reading of 9.8 gives 1.47 after one event and approaches 9.8
     * gradually. The output length is the shorter of the two inputs.
     */
    private float[] normalizeAngles(float[] newInput, float[] prevOutput) {
        float[] output;
        if (prevOutput == null) {
            output = newInput;
        } else {
            output = new float[Math.min(newInput.length, prevOutput.length)];
        }
        for (int i = 0; i < Math.min(newInput.length, prevOutput.length); i++) {
            output[i] = prevOutput[i] + NORMALIZING_ALPHA * (newInput[i] - prevOutput[i]);
        }
        return output;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // Do nothing
    }

    protected void fillMetaData(MetaData metaData, FileSaveHelper saveHelper) {
        // The EXIF is read from the shot just saved, the last of the saved files.
        ArrayList<ContentFileModel> saved = saveHelper.getRecentlySavedFiles();
        String path = saved.isEmpty() ? "" : saved.get(saved.size() - 1).localPath;
        int orientation = getExifOrientation(path);
        // Orientation and focal length come from the saved file's EXIF. The magnetic values come
        // from mValuesMagnet, and the time is when this method runs, not when the shot was taken.
        metaData.
                setExifOrientation(orientation).
                setFocalLength(getExifFocalLength(path)).
                setMagnetic(mValuesMagnet[0],
                        mValuesMagnet[1],
                        mValuesMagnet[2]).
                setTime(System.currentTimeMillis()).
                setCameraModel(Build.MODEL).
                setAzimuth(orientation);
    }

    /**
     * Returns the EXIF orientation code: ORIENTATION_NORMAL when the tag is missing, and 0 only
     * when the file cannot be read.
     */
    protected int getExifOrientation(String pathname) {
        int orientation = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(pathname);
            orientation = exifInterface.
                    getAttributeInt(ExifInterface.TAG_ORIENTATION,
                            ExifInterface.ORIENTATION_NORMAL);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return orientation;
    }

    /**
     * The focal length in whole millimetres, read from the rational tag. Returns 0 if the file
     * cannot be read or the tag is absent.
     */
    protected int getExifFocalLength(String pathname) {
        int focal = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(pathname);
            // The cast truncates, so a 4.7 mm focal length is stored as 4.
            focal = (int) exifInterface.
                    getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, 0);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return focal;
    }
}
