/*
 * Edits one equipment inventory record for an outlet: group, type and brand spinners, a label
 * checkbox that enables the serial number and production date, three characteristic checkboxes,
 * and a button that opens content (photo) editing for the record. newInstance packs the model,
 * outlet ids, session id, inventory type and new flag into arguments. onCreate picks the model
 * from saved state or arguments and decides whether to keep its invId. onCreateView wires the
 * widgets, and onActivityCreated fills the spinners and restores selections. Choosing a group
 * reloads the type list, and choosing a type loads the allowed serial lengths. Save validates,
 * copies widget values into the model, writes it with DbInventorization.saveTempData and finishes
 * the activity with RESULT_OK.
 */
package com.solroren.sw.general.outlet_inventorization;

import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerItemModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.dbProviders.mainDb.outlets.inventorization.InventorizationModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.corelib.compat.dialog.DateTimeDialog;
import com.solroren.sw.corelib.compat.dialog.EDialogType;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;
import com.solroren.sw.general.outlet_inventorization.db.DbInventorization;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.db.DbContent;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * Acts as its own date listener so the DatePickerDialog, including one restored after recreation,
 * reports the chosen date to onDateSet.
 */
public class InventoryEditFragment extends ToolbarFragment implements DatePickerDialog.OnDateSetListener {
    /**
     * Argument keys, written by newInstance and read in onCreate.
     */
    private static final String KEY_MODEL = "key_model";
    private static final String KEY_OL_CARD_ID = "key_ol_card_id";
    private static final String KEY_OL_ID = "key_ol_id";
    private static final String KEY_SESSION_ID = "key_session_id";
    /**
     * Saved-state keys, written in onSaveInstanceState and read in onCreate, onActivityCreated,
     * labelDependentFieldHandler and initTypeSpinner.
     */
    private static final String BUNDLE_BRAND_SELECTED_POSITION = "brand_selected_position";
    private static final String BUNDLE_TYPE_SELECTED_POSITION = "type_selected_position";
    private static final String BUNDLE_SELECTED_GROUP_ID = "selected_group_id";
    private static final Logger LOG = Logger.getLogger(InventoryEditFragment.class);
    private static final String BUNDLE_SERIAL_NUMBER = "serial_number";
    private static final String BUNDLE_ISSUE_DATE = "issue_date";
    private static final String BUNDLE_IS_LABEL_CHECKED = "is_label_checked";
    private static final String BUNDLE_SAVE_MODEL = "save_model";
    private static final String BUNDLE_IS_SAVE_BUTTON_PRESSED = "is_save_button_pressed";
    private static final String BUNDLE_ERROR_MESSAGE = "error_message";
    private static final String DIALOG_TAG_DATE_PICKER = "date_picker_dialog";
    /**
     * Record being edited; widget values are copied into it only on save, and the whole object is
     * kept across recreation under BUNDLE_SAVE_MODEL.
     */
    private InventorizationModel mModel;
    private Spinner mGroupSpinner;
    private Spinner mTypeSpinner;
    private Spinner mBrandSpinner;
    private CheckBox mLabelCheckBox;
    private EditText mSerialNoEditText;
    private Button mDateButton;
    private DatePickerDialog mDatePickerDialog;
    /**
     * Production date shown on mDateButton; null while the label checkbox is unchecked, so readers
     * check the checkbox before touching it.
     */
    private Calendar mDateTime;
    private DateTimeDialog mDateTimeDialog;
    /**
     * Comma-separated allowed serial lengths for the selected type, reloaded on every type
     * selection; null turns the length check off.
     */
    private String mAllowedSerialLengths;
    /**
     * Text of the last validation error, kept with mSaveButtonErrorFlag so onSaveInstanceState can
     * store it and onActivityCreated can show the dialog again.
     */
    private StringBuilder mMessage;
    /**
     * True from the moment Save is pressed until the error dialog is dismissed.
     */
    private boolean mSaveButtonErrorFlag;
    /**
     * Type list query, created on the first group selection; later group selections update it and
     * refill the existing adapter.
     */
    private DbInventorization.DbSpinners.InventoryTypeCmd inventoryTypeCmd;
    private long mOlCardId;
    private long mOlId;
    private String mSessionId;
    private short mInventoryType;
    /**
     * posId given to a model created here because none was passed in.
     */
    private static final int NEW_INVENTORY = -1;
    private static final String KEY_INVENTORY_TYPE = "key_inventory_type";
    private CheckBox mDiamondCheckBox;
    private CheckBox mCategoryCheckBox;
    private CheckBox mNeedTTCheckBox;

