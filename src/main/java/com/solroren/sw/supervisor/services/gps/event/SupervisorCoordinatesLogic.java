/*
 * Requests a one-shot GPS fix for the start or end of an event session and records it in the
 * settings event-coordinate stack. requestLocation builds an OutletCoordinates model, wraps it in
 * a LocationRequest and starts a GeofenceHelper on the CoordinatesService. The helper's callbacks
 * then either fill the model and write it to the stack, or on timeout stop GPS and broadcast a
 * clear request. A listener map on the service, keyed by session id plus "1" for end or "0" for
 * start, links each request to its timeout listener. The end and cancel paths first refresh and
 * restore requests still pending in the stack.
 */
package com.solroren.sw.supervisor.services.gps.event;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.settings.eventCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.services.gps.visit_cord.GPSDisabledAlert;
import com.solroren.sw.SWE.utils.Round;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.supervisor.outlets.db.DbOutlets;
import com.solroren.sw.supervisor.services.gps.event.db.OutletCardGPSDBUnit;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class SupervisorCoordinatesLogic
{
    private static final Logger LOG = Logger.getLogger(SupervisorCoordinatesLogic.class);

    /**
     * Multiplied by a timeout given in minutes to get the model's timeout in milliseconds; 2
     * minutes gives 120000.
     */
    private static final int MILLISECONDS_IN_MINUTE = 60 * 1000; // minute

    /**
     * Marker coordinates: a stored row holding either value is treated as having no real fix, and
     * the dismiss SQL in VisitCoordDML writes exactly 85 and -15.
     */
    public static final int FAKE_LATITUDE = 85;
    public static final int FAKE_LONGITUDE = -15;

    /**
     * Check unfinished requests and restart it if need
     * then check unsaved GPS and attempt to save it
     */
    public static void restoreGpsRequest(final FragmentActivity activity, String sessionId)
    {
        // Hands the check to CoordinatesService.performOnBackgroundThread; any GPS-off dialog it
        // leads to is posted back to the UI thread by showGPSDisabledAlert.
        CoordinatesService.performOnBackgroundThread(() -> {
                //check unfinished geolocation requests and restart it
                SupervisorCoordinatesLogic coordLogic = new SupervisorCoordinatesLogic();

                // End coordinates are requested only when there is a session, checkPreviousGPS
                // finds no real stored fix, and ENFORCE_END_VISIT_COORDINATES is non-zero; a null
                // sessionId always takes the cancel path, which only restores pending requests.
                if (sessionId != null && !OutletCardGPSDBUnit.checkPreviousGPS(sessionId)
                    && UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 0)
                    coordLogic.requestOnVisitSave(activity, sessionId);
                else
                    coordLogic.requestOnVisitCancel(activity);
        });
    }

    public void requestOnVisitStart(FragmentActivity activity,final String sessionId,
                                    long outletId,
                                    CoordinatesService.OnGpsOnRefuseCallback sRefuseCallback)
    {

        // Refreshes the timeouts of entries already in the stack before this request's model
        // replaces its own entry.
        SettingsDb.getEventCoordStack().updateTimeoutInStack();
        // A real outletId sends the obtained fix through overwriteCoordinatesDuringSessionsEdit
        // instead of a direct stack write; -1 skips that check.
        LocationRequest request = requestLocation(activity, sessionId, sRefuseCallback, null,false,
                UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get(), false, outletId);

        // The model goes into the stack before any fix arrives; onLocationObtained later replaces
        // it with the coordinates filled in.
        SettingsDb.getEventCoordStack().replace(request.mModel);
    }

    /**
     * requesting end visit coordinates
     * then check unsaved GPS and attempt to save it
     */
    public void requestOnVisitSave(FragmentActivity activity, final String sessionId)
    {
        //check unfinished geolocation requests and restart it
        restoreUnfinishedRequests();
        // End-of-visit request: the timeout in minutes comes from L_LENGTH_SCANNING_GPS, there is
        // no refuse callback or timeout listener, and outletId is -1, so the fix goes straight to
        // the stack.
        requestLocAndAddToStack(activity, sessionId, null, null, false,
                Preferences.getObj().L_LENGTH_SCANNING_GPS.get(), true);
    }

    /**
     * skip end visit coordinates
     * then check unsaved GPS and attempt to save it
     */
    public void requestOnVisitCancel(FragmentActivity activity)
    {
        //check unfinished geolocation requests and restart it
        if (restoreUnfinishedRequests())
        {
            // The alert is shown only when restored requests exist and the GPS provider is off;
            // with an empty stack nothing is shown.
            if (!isProviderEnabled())
            {
                showGPSDisabledAlert(activity);
            }
        }
    }

    /**
     * Should be called only after
     * restoreUnfinishedRequests().
     */
    public void requestLocAndAddToStack(FragmentActivity activity, final String sessionId,
                                        CoordinatesService.OnGpsOnRefuseCallback sRefuseCallback,
                                        CoordinatesService.OnTimeoutEndListener onTimeoutEnd,
                                        boolean overwriteNotSyncedCoordinates,
                                        long timeout, boolean isFinish)
    {

        // outletId is always -1 here, so obtained fixes are written to the stack without the
        // outlet distance check.
        LocationRequest request = requestLocation(activity, sessionId, sRefuseCallback, onTimeoutEnd,
                overwriteNotSyncedCoordinates, timeout, isFinish, -1);
        SettingsDb.getEventCoordStack().replace(request.mModel);
    }

    /**
     * Sets up and starts one location request and returns it; callers then put request.mModel into
     * the stack.
     */
    public LocationRequest requestLocation(FragmentActivity activity, final String sessionId,
                                           CoordinatesService.OnGpsOnRefuseCallback sRefuseCallback,
                                           CoordinatesService.OnTimeoutEndListener onTimeoutEnd,
                                           boolean overwriteNotSyncedCoordinates,
                                           long timeout,
                                           boolean isFinish,
                                           long outletId)
    {
        // Listener key: session "S7" asking for end coordinates gives "S71", and for start gives
        // "S70". The same format is rebuilt in restoreUnfinishedRequests and in both
        // LocationRequest callbacks to find or remove the entry.
        final String key = sessionId + (isFinish ? "1" : "0");

        // Replaces any listener already stored under the same key.
        CoordinatesService.apply(service -> service.mOnTimeoutEndListeners.put(key, onTimeoutEnd));

        // The refuse callback is a static field, so the latest request's callback replaces earlier
        // ones.
        CoordinatesUtils.Click.sRefuseCallback = sRefuseCallback;

        LocationManager locManager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        final boolean isOutlet = !isFinish;

        // Only start requests (isFinish false) show the GPS-off alert here; end requests go on
        // without it.
        if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && isOutlet)
        {
            LOG.debug("GPS provider is disabled");
            showGPSDisabledAlert(activity);
        }

        OutletCoordinates model = new OutletCoordinates(sessionId, MILLISECONDS_IN_MINUTE * timeout, -1, overwriteNotSyncedCoordinates, isFinish);

        final LocationRequest request = new LocationRequest(model, outletId);
        // The listener is read back from the service map under key rather than taken from the
        // onTimeoutEnd argument.
        request.mOnTimeoutEnd = CoordinatesService.run(service -> service.mOnTimeoutEndListeners.get(key), null);

        // Runs after the constructor, so for a zero timeout this overrides the setProviders(1) the
        // constructor applies when B_IGNORE_AGPS_LOCATION is on.
        if (timeout == 0)
        {
            request.setProviders(0);
        }

        // Same minutes-to-milliseconds conversion as the model, done in long arithmetic; a 3
        // minute timeout gives 180000 ms.
        long timeoutInMillis = 60L * timeout * 1000L;
        boolean enforceCoord;
        // Mock locations are accepted unless the matching start or end enforce preference equals
        // exactly 1.
        if (isFinish == true)
            enforceCoord = UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1;
        else
            enforceCoord = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1;
        // The helper is limited to one location and forwards either the fix or the timeout to this
        // request's callbacks.
        GeofenceHelper helper = GeofenceHelper.builder()
            .setLocationCallback((ghelper, location) -> request.onLocationObtained(location))
            .setTimeoutExpiredCallback(ghelper -> request.onTimeoutExpired())
            .setTimeout(timeoutInMillis).useOneLocation(true)
            .useMockLocation(!enforceCoord)
            .build();

        request.setGeofenceHelper(helper);

        // The service keeps only the last started helper; a later request overwrites this field.
        CoordinatesService.apply(service -> {
                service.mGeofenceHelper = helper;
                helper.startGPS(service);
        });

        return request;
    }

    /**
     * True only if a LocationManager can be obtained and its GPS provider is enabled; falls back
     * to SalesWorksApplication's context when CoreApplication's yields none.
     */
    public static boolean isProviderEnabled()
    {
        LocationManager locManager = (LocationManager) CoreApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locManager == null)
        {
            locManager = (LocationManager) SalesWorksApplication.getContext().getSystemService(Context.LOCATION_SERVICE);
        }
        return (locManager != null && locManager.isProviderEnabled(LocationManager.GPS_PROVIDER));
    }


    /**
     * Posts a GPSDisabledAlert to the activity's UI thread, since callers such as
     * restoreGpsRequest reach here from a background task; a null activity only logs a warning.
     */
    private void showGPSDisabledAlert(FragmentActivity context)
    {
        if (context == null)
        {
            LOG.warn("context can not be NULL");
            return;
        }

        context.runOnUiThread(() -> {
            GPSDisabledAlert gpsDisabledAlert = new GPSDisabledAlert();
            gpsDisabledAlert.show(context.getSupportFragmentManager(), null);
        });
    }


    private void writeDissmisCoordinates(String sessionId)
    {
        Intent intent = new Intent();
        intent.setAction("com.solroren.sw.supervisor.services.gps.event.WRITE_DISMISS_COORD");
        intent.putExtra("com.solroren.sw.supervisor.services.gps.event.SESSION_ID", sessionId);

        CoordinatesService.apply(service -> service.sendBroadcast(intent));
    }

    /**
     * Restores the timeout listeners of the requests left in the stack.
     *
     * @return true if there are unfinished requests
     */
    private boolean restoreUnfinishedRequests()
    {
        LOG.debug("checkUnfinishedRequests");
        // Start times in the stack are refreshed before the pending requests are read.
        SettingsDb.getEventCoordStack().updateStartTimeInStack();

        final List<OutletCoordinates> actualRequests = SettingsDb.getEventCoordStack().getActualRequests();

        // For each pending model a LocationRequest is rebuilt with outletId -1 and given the
        // listener stored under its session key, using the same key format as requestLocation.
        CoordinatesService.apply(service -> {
                for (OutletCoordinates actualRequest : actualRequests)
                {
                    //noinspection UnusedDeclaration
                    LocationRequest request = new LocationRequest(actualRequest, -1);
                    //restore onTimeoutEndListener
                    request.mOnTimeoutEnd = service.mOnTimeoutEndListeners.get(actualRequest.mSessionId + (actualRequest.mIsFinish ? "1" : "0"));
                }
        });

        return !actualRequests.isEmpty();
    }

    /**
     * Holds one pending fix: the model written to the stack, the outlet used for distance-checked
     * edits, and the listener run on timeout. As an inner class it reads FAKE_LATITUDE and
     * FAKE_LONGITUDE from the outer class.
     */
    public class LocationRequest extends PLRequestObject
    {
        /**
         * Stays as the buildNull helper until requestLocation calls setGeofenceHelper;
         * onTimeoutExpired calls stopGPS on whichever helper is set.
         */
        private GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();
        final OutletCoordinates mModel;
        final long mOutletId; // for outlet sessions editing (add/change coordinates manually)
        public CoordinatesService.OnTimeoutEndListener mOnTimeoutEnd;

        public LocationRequest(OutletCoordinates model, long outletId)
        {
            // The model's timeout, already in milliseconds, is passed to PLRequestObject.
            super(model.mTimeout);
            mOutletId = outletId;
            mModel = model;

            if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get())
            {
                setProviders(1);
            }
        }

        public void setGeofenceHelper(GeofenceHelper helper)
        {
            mGeofenceHelper = helper;
        }

        @Override
        public void onTimeoutExpired()
        {
            // GPS is stopped first. Then a CLEAR_FAKE_COORD broadcast carries the session id, the
            // listener entry is removed from the service map, and last this request's own
            // listener, if any, is called.
            mGeofenceHelper.stopGPS();

            Intent intent = new Intent();
            intent.setAction("com.solroren.sw.supervisor.services.gps.event.CLEAR_FAKE_COORD");
            intent.putExtra("com.solroren.sw.supervisor.services.gps.event.SESSION_ID", mModel.mSessionId);

            CoordinatesService.apply(service -> {
                  service.sendBroadcast(intent);
                  service.mOnTimeoutEndListeners.remove(mModel.mSessionId + (mModel.mIsFinish ? "1" : "0"));
            });

            if (mOnTimeoutEnd != null)
                mOnTimeoutEnd.onTimeoutEnd();
        }

        @Override
        public void onLocationObtained(final Location location)
        {
            // The time is stored as a Julian day from the current calendar, not the fix's own
            // time, and mIsFake records whether the fix came from a mock provider.
            mModel.mLatitude = location.getLatitude();
            mModel.mLongitude = location.getLongitude();
            mModel.mATime = JulianDay.dateToJulianDay(Calendar.getInstance());
            mModel.mIsFake = location.isFromMockProvider();

            // -1 marks a normal visit request; any other outlet id takes the distance-checked
            // path.
            if (mOutletId != -1) {
                overwriteCoordinatesDuringSessionsEdit();
            } else {
                SettingsDb.getEventCoordStack().replace(mModel);
            }

            Intent intent = new Intent();
            intent.setAction("com.solroren.sw.supervisor.services.gps.event.HANDLE_COORDINATE");

            // The HANDLE_COORDINATE broadcast carries no extras and is sent after the stack write
            // above.
            CoordinatesService.apply(service -> {
                  service.mOnTimeoutEndListeners.remove(mModel.mSessionId + (mModel.mIsFinish ? "1" : "0"));
                  service.sendBroadcast(intent);
            });
        }

        /**
         * Writes the fix to the stack only if it is nearer to the outlet's stored coordinates than
         * the earlier record. Distances are rounded with zero decimals before comparing: record
         * 120.4 becomes 120 and the new fix 80.6 becomes 81, and since 81 < 120 the fix is
         * written. Equal rounded distances keep the old record. No outlet row, or an outlet
         * coordinate matching a fake value, writes nothing. A missing record, or one at 0,0, is
         * replaced unconditionally.
         */
        private void overwriteCoordinatesDuringSessionsEdit() {
            double lat = FAKE_LATITUDE;
            double lon = FAKE_LONGITUDE;

            // Column 0 is read as latitude and column 1 as longitude; the fake defaults remain if
            // the query returns no row.
            try (Cursor c = MainDbProvider.query(DbOutlets.getOutletCoordinates(mOutletId))) {
                if (c.moveToFirst()) {
                    lat = c.getDouble(0);
                    lon = c.getDouble(1);
                }
            }

            // validate real coordinates and not process fake ones
            if (lat == FAKE_LATITUDE || lon == FAKE_LONGITUDE) {
                return;
            }

            // The record's coordinates come from the Latitude and Longitude columns whatever
            // mIsFinish is.
            OutletCoordinates recordFromCoordDb =
                    OutletCardGPSDBUnit.getRecordByOlCardId(mModel.mSessionId, mModel.mIsFinish);

            // we must overwrite coordinates only when diff between earlier recorded coordinates is less than we now have (for the current outlet)
            if (recordFromCoordDb != null &&
                    !(recordFromCoordDb.mLatitude == 0 && recordFromCoordDb.mLongitude == 0)) {

                double distanceRecord = com.solroren.sw.SWE.utils.Location.distanceBetween(lat, lon, recordFromCoordDb.mLatitude, recordFromCoordDb.mLongitude);
                distanceRecord = Round.roundPositive(distanceRecord, 0);

                double distanceCurrent = com.solroren.sw.SWE.utils.Location.distanceBetween(lat, lon, mModel.mLatitude, mModel.mLongitude);
                distanceCurrent = Round.roundPositive(distanceCurrent, 0);

                if (distanceCurrent < distanceRecord) {
                    SettingsDb.getEventCoordStack().replace(mModel);
                }
            } else {
                SettingsDb.getEventCoordStack().replace(mModel);
            }
        }
    }
}
