/*
 * Opens MatrixActivity with the intent ContentFragment.openIRCamera would build and drives it
 * through Robolectric. setUp installs a FakeMediaStore, builds the database, initializes the
 * content files working set and seeds one scene. The tests follow the intents started for a
 * result: from the matrix to PhotoCameraActivity and, when ViewingPhotosBeforeSaving is on, on to
 * ImageCropActivity, handing each result back with receiveResult. The checks read
 * PhotoMatrixViewModel and tblContentFilesPuzzleMatrix, the bytes written to the media store and,
 * in the last test, which fragments come back after the saved state is restored.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.module.content.ContentFragment;
import com.solroren.sw.module.content.ContentTestData;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.FakeMediaStore;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.camera.ImageCropActivity;
import com.solroren.sw.module.content.camera.PhotoCameraActivity;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery.PhotoMatrixFragment;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel;
import com.solroren.sw.module.content.photo_puzzle_content.widgets.ui.DeletePhotoDialog;
import com.solroren.sw.module.content.photo_report.PhotoReportInfo;
import com.solroren.sw.module.login.LoginFixture;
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
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.concurrent.TimeUnit;

/**
 * The photo matrix of a photo-report scene, opened as the content screen opens
 * it for a scene: an empty matrix asks at once for the shot of its first cell, the photo camera
 * takes it (the camera device hands the picture over as a stored image) and the shot fills the
 * cell; where photos are viewed before saving, the shot first goes through the cropper, whose
 * Cancel and Crop are laid out to be tapped.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class PhotoMatrixTest {

    /**
     * The scene's content id: both the content_id extra and the ContentID the matrix rows are
     * joined on.
     */
    private static final String SCENE = "{5CE0E000-0000-0000-0000-000000000001}";
    private final Context mContext = RuntimeEnvironment.getApplication();
    private FakeMediaStore mMedia;

    @Before
    public void setUp() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Shots are added here the way the camera would store them, and mMedia.file gives the file
        // behind a Uri.
        mMedia = FakeMediaStore.install();
        ContentTestData.createDb();
        DbContentFiles.initWorkingSet();
        // A scene of a photo-report step: its content is the recognition session.
        ContentTestData.scene(SCENE, "Scene 1", "S1R12");
    }

    @After
    public void tearDown() {
        MainDbFixture.close();
    }

    @Test
    public void theShotOfAnEmptyMatrixFillsItsFirstCell() throws Exception {
        MatrixActivity matrix = Robolectric.buildActivity(MatrixActivity.class, matrixIntent()).setup().get();
        idle();
        // A positive height shows that the matrix was laid out; since it is empty, it has already
        // asked for the camera.
        assertTrue(matrix.findViewById(R.id.flMatrix).getHeight() > 0);
        ShadowActivity.IntentForResult camera = shadowOf(matrix).getNextStartedActivityForResult();
        assertEquals(PhotoCameraActivity.class.getName(), camera.intent.getComponent().getClassName());

        // The camera is allowed, so the screen starts CameraX and binds its use cases.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PhotoCameraActivity photoCamera = Robolectric.buildActivity(PhotoCameraActivity.class, camera.intent).setup().get();
        idle();
        // Waits up to ten seconds for CameraX's provider, then idles again to run what the camera
        // screen posted to the main thread.
        ProcessCameraProvider.getInstance(mContext).get(10, TimeUnit.SECONDS);
        idle();
        Uri shot = mMedia.add("31_2024-01-05_10-00-00.jpg", ContentTestData.jpeg(0xFF11AA66));
        // onImageSaved gets the stored Uri and its name. Without viewing before saving, the camera
        // finishes with RESULT_OK right away.
        photoCamera.onImageSaved(shot, "31_2024-01-05_10-00-00");
        assertTrue(photoCamera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photoCamera).getResultCode());

        // Hands the camera's result intent back to the matrix as if the camera had returned;
        // idling then lets the matrix take in the shot.
        shadowOf(matrix).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(photoCamera).getResultIntent());
        idle();

        PhotoMatrixViewModel viewModel = new ViewModelProvider(matrix).get(PhotoMatrixViewModel.class);
        // Cell (0, 0) now holds the shot's Uri as an ADDED child, and exactly one puzzle-matrix
        // row at row 0, column 0 joins to a content file of this scene.
        assertEquals(PhotoMatrix.Child.Type.ADDED, viewModel.getItemAt(0, 0).getType());
        assertEquals(shot, viewModel.getItemAt(0, 0).getContent());
        assertEquals(1, MainDbProvider.queryForInt(0,
                "SELECT count(*) FROM tblContentFilesPuzzleMatrix pm INNER JOIN tblContentFiles_E cf ON cf.ContentFileID = pm.ContentFileID"
                        + " WHERE cf.ContentID = ? AND pm.ContentRow = 0 AND pm.ContentColumn = 0", SCENE));
    }

    @Test
    public void withViewingBeforeSavingTheShotIsCroppedBeforeItCounts() throws Exception {
        // With this option on, the camera starts the cropper instead of finishing.
        ContentTestData.option("ViewingPhotosBeforeSaving", 1);
        MatrixActivity matrix = Robolectric.buildActivity(MatrixActivity.class, matrixIntent()).setup().get();
        idle();
        ShadowActivity.IntentForResult camera = shadowOf(matrix).getNextStartedActivityForResult();
        // This test grants no camera permission and hands the shot to onImageSaved directly.
        PhotoCameraActivity photoCamera = Robolectric.buildActivity(PhotoCameraActivity.class, camera.intent).setup().get();
        Uri shot = mMedia.add("31_2024-01-05_10-00-00.jpg", ContentTestData.jpeg(0xFF11AA66));
        photoCamera.onImageSaved(shot, "31_2024-01-05_10-00-00");

        ShadowActivity.IntentForResult crop = shadowOf(photoCamera).getNextStartedActivityForResult();
        assertEquals(ImageCropActivity.class.getName(), crop.intent.getComponent().getClassName());
        ImageCropActivity cropScreen = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        // The crop writes over the same file, so its modification time can only stay the same or
        // move forward from this value.
        long before = mMedia.file(shot).lastModified();
        // The cropper loads the picture off the main thread.
        Thread.sleep(300);
        idle();
        // Each button has to be visible and have a non-zero width and height, meaning it is really
        // laid out to be tapped.
        for (int control : new int[]{R.id.cropImageButtonCancel, R.id.cropImageButtonCrop}) {
            View button = cropScreen.findViewById(control);
            assertTrue(button.isShown() && button.getWidth() > 0 && button.getHeight() > 0);
        }
        cropScreen.findViewById(R.id.cropImageButtonCrop).performClick();
        // The crop also finishes off the main thread, so the test polls isFinishing.
        LoginFixture.waitFor(cropScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        // The cropped picture was written over the shot: a JPEG again.
        byte[] saved = java.nio.file.Files.readAllBytes(mMedia.file(shot).toPath());
        // 0xFF 0xD8 are the JPEG start-of-image marker, and decoding the file has to yield a
        // bitmap.
        assertTrue(saved.length > 2 && saved[0] == (byte) 0xFF && saved[1] == (byte) 0xD8);
        assertTrue(BitmapFactory.decodeFile(mMedia.file(shot).getPath()) != null);

        // Returning the crop result to the camera makes it finish with RESULT_OK, as it does
        // without cropping.
        shadowOf(photoCamera).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());
        assertTrue(photoCamera.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(photoCamera).getResultCode());
        assertTrue(before <= mMedia.file(shot).lastModified());
    }

    @Test
    public void theScreenComesBackAfterItsProcessEndedWhileTheDeleteQuestionWasOpen() {
        // The controller is kept so the first screen can be paused, have its state saved and be
        // stopped.
        ActivityController<MatrixActivity> controller = Robolectric.buildActivity(MatrixActivity.class, matrixIntent()).setup();
        idle();
        PhotoMatrixFragment gallery = (PhotoMatrixFragment) controller.get().getSupportFragmentManager().findFragmentById(R.id.flMatrix);
        // Choosing delete opens the delete question before the state is saved.
        gallery.onOptionsItemSelected(new RoboMenuItem(R.id.action_delete));
        idle();
        Bundle state = new Bundle();
        controller.pause().saveInstanceState(state).stop();

        // A new activity restored from that Bundle has to lay out its matrix and must not bring
        // back a DeletePhotoDialog.
        MatrixActivity matrix = Robolectric.buildActivity(MatrixActivity.class, matrixIntent()).setup(state).get();
        idle();
        assertTrue(matrix.findViewById(R.id.flMatrix).getHeight() > 0);
        for (Fragment fragment : matrix.getSupportFragmentManager().getFragments()) {
            assertFalse(fragment instanceof DeletePhotoDialog);
        }
    }

    /**
     * What ContentFragment.openIRCamera hands the matrix screen for a scene.
     */
    private Intent matrixIntent() {
        // S1R12 here matches the key ContentTestData.scene seeded for the scene.
        EntityArg startConfig = new EntityArg(1, "S1R12", ContentTypes.QuestionnairePhotoReport.getValue(), false, false);
        startConfig.setPhotoReportInfo(new PhotoReportInfo("R1", "S1", 2));
        Intent intent = new Intent(mContext, MatrixActivity.class);
        intent.putExtra("content_id", SCENE);
        // Both helpers carry the scene's content type; the save helper also names the scene as the
        // owner of saved shots.
        intent.putExtra("BUNDLE_SAVE_HELPER", new ContentFragment.ContentFileSaveHelper(
                ContentTypes.QuestionnairePhotoReport.getValue(), SCENE, -1));
        intent.putExtra("report_helper", new HelperModel(startConfig, true, false, -1, true));
        return intent;
    }

    private static void idle() {
        // Runs everything queued on the main looper, so work posted by each screen step finishes
        // before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