    /**
     * True in SalesWorks mode; selects isSameVisit over isSameSession in onCreate and keeps the
     * characteristic checkboxes disabled.
     */
    private boolean mIsSaleWoksModule;

    /**
     * Builds the fragment with everything onCreate needs; model may be null, which makes onCreate
     * create a blank record.
     */
    public static InventoryEditFragment newInstance(InventorizationModel model, long olCardId, long olId,
                                                    String sessionId, short inventoryType, boolean isNew) {
        InventoryEditFragment f = new InventoryEditFragment();
        Bundle b = new Bundle();
        b.putParcelable(KEY_MODEL, model);
        b.putLong(KEY_OL_CARD_ID, olCardId);
        b.putLong(KEY_OL_ID, olId);
        b.putString(KEY_SESSION_ID, sessionId);
        b.putShort(KEY_INVENTORY_TYPE, inventoryType);
        b.putBoolean(KEY_NEW_INVENTORY, isNew);
        f.setArguments(b);
        return f;
    }

    private boolean mIsNewInventory;
    private static final String KEY_NEW_INVENTORY = "KEY_NEW_INVENTORY";

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Toolbar flags read by ToolbarFragment: show a back arrow and hide the common menu.
        mShowNavigationBack = true;
        mShowCommonMenuToolbar = false;
        mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

        boolean isFirstInvoke;
        // A null bundle means first creation; on recreation the edited model from
        // onSaveInstanceState replaces the argument model.
        if (savedInstanceState == null) {
            mModel = getArguments().getParcelable(KEY_MODEL);
            isFirstInvoke = true;
        }
        else {
            mModel = savedInstanceState.getParcelable(BUNDLE_SAVE_MODEL);
            isFirstInvoke = false;
        }
        // These values never change, so they always come from the arguments, even on recreation.
        mOlCardId = getArguments().getLong(KEY_OL_CARD_ID);
        mSessionId = getArguments().getString(KEY_SESSION_ID);
        mOlId = getArguments().getLong(KEY_OL_ID);
        mInventoryType = getArguments().getShort(KEY_INVENTORY_TYPE);
        mIsNewInventory = getArguments().getBoolean(KEY_NEW_INVENTORY);
        // Without a model a blank record is built with a fresh GUID, posId NEW_INVENTORY and
        // result 3; initTypeSpinner tests that result value.
        if (mModel == null) {
            mModel = new InventorizationModel();
            mModel.invId = Commons.makeNewGuidForDB();
            mModel.posId = NEW_INVENTORY;
            mModel.result = (short) 3;
        }

        // On recreation the invId is always kept. On first creation it is kept only if the
        // database says the record belongs to this visit (SalesWorks, by mOlCardId) or this
        // session (otherwise); if not, or if it is null, a fresh GUID replaces it, so attached
        // content and the saved temp data use the new id.
        if(mModel.invId != null && (isFirstInvoke ? mIsSaleWoksModule ? DbInventorization.isSameVisit(mModel.invId, mOlCardId) :
                DbInventorization.isSameSession(mModel.invId, mSessionId) : true)) {
            //do nothing - use old id
        }
        else {
            mModel.invId = Commons.makeNewGuidForDB();
        }

        // After recreation the fragment manager restores a shown date picker under its tag; its
        // listener still points at the old instance, so it is reattached here or the picked date
        // would be lost.
        mDatePickerDialog = (DatePickerDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);
        if (mDatePickerDialog != null) {
            mDatePickerDialog.setOnDateSetListener(this);
        }

