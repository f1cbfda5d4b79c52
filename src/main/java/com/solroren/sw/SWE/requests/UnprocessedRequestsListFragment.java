/*
 * Shows the list of outlet requests loaded by DbRequests.createRequestsList(false) and lets the
 * user view, edit or delete each one. A tap on a row opens RequestCreationActivity read-only. The
 * row's more button opens a popup: edit opens the same form for a result, and delete shows
 * ConfirmDeleteDialog. The list command created in onCreate is kept and queried again by
 * refreshList. That runs after a RESULT_OK edit, or after the dialog deletes the request row, its
 * questionnaire responses and its content files. The dialog reaches this fragment through its
 * target fragment.
 */
package com.solroren.sw.SWE.requests;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.mainDb.SWE.requests.RequestsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.requests.adapter.RequestsListAdapter;
import com.solroren.sw.SWE.requests.creation_form.RequestCreationActivity;
import com.solroren.sw.SWE.requests.db.DbRequestCreateOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestEditOutlet;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.questionnaire.db.DbQResponses;

public class UnprocessedRequestsListFragment extends SWFragment implements RequestsListAdapter.OnMoreButtonSelectedListener {
    /**
     * Popup menu item ids; the menu listener in onMoreButtonSelected switches on them.
     */
    private static final int ITEM_EDIT = 0;
    private static final int ITEM_DELETE = 1;
    /**
     * Request code for the edit form; onActivityResult refreshes the list only for this code
     * together with RESULT_OK.
     */
    private static final int ADD_REQUEST_ACTIVITY = 100;

    /**
     * Kept after onCreate so refreshList can run the same query again and hand fresh items to the
     * adapter.
     */
    private DbRequests.DbRequestsListCmd mRequestsListCmd;
    private RequestsListAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment instance, before any view exists, so the adapter outlives view
        // recreation and onCreateView only has to rewire it.
        mRequestsListCmd = DbRequests.createRequestsList(false);
        mAdapter = new RequestsListAdapter(getActivity(), mRequestsListCmd.getItems(), false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_requests_list_pager, null);
        ListViewEmpty listView = (ListViewEmpty) view.findViewById(R.id.frg_requests_list_pager_listview);
        // The fragment itself receives more-button clicks, which lead to onMoreButtonSelected.
        mAdapter.setOnMoreButtonSelectedListener(this);
        listView.setAdapter(mAdapter);

        // A plain tap opens the form in view mode and asks for no result, so the list is not
        // refreshed when the form closes.
        listView.setOnItemClickListener((parent, v, position, id) -> {
            Logger.log(Event.UnsynchRequestsListEditOutlet, Activity.Click);
            RequestsModel request = mAdapter.getItem(position);
            startActivity(getRequestFormIntent(request, true));
        });

