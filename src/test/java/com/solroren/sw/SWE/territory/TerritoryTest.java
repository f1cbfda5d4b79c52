/*
 * Starts TerritoryActivity over two outlets and drives its TerritoryFragment directly. The first
 * test applies the networks filter and opens the outlet that remains; the second clicks the
 * toolbar's create-outlet item with preference 415 set. Started screens are read back as intents,
 * through follow or nextStarted, and are not run.
 */
package com.solroren.sw.SWE.territory;

import static com.solroren.sw.SWE.utils.SweScreens.follow;
import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static com.solroren.sw.SWE.utils.SweScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.MenuItem;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets.OutletInfoPagerFragment;
import com.solroren.sw.general.territory.TerritoryFilterHolder;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The territory opened by its main board tile lists the outlets, the network filter keeps
 * that network's outlet, which opens its card (outside any visit), and in Mars mode the menu starts a request to create an outlet.
 */
@RunWith(RobolectricTestRunner.class)
public class TerritoryTest {

    /**
     * Two active outlets, 100 and 101; the network test joins only 101 to a network.
     */
    private static final String OUTLETS = "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, OLDeliveryAddress, Status) VALUES "
            + "(100, 'Corner shop', 'Corner', 'Main st. 1', 2), (101, 'Kiosk', 'Kiosk', 'Station sq.', 2)";

    @After
    public void tearDown() {
        SweScreens.logOut();
    }

    @Test
    public void networkFilterKeepsItsOutletWhichOpensItsCard() {
        // Network 5 is the only network, and only outlet 101 belongs to it.
        logIn(OUTLETS, "INSERT INTO tblNetworks (Network_Id, Network_Name, Status) VALUES (5, 'Chain', 2)",
                "UPDATE tblOutlets SET Network_Id = 5 WHERE OL_Id = 101");

        TerritoryActivity territory = start(TerritoryActivity.class, new Intent(LoginFixture.app(), TerritoryActivity.class));
        // ListViewEmpty wraps the list; the inner ListView holds the adapter counted below.
        ListView list = ((ListViewEmpty) territory.findViewById(R.id.frg_territory_list_view)).getListView();
        assertEquals(2, list.getAdapter().getCount());

        TerritoryFragment fragment = (TerritoryFragment) territory.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        Filter networks = fragment.getFiltersList().get(TerritoryFilterHolder.FILTER_ID_NETWORKS);
        // Picks the filter's first choice; with only network 5 inserted, the list keeps only
        // outlet 101.
        networks.setFilterValue(((ListAdapter<?>) networks.getFilterExtraData()).getItem(0));
        // Setting the value alone changes nothing; onFilterSelected makes the fragment apply it.
        fragment.onFilterSelected(networks);
        SweScreens.idle();
        assertEquals(1, list.getAdapter().getCount());

        tapRow(list, 0);
        TerritoryOutletActivity card = follow(TerritoryOutletActivity.class);
        // The card carries the filtered outlet's id, 101.
        assertEquals(101, card.getIntent().getLongExtra(TerritoryOutletActivity.EXTRAS_OUTLET_ID, 0));
        // The card hosts the outlet info pager in its frame layout.
        assertTrue(card.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) instanceof OutletInfoPagerFragment);
    }

    @Test
    public void menuStartsARequestToCreateAnOutlet() {
        logIn(OUTLETS, "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (415, '1')");

        TerritoryActivity territory = start(TerritoryActivity.class, new Intent(LoginFixture.app(), TerritoryActivity.class));
        TerritoryFragment fragment = (TerritoryFragment) territory.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The item is looked up in the toolbar's menu and passed to the fragment's handler, as a
        // click would be.
        MenuItem create = ((Toolbar) territory.findViewById(com.solroren.sw.corelib.R.id.fragment_toolbar)).getMenu()
                .findItem(R.id.svm_territory_action_bar_create_outlet);
        fragment.onMenuItemClick(create);

        Intent request = SweScreens.nextStarted();
        assertEquals(RequestCreationActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(ERequestType.OutletCreation.getId(), request.getIntExtra("BUNDLE_KEY_REQUEST_TYPE", -1));
        // 0 rather than the -1 default shows the extra is present but names no outlet, since the
        // outlet does not exist yet.
        assertEquals(0L, request.getLongExtra("BUNDLE_KEY_OUTLET_ID", -1));
    }
}
