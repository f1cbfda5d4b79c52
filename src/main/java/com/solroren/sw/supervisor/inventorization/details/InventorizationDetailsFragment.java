/*
 * Shows one warehouse equipment inventorization record and lets the user edit it. The record is an
 * InventorizationModel passed in the fragment arguments, and mModel is the single object that
 * every spinner, text watcher, dialog and popup callback writes into. newInstance packs the
 * record, onCreate fills in any missing period and record ids, and onCreateView builds the views,
 * either from the database values or from saved state. The result icon opens a popup for changing
 * the result, editing, deleting or scanning a QR code. The save menu item runs areRulesValid,
 * stores temporary data and returns the model to the host activity. Result codes -1 unknown, 0
 * unscanned, 1 good, 2 mismatch, 3 new and 4 unable to scan decide which controls are enabled.
 */
package com.solroren.sw.supervisor.inventorization.details;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.MenuItemCompat;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.supervisor.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWFragment;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.outlet_inventorization.GeneratePhotoFileSufix;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.supervisor.inventorization.InventorizationSpinnerAdapter;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireController;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireControllerDo;
import com.solroren.sw.supervisor.inventorization.appearance.QuestionnaireControllerXh;
import com.solroren.sw.supervisor.inventorization.db.DbInventorization;
import com.solroren.sw.supervisor.inventorization.edit.InventoryEditActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class InventorizationDetailsFragment extends SWFragment {
    /**
     * Keys for values written in onSaveInstanceState and read back in onCreateView and
     * initTimePicker; the model itself is saved under the same "key_model" string that newInstance
     * uses for arguments.
     */
    private static final String BUNDLE_BRAND_SELECTED_POSITION = "brand_selected_position";
    private static final String BUNDLE_BRAND_INITIAL_POSITION = "brand_initial_position";
    private static final String BUNDLE_TCONDITION_SELECTED_POSITION = "bundle_t_condition_position";
    private static final String BUNDLE_ISSUE_DATE = "issue_date";
    private static final String BUNDLE_DELETE_EQUIPMENT_ID = "bundle_delete_equipment_id";
    public static final String BUNDLE_IS_QR_SCANNED = "bundle_is_qr_scanned";
    public static final String BUNDLE_IS_REVIEW_MODE = "bundle_is_review_mode";
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * Request code passed to Permissions.checkPermission and matched in
     * onRequestPermissionsResult, so the scanner can start after the user grants camera access.
     */
    private static final int CODE_PERMISSION_CAMERA = 1003;
    /**
     * Result icon; its click opens the result popup, and in review mode it is disabled and drawn
     * with alpha 170 out of 255.
     */
    private ImageView mResultImageView;
    private Spinner mTConditionSpinner;
    private Button mDateButton;
    private TextView qrCode;
    /**
     * Created in initAdditionalQuestionsController; the concrete class depends on the group's
     * appearance option, and it is kept across view recreation while the fragment instance
     * survives.
     */
    private QuestionnaireController mController;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Used only for the first label in initViews; initTimePicker runs right after and calls
     * updateDate, which replaces that text with a DateUtils label.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.US);
    /**
     * calendar instance used to represent the entered or DB value; when hasHoneycomb() is false
     * the alternative DateTimeDialog class is used
     */
    private Calendar mDateTime;
    private DateTimeDialog mDateTimeDialog;
    /**
     * Collects the validation error text; a new builder is made on each save click and
     * areRulesValid appends at most one message to it.
     */
    private StringBuilder mMessage;
    /**
     * Id of the equipment whose deletion dialog is open; saved in state so the dialog reopens
     * after recreation, and cleared when the dialog is dismissed.
     */
    private String mDeletionId;
    /**
     * The record being edited; every listener mutates it in place, and it is returned to the
     * caller in the save result.
     */
    InventorizationModel mModel;

    /**
     * Set only when a scan result was accepted in onActivityResult; on save it makes saveScanCode
     * write the code to the local pos table.
     */
    private boolean mIsQrScanned = false;
    private boolean mIsReviewMode = false;
    private Spinner mBrandSpinner;
    /**
     * Brand spinner position that matched the model's brand when first shown;
     * revertBrandAndYearProduction returns the spinner to it.
     */
    private int mInitialBrandPosition;
    /**
     * Looked up once in onCreate and used only to build the photo file suffix.
     */
    private String mWarehousExternalCode = "";
    /**
     * Built lazily on the first click of the result icon and reused afterwards, with its adapter
     * refreshed on each click.
     */
    private PopupWindow mInventorizationResultPopup;

    /**
     * A null id returns early, which covers the restore path in onCreateView when no deletion was
     * pending. OK deletes the equipment and finishes the host activity without setting a result.
     */
    private void showConfirmationDialog(String equipmentID) {
        if (equipmentID == null)
            return;
        // Kept in a field so that onSaveInstanceState can persist it while the dialog is on
        // screen.
        mDeletionId = equipmentID;
        AlertDialog dialog = new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.msg_pos_inventory_equipment_delete))
                .setPositiveButton(android.R.string.ok, (dialogInterface, which) -> {
                    Logger.log(Event.InventorizationWarehouseDetailsDelete, Activity.Click);
                    DbInventorization.deleteEquipment(mDeletionId);
                    dialogInterface.dismiss();
                    Toast.makeText(SalesWorksApplication.getContext(), getString(R.string.msg_pos_inventory_pos_deleted), Toast.LENGTH_SHORT).show();
                    getActivity().finish();
                })
                .setNegativeButton(android.R.string.cancel, (dialogInterface, which) -> {
                    dialogInterface.dismiss();
                }).create();
        // Runs after either button or a cancel, so a state save after the dialog closes stores
        // null and no dialog is reopened.
        dialog.setOnDismissListener(dialogInterface -> {
            mDeletionId = null;
        });
        dialog.show();
    }

    /**
     * The three argument keys written here are the ones onCreate reads, so the keys must change
     * together.
     */
    public static InventorizationDetailsFragment newInstance(InventorizationModel model,
                                                             String posWarehouseId,
                                                             boolean reviewMode) {
        InventorizationDetailsFragment result = new InventorizationDetailsFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("key_model", model);
        bundle.putString("key_warehouse_id", posWarehouseId);
        bundle.putBoolean("key_review_mode", reviewMode);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The warehouse id from the arguments replaces whatever the parcelled model carried, and
        // the external code is derived from it.
        mModel = getArguments().getParcelable("key_model");
        mIsReviewMode = getArguments().getBoolean("key_review_mode");
        mModel.posWarehouseId = getArguments().getString("key_warehouse_id");
        mWarehousExternalCode = DbInventorization.getWarehouseExternalCode(mModel.posWarehouseId);
        // The current period is looked up only when the model has none; areRulesValid later uses
        // it to read the photo requirement.
        if (mModel.invPeriodId == null)
            mModel.invPeriodId = DbInventorization.getCurrentInvPeriodId(mModel.posWarehouseId);
        // A new record gets a GUID here, before any save, so that ContentActivity can attach
        // photos to its invId.
        if (mModel.invId == null)
            mModel.invId = Commons.makeNewGuidForDB();

        Logger.log(Event.InventorizationWarehouseDetails, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.InventorizationWarehouseDetails, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Reads the spinners and mDateTime, so it depends on onCreateView and initTimePicker
        // having run. The production date is stored as a Julian day double and converted back in
        // initTimePicker.
        outState.putInt(BUNDLE_TCONDITION_SELECTED_POSITION, mTConditionSpinner.getSelectedItemPosition());
        outState.putParcelable("key_model", mModel);
        outState.putString(BUNDLE_DELETE_EQUIPMENT_ID, mDeletionId);
        outState.putBoolean(BUNDLE_IS_QR_SCANNED, mIsQrScanned);
        outState.putBoolean(BUNDLE_IS_REVIEW_MODE, mIsReviewMode);
        outState.putDouble(BUNDLE_ISSUE_DATE, JulianDay.dateToJulianDay(mDateTime));
        outState.putInt(BUNDLE_BRAND_SELECTED_POSITION, mBrandSpinner.getSelectedItemPosition());
        outState.putInt(BUNDLE_BRAND_INITIAL_POSITION, mInitialBrandPosition);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root id set next is the view that the camera permission snackbar is attached to in
        // onQRScanSelected.
        View v = inflater.inflate(R.layout.frg_mk_dialog_equipment_details, null);
        v.setId(R.id.inventorization_details_root);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle("awesome title");
        mResultImageView = v.findViewById(R.id.item_inventorization_mk_row_result);
        mResultImageView.setEnabled(!mIsReviewMode);
        mResultImageView.setImageAlpha(mIsReviewMode ? 170 : 255);

        mTConditionSpinner = v.findViewById(R.id.frg_dialog_edit_equipment_mk_tech_condition_spinner);
        mTConditionSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.getTConditionList()));

        setHasOptionsMenu(true);
        // On a fresh start the spinner and the questionnaire come from the model's database
        // values; init runs only on this path.
        if (savedInstanceState == null) {
            selectTConditionSpinnerDbValue();
            if (mController == null) {
                final LinearLayout layoutAddQuestions = v.findViewById(R.id.additional_questions_container_root);
                initAdditionalQuestionsController(layoutAddQuestions);
            }
            mController.init();
        } else {
            mModel = savedInstanceState.getParcelable("key_model");
            mIsQrScanned = savedInstanceState.getBoolean(BUNDLE_IS_QR_SCANNED, false);
            mIsReviewMode = savedInstanceState.getBoolean(BUNDLE_IS_REVIEW_MODE, false);
            mInitialBrandPosition = savedInstanceState.getInt(BUNDLE_BRAND_INITIAL_POSITION);
            if (mController == null) {
                final LinearLayout layoutAddQuestions = v.findViewById(R.id.additional_questions_container_root);
                initAdditionalQuestionsController(layoutAddQuestions);
            }
            mController.update(mModel);
            mTConditionSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TCONDITION_SELECTED_POSITION));
            // Reopens the deletion dialog if one was open when the state was saved; a null id does
            // nothing.
            showConfirmationDialog(savedInstanceState.getString(BUNDLE_DELETE_EQUIPMENT_ID));
        }

        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle((TextUtils.isEmpty(mModel.posName)) ? "" : mModel.posName);
        // initViews must run before initTimePicker and the brand selection, because it looks up
        // mDateButton and mBrandSpinner, which they use.
        initViews(v);
        initTimePicker(savedInstanceState);
        mDateButton.setOnClickListener(v1 -> changeDate());

        // A fresh start selects the model's brand and records its initial position; a restore
        // reuses the saved position and refreshes the controller once more.
        if(savedInstanceState == null){
            selectBrandSpinnerDbValue();
        } else {
            mBrandSpinner.setSelection(savedInstanceState.getInt(BUNDLE_BRAND_SELECTED_POSITION));
            if(mController != null)
                mController.update(mModel);
        }
        // The brand listener is registered later through the view's message queue, not right away,
        // so it is set only after the selections made above.
        mBrandSpinner.post(() -> {
            mBrandSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // 1 - good, 4 - unable to scan, 2 - mismatch
                    if (mModel.result.shortValue() == 1 ||
                            mModel.result.shortValue() == 4 ||
                            mModel.result.shortValue() == 2)
                    {
                        mModel.posBrandId = getBrandIdByPosition(position);
                        // The year comparison is null-safe: when both values are null they count
                        // as equal.
                        if(!mModel.posBrandId.equals(mModel.initPosBrandId) || (mModel.initYearProduction == null ? mModel.yearProduction != null : !mModel.initYearProduction.equals(mModel.yearProduction))){
                            mModel.result = (short) 2;
                        }
                        // Refreshes the icon and the brand and date enablement, since the result
                        // may have just changed.
                        initResultSpinner();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        });

        return v;
    }

    /**
     * Looks up the detail views, fills them from the model with an empty string in place of null
     * or empty values, and wires the comment, technical condition and content handlers.
     */
    private void initViews(View v) {
        final TextView group = v.findViewById(R.id.item_inventorization_mk_row_group);
        final TextView type = v.findViewById(R.id.item_inventorization_mk_row_type);
        // Year
        mDateButton = v.findViewById(R.id.item_inventorization_mk_row_date_production);
        // Brand
        mBrandSpinner = v.findViewById(R.id.item_inventorization_mk_row_brand_spinner);
        mBrandSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.getBrandList(), false));
        // Serial
        final TextView serial = v.findViewById(R.id.item_inventorization_mk_row_serial_no);
        Log.d("INV", "id =" + mModel.invId);
        qrCode = v.findViewById(R.id.item_inventorization_mk_row_qr_code);
        final TextView nfc_code = v.findViewById(R.id.item_inventorization_mk_row_nfc_code);
        final EditText comment = v.findViewById(R.id.frg_dialog_edit_equipment_mk_comment);

        group.setText((TextUtils.isEmpty(mModel.posGroupName)) ? "" : mModel.posGroupName);
        type.setText((TextUtils.isEmpty(mModel.posTypeName)) ? "" : mModel.posTypeName);
        serial.setText((TextUtils.isEmpty(mModel.serial)) ? "" : mModel.serial);
        nfc_code.setText((TextUtils.isEmpty(mModel.nfcCode)) ? "" : mModel.nfcCode);
        mDateButton.setText(mModel.yearProduction != null ? mDateFormat.format(JulianDay.julianDayToDate(mModel.yearProduction.doubleValue())) : "-");
        comment.setText(mModel.comment != null ? mModel.comment : "");
        comment.setEnabled(!mIsReviewMode);
        // Writes the whole comment text into the model after every edit; the field is disabled in
        // review mode, so nothing is typed there.
        comment.addTextChangedListener(new TextWatcher() {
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

        mTConditionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 stores -1 in the model, which areRulesValid then rejects as an
                // unselected technical condition.
                mModel.tConditionId = getTConditionIdByPosition(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // The content working set is backed up before ContentActivity opens. The photo suffix, the
        // invId, the review flag and the content type tell it which record the files belong to.
        v.findViewById(R.id.frg_dialog_edit_equipment_mk_content).setOnClickListener(contentView -> {
            //Edit content
            DbContentFiles.backupWorkingSet();
            Intent content = new Intent(getActivity(), ContentActivity.class);
            content.putExtra("ContentActivity.EXTRAS_PHOTO_FILE_TEMPLATE", getPhotoFileSufix());
            content.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.invId);
            content.putExtra("ContentActivity.EXTRAS_KEY_IS_REVIEW", mIsReviewMode);
            content.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID", ContentTypes.WarehouseInventorization.getValue());
            startActivity(content);
        });
    }

    /**
     * The suffix is built from the equipment serial and the warehouse external code read in
     * onCreate.
     */
    private String getPhotoFileSufix() {
        return new GeneratePhotoFileSufix(mModel.serial, mWarehousExternalCode).getGeneratedSufix();
    }

    /**
     * Searches linearly for the position whose id equals the model's; if none matches, position 0
     * is selected. A null id leaves the spinner unchanged. A stored -1 matches position 0, because
     * getTConditionIdByPosition returns -1 there.
     */
    private void selectTConditionSpinnerDbValue() {
        if (mModel.tConditionId != null) {
            int selection = 0;
            for (int i = 0; i < mTConditionSpinner.getAdapter().getCount(); i++) {
                if (getTConditionIdByPosition(i).equals(mModel.tConditionId)) {
                    selection = i;
                    break;
                }
            }
            mTConditionSpinner.setSelection(selection);
        }
    }

    private Integer getTConditionIdByPosition(int position) {
        //-1 means that parent model does not have filled TCondition ID and user doesn't select it yet
        if (position == 0)
            return -1;
        // Every other position holds a SpinnerItemModel whose string id is parsed to an Integer; a
        // non-numeric id throws NumberFormatException.
        SpinnerItemModel item = (SpinnerItemModel) mTConditionSpinner.getAdapter().getItem(position);
        return Integer.parseInt(item.mId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so results set while the scanner or the content screen was open
        // appear when the user returns.
        update();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12345 is the request code used for InventoryEditActivity in the result popup. The
        // returned model replaces mModel, and the date is rebuilt with a null bundle, so it comes
        // from the new model and not from saved state.
        if (requestCode == 12345 && resultCode == android.app.Activity.RESULT_OK) {
            mModel = data.getParcelableExtra("key_model");
            mController.update(mModel);
            initTimePicker(null);
        }
        // Request code 0 is the barcode CaptureActivity. A code already present for this warehouse
        // is rejected with a toast; otherwise it is stored in both scanCode and posScanCode, and
        // the flag makes save persist it.
        if (requestCode == 0) {
            if (resultCode == android.app.Activity.RESULT_OK) {
                String scanCode = data.getStringExtra("SCAN_RESULT");
                if (!DbInventorization.isScanCodeFound(scanCode, mModel.posWarehouseId)) {
                    mModel.scanCode = scanCode;
                    mModel.posScanCode = scanCode;
                    mIsQrScanned = true;
                    qrCode.setText((TextUtils.isEmpty(mModel.posScanCode)) ? "" : mModel.posScanCode);
                } else {
                    Toast.makeText(getContext(), R.string.msg_pos_qr_already_scanned, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Only records with a posId are written. The code goes to the local pos table unless
     * isPosScanCodeFound reports it for this warehouse.
     */
    private void saveScanCode() {
        if (mModel.posId == null) return;

        if (!DbInventorization.isPosScanCodeFound(mModel.posScanCode, mModel.posWarehouseId)) {
            DbLocalPos.setItemScanCode(mModel.posId, mModel.posScanCode);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // In review mode no save action is added, so the model cannot be returned from this
        // screen.
        if (!mIsReviewMode)
            MenuItemCompat.setShowAsAction(
                menu.add(Menu.NONE, R.id.inventorization_menu_action_bar_save, Menu.NONE, R.string
                    .label_pos_save).setIcon(R.drawable._ic_ab_done),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS | MenuItemCompat.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // After the grant, the scanner starts with request code 0, the same one the direct path in
        // onQRScanSelected uses.
        if (requestCode == CODE_PERMISSION_CAMERA) {
            if (Permissions.validatePermission(grantResults)) {
                startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home logs and delegates to the activity's back handling. Both handled items still fall
        // through to the superclass call at the end.
        switch (item.getItemId()) {
            case android.R.id.home:
                Logger.log(Event.InventorizationWarehouseDetails, Activity.Back);
                getActivity().onBackPressed();
                break;
            case R.id.inventorization_menu_action_bar_save:
                // The order on save is: validate, write the scan code if one was scanned, store
                // temporary data, then hand the model back with RESULT_OK and close.
                mMessage = new StringBuilder();
                if (areRulesValid()) {
                    Logger.log(Event.InventorizationWarehouseDetails, Activity.Save);
                    if (mIsQrScanned)
                        saveScanCode();
                    DbInventorization.saveTempData(mModel);
                    //Pass model data back to parent activity
                    getActivity().setResult(android.app.Activity.RESULT_OK, new Intent().putExtra("key_model", mModel));
                    getActivity().finish();
                } else {
                    showErrorDialog(mMessage);
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void showErrorDialog(StringBuilder message) {
        final AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setMessage(message.toString());
        dlg.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            dialog.dismiss();
        });
        dlg.show();
    }

    /**
     * checks all rules which are marking as mandatory to enter values
     *
     * @return true - if all conditions are satisfied
     * otherwise - false;
     */
    private boolean areRulesValid() {
        // 0 - unscanned
        if (mModel.result.shortValue() == 0) {
            return true;
        }

        // -1 - unknown
        if (mModel.result.shortValue() == -1) {
            mMessage.append(getString(R.string.label_mk_pos_present_error_msg));
            return  false;
        }

        if (!mController.isValid()) {
            mMessage.append(getString(R.string.label_mk_pos_appearance_error_msg));
            return false;
        }

        // Position 0 is the placeholder item, and -1 is what getSelectedItemPosition reports when
        // nothing is selected.
        if ((mTConditionSpinner.getSelectedItemPosition() == 0) || mTConditionSpinner.getSelectedItemPosition() == -1) {
            mMessage.append(getString(R.string.label_mk_pos_technical_condition_error_msg));
            return false;
        }

        // When the period's photo option equals 2, a content file must exist for this invId; that
        // file is attached through the content button.
        if (DbInventorization.getPhotoObligatory(mModel.invPeriodId) == 2) // Обязательно
            if (!DbInventorization.isContentFileExisting(mModel.invId)) {
                mMessage.append(getString(R.string.label_pos_required_fields))
                        .append(" ")
                        .append(getString(R.string.mesg_local_pos_photo_obligatory));
                return false;
            }

        return true;
    }

    /**
     * Controls are enabled for every result except -1 and 0. For example, result 4 enables the
     * questionnaire and the technical condition spinner, while result 0 disables them.
     */
    private void update() {
        final Short result = mModel.result;
        // -1 - unknown, 0 - unscanned
        boolean isEnabled = result.shortValue() != -1 &&
                            result.shortValue() != 0;

        qrCode.setText((TextUtils.isEmpty(mModel.posScanCode)) ? "" : mModel.posScanCode);
        mController.setEnabled(isEnabled);
        initResultSpinner();

        mTConditionSpinner.setEnabled(isEnabled);
        // An unscanned record goes back to the placeholder; if that changes the selection, the
        // spinner listener then writes -1 into tConditionId.
        if (result.shortValue() == 0) {
            if (mTConditionSpinner.getAdapter().getCount() > 0)
                mTConditionSpinner.setSelection(0);
        }
    }

    /**
     * Restores the initial brand and production date and rebuilds the date label. If
     * initYearProduction is null or 0, initTimePicker shows today while the model keeps the
     * initial value.
     */
    private void revertBrandAndYearProduction(InventorizationModel model){
        model.yearProduction = model.initYearProduction;
        model.posBrandId = model.initPosBrandId;
        initTimePicker(null);
        mBrandSpinner.setSelection(mInitialBrandPosition);
    }

    /**
     * Also called from listeners after the result changes. It sets the model as the icon's tag,
     * which the popup reads, and maps the result to an icon. Brand and date editing is allowed for
     * results 1, 2 and 4 and refused for the others, including unrecognised values.
     */
    public void initResultSpinner() {
        mResultImageView.setOnClickListener(onResultImageClickListener);
        mResultImageView.setTag(mModel);
        switch (mModel.result) {
            case -1: // unknown
                mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
                allowEdit(false);
                break;

            case 0: // unscanned
                mResultImageView.setImageResource(R.drawable._ic_inventory_absent);
                allowEdit(false);
                break;

            case 2: // mismatch
                mResultImageView.setImageResource(R.drawable._ic_edit_header);
                allowEdit(true);
                break;

            case 1: // good
                mResultImageView.setImageResource(R.drawable._ic_task_done);
                allowEdit(true);
                break;

            case 3: // new
                mResultImageView.setImageResource(R.drawable._ic_inventory_new);
                allowEdit(false);
                break;

            case 4: // unable to scan
                mResultImageView.setImageResource(R.drawable._ic_unable_to_scan);
                allowEdit(true);
                break;

            case 5:
                mResultImageView.setImageResource(R.drawable._ic_inventory_new);
                allowEdit(false);
                break;

            default:
                mResultImageView.setImageResource(R.drawable._ic_inventory_unknown);
                allowEdit(false);
                break;
        }
    }

    private void initAdditionalQuestionsController(LinearLayout layoutAddQuestions) {
        Log.d("INV", "warehouseID = " + mModel.posWarehouseId);
        // Clears an existing controller before a new one replaces it.
        if (mController != null)
            mController.clear();
        boolean isAppearanceNotEvaluation = !DbInventorization.getAppearanceEvaluation(mModel.posWarehouseId);
        Integer typeQuestions = DbInventorization.getAdditionalAppearanceEvaluationOption(mModel.posGroupId);
        // A missing option counts as 0. Only option 1 selects QuestionnaireControllerDo; any other
        // value, null included, selects QuestionnaireControllerXh.
        typeQuestions = typeQuestions == null ? 0 : typeQuestions;
        final LinearLayout questContainer = layoutAddQuestions.findViewById(R.id.additional_questions_container);
        switch (typeQuestions) {
            case 1:
                mController = new QuestionnaireControllerDo(questContainer, mModel);
                break;
            default:
                mController = new QuestionnaireControllerXh(questContainer, mModel);
                break;
        }
        // Uses the same rule as update, but also handles a null result, which leaves the
        // controller disabled.
        mController.setEnabled(mModel.result != null && (mModel.result.shortValue() != -1 &&
        mModel.result.shortValue() != 0));

        // The warehouse's appearance evaluation flag decides whether the questions container is
        // shown at all.
        if (isAppearanceNotEvaluation) {
            layoutAddQuestions.setVisibility(View.GONE);
            mController.setVisibility(1);
        } else {
            layoutAddQuestions.setVisibility(View.VISIBLE);
            mController.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public Integer getFragmentName() {
        return null;
    }

    /**
     * Same search as for the technical condition, and it also records the matched position as the
     * initial one. With a null brand id the spinner stays where it is and mInitialBrandPosition
     * keeps its previous value.
     */
    private void selectBrandSpinnerDbValue() {
        if (mModel.posBrandId != null) {
            int selection = 0;
            for (int i = 0; i < mBrandSpinner.getAdapter().getCount(); i++) {
                if (getBrandIdByPosition(i).equals(mModel.posBrandId)) {
                    selection = i;
                    break;
                }
            }
            mBrandSpinner.setSelection(selection);
            mInitialBrandPosition = selection;
        }
    }

    final Integer getBrandIdByPosition(int position) {
        //-1 means that parent model does not have filled brand ID and user doesn't select it yet
        if (position == 0)
            return -1;
        // Item ids are strings parsed as Integer; position 0 never reaches this line.
        SpinnerItemModel item = (SpinnerItemModel) mBrandSpinner.getAdapter().getItem(position);
        return Integer.parseInt(item.mId);
    }

    private void changeDate() {
        // Without Honeycomb a DateTimeDialog is used, and clicks are ignored while it is open.
        // Only year, month and day are copied into a Time built from mDateTime, so the time of day
        // is kept. This path updates mDateTime and the label only.
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog != null && mDateTimeDialog.isShowing())
                return;
            mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime, calendar -> {
                Time time = new Time();
                time.set(mDateTime.getTimeInMillis());
                time.year = calendar.get(Calendar.YEAR);
                time.month = calendar.get(Calendar.MONTH);
                time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);
                mDateTime.setTimeInMillis(time.normalize(true));
                updateDate();
            });
            mDateTimeDialog.show();
        } else {
            // The picker is created once, with the date mDateTime held at that moment. A picker
            // restored by tag in initTimePicker is reused instead.
            if (mDatePickerDialog == null) {
                mDatePickerDialog = DatePickerDialog.newInstance(
                        mDateTime.get(Calendar.YEAR),
                        mDateTime.get(Calendar.MONTH),
                        mDateTime.get(Calendar.DAY_OF_MONTH)
                );
                mDatePickerDialog.setOnDateSetListener(onDateSetListener);
            }
            mDatePickerDialog.setYearRange(1900, 2100);

            // Pending fragment transactions are flushed so that isAdded reflects a show from an
            // earlier tap, which keeps quick repeated taps from adding the dialog twice.
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded())
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }
    }

    private void updateDate() {
        // Builds the button label from mDateTime with the date, abbreviated weekday and month, and
        // the year, formatted for the device locale.
        String label = DateUtils.formatDateTime(getActivity(),
                mDateTime.getTimeInMillis(), DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_ABBREV_MONTH | DateUtils.FORMAT_ABBREV_WEEKDAY);
        mDateButton.setText(label);
    }

    private void initTimePicker(Bundle savedInstanceState) {

        // && binds before ||, so saved state always wins. Without it, a non-null, non-zero
        // production date is used, and otherwise today. For example, yearProduction null with no
        // bundle gives the current date.
        if (mModel.yearProduction != null && mModel.yearProduction.doubleValue() != 0.0 || savedInstanceState != null) {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState == null ? mModel.yearProduction.doubleValue() : savedInstanceState.getDouble(BUNDLE_ISSUE_DATE)));
        } else {
            mDateTime = new GregorianCalendar();
            mDateTime.setTime(new Date());
        }

        updateDate();
        //Restore picker
        mDatePickerDialog = (DatePickerDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            mDatePickerDialog.setOnDateSetListener(onDateSetListener);
        }
    }

    DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePickerDialog view, int year, int monthOfYear,
                              int dayOfMonth) {
            Time time = new Time();
            time.set(mDateTime.getTimeInMillis());
            time.year = year;
            time.month = monthOfYear;
            time.monthDay = dayOfMonth;
            // Any change of year, month or day sets the result to 2 whatever the current result
            // is; picking the same day leaves the result untouched. monthOfYear is zero-based,
            // like Calendar.MONTH.
            if (mDateTime.get(Calendar.YEAR) != year || mDateTime.get(Calendar.MONTH) != monthOfYear ||
                    mDateTime.get(Calendar.DAY_OF_MONTH) != dayOfMonth)
                mModel.result = (short) 2;
            mDateTime.setTimeInMillis(time.normalize(true));
            // A date later than now is clamped to the current moment before it is stored as a
            // Julian day.
            if (mDateTime.after(Calendar.getInstance())) {
                mDateTime = Calendar.getInstance();
            }
            mModel.yearProduction = JulianDay.dateToJulianDay(mDateTime);
            initResultSpinner();
            updateDate();
        }
    };

    /**
     * Review mode overrides the result-based permission, so both controls stay disabled whenever
     * mIsReviewMode is true.
     */
    private void allowEdit(boolean isEnabled) {
        mBrandSpinner.setEnabled(isEnabled && !mIsReviewMode);
        mDateButton.setEnabled(isEnabled && !mIsReviewMode);
    }

    private View.OnClickListener onResultImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // On the first click, a popup is built around a ListView whose width fits its widest
            // item.
            if (mInventorizationResultPopup == null) {
                ListView listView = new ListView(getContext()) {
                    @Override
                    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                        // The width is forced to EXACTLY the widest row plus the base padding on
                        // both sides, because a ListView does not size itself to its items'
                        // content.
                        widthMeasureSpec = MeasureSpec.makeMeasureSpec(measureWidthByChilds() + getResources().getDimensionPixelSize(R.dimen._base_padding_lr) * 2, MeasureSpec.EXACTLY);
                        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                    }

                    // Measures the first two children of every row unconstrained and sums them;
                    // each row view must be a ViewGroup with at least two children.
                    public int measureWidthByChilds() {
                        int width = 0;
                        for (int i = 0; i < getAdapter().getCount(); i++) {
                            ViewGroup item = (ViewGroup) getAdapter().getView(i, null, this);
                            item.getChildAt(0).measure(0, 0);
                            int item_width = item.getChildAt(0).getMeasuredWidth();
                            item.getChildAt(1).measure(0, 0);
                            item_width += item.getChildAt(1).getMeasuredWidth();
                            if (item_width > width)
                                width = item_width;
                        }
                        return width;
                    }
                };
                mInventorizationResultPopup = new PopupWindow(listView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, true);
                mInventorizationResultPopup.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.c__dialog_full));

                // The adapter hides the edit and QR entries and works on the model taken from the
                // icon's tag, which is mModel.
                listView.setAdapter(new InventorizationSpinnerAdapter(getContext(), mInventorizationResultPopup, (InventorizationModel) view.getTag())
                        .setEditButtonVisible(false)
                        .setScanQRVisible(false)
                        .setCallback(new InventorizationSpinnerAdapter.ResultSpinnerCallback() {
                            @Override
                            public void onResultChanged(InventorizationModel model) {
                                // After a result is picked, the brand and date go back to their
                                // initial values and update refreshes the icon, the spinners and
                                // the questionnaire.
                                revertBrandAndYearProduction(mModel);
                                update();
                            }

                            @Override
                            public void onEditSelected(InventorizationModel model) {
                                // The edit screen returns its model with request code 12345, which
                                // onActivityResult applies.
                                startActivityForResult(new Intent(getActivity(), InventoryEditActivity.class)
                                                .putExtra("key_model", model)
                                                .putExtra("key_warehouse_id", model.posWarehouseId),
                                        12345);
                            }

                            @Override
                            public void onDeleteSelected(InventorizationModel model) {
                                showConfirmationDialog(model.invId);
                            }

                            @Override
                            public void onQRScanSelected(InventorizationModel model) {
                                final Permissions permViewer = Permissions.getPermissionToCamera();
                                permViewer.setToSnackBarView(R.id.inventorization_details_root);
                                // If the permission is already held, the scanner starts at once;
                                // otherwise the request uses CODE_PERMISSION_CAMERA and
                                // onRequestPermissionsResult continues.
                                if (Permissions.checkPermission(InventorizationDetailsFragment.this, permViewer, CODE_PERMISSION_CAMERA)) {
                                    startActivityForResult(new Intent(getActivity(), CaptureActivity.class), 0);
                                }
                            }
                        }));

                // -2 is WRAP_CONTENT for both dimensions.
                listView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
            }
            ((InventorizationSpinnerAdapter) ((ListView) (mInventorizationResultPopup.getContentView())).getAdapter()).update((InventorizationModel) view.getTag());
            // On every click the adapter is refreshed with the current model, and the popup opens
            // over the icon's top-left corner in screen coordinates.
            int[] location = new int[]{0, 0};
            view.getLocationOnScreen(location);
            mInventorizationResultPopup.showAtLocation(view, Gravity.TOP | Gravity.LEFT, location[0], location[1]);
        }
    };
}
