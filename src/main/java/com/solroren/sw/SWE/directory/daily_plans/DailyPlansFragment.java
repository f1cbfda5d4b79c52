/*
 * Shows and edits daily plans for one plan type, either as an outlet list filtered by route (mode
 * 1) or as a combined list filtered by UPL id (mode 2), always limited to one plan date. The list
 * comes from a SqlCmd built once in onCreateView and re-parameterised in update() whenever a
 * filter, the search text or the sort changes. Tapping a row opens a NumPad over mRootContainer to
 * enter the row's sales volume. Entered values go to DbDailyPlans.registerDailyPlan, and the
 * toolbar done action calls DbDailyPlans.save() and closes the activity.
 */
package com.solroren.sw.SWE.directory.daily_plans;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.SWE.directory.daily_plans.DailyPlanModel;
import com.solroren.dbProviders.mainDb.SqlCmd;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.daily_plans.adapters.PlansAdapters;
import com.solroren.sw.SWE.directory.daily_plans.db.DbDailyPlans;
import com.solroren.sw.SWE.directory.daily_plans.filter.DateFilter;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomViewFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;

/**
 * Also acts as NumPad.Calculatable so the NumPad can ask this fragment, through onCalcClose,
 * whether it handled a close request.
 */
public class DailyPlansFragment extends ToolbarFragment implements AdapterView.OnItemClickListener, NumPad.Calculatable {
    /**
     * Keys in the SparseArray returned by getFiltersList, and the cases matched in
     * onFilterSelected.
     */
    private static final int FILTER_ID_ROUTES_OR_UPL = 0;
    private static final int FILTER_ID_DATE = 1;

    private static final String FILTER_TAG = "DailyPlansFragment.FILTER_TAG";
    private static final String BUNDLE_ROUT_ID_TAG = "DailyPlansFragment.BUNDLE_ROUT_ID_TAG";
    private static final String BUNDLE_UPL_ID_TAG = "DailyPlansFragment.BUNDLE_UPL_ID_TAG";
    private static final String BUNDLE_CUR_MODE_TAG = "DailyPlansFragment.BUNDLE_CUR_MODE_TAG";
    private static final String BUNDLE_PLAN_DATE_TAG = "DailyPlansFragment.BUNDLE_PLAN_DATE_TAG";
    private static final String BUNDLE_IS_EMPTY_VIEW_TAG = "DailyPlansFragment.BUNDLE_IS_EMPTY_VIEW_TAG";

    /**
     * Plan date as a Julian day value; showVolumeCalc compares it with today's value to decide
     * whether a row may be edited.
     */
    private double mPlanDate;
    /**
     * "-2" is the value used when no route filter value is selected.
     */
    private String mRoutId;
    /**
     * -1 is the value used when no UPL filter value is selected.
     */
    private int mUPLid;
    /**
     * 1 selects the outlet/route queries and 2 the combine/UPL queries; update and onCreateView
     * build nothing for any other value.
     */
    private int mCurrentMode;
    private boolean mIsEmptyView;

    private SqlCmd mSqlCmd;
    private EntityListAdapter<DailyPlanModel> mAdapter;
    private NumPad mNumPad;
    private LinearLayout mRootContainer;
    /**
     * Row that opened the current NumPad, so that tapping the same row again is ignored.
     */
    private int mSelectedPosition;

    /**
     * The mode and empty-view flag are only set in fields here; after the fragment is recreated
     * they come back from the bundle written in onSaveInstanceState.
     */
    public static DailyPlansFragment getInstance(int curMode, boolean isEmptyView) {
        DailyPlansFragment frg = new DailyPlansFragment();
        frg.init(curMode, isEmptyView);
        return frg;
    }

