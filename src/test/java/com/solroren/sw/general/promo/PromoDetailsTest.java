/*
 * Checks the promo details and the promo dictionary against promos seeded at login, each running
 * from the start of yesterday to ten days ahead in local time. Two tests start
 * PromoDetailsActivity through its own intent factory and read its header, mechanic, supports,
 * outlets and content button. The other two build the dictionary with Robolectric so they can
 * recreate it, as when the screen is turned. They check that clearing a search that found nothing
 * shows the list again, and that a tap made just before recreation still opens the details.
 */
package com.solroren.sw.general.promo;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.SWE.utils.SweScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.general.promo.details.PromoDetailsActivity;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/**
 * A promo's details, opened as the promo lists open them, show the running promo's name,
 * mechanic, supports and the outlets of the user's territory; the promo dictionary that lists
 * them shows its promos again when a search that found none is cleared.
 */
@RunWith(RobolectricTestRunner.class)
public class PromoDetailsTest {

    @After
    public void tearDown() {
        // Logs out after each test, pairing with the logIn the test begins with.
        SweScreens.logOut();
    }

    @Test
    public void theDetailsShowThePromosNameAndMechanic() {
        // -654: the last sync's date, as the server's data leaves it (the promo outlet map is built per sync)
        logIn("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-654, '2026-12-18 08:00:00')",
                "INSERT INTO tblPromoMechanics (PromoMechanic_ID, Name, Comment) VALUES (3, 'Buy 2 get 1', 'Third unit free')",
                "INSERT INTO tblPromoActivities (PromoActivities_ID, Name, DateFrom, DateTo, Comment, PromoMechanic_ID)"
                        + " VALUES (500, 'Summer drinks', julianday('now', 'localtime', 'start of day', '-1 day'),"
                        + " julianday('now', 'localtime', 'start of day', '+10 days'), 'All lemonades', 3)",
                "INSERT INTO tblPromoSupports (PromoSupport_ID, Name, Comment, Status) VALUES (1, 'Shelf talker', '', 2)",
                "INSERT INTO tblPromoActivitiesSupport (PromoActivities_ID, PromoSupport_ID) VALUES (500, 1)",
                "INSERT INTO tblOutlets (OL_Id, OLName, Status) VALUES (100, 'Corner shop', 2), (101, 'Not ours', 2)",
                "INSERT INTO tblOutletOwners (OrgStructureID, OL_Id, Status) VALUES ('{ORG}', 100, 2)",
                "INSERT INTO tblPromoActivityOutletMap (PromoActivities_ID, Ol_id, OrgStructureId) VALUES (500, 100, '{ORG}'), (500, 101, '{OTHER}')");

        // getPromoDetailsActivityIntent builds the intent for promo 500, as the promo lists do.
        PromoDetailsActivity details = start(PromoDetailsActivity.class,
                PromoDetailsActivity.getPromoDetailsActivityIntent(LoginFixture.app(), 500));

        assertEquals("Summer drinks", ((TextView) details.findViewById(R.id.promo_detail_header_name)).getText().toString());
        assertEquals("Buy 2 get 1", ((TextView) details.findViewById(R.id.promo_detail_mechanic_name)).getText().toString());
        // Support 1 is linked to promo 500 through tblPromoActivitiesSupport.
        assertEquals("Shelf talker", ((TextView) details.findViewById(R.id.promo_details_support1)).getText().toString());
        // only the outlets the user owns (the map kept per sync)
        assertEquals("Corner shop", ((TextView) details.findViewById(R.id.promo_details_outlet1)).getText().toString());
        // Outlet 101's map row uses '{OTHER}' and it has no owner row, so no second outlet is
        // shown.
        assertEquals(View.GONE, details.findViewById(R.id.promo_details_outlet2).getVisibility());
    }

    @Test
    public void switchingToAPromoWithoutContentHidesTheContentButton() {
        // Promo 500 has content C1, linked with entity type 28 and id '500'; promo 501 has none.
        logIn("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-654, '2026-12-18 08:00:00')",
                "INSERT INTO tblPromoMechanics (PromoMechanic_ID, Name, Comment) VALUES (3, 'Buy 2 get 1', 'Third unit free')",
                "INSERT INTO tblPromoActivities (PromoActivities_ID, Name, DateFrom, DateTo, Comment, PromoMechanic_ID)"
                        + " VALUES (500, 'Summer drinks', julianday('now', 'localtime', 'start of day', '-1 day'),"
                        + " julianday('now', 'localtime', 'start of day', '+10 days'), 'All lemonades', 3),"
                        + " (501, 'Winter tea', julianday('now', 'localtime', 'start of day', '-1 day'),"
                        + " julianday('now', 'localtime', 'start of day', '+10 days'), 'All teas', 3)",
                "INSERT INTO tblContent (ContentID, ContentName, Status, ReadyToUse) VALUES ('{C1}', 'Leaflets', 2, 1)",
                "INSERT INTO tblContentByEntity (ContentID, EntityTypeId, EntityId, Status) VALUES ('{C1}', 28, '500', 2)");
        PromoDetailsActivity details = start(PromoDetailsActivity.class,
                PromoDetailsActivity.getPromoDetailsActivityIntent(LoginFixture.app(), 500));
        // The button is visible for promo 500 because of that link.
        assertEquals(View.VISIBLE, details.findViewById(R.id.promo_content_button).getVisibility());

        ((PromoDetailsActivity.OnPromoSelectionListener) details.getSupportFragmentManager()
                .findFragmentByTag(PromoDetailsActivity.FRAGMENT_PROMO_DETAILS_TAG)).onPromoSelection("501");
        // The details fragment, found by FRAGMENT_PROMO_DETAILS_TAG, has been switched to 501
        // through its OnPromoSelectionListener, and pending work runs before the views are read.
        SweScreens.idle();

        // The same activity now shows 501's name, and its content button is hidden since 501 has
        // no content link.
        assertEquals("Winter tea", ((TextView) details.findViewById(R.id.promo_detail_header_name)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.promo_content_button).getVisibility());
    }

