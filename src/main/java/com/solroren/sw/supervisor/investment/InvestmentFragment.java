/*
 * Shows the investments of the current event as a list and lets the user edit each row's quantity
 * through a NumPad that opens beside the tapped row. Filters, search, sort and the two header
 * toggles all write into one shared InvestmentsListState. updateList then hands that state, the
 * sort string and the search text to the DbInvestment list command, which requeries, and the
 * adapter receives the new items. Every such change calls closeCalc first, so an open NumPad never
 * points at a row that is about to be reloaded. Review mode, read from the activity intent,
 * disables the row views and scopes the state to a session id.
 */
package com.solroren.sw.supervisor.investment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.supervisor.investment.InvestmentModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.investment.db.ClassificationValueModel;
import com.solroren.sw.supervisor.investment.db.DbInvestment;

import java.util.HashSet;

public class InvestmentFragment extends EventExecuteFragment implements InvestmentsListAdapter.OnItemSelectedListener, NumPad.Calculatable {

    private static final String TAG = "InvestmentFragment";

    private static final String FORM_UUID = "{45861A1A-D125-41A5-BA5C-1202535B7A8B}";
    /**
     * Allows one to nine digits, so the largest entry, 999999999, still fits Integer.parseInt in
     * saveInvestRow (int max 2147483647).
     */
    private static final String REGEX_COUNT = "^\\d{1,9}$";
    private static final String FILTER_TAG = "InvestmentFragment.FILTER_TAG";

    /**
     * Row whose quantity the NumPad is editing; onItemSelected compares against it so that a
     * second tap on the same row does not reopen the pad.
     */
    private int mSelectedPosition;

    /**
     * Created once in initInvestmentsList and kept together with mAdapter, because the instance is
     * retained; it holds both the query and its current items.
     */
    private DbInvestment.DbInvestmentsListCmd dbInvestmentsListCmd;
    private NumPad mNumPad;
    private InvestmentsListAdapter mAdapter;

    private ListView mListView;

    private TextView mPriceColumnHeader;
    private ImageView mPriceColumnHeaderIcon;
    private TextView mQuantityColumnHeader;
    private ImageView mQuantityColumnHeaderIcon;

    /**
     * Shared query state: filter values, header toggles, session id and selected row, read by
     * DbInvestment on every update.
     */
    private InvestmentsListState mListState;

    private LinearLayout mRootContainer;
    private DataBridge mBlueBookHlp;

    //relationships review
    private boolean mIsReviewMode;
    private String mSessionId;

    //filter
    private String mSearchString;
    /**
     * These ids are the SparseArray keys and the ids given to FilterBuilder (0, 1, 2), and
     * onFilterSelected switches on them next to 100 and -777.
     */
    private static final int FILTER_UNITS_ID = 0;
    private static final int FILTER_CLASSIFICATION_ID = 1;
    private static final int FILTER_CUSTOM_FILTER_ID = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps dbInvestmentsListCmd, mAdapter and mListState across
        // configuration changes, so initInvestmentsList can reuse them instead of querying again.
        setRetainInstance(true);

        mListState = new InvestmentsListState();

