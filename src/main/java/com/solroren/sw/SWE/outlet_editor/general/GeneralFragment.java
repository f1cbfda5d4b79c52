/*
 * Drives the general page of an outlet editor: it fills name, address, code, template, subtype,
 * status, customer and coordinate controls from the shared outlet object, and writes user edits
 * back to it. Text edits are debounced by a timer and, once all five required text fields are
 * filled, are copied into the outlet and saved. Spinner choices are saved straight away. The
 * subtype is chosen in a multilevel dialog and coordinates in a GPS dialog, which may first need
 * location permission. Edit-mode bits from the database and per-field editability flags decide
 * which controls stay enabled.
 */
package com.solroren.sw.SWE.outlet_editor.general;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SyncStatusFlag;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbActivityTemplates;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.dialogs.OutletGpsListenerDialog;
import com.solroren.sw.SWE.outlet_editor.BaseEditOutletFragment;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.Permissions;
import com.solroren.sw.corelib.compat.widgets.OnDataChangeListener;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.utils.FormatterUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GeneralFragment extends BaseEditOutletFragment implements TextWatcher, AdapterView.OnItemSelectedListener,
        OutletGpsListenerDialog.OnOpenLocationSettingsListener {
    /**
     * Group order passed to the requisites lookup, so only the general group's per-field
     * editability flags are loaded into mRequisitesForEdit.
     */
    private static final Integer[] GENERAL_GROUP_ORDER = {1};
    /**
     * Request code for the location permission prompt; onRequestPermissionsResult acts on this
     * code only.
     */
    private static final int CODE_PERMISSION_LOCATION = 1003;

    /**
     * Tag used to find an already added coordinate dialog, so repeated taps show the same one
     * instead of stacking new dialogs.
     */
    private static final String FM_FRG_COORDS_TAG = "GeneralFragment.FM_FRG_COORDS_TAG";

    /**
     * A placeholder row with key -1 and an empty label comes first, then customers sorted by name;
     * isSpinnerDataValid rejects the placeholder because it needs an id above 0.
     */
    private static final String sGET_CUSTOMER_LIST_QUERY = "SELECT -1 LKey, '' LValue UNION ALL SELECT cust_id _id, Cust_Name LValue FROM tblCustomers ORDER BY Cust_Name COLLATE LOCALIZED";
    /**
     * The [condition] marker is replaced by setupStatusSpinner. Since LKey 255 is excluded, every
     * row gets SortOrder 1000+LKey, e.g. LKey 3 sorts as 1003, so the rows come back in plain LKey
     * order.
     */
    private static final String sGET_STATUS_LIST_QUERY = "SELECT  LKey as LKey, LValue, (LKey!=255)*1000+LKey SortOrder FROM tblGlobalLookup WHERE lower(TableName)='tbloutlets' AND lower(FieldName)='status' [condition] AND LKey!=255 ORDER BY SortOrder";

    private EditText mOLNameLegal;
    private EditText mOLNameActual;
    private EditText mOLAddressLegal;
    private EditText mOLAddressActual;

    private EditText mClassificationForeignCode;
    private EditText mClassificationCode;
    private Spinner mClassificationSubtype;
    private EditText mTemplate;
    /**
     * Maps a field's detail name to whether that field may be edited; only fields present here are
     * touched by setViewEnabled.
     */
    private HashMap<String, Boolean> mRequisitesForEdit;

    private EditText mCoordianesLongitude, mCoordianesLatitude;
    private TextView mCoordinatesTxt;
    private TextView mCastumerTxt;
    private View.OnFocusChangeListener mFocusListenerCoordinates;
    private View.OnClickListener mClickListenerCoordinates;
    private OnDataChangeListener mGPSDataChangeListener;

    /**
     * Created in onCreate, so it posts to that thread's looper. It carries timer callbacks and
     * dialog transactions back to the UI thread.
     */
    private Handler mDialogHandler;

    private Spinner mStatusSpinner;
    private Spinner mCustomerSpinner;
    private LinearLayout mRootLinear;

    private ViewGroup mLatitudeWrapper;
    private ViewGroup mLongtitudeWrapper;

    //delay after the last keystroke before the text data is saved
    private final long DELAY_MILLI_SECONDS = 1000l;
    /**
     * Debounce timer for text edits; afterTextChanged swaps in a new one each time, because a
     * cancelled Timer cannot schedule again.
     */
    private Timer timer = new Timer();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its timer, handler and requisites map, when the activity is
        // recreated.
        setRetainInstance(true);
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(GENERAL_GROUP_ORDER);
        mDialogHandler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment manager attaches the returned view itself.
        return inflater.inflate(R.layout.frg_outlet_general, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            // Logs the open event each time this page becomes the visible one, not only once on
            // creation.
            Logger.log(Event.EditCreateOutletGeneral, Activity.Open);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            // Drops any pending debounced save when the view goes away.
            timer.cancel();
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Gaining focus on a coordinate field asks for location permission first; the dialog opens
        // at once only if permission is already held, otherwise onRequestPermissionsResult opens
        // it after a grant.
        mFocusListenerCoordinates = (v, hasFocus) -> {
            if (hasFocus) {
                Permissions permission = Permissions.getPermissionToLocation();
                permission.setToSnackBarView(R.id.root_linear_layout);
                if (Permissions.checkPermission(GeneralFragment.this, permission, CODE_PERMISSION_LOCATION))
                    showOutletCoordinateDialog();
            }
        };

        mClickListenerCoordinates = (v) -> showOutletCoordinateDialog();
        mGPSDataChangeListener = (sender, data) -> updateGPS();

        // The listener fields are assigned before this call; setupListeners attaches these same
        // fields, so they must exist by the time it runs.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Moves focus to the root layout so that neither coordinate field holds focus on resume,
        // since gaining focus there opens the coordinate dialog.
        mRootLinear.requestFocus();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case CODE_PERMISSION_LOCATION:
                // A denial does nothing further here; the dialog opens only when the grant results
                // pass validation.
                if (Permissions.validatePermission(grantResults)) {
                    showOutletCoordinateDialog();
                }
            break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void showSubtypeDialog() {
        final Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_edit_outlet_subtype_dialog);

        final MultilevelAdapter adapter = new MultilevelAdapter(getActivity(), dialog);
        // A subtype id of 0 or below is passed as -1, which the adapter receives as its selected
        // id.
        adapter.setSelectedSubtypeId(mOutlet.getSubTypeId() > 0 ? mOutlet.getSubTypeId() : -1);

        ListView lv = dialog.findViewById(R.id.list_view);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(adapter.getOnItemClickListener());

        dialog.findViewById(R.id.btn_ok).setOnClickListener((v) -> {
            int selectedSubtypeId = adapter.getSelectedSubtypeId();
            // A selected id of 0 leaves the outlet's subtype unchanged; the dialog closes either
            // way.
            if(selectedSubtypeId != 0) {
                mOutlet.setSubTypeId(selectedSubtypeId);
                // Rebuilds the single-item spinner so it shows the new subtype's name.
                setupSubtypeSpinner();
            }
            dialog.dismiss();
        });
        dialog.show();
    }

    @Override
    protected void findControls() {
        View root = getView();
        mRootLinear = root.findViewById(R.id.root_linear_layout);
        mCastumerTxt = root.findViewById(R.id.act_outlet_general_customer_textview);
        mOLNameLegal = root.findViewById(R.id.act_outlet_general_ol_name_legal);
        mOLNameActual = root.findViewById(R.id.act_outlet_general_ol_name_actual);
        mOLAddressLegal = root.findViewById(R.id.act_outlet_general_ol_address_legal);
        mOLAddressActual = root.findViewById(R.id.act_outlet_general_ol_address_actual);
        mClassificationCode = root.findViewById(R.id.act_outlet_general_classification_code);
        mClassificationForeignCode =  root.findViewById(R.id.act_outlet_general_classification_foreign_code);
        mClassificationSubtype = root.findViewById(R.id.act_outlet_general_classification_subtype);
        mTemplate = root.findViewById(R.id.act_outlet_general_template);
        mStatusSpinner = root.findViewById(R.id.act_outlet_general_status_spinner);
        mCustomerSpinner = root.findViewById(R.id.act_outlet_general_customer_spinner);
        mCoordianesLongitude = root.findViewById(R.id.act_outlet_general_coordinates_longitude);
        mCoordianesLatitude = root.findViewById(R.id.act_outlet_general_coordinates_latitude);
        mCoordinatesTxt = root.findViewById(R.id.coordinates_caption);
        mLatitudeWrapper = root.findViewById(R.id.latitude_wrapper);
        mLongtitudeWrapper = root.findViewById(R.id.longtitude_wrapper);

        // Adapters are built here, right after the views are found, because updatePageData later
        // selects items through them.
        setupStatusSpinner();
        setupCustomerSpinner();
        secureEditTexts();
    }

    private void secureEditTexts() {

        ArrayList<EditText> editTextArrayList = new ArrayList<>();
        EditTextSecureHelper myCheck = new EditTextSecureHelper();

        editTextArrayList.add(mOLNameLegal);
        editTextArrayList.add(mOLNameActual);
        editTextArrayList.add(mOLAddressLegal);
        editTextArrayList.add(mOLAddressActual);

        myCheck.secureEditTexts(editTextArrayList);
    }

    @Override
    protected void updatePageData() {
        // Requires findControls to have run, since it uses the spinner adapters built there.
        mOLNameLegal.setText(mOutlet.getName());
        mOLNameActual.setText(mOutlet.getTraidingName());
        mOLAddressLegal.setText(mOutlet.getAddress());
        mClassificationCode.setText(Long.toString(mOutlet.getOutletId()));
        mClassificationForeignCode.setText(mOutlet.getCode());
        mOLAddressActual.setText(mOutlet.getDeliveryAddress());
        String templateName = DbActivityTemplates.getTemplateName(mOutlet.getAtId());
        mTemplate.setText(templateName);

        setupSubtypeSpinner();
        updateGPS();
        selectStatusSpinnerItem(mOutlet.getStatus());
        selectCustomerSpinnerItem(mOutlet.getCustId());

        // The editability pass runs only when the sync status is anything other than 9; otherwise
        // control states are left as they are.
        if (mOutlet.getSyncStatus() != 9) {
            for (EOutletRequisitesForEdit entry : EOutletRequisitesForEdit.values()) {
                switch (entry.getGroupName()) {
                    case "General":
                        // Only entries whose group is "General" are applied; other groups belong
                        // to other pages.
                        setViewEnabled(entry.getFieldsInGroup("General"));
                    break;
                }
            }
        }
    }

    /**
     *   enable or disable control elements by checking the name of the field
     */
    private void setViewEnabled(EOutletRequisitesForEdit.Field[] fields) {
        // For each field, the view is looked up in the root layout by its id. Fields missing from
        // the requisites map, or with no view on this page, are skipped.
        View view;

        boolean isOutletEditEnabled = allowOutletEditing();
        boolean isOutletCoordinatesEditEnabled = allowCoordinateEditing();

        for (EOutletRequisitesForEdit.Field e : fields) {
            if (mRequisitesForEdit.containsKey(e.detailName)) {
                if ((view = mRootLinear.findViewById(e.viewId)) != null) {
                    switch (e.detailName) {
                        case "Coordinates":
                            // The coordinate entry's view is a container, so both coordinate
                            // inputs are looked up inside it and follow the coordinate bit alone.
                            EditText longtitude = view.findViewById(R.id.act_outlet_general_coordinates_longitude);
                            EditText latitude = view.findViewById(R.id.act_outlet_general_coordinates_latitude);
                            longtitude.setEnabled(isOutletCoordinatesEditEnabled);
                            latitude.setEnabled(isOutletCoordinatesEditEnabled);
                         break;
                        case "ExternalCode":
                        case "OLCode":
                        case "Template":
                            // Codes and template are always read-only, whatever their editability
                            // flag says.
                            view.setEnabled(false);
                         break;
                        default:
                            // Other fields need both the outlet-editing bit and their own flag;
                            // with mode bit 2 clear they are disabled even when their flag is
                            // true.
                            view.setEnabled(
                                    isOutletEditEnabled ?
                                            // editability flag of the field
                                            mRequisitesForEdit.get(e.detailName) : false);
                         break;
                    }
                }
            }
        }
    }

    private boolean allowOutletEditing() {
        // Tests bit 2 of the edit mode, e.g. mode 0x12 gives true and mode 0x10 gives false.
        return (DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) > 0;
    }

    private boolean allowCoordinateEditing() {
        // Tests bit 0x10 of the same edit mode, so coordinates can be editable while other fields
        // are not, e.g. mode 0x10.
        return (DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 0x10) > 0;
    }

    private void setupSubtypeSpinner(){
        // The spinner only displays the current subtype name; picking a subtype goes through
        // showSubtypeDialog.
        String subTypeName = MainDbProvider.queryForString("SELECT OLSubTypeName FROM tblOutletSubTypes WHERE OLSubType_Id=?", mOutlet.getSubTypeId());
        if(subTypeName == null){
            // An unknown subtype shows as an empty item, which isClassificatonSubtypeValid then
            // reports as an error.
            subTypeName = "";
        }
        List<String> data = new ArrayList<>();
        data.add(subTypeName);
        ArrayAdapter<String> subTypeAdapter = new ArrayAdapter<>(getActivity(), R.layout.simple_list_item_1, data);
        mClassificationSubtype.setAdapter(subTypeAdapter);
        mClassificationSubtype.setSelection(0);
    }

    private void setupStatusSpinner() {
        String sql;
        if (!isEditEnabled) {
            // When editing is disabled, the list holds every status except 255, so the outlet's
            // current status can still be displayed.
            sql = sGET_STATUS_LIST_QUERY.replace("[condition]", "");
        } else {
            String allowedStatuses;
            // New outlets, whether being created or not yet synced, draw on the creation status
            // list from user preferences; existing ones use the editing list.
            if (isCreate || SyncStatusFlag.isNew(mOutlet.getSyncStatus())) {
                allowedStatuses = UserPrefs.getObj().OUTLET_CREATION_STATUSES.get();
            } else {
                allowedStatuses = UserPrefs.getObj().OUTLET_EDITING_STATUSES.get();
            }
            // The preference text is inserted as is into the IN list, e.g. "1,2" gives "AND LKey
            // IN (1,2) ".
            sql = sGET_STATUS_LIST_QUERY.replace("[condition]", "AND LKey IN ([statuses]) ")
                    .replace("[statuses]", allowedStatuses);
        }
        SimpleSpinnerAdapter statusAdapter = new SimpleSpinnerAdapter(getActivity(), sql);
        mStatusSpinner.setAdapter(statusAdapter);
    }

    private void setupCustomerSpinner() {
        SimpleSpinnerAdapter customerAdapter = new SimpleSpinnerAdapter(getActivity(), sGET_CUSTOMER_LIST_QUERY);
        mCustomerSpinner.setAdapter(customerAdapter);
    }

    private void selectStatusSpinnerItem(int statusId) {
        final SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter) mStatusSpinner.getAdapter();
        final int count = adapter.getCount();
        // Linear scan by id; if no item matches, the spinner keeps its current selection.
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).id == statusId) {
                mStatusSpinner.setSelection(i);
                break;
            }
        }
    }

    private void selectCustomerSpinnerItem(int customerId) {
        final SimpleSpinnerAdapter adapter = (SimpleSpinnerAdapter) mCustomerSpinner.getAdapter();
        final int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            if (adapter.getItem(i).id == customerId) {
                // Selection is set without animation.
                mCustomerSpinner.setSelection(i, false);
                break;
            }
        }
    }

    private void updateGPS() {
        float [] coordinates = new float [2];// 0-lon, 1-lat;
        try (Cursor coordinateCursor = MainDbProvider.query(DbOutletCoordinates.getCoordinatesByOlId(mOutlet.getOutletId()))) {
            // With no coordinate row both values stay 0 and are still formatted into the fields.
            if (coordinateCursor.moveToFirst()) {
                coordinates[0] = coordinateCursor.getFloat(coordinateCursor.getColumnIndex("Longitude"));
                coordinates[1] = coordinateCursor.getFloat(coordinateCursor.getColumnIndex("Latitude"));
            }
        }
        mCoordianesLongitude.setText(FormatterUtility.initCoordinates(coordinates[0]));
        mCoordianesLatitude.setText(FormatterUtility.initCoordinates(coordinates[1]));
    }

    @Override
    protected void disableViews() {
        // With outlet-editing bit 2 clear, the base class handles disabling; otherwise only the
        // code and template fields are disabled here.
        if ((DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) == 0) {
            super.disableViews();
        } else {
            ArrayList<View> controls = getDisableControls();
            if (controls != null) {
                for (View v : controls) {
                    v.setEnabled(false);
                }
            }
        }
    }

    /**
     * Fields that are read-only even when the outlet can be edited.
     */
    protected ArrayList<View> getDisableControls() {
        ArrayList<View> rv = new ArrayList<>();
        rv.add(mClassificationCode);
        rv.add(mClassificationForeignCode);
        rv.add(mTemplate);
        return rv;
    }

    protected void getAllViews(View v, ArrayList<View> controls) {
        // Depth first, the view is added and disabled before its children, so the list ends up
        // holding the whole subtree in pre-order.
        controls.add(v);
        v.setEnabled(false);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = 0; i < vg.getChildCount(); i++) {
                getAllViews(vg.getChildAt(i), controls);
            }
        }
    }

    @Override
    protected void hideControls() {
        // With GPS turned off in preferences, the coordinate caption and both input wrappers are
        // removed from the layout.
        if(!UserPrefs.getObj().USE_GPS.get()) {
            mCoordinatesTxt.setVisibility(View.GONE);
            mLatitudeWrapper.setVisibility(View.GONE);
            mLongtitudeWrapper.setVisibility(View.GONE);
        }
        // The customer caption and spinner are hidden when there is only one choice.
        if (!isMultiCustomerMode()) {
            mCastumerTxt.setVisibility(View.GONE);
            mCustomerSpinner.setVisibility(View.GONE);
        }
    }

    public boolean isMultiCustomerMode() {
        // The count is taken over the customer list query, whose first row is always the -1
        // placeholder.
        return MainDbProvider.rowCount(sGET_CUSTOMER_LIST_QUERY) > 1;
    }

    @Override
    protected void setupListeners() {
        mOLNameLegal.addTextChangedListener(this);
        mOLNameActual.addTextChangedListener(this);
        mOLAddressLegal.addTextChangedListener(this);
        mOLAddressActual.addTextChangedListener(this);
        mClassificationForeignCode.addTextChangedListener(this);
        mClassificationCode.addTextChangedListener(this);
        // The code and template fields also trigger the debounced save, although
        // checkTextDataAndSave copies only the code of these two.
        mTemplate.addTextChangedListener(this);

        mClassificationSubtype.setOnTouchListener((v, event) -> {
            if(event.getAction() == MotionEvent.ACTION_UP){
                showSubtypeDialog();
            }
            // Returning true consumes every touch, so the spinner's own dropdown never opens; only
            // the finger-up event opens the subtype dialog.
            return true;
        });

        mStatusSpinner.setOnItemSelectedListener(this);
        mCustomerSpinner.setOnItemSelectedListener(this);
        // With no input type, no keyboard input is accepted; the values come from the GPS dialog
        // through updateGPS.
        mCoordianesLongitude.setInputType(InputType.TYPE_NULL);
        mCoordianesLatitude.setInputType(InputType.TYPE_NULL);
        mCoordianesLongitude.setOnClickListener(mClickListenerCoordinates);
        mCoordianesLatitude.setOnClickListener(mClickListenerCoordinates);
        mCoordianesLongitude.setOnFocusChangeListener(mFocusListenerCoordinates);
        mCoordianesLatitude.setOnFocusChangeListener(mFocusListenerCoordinates);
    }

    @Override
    public boolean validateViews() {
        boolean result = getView() != null;
        if (!result) {
            return false;
        }
        // Uses &= rather than && so the text check still runs, and marks its fields, even after a
        // spinner check fails.
        result &= isSpinnersDataValid();
        result &= isTextDataValid();
        return result;
    }

    @Override
    public void saveData() {
        checkTextDataAndSave();
    }

    @Override
    public boolean validateData() {
        // Checks the outlet object itself: the customer must not be the -1 placeholder and the
        // subtype must not be 0. isTextDataValid also flags any empty field on screen.
        return  mOutlet.getCustId() != -1                                   &&
                mOutlet.getCode().length() != 0                             &&
                mOutlet.getSubTypeId() != 0                                 &&
                mOutlet.getName().length() != 0                             &&
                mOutlet.getAddress().length() != 0                          &&
                mOutlet.getTraidingName().length() != 0                     &&
                mOutlet.getDeliveryAddress().length() != 0                  &&
                isTextDataValid();
    }

    private boolean isSpinnersDataValid() {
        boolean result = isSpinnerDataValid(mCustomerSpinner);
            // Both checks always run, so each spinner shows its own error.
            result &= isClassificatonSubtypeValid();
        return result;
    }

    private boolean isClassificatonSubtypeValid() {
        // Valid only when an item is selected and its text is non-empty; setupSubtypeSpinner puts
        // an empty string there for an unknown subtype.
        boolean result = mClassificationSubtype.getSelectedItem() != null &&
                ! TextUtils.isEmpty(mClassificationSubtype
                        .getAdapter()
                        .getItem(mClassificationSubtype.getSelectedItemPosition())
                        .toString());
       if (!result) {
           setSpinnerError(mClassificationSubtype);
       }
        return result;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Each keystroke cancels the pending save and schedules a new one, e.g. edits at 0, 400
        // and 900 ms give a single save at about 1900 ms.
        timer.cancel();
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The save is handed to the UI thread, so it does not race with spinner saves.
                mDialogHandler.post(() -> {
                    // Skips the save if the view was destroyed while the task was waiting.
                    if (getView() != null) {
                        checkTextDataAndSave();
                    }
                });
            }
        }, DELAY_MILLI_SECONDS);
    }

    private void checkTextDataAndSave() {
        // Nothing is stored until all five required fields hold text; a partial edit is left only
        // in the views.
        if (!isTextDataValid()) return;

        mOutlet.setName(mOLNameLegal.getText().toString());
        mOutlet.setTraidingName(mOLNameActual.getText().toString());
        mOutlet.setAddress(mOLAddressLegal.getText().toString());
        mOutlet.setCode(mClassificationForeignCode.getText().toString());
        mOutlet.setDeliveryAddress(mOLAddressActual.getText().toString());
        // The code and template fields are not written back here; they are read-only in
        // setViewEnabled.
        mOutlet.save();
    }

    private boolean isTextDataValid() {
        boolean result = true;
        List<EditText> editTexts = new ArrayList<>();
        editTexts.add(mOLNameLegal);
        editTexts.add(mOLNameActual);
        editTexts.add(mOLAddressLegal);
        editTexts.add(mClassificationForeignCode);
        editTexts.add(mOLAddressActual);
        for (EditText editText : editTexts) {
            // isEditTextFilled returns true when the field has text. The loop does not break, so
            // every field gets its error set or cleared.
            if (!isEditTextFilled(editText)) {
                result = false;
            }
        }
        return result;
    }

    private boolean isEditTextFilled(EditText editText) {
        boolean result;
        // Returns at once; the error change itself runs later on the view's message queue.
        if (TextUtils.isEmpty(editText.getText())) {
            // Errors are posted to the view rather than set directly.
            editText.post(() -> editText.setError(getString(R.string.label_outlet_parameter_empty)));
            result = false;
        } else {
            editText.post(() -> editText.setError(null));
            result = true;
        }
        return result;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.act_outlet_general_customer_spinner:
                // Choosing the placeholder customer (id -1) returns before any save and marks the
                // spinner with an error.
                if (!isSpinnerDataValid(mCustomerSpinner)) return;
                mOutlet.setCustId(((SimpleSpinnerAdapter.DataModel) mCustomerSpinner.getAdapter()
                        .getItem(mCustomerSpinner.getSelectedItemPosition())).id);
                break;
            case R.id.act_outlet_general_status_spinner:
                // Any status row is accepted, since every item in the status list has a real key.
                mOutlet.setStatus(((SimpleSpinnerAdapter.DataModel) mStatusSpinner.getAdapter()
                        .getItem(mStatusSpinner.getSelectedItemPosition())).id);
                break;
        }
        // Reached for both spinners; a selection on any other adapter view would also save without
        // changing anything.
        mOutlet.save();
    }

    private boolean isSpinnerDataValid(Spinner spinner) {
        // An id of 0 or less counts as no choice, which covers the -1 placeholder row.
        if (spinner.getSelectedItem() != null && ((SimpleSpinnerAdapter.DataModel) spinner.getSelectedItem()).id > 0) {
            return true;
        } else {
            if (spinner.getAdapter().getCount() > 0) {
                // Show the error only if the spinner has data
                setSpinnerError(spinner);
            }
            return false;
        }
    }

    private void setSpinnerError(Spinner spinner) {
        // Assumes the spinner's item layout is a TextView; the error is skipped if nothing is
        // displayed yet.
        TextView selectedView = (TextView) spinner.getSelectedView();
        if (selectedView != null) {
            selectedView.setError(getString(R.string.label_outlet_parameter_empty));
        }
        // Focus moves to the spinner so the user sees which choice is missing.
        spinner.requestFocus();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        //Set the error in the current View
        if (parent instanceof Spinner && parent.getSelectedView() != null) {
            ((TextView) parent.getSelectedView()).setError(getString(R.string.label_outlet_parameter_empty));
        }

    }

    /**
     * Show the coordinate dialog window
     */
    public void showOutletCoordinateDialog() {
        // Posted through the handler so the fragment transaction runs on the UI thread after the
        // current event finishes, for example after a permission callback.
        mDialogHandler.post(() -> {
            Fragment fragment;
            FragmentManager fm = getFragmentManager();
            if ((fragment = fm.findFragmentByTag(FM_FRG_COORDS_TAG)) == null) {
                // The dialog gets the outlet id, the listener that reloads the coordinate fields
                // when GPS data changes, and this fragment for its location settings button.
                fm.beginTransaction().add(
                        OutletGpsListenerDialog.newInstance(mOutlet.getOutletId(),
                                true, mGPSDataChangeListener, GeneralFragment.this), FM_FRG_COORDS_TAG)
                        .commit();
            } else {
                // An existing dialog is shown again instead of a second one being added.
                fm.beginTransaction().show(fragment).commit();
            }
        });
    }

    @Override
    public void onOpenLocationSettingsClick() {
        // Opens the system screen for location sources so the user can turn location on.
        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
    }

    @Override
    public Integer getFragmentName() {
        // Returns a string resource id that the host uses as this page's caption.
        return R.string.label_outlet_general_caption;
    }
}
