/*
 * Base screen for recording a cash payment. It collects the amount, date, reason, activity type
 * and, when the payment is not bound, the legal entity; it then saves the payment and can print a
 * fiscal receipt. onActivityCreated reads the host intent's extras, lets the subclass fill in data
 * through initPaymentFragment, and sets up the spinners and the amount field. The save buttons
 * call canSave and then the subclass's performSave, which leads to confirmationSave, one or two
 * confirm dialogs, and finalSave. finalSave either saves directly, hands the receipt to an
 * external fiscal app, or runs PrintTask inside an open transaction that printComplete and a
 * three-button dialog later commit or roll back. mDialogMessageId records the open dialog so it
 * can be shown again after recreation.
 */
package com.solroren.sw.SWE.payment;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.SettingsDb;
import com.solroren.dbProviders.mainDb.SWE.payment.PrintModel;
import com.solroren.dbProviders.settings.print.DeviceType;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.payment.db.DbPartialPayment;
import com.solroren.sw.SWE.payment.db.DbPayments;
import com.solroren.sw.SWE.print.cr.CashRegister;
import com.solroren.sw.SWE.print.cr.db.DbUnit;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.utils.PartialRegexInputFilter;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.module.global.dialog.progress.TimeCounterProgressDialogFragmentExt;
import com.solroren.sw.module.login.DBUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ra.retainer.DataRetainer;

/**
 * One instance acts as the click, checkbox, date-set and spinner-selection listener. Both spinners
 * report to the same onItemSelected, which tells them apart by the tag each one carries.
 */
public abstract class PaymentFragment extends ToolbarFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        DatePickerDialog.OnDateSetListener, AdapterView.OnItemSelectedListener {

    private static final Logger LOG = Logger.getLogger(PaymentFragment.class);

    /**
     * Keys of the host activity's intent extras; onActivityCreated reads most of them into the
     * protected fields below.
     */
    public static final String PAYMENT_ID = "PaymentFragment.PAYMENT_ID";
    public static final String OUTLET_ID = "PaymentFragment.OUTLET_ID";
    public static final String INVOICE_ID = "PaymentFragment.INVOICE_ID";
    public static final String ORDER_NO = "PaymentFragment.ORDER_NO";
    public static final String PRICE_PRECISION = "PaymentFragment.PRICE_PRECISION";
    public static final String VAT_CALC_MODE = "PaymentFragment.VAT_CALC_MODE";
    public static final String SUMM_EDIT = "PaymentFragment.SUMM_EDIT";
    public static final String READ_ONLY = "PaymentFragment.READ_ONLY";
    public static final String AMOUNT_TO_PAY = "PaymentFragment.AMOUNT_TO_PAY";
    public static final String PAYMENT_ITEMS = "PaymentFragment.PAYMENT_ITEMS";
    public static final String P_COMP_ID = "PaymentFragment.P_COMP_ID";
    public static final String INVOICE_NO = "PaymentFragment.INVOICE_NO";
    public static final String IS_ALLOWED_TO_TAKE_PAYMENT = "PaymentFragment.IS_ALLOWED_TO_TAKE_PAYMENT";
    /**
     * Keys for onSaveInstanceState and onActivityCreated, plus the tags that mark which spinner
     * raised onItemSelected.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";
    private static final String DATE_TEXT_FORMAT = "dd.MM.yyyy";
    private static final String SAVE_STATE_DIALOG_MESSAGE = "dialog_message";
    private static final String SAVE_STATE_DATE_TIME = "date_time";
    private static final String SAVE_STATE_IS_PRINT_CHECK = "is_print_check";
    private static final String SAVE_STATE_UNSAFE_FLAG = "unsafe_flag";
    private static final String SAVE_STATE_WAS_CHECKED = "was_checked";
    private static final String SAVE_STATE_AMOUNT_ENTERED = "amount_entered";
    private static final String ACTIVITY_TYPE_TAG = "activity_type_tag";
    private static final String LEGAL_FACE_TAG = "legal_face_tag";
    private static final String SAVE_STATE_ACTIVITY_TYPE_POS = "activity_type_pos";
    private static final String SAVE_STATE_LEGAL_FACE_POS = "legal_face_pos";

    /**
     * Accepts a whole part of 0 or of 1 to 13 digits with no leading zero, then a dot and one or
     * two decimals. For example "12.50" and "0.5" match, while "012.5" and "12.505" do not. It is
     * installed as the amount field's input filter.
     */
    protected static final String SUM_FIELD_REGEX = "((0|([1-9](\\d{1,12})?))\\.\\d{1,2})";
    /**
     * Evaluates to "0.00": formatSumValue turns 0.0 into "0.0" and then pads it to two decimals.
     */
    protected static final String EMPTY_CASH = formatSumValue(0.00);
    /**
     * Sentinel for "no dialog pending" in mDialogMessageId. Every dialog handler puts this value
     * back when its dialog closes.
     */
    private static final int NO_ERROR_DIALOG_MESSAGE_ID = -1;

    /**
     * Request codes for startActivityForResult; onActivityResult branches on them.
     */
    public static final int REQUEST_PARTIAL_PAYMENT = 1;
    public static final int REQUEST_GROTEM_EXPRESS = 2;

    protected CheckBox mNoBinding;
    protected TextView mNoBindingLabel;
    protected EditText mPaymentAmount;
    private TextView mTVPaymentCurrency;
    private CashRegister mCR;

    protected Spinner mActivityTypesSpinner;
    protected Spinner mLegalFaceSpinner;
    private View mLegalFaceLayout;
    protected TextView mPaymentNumber;
    protected TextView mPaymentSum;
    protected TextView mPaymentTodaySum;
    protected LinearLayout mPaymentNumberHolder;
    protected TextView mPaymentDate;
    protected EditText mPaymentReason;
    private View mSaveButton;
    private View mSaveAndPrintButton;

