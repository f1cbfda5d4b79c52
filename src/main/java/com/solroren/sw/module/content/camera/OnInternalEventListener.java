package com.solroren.sw.module.content.camera;

import java.io.File;

/**
 * Callbacks of a camera fragment to the screen that hosts it.
 */
public interface OnInternalEventListener {
    void onGetPhoto(File file);

    void onMadePhoto();

    /**
     * Hands a saved photo on to be resized; file is null when it was not registered.
     */
    void pushToResize(ResizeManager.FileSpec file);

    void onCameraFailed();

    /**
     * The way the picture is turned, as one of the CameraScreen.ROTATE_* values.
     */
    int getRotateAngle();
}
