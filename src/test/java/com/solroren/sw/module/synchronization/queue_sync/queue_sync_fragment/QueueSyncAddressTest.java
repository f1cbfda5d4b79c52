/*
 * Drives the sync screen under Robolectric against a sync server fixture, and checks the host
 * field and the upload-images box. Setup registers the fixture's database and makes it active, so
 * the screen has that database to work on. Each test builds the screen with its own intent and
 * then drains the main looper, so queued UI work runs before any view is read. Teardown closes any
 * open screen before the database and the server, so the activity does not outlive them.
 */
package com.solroren.sw.module.synchronization.queue_sync.queue_sync_fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;
import android.widget.CheckBox;
import android.widget.EditText;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncServerFixture;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.testing.MainDbFixture;

import com.solroren.sw.corelib.module.CoreTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The server address on the sync page: it shows the stored address, refuses one it cannot read
 * with the code's message, and stores a good one for the database when the sync starts.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class QueueSyncAddressTest {
    /**
     * The Robolectric application, used here for system services and string resources.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SyncServerFixture mServer;
    /**
     * Null until a test builds the screen; teardown closes it only if it was built.
     */
    private ActivityController<SyncActivity> mController;

    @Before
    public void setUp() throws Exception {
        // A fresh server for each test; its address is what the host field is expected to show
        // first.
        mServer = new SyncServerFixture();
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        DbManager.addDbName(SyncServerFixture.DB_NAME);
        SettingsDb.getDbList().setActive(SyncServerFixture.DB_NAME);
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        // Marks the app as exempt from battery optimisations in the power manager shadow, so the
        // screen finds the exemption already granted.
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        Shadows.shadowOf(pm).setIgnoringBatteryOptimizations(mContext.getPackageName(), true);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the screen in lifecycle order: pause, then stop, then destroy.
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        MainDbFixture.close();
        mServer.close();
    }

    @Test
    public void malformedAddressIsRefusedAndGoodOneIsStored() {
        // setup() takes the activity through create, start and resume, and makes it visible.
        mController = Robolectric.buildActivity(SyncActivity.class, SyncActivity.getSyncActivityIntent(mContext)).setup();
        SyncActivity activity = mController.get();
        ShadowLooper.idleMainLooper();
        EditText host = activity.findViewById(R.id.frg_queue_sync_host);
        // The field starts with the stored address, which is the fixture server's.
        assertEquals(mServer.address, host.getText().toString());

        // The embedded space makes the text unreadable as an address.
        host.setText("127.0.0.1 SyncServer");
        activity.findViewById(R.id.frg_queue_sync_btn_sync).performClick();
        ShadowLooper.idleMainLooper();

        // String.valueOf turns a missing error into "null", so the comparison fails instead of
        // throwing.
        assertEquals(mContext.getString(R.string.msg_sync_malformed_url), String.valueOf(host.getError()));
        // After the refusal, the stored address is still the fixture's.
        assertEquals(mServer.address, SettingsDb.getLastSync().get(SyncServerFixture.DB_NAME).addr.toString());

        String other = "https://sync.example.test/SyncServer/";
        host.setText(other);
        activity.findViewById(R.id.frg_queue_sync_btn_sync).performClick();
        ShadowLooper.idleMainLooper();

        // A readable address is stored as typed, trailing slash included.
        assertEquals(other, SettingsDb.getLastSync().get(SyncServerFixture.DB_NAME).addr.toString());
    }

    @Test
    public void uploadImagesTickedWithAutoImageSyncOffIsTickedWhenPageReopens() {
        // Automatic image sync is off by default, which is what leaves the box enabled.
        mController = Robolectric.buildActivity(SyncActivity.class, SyncActivity.getSyncActivityIntent(mContext)).setup();
        ShadowLooper.idleMainLooper();
        CheckBox upload = mController.get().findViewById(R.id.frg_queue_syn_upload_images);
        assertTrue(upload.isEnabled());
        assertFalse(upload.isChecked());
        // performClick toggles the box from unticked to ticked.
        upload.performClick();
        ShadowLooper.idleMainLooper();
        // The first screen is fully destroyed before the reopen, so the second screen can only get
        // the tick from stored state.
        mController.pause().stop().destroy();

        mController = Robolectric.buildActivity(SyncActivity.class, SyncActivity.getSyncActivityIntent(mContext)).setup();
        ShadowLooper.idleMainLooper();
        upload = mController.get().findViewById(R.id.frg_queue_syn_upload_images);
        assertTrue("upload-images box ticked before closing is unticked after reopening", upload.isChecked());
    }
}
