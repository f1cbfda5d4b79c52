/*
 * Runs the photo capture screen: it picks a camera fragment by API level, locks tablets to
 * landscape and phones to portrait, and keeps the screen on while resumed. Accelerometer events
 * set a coarse orientation flag and a rotation code (exposed through getRotateAngle), fill the
 * fragment's photo metadata and, when recognition hints are on, feed a CanvasView whose angle
 * check can block the shutter. A tap on the shutter disables it and the back key until onGetPhoto
 * arrives. FileSpecs passed to pushToResize go to the bound CameraService.
 */
package com.solroren.sw.module.content.camera;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.io.File;
import java.util.Objects;

public class CameraScreen extends AppCompatActivity implements OnInternalEventListener, SensorEventListener {
    /**
     * The "what" codes of the messages built for CanvasView's two handlers; each handler receives
     * one of these on every accelerometer event.
     */
    private static final int ORIENTATION_HANDEL_MESSAGE = 1;
    private static final int ANGLES_HANDLER_MESSAGE = 2;
    public static final String BUNDLE_LOCATION = "BUNDLE_MODE";
    public static final String BUNDLE_SAVE_HELPER = "BUNDLE_SAVE_HELPER";
    public static final String BUNDLE_PHOTO_FILE_SUFFIX = "bundlePhotoFileSufix";
    public static final String BUNDLE_PHOTOS_LIMIT = "BUNDLE_PHOTOS_LIMIT";
    public static final String BUNDLE_ENTITY_TYPE = "BUNDLE_ENTITY_TYPE";

    public static final String BUNDLE_IMAGE_RECOGNITION_ENABLE = "BUNDLE_IMAGE_RECOGNITION_ENABLE";

    private BaseCameraHolder mCameraControlFragment;

    private Toast mToastMessage;
    private FrameLayout mCameraScreenContainer;

    // Текущая ориентация устройства по данным акселерометра (0 - портрет, 1 - ландшафт).
    private int mOrientation;

    private static final long DELAY_ROTATE_ICONS = 1000;

    // Картинка повернута "под правильным углом".
    private int mImageRotated = 0;

    private int mEntityTypeId;
    /**
     * Zero means no limit; any positive value is compared with the number of stored files of
     * mEntityTypeId before each capture.
     */
    private int mPhotosLimit;

    // Кнопка съемки фото.
    private ImageButton mMakePhoto;

    /**
     * Milliseconds between a photo arriving (or a resume) and the shutter button being enabled
     * again.
     */
    private static final long DELAY_BTN_DISABLE = 1000;

    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, so
     * mCameraBtnEnable runs on that thread.
     */
    private final Handler mHandler = new Handler();

    /**
     * Created in onCreate, acquired in onResume and released in onPause, so it is held only while
     * the screen is in the foreground.
     */
    private PowerManager.WakeLock mLockScreenLight;
    /**
     * Rotation codes, not degrees: getRotateAngle returns one of these four values.
     */
    public static final int ROTATE_0 = 0;
    public static final int ROTATE_90_LEFT = 1;
    public static final int ROTATE_90_RIGHT = 2;
    public static final int ROTATE_180   = 3;
    private boolean mIsForeground;
    private CanvasView mCanvasView;
    private Sensor mSensor;
    private SensorManager mSensorManager;
    private int mCurrentOrient;
    private boolean mIsShowSensorError;
    private boolean mIsTablet;
    private int mDefOrientation;
    private Configuration mConfig;
    private boolean mIsPhotoAnalisysEnable;
    private boolean mIsSalesWorksMode;
    /**
     * False from a shutter tap until onGetPhoto (or a refused tap over the limit), during which
     * onBackPressed does nothing and onResume does not re-enable the shutter.
     */
    private boolean mCanBackPress = true;
    private boolean mImageRecognitionEnable;
    private ICameraControl mCameraControl;
    /**
     * Posted with DELAY_BTN_DISABLE; onPause and onGetPhoto remove it first so at most one pending
     * copy exists.
     */
    private Runnable mCameraBtnEnable = new Runnable() {
        @Override
        public void run() {
            mMakePhoto.setEnabled(true);
        }
    };

