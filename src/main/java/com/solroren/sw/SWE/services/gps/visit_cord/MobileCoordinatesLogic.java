/*
 * Requests a single GPS fix for a visit card at visit start, at visit save or when the outlet is
 * unavailable, and stores each request as an OutletCoordinates entry in the visit-coordinates
 * stack from SettingsDb. Each request is wrapped in an inner LocationRequest whose GeofenceHelper
 * is started on the CoordinatesService. The helper's callbacks lead either to onLocationObtained,
 * which writes the fix back into the stack, or to onTimeoutExpired. A timeout listener is kept in
 * the service's map under a key made of the card id followed by 1 for finish or 0 for start, and
 * it is removed on either outcome. Requests that the stack reports as actual can be restarted with
 * restoreUnfinishedRequests.
 */
package com.solroren.sw.SWE.services.gps.visit_cord;

import android.content.ContentValues;
import android.content.Intent;
import android.location.Location;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.settings.visCoordStack.OutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.services.gps.visit_cord.db.OutletCardGPSDBUnit;
import com.solroren.sw.SWE.visit.visit_pref.QuickOrderHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.geofences.GeofenceHelper;
import com.solroren.sw.corelib.gps.CoordinatesService;
import com.solroren.sw.corelib.gps.CoordinatesUtils;
import com.solroren.sw.corelib.gps.PLRequestObject;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.module.login.Foreground;

import java.util.Calendar;
import java.util.List;

import org.apache.log4j.Logger;

public class MobileCoordinatesLogic {
    private static final Logger LOG = Logger.getLogger(MobileCoordinatesLogic.class);

    /**
     * Equals 60000, so a timeout of 3 minutes is stored in the model as 180000 ms.
     */
    private static final int MILLISECONDS_IN_MINUTE = 1 * 60 * 1000;

    public static final int FAKE_LATITUDE = 85;
    public static final int FAKE_LONGITUDE = -15;

    public static void restoreGpsRequest(final FragmentActivity context, final Long olCardId) {
        // Runs off the main thread. The cancel path, which only restarts stored requests, is taken
        // when there is no card, checkPreviousGPS reports earlier GPS data, the card is a quick
        // order, or end-of-visit coordinates are not enforced (value 0). Otherwise a finish
        // request is made through requestOnVisitSave.
        CoordinatesService.performOnBackgroundThread(() -> {
            MobileCoordinatesLogic coordLogic = new MobileCoordinatesLogic();
            if (olCardId == null || OutletCardGPSDBUnit.checkPreviousGPS(olCardId) || QuickOrderHelper.isQuickOrder(olCardId) || UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 0) {
                coordLogic.requestOnVisitCancel(context);
            } else {
                coordLogic.requestOnVisitSave(context, olCardId);
            }
        });
    }

    /**
     * Start-of-visit request: the stack's timeouts are updated first, then the new model is passed
     * to the stack's replace.
     */
    public void requestOnVisitStart(FragmentActivity context, long olCardId) {
        SettingsDb.getVisCoordStack().updateTimeOutInStack();
        LocationRequest locationRequest = requestLocation(context, olCardId, null, null, false, UserPrefs.getObj().ON_VISIT_START_GPS_TIMEOUT.get(), false, false);
        SettingsDb.getVisCoordStack().replace(locationRequest.mModel);
    }

    /**
     * Start-type request (isFinish false) flagged as coming from an unavailable outlet, which
     * stops onLocationObtained from writing outlet coordinates.
     */
    public void requestOnOutletUnavailable(final FragmentActivity context, final long olCardId) {
        requestLocAndAddToStack(context, olCardId, null, null, false, Preferences.getObj().L_LENGTH_SCANNING_GPS.get(), false, true);
    }

    /**
     * Pending stored requests are restarted before the end-of-visit (isFinish true) request is
     * issued.
     */
    public void requestOnVisitSave(final FragmentActivity context, final long olCardId) {
        restoreUnfinishedRequests();
        requestLocAndAddToStack(context, olCardId, null, null, false, Preferences.getObj().L_LENGTH_SCANNING_GPS.get(), true, false);

    }

    /**
     * Starts no new request. The GPS-disabled alert is shown only when stored requests were
     * restarted and the provider is off.
     */
    public void requestOnVisitCancel(final FragmentActivity context) {
        //restore previous requests and if exist - wait for their responses
        if (restoreUnfinishedRequests()) {
            if (!CoordinatesUtils.isProviderEnabled()) {
                showGPSDisabledAlert(context);
            }
        }
    }

