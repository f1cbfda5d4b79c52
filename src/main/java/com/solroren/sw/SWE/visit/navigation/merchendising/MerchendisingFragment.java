/*
 * Shows the merchandising standards of the current visit as a two-level list, grouped either by
 * facing place or by standard, and routes taps to the standard editor, content screens, image
 * dialogs or comment dialogs. Every change of view mode, day/month period, check-rule filter or a
 * successful return from the standard editor goes through refreshList. refreshList queries rows
 * with mSortType, mFilterType and mFilterExpression, builds header nodes and installs a new
 * adapter. Photo reminders are driven by CheckMerchPhotoModel rows at start, on item taps and on
 * back press. All reminders share one dialog field whose kind and arguments are saved and restored
 * across recreation.
 */
package com.solroren.sw.SWE.visit.navigation.merchendising;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.CheckMerchPhotoModel;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.merchendising.MerchandisingStandardModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.biz.ordering.ProductCache;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.FacingPlaceAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.MerchandisingAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.adapters.StandardAdapter;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchandisingStandards;
import com.solroren.sw.SWE.visit.navigation.merchendising.db.DbMerchendising;
import com.solroren.sw.SWE.visit.navigation.merchendising.dialogs.MerchImageDialog;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.MerchStandartsImgDataProxy;
import com.solroren.sw.SWE.visit.navigation.merchendising.model.db.MerchResultsData;
import com.solroren.sw.SWE.visit.navigation.merchendising.photo.content.MerchContentActivity;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.FilterForms;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarActivity;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.general.report.ReportEnvironmentHelper;
import com.solroren.sw.module.content.ContentActivity;
import com.solroren.sw.module.content.ContentTypes;
import com.solroren.sw.module.content.EntityArg;
import com.solroren.sw.module.content.db.DbContentFiles;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.ReportEnvironmentCallback;
import com.solroren.sw.module.reports.binders.Reports;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Adapters built in refreshList get this fragment as their click listener, so every item tap
 * arrives in one of the on...Click methods below.
 */
public class MerchendisingFragment extends BizFragment implements OnMerchandisingItemClickListener {

    /**
     * Fields customization (IDs)
     */
    private static final String FORM_UUID = "{CD90F5C0-18EB-46B1-8114-B8DFF09B9169}";
    private RecyclerView mMerchandisingList;
    private TextView mFilterLabel;

