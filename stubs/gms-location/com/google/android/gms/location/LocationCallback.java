/*
 * Stand-in for the fused provider's callback (Google Play services location, see
 * LocationServices).
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
