/*
 * Drives the supervisor's outlet visit from event info to saved session: each test goes through
 * openOutletsVisit, which logs in with event {E1}, runs the test's own data step, registers one
 * activity per page name in template 5, hands that template to all event types, the user and all
 * outlets, and then taps the first outlet's start button on event info. The tests then act through
 * the visit's menu, pages and dialogs and read the database: tables ending in _E hold the open
 * visit, and the plain tables hold what finishing saved. Screens are tracked in mScreens and
 * services built for the GPS test in mServices, and tearDown disposes of both and logs out so no
 * state leaks into the next test.
 */
package com.solroren.sw.supervisor.calendar.event.execute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.drawerlayout.widget.DrawerLayout;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.module.content.ContentTestData;
import com.solroren.sw.module.content.camera.CameraScreen;
import com.solroren.sw.module.content.camera.FakeCameraDevice;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.calendar.CalendarTest;
import com.solroren.sw.supervisor.calendar.event.info.EventInfoActivity;
import com.solroren.sw.supervisor.services.gps.event.MDBWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The event's outlet started from the event info opens the execution with the pages of the
 * event type's activities (tasks, POS equipment, its list laid out), and finishing it saves the session;
 * an outlet that could not be visited is saved with the reason picked for it.
 */
@RunWith(RobolectricTestRunner.class)
public class EventExecuteTest {

    /**
     * Not a JUnit rule in this class, so its screens are closed explicitly in tearDown.
     */
    private final OpenScreens mScreens = new OpenScreens();
    /**
     * Only the GPS test fills this list; for the other tests the loop in tearDown has nothing to
     * destroy.
     */
    private final List<ServiceController<?>> mServices = new ArrayList<>();

    @After
    public void tearDown() {
        // Screens close first, then the services they used are destroyed, and only then is the
        // user logged out.
        mScreens.closeAll();
        for (ServiceController<?> service : mServices)
            service.destroy();
        SweScreens.logOut();
    }

