/*
 * Loads the plugin packages named in pluginNames through PluginLoader and keeps them in a single
 * static instance that hosts them. It hands them the main- and settings-board controllers and
 * itself as the location-tracking interface. LoaderService is the entry point: each start goes
 * foreground on Android O and later, calls update, then stops the service. update creates the
 * manager on first use; afterwards it lets each loaded package update itself, drops those
 * returning false and loads any listed name no package claims as its uid. onDestroy empties both
 * board registries, unloads every package and clears the instance, and create calls it before
 * replacing an existing manager.
 */
package com.solroren.sw.SWE.plugin;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.CoreApplication;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.pluginApi.AppContext;
import com.solroren.sw.pluginApi.IHost;
import com.solroren.sw.pluginApi.ILocationTracking;
import com.solroren.sw.pluginApi.IPluginPkg;
import com.solroren.sw.pluginApi.tools.PluginLoader;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Objects;

public class PluginManager implements IHost, ILocationTracking {
    /**
     * Fully qualified class names of packages to load; update matches them against each loaded
     * package's getUid, so a package whose uid differs from its name is loaded again on every
     * update.
     */
    private static final String[] pluginNames = {
            "com.solroren.sw.plugin.tracking.Package"

    };

    static class AppContextImpl extends AppContext {

        public AppContextImpl() {
            // Builds the shared AppContext from the Preferences object; callers construct it
            // before loading and do not keep the object.
            super(Preferences.getObj());
        }
    }

    public static class LoaderService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From Android O a started service must promote itself to the foreground soon
                // after starting, so a notification is posted before the work.
                startForeground(8,
                        CoreApplication.getApplication().getServiceNotification(getString(R.string.label_notification_db_service_is_running)));
                final NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                nm.notify(1 * 100, CoreApplication.getApplication().getSummaryNotificationInstance());
            }
            // The update runs synchronously here, then the service stops itself; START_NOT_STICKY
            // keeps the system from restarting it after it is killed.
            PluginManager.update(this);
            stopSelf();
            return START_NOT_STICKY;
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is not supported; a null binder rejects bind requests.
            return null;
        }
    }


    /**
     * Null before the first create and again after onDestroy.
     */
    private static PluginManager thiz = null;

    IPluginPkg [] mPlugins = new IPluginPkg[0];


    private PluginManager(Context context) {
        mPlugins = loadPlugins(context);
    }

    public static PluginManager get() {
        // Throws NullPointerException when no manager exists, e.g. before LoaderService has run or
        // after onDestroy.
        return Objects.requireNonNull(thiz);
    }

    static PluginManager create(Context context) {
        new AppContextImpl();
        if(thiz != null) {
            // The old instance is destroyed first so its packages are unloaded and the board
            // registries emptied before the new set registers.
            thiz.onDestroy();
        }
        thiz = new PluginManager(context);
        return thiz;
    }

    static void update(Context context) {
        if(thiz == null) {
            create(context);
        } else {
            new AppContextImpl();
            // Names still to load; each name matched by a loaded package's uid is removed.
            // Example: if the tracking package is loaded and its update returns true it is kept
            // and nothing is reloaded; if it returns false it is dropped and, its name already
            // removed, not reloaded in this pass.
            HashSet<String> names = new HashSet<>();
            for(String n : pluginNames) {
                names.add(n);
            }
            ArrayList<IPluginPkg> plugins = new ArrayList<>();
            for(IPluginPkg pkg : thiz.mPlugins) {
                names.remove(pkg.getUid());
                if(pkg.update(context)) {
                    plugins.add(pkg);
                }
            }
            // A loader is only built when some listed name had no loaded package.
            if(names.size() > 0) {
                PluginLoader loader = new PluginLoader(context);
                for(String n: names) {
                    IPluginPkg pkg = loader.loadPlugin(n, thiz);
                    if(pkg != null) {
                        plugins.add(pkg);
                    }
                }
            }
            thiz.mPlugins = plugins.toArray(new IPluginPkg[plugins.size()]);
        }
    }


    private IPluginPkg[] loadPlugins(Context context) {
        PluginLoader loader = new PluginLoader(context);
        ArrayList<IPluginPkg> plugins = new ArrayList<>();
        for(String n : pluginNames) {
            // A null result is skipped, so a package that cannot be loaded is simply absent from
            // the array.
            IPluginPkg pkg = loader.loadPlugin(n, this);
            if(pkg != null) {
                plugins.add(pkg);
            }
        }
        return plugins.toArray(new IPluginPkg[plugins.size()]);
    }

    public void onDestroy() {
        MainboardController.removeItems();
        SettingsboardController.removeItems();
        for(IPluginPkg pkg: mPlugins) {
            pkg.unload();
        }
        thiz = null;
    }

    @Override
    public MainboardController getMainBoardController() {
        return MainboardController.get();
    }

    @Override
    public SettingsboardController getSettingsBoardController() {
        return SettingsboardController.get();
    }

    @Override
    public void startTrack(Context context) {
        Intent intent = new Intent();
        intent.setAction("START_TRACK");
        context.sendBroadcast(intent);
    }

    @Override
    public void stopTrack(Context context) {
        Intent intent = new Intent();
        intent.setAction("STOP_TRACK");
        context.sendBroadcast(intent);
    }

    @Override
    public ILocationTracking getLocationTracking() {
        return this;
    }
}
