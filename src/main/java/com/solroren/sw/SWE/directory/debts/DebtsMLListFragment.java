/*
 * Shows one outlet's debt summary header above a list of its debts, and lets the user select
 * several debts and pay them. onCreate reads the launch arguments. onActivityCreated then builds
 * the toolbar title. When the screen runs as a visit activity it takes the outlet and customer
 * from the visit, falls back to the outlet's parent company, fills the header through
 * reInitHeaderViewsData and attaches a DebtMLListAdapter. Choosing another parent company,
 * customer filter or filter reset refills the header and re-points the adapter. Multi-select runs
 * in a support ActionMode whose callbacks live here, and the adapter reports each selection change
 * back through onItemSelected.
 */
package com.solroren.sw.SWE.directory.debts;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.db.units.DbCustomers;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.tracking.TimingsActivities;
import com.solroren.sw.corelib.tracking.TimingsController;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.details.ExpandableTextView;
import com.solroren.sw.pluginApi.prefs.MobileModuleMode;

import java.util.Locale;

public class DebtsMLListFragment extends BizFragment implements ActionMode.Callback,
        DebtMLListAdapter.ISelectionListener {

    /**
     * Id of the customer list filter, used both as its key in the filter SparseArray and as the
     * case matched in onFilterSelected.
     */
    private static final int FILTER_SYNC_POINT_ID = 1;
    private static final String FILTER_TAG = "DebtsListFragment.FILTER_TAG";

    /**
     * Action of the local broadcast registered in onAttach; any broadcast carrying it makes the
     * adapter refresh its state.
     */
    public static final String DEBTS_ML_FRAGMENT_TAG = "DebtsMLListFragment.Fragment_Tag";
    /**
     * Argument keys written by newInstance and read in onCreate; the customer and company keys are
     * also reused for saved instance state.
     */
    public static final String BUNDLE_COMPANY_ID_KEY = "company_id_key";
    public static final String BUNDLE_OUTLET_ID_KEY = "outlet_id_key";
    public static final String BUNDLE_CUST_ID_KEY = "cust_id_key";
    public static final String BUNDLE_CUST_COUNT = "cust_count";
    public static final String BUNDLE_STARTED_AS_VISIT_ACTIVITY = "BUNDLE_STARTED_AS_VISIT_ACTIVITY";
    public static final String BUNDLE_STARTED_FROM_VISIT = "BUNDLE_STARTED_FROM_VISIT";
    public static final String BUNDLE_STARTED_FROM_OUTLET_FOR_TIMING = "BUNDLE_STARTED_OUTLET_FOR_TIMING";
    public static final String BUNDLE_STARTED_FROM_OUTLET_MENU = "started_from_outlet_menu";

    /**
     * Keys used only in saved instance state, written in onSaveInstanceState and read back in
     * onCreateView and onActivityCreated.
     */
    private static final String BUNDLE_IS_ALL_SELECTED = "BUNDLE_IS_ALL_SELECTED";
    private static final String BUNDLE_IS_MULTISELECT_ENABLED = "BUNDLE_IS_MULTISELECT_ENABLED";
    private static final String BUNDLE_IS_EXTRA_DATA_VISIBLE = "BUNDLE_IS_EXTRA_DATA_VISIBLE";

    /**
     * Comes from the arguments, or from the visit model when the fragment runs as a visit
     * activity.
     */
    private long mOutletId;
    private String mPCompId;
    private int mCustId;
    /**
     * Stays 1 unless the arguments carry a count; a value above 1 with an outlet-menu launch
     * enables the customer filter and the common toolbar.
     */
    private int mCustCount = 1;
    private String mPCompsStr;
    private boolean mIsSaleWoksModule;
    /**
     * Both preferences are read once, when the fragment object is built; mDebtsByParentCompany
     * decides which header views onCreateView looks up.
     */
    private boolean mShowCurrentDebtForOutletAndPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
    private boolean mDebtsByParentCompany = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();
    private boolean mStartedAsVisitActivity;
    private boolean mIsAllSelected;
    private boolean mIsFromOutletTiming;

    private ActionMode mActionMode;
    private TextView mTitle;
    private TextView mSubTitle;
    private ExpandableTextView mDebtsTypeLabel = null;
    private TextView mNameLabel = null;
    private TextView mNameValue = null;
    private TextView mAddressLabel = null;
    private TextView mAddressValue = null;
    private TextView mDebtLabel = null;
    private TextView mDebtValue = null;
    private TextView mDebtOverdueLabel = null;
    private TextView mDebtOverdueValue = null;
    private TextView mDebtOverdueDelayValue = null;
    private TextView mLastPayDate = null;
    private TextView mDebtDelayValue = null;
    private TextView mDebtLimitLabel = null;
    private TextView mDebtLimitValue = null;
    private TextView mDebtLimitDelay = null;
    private TextView mDebtAverageAmount = null;
    private LinearLayout mExtraDataArea = null;
    private ImageView mExtraDataButton = null;
    private DebtMLListAdapter mDebtMLAdapter = null;
    private ListViewEmpty mListView = null;

    public static final int REQUEST_CODE = 3855;
    private boolean mStartedFromVisit;
    /**
     * Selection count of a fully selected list, or -1 while not yet measured; it is reset to -1
     * whenever the customer or company changes, so the next select-all measures the new list.
     */
    private int mMaxAvailable = -1;
    private boolean mIsStartedFromOutletMenu;

    /**
     * Acts only when the dialog returns a different company id. It then refills the header and
     * replaces the adapter, passing true as its last argument, the same value onActivityCreated
     * passes on a first creation.
     */
    private ParentCompaniesChoiceFragmentDialog.DismissCallback mParentCompaniesChoiceCallback = (pCompId) -> {
        if(!TextUtils.equals(mPCompId, pCompId)) {
            mPCompId = pCompId;
            mMaxAvailable = -1;
            reInitHeaderViewsData();
            mDebtMLAdapter = new DebtMLListAdapter(getActivity(), mListView, mOutletId, mPCompId, mCustId, true);
            mDebtMLAdapter.setSelectionListener(this);
            mListView.setAdapter(mDebtMLAdapter);
        }
    };

    /**
     * Opens the parent company dialog with the current outlet and company; the bundle keys here
     * are literal strings, not this class's constants.
     */
    private View.OnClickListener mPCompChooserClickListener = (v) -> {
        ParentCompaniesChoiceFragmentDialog dialog = new ParentCompaniesChoiceFragmentDialog();
        Bundle bundle = new Bundle();
        bundle.putLong("BUNDLE_OUTLET_ID_KEY", mOutletId);
        bundle.putString("BUNDLE_PCOMP_ID_KEY", mPCompId);
        dialog.setArguments(bundle);
        dialog.setDismissCallback(mParentCompaniesChoiceCallback);
        dialog.show(getToolbarActivity().getSupportFragmentManager(), "PCompDialog");
    };

    /**
     * Checks isAdded and the activity because the receiver stays registered from onAttach until
     * onDetach, which can include moments without a usable host.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && getActivity() != null) {
                if (mDebtMLAdapter != null) {
                    mDebtMLAdapter.refreshState();
                }
            }
        }
    };

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    /**
     * Always stores false for the visit-activity flag, so onCreate takes the argument branch.
     * Fragments built without this flag default it to true and read outlet and customer from the
     * visit instead.
     */
    public static DebtsMLListFragment newInstance(long outletId, String pCompId, int custId,
                                                  int custCount, boolean startedFromOutletMenu,
                                                  boolean startedFromVisit,
                                                  boolean startedFromOutletForTiming) {
        DebtsMLListFragment fragment = new DebtsMLListFragment();
        Bundle args = new Bundle();
        args.putString(BUNDLE_COMPANY_ID_KEY, pCompId);
        args.putLong(BUNDLE_OUTLET_ID_KEY, outletId);
        args.putInt(BUNDLE_CUST_ID_KEY, custId);
        args.putInt(BUNDLE_CUST_COUNT, custCount);
        args.putBoolean(BUNDLE_STARTED_FROM_OUTLET_MENU, startedFromOutletMenu);
        args.putBoolean(BUNDLE_STARTED_AS_VISIT_ACTIVITY, false);
        args.putBoolean(BUNDLE_STARTED_FROM_VISIT, startedFromVisit);
        args.putBoolean(BUNDLE_STARTED_FROM_OUTLET_FOR_TIMING, startedFromOutletForTiming);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getFormId() {
        return -1;
    }

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Debts.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsSaleWoksModule = Preferences.getObj().getMMMode() == MobileModuleMode.SalesWorks;

        Bundle bundle = getArguments();
        // Defaults to true, so missing arguments mean the fragment runs inside a visit activity.
        mStartedAsVisitActivity = bundle.getBoolean(BUNDLE_STARTED_AS_VISIT_ACTIVITY, true);
        mStartedFromVisit = bundle.getBoolean(BUNDLE_STARTED_FROM_VISIT, false);
        mIsFromOutletTiming = bundle.getBoolean(BUNDLE_STARTED_FROM_OUTLET_FOR_TIMING, false);

        // Reads outlet, company and customer from the arguments when built by newInstance or
        // opened from a visit. In the other case the visit model supplies them later, in
        // onActivityCreated.
        if (!mStartedAsVisitActivity || mStartedFromVisit) {
            mOutletId = bundle.getLong(BUNDLE_OUTLET_ID_KEY);
            mPCompId = bundle.getString(BUNDLE_COMPANY_ID_KEY);
            // On recreation the saved customer id wins over the argument, so a customer picked in
            // the filter survives a rotation.
            mCustId = savedInstanceState == null ? bundle.getInt(BUNDLE_CUST_ID_KEY) : savedInstanceState.getInt(BUNDLE_CUST_ID_KEY);
            mCustCount = bundle.getInt(BUNDLE_CUST_COUNT);
            mIsStartedFromOutletMenu = bundle.getBoolean(BUNDLE_STARTED_FROM_OUTLET_MENU);
            // Same condition that getFiltersList uses to add the customer filter: an outlet-menu
            // launch with more than one customer.
            mShowCommonMenuToolbar = mIsStartedFromOutletMenu && mCustCount > 1;
        } else {
            mCustCount = 1;
            mIsStartedFromOutletMenu = false;
            mShowCommonMenuToolbar = false;
        }
        Logger.log(Event.DebtsMLList, Activity.Create);

    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.DebtsMLList, Activity.Open);
    }

    @Override
    public boolean onBackPress() {
        // Logs the back event when the check rule is finished or the screen was not opened from a
        // visit.
        if (isCheckRuleFinish() || !mStartedFromVisit) {
            Logger.log(Event.DebtsMLList, Activity.Back);
        }
        // Closes the debts timing entry, keyed by the visit's outlet card id, when the screen was
        // opened for outlet timing.
        if (mIsFromOutletTiming) {
            TimingsController.setEndDateTimeForActivity(String.valueOf(getBizModel().getVisit().getOlCardId()),TimingsActivities.DEBTS.getActivityCode());
        }
        return super.onBackPress();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout baseLayout, Bundle savedInstanceState) {
        // Inflated without a parent and added to baseLayout at the end of this method.
        View layout = inflater.inflate(R.layout.frg_debts_ml_list, null);
        mNameLabel = layout.findViewById(R.id.frg_debts_ml_debt_name_label);
        mNameValue = layout.findViewById(R.id.frg_debts_ml_debt_name_value);
        mAddressLabel = layout.findViewById(R.id.frg_debts_ml_debt_address_label);
        mAddressValue = layout.findViewById(R.id.frg_debts_ml_debt_address_value);
        mDebtLabel = layout.findViewById(R.id.frg_debts_ml_debt_label);
        mDebtValue = layout.findViewById(R.id.frg_debts_ml_debt_value);
        mDebtOverdueLabel = layout.findViewById(R.id.frg_debts_ml_debt_overdue_label);
        mDebtOverdueValue = layout.findViewById(R.id.frg_debts_ml_debt_overdue_value);
        mLastPayDate = layout.findViewById(R.id.frg_debts_ml_debt_last_pay_date);
        mDebtOverdueDelayValue = layout.findViewById(R.id.frg_debts_ml_debt_overdue_delay_value);
        // With debts grouped by parent company, the delay, limit and average views stay null.
        // reInitHeaderViewsData checks the same preference and hides those areas instead of
        // writing to them.
        if (!mDebtsByParentCompany) {
            mDebtDelayValue = layout.findViewById(R.id.frg_debts_ml_debt_delay_value);
            mDebtLimitLabel = layout.findViewById(R.id.frg_debts_ml_debt_limit_label);
            mDebtLimitValue = layout.findViewById(R.id.frg_debts_ml_debt_limit_value);
            mDebtLimitDelay = layout.findViewById(R.id.frg_debts_ml_debt_limit_delay_value);
            mDebtAverageAmount = layout.findViewById(R.id.frg_debts_ml_debt_average_amount_value);
        }
        mDebtsTypeLabel = layout.findViewById(R.id.frg_debts_expandable_description);
        mListView = layout.findViewById(R.id.frg_debts_ml_listview);
        mExtraDataArea = layout.findViewById(R.id.frg_debts_ml_extra_list_info_area);
        mExtraDataButton = layout.findViewById(R.id.frt_debts_expandable_extra_data_expandable_button);
        boolean has600dp = getActivity().getResources().getBoolean(R.bool.config_has_600dp);
        // The extra data area can start visible only on configurations with the 600dp flag. On
        // first creation it is then shown, and after recreation the saved flag decides. On a
        // device without the flag it always starts hidden, whatever was saved.
        boolean extraDataVisible = has600dp && (savedInstanceState == null || savedInstanceState.getBoolean(BUNDLE_IS_EXTRA_DATA_VISIBLE));
        mExtraDataArea.setVisibility(extraDataVisible ? View.VISIBLE : View.GONE);
        mExtraDataButton.setImageResource(extraDataVisible ? R.drawable._chevron_up : R.drawable._chevron_down);
        // The area's visibility is the only record of its state; onSaveInstanceState reads it back
        // from the view.
        mExtraDataButton.setOnClickListener(v -> {
            if (mExtraDataArea.getVisibility() == View.GONE) {
                mExtraDataButton.setImageResource(R.drawable._chevron_up);
                mExtraDataArea.setVisibility(View.VISIBLE);
            } else {
                mExtraDataButton.setImageResource(R.drawable._chevron_down);
                mExtraDataArea.setVisibility(View.GONE);
            }
        });

        // Hides the title, subtitle, multiselect and pay sections of the layout, which this screen
        // does not use.
        layout.findViewById(R.id.frg_debts_extra_title).setVisibility(View.GONE);
        layout.findViewById(R.id.frg_debts_parent_comp_subtitle_layout).setVisibility(View.GONE);
        layout.findViewById(R.id.frg_debts_multiselect).setVisibility(View.GONE);
        layout.findViewById(R.id.frg_debts_pay).setVisibility(View.GONE);

        baseLayout.addView(layout);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The support action bar is hidden, and the title view built below goes into the
        // fragment's own toolbar instead.
        getToolbarActivity().getSupportActionBar().hide();
        getToolbarActivity().hideInetAvailabilityView();
        // mTitle must exist before getDocumentPrefTitleView, which styles it. That call may also
        // set mPCompId to the outlet's first company, which the saved company id read next then
        // overrides.
        mTitle = new TextView(getToolbarActivity());
        mFragmentToolbar.addView(getDocumentPrefTitleView());
        if (savedInstanceState != null) {
            mPCompId = savedInstanceState.getString(BUNDLE_COMPANY_ID_KEY);
        }

        // In a visit activity the visit supplies the outlet, and also the customer unless a saved
        // customer id exists.
        if (mStartedAsVisitActivity) {
            mOutletId = getBizModel().getVisit().getOutletId();
            mCustId = savedInstanceState == null ? getBizModel().getVisit().getCustId() : savedInstanceState.getInt(BUNDLE_CUST_ID_KEY);
        }
        // Without a company from the arguments, the saved state or the title view, the outlet's
        // own parent company is used.
        if (TextUtils.isEmpty(mPCompId)) {
            mPCompId = DbDebts.getOutletParentCompany(mOutletId);
        }
        reInitHeaderViewsData();
        // The last argument is true only on first creation; on recreation restoreState below
        // brings back the adapter's own state.
        mDebtMLAdapter = new DebtMLListAdapter(getActivity(), mListView, mOutletId, mPCompId, mCustId, savedInstanceState == null);
        mDebtMLAdapter.setSelectionListener(this);
        mListView.setAdapter(mDebtMLAdapter);

        if (savedInstanceState != null) {
            // mIsAllSelected is restored before the action mode starts, so onCreateActionMode can
            // pick the matching select-all title and icon.
            mIsAllSelected = savedInstanceState.getBoolean(BUNDLE_IS_ALL_SELECTED);
            if (savedInstanceState.getBoolean(BUNDLE_IS_MULTISELECT_ENABLED)) {
                startActionMode();
            }
            mDebtMLAdapter.restoreState(savedInstanceState);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK for REQUEST_CODE refreshes the list; every other result goes to the
        // base class.
        if (resultCode == android.app.Activity.RESULT_OK && requestCode == REQUEST_CODE) {
            mDebtMLAdapter.refreshState();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        super.onCreateToolbarMenu(menu, inflater);
        menu.removeItem(R.id.menu_search);
        menu.removeItem(R.id.menu_sort);
        if (Preferences.getObj().B_MARS_MODE.get()) {
            menu.removeItem(R.id.ab_activity_save);
            menu.removeItem(R.id.ab_activity_save_as_draft);
        }
        if (mDebtMLAdapter != null && mDebtMLAdapter.getCount() > 0 && mIsSaleWoksModule) {
            MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ab_menu_multiselect, Menu.NONE, R.string.ab_label_multi_select).setIcon(R.drawable._ic_ab_multiselect), MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        }
        if (getToolbarActivity() != null) {
            // Inside a visit the right drawer is locked closed. Otherwise the host is cast to
            // DebtsListActivity, so outside a visit this fragment needs that activity as its host.
            if (mStartedAsVisitActivity) {
                getToolbarActivity().getDrawerLayout().setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
            } else {
                ((DebtsListActivity) getToolbarActivity()).lockFiltersPanel();
            }
        }
        // The comment item is kept only when the screen belongs to a visit flow.
        if (!mStartedAsVisitActivity && !mStartedFromVisit) {
            menu.removeItem(R.id.ab_activity_comment);
        }

    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            // Starts multi-select. Inside the action mode the same id is reused for the select-all
            // item, which onActionItemClicked handles instead.
            case R.id.ab_menu_multiselect:
                startActionMode();
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The adapter writes its state first. The keys below are read back in onCreate (customer),
        // onCreateView (extra data) and onActivityCreated (the rest).
        mDebtMLAdapter.saveState(outState);
        outState.putBoolean(BUNDLE_IS_MULTISELECT_ENABLED, mActionMode != null);
        outState.putBoolean(BUNDLE_IS_ALL_SELECTED, mIsAllSelected);
        outState.putBoolean(BUNDLE_IS_EXTRA_DATA_VISIBLE, mExtraDataArea.getVisibility() != View.GONE);
        outState.putInt(BUNDLE_CUST_ID_KEY, mCustId);
        outState.putString(BUNDLE_COMPANY_ID_KEY, mPCompId);
        outState.putBoolean(BUNDLE_STARTED_FROM_OUTLET_FOR_TIMING, mIsFromOutletTiming);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFilterSelected(Filter selectedFilter) {
        super.onFilterSelected(selectedFilter);
        switch (selectedFilter.getFilterId()) {
            case FILTER_SYNC_POINT_ID:
                // A selected filter gives the chosen customer's id. A deselected one falls back to
                // the first entry of the filter list, the same entry getFiltersList makes the
                // default.
                mCustId = selectedFilter.isSelected() ? ((ListItemValueModel) selectedFilter.getFilterValue()).filterIntId
                        : ((ListAdapter) getFilter(FILTER_SYNC_POINT_ID).getFilterExtraData()).getItem(0).filterIntId;
                // The list is about to change, so the all-selected count must be measured again on
                // the next select-all.
                mMaxAvailable = -1;
                reInitHeaderViewsData();
                mDebtMLAdapter.setCustId(mCustId);
                break;
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // A reset goes back to the first customer entry, matching the default value set when the
        // filter was built.
        mCustId = ((ListAdapter) getFilter(FILTER_SYNC_POINT_ID).getFilterExtraData()).getItem(0).filterIntId;
        mMaxAvailable = -1;
        reInitHeaderViewsData();
        mDebtMLAdapter.setCustId(mCustId);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();
        // Adds the customer filter only when none exist yet, and only for an outlet-menu launch
        // with more than one customer.
        if (!hasFilters() && mIsStartedFromOutletMenu && mCustCount > 1) {
            ListAdapter adapterForFilter = new ListAdapter<>(getActivity(), DbCustomers.getCustomerList());
            adapterForFilter.setSelection(0);
            Filter customerFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SYNC_POINT_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_debt_customer))
                    .setFilterExtraData(adapterForFilter).build();
            // Making the first customer the default keeps a reset in step with onFiltersReset.
            customerFilter.changeDefaultValue(adapterForFilter.getItem(0));
            list.put(FILTER_SYNC_POINT_ID, customerFilter);
        }
        return list;
    }

    @Override
    public void onAttach(Context context) {
        // Registers before super.onAttach through getActivity(); onDetach unregisters the same
        // receiver before its own super call.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mMessageReceiver,
                new IntentFilter(DEBTS_ML_FRAGMENT_TAG));
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDetach();
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The select-all item's title and icon follow mIsAllSelected, so an action mode restored
        // with everything selected offers unselect all.
        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ab_menu_multiselect, Menu.NONE, mIsAllSelected
                            ? R.string.ab_label_unselect_all : R.string.ab_label_select_all)
                        .setIcon(mIsAllSelected ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all)
                , MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        MenuItemCompat.setShowAsAction(menu.add(Menu.NONE, R.id.ab_menu_pay_debts, Menu.NONE, R.string.label_order_details_context_pay)
                        .setIcon(R.drawable._ic_ab_pay),
                MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        // The list allows multiple checked rows only while the action mode lives;
        // onDestroyActionMode sets it back to single choice.
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Puts the adapter in multiselect mode and clears any selection each time the action mode
        // is prepared.
        mDebtMLAdapter.setMultiselectMode(true);
        mDebtMLAdapter.selectDeselectAll(false);
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ab_menu_multiselect:
                // Select-all is allowed only while the adapter is not over its maximum count.
                // Otherwise a long snackbar shows the selection error string, formatted with 500,
                // in the brand color.
                if (!mDebtMLAdapter.hasMoreThanMaxCount()) {
                    mIsAllSelected = !mIsAllSelected;
                    mDebtMLAdapter.selectDeselectAll(mIsAllSelected);
                    // mMaxAvailable is captured at the first select-all for the current list, as the
                    // selection count right after everything was selected. onItemSelected compares
                    // against it to tell "all selected". For example, 12 selectable rows give 12,
                    // so picking all 12 by hand also flips the button to "unselect all". Until
                    // then it stays -1, which no count equals.
                    if (mMaxAvailable == -1) {
                        mMaxAvailable = mDebtMLAdapter.getSelectionCount();
                    }
                    item.setIcon(mIsAllSelected ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
                    item.setTitle(mIsAllSelected ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
                    // Calls onItemSelected directly so the title and count update at once: the
                    // measured full count after selecting all, or 0 after clearing.
                    onItemSelected(mIsAllSelected ? mMaxAvailable : 0, mDebtMLAdapter.sumDebt());
                } else {
                    Snackbar snackbar = Snackbar.make(getView(), String.format(getString(R.string.label_distribution_select_error), 500), Snackbar.LENGTH_LONG);
                    TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
                    textView.setTextColor(getResources().getColor(R.color._color_brand));
                    snackbar.show();
                }
                break;
            case R.id.ab_menu_pay_debts:
                // Hands the current selection to the adapter for payment.
                mDebtMLAdapter.payDebts();
                break;
        }
        // Returns false for every item, including the two handled above.
        return false;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Leaves multiselect and clears the all-selected flag, but keeps mMaxAvailable for the
        // current list.
        mDebtMLAdapter.setMultiselectMode(false);
        mActionMode = null;
        mIsAllSelected = false;
        mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onItemSelected(int selectedCount, double sum) {
        if (mActionMode != null) {
            // Locale.US keeps a point as decimal separator. For example, 3 rows summing 1234.5
            // show the count 3 and the sum 1234.50, next to the adapter's currency label.
            mActionMode.setTitle(String.format(Locale.US, "%s %d  %s, %s: %.2f",
                    getString(R.string.ab_label_selected), selectedCount,
                    getString(R.string.calc_info_sum), mDebtMLAdapter.getCurrencyLabel(), sum));
            // "All selected" means the count equals the measured full count. For example, with
            // mMaxAvailable at 12, picking the twelfth row by hand switches the button to unselect
            // all, and dropping one switches it back.
            mIsAllSelected = selectedCount == mMaxAvailable;
            MenuItem item = mActionMode.getMenu().findItem(R.id.ab_menu_multiselect);
            item.setIcon(mIsAllSelected ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
            item.setTitle(mIsAllSelected ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        }
    }

    /**
     * Fills the header from the first row of the debt info query for the current outlet, company
     * and customer. Without a row, every header view keeps its previous text. Columns read: 0
     * name, 1 address, 2 debt, 3 last payment date, 4 details, 5 delay, 6 limit, 7 limit delay, 8
     * average as a double, 10 overdue and 11 overdue delay.
     */
    private void reInitHeaderViewsData() {
        try (@SuppressLint("Recycle")
             Cursor debtFullInfoCursor = MainDbProvider.query(DbDebts.getDebtFullInfo(mOutletId, mPCompId, mCustId))) {
            if (debtFullInfoCursor != null && debtFullInfoCursor.moveToFirst()) {
                String currencyName = DbCountryInfo.getCurrencyName();
                String debtDetails = debtFullInfoCursor.getString(4);
                // Without details the label stands alone and collapses to 1 line. With details
                // they go on a new line below it, and 2 lines stay visible.
                mDebtsTypeLabel.setText(debtDetails == null ? getString(R.string.label_debt_full_info_debt_details) : String.format("%s%n%s", getString(R.string.label_debt_full_info_debt_details), debtDetails));
                mDebtsTypeLabel.setMaxCollapsedLines(debtDetails == null ? 1 : 2);
                int nameLabelId = Preferences.getObj().B_OUTLET_NAME_SHOW.get() ? R.string.label_debt_full_info_actual_name
                        : R.string.label_debt_full_info_legal_name;
                mNameLabel.setText(nameLabelId);
                mNameValue.setText(debtFullInfoCursor.getString(0));
                mNameValue.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                int addressLabelId = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get() ? R.string.label_debt_full_info_actual_address
                        : R.string.label_debt_full_info_legal_address;
                mAddressLabel.setText(addressLabelId);
                mAddressValue.setText(debtFullInfoCursor.getString(1));
                mAddressValue.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
                mDebtLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt), currencyName));
                mDebtValue.setText(debtFullInfoCursor.getString(2));
                mLastPayDate.setText(debtFullInfoCursor.getString(3));
                mDebtOverdueLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt_overdue), currencyName));
                mDebtOverdueValue.setText(debtFullInfoCursor.getString(10));
                mDebtOverdueDelayValue.setText(debtFullInfoCursor.getString(11));

                // The parent-company branch looks views up through getView, so this method must
                // run after the fragment view exists, as it does in onActivityCreated and later.
                if (!Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get()) {
                    mDebtDelayValue.setText(debtFullInfoCursor.getString(5));
                    mDebtLimitLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt_limit), currencyName));
                    mDebtLimitValue.setText(debtFullInfoCursor.getString(6));
                    mDebtLimitDelay.setText(debtFullInfoCursor.getString(7));
                    mDebtAverageAmount.setText(String.valueOf(debtFullInfoCursor.getDouble(8)));
                } else {
                    View frgView = getView();
                    frgView.findViewById(R.id.frg_debts_ml_debt_delay_area).setVisibility(View.GONE);
                    frgView.findViewById(R.id.frg_debts_ml_debt_overdue).setVisibility(View.GONE);
                    frgView.findViewById(R.id.frg_debts_ml_debt_overdue_delay_area).setVisibility(View.GONE);
                    frgView.findViewById(R.id.frg_debts_ml_debt_limit_area).setVisibility(View.GONE);
                    frgView.findViewById(R.id.frg_debts_ml_debt_limit_delay_area).setVisibility(View.GONE);
                    frgView.findViewById(R.id.frg_debts_ml_debt_average_amount_area).setVisibility(View.GONE);
                }
            }
        }
    }

    private View getDocumentPrefTitleView() {
        // The company count is queried only when the preference is on; otherwise 1, which alone
        // rules out the subtitle below.
        int outletPCompQuantity = mShowCurrentDebtForOutletAndPcomp ? DbDebts.getPcompQuantity(mOutletId) : 1;
        LinearLayout layout = new LinearLayout(getToolbarActivity());
        layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.setOrientation(LinearLayout.VERTICAL);
        mTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mTitle.setTextAppearance(getActivity(), R.style._TextAppearance_Toolbar_Title);
        mTitle.setTextColor(getResources().getColor(android.R.color.white));
        mTitle.setSingleLine(true);
        mTitle.setEllipsize(TextUtils.TruncateAt.END);
        mTitle.setText(mDebtsByParentCompany ? R.string.label_debts_pcomp_debts_title : R.string.label_debts_outlet_debts_title);
        layout.addView(mTitle);
        // The clickable company subtitle appears only when debts go by parent company, the
        // current-debt preference is on, the outlet has more than one company, and the screen was
        // opened from the outlet menu or a visit.
        if (mDebtsByParentCompany && mShowCurrentDebtForOutletAndPcomp && outletPCompQuantity > 1 && (mIsStartedFromOutletMenu || mStartedFromVisit)) {
            mPCompsStr = getActivity().getResources().getString(R.string.label_outlet_debts_parent_company_subtitle);
            mSubTitle = new TextView(getToolbarActivity());
            mSubTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            mSubTitle.setTextAppearance(getActivity(), R.style.TextAppearance_Widget_AppCompat_Toolbar_Subtitle);
            mSubTitle.setTextColor(getResources().getColor(android.R.color.white));
            mSubTitle.setSingleLine(true);
            mSubTitle.setEllipsize(TextUtils.TruncateAt.END);
            mSubTitle.setPadding(0, 5, 0, 5);
            mSubTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable._ic_ab_arrow_drop_down, 0);
            mSubTitle.setGravity(19);
            mTitle.setOnClickListener(mPCompChooserClickListener);
            mSubTitle.setOnClickListener(mPCompChooserClickListener);
            refreshSubTitle(outletPCompQuantity);
            layout.addView(mSubTitle);
            // Starts on the outlet's first company. onActivityCreated may then replace it with a
            // saved company id.
            mPCompId = DbDebts.getFirstPcomp(mOutletId);
        }

        return layout;
    }

    /**
     * Does nothing when no subtitle was built; otherwise shows the subtitle text with the count in
     * brackets.
     */
    private void refreshSubTitle(int count) {
        if (mSubTitle != null)
            mSubTitle.setText(String.format("%s (%d)", mPCompsStr, count));
    }

    /**
     * At most one action mode is started; a second call while it is active does nothing. Its title
     * starts with a count of 0.
     */
    private void startActionMode() {
        if (mActionMode == null) {
            mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(this);
            mActionMode.setTitle(String.format("%s %d", getString(R.string.ab_label_selected), 0));
        }
    }
}
