/*
 * Shows the POS equipment of one outlet as a filterable, sortable list, lets the user edit it
 * inside an edit session, and assigns or records scanned QR codes. onActivityCreated picks visit
 * or non-visit mode, opens the edit session and builds mCmd, the query object the adapter reads
 * its rows and SQL filter from. Filters, search, sort, the column headers and the
 * materials/equipment switch all write into mFilterStateHolder and then call updatePosList, which
 * rebuilds mCmd and refreshes the adapter. A scan starts from the menu or from a local broadcast,
 * and the result comes back through onActivityResult into checkScannedQr. The open dialog's id is
 * saved in the instance state so that dialog is shown again after recreation.
 */
package com.solroren.sw.SWE.visit.navigation.pos;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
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

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;
import androidx.core.widget.TextViewCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.omeres.nfc.Nfc;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.pos.PosEquipmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.bluetooth_le.BluetoothLEScanActivity;
import com.solroren.sw.SWE.bluetooth_le.utils.BluetoothLEUtils;
import com.solroren.sw.SWE.enums.EPOSFilterValue;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizModel;
import com.solroren.sw.SWE.visit.navigation.local_pos.ScannedNFCCodesActivity;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.scan_codes.db.DbScannedCodes;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.IRefreshListener;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.SharedPrefsHlpr;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.EquipmentFilterAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.CheckBoxListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.EquipmentFilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CheckBoxListFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

/**
 * Fragment for the POS equipment list. It is its own refresh listener, details-click listener and
 * scanned-QR checker, and it passes itself to the adapter in these roles.
 */
