/*
 * Shows and edits the custom fields of one outlet on their own screen. onCreate reads the outlet
 * id, edit mode and recovering flag from the intent, loads the outlet's field rows and builds one
 * ViewProvider per row, choosing the provider class by field type and constructing it
 * reflectively. Each provider's view is added to the container. Providers report edits through
 * saveCustomFields, which writes them with DbOutletCustFields.updateOutletCustomField. The save
 * item asks every provider to save, copies the temp data into the primary table and calls
 * finalSave; confirming a cancel instead drops the outlet edit and this outlet's temp field rows.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.biz.outlet.Outlet;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.CheckboxWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DateWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DecimalNumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.NumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.SpinnerWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.StringWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.ViewProvider;
import com.solroren.sw.SWE.widgets.LinearLayoutTouchEventInterceptor;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.SWAppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Custom fields TT
 */
public class CustomFieldsActivity extends SWAppCompatActivity implements ViewProvider.SaveDataListener {
    /**
     * Intent extra keys written by start and read back in getFieldsFromBundle; both sides must use
     * the same keys.
     */
    public final static String OUTLET_ID = "outletId";
    public final static String EDIT_MODE = "edit_mode";
    public static final String RECOVERING = "recovering";
    private boolean mRecovering;
    /**
     * Container for the field views; its children are enabled or disabled all at once according to
     * mCanEdit.
     */
    private LinearLayoutTouchEventInterceptor mFieldsContainer;
    private long mOutletId;
    /**
     * True only when the edit mode has bit value 8 set and B_MARS_MODE is off; it gates the save
     * path, the cancel dialog and whether the fields are enabled.
     */
    private boolean mCanEdit;
    /**
     * Maps each field input type to the provider class built for it. A type with no entry makes
     * get return null, and the exception that follows is caught in onCreate, so no providers are
     * built for that field or any field after it.
     */
    private HashMap<CustomFieldsDataModel.ECustomField, Class<? extends ViewProvider >> viewProvidersMap = new HashMap<>();
    /**
     * Providers in the order the fields were loaded; this order is both the on-screen order and
     * the save order.
     */
    private List<ViewProvider> viewProviders = new ArrayList<>();
    /**
     * A single listener serves both dialog buttons and dispatches on the button id.
     */
    private DialogInterface.OnClickListener mSaveDialogClickListener;
    private Outlet mOutlet;
    private Toolbar mActivityToolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_fields);
        mFieldsContainer = findViewById(R.id.act_custom_fields_container);
        // Must run first, because mOutlet and mCanEdit feed the field query, the provider
        // constructors and setChildrenEnabled below.
        getFieldsFromBundle();
        setupActivityToolbar();

        // Yes discards the session: cancelEdit ends the outlet edit, this outlet's temp
        // custom-field rows are cleared, and the screen finishes without setting a result. No only
        // closes the dialog and keeps editing.
        mSaveDialogClickListener = (dialog, which) -> {
            switch (which) {
                case DialogInterface.BUTTON_POSITIVE:
                    DbOutlet.cancelEdit(mOutletId);
                    DbOutletCustFields.clearTempTableByOlId(mOutletId);
                    dialog.dismiss();
                    Logger.log(Event.CustomFields, Activity.Back);
                    finish();
                    break;
                case DialogInterface.BUTTON_NEGATIVE:
                    dialog.dismiss();
                    break;
            }
        };
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.INTEGER_INP_TYPE, NumberWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.DATE_INP_TYPE, DateWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.NUMERIC_INP_TYPE, DecimalNumberWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.BOOL_INP_TYPE, CheckboxWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.STRING_INP_TYPE, StringWidgetProvider.class);
        viewProvidersMap.put(CustomFieldsDataModel.ECustomField.ENUM_INP_TYPE, SpinnerWidgetProvider.class);

        // The rows depend on mCanEdit, so read-only and editable screens may receive different
        // field lists.
        LinkedList<CustomFieldsDataModel> customModel = DbOutletCustFields.getCustomFieldsByOutletId(mOutlet.getOutletId(), mCanEdit);

        try {
            for (CustomFieldsDataModel cfdm : customModel){
                // Every provider class must declare a constructor taking (CustomFieldsDataModel,
                // Context, Long); the outlet id is boxed to Long to match that signature.
                ViewProvider viewProvider = viewProvidersMap.get(cfdm.getType())
                        .getDeclaredConstructor(CustomFieldsDataModel.class, Context.class, Long.class)
                        .newInstance(cfdm, this, mOutlet.getOutletId());

                // The activity itself is the listener, so every provider save ends up in
                // saveCustomFields.
                viewProvider.setSaveDataListener(this);
                viewProviders.add(viewProvider);
            }
        } catch (Exception e) {
            // The failure is only printed. Providers built before it stay in the list and are
            // still shown, while the remaining fields are skipped.
            e.printStackTrace();
        }
        updatePageData();

        // Called only after updatePageData has filled the container; the enabled state depends on
        // mCanEdit alone.
        mFieldsContainer.setChildrenEnabled(mCanEdit);
        Logger.log(Event.CustomFields, Activity.Create);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Logger.log(Event.CustomFields, Activity.Open);
    }

    private void getFieldsFromBundle() {
        Bundle bundle = getIntent().getExtras();
        mOutletId = bundle.getLong(OUTLET_ID);
        mOutlet = Outlet.getOutlet(mOutletId);
        mRecovering = bundle.getBoolean(RECOVERING);
        int editMode = bundle.getInt(EDIT_MODE);
        // For example, editMode 12 (8|4) with Mars mode off gives true, while editMode 4 gives
        // false. A missing EDIT_MODE extra reads as 0, which means read-only.
        mCanEdit = ((editMode & 8) > 0) && !Preferences.getObj().B_MARS_MODE.get();
    }

    private void setupActivityToolbar() {
        mActivityToolbar = findViewById(R.id.activity_toolbar);
        setSupportActionBar(mActivityToolbar);
        mActivityToolbar.setNavigationIcon(R.drawable.c__ic_ab_home_as_up);
        // The arrow goes through onBackPressed, so it triggers the same confirmation as the
        // hardware back key.
        mActivityToolbar.setNavigationOnClickListener(v -> onBackPressed());
        getSupportActionBar().setTitle(R.string.label_cust_fields_title);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Reuses the outlet pager menu, which supplies the pager_save item handled below.
        getMenuInflater().inflate(R.menu.outlet_pager_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.pager_save:
                // The order matters: providers write their current values first, then the temp
                // data moves to the primary table, then finalSave runs, and RESULT_OK is set
                // before finish. Without edit rights, save behaves like back.
                if (mCanEdit) {
                    for (ViewProvider viewProvider : viewProviders) {
                        viewProvider.save();
                    }
                    DbOutletCustFields.updatePrimaryTable(mOutletId);
                    mOutlet.finalSave();
                    setResult(RESULT_OK, new Intent());
                    Logger.log(Event.CustomFields, Activity.Save);
                    finish();
                } else {
                    onBackPressed();
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the intent with the three extras that getFieldsFromBundle reads, then starts the
     * activity.
     */
    public static void start(Context context, long outletId, int outletEditMode, boolean recovering) {
        Intent currentIntent = new Intent(context, CustomFieldsActivity.class);
        currentIntent.putExtra(OUTLET_ID, outletId);
        currentIntent.putExtra(EDIT_MODE, outletEditMode);
        currentIntent.putExtra(RECOVERING, recovering);
        context.startActivity(currentIntent);
    }

    /**
     * Appends each provider's view without clearing the container first, so every call adds
     * another set of views.
     */
    public void updatePageData() {
        for (ViewProvider viewProvider :viewProviders){
            mFieldsContainer.addView(viewProvider.getView(true));
        }
    }

    @Override
    public void onBackPressed() {
        // When editable, a non-cancelable confirmation is shown and handled by
        // mSaveDialogClickListener. When read-only, the screen closes at once.
        if (mCanEdit) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.c_msg_attention).setMessage(R.string.msg_cancel_outlet)
                    .setPositiveButton(R.string.label_yes, mSaveDialogClickListener)
                    .setNegativeButton(R.string.label_no, mSaveDialogClickListener)
                    .setCancelable(false)
                    .show();
        } else {
            Logger.log(Event.CustomFields, Activity.Back);
            finish();
        }
    }

    @Override
    public void saveCustomFields(long id, CustomFieldsDataModel fieldsDataModel) {
        DbOutletCustFields.updateOutletCustomField(id, fieldsDataModel);
    }

    @Override
    public Integer getActivityNameId() {
        return R.string.label_cust_fields_title;
    }
}