        return view;
    }

    /**
     * Logs the open event when the page is marked visible, which
     * RequestsListPagerAdapter.setPrimaryItem does for the current page.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.UnsynchRequestsListEditOutlet, Activity.Open);
        }
    }

    /**
     * Re-runs the stored list query and replaces the adapter items; does nothing if called before
     * onCreate has created the command.
     */
    public void refreshList() {
        if (mRequestsListCmd != null) {
            mAdapter.setItems(mRequestsListCmd.getItems());
        }
    }

    @Override
    public void onMoreButtonSelected(int position, View view) {
        // The request is read once here and captured by the menu listener, so the chosen action
        // applies to the row the menu was opened for.
        RequestsModel request = mAdapter.getItem(position);

        PopupMenu popup = new PopupMenu(getActivity(), view);
        Menu menu = popup.getMenu();
        menu.add(0, ITEM_EDIT, 0, R.string.svm_edit_label);
        menu.add(0, ITEM_DELETE, 0, R.string.label_delete);

        popup.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case ITEM_EDIT:
                    // Edit opens the form with view mode false and waits for a result, so
                    // onActivityResult can refresh the list after a RESULT_OK.
                    startActivityForResult(getRequestFormIntent(request, false), ADD_REQUEST_ACTIVITY);
                    break;
                case ITEM_DELETE:
                    ConfirmDeleteDialog dialog
                            = ConfirmDeleteDialog.newInstance(request.mRequestId, request.mRequestTypeId);
                    // Setting the target lets the dialog call refreshList on this fragment after
                    // it deletes the request.
                    dialog.setTargetFragment(this, 0);
                    dialog.show(getFragmentManager(), "confirm_delete_request");
                    break;
            }
            return true;
        });
        popup.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case ADD_REQUEST_ACTIVITY:
                // Any other result code, such as a cancelled form, leaves the list as it is.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    refreshList();
                }
                break;
        }
    }

    @Override
    public Integer getFragmentName() {
        // The same title string the pager uses for this page.
        return R.string.label_unprocessed_requests;
    }

    /**
     * Puts the request id, request type id and outlet id under fixed string keys; viewMode true
     * opens the form read-only and false opens it for editing.
     */
    private Intent getRequestFormIntent(RequestsModel request, boolean viewMode) {
        Intent i = new Intent(getActivity(), RequestCreationActivity.class);
        i.putExtra("BUNDLE_KEY_REQUEST_ID", request.mRequestId);
        i.putExtra("BUNDLE_KEY_REQUEST_TYPE", request.mRequestTypeId);
        i.putExtra("BUNDLE_KEY_OUTLET_ID", request.mOutletId);
        i.putExtra("BUNDLE_KEY_VIEW_MODE", viewMode);
        return i;
    }

    /**
     * Asks for confirmation and then deletes one request. Only the id and the numeric type are
     * stored in the arguments Bundle, so both are restored if the fragment manager recreates the
     * dialog.
     */
    public static final class ConfirmDeleteDialog extends DialogFragment {
        private static final String REQUEST_ID = "requestId";
        private static final String REQUEST_TYPE = "requestType";

        private String mRequestId;
        private ERequestType mRequestType;

        public static ConfirmDeleteDialog newInstance(String requestId, int type) {
            ConfirmDeleteDialog res = new ConfirmDeleteDialog();

            Bundle args = new Bundle();
            args.putString(REQUEST_ID, requestId);
            args.putInt(REQUEST_TYPE, type);
            res.setArguments(args);

            return res;
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            mRequestId = getArguments().getString(REQUEST_ID);
            // The numeric type is mapped back to ERequestType here; both switches in the delete
            // handler depend on this value.
            mRequestType = ERequestType.getEntryById(getArguments().getInt(REQUEST_TYPE));
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.label_request_delete)
                    .setPositiveButton(R.string.label_yes, (dialogInterface, i) -> {

                        // Deletes the request row from the table that matches its type; a type
                        // outside these three cases skips this step.
                        switch (mRequestType) {
                            case OutletCreation:
                                DbRequestCreateOutlet.deleteRequest(mRequestId);
                                break;
                            case OutletEdit:
                                DbRequestEditOutlet.deleteRequest(mRequestId);
                                break;
                            case OutletDelete:
                                DbRequestDeleteOutlet.deleteRequest(mRequestId);
                                break;
                        }

                        // Questionnaire responses and content files linked to the request id are
                        // removed whatever the type is.
                        DbQResponses.deleteOutletRequestResponses(mRequestId);

                        // Stays 0 when the type matches none of the cases, and that 0 is still
                        // passed to the content delete.
                        int contentType = 0;
                        switch (mRequestType) {
                            case OutletCreation:
                                contentType = ContentTypes.ApplicationOutletCreate.getValue();
                                break;
                            case OutletEdit:
                                contentType = ContentTypes.ApplicationOutletEdit.getValue();
                                break;
                            case OutletDelete:
                                contentType = ContentTypes.ApplicationOutletDeActivation.getValue();
                                break;
                        }
                        DbContentFiles.deleteOutletRequestContent(contentType, mRequestId);

                        // The list refreshes only while the target fragment is set, so the deleted
                        // row disappears right away.
                        if (getTargetFragment() != null) {
                            ((UnprocessedRequestsListFragment) getTargetFragment()).refreshList();
                        }

                    })
                    .setNegativeButton(R.string.label_cancel, (dialogInterface, i)
                            -> dialogInterface.dismiss())
                    .setCancelable(true)
                    .create();
        }
    }
}
