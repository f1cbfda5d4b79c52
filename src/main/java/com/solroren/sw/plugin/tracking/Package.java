/*
 * Sets up the tracking plugin package, keeps it as a single static instance tied to one host, and
 * owns the one Tracking plugin it exposes. createInstance may first start the host's location
 * tracking, then builds the package and calls update. update creates or refreshes the plugin while
 * the day-tracking mode and a displayed working day allow it, and calls unload otherwise. The
 * static mThis and mPluginInfo are shared with getHost and getPluginContext, so getHost works only
 * after createInstance has stored a package and before unload clears it; otherwise requireNonNull
 * throws.
 */
package com.solroren.sw.plugin.tracking;

import android.content.Context;

import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.plugin.tracking.impl.db.DbTimeLocation;
import com.solroren.sw.pluginApi.AppContext;
import com.solroren.sw.pluginApi.IHost;
import com.solroren.sw.pluginApi.IPlugin;
import com.solroren.sw.pluginApi.IPluginPkg;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;
import com.solroren.sw.pluginApi.tools.PluginContext;

import java.util.Objects;

public class Package implements IPluginPkg {

    private IPlugin mPlugin = null;
    private IHost mHost;

    private Package(Context ctx, IHost host) {
        mHost = host;
    }


    private static Package mThis;
    private static PluginContext.Info mPluginInfo;


    private static Package get() {
        return Objects.requireNonNull(mThis);
    }

    /**
     * A repeat call with the same host returns the existing package, and a call with a different
     * host throws. In NoDayTracking mode it returns null and leaves mThis unset.
     */
    public static IPluginPkg createInstance(Context context, IHost host) throws Exception {
        if (mThis != null) {
            if (mThis.mHost != host)
                throw new Exception("Already initialized");
            else
                return mThis;
        }
        // mPluginInfo stays null for a plain Context, and getPluginContext then hands back the
        // caller's own context.
        mPluginInfo = PluginContext.class.isInstance(context) ? ((PluginContext) context).mInfo : null;

        GpsTrackingMode trackingMode = AppContext.prefs().E_TIME_AND_LOCATION_MODE_TRACKING.get();

        if (UserPrefs.getObj().USE_GPS.get() || UserPrefs.getObj().TRACK_MOVEMENT.get()) { //track location
            // With no day tracking, location tracking starts whenever GPS or movement tracking is
            // on; in every other mode it starts only while DbTimeLocation reports work as
            // permitted.
            if (trackingMode == GpsTrackingMode.NoDayTracking || DbTimeLocation.isWorkPermitted())
                host.getLocationTracking().startTrack(context);
        }

        if (trackingMode != GpsTrackingMode.NoDayTracking) {
            mThis = new Package(context, host);
            // If update finds no working day it calls unload, which sets mThis back to null right
            // away.
            mThis.update(context);
            return mThis;
        }
        return null;
    }

    public static Context getPluginContext(Context ctx) {
        return mPluginInfo != null
                ? PluginContext.createFrom(ctx, mPluginInfo)
                : ctx;
    }

    public static IHost getHost() {
        return get().mHost;
    }

    @Override
    public String getUid() {
        return getClass().getCanonicalName();
    }

    @Override
    public String getDisplayName() {
        return "plugin-pkg:com.solroren.sw.plugin.tracking";
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    /**
     * Clearing mThis lets a later createInstance build a new package, even for a different host.
     */
    @Override
    public void unload() {
        if (mPlugin != null) {
            mPlugin.onDestroy();
            mPlugin = null;
        }
        mThis = null;
    }

    @Override
    public boolean update(Context ctx) {
        boolean isOK = false;

        // The plugin exists only while the mode is not NoDayTracking and a working day is
        // displayed. The first passing call creates Tracking and calls onCreate, later calls defer
        // to its update, and any false result unloads the whole package.
        if (AppContext.prefs().E_TIME_AND_LOCATION_MODE_TRACKING.get() != GpsTrackingMode.NoDayTracking
                && DbTimeLocation.displayWorkingDay()) {

            if (mPlugin == null) {
                mPlugin = new Tracking();
                mPlugin.onCreate(ctx);
                isOK = true;
            } else
                isOK = mPlugin.update(ctx);
        }

        if (!isOK)
            unload();

        return isOK;
    }


    @Override
    public IPlugin[] getPlugins() {
        // Returns an empty array rather than null when no plugin is loaded.
        return mPlugin == null ? new IPlugin[0] : new IPlugin[]{mPlugin};
    }
}