public class PosListFragment extends BizFragment implements IRefreshListener,
        PosEquipmentAdapter.OnDetailsClickListener, IScannedQRChecking {

    /**
     * Keys of the filters in the SparseArray built by getFiltersList and in the saved filtering
     * state; onFilterSelected switches on them. The favorites filter uses the separate key -777.
     */
    private static final int FILTER_EQUIPMENT_ID = 0;
    private static final int FILTER_BRAND_ID = 1;
    private static final int FILTER_EQUIPMENT_TYPE_ID = 2;
    private static final int FILTER_UPL_ID = 3;
    private static final int FILTER_REPAIR_ID = 4;
    private static final int FILTER_CUSTOM_ID = 5;
    private static final int FILTER_EXIST_ID = 6;
    private static final int FILTER_SETUP_ID = 7;
    private static final int FILTER_RULES_ID = 8;

    /**
     * Used as the form id, as the OL card id outside a visit (which makes showReminderDialogs
     * return at once), and as the first argument when loading UPL descriptions.
     */
    public static final int UNKNOWN_ID = -1;

    /**
     * Intent extra read as mOutletEditMode outside a visit and forwarded to the repair request
     * screen.
     */
    public static final String EDIT_MODE = "edit_mode";

    /**
     * Instance-state keys read back in onCreate and onActivityCreated and written in
     * onSaveInstanceState.
     */
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "filter_state_holder_key";
    private static final String BUNDLE_LIST_POSITION = "BUNDLE_LIST_POSITION";
    private static final String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    private static final String BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST = "BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST";
    private static final String BUNDLE_EQUIPMENT_ADAPTER_POSITION = "BUNDLE_EQUIPMENT_ADAPTER_POSITION";

    private static final String FILTER_TAG = "PosFragment.FILTER_TAG";

    /**
     * WAS_DIALOG_SHOWN and LAST_SHOWN_DIALOG_ID let onActivityCreated reopen the dialog that was
     * visible when the state was saved. LAST_SHOWN_DIALOG_ID is also the prefix of a
     * shared-preferences key that ends in the OL card id, so the reminder dialogs are tracked per
     * card.
     */
    private static final String WAS_DIALOG_SHOWN = "was_dialog_shown";
    public static final String LAST_SHOWN_DIALOG_ID = "last_shown_dialog_id";
    /**
     * Dialog ids stored in mLastShownDialogId and matched by the restore switch in
     * onActivityCreated; 10 and 20 are also written to shared preferences.
     */
    public static final int DIALOG_ID_FINISHING_CONTRACTS = 10;
    public static final int DIALOG_ID_REPAIRED_EQUIPMENT = 20;
    public static final int DIALOG_ID_UNCONFIRMED_EQUIPMENT = 30;
    public static final int DIALOG_ID_EXIT_OUTLET_EQUIPMENT = 40;
    public static final int DIALOG_ID_NEED_REQUESTS_CONFIRMATION = 50;
    public static final int DIALOG_ID_POS_WITH_QR_NOT_EXISTS = 60;
    /**
     * Request code of the camera permission prompt; onRequestPermissionsResult matches it to retry
     * the scan.
     */
    private static final int CODE_PERMISSION_CAMERA = 1004;
    /**
     * Sent unchanged as the is_write_off_state extra when the repair request screen is opened from
     * a dialog.
     */
    private final int writeOffTechnicalConditionID = 7;

    //Filter
    private PosFilterStateHolder mFilterStateHolder;

    //Data
    private PosEquipmentAdapter mAdapter;
    /**
     * Built in onActivityCreated from the outlet, card and filter state, and rebuilt by
     * updatePosList. The adapter's queryForItems and getSqlFilterExpression delegate to it, so it
     * must exist before the adapter is first updated.
     */
    private DbPosEquipment.DbPosDataCmd mCmd;
    /**
     * Stays -1 until onActivityCreated fills it from the visit or from the KEY_OUTLET_ID intent
     * extra.
     */
    private long mOutletId = -1;
    private long mOlCardId;
    private long mRouteId;

    /**
     * In a visit, bit value 2 is OR-ed in; outside a visit it is taken whole from the EDIT_MODE
     * extra. It is passed to the adapter and to the repair request screen.
     */
    private int mOutletEditMode;

    private ImageView mImageSort;
    private LinearLayout mRootContainer;
    private LinearLayout mUplListContainer;
    private ListViewEmpty mListView;
    private View mUplTooltipContainer;
    /**
     * Set by initTooltipContainer when there are no UPL descriptions; the priority-list header
     * button is then made invisible.
     */
    private boolean mIsUplTooltipContainerEmpty;
    private PopupWindow mPosTypePopup;
    private TextView posTypeView;
    /**
     * Lets onResume skip one reload right after onActivityCreated has already loaded the list.
     * onResume then sets it back to true so later resumes reload, and onActivityResult sets it
     * after a successful scan.
     */
    boolean mUpdatePosListData = true;
    /**
     * First visible row, restored from the saved state, used as the adapter selection and the list
     * position in onResume; -1 until restored.
     */
    private int mLastScrolledPosition = -1;
    private boolean mIsUplTooltipContainerOpen;

    private static final String FORM_UUID = "{A109C89B-B658-4119-A64E-D2A1E2DAA5A9}";

    /**
     * The form is identified by FORM_UUID, not by a numeric id.
     */
    @Override
    protected int getFormId() {
        return UNKNOWN_ID;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * Written when a dialog opens and cleared by its dismiss listener; both are saved so the same
     * dialog can be reopened after recreation.
     */
    private int mLastShownDialogId;
    private boolean isDialogShown;
    private boolean isVisit;

    private TextView mExistingColumnHeader;
    private ImageView mExistingColumnHeaderIcon;
    private TextView mSetupColumnHeader;
    private ImageView mSetupColumnHeaderIcon;

    /**
     * Valid only between onAttach and onDetach; the menu uses it to check NFC support.
     */
    private Activity mParentActivity;
    /**
     * Row that the next scanned code is assigned to. A value of -1 means the scan is not tied to a
     * row and the code is only recorded; the menu scan sets -1, and the broadcast takes the QR_ID
     * extra.
     */
    private int mPosId;
    private static final String BUNDLE_POS_ID = "BUNDLE_POS_ID";

    private View mView;
    private PosSelectionListener mPosSelectionListener;

    /**
     * mIsOldPosEnabled is true when I_POS_CLASSIFICATION_TYPE is 2. mIsOldPosEnhanced also needs a
     * visit and B_APPLY_POS_CHANGES; it switches on the existing/removed/confirmed columns and the
     * pos-type selector in the toolbar.
     */
    private boolean mIsOldPosEnabled;
    private boolean mIsOldPosEnhanced;

    private static final String BUNDLE_SCANNED_QR = "BUNDLE_SCANNED_QR";
    private static final String BUNDLE_UPDATE_ALL_QR_IMAGES = "BUNDLE_UPDATE_ALL_QR_IMAGES";

    /**
     * mScannedQR holds the last code not matched to any POS and is shown in the not-found dialog.
     * updateOnlyScannedQR is true when the last scan targeted one row, and it is saved under
     * BUNDLE_UPDATE_ALL_QR_IMAGES.
     */
    private String mScannedQR;
    private boolean updateOnlyScannedQR = true;

    /**
     * A first start creates an empty filter holder, and a restart takes it and the scan and
     * tooltip state from the bundle. setSortInTableHeader runs after the holder is set.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            mFilterStateHolder = new PosFilterStateHolder();

        } else {

            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            mPosId = savedInstanceState.getInt(BUNDLE_POS_ID);
            mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN);
            mScannedQR = savedInstanceState.getString(BUNDLE_SCANNED_QR);
            updateOnlyScannedQR = savedInstanceState.getBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES);
        }
        setSortInTableHeader();
        Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Open);
    }

    /**
     * Listens for Scan_Qr_Pos_Equipment local broadcasts while attached; onDetach unregisters the
     * same receiver.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mParentActivity = activity;
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver, new IntentFilter("Scan_Qr_Pos_Equipment"));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mParentActivity = null;
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
    }

    /**
     * Each broadcast starts a scan for the row given by QR_ID, or a general scan when the extra is
     * absent (-1).
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mPosId = intent.getIntExtra("QR_ID", -1);
            startCaptureActivity();
        }
    };

    /**
     * Inflates the list layout and restores the tooltip container's visibility from the saved
     * flag. The sort icon is tinted through mutate so the shared drawable keeps its colour. The
     * column header views are found and their titles drawn before any data is loaded.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentLayout,
                                Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.frg_pos_equipment_list, null);
        mRootContainer = mView.findViewById(R.id.frg_pos_equipment__list_root_container);
        mUplTooltipContainer = mView.findViewById(R.id.frg_pos_equipment_header_upl_tooltip_container);
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);

        mImageSort = mView.findViewById(R.id.frg_pos_equipment_header_sort);
        mImageSort.getDrawable().mutate().setColorFilter(getContext().getResources().getColor(R.color._color_blue), PorterDuff.Mode.MULTIPLY);
        mImageSort.setOnClickListener(view -> sortItems());
        // The priority-list button flips both the container visibility and the flag that
        // onSaveInstanceState stores, and setupAutoHide is applied to the current view.
        mView.findViewById(R.id.frg_pos_equipment_header_priority_list).setOnClickListener(view -> {
            mUplTooltipContainer.setVisibility(
                    (mUplTooltipContainer.getVisibility() == View.VISIBLE) ? View.GONE : View.VISIBLE);
            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
            setupAutoHide(getView());
        });

        mUplListContainer = mView.findViewById(R.id.frg_pos_equipment_header_upl_list);

        mListView = mView.findViewById(R.id.frg_pos_equipment_listview);

        contentLayout.addView(mView);

        initExistingColumn();
        initSetupColumn();

        updateExistingColumnTitle();
        updateSetupColumnTitle();
    }

    /**
     * Everything that needs the activity or the visit happens here: mode, ids, edit session,
     * query, adapter, toolbar, tooltip and reminder dialogs.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Any nonzero visit mode counts as a visit. Outside a visit the ids come from the
        // launching intent's extras, and the card id is UNKNOWN_ID.
        isVisit = getVisitMode() != 0;
        mIsOldPosEnabled = Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() == 2;

        if (isVisit) {
            mOutletId = getBizModel().getVisit().getOutletId();
            mOlCardId = getBizModel().getVisit().getOlCardId();
            mIsOldPosEnhanced = mIsOldPosEnabled && Preferences.getObj().B_APPLY_POS_CHANGES.get();
            mOutletEditMode |= 2;
            mRouteId = getBizModel().getVisit().getRouteId();
        } else {
            Bundle bnd = getActivity().getIntent().getExtras();
            mOlCardId = UNKNOWN_ID;
            mOutletId = bnd.getLong("KEY_OUTLET_ID");
            mOutletEditMode = bnd.getInt(EDIT_MODE);
            mIsOldPosEnhanced = false;
            mRouteId = bnd.getLong("KEY_ROUTE_ID", -1);
        }

        // Opens the edit session that the save menu item later commits and the exit dialog
        // cancels. Outside a visit the card id is passed as the string "-1".
        DbPosEquipment.initEditSession(mOutletId, Long.toString(mOlCardId));

        mCmd = DbPosEquipment.getPosData(mOutletId, mOlCardId, mFilterStateHolder);

        if (savedInstanceState != null)
            mLastScrolledPosition = savedInstanceState.getInt(BUNDLE_LIST_POSITION);

        // The adapter is built only once per fragment instance. When the view is recreated for a
        // fragment that already has one, the existing adapter is only notified, and the list is
        // marked to reload on resume.
        if (mAdapter == null) {
            mAdapter = new PosEquipmentAdapter(this,
                    mOutletId,
                    mOlCardId,
                    mFilterStateHolder,
                    mIsOldPosEnhanced,
                    mOutletEditMode,
                    isVisit,
                    mRootContainer,
                    getToolbarActivity(),
                    this,
                    this, mListView, false) {

                // Rows and the SQL filter always come from the current mCmd, so rebuilding mCmd in
                // updatePosList is enough to change what the adapter shows.
                @Override
                protected List<PosEquipmentModel> queryForItems() {
                    return mCmd.getItems();
                }

                @Override
                public String getSqlFilterExpression() {
                    return mCmd.getFilter();
                }

            };
            mAdapter.setSelection(mLastScrolledPosition);
            mAdapter.update(true, false);

            mUpdatePosListData = false;
        } else {
            mUpdatePosListData = true;
            mAdapter.notifyDataSetChanged();
        }

        mAdapter.setSelection(mLastScrolledPosition);
        mAdapter.updateOnlyScannedQRImages(updateOnlyScannedQR);
        // Cleared again after both branches so the onResume that follows does not query a second
        // time.
        mUpdatePosListData = false;
        mListView.setAdapter(mAdapter);

        // In enhanced mode the title is replaced by a two-line view with a materials/equipment
        // selector; otherwise the title is the customizable equipment label.
        if (mIsOldPosEnhanced) {
            mFragmentToolbar.addView(getPosTypeSpinnerCustomView());
        } else {
            mFragmentToolbar.setTitle(
                    FieldsNameCustomizer.getCustomFieldNameById(
                            R.string.label_outlet_menu_equipment,
                            SalesWorksApplication.getContext(),
                            FieldsNameMapping.getResourceIdsMap()
                    )
            );
        }

        updateColumnTitles(getView());
        initTooltipContainer();
        // INVISIBLE rather than GONE keeps the header layout unchanged when there are no UPL
        // descriptions.
        mView.findViewById(R.id.frg_pos_equipment_header_priority_list)
                .setVisibility(mIsUplTooltipContainerEmpty ? View.INVISIBLE : View.VISIBLE);

        // On a first start the reminder chain runs. After a restart only the dialog that was open
        // is reopened, chosen by its saved id.
        if (savedInstanceState == null) {
            showReminderDialogs();
        } else if (savedInstanceState.getBoolean(WAS_DIALOG_SHOWN)) {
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
            }
        }
        // The adapter's changed-row list and current selection are restored only after it has been
        // attached to the list.
        if (savedInstanceState != null) {
            mAdapter.setChangedItemIndexList(savedInstanceState.getIntegerArrayList(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST));
            mAdapter.setSelectionCurrentId(savedInstanceState.getInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION));
        }
    }

    /**
     * Unless onActivityCreated has just loaded the list, each resume re-runs the query so edits
     * made in other screens show up. The scroll position is then restored.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        if (mUpdatePosListData) {
            updatePosList();
        } else {
            mUpdatePosListData = true;
        }
        mListView.getListView().setSelection(mLastScrolledPosition);
    }

    @Override
    public View getSortView() {
        return mImageSort;
    }

    /**
     * The first visible row is stored as the list position; the adapter's own selection and
     * changed rows are stored separately.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {

        bundle.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        bundle.putInt(BUNDLE_LIST_POSITION, mListView.getFirstVisiblePosition());
        bundle.putBoolean(WAS_DIALOG_SHOWN, isDialogShown);
        bundle.putInt(LAST_SHOWN_DIALOG_ID, mLastShownDialogId);
        bundle.putInt(BUNDLE_POS_ID, mPosId);
        bundle.putString(BUNDLE_SCANNED_QR, mScannedQR);
        bundle.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
        bundle.putInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION, mAdapter.getSelectionCurrentId());
        bundle.putIntegerArrayList(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST, mAdapter.getChangedItemIndexList());
        bundle.putBoolean(BUNDLE_UPDATE_ALL_QR_IMAGES, updateOnlyScannedQR);

        super.onSaveInstanceState(bundle);
    }

    /**
     * In a visit with the newer classification, the QR scanned-codes item is always in the bar;
     * with classification 2 there is an overflow NFC item that is disabled when NFC is
     * unsupported. Outside a visit the comment item is removed and a save item is added.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        if (isVisit) {
            if (!mIsOldPosEnabled) {
                MenuItemCompat.setShowAsAction(menu.add(0,
                        R.id.equipment_menu_action_bar_qr_codes,
                        0,
                        R.string.label_local_pos_scanned_codes)
                        .setIcon(R.drawable.ic_qr), MenuItem.SHOW_AS_ACTION_ALWAYS);

            } else if (getActivity() != null && isAdded()) {
                MenuItemCompat.setShowAsAction(menu.add(0,
                        R.id.equipment_menu_action_bar_nfc_tags,
                        0,
                        R.string.label_scanned_nfc_tags_title)
                        .setIcon(R.drawable.ic_scanned_codes)
                        .setEnabled(Nfc.isSupported(mParentActivity)), MenuItem.SHOW_AS_ACTION_NEVER);
            }
        } else {
            menu.removeItem(R.id.ab_activity_comment);
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.equipment_menu_action_bar_save, 0, R.string.label_pos_save).setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        // Install requests, like the type and repair filters, are offered only when
        // I_POS_CLASSIFICATION_TYPE is not 2.
        if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.equipment_menu_action_bar_pos_add_request, 0, R.string.label_pos_request_install).setIcon(R.drawable.ic_pos_request_install), MenuItem.SHOW_AS_ACTION_NEVER);
        }

        // BLE scanning needs a visit, the newer classification, the user preference and an
        // inventory type other than 2, and it is disabled without BLE support.
        if (isVisit && !mIsOldPosEnabled
                && UserPrefs.getObj().USE_SCAN_BLUETOOTH_LABELS.get()
                && DbInventorization.getInventoryType(mOutletId) != 2) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.equipment_menu_action_bar_bluetooth, 0,
                    R.string.label_outlet_menu_ble_scan)
                    .setIcon(R.drawable.ic_scanned_nfc)
                    .setEnabled(BluetoothLEUtils.isBLESupport()
                    ), MenuItem.SHOW_AS_ACTION_NEVER);
        }

        if (DbReport.hasReportForActivity(EReportActivity.act_POS.getActValue())) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.equipment_menu_action_bar_report, 0, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report), MenuItem.SHOW_AS_ACTION_NEVER);//add report item to overflow menu
        }
    }

    /**
     * Menu actions open other screens with the outlet and card ids, start a general QR scan, or
     * save the edit session.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.equipment_menu_action_bar_nfc_tags:
                Intent newActivity = new Intent(getActivity(), ScannedNFCCodesActivity.class);
                newActivity.putExtra("activityName", eTransactions.ePOS.getName());
                newActivity.putExtra("OLCard_Id", mOlCardId);
                newActivity.putExtra("OL_Id", mOutletId);
                startActivity(newActivity);
                return true;
            case R.id.equipment_menu_action_bar_pos_add_request:
                newActivity = new Intent(getActivity(), PosRelocationRequestActivity.class);
                newActivity.putExtra("PosRelocationRequestActivity.POS_REQUEST_TYPE", 0);
                newActivity.putExtra("PosRelocationRequestActivity.OUTLET_ID", mOutletId);
                startActivity(newActivity);
                return true;
            case R.id.equipment_menu_action_bar_qr_codes:
                // A menu scan is not tied to a row, so checkScannedQr only records the code.
                mPosId = -1;
                startCaptureActivity();
                return true;
            case R.id.equipment_menu_action_bar_save:

                // Saving is refused while unconfirmed POS rows exist. Otherwise the edit session
                // is committed and the activity closes.
                if (DbPosEquipment.hasUnconfirmedPos()) {
                    showUnconfirmedPosDialog();
                } else {
                    Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Save);
                    DbPosEquipment.saveEditSession(mOutletId, Long.toString(mOlCardId));
                    getActivity().finish();
                }
                return true;
            case R.id.equipment_menu_action_bar_bluetooth:
                Intent intent = new Intent(getActivity(), BluetoothLEScanActivity.class);
                startActivity(intent);
                return true;
            case R.id.equipment_menu_action_bar_report:
                newActivity = new Intent(getActivity(), ReportActivity.class);
                newActivity.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_POS.getValue());
                newActivity.putExtra("ReportActivity.REPORT_VALUES",
                        TargetActivity.initDataForReportActivity(mOutletId, mRouteId)
                );
                newActivity.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_POS.getActValue());
                getActivity().startActivity(newActivity);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    /**
     * If closeCalc returns true, back returns false and nothing else happens. Outside a visit the
     * exit dialog asks before the edit session is dropped. In a visit isCheckRuleFinish only
     * decides whether the back is logged, and the base class handles the back itself.
     */
    @Override
    public boolean onBackPress() {
        if (mAdapter.closeCalc()) {
            return false;
        } else {
            if (!isVisit) {
                showExitOutletPosDialog();
                return false;
            } else {
                if (isCheckRuleFinish())
                    Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Back);
                return super.onBackPress();
            }
        }
    }

    /**
     * Request code for the barcode capture activity started in startCaptureActivity.
     */
    private static final int SCAN_REQUEST = 0;

    /**
     * The scan timing that startCaptureActivity opened is closed on every scan result, including a
     * cancelled one. Only an OK result carrying SCAN_RESULT is checked, and it marks the list for
     * reload on the following onResume.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == SCAN_REQUEST) {
            if (mIsTimingEnabled) {
                TimingsController.setEndDateTimeForSubActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), TimingsActivities.BARCODE_SCANNING.getActivityCode());
            }

            if (resultCode == Activity.RESULT_OK && data != null) {
                String result = data.getStringExtra("SCAN_RESULT");
                checkScannedQr(result);
                mUpdatePosListData = true;
            }
        } else
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Filters are built only when hasFilters() is false; otherwise the base list is returned
     * unchanged. Each filter that has a saved state also pushes its value into mFilterStateHolder,
     * so the first query agrees with what the filter bar shows.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();

        if (!hasFilters()) {
            SparseArray<JSONObject> lastState = getLastFilteringState();

            // -777 is the id of the favorites filter
            Filter favoriteFilter = filters.get(-777);
            // The favorites filter comes from the base class; only its restored value is applied
            // here.
            if (favoriteFilter != null) {
                JSONObject favoriteFilterState = lastState.get(-777);
                if (favoriteFilterState != null) {
                    favoriteFilter.setFilterValue(
                            new SqlExpressionValueModel().parseModel(favoriteFilterState));
                    mFilterStateHolder.setFavoritesFilter(((CustomFilter) favoriteFilter).getExpressionValue());
                }

                filters.put(-777, favoriteFilter);
            }

            boolean isDefaultFilterUsed = false;
            JSONObject filterState = lastState.get(FILTER_EQUIPMENT_ID);
            Filter filter = new Filter.FilterBuilder(
                    Filter.Type.MULTILEVEL,
                    FILTER_EQUIPMENT_ID,
                    FILTER_TAG)
                    .setFilterName(getString(R.string.label_pos_filter_type))
                    .setFilterExtraData(new EquipmentFilterAdapter(getActivity()))
                    .build();
            // A restored equipment filter sets category, group and type together, each -1 when the
            // model is null.
            if (filterState != null) {
                filter.setFilterValue(new EquipmentFilterValueModel().parseModel(filterState));
                EquipmentFilterValueModel valueModel = (EquipmentFilterValueModel) filter.getFilterValue();
                mFilterStateHolder.setCategoryId(valueModel == null ? -1 : valueModel.mCategory);
                mFilterStateHolder.setGroupId(valueModel == null ? -1 : valueModel.mGroup);
                mFilterStateHolder.setTypeId(valueModel == null ? -1 : valueModel.mType);
            }

            filters.put(FILTER_EQUIPMENT_ID, filter);


            filterState = lastState.get(FILTER_BRAND_ID);
            filter = new Filter.FilterBuilder(
                    Filter.Type.LIST,
                    FILTER_BRAND_ID,
                    FILTER_TAG)
                    .setFilterName(getString(R.string.label_pos_filter_brands))
                    .setFilterExtraData(new ListAdapter(getActivity(),
                            DbPosEquipment.getPosBrandsCursorOrder()))
                    .build();
            // The restored brand selection gives the brand id as filterIntId.
            if (filterState != null) {
                filter.setFilterValue(new ListItemValueModel().parseModel(filterState));
                mFilterStateHolder.setBrandId(((ListItemValueModel) filter.getFilterValue()).filterIntId);
            }
            filters.put(FILTER_BRAND_ID, filter);

            // The type filter is built only when I_POS_CLASSIFICATION_TYPE is not 2; its restored
            // id is mapped to an EPOSFilterValue as the inventory mode.
            if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2) {
                filter = new Filter.FilterBuilder(
                        Filter.Type.LIST,
                        FILTER_EQUIPMENT_TYPE_ID,
                        FILTER_TAG)
                        .setFilterExtraData(new ListAdapter(getActivity(),
                                DbPosEquipment.getPosTypeCursorOrder()))
                        .setFilterName(getString(R.string.label_pos_filter_pos_types))
                        .build();
                filterState = lastState.get(FILTER_EQUIPMENT_TYPE_ID);
                if (filterState != null) {
                    filter.setFilterValue(new ListItemValueModel().parseModel(filterState));
                    mFilterStateHolder.setInventoryMode(EPOSFilterValue.getItemById(((ListItemValueModel) filter.getFilterValue()).filterIntId));
                }
                filters.put(FILTER_EQUIPMENT_TYPE_ID, filter);
            }

            // The UPL filter appears only when the outlet has at least one UPL entry for ePOS. The
            // restored value is a string of selected UPL ids.
            List<CheckBoxListValueModel> list = DbUPLFiltering.getUplFilter(mOutletId, 2, eTransactions.ePOS);

            if (list.size() > 0) {
                filter =
                        new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW,
                                FILTER_UPL_ID,
                                FILTER_TAG)
                                .setFilterName(getString(R.string.label_upl_menu_button))
                                .setFilterExtraData(CheckBoxListFilter.newInstance(list))
                                .build();
                filterState = lastState.get(FILTER_UPL_ID);
                if (filterState != null) {
                    filter.setFilterValue(new StringValueModel().parseModel(filterState));
                    mFilterStateHolder.setSelectedUplIds(((CustomFilter) filter).getStringValue());
                }
                filters.put(FILTER_UPL_ID, filter);
            }

            if (Preferences.getObj().I_POS_CLASSIFICATION_TYPE.get() != 2) {
                filter = new Filter.FilterBuilder(
                        Filter.Type.CHECKBOX,
                        FILTER_REPAIR_ID,
                        FILTER_TAG)
                        .setFilterName(getString(R.string.label_pos_filter_in_repair))
                        .build();
                filterState = lastState.get(FILTER_REPAIR_ID);
                // A checkbox filter counts as selected whenever any saved state exists for it.
                boolean selected = filterState != null;
                filter.setSelected(selected);
                mFilterStateHolder.setHideNonRepairing(selected);
                filters.put(FILTER_REPAIR_ID, filter);
            }


            if (mIsOldPosEnhanced) {
                String capitalLetterTitle = getString(R.string.label_pos_existing_full);
                filter = new Filter.FilterBuilder(Filter.Type.CHECKBOX,
                        FILTER_EXIST_ID, FILTER_TAG).setFilterName(capitalLetterTitle).build();
                filterState = lastState.get(FILTER_EXIST_ID);
                // && binds tighter than ||, so the filter is selected when a state was saved for
                // it, or when no filter state was saved at all and B_SHOW_ONLY_INSTALLED_POS is
                // on.
                boolean selectExist = filterState != null
                        || lastState.size() == 0 && Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get();
                filter.setSelected(selectExist);
                if (filter.isSelected()) {
                    mFilterStateHolder.setHideNonInstalled(true);
                    updateExistingColumnTitle();
                }

                filters.put(FILTER_EXIST_ID, filter);
            }

            String capitalLetterTitle = getString(R.string.label_pos_setup_full);
            filter = new Filter.FilterBuilder(Filter.Type.CHECKBOX, FILTER_SETUP_ID, FILTER_TAG).setFilterName(capitalLetterTitle).build();
            filterState = lastState.get(FILTER_SETUP_ID);
            boolean selectSetup = filterState != null
                    || lastState.size() == 0 && Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get();
            filter.setSelected(selectSetup);
            if (filter.isSelected()) {
                mFilterStateHolder.setSetupFilterEnabled(true);
                updateSetupColumnTitle();
            }

            filters.put(FILTER_SETUP_ID, filter);
            //add rules filter
            if (!mCheckRuleFilterList.isEmpty()) {
                filterState = lastState.get(FILTER_RULES_ID);
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW,
                        FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();

                if (filterState != null) {
                    filter.setFilterValue(new IntegerHashSetValueModel().parseModel(filterState));
                    HashSet<Integer> checkRuleIdSet = ((CustomFilter) filter).getIntegerSetValue();
                    // Joins the selected rules' expressions with spaces; for ids 3 and 5 the
                    // result is " " + expr3 + " " + expr5 + " ". Each id is looked up in
                    // mCheckRuleFilterList.
                    StringBuilder sb = new StringBuilder(" ");
                    if (checkRuleIdSet != null) {
                        for (Integer id : checkRuleIdSet) {
                            sb.append(mCheckRuleFilterList.get(id).filterExpression);
                            sb.append(" ");
                        }
                    }
                    mFilterStateHolder.setRulesFilterExpression(sb.toString());
                }
                filters.put(FILTER_RULES_ID, filter);
            }

            if (DbCustomFilters.haveCustomFilters("pos")) {
                filter = new Filter.FilterBuilder(
                        Filter.Type.CUSTOM_VIEW,
                        FILTER_CUSTOM_ID,
                        FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("pos"))
                        .build();
                filterState = lastState.get(FILTER_CUSTOM_ID);
                if (filterState != null) {
                    filter.setFilterValue(new SqlExpressionValueModel().parseModel(filterState));
                    mFilterStateHolder.setCustomFilter(((CustomFilter) filter).getExpressionValue());
                }

                // A default custom filter is applied only when no state was saved at all; it is
                // marked as not coming from a previous state.
                if (lastState.size() == 0) {
                    isDefaultFilterUsed = CustomFilter.hasDefaultFilter("pos",
                            this,
                            getToolbarActivity(),
                            true);
                    if (isDefaultFilterUsed) {
                        ((CustomFilter) filter).initDefaultFilter("pos");
                        mFilterStateHolder.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                        filter.setFromPreviousState(false);
                    }
                }
                filters.put(FILTER_CUSTOM_ID, filter);
            }

            //apply restored or default filtering
            if (lastState.size() > 1
                    || lastState.size() == 0 && Preferences.getObj().B_SHOW_ONLY_INSTALLED_POS.get()
                    || !TextUtils.isEmpty(getSearchQuery())
                    || isDefaultFilterUsed
                    || selectSetup) {
                final String query = getLastSearchQuery();
                mFilterStateHolder.setSearchFilter(query);

                updatePosList();
                refreshFiltersList();
            }

        }

        return filters;
    }

    /**
     * Any open calculator is closed before the search text goes into the filter holder and the
     * list is reloaded.
     */
    @Override
    public void onSearchChanged(String query) {
        mAdapter.closeCalc();
        super.onSearchChanged(query);
        mFilterStateHolder.setSearchFilter(query);
        updatePosList();
    }

    /**
     * Copies the chosen filter's value into mFilterStateHolder, then reloads once. A null value
     * maps to -1, eAll or null.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        mAdapter.closeCalc();
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_EQUIPMENT_ID:
                EquipmentFilterValueModel valueModel = filter.getFilterValue() == null ? null : (EquipmentFilterValueModel) filter.getFilterValue();
                mFilterStateHolder.setCategoryId(valueModel == null ? -1 : valueModel.mCategory);
                mFilterStateHolder.setGroupId(valueModel == null ? -1 : valueModel.mGroup);
                mFilterStateHolder.setTypeId(valueModel == null ? -1 : valueModel.mType);
                break;
            case FILTER_BRAND_ID:
                mFilterStateHolder.setBrandId(filter.getFilterValue() == null ? -1 : ((ListItemValueModel) filter.getFilterValue()).filterIntId);
                break;
            case FILTER_REPAIR_ID:
                mFilterStateHolder.setHideNonRepairing(filter.isSelected());
                break;
            case FILTER_EQUIPMENT_TYPE_ID:
                mFilterStateHolder.setInventoryMode(filter.getFilterValue() == null ? EPOSFilterValue.eAll : EPOSFilterValue.getItemById(((ListItemValueModel) filter.getFilterValue()).filterIntId));
                break;
            case FILTER_UPL_ID:
                mFilterStateHolder.setSelectedUplIds(filter.getFilterValue() != null ? ((CustomFilter) filter).getStringValue() : null);
                break;
            case FILTER_CUSTOM_ID:
                mFilterStateHolder.setCustomFilter(((CustomFilter) filter).getPreparedSql());
                break;
            // The existing and setup filters toggle the holder instead of reading
            // filter.isSelected(). The holder and the filter therefore have to stay in step, which
            // the column-header click handlers also keep.
            case FILTER_EXIST_ID:
                mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
                updateExistingColumnTitle();
                break;
            case FILTER_SETUP_ID:
                mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
                updateSetupColumnTitle();
                break;
            case FILTER_RULES_ID:
                HashSet<Integer> checkRuleIdSet = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder sb = new StringBuilder(" ");
                if (checkRuleIdSet != null) {
                    for (Integer id : checkRuleIdSet) {
                        sb.append(mCheckRuleFilterList.get(id).filterExpression);
                        sb.append(" ");
                    }
                }
                mFilterStateHolder.setRulesFilterExpression(sb.toString());
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                mFilterStateHolder.setFavoritesFilter(((CustomFilter) filter).getPreparedSql());
                break;
        }

        updatePosList();
    }

    /**
     * The rule expression is validated first. Only if the query accepts it are all filters cleared
     * and only this rule selected, and onFilterSelected builds the expression and reloads.
     */
    @Override
    public void onCheckRuleSelected(int id, DbActivityCheckRule.CheckRuleModel checkRuleModel) {
        if (filterValidate(checkRuleModel.filterExpression)) {
            resetFilters();
            Filter filter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> hashSet = new HashSet<>();
            hashSet.add(id);
            ((ActivityCheckRuleFilter) filter.getFilterExtraData()).resetValue(hashSet);
            ((CustomFilter) filter).setFilterValueFromIntegerSet(hashSet);
            getFiltersList().put(FILTER_RULES_ID, filter);
            refreshFiltersList();
            onFilterSelected(filter);
        } else {
            showFilterError();
        }
    }

    /**
     * Each filter is reset without its own notification, and onFiltersReset then reloads the list
     * once.
     */
    private void resetFilters() {
        SparseArray<Filter> filters = getFiltersList();
        for (int i = 0; i < filters.size(); i++) {
            filters.get(filters.keyAt(i)).resetFilter(false);
        }
        onFiltersReset();
    }

    /**
     * Clears the holder's filtering back to its defaults and redraws both header icons to match
     * before reloading.
     */
    @Override
    public void onFiltersReset() {
        mAdapter.closeCalc();
        super.onFiltersReset();
        mFilterStateHolder.resetDefaultFiltering();
        if (mIsOldPosEnhanced)
            updateExistingColumnTitle();
        updateSetupColumnTitle();
        updatePosList();
    }

    /**
     * Tests an expression by running the POS query with it as the custom filter, then restores the
     * previous custom filter. A null expression, or one equal to the current filter, is accepted
     * without a query.
     */
    @Override
    public boolean filterValidate(String filterExpression) {
        boolean result;
        String oldFilter = mFilterStateHolder.getCustomFilter();
        if (filterExpression != null && !TextUtils.equals(filterExpression, oldFilter)) {
            mFilterStateHolder.setCustomFilter(filterExpression);
            result = DbPosEquipment.validatePosDataQuery(mOutletId, mOlCardId, mFilterStateHolder);
            mFilterStateHolder.setCustomFilter(oldFilter);
        } else
            result = true;
        return result;
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        setSortOrder(sortModel.mId);
    }

    /**
     * Maps the sort ids of getSortList onto the holder. An unknown id leaves the sort as it is,
     * but the list is still reloaded.
     */
    private void setSortOrder(int selectedSortId) {
        switch (selectedSortId) {
            case SORT_OFF:
                mFilterStateHolder.resetSort();
                break;
            case SORT_NAME_ASC:
                mFilterStateHolder.setPOSNameSortType(eSortType.eAsc);
                break;
            case SORT_NAME_DESC:
                mFilterStateHolder.setPOSNameSortType(eSortType.eDesc);
                break;
            case SORT_UPL_ORDER_ASC:
                mFilterStateHolder.setUplSortType(eSortType.eAsc);
                break;
        }

        updatePosList();
    }

    @Override
    protected int getSelectedSortId() {
        return super.getSelectedSortId();
    }

    private static final int SORT_OFF = 0;
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_UPL_ORDER_ASC = 3;

    /**
     * The three name-based options are always offered; the UPL order option is added only when the
     * outlet's UPL entries have a sort order.
     */
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> modelList = new ArrayList<>();

        modelList.add(new SortHelper.SortModel(SORT_OFF, R.string.svm_sort_default, null));
        modelList.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        modelList.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));

        if (DbPosEquipment.hasUPLSortBySortOrder(mOutletId))
            modelList.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC, R.string.label_sort_upl_asc, "ASC"));

        return modelList;
    }

    /**
     * Returns mCmd's current filter through the adapter.
     */
    @Override
    public String getFilterSqlExpression() {
        return mAdapter.getSqlFilterExpression();
    }

    /**
     * Refreshes rows from the current mCmd without rebuilding it, so the filters stay as they are.
     */
    @Override
    public void onRefreshList() {
        mAdapter.update(true, false);
    }


    /**
     * When the camera permission is granted, the scan is retried for the same mPosId that was set
     * before the prompt.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_CAMERA:
                if (Permissions.validatePermission(grantResults))
                    startCaptureActivity();
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Closes any open calculator before the fragment pauses.
     */
    @Override
    public void onPause() {
        mAdapter.closeCalc();
        super.onPause();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_title;
    }

    /**
     * Receives the id of the POS whose details were tapped; onDetailsClick always passes false for
     * isInsertNew.
     */
    public interface PosSelectionListener {
        void onPosSelected(int posId, boolean isInsertNew);
    }

    public void setPosSelectionListener(PosSelectionListener posSelectionListener) {
        mPosSelectionListener = posSelectionListener;
    }

    /**
     * The query has to be rebuilt from the current holder before the adapter updates, because the
     * adapter reads its rows from mCmd. The scanned-code state is refreshed in between.
     */
    private void updatePosList() {
        mCmd.update(mOutletId, String.valueOf(mOlCardId), mFilterStateHolder);
        mAdapter.updateExistsScannedCodes();
        mAdapter.update(true, false);
    }

    /**
     * Runs only when there is a card id. The contracts reminder appears at most once per card:
     * only a stored value of DIALOG_ID_FINISHING_CONTRACTS under LAST_SHOWN_DIALOG_ID plus the
     * card id suppresses it. Both messages are read first, and a null message means there is
     * nothing to show.
     */
    private void showReminderDialogs() {
        if (mOlCardId == UNKNOWN_ID)
            return;

        boolean isReminderDialogShown = SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mOlCardId, 0) ==
                DIALOG_ID_FINISHING_CONTRACTS;
        if (!isReminderDialogShown) {
            final String reminderMsg = PosFinishingContractsInfoProvider.getFinishingReminderMessage(mOutletId);
            final String repairedMsg = DbPosRepairs.getRepairedMsg(mOutletId);

            if (reminderMsg != null) {
                isDialogShown = true;
                mLastShownDialogId = DIALOG_ID_FINISHING_CONTRACTS;

                AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
                dialog.setMessage(Html.fromHtml(reminderMsg));
                // After the reminder is confirmed, the repaired-equipment dialog follows when
                // there is a repaired message.
                dialog.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    isDialogShown = false;
                    dialogInterface.dismiss();

                    if (repairedMsg != null)
                        showRepairedEquipmentDialog();
                });
                dialog.setOnDismissListener(dialogInterface -> {
                    isDialogShown = false;
                    SharedPrefsHlpr.putInt(LAST_SHOWN_DIALOG_ID + mOlCardId, DIALOG_ID_FINISHING_CONTRACTS);
                });
                dialog.show();
            } else {
                if (repairedMsg != null)
                    showRepairedEquipmentDialog();
            }
        }

    }

    /**
     * Uses the request-confirmation layout with the repaired message. Dismissing it stores
     * DIALOG_ID_REPAIRED_EQUIPMENT unless the reminder value is already stored, so with no
     * reminder it appears once per card, and once the reminder has been stored the whole chain is
     * skipped.
     */
    private void showRepairedEquipmentDialog() {
        boolean isRepairedDialogShown = SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mOlCardId, 0)
                == DIALOG_ID_REPAIRED_EQUIPMENT;
        if (!isRepairedDialogShown) {
            isDialogShown = true;
            mLastShownDialogId = DIALOG_ID_REPAIRED_EQUIPMENT;

            AlertDialog.Builder dialog = createNeedRequestConfirmationDialog(DbPosRepairs.getRepairedMsg(mOutletId));

            dialog.setOnDismissListener(dialogInterface -> {
                isDialogShown = false;
                if (SharedPrefsHlpr.getInt(LAST_SHOWN_DIALOG_ID + mOlCardId, 0) != DIALOG_ID_FINISHING_CONTRACTS)
                    SharedPrefsHlpr.putInt(LAST_SHOWN_DIALOG_ID + mOlCardId, DIALOG_ID_REPAIRED_EQUIPMENT);
            });

            dialog.show();
        }
    }

    /**
     * Same request-confirmation layout with the outlet's need-confirmation message; nothing is
     * stored in shared preferences.
     */
    private void showNeedRequestConfirmationDialog() {
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_NEED_REQUESTS_CONFIRMATION;

        AlertDialog.Builder dialog = createNeedRequestConfirmationDialog(DbPosRepairs.getNeedConfirmationMsg(mOutletId));
        dialog.setOnDismissListener(dialogInterface -> {
            isDialogShown = false;
        });
        dialog.show();
    }

    /**
     * The positive button opens the repair request screen for the outlet's first inventory POS,
     * forwarding the outlet id, the write-off value and the edit mode.
     */
    private AlertDialog.Builder createNeedRequestConfirmationDialog(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(Html.fromHtml(msg));
        dialog.setPositiveButton(R.string.label_pos_go_to_requests, (dialogInterface, i) -> {
            final int posId = DbPosRepairs.getFirstInventoryPosId(mOutletId);
            Intent requestChangeStateIntent = new Intent(
                    getActivity().getApplicationContext(),
                    PosRepairRequestActivity.class);

            requestChangeStateIntent.putExtra("pos_id", posId);
            requestChangeStateIntent.putExtra("outlet_id", mOutletId);
            requestChangeStateIntent.putExtra("is_write_off_state", writeOffTechnicalConditionID);

            requestChangeStateIntent.putExtra(EDIT_MODE, mOutletEditMode);
            getActivity().startActivity(requestChangeStateIntent);
        });

        return dialog;
    }

    /**
     * Shown when saving is blocked by unconfirmed equipment; it only informs.
     */
    private void showUnconfirmedPosDialog() {
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_UNCONFIRMED_EQUIPMENT;

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.msg_pos_cant_save);
        dialog.setPositiveButton(android.R.string.ok, null);
        dialog.setOnDismissListener(dialogInterface -> {
            isDialogShown = false;
        });
        dialog.show();
    }

    /**
     * OK drops the edit session and closes the activity; Cancel returns to editing with the
     * session open.
     */
    private void showExitOutletPosDialog() {
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_EXIT_OUTLET_EQUIPMENT;

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
        dialog.setMessage(R.string.msg_cancel_equipment);
        dialog.setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
            DbPosEquipment.cancelEditSession();
            dialogInterface.dismiss();
            getActivity().finish();
            Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Back);
        });
        dialog.setNegativeButton(android.R.string.cancel, null);
        dialog.setOnDismissListener(dialogInterface -> {
            isDialogShown = false;
        });
        dialog.show();
    }

    /**
     * The message includes mScannedQR, which is saved in the instance state so a reopened dialog
     * shows the same code.
     */
    private void showPosWithQRNotExistsDialog() {
        isDialogShown = true;
        mLastShownDialogId = DIALOG_ID_POS_WITH_QR_NOT_EXISTS;

        AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());

        dialog.setMessage(getString(R.string.msg_pos_with_qrcode_not_found, mScannedQR))
                .setPositiveButton(getString(R.string.button_ok), null)
                .setOnDismissListener(dialogInterface -> {
                    isDialogShown = false;
                })
                .show();
    }

    /**
     * Column visibility depends on enhanced mode and on whether materials are shown. For example,
     * enhanced with materials on shows the name and confirmed columns and hides existing, removed,
     * setup and ordered.
     */
    private void updateColumnTitles(View rootView) {
        rootView.findViewById(R.id.frg_pos_equipment_name_column)
                .setVisibility(mIsOldPosEnhanced && mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.frg_pos_equipment_existing_column_container)
                .setVisibility(mIsOldPosEnhanced && !mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.frg_pos_equipment_removed_column)
                .setVisibility(mIsOldPosEnhanced && !mFilterStateHolder.getPosTypeFilterOn() ? View.VISIBLE : View.GONE);
        rootView.findViewById(R.id.frg_pos_equipment_confirmed_column).setVisibility(mIsOldPosEnhanced ? View.VISIBLE : View.GONE);

        rootView.findViewById(R.id.frg_pos_equipment_setup_column_container)
                .setVisibility(mFilterStateHolder.getPosTypeFilterOn() ? View.GONE : View.VISIBLE);
        rootView.findViewById(R.id.frg_pos_equipment_ordered_column)
                .setVisibility(mFilterStateHolder.getPosTypeFilterOn() ? View.GONE : View.VISIBLE);
    }

    /**
     * A header tap toggles hide-not-installed in the holder and mirrors it into the toolbar
     * filter. This header is visible only in enhanced mode, the only mode in which FILTER_EXIST_ID
     * is built.
     */
    private void initExistingColumn() {
        mExistingColumnHeader = mView.findViewById(R.id.frg_pos_equipment_existing_column);
        mExistingColumnHeaderIcon = mView.findViewById(R.id.frg_pos_equipment_existing_column_image);
        mView.findViewById(R.id.frg_pos_equipment_existing_column_container).setOnClickListener(view -> {
            mAdapter.closeCalc();
            mFilterStateHolder.setHideNonInstalled(!mFilterStateHolder.isHideNotInstalled());
            updateExistingColumnTitle();
            getFilter(FILTER_EXIST_ID).setSelected(mFilterStateHolder.isHideNotInstalled());
            refreshFiltersList();
            updatePosList();
            updateMenuItemIcon();
        });
    }

    /**
     * Does nothing until initExistingColumn has found the header. Otherwise the icon and bold text
     * show whether the filter is on.
     */
    private void updateExistingColumnTitle() {
        if (mExistingColumnHeader != null) {
            final int selectedDrawableId = mFilterStateHolder.isHideNotInstalled() ?
                    R.drawable.c__ic_ab_filter_on_blue : R.drawable.c__ic_ab_filter_blue;
            final Drawable selectedDrawable = getContext().getResources().getDrawable(selectedDrawableId);

            mExistingColumnHeaderIcon.setImageDrawable(selectedDrawable);
            mExistingColumnHeader.setTypeface(null, mFilterStateHolder.isHideNotInstalled() ? Typeface.BOLD : Typeface.NORMAL);
        }
    }

    /**
     * A header tap toggles the setup filter in the holder, mirrors it into FILTER_SETUP_ID,
     * refreshes the filter bar and reloads.
     */
    private void initSetupColumn() {
        mSetupColumnHeader = mView.findViewById(R.id.frg_pos_equipment_setup_column);
        mSetupColumnHeaderIcon = mView.findViewById(R.id.frg_pos_equipment_setup_column_image);
        mView.findViewById(R.id.frg_pos_equipment_setup_column_container).setOnClickListener(view -> {
            mAdapter.closeCalc();
            mFilterStateHolder.setSetupFilterEnabled(!mFilterStateHolder.isSetupFilterEnabled());
            getFilter(FILTER_SETUP_ID).setSelected(mFilterStateHolder.isSetupFilterEnabled());
            refreshFiltersList();
            updateSetupColumnTitle();
            updatePosList();
            updateMenuItemIcon();
        });
    }

    /**
     * Does nothing until initSetupColumn has found the header; otherwise the icon and bold text
     * follow isSetupFilterEnabled.
     */
    private void updateSetupColumnTitle() {
        if (mSetupColumnHeader != null) {
            final int selectedDrawableId = mFilterStateHolder.isSetupFilterEnabled() ?
                    R.drawable.c__ic_ab_filter_on_blue : R.drawable.c__ic_ab_filter_blue;
            final Drawable selectedDrawable = getContext().getResources().getDrawable(selectedDrawableId);

            mSetupColumnHeaderIcon.setImageDrawable(selectedDrawable);
            mSetupColumnHeader.setTypeface(null, mFilterStateHolder.isSetupFilterEnabled() ? Typeface.BOLD : Typeface.NORMAL);
        }

    }

    private void showQRAlreadyExistToast() {
        Toast.makeText(getContext(), R.string.msg_pos_qr_already_assign_to_pos, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads every code returned by the query and looks for an exact, case-sensitive match.
     */
    private boolean isQRAlreadyExistIn(String query, String scanCode) {
        return Arrays.asList(getExistingQRCodes(query)).contains(scanCode);
    }

    /**
     * Builds the toolbar title with a subtitle showing the current mode. Tapping the subtitle
     * opens a popup with Equipment and Materials. The popup is created on the first tap and reused
     * after that.
     */
    private View getPosTypeSpinnerCustomView() {
        LinearLayout rootView = new LinearLayout(getActivity());
        rootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        rootView.setOrientation(LinearLayout.VERTICAL);

        TextView pos = new TextView(getActivity());
        pos.setText(R.string.label_pos_title);
        pos.setSingleLine();
        pos.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextViewCompat.setTextAppearance(pos, R.style._TextAppearance_Toolbar_Title);
        pos.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));

        posTypeView = new TextView(getActivity());
        posTypeView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextViewCompat.setTextAppearance(posTypeView, R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
        posTypeView.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        posTypeView.setText(mFilterStateHolder.getPosTypeFilterOn() ? R.string.label_pos_filter_type_materials : R.string.label_pos_filter_type_equipment);
        posTypeView.setSingleLine(true);
        posTypeView.setEllipsize(TextUtils.TruncateAt.END);
        posTypeView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_ab_arrow_drop_down, 0);
        posTypeView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);


        posTypeView.setOnClickListener(v -> {
            if (mPosTypePopup == null) {
                LinearLayout popupRoot = new LinearLayout(getActivity());
                popupRoot.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                popupRoot.setOrientation(LinearLayout.VERTICAL);
                TextView equipment = initPosTypeItem(R.string.label_pos_filter_type_equipment);
                equipment.setOnClickListener(v1 -> {
                    // A choice changes the mode, subtitle, columns and list only when it differs
                    // from the current mode; the popup closes either way.
                    if (mFilterStateHolder.getPosTypeFilterOn()) {
                        Logger.log(Event.PosListEquipment, com.solroren.sw.corelib.logging.Activity.Click);
                        mFilterStateHolder.setPosTypeFilterOn(!mFilterStateHolder.getPosTypeFilterOn());
                        posTypeView.setText(R.string.label_pos_filter_type_equipment);
                        updateColumnTitles(getView());
                        updatePosList();
                    }
                    mPosTypePopup.dismiss();
                });

                View sep = new View(getActivity());
                sep.setBackgroundColor(getResources().getColor(R.color._color_black_150));

                TextView materials = initPosTypeItem(R.string.label_pos_filter_type_materials);
                materials.setOnClickListener(v1 -> {
                    if (!mFilterStateHolder.getPosTypeFilterOn()) {
                        Logger.log(Event.PosListMaterials, com.solroren.sw.corelib.logging.Activity.Click);
                        mFilterStateHolder.setPosTypeFilterOn(!mFilterStateHolder.getPosTypeFilterOn());
                        posTypeView.setText(R.string.label_pos_filter_type_materials);
                        updateColumnTitles(getView());
                        updatePosList();
                    }
                    mPosTypePopup.dismiss();
                });

                popupRoot.addView(equipment, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
                // Separator height is one density unit in pixels; for example, density 2.0 gives 2
                // px.
                popupRoot.addView(sep, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Math.round(getResources().getDisplayMetrics().density)));
                popupRoot.addView(materials, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));

                mPosTypePopup = new PopupWindow(popupRoot, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mPosTypePopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.c__dialog_full));
            }

            int[] location = new int[2];
            v.getLocationOnScreen(location);
            // The popup is placed at the subtitle's top edge, at half of its x position on screen.
            mPosTypePopup.showAtLocation(v, Gravity.TOP | Gravity.LEFT, location[0] / 2, location[1]);
        });

        rootView.addView(pos);
        rootView.addView(posTypeView);

        return rootView;
    }

    /**
     * Popup row with the shared row selector background and equal padding on all sides.
     */
    private TextView initPosTypeItem(int resId) {
        TextView item = new TextView(getActivity());
        item.setText(resId);
        item.setBackgroundResource(R.drawable.c__row_selector);
        int padding = getResources().getDimensionPixelSize(R.dimen._base_padding_lr);
        item.setPadding(padding, padding, padding, padding);
        return item;
    }

    /**
     * The cursor is closed by try-with-resources. The query must return a ScanCode column.
     */
    private String[] getExistingQRCodes(String query) {
        ArrayList<String> result = new ArrayList<>();

        try (Cursor c = MainDbProvider.query(query)) {
            while (c.moveToNext())
                result.add(c.getString(c.getColumnIndex("ScanCode")));
        }

        return result.toArray(new String[result.size()]);
    }

    /**
     * Adds one row per UPL description of the outlet's POS to the priority-list container without
     * clearing it first. The priority name is appended in parentheses only when a UPL has more
     * than one priority.
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(UNKNOWN_ID, mOutletId, EUplObjectType.eUplObjectTypePos.getValue(), false);

        TextView uplTextView;
        for (int i = 0; i < uplDescriptionList.size(); i++) {
            UplLastSoldDetails.UPLDescription UPLDescription = uplDescriptionList.get(i);
            uplTextView = uplLastSoldDetailsTextView(lp,
                    UPLDescription.uplName + (UPLDescription.uplPriorityCount > 1 ? (" (" + UPLDescription.uplPriorityName + ")") : ""),
                    R.drawable.icon_priority_lists,
                    UPLDescription.uplHighlightColor);
            mUplListContainer.addView(uplTextView);
        }

        mIsUplTooltipContainerEmpty = uplDescriptionList.size() == 0;
    }

    /**
     * The icon is mutated before tinting so other users of the same drawable keep their colour. A
     * null drawable gives a row without an icon.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams lp, String text, int drawable, int lastSoldDetailsIconColor) {
        TextView uplOrderedColumnTextView = new TextView(getContext());
        uplOrderedColumnTextView.setLayoutParams(lp);
        uplOrderedColumnTextView.setText(text);
        Drawable uplOrderedColumnIcon = getResources().getDrawable(drawable);
        if (uplOrderedColumnIcon != null)
            uplOrderedColumnIcon.mutate().setColorFilter(lastSoldDetailsIconColor, PorterDuff.Mode.MULTIPLY);
        uplOrderedColumnTextView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        uplOrderedColumnTextView.setCompoundDrawablesWithIntrinsicBounds(uplOrderedColumnIcon, null, null, null);
        return uplOrderedColumnTextView;
    }

    /**
     * If the camera permission is missing, checkPermission does not let the scan start, and
     * onRequestPermissionsResult retries after a grant.
     */
    private void startCaptureActivity() {
        Permissions permission = Permissions.getPermissionToCamera();
        permission.setToSnackBarView(R.id.frg_pos_equipment__list_root_container);

        if (Permissions.checkPermission(this, permission, CODE_PERMISSION_CAMERA)) {
            // The scan timing is closed in onActivityResult.
            if (mIsTimingEnabled) {
                TimingsController.createBarcodeScanningActivity(String.valueOf(BizModel.getActive().getVisit().getOlCardId()), TimingsActivities.BARCODE_SCANNING.getActivityCode());
            }
            startActivityForResult(new Intent(getActivity(), CaptureActivity.class), SCAN_REQUEST);
        }
    }

    /**
     * With a row chosen (mPosId > -1), the code is assigned to that row; otherwise it is only
     * recorded, and the not-found dialog opens when no POS has this QR. The duplicate toast is
     * skipped while a dialog is open.
     */
    @Override
    public void checkScannedQr(String result) {
        boolean scanedQRIsUnique = false;
        updateOnlyScannedQR = mPosId > -1;
        mAdapter.updateOnlyScannedQRImages(updateOnlyScannedQR);
        if (updateOnlyScannedQR)
            scanedQRIsUnique = setScanCodeToItem(result);
        else {
            scanedQRIsUnique = addScanCode(result);
            if (DbInventorization.notExistsPOSWithQr(result)) {
                mScannedQR = result;
                showPosWithQRNotExistsDialog();
            }
        }
        if (!scanedQRIsUnique && !isDialogShown)
            showQRAlreadyExistToast();
    }

    /**
     * A code already recorded for ePOS is rejected. A new one is stored and marked as existing in
     * the local POS data, and the list reloads only if the adapter reports a change.
     */
    @Override
    public boolean addScanCode(String scanCode) {
        boolean isUniqueScanCode = DbScannedCodes.isQRUnique(scanCode, eTransactions.ePOS.getName(), -1, null);
        if (isUniqueScanCode) {
            DbScannedCodes.addScanCode(scanCode, eTransactions.ePOS.getName(), 0, -1, null);
            DbLocalPos.setItemExistenceCode(scanCode);
            if (mAdapter.updateExistsScannedCodes()) {
                updatePosList();
            }
        }
        return isUniqueScanCode;
    }

    /**
     * A code counts as unique only if neither tblPOS nor tblPOS_E already holds it. The result
     * does not include addScanCode's own uniqueness check.
     */
    @Override
    public boolean setScanCodeToItem(String scanCode) {
        boolean isUniqueScanCode = !(isQRAlreadyExistIn("SELECT ScanCode FROM tblPOS WHERE ScanCode IS NOT NULL", scanCode)
                || isQRAlreadyExistIn("SELECT ScanCode FROM tblPOS_E WHERE ScanCode IS NOT NULL", scanCode));
        if (isUniqueScanCode) {
            DbLocalPos.setItemScanCode(mPosId, scanCode);
            addScanCode(scanCode);
        }
        return isUniqueScanCode;
    }

    /**
     * Selects the tapped row, notifies any listener with that row's POS id, and logs the click.
     */
    @Override
    public void onDetailsClick(int positionId) {
        mAdapter.setSelection(positionId);
        if (mPosSelectionListener != null) {
            mPosSelectionListener.onPosSelected(mAdapter.getItem(positionId).mPosId, false);
        }

        Logger.log(Event.PosList, com.solroren.sw.corelib.logging.Activity.Click);
    }
}
