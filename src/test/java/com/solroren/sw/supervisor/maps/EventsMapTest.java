/*
 * Opens the map from the visits board and checks its markers, its route and its owners dialog.
 * Robolectric shadows SupportMapFragment so that getMapAsync only stores the callback in sWaiting.
 * The test then calls that callback with a GoogleMap built on a java.lang.reflect.Proxy of
 * IGoogleMapDelegate. The proxy records each MarkerOptions and PolylineOptions into mMarkers and
 * mLines, and answers other calls with fixed values or sameOrNothing. Two outlets are seeded with
 * coordinates and owning teams. The test checks that the non-flat markers sit at those
 * coordinates, that the single polyline follows the board's outlet order, and that the owners
 * dialog names both teams.
 */
package com.solroren.sw.supervisor.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.DialogFragment;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zze;
import com.google.android.gms.internal.maps.zzt;
import com.google.android.gms.internal.maps.zzz;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.supervisor.visit.OutletsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.module.login.LoginFixture;
import com.solroren.sw.supervisor.OpenScreens;
import com.solroren.sw.supervisor.calendar.CalendarTest;
import com.solroren.sw.supervisor.outlets.OutletOwner;
import com.solroren.sw.supervisor.visit.SupervisorVisitActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The visits board's (main board's "Visits") map shows the board's outlets as markers, draws
 * the route through them and lists their owners; the map fills the screen. Play services can't render a map here, so the map
 * fragment hands the screen a GoogleMap whose delegate (the renderer's side) records the markers
 * and lines the screen adds.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.google.android.gms.maps.SupportMapFragment", shadows = EventsMapTest.MapFragmentStandIn.class)
public class EventsMapTest {

    /** Keeps the screen's getMapAsync callback, which Play services would call once the map is drawn. */
    @Implements(SupportMapFragment.class)
    public static class MapFragmentStandIn {
        /**
         * Static, so the test can reach it without a shadow instance; tearDown clears it between
         * tests.
         */
        static final List<OnMapReadyCallback> sWaiting = new ArrayList<>();

        @Implementation
        protected void getMapAsync(OnMapReadyCallback callback) {
            sWaiting.add(callback);
        }
    }

    private final OpenScreens mScreens = new OpenScreens();
    /**
     * Filled by the delegate proxy, then read by pins and the assertions.
     */
    private final List<MarkerOptions> mMarkers = new CopyOnWriteArrayList<>();
    private final List<PolylineOptions> mLines = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        MapFragmentStandIn.sWaiting.clear();
        mScreens.closeAll();
        SweScreens.logOut();
    }

    @Test
    public void theBoardsOutletsAreMarkedAndJoinedByTheRoute() {
        CalendarTest.logInWithEvent();
        // Outlet 101 joins outlet 100 from the event login, so the board lists two outlets.
        MainDbProvider.execSQL("INSERT INTO tblOutlets (OL_Id, OLName, OLAddress, Status) VALUES (101, 'Big market', 'Main St 9', 2)");
        // Item type 0 with ItemId '101' attaches outlet 101 to event {E1}.
        MainDbProvider.execSQL("INSERT INTO tblEventItems (EventId, ItemTypeId, ItemId, Status) VALUES ('{E1}', 0, '101', 2)");
        // Outlet 100 gets the North team's id and every other outlet the South team's, matching
        // the two rows inserted next.
        MainDbProvider.execSQL("UPDATE tblOutlets SET OrgstructureId = CASE OL_Id WHEN 100 THEN '{1A2B3C4D-5E6F-7A8B-9C0D-1E2F3A4B5C6D}'"
                + " ELSE '{6D5C4B3A-2F1E-0D9C-8B7A-6F5E4D3C2B1A}' END");
        MainDbProvider.execSQL("INSERT INTO tblOrganizationalStructure (OrgStructureID, Name) VALUES"
                + " ('{1A2B3C4D-5E6F-7A8B-9C0D-1E2F3A4B5C6D}', 'North team'), ('{6D5C4B3A-2F1E-0D9C-8B7A-6F5E4D3C2B1A}', 'South team')");
        // These coordinates are the positions the pins and route are later compared against.
        MainDbProvider.execSQL("INSERT INTO tblOutletCoordinates (OL_Id, Latitude, Longitude) VALUES (100, 50.45, 30.52), (101, 50.40, 30.60)");
        shadowOf(LoginFixture.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The proxy answers each factory call with an ObjectWrapper of its first argument, or of
        // the method name when there are no arguments.
        BitmapDescriptorFactory.zza(standIn(zze.class, (p, m, a) -> ObjectWrapper.wrap(a == null ? m.getName() : a[0])));

        SupervisorVisitActivity board = mScreens.start(SupervisorVisitActivity.class, new Intent(LoginFixture.app(), SupervisorVisitActivity.class));
        List<OutletsModel> outlets = SweScreens.rows(board.findViewById(R.id.frg_supervisor_territory_audit_list));
        assertEquals(2, outlets.size());
        shadowOf(board).clickMenuItem(R.id.svm_visit_show_on_map);
        GoogleMapEventActivity map = mScreens.follow(GoogleMapEventActivity.class);
        // the map fills the screen under the outlet panel, which stays hidden until a pin is tapped
        assertTrue(map.getSupportFragmentManager().findFragmentById(R.id.map).getView().getHeight() > 0);
        // the map view's own buttons (toolbar 4 beside button 1) that the screen moves
        RelativeLayout buttons = new RelativeLayout(map);
        // The loop makes ids 1 and 4 only: id goes 1, then 4, and 7 ends it.
        for (int id = 1; id <= 4; id += 3) {
            View button = new View(map);
            button.setId(id);
            buttons.addView(button, new RelativeLayout.LayoutParams(10, 10));
        }
        ((ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView()).addView(buttons);
        // Exactly one getMapAsync call is expected from opening the map screen.
        assertEquals(1, MapFragmentStandIn.sWaiting.size());
        // Passing the recording map to the stored callback plays the part of Play services
        // finishing the map.
        MapFragmentStandIn.sWaiting.get(0).onMapReady(recordingMap());

        // pins() leaves out flat markers, so this waits for two outlet pins and one polyline.
        LoginFixture.waitFor(() -> pins().size() == 2 && mLines.size() == 1);
        assertEquals(new HashSet<>(Arrays.asList(new LatLng(50.45, 30.52), new LatLng(50.40, 30.60))), new HashSet<>(pins()));
        List<LatLng> route = new ArrayList<>();
        for (OutletsModel outlet : outlets)
            route.add("100".equals(outlet.mOL_Id) ? new LatLng(50.45, 30.52) : new LatLng(50.40, 30.60));
        assertEquals(route, mLines.get(0).getPoints());

        // the owners of the shown outlets
        shadowOf(map).clickMenuItem(GoogleMapEventActivity.MENU_OWNERS_BUTTON);
        SweScreens.idle();
        DialogFragment owners = (DialogFragment) map.getSupportFragmentManager().findFragmentByTag("owners_dialog");
        List<OutletOwner> rows = SweScreens.rows(SweScreens.findList(owners.getDialog().getWindow().getDecorView()));
        assertEquals(Arrays.asList("North team", "South team"), Arrays.asList(rows.get(0).ownerName, rows.get(1).ownerName));
    }

    /** The outlets' pins: the route's arrows are flat markers. */
    private List<LatLng> pins() {
        List<LatLng> pins = new ArrayList<>();
        for (MarkerOptions marker : mMarkers)
            if (!marker.isFlat())
                pins.add(marker.getPosition());
        return pins;
    }

    private GoogleMap recordingMap() {
        // Covers latitudes −80 to 80 and longitudes −170 to 170, so both seeded outlets count as
        // visible.
        VisibleRegion world = new VisibleRegion(new LatLng(-80, -170), new LatLng(-80, 170), new LatLng(80, -170), new LatLng(80, 170),
                new LatLngBounds(new LatLng(-80, -170), new LatLng(80, 170)));
        IProjectionDelegate projection = standIn(IProjectionDelegate.class, (p, m, a) -> world);
        return new GoogleMap(standIn(IGoogleMapDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "addMarker":
                    mMarkers.add((MarkerOptions) a[0]);
                    // Each marker proxy returns its own options' position and an id built from its
                    // identity hash. Any other call goes to sameOrNothing.
                    return standIn(zzt.class, (marker, mm, ma) -> "getPosition".equals(mm.getName()) ? ((MarkerOptions) a[0]).getPosition()
                            : "getId".equals(mm.getName()) ? "m" + System.identityHashCode(marker) : sameOrNothing(marker, mm, ma));
                case "addPolyline":
                    mLines.add((PolylineOptions) a[0]);
                    return standIn(zzz.class, EventsMapTest::sameOrNothing);
                case "getCameraPosition":
                    // A fixed camera near the outlets at zoom 10.
                    return CameraPosition.fromLatLngZoom(new LatLng(50.4, 30.5), 10);
                case "getProjection":
                    return projection;
                case "getUiSettings":
                    // Returns a proxy of the method's declared return type, so calls on the UI
                    // settings do nothing.
                    return standIn(m.getReturnType(), EventsMapTest::sameOrNothing);
                default:
                    return sameOrNothing(p, m, a);
            }
        }));
    }

    /** An equality test answers by identity; anything else answers nothing (0, false or null). */
    public static Object sameOrNothing(Object self, java.lang.reflect.Method method, Object[] args) {
        // A boolean method with one argument is taken as an equality test: equals(x) is true only
        // when x is this same proxy.
        if (method.getReturnType() == boolean.class && args != null && args.length == 1)
            return self == args[0];
        // For a primitive return type, a one-element array of that type holds its default, so int
        // gives 0 and boolean gives false. void and object types get null.
        return method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null;
    }

    @SuppressWarnings("unchecked")
    public static <T> T standIn(Class<T> type, InvocationHandler handler) {
        // The proxy implements the single given interface and is defined in that interface's class
        // loader.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }
}
