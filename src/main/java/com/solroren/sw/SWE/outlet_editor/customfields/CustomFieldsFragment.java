/*
 * Builds one widget provider per custom field of the outlet, choosing the provider class by field
 * type, and adds their views to a container in updatePageData. Field values survive recreation as
 * a label-to-string map in the saved state. When the TAKE_INTO_ACCOUNT_THE_MANDATORY_PP preference
 * is on, empty required fields block saving, and empty recommended fields open a warning dialog
 * whose Save button sets flags and asks the host activity to save again. Providers write each
 * field back through saveCustomFields, and finalSave moves the outlet's rows into the primary
 * table.
 */
package com.solroren.sw.SWE.outlet_editor.customfields;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel;
import com.solroren.sw.SWE.custom_fields.CustomFieldsDataModel.ECustomField;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCustFields;
import com.solroren.sw.SWE.outlet_editor.BaseEditOutletFragment;
import com.solroren.sw.SWE.outlet_editor.OutletPagerActivity;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.CheckboxWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DateWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.DecimalNumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.NumberWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.SpinnerWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.StringWidgetProvider;
import com.solroren.sw.SWE.outlet_editor.customfields.widget.ViewProvider;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CustomFieldsFragment extends BaseEditOutletFragment implements ViewProvider.SaveDataListener {
    private static final String BUNDLE_VALUES_MAP = "BUNDLE_VALUES_MAP";
    private LinearLayout mFieldsContainer;
    /**
     * Maps each field type to the provider class built for it in onCreate; a type without an entry
     * cannot be shown.
     */
    private HashMap<ECustomField, Class<? extends ViewProvider>> viewProvidersMap = new HashMap<>();
    private List<ViewProvider> viewProviders = new ArrayList<>();
    /**
     * Bit 8 set means extended editing; when it is clear, field widgets are disabled.
     */
    private int mEditMode;
    private AlertDialog mWarningDialog;
    private StringBuilder mRecommendedFieldsList = new StringBuilder();
    /**
     * Set only by the warning dialog's Save button; nothing here clears it, so once set, later
     * validations accept empty fields.
     */
    private boolean isButtonClickSave = false;
    /**
     * Becomes true only inside the dialog's Save handler; the dismiss listener sets it back to
     * false.
     */
    private boolean mRecommendedFieldsEmpty = false;
    private boolean mHasCheckedConsiderRequiredFields = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The preference is read once per creation, so a change takes effect only on a new
        // fragment.
        mHasCheckedConsiderRequiredFields = UserPrefs.getObj().TAKE_INTO_ACCOUNT_THE_MANDATORY_PP.get();

        // The retained fragment keeps its providers and their models across configuration changes.
        setRetainInstance(true);
        // fill hash map
        viewProvidersMap.put(ECustomField.INTEGER_INP_TYPE, NumberWidgetProvider.class);
        viewProvidersMap.put(ECustomField.DATE_INP_TYPE, DateWidgetProvider.class);
        viewProvidersMap.put(ECustomField.NUMERIC_INP_TYPE, DecimalNumberWidgetProvider.class);
        viewProvidersMap.put(ECustomField.BOOL_INP_TYPE, CheckboxWidgetProvider.class);
        viewProvidersMap.put(ECustomField.STRING_INP_TYPE, StringWidgetProvider.class);
        viewProvidersMap.put(ECustomField.ENUM_INP_TYPE, SpinnerWidgetProvider.class);

        LinkedList<CustomFieldsDataModel> listDataModels = DbOutletCustFields.getCustomFieldsByOutletId(mOutlet.getOutletId(), isEditEnabled);
        try {
            for (CustomFieldsDataModel model : listDataModels) {
                // Each provider needs a constructor (CustomFieldsDataModel, Context, Long); a
                // missing map entry or constructor throws, is caught below, and stops the loop, so
                // mIsReadyToSave is not set and later fields get no provider.
                ViewProvider provider = viewProvidersMap.get(model.getType())
                        .getDeclaredConstructor(new Class[]{CustomFieldsDataModel.class, Context.class, Long.class})
                        .newInstance(model, getActivity(), mOutlet.getOutletId());

                provider.setSaveDataListener(this);
                viewProviders.add(provider);
            }
            if (savedInstanceState != null) {
                // Values are matched by label, so a label missing from the map sets the model
                // value to null, and fields that share a label get the same value.
                HashMap<String, String> values = (HashMap) savedInstanceState.getSerializable(BUNDLE_VALUES_MAP);
                if (values != null) {
                    for (ViewProvider provider : viewProviders) {
                        provider.getModel().setValue(
                                values.get(provider.getModel().getLabel()));
                    }
                }
            }
            mIsReadyToSave = true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        mEditMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        HashMap<String, String> values = new HashMap<>();
        for (ViewProvider provider : viewProviders) {
            // Each value is stored as its toString form, keyed by the field label.
            values.put(provider.getModel().getLabel(), provider.getModel().getValue().toString());
        }
        outState.putSerializable(BUNDLE_VALUES_MAP, values);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.EditCreateOutletCustomFields, Activity.Open);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Gives focus to the container rather than to the first field widget.
        mFieldsContainer.requestFocus();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Outside edit mode, the temporary rows for this outlet are removed when the fragment
        // is destroyed. finalSave calls updatePrimaryTable on those same rows.
        if (!isEditEnabled) {
            DbOutletCustFields.clearTempTableByOlId(mOutlet.getOutletId());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frg_outlet_custom_fields, null);
    }

    @Override
    protected void findControls() {
        mFieldsContainer = getView().findViewById(R.id.ll_outlet_custom_fields_container);
    }

    @Override
    protected void hideControls() {
        // do nothing here
    }

    @Override
    protected void setupListeners() {
        // do nothing here
    }

    @Override
    public void updatePageData() {
        for (ViewProvider provider : viewProviders) {
            mFieldsContainer.addView(provider.getView(true));
            View viewToEnabled = provider.getViewToEnabled();
            if (viewToEnabled != null) {
                //Если расширенное редактирование не включено, тогда блокируем элементы
                if ((mEditMode & 8) == 0) {
                    viewToEnabled.setEnabled(false);
                }
            }
        }
    }

    /**
     * Marks every empty required field with an error icon and focuses only the first one; checkbox
     * fields never count as empty.
     */
    private boolean hasEmptyRequiredFields() {
        boolean hasRequiredEmptyFields = false;
        int flagAutofocus = 0;
        for (ViewProvider provider : viewProviders) {
            // Only providers whose level equals LevelRequiredFields.requiredField are checked
            // here.
            if (provider.getViewLevelRequired() == LevelRequiredFields.requiredField.getLevel()) {
                if (provider.isViewEmpty()) {
                    if (!(provider instanceof CheckboxWidgetProvider)) {
                        provider.setErrorIcon(true);
                        if (flagAutofocus == 0) {
                            provider.getViewToEnabled().requestFocus();
                        }
                        flagAutofocus++;
                        hasRequiredEmptyFields = true;
                    }
                }
            }
        }
        return hasRequiredEmptyFields;
    }

    /**
     * Rebuilds the warning text on each call. Two empty recommended fields A and B give " •   A \n
     * •   B \n". mRecommendedFieldsEmpty ends false either way.
     */
    private boolean hasEmptyRecommendedFields() {
        boolean hasRecommendedEmptyFields = false;
        mRecommendedFieldsList.setLength(0);
        for (ViewProvider provider : viewProviders) {
            if (provider.getViewLevelRequired() == LevelRequiredFields.recommendedField.getLevel()) {
                if (provider.isViewEmpty()) {
                    if (!(provider instanceof CheckboxWidgetProvider)) {
                        mRecommendedFieldsList.append(" •   ").append(provider.getModel().getLabel()).append(" \n");
                    }
                }
            }
        }
        if (mRecommendedFieldsList.length() > 0) {
            hasRecommendedEmptyFields = true;
            mRecommendedFieldsEmpty = false;
        } else {
            mRecommendedFieldsEmpty = false;
        }
        return hasRecommendedEmptyFields;
    }

    @Override
    protected void disableViews() {
        //Если расширенное редактирование не включено, тогда блокируем элементы
        if ((mEditMode & 8) == 0) {
            // The base class disables views only when extended editing is off.
            super.disableViews();
        }
    }

    public void finalSave() {
        // Copies the rows written by saveCustomFields into the primary table.
        DbOutletCustFields.updatePrimaryTable(mOutlet.getOutletId());
    }

    @Override
    public boolean validateViews() {
        // After the user confirmed the warning, empty recommended fields no longer make the views
        // invalid; only empty required fields do.
        if (isButtonClickSave) {
            mRecommendedFieldsEmpty = false;
        }
        boolean validateData = true;
        // With the preference off this is always true, as long as the view still exists.
        if (!(mHasCheckedConsiderRequiredFields &&
                (hasEmptyRequiredFields() || (mRecommendedFieldsEmpty)))) {
            validateData = true;
        } else {
            validateData = false;
        }
        return getView() != null && validateData;
    }

    @Override
    public void saveData() {
        for (ViewProvider provider : viewProviders) {
            provider.save();
        }
    }


    @Override
    public boolean validateData() {
        // Case one: no empty required field, but some empty recommended ones. The warning is
        // shown, and saving waits for confirmation unless Save was already pressed in the dialog.
        if (mHasCheckedConsiderRequiredFields &&
                !hasEmptyRequiredFields() && hasEmptyRecommendedFields()) {
            showWarningDialog(mRecommendedFieldsList.toString());
            if (!isButtonClickSave) {
                return mRecommendedFieldsEmpty;
            }
            return true;
        }
        // && binds tighter than ||, so this reads (preference on and nothing empty) or preference
        // off; both cases pass.
        if ((mHasCheckedConsiderRequiredFields &&
                (!hasEmptyRequiredFields() && !hasEmptyRecommendedFields()) ||
                !mHasCheckedConsiderRequiredFields)) {
            return true;
        }
        // Left over: the preference is on and a required field is empty, which fails unless the
        // dialog's Save was pressed earlier.
        if (!isButtonClickSave) {
            return false;
        }
        return true;
    }

    @Override
    public void saveCustomFields(long olId, CustomFieldsDataModel model) {
        // Called back by each provider from provider.save(), which saveData runs for every field.
        DbOutletCustFields.updateOutletCustomField(olId, model);
    }

    @Override
    public Integer getFragmentName() {
        return R.string.label_outlet_menu_outlet_cust_fields;
    }

    /**
     * Only one warning dialog exists at a time; a second call while it shows does nothing.
     */
    private void showWarningDialog(final String message) {
        if (mWarningDialog != null && mWarningDialog.isShowing()) {
            return;
        }
        View dialogView = LayoutInflater.from(requireActivity())
                .inflate(R.layout.dialog_alert_scrollable, null);
        final TextView dialogTextMsg = dialogView.findViewById(R.id.dialog_text_msg);
        dialogTextMsg.setText(message);

        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        builder.setTitle(R.string.c_msg_not_filled_recommended_fields);
        builder.setView(dialogView);
        builder.setPositiveButton(R.string.pager_content_outlet_menu_save,
                (dialog, which) -> {
                    mRecommendedFieldsEmpty = true;
                    mIsReadyToSave = true;
                    isButtonClickSave = true;
                    ((OutletPagerActivity) getActivity()).clickSaveDialog();
                });

        builder.setNegativeButton(R.string.delete_dialog_cancel_button, (dialog, which) -> {
            mWarningDialog.dismiss();
        })
        .setOnDismissListener(dialog -> {
            mRecommendedFieldsEmpty = false;
            mWarningDialog = null;
        });
        mWarningDialog = builder.create();
        mWarningDialog.show();
    }
}
