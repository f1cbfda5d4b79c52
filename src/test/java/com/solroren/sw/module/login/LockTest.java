/*
 * Sets a one-minute background timeout, logs in, and opens an AboutActivity to act as a screen of
 * the session. That screen is paused and stopped, LockScreenChecker's background start is moved
 * two minutes back, and the screen is resumed. This must start LoginActivity with SP_ONLY_LOCK
 * set. The lock screen built from that intent hides the database manager and keeps the main
 * database open. Logging in again finishes only the lock screen, leaves the session screen running
 * and clears the flag.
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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.module.login.activities.AboutActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/**
 * After the background timeout (tblPreferences 486, minutes) the login screen comes back in
 * only-lock mode; the password closes it and the session goes on where it was.
 */
@RunWith(RobolectricTestRunner.class)
public class LockTest {

    @Test
    public void theBackgroundTimeoutLocksAndUnlockingResumesTheSession() {
        prepareDevice();
        // Pref 486 set to '1' makes the timeout one minute.
        registerDb(DB, "INSERT INTO tblMobileModuleUser (MerchName, MMMode) VALUES ('Ann', 0)",
                "INSERT OR REPLACE INTO tblPreferences (Pref_Id, PrefValue) VALUES (486, '1')");
        storePassword(PASSWORD);
        logIn(launch().get(), PASSWORD);
        assertTrue(MainDbProvider.isOpened());

        // a screen of the session, left in the background for two minutes
        ActivityController<AboutActivity> work = Robolectric.buildActivity(AboutActivity.class).setup();
        // Clears the queue, so the next started activity read below is the one the lock starts.
        startedActivities();
        work.pause().stop();
        // Runs what the stop posted to the main looper before the background start time is
        // overwritten below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two minutes in the background is longer than the one-minute timeout, so the resume must
        // bring up the lock screen.
        LockScreenChecker.getInstance().setStartBackgroundTime(System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(2));
        work.start().resume();
        idle();

        Intent lock = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), lock.getComponent().getClassName());
        assertTrue(SharedPrefsHlpr.getBoolean(LoginActivity.SP_ONLY_LOCK, false));
        // Built from the lock intent, so it carries whatever extras the lock put in it.
        LoginActivity unlock = Robolectric.buildActivity(LoginActivity.class, lock).setup().get();
        idle();
        // In only-lock mode the database manager button is GONE, and the session's database stays
        // open.
        assertEquals(View.GONE, unlock.findViewById(R.id.frg_login_db_manager).getVisibility());
        assertTrue(MainDbProvider.isOpened());

        logIn(unlock, PASSWORD);
        // Only the lock screen closes; the session screen it covered keeps running.
        assertTrue(unlock.isFinishing());
        assertFalse(work.get().isFinishing());
        assertTrue(MainDbProvider.isOpened());
        assertFalse(SharedPrefsHlpr.getBoolean(LoginActivity.SP_ONLY_LOCK, false));
    }
}
