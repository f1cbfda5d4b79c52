/*
 * Edits the header settings of one sales document inside an outlet visit: document type,
 * distributor and outlet legal faces, warehouse, pay form, units, operation, agreement, dates,
 * comment, delivery address, responsible person and per-order custom fields. onCreate resolves the
 * Order from the intent extras or the saved bundle. onCreateView builds the views, fills every
 * spinner adapter in initSpinners, selects the order's current values in initData, and then adds
 * the custom-field widgets. User edits go through onItemSelected, the text watchers, onDateSet and
 * the dialog callbacks into change and set methods, which write to mOrder and cascade: a new
 * document type reloads warehouses and pay forms. Done and back run validateViewData before the
 * activity result is set.
 */
package com.solroren.sw.SWE.visit.document_pref;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.mainDb.SWE.visit.document_pref.CopyDocumentModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.OutletLegalFaceEntity;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.PayFormModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.document.SimpleSpinnerEntity;
import com.solroren.dbProviders.mainDb.order.OrderDao;
import com.solroren.dbProviders.mainDb.order.Payform;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.order.Order;
import com.solroren.sw.SWE.biz.order.OrderRemover;
import com.solroren.sw.SWE.biz.ordering.OrderRecommendedEngine;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.biz.visit.VisitDetailsChecker;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.db.units.DbOrderTypes;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.CheckboxWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DateWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DecimalNumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.NumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.SpinnerWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.StringWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.ViewProvider;
import com.solroren.sw.SWE.visit.document_pref.adapters.PayFormAdapter;
import com.solroren.sw.SWE.visit.document_pref.adapters.SimpleSpinnerAdapter;
import com.solroren.sw.SWE.visit.document_pref.customers_choice.CustomersChoiceDialogFragment;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocument;
import com.solroren.sw.SWE.visit.document_pref.db.DbDocumentPref;
import com.solroren.sw.SWE.visit.document_pref.document_copy.CopyDocumentHelper;
import com.solroren.sw.SWE.visit.document_pref.document_copy.CopyVisitDetailsDialog;
import com.solroren.sw.SWE.visit.journal.db.DbDocumentTemplates;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.comment.OrderCommentDialog;
import com.solroren.sw.SWE.visit.navigation.comment.TemplateAndCommentViewPagerActivity;
import com.solroren.sw.SWE.visit.navigation.comment.TemplatesFragment;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.DocumentChoiceCallback;
import com.solroren.sw.SWE.visit.navigation.ordering.DocumentsNavigator;
import com.solroren.sw.SWE.visit.navigation.ordering.bonus_ordering.db.DbPricingBonusOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderBase;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrderInvestment;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbOrdering;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbProductStocks;
import com.solroren.sw.SWE.visit.navigation.ordering.order_total.db.DBProductsOrdered;
import com.solroren.sw.SWE.widgets.LinearLayoutTouchEventInterceptor;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.db.collection.Column;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.pos.requests.outlets.db.DbOutlets;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * The fragment is its own listener for clicks, date picks, spinner selections and checkbox
 * changes. It also receives the customer-choice, pay-form-reduction and copy dialogs, custom-field
 * saves and document switches from DocumentsNavigator. So every callback works on the same mOrder,
 * which may be swapped for another document at any time by setOrderNo, deleteOrder or
 * validateDocumentsData.
 */
