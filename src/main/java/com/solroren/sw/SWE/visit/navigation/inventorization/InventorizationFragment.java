/*
 * Runs the point-of-sale inventory screen of a visit. It lists the outlet's inventory items
 * through an InventorizationAdapter, opens an edit screen to add or change items, and attaches QR
 * codes scanned with the camera either to a chosen item or records them as new codes. A scan
 * starts from the toolbar QR action or from a local broadcast naming the target POS or inventory
 * id, and its result comes back through onActivityResult into checkScannedQr. While resumed, the
 * fragment binds to BluetoothLEService and reloads the list when the service messages back. Back
 * navigation is held by dialogs until items exist and are checked, and dialog, target ids and
 * filter state survive recreation through the saved-instance bundle.
 */
package com.solroren.sw.SWE.visit.navigation.inventorization;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.scan_service.BluetoothLEService;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizActivity;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlet_inventorization.IScannedQRChecking;
import com.solroren.sw.general.outlet_inventorization.InventorizationActionListener;
import com.solroren.sw.general.outlet_inventorization.InventoryEditActivity;
import com.solroren.sw.general.outlet_inventorization.adapter.InventorizationAdapter;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.List;

import net.i2p.android.ext.floatingactionbutton.AddFloatingActionButton;

import org.json.JSONObject;

/**
 * Passed to InventorizationAdapter as two of its constructor arguments, and also acts as the QR
 * checker whose checkScannedQr, addScanCode and setScanCodeToItem are overridden below.
 */
public class InventorizationFragment extends BizFragment implements InventorizationActionListener, IScannedQRChecking {

    private static final String TAG = "InventorizationFragment";
    
    public static final int UNKNOWN_ID = 0;

    /**
     * Request codes for startActivityForResult. onActivityResult switches on them, and any other
     * code goes to the superclass.
     */
    private static final int SCAN_REQUEST = 0;
    private static final int CODE_ADD_OR_EDIT_INVENTORY = 1004;

    /**
     * Dialog ids are stored in mLastShownDialogId and saved with the instance state, so
     * onActivityCreated can reopen the same dialog after recreation.
     */
    private static final int DIALOG_ID_DELETE = 10;

    /**
     * Scanned QR code doesn't belong to any POS
     */
    public static final int DIALOG_ID_POS_WITH_QR_NOT_EXISTS = 50;
    /**
     * Used when there are no POS items
     */
    private static final int DIALOG_ID_NO_POS = 20;
    /**
     * Used when there are no POS items for the "Each visit" inventory type with obligatory inventory
     */
    private static final int DIALOG_ID_NO_POS_FOR_EVERY_VISIT = 30;
    /**
     * Used when some POS items aren't checked
     */
    private static final int DIALOG_ID_UNCHECKED = 40;
    /**
     * Bundle keys written by onSaveInstanceState. The deletion id, dialog flag, dialog id and QR
     * image flag are read back in onActivityCreated; the rest are read in onCreate.
     */
    private static final String DELETION_ID = "deletion_ID";
    private static final String WAS_DIALOG_SHOWN = "was_dialog_shown";
    private static final String LAST_SHOWN_DIALOG_ID = "last_shown_dialog_id";
    public static final String BUNDLE_KEY_LIST_STATE = "InventorizationFragment.BUNDLE_KEY_LIST_STATE";
    private static final String BUNDLE_SCANNED_QR = "BUNDLE_SCANNED_QR";
    private static final String BUNDLE_LAST_ORIENTATION = "BUNDLE_LAST_ORIENTATION";
    public static final String BUNDLE_KEY_ONACTIVITYRESULT_CALLED = "InventorizationFragment.BUNDLE_KEY_ONACTIVITYRESULT_CALLED";
    private static final String BUNDLE_INVENTORY_ID = "BUNDLE_INVENTORY_ID";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    private static final String BUNDLE_UPDATE_ALL_QR_IMAGES = "BUNDLE_UPDATE_ALL_QR_IMAGES";

    /**
     * Key of the check-rule filter in the SparseArray from getFiltersList, and also the key looked
     * up in the saved filtering state.
     */
    private static final int FILTER_RULES_ID = 0;
    private static final String FILTER_TAG = "InventorizationFragment.FILTER_TAG";

    /**
     * Fixed identifier handed to the base class through getFormUIID.
     */
    private static final String FORM_UUID = "{3502C83A-99B3-49CE-9618-3A983D53F0B6}";
    /**
     * Passed to Permissions.checkPermission and matched in onRequestPermissionsResult, which
     * retries startCaptureActivity once the permission is granted.
     */
    private static final int CODE_PERMISSION_CAMERA = 1003;