    /**
     * finalSave, PrintTask and the external-app result all save this object. Nothing in this class
     * assigns it, so it must be set before the first save.
     */
    protected Payment mPayment;

    /**
     * Chosen payment date. It starts as the current moment and is capped by mMaxDate whenever the
     * user picks a date.
     */
    protected Calendar mDateTime;
    /**
     * Taken in onCreate, so updateDate never lets the payment date be later than the moment the
     * screen was created.
     */
    private Calendar mMaxDate;

    protected String mDebt_Id;
    protected String mPCompId;
    protected long mOrderNo;

    /**
     * Id of the chosen activity type. When mActTypeRequired is set, canSave refuses an empty
     * value.
     */
    protected String mActivityType;

    protected String mInvoiceNo;

    protected boolean mIsAllowedToTakePayment;

    protected String mPaymentId;
    private String mFragmentClassName;

    /**
     * Kept apart from the spinner because it is saved in onSaveInstanceState before the
     * legal-entity spinner may have an adapter. initLegalFaceSpinner applies it when the spinner
     * is built.
     */
    private int mLegalFaceSelectedPosition;

    private DatePickerDialog mDatePickerDialog;
    private DateTimeDialog mDateTimeDialog;
    private SimpleLegalFacesSpinnerAdapter mLegalFacesSpinnerAdapter;

    /**
     * Amount text parsed when the state was saved; only the restore path in onActivityCreated sets
     * it here.
     */
    protected double mAmountEntered;

    /**
     * String resource id of the dialog now shown, or the sentinel. onActivityCreated uses it to
     * show the same dialog again after recreation.
     */
    protected int mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
    protected boolean mWasChecked = false;
    /**
     * finalSave branches on this: false saves directly, true goes through receipt printing.
     */
    protected boolean mIsPrintCheck = false;
    /**
     * Tells the confirm dialog's OK button to open the unsafe-precision warning instead of saving.
     */
    protected boolean mUnsafeFlag;
    protected boolean mActTypeRequired;
    /**
     * When true, updateButtonState keeps the save-and-print button disabled.
     */
    protected boolean mHasUnboundPayment = false;

    protected boolean mReadOnly;
    protected boolean mSummEdit;
    protected long mOutletId;
    protected String mInvoiceId;
    /**
     * confirmationSave treats any value other than 2 as an unsafe precision for a bound payment.
     */
    protected int mPricePrecision;
    protected int mVatCalcMode;
    /**
     * Amount to be paid
     */
    protected double mAmountToPay;

    /**
     * Read once when the fragment is constructed. When false, the save-and-print button is hidden
     * in both onResume and enableButtons.
     */
    public boolean mAllowCashRegister = UserPrefs.getObj().ALLOW_C_REGISTER.get();

