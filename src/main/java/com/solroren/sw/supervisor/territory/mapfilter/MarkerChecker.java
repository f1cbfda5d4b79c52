/*
 * Tests coordinates against a shape loaded from a double array.
 */
package com.solroren.sw.supervisor.territory.mapfilter;

public interface MarkerChecker{
        void setData(double[] data);
        boolean contains(double latitude, double longitude);
}
