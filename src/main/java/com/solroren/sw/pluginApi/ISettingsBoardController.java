package com.solroren.sw.pluginApi;

import java.util.UUID;

/**
 * The settings board as the plugins see it.
 */
public interface ISettingsBoardController {

    /** The views added to the GPS settings page, each known by its id. */
    interface IGpsSettingsController {

        void addItem(IViewItem item);

        void removeItem(UUID id);
    }

    IGpsSettingsController getGpsSettingsController();
}
