/*
 * Exposes three host controllers: main board, settings board and location tracking.
 */
package com.solroren.sw.pluginApi;

public interface IHost {

    IMainBoardController getMainBoardController();

    ISettingsBoardController getSettingsBoardController();

    ILocationTracking getLocationTracking();
}
