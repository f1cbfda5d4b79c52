/*
 * Robolectric tests of the Firebase messaging service: each builds a fresh service and passes it a
 * RemoteMessage directly. One checks the service intent a Trax sessions message starts. The other
 * checks that an unknown SECURITY_CLEAN_APP_DATA value starts nothing, while "ALL" starts the
 * login screen as a new task, and that setting up that login screen deletes a registered database
 * file.
 */
package com.solroren.sw.general.firebase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.solroren.sw.SWE.image_recognition.trax.TraxSessionsService;
import com.solroren.sw.module.login.LoginActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * A push message handled by the messaging service starts what it names: the Trax
 * sessions service with the processed sessions, or, for SECURITY_CLEAN_APP_DATA=ALL, the login
 * screen, which then deletes every database of the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    @Test
    public void traxSessionsStartTheSessionsService() {
        // Puts the device in the state the login fixture sets up before any message is handled.
        LoginFixture.prepareDevice();
        shadowOf(LoginFixture.app()).clearStartedServices(); // the app's own start (its keep-alive service)
        // The sessions payload is a JSON array string, passed on to the service unchanged as the
        // assertion on the extra shows.
        receive(new RemoteMessage.Builder("device").addData("TRAX_PROCESSED_SESSIONS", "[\"A1\"]").build());

        Intent service = shadowOf(LoginFixture.app()).getNextStartedService();
        assertEquals(TraxSessionsService.class.getName(), service.getComponent().getClassName());
        // The service must be started with action type 1 and the same sessions string it received.
        assertEquals(1, service.getIntExtra("intent_action_type", 0));
        assertEquals("[\"A1\"]", service.getStringExtra("trax_processed_sessions"));
    }

    @Test
    public void cleanAppDataWipesTheDatabasesAtTheLoginScreen() {
        LoginFixture.prepareDevice();
        // A database file registered as the device's; it must survive until the login screen runs.
        File db = LoginFixture.registerDb(LoginFixture.DB);
        // Drains the activities started so far, so the checks below see only what the messages
        // start.
        LoginFixture.startedActivities();

        // another value is no wipe
        receive(new RemoteMessage.Builder("device").addData("SECURITY_CLEAN_APP_DATA", "SOME").build());
        // Null here means the message with "SOME" started no activity at all.
        assertNull(shadowOf(LoginFixture.app()).getNextStartedActivity());

        receive(new RemoteMessage.Builder("device").addData("SECURITY_CLEAN_APP_DATA", "ALL").build());
        Intent login = shadowOf(LoginFixture.app()).getNextStartedActivity();
        assertNotNull(login);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen replaces the whole task instead of stacking on the current one.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Receiving the message alone does not delete the file; the wipe happens at the login
        // screen.
        assertTrue(db.exists());

        // Sets up the login screen with the intent the service started, so the screen sees the
        // same extras and flags.
        Robolectric.buildActivity(LoginActivity.class, login).setup();
        LoginFixture.idle();
        // After the login screen's pending work runs, the registered database file is gone.
        assertFalse(db.exists());
    }

    private static void receive(RemoteMessage message) {
        // A new service per message, created but not started, so each call goes straight to
        // onMessageReceived.
        SWFirebaseMessagingService service = Robolectric.buildService(SWFirebaseMessagingService.class).create().get();
        service.onMessageReceived(message);
    }
}
