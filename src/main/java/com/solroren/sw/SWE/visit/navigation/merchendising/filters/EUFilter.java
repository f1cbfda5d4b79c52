/*
 * Builds a filter panel for merchandising evaluations and remembers its settings for the current
 * visit. The inner adapter adds each row entry it builds to mEUEntries, and the edit, checkbox and
 * date rows write user input back into that entry's result value. Apply turns mEUEntries into the
 * filter value, and clean empties it. onPause and selfDetach save the state as JSON under the
 * visit id and a key built from target type, FP and MS ids; onCreateView reads it back when
 * nothing was restored. init reads the argument bundle, so newInstance or reInit must fill it
 * first.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising.filters;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.db.DbBizVisit;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EUObjectEvaluationsAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.evaluation.EvaluationMenuHandler;
import com.solroren.sw.SWE.visit.navigation.merchendising.general.TargetType;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchEUFilterSC;
import com.solroren.sw.SWE.widgets.ThreeStateCheckBox;
import com.solroren.sw.corelib.compat.widgets.EditTextWithBackListener;
import com.solroren.sw.corelib.general.EvaluationType;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.ValuesListValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.visit.navigation.merchendising.evaluation.EUObjectEvaluationsListEntry;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EUFilter extends CustomViewFilter implements View.OnClickListener {


    /**
     * Visit id read from the arguments; it is the OLCard_Id under which filter state is saved,
     * loaded and deleted.
     */
    private long mOlCardId;
    private int mMS_Id;
    private EvaluationAdapter mEvaluationsAdapter;
    private String mFP_Id;
    private TargetType mTargetType;
    private MerchEUFilterSC merchEUFilterSC;
    /**
     * Entries currently shown, with their edited result values; this is what Apply and saveState
     * use.
     */
    private List<EUObjectEvaluationsListEntry> mEUEntries = new ArrayList<>();
    /**
     * Entries restored from the filter value or from saved state; onCreateView copies them into
     * mEUEntries.
     */
    private List<EUObjectEvaluationsListEntry> mDefaultEUEntries = new ArrayList<>();
    private static final String BUNDLE_KEY_TARGET_TYPE = "BUNDLE_KEY_TARGET_TYPE";
    private static final String BUNDLE_KEY_FP_ID = "BUNDLE_KEY_FP_ID";
    private static final String BUNDLE_KEY_MS_ID = "BUNDLE_KEY_MS_ID";
    private static final String BUNDLE_KEY_VISIT_ID = "BUNDLE_KEY_VISIT_ID";

    /**
     * Looks up the visit once, when the instance is created, and stores it with the other
     * arguments, so later init calls reuse the same visit id.
     */
    public static EUFilter newInstance(TargetType targetType, String fpId, int msId) {
        EUFilter eu = new EUFilter();
        // Takes OLCard_Id from the tblOutletCardH row whose Edit is nonzero and widens the int
        // result to long.
        long visitId = (long) MainDbProvider.queryForInt(-1,
                "SELECT OLCard_Id FROM tblOutletCardH WHERE Edit <> 0");
        Bundle args = new Bundle();
        args.putInt(BUNDLE_KEY_TARGET_TYPE, targetType.getId());
        args.putString(BUNDLE_KEY_FP_ID, fpId);
        args.putInt(BUNDLE_KEY_MS_ID, msId);
        args.putLong(BUNDLE_KEY_VISIT_ID, visitId);
        eu.setArguments(args);
        return eu;
    }

    @Override
    protected void onRestoreStateFromValue() {
        // Empties the old list, then replaces the reference with the list from the filter's value
        // model through an unchecked cast.
        mDefaultEUEntries.clear();
        mDefaultEUEntries = (List<EUObjectEvaluationsListEntry>) mFilter.getFilterValueModelListValue();
    }

    @Override
    public View onCreateView(LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.merch_frg_oe_filter, null);
        v.findViewById(R.id.merch_filter_oe_apply_button).setOnClickListener(this);
        v.findViewById(R.id.merch_filter_oe_clean_button).setOnClickListener(this);
        // Runs before the adapter is built so mTargetType, mFP_Id, mMS_Id and merchEUFilterSC are
        // set; false because no adapter exists yet to repaint.
        init(false);
        mEvaluationsAdapter = new EvaluationAdapter(getActivity(), (LinearLayout) v.findViewById(R.id.id_dialog_object_evaluation_list), merchEUFilterSC, mTargetType, mFP_Id, mMS_Id);
        if (mDefaultEUEntries.isEmpty()) {
            // The key matches the one saveState writes; for example fpId "F1" and msId 3 give
            // "act_Merchandising_<target type>_F1_3".
            String filterSetParcel = DbBizVisit.getActivityFiltersState(mOlCardId, String.format("%s_%s_%s_%s", "act_Merchandising", mTargetType, mFP_Id, mMS_Id));
            if (!TextUtils.isEmpty(filterSetParcel)) {
                try {
                    JSONObject jsonObj = new JSONObject(filterSetParcel);
                    // Saved JSON has the shape {"id": ..., "value": ...}; only "value" is parsed
                    // back into entries, and a parse error leaves the defaults as they were.
                    ValuesListValueModel valuesListValueModel = new ValuesListValueModel().parseModel(jsonObj.getJSONObject("value"));
                    mDefaultEUEntries = (List<EUObjectEvaluationsListEntry>) valuesListValueModel.getValue();
                } catch (JSONException ignored) {
                }
            }
        }
        if (mDefaultEUEntries != null && !mDefaultEUEntries.isEmpty()) {
            mEUEntries.clear();
            // Copies rather than shares the list, so the later clear of mDefaultEUEntries on clean
            // or reInit does not empty the shown entries.
            mEUEntries.addAll(mDefaultEUEntries);
            if (getSelectionListener() != null) {
                // Tells the listener the filter is active, so a restored setting shows as applied
                // without pressing Apply.
                getSelectionListener().onFilterSelected(mFilter);
            }
            // Builds rows from the restored entries instead of reloading them, so their saved
            // result values are the ones shown.
            mEvaluationsAdapter.refresh();
        }
        return v;
    }

    @Override
    public void resetViewFilter() {
        // Re-reads the arguments and rebuilds the rows from fresh data, discarding edited values.
        init(true);
    }

    @Override
    public String getFilterTextValue() {
        return getString(R.string.label_merch_oe_filter_applied);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.merch_filter_oe_apply_button:
                // Hands the entries with their current result values to the base class as the
                // filter value.
                setFilterValueFromValuesList(mEUEntries);
                break;
            case R.id.merch_filter_oe_clean_button:
                // Clears the filter value and the restored entries before resetFilter, so the next
                // onCreateView finds no defaults to copy.
                setFilterValue(null);
                mDefaultEUEntries.clear();
                resetFilter();
                break;
        }
    }

    @Override
    public void onPause() {
        // Saves before the base pause so edits survive the panel being recreated.
        saveState();
        super.onPause();
    }

    @Override
    public void selfDetach() {
        saveState();
        super.selfDetach();
    }

    /**
     * Switches the panel to another target, FP and MS while keeping the visit id stored in the
     * arguments.
     */
    public void reInit(TargetType targetType, String fpId, int msId, boolean needRepaint) {
        Bundle args = getArguments();
        args.putInt(BUNDLE_KEY_TARGET_TYPE, targetType.getId());
        args.putString(BUNDLE_KEY_FP_ID, fpId);
        args.putInt(BUNDLE_KEY_MS_ID, msId);
        // Deletes the stored state rows for this visit whose ActivityId is 'act_Merchandising',
        // together with the restored defaults, so the old selection does not come back.
        MainDbProvider.execSQL("DELETE FROM tblVisitActivitiesState WHERE OLCard_Id = "
                + args.getLong(BUNDLE_KEY_VISIT_ID) + " AND ActivityId = 'act_Merchandising'");
        mDefaultEUEntries.clear();
        init(needRepaint);
    }

    private void init(boolean needRepaint) {
        Bundle args = getArguments();
        mTargetType = TargetType.fromId(args.getInt(BUNDLE_KEY_TARGET_TYPE));
        mFP_Id = args.getString(BUNDLE_KEY_FP_ID);
        mMS_Id = args.getInt(BUNDLE_KEY_MS_ID);
        mOlCardId = args.getLong(BUNDLE_KEY_VISIT_ID);
        // Built again from the new values on every init, so the adapter gets search criteria for
        // the current target.
        merchEUFilterSC = new MerchEUFilterSC(mTargetType, mFP_Id, mMS_Id);
        // Repaints only when an adapter and a root view exist; mEUEntries is emptied first because
        // refreshList fills it again through createView.
        if (needRepaint && mEvaluationsAdapter != null) {
            mEUEntries.clear();
            View rootView = getView();
            if (rootView != null) {
                LinearLayout linearLayout = rootView.findViewById(R.id.id_dialog_object_evaluation_list);
                linearLayout.removeAllViews();
                mEvaluationsAdapter = new EvaluationAdapter(getActivity(), linearLayout, merchEUFilterSC, mTargetType, mFP_Id, mMS_Id);
                mEvaluationsAdapter.refreshList();
            }
        }
    }

    /**
     * Inner class, so its overrides reach the filter's mEUEntries, mFP_Id, mMS_Id and mTargetType
     * directly.
     */
    class EvaluationAdapter extends EUObjectEvaluationsAdapter {

        public EvaluationAdapter(Context context, LinearLayout linearLayout, MerchEUFilterSC merchEUFilterSC, TargetType targetType, String fpId, int msId) {
            super(context, linearLayout, merchEUFilterSC, targetType, fpId, msId);
        }

        @Override
        protected View createView(EUObjectEvaluationsListEntry entry) {
            // Each row built through this override is recorded, which is how mEUEntries ends up
            // holding what the list shows.
            mEUEntries.add(entry);
            return super.createView(entry);
        }

        @Override
        protected View getEditView(EUObjectEvaluationsListEntry entry) {
            View view = super.getEditView(entry);
            EditTextWithBackListener etValue = view.findViewById(R.id.evaluation_value);
            etValue.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Reads the field's full text and stores it only when it differs from the
                    // entry's value, so unchanged text causes no write.
                    String newValue = etValue.getText().toString();
                    if (!newValue.equals(entry.getResultValue())) {
                        entry.setResultValue(newValue);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            return view;
        }

        @Override
        protected View getCheckBoxView(EUObjectEvaluationsListEntry entry) {
            View view = super.getCheckBoxView(entry);
            final ThreeStateCheckBox cbValue = view.findViewById(R.id.id_dialog_checkbox_value);
            cbValue.setOnStateChangedListener(v -> {
                // Takes focus off any edit field before the state is read.
                clearFocus();
                // state 1 -> "1", state 2 -> "0", anything else -> no value
                String state = (cbValue.getState() == 1) ? "1"
                        : (cbValue.getState() == 2) ? "0" : "";
                // An empty string marks a cleared checkbox, and saveState stores it as such.
                entry.setResultValue(state);
                // Hides the soft keyboard that may stay open from an edit row.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            });
            return view;
        }

        @Override
        protected View getDateSpinnerView(EUObjectEvaluationsListEntry entry) {
            View view = super.getDateSpinnerView(entry);
            view.setOnClickListener(v -> {
                clearFocus();
                // A tap opens the dialog matching the entry's data type; the listener writes the
                // chosen value into the entry and into this row's value TextView.
                EUFilter.showEvaluationDialog(mContext, mFP_Id, mMS_Id, entry.getEU_Id(),
                        entry.getFilterTextValue(), entry.getResultValue(), entry.getDataType(), mTargetType, entry.getObject_Id(), new EvaluationHandler.ResultValueChangeListener() {
                            @Override
                            public void onChanged(String resultValue) {
                                entry.setResultValue(resultValue);
                                TextView value = v.findViewById(R.id.evaluation_value);
                                value.setText(resultValue);
                            }
                        });
            });
            // A long press opens the evaluation menu, which updates the entry and row the same
            // way; returning true consumes the event so no tap follows.
            view.setOnLongClickListener(v -> {
                EvaluationMenuHandler.showMenu(mContext, mFP_Id, mMS_Id, entry.getEU_Id(),
                        entry.getResultValue(), mTargetType, entry.getObject_Id(), new EvaluationMenuHandler.ResultValueChangeListener() {
                            @Override
                            public void onChanged(String resultValue) {
                                entry.setResultValue(resultValue);
                                TextView value = v.findViewById(R.id.evaluation_value);
                                value.setText(resultValue);
                            }
                        }, null);
                return true;
            });
            return view;
        }


        public void refresh() {
            if (mEUEntries == null) {
                refreshList();
            } else {
                for (EUObjectEvaluationsListEntry e : mEUEntries) {
                    // Calls the base createView directly so entries already in mEUEntries are not
                    // appended a second time by the override.
                    super.createView(e);
                }
            }

        }
    }

    /**
     * Writes nothing when there is no filter or the list is empty, so an empty panel leaves
     * earlier saved state in place.
     */
    private void saveState() {
        try {
            if (mFilter !=null && !mEUEntries.isEmpty()) {
                // The text value is kept only while the filter is selected; otherwise an empty
                // string is stored.
                ValuesListValueModel valueModel = new ValuesListValueModel(mEUEntries, mFilter.isSelected() ? getFilterTextValue() : "");
                JSONObject filterParcel = new JSONObject();
                filterParcel.put("id", mFilter.getFilterId());
                filterParcel.put("value", valueModel.getJsonValue());
                // Uses the same key format that onCreateView reads; 0 and null are passed to
                // saveActivityState as fixed values.
                DbBizVisit.saveActivityState(mOlCardId,
                        String.format("%s_%s_%s_%s", "act_Merchandising", mTargetType, mFP_Id, mMS_Id),
                        filterParcel.toString(),
                        0,
                        null
                );
            }
        } catch (JSONException ignore) {
        }
    }

    public static void showEvaluationDialog(Context context,
                                            String fpId,
                                            int ms_Id,
                                            int euId,
                                            String objectName,
                                            String resultValue,
                                            EvaluationType dataType,
                                            TargetType targetType,
                                            String objectId,
                                            EvaluationHandler.ResultValueChangeListener valueChangeListener) {


        // Only the Spinner and Date dialogs receive valueChangeListener; the Boolean and edit
        // dialogs get no listener here, and other data types open nothing.
        switch (dataType) {
            case Spinner:
                EvaluationHandler.showEvaluationDialogSpinner(context, fpId, ms_Id, euId, targetType, objectId, valueChangeListener).show(euId, objectName, resultValue, null);
                break;
            case Boolean:
                EvaluationHandler.showEvaluationDialogBoolean(context, fpId, ms_Id, euId, targetType, objectId).show(objectName, resultValue, null);
                break;
            case String:
            case Integer:
            case Double:
                EvaluationHandler.showEvaluationDialogEdit(context, fpId, ms_Id, euId, dataType, targetType, objectId).show(objectName, resultValue, null, null);
                break;
            case Date:
                // Needs the context to be a FragmentActivity, since the date dialog is shown
                // through its support fragment manager; any other context throws
                // ClassCastException.
                EvaluationHandler.showEvaluationDialogDate(fpId, ms_Id, euId, resultValue, targetType, objectId, valueChangeListener, null)
                        .show(((FragmentActivity) context).getSupportFragmentManager(), null);
                break;

        }
    }
}
