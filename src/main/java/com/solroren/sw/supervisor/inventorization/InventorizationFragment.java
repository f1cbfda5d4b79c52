/*
 * Shows the equipment recorded in a warehouse inventory as a filterable list and sends the user to
 * scanning, detail, edit and delete actions for its rows. On a fresh start the warehouse id and
 * category mode are read from the database, and a query command is built together with an
 * anonymous adapter that pulls its rows from it. After recreation those values come back from the
 * saved bundle instead. Search, sort and filter callbacks all write into one shared
 * ListStateHolder and then call updateList, which re-runs the query before the adapter reloads.
 * Scanner, details and edit activities report back through onActivityResult by request code, and a
 * child summary fragment in the header is rebuilt from the same warehouse, session, review-mode
 * and category values.
 */
package com.solroren.sw.supervisor.inventorization;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.FragmentManager;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.java.Consumer;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.search.ISearchStopperListener;
import com.solroren.sw.corelib.ui.toolbar.search.SearchStopperThread;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.supervisor.inventorization.bluetooth.BluetoothScannerHelper;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.db.DbSummaryInventorization;
import com.solroren.sw.supervisor.inventorization.details.InventoryDetailsActivity;
import com.solroren.sw.supervisor.inventorization.edit.InventoryEditActivity;
import com.solroren.sw.supervisor.inventorization.filters.EquipmentFilterAdapter;
import com.solroren.sw.supervisor.inventorization.filters.EquipmentFilterModel;
import com.solroren.sw.supervisor.inventorization.utils.ListStateHolder;
import com.solroren.sw.supervisor.inventorization.widget.InventoryPosEquipmentStatusDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Fragment that contains List of equipment
 *
 */
public class InventorizationFragment extends EventExecuteFragment implements ISearchStopperListener, SummaryFragment.IOnResizeListener {

    /**
     * Bundle key for the id of an equipment item whose delete confirmation was open; onCreateView
     * reads it back and re-shows the dialog, and a null value shows nothing.
     */
    public static final String BUNDLE_KEY_DELETION_ID = "bundle_key_deletion_id";
    /**
     * Bundle key for mPosCategoryMode, so the list query and the summary use the same category
     * mode after recreation.
     */
    private static final String BUNDLE_CATEGORY_MODE = "BUNDLE_CATEGORY_MODE";

    /**
     * Besides the base reset, clears search, sort and filter criteria in the shared list state so
     * the next query matches the cleared toolbar; the list itself is not reloaded here.
     */
    @Override
    protected void resetFilters() {
        super.resetFilters();
        mListState.reset();
    }

    /**
     * Null until initWarehouseIdAndCategoryMode runs or the value is restored from the bundle; the
     * Bluetooth helper and the no-status dialog are built with whatever it holds at that moment.
     */
    public String getWarehouseId() {
        return mWarehouseId;
    }

    /**
     * Handed to the adapter so that changes made from a row rebuild the header summary through
     * initSummary.
     */
    IRefreshSummaryListener mRefreshSummaryListener = () -> initSummary();
    private BluetoothScannerHelper mBLEHelper;
    /**
     * Request code for a scan that attaches a code to one chosen row; the toolbar scan uses
     * request code 0, and INVENTORY_DETAILS is 101, so all three are distinct cases in
     * onActivityResult.
     */
    private final static int SCAN_REQUEST_QR_POS = 1;
    private final static int CODE_PERMISSION_CAMERA = 1003;
    /**
     * Remembers which scan asked for the camera permission, so onRequestPermissionsResult can
     * start the same scan with the same request code once the permission is granted.
     */
    private int mPendingScanRequest = SCAN_REQUEST_QR_POS;
    private ListViewEmpty mListView;
    private InventorizationAdapter mAdapter;
    private static final String FILTER_TAG = "InventorizationFragment.FILTER_TAG";
    /**
     * Id waiting for delete confirmation; set when the dialog opens, cleared by its dismiss
     * listener, and saved so the dialog can reappear after recreation.
     */
    private String mDeletionId;
    /**
     * Marks "no value": a row without a pos id, or a cleared type, model or brand filter.
     */
    private static final int UNKNOWN_ID = -1;

    /**
     * The row a per-row QR scan was started for; kept in fields and saved in the bundle because
     * the scanner result may arrive after the fragment is recreated.
     */
    private int mPosId;
    private String mInventoryId;

