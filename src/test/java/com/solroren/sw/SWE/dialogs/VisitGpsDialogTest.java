/*
 * Logs in with the GPS settings a visit needs and starts the coordinates and writer services a
 * session runs. It then shows VisCoordDialog for card 1001 at outlet 100 on a bare activity. Fixes
 * are delivered repeatedly until the result view appears. The test then checks the stored
 * coordinates, the distance text and its colour, and the rescan button, and confirms that OK
 * reports one failure.
 */
package com.solroren.sw.SWE.dialogs;

import static com.solroren.sw.SWE.utils.SweScreens.logIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.visCoord.VisCoordDialog;
import com.solroren.sw.SWE.services.gps.visit_cord.MDBWriter;
import com.solroren.sw.SWE.utils.SweScreens;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.module.login.LoginFixture;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The visit's start coordinates dialog, shown as the visit shows it, scans the GPS; a fix
 * about 1.1 km from an outlet with a 100 m precision is written to the visit card and reported as
 * too far (distance in red, rescan offered), and OK reports the failure to the visit.
 */
@RunWith(RobolectricTestRunner.class)
public class VisitGpsDialogTest {

    @After
    public void tearDown() {
        // Ends the logged-in session so the next test starts without it.
        SweScreens.logOut();
    }

    @Test
    public void aFixFarFromTheOutletIsReportedAsTooFar() {
        // The card id 1001 inserted below lies within the 1000 to 1999 range set here.
        logIn("UPDATE tblMobileModuleUser SET OLCardMinValue = 1000, OLCardMaxValue = 1999",
                "INSERT INTO tblMobileModuleUserOptions (Code, Value) VALUES ('UseGPS', '1')",
                // two minutes of scanning, rescan allowed
                "INSERT INTO tblPreferences (Pref_Id, PrefValue) VALUES (329, '2'), (398, '1')",
                "INSERT INTO tblOutletCoordinates (OL_Id, Latitude, Longitude, Precision) VALUES (100, 50.45, 30.52, 100)",
                "INSERT INTO tblOutletCardH (OLCard_Id, Edit, OL_Id) VALUES (1001, 1, 100)");
        // UserPrefs is reset after the preference rows are written, before the dialog reads them.
        UserPrefs.reset();
        LocationManager locationManager = (LocationManager) LoginFixture.app().getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled, allowed in secure settings and granted permission, so the
        // scan can receive fixes.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Settings.Secure.putString(LoginFixture.app().getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED, "gps,network");
        shadowOf(LoginFixture.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // the services the app starts for a sales rep's session
        Robolectric.buildService(CoordinatesService.class).create().startCommand(0, 1);
        Robolectric.buildService(MDBWriter.class).create();

        AppCompatActivity visit = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Collects each boolean the dialog hands back to the visit.
        List<Boolean> exits = Collections.synchronizedList(new ArrayList<>());
        // Card 1001 and outlet 100 match the rows inserted at login.
        VisCoordDialog.newInstance(1001, 100, exits::add, false).show(visit.getSupportFragmentManager(), "VisCoordDialog");
        SweScreens.idle();
        Dialog dialog = ((VisCoordDialog) visit.getSupportFragmentManager().findFragmentByTag("VisCoordDialog")).getDialog();
        View result = dialog.findViewById(R.id.frg_dialog_coord_info);

        // Each pass delivers another fix, until the result view becomes visible.
        LoginFixture.waitFor(() -> {
            SweScreens.deliverFix(locationManager, 50.46, 30.52);
            return result.getVisibility() == View.VISIBLE;
        });

        // The fix is written to the visit card's GPS row.
        assertEquals(50.46, MainDbProvider.queryForDouble("SELECT Latitude FROM tblOutletCardGPS WHERE OLCard_Id = 1001"), 1e-6);
        TextView distance = dialog.findViewById(R.id.frg_dialog_distance);
        // A latitude change of 0.01° (50.45 to 50.46) is about 1.11 km, since one degree is about
        // 111 km, so the distance must fall between 1000 and 1200 m.
        int meters = Integer.parseInt(distance.getText().toString());
        assertTrue(String.valueOf(meters), meters > 1000 && meters < 1200);
        // The distance goes red because it is far beyond the outlet's 100 m precision.
        assertEquals(Color.RED, distance.getCurrentTextColor());
        // The neutral button is the rescan offer, and it is visible.
        assertEquals(View.VISIBLE, ((AlertDialog) dialog).getButton(Dialog.BUTTON_NEUTRAL).getVisibility());

        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        SweScreens.idle();
        // OK reports exactly one false to the visit.
        assertEquals(Collections.singletonList(false), exits);
    }
}
