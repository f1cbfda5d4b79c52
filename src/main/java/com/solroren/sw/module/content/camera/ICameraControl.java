package com.solroren.sw.module.content.camera;

/**
 * What the camera screen asks of its camera fragment.
 */
public interface ICameraControl {
    int getTotalCameras();

    void capturePhoto();

    void restartCamera();

    void switchCamera();

    /**
     * The device turned: angle in degrees, or OrientationEventListener.ORIENTATION_UNKNOWN.
     */
    void rotationChanged(int angle);
}
