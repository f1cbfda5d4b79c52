package com.solroren.sw.SWE.services.gps.merch_tracking;

import android.location.Location;

/**
 * One record of the merchandiser's track: the fix (null until there is one), the number of
 * satellites and the record id.
 */
public class MerchTrackingObject {
    public Location location;
    public Integer satQty;
    public final long id;

    public MerchTrackingObject(Location location, Integer satQty, long id) {
        this.location = location;
        this.satQty = satQty;
        this.id = id;
    }
}
