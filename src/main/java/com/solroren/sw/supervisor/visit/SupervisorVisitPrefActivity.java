/*
 * Hosts SupervisorVisitPrefFragment full screen and makes leaving go through a confirmation about
 * unsaved data. Confirming shows a progress dialog and runs CancelEventTask. The activity's result
 * starts as RESULT_CANCELED. Whether the dialog is up is saved with the instance state and read
 * back, and onResume shows it whenever that flag is set.
 */
package com.solroren.sw.supervisor.visit;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.supervisor.calendar.event.execute.CancelEventTask;

public class SupervisorVisitPrefActivity extends ToolbarActivity implements DialogInterface.OnDismissListener, DialogInterface.OnClickListener {

    private Dialog mAlertDialog;
    public static final String EXTRAS_EVENT_ID = "EXTRAS_EVENT_ID";
    public static final String EXTRAS_SESSION = "EXTRAS_SESSION";
    public static final String EXTRAS_ITEM_ID = "EXTRAS_ITEM_ID";
    public static final String EXTRAS_ITEM_TYPE = "ETRAS_ITEM_TYPE";
    public static final String EXTRA_DIALOG_VISIBLE = "EXTRA_DIALOG_VISIBLE";

    /**
     * Set when showAlertDialog runs and cleared by onDismiss; saved in onSaveInstanceState and
     * checked in onResume.
     */
    private boolean mIsDialogVisible;

    @Override
    protected int getDrawerState(Bundle state) {
        return  1;
    }

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();

        setResult(RESULT_CANCELED);

        // Throws if the launching intent carries no extras, since getExtras is dereferenced
        // directly.
        String eventId = getIntent().getExtras().getString(EXTRAS_EVENT_ID);
        String session = getIntent().getExtras().getString(EXTRAS_SESSION);

        if (savedInstanceState != null) {
            mIsDialogVisible = savedInstanceState.getBoolean(EXTRA_DIALOG_VISIBLE, false);
        }

        // A fragment is created only when the frame has none, so recreation reuses the restored
        // fragment instead of adding a second one.
        Fragment visitFragment = getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout);
        if (visitFragment == null) {
            visitFragment = SupervisorVisitPrefFragment.getInstance(eventId, session,
                    getIntent().getExtras().getString(EXTRAS_ITEM_ID),
                    getIntent().getExtras().getInt(EXTRAS_ITEM_TYPE));
            getSupportFragmentManager().beginTransaction().replace(R.id.activity_frame_layout, visitFragment, "SupervisorVisitPrefFragmentTag")
                    .commit();
        }
    }

    @Override
    protected boolean onBackPress() {
        // Every back press opens the unsaved-data confirmation instead of leaving here.
        showAlertDialog();
        return false;
    }

    @Override
    public Integer getActivityNameId() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mIsDialogVisible)
            showAlertDialog();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Drops the reference after dismissing so no dialog is kept across the pause.
        if (mIsDialogVisible && mAlertDialog != null) {
            mAlertDialog.setOnDismissListener(null);
            mAlertDialog.dismiss();
            mAlertDialog = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button reaches here, because the negative button has no listener. The
        // progress dialog is handed to the task.
        ProgressDialog progress = Utils.getProgressDialog(this);
        progress.show();

        Logger.log(Event.SupervisorVisitFormParams, Activity.Back);

        CancelEventTask cancelVisitTask = new CancelEventTask(this, progress);
        cancelVisitTask.execute();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putBoolean(EXTRA_DIALOG_VISIBLE, mIsDialogVisible);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mIsDialogVisible = false;
    }

    private void showAlertDialog() {

        // A new dialog is built on each call, with this activity as both its OK handler and its
        // dismiss listener.
        mAlertDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.svm_msg_has_unsaved_data)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setNegativeButton(android.R.string.no, null)
                .setPositiveButton(R.string.button_ok, this)
                .create();

        mAlertDialog.setOnDismissListener(this);
        mAlertDialog.setCanceledOnTouchOutside(false);
        mAlertDialog.show();

        mIsDialogVisible = true;
    }

}
