/*
 * Shows an outlet's debts in one of two modes, chosen in onCreate from how many customers of the
 * outlet have debts. With fewer than two, it shows one customer's debt header (filled by
 * reInitHeaderViewsData) above a DebtsListAdapter list where debts can be multi-selected and paid.
 * With more, it shows a plain list of customers, each opening DebtActivity, which starts this
 * fragment again for one customer. The lifecycle order matters: onCreate resolves the outlet,
 * customer and parent company, onCreateView builds the views, and onActivityCreated lets
 * initDebtsTitle pick a parent company before the header and adapter read it. mPCompId,
 * mMaxAvailable and mIsAllSelected are shared by the selection toolbar, the parent-company dialog
 * callback and saved state.
 */
package com.solroren.sw.general.outlets;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.debts.DebtsModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.db.units.DbCountryInfo;
import com.solroren.sw.SWE.directory.debts.ParentCompaniesChoiceFragmentDialog;
import com.solroren.sw.SWE.directory.debts.db.DbDebts;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.general.outlets_task.details.ExpandableTextView;

import java.util.ArrayList;
import java.util.Locale;

public class DebtsFragment extends BaseOutletInfoFragment implements DebtsListAdapter.ISelectionListener {

    public static final String BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY = "BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY";
    public static final String BUNDLE_CUST_ID_KEY = "BUNDLE_CUST_ID_KEY";
    public static final String BUNDLE_CUST_NAME_KEY = "BUNDLE_CUST_NAME_KEY";
    public static final String BUNDLE_COMPANY_ID_KEY = "BUNDLE_COMPANY_ID_KEY";
    public static final String BUNDLE_EXPANDED_ITEMS_KEY = "BUNDLE_EXPANDED_ITEMS_KEY";
    public static final String BUNDLE_IN_SEPARATE_FORM_KEY = "BUNDLE_IN_SEPARATE_FORM_KEY";
    public static final String BUNDLE_MAX_AVAILABLE_KEY = "BUNDLE_MAX_AVAILABLE_KEY";
    private static final String BUNDLE_IS_MULTISELECT_ENABLED = "BUNDLE_IS_MULTISELECT_ENABLED";
    private static final String BUNDLE_IS_ALL_SELECTED = "BUNDLE_IS_ALL_SELECTED";
    private static final String BUNDLE_IS_EXTRA_DATA_VISIBLE = "BUNDLE_IS_EXTRA_DATA_VISIBLE";

    public static final int REQUEST_CODE = 3855;

    public static final String DEBTS_ML_FRAGMENT_TAG = "DebtsMLListFragment.Fragment_Tag";

    private boolean mShowDebtsForOneCustomer;
    private int mCustId;
    private long mOutletId;
    private String mCustName;
    private String mPCompId;
    private DebtsByCustomerListAdapter mDebtsByCustomerListAdapter;
    private ImageView mMultiselectButton;
    private ImageView mPayButton;
    private TextView mExtraTitleTextView;
    private TextView mParentCompanySubtitleTextView;

    /**
     * -1 until the number of selectable debts is known
     */
    private int mMaxAvailable = -1;
    private boolean mInSeparateForm = false;
    private boolean mIsAllSelected;

    private boolean mShowCurrentDebtForOutletAndPcomp = Preferences.getObj().B_SHOW_CURRENT_DEBT_FOR_OUTLET_AND_PCOMP.get();
    private boolean mDebtsByParentCompany = Preferences.getObj().B_DEBTS_BY_PARENT_COMPANY.get();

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

    private ListViewEmpty mListView = null;
    private DebtsListAdapter mDebtsListAdapter = null;

