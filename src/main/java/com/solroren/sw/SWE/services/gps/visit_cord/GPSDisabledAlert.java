/*
 * Shows a non-cancelable dialog asking the user to enable location. Yes opens the system location
 * settings through the host activity with request code 99. Cancel runs the optional visit-init
 * helper and fires a static refuse callback once. onResume dismisses the dialog once the GPS
 * provider is on and clears the GPS-disabled notification. onPause posts that notification only if
 * the dialog is still showing, GPS is still off and the computed screen orientation matches the
 * one recorded in onResume, so a rotation does not raise it.
 */
package com.solroren.sw.SWE.services.gps.visit_cord;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Surface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.visit.visit_pref.GPSInitVisitHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;

public class GPSDisabledAlert extends DialogFragment {
    /**
     * The request code the host activity sees in onActivityResult when the user returns from
     * location settings.
     */
    public static final int ENABLE_GPS_REQUEST_CODE = 99;
    private GPSInitVisitHelper mGPSInitVisitHelper;
    private int mCurrentOrientation;
    /**
     * Static, so it is shared by all instances; it is cleared after it fires, so it runs at most
     * once per assignment.
     */
    private static CoordinatesService.OnGpsOnRefuseCallback sRefuseCallback;

    /**
     * Optional; when it is null, Cancel skips visit initialisation.
     */
    public void setGPSInitVisitHelper(GPSInitVisitHelper GPSInitVisitHelper) {
        mGPSInitVisitHelper = GPSInitVisitHelper;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This holds the requested orientation only until onResume replaces it with the computed
        // one that onPause compares against.
        mCurrentOrientation = getActivity().getRequestedOrientation();
        // Back and outside taps do not close the dialog, so the user must choose one of the two
        // buttons.
        setCancelable(false);
        Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style._AlertDialogTheme)
                .setTitle(R.string.label_location_service_disabled_title)
                .setMessage(R.string.label_location_service_disabled_message)
                .setPositiveButton(R.string.label_yes, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                    //Open Location Settings
                    getActivity().startActivityForResult(
                            new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                            ENABLE_GPS_REQUEST_CODE);
                })
                .setNegativeButton(R.string.label_cancel, (dialogInterface, which) -> {
                    // The order is: start the visit, close the dialog, then notify and clear the
                    // refuse callback.
                    if (mGPSInitVisitHelper != null) {
                        mGPSInitVisitHelper.initVisit();
                    }
                    dialogInterface.dismiss();
                    if (sRefuseCallback != null) {
                        sRefuseCallback.onGpsOnRefuse();
                        sRefuseCallback = null;
                    }
                });
        dialog = builder.create();
        return dialog;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recorded here so onPause can tell a rotation-driven pause, where the orientation
        // differs, from the user leaving the screen.
        mCurrentOrientation = getScreenOrientation();
        LocationManager objLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);

        // Only the GPS provider counts; network location alone does not dismiss the dialog.
        if (objLocationManager != null && objLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            dismiss();
        }
        // Runs on every resume, whether or not GPS is now on.
        CoordinatesUtils.cancelGPSDisableNotification(getContext());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocationManager objLocationManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        // All four conditions must hold: no rotation since onResume, a location manager is
        // available, GPS is off, and the dialog is still visible.
        if (mCurrentOrientation == getScreenOrientation() && objLocationManager != null && !objLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && getDialog() != null && getDialog().isShowing()) {
            CoordinatesUtils.showGPSDisabledNotification(getContext());
        }
    }

    /**
     * Infers the natural orientation from rotation and pixel size. A phone at ROTATION_90
     * reporting 1920x1080 is wider than tall, so it is taken as natural portrait and mapped to
     * LANDSCAPE. A tablet at ROTATION_90 reporting 800x1280 fails both tests and is mapped to
     * PORTRAIT in the else branch.
     */
    private int getScreenOrientation() {
        int rotation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels;
        int height = dm.heightPixels;
        int orientation;
        // if the device's natural orientation is portrait:
        if ((rotation == Surface.ROTATION_0
                || rotation == Surface.ROTATION_180) && height > width ||
                (rotation == Surface.ROTATION_90
                        || rotation == Surface.ROTATION_270) && width > height) {
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        }
        // if the device's natural orientation is landscape or if the device
        // is square:
        else {
            // A square display satisfies neither strict inequality, so it is treated as natural
            // landscape.
            switch (rotation) {
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                default:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }

}
