/*
 * Each test seeds rows through logIn, starts MainBoardActivity, and inspects what the board built
 * from those rows. In tblMobileModuleUserProfilesScreenDetails, Value 1 enables an entry and Value
 * 0 disables it. The drawer test reads each NavItem's tag. The dashboard test checks the route
 * rings, the unread-task count and the options menu. The supervisor test sets MMMode to 1 and
 * reads the button grid. The choose helper picks menu items by their displayed title, and logOut
 * in tearDown ends the session after every test.
 */
package com.solroren.sw.SWE.main_board;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;


import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.DirectoriesBoardFragment;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.settings.SettingsBoardActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.module.login.activities.AboutActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The main board of a sales rep lists in its drawer the entries the user profile enables
 * (tblMobileModuleUserProfilesScreenDetails) and hides those it disables; an entry opens its screen.
 * The dashboard rings show today's route (outlets visited of the route's), the tasks not looked at
 * are counted on the dashboard and on the drawer's Tasks entry, and the options menu
 * opens the settings and About. A supervisor gets the enabled entries as a grid of buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MainBoardTest {

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void theDrawerListsTheEnabledEntriesAndOpensThem() {
        logIn("INSERT INTO tblMobileModuleUserProfilesScreenDetails (MobileModuleUserProfileID, DetailID, DetailName, "
                + "Group1Name, Group2Name, Group3Name, Value) VALUES "
                + "('{P}', 1, 'Visits', 'StartPage', 'Content', 'General', 1), "
                + "('{P}', 2, 'Tasks', 'StartPage', 'Content', 'General', 0), "
                + "('{P}', 3, 'Reports', 'StartPage', 'Content', 'General', 1), "
                + "('{P}', 4, 'PriceLists', 'StartPage', 'Content', 'Directories', 1)");

        // as the login opens it
        MainBoardActivity board = start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        // SweScreens.drawer returns the navigation list; the test reads every adapter item as a
        // NavigationMenuAdapter.NavItem.
        ListView drawer = SweScreens.drawer(board);
        assertNotNull(drawer);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            tags.add(((NavigationMenuAdapter.NavItem) drawer.getAdapter().getItem(i)).getTag());
        }
        // DASHBOARD comes first although no profile row names it. Tasks, with Value 0, is missing,
        // and the PriceLists row in the Directories group appears as the single DIRECTORIES entry.
        assertEquals(Arrays.asList("DASHBOARD", "VISITS", "REPORTS", "DIRECTORIES"), tags);

        // the user opens the drawer and taps Directories
        SweScreens.openFromDrawer(board, "DIRECTORIES");
        // The drawer tap puts the directories board in place, and it is found under the same tag
        // that the drawer item carries.
        assertEquals(DirectoriesBoardFragment.class,
                board.getSupportFragmentManager().findFragmentByTag("DIRECTORIES").getClass());
    }

    @Test
    public void theDashboardShowsTodaysRouteAndTheMenuOpensSettingsAndAbout() {
        // Route 5 has two outlets and a calculated day dated today. An outlet card made today for
        // outlet 100 on that route means one of the two outlets has been visited.
        logIn("INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, Status) VALUES (100, 'Corner shop', 'Corner', 2), (101, 'Kiosk', 'Kiosk', 2)",
                "INSERT INTO tblRoutes (Route_Id, RouteName, IsOrdered, OrgstructureId, Status) VALUES (5, 'Monday', 0, '{ORG}', 2)",
                "INSERT INTO tblOutletRoutes (OL_Id, Route_Id, Status) VALUES (100, 5, 2), (101, 5, 2)",
                "INSERT INTO tblRouteCalculetedDays (Route_Id, OrgStructureID, Date, NextDate, Status) VALUES "
                        + "(5, '{ORG}', julianday(date('now', 'localtime')), julianday(date('now', 'localtime', '+7 days')), 2)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, Merch_Id, Route_Id, OLCardDate, SyncStatus, Draft, QuickOrder) "
                        + "VALUES (300, 0, 100, 7, 5, datetime('now', 'localtime'), 1, 0, 0)",
                // two tasks the rep has not looked at yet
                "INSERT INTO tblOutletTaskMap (TaskTemplateId, Ol_Id, OrgStructureId, Status) VALUES ('{T1}', 100, '{ORG}', 2), ('{T2}', 101, '{ORG}', 2)",
                "INSERT INTO tblMobileModuleUserProfilesScreenDetails (MobileModuleUserProfileID, DetailID, DetailName, "
                        + "Group1Name, Group2Name, Group3Name, Value) VALUES ('{P}', 2, 'Tasks', 'StartPage', 'Content', 'General', 1)");

        MainBoardActivity board = start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        // Idling the main looper for five seconds lets the ring animation finish, so the texts
        // hold their final values.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5)); // the rings' animation
        // Outlets visited over outlets on the route: 1 card for 2 outlets gives 1/2, and 1 * 100 /
        // 2 gives 50%.
        assertEquals("1/2", ((TextView) board.findViewById(R.id.textRemainingForRoute)).getText().toString());
        assertEquals("50%", ((TextView) board.findViewById(R.id.textPercentageForRoute)).getText().toString());
        // Both tblOutletTaskMap rows are counted, because the rep has looked at neither, and the
        // Tasks entry is enabled by the profile row with Value 1.
        assertEquals("2", ((TextView) board.findViewById(R.id.task_circle_view)).getText().toString());
        ListView drawer = SweScreens.drawer(board);
        // With Tasks enabled, drawer position 1, right after the dashboard, is the Tasks entry,
        // and its badge repeats the count of 2.
        View tasks = drawer.getAdapter().getView(1, null, drawer);
        assertEquals(board.getString(R.string.label_main_menu_tasks), ((TextView) tasks.findViewById(R.id.title)).getText().toString());
        assertEquals("2", ((TextView) tasks.findViewById(R.id.badge)).getText().toString());

        // Each menu choice starts an activity, which is read back with nextStarted straight after
        // the choice.
        choose(board, R.string.label_main_menu_settings);
        assertEquals(SettingsBoardActivity.class.getName(), SweScreens.nextStarted().getComponent().getClassName());
        choose(board, R.string.label_about_title);
        assertEquals(AboutActivity.class.getName(), SweScreens.nextStarted().getComponent().getClassName());
    }

    @Test
    public void theSupervisorsGridShowsTheEnabledEntriesAndOpensThem() {
        // MMMode 1 gives the supervisor board, whose entries are IIconButton items in a GridView;
        // only Tasks is disabled here.
        logIn("UPDATE tblMobileModuleUser SET MMMode=1",
                "INSERT INTO tblMobileModuleUserProfilesScreenDetails (MobileModuleUserProfileID, DetailID, DetailName, "
                + "Group1Name, Group2Name, Group3Name, Value) VALUES "
                + "('{P}', 2, 'Tasks', 'StartPage', 'Content', 'General', 0), "
                + "('{P}', 3, 'Reports', 'StartPage', 'Content', 'General', 1)");

        MainBoardActivity board = start(MainBoardActivity.class, new Intent(LoginFixture.app(), MainBoardActivity.class));
        GridView grid = board.findViewById(R.id.act_main_board_button_grid_view);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++)
            titles.add(((IIconButton) grid.getAdapter().getItem(i)).getTitle(board));
        // The disabled Tasks entry has no button. The Reports button's position is looked up by
        // its title, because the test does not fix the grid's order.
        assertFalse(titles.contains(board.getString(R.string.label_tasks_journal_title)));
        int reports = titles.indexOf(board.getString(R.string.label_main_menu_reports));

        SweScreens.tapRow(grid, reports);
        assertEquals(ReportActivity.class.getName(), SweScreens.nextStarted().getComponent().getClassName());
    }

    /**
     * Hands every options-menu item whose title equals the given string to onOptionsItemSelected,
     * as a tap on it would. If no title matches, nothing is selected.
     */
    private static void choose(MainBoardActivity board, int title) {
        Menu menu = shadowOf(board).getOptionsMenu();
        for (int i = 0; i < menu.size(); i++)
            if (menu.getItem(i).getTitle().toString().equals(board.getString(title)))
                board.onOptionsItemSelected(menu.getItem(i));
    }
}