    /**
     * Creates both calendars from the same moment and reads the classification-required
     * preference. onActivityCreated relies on that preference when it picks the default activity
     * type.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        com.solroren.sw.corelib.logging.Logger.log(Event.OLInfoPayment, Activity.Create);
        mDateTime = Calendar.getInstance();
        mMaxDate = Calendar.getInstance();
        mActTypeRequired = UserPrefs.getObj().PAYMENT_CLASSIFICATION_REQUIRED_PAR.get();
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
    }

    @Override
    public void onStart() {
        super.onStart();
        com.solroren.sw.corelib.logging.Logger.log(Event.OLInfoPayment, Activity.Open);
    }

    /**
     * Inflates without attaching and then adds the root to layoutContent itself. The whole bind
     * row is made clickable, so a tap anywhere on it toggles the checkbox through onClick.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout layoutContent, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.frg_payment, layoutContent, false);

        mPaymentNumberHolder = (LinearLayout) root.findViewById(R.id.frg_payment_number_holder);
        mPaymentNumber = (TextView) root.findViewById(R.id.frg_payment_number);
        mPaymentSum = (TextView) root.findViewById(R.id.frg_payment_sum);
        mPaymentTodaySum = (TextView) root.findViewById(R.id.frg_payment_today_payment_sum);
        mPaymentDate = (TextView) root.findViewById(R.id.frg_payment_date_btn);
        mTVPaymentCurrency = (TextView) root.findViewById(R.id.tv_frg_payment_currency);
        mPaymentAmount = (EditText) root.findViewById(R.id.frg_payment_amount);
        mPaymentReason = (EditText) root.findViewById(R.id.frg_payment_reason);
        mNoBinding = (CheckBox) root.findViewById(R.id.frg_payment_is_bind);
        mNoBindingLabel = (TextView) root.findViewById(R.id.frg_payment_is_bind_label);
        mSaveButton = root.findViewById(R.id.act_payment_button_pay);
        mSaveAndPrintButton = root.findViewById(R.id.act_payment_button_pay_and_print);
        mActivityTypesSpinner = (Spinner) root.findViewById(R.id.frg_payment_activity_types);
        mLegalFaceLayout = root.findViewById(R.id.frg_payment_activity_legal_face_layout);
        mLegalFaceSpinner = (Spinner) root.findViewById(R.id.frg_payment_activity_legal_face);

        View isBindLayout = root.findViewById(R.id.frg_payment_is_bind_layout);
        isBindLayout.setOnClickListener(this);

        TextView tvPaymentAmountLabel = (TextView) root.findViewById(R.id.frg_payment_amount_label);
        tvPaymentAmountLabel.setText(R.string.label_cash_payment_cash);

        layoutContent.addView(root);
    }

    /**
     * The amount is stored as a parsed double, with empty text stored as 0. The activity type is
     * saved as the spinner's position, but the legal entity is saved from the field.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        DataRetainer.retain(this, outState);

        outState.putInt(SAVE_STATE_DIALOG_MESSAGE, mDialogMessageId);
        outState.putLong(SAVE_STATE_DATE_TIME, mDateTime.getTimeInMillis());
        outState.putDouble(SAVE_STATE_AMOUNT_ENTERED,
                mPaymentAmount.getText().toString().equals("") ? 0 : Double.parseDouble(mPaymentAmount.getText().toString()));
        outState.putBoolean(SAVE_STATE_IS_PRINT_CHECK, mIsPrintCheck);
        outState.putBoolean(SAVE_STATE_UNSAFE_FLAG, mUnsafeFlag);
        outState.putBoolean(SAVE_STATE_WAS_CHECKED, mWasChecked);
        outState.putInt(SAVE_STATE_ACTIVITY_TYPE_POS, mActivityTypesSpinner.getSelectedItemPosition());
        outState.putInt(SAVE_STATE_LEGAL_FACE_POS, mLegalFaceSelectedPosition);

        super.onSaveInstanceState(outState);

    }

    /**
     * Order matters here. mActivityType gets its default before initPaymentFragment runs, and
     * mAmountToPay is read only after that call, so the subclass must set it there. The
     * amount-field listener is added after the initial setText, so the first evaluation comes from
     * the explicit updateButtonState call.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mFragmentToolbar.setTitle(R.string.label_cash_payment);

        // The extras are used without a null check, so the host activity must always start this
        // screen with them.
        Bundle extra = this.getActivity().getIntent().getExtras();
        mPaymentId = extra.getString(PAYMENT_ID);
        mReadOnly = extra.getBoolean(READ_ONLY, false);
        mSummEdit = extra.getBoolean(SUMM_EDIT, false);
        mOutletId = extra.getLong(OUTLET_ID, -1);
        mInvoiceId = extra.getString(INVOICE_ID);
        mOrderNo = extra.getLong(ORDER_NO, -1);
        mPricePrecision = extra.getInt(PRICE_PRECISION, 0);
        mVatCalcMode = extra.getInt(VAT_CALC_MODE, 0);
        mInvoiceNo = extra.getString(INVOICE_NO);
        mIsAllowedToTakePayment = extra.getBoolean(IS_ALLOWED_TO_TAKE_PAYMENT);
        mFragmentClassName = extra.getString("PaymentActivity.FRAGMENT_CLASS_NAME");

        mSaveButton.setOnClickListener(this);
        mSaveAndPrintButton.setOnClickListener(this);
        mNoBinding.setOnCheckedChangeListener(this);
        mPaymentDate.setOnClickListener(this);
        mTVPaymentCurrency.setOnClickListener(this);
        // Set before any spinner setup, so initLegalFaceSpinner restores this position if the
        // checkbox is ticked during setup.
        mLegalFaceSelectedPosition = savedInstanceState != null ? savedInstanceState.getInt(SAVE_STATE_LEGAL_FACE_POS) : 0;

        SimpleTypesSpinnerAdapter allActivityTypesSpinnerAdapter = new SimpleTypesSpinnerAdapter(getActivity(),
                DbPayments.getActivityTypes());
        mActivityTypesSpinner.setAdapter(allActivityTypesSpinnerAdapter);

        // With classification required and exactly two activity types, the second one is
        // preselected; in every other case the first one is. For example, with required set and
        // the list [A, B], mActivityType becomes B's id.
        mActivityType = (mActTypeRequired && allActivityTypesSpinnerAdapter.getCount() == 2)
                ? allActivityTypesSpinnerAdapter.getItem(1).mId : allActivityTypesSpinnerAdapter.getItem(0).mId;

        //init Payment fragment
        initPaymentFragment();

        // After recreation the saved spinner position is used as is. Otherwise the position is
        // looked up from mActivityType, and onItemSelected then writes the selected id back.
        int idFromSavedInstance = savedInstanceState != null ? savedInstanceState.getInt(SAVE_STATE_ACTIVITY_TYPE_POS) :
                allActivityTypesSpinnerAdapter.getItemPositionByID(mActivityType);

        mActivityTypesSpinner.setTag(ACTIVITY_TYPE_TAG);
        mActivityTypesSpinner.setOnItemSelectedListener(this);
        mActivityTypesSpinner.setSelection(idFromSavedInstance);

        // Nothing to pay means the payment starts unbound. Because the checkbox listener is
        // already set, this call runs onCheckedChanged, which resolves the legal entity.
        if (mAmountToPay <= 0) {
            mNoBinding.setChecked(true);
        }

        // The regex filter and the decimal keyboard restrict input. The field starts with the
        // amount to pay in two-decimal form, and the cursor is placed at its end.
        mPaymentAmount.setFilters(new InputFilter[]{new PartialRegexInputFilter(SUM_FIELD_REGEX)});
        mPaymentAmount.setInputType(InputType.TYPE_CLASS_NUMBER + InputType.TYPE_NUMBER_FLAG_DECIMAL);
        mPaymentAmount.setText(formatSumValue(mAmountToPay));
        mPaymentAmount.setSelection(mPaymentAmount.getText().length());
        updateButtonState(mAmountToPay > 0);
        mPaymentAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Re-evaluated after every edit, so an empty, unparseable or zero amount disables
                // both buttons at once.
                updateButtonState(sumIsValid(s));
            }
        });

        // Runs after initPaymentFragment and the spinner setup, so the restored values replace
        // whatever those steps set.
        if (savedInstanceState != null) {
            DataRetainer.restore(this, savedInstanceState, null);
            mIsPrintCheck = savedInstanceState.getBoolean(SAVE_STATE_IS_PRINT_CHECK);
            mAmountEntered = savedInstanceState.getDouble(SAVE_STATE_AMOUNT_ENTERED);
            mWasChecked = savedInstanceState.getBoolean(SAVE_STATE_WAS_CHECKED);
            Fragment dialogFragment = getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
            // The date picker fragment survives recreation, but it must be pointed at this new
            // instance so that later picks update mDateTime here.
            if (dialogFragment != null)
                ((DatePickerDialog) dialogFragment).setOnDateSetListener(this);
            long dateTimeFromSaveInstance = savedInstanceState.getLong(SAVE_STATE_DATE_TIME);
            if (dateTimeFromSaveInstance != mDateTime.getTimeInMillis()) {
                mDateTime.setTimeInMillis(dateTimeFromSaveInstance);
            }
            // Shows the dialog that was open at save time again. Any id other than the three
            // confirm and warning messages is taken as a cash-register error message id.
            int tmpDialogMessageId = savedInstanceState.getInt(SAVE_STATE_DIALOG_MESSAGE);
            if (tmpDialogMessageId != NO_ERROR_DIALOG_MESSAGE_ID) {
                switch (tmpDialogMessageId) {
                    case R.string.msg_payment_confirm:
                        showConfirmDialog(savedInstanceState.getBoolean(SAVE_STATE_UNSAFE_FLAG));
                        break;
                    case R.string.msg_payment_unsafe_price_precision:
                        showUnsafeConfirmDialog();
                        break;
                    case R.string.msg_payment_too_much_payment:
                        showWarnTooMuchPayment();
                        break;
                    default:
                        showCashRegisterErrorDialog(tmpDialogMessageId);
                        break;
                }
            }
        }

        // Lower-cases the currency name and drops one trailing dot, so "Rub." is shown as "rub".
        String currency = DbCountryInfo.getCurrencyName().toLowerCase();
        currency = currency.endsWith(".") ? currency.substring(0, currency.length() - 1) : currency;
        mTVPaymentCurrency.setText(currency);

        mPaymentDate.setText(getStringWithDateFormat(mDateTime));
    }

    /**
     * Runs on every resume, so it can replace the visibility set by enableButtons. With the base
     * isPrintAllow value of -1, plain save is shown unless read-only and save-and-print is hidden.
     * A value of 1 hides plain save; save-and-print shows only for 0 or 1 with no read-only mode
     * and the cash register allowed.
     */
    @Override
    public void onResume() {
        super.onResume();
        int value = isPrintAllow();
        boolean isReadOnly = isReadOnly();
        mSaveButton.setVisibility(value == 1
                || isReadOnly ? View.GONE : View.VISIBLE);
        mSaveAndPrintButton.setVisibility(value != 1 && value != 0
                || isReadOnly
                || value == -1 || !mAllowCashRegister ? View.GONE : View.VISIBLE);
    }

