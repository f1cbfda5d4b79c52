package com.solroren.sw.module.content.camera;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.Display;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * This surface view shows the preview of an already opened camera. On every surface change it
 * reapplies the preview size, picture size, display orientation and focus mode.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private SurfaceHolder mHolder;
    private Camera mCamera;
    private final Camera.Parameters mCameraParams;
    private final int mCameraId;
    private final Camera.CameraInfo mInfo;
    private Display mDisplay;
    private Camera.Size mSize;
    private Camera.AutoFocusCallback mCallBack;
    private boolean isPreviewRunning;
    private boolean mIsDestroy;

    public CameraPreview(Context context, Camera camera, int cameraId, Camera.CameraInfo info,
                         Camera.AutoFocusCallback callBack) {
        super(context);
        mCamera = camera;
        mHolder = getHolder();
        mHolder.addCallback(this);
        setFocusable(true);
        setFocusableInTouchMode(true);
        mCameraParams = mCamera.getParameters();
        mCameraId = cameraId;
        mInfo = info;
        mCallBack = callBack;
        mIsDestroy = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Preview запускается здесь только на API 19
        try {
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {
                mCamera.setPreviewDisplay(holder);
                mCamera.startPreview();
                isPreviewRunning = true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
       // Only a flag is set here; the camera is neither stopped nor released. Its owner learns of
       // the destruction through isDestroy.
       mIsDestroy = true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // If your preview can change or rotate, take care of those events here.
        // Make sure to stop the preview before resizing or reformatting it.
        Camera.Size psize;
        // The stop is done for a preview started by this method or in surfaceCreated; both set
        // the flag.
        if (isPreviewRunning) {
            mCamera.stopPreview();
            isPreviewRunning = false;
        }

        // Устанавливаем размер preview в допустимых параметрах устройства
        final WindowManager w = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mDisplay = w.getDefaultDisplay();
        mSize = getOptimalSize(mCameraParams.getSupportedPreviewSizes(), width, height);
        // The preview size is set with the chosen width and height as they are. A chosen 1280x720
        // is passed as 1280 by 720.
        int[] dimensions = getSwapDimension();
        mCameraParams.setPreviewSize(dimensions[0], dimensions[1]);
        List<String> FMODES = mCameraParams.getSupportedFocusModes();

        // Самый большой размер снимка по площади
        psize = Collections.max(mCameraParams.getSupportedPictureSizes(), SurfaceSizeComparator.INSTANCE);
        mCameraParams.setPictureSize(psize.width,psize.height);

        // Установка оринетации камеры
        mCamera.setDisplayOrientation(getCorrectCameraOrientation(mInfo));

        // Установка фокуса
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && FMODES.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        else if (FMODES.contains(Camera.Parameters.FOCUS_MODE_AUTO))
            mCameraParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);

        // Инициализация preview view
        previewCamera(holder, mCameraParams, FMODES);
    }

    public boolean isDestroy() {
        return mIsDestroy;
    }

    /**
     * Возвращает ширину и высоту выбранного размера preview.
     * Используется при установке настроек для CameraParameters.
     * */
    private int[] getSwapDimension() {
        int[] dimensions = {mSize.width, mSize.height};
        // Для устройств samsung размеры увеличиваются на единицу
        if (Build.MANUFACTURER.toLowerCase().equals("samsung")) {
            ++dimensions[0];
            ++dimensions[1];
        }
        return dimensions;
    }

    /**
     * Сравнивает размеры из списка с заданными размерами,
     * и высчитывает рекомендуемый размер preview.
     * */
    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.2;
        // If h is 0 and w is not, the ratio is infinite, no size passes the tolerance, and the
        // height fallback decides.
        double targetRatio = (double) w / h;
        if (sizes == null) return null;

        Camera.Size optimalSize = null;
        double minDiff = Double.MAX_VALUE;

        int targetHeight = h;

        // Сначала поиск идеального размера preview
        for (Camera.Size size : sizes) {
            double ratio = (double) size.width / size.height;
            // Only sizes within 0.2 of the target ratio compete here. For a 1920x1080 surface
            // (1.78), 1280x720 qualifies and 640x480 (1.33) does not.
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
            // Among those, the height closest to the surface height wins. The strict comparison
            // keeps the first of equally close sizes.
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }

        // Если идеальный не найден - берем ближайший по высоте
        if (optimalSize == null) {
            // The fallback ignores the ratio. An empty list still yields null.
            minDiff = Double.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (Math.abs(size.height - targetHeight) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(size.height - targetHeight);
                }
            }
        }
        return optimalSize;
    }

    /**
     * Позволяет получать правильную оринетацию камеры с поддержкой фронтальной и обычной камеры.
     * */
    public int getCorrectCameraOrientation(Camera.CameraInfo info) {
        // Any other rotation value leaves degrees at 0.
        int rotation = mDisplay.getRotation();
        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        int result;
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // The front camera result is mirrored. Sensor 270 at display 90 gives (270+90)%360=0,
            // then (360-0)%360=0. A back sensor at 90 with display 0 gives (90-0+360)%360=90.
            result = (info.orientation + degrees) % 360;
            result = (360 - result) % 360;
        } else {
            result = (info.orientation - degrees + 360) % 360;
        }
        return result;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void previewCamera(SurfaceHolder holder, Camera.Parameters parameters, List<String> FMODES) {
        try {
            mCamera.setPreviewDisplay(holder);
            // Parameters are applied before startPreview so that the new preview size takes
            // effect.
            mCamera.setParameters(parameters);

            mCamera.startPreview();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (FMODES.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    // With continuous focus, each start of a focus move triggers an autoFocus
                    // using the caller's callback. Failures there are only logged.
                    mCamera.setAutoFocusMoveCallback((start, camera) -> {
                        if (start) {
                            try {
                                camera.autoFocus(mCallBack);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            // This is reached only when every call above succeeded. After an exception the flag
            // stays false, and the next surfaceChanged skips stopPreview.
            isPreviewRunning = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
