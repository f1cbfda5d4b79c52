/*
 * Starts InformationNotificationsService over tblInformation rows that are current today. The
 * tests then mark the rows viewed one by one and send INF_SERVICE_BCAST_FILTER, the refresh a
 * sync's end sends, checking the notification text after each step. texts reads the shown
 * notifications back from Robolectric's NotificationManager shadow and keeps only those built from
 * the count label, so other notifications do not affect the lists compared.
 */
package com.solroren.sw.SWE.services;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.InformationNotifications;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The information notification service: it shows how many current messages are not viewed
 * yet, and the refresh sent at the end of a sync updates the count or takes the notification away.
 */
@RunWith(RobolectricTestRunner.class)
public class InformationNotificationsTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theNotificationCountsTheMessagesNotViewed() {
        logIn(message("{1}"), message("{2}"));
        Context app = LoginFixture.app();
        // startCommand runs onStartCommand once; this first pass shows the count of 2 unviewed
        // messages.
        Robolectric.buildService(InformationNotificationsService.class).create().startCommand(0, 1);
        assertEquals(List.of(app.getString(R.string.notification_new_information_label, 2)), texts());

        viewed("{1}");
        assertEquals(List.of(app.getString(R.string.notification_new_information_label, 1)), texts());
        viewed("{2}");
        // With every message viewed, the notification is removed rather than shown with a count of
        // zero.
        assertEquals(List.of(), texts());
    }

    @Test
    public void aNewMessageAfterAllWereViewedIsNotifiedAgain() {
        logIn(message("{1}"));
        Robolectric.buildService(InformationNotificationsService.class).create().startCommand(0, 1);
        viewed("{1}");
        assertEquals(List.of(), texts());

        // The message is added after the service started, so only the broadcast below can bring it
        // into the count.
        MainDbProvider.execSQL(message("{2}"));
        LoginFixture.app().sendBroadcast(new Intent(InformationNotifications.INF_SERVICE_BCAST_FILTER));
        SweScreens.idle();
        assertEquals(List.of(LoginFixture.app().getString(R.string.notification_new_information_label, 1)), texts());
    }

    /**
     * Builds an insert for a message whose window runs from a day before now to a day after, so it
     * is current whenever the test runs.
     */
    private static String message(String id) {
        return "INSERT INTO tblInformation (Info_Id, Info_Name, Image, StartDate, EndDate) VALUES ('" + id
                + "', 'News', 1, julianday('now', 'localtime', '-1 day'), julianday('now', 'localtime', '+1 day'))";
    }

    /** The sync brings the message's view; its end refreshes the information service. */
    private static void viewed(String id) {
        // The id is bound to the placeholder, so its braces are stored as part of the text.
        MainDbProvider.execSQL("INSERT INTO tblInformationViewedHistory (Info_Id, OrgStructureID) VALUES (?, '{ORG}')", id);
        LoginFixture.app().sendBroadcast(new Intent(InformationNotifications.INF_SERVICE_BCAST_FILTER));
        SweScreens.idle();
    }

    /** The texts of the information notifications shown. */
    private static List<String> texts() {
        // Formatting the label with 0 and removing the zero leaves its fixed text. A shown text,
        // such as the label formatted with 2, starts with that text when the count comes after it.
        String prefix = LoginFixture.app().getString(R.string.notification_new_information_label, 0).replace("0", "");
        List<String> texts = new ArrayList<>();
        NotificationManager manager = (NotificationManager) LoginFixture.app().getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            CharSequence text = notification.extras.getCharSequence(Notification.EXTRA_TEXT);
            if (text != null && text.toString().startsWith(prefix))
                texts.add(text.toString());
        }
        return texts;
    }
}
