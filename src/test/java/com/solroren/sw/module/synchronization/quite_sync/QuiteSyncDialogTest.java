package com.solroren.sw.module.synchronization.quite_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.SettingsDbProvider;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWSync.SetupService;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.login.LoginActivity;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.StateQuietSync;
import com.solroren.sw.module.synchronization.SyncServerFixture;
import com.solroren.sw.module.synchronization.SyncSettingsUtils;
import com.solroren.swe.sync.ie.TaskStatus;
import com.solroren.swe.sync.ie.enums.SyncTaskStatus;
import com.solroren.swe.sync.utils.Url;

import com.solroren.sw.corelib.module.CoreTestApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The quiet first sync after provisioning, as the login screen shows it: it first asks the server
 * for its databases, and a device provisioned for a database the server does not offer is told
 * so and may try again; one the server offers is synced until the licence check stops it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = CoreTestApplication.class)
public class QuiteSyncDialogTest {
    private final Context mContext = RuntimeEnvironment.getApplication();
    private SyncServerFixture mServer;

    @Before
    public void setUp() throws Exception {
        mServer = new SyncServerFixture();
    }

    @After
    public void tearDown() throws Exception {
        mServer.close();
        SyncServerFixture.stopWorkManager();
    }

    @Test
    public void databaseTheServerDoesNotOfferIsReported() throws Exception {
        // The device was provisioned for this database only.
        com.solroren.dbProviders.SettingsDbProvider.execSQL("delete from lastSync");
        LastSync provisioned = new LastSync();
        provisioned.name = "warehouse";
        provisioned.addr = new Url(mServer.address);
        SettingsDb.getLastSync().replace(provisioned);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);

        QuiteSyncDialogFragment.getInstance().show(activity.getSupportFragmentManager(), "QuiteSyncDialogFragment");
        ShadowLooper.idleMainLooper();
        QuiteSyncDialogFragment fragment = (QuiteSyncDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("QuiteSyncDialogFragment");
        AlertDialog dialog = (AlertDialog) fragment.getDialog();
        Button retry = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        LoginFixture.waitFor(retry::isEnabled);

        assertTrue(retry.isEnabled());
        TextView message = dialog.findViewById(R.id.quite_sync_message);
        assertEquals(mContext.getString(R.string.label_sync_no_available_db), message.getText().toString());
        assertTrue(fragment.isAdded());
    }

    /**
     * Provisioned (SetupService) for the database the server offers, with its PIN: the login
     * screen, once its battery prompt is answered, shows one quiet-sync dialog, whose first sync
     * builds the new database and its package; the queued run stops at the licence check, whose
     * message the dialog shows, as the same first sync from the database manager does.
     */
    @Test
    @Config(application = SalesWorksApplication.class)
    public void firstSyncStopsAtTheLicenceCheckWithItsMessage() throws Exception {
        LoginFixture.prepareDevice();
        SharedPrefsHlpr.putBoolean("DONT_SHOW_BATTERY_OPTIMIZATION_DIALOG", false);
        SyncServerFixture.startWorkManager();
        Intent provisioning = new Intent(mContext, SetupService.class).putExtra("host", mServer.address).putExtra("conType", 2)
                .putExtra("pin", SyncServerFixture.PIN).putExtra("cdbName", SyncServerFixture.DB_NAME);
        Robolectric.buildService(SetupService.class, provisioning).create().startCommand(0, 1);
        LoginFixture.waitFor(() -> SyncSettingsUtils.getQuiteSyncState() == StateQuietSync.Need);

        LoginActivity login = LoginFixture.launch().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        LoginFixture.idle();

        List<Fragment> dialogs = new ArrayList<>(login.getSupportFragmentManager().getFragments());
        dialogs.removeIf(f -> !(f instanceof QuiteSyncDialogFragment));
        assertEquals(1, dialogs.size());
        AlertDialog dialog = (AlertDialog) ((QuiteSyncDialogFragment) dialogs.get(0)).getDialog();
        TextView message = dialog.findViewById(R.id.quite_sync_message);
        String licence = mContext.getString(com.solroren.swe.sync.net.R.string.error_license_certificate_broken);
        LoginFixture.waitFor(() -> message.getText().toString().contains(licence));

        assertTrue(dialog.getButton(AlertDialog.BUTTON_NEGATIVE).isEnabled());
        TaskStatus first = TaskStatus.getTasksToSync(SettingsDbProvider.get(), SyncServerFixture.DB_NAME).getFirst();
        assertTrue(first.isFirstSync());
        assertEquals(SyncTaskStatus.Exported, first.status);
    }
}
