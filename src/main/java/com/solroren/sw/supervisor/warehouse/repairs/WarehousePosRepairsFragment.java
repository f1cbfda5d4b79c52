/*
 * Shows the equipment list of the current warehouse for a repair event and lets the user search,
 * sort and filter it, or attach and look up scan codes through a barcode capture screen. onCreate
 * resolves the warehouse id and opens an edit session before initList builds the adapter. Filter,
 * sort and search callbacks write into the shared ListStateHolder and then call updateList, which
 * asks the adapter to reload. A local broadcast carrying a POS id leads to a capture with request
 * code 0 that stores the scanned code on that POS. The toolbar QR item leads to
 * SCAN_QR_SEARCH_POS_REQUEST, which selects the matching row. Camera permission is checked before
 * either capture starts.
 */
package com.solroren.sw.supervisor.warehouse.repairs;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.corelib.function.Action0;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.filters.EquipmentFilterAdapter;
import com.solroren.sw.supervisor.inventorization.filters.EquipmentFilterModel;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;
import com.solroren.sw.supervisor.inventorization.widget.NotificationDialogFragment;
import com.solroren.sw.supervisor.warehouse.repairs.db.DbWarehousePosEquipment;

import java.util.ArrayList;
import java.util.HashSet;

public class WarehousePosRepairsFragment extends EventExecuteFragment {
    /**
     * Local broadcast action this fragment subscribes to while attached; the sender is expected to
     * put the target POS id in the "QR_ID" extra.
     */
    public static final String SCAN_QR_REQUEST = "scan_request_warehouse_repair";
    public static final String BUNDLE_WAREHOUSE_ID_KEY = "bundle_warehouse_id_key";
    private static final String BUNDLE_LIST_STATE_HOLDER_KEY = "list_state_holder_key";
    public static final String BUNDLE_SELECTED_LIST_POSITION = "bundle_selected_list_position";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    private static final String BUNDLE_CATEGORY_ID = "BUNDLE_CATEGORY_ID";
    /**
     * Kept distinct from request code 0, which onActivityResult uses for assigning a code, so the
     * two scan results are told apart.
     */
    private static final int SCAN_QR_SEARCH_POS_REQUEST = 34;
    /**
     * The two permission request ids tell onRequestPermissionsResult which capture to start once
     * access is granted: 1 for the assign scan and 2 for the search scan.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 1;
    private static final int CAMERA_PERMISSION_SEARCH_POS_REQUEST = 2;
    private WarehousePosAdapter mAdapter;
    private ListViewEmpty mList;
    private static final String FILTER_TAG = "WarehousePosRepairsFragment.FILTER_TAG";

    /**
     * Runs r at once when the camera is already granted; otherwise r is dropped and only requestId
     * survives, so the permission callback must rebuild the same action from that id.
     */
    private void requireCameraPermission(Runnable r, int requestId) {
        if (ContextCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(
                    new String[]{Manifest.permission.CAMERA},
                    requestId);
        } else {
            r.run();
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Maps each permission request id back to its capture request code; any other request code
        // is ignored.
        switch (requestCode) {
            case CAMERA_PERMISSION_REQUEST:
                checkRequestCameraGranted(grantResults, () ->
                        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0));
                break;
            case CAMERA_PERMISSION_SEARCH_POS_REQUEST:
                checkRequestCameraGranted(grantResults, () ->
                        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), SCAN_QR_SEARCH_POS_REQUEST));
                break;
        }
    }

    private void checkRequestCameraGranted(@NonNull int[] grantResults, Runnable r) {
        // An empty result array, as from an interrupted request, counts as a denial and shows the
        // error toast.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            r.run();
        } else {
            Toast.makeText(getContext(), R.string.warehouse_camera_permission_denied_error, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Read from the activity intent on both creation paths and never saved; it disables the QR
     * menu item and is passed to the adapter and the comment screen.
     */
    private boolean mIsReviewMode;

    /**
     * Search changes go through this DelayedAction wrapper instead of calling updateList directly,
     * so their reload timing follows DelayedAction; every other change reloads at once.
     */
    private final Action0 mUpdateListAction = ((Action0) new DelayedAction<>((Action0) () -> this.updateList()).getAction());

    private String mSessionId;
    private String mWarehouseId;

    /**
     * POS id from the last scan broadcast, or -1 when the extra is missing; it is saved with the
     * instance state so a scan result that arrives after recreation still targets the right POS.
     */
    private int mScanQrPosId;
    private ListStateHolder mListState;
    private int mSelectedPosition;
    /**
     * Read from DbInventorization only on first creation and carried through saved state
     * afterwards; it feeds both the initial equipment query and every adapter.update call.
     */
    private int mPosCategoryMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);

        // A fresh start reads the list state, category mode and warehouse from the intent and the
        // database, while a restore reads them from the bundle written by onSaveInstanceState.
        if (savedInstanceState == null) {
            mListState = new ListStateHolder();
            mIsReviewMode = this.getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
            mPosCategoryMode = DbInventorization.getPosCategoryMode();
            // In review mode the warehouse belongs to the session passed in the intent; otherwise
            // the current warehouse is used.
            if (mIsReviewMode) {
                mSessionId = this.getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
                mWarehouseId = DbInventorization.getCurrentWarehouseId(mSessionId);
            } else {
                mWarehouseId = DbInventorization.getCurrentWarehouseId();
            }
        } else {
            mListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE_HOLDER_KEY);
            // Review mode and session id are not saved in the bundle, so they are read again from
            // the intent.
            mIsReviewMode = this.getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
            if (mIsReviewMode) {
                mSessionId = this.getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
            }
            mWarehouseId = savedInstanceState.getString(BUNDLE_WAREHOUSE_ID_KEY);
            mScanQrPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_LIST_POSITION);
            mPosCategoryMode = savedInstanceState.getInt(BUNDLE_CATEGORY_ID);
        }

        // Runs on both paths and must come after mWarehouseId is assigned, so the edit session is
        // opened for the resolved warehouse.
        DbWarehousePosEquipment.initEditSession(mWarehouseId);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_LIST_STATE_HOLDER_KEY, mListState);
        outState.putString(BUNDLE_WAREHOUSE_ID_KEY, mWarehouseId);
        outState.putInt(BUNDLE_POS_ID, mScanQrPosId);
        outState.putInt(BUNDLE_SELECTED_LIST_POSITION, mSelectedPosition);
        outState.putInt(BUNDLE_CATEGORY_ID, mPosCategoryMode);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Inflated without a parent and then added to the container by hand.
        final View root = inflater.inflate(R.layout.frg_warehouse_pos_repairs, null);
        setHasOptionsMenu(true);
        mFragmentToolbar.setTitle(R.string.warehouse_repairs_event_title);
        container.addView(root);
        initList(root);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, the current query is stored in the arguments so
        // getLastSearchQuery can apply it again later.
        if (isVisibleToUser)
            Logger.log(Event.WarehousePosRepairs, Activity.Open);
        else if (mListState != null)
            getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchQuery);
    }

    @Override
    protected String getLastSearchQuery() {
        // Applies the stored query through onSearchChanged, which ignores null or unchanged
        // values, then sets the argument to an empty string, so a second call passes "" and
        // empties the query unless it is already empty.
        String lastSearchQuery = getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
        onSearchChanged(lastSearchQuery);
        getArguments().putString("BUNDLE_KEY_SEARCH_STRING", "");
        return mListState.mSearchQuery;
    }

    private void initList(View root) {
        mList = (ListViewEmpty) root.findViewById(R.id.frg_pos_equipment_listview);
        // The adapter shares mListState, so the search, sort and filter values written by the
        // callbacks below reach its queries when update runs.
        mAdapter = new WarehousePosAdapter(getContext(), DbWarehousePosEquipment.getEquipmentList(mWarehouseId, mPosCategoryMode), mWarehouseId, mIsReviewMode).setListStateHolder(mListState);
        mList.setOnItemClickListener((adapterView, view, pos, l) -> setSelectedListItemPosition(pos));
        mList.setAdapter(mAdapter);
        // Restores the row stored in the saved state; on a fresh start mSelectedPosition is 0.
        mAdapter.setSelection(mSelectedPosition);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem qrCodeItem = menu.add(Menu.NONE, R.id.equipment_menu_action_bar_qr_codes, 0, R.string.label_mk_pos_qr_code_hint).setIcon(R.drawable.ic_qr);
        // In review mode the item stays visible but disabled, so no scan can change codes.
        qrCodeItem.setEnabled(!mIsReviewMode);
        MenuItemCompat.setShowAsAction(qrCodeItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);

        // The report item is added only when a report is defined for this activity.
        if (DbReport.hasReportForActivity(EReportActivity.svm_POSRepairInWarehouse.getActValue())) {
            MenuItem reportItem = menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_report, 0,
                    R.string.svm_navigation_html_reports).setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(reportItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateToolbarMenu(menu, inflater);
        // Added after the base class items, with SHOW_AS_ACTION_NEVER, so the comment entry stays
        // in the overflow menu.
        MenuItem commentItem = menu.add(0, R.id.ab_activity_comment, 0, R.string.label_comment_comment);
        MenuItemCompat.setShowAsAction(commentItem, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.equipment_menu_action_bar_qr_codes: {
                // Search scan: its result selects a row instead of storing a code.
                requireCameraPermission(() ->
                        startActivityForResult(new Intent(getActivity(), CaptureActivity.class), SCAN_QR_SEARCH_POS_REQUEST), CAMERA_PERMISSION_SEARCH_POS_REQUEST);
                return true;
            }
            case R.id.ab_activity_comment: {
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            }
            case R.id.inventorization_menu_action_bar_report: {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_POSRepairInWarehouse.getValue());
                long outletId = DbSession.getOutletIdForCurrentSession();
                // Falls back to the outlet id from the intent when the session yields 0; for
                // example, a session outlet of 0 and an extra of 42 sends 42.
                outletId = outletId == 0 ? (getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0)) : outletId;
                intent.putExtra("BUNDLE_OUTLET_ID", outletId);
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_POSRepairInWarehouse.getActValue());
                getActivity().startActivity(intent);
                return true;
            }

            // Consumed with no action so the base class does not handle it.
            case R.id.ab_activity_standard_view: {
                return true;
            }
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Remembered before the permission check, because the capture result arrives later in
            // onActivityResult and reads this field.
            mScanQrPosId = intent.getIntExtra("QR_ID", -1);
            requireCameraPermission(() ->
                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0), CAMERA_PERMISSION_REQUEST);
        }
    };

    @Override
    public void onAttach(Context context) {
        // Registered here and unregistered in onDetach, so broadcasts reach the fragment only
        // while it is attached.
        super.onAttach(context);
        // Subscribe to message for other to scan QR code
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter(SCAN_QR_REQUEST));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregister the receiver
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Assign scan: the scanned code is stored on mScanQrPosId only when no POS in this
        // warehouse already has it; otherwise a toast reports the duplicate.
        if (requestCode == 0) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                String code = data.getStringExtra("SCAN_RESULT");

                //check if scan code for pos already exists
                if (DbInventorization.isScanCodeFound(code, mWarehouseId))
                    Toast.makeText(getContext(), R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
                else {
                    // Writes the code for the POS id taken from the broadcast, which is -1 if the
                    // broadcast carried no id.
                    DbLocalPos.setItemScanCode(mScanQrPosId, code);
                    // OnResume is called before this callback. So to update the list of POSMs we need to call update again
                    updateList();
                }

            }
        }

        // Search scan: a code unknown to the warehouse opens a notification dialog, while a known
        // code selects its row and scrolls to it.
        if (requestCode == SCAN_QR_SEARCH_POS_REQUEST) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                final String code = data.getStringExtra("SCAN_RESULT");
                if (DbWarehousePosEquipment.isScanCodePresent(code, mWarehouseId)) {
                    // When the adapter has no row with this code, the result is -1 and nothing is
                    // selected and no message is shown.
                    final int position = mAdapter.findPositionByScanCode(code);
                    if (position != -1) {
                        setSelectedListItemPosition(position);
                        /*will consume touch event*/
                        mList.clearFocus();
                        // Posted so the scroll runs after clearFocus has been processed.
                        mList.post(() -> mList.setSelection(position));
                    }
                } else {
                    NotificationDialogFragment.newInstance(getContext())
                            .setMessage(getString(R.string.warehouse_scan_code_not_found_error))
                            .show(getFragmentManager(), NotificationDialogFragment.class.getSimpleName());
                }
            }
        }
    }

    /**
     * Keeps the index in mSelectedPosition so it survives recreation, and marks it in the adapter.
     */
    private void setSelectedListItemPosition(int position) {
        mSelectedPosition = position;
        mAdapter.setSelection(position);
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        // Id 1000 carries a null sort string, which onSortChanged stores as the list state's sort;
        // the other entries pass an SQL ORDER BY fragment.
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_TYPE_ASC, R.string.label_mk_pos_sort_type_asc, "POSGroup_Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_TYPE_DESC, R.string.label_mk_pos_sort_type_desc, "POSGroup_Name COLLATE LOCALIZED DESC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_BRAND_ASC, R.string.label_mk_pos_sort_brand_asc, "POSBrand_Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_BRAND_DESC, R.string.label_mk_pos_sort_brand_desc, "POSBrand_Name COLLATE LOCALIZED DESC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_MODEL_ASC, R.string.label_mk_pos_sort_model_asc, "POSType_Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_MODEL_DESC, R.string.label_mk_pos_sort_model_desc, "POSType_Name COLLATE LOCALIZED DESC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_SERIAL_ASC, R.string.label_mk_pos_sort_serial_asc, "Serial_No COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_SERIAL_DESC, R.string.label_mk_pos_sort_serial_desc, "Serial_No COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        // Stores the model's sort string, null for the default entry, and then reloads.
        mListState.mSortString = sortModel.mSortStr;
        updateList();
    }

    public void updateList() {
        // Calls made before initList has built the adapter do nothing.
        if (mAdapter != null)
            mAdapter.update(mPosCategoryMode);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        final SparseArray<Filter> filterSparseArray = super.getFiltersList();
        // The filters are built only while the base class reports none, so repeated calls do not
        // rebuild them.
        if (!hasFilters()) {
            // Ids 1 (brands) and 0 (type and model) must match the cases in onFilterSelected.
            filterSparseArray.put(1, new Filter.FilterBuilder(Filter.Type.LIST, 1, FILTER_TAG)
                    .setFilterExtraData(new ListAdapter(this.getActivity(), DbInventorization.DbFilters.getBrands()))
                    .setFilterName(getString(R.string.label_pos_filter_brands))
                    .build());
            filterSparseArray.put(0, new Filter.FilterBuilder(Filter.Type.MULTILEVEL, 0, FILTER_TAG)
                    .setFilterExtraData(new EquipmentFilterAdapter(getActivity()))
                    .setFilterName(getString(R.string.label_pos_filter_type))
                    .build());
            addCheckRuleFilter(filterSparseArray, FILTER_TAG);
        }
        return filterSparseArray;
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Unlike resetFilters below, this path also reloads the list after clearing the state.
        mListState.reset();
        updateList();
    }

    @Override
    protected void resetFilters() {
        super.resetFilters();
        mListState.reset();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            // equipment type / model filter
            case 0:
                // A null filter value means the filter was cleared; -1 is then stored for both
                // type and model.
                EquipmentFilterModel mdl = filter.getFilterValue() == null ? null : (EquipmentFilterModel) filter.getFilterValue();
                mListState.mTypeId = (mdl == null ? -1 : mdl.mTypeId);
                mListState.mModelId = (mdl == null ? -1 : mdl.mModelId);
                break;
            // brands filter
            case 1:
                // A cleared brand filter also stores -1.
                mListState.mBrandId = filter.getFilterValue() == null ? -1 : ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                break;

            // check rules filter
            case FILTER_RULES_ID:
                // Joins the filter expressions of the selected checks with trailing spaces; for
                // example, checks 3 and 5 give "expr3 expr5 ", and a null set gives an empty
                // string.
                HashSet<Integer> selectedChecks = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder selected = new StringBuilder();
                if (selectedChecks != null) {
                    for (int checkId : selectedChecks) {
                        selected.append(mCheckRuleFilterList.get(checkId).filterExpression).append(" ");
                    }
                }
                mListState.mRulesFilterExpression = selected.toString();
                break;
            default:
                break;
        }
        // Reached for every filter id, including unknown ones, so each selection reloads the list.
        updateList();
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        // A null query or one equal to the current query returns without reloading.
        if (query == null || query.equals(mListState.mSearchQuery))
            return;

        mListState.mSearchQuery = query;
        mUpdateListAction.run();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.warehouse_repairs_event_title;
    }

    @Override
    protected String getActivityId() {
        // Matches the name of the EReportActivity constant used for the report menu.
        return "svm_POSRepairInWarehouse";
    }
}
