/*
 * Robolectric test of the TPO page when the external POS app is installed. installApp registers a
 * launcher activity for the app's package before the visit opens. The first test checks that
 * opening the page starts that package, stores 1 in I_KUBP_M_AGENT_PAGE and finishes the visit
 * activity. The second test stores another preference after the page opens and checks that both
 * values read back correctly after Preferences.reset.
 */
package com.solroren.sw.SWE.visit.navigation.kubp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.VisitScreens;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * TPO through the external POS-inventory app: the visit activity launches the installed
 * app on its TPO page and closes itself.
 */
@RunWith(RobolectricTestRunner.class)
public class ExternalPosAppTest {

    /**
     * Both the launcher registration and the assertion on the started package use this package
     * name.
     */
    private static final String APP = "kubp.m.agent.ho";

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void tpoOpensTheExternalAppOnItsTpoPage() {
        // The app must be registered before open, because the launch is checked right after
        // opening.
        installApp();

        BizActivity visit = VisitScreens.open(TPOFragment.class, "act_TPO");

        Intent started = SweScreens.nextStarted();
        assertEquals(APP, started.getComponent().getPackageName());
        assertEquals(1, (int) Preferences.getObj().I_KUBP_M_AGENT_PAGE.get());
        // The visit activity must be finishing after it hands over to the external app.
        assertTrue(visit.isFinishing());
    }

    @Test
    public void theTpoPageKeepsItsOwnStoredValue() {
        installApp();

        VisitScreens.open(TPOFragment.class, "act_TPO");
        // A second preference is written after the page stored its value, so the test can check
        // that the two values don't overwrite each other.
        Preferences.getObj().I_CURRENT_ALARM_NOTIFICATION_ID.set(3);

        // After reset, the page value must still be 1 and the value written above must still be 3.
        Preferences.reset();
        assertEquals(1, (int) Preferences.getObj().I_KUBP_M_AGENT_PAGE.get());
        assertEquals(3, (int) Preferences.getObj().I_CURRENT_ALARM_NOTIFICATION_ID.get());
    }

    /**
     * The external app, installed with its launcher activity.
     */
    private static void installApp() {
        // The package manager answers this main/launcher intent, limited to APP, with the activity
        // described below. This makes the app look installed with a launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(APP);
        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = APP;
        app.activityInfo.name = APP + ".MainActivity";
        shadowOf(LoginFixture.app().getPackageManager()).addResolveInfoForIntent(launcher, app);
    }
}