    @NonNull
    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Merchandising.getName();
    }

    /**
     * True when the fragment was recreated from saved state; onResume then skips the restored-data
     * toast.
     */
    private boolean mIsRestored;
    /**
     * Registered with Reports only between onResume and onPause.
     */
    private ReportEnvironmentCallback mReportCallback = new ReportsCallback();

    private Spinner mViewModeSpinner;
    private ViewModeAdapter mViewModeAdapter;
    private MerchandisingAdapter mListAdapter;
    /**
     * Built in onCreateView; source of the images shown by the facing place photo and standard
     * content taps.
     */
    private MerchStandartsImgDataProxy mStandardsDataProxy;

    /**
     * These five fields hold the arguments of the reminder dialog on screen. onSaveInstanceState
     * persists them and onCreateView reopens the same dialog.
     */
    private String mFpTypeId;
    private String mFpId;
    private String mMsId;
    private int mContentType;
    private int mMessageId;
    /**
     * Set only by the OK button of the start reminder; once true, that reminder is never shown
     * again, including after recreation.
     */
    private boolean mIsStartDialogClosed;

    /**
     * Keys are "fpId/msId" from concatIds. A present key means the optional before-visit reminder
     * was already shown for that pair, so the next tap opens the standard directly.
     */
    private HashMap<String, Boolean> mFacingPlacesStatuses;
    private static final String KEY_FACING_PLACES_STATUSES = "FacingPlacesStatuses";
    /**
     * Holds the view mode, not a sort order: it equals the selected spinner position.
     */
    private int mSortType = SORT_TYPE_FACING_PLACE;
    private static final String KEY_SORT_TYPE = "KeySortType";
    private static final String KEY_IS_START_DIALOG_CLOSED = "KeyIsStartDialogClosed";

    private static final String KEY_DIALOG_SHOWING = "KeyDialogShowing";
    private static final String KEY_DIALOG_SHOWING_TYPE = "KeyDialogShowingType";
    private static final String KEY_DIALOG_SHOWING_FP_TYPE_ID = "KeyDialogShowingFpTypeId";
    private static final String KEY_DIALOG_SHOWING_FP_ID = "KeyDialogShowingFpId";
    private static final String KEY_DIALOG_SHOWING_MS_ID = "KeyDialogShowingMsId";
    private static final String KEY_DIALOG_SHOWING_CONTENT_TYPE = "KeyDialogShowingContentType";
    private static final String KEY_DIALOG_SHOWING_MESSEGE_ID = "KeyDialogShowingMessageId";

    /**
     * One handle shared by all four reminder kinds; each show replaces it, and onDestroy dismisses
     * whatever is left.
     */
    private AlertDialog mRemindPhotoDialog;
    private int mRemindPhotoDialogType;
    /**
     * Values of mRemindPhotoDialogType. AT_START is never saved, so after recreation
     * checkForRemindAtStart decides again. DEFAULT is only a read fallback and matches no restore
     * case.
     */
    private static final int REMIND_ALERT_AT_START = 0;
    private static final int REMIND_ALERT_AT_END = 1;
    private static final int REMIND_ALERT_TAKE_PHOTO = 2;
    private static final int REMIND_FORCE_TAKE_PHOTO = 3;
    private static final int REMIND_ALERT_DEFAULT = -1;

    /**
     * These values are also spinner positions and ViewModeAdapter indices, so their order must
     * stay in step with getItem.
     */
    public static final int SORT_TYPE_FACING_PLACE = 0;
    public static final int SORT_TYPE_STANDARD = 1;

    /**
     * Values stored in the SORTING_ON_MERCHANDISING_PAGE preference; they are one higher than the
     * spinner positions and are mapped in onCreateView.
     */
    private static final int PREF_SORT_TYPE_FACING_PLACE = 1;
    private static final int PREF_SORT_TYPE_STANDARD = 2;

    /**
     * Ids of the two toolbar sort entries from getSortList; they choose the day or month period,
     * not an ordering.
     */
    public static final int FILTER_TYPE_DAY = 0;
    public static final int FILTER_TYPE_MONTH = 1;

    private int mFilterType = 0;
    /**
     * Key of the check-rule filter both in the filters SparseArray and in the last filtering
     * state.
     */
    private static final int FILTER_RULES_ID = 0;
    private static final String FILTER_TAG = "PosFragment.FILTER_TAG";
    /**
     * Concatenated filterExpression fragments of the selected check rules, passed to the list
     * queries; an empty string means no rule filter.
     */
    private String mFilterExpression = "";
    private static final String KEY_FILTER_EXPRESSION = "KEY_FILTER_EXPRESSION";

    /**
     * Form id under which the toolbar filter state of this list is kept.
     */
    @Override
    protected int getFormId() {
        return FilterForms.Merchandising_StandartsList.mFormId;
    }

    /**
     * Adds the check-rule filter only when the base class reports no filters yet and there are
     * check rules. It restores the last saved selection into the filter and rebuilds
     * mFilterExpression from it.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters =  super.getFiltersList();

        if (!hasFilters()) {
            SparseArray<JSONObject> stateFilters = getLastFilteringState();

            Filter filter;

            if(!mCheckRuleFilterList.isEmpty()){
                JSONObject jFilter = stateFilters.get(FILTER_RULES_ID);
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();
                // With no saved state for this filter, mFilterExpression keeps its current value,
                // for example one restored from the bundle.
                if (jFilter != null) {
                    filter.setFilterValue(new IntegerHashSetValueModel().parseModel(jFilter));

                    HashSet<Integer> filterSet = ((CustomFilter)filter).getIntegerSetValue();
                    String filterExpression = "";
                    if (filterSet != null) {
                        // Fragments are joined with no separator in set iteration order, so ids
                        // {2, 5} give fragment2 followed by fragment5. Each id is looked up with
                        // mCheckRuleFilterList.get.
                        for (int id : filterSet) {
                            filterExpression += mCheckRuleFilterList.get(id).filterExpression;
                        }
                    }

                    mFilterExpression = filterExpression;
                }

                filters.put(FILTER_RULES_ID, filter);
            }
        }

        return filters;
    }

    /**
     * Rebuilds the rule expression from the chosen ids in the same way as getFiltersList. The list
     * is then reloaded for any filter id.
     */
    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        switch (filter.getFilterId()) {
            case FILTER_RULES_ID:
                HashSet<Integer> filterSet = ((CustomFilter) filter).getIntegerSetValue();
                String filterExpression = "";
                if (filterSet != null) {
                    for (int id : filterSet) {
                        filterExpression += mCheckRuleFilterList.get(id).filterExpression;
                    }
                }

                mFilterExpression = filterExpression;
                break;
        }

        refreshList();
    }

    /**
     * Passes false to every filter's resetFilter, then runs onFiltersReset once to clear the
     * expression and reload.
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
        super.onFiltersReset();
        mFilterExpression = "";
        refreshList();
    }

    /**
     * The rule's expression is first checked with filterValidate id 1 against the current view
     * mode and period; on failure an error is shown and filters are left untouched. Otherwise all
     * filters are cleared and this rule becomes the only selection, both in the filter's extra
     * view and in its value. The filter is then re-registered, the filter list refreshed and
     * onFilterSelected run, which rebuilds mFilterExpression and reloads.
     */
    @Override
    public void onCheckRuleSelected(int idRule, DbActivityCheckRule.CheckRuleModel selectedItem) {
        if (!filterValidate(selectedItem.filterExpression, 1)) {
            showFilterError();
            return;
        }

        resetFilters();

        Filter filter = getFilter(FILTER_RULES_ID);
        HashSet<Integer> res = new HashSet<>();
        res.add(idRule);
        ((ActivityCheckRuleFilter)filter.getFilterExtraData()).resetValue(res);

        ((CustomFilter) filter).setFilterValueFromIntegerSet(res);

        SparseArray<Filter> filters = getFiltersList();
        filters.put(FILTER_RULES_ID, filter);

        refreshFiltersList();

        onFilterSelected(filter);
    }

    /**
     * Prepares facing place content and the product cache with the visit's outlet, card and
     * customer ids before any view is built. It also locks the drawer when there are no check
     * rules.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mIsRestored = savedInstanceState != null;

        DbContentFiles.initFpContent();
        // fill cache with persistent visit data
        ProductCache.setVisitInfo(Long.toString(getBizModel().getVisit().getOutletId()),
                Long.toString(getBizModel().getVisit().getOlCardId()),
                Integer.toString(getBizModel().getVisit().getCustId()));
        ProductCache.init(-1L, false);

        ToolbarActivity toolbarActivity = getToolbarActivity();
        if(mCheckRuleFilterList.isEmpty()){
            if (toolbarActivity.getDrawerLayout() != null) {
                toolbarActivity.setDrawerLocked(true);
            }
        }
        Logger.log(Event.Merchendising, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.Merchendising, Activity.Open);
    }

    /**
     * Inflates the list and a custom toolbar title with the view-mode spinner, then chooses the
     * initial mode from preferences or the bundle. It loads the list, restores the reminder state
     * and finally checks for the start reminder.
     */
    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout root, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.visit_merchandising_frg, null);
        root.addView(view);

        mStandardsDataProxy = new MerchStandartsImgDataProxy(getActivity());

        LayoutInflater activityInflater = LayoutInflater.from(getActivity());
        View abTitleView = activityInflater.inflate(R.layout.merch_ab_title, null);

        //customize title
        TextView title = (TextView) abTitleView.findViewById(R.id.title);

        title.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_merchandising_title,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));

        mFilterLabel = (TextView) abTitleView.findViewById(R.id.merch_filter_ab_label);
        mViewModeSpinner = (Spinner) abTitleView.findViewById(R.id.merch_ab_spinner);
        mViewModeAdapter = new ViewModeAdapter(getActivity());
        mViewModeSpinner.setAdapter(mViewModeAdapter);

        // A fresh start reads the preference value (1 or 2); a restore reads the saved spinner
        // position (0 or 1). For example, a preference of 2 calls setSortTypeStandard and selects
        // position 1; unknown values fall back to facing places.
        if (savedInstanceState == null) {
            int sortType = UserPrefs.getObj().SORTING_ON_MERCHANDISING_PAGE.get();
            switch (sortType) {
                case PREF_SORT_TYPE_FACING_PLACE:
                    setSortTypeFacingPlaces();
                    break;
                case PREF_SORT_TYPE_STANDARD:
                    setSortTypeStandard();
                    break;
                default:
                    setSortTypeFacingPlaces();
                    break;
            }
        } else {
            int sortType = savedInstanceState.getInt(KEY_SORT_TYPE);
            switch (sortType) {
                case SORT_TYPE_FACING_PLACE:
                    setSortTypeFacingPlaces();
                    break;
                case SORT_TYPE_STANDARD:
                    setSortTypeStandard();
                    break;
                default:
                    setSortTypeFacingPlaces();
                    break;
            }
            // Restored before refreshList below so the first load already uses the saved rule
            // filter.
            mFilterExpression = savedInstanceState.getString(KEY_FILTER_EXPRESSION);
        }
        // Any selection reported by the spinner, which may include the initial one, updates the
        // label and reloads through onViewModeChange.
        mViewModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                Logger.log(Event.MerchendisingSpinner, Activity.Click);
                // getItem returns a string resource id boxed as Integer, which is unboxed for
                // setText.
                mFilterLabel.setText((int)adapterView.getAdapter().getItem(pos));
                onViewModeChange(pos);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {}
        });

        // Tapping the label opens the spinner's drop-down.
        mFilterLabel.setOnClickListener(view1 -> mViewModeSpinner.performClick());

        mFragmentToolbar.addView(abTitleView);

        mMerchandisingList = (RecyclerView) view.findViewById(R.id.merchandising_list);
        mMerchandisingList.setLayoutManager(new LinearLayoutManager(getActivity()));
        mMerchandisingList.setItemAnimator(new DefaultItemAnimator());
        mMerchandisingList.setHasFixedSize(true);

        // Must run here so mListAdapter exists before onCreateToolbarMenu or onSearchChanged
        // filter it.
        refreshList();

        // Only the take-photo, force-photo and end reminders are reopened with their saved
        // arguments. The start reminder depends on checkForRemindAtStart and mIsStartDialogClosed.
        if (savedInstanceState != null) {
            mFacingPlacesStatuses = (HashMap<String, Boolean>) savedInstanceState.getSerializable(KEY_FACING_PLACES_STATUSES);
            mIsStartDialogClosed = savedInstanceState.getBoolean(KEY_IS_START_DIALOG_CLOSED);

            boolean savedDialogShowing = savedInstanceState.getBoolean(KEY_DIALOG_SHOWING, false);
            if (savedDialogShowing) {
                mRemindPhotoDialogType = savedInstanceState.getInt(KEY_DIALOG_SHOWING_TYPE, REMIND_ALERT_DEFAULT);
                switch (mRemindPhotoDialogType) {
                    case REMIND_FORCE_TAKE_PHOTO:
                        mFpTypeId = savedInstanceState.getString(KEY_DIALOG_SHOWING_FP_TYPE_ID);
                        mFpId = savedInstanceState.getString(KEY_DIALOG_SHOWING_FP_ID);
                        mMsId = savedInstanceState.getString(KEY_DIALOG_SHOWING_MS_ID);
                        mMessageId = savedInstanceState.getInt(KEY_DIALOG_SHOWING_MESSEGE_ID);
                        showForcePhotoAlert(mFpTypeId, mFpId, mMsId, mMessageId);
                        break;
                    case REMIND_ALERT_TAKE_PHOTO:
                        mFpTypeId = savedInstanceState.getString(KEY_DIALOG_SHOWING_FP_TYPE_ID);
                        mFpId = savedInstanceState.getString(KEY_DIALOG_SHOWING_FP_ID);
                        mMsId = savedInstanceState.getString(KEY_DIALOG_SHOWING_MS_ID);
                        mContentType = savedInstanceState.getInt(KEY_DIALOG_SHOWING_CONTENT_TYPE);
                        mMessageId = savedInstanceState.getInt(KEY_DIALOG_SHOWING_MESSEGE_ID);
                        showRemindPhotoAlert(mFpTypeId, mFpId, mMsId, mContentType, mMessageId);
                        break;
                    case REMIND_ALERT_AT_END:
                        showRemindPhotoAlertAtEnd();
                        break;
                }
            }
        } else {
            mFacingPlacesStatuses = new HashMap<>();
            mIsStartDialogClosed = false;
        }

        // Runs on every view creation, including after recreation; showRemindPhotoAlertAtStart
        // suppresses it once the user pressed OK.
        checkForRemindAtStart();

    }

    /**
     * Keeps the spinner, the label and mSortType in step; it does not reload, because onCreateView
     * calls refreshList afterwards.
     */
    private void setSortTypeFacingPlaces() {
        mViewModeSpinner.setSelection(SORT_TYPE_FACING_PLACE);
        mFilterLabel.setText((int)mViewModeAdapter.getItem(SORT_TYPE_FACING_PLACE));
        mSortType = SORT_TYPE_FACING_PLACE;
    }

    private void setSortTypeStandard() {
        mViewModeSpinner.setSelection(SORT_TYPE_STANDARD);
        mFilterLabel.setText((int)mViewModeAdapter.getItem(SORT_TYPE_STANDARD));
        mSortType = SORT_TYPE_STANDARD;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Dismissed here so the dialog window does not outlive the fragment.
        if (mRemindPhotoDialog != null) {
            mRemindPhotoDialog.dismiss();
            mRemindPhotoDialog = null;
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        outState.putSerializable(KEY_FACING_PLACES_STATUSES, mFacingPlacesStatuses);
        // Saves the spinner position (0 or 1), which is why the restore path in onCreateView
        // switches on SORT_TYPE values rather than preference values.
        outState.putInt(KEY_SORT_TYPE,  mViewModeSpinner.getSelectedItemPosition());
        outState.putBoolean(KEY_IS_START_DIALOG_CLOSED, mIsStartDialogClosed);
        outState.putString(KEY_FILTER_EXPRESSION, mFilterExpression);

        // A reminder is saved only while it is visible and is not the start one. For example, a
        // force dialog for fp "12" and ms "7" saves type 3 with those ids and is rebuilt by
        // showForcePhotoAlert.
        if (mRemindPhotoDialog != null && mRemindPhotoDialog.isShowing() && mRemindPhotoDialogType != REMIND_ALERT_AT_START) {
            outState.putBoolean(KEY_DIALOG_SHOWING, true);
            outState.putInt(KEY_DIALOG_SHOWING_TYPE, mRemindPhotoDialogType);
            if (mRemindPhotoDialogType == REMIND_ALERT_TAKE_PHOTO || mRemindPhotoDialogType == REMIND_FORCE_TAKE_PHOTO) {
                outState.putString(KEY_DIALOG_SHOWING_FP_TYPE_ID, mFpTypeId);
                outState.putString(KEY_DIALOG_SHOWING_FP_ID, mFpId);
                outState.putString(KEY_DIALOG_SHOWING_MS_ID, mMsId);
                outState.putInt(KEY_DIALOG_SHOWING_CONTENT_TYPE, mContentType);
                outState.putInt(KEY_DIALOG_SHOWING_MESSEGE_ID, mMessageId);
            }
        } else {
            outState.putBoolean(KEY_DIALOG_SHOWING, false);
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.merch_overflow_toolbar_menu, menu);

        // The filter menu item is removed when there are no check rules to filter by.
        if(mCheckRuleFilterList.isEmpty()){
            mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
        }

        super.onCreateToolbarMenu(menu, inflater);

        // Reapplies an existing search query to the adapter after the menu is recreated.
        String query = getSearchQuery();
        if (!TextUtils.isEmpty(query)) {
            mListAdapter.filter(query);
        }
    }

    /**
     * Returns false while the end reminder is shown, so the screen stays open. Otherwise it logs
     * Back only when isCheckRuleFinish holds, then defers to the base class.
     */
    @Override
    public boolean onBackPress() {
        //true means a reminder to take photos was shown, so leaving the screen is prevented
        boolean res = checkForRemindAtEnd();
        if (res) {
            return false;
        }

        if(isCheckRuleFinish()){
            Logger.log(Event.Merchendising, Activity.Back);
        }

        return super.onBackPress();
    }

    @Override
    public void onResume() {
        super.onResume();
        Reports.registerCallback(mReportCallback);

        // The toast appears only on a first creation, and only when hibernated merchandising data
        // exists.
        if (!mIsRestored && MerchResultsData.hasHiberData()) {
            Toast.makeText(getActivity(), R.string.msg_merchandising_data_restored, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Reports.unregisterCallback(mReportCallback);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Opens report selection for merchandising, passing the report activity values and an
            // environment map built from the visit's outlet and route.
            case R.id.merch_menu_action_bar_report:
                // prepare intent
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                // add values
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE",
                        EReportActivity.act_Merchandising.getValue());

                HashMapParcelable envMap = TargetActivity.initDataForReportActivity(
                        getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getRouteId());

                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_Merchandising.getActValue());
                intent.putExtra("ReportActivity.REPORT_VALUES", envMap);
                // start report selection activity
                getActivity().startActivity(intent);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    /**
     * Entries of the toolbar sort menu; their ids equal FILTER_TYPE_DAY and FILTER_TYPE_MONTH, and
     * selecting one switches the period.
     */
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> list = new ArrayList<>();
        list.add(new SortHelper.SortModel(FILTER_TYPE_DAY, R.string.label_merchandising_filter_day, null));
        list.add(new SortHelper.SortModel(FILTER_TYPE_MONTH, R.string.label_merchandising_filter_month, null));
        return list;
    }

    /**
     * Stores the chosen entry id as the period and reloads.
     */
    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        super.onSortChanged(sortModel);
        mFilterType = sortModel.mId;
        refreshList();
    }

    @Override
    protected int getSelectedSortId() {
        return mFilterType;
    }

    @Override
    public void onSearchChanged(String query) {
        super.onSearchChanged(query);
        mListAdapter.filter(query);
    }

    /**
     * Uses the spinner position directly as mSortType, relying on positions equal to the SORT_TYPE
     * constants.
     */
    private void onViewModeChange(int pos) {
        mSortType = pos;
        refreshList();
    }

    /**
     * Only id 1 with non-null text is checked. Text equal to the current expression passes without
     * a query; other text is checked by validateQuery for the current view mode and period. Any
     * other input returns true.
     */
    @Override
    public boolean filterValidate(String text, int id) {
        boolean result = true;
        if (id == 1 && text != null) {
            if (!TextUtils.equals(text, mFilterExpression)) {
                result = DbMerchandisingStandards.validateQuery(mSortType, mFilterType, text);
            }
        }
        return result;
    }

    private void refreshList() {
        DbMerchandisingStandards.DbMerchandisingStandardsListCmd cmd;
        // Maps the period to the query argument: day gives 0, any other value gives 1.
        int type = mFilterType == FILTER_TYPE_DAY? 0: 1;
        if (mSortType == SORT_TYPE_FACING_PLACE) {
            cmd = DbMerchandisingStandards.getMerchandisingFacingPlacesList(type, mFilterExpression);
            mListAdapter = new FacingPlaceAdapter(getActivity(), mFilterType);
        } else {
            cmd = DbMerchandisingStandards.getMerchandisingStandards(type, mFilterExpression);
            mListAdapter = new StandardAdapter(getActivity(), mFilterType);
        }

        List<MerchandisingStandardModel> data = cmd.getItems();

        // Level-1 rows become headers keyed by mHeaderName in first-seen order, and other rows
        // attach to the header with the same name met earlier. Rows [A level 1, x under A, y under
        // B, B level 1] give A with [x] and an empty B; y is dropped because its header came
        // later. A repeated header name replaces the node but keeps its original position.
        Map<String, MerchandisingStandardModel> nodes = new LinkedHashMap<>();
        for (int i = 0; i < data.size(); i++) {
            MerchandisingStandardModel model = data.get(i);
            if (model.mLevel == 1) {
                nodes.put(model.mHeaderName, model);
            } else {
                MerchandisingStandardModel parent = nodes.get(model.mHeaderName);
                if (parent != null) {
                    parent.addSubItem(model);
                }
            }
        }

        // A new adapter is created on every refresh, so the click listener and data are set on it
        // each time.
        mListAdapter.setItemClickListener(this);
        mListAdapter.setData(new ArrayList<>(nodes.values()));
        mMerchandisingList.setAdapter(mListAdapter);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 1 is the one used by startMerchStandardActivity; only RESULT_OK reloads the
        // list.
        if (requestCode == 1 && resultCode == android.app.Activity.RESULT_OK) {
            refreshList();
        }
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_merchandising;
    }

    @Override
    public void onStandardCommentClick(String comment) {
        // The comment is rendered as HTML by StandardCommentDialog.
        StandardCommentDialog.newInstance(comment).show(getFragmentManager(), "standardComment");
    }

    @Override
    public void onFacingPlaceContentClick(View view, String id) {
        // Opens the content screen of one facing place for the visit's outlet card.
        Intent intent = new Intent(getActivity(), MerchContentActivity.class);
        intent.putExtra("KEY_OLCARD_ID", getBizModel().getVisit().getOlCardId());
        intent.putExtra("FpId", id);
        startActivity(intent);
    }

    @Override
    public void onFacingPlacePhotoClick(View view, String id) {
        MerchStandartsImgDataProxy.MerchStandartObject merchStandartObject = mStandardsDataProxy.getMerchFpImg(id);

        // The image dialog opens only when the proxy has an image for this facing place.
        if (merchStandartObject != null) {
            MerchImageDialog merchImageDialog = MerchImageDialog.newInstance(merchStandartObject);
            merchImageDialog.show(getFragmentManager(), MerchImageDialog.class.getName());
        }
    }

    @Override
    public void onStandardContentClick(String standardId) {
        // standardId must be a decimal integer string, or Integer.parseInt throws
        // NumberFormatException.
        MerchStandartsImgDataProxy.MerchStandartObject merchStandartObject = mStandardsDataProxy.getMerchStandartsImg(Integer.parseInt(standardId));

        if (merchStandartObject != null) {
            MerchImageDialog merchImageDialog = MerchImageDialog.newInstance(merchStandartObject);
            merchImageDialog.show(getFragmentManager(), MerchImageDialog.class.getName());
        }
    }

    @Override
    public void onStandardClick(String ft, String fp, String ms, boolean isRequired) {
        Logger.log(Event.Merchendising, Activity.Click);
        // When checkForRemind shows a reminder, this tap does not open the standard; the user taps
        // again after the dialog.
        if (!checkForRemind(ft, fp, ms, isRequired)) {
            startMerchStandardActivity(ft, fp, ms, isRequired);
        }
    }

    @Override
    public void onContentClick(String facingPlaceId, String visitMerchStandartsId) {
        Intent intent = new Intent(getActivity(), ContentActivity.class);

        EntityArg []entities = new EntityArg[2];

        // The facing place entity covers both the FacingPlaces and GeneralFacingPlaces content
        // types. Both entities use search mode 1 and are checked against the same three types
        // before being passed as one array.
        EntityArg facingPlaces = new EntityArg(0, facingPlaceId, ContentTypes.FacingPlaces.getValue(),
                ContentTypes.GeneralFacingPlaces.getValue());

        EntityArg merchStandards = new EntityArg(0, String.valueOf(visitMerchStandartsId), new Integer[]{ContentTypes.MerchStandards.getValue()});

        facingPlaces.setSearchMode(1);
        facingPlaces.setEntityForCheck(ContentTypes.MerchStandards.getValue(), ContentTypes.FacingPlaces.getValue(), ContentTypes.GeneralFacingPlaces.getValue());

        merchStandards.setSearchMode(1);
        merchStandards.setEntityForCheck(ContentTypes.MerchStandards.getValue(), ContentTypes.FacingPlaces.getValue(), ContentTypes.GeneralFacingPlaces.getValue());

        entities[0] = facingPlaces;
        entities[1] = merchStandards;

        intent.putExtra("ContentActivity.EXTRAS_KEY_CDB_ENTITY_SET", entities);

        startActivity(intent);
    }

    @Override
    public void onFacingPlaceClick(String ft, String fp, String ms, boolean isRequired) {
        Logger.log(Event.Merchendising, Activity.Click);
        // Same rule as onStandardClick: a shown reminder takes the place of opening the standard.
        if (!checkForRemind(ft, fp, ms, isRequired)) {
            startMerchStandardActivity(ft, fp, ms, isRequired);
        }
    }

    /**
     * ms must parse as an int. Request code 1 ties the result to the reload in onActivityResult.
     */
    private void startMerchStandardActivity(String ft, String fp, String ms, boolean isRequired) {
        Intent intent = new Intent(getActivity(), MerchStandardActivity.class);
        intent.putExtra("BVisitActivity.FRAGMENT_ACTIVITY_NAME", StandardFragment.class.getName());
        intent.putExtra("KEY_ACTIVITY_ID", getActivityId());
        intent.putExtra("KEY_OUTLET_ID", getOutletId());
        intent.putExtra("KEY_OLCARD_ID", getBizModel().getVisit().getOlCardId());
        intent.putExtra("KEY_VISIT_MODE", getVisitMode());
        //further fragments params
        intent.putExtra("MerchendisingFragment.FACING_PLACE_TYPE", ft);
        intent.putExtra("MerchendisingFragment.FACING_PLACE_ID", fp);
        intent.putExtra("MerchendisingFragment.STANDARD_IS_REQUIRED", isRequired);
        intent.putExtra("MerchendisingFragment.STANDARD_ID", Integer.parseInt(ms));
        intent.putExtra("KEY_MERCH_PAGER", true);
        startActivityForResult(intent, 1);
    }

    /**
     * Returns true when it showed a dialog. For a required standard, a missing required
     * before-visit photo shows the force dialog on every tap and nothing is recorded. For an
     * optional standard without a before-visit requirement, the reminder shows once per fp/ms pair
     * when no before photo exists and reminders are allowed. For example, the first tap on key
     * "12/7" shows it and stores true, and the second tap opens the standard.
     */
    private boolean checkForRemind(String fpTypeId, String fpId, String msId, boolean isRequired) {
        CheckMerchPhotoModel checkMerchPhotoModel = DbMerchendising.checkMerchPhoto(fpId);
        String statusesKey = concatIds(fpId, msId);
        if (isRequired) {
            if (checkMerchPhotoModel.isBeforeVisitRequired() && !checkMerchPhotoModel.hasBeforeContent()) {
                showForcePhotoAlert(fpTypeId, fpId, msId, R.string.msq_merchandising_warning_force_make_photo_before_visit);
                return true;
            }
        } else {
            // The two branches have the same body; together they cover every case where a
            // before-visit photo is not required, whatever the after-visit setting.
            if (!checkMerchPhotoModel.isBeforeVisitRequired() && !checkMerchPhotoModel.isAfterVisitRequired() &&
                    checkMerchPhotoModel.isRemindOfPhotoCanBe()) {

                if (mFacingPlacesStatuses.get(statusesKey) == null && !checkMerchPhotoModel.hasBeforeContent()) {
                    showRemindPhotoAlert(fpTypeId, fpId, msId, 0, R.string.msq_merchandising_warning_notif_make_photo_before_visit);
                    mFacingPlacesStatuses.put(statusesKey, true);
                    return true;
                }

            } else if (!checkMerchPhotoModel.isBeforeVisitRequired() && checkMerchPhotoModel.isAfterVisitRequired() &&
                    checkMerchPhotoModel.isRemindOfPhotoCanBe()) {

                if (mFacingPlacesStatuses.get(statusesKey) == null && !checkMerchPhotoModel.hasBeforeContent()) {
                    showRemindPhotoAlert(fpTypeId, fpId, msId, 0, R.string.msq_merchandising_warning_notif_make_photo_before_visit);
                    mFacingPlacesStatuses.put(statusesKey, true);
                    return true;
                }

            }
        }

        return false;
    }

    private String concatIds(String fpId, String msId) {
        // Joins with "/"; a null id is appended as the text "null".
        return new StringBuffer().append(fpId).append("/").append(msId).toString();
    }

    /**
     * Skipped when the SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY preference is off. The first row with
     * no before-visit requirement, reminders allowed and no before photo shows the start reminder,
     * and the loop stops there.
     */
    private void checkForRemindAtStart() {
        if (!UserPrefs.getObj().SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY.get()) {
            return;
        }

        List<CheckMerchPhotoModel> checkMerchPhotoModels = DbMerchendising.checkMerchPhoto();

        for (CheckMerchPhotoModel merchPhotoModel : checkMerchPhotoModels) {
            if ((!merchPhotoModel.isBeforeVisitRequired() && !merchPhotoModel.isAfterVisitRequired()) &&
                    merchPhotoModel.isRemindOfPhotoCanBe() && !merchPhotoModel.hasBeforeContent()) {
                showRemindPhotoAlertAtStart();
                break;
            }
            if ((!merchPhotoModel.isBeforeVisitRequired()) && merchPhotoModel.isAfterVisitRequired() &&
                    merchPhotoModel.isRemindOfPhotoCanBe() && !merchPhotoModel.hasBeforeContent()) {
                showRemindPhotoAlertAtStart();
                break;
            }
        }
    }

    /**
     * Skipped when the preference is off. The first row that does not require an after-visit
     * photo, allows reminders and has no after photo shows the end reminder and returns true.
     * Together the two branches match any before-visit setting.
     */
    private boolean checkForRemindAtEnd() {
        if (!UserPrefs.getObj().SHOW_PHOTOS_ON_MERCHANDISING_DISPLAY.get()) {
            return false;
        }

        List<CheckMerchPhotoModel> checkMerchPhotoModels = DbMerchendising.checkMerchPhoto();

        for (CheckMerchPhotoModel merchPhotoModel : checkMerchPhotoModels) {
            if (merchPhotoModel.isBeforeVisitRequired() && !merchPhotoModel.isAfterVisitRequired() &&
                    merchPhotoModel.isRemindOfPhotoCanBe() && !merchPhotoModel.hasAfterContent()) {
                showRemindPhotoAlertAtEnd();
                return true;

            } else if ((!merchPhotoModel.isBeforeVisitRequired() && !merchPhotoModel.isAfterVisitRequired()) &&
                    merchPhotoModel.isRemindOfPhotoCanBe() && !merchPhotoModel.hasAfterContent()) {
                showRemindPhotoAlertAtEnd();
                return true;
            }
        }

        return false;
    }

    private void showRemindPhotoAlertAtStart() {
        // Only the OK button sets the closed flag; a dialog dismissed any other way can appear
        // again on the next view creation.
        if (!mIsStartDialogClosed && (mRemindPhotoDialog == null || !mRemindPhotoDialog.isShowing())) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
            alertBuilder.setMessage(R.string.msq_merchandising_warning_make_photo_begin);
            alertBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                mIsStartDialogClosed = true;
                dialogInterface.dismiss();
            });
            mRemindPhotoDialog = alertBuilder.create();
            mRemindPhotoDialogType = REMIND_ALERT_AT_START;
            mRemindPhotoDialog.show();
        }
    }

    private void showRemindPhotoAlertAtEnd() {
        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(R.string.msq_merchandising_warning_make_photo_end);
        // OK keeps the user on this screen, while Cancel finishes the hosting activity without the
        // photos.
        alertBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> dialogInterface.dismiss());
        alertBuilder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            dialogInterface.dismiss();
            getActivity().finish();
        });
        mRemindPhotoDialog = alertBuilder.create();
        mRemindPhotoDialogType = REMIND_ALERT_AT_END;
        mRemindPhotoDialog.show();
    }

    /**
     * Stores its arguments first so onSaveInstanceState can reopen the same dialog. OK opens the
     * content screen for the facing place with the given content type (checkForRemind passes 0);
     * Cancel only dismisses.
     */
    private void showRemindPhotoAlert(String ft, String fp, String ms, int contentType, int msg) {
        mFpTypeId = ft;
        mFpId = fp;
        mMsId = ms;
        mContentType = contentType;
        mMessageId = msg;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            Intent intent = new Intent(getActivity(), MerchContentActivity.class);
            intent.putExtra("KEY_OLCARD_ID", getBizModel().getVisit().getOlCardId());
            intent.putExtra("FpId", fp);
            intent.putExtra("ContentType", contentType);
            startActivity(intent);
        });
        alertBuilder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> dialogInterface.dismiss());
        mRemindPhotoDialog = alertBuilder.create();
        mRemindPhotoDialogType = REMIND_ALERT_TAKE_PHOTO;
        mRemindPhotoDialog.show();
    }

    /**
     * Has no cancel button; OK opens the facing place content screen so the missing before-visit
     * photo can be taken.
     */
    private void showForcePhotoAlert(String ft, String fp, String ms, int msg) {
        mFpTypeId = ft;
        mFpId = fp;
        mMsId = ms;
        mMessageId = msg;

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(getActivity());
        alertBuilder.setMessage(msg);
        alertBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
            Intent intent = new Intent(getActivity(), MerchContentActivity.class);
            intent.putExtra("KEY_OLCARD_ID", getBizModel().getVisit().getOlCardId());
            intent.putExtra("FpId", fp);
            startActivity(intent);
        });
        mRemindPhotoDialog = alertBuilder.create();
        mRemindPhotoDialogType = REMIND_FORCE_TAKE_PHOTO;
        mRemindPhotoDialog.show();
    }

    /**
     * The comment travels in the argument bundle, so it survives recreation; a missing argument
     * shows an empty message.
     */
    public static class StandardCommentDialog extends DialogFragment {

        public static StandardCommentDialog newInstance(String comment) {
            Bundle bundle = new Bundle();
            bundle.putString("comment", comment);
            StandardCommentDialog standardCommentDialog = new StandardCommentDialog();
            standardCommentDialog.setArguments(bundle);
            return standardCommentDialog;
        }

        @NonNull
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            String comment = getArguments().getString("comment", "");
            return new AlertDialog.Builder(requireContext())
                    .setMessage(HtmlCompat.fromHtml(comment,
                            HtmlCompat.FROM_HTML_MODE_COMPACT | HtmlCompat.FROM_HTML_OPTION_USE_CSS_COLORS))
                    .create();
        }
    }

    /**
     * Two fixed entries whose items are string resource ids: index 0 is facing places, any other
     * index is standards. The closed view reuses convertView and uses white text; drop-down rows
     * are inflated fresh with default styling.
     */
    private static class ViewModeAdapter extends BaseAdapter {

        private int mTextColor;
        private LayoutInflater mLayoutInflater;

        public ViewModeAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
            mTextColor = context.getResources().getColor(R.color._color_white);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Object getItem(int i) {
            switch (i) {
                case SORT_TYPE_FACING_PLACE:
                    return R.string.label_merchandising_facing_place;
                default:
                    return R.string.label_merchandising_standard;
            }
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            if (v == null) {
                v = mLayoutInflater.inflate(android.R.layout.simple_spinner_item, null);
            }
            TextView tv = (TextView) v;
            tv.setText((int)getItem(position));
            tv.setTextColor(mTextColor);
            return v;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            View v = mLayoutInflater.inflate(android.R.layout.simple_list_item_1, null);
            TextView tv = (TextView) v;
            tv.setText((int)getItem(position));

            return tv;
        }
    }

    /**
     * Fills report parameters from the current visit and asks that the merchandising activity be
     * preserved.
     */
    private class ReportsCallback implements ReportEnvironmentCallback {
        @Override
        public void getReportEnvironment(ContentValues target, HashSet<EReportActivity> activitiesToPreserve) {
            ReportEnvironmentHelper.fillEnvironment(target, getBizModel().getVisit());
            activitiesToPreserve.add(EReportActivity.act_Merchandising);
        }
    }

    /**
     * Identifier used to look up field customization for this form.
     */
    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }
}