    private void init(int curMode, boolean isEmptyView) {
        mCurrentMode = curMode;
        mIsEmptyView = isEmptyView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        // Defaults before restoring: today's date, no route and no UPL.
        mPlanDate = JulianDay.dateToJulianDay(DbDailyPlans.getCurrentCalendarOnlyDate());
        mRoutId = "-2";
        mUPLid = -1;

        // Restored values override the defaults, including the mode and empty-view flag that
        // getInstance set on the original instance.
        if (savedInstanceState != null){
            mPlanDate = savedInstanceState.getDouble(BUNDLE_PLAN_DATE_TAG);
            mRoutId = savedInstanceState.getString(BUNDLE_ROUT_ID_TAG);
            mUPLid = savedInstanceState.getInt(BUNDLE_UPL_ID_TAG);
            mCurrentMode = savedInstanceState.getInt(BUNDLE_CUR_MODE_TAG);
            mIsEmptyView = savedInstanceState.getBoolean(BUNDLE_IS_EMPTY_VIEW_TAG);
        }

        // The shared toolbar menu is hidden when only the empty view is shown.
        mShowCommonMenuToolbar = !mIsEmptyView;
        Logger.log(mCurrentMode == 1 ? Event.DailyPlansTypesOutlets : Event.DailyPlansTypesUPL, Activity.Create);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(DbDailyPlans.getTypeNameByKey(mCurrentMode));
        // The full layout is always inflated, even in empty-view mode, so mRootContainer and the
        // list view exist and receive an adapter either way.
        View frgView = inflater.inflate(R.layout.frg_daily_plans, null);
        mRootContainer = frgView.findViewById(R.id.frg_daily_plans_root_container);
        ListView mView = frgView.findViewById(R.id.frg_daily_plans_listview);
        // In empty-view mode the placeholder layout is added instead, so the list stays off
        // screen.
        container.addView(mIsEmptyView ? inflater.inflate(R.layout.frg_daily_plans_empty_view, null) : frgView);
        switch (mCurrentMode){
            case 1:
                // The search argument is null when the search box is empty; otherwise it is built
                // from getSearchProjection and the query text.
                mSqlCmd = DbDailyPlans.createOutletList(
                        mRoutId,
                        mPlanDate,
                        !TextUtils.isEmpty(getSearchQuery())
                                ? Utils.genSearchStr(DbDailyPlans.getSearchProjection(), getSearchQuery())
                                : null,
                        getSort().mSortStr
                );
                mAdapter = new PlansAdapters.OutletDailyPlansAdapter(getActivity(), DbDailyPlans.getItems(mSqlCmd));
                break;
            case 2:
                mSqlCmd = DbDailyPlans.createCombineList(
                        mUPLid,
                        mPlanDate,
                        !TextUtils.isEmpty(getSearchQuery())
                                ? Utils.genSearchStr(DbDailyPlans.getSearchProjection(), getSearchQuery())
                                : null,
                        getSort().mSortStr
                );
                mAdapter = new PlansAdapters.UPLDailyPlansAdapter(getActivity(), DbDailyPlans.getItems(mSqlCmd));
                break;
        }
        // If mCurrentMode is neither 1 nor 2, mAdapter is still null at this point.
        mView.setAdapter(mAdapter);
        mView.setOnItemClickListener(this);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The done action is added only when the real list is shown.
        if (!mIsEmptyView){
            MenuItem item = menu.add(0, R.id.daily_plans_menu_action_bar_done, 0, R.string.svm_done_label);
            item.setIcon(R.drawable._ic_ab_done);
            MenuItemCompat.setShowAsAction(item, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(mCurrentMode == 1 ? Event.DailyPlansTypesOutlets : Event.DailyPlansTypesUPL, Activity.Open);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()){
            case R.id.daily_plans_menu_action_bar_done:
                Logger.log(mCurrentMode == 1 ? Event.DailyPlansTypesOutlets : Event.DailyPlansTypesUPL, Activity.Save);
                // Persists the entered plans, then closes the host activity.
                DbDailyPlans.save();
                DailyPlansFragment.this.getActivity().finish();
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();
        // Filters are built only once; each list filter's init method also copies its first item's
        // id into mRoutId or mUPLid.
        if (!hasFilters() && !mIsEmptyView){
            list.put(FILTER_ID_ROUTES_OR_UPL, mCurrentMode == 1 ? initRoutFilter() : initUPLFilter());
            list.put(FILTER_ID_DATE, initDateFilter());
        }
        // Runs on every call, so the query picks up the ids the filter init methods have just set.
        update();
        return list;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Any open NumPad is dismissed before the list is re-queried.
        closeCalc();
        super.onFilterSelected(filter);
        switch (filter.getFilterId()){
            case FILTER_ID_ROUTES_OR_UPL:
                if (mCurrentMode == 1){
                    // A selected value supplies its filterStringId; a cleared filter or one with a
                    // null value falls back to "-2", so the route argument is never null here.
                    mRoutId = (filter.isSelected() && (filter.getFilterValue() != null))
                            ? ((ListItemValueModel) filter.getFilterValue()).filterStringId
                            : "-2";
                } else {
                    mUPLid = (filter.isSelected() && (filter.getFilterValue() != null))
                            ? ((ListItemValueModel) filter.getFilterValue()).filterIntId
                            : -1;
                }
                break;
            case FILTER_ID_DATE:
                // The date filter's chosen Calendar is converted to the Julian day value that the
                // queries use.
                mPlanDate = JulianDay.dateToJulianDay(((CustomFilter) filter).getCalendarValue());
                break;
            default:
                break;
        }
        update();
    }

    @Override
    public void onFiltersReset() {
        closeCalc();
        super.onFiltersReset();
        // Both ids are read from the filter's value after the reset. Only the one for the current
        // mode is used by update, and the date goes back to today.
        mUPLid = ((ListItemValueModel) getFilter(FILTER_ID_ROUTES_OR_UPL).getFilterValue()).filterIntId;
        mRoutId = ((ListItemValueModel) getFilter(FILTER_ID_ROUTES_OR_UPL).getFilterValue()).filterStringId;
        mPlanDate = JulianDay.dateToJulianDay(DbDailyPlans.getCurrentCalendarOnlyDate());
        update();
    }

    @Override
    public void onSearchChanged(String newText) {
        closeCalc();
        update();
    }

    private Filter initUPLFilter(){
        ListAdapter<ListItemValueModel> adapter = new ListAdapter<>(getActivity(), DbDailyPlans.getUPLFilter());
        // Item 0 becomes both the selected and the default entry, so a reset returns to it.
        adapter.setSelection(0);

        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_ROUTES_OR_UPL, FILTER_TAG)
                .setFilterName(getString(R.string.label_upl_title))
                .setFilterExtraData(adapter)
                .build();
        filter.changeDefaultValue(adapter.getItem(0));
        // Initial UPL id comes from item 0.
        mUPLid = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
        return filter;
    }

    private Filter initRoutFilter(){
        ListAdapter<ListItemValueModel> adapter = new ListAdapter<>(getActivity(), DbDailyPlans.getRouteFilter());
        adapter.setSelection(0);

        Filter filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_ROUTES_OR_UPL, FILTER_TAG)
                .setFilterName(getString(R.string.label_general_route))
                .setFilterExtraData(adapter)
                .build();
        filter.changeDefaultValue(adapter.getItem(0));
        // Initial route id comes from the first route entry.
        mRoutId = ((ListItemValueModel) filter.getFilterValue()).filterStringId;
        return filter;
    }

