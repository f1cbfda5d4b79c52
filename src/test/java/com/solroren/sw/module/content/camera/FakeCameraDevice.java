package com.solroren.sw.module.content.camera;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import androidx.fragment.app.Fragment;

import com.solroren.sw.module.content.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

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

    /**
     * Binds the camera screen to its resize service. The app's service resizes each shot on a
     * thread pool; this one runs the same ResizeManager before the shot returns, so a test reads
     * the final file and no resize writes to a database the test has closed.
     */
    public static void bindResizeService() {
        CameraService service = Robolectric.buildService(ResizeAtOnce.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), CameraService.class), service.onBind(null));
    }

    public static final class ResizeAtOnce extends CameraService {
        @Override
        public void appendFileToBatch(ResizeManager.FileSpec file) {
            new ResizeManager().processSingleFile(file);
        }
    }
}
