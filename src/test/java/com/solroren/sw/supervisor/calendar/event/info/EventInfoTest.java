/*
 * Opens event info for event {E1} after adding outlet 101 next to the logged-in event's outlet
 * 100, and checks the outlet groups of its expandable list. One test seeds a session for each
 * outlet and checks which start buttons and session selectors are enabled, then takes today's
 * outlet into its session; the other narrows the outlets through a custom filter in the filter
 * panel. The helpers build group and child views straight from the adapter, so the checks read the
 * adapter's own state for a given group.
 */
package com.solroren.sw.supervisor.calendar.event.info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.filters.customFilters.CustomFilterModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.calendar.CalendarTest;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * The event info shows each outlet's sessions of the supervisor. An outlet whose last
 * session is today's own may be started again, and its unsynced session is offered for editing
 * and reopened; an outlet whose last session is of an earlier day cannot be started, nor its
 * synced session reopened.
 */
@RunWith(RobolectricTestRunner.class)
public class EventInfoTest {

    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void todaysOwnSessionIsReopenedAndAnEarlierDaysOutletCannotBeStarted() {
        CalendarTest.logInWithEvent();
        // Outlet 101 and its event item give the event a second outlet beside 100.
        MainDbProvider.execSQL("INSERT INTO tblOutlets (OL_Id, OLName, OLAddress, Status) VALUES (101, 'Kiosk', 'Main St 2', 2)");
        MainDbProvider.execSQL("INSERT INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) VALUES ('{E1}', 0, '101', 2)");
        // julianday with localtime, start of day and +9 hours puts S1 at 09:00 today and S2 at
        // 09:00 yesterday, whatever day the test runs; the two have SyncStatus 1 and 0.
        MainDbProvider.execSQL("INSERT INTO tblEventExecutionSessionH (SessionId, EventId, OrgStructureID, BeginDate, Inaccessible, Status, SyncStatus) VALUES"
                + " ('{S1}', '{E1}', '{ORG}', julianday('now', 'localtime', 'start of day', '+9 hours'), 0, 2, 1),"
                + " ('{S2}', '{E1}', '{ORG}', julianday('now', 'localtime', 'start of day', '-1 day', '+9 hours'), 0, 2, 0)");
        // S1 is tied to outlet 100 and S2 to outlet 101.
        MainDbProvider.execSQL("INSERT INTO tblEventExecutionSessionD (SessionId, ItemTypeId, ItemId) VALUES ('{S1}', 0, '100'), ('{S2}', 0, '101')");

        EventInfoActivity info = mScreens.start(EventInfoActivity.class,
                new Intent(LoginFixture.app(), EventInfoActivity.class).putExtra("EXTRA_EVENT_ID", "{E1}"));
        ExpandableListView outlets = (ExpandableListView) SweScreens.findList(info.getWindow().getDecorView());
        TreeViewEventOutletsAdapter adapter = (TreeViewEventOutletsAdapter) outlets.getExpandableListAdapter();
        assertEquals(2, adapter.getGroupCount());
        // Groups are found by outlet id, so the test does not depend on their order.
        int today = adapter.getGroupPositionByOLId("100");
        int earlier = adapter.getGroupPositionByOLId("101");

        // each outlet's session, shown for it; only today's unsynced one may be opened
        assertEquals(1, adapter.getChildrenCount(today));
        assertEquals("{S1}", adapter.getChild(today, 0).mSessionId);
        assertTrue(sessionSelector(adapter, outlets, today).isEnabled());
        assertEquals(1, adapter.getChildrenCount(earlier));
        assertEquals("{S2}", adapter.getChild(earlier, 0).mSessionId);
        assertFalse(sessionSelector(adapter, outlets, earlier).isEnabled());

        // the earlier day's outlet cannot be started
        assertFalse(startButton(adapter, outlets, earlier).isEnabled());

        // today's outlet: start offers its unsynced session, and editing reopens that session
        startButton(adapter, outlets, today).performClick();
        SweScreens.idle();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        Intent visit = SweScreens.nextStarted();
        assertEquals(EventExecuteActivity.class.getName(), visit.getComponent().getClassName());
        assertEquals(100L, visit.getLongExtra(EventExecuteActivity.EXTRA_OUTLET_ID, 0));
        assertEquals("{S1}", visit.getStringExtra("EXTRAS_SESSION_ID"));
    }