    @Test
    public void theDictionaryShowsThePromosAgainWhenASearchThatFoundNoneIsCleared() {
        // The helper leaves a dictionary with promo 500 listed.
        ActivityController<PromoDictionaryActivity> dictionary = openDictionaryWithOnePromo();
        // A search that finds no promo, kept when the screen is turned.
        promoList(dictionary.get()).onSearchChanged("winter");
        // recreate rebuilds the activity, and the search that found nothing is to survive it, so
        // the list fragment has to be looked up again afterwards.
        dictionary.recreate();
        SweScreens.idle();

        // promoList is called again because recreation made a new list fragment; the empty search
        // clears the filter.
        promoList(dictionary.get()).onSearchChanged("");
        SweScreens.idle();

        ExpandableListView list = dictionary.get().findViewById(R.id.promo_dictionary_list);
        // After clearing, the list must exist, hold promo 500 as its one group and be visible.
        assertNotNull("the promo list is on the screen", list);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aPromoChosenJustBeforeTheScreenIsTurnedOpensItsDetails() {
        ActivityController<PromoDictionaryActivity> dictionary = openDictionaryWithOnePromo();
        // The promo is tapped on a phone, and the screen is turned before its details open.
        SweScreens.tapRow(dictionary.get().findViewById(R.id.promo_dictionary_list), 0);
        // Recreation comes after the tap but before the details activity is started.
        dictionary.recreate();
        // Idling the main looper for a second lets work posted with a delay run after recreation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The started intent must target PromoDetailsActivity and carry promo id 500 as a long
        // extra; the default of 0 would show the extra was missing.
        Intent started = SweScreens.nextStarted();
        assertEquals(PromoDetailsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(500, started.getLongExtra(PromoDetailsActivity.TAG_PROMO_ID, 0));
    }

    /**
     * The promo dictionary, opened after a login whose database holds one running promo (500) of
     * the user's outlet.
     */
    private static ActivityController<PromoDictionaryActivity> openDictionaryWithOnePromo() {
        // Promo 500 is mapped to outlet 100, which the user's org owns, under the same sync-date
        // preference as the details tests.
        logIn("INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (-654, '2026-12-18 08:00:00')",
                "INSERT INTO tblPromoMechanics (PromoMechanic_ID, Name, Comment) VALUES (3, 'Buy 2 get 1', 'Third unit free')",
                "INSERT INTO tblPromoActivities (PromoActivities_ID, Name, DateFrom, DateTo, Comment, PromoMechanic_ID)"
                        + " VALUES (500, 'Summer drinks', julianday('now', 'localtime', 'start of day', '-1 day'),"
                        + " julianday('now', 'localtime', 'start of day', '+10 days'), 'All lemonades', 3)",
                "INSERT INTO tblOutlets (OL_Id, OLName, Status) VALUES (100, 'Corner shop', 2)",
                "INSERT INTO tblOutletOwners (OrgStructureID, OL_Id, Status) VALUES ('{ORG}', 100, 2)",
                "INSERT INTO tblPromoActivityOutletMap (PromoActivities_ID, Ol_id, OrgStructureId) VALUES (500, 100, '{ORG}')");
        // buildActivity with setup takes the dictionary to a resumed, visible state. It returns
        // the controller the tests need for recreate, where start returns the activity itself.
        ActivityController<PromoDictionaryActivity> dictionary = Robolectric.buildActivity(PromoDictionaryActivity.class,
                new Intent(LoginFixture.app(), PromoDictionaryActivity.class)).setup();
        // Pending work runs before the caller reads the list.
        SweScreens.idle();
        return dictionary;
    }

    /**
     * Finds the list fragment among the child fragments of the fragment in activity_frame_layout,
     * where the dictionary nests it; an AssertionError fails the test when none is there.
     */
    private static PromoDictionaryListFragment promoList(PromoDictionaryActivity dictionary) {
        Fragment host = dictionary.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        for (Fragment fragment : host.getChildFragmentManager().getFragments()) {
            if (fragment instanceof PromoDictionaryListFragment) {
                return (PromoDictionaryListFragment) fragment;
            }
        }
        throw new AssertionError("no promo list");
    }
}