    /**
     * Runs when the parent-company dialog closes, and only acts if a different company was picked.
     * It resets mMaxAvailable to -1 so the selectable count is measured again, reloads the header,
     * builds a new adapter, and returns to single choice with nothing selected. The multiselect
     * button gets startSelectMode back, because startSelectMode had replaced its listener with the
     * select-all toggle. The pay button is disabled and tinted transparent.
     */
    private ParentCompaniesChoiceFragmentDialog.DismissCallback
            mParentCompaniesChoiceCallback = new ParentCompaniesChoiceFragmentDialog.DismissCallback() {
        @Override
        public void onDialogDismiss(String newPCompId) {
            if (!TextUtils.equals(mPCompId, newPCompId)) {
                mPCompId = newPCompId;
                mMaxAvailable = -1;
                reInitHeaderViewsData();
                mDebtsListAdapter = new DebtsListAdapter(DebtsFragment.this,
                        mListView, mOutletId, mPCompId, mCustId, true);
                mDebtsListAdapter.setSelectionListener(DebtsFragment.this);
                mListView.setAdapter(mDebtsListAdapter);
                mDebtsListAdapter.setMultiselectMode(false);
                mIsAllSelected = false;
                mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
                mMultiselectButton.setOnClickListener(view -> startSelectMode());
                mPayButton.setEnabled(false);
                mPayButton.setColorFilter(getContext().getResources().getColor(R.color.transparent));
            }
        }
    };

