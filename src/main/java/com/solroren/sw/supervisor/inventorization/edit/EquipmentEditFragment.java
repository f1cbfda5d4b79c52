/*
 * Lets the user create or edit one equipment inventory record for a warehouse: type, model, brand
 * and technical condition from database-backed spinners, a serial number with suggestions,
 * production date, comment, QR scan code, photos and an appearance questionnaire. newInstance
 * packs the arguments, onCreate builds or restores the shared mModel, and onCreateView wires the
 * views. A type selection then rebuilds the models spinner, the serial suggestions and the
 * questionnaire, and a model selection loads the allowed serial lengths. Save checks required
 * fields, serial length and serial uniqueness in that order, writes the model to a temp table and
 * returns it to the host activity as its result.
 */
package com.solroren.sw.supervisor.inventorization.edit;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.outlet_inventorization.GeneratePhotoFileSufix;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireController;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireControllerDo;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireControllerXh;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * Fragment for Add or Edit equipment in inventorization screen
 */

public class EquipmentEditFragment extends ToolbarFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * Used only by checkSerialLength, to warn about length entries that do not parse as integers.
     */
    private static final Logger LOG = Logger.getLogger(EquipmentEditFragment.class);

    /**
     * Used both as a saved-state key and as an extra on the result Intent, so the caller can tell
     * whether the saved record is new.
     */
    public static final String BUNDLE_ISNEW_EQUIPMENT = "bundle_isnew_equipment";
    public static final String BUNDLE_IS_QR_SCANNED = "bundle_is_qr_scanned";
    public static final String BUNDLE_IS_REVIEW_MODE = "bundle_is_review_mode";
    /**
     * True when no model came in the arguments. When false, type, model and serial are locked, the
     * Scan item appears only if the record has no scan code, and the questionnaire is enabled only
     * for certain result values.
     */
    private boolean isNewEquipment;
    /**
     * Set to true when Save is pressed and cleared by the OK button of the error dialog. It is
     * saved so that onCreateView can show the same dialog again after the fragment is recreated.
     */
    private boolean mSaveButtonErrorFlag;
    /**
     * The record being edited. Listeners write comment and technical condition into it as they
     * change, Save writes the remaining fields, and it is parceled into saved state.
     */
    private InventorizationModel mModel;

    private Spinner mTypeSpinner;
    private Spinner mModelSpinner;
    private Spinner mBrandSpinner;
    private Spinner mTConditionSpinner;
    private AutoCompleteTextView mSerialNoEditText;
    private TextView mQrCodeText;
    private Button mDateButton;
    private MenuItem mMenuScan;

    private LinearLayout appearanceRootContainer;
    /**
     * Last validation message. onSaveInstanceState stores it together with mSaveButtonErrorFlag so
     * the dialog text survives recreation.
     */
    private StringBuilder mMessage;
    /**
     * Set only when a scan result is accepted. On save of an existing record it causes the scan
     * code to be written to the local pos table as well.
     */
    private boolean mIsQRscanned = false;
    /**
     * Production date shown on the date button. initTimePicker sets it up, the date dialogs change
     * it, and Save converts it to a Julian day in yearProduction.
     */
    private Calendar mDateTime;
    private DateTimeDialog mDateTimeDialog;        // date dialog for devices before Honeycomb
    private DatePickerDialog mDatePickerDialog;
    /**
     * Comma-separated list of allowed serial lengths for the selected model, for example "8, 10".
     * A null value means any length is accepted.
     */
    private String mAllowedSerialLengths;
    /**
     * Starts at 0, so the questionnaire is rebuilt only when the type spinner reports a position
     * other than the last one handled. An initial report of position 0 builds nothing.
     */
    private int mLastChosenTypePosition;
    /**
     * Appearance questionnaire for the selected type. It stays null until
     * initAdditionalQuestionsController runs, and a null controller passes validation.
     */
    private QuestionnaireController mController;
    private ArrayAdapter<String> adapterSerialNoList;
    /**
     * Backing list for the serial autocomplete. It is cleared and refilled by
     * initSerialNoAutoFillView and handed to a new adapter each time.
     */
    private List<String> mSerialNoList = new ArrayList<>();

    /**
     * Saved-state keys. BUNDLE_SELECTED_GROUP_ID holds the selected type id, which
     * initModelsSpinner uses to detect a changed type after recreation.
     * BUNDLE_TYPE_SELECTED_POSITION holds the model spinner position.
     */
    private static final String BUNDLE_SELECTED_GROUP_ID = "selected_group_id";
    private static final String BUNDLE_TYPE_SELECTED_POSITION = "type_selected_position";
    private static final String BUNDLE_BRAND_SELECTED_POSITION = "brand_selected_position";
    private static final String BUNDLE_ERROR_MESSAGE = "error_message";
    private static final String BUNDLE_IS_SAVE_BUTTON_PRESSED = "is_save_button_pressed";
    private static final String BUNDLE_ISSUE_DATE = "issue_date";
    private static final String BUNDLE_SERIAL_NUMBER = "serial_number";
    private static final String BUNDLE_TCONDITION_SELECTED_POSITION =
            "tcondition_selected_position";

    /**
     * Looked up in onCreate from the model's warehouse id. It is combined with the serial text to
     * build the photo file suffix.
     */
    private String mWarehousExternalCode = "";

    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * Request code for the camera permission request. The scanner itself is started with request
     * code 0, which onActivityResult checks.
     */
    private static final int CODE_PERMISSION_CAMERA = 1003;

    /**
     * Created on the first type selection and then reused. Later type changes call update on it
     * instead of creating a new one.
     */
    private DbInventorization.DbSpinners.ModelsSqlCmd modelsSqlCmd;
    private boolean mIsReviewMode = false;

    /**
     * A null model means a new record is to be created. qrCode is read only for new records, as
     * their initial scan code. warehouseId is applied to both new and existing records.
     */
    public static EquipmentEditFragment newInstance(
            InventorizationModel model,
            String qrCode,
            String warehouseId,
            boolean isReviewMode) {
        EquipmentEditFragment fragment = new EquipmentEditFragment();
        Bundle args = new Bundle();
        args.putParcelable("key_model", model);
        args.putString("key_model_qr_code", qrCode);
        args.putString("key_warehouse_id", warehouseId);
        args.putBoolean("key_review_mode", isReviewMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;

        // A fresh start reads the arguments. A recreation takes everything from saved state,
        // including the parceled model, so the warehouse id then comes from the model rather than
        // from the arguments.
        if (savedInstanceState == null) {
            mModel = getArguments().getParcelable("key_model");
            mIsReviewMode = getArguments().getBoolean("key_review_mode");
            isNewEquipment = mModel == null;
            if (isNewEquipment) {
                initNewEquipmentFields();
            } else {
                // An existing record gets its warehouse id from the arguments and its inventory
                // period from the database, and its result is set to 1.
                mModel.posWarehouseId = getArguments().getString("key_warehouse_id");
                mModel.invPeriodId = DbInventorization.getCurrentInvPeriodId(mModel.posWarehouseId);
                mModel.result = (short) 1;
            }
            // Every record gets an invId before any view exists, because photos are attached by
            // that id and the photo-obligation check looks them up by it.
            if (mModel.invId == null) {
                mModel.invId = Commons.makeNewGuidForDB();
            }
            Log.d("INV", "warehouseID init not new = " + mModel.posWarehouseId);
        } else {
            isNewEquipment = savedInstanceState.getBoolean(BUNDLE_ISNEW_EQUIPMENT);
            mModel = savedInstanceState.getParcelable("key_model");
            mIsQRscanned = savedInstanceState.getBoolean(BUNDLE_IS_QR_SCANNED, false);
            mIsReviewMode = savedInstanceState.getBoolean(BUNDLE_IS_REVIEW_MODE, false);
        }

        // Both branches above leave mModel non-null with posWarehouseId set, and this lookup
        // depends on that.
        mWarehousExternalCode = DbInventorization.getWarehouseExternalCode(mModel.posWarehouseId);
        com.solroren.sw.corelib.logging.Logger.log(Event.InventorizationWarehouseEdit, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        com.solroren.sw.corelib.logging.Logger.log(Event.InventorizationWarehouseEdit, Activity.Open);
    }

    /**
     * Builds a blank record with result 3 and mAbsentReason -1. The scanned code from the
     * arguments is copied into both scan-code fields, and invPeriodId falls back to "-1" when the
     * database has no current period.
     */
    private void initNewEquipmentFields() {
        mModel = new InventorizationModel();
        mModel.invId = Commons.makeNewGuidForDB();
        mModel.posId = null;
        mModel.mAbsentReason = -1;
        mModel.result = (short) 3;
        mModel.scanCode = getArguments().getString("key_model_qr_code");
        mModel.posScanCode = getArguments().getString("key_model_qr_code");
        mModel.posWarehouseId = getArguments().getString("key_warehouse_id");
        Log.d("INV", "warehouseID init new = " + mModel.posWarehouseId);
        mModel.invPeriodId = DbInventorization.getCurrentInvPeriodId(mModel.posWarehouseId);
        mModel.orgStructureId = DbInventorization.getCurrentOrgStructureId();
        mModel.invPeriodId = mModel.invPeriodId != null ? mModel.invPeriodId : "-1";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the activity's action bar so that only the fragment's own toolbar, with the title
        // set below, is shown.
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        // The record's pos name becomes the title, or the generic new-pos label when the name is
        // null.
        mFragmentToolbar.setTitle(mModel.posName != null ?
                mModel.posName : getString(R.string.label_pos_inventory_new_pos));
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateToolbarMenu(menu, menuInflater);
        // The Scan item is added only when the record has no scan code yet or is new. Save is
        // added in every case.
        if (TextUtils.isEmpty(mModel.posScanCode) || isNewEquipment) {
            mMenuScan = menu.add(0,
                    R.id.item_inventorization_mk_row_qr_code,
                    0,
                    R.string.label_mk_pos_qr_code_hint).setIcon(R.drawable.ic_qr);
            MenuItemCompat.setShowAsAction(mMenuScan, 10);
        }
        MenuItem menuItemSave = menu.add(0,
                R.id.inventorization_menu_action_bar_save,
                0,
                R.string.label_pos_save).setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(menuItemSave, 10);
    }

    /**
     * Request code 0 comes from the scanner started by the Scan item or by the permission
     * callback. A scanned code is accepted only if it is not already known for this warehouse.
     * Otherwise a toast is shown and the model stays unchanged. A cancelled scan is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 0) {
            if (resultCode == getActivity().RESULT_OK) {
                String contents = data.getStringExtra("SCAN_RESULT");
                if (!DbInventorization.isScanCodeFound(contents, mModel.posWarehouseId)) {
                    mModel.scanCode = contents;
                    mModel.posScanCode = contents;
                    mIsQRscanned = true;
                    mQrCodeText.setText(mModel.posScanCode == null ? "" : mModel.posScanCode);
                } else {
                    Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout rootView, Bundle savedInstanceState) {
        super.onCreateView(inflater, rootView, savedInstanceState);

        // Inflated without a parent and attached to rootView only at the end of this method, after
        // every listener and adapter is in place.
        final View view = inflater.inflate(R.layout.frg_mk_dialog_edit_equipment, null);
        // The id is set here because the camera permission snackbar is anchored to this view by id
        // in onMenuItemClick.
        view.setId(R.id.frg_equipment_edit);

        mTypeSpinner = (Spinner) view.findViewById(R.id.frg_dialog_edit_equipment_mk_type_spinner);
        mModelSpinner = (Spinner) view.findViewById(R.id.frg_dialog_edit_equipment_mk_model_spinner);
        mBrandSpinner = (Spinner) view.findViewById(R.id.frg_dialog_edit_equipment_mk_brand_spinner);
        mTConditionSpinner = (Spinner) view.findViewById(R.id.frg_dialog_edit_equipment_mk_tech_condition_spinner);
        mQrCodeText = (TextView) view.findViewById(R.id.frg_dialog_edit_equipment_mk_qr_code);
        mDateButton = (Button) view.findViewById(R.id.frg_dialog_edit_equipment_mk_production_date);
        appearanceRootContainer = (LinearLayout) view.findViewById(R.id.additional_questions_container_root);
        mSerialNoEditText = (AutoCompleteTextView) view.findViewById(R.id.frg_dialog_edit_equipment_mk_serial_no);
        // A threshold of 1 makes suggestions appear after the first typed character.
        mSerialNoEditText.setThreshold(1);

        // Must run after the views are looked up. For an existing record it disables type, model
        // and serial.
        updateSpinnersAvailability();

        EditText commentText = (EditText) view.findViewById(R.id.frg_dialog_edit_equipment_mk_comment);
        commentText.setText(mModel.comment == null ? "" : mModel.comment);
        // Each edit is written straight into mModel.comment, so the comment survives recreation
        // through the parceled model.
        commentText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mModel.comment = s.toString();
            }
        });

        // init views with model fields values
        initViews();

        // date init
        mDateButton.setOnClickListener(view1 -> {
            // Opens either the fragment date picker or the older dialog, depending on platform
            // level.
            changeDate();
        });

        // type selection init
        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each type report reloads the models spinner and the serial suggestions. The
                // questionnaire is rebuilt only when the position differs from the last one
                // handled.
                initModelsSpinner(savedInstanceState);
                initSerialNoAutoFillView();
                if (position != mLastChosenTypePosition) {
                    initAdditionalQuestionsController();
                    mLastChosenTypePosition = position;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // model selection init
        mModelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A model change refreshes the serial suggestions and loads the allowed lengths
                // for the new model, so checkSerialLength always uses the current model's rule.
                initSerialNoAutoFillView();
                initAllowedSerialLength(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mSerialNoEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dropdown is opened on tap only when there are suggestions to show.
                if (mSerialNoList.size() != 0) {
                    mSerialNoEditText.showDropDown();
                }
            }
        });

        // photos init
        View contentView = view.findViewById(R.id.frg_dialog_edit_equipment_mk_content);
        // The working set of content files is backed up before the photo screen opens. The Home
        // menu item calls restoreWorkingSet, which pairs with this backup.
        contentView.setOnClickListener(v -> {
            com.solroren.sw.corelib.logging.Logger.log(Event.InventorizationWarehouseEdit, Activity.Click);
            DbContentFiles.backupWorkingSet();

            Intent intent = new Intent(getActivity(), ContentActivity.class);
            // Photos are tied to this record through invId and the WarehouseInventorization
            // content type. The file template is built from the serial text at the moment of the
            // tap.
            intent.putExtra("ContentActivity.EXTRAS_PHOTO_FILE_TEMPLATE", getPhotoFileSufix());
            intent.putExtra(
                    "ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID",
                    mModel.invId);
            intent.putExtra(
                    "ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID",
                    ContentTypes.WarehouseInventorization.getValue());
            startActivity(intent);
        });

        // Sets up mDateTime. checkDataFilling, onSaveInstanceState and the date dialogs all read
        // it.
        initTimePicker(savedInstanceState);

        // type spinner init
        mTypeSpinner.setAdapter(
                new DbCollectionSpinnerAdapter(
                        getActivity(), DbInventorization.DbSpinners
                        .getTypesList(mModel.posWarehouseId)));

        // brand spinner init
        mBrandSpinner.setAdapter(
                new DbCollectionSpinnerAdapter(
                        getActivity(), DbInventorization
                        .DbSpinners.getBrandList()));

        // technical condition spinner init
        initTConditionSpinner(savedInstanceState);

        // On a fresh start the stored type and brand are selected by id. On recreation the brand
        // position is restored directly, and the error dialog is shown again if it was open.
        if (savedInstanceState == null) {
            selectTypeSpinnerDbValue();
            selectBrandSpinnerDbValue();
        } else {
            mBrandSpinner.setSelection(savedInstanceState.getInt(BUNDLE_BRAND_SELECTED_POSITION));

            // Refreshes an existing questionnaire controller with the restored model.
            if (mController != null) {
                mController.update(mModel);
            }

            if (savedInstanceState.getBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED)) {
                showDialog(savedInstanceState.getString(BUNDLE_ERROR_MESSAGE));
            }
        }
        rootView.addView(view);

    }

    /**
     * Builds the suffix from the current serial text and the warehouse external code loaded in
     * onCreate.
     */
    private String getPhotoFileSufix() {
        GeneratePhotoFileSufix generatePhotoFileSufix = new GeneratePhotoFileSufix(mSerialNoEditText.getText().toString(), mWarehousExternalCode);
        return generatePhotoFileSufix.getGeneratedSufix();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // When the permission is granted, the scanner is launched with request code 0, the same as
        // the direct path in onMenuItemClick, so onActivityResult handles both.
        if (requestCode == CODE_PERMISSION_CAMERA) {
            if (Permissions.validatePermission(grantResults)) {
                startActivityForResult(new Intent(getActivity(),
                        CaptureActivity.class), 0);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Init views with model data
     */
    private void initViews() {
        // Null model fields are shown as empty text.
        mSerialNoEditText.setText(mModel.serial == null ? "" : mModel.serial);
        mQrCodeText.setText(mModel.posScanCode == null ? "" : mModel.posScanCode);
    }

    /**
     * Disable/check spinner selection depending of equipment model state (new or edit)
     */
    private void updateSpinnersAvailability() {
        // New equipment keeps every field editable. For existing equipment, type, model and serial
        // stay fixed.
        if (isNewEquipment) {
            return;
        }

        mTypeSpinner.setEnabled(false);
        mModelSpinner.setEnabled(false);
        mSerialNoEditText.setEnabled(false);
    }

    /**
     * Keeps the current time of day and replaces only year, month and day, then normalizes. A date
     * later than now is clamped to the current moment, so choosing a day next year stores the
     * present instant instead.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Time time = new Time();
        time.set(mDateTime.getTimeInMillis());

        time.year = year;
        time.month = monthOfYear;
        time.monthDay = dayOfMonth;
        mDateTime.setTimeInMillis(time.normalize(true));
        if (mDateTime.after(Calendar.getInstance())) {
            mDateTime = Calendar.getInstance();
        }
        updateDate();

    }

    /**
     * Handles Home, Scan and Save. Any other item goes to the superclass.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Restores the content working set backed up when the photo screen was opened,
                // then finishes without setting a result.
                DbContentFiles.restoreWorkingSet();
                getActivity().finish();
                return true;

            case R.id.item_inventorization_mk_row_qr_code:
                // "Scan" menu button click
                Permissions checkAccessToCameraPermission = Permissions.getPermissionToCamera();
                checkAccessToCameraPermission.setToSnackBarView(R.id.frg_equipment_edit);

                // Starts the scanner immediately when permission is already held. Otherwise the
                // flow continues in onRequestPermissionsResult with CODE_PERMISSION_CAMERA.
                if (Permissions.checkPermission(this, checkAccessToCameraPermission, CODE_PERMISSION_CAMERA))
                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
                return true;

            case R.id.inventorization_menu_action_bar_save:
                // "Save" menu button click
                // validate data first
                mMessage = new StringBuilder();
                // Set before validation so that a recreation while an error dialog is open shows
                // the dialog again. Each dialog's OK button clears it.
                mSaveButtonErrorFlag = true;
                if (!checkDataFilling(mMessage)) {
                    // show error dialog if required fields are not filled
                    AlertDialog.Builder bldMessage = new AlertDialog.Builder(getActivity());
                    bldMessage.setMessage(mMessage.toString()).setPositiveButton(android.R.string.ok, (di, i2) -> {
                        di.dismiss();
                        mSaveButtonErrorFlag = false;
                    });
                    bldMessage.show();
                    return true;
                }

                // update model from inputted data
                mModel.posGroupId = getTypeIdByPosition(mTypeSpinner.getSelectedItemPosition());
                mModel.posTypeId = getModelIdByPosition(mModelSpinner.getSelectedItemPosition());
                mModel.posBrandId = getBrandIdByPosition(mBrandSpinner.getSelectedItemPosition());
                mModel.serial = mSerialNoEditText.getText().toString();
                // The date is stored as a Julian day number, the same form initTimePicker reads
                // back.
                mModel.yearProduction = JulianDay.dateToJulianDay(mDateTime);

                //Validating serial length
                if (!checkSerialLength()) {
                    // The message ends with the raw allowed-lengths string from the database, for
                    // example "8, 10".
                    mMessage.setLength(0);
                    AlertDialog.Builder bldMessage = new AlertDialog.Builder(getActivity());
                    mMessage.append(getString(R.string.msg_pos_inventory_not_filled_wrong_serial_length))
                            .append(" ").append(mAllowedSerialLengths);
                    bldMessage.setMessage(mMessage.toString()).setPositiveButton(android.R.string.ok, (di, i2) -> {
                        di.dismiss();
                        mSaveButtonErrorFlag = false;
                    });
                    bldMessage.show();
                    return true;
                }
                // Rejects a serial that DbInventorization reports as already used. The message
                // shows the serial in front of the text.
                if (DbInventorization.isSerialNumberUsed(mModel.serial)) {
                    mMessage.setLength(0);
                    AlertDialog.Builder bldMessage = new AlertDialog.Builder(getActivity());
                    mMessage.append(mModel.serial).append(" ")
                            .append(getString(R.string.msg_pos_inventory_serial_number_already_used));
                    bldMessage.setMessage(mMessage.toString()).setPositiveButton(android.R.string.ok, (di, i2) -> {
                        di.dismiss();
                        mSaveButtonErrorFlag = false;
                    });
                    bldMessage.show();
                    return true;
                }

                com.solroren.sw.corelib.logging.Logger.log(Event.InventorizationWarehouseEdit, Activity.Save);

                //When QR Code scanned and is Update Equipment Edit
                if (mIsQRscanned && !isNewEquipment
                        && !DbInventorization.isPosScanCodeFound(mModel.posScanCode, mModel.posWarehouseId))
                    DbLocalPos.setItemScanCode(mModel.posId, mModel.posScanCode);

                // save to temp table
                DbInventorization.saveTempData(mModel);
                // The caller receives the updated model and the new-record flag, and the activity
                // is finished at once.
                getActivity().setResult(
                        getActivity().RESULT_OK, new Intent()
                                .putExtra("key_model", mModel)
                                .putExtra(BUNDLE_ISNEW_EQUIPMENT, isNewEquipment));
                getActivity().finish();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_pos_inventory_new_pos;
    }

    /**
     * Validate serial number length field
     *
     * @return true if Serial Number length is valid
     */
    private boolean checkSerialLength() {

        // With no rule loaded, any length passes. Spaces are removed, the list is split on commas
        // and each entry is compared with the serial length. "8, 10" becomes "8" and "10", so a
        // 10-character serial passes and a 9-character one fails.
        if (mAllowedSerialLengths != null) {
            final int serialLength = mSerialNoEditText.getText().toString().length();
            final String[] allowedSerialLengths = mAllowedSerialLengths.replace(" ", "").split(",");

            boolean isAllowedSerialLength = false;

            for (String possibleLength : allowedSerialLengths) {
                try {
                    // The loop runs through every entry even after a match, so an unparsable entry
                    // is logged but does not change the result.
                    if (serialLength == Integer.parseInt(possibleLength)) {
                        isAllowedSerialLength = true;
                    }
                } catch (NumberFormatException e) {
                    // An entry that does not parse is skipped, so a list whose entries all fail to
                    // parse rejects every serial.
                    LOG.warn("Incorrect serial lengths string");
                }
            }
            return isAllowedSerialLength;
        } else {
            return true;
        }
    }

    /**
     * Validate required fields and set fail reason
     *
     * @param message error message
     * @return true if data is valid
     */
    private boolean checkDataFilling(StringBuilder message) {
        // Checks run in a fixed order and stop at the first failure, leaving exactly one reason in
        // message.
        message.setLength(0);
        // Position 0 in each of these spinners is treated as nothing chosen, matching the -1 and
        // "" ids that the position helpers give position 0.
        if (mTypeSpinner.getSelectedItemPosition() == 0 ||
                mModelSpinner.getSelectedItemPosition() == 0 ||
                mBrandSpinner.getSelectedItemPosition() == 0) {
            message.append(getString(R.string.label_pos_required_fields));
            message.append(" ");
            message.append(getString(R.string.label_local_pos_type_name));
            message.append(", ");
            message.append(getString(R.string.label_pos_type));
            message.append(", ");
            message.append(getString(R.string.label_local_pos_brand_name));
            return false;
        }

        // Is serial number or date not inputted
        if (mSerialNoEditText.getText().toString().equals("")
                || mDateTime.getTimeInMillis() == -1) {
            message.append(getString(R.string.label_pos_required_fields));
            message.append(" ");
            message.append(getString(R.string.label_local_pos_serial_no));
            return false;
        }

        // Item not present
        if (mModel.result.shortValue() == 0) {
            return true;
        }
        // Is there no photo attached
        if (DbInventorization.getPhotoObligatory(mModel.invPeriodId) == 1 && isNewEquipment && !DbInventorization.isContentFileExisting(mModel.invId)) {
            message.append(getString(R.string.label_pos_required_fields));
            message.append(" ");
            message.append(getString(R.string.mesg_local_pos_photo_obligatory));
            return false;
        }
        // Is there no photo attached
        if(DbInventorization.getPhotoObligatory(mModel.invPeriodId) == 2
                && !DbInventorization.isContentFileExisting(mModel.invId)) {
            message.append(getString(R.string.label_pos_required_fields));
            message.append(" ");
            message.append(getString(R.string.mesg_local_pos_photo_obligatory));
            return false;
        }
        // Is item's technical condition not selected
        if (mTConditionSpinner.getSelectedItemPosition() == 0 || mTConditionSpinner.getSelectedItemPosition() == -1) {
            message.append(getString(R.string.label_mk_pos_technical_condition_error_msg));
            return false;
        }

        // The questionnaire is validated only for result 1 or 4, or for new equipment. A null
        // controller passes.
        if (mModel.result.shortValue() == 1 || mModel.result.shortValue() == 4 || isNewEquipment) {
            if (mController != null && !mController.isValid()) {
                message.append(getString(R.string.label_mk_pos_appearance_error_msg));
                return false;
            }
        }
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Spinner positions, serial text and date are saved alongside the model. onCreateView,
        // initModelsSpinner, initTConditionSpinner and initTimePicker read them back.
        outState.putBoolean(BUNDLE_ISNEW_EQUIPMENT, isNewEquipment);
        outState.putParcelable("key_model", mModel);
        outState.putString(BUNDLE_ERROR_MESSAGE, mMessage == null ? null : mMessage.toString());
        outState.putBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED, mSaveButtonErrorFlag);
        // The selected type's id, or "-1" with no selection. initModelsSpinner compares it with
        // the current type to decide whether the saved model position still applies.
        outState.putString(BUNDLE_SELECTED_GROUP_ID, mTypeSpinner.getSelectedItem() == null
                ? "-1" : ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId);
        outState.putInt(BUNDLE_TYPE_SELECTED_POSITION, mModelSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_BRAND_SELECTED_POSITION, mBrandSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_TCONDITION_SELECTED_POSITION, mTConditionSpinner.getSelectedItemPosition());
        outState.putString(BUNDLE_SERIAL_NUMBER, mSerialNoEditText.getText().toString());
        outState.putDouble(BUNDLE_ISSUE_DATE, JulianDay.dateToJulianDay(mDateTime));
        outState.putBoolean(BUNDLE_IS_QR_SCANNED, mIsQRscanned);
        outState.putBoolean(BUNDLE_IS_REVIEW_MODE, mIsReviewMode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Show input data error dialog
     */
    private void showDialog(String message) {
        // Runs on recreation. It rebuilds mMessage and sets the flag again, so a further
        // recreation while this dialog is open shows it once more.
        mMessage = new StringBuilder();
        mMessage.append(message);
        mSaveButtonErrorFlag = true;
        AlertDialog.Builder bldMessage = new AlertDialog.Builder(getActivity());
        bldMessage.setMessage(message).setPositiveButton(android.R.string.ok, (di, i2) -> {
            di.dismiss();
            mSaveButtonErrorFlag = false;
        });
        bldMessage.show();
    }

    /**
     * Get selected Brand item from DB and select it in spinner
     *
     */
    private void selectBrandSpinnerDbValue() {
        // Linear search by id over the adapter. If nothing matches, index stays 0 and the
        // placeholder is selected.
        if (mModel.posBrandId != null) {
            int index = 0;
            for (int position = 0; position < mBrandSpinner.getAdapter().getCount(); position++) {
                if (getBrandIdByPosition(position).equals(mModel.posBrandId)) {
                    index = position;
                    break;
                }
            }
            mBrandSpinner.setSelection(index);
        }
    }

    /**
     * Position 0 maps to -1. Any other item's string mId is parsed with Integer.parseInt, which
     * throws on a non-numeric id.
     */
    private Integer getBrandIdByPosition(int position) {
        return position == 0 ? -1 : Integer
                .parseInt(((SpinnerItemModel)
                        mBrandSpinner.getAdapter().getItem(position)).mId);
    }

    /**
     * Type ids are compared as strings, and position 0 maps to "". If nothing matches, position 0
     * is selected.
     */
    private void selectTypeSpinnerDbValue() {
        if (mModel.posGroupId != null) {
            int index = 0;
            for (int position = 0; position < mTypeSpinner.getAdapter().getCount(); position++) {
                if (getTypeIdByPosition(position).equals(mModel.posGroupId)) {
                    index = position;
                    break;
                }
            }
            mTypeSpinner.setSelection(index);
        }
    }

    /**
     * Same search as for brand. With no match the placeholder at position 0 is selected.
     */
    private void selectTConditionSpinnerDbValue() {
        if (mModel.tConditionId != null) {
            int index = 0;
            for (int position = 0; position < mTConditionSpinner.getAdapter().getCount(); position++) {
                if (getTConditionIdByPosition(position).equals(mModel.tConditionId)) {
                    index = position;
                    break;
                }
            }
            mTConditionSpinner.setSelection(index);
        }
    }

    /**
     * Get technical condition id from technical condition adapter position
     *
     * @param position adapter position
     * @return technical condition id
     */
    private Integer getTConditionIdByPosition(int position) {
        return position == 0 ? -1 : Integer
                .parseInt(((SpinnerItemModel)
                        mTConditionSpinner.getAdapter().getItem(position)).mId);
    }

    /**
     * Technical condition spinner init
     */
    private void initTConditionSpinner(Bundle savedInstanceState) {
        // The spinner is disabled for result 0, which checkDataFilling also exempts from the
        // condition check. The listener attached below writes every reported selection into
        // mModel.tConditionId.
        mTConditionSpinner.setEnabled(mModel.result.shortValue() != 0);
        mTConditionSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(),
                DbInventorization.DbSpinners.getTConditionList()));

        if (savedInstanceState == null) {
            selectTConditionSpinnerDbValue();
        } else {
            mTConditionSpinner.setSelection(
                    savedInstanceState.getInt(BUNDLE_TCONDITION_SELECTED_POSITION));
        }

        mTConditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mModel.tConditionId = getTConditionIdByPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * The first call creates the models query for the selected type and selects the stored model,
     * or the saved position on recreation. Later calls reload the items for the newly selected
     * type and choose a position according to whether the type changed.
     */
    private void initModelsSpinner(Bundle savedInstanceState) {
        if (modelsSqlCmd == null) {
            String groupId = mTypeSpinner.getSelectedItem() == null ? null
                    : ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId;
            modelsSqlCmd = DbInventorization.DbSpinners.getModelsList(groupId);
            mModelSpinner.setAdapter(
                    new DbCollectionSpinnerAdapter(getActivity(), modelsSqlCmd.getItems()));
            if (savedInstanceState == null) {
                selectModelSpinnerDbValue();
            } else {
                mModelSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
            }
        } else {
            String typeSelId = mTypeSpinner.getSelectedItem() == null ? "-1"
                    : ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId;
            // Reduces to: posGroupId is set, or result is 3 or 5. A new record (result 3, no
            // group) reloads. An existing record with result 1 and no group keeps its list.
            if (((mModel.result.shortValue() == 3
                    || mModel.result.shortValue() == 5)
                    && mModel.posGroupId == null)
                    || mModel.posGroupId != null) {
                modelsSqlCmd.update(typeSelId);
                //noinspection unchecked
                ((DbCollectionSpinnerAdapter) mModelSpinner.getAdapter())
                        .setItems(modelsSqlCmd.getItems());

                // savedInstanceState is the Bundle captured when the view was created, so after a
                // recreation every later type change is compared with the type saved at that time.
                // On a fresh start "-1" is used instead.
                String prevTypeSelId = "-1";
                if (savedInstanceState != null) {
                    prevTypeSelId = savedInstanceState.getString(BUNDLE_SELECTED_GROUP_ID);
                }

                // On a fresh start, choosing type "7" differs from "-1", so the model resets to
                // the placeholder. After recreation with the same type, the saved model position
                // is restored. A null saved id skips this reset.
                if (prevTypeSelId != null && !typeSelId.equals(prevTypeSelId)) {
                    mModelSpinner.setSelection(0); // new type selected
                } else if (savedInstanceState != null) {
                    mModelSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
                } else if (mModelSpinner.getCount() > 0) {
                    mModelSpinner.setSelection(0);
                }
            }
        }
    }

    private void selectModelSpinnerDbValue() {
        // Needs an adapter and a stored model id. The allowed lengths are loaded here directly for
        // the found index, so the serial rule is set even before the model listener reports.
        if (mModelSpinner.getAdapter() != null && mModel.posTypeId != null) {
            int index = 0;
            for (int position = 0; position < mModelSpinner.getAdapter().getCount(); position++) {
                if (getModelIdByPosition(position).equals(mModel.posTypeId)) {
                    index = position;
                    break;
                }
            }
            mModelSpinner.setSelection(index);
            initAllowedSerialLength(index);
        }
    }

    /**
     * Set to allowed serial length property specified allowed serial length string
     *
     */
    private void initAllowedSerialLength(int position) {
        // Position 0 passes id -1 to the lookup, and the result, possibly null, replaces the
        // previous rule.
        mAllowedSerialLengths = DbInventorization.getAllowedLengthsForSerial(getModelIdByPosition(position));
    }

    private Integer getModelIdByPosition(int position) {
        return position == 0 ? -1 : Integer
                .parseInt(((SpinnerItemModel)
                        mModelSpinner.getAdapter().getItem(position)).mId);
    }

    /**
     * Returns the type id as a string with no parsing, because posGroupId is compared and stored
     * as a String.
     */
    private String getTypeIdByPosition(int position) {
        return position == 0 ? "" : ((SpinnerItemModel)
                mTypeSpinner.getAdapter().getItem(position)).mId;
    }

    private void changeDate() {
        // On Honeycomb and later, the picker fragment is created once with the current date and
        // then reused. executePendingTransactions makes isAdded reflect a show that is already
        // queued, so repeated taps do not add it twice.
        if (Commons.hasHoneycomb()) {
            if (mDatePickerDialog == null) {
                mDatePickerDialog = DatePickerDialog.newInstance(
                        mDateTime.get(Calendar.YEAR),
                        mDateTime.get(Calendar.MONTH),
                        mDateTime.get(Calendar.DAY_OF_MONTH)
                );
                mDatePickerDialog.setOnDateSetListener(this);
            }
            mDatePickerDialog.setYearRange(1900, 2100);
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(),
                        DIALOG_TAG_DATE_PICKER);
            }
        } else {
            // On the older path a second tap while the dialog is showing does nothing. The
            // callback keeps the time of day and replaces the date, the same as onDateSet.
            if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) {
                return;
            }

            mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime,
                    calendar -> {
                        Time time = new Time();
                        time.set(mDateTime.getTimeInMillis());

                        time.year = calendar.get(Calendar.YEAR);
                        time.month = calendar.get(Calendar.MONTH);
                        time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                        mDateTime.setTimeInMillis(time.normalize(true));

                        updateDate();
                    });
            mDateTimeDialog.show();
        }
    }

    private void initTimePicker(Bundle savedInstanceState) {
        // Saved state takes priority, then a non-zero yearProduction on the model. With neither,
        // the current date is used.
        if ((mModel.yearProduction != null && mModel.yearProduction != 0) || savedInstanceState != null) {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState == null ?
                    mModel.yearProduction : savedInstanceState.getDouble(BUNDLE_ISSUE_DATE)));
        } else {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(new Date());
        }

        updateDate();

        // A picker fragment that is still shown after recreation is found by its tag, and its
        // listener is pointed at this new fragment instance.
        mDatePickerDialog = (DatePickerDialog) getFragmentManager().findFragmentByTag(
                DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            mDatePickerDialog.setOnDateSetListener(this);
        }
    }

    private void updateDate() {
        // Formats with abbreviated weekday and month and always shows the year, in the device
        // locale.
        java.lang.String date = DateUtils.formatDateTime(getActivity(),
                mDateTime.getTimeInMillis(),
                DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        mDateButton.setText(date);
    }

    /**
     * The old controller is cleared first. With no type selected, the container is hidden and no
     * controller is built.
     */
    private void initAdditionalQuestionsController() {
        Log.d("INV", "warehouseID = " + mModel.posWarehouseId);
        String typeSelectedId = null;
        if (mController != null) {
            mController.clear();
        }

        if (mTypeSpinner.getSelectedItem() != null) {
            typeSelectedId = ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId;
        }

        appearanceRootContainer.setVisibility(typeSelectedId == null ? View.GONE : View.VISIBLE);

        if (typeSelectedId == null) {
            return;
        }

        // When the warehouse reports appearance evaluation as false, the container is hidden and
        // the controller gets visibility 1 without init. Otherwise the container is shown and the
        // controller gets visibility 0 and init.
        boolean appearanceGroup = !DbInventorization.getAppearanceEvaluation(mModel.posWarehouseId);
        Integer additionalQuestionsOption =
                DbInventorization.getAdditionalAppearanceEvaluationOption(typeSelectedId);

        LinearLayout container = (LinearLayout) appearanceRootContainer.findViewById(R.id.additional_questions_container);
        // The type's option value 1 selects QuestionnaireControllerDo. Every other value selects
        // QuestionnaireControllerXh.
        if (additionalQuestionsOption == 1) {
            mController = new QuestionnaireControllerDo(container, mModel);
        } else {
            mController = new QuestionnaireControllerXh(container, mModel);
        }

        // For an existing record, the questionnaire is editable only for result 1 or 4. New
        // records keep the controller's default.
        if (!isNewEquipment) {
            mController.setEnabled(mModel.result != null
                    && (mModel.result.shortValue() == 1
                    || mModel.result.shortValue() == 4));
        }

        if (appearanceGroup) {
            appearanceRootContainer.setVisibility(View.GONE);
            mController.setVisibility(1);
        } else {
            appearanceRootContainer.setVisibility(View.VISIBLE);
            mController.setVisibility(0);
            mController.init();
        }
    }

    /**
     * Both serial lists for the warehouse are loaded on every call. The group list is used when a
     * type is chosen but no model is; the model list is used when a model is chosen. "-1" stands
     * for a spinner with no selected item.
     */
    private void initSerialNoAutoFillView() {
        mSerialNoList.clear();
        String serialText = mSerialNoEditText.getText().toString();
        List<String> arrayListSerialNoGroup = new ArrayList<>();
        List<String> arrayListSerialNoTypes = new ArrayList<>();
        String selectedGroupId = mTypeSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel) mTypeSpinner.getSelectedItem()).mId;
        String selectedTypeId =  mModelSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel) mModelSpinner.getSelectedItem()).mId;
        String warehouseId = mModel.posWarehouseId;

        arrayListSerialNoGroup.addAll(DbInventorization.DbSerialNo.getListSerialNoByGroupId(selectedGroupId, warehouseId));
        arrayListSerialNoTypes.addAll(DbInventorization.DbSerialNo.getListSerialNoByTypeId(selectedTypeId, warehouseId));

        if (!selectedGroupId.equals("-1") && selectedTypeId.equals("-1")){
            mSerialNoList.addAll(arrayListSerialNoGroup);
        } else if (!selectedTypeId.equals("-1")){
            mSerialNoList.addAll(arrayListSerialNoTypes);
        }

        // Clears the typed serial when it belongs to the chosen type but not to the chosen model.
        // For example, a serial of another model of the same type is cleared once the model
        // changes.
        if (!serialText.isEmpty() && !arrayListSerialNoTypes.contains(serialText) && arrayListSerialNoGroup.contains(serialText)){
            mSerialNoEditText.setText(null);
        }

        // A new adapter is built over mSerialNoList on every call and replaces the previous one.
        adapterSerialNoList = new AutoCompleteAdapter(requireActivity(), android.R.layout.simple_dropdown_item_1line, mSerialNoList);
        mSerialNoEditText.setAdapter(adapterSerialNoList);
    }
}
