/*
 * Gives plugins the settings board as one shared instance. Its only page is the GPS settings
 * controller, and the static removeItems passes straight through to that controller.
 */
package com.solroren.sw.SWE.plugin;

import com.solroren.sw.pluginApi.ISettingsBoardController;

/**
 * The settings board as the plugins see it: the GPS settings page.
 */
public class SettingsboardController implements ISettingsBoardController {

    private static final SettingsboardController sController = new SettingsboardController();

    private SettingsboardController() {
    }

    public static SettingsboardController get() {
        return sController;
    }

    @Override
    public GpsSettingsController getGpsSettingsController() {
        return GpsSettingsController.get();
    }

    /**
     * Static, so it can be called without the instance. It delegates directly to the GPS page's
     * own static removeItems.
     */
    public static void removeItems() {
        GpsSettingsController.removeItems();
    }
}
