/*
 * Hosts the list of repair requests to confirm (RequestRepairsListFragment), started from the
 * main board's "Request repair" item and from the reminder dialog. Status changes stay in the
 * edit tables until the screen is left: Done saves them, Back asks whether to save or drop them.
 */
package com.solroren.sw.supervisor.requests.repairs.confirmation;

import android.app.Activity;
import android.os.Bundle;

import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.supervisor.requests.relocation.listeners.OnDoneClickListener;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

public class RequestRepairsList extends ToolbarActivity implements OnDoneClickListener,
        ConfirmationDialogFragment.OnSaveStatusListener, ConfirmationDialogFragment.OnCancelStatusListener {
    private static final String CONFIRMATION_DIALOG_FRAGMENT = "CONFIRMATION_DIALOG_FRAGMENT";

    @Override
    protected void onCreateActivity(Bundle savedInstanceState) {
        getSupportActionBar().hide();
        hideInetAvailabilityView();
        if (getSupportFragmentManager().findFragmentById(R.id.activity_frame_layout) == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.activity_frame_layout, new RequestRepairsListFragment())
                    .commit();
        }

        // A dialog restored after recreation has lost its listeners.
        ConfirmationDialogFragment dialog = (ConfirmationDialogFragment) getSupportFragmentManager().findFragmentByTag(CONFIRMATION_DIALOG_FRAGMENT);
        if (dialog != null) {
            dialog.setOnSaveListener(this);
            dialog.setOnCancelStatusListener(this);
        }
    }

    @Override
    protected boolean onBackPress() {
        if (DbRequestRepairs.isUnfinishedRequestRepairs()) {
            ConfirmationDialogFragment dialog = ConfirmationDialogFragment.newInstance();
            dialog.setOnSaveListener(this);
            dialog.setOnCancelStatusListener(this);
            dialog.show(getSupportFragmentManager(), CONFIRMATION_DIALOG_FRAGMENT);
            return false;
        }
        return super.onBackPress();
    }

    @Override
    public void onDoneClick() {
        if (DbRequestRepairs.isUnfinishedRequestRepairs()) {
            saveChanges();
        }
        finish();
    }

    @Override
    public void saveChanges() {
        DbRequestRepairs.saveRequests();
        setResult(Activity.RESULT_OK);
    }

    @Override
    public void cancelChanges() {
        DbRequestRepairs.cancelRequestRepairs();
        setResult(Activity.RESULT_OK);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_pos_request_repair;
    }

    @Override
    protected int getDrawerState(Bundle savedInstanceState) {
        return 2;
    }
}
