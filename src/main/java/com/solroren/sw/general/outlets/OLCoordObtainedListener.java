package com.solroren.sw.general.outlets;

/**
 * Told when the outlet coordinate dialog has obtained and saved the outlet's coordinates.
 */
public interface OLCoordObtainedListener {
    void onCoordinatesObtained();
}
