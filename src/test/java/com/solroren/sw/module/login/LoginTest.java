/*
 * Drives the login screen end to end through the static helpers of LoginFixture, with every test
 * started from prepareDevice(). Each test follows the same order: register a database with user
 * rows and tblPreferences values, store a password, launch the screen, type into fields and click.
 * The tests then check the screen's views, the password row in SettingsDb, whether MainDbProvider
 * has a database open, and which activities or services the application started or stopped. The
 * preference ids used here are explained where they are inserted.
 */
package com.solroren.sw.module.login;

import static com.solroren.sw.module.login.LoginFixture.DB;
import static com.solroren.sw.module.login.LoginFixture.PASSWORD;
import static com.solroren.sw.module.login.LoginFixture.app;
import static com.solroren.sw.module.login.LoginFixture.click;
import static com.solroren.sw.module.login.LoginFixture.idle;
import static com.solroren.sw.module.login.LoginFixture.launch;
import static com.solroren.sw.module.login.LoginFixture.prepareDevice;
import static com.solroren.sw.module.login.LoginFixture.registerDb;
import static com.solroren.sw.module.login.LoginFixture.startedActivities;
import static com.solroren.sw.module.login.LoginFixture.storePassword;
import static com.solroren.sw.module.login.LoginFixture.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.sw.SWE.main_board.MainBoardActivity;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.secure.SecureStorage;
import com.solroren.sw.corelib.secure.SecureStorageProvider;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The login screen, from the launcher: the first password, logging in (refusal,
 * counting, lockout, the main screen of the database's mode, the stop of the last session's
 * services) and the forced password change.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Fragment-manager tag under which the password dialog is found after the database-manager
     * button is clicked.
     */
    private static final String TAG_PASSWORD_DIALOG = "com.solroren.sw.module.login.LoginFragment.TAG_PASSWORD_DIALOG";

    @Before
    public void setUp() {
        // Runs before every test, so no test depends on the device state another one left behind.
        prepareDevice();
    }

    @Test
    public void freshInstallAsksForANewPasswordAndRefusesAMismatch() {
        LoginActivity login = launch().get();
        // With no password stored, the screen shows the change-password area, hides the ordinary
        // password field and disables the login button.
        assertEquals(View.VISIBLE, login.findViewById(R.id.frg_login_change_password_area).getVisibility());
        assertEquals(View.GONE, login.findViewById(R.id.frg_login_pass_layout).getVisibility());
        assertFalse(login.findViewById(R.id.frg_login_login_view).isEnabled());

        // no database yet: the password is set on the way to the database manager
        click(login, R.id.frg_login_db_manager);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) login.getSupportFragmentManager()
                .findFragmentByTag(TAG_PASSWORD_DIALOG)).getDialog();
        EditText newPassword = dialog.findViewById(R.id.dialog_db_password_new_pass);
        EditText confirm = dialog.findViewById(R.id.dialog_db_password_comfirm_pass);

        newPassword.setText(PASSWORD);
        // An empty confirmation does not match, so the error is set on the new-password field, the
        // dialog stays open and the stored password is still null.
        confirm.setText("");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(app().getString(R.string.label_login_password_no_same), String.valueOf(newPassword.getError()));
        assertTrue(dialog.isShowing());
        assertNull(SettingsDb.getPassword().getPassword());

        newPassword.setText(PASSWORD);
        confirm.setText(PASSWORD);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        // Only the SHA-256 hash of the password is stored. Confirming also loads SecureStorage and
        // replaces the container's fragment with the database manager.
        assertEquals(SecureStorage.getSHA256(PASSWORD), SettingsDb.getPassword().getPassword());
        assertTrue(SecureStorage.isLoaded());
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof DbManagerFragment);
    }

    @Test
    public void wrongPasswordsAreCountedAndLockLoginAtTheLimit() {
        // 463: two tries, 464: locked for 5 minutes, 487: lock (not wipe)
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (463, '2')",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (464, '5')",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (487, '1')");
        // The stored password must exist before launch, or the screen would show the
        // first-password layout instead of the password field.
        storePassword(PASSWORD);
        LoginActivity login = launch().get();
        assertEquals(View.VISIBLE, login.findViewById(R.id.frg_login_pass_layout).getVisibility());

        type(login, R.id.frg_login_pass_edtext, "wrong");
        click(login, R.id.frg_login_login_view);
        assertEquals(app().getString(R.string.label_login_incorrect_password),
                String.valueOf(((EditText) login.findViewById(R.id.frg_login_pass_edtext)).getError()));
        // A single wrong try moves the stored count to 2. A successful login (see the test below)
        // leaves it at 1.
        assertEquals(2, SettingsDb.getPassword().getTries());

        type(login, R.id.frg_login_pass_edtext, "wrong again");
        click(login, R.id.frg_login_login_view);
        // The second wrong try reaches the limit of two. The toast carries the 5-minute lock time,
        // the login button is disabled and no database has been opened.
        assertEquals(app().getString(R.string.label_login_blocked, 5), ShadowToast.getTextOfLatestToast());
        assertFalse(login.findViewById(R.id.frg_login_login_view).isEnabled());
        assertFalse(MainDbProvider.isOpened());
    }

    @Test
    public void wipeModeRemovesEveryDatabaseAtTheLimit() {
        // With the limit at one try, a single wrong password triggers the action of 487 = 2.
        registerDb(DB, "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (463, '1')",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (487, '2')");
        storePassword(PASSWORD);
        LoginActivity login = launch().get();

        type(login, R.id.frg_login_pass_edtext, "wrong");
        click(login, R.id.frg_login_login_view);
        // In this mode the database list is emptied and the database file is deleted from disk as
        // well.
        assertEquals(0, SettingsDb.getDbList().getCount());
        assertFalse(app().getDatabasePath(DB + ".db").exists());
    }

    @Test
    public void rightPasswordOpensTheMainScreenOfTheMode() {
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)");
        storePassword(PASSWORD);
        LoginActivity login = launch().get();
        // The result of this first call is ignored. It is made before logging in, so the later
        // call is the one checked for the screen the login opened.
        startedActivities();

        type(login, R.id.frg_login_pass_edtext, PASSWORD);
        click(login, R.id.frg_login_login_view);
        assertTrue(MainDbProvider.isOpened());
        assertEquals(DB, MainDbProvider.getActiveDbName());
        assertTrue(startedActivities().contains(MainBoardActivity.class.getName()));
        // After a successful login the stored count reads 1.
        assertEquals(1, SettingsDb.getPassword().getTries());
    }

    @Test
    public void supervisorGetsTheSupervisorHomeUnlessTheBoardIsChosen() {
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Sue', 1)");
        storePassword(PASSWORD);
        LoginActivity login = launch().get();
        startedActivities();
        type(login, R.id.frg_login_pass_edtext, PASSWORD);
        click(login, R.id.frg_login_login_view);
        // MMMode 1 with no 484 row sends the user to SupervisorActivity.
        assertTrue(startedActivities().contains(SupervisorActivity.class.getName()));

        // 484 (I_SUPERVISOR_MODE) = 1: the supervisor works on the main board
        MainDbProvider.execSQL("INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (484, '1')");
        // The active database is closed before the second launch, so the second login starts with
        // no database open, as the first one did.
        MainDbProvider.closeActiveDb();
        login = launch().get();
        startedActivities();
        type(login, R.id.frg_login_pass_edtext, PASSWORD);
        click(login, R.id.frg_login_login_view);
        assertTrue(startedActivities().contains(MainBoardActivity.class.getName()));
    }

    @Test
    public void theSupervisorsSessionServicesStopWhenTheLoginScreenOpensAgain() {
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Sue', 1)");
        storePassword(PASSWORD);
        LoginActivity login = launch().get();
        type(login, R.id.frg_login_pass_edtext, PASSWORD);
        click(login, R.id.frg_login_login_view);
        assertTrue(MainDbProvider.isOpened());

        // The login screen is launched again while the supervisor's session is still open.
        launch();
        List<String> stopped = new ArrayList<>();
        // Each getNextStoppedService() call returns the next recorded stop and removes it, so the
        // loop collects every stop until it returns null.
        for (Intent service; (service = shadowOf(app()).getNextStoppedService()) != null; )
            stopped.add(service.getComponent().getClassName());
        // The list is passed as the failure message, which shows every stopped service if
        // CoordinatesService is missing from it.
        assertTrue(stopped.toString(), stopped.contains(CoordinatesService.class.getName()));
    }

    @Test
    public void expiredPasswordMustBeChangedByTheStrengthRules() {
        // 460 = 1: digits only, at least 8; 461: valid for 30 days, last changed long ago
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (460, '1')",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (461, '30')");
        storePassword(PASSWORD);
        // A key for another database is stored before the change, so the test can check below that
        // it survives the password change.
        SecureStorage.putDbPassword("other", "kept-key");
        // The current password's hash is put into the history, so typing the same password as the
        // new one is refused.
        SettingsDb.getPassword().updatePasswordsHistoryDdb(SecureStorage.getSHA256(PASSWORD) + ".");
        // Together with 461 = 30 days, this makes the password expired: the right password leads
        // to the change area and the database stays closed.
        SettingsDb.get().execSQL("UPDATE password SET LastPasswordUpdate = 2451545 WHERE passwordId = 1");
        LoginActivity login = launch().get();
        startedActivities();

        type(login, R.id.frg_login_pass_edtext, PASSWORD);
        click(login, R.id.frg_login_login_view);
        assertEquals(View.VISIBLE, login.findViewById(R.id.frg_login_change_password_area).getVisibility());
        assertFalse(MainDbProvider.isOpened());

        // Four digits break the rule of at least eight.
        type(login, R.id.frg_login_new_pass_edtext, "1234");
        type(login, R.id.frg_login_confirm_pass_edtext, "1234");
        click(login, R.id.frg_login_login_view);
        assertEquals(app().getString(R.string.label_password_too_short),
                String.valueOf(((EditText) login.findViewById(R.id.frg_login_new_pass_edtext)).getError()));

        // Eight digits pass the length rule, but the hash is in the history.
        type(login, R.id.frg_login_new_pass_edtext, PASSWORD);
        type(login, R.id.frg_login_confirm_pass_edtext, PASSWORD);
        click(login, R.id.frg_login_login_view);
        assertEquals(app().getString(R.string.label_password_five_passwords_history),
                String.valueOf(((EditText) login.findViewById(R.id.frg_login_new_pass_edtext)).getError()));

        // Eight digits that are not in the history are accepted. The hash is stored and the main
        // board opens.
        type(login, R.id.frg_login_new_pass_edtext, "97531864");
        type(login, R.id.frg_login_confirm_pass_edtext, "97531864");
        click(login, R.id.frg_login_login_view);
        assertEquals(SecureStorage.getSHA256("97531864"), SettingsDb.getPassword().getPassword());
        assertTrue(startedActivities().contains(MainBoardActivity.class.getName()));
        // the secrets now open with the new password
        Robolectric.setupContentProvider(SecureStorageProvider.class, "com.solroren.sw.SWE.securestorage");
        assertTrue(SecureStorage.load(app(), "97531864"));
        // The key stored for "other" before the change can still be read after loading with the
        // new password.
        assertEquals("kept-key", SecureStorage.getDbPassword("other"));
    }

    @Test
    public void strongPasswordAdviceNamesTheMissingKindsOfCharacters() {
        // 460 = 2: at least 12 characters of three kinds (upper case, lower case, digits, symbols)
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (460, '2')",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (461, '30')");
        storePassword(PASSWORD);
        // Expires the password as in the previous test, so the correct login leads straight to the
        // change area.
        SettingsDb.get().execSQL("UPDATE password SET LastPasswordUpdate = 2451545 WHERE passwordId = 1");
        LoginActivity login = launch().get();
        startedActivities();
        type(login, R.id.frg_login_pass_edtext, PASSWORD);
        click(login, R.id.frg_login_login_view);

        // Each candidate is 12 characters of one or two kinds, so every one fails the rule of
        // three kinds. The expected advice names the kinds that are missing, joined by "or". For
        // example, "abcdefgh1234" has lower case and digits, so it is told to add upper-case
        // letters or symbols.
        String[][] advice = {
                {"abcdefghijkl", "Add upper-case letters, digits or symbols"},
                {"ABCDEFGHIJKL", "Add lower-case letters, digits or symbols"},
                {"abcdefgh1234", "Add upper-case letters or symbols"},
                {"ABCDEFGH+-*/", "Add lower-case letters or digits"}};
        for (String[] pair : advice) {
            type(login, R.id.frg_login_new_pass_edtext, pair[0]);
            type(login, R.id.frg_login_confirm_pass_edtext, pair[0]);
            click(login, R.id.frg_login_login_view);
            // The candidate is the failure message, so a failure names the input that got the
            // wrong advice.
            assertEquals(pair[0], pair[1],
                    String.valueOf(((EditText) login.findViewById(R.id.frg_login_new_pass_edtext)).getError()));
        }

        // Upper case, lower case and digits make three kinds in 12 characters, so this candidate
        // is accepted.
        type(login, R.id.frg_login_new_pass_edtext, "Abcdefgh1234");
        type(login, R.id.frg_login_confirm_pass_edtext, "Abcdefgh1234");
        click(login, R.id.frg_login_login_view);
        assertEquals(SecureStorage.getSHA256("Abcdefgh1234"), SettingsDb.getPassword().getPassword());
    }
}
