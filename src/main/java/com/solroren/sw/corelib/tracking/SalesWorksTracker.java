/*
 * Wraps Google Analytics for the app. getInstance(Context) creates the single instance, and
 * initialize picks a tracker id, either directly or from the module mode. initSendSensitiveData
 * reads the database opt-in flag. sendUserData sends the client name as a custom dimension only
 * when that flag, the user preference and the release switch are all on. Database errors in both
 * reads are caught and printed, leaving state as it was. Activity starts reported through
 * activityStart are ignored here.
 */
package com.solroren.sw.corelib.tracking;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.utils.AppTracker;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import org.apache.log4j.Logger;

/**
 * SalesWorksTracker
 *
 */
public class SalesWorksTracker extends AppTracker {

    private static final boolean DEBUG = true;
    private static final Logger LOG = Logger.getLogger(SalesWorksTracker.class);

    public static final String TRACKER_ID_DEFAULT = "UA-00000000-1";

    public static final String TRACKER_ID_SALESWORKS = "UA-00000000-1";

    public static final String TRACKER_ID_SUPERVISOR = "UA-00000000-2";

    private static final int GA_DISPATCH_PERIOD = 60; //seconds

    /**
     * When false, initialize creates no tracker and sendUserData sends nothing.
     */
    private static boolean sReleaseEnabled = true;

    private Context mContext;
    private GoogleAnalytics mGoogleAnalytics;
    private Tracker mActiveTracker;
    private String mActiveTrackerId;

    /**
     * False until initSendSensitiveData finds a nonzero UseGoogleAnalytics value.
     */
    private boolean mEnabledSensitiveData;

    private SalesWorksTracker(Context context) {
        LOG.debug("Enabled Google Analytics Tracker: " + sReleaseEnabled);
        mContext = context;
        mGoogleAnalytics = GoogleAnalytics.getInstance(context.getApplicationContext());
        // Hits are queued locally and dispatched every GA_DISPATCH_PERIOD seconds.
        GoogleAnalytics.getInstance(context).setLocalDispatchPeriod(GA_DISPATCH_PERIOD);
        mEnabledSensitiveData = false;
    }

    public static SalesWorksTracker getInstance(Context context) {
        // The class lock keeps two callers from building two instances. The constructor's result
        // is not stored here; the instance is read back through get().
        synchronized (SalesWorksTracker.class) {
            if (SalesWorksTracker.get() == null) {
                new SalesWorksTracker(context);
            }
            return getInstance();
        }
    }

    public static SalesWorksTracker getInstance() {
        return (SalesWorksTracker) SalesWorksTracker.get();
    }

    /**
     * Initialize with the default tracker id
     * @return Self instance
     */
    public SalesWorksTracker initialize() {
        LOG.debug("Going to create default ga tracker");
        return initialize(TRACKER_ID_DEFAULT);
    }

    /**
     * @param trackerId
     * @return Self instance
     */
    public SalesWorksTracker initialize(String trackerId) {
        if (sReleaseEnabled) {
            mActiveTracker = mGoogleAnalytics.newTracker(trackerId);
            mActiveTrackerId = trackerId;
        }
        return this;
    }

    /**
     * SalesWorks and Builders share the default id, while Supervisor gets its own; any other mode
     * is logged as an error.
     */
    public SalesWorksTracker initialize(MobileModuleMode mode) {
        String id = null;
        switch (mode) {
            case SalesWorks:
                id = TRACKER_ID_DEFAULT;
                break;
            case Supervisor:
                id = TRACKER_ID_SUPERVISOR;
                break;
            case Builders:
                id = TRACKER_ID_DEFAULT;
                break;

            default:
                LOG.error("wrong MMMODE code: " + mode);
                break;
        }
        return initialize(id);
    }

    /**
     * Initialize tracker and data to send
     * @return self instance
     */
    public SalesWorksTracker initSendSensitiveData(){
        try {
            boolean isDBOpen = MainDbProvider.isOpened();
            if (isDBOpen) {
                // Any nonzero value enables sending; a closed database leaves the flag unchanged.
                mEnabledSensitiveData = MainDbProvider.queryForInt("SELECT UseGoogleAnalytics FROM tblUseGoogleAnalytics") != 0;
            } else {
                LOG.error("Database not initialized");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * Check to send sensitive data
     * @return boolean send data or not
     */
    public boolean isGoogleAnalyticsEnabled(){
        return mEnabledSensitiveData;
    }

    /**
     * Sent sensitive information to Google Analytics
     */
    public void sendUserData(){
        try {
            boolean isDBOpen = MainDbProvider.isOpened();
            if (isDBOpen) {
                String clientName = MainDbProvider.queryForString("SELECT ClientName FROM tblUseGoogleAnalytics");
                if(clientName==null) {
                    // A missing client name falls back to the fixed CLIENT_TEST label.
                    clientName = "CLIENT_TEST";
                }
                // Passes the combined check from getEnabledSensitiveData, so all three switches
                // must be on.
                sendUserData(getEnabledSensitiveData(), clientName);
            } else {
                LOG.error("Database not initialized");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Send user data
     * @param send
     * @param clientName
     */
    private void sendUserData(boolean send, String clientName) {
        if (sReleaseEnabled && send) {
            LOG.debug("clienName: '"+clientName+"'");
            // An empty name sends no hit.
            if (!TextUtils.isEmpty(clientName)) {
                LOG.debug("Send user data");
                HitBuilders.ScreenViewBuilder recordVisit = new HitBuilders.ScreenViewBuilder();
                recordVisit.setCustomDimension(1, clientName);
                // Needs a tracker from an earlier initialize call.
                mActiveTracker.send(recordVisit.build());
            }
        }
    }

    /**
     * Activity visits are not recorded
     * @param name - of activity
     */
    @Override
    public void activityStart(String name) {
    }

    /**
     * Get sensitive data and user settings enabled
     * @return boolean
     */
    private boolean getEnabledSensitiveData(){
        // The opt-in from the database, the user's B_GOOGLE_ANALYTICS_ENABLE preference and the
        // release switch must all be true.
        return mEnabledSensitiveData && Preferences.getObj().B_GOOGLE_ANALYTICS_ENABLE.get() && sReleaseEnabled;
    }
}
