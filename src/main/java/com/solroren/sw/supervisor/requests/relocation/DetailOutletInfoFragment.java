/*
 * Shows the outlet on one side (sender or receiver) of a relocation request, or an empty
 * placeholder when that outlet has no stored data. getInstance looks up the outlet id in the
 * database and packs it with the other values into the arguments. onCreate reads them back from
 * the arguments on first creation, or from the saved state otherwise. onCreateView inflates the
 * layout and calls initOlInfo, and changeOlId reruns initOlInfo on the current view for a new
 * outlet. The add button forwards its click to the host activity when the activity implements
 * OnAddListener.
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
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnAddListener;

public class DetailOutletInfoFragment extends SWFragment {
    /**
     * These keys are used both for the arguments and for the saved state, so onCreate can read
     * either bundle the same way.
     */
    private static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    private static final String BUNDLE_OL_ID = "BUNDLE_OL_ID";
    private static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";
    private static final String BUNDLE_OL_IS_RECEIVER = "BUNDLE_OL_IS_RECEIVER";
    private static final String BUNDLE_STATUS = "BUNDLE_STATUS";

    private String mRequestId;
    /**
     * Set from the database lookup in getInstance and replaced only by changeOlId; it is saved in
     * onSaveInstanceState so a replaced outlet survives recreation instead of reverting to the
     * argument value.
     */
    private long mOlId;
    private DetailsActivity.RequestType mRequestType;
    private boolean mIsReceiver;
    private int mStatus;

    public static DetailOutletInfoFragment getInstance(String requestId, DetailsActivity.RequestType requestType, boolean isReceiver, int status) {
        DetailOutletInfoFragment df = new DetailOutletInfoFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_REQUEST_ID, requestId);
        // The outlet id is resolved once, when the fragment is built, not each time the view is
        // drawn.
        args.putLong(BUNDLE_OL_ID, DbDetailsRelocation.getOutletId(requestId, requestType, isReceiver));
        args.putSerializable(BUNDLE_REQUEST_TYPE, requestType);
        args.putBoolean(BUNDLE_OL_IS_RECEIVER, isReceiver);
        args.putInt(BUNDLE_STATUS, status);
        df.setArguments(args);

        return df;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A null bundle means first creation, so the arguments are read; after recreation the
        // saved state wins because it may hold an outlet id changed by changeOlId.
        if (savedInstanceState == null) {
            mRequestId = getArguments().getString(BUNDLE_REQUEST_ID);
            mOlId = getArguments().getLong(BUNDLE_OL_ID);
            mRequestType = (DetailsActivity.RequestType) getArguments().getSerializable(BUNDLE_REQUEST_TYPE);
            mIsReceiver = getArguments().getBoolean(BUNDLE_OL_IS_RECEIVER);
            mStatus = getArguments().getInt(BUNDLE_STATUS);
        } else {
            mRequestId = savedInstanceState.getString(BUNDLE_REQUEST_ID);
            mOlId = savedInstanceState.getLong(BUNDLE_OL_ID);
            mRequestType = (DetailsActivity.RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
            mIsReceiver = savedInstanceState.getBoolean(BUNDLE_OL_IS_RECEIVER);
            mStatus = savedInstanceState.getInt(BUNDLE_STATUS);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.frg_request_relocation_outlet_info, container, false);

        // The click does nothing when the host activity does not implement OnAddListener;
        // otherwise it passes the byte value 1 to onAdd.
        view.findViewById(R.id.frg_request_relocation_outlet_info_fab).setOnClickListener(v -> {
            if (getActivity() instanceof OnAddListener) {
                ((OnAddListener) getActivity()).onAdd((byte) 1);
            }
        });

        // The freshly inflated view is passed in because getView() still returns null while
        // onCreateView runs.
        initOlInfo(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_REQUEST_ID, mRequestId);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        outState.putBoolean(BUNDLE_OL_IS_RECEIVER, mIsReceiver);
        outState.putLong(BUNDLE_OL_ID, mOlId);
        outState.putInt(BUNDLE_STATUS, mStatus);
        super.onSaveInstanceState(outState);
    }

    @Override
    public Integer getFragmentName() {
        return mIsReceiver ? R.string.label_relocation_request_ol_info_receiver : R.string.label_relocation_request_ol_info_sender;
    }

    /**
     * Used to load the outlet info for the given outlet
     *
     * @param olId OlId which info will be loaded
     */
    public void changeOlId(long olId) {
        // initOlInfo dereferences the view, and getView() is null before onCreateView or after the
        // view is destroyed, so this should only be called while the view exists.
        mOlId = olId;
        initOlInfo(getView());
    }

    public long getOlId() {
        return mOlId;
    }

    private void initOlInfo(View view) {
        // A null result selects the empty state; a non-null array is read at indexes 0 to 4, so it
        // must hold at least five values.
        String[] olInfo = DbDetailsRelocation.getOutletInfo(mOlId);

        if (olInfo != null) {
            view.findViewById(R.id.frg_request_relocation_outlet_info_view).setVisibility(View.VISIBLE);
            view.findViewById(R.id.frg_request_relocation_outlet_info_empty_view).setVisibility(View.GONE);
            view.findViewById(R.id.frg_request_relocation_outlet_info_fab).setVisibility(View.GONE);

            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_number)).setText(olInfo[0]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_name)).setText(olInfo[1]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_address)).setText(olInfo[2]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_sync_point)).setText(olInfo[3]);
            ((TextView) view.findViewById(R.id.frg_request_relocation_outlet_info_external_code)).setText(olInfo[4]);
        } else {
            view.findViewById(R.id.frg_request_relocation_outlet_info_view).setVisibility(View.GONE);
            view.findViewById(R.id.frg_request_relocation_outlet_info_empty_view).setVisibility(View.VISIBLE);
            // The two booleans become the last two arguments of hasAvailableStatuses.
            boolean[] flagAndDocsData = DbRequestRelocation.getFlagAndDocsData(mRequestId, mRequestType);
            //В кейсе перебазирования, если статус созданный и есть доступные статусы, то разрешаем встать на аутлет
            if (mRequestType == DetailsActivity.RequestType.RELOCATE && mStatus == RelocationStatusMatrix.getInstance().RELOCATION_STATUS_NEW) {
                // The button is only ever made visible here, when the type is RELOCATE, the status
                // passed at creation equals the new status, and the matrix reports available
                // statuses for the status re-read from the database; otherwise its visibility is
                // left as it was, from the layout or from an earlier call.
                if (RelocationStatusMatrix.getInstance().hasAvailableStatuses(mRequestType,
                        DbRequestRelocation.getStatus(mRequestId, mRequestType, true),
                        flagAndDocsData[0], flagAndDocsData[1])) {
                    view.findViewById(R.id.frg_request_relocation_outlet_info_fab).setVisibility(View.VISIBLE);
                }
            }
        }
    }
}
