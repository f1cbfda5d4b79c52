/*
 * Hosts three tabbed relocation request lists and coordinates saving status changes on them
 * through the DbRequestRelocation helpers and a chain of dialogs. A status dialog calls save,
 * which either writes the changes at once or opens an information dialog for requests lacking
 * docs. That dialog's callbacks then notify the pager adapter, which refreshes each page, and show
 * a toast of approved against selected counts. Counts and the approved/declined id lists live in
 * fields that survive recreation through the saved state, and dialog listeners are re-bound after
 * recreation by fragment tag. Back and Done check the database for unfinished requests before
 * leaving.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnDoneClickListener;
import com.solroren.sw.supervisor.requests.relocation.listeners.UpdateTitlesListener;
import com.solroren.sw.supervisor.requests.repairs.confirmation.ConfirmationDialogFragment;

import java.util.ArrayList;

public class RelocationActivity extends ToolbarActivity implements UpdateTitlesListener, StatusDialog.IOnSaveCallBack, ConfirmationDialogFragment.OnSaveStatusListener, ConfirmationDialogFragment.OnCancelStatusListener, InformationDialogFragment.OnSaveDocsStatusListener, OnDoneClickListener {
    private static final String CONFIRMATION_DIALOG_FRAGMENT = "CONFIRMATION_DIALOG_FRAGMENT";
    private static final String SAVE_DOCS_DIALOG_FRAGMENT = "SAVE_DOCS_DIALOG_FRAGMENT";
    private static final String APPROVED_AND_DECLINED_REQUESTS = "APPROVED_AND_DECLINED_REQUESTS";
    private static final String APPROVED_REQUEST_COUNT = "APPROVED_REQUEST_COUNT";
    private static final String ALL_SELECTED_COUNT = "ALL_SELECTED_COUNT";

    private TabLayout mTabLayout;
    private RelocationPagerAdapter mAdapter;
    private int mIdsNoDocsChanged = 0;
    /**
     * Lists returned by getIdsForSaveChanges; element 0 holds the ids whose count is reported as
     * approved.
     */
    private ArrayList<ArrayList<String>> mApprovedAndDeclinedRequests;
    private int mApprovedRequestsCount = 0;
    /**
     * Stays -1 until the first save supplies the number of selected keys.
     */
    private int mAllSelectedCount = -1;
    private ArrayList<String> idsNoDocsChange;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.act_relocation_request);
        setTitle();

        mTabLayout = findViewById(R.id.act_relocation_request_tab_layout);
        ViewPager pager = findViewById(R.id.act_relocation_request_pager);

        mAdapter = new RelocationPagerAdapter(getSupportFragmentManager(), getApplicationContext());
        pager.setAdapter(mAdapter);
        mTabLayout.setupWithViewPager(pager);

        if (savedInstanceState != null) {
            mApprovedRequestsCount = savedInstanceState.getInt(APPROVED_REQUEST_COUNT);
            mAllSelectedCount = savedInstanceState.getInt(ALL_SELECTED_COUNT);
            // Restored so that toasts shown from dialog callbacks after a rotation still report
            // the counts and ids from the earlier save.
            mApprovedAndDeclinedRequests = (ArrayList<ArrayList<String>>) savedInstanceState.getSerializable(APPROVED_AND_DECLINED_REQUESTS);

        }

        // Listeners reach the dialogs through setters, not arguments. A dialog that the fragment
        // manager restores after recreation is therefore found by the tag used when showing it and
        // re-bound to this new instance.
        ConfirmationDialogFragment dialogFragment = (ConfirmationDialogFragment) getSupportFragmentManager().findFragmentByTag(CONFIRMATION_DIALOG_FRAGMENT);

        if (dialogFragment != null) {
            dialogFragment.setOnSaveListener(this);
            dialogFragment.setOnCancelStatusListener(this);
        }

        final InformationDialogFragment fragment = (InformationDialogFragment) getSupportFragmentManager().findFragmentByTag(SAVE_DOCS_DIALOG_FRAGMENT);

        if (fragment != null) {
            fragment.setOnSaveDocsListener(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem save = menu.add(0, R.id.request_to_repair_menu_status, Menu.NONE, R.string.label_request_to_repair_status)
                .setIcon(R.drawable._ic_ab_status);
        MenuItemCompat.setShowAsAction(save, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(APPROVED_REQUEST_COUNT, mApprovedRequestsCount);
        outState.putInt(ALL_SELECTED_COUNT, mAllSelectedCount);
        outState.putSerializable(APPROVED_AND_DECLINED_REQUESTS, mApprovedAndDeclinedRequests);
    }

    @Override
    public void save(String[] checkedItems, int status, DetailsActivity.RequestType requestType, int allSelectedKeysArray) {
        mApprovedAndDeclinedRequests = DbRequestRelocation.getIdsForSaveChanges(checkedItems, requestType, status);
        mApprovedRequestsCount = mApprovedAndDeclinedRequests.get(0).size();
        mAllSelectedCount = allSelectedKeysArray;
        ArrayList<String> idsNoDocsChange = new ArrayList<>();
        idsNoDocsChange = DbRequestRelocation.getIdsForSaveChangesNoDocs(checkedItems, requestType, status);

        // Changes are saved directly when every checked item is counted as approved, or when no id
        // needs the docs path; otherwise the user confirms through a dialog. For example, 5
        // checked items with 3 approved and 2 returned by getIdsForSaveChangesNoDocs open the
        // dialog with 2 in the message.
        if (checkedItems.length == mApprovedRequestsCount || idsNoDocsChange.size() <= 0) {
            DbRequestRelocation.saveChanges(mApprovedAndDeclinedRequests, requestType, status);
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.label_request_to_repair_approved_requests), mApprovedRequestsCount, mAllSelectedCount), Toast.LENGTH_SHORT).show();
            // notifyDataSetChanged on the pager adapter makes the ViewPager call getItemPosition
            // for each page, which reloads each fragment's list.
            mAdapter.notifyDataSetChanged();
        } else {
            String messageNoDocs = String.format(getString(R.string.label_request_to_repair_approve_no_docs_requests, idsNoDocsChange.size(), idsNoDocsChange.size()));
            showSaveStatusesForDocsDialog(messageNoDocs, idsNoDocsChange, requestType, status);
        }
    }

    @Override
    public void refreshTabsTitle() {
        refreshTabTitles();
        setTitle();
    }

    @Override
    protected boolean onBackPress() {
        boolean superAction = true;
        if (checkChanges()) {
            showConfirmationDialog();
            superAction = false;
        }
        // Returning false keeps the activity open while the confirmation dialog decides whether to
        // save or cancel the unfinished requests.
        return superAction ? super.onBackPress() : false;
    }

    private void refreshTabTitles() {
        // Tab titles carry per-tab counts read from the database, so they are re-read for every
        // existing tab; null tabs are skipped.
        for (int i = 0; i < mAdapter.getCount(); i++) {
            final TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setText(mAdapter.getPageTitle(i));
            }
        }
    }

    private void setTitle() {
        // The title shows the overall count of unconfirmed requests in parentheses, for example
        // "label (4)".
        setTitle(getResources().getString(R.string.label_relocation_request_title) + " (" + DbRequestRelocation.getCountOfUnconfirmedRequests() + ")");
    }

    @Override
    public void saveChanges() {
        DbRequestRelocation.saveRequests();
        // RESULT_OK is set on both save and cancel, so the caller sees the same result either way.
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void cancelChanges() {
        DbRequestRelocation.cancelRequest();
        setResult(Activity.RESULT_OK);
    }

    private void showConfirmationDialog() {
        ConfirmationDialogFragment dialogFragment = ConfirmationDialogFragment.newInstance();
        dialogFragment.setOnSaveListener(this);
        dialogFragment.setOnCancelStatusListener(this);
        dialogFragment.show(getSupportFragmentManager(), CONFIRMATION_DIALOG_FRAGMENT);
    }

    private void showSaveStatusesForDocsDialog(String status, ArrayList<String> idsNoDocsChange, DetailsActivity.RequestType type, int selectedStatus) {
        // Passes the approved/declined lists from the last save together with the ids lacking
        // docs, so the dialog receives both sets of ids.
        InformationDialogFragment fragment = InformationDialogFragment.newInstance(status, mApprovedAndDeclinedRequests, idsNoDocsChange, type, selectedStatus);
        fragment.setOnSaveDocsListener(this);
        fragment.show(getSupportFragmentManager(), SAVE_DOCS_DIALOG_FRAGMENT);
    }

    private boolean checkChanges() {
        return DbRequestRelocation.isUnfinishedRelocationRequests();
    }

    @Override
    public void saveDocsChanges(int checkedItems) {
        mIdsNoDocsChanged = checkedItems;
        // The toast total adds the count confirmed in the dialog to those approved directly: 3
        // approved plus 2 confirmed out of 5 selected reports 5 of 5. A zero count refreshes the
        // pages and reports only the directly approved count, as cancelling does.
        if (mIdsNoDocsChanged > 0) {
            mAdapter.notifyDataSetChanged();
            Toast.makeText(getApplicationContext(), String.format(getString(R.string.label_request_to_repair_approved_requests), mApprovedRequestsCount + mIdsNoDocsChanged, mAllSelectedCount), Toast.LENGTH_SHORT).show();
        } else {
            cancelDocsChanges();
        }
    }

    @Override
    public void cancelDocsChanges() {
        mAdapter.notifyDataSetChanged();
        // Cancelling the docs dialog still refreshes the pages and reports only the directly
        // approved count.
        Toast.makeText(getApplicationContext(), String.format(getString(R.string.label_request_to_repair_approved_requests), mApprovedRequestsCount, mAllSelectedCount), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_relocation_request_title;
    }

    @Override
    public void onDoneClick() {
        // Done saves without asking whenever unfinished requests exist, unlike back, which asks
        // first.
        if (checkChanges()) {
            saveChanges();
        }
        finish();
    }

    @Override
    protected int getDrawerState(@Nullable Bundle savedInstanceState) {
        return 2;
    }
}
