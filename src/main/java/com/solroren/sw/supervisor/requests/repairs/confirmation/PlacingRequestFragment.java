/*
 * Shows where the equipment of a repair request is placed, either at an outlet or at a warehouse.
 * onCreateView looks up both ids for the request. It fills the outlet fields when the outlet id is
 * present, and otherwise fills the warehouse fields when the warehouse id is present. If both ids
 * are null, or no row is found, the layout stays as inflated. Each filler reads one cursor row,
 * writes its own labels plus the shared sync and geography labels, and hides the rows that belong
 * to the other kind of place.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

public class PlacingRequestFragment extends SWFragment {
    /**
     * Arguments key under which newInstance stores the id and onCreate reads it.
     */
    private static final String BUNDLE_POS_REPAIR_ID = "BUNDLE_POS_REPAIR_ID";
    private String mPosRepairId;

    public PlacingRequestFragment() {
    }

    /**
     * Puts the id in the arguments Bundle, so it survives when Android recreates the fragment
     * through the empty constructor.
     */
    public static PlacingRequestFragment newInstance(String id) {
        PlacingRequestFragment fragment = new PlacingRequestFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_POS_REPAIR_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null)
            mPosRepairId = getArguments().getString(BUNDLE_POS_REPAIR_ID);

    }

    //log open event
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires each time the hint becomes true, so every return to this page logs another open.
        if(isVisibleToUser)
            Logger.log(Event.RequestRepairDetailsPlacing, Activity.Open);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_request_placing, container, false);

        // A null id skips every query and leaves all rows visible with their default text.
        if (mPosRepairId != null) {
            Cursor temp = DbRequestRepairs.getOlIdAndPoswId(mPosRepairId);
            if (temp != null && temp.moveToFirst()) {
                // Column 0 is the outlet id and column 1 the warehouse id. The outlet wins when
                // both are set, so a request with both shows only outlet data.
                String outletId = temp.getString(0), warehouseId = temp.getString(1);
                if (outletId != null)
                    setOutletsInfo(view, outletId);
                else if (warehouseId != null)
                    setWarehousesInfo(view, warehouseId);

            }
            // The id cursor is closed only after the nested lookup has finished, whichever branch
            // ran.
            if (temp != null)
                temp.close();
        }
        return view;
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_request_to_repair_location;
    }

    /**
     * Columns 0 to 8 go to the outlet number, address, name, sync, geography object, external
     * outlet code, type, phone and director.
     */
    private void setOutletsInfo(View view, String OLId) {
        Cursor info = DbRequestRepairs.getOutletsInfo(OLId);
        if(info != null && info.moveToFirst()) {
            ((TextView) view.findViewById(R.id.label_request_to_repair_outlet_number_value))
                    .setText(info.getString(0));
            ((TextView) view.findViewById(R.id.label_request_to_repair_outlet_address_value))
                    .setText(info.getString(1));
            ((TextView) view.findViewById(R.id.label_request_to_repair_outlet_name_value))
                    .setText(info.getString(2));

            ((TextView) view.findViewById(R.id.label_request_to_repair_sync_value))
                    .setText(info.getString(3));
            ((TextView) view.findViewById(R.id.label_request_to_repair_geography_object_value))
                    .setText(info.getString(4));
            ((TextView) view.findViewById(R.id.label_request_to_repair_external_outlet_code_value))
                    .setText(info.getString(5));
            ((TextView) view.findViewById(R.id.label_request_to_repair_outlet_type_value))
                    .setText(info.getString(6));
            ((TextView) view.findViewById(R.id.label_request_to_repair_phone_value))
                    .setText(info.getString(7));
            ((TextView) view.findViewById(R.id.label_request_to_repair_director_value))
                    .setText(info.getString(8));

            // The warehouse-only rows are hidden only when an outlet row was found; if the outlet
            // lookup returns nothing, every row stays visible.
            view.findViewById(R.id.label_request_to_repair_external_code_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_warehouse_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_warehouse_address_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_warehouse_type_row).setVisibility(View.GONE);
        }
        if (info != null)
            info.close();
    }

    /**
     * The column order differs from the outlet query: external code, warehouse, sync, geography
     * object, address, then type. Sync and geography share labels with the outlet layout but sit
     * at positions 2 and 3 here instead of 3 and 4.
     */
    private void setWarehousesInfo(View view, String warehouseId) {
        Cursor info = DbRequestRepairs.getWarehousesInfo(warehouseId);
        if(info != null && info.moveToFirst()) {
            ((TextView) view.findViewById(R.id.label_request_to_repair_external_code_value))
                    .setText(info.getString(0));
            ((TextView) view.findViewById(R.id.label_request_to_repair_warehouse_value))
                    .setText(info.getString(1));
            ((TextView) view.findViewById(R.id.label_request_to_repair_sync_value))
                    .setText(info.getString(2));
            ((TextView) view.findViewById(R.id.label_request_to_repair_geography_object_value))
                    .setText(info.getString(3));
            ((TextView) view.findViewById(R.id.label_request_to_repair_warehouse_address_value))
                    .setText(info.getString(4));
            ((TextView) view.findViewById(R.id.label_request_to_repair_warehouse_type_value))
                    .setText(info.getString(5));

            // Hides all seven outlet-only rows so that only warehouse and shared fields remain.
            view.findViewById(R.id.label_request_to_repair_outlet_number_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_outlet_address_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_outlet_name_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_external_outlet_code_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_outlet_type_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_phone_row).setVisibility(View.GONE);
            view.findViewById(R.id.label_request_to_repair_director_row).setVisibility(View.GONE);
        }
        // Closed whether or not a row was found; with no row, both sets of rows stay visible.
        if (info != null)
            info.close();
    }
}
