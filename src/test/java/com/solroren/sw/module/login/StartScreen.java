/*
 * Runs the application from its launcher on a fresh install and checks that the launcher opens
 * LoginActivity. It prints a text description of the login screen and any dialog shown over it,
 * then saves a picture through Pictures. It then continues as a new user would: dismiss the
 * dialog, set the password, import a database file through the system document picker, log in, and
 * print the screen that opens. Each step waits for the work the previous one posted, by idling the
 * main looper or polling with LoginFixture.waitFor, because the import and the screens load
 * asynchronously.
 */
package com.solroren.sw.module.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.solroren.sw.module.login.activities.SplashScreenActivity;
import com.solroren.testing.Pictures;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;

/**
 * The README's start command (not a test of its own): starts the application (the manifest's
 * Application class) on a fresh install through its launcher, follows the launcher to the screen
 * it opens, prints what that screen shows and saves a picture of it, drawn with Robolectric's
 * native graphics, as target/pictures/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartScreen {

    /**
     * Uses a screen size fixed by the class configuration, so the saved picture has stable
     * dimensions.
     */
    @Test
    public void start() throws IOException {
        // Android's own spinner selection (Robolectric's default selects at once, even -1)
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        LoginFixture.keepAliveServiceRunning();
        // setup() takes the splash activity through create, start and resume, which is when it
        // starts its next screen.
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // The intent the splash started is kept and used to build the login screen, so the login
        // screen receives the same extras the launcher gave it.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        Activity screen = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
        // Runs the work posted during setup, so the description and picture show the loaded
        // screen.
        shadowOf(Looper.getMainLooper()).idle();

        StringBuilder out = new StringBuilder();
        out.append("Launcher ").append(splash.getClass().getSimpleName())
                .append(" opened ").append(screen.getClass().getSimpleName()).append(":\n");
        out.append(Pictures.describe(screen.getWindow().getDecorView()));
        // The latest dialog is only described if it is still showing. A closed dialog left over
        // from setup is ignored.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("Dialog over it:\n").append(Pictures.describe(dialog.getWindow().getDecorView()));
        }
        System.out.println(out);

        // The returned file is printed, so its location can be found in the output.
        File png = Pictures.save(screen, "start-screen");
        System.out.println("Picture: " + png.getAbsolutePath());

        // Passes the dialog so logIn can answer it before touching the screen behind it.
        logIn((LoginActivity) screen, dialog);
    }

    /**
     * Then the user logs in as a new user does: answers the battery prompt, sets the password on
     * the way to the database manager, imports a database file from storage and logs in with
     * the password; prints the screen the login opens.
     */
    private static void logIn(LoginActivity login, Dialog batteryPrompt) throws IOException {
        // A null or closed dialog is skipped. Otherwise its negative button is pressed.
        if (batteryPrompt != null && batteryPrompt.isShowing()) {
            ((androidx.appcompat.app.AlertDialog) batteryPrompt)
                    .getButton(androidx.appcompat.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        }
        shadowOf(LoginFixture.app()).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_FINE_LOCATION);
        String password = LoginFixture.PASSWORD;
        // Builds the database that will be imported, with one user in mode 0, in the cache
        // directory.
        File download = LoginFixture.makeDb(new File(LoginFixture.app().getCacheDir(), "shop.db"),
                "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)");
        android.net.Uri picked = android.net.Uri.parse(
                "content://com.android.externalstorage.documents/document/primary%3ADownload%2Fshop.db");
        // From here on, opening this document URI through the content resolver reads the cache
        // file, as though the user had picked it in the system picker.
        shadowOf(LoginFixture.app().getContentResolver())
                .registerInputStream(picked, new java.io.FileInputStream(download));

        // Sets the first password through the same dialog and tag as the fresh-install test in
        // LoginTest.
        LoginFixture.click(login, R.id.frg_login_db_manager);
        androidx.appcompat.app.AlertDialog passwordDialog = (androidx.appcompat.app.AlertDialog)
                ((androidx.fragment.app.DialogFragment) login.getSupportFragmentManager()
                        .findFragmentByTag("com.solroren.sw.module.login.LoginFragment.TAG_PASSWORD_DIALOG")).getDialog();
        ((EditText) passwordDialog.findViewById(R.id.dialog_db_password_new_pass)).setText(password);
        ((EditText) passwordDialog.findViewById(R.id.dialog_db_password_comfirm_pass)).setText(password);
        passwordDialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        LoginFixture.idle();

        LoginFixture.click(login, R.id.frg_db_manager_add_sdcard_button);
        org.robolectric.shadows.ShadowActivity shadow = shadowOf(login);
        Intent[] picker = new Intent[1];
        // Polls the started-for-result intents and skips any that is not ACTION_OPEN_DOCUMENT. A
        // one-element array holds the match because a lambda can only capture effectively final
        // locals.
        LoginFixture.waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
            if (started != null && Intent.ACTION_OPEN_DOCUMENT.equals(started.intent.getAction())) {
                picker[0] = started.intent;
            }
            return picker[0] != null;
        });
        // Returns the registered URI as the picker's result, which starts the import.
        shadow.receiveResult(picker[0], Activity.RESULT_OK, new Intent().setData(picked));
        // The import completes asynchronously, so the test waits until the "shop" entry exists and
        // is ready to use before going back.
        LoginFixture.waitFor(() -> com.solroren.dbProviders.SettingsDb.getDbList().get("shop") != null
                && com.solroren.dbProviders.SettingsDb.getDbList().get("shop").readyToUse);
        LoginFixture.click(login, R.id.frg_db_manager_back);

        // The result is discarded, so that getNextStartedActivity afterwards gives the screen the
        // login opened.
        LoginFixture.startedActivities();
        LoginFixture.logIn(login, password);
        Intent opened = shadowOf(LoginFixture.app()).getNextStartedActivity();
        // The opened activity is built from the class named in the intent, together with the
        // intent itself, so the check works for whichever mode's main screen the login chose.
        Activity main = Robolectric.buildActivity(classOf(opened), opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        StringBuilder out = new StringBuilder();
        out.append("Logged in with an imported database (").append(com.solroren.dbProviders.MainDbProvider.getActiveDbName())
                .append("): ").append(main.getClass().getSimpleName()).append(" shows:\n");
        out.append(Pictures.describe(main.getWindow().getDecorView()));
        System.out.println(out);
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> classOf(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
