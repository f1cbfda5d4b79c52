/*
 * Shows the equipment attached to a relocation request, looked up by an equipment id resolved from
 * the request when the fragment is created. When there are details, seven text fields are filled
 * in; otherwise an empty view shows, and for a new install request with further statuses available
 * a button lets the host activity add equipment through OnAddListener. The host can later swap the
 * equipment through changePosId, which redraws the same view.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbDetailsRelocation;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnAddListener;

public class DetailEquipmentFragment extends SWFragment
{

    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    private static final String BUNDLE_STATUS = "BUNDLE_STATUS";
    private static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    private static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";
    private int mPosId;
    private int mStatus;
    private String mRequestId;
    private DetailsActivity.RequestType mRequestType;

    /**
     * The equipment id is read from the database here, once, and stored in the arguments along
     * with the request id, type and status.
     */
    public static DetailEquipmentFragment getInstance(String requestId, DetailsActivity.RequestType type, int status)
    {
        DetailEquipmentFragment fragment = new DetailEquipmentFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_REQUEST_ID, requestId);
        args.putInt(BUNDLE_POS_ID, DbDetailsRelocation.getEquipmentId(requestId, type));
        args.putInt(BUNDLE_STATUS, status);
        args.putSerializable(BUNDLE_REQUEST_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Arguments are used on first creation; after recreation the saved bundle has the same
        // keys, so mPosId keeps any value set by changePosId.
        if (savedInstanceState == null)
        {
            mRequestId = getArguments().getString(BUNDLE_REQUEST_ID);
            mPosId = getArguments().getInt(BUNDLE_POS_ID);
            mStatus = getArguments().getInt(BUNDLE_STATUS);
            mRequestType = (DetailsActivity.RequestType) getArguments().getSerializable(BUNDLE_REQUEST_TYPE);
        }
        else
        {
            mRequestId = savedInstanceState.getString(BUNDLE_REQUEST_ID);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mStatus = savedInstanceState.getInt(BUNDLE_STATUS);
            mRequestType = (DetailsActivity.RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.frg_request_relocation_equipment_info, container, false);

        // The add button only calls the host when it implements OnAddListener; otherwise the click
        // does nothing.
        view.findViewById(R.id.label_relocation_request_fab).setOnClickListener(v -> {
            if(getActivity() instanceof OnAddListener)
            {
                ((OnAddListener) getActivity()).onAdd((byte)0);
            }
        });
        initPosInfo(view);
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(BUNDLE_POS_ID, mPosId);
        outState.putInt(BUNDLE_STATUS, mStatus);
        outState.putString(BUNDLE_REQUEST_ID, mRequestId);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        super.onSaveInstanceState(outState);
    }

    @Nullable
    @Override
    public Integer getFragmentName()
    {
        return R.string.label_relocation_request_equipment;
    }

    /**
     * info must hold at least seven entries, shown in order as type, serial, brand, release date,
     * inventory number, technical and recovery date.
     */
    private void initPosInfo(View view)
    {
        String[] info = DbDetailsRelocation.getEquipmentInfo(mPosId, mRequestType);
        if (info != null)
        {
            view.findViewById(R.id.label_relocation_request_equipment_info_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.label_relocation_request_equipment_empty_view).setVisibility(View.GONE);
            // With equipment shown, the add button is always hidden.
            view.findViewById(R.id.label_relocation_request_fab).setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.label_relocation_request_equipment_type)).setText(info[0]);
            ((TextView) view.findViewById(R.id.label_relocation_request_serial_number)).setText(info[1]);
            ((TextView) view.findViewById(R.id.label_relocation_request_brand)).setText(info[2]);
            ((TextView) view.findViewById(R.id.label_relocation_request_release_date)).setText(info[3]);
            ((TextView) view.findViewById(R.id.label_relocation_request_inventory_number)).setText(info[4]);
            ((TextView) view.findViewById(R.id.label_relocation_request_technical)).setText(info[5]);
            ((TextView) view.findViewById(R.id.label_relocation_request_recovery_date)).setText(info[6]);
        }
        else
        {
            view.findViewById(R.id.label_relocation_request_equipment_info_view).setVisibility(View.GONE);
            view.findViewById(R.id.label_relocation_request_equipment_empty_view).setVisibility(View.VISIBLE);
            // The two flags feed the status-matrix check below, in that order.
            boolean[] flagAndDocsData = DbRequestRelocation.getFlagAndDocsData(mRequestId, mRequestType);
            // The add button appears only when all three hold: install request, status equal to
            // the new-installation status, and the matrix reporting available statuses for the
            // current status and flags.
            if (mRequestType == DetailsActivity.RequestType.INSTALL
                    && mStatus == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW
                    && RelocationStatusMatrix.getInstance().hasAvailableStatuses(mRequestType, DbRequestRelocation.getStatus(mRequestId, mRequestType, true), flagAndDocsData[0], flagAndDocsData[1]))

                view.findViewById(R.id.label_relocation_request_fab).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Must be called after the view exists, since it redraws the view from getView().
     */
    public void changePosId(int posId)
    {
        mPosId = posId;
        initPosInfo(getView());
    }
}
