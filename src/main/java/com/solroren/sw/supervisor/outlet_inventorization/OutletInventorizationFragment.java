/*
 * Shows the list of point-of-sale items taken into inventory for one outlet in a session, and lets
 * the user add, edit or delete entries and attach QR codes scanned with the camera.
 * onActivityCreated works out the outlet, session and inventory type, either from saved state or
 * from the session tables and intent extras, then builds an adapter whose loads run one prepared
 * list query. A scan starts from the toolbar or from a local broadcast that names a target POS or
 * inventory record. It passes the camera permission check and CaptureActivity, and its result goes
 * to checkScannedQr. That method either binds the code to the target or records it as a free
 * scanned code, then re-marks POS results. Database change notifications only set a flag, and the
 * list reloads on the next onResume.
 */
package com.solroren.sw.supervisor.outlet_inventorization;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlet_inventorization.IScannedQRChecking;
import com.solroren.sw.general.outlet_inventorization.InventorizationActionListener;
import com.solroren.sw.general.outlet_inventorization.InventoryEditActivity;
import com.solroren.sw.general.outlet_inventorization.adapter.InventorizationAdapter;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.List;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

/**
 * Passes itself to the adapter constructor in two argument slots, so adapter callbacks such as
 * edit, delete and scan-code handling come back into this fragment.
 */
public class OutletInventorizationFragment extends EventExecuteFragment implements InventorizationActionListener, IScannedQRChecking {

    // unique request code
    private static final int SCAN_REQUEST = 100;
    /**
     * Request code for the camera permission; onRequestPermissionsResult opens the scanner only
     * for this code when the grant validates.
     */
    private static final int CODE_PERMISSION_CAMERA = 1003;

    /**
     * Means no POS is targeted. Checks on mPosId use "> 0", so any non-positive value is treated
     * as no target.
     */
    public static final int UNKNOWN_ID = 0;

    /**
     * Key for mLastShownDialogId, so that after recreation onActivityCreated can reopen whichever
     * dialog was visible.
     */
    private static final String BUNDLE_LAST_SHOWN_DIALOG_ID = "last_shown_dialog_id";

    /**
     * Dialog identifiers stored in mLastShownDialogId and switched on when restoring state; each
     * show method sets its own value.
     */
    private static final int DIALOG_ID_DELETE = 10;
    private static final int DIALOG_ID_NO_PHOTO = 20;
    public static final int DIALOG_ID_POS_WITH_QR_NOT_EXISTS = 30;

    private static final int LOADER_ID_LISTVIEW = 5;

    private static final String BUNDLE_SESSION_ID = "BUNDLE_SESSION_ID";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    /**
     * Key for mIsDialogShown; the saved dialog id is only used when this flag was true.
     */
    private static final String BUNDLE_WAS_DIALOG_SHOWN = "was_dialog_shown";
    private static final String BUNDLE_IS_REVIEW_MODE = "BUNDLE_IS_REVIEW_MODE";

    private static final String BUNDLE_INVENTORY_TYPE = "BUNDLE_INVENTORY_TYPE";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    private static final String BUNDLE_INVENTORY_ID = "BUNDLE_INVENTORY_ID";
    private static final String BUNDLE_SCANNED_QR = "BUNDLE_SCANNED_QR";

    /**
     * Holds the value of updateOnlyScannedQR across recreation, despite its name.
     */
    private static final String BUNDLE_UPDATE_ALL_QR_IMAGES = "BUNDLE_UPDATE_ALL_QR_IMAGES";

    /**
     * Non-zero results of checkInventoryFilling; a return of 0 means the check passed.
     */
    public static final short NO_POS_IN_OUTLET = 1;
    public static final short HAS_NO_PHOTO = 2;
    public static final short HAS_NO_FILLED_ITEMS = 3;

    /**
     * Request code for InventoryEditActivity. onActivityResult reloads the list on any RESULT_OK,
     * so this code needs no branch of its own.
     */
    private static final int CODE_ADD_OR_EDIT_INVENTORY = 1004;

    private static final String BUNDLE_DELETION_ID = "deletion_ID";

    /**
     * Comes from saved state, from the intent extra in review mode, or from the current session.
     * It is saved only when non-empty, so an empty value makes the next creation resolve
     * everything again.
     */
    private String mSessionId;
    private long mOutletId;

