/*
 * Lists five levels, from no day tracking to requiring time and location.
 */
package com.solroren.sw.pluginApi.prefs;

public enum GpsTrackingMode {
    NoDayTracking,

    RecommendTime,

    RecommendTimeAndLocation,

    RequireTime,

    RequireTimeAndLocation
}
