/*
 * Lists relocation requests of one type (install, deinstall or movement) for an outlet and POS,
 * with its parameters read from the hosting activity's intent extras. onCreate reads those extras,
 * onCreateView builds the header and add button for the type, and onActivityCreated picks the
 * type's list SQL. That SQL is kept in mSql and reused to reload the adapter on resume and after a
 * delete. Clicking a row opens a popup to view, edit or delete the request. Add, view and edit
 * each swap in a type-specific request fragment on the back stack. Delete asks for confirmation,
 * and the pending request id survives recreation through saved state.
 */
package com.solroren.sw.general.pos.requests;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.pos.requests.PosRequestListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.pos.db.DbPosRepairs;
import com.solroren.sw.general.pos.requests.adapters.PosRelocationRequestAdapter;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForDeinstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForInstall;
import com.solroren.sw.general.pos.requests.db.DbPosRequestForMovement;
import com.solroren.sw.general.pos.requests.db.DbPosRequestList;

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;

public class PosRelocationListFragment extends ToolbarFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    private static final String BUNDLE_KEY_DELETE_REQUEST_ID = "BUNDLE_KEY_DELETE_REQUEST_ID";

    private int mTitleId;
    private ListViewEmpty mListView;
    private FloatingActionButton mAddButton;
    private PosRelocationRequestAdapter mAdapter;
    /**
     * Overwritten in onCreate. Bundle.getInt returns 0 for a missing key, which equals
     * REQUEST_INSTALL.
     */
    private int mRequestType = -1;
    private long mOutletId;
    private boolean mIsReviewMode;
    private int mPosId;
    /**
     * List query for the current type, built once in onActivityCreated and reused by every reload.
     */
    private String mSql;
    /**
     * Inflated on the first row click and reused for later clicks.
     */
    private PopupWindow mPosContextMenu;
    /**
     * Non-empty only while a delete confirmation is open. Both dialog buttons clear it, and
     * onSaveInstanceState saves it so the dialog can be reopened.
     */
    private String mDeleteRequestId;
    private String mPosName;
    private String mSerialNumber;
    private String mOutletName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // Parameters come from the activity's intent rather than from fragment arguments.
        Bundle bundle = getActivity().getIntent().getExtras();
        mRequestType = bundle.getInt(PosRelocationRequestActivity.REQUEST_TYPE);
        mOutletId = bundle.getLong(PosRelocationRequestActivity.OUTLET_ID);
        mIsReviewMode = bundle.getBoolean(PosRelocationRequestActivity.REVIEW_MODE);
        mPosId = bundle.getInt(PosRelocationRequestActivity.POS_ID);
        mPosName = bundle.getString(PosRelocationRequestActivity.POS_NAME);
        mSerialNumber = bundle.getString(PosRelocationRequestActivity.POS_SERIAL_NUMBER);
        // Looked up once here. Only the install header shows it.
        mOutletName = DbPosRequestList.getOlName(mOutletId);
        Logger.log(Event.PosRelocationList, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosRelocationList, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedState) {
        View view = inflater.inflate(R.layout.frg_pos_relocation, null);
        mTitleId = 0;
        // Install shows the outlet name and hides the POS header. Deinstall and movement show the
        // POS header with name and serial number instead. Any other type leaves the layout as
        // inflated and keeps title id 0.
        switch (mRequestType) {
            case PosRelocationRequestActivity.REQUEST_INSTALL:
                mTitleId = R.string.label_pos_request_install;
                ((TextView) view.findViewById(R.id.frg_pos_relocation_outlet_name)).setText(mOutletName);
                view.findViewById(R.id.frg_pos_relocation_header_pos).setVisibility(View.GONE);
                break;
            case PosRelocationRequestActivity.REQUEST_DEINSTALL:
            case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                // One case serves two types, so the title is chosen by comparing the type again.
                mTitleId = mRequestType == PosRelocationRequestActivity.REQUEST_DEINSTALL ? R.string.label_pos_request_uninstall : R.string.label_pos_request_movement;
                view.findViewById(R.id.frg_pos_relocation_header_pos).setVisibility(View.VISIBLE);
                view.findViewById(R.id.frg_pos_relocation_outlet_name).setVisibility(View.GONE);
                ((TextView) view.findViewById(R.id.frg_pos_relocation_equipment_name)).setText(mPosName);
                ((TextView) view.findViewById(R.id.frg_pos_relocation_serial_no)).setText(mSerialNumber);
        }
        mFragmentToolbar.setTitle(mTitleId);
        mListView = view.findViewById(R.id.frg_pos_relocation_list);

        mAddButton = view.findViewById(R.id.frg_pos_relocation_add_btn);
        // While an actual repair request exists for this outlet and POS, the add button is
        // disabled and hidden. Review mode also hides it.
        boolean isRepairInActual = DbPosRepairs.isActualRepairRequest(mOutletId, mPosId);
        mAddButton.setEnabled(!isRepairInActual);
        mAddButton.setVisibility(isRepairInActual || mIsReviewMode ? View.GONE : View.VISIBLE);
        mAddButton.setOnClickListener(this);
        mListView.setOnItemClickListener(this);

        // The view was inflated without a parent, so it is added to the container by hand.
        container.addView(view);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mSql = null;
        switch (mRequestType) {
            case PosRelocationRequestActivity.REQUEST_INSTALL:
                mSql = DbPosRequestList.createRequestForInstallList(mOutletId);
                break;
            case PosRelocationRequestActivity.REQUEST_DEINSTALL:
                mSql = DbPosRequestList.createRequestForDeinstallList(mPosId, mOutletId);
                break;
            case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                mSql = DbPosRequestList.createRequestForMovementList(mPosId, mOutletId);
                break;
        }

        // An adapter exists only for the three known types. For any other type mSql stays null.
        if (mSql != null) {
            mAdapter = new PosRelocationRequestAdapter(getActivity(), DbPosRequestList.getPosRequestList(mSql), mRequestType);
            mListView.setAdapter(mAdapter);
        }

        // Reopens a delete confirmation that was pending before recreation. This runs after the
        // adapter is set, so confirming can reload the list.
        if (savedInstanceState != null && !TextUtils.isEmpty(savedInstanceState.getString(BUNDLE_KEY_DELETE_REQUEST_ID))) {
            showDeleteRequestDialog(savedInstanceState.getString(BUNDLE_KEY_DELETE_REQUEST_ID));
        }
    }

    @Override
    protected View getFABView() {
        return mAddButton;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads with the same SQL so that requests added or edited in a pushed request fragment
        // show up after returning from the back stack.
        mAdapter.setItems(DbPosRequestList.getPosRequestList(mSql));
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        // The key is written only while a confirmation is pending, so a restored bundle without it
        // opens no dialog.
        if (!TextUtils.isEmpty(mDeleteRequestId)) {
            outState.putString(BUNDLE_KEY_DELETE_REQUEST_ID, mDeleteRequestId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View view) {
        // The add button opens an empty request in edit mode: no model, editMode true.
        loadRequestFragment(null, true);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        PosRequestListModel requestModel = mAdapter.getItem(position);
        // The popup is built once, but its click listeners are rebound on every row click because
        // the lambdas capture the row's requestModel.
        if (mPosContextMenu == null) {
            @SuppressLint("InflateParams")
            View menu = LayoutInflater.from(getActivity()).inflate(R.layout.frg_pos_request_context_menu, null);
            // The fourth argument makes the popup focusable. The background drawable is set right
            // after construction.
            mPosContextMenu = new PopupWindow(menu, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            mPosContextMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));
        }
        View menuView = mPosContextMenu.getContentView();
        menuView.findViewById(R.id.menu_pos_relocation_request_view).setOnClickListener(v -> {
            mPosContextMenu.dismiss();
            loadRequestFragment(requestModel, false);
        });
        menuView.findViewById(R.id.menu_pos_relocation_request_edit).setOnClickListener(v -> {
            mPosContextMenu.dismiss();
            loadRequestFragment(requestModel, true);
        });
        menuView.findViewById(R.id.menu_pos_relocation_request_delete).setOnClickListener(v -> {
            mPosContextMenu.dismiss();
            showDeleteRequestDialog(requestModel.requestId);
        });
        // Edit and delete are disabled when the request can't be edited. View always stays
        // enabled.
        menuView.findViewById(R.id.menu_pos_relocation_request_edit).setEnabled(requestModel.canEdit);
        menuView.findViewById(R.id.menu_pos_relocation_request_delete).setEnabled(requestModel.canEdit);

        // getLocationOnScreen fills pos with the screen x and y of the row's menu icon, and the
        // popup is shown at that point with Gravity.TOP.
        int[] pos = {0, 0};
        view.findViewById(R.id.item_pos_relocation_request_row_menu).getLocationOnScreen(pos);
        mPosContextMenu.showAtLocation((View) view
                        .findViewById(R.id.item_pos_relocation_request_row_menu),
                Gravity.TOP, pos[0], pos[1]);
    }

    @Override
    public Integer getFragmentNameId() {
        return mTitleId;
    }

    /**
     * Each target fragment receives !editMode, so view passes true and edit or add pass false. The
     * request id is null when adding. Each transaction is put on the back stack, so back returns
     * here and onResume reloads the list.
     */
    private void loadRequestFragment(PosRequestListModel requestModel, boolean editMode) {
        Logger.log(Event.PosRelocationList, Activity.Click);
        switch (mRequestType) {
            case PosRelocationRequestActivity.REQUEST_INSTALL:
                getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.activity_frame_layout, PosRequestInstallFragment.newInstance(mOutletId, requestModel == null ? null : requestModel.requestId, !editMode))
                .addToBackStack(null)
                .commit();
                break;
            case PosRelocationRequestActivity.REQUEST_DEINSTALL:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_frame_layout,
                                PosRequestUninstallFragment.newInstance(
                                        mOutletId,
                                        requestModel == null ? null : requestModel.requestId,
                                        mPosId,
                                        mPosName,
                                        !editMode))
                        .addToBackStack(null)
                        .commit();
                break;
            case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_frame_layout,
                                PosRequestMoveFragment.newInstance(
                                        mOutletId,
                                        requestModel == null ? null : requestModel.requestId,
                                        mPosId,
                                        mPosName,
                                        !editMode))
                        .addToBackStack(null)
                        .commit();
                break;
        }
    }

    /**
     * The id is stored before the dialog appears, so a recreation while the dialog is open can
     * restore it. OK deletes through the type's DB class and then reloads the list with mSql.
     */
    private void showDeleteRequestDialog(String requestId) {
        mDeleteRequestId = requestId;
        AlertDialog.Builder instalationDialog = new AlertDialog.Builder(getActivity());
        instalationDialog.setMessage(Html.fromHtml(getString(R.string.msg_pos_request_relocation_delete)));
        instalationDialog.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            switch (mRequestType) {
                case PosRelocationRequestActivity.REQUEST_INSTALL:
                    DbPosRequestForInstall.delete(mDeleteRequestId);
                    break;
                case PosRelocationRequestActivity.REQUEST_DEINSTALL:
                    DbPosRequestForDeinstall.delete(mDeleteRequestId);
                    break;
                case PosRelocationRequestActivity.REQUEST_MOVEMENT:
                    DbPosRequestForMovement.delete(mDeleteRequestId);
                    break;
            }
            // Cleared before reloading, so a later save no longer reopens the dialog.
            mDeleteRequestId = null;
            dialog.dismiss();
            mAdapter.setItems(DbPosRequestList.getPosRequestList(mSql));
        });
        instalationDialog.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            mDeleteRequestId = null;
            dialog.dismiss();
        });
        instalationDialog.setOnCancelListener(dialog -> mDeleteRequestId = null);
        instalationDialog.show();
    }
}