    /**
     * Works like requestLocation but also stores the request's model in the stack, where
     * restoreUnfinishedRequests can read it back later.
     */
    public void requestLocAndAddToStack(final FragmentActivity context, final long olCardId, CoordinatesService.OnGpsOnRefuseCallback sRefuseCallback, CoordinatesService.OnTimeoutEndListener onTimeoutEnd, boolean isFake, long timeout, boolean isFinish, boolean isFromOutletUnavailable) {
        LocationRequest locationRequest = requestLocation(context, olCardId, sRefuseCallback, onTimeoutEnd, isFake, timeout, isFinish, isFromOutletUnavailable);
        SettingsDb.getVisCoordStack().replace(locationRequest.mModel);
    }

    public LocationRequest requestLocation(FragmentActivity context, long olCardId, CoordinatesService.OnGpsOnRefuseCallback sRefuseCallback, CoordinatesService.OnTimeoutEndListener onTimeoutEnd, boolean isFake, long timeout, boolean isFinish, boolean isFromOutletUnavailable) {
        // Adding a long to a String concatenates them: card 42 gives "421" on a finish request and
        // "420" on a start request. The same format is rebuilt in restoreUnfinishedRequests and in
        // both callbacks to find or drop the listener.
        final String key = olCardId + (isFinish ? "1" : "0");
        CoordinatesService.apply(requestHandler -> requestHandler.mOnTimeoutEndListeners.put(key, onTimeoutEnd));
        // This is a static field, so a later request overwrites the refuse callback of an earlier
        // one.
        CoordinatesUtils.Click.sRefuseCallback = sRefuseCallback;

        // Only start-type requests warn about a disabled provider; finish requests go ahead
        // without an alert.
        if (!CoordinatesUtils.isProviderEnabled() && !isFinish) {
            LOG.debug("GPS provider is disabled");
            showGPSDisabledAlert(context);
        }

        final LocationRequest objPLRequest;
        CoordinatesService.OnTimeoutEndListener onTimeoutEndListener;
        // The timeout is kept in milliseconds in the model, and restoreUnfinishedRequests passes
        // that value straight to setTimeout.
        objPLRequest = new LocationRequest(new OutletCoordinates(olCardId, timeout * MILLISECONDS_IN_MINUTE, 2.440588E06, isFake, isFinish), isFromOutletUnavailable);
        // The listener just stored under key is read back through the service and kept on the
        // request, so onTimeoutExpired can still call it after the map entry has been removed.
        onTimeoutEndListener = CoordinatesService.run(
                requestHandler -> requestHandler.mOnTimeoutEndListeners.get(key), null);
        objPLRequest.mOnTimeoutEnd = onTimeoutEndListener;
        // A zero timeout sets providers to 0, overriding any value the constructor set from
        // B_IGNORE_AGPS_LOCATION.
        if (timeout == 0) {
            objPLRequest.setProviders(0);
        }

        long timeoutMillis = timeout * 60 * 1000;

        // True when the matching enforce preference equals 1, and mock locations are then turned
        // off for the helper. For example, a finish request with ENFORCE_END_VISIT_COORDINATES = 1
        // gives useMockLocation(false).
        boolean isMockLocation = isFinish ?
                UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() == 1 :
                UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() == 1;

        // One-shot helper that forwards its fix or its timeout to the request object.
        final GeofenceHelper geofenceHelper = GeofenceHelper.builder()
                .setLocationCallback((helper, location) -> objPLRequest.onLocationObtained(location))
                .setTimeoutExpiredCallback(helper -> objPLRequest.onTimeoutExpired())
                .setTimeout(timeoutMillis)
                .useMockLocation(!isMockLocation)
                .useOneLocation(true)
                .build();
        // The helper is attached before startGPS, so onTimeoutExpired stops this helper rather
        // than the buildNull one.
        objPLRequest.setGeofenceHelper(geofenceHelper);
        // The service keeps only the most recent helper in mGeofenceHelper, but each request still
        // holds its own.
        CoordinatesService.apply(locationService -> {
            locationService.mGeofenceHelper = geofenceHelper;
            geofenceHelper.startGPS(locationService);
        });

        com.solroren.sw.corelib.logging.Logger.log(Event.GPS, Activity.Start);

        return objPLRequest;
    }

