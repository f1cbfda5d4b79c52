/*
 * Covers two reminder paths for relocation requests, both for a user of type 1 whose profile
 * option AccountTradingEquipmentRelocations is 1 and who has one deinstallation request {R1} in
 * status 1. RequestUtils.showRelocationRequestNotification must post notification 200 with text
 * ending in the request count, and existsRelocationNotification must then report it.
 * RequestAttentionDialogFragment, shown over a bare FragmentActivity, must drop the rows in
 * tblPOSRequestForDeinstall_E on its negative button while the request itself stays. tearDown logs
 * out after each test.
 */
package com.solroren.sw.supervisor.requests.utils;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Request reminders. A supervisor (user type M2) with an unconfirmed deinstallation request
 * gets the relocation notification, and the attention dialog shown for unfinished relocation edits
 * drops them on Cancel.
 */
@RunWith(RobolectricTestRunner.class)
public class RequestReminderTest {

    /**
     * The seed shared by both tests. {R1} has RequestStatus, SynchronizedStatus and Status set but
     * no date.
     */
    private static final String[] SUPERVISOR_WITH_A_REQUEST = {
            "UPDATE tblMobileModuleUser SET MMMode = 1",
            "INSERT INTO tblOrganizationalStructureUserTypes (OrgStructureID, UserType_id) VALUES ('{ORG}', 1)",
            "INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value) VALUES (1, '{P}', 'AccountTradingEquipmentRelocations', 1)",
            "INSERT INTO tblPOSRequestForDeinstall (RequestId, Ol_Id, POS_Id, RequestStatus, SynchronizedStatus, Status) VALUES ('{R1}', 100, 5, 1, 1, 2)"};

    /**
     * Logs out after each test, so no login carries over into the next one.
     */
    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void anUnconfirmedRequestIsNotified() {
        logIn(SUPERVISOR_WITH_A_REQUEST);

        RequestUtils.showRelocationRequestNotification();

        NotificationManager manager = (NotificationManager) LoginFixture.app().getSystemService(Context.NOTIFICATION_SERVICE);
        // The shadow NotificationManager returns what was posted under id 200, or null if nothing
        // was, which assertNotNull catches.
        Notification notification = shadowOf(manager).getNotification(200);
        assertNotNull(notification);
        String text = String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // The text must end in "1", the count of the one unconfirmed request in the seed.
        assertTrue(text, text.endsWith("1"));
        assertTrue(RequestUtils.existsRelocationNotification());
    }

    @Test
    public void cancelDropsTheUnfinishedRelocationEdits() {
        logIn(SUPERVISOR_WITH_A_REQUEST);
        // A copy of {R1} with RequestStatus 2 in the _E table is what makes
        // isUnfinishedRelocationRequests report true before the dialog opens.
        MainDbProvider.execSQL("INSERT INTO tblPOSRequestForDeinstall_E (RequestId, Ol_Id, POS_Id, RequestStatus, SynchronizedStatus, Status) VALUES ('{R1}', 100, 5, 2, 1, 2)");
        assertTrue(DbRequestRelocation.isUnfinishedRelocationRequests());

        // A bare FragmentActivity hosts the dialog, so only the dialog's own handling of Cancel is
        // exercised.
        FragmentActivity board = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RequestAttentionDialogFragment dialog = RequestAttentionDialogFragment.newInstance(107);
        dialog.show(board.getSupportFragmentManager(), "attention");
        // Lets the show transaction run, so getDialog returns the shown AlertDialog instead of
        // null.
        SweScreens.idle();

        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs whatever the Cancel click queued before the tables are read.
        SweScreens.idle();

        // The edit row is gone, but tblPOSRequestForDeinstall still holds its one request, so
        // Cancel drops only edits.
        assertFalse(DbRequestRelocation.isUnfinishedRelocationRequests());
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblPOSRequestForDeinstall"));
    }
}
