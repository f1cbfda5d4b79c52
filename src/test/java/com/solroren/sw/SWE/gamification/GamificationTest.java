/*
 * Runs the gamification check twice on an information list screen with UseGamification on. The
 * first run has no game package; the second comes after the package is registered with the shadow
 * package manager. Each run shows a dialog whose positive button the positive helper presses, and
 * the counter given to GamificationChecker counts each finished dialog. Last, the test queries the
 * version path of the gamification content provider and expects the build's version name.
 */
package com.solroren.sw.SWE.gamification;

import static com.solroren.sw.SWE.utils.SweScreens.idle;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.solroren.sw.SWE.BuildConfig;
import com.solroren.sw.SWE.information.InformationListActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * With gamification on for the user, the check the main board runs on its screen asks to
 * install the game app and opens its store page; once installed it asks to start it and starts
 * the game's service; the game reads the app's data through the gamification content provider.
 */
@RunWith(RobolectricTestRunner.class)
public class GamificationTest {

    /**
     * Package of the game app; both the store link and the service class name are built from it.
     */
    private static final String GAME = "com.swe.ssbs.swegamification";

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void gameIsInstalledFromTheStoreThenStartedAndReadsTheAppsData() {
        logIn("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('UseGamification', '1')");
        FragmentActivity screen = start(InformationListActivity.class, new Intent(LoginFixture.app(), InformationListActivity.class));
        AtomicInteger afterDialogs = new AtomicInteger();
        GamificationChecker checker = new GamificationChecker(screen, afterDialogs::incrementAndGet);

        checker.verifyStartGamification(screen);
        idle();
        positive(screen, InstallGamificationDialog.class);
        Intent store = SweScreens.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=" + GAME, store.getDataString());
        // The install dialog's completion brings the counter to 1, and the start dialog later
        // brings it to 2.
        assertEquals(1, afterDialogs.get());

        PackageInfo game = new PackageInfo();
        game.packageName = GAME;
        shadowOf(screen.getPackageManager()).installPackage(game);
        checker.verifyStartGamification(screen);
        idle();
        shadowOf(LoginFixture.app()).clearStartedServices(); // the app's own, started with the screen
        positive(screen, StartGamificationDialog.class);
        Intent service = shadowOf(LoginFixture.app()).getNextStartedService();
        assertEquals(GAME + ".GamificationService", service.getComponent().getClassName());
        assertEquals(2, afterDialogs.get());

        // try-with-resources closes the cursor; the version name is in the first column of the
        // first row.
        try (Cursor version = screen.getContentResolver().query(
                Uri.parse("content://com.solroren.sw.gamificationdata/version"), null, null, null, null)) {
            assertTrue(version.moveToFirst());
            assertEquals(BuildConfig.VERSION_NAME, version.getString(0));
        }
    }

    /**
     * Finds the first fragment of the given dialog type among the activity's fragments, clicks its
     * AlertDialog's positive button, and idles so the click's effects run. It fails and names the
     * type when no such dialog is shown.
     */
    private static void positive(FragmentActivity screen, Class<? extends DialogFragment> type) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                ((AlertDialog) ((DialogFragment) fragment).getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                idle();
                return;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }
}
