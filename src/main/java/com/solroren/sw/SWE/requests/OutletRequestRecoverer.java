/*
 * Finds an unsaved outlet request in the main database and asks the user whether to resume it or
 * discard it. actionIfUnfinishedExists reads the first matching row and builds a RequestData from
 * its request id, outlet id and type id. It then shows a dialog. Continue reopens the request for
 * editing in RequestCreationActivity. Cancel discards the request through the DB helper for its
 * type, and then drops the questionnaire-response and content-file working sets.
 */
package com.solroren.sw.SWE.requests;

import android.content.Intent;
import android.database.Cursor;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequestCreateOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestEditOutlet;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.login.db.DbUnfinishedData;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

public class OutletRequestRecoverer {

    private OutletRequestRecoverer() {
        // NOP
    }

    /**
     * Returns true as soon as a row exists, before the user answers the non-blocking dialog.
     * Columns 0, 1 and 2 are taken as the request id, outlet id and type id. The cursor is closed
     * by try-with-resources.
     */
    public static boolean actionIfUnfinishedExists(FragmentActivity activity) {
        boolean hasUnfinishedRequest = false;
        try (Cursor cursor = MainDbProvider.query(DbRequests.getUnsavedRequestSql())) {
            if (cursor.moveToFirst()) {
                hasUnfinishedRequest = true;
                showUnfinishedRequestDialog(activity, new RequestData(cursor.getString(0),
                        cursor.getLong(1), cursor.getInt(2)));
            }
        }
        return hasUnfinishedRequest;
    }

    private static void showUnfinishedRequestDialog(FragmentActivity activity,
                                                    RequestData aRequestData)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(DbUnfinishedData.getRecoverMessage(activity));
        builder.setPositiveButton(R.string.label_continue, (dialog, which) -> {
            dialog.dismiss();

            Intent intent = new Intent(activity, RequestCreationActivity.class);
            // Uses the same extra keys as ProcessedRequestsListFragment, but passes false for view
            // mode so the request can be resumed.
            intent.putExtra("BUNDLE_KEY_REQUEST_ID", aRequestData.mRequestId);
            intent.putExtra("BUNDLE_KEY_REQUEST_TYPE", aRequestData.mRequestTypeId);
            intent.putExtra("BUNDLE_KEY_OUTLET_ID", aRequestData.mOutletId);
            intent.putExtra("BUNDLE_KEY_VIEW_MODE", false);
            activity.startActivity(intent);
        });
        builder.setNegativeButton(R.string.label_cancel, (dialog, which) -> {
            // An unknown type id maps to OutletCreation through getEntryById, so the creation
            // request is the one cancelled.
            ERequestType oRequestType = ERequestType.getEntryById(aRequestData.mRequestTypeId);
            switch (oRequestType) {
                case OutletCreation:
                    DbRequestCreateOutlet.cancelRequest();
                    break;
                case OutletEdit:
                    DbRequestEditOutlet.cancelRequest();
                    break;
                case OutletDelete:
                    DbRequestDeleteOutlet.cancelRequest();
                    break;
            }

            // Runs after the type-specific cancel for every request kind.
            DbQResponses.deleteWorkingSet();
            DbContentFiles.cancelWorkingSet();
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Holds the values read from the unsaved-request row until a dialog button uses them.
     */
    private static class RequestData {
        public String mRequestId;
        public long mOutletId;
        public int mRequestTypeId;

        public RequestData (String aRequestId, long aOutletId, int aRequestTypeId) {
            this.mRequestId = aRequestId;
            this.mOutletId = aOutletId;
            this.mRequestTypeId = aRequestTypeId;
        }
    }
}
