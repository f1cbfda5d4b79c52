package com.solroren.sw.module.content.camera;

import androidx.fragment.app.Fragment;

import com.solroren.sw.module.content.R;

/**
 * The camera of the device for the in-app camera screen: Robolectric's camera2 shadows deliver no
 * picture, so a shot is handed to the screen's camera fragment the way its image reader hands one
 * over.
 */
public final class FakeCameraDevice {

    private FakeCameraDevice() {
    }

    public static void shoot(CameraScreen screen, byte[] jpeg) {
        Fragment fragment = screen.getSupportFragmentManager().findFragmentById(R.id.fullscreen_content);
        ((CameraNewFragment) fragment).onPictureTaken(jpeg);
    }
}
