/*
 * Robolectric tests that drive the supervisor calendar from its home screen. Each test seeds the
 * database through logIn, or logInWithEvent plus extra SQL. It then starts SupervisorActivity
 * through the OpenScreens rule and taps views and menu items. Each screen a tap starts is picked
 * up with mScreens.follow, and the test checks both the rows the screens show and the rows a save
 * leaves in the tables. Results travel between screens by hand: the request intent is peeked
 * before following, then given back with receiveResult or returnTo. The third and fourth tests
 * call Preferences.resetFull or UserPrefs.reset after their SQL and before the home starts.
 */
package com.solroren.sw.supervisor.calendar;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.calendar.event.OutletInfoModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.calendar.db.EventModel;
import com.solroren.sw.supervisor.calendar.event.category_and_type_widget.TreeView;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventActivity;
import com.solroren.sw.supervisor.calendar.event.edit.EditEventItemsActivity;
import com.solroren.sw.supervisor.calendar.event.info.EventInfoActivity;
import com.solroren.sw.supervisor.calendar.subordinates.OrgstructureActivity;
import com.solroren.sw.supervisor.outlets.OutletsListActivity;
import com.solroren.sw.supervisor.visit.EditVisitActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The supervisor's home (the calendar the login opens) lists the supervisor's event
 * of today in its week and month views, and a tap on it opens the event's info with its outlet. Its add button creates an event,
 * refused until it has a title, a type and the outlet its category requires. In supervisor
 * mode 1 the event is a route, opened from the calendar in the visit editor with its outlet listed, and saved renamed.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /** A supervisor with one event category (an outlet required), one type, an outlet and today's event there. */
    public static void logInWithEvent() {
        // Both event times are built as julianday of today's local start of day plus 10 or 11
        // hours, so the event always falls in the current week and month views whenever the test
        // runs. The item row links '{E1}' to outlet '100' with ItemTypeId 0, the item type the
        // category lists with IsOptional 0.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (1, 'Audit', 2)",
                "INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (1, 0, 0, 1, 2)",
                "INSERT INTO tblOutlets (OL_Id, OLName, OLAddress, Status) VALUES (100, 'Corner shop', 'Main St 1', 2)",
                "INSERT INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) VALUES ('{E1}', 0, '100', 2)",
                "INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, Status) VALUES ('{T1}', 1, 'Store check', 2)",
                "INSERT INTO tblEvents (EventId, EventTypeId, Name, Description, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode)"
                        + " VALUES ('{E1}', '{T1}', 'Check the corner shop', 'Shelves', julianday('now', 'localtime', 'start of day', '+10 hours'),"
                        + " julianday('now', 'localtime', 'start of day', '+11 hours'), 1, '{ORG}', 0, 0)");
    }

    /**
     * Every activity the tests open goes through this rule: start for the first screen, and follow
     * for each screen the previous one started.
     */
    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void theHomeShowsTheEventAndOpensItsInfo() {
        logInWithEvent();

        SupervisorActivity home = mScreens.start(SupervisorActivity.class, new Intent(LoginFixture.app(), SupervisorActivity.class));

        ListView list = SweScreens.findList(home.getWindow().getDecorView());
        // rows reads the list's adapter items, so a count of exactly one shows that only '{E1}' is
        // listed for today.
        List<EventModel> rows = SweScreens.rows(list);
        assertEquals(1, rows.size());
        assertEquals("Check the corner shop", rows.get(0).mName);
        // laid out beside the add button, its row drawn
        assertTrue(home.findViewById(R.id.calendar_main_container).getHeight() > 0);
        // The drawn child's text1 is read, not only the adapter item, so this passes only if row 0
        // was actually laid out and bound.
        assertEquals("Check the corner shop", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText().toString());

        // the month view lists it too
        home.getSupportActionBar().setSelectedNavigationItem(CalendarFragment.VIEW_TYPE_MONTH);
        // Idling lets the view switch run before the list is looked up again in the window.
        SweScreens.idle();
        // The week list is kept so that assertNotSame can prove the lookup now finds a different
        // list, the month view's, rather than the old one again.
        ListView week = list;
        list = SweScreens.findList(home.getWindow().getDecorView());
        assertNotSame(week, list);
        assertEquals("Check the corner shop", ((EventModel) list.getAdapter().getItem(0)).mName);

        // Tapping the month view's row 0 starts EventInfoActivity, which follow then picks up.
        SweScreens.tapRow(list, 0);
        EventInfoActivity info = mScreens.follow(EventInfoActivity.class);
        // The info screen's list is expandable, grouped by outlet; group 0 is the event's only
        // outlet, '100'.
        ExpandableListView outlets = (ExpandableListView) SweScreens.findList(info.getWindow().getDecorView());
        assertEquals("Corner shop", ((OutletInfoModel) outlets.getExpandableListAdapter().getGroup(0)).getOutletName());
    }

    /**
     * Saves are checked by counting tblEvents: 1 after the seed, still 1 after each refused Done,
     * and 2 once the outlet is added.
     */
    @Test
    public void anEventIsCreatedWithItsOutletAndRefusedWithoutIt() {
        // The seeded category's outlet item has IsOptional 0, so a save is refused until an outlet
        // is picked.
        logInWithEvent();
        // up to 5 outlets an event saves without the "too many outlets" warning
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value)"
                + " VALUES (1, '{P}', 'RecommendedMaxOutletQtyForEvent', '5')");
        SupervisorActivity home = mScreens.start(SupervisorActivity.class, new Intent(LoginFixture.app(), SupervisorActivity.class));
        home.findViewById(R.id.svm_calendar_frg_add_event).performClick();
        EditEventActivity edit = mScreens.follow(EditEventActivity.class);
        String events = "SELECT count(*) FROM tblEvents";

        // With an empty title, Done is refused: the title field gets an error, and the count is
        // only checked later.
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        EditText title = edit.findViewById(R.id.svm_event_edit_title);
        assertNotNull(title.getError());

        edit.findViewById(R.id.svm_event_edit_category_and_type_layout).performClick();
        SweScreens.idle();
        // The dialog fragment is found by its 'category_and_type' tag only after idling, once the
        // click has shown it.
        AlertDialog dialog = (AlertDialog) ((DialogFragment) edit.getSupportFragmentManager().findFragmentByTag("category_and_type")).getDialog();
        TreeView tree = dialog.findViewById(R.id.tree_view);
        tree.getChildAt(1).performClick(); // the category's first type
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        title.setText("Visit the corner shop"); // the type put its default name (none) in
        // This Done is refused as well, since no outlet is picked yet; the count stays at the
        // seeded 1.
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);
        assertEquals(1, MainDbProvider.queryForInt(events));

        edit.findViewById(R.id.svm_event_edit_event_items_add).performClick();
        // The request intent is peeked before follow so that the items screen's result can later
        // be handed back against this same request.
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        EditEventItemsActivity items = mScreens.follow(EditEventItemsActivity.class);
        SweScreens.tapToolbarItem(items, R.id.event_item_edit_menu_action_bar_add_outlets);
        Intent pick = shadowOf(items).peekNextStartedActivityForResult().intent;
        OutletsListActivity picker = mScreens.follow(OutletsListActivity.class);
        // Row 0 of the picker fragment's list is the only seeded outlet, '100'.
        SweScreens.tapRow(SweScreens.findList(picker.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout).getView()), 0);
        SweScreens.tapToolbarItem(picker, R.id.outlets_list_fragment_action_bar_done);
        // Robolectric does not route results between screens here, so the picker's result intent
        // is given to the items screen by hand, followed by an idle.
        shadowOf(items).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        SweScreens.idle();
        ListView outlets = items.findViewById(R.id.svm_edit_event_frg_list);
        assertEquals(2, outlets.getAdapter().getCount()); // the outlet under the outlets header
        shadowOf(items).clickMenuItem(R.id.event_item_edit_menu_action_bar_done);
        // Done on the items screen finishes it, leaving the result intent that is passed to the
        // editor next.
        assertTrue(items.isFinishing());
        shadowOf(edit).receiveResult(request, Activity.RESULT_OK, shadowOf(items).getResultIntent());
        shadowOf(edit).clickMenuItem(R.id.action_bar_done);

        assertEquals(2, MainDbProvider.queryForInt(events));
        // The join checks that the new event kept the typed title and type '{T1}', and that its
        // item row is outlet '100'.
        assertEquals(1, MainDbProvider.queryForInt("SELECT count(*) FROM tblEvents e JOIN tblEventItems i ON i.EventId = e.EventId"
                + " WHERE e.Name = 'Visit the corner shop' AND e.EventTypeId = '{T1}' AND i.ItemTypeId = 0 AND i.ItemId = '100'"));
        assertTrue(edit.isFinishing());
    }

    @Test
    public void inSupervisorMode1TheEventIsEditedAsARoute() {
        logInWithEvent();
        MainDbProvider.execSQL("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (484, '1')"); // I_SUPERVISOR_MODE
        // The same outlet-limit option as the previous test is set, so one outlet saves without a
        // warning.
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value)"
                + " VALUES (1, '{P}', 'RecommendedMaxOutletQtyForEvent', '5')");
        // The mode preference is inserted before this reset and the home starts after it.
        Preferences.resetFull();
        SupervisorActivity home = mScreens.start(SupervisorActivity.class, new Intent(LoginFixture.app(), SupervisorActivity.class));

        // In this mode, tapping the event row opens EditVisitActivity instead of the info screen
        // that the first test reaches.
        SweScreens.tapRow(SweScreens.findList(home.getWindow().getDecorView()), 0);
        EditVisitActivity route = mScreens.follow(EditVisitActivity.class);
        EditText title = route.findViewById(R.id.svm_event_edit_title);
        assertEquals("Check the corner shop", title.getText().toString());
        // the form scrolls with its outlet list laid out, the outlet's row drawn
        ExpandableListView outlets = route.findViewById(R.id.frg_edit_visit_outlet_list_view);
        // A height above zero shows that the outlet list was laid out inside the scrolling form,
        // not collapsed.
        assertTrue(outlets.getHeight() > 0);
        assertEquals("Corner shop", ((TextView) outlets.getChildAt(0)
                .findViewById(R.id.item_merch_audit_expandable_parent_group_title)).getText().toString());

        shadowOf(route).clickMenuItem(2); // Edit: the route opens for viewing
        title.setText("Corner shop route");
        shadowOf(route).clickMenuItem(R.id.action_bar_done);
        SweScreens.idle();
        // The rename lands on '{E1}' itself, so the route is updated rather than saved as a new
        // event.
        assertEquals("Corner shop route", MainDbProvider.queryForString("SELECT Name FROM tblEvents WHERE EventId = '{E1}'"));
        assertTrue(route.isFinishing());
    }

    /** Taps the row of a list (filters or their values) that shows this text. */
    private static void tapRow(ListView list, String text) {
        // Scans every adapter row. Filter items are labelled by their filter name and
        // ListItemValueModel items by filterValue; any other item gets a null label and never
        // matches. The first match is clicked through performItemClick with a null view, then the
        // loop idles and returns. If no row matches, the test fails.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            String label = item instanceof Filter ? ((Filter) item).getFilterName()
                    : item instanceof ListItemValueModel ? ((ListItemValueModel) item).filterValue : null;
            if (text.equals(label)) {
                list.performItemClick(null, i, list.getAdapter().getItemId(i));
                SweScreens.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void theHomeFiltersByCategoryAndShowsASubordinatesCalendar() {
        logInWithEvent();
        // A second category, 'Meeting', lists item type 1 with IsOptional 1. Its type '{T2}' gets
        // two events today: '{E2}' for '{ORG}' at 14:00 and '{E4}' for '{SUB}' at 12:00.
        MainDbProvider.execSQL("INSERT INTO tblEventCategories (EventCategoryId, Name, Status) VALUES (2, 'Meeting', 2)");
        MainDbProvider.execSQL("INSERT INTO tblEventCategoryItems (EventCategoryId, ItemTypeId, IsOptional, IsMultiSelect, Status) VALUES (2, 1, 1, 1, 2)");
        MainDbProvider.execSQL("INSERT INTO tblEventTypes (EventTypeId, EventCategoryId, Name, Status) VALUES ('{T2}', 2, 'Team meeting', 2)");
        MainDbProvider.execSQL("INSERT INTO tblEvents (EventId, EventTypeId, Name, DateStart, DateEnd, EventStatus, OrgStructureID, Color, Mode) VALUES"
                + " ('{E2}', '{T2}', 'Plan the week', julianday('now', 'localtime', 'start of day', '+14 hours'), julianday('now', 'localtime', 'start of day', '+15 hours'), 1, '{ORG}', 0, 0),"
                + " ('{E4}', '{T2}', 'Sam meets a buyer', julianday('now', 'localtime', 'start of day', '+12 hours'), julianday('now', 'localtime', 'start of day', '+13 hours'), 1, '{SUB}', 0, 0)");
        // Ann supervises Sam, and may link events to her subordinates'
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserByOrgStructure (OrgStructureID, SortOrder, IsMain) VALUES ('{ORG}', 1, 1)");
        // Ann's node '{ORG}' is the root with hierarchy '/1/'; Sam's '{SUB}' has ParentID '{ORG}'
        // and hierarchy '/1/2/'.
        MainDbProvider.execSQL("INSERT INTO tblOrganizationalStructure (OrgStructureID, ParentID, Name, Level, MMMode, ListLevel, TreeNodeHierarchy, Status) VALUES"
                + " ('{ORG}', NULL, 'Ann', 1, 1, 1, '/1/', 2), ('{SUB}', '{ORG}', 'Sam', 2, 0, 2, '/1/2/', 2)");
        // These lookup rows name the org structure's levels 1 and 2, the Level values given to Ann
        // and Sam.
        MainDbProvider.execSQL("INSERT INTO tblGlobalLookup (TableName, FieldName, LKey, LValue) VALUES"
                + " ('tblOrganizationalStructure', 'Level', 1, 'Supervisors'), ('tblOrganizationalStructure', 'Level', 2, 'Representatives')");
        MainDbProvider.execSQL("INSERT INTO tblMobileModuleUserOptions (Option_Id, MobileModuleUserProfileID, Code, Value)"
                + " VALUES (1, '{P}', 'AllowLinkedEvents', '1')");
        // The user option is inserted before this reset and the home starts after it.
        UserPrefs.reset();
        SupervisorActivity home = mScreens.start(SupervisorActivity.class, new Intent(LoginFixture.app(), SupervisorActivity.class));
        // The list is searched inside calendar_main_container only, so the subordinate's list that
        // appears later in calendar_subordinate_container is never taken for it.
        ListView mine = SweScreens.findList(home.findViewById(R.id.calendar_main_container));
        // Two events are the supervisor's own, '{E1}' and '{E2}'; '{E4}' belongs to '{SUB}' and is
        // not listed here.
        assertEquals(2, mine.getAdapter().getCount());

        // the category filter keeps the meeting
        shadowOf(home).clickMenuItem(R.id.calendar_menu_action_bar_filters);
        SweScreens.idle();
        View filters = home.findViewById(R.id.svm_calendar_frg_drawer_filters_container);
        // The first tap opens the category filter and the second picks its 'Meeting' value; the
        // drawer's list is looked up afresh for each tap.
        tapRow(SweScreens.findList(filters), home.getString(R.string.svm_calendar_filter_category));
        tapRow(SweScreens.findList(filters), "Meeting");
        // The same list object is read again, now filtered, leaving only '{E2}' of type '{T2}'.
        List<EventModel> rows = SweScreens.rows(mine);
        assertEquals(1, rows.size());
        assertEquals("Plan the week", rows.get(0).mName);

        // Sam's calendar beside hers
        shadowOf(home).clickMenuItem(R.id.choice_of_subordinate);
        // The request is peeked before following, for the returnTo call below.
        Intent request = shadowOf(home).peekNextStartedActivityForResult().intent;
        OrgstructureActivity subordinates = mScreens.follow(OrgstructureActivity.class);
        ListView people = subordinates.findViewById(R.id.listview_edit_org_str);
        // Only drawn children are scanned, and Sam's radio is checked directly rather than by
        // clicking the row.
        for (int i = 0; i < people.getChildCount(); i++)
            if ("Sam".contentEquals(((TextView) people.getChildAt(i).findViewById(R.id.frg_ml_list_item_radio_name)).getText()))
                ((CompoundButton) people.getChildAt(i).findViewById(R.id.frg_ml_list_item_radio_check)).setChecked(true);
        shadowOf(subordinates).clickMenuItem(R.id.outlet_task_subjects_menu_action_bar_done);
        assertTrue(subordinates.isFinishing());
        // returnTo gives the picker's result to the home against the request peeked above.
        mScreens.returnTo(home, request, Activity.RESULT_OK, shadowOf(subordinates).getResultIntent());

        assertEquals("Sam", ((TextView) home.findViewById(R.id.calendar_header_name)).getText().toString());
        // Sam's events appear in their own container, and only '{E4}', dated today with '{SUB}',
        // is listed there.
        ListView sams = SweScreens.findList(home.findViewById(R.id.calendar_subordinate_container));
        rows = SweScreens.rows(sams);
        assertEquals(1, rows.size());
        assertEquals("Sam meets a buyer", rows.get(0).mName);
    }
}
