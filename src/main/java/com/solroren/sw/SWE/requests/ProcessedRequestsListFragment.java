/*
 * Lists processed outlet requests and opens a tapped one in RequestCreationActivity in view mode.
 * The list is read once through DbRequests.createRequestsList(true). Item clicks and page
 * visibility are logged through Logger. Delete requests with status 2 are skipped when tapped.
 */
package com.solroren.sw.SWE.requests;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.solroren.dbProviders.mainDb.SWE.requests.RequestsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.adapter.RequestsListAdapter;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public class ProcessedRequestsListFragment extends SWFragment {
    private RequestsListAdapter mAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loaded once per fragment instance, so recreating the view reuses the same items without
        // querying again.
        mAdapter = new RequestsListAdapter(getActivity(), DbRequests.createRequestsList(true).getItems(), true);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.frg_requests_list_pager, null);

        ListViewEmpty rvRequestsList = rootView.findViewById(R.id.frg_requests_list_pager_listview);
        rvRequestsList.setAdapter(mAdapter);

        rvRequestsList.setOnItemClickListener((parent, view, position, id) -> {
            // The click is logged before the status check, so skipped rows are counted as well.
            Logger.log(Event.SynchRequestsListEditOutlet, Activity.Click);
            RequestsModel oRequestsModel = mAdapter.getItem(position);
            // delete outlet requests with status 2 are not opened
            if (oRequestsModel.mRequestTypeId == ERequestType.OutletDelete.getId() &&
                    oRequestsModel.mStatus == 2) {
                return;
            }

            Intent intent = new Intent(getActivity(), RequestCreationActivity.class);
            intent.putExtra("BUNDLE_KEY_REQUEST_ID", oRequestsModel.mRequestId);
            intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", oRequestsModel.mRequestTypeId);
            intent.putExtra("BUNDLE_KEY_OUTLET_ID", oRequestsModel.mOutletId);
            // Passes true for view mode, where OutletRequestRecoverer passes false to resume
            // editing.
            intent.putExtra("BUNDLE_KEY_VIEW_MODE", true);
            startActivity(intent);
        });

        return rootView;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event only when the page becomes visible to the user, not when it is
        // hidden.
        if (isVisibleToUser) {
            Logger.log(Event.SynchRequestsListEditOutlet, Activity.Open);
        }
    }

    @Override
    public Integer getFragmentName() {
        // Returns the string resource id that names this fragment.
        return R.string.label_processed_requests;
    }
}
