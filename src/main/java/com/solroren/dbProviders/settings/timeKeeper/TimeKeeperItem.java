/*
 * Plain holder of one TimeKeeperDao row: an event, id, time values and hash.
 */
package com.solroren.dbProviders.settings.timeKeeper;

public class TimeKeeperItem {
    public ETimeKeeperEvent event;
    public long id;
    public long bootTime;
    public long deltaTime;
    public long systemTime;
    public long lastGpsTime;
    public long timeZone;
    public String hash;
}
