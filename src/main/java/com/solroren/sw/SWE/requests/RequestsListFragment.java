/*
 * Shows requests in tabs backed by RequestsListPagerAdapter and lets the user start a new outlet
 * creation request. The add button stores a request model in mRequestInfoModel. It asks for a
 * territory through TerritoryChooseDialog only when more than one territory exists, and then
 * starts RequestCreationActivity with the stored type, outlet id and chosen org structure id. When
 * that activity returns OK, the tab currently shown is refreshed if it is the unprocessed list.
 */
package com.solroren.sw.SWE.requests;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.adapter.RequestsListPagerAdapter;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.territory.adapter.OutletsTerritoryAdapter;
import com.solroren.sw.corelib.compat.LockableViewPager;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;

public class RequestsListFragment extends ToolbarFragment
{
    /**
     * Request code for RequestCreationActivity; only this code together with RESULT_OK triggers a
     * refresh.
     */
    private static final int ADD_REQUEST_ACTIVITY = 100;

    private RequestsListPagerAdapter mPagerAdapter;
    /**
     * Set by requestActivityCall and read later by startRequestActivity, which may run from the
     * dialog callback long after the click.
     */
    private OutletsTerritoryAdapter.RequestInfoModel mRequestInfoModel;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;
        mPagerAdapter = new RequestsListPagerAdapter(getActivity(), getFragmentManager());
        Logger.log(Event.RequestsListEditOutlet, Activity.Create);
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.RequestsListEditOutlet, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        mFragmentToolbar.setTitle(R.string.label_requests);
        View v = inflater.inflate(R.layout.frg_requests_list, container, false);

        TabLayout tabLayout = v.findViewById(R.id.frg_request_list_tab_layout);
        LockableViewPager viewPager = v.findViewById(R.id.frg_request_list_pager);
        viewPager.setAdapter(mPagerAdapter);
        // Ties tab titles and tab selection to the pager pages.
        tabLayout.setupWithViewPager(viewPager);

        v.findViewById(R.id.frg_task_list_add).setOnClickListener(addBut ->
                requestActivityCall(
                        new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletCreation.getId(), 0L)));
        container.addView(v);
        // Runs after the view exists, so a territory dialog already shown under its tag gets its
        // callback pointed at this fragment again.
        checkTerritoryDialogOpen();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ADD_REQUEST_ACTIVITY && resultCode == android.app.Activity.RESULT_OK)
        {
            // Only the page currently shown is refreshed, and only when it is an
            // UnprocessedRequestsListFragment; other tabs are left untouched.
            Fragment fragment = mPagerAdapter.getCurrentFragment();
            if (fragment != null && fragment instanceof UnprocessedRequestsListFragment)
                ((UnprocessedRequestsListFragment) fragment).refreshList();
        }
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_requests;
    }

    private void requestActivityCall(OutletsTerritoryAdapter.RequestInfoModel requestInfoModel)
    {
        // Stored before branching because the dialog path calls startRequestActivity later, and
        // that call reads the model from this field.
        mRequestInfoModel = requestInfoModel;
        // With more than one territory the user picks one first; with zero or one territory no
        // choice is offered and the org structure id extra is null.
        if (TerritoryChooseDialog.needToShowDialog())
            TerritoryChooseDialog.showDialog(getActivity(), (orgStructID, orgStructName) ->
                    startRequestActivity(orgStructID, orgStructName), "");
        else
            startRequestActivity(null, null);
    }

    private void startRequestActivity(String orgStructID, String orgStructName)
    {
        Intent requestActivityIntent = new Intent(getActivity(), RequestCreationActivity.class);
        // Only the org structure id is forwarded; the name argument is not put into the intent.
        requestActivityIntent.putExtra("BUNDLE_KEY_REQUEST_TYPE", mRequestInfoModel.getRequestId());
        requestActivityIntent.putExtra("BUNDLE_KEY_OUTLET_ID", mRequestInfoModel.getOutletId());
        requestActivityIntent.putExtra("BUNDLE_KEY_ORG_STRUCTURE_ID", orgStructID);
        startActivityForResult(requestActivityIntent, ADD_REQUEST_ACTIVITY);
    }

    private void checkTerritoryDialogOpen()
    {
        TerritoryChooseDialog dialog = (TerritoryChooseDialog) getActivity().
                getSupportFragmentManager().findFragmentByTag(TerritoryChooseDialog.DIALOG_TAG_TERRITORY);
        // The consumer lives only in a dialog field, not in its arguments, so a dialog found under
        // the tag is re-linked to this fragment's startRequestActivity.
        if (null != dialog)
        {
            if (mRequestInfoModel == null)
                mRequestInfoModel = new OutletsTerritoryAdapter.RequestInfoModel(ERequestType.OutletCreation.getId(), 0L);
            dialog.setConsumer((orgStructID, orgStructName) -> startRequestActivity(orgStructID, orgStructName));
        }
    }
}
