/*
 * Shows the local points of sale for the current visit as a list, where the user marks each item
 * found or not found, sets its state and writes a comment. Each change is written at once through
 * DbLocalPos, and the list is usually reloaded. All query criteria (search, sort, favorites, type,
 * brand, rule and custom filters) live in one ListStateHolder, mState, which survives recreation
 * through the instance state bundle. updateLocalPosList re-runs the DbLocalPos list command with
 * mState and hands the rows to LocalPosAdapter. getFiltersList builds the filters once and
 * restores their last JSON state into mState, and onFilterSelected maps each filter id back onto
 * one mState field.
 */
package com.solroren.sw.SWE.visit.navigation.local_pos;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;

import com.solroren.dbProviders.FilterSqlCommand;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.local_pos.LocalPosModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.biz.BizVisit;
import com.solroren.sw.SWE.visit.navigation.local_pos.db.DbLocalPos;
import com.solroren.sw.SWE.visit.navigation.scan_codes.ScannedQRCodesActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.SWE.visit.transactions.eTransactions;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;

import java.util.HashSet;

import org.json.JSONObject;

/**
 * Registers itself as all four LocalPosAdapter callbacks, and each callback identifies its row by
 * adapter position.
 */
public class LocalPosFragment extends BizFragment implements LocalPosAdapter.OnItemSelectedListener,
        LocalPosAdapter.OnItemCommentChanged,
        LocalPosAdapter.OnItemStateChanged,
        LocalPosAdapter.OnItemInfoSelected {
    /**
     * Key for parcelling mState, so search, sort and filter criteria outlive recreation.
     */
    public static final String BUNDLE_KEY_LIST_STATE = "LocalPosFragment.BUNDLE_KEY_LIST_STATE";
    private static final String FILTER_TAG = "LocalPosFragment.FILTER_TAG";
    /**
     * Filter ids are the keys of the filter SparseArray and of the last filtering state, and
     * onFilterSelected switches on them to pick which mState field to update.
     */
    private static final int FILTER_LOCAL_POS_ID = 0;
    private static final int FILTER_LOCAL_POS_BRANDS = 1;
    private static final int FILTER_CUSTOM_FILTERS_ID = 2;
    private static final int FILTER_RULES_ID = 3;
    private static final String FORM_UUID = "{A3DD0A84-AF01-4996-BDA7-3685EF354148}";
    private static final String BUNDLE_KEY_SELECTED_POSITION = "LocalPosFragment.BUNDLE_KEY_SELECTED_POSITION";

    private InfoDialog mInfoDialog;
    private LocalPosAdapter mAdapter;
    private ListViewEmpty mListView;
    private DbLocalPos.DbLocalPosListCmd mLocalPosListCmd;
    /**
     * Single holder of every query criterion; it is passed to the list command, to validation and
     * to instance state.
     */
    private ListStateHolder mState;
    /**
     * Position of the row whose comment dialog was opened, kept so a recreated dialog can be
     * rebound to that row; -1 until a comment is first edited.
     */
    private int adapterSelectedPosition = -1;

    /**
     * Both request codes are handled the same way in onActivityResult: the list is reloaded.
     */
    public static final int SCANNED_CODES_REQUEST = 0;
    public static final int SCAN_REQUEST = 1;

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_LocalPOS.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The operations table is prepared before any list query, and only when getVisitMode
        // returns 2.
        if (getVisitMode() == BizVisit.VISIT_MODE_EDIT) {
            DbLocalPos.preInitTblLocalPOSOperations();
        }

        // A restored state keeps the user's previous criteria, so the first query in
        // onActivityCreated already matches them; otherwise an empty holder is used.
        if(savedInstanceState != null){
            mState = savedInstanceState.getParcelable(BUNDLE_KEY_LIST_STATE);
            adapterSelectedPosition = savedInstanceState.getInt(BUNDLE_KEY_SELECTED_POSITION);
        } else {
            mState = new ListStateHolder();
        }
        Logger.log(Event.LocalPos, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout parentLayout, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(R.string.label_local_pos_title);
        // Inflated without a parent and attached to parentLayout manually below.
        View rootLayout = inflater.inflate(R.layout.frg_local_pos, null);
        mListView = (ListViewEmpty) rootLayout.findViewById(R.id.frg_local_pos_list);
        Button scanCodeB = (Button) rootLayout.findViewById(R.id.frg_local_pos_add_scan_code_new);
        // The scan button passes SCAN_IMMEDIATELY true, unlike the toolbar item that opens the
        // same screen without it; both use SCANNED_CODES_REQUEST, so returning reloads the list.
        scanCodeB.setOnClickListener(v -> {
            Intent scanIntentBtn = new Intent(getBizActivity(), ScannedQRCodesActivity.class);
            scanIntentBtn.putExtra("activityName", eTransactions.eLocalPOS.getName());
            scanIntentBtn.putExtra("SCAN_IMMEDIATELY", true);
            startActivityForResult(scanIntentBtn, SCANNED_CODES_REQUEST);
        });
        parentLayout.addView(rootLayout);
        getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The null checks keep an existing command and adapter when this runs again for the same
        // fragment instance, so rows are not re-queried; the first creation queries with mState,
        // including a restored one.
        if (mLocalPosListCmd == null) {
            mLocalPosListCmd = DbLocalPos.createLocalPosList(mState);
        }

        if (mAdapter == null) {
            mAdapter = new LocalPosAdapter(getActivity(), mLocalPosListCmd.getItems());
        }

        // Listeners are attached on every call because the list view may be new while the adapter
        // is reused.
        mListView.setAdapter(mAdapter);
        mAdapter.setOnItemSelected(this);
        mAdapter.setItemCommentListener(this);
        mAdapter.setOnItemStateListener(this);
        mAdapter.setOnItemInfoListener(this);
        // A comment dialog that survived recreation still holds an item reference, so it is
        // pointed at the adapter row saved in adapterSelectedPosition.
        CommentDialog commentDialog = (CommentDialog) getFragmentManager().findFragmentByTag("localPos_comment");
        if (commentDialog != null) {
            commentDialog.updateLocalPosModel(mAdapter.getItem(adapterSelectedPosition));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.LocalPos, Activity.Open);
    }

    @Override
    public boolean onBackPress() {
        // Back is logged only when isCheckRuleFinish is true; super decides the result either way.
        if (isCheckRuleFinish()){
            Logger.log(Event.LocalPos, Activity.Back);
        }
        return super.onBackPress();
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The scanned-codes item is always added; the report item only when DbReport has a report
        // for this activity.
        MenuItemCompat.setShowAsAction(menu.add(0, R.id.local_pos_menu_action_add_scan_codes, 0, R.string.label_local_pos_scanned_codes)
                .setIcon(R.drawable.ic_scanned_codes), 0);

        if (DbReport.hasReportForActivity(EReportActivity.act_LocalPOS.getActValue())) {
            MenuItemCompat.setShowAsAction(menu.add(0, R.id.local_pos_menu_action_bar_report, 0, R.string.label_reports)
                    .setIcon(R.drawable._ic_ab_html_report), 0);
        }

        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // This case breaks instead of returning, so super.onMenuItemClick still runs
            // afterwards with the same item.
            case R.id.local_pos_menu_action_add_scan_codes:
                Intent intent = new Intent(getBizActivity(), ScannedQRCodesActivity.class);
                intent.putExtra("activityName", eTransactions.eLocalPOS.getName());
                startActivityForResult(intent, SCANNED_CODES_REQUEST);
                break;
            case R.id.local_pos_menu_action_bar_report:
                Intent newIntent = new Intent(getActivity(), ReportActivity.class);
                newIntent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_LocalPOS.getValue());
                // Report parameters are built from the visit's outlet id and route id.
                HashMapParcelable dataMap = TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(),
                        getBizModel().getVisit().getRouteId());
                newIntent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_LocalPOS.getActValue());
                newIntent.putExtra("ReportActivity.REPORT_VALUES", dataMap);
                getActivity().startActivity(newIntent);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are ignored for both requests, so the list is reloaded even when the
        // scan screen was cancelled.
        switch (requestCode) {
            case SCANNED_CODES_REQUEST:
            case SCAN_REQUEST:
                updateLocalPosList();
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle saveInstanceState) {
        saveInstanceState.putParcelable(BUNDLE_KEY_LIST_STATE, mState);
        saveInstanceState.putInt(BUNDLE_KEY_SELECTED_POSITION, adapterSelectedPosition);
        super.onSaveInstanceState(saveInstanceState);
    }

    @Override
    public void onItemSelected(int isSelected, int adapterPosition) {
        // Values other than 0 and 1 leave the item untouched.
        LocalPosModel item = mAdapter.getItem(adapterPosition);
        // 0 - equipment not found, 1 - equipment found
        if (isSelected == 0) {
            // Not found wipes the comment and resets the state to -1 before saving, then reloads
            // so the row shows the cleared fields; the found branch saves only the flag and does
            // not reload.
            item.comments = "";
            item.equipmentState = -1;
            item.equipmentExists = isSelected;
            DbLocalPos.setItemLocalPos(item);
            updateLocalPosList();
        } else if (isSelected == 1) {
            item.equipmentExists = isSelected;
            DbLocalPos.setItemLocalPos(item);
        }
    }

    @Override
    public void onChangedComment(int adapterPosition) {
        // Stored so onActivityCreated can rebind a dialog recreated after a configuration change.
        adapterSelectedPosition = adapterPosition;
        CommentDialog.newInstance(mAdapter.getItem(adapterPosition)).show(getFragmentManager(), "localPos_comment");
    }

    @Override
    public void onChangedState(int state, int adapterPosition) {
        LocalPosModel item = mAdapter.getItem(adapterPosition);
        // The new state is saved first, then the list is reloaded, so a state-based filter or sort
        // applies to the changed row at once.
        item.equipmentState = state;
        DbLocalPos.setItemLocalPos(item);
        updateLocalPosList();
    }

    @Override
    public void onSearchChanged(String searchString) {
        // The raw text is turned by Utils.genSearchStr against the DbLocalPos search projection,
        // and that result, not the typed text, is stored in mState.
        mState.mSearchString = Utils.genSearchStr(DbLocalPos.getSearchProjection(), searchString);
        updateLocalPosList();
    }

    @Override
    public void onItemInfoSelected(String localPosId) {
        mInfoDialog = InfoDialog.getInstance(localPosId);
        mInfoDialog.show(getBizActivity().getSupportFragmentManager());
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        // Local filters are built and restored only when hasFilters() returns false; otherwise
        // super's list is returned unchanged.
        SparseArray<Filter> filters = super.getFiltersList();
        if (!hasFilters()) {
            // Saved state is keyed by the same filter ids; each restored filter value is also
            // copied into mState so the query agrees with what the filter bar shows.
            SparseArray<JSONObject> filterLastState = getLastFilteringState();

            // -777 is the favorites filter id
            Filter filterFavorites = filters.get(-777);
            if (filterFavorites != null) {
                JSONObject filterLastStateValue = filterLastState.get(-777);
                if (filterLastStateValue != null) {
                    SqlExpressionValueModel valueModel = new SqlExpressionValueModel();
                    filterFavorites.setFilterValue(valueModel.parseModel(filterLastStateValue));
                    mState.mFavoritesFilter = ((CustomFilter) filterFavorites).getExpressionValue();
                }
                filters.put(-777, filterFavorites);
            }

            // Multilevel filter over point-of-sale types; its restored value object is stored in
            // mState as is.
            LocalPosMultiLevelAdapter mlAdapterLocalPos = new LocalPosMultiLevelAdapter(getActivity());
            Filter.FilterBuilder filterBuilderLocalPos = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_LOCAL_POS_ID, FILTER_TAG)
                    .setFilterExtraData(mlAdapterLocalPos)
                    .setFilterName(getString(R.string.label_pos_filter_all_types));
            Filter filterLocalPos = filterBuilderLocalPos.build();
            JSONObject filterLocalPosLastStateValue = filterLastState.get(FILTER_LOCAL_POS_ID);
            if (filterLocalPosLastStateValue != null) {
                filterLocalPos.setFilterValue(new LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel().parseModel(filterLocalPosLastStateValue));
                mState.mFilterLocalPosInfo = (LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel) filterLocalPos.getFilterValue();
            }
            filters.put(FILTER_LOCAL_POS_ID, filterLocalPos);

            // Brand choices come from DbLocalPos.getBrands, and a restored choice sets
            // mState.mBrandId from its filterIntId.
            ListAdapter brandsAdapter = new ListAdapter(getActivity(), DbLocalPos.getBrands());
            Filter.FilterBuilder filterBuilder = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_LOCAL_POS_BRANDS, FILTER_TAG)
                    .setFilterExtraData(brandsAdapter)
                    .setFilterName(getString(R.string.label_pos_filter_brands));
            Filter brandsFilter = filterBuilder.build();
            JSONObject filterLastStateBrands = filterLastState.get(FILTER_LOCAL_POS_BRANDS);
            if (filterLastStateBrands != null) {
                ListItemValueModel valueModel = new ListItemValueModel();
                brandsFilter.setFilterValue(valueModel.parseModel(filterLastStateBrands));
                mState.mBrandId = ((ListItemValueModel) brandsFilter.getFilterValue()).filterIntId;
            }
            filters.put(FILTER_LOCAL_POS_BRANDS, brandsFilter);

            // The rules filter exists only when there are check-rule filters to offer.
            if (!mCheckRuleFilterList.isEmpty()) {
                JSONObject filterLastStateRule = filterLastState.get(FILTER_RULES_ID);
                Filter.FilterBuilder rulesFilterBuilder = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name);
                Filter ruleFilter = rulesFilterBuilder.build();
                if (filterLastStateRule != null) {
                    IntegerHashSetValueModel intValueModel = new IntegerHashSetValueModel();
                    ruleFilter.setFilterValue(intValueModel.parseModel(filterLastStateRule));
                    HashSet<Integer> idList = ((CustomFilter) ruleFilter).getIntegerSetValue();
                    // The rules filter string joins the filterExpression of each selected rule id,
                    // each followed by a space; ids {3, 7} give "expr3 expr7 " in HashSet order,
                    // and a null set gives an empty string.
                    StringBuilder builder = new StringBuilder();
                    if (idList != null) {
                        for (Integer id : idList) {
                            builder.append(mCheckRuleFilterList.get(id).filterExpression);
                            builder.append(" ");
                        }
                    }
                    mState.mRulesFilter = builder.toString();
                }
                filters.put(FILTER_RULES_ID, ruleFilter);
            }

            boolean isDefaultFilterApplied = false;
            // The custom filter is offered only when custom filters are defined for "localPos".
            if (DbCustomFilters.haveCustomFilters("localPos")) {
                Filter.FilterBuilder customViewFiltersBuilder = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTERS_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("localPos"));
                Filter customViewFiltersFilter = customViewFiltersBuilder.build();

                JSONObject customViewFilterLastStateVal = filterLastState.get(FILTER_CUSTOM_FILTERS_ID);
                if (customViewFilterLastStateVal != null) {
                    SqlExpressionValueModel valueModel = new SqlExpressionValueModel();
                    customViewFiltersFilter.setFilterValue(valueModel.parseModel(customViewFilterLastStateVal));
                    mState.mCustomFilter = ((CustomFilter) customViewFiltersFilter).getExpressionValue();
                }
                // A default custom filter is considered only when nothing at all was restored; if
                // applied, its prepared SQL goes into mState and the filter is flagged as not
                // coming from previous state.
                if(filterLastState.size() == 0) {
                    isDefaultFilterApplied = CustomFilter.hasDefaultFilter("localPos", this, getToolbarActivity(), true);
                    if(isDefaultFilterApplied) {
                        ((CustomFilter)customViewFiltersFilter).initDefaultFilter("localPos");
                        mState.mCustomFilter = ((CustomFilter)customViewFiltersFilter).getPreparedSql();
                        customViewFiltersFilter.setFromPreviousState(false);
                    }
                }
                filters.put(FILTER_CUSTOM_FILTERS_ID, customViewFiltersFilter);
            }

            // 1000 is the default sort id
            if(filterLastState.size() > 1 || !TextUtils.isEmpty(getSearchQuery()) ||
                    getSelectedSortId() != SortHelper.SORT_DEFAULT || isDefaultFilterApplied) {

                // Reached when more than one filter state was restored, a search query exists, the
                // sort is not the default or a default filter was applied; sort and search are
                // copied into mState, then the list is reloaded and the filter bar redrawn.
                if(getSort() != null) {
                    mState.mSortString = getSort().mSortStr;
                }
                // An empty query clears the search criterion to null rather than an empty
                // expression.
                mState.mSearchString = !TextUtils.isEmpty(getSearchQuery()) ? Utils.genSearchStr(DbLocalPos.getSearchProjection(), getSearchQuery()) : null;

                updateLocalPosList();
                refreshFiltersList();
            }
        }
        return filters;
    }

    @Override
    public void onFilterSelected(Filter selectedFilter) {
        // After super, only the mState field matching the filter id changes; unknown ids change
        // nothing but still reload the list.
        super.onFilterSelected(selectedFilter);
        switch (selectedFilter.getFilterId()) {
            case CustomFilter.FILTER_FAVORITE_ID:
                mState.mFavoritesFilter = ((CustomFilter) selectedFilter).getPreparedSql();
                break;
            case FILTER_LOCAL_POS_ID:
                // A filter with no value clears the type criterion to null.
                mState.mFilterLocalPosInfo = (selectedFilter.getFilterValue()) != null ? (LocalPosMultiLevelAdapter.LocalPosFiltersMLValueModel) selectedFilter.getFilterValue() : null;
                break;
            case FILTER_LOCAL_POS_BRANDS:
                // Boxed to Integer so a cleared brand filter stores null rather than an id.
                mState.mBrandId = selectedFilter.getFilterValue() != null ?
                        Integer.valueOf(((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId) : null;
                break;
            case FILTER_CUSTOM_FILTERS_ID:
                mState.mCustomFilter = ((CustomFilter) selectedFilter).getPreparedSql();
                break;
            case FILTER_RULES_ID:
                // Builds the rules string the same way as the restore path in getFiltersList.
                HashSet<Integer> idList = ((CustomFilter) selectedFilter).getIntegerSetValue();
                StringBuilder builder = new StringBuilder();
                if (idList != null) {
                    for (Integer id : idList) {
                        builder.append(mCheckRuleFilterList.get(id).filterExpression);
                        builder.append(" ");
                    }
                }
                mState.mRulesFilter = builder.toString();
                break;
            default:
                break;
        }
        updateLocalPosList();
    }

    @Override
    public void onCheckRuleSelected(int ruleId, DbActivityCheckRule.CheckRuleModel model) {
        // The rule's expression is trial-run first; only if the query accepts it are all filters
        // reset and the rules filter set to this one rule, otherwise an error is shown and nothing
        // changes.
        if (filterValidate(model.filterExpression)) {
            resetFilters();
            Filter filter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> checkRuleIds = new HashSet<>();
            checkRuleIds.add(ruleId);
            ((ActivityCheckRuleFilter) filter.getFilterExtraData()).resetValue(checkRuleIds);
            ((CustomFilter) filter).setFilterValueFromIntegerSet(checkRuleIds);
            getFiltersList().put(FILTER_RULES_ID, filter);
            refreshFiltersList();
            onFilterSelected(filter);
        } else {
            showFilterError();
        }
    }

    /**
     * Each filter is reset with false, then onFiltersReset clears mState and reloads once for the
     * whole batch.
     */
    private void resetFilters() {
        SparseArray<Filter> filters = getFiltersList();
        for (int i = 0; i < filters.size(); i++) {
            filters.get(filters.keyAt(i)).resetFilter(false);
        }
        onFiltersReset();
    }

    @Override
    public void onFiltersReset() {
        // Criteria are cleared before super and the reload, so the reload queries with an empty
        // state.
        mState.reset();
        super.onFiltersReset();
        updateLocalPosList();
    }

    @Override
    public boolean filterValidate(String customFilter) {
        // The candidate is placed into mCustomFilter only long enough to run
        // validateLocalPosQuery, then the old value is put back; null or an unchanged expression
        // is accepted without a query.
        String oldExpr = mState.mCustomFilter;
        if (customFilter == null || TextUtils.equals(customFilter, oldExpr)) {
            return true;
        }
        mState.mCustomFilter = customFilter;
        boolean isValid = DbLocalPos.validateLocalPosQuery(mState);
        mState.mCustomFilter = oldExpr;
        return isValid;
    }

    @Override
    public String getFilterSqlExpression() {
        // Built from the current list command, so it depends on onActivityCreated having created
        // mLocalPosListCmd.
        return FilterSqlCommand.getSqlFilterSafe(mLocalPosListCmd).toString();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        // The new sort replaces the previous one and takes effect immediately.
        mState.mSortString = sort.mSortStr;
        updateLocalPosList();
    }

    @Override
    protected String getLastSearchQuery() {
        // Returns the expression built by Utils.genSearchStr, or null when cleared, rather than
        // the text the user typed.
        return mState.mSearchString;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_local_pos_title;
    }

    /**
     * Requires mLocalPosListCmd and mAdapter from onActivityCreated; re-runs the query with mState
     * and replaces every adapter row.
     */
    private void updateLocalPosList() {
        mLocalPosListCmd.update(mState);
        mAdapter.setItems(mLocalPosListCmd.getItems());
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * Edits the comment of one point of sale; the row id travels in the arguments while the model
     * is held in a static field set by newInstance or updateLocalPosModel.
     */
    public static final class CommentDialog extends DialogFragment {
        private EditText mInput;
        private static LocalPosModel mItem;

        public static CommentDialog newInstance(LocalPosModel item) {
            // Only the id fits in the arguments, so the model itself is kept in the static field
            // for onCreateDialog and the save button.
            mItem = item;
            CommentDialog dialog = new CommentDialog();
            Bundle args = new Bundle();
            args.putString("localPos_id", item.localPOSID);
            dialog.setArguments(args);
            return dialog;
        }

        public void updateLocalPosModel(LocalPosModel item) {
            mItem = item;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String localPosId = getArguments().getString("localPos_id");
            String comment;
            // On first creation the model's stored comment is shown; after recreation the text
            // typed so far, saved under STORED_COMMENT, wins.
            if (savedInstanceState == null) {
                comment = mItem.comments;
            } else {
                comment = savedInstanceState.getString("STORED_COMMENT");
            }

            mInput = new EditText(getActivity());
            mInput.setText(comment);
            // Places the cursor at the end of the existing comment.
            mInput.setSelection(mInput.getText().length());

            return new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.label_local_pos_comment)
                    .setView(mInput)
                    .setPositiveButton(R.string.label_save, (dialog, which) -> {
                        // Writes the typed text into the held model and reassigns the id from the
                        // arguments before saving; the fragment's list is not reloaded here.
                        mItem.comments = mInput.getText().toString();
                        mItem.localPOSID = localPosId;
                        DbLocalPos.setItemLocalPos(mItem);
                    })
                    .setNegativeButton(R.string.label_cancel, (dialog, which) -> dialog.dismiss())
                    .setCancelable(true)
                    .create();
        }

        @Override
        public void onSaveInstanceState(Bundle outState) {
            // Keeps unsaved text across recreation so onCreateDialog can restore it.
            outState.putString("STORED_COMMENT", mInput.getText().toString());
            super.onSaveInstanceState(outState);
        }
    }
}
