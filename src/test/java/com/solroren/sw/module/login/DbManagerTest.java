/*
 * Drives the database manager, opened from the login screen through openDbManager, and checks each
 * action by its effect: files on disk, SettingsDb's list, SecureStorage, or the activities it
 * starts. Background work of an action is awaited with waitFor, which keeps polling a condition
 * while advancing the main looper. Each tap goes through click, which first moves the clock two
 * seconds past the double-tap guard. setUp gives every test a reset device and the stored
 * PASSWORD, so each test only adds the databases it needs. The last test makes a registered file
 * look older by editing its schema, then expects login to show UpdateDbFragment and upgrade the
 * file before the main board starts.
 */
package com.solroren.sw.module.login;

import static com.solroren.sw.module.login.LoginFixture.DB;
import static com.solroren.sw.module.login.LoginFixture.PASSWORD;
import static com.solroren.sw.module.login.LoginFixture.app;
import static com.solroren.sw.module.login.LoginFixture.click;
import static com.solroren.sw.module.login.LoginFixture.idle;
import static com.solroren.sw.module.login.LoginFixture.launch;
import static com.solroren.sw.module.login.LoginFixture.openDbManager;
import static com.solroren.sw.module.login.LoginFixture.prepareDevice;
import static com.solroren.sw.module.login.LoginFixture.registerDb;
import static com.solroren.sw.module.login.LoginFixture.startedActivities;
import static com.solroren.sw.module.login.LoginFixture.storePassword;
import static com.solroren.sw.module.login.LoginFixture.type;
import static com.solroren.sw.module.login.LoginFixture.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.module.login.check_update_db.UpdateDbFragment;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;
import com.solroren.swe.sync.ie.ClientGenerated;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.ZipFile;

/**
 * The database manager behind the password (import, compact, copy, send, delete,
 * new) and the schema upgrade of an older database at login.
 */
@RunWith(RobolectricTestRunner.class)
public class DbManagerTest {

    /**
     * Runs before every test, so openDbManager and logIn can count on PASSWORD being the stored
     * one.
     */
    @Before
    public void setUp() {
        prepareDevice();
        storePassword(PASSWORD);
    }