    /**
     * The save-and-print button is enabled and visible only when the sum is valid, printing is
     * permitted and the cash register is allowed. Otherwise it is removed from the layout, not
     * just disabled.
     */
    public void enableButtons(boolean enable, boolean isPrintAllow) {
        mSaveButton.setEnabled(enable);
        mSaveAndPrintButton.setEnabled(enable && isPrintAllow);
        mSaveAndPrintButton.setVisibility(enable && isPrintAllow && mAllowCashRegister ? View.VISIBLE : View.GONE);
    }

    /**
     * A successful partial payment replaces the amount with the stored partial amount and restarts
     * confirmation. For the external fiscal app, OK saves the payment in a transaction and closes
     * the screen; any other result only shows a toast, and nothing is saved.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOG.debug("Partial payment result: " + (resultCode == android.app.Activity.RESULT_OK ? "OK" : "CANCELED"));

        if (requestCode == REQUEST_PARTIAL_PAYMENT && resultCode == android.app.Activity.RESULT_OK) {
            mPaymentAmount.setText(formatSumValue(DbPartialPayment.getPartialAmount()));
            confirmationSave();
        }
        if (requestCode == REQUEST_GROTEM_EXPRESS) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                MainDbProvider.runInTransaction(() -> mPayment.save());
                getActivity().setResult(android.app.Activity.RESULT_OK);
                getActivity().finish();
            } else {
                Toast.makeText(getActivity(),
                        R.string.msg_cash_register_print_error,
                        Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    /**
     * Both save buttons check canSave first. The only difference between them is the flag passed
     * to the subclass's performSave.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.act_payment_button_pay:
                LOG.debug("Perform payment");
                if (canSave())
                    performSave(false);
                break;
            case R.id.act_payment_button_pay_and_print:
                LOG.debug("Perform payment and print check");
                if (canSave())
                    performSave(true);
                break;
            case R.id.frg_payment_date_btn:
                changeDate();
                break;
            case R.id.frg_payment_is_bind_layout:
                if (mNoBinding.isEnabled()) {
                    mNoBinding.setChecked(!mNoBinding.isChecked());
                }
                break;
            case R.id.tv_frg_payment_currency:
                // A tap on the currency label sets the window's soft-input mode so the keyboard
                // stays visible.
                Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                break;
            default:
                LOG.warn("Wrong payment action");
        }
    }

    /**
     * abstract method for performing Payment saving and payment printing
     */
    public abstract void performSave(boolean isPrintCheck);

    /**
     * A bound payment whose price precision is not 2 needs a second warning. For example,
     * precision 3 with binding gives confirm followed by the unsafe warning, while precision 3
     * without binding gives a single confirm.
     */
    protected void confirmationSave() {
        if (mPricePrecision == 2 || !isPaymentBinding()) {
            showConfirmDialog(false);
        } else {
            showConfirmDialog(true);
        }
    }