    /**
     * In review mode the add button is hidden, the QR and Bluetooth menu items are disabled, and
     * the session comes from the launching intent.
     */
    private boolean mIsReviewMode;
    /**
     * Set by onPOSChanged and cleared in onResume, which then reloads the list once.
     */
    private boolean mDataSetWasChanged;

    // keeps current inventory type value
    private short mCurrentInventoryType = -1;

    private InventorizationAdapter mAdapter;

    /**
     * Last dialog id shown; it is saved even after the dialog closes, but is only acted on
     * together with mIsDialogShown.
     */
    private int mLastShownDialogId;
    private ListViewEmpty mListView;
    private AddFloatingActionButton mFABView;
    /**
     * True while one of the three dialogs is open, and cleared by their dismiss listeners.
     * checkScannedQr also reads it to decide whether POS marks should be refreshed.
     */
    private boolean mIsDialogShown;

    /**
     * Id handed to showDeleteDialog. It is kept in a field so the confirm button and a recreated
     * delete dialog both use the same id.
     */
    private String mDeletetionId;

    // mPosId have to be changed when scanning, clear after end up scanning
    private int mScannedPosId = UNKNOWN_ID;
    /**
     * Target POS for the next scan. It is set by the broadcast and cleared by the toolbar scan.
     * onLoadFinished uses it and resets it to 0, and addScanCode may fill it from the code or
     * clear it.
     */
    private int mPosId;

    /**
     * Target inventory record for a scan when no POS id is set; checkScannedQr treats a non-empty
     * value as a targeted scan.
     */
    private String mInventoryId;

    /**
     * Code shown in the "POS with QR not found" dialog; it is saved so the restored dialog shows
     * the same code.
     */
    private String mScannedQR;

    /**
     * True when the last scan was aimed at a specific POS or record. It is passed to the adapter
     * so that only the matching QR images update.
     */
    private boolean updateOnlyScannedQR = true;

    /**
     * Registered on two notifiers. It only raises a flag, so the reload waits until the fragment
     * is resumed rather than running on each table change.
     */
    private Runnable onPOSChanged = () -> {
        mDataSetWasChanged = true;
    };

    /**
     * Local broadcast from the list rows. The QR_ID and INVENTORY_ID extras set the scan target
     * before the camera opens. It is registered in onAttach and unregistered in onDetach.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Scan_Qr_Inventorization")) {
                mPosId = intent.getIntExtra("QR_ID", UNKNOWN_ID);
                mInventoryId = intent.getStringExtra("INVENTORY_ID");
                startCaptureActivity();
            }
        }
    };
    /**
     * Module data bridge fetched by name. It receives the activity, the creation and save bundles,
     * and the session id for the standard view action.
     */
    private DataBridge mBlueBookHlp;


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logs an open event only when the page becomes visible, not each time the hint changes.
        if (isVisibleToUser) {
            Logger.log(Event.OutletInventorization, Activity.Open);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layout, Bundle savedInstanceState) {
        // Inflated with no parent and then added to the supplied container by hand.
        View view = inflater.inflate(R.layout.frg_inventorization, null);

        mListView = view.findViewById(R.id.frg_inventorization_listview);

        mFABView = view.findViewById(R.id.frg_inventorization_add_fab);

        mFABView.setOnClickListener(view1 -> {
            Logger.log(Event.OutletInventorization, Activity.Click);
            // A null model tells InventoryEditActivity to create a new entry rather than edit one.
            startEditOrAddInventoryActivity(null);
        });

        layout.addView(view);

        setHasOptionsMenu(true);
        mFragmentToolbar.setTitle(R.string.label_mk_inventorization_title);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores only when the session key exists, which onSaveInstanceState writes only for a
        // non-empty session; otherwise every value is resolved again below.
        if (savedInstanceState != null && savedInstanceState.containsKey(BUNDLE_SESSION_ID)) {
            mDeletetionId = savedInstanceState.getString(BUNDLE_DELETION_ID);
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mIsReviewMode = savedInstanceState.getBoolean(BUNDLE_IS_REVIEW_MODE);
            mSessionId = savedInstanceState.getString(BUNDLE_SESSION_ID);
            mCurrentInventoryType = savedInstanceState.getShort(BUNDLE_INVENTORY_TYPE);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            // Keeps a copy of the target, because the adapter's first load will reset mPosId to 0.
            mScannedPosId = mPosId;
            mIsDialogShown = savedInstanceState.getBoolean(BUNDLE_WAS_DIALOG_SHOWN);
            mInventoryId = savedInstanceState.getString(BUNDLE_INVENTORY_ID);
            mScannedQR = savedInstanceState.getString(BUNDLE_SCANNED_QR);
            // Restored into the flag that targeted scans use.
            updateOnlyScannedQR = savedInstanceState.getBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES);
        } else {
            // try to get outletId
            mOutletId = DbSession.getOutletIdForCurrentSession();

            // if get 0 try to get extra data
            if (mOutletId == 0)
                mOutletId = getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0);

