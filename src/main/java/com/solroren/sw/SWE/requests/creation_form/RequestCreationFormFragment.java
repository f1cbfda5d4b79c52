/*
 * Drives one outlet request form, which creates, edits or deactivates an outlet, and keeps a
 * RequestCreationModel in sync with the screen. onCreate loads the model through the Db helper
 * that matches the request type and restores saved flags. onCreateView binds the views and enables
 * or wires them by type and view mode, then initViews fills them from the model. Listener
 * callbacks from dialogs, spinners, watchers and GPS write into mModel and call setRequestData,
 * which pushes the model to the Db helper unless in view mode. Saving runs every check, then
 * commits the request plus the questionnaire and content working sets, while back navigation
 * cancels all three.
 */
package com.solroren.sw.SWE.requests.creation_form;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.requests.RequestCreationModel;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.requests.AddressDialogFragment;
import com.solroren.sw.SWE.requests.DeliveryTypesDialogFragment;
import com.solroren.sw.SWE.requests.ERequestType;
import com.solroren.sw.SWE.requests.NetworkDialogFragment;
import com.solroren.sw.SWE.requests.RequestQuestionnaireFragment;
import com.solroren.sw.SWE.requests.TerritoryChooseDialog;
import com.solroren.sw.SWE.requests.db.DbNetworks;
import com.solroren.sw.SWE.requests.db.DbRequestCreateOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestDeleteOutlet;
import com.solroren.sw.SWE.requests.db.DbRequestEditOutlet;
import com.solroren.sw.SWE.requests.db.DbRequests;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.function.java.BiConsumer;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.ModuleEvent;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.datetimepicker.time.RadialPickerLayout;
import com.solroren.sw.corelib.widget.datetimepicker.time.TimePickerDialog;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.questionnaire.QuestionnairePagerActivity;
import com.solroren.sw.module.questionnaire.db.DbQResponses;
import com.solroren.sw.module.questionnaire.db.DbQuestionnaireList;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Implements the callbacks of the address, delivery, network, time and GPS dialogs so each can
 * target this fragment and report back. The String pair from BiConsumer.accept carries the
 * territory chosen in TerritoryChooseDialog.
 */
