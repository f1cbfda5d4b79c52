/*
 * Shows one install, deinstall or relocation request as a tabbed pager and lets the user change
 * its status, equipment or receiving outlet before saving. Request data is read once from the
 * launch intent and the database, or restored from the saved bundle, and is then edited only in
 * fields until saveChanges writes it back. The menu is rebuilt on each tab change and after each
 * picker result, because the buttons shown depend on request type, current tab, loaded status and
 * whether an equipment or outlet id is set. Unsaved edits are guarded by a confirmation dialog on
 * back and home.
 */
package com.solroren.sw.supervisor.requests.relocation;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.dialog.MessageDialog;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.outlets.OutletsListActivity;
import com.solroren.sw.supervisor.requests.relocation.db.DbDetailsRelocation;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnAddListener;
import com.solroren.sw.supervisor.requests.repairs.confirmation.ConfirmationDialogFragment;

import java.util.HashMap;

public class DetailsActivity extends ToolbarActivity implements StatusDialog.IOnSaveCallBack, OnAddListener, ConfirmationDialogFragment.OnSaveStatusListener {
    public static final String BUNDLE_REQUEST_ID = "BUNDLE_REQUEST_ID";
    public static final String BUNDLE_REQUEST_TYPE = "BUNDLE_REQUEST_TYPE";
    public static final String BUNDLE_TITLE = "BUNDLE_TITLE";
    public static final String BUNDLE_SYNCHRONIZED_STATUS = "BUNDLE_SYNCHRONIZED_STATUS";
    public static final String BUNDLE_STATUS = "BUNDLE_STATUS";
    public static final String BUNDLE_WAS_CHANGES = "BUNDLE_WAS_CHANGES";
    public static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    public static final String BUNDLE_OL_ID = "BUNDLE_OL_ID";

    /**
     * Sentinel for an unset equipment or outlet id. mPosId and mOlId start at it, and a picker
     * result without a pos id maps back to it.
     */
    public static final int ERROR_NO_ID = -1;

    /**
     * Request codes that route picker results in onActivityResult: equipment from
     * ChangePosActivity, outlet from OutletsListActivity.
     */
    private static final int REQUEST_CODE_EQUIPMENT = 0;
    private static final int REQUEST_CODE_OUTLETS = 1;

    private static final String STATUS_DIALOG_TAG = "STATUS_DIALOG_TAG";
    private static final String DIALOG_TAG = "FRAGMENT_DIALOG_TAG";
    private static final String CONFIRMATION_DIALOG_FRAGMENT = "CONFIRMATION_DIALOG_FRAGMENT";

    /**
     * Status the user picked in this session; it changes through save() and is the value
     * saveChanges writes.
     */
    private int mStatus;
    /**
     * Status as loaded when the screen opened. It is only set in onCreateActivity and is left
     * alone by save(), so the menu rules and the tab fragments keep working from the loaded
     * status.
     */
    private int mSynchronizedStatus;
    private String mRequestId;
    private RequestType mRequestType;
    private int mPosId = ERROR_NO_ID;
    private long mOlId = ERROR_NO_ID;
    private String mTitle;

    /**
     * Set by any status, equipment or outlet edit; it gates the write on done and the confirmation
     * dialog on back or home.
     */
    private boolean mWasChanges = false;

