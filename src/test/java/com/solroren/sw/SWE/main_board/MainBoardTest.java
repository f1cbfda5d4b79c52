package com.solroren.sw.SWE.main_board;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.solroren.sw.SWE.directory.DirectoriesBoardFragment;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job 1: the main board of a sales rep lists in its drawer the entries the user profile enables
 * (tblMobileModuleUserProfilesScreenDetails) and hides those it disables; an entry opens its screen.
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
        ListView drawer = findDrawer(board.getWindow().getDecorView());
        assertNotNull(drawer);
        List<String> tags = new ArrayList<>();
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            tags.add(((NavigationMenuAdapter.NavItem) drawer.getAdapter().getItem(i)).getTag());
        }
        assertEquals(Arrays.asList("DASHBOARD", "VISITS", "REPORTS", "DIRECTORIES"), tags);

        // the user opens the drawer and taps Directories; the board swaps when the drawer has closed
        DrawerLayout layout = (DrawerLayout) findParent(drawer, DrawerLayout.class);
        layout.openDrawer(Gravity.LEFT, false);
        SweScreens.idle();
        int directories = tags.indexOf("DIRECTORIES");
        drawer.performItemClick(drawer.getAdapter().getView(directories, null, drawer), directories, directories);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(DirectoriesBoardFragment.class,
                board.getSupportFragmentManager().findFragmentByTag("DIRECTORIES").getClass());
    }

    private static View findParent(View view, Class<?> type) {
        while (view != null && !type.isInstance(view)) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static ListView findDrawer(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null
                && ((ListView) view).getAdapter().getCount() > 0
                && ((ListView) view).getAdapter().getItem(0) instanceof NavigationMenuAdapter.NavItem) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findDrawer(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
