package com.solroren.sw.supervisor.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * An outlet on the events map, as an item of the cluster manager: its position, the colour of its
 * pin and whether it was visited today. The id keys the outlet of the item in the map screen.
 */
public class ClusterMarker implements ClusterItem {
    private static int sNextId = 0;

    private final String mId;
    private final LatLng mPosition;
    private final int mColor;
    private final boolean mIsVisited;

    public ClusterMarker(LatLng position, int color, boolean isVisited) {
        mId = "cluster_marker_" + (sNextId++);
        mPosition = position;
        mColor = color;
        mIsVisited = isVisited;
    }

    public String getId() {
        return mId;
    }

    @Override
    public LatLng getPosition() {
        return mPosition;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    public int getColor() {
        return mColor;
    }

    public boolean isVisited() {
        return mIsVisited;
    }
}