        com.solroren.sw.corelib.logging.Logger.log(Event.InventorizationEdit, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        //Monitoring Logger
        com.solroren.sw.corelib.logging.Logger.log(Event.InventorizationEdit, com.solroren.sw.corelib.logging.Activity.Open);

    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Inflated without a parent and added to the container at the end of this method.
        View layout = inflater.inflate(R.layout.frg_dialog_edit_equipment, null);
        mGroupSpinner = layout.findViewById(R.id.frg_dialog_edit_equipment_type_spinner);
        mTypeSpinner = layout.findViewById(R.id.frg_dialog_edit_equipment_model_spinner);
        mBrandSpinner = layout.findViewById(R.id.frg_dialog_edit_equipment_brand_spinner);
        mLabelCheckBox = layout.findViewById(R.id.frg_dialog_edit_equipment_shield);
        mSerialNoEditText = layout.findViewById(R.id.frg_dialog_edit_equipment_serial_no);
        mDateButton = layout.findViewById(R.id.frg_dialog_edit_equipment_production_date);
        mDiamondCheckBox = layout.findViewById(R.id.checkbox_diamond);
        mCategoryCheckBox = layout.findViewById(R.id.checkbox_category_xo);
        mNeedTTCheckBox = layout.findViewById(R.id.checkbox_need_tt);

        // Characteristic checkboxes exist only for the every-visit inventory type.
        if(mInventoryType != DbInventorization.TYPE_EVERY_VISIT){
            mDiamondCheckBox.setVisibility(View.GONE);
            mCategoryCheckBox.setVisibility(View.GONE);
            mNeedTTCheckBox.setVisibility(View.GONE);
        }

        // Initial check state is set before the listeners are attached, so the stored flags are
        // shown as they are. The boxes are editable only outside SalesWorks and when the record's
        // category id is 2.
        if(mInventoryType == DbInventorization.TYPE_EVERY_VISIT) {
            setUpCharacteristicsCheckBoxes();
            enableCharacteristics(!mIsSaleWoksModule && mModel.posCategoryId == 2);
            // Each listener unchecks the other two when its box is checked, so at most one
            // characteristic is set; unchecking changes nothing else.
            mDiamondCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                if (isChecked) {
                    mCategoryCheckBox.setChecked(false);
                    mNeedTTCheckBox.setChecked(false);
                }
            }));

            mCategoryCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                if (isChecked) {
                    mDiamondCheckBox.setChecked(false);
                    mNeedTTCheckBox.setChecked(false);
                }
            }));

            mNeedTTCheckBox.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                if (isChecked) {
                    mDiamondCheckBox.setChecked(false);
                    mCategoryCheckBox.setChecked(false);
                }
            }));
        }

        // Both buttons share mOnClickListener, which dispatches on the view id.
        mDateButton.setOnClickListener(mOnClickListener);
        layout.findViewById(R.id.frg_dialog_edit_equipment_content).setOnClickListener(mOnClickListener);

        mGroupSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // savedInstanceState here is the bundle captured from onCreateView, so every later
                // group change after a recreation still sees that same bundle.
                initTypeSpinner(savedInstanceState);

                // "-1" stands for no selected group, matching the default used in initTypeSpinner.
                String groupId = mGroupSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel)mGroupSpinner.getSelectedItem()).mId;
                if(!mIsSaleWoksModule) {
                    // Outside SalesWorks the group's category decides the characteristics:
                    // category 2 enables them, any other clears the three model flags and unchecks
                    // the boxes.
                    int categoryId = DbInventorization.getCategoryId(groupId);
                    enableCharacteristics(categoryId == 2);
                    if(categoryId != 2) {
                        mModel.mIsDiamond = 0;
                        mModel.mIsCategoryXX = 0;
                        mModel.mIsForNeeds = 0;
                        setUpCharacteristicsCheckBoxes();
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        mTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to type id -1 through getTypeIdByPosition before the lookup.
                initAllowedSerialLength(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // A null bundle makes the handler take serial and date from the model.
        mLabelCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> labelDependentFieldHandler(isChecked, null));

        container.addView(layout);
    }

    private void setUpCharacteristicsCheckBoxes(){
        mDiamondCheckBox.setChecked(mModel.mIsDiamond == 1);
        mCategoryCheckBox.setChecked(mModel.mIsCategoryXX == 1);
        mNeedTTCheckBox.setChecked(mModel.mIsForNeeds == 1);
    }

    private void enableCharacteristics(boolean isEnable){
        mDiamondCheckBox.setEnabled(isEnable);
        mCategoryCheckBox.setEnabled(isEnable);
        mNeedTTCheckBox.setEnabled(isEnable);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        // Title is the stored name, or a "new" label for a record without one.
        mFragmentToolbar.setTitle(mModel.posName != null ? mModel.posName : getString(R.string.label_pos_inventory_new_pos));

        // Groups are filtered by outlet, brands are not; the type spinner gets its adapter only
        // when a group is first selected.
        mGroupSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.createGroupList(mOlId)));
        mBrandSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), DbInventorization.DbSpinners.createBrandList()));
        // On first creation the label counts as checked when the model has a serial and a nonzero
        // production year.
        boolean isLabelChecked = savedInstanceState != null ? savedInstanceState.getBoolean(BUNDLE_IS_LABEL_CHECKED) :
                mModel.serial != null && mModel.yearProduction != 0 ? true : false;
        mLabelCheckBox.setChecked(isLabelChecked);
        // setChecked fires the listener only when the state changes, and then with a null bundle;
        // this explicit call covers the unchanged case and reruns with the saved bundle so
        // restored serial and date win.
        labelDependentFieldHandler(isLabelChecked, savedInstanceState);

        // First creation selects the model's stored ids; recreation restores the brand position
        // and reopens the error dialog if it was open.
        if (savedInstanceState == null) {
            selectGroupSpinnerDbValue();
            selectBrandSpinnerDbValue();
        }
        else {
            mBrandSpinner.setSelection(savedInstanceState.getInt(BUNDLE_BRAND_SELECTED_POSITION));
            if (savedInstanceState.getBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED)) {
                showDialog(savedInstanceState.getString(BUNDLE_ERROR_MESSAGE));
            }
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        MenuItem menuSave = menu.add(0, R.id.inventorization_menu_action_bar_save, 0, R.string.label_pos_save);
        menuSave.setIcon(R.drawable._ic_ab_done);
        MenuItemCompat.setShowAsAction(menuSave, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Home undoes content changes made since backupWorkingSet in mOnClickListener and leaves
        // without a result.
        switch (item.getItemId()) {
            case android.R.id.home:
                DbContentFiles.restoreWorkingSet();
                com.solroren.sw.corelib.logging.Logger.log(com.solroren.sw.corelib.logging.Event.InventorizationEdit, com.solroren.sw.corelib.logging.Activity.Back);
                getActivity().finish();
                return true;
            case R.id.inventorization_menu_action_bar_save:
                // The flag is set before validation and cleared only by the dialog's dismiss
                // listener, so a rotation while the dialog is open brings it back.
                mMessage = new StringBuilder();
                mSaveButtonErrorFlag = true;
                // Required fields first; on failure nothing is copied into the model.
                if (!checkDataFilling(mMessage)) {
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                    dlg.setMessage(mMessage.toString());
                    dlg.setPositiveButton(android.R.string.ok, null);
                    dlg.setOnDismissListener(dialog -> {
                        dialog.dismiss();
                        mSaveButtonErrorFlag = false;
                    });
                    dlg.show();
                    return true;
                }

                // Position 0 is the empty item and yields "" for the group and -1 for type and
                // brand.
                mModel.posGroupId = getGroupIdByPosition(mGroupSpinner.getSelectedItemPosition());
                mModel.posTypeId = getTypeIdByPosition(mTypeSpinner.getSelectedItemPosition());
                mModel.posBrandId = getBrandIdByPosition(mBrandSpinner.getSelectedItemPosition());
                // Without a label the serial becomes "" and the production year null, whatever was
                // stored before.
                if (mLabelCheckBox.isChecked()) {
                    mModel.serial = mSerialNoEditText.getText().toString();
                    mModel.yearProduction = JulianDay.dateToJulianDay(mDateTime);
                } else {
                    mModel.serial = "";
                    mModel.yearProduction = null;
                }
                // Runs after the model has been updated. Example: allowed "8, 10" and a
                // 9-character serial fails, and the dialog lists "8, 10".
                if (!checkSerialLength()) {
                    mMessage.setLength(0);
                    AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
                    mMessage.append(getString(R.string.msg_pos_inventory_not_filled_wrong_serial_length)).
                            append(" ").
                            append(mAllowedSerialLengths);
                    dlg.setMessage(mMessage.toString());
                    dlg.setPositiveButton(android.R.string.ok, null);
                    dlg.setOnDismissListener(dialog -> {
                        dialog.dismiss();
                        mSaveButtonErrorFlag = false;
                    });
                    dlg.show();
                    return true;
                }

                // Flags are read from the boxes even when they are hidden for other inventory
                // types.
                mModel.mIsDiamond = mDiamondCheckBox.isChecked() ? 1 : 0;
                mModel.mIsCategoryXX = mCategoryCheckBox.isChecked() ? 1 : 0;
                mModel.mIsForNeeds = mNeedTTCheckBox.isChecked() ? 1 : 0;

                DbInventorization.saveTempData(mModel, mOlCardId, mOlId, mSessionId);

                com.solroren.sw.corelib.logging.Logger.log(com.solroren.sw.corelib.logging.Event.Inventorization, com.solroren.sw.corelib.logging.Activity.Save);

                // RESULT_OK tells the launching activity that data was saved; both back paths
                // finish without it.
                getActivity().setResult(android.app.Activity.RESULT_OK);
                getActivity().finish();
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    /**
     * Toolbar back arrow takes the same path as the home menu item.
     */
    @Override
    protected void onNavigationBackClick() {
        com.solroren.sw.corelib.logging.Logger.log(com.solroren.sw.corelib.logging.Event.InventorizationEdit, com.solroren.sw.corelib.logging.Activity.Back);
        DbContentFiles.restoreWorkingSet();
        getActivity().finish();
    }

    /**
     * Serial and date are stored only while the label is checked, since mDateTime is null
     * otherwise; the date is stored as a Julian day number.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString(BUNDLE_ERROR_MESSAGE, mMessage == null ? null : mMessage.toString());
        savedInstanceState.putBoolean(BUNDLE_IS_SAVE_BUTTON_PRESSED, mSaveButtonErrorFlag);
        savedInstanceState.putString(BUNDLE_SELECTED_GROUP_ID, mGroupSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel)mGroupSpinner.getSelectedItem()).mId);
        savedInstanceState.putInt(BUNDLE_TYPE_SELECTED_POSITION, mTypeSpinner.getSelectedItemPosition());
        savedInstanceState.putInt(BUNDLE_BRAND_SELECTED_POSITION, mBrandSpinner.getSelectedItemPosition());
        savedInstanceState.putBoolean(BUNDLE_IS_LABEL_CHECKED, mLabelCheckBox.isChecked());
        if (mLabelCheckBox.isChecked()) {
            savedInstanceState.putString(BUNDLE_SERIAL_NUMBER, mSerialNoEditText.getText().toString());
            savedInstanceState.putDouble(BUNDLE_ISSUE_DATE, JulianDay.dateToJulianDay(mDateTime));
        }
        savedInstanceState.putParcelable(BUNDLE_SAVE_MODEL, mModel);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Replaces only year, month and day of mDateTime, keeping its time of day; normalize(true)
     * recomputes millis ignoring the daylight-saving flag. Example: picking a day after today sets
     * mDateTime to the current instant.
     */
    @Override
    public void onDateSet(DatePickerDialog datePickerDialog, int year, int month, int monthDay) {
        final Time time = new Time();
        time.set(mDateTime.getTimeInMillis());
        time.year = year;
        time.month = month;
        time.monthDay = monthDay;

        long millis = time.normalize(true);

        mDateTime.setTimeInMillis(millis);

        // a date in the future is replaced with the current one
        Calendar calendar = Calendar.getInstance();
        if (mDateTime.after(calendar)) {
            mDateTime = calendar;
        }

        updateDate();
    }

    /**
     * Dispatches the date button and the content button by view id.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.frg_dialog_edit_equipment_production_date:
                    changeDate();
                    break;
                case R.id.frg_dialog_edit_equipment_content:
                    // Backs up the content working set so home and back can restore it with
                    // restoreWorkingSet if the edit is abandoned.
                    DbContentFiles.backupWorkingSet();
                    Intent i = new Intent(getActivity(), ContentActivity.class);
                    // The content screen links files to this record through invId and names photos
                    // with the generated suffix.
                    i.putExtra("ContentActivity.EXTRAS_PHOTO_FILE_TEMPLATE", getPhotoFileSufix());
                    i.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_ID", mModel.invId);
                    i.putExtra("ContentActivity.EXTRAS_KEY_MDB_ENTITY_TYPE_ID",
                            ContentTypes.Equipment.getValue());
                    startActivity(i);
                    break;

            }
        }
    };

    /**
     * Checked enables serial and date and fills them from the bundle when one is given, otherwise
     * from the model; unchecked clears and disables both and drops mDateTime.
     */
    private void labelDependentFieldHandler(boolean isChecked, Bundle savedInstanceState) {
        if (isChecked) {
            mSerialNoEditText.setEnabled(true);
            mDateButton.setEnabled(true);
            mSerialNoEditText.setText(savedInstanceState == null ? mModel.serial : savedInstanceState.getString(BUNDLE_SERIAL_NUMBER));
            // Without a bundle and with no stored year the date defaults to now; otherwise it is
            // converted from the saved or stored Julian day.
            if ((mModel.yearProduction == null || mModel.yearProduction == 0) && savedInstanceState == null) {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(new Date());
            }
            else {
                mDateTime = new GregorianCalendar();
                mDateTime.setTime(JulianDay.julianDayToDate(savedInstanceState == null ? mModel.yearProduction : savedInstanceState.getDouble(BUNDLE_ISSUE_DATE)));
            }

            updateDate();
        }
        else {
            mSerialNoEditText.clearFocus();
            mSerialNoEditText.setEnabled(false);
            mSerialNoEditText.setText("");
            mDateTime = null;
            mDateButton.setEnabled(false);
            mDateButton.setText("");
        }
    }

    /**
     * Runs three checks in order and fills message for the first one that fails: any spinner still
     * on its empty item, a required photo missing for this invId, or a checked label with an empty
     * serial or a date of -1 millis.
     */
    private boolean checkDataFilling(StringBuilder message) {
        message.setLength(0);
        if (mGroupSpinner.getSelectedItemPosition() == 0 ||
                mTypeSpinner.getSelectedItemPosition() == 0 ||
                mBrandSpinner.getSelectedItemPosition() == 0
                ) {
            message.append(getString(R.string.label_pos_required_fields));
            message.append(" ");
            message.append(getString(R.string.label_local_pos_type_name));
            message.append(", ");
            message.append(getString(R.string.label_pos_type));
            message.append(", ");
            message.append(getString(R.string.label_local_pos_brand_name));
            return false;
        }
        if(DbInventorization.isPhotoObligatory(mOlId) && !DbContent.isContentFileExisting(mModel.invId)) {
            message.append(getString(R.string.label_pos_required_fields));
            message.append(" ");
            message.append(getString(R.string.mesg_local_pos_photo_obligatory));
            return false;
        }
        if (mLabelCheckBox.isChecked()) {
            if (mSerialNoEditText.getText().toString().equals("") ||
                    ((mDateTime.getTimeInMillis() == -1))) {
                message.append(getString(R.string.label_pos_required_fields));
                message.append(" ");
                message.append(getString(R.string.label_local_pos_serial_no));
                return false;
            }
        }

        return true;
    }

    /**
     * Spaces are removed and the list is split on commas; any numeric entry equal to the serial
     * length makes it valid, and bad entries are logged and skipped. Example: "8, 10" gives
     * ["8","10"], so length 10 passes and 9 fails. An unchecked label or null list always passes.
     */
    private boolean checkSerialLength() {
        boolean isValid = true;
        if (mLabelCheckBox.isChecked() && mAllowedSerialLengths != null) {
            int serialLength = mSerialNoEditText.getText().toString().length();
            String[] allowedLengths = mAllowedSerialLengths.replace(" ", "").split(",");
            isValid = false;

            for (String allowedLength : allowedLengths) {
                try {
                    int allowed = Integer.parseInt(allowedLength);
                    if (serialLength == allowed) {
                        isValid = true;
                    }
                } catch (NumberFormatException e) {
                    LOG.warn("Incorrect serial lengths string");
                }
            }
        }
        return isValid;
    }

    /**
     * Linear search for the stored group id; without a match the empty item at position 0 is
     * selected, and a null id leaves the spinner as it is.
     */
    private void selectGroupSpinnerDbValue() {
        if(mModel.posGroupId != null) {
            int selectedInd = 0;
            for (int i = 0; i < mGroupSpinner.getAdapter().getCount(); i++) {
                if (getGroupIdByPosition(i).equals(mModel.posGroupId)) {
                    selectedInd = i;
                    break;
                }
            }
            mGroupSpinner.setSelection(selectedInd);
        }
    }

    /**
     * Group ids stay strings; type and brand ids are parsed as ints.
     */
    private String getGroupIdByPosition(int i) {
        // position 0 is the "nothing/empty" item
        if (i == 0) {
            return "";
        }
        return ((SpinnerItemModel)mGroupSpinner.getAdapter().getItem(i)).mId;
    }

    /**
     * Does nothing before the type adapter exists. Loads the allowed lengths directly as well, so
     * they are set even if the selection listener does not fire.
     */
    private void selectTypeSpinnerDbValue() {
        if(mTypeSpinner.getAdapter() != null && mModel.posTypeId != null) {
            int selectedTypeInd = 0;
            for (int i = 0; i < mTypeSpinner.getAdapter().getCount(); i++) {
                if (getTypeIdByPosition(i) == mModel.posTypeId) {
                    selectedTypeInd = i;
                    break;
                }
            }
            mTypeSpinner.setSelection(selectedTypeInd);
            initAllowedSerialLength(selectedTypeInd);
        }
    }

    /**
     * The item's mId must be numeric, or Integer.parseInt throws.
     */
    private int getTypeIdByPosition(int i) {
        // position 0 is the "nothing/empty" item
        if (i == 0) {
            return -1;
        }

        int typeId = Integer.parseInt(((SpinnerItemModel)mTypeSpinner.getAdapter().getItem(i)).mId);
        return typeId;
    }

    /**
     * Same search as for groups, comparing int brand ids; no match selects position 0.
     */
    private void selectBrandSpinnerDbValue() {
        if(mModel.posBrandId != null) {
            int selectedBrandInd = 0;
            for (int i = 0; i < mBrandSpinner.getAdapter().getCount(); i++) {
                if (getBrandIdByPosition(i) == mModel.posBrandId) {
                    selectedBrandInd = i;
                    break;
                }
            }
            mBrandSpinner.setSelection(selectedBrandInd);
        }
    }

    private int getBrandIdByPosition(int i) {
        // position 0 is the "nothing/empty" item
        if (i == 0) {
            return -1;
        }
        return Integer.parseInt(((SpinnerItemModel)mBrandSpinner.getAdapter().getItem(i)).mId);
    }

    private void initAllowedSerialLength(int position) {
        mAllowedSerialLengths = DbInventorization.getAllowedLengthsForSerial(getTypeIdByPosition(position));
    }

    /**
     * A new record builds the suffix from the current widgets, since nothing is saved yet; an
     * existing one uses the model's stored serial, brand and type names. The outlet id is part of
     * both.
     */
    private String getPhotoFileSufix() {

        String photoFileSufix = null;
        if (mIsNewInventory) {
            String brandName = "";
            if (mBrandSpinner.getSelectedItemPosition() >= 0) {
                if(mBrandSpinner.getAdapter().getItem(mBrandSpinner.getSelectedItemPosition()) != null)
                    brandName = ((SpinnerItemModel)mBrandSpinner.getAdapter().getItem(mBrandSpinner.getSelectedItemPosition())).mName;
            }

            String typeName = "";
            if (mTypeSpinner.getSelectedItemPosition() >= 0) {
                if(mTypeSpinner.getAdapter().getItem(mTypeSpinner.getSelectedItemPosition()) != null)
                    typeName = ((SpinnerItemModel)mTypeSpinner.getAdapter().getItem(mTypeSpinner.getSelectedItemPosition())).mName;
            }

            String serial = mSerialNoEditText.getText() == null ? "" : mSerialNoEditText.getText().toString();
            photoFileSufix = new GeneratePhotoFileSufix(serial, brandName, typeName, Long.valueOf(mOlId)).getGeneratedSufix();

        }
        else {
            photoFileSufix = new GeneratePhotoFileSufix(mModel.serial, mModel.posBrandName, mModel.posTypeName, Long.valueOf(mOlId)).getGeneratedSufix();
        }
        return photoFileSufix;
    }

    /**
     * Before Honeycomb a DateTimeDialog is used, shown at most once, and its callback replaces
     * year, month and day as onDateSet does. Later versions reuse one DatePickerDialog limited to
     * 1900-2100; executePendingTransactions lets isAdded see a show still pending, so quick
     * repeated taps do not add it twice.
     */
    private void changeDate() {
        if (!Commons.hasHoneycomb()) {
            if (mDateTimeDialog != null && mDateTimeDialog.isShowing()) {
                return;
            }

            mDateTimeDialog = new DateTimeDialog(getActivity(), EDialogType.Date, mDateTime,
                    calendar -> {

                        final Time time = new Time();
                        time.set(mDateTime.getTimeInMillis());
                        time.year = calendar.get(Calendar.YEAR);
                        time.month = calendar.get(Calendar.MONTH);
                        time.monthDay = calendar.get(Calendar.DAY_OF_MONTH);

                        long millis = time.normalize(true);

                        mDateTime.setTimeInMillis(millis);
                        updateDate();
                    }
            );
            mDateTimeDialog.show();
        }
        else {
            if (mDatePickerDialog == null) {
                mDatePickerDialog = DatePickerDialog.newInstance(mDateTime.get(Calendar.YEAR), mDateTime.get(Calendar.MONTH), mDateTime.get(Calendar.DATE));
                mDatePickerDialog.setOnDateSetListener(this);
            }

            mDatePickerDialog.setYearRange(1900, 2100);
            getActivity().getSupportFragmentManager().executePendingTransactions();
            if (mDatePickerDialog != null && !mDatePickerDialog.isAdded()) {
                mDatePickerDialog.show(getActivity().getSupportFragmentManager(), DIALOG_TAG_DATE_PICKER);
            }
        }
    }

    /**
     * Formats with abbreviated weekday and month plus date and year, in the device locale.
     */
    private void updateDate() {
        long millis = mDateTime.getTimeInMillis();
        String dateText = DateUtils.formatDateTime(getActivity(), millis, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR
                | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH);
        mDateButton.setText(dateText);
    }

    /**
     * The first call creates the type query and adapter, then selects the model's type or the
     * saved position. Later calls refill the list for the current group when result is 3 or the
     * model has a group id, since the condition reduces to that. With no bundle the compared id is
     * "-1", so picking group "5" resets the type to position 0; a matching saved group restores
     * the saved position.
     */
    private void initTypeSpinner(Bundle savedInstanceState) {
        if (inventoryTypeCmd == null) {
            inventoryTypeCmd = DbInventorization.DbSpinners.createTypeList(
                    mGroupSpinner.getSelectedItem() == null ? "-1" : ((SpinnerItemModel) mGroupSpinner.getSelectedItem()).mId);
            mTypeSpinner.setAdapter(new DbCollectionSpinnerAdapter(getActivity(), inventoryTypeCmd.getItems()));
            if(savedInstanceState == null) {
                selectTypeSpinnerDbValue();
            } else {
                mTypeSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
            }
        } else {
            String groupId = mGroupSpinner.getSelectedItem() == null ?
                    "-1" : ((SpinnerItemModel) mGroupSpinner.getSelectedItem()).mId;

            if ((mModel.result == 3 && mModel.posGroupId == null) || mModel.posGroupId != null) {
                // update cmd
                inventoryTypeCmd.update(groupId);
                ((DbCollectionSpinnerAdapter) mTypeSpinner.getAdapter()).setItems(inventoryTypeCmd.getItems());

                String bundleGrpId = savedInstanceState != null ? savedInstanceState.getString(BUNDLE_SELECTED_GROUP_ID) : "-1";
                // if id is new
                if (bundleGrpId != null && !groupId.equals(bundleGrpId)) {
                    mTypeSpinner.setSelection(0);
                } else {
                    // otherwise select from savedInstanceState or 0
                    if (savedInstanceState != null) {
                        mTypeSpinner.setSelection(savedInstanceState.getInt(BUNDLE_TYPE_SELECTED_POSITION));
                    } else {
                        if(mTypeSpinner.getCount() > 0) {
                            mTypeSpinner.setSelection(0);
                        }
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the error dialog after recreation and sets mMessage and the flag again, so a
     * further rotation reopens it too.
     */
    private void showDialog(String msg) {
        mMessage = new StringBuilder();
        mMessage.append(msg);
        mSaveButtonErrorFlag = true;
        AlertDialog.Builder dlg = new AlertDialog.Builder(getActivity());
        dlg.setMessage(msg);
        dlg.setPositiveButton(android.R.string.ok, null);
        dlg.setOnDismissListener(dialog -> {
            dialog.dismiss();
            mSaveButtonErrorFlag = false;
        });
        dlg.show();
    }
}