    private ListViewEmpty mListView;
    private InventorizationAdapter mAdapter;
    /**
     * Both ids come from the active visit in onActivityCreated and are passed to the adapter, the
     * edit screen and the save calls in the dialogs.
     */
    private long mOutletId;
    private long mOlCardId;
    /**
     * Target of the next scan: a positive mPosId or a non-empty mInventoryId makes checkScannedQr
     * attach the code to that item instead of treating it as a new code. The toolbar QR action
     * clears both and the broadcast receiver sets them. addScanCode also sets mPosId to the POS
     * found for a code, and onLoadFinished consumes it after an activity result.
     */
    private int mPosId;
    private String mInventoryId;
    
    /**
     * Each show method sets these and its dismiss listener clears only isDialogShown.
     * onSaveInstanceState stores all three so the dialog can be reopened; mDeletionId matters only
     * for the delete dialog.
     */
    private String mDeletionId;
    private boolean isDialogShown;
    private int mLastShownDialogId;

    private AddFloatingActionButton mFABView;
    /**
     * List query state, including the rule filter expression mRulesFilter. It is created fresh or
     * restored as a Parcelable, and the same object is given to the list command and to
     * validateInventorizationQuery.
     */
    private InventorizationStateHolder mState;
    /**
     * The last free-scan code for which DbInventorization.isQRUnique was true; the not-found
     * dialog shows it and it is saved so that dialog can be rebuilt.
     */
    private String mScannedQR;
    /**
     * Screen orientation captured just before the scanner opens and applied again when its result
     * returns.
     */
    private int mLastOrientation;
    /**
     * Cleared when startCaptureActivity launches the scanner and set at the end of every
     * onActivityResult; onLoadFinished applies a pending mPosId only while it is true.
     */
    private boolean mOnActivityResultCalled;

    private static final int LOADER_ID_LISTVIEW = 5;
    /**
     * Set when the service connects and cleared on disconnect or when a send to the service fails.
     */
    private Messenger mService = null;
    /**
     * Reply channel handed to the service as replyTo; its handler holds the fragment only weakly.
     */
    private Messenger mMessenger;