    @Test
    public void anImportedDatabaseFileCanBeLoggedInto() throws IOException {
        // a database file in the user's storage
        File download = LoginFixture.makeDb(new File(app().getCacheDir(), "shop.db"),
                "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)");
        // No real provider resolves this URI. Registering an input stream for it makes the shadow
        // content resolver serve the file made above, so the import reads a real database.
        Uri picked = Uri.parse("content://com.android.externalstorage.documents/document/primary%3ADownload%2Fshop.db");
        shadowOf(app().getContentResolver()).registerInputStream(picked, new FileInputStream(download));

        LoginActivity login = launch().get();
        openDbManager(login, PASSWORD);
        click(login, R.id.frg_db_manager_add_sdcard_button);
        ShadowActivity shadow = shadowOf(login);
        // A one-element array lets the lambda below keep the intent, because a lambda can only
        // capture effectively final locals.
        Intent[] picker = new Intent[1];
        // Polls the started-for-result intents until the document picker shows up. Any other
        // intent started in the meantime is consumed and ignored.
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_OPEN_DOCUMENT.equals(started.intent.getAction())) {
                picker[0] = started.intent;
            }
            return picker[0] != null;
        });
        // Answers the picker the way the system does after a pick, with the chosen URI as the
        // result's data.
        shadow.receiveResult(picker[0], Activity.RESULT_OK, new Intent().setData(picked));
        // The import runs in the background. Login is only tried once an entry "shop" is listed
        // and marked readyToUse.
        waitFor(() -> SettingsDb.getDbList().get("shop") != null && SettingsDb.getDbList().get("shop").readyToUse);

        click(login, R.id.frg_db_manager_back);
        // Empties the started-activity queue, so the check after login sees only what login
        // starts.
        startedActivities();
        type(login, R.id.frg_login_pass_edtext, PASSWORD);
        click(login, R.id.frg_login_login_view);
        assertEquals("shop", MainDbProvider.getActiveDbName());
        // Login must leave the imported file at the schema version the client requires.
        assertEquals(ClientGenerated.mRequiredDbVersion, MainDbProvider.getDb().getVersion());
        assertTrue(startedActivities().contains(MainBoardActivity.class.getName()));
    }

    @Test
    public void cancellingTheFilePickerLeavesTheManagerUsable() {
        // One registered database, so the manager has a database to show.
        registerDb(DB);
        LoginActivity login = launch().get();
        openDbManager(login, PASSWORD);
        click(login, R.id.frg_db_manager_add_sdcard_button);
        ShadowActivity shadow = shadowOf(login);
        Intent[] picker = new Intent[1];
        waitFor(() -> {
            ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_OPEN_DOCUMENT.equals(started.intent.getAction())) {
                picker[0] = started.intent;
            }
            return picker[0] != null;
        });
        // Copy is awaited as enabled before the cancel. This way the checks after the cancel show
        // the cancel left it enabled.
        View copy = login.findViewById(R.id.frg_db_manager_copy);
        waitFor(copy::isEnabled);

        // A cancelled picker comes back without a data intent, which the manager must accept.
        shadow.receiveResult(picker[0], Activity.RESULT_CANCELED, null);
        idle();
        assertTrue(copy.isEnabled());
        assertTrue(login.findViewById(R.id.frg_db_manager_add_sdcard_button).isEnabled());
    }

    @Test
    public void theSelectedDatabaseIsCompactedCopiedAndSent() throws IOException {
        // half-empty pages, which only a VACUUM packs again
        File file = registerDb(DB, "CREATE TABLE filler (data BLOB)",
                "WITH RECURSIVE n(i) AS (SELECT 1 UNION ALL SELECT i + 1 FROM n WHERE i < 1000) "
                        + "INSERT INTO filler SELECT randomblob(1000) FROM n",
                "DELETE FROM filler WHERE rowid % 2 = 0");
        // About 1000 blobs of 1000 bytes, half of them deleted, leave roughly 500 KB of free
        // pages. The file must shrink below this size once VACUUM has run.
        long before = file.length();
        LoginActivity login = launch().get();
        openDbManager(login, PASSWORD);

        click(login, R.id.frg_db_manager_vacuum);
        waitFor(() -> file.length() < before);

        // Copy writes DB + ".zip", here shop.zip, into the app's external files folder.
        File zip = new File(app().getExternalFilesDir(null), DB + ".zip");
        click(login, R.id.frg_db_manager_copy);
        waitFor(zip::exists);
        // The archive can exist before it is complete. Waiting for it to be non-empty and to hold
        // an entry ending in shop.db avoids checking a half-written zip; hasEntryEndingWith
        // returns false while the file cannot be read.
        waitFor(() -> zip.length() > 0 && hasEntryEndingWith(zip, DB + ".db"));

        // Clears older started activities, so the next one seen is the share chooser.
        startedActivities();
        click(login, R.id.frg_db_manager_send);
        // Uses peek rather than get, so the chooser stays queued for the line below.
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the actual share intent, which must carry a stream to attach.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void deleteRemovesTheDatabaseAndItsKeyAndNewStartsTheFirstSync() {
        File file = registerDb(DB);
        // A key stored for this database, which delete must remove as well.
        SecureStorage.putDbPassword(DB, "key");
        LoginActivity login = launch().get();
        openDbManager(login, PASSWORD);

        click(login, R.id.frg_db_manager_delete);
        // Delete first asks in a dialog fragment tagged dbDelete_dialog, and its positive button
        // confirms.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag("dbDelete_dialog")).getDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The checks below wait until the dialog is no longer showing.
        waitFor(() -> !dialog.isShowing());
        assertNull(SettingsDb.getDbList().get(DB));
        assertFalse(file.exists());
        assertNull(SecureStorage.getDbPassword(DB));

        startedActivities();
        // Once the only database is gone, New must start SyncActivity.
        click(login, R.id.frg_db_manager_new);
        assertTrue(startedActivities().contains(SyncActivity.class.getName()));
    }

    @Test
    public void anOlderSchemaIsUpgradedBeforeTheSessionStarts() {
        // registered under an older revision of the app, whose schema lacked a table and a column
        File file = registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)");
        // Edits the file directly, and try-with-resources closes it before the app opens it at
        // launch.
        try (MainDbProvider.IConnection old = MainDbProvider.openRawDb(file.getAbsolutePath(), null)) {
            // Dropping a table and a column and setting user_version to 1 make the file look like
            // an older schema. The upgrade must restore both.
            old.getDb().execSQL("DROP TABLE tblHReports");
            old.getDb().execSQL("ALTER TABLE tblMobileModuleUser DROP COLUMN ShardId");
            old.getDb().execSQL("PRAGMA user_version = 1");
        }
        LoginActivity login = launch().get();
        startedActivities();

        // Records whether UpdateDbFragment was ever resumed. The fragment is removed by the end of
        // the test, so looking it up afterwards could not show it had appeared.
        boolean[] asked = new boolean[1];
        login.getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {
            @Override
            public void onFragmentResumed(@NonNull FragmentManager fm, @NonNull Fragment f) {
                asked[0] |= f instanceof UpdateDbFragment;
            }
        }, false);
        type(login, R.id.frg_login_pass_edtext, PASSWORD);
        click(login, R.id.frg_login_login_view);
        // The upgrade and the opening of the database finish in the background.
        waitFor(() -> MainDbProvider.isOpened());
        assertTrue(asked[0]);
        assertEquals(ClientGenerated.mRequiredDbVersion, MainDbProvider.getDb().getVersion());
        // The dropped table is back, and it is empty.
        assertEquals(0, MainDbProvider.queryForInt("SELECT COUNT(*) FROM tblHReports"));
        // The user row survived the upgrade, and the restored ShardId column is NULL in it.
        assertEquals("Ann", MainDbProvider.getDb().queryForString("SELECT MerchName FROM tblMobileModuleUser WHERE ShardId IS NULL"));
        assertTrue(startedActivities().contains(MainBoardActivity.class.getName()));
        // After the upgrade, the update fragment is no longer attached.
        assertNull(login.getSupportFragmentManager().findFragmentByTag("UpdateDbFragment"));
    }

    /**
     * Any IOException, for example from a zip that is not fully written yet, counts as no matching
     * entry instead of failing the test.
     */
    private static boolean hasEntryEndingWith(File zip, String name) {
        try (ZipFile zipFile = new ZipFile(zip)) {
            return zipFile.stream().anyMatch(entry -> entry.getName().endsWith(name));
        } catch (IOException e) {
            return false;
        }
    }
}