    private Filter initDateFilter(){
        CustomViewFilter customFilter = new DateFilter();

        // The default label shows today's date as a numeric date without the year, which matches
        // the default mPlanDate set in onCreate.
        Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_DATE, FILTER_TAG)
                .setFilterName(getResources().getString(R.string.label_dailyplans_date))
                .setFilterDefaultLabel(DateUtils.formatDateTime(getActivity(), DbDailyPlans.getCurrentCalendarOnlyDate().getTimeInMillis(),
                        DateUtils.FORMAT_SHOW_DATE
                                | DateUtils.FORMAT_NO_YEAR
                                | DateUtils.FORMAT_NUMERIC_DATE))
                .setFilterExtraData(customFilter)
                .build();
        return filter;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the query parameters and mode are saved; the NumPad and the selected row are not.
        super.onSaveInstanceState(outState);
        outState.putString(BUNDLE_ROUT_ID_TAG, mRoutId);
        outState.putInt(BUNDLE_UPL_ID_TAG, mUPLid);
        outState.putInt(BUNDLE_CUR_MODE_TAG, mCurrentMode);
        outState.putDouble(BUNDLE_PLAN_DATE_TAG, mPlanDate);
        outState.putBoolean(BUNDLE_IS_EMPTY_VIEW_TAG, mIsEmptyView);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        closeCalc();
        update();
    }

    /**
     * Passes the existing mSqlCmd with the current route or UPL id, date, search and sort, then
     * re-reads rows through it.
     */
    private void update() {
        switch (mCurrentMode){
            case 1:
                DbDailyPlans.updateOutletList(
                        mSqlCmd,
                        mRoutId,
                        mPlanDate,
                        !TextUtils.isEmpty(getSearchQuery())
                                ? Utils.genSearchStr(DbDailyPlans.getSearchProjection(), getSearchQuery())
                                : null,
                        getSort().mSortStr
                );
                break;
            case 2:
                DbDailyPlans.updateCombineList(
                        mSqlCmd,
                        mUPLid,
                        mPlanDate,
                        !TextUtils.isEmpty(getSearchQuery())
                                ? Utils.genSearchStr(DbDailyPlans.getSearchProjection(), getSearchQuery())
                                : null,
                        getSort().mSortStr
                );
                break;
        }
        // Rows are re-read even when mCurrentMode matches neither case.
        refresh();
    }

    /**
     * Replaces the adapter's rows with a fresh read of mSqlCmd.
     */
    private void refresh() {
        mAdapter.setItems(DbDailyPlans.getItems(mSqlCmd));
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Tapping the row already being edited does nothing, so the pad keeps the typed input.
        if ((mNumPad != null) && mNumPad.isShowing() && (position == mSelectedPosition)){
            return;
        }
        final DailyPlanModel model = mAdapter.getItem(position);
        showVolumeCalc(model);
        // Recorded only when the pad was opened for this row, not when the dialog was shown.
        if ((mNumPad != null) && (mNumPad.getModel() == model)){
            mSelectedPosition = position;
        }
    }

    private void showVolumeCalc(final DailyPlanModel model) {
        // Status 3 or a past date blocks editing; for example, a planDate one less than today's
        // Julian value shows the dialog, while today's value opens the pad.
        if ((model.status == 3)
        || (model.planDate < JulianDay.dateToJulianDay(DbDailyPlans.getCurrentCalendarOnlyDate()))){
            AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                    .setMessage(R.string.label_dailyplans_not_edit)
                    .setPositiveButton(android.R.string.ok, null)
                    .setCancelable(true)
                    .create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
            return;
        }

        NumPad calcPad;

        // Reuses the open pad, but first stores the previous row's input so that switching rows
        // does not lose it.
        if ((mNumPad != null) && mNumPad.isShowing()){
            // save the value of the plan that was being edited before switching to the new one
            final DailyPlanModel prevModel = (DailyPlanModel) mNumPad.getModel();
            // Empty input is stored as 0; otherwise the text is parsed as a double, so "12.5"
            // becomes 12.5.
            prevModel.salesVolume = TextUtils.isEmpty(mNumPad.getInput())
                    ? 0
                    : Double.valueOf(mNumPad.getInput());
            DbDailyPlans.registerDailyPlan(prevModel);
            refresh();

            calcPad = mNumPad;
            calcPad.clearInput();
            calcPad.setTitle(model.name);
        } else {
            calcPad = new NumPad.Builder()
                    .context(getActivity(), getToolbarActivity())
                    .inputType(InputType.TYPE_CLASS_NUMBER)
                    .title(model.name)
                    .build();
            mNumPad = calcPad;
        }
        // Binds the pad to this row, so the next switch knows which model to save.
        mNumPad.setModel(model);

        // The pad starts with the row's current sales volume.
        calcPad.setInput(model.getSalesVolume());
        // The listener is replaced on every call and captures only this row's model; done stores
        // that model and re-reads the list.
        calcPad.setOnDoneListener(input -> {
                model.salesVolume = TextUtils.isEmpty(input) ? 0 : Double.valueOf(input);
                DbDailyPlans.registerDailyPlan(model);
                refresh();
        });
        // Input filter applied to every pad, whether it was just created or reused.
        calcPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
        // The pad is shown inside mRootContainer, which comes from the full layout inflated in
        // onCreateView.
        calcPad.showInParent(mRootContainer);
    }

    @Override
    public boolean onCalcClose() {
        return closeCalc();
    }

    /**
     * Returns true only when an open pad was dismissed, which lets onCalcClose report that the
     * close was handled.
     */
    private boolean closeCalc(){
        if ((mNumPad != null) && mNumPad.isShowing()){
            mNumPad.dismiss();
            // Redraws the rows after the pad is closed.
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public Integer getFragmentNameId() {
        // This fragment supplies no name resource id.
        return null;
    }
}
