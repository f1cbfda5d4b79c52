package com.solroren.sw.SWE.outlet_editor.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import androidx.annotation.NonNull;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.outlet_editor.route.db.RouteBindingDataProvider;
import com.solroren.sw.SWE.outlet_editor.route.model.RouteBindingDataModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The routes the outlet may belong to, each with a check box; the choice is kept until
 * saveChanges writes it.
 */
public class RoutesAdapter extends ArrayAdapter<RouteBindingDataModel> {

    private final int mResource;
    private final RouteBindingDataModel[] mModels;
    private final long mOutletId;

    public RoutesAdapter(Context context, int resource, RouteBindingDataModel[] models, long outletId) {
        super(context, resource, models);
        mResource = resource;
        mModels = models;
        mOutletId = outletId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(mResource, parent, false);
        final RouteBindingDataModel model = getItem(position);
        CheckBox checkBox = row.findViewById(R.id.item_ol_routes_row_check);
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(model.getRouteName());
        checkBox.setChecked(model.isActive());
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> model.setActive(isChecked));
        return row;
    }

    /**
     * The outlets of the chosen routes come into the editing table first, so that the routes'
     * order can be edited; then the outlet's own membership is written.
     */
    public void saveChanges(boolean isSupervisor) {
        List<RouteBindingDataModel> chosen = new ArrayList<>();
        for (RouteBindingDataModel model : mModels) {
            if (model.isActive())
                chosen.add(model);
        }
        RouteBindingDataProvider.copyChosenRoutesToTempTable(chosen.toArray(new RouteBindingDataModel[0]), isSupervisor);
        RouteBindingDataProvider.set(mOutletId, mModels, isSupervisor);
    }
}