    /**
     * Infers the display's natural orientation: at rotation 0 or 180 the current configuration
     * orientation is the natural one, at 90 or 270 it is the opposite. For example, a device
     * reporting portrait at ROTATION_90 yields landscape. Reads mConfig, so it must run after
     * onCreate sets it.
     */
    private int getDefaultOrientation() {
        int orient = Configuration.ORIENTATION_PORTRAIT;
        final Display defDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        switch (defDisplay.getRotation()) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                orient = mConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ?
                        Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                orient = mConfig.orientation == Configuration.ORIENTATION_PORTRAIT ?
                        Configuration.ORIENTATION_LANDSCAPE : Configuration.ORIENTATION_PORTRAIT;
                break;
        }
        return orient;
    }

    /**
     * Holds the service reference only between connect and disconnect; pushToResize checks mBound
     * before using mService.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast holds because CameraService.onBind returns a CameraServiceBinder, a local
            // binder in the same process.
            CameraService.CameraServiceBinder binder = (CameraService.CameraServiceBinder) service;
            mService = binder.getService();
            mBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBound = false;
            mService = null;
        }
    };

    private CameraService mService;
    private boolean mBound;
    /**
     * Set when a bind was issued, so onDestroy calls unbindService only if onStart ran.
     */
    private boolean mBindRequested;

    @Override
    protected void onStart() {
        super.onStart();
        Intent intent = new Intent(this, CameraService.class);
        // BIND_AUTO_CREATE starts CameraService if it is not already running, so files can be
        // queued as soon as the connection callback fires.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        mBindRequested = true;
        /* Logging */
        Logger.log(Event.CameraScreen, Activity.Open);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mConfig = getResources().getConfiguration();
        // True for the large and xlarge screen size buckets; it selects the layout and the locked
        // orientation.
        mIsTablet = (mConfig.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;

        if (mIsTablet)
            setContentView(R.layout.activity_camera_screen);
        else
            setContentView(R.layout.activity_camera_screen_phone);

        // The activity reports RESULT_CANCELED unless another result is set later; no code in this
        // class sets one.
        setResult(RESULT_CANCELED);

        mToastMessage = Toast.makeText(this, R.string.camera_file_saved, Toast.LENGTH_LONG);
        // After recreation the fragment manager has restored the fragment, so this lookup is what
        // finds it; on a fresh start it is replaced by a new one below.
        mCameraControlFragment = (BaseCameraHolder) getSupportFragmentManager()
                .findFragmentById(R.id.fullscreen_content);

        Bundle bundle = getIntent().getExtras();
        if (bundle == null)
            bundle = new Bundle();
        // Only a fresh start adds a fragment, which keeps a restored fragment from being added
        // twice.
        if (savedInstanceState == null) {
            mCameraControlFragment = getCameraControl();
            if (bundle == null)
                bundle = new Bundle();
            mCameraControlFragment.setArguments(bundle);

            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fullscreen_content, mCameraControlFragment)
                    .commit();
        }

        // Hints need all three flags: this extra, the SalesWorks module mode and the user's photo
        // analysis setting.
        mImageRecognitionEnable = bundle.getBoolean(BUNDLE_IMAGE_RECOGNITION_ENABLE);
        mIsSalesWorksMode = Preferences.getObj().getMMMode().equals(MobileModuleMode.SalesWorks);
        mIsPhotoAnalisysEnable = UserPrefs.getObj().PHOTO_ANALYSIS.get();

        // The chosen fragment must implement ICameraControl or this cast throws.
        mCameraControl = (ICameraControl)mCameraControlFragment;

        //нужно получить максимально допустимое количество фотографий, по-умолчанию можно загрузить "неограниченно"
        mPhotosLimit = bundle.getInt(BUNDLE_PHOTOS_LIMIT, 0);
        //тип сущности, к которой привязывается фото
        mEntityTypeId = bundle.getInt(BUNDLE_ENTITY_TYPE);

        // Computed once from the configuration captured at creation.
        mDefOrientation = getDefaultOrientation();
        mCameraScreenContainer = findViewById(R.id.camera_screen_container);

        //Если инициализация показа рекомендаций от камеры в фоторепорте
        if( mImageRecognitionEnable && mIsSalesWorksMode  && mIsPhotoAnalisysEnable ) {
            mCanvasView = new CanvasView(this);
            mCameraScreenContainer.addView(mCanvasView);
        }

        // Must run before onResume, which registers this listener for mSensor.
        prepareAccelerometer();
        // Tablets start with ROTATE_90_LEFT to match the forced landscape; phones keep ROTATE_0.
        freezeOrientation();

        ActionBar ab = getSupportActionBar();
        if (ab != null) {
            ab.hide();
        }

        mMakePhoto = findViewById(R.id.camera_make_photo);
        mMakePhoto.setOnClickListener(v -> {
            //Logging
            Logger.log(Event.CameraScreen, Activity.Click);

            // Short-circuit order matters: isGoodAngles is reached only when all three flags are
            // true, which is the same condition under which mCanvasView was created, so it is
            // never null here.
            if( !mImageRecognitionEnable || !mIsPhotoAnalisysEnable || !mIsSalesWorksMode || mCanvasView.isGoodAngles() ) {
                mCanBackPress = false;
                // The shutter stays disabled until onGetPhoto posts mCameraBtnEnable.
                if (mPhotosLimit == 0) {
                    mMakePhoto.setEnabled(false);
                    mCameraControl.capturePhoto();
                    runClickAnimation();
                } else {
                    // For example, with a limit of 5 and 5 stored files of this entity type, the
                    // capture is refused and the toast shows the limit.
                    if (DbContentFiles.getContentCountByType(mEntityTypeId) < mPhotosLimit) {
                        mMakePhoto.setEnabled(false);
                        mCameraControl.capturePhoto();
                        runClickAnimation();
                    } else {
                        Toast.makeText(getApplicationContext(),
                                getResources().getString(R.string.msg_photo_visit_limit, String.valueOf(mPhotosLimit)),
                                Toast.LENGTH_SHORT).show();
                        // No capture started, so the back key is released at once.
                        mCanBackPress = true;
                    }
                }
            }
        });

        ImageButton mSwitchCamera = findViewById(R.id.camera_switch);
        //Всегда работаем только с основной камерой
        mSwitchCamera.setVisibility(View.GONE);

        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        int field = PowerManager.FULL_WAKE_LOCK;
        // FULL_WAKE_LOCK keeps the screen and keyboard light on while held.
        mLockScreenLight = powerManager.newWakeLock(field, "sw:test");
        // Lets the camera screen appear over a non-secure lock screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        /* Logging */
        Logger.log(Event.CameraScreen, Activity.Create);
    }

    /**
     * Flashes the container from opaque black to transparent to signal that a capture was taken.
     */
    private void runClickAnimation() {
        ObjectAnimator anim = ObjectAnimator.ofObject(mCameraScreenContainer, "backgroundColor",
                new ArgbEvaluator(), 0xFF000000, 0x00000000);
        anim.start();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        //Если при запуске камеры акселерометр отсутствует, то показываем сообщение об ошибке
        //Сообщение об ошибке показываем только один раз
        if( mIsPhotoAnalisysEnable && mIsSalesWorksMode  ) {
            // Shows the dialog at most once per activity instance; the flag is not saved across
            // recreation.
            SensorManager  SensorManager = (SensorManager) Objects.requireNonNull(getSystemService(Context.SENSOR_SERVICE));
            if( SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) == null ) {
                if (!mIsShowSensorError) {
                    showWarningSensorDialog(getString(R.string.alert_dialog_problem_with_sensor));
                    mIsShowSensorError = true;
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        //Logging
        Logger.log(Event.CameraScreen, Activity.Back);
        // Swallowed while a capture awaits its photo, so the activity is not closed mid-capture.
        if (mCanBackPress)
            super.onBackPressed();
    }

    private BaseCameraHolder getCameraControl() {
        // Below Lollipop the old camera fragment is used, otherwise the new one.
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? new CameraOldFragment() : new CameraNewFragment();
    }

    private void freezeOrientation() {
        if( mIsTablet ) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mCurrentOrient = Configuration.ORIENTATION_LANDSCAPE;
            mImageRotated = ROTATE_90_LEFT;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mCurrentOrient = Configuration.ORIENTATION_PORTRAIT;
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap; only its button cancels it.
     */
    private void showWarningSensorDialog( String message ) {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.setMessage(message);
        dialog.setCancelable(false);
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.alert_dialog_confirm_message),
                (dialog1, which) -> dialog.cancel());
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsForeground = true;
        // If the device has no accelerometer, mSensor is null and no events arrive, leaving
        // mOrientation and mImageRotated at their starting values.
        mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mLockScreenLight.acquire();
        // No capture is awaiting its photo, so a re-enable dropped at pause is posted again.
        if (mCanBackPress)
            mHandler.postDelayed(mCameraBtnEnable, DELAY_BTN_DISABLE);
    }

    private void prepareAccelerometer() {
        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        double roll;
        double pitch;
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            float x = event.values[0];
            float y = event.values[1];
            float z = event.values[2];

            //переводим ускорение в градусы (90 / 9.8)
            roll = x * 9.183673469387754;
            pitch = y * 9.183673469387754;
            double accelZ = z * 9.183673469387754;

            // Hysteresis: portrait switches to landscape only when roll leaves [-70, 70], and
            // landscape returns to portrait only when the magnitude of roll falls below 10 or
            // exceeds 90. For example, roll 50 keeps whichever state is current.
            if (mOrientation == 0) {
                mOrientation = roll <= 70 && roll >= -70 ? 0 : 1;
            } else {
                mOrientation = roll >= 10 && roll <= 90 || roll <= -10 && roll >= -90 ? 1 : 0;
            }

            //считываем угол наклона экрана
            int nX = (int) roll;
            // Order of the checks below matters: inside the ±40 flat zone, or when no predicate
            // matches, mImageRotated keeps its previous value. Examples: (0, 80) gives ROTATE_0;
            // (70, 20) fails isPort and gives ROTATE_90_LEFT; (-70, 20) gives ROTATE_90_RIGHT.
            int nY = (int) pitch;

            //устанавливаем флаги на угол поворота
            if (!isNotRotated(nX,nY) && isPort(nX, nY))
                mImageRotated = ROTATE_0;
            else if (!isNotRotated(nX,nY) && isRotate90Left(nX, nY))
                mImageRotated = ROTATE_90_LEFT;
            else if (!isNotRotated(nX,nY) && isRotate90Right(nX, nY))
                mImageRotated = ROTATE_90_RIGHT;
            else if (!isNotRotated(nX,nY) && isRotate180(nX, nY))
                mImageRotated = ROTATE_180;

            // The metadata orientation is 0 or 90 degrees; the raw roll and pitch are written to
            // both the plain and real fields.
            mCameraControlFragment.mMetaData.setOrientation(mOrientation * 90).setAccel(roll, pitch, accelZ)
                    .setRoll(roll).setRollReal(roll).setPitch(pitch).setPitchReal(pitch)
                    .setXYZ(roll, pitch, 0);

            //Если отрисовка рекомендаций на экране, то отправляем данные в CanvasView
            if( mCanvasView != null ) {
                // handleMessage is called directly, so CanvasView processes both messages
                // synchronously on this thread instead of through a message queue.
                mCanvasView.getOrientationHandler().handleMessage(mCanvasView.getOrientationHandler().obtainMessage(ORIENTATION_HANDEL_MESSAGE, mImageRotated, 0));
                mCanvasView.getAnglesHandler().handleMessage(mCanvasView.getAnglesHandler().obtainMessage(ANGLES_HANDLER_MESSAGE, event.values));
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {}

    @Override
    protected void onPause() {
        super.onPause();
        mIsForeground = false;
        // Mirrors onResume: the listener, wake lock and pending shutter re-enable are all dropped
        // while paused.
        mSensorManager.unregisterListener(this);
        mLockScreenLight.release();
        mHandler.removeCallbacks(mCameraBtnEnable);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBindRequested)
            unbindService(mConnection);
    }

    @Override
    public void onGetPhoto(File file) {
        // Ends a capture: back is allowed again and the shutter is re-enabled after
        // DELAY_BTN_DISABLE, replacing any pending re-enable.
        mToastMessage.show();
        mCanBackPress = true;
        mHandler.removeCallbacks(mCameraBtnEnable);
        mHandler.postDelayed(mCameraBtnEnable, DELAY_BTN_DISABLE);
    }

    @Override
    public void onMadePhoto() {

    }

    @Override
    public void pushToResize(ResizeManager.FileSpec file) {
        // Files that arrive while no service is connected, or were not saved, are not queued.
        if (mBound && file != null) {
            // Passed on to the service, which queues the file and submits a background task for
            // it.
            mService.appendFileToBatch(file);
        }
    }

    @Override
    public void onCameraFailed() {
        // mIsForeground is true only between onResume and onPause, so no dialog is built while the
        // activity is in the background; the single button finishes the activity.
        if (mIsForeground) {
            AlertDialog.Builder ad = new AlertDialog.Builder(this);
            ad.setTitle(R.string.camera_title_warning)
                    .setCancelable(false)
                    .setPositiveButton(R.string.label_yes, (dialog, which) -> finish())
                    .setMessage(R.string.camera_warning_camera_access_failed)
                    .create()
                    .show();
        }
    }

    /**
     *
     * @return возвращает угол поворота фото
     * получение данных о фото; информация о том, под каким углом повернуто изображение
     * */
    @Override
    public int getRotateAngle() {
        // A ROTATE_* code (0 to 3), not an angle in degrees.
        return mImageRotated;
    }

    /**
     * Определяем, попадает ли угол наклона экрана в область прямого
     * положения
     * */
    private boolean isNotRotated(int nX, int nY) {
        // Both tilt values lie within ±40, a nearly flat device, in which case the rotation code
        // is left unchanged.
        return nX <= 40 && nX >= -40 && nY <= 40 && nY >= -40;
    }

    /**
     * Определяем, в каком положении наклонен экран для переключения
     * портретного режима
     * */
    private boolean isPort(int nX, int nY) {
        // Upright portrait: pitch at least 60 with roll within ±60.
        return nX <= 60 && nX >= -60 && nY >= 60;
    }

    private boolean isRotate180(int nX, int nY) {
        return (nX >= 0 && nX <= 60 && nY <= 0 && nY <= -50) || (nX <= 0 && nY <= 0 && nY <= -50);
    }

    /**
     * Определяем, в каком положении наклонен экран для переключения
     * ландшафтного режима - движение слева-направо
     * */
    private boolean isRotate90Left(int nX, int nY) {
        // Roll from 50 to 90 with pitch from 0 to 90.
        return nY <= 90 && nY >= 0 && nX <= 90 && nX >= 0 && nX >= 50;
    }

    /**
     * Определяем, в каком положении наклонен экран для переключения
     * ландшафтного режима - движение справа-налево
     * */
    private boolean isRotate90Right(int nX, int nY) {
        // Roll from -90 to 0 with pitch from 0 to 90; it is checked only after isPort and
        // isRotate90Left fail.
        return nY <= 90 && nY >= 0 && nX >= -90 && nX <= 0;
    }
}
