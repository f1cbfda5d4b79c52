/*
 * Three independent tests, each run on a freshly reset device. Each test checks the normal case
 * first and then the case that must raise its dialog. The crash test restarts login with
 * startLoginActivity the way the crash handler does, and expects SWECrashDialog with the crash
 * message, closed by its button. The iOS test expects IosWarningFragment only after a database
 * whose user has MMMode 3 is registered. The consistency test flips one tblPreferences row so that
 * isDbConsistent fails, and expects the warning's positive button to start SyncActivity.
 */
package com.solroren.sw.module.login;

import static com.solroren.sw.module.login.LoginFixture.DB;
import static com.solroren.sw.module.login.LoginFixture.PASSWORD;
import static com.solroren.sw.module.login.LoginFixture.app;
import static com.solroren.sw.module.login.LoginFixture.idle;
import static com.solroren.sw.module.login.LoginFixture.launch;
import static com.solroren.sw.module.login.LoginFixture.logIn;
import static com.solroren.sw.module.login.LoginFixture.prepareDevice;
import static com.solroren.sw.module.login.LoginFixture.registerDb;
import static com.solroren.sw.module.login.LoginFixture.startedActivities;
import static com.solroren.sw.module.login.LoginFixture.storePassword;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.synchronization.sync_activity.SyncActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The crash dialog after a crash, the warning for a database of an iOS mode, and the
 * warning for an inconsistent database, each only when its condition holds.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDialogsTest {

    @Before
    public void setUp() {
        prepareDevice();
    }

    @Test
    public void afterACrashLoginExplainsItOnce() {
        registerDb(DB);
        storePassword(PASSWORD);
        launch();
        // A plain launch, with no crash behind it, must not show the crash dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof SWECrashDialog);

        // what the crash handler does before the process ends
        LoginActivity.startLoginActivity(app(), false, true);
        // The call above only starts an intent, so the restarted login screen is built from it by
        // hand.
        Intent restart = shadowOf(app()).getNextStartedActivity();
        Robolectric.buildActivity(LoginActivity.class, restart).setup();
        // Runs what the new screen posted, so the crash dialog is shown before it is looked up.
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof SWECrashDialog);
        assertEquals(app().getString(R.string.label_crash_message),
                ((TextView) dialog.findViewById(R.id.crash_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.crash_dialog_btn).performClick();
        // The dialog's button closes it.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void aDatabaseOfAnIosModeIsWarnedAbout() {
        // With only this MMMode 0 user, launch must not add the iOS warning.
        registerDb("sales", "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)");
        storePassword(PASSWORD);
        assertNull(launch().get().getSupportFragmentManager().findFragmentByTag(IosWarningFragment.TAG_FRAGMENT));

        // MMMode 3 = iOSMerch
        registerDb("ios", "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Bob', 3)");
        // A fresh launch after registering the MMMode 3 database must add the warning and show its
        // dialog.
        DialogFragment warning = (DialogFragment) launch().get().getSupportFragmentManager()
                .findFragmentByTag(IosWarningFragment.TAG_FRAGMENT);
        assertNotNull(warning);
        assertTrue(warning.getDialog().isShowing());
    }

    @Test
    public void anInconsistentDatabaseAsksForASync() {
        // The row starts at '-1', which lets the first consistency check after login pass.
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (-20000, '-1')");
        storePassword(PASSWORD);
        LoginActivity login = launch().get();
        logIn(login, PASSWORD);
        assertTrue(DatabaseConsistencyChecker.isDbConsistent(login));

        // the last sync left the database half imported
        MainDbProvider.execSQL("UPDATE tblPreferences SET PrefValue = '1' WHERE Pref_Id = -20000");
        // Drops the cached preference values, so the changed row is read again. Without this, the
        // check could still see '-1'.
        Preferences.reset();
        assertFalse(DatabaseConsistencyChecker.isDbConsistent(login));
        // Lets the warning fragment be added on the main looper before it is looked up.
        idle();
        DialogFragment warning = (DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(DatabaseConsistencyChecker.WarningDialogFragment.class.getSimpleName());
        // Clears the queue, so only what the positive button starts is checked.
        startedActivities();
        ((AlertDialog) warning.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Confirming the warning must start SyncActivity.
        assertTrue(startedActivities().contains(SyncActivity.class.getName()));
    }
}
