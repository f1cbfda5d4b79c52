/*
 * Robolectric tests that drive the content screens against a fresh main database built before each
 * test and closed after it. Each test opens ContentActivity or ContentListActivity through an
 * intent, drains the main looper, and reads the screen's state through the ExpandableListView
 * adapter, the started intents and rows in tblContentFiles_E. Photos are taken by clicking the
 * group's first grid cell, running CameraScreen with FakeCameraDevice, and handing its result back
 * to the host by hand. The static helpers takePhotoWithTheInAppCamera, adapter, contentFragment
 * and idle are package-visible, so OutletPhotosTest reuses them on its own screen.
 */
package com.solroren.sw.module.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.module.content.adapter.ContentListExpandableAdapter;
import com.solroren.sw.module.content.camera.CameraScreen;
import com.solroren.sw.module.content.camera.FakeCameraDevice;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.content.manager.db.DbContentManager;
import com.solroren.sw.module.content.photo_slider.FullScreenPhotoSliderActivity;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/**
 * The content screen of an entity, opened the way the outlet inventory editor
 * opens the photos of an equipment item: the screen makes the first group itself and lays out its
 * row, a photo taken with the in-app camera joins that group, a tapped photo opens in the
 * full-screen slider where it can be deleted, and content opened read-only takes no new
 * photos.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class ContentScreenTest {

    /**
     * Application context, used only to build intents and to find the app's files directory.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Storage state and runtime permissions are set on the shadow application before the
        // database is built, so every screen a test opens later already sees them.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        ContentTestData.createDb();
        // Called only after createDb, so the working set is set up on the database that createDb
        // has just made.
        DbContentFiles.initWorkingSet();
    }

    @After
    public void tearDown() {
        // Closes the fixture database, so the next test's createDb starts from an empty one.
        MainDbFixture.close();
    }

    @Test
    public void aPhotoTakenWithTheInAppCameraJoinsTheGroupOfTheEntity() {
        ContentActivity activity = openEquipmentContent(false);
        ContentFragment fragment = contentFragment(activity);
        ContentListExpandableAdapter adapter = adapter(activity);
        // createDb adds no content rows for INV-1, so this single group is one the screen made
        // itself.
        assertEquals(1, adapter.getGroupCount());
        // The list is laid out with its group's row.
        ExpandableListView list = activity.findViewById(R.id.content_expandable_list_view);
        // Checks real layout, not just adapter data: the list has a height, at least one child
        // view, and a first row with a height.
        assertTrue(list.getHeight() > 0 && list.getChildCount() > 0 && list.getChildAt(0).getHeight() > 0);
        // The id is read before the camera runs, so the new file's contentId can be compared with
        // the group it was meant to join.
        String contentId = adapter.getGroup(0).mContentId;

        takePhotoWithTheInAppCamera(activity, adapter);

        // The adapter is read again from the list, after the camera result has been delivered and
        // the looper drained.
        List<ContentFileModel> files = adapter(activity).getAllChildOfGroup(0);
        assertEquals(1, files.size());
        assertEquals(contentId, files.get(0).contentId);
        assertTrue(new File(files.get(0).localPath).length() > 0);
        // The new photo's row is in the working table tblContentFiles_E, counted by the group's
        // ContentID.
        assertEquals(1, MainDbProvider.queryForInt(0, "SELECT count(*) FROM tblContentFiles_E WHERE ContentID = ?", contentId));
        // The content page is still attached to the activity after the camera round trip.
        assertTrue(fragment.isAdded());
    }

    @Test
    public void aVisitStartPhotoGetsItsCommentRightAfterTheShot() {
        // As the visit opens the photos at its start.
        Intent intent = new Intent(mContext, ContentActivity.class);
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", "1001");
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.VisitStart.getValue());
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        // Runs the posted work so the list and its group exist before the add cell is looked up.
        idle();
        takePhotoWithTheInAppCamera(activity, adapter(activity));

        // After the shot, the host's next started activity must be the type-and-comment screen,
        // taken here from the shadow's queue.
        Intent typeAndComment = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoTypeAndCommentActivity.class.getName(), typeAndComment.getComponent().getClassName());
        PhotoTypeAndCommentActivity screen = Robolectric.buildActivity(PhotoTypeAndCommentActivity.class, typeAndComment).setup().get();
        ((EditText) screen.findViewById(R.id.act_edit_photos_types_visit_photo_comment)).setText("Shelf near the entrance");
        // Saving through the action bar item must finish the screen and write the typed comment to
        // the file's row.
        shadowOf(screen).clickMenuItem(R.id.ab_action_bar_save);

        assertTrue(screen.isFinishing());
        // Group 0 holds only the photo just taken, so its first child is the file whose comment is
        // checked.
        String fileId = adapter(activity).getAllChildOfGroup(0).get(0).contentFileId;
        assertEquals("Shelf near the entrance", MainDbProvider.queryForString(
                "SELECT Comment FROM tblContentFiles_E WHERE ContentFileID = ?", fileId));
    }

    @Test
    public void readOnlyContentTakesNoNewPhotos() {
        ContentActivity activity = openEquipmentContent(true);
        ContentListExpandableAdapter adapter = adapter(activity);
        // Nothing is made for content that can't be changed, so there is no group to add to.
        assertEquals(0, adapter.getGroupCount());
        // Nothing was started for a result, so no camera was opened.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aTappedPhotoOpensInTheSliderWhereItCanBeDeleted() {
        ContentActivity activity = openEquipmentContent(false);
        String contentId = adapter(activity).getGroup(0).mContentId;
        // A photo of the group, saved the way the cameras save them.
        ContentFragment.ContentFileSaveHelper saveHelper = new ContentFragment.ContentFileSaveHelper(
                ContentTypes.Equipment.getValue(), contentId, -1);
        // The picture is saved straight through the helper, so no camera is involved in this test.
        saveHelper.saveImageFile(ContentTestData.jpeg(0xFFCC8822), "jpg", "");
        // The screen is opened again so that its list is built with the photo that was just saved.
        activity = openEquipmentContent(false);
        ContentFragment fragment = contentFragment(activity);

        // Position 0 of the group's grid is the "add photo" cell, the photo is at 1.
        fragment.onItemClickListener(0, 1);
        // The tap must start the full-screen slider for a result; its intent is reused below to
        // build the slider.
        ShadowActivity.IntentForResult opened = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(FullScreenPhotoSliderActivity.class.getName(), opened.intent.getComponent().getClassName());

        FullScreenPhotoSliderActivity slider = Robolectric.buildActivity(FullScreenPhotoSliderActivity.class, opened.intent).setup().get();
        // The pager has one page, for the only photo in the group.
        assertEquals(1, ((ViewPager) slider.findViewById(R.id.screen_slide_pager_new)).getAdapter().getCount());
        // Menu item 1 brings up an AlertDialog, whose positive button then confirms the delete.
        shadowOf(slider).clickMenuItem(1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(slider.isFinishing());

        // Robolectric doesn't pass a finished activity's result back by itself, so the slider's
        // result code and intent are delivered to the content screen by hand.
        shadowOf(activity).receiveResult(opened.intent, shadowOf(slider).getResultCode(), shadowOf(slider).getResultIntent());
        idle();
        // After the result is handled, the group has no photos left.
        assertEquals(0, adapter(activity).getAllChildOfGroup(0).size());
    }

    @Test
    public void aFileThatFinishesDownloadingWhileTheContentListIsOpenOpensWhenTapped() {
        String contentId = "{C0000000-0000-0000-0000-0000000000B1}";
        String fileId = "{F0000000-0000-0000-0000-0000000000B1}";
        // The entity id FP-1 matches the FP_TAG extra below, so the list shows this content.
        ContentTestData.content(contentId, "Planogram", ContentTypes.FacingPlaces.getValue(), "FP-1", 2);
        // transferDirection 0 makes this a download row (state 0), not yet ready to use, with its
        // path in the app's files directory.
        ContentTestData.file(fileId, contentId, "plan.jpg", "plan.jpg", "", false, 0,
                new File(mContext.getFilesDir(), "plan.jpg").getPath());
        Intent intent = new Intent(mContext, ContentListActivity.class);
        intent.putExtra(ContentListActivity.FP_TAG, "FP-1");
        intent.putExtra(ContentListActivity.FP_STANDARD_TAG, "ST-1");
        ActivityController<ContentListActivity> screen = Robolectric.buildActivity(ContentListActivity.class, intent).setup();
        // The user looks at another app for a moment and comes back; memory is reclaimed meanwhile.
        screen.pause().resume();
        System.gc();

        // The file is marked ready only after the list was built, so the tap must pick up the new
        // state instead of the one seen at setup.
        DbContentManager.updateReadyToUse(fileId, true);
        ListView list = (ListView) ((FrameLayout) screen.get().findViewById(R.id.activity_frame_layout)).getChildAt(0);
        // Clicks the list row at position 1, with id 1.
        list.performItemClick(null, 1, 1);

        // No toast was shown, and an ACTION_VIEW intent was started to open the file.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_VIEW, shadowOf(screen.get()).getNextStartedActivity().getAction());
    }

    /**
     * The group's first cell opens the in-app camera; the camera takes one shot and hands it back.
     */
    static void takePhotoWithTheInAppCamera(Activity activity, ContentListExpandableAdapter adapter) {
        // addCell asserts that group 0 has exactly one child row, so callers must have exactly one
        // group row in place before calling this.
        addCell(activity, adapter).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(CameraScreen.class.getName(), camera.intent.getComponent().getClassName());

        // The resize service is bound before the camera screen is built.
        FakeCameraDevice.bindResizeService();
        CameraScreen screen = Robolectric.buildActivity(CameraScreen.class, camera.intent).setup().get();
        screen.findViewById(R.id.camera_make_photo).performClick();
        // Delivers the JPEG bytes as if the device had taken the shot after the shutter click.
        FakeCameraDevice.shoot(screen, ContentTestData.jpeg(0xFF2288CC));
        idle();
        // The camera finished with RESULT_OK after the shot was handled.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());

        // Delivered by hand with the camera's result intent, then drained, so the host's list
        // shows the new file when this helper returns.
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        idle();
    }

    private ContentActivity openEquipmentContent(boolean readOnly) {
        Intent intent = new Intent(mContext, ContentActivity.class);
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", "INV-1");
        intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.Equipment.getValue());
        intent.putExtra("ContentActivity.EXTRAS_KEY_READ_ONLY_ID", readOnly);
        // setup() takes the activity through create, start and resume; idle() then runs the work
        // it posted.
        ContentActivity activity = Robolectric.buildActivity(ContentActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    static ContentFragment contentFragment(androidx.fragment.app.FragmentActivity activity) {
        // Returns the first ContentFragment among the activity's support fragments and fails the
        // test if there is none.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ContentFragment) {
                return (ContentFragment) fragment;
            }
        }
        throw new AssertionError("no content page");
    }

    static ContentListExpandableAdapter adapter(Activity activity) {
        ExpandableListView list = activity.findViewById(R.id.content_expandable_list_view);
        // The cast holds because the screen sets a ContentListExpandableAdapter on this list.
        return (ContentListExpandableAdapter) list.getExpandableListAdapter();
    }

    /**
     * The first cell of a group's grid, which is the "add photo" cell where photos can be added.
     */
    private static View addCell(Activity activity, ContentListExpandableAdapter adapter) {
        ExpandableListView list = activity.findViewById(R.id.content_expandable_list_view);
        assertEquals(1, adapter.getChildrenCount(0));
        // The child row is built fresh, with no view to reuse, under the real list as parent.
        View child = adapter.getChildView(0, 0, true, null, list);
        GridView grid = child.findViewById(R.id.item_child_contentfile_gridview);
        // Cell 0 of the row's grid is taken from the grid's own adapter, not from a laid-out child
        // view.
        return grid.getAdapter().getView(0, null, grid);
    }

    static void idle() {
        // Runs the tasks that are due on the main looper, without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
