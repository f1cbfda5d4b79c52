/*
 * Shows read-only details of one piece of equipment for a repair request. newInstance puts the id
 * in the arguments and onCreate reads it back. onCreateView then queries
 * DbRequestRepairs.getEquipmentInfo once and copies columns 0 to 10 of the first row, in order,
 * into eleven labels. Only the id is kept, so each view creation queries again, and no instance
 * state is saved.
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

public class EquipmentRequestFragment extends SWFragment {
    /**
     * Arguments key under which newInstance stores the id and onCreate reads it.
     */
    private static final String BUNDLE_POS_REPAIR_ID = "BUNDLE_POS_REPAIR_ID";
    private String mPosRepairId;

    public EquipmentRequestFragment() {
    }

    /**
     * Puts the id in the arguments Bundle, so it survives when Android recreates the fragment
     * through the empty constructor.
     */
    public static EquipmentRequestFragment newInstance(String id) {
        EquipmentRequestFragment fragment = new EquipmentRequestFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_POS_REPAIR_ID, id);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments mPosRepairId stays null and is passed unchanged to getEquipmentInfo.
        if(getArguments() != null)
            mPosRepairId = getArguments().getString(BUNDLE_POS_REPAIR_ID);

    }

    //log open event
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Fires each time the hint becomes true, so every swipe back to this page logs another
        // open.
        if(isVisibleToUser)
            Logger.log(Event.RequestRepairDetailsEquipment, Activity.Open);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_request_equipment, container, false);

        Cursor info = DbRequestRepairs.getEquipmentInfo(mPosRepairId);
        // Column order is type, service number, brand, release date, inventory number, recovery
        // date, model, serial number adjustment, release date adjustment, producer and activity
        // type.
        if(info != null && info.moveToFirst()) {
            ((TextView) view.findViewById(R.id.label_request_to_repair_equipment_type_value))
                    .setText(info.getString(0));
            ((TextView) view.findViewById(R.id.label_request_to_repair_service_number_value))
                    .setText(info.getString(1));
            ((TextView) view.findViewById(R.id.label_request_to_repair_brand_value))
                    .setText(info.getString(2));
            ((TextView) view.findViewById(R.id.label_request_to_repair_release_date_value))
                    .setText(info.getString(3));
            ((TextView) view.findViewById(R.id.label_request_to_repair_inventory_number_value))
                    .setText(info.getString(4));
            ((TextView) view.findViewById(R.id.label_request_to_repair_recovery_date_value))
                    .setText(info.getString(5));
            ((TextView) view.findViewById(R.id.label_request_to_repair_model_value))
                    .setText(info.getString(6));
            ((TextView) view.findViewById(R.id.label_request_to_repair_serial_number_adjustment_value))
                    .setText(info.getString(7));
            ((TextView) view.findViewById(R.id.label_request_to_repair_release_date_adjustment_value))
                    .setText(info.getString(8));
            ((TextView) view.findViewById(R.id.label_request_to_repair_producer_value))
                    .setText(info.getString(9));
            ((TextView) view.findViewById(R.id.label_request_to_repair_activity_type_value))
                    .setText(info.getString(10));
        }
        // If the cursor is null or empty the labels keep their layout defaults; the cursor is
        // closed either way.
        if(info != null)
            info.close();

        return view;
    }

    @Override
    public Integer getFragmentName() {
        // Returns the string resource id used as this page's name.
        return R.string.label_request_to_repair_equipment;
    }
}