    private Integer eventPosition = null;
    private String mWarehouseId = null;

    private String mSessionId;
    /**
     * Filter id that onFilterSelected handles as the custom check-rule filter, whose checked rules
     * become a filter expression.
     */
    public static final int POS_CATEGORIES_ALL = 100;
    /**
     * Category mode read from DbInventorization and passed unchanged into both the list query and
     * every summary query.
     */
    private int mPosCategoryMode;

    /**
     * Read from the activity intent; when true the add button is hidden, the toolbar QR item is
     * disabled, and the warehouse is looked up by session id.
     */
    private boolean mIsReviewMode;

    /**
     * Query command whose items feed the adapter; built in initEquipmentList and re-run with the
     * current list state in updateList.
     */
    private DbInventorization.DbPosListCmd dbPosListCmd;
    private static final int LOADER_ID_LISTVIEW = 5;

    /**
     * Single holder for search text, sort string and filter values, shared by this fragment, the
     * adapter and the query command, and parcelled into the saved state.
     */
    private ListStateHolder mListState;
    /**
     * Debounce thread for search; created on the first changed query and set back to null once
     * performSearch has run.
     */
    private SearchStopperThread mThread;

    public static final String BUNDLE_KEY_LIST_STATE = "BUNDLE_KEY_LIST_STATE";


    private static final String BUNDLE_INVENTORY_ID = "BUNDLE_INVENTORY_ID";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    public static final String KEY_WAREHOUSE_ID = "key_warehouse_id";
    private static final String BUNDLE_SELECTED_POSITION = "SELECTED_POSITION";
    private static final String EQUIPMENT_WITH_NO_STATUS_DIALOG_TAG = "EquipmentWithNoStatusAvailableDialog.TAG";
    /**
     * Row selection restored from the bundle and applied to the adapter at the end of
     * initEquipmentList; -1 means no row is selected.
     */
    int selectedPosition = -1;

    private Consumer<String> qrPosScannedAction;

    /**
     * Data bridge registered under "BlueBookSvm"; it receives the activity, the creation bundle,
     * the saved-state bundle and the session id on the standard-view menu action.
     */
    private DataBridge mBlueBookHlp;

    /**
     * setRetainInstance keeps this instance across configuration changes; when a saved bundle is
     * present the list state comes from it, which works because onSaveInstanceState always writes
     * that key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
        if (savedInstanceState == null) {
            mListState = new ListStateHolder();
        } else {
            mListState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
        }
    }

    /**
     * The order of steps matters: review mode must be known before initFab sets the button
     * visibility, and the session id must be read before the warehouse lookup, which in review
     * mode uses that session.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frg_inventorization, null);
        setHasOptionsMenu(true);
        container.addView(view);
        mListView = view.findViewById(R.id.frg_inventorization_listview);
        mFragmentToolbar.setTitle(R.string.label_mk_inventorization_title);
        mIsReviewMode = (getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false));

        initFab(view);

        mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");

        // On a fresh start the database supplies the warehouse and category mode, and that step
        // also creates the Bluetooth helper and the list.
        if (savedInstanceState == null) {
            initWarehouseIdAndCategoryMode();
            initSummary();
        } else  {
            // On recreation every field the list and summary queries need is restored first;
            // selectedPosition is set before initEquipmentList because it is applied at the end of
            // that method.
            mInventoryId = savedInstanceState.getString(BUNDLE_INVENTORY_ID);
            mPosCategoryMode = savedInstanceState.getInt(BUNDLE_CATEGORY_MODE);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mWarehouseId = savedInstanceState.getString(KEY_WAREHOUSE_ID);
            mBLEHelper = new BluetoothScannerHelper(this, getWarehouseId());
            this.selectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION);

            mBLEHelper.onCreate(savedInstanceState);
            initEquipmentList();
            initSummary();
            // Re-opens the delete confirmation only if one was open when the state was saved;
            // showConfirmationDialog returns at once on a null id.
            showConfirmationDialog(savedInstanceState.getString(BUNDLE_KEY_DELETION_ID));
            // A summary dialog shown before recreation is brought back by the child fragment
            // manager, but it gets fresh summary data and this instance as its listener again.
            SummaryDialogFragment dialog = (SummaryDialogFragment) getChildFragmentManager().findFragmentByTag(SummaryDialogFragment.class.getSimpleName());
            if (dialog != null) {
                dialog.setSummaryData(DbSummaryInventorization.getSummary(mWarehouseId, mSessionId, mIsReviewMode, mPosCategoryMode));
                dialog.setListener(this);
            }

        }
    }

    /**
     * Looks up the bridge and hands it the activity and the creation bundle; onSaveInstanceState
     * later relies on this bridge being set.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);
    }

    /**
     * Logs an open event when the page becomes visible; when it is hidden, the current search text
     * is stored in the fragment arguments so getLastSearchQuery can replay it later.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.InventorizationWarehouse, Activity.Open);
        } else {
            if (mListState != null) {
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mListState.mSearchQuery);
            }
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_mk_inventorization_title;
    }

    /**
     * In review mode the warehouse is resolved for the given session, otherwise the current one is
     * used. If the result is null, initEquipmentList logs and returns, leaving the adapter null,
     * so updateList does nothing until a warehouse exists.
     */
    private void initWarehouseIdAndCategoryMode() {
        mWarehouseId = mIsReviewMode
                ? DbInventorization.getCurrentWarehouseId(mSessionId)
                : DbInventorization.getCurrentWarehouseId();
        mPosCategoryMode = DbInventorization.getPosCategoryMode();
        mBLEHelper = new BluetoothScannerHelper(this, getWarehouseId());
        mBLEHelper.initBLE();
        initEquipmentList();
    }

