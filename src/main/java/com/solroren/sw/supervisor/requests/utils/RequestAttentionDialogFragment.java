/*
 * Shows an attention dialog about unfinished data for one of four work types, picked by an integer
 * code passed through newInstance. Continue maps the code to an activity intent, with extras that
 * reload the unsaved record where needed, and starts it for a result under that same code. Cancel
 * calls the cancel methods of the stores tied to that code to drop the leftover data. The message
 * text comes from DbUnfinishedData.
 */
package com.solroren.sw.supervisor.requests.utils;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.CreateRequestActivity;
import com.solroren.sw.SWE.van_selling.db.DbRequests;
import com.solroren.sw.general.outlets_task.edit.DbOutletTaskTemplate;
import com.solroren.sw.general.outlets_task.edit.OutletTaskActivity;
import com.solroren.sw.general.outlets_task.edit.requisite.db.DbOutletTaskRequisite;
import com.solroren.sw.general.outlets_task.edit.subjects.DbSubjects;
import com.solroren.sw.general.outlets_task.edit.user_types.db.DbOutletTaskUserTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.supervisor.requests.relocation.RelocationActivity;
import com.solroren.sw.supervisor.requests.relocation.db.DbRequestRelocation;
import com.solroren.sw.supervisor.requests.repairs.confirmation.RequestRepairsList;
import com.solroren.sw.supervisor.requests.repairs.confirmation.db.DbRequestRepairs;

public class RequestAttentionDialogFragment extends DialogFragment {

    /**
     * Each instance reads its own code from its fragment arguments.
     */
    public static RequestAttentionDialogFragment newInstance(int requestCode) {
        RequestAttentionDialogFragment fragment = new RequestAttentionDialogFragment();
        Bundle args = new Bundle();
        // Kept in the fragment arguments rather than a field because the framework restores
        // arguments when it recreates the fragment, for example after rotation.
        args.putInt("KEY_REQUEST_CODE", requestCode);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // Arguments are set only by newInstance, so the fragment has to be created through it.
        final int requestCode = getArguments().getInt("KEY_REQUEST_CODE");
        return new AlertDialog.Builder(getContext(), R.style._AlertDialogTheme)
                .setTitle(getResources().getString(R.string.c_msg_attention))
                .setIcon(R.drawable.ic_dialog_alert)
                .setMessage(DbUnfinishedData.getRecoverMessage(getContext()))
                .setPositiveButton(R.string.label_continue, (dialog, which) -> {
                    onOkDialog(requestCode);
                    dialog.dismiss();
                })
                .setNegativeButton(R.string.label_cancel, (dialog, which) -> {
                    onCancelDialog(requestCode);
                    dialog.dismiss();
                })
                .create();
    }

    private Intent getIntentForRequest(int requestCode) {
        Intent intent = null;
        // Codes 108, 101, 107 and 109 are the only ones handled; 101 and 107 open their screens
        // with no extras, while 108 and 109 first look up the unsaved record to reload.
        switch (requestCode) {
            case 108: {
                String taskId = DbOutletTaskTemplate.getUnsavedTaskId();
                intent = new Intent(getContext(), OutletTaskActivity.class);
                intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_MODE", 4);
                intent.putExtra("TAG_OUTLET_TASK_TEMPLATE_ID", taskId);
                // The save-to-main-table flag is whatever DbOutletTaskTemplate.isFromDictionary
                // reports for the same unsaved id.
                intent.putExtra("TAG_OUTLET_TASK_SAVE_TO_MAIN_TABLE", DbOutletTaskTemplate.isFromDictionary(taskId));
            } break;
            case 101:
                intent = new Intent(getContext(), RequestRepairsList.class);
                break;
            case 107:
                intent = new Intent(getContext(), RelocationActivity.class);
                break;
            case 109:
                String nId = DbRequests.getUnFinishedRequestId();
                intent = new Intent(getContext(), CreateRequestActivity.class);
                // The cast stores this extra as a short, so the receiving activity has to read it
                // with getShortExtra.
                intent.putExtra("KEY_TYPE", (short) 1);
                intent.putExtra("KEY_EDITABLE", true);
                // The unfinished request id is used only to load its prefs; just its request type
                // is passed on.
                intent.putExtra("KEY_REQUEST_TYPE", DbRequests.getPrefs(nId).requestType);
                break;
        }
        return intent;
    }

    private void onOkDialog(int requestCode) {
        Intent intent = getIntentForRequest(requestCode);
        // Reusing the dialog code as the activity request code routes the result back to this
        // fragment under the same number.
        startActivityForResult(intent, requestCode);
    }

    /**
     * Uses the same codes as getIntentForRequest; code 108 clears the template, requisite,
     * subject, user type and content file data together, and an unknown code discards nothing.
     */
    private void onCancelDialog(int requestCode) {
        switch (requestCode) {
            case 108:
                DbOutletTaskTemplate.cancel();
                DbOutletTaskRequisite.cancel();
                DbSubjects.cancel();
                DbOutletTaskUserTypes.cancel();
                DbContentFiles.cancelWorkingSet();
                break;
            case 101:
                DbRequestRepairs.cancelRequestRepairs();
                break;
            case 107:
                DbRequestRelocation.cancelRequest();
                break;
            case 109:
                DbRequests.cancelUnfinishedRequests();
                break;
        }
    }
}
