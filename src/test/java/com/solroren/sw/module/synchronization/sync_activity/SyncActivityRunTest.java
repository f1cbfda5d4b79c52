/*
 * Runs a whole sync from the sync screen, against the server fixture and a WorkManager that the
 * fixture starts, and checks how the run ends. Setup creates and activates the fixture's database,
 * adds one new outlet as a change to export, marks the app as exempt from battery optimisations,
 * posts a battery state and starts the work manager. Teardown closes the screen, the database and
 * the server, and stops the work manager. The test taps sync, answers the PIN dialog, then polls
 * until both the error notification and the queued tasks are present before it asserts on them.
 */
package com.solroren.sw.module.synchronization.sync_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.PowerManager;
import android.widget.EditText;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.corelib.db.DbManager;
import com.solroren.sw.corelib.module.CoreTestApplication;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncServerFixture;
import com.solroren.swe.sync.ie.TaskStatus;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;
import com.solroren.testing.MainDbFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * A sync started on the sync screen: the PIN is asked for, the changes are exported into a
 * package and queued, the queued run logs in and gets the server's time, and the licence check
 * refuses the server's certificate: the user is shown the licence message and the package stays
 * queued, unsent.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class SyncActivityRunTest {
    /**
     * The Robolectric application, used for system services, strings and the sticky battery
     * broadcast.
     */
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SyncServerFixture mServer;
    /**
     * Null until the test builds the screen; teardown closes it only when it was built.
     */
    private ActivityController<SyncActivity> mController;

    @Before
    public void setUp() throws Exception {
        mServer = new SyncServerFixture();
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        DbManager.addDbName(SyncServerFixture.DB_NAME);
        SettingsDb.getDbList().setActive(SyncServerFixture.DB_NAME);
        MainDbFixture.create(SyncServerFixture.DB_NAME);
        // Outlet 501, "New shop", gives the export a change to put into the package.
        SyncServerFixture.insertNewOutlet(501, "New shop");
        PowerManager pm = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
        // Marks the app as exempt from battery optimisations in the power manager shadow, so the
        // flow finds the exemption already granted.
        Shadows.shadowOf(pm).setIgnoringBatteryOptimizations(mContext.getPackageName(), true);
        // The export reports the device's state, the battery's among it.
        mContext.sendStickyBroadcast(new android.content.Intent(android.content.Intent.ACTION_BATTERY_CHANGED)
                .putExtra(android.os.BatteryManager.EXTRA_LEVEL, 80).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        // Started last: the queued run executes as WorkManager work once everything above is in
        // place.
        SyncServerFixture.startWorkManager();
    }

    @After
    public void tearDown() throws Exception {
        if (mController != null) {
            mController.pause().stop().destroy();
        }
        MainDbFixture.close();
        mServer.close();
        // Stops the work manager after the server is closed, so no sync work keeps running into
        // the next test.
        SyncServerFixture.stopWorkManager();
    }

    /**
     * Scans every posted notification and returns the text of the first one whose title is the
     * sync-error label, or null when there is none. String.valueOf makes a missing text "null", so
     * a null result means only that no such notification exists.
     */
    private String errorNotificationText() {
        NotificationManager nm = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            // A notification may have no title, hence the null check before the comparison.
            if (title != null && title.toString().equals(mContext.getString(R.string.label_sync_service_error))) {
                return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return null;
    }

    @Test
    public void syncIsStoppedByLicenceCheckWithItsMessage() throws Exception {
        mController = Robolectric.buildActivity(SyncActivity.class, SyncActivity.getSyncActivityIntent(mContext)).setup();
        SyncActivity activity = mController.get();
        ShadowLooper.idleMainLooper();

        // The tap does not start the run directly; it opens the PIN dialog that follows.
        activity.findViewById(R.id.frg_queue_sync_btn_sync).performClick();
        ShadowLooper.idleMainLooper();
        // The PIN dialog is the most recent dialog the shadow saw.
        Dialog pinDialog = ShadowDialog.getLatestDialog();
        assertNotNull(pinDialog);
        ((EditText) pinDialog.findViewById(R.id.enter_pin_input)).setText(SyncServerFixture.PIN);
        ((androidx.appcompat.app.AlertDialog) pinDialog).getButton(Dialog.BUTTON_POSITIVE).performClick();

        // The run saves its tasks after it reports the error: wait for both.
        LoginFixture.waitFor(() -> errorNotificationText() != null
                && TaskStatus.getTasksToSync(SettingsDbProvider.get(), SyncServerFixture.DB_NAME).size() == 2);

        // Read again after the wait, because the poll only tested for presence.
        String message = errorNotificationText();
        assertNotNull(message);
        // contains rather than equals, since the notification text may wrap the licence message;
        // the text is also passed as the failure message.
        assertTrue(message, message.contains(mContext.getString(com.solroren.swe.sync.net.R.string.error_license_certificate_broken)));
        List<TaskStatus> queued = TaskStatus.getTasksToSync(SettingsDbProvider.get(), SyncServerFixture.DB_NAME);
        // The upload part and the download part of the sync both wait, unsent.
        assertEquals(2, queued.size());
        // Both tasks keep the Exported status and a taskNo of 0 after the refusal.
        for (TaskStatus task : queued) {
            assertEquals(SyncTaskStatus.Exported, task.status);
            assertEquals(0, task.taskNo);
        }
    }
}