    /**
     * This can be reached from background threads, so the dialog is posted to the UI thread. While
     * the app is paused, a notification is used instead of the dialog.
     */
    private void showGPSDisabledAlert(final FragmentActivity context) {
        if (context == null) {
            LOG.warn("context can not be NULL");
            return;
        }
        if (Foreground.get(context).isApplicationInPause()) {
            CoordinatesUtils.showGPSDisabledNotification(context);
        } else {
            context.runOnUiThread(() -> new GPSDisabledAlert().show(context.getSupportFragmentManager(), null));
        }
    }

    private void writeDissmisCoordinates(final long olCardId) {
        Intent intent = new Intent();
        intent.setAction("com.solroren.sw.visit.WRITE_DISMISS_COORD");
        intent.putExtra("OLCARD_ID", olCardId);
        CoordinatesService.apply(service -> service.sendBroadcast(intent));
        LOG.debug("writeDissmisCoordinates: " + olCardId);
    }

    public boolean restoreUnfinishedRequests() {
        LOG.debug("checkUnfinishedRequests");
        // Start times are refreshed before reading. Then every request the stack reports is
        // rebuilt and its GPS restarted.
        SettingsDb.getVisCoordStack().updateStartTimeInStack();
        List<OutletCoordinates> actualRequests = SettingsDb.getVisCoordStack().readActualRequests();
        for (final OutletCoordinates coordinates : actualRequests) {
            // Restored requests are never marked as outlet-unavailable, so a start fix obtained
            // here may be written as outlet coordinates.
            final LocationRequest objPLRequest = new LocationRequest(coordinates, false);
            final String key = coordinates.mOlCardId + (coordinates.mIsFinish ? "1" : "0");
            // The listener comes from the service map, so it is present only if one was registered
            // earlier under the same key.
            objPLRequest.mOnTimeoutEnd = CoordinatesService.run(
                    requestHandler -> requestHandler.mOnTimeoutEndListeners.get(key), null);
            com.solroren.sw.corelib.logging.Logger.log(Event.GPS, Activity.Start);

            LOG.debug("restoreUnfinishedRequests foreach - " + coordinates.mOlCardId);
            // The timeout is mTimeout, which is already in milliseconds. Mock locations follow the
            // same rule as in requestLocation: they are allowed unless the matching enforce
            // preference is 1.
            final GeofenceHelper geofenceHelper = GeofenceHelper.builder()
                    .setLocationCallback((helper, location) -> objPLRequest.onLocationObtained(location))
                    .setTimeoutExpiredCallback(helper -> objPLRequest.onTimeoutExpired())
                    .setTimeout(coordinates.mTimeout)
                    .useMockLocation(coordinates.mIsFinish ?
                            UserPrefs.getObj().ENFORCE_END_VISIT_COORDINATES.get() != 1 :
                            UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 1)
                    .useOneLocation(true)
                    .build();
            objPLRequest.setGeofenceHelper(geofenceHelper);
            CoordinatesService.apply(locationService -> {
                locationService.mGeofenceHelper = geofenceHelper;
                geofenceHelper.startGPS(locationService);
            });
        }
        // True when at least one request was restarted; requestOnVisitCancel uses this to decide
        // whether to show the alert.
        return !actualRequests.isEmpty();
    }

    /**
     * Links the helper's callbacks to the stored model and to broadcasts, with one instance per
     * GPS request.
     */
    public class LocationRequest extends PLRequestObject {


        CoordinatesService.OnTimeoutEndListener mOnTimeoutEnd;
        /**
         * Stays the buildNull helper until setGeofenceHelper is called.
         */
        private GeofenceHelper mGeofenceHelper = GeofenceHelper.buildNull();
        private long mOlCardId;
        final OutletCoordinates mModel;
        private boolean mIsTimingEnabled;
        private boolean mIsFromOutletUnavailable;

        public LocationRequest(OutletCoordinates model, boolean isFromOutletUnavailable) {
            super(model.mTimeout);
            mOlCardId = model.mOlCardId;
            mModel = model;

            // When AGPS locations are ignored, providers is set to 1; requestLocation may later
            // override it to 0 for a zero timeout.
            if (Preferences.getObj().B_IGNORE_AGPS_LOCATION.get()) {
                setProviders(1);
            }
            // Read once here, so enabling or disabling visit timing after construction does not
            // affect this request.
            mIsTimingEnabled = TimingsController.isVisitTimingEnabled();
            mIsFromOutletUnavailable = isFromOutletUnavailable;
        }

