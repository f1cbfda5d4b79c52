/*
 * Shows the point-of-sale equipment list for one outlet during a supervisor visit session, with
 * filters, search, reminder dialogs and QR-code scanning. onCreate restores a
 * PosFilterStateHolder, and onActivityCreated builds a DbPosDataCmd from the outlet, the session
 * and that holder, then wraps it in an anonymous PosEquipmentAdapter that takes its items and SQL
 * filter from the command. Filter selections, search changes, column-header taps and pos-type
 * popup choices change the holder and call updatePosList, which re-runs the command and reloads
 * the adapter. Table notifications and successful scans only set mUpdatePosListData, and the
 * reload happens on the next onResume.
 */
package com.solroren.sw.supervisor.pos;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.omeres.nfc.Nfc;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.Notifier;
import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.ScannedNFCCodesActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.EquipmentFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CheckBoxListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlet_inventorization.IScannedQRChecking;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.general.pos.PosEquipmentAdapter;
import com.solroren.sw.general.pos.db.DbPosEquipment;
import com.solroren.sw.general.pos.db.DbPosRepairs;
import com.solroren.sw.general.pos.db.DbUPLFiltering;
import com.solroren.sw.general.pos.db.PosFilterStateHolder;
import com.solroren.sw.general.pos.db.PosFinishingContractsInfoProvider;
import com.solroren.sw.general.pos.requests.PosRelocationRequestActivity;
import com.solroren.sw.general.pos.requests.PosRepairRequestActivity;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Supervisor screen for an outlet's equipment. Besides the list it acts as the adapter's
 * details-click listener, the numpad's calculator host (onCalcClose) and the target of scanned QR
 * codes (checkScannedQr, addScanCode, setScanCodeToItem).
 */