    /**
     * Opens the external fiscal app through a custom-scheme URI with the JSON in the json
     * parameter, limited to one package. If that app is missing, only a toast appears: no
     * transaction was opened, and the payment stays unsaved.
     */
    protected void grotemPay() {
        Uri uri = Uri.parse("grotem://fiscal?json=" + Uri.encode(getJsonFor1Bit()));
        Intent grotemIntent = new Intent(Intent.ACTION_VIEW, uri);
        grotemIntent.setPackage("com.grotem.express");
        try {
            startActivityForResult(grotemIntent, REQUEST_GROTEM_EXPRESS);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(),
                    getString(R.string.grotem_express_not_installed),
                    Toast.LENGTH_SHORT)
                    .show();
        }
    }

    /**
     * Builds one nomenclature entry and one matching payment entry for each product with a
     * non-zero quantity; both use the same sum, quantity times price. For example, 2 at 15.5 gives
     * sum 31.0 in both arrays. A VAT id of 0 shows a toast, but the item is still sent. On a
     * JSONException whatever has been built so far is returned.
     */
    private String getJsonFor1Bit() {
        List<PrintModel> list = DbUnit.getProdToPrint(mPayment.getPaymentType());
        JSONObject rootObject = new JSONObject();
        JSONArray nomenclatureArray = new JSONArray();
        JSONArray paymentArray = new JSONArray();
        try {
            for (int i = 0; i < list.size(); i++) {
                PrintModel printModel = list.get(i);
                if (printModel.prodQty != 0) {
                    JSONObject innerObject = new JSONObject();
                    innerObject.put("name", printModel.prodName);
                    innerObject.put("quantity", printModel.prodQty);
                    innerObject.put("sum", printModel.prodQty * printModel.prodPrice);
                    innerObject.put("isServices", false);
                    innerObject.put("price", printModel.prodPrice);
                    // The VAT rate is cut to an int before the lookup, so any fractional part of
                    // the rate is dropped.
                    int vatId = VATRate.getVATIdByVATRate((int) printModel.vat);
                    if (vatId == 0) {
                        Toast.makeText(getActivity(),
                                R.string.wrong_vat,
                                Toast.LENGTH_SHORT)
                                .show();
                    }
                    innerObject.put("VAT", vatId);
                    nomenclatureArray.put(innerObject);
                    JSONObject paymentObject = new JSONObject();
                    paymentObject.put("paymentType", 0);
                    paymentObject.put("paymentSum", printModel.prodQty * printModel.prodPrice);
                    paymentArray.put(paymentObject);
                }
            }
            rootObject.put("nomenclature", nomenclatureArray);
            rootObject.put("payment", paymentArray);
            rootObject.put("cashierName", DBUtils.getMerchName());
            rootObject.put("extra", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return rootObject.toString();
    }

    /**
     * When a required activity type is missing, focus moves to the label and an error is shown on
     * it. After 3 seconds the error and the touch focusability are removed again, and the save
     * does not go ahead.
     */
    protected boolean canSave() {
        if (mActTypeRequired && TextUtils.isEmpty(mActivityType)) {
            final TextView label = (TextView) getView().findViewById(R.id.frg_payment_activity_types_label);
            label.setFocusableInTouchMode(true);
            label.requestFocus();
            label.setError(getString(R.string.label_required_field));
            new Handler().postDelayed(() -> {
                label.setError(null);
                label.setFocusableInTouchMode(false);
            }, 3000);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Printing is permitted only for a bound payment (no unbound payment flagged and the checkbox
     * unchecked) and when isPrintAllow is not -1.
     */
    protected void updateButtonState(boolean hasValidSum) {
        enableButtons(hasValidSum, !mHasUnboundPayment && !mNoBinding.isChecked() && isPrintAllow() != -1);
    }

    /**
     * Clamps the date to mMaxDate before showing it. Both date callbacks call this after they
     * merge the picked day.
     */
    private void updateDate() {
        if (mDateTime.after(mMaxDate)) {
            mDateTime.setTimeInMillis(mMaxDate.getTimeInMillis());
        }
        mPaymentDate.setText(getStringWithDateFormat(mDateTime));
    }

    /**
     * Valid means non-empty, parseable and not zero. "0.00" gives false, and a lone "." throws
     * inside valueOf and also gives false.
     */
    private boolean sumIsValid(CharSequence sum) {
        boolean hasValidSum;
        try {
            hasValidSum = !TextUtils.isEmpty(sum) && Double.valueOf(sum.toString()) != 0d;
        } catch (NumberFormatException e) {
            hasValidSum = false;
        }
        return hasValidSum;
    }

    /**
     * A checked box means an unbound payment. With the per-outlet debt preference on, an outlet
     * with exactly one legal entity uses it directly; otherwise the spinner is shown and its
     * selection sets mPCompId. With the preference off, the outlet's parent company is used.
     * Unchecking calls the initParentCompany hook. mWasChecked is never reset here once set.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (b) {
            getView().findViewById(R.id.frg_payment_is_bind_label).setEnabled(false);

            mWasChecked = true;
            if (Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get()) {

                if (DbDebts.getPcompQuantity(mOutletId) == 1) {
                    // if have one legal face set it
                    mPCompId = DbDebts.getFirstPcomp(mOutletId);
                } else {
                    // if have more than one legal face initialize spinner
                    initLegalFaceSpinner();
                    mLegalFaceLayout.setVisibility(View.VISIBLE);
                }

            } else {
                // set legal face by outlet's parent company
                mPCompId = DbDebts.getOutletParentCompany(mOutletId);
                mLegalFaceLayout.setVisibility(View.GONE);
            }
        } else {
            initParentCompany();
            mLegalFaceLayout.setVisibility(View.GONE);
        }

        // These fields only describe a bound payment, so they are greyed out while the payment is
        // unbound.
        mPaymentNumber.setEnabled(!b);
        mPaymentSum.setEnabled(!b);
        mPaymentTodaySum.setEnabled(!b);
        mNoBindingLabel.setEnabled(mAmountToPay > 0);
    }

    /**
     * Called once per onActivityCreated, after the default activity type is chosen and before
     * mAmountToPay is read to set up the amount field.
     */
    protected abstract void initPaymentFragment();

    /**
     * Empty hook, called when the payment is bound again.
     */
    protected void initParentCompany() {
    }

    /**
     * The dialog cannot be cancelled by tapping outside it, so it ends only through a button. Each
     * button resets mDialogMessageId, which stops a finished dialog from reappearing after
     * recreation. mUnsafeFlag is kept in a field so that a recreated dialog behaves like the
     * original.
     */
    protected void showConfirmDialog(boolean isUnsafePricePrecision) {
        hideSoftKeyBoard();
        mUnsafeFlag = isUnsafePricePrecision;
        final AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        mDialogMessageId = R.string.msg_payment_confirm;
        ad.setMessage(R.string.msg_payment_confirm);
        ad.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
            if (mUnsafeFlag) {
                showUnsafeConfirmDialog();
                mUnsafeFlag = false;
            } else {
                finalSave();
            }
        });
        ad.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        ad.setOnDismissListener(dialog -> hideSoftKeyBoard());
        ad.setCancelable(false);
        ad.show();
    }

    /**
     * Builds the adapter only on the first call, so ticking the box again keeps the list and the
     * selection. setSelection restores the saved position, and onItemSelected, identified by the
     * tag, then sets mPCompId.
     */
    private void initLegalFaceSpinner() {
        if (mLegalFacesSpinnerAdapter == null) {
            mLegalFacesSpinnerAdapter = new SimpleLegalFacesSpinnerAdapter(getActivity(),
                    DbDebts.getLegalFace(mOutletId));
            mLegalFaceSpinner.setAdapter(mLegalFacesSpinnerAdapter);
            mLegalFaceSpinner.setTag(LEGAL_FACE_TAG);
            mLegalFaceSpinner.setOnItemSelectedListener(this);
            mLegalFaceSpinner.setSelection(mLegalFaceSelectedPosition);
        }
    }

    /**
     * Second step for bound payments with an unsafe precision. OK saves through finalSave; cancel
     * drops the save.
     */
    protected void showUnsafeConfirmDialog() {
        hideSoftKeyBoard();
        final AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        mDialogMessageId = R.string.msg_payment_unsafe_price_precision;
        ad.setMessage(R.string.msg_payment_unsafe_price_precision);
        ad.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
            finalSave();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        ad.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        ad.setCancelable(false);
        ad.show();
    }

    /**
     * Offers only a cancel button, so this warning never leads to a save.
     */
    protected void showWarnTooMuchPayment() {
        hideSoftKeyBoard();
        final AlertDialog.Builder ad = new AlertDialog.Builder(getActivity());
        mDialogMessageId = R.string.msg_payment_too_much_payment;
        ad.setMessage(R.string.msg_payment_too_much_payment);
        ad.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        ad.setCancelable(false);
        ad.show();
    }

    /**
     * The activity's OK result reaches onActivityResult, which fills in the partial amount and
     * restarts confirmation.
     */
    protected void startPartialPayment() {
        LOG.debug("Partial payment");
        Intent partialPaymentActivity = new Intent(getActivity(), PartialPaymentActivity.class);
        startActivityForResult(partialPaymentActivity, REQUEST_PARTIAL_PAYMENT);
    }

    protected boolean isPaymentBinding() {
        return !mNoBinding.isChecked();
    }

    /**
     * The English locale always gives a dot as the decimal separator, matching SUM_FIELD_REGEX;
     * for example "12.5" becomes "12.50". Text that is not a number throws NumberFormatException.
     */
    protected static String formatSumValue(String sum) {
        return String.format(Locale.ENGLISH, "%.2f", Double.parseDouble(sum));
    }

    /**
     * Goes through String.valueOf, so 7.0 becomes "7.0" and then "7.00".
     */
    protected static String formatSumValue(double sum) {
        return formatSumValue(String.valueOf(sum));
    }

    /**
     * Does nothing when the amount field is empty. Printing through the cash register opens a
     * transaction here and leaves it open while PrintTask runs. printComplete or the three-button
     * dialog must end it, and only the accept button marks it successful.
     */
    protected void finalSave() {
        com.solroren.sw.corelib.logging.Logger.log(Event.OLInfoPayment, Activity.Save);
        if (!TextUtils.isEmpty(mPaymentAmount.getText().toString())) {
            if (!mIsPrintCheck) {
                MainDbProvider.runInTransaction(() -> mPayment.save());
                getActivity().setResult(android.app.Activity.RESULT_OK);
                getActivity().finish();
            } else {
                if (SettingsDb.getPrint().getCashRegisterType() == DeviceType.GROTEM_MOBILE) {
                    grotemPay();
                } else {
                    MainDbProvider.beginTransaction();
                    mCR = new CashRegister();
                    new PrintTask().execute(mPayment);
                }
            }
        }
    }

    /**
     * save print payment as usual. If cash register can not print -
     * roll back transaction
     */
    protected void printComplete(boolean printed) {
        if (!printed) {
            MainDbProvider.endTransaction();
            showCashRegisterErrorDialog(mCR.getError().getErrorResourceMessage());
            mCR.disconnect();
            mCR = null;
        } else {
            showTheeButtonDialog();
        }
    }

    /**
     * Base value -1 hides and disables save-and-print. Subclasses can return 0 to show both
     * buttons or 1 to show only save-and-print, as applied in onResume.
     */
    public int isPrintAllow() {
        return -1;
    }

    public boolean isReadOnly() {
        return mReadOnly;
    }

    /**
     * Shown after every receipt line was sent. The first button cancels the receipt, rolls back
     * and closes the screen with RESULT_CANCELED. Retry cancels the receipt, rolls back, opens a
     * new transaction and reruns PrintTask on the same connected register. Accept closes the
     * fiscal receipt, commits and returns RESULT_OK.
     */
    private void showTheeButtonDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.msg_cash_register_check_print_confiration);
        builder.setPositiveButton(R.string.msg_cash_register_check_print_confiration_cancel,
                (dialog, which) -> {
                    dialog.dismiss();
                    mCR.cancelReceipt();
                    mCR.disconnect();
                    mCR = null;
                    MainDbProvider.endTransaction();
                    getActivity().setResult(android.app.Activity.RESULT_CANCELED);
                    getActivity().finish();
                });
        builder.setNegativeButton(R.string.c_msg_retry,
                (dialog, which) -> {
                    dialog.dismiss();
                    mCR.cancelReceipt();
                    MainDbProvider.endTransaction();
                    MainDbProvider.beginTransaction();
                    new PrintTask().execute(mPayment);
                });
        builder.setNeutralButton(R.string.msg_cash_register_check_print_confiration_accept,
                (dialog, which) -> {
                    dialog.dismiss();
                    mCR.closeFiscalReceipt();
                    mCR.disconnect();
                    mCR = null;
                    MainDbProvider.setTransactionSuccessful();
                    MainDbProvider.endTransaction();
                    getActivity().setResult(android.app.Activity.RESULT_OK);
                    getActivity().finish();
                });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Records the id so the error can be shown again after recreation. An id of 0 or the sentinel
     * shows only the title. The single cancel button clears the record.
     */
    private void showCashRegisterErrorDialog(int errorId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mDialogMessageId = errorId;
        if (errorId != NO_ERROR_DIALOG_MESSAGE_ID) {
            //update Error message
            if (errorId != 0) builder.setMessage(errorId);
        }
        builder.setTitle(R.string.msg_cash_register_print_error);
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> {
            dialog.dismiss();
            mDialogMessageId = NO_ERROR_DIALOG_MESSAGE_ID;
        });
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Day and month are padded to two digits and the year is four digits, separated by dots. A
     * fixed locale keeps the digits Western.
     */
    private String getStringWithDateFormat(Calendar calendar) {
        SimpleDateFormat res = new SimpleDateFormat(DATE_TEXT_FORMAT, Locale.ENGLISH);
        return res.format(calendar.getTime());
    }

    /**
     * When Commons.hasHoneycomb() is false, DateTimeDialog is used, and a second tap is ignored
     * while it is showing. Otherwise one DatePickerDialog instance is reused. Pending transactions
     * are run first so that isAdded sees a show still in the queue, which stops rapid taps from
     * adding the fragment twice.
     */
    private void changeDate() {
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) {
                return;
            }

            // Keeps the current time of day and replaces only year, month and day. normalize(true)
            // ignores the DST flag, and updateDate then clamps the result.
            mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime, date -> {
                Time time = new Time();
                time.set(mDateTime.getTimeInMillis());
                time.year = date.get(Calendar.YEAR);
                time.month = date.get(Calendar.MONTH);
                time.monthDay = date.get(Calendar.DAY_OF_MONTH);

                mDateTime.setTimeInMillis(time.normalize(true));
                updateDate();
            });
            mDateTimeDialog.show();
        } else {
            if (mDatePickerDialog == null) {
                mDatePickerDialog = DatePickerDialog.newInstance(mDateTime.get(Calendar.YEAR),
                        mDateTime.get(Calendar.MONTH),
                        mDateTime.get(Calendar.DAY_OF_MONTH));
                mDatePickerDialog.setOnDateSetListener(this);
            }

            mDatePickerDialog.setYearRange(1900, 2100);
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (!mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Final so that both picker paths share the same merge: the time of day is kept, only the date
     * fields change, and the result is clamped.
     */
    @Override
    public final void onDateSet(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth) {
        Time time = new Time();
        time.set(mDateTime.getTimeInMillis());
        time.year = year;
        time.month = monthOfYear;
        time.monthDay = dayOfMonth;

        mDateTime.setTimeInMillis(time.normalize(true));
        updateDate();

    }

    /**
     * Focus is cleared on both fields before the keyboard is hidden for each field's window.
     */
    protected void hideSoftKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mPaymentAmount.clearFocus();
        mPaymentReason.clearFocus();
        imm.hideSoftInputFromWindow(mPaymentAmount.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(mPaymentReason.getWindowToken(), 0);
    }

    /**
     * The tag shows which spinner fired. For the activity-type spinner the id is taken; otherwise
     * the legal entity id and its position are stored, and that position is what
     * onSaveInstanceState saves.
     */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getTag().equals(ACTIVITY_TYPE_TAG)) {
            mActivityType = ((SimpleTypesSpinnerAdapter) mActivityTypesSpinner.getAdapter()).getItem(position).mId;
        } else {
            mPCompId = ((SimpleLegalFacesSpinnerAdapter) mLegalFaceSpinner.getAdapter()).getItem(position).mPCompId;
            mLegalFaceSelectedPosition = position;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_cash_payment;
    }

    /**
     * The closed spinner shows the type name in a one-line layout. Dropdown rows are multi-line
     * with wrap-content height, so long names wrap instead of being clipped. Item ids are simply
     * positions.
     */
    public static class SimpleTypesSpinnerAdapter extends EntityListAdapter<ActivityTypeModel> {

        protected SimpleTypesSpinnerAdapter(Context context, List<ActivityTypeModel> collection) {
            super(context, collection);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        protected void bindView(View v, int position) {
            final TextView textView = (TextView) v;
            textView.setText(mCollection.get(position).mName);

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(mCollection.get(position).mName);
            textView.setSingleLine(false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(params);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null id maps to position 0. The search compares entries from position 1 on and returns
         * -1 when none of them matches.
         */
        public int getItemPositionByID(String id) {
            if (id == null) return 0;
            int idx = -1;
            for (int i = 1; i < mCollection.size(); i++) {
                if (mCollection.get(i).mId.equals(id)) {
                    idx = i;
                    break;
                }
            }
            return idx;
        }
    }

    /**
     * Built from a cursor row with the columns "ID" and "Name"; the spinner adapter shows mName.
     */
    public static class ActivityTypeModel {
        public String mId;
        public String mName;

        public ActivityTypeModel() {
        }

        public ActivityTypeModel(Cursor cursor) {
            this.mId = cursor.getString(cursor.getColumnIndex("ID"));
            this.mName = cursor.getString(cursor.getColumnIndex("Name"));
        }
    }

    /**
     * Same layout rules as the activity-type adapter, but it shows the legal entity name. The
     * address is loaded but not displayed.
     */
    public static class SimpleLegalFacesSpinnerAdapter extends EntityListAdapter<LegalFaceModel> {

        protected SimpleLegalFacesSpinnerAdapter(Context context, List<LegalFaceModel> collection) {
            super(context, collection);
        }

        @Override
        protected View newView(ViewGroup parent, int position) {
            return LayoutInflater.from(mContext).inflate(android.R.layout.simple_list_item_1, parent, false);
        }

        @Override
        protected void bindView(View v, int position) {
            final TextView textView = (TextView) v;
            textView.setText(mCollection.get(position).mLegalFaceName);

        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
            }

            final TextView textView = (TextView) convertView.findViewById(android.R.id.text1);
            textView.setText(mCollection.get(position).mLegalFaceName);
            textView.setSingleLine(false);
            ViewGroup.LayoutParams params = convertView.getLayoutParams();
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(params);
            return convertView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A null id maps to position 0. The search compares entries from position 1 on and returns
         * -1 when none of them matches.
         */
        public int getItemPositionByID(String id) {
            if (id == null) return 0;
            int idx = -1;
            for (int i = 1; i < mCollection.size(); i++) {
                if (mCollection.get(i).mPCompId.equals(id)) {
                    idx = i;
                    break;
                }
            }
            return idx;
        }
    }

    /**
     * Built from a cursor row with the columns "PComp_Id", "PComp_Name" and "PComp_addr".
     * onItemSelected reads mPCompId.
     */
    public static class LegalFaceModel {
        public String mPCompId;
        public String mLegalFaceName;
        public String mLegalFaceAddress;

        public LegalFaceModel(Cursor cursor) {
            this.mPCompId = cursor.getString(cursor.getColumnIndex("PComp_Id"));
            this.mLegalFaceName = cursor.getString(cursor.getColumnIndex("PComp_Name"));
            this.mLegalFaceAddress = cursor.getString(cursor.getColumnIndex("PComp_addr"));
        }
    }

    /**
     * Does the cash-register I/O off the UI thread. onPreExecute and onPostExecute run on the UI
     * thread, and the result goes to printComplete, which decides how the transaction opened in
     * finalSave ends.
     */
    class PrintTask extends AsyncTask<Object, Object, Boolean> {

        private TimeCounterProgressDialogFragmentExt mProgressDialog;

        /**
         * Each step runs only if the previous one succeeded: init if needed, connect if needed,
         * load the lines, save the payment, open the receipt, then send one sale per line. The
         * payment is saved before the register is asked to print, so a failure later in the task
         * still needs the rollback in printComplete.
         */
        @Override
        protected Boolean doInBackground(Object... params) {
            boolean result = true;
            if (!mCR.isInit()) {
                result = mCR.init();
            }
            if (result && !mCR.isConnected()) {
                result = mCR.connect();
            }
            if (result) {
                Payment p = (Payment) params[0];
                List<PrintModel> list = DbUnit.getProdToPrint(p.getPaymentType());
                p.save();
                // With no product lines, the result is false, so printComplete rolls back the save
                // and shows the error dialog.
                if (list.size() == 0) {
                    result = false;
                } else {
                    result = mCR.openFiscalReceipt();
                    if (result) {
                        final int size = list.size();
                        double offsetAmount = 0;
                        for (int i = 0; i < size; i++) {
                            final PrintModel model = list.get(i);
                            LOG.debug("prodId: " + model.productId
                                    + "; name: '" + model.prodName
                                    + "'; price: " + model.prodPrice
                                    + "; qty: " + model.prodQty);

                            // A line with zero VAT gets type 1 and any other VAT gets type 0. For
                            // example, vat 0.0 gives 1 and vat 20.0 gives 0.
                            int VatType = model.vat == 0.0 ? 1 : 0;

                            result = mCR.sale(model.productId,
                                    VatType,
                                    model.prodName,
                                    model.prodPrice,
                                    model.prodQty,
                                    0,
                                    0);

                            // Stops at the first line the register rejects, so the receipt stays
                            // open with only the earlier lines. printComplete then shows the
                            // error.
                            if (!result) {
                                LOG.warn("sale error: " + model.productId);
                                break;
                            }
                            // Discounts are added up only for the debug line below; they are not
                            // sent to the register.
                            offsetAmount += model.totalDiscAmount;
                        }
                        if (result) {
                            LOG.debug("Total discount: " + offsetAmount);
                            Math.abs(offsetAmount);
                        }
                    }
                }
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            mProgressDialog =
                    (TimeCounterProgressDialogFragmentExt) TimeCounterProgressDialogFragmentExt.execute(getActivity(),
                            R.string.msg_cash_register_waiting_progress,
                            1000);
        }

        /**
         * The progress dialog is closed before printComplete, so the error dialog or the
         * three-button dialog is not shown under it.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            if (mProgressDialog != null) {
                mProgressDialog.cancel();
                mProgressDialog = null;
            }
            printComplete(result);
        }

    }
}