        public void setGeofenceHelper(GeofenceHelper geofencesReceiver) {
            mGeofenceHelper = geofencesReceiver;
        }

        /**
         * Stops GPS and closes the GPS timing sub-activity. Then it broadcasts CLEAR_FAKE_COORD
         * with the card id as a long extra, drops the map entry and finally calls the listener
         * captured when the request was created.
         */
        @Override
        public void onTimeoutExpired() {
            mGeofenceHelper.stopGPS();
            if (mIsTimingEnabled) {
                setEndDateToGPSTimingsActivity(mOlCardId);
            }
            Intent intent = new Intent();
            intent.setAction("com.solroren.sw.visit.CLEAR_FAKE_COORD");
            intent.putExtra("OLCARD_ID", mModel.mOlCardId);
            CoordinatesService.apply(requestHandler -> {
                requestHandler.sendBroadcast(intent);
                final String key = mModel.mOlCardId + (mModel.mIsFinish ? "1" : "0");
                requestHandler.mOnTimeoutEndListeners.remove(key);
            });
            if (mOnTimeoutEnd != null) {
                mOnTimeoutEnd.onTimeoutEnd();
            }
        }

        /**
         * Fills the model with the fix, the time as a Julian day and the mock flag, and saves it
         * to the stack. Then it drops the timeout listener, broadcasts HANDLE_COORDINATE and may
         * seed the outlet's coordinates.
         */
        @Override
        public void onLocationObtained(Location location) {
            if (mIsTimingEnabled) {
                setEndDateToGPSTimingsActivity(mOlCardId);
            }
            com.solroren.sw.corelib.logging.Logger.log(Event.GPS, Activity.Set);
            mModel.mLatitude = location.getLatitude();
            mModel.mLongitude = location.getLongitude();
            mModel.mATime = JulianDay.dateToJulianDay(Calendar.getInstance());
            mModel.mIsFake = location.isFromMockProvider();
            SettingsDb.getVisCoordStack().replace(mModel);

            CoordinatesService.apply(requestHandler -> {
                // The empty string keeps the key in the same form as elsewhere, for example "420".
                final String key = mModel.mOlCardId + "" + (mModel.mIsFinish ? "1" : "0");
                requestHandler.mOnTimeoutEndListeners.remove(key);
                String id = String.valueOf(mOlCardId);
                Intent intent = new Intent();
                intent.setAction("com.solroren.sw.visit.HANDLE_COORDINATE");
                // Here OLCARD_ID is sent as a String, while CLEAR_FAKE_COORD sends it as a long,
                // so receivers must read each extra with the matching type.
                intent.putExtra("OLCARD_ID", id);
                requestHandler.sendBroadcast(intent);
            });

            long mOutletId = DbOutletCoordinates.getOutletForVisit(mModel.mOlCardId);
            boolean isUpdateCoordinate = UserPrefs.getObj().ENFORCE_START_VISIT_COORDINATES.get() != 0;
            boolean isCoordinateAvailable = DbOutletCoordinates.hasCoordinates(mOutletId);
            boolean isMarsMode = Preferences.getObj().B_MARS_MODE.get();
            // Outlet coordinates are written only when start coordinates are enforced (non-zero),
            // the outlet has none yet, Mars mode is off, an outlet was found (non-zero id), the
            // request is a start request and it did not come from requestOnOutletUnavailable.
            if (isUpdateCoordinate && !isCoordinateAvailable && !isMarsMode) {
                if (mOutletId != 0 && !mModel.mIsFinish) {
                    if (!mIsFromOutletUnavailable) {
                        ContentValues cv = new ContentValues(2);
                        cv.put("Latitude", location.getLatitude());
                        cv.put("Longitude", location.getLongitude());

                        DbOutletCoordinates.insertOutletCoordinatesEdit(mOutletId, cv);
                    }
                }
            }
            // Fired on every fix, whether or not outlet coordinates were written.
            Notifier.OUTLET_COORD.fireEvent();
        }

        /**
         * Ends the GPS_COORDINATES timing sub-activity, keyed by the card id as text.
         */
        private void setEndDateToGPSTimingsActivity(long olCardId) {
            TimingsController.setEndDateTimeForSubActivity(String.valueOf(olCardId), TimingsActivities.GPS_COORDINATES.getActivityCode());
        }
    }
}
