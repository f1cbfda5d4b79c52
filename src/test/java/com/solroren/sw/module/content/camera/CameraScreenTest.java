package com.solroren.sw.module.content.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import androidx.exifinterface.media.ExifInterface;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTestData;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.MetaData;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Set;

/**
 * The in-app camera with its photo limit, opened the way the visit's target
 * screen opens it (ActivityOpenCameraHelper): shots are saved while the entity holds fewer photos
 * than the limit, and at the limit the shutter only says so. A shot's EXIF goes with the camera's
 * result, and a camera that is left keeps no timer running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class CameraScreenTest {

    private static final String CONTENT_ID = "{C0000000-0000-0000-0000-0000000000A1}";
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentTestData.createDb();
        DbContentFiles.initWorkingSet();
        // The visit-start photos of an outlet card, in the visit's working set.
        MainDbProvider.execSQL("INSERT INTO tblContent_E (ContentID, ContentName, Status, SyncStatus) VALUES (?, 'Start', 2, 1)", CONTENT_ID);
        MainDbProvider.execSQL("INSERT INTO tblContentByEntity_E (ContentID, EntityTypeId, EntityId, Status) VALUES (?, ?, '1001', 2)",
                CONTENT_ID, ContentTypes.VisitStart.getValue());
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    @Test
    public void theShutterTakesPhotosUpToTheLimitOnly() {
        Intent cameraIntent = openCamera(1);
        CameraScreen screen = Robolectric.buildActivity(CameraScreen.class, cameraIntent).setup().get();

        screen.findViewById(R.id.camera_make_photo).performClick();
        FakeCameraDevice.shoot(screen, ContentTestData.jpeg(0xFF44AA44));
        // The shutter comes back a second after the shot.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(screen.findViewById(R.id.camera_make_photo).isEnabled());

        screen.findViewById(R.id.camera_make_photo).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(mContext.getString(R.string.msg_photo_visit_limit, "1"), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.findViewById(R.id.camera_make_photo).isEnabled());
        ArrayList<ContentFileModel> saved = shadowOf(screen).getResultIntent()
                .getParcelableArrayListExtra("ContentFragment.BUNDLE_RECENTLY_SAVED_FILES");
        assertEquals(1, saved.size());
        assertEquals(1, MainDbProvider.queryForInt(0, "SELECT count(*) FROM tblContentFiles_E WHERE ContentID = ?", CONTENT_ID));
    }

    @Test
    public void aShotsFocalLengthAndOrientationGoWithTheCamerasResult() throws Exception {
        Intent cameraIntent = openCamera(0);
        CameraScreen screen = Robolectric.buildActivity(CameraScreen.class, cameraIntent).setup().get();
        // The camera writes its lens's focal length, 4.2 mm, and the turn of the shot into the JPEG.
        File shot = new File(mContext.getCacheDir(), "shot.jpg");
        Files.write(shot.toPath(), ContentTestData.jpeg(0xFF44AA44));
        ExifInterface exif = new ExifInterface(shot.getAbsolutePath());
        exif.setAttribute(ExifInterface.TAG_FOCAL_LENGTH, "42/10");
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        screen.findViewById(R.id.camera_make_photo).performClick();
        FakeCameraDevice.shoot(screen, Files.readAllBytes(shot.toPath()));

        MetaData metaData = shadowOf(screen).getResultIntent().getParcelableExtra("ContentFragment.BUNDLE_META_DATA");
        assertEquals(4, metaData.getFocalLength());
        assertEquals(ExifInterface.ORIENTATION_ROTATE_90, metaData.getExifOrientation());
        assertEquals(metaData.getAzimuth(), metaData.getAzimuthReal(), 0);
    }

    @Test
    public void aCameraCoveredForAWhileLeavesNoAnglesTimerRunningOnceLeft() throws Exception {
        // Photo analysis is on, during a visit.
        ContentTestData.option("PhotoAnalysisOnMobileModule", 1);
        MainDbProvider.execSQL("INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OrgStructureID, OLCardDate, SyncStatus) VALUES (1, 1, 100, '{M1}', 0, 1)");
        Intent cameraIntent = openCamera(0);
        Set<Thread> before = Thread.getAllStackTraces().keySet();

        ActivityController<CameraScreen> camera = Robolectric.buildActivity(CameraScreen.class, cameraIntent).setup();
        // A dialog covers the camera and is closed, then the camera is left.
        camera.pause().resume();
        camera.pause().stop();

        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getClass().getName().equals("java.util.TimerThread")) {
                thread.join(1000);
                assertFalse("an angles timer still runs", thread.isAlive());
            }
        }
    }

    @Test
    public void theShutterComesBackWhenTheScreenIsLeftRightAfterAShot() {
        Intent cameraIntent = openCamera(0);
        ActivityController<CameraScreen> camera = Robolectric.buildActivity(CameraScreen.class, cameraIntent).setup();
        CameraScreen screen = camera.get();

        screen.findViewById(R.id.camera_make_photo).performClick();
        FakeCameraDevice.shoot(screen, ContentTestData.jpeg(0xFF44AA44));
        // The phone is locked within the second in which the shutter stays off, and unlocked.
        camera.pause().stop();
        camera.start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertTrue(screen.findViewById(R.id.camera_make_photo).isEnabled());
    }

    /** The camera intent of the visit-start photos with the given limit, as the target screen opens it, and the resize service bound. */
    private static Intent openCamera(int photoLimit) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ContentFragment.ContentFileSaveHelper saveHelper = new ContentFragment.ContentFileSaveHelper(
                ContentTypes.VisitStart.getValue(), CONTENT_ID, DbContent.WITHOUT_OL_ID);
        new ActivityOpenCameraHelper(host, saveHelper, photoLimit, ContentTypes.VisitStart.getValue()).startCameraWithPermission();
        FakeCameraDevice.bindResizeService();
        return shadowOf(host).getNextStartedActivityForResult().intent;
    }
}