    private DetailsAdapter mAdapter;
    private ViewPager mViewPager;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.act_detail_request);

        // After recreation, the bundle from onSaveInstanceState is used, so pending edits and the
        // dirty flag survive without rereading the database.
        if (savedInstanceState != null) {
            mRequestId = savedInstanceState.getString(BUNDLE_REQUEST_ID);
            mRequestType = (RequestType) savedInstanceState.getSerializable(BUNDLE_REQUEST_TYPE);
            mStatus = savedInstanceState.getInt(BUNDLE_STATUS);
            mSynchronizedStatus = savedInstanceState.getInt(BUNDLE_SYNCHRONIZED_STATUS);
            mTitle = savedInstanceState.getString(BUNDLE_TITLE);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mOlId = savedInstanceState.getLong(BUNDLE_OL_ID);
            mWasChanges = savedInstanceState.getBoolean(BUNDLE_WAS_CHANGES);
        } else {
            // A fresh start needs BUNDLE_REQUEST_ID and BUNDLE_REQUEST_TYPE extras; everything
            // else is loaded from the database, and both status fields start equal.
            mRequestId = getIntent().getExtras().getString(BUNDLE_REQUEST_ID);
            mRequestType = (RequestType) getIntent().getExtras().get(BUNDLE_REQUEST_TYPE);
            mStatus = DbRequestRelocation.getStatus(mRequestId, mRequestType, false);
            mSynchronizedStatus = mStatus;
            mTitle = DbRequestRelocation.getOrgstructureName(mRequestId, mRequestType);
            mPosId = DbDetailsRelocation.getEquipmentId(mRequestId, mRequestType);
            mOlId = DbDetailsRelocation.getOutletId(mRequestId, mRequestType, true);
        }

        // The adapter gets the loaded status, not a pending choice, so the tab fragments reflect
        // what is stored.
        mAdapter = new DetailsAdapter(getSupportFragmentManager(), this, mRequestId,
                mRequestType, mSynchronizedStatus);
        mViewPager = findViewById(R.id.act_detail_request_pager);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // The edit buttons depend on which tab is showing, so the menu is rebuilt on each
                // page change.
                DetailsActivity.this.invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        TabLayout tabLayout = findViewById(R.id.act_detail_request_tab_layout);
        tabLayout.setupWithViewPager(mViewPager);

        // The title shows the status name and the subtitle the name from getOrgstructureName;
        // save() retitles when the status changes.
        setTitle(DbRequestRelocation.getStatusName(mStatus, mRequestType));
        mActivityToolbar.setSubtitle(mTitle);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Status and done appear only when a next status exists and canChangeStatusEnable agrees.
        // That second check repeats the first and adds the equipment or outlet rule for requests
        // that are no longer new.
        boolean hasAvailableStatuses = hasAvailableStatuses();
        if (hasAvailableStatuses && canChangeStatusEnable()) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_to_repair_menu_status,
                    Menu.NONE, R.string.label_request_to_repair_status)
                    .setIcon(R.drawable._ic_ab_status), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_repair_done,
                    Menu.NONE, R.string.label_ol_limit_sb_done)
                    .setIcon(R.drawable._ic_ab_done), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        // Edit equipment needs an install request, the equipment tab in view, the loaded status
        // still new and a pos id already chosen. Otherwise the item is removed, which has no
        // effect when it was never added.
        if (hasAvailableStatuses
                && mRequestType == RequestType.INSTALL
                && mAdapter.getFragmentTypeByPosition(mViewPager.getCurrentItem()) == DetailsAdapter.FRAGMENT_EQUIPMENT
                && (mSynchronizedStatus == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW)
                && mPosId != ERROR_NO_ID) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_to_repair_menu_edit_equipment,
                    Menu.NONE, R.string.label_relocation_request_edit_equipment)
                    .setIcon(R.drawable._ic_ab_edit), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.removeItem(R.id.request_to_repair_menu_edit_equipment);
        }

        // Edit outlet needs a relocation request, the receiving outlet tab in view, the loaded
        // status still new and an outlet already chosen.
        if (hasAvailableStatuses
                && mRequestType == RequestType.RELOCATE
                && mAdapter.getFragmentTypeByPosition(mViewPager.getCurrentItem()) == DetailsAdapter.FRAGMENT_OL_RECEIVER_INFO
                && (mSynchronizedStatus == RelocationStatusMatrix.getInstance().RELOCATION_STATUS_NEW)
                && mOlId != ERROR_NO_ID) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.request_to_repair_menu_edit_outlet,
                    Menu.NONE, R.string.label_relocation_request_edit_outlet)
                    .setIcon(R.drawable._ic_ab_edit), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        } else {
            menu.removeItem(R.id.request_to_repair_menu_edit_outlet);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (mWasChanges) {
                    showConfirmationDialog();
                } else {
                    finish();
                }
                return true;
            case R.id.request_to_repair_menu_status:
                // A request whose status was already exported cannot be changed, so only a message
                // is shown.
                if (DbRequestRelocation.getExportedStatus(mRequestId)) {
                    final MessageDialog dialog = MessageDialog.newInstance(R.string.msg_can_not_change_status);
                    dialog.setOnOkListener((dialogInterface, which) -> dialog.dismiss());
                    dialog.show(getSupportFragmentManager(), DIALOG_TAG);
                } else if ((mRequestType == RequestType.INSTALL && mPosId == ERROR_NO_ID
                        && mSynchronizedStatus == RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW)
                        || mRequestType == RequestType.RELOCATE
                        && mSynchronizedStatus == RelocationStatusMatrix.getInstance().RELOCATION_STATUS_NEW
                        && mOlId == ERROR_NO_ID) {
                    // Reached for a new install request without equipment or a new relocation
                    // request without a receiving outlet. Because && binds tighter than ||, the
                    // conditions group per request type.
                    showEquipmentOrOutletEmptyDialog();
                } else {
                    // The dialog starts from the status stored in the database, not mStatus; its
                    // choice comes back through save().
                    StatusDialog dialog = StatusDialog.newInstance(mRequestId,
                            DbRequestRelocation.getStatus(mRequestId, mRequestType, true),
                            mRequestType, DbRequestRelocation.getFlagAndDocsData(mRequestId, mRequestType));
                    dialog.show(getSupportFragmentManager(), STATUS_DIALOG_TAG);
                }
                return true;
            case R.id.request_to_repair_menu_edit_equipment:
                // Equipment can be picked only when DbDetailsRelocation reports some available for
                // this request; otherwise a toast says none is in the warehouse.
                if (DbDetailsRelocation.hasEnablePosForInstall(mRequestId)) {
                    startPosAdding();
                } else {
                    Toast.makeText(this, getString(R.string.label_request_for_relocation_no_equipment_in_warehouse),
                            Toast.LENGTH_SHORT).show();
                }
                return true;
            case R.id.request_to_repair_menu_edit_outlet:
                startOutletAdding();
                return true;
            case R.id.request_repair_done:
                // Done writes only when something changed, then closes in either case.
                if (mWasChanges) {
                    saveChanges();
                }
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_OUTLETS && resultCode == RESULT_OK) {
            // The outlet picker returns a map keyed by outlet id, and the first key that differs
            // from the current id becomes the receiver. Example: current 5, result {5, 9} sets
            // mOlId to 9 and marks a change; result {5} changes nothing.
            HashMap<Long, String> mOutlets = (HashMap<Long, String>) data.getSerializableExtra("OutletsListFragment.EXTRAS_SELECTED_OUTLETS");
            for (long olId : mOutlets.keySet()) {
                if (mOlId != olId) {
                    mOlId = olId;
                    mWasChanges = true;
                    mAdapter.olReceiverIdChanged(olId);
                    break;
                }
            }
            // Rebuilt even when nothing changed, since the edit outlet button depends on mOlId.
            invalidateOptionsMenu();
        } else if (requestCode == REQUEST_CODE_EQUIPMENT && resultCode == RESULT_OK) {
            // A missing extra gives ERROR_NO_ID. The adapter ignores ids not above 0, but the
            // dirty flag is still set.
            mPosId = data.getIntExtra("BUNDLE_POS", ERROR_NO_ID);
            mAdapter.equipmentChanged(mPosId);
            mWasChanges = true;
            invalidateOptionsMenu();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    @Override
    protected boolean onBackPress() {
        // With unsaved edits, the confirmation dialog opens and false is returned instead of the
        // base handling.
        if (mWasChanges) {
            showConfirmationDialog();
        } else {
            return super.onBackPress();
        }
        return false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Keys mirror the restore branch of onCreateActivity, so a field added there must also be
        // written here.
        outState.putString(BUNDLE_REQUEST_ID, mRequestId);
        outState.putSerializable(BUNDLE_REQUEST_TYPE, mRequestType);
        outState.putInt(BUNDLE_STATUS, mStatus);
        outState.putInt(BUNDLE_SYNCHRONIZED_STATUS, mSynchronizedStatus);
        outState.putString(BUNDLE_TITLE, mTitle);
        outState.putBoolean(BUNDLE_WAS_CHANGES, mWasChanges);
        outState.putInt(BUNDLE_POS_ID, mPosId);
        outState.putLong(BUNDLE_OL_ID, mOlId);

        super.onSaveInstanceState(outState);
    }

    /**
     * Callback from StatusDialog that records the chosen status, marks the screen dirty and
     * retitles. Nothing reaches the database until saveChanges, and mSynchronizedStatus keeps the
     * loaded value.
     */
    @Override
    public void save(String[] newStatusDocIds, int newStatusId, RequestType requestType, int newDocsCount) {
        mWasChanges = true;
        mStatus = newStatusId;
        setTitle(DbRequestRelocation.getStatusName(mStatus, mRequestType));
    }

    /**
     * Add request from a tab fragment. The byte is compared with the adapter's fragment type ids:
     * the equipment tab opens the equipment picker when stock exists, and the outlet info tab
     * opens the outlet picker.
     */
    @Override
    public void onAdd(byte viewPagerPos) {
        if (viewPagerPos == DetailsAdapter.FRAGMENT_EQUIPMENT) {
            if (DbDetailsRelocation.hasEnablePosForInstall(mRequestId)) {
                startPosAdding();
            } else {
                Toast.makeText(this, getString(R.string.label_request_for_relocation_no_equipment_in_warehouse),
                        Toast.LENGTH_SHORT).show();
            }
        } else if (viewPagerPos == DetailsAdapter.FRAGMENT_OL_INFO) {
            startOutletAdding();
        }
    }

    /**
     * Opens the equipment picker with the current pos id, ERROR_NO_ID when none; the choice
     * returns as the BUNDLE_POS extra under REQUEST_CODE_EQUIPMENT.
     */
    private void startPosAdding() {
        Intent intent = new Intent(this, ChangePosActivity.class);
        intent.putExtra("EXTRAS_REQUEST_ID", mRequestId);
        intent.putExtra("BUNDLE_POS", mPosId);
        startActivityForResult(intent, REQUEST_CODE_EQUIPMENT);
    }

    /**
     * Opens the outlet picker in single-select mode with the current outlet preselected as a
     * one-entry map, the same map shape onActivityResult reads back.
     */
    private void startOutletAdding() {
        Intent intent = new Intent(DetailsActivity.this, OutletsListActivity.class);
        HashMap<Long, String> mOutlets = new HashMap<>();
        mOutlets.put(mOlId, "");
        intent.putExtra("OutletsListFragment.EXTRAS_SELECTED_OUTLETS", mOutlets);
        intent.putExtra("OutletsListFragment.EXTRAS_MULTI_SELECT", false);
        startActivityForResult(intent, REQUEST_CODE_OUTLETS);
    }

    /**
     * Saving in the dialog calls saveChanges through OnSaveStatusListener; cancelling clears the
     * dirty flag and sets RESULT_CANCELED for the caller.
     */
    private void showConfirmationDialog() {
        ConfirmationDialogFragment fragment = ConfirmationDialogFragment.newInstance();
        fragment.setOnSaveListener(DetailsActivity.this);
        fragment.setOnCancelStatusListener(() -> {
            mWasChanges = false;
            setResult(RESULT_CANCELED);
        });
        fragment.show(getSupportFragmentManager(), CONFIRMATION_DIALOG_FRAGMENT);
    }

    /**
     * An install request whose chosen pos id differs from the stored one, or a relocation whose
     * chosen outlet differs, is saved with that id; every other case, deinstall included, saves
     * the status alone. Example: stored pos 12 and mPosId 15 saves status plus 15, while mPosId 12
     * saves status only. Each path sets RESULT_OK.
     */
    @Override
    public void saveChanges() {
        if (mRequestType == RequestType.INSTALL) {
            if (mPosId != ERROR_NO_ID) {
                int posId = DbDetailsRelocation.getEquipmentId(mRequestId, mRequestType);
                if (posId != mPosId) {
                    DbRequestRelocation.saveChanges(mRequestId, mRequestType, mStatus, Integer.valueOf(mPosId));
                    setResult(RESULT_OK);
                    return;
                }
            }
        } else if (mRequestType == RequestType.RELOCATE) {
            if (mOlId != ERROR_NO_ID) {
                long olId = DbDetailsRelocation.getOutletId(mRequestId, mRequestType, true);
                if (olId != mOlId) {
                    DbRequestRelocation.saveChanges(mRequestId, mRequestType, mStatus, Long.valueOf(mOlId));
                    setResult(RESULT_OK);
                    return;
                }
            }
        }
        DbRequestRelocation.saveChanges(mRequestId, mRequestType, mStatus);
        setResult(RESULT_OK);
    }

    private void showEquipmentOrOutletEmptyDialog() {
        if (mRequestType == RequestType.INSTALL) {
            Toast.makeText(this, R.string.label_relocation_request_message_no_equipment, Toast.LENGTH_SHORT).show();
        } else if (mRequestType == RequestType.RELOCATE) {
            Toast.makeText(this, R.string.label_relocation_request_message_no_receiver_outlet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A request that is no longer new also needs equipment (install) or an outlet (relocation). A
     * new request without them still gets the status button, and its click handler shows the
     * missing-item toast instead.
     */
    private boolean canChangeStatusEnable() {
        if (hasAvailableStatuses()) {
            if (mRequestType == RequestType.INSTALL) {
                if (mSynchronizedStatus != RelocationStatusMatrix.getInstance().INSTALLATION_STATUS_NEW
                        && mPosId == ERROR_NO_ID) {
                    return false;
                }
            }
            if (mRequestType == RequestType.RELOCATE) {
                if (mSynchronizedStatus != RelocationStatusMatrix.getInstance().RELOCATION_STATUS_NEW
                        && mOlId == ERROR_NO_ID) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Asks RelocationStatusMatrix whether the stored status has any next status, passing the first
     * two flags from getFlagAndDocsData.
     */
    private boolean hasAvailableStatuses() {
        boolean[] statusData = DbRequestRelocation.getFlagAndDocsData(mRequestId, mRequestType);
        return RelocationStatusMatrix.getInstance().hasAvailableStatuses(mRequestType,
                DbRequestRelocation.getStatus(mRequestId, mRequestType, true), statusData[0], statusData[1]);
    }

    /**
     * Serialized into bundles and intent extras; it also picks the tab set and titles in
     * DetailsAdapter.
     */
    public enum RequestType {
        INSTALL, DEINSTALL, RELOCATE
    }
}