    @Test
    public void theOutletsVisitShowsItsPagesAndIsSavedOnFinish() {
        // The preference row is written inside the data step, after login and before the visit
        // opens, so the visit sees it; the two names become activities 1 and 2, in that page
        // order.
        EventExecuteActivity visit = openOutletsVisit(mScreens, () -> MainDbProvider.execSQL(
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (111, '1')"), // POS classification by type
                "svm_Task", "svm_POSEquipment");

        ViewPager pages = visit.findViewById(R.id.view_pager);
        // One page per registered activity; page 0 is the tasks page because svm_Task was given
        // order 1.
        assertEquals(2, pages.getAdapter().getCount());
        assertEquals(visit.getString(R.string.svm_event_execution_title_tasks), pages.getAdapter().getPageTitle(0));
        // the equipment page's list takes the page under its column titles
        View equipment = visit.findViewById(R.id.frg_pos_equipment_listview);
        assertTrue(equipment.getHeight() > 0);
        // A bottom equal to the parent's height means the list reaches the parent's lower edge
        // instead of stopping short of it.
        assertEquals(((View) equipment.getParent()).getHeight(), equipment.getBottom());

        // Finishing is started from the action bar, and completion is polled for with waitFor
        // instead of being checked once.
        shadowOf(visit).clickMenuItem(R.id.event_execution_menu_action_bar_finish);
        LoginFixture.waitFor(visit::isFinishing);
        // Exactly one saved detail row joins event {E1}'s header to item '100', the outlet id that
        // the other tests also expect for the started outlet.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblEventExecutionSessionH h"
                + " JOIN tblEventExecutionSessionD d ON d.SessionId = h.SessionId WHERE h.EventId = '{E1}' AND d.ItemId = '100'"));
    }

    /**
     * The comment written from the visit's menu is kept as typed in the open session; leaving the
     * visit then asks about the unsaved data, and its OK cancels the visit: nothing is saved.
     */
    @Test
    public void theVisitsCommentIsKeptAndTheVisitCancelledOnLeaving() {
        // No extra data and a single tasks page.
        EventExecuteActivity visit = openOutletsVisit("svm_Task");

        ListView menu = visit.findViewById(R.id.navigation_list);
        ViewPager pages = visit.findViewById(R.id.view_pager);
        // Menu rows 0 to count-1 are the pages, so with one page the comment entry is row 1.
        SweScreens.tapRow(menu, pages.getAdapter().getCount()); // the comment comes first after the pages
        CommentActivity comment = mScreens.follow(CommentActivity.class);
        ((EditText) comment.findViewById(R.id.svm_execute_comment)).setText("Shelf isn't full");
        // Saving closes the comment screen, and the text is written to the open session's _E
        // header.
        shadowOf(comment).clickMenuItem(R.id.ab_action_bar_save);
        assertTrue(comment.isFinishing());
        assertEquals("Shelf isn't full", MainDbProvider.queryForString("SELECT Comment FROM tblEventExecutionSessionH_E"));

        // the menu drawer closed by the tap (its slide does not end under Robolectric)
        ((DrawerLayout) visit.findViewById(R.id.drawer_layout_root)).closeDrawer(Gravity.LEFT, false);
        // Back on a visit that holds unsaved data shows a confirmation dialog instead of leaving
        // at once.
        visit.onBackPressed();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        // OK cancels the visit, so both the _E header holding the comment and the saved header
        // table are expected to be empty.
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginFixture.waitFor(visit::isFinishing);
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblEventExecutionSessionH_E"));
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblEventExecutionSessionH"));
    }

    /** A photo taken on the visit's photo screen is kept with the finished visit. */
    @Test
    public void aPhotoOfTheVisitIsSavedWithIt() {
        EventExecuteActivity visit = openOutletsVisit("svm_Task");
        shadowOf(visit).clickMenuItem(R.id.event_execution_menu_action_bar_add_photo);
        EventVisitPhotoActivity photos = mScreens.follow(EventVisitPhotoActivity.class);
        // Storage and camera permissions are set after the photo screen opens and before the
        // add-image tap that starts the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(LoginFixture.app()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);

        ExpandableListView groups = photos.findViewById(R.id.content_expandable_list_view);
        // The group view is built directly through the adapter, and its add-image button requests
        // the camera for a result.
        groups.getExpandableListAdapter().getGroupView(0, true, null, groups)
                .findViewById(R.id.content_list_item_add_image).performClick(); // the photo of the visit's content
        // The recorded camera request is started as a real CameraScreen, so the shot goes through
        // the app's own capture path.
        ShadowActivity.IntentForResult camera = shadowOf(photos).getNextStartedActivityForResult();
        FakeCameraDevice.bindResizeService();
        CameraScreen screen = mScreens.start(CameraScreen.class, camera.intent);
        screen.findViewById(R.id.camera_make_photo).performClick();
        // A single-colour JPEG is fed in as the captured frame.
        FakeCameraDevice.shoot(screen, ContentTestData.jpeg(0xFF2288CC));
        SweScreens.idle();
        // The camera's result intent is handed back to the photo screen as the answer to the same
        // request, and the idle lets it be stored.
        shadowOf(photos).receiveResult(camera.intent, Activity.RESULT_OK, shadowOf(screen).getResultIntent());
        SweScreens.idle();

        shadowOf(visit).clickMenuItem(R.id.event_execution_menu_action_bar_finish);
        LoginFixture.waitFor(visit::isFinishing);
        // Exactly one content file is linked through tblContentByEntity to event {E1}'s saved
        // session header, with the entity type the query names.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblContentFiles f JOIN tblContentByEntity e ON e.ContentID = f.ContentID"
                + " JOIN tblEventExecutionSessionH h ON h.SessionId = e.EntityId WHERE h.EventId = '{E1}' AND e.EntityTypeId = 26"));
    }

    /**
     * With GPS in use, the visit takes a start fix when it opens and an end fix when it is
     * finished; the supervisor's GPS writer service puts both into the session's GPS row.
     */
    @Test
    public void theVisitsStartAndFinishCoordinatesAreWritten() {
        // The shadow of this manager enables the GPS provider, and deliverFix sends fixes to it.
        LocationManager locations = (LocationManager) LoginFixture.app().getSystemService(Context.LOCATION_SERVICE);
        EventExecuteActivity visit = openOutletsVisit(mScreens, () -> {
            // GPS use and the end-scan setting are written before the visit opens; UserPrefs.reset
            // makes the new option row take effect.
            MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('UseGPS', '1')");
            MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (329, '2')"); // end scan: 2 minutes
            UserPrefs.reset();
            shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
            Settings.Secure.putString(LoginFixture.app().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
            shadowOf(LoginFixture.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
            // the services the app starts for a supervisor's session
            mServices.add(Robolectric.buildService(CoordinatesService.class).create().startCommand(0, 1));
            mServices.add(Robolectric.buildService(MDBWriter.class).create());
        }, "svm_Task");
        // The id of the open session, used afterwards to address the saved GPS and header rows.
        String session = MainDbProvider.queryForString("SELECT SessionId FROM tblEventExecutionSessionH_E");

        // A fix is sent again on every poll until the start latitude is written, so a fix sent
        // before the listener is registered does not leave the test waiting.
        LoginFixture.waitFor(() -> {
            SweScreens.deliverFix(locations, 50.45, 30.52);
            return MainDbProvider.hasRows("SELECT 1 FROM tblEventSessionGPS WHERE Latitude IS NOT NULL");
        });
        shadowOf(visit).clickMenuItem(R.id.event_execution_menu_action_bar_finish);
        // End fixes carry different coordinates from the start fix, so start and finish columns
        // can be told apart; the wait also needs the visit itself to be finishing.
        LoginFixture.waitFor(() -> {
            SweScreens.deliverFix(locations, 50.46, 30.53);
            return MainDbProvider.hasRows("SELECT 1 FROM tblEventSessionGPS WHERE FinishLatitude IS NOT NULL") && visit.isFinishing();
        });

        String row = "FROM tblEventSessionGPS WHERE SessionId = '" + session + "'";
        // The 1e-9 delta lets the stored doubles be compared with the values that were delivered.
        assertEquals(50.45, MainDbProvider.queryForDouble("SELECT Latitude " + row), 1e-9);
        assertEquals(30.52, MainDbProvider.queryForDouble("SELECT Longitude " + row), 1e-9);
        assertEquals(50.46, MainDbProvider.queryForDouble("SELECT FinishLatitude " + row), 1e-9);
        assertEquals(30.53, MainDbProvider.queryForDouble("SELECT FinishLongitude " + row), 1e-9);
        // The session header is saved as well as its GPS row.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblEventExecutionSessionH WHERE SessionId = '" + session + "'"));
    }

    /**
     * An outlet that could not be visited: the visit menu's availability entry offers the reasons,
     * and the one picked is saved with the visit.
     */
    @Test
    public void anInaccessibleOutletIsSavedWithThePickedReason() {
        // Two reasons, with ids 0 and 3, are inserted for the availability picker.
        EventExecuteActivity visit = openOutletsVisit(mScreens, () -> MainDbProvider.execSQL("INSERT INTO tblInaccessibilityReasons"
                + " (Reason_Id, Reason, Status) VALUES (0, 'Visited', 2), (3, 'Closed for repairs', 2)"), "svm_Task");
        ListView menu = visit.findViewById(R.id.navigation_list);
        String availability = visit.getString(R.string.label_visit_outlet_availability);
        // The availability entry is found by its label, because its row position depends on how
        // many pages come before it.
        for (int i = 0; i < menu.getAdapter().getCount(); i++)
            if (availability.equals(menu.getAdapter().getItem(i)))
                SweScreens.tapRow(menu, i);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        Spinner reasons = ask.findViewById(R.id.svm_outlet_availability_spinner);
        // Position 1 is the second row; with rows in insert order that is "Closed for repairs",
        // which the next assertion confirms.
        reasons.setSelection(1);
        SweScreens.idle();
        // the picked reason shown in the picker's row
        assertEquals("Closed for repairs", ((TextView) reasons.getSelectedView().findViewById(R.id.item_inaccessible_title)).getText().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        LoginFixture.waitFor(visit::isFinishing);
        // The saved ReasonId is the picked row's Reason_Id, 3, and not its spinner position, 1.
        assertEquals(3, MainDbProvider.queryForInt("SELECT ReasonId FROM tblEventExecutionSessionH WHERE EventId = '{E1}' AND Inaccessible = 1"));
    }

    /** The event's outlet visit with the given pages, opened from the event info as the calendar does. */
    static EventExecuteActivity openOutletsVisit(OpenScreens screens, Runnable data, String... pages) {
        // Login comes first so that the data step and the inserts below go into the logged-in
        // database.
        CalendarTest.logInWithEvent();
        data.run();
        // For example, pages {"svm_Task", "svm_POSEquipment"} give activities 1 and 2 with
        // ActivityOrder 1 and 2 in template 5.
        for (int i = 0; i < pages.length; i++) {
            MainDbProvider.execSQL("INSERT INTO tblActivities (Activity_Id, Name) VALUES (?, ?)", i + 1, pages[i]);
            MainDbProvider.execSQL("INSERT INTO tblActivityTemplateDetail (AT_ID, Activity_ID, ActivityOrder, ModeOfUse) VALUES (5, ?, ?, 0)", i + 1, i + 1);
        }
        // These updates have no WHERE, so every event type, user row and outlet is given template
        // 5.
        MainDbProvider.execSQL("UPDATE tblEventTypes SET AT_ID = 5");
        MainDbProvider.execSQL("UPDATE tblMobileModuleUser SET AT_ID = 5");
        MainDbProvider.execSQL("UPDATE tblOutlets SET AT_ID = 5");
        // Preferences are reset after all the data is written, so the visit reads the new values.
        Preferences.resetFull();

        Intent open = new Intent(LoginFixture.app(), EventInfoActivity.class).putExtra("EXTRA_EVENT_ID", "{E1}");
        EventInfoActivity info = screens.start(EventInfoActivity.class, open);
        ExpandableListView outlets = (ExpandableListView) SweScreens.findList(info.getWindow().getDecorView());
        // The list's first child view is the first outlet's group row, and its start button opens
        // the visit.
        outlets.getChildAt(0).findViewById(R.id.svm_event_info_outlet_list_header_view_start).performClick();
        SweScreens.idle();
        return screens.follow(EventExecuteActivity.class);
    }

    /**
     * The variant for tests that need no extra data, using this class's own screens.
     */
    private EventExecuteActivity openOutletsVisit(String... pages) {
        return openOutletsVisit(mScreens, () -> { }, pages);
    }
}