    /**
     * The button opens the edit activity with a null model, which is the add-new-equipment path;
     * its result comes back under INVENTORY_DETAILS.
     */
    private void initFab(View view) {
        AddFloatingActionButton addFab = view.findViewById(R.id.frg_inventorization_add_fab);
        addFab.setVisibility(mIsReviewMode ? View.GONE : View.VISIBLE);
        addFab.setOnClickListener(v -> {
            Logger.log(Event.InventorizationWarehouse, Activity.Click);
            startEditOrAddInventoryActivity(null);
        });
    }

    /**
     * Without a warehouse there is nothing to query, so no command and no adapter are created.
     */
    private void initEquipmentList() {
        if (mWarehouseId == null) {
            Log.e("ERROR", "Warehouse inventorization, mWarehouseId = null");
            return;
        }
        // The command is built with the shared list state, so later filter and sort changes only
        // need dbPosListCmd.update rather than a new command.
        dbPosListCmd = DbInventorization.getEquipmentList(mWarehouseId, mSessionId, mIsReviewMode, mPosCategoryMode, mListState);
        mAdapter = new InventorizationAdapter(this, mWarehouseId, mListView, mIsReviewMode, mRefreshSummaryListener) {
            // Every reload of the adapter takes the full row set from the current query command.
            @Override
            protected List<InventorizationModel> queryForItems() {
                return dbPosListCmd.getItems();
            }

            // Reloads one row by the pos id of the item now at that position; a missing item or
            // pos id is looked up as -1.
            @Override
            protected InventorizationModel queryForItem(int position) {
                InventorizationModel item = getItem(position);
                return dbPosListCmd.getItem(item != null && item.posId != null ? item.posId : -1);
            }
        };

        mAdapter.setListStateHolder(mListState);
        mAdapter.setStartDetailsAction(model -> startDetails(model));
        mAdapter.setEditAction(model -> startEditOrAddInventoryActivity(model));
        mAdapter.setDeleteAction(posId -> showConfirmationDialog(posId));
        // Stores the target row before the permission check, because the scan may only start later
        // from onRequestPermissionsResult. A row with no pos id gets -1, and onActivityResult then
        // skips writing the code to the local pos table.
        mAdapter.setScanQRAction((model) -> {
            mPosId = model.posId != null ? model.posId : -1;
            mInventoryId = model.invId;
            final Permissions perm = Permissions.getPermissionToCamera();
            perm.setToSnackBarView(R.id.frg_inventorization_listview);
            mPendingScanRequest = SCAN_REQUEST_QR_POS;
            // If the permission is already granted the scanner starts right away; otherwise the
            // permission request result starts it using mPendingScanRequest.
            if (Permissions.checkPermission(this, perm, CODE_PERMISSION_CAMERA))
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), SCAN_REQUEST_QR_POS);
        });

        mListView.setAdapter(mAdapter);
        // A tap opens the details and marks that row as selected, so the selection survives a
        // round trip through the details screen.
        mAdapter.setOnItemClickListener((view, model, position) -> {
            startDetails(model);
            mAdapter.onSelectedPositionChanged(position);
        });
        mAdapter.onSelectedPositionChanged(this.selectedPosition);
    }

    /**
     * Request code shared by the details and the edit activities; both return a model the same way
     * and are handled by one case.
     */
    static final private int INVENTORY_DETAILS = 101;

    /**
     * Adds the summary and QR items; the QR item is disabled in review mode. The Bluetooth item
     * appears only when the user preference is on and is enabled only on devices with BLE support,
     * and the report item appears only when a report exists for this activity.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.order_menu_action_bar_edit_summary, Menu.NONE, R.string.label_sw_actionbar_v5_total), MenuItem.SHOW_AS_ACTION_NEVER);
        MenuItem item = menu.add(Menu.NONE, R.id.equipment_menu_action_bar_qr_codes, Menu.NONE, R.string.label_mk_pos_qr_code_hint)
                .setIcon(R.drawable.ic_qr);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        item.setEnabled(!mIsReviewMode);

        if (UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()) {
            MenuItem itemBLE = menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_ble, Menu.NONE, R.string.label_outlet_menu_ble_scan)
                    .setIcon(R.drawable._ic_ab_bt_find)
                    .setEnabled(BluetoothLEUtils.isBLESupport());
            MenuItemCompat.setShowAsAction(itemBLE, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (DbReport.hasReportForActivity(EReportActivity.svm_WarehousePosInventory.getActValue())) {
            MenuItem reportItem = menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_report, Menu.NONE, R.string.svm_navigation_inventory)
                    .setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(reportItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        super.onCreateToolbarMenu(menu, inflater);
        // The comment item is added after the base class has added its items.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ab_activity_comment, Menu.NONE, R.string.label_comment_comment), MenuItem.SHOW_AS_ACTION_NEVER);
    }

    /**
     * Most handled cases return true directly; the standard-view case only passes the current
     * session id to the bridge and reaches the final return true without calling the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", DbSession.getCurrentSessionId());
                break;
            case R.id.order_menu_action_bar_edit_summary: {
                SummaryData summaryData = DbSummaryInventorization.getSummary(mWarehouseId, mSessionId, mIsReviewMode, mPosCategoryMode);
                // The dialog tag is the class simple name, the same tag onCreateView uses to find
                // the dialog again after recreation.
                SummaryDialogFragment.getInstance(summaryData, true, InventorizationFragment.this).show(getChildFragmentManager(), SummaryDialogFragment.class.getSimpleName());
            }
            return true;
            case R.id.equipment_menu_action_bar_qr_codes: {
                // Clears any row selection because a toolbar scan is not tied to a row; it uses
                // request code 0, which onActivityResult treats as the find-or-add scan.
                mAdapter.onSelectedPositionChanged(-1);
                Permissions perm = Permissions.getPermissionToCamera();
                perm.setToSnackBarView(R.id.frg_inventorization_listview);
                mPendingScanRequest = 0;
                if (Permissions.checkPermission(InventorizationFragment.this, perm, CODE_PERMISSION_CAMERA))
                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
                return true;
            }
            case R.id.inventorization_menu_action_bar_report: {
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_WarehousePosInventory.getValue());
                // A session outlet id of 0 falls back to the outlet id from the activity intent,
                // and that extra defaults to 0 too.
                long outletId = DbSession.getOutletIdForCurrentSession();
                intent.putExtra("BUNDLE_OUTLET_ID",
                        outletId == 0 ? getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0) : outletId);

                intent.putExtra("BUNDLE_REPORTS_FRAGMENT_TITLE", R.string.svm_navigation_inventory);
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_WarehousePosInventory.getActValue());
                getActivity().startActivity(intent);
                return true;
            }
            case R.id.ab_activity_comment :
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            case R.id.inventorization_menu_action_bar_ble :
                // Unbinds and stops the Bluetooth service before the scan activity takes over.
                stopBTService();
                startActivity(new Intent(getActivity(), BluetoothLEScanActivity.class).putExtra("warehouseId", getWarehouseId()));
                return true;
            default:
                return super.onMenuItemClick(item);
        }
        return true;
    }

    /**
     * Every result is passed to the Bluetooth helper first, whatever its request code, and only
     * then dispatched on the request code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mBLEHelper.onActivityResult(requestCode,resultCode,data);
        switch (requestCode) {
            // QR scan started from the toolbar
            case 0:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String code = data.getStringExtra("SCAN_RESULT");
                    // A code unknown in this warehouse opens the edit screen pre-filled with it so
                    // new equipment can be added; that screen reports back under
                    // INVENTORY_DETAILS.
                    if (!DbInventorization.isScanCodeFound(code, mWarehouseId)) {
                        startActivityForResult(new Intent(getActivity(), InventoryEditActivity.class).putExtra("key_model_qr_code", code).putExtra(KEY_WAREHOUSE_ID, mWarehouseId), INVENTORY_DETAILS);
                    } else {
                        InventorizationModel model = DbInventorization.getEquipmentByScanCode(mWarehouseId, mSessionId, code);
                        if (model != null) {
                            // The stored result is kept when it is 3 or 5 and replaced with 1
                            // otherwise, and the scanned code is set on the model before the
                            // details screen opens.
                            if (model.result.shortValue() != 3 && model.result.shortValue() != 5)
                                model.result = (short) 1;
                            model.scanCode = code;
                            startDetails(model);
                        } else {
                            Toast.makeText(getContext(), R.string.msg_pos_qr_not_inventory, Toast.LENGTH_LONG).show();
                        }
                    }
                } else {
                    // A cancelled toolbar scan only redraws the list from the adapter's current
                    // rows, without querying again.
                    updateList(false, false);
                }
                break;
            case SCAN_REQUEST_QR_POS:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    String scannedCode = data.getStringExtra("SCAN_RESULT");
                    // The code is written only when no equipment in this warehouse already has it;
                    // it goes to the local pos record when the pos id is known and always to the
                    // inventory item.
                    if (!DbInventorization.isScanCodeFound(scannedCode, mWarehouseId)) {
                        if (mPosId != UNKNOWN_ID) {
                            DbLocalPos.setItemScanCode(mPosId, scannedCode);
                        }
                        DbInventorization.updateInventoryItem(mInventoryId, scannedCode);
                    } else {
                        Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                    }
                }
                // Runs for every outcome of a row scan, cancelled or not, and keeps the scroll
                // position.
                updateList(true, false);
                break;
            case INVENTORY_DETAILS:
                // A returned model replaces the matching row in the adapter without a query.
                if (resultCode == android.app.Activity.RESULT_OK && data != null && data.hasExtra("key_model")) {
                    InventorizationModel model = data.getParcelableExtra("key_model");
                    mAdapter.updateModel(model);
                }
                // With no result data the list is reloaded from the database; with data, the
                // reload happens only if the caller set the new-equipment flag. For example,
                // details returning data without that extra gives updateList(false, false).
                boolean isNewEquipment = true;
                if(data != null) {
                    isNewEquipment = data.getBooleanExtra("bundle_isnew_equipment", false);
                }
                updateList(isNewEquipment, false);
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Passes the review flag so the details screen can follow the same read-only mode as this
     * list.
     */
    private void startDetails(InventorizationModel model) {
        startActivityForResult(new Intent(getActivity(), InventoryDetailsActivity.class)
                .putExtra("key_model", model)
                .putExtra(KEY_WAREHOUSE_ID, mWarehouseId)
                .putExtra("key_review_mode",mIsReviewMode), INVENTORY_DETAILS);
    }

    /**
     * A null model means new equipment, as used by the add button.
     */
    public void startEditOrAddInventoryActivity(InventorizationModel model) {
        startActivityForResult(new Intent(getActivity(), InventoryEditActivity.class)
                .putExtra("key_model", model)
                .putExtra(KEY_WAREHOUSE_ID, mWarehouseId), INVENTORY_DETAILS);
    }

    /**
     * Writes every value that onCreate and onCreateView read back. The selection is -1 when no
     * adapter exists, and the Bluetooth helper and the bridge get the bundle only when a helper
     * was created.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(KEY_WAREHOUSE_ID, mWarehouseId);
        outState.putInt(BUNDLE_SELECTED_POSITION, mAdapter!=null ? mAdapter.getSelectedPosition() : -1);
        outState.putParcelable(BUNDLE_KEY_LIST_STATE, mListState);
        outState.putString(BUNDLE_KEY_DELETION_ID, mDeletionId);

        outState.putInt(BUNDLE_POS_ID, mPosId);
        outState.putString(BUNDLE_INVENTORY_ID, mInventoryId);
        outState.putInt(BUNDLE_CATEGORY_MODE, mPosCategoryMode);
        if (mBLEHelper != null) {
            mBLEHelper.onSaveInstanceState(outState);
            mBlueBookHlp.put("onSaveInstanceState", outState);
        }
        super.onSaveInstanceState(outState);
    }



    /**
     * Each entry pairs a sort id and label with an SQL ordering fragment that onSortChanged copies
     * into the list state. The default entry carries null, so choosing it sets a null sort string;
     * COLLATE LOCALIZED is Android's SQLite collation for the device locale.
     */
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_TYPE_ASC, R.string.label_mk_pos_sort_type_asc,
                "POSGroup_Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_TYPE_DESC, R.string.label_mk_pos_sort_type_desc,
                "POSGroup_Name COLLATE LOCALIZED DESC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_BRAND_ASC, R.string.label_mk_pos_sort_brand_asc,
                "POSBrand_Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_BRAND_DESC, R.string.label_mk_pos_sort_brand_desc,
                "POSBrand_Name COLLATE LOCALIZED DESC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_MODEL_ASC, R.string.label_mk_pos_sort_model_asc,
                "POSType_Name COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_MODEL_DESC, R.string.label_mk_pos_sort_model_desc,
                "POSType_Name COLLATE LOCALIZED DESC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_SERIAL_ASC, R.string.label_mk_pos_sort_serial_asc,
                "Serial_No COLLATE LOCALIZED ASC "));
        sortList.add(new SortHelper.SortModel(ListStateHolder.CUSTOM_SORT_SERIAL_DESC, R.string.label_mk_pos_sort_serial_desc,
                "Serial_No COLLATE LOCALIZED DESC "));
        return sortList;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortType) {
        // The new order reaches the query through the shared list state, and the reload resets the
        // scroll position.
        mListState.mSortString = sortType.mSortStr;
        updateList(true,true);
    }


    /**
     * The command is updated with the current warehouse and list state before the adapter reloads,
     * so queryForItems sees the new criteria. It does nothing while the adapter or command is
     * missing.
     */
    public void updateList(boolean refreshFromDb, boolean resetPosition) {
        if (mAdapter == null)
            return;
        if (dbPosListCmd != null) {
            dbPosListCmd.update(mWarehouseId, mListState);
            mAdapter.update(refreshFromDb, resetPosition);
        }
    }

    /**
     * The filters are built only when the base class has none yet, so repeated calls do not add
     * them twice. The ids 0 to 3 must match the cases in onFilterSelected and the getFilter(3)
     * call in forceIncompleteFilter.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();
        if (!hasFilters()) {
            filtersList.put(1, new Filter.FilterBuilder(Filter.Type.LIST, 1, FILTER_TAG)
                    .setFilterExtraData(new ListAdapter(getActivity(), DbInventorization.DbFilters.getBrands()))
                    .setFilterName(getString(R.string.label_pos_filter_brands))
                    .build());
            filtersList.put(0, new Filter.FilterBuilder(Filter.Type.MULTILEVEL, 0, FILTER_TAG)
                    .setFilterExtraData(new EquipmentFilterAdapter(getActivity()))
                    .setFilterName(getString(R.string.label_pos_filter_type))
                    .build());
            filtersList.put(2, new Filter.FilterBuilder(Filter.Type.LIST, 2, FILTER_TAG)
                    .setFilterExtraData(new ListAdapter(getActivity(), DbInventorization.DbFilters.getInventoryStatuses()))
                    .setFilterName(getString(R.string.label_pos_inventory_status))
                    .build());
            filtersList.put(3, new Filter.FilterBuilder(Filter.Type.CHECKBOX, 3, FILTER_TAG)
                    .setFilterName(getString(R.string.label_mk_pos_filter_unfilled))
                    .build());

            addCheckRuleFilter(filtersList, FILTER_TAG);
        }
        return filtersList;
    }

    /**
     * Clears the shared criteria and queries again from the top of the list.
     */
    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mListState.reset();
        updateList(true,true);
    }

    /**
     * Copies the selected value into the list state and then reloads from the top. A cleared value
     * becomes UNKNOWN_ID for type, model and brand, but -10 for inventory status.
     */
    @Override
    public void onFilterSelected(Filter selectedFilter) {
        super.onFilterSelected(selectedFilter);
        switch (selectedFilter.getFilterId()) {
            case 0:
                EquipmentFilterModel equipmentFilter = selectedFilter.getFilterValue() == null
                        ? null : (EquipmentFilterModel) selectedFilter.getFilterValue();
                mListState.mTypeId = equipmentFilter == null
                        ? UNKNOWN_ID : equipmentFilter.mTypeId;
                mListState.mModelId = equipmentFilter == null
                        ? UNKNOWN_ID : equipmentFilter.mModelId;
                break;
            case 1:
                mListState.mBrandId = selectedFilter.getFilterValue() == null
                        ? UNKNOWN_ID : ((ListItemValueModel)selectedFilter.getFilterValue()).filterIntId;
                break;
            case 2:
                mListState.mInventoryStatus = selectedFilter.getFilterValue() == null
                        ? -10 : ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId;
                break;
            case 3:
                mListState.mIncompleteFilterSelected = selectedFilter.isSelected();
                break;
            // Concatenates the expressions of the checked rules, each followed by a space; for
            // example, checked rules with expressions A and B give "A B ". A null set gives an
            // empty expression, and the order follows HashSet iteration.
            case POS_CATEGORIES_ALL:
                HashSet<Integer> checkedRulesSet = ((CustomFilter) selectedFilter).getIntegerSetValue();
                StringBuilder sb = new StringBuilder();
                if (checkedRulesSet != null) {
                    for (Integer rulePosition : checkedRulesSet) {
                        sb.append(mCheckRuleFilterList.get(rulePosition).filterExpression);
                        sb.append(" ");
                    }
                }
                mListState.mRulesFilterExpression = sb.toString();
                break;
        }
        updateList(true,true);
    }

    @Override
    public void onSearchChanged(String newText) {
        super.onSearchChanged(newText);
        // Null text or text equal to the stored query is ignored. Otherwise the query is stored at
        // once, and the debounce thread waits 1000 ms before calling performSearch.
        if ((newText != null) && (!newText.equals(mListState.mSearchQuery))) {
            mListState.mSearchQuery = newText;
            if (mThread == null) {
                mThread = new SearchStopperThread(InventorizationFragment.this, 1000);
            }
            mThread.start();
        }
    }

    /**
     * The debounce thread calls this; View.post runs the reload on the thread that owns the list
     * view. Clearing mThread there means the next change creates a new thread.
     */
    @Override
    public void performSearch() {
                mListView.post(() -> {
                    updateList(true,true);
                    mThread = null;
                });

    }

    /**
     * Replays the search text that setUserVisibleHint stored in the arguments, then blanks the
     * stored text so the same query is not replayed again, and returns the resulting query.
     */
    @Override
    protected String getLastSearchQuery() {
        onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        getArguments().putString("BUNDLE_KEY_SEARCH_STRING", "");
        return mListState.mSearchQuery;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // After the camera permission is granted, the scan starts with the request code of the scan that asked for it.
        if (requestCode == CODE_PERMISSION_CAMERA && Permissions.validatePermission(grantResults)) {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), mPendingScanRequest);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * A null id does nothing, which lets onCreateView call this with whatever the bundle held. The
     * id is kept in mDeletionId so it can be saved while the dialog is open.
     */
    private void showConfirmationDialog(String posId) {
        if (posId == null)
            return;
        mDeletionId = posId;
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.msg_pos_inventory_equipment_delete))
                .setPositiveButton(android.R.string.ok, (dialogDelete, which) -> {
                    // The delete reads mDeletionId before dismiss() fires the dismiss listener
                    // that clears it.
                    DbInventorization.deleteEquipment(mDeletionId);
                    dialogDelete.dismiss();
                    Toast.makeText(SalesWorksApplication.getContext(), getString(R.string.msg_pos_inventory_pos_deleted),
                            Toast.LENGTH_SHORT).show();
                    updateList(true,true);
                })
                .setNegativeButton(android.R.string.cancel, (dialogDelete, which) -> dialogDelete.dismiss())
                .create();
        // Fires on every way the dialog closes, OK included, so mDeletionId is null again whenever
        // no dialog is shown.
        dialog.setOnDismissListener(dialogDelete -> mDeletionId = null);
        dialog.show();
    }

    /**
     * Only unbinds from the Bluetooth helper; stopping the service happens in stopBTService.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (mBLEHelper == null) {
            return;
        }
        mBLEHelper.unbind();
    }

    @Override
    protected void onNavigationBackClick() {
        super.onNavigationBackClick();
    }

    /**
     * Sets the flag in the list state and also marks checkbox filter 3 as selected, so the toolbar
     * shows the same state the query uses, then reloads from the top.
     */
    public void forceIncompleteFilter() {
        mListState.mIncompleteFilterSelected = true;
        getFilter(3).setSelected(true);
        refreshFiltersList();
        updateList(true,true);
    }

    /**
     * The dialog cannot be cancelled, so it closes only through OK, and closing it always turns on
     * the incomplete filter.
     */
    public void showIncompleteAlertDialog() {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.c_msg_attention)
                .setMessage(R.string.label_mk_pos_alert_unfilled)
                .setCancelable(false)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setPositiveButton(R.string.button_ok, null)
                .setOnDismissListener(dialog -> forceIncompleteFilter())
                .create()
                .show();
    }

    /**
     * Returns false without showing anything when the query gives null or an empty list, and true
     * once the dialog listing the categories without a status is shown.
     */
    public boolean showEquipmentWithNoStatusAvailableDialog() {
        ArrayList<DbInventorization.PosCategoriesWithNoStatusModel> loPosCategoriesWithNoStatusModelArrayList = (ArrayList<DbInventorization.PosCategoriesWithNoStatusModel>) DbInventorization.getPosCategoriesWithNoStatus(getWarehouseId());
        if (loPosCategoriesWithNoStatusModelArrayList == null || loPosCategoriesWithNoStatusModelArrayList.isEmpty()) {
            return false;
        } else {
            InventoryPosEquipmentStatusDialog dialog = InventoryPosEquipmentStatusDialog.getInstance(loPosCategoriesWithNoStatusModelArrayList, getWarehouseId());
            dialog.show(getChildFragmentManager(), EQUIPMENT_WITH_NO_STATUS_DIALOG_TAG);
            return true;
        }
    }

    public void setEventPosition(int eventPosition) {
        this.eventPosition = eventPosition;
    }

    /**
     * Initializes the warehouse, the Bluetooth helper and the list only if no warehouse was
     * resolved yet, so repeated calls do not rebuild them.
     */
    @Deprecated
    public void notifyInventorizationSelected() {
        if (mWarehouseId == null) {
            initWarehouseIdAndCategoryMode();
        }
    }

    /**
     * Unbinds first and then stops the service; does nothing when no helper was created.
     */
    public void stopBTService() {
        if (mBLEHelper == null) {
            return;
        }
        mBLEHelper.unbind();
        mBLEHelper.stopBLEService();
    }

    /**
     * The summary query needs the warehouse, session, review and category fields, so it runs only
     * after they are set. An existing header fragment, such as one kept by the child fragment
     * manager, gets the new data and this instance as its listener; otherwise a new one is
     * created.
     */
    private void initSummary() {
        final FragmentManager fManager = getChildFragmentManager();
        SummaryFragment summaryFragment = (SummaryFragment) fManager.findFragmentById(R.id.frg_inventorization_total_header_summary);
        SummaryData summaryData = DbSummaryInventorization.getSummary(mWarehouseId, mSessionId, mIsReviewMode, mPosCategoryMode);
        if (summaryFragment == null) {
            summaryFragment = SummaryFragment.getInstance(InventorizationFragment.this, summaryData);
            fManager.beginTransaction().replace(R.id.frg_inventorization_total_header_summary, summaryFragment, "SummaryFragment").commit();
        } else {
            summaryFragment.reSetSummary(summaryData);
            summaryFragment.reInitListener(InventorizationFragment.this);
            summaryFragment.refreshViewAndData();
        }
    }

    /**
     * Replaces the header data with the summary built for one pos id when the header fragment
     * exists; unlike initSummary it does not call refreshViewAndData.
     */
    public void reSetSummary(int posId) {
        FragmentManager fManager = getChildFragmentManager();
        SummaryFragment summaryFragment = (SummaryFragment) fManager.findFragmentById(R.id.frg_inventorization_total_header_summary);
        if (summaryFragment != null) {
            final SummaryData summaryData = DbSummaryInventorization.addDataToSummary(posId);
            summaryFragment.reSetSummary(summaryData);
        }
    }

    /**
     * Called by the summary fragment when its size changes; auto-hide is set up again on this
     * fragment's root view.
     */
    @Override
    public void onResize() {
        setupAutoHide(getView());
    }

    @Override
    protected String getActivityId() {
        return "svm_WarehousePosInventory";
    }
}
