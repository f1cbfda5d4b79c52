/*
 * Hosts the tabbed editor that creates, edits or reviews one outlet. onCreate picks the mode from
 * the intent extras and the outlet's edit mode. In edit mode it opens an edit session and prepares
 * image content and route bindings; when no id is passed it creates a new outlet with a fresh id.
 * It then wires a ViewPager of BaseEditOutletFragment pages through OutletPagerAdapter. Saving
 * walks the adapter's registered fragments and stops at the first one that fails validation.
 * Otherwise it commits custom fields, outlet, routes, images and coordinates in that order.
 * Confirming a cancel undoes the same pieces.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.outlet_editor.db.Outlet;
import com.solroren.sw.SWE.outlet_editor.route.db.RouteBindingDataProvider;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.content.db.DbContentFiles;

public class OutletPagerActivity extends SWAppCompatActivity {

    /**
     * Extra keys written by createIntent and read in onCreate. A missing outlet id reads as -1,
     * which selects create mode.
     */
    public static final String EXTRA_RECOVERY_MODE = "recovery mode";
    public static final String EXTRA_SUPERVISOR_MODE = "supervisor mode";
    public static final String EXTRA_OUTLET_ID = "outlet id";
    private static final String STATE_OUTLET_ID = "state outlet id";

    /**
     * Starts true and is cleared only in review mode; it decides whether back asks for
     * confirmation.
     */
    private boolean mSaveEnabled = true;
    private boolean mIsCreate;
    private boolean mIsRecoveryMode;
    private boolean mIsStartedFromSupervisor = false;
    private long mOutletId;
    private OutletPagerAdapter mPagerAdapter;
    private DialogInterface.OnClickListener mSaveDialogClickListener;
    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private MenuItem saveMenuItem;
    private Outlet mOutlet;
    private Toolbar mActivityToolbar;
    /**
     * Tag used to find the time picker again after a configuration change.
     */
    public static String DIALOG_TIME_PICKER = "DIALOG_TIME_PICKER";

    /**
     * Outside recovery and supervisor modes: opens an existing outlet, or creates one when
     * outletId is -1.
     */
    public static Intent createIntent(Context context, long outletId) {
        return createIntent(context, outletId, false, false);
    }

    public static Intent createIntent(Context context, long outletId, boolean isRecoveryMode, boolean isStartedFromSupervisor) {
        final Intent intent = new Intent(context, OutletPagerActivity.class);
        intent.putExtra(EXTRA_OUTLET_ID, outletId);
        intent.putExtra(EXTRA_RECOVERY_MODE, isRecoveryMode);
        intent.putExtra(EXTRA_SUPERVISOR_MODE, isStartedFromSupervisor);
        return intent;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // Re-shows an open time picker. Its state is saved, it is dismissed, and
        // executePendingTransactions flushes the removal so the same instance can be shown again
        // under the same tag. Then the state is restored and it is shown again.
        FragmentManager fm = getSupportFragmentManager();
        TimePickerDialog timePickerDialog =
                (TimePickerDialog) fm.findFragmentByTag(DIALOG_TIME_PICKER);
        if (timePickerDialog != null) {
            Fragment.SavedState state = fm.saveFragmentInstanceState(timePickerDialog);
            timePickerDialog.dismiss();   // remove the dialog
            fm.executePendingTransactions();
            timePickerDialog.setInitialSavedState(state);
            timePickerDialog.show(fm, DIALOG_TIME_PICKER);
        }
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_new_outlet_pager_activity);
        Intent mIntent = getIntent();
        mIsRecoveryMode = mIntent.getBooleanExtra(EXTRA_RECOVERY_MODE, false);
        mOutletId = mIntent.getLongExtra(EXTRA_OUTLET_ID, -1);
        mIsStartedFromSupervisor = mIntent.getBooleanExtra(EXTRA_SUPERVISOR_MODE, false);

        int headerTitle;

        // Review mode applies when not recovering and editing is not allowed. The edit session,
        // image content and route binding are set up only on first creation outside recovery, so a
        // recreated activity or a recovered session keeps the data already staged.
        if (!mIsRecoveryMode && !isEditEnabled()) {
            headerTitle = R.string.pager_outlet_title_review;
        } else {
            headerTitle = R.string.pager_outlet_title_edit;
            if (!mIsRecoveryMode && savedInstanceState == null) {
                DbOutlet.startEditOutlet(mOutletId);
                DbContentFiles.initOutletImagesContent(String.valueOf(mOutletId));

                RouteBindingDataProvider.init(mOutletId);
            }
        }

        // isEditEnabled is false for -1, so the review title chosen above is replaced here by the
        // create title. A new id is allocated only when savedInstanceState is null; a recreated
        // activity reuses the saved id. Image content is initialized only when
        // savedInstanceState is null.
        if (mOutletId == -1) {
            headerTitle = R.string.pager_outlet_title_create;
            mIsCreate = true;
            if (savedInstanceState == null) {
                mOutletId = Counters.getNewOutletId();
                DbOutlet.createOutlet(mOutletId);
                DbContentFiles.initOutletImagesContent(String.valueOf(mOutletId));
            } else {
                mOutletId = savedInstanceState.getLong(STATE_OUTLET_ID, -1);
            }
        }
        // Loaded after mOutletId is final, so in create mode the outlet refers to the newly
        // allocated id.
        mOutlet = Outlet.getOutletNew(mOutletId);
        mActivityToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(mActivityToolbar);
        getSupportActionBar().setTitle(headerTitle);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        mActivityToolbar.setNavigationOnClickListener(v -> onBackPressed());

        mTabLayout = findViewById(R.id.outlet_tab_layout);
        mViewPager = findViewById(R.id.viewPagerMain);
        mViewPager.setOffscreenPageLimit(2);

        // The adapter creates and registers every page in its constructor, so the save loop can
        // reach fragments on tabs the user never opened.
        mPagerAdapter = new OutletPagerAdapter(getSupportFragmentManager(), this, mOutlet, mIsCreate, mIsStartedFromSupervisor);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // Yes undoes every staged change: the outlet edit, image content via the cancel SQL, temp
        // custom fields, coordinates and route binding. The screen then finishes without setting a
        // result.
        mSaveDialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    DbOutlet.cancelEdit(mOutletId);
                    cancelImagesContentChanges();
                    DbOutletCustFields.clearTempTableByOlId(mOutletId);
                    DbOutletCoordinates.cancelEditData();
                    RouteBindingDataProvider.cancel(mIsStartedFromSupervisor);
                    dialog.dismiss();
                    Logger.log(Event.EditCreateOutlet, Activity.Back);
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        };

        // Checked after the create override, so create mode keeps the confirmation; only review
        // mode skips it.
        if (headerTitle == R.string.pager_outlet_title_review) {
            mSaveEnabled = false;
        }

        Logger.log(Event.EditCreateOutlet, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.EditCreateOutlet, Activity.Open);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong(STATE_OUTLET_ID, mOutletId);
    }

    /**
     * Commits staged image changes by running every statement ContentController returns;
     * cancelImagesContentChanges below does the same with the cancel statements.
     */
    private void saveImageContentChanges() {
        DbContentFiles.ContentController contentController = new DbContentFiles.ContentController();
        for (String sql : contentController.getSQLtoSave(null)) {
            MainDbProvider.execSQL(sql);
        }
    }

    private void cancelImagesContentChanges() {
        DbContentFiles.ContentController contentController = new DbContentFiles.ContentController();
        for (String sql : contentController.getSQLtoCancel(null)) {
            MainDbProvider.execSQL(sql);
        }
    }

    /**
     * True when any of the bit values 2, 4, 8 or 0x10 is set in the edit mode and Mars mode is
     * off. For example, 0x10 gives true and 1 gives false. An outlet id of -1 always gives false.
     */
    private boolean isEditEnabled() {
        if (mOutletId != -1) {
            int editMode = DbOutlet.getOutletEditMode(mOutletId);
            return (((editMode & 2) > 0 ||
                    (editMode & 4) > 0 ||
                    (editMode & 8) > 0 ||
                    (editMode & 0x10) > 0) &&
                    // editing is not allowed in Mars mode
                    !Preferences.getObj().B_MARS_MODE.get());
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The save menu is inflated only when recovering, editable, or when the sync status is 9.
        // Otherwise saveMenuItem stays null, which clickSaveDialog checks.
        if (mIsRecoveryMode || isEditEnabled() || mOutlet.getSyncStatus() == 9) {
            getMenuInflater().inflate(R.menu.outlet_pager_menu, menu);
            saveMenuItem = menu.findItem(R.id.pager_save);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (item.getItemId() == R.id.pager_save) {
            // If the save button was pressed, the changes to the fields may not have been saved,
            // so we check in a loop if all fields are filled and then save them.
            if (isEditEnabled()) {
                // get(i) looks up by key, and keys are page positions. Only the photos page,
                // always last, is left unregistered, so while every earlier page was created the
                // keys run 0..size-1 and match the index.
                for (int i = 0; i < mPagerAdapter.getRegisteredFragments().size(); i++) {
                    // A fragment that fails validation makes the pager jump to its tab. After 1000
                    // ms its validateViews runs so the page marks its fields once shown, and the
                    // method returns without committing. Fragments before it have already saved
                    // their data. Valid fragments that are not ready to save are skipped.
                    if (mPagerAdapter.getRegisteredFragments().get(i).validateData()) {
                        BaseEditOutletFragment fragment = mPagerAdapter.getRegisteredFragments().get(i);
                        if (!fragment.isReadyToSave()) {
                            continue;
                        } else {
                            fragment.saveData();
                        }
                    } else {
                        final int position = i;
                        mViewPager.setCurrentItem(position);
                        mTabLayout.postDelayed(() -> mPagerAdapter.getRegisteredFragments().get(position).validateViews(), 1000);
                        return true;
                    }
                }
                // Commit order: custom fields to the primary table, the outlet, route bindings,
                // images, then coordinates. RESULT_OK is set before finish.
                DbOutletCustFields.updatePrimaryTable(mOutletId);
                mOutlet.finalSave();
                RouteBindingDataProvider.save(mIsStartedFromSupervisor);
                //images content changes
                saveImageContentChanges();
                DbOutletCoordinates.saveEditData();
                setResult(RESULT_OK, new Intent());
                Logger.log(Event.EditCreateOutlet, Activity.Save);
                finish();
                return true;
            } else {
                // Without edit rights, save acts like back.
                onBackPressed();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // When saving is possible, a non-cancelable confirmation is shown before discarding; in
        // review mode the screen closes directly.
        if (mSaveEnabled) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.c_msg_attention).setMessage(R.string.msg_cancel_outlet)
                    .setPositiveButton(R.string.label_yes, mSaveDialogClickListener)
                    .setNegativeButton(R.string.label_no, mSaveDialogClickListener)
                    .setCancelable(false)
                    .show();

        } else {
            Logger.log(Event.EditCreateOutlet, Activity.Back);
            finish();
        }
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    /**
     * Triggers save as if the menu item had been pressed. It does nothing when the save item was
     * never inflated.
     */
    public void clickSaveDialog() {
        if (saveMenuItem != null) {
            onOptionsItemSelected(saveMenuItem);
        }
    }
}