public class RequestCreationFormFragment extends ToolbarFragment implements View.OnClickListener, TimePickerDialog.OnTimeSetListener,
        AddressDialogFragment.AddressSelectionListener, DeliveryTypesDialogFragment.DeliveryTypesSelectionListener,
        NetworkDialogFragment.NetworkSelectionListener, OutletGpsListenerDialog.OnOpenLocationSettingsListener,
        BiConsumer<String, String> {

    // keys for extras
    private static final String BUNDLE_KEY_REQUEST_TYPE = "BUNDLE_KEY_REQUEST_TYPE";
    /**
     * Argument keys written by newInstance and read in onCreate. The other keys are used only with
     * the saved-instance bundle.
     */
    private static final String BUNDLE_KEY_REQUEST_ID = "BUNDLE_KEY_REQUEST_ID";
    private static final String BUNDLE_KEY_ORG_STRUCTURE_ID = "BUNDLE_KEY_ORG_STRUCTURE_ID";
    private static final String BUNDLE_KEY_OUTLET_ID = "BUNDLE_KEY_OUTLET_ID";
    private static final String BUNDLE_KEY_OUTLET_ADDRESS = "BUNDLE_KEY_OUTLET_ADDRESS";
    private static final String BUNDLE_KEY_FORMAT_ID = "BUNDLE_KEY_FORMAT_ID";
    private static final String BUNDLE_KEY_NETWORK_NAME = "BUNDLE_KEY_NETWORK_NAME";
    /**
     * Restored in onCreate. A true save-attempt flag means a missing-items dialog was open and
     * must be shown again.
     */
    private static final String BUNDLE_KEY_COORDS_ATTEMPT = "BUNDLE_KEY_COORDS_ATTEMPT";
    private static final String BUNDLE_KEY_SAVE_ATTEMPT = "BUNDLE_KEY_SAVE_ATTEMPT";
    private static final String BUNDLE_KEY_TIME_EDIT_ATTEMPT ="BUNDLE_KEY_TIME_EDIT_ATTEMPT";
    private static final String BUNDLE_KEY_VIEW_MODE ="BUNDLE_KEY_VIEW_MODE";
    // tags
    private static final String DIALOG_TAG_TIME_PICKER = "DIALOG_TAG_TIME_PICKER";
    // constants for permission
    private static final int CODE_PERMISSION_LOCATION  = 1003;
    // menu item id
    private static final int MENU_ID_ADD_CONTENT = 100;
    /**
     * Item ids added in onCreateToolbarMenu and matched in onMenuItemClick.
     */
    private static final int MENU_ID_GET_COORDINATES = 101;
    private static final int MENU_ID_QUESTIONARE = 102;
    private static final int MENU_ID_SAVE = 103;
    // activity request code
    private static final int ACTIVITY_CODE_COMPLETION_CONTENT = 999;

    //views
    private EditText mOlNameEditText;
    private Button mOlAddressButton;
    private Button mTerritoryButton;
    private EditText mHouseEditText;
    private EditText mHouseLetterEditText;
    private EditText mFlatEditText;
    private EditText mBlockEditText;
    private EditText mBlockLetterEditText;
    private EditText mPlaceEditText;
    private Button mOpenTimeButton;
    private Button mCloseTimeButton;
    private Button mBreakFromButton;
    private Button mBreakToButton;
    private Button mNetworkButton;
    private Spinner mFormatSpinner;
    private TextView mDeliveryTextView;
    private TextView mLatitudeTextView;
    private TextView mLongitudeTextView;
    private Spinner mClosureReasonSpinner;
    private EditText mCommentEditText;

    //data
    private String mOlAddress;
    /**
     * Working copy of the request. Integer.MIN_VALUE in mKladrId, mNetworkId or mExternalFormatId
     * means not chosen; a mKladrId of -1 means the address could not be defined; a mCloseReason of
     * -1 means no closure reason.
     */
    private RequestCreationModel mModel;
    /**
     * True when the questionnaire query returns at least one row. It adds the questionnaire menu
     * item and makes responses required on save for create and edit requests.
     */
    private boolean mHasQuestionnaire;
    private ERequestType mRequestType;
    private long mOutletId;
    /**
     * True only while a missing-items dialog is on screen: set when it is built and cleared in its
     * dismiss listener, so a configuration change can re-show it.
     */
    private boolean mIncorrectSaveAttempt;
    /**
     * Set when a GPS dialog is dismissed. checkCoords then accepts zero coordinates, because an
     * attempt was made.
     */
    private boolean mWasGetCoordsAttempt;
    /**
     * When false, checkTime skips all time validation. It becomes true on any time pick, or in
     * onCreate when the stored times are not all unset.
     */
    private boolean mWasTimeEditAttempt;
    /**
     * Fixed 24-hour pattern with Locale.US, so the "00:00" comparisons do not depend on the device
     * locale.
     */
    private SimpleDateFormat mSimpleTimeFormat;
    /**
     * Created on the first updateFormatsSpinner call and then re-run with each new network id.
     */
    private DbNetworks.NetworkFormatsSqlCommand networkFormatsSqlCommand;
    /**
     * Current GPS dialog. It is re-found by its tag after restoration, and set to null through
     * mDataChangeListener.
     */
    private OutletGpsListenerDialog mCoordListener;
    /**
     * Used by getCoordinates to post the dialog display to the main thread queue.
     */
    private Handler mDialogHandler;
    private String mNetworkName;
    private EditTextSecureHelper mEditTextHelper;
    /**
     * Read-only mode. Fields are disabled, listeners are not attached, the save and GPS items are
     * hidden, and setRequestData writes nothing.
     */
    private boolean isViewMode;

    /**
     * Packs all creation inputs into the arguments bundle, so the fragment can be rebuilt from
     * them after the system recreates it.
     */
    public static RequestCreationFormFragment newInstance(int requestType, String requestId, long outletId, boolean isViewMode, String orgStructId) {
        RequestCreationFormFragment fragment = new RequestCreationFormFragment();
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_REQUEST_TYPE, requestType);
        args.putString(BUNDLE_KEY_REQUEST_ID, requestId);
        args.putString(BUNDLE_KEY_ORG_STRUCTURE_ID, orgStructId);
        args.putLong(BUNDLE_KEY_OUTLET_ID, outletId);
        args.putBoolean(BUNDLE_KEY_VIEW_MODE, isViewMode);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Sets up the model and flags before any view exists. The order matters: the model must be
     * loaded before the address, time flag and network name can be derived from it, and the
     * responses clean-up and questionnaire lookup run before delete questionnaires are pre-filled.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation the old GPS dialog survives under its tag but still points at the
        // previous fragment's listener objects. It is rebound to this instance's listeners.
        Fragment fragment = getFragmentManager().findFragmentByTag("GPSListenerDialog");
        if(savedInstanceState != null && fragment != null) {
            //Re initialize OutletGpsListenerDialog because of activity restoration
            mCoordListener = (OutletGpsListenerDialog) fragment;
            mCoordListener.setOnGpsListener(mGpsListener);
            mCoordListener.setOnDismissListener(mGpsDismissListener);
        }
        this.mShowNavigationBack = true;
        this.mShowCommonMenuToolbar = false;
        this.mSimpleTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
        this.mEditTextHelper = new EditTextSecureHelper();
        // Id of the currently unsaved request. A null result becomes an empty string and is
        // compared with the loaded request id further down.
        String id = MainDbProvider.queryForString(DbRequests.getUnsavedRequestSql());
        if(id == null) {
            id = "";
        }
        this.mRequestType = ERequestType.getEntryById(getArguments().getInt(BUNDLE_KEY_REQUEST_TYPE));
        String requestId = getArguments().getString(BUNDLE_KEY_REQUEST_ID);
        String orgStructId = getArguments().getString(BUNDLE_KEY_ORG_STRUCTURE_ID);
        this.mOutletId = getArguments().getLong(BUNDLE_KEY_OUTLET_ID, 0);
        this.isViewMode = getArguments().getBoolean(BUNDLE_KEY_VIEW_MODE);
        // Shared preference read outside this class; it is true for view mode and for every delete
        // request. Every exit path here sets it back to false.
        Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(isViewMode || mRequestType == ERequestType.OutletDelete);

        switch (this.mRequestType) {
            case OutletCreation:
                this.mModel = DbRequestCreateOutlet.getRequest(requestId, isViewMode, orgStructId);
                break;
            case OutletEdit:
                this.mModel = DbRequestEditOutlet.getRequest(requestId, mOutletId, isViewMode, orgStructId);
                break;
            case OutletDelete:
                this.mModel = DbRequestDeleteOutlet.getRequest(requestId, mOutletId, isViewMode, orgStructId);
                break;
        }
        // A fresh open derives the address text from the model. A restore takes the last text
        // shown, which may differ after a new address was picked.
        this.mOlAddress = savedInstanceState == null ? getInitialAddress() : savedInstanceState.getString(BUNDLE_KEY_OUTLET_ADDRESS);
        this.mWasGetCoordsAttempt = savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_COORDS_ATTEMPT);
        // Times count as already edited when the model holds any nonzero value and not all four
        // format as "00:00". Example: all four stored as midnight gives four "00:00" strings, so
        // the flag stays false and checkTime skips validation.
        this.mWasTimeEditAttempt = (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_TIME_EDIT_ATTEMPT))
                || ((this.mModel.mOpenTime != 0 || this.mModel.mCloseTime != 0 || this.mModel.mBreakFrom != 0 || this.mModel.mBreakTo != 0) &&
                !(this.mSimpleTimeFormat.format(JulianDay.julianDayToDate(this.mModel.mOpenTime)).equals("00:00")
                        && this.mSimpleTimeFormat.format(JulianDay.julianDayToDate(this.mModel.mCloseTime)).equals("00:00")
                        && this.mSimpleTimeFormat.format(JulianDay.julianDayToDate(this.mModel.mBreakFrom)).equals("00:00")
                        && this.mSimpleTimeFormat.format(JulianDay.julianDayToDate(this.mModel.mBreakTo)).equals("00:00")));
        // A restored name is reused rather than looked up again, since the user may have picked a
        // network after loading.
        this.mNetworkName = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_KEY_NETWORK_NAME) : DbNetworks.getNetworkName(this.mModel.mNetworkId);
        // Asks the questionnaire module, through ModuleManager, to clear responses for this
        // request id.
        ModuleEvent moduleEvent = new ModuleEvent("DbQResponses.clearUnnecessaryResponses");
        moduleEvent.put("requestId", this.mModel.mRequestId);
        ModuleManager.getInstance().notifyEvent(moduleEvent);
        this.mHasQuestionnaire = MainDbProvider.hasRows(DbQuestionnaireList.getQuestionnairesForOuletRequestSql());

        // Delete requests get their questionnaire responses built and saved automatically, which
        // is why saveRequest does not ask them for answers.
        if (this.mHasQuestionnaire && this.mRequestType == ERequestType.OutletDelete) {
            fillDeleteRequestQuestionnaires();
        }
        // An existing outlet with no network is shown as the "no network" label with id -2. Being
        // negative, -2 disables the format and delivery controls, and being not MIN_VALUE, it
        // passes checkNetwork.
        if (this.mModel.mNetworkId == Integer.MIN_VALUE && this.mRequestType != ERequestType.OutletCreation) {
            this.mNetworkName = this.getString(R.string.label_outlet_request_not_network);
            this.mModel.mNetworkId = -2;
        }
        // Re-shows the dialog that was open before the state save, choosing the same check
        // saveRequest would have used for this request type.
        if(savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_SAVE_ATTEMPT)){
            if(this.mRequestType == ERequestType.OutletDelete) {
                checkReasonSelected();
            } else {
                checkContentQuestionnaire();
            }
        }
        // filling of the document list must only be called the first time fragment opens
        if(savedInstanceState == null && !this.mModel.mRequestId.equals(id)) {
            // Registers the content document list for this request, keyed by the content type that
            // matches the request type.
            DbContentFiles.initOutletRequestContent(getContentEntityType(), this.mModel.mRequestId);
        }

        // Created on the thread running onCreate, which for a fragment is the main thread.
        this.mDialogHandler = new Handler();
        logActivity(Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        logActivity(Activity.Open);
    }

    /**
     * Maps the request type to its logging event and records the given lifecycle or user action
     * under it.
     */
    private void logActivity( Activity action) {
        switch (this.mRequestType) {
            case OutletCreation:
                Logger.log(Event.RequestCreateOutlet, action);
                break;
            case OutletEdit:
                Logger.log(Event.RequestEditOutlet, action);
                break;
            case OutletDelete:
                Logger.log(Event.RequestDeleteOutlet, action);
                break;
        }
    }

    /**
     * Single click handler for the time buttons and the address, delivery, network and territory
     * controls. Each time button passes its own id and current model value, so the picker result
     * can be routed back.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.frg_outlet_request_works_from:
                changeTime(this.mOpenTimeButton.getId(), this.mModel.mOpenTime);
                break;
            case R.id.frg_outlet_request_works_till:
                changeTime(this.mCloseTimeButton.getId(), this.mModel.mCloseTime);
                break;
            case R.id.frg_outlet_request_break_from:
                changeTime(this.mBreakFromButton.getId(), this.mModel.mBreakFrom);
                break;
            case R.id.frg_outlet_request_break_till:
                changeTime(this.mBreakToButton.getId(), this.mModel.mBreakTo);
                break;
            case R.id.frg_outlet_request_fact_address:
                updateAddress();
                break;
            case R.id.frg_outlet_request_delivery_mode:
                updateDeliveryType();
                break;
            case R.id.frg_outlet_request_network:
                updateNetwork();
                break;
            case R.id.frg_outlet_request_territory:
                updateTerritory();
                break;
        }
    }

    /**
     * Three cases. A new valid id replaces the address, wipes the detail fields and re-enables
     * house, block and place; letter and flat stay disabled until the house watcher enables them.
     * Id -1 shows the "cannot define" text and leaves the details disabled. An unchanged id only
     * clears the error. All three store the id and persist the model.
     */
    @Override
    public void onAddressSelected(int addressId, String address) {
        this.mOlAddressButton.setError(null);
        if (addressId != this.mModel.mKladrId && addressId != -1) {
            this.mOlAddress = address;
            this.mOlAddressButton.setText(this.mOlAddress);
            this.mModel.mOlAddress = this.mOlAddress;
            clearAddressDetails();
            this.mHouseEditText.setEnabled(true);
            this.mBlockEditText.setEnabled(true);
            this.mPlaceEditText.setEnabled(true);
        } else if (addressId == -1) {
            this.mModel.mOlAddress = getString(R.string.label_outlet_request_cant_define_address);
            this.mOlAddressButton.setText(this.mModel.mOlAddress);
            this.mOlAddress = this.mModel.mOlAddress;
            clearAddressDetails();
        }
        this.mModel.mKladrId = addressId;
        setRequestData();
    }

    /**
     * Only the displayed text changes here; the selected delivery types are stored by the dialog
     * and read back through DbNetworks in initViews.
     */
    @Override
    public void onSelectDeliveryTypes(String selectedDeliveryText) {
        this.mDeliveryTextView.setText(selectedDeliveryText);
    }

    /**
     * A changed or previously unset network resets the format to unset and clears the delivery
     * text, since both depend on the network. An error shown on the network button is refreshed
     * here. Formats are reloaded and controls re-enabled for the new id even when the id is
     * unchanged.
     */
    @Override
    public void onNetworkSelected(int networkId, String networkName) {
        if(this.mModel.mNetworkId == Integer.MIN_VALUE || networkId != this.mModel.mNetworkId) {
            this.mModel.mNetworkId = networkId;
            this.mNetworkName = networkName;
            this.mNetworkButton.setText(networkName);
            this.mModel.mExternalFormatId = Integer.MIN_VALUE;
            this.mFormatSpinner.setSelection(0);
            this.mDeliveryTextView.setText("");

            // Only replaces an error that is already visible, so choosing a network before any
            // save attempt never raises one.
            if(this.mNetworkButton.getError() != null) {
                this.mNetworkButton.setError(networkId == Integer.MIN_VALUE ? getString(R.string.label_required_field) : null);
            }
        }
        updateFormatsSpinner();
        checkNetworkUndefined();
        setRequestData();
    }

    /**
     * Builds today's date with the picked hour and minute; seconds and milliseconds keep their
     * current values. The view id is the button id that changeTime passed to the picker, which is
     * how updateTimeString knows which field to set.
     */
    @Override
    public void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute) {
        this.mWasTimeEditAttempt = true;
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        updateTimeString(view.getId(), calendar);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout groupContainer, Bundle bundle) {
        View view = inflater.inflate(R.layout.frg_outlet_create_request, null);
        groupContainer.addView(view);

        this.mFragmentToolbar.setTitle(R.string.label_outlet_request_title);
        int subtitleId;
        // Creation, and any other type, falls to the default subtitle.
        switch (this.mRequestType) {
            case OutletEdit:
                subtitleId = R.string.label_outlet_request_edit;
                break;
            case OutletDelete:
                subtitleId = R.string.label_outlet_request_delete;
                break;
            default:
                subtitleId = R.string.label_outlet_request_create;
        }
        this.mFragmentToolbar.setSubtitle(subtitleId);

        this.mOlNameEditText = (EditText) view.findViewById(R.id.frg_outlet_request_fact_name);
        this.mEditTextHelper.secureEditText( this.mOlNameEditText);
        this.mOlAddressButton = (Button) view.findViewById(R.id.frg_outlet_request_fact_address);
        this.mTerritoryButton = (Button) view.findViewById(R.id.frg_outlet_request_territory);
        this.mHouseEditText = (EditText) view.findViewById(R.id.frg_outlet_request_house);
        this.mHouseLetterEditText = (EditText) view.findViewById(R.id.frg_outlet_request_house_letter);
        this.mFlatEditText = (EditText) view.findViewById(R.id.frg_outlet_request_flat);
        this.mBlockEditText = (EditText) view.findViewById(R.id.frg_outlet_request_pavilion);
        this.mBlockLetterEditText = (EditText) view.findViewById(R.id.frg_outlet_request_pavilion_letter);
        this.mPlaceEditText = (EditText) view.findViewById(R.id.frg_outlet_request_place);
        this.mOpenTimeButton = (Button) view.findViewById(R.id.frg_outlet_request_works_from);
        this.mCloseTimeButton = (Button) view.findViewById(R.id.frg_outlet_request_works_till);
        this.mBreakFromButton = (Button) view.findViewById(R.id.frg_outlet_request_break_from);
        this.mBreakToButton = (Button) view.findViewById(R.id.frg_outlet_request_break_till);
        this.mNetworkButton = (Button) view.findViewById(R.id.frg_outlet_request_network);
        this.mFormatSpinner = (Spinner) view.findViewById(R.id.frg_outlet_request_external_format);
        this.mDeliveryTextView = (TextView) view.findViewById(R.id.frg_outlet_request_delivery_mode);
        this.mLatitudeTextView = (TextView) view.findViewById(R.id.frg_outlet_request_latitude);
        this.mLongitudeTextView = (TextView) view.findViewById(R.id.frg_outlet_request_longitude);
        this.mClosureReasonSpinner = (Spinner) view.findViewById(R.id.frg_outlet_request_closure_reason);
        this.mCommentEditText = (EditText) view.findViewById(R.id.frg_outlet_request_comment);
        // The delete and create/edit init methods set this listener again under the same view-mode
        // rule.
        this.mTerritoryButton.setOnClickListener(!isViewMode ? this : null);

        if (this.mRequestType == ERequestType.OutletDelete) {
            initDeleteRequestForm();
        } else {
            initCreateEditRequestForm();
        }
        new EditTextSecureHelper().secureEditText(mOlNameEditText);
        // In edit mode the house and block watchers are attached by now. Setting the stored house
        // text therefore enables or disables the letter and flat fields and rebuilds the address
        // label.
        initViews();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(BUNDLE_KEY_OUTLET_ADDRESS, this.mOlAddress);
        outState.putString(BUNDLE_KEY_NETWORK_NAME, this.mNetworkName);
        outState.putInt(BUNDLE_KEY_FORMAT_ID, this.mModel.mExternalFormatId);
        outState.putBoolean(BUNDLE_KEY_COORDS_ATTEMPT, this.mWasGetCoordsAttempt);
        outState.putBoolean(BUNDLE_KEY_SAVE_ATTEMPT, this.mIncorrectSaveAttempt);
        outState.putBoolean(BUNDLE_KEY_TIME_EDIT_ATTEMPT, this.mWasTimeEditAttempt);
        super.onSaveInstanceState(outState);
    }

    /**
     * Copies the text fields into the model and persists it, so the values survive when the
     * content or questionnaire screens take over, or when the fragment is recreated.
     */
    @Override
    public void onPause() {
        super.onPause();
        fillModelTextFields();
        setRequestData();
    }

    /**
     * In edit mode a confirmation dialog guards against discarding changes. Both paths cancel the
     * request and its working sets, reset the questionnaire view-mode preference and finish the
     * activity; only the confirmed path also sets RESULT_CANCELED.
     */
    @Override
    protected void onNavigationBackClick() { //call back button
        if(!isViewMode) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(Html.fromHtml(getString(R.string.msg_price_cut_price_exit)));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
                logActivity(Activity.Back);
                cancelRequest();
                dialog.dismiss();
                getActivity().setResult(android.app.Activity.RESULT_CANCELED);
                Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
                getActivity().finish();
            });
            builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss());
            builder.show();
        } else {
            logActivity(Activity.Back);
            cancelRequest();
            Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
            getActivity().finish();
        }
    }

    /**
     * The photo item is always added. GPS is offered only in edit mode while both coordinates are
     * exactly 0, questionnaire only when one exists, and save only in edit mode.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, MENU_ID_ADD_CONTENT, Menu.NONE, R.string.label_outlet_request_menu_photo)
                        .setIcon(R.drawable._ic_ab_took_photo), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        if (!isViewMode && this.mModel.mLatitude == 0D && this.mModel.mLongitude == 0D) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, MENU_ID_GET_COORDINATES, Menu.NONE, R.string.label_outlet_menu_gps)
                            .setIcon(R.drawable._ic_ab_gps), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        if (this.mHasQuestionnaire) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, MENU_ID_QUESTIONARE, Menu.NONE, R.string.label_outlet_request_menu_questionnaire)
                            .setIcon(R.drawable._ic_ab_todo_list), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
        if (!isViewMode){
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE, MENU_ID_SAVE, Menu.NONE, R.string.label_pos_save)
                            .setIcon(R.drawable._ic_ab_done), MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }
    }

    /**
     * Content, GPS and questionnaire return true at once. Save runs saveRequest, then falls
     * through to the superclass handler like any unknown id.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {

        switch (item.getItemId()) {
            case MENU_ID_ADD_CONTENT:
                Intent intent = new Intent(getActivity(), ContentActivity.class);
                int CDB_entityTypeId = getContentEntityType();
                // Content is read-only in view mode, and also when the sync status is 0. That case
                // additionally uses the CDB extra keys and shows empty tabs, while other statuses
                // use the MDB keys.
                intent.putExtra("ContentActivity.EXTRAS_KEY_READ_ONLY_ID", isViewMode || this.mModel.mSyncStatus == 0);
                if (this.mModel.mSyncStatus == 0) {
                    // Document does not exist in the Main DB.
                    intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_ID", this.mModel.mRequestId);
                    intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_TYPE_ID", CDB_entityTypeId);
                    intent.putExtra("ContentActivity.EXTRAS_KEY_SHOW_EMPTY_TABS", true);
                } else {
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", this.mModel.mRequestId);
                    intent.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", CDB_entityTypeId);
                }
                startActivityForResult(intent, ACTIVITY_CODE_COMPLETION_CONTENT);
                return true;
            case MENU_ID_GET_COORDINATES:
                //check permissions
                Permissions permissionsLocation = Permissions.getPermissionToLocation();
                permissionsLocation.setToSnackBarView(R.id.frg_outlet_request_scrollview);
                if(Permissions.checkPermission(this, permissionsLocation, CODE_PERMISSION_LOCATION))
                    getCoordinates();
                return true;
            case MENU_ID_QUESTIONARE:
                answerQuestionnaire();
                return true;
            case MENU_ID_SAVE:
                saveRequest();
                break;
        }
        return super.onMenuItemClick(item);
    }

    /**
     * Continues the GPS flow only for the location request code, and only when the grant results
     * validate.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == CODE_PERMISSION_LOCATION && Permissions.validatePermission(grantResults)) {
            getCoordinates();
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Posting defers showing the dialog to a later pass of the main thread loop instead of showing
     * it inside the calling callback. Any earlier missing-coordinate errors are cleared, because a
     * new attempt is starting.
     */
    private void getCoordinates() {
        mDialogHandler.post(() -> {
            if(mLatitudeTextView.getError() != null || mLongitudeTextView.getError() != null) {
                mLongitudeTextView.setError(null);
                mLatitudeTextView.setError(null);
            }
            // The data-change listener passed in drops mCoordListener when the dialog reports a
            // change. The GPS and dismiss listeners are set right after, and are rebound in
            // onCreate after restoration.
            mCoordListener = OutletGpsListenerDialog.newInstance(mModel.mRequestId, mDataChangeListener, RequestCreationFormFragment.this);
            mCoordListener.setOnGpsListener(mGpsListener);
            mCoordListener.setOnDismissListener(mGpsDismissListener);
            mCoordListener.show(getFragmentManager(), "GPSListenerDialog");
        });
    }

    /**
     * Title resource shared with the toolbar title set in onCreateView.
     */
    @Nullable
    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_request_title;
    }

    //fill fields from EditText
    private void fillModelTextFields(){
        this.mModel.mOlName = this.mOlNameEditText.getText().toString().trim();
        this.mModel.mOlAddress = this.mOlAddressButton.getText().toString().trim();
        this.mModel.mHouse = this.mHouseEditText.getText().toString().trim();
        this.mModel.mHouseLetter = this.mHouseLetterEditText.getText().toString().trim();
        this.mModel.mFlat = this.mFlatEditText.getText().toString().trim();
        this.mModel.mBlock = this.mBlockEditText.getText().toString().trim();
        this.mModel.mBlockLetter = this.mBlockLetterEditText.getText().toString().trim();
        this.mModel.mPlace = this.mPlaceEditText.getText().toString().trim();
        this.mModel.mComment = this.mCommentEditText.getText().toString().trim();
        setRequestData();
    }
    /**
     * Delete requests keep the address already stored in the model. Other types rebuild it from
     * the address id, or use the "cannot define" text when the id is -1; the id lookup runs in
     * both cases.
     */
    private String getInitialAddress() {
        String address = this.mModel.mKladrId == -1 ? getString(R.string.label_outlet_request_cant_define_address) :
                AddressDialogFragment.getAddressFromKladr(this.mModel.mKladrId);
        return this.mRequestType == ERequestType.OutletDelete ? this.mModel.mOlAddress : address;
    }

    /**
     * Runs the update on the latitude view's UI thread, since the location may arrive from another
     * thread. Coordinates are stored as doubles but shown after conversion to float.
     */
    private final OutletGpsListenerDialog.OnGpsListener mGpsListener = location -> mLatitudeTextView.post(() -> {
        mModel.mLongitude = location.getLongitude();
        mModel.mLatitude = location.getLatitude();
        mLatitudeTextView.setText(FormatterUtility.initCoordinates(Double.valueOf(mModel.mLatitude).floatValue()));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates(Double.valueOf(mModel.mLongitude).floatValue()));
        setRequestData();
    });

    /**
     * The name, address, network, time and coordinate checks are joined with non-short-circuit &,
     * so every check runs and flags its own field. Delete needs a closure reason, other types need
     * attached content, and questionnaire answers are needed only when questionnaires exist for a
     * create or edit request. Example: a creation with every field valid and coordinates but no
     * photo reaches the else branch, where checkContentQuestionnaire lists the missing photo.
     */
    private void saveRequest() {
        fillModelTextFields();
        boolean hasContent = DbRequests.requestHasContent(this.mModel.mRequestId);
        boolean hasQuestionnaire = this.mRequestType == ERequestType.OutletDelete
                || !this.mHasQuestionnaire || DbRequests.requestHasResponses(this.mModel.mRequestId);
        // An attempted GPS fix counts even if both coordinates are still 0.
        boolean hasCoordinates = this.mWasGetCoordsAttempt || this.mModel.mLongitude != 0 || this.mModel.mLatitude != 0;
        boolean isDataCorrect = checkName() & checkAddress() & checkNetwork() & checkTime() & checkCoords();

        if ((this.mRequestType == ERequestType.OutletDelete ? this.mModel.mCloseReason != -1 : hasContent) &
                isDataCorrect & hasQuestionnaire) {
            logActivity(Activity.Save);
            switch (this.mRequestType) {
                case OutletCreation:
                    DbRequestCreateOutlet.saveRequest();
                    break;
                case OutletEdit:
                    DbRequestEditOutlet.saveRequest();
                    break;
                case OutletDelete:
                    DbRequestDeleteOutlet.saveRequest();
                    break;
            }
            // Commits the questionnaire responses and content files collected during this session,
            // along with the request itself.
            DbQResponses.saveWorkingSet();
            DbContentFiles.saveWorkingSet(null);
            getActivity().setResult(android.app.Activity.RESULT_OK);
            // Deactivation ends with an informational dialog that closes the activity on OK,
            // worded by module mode. The other types close immediately.
            if(this.mRequestType.equals(ERequestType.OutletDelete)) {
                boolean isOlService = Preferences.getObj().getMMMode() ==
                        MobileModuleMode.SalesWorks;
                int msgId = isOlService ? R.string.label_outlet_request_deactivation_message_mobile
                        : R.string.label_outlet_request_deactivation_message_swe;
                new AlertDialog.Builder(getContext())
                        .setMessage(msgId)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            dialog.dismiss();
                            Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
                            getActivity().finish();
                        })
                        .create().show();
            } else {
                Preferences.getObj().B_QUESTIONNAIRE_VIEW_MODE.set(false);
                getActivity().finish();
            }
        } else {
            // The extra dialog appears only once coordinates pass. For create and edit it also
            // needs name, address, network and times to be valid, so field errors are fixed before
            // missing attachments or answers are reported.
            if(hasCoordinates) {
                if (this.mRequestType == ERequestType.OutletDelete) {
                    checkReasonSelected();
                } else if (!TextUtils.isEmpty(this.mModel.mOlName) && this.mModel.mKladrId != Integer.MIN_VALUE
                        && this.mModel.mNetworkId != Integer.MIN_VALUE && checkTime()) {
                    checkContentQuestionnaire();
                }
            }
        }
    }

    /**
     * Shows the required-closure-reason dialog only when mCloseReason is still -1, with
     * mIncorrectSaveAttempt covering the time the dialog is visible.
     */
    private void checkReasonSelected() {
        if(this.mModel.mCloseReason == -1) {
            mIncorrectSaveAttempt = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setMessage(String.format("%s: \n%s", getString(R.string.label_outlet_request_required_fields),
                    getString(R.string.label_outlet_request_closure_reason)));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
            builder.setOnDismissListener(dialog -> mIncorrectSaveAttempt = false);
            builder.show();
        }
    }

    /**
     * Drops the unsaved request through its type's Db helper, then discards the questionnaire and
     * content working sets built during the session.
     */
    private void cancelRequest() {
        switch (this.mRequestType) {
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
        DbQResponses.deleteWorkingSet();
        DbContentFiles.cancelWorkingSet();
    }

    //check working hours
    private boolean checkTime() {
        boolean result = true;
        if(this.mWasTimeEditAttempt && this.mRequestType != ERequestType.OutletDelete) {
            Calendar from = Calendar.getInstance();
            Calendar till = Calendar.getInstance();
            Calendar breaktimeFrom = Calendar.getInstance();
            Calendar breaktimeTill = Calendar.getInstance();

            from.setTime(JulianDay.julianDayToDate(this.mModel.mOpenTime));
            till.setTime(JulianDay.julianDayToDate(this.mModel.mCloseTime));
            breaktimeFrom.setTime(JulianDay.julianDayToDate(this.mModel.mBreakFrom));
            breaktimeTill.setTime(JulianDay.julianDayToDate(this.mModel.mBreakTo));

            // Working hours count as set when either value is nonzero and they do not both format
            // as "00:00"; only then must closing be strictly after opening. Example: open 09:00
            // and close 09:00 gives equal hours and minutes, so both buttons get the error.
            boolean isWorkingHoursSet = (this.mModel.mOpenTime != 0.0D || this.mModel.mCloseTime != 0.0D)
                    && !(this.mSimpleTimeFormat.format(JulianDay.julianDayToDate(this.mModel.mOpenTime)).equals("00:00")
                    && this.mSimpleTimeFormat.format(JulianDay.julianDayToDate(this.mModel.mCloseTime)).equals("00:00"));
            if (isWorkingHoursSet && (till.get(Calendar.HOUR_OF_DAY) < from.get(Calendar.HOUR_OF_DAY) ||
                    (till.get(Calendar.HOUR_OF_DAY) == from.get(Calendar.HOUR_OF_DAY) &&
                            till.get(Calendar.MINUTE) <= from.get(Calendar.MINUTE)))) {
                this.mOpenTimeButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                this.mCloseTimeButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                result = false;
            } else {
                this.mOpenTimeButton.setError(null);
                this.mCloseTimeButton.setError(null);
            }

            boolean isBreaktimeSet = (this.mModel.mBreakFrom != 0.0D || this.mModel.mBreakTo != 0.0D)
                    && !(this.mSimpleTimeFormat.format(JulianDay.julianDayToDate(this.mModel.mBreakFrom)).equals("00:00")
                    && this.mSimpleTimeFormat.format(JulianDay.julianDayToDate(this.mModel.mBreakTo)).equals("00:00"));

            // Times are packed as hour*100+minute, for example 13:30 becomes 1330. Because minutes
            // stay below 100, integer order matches time order.
            int breakFromMin = breaktimeFrom.get(Calendar.HOUR_OF_DAY) * 100 + breaktimeFrom.get(Calendar.MINUTE);
            int breakTillMin = breaktimeTill.get(Calendar.HOUR_OF_DAY) * 100 + breaktimeTill.get(Calendar.MINUTE);
            int workingFromMin = from.get(Calendar.HOUR_OF_DAY) * 100 + from.get(Calendar.MINUTE);
            int workingTillMin = till.get(Calendar.HOUR_OF_DAY) * 100 + till.get(Calendar.MINUTE);

            // The break must start before it ends and lie within working hours; the
            // start-before-end test is skipped when the break starts at 00:00. Example: hours
            // 0900-1800 with a break of 1300-1400 passes every test, while a break of 1900-2000
            // fails because 1900 is after 1800.
            if (isBreaktimeSet && ((breakFromMin != 0 && breakFromMin >= breakTillMin) || breakFromMin > workingTillMin
                    || workingFromMin > breakFromMin || breakTillMin > workingTillMin || workingFromMin > breakTillMin)) {
                this.mBreakFromButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                this.mBreakToButton.setError(getString(R.string.label_outlet_request_working_hours_incorrect));
                result = false;
            } else {
                this.mBreakFromButton.setError(null);
                this.mBreakToButton.setError(null);
            }
        }
        return result;
    }

    //check name
    private boolean checkName() {
        boolean result = true;
        if (this.mRequestType != ERequestType.OutletDelete && TextUtils.isEmpty(this.mModel.mOlName)) {
            result = false;
            this.mOlNameEditText.setError(getString(R.string.label_required_field));
        }
        return result;
    }

    //check address
    private boolean checkAddress() {
        boolean result = true;
        if (this.mRequestType != ERequestType.OutletDelete && this.mModel.mKladrId == Integer.MIN_VALUE) {
            result = false;
            this.mOlAddressButton.setError(getString(R.string.label_required_field));
        }
        return result;
    }

    //check network
    private boolean checkNetwork() {
        boolean result = true;
        if (this.mRequestType != ERequestType.OutletDelete && this.mModel.mNetworkId == Integer.MIN_VALUE) {
            boolean shouldScrollToField = !TextUtils.isEmpty(this.mModel.mOlName) &&
                    this.mModel.mKladrId != Integer.MIN_VALUE && getView() != null;
            if (shouldScrollToField) {
                int[] location = new int[]{0, 0};
                this.mNetworkButton.getLocationOnScreen(location);
                getView().findViewById(R.id.frg_outlet_request_scrollview).scrollTo(0, location[1]);
            }
            result = false;
            this.mNetworkButton.setError(getString(R.string.label_required_field));
        }
        return result;
    }

    //check the presence of coordinates
    private boolean checkCoords() {
        boolean result = true;
        if(!this.mWasGetCoordsAttempt && this.mModel.mLongitude == 0D && this.mModel.mLatitude == 0D) {
            boolean shouldScrollToField = !TextUtils.isEmpty(this.mModel.mOlName) && this.mModel.mKladrId != Integer.MIN_VALUE &&
                    this.mModel.mNetworkId != Integer.MIN_VALUE && getView() != null;
            if (shouldScrollToField) {
                int[] location = new int[]{0, 0};
                this.mLongitudeTextView.getLocationOnScreen(location);
                getView().findViewById(R.id.frg_outlet_request_scrollview).scrollTo(location[0], location[1]);
            }
            result = false;
            this.mLongitudeTextView.setError(getString(R.string.label_required_field));
            this.mLatitudeTextView.setError(getString(R.string.label_required_field));
        }
        return result;
    }

    //check for attachments and questionnaires
    private void checkContentQuestionnaire() {
        boolean hasContent = DbRequests.requestHasContent(this.mModel.mRequestId);
        boolean hasQuestionnaire = DbRequests.requestHasResponses(this.mModel.mRequestId);

        if (!hasContent || this.mHasQuestionnaire && !hasQuestionnaire) {
            this.mIncorrectSaveAttempt = true;
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String missedContent = hasContent ? "" : getString(R.string.label_outlet_request_menu_photo);
            String missedQuestionnaire = "";

            if (this.mHasQuestionnaire && !hasQuestionnaire) {
                missedQuestionnaire = (!hasContent ? "\n" : "") + getString(R.string.label_outlet_request_menu_questionnaire);
            }

            builder.setMessage(String.format("%s:%n%s%s", getString(R.string.label_outlet_request_required_fields), missedContent, missedQuestionnaire));
            builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
            builder.setOnDismissListener(dialog -> mIncorrectSaveAttempt = false);
            builder.show();
        }
    }

    /**
     * The single write path to storage, called after nearly every model change. View mode never
     * writes, so browsing a request cannot alter it.
     */
    private void setRequestData() {
        if(!isViewMode) {
            switch (this.mRequestType) {
                case OutletCreation:
                    DbRequestCreateOutlet.setRequest(this.mModel);
                    break;
                case OutletEdit:
                    DbRequestEditOutlet.setRequest(this.mModel);
                    break;
                case OutletDelete:
                    DbRequestDeleteOutlet.setRequest(this.mModel);
                    break;
            }
        }
    }

    /**
     * Detail fields are restored only for a known address; an empty text, an unset id or id -1
     * clears and disables them and also blanks the model's detail values.
     */
    private void initViews() { //bind controls with initial data
        this.mOlNameEditText.setText(this.mModel.mOlName);
        this.mOlAddressButton.setText(this.mOlAddress);
        this.mTerritoryButton.setText(this.mModel.mOrgStructureName);

        if(TextUtils.isEmpty(this.mOlAddress) || this.mModel.mKladrId == Integer.MIN_VALUE || this.mModel.mKladrId == -1) {
            clearAddressDetails();
        } else {
            this.mHouseEditText.setText(this.mModel.mHouse);
            this.mHouseLetterEditText.setText(this.mModel.mHouseLetter);
            this.mFlatEditText.setText(this.mModel.mFlat);
            this.mBlockEditText.setText(this.mModel.mBlock);
            this.mBlockLetterEditText.setText(this.mModel.mBlockLetter);
            this.mPlaceEditText.setText(this.mModel.mPlace);
            formatAddress();
        }

        this.mOpenTimeButton.setText(formatTime(this.mModel.mOpenTime));
        this.mCloseTimeButton.setText(formatTime(this.mModel.mCloseTime));
        this.mBreakFromButton.setText(formatTime(this.mModel.mBreakFrom));
        this.mBreakToButton.setText(formatTime(this.mModel.mBreakTo));
        this.mLatitudeTextView.setText(FormatterUtility.initCoordinates(Double.valueOf(this.mModel.mLatitude).floatValue()));
        this.mLongitudeTextView.setText(FormatterUtility.initCoordinates(Double.valueOf(this.mModel.mLongitude).floatValue()));
        this.mNetworkButton.setText(this.mNetworkName);
        // Delivery types are read per request from DbNetworks, not from mModel.
        this.mDeliveryTextView.setText(DbNetworks.getSelectedDeliveryTypes(this.mModel.mRequestId, isViewMode));
        this.mCommentEditText.setText(this.mModel.mComment);
        initSpinners();
    }

    /**
     * The format list is loaded and enabled before the selection listener is attached. The
     * listener writes the chosen item's id, or MIN_VALUE when nothing is selected, back into the
     * model and persists it.
     */
    private void initSpinners() {
        updateFormatsSpinner();
        checkNetworkUndefined();

        this.mFormatSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                RequestCreationFormFragment.this.mModel.mExternalFormatId = RequestCreationFormFragment.this.mFormatSpinner.getSelectedItem() != null ?
                        Integer.valueOf(((SpinnerItemModel) RequestCreationFormFragment.this.mFormatSpinner.getSelectedItem()).mId) : Integer.MIN_VALUE;
                RequestCreationFormFragment.this.setRequestData();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Closure reasons are loaded only for delete requests. The stored reason is reselected,
        // and each selection is written to the model and persisted.
        if (this.mRequestType == ERequestType.OutletDelete) {
            this.mClosureReasonSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbRequestDeleteOutlet.getClosureReasons()));
            this.mClosureReasonSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    RequestCreationFormFragment.this.mModel.mCloseReason = RequestCreationFormFragment.this.mClosureReasonSpinner.getSelectedItem() != null ?
                            Integer.valueOf(((SpinnerItemModel) RequestCreationFormFragment.this.mClosureReasonSpinner.getSelectedItem()).mId).intValue() : -1;
                    RequestCreationFormFragment.this.setRequestData();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            updateSpinnerSelection(this.mClosureReasonSpinner, this.mModel.mCloseReason);
        }
    }

    /**
     * A negative network id, whether unset MIN_VALUE or -2 for no network, disables and resets the
     * format and delivery controls. Otherwise they are enabled only for editable create or edit
     * requests, and the format spinner also needs at least one item.
     */
    private void checkNetworkUndefined() {
        if(this.mModel.mNetworkId < 0) {
            this.mFormatSpinner.setEnabled(false);
            this.mDeliveryTextView.setEnabled(false);
            this.mFormatSpinner.setSelection(0);
            this.mDeliveryTextView.setText("");
        } else {
            this.mFormatSpinner.setEnabled(this.mRequestType != ERequestType.OutletDelete && !isViewMode
                    && this.mFormatSpinner.getAdapter() != null && this.mFormatSpinner.getAdapter().getCount() > 0);
            this.mDeliveryTextView.setEnabled(this.mRequestType != ERequestType.OutletDelete && !isViewMode);
        }
    }

    /**
     * A delete request edits only the comment, closure reason and territory. The network button is
     * always disabled.
     */
    private void initDeleteRequestForm() {
        this.mCommentEditText.setEnabled(!isViewMode);
        this.mClosureReasonSpinner.setEnabled(!isViewMode);
        this.mNetworkButton.setEnabled(false);
        this.mTerritoryButton.setEnabled(!isViewMode);
        if (!isViewMode) {
            this.mTerritoryButton.setOnClickListener(this);
        }
    }

    /**
     * Every create/edit field follows view mode. The closure reason row is hidden through its
     * parent, so its label disappears along with it.
     */
    private void initCreateEditRequestForm() {
        this.mOlNameEditText.setEnabled(!isViewMode);
        this.mOlAddressButton.setEnabled(!isViewMode);
        this.mTerritoryButton.setEnabled(!isViewMode);
        this.mHouseEditText.setEnabled(!isViewMode);
        this.mHouseLetterEditText.setEnabled(!isViewMode);
        this.mFlatEditText.setEnabled(!isViewMode);
        this.mBlockEditText.setEnabled(!isViewMode);
        this.mBlockLetterEditText.setEnabled(!isViewMode);
        this.mPlaceEditText.setEnabled(!isViewMode);
        this.mOpenTimeButton.setEnabled(!isViewMode);
        this.mCloseTimeButton.setEnabled(!isViewMode);
        this.mBreakFromButton.setEnabled(!isViewMode);
        this.mBreakToButton.setEnabled(!isViewMode);
        this.mNetworkButton.setEnabled(!isViewMode);
        this.mFormatSpinner.setEnabled(!isViewMode);
        this.mDeliveryTextView.setEnabled(!isViewMode);
        this.mCommentEditText.setEnabled(!isViewMode);

        ((ViewGroup)this.mClosureReasonSpinner.getParent()).setVisibility(View.GONE);

        // Click handlers and text watchers are attached only when the form is editable.
        if(!isViewMode) {
            this.mOpenTimeButton.setOnClickListener(this);
            this.mCloseTimeButton.setOnClickListener(this);
            this.mBreakFromButton.setOnClickListener(this);
            this.mBreakToButton.setOnClickListener(this);
            this.mOlAddressButton.setOnClickListener(this);
            this.mTerritoryButton.setOnClickListener(this);
            this.mDeliveryTextView.setOnClickListener(this);
            this.mNetworkButton.setOnClickListener(this);
            initTextFields();
        }
    }

    /**
     * Reuses one query command and one adapter across network changes, re-running the query with
     * the current network id. It then reselects the model's stored format.
     */
    private void updateFormatsSpinner() {
        if (this.networkFormatsSqlCommand == null) {
            this.networkFormatsSqlCommand = DbNetworks.getNetworkExternalFormats(String.valueOf(this.mModel.mNetworkId));
        } else {
            this.networkFormatsSqlCommand.update(String.valueOf(this.mModel.mNetworkId));
        }
        if (this.mFormatSpinner.getAdapter() == null) {
            this.mFormatSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), this.networkFormatsSqlCommand.getItems()));
        } else {
            ((DbCollectionSpinnerAdapter) this.mFormatSpinner.getAdapter()).setItems(this.networkFormatsSqlCommand.getItems());
        }
        updateSpinnerSelection(this.mFormatSpinner, this.mModel.mExternalFormatId);
    }

    /**
     * MIN_VALUE or a missing adapter selects index 0. Otherwise items from index 1 on are searched
     * by parsed id; if none matches, the current selection stays. Example: selecting id 7 where
     * item 3 has id "7" selects position 3.
     */
    private void updateSpinnerSelection(Spinner spinner, int selectedId) {
        DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) spinner.getAdapter();
        if(selectedId == Integer.MIN_VALUE || adapter == null) {
            spinner.setSelection(0);
        } else {
            int count = adapter.getCount();
            for(int i=1;i<count;i++) {
                int currentId = Integer.parseInt(adapter.getItem(i).mId);
                if(currentId == selectedId) {
                    spinner.setSelection(i);
                    break;
                }
            }
        }
    }

    /**
     * Attaches the watchers that keep dependent fields and the address label in step with typing.
     * Letter and flat follow the house field, block letter follows block, and every detail edit
     * rebuilds the label.
     */
    private void initTextFields() {
        this.mOlNameEditText.addTextChangedListener(new TextWatcher() {  //set text change listener for name
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                // Only refreshes an error that is already shown. It stays only while both the
                // stored name and the field are empty, so typing any character clears it.
                if (RequestCreationFormFragment.this.mOlNameEditText.getError() != null) {
                    RequestCreationFormFragment.this.mOlNameEditText.setError(TextUtils.isEmpty(RequestCreationFormFragment.this.mModel.mOlName)
                                    && s.length() == 0 ? RequestCreationFormFragment.this.getString(R.string.label_required_field) : null);
                }
            }
        });

        //set text change listener for address format fields
        TextWatcher addressTextWatcher = new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                RequestCreationFormFragment.this.formatAddress();
            }
        };

        // Letter and flat are usable only while a house is entered, and clearing the house empties
        // them. Re-setting their own text also fires their address watcher, so the label is
        // rebuilt.
        this.mHouseEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                boolean hasHouse = RequestCreationFormFragment.this.mHouseEditText.length() > 0;
                RequestCreationFormFragment.this.mHouseLetterEditText.setEnabled(hasHouse ? true : false);
                RequestCreationFormFragment.this.mHouseLetterEditText.setText(hasHouse ?
                        RequestCreationFormFragment.this.mHouseLetterEditText.getText() : "");
                RequestCreationFormFragment.this.mFlatEditText.setEnabled(hasHouse ? true : false);
                RequestCreationFormFragment.this.mFlatEditText.setText(hasHouse ?
                        RequestCreationFormFragment.this.mFlatEditText.getText() : "");
                RequestCreationFormFragment.this.formatAddress();
            }
        });

        this.mHouseLetterEditText.addTextChangedListener(addressTextWatcher);
        this.mFlatEditText.addTextChangedListener(addressTextWatcher);

        // The block letter is tied to the block field in the same way as the house letter is tied
        // to the house.
        this.mBlockEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                RequestCreationFormFragment.this.mBlockLetterEditText.setEnabled(RequestCreationFormFragment.this.mBlockEditText.length() > 0 ?
                        true : false);
                RequestCreationFormFragment.this.mBlockLetterEditText.setText(RequestCreationFormFragment.this.mBlockEditText.length() > 0 ?
                        RequestCreationFormFragment.this.mBlockLetterEditText.getText() : "");
                RequestCreationFormFragment.this.formatAddress();
            }
        });

        this.mBlockLetterEditText.addTextChangedListener(addressTextWatcher);
        this.mPlaceEditText.addTextChangedListener(addressTextWatcher);
    }

    /**
     * Looks up an existing dialog by its class-name tag, so a second tap cannot stack another
     * copy. The target fragment routes the choice to onAddressSelected.
     */
    private void updateAddress() {
        Fragment addressDialog = this.getActivity().getSupportFragmentManager().findFragmentByTag(AddressDialogFragment.class.getName());

        if (addressDialog == null) {
            addressDialog = new AddressDialogFragment();
        }
        if (!addressDialog.isAdded()) {
            addressDialog.setTargetFragment(this, 0);
            ((AddressDialogFragment) addressDialog).show(this.getActivity().getSupportFragmentManager(), AddressDialogFragment.class.getName());
        }
    }

    /**
     * A dialog that is still around gets the current network id written into its arguments, so it
     * opens on the model's present selection.
     */
    private void updateNetwork() {
        Fragment addressDialog = this.getActivity().getSupportFragmentManager().findFragmentByTag(NetworkDialogFragment.class.getName());

        if (addressDialog == null) {
            addressDialog = NetworkDialogFragment.newInstance(this.mModel.mNetworkId);
        } else {
            addressDialog.getArguments().putInt("BUNDLE_KEY_NETWORK_ID", this.mModel.mNetworkId);
        }
        if (!addressDialog.isAdded()) {
            addressDialog.setTargetFragment(this, 0);
            ((NetworkDialogFragment) addressDialog).show(this.getActivity().getSupportFragmentManager(), NetworkDialogFragment.class.getName());
        }
    }

    /**
     * The dialog is created for the current network id. An existing instance found by its tag is
     * reused as it is.
     */
    private void updateDeliveryType() {
        Fragment addressDialog = this.getActivity().getSupportFragmentManager().findFragmentByTag(DeliveryTypesDialogFragment.class.getName());

        if (addressDialog == null) {
            addressDialog = DeliveryTypesDialogFragment.newInstance(String.valueOf(this.mModel.mNetworkId));
        }
        if (!addressDialog.isAdded()) {
            addressDialog.setTargetFragment(this, 0);
            ((DeliveryTypesDialogFragment) addressDialog).show(this.getActivity().getSupportFragmentManager(), DeliveryTypesDialogFragment.class.getName());
        }
    }

    /**
     * Shows the chooser only when TerritoryChooseDialog says it is needed. The chosen id and name
     * come back through accept.
     */
    private void updateTerritory() {
        if (TerritoryChooseDialog.needToShowDialog()) {
            TerritoryChooseDialog.showDialog(getActivity(), this, this.mModel.mOrgStructureID);
        }
    }

    /**
     * An unset time (0) opens the picker at the current time; a stored one opens at its own hour
     * and minute. The button id travels as the picker's id and comes back to onTimeSet.
     */
    private void changeTime(int buttonId, double dateTime) {
        Calendar calendar = Calendar.getInstance();
        if (dateTime != 0.0D) {
            calendar.setTime(JulianDay.julianDayToDate(dateTime));
        }
        TimePickerDialog fragmentTimePickerDialog = TimePickerDialog.newInstance(buttonId, calendar);
        fragmentTimePickerDialog.setTargetFragment(this, 0);
        fragmentTimePickerDialog.show(getFragmentManager(), DIALOG_TAG_TIME_PICKER);
    }

    /**
     * Updates the label only while the view exists. The model always gets the new value in the
     * field that matches the button, stored as a JulianDay value.
     */
    private void updateTimeString(int buttonId, Calendar calendar) {
        if(getView() != null) {
            ((Button) this.getView().findViewById(buttonId)).setText(this.mSimpleTimeFormat.format(calendar.getTimeInMillis()));
        }
        switch (buttonId) {
            case R.id.frg_outlet_request_works_from:
                this.mModel.mOpenTime = JulianDay.dateToJulianDay(calendar);
                break;
            case R.id.frg_outlet_request_works_till:
                this.mModel.mCloseTime = JulianDay.dateToJulianDay(calendar);
                break;
            case R.id.frg_outlet_request_break_from:
                this.mModel.mBreakFrom = JulianDay.dateToJulianDay(calendar);
                break;
            case R.id.frg_outlet_request_break_till:
                this.mModel.mBreakTo = JulianDay.dateToJulianDay(calendar);
                break;
        }
        setRequestData();
    }

    /**
     * 0 means unset and is shown as an empty label; anything else is formatted as HH:mm.
     */
    private String formatTime(double time) {
        return time == 0.0D ? "" : this.mSimpleTimeFormat.format(JulianDay.julianDayToDate(time));
    }

    /**
     * For create and edit, the button label becomes the base address plus detail parts. Example:
     * base "A", house "5", letter "b" and flat "12" give "A, 5b <flat label> 12" followed by
     * trailing spaces from the empty block and place slots. An empty base address instead resets
     * the model address and marks the id as unset.
     */
    private void formatAddress() {
        if(this.mRequestType != ERequestType.OutletDelete) {
            if (TextUtils.isEmpty(this.mOlAddress)) {
                this.mModel.mOlAddress = "";
                this.mModel.mKladrId = Integer.MIN_VALUE;
            } else {
                String address = this.mOlAddress;
                String house = this.mHouseEditText.getText().toString();
                String letterHouse = this.mHouseLetterEditText.getText().toString();
                String flat = this.mFlatEditText.getText().toString();
                String block = this.mBlockEditText.getText().toString();
                String letterBlock = this.mBlockLetterEditText.getText().toString();
                String place = this.mPlaceEditText.getText().toString();
                boolean needComma = house.length() > 0 || letterHouse.length() > 0 || block.length() > 0
                        || letterBlock.length() > 0 || place.length() > 0;

                this.mOlAddressButton.setText(String.format("%s%s %s%s%s %s%s %s", address, needComma ? "," : "", house,
                        letterHouse, (flat.length() > 0 ? " " + getString(R.string.label_outlet_request_flat_short) + " " + flat : ""),
                        (block.length() > 0 ? getString(R.string.label_outlet_request_block_short) + " " + block : ""),
                        letterBlock, (place.length() > 0 ? getString(R.string.label_outlet_request_place_short) + " " + place : "")));
            }
        }
    }

    /**
     * Blanks the model's detail values and each field, then disables all six. With watchers
     * attached, emptying house and block also disables their letter and flat fields.
     */
    private void clearAddressDetails() {
        this.mModel.mHouse = "";
        this.mModel.mHouseLetter = "";
        this.mModel.mFlat = "";
        this.mModel.mBlock = "";
        this.mModel.mBlockLetter = "";
        this.mModel.mPlace = "";

        disableTextInput(this.mHouseEditText);
        disableTextInput(this.mHouseLetterEditText);
        disableTextInput(this.mFlatEditText);
        disableTextInput(this.mBlockEditText);
        disableTextInput(this.mBlockLetterEditText);
        disableTextInput(this.mPlaceEditText);
    }

    private void disableTextInput(EditText editText) {
        editText.setText("");
        editText.setEnabled(false);
    }

    /**
     * Exactly one questionnaire opens the questionnaire pager directly, with the id from column 0.
     * Any other count pushes the list fragment onto the back stack, and only when one is not
     * already present under its tag. The cursor is closed in every case.
     */
    private void answerQuestionnaire() {
        Cursor cursor = null;
        try {
            cursor = MainDbProvider.query(DbQuestionnaireList.getQuestionnairesForOuletRequestSql());

            if (cursor != null && cursor.getCount() == 1) {
                cursor.moveToFirst();
                Intent intent = new Intent(getActivity(), QuestionnairePagerActivity.class);
                intent.putExtra("BUNDLE_KEY_QUESTIONNAIRE_ID", cursor.getString(0));
                intent.putExtra("BUNDLE_KEY_OUTLET_REQUEST_QUESTIONNAIRE", true);
                intent.putExtra("BUNDLE_KEY_OUTLET_ID", mOutletId);
                intent.putExtra("BUNDLE_KEY_OUTLET_REQUEST_ID", this.mModel.mRequestId);
                this.startActivity(intent);
            } else if (this.getActivity().getSupportFragmentManager().findFragmentByTag(RequestQuestionnaireFragment.class.getName()) == null) {
                RequestQuestionnaireFragment questionnaireFragment = RequestQuestionnaireFragment.newInstance(mOutletId, this.mModel.mRequestId);
                this.getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.activity_frame_layout, questionnaireFragment, RequestQuestionnaireFragment.class.getName())
                        .addToBackStack(RequestQuestionnaireFragment.class.getName())
                        .commit();
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * For each questionnaire, a content backup and a responses working set are prepared through
     * module events, its responses are marked for saving, and a non-draft local save is requested.
     * This runs in onCreate for delete requests, so their answers exist before the save check.
     */
    private void fillDeleteRequestQuestionnaires() {
        Cursor cursor = null;
        try {
            cursor = MainDbProvider.query(DbQuestionnaireList.getQuestionnairesForOuletRequestSql());
            while (cursor.moveToNext()) {
                String id = cursor.getString(0);
                DbContentFiles.backupWorkingSet();
                ModuleEvent moduleEvent = new ModuleEvent("DbQResponses.makeWorkingSet");
                moduleEvent.put("outlet", this.mOutletId);
                moduleEvent.put("document_id", id);
                moduleEvent.put("requestId", this.mModel.mRequestId);
                ModuleManager.getInstance().notifyEvent(moduleEvent);

                DbRequestDeleteOutlet.markResponsesForSave(id);

                ModuleEvent localSaveEvent = new ModuleEvent("DbQResponses.localSave");
                localSaveEvent.put("draft", false);
                ModuleManager.getInstance().notifyEvent(localSaveEvent);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Maps the request type to the content type id used for the document list and for the content
     * screen extras. Any type not listed gives 0.
     */
    private int getContentEntityType() {
        int resultId = 0;
        switch (this.mRequestType) {
            case OutletCreation:
                resultId = ContentTypes.ApplicationOutletCreate.getValue();
                break;
            case OutletEdit:
                resultId = ContentTypes.ApplicationOutletEdit.getValue();
                break;
            case OutletDelete:
                resultId = ContentTypes.ApplicationOutletDeActivation.getValue();
                break;
        }
        return resultId;
    }

    /**
     * Called from the GPS dialog; opens the system location settings screen.
     */
    @Override
    public void onOpenLocationSettingsClick() {
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    /**
     * Forgets the GPS dialog reference when the dialog reports a data change.
     */
    private final OnDataChangeListener mDataChangeListener = (o, o2) -> mCoordListener = null;

    /**
     * Any dismissal counts as a coordinate attempt, even without a fix. The labels are redrawn
     * from the model, which the GPS listener may have updated, and the model is persisted.
     */
    private final DialogInterface.OnDismissListener mGpsDismissListener = dialog -> {
        mWasGetCoordsAttempt = true;
        mLatitudeTextView.setText(FormatterUtility.initCoordinates(Double.valueOf(mModel.mLatitude).floatValue()));
        mLongitudeTextView.setText(FormatterUtility.initCoordinates(Double.valueOf(mModel.mLongitude).floatValue()));
        setRequestData();
    };

    /**
     * Receives the territory chosen in TerritoryChooseDialog, stores its id and name in the model,
     * shows the name and persists the request.
     */
    @Override
    public void accept(String id, String name) {
        this.mModel.mOrgStructureID = id;
        this.mModel.mOrgStructureName = name;
        mTerritoryButton.setText(this.mModel.mOrgStructureName);
        setRequestData();
    }
}
