/*
 * Covers the territory list and its map filter screen. TerritoryFragment is filtered once through
 * an OutletCustomFieldFilter view wired to it as the selection listener, and once through its
 * networks filter before the merchandising audit opens. The map tests give
 * TerritoryMapFilterActivity.onMapReady a GoogleMap built on a standIn IGoogleMapDelegate whose
 * handler answers by method name. They then drive map_overlay with MotionEvents and the menu
 * items. findEditText walks a view tree to the first EditText it finds.
 */
package com.solroren.sw.supervisor.territory;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static com.solroren.sw.supervisor.maps.EventsMapTest.sameOrNothing;
import static com.solroren.sw.supervisor.maps.EventsMapTest.standIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.internal.zzav;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.general.territory.TerritoryFilterHolder;
import com.solroren.sw.general.territory.model.OutletTerritoryModel;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.maps.EventsMapTest;
import com.solroren.sw.supervisor.territory.merch_audit.MerchAuditActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * The territory (main board's "Territory") lists the outlets, and the outlet custom-field
 * filter keeps those holding the value typed for a field. Its merchandising audit offers the
 * merchandisers of the listed outlets only.
 */
@RunWith(RobolectricTestRunner.class)
public class TerritoryTest {

    @Rule
    public final OpenScreens mScreens = new OpenScreens();

    @Test
    public void theCustomFieldFilterKeepsTheOutletsWithTheValue() {
        // Two outlets carry the custom field Size, with 'Small' for 100 and 'Large' for 101.
        // Typing Large must keep only 101.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, Status) VALUES (100, 'Corner shop', 'Corner shop', 2), (101, 'Big market', 'Big market', 2)",
                "INSERT INTO tblCustomFieldMetaData (TableName, FieldName, FieldCaption, NumField) VALUES ('tblOutlets', 'Size', 'Size', 0)",
                "INSERT INTO tblOutletsCustomField (CustomKey, FName, FValue) VALUES (100, 'Size', 'Small'), (101, 'Size', 'Large')");

        TerritoryActivity screen = mScreens.start(TerritoryActivity.class, new Intent(LoginFixture.app(), TerritoryActivity.class));
        ListView list = SweScreens.findList(screen.getWindow().getDecorView());
        assertEquals(2, list.getAdapter().getCount());

        // the filter panel opens the filter's view with the list as its listener
        TerritoryFragment territory = (TerritoryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The filter is built as type CUSTOM_VIEW with the id FILTER_ID_CUSTOM_FILTERS and an
        // OutletCustomFieldFilter as extra data. The view then receives its filter back and the
        // territory fragment as its listener.
        Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, TerritoryFilterHolder.FILTER_ID_CUSTOM_FILTERS, "territory")
                .setFilterExtraData(new OutletCustomFieldFilter())
                .build();
        OutletCustomFieldFilter view = (OutletCustomFieldFilter) filter.getFilterExtraData();
        view.setFilter(filter);
        view.setSelectionListener(territory);
        // commitNow attaches the filter fragment at once, so it is added before onCreateView is
        // called on it.
        screen.getSupportFragmentManager().beginTransaction().add(view, "custom_fields").commitNow();
        // onCreateView is called directly with only an inflater, and its view is placed in a new
        // FrameLayout so findEditText has a tree to search.
        ViewGroup root = new android.widget.FrameLayout(screen);
        root.addView(view.onCreateView(screen.getLayoutInflater()));
        // No apply step follows the text change, so the list narrows in response to the typed text
        // alone once idle has run.
        findEditText(root).setText("Large");
        SweScreens.idle();

        // The list is found again from the decor view, and its single row must be outlet 101.
        List<OutletTerritoryModel> rows = SweScreens.rows(SweScreens.findList(screen.getWindow().getDecorView()));
        assertEquals(1, rows.size());
        assertEquals(101L, rows.get(0).mId);
    }

    /**
     * A tap on the map (no drag) in rectangle mode draws no rectangle; Done then leaves with no
     * map filter.
     */
    @Test
    public void aTapInRectangleModeLeavesNoMapFilter() {
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1");
        // Grants fine location before the map screen starts.
        shadowOf(LoginFixture.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        TerritoryMapFilterActivity screen = mScreens.start(TerritoryMapFilterActivity.class, new Intent(LoginFixture.app(), TerritoryMapFilterActivity.class));
        // Play services can't render a map here: a map whose renderer answers with one place
        LatLng here = new LatLng(50.45, 30.52);
        // For getCameraPosition the handler returns here at zoom 10. For getProjection it returns
        // a projection whose fromScreenLocation always answers here, so any touch maps to the same
        // place. Other calls returning an interface get a proxy answering through sameOrNothing,
        // and all remaining calls go to sameOrNothing directly.
        screen.onMapReady(new GoogleMap(standIn(IGoogleMapDelegate.class, (p, m, a) ->
                "getCameraPosition".equals(m.getName()) ? CameraPosition.fromLatLngZoom(here, 10)
                        : "getProjection".equals(m.getName()) ? standIn(IProjectionDelegate.class,
                        (pp, mm, aa) -> "fromScreenLocation".equals(mm.getName()) ? here : sameOrNothing(pp, mm, aa))
                        : m.getReturnType().isInterface() ? standIn(m.getReturnType(), EventsMapTest::sameOrNothing) : sameOrNothing(p, m, a))));

        // Rectangle mode followed by a down and an up at the same point (100, 100) is a tap with
        // no drag.
        shadowOf(screen).clickMenuItem(MapFilterActivity.MENU_RECT_FILTER);
        View overlay = screen.findViewById(R.id.map_overlay);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 100, 100, 0));
        shadowOf(screen).clickMenuItem(MapFilterActivity.MENU_DONE);

        // The screen finishes with RESULT_CANCELED, which is how Done is seen to return no map
        // filter.
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    /**
     * A circle is drawn, then a size too long for a number is pasted into its size box: the
     * screen stays open and the circle keeps the size it was drawn with.
     */
    @Test
    public void aSizeTooLongLeavesTheCircleAsDrawn() {
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1");
        TerritoryMapFilterActivity screen = mScreens.start(TerritoryMapFilterActivity.class, new Intent(LoginFixture.app(), TerritoryMapFilterActivity.class));
        // a map whose places lie east of each other as the screen's x grows, and whose circle keeps its radius
        LatLng here = new LatLng(50.45, 30.52);
        // A one-element array, so the lambdas can both store and return the circle's radius.
        double[] radius = {0};
        // fromScreenLocation unwraps the Point argument and adds x/10000 to the longitude, so x
        // 100 gives 30.53 and x 200 gives 30.54. The circle proxy answers LatLng getters with
        // here, double getters with the stored radius, and stores any single Double argument,
        // which is how the radius set by the screen is captured.
        screen.onMapReady(new GoogleMap(standIn(IGoogleMapDelegate.class, (p, m, a) ->
                "getCameraPosition".equals(m.getName()) ? CameraPosition.fromLatLngZoom(here, 10)
                        : "getProjection".equals(m.getName()) ? standIn(IProjectionDelegate.class, (pp, mm, aa) -> "fromScreenLocation".equals(mm.getName())
                        ? new LatLng(here.latitude, here.longitude + ((Point) ObjectWrapper.unwrap((IObjectWrapper) aa[0])).x / 10000d) : sameOrNothing(pp, mm, aa))
                        : "addCircle".equals(m.getName()) ? standIn(m.getReturnType(), (c, cm, ca) -> cm.getReturnType() == LatLng.class ? here
                        : cm.getReturnType() == double.class ? radius[0]
                        : ca != null && ca.length == 1 && ca[0] instanceof Double ? (radius[0] = (Double) ca[0]) : sameOrNothing(c, cm, ca))
                        : m.getReturnType().isInterface() ? standIn(m.getReturnType(), EventsMapTest::sameOrNothing) : sameOrNothing(p, m, a))));

        // Circle mode with a drag from x 100 to x 200 draws a circle whose radius is captured in
        // radius[0].
        shadowOf(screen).clickMenuItem(MapFilterActivity.MENU_CIRCLE_FILTER);
        View overlay = screen.findViewById(R.id.map_overlay);
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 200, 100, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 200, 100, 0));
        EditText size = screen.findViewById(R.id.map_filter_size);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.map_filter_size_container).getVisibility());
        // The size box must be visible and show the captured radius cut down to an int.
        int drawn = (int) radius[0];
        assertEquals(String.valueOf(drawn), size.getText().toString());

        // Eleven digits are more than an int can hold.
        size.setText("99999999999");

        // The screen is still open, and the circle's radius equals the drawn value.
        assertFalse(screen.isFinishing());
        assertEquals(drawn, (int) radius[0]);
    }

    /**
     * On a device that keeps no list of allowed location providers, the map's my-location button
     * asks to turn GPS on.
     */
    @Test
    public void theMyLocationButtonWithNoAllowedProvidersAsksForGps() throws Exception {
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1");
        // Writing null for LOCATION_PROVIDERS_ALLOWED leaves the device with no list of allowed
        // providers before the screen starts.
        Settings.Secure.putString(LoginFixture.app().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, null);
        TerritoryMapFilterActivity screen = mScreens.start(TerritoryMapFilterActivity.class, new Intent(LoginFixture.app(), TerritoryMapFilterActivity.class));
        // Holds the listener that the screen registers for the my-location button, so the test can
        // call it directly.
        zzav[] button = {null};
        screen.onMapReady(new GoogleMap(standIn(IGoogleMapDelegate.class, (p, m, a) -> {
            // The first argument of setOnMyLocationButtonClickListener is kept, cast to zzav as it
            // stands.
            if ("setOnMyLocationButtonClickListener".equals(m.getName()))
                button[0] = (zzav) a[0];
            // All other calls, including this one, get the default answers used by the other map
            // tests.
            return m.getReturnType().isInterface() ? standIn(m.getReturnType(), EventsMapTest::sameOrNothing) : sameOrNothing(p, m, a);
        })));

        // The click handler returns true, and the most recent dialog is showing, which is the
        // request to turn GPS on.
        assertTrue(button[0].onMyLocationButtonClick());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theMerchAuditOfTheListedOutletsOffersOnlyTheirMerchandisers() {
        // Outlet 101 is in network 5 and outlet 100 is in none. Alice has a card on 100 and Bob
        // one on 101, both dated at the start of the local day in SQLite's julianday.
        logIn("UPDATE tblMobileModuleUser SET MMMode = 1",
                "INSERT INTO tblNetworks (Network_Id, Network_Name, Status) VALUES (5, 'Chain', 2)",
                "INSERT INTO tblOutlets (OL_Id, OLName, OLTradingName, Status, Network_Id) VALUES (100, 'Corner shop', 'Corner shop', 2, NULL), (101, 'Big market', 'Big market', 2, 5)",
                "INSERT INTO tblOrganizationalStructure (OrgStructureID, Name, Status) VALUES ('{M1}', 'Alice', 2), ('{M2}', 'Bob', 2)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id, OrgStructureID, OLCardDate) VALUES"
                        + " (1, 0, 100, '{M1}', julianday('now', 'localtime', 'start of day')), (2, 0, 101, '{M2}', julianday('now', 'localtime', 'start of day'))");

        TerritoryActivity screen = mScreens.start(TerritoryActivity.class, new Intent(LoginFixture.app(), TerritoryActivity.class));
        TerritoryFragment territory = (TerritoryFragment) screen.getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        // The networks filter is taken from the fragment's own list, and item 0 of its adapter is
        // picked. With only network 5 seeded, the list is left with outlet 101.
        Filter networks = territory.getFiltersList().get(TerritoryFilterHolder.FILTER_ID_NETWORKS);
        networks.setFilterValue(((ListAdapter<?>) networks.getFilterExtraData()).getItem(0));
        territory.onFilterSelected(networks);
        SweScreens.idle();
        assertEquals(1, SweScreens.findList(screen.getWindow().getDecorView()).getAdapter().getCount());

        // Alice's card is of an outlet outside the list, so the audit opens on Bob, its only merchandiser
        SweScreens.tapToolbarItem(screen, R.id.territory_action_bar_merch_audit);
        // follow picks up the MerchAuditActivity opened by the toolbar tap, and its merchandiser
        // label must show Bob.
        MerchAuditActivity audit = mScreens.follow(MerchAuditActivity.class);
        assertEquals("Bob", ((TextView) audit.findViewById(R.id.frg_merch_audit_merch)).getText().toString());
    }

    /**
     * Searches depth first, the given view before its children and children in index order, and
     * returns the first EditText found. It returns null when there is none, and the setText call
     * in the caller would then throw.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText)
            return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
