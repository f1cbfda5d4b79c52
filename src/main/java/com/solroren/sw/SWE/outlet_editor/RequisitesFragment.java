/*
 * Lets the user edit an outlet's seven banking and tax text fields. updatePageData copies the
 * values from mOutlet into the EditTexts, and checkAndSaveData writes them back to mOutlet and
 * saves only when every field is non-empty. The base class calls the lifecycle hooks; findControls
 * must run before updatePageData and setupListeners, since both use the EditText fields it
 * assigns. Whether each field is enabled comes from a map loaded once in onCreate, combined with
 * an edit-mode and ownership check. Every text change restarts a one-second Timer whose task
 * validates and saves, so edits are stored without an explicit save action.
 */
package com.solroren.sw.SWE.outlet_editor;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.Outlets.DbOutlet;
import com.solroren.sw.SWE.db.units.Outlets.DbOutletCoordinates;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.DbRequisitesForEdit;
import com.solroren.sw.SWE.outlet_editor.requisitesForEdit.EOutletRequisitesForEdit;
import com.solroren.sw.core.util.EditTextSecureHelper;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.units.DbMobileModuleUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class RequisitesFragment extends BaseEditOutletFragment implements TextWatcher {

    /**
     * Group order passed to DbRequisitesForEdit to choose which editable-field map is loaded; only
     * this single group is requested.
     */
    private static final Integer [] REQUISITES_GROUP_ORDER = new Integer[] { 6 };

    public EditText       m_ewAccount;

    public EditText       m_ewBankCode;

    public EditText       m_ewBankName;

    public EditText       m_ewBankAddress;

    public EditText       m_ewERDPOU;

    public EditText       m_ewPPDV;

    public EditText       m_ewIPN;

    private LinearLayout mRootLinear;

    /**
     * Debounce delay in milliseconds; each text change within this window cancels the pending save
     * and starts the wait again.
     */
    private final long DELAY_MILLI_SECONDS = 1000l;
    private EditTextSecureHelper mEditTextSecureHelper;
    /**
     * Replaced rather than reused after each cancel, because a cancelled java.util.Timer throws
     * IllegalStateException when asked to schedule again.
     */
    private Timer timer = new Timer();

    private ArrayList<EditText> mEditTextList;
    /**
     * Maps field detail names to whether that field may be edited; setViewEnabled leaves fields
     * missing from the map untouched.
     */
    private HashMap<String, Boolean> mRequisitesForEdit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the loaded map, helper and timer survive configuration changes while the
        // view is recreated.
        setRetainInstance(true);

        mEditTextList = new ArrayList<>();
        mEditTextSecureHelper = new EditTextSecureHelper();
        mRequisitesForEdit = DbRequisitesForEdit.getRequisitesForEditGroup(REQUISITES_GROUP_ORDER);
    }

    @Override
    public void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated with a null parent, so no layout params from the container are applied to the
        // root view.
        return inflater.inflate(R.layout.frg_outlet_requisites, null);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.EditCreateOutletRequisites, Activity.Open);
        }
    }

    @Override
    protected void disableViews() {
        // Edit mode is a bit mask; views stay enabled if either flag 2 or flag 4 is set
        int outletEditMode = DbOutlet.getOutletEditMode(mOutlet.getOutletId());
        // Example: mode 6 or mode 4 keeps the views enabled, while mode 1 or 0 lets the base class
        // disable them all.
        boolean isEditable = (outletEditMode & 2) != 0
                || (outletEditMode & 4) != 0;

        if (!isEditable) {
            super.disableViews();
        }
    }

    @Override
    protected void hideControls() {

    }

    @Override
    protected void findControls() {
        View view = getView();
        mRootLinear = (LinearLayout) view.findViewById(R.id.ew_outlet_requisites_root);
        m_ewAccount = (EditText) view.findViewById(R.id.ew_outlet_requisites_rr);
        m_ewBankCode = (EditText) view.findViewById(R.id.ew_outlet_requisites_bank_code);
        m_ewBankName = (EditText) view.findViewById(R.id.ew_outlet_requisites_bank_name);
        m_ewBankAddress = (EditText) view.findViewById(R.id.ew_outlet_requisites_bank_address);
        m_ewERDPOU = (EditText) view.findViewById(R.id.ew_outlet_requisites_erdpou);
        m_ewPPDV = (EditText) view.findViewById(R.id.ew_outlet_requisites_ppdv);
        m_ewIPN = (EditText) view.findViewById(R.id.ew_outlet_requisites_ipn);
    }

    @Override
    protected void updatePageData() {
        m_ewAccount.setText(mOutlet.getRR());
        m_ewBankCode.setText(mOutlet.getBankCode());
        m_ewBankName.setText(mOutlet.getBankName());
        m_ewBankAddress.setText(mOutlet.getBankAddress());
        m_ewERDPOU.setText(mOutlet.getZkpo());
        m_ewPPDV.setText(mOutlet.getVatN());
        m_ewIPN.setText(mOutlet.getIpn());

        // Hands the seven fields to EditTextSecureHelper on every page update.
        mEditTextList.clear();
        addEditViewsToList(mEditTextList);
        mEditTextSecureHelper.secureEditTexts(mEditTextList);

        // Sync status 9 skips the per-field enabling
        if (mOutlet.getSyncStatus() != 9) {
            // Only the enum constant whose group name is "Requisites" affects the views; every
            // other group falls through the switch without effect.
            for (EOutletRequisitesForEdit groupName : EOutletRequisitesForEdit.values())
                switch (groupName.getGroupName()) {
                    case "Requisites":
                        setViewEnabled(groupName.getFieldsInGroup("Requisites"));
                        break;
                }
        }
    }

    private void setViewEnabled(EOutletRequisitesForEdit.Field[] fields) {
        boolean allowOutletEditing = allowOutletEditing();
        for (EOutletRequisitesForEdit.Field field : fields) {
            if (mRequisitesForEdit.containsKey(field.detailName)) {
                View view = mRootLinear.findViewById(field.viewId);
                if (view != null) {
                    // A field is enabled only when allowOutletEditing is true and its map value is
                    // true. A false map entry stays disabled even for an owner, and a false
                    // allowOutletEditing disables every listed field.
                    view.setEnabled(allowOutletEditing ? mRequisitesForEdit.get(field.detailName) : false);
                }
            }
        }
    }

    private boolean allowOutletEditing() {
        // Requires edit-mode bit 2, plus either ownership or GPS turned on with no stored
        // coordinates, and never while B_MARS_MODE is set. Example: mode 2, non-owner, GPS on,
        // coordinates present gives false. This is stricter than disableViews, where mode 4 alone
        // keeps the views usable.
        return (DbOutlet.getOutletEditMode(mOutlet.getOutletId()) & 2) > 0 &&
                (
                        DbMobileModuleUser.isOutletOwner(mOutlet.getOutletId()) ||
                                (UserPrefs.getObj().USE_GPS.get() && !DbOutletCoordinates.hasCoordinates(mOutlet.getOutletId()))
                )
                && !Preferences.getObj().B_MARS_MODE.get();
    }

    @Override
    protected void setupListeners() {
        // All seven fields share this fragment as their TextWatcher, so a change in any of them
        // triggers the debounced save.
        m_ewAccount.addTextChangedListener(this);
        m_ewBankCode.addTextChangedListener(this);
        m_ewBankName.addTextChangedListener(this);
        m_ewBankAddress.addTextChangedListener(this);
        m_ewERDPOU.addTextChangedListener(this);
        m_ewPPDV.addTextChangedListener(this);
        m_ewIPN.addTextChangedListener(this);
    }

    @Override
    public boolean validateViews() {
        // Checks the widgets rather than mOutlet, and marks each empty field with an error as a
        // side effect.
        return isTextDataValid();
    }

    @Override
    public void saveData() {
        checkAndSaveData();
    }

    @Override
    public boolean validateData() {
        // Checks the values already stored in mOutlet rather than the widgets; returns true only
        // if all seven are non-empty.
        return mOutlet.getRR().length() != 0 && mOutlet.getBankCode().length() != 0
                && mOutlet.getBankName().length() != 0 && mOutlet.getBankAddress().length() != 0
                && mOutlet.getZkpo().length() != 0 && mOutlet.getVatN().length() != 0
                && mOutlet.getIpn().length() != 0;
    }

    public Integer getFragmentName() {
        return R.string.label_outlet_requisites_caption;
    }

    public boolean isTextDataValid() {
        boolean isValidate = true;
        List<EditText> editTextList = new ArrayList<>();
        editTextList.add(m_ewAccount);
        editTextList.add(m_ewBankCode);
        editTextList.add(m_ewBankName);
        editTextList.add(m_ewBankAddress);
        editTextList.add(m_ewERDPOU);
        editTextList.add(m_ewPPDV);
        editTextList.add(m_ewIPN);

        // The loop does not stop at the first empty field, so every empty field gets its error
        // marker.
        for (EditText editText : editTextList) {
            if (!isEditTextFilled(editText)) {
                isValidate = false;
            }
        }

        return isValidate;
    }

    /**
     * Returns true when the text is non-empty and false when it is empty. The error updates are
     * posted to the view's queue.
     */
    private boolean isEditTextFilled(final EditText editText) {
        boolean isTextNotEmpty = true;

        if (TextUtils.isEmpty(editText.getText())) {
            editText.post(() -> {
                editText.setError(getString(R.string.label_outlet_parameter_empty));
                if (editText.isFocused()) {
                    editText.requestFocus();
                }
            });

            isTextNotEmpty = false;
        } else {
            // Clears an earlier error once the field has text.
            editText.post(() -> editText.setError(null));
        }

        return isTextNotEmpty;
    }

    public void checkAndSaveData() {
        // Nothing is written unless all seven fields are filled, so partial input stays only in
        // the widgets.
        if (!isTextDataValid()) {
            return;
        }

        mOutlet.setRR(m_ewAccount.getText().toString());
        mOutlet.setBankCode(m_ewBankCode.getText().toString());
        mOutlet.setBankName(m_ewBankName.getText().toString());
        mOutlet.setBankAddress(m_ewBankAddress.getText().toString());
        mOutlet.setZkpo(m_ewERDPOU.getText().toString());
        mOutlet.setVatN(m_ewPPDV.getText().toString());
        mOutlet.setIpn(m_ewIPN.getText().toString());
        // Persists all seven values together in one save.
        mOutlet.save();
    }

    private void addEditViewsToList(ArrayList<EditText> editTextList) {
        editTextList.add(m_ewAccount);
        editTextList.add(m_ewBankCode);
        editTextList.add(m_ewBankName);
        editTextList.add(m_ewBankAddress);
        editTextList.add(m_ewERDPOU);
        editTextList.add(m_ewPPDV);
        editTextList.add(m_ewIPN);
    }

    /**
     * Kept empty because only afterTextChanged drives saving.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    public void afterTextChanged(Editable s) {
        // Debounce: save only after typing has paused
        timer.cancel();
        timer = new Timer();
        // The task runs on the Timer's own thread and hands the save to the UI thread.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(() -> checkAndSaveData());
            }
        }, DELAY_MILLI_SECONDS);
    }

    protected int getPageNameId() {
        return R.string.label_outlet_requisites_caption;
    }
}
