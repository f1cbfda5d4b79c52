/*
 * Drives the supervisor's visit screens under Robolectric: each test seeds the main database while
 * logging in, then opens screens through the OpenScreens rule. A tap is followed by reading the
 * intent it asked to start, and that intent's activity is then started by hand, so the chain
 * board, outlet card, visit preferences and event execution is walked one screen at a time. A
 * finished activity's result code and intent are handed to its caller's shadow, because results
 * are not passed between activities on their own here. Board pages are switched through a
 * ViewPager found by searching the view tree, and views are fetched again after a switch.
 */
package com.solroren.sw.supervisor.visit;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import androidx.viewpager.widget.ViewPager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditMerchModel;
import com.solroren.dbProviders.mainDb.supervisor.visit.AuditOutletModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.GeographyMLMSFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.ITLWValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListValueModel;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.calendar.CalendarTest;
import com.solroren.sw.supervisor.calendar.SupervisorActivity;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;
import com.solroren.sw.supervisor.visit.model.EventWithoutOutletsModel;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The visits board (main board's "Visits") lists the outlet of today's event and
 * opens its outlet card for that event; the visit preferences of that outlet open the event's
 * execution in a new session and end with the visit's result. The board's merchandising audit
 * lists today's audit of a merchandiser with its outlet, opened in its card; its events without
 * outlets list today's event of a category that needs none, started from its row. A merchandising
 * audit route created from the calendar takes the outlets of the merchandiser's day picked for it.
 * The board's geography filter keeps the outlets of every picked region and of its parts.
 */
@RunWith(RobolectricTestRunner.class)
public class SupervisorVisitTest {

    /**
     * Each test opens its activities through this rule's start, follow and returnTo.
     */
    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void theBoardsOutletIsVisitedThroughItsCardAndPreferences() {
        // Seeds today's event {E1}; the assertions below expect outlet 100 as the board's only
        // row.
        CalendarTest.logInWithEvent();

        SupervisorVisitActivity board = mScreens.start(SupervisorVisitActivity.class, new Intent(LoginFixture.app(), SupervisorVisitActivity.class));
        ListView outlets = board.findViewById(R.id.frg_supervisor_territory_audit_list);
        assertEquals(1, outlets.getAdapter().getCount());
        // Tapping a row only records the intent the board asks to start, so nextStarted reads it
        // and the card is started explicitly below.
        SweScreens.tapRow(outlets, 0);
        Intent card = SweScreens.nextStarted();
        assertEquals(OutletDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(100L, card.getLongExtra(OutletDetailActivity.EXTRAS_OUTLET, 0));
        assertEquals("{E1}", card.getStringExtra(OutletDetailActivity.EXTRAS_EVENT_ID));
        // The card is opened so that the preferences screen below runs on top of it, even though
        // that screen is launched with a hand-made intent.
        mScreens.start(OutletDetailActivity.class, card);

        // the visit of the card's outlet in that event, as the outlet card's createSvmVisit asks for it
        Intent start = new Intent(LoginFixture.app(), SupervisorVisitPrefActivity.class)
                .putExtra(SupervisorVisitPrefActivity.EXTRAS_EVENT_ID, "{E1}").putExtra(SupervisorVisitPrefActivity.EXTRAS_SESSION, "")
                .putExtra(SupervisorVisitPrefActivity.EXTRAS_ITEM_ID, "100").putExtra(SupervisorVisitPrefActivity.EXTRAS_ITEM_TYPE, 0);
        // An empty session extra asks for a new execution of {E1} for item '100' of type 0, the
        // item type the seeded data uses for outlets; the preferences screen starts
        // EventExecuteActivity at once.
        SupervisorVisitPrefActivity prefs = mScreens.start(SupervisorVisitPrefActivity.class, start);
        Intent execution = SweScreens.nextStarted();
        assertEquals(EventExecuteActivity.class.getName(), execution.getComponent().getClassName());
        assertEquals(100L, execution.getLongExtra(EventExecuteActivity.EXTRA_OUTLET_ID, 0));

        EventExecuteActivity visit = mScreens.start(EventExecuteActivity.class, execution);
        // One joined header and detail row for {E1} and item '100' shows that the execution opened
        // a single session covering the outlet.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblEventExecutionSessionH_E h JOIN tblEventExecutionSessionD_E d"
                + " ON d.SessionId = h.SessionId WHERE h.EventId = '{E1}' AND d.ItemId = '100'"));
        shadowOf(visit).clickMenuItem(R.id.event_execution_menu_action_bar_finish);
        // The result is read only once the execution is finishing, so this waits for that first.
        LoginFixture.waitFor(visit::isFinishing);
        // The execution's result goes to the preferences screen's onActivityResult through its
        // shadow; with it, that screen finishes with RESULT_OK.
        shadowOf(prefs).receiveResult(execution, shadowOf(visit).getResultCode(), shadowOf(visit).getResultIntent());
        assertTrue(prefs.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(prefs).getResultCode());
    }

    @Test
    public void theDeleteDialogShowsCheckedWhatItsOkDeletesWhenThePageIsShownAgain() {
        // The delete dialog's checked events must survive the page's view being dropped and made
        // again.
        CalendarTest.logInWithEvent();
        SupervisorVisitActivity board = mScreens.start(SupervisorVisitActivity.class, new Intent(LoginFixture.app(), SupervisorVisitActivity.class));
        ViewPager pager = pager(board.findViewById(R.id.activity_frame_layout));
        // the outlet's delete dialog, its only event checked, is cancelled
        ListView outlets = board.findViewById(R.id.frg_supervisor_territory_audit_list);
        // The row's radio button opens the delete dialog that lists the outlet's events.
        outlets.getChildAt(0).findViewById(R.id.item_event_radio_btn).performClick();
        SweScreens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // the page's view is dropped and made again
        pager.setCurrentItem(2, false);
        // Moving two pages away takes page 0 outside the pager's default one-page offscreen limit,
        // so its view is dropped and rebuilt on return.
        SweScreens.idle();
        pager.setCurrentItem(0, false);
        SweScreens.idle();

        // The earlier ListView belongs to the dropped view, so the new one is looked up again.
        outlets = board.findViewById(R.id.frg_supervisor_territory_audit_list);
        outlets.getChildAt(0).findViewById(R.id.item_event_radio_btn).performClick();
        SweScreens.idle();
        AlertDialog warning = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView events = warning.findViewById(R.id.dialog_delete_event_list);
        // Reopened after the cancel, the dialog shows its first event checked.
        assertTrue(((CheckedTextView) events.getChildAt(0)).isChecked());
        warning.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        // OK removes every outlet item (type 0) of {E1}, leaving none.
        assertEquals(0, MainDbProvider.queryForInt("SELECT count(*) FROM tblEventItems WHERE EventId = '{E1}' AND ItemTypeId = 0"));
    }

    @Test
    public void theGeographyFilterKeepsTheOutletsOfEveryPickedRegionAndItsParts() throws Exception {
        // TreeNodeHierarchy paths place each town under its region: '/1/1/' North town sits under
        // '/1/' North. Outlets 100, 101 and 102 lie in North town, South town and West, and {E1}
        // holds all three.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblGeography (GeographyId, GeographyName, Level, Status, TreeNodeHierarchy) VALUES ('{G1}', 'North', 1, 2, '/1/'),"
                        + " ('{G11}', 'North town', 2, 2, '/1/1/'), ('{G2}', 'South', 1, 2, '/2/'), ('{G21}', 'South town', 2, 2, '/2/1/'), ('{G3}', 'West', 1, 2, '/3/')",
                "INSERT INTO tblOutlets (OL_Id, OLName, OLAddress, Status, GeographyId) VALUES (100, 'Corner shop', 'Main St 1', 2, '{G11}'),"
                        + " (101, 'Big market', 'Main St 2', 2, '{G21}'), (102, 'Kiosk', 'Main St 3', 2, '{G3}')",
                "INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (1, 'Audit', 2)",
                "INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (1, 0, 0, 1, 2)",
                "INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, Status) VALUES ('{T1}', 1, 'Store check', 2)",
                "INSERT INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) VALUES ('{E1}', 0, '100', 2), ('{E1}', 0, '101', 2), ('{E1}', 0, '102', 2)",
                "INSERT INTO tblEvents (EventId, EventTypeId, Name, Description, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                        + " VALUES ('{E1}', '{T1}', 'Check the shops', '', julianday('now', 'localtime', 'start of day', '+10 hours'),"
                        + " julianday('now', 'localtime', 'start of day', '+11 hours'), 1, '{ORG}', 0, 0)");

        SupervisorVisitActivity board = mScreens.start(SupervisorVisitActivity.class, new Intent(LoginFixture.app(), SupervisorVisitActivity.class));
        ListView outlets = board.findViewById(R.id.frg_supervisor_territory_audit_list);
        // Unfiltered, the first page lists all three outlets.
        assertEquals(3, outlets.getAdapter().getCount());

        // as the filter panel reports North and South picked in the geography tree
        SupervisorTerritoryAuditFragment audit = null;
        // Fragments are searched by type, and the last match wins.
        for (Fragment fragment : board.getSupportFragmentManager().getFragments())
            if (fragment instanceof SupervisorTerritoryAuditFragment)
                audit = (SupervisorTerritoryAuditFragment) fragment;
        // Index 1 of the fragment's filters is taken to be the geography filter.
        Filter geography = audit.getFiltersList().get(1);
        TreeListValueModel picked = new TreeListValueModel();
        picked.setSelectedItems(new ArrayList<>(Arrays.asList(region("{G1}"), region("{G2}"))));
        geography.setFilterValue(picked);
        // Setting the value alone does not refresh the list; onFilterSelected applies it.
        audit.onFilterSelected(geography);
        SweScreens.idle();
        // North and South keep 100 in North town and 101 in South town and drop 102 in West: 2
        // rows.
        assertEquals(2, outlets.getAdapter().getCount());
    }

    /**
     * Parses a JSON object holding only GeographyId into a tree-list item; the cast relies on
     * parseModel returning an ITLWValueModel.
     */
    private static ITLWValueModel region(String geographyId) throws JSONException {
        return (ITLWValueModel) new GeographyMLMSFilterAdapter.GeographyValueModel().parseModel(new JSONObject().put("GeographyId", geographyId));
    }

    @Test
    public void theMerchAuditAndTheEventsWithoutOutletsOpenWhatTheyList() {
        // The meeting's category has only an optional item of type 1, so {E3} belongs on the
        // events-without-outlets page, while {E2} needs outlet 100, merchandiser {M1} and today's
        // date.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblOrganizationalStructure (OrgStructureID, Name, Status) VALUES ('{M1}', 'Bob', 2)",
                "INSERT INTO tblOutlets (OL_Id, OLName, OLAddress, Status) VALUES (100, 'Corner shop', 'Main St 1', 2)",
                // a merchandising audit: outlet, merchandiser and date items
                "INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (2, 'Merch audit', 2)",
                "INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (2, 0, 0, 1, 2), (2, 2, 0, 0, 2), (2, 3, 0, 0, 2)",
                "INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, Status) VALUES ('{T2}', 2, 'Audit', 2)",
                "INSERT INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) VALUES ('{E2}', 0, '100', 2), ('{E2}', 2, '{M1}', 2),"
                        + " ('{E2}', 3, julianday('now', 'localtime', 'start of day'), 2)",
                // a meeting: its category needs no outlet
                "INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (3, 'Meeting', 2)",
                "INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (3, 1, 1, 1, 2)",
                "INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, Status) VALUES ('{T3}', 3, 'Team', 2)",
                "INSERT INTO tblEvents (EventId, EventTypeId, Name, Description, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode) VALUES"
                        + " ('{E2}', '{T2}', 'Audit of Bob', '', julianday('now', 'localtime', 'start of day', '+10 hours'),"
                        + " julianday('now', 'localtime', 'start of day', '+11 hours'), 1, '{ORG}', 0, 0),"
                        + " ('{E3}', '{T3}', 'Team meeting', '', julianday('now', 'localtime', 'start of day', '+12 hours'),"
                        + " julianday('now', 'localtime', 'start of day', '+13 hours'), 1, '{ORG}', 0, 0)");

        SupervisorVisitActivity board = mScreens.start(SupervisorVisitActivity.class, new Intent(LoginFixture.app(), SupervisorVisitActivity.class));
        ViewPager pager = pager(board.findViewById(R.id.activity_frame_layout));

        // Page 1 holds the merchandising audit list.
        pager.setCurrentItem(1, false);
        SweScreens.idle();
        ExpandableListView merch = board.findViewById(R.id.frg_supervisor_merch_audit_list);
        assertEquals(1, merch.getExpandableListAdapter().getGroupCount());
        AuditMerchModel audit = (AuditMerchModel) merch.getExpandableListAdapter().getGroup(0);
        assertEquals("{E2}", audit.mEventId);
        // The group is named after the merchandiser, followed by a bracketed part.
        assertTrue(audit.mName, audit.mName.startsWith("Bob ("));
        merch.expandGroup(0);
        assertEquals(1, merch.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Corner shop", ((AuditOutletModel) merch.getExpandableListAdapter().getChild(0, 0)).mName);
        // With group 0 expanded, flat row 0 is the group and row 1 its only child, the corner
        // shop.
        SweScreens.tapRow(merch, 1);
        Intent card = SweScreens.nextStarted();
        assertEquals(OutletDetailActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(100L, card.getLongExtra(OutletDetailActivity.EXTRAS_OUTLET, 0));
        assertEquals("{E2}", card.getStringExtra(OutletDetailActivity.EXTRAS_EVENT_ID));

        // Page 2 holds the events without outlets.
        pager.setCurrentItem(2, false);
        SweScreens.idle();
        ExpandableListView others = board.findViewById(R.id.frg_supervisor_another_event_list);
        assertEquals(1, others.getExpandableListAdapter().getGroupCount());
        assertEquals("{E3}", ((EventWithoutOutletsModel) others.getExpandableListAdapter().getGroup(0)).mEventId);
        // The group view is made directly, with no convertView, so the row's start button can be
        // clicked however the list has laid out.
        View row = others.getExpandableListAdapter().getGroupView(0, false, null, others);
        View start = row.findViewById(R.id.item_event_start);
        assertTrue(start.isEnabled());
        start.performClick();
        Intent execution = SweScreens.nextStarted();
        assertEquals(EventExecuteActivity.class.getName(), execution.getComponent().getClassName());
        assertEquals("{E3}", execution.getStringExtra(EventExecuteActivity.EXTRA_EVENT_ID));
        // An event started from this page opens its execution with editing available.
        assertTrue(execution.getBooleanExtra(EventExecuteActivity.EXTRA_KEY_EDIT_AVAILABILITY, false));
    }

    @Test
    public void aMerchAuditRouteTakesTheOutletsOfTheMerchandisersDay() {
        // No event is seeded; only Bob's outlet card for today links him to outlet 100.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (484, '1')", // supervisor mode 1: routes
                "INSERT INTO tblOrganizationalStructure (OrgStructureID, Name, Status) VALUES ('{M1}', 'Bob', 2)",
                "INSERT INTO tblOutlets (OL_Id, OLName, OLAddress, Status) VALUES (100, 'Corner shop', 'Main St 1', 2)",
                // Bob visited the corner shop today
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OrgStructureID, OLCardDate, SyncStatus)"
                        + " VALUES (1, 0, 100, '{M1}', julianday('now', 'localtime', 'start of day'), 1)");
        SupervisorActivity home = mScreens.start(SupervisorActivity.class, new Intent(LoginFixture.app(), SupervisorActivity.class));

        // the calendar's add button offers the kinds of route; the first is a merchandising audit
        home.findViewById(R.id.svm_calendar_frg_add_event).performClick();
        SweScreens.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        // follow picks up the EditVisitActivity that the dialog started.
        EditVisitActivity route = mScreens.follow(EditVisitActivity.class);
        route.findViewById(R.id.svm_event_edit_event_items_add).performClick();
        // Peeked rather than taken, so follow below still finds the picker; the kept request is
        // needed later to return the picker's result to the route.
        Intent request = shadowOf(route).peekNextStartedActivityForResult().intent;
        EditVisitMerchAuditItemsActivity picker = mScreens.follow(EditVisitMerchAuditItemsActivity.class);

        // the merchandisers laid out with their visit days; Bob's day lists his outlet
        ExpandableListView merchandisers = picker.findViewById(R.id.frg_edit_visit_outlet_agents_list_view);
        // A non-zero height shows the list was laid out, so its child rows exist.
        assertTrue(merchandisers.getHeight() > 0);
        TextView bob = merchandisers.getChildAt(0).findViewById(R.id.item_merch_audit_expandable_parent_group_title);
        assertTrue(bob.getText().toString(), bob.getText().toString().startsWith("Bob"));
        // Row 0 opens Bob's group, and row 1, now his first day, picks that day and lists its
        // outlets.
        SweScreens.tapRow(merchandisers, 0);
        SweScreens.tapRow(merchandisers, 1);
        ListView outlets = ((ListViewEmpty) picker.findViewById(R.id.frg_edit_visit_outlet_list_view_empty)).getListView();
        assertEquals("Corner shop", title(outlets.getChildAt(0)));

        shadowOf(picker).clickMenuItem(R.id.event_item_edit_menu_action_bar_done);
        // Hands the picker's result to the route as the answer to the kept request.
        mScreens.returnTo(route, request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        ExpandableListView routeOutlets = route.findViewById(R.id.frg_edit_visit_outlet_list_view);
        assertTrue(routeOutlets.getHeight() > 0);
        // The picked day's outlet becomes the route's outlet, and Bob becomes its merchandiser.
        assertEquals("Corner shop", title(routeOutlets.getChildAt(0)));
        assertEquals("Bob", ((TextView) route.findViewById(R.id.svm_event_edit_audit_merch)).getText().toString());
    }

    /**
     * Outlet rows reuse the group title view id of the merchandiser rows.
     */
    private static String title(View outletRow) {
        return ((TextView) outletRow.findViewById(R.id.item_merch_audit_expandable_parent_group_title)).getText().toString();
    }

    /**
     * Depth-first search returning the first ViewPager at or below the view, or null when there is
     * none.
     */
    private static ViewPager pager(View view) {
        if (view instanceof ViewPager)
            return (ViewPager) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ViewPager found = pager(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