    /** The outlets' filter panel offers a custom filter of the outlet list; picking it leaves the outlets it keeps. */
    @Test
    public void aCustomFilterPickedInThePanelKeepsItsOutlets() {
        CalendarTest.logInWithEvent();
        MainDbProvider.execSQL("INSERT INTO tblOutlets (OL_Id, OLName, OLAddress, Status) VALUES (101, 'Kiosk', 'Main St 2', 2)");
        MainDbProvider.execSQL("INSERT INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) VALUES ('{E1}', 0, '101', 2)");
        // A filter tagged for the outlet list adds ' AND o.OL_Id = 101'; with UseByDefault 0 both
        // outlets are still shown at first.
        MainDbProvider.execSQL("INSERT INTO tblCustomFilters (Id, UsageTag, FilterName, Filter, UseByDefault) VALUES (1, 'svmOutletsList', 'Kiosks', ' AND o.OL_Id = 101', 0)");

        EventInfoActivity info = mScreens.start(EventInfoActivity.class,
                new Intent(LoginFixture.app(), EventInfoActivity.class).putExtra("EXTRA_EVENT_ID", "{E1}"));
        ExpandableListView outlets = (ExpandableListView) SweScreens.findList(info.getWindow().getDecorView());
        assertEquals(2, outlets.getExpandableListAdapter().getGroupCount());

        info.openFilterPanel();
        SweScreens.idle();
        ViewGroup panel = info.findViewById(R.id.drawer_layout_filter_panel);
        // The custom filter entry is tapped first, then the panel's list is looked up again before
        // tapping "Kiosks", as the first tap changes what the panel shows.
        tapFilterRow(SweScreens.findList(panel), info.getString(R.string.label_outlet_custom_filter));
        tapFilterRow(SweScreens.findList(panel), "Kiosks");
        // The adapter is read again after filtering, and only outlet 101 is left, at position 0.
        TreeViewEventOutletsAdapter adapter = (TreeViewEventOutletsAdapter) outlets.getExpandableListAdapter();
        assertEquals(1, adapter.getGroupCount());
        assertEquals(0, adapter.getGroupPositionByOLId("101"));
    }

    /**
     * Rows are matched by a Filter's name or a CustomFilterModel's name; any other item compares
     * against null and never matches, and when no row matches, an AssertionError naming the label
     * fails the test.
     */
    private static void tapFilterRow(ListView list, String label) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (label.equals(item instanceof Filter ? ((Filter) item).getFilterName()
                    : item instanceof CustomFilterModel ? ((CustomFilterModel) item).mFilterName : null)) {
                SweScreens.tapRow(list, i);
                return;
            }
        }
        throw new AssertionError("no row " + label);
    }

    /**
     * The group view is built with no view to reuse, so its start button's enabled state comes
     * from the adapter for that group.
     */
    private static View startButton(TreeViewEventOutletsAdapter adapter, ExpandableListView list, int group) {
        return adapter.getGroupView(group, false, null, list).findViewById(R.id.svm_event_info_outlet_list_header_view_start);
    }

    /**
     * Child 0 is built as the last child, and its edit icon's enabled state tells whether the
     * session may be reopened.
     */
    private static View sessionSelector(TreeViewEventOutletsAdapter adapter, ExpandableListView list, int group) {
        return adapter.getChildView(group, 0, true, null, list).findViewById(R.id.svm_event_info_outlet_session_edit_icon);
    }
}
