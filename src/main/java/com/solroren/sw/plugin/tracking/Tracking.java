/*
 * Adds a working-day button and a list click listener to the host's main board, and a read-only
 * tracking-mode view to its GPS settings board. onDestroy removes them again. The button and the
 * listener share the static uuid, so a single id removes both, and the settings view is removed by
 * SettingsView.uuid. Both UI paths open TimeTrackActivity through the plugin context from Package.
 * Every call goes through Package.getHost, so these methods work only while a Package instance is
 * stored.
 */
package com.solroren.sw.plugin.tracking;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.plugin.tracking.impl.SettingsView;
import com.solroren.sw.plugin.tracking.impl.TimeTrackActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.plugin.tracking.impl.db.DbTimeLocation;
import com.solroren.sw.pluginApi.AppContext;
import com.solroren.sw.pluginApi.IIconButton;
import com.solroren.sw.pluginApi.IMainBoardController;
import com.solroren.sw.pluginApi.IPlugin;
import com.solroren.sw.pluginApi.OnClickListener;
import com.solroren.sw.pluginApi.prefs.GpsTrackingMode;

import java.util.UUID;

public class Tracking implements IPlugin {


    @Override
    public String getDisplayName(Context ctx) {
        return Package.getPluginContext(ctx).getString(R.string.r_plugin_name);
    }

    /**
     * Package calls this once, when it first creates the plugin. Each item added here has a
     * matching removal in onDestroy.
     */
    @Override
    public void onCreate(Context ctx) {
        IMainBoardController mbc = Package.getHost().getMainBoardController();
        mbc.addItem(mButton);
        mbc.setClickListener(mClickListener);

        Package.getHost().getSettingsBoardController().getGpsSettingsController().addItem(new SettingsView());
    }

    @Override
    public void onDestroy() {
        IMainBoardController mbc = Package.getHost().getMainBoardController();
        mbc.removeItem(uuid);
        mbc.removeClickListener(uuid);
        Package.getHost().getSettingsBoardController().getGpsSettingsController().removeItem(SettingsView.uuid);
    }

    @Override
    public String getUid() {
        return "com.solroren.sw.plugin.tracking";
    }

    /**
     * Always reports success, so once created the plugin stays loaded for as long as Package's own
     * mode and working-day checks pass.
     */
    @Override
    public boolean update(Context ctx) {
        return true;
    }

    /**
     * Generated once when the class is initialised, so it differs on each process start. The
     * button and the listener both return it as their id.
     */
    static final UUID uuid = UUID.randomUUID();

    OnClickListener mClickListener = new OnClickListener() {
        @Override
        public UUID getId() {
            return uuid;
        }

        // Acts only in the two Require modes and only while no day start time is stored: it then
        // opens TimeTrackActivity and returns true. In any other case it returns false and does
        // nothing. For example, in RecommendTime mode it always returns false.
        @Override
        public boolean onClick(AdapterView<?> parent, View view, int position, long id) {
            GpsTrackingMode mode = AppContext.prefs()
                    .E_TIME_AND_LOCATION_MODE_TRACKING
                    .get();
            boolean required = mode == GpsTrackingMode.RequireTimeAndLocation
                    || mode == GpsTrackingMode.RequireTime;

            if (required) {
                if (!DbTimeLocation.isStartTimeExisting()) {
                    Context appCntx = Package.getPluginContext(view.getContext());
                    appCntx.startActivity(new Intent(appCntx, TimeTrackActivity.class));
                    return true;
                }
            }
            return false;
        }
    };

    IIconButton mButton = new IIconButton() {
        @Override
        public UUID getId() {
            return uuid;
        }

        @Override
        public String getTitle(Context ctx) {
            // The working-day label may be renamed by the field-name customizer through the
            // mapping. It is resolved through the plugin context so that the plugin's own
            // resources are used.
            return FieldsNameCustomizer.getCustomFieldNameById(R.string.r_label_working_day,
                    Package.getPluginContext(ctx),
                    FieldsNameMapping.getResourceIdsMap());
        }

        @Override
        public Drawable getIcon(Context ctx) {
            // newDrawable from the constant state gives each caller its own Drawable object.
            // Changing its bounds or tint then does not change the instance cached by Resources.
            Drawable r = Package.getPluginContext(ctx).getResources()
                    .getDrawable(R.drawable.r__ic_btn_workday);
            return r.getConstantState().newDrawable();
        }

        @Override
        public boolean isVisible() {
            return true;
        }

        @Override
        public boolean isEnabled() {
            return true;
        }

        @Override
        public int getBadgeNumber() {
            return 0;
        }

        @Override
        public int getBadgeBackground() {
            return 0;
        }

        @Override
        public int getButtonId() {
            return 0;
        }

        @Override
        public boolean hasBadge() {
            return false;
        }

        // Unlike the list click listener, the button opens the activity whatever the mode or the
        // start-time state.
        @Override
        public void onClick(Context ctx) {
            Context appCntx = Package.getPluginContext(ctx);
            appCntx.startActivity(new Intent(appCntx, TimeTrackActivity.class));
        }
    };
}