public class PosListFragment extends EventExecuteFragment
        implements IRefreshListener,
        PosEquipmentAdapter.OnDetailsClickListener,
        NumPad.Calculatable,
        IScannedQRChecking {

    /**
     * Dialog ids are saved in the instance state as mLastShownDialogId and used in
     * onActivityCreated to show the same dialog again. The finishing-contracts and repaired ids
     * are also stored per session in shared preferences so that these reminders do not come back
     * after they have been dismissed.
     */
    public final static int DIALOG_ID_REPAIRED_EQUIPMENT = 20;
    public final static int DIALOG_ID_FINISHING_CONTRACTS = 10;
    public final static int DIALOG_ID_UNCONFIRMED_EQUIPMENT = 30;
    public final static int DIALOG_ID_EXIT_OUTLET_EQUIPMENT = 40;
    public final static int DIALOG_ID_NEED_REQUESTS_CONFIRMATION = 50;
    public final static int DIALOG_ID_POS_WITH_QR_NOT_EXISTS = 60;

    public final static int UNKNOWN_ID = -1;
    /**
     * Intent extra key for the outlet id passed to PosRepairRequestActivity.
     */
    public final static String OUTLET_ID = "outlet_id";
    /**
     * Used in two ways: as a bundle key for mLastShownDialogId, and as the prefix of the
     * shared-preferences key, which is this string plus the session id.
     */
    public final static String LAST_SHOWN_DIALOG_ID = "last_shown_dialog_id";
    /**
     * Bundle key for isDialogShown. A dialog is shown again after recreation only when this flag
     * was saved as true.
     */
    private final static String WAS_DIALOG_SHOWN = "was_dialog_shown";

    private final static String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    private final static String FILTER_TAG = "PosFragment.FILTER_TAG";
    private static final int LOADER_ID_LISTVIEW = 5;
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "filter_state_holder_key";
    private static final String BUNDLE_LIST_POSITION = "BUNDLE_LIST_POSITION";
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";
    private static final String BUNDLE_SCANNED_QR = "BUNDLE_SCANNED_QR";
    /**
     * Request code shared by Permissions.checkPermission in startCaptureActivity and the check in
     * onRequestPermissionsResult. Both must use the same value or a granted permission will not
     * start the scanner.
     */
    private static final int CODE_PERMISSION_CAMERA = 1004;
    /**
     * Holds the value of updateOnlyScannedQR, which is written and read unchanged under this key.
     */
    private static final String BUNDLE_UPDATE_ALL_QR_IMAGES = "BUNDLE_UPDATE_ALL_QR_IMAGES";
    /**
     * Returned by getFormUIID.
     */
    private static final String FORM_UUID = "{A109C89B-B658-4119-A64E-D2A1E2DAA5A9}";

    /**
     * Bundle key for the adapter's scanned-codes flag. The flag is saved from mAdapter and passed
     * back into the adapter constructor after recreation.
     */
    public static final String BUNDLE_EXISTS_SCANNED_CODES = "PosListFragment.BUNDLE_EXISTS_SCANNED_CODES";
    // ------------- Bundle keys -------------
    private static final String BUNDLE_SELECTED_ITEM_POSITION = "pos_selected_item_position";
    // ------------- Filter ids - BEGIN -------------
    private static final int FILTER_EQUIPMENT_ID = 0;
    /**
     * Filter ids are the keys of the SparseArray built in getFiltersList and the cases of the
     * switch in onFilterSelected, so each id must stay unique among the filters in that array.
     */
    private static final int FILTER_BRAND_ID = 1;
    private static final int FILTER_EQUIPMENT_TYPE_ID = 2;
    private static final int FILTER_UPL_ID = 3;
    private static final int FILTER_REPAIR_ID = 4;
    // custom Filter
    private static final int FILTER_CUSTOM_ID = 5;
    //Existing filter
    private static final int FILTER_EXIST_ID = 6;

    /**
     * Setup checkbox filter, registered only when the enhanced old-POS mode is off. The existing
     * filter (FILTER_EXIST_ID) is registered in the opposite case.
     */
    private static final int FILTER_SETUP_ID = 7;
    // -------------- Filter ids - END --------------

    private final int writeOffTechnicalConditionID = 7;
    /**
     * Stays -1 until onActivityCreated reads it from the intent, falling back to the outlet of the
     * current session.
     */
    private long mOutletId = -1;
    /**
     * Built on the first tap of the toolbar subtitle and reused on later taps.
     */
    private PopupWindow mPosTypePopup;
    private TextView mPosTypeView;
    private ImageView mExistingColumnHeaderIcon, mSetupColumnHeaderIcon;
    private TextView mExistingColumnHeader, mSetupColumnHeader;
    /**
     * Id of the dialog currently or last shown. It is saved with isDialogShown so the same dialog
     * can be shown again.
     */
    private int mLastShownDialogId;
    /**
     * Set to true when a dialog is shown and to false when it is dismissed. checkScannedQr also
     * reads it to decide between reloading the list and showing the duplicate toast.
     */
    private boolean isDialogShown;

    /**
     * Set in onAttach and cleared in onDetach. It is used for the NFC support check when the menu
     * is built.
     */
    private Activity mParentActivity;
    /**
     * Tracks whether the UPL tooltip panel is open. It is flipped together with the panel's
     * visibility and saved so the panel reopens in the same state.
     */
    private boolean mIsUplTooltipContainerOpen;
    private LinearLayout mUplListContainer;
    private View mUplTooltipContainer;
    //---
    private LinearLayout mRootContainer;
    private View mView;
    private ListViewEmpty mListView;
    private String mSessionId;
    private PosEquipmentAdapter mAdapter;
    private DbPosEquipment.DbPosDataCmd mCmd;
    private PosFilterStateHolder mFilterStateHolder;
    /**
     * mIsOldPosEnabled and mIsOldPosEnhanced are computed in onCreate from preferences. They
     * choose the menu items, the toolbar title view, the column headers and whether the existing
     * or the setup checkbox filter is used.
     */
    private boolean mIsOldPosEnabled;
    private boolean mIsOldPosEnhanced;
    /**
     * Read from the intent. It disables the QR scan menu item and is passed to the adapter, the
     * comment screen and the request screen.
     */
    private boolean mIsReviewMode;
    private DataBridge mBlueBookHlp;
    /**
     * Zero-based list index of the selected row, or -1 for none. It is applied again after each
     * adapter load and on every resume.
     */
    private int mSelectedPosition = -1;
    /**
     * Set by initTooltipContainer. When true, the priority-list button is hidden.
     */
    private boolean mIsUplTooltipContainerEmpty;

    /**
     * Id of the list item that the next scanned code is attached to. It is -1 when the scan was
     * started from the toolbar, so the code is recorded as an outlet-level scanned code. It comes
     * from the broadcast's QR_ID extra, which defaults to -1.
     */
    private int mPosId;
    /**
     * Recomputed on every scan as mPosId > -1 and passed to the adapter so it knows whether to
     * refresh only the scanned item's QR image.
     */
    private boolean updateOnlyScannedQR = true;
    /**
     * Starts true, is cleared in onActivityCreated right after the adapter is built, is set by
     * table notifications and successful scans, and is consumed in onResume. This gives one reload
     * on return from another screen, however many changes arrived.
     */
    boolean mUpdatePosListData = true;
    /**
     * Kept so the "POS with QR not found" dialog can show the same code again after recreation.
     */
    private String mScannedQR;
    /**
     * Observes tblPOS_E and tblOutletCardScanCode_E. It only marks the list as stale, so changes
     * made while another activity is in front do not reload the list in the background.
     */
    private Runnable onPOSChanged = () -> mUpdatePosListData = true;
    /**
     * Local broadcast receiver, registered in onAttach. A request to scan for a specific item
     * arrives here with that item's id, and the scanner is opened for it.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("Scan_Qr_Pos_Equipment")) {
                mPosId = intent.getIntExtra("QR_ID", -1);
                startCaptureActivity();
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With a retained instance, onCreate does not run again on a configuration change, so the
        // bundle branch below matters only when the fragment is recreated from saved state.
        setRetainInstance(true);

        if (savedInstanceState == null) {
            mFilterStateHolder = new PosFilterStateHolder();
        } else {
            // The holder may be missing from the bundle. In that case a fresh holder with default
            // filtering is used, so later code can assume it is not null.
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            if (mFilterStateHolder == null) {
                mFilterStateHolder = new PosFilterStateHolder();
            }
            mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mScannedQR = savedInstanceState.getString(BUNDLE_SCANNED_QR);
            updateOnlyScannedQR = savedInstanceState.getBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES);
        }

        // Old-POS mode turns on only when I_POS_CLASSIFICATION_TYPE is 2. The enhanced mode also
        // needs B_APPLY_POS_CHANGES, so mIsOldPosEnhanced can be true only when mIsOldPosEnabled
        // is true.
        boolean isPOSClassificationPO = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get().intValue() == 2;
        mIsOldPosEnabled = isPOSClassificationPO;
        mIsOldPosEnhanced = isPOSClassificationPO && Preferences.getObj().B_APPLY_POS_CHANGES.get().booleanValue();
        // Applied on every creation, both fresh and restored, after the holder has been chosen.
        mFilterStateHolder.setMKSortingString(true);
    }

    @Override
    public void onAttach(Activity activity) {
        // Registration here is paired with unregisterReceiver in onDetach, so scan requests are
        // received only while the fragment is attached.
        super.onAttach(activity);
        mParentActivity = activity;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
                mMessageReceiver, new IntentFilter("Scan_Qr_Pos_Equipment"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentActivity = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    @SuppressLint("WrongConstant")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // On becoming visible only a log event is written. On being hidden, the current search
        // text is stored in the arguments so that getLastSearchQuery can apply it again later. The
        // holder can still be null if this runs before onCreate.
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.PosListSupervisor, com.solroren.sw.corelib.logging.Activity.Open);
        } else {
            if (mFilterStateHolder != null)
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // Inflates without a parent and adds the view to the container by hand, because this
        // superclass hook returns nothing.
        mView = inflater.inflate(R.layout.svm_frg_pos_equipment_list, null);
        mRootContainer = mView.findViewById(R.id.frg_pos_equipment__list_root_container);

        mUplTooltipContainer = mView.findViewById(R.id.frg_pos_equipment_header_upl_tooltip_container);
        // The panel's starting visibility comes from the restored flag, so the toggle below keeps
        // the flag and the visibility in step.
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);
        // Restores the selection index when there is saved state; otherwise it is reset to -1.
        mSelectedPosition = savedInstanceState != null ? savedInstanceState.getInt(BUNDLE_SELECTED_ITEM_POSITION, -1) : -1;

        View priorityButton = mView.findViewById(R.id.frg_pos_equipment_header_priority_list);
        // Each tap switches the panel between visible and gone, flips the flag, and sets up
        // auto-hide on the fragment's view.
        priorityButton.setOnClickListener(view -> {
            mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
            setupAutoHide(getView());
        });
        mUplListContainer = (LinearLayout) mView.findViewById(R.id.frg_pos_equipment_header_upl_list);
        mListView = (ListViewEmpty) mView.findViewById(R.id.frg_pos_equipment_listview);

        // Created here for every mode, but it is added to the toolbar only in enhanced mode,
        // through getPosTypeSpinnerCustomView.
        mPosTypeView = new TextView(getActivity());
        container.addView(mView);
        // The column headers are wired before their titles are updated, so the icons and bold text
        // reflect the restored holder from the first frame.
        initExistingColumn();
        initSetupColumn();
        updateExistingColumnTitle();
        updateSetupColumnTitle();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The intent values must be read before the edit session and the query command are set up,
        // because both use the outlet and session ids.
        Intent intent = getActivity().getIntent();
        mIsReviewMode = intent.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        mOutletId = intent.getLongExtra("EXTRA_OUTLET_ID", DbSession.getOutletIdForCurrentSession());
        mSessionId = intent.getStringExtra("EXTRAS_SESSION_ID");

        // The "BlueBookSvm" data bridge gets the hosting activity and the saved state. Its
        // "startFromVisit" key is set later from the menu.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);

        // Opens the equipment edit session. Edits made here are committed by saveEditSession from
        // the save menu item or discarded by cancelEditSession in the exit dialog.
        DbPosEquipment.initEditSession(mOutletId, mSessionId);

        // The command holds the query for the outlet, the session and the current filters.
        // updatePosList refreshes it before reloading the adapter, and the adapter below reads its
        // items and filter from it.
        mCmd = DbPosEquipment.getPosData(mOutletId, mSessionId, mFilterStateHolder);

        // Both values are read from the bundle before the adapter is built, because the
        // scanned-codes flag is a constructor argument.
        Parcelable savedListPosition = savedInstanceState != null ? savedInstanceState.getParcelable(BUNDLE_LIST_POSITION) : null;
        boolean scannedCodesExists = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_EXISTS_SCANNED_CODES);
        mAdapter = new PosEquipmentAdapter(this, mOutletId, mSessionId, mFilterStateHolder, mIsOldPosEnhanced, 0, true,
                mRootContainer, getToolbarActivity(), this, mIsReviewMode, this, mListView, scannedCodesExists) {

            @Override
            protected List<PosEquipmentModel> queryForItems() {
                return mCmd.getItems();
            }

            @Override
            public String getSqlFilterExpression() {
                return mCmd.getFilter();
            }

            @Override
            public void onLoadFinished(List<PosEquipmentModel> models) {
                super.onLoadFinished(models);
                PosListFragment.this.mListView.setSelection(mSelectedPosition);
            }
        };
        // The list was just queried by getPosData, so the dirty flag is cleared to avoid a second
        // load on the first onResume.
        mAdapter.updateOnlyScannedQRImages(updateOnlyScannedQR);
        mUpdatePosListData = false;

        if (savedListPosition != null) {
            // The saved scroll state is restored before the adapter is attached.
            mListView.getListView().onRestoreInstanceState(savedListPosition);
        }
        mListView.setAdapter(mAdapter);
        updateColumnTitles(getView());
        // In enhanced mode the toolbar gets a title with a tappable equipment/materials subtitle;
        // otherwise it shows a plain title.
        if (mIsOldPosEnhanced) {
            mFragmentToolbar.addView(getPosTypeSpinnerCustomView());
        } else {
            mFragmentToolbar.setTitle(R.string.label_pos_title);
        }
        initTooltipContainer();
        // initTooltipContainer must run first, because it sets mIsUplTooltipContainerEmpty, which
        // hides the priority button when there are no UPL rows.
        mView.findViewById(R.id.frg_pos_equipment_header_priority_list).setVisibility(mIsUplTooltipContainerEmpty ? View.GONE : View.VISIBLE);

        // Three cases. If a dialog was open when state was saved, the same dialog is shown again.
        // On a first creation with no bundle, the reminder sequence starts. On recreation with no
        // open dialog, nothing is shown. A reminder shown again still goes through its
        // shared-preferences check.
        if (savedInstanceState != null && savedInstanceState.getBoolean(WAS_DIALOG_SHOWN)) {
            mLastShownDialogId = savedInstanceState.getInt(LAST_SHOWN_DIALOG_ID);
            switch (mLastShownDialogId) {
                case DIALOG_ID_FINISHING_CONTRACTS:
                    showReminderDialogs();
                    break;
                case DIALOG_ID_REPAIRED_EQUIPMENT:
                    showRepairedEquipmentDialog();
                    break;
                case DIALOG_ID_UNCONFIRMED_EQUIPMENT:
                    showUnconfirmedPosDialog();
                    break;
                case DIALOG_ID_EXIT_OUTLET_EQUIPMENT:
                    showExitOutletPosDialog();
                    break;
                case DIALOG_ID_NEED_REQUESTS_CONFIRMATION:
                    showNeedRequestConfirmationDialog();
                    break;
                case DIALOG_ID_POS_WITH_QR_NOT_EXISTS:
                    showPosWithQRNotExistsDialog();
                    break;
                default:
            }
        } else if (savedInstanceState == null) {
            showReminderDialogs();
        }
        // Both observers are removed in onDestroy. Because the instance is retained, they stay
        // active across configuration changes.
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
    public void onSaveInstanceState(Bundle outState) {
        // Saves the filter holder, scroll state, dialog state, adapter selection, tooltip state,
        // scan context and scanned-codes flag, which are read back in onCreate, onCreateView and
        // onActivityCreated.
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        outState.putParcelable(BUNDLE_LIST_POSITION, mListView.getListView().onSaveInstanceState());
        outState.putBoolean(WAS_DIALOG_SHOWN, isDialogShown);
        outState.putInt(LAST_SHOWN_DIALOG_ID, mLastShownDialogId);
        // The adapter's own selected position is saved rather than mSelectedPosition. onCreateView
        // reads it back into mSelectedPosition.
        outState.putInt(BUNDLE_SELECTED_ITEM_POSITION, mAdapter.getSelectedPosition());
        outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
        outState.putInt(BUNDLE_POS_ID, mPosId);
        outState.putString(BUNDLE_SCANNED_QR, mScannedQR);
        outState.putBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES, updateOnlyScannedQR);
        outState.putBoolean(BUNDLE_EXISTS_SCANNED_CODES, mAdapter.isExistsScannedCodes());
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        MenuItem item;
        //Remove default "Sort by" option
        menu.removeItem(R.id.menu_sort);

        // The QR scan action appears only outside old-POS mode and is disabled in review mode.
        if (!mIsOldPosEnabled) {
            item = menu.add(0, R.id.equipment_menu_action_bar_qr_codes, 0, R.string.label_local_pos_scanned_codes)
                    .setIcon(R.drawable.ic_qr);
            item.setEnabled(!mIsReviewMode);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        item = menu.add(0, R.id.equipment_menu_action_bar_pos_add_request, 0, R.string.label_pos_request_install).setIcon(R.drawable.ic_pos_request_install);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        // The Bluetooth label scan item needs three things: old-POS mode off, the user preference
        // USE_SCAN_BLUETOOTH_LABELS on, and an inventory type for the outlet other than 2. It is
        // enabled only on devices that support Bluetooth LE.
        if (!mIsOldPosEnabled
                && UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()
                && DbInventorization.getInventoryType(mOutletId) != 2) {
            //Menu item to scan bluetooth labels
            item = menu.add(0, R.id.equipment_menu_action_bar_bluetooth, 0, R.string.label_outlet_menu_ble_scan);
            item.setIcon(R.drawable.ic_scanned_nfc)
                    .setEnabled(BluetoothLEUtils.isBLESupport());

            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // The reports item is added only when a report is defined for the POS equipment activity.
        if ((DbReport.hasReportForActivity(EReportActivity.svm_POSEquipment.getActValue()))) {
            item = menu.add(0, R.id.equipment_menu_action_bar_report, 0, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // The NFC tags item appears only in enhanced mode while the fragment is attached. It is
        // disabled when the device has no NFC.
        if (getActivity() != null && isAdded() && mIsOldPosEnhanced) {
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
            //NFC related menu items
            item = menu.add(0, R.id.equipment_menu_action_bar_nfc_tags, 0, R.string.label_scanned_nfc_tags_title).setIcon(R.drawable.ic_scanned_codes);
            item.setEnabled(Nfc.isSupported(mParentActivity));
            MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
        }
        // The superclass adds its items before the comment item, so the comment item comes after
        // them.
        super.onCreateToolbarMenu(menu, inflater);
        item = menu.add(0, R.id.ab_activity_comment, 0, R.string.label_comment_comment).setIcon(R.drawable._ic_com_header);
        MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        Intent intent;
        // Menu actions open other screens with the outlet, session and review-mode values as
        // extras. The save action may instead stop at the unconfirmed-equipment dialog.
        switch (item.getItemId()) {
            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", DbSession.getCurrentSessionId());
                return true;
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            case R.id.equipment_menu_action_bar_report:
                intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_POSEquipment.getValue());
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_POSEquipment.getActValue());
                intent.putExtra("BUNDLE_OUTLET_ID", mOutletId);
                getActivity().startActivity(intent);
                return true;
            case R.id.equipment_menu_action_bar_save:
                // Saving is refused while any POS is unconfirmed. Otherwise the edit session is
                // committed and the activity finishes.
                if (DbPosEquipment.hasUnconfirmedPos()) {
                    showUnconfirmedPosDialog();
                } else {
                    DbPosEquipment.saveEditSession(mOutletId, mSessionId);
                    getActivity().finish();
                }
                return true;
            case R.id.equipment_menu_action_bar_pos_add_request:
                intent = new Intent(getActivity(), PosRelocationRequestActivity.class);
                intent.putExtra("PosRelocationRequestActivity.POS_REQUEST_TYPE", 0);
                intent.putExtra("PosRelocationRequestActivity.OUTLET_ID", mOutletId);
                intent.putExtra("PosRelocationRequestActivity.REVIEW_MODE", mIsReviewMode);
                startActivity(intent);
                return true;
            case R.id.equipment_menu_action_bar_nfc_tags:
                intent = new Intent(getActivity(), ScannedNFCCodesActivity.class);
                intent.putExtra("activityName", EReportActivity.svm_POSEquipment.getEnvValue());
                intent.putExtra("Session_Id", mSessionId);
                intent.putExtra("OL_Id", mOutletId);
                startActivity(intent);
                return true;
            case R.id.equipment_menu_action_bar_bluetooth:
                intent = new Intent(getActivity(), BluetoothLEScanActivity.class);
                intent.putExtra("BluetoothLEScanActivity.EXTRA_SESSION_ID", mSessionId);
                startActivity(intent);
                return true;
            case R.id.equipment_menu_action_bar_qr_codes:
                // Resetting mPosId makes the next scan result an outlet-level scanned code rather
                // than a code attached to an item.
                this.mPosId = -1;
                startCaptureActivity();
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // The filter bar is built only once: when hasFilters() is already true, the superclass
        // list is returned unchanged.
        SparseArray<Filter> filterList = super.getFiltersList();
        if (!hasFilters()) {
            Filter favoritesFilter = filterList.get(CustomFilter.FILTER_FAVORITE_ID);
            if (favoritesFilter != null) {
                filterList.put(CustomFilter.FILTER_FAVORITE_ID, favoritesFilter);
            }
            filterList.put(FILTER_EQUIPMENT_ID, new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_EQUIPMENT_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_pos_filter_type))
                    .setFilterExtraData(new EquipmentFilterAdapter(getActivity()))
                    .build());

            filterList.put(FILTER_BRAND_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_BRAND_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_pos_filter_brands))
                    .setFilterExtraData(new ListAdapter(getActivity(), DbPosEquipment.getPosBrandsCursorOrder()))
                    .build());

            // UPL filter options for this outlet. The UPL filter is added only when there is at
            // least one option.
            List<CheckBoxListValueModel> uplModelList = DbUPLFiltering.getUplFilter(mOutletId, 2, eTransactions.ePOS);

            if (uplModelList.size() > 0) {
                filterList.put(FILTER_UPL_ID, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_upl_menu_button))
                        .setFilterExtraData(CheckBoxListFilter.newInstance(uplModelList))
                        .build());
            }

            // B_SHOW_ONLY_INSTALLED_POS forces the hide-not-installed state on and shows the
            // existing checkbox as selected, but only in enhanced mode.
            boolean showOnlyExistingPos = Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get();
            boolean customFilterDefaultDataDefined = false;

            //ExistingFilter
            if (mIsOldPosEnhanced) {
                String filterName = getString(R.string.label_pos_existing_full);
                Filter existingFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_EXIST_ID, FILTER_TAG)
                        .setFilterName(filterName)
                        .build();

                if (showOnlyExistingPos) {
                    mFilterStateHolder.setHideNonInstalled(true);
                    existingFilter.setSelected(mFilterStateHolder.isHideNotInstalled());
                } else if (existingFilter.isSelected()) {
                    mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
                }
                updateExistingColumnTitle();
                filterList.put(FILTER_EXIST_ID, existingFilter);
            } else {
                String filterName = getString(R.string.label_pos_setup_full);
                Filter existingFilter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_SETUP_ID, FILTER_TAG)
                        .setFilterName(filterName)
                        .build();

                if (existingFilter.isSelected()) {
                    mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
                    updateSetupColumnTitle();
                }
                filterList.put(FILTER_SETUP_ID, existingFilter);
            }

            //CheckRule filter
            addCheckRuleFilter(filterList, FILTER_TAG);

            //CustomFilter
            if (DbCustomFilters.haveCustomFilters("pos")) {
                String filterName = getString(R.string.label_outlet_custom_filter);
                Filter customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_ID, FILTER_TAG)
                        .setFilterName(filterName)
                        .setFilterExtraData(CustomFilters.getInstance("pos"))
                        .build();
                // When a default custom filter is defined for "pos", its prepared SQL goes
                // straight into the holder, so the first list already applies it.
                customFilterDefaultDataDefined = CustomFilter.hasDefaultFilter("pos", this, getToolbarActivity(), true);
                if (customFilterDefaultDataDefined) {
                    CustomFilter filter = (CustomFilter)customFilter;
                    filter.initDefaultFilter("pos");
                    mFilterStateHolder.setCustomFilter(filter.getPreparedSql());
                    filter.setFromPreviousState(false);
                }
                filterList.put(FILTER_CUSTOM_ID, customFilter);
            }
            // When a preset affects the first list (show-only-installed, a non-empty search or a
            // default custom filter), the last search is pushed into the holder and both the list
            // and the filter bar are refreshed. getLastSearchQuery can already reload the list
            // through onSearchChanged.
            if (Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get()
                    || !TextUtils.isEmpty(getSearchQuery())
                    || customFilterDefaultDataDefined) {
                mFilterStateHolder.setSearchFilter(getLastSearchQuery());
                updatePosList();
                refreshFiltersList();
            }
        }
        return filterList;
    }

    @Override
    public void onSearchChanged(String query) {
        // Any open numpad calculator is closed first. A null query or one equal to the current
        // search leaves the list unchanged.
        onCalcClose();
        if (query != null && !query.equals(mFilterStateHolder.getSearchFilter())) {
            mFilterStateHolder.setSearchFilter(query);
            updatePosList();
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // Applies the text stored by setUserVisibleHint through onSearchChanged, which may reload
        // the list, and then returns the holder's search text.
        onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        return mFilterStateHolder.getSearchFilter();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // The calculator is closed before the filter changes the rows under it.
        onCalcClose();
        super.onFilterSelected(filter);
        // Each case turns the filter's value into holder fields. A null value clears the field (-1
        // for ids, eAll for the inventory mode, null for UPL ids). Whatever the case, the list is
        // reloaded after the switch.
        switch (filter.getFilterId()) {
            case FILTER_EQUIPMENT_ID:
                EquipmentFilterValueModel equipmentFilterValueModel = filter.getFilterValue() != null ?
                        (EquipmentFilterValueModel) filter.getFilterValue() : null;
                mFilterStateHolder.setCategoryId(equipmentFilterValueModel == null ? -1 : equipmentFilterValueModel.mCategory);
                mFilterStateHolder.setGroupId(equipmentFilterValueModel == null ? -1 : equipmentFilterValueModel.mGroup);
                mFilterStateHolder.setTypeId(equipmentFilterValueModel == null ? -1 : equipmentFilterValueModel.mType);
                break;
            case FILTER_BRAND_ID:
                mFilterStateHolder.setBrandId(filter.getFilterValue() != null ?
                        ((ListItemValueModel) filter.getFilterValue()).filterIntId : -1);
                break;
            case FILTER_EQUIPMENT_TYPE_ID:
                mFilterStateHolder.setInventoryMode(filter.getFilterValue() != null ?
                        EPOSFilterValue.getItemById(((ListItemValueModel) filter.getFilterValue()).filterIntId) : EPOSFilterValue.eAll);
                break;
            case FILTER_UPL_ID:
                mFilterStateHolder.setSelectedUplIds(filter.getFilterValue() != null ?
                        ((CustomFilter)filter).getStringValue() : null);
                break;
            case FILTER_REPAIR_ID:
                mFilterStateHolder.setHideNonRepairing(filter.isSelected());
                break;
            case FILTER_CUSTOM_ID:
                mFilterStateHolder.setCustomFilter(((CustomFilter)filter).getPreparedSql());
                break;
            // The existing and setup cases flip the holder instead of reading the checkbox, so the
            // holder and the checkbox must stay in step. The column-header taps keep them in step
            // by setting the checkbox from the holder.
            case FILTER_EXIST_ID:
                mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
                updateExistingColumnTitle();
                break;
            case FILTER_SETUP_ID:
                mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
                updateSetupColumnTitle();
                break;
            // Joins the expression of each selected check rule with a trailing space. For example,
            // ids {3, 5} give "expr3 expr5 ". HashSet order is unspecified, so the expressions may
            // appear in any order. No selection gives an empty string.
            case FILTER_RULES_ID:
                HashSet<Integer> slectedCrId = ((CustomFilter)filter).getIntegerSetValue();
                StringBuilder filterText = new StringBuilder();
                if (slectedCrId != null) {
                    for (int id : slectedCrId) {
                        filterText.append(mCheckRuleFilterList.get(id).filterExpression).append(" ");
                    }
                }
                mFilterStateHolder.setRulesFilterExpression(filterText.toString());
                break;
            // The favorites case stores the filter's prepared SQL as the holder's favorites
            // filter.
            case -777:
                mFilterStateHolder.setFavoritesFilter(((CustomFilter)filter).getPreparedSql());
                break;
        }
        updatePosList();
    }

    @Override
    public void onFiltersReset() {
        onCalcClose();
        super.onFiltersReset();
        // Resets the holder to its defaults, updates the header of the mode in use, and reloads
        // the list.
        mFilterStateHolder.resetDefaultFiltering();
        if (mIsOldPosEnhanced) {
            updateExistingColumnTitle();
        } else {
            updateSetupColumnTitle();
        }
        updatePosList();
    }

    @Override
    protected void resetFilters() {
        super.resetFilters();
        // Same reset of the holder as onFiltersReset, but without updating a header or reloading
        // the list.
        mFilterStateHolder.resetDefaultFiltering();
    }

    @Override
    public boolean filterValidate(String customFilterExpression) {
        // A candidate custom expression is swapped into the holder, checked with a trial query,
        // and then the previous value is put back, so the holder never changes here. A null or
        // identical expression counts as valid without any query.
        boolean validated = true;
        String tmpCustomFilter = mFilterStateHolder.getCustomFilter();
        if (customFilterExpression != null && !TextUtils.equals(customFilterExpression, tmpCustomFilter)) {
            mFilterStateHolder.setCustomFilter(customFilterExpression);
            validated = DbPosEquipment.validatePosDataQuery(mOutletId, mSessionId, mFilterStateHolder);
            mFilterStateHolder.setCustomFilter(tmpCustomFilter);
        }
        return validated;
    }

    @Override
    public String getFilterSqlExpression() {
        // The adapter returns mCmd.getFilter(), so this is the SQL of the most recent command
        // update.
        return mAdapter.getSqlFilterExpression();
    }

    @Override
    public void onRefreshList() {
        // Reloads the adapter without calling mCmd.update, so the holder's current filters are not
        // queried again.
        mAdapter.update(true, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Selection and the scanned-codes flag are applied again on every resume. A reload happens
        // only if a table change or a scan marked the list as stale.
        mListView.setSelection(mSelectedPosition);
        mAdapter.updateExistsScannedCodes();
        mAdapter.setSelection(mSelectedPosition);
        if (mUpdatePosListData) {
            mUpdatePosListData = false;
            updatePosList();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CODE_PERMISSION_CAMERA
                && Permissions.validatePermission(grantResults)) {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_title;
    }

    @SuppressLint("WrongConstant")
    private View getPosTypeSpinnerCustomView() {
        LinearLayout row = new LinearLayout(getActivity());
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row.setOrientation(LinearLayout.VERTICAL);

        TextView titleView = new TextView(getActivity());
        titleView.setText(R.string.label_pos_title);
        titleView.setSingleLine();
        titleView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextViewCompat.setTextAppearance(titleView, R.style._TextAppearance_Toolbar_Title);
        titleView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

        mPosTypeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextViewCompat.setTextAppearance(mPosTypeView, R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
        mPosTypeView.setTextColor(ContextCompat.getColor(getActivity(), android.R.color.white));
        mPosTypeView.setText(mFilterStateHolder.getPosTypeFilterOn() ? R.string.label_pos_filter_type_materials : R.string.label_pos_filter_type_equipment);
        mPosTypeView.setSingleLine(true);
        mPosTypeView.setEllipsize(TextUtils.TruncateAt.END);
        mPosTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_ab_arrow_drop_down, 0);
        mPosTypeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        // The popup is built on the first tap and reused afterwards. Each entry changes the mode
        // only when it differs from the current one, then updates the columns and the list. Both
        // entries always close the popup.
        mPosTypeView.setOnClickListener(view -> {
            if (mPosTypePopup == null) {
                LinearLayout popupLay = new LinearLayout(getActivity());
                popupLay.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                popupLay.setOrientation(LinearLayout.VERTICAL);

                TextView withEquipmentTypeFilterText = initPosTypeItem(R.string.label_pos_filter_type_equipment);
                withEquipmentTypeFilterText.setOnClickListener(v -> {
                    if (mFilterStateHolder.getPosTypeFilterOn()) {
                        mFilterStateHolder.setPosTypeFilterOn(!mFilterStateHolder.getPosTypeFilterOn());
                        mPosTypeView.setText(R.string.label_pos_filter_type_equipment);
                        updateColumnTitles(getView());
                        updatePosList();
                    }
                    mPosTypePopup.dismiss();
                });

                View divider = new View(getActivity());
                divider.setBackgroundColor(getResources().getColor(R.color._color_black_150));

                TextView withMaterialFilterText = initPosTypeItem(R.string.label_pos_filter_type_materials);
                withMaterialFilterText.setOnClickListener(v -> {
                    if (!mFilterStateHolder.getPosTypeFilterOn()) {
                        mFilterStateHolder.setPosTypeFilterOn(!mFilterStateHolder.getPosTypeFilterOn());
                        mPosTypeView.setText(R.string.label_pos_filter_type_materials);
                        updateColumnTitles(getView());
                        updatePosList();
                    }
                    mPosTypePopup.dismiss();
                });

                popupLay.addView(withEquipmentTypeFilterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // The divider is one density-independent pixel tall, rounded to whole pixels; for
                // example, a density of 2.625 gives 3 px.
                popupLay.addView(divider, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getResources().getDisplayMetrics().density)));
                popupLay.addView(withMaterialFilterText, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                mPosTypePopup = new PopupWindow(popupLay, LinearLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPosTypePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));
            }
            int posX[] = new int[2];
            view.getLocationOnScreen(posX);
            // The popup opens at the subtitle's screen y position and at half its x position; for
            // example, a subtitle at x = 200 puts the popup at x = 100.
            mPosTypePopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, posX[0] / 2, posX[1]);
        });
        row.addView(titleView);
        row.addView(mPosTypeView);
        return row;
    }

    /**
     * Creates one popup entry with the row selector background and equal padding on all four
     * sides.
     */
    private TextView initPosTypeItem(int nameResId) {
        TextView view = new TextView(getActivity());
        view.setText(nameResId);
        view.setBackgroundResource(R.drawable.c__row_selector);
        int padding = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        view.setPadding(padding, padding, padding, padding);
        return view;
    }

    /**
     * The order matters: the command is queried again with the current holder, then the adapter
     * reloads from it, then the old selection index is applied. After filtering, that index may
     * point to a different item.
     */
    private void updatePosList() {
        mCmd.update(mOutletId, mSessionId, mFilterStateHolder);
        mAdapter.update(true, true);
        onItemSelected(mSelectedPosition);
    }

    /**
     * Column visibility depends on the pos-type mode and on enhanced mode. Enhanced equipment mode
     * shows the existing and confirmed columns. Non-enhanced equipment mode shows the setup and
     * ordered columns. Materials mode shows the name column, plus the confirmed column when
     * enhanced. The removed column is always hidden.
     */
    private void updateColumnTitles(View v) {
        v.findViewById(R.id.frg_pos_equipment_name_column).setVisibility(mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.frg_pos_equipment_existing_column_container).setVisibility((!mFilterStateHolder.getPosTypeFilterOn() && mIsOldPosEnhanced) ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.frg_pos_equipment_removed_column).setVisibility(View.GONE);
        v.findViewById(R.id.frg_pos_equipment_confirmed_column).setVisibility(mIsOldPosEnhanced ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.frg_pos_equipment_setup_column_container).setVisibility((!mFilterStateHolder.getPosTypeFilterOn() && !mIsOldPosEnhanced) ? View.VISIBLE : View.GONE);
        v.findViewById(R.id.frg_pos_equipment_ordered_column).setVisibility(mFilterStateHolder.getPosTypeFilterOn() || mIsOldPosEnhanced ? View.GONE : View.VISIBLE);
    }

    private void initSetupColumn() {
        mSetupColumnHeader = (TextView) mView.findViewById(R.id.frg_pos_equipment_setup_column);
        mSetupColumnHeaderIcon = (ImageView)mView.findViewById(R.id.frg_pos_equipment_setup_column_image);
        View setupColumnContainer = mView.findViewById(R.id.frg_pos_equipment_setup_column_container);
        // A header tap flips the setup flag, sets the matching checkbox in the filter bar from the
        // holder, and refreshes the filter bar, the header and the list. The container is visible
        // only outside enhanced mode, where FILTER_SETUP_ID is registered.
        setupColumnContainer.setOnClickListener(v -> {
            onCalcClose();
            mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
            getFilter(FILTER_SETUP_ID).setSelected(mFilterStateHolder.isSetupFilterEnabled());
            refreshFiltersList();
            updateSetupColumnTitle();
            updatePosList();
        });
    }

    private void updateSetupColumnTitle() {
        // The null check covers calls from getFiltersList made before onCreateView has found the
        // header. A filter icon and bold text mark the filter as on.
        if (mSetupColumnHeader != null) {
            mSetupColumnHeaderIcon.setImageResource(mFilterStateHolder.isSetupFilterEnabled() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
            mSetupColumnHeader.setTypeface((Typeface) null, mFilterStateHolder.isSetupFilterEnabled() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    private void showReminderDialogs() {
        // The session id is part of the shared-preferences key, so without a session no reminder
        // is shown.
        if (mSessionId == null) {
            return;
        }

        // The key is the prefix plus the session id. It holds the id of the last reminder dialog
        // dismissed in this session, except that a dismissed finishing-contracts dialog is never
        // replaced by the repaired one. This method skips all reminders only when that id is the
        // finishing-contracts one.
        int lastShownDialogId = SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mSessionId, 0);
        if (lastShownDialogId == DIALOG_ID_FINISHING_CONTRACTS) {
            return;
        }

        // The finishing-contracts reminder comes first. Its OK button goes on to the repaired
        // reminder when a repaired message existed at the time it was built. Without a finishing
        // message, the repaired reminder is shown directly. A null message means there is nothing
        // to remind about.
        final String finishingContractMsg = PosFinishingContractsInfoProvider.getFinishingReminderMessage(mOutletId);
        final String repairedMsg = DbPosRepairs.getRepairedMsg(mOutletId);

        if (finishingContractMsg != null) {
            isDialogShown = true;
            mLastShownDialogId = DIALOG_ID_FINISHING_CONTRACTS;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Html.fromHtml(finishingContractMsg));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                isDialogShown = false;
                dialog.dismiss();
                if (repairedMsg != null) {
                    showRepairedEquipmentDialog();
                }
            });
            // Any dismissal of this dialog, including through OK, records the finishing-contracts
            // id for the session, so showReminderDialogs returns early for the rest of that
            // session.
            builder.setOnDismissListener(dialog -> {
                isDialogShown = false;
                SharedPrefsHlpr.putInt(LAST_SHOWN_DIALOG_ID + mSessionId, DIALOG_ID_FINISHING_CONTRACTS);
            });
            builder.show();
        } else if (repairedMsg != null) {
            showRepairedEquipmentDialog();
        }
    }

    private void showRepairedEquipmentDialog() {
        // The reminder is skipped once its id is stored. For example, if only this dialog was
        // dismissed, the stored value is 20, so the next creation still shows the
        // finishing-contracts reminder but not this one.
        int lastShownDialogId = SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mSessionId, 0);
        if (lastShownDialogId == DIALOG_ID_REPAIRED_EQUIPMENT) {
            return;
        }
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_REPAIRED_EQUIPMENT;
        AlertDialog.Builder repairedEquipmentDialog = createNeedRequestConfirmationDialog(DbPosRepairs.getRepairedMsg(mOutletId));
        // Records 20 only if 10 is not already stored, so the stronger marker that blocks both
        // reminders is never overwritten.
        repairedEquipmentDialog.setOnDismissListener(dialog -> {
            isDialogShown = false;
            if (SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mSessionId, 0) != DIALOG_ID_FINISHING_CONTRACTS) {
                SharedPrefsHlpr.putInt(LAST_SHOWN_DIALOG_ID + mSessionId, DIALOG_ID_REPAIRED_EQUIPMENT);
            }
        });
        repairedEquipmentDialog.show();
    }

    private void showNeedRequestConfirmationDialog() {
        // Shows the need-confirmation message in the shared request dialog and tracks it for
        // display after recreation.
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_NEED_REQUESTS_CONFIRMATION;
        AlertDialog.Builder needRequestConfirmationDialog = createNeedRequestConfirmationDialog(DbPosRepairs.getNeedConfirmationMsg(mOutletId));
        needRequestConfirmationDialog.setOnDismissListener(dialog -> isDialogShown = false);
        needRequestConfirmationDialog.show();
    }

    /**
     * Builds the dialog shared by the repaired and need-confirmation messages, with the message
     * read as HTML. The positive button opens the repair request for the outlet's first inventory
     * POS and passes writeOffTechnicalConditionID as "is_write_off_state".
     */
    private AlertDialog.Builder createNeedRequestConfirmationDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(Html.fromHtml(title));
        builder.setPositiveButton(R.string.label_pos_go_to_requests, (dialog, which) -> {
            final int posId = DbPosRepairs.getFirstInventoryPosId(mOutletId);
            Intent intent = new Intent(getActivity().getApplicationContext(), PosRepairRequestActivity.class);
            intent.putExtra("pos_id", posId);
            intent.putExtra(OUTLET_ID, mOutletId);
            intent.putExtra("is_write_off_state", writeOffTechnicalConditionID);
            getActivity().startActivity(intent);
        });
        builder.setNegativeButton(R.string.label_pos_cancel_request, (dialog, which) -> dialog.dismiss());
        return builder;
    }

    private void showUnconfirmedPosDialog() {
        // Shown when saving is refused because some equipment is unconfirmed. It only informs and
        // has a single OK button.
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_UNCONFIRMED_EQUIPMENT;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.msg_pos_cant_save);
        builder.setPositiveButton(android.R.string.ok, null);
        builder.setOnDismissListener(dialog -> isDialogShown = false);
        builder.show();
    }

    private void showExitOutletPosDialog() {
        // OK discards the whole edit session and closes the activity. Cancel leaves the session
        // open.
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_EXIT_OUTLET_EQUIPMENT;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.msg_cancel_equipment);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            DbPosEquipment.cancelEditSession();
            dialog.dismiss();
            getActivity().finish();
        });
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setOnDismissListener(dialog -> isDialogShown = false);
        builder.show();
    }

    private void showPosWithQRNotExistsDialog() {
        // Formats the stored mScannedQR into the message, so the dialog can be rebuilt after
        // recreation.
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_POS_WITH_QR_NOT_EXISTS;
               new AlertDialog.Builder(getActivity())
                .setMessage(getString(R.string.msg_pos_with_qrcode_not_found, mScannedQR))
                .setPositiveButton(getString(R.string.button_ok), null)
                .setOnDismissListener(dialog -> isDialogShown = false).show();
    }

    private void initExistingColumn() {
        mExistingColumnHeader = (TextView) mView.findViewById(R.id.frg_pos_equipment_existing_column);
        mExistingColumnHeaderIcon = (ImageView)mView.findViewById(R.id.frg_pos_equipment_existing_column_image);
        View existingColumnContainer = mView.findViewById(R.id.frg_pos_equipment_existing_column_container);
        // Mirror of the setup header for enhanced mode. A tap flips hide-not-installed, updates
        // the header, sets the FILTER_EXIST_ID checkbox from the holder, and refreshes the filter
        // bar and the list.
        existingColumnContainer.setOnClickListener(v -> {
            onCalcClose();
            mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
            updateExistingColumnTitle();
            getFilter(FILTER_EXIST_ID).setSelected(mFilterStateHolder.isHideNotInstalled());
            refreshFiltersList();
            updatePosList();
        });
    }

    private void updateExistingColumnTitle() {
        // The null check covers calls made before the header views exist. The icon and bold text
        // show whether not-installed equipment is hidden.
        if (mExistingColumnHeader != null) {
            mExistingColumnHeaderIcon.setImageResource(mFilterStateHolder.isHideNotInstalled() ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
            mExistingColumnHeader.setTypeface((Typeface) null, mFilterStateHolder.isHideNotInstalled() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * Shown by checkScannedQr when a scan neither recorded a code nor opened a dialog.
     */
    private void showQRAlreadyExistToast() {
        Toast.makeText(getContext(), R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads every code returned by the query and does an exact, case-sensitive list lookup.
     */
    private boolean isQRAlreadyExistIn(String sqlQuery, String qr) {
        List<String> qrList = getExistingQRCodes(sqlQuery);
        return qrList.contains(qr);
    }

    private List<String> getExistingQRCodes(String sqlQuery) {
        List<String> qrList = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws. The query must return
        // a column named ScanCode.
        try (Cursor cursor = MainDbProvider.query(sqlQuery)) {
            while (cursor.moveToNext()) {
                qrList.add(cursor.getString(cursor.getColumnIndex("ScanCode")));
            }
        }
        return qrList;
    }

    /**
     * Adds one row per UPL description for the outlet's POS objects. The priority name is appended
     * only when there is more than one priority; for example, "UplA (High)" for two or more and
     * plain "UplA" for one.
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;

        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(-1, mOutletId, EUplObjectType.eUplObjectTypePos.getValue(), false);
        for (int i = 0; i < uplDescriptionList.size(); i++) {
            UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionList.get(i);
            mUplListContainer.addView(uplLastSoldDetailsTextView(lp, uplDescription.uplName + (uplDescription.uplPriorityCount > 1 ? " (" + uplDescription.uplPriorityName + ")" : ""), R.drawable.icon_priority_lists, uplDescription.uplHighlightColor));
        }
        mIsUplTooltipContainerEmpty = uplDescriptionList.size() == 0;
    }

    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams lp, String text, int drawableId, int uplColor) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(lp);
        textView.setText(text);
        Drawable uplIconDrawable = getResources().getDrawable(drawableId);
        if (uplIconDrawable != null){
            // mutate() gives this row its own copy of the drawable state, so tinting it with
            // MULTIPLY does not recolor the same icon elsewhere.
            uplIconDrawable = uplIconDrawable.mutate();
            uplIconDrawable.setColorFilter(uplColor, PorterDuff.Mode.MULTIPLY);
        }
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(uplIconDrawable, null, null, null);
        return textView;
    }

    @Override
    public void onPause() {
        // Closes any open calculator before the fragment pauses.
        onCalcClose();
        super.onPause();
    }

    @Override
    public void onDetailsClick(int position) {
        // Stores the row as selected before opening details, because showDetailFragment reads the
        // adapter's selected POS id.
        onItemSelected(position);
        showDetailFragment();
    }

    public void onItemSelected(int position) {
        // Updates both the stored index and the adapter's highlight. The stored index is applied
        // again after loads and on resume.
        mSelectedPosition = position;
        mAdapter.setSelection(position);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the scanner started by this fragment. A cancelled scan with no data is
        // ignored, and the code is read from the SCAN_RESULT extra.
        if (requestCode == 0 && data != null) {
            checkScannedQr(data.getStringExtra("SCAN_RESULT"));
        }
    }

    private void showDetailFragment() {
        // Details open only when the adapter has a selected POS id other than -1.
        if (mAdapter.getSelectedPosId() != -1) {
            Logger.log(Event.PosListSupervisor, com.solroren.sw.corelib.logging.Activity.Click);
            Intent intent = new Intent(getActivity(), PosDetailsActivity.class);
            intent.putExtra("OUTLET_ID_KEY", mOutletId);
            intent.putExtra("POS_ID_KEY", mAdapter.getSelectedPosId());
            getActivity().startActivity(intent);
        }
    }

    @Override
    public boolean onCalcClose() {
        // Delegates to the adapter, which owns the calculator popup. Filter, search, pause and
        // column-header paths call this first.
        return mAdapter.closeCalc();
    }

    private void startCaptureActivity() {
        Permissions permission = Permissions.getPermissionToCamera();
        permission.setToSnackBarView(R.id.frg_pos_equipment__list_root_container);
        // If the permission is already granted, the scanner starts here. Otherwise it starts later
        // from onRequestPermissionsResult with the same request code.
        if (Permissions.checkPermission(this, permission, CODE_PERMISSION_CAMERA)) {
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
        }
    }

    @Override
    public void checkScannedQr(String posQR) {
        // Two modes. With mPosId = 42, the code is attached to that item and rejected if any POS
        // already has it. With mPosId = -1, it is stored as an outlet-level code, and the
        // not-found dialog also opens when no POS has that QR. The list is marked stale when a
        // code was recorded or a dialog is open; otherwise the duplicate toast is shown. The
        // reload happens on the next onResume.
        updateOnlyScannedQR = mPosId > -1;
        mAdapter.updateOnlyScannedQRImages(updateOnlyScannedQR);
        boolean isScannedCodeSet;
        if (updateOnlyScannedQR) {
            isScannedCodeSet = setScanCodeToItem(posQR);
        } else {
            isScannedCodeSet = addScanCode(posQR);
            if (DbInventorization.notExistsPOSWithQr(posQR)) {
                mScannedQR = posQR;
                showPosWithQRNotExistsDialog();
            }
        }
        if (isScannedCodeSet || isDialogShown) {
            mUpdatePosListData = true;
        } else {
            showQRAlreadyExistToast();
        }
    }

    @Override
    public boolean addScanCode(String posQR) {
        // The code is stored only if it is unique among the scanned codes of this activity. It is
        // then marked as existing on the local POS, and the adapter's scanned-codes flag is
        // refreshed. Returns false for a duplicate without changing anything.
        if (DbScannedCodes.isQRUnique(posQR,
                EReportActivity.svm_POSEquipment.getEnvValue(),
                -1L, null)) {
            DbScannedCodes.addScanCode(posQR,
                    EReportActivity.svm_POSEquipment.getEnvValue(),
                    0, -1L, null);
            DbLocalPos.setItemExistenceCode(posQR);
            mAdapter.updateExistsScannedCodes();
            return true;
        }
        return false;
    }

    @Override
    public boolean setScanCodeToItem(String posQR) {
        boolean result = false;
        // Any code already in tblPOS_E or tblPOS blocks the assignment; the UNION also removes
        // repeated codes.
        String qrQueryTemplatePos = "SELECT ScanCode FROM tblPOS_E WHERE ScanCode IS NOT NULL UNION" +
                " SELECT ScanCode FROM tblPOS WHERE ScanCode IS NOT NULL";
        if (!isQRAlreadyExistIn(qrQueryTemplatePos, posQR)) {
            // The code is written to the item mPosId and then also recorded as a scanned code. The
            // result reports only the assignment, not whether the scanned-code record was added.
            DbLocalPos.setItemScanCode(mPosId, posQR);
            addScanCode(posQR);
            result = true;
        }
        return result;
    }

    @Override
    protected String getActivityId() {
        // Activity id returned to the superclass.
        return "svm_POSEquipment";
    }

    @Override
    protected String getFormUIID() {
        // Returns the fixed form identifier FORM_UUID.
        return FORM_UUID;
    }
}
