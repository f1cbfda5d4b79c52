package com.solroren.sw.module.synchronization.quite_sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.settings.lastSync.LastSync;
import com.solroren.sw.module.synchronization.R;
import com.solroren.sw.module.synchronization.SyncServerFixture;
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
import org.robolectric.shadows.ShadowLooper;

/**
 * The quiet first sync after provisioning, as the login screen shows it: it first asks the server
 * for its databases, and a device provisioned for a database the server does not offer is told
 * so and may try again.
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
        for (int i = 0; i < 100 && !retry.isEnabled(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }

        assertTrue(retry.isEnabled());
        TextView message = dialog.findViewById(R.id.quite_sync_message);
        assertEquals(mContext.getString(R.string.label_sync_no_available_db), message.getText().toString());
        assertTrue(fragment.isAdded());
    }
}
