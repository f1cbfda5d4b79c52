package com.solroren.sw.supervisor.territory;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import androidx.collection.LongSparseArray;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.general.territory.db.DbTerritory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The map filter of the outlet lists (territory, outlet pickers, task subjects): shows the listed
 * outlets ("OUTLET_LIST", id to name) on the map, lets a shape be drawn over them and, on Done,
 * saves the outlets inside the shape as the map filter and returns the shape ("FILTER_TYPE",
 * "FILTER_DATA", "FILTER_EXTRA_DATA") with "SELECTED_OUTLETS_COUNT". Done without a shape returns
 * RESULT_CANCELED, which clears the caller's map filter.
 */
public class TerritoryMapFilterActivity extends MapFilterActivity {
    public static final String EXTRA_OUTLET_LIST = "OUTLET_LIST";
    public static final String EXTRA_SELECTED_OUTLETS_COUNT = "SELECTED_OUTLETS_COUNT";

    private HashMap<Long, String> mOutlets;
    private LongSparseArray<LatLng> mOutletLocations;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mOutlets = (HashMap<Long, String>) getIntent().getSerializableExtra(EXTRA_OUTLET_LIST);
        if (mOutlets == null) {
            mOutlets = new HashMap<>();
        }
        mOutletLocations = mOutlets.isEmpty() ? new LongSparseArray<>()
                : DbOutletCoordinates.getCoordinatesByOlId(TextUtils.join(",", mOutlets.keySet()));
    }

    @Override
    public void onMapReady(GoogleMap map) {
        super.onMapReady(map);
        for (int i = 0; i < mOutletLocations.size(); i++) {
            mMap.addMarker(new MarkerOptions()
                    .position(mOutletLocations.valueAt(i))
                    .title(mOutlets.get(mOutletLocations.keyAt(i))));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_DONE) {
            onDone();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The listed outlets whose coordinates lie inside the shape.
     */
    List<Long> getSelectedOutlets() {
        List<Long> selected = new ArrayList<>();
        for (int i = 0; i < mOutletLocations.size(); i++) {
            LatLng location = mOutletLocations.valueAt(i);
            if (mMapFilter.contains(location.latitude, location.longitude)) {
                selected.add(mOutletLocations.keyAt(i));
            }
        }
        return selected;
    }

    private void onDone() {
        hideKeyboard();
        if (mMapFilter != null && !mMapFilter.isEmpty()) {
            List<Long> selected = getSelectedOutlets();
            DbTerritory.saveMapFilteredOutlets(selected.toArray(new Long[0]));

            Intent data = new Intent();
            data.putExtra(EXTRA_FILTER_TYPE, mMapFilter.getType());
            data.putExtra(EXTRA_FILTER_DATA, mMapFilter.getFilterData());
            data.putExtra(EXTRA_FILTER_PARCELABLE_DATA, mMapFilter.getFilterExtraData());
            data.putExtra(EXTRA_SELECTED_OUTLETS_COUNT, selected.size());
            setResult(RESULT_OK, data);
        } else {
            DbTerritory.deleteMapFilteredOutlets();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
