/*
 * Shows the lines of one sale plan as a searchable, sortable list that can be filtered by date,
 * with a summary block in the header. onCreate reads the plan id, name, date strings, period, type
 * and measure flags from the activity intent. onCreateView builds the list and header and starts
 * SalePlanList, which parses the dates, creates the query command and adapter on its first run,
 * and creates or refreshes the SummaryFragment. Later search, sort, filter and reset callbacks
 * rerun that command through updateSalesPlanList and recompute totals through updateSummary, both
 * sharing the plan id, mDateFilter, search condition and sort string, so they do nothing until the
 * task has set mSalePlanDetailListCmd, mAdapter and mSummaryFrg.
 */
package com.solroren.sw.SWE.directory.sales_plans;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.MenuItemCompat;

import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.sales_plans.db.DbSalesPlans;
import com.solroren.sw.SWE.visit.summary.SummaryData;
import com.solroren.sw.SWE.visit.summary.SummaryDialogFragment;
import com.solroren.sw.SWE.visit.summary.SummaryFragment;
import com.solroren.sw.SWE.visit.summary.db.DbSummaryInfo;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.module.global.utils.filter.ActionBarSearchQueryFilter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class SalePlanDetailListFragment extends ToolbarFragment implements SummaryFragment.IOnResizeListener {

    /**
     * Tag and id of the custom date filter registered in getFiltersList; onFilterSelected matches
     * on the id.
     */
    private static final String FILTER_TAG = "SalePlanDetailListFragment.FILTER_TAG";
    private static final int FILTER_SALES_PLANS_DATE_ID = 0;
    /**
     * Both calendars start at the current time until setupCalendarDates overwrites them from the
     * plan's date strings; the same instances become the first mDateFilter and the bounds handed
     * to the date filter.
     */
    private Calendar mDateFrom = Calendar.getInstance();
    private Calendar mDateTo = Calendar.getInstance();
    /**
     * Parses the plan's from/to extras as year-month-day strings.
     */
    private SimpleDateFormat mFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    private ActionBarSearchQueryFilter mSearchFilter;
    private DbSalesPlans.DbSalePlanDetailListCmd mSalePlanDetailListCmd;
    private SalePlanDetailListAdapter mAdapter;
    private ListView mListView;
    private View mHeader;

    private SummaryFragment mSummaryFrg;

    /**
     * These empty defaults are replaced in onCreate, where getStringExtra yields null for a
     * missing key.
     */
    private String mFilterPlan_id = "";
    private String mFilterPlanName = "";

    private String mSalesPlanDateFrom = "";
    private String mSalesPlanDateTo = "";

    private boolean mIsMoney = false;
    private boolean mIsPackadges = false;
    private boolean mIsVolume = false;
    private boolean mIsWeight = false;
    private int mSalesPlanPeriod = 0;
    /**
     * -1 stands for no type given and matches the intent default used in onCreate.
     */
    private Integer mSalesPlanType = -1;

    /**
     * Selected date range passed to every query and summary; the task seeds it with the plan's
     * from/to, and a filter reset sets it back to null.
     */
    private Calendar[] mDateFilter = null;

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;

        mSearchFilter = new ActionBarSearchQueryFilter();
        // The search condition built by mSearchFilter is applied over the sales-plans filter
        // projection.
        mSearchFilter.setSearchProjection(DbSalesPlans.SalesPlansFilter.getFilterProjection());

        // Missing boolean extras default to false, which hides the matching column in both the
        // header and the rows.
        Intent intent = (getActivity()).getIntent();
        mFilterPlan_id = intent.getStringExtra("SALE_PLAN_ID");
        mFilterPlanName = intent.getStringExtra("SALE_PLAN_NAME") ;
        mSalesPlanDateFrom = intent.getStringExtra("SALE_PLAN_FROM");
        mSalesPlanDateTo = intent.getStringExtra("SALE_PLAN_TO");
        mSalesPlanPeriod = intent.getIntExtra("SALE_PLAN_PERIOD", 0);
        mSalesPlanType = intent.getIntExtra("SALE_PLAN_TYPE", -1);
        mIsMoney = intent.getBooleanExtra("SALE_PLAN_BY_MONEY", false);
        mIsPackadges = intent.getBooleanExtra("SALE_PLAN_BY_PACKAGE", false);
        mIsVolume = intent.getBooleanExtra("SALE_PLAN_BY_VOLUME", false);
        mIsWeight = intent.getBooleanExtra("SALE_PLAN_BY_WEIGHT", false);

    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout contentContainer, Bundle savedInstanceState) {
        mListView = new ListView(getActivity());
        contentContainer.addView(mListView);

        mFragmentToolbar.setTitle(mFilterPlanName);

        // With attachToRoot true, inflate returns mScrollContainer itself, so mHeader is the
        // container and header lookups search within it.
        mHeader = inflater.inflate(R.layout.act_saleplanlist_header, mScrollContainer, true);
        // A SummaryFragment already in the manager is reused by the task, which refreshes it
        // instead of adding a second one.
        if(getFragmentManager() != null){
            mSummaryFrg = (SummaryFragment) getFragmentManager().findFragmentById(R.id.act_salesplanlist_header_summary);
        }
        new SalePlanList().execute();
    }

    @Override
    public void onSearchChanged(String newSearchStr) {
        mSearchFilter.setSearchString(newSearchStr);
        // The command is requeried on the calling thread with the new search condition, then the
        // adapter gets its items.
        updateSalesPlanList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        updateSalesPlanList();
    }

    @Override
    public void onResize() {
        // Reapplies auto-hide on the root view after the summary changes size.
        setupAutoHide(getView());
    }

    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        MenuItem summary = menu.add(0,
                R.id.sales_plans_menu_action_bar_edit_summary, 0,
                R.string.label_sw_actionbar_v5_total);
        // SHOW_AS_ACTION_NEVER keeps the total action in the overflow menu.
        MenuItemCompat.setShowAsAction(summary, MenuItemCompat.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sales_plans_menu_action_bar_edit_summary:
                // Summary parameters mirror the list query, including the plan date strings, so
                // the dialog's totals match the rows on screen.
                SummaryDialogFragment.getInstance(DbSummaryInfo.getSalePlanSummary(mFilterPlan_id, mDateFilter,
                        mSalesPlanPeriod, mSearchFilter.getCondition(), getSort().mSortStr, mSalesPlanType, mSalesPlanDateFrom, mSalesPlanDateTo, true), true, this)
                        .show(getFragmentManager(), SummaryDialogFragment.class.getSimpleName());
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();

        // The date filter is built only when hasFilters() reports none; its bounds are the
        // calendars and its default is the plan's from/to strings.
        if (!hasFilters()) {

            SalesPlanesDataFilter filterFilledData = SalesPlanesDataFilter.getInstance(mDateFrom, mDateTo);
            filterFilledData.setDefaultValue(mSalesPlanDateFrom, mSalesPlanDateTo);

            Filter filterExample = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_SALES_PLANS_DATE_ID, FILTER_TAG)
                    .setFilterExtraData(filterFilledData)
                    .setFilterName(getResources().getString(R.string.label_outlet_contacts_date))
                    .build();
            filtersList.put(FILTER_SALES_PLANS_DATE_ID, filterExample);
        }
        return filtersList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        if (filter.getFilterId() == FILTER_SALES_PLANS_DATE_ID) {
            // A filter with no value stores null, the same state a reset leaves; after that the
            // list and summary are both recomputed.
            mDateFilter = filter.getFilterValue() != null ? ((CustomFilter) filter).getCalendarArrayValue() : null;
            updateSalesPlanList();
            updateSummary();
        }

    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mDateFilter = null;
        // The summary is refreshed before the list here, the reverse of onFilterSelected; both
        // read the now-null mDateFilter.
        updateSummary();
        updateSalesPlanList();
    }

    /**
     * Both strings are parsed before either calendar is set, so a ParseException leaves both
     * calendars unchanged (the current time on the first run) and only prints the stack trace.
     */
    private void setupCalendarDates() {
        try {
            Date parsedFrom = mFormatter.parse(mSalesPlanDateFrom);
            Date parsedTo = mFormatter.parse(mSalesPlanDateTo);
            mDateFrom.setTime(parsedFrom);
            mDateTo.setTime(parsedTo);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void updateSalesPlanList() {
        // Requires mSalePlanDetailListCmd and mAdapter from the task's first run, so nothing is
        // requeried before it has made them; the refreshed items replace the adapter's contents.
        if (mAdapter == null) {
            return;
        }
        mSalePlanDetailListCmd.update(mFilterPlan_id, mDateFilter, mSalesPlanPeriod,
                mSearchFilter.getCondition(),
                getSort().mSortStr, mSalesPlanType, mSalesPlanDateFrom, mSalesPlanDateTo, false);
        mAdapter.setItems(mSalePlanDetailListCmd.getItems());
    }

    private void updateSummary() {
        // Until the task has found or made the summary fragment there is none to refresh.
        if (mSummaryFrg == null) {
            return;
        }
        SummaryData summaryData = DbSummaryInfo.getSalePlanSummary(mFilterPlan_id, mDateFilter,
                mSalesPlanPeriod, mSearchFilter.getCondition(), getSort().mSortStr, mSalesPlanType,
                mSalesPlanDateFrom, mSalesPlanDateTo, true);
        // The listener is rebound before the summary data is reset, so resize callbacks reach this
        // fragment.
        mSummaryFrg.reInitListener(this);
        mSummaryFrg.reSetSummary(summaryData);
        mSummaryFrg.refreshViewAndData();
    }

    /**
     * Loads the list and summary off the UI thread; onPreExecute prepares the header and dates,
     * and onPostExecute attaches the adapter.
     */
    private class SalePlanList extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Header column visibility uses the same four flags as the adapter so the headers
            // align with the row values.
            TextView total = (TextView)mHeader.findViewById(R.id.act_salesplanlist_header_money);
            TextView packages = (TextView)mHeader.findViewById(R.id.act_salesplanlist_header_package);
            TextView volume = (TextView)mHeader.findViewById(R.id.act_salesplanlist_header_volume);
            TextView weight = (TextView)mHeader.findViewById(R.id.act_salesplanlist_header_weight);

            total.setVisibility(mIsMoney ? View.VISIBLE : View.GONE);
            packages.setVisibility(mIsPackadges ? View.VISIBLE : View.GONE);
            volume.setVisibility(mIsVolume ? View.VISIBLE : View.GONE);
            weight.setVisibility(mIsWeight ? View.VISIBLE : View.GONE);

            // The dates must be parsed here, before doInBackground seeds mDateFilter from
            // mDateFrom and mDateTo.
            setupCalendarDates();

            Toast loadingToast = Toast.makeText(getActivity(), R.string.label_sale_plan_list_refresh, Toast.LENGTH_LONG);
            loadingToast.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Setup happens only on the first run: the date filter defaults to the plan's parsed
            // from/to range, and the command and adapter are created once and kept for later
            // updates.
            if (mSalePlanDetailListCmd == null) {
                mDateFilter = new Calendar[2];
                mDateFilter[0] = mDateFrom;
                mDateFilter[1] = mDateTo;

                // The first query passes null for the search condition and both date strings,
                // unlike updateSalesPlanList.
                mSalePlanDetailListCmd = DbSalesPlans.createSalePlanDetailList(mFilterPlan_id, mDateFilter,
                        mSalesPlanPeriod, null,
                        getSort().mSortStr, mSalesPlanType, null, null, false);

                mAdapter = new SalePlanDetailListAdapter(getActivity(), mSalePlanDetailListCmd.getItems(),
                        mSalesPlanType, mIsMoney, mIsPackadges, mIsVolume, mIsWeight);

            }

            SummaryData summaryData = DbSummaryInfo.getSalePlanSummary(mFilterPlan_id, mDateFilter,
                    mSalesPlanPeriod, null, getSort().mSortStr, mSalesPlanType, null, null, true);

            // A summary fragment is created only when none was found in onCreateView and the
            // fragment is still attached; otherwise the existing one is given the new data and
            // redrawn on the UI thread.
            if (mSummaryFrg == null && getActivity() != null  && getFragmentManager() != null) {
                mSummaryFrg = SummaryFragment.getInstance(SalePlanDetailListFragment.this, summaryData);
                getFragmentManager().beginTransaction().replace(R.id.act_salesplanlist_header_summary, mSummaryFrg,
                        "SummaryFragment").commit();
            } else if (null != mSummaryFrg) {
                mSummaryFrg.reInitListener(SalePlanDetailListFragment.this);
                mSummaryFrg.reSetSummary(summaryData);
                mListView.post(mSummaryFrg::refreshViewAndData);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The adapter is attached on the UI thread after loading; onResize needs a view, so it
            // is skipped when getView() is null.
            mListView.setAdapter(mAdapter);
            if (getView() != null) {
                onResize();
            }
            mAdapter.notifyDataSetChanged();

        }
    }
}