    /**
     * Stays -1 until onActivityCreated reads the outlet's type. Values 1, 2 and 3 pick the toolbar
     * subtitle, type 2 hides the QR and BLE actions, and type 3 with the obligatory each-visit
     * preference changes the empty-list dialog in onBackPress.
     */
    private short mCurrentInventoryType = -1;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_POSInventarisation.getName();
    }

    /**
     * Static with a weak reference, so messages queued for this handler do not keep a destroyed
     * fragment reachable; messages arriving after the fragment is collected only reach the
     * superclass call.
     */
    private static class IncomingHandler extends Handler {

        private final WeakReference<InventorizationFragment> mFragment;

        public IncomingHandler(InventorizationFragment fragment) {
            mFragment = new WeakReference<>(fragment);
        }


        @Override
        public void handleMessage(Message msg) {
            InventorizationFragment f = mFragment.get();
            if (f != null) {
                // Only code 5 triggers a reload; any other message code is passed through without
                // action.
                switch (msg.what) {
                    // device found
                    case 5:
                        Log.d(TAG, "onDeviceFound: getting MSG_DEVICE_FOUND inv");
                        f.refreshList();
                        break;
                }
            }
            super.handleMessage(msg);

        }
    }

    /**
     * On connect the binder is wrapped in a Messenger and message 5 is sent with mMessenger as
     * replyTo, so the service can reach IncomingHandler. A RemoteException drops the Messenger,
     * which makes onPause skip its unregister message.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            Log.d(TAG, "on service connected before anything");
            mService = new Messenger(service);
            // register this client with the service
            Message msg = Message.obtain(null, 5);
            Log.d(TAG, "on service connected before sending");
            try {
                if (msg != null) {
                    Log.d(TAG, "on service connected sending message");
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                }
            } catch (RemoteException e) {
                Log.d(TAG, "on service connected exception");
                mService = null;
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    /**
     * Restores scan target, orientation, list state and the result flag from the bundle, or starts
     * an empty state holder on first creation. mMessenger is built here, before onResume binds the
     * service, because onServiceConnected hands it to the service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
            mScannedQR = savedInstanceState.getString(BUNDLE_SCANNED_QR);
            // Falls back to SCREEN_ORIENTATION_UNSPECIFIED when no orientation was saved.
            mLastOrientation = savedInstanceState.getInt(BUNDLE_LAST_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            mInventoryId = savedInstanceState.getString(BUNDLE_INVENTORY_ID);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mOnActivityResultCalled = savedInstanceState.getBoolean(BUNDLE_KEY_ONACTIVITYRESULT_CALLED);
        } else {
            mState = new InventorizationStateHolder();
        }

        Logger.log(Event.Inventorization, Activity.Create);

        mMessenger = new Messenger(new IncomingHandler(this));
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Inventorization, Activity.Open);
    }

    /**
     * Inflates without a parent and adds the view to the base container itself. The add button
     * opens the edit screen with a null model, so the edit screen starts with no existing item.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout baseContainer, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_inventorization, null);

        mListView = (ListViewEmpty) rootView.findViewById(R.id.frg_inventorization_listview);
        mFABView = (AddFloatingActionButton) rootView.findViewById(R.id.frg_inventorization_add_fab);
        mFABView.setOnClickListener(v -> startEditOrAddInventoryActivity(null));
        baseContainer.addView(rootView);
    }

    /**
     * Reads ids and inventory type from the active visit, then builds one list command for the
     * outlet and type; every adapter reload runs that same command through queryForItems.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mOutletId = getBizModel().getVisit().getOutletId();
        mOlCardId = getBizModel().getVisit().getOlCardId();

        mCurrentInventoryType = DbInventorization.getInventoryType(mOutletId);
        final DbInventorization.DbInventorizationListCmd listCmd = DbInventorization.createInventorizationList(mOutletId,
                mCurrentInventoryType, null, mState);

        mAdapter = new InventorizationAdapter(this, mCurrentInventoryType, this, mListView, false) {
            @Override
            protected List<InventorizationModel> queryForItems() {
                return listCmd.getItems();
            }

            // After each load, when an activity result has arrived and a POS id is pending, the
            // POS result is recomputed and the list reloaded with update(false, false). mPosId is
            // then cleared so the reload's own onLoadFinished does not repeat the work.
            @Override
            public void onLoadFinished(List<InventorizationModel> data) {
                super.onLoadFinished(data);

                // Обновление ПОС
                if (mOnActivityResultCalled && mPosId > 0) {
                    updatePosResult(mPosId);
                    update(false, false);
                    mPosId = 0;
                }
            }
        };
        mAdapter.setOutletId(mOutletId);
        mAdapter.setOlCardId(mOlCardId);
        // On first creation the preference decides: when B_REFRESH_ALL_INVENTORIZATION is set all
        // QR images refresh, otherwise only scanned ones. After recreation the adapter flag saved
        // in the bundle is used instead.
        mAdapter.updateOnlyScannedQRImages(savedInstanceState == null ?
                !Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.get() : savedInstanceState.getBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES));
        String subtitle;

        // Types 1, 2 and 3 pick their label; any other value, including -1, leaves the subtitle
        // empty.
        switch (mCurrentInventoryType) {

            case 1:
                subtitle = getString(R.string.label_pos_inventory_type_current);
                break;

            case 2:
                subtitle = getString(R.string.label_pos_inventory_type_year);
                break;

            case 3:
                subtitle = getString(R.string.label_pos_inventory_type_every_visit);
                break;

            default:
                subtitle = "";
        }

        mFragmentToolbar.setTitle(R.string.label_pos_inventorization);
        mFragmentToolbar.setSubtitle(subtitle);
        mFragmentToolbar.setSubtitleTextColor(getResources().getColor(R.color._color_white));

        mListView.setAdapter(mAdapter);

        // Dialogs are reopened only after the adapter and ids above exist, since their actions use
        // mOlCardId, mOutletId and update. Each show method sets the dialog flag and id again.
        if (savedInstanceState != null) {
            // Restore state for all AlertDialogs
            if (savedInstanceState.getBoolean(WAS_DIALOG_SHOWN)) {
                mLastShownDialogId = savedInstanceState.getInt(LAST_SHOWN_DIALOG_ID);

                switch (mLastShownDialogId) {
                    case DIALOG_ID_DELETE:
                        // The delete dialog gets its id back from the bundle; the not-found dialog
                        // reads mScannedQR, already restored in onCreate.
                        showDeleteDialog(savedInstanceState.getString(DELETION_ID));
                        break;
                    case DIALOG_ID_NO_POS:
                        showNoPosDialog();
                        break;
                    case DIALOG_ID_NO_POS_FOR_EVERY_VISIT:
                        showNoPosDialogForEveryVisitType();
                        break;
                    case DIALOG_ID_UNCHECKED:
                        showUncheckedPosDialog();
                        break;
                    case DIALOG_ID_POS_WITH_QR_NOT_EXISTS:
                        showPosWithQRNotExistsDialog();
                        break;
                }
            }
        }

        // Runs on every creation: marks POS results from their codes, then calls
        // makeInventoryRecordForPOSFromOtherOutletViaQR for this card and outlet.
        mAdapter.updatePosResult();
        checkQRIfPOSInOtherOutlet();
    }

    @Override
    protected View getFABView() {
        return mFABView;
    }

    /**
     * Called from the service handler, after an add or edit result and after each filter
     * selection. Does nothing while mAdapter is still null; otherwise it refreshes the adapter's
     * record of existing scanned codes, reloads through update and redraws the list.
     */
    public void refreshList() {

        Log.d(TAG, "refresh adapter");
        if (mAdapter != null) {
            mAdapter.updateExistsScannedCodes(false);
            update();
            mAdapter.notifyDataSetChanged();
            Log.d(TAG, "after refreshing");
        }

    }

    /**
     * Binds on each resume and onPause unbinds on each pause, so the service link follows the
     * resumed lifetime; BIND_AUTO_CREATE starts the service when it is not running.
     */
    @Override
    public void onResume() {

        Intent intent = new Intent(getActivity(), BluetoothLEService.class);
        Log.d(TAG, "before binding");
        getActivity().bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        Log.d(TAG, "after binding");
        super.onResume();
    }

    /**
     * The receiver stays registered for the whole attachment, not only while resumed. An incoming
     * "Scan_Qr_Inventorization" broadcast sets the scan target and opens the scanner.
     */
    @Override
    public void onAttach(android.app.Activity activity) {
        super.onAttach(activity);

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter("Scan_Qr_Inventorization"));
    }

    @Override
    public void onDetach() {
        super.onDetach();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
                mMessageReceiver);
    }

    /**
     * Every path, including codes handled by the superclass, ends by setting
     * mOnActivityResultCalled, which lets onLoadFinished apply a pending POS update.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case SCAN_REQUEST:
                if (mIsTimingEnabled) {
                    TimingsController.setEndDateTimeForSubActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), TimingsActivities.BARCODE_SCANNING.getActivityCode());
                }
                // The orientation saved before scanning is applied and then replaced by
                // full-sensor rotation.
                getActivity().setRequestedOrientation(mLastOrientation);
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                // A cancelled scan changes nothing; only RESULT_OK passes the SCAN_RESULT text on
                // to checkScannedQr.
                if (resultCode == android.app.Activity.RESULT_OK) {
                    checkScannedQr(data.getStringExtra("SCAN_RESULT"));
                }
                break;

            case CODE_ADD_OR_EDIT_INVENTORY:
                if (resultCode == android.app.Activity.RESULT_OK) {
                    refreshList();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
        mOnActivityResultCalled = true;
    }

    /**
     * Sends message 2 with mMessenger as replyTo while the Messenger is set, then unbinds the
     * connection made in onResume. A failed send is logged and drops the Messenger, but unbinding
     * still happens.
     */
    @Override
    public void onPause() {

        super.onPause();
        Log.d(TAG, "before unbinding");
        if (mService != null) {
            try {
                // unregister this client from the service
                Message msg = Message.obtain(null, 2);
                if (msg != null) {
                    msg.replyTo = mMessenger;
                    mService.send(msg);
                }
            } catch (Exception e) {
                Log.w(TAG, "Error unregistered with BluetoothLEService", e);
                mService = null;
            }
        }

        getActivity().unbindService(mConnection);
        Log.d(TAG, "after unbinding");

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.equipment_menu_action_bar_qr_codes:
                // Clearing both targets makes this a free scan: checkScannedQr then records the
                // code as new instead of attaching it to an item.
                mPosId = 0;
                mInventoryId = null;
                startCaptureActivity();
                return true;
            case R.id.inventorization_menu_action_bar_ble:// Bluetooth
                Intent refreshIntent = new Intent(getActivity(), BluetoothLEScanActivity.class);
                startActivity(refreshIntent);
                return true;
            case R.id.inventorization_menu_action_bar_report:
                Intent intentReport = new Intent(getActivity(), ReportActivity.class);
                intentReport.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE",
                        EReportActivity.act_POSInventarisation.getValue());
                // Report values are built for the visit's outlet and route and handed to the
                // report screen together with this screen's activity value.
                HashMapParcelable report_values = TargetActivity
                        .initDataForReportActivity(getBizModel().getVisit().getOutletId(),
                                getBizModel().getVisit().getRouteId());
                intentReport.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_POSInventarisation.getActValue());
                intentReport.putExtra("ReportActivity.REPORT_VALUES", report_values);
                getActivity().startActivity(intentReport);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    /**
     * Saves everything onCreate and onActivityCreated read back. mAdapter must already exist,
     * since its QR image flag is saved too.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(DELETION_ID, mDeletionId);
        outState.putBoolean(WAS_DIALOG_SHOWN, isDialogShown);
        outState.putInt(LAST_SHOWN_DIALOG_ID, mLastShownDialogId);
        outState.putInt(BUNDLE_POS_ID, mPosId);
        outState.putString(BUNDLE_INVENTORY_ID, mInventoryId);
        outState.putParcelable(BUNDLE_KEY_LIST_STATE, mState);
        outState.putString(BUNDLE_SCANNED_QR, mScannedQR);
        outState.putInt(BUNDLE_LAST_ORIENTATION, mLastOrientation);
        outState.putBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES, mAdapter.isUpdateOnlyScannedQRImages());
        outState.putBoolean(BUNDLE_KEY_ONACTIVITYRESULT_CALLED, mOnActivityResultCalled);
        super.onSaveInstanceState(outState);
    }

    /**
     * Search and sort are removed. QR scanning is offered for every inventory type except 2, BLE
     * scanning only for those types when the user preference allows it and disabled without BLE
     * support, and reports only when one exists for this activity.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        if (DbInventorization.getInventoryType(mOutletId) != 2) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.equipment_menu_action_bar_qr_codes, Menu.NONE, R.string.label_local_pos_scanned_codes)
                    .setIcon(R.drawable.ic_qr), MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        if ((UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get())
                && (DbInventorization.getInventoryType(mOutletId) != 2)) {
            MenuItem menuItem = menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_ble, Menu.NONE, R.string.label_outlet_menu_ble_scan)
                    .setIcon(R.drawable._ic_ab_bt_find);
            menuItem.setEnabled(BluetoothLEUtils.isBLESupport());
            MenuItemCompat.setShowAsAction(menuItem, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }

        if (DbReport.hasReportForActivity(EReportActivity.act_POSInventarisation.getActValue())) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_report,
                            Menu.NONE, R.string.label_reports)
                            .setIcon(R.drawable._ic_ab_html_report),
                    MenuItem.SHOW_AS_ACTION_IF_ROOM);
        }
        // getFiltersList may build the check-rule filter as a side effect, so calling it here also
        // restores a saved rule expression into mState. With no filters at all, the filter item is
        // removed and the drawer locked.
        if (getFiltersList().size() == 0) {
            mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
            getToolbarActivity().setDrawerLocked(true);
        }

        super.onCreateToolbarMenu(menu, inflater);
    }

    /**
     * Leaving is allowed only when the base class allows it, the list is non-empty, no item has
     * result -1 and isCheckRuleFinish returns true. Example: three items with results 1, -1 and 9
     * stop the loop at the second item, show the unchecked dialog and return false.
     */
    @Override
    public boolean onBackPress() {
        if (super.onBackPress()) {
            boolean isPosVisitInventarisationSelected = mCurrentInventoryType == 3 && UserPrefs.getObj().EACH_VISIT_INVENTORY_OBLIGATED.get();

            // Type 3 with the obligation preference on gets the every-visit dialog; any other
            // empty list gets the general dialog, which also offers to leave without saving.
            if ((mAdapter.getCount() == 0) && isPosVisitInventarisationSelected) {
                showNoPosDialogForEveryVisitType();
                return false;
            } else if (mAdapter.getCount() == 0) {
                showNoPosDialog();
                return false;
            }

            List<InventorizationModel> users = mAdapter.getCollection();
            boolean skippedOrCheckedPOS = true;
            for (int i = 0; i < users.size(); i++) {
                // -1 means the POS isn't checked yet
                if (users.get(i).result.shortValue() == -1) {
                    skippedOrCheckedPOS = false;
                    break;
                }
            }
            if (!skippedOrCheckedPOS) {
                showUncheckedPosDialog();
            }

            // Short-circuit evaluation means isCheckRuleFinish runs only when every item has been
            // checked.
            boolean isRuleCheckFinished = skippedOrCheckedPOS && isCheckRuleFinish();
            if (isRuleCheckFinished) {
                Logger.log(Event.Inventorization, Activity.Back);
                return true;
            }
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_CAMERA:
                if (Permissions.validatePermission(grantResults)) {
                    // After the permission prompt, the scanner opens through startCaptureActivity,
                    // and its result arrives under SCAN_REQUEST.
                    startCaptureActivity();
                }
                break;
        }
        // Other request codes only reach the superclass; a denied camera permission does nothing
        // here.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_inventorization;
    }

    /**
     * Builds the check-rule filter only while no filters exist yet and mCheckRuleFilterList has
     * entries. A saved value turns the selected rule ids into their filter expressions joined by
     * spaces and stores that in mState.mRulesFilter; for example ids with expressions A and B give
     * "A B " with a trailing space, in HashSet iteration order.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();

        if (!hasFilters()) {
            SparseArray<JSONObject> filtersFromSharedPref = getLastFilteringState();

            if (!mCheckRuleFilterList.isEmpty()) {
                JSONObject filterJson = filtersFromSharedPref.get(FILTER_RULES_ID);
                Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();
                if (filterJson != null) {
                    filter.setFilterValue(new IntegerHashSetValueModel().parseModel(filterJson));

                    HashSet<Integer> checkRuleIds = ((CustomFilter) filter).getIntegerSetValue();
                    StringBuilder filterQuery = new StringBuilder();

                    if (checkRuleIds != null) {
                        for (Integer checkRuleId : checkRuleIds) {
                            filterQuery.append(mCheckRuleFilterList.get(checkRuleId.intValue()).filterExpression);
                            filterQuery.append(" ");
                        }
                    }

                    mState.mRulesFilter = filterQuery.toString();
                }
                filters.put(FILTER_RULES_ID, filter);
            }
        }

        return filters;
    }

    /**
     * Uses the same concatenation as getFiltersList, for the rule filter only; a null id set gives
     * an empty expression. Every filter selection then reloads the list.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        if (filter.getFilterId() == FILTER_RULES_ID) {
            HashSet<Integer> checkRuleIds = ((CustomFilter) filter).getIntegerSetValue();
            StringBuilder filterQuery = new StringBuilder();

            if (checkRuleIds != null) {
                for (Integer checkRuleId : checkRuleIds) {
                    filterQuery.append(mCheckRuleFilterList.get(checkRuleId.intValue()).filterExpression);
                    filterQuery.append(" ");
                }
            }

            mState.mRulesFilter = filterQuery.toString();
        }

        refreshList();
    }

    /**
     * The rule's expression is test-run first. When valid, all filters are reset, the rule filter
     * is set to just this id and applied through onFilterSelected, and the adapter is attached to
     * the list again; otherwise only the error is shown.
     */
    @Override
    public void onCheckRuleSelected(int checkRuleId, DbActivityCheckRule.CheckRuleModel checkRuleModel) {
        boolean isValid = filterValidate(checkRuleModel.filterExpression);
        if (isValid) {
            resetFilters();

            Filter filter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> checkRuleIds = new HashSet<>();
            checkRuleIds.add(checkRuleId);

            ((ActivityCheckRuleFilter) filter.getFilterExtraData()).resetValue(checkRuleIds);
            ((CustomFilter) filter).setFilterValueFromIntegerSet(checkRuleIds);
            getFiltersList().put(FILTER_RULES_ID, filter);
            refreshFiltersList();

            onFilterSelected(filter);

            mListView.setAdapter(mAdapter);
        } else {
            showFilterError();
        }
    }

    /**
     * Clears mState before the base reset, so the reload from update(true, true) runs without the
     * old rule expression.
     */
    @Override
    public void onFiltersReset() {
        mState.reset();
        super.onFiltersReset();

        mAdapter.update(true, true);
    }

    /**
     * Swaps the candidate expression into mState only for the validation query and then restores
     * the old one, so validation leaves the live filter unchanged. Null or an unchanged expression
     * counts as valid without any query.
     */
    @Override
    public boolean filterValidate(String filterValue) {
        String oldValue = mState.mRulesFilter;

        boolean isValid = true;
        if (filterValue != null && !TextUtils.equals(filterValue, oldValue)) {
            mState.mRulesFilter = filterValue;
            isValid = DbInventorization.validateInventorizationQuery(mOutletId, mCurrentInventoryType, mState);
            mState.mRulesFilter = oldValue;
        }

        return isValid;
    }

    /**
     * Resets each filter with argument false, then calls onFiltersReset once for all of them.
     */
    private void resetFilters() {
        SparseArray<Filter> filters = getFiltersList();
        for (int i = 0; i < filters.size(); i++) {
            int key = filters.keyAt(i);
            Filter filter = filters.get(key);
            filter.resetFilter(false);
        }
        onFiltersReset();
    }

    public short getCurrentInventoryType() {
        return mCurrentInventoryType;
    }

    /**
     * The edit screen also gets card, outlet and type; an OK result reloads the list in
     * onActivityResult.
     */
    @Override
    public void startEditOrAddInventoryActivity(InventorizationModel model) {
        Logger.log(Event.Inventorization, Activity.Click);

        Intent intent = new Intent(getActivity(), InventoryEditActivity.class);
        intent.putExtra("key_model", model);
        intent.putExtra("key_ol_card_id", mOlCardId);
        intent.putExtra("key_outlet_id", mOutletId);
        intent.putExtra("key_inventory_type", mCurrentInventoryType);

        startActivityForResult(intent, CODE_ADD_OR_EDIT_INVENTORY);
    }

    /**
     * Reloads with both flags true; the reload inside onLoadFinished passes false for both
     * instead.
     */
    @Override
    public void update() {
        mAdapter.update(true, true);
    }

    /**
     * The id is kept in mDeletionId so OK deletes the right item even when the dialog was rebuilt
     * from saved state. OK deletes the new POS, shows a toast and reloads; cancel only dismisses.
     */
    @Override
    public void showDeleteDialog(String id) {
        mDeletionId = id;
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_DELETE;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.msg_pos_inventory_equipment_delete);

        builder.setPositiveButton(android.R.string.ok, (DialogInterface dialog, int which) -> {
            DbInventorization.deleteNewPos(mDeletionId);
            Toast.makeText(getActivity(),
                    getString(R.string.msg_pos_inventory_pos_deleted),
                    Toast.LENGTH_SHORT).show();
            InventorizationFragment.this.update();
        });

        builder.setNegativeButton(android.R.string.cancel, null);

        builder.setOnDismissListener((DialogInterface dialog) -> {
            isDialogShown = false;
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Three choices: the neutral one saves a result 9 record for the visit and leaves; "later"
     * leaves without saving; "now" only closes the dialog. Leaving goes through the rule listener
     * when BizActivity has one, otherwise the activity finishes.
     */
    private void showNoPosDialog() {
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_NO_POS;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.msg_pos_inventory_no_pos);

        builder.setNeutralButton(R.string.label_pos_inventory_no, (dialog, which) -> {
            String invId = DbInventorization.getEmptyInventoryIdForCurrentVisit(mOlCardId);
            // A new GUID is made only when the visit has no empty inventory id yet.
            if (invId == null) {
                invId = Commons.makeNewGuidForDB();
            }

            InventorizationModel item = new InventorizationModel();
            item.invId = invId;
            item.result = (short) 9;
            DbInventorization.saveTempData(item, mOlCardId, mOutletId, null);
            Logger.log(Event.Inventorization, Activity.Save);
            if (((BizActivity) getActivity()).isRuleListenerInited()) {
                mVisitActivity.onRuleCheckFinished(true);
            } else {
                getActivity().finish();
            }
        });

        builder.setNegativeButton(R.string.label_pos_inventory_now, null);

        builder.setPositiveButton(R.string.label_pos_inventory_later, (dialog, which) -> {
            Logger.log(Event.Inventorization, Activity.Back);
            if (((BizActivity) getActivity()).isRuleListenerInited()) {
                mVisitActivity.onRuleCheckFinished(true);
            } else {
                getActivity().finish();
            }
        });

        builder.setOnDismissListener((DialogInterface dialog) -> {
            isDialogShown = false;
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * Saves the same result 9 record as the neutral choice of showNoPosDialog, but here on cancel,
     * while OK only closes the dialog; there is no choice to leave without saving.
     */
    private void showNoPosDialogForEveryVisitType() {
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_NO_POS_FOR_EVERY_VISIT;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.msg_pos_inventory_no_pos);

        builder.setPositiveButton(android.R.string.ok, null);

        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            String invId = DbInventorization.getEmptyInventoryIdForCurrentVisit(mOlCardId);
            if (invId == null) {
                invId = Commons.makeNewGuidForDB();
            }

            InventorizationModel item = new InventorizationModel();
            item.invId = invId;
            item.result = (short) 9;
            DbInventorization.saveTempData(item, mOlCardId, mOutletId, null);

            Logger.log(Event.Inventorization, Activity.Back);

            if (((BizActivity) getActivity()).isRuleListenerInited()) {
                mVisitActivity.onRuleCheckFinished(true);
            } else {
                getActivity().finish();
            }
        });

        builder.setOnDismissListener((DialogInterface dialog) -> {
            isDialogShown = false;
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * "Now" closes the dialog to keep working; "later" leaves without saving anything, through the
     * rule listener or by finishing the activity.
     */
    private void showUncheckedPosDialog() {
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_UNCHECKED;

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.msg_pos_inventory_not_checked);

        builder.setPositiveButton(R.string.label_pos_inventory_now, null);

        builder.setNegativeButton(R.string.label_pos_inventory_later, (dialog, which) -> {
            Logger.log(Event.Inventorization, Activity.Back);
            if (((BizActivity) getActivity()).isRuleListenerInited()) {
                mVisitActivity.onRuleCheckFinished(true);
            } else {
                getActivity().finish();
            }
        });


        builder.setOnDismissListener((DialogInterface dialog) -> {
            isDialogShown = false;
            dialog.dismiss();
        });
        builder.show();
    }

    /**
     * The message embeds mScannedQR, which is why that field is saved with the instance state.
     */
    private void showPosWithQRNotExistsDialog() {
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_POS_WITH_QR_NOT_EXISTS;

        new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.msg_pos_with_qrcode_not_found, mScannedQR))
                .setPositiveButton(getString(R.string.button_ok), null)
                .setOnDismissListener((DialogInterface dialog) -> isDialogShown = false).show();
    }

    /**
     * Recomputes the result of every POS from its codes and then reloads the list.
     */
    private void markPosAccordingToQRs() {
        mAdapter.updatePosResult();
        update();
    }

    private void markPosAccordingToQRs(int posId) {
        mAdapter.updatePosResult(posId);
    }

    private void checkQRIfPOSInOtherOutlet() {
        DbInventorization.makeInventoryRecordForPOSFromOtherOutletViaQR(mOlCardId, mOutletId);
    }

    /**
     * Without the camera permission, checkPermission gets CODE_PERMISSION_CAMERA and nothing more
     * happens until onRequestPermissionsResult. Otherwise the orientation is stored, timing starts
     * when enabled, and mOnActivityResultCalled is cleared so onLoadFinished waits for the scan
     * result.
     */
    private void startCaptureActivity() {
        Permissions cameraPermission = Permissions.getPermissionToCamera();
        cameraPermission.setToSnackBarView(R.id.act_scanned_codes_list_new);
        if (Permissions.checkPermission(this, cameraPermission, CODE_PERMISSION_CAMERA)) {

            Logger.log(Event.QrScannedCodes, Activity.Click);
            mLastOrientation = Utils.getScreenOrientation(getActivity());
            if (mIsTimingEnabled) {
                TimingsController.createBarcodeScanningActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), TimingsActivities.BARCODE_SCANNING.getActivityCode());
            }
            Intent captureIntent = new Intent(getActivity(), CaptureActivity.class);
            startActivityForResult(captureIntent, SCAN_REQUEST);
            mOnActivityResultCalled = false;
        }
    }

    /**
     * With a target, the code is attached only if isQRUnique passes; without one, it is recorded
     * as a new code and the not-found dialog opens when isQRUnique is true. The toast shows only
     * when nothing was added and no dialog is up. Example: a free scan of a code already among
     * scanned codes returns false from addScanCode; if isQRUnique is true the dialog opens and the
     * toast is skipped.
     */
    @Override
    public void checkScannedQr(String scannedQr) {
        boolean isQrAdded;
        if (mPosId > 0 || !TextUtils.isEmpty(mInventoryId)) {
            // a POS or an inventory item was selected before scanning
            isQrAdded = setScanCodeToItem(scannedQr);
        } else {
            // A free scan sets the refresh-all preference, so the adapter afterwards refreshes all
            // QR images rather than only scanned ones.
            Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.set(true);
            isQrAdded = addScanCode(scannedQr);
            if (DbInventorization.isQRUnique(scannedQr)) {
                mScannedQR = scannedQr;
                showPosWithQRNotExistsDialog();
            }
        }
        if (!isQrAdded && !isDialogShown) {
            Toast.makeText(getContext(), R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
        } else if (isQrAdded){
            markPosAccordingToQRs();
            checkQRIfPOSInOtherOutlet();
        }
        mAdapter.updateOnlyScannedQRImages(!Preferences.getObj().B_REFRESH_ALL_INVENTORIZATION.get());
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Only a code not yet among the eLocalPOS scanned codes is added. It then calls
     * setItemExistenceCode and looks up the POS with that code; when the status update reports no
     * change, mPosId goes back to 0 so onLoadFinished skips that POS. True is returned even when
     * no POS matches.
     */
    @Override
    public boolean addScanCode(String scannedQr) {
        if (DbScannedCodes.isQRUnique(scannedQr, eTransactions.eLocalPOS.getName(), -1L, null)) {
            DbScannedCodes.addScanCode(scannedQr, eTransactions.eLocalPOS.getName(), 0, -1L, null);
            DbLocalPos.setItemExistenceCode(scannedQr);

            final int posID = DbLocalPos.getLocalPosIdByScanCode(scannedQr);
            mPosId = posID;

            if (posID > 0) {
                InventorizationModel posItem = mAdapter.getItemByPosId(posID);
                boolean noPosChanged = InventorizationAdapter.updateInventoryResultStatus(posItem, mOlCardId, mOutletId, null);
                if (noPosChanged) {
                    mPosId = 0;
                }
            }
            mAdapter.updateExistsScannedCodes(false);
            return true;
        }
        return false;
    }

    /**
     * A POS id takes precedence over an inventory id when both are set. The result of addScanCode
     * is ignored, so true is returned whenever isQRUnique passes.
     */
    @Override
    public boolean setScanCodeToItem(String scannedQr) {
        if (DbInventorization.isQRUnique(scannedQr)) {
            if (mPosId > 0) {
                DbLocalPos.setItemScanCode(mPosId, scannedQr);
            } else {
                if (!TextUtils.isEmpty(mInventoryId)) {
                    DbInventorization.setScanCode(mInventoryId, scannedQr);
                }
            }
            addScanCode(scannedQr);
            return true;
        }
        return false;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * QR_ID defaults to 0 and INVENTORY_ID may be null, so a broadcast carrying neither starts a
     * free scan like the toolbar action.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPosId = intent.getIntExtra("QR_ID", 0);
            mInventoryId = intent.getStringExtra("INVENTORY_ID");
            startCaptureActivity();
        }
    };
}