            // Review mode is chosen by the launching intent, not by saved state, on a fresh start.
            mIsReviewMode = getActivity().getIntent().getBooleanExtra(
                    "EXTRA_KEY_REVIEW_MODE", false);

            // In review mode the outlet is taken again from the given session, replacing the value
            // found above.
            if (mIsReviewMode) {
                mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
                // get by sessionId
                mOutletId = DbSession.getOutletIdForSession(mSessionId);
            }
            else {
                // get current session
                mSessionId = DbSession.getCurrentSessionId();
            }
            // Read once from the outlet; it sets the adapter mode, the subtitle and the extra
            // passed to the edit screen.
            mCurrentInventoryType = DbInventorization.getInventoryType(mOutletId);
        }

        mFABView.setVisibility(mIsReviewMode ? View.GONE : View.VISIBLE);

        // The bridge is set up before the adapter is built, and it receives the same
        // savedInstanceState, which may be null.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);

        // Built once with the outlet, type and session known at this point. Every later reload
        // calls getItems on this same command, so changing those fields afterwards does not change
        // the query.
        final DbInventorization.DbInventorizationListCmd inventorizationList =
                DbInventorization.createInventorizationList(mOutletId,
                        mCurrentInventoryType, mSessionId, null);

        mAdapter = new InventorizationAdapter(this, mCurrentInventoryType, this, mListView, false) {
            @Override
            protected List<InventorizationModel> queryForItems() {
                return inventorizationList.getItems();
            }

            @Override
            public void onLoadFinished(List<InventorizationModel> list) {
                super.onLoadFinished(list);
                // After a load with a targeted POS, that POS is marked and its row refreshed at
                // its index in the new list. mPosId is then reset to 0 so later reloads do not
                // repeat the work.
                if (mPosId > 0) {
                    updatePosResult(mPosId);
                    mAdapter.refresh(list.indexOf(getItemByPosId(mPosId)), false, false);
                    mPosId = 0;
                }
            }
        };
        mAdapter.setOutletId(mOutletId);

        mAdapter.setSessionId(mSessionId);

        mAdapter.setReviewMode(mIsReviewMode);
        // Passes the restored or default flag so the first load shows the right QR images.
        mAdapter.updateOnlyScannedQRImages(updateOnlyScannedQR);

        String inventoryType = "";
        // Example: type 2 gives the yearly subtitle, while the unresolved -1 matches no case and
        // leaves an empty subtitle.
        switch (mCurrentInventoryType) {
            case 1:
                inventoryType = getString(R.string.label_pos_inventory_type_current);
                break;
            case 2:
                inventoryType = getString(R.string.label_pos_inventory_type_year);
                break;
            case 3:
                inventoryType = getString(R.string.label_pos_inventory_type_every_visit);
                break;
        }
        // Replaces the title set in onCreateView.
        mFragmentToolbar.setTitle(R.string.label_pos_inventorization);
        mFragmentToolbar.setSubtitle(inventoryType);
        mFragmentToolbar.setSubtitleTextColor(getResources().getColor(R.color._color_white));

        mListView.setAdapter(mAdapter);

        // Reopens the dialog that was visible before recreation. The delete dialog gets the saved
        // deletion id back.
        if (mIsDialogShown && savedInstanceState != null) {
            mLastShownDialogId = savedInstanceState.getInt(BUNDLE_LAST_SHOWN_DIALOG_ID);
            switch (mLastShownDialogId) {
                case DIALOG_ID_DELETE:
                    showDeleteDialog(savedInstanceState.getString(BUNDLE_DELETION_ID));
                    break;

                case DIALOG_ID_NO_PHOTO:
                    showNoPhotoDialog();
                    break;

                case DIALOG_ID_POS_WITH_QR_NOT_EXISTS:
                    showPosWithQRNotExistsDialog();
                    break;
                }
        }

        // Marks POS results from codes already stored, when the screen is created; the returned
        // flag is ignored.
        markPosAccordingToQRs();

        // Paired with the unobserve calls in onDestroy so the runnable does not outlive the
        // fragment.
        Notifier.tblPOS_E.observe(onPOSChanged);
        Notifier.tblOutletCardScanCode_E.observe(onPOSChanged);
    }

    @Override
    public void onDestroy() {
        Notifier.tblPOS_E.unobserve(onPOSChanged);
        Notifier.tblOutletCardScanCode_E.unobserve(onPOSChanged);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The flag is cleared before update() runs, so one change leads to one reload.
        if(mDataSetWasChanged) {
            mDataSetWasChanged = false;
            update();
        }
    }

    @Override
    protected View getFABView() {
        return mFABView;
    }

    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);
        // bind broadcastReceiver
        LocalBroadcastManager.getInstance(this.getActivity()).registerReceiver((mMessageReceiver),
                new IntentFilter("Scan_Qr_Inventorization")
        );
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // unbind broadcastReceiver
        LocalBroadcastManager.getInstance(this.getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Callback for started activity
     *
     * @param requestCode int requestCode
     * @param resultCode  int resultCode
     * @param data        {@link Intent}
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled. The scan branch runs first, then any OK result,
        // including a return from the edit screen, reloads the list.
        if (resultCode == android.app.Activity.RESULT_OK) {
            if (requestCode == SCAN_REQUEST) {
                // Takes back the target saved in mScannedPosId when mPosId was reset before the
                // result arrived, then clears the saved copy so it is used only once.
                if (mPosId == UNKNOWN_ID) {
                    mPosId = mScannedPosId;
                    mScannedPosId = UNKNOWN_ID;
                }
                // get scanned qr code
                String scannedQr = data.getStringExtra("SCAN_RESULT");
                // process scanned qr code
                checkScannedQr(scannedQr);
            }

            update();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing is written without a session, which leaves the restore branch in
        // onActivityCreated unused.
        if (!TextUtils.isEmpty(mSessionId)) {
            outState.putString(BUNDLE_DELETION_ID, mDeletetionId);
            outState.putBoolean(BUNDLE_WAS_DIALOG_SHOWN, mIsDialogShown);
            outState.putInt(BUNDLE_LAST_SHOWN_DIALOG_ID, mLastShownDialogId);
            outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
            outState.putString(BUNDLE_SESSION_ID, mSessionId);
            outState.putShort(BUNDLE_INVENTORY_TYPE, mCurrentInventoryType);
            outState.putInt(BUNDLE_POS_ID, mPosId);
            outState.putBoolean(BUNDLE_IS_REVIEW_MODE, mIsReviewMode);
            outState.putString(BUNDLE_INVENTORY_ID, mInventoryId);
            outState.putString(BUNDLE_SCANNED_QR, mScannedQR);
            outState.putBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES, updateOnlyScannedQR);

            // Lets the data bridge add its own state to the same bundle.
            mBlueBookHlp.put("onSaveInstanceState", outState);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        //Add qr scanner button unless the inventory type is yearly
        if (DbInventorization.getInventoryType(mOutletId) != 2) {
            // Disabled in review mode, but still shown.
            MenuItem localPosCodes = menu.add(
                    Menu.NONE,
                    R.id.equipment_menu_action_bar_qr_codes,
                    Menu.NONE,
                    R.string.label_local_pos_scanned_codes
            ).setIcon(R.drawable.ic_qr).setEnabled(!mIsReviewMode);

            MenuItemCompat.setShowAsAction(localPosCodes, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        // Shown only when the user preference is on and the type is not 2. It is enabled only when
        // the device supports BLE and review mode is off.
        if (UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get() && DbInventorization.getInventoryType(mOutletId) != 2) {
            MenuItem localPosCodes = menu.add(
                    Menu.NONE,
                    R.id.inventorization_menu_action_bar_ble,
                    Menu.NONE,
                    R.string.label_outlet_menu_ble_scan
            ).setIcon(R.drawable._ic_ab_bt_find).setEnabled(BluetoothLEUtils.isBLESupport() && !mIsReviewMode);

            MenuItemCompat.setShowAsAction(localPosCodes, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        // Shown only when a report exists for this activity's value.
        if (DbReport.hasReportForActivity(EReportActivity.svm_POSOutletInventory.getActValue())) {
            MenuItem reportMenuItem = menu.add(
                    Menu.NONE,
                    R.id.inventorization_menu_action_bar_report,
                    Menu.NONE,
                    R.string.svm_navigation_html_reports
            ).setIcon(R.drawable._ic_ab_html_report);

            MenuItemCompat.setShowAsAction(reportMenuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        super.onCreateToolbarMenu(menu, inflater);
        // Added after the superclass items, and kept in the overflow menu.
        MenuItem item = menu.add(Menu.NONE, R.id.ab_activity_comment, Menu.NONE, R.string.label_comment_comment)
                .setIcon(R.drawable._ic_com_header);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.equipment_menu_action_bar_qr_codes:
                // Clears both targets so the scan counts as a free scan and goes through
                // addScanCode.
                mPosId = UNKNOWN_ID;
                mInventoryId = null;
                startCaptureActivity();
                return true;
            case R.id.ab_activity_standard_view:
                // Hands the session id to the data bridge under "startFromVisit".
                mBlueBookHlp.put("startFromVisit", mSessionId);
                return true;
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            case R.id.inventorization_menu_action_bar_report:
                Intent inventoryReportIntent = new Intent(getActivity(), ReportActivity.class);
                inventoryReportIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_POSOutletInventory.getValue());
                inventoryReportIntent.putExtra("BUNDLE_OUTLET_ID", mOutletId);
                inventoryReportIntent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_POSOutletInventory.getActValue());
                getActivity().startActivity(inventoryReportIntent);
                return true;

            case R.id.inventorization_menu_action_bar_ble:
                Intent intent = new Intent(getActivity(), BluetoothLEScanActivity.class);
                intent.putExtra("BluetoothLEScanActivity.EXTRA_SESSION_ID", mSessionId);
                startActivity(intent);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == CODE_PERMISSION_CAMERA && Permissions.validatePermission(grantResults)) {
            // Opens the scanner here when the camera grant arrives after startCaptureActivity had
            // to ask for it.
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), SCAN_REQUEST);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected String getActivityId() {
        return "svm_POSOutletInventory";
    }

    @Override
    public void startEditOrAddInventoryActivity(InventorizationModel inventoryModel) {
        Intent intent = new Intent(getActivity(), InventoryEditActivity.class);
        intent.putExtra("key_model", inventoryModel);
        intent.putExtra("key_session_id", this.mSessionId);
        intent.putExtra("key_outlet_id", this.mOutletId);
        intent.putExtra("key_inventory_type", this.mCurrentInventoryType);
        // The result comes back to onActivityResult, which reloads the list on RESULT_OK.
        startActivityForResult(intent, CODE_ADD_OR_EDIT_INVENTORY);
    }

    @Override
    public void update() {
        // Both flags go to the adapter's update; the same call is used after scans, deletions and
        // returns from the edit screen.
        mAdapter.update(true, true);
    }

    @Override
    public void showDeleteDialog(String mId) {
        // Records the id and dialog state before showing, so a recreated fragment can reopen the
        // same confirmation.
        this.mDeletetionId = mId;
        mIsDialogShown = true;
        mLastShownDialogId = DIALOG_ID_DELETE;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.msg_pos_inventory_equipment_delete);

        builder.setPositiveButton(android.R.string.ok, (di, i) -> {
            // Deletes using the field, not the parameter, so a reopened dialog still deletes the
            // saved id.
            DbInventorization.deleteNewPos(this.mDeletetionId);

            Toast.makeText(getActivity(), getString(R.string.msg_pos_inventory_pos_deleted), Toast.LENGTH_SHORT).show();

            update();
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        // The dismiss listener runs after either button or a cancel, so the flag is cleared in
        // every case.
        builder.setOnDismissListener(di -> {
            mIsDialogShown = false;
            di.dismiss();
        });
        builder.show();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_mk_inventorization_title;
    }

    /**
     * Check inventory filling
     *
     * @return 0 if validation was passed successfully.
     * <li>{@link OutletInventorizationFragment#NO_POS_IN_OUTLET} if the list is empty and no empty inventory exists.
     * <li>{@link OutletInventorizationFragment#HAS_NO_PHOTO} if photo is required but an answered item has none.
     * <li>{@link OutletInventorizationFragment#HAS_NO_FILLED_ITEMS} if some items are filled and others are not.
     */
    public short checkInventoryFilling() {
        // A non-empty adapter, or an empty-inventory record for the session, counts as data; with
        // neither, the check returns NO_POS_IN_OUTLET.
        boolean inventoryMaintenanceExist = mAdapter.getCount() != 0;

        boolean isEmptyInventory = DbInventorization.getEmptyInventoryIdForCurrentSession(mSessionId) != null;

        if (inventoryMaintenanceExist || isEmptyInventory) {
            int hasPhoto = DbInventorization.getPhotoObligatory(mOutletId);
            // A photo is required only when the outlet's setting equals 2.
            boolean isPhotoRequired = hasPhoto == 2;
            boolean isOk = true;

            List<InventorizationModel> inventoryList = mAdapter.getCollection();

            int countOfFilledItems = 0;
            int countOfUnfilledItems = 0;
            for (int i = 0; i < inventoryList.size(); i++) {
                if (isOk && isPhotoRequired) {
                    // Any item whose result is not 0 and that lacks content fails the check and
                    // ends the loop. Because -1 is not 0, unanswered items are included in this
                    // test.
                    if (inventoryList.get(i).result != 0 && !inventoryList.get(i).isContentExisting) {
                        isOk = false;
                        break;
                    }
                }

                // Example: results -1, 1, -1 with no photo needed give 1 filled and 2 unfilled, so
                // HAS_NO_FILLED_ITEMS is returned. If all results are -1, the method returns 0.
                if (inventoryList.get(i).result == -1) {
                    countOfUnfilledItems++;
                } else {
                    countOfFilledItems++;
                }
            }

            if (!isOk) {
                return HAS_NO_PHOTO;
            }
            if (countOfUnfilledItems > 0 && countOfFilledItems > 0) {
                return HAS_NO_FILLED_ITEMS;
            }

            return 0;
        } else {
            return NO_POS_IN_OUTLET;
        }
    }

    public void saveEmptyInventory() {
        // Reuses the session's existing empty-inventory id when there is one, so repeated saves
        // update one record instead of creating more.
        String sessionEmptyMaintenanceId = DbInventorization.getEmptyInventoryIdForCurrentSession(mSessionId);
        String id = sessionEmptyMaintenanceId == null ? Commons.makeNewGuidForDB() : sessionEmptyMaintenanceId;
        InventorizationModel model = new InventorizationModel();
        model.invId = id;
        model.result = (short) 9;
        // Stored with result 9 and POS 0; checkInventoryFilling later finds this record through
        // the same session lookup.
        DbInventorization.saveTempData(model, 0, mOutletId, mSessionId);
        Logger.log(Event.Inventorization, Activity.Save);
    }

    public void showNoPhotoDialog() {
        // Sets the dialog state so the message reappears if the fragment is recreated.
        mIsDialogShown = true;
        mLastShownDialogId = DIALOG_ID_NO_PHOTO;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        String message = getString(R.string.label_pos_required_fields) +
                " " +
                getString(R.string.mesg_local_pos_photo_obligatory);
        builder.setMessage(message);
        builder.setPositiveButton(R.string.button_ok, null);
        builder.setOnDismissListener(dialogInterface -> {
            mIsDialogShown = false;
            dialogInterface.dismiss();
        });
        builder.show();
    }

    private void showPosWithQRNotExistsDialog() {
        mIsDialogShown = true;
        mLastShownDialogId = DIALOG_ID_POS_WITH_QR_NOT_EXISTS;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The message is formatted with mScannedQR, which checkScannedQr sets before calling this
        // method.
        String message = getString(R.string.msg_pos_with_qrcode_not_found, mScannedQR);
        builder.setMessage(message);
        builder.setPositiveButton(getString(R.string.button_ok), null);
        // Unlike the other dialogs, this dismiss listener only clears the flag.
        builder.setOnDismissListener(dialog -> mIsDialogShown = false);
        builder.show();
    }

    private boolean markPosAccordingToQRs() {
        // Asks the adapter to mark every POS from the stored codes and passes its boolean result
        // on.
        return mAdapter.updatePosResult();
    }

    private void markPosAccordingToQRs(int posId) {
        mAdapter.updatePosResult(posId);
    }

    private void checkQRIfPOSInOtherOutlet() {
        // Gives the session and outlet to the database call that creates supervisor inventory
        // records, through QR codes, for POS items from other outlets.
        DbInventorization.makeSupervisorInventoryRecordForPOSFromOtherOutletViaQR(mSessionId, mOutletId);
    }

    /**
     * Start CaptureActivity once camera permission is granted.
     * Its SCAN_RESULT is handled in this fragment's onActivityResult.
     */
    private void startCaptureActivity() {
        Permissions permissionToCamera = Permissions.getPermissionToCamera();
        // Points the permission message at the list view.
        permissionToCamera.setToSnackBarView(R.id.frg_inventorization_listview);
        // When permission is already held the scanner opens now; otherwise
        // onRequestPermissionsResult opens it under the same request code.
        if (Permissions.checkPermission(this, permissionToCamera, CODE_PERMISSION_CAMERA)) {
            startActivityForResult(new Intent(this.getActivity(), CaptureActivity.class), SCAN_REQUEST);
        }
    }

    @Override
    public void checkScannedQr(String scannedQR) {
        // A scan is targeted when a POS id or inventory id is set. For example, a row broadcast
        // with QR_ID 12 goes to setScanCodeToItem, while a toolbar scan goes to addScanCode.
        updateOnlyScannedQR = (mPosId > 0 || !TextUtils.isEmpty(mInventoryId));

        mAdapter.updateOnlyScannedQRImages(updateOnlyScannedQR);

        boolean isUnique = updateOnlyScannedQR
                ? setScanCodeToItem(scannedQR)
                : addScanCode(scannedQR);

        // For a free scan, a code that is still unique among inventory records triggers the "not
        // found" dialog. This check runs after addScanCode has already stored the code.
        if (!updateOnlyScannedQR) {
            if (DbInventorization.isQRUnique(scannedQR)) {
                mScannedQR = scannedQR;
                showPosWithQRNotExistsDialog();
            }
        }

        // The dialog flag is read after the step above, so showing the "not found" dialog still
        // lets POS results be refreshed.
        boolean shouldUpdatePos = isUnique || mIsDialogShown;

        if (shouldUpdatePos) {
            markPosAccordingToQRs();
            checkQRIfPOSInOtherOutlet();
        }
        else {
            // Shown when the code was not unique and no dialog is open.
            Toast.makeText(
                    getContext(),
                    R.string.msg_pos_qr_already_assign_to_pos,
                    Toast.LENGTH_LONG).show();
        }


    }

    @Override
    public boolean addScanCode(String code) {
        // Only a code not yet scanned for this activity's environment is stored; a duplicate
        // returns false without any changes.
        if (DbScannedCodes.isQRUnique(code, EReportActivity.svm_POSOutletInventory.getEnvValue(), -1L, null)) {
            DbScannedCodes.addScanCode(code, EReportActivity.svm_POSOutletInventory.getEnvValue(), 0, -1L, null);
            DbLocalPos.setItemExistenceCode(code);

            // Keeps an existing target; otherwise it looks up the local POS that carries this
            // code.
            mPosId = mPosId > 0
                    ? mPosId
                    : DbLocalPos.getLocalPosIdByScanCode(code);

            // When the result update for the target succeeds, the target is cleared here. If it
            // does not, mPosId stays set and the next onLoadFinished marks and refreshes that row.
            if (mPosId > 0 && InventorizationAdapter.updateInventoryResultStatus(mAdapter.getItemByPosId(mPosId), 0, mOutletId, mSessionId)) {
                mPosId = UNKNOWN_ID;
            }

            // Refreshes the adapter's record of scanned codes so row images reflect the new code.
            mAdapter.updateExistsScannedCodes(false);
            return true;
        }

        return false;
    }

    @Override
    public boolean setScanCodeToItem(String code) {
        // Only a code not yet used by an inventory record is bound. The POS target wins over the
        // inventory record when both are set.
        if (DbInventorization.isQRUnique(code)) {

            if (mPosId > 0) {
                DbLocalPos.setItemScanCode(mPosId, code);
            } else if (!TextUtils.isEmpty(mInventoryId)) {
                DbInventorization.setScanCode(mInventoryId, code);
            }

            // Also records the code as a scanned code. Its result is ignored, so this method
            // returns true once the binding is done.
            addScanCode(code);

            return true;

        }

        return false;
    }

    @Override
    public boolean canOpenFilter() {
        return false;
    }
}
