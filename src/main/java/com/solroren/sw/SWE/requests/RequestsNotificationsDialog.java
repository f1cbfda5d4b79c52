/*
 * Shows a blocking dialog listing request notifications and marks them viewed when the user
 * confirms. The list is read from DbRequests each time the dialog is built. Because the dialog
 * cannot be cancelled, the positive button is the only way out, and it always runs
 * DbRequests.setRequestsViewed before dismissing.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.adapter.RequestsNotificationsDialogListAdapter;
import com.solroren.sw.SWE.requests.db.DbRequests;

public class RequestsNotificationsDialog extends DialogFragment
{
    public static RequestsNotificationsDialog newInstance() {
        RequestsNotificationsDialog dialog = new RequestsNotificationsDialog();
        // Back presses and outside touches do not close the dialog, so the viewed flag is set only
        // through the positive button.
        dialog.setCancelable(false);
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        DbRequests.DbRequestsNotificationsListCmd dbRequestsNotificationsListCmd = DbRequests.createRequestsNotificationsList();
        RequestsNotificationsDialogListAdapter requestsNotificationsAdapter = new RequestsNotificationsDialogListAdapter(getActivity(),
                dbRequestsNotificationsListCmd.getItems());
        ListView listView = new ListView(getActivity());
        listView.setAdapter(requestsNotificationsAdapter);
        // Makes the list fill the content area passed to setView.
        listView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.label_requests_notification_dialog)
                .setView(listView)
                .setPositiveButton(R.string.label_yes, (dialogInterface, i) ->
                {
                    DbRequests.setRequestsViewed();
                    dialogInterface.dismiss();
                }).create();
    }
}
