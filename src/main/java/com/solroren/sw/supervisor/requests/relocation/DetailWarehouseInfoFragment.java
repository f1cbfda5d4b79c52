/*
 * Shows the warehouse of a relocation request as a details block or an empty view. The request id
 * and type come from the factory arguments on first creation and from saved state after
 * recreation. onCreateView then loads the warehouse fields from the database. The type also picks
 * the page title.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbDetailsRelocation;

/**
 * Read-only page with the POS warehouse of a relocation request: the sender for an installation,
 * the receiver for a deinstallation.
 */
public class DetailWarehouseInfoFragment extends SWFragment {
    /**
     * These keys name the same values in the arguments and in the saved state, so onCreate can
     * read either source the same way.
     */
    private static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    private static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";

    private String mRequestId;
    private DetailsActivity.RequestType mRequestType;

    /**
     * The request type goes into the arguments as a Serializable enum and is cast back in
     * onCreate.
     */
    public static DetailWarehouseInfoFragment getInstance(String requestId, DetailsActivity.RequestType requestType) {
        DetailWarehouseInfoFragment df = new DetailWarehouseInfoFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_REQUEST_ID, requestId);
        args.putSerializable(BUNDLE_REQUEST_TYPE, requestType);
        df.setArguments(args);

        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null state means first creation, so the arguments are read. After recreation,
        // onSaveInstanceState has copied the same two values into the state.
        if (savedInstanceState == null) {
            mRequestId = getArguments().getString(BUNDLE_REQUEST_ID);
            mRequestType = (DetailsActivity.RequestType) getArguments().getSerializable(BUNDLE_REQUEST_TYPE);
        } else {
            mRequestId = savedInstanceState.getString(BUNDLE_REQUEST_ID);
            mRequestType = (DetailsActivity.RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_request_relocation_warehouse_info, container, false);

        // Name, external code and address; null when the request names no known warehouse.
        String[] warehouseInfo = DbDetailsRelocation.getWarehouseInfo(mRequestId, mRequestType);

        // Both containers get an explicit visibility in each branch, so the result does not depend
        // on the layout's initial visibility.
        if (warehouseInfo != null) {
            view.findViewById(R.id.frg_request_relocation_warehouse_info_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_request_relocation_warehouse_info_empty_view).setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.frg_request_relocation_warehouse_info_name)).setText(warehouseInfo[0]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_warehouse_info_external_code)).setText(warehouseInfo[1]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_warehouse_info_address)).setText(warehouseInfo[2]);
        } else {
            // Without a warehouse only the empty view shows and the three text fields stay unset.
            view.findViewById(R.id.frg_request_relocation_warehouse_info_view).setVisibility(View.GONE);
            view.findViewById(R.id.frg_request_relocation_warehouse_info_empty_view).setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Without these two values a recreated fragment would reach onCreate's else branch with a
        // null id and type.
        outState.putString(BUNDLE_REQUEST_ID, mRequestId);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentName() {
        // Only INSTALL gives the sender label. DEINSTALL, any other type and a null type all give
        // the receiver label.
        return mRequestType == DetailsActivity.RequestType.INSTALL
                ? R.string.label_relocation_request_warehouse_sender
                : R.string.label_relocation_request_warehouse_receiver;
    }
}
