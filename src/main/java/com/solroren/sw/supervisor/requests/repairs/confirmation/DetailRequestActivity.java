/*
 * Shows the details of one repair request in a tabbed pager and keeps the user's comment and
 * status edits pending until they are saved. A status picked in StatusDialog reaches save, which
 * records it and passes it to the pager adapter; the comment is changed through setComment. On
 * Done, changes are written through saveChanges and the activity finishes. On back or home with
 * pending changes, ConfirmationDialogFragment runs saveChanges or cancelChanges and then finishes
 * the activity. The pending state is kept across recreation through the instance bundle, and
 * listeners are reattached to any dialog the fragment manager restored.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;

import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRepairsList;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

import java.util.HashMap;

/**
 * DetailRequestActivity
 * Activity for Detail Request to Repair
 */
public class DetailRequestActivity extends ToolbarActivity
        implements ConfirmationDialogFragment.OnSaveStatusListener, ViewPager.OnPageChangeListener,
        StatusDialog.IOnSaveCallBack, ConfirmationDialogFragment.OnCancelStatusListener {

    public final static String BUNDLE_POS_REPAIR_ID = "BUNDLE_POS_REPAIR_ID";
    private final static String BUNDLE_TITLE = "BUNDLE_TITLE";
    private final static String BUNDLE_COMMENT = "BUNDLE_COMMENT";
    private final static String BUNDLE_NEW_STATUS = "BUNDLE_NEW_STATUS";
    private final static String BUNDLE_STATUS_CHANGED = "BUNDLE_STATUS_CHANGED";
    private static final String CONFIRMATION_DIALOG_FRAGMENT = "CONFIRMATION_DIALOG_FRAGMENT";
    private static final String STATUS_DIALOG_TAG = "STATUS_DIALOG_TAG";

    private DetailRequestAdapter mAdapter;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private String mPosRepairId;
    private String mTitle;
    private String mComment;
    private int mNewStatus;
    private int mStatus;
    private boolean mIsStatusChanged;

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        setActivityLayout(R.layout.act_detail_request);
        if (savedInstanceState == null) {
            // The id arrives as a long extra and is kept as a string for the database calls; if
            // the extra is missing, getLong returns 0, which becomes "0". The title and comment
            // come from the database only on first creation.
            mPosRepairId = String.valueOf(getIntent().getExtras().getLong(BUNDLE_POS_REPAIR_ID));
            mTitle = DbRequestRepairs.getPagerTitle(mPosRepairId);
            mComment = DbRequestRepairs.getComment(mPosRepairId);
        } else {
            // On recreation the comment is taken from the bundle rather than the database, so an
            // unsaved edited comment survives.
            mPosRepairId = savedInstanceState.getString(BUNDLE_POS_REPAIR_ID);
            mTitle = savedInstanceState.getString(BUNDLE_TITLE);
            mComment = savedInstanceState.getString(BUNDLE_COMMENT);
            mNewStatus = savedInstanceState.getInt(BUNDLE_NEW_STATUS);
            mIsStatusChanged = savedInstanceState.getBoolean(BUNDLE_STATUS_CHANGED);
            // Restored dialog fragments lose their listener fields, so this activity reattaches
            // itself; without this, Yes or No would only finish the activity without saving or
            // logging.
            ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) getSupportFragmentManager().findFragmentByTag(CONFIRMATION_DIALOG_FRAGMENT);
            if (dialog != null) {
                dialog.setOnSaveListener(this);
                dialog.setOnCancelStatusListener(this);
            }
            StatusDialog statusDialog = (StatusDialog) getSupportFragmentManager().findFragmentByTag(STATUS_DIALOG_TAG);
            if (statusDialog != null) {
                statusDialog.setSaveCallBack(this);
            }
        }
        setTitle(mTitle);
        mAdapter = new DetailRequestAdapter(getSupportFragmentManager(), this.getApplicationContext(), mPosRepairId);
        // A new adapter does not know about a status picked before recreation, so the pending
        // status is passed to it again.
        if (mIsStatusChanged) {
            mAdapter.setNewStatus(mNewStatus);
        }
        mTabLayout = findViewById(R.id.act_detail_request_tab_layout);
        mViewPager = findViewById(R.id.act_detail_request_pager);
        mViewPager.setAdapter(mAdapter);
        // Keeps up to two pages on each side of the current one alive while swiping between tabs.
        mViewPager.setOffscreenPageLimit(2);
        mTabLayout.setupWithViewPager(mViewPager);
        mViewPager.setOnPageChangeListener(this);
        Logger.log(Event.RequestRepairDetails, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.RequestRepairDetails, Activity.Open);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The status item appears only when the status matrix allows moves from the request's
        // synchronized status. The Done item is always added.
        if (StatusMatrix.getInstance().hasAvailableStatuses(DbRequestRepairs.getSynchronizedStatus(mPosRepairId), Long.valueOf(mPosRepairId))) {
            MenuItem item = menu.add(Menu.NONE, R.id.request_to_repair_menu_status, Menu.NONE, R.string.label_request_to_repair_status);
            item.setIcon(R.drawable._ic_ab_status);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }

        MenuItem item = menu.add(Menu.NONE, R.id.request_repair_done, Menu.NONE, R.string.label_ol_limit_sb_done);
        item.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (checkChanges()) {
                    showConfirmationDialog();
                } else {
                    Logger.log(Event.RequestRepairDetails, Activity.Back);
                    finish();
                }
                return true;
            case R.id.request_repair_done:
                // Done saves only when something differs from the stored data, and finishes in
                // either case without asking.
                if (checkChanges()) {
                    saveChanges();
                }
                finish();
                return true;
            case R.id.request_to_repair_menu_status:
                // The dialog starts from the synchronized status, not from a status picked earlier
                // but not yet saved.
                StatusDialog dialog = StatusDialog.newInstance(Long.valueOf(mPosRepairId), DbRequestRepairs.getSynchronizedStatus(mPosRepairId));
                dialog.setSaveCallBack(this);
                dialog.show(getSupportFragmentManager(), STATUS_DIALOG_TAG);
                return true;
            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    protected boolean onBackPress() {
        // With pending changes the confirmation dialog decides what happens instead of leaving
        // directly; otherwise the base back handling runs.
        if (checkChanges()) {
            showConfirmationDialog();
            return false;
        } else {
            Logger.log(Event.RequestRepairDetails, Activity.Back);
            return super.onBackPress();
        }
    }

    /**
     * The id, title, comment, mNewStatus and mIsStatusChanged go into the bundle.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_POS_REPAIR_ID, mPosRepairId);
        outState.putString(BUNDLE_TITLE, mTitle);
        outState.putString(BUNDLE_COMMENT, mComment);
        outState.putInt(BUNDLE_NEW_STATUS, mNewStatus);
        outState.putBoolean(BUNDLE_STATUS_CHANGED, mIsStatusChanged);
    }

    @Override
    public void saveChanges() {
        Logger.log(Event.RequestRepairDetails, Activity.Save);
        // The comment is passed to the database layer already escaped by fixField and wrapped in
        // single quotes. The status is what save() last set, or the current status if none was picked.
        int status = mIsStatusChanged ? mNewStatus : DbRequestRepairs.getStatus(mPosRepairId);
        DbRepairsList.saveStatusChanges(new Long[]{Long.valueOf(mPosRepairId)}, status, "'" + Utils.fixField(mComment) + "'");
        // Clearing the flag means checkChanges no longer counts the status, and RESULT_OK tells
        // the caller a save happened.
        mIsStatusChanged = false;
        setResult(RESULT_OK);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        //Hide virtual keyboard
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(mViewPager.getWindowToken(), 0);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 1;
    }

    protected void setComment(String comment) {
        this.mComment = comment;
    }

    private boolean checkChanges() {
        // For example, if the edited comment equals the stored one and no status was picked, this
        // is false, and back or home leaves without the dialog.
        return isCommentChanged() || mIsStatusChanged;
    }

    private boolean isCommentChanged() {
        // The stored comment is read from the database on each call. TextUtils.equals treats two
        // nulls as equal, so a null comment counts as unchanged.
        return !TextUtils.equals(mComment, DbRequestRepairs.getComment(mPosRepairId));
    }

    private void showConfirmationDialog() {
        ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance();
        dialog.setOnSaveListener(this);
        dialog.setOnCancelStatusListener(this);
        dialog.show(getSupportFragmentManager(), CONFIRMATION_DIALOG_FRAGMENT);
    }

    @Override
    public void save(HashMap<Long, Integer> selectedItems, int newStatus, int waybillRequired) {
        // Only newStatus is used; selectedItems and waybillRequired are ignored. Nothing is
        // written to the database here, as the status stays pending until saveChanges.
        mIsStatusChanged = true;
        mNewStatus = newStatus;
        mAdapter.setNewStatus(newStatus);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void cancelChanges() {
        Logger.log(Event.RequestRepairDetails, Activity.Back);
        // Only the status flag is reset; no save is made, and the dialog then finishes the
        // activity.
        mIsStatusChanged = false;
    }
}