    /**
     * Opens the parent-company chooser for this outlet with the current company preselected, and
     * routes its result to mParentCompaniesChoiceCallback.
     */
    private View.OnClickListener mPCompChooserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ParentCompaniesChoiceFragmentDialog dialog = new ParentCompaniesChoiceFragmentDialog();
            Bundle args = new Bundle();
            args.putLong("BUNDLE_OUTLET_ID_KEY", mOutletId);
            args.putString("BUNDLE_PCOMP_ID_KEY", mPCompId);
            dialog.setArguments(args);
            dialog.setDismissCallback(mParentCompaniesChoiceCallback);
            dialog.show(getToolbarActivity().getSupportFragmentManager(), "PCompDialog");
        }
    };

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Debts.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mShowCommonMenuToolbar = false;
        mShowNavigationBack = true;

        // On first creation the activity intent's extras are read first; DebtActivity is started
        // with these keys when a row of the customer list is tapped.
        if (savedInstanceState == null) {
            Bundle args = getActivity().getIntent().getExtras();
            if (args != null) {
                mShowDebtsForOneCustomer = args.getBoolean(BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY, false);
                mCustId = args.getInt(BUNDLE_CUST_ID_KEY, -1);
                mOutletId = args.getLong("BUNDLE_OUTLET_ID");
                mCustName = args.getString(BUNDLE_CUST_NAME_KEY);
            }
            // Without the one-customer flag, the mode is decided by counting customers with debts:
            // 0 or 1 gives the single-customer layout, 2 or more gives the customer list. For
            // example, a count of 3 sets mShowDebtsForOneCustomer to false. With exactly one, its
            // id and name are read from cursor columns 0 and 1.
            if (!mShowDebtsForOneCustomer) {
                mOutletId = getArguments().getLong("BUNDLE_OUTLET_ID");
                mInSeparateForm = getArguments().getBoolean(BUNDLE_IN_SEPARATE_FORM_KEY, false);
                Cursor custCursor = MainDbProvider.query(DbDebts.getCustListWithDebts(mOutletId));
                int custCount = custCursor.getCount();
                mShowDebtsForOneCustomer = custCount < 2;
                if (custCount == 1) {
                    custCursor.moveToFirst();
                    mCustId = custCursor.getInt(0);
                    mCustName = custCursor.getString(1);
                }
                custCursor.close();
            } else {
                mInSeparateForm = true;
            }
        } else {
            mOutletId = savedInstanceState.getLong("BUNDLE_OUTLET_ID");
            mCustId = savedInstanceState.getInt(BUNDLE_CUST_ID_KEY);
            mCustName = savedInstanceState.getString(BUNDLE_CUST_NAME_KEY);
            mPCompId = savedInstanceState.getString(BUNDLE_COMPANY_ID_KEY);
            mShowDebtsForOneCustomer = savedInstanceState.getBoolean(BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY);
            mInSeparateForm = savedInstanceState.getBoolean(BUNDLE_IN_SEPARATE_FORM_KEY);
            mMaxAvailable = savedInstanceState.getInt(BUNDLE_MAX_AVAILABLE_KEY);
        }

        // An empty or missing company id falls back to the outlet's parent company; initDebtsTitle
        // may still replace it later.
        if (TextUtils.isEmpty(mPCompId))
            mPCompId = DbDebts.getOutletParentCompany(mOutletId);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout frg_container, Bundle savedInstanceState) {
        // The toolbar is shown only when the fragment is its own screen.
        mFragmentToolbar.setVisibility(mInSeparateForm ? View.VISIBLE : View.GONE);
        View contentView;
        if (mShowDebtsForOneCustomer) {
            mFragmentToolbar.setTitle(getActivity().getString(R.string.label_outlet_menu_debts));
            contentView = inflater.inflate(R.layout.frg_debts_ml_list, null);

            mNameLabel = contentView.findViewById(R.id.frg_debts_ml_debt_name_label);
            mNameValue = contentView.findViewById(R.id.frg_debts_ml_debt_name_value);
            mAddressLabel = contentView.findViewById(R.id.frg_debts_ml_debt_address_label);
            mAddressValue = contentView.findViewById(R.id.frg_debts_ml_debt_address_value);
            mDebtLabel = contentView.findViewById(R.id.frg_debts_ml_debt_label);
            mDebtValue = contentView.findViewById(R.id.frg_debts_ml_debt_value);
            mDebtOverdueLabel = contentView.findViewById(R.id.frg_debts_ml_debt_overdue_label);
            mDebtOverdueValue = contentView.findViewById(R.id.frg_debts_ml_debt_overdue_value);
            mLastPayDate = contentView.findViewById(R.id.frg_debts_ml_debt_last_pay_date);
            mDebtOverdueDelayValue = contentView.findViewById(R.id.frg_debts_ml_debt_overdue_delay_value);

            // These views are bound only when debts are not grouped by parent company, so they
            // stay null otherwise; reInitHeaderViewsData checks the same flag before using them.
            if (!mDebtsByParentCompany) {
                mDebtDelayValue = contentView.findViewById(R.id.frg_debts_ml_debt_delay_value);
                mDebtLimitLabel = contentView.findViewById(R.id.frg_debts_ml_debt_limit_label);
                mDebtLimitValue = contentView.findViewById(R.id.frg_debts_ml_debt_limit_value);
                mDebtLimitDelay = contentView.findViewById(R.id.frg_debts_ml_debt_limit_delay_value);
                mDebtAverageAmount = contentView.findViewById(R.id.frg_debts_ml_debt_average_amount_value);
            }

            mDebtsTypeLabel = contentView.findViewById(R.id.frg_debts_expandable_description);
            mListView = contentView.findViewById(R.id.frg_debts_ml_listview);

            mExtraDataArea = contentView.findViewById(R.id.frg_debts_ml_extra_list_info_area);
            mExtraDataButton = contentView.findViewById(R.id.frt_debts_expandable_extra_data_expandable_button);
            // The extra-data area starts expanded only on layouts with the 600dp flag, and after a
            // restore only if it was visible when saved.
            boolean isExpanded = getActivity().getResources().getBoolean(R.bool.config_has_600dp)
                    && (savedInstanceState == null || savedInstanceState.getBoolean(BUNDLE_IS_EXTRA_DATA_VISIBLE));
            mExtraDataArea.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
            mExtraDataButton.setImageResource(isExpanded ? R.drawable._chevron_up : R.drawable._chevron_down);
            mExtraDataButton.setOnClickListener(arg0 -> {
                if (mExtraDataArea.getVisibility() == View.GONE) {
                    mExtraDataButton.setImageResource(R.drawable._chevron_up);
                    mExtraDataArea.setVisibility(View.VISIBLE);
                } else {
                    mExtraDataButton.setImageResource(R.drawable._chevron_down);
                    mExtraDataArea.setVisibility(View.GONE);
                }
            });

            mMultiselectButton = contentView.findViewById(R.id.frg_debts_multiselect);
            mPayButton = contentView.findViewById(R.id.frg_debts_pay);
            mMultiselectButton.setOnClickListener(v -> startSelectMode());
            mPayButton.setOnClickListener(v -> mDebtsListAdapter.payDebts());
            // Pay stays disabled until refreshGrayToolbar sees at least one selected debt.
            mPayButton.setEnabled(false);

            mExtraTitleTextView = contentView.findViewById(R.id.frg_debts_extra_title);
            mParentCompanySubtitleTextView = contentView.findViewById(R.id.frg_debts_parent_comp_subtitle);
        } else {
            ListView listView;
            contentView = listView = new ListView(getActivity());

            // List mode: the expanded rows saved by onSaveInstanceState are handed back to the
            // adapter.
            ArrayList<Integer> expandedItems = savedInstanceState == null
                    ? new ArrayList<>()
                    : savedInstanceState.getIntegerArrayList(BUNDLE_EXPANDED_ITEMS_KEY);

            mDebtsByCustomerListAdapter = new DebtsByCustomerListAdapter(getActivity(),
                    DbDebts.getDebtFullInfo(mOutletId, mPCompId),
                    mDebtsByParentCompany,
                    expandedItems);
            listView.setAdapter(mDebtsByCustomerListAdapter);
            // A tap opens DebtActivity for that row's customer with the one-customer flag set.
            // That instance takes the intent branch of onCreate and shows as a separate form.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                Logger.log(Event.OrderFormOLInfoDebts, Activity.Click);
                DebtsModel model = mDebtsByCustomerListAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), DebtActivity.class);
                intent.putExtra(BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY, true);
                intent.putExtra(BUNDLE_CUST_ID_KEY, model.cust_Id);
                intent.putExtra(BUNDLE_CUST_NAME_KEY, model.cust_Name);
                intent.putExtra("BUNDLE_OUTLET_ID", mOutletId);
                startActivity(intent);
            });
        }

        frg_container.addView(contentView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mShowDebtsForOneCustomer) {
            // On first creation initDebtsTitle may replace mPCompId with the outlet's first parent
            // company. It must therefore run before the header and the adapter read mPCompId.
            String restoredPCompId = mPCompId;
            initDebtsTitle();
            // After a restore the saved company wins over the one initDebtsTitle chose.
            if (savedInstanceState != null)
                mPCompId = restoredPCompId;
            reInitHeaderViewsData();
            // The last argument is true only on first creation.
            mDebtsListAdapter = new DebtsListAdapter(this, mListView, mOutletId, mPCompId, mCustId, savedInstanceState == null);
            setDebtMultiSelectVisibility();
            mDebtsListAdapter.setSelectionListener(this);
            mListView.setAdapter(mDebtsListAdapter);

            // startSelectMode calls selectDeselectAll(false), so restoreState runs after it and
            // the saved adapter state is applied last.
            if (savedInstanceState != null) {
                mIsAllSelected = savedInstanceState.getBoolean(BUNDLE_IS_ALL_SELECTED);
                if (savedInstanceState.getBoolean(BUNDLE_IS_MULTISELECT_ENABLED, false)) {
                    startSelectMode();
                }
                mDebtsListAdapter.restoreState(savedInstanceState);
            }
        }
    }

    /**
     * Saves every field onCreate restores. Adapter state and the multiselect flag exist only in
     * single-customer mode, and expanded rows only in list mode. The extra-data flag is false when
     * that area was never built.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putLong("BUNDLE_OUTLET_ID", mOutletId);
        outState.putInt(BUNDLE_CUST_ID_KEY, mCustId);
        outState.putInt(BUNDLE_MAX_AVAILABLE_KEY, mMaxAvailable);
        outState.putString(BUNDLE_CUST_NAME_KEY, mCustName);
        outState.putString(BUNDLE_COMPANY_ID_KEY, mPCompId);
        outState.putBoolean(BUNDLE_SHOW_DEBTS_FOR_ONE_CUSTOMER_KEY, mShowDebtsForOneCustomer);
        outState.putBoolean(BUNDLE_IN_SEPARATE_FORM_KEY, mInSeparateForm);
        if (mDebtsListAdapter != null) {
            mDebtsListAdapter.saveState(outState);
            outState.putBoolean(BUNDLE_IS_MULTISELECT_ENABLED, mDebtsListAdapter.getMultiselectMode());
        }

        if (mDebtsByCustomerListAdapter != null)
            outState.putIntegerArrayList(BUNDLE_EXPANDED_ITEMS_KEY, mDebtsByCustomerListAdapter.getExpandedItems());

        outState.putBoolean(BUNDLE_IS_ALL_SELECTED, mIsAllSelected);
        outState.putBoolean(BUNDLE_IS_EXTRA_DATA_VISIBLE,
                mExtraDataArea != null && mExtraDataArea.getVisibility() != View.GONE);
        super.onSaveInstanceState(outState);
    }

    /**
     * The receiver is registered on attach and removed in onDetach, so broadcasts with the
     * DEBTS_ML_FRAGMENT_TAG action refresh the list only while the fragment is attached.
     */
    @Override
    public void onAttach(Context context) {
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(mMessageReceiver, new IntentFilter(DEBTS_ML_FRAGMENT_TAG));
        super.onAttach(context);
    }

    /**
     * Refreshes only when the fragment is added and a debts adapter exists; in customer-list mode
     * the adapter is null and broadcasts are ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isAdded() && getActivity() != null
                    && mDebtsListAdapter != null)
                mDebtsListAdapter.refreshState();
        }
    };

    @Override
    public void onDetach() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mMessageReceiver);
        super.onDetach();
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.label_outlet_menu_debts;
    }

    /**
     * Enters multiselect with nothing selected and shows a zero count and sum, which also disables
     * pay. The multiselect button then becomes a select-all / unselect-all toggle.
     */
    private void startSelectMode() {
        mMultiselectButton.setOnClickListener(view -> {
            // When the adapter reports more debts than DebtsListAdapter.MAX_MULTI_SELECT_COUNT,
            // the toggle shows a snackbar quoting that limit and changes nothing.
            if (!mDebtsListAdapter.hasMoreThanMaxCount()) {
                mIsAllSelected = !mIsAllSelected;
                mDebtsListAdapter.setMultiselectMode(mIsAllSelected);
                mListView.setChoiceMode(mIsAllSelected ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_SINGLE);
                mDebtsListAdapter.selectDeselectAll(mIsAllSelected);
                refreshGrayToolbar();

                // While mMaxAvailable is still -1, it takes the selected count right after this
                // toggle. Because the toggle starts from mIsAllSelected false after a reset, that
                // count is the number of selectable debts, which onItemSelected compares against.
                if (mMaxAvailable == -1)
                    mMaxAvailable = mDebtsListAdapter.getAmountSelected();
                // Selecting all shows the count and sum through onItemSelected; unselecting all
                // puts the header label back to the debt-details text.
                if (mIsAllSelected) {
                    onItemSelected(mDebtsListAdapter.getAmountSelected(), mDebtsListAdapter.sumDebt());
                } else {
                    resetGrayToolbar();
                }
            } else {
                String snackbarMsg = String.format(getString(R.string.label_distribution_select_error), DebtsListAdapter.MAX_MULTI_SELECT_COUNT);
                Snackbar snack = Snackbar.make(getView(), snackbarMsg, Snackbar.LENGTH_LONG);
                ((TextView) snack.getView().findViewById(R.id.snackbar_text))
                        .setTextColor(getResources().getColor(R.color._color_brand));
                snack.show();
            }
        });
        mPayButton.setOnClickListener(v -> mDebtsListAdapter.payDebts());

        mDebtsListAdapter.setMultiselectMode(true);
        mDebtsListAdapter.selectDeselectAll(false);
        refreshGrayToolbar(0, 0);
    }

    /**
     * Builds the summary in the US locale, so the decimal point is always a dot. For example, 3
     * items summing 125.5 give the selected label, " 3  ", the sum label, ", ", the currency
     * label, ": 125.50". Pay is enabled and tinted blue only when items is not 0.
     */
    private void refreshGrayToolbar(int items, double summary) {
        String summaryStr = String.format(Locale.US, "%s %d  %s, %s: %.2f", getString(R.string.ab_label_selected),
                items, getString(R.string.calc_info_sum), mDebtsListAdapter.getCurrencyLabel(), summary);
        refreshGrayToolbar(summaryStr);
        mPayButton.setEnabled(items != 0);
        if (mPayButton.isEnabled()) {
            mPayButton.setColorFilter(getContext().getResources().getColor(R.color._color_blue));
        } else {
            mPayButton.setColorFilter(getContext().getResources().getColor(R.color.transparent));
        }
    }

    /**
     * The button icon follows mIsAllSelected. A null title shows the matching select-all or
     * unselect-all label instead of a summary.
     */
    private void refreshGrayToolbar(String title) {
        mMultiselectButton.setImageResource(mIsAllSelected ? R.drawable._ic_ab_unselect_dark : R.drawable._ic_ab_select_all_dark);
        if (title != null) {
            mDebtsTypeLabel.setText(title);
        } else {
            mDebtsTypeLabel.setText(getString(mIsAllSelected ? R.string.ab_label_unselect_all : R.string.ab_label_select_all));
        }
    }

    private void refreshGrayToolbar() {
        refreshGrayToolbar(null);
    }

    /**
     * Hides the multiselect and pay buttons when there is no adapter or it has no rows at setup;
     * this method only hides them.
     */
    private void setDebtMultiSelectVisibility() {
        if (mDebtsListAdapter == null || mDebtsListAdapter.getCount() == 0) {
            mMultiselectButton.setVisibility(View.GONE);
            mPayButton.setVisibility(View.GONE);
        }
    }

    /**
     * Only a RESULT_OK for REQUEST_CODE refreshes the debts list; any other result is ignored.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == android.app.Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE:
                    if (mDebtsListAdapter != null)
                        mDebtsListAdapter.refreshState();
                    break;
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page becomes visible, the list is refreshed. Outside multiselect, the header
        // label returns to the debt-details text. The adapter is null in customer-list mode and
        // before onActivityCreated.
        if (isVisibleToUser) {
            if (mDebtsListAdapter != null) {
                mDebtsListAdapter.refreshState(true);
                if (!mDebtsListAdapter.getMultiselectMode()) //not in multiselect mode - reset the header
                    resetGrayToolbar();
            }
            Logger.log(Event.OrderFormOLInfoDebts, com.solroren.sw.corelib.logging.Activity.Open);
        }
    }

    /**
     * Called by the adapter when the selection changes. All counts as selected only when the count
     * equals mMaxAvailable: with mMaxAvailable 5, selecting 5 sets it true and the button shows
     * unselect. While mMaxAvailable is -1, no count matches.
     */
    @Override
    public void onItemSelected(int selectedItems, double summary) {
        mIsAllSelected = (selectedItems == mMaxAvailable);
        refreshGrayToolbar(selectedItems, summary);
    }

    public void resetGrayToolbar() {
        mDebtsTypeLabel.setText(getString(R.string.label_debt_full_info_debt_details));
    }

    /**
     * Fills the header from the first row of the outlet, company and customer query. Columns are
     * read by index: 0 name, 1 address, 2 debt, 3 last payment date, 4 debt type, 5 delay, 6
     * limit, 7 limit delay, 8 average amount, 10 overdue, 11 overdue delay. If there is no row,
     * the views keep their previous text. The try block closes the cursor.
     */
    private void reInitHeaderViewsData() {
        try (Cursor cursor = MainDbProvider.query(DbDebts.getDebtFullInfo(mOutletId, mPCompId, mCustId))) {
            if (cursor != null && cursor.moveToFirst()) {
                String currency = DbCountryInfo.getCurrencyName();
                String debtType = cursor.getString(4);
                // A null or empty debt type shows only the details label; otherwise the type is
                // added on a second line.
                mDebtsTypeLabel.setText(debtType == null
                        || debtType.equals("")
                        ? getString(R.string.label_debt_full_info_debt_details)
                        : String.format("%s\n%s", getString(R.string.label_debt_full_info_debt_details),
                        debtType));
                mDebtsTypeLabel.setMaxCollapsedLines(debtType == null ? 1 : 2);
                int baseResId = Preferences.getObj().B_OUTLET_NAME_SHOW.get()
                        ? R.string.label_debt_full_info_actual_name
                        : R.string.label_debt_full_info_legal_name;
                mNameLabel.setText(baseResId);
                String customerName = cursor.getString(0);
                // In a separate form the column-0 name is followed by mCustName in parentheses.
                String nameValue =  mInSeparateForm ? customerName + " (" + mCustName + ")" : customerName;
                mNameValue.setText(nameValue);
                baseResId = Preferences.getObj().B_OUTLET_ADDRESS_SHOW.get()
                        ? R.string.label_debt_full_info_actual_address
                        : R.string.label_debt_full_info_legal_address;
                mAddressLabel.setText(baseResId);
                mAddressValue.setText(cursor.getString(1));
                // The debt, overdue and limit labels are format strings filled with the country's
                // currency name.
                mDebtLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt), currency));
                mDebtValue.setText(cursor.getString(2));
                mLastPayDate.setText(cursor.getString(3));
                mDebtOverdueLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt_overdue), currency));
                mDebtOverdueValue.setText(cursor.getString(10));
                mDebtOverdueDelayValue.setText(cursor.getString(11));
                if (!mDebtsByParentCompany) {
                    mDebtDelayValue.setText(cursor.getString(5));
                    mDebtLimitLabel.setText(String.format(Locale.ENGLISH, getString(R.string.label_debt_full_info_debt_limit), currency));
                    mDebtLimitValue.setText(cursor.getString(6));
                    mDebtLimitDelay.setText(cursor.getString(7));
                    mDebtAverageAmount.setText(String.valueOf(cursor.getDouble(8)));
                } else {
                    View view = getView();
                    view.findViewById(R.id.frg_debts_ml_debt_delay_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_overdue).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_overdue_delay_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_limit_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_limit_delay_area).setVisibility(View.GONE);
                    view.findViewById(R.id.frg_debts_ml_debt_average_amount_area).setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The parent-company count is queried only when the current-debt preference is on; otherwise
     * it counts as 1, which always hides the chooser.
     */
    private void initDebtsTitle() {
        int quantityPcomp = mShowCurrentDebtForOutletAndPcomp ? DbDebts.getPcompQuantity(mOutletId) : 1;
        mExtraTitleTextView.setText(mDebtsByParentCompany ? R.string.label_debts_pcomp_debts_title
                : R.string.label_debts_outlet_debts_title);
        // With grouping by company, the preference on and more than one company, mPCompId is set
        // to the outlet's first company. The subtitle's parent opens the chooser, and the subtitle
        // shows the count, for example the subtitle text followed by " (3)" for three companies.
        // In every other case the subtitle's parent is hidden.
        if (mDebtsByParentCompany
                && mShowCurrentDebtForOutletAndPcomp
                && quantityPcomp > 1) {
            final String subtitle = getActivity().getResources().getString(R.string.label_outlet_debts_parent_company_subtitle);
            ((View) mParentCompanySubtitleTextView.getParent())
                    .setOnClickListener(mPCompChooserClickListener);
            mPCompId = DbDebts.getFirstPcomp(mOutletId);
            mParentCompanySubtitleTextView.setText(String.format("%s (%d)", subtitle, quantityPcomp));
        } else {
            ((View) mParentCompanySubtitleTextView.getParent())
                    .setVisibility(View.GONE);
        }
    }
}