        // In review mode the session id is put into the list state so the query works on that
        // session, and it is also passed to comments and the data bridge.
        mIsReviewMode = getActivity().getIntent().getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        if(mIsReviewMode){
            mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");
            mListState.setSessionId(mSessionId);
        }
    }

    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        // The header stays outside the scrolling list; measure(0, 0) measures it unconstrained,
        // and its natural height is stored as mUnScrollableHeight.
        inflater.inflate(R.layout.svm_investment_frg_header, mScrollContainer, true);

        // header
        View headerRow = mScrollContainer.findViewById(R.id.svm_investment_frg_header_columns);
        mRootContainer = (LinearLayout) headerRow;
        headerRow.measure(0, 0);
        mUnScrollableHeight = headerRow.getMeasuredHeight();

        // The ListView has to exist before initInvestmentsList runs, because that method attaches
        // the adapter to it.
        mListView = new ListView(getActivity());
        mListView.setId(R.id.investments_list);
        container.addView(mListView);

        initInvestmentsList();
        initPriceColumn(headerRow);
        initQuantityColumn(headerRow);

        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_investment);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The data bridge gets the activity as context and the saved state, which
        // onSaveInstanceState and the standard-view menu action later build on.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", savedInstanceState);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.Investment, Activity.Open);
        } else {
            // When the page is hidden, the search text is stored in the arguments so
            // getLastSearchQuery can bring it back.
            if (mListState != null) {
                Bundle args = getArguments();
                args.putString("BUNDLE_KEY_SEARCH_STRING", mSearchString);
            }
        }
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_investment;
    }


    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // The report action is added only when a report exists for this activity, and before the
        // base class adds its items.
        if (DbReport.hasReportForActivity(EReportActivity.svm_Investment.getActValue()))
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.investment_menu_action_bar_report, Menu.NONE, R.string.svm_navigation_html_reports)
                            .setIcon(R.drawable._ic_ab_html_report),
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        super.onCreateToolbarMenu(menu, inflater);

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ab_activity_comment,
                Menu.NONE, R.string.label_comment_comment).setIcon(R.drawable._ic_com_header), MenuItem.SHOW_AS_ACTION_NEVER);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", mSessionId);
                return true;
            case R.id.investment_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Investment.getValue());
                // If the current session yields outlet 0, the outlet id from the hosting intent is
                // used instead (default 0).
                long outletId = DbSession.getOutletIdForCurrentSession();
                intent.putExtra("BUNDLE_OUTLET_ID",
                        (outletId == 0) ? getActivity().getIntent().getLongExtra("EXTRA_OUTLET_ID", 0) : outletId);
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_Investment.getActValue());
                getActivity().startActivity(intent);
                return true;
            default:
                break;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // The list is about to be requeried, so any open NumPad is dismissed first.
        closeCalc();

        super.onFilterSelected(filter);

        switch (filter.getFilterId()) {
            case FILTER_RULES_ID:
                //InvestmentsListState contains the check rule filter expressions
                //that become part of the list query
                final HashSet<Integer> selectedIds = ((CustomFilter) filter).getIntegerSetValue();
                // Each selected check-rule id is replaced by its filterExpression, joined with
                // spaces, e.g. ids {3, 5} give "expr3 expr5 ". A null set leaves an empty string,
                // which clears the rule filter.
                StringBuilder selection = new StringBuilder();
                if (selectedIds != null)
                    for (Integer id : selectedIds) {
                        selection.append(mCheckRuleFilterList.get(id).filterExpression).append(" ");
                    }
                mListState.mRulesFilterExpression = selection.toString();
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                mListState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                break;
            case FILTER_UNITS_ID:
                // A null filter value clears the units restriction.
                mListState.mUnitsId =
                        filter.getFilterValue() != null ?
                                ((ListItemValueModel) filter.getFilterValue()).filterIntId :
                                null;
                break;
            case FILTER_CLASSIFICATION_ID:
                mListState.mCurrentClassificationGuid = filter.getFilterValue() != null ? ((ClassificationValueModel) filter.getFilterValue()).getId() : null;
                break;
            case FILTER_CUSTOM_FILTER_ID:
                mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                break;
        }
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sort) {
        closeCalc();
        updateList();
    }

    @Override
    public void onSearchChanged(String newText) {
        closeCalc();
        // A null or unchanged text skips the requery.
        if (newText != null && !newText.equals(mSearchString)) {
            mSearchString = newText;

            updateList();
        }
    }

    @Override
    protected String getLastSearchQuery() {
        // The stored search text goes through onSearchChanged, so the list is requeried when it
        // differs. If nothing was stored, the null is ignored and the current text is returned.
        Bundle args = getArguments();
        String searchString = args.getString("BUNDLE_KEY_SEARCH_STRING");
        onSearchChanged(searchString);
        return mSearchString;
    }

    @Override
    public void onFiltersReset() {
        // Unlike resetFilters, this also closes the pad and requeries the list.
        closeCalc();
        super.onFiltersReset();
        mListState.reset();
        updateList();
    }

    @Override
    protected void resetFilters() {
        super.resetFilters();
        mListState.reset();
    }

    @Override
    public String getFilterSqlExpression() {
        // Null until initInvestmentsList has created the list command.
        return dbInvestmentsListCmd == null ? null : dbInvestmentsListCmd.getFilter();
    }

    @Override
    public boolean filterValidate(String customFilter) {
        // The candidate filter is placed into the state only for the length of the validation
        // query, then the old one is restored. A rejected filter therefore never stays in the
        // state, and a null or unchanged filter is accepted without running a query.
        boolean validRequest = true;
        String pastCustomFilter = mListState.mCustomFilter;
        //prevent query execution if filter mCustomFilter does not change
        if (customFilter != null && !TextUtils.equals(customFilter, pastCustomFilter)) {
            //validate the query with the new filter
            mListState.mCustomFilter = customFilter;
            validRequest = DbInvestment.validateInvestmentsListQuery(mListState);
            //restore the previous filter
            mListState.mCustomFilter = pastCustomFilter;
        }
        return validRequest;
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        // The filters are built only once; later calls return the base list unchanged.
        if (!hasFilters()) {
            Filter unitsFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_UNITS_ID, FILTER_TAG)
                    .setFilterExtraData(new ListAdapter<>(getActivity(), DbInvestment.getUnits()))
                    .setFilterName(getString(R.string.label_general_units)).build();
            filterList.put(FILTER_UNITS_ID, unitsFilter);

            // With no classification chosen yet, the state starts from the id of a fresh
            // ClassificationValueModel.
            if (mListState.mCurrentClassificationGuid == null)
                mListState.mCurrentClassificationGuid = new ClassificationValueModel().getId();
            ClassificationFiltersAdapter classificationAdapter = new ClassificationFiltersAdapter(getActivity());
            Filter classificationFilter = new Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_CLASSIFICATION_ID, FILTER_TAG)
                    .setFilterExtraData(classificationAdapter)
                    .setFilterName(getString(R.string.label_outlet_general_classification))
                    .setFilterDefaultLabel(classificationAdapter.getZeroNode().getName()).build();
            filterList.put(FILTER_CLASSIFICATION_ID, classificationFilter);

            addCheckRuleFilter(filterList, FILTER_TAG);

            boolean defaultFilterExists = false;
            Filter customFilter;
            if (DbCustomFilters.haveCustomFilters("svmInvestment")) {
                customFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTER_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("svmInvestment")).build();
                // A default custom filter is applied to the state right away, and the list is
                // requeried below so it matches the filter bar.
                defaultFilterExists = CustomFilter.hasDefaultFilter("svmInvestment", this, getToolbarActivity(), false);
                if (defaultFilterExists) {
                    ((CustomFilter) customFilter).initDefaultFilter("svmInvestment");
                    mListState.mCustomFilter = ((CustomFilter) customFilter).getPreparedSql();
                }
                filterList.put(FILTER_CUSTOM_FILTER_ID, customFilter);
            }
            if (defaultFilterExists) {
                updateList();
            }
        }
        return filterList;
    }

    @Override
    public void onItemSelected(View v, int position) {
        // The pad is reopened or retargeted only when it is closed or a different row was tapped;
        // tapping the row already being edited does nothing.
        if (mNumPad == null || !mNumPad.isShowing() || mSelectedPosition != position) {
            final InvestmentModel item = mAdapter.getItem(position);
            // When switching rows with the pad open, the pending input is first saved to the
            // previous row's model, then the pad is reused for the new row.
            if (mNumPad != null && mNumPad.isShowing()) {
                saveInvestRow((InvestmentModel) mNumPad.getModel(), mNumPad.getInput());
                mNumPad.setTitle(item.mName);
                mNumPad.clearInput();
            } else {
                mNumPad = new NumPad.Builder().context(getActivity(), getToolbarActivity())
                        .title(item.mName).inputType(InputType.TYPE_CLASS_NUMBER).build();
            }
            mNumPad.setModel(item);
            mNumPad.setInput(String.valueOf(item.mOty));
            // The Done listener captures this row's item, so the input is saved to the row the pad
            // was opened for.
            mNumPad.setOnDoneListener(input -> saveInvestRow(item, input));
            mNumPad.setFilters(new InputFilter[]{new InputFilter.RegxFilter(REGEX_COUNT, "#")});
            mNumPad.showInParent(mRootContainer, v);
            mSelectedPosition = position;
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public boolean onCalcClose() {
        return closeCalc();
    }

    private void saveInvestRow(InvestmentModel model, String qty) {
        // Any all-zero entry such as "000" is normalised to "0", and an empty entry stores 0. The
        // value is then persisted and the list requeried, so the row shows the stored quantity.
        if (!TextUtils.isEmpty(qty) && Double.parseDouble(qty) == 0) {
            qty = "0";
        }
        model.mOty = TextUtils.isEmpty(qty) ? 0 : Integer.parseInt(qty);
        DbInvestment.set(model);

        updateList();
    }

    private void initInvestmentsList() {
        // The command and the adapter survive view recreation; the new ListView only needs the
        // existing adapter reattached.
        if (dbInvestmentsListCmd == null) {
            dbInvestmentsListCmd = DbInvestment.createInvestmentsList(mListState);

            mAdapter = new InvestmentsListAdapter(getActivity(), dbInvestmentsListCmd.getItems());
            mAdapter.setDisableViews(mIsReviewMode);
            mAdapter.setOnItemSelected(this);
            // The highlighted row is restored from the retained list state.
            mAdapter.setSelectedPosition(mListState.mSelectedItemPosition);
        }

        mListView.setAdapter(mAdapter);
    }

    private void initPriceColumn(View headerView) {
        mPriceColumnHeader = (TextView) headerView.findViewById(R.id.svm_investment_frg_header_price);
        mPriceColumnHeaderIcon = (ImageView) headerView.findViewById(R.id.svm_investment_frg_header_price_image);
        // Tapping the price header toggles the price filter in the state, updates the icon and the
        // bold style, and requeries.
        headerView.findViewById(R.id.svm_investment_frg_header_price_container).setOnClickListener(view -> {
            closeCalc();
            mListState.setPriceFilterEnabled(!mListState.isPriceFilterEnabled());
            updatePriceColumnTitle();
            updateList();
        });
        updatePriceColumnTitle();
    }

    private void updatePriceColumnTitle() {
        mPriceColumnHeaderIcon.setImageResource(mListState.isPriceFilterEnabled()
                ? R.drawable._ic_filter_on
                : R.drawable._ic_filter_off);
        mPriceColumnHeader.setTypeface(null, mListState.isPriceFilterEnabled() ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void initQuantityColumn(View headerView) {
        mQuantityColumnHeader = (TextView) headerView.findViewById(R.id.svm_investment_frg_header_quantity);
        mQuantityColumnHeaderIcon = (ImageView) headerView.findViewById(R.id.svm_investment_frg_header_quantity_image);
        // Works like the price header, but for the quantity filter.
        headerView.findViewById(R.id.svm_investment_frg_header_quantity_container).setOnClickListener(view -> {
            closeCalc();
            mListState.setQuantityFilterEnabled(!mListState.isQuantityFilterEnabled());
            updateQuantityColumnTitle();
            updateList();
        });
        updateQuantityColumnTitle();
    }

    private void updateQuantityColumnTitle() {
        mQuantityColumnHeaderIcon.setImageResource(mListState.isQuantityFilterEnabled()
                ? R.drawable._ic_filter_on
                : R.drawable._ic_filter_off);
        mQuantityColumnHeader.setTypeface(null, mListState.isQuantityFilterEnabled() ? Typeface.BOLD : Typeface.NORMAL);
    }

    private void updateList() {
        // Needs dbInvestmentsListCmd and mAdapter from initInvestmentsList; it requeries with the
        // current state, sort and search, then replaces the adapter's items.
        dbInvestmentsListCmd.update(mListState, getSort().mSortStr, mSearchString);

        mAdapter.setItems(dbInvestmentsListCmd.getItems());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The state is forwarded to the data bridge only while the fragment is visible.
        if (isVisible()) {
            mBlueBookHlp.put("onSaveInstanceState", outState);

        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * close calc (used also in filter)
     */
    private boolean closeCalc() {
        // Returns whether a pad was actually dismissed, which onCalcClose passes on. The rows are
        // redrawn after dismissing.
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    protected String getActivityId() {
        return "svm_Investment";
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }
}