public class DocumentPrefFragment extends ToolbarFragment implements View.OnClickListener, DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, CustomersChoiceDialogFragment.OnCustomerChoiceSelected, OrderReductionFragmentDialog.OnDeleteListener, OrderReductionFragmentDialog.OnCancelListener, CopyVisitDetailsDialog.OnCopyDocumentClickListener, ViewProvider.SaveDataListener, DocumentChoiceCallback {
    /**
     * Values of the USE_AGREEMENTS_DICTIONARY_FOR_NEW_ORDER preference. At 0, initSpinnerAgreement
     * clears the order's agreement and never fills the spinner. At 2, validateViewData refuses to
     * exit without a selected agreement. Any other value fills the spinner without requiring a
     * choice.
     */
    private static final int AGREEMENT_SELECTION_DISABLED = 0;
    private static final int AGREEMENT_SELECTION_OBLIGATORY = 2;
    private static final String BUNDLE_PARCEL_STATE = "BUNDLE_PARCEL_STATE";
    private static final String DIALOG_TAG_COPY = "DIALOG_TAG_COPY";
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String DIALOG_TAG_REDUCTION = "DIALOG_TAG_REDUCTION";
    /**
     * 0 in mOrderType means no document type has been applied yet. validateViewData rejects it,
     * and getOrderInstance resets to it so that the next changeDocument call treats any type as a
     * change.
     */
    private static final int EMPTY_ORDER_TYPE = 0;
    /**
     * Sentinel written into the order's pay form id by changePayForm when the pay form list is
     * empty. validateViewData treats it as a missing pay form.
     */
    private static final int EMPTY_PAY_FORM = Integer.MAX_VALUE;
    private static final String EXTRAS_ALLOW_CANCEL_ORDER = "EXTRAS_ALLOW_CANCEL_ORDER";
    /**
     * The same keys serve as intent extras from getDocumentPrefIntent and as keys in the
     * saved-instance bundle. EXTRAS_ORDER_NO is used only in the saved bundle and in the result
     * intent.
     */
    public static final String EXTRAS_BASE_ORDER_NO = "EXTRAS_BASE_ORDER_NO";
    private static final String EXTRAS_CURRENT_DATE_DATA = "EXTRAS_CURRENT_DATE_DATA";
    public static final String EXTRAS_CURRENT_VISIT_STATE = "EXTRAS_CURRENT_VISIT_STATE";
    public static final String EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT = "customers_choice_dialog_fragment";
    public static final String EXTRAS_CUST_ID = "EXTRAS_CUST_ID";
    public static final String EXTRAS_DISTRIBUTION_ENABLE = "EXTRAS_DISTRIBUTION_ENABLE";
    public static final String EXTRAS_IS_DRAFT = "EXTRAS_IS_DRAFT";
    public static final String EXTRAS_IS_READ_ONLY_MODE = "EXTRAS_IS_READ_ONLY_MODE";
    public static final String EXTRAS_NEW_DOCUMENT = "EXTRAS_NEW_DOCUMENT";
    public static final String EXTRAS_OL_CARD_ID = "EXTRAS_OL_CARD_ID";
    public static final String EXTRAS_ORDER_NO = "EXTRAS_ORDER_NO";
    public static final String EXTRAS_ORDER_NO_ID = "EXTRAS_ORDER_NO_ID";
    public static final String EXTRAS_OUTLET_ID = "EXTRAS_OUTLET_ID";
    private static final String EXTRAS_SHOW_OPERATION_TYPE = "EXTRAS_SHOW_OPERATION_TYPE";
    private static final String EXTRAS_WARNING_FLAG = "EXTRAS_WARNING_FLAG";
    private static final String EXTRAS_WARNING_MSG = "EXTRAS_WARNING_MSG";
    /**
     * False when the order's tax form was printed under the read-only-after-printing preference,
     * or when the order has a payment id. It gates almost every input, is first computed in
     * onCreate, and is recomputed for the current order in enableViews.
     */
    private boolean isEditDocumentEnabled;
    private ImageView mAddDocument;
    private int mAgreementAvailabilityMode;
    private Calendar mAgreementDate;
    private Button mAgreementDateButton;
    private EditText mAgreementNumber;
    private LinearLayout mAgreementPresent;
    private EditText mAgreementSeries;
    private TextView mAllowShipment;
    private View mAllowShipmentArea;
    private TextView mBaseOrder;
    private View mBaseOrderContainer;
    /**
     * Null means no base order. A non-null value shows the base-order row, and through
     * noBaseOrderLock it disables the legal-face and warehouse spinners. The bundles carry -1 for
     * absence, which onCreate turns back into null.
     */
    private Long mBaseOrderNo;
    private Button mButtonTemplates;
    private SimpleSpinnerAdapter mCODocumentAdapter;
    private TextView mComment;
    private MenuItem mCopyMenuItem;
    private Button mCustomerChoice;
    private int mCustomerId;
    private Calendar mDateExecuteTo;
    private Button mDateExecuteToButton;
    private DatePickerDialog mDatePickerDialog;
    private DbDocumentPref.DbPayformListCmd mDbPayformListCmd;
    private EditText mDeliveryAddress;
    private Spinner mDistributorLegalFace;
    private View mDistributorLegalFaceContainer;
    private DocumentsNavigator mDocumentsNavigator;
    private EditTextSecureHelper mEditTextSecureHelper;
    private LinearLayoutTouchEventInterceptor mFieldsContainer;
    /**
     * True once the order already has ordered lines according to DbOrdering.hasOrders. It then
     * locks document type, investment, warehouse and both legal faces, and hides the copy menu
     * item. It is refreshed whenever mOrder is replaced.
     */
    private boolean mHasOrders;
    private View mInvestmentContainer;
    private Spinner mInvestmentSpinner;
    private boolean mIsDraft;
    private boolean mIsMars;
    private LinearLayout mLinearLayoutAgreement;
    private LinearLayout mLinearLayoutDocument;
    private LinearLayout mLinearLayoutOperation;
    private LinearLayout mLinearLayoutPayForm;
    private LinearLayout mLinearLayoutWarehouse;
    /**
     * Read from the activity intent in every onCreate, not from the saved bundle. onBackPress uses
     * it to decide whether the document is cancelled on leaving.
     */
    private boolean mNewDocumentAdded;
    private Calendar mNextVisitDate;
    private Button mNextVisitDateButton;
    private long mOlCardId;
    private Order mOrder;
    private long mOutletId;
    private Spinner mOutletLegalFace;
    private View mOutletLegalFaceContainer;
    /**
     * Carries custom-field values across recreation. It is filled in saveCustomFieldsValue and
     * read back by initCustomFields, so restored edits win over the stored model values.
     */
    private ParcelState mParcel;
    private PayFormAdapter mPayFormAdapter;
    private int mPayFormSelectedPosition;
    private Calendar mPaymentDate;
    private Button mPaymentDateButton;
    private CheckBox mPostPay;
    /**
     * True only when the visit has no return order, the recommended engine does not force the
     * wizard type, and mDisableIfEdited is false. Combined with isEditDocumentEnabled it decides
     * whether the recommended-order checkbox is usable.
     */
    boolean mRecomendOrderEnableFlag;
    private CheckBox mRecommendedOrder;
    private TextView mRecommendedOrderLabel;
    private Spinner mSpinnerAgreements;
    private Spinner mSpinnerDocuments;
    private Spinner mSpinnerOperation;
    private Spinner mSpinnerPayForm;
    private Spinner mSpinnerUnits;
    private Spinner mSpinnerWarehouse;
    private int mVisitMode;
    private SimpleSpinnerAdapter mWarehouseAdapter;
    private DbDocumentPref.DbWarehouseListCmd mWarehouseListCmd;
    private AlertDialog mWarningDialog;
    private String mWarningMessage;
    /**
     * Set while the distribution-change question is open and saved in the bundle, so onCreate can
     * show the question again after recreation. Either button clears it.
     */
    private boolean mWarningFlag = false;
    private int mOrderType = EMPTY_ORDER_TYPE;
    /**
     * Last pay form position that was actually applied. onCancel of the reduction dialog returns
     * the spinner to it, and onDelete and checkOrderPayForm move it forward.
     */
    private int mOldPayFormSpinnerPosition = 0;
    /**
     * View id of the date button that opened the picker. It is saved in the bundle, so an
     * onDateSet arriving after recreation still knows which date it sets. The default of -1
     * matches no case there.
     */
    private int mCurrentDateData = -1;
    /**
     * True in read-only mode, while editing a visit, or once the order holds products. It disables
     * the recommended-order option. onCreate sets a first value, and initData and onDelete
     * recompute it.
     */
    private boolean mDisableIfEdited = false;
    private boolean mReadOnlyMode = false;
    private boolean mIsOrderEditing = false;
    private boolean mAllowCopyVisit = false;
    public boolean HasBonusProducts = false;
    public boolean mDistributionEnable = false;
    private boolean mIsOperationPresent = true;
    private boolean mIsAgreementPresent = true;
    private boolean mIsLegalFace = false;
    private boolean mShowOperationType = false;
    private boolean mIsUseLastLegalEntity = false;
    private boolean mAllowCancelOrder = false;
    /**
     * Maps each custom-field input type to the widget provider class that initCustomFields creates
     * by reflection. mViewProviders holds the created providers in field order for saving, error
     * marking and state saving.
     */
    private HashMap<CustomFieldsDataModel.ECustomField, Class<? extends ViewProvider>> viewProvidersMap = new HashMap<>();
    private List<ViewProvider> mViewProviders = new ArrayList();
    /**
     * The four watchers copy edits straight into mOrder. They are attached only between onResume
     * and onPause, so the setText calls that initData makes during onCreateView do not pass
     * through them.
     */
    private TextWatcher mDeliveryAddressTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            DocumentPrefFragment.this.mOrder.setOLDeliveryAddress(DocumentPrefFragment.this.mDeliveryAddress.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    private TextWatcher mCommentTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            DocumentPrefFragment.this.mOrder.setComments(DocumentPrefFragment.this.mComment.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };
    /**
     * The error is cleared before each change and set again by validateSeriesAndNumber after the
     * new text is stored. The number watcher below does the same, so the series and number errors
     * always reflect both fields together.
     */
    private TextWatcher mAgreementSeriesTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            DocumentPrefFragment.this.mAgreementSeries.setError(null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            DocumentPrefFragment.this.mOrder.setProxySeries(DocumentPrefFragment.this.mAgreementSeries.getText().toString());
            DocumentPrefFragment.this.validateSeriesAndNumber();
        }
    };
    private TextWatcher mAgreementNumberTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            DocumentPrefFragment.this.mAgreementNumber.setError(null);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            DocumentPrefFragment.this.mOrder.setProxyNumber(DocumentPrefFragment.this.mAgreementNumber.getText().toString());
            DocumentPrefFragment.this.validateSeriesAndNumber();
        }
    };

    /**
     * Builds the intent for DocumentPrefActivity. The base order is put only when non-null, and
     * onCreate reads an absent base order as -1 and then as null. currentEditDocument is passed as
     * the order number that getOrderInstance resolves, where -2 asks for a new order.
     */
    public static Intent getDocumentPrefIntent(Context context, int visitMode, long olCardId, long outletId, int custId, long currentEditDocument, boolean distributionEnable, boolean isReadOnlyMode, boolean isDraft, boolean showOperationType, Long baseOrderNo) {
        Intent intent = new Intent(context, DocumentPrefActivity.class);
        intent.putExtra(EXTRAS_CURRENT_VISIT_STATE, visitMode);
        intent.putExtra(EXTRAS_OL_CARD_ID, olCardId);
        intent.putExtra(EXTRAS_OUTLET_ID, outletId);
        intent.putExtra(EXTRAS_CUST_ID, custId);
        intent.putExtra(EXTRAS_DISTRIBUTION_ENABLE, distributionEnable);
        intent.putExtra(EXTRAS_ORDER_NO_ID, currentEditDocument);
        intent.putExtra(EXTRAS_IS_READ_ONLY_MODE, isReadOnlyMode);
        intent.putExtra(EXTRAS_IS_DRAFT, isDraft);
        intent.putExtra(EXTRAS_SHOW_OPERATION_TYPE, showOperationType);
        if (baseOrderNo != null) {
            intent.putExtra(EXTRAS_BASE_ORDER_NO, baseOrderNo);
        }
        return intent;
    }

    /**
     * Spinner row for an outlet legal face, keyed by its string id. mCanSale drives the shipment
     * label through setAllowShipment and the shipment check in validateViewData. An entry with id
     * "-1" is shown but never written into the order by changeOutletLegalFace.
     */
    public static class OutletLegalFaceModel implements SimpleSpinnerAdapter.SimpleSpinnerModel {
        @Column(name = "ID")
        public String mId;
        @Column(name = "Name")
        public String mValue;
        @Column(name = "CanSale")
        public boolean mCanSale;

        public OutletLegalFaceModel(OutletLegalFaceEntity entity) {
            this.mId = entity.mId;
            this.mValue = entity.mValue;
            this.mCanSale = entity.mCanSale;
        }

        @Override
        public long getId() {
            return 0L;
        }

        @Override
        public String getStrId() {
            return this.mId;
        }

        @Override
        public String getValue() {
            return this.mValue;
        }
    }

    /**
     * Spinner row for a distributor legal face, keyed by string id. Only mId is written into the
     * order when the row is selected.
     */
    public static class DistributorLegalFaceModel implements SimpleSpinnerAdapter.SimpleSpinnerModel {
        @Column(name = "ID")
        public String mId;
        @Column(name = "Name")
        public String mValue;

        public DistributorLegalFaceModel(SimpleSpinnerEntity entity) {
            this.mId = entity.mId;
            this.mValue = entity.mValue;
        }

        @Override
        public long getId() {
            return 0L;
        }

        @Override
        public String getStrId() {
            return this.mId;
        }

        @Override
        public String getValue() {
            return this.mValue;
        }
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_DocumentPreference.getName();
    }

    /**
     * Restores or creates the fragment's state before any view exists. Everything after the branch
     * relies on mOrder being non-null, because it reads the tax-form, payment and order-number
     * fields directly.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        boolean orderEditing;
        boolean editDocumentEnabled;
        super.onCreate(savedInstanceState);
        this.mEditTextSecureHelper = new EditTextSecureHelper();
        // Feature switches are read once here and cached for the fragment's lifetime. Changes to
        // these preferences while the screen is open do not affect it.
        this.mIsMars = Preferences.getObj().B_MARS_MODE.get().booleanValue();
        this.mShowNavigationBack = true;
        this.mShowCommonMenuToolbar = false;
        this.mIsOperationPresent = UserPrefs.getObj().OPERATION_PRESENT.get().booleanValue();
        this.mIsAgreementPresent = UserPrefs.getObj().AGREEMENT_PRESENT.get().booleanValue();
        this.mIsLegalFace = Preferences.getObj().B_SHOW_LEGAL_FACE.get().booleanValue();
        this.mIsUseLastLegalEntity = UserPrefs.getObj().USE_ORDER_LEGAL_ENTITY_FROM_PREVIOUS_ORDER.get().booleanValue();
        // The global recommended-order flag is reset at every creation: true only when the
        // recommended engine's order mode is 1. initData and changeDocument then narrow it
        // further.
        Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(OrderRecommendedEngine.getOrderMode() == 1);
        // First creation takes its arguments from the activity intent. Recreation takes them from
        // the bundle written in onSaveInstanceState, which also carries the warning, dialog and
        // date-picker state.
        if (savedInstanceState == null) {
            Bundle extras = getActivity().getIntent().getExtras();
            this.mVisitMode = extras.getInt(EXTRAS_CURRENT_VISIT_STATE);
            this.mOlCardId = extras.getLong(EXTRAS_OL_CARD_ID);
            this.mOutletId = extras.getLong(EXTRAS_OUTLET_ID);
            this.mCustomerId = extras.getInt(EXTRAS_CUST_ID);
            this.mReadOnlyMode = extras.getBoolean(EXTRAS_IS_READ_ONLY_MODE, false);
            this.mDistributionEnable = extras.getBoolean(EXTRAS_DISTRIBUTION_ENABLE);
            this.mIsDraft = extras.getBoolean(EXTRAS_IS_DRAFT);
            this.mShowOperationType = extras.getBoolean(EXTRAS_SHOW_OPERATION_TYPE, false);
            long currentEditDocument = extras.getLong(EXTRAS_ORDER_NO_ID);
            this.mBaseOrderNo = Long.valueOf(extras.getLong(EXTRAS_BASE_ORDER_NO, -1));
            // When a document template id is stored, a new order is built from the template
            // instead of loading the requested one. Any mismatch message from checkDocumentPref is
            // shown at once and kept in mWarningMessage. onActivityCreated may try to show it
            // again, which showWarningDialog skips while the first dialog is still showing.
            String templateId = Preferences.getObj().S_DOCUMENT_TEMPLETE_ID.get();
            if (TextUtils.isEmpty(templateId)) {
                this.mOrder = getOrderInstance(currentEditDocument);
            } else {
                this.mOrder = Order.createNewOrdeFromTemplate(this.mOlCardId, this.mCustomerId);
                String checkDocumentPref = DbDocumentTemplates.checkDocumentPref(getActivity(), templateId);
                this.mWarningMessage = checkDocumentPref;
                if (!TextUtils.isEmpty(checkDocumentPref)) {
                    showWarningDialog(this.mWarningMessage, false);
                }
            }
            // A new ParcelState starts with no custom-field overrides, so initCustomFields shows
            // the stored values.
            this.mParcel = new ParcelState();
        } else {
            this.mAllowCancelOrder = savedInstanceState.getBoolean(EXTRAS_ALLOW_CANCEL_ORDER);
            this.mWarningFlag = savedInstanceState.getBoolean(EXTRAS_WARNING_FLAG);
            this.mVisitMode = savedInstanceState.getInt(EXTRAS_CURRENT_VISIT_STATE);
            this.mOlCardId = savedInstanceState.getLong(EXTRAS_OL_CARD_ID);
            this.mOutletId = savedInstanceState.getLong(EXTRAS_OUTLET_ID);
            this.mBaseOrderNo = Long.valueOf(savedInstanceState.getLong(EXTRAS_BASE_ORDER_NO, -1));
            this.mCustomerId = savedInstanceState.getInt(EXTRAS_CUST_ID);
            this.mIsDraft = savedInstanceState.getBoolean(EXTRAS_IS_DRAFT);
            this.mReadOnlyMode = savedInstanceState.getBoolean(EXTRAS_IS_READ_ONLY_MODE, false);
            this.mOrder = Order.getOrder(savedInstanceState.getLong(EXTRAS_ORDER_NO));
            this.mWarningMessage = savedInstanceState.getString(EXTRAS_WARNING_MSG);
            this.mDistributionEnable = savedInstanceState.getBoolean(EXTRAS_DISTRIBUTION_ENABLE);
            this.mCurrentDateData = savedInstanceState.getInt(EXTRAS_CURRENT_DATE_DATA);
            this.mShowOperationType = savedInstanceState.getBoolean(EXTRAS_SHOW_OPERATION_TYPE, false);
            // Dialogs survive recreation but this fragment instance is new, so the customer-choice
            // dialog and the date picker are looked up by tag and pointed back at it.
            Fragment fragment = getFragmentManager().findFragmentByTag(EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT);
            if (fragment != null && (fragment instanceof CustomersChoiceDialogFragment)) {
                ((CustomersChoiceDialogFragment) fragment).setCallBack(this);
            }
            if (this.mWarningFlag) {
                showWarningDialogDistribution();
            }
            this.mDatePickerDialog = (DatePickerDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            if (this.mDatePickerDialog != null) {
                this.mDatePickerDialog.setOnDateSetListener(this);
            }
            // Custom-field values captured in saveCustomFieldsValue are restored here and applied
            // later by initCustomFields.
            this.mParcel = (ParcelState) savedInstanceState.getParcelable(BUNDLE_PARCEL_STATE);
        }
        // Only VISIT_MODE_EDIT counts as editing an existing visit. Editing a visit, like
        // read-only mode, disables the recommended-order option through mDisableIfEdited.
        if (this.mVisitMode != BizVisit.VISIT_MODE_EDIT) {
            orderEditing = false;
        } else {
            orderEditing = true;
        }
        this.mIsOrderEditing = orderEditing;
        this.mDisableIfEdited = this.mReadOnlyMode || this.mIsOrderEditing;
        // Example: an intent without EXTRAS_BASE_ORDER_NO yields -1 here, which becomes null, so
        // noBaseOrderLock returns true and the base-order row stays hidden.
        if (this.mBaseOrderNo.longValue() == -1) {
            this.mBaseOrderNo = null;
        }
        // Copying is offered when COPY_DOC is set, or when COPY_DISTRIB is set and distribution is
        // enabled for this visit. onCreateToolbarMenu and updateVisitCopyAccess also require that
        // the order has no lines and is not a return.
        this.mAllowCopyVisit = UserPrefs.getObj().COPY_DOC.get().booleanValue() || (UserPrefs.getObj().COPY_DISTRIB.get().booleanValue() && this.mDistributionEnable);
        this.mHasOrders = this.mOrder != null && DbOrdering.hasOrders(this.mOrder.getOrderNo());
        this.mNewDocumentAdded = getActivity().getIntent().getBooleanExtra(EXTRAS_NEW_DOCUMENT, false);
        // Example: with the read-only-after-printing preference on and a printed tax form, editing
        // is off even when no payment exists. With the preference off, only a payment id turns
        // editing off. enableViews applies the same rule after the order changes.
        if (Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get().booleanValue() && this.mOrder.getIsTaxFormPrinted() != 0) {
            editDocumentEnabled = false;
        } else if (this.mOrder.getPaymentId() == null) {
            editDocumentEnabled = true;
        } else {
            editDocumentEnabled = false;
        }
        this.isEditDocumentEnabled = editDocumentEnabled;
        this.mAgreementAvailabilityMode = Preferences.getObj().USE_AGREEMENTS_DICTIONARY_FOR_NEW_ORDER.get().intValue();
        // The navigator gets the starting order number here. onCreateView later gives it the view
        // and the change permission, and setOrderNo receives its document switches.
        this.mDocumentsNavigator = new DocumentsNavigator(this.mOlCardId, false, this.mOrder.getOrderNo(), this);
    }

    /**
     * Adds the visit id and outlet id, and always reports the visit as in progress, to the event
     * info the toolbar base class collects.
     */
    @Override
    protected void startCollectInfo(HashMap<String, String> eventInfo) {
        eventInfo.put("VISIT_ID", String.valueOf(this.mOlCardId));
        eventInfo.put("OUTLET_ID", String.valueOf(this.mOutletId));
        eventInfo.put("VISIT_STATE", "VISIT_IN_PROGRESS");
    }

    /**
     * Binds and enables every view, then fills the data. The order of the last steps matters: the
     * root view is attached, spinners get adapters, initData selects values in those adapters,
     * custom-field widgets are appended, and finally the navigator is told which order is shown.
     */
    @Override
    protected void onCreateView(LayoutInflater layoutInflater, FrameLayout contentView, Bundle savedInstanceState) {
        this.mFragmentToolbar.setTitle(R.string.label_document_parameters);
        View rootView = layoutInflater.inflate(R.layout.frg_document_preference, contentView, false);
        this.mDistributorLegalFace = (Spinner) rootView.findViewById(R.id.frg_document_preference_distributor_legal_face);
        // Legal-face spinners stay editable only when the document is editable and no base order
        // fixes them. initSpinnerDistributorLegalFace, initSpinnerOutletLegalFace and enableViews
        // repeat the same rule.
        this.mDistributorLegalFace.setEnabled(this.isEditDocumentEnabled && noBaseOrderLock());
        this.mDistributorLegalFaceContainer = rootView.findViewById(R.id.frg_document_preference_distributor_legal_face_container);
        this.mOutletLegalFace = (Spinner) rootView.findViewById(R.id.frg_document_preference_outlet_legal_face);
        this.mOutletLegalFace.setEnabled(this.isEditDocumentEnabled && noBaseOrderLock());
        this.mOutletLegalFaceContainer = rootView.findViewById(R.id.frg_document_preference_outlet_legal_face_container);
        this.mAllowShipmentArea = rootView.findViewById(R.id.frg_document_preference_allow_shipment_area);
        // The allow-shipment label is bound only when the current-debt preference is on. Otherwise
        // the area is hidden and mAllowShipment stays null, which setAllowShipment and enableViews
        // both check for.
        if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get().booleanValue()) {
            this.mAllowShipment = (TextView) rootView.findViewById(R.id.frg_document_preference_allow_shipment);
            this.mAllowShipment.setEnabled(this.isEditDocumentEnabled);
        } else {
            this.mAllowShipmentArea.setVisibility(View.GONE);
        }
        this.mLinearLayoutOperation = (LinearLayout) rootView.findViewById(R.id.frg_document_preference_linear_layout_operation);
        this.mLinearLayoutPayForm = (LinearLayout) rootView.findViewById(R.id.frg_document_preference_linear_layout_pay_form);
        this.mLinearLayoutDocument = (LinearLayout) rootView.findViewById(R.id.frg_document_preference_linear_layout_document);
        this.mLinearLayoutAgreement = (LinearLayout) rootView.findViewById(R.id.frg_document_preference_linear_layout_agreement);
        this.mLinearLayoutWarehouse = (LinearLayout) rootView.findViewById(R.id.frg_document_preference_linear_layout_warehouse);
        this.mSpinnerDocuments = (Spinner) rootView.findViewById(R.id.frg_document_preference_document);
        this.mSpinnerAgreements = (Spinner) rootView.findViewById(R.id.frg_document_preference_agreement);
        this.mSpinnerWarehouse = (Spinner) rootView.findViewById(R.id.frg_document_preference_warehouse);
        this.mSpinnerPayForm = (Spinner) rootView.findViewById(R.id.frg_document_preference_pay_form);
        this.mSpinnerOperation = (Spinner) rootView.findViewById(R.id.frg_document_preference_operation);
        this.mSpinnerUnits = (Spinner) rootView.findViewById(R.id.frg_document_preference_units);
        this.mInvestmentContainer = rootView.findViewById(R.id.frg_document_preference_investment_container);
        this.mInvestmentSpinner = (Spinner) rootView.findViewById(R.id.frg_document_preference_investment);
        this.mBaseOrderContainer = rootView.findViewById(R.id.frg_document_preference_linear_layout_base_order);
        // Without a base order the row is hidden. With one, its number is shown, which is safe
        // because noBaseOrderLock just returned false, so mBaseOrderNo is non-null.
        if (noBaseOrderLock()) {
            this.mBaseOrderContainer.setVisibility(View.GONE);
        } else {
            TextView textView = (TextView) rootView.findViewById(R.id.frg_document_preference_linear_layout_base_order_no);
            this.mBaseOrder = textView;
            textView.setText(this.mBaseOrderNo.toString());
        }
        this.mAgreementPresent = (LinearLayout) rootView.findViewById(R.id.frg_document_preference_agreement_present_linear_layout);
        this.mComment = (TextView) rootView.findViewById(R.id.frg_document_preference_comment_t);
        this.mDeliveryAddress = (EditText) rootView.findViewById(R.id.frg_document_preference_delivery);
        this.mAgreementSeries = (EditText) rootView.findViewById(R.id.frg_document_preference_agreement_series);
        this.mAgreementSeries.setEnabled(this.isEditDocumentEnabled);
        this.mAgreementNumber = (EditText) rootView.findViewById(R.id.frg_document_preference_agreement_number);
        this.mAgreementNumber.setEnabled(this.isEditDocumentEnabled);
        this.mCustomerChoice = (Button) rootView.findViewById(R.id.frg_document_preference_customer_btn);
        // The dialog gets the outlet and the current responsible person. It is shown under a fixed
        // tag so onCreate can reattach its callback after recreation, and the choice arrives in
        // setCallBack.
        this.mCustomerChoice.setOnClickListener(view -> {
            CustomersChoiceDialogFragment customersChoiceDialogFragment = CustomersChoiceDialogFragment.getInstance(this.mOutletId, this.mOrder.getResponsiblePerson());
            customersChoiceDialogFragment.setCallBack(this);
            customersChoiceDialogFragment.show(getFragmentManager(), EXTRAS_CUSTOMERS_CHOICE_DIALOG_FRAGMENT);
        });
        this.mCustomerChoice.setEnabled(this.isEditDocumentEnabled);
        this.mRecommendedOrderLabel = (TextView) rootView.findViewById(R.id.frg_document_preference_recommended_order_text_view);
        this.mRecommendedOrder = (CheckBox) rootView.findViewById(R.id.frg_document_preference_recommended_order_check_box);
        this.mRecommendedOrder.setEnabled(this.isEditDocumentEnabled);
        this.mPostPay = (CheckBox) rootView.findViewById(R.id.frg_document_preference_payment_fact_check_box);
        this.mPostPay.setEnabled(this.isEditDocumentEnabled);
        this.mDateExecuteToButton = (Button) rootView.findViewById(R.id.frg_document_preference_execute_to);
        this.mDateExecuteToButton.setOnClickListener(this);
        this.mDateExecuteToButton.setEnabled(this.isEditDocumentEnabled);
        // Visibility 0 and 8 are View.VISIBLE and View.GONE, so the expected-payment-date row
        // follows the SHOW_EXPECTED_PAYMENT_DATE user preference.
        rootView.findViewById(R.id.frg_document_preference_payment_date_container).setVisibility(UserPrefs.getObj().SHOW_EXPECTED_PAYMENT_DATE.get().booleanValue() ? 0 : 8);
        this.mPaymentDateButton = (Button) rootView.findViewById(R.id.frg_document_preference_payment_date);
        this.mPaymentDateButton.setOnClickListener(this);
        this.mPaymentDateButton.setEnabled(this.isEditDocumentEnabled);
        this.mAgreementDateButton = (Button) rootView.findViewById(R.id.frg_document_preference_agreement_date);
        this.mAgreementDateButton.setOnClickListener(this);
        this.mAgreementDateButton.setEnabled(this.isEditDocumentEnabled);
        this.mAgreementDateButton.setEnabled(false);
        TextView paymentFact = (TextView) rootView.findViewById(R.id.frg_document_preference_payment_fact);
        paymentFact.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_document_payment_fact, SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        rootView.findViewById(R.id.frg_document_preference_next_visit_container).setVisibility(Preferences.getObj().B_MARS_MODE.get().booleanValue() ? 0 : 8);
        this.mNextVisitDateButton = (Button) rootView.findViewById(R.id.frg_document_preference_next_visit_date);
        this.mButtonTemplates = (Button) rootView.findViewById(R.id.template_button);
        this.mNextVisitDateButton.setOnClickListener(this);
        this.mButtonTemplates.setOnClickListener(this);
        this.mNextVisitDateButton.setEnabled(this.isEditDocumentEnabled);
        this.mFieldsContainer = (LinearLayoutTouchEventInterceptor) rootView.findViewById(R.id.custom_fields_container);
        // The templates button is shown only when TemplatesFragment reports at least one template.
        // Its click opens TemplateAndCommentViewPagerActivity, and the result is handled in
        // onActivityResult.
        if (TemplatesFragment.getTemplates() != null && TemplatesFragment.getTemplates().size() > 0) {
            this.mButtonTemplates.setVisibility(View.VISIBLE);
        } else {
            this.mButtonTemplates.setVisibility(View.GONE);
        }
        this.mAddDocument = (ImageView) rootView.findViewById(R.id.addDocument);
        // Adding and switching documents is offered only when canChangeDocument allows it, and the
        // navigator receives the same flag.
        this.mAddDocument.setVisibility(canChangeDocument() ? 0 : 8);
        this.mDocumentsNavigator.onCreateView(rootView, canChangeDocument());
        // Adding a document first makes the next edit number current. setOrderNo(-2) then makes
        // getOrderInstance create a new order, which refresh loads into every view.
        this.mAddDocument.setOnClickListener(v -> {
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(DbDocument.getNextDocumentEdit(this.mOlCardId));
            setOrderNo(-2L);
        });
        contentView.addView(rootView);
        initSpinners();
        initData();
        initCustomFields();
        this.mDocumentsNavigator.setOrderNo(this.mOrder.getOrderNo(), canChangeDocument(), true);
    }

    /**
     * Documents may be switched or added only when no edit activity is stored and pricing is
     * disabled. getFragmentNameId uses the opposite condition to return its label.
     */
    private boolean canChangeDocument() {
        return TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get()) && !Preferences.getObj().B_PRICING_ENABLED.get().booleanValue();
    }

    /**
     * Entry point for a document switch from DocumentsNavigator and the add icon. The order is
     * reloaded, which also resets mOrderType, its ordered-lines flag is refreshed, and refresh
     * reselects every spinner for it.
     */
    @Override
    public void setOrderNo(long orderNo) {
        this.mOrder = getOrderInstance(orderNo);
        this.mHasOrders = DbOrdering.hasOrders(this.mOrder.getOrderNo());
        refresh();
    }

    /**
     * Shows a warning kept over recreation, or one set while the fragment was being created.
     * mAllowCancelOrder decides whether the cancel-order button is offered.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!TextUtils.isEmpty(this.mWarningMessage)) {
            showWarningDialog(this.mWarningMessage, this.mAllowCancelOrder);
        }
    }

    /**
     * The copy item is kept in a field so updateVisitCopyAccess can show or hide it when the
     * document type changes. The done item triggers validation in onMenuItemClick.
     */
    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        this.mCopyMenuItem = menu.add(0, R.id.document_pref_menu_action_bar_copy, 0, R.string.label_copy).setIcon(R.drawable._ic_ab_copy);
        this.mCopyMenuItem.setVisible(this.mAllowCopyVisit && !this.mHasOrders && !this.mOrder.getIsReturn());
        MenuItemCompat.setShowAsAction(this.mCopyMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.document_pref_menu_action_bar_done, 0, R.string.svm_done_label).setIcon(R.drawable._ic_ab_done), MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    /**
     * Result -1 is Activity.RESULT_OK. A non-empty comment from the templates screen replaces the
     * comment text and is also written to the order directly, because the watcher may not be
     * attached at that moment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == TemplateAndCommentViewPagerActivity.REQUEST_CODE_TEMPLATES_COMMENTS && resultCode == -1) {
            String comment = data.getStringExtra("template_comments_send_result");
            if (comment != null && !comment.isEmpty()) {
                this.mComment.setText(comment);
                this.mOrder.setComments(this.mComment.getText().toString());
            }
        }
    }

    /**
     * Done runs validation with the warning dialog. Only when it passes are the custom-field
     * providers saved, the result set to OK and the activity finished. Copy opens the copy dialog
     * with this fragment as target, so the choice comes back through onCopyDocumentClick.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        int id = item.getItemId();
        if (id != R.id.document_pref_menu_action_bar_copy) {
            if (id != R.id.document_pref_menu_action_bar_done) {
                return super.onMenuItemClick(item);
            }
            if (allowExit(true, false)) {
                Iterator<ViewProvider> it = this.mViewProviders.iterator();
                while (it.hasNext()) {
                    it.next().save();
                }
                setResultActivity(true);
                getActivity().finish();
                Logger.log(Event.OrderDocParams, Activity.Save);
            }
        } else {
            CopyVisitDetailsDialog copyVisitDetailsDialog = CopyVisitDetailsDialog.getInstance(this.mOutletId, this.mOrder.getOrderNo(), this.mDistributionEnable);
            copyVisitDetailsDialog.setTargetFragment(this, 0);
            copyVisitDetailsDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_COPY);
        }
        return true;
    }

    /**
     * Watchers are attached here and removed in onPause, so text changes reach mOrder only while
     * the screen is in the foreground.
     */
    @Override
    public void onResume() {
        super.onResume();
        Log.i(getClass().getSimpleName(), "SHOW");
        registerWatchers();
    }

    @Override
    public void onPause() {
        super.onPause();
        unregisterWatchers();
    }

    /**
     * The order is saved only by number and reloaded with Order.getOrder on recreation. The base
     * order is saved only when present, and onCreate reads its absence as -1. Custom-field values
     * go into mParcel through saveCustomFieldsValue before the base class saves.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(EXTRAS_CURRENT_VISIT_STATE, this.mVisitMode);
        outState.putLong(EXTRAS_OL_CARD_ID, this.mOlCardId);
        outState.putLong(EXTRAS_OUTLET_ID, this.mOutletId);
        if (this.mBaseOrderNo != null) {
            outState.putLong(EXTRAS_BASE_ORDER_NO, this.mBaseOrderNo.longValue());
        }
        outState.putInt(EXTRAS_CUST_ID, this.mCustomerId);
        outState.putBoolean(EXTRAS_IS_READ_ONLY_MODE, this.mReadOnlyMode);
        outState.putLong(EXTRAS_ORDER_NO, this.mOrder.getOrderNo());
        outState.putString(EXTRAS_WARNING_MSG, this.mWarningMessage);
        outState.putBoolean(EXTRAS_DISTRIBUTION_ENABLE, this.mDistributionEnable);
        outState.putBoolean(EXTRAS_IS_DRAFT, this.mIsDraft);
        outState.putBoolean(EXTRAS_WARNING_FLAG, this.mWarningFlag);
        outState.putBoolean(EXTRAS_ALLOW_CANCEL_ORDER, this.mAllowCancelOrder);
        outState.putInt(EXTRAS_CURRENT_DATE_DATA, this.mCurrentDateData);
        outState.putBoolean(EXTRAS_SHOW_OPERATION_TYPE, this.mShowOperationType);
        saveCustomFieldsValue(outState);
        super.onSaveInstanceState(outState);
    }

    /**
     * Date buttons record which date the picker edits and open it on the matching calendar. The
     * agreement and payment calendars are created on first use. Clicks on a spinner's container
     * only report missing data when the spinner has no child views, and the templates button opens
     * the template activity for a result.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.frg_document_preference_agreement_date:
                this.mCurrentDateData = R.id.frg_document_preference_agreement_date;
                if (this.mAgreementDate == null) {
                    this.mAgreementDate = Calendar.getInstance();
                }
                showDatePickerDialog(this.mAgreementDate);
                return;
            case R.id.frg_document_preference_execute_to:
                this.mCurrentDateData = R.id.frg_document_preference_execute_to;
                showDatePickerDialog(this.mDateExecuteTo);
                return;
            case R.id.frg_document_preference_linear_layout_agreement:
                if (this.mSpinnerAgreements.getChildCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                    return;
                }
                return;
            case R.id.frg_document_preference_linear_layout_document:
                if (this.mSpinnerDocuments.getChildCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                    return;
                }
                return;
            case R.id.frg_document_preference_linear_layout_operation:
                if (this.mSpinnerOperation.getChildCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                    return;
                }
                return;
            case R.id.frg_document_preference_linear_layout_pay_form:
                if (this.mSpinnerPayForm.getChildCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                    return;
                }
                return;
            case R.id.frg_document_preference_linear_layout_warehouse:
                if (this.mSpinnerWarehouse.getChildCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                    return;
                }
                return;
            case R.id.frg_document_preference_next_visit_date:
                this.mCurrentDateData = R.id.frg_document_preference_next_visit_date;
                showDatePickerDialog(this.mNextVisitDate);
                return;
            case R.id.frg_document_preference_payment_date:
                this.mCurrentDateData = R.id.frg_document_preference_payment_date;
                if (this.mPaymentDate == null) {
                    this.mPaymentDate = Calendar.getInstance();
                }
                showDatePickerDialog(this.mPaymentDate);
                return;
            case R.id.template_button:
                Intent intentTemplate = new Intent(getActivity(), TemplateAndCommentViewPagerActivity.class);
                intentTemplate.putExtra(TemplateAndCommentViewPagerActivity.BUNDLE_KEY_TYPE_ACTIVITY, TemplateAndCommentViewPagerActivity.SINGLE_TEMPLATES);
                startActivityForResult(intentTemplate, TemplateAndCommentViewPagerActivity.REQUEST_CODE_TEMPLATES_COMMENTS);
                return;
            default:
                return;
        }
    }

    /**
     * Both the current and the selected date are normalised to midnight before comparison.
     * Example: today is 10 March and 9 March is picked for execution. The warning is shown, and
     * the execution date and order field become 10 March 00:00. The agreement date accepts past
     * dates without a check.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int day) {
        TextView executeDate = null;
        Calendar currentDate = Calendar.getInstance();
        currentDate.set(currentDate.get(Calendar.YEAR), currentDate.get(Calendar.MONTH), currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        Calendar selectedDate = Calendar.getInstance();
        selectedDate.set(year, month, day, 0, 0, 0);
        Calendar setDate = null;
        switch (this.mCurrentDateData) {
            case R.id.frg_document_preference_agreement_date:
                this.mAgreementDate.setTime(selectedDate.getTime());
                this.mOrder.setProxyDate(this.mAgreementDate.getTime());
                setDate = this.mAgreementDate;
                executeDate = this.mAgreementDateButton;
                break;
            case R.id.frg_document_preference_execute_to:
                // A date equal to today passes, because both sides are midnight of their day.
                if (selectedDate.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                    this.mDateExecuteTo.set(year, month, day, 0, 0, 0);
                    this.mOrder.setOrderExecutionDate(this.mDateExecuteTo.getTime());
                } else {
                    this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_perf_date);
                    showWarningDialog(this.mWarningMessage, false);
                    this.mDateExecuteTo.setTime(currentDate.getTime());
                    this.mOrder.setOrderExecutionDate(currentDate.getTime());
                }
                setDate = this.mDateExecuteTo;
                executeDate = this.mDateExecuteToButton;
                break;
            // Next-visit dates follow the same past-date rule. Unlike the other branches, the
            // order is updated once after the branch with whichever date was kept.
            case R.id.frg_document_preference_next_visit_date:
                if (selectedDate.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                    this.mNextVisitDate.setTime(selectedDate.getTime());
                } else {
                    this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_perf_date);
                    showWarningDialog(this.mWarningMessage, false);
                    this.mNextVisitDate.setTime(currentDate.getTime());
                }
                this.mOrder.setNextVisitDate(this.mNextVisitDate.getTime());
                setDate = this.mNextVisitDate;
                executeDate = this.mNextVisitDateButton;
                break;
            case R.id.frg_document_preference_payment_date:
                if (selectedDate.getTimeInMillis() >= currentDate.getTimeInMillis()) {
                    this.mPaymentDate.setTime(selectedDate.getTime());
                    this.mOrder.setOrderExpectedPaymentDate(this.mPaymentDate.getTime());
                } else {
                    this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_perf_date);
                    showWarningDialog(this.mWarningMessage, false);
                    this.mPaymentDate.setTime(currentDate.getTime());
                    this.mOrder.setOrderExpectedPaymentDate(this.mPaymentDate.getTime());
                }
                setDate = this.mPaymentDate;
                executeDate = this.mPaymentDateButton;
                break;
        }
        // The button label is refreshed only when a known date was handled. An unknown
        // mCurrentDateData such as -1 leaves both null.
        if (executeDate != null && setDate != null) {
            setDate(executeDate, setDate.getTimeInMillis());
        }
    }

    // A TRUE tag marks a selection made from code: it is consumed once and not handled.
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        // Each spinner stores its flag under its own view id as tag key. The init methods set it
        // to false, and initData sets it to true just before a selection it makes itself, so only
        // user selections reach the change methods.
        switch (adapterView.getId()) {
            case R.id.frg_document_preference_agreement:
                if (((Boolean) adapterView.getTag(R.id.frg_document_preference_agreement)).booleanValue()) {
                    adapterView.setTag(R.id.frg_document_preference_agreement, false);
                    return;
                } else {
                    changeAgreements(pos);
                    return;
                }
            case R.id.frg_document_preference_distributor_legal_face:
                if (((Boolean) adapterView.getTag(R.id.frg_document_preference_distributor_legal_face)).booleanValue()) {
                    adapterView.setTag(R.id.frg_document_preference_distributor_legal_face, false);
                    return;
                } else {
                    // The distributor legal face is read from the spinner itself, not from pos,
                    // and only its id is stored.
                    DistributorLegalFaceModel model = (DistributorLegalFaceModel) this.mDistributorLegalFace.getSelectedItem();
                    this.mOrder.setDistributorLegalFace(model.mId);
                    return;
                }
            case R.id.frg_document_preference_document:
                if (((Boolean) adapterView.getTag(R.id.frg_document_preference_document)).booleanValue()) {
                    adapterView.setTag(R.id.frg_document_preference_document, false);
                    return;
                } else {
                    changeDocument(pos, false);
                    return;
                }
            case R.id.frg_document_preference_investment:
                if (((Boolean) adapterView.getTag(R.id.frg_document_preference_investment)).booleanValue()) {
                    adapterView.setTag(R.id.frg_document_preference_investment, false);
                    return;
                } else {
                    changeInvestment(pos);
                    return;
                }
            case R.id.frg_document_preference_operation:
                if (((Boolean) adapterView.getTag(R.id.frg_document_preference_operation)).booleanValue()) {
                    adapterView.setTag(R.id.frg_document_preference_operation, false);
                    return;
                } else {
                    changeOperation(pos);
                    return;
                }
            case R.id.frg_document_preference_outlet_legal_face:
                if (((Boolean) adapterView.getTag(R.id.frg_document_preference_outlet_legal_face)).booleanValue()) {
                    adapterView.setTag(R.id.frg_document_preference_outlet_legal_face, false);
                    return;
                } else {
                    changeOutletLegalFace((OutletLegalFaceModel) this.mOutletLegalFace.getSelectedItem(), false);
                    return;
                }
            case R.id.frg_document_preference_pay_form:
                if (((Boolean) adapterView.getTag(R.id.frg_document_preference_pay_form)).booleanValue()) {
                    adapterView.setTag(R.id.frg_document_preference_pay_form, false);
                    return;
                } else {
                    changePayForm(pos);
                    return;
                }
            case R.id.frg_document_preference_units:
                if (((Boolean) adapterView.getTag(R.id.frg_document_preference_units)).booleanValue()) {
                    adapterView.setTag(R.id.frg_document_preference_units, false);
                    return;
                } else {
                    changeUnits(pos);
                    return;
                }
            case R.id.frg_document_preference_warehouse:
                if (((Boolean) adapterView.getTag(R.id.frg_document_preference_warehouse)).booleanValue()) {
                    adapterView.setTag(R.id.frg_document_preference_warehouse, false);
                    return;
                } else {
                    changeWarehouse(pos);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * Applies an outlet legal face to the order. A real face sets the order's legal face and
     * reloads the document types for it, while the "-1" entry changes neither. When a model is
     * present, its sale flag updates the shipment label. Pay forms are then reloaded by
     * updateLegalFace, which keeps the pay form selection only when isDocumentChanged is true.
     */
    private void changeOutletLegalFace(OutletLegalFaceModel model, boolean isDocumentChanged) {
        if (model != null) {
            if (!model.mId.equals("-1")) {
                this.mOrder.setLegalFace(model.mId);
                this.mCODocumentAdapter.setItems(new DbDocumentPref.DbOrderTypesListCmd(this.mOlCardId, this.mOutletId, model.mId, this.mBaseOrderNo).getItems());
            }
            setAllowShipment(model.mCanSale);
        }
        updateLegalFace(isDocumentChanged);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }

    /**
     * Post-pay is written to storage at once, keyed by order number. Turning recommendation on is
     * blocked by a question when a required distribution mode is set (not -1), differs from the
     * current mode, and distribution was already entered. In that case the global flag is left
     * unchanged until the user answers.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        switch (compoundButton.getId()) {
            case R.id.frg_document_preference_payment_fact_check_box:
                DbDocumentPref.setPostPay(this.mOrder.getOrderNo(), isChecked);
                return;
            case R.id.frg_document_preference_recommended_order_check_box:
                if (isChecked) {
                    int orderDistributionType = Preferences.getObj().I_RECOMMENDED_ORDER_DISTR_MODE.get().intValue();
                    int currentDistributionType = DbDistribution.getCurrentDistributionMode().getId();
                    if (orderDistributionType != -1 && currentDistributionType != orderDistributionType && DbDistribution.hasDistributionEntered()) {
                        showWarningDialogDistribution();
                        return;
                    }
                }
                Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(isChecked);
                return;
            default:
                return;
        }
    }

    /**
     * A null choice clears the responsible person to an empty string, which validateViewData then
     * rejects as missing.
     */
    @Override
    public void setCallBack(String value) {
        if (value == null) {
            this.mOrder.setResponsiblePerson("");
            this.mCustomerChoice.setText("");
            return;
        }
        this.mOrder.setResponsiblePerson(value);
        this.mCustomerChoice.setText(value);
    }

    /**
     * A label is returned only when pricing is enabled or an edit activity is stored, which is
     * exactly when canChangeDocument is false.
     */
    @Override
    public Integer getFragmentNameId() {
        return (Preferences.getObj().B_PRICING_ENABLED.get().booleanValue() || !TextUtils.isEmpty(Preferences.getObj().S_EDIT_ACTIVITY.get())) ? Integer.valueOf(R.string.label_document_parameters) : null;
    }

    public void setCommentValue(String comment) {
        this.mComment.setText(comment);
    }

    /**
     * Outlet legal faces are filled before document types because initSpinnerDocument reads that
     * spinner's count and the order's legal face. Warehouses and pay forms are filled with order
     * type -1 here and reloaded once a document type is applied.
     */
    private void initSpinners() {
        initSpinnerDistributorLegalFace();
        initSpinnerOutletLegalFace();
        initSpinnerDocument();
        initSpinnerAgreement();
        initInvestmentSpinner();
        initSpinnerWarehouse();
        initSpinnerPayForm();
        initSpinnerUnits();
        initSpinnerOperation();
    }

    /**
     * The distributor legal faces depend only on the customer. initData hides the row when the
     * list is empty.
     */
    private void initSpinnerDistributorLegalFace() {
        SimpleSpinnerAdapter distributorLegalFaceAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), DbDocumentPref.getDistributorLegalFacesList(this.mCustomerId));
        this.mDistributorLegalFace.setTag(R.id.frg_document_preference_distributor_legal_face, false);
        this.mDistributorLegalFace.setAdapter(distributorLegalFaceAdapter);
        this.mDistributorLegalFace.setOnItemSelectedListener(this);
        this.mDistributorLegalFace.setEnabled(this.isEditDocumentEnabled && noBaseOrderLock());
    }

    /**
     * Example: a list of two entries loses its first and keeps one, a single entry becomes empty,
     * and three or more stay as they are. An emptied list hides the outlet legal face row in
     * initData and makes initSpinnerDocument fall back to the plain type list.
     */
    private void initSpinnerOutletLegalFace() {
        if (isLegalFaceEnabled()) {
            List outletLegalFacesList = DbDocumentPref.getOutletLegalFacesList(this.mOutletId, this.mCustomerId);
            if (!(outletLegalFacesList.isEmpty() || outletLegalFacesList.size() > 2)) {
                outletLegalFacesList.remove(0);
            }
            SimpleSpinnerAdapter legalFaceAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), outletLegalFacesList);
            this.mOutletLegalFace.setTag(R.id.frg_document_preference_outlet_legal_face, false);
            this.mOutletLegalFace.setAdapter(legalFaceAdapter);
            this.mOutletLegalFace.setOnItemSelectedListener(this);
            this.mOutletLegalFace.setEnabled(this.isEditDocumentEnabled && noBaseOrderLock());
        }
    }

    /**
     * With legal faces on and at least one outlet face, the type list is built for the order's
     * current legal face. Otherwise the plain list for visit, outlet and base order is used.
     * changeOutletLegalFace later replaces the items when the face changes.
     */
    private void initSpinnerDocument() {
        List list;
        if (!isLegalFaceEnabled() || this.mOutletLegalFace.getCount() <= 0) {
            list = DbDocumentPref.getOrderTypesList(this.mOlCardId, this.mOutletId, this.mBaseOrderNo);
        } else {
            list = DbDocumentPref.createMarsOrderTypesList(this.mOlCardId, this.mOutletId, this.mOrder.getLegalFace(), this.mBaseOrderNo);
        }
        this.mCODocumentAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), list);
        this.mSpinnerDocuments.setAdapter(this.mCODocumentAdapter);
        this.mSpinnerDocuments.setOnItemSelectedListener(this);
        this.mSpinnerDocuments.setTag(R.id.frg_document_preference_document, false);
        // The document type can no longer change once the order has lines, since those lines were
        // entered under the current type.
        this.mSpinnerDocuments.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders);
        this.mLinearLayoutDocument.setOnClickListener(this);
        this.mLinearLayoutDocument.setEnabled(this.isEditDocumentEnabled);
    }

    /**
     * The agreement list belongs to the outlet. An empty list disables both spinner and container,
     * and an agreement already on the order is preselected by id.
     */
    private void initSpinnerAgreement() {
        if (this.mAgreementAvailabilityMode == AGREEMENT_SELECTION_DISABLED) {
            this.mOrder.setAgreementId(null);
            return;
        }
        List list = DbDocumentPref.createAgreementsList(this.mOutletId);
        SimpleSpinnerAdapter agreementAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), list);
        this.mSpinnerAgreements.setAdapter(agreementAdapter);
        this.mSpinnerAgreements.setOnItemSelectedListener(this);
        this.mSpinnerAgreements.setEnabled(!list.isEmpty());
        this.mSpinnerAgreements.setTag(R.id.frg_document_preference_agreement, false);
        this.mLinearLayoutAgreement.setOnClickListener(this);
        this.mLinearLayoutAgreement.setVisibility(View.VISIBLE);
        this.mLinearLayoutAgreement.setEnabled(!list.isEmpty());
        if (this.mOrder.getAgreementId() != null) {
            this.mSpinnerAgreements.setSelection(agreementAdapter.getItemPositionByID(this.mOrder.getAgreementId()));
        }
    }

    /**
     * An empty id from the list is stored as null, so "no agreement" always looks the same on the
     * order.
     */
    private void changeAgreements(int position) {
        String agreementId = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) this.mSpinnerAgreements.getAdapter().getItem(position)).mId;
        this.mOrder.setAgreementId(!agreementId.isEmpty() ? agreementId : null);
    }

    /**
     * Applies a document type, but only when it differs from mOrderType, so repeated selection
     * events are harmless. It stores the return flag globally and on the order, reloads warehouses
     * for the type, settles the warehouse, and reapplies the outlet legal face, which reloads pay
     * forms. It then resets recommendation, zeroes the discount for return-only distribution, and
     * updates the copy item and investment selector.
     */
    private void changeDocument(int position, boolean isInitial) {
        int defaultDocPref;
        int orderType = (int) ((SimpleSpinnerAdapter.SimpleSpinnerModelLong) this.mSpinnerDocuments.getAdapter().getItem(position)).mId;
        if (this.mOrderType != orderType) {
            boolean isReturn = DbOrderTypes.isReturn(orderType);
            boolean distributionHasOnlyReturnProducts = DbDistribution.hasOnlyReturnDocuments();
            this.mOrderType = orderType;
            Preferences.getObj().B_IS_ORDER_RETURN.set(isReturn);
            this.mOrder.setIsReturn(isReturn);
            // Warehouse lists depend on the order type, so the list built with type -1 in
            // initSpinnerWarehouse is reloaded for the real type.
            if (this.mWarehouseListCmd != null) {
                this.mWarehouseListCmd.update(this.mOrderType, this.mOutletId);
                this.mWarehouseAdapter.setItems(this.mWarehouseListCmd.getItems());
            }
            boolean warehouseIsNull = false;
            if (this.mSpinnerWarehouse.getAdapter().getCount() == 0) {
                warehouseIsNull = true;
            }
            // On the first application, or when no warehouse fits the type, the order's warehouse
            // is cleared. An empty warehouse then fails validateViewData until one is chosen.
            if (isInitial || warehouseIsNull) {
                this.mOrder.setWarehouseId("");
            } else {
                // When the kept selection is invalid, the first warehouse is selected.
                // onItemSelected is then called directly, so the current warehouse is applied
                // through changeWarehouse unless a tagged selection is pending.
                int posWar = this.mSpinnerWarehouse.getSelectedItemPosition();
                if (posWar == -1 || this.mSpinnerWarehouse.getAdapter().getItem(posWar) == null) {
                    this.mSpinnerWarehouse.setSelection(0);
                }
                onItemSelected(this.mSpinnerWarehouse, null, this.mSpinnerWarehouse.getSelectedItemPosition(), this.mSpinnerWarehouse.getSelectedItemId());
            }
            this.mSpinnerWarehouse.setClickable(!warehouseIsNull);
            // Passing isInitial keeps the existing pay form during initial setup and resets it to
            // the first valid one for a user-made change.
            changeOutletLegalFace((OutletLegalFaceModel) this.mOutletLegalFace.getSelectedItem(), isInitial);
            // Recommendation defaults to on only when the visit has no return order and the global
            // flag was on. Both the checkbox and the flag are set to that result before
            // updateRecommended applies the enable rules.
            if (DbDocument.hasReturnOrder(this.mOlCardId) || !Preferences.getObj().B_NEED_RECOMMEND_ORDER.get().booleanValue()) {
                defaultDocPref = 0;
            } else {
                defaultDocPref = 1;
            }
            this.mRecommendedOrder.setChecked(defaultDocPref != 0);
            Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(defaultDocPref != 0);
            updateRecommended();
            if (isReturn && distributionHasOnlyReturnProducts) {
                this.mOrder.setDiscount(0.0);
            } else {
                Preferences.getObj().B_NEED_RECOMMEND_ORDER.get().booleanValue();
            }
            // A return document hides the copy item, and a sale document can show it again.
            updateVisitCopyAccess();
            if (this.mSpinnerDocuments.getCount() > 0) {
                updateInvestmentSpinner();
                this.mSpinnerDocuments.setClickable(true);
                return;
            }
            this.mSpinnerDocuments.setClickable(false);
        }
    }

    /**
     * The investment selector exists only when mIsMars is set. Otherwise its container is hidden
     * and updateInvestmentSpinner does nothing.
     */
    private void initInvestmentSpinner() {
        if (!this.mIsMars) {
            this.mInvestmentContainer.setVisibility(View.GONE);
            return;
        }
        SimpleSpinnerAdapter investmentAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), DbOrderInvestment.createInvestmentList());
        this.mInvestmentSpinner.setAdapter(investmentAdapter);
        this.mInvestmentSpinner.setOnItemSelectedListener(this);
        this.mInvestmentSpinner.setTag(R.id.frg_document_preference_investment, false);
        this.mInvestmentSpinner.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders);
    }

    /**
     * Position -1 is used by updateInvestmentSpinner to clear the investment when the document
     * type is not a bonus type.
     */
    private void changeInvestment(int position) {
        if (position == -1) {
            this.mOrder.setInvestmentId(null);
        } else {
            String newInvestmentId = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) this.mInvestmentSpinner.getItemAtPosition(position)).mId;
            this.mOrder.setInvestmentId(newInvestmentId);
        }
    }

    /**
     * The investment row is shown only for bonus document types. Example: switching from a bonus
     * type to a plain sale hides the row and clears the order's investment. Switching back
     * preselects the saved investment, or the first entry when none is stored.
     */
    private void updateInvestmentSpinner() {
        if (!this.mIsMars) {
            return;
        }
        SimpleSpinnerAdapter.SimpleSpinnerModelLong selectedItem = (SimpleSpinnerAdapter.SimpleSpinnerModelLong) this.mSpinnerDocuments.getSelectedItem();
        boolean displayInvestmentSelector = DbOrderTypes.isBonus((int) selectedItem.mId);
        this.mInvestmentContainer.setVisibility(displayInvestmentSelector ? 0 : 8);
        if (displayInvestmentSelector) {
            String investmentId = this.mOrder.getInvestmentId();
            int position = 0;
            if (!TextUtils.isEmpty(investmentId)) {
                position = ((SimpleSpinnerAdapter) this.mInvestmentSpinner.getAdapter()).getItemPositionByID(investmentId);
            }
            this.mInvestmentSpinner.setSelection(position);
            return;
        }
        changeInvestment(-1);
    }

    /**
     * The first call builds the list command with order type -1. Later calls only reload its
     * items, and changeDocument and initData reload it with the real type.
     */
    private void initSpinnerWarehouse() {
        if (this.mWarehouseListCmd == null) {
            this.mWarehouseListCmd = DbDocumentPref.createWarehouseList(-1, this.mOutletId);
            this.mWarehouseAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), this.mWarehouseListCmd.getItems());
            this.mSpinnerWarehouse.setAdapter(this.mWarehouseAdapter);
            this.mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, false);
            this.mSpinnerWarehouse.setOnItemSelectedListener(this);
            this.mSpinnerWarehouse.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders && noBaseOrderLock());
            this.mLinearLayoutWarehouse.setOnClickListener(this);
            this.mLinearLayoutWarehouse.setEnabled(this.isEditDocumentEnabled && noBaseOrderLock());
            return;
        }
        this.mWarehouseAdapter.setItems(this.mWarehouseListCmd.getItems());
    }

    /**
     * The execution date is recomputed only when the warehouse actually changes, because
     * getExecutionDate takes warehouse delays and holidays into account.
     */
    private void changeWarehouse(int position) {
        String warehouseId = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) this.mSpinnerWarehouse.getAdapter().getItem(position)).mId;
        if (!TextUtils.equals(warehouseId, this.mOrder.getWarehouseId())) {
            this.mOrder.setWarehouseId(warehouseId);
            this.mDateExecuteTo.setTimeInMillis(getExecutionDate().getTimeInMillis());
            setDate(this.mDateExecuteToButton, this.mDateExecuteTo.getTimeInMillis());
        }
    }

    /**
     * Puts the order's stored values into every view. It is called from onCreateView and again
     * from refresh whenever mOrder is replaced. Each spinner falls back to its first entry when
     * the stored value is missing, and those fallbacks are written back into the order.
     */
    private void initData() {
        boolean isUseRestriction;
        int position;
        int warehousePosition;
        // Once the order holds products, or in read-only or visit-edit mode, the recommended-order
        // option is locked.
        if (this.mReadOnlyMode || this.mIsOrderEditing || !isOrderEmpty()) {
            isUseRestriction = true;
        } else {
            isUseRestriction = false;
        }
        this.mDisableIfEdited = isUseRestriction;
        // With USE_ORDER_LEGAL_ENTITY_FROM_PREVIOUS_ORDER on, the outlet's last ordering company
        // replaces the order's legal face before the spinners are matched.
        if (this.mIsUseLastLegalEntity) {
            this.mOrder.setLegalFace(DbDocumentPref.getLastOrderingCompanyId(this.mOutletId));
        }
        // The document type is derived from the order's pay form rather than stored on its own.
        // Example: if that type sits at position 3, the spinner is moved there with the tag set,
        // so the event does not rerun changeDocument. Warehouses and the return flag are refreshed
        // directly instead.
        int docTypeFromPayForm = DbOrderTypes.getOrderTypesByPayform(this.mOrder.getPayform().getPayformId());
        position = ((SimpleSpinnerAdapter) this.mSpinnerDocuments.getAdapter()).getItemPositionByID(docTypeFromPayForm);
        if (position >= 0) {
            int previousOrderType = this.mOrderType;
            this.mOrderType = docTypeFromPayForm;
            if (this.mSpinnerDocuments.getSelectedItemPosition() != position || previousOrderType != docTypeFromPayForm) {
                this.mSpinnerDocuments.setTag(R.id.frg_document_preference_document, true);
                this.mSpinnerDocuments.setSelection(position);
                if (this.mWarehouseListCmd != null) {
                    this.mWarehouseListCmd.update(this.mOrderType, this.mOutletId);
                    this.mWarehouseAdapter.setItems(this.mWarehouseListCmd.getItems());
                    this.mOrder.setIsReturn(DbOrderTypes.isReturn(this.mOrderType));
                }
            }
            // Pay forms are reloaded for the derived type without resetting the pay form, because
            // the order already has one.
            updateLegalFace(true);
        } else if (this.mSpinnerDocuments.getAdapter().getCount() > 0) {
            if (this.mSpinnerDocuments.getSelectedItemPosition() != 0) {
                this.mSpinnerDocuments.setTag(R.id.frg_document_preference_document, true);
            }
            this.mSpinnerDocuments.setSelection(0);
            changeDocument(0, true);
        }
        // The execution date comes from the order when set, and otherwise shows the current
        // moment.
        this.mDateExecuteTo = Calendar.getInstance();
        Date executionDate = this.mOrder.getOrderExecutionDate();
        if (executionDate != null) {
            this.mDateExecuteTo.setTime(executionDate);
        }
        setDate(this.mDateExecuteToButton, this.mDateExecuteTo.getTimeInMillis());
        // A stored warehouse is reselected and the execution date taken from the order, or
        // computed when the order has none. A missing warehouse falls back to the first entry
        // through changeWarehouse. An empty list makes the spinner unclickable.
        warehousePosition = ((SimpleSpinnerAdapter) this.mSpinnerWarehouse.getAdapter()).getItemPositionByID(this.mOrder.getWarehouseId());
        if (warehousePosition >= 0) {
            if (this.mSpinnerWarehouse.getSelectedItemPosition() != warehousePosition) {
                this.mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, true);
            }
            this.mSpinnerWarehouse.setSelection(warehousePosition);
            if (this.mOrder.getOrderExecutionDate() != null) {
                this.mDateExecuteTo.setTimeInMillis(this.mOrder.getOrderExecutionDate().getTime());
            } else {
                this.mDateExecuteTo.setTimeInMillis(getExecutionDate().getTimeInMillis());
            }
            setDate(this.mDateExecuteToButton, this.mDateExecuteTo.getTimeInMillis());
        } else if (this.mSpinnerWarehouse.getAdapter().getCount() > 0) {
            if (this.mSpinnerWarehouse.getSelectedItemPosition() != 0) {
                this.mSpinnerWarehouse.setTag(R.id.frg_document_preference_warehouse, true);
            }
            this.mSpinnerWarehouse.setSelection(0);
            changeWarehouse(0);
            this.mSpinnerWarehouse.setClickable(true);
        } else {
            this.mSpinnerWarehouse.setClickable(false);
        }
        // A pay form missing from the list is replaced by position 1 when B_MARS_MODE is on, or 0
        // otherwise. setPayFormFirstPosition then applies it through changePayForm, which may open
        // the reduction dialog if the order holds products.
        Payform payform = this.mOrder.getPayform();
        int payFormPosition = ((PayFormAdapter) this.mSpinnerPayForm.getAdapter()).getItemPositionByID(payform);
        this.mPayFormSelectedPosition = payFormPosition;
        if (payFormPosition >= 0) {
            if (this.mSpinnerPayForm.getSelectedItemPosition() != this.mPayFormSelectedPosition) {
                this.mSpinnerPayForm.setTag(R.id.frg_document_preference_pay_form, true);
            }
            this.mSpinnerPayForm.setSelection(this.mPayFormSelectedPosition);
        } else if (this.mSpinnerPayForm.getAdapter().getCount() > 0) {
            this.mPayFormSelectedPosition = Preferences.getObj().B_MARS_MODE.get().booleanValue() ? 1 : 0;
            if (this.mSpinnerPayForm.getSelectedItemPosition() != this.mPayFormSelectedPosition) {
                this.mSpinnerPayForm.setTag(R.id.frg_document_preference_pay_form, true);
            }
            setPayFormFirstPosition();
            this.mSpinnerPayForm.setClickable(true);
        } else {
            this.mSpinnerPayForm.setClickable(false);
        }
        // The position now shown becomes the fallback for onCancel of the reduction dialog.
        this.mOldPayFormSpinnerPosition = this.mSpinnerPayForm.getSelectedItemPosition();
        // Units are matched by the order's consumer unit. A missing unit falls back to the first
        // entry and is written to the order.
        int unitsPosition = ((SimpleSpinnerAdapter) this.mSpinnerUnits.getAdapter()).getItemPositionByID(this.mOrder.getConsumerUnit());
        if (unitsPosition >= 0) {
            if (this.mSpinnerUnits.getSelectedItemPosition() != unitsPosition) {
                this.mSpinnerUnits.setTag(R.id.frg_document_preference_units, true);
            }
            this.mSpinnerUnits.setSelection(unitsPosition);
        } else if (this.mSpinnerUnits.getAdapter().getCount() > 0) {
            if (this.mSpinnerUnits.getSelectedItemPosition() != 0) {
                this.mSpinnerUnits.setTag(R.id.frg_document_preference_units, true);
            }
            this.mSpinnerUnits.setSelection(0);
            changeUnits(0);
        }
        // The comment field opens a dialog that receives the current text and the customer id,
        // with this fragment as target.
        setOperationTypeData();
        this.mComment.setText(this.mOrder.getComments());
        this.mComment.setOnClickListener(v -> {
            OrderCommentDialog orderCommentDialog = OrderCommentDialog.newInstance(this.mComment.getText().toString(), this.mCustomerId);
            orderCommentDialog.setTargetFragment(this, 0);
            orderCommentDialog.show(getParentFragmentManager(), null);
        });
        this.mComment.setEnabled(this.isEditDocumentEnabled);
        // The delivery address stays editable only outside read-only mode. secureEditText is
        // applied after the text is set.
        this.mDeliveryAddress.setEnabled(this.isEditDocumentEnabled && !this.mReadOnlyMode);
        this.mDeliveryAddress.setText(this.mOrder.getOLDeliveryAddress());
        this.mDeliveryAddress.setInputType(524288);
        this.mEditTextSecureHelper.secureEditText(this.mDeliveryAddress);
        // A missing expected payment date defaults to today at midnight and is written into the
        // order, so later checks always find a date.
        Date paymentDate = this.mOrder.getOrderExpectedPaymentDate();
        if (paymentDate != null) {
            this.mPaymentDate = Calendar.getInstance();
            this.mPaymentDate.setTime(paymentDate);
            setDate(this.mPaymentDateButton, this.mPaymentDate.getTimeInMillis());
        } else {
            this.mPaymentDate = Calendar.getInstance();
            this.mPaymentDate.set(this.mPaymentDate.get(Calendar.YEAR), this.mPaymentDate.get(Calendar.MONTH), this.mPaymentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            this.mOrder.setOrderExpectedPaymentDate(this.mPaymentDate.getTime());
            setDate(this.mPaymentDateButton, this.mPaymentDate.getTimeInMillis());
        }
        this.mCustomerChoice.setText(this.mOrder.getResponsiblePerson());
        // With agreements absent the whole proxy block is hidden. Otherwise series, number and
        // date are shown, and the date button is enabled only when the order already has a date.
        // validateSeriesAndNumber enables it later once both series and number are filled.
        if (!this.mIsAgreementPresent) {
            this.mAgreementPresent.setVisibility(View.GONE);
        } else {
            this.mAgreementNumber.setText(this.mOrder.getProxyNumber());
            this.mAgreementSeries.setText(this.mOrder.getProxySeries());
            Date proxyDate = this.mOrder.getProxyDate();
            if (proxyDate != null) {
                this.mAgreementDate = Calendar.getInstance();
                this.mAgreementDate.setTime(proxyDate);
                setDate(this.mAgreementDateButton, this.mAgreementDate.getTimeInMillis());
                this.mAgreementDateButton.setEnabled(true);
            } else {
                this.mAgreementDateButton.setText("");
            }
        }
        // A missing next-visit date falls back to DbOrderBase.getNextVisitDate and is stored back
        // on the order.
        Date nextVisit = this.mOrder.getNextVisitDate();
        if (nextVisit == null) {
            nextVisit = DbOrderBase.getNextVisitDate();
        }
        this.mNextVisitDate = Calendar.getInstance();
        this.mNextVisitDate.setTime(nextVisit);
        this.mOrder.setNextVisitDate(this.mNextVisitDate.getTime());
        setDate(this.mNextVisitDateButton, this.mNextVisitDate.getTimeInMillis());
        // The distributor legal face row is shown only when entries exist. A face missing from the
        // list is replaced by the first entry, and that entry's id is written into the order.
        if (this.mDistributorLegalFace.getCount() > 0) {
            this.mDistributorLegalFaceContainer.setVisibility(View.VISIBLE);
            int index = ((SimpleSpinnerAdapter) this.mDistributorLegalFace.getAdapter()).getItemPositionByID(this.mOrder.getDistributorLegalFace());
            if (index >= 0) {
                if (this.mDistributorLegalFace.getSelectedItemPosition() != index) {
                    this.mDistributorLegalFace.setTag(R.id.frg_document_preference_distributor_legal_face, true);
                }
                this.mDistributorLegalFace.setSelection(index);
            } else {
                if (this.mDistributorLegalFace.getSelectedItemPosition() != 0) {
                    this.mDistributorLegalFace.setTag(R.id.frg_document_preference_distributor_legal_face, true);
                    this.mDistributorLegalFace.setSelection(0);
                }
                DistributorLegalFaceModel model = (DistributorLegalFaceModel) this.mDistributorLegalFace.getAdapter().getItem(0);
                this.mOrder.setDistributorLegalFace(model.mId);
            }
            this.mDistributorLegalFace.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders && noBaseOrderLock());
        } else {
            this.mDistributorLegalFaceContainer.setVisibility(View.GONE);
        }
        // A known outlet legal face is selected with the tag set and only the shipment label
        // updated. A missing one falls back to the first entry and is applied in full through
        // changeOutletLegalFace.
        if (!isLegalFaceEnabled() || this.mOutletLegalFace.getCount() <= 0) {
            this.mOutletLegalFaceContainer.setVisibility(View.GONE);
        } else {
            this.mOutletLegalFaceContainer.setVisibility(View.VISIBLE);
            int outletLegalFaceIndex = ((SimpleSpinnerAdapter) this.mOutletLegalFace.getAdapter()).getItemPositionByID(this.mOrder.getLegalFace());
            if (outletLegalFaceIndex >= 0) {
                this.mOutletLegalFace.setTag(R.id.frg_document_preference_outlet_legal_face, true);
                this.mOutletLegalFace.setSelection(outletLegalFaceIndex);
                OutletLegalFaceModel item = (OutletLegalFaceModel) this.mOutletLegalFace.getAdapter().getItem(outletLegalFaceIndex);
                setAllowShipment(item.mCanSale);
            } else {
                if (this.mOutletLegalFace.getSelectedItemPosition() != 0) {
                    this.mOutletLegalFace.setTag(R.id.frg_document_preference_outlet_legal_face, true);
                    this.mOutletLegalFace.setSelection(0);
                }
                changeOutletLegalFace((OutletLegalFaceModel) this.mOutletLegalFace.getAdapter().getItem(0), false);
            }
            this.mOutletLegalFace.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders && noBaseOrderLock());
        }
        // The recommended option is available only when the visit has no return order. On the
        // first pass the listener is attached after setChecked, so the initial state does not go
        // through onCheckedChanged.
        boolean isRecommendOrderReserved = !DbDocument.hasReturnOrder(this.mOlCardId);
        this.mRecomendOrderEnableFlag = isRecommendOrderReserved && !OrderRecommendedEngine.getForcedDocumentWizardType() && !this.mDisableIfEdited;
        this.mRecommendedOrder.setChecked(isRecommendOrderReserved && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get().booleanValue());
        this.mRecommendedOrder.setOnCheckedChangeListener(this);
        this.mRecommendedOrderLabel.setEnabled(this.mRecomendOrderEnableFlag);
        this.mRecommendedOrder.setEnabled(this.isEditDocumentEnabled && this.mRecomendOrderEnableFlag);
        // Post-pay is read from storage by order number, and the checkbox's listener writes
        // changes back.
        boolean isPostPay = DbDocumentPref.getPostPay(this.mOrder.getOrderNo());
        this.mPostPay.setChecked(isPostPay);
        this.mPostPay.setOnCheckedChangeListener(this);
        // The global flag is forced off when the visit has a return order, matching the checkbox
        // just set.
        Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(isRecommendOrderReserved && Preferences.getObj().B_NEED_RECOMMEND_ORDER.get().booleanValue());
        if (this.mSpinnerDocuments.getCount() > 0) {
            updateInvestmentSpinner();
            this.mSpinnerDocuments.setClickable(true);
            return;
        }
        this.mSpinnerDocuments.setClickable(false);
    }

    /**
     * The stored operation is restored only with ALLOW_OPERATION_TYPE_AUTOSAVE or when the caller
     * asked to show the operation type. Otherwise the order's operation is reset to the first
     * entry on every initData call.
     */
    private void setOperationTypeData() {
        if (UserPrefs.getObj().ALLOW_OPERATION_TYPE_AUTOSAVE.get().booleanValue() || this.mShowOperationType) {
            initOperationTypeAutosaveMode();
        } else {
            showEmptyOperationTypeItem();
        }
    }

    /**
     * Without an operation section the order's operation is left untouched. A stored operation
     * missing from the list falls back to the first entry.
     */
    private void initOperationTypeAutosaveMode() {
        if (!this.mIsOperationPresent) {
            return;
        }
        int position = ((SimpleSpinnerAdapter) this.mSpinnerOperation.getAdapter()).getItemPositionByID(this.mOrder.getOperationId());
        if (position >= 0) {
            if (this.mSpinnerOperation.getSelectedItemPosition() != position) {
                this.mSpinnerOperation.setTag(R.id.frg_document_preference_operation, true);
            }
            this.mSpinnerOperation.setSelection(position);
            return;
        }
        showEmptyOperationTypeItem();
    }

    /**
     * Selects index 0 and writes it directly. When the adapter is absent or empty, changeOperation
     * stores an empty string.
     */
    private void showEmptyOperationTypeItem() {
        this.mSpinnerOperation.setSelection(0);
        changeOperation(0);
    }

    /**
     * Reloads pay forms after a document type or legal face change. With legal faces and pay-form
     * discounts on, the list is filtered by legal face, and an empty result clears the order's
     * legal face. A non-initial call then resets the pay form through setPayFormFirstPosition.
     */
    private void updateLegalFace(boolean isInitial) {
        if (isLegalFaceEnabled() && Preferences.getObj().B_USE_PAY_FORMS_AND_DISCOUNTS.get().booleanValue()) {
            if (this.mDbPayformListCmd != null) {
                this.mDbPayformListCmd.update(this.mOrderType, this.mOutletId, this.mCustomerId, this.mOrder.getLegalFace(), this.mBaseOrderNo);
                this.mPayFormAdapter.setItems(this.mDbPayformListCmd.getItems());
            }
            if (this.mSpinnerPayForm.getCount() == 0) {
                this.mOrder.setLegalFace(null);
            }
            EntityListAdapter adapter = (EntityListAdapter) this.mSpinnerPayForm.getAdapter();
            adapter.notifyDataSetChanged();
            if (!isInitial) {
                setPayFormFirstPosition();
                return;
            }
            return;
        }
        // Without legal-face filtering the list depends only on type, outlet, customer and base
        // order. It is reset only when at least one pay form exists.
        if (this.mDbPayformListCmd != null) {
            this.mDbPayformListCmd.update(this.mOrderType, this.mOutletId, this.mCustomerId, this.mBaseOrderNo);
            this.mPayFormAdapter.setItems(this.mDbPayformListCmd.getItems());
        }
        if (!isInitial && this.mSpinnerPayForm.getCount() > 0) {
            setPayFormFirstPosition();
        }
    }

    /**
     * Keeps the order's current pay form when it is still listed, otherwise falls back to position
     * 1 or 0 by B_MARS_MODE. changePayForm is called directly, so the checks run even when the
     * spinner position does not change.
     */
    private void setPayFormFirstPosition() {
        this.mPayFormSelectedPosition = ((PayFormAdapter) this.mSpinnerPayForm.getAdapter()).getItemPositionByID(this.mOrder.getPayform());
        if (this.mPayFormSelectedPosition < 0) {
            this.mPayFormSelectedPosition = Preferences.getObj().B_MARS_MODE.get().booleanValue() ? 1 : 0;
        }
        this.mSpinnerPayForm.setSelection(this.mPayFormSelectedPosition);
        changePayForm(this.mPayFormSelectedPosition);
    }

    /**
     * The list command starts with order type -1 and is kept for updateLegalFace to reload. Later
     * calls only refresh its items.
     */
    private void initSpinnerPayForm() {
        this.mSpinnerPayForm.setEnabled(this.isEditDocumentEnabled && !this.mReadOnlyMode);
        if (this.mDbPayformListCmd == null) {
            if (isLegalFaceEnabled() && Preferences.getObj().B_USE_PAY_FORMS_AND_DISCOUNTS.get().booleanValue()) {
                this.mDbPayformListCmd = DbDocumentPref.createPayformList(-1, this.mOutletId, this.mCustomerId, this.mOrder.getLegalFace(), this.mBaseOrderNo);
            } else {
                this.mDbPayformListCmd = DbDocumentPref.createPayformList(-1, this.mOutletId, this.mCustomerId, this.mBaseOrderNo);
            }
            this.mPayFormAdapter = new PayFormAdapter(getToolbarActivity(), this.mDbPayformListCmd.getItems());
            this.mSpinnerPayForm.setAdapter(this.mPayFormAdapter);
            this.mSpinnerPayForm.setTag(R.id.frg_document_preference_pay_form, false);
            this.mSpinnerPayForm.setOnItemSelectedListener(this);
            // A click on the pay form container only reports missing data when the spinner has no
            // child views.
            this.mLinearLayoutPayForm.setOnClickListener(v -> {
                if (this.mSpinnerPayForm.getChildCount() == 0) {
                    showSimpleDialog(getString(R.string.label_document_no_data));
                }
            });
            this.mLinearLayoutPayForm.setEnabled(this.isEditDocumentEnabled);
            return;
        }
        this.mPayFormAdapter.setItems(this.mDbPayformListCmd.getItems());
    }

    /**
     * Mirrors the B_SHOW_LEGAL_FACE preference cached in onCreate.
     */
    private boolean isLegalFaceEnabled() {
        return this.mIsLegalFace;
    }

    /**
     * An empty pay form list stores the EMPTY_PAY_FORM sentinel and makes the spinner unclickable.
     * Otherwise the selected model's id and type go through checkOrderPayForm.
     */
    private void changePayForm(int position) {
        EntityListAdapter adapter = (EntityListAdapter) this.mSpinnerPayForm.getAdapter();
        if (adapter.getCount() == 0) {
            Log.w(getClass().getSimpleName(), "PayForm Spinner empty");
            this.mSpinnerPayForm.setClickable(false);
            this.mOrder.getPayform().setmPayformId(EMPTY_PAY_FORM);
            return;
        }
        this.mSpinnerPayForm.setClickable(true);
        PayFormModel model = (PayFormModel) adapter.getItem(position);
        checkOrderPayForm((int) model.id, model.type, position);
    }

    /**
     * Only a stored unit beyond the first position is preselected here. initData finishes the
     * match and the fallback.
     */
    private void initSpinnerUnits() {
        this.mSpinnerUnits.setEnabled(this.isEditDocumentEnabled && !this.mReadOnlyMode);
        SimpleSpinnerAdapter unitsAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), DbDocumentPref.getUnitsList());
        this.mSpinnerUnits.setAdapter(unitsAdapter);
        this.mSpinnerUnits.setTag(R.id.frg_document_preference_units, false);
        this.mSpinnerUnits.setOnItemSelectedListener(this);
        int position = unitsAdapter.getItemPositionByID(this.mOrder.getConsumerUnit());
        if (position > 0) {
            this.mSpinnerUnits.setSelection(position);
        }
    }

    /**
     * The unit id from the list is narrowed to int before it is stored on the order.
     */
    private void changeUnits(int position) {
        int consumerUnit = (int) ((SimpleSpinnerAdapter.SimpleSpinnerModelLong) this.mSpinnerUnits.getAdapter().getItem(position)).mId;
        this.mOrder.setConsumerUnit(consumerUnit);
    }

    /**
     * When operations are absent the row is hidden and no adapter is set. changeOperation checks
     * for that and stores an empty string.
     */
    private void initSpinnerOperation() {
        this.mSpinnerOperation.setEnabled(this.isEditDocumentEnabled && !this.mReadOnlyMode);
        if (!this.mIsOperationPresent) {
            this.mLinearLayoutOperation.setVisibility(View.GONE);
            return;
        }
        SimpleSpinnerAdapter operationAdapter = new SimpleSpinnerAdapter(getToolbarActivity(), DbDocumentPref.getOperationsList());
        this.mSpinnerOperation.setAdapter(operationAdapter);
        this.mSpinnerOperation.setTag(R.id.frg_document_preference_operation, false);
        this.mSpinnerOperation.setOnItemSelectedListener(this);
        this.mLinearLayoutOperation.setOnClickListener(this);
        this.mLinearLayoutOperation.setEnabled(this.isEditDocumentEnabled);
    }

    /**
     * Any failure to find an item leaves the operation empty. validateViewData then rejects it
     * when the debt-type preference requires an operation.
     */
    private void changeOperation(int position) {
        String operation = "";
        if (this.mSpinnerOperation.getAdapter() != null && this.mSpinnerOperation.getAdapter().getCount() > 0) {
            operation = ((SimpleSpinnerAdapter.SimpleSpinnerModelStr) this.mSpinnerOperation.getAdapter().getItem(position)).mId;
        }
        this.mOrder.setOperationId(operation);
        this.mSpinnerOperation.setClickable(this.mSpinnerOperation.getCount() > 0);
    }

    /**
     * Formats the millis with DateUtils using the fixed flag set, and shows the result on the
     * given button or label.
     */
    private void setDate(TextView dateView, long datesMillis) {
        DateUtils.formatDateTime(getActivity(), datesMillis, 98326);
        dateView.setText(DateUtils.formatDateTime(getActivity(), datesMillis, 98326));
    }

    /**
     * One picker instance is reused and reinitialised on the requested date each time. It is shown
     * under a tag, so onCreate can reattach it after recreation, and not shown again while already
     * visible.
     */
    private void showDatePickerDialog(Calendar date) {
        if (this.mDatePickerDialog == null) {
            this.mDatePickerDialog = new DatePickerDialog();
        }
        this.mDatePickerDialog.initialize(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        this.mDatePickerDialog.setOnDateSetListener(this);
        if (!this.mDatePickerDialog.isVisible()) {
            this.mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }
    }

    /**
     * Order number -2 creates a new order on this visit, tied to the base order if there is one,
     * and makes its edit number current. Every path resets mOrderType, so the next document type
     * applied counts as a change.
     */
    protected Order getOrderInstance(long orderNo) {
        Order order;
        if (orderNo == -2) {
            order = Order.getNewOrder(this.mOlCardId, this.mBaseOrderNo);
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(order.getEdit());
        } else {
            order = Order.getOrder(orderNo);
        }
        this.mOrderType = EMPTY_ORDER_TYPE;
        return order;
    }

    /**
     * While a warning dialog is showing, a new message is not shown. Dismissal clears the message
     * and the cancel flag, so the same warning does not reappear after recreation.
     */
    private void showWarningDialog(String msg, boolean isOfferCancel) {
        if (this.mWarningDialog == null || !this.mWarningDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getToolbarActivity());
            builder.setTitle(R.string.c_msg_attention).setMessage(msg).setPositiveButton(R.string.button_ok, (dialog, which) -> this.mWarningDialog.dismiss()).setOnDismissListener(dialog -> {
                this.mWarningDialog = null;
                this.mWarningMessage = null;
                this.mAllowCancelOrder = false;
            });
            // The cancel button deletes the order through deleteOrder. When the last document was
            // removed the activity finishes, otherwise refresh shows the first remaining document.
            if (isOfferCancel) {
                builder.setNegativeButton(R.string.msg_document_pref_cancel_order, (dialog, which) -> {
                    this.mWarningDialog.dismiss();
                    if (deleteOrder()) {
                        getActivity().finish();
                    } else {
                        refresh();
                    }
                });
            }
            this.mWarningDialog = builder.create();
            this.mWarningDialog.show();
        }
    }

    /**
     * The flag is set before showing so a recreated fragment asks again. Yes resets the entered
     * distribution for the visit and turns recommendation on. No unchecks the box, which passes
     * through onCheckedChanged and stores false.
     */
    private void showWarningDialogDistribution() {
        this.mWarningFlag = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(getToolbarActivity());
        builder.setTitle(R.string.c_msg_attention);
        builder.setMessage(R.string.msg_distribution_change_type);
        builder.setPositiveButton(R.string.label_yes, (dialog, which) -> {
            DbDistribution.resetEnteredDistribution(this.mOlCardId);
            Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(true);
            dialog.dismiss();
            this.mWarningFlag = false;
        });
        builder.setNegativeButton(R.string.label_no, (dialog, which) -> {
            this.mRecommendedOrder.setChecked(false);
            dialog.dismiss();
            this.mWarningFlag = false;
        });
        builder.show();
    }

    /**
     * Checks stored product lines for the current order, not the views.
     */
    private boolean isOrderEmpty() {
        return DBProductsOrdered.isOrderEmpty(this.mOrder.getOrderNo());
    }

    /**
     * Reapplies the enable rules for the recommended option. Example: checked with a return order
     * on the visit gives true != false, so the box and the global flag are turned off. An
     * unchecked box is never changed here.
     */
    private void updateRecommended() {
        boolean hasNoReturnOrder = !DbDocument.hasReturnOrder(this.mOlCardId);
        boolean oldValue = this.mRecommendedOrder.isChecked();
        this.mRecomendOrderEnableFlag = hasNoReturnOrder && !OrderRecommendedEngine.getForcedDocumentWizardType() && !this.mDisableIfEdited;
        this.mRecommendedOrderLabel.setEnabled(this.mRecomendOrderEnableFlag);
        this.mRecommendedOrder.setEnabled(this.isEditDocumentEnabled && this.mRecomendOrderEnableFlag);
        if (oldValue != (oldValue && hasNoReturnOrder)) {
            this.mRecommendedOrder.setChecked(false);
            Preferences.getObj().B_NEED_RECOMMEND_ORDER.set(false);
        }
    }

    /**
     * The menu item is null until onCreateToolbarMenu runs, so early calls from initData do
     * nothing.
     */
    private void updateVisitCopyAccess() {
        if (this.mCopyMenuItem != null) {
            this.mCopyMenuItem.setVisible(this.mAllowCopyVisit && !this.mHasOrders && !this.mOrder.getIsReturn());
        }
    }

    /**
     * A non-zero outlet delay wins. Example: outlet delay 0 and warehouse delay 2 give now plus
     * two days. When the warehouse counts holidays, the date is moved by
     * getExecutionDateWithHolidays. The time of day is kept, and the result is also written into
     * the order.
     */
    private Calendar getExecutionDate() {
        short warehouseDelay;
        short delay = DbOutlets.getDeliveryDelayByOutletId(this.mOutletId);
        if (delay == 0) {
            warehouseDelay = DbWarehouses.getDeliveryDelay(this.mOrder.getWarehouseId());
        } else {
            warehouseDelay = delay;
        }
        boolean holidaysCount = DbWarehouses.countHolidays(this.mOrder.getWarehouseId());
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, warehouseDelay);
        if (holidaysCount) {
            calendar = DbWarehouses.getExecutionDateWithHolidays(calendar);
        }
        this.mOrder.setOrderExecutionDate(calendar.getTime());
        return calendar;
    }

    /**
     * Validates and, on failure with showWarning, shows the message. In every other case,
     * including a failure without a warning, the message is cleared. The public HasBonusProducts
     * flag is recomputed on every call.
     */
    private boolean allowExit(boolean showWarning, boolean isOfferCancel) {
        boolean isOk = validateViewData();
        if (!isOk && showWarning) {
            showWarningDialog(this.mWarningMessage, isOfferCancel);
        } else {
            this.mWarningMessage = null;
        }
        populateBonusOrderingAvailability();
        return isOk;
    }

    private boolean validateViewData() {
        boolean shipmentAllowed = false;
        // Checks run in a fixed order and the first failure sets mWarningMessage: document type,
        // legal face, warehouse, agreement, pay form, responsible person, delivery address,
        // operation, proxy series and number, shipment permission, and required custom fields.
        // Several checks also ask DbDocumentPref about the visit's other documents, and
        // validateDocumentsData may switch to the failing one.
        if (this.mOrderType == EMPTY_ORDER_TYPE) {
            this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_document);
            return false;
        } else if ((this.mOutletLegalFace.getSelectedItem() instanceof OutletLegalFaceModel) && ((OutletLegalFaceModel) this.mOutletLegalFace.getSelectedItem()).mValue.isEmpty()) {
            // The check runs only when the selected item is an OutletLegalFaceModel, so an empty
            // or absent outlet legal face list passes.
            this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_legal_face);
            return false;
        } else if (this.mOrder.getWarehouseId().equals("") || !validateDocumentsData(DbDocumentPref.validateDocumentsWarehouse())) {
            this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_warehouse);
            return false;
        } else if (this.mAgreementAvailabilityMode == AGREEMENT_SELECTION_OBLIGATORY && this.mSpinnerAgreements.getSelectedItem() == null) {
            this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_agreement);
            return false;
        } else if (this.mSpinnerPayForm.getAdapter().getCount() == 0 || this.mOrder.getPayform().getPayformId() == EMPTY_PAY_FORM || !validateDocumentsData(DbDocumentPref.validateDocumentsPayForms())) {
            this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_payform);
            return false;
        } else if (this.mOrder.getResponsiblePerson().equals("") || !validateDocumentsData(DbDocumentPref.validateDocumentsCustomer())) {
            this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_customer);
            return false;
        } else if (this.mOrder.getOLDeliveryAddress().equals("") || !validateDocumentsData(DbDocumentPref.validateDocumentsDelivery())) {
            this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_delivery);
            return false;
        } else if (UserPrefs.getObj().OPERATION_PRESENT.get().booleanValue() && Preferences.getObj().B_DEBT_TYPE_NECESSARY.get().booleanValue() && (TextUtils.isEmpty(this.mOrder.getOperationId()) || this.mOrder.getOperationId().equals("-1") || !validateDocumentsData(DbDocumentPref.validateDocumentsOperation()))) {
            this.mWarningMessage = getToolbarActivity().getString(R.string.msg_document_pref_operation);
            return false;
        } else {
            // When the visit-wide series and number check fails, the message depends on the
            // current order. An empty proxy number reports the number, and otherwise the series is
            // reported.
            boolean isValid = validateDocumentsData(DbDocumentPref.validateDocumentsAgreementSeriesAndNumber());
            if (!isValid) {
                if (TextUtils.isEmpty(this.mOrder.getProxyNumber())) {
                    this.mWarningMessage = getToolbarActivity().getString(R.string.msg_agreement_empty_member);
                    return false;
                }
                this.mWarningMessage = getToolbarActivity().getString(R.string.msg_agreement_empty_series);
                return false;
            }
            // With debt display on and outlet legal faces listed, shipment must be allowed by the
            // selected face or the type must be a return.
            if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get().booleanValue() && this.mOutletLegalFace != null && this.mOutletLegalFace.getCount() > 0) {
                if (((OutletLegalFaceModel) this.mOutletLegalFace.getSelectedItem()).mCanSale || DbDocumentPref.getIsOrderTypeReturn(this.mOrderType)) {
                    shipmentAllowed = true;
                }
                boolean isEnableShipment = shipmentAllowed;
                if (!isEnableShipment) {
                    this.mWarningMessage = getString(R.string.label_visit_ship_isnt_allowed);
                    return false;
                }
                isValid = isEnableShipment;
            }
            // Required custom fields are checked last, and isPresentEmptyRequiredFields marks each
            // empty one with an error.
            if (!isPresentEmptyRequiredFields()) {
                return isValid;
            }
            this.mWarningMessage = getString(R.string.label_outlet_request_required_fields);
            return false;
        }
    }

    // Any value other than -1 fails the check; a different document is made the current one.
    private boolean validateDocumentsData(int order) {
        // -1 is the only value that means every document passes.
        if (order != -1) {
            if (order != Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.get().intValue()) {
                Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(order);
                this.mOrder = getOrderInstance(ProductCache.getCurrentOrderNo());
                refresh();
            }
            return false;
        }
        return true;
    }

    /**
     * Keeps the proxy fields consistent. A series without a number flags the number, and a number
     * without a series flags the series. Both empty clears errors, date and date button. Both
     * filled with no date shown enables the button and defaults the date to today at midnight on
     * the order.
     */
    private void validateSeriesAndNumber() {
        if (TextUtils.isEmpty(this.mOrder.getProxyNumber()) && !TextUtils.isEmpty(this.mOrder.getProxySeries())) {
            this.mAgreementNumber.setError(getString(R.string.msg_agreement_empty_member));
        } else if (TextUtils.isEmpty(this.mOrder.getProxySeries()) && !TextUtils.isEmpty(this.mOrder.getProxyNumber())) {
            this.mAgreementSeries.setError(getString(R.string.msg_agreement_empty_series));
        } else if (TextUtils.isEmpty(this.mOrder.getProxySeries()) && TextUtils.isEmpty(this.mOrder.getProxyNumber())) {
            this.mAgreementSeries.setError(null);
            this.mAgreementNumber.setError(null);
            this.mAgreementDateButton.setText("");
            this.mAgreementDateButton.setEnabled(false);
            this.mOrder.setProxyDate(null);
        } else if (!TextUtils.isEmpty(this.mOrder.getProxySeries()) && !TextUtils.isEmpty(this.mOrder.getProxyNumber()) && TextUtils.isEmpty(this.mAgreementDateButton.getText())) {
            this.mAgreementDateButton.setEnabled(true);
            Calendar now = Calendar.getInstance();
            now.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            this.mAgreementDate = now;
            this.mOrder.setProxyDate(now.getTime());
            setDate(this.mAgreementDateButton, this.mAgreementDate.getTimeInMillis());
        }
    }

    /**
     * If the order holds products and some of them lose price under the new pay form, the
     * reduction dialog asks first. The order keeps its old pay form until onDelete runs, and
     * onCancel restores the old spinner position. Otherwise the pay form is applied at once.
     */
    private void checkOrderPayForm(int id, Integer type, int position) {
        if (!isOrderEmpty()) {
            ArrayList<String> groups = DBProductsOrdered.getOrderProductsReductionSet(this.mOrder.getOrderNo(), id);
            if (groups.size() > 0) {
                OrderReductionFragmentDialog.newInstance(this, groups, id, type.intValue()).show(getFragmentManager(), DIALOG_TAG_REDUCTION);
                return;
            } else {
                this.mOldPayFormSpinnerPosition = position;
                setPayForm(id, type);
                return;
            }
        }
        this.mOldPayFormSpinnerPosition = position;
        setPayForm(id, type);
        this.mSpinnerPayForm.setClickable(true);
    }

    /**
     * The pay form object comes from OrderDao by id and type. Ordered lines are repriced for it
     * before the navigator refreshes, so it shows the new totals.
     */
    private void setPayForm(int payFormId, Integer payFormType) {
        this.mOrder.setPayform(OrderDao.get().getPayform(payFormId, payFormType));
        DBProductsOrdered.updatePricesNDiscounts(this.mOrder.getOrderNo(), payFormId);
        this.mDocumentsNavigator.setOrderNo(this.mOrder.getOrderNo(), canChangeDocument(), false);
    }

    /**
     * True only for a non-return order with pricing enabled when the outlet has bonuses. The flag
     * is public and is set on each allowExit.
     */
    private void populateBonusOrderingAvailability() {
        this.HasBonusProducts = !this.mOrder.getIsReturn() && Preferences.getObj().B_PRICING_ENABLED.get().booleanValue() && DbPricingBonusOrdering.hasBonuses(this.mOutletId);
    }

    /**
     * Reloads every view for the current mOrder. The adapters stay the same while their items and
     * selections change, and enableViews then applies the edit rules for this order.
     */
    private void refresh() {
        initData();
        enableViews();
        this.mDocumentsNavigator.setOrderNo(this.mOrder.getOrderNo(), canChangeDocument(), false);
    }

    /**
     * The editable flag is recomputed because refresh may have loaded a different order. The rule
     * is the same as in onCreate. The agreement date button also needs an existing date or both
     * series and number.
     */
    private void enableViews() {
        boolean operationEnabled = true;
        this.isEditDocumentEnabled = (!Preferences.getObj().B_READ_ONLY_DOCUMENTS_MODE_AFTER_PRINTING.get().booleanValue() || this.mOrder.getIsTaxFormPrinted() == 0) && this.mOrder.getPaymentId() == null;
        if (!(this.mAllowShipment == null || this.mAllowShipment.getVisibility() == View.GONE)) {
            this.mAllowShipment.setEnabled(this.isEditDocumentEnabled);
        }
        this.mAgreementSeries.setEnabled(this.isEditDocumentEnabled);
        this.mAgreementNumber.setEnabled(this.isEditDocumentEnabled);
        this.mCustomerChoice.setEnabled(this.isEditDocumentEnabled);
        this.mPostPay.setEnabled(this.isEditDocumentEnabled);
        this.mDateExecuteToButton.setEnabled(this.isEditDocumentEnabled);
        this.mPaymentDateButton.setEnabled(this.isEditDocumentEnabled);
        this.mAgreementDateButton.setEnabled(this.isEditDocumentEnabled && (this.mOrder.getProxyDate() != null
                || (!TextUtils.isEmpty(this.mOrder.getProxySeries()) && !TextUtils.isEmpty(this.mOrder.getProxyNumber()))));
        this.mNextVisitDateButton.setEnabled(this.isEditDocumentEnabled);
        this.mSpinnerDocuments.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders);
        this.mLinearLayoutDocument.setEnabled(this.isEditDocumentEnabled);
        this.mInvestmentSpinner.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders);
        this.mSpinnerWarehouse.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders && noBaseOrderLock());
        this.mLinearLayoutWarehouse.setEnabled(this.isEditDocumentEnabled);
        this.mComment.setEnabled(this.isEditDocumentEnabled);
        this.mDeliveryAddress.setEnabled(this.isEditDocumentEnabled && !this.mReadOnlyMode);
        this.mOutletLegalFace.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders && noBaseOrderLock());
        this.mDistributorLegalFace.setEnabled(this.isEditDocumentEnabled && !this.mHasOrders && noBaseOrderLock());
        this.mRecommendedOrder.setEnabled(this.isEditDocumentEnabled && this.mRecomendOrderEnableFlag);
        this.mSpinnerPayForm.setEnabled(this.isEditDocumentEnabled && !this.mReadOnlyMode);
        // The pay form container is enabled here only while no list command exists.
        if (this.mDbPayformListCmd == null) {
            this.mLinearLayoutPayForm.setEnabled(this.isEditDocumentEnabled);
        }
        this.mSpinnerUnits.setEnabled(this.isEditDocumentEnabled && !this.mReadOnlyMode);
        if (!this.isEditDocumentEnabled || this.mReadOnlyMode) {
            operationEnabled = false;
        }
        this.mSpinnerOperation.setEnabled(operationEnabled);
        this.mLinearLayoutOperation.setEnabled(this.isEditDocumentEnabled);
    }

    /**
     * Paired with unregisterWatchers, so each watcher is attached once per resume.
     */
    private void registerWatchers() {
        this.mComment.addTextChangedListener(this.mCommentTextWatcher);
        this.mDeliveryAddress.addTextChangedListener(this.mDeliveryAddressTextWatcher);
        this.mAgreementSeries.addTextChangedListener(this.mAgreementSeriesTextWatcher);
        this.mAgreementNumber.addTextChangedListener(this.mAgreementNumberTextWatcher);
    }

    private void unregisterWatchers() {
        this.mComment.removeTextChangedListener(this.mCommentTextWatcher);
        this.mDeliveryAddress.removeTextChangedListener(this.mDeliveryAddressTextWatcher);
        this.mAgreementSeries.removeTextChangedListener(this.mAgreementSeriesTextWatcher);
        this.mAgreementNumber.removeTextChangedListener(this.mAgreementNumberTextWatcher);
    }

    /**
     * Result -1 is Activity.RESULT_OK and 0 is RESULT_CANCELED. The intent carries the order
     * number and whether this document was newly added.
     */
    private void setResultActivity(boolean addOrder) {
        Intent intent = new Intent();
        intent.putExtra(EXTRAS_ORDER_NO, this.mOrder.getOrderNo());
        intent.putExtra(EXTRAS_NEW_DOCUMENT, this.mNewDocumentAdded);
        getActivity().setResult(addOrder ? -1 : 0, intent);
    }

    /**
     * Returns whether the host may close. A new document that is the visit's only one asks for
     * confirmation, and a required custom field left empty blocks leaving. Otherwise drafts and
     * orders without lines may be discarded, and the warning is shown only when discarding is not
     * allowed.
     */
    public boolean onBackPress() {
        if (DbDocument.getDocumentsCount(this.mOlCardId) == 1 && this.mNewDocumentAdded) {
            showConfirmDeleteDialog(this.mOrder.getOrderNo());
            return false;
        } else if (isPresentEmptyRequiredFields()) {
            return false;
        } else {
            boolean allowDiscard = this.mIsDraft || !this.mHasOrders;
            this.mAllowCancelOrder = false;
            boolean isValid = allowExit(!allowDiscard, false);
            if (isValid) {
                // A newly added document is cancelled through deleteOrder even when valid.
                // deleteOrder returns false when other documents remain, and the result is then OK
                // with the flag cleared.
                if (this.mNewDocumentAdded && !deleteOrder()) {
                    this.mNewDocumentAdded = false;
                    setResultActivity(true);
                }
                if (!this.mNewDocumentAdded) {
                    setResultActivity(true);
                }
                return isValid;
            } else if (allowDiscard && !deleteOrder()) {
                // An invalid order that may be discarded is cancelled. When other documents remain
                // the result is OK and leaving is allowed. When it was the last one, deleteOrder
                // already set a cancelled result and false is returned.
                setResultActivity(true);
                return true;
            }
            return isValid;
        }
    }

    /**
     * With several documents the order is cancelled, the remaining documents are renumbered, and
     * the first edit document is loaded into mOrder, so the screen stays usable and false is
     * returned. With a single document it is cancelled, the result is set to cancelled, and true
     * is returned.
     */
    private boolean deleteOrder() {
        boolean isDeleted = false;
        if (DbDocument.getDocumentsCount(this.mOrder.getOlCardId()) > 1) {
            DbDocument.recalculateDocumentsNumbers(this.mOrder.getOrderNo());
            OrderRemover.cancelOrder(this.mOrder.getOrderNo());
            Preferences.getObj().I_CURRENT_EDIT_DOCUMENT.set(1);
            this.mOrder = getOrderInstance(DbDocument.getFirstEditDocument());
            this.mHasOrders = DbOrdering.hasOrders(this.mOrder.getOrderNo());
        } else {
            OrderRemover.cancelOrder(this.mOrder.getOrderNo());
            setResultActivity(false);
            isDeleted = true;
        }
        return isDeleted;
    }

    /**
     * Plain message dialog with only an OK button.
     */
    private void showSimpleDialog(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(message);
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> dialog.dismiss());
        builder.show();
    }

    /**
     * Does nothing when the label was not bound because debt display is off. A face that may ship
     * shows no icon, and one that may not shows the alert icon on the left.
     */
    private void setAllowShipment(boolean shipIsAllowed) {
        if (this.mAllowShipment != null) {
            if (shipIsAllowed) {
                this.mAllowShipment.setText(R.string.label_visit_ship_allowed);
                this.mAllowShipment.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                return;
            }
            this.mAllowShipment.setText(R.string.label_visit_ship_isnt_allowed);
            this.mAllowShipment.setCompoundDrawablesWithIntrinsicBounds(R.drawable._ic_alert_header, 0, 0, 0);
        }
    }

    /**
     * Runs after the user confirms the reduction. Stocks are updated, lines without a price under
     * the new pay form are removed, empty order records are deleted, and bonus working data
     * outside the price list is trimmed before the pay form is applied. The order may now be
     * empty, so the edit restriction and the recommended option are recomputed.
     */
    @Override
    public void onDelete(int payFormId, int payFormType) {
        DbProductStocks.updateReducedProductList(this.mOrder.getOrderNo(), payFormId);
        DBProductsOrdered.removeOrderedPositionsWithoutPrice(this.mOrder.getOrderNo(), payFormId);
        DbOrderBase.deleteEmptyOrdrerD();
        DbPricingBonusOrdering.deleteWorkingSetNotInPriceList(payFormId);
        setPayForm(payFormId, payFormType);
        boolean disableIfEdited = false;
        if (this.mReadOnlyMode || this.mIsOrderEditing || !isOrderEmpty()) {
            disableIfEdited = true;
        }
        this.mDisableIfEdited = disableIfEdited;
        boolean recommendedOrderEnabled = false;
        this.mRecomendOrderEnableFlag = !DbDocument.hasReturnOrder(this.mOlCardId) && !OrderRecommendedEngine.getForcedDocumentWizardType() && !this.mDisableIfEdited;
        this.mRecommendedOrderLabel.setEnabled(this.mRecomendOrderEnableFlag);
        if (this.isEditDocumentEnabled && this.mRecomendOrderEnableFlag) {
            recommendedOrderEnabled = true;
        }
        this.mRecommendedOrder.setEnabled(recommendedOrderEnabled);
        this.mOldPayFormSpinnerPosition = this.mSpinnerPayForm.getSelectedItemPosition();
    }

    /**
     * The restored selection is not tagged, so the resulting selection event passes through
     * changePayForm again.
     */
    @Override
    public void onCancel() {
        this.mSpinnerPayForm.setSelection(this.mOldPayFormSpinnerPosition);
    }

    /**
     * Applies the user's copy choices from another document of the outlet. For a draft source, the
     * source pay form decides the document type and pay form of this order. Facing and
     * distribution are copied only when the helper allows it and the user asked. Order lines are
     * copied only from a source with a positive sum that the helper allows.
     */
    @Override
    public void onCopyDocumentClick(CopyDocumentModel cdm, boolean copyFacing, boolean copyDistribution, boolean copyOrder) {
        boolean facing;
        boolean distribution;
        Log.e("tag", "W: " + cdm.warehouseId + "; id:" + cdm.payFormId + "; type:" + cdm.payFormType);
        if (cdm.isDraft) {
            int newOrderType = DbOrderTypes.getOrderTypesByPayform(cdm.payFormId, cdm.payFormType);
            Log.w("tag", "orderType: " + newOrderType);
            int docPos = ((SimpleSpinnerAdapter) this.mSpinnerDocuments.getAdapter()).getItemPositionByID(newOrderType);
            Log.w("tag", "docPos: " + docPos);
            // An unknown type falls back to the first entry. changeDocument runs before
            // setSelection, so the later selection event finds the same type and does nothing.
            int newDocPos = docPos != -1 ? docPos : 0;
            changeDocument(newDocPos, false);
            if (docPos == -1) {
                docPos = 0;
            }
            this.mSpinnerDocuments.setSelection(docPos);
            int pfPos = ((PayFormAdapter) this.mSpinnerPayForm.getAdapter()).getItemPositionByID(OrderDao.get().getPayform(cdm.payFormId, cdm.payFormType));
            Log.w("tag", "pfPos: " + pfPos);
            // A pay form not offered for the new type is replaced through setPayFormFirstPosition.
            if (pfPos == -1) {
                setPayFormFirstPosition();
            } else {
                this.mSpinnerPayForm.setSelection(pfPos);
                changePayForm(pfPos);
            }
            Log.w("tag", "pfPos: " + pfPos);
        }
        long selectedOrderNo = this.mOrder.getOrderNo();
        if (!CopyDocumentHelper.allowCopyFacing(cdm.olCardId, selectedOrderNo) || !copyFacing) {
            facing = false;
        } else {
            facing = true;
        }
        if (!CopyDocumentHelper.allowCopyDistribution(cdm.olCardId, selectedOrderNo) || !copyDistribution) {
            distribution = false;
        } else {
            distribution = true;
        }
        // Example: facing true and distribution false give eFacing, and both false give eElse, for
        // which nothing is copied.
        VisitDetailsChecker.eMode startMode = facing ? distribution ? VisitDetailsChecker.eMode.eBoth : VisitDetailsChecker.eMode.eFacing : distribution ? VisitDetailsChecker.eMode.eDistribution : VisitDetailsChecker.eMode.eElse;
        if (startMode != VisitDetailsChecker.eMode.eElse) {
            CopyDocumentHelper.copy(cdm.olCardId, selectedOrderNo, startMode, selectedOrderNo);
            // After copying, data that does not fit the current pay form is cleaned from this
            // order.
            CopyDocumentHelper.cleanOutOfPayformData(selectedOrderNo);
        }
        boolean allowCopyOrder = false;
        if (cdm.orderSum > 0.0 && CopyDocumentHelper.allowCopyOrder(cdm.id, selectedOrderNo)) {
            allowCopyOrder = true;
        }
        if (allowCopyOrder && copyOrder) {
            CopyDocumentHelper.copyOrder(this.mOlCardId, this.mOutletId, cdm, selectedOrderNo);
        }
    }

    /**
     * Creates one widget provider per order custom field by type. Each class must have a
     * constructor taking CustomFieldsDataModel, Context and Long. The try wraps the whole loop, so
     * an exception for one field leaves that field and every later one without a provider.
     */
    private void initCustomFields() {
        this.viewProvidersMap.put(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE, NumberWidgetProvider.class);
        this.viewProvidersMap.put(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE, DateWidgetProvider.class);
        this.viewProvidersMap.put(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE, DecimalNumberWidgetProvider.class);
        this.viewProvidersMap.put(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE, CheckboxWidgetProvider.class);
        this.viewProvidersMap.put(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE, StringWidgetProvider.class);
        this.viewProvidersMap.put(CustomFieldsDataModel.ECustomField.ENUM_INP_TYPE, SpinnerWidgetProvider.class);
        LinkedList<CustomFieldsDataModel> customFieldsList = DbOutletCustFields.getOrderCustomFieldsByOutletId(this.mOrder.getOrderNo());
        try {
            Iterator<CustomFieldsDataModel> it = customFieldsList.iterator();
            while (it.hasNext()) {
                CustomFieldsDataModel mItem = it.next();
                ViewProvider viewProvider = this.viewProvidersMap.get(mItem.getType()).getDeclaredConstructor(CustomFieldsDataModel.class, Context.class, Long.class).newInstance(mItem, getActivity(), Long.valueOf(this.mOutletId));
                viewProvider.setSaveDataListener(this);
                this.mViewProviders.add(viewProvider);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Values restored from mParcel replace the model values. Checkbox providers receive true
        // only when the saved value equals "1", and all other providers receive the saved object
        // as it is.
        for (ViewProvider viewProvider2 : this.mViewProviders) {
            String idModelField = viewProvider2.getModel().getFieldName();
            if (this.mParcel.mValuesCustomFields.containsKey(idModelField)) {
                if (viewProvider2 instanceof CheckboxWidgetProvider) {
                    viewProvider2.getModel().setValue(this.mParcel.mValuesCustomFields.get(idModelField).equals("1"));
                } else {
                    viewProvider2.getModel().setValue(this.mParcel.mValuesCustomFields.get(idModelField));
                }
            }
            // Widgets are built with the current edit flag, which initCustomFields reads only
            // once.
            this.mFieldsContainer.addView(viewProvider2.getView(this.isEditDocumentEnabled));
        }
    }

    /**
     * Called by each provider when it saves. It writes the field model to storage, and outletId is
     * not used by this method.
     */
    @Override
    public void saveCustomFields(long outletId, CustomFieldsDataModel model) {
        DbOutletCustFields.updateOutletOrderCustomField(model);
    }

    /**
     * True when no base order is attached, which keeps legal faces and warehouse editable.
     */
    private boolean noBaseOrderLock() {
        return this.mBaseOrderNo == null;
    }

    /**
     * Visits every provider, setting an error on each required empty field and clearing it on the
     * rest. It returns true when at least one was marked.
     */
    private boolean isPresentEmptyRequiredFields() {
        boolean isPresentEmptyRequiredFields = false;
        for (ViewProvider viewProvider : this.mViewProviders) {
            if (!viewProvider.isViewRequired() || !viewProvider.isViewEmpty()) {
                viewProvider.setError(false);
            } else {
                viewProvider.setError(true);
                isPresentEmptyRequiredFields = true;
            }
        }
        return isPresentEmptyRequiredFields;
    }

    /**
     * Each provider first moves its view value into its model. The value is then copied into
     * mParcel under the field name, so it survives recreation.
     */
    private void saveCustomFieldsValue(Bundle outState) {
        for (ViewProvider viewProvider : this.mViewProviders) {
            viewProvider.saveValue();
            this.mParcel.mValuesCustomFields.put(viewProvider.getModel().getFieldName(), viewProvider.getModel().getValue());
        }
        outState.putParcelable(BUNDLE_PARCEL_STATE, this.mParcel);
    }

    /**
     * Sets a cancelled result that tells the host this was a first launch and which document was
     * last shown.
     */
    private void putExtraDataResult(long orderNo) {
        Intent intent = new Intent();
        intent.putExtra("EXTRA_NEW_VISIT_FIRST_LAUNCH", true);
        intent.putExtra("EXTRA_LAST_DOCUMENT_ID", orderNo);
        getActivity().setResult(0, intent);
    }

    /**
     * OK finishes with putExtraDataResult for this order number. No order is cancelled inside this
     * method, and cancel only closes the dialog.
     */
    private void showConfirmDeleteDialog(final long orderNo) {
        new AlertDialog.Builder(getActivity()).setTitle(R.string.label_order_details_confirm_title).setMessage(R.string.msg_delete_last_order).setNegativeButton(android.R.string.cancel, (dialog, which) -> dialog.dismiss()).setPositiveButton(android.R.string.ok, (dialog, which) -> {
            putExtraDataResult(orderNo);
            getActivity().finish();
            dialog.dismiss();
        }).create().show();
    }

    @Override
    protected int getGamificationNotifyMode() {
        return 1;
    }

    /**
     * Parcel form of the custom-field values. It is written as an entry count followed by key and
     * value pairs, and every value must be a type that Parcel.writeValue accepts.
     */
    private static class ParcelState implements Parcelable {
        public static final Parcelable.Creator<ParcelState> CREATOR = new Parcelable.Creator<ParcelState>() {
            @Override
            public ParcelState createFromParcel(Parcel parcel) {
                return new ParcelState(parcel);
            }

            @Override
            public ParcelState[] newArray(int i) {
                return new ParcelState[i];
            }
        };
        Map<String, Object> mValuesCustomFields;

        public ParcelState() {
            this.mValuesCustomFields = new HashMap();
        }

        /**
         * The map built by this() is replaced by one sized to the stored count, and the entries
         * are read in written order.
         */
        protected ParcelState(Parcel in) {
            this();
            int size = in.readInt();
            this.mValuesCustomFields = new HashMap(size);
            for (int i = 0; i < size; i++) {
                String key = in.readString();
                Object value = in.readValue(Object.class.getClassLoader());
                this.mValuesCustomFields.put(key, value);
            }
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Entry order follows HashMap iteration, and the reader does not depend on it.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.mValuesCustomFields.size());
            for (Map.Entry<String, Object> entry : this.mValuesCustomFields.entrySet()) {
                dest.writeString(entry.getKey());
                dest.writeValue(entry.getValue());
            }
        }
    }
}
