/*
 * Robolectric test of the outlet card's standard view action. It logs in with an outlet linked
 * through sub type, type, group and activity type tables, opens the territory list, taps the first
 * outlet, and takes the OutletInfoPagerFragment from the outlet activity. It triggers the standard
 * view menu item twice: first with no matching activity installed, then with the BlueBook activity
 * registered on the package manager, and checks the launch intent's JSON extra. Each test logs out
 * afterwards.
 */
package com.solroren.sw.general.bluebook;

import static com.solroren.sw.SWE.utils.SweScreens.follow;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.territory.TerritoryActivity;
import com.solroren.sw.SWE.territory.TerritoryOutletActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;
import com.solroren.sw.module.login.LoginFixture;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * In Mars mode the outlet card's standard view starts the BlueBook app with the outlet's
 * business unit, sales channel and sub type; without the app installed it asks to install it.
 */
@RunWith(RobolectricTestRunner.class)
public class BlueBookTest {

    @After
    public void tearDown() {
        // Ends the session logIn opened, so the next test starts from a new login and data.
        SweScreens.logOut();
    }

    @Test
    public void theStandardViewStartsBlueBookWithTheOutletsData() throws Exception {
        // Outlet 100 links to sub type 20, whose type is 30, whose group 40 belongs to activity
        // type 3; the organisation's main activity type is also 3. The test expects the JSON to
        // carry 3, "30" and "20".
        logIn("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (415, '1')",
                "INSERT INTO tblOutlets (OL_Id, OLName, Cust_Id, Status) VALUES (100, 'Corner shop', 1, 2)",
                "INSERT INTO tblActivityTypes (ActivityType, ActivityTypeName) VALUES (3, 'Petcare')",
                "INSERT INTO tblOrganizationalStructureActivityTypes (OrgStructureID, ActivityType, IsMain) VALUES ('{ORG}', 3, 1)",
                "INSERT INTO tblOutletGroups (OLGroup_Id, OLGroup_Name) VALUES (40, 'Retail')",
                "INSERT INTO tblOutletGroupByActivityType (OLGroup_Id, ActivityType) VALUES (40, 3)",
                "INSERT INTO tblOutletTypes (OLType_Id, OLGroup_Id, OLType_Name) VALUES (30, 40, 'Grocery')",
                "INSERT INTO tblOutletSubTypes (OLSubType_Id, OLSubTypeName, OLType_Id) VALUES (20, 'Small grocery', 30)",
                "INSERT INTO tblOutletSubTypeLinks (OL_id, OLSubType_Id) VALUES (100, 20)");
        // Goes the way a user does, from the territory list to the outlet card; openCard fails the
        // test if the card fragment is missing.
        OutletInfoPagerFragment card = openCard();

        // A RoboMenuItem carrying only the id is enough, since the card's handler is called
        // directly.
        card.onMenuItemClick(new RoboMenuItem(R.id.ab_activity_standard_view));
        SweScreens.idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // the app is not installed: install it first
        // No activity was started on the first try, only the dialog.
        assertNull(SweScreens.nextStarted());

        ComponentName blueBook = new ComponentName("com.mars.bluebook", "com.mars.bluebook.activity.SalesWorksMasterActivity");
        // Registers the component on the shadow package manager, so the next try sees the app as
        // installed.
        shadowOf(LoginFixture.app().getPackageManager()).addActivityIfNotPresent(blueBook);
        card.onMenuItemClick(new RoboMenuItem(R.id.ab_activity_standard_view));
        SweScreens.idle();

        // Takes the activity the card started and checks that it is aimed at the registered
        // component.
        Intent started = SweScreens.nextStarted();
        assertEquals(blueBook, started.getComponent());
        // The outlet data travel as one JSON string extra; the ids are read back as strings and
        // the business unit as an int.
        JSONObject data = new JSONObject(started.getStringExtra("extra_content_for_show"));
        assertEquals(3, data.getInt("business_unit"));
        assertEquals("30", data.getString("channel_id"));
        assertEquals("20", data.getString("trading_place_id"));
    }

    private static OutletInfoPagerFragment openCard() {
        TerritoryActivity territory = start(TerritoryActivity.class, new Intent(LoginFixture.app(), TerritoryActivity.class));
        // Row 0 is the only outlet inserted, so tapping it opens that outlet's card.
        tapRow(((ListViewEmpty) territory.findViewById(R.id.frg_territory_list_view)).getListView(), 0);
        // Builds the activity the tap asked to start, so the card's fragments can be read.
        TerritoryOutletActivity card = follow(TerritoryOutletActivity.class);
        for (Fragment fragment : card.getSupportFragmentManager().getFragments())
            if (fragment instanceof OutletInfoPagerFragment)
                return (OutletInfoPagerFragment) fragment;
        // Fails the test if the outlet activity holds no card fragment.
        throw new AssertionError("no outlet card");
    }
}
