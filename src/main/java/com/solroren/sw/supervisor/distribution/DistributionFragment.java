/*
 * Shows the supervisor's distribution screen for one outlet, or for a reviewed session, and lets
 * the user record distribution, facing and price for each product. Input comes through a reusable
 * inline NumPad, capture-mode widgets, last-visit tooltip taps or a multi-select batch. onCreate
 * turns intent extras and saved state into mListState and mOutletId, and onCreateView builds the
 * header, the UPL tooltip list and the adapter from a DbDistribution product-list command. Every
 * search, sort, filter or header toggle changes mListState, and updateProductList then re-runs the
 * command and pushes the items into the adapter. Each setter writes one model to DbDistribution
 * and refreshes at once, or in multi-select hands every selected row to the activity-scoped
 * MultiSelectViewModel, whose finish signal dismisses the progress dialog and refreshes.
 */
package com.solroren.sw.supervisor.distribution;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.supervisor.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.enums.EAutoFillingMode;
import com.solroren.sw.SWE.utils.SparseIntegerArrayParcelable;
import com.solroren.sw.SWE.visit.navigation.comment.CommentActivity;
import com.solroren.sw.SWE.visit.navigation.distribution.ProductDetailActivity;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.MultiSelectProgressDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldProductFilter;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.module.DataBridge;
import com.solroren.sw.corelib.module.ModuleManager;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.calendar.event.execute.EventExecuteFragment;
import com.solroren.sw.supervisor.calendar.event.execute.db.DbSession;
import com.solroren.sw.supervisor.distribution.db.DbDistribution;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Supervisor's distribution activity fragment. Shows the list of all supervised products (via filters)
 */
public class DistributionFragment extends EventExecuteFragment implements DistributionAdapter.OnItemSelectedListener, NumPad.Calculatable,
        AdapterView.OnItemLongClickListener {

    public static final String KEY_SELECTED_ALL = "KEY_SELECTED_ALL";

    /**
     * Key under which onSaveInstanceState stores whether the UPL tooltip panel is expanded; it is
     * written only while the fragment is visible.
     */
    private static final String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    private static final String BUNDLE_KEY_LAST_VISIT_INFO = "BUNDLE_KEY_LAST_VISIT_INFO";
    private static final String BUNDLE_OUTLET_ID = "BUNDLE_OUTLET_ID";
    private static final String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";

    /**
     * Expanded state of the UPL tooltip panel; the priority-list click flips it together with the
     * panel's visibility, and onCreateView applies it when the header is rebuilt.
     */
    private boolean mIsUplTooltipContainerOpen;

    /**
     * Set by initTooltipContainer when there are no UPL descriptions; onCreateView then hides the
     * priority-list toggle.
     */
    private boolean mIsUplTooltipContainerEmpty;

    /**
     * Form identifier returned by getFormUIID.
     */
    private static final String FORM_UUID = "{CC95A5CD-9A9F-4EF1-8C80-ECFA87009221}";
    private static final String TAG = "DistributionFragment";

    /**
     * Static, so it outlives fragment recreation and is shared by every instance;
     * onSaveInstanceState writes it only while visible, and onViewCreated restores it into the new
     * ListView.
     */
    public static Parcelable mListViewScrollPos;

    private LinearLayout mRootContainer;
    private ListView mListView;
    private View mQuantityColumnHeaderContainer;
    private TextView mQuantityColumnHeader;
    private ImageView mQuantityColumnHeaderIcon;
    private ImageView mFacingColumnHeaderIcon;
    private TextView mFacingColumnHeader;
    private View mFacingColumnHeaderContainer;
    private DistributionAdapter mAdapter;
    /**
     * Holds search, sort, filter and header-toggle state; every DbDistribution list query reads
     * it, and it is parcelled under BUNDLE_LIST_STATE.
     */
    private ListState mListState;
    /**
     * One NumPad is reused for price, distribution and facing; its model is the row currently
     * being edited, so switching rows or fields must commit the pending input first (see
     * checkCalcLocked).
     */
    private NumPad mNumPad;

    /**
     * Each lock is true from a NumPad's onCreate to its onDismiss for that field, through the
     * matching LifeCycleCallback; onItemSelected uses the locks to reuse an open pad, and
     * checkCalcLocked uses them to commit input when the user switches fields.
     */
    private boolean mNumPadDistrLocked = false;
    private boolean mNumPadFacingLocked = false;
    private boolean mNumPadPriceLocked = false;

    private View mUplTooltipContainer;
    private LinearLayout mUplListContainer;
    private boolean hasUPLSortBySortOrder = false;
    private String mLastVisitInfo = "";

    /**
     * Creation bundle kept so onResume can pass it to the BlueBook data bridge.
     */
    private Bundle mSavedState;
    /**
     * Review mode shows a stored session read-only: the list is loaded by session id, adapter
     * views are disabled and multi-select is never offered.
     */
    private boolean mIsReviewMode;
    private String mSessionId;

    private static final String FILTER_TAG = "DistributionFragment.FILTER_TAG";
    /**
     * Filter ids serve as keys in the SparseArray from getFiltersList and as cases in
     * onFilterSelected, so they must stay distinct from the 100 and -777 ids also handled there.
     */
    private static final int FILTER_PRODUCT_ID = 0;
    private static final int FILTER_UNITS_ID = 1;
    private static final int FILTER_SUBCATEGORY_ID = 2;
    private static final int FILTER_UPL_ID = 3;
    private static final int FILTER_CUSTOM_FILTER_ID = 4;
    private static final int FILTER_PAY_FORM_ID = 5;
    private static final int FILTER_LAST_SOLD = 6;

    private static final String DIALOG_TAG_MULTISELECT_PROGRESS = "DistributionFragment.DIALOG_TAG_MULTISELECT_PROGRESS";
    /**
     * Created in onCreateView; until then it is null, which is why updateProductList and
     * getFilterSqlExpression check for null.
     */
    private DbDistribution.DbProductListCmd dbProductListCmd;
    private long mOutletId;
    /**
     * Fetched in onResume; onSaveInstanceState and the standard-view actions use it, so they rely
     * on onResume having run first.
     */
    private DataBridge mBlueBookHlp;

    private MultiSelectViewModel multiSelectViewModel;
    private ActionMode mActionMode;
    private MenuItem mMultiSelectMenuItem;
    private boolean mIsMultipleSelectionOfProducts;
    /**
     * True when every row is selected; it drives the select-all/unselect-all icon and title, and
     * onDestroyActionMode resets it.
     */
    private boolean mSelectedAll;
    /**
     * Sort ids match the SortModel ids from getSortList and are turned into ListState sort types
     * by setSortOrder.
     */
    private static final int SORT_OFF = 0;
    private static final int SORT_NAME_ASC = 1;
    private static final int SORT_NAME_DESC = 2;
    private static final int SORT_UPL_ORDER_ASC = 3;
    private MultiSelectProgressDialog mDialog;
    /**
     * Select-all is allowed only when the row count is strictly between 0 and this limit; with 500
     * rows the snackbar error is shown instead.
     */
    private static final int MAX_MULTI_SELECT_COUNT = 500;

    /**
     * Last row that onItemSelected handled; together with a lock flag it stops a second tap on the
     * same row and field from rebuilding the open NumPad.
     */
    private int mSelectedPosition;

    /**
     * Reads the launch mode and outlet from the intent or from saved state, and pushes the
     * header-toggle state into DbDistribution before any list query is built.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSavedState = savedInstanceState;

        Intent in = getActivity().getIntent();
        mIsReviewMode = in.getBooleanExtra("EXTRA_KEY_REVIEW_MODE", false);
        if (mIsReviewMode)
            mSessionId = getActivity().getIntent().getStringExtra("EXTRAS_SESSION_ID");

        // Multi-select needs the user preference and is always off in review mode.
        mIsMultipleSelectionOfProducts = UserPrefs.getObj().USE_MULTIPLE_SELECTION_OF_PRODUCTS.get() && !mIsReviewMode;
        hasUPLSortBySortOrder = DbDistribution.initUPLSortBySortOrder();

        // On recreation the outlet id comes from the bundle, which onSaveInstanceState always
        // writes.
        if (savedInstanceState != null) {
            // The list state may be missing because onSaveInstanceState stores it only while
            // visible; a fresh ListState is used then.
            mListState = savedInstanceState.containsKey(BUNDLE_LIST_STATE)
                    ? savedInstanceState.getParcelable(BUNDLE_LIST_STATE)
                    : new ListState();
            mOutletId = savedInstanceState.getLong(BUNDLE_OUTLET_ID);
            mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN);
        } else {
            mListState = new ListState();
            // A missing outlet extra gives 0.
            mOutletId = in.getLongExtra("EXTRA_OUTLET_ID", 0);
        }
        // DbDistribution keeps these toggles itself, so they are set here so that the first query
        // made in onCreateView honours restored toggles.
        DbDistribution.setQuantityFilterEnabled(mListState.isQuantityFilterEnabled);
        DbDistribution.setFacingFilterEnabled(mListState.isFacingFilterEnabled);

        // workMode 1 loads the last distribution summary for the outlet and 2 loads the
        // audit-merch summary for the event; any other value leaves the empty string, which hides
        // the header line.
        int workMode = in.getIntExtra("EXTRA_KEY_MODE", 0);
        String eventID = in.getStringExtra("EXTRA_EVENT_ID");
        if (savedInstanceState != null) {
            mLastVisitInfo = savedInstanceState.getString(BUNDLE_KEY_LAST_VISIT_INFO);
        } else {
            if(workMode == 1) {
                mLastVisitInfo = DbSession.getLastDistributionInfo(mOutletId);
            }else if(workMode == 2) {
                mLastVisitInfo = DbSession.getAuditMerchDistributionInfo(eventID,mOutletId);
            }
        }
    }

    /**
     * Inflates the header into the base class's mScrollContainer and adds the product ListView to
     * scrollContainer, then sets header columns from the capture modes of the session or settings.
     */
    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout scrollContainer, Bundle savedInstanceState) {
        // With attachToRoot true, inflate returns the parent container, so the lookups below
        // search the whole scroll container.
        View headerView = inflater.inflate(R.layout.svm_distribution_frg_header, mScrollContainer, true);
        TextView headerLastInfo = (TextView) headerView.findViewById(R.id.svm_distribution_frg_header_last_info);
        headerLastInfo.setVisibility(TextUtils.isEmpty(mLastVisitInfo) ? View.GONE : View.VISIBLE);
        headerLastInfo.setText(mLastVisitInfo);

        mUplTooltipContainer = headerView.findViewById(R.id.svm_distribution_frg_header_upl_tooltip_container);
        mRootContainer = (LinearLayout) headerView.findViewById(R.id.svm_distribution_frg_header_columns);
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);
        View uplPriorityList = headerView.findViewById(R.id.svm_distribution_frg_header_priority_list);
        // The click toggles visibility and the saved flag together so the two stay in step across
        // recreation.
        uplPriorityList.setOnClickListener(v -> {
            mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ?
                    View.GONE: View.VISIBLE);

            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
        });
        mUplListContainer = (LinearLayout) headerView.findViewById(R.id.svm_distribution_frg_header_upl_list);

        // Runs after mUplListContainer is found, because it adds rows to it, and before the empty
        // check below, because it sets mIsUplTooltipContainerEmpty.
        initTooltipContainer();

        // INVISIBLE rather than GONE keeps the toggle's space in the header layout.
        if (mIsUplTooltipContainerEmpty)
            uplPriorityList.setVisibility(View.INVISIBLE);


        mListView = new ListView(getActivity());
        mListView.setId(R.id.distribution_list);

        // The tooltip mode must be known before the adapter is built because the adapter takes it.
        EAutoFillingMode autoFillingMode = initTooltipMode();
        // Review mode loads the stored session by session id; otherwise the list is built from the
        // filters in mListState for the outlet.
        dbProductListCmd = mIsReviewMode ? DbDistribution.createProductsList(mSessionId, mOutletId) : DbDistribution.createProductsList(mListState, mOutletId);
        mAdapter = new DistributionAdapter(getActivity(), dbProductListCmd.getItems(), autoFillingMode, mSessionId, mIsReviewMode);

        // In auto-filling mode, if DbDistribution reports that values were copied from the last
        // visit, the user is told and the adapter is reloaded from the command.
        if (autoFillingMode == EAutoFillingMode.AUTO_FILLING) {
            if (DbDistribution.filledWithVisitData()) {
                Toast.makeText(getActivity(), R.string.msg_fill_data_from_last_visit, Toast.LENGTH_LONG).show();
                mAdapter.setItems(dbProductListCmd.getItems());
            }
        }

        // The tooltip placeholder column is kept only for TOOLTIP and ALWAYS_SHOW_TOOLTIP; the
        // other modes hide it.
        if (autoFillingMode != EAutoFillingMode.TOOLTIP && !autoFillingMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) {
            View hidePlaceForTooltipImage = mScrollContainer.findViewById(R.id.svm_distribution_place_for_tooltip_image);
            if (hidePlaceForTooltipImage != null)
                hidePlaceForTooltipImage.setVisibility(View.GONE);
        }
        // Adapter state such as multi-select and selected rows is restored before the adapter is
        // attached, so onActivityCreated can reopen the action mode.
        if (savedInstanceState != null) {
            mAdapter.onRestoreInstanceState(savedInstanceState);
        }
        mAdapter.setDisableViews(mIsReviewMode);
        mAdapter.setOnItemSelected(this);
        mListView.setAdapter(mAdapter);
        scrollContainer.addView(mListView);

        // NOT_FIX hides the price/quantity column; PRICE labels it as price, and any other mode
        // labels it as quantity.
        CaptureModeEnum captureModePrice = DbDistribution.getPriceCaptureMode(mSessionId, mIsReviewMode);

        mQuantityColumnHeaderContainer = mScrollContainer.findViewById(R.id.svm_distribution_frg_header_pq_container);
        mQuantityColumnHeader = (TextView) mScrollContainer.findViewById(R.id.svm_distribution_frg_header_pq);
        mQuantityColumnHeaderContainer.setVisibility(captureModePrice == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);
        mQuantityColumnHeader.setText(captureModePrice == CaptureModeEnum.PRICE ?
                R.string.svm_distribution_header_price
                : R.string.svm_distribution_header_quantity);

        CaptureModeEnum captureModeDistribution = DbDistribution.getDistributionCaptureMode(mSessionId, mIsReviewMode);

        TextView headerReasonOOS = (TextView) headerView.findViewById(R.id.svm_distribution_frg_header_reason_oos);
        headerReasonOOS.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_full_info_reason_oos, SalesWorksApplication.getContext(),
                FieldsNameMapping.getResourceIdsMap()));
        // The OOS-reason column shows only when distribution mode is neither STOCK nor NOT_FIX and
        // the REASON_OOS preference is on.
        headerReasonOOS.setVisibility(captureModeDistribution == CaptureModeEnum.STOCK || captureModeDistribution == CaptureModeEnum.NOT_FIX
                || !UserPrefs.getObj().REASON_OOS.get() ?
                View.GONE : View.VISIBLE);

        TextView distrHeader = (TextView) mScrollContainer.findViewById(R.id.svm_distribution_frg_header_dist);
        distrHeader.setVisibility(captureModeDistribution == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);


        CaptureModeEnum captureModeFacing = DbDistribution.getFacingCaptureMode(mSessionId, mIsReviewMode);
        mFacingColumnHeaderContainer = mScrollContainer.findViewById(R.id.svm_distribution_frg_header_facing_container);
        mFacingColumnHeaderContainer.setVisibility(captureModeFacing == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);

        // measure(0, 0) uses UNSPECIFIED specs, so the header row reports its natural height
        // before layout; the base class stores it as the unscrollable height.
        View headerColumns = mScrollContainer.findViewById(R.id.svm_distribution_frg_header_columns);
        headerColumns.measure(0, 0);
        mUnScrollableHeight = headerColumns.getMeasuredHeight();

        // Init quantity filter toggle
        initQuantityColumn(mScrollContainer);

        // Init facing filter toggle
        initFacingColumn(mScrollContainer);

        mFragmentToolbar.setTitle(R.string.svm_event_execution_title_distribution);
    }

    /**
     * Reopens multi-select if it was restored, reattaches a surviving progress dialog and
     * subscribes to the batch view model.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The adapter may report multi-select already on after onRestoreInstanceState, so the
        // action mode is started again to match.
        if (mIsMultipleSelectionOfProducts && mAdapter.isMultiselectEnabled()) {
            startMultiSelect();
        }
        // After a configuration change the progress dialog may still be in the fragment manager
        // under its tag, so it is found again rather than recreated.
        if (mDialog == null) {
            final Fragment fragment = getParentFragmentManager().findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
            if (fragment != null) {
                mDialog = (MultiSelectProgressDialog) fragment;
            }
        }
        // Scoped to the activity so a running batch and its progress survive fragment recreation.
        multiSelectViewModel = new ViewModelProvider(getActivity()).get(MultiSelectViewModel.class);
        // When a batch stops running, the dialog is closed and the list is re-queried so the batch
        // writes appear; with no dialog held, no refresh happens.
        final Observer<Boolean> finishRunningObserver = isRunning -> {
            if (!isRunning && mDialog != null) {
                mDialog.dismiss();
                updateProductList();
            }
        };
        // Progress is forwarded only while the dialog is attached, so updates arriving after it
        // was dismissed are dropped.
        final Observer<Integer> updateTextProgressDialogObserver = progress -> {
                if (mDialog != null && mDialog.isAdded()) {
                    mDialog.update(progress);
                }
        };
        // Bound to the view lifecycle so the observers stop when the view is destroyed.
        multiSelectViewModel.getIsRunning().observe(getViewLifecycleOwner(), finishRunningObserver);
        multiSelectViewModel.getCurrentProgress().observe(getViewLifecycleOwner(), updateTextProgressDialogObserver);
    }

    /**
     * Maps preferences to a mode: OFF unless previous values are enabled; then 0 gives
     * AUTO_FILLING, 1 TOOLTIP and 2 ALWAYS_SHOW_TOOLTIP, and any other number stays OFF.
     */
    private EAutoFillingMode initTooltipMode() {
        EAutoFillingMode value = EAutoFillingMode.OFF;
        if (UserPrefs.getObj().USE_PREVIOUS_DISTRIBUTION_VALUES.get()) {
            int prefTip = UserPrefs.getObj().USE_PREVIOUS_DISTR_VALUES_AS_TIP.get();
            switch (prefTip) {
                case 0:
                    value = EAutoFillingMode.AUTO_FILLING;
                    break;
                case 1:
                    value = EAutoFillingMode.TOOLTIP;
                    break;
                case 2:
                    value = EAutoFillingMode.ALWAYS_SHOW_TOOLTIP;
                    break;
            }
        }
        return value;
    }

    @Override
    public void onResume() {
        super.onResume();

        // On every resume the BlueBookSvm bridge gets the current activity and the creation
        // bundle.
        mBlueBookHlp = ModuleManager.getInstance().getDataBridge("BlueBookSvm");
        mBlueBookHlp.putObject("context", getActivity());
        mBlueBookHlp.put("onCreateActivity", mSavedState);
    }

    /**
     * On show it logs the open event; on hide it keeps the current search text in the arguments so
     * getLastSearchQuery can replay it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.DistributionSupervisor, Activity.Open);
        } else {
            if (mListState != null && mListState.mSearchString != null)
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING",mListState.mSearchString);
        }
    }

    /**
     * Fills the header tooltip list with one icon row per UPL description for the outlet and
     * records whether the list came back empty.
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER_VERTICAL;

        List<UplLastSoldDetails.UPLDescription> uplDescriptionList = UplLastSoldDetails.getUplDescriptionList(
                -1,mOutletId,1,
                false,false,true);
        for (int i = 0; i < uplDescriptionList.size(); i++) {
            UplLastSoldDetails.UPLDescription uplDescription = uplDescriptionList.get(i);
            // The priority name is added only when the UPL has more than one priority; for example
            // name "A", priority "P1", count 2 gives "A (P1)", while count 1 gives just "A".
            String uplNameWithPriority = uplDescription.uplName + (uplDescription.uplPriorityCount > 1 ? " (" + uplDescription.uplPriorityName + ")" : "");
            mUplListContainer.addView(uplLastSoldDetailsTextView(params, uplNameWithPriority,
                    R.drawable.icon_priority_lists, uplDescription.uplHighlightColor));
        }

        // mIsUplTooltipContainerEmpty is left set here for onCreateView to read.
        mIsUplTooltipContainerEmpty = uplDescriptionList.size() == 0;
    }

    /**
     * Builds one tooltip row: the text with the given icon, tinted by the UPL highlight colour, on
     * its left.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams params, String text, int iconId, int
            iconColor) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(params);
        textView.setText(text);
        Drawable icon = getResources().getDrawable(iconId);
        if (icon != null) {
            // mutate gives this row its own drawable state, so the MULTIPLY tint does not carry
            // over to other uses of the same resource.
            icon.mutate().setColorFilter(iconColor, PorterDuff.Mode.MULTIPLY);
        }
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);

        return textView;
    }

    /**
     * Makes the quantity header a filter toggle. A tap closes any NumPad, flips the flag in
     * mListState, restyles the header, tells DbDistribution and reloads the list.
     */
    private void initQuantityColumn(View container) {
        mQuantityColumnHeaderIcon = (ImageView)container.findViewById(R.id.svm_distribution_frg_header_pq_icon);

        mQuantityColumnHeaderContainer.setOnClickListener(v -> {
            closeCalc();

            mListState.isQuantityFilterEnabled = !mListState.isQuantityFilterEnabled;
            updateQuantityColumnTitle();

            DbDistribution.setQuantityFilterEnabled(mListState.isQuantityFilterEnabled);
            updateProductList();
        });

        // Draws the header once from the state restored in onCreate.
        updateQuantityColumnTitle();
    }

    /**
     * The filter-on icon and bold text mark the quantity filter as active; the off icon and normal
     * text mark it inactive.
     */
    private void updateQuantityColumnTitle() {
        mQuantityColumnHeaderIcon.setImageResource(mListState.isQuantityFilterEnabled ? R.drawable._ic_filter_on
                                                                                    : R.drawable._ic_filter_off);

        mQuantityColumnHeader.setTypeface(null, mListState.isQuantityFilterEnabled ? Typeface.BOLD : Typeface.NORMAL);
    }

    /**
     * Same toggle as the quantity column, for the facing filter: a tap closes the NumPad, flips
     * the flag, restyles the header, updates DbDistribution and reloads.
     */
    private void initFacingColumn(View container) {
        mFacingColumnHeader = (TextView) container.findViewById(R.id.svm_distribution_frg_header_facing);
        mFacingColumnHeaderIcon = (ImageView) container.findViewById(R.id.svm_distribution_frg_header_facing_icon);
        mFacingColumnHeaderContainer.setOnClickListener(v -> {
            closeCalc();
            mListState.isFacingFilterEnabled = !mListState.isFacingFilterEnabled;
            updateFacingColumnTitle();

            DbDistribution.setFacingFilterEnabled(mListState.isFacingFilterEnabled);
            updateProductList();
        });

        updateFacingColumnTitle();
    }

    /**
     * Icon and bold weight mirror isFacingFilterEnabled.
     */
    private void updateFacingColumnTitle() {
        mFacingColumnHeaderIcon.setImageResource(mListState.isFacingFilterEnabled ? R.drawable._ic_filter_on
                : R.drawable._ic_filter_off);

        mFacingColumnHeader.setTypeface(null, mListState.isFacingFilterEnabled ? Typeface.BOLD : Typeface.NORMAL);
    }

    @Override
    protected ListView getListView() {
        return mListView;
    }

    @Nullable
    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_distribution;
    }

    /**
     * Applies new search text. Null text or text equal to the current search string is ignored, so
     * replaying the same text does not run the query again.
     */
    @Override
    public void onSearchChanged(String newFilter) {
        closeCalc();

        if (newFilter != null && !newFilter.equals(mListState.mSearchString)) {
            // The text becomes a search expression over DbDistribution's search projection, which
            // the next list query uses.
            mListState.mSearchQuery = Utils.genSearchStr(DbDistribution.getSearchProjection(), newFilter);
            mListState.mSearchString = newFilter;
            // An empty string is saved to the arguments at once; non-empty text is saved only when
            // the fragment is hidden (setUserVisibleHint).
            if (newFilter.isEmpty())
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING",mListState.mSearchString);

            updateProductList();
        }
    }

    /**
     * Replays the search text kept in the arguments through onSearchChanged, which applies it only
     * if it differs, and returns the search string now in effect.
     */
    @Nullable
    @Override
    protected String getLastSearchQuery() {
        String lastSearchString = getArguments().getString("BUNDLE_KEY_SEARCH_STRING");
        onSearchChanged(lastSearchString);
        return mListState.mSearchString;
    }

    /**
     * Default, name ascending and name descending are always offered; UPL-order sorting is added
     * only when the B_UPL_SORT_BY_ORDER preference is on.
     */
    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(SORT_OFF, R.string.svm_sort_default, null ));
        sortList.add(new SortHelper.SortModel(SORT_NAME_ASC, R.string.svm_sort_asc, "ASC"));
        sortList.add(new SortHelper.SortModel(SORT_NAME_DESC, R.string.svm_sort_desc, "DESC"));

        if (Preferences.getObj().B_UPL_SORT_BY_ORDER.get())
            sortList.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC, R.string.label_sort_upl_asc, "ASC"));
        return sortList;
    }

    /**
     * resetSort clears any earlier product or UPL sort first, so only one sort is active; SORT_OFF
     * and unknown ids leave everything reset.
     */
    private void setSortOrder(int action) {
        mListState.resetSort();
        switch (action) {
            case SORT_NAME_ASC:
                mListState.setProductSortType(eSortType.eAsc);
                break;
            case SORT_NAME_DESC:
                mListState.setProductSortType(eSortType.eDesc);
                break;
            case SORT_UPL_ORDER_ASC:
                mListState.setUplSortType(eSortType.eAsc);
                break;
            default:
                break;
        }
    }

    /**
     * The NumPad is closed before re-sorting so its model still points at the row being shown when
     * it commits.
     */
    @Override
    public void onSortChanged(SortHelper.SortModel sortOrder) {
        closeCalc();
        setSortOrder(sortOrder.mId);
        updateProductList();
    }

    /**
     * The report action appears only when a report exists for this activity; the multi-select item
     * is added before the base items and the comment item after them.
     */
    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        if (DbReport.hasReportForActivity(EReportActivity.svm_Distribution.getActValue())) {
            MenuItem reportOption = menu.add(0, R.id.distribution_menu_action_bar_report, 0, R.string.svm_navigation_html_reports)
                    .setIcon(R.drawable._ic_ab_html_report);
            MenuItemCompat.setShowAsAction(reportOption,
                    MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        }

        if (mIsMultipleSelectionOfProducts)
            menu.add(0, R.id.ab_menu_multiselect, 0, R.string.ab_label_multi_select)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        super.onCreateToolbarMenu(menu, inflater);

        menu.add(0, R.id.ab_activity_comment, 0, R.string.label_comment_comment).
                setIcon(R.drawable._ic_com_header).
                setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);

    }

    /**
     * Report opens ReportActivity with the outlet and activity ids; standard view posts the
     * session id to the BlueBook bridge; comment opens CommentActivity for this session; other ids
     * go to the base class.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.distribution_menu_action_bar_report:
                Intent in = new Intent(getActivity(), ReportActivity.class);
                in.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.svm_Distribution.getValue());
                in.putExtra(BUNDLE_OUTLET_ID, mOutletId);
                in.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.svm_Distribution.getActValue());
                getActivity().startActivity(in);
                return true;

            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", mSessionId);
                return true;
            case R.id.ab_menu_multiselect:
                startMultiSelect();
                return true;
            case R.id.ab_activity_comment:
                CommentActivity.start(getContext(), mIsReviewMode, mSessionId);
                return true;
            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Puts back the scroll position kept in the static field, which may come from an earlier
        // instance.
        if (mListViewScrollPos != null)
            mListView.onRestoreInstanceState(mListViewScrollPos);
    }

    /**
     * Parts that need a live view (bridge, scroll position, tooltip flag, list state, adapter
     * state) are saved only while visible; visit info and outlet id are always saved because
     * onCreate reads them back without checks.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {

        if (isVisible()) {
            mBlueBookHlp.put("onSaveInstanceState", outState);
            mListViewScrollPos = mListView.onSaveInstanceState();

            outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
            outState.putParcelable(BUNDLE_LIST_STATE, mListState);
            mAdapter.onSaveInstanceState(outState);
        }

        outState.putString(BUNDLE_KEY_LAST_VISIT_INFO, mLastVisitInfo);
        outState.putLong(BUNDLE_OUTLET_ID, mOutletId);
        super.onSaveInstanceState(outState);
    }

    /**
     * Handles taps on a row's child views, passed on by the adapter; the view id picks the action,
     * and the tapped position is remembered for the next call.
     */
    @Override
    public void onItemSelected(final View view, int position) {
        final DistributionModel item = mAdapter.getItem(position);
        if (item == null)
            return;
        CaptureModeWidget captureModeWidget;
        switch (view.getId()) {
            case R.id.svm_distribution_frg_row_price_edit:
                // A second tap on the same row while the price pad is open does nothing.
                if (!(mNumPadPriceLocked && mSelectedPosition == position)) {
                    // Commits and closes a pad that is open for a different field before the price
                    // pad takes over.
                    checkCalcLocked(item, mNumPadPriceCallback);

                    // If no price pad is open, a new one is built; otherwise the input still in
                    // the open pad is saved to its previous row before the pad is pointed at this
                    // row.
                    if (!mNumPadPriceLocked) {
                        mNumPad = new NumPad.Builder()
                                .context(getActivity(), getToolbarActivity())
                                .title(item.productName)
                                .inputType(2)
                                .lifeCycleCallback(mNumPadPriceCallback)
                                .build();
                    } else {
                        setPrice((DistributionModel) mNumPad.getModel(), mNumPad.getInput());

                        mNumPad.setType(2);
                        mNumPad.setTitle(item.productName);
                        mNumPad.clearInput();
                    }

                    mNumPad.setModel(item);
                    // The pad starts with the row's current price, and Done writes the entered
                    // value through setPrice.
                    mNumPad.setInput(item.getPrice());
                    mNumPad.setOnDoneListener(value -> setPrice(item, value));
                    mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
                    mNumPad.showInParent(mRootContainer, view);
                }
                break;
            case R.id.svm_distribution_frg_row_dist_edit:
            case R.id.svm_distribution_frg_row_dist_holder:
                // When the row shows a capture-mode widget, the value comes from the widget state
                // and no pad opens; an open pad on the same product gets the new value so a later
                // commit does not overwrite it.
                captureModeWidget = view.findViewById(R.id.svm_distribution_frg_row_dist);
                if (captureModeWidget != null && captureModeWidget.getVisibility() == View.VISIBLE) {
                    item.distribution = captureModeWidget.getState().getValueForSV();
                    if (mNumPad != null) {
                        DistributionModel model = (DistributionModel) mNumPad.getModel();
                        if (mNumPad.isShowing() && model.productId == item.productId)
                            model.distribution = item.distribution;
                    }
                    setDistribution(item, item.distribution);
                } else {
                    // A second tap on the same row while the distribution pad is open does
                    // nothing.
                    if (mNumPadDistrLocked && mSelectedPosition == position) {
                        return;
                    }
                    // Only a CalcButton opens the pad; a tap on the holder without a visible
                    // widget does nothing.
                    if (view instanceof CalcButton) {
                        checkCalcLocked(item, mNumPadDistrCallback);

                        if (!mNumPadDistrLocked) {
                            mNumPad = new NumPad.Builder()
                                    .context(getActivity(), getToolbarActivity())
                                    .title(item.productName)
                                    .inputType(getInputType(item))
                                    .lifeCycleCallback(mNumPadDistrCallback)
                                    .build();
                        } else {
                            // The pad is already open for distribution, so its current input is
                            // saved to the previous row before the pad moves to this one.
                            setDistribution((DistributionModel) mNumPad.getModel(), mNumPad.getInput());

                            mNumPad.setTitle(item.productName);
                            mNumPad.setType(getInputType(item));
                            mNumPad.clearInput();
                        }

                        mNumPad.setModel(item);
                        // A row with no distribution yet starts the pad at "0".
                        mNumPad.setInput(item.distribution != null ? item.distribution : "0");
                        mNumPad.setOnDoneListener(value -> setDistribution(item, value));
                        // Weight products allow a decimal point and use the 4dot3 filter; other
                        // products use the 10dot2 filter.
                        mNumPad.setDotButtonEnabled(item.isProductWeight);
                        if (item.isProductWeight) {
                            mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx4dot3Filter()});
                        } else {
                            mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
                        }
                        mNumPad.showInParent(mRootContainer, view);
                    } else {
                        break;
                    }
                }
                break;
            case R.id.svm_distribution_frg_row_facing_edit:
            case R.id.svm_distribution_frg_row_facing_holder:
                captureModeWidget = view.findViewById(R.id.svm_distribution_frg_row_facing);
                if (captureModeWidget != null && captureModeWidget.getVisibility() == View.VISIBLE) {
                    // Same widget path as distribution: take the widget state, sync an open pad on
                    // the same product, then save.
                    item.facing = captureModeWidget.getState().getValueForSV();
                    if (mNumPad != null) {
                        DistributionModel model = (DistributionModel) mNumPad.getModel();
                        if (mNumPad.isShowing() && model.productId == item.productId)
                            model.facing = item.facing;
                    }
                    setFacing(item, item.facing);
                } else {
                    if (mNumPadFacingLocked && mSelectedPosition == position) {
                        return;
                    }
                    if (view instanceof CalcButton) {
                        // For a concurrent product any open pad is dismissed after the lock
                        // check, once its pending input is saved.
                        checkCalcLocked(item, mNumPadFacingCallback);
                        if(item.isConcurrent && mNumPad != null) {
                            if (mNumPadFacingLocked)
                                setFacing((DistributionModel) mNumPad.getModel(), mNumPad.getInput());
                            mNumPad.dismiss();
                        }

                        if(!mNumPadFacingLocked) {
                            mNumPad = new NumPad.Builder()
                                    .context(getActivity(), getToolbarActivity())
                                    .title(item.productName)
                                    .inputType(getInputType(item))
                                    .lifeCycleCallback(mNumPadFacingCallback)
                                    .build();
                        } else {
                            setFacing((DistributionModel) mNumPad.getModel(), mNumPad.getInput());

                            mNumPad.setTitle(item.productName);
                            mNumPad.setType(getInputType(item));
                            mNumPad.clearInput();
                        }

                        mNumPad.setModel(item);
                        // A row with no facing yet starts the pad at "0"; facing always uses the
                        // 4dot3 filter, while the dot button still follows isProductWeight.
                        mNumPad.setInput(item.facing != null ? item.facing : "0");
                        mNumPad.setOnDoneListener(value -> setFacing(item, value));
                        mNumPad.setDotButtonEnabled(item.isProductWeight);
                        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx4dot3Filter()});
                        mNumPad.showInParent(mRootContainer, view);
                    } else {
                        // Unlike the distribution branch, this return also skips the
                        // mSelectedPosition update.
                        return;
                    }
                }
                break;
            case R.id.row_frg_distribution_details:
                showDetailActivity(item);
                break;

            // Tooltip holders copy last-visit values into the row (or into all selected rows in
            // multi-select).
            case R.id.svm_distribution_frg_row_tooltip_last_price_holder:
                setTooltipPrice(item);
                break;
            case R.id.svm_distribution_frg_row_tooltip_last_facing_holder:
                setTooltipFacing(item);
                break;
            case R.id.svm_distribution_frg_row_tooltip_last_dist_holder:
                setTooltipDistribution(item);
                break;
            case R.id.svm_distribution_frg_row_tooltip_last_all_values:
                setTooltipAll(item);
                break;

            case R.id.ab_activity_standard_view:
                mBlueBookHlp.put("startFromVisit", mSessionId);
                break;
        }
        // Reached by every handled tap except the early returns above.
        mSelectedPosition = position;
    }

    /**
     * Opens product details for the row, with -1 as the visit id and a flag marking the supervisor
     * distribution screen as the caller.
     */
    private void showDetailActivity(DistributionModel model) {
        Intent startProductDetail = new Intent(getActivity(), ProductDetailActivity.class);
        startProductDetail.putExtra("ARG_PRODUCT_ID",model.productId);
        startProductDetail.putExtra("ARG_VISIT_ID",-1L);
        startProductDetail.putExtra("ARG_OUTLET_ID",mOutletId);
        startProductDetail.putExtra("ARG_STARTED_FROM_SUPERVISORS_DISTRIBUTION",true);
        startActivity(startProductDetail);
    }

    // NumPad input type: 2 - decimal (weight products), 1 - integer
    private int getInputType(DistributionModel item) {
        return item.isProductWeight ? 2
                : 1;
    }

    @Override
    public void onPause() {
        super.onPause();
        // close hover if opened
        if (mNumPad != null)
            mNumPad.dismiss();

    }

    /**
     * Called before a pad is opened for a new field. If a pad is showing and its field differs
     * from the requested one, it saves the pending input to the pad's row, copies the result to
     * the new row when it is the same product, and dismisses the pad. For example, facing pad open
     * on product 7 with input "3" and stored facing "1", then a tap on distribution for product 7:
     * setFacing(prev, "3"), model.facing becomes "3", and the pad closes. When the field matches,
     * nothing happens and the caller reuses the pad.
     */
    private void checkCalcLocked(DistributionModel model, NumPad.LifeCycleCallback lastCallback) {
        if (mNumPad != null && mNumPad.isShowing()) {
            DistributionModel prevModel = (DistributionModel) mNumPad.getModel();
            String input = mNumPad.getInput();
            boolean needToDismissHoverCalc = false;

            // The input is saved only when it differs from the stored value, or when nothing is
            // stored yet.
            if (lastCallback != mNumPadDistrCallback && mNumPadDistrLocked) {
                if (prevModel.distribution == null
                        || !prevModel.distribution.equals(input)) {
                    setDistribution(prevModel, input);

                    if (prevModel.distribution != null
                            && prevModel.productId == model.productId)
                        model.distribution = prevModel.distribution;
                }
                needToDismissHoverCalc = true;
            }

            if (lastCallback != mNumPadFacingCallback && mNumPadFacingLocked) {
                if (prevModel.facing == null
                        || !prevModel.facing.equals(input)) {
                    setFacing(prevModel, input);

                    if (prevModel.facing != null
                            && prevModel.productId == model.productId) {
                        model.facing = prevModel.facing;
                    }
                }
                needToDismissHoverCalc = true;
            }

            if (lastCallback != mNumPadPriceCallback && mNumPadPriceLocked) {
                // Price is compared as the Double's text, so a stored 5.0 against input "5" counts
                // as changed and is saved again.
                if (prevModel.price == null
                        || !prevModel.price.toString().equals(input)) {
                    setPrice(prevModel, input);

                    if (prevModel.price != null
                            && prevModel.productId == model.productId)
                        model.price = prevModel.price;
                }
                needToDismissHoverCalc = true;
            }
            if(needToDismissHoverCalc)
                mNumPad.dismiss();
        }
    }

    /**
     * The lock flags live only between a pad's onCreate and onDismiss, so they always describe the
     * pad currently shown.
     */
    private NumPad.LifeCycleCallback mNumPadDistrCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadDistrLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadDistrLocked = false;
        }
    };

    private NumPad.LifeCycleCallback mNumPadFacingCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadFacingLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadFacingLocked = false;
        }
    };

    private NumPad.LifeCycleCallback mNumPadPriceCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadPriceLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadPriceLocked = false;
        }
    };

    /**
     * Copies every last-visit value. Distribution and facing are copied only when the visit value
     * is non-null, and price is always copied. In multi-select the tapped row is ignored and every
     * selected row is updated by the view model, with the refresh coming from the finish observer.
     */
    private void setTooltipAll(DistributionModel model) {
        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models = getSelectedProductsList();
            int count = models.size();
            showProgressDialog(count);
            multiSelectViewModel.setUpModel(count, (item) -> {
                        if (item.visitDistribution != null)
                            item.distribution = item.visitDistribution;
                        if (item.visitFacing != null)
                            item.facing = item.visitFacing;
                        item.price = item.visitPrice;
                        DbDistribution.set(item);
                    }, models);
        } else {
            if (model.visitDistribution != null)
                model.distribution = model.visitDistribution;
            if (model.visitFacing != null)
                model.facing = model.visitFacing;
            model.price = model.visitPrice;
            DbDistribution.set(model);
            updateProductList();
        }
    }

    /**
     * Copies the last-visit price; in multi-select every selected row is batched, otherwise only
     * this row is saved and the list is refreshed.
     */
    private void setTooltipPrice(DistributionModel model) {
        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models = getSelectedProductsList();
            int count = models.size();;
            showProgressDialog(count);
            multiSelectViewModel.setUpModel(count, (item) -> {
                item.price = item.visitPrice;
                DbDistribution.set(item);
                }, models);
        } else {
            model.price = model.visitPrice;
            DbDistribution.set(model);
            updateProductList();
        }
    }

    /**
     * Does nothing when the tapped row has no last-visit facing, even in multi-select; inside the
     * batch, rows without one are skipped.
     */
    private void setTooltipFacing(DistributionModel model) {
        if (model.visitFacing != null) {
            if (mAdapter.isMultiselectEnabled()) {
                List<DistributionModel> models = getSelectedProductsList();
                int count = models.size();;
                showProgressDialog(count);
                multiSelectViewModel.setUpModel(count, (item) -> {
                            if (item.visitFacing != null) {
                                item.facing = item.visitFacing;
                                DbDistribution.set(item);
                            }
                        }, models);
            } else {
                model.facing = model.visitFacing;
                DbDistribution.set(model);
                updateProductList();
            }
        }
    }

    /**
     * Same rules as setTooltipFacing, for distribution: the tapped row must have a visit value,
     * and batch rows without one are skipped.
     */
    private void setTooltipDistribution(DistributionModel model) {
        if (model.visitDistribution != null) {
            if (mAdapter.isMultiselectEnabled()) {
                List<DistributionModel> models = getSelectedProductsList();
                int count = models.size();;
                showProgressDialog(count);
                multiSelectViewModel.setUpModel(count, (item) -> {
                            if (item.visitDistribution != null) {
                            item.distribution = item.visitDistribution;
                            DbDistribution.set(item);
                            }
                        }, models);
            } else {
                model.distribution = model.visitDistribution;
                DbDistribution.set(model);
                updateProductList();
            }
        }
    }

    /**
     * Empty or null input is stored as "0". In multi-select the value goes to every selected row
     * and the passed model is ignored; otherwise only this row is saved and the list is refreshed.
     */
    private void setDistribution(DistributionModel model, String value) {
        if (TextUtils.isEmpty(value))
            value = "0";
        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models = getSelectedProductsList();
            int count = models.size();;
            showProgressDialog(count);
            // Copied into an effectively final local so the batch lambda can capture it.
            String finalValue = value;
            multiSelectViewModel.setUpModel(count, (item) -> {
                        item.distribution = finalValue;
                        DbDistribution.set(item);
                   }, models);
        } else {
            model.distribution = value;
            DbDistribution.set(model);
            updateProductList();
        }
    }

    /**
     * Empty or null input is stored as "0". A concurrent model always takes the single-row path,
     * and the batch skips concurrent rows, so concurrent facings are never overwritten in bulk.
     */
    private void setFacing(DistributionModel model, String value) {
        if (TextUtils.isEmpty(value))
            value = "0";
        if (mAdapter.isMultiselectEnabled() && !model.isConcurrent) {
            List<DistributionModel> models = getSelectedProductsList();
            int count = models.size();;
            showProgressDialog(count);
            String finalValue = value;
            multiSelectViewModel.setUpModel(count, (item) -> {
                if (!item.isConcurrent) {
                    item.facing = finalValue;
                    DbDistribution.set(item);
                }
            }, models);
        } else {
            model.facing = value;
            DbDistribution.set(model);
            updateProductList();
        }
    }

    /**
     * Empty or null input gives a price of 0; otherwise the text is parsed with Double.valueOf.
     * Multi-select applies the same price to every selected row.
     */
    private void setPrice(DistributionModel model, String value) {
        double price = 0;
        if (!TextUtils.isEmpty(value))
            price = Double.valueOf(value);
        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models = getSelectedProductsList();
            int count = models.size();;
            showProgressDialog(count);
            double finalPrice = price;
            multiSelectViewModel.setUpModel(count, (item) -> {
                        item.price = finalPrice;
                    DbDistribution.set(item);
                    }, models);
        } else {
            model.price = price;
            DbDistribution.set(model);
            updateProductList();
        }
    }

    /**
     * Reuses a dialog already held or found by tag, creating one only when neither exists; max is
     * reset on every call because a reused dialog may hold an older count.
     */
    private void showProgressDialog(int max) {
        if (mDialog == null) {
            Fragment fragment = getParentFragmentManager().findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
            if (fragment != null) {
                mDialog = (MultiSelectProgressDialog) fragment;
            } else {
                mDialog = MultiSelectProgressDialog.newInstance(max);
            }
        }
        mDialog.setMax(max);
        mDialog.show(getParentFragmentManager(), DIALOG_TAG_MULTISELECT_PROGRESS);
    }

    /**
     * Copies the chosen filter's value into the matching mListState field, where a null value
     * clears it, and then reloads the list for any filter id.
     */
    @Override
    public void onFilterSelected(Filter source) {
        closeCalc();

        super.onFilterSelected(source);

        switch (source.getFilterId()) {
            case FILTER_PRODUCT_ID:
                mListState.mFilterProductInfo = source.getFilterValue() != null
                        ? (ProductFiltersTreeAdapter.ProductInfoModel)source.getFilterValue()
                        : null;
                break;
            case FILTER_UNITS_ID:
                mListState.mUnitsId = source.getFilterValue() != null
                        ? ((ListItemValueModel) source.getFilterValue()).filterIntId
                        : null;
                break;
            case FILTER_SUBCATEGORY_ID:
                mListState.mSubCategoryId = source.getFilterValue() != null
                        ? ((ListItemValueModel) source.getFilterValue()).filterIntId
                        : null;
                break;
            case FILTER_UPL_ID:
                mListState.mUplId = source.getFilterValue() != null
                        ? ((CustomFilter) source).getStringValue()
                        : null;
                break;
            case FILTER_CUSTOM_FILTER_ID:
                mListState.mCustomFilter = ((CustomFilter) source).getPreparedSql();
                break;
            // Joins the filter expressions of the chosen rules with spaces; for example rules {1,
            // 3} give "expr1 expr3 " (trailing space included), and no selection gives an empty
            // string.
            case FILTER_RULES_ID:
                // check rule filter
                HashSet<Integer> filterValue = ((CustomFilter) source).getIntegerSetValue();
                StringBuilder sb = new StringBuilder();
                if (filterValue != null) {
                    for (Integer item : filterValue) {
                        sb.append((mCheckRuleFilterList.get(item).filterExpression)).append(" ");
                    }
                }
                mListState.mRulesFilterExpression = sb.toString();
                break;
            case FILTER_PAY_FORM_ID:
                mListState.mPayFormId = source.getFilterValue() != null
                        ? ((ListItemValueModel) source.getFilterValue()).filterIntId
                        : null;
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                // favorites filter
                mListState.mFavoritesFilter = ((CustomFilter) source).getPreparedSql();
                break;
            case FILTER_LAST_SOLD:
                mListState.mLastSoldFilter = ((CustomFilter) source).getStringValue();
                break;
        }
        updateProductList();
    }

    /**
     * Clears the filter state, and if mUplId is still non-empty afterwards, marks the UPL filter
     * selected again with the default label so the toolbar matches the query, then reloads.
     */
    @Override
    public void onFiltersReset() {
        closeCalc();
        mListState.clearFilters();

        if (mListState.mUplId != null && !mListState.mUplId.isEmpty()) {
            Filter curFilter = getFilter(FILTER_UPL_ID);
            curFilter.setSelected(true);
            curFilter.setTextValue(mListState.mDefaultUPLLabel);
        }

        super.onFiltersReset();
        updateProductList();
    }

    /**
     * Clears the filter state without reloading, unlike onFiltersReset.
     */
    @Override
    protected void resetFilters() {
        super.resetFilters();
        mListState.clearFilters();
    }

    @Override
    protected String getActivityId() {
        return "svm_Distribution";
    }

    @Override
    protected String getFormUIID() {
        return FORM_UUID;
    }

    /**
     * Tests a candidate custom filter by swapping it into mListState, validating the product
     * query, and restoring the old value. Null or unchanged text is treated as valid without a
     * query.
     */
    @Override
    public boolean filterValidate(String filter) {
        boolean isValid = true;

        if (filter != null && !TextUtils.equals(filter, mListState.mCustomFilter)) {
            String tmpFilter = mListState.mCustomFilter;
            mListState.mCustomFilter = filter;
            isValid = DbDistribution.validateProductListQuery(mOutletId, mListState);
            mListState.mCustomFilter = tmpFilter;
        }

        return isValid;
    }

    @Override
    public String getFilterSqlExpression() {
        // Null until onCreateView has built the command.
        return dbProductListCmd == null ? null : dbProductListCmd.getFilter();
    }

    /**
     * Builds the toolbar filters only once, when the base has none yet. Optional filters are added
     * only when their preconditions hold, and a default custom filter is applied to mListState
     * immediately.
     */
    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();
        if (!hasFilters()) {
            ProductFiltersTreeAdapter adapter = new ProductFiltersTreeAdapter(getToolbarActivity(), true, 2,
                    dbProductListCmd.getSqlCmd());
            boolean hasDefaultFilter = false;
            Filter curFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_PRODUCT_ID, FILTER_TAG)
                    .setFilterName(R.string.label_general_production)
                    .build();
            ((TreeListFilter) curFilter).setFilterExtraData(adapter);
            // An empty ProductInfoModel gives the product tree filter its initial "nothing chosen"
            // value.
            curFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
            list.put(FILTER_PRODUCT_ID, curFilter);

            // filter by units
            ListAdapter adapterList = new ListAdapter<>(getActivity(), DbDistribution.getUnits());
            curFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_UNITS_ID, FILTER_TAG)
                    .setFilterExtraData(adapterList)
                    .setFilterName(getString(R.string.label_general_units))
                    .build();
            list.put(FILTER_UNITS_ID, curFilter);

            // filter by subcategories
            adapterList = new ListAdapter<>(getActivity(), DbDistribution.getSubCategories());
            curFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SUBCATEGORY_ID, FILTER_TAG)
                    .setFilterExtraData(adapterList)
                    .setFilterName(getString(R.string.label_general_subcategory))
                    .build();
            list.put(FILTER_SUBCATEGORY_ID, curFilter);

            // filter by UPL (if needed)
            if (UPLMultiselectFilter.isNeededAll() && UPLMultiselectFilter.isNeededForCurTT()) {
                UPLMultiselectFilter customView = UPLMultiselectFilter.getInstance();
                curFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG)
                        .setFilterExtraData(customView)
                        .setFilterName(getString(R.string.label_upl_menu_button))
                        .build();
                curFilter.setTextValue(mListState.mDefaultUPLLabel);
                list.put(FILTER_UPL_ID, curFilter);
                curFilter.setSelected(mListState.mUplId != null);
            }

            addCheckRuleFilter(list, FILTER_TAG);

            if (DbCustomFilters.haveCustomFilters("svmDistribution")) {
                curFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTER_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("svmDistribution"))
                        .build();

                // When a default custom filter exists, its SQL goes straight into mListState; the
                // list is refreshed at the end of this method.
                hasDefaultFilter = CustomFilter.hasDefaultFilter("svmDistribution", this, getToolbarActivity(), true);
                if (hasDefaultFilter) {
                    ((CustomFilter) curFilter).initDefaultFilter("svmDistribution");
                    mListState.mCustomFilter = ((CustomFilter) curFilter).getPreparedSql();
                }
                list.put(FILTER_CUSTOM_FILTER_ID, curFilter);
            }

            ListAdapter distrState = new ListAdapter<>(getActivity(), DbDistribution.getPayForms());
            list.put(FILTER_PAY_FORM_ID, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_PAY_FORM_ID, FILTER_TAG)
                    .setFilterExtraData(distrState)
                    .setFilterName(getString(R.string.label_payforms))
                    .build());
            // The last-sold filter needs both the preference and data in LastSoldProductFilter.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                LastSoldProductFilter lastSoldProductFilter = LastSoldProductFilter.getInstance();
                if (lastSoldProductFilter.hasData()) {
                    list.put(FILTER_LAST_SOLD, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                            .setFilterName(R.string.label_order_filter_last_sold)
                            .setFilterExtraData(lastSoldProductFilter).build());
                }
            }
            // update if custom default filter set
            if (hasDefaultFilter)
                updateProductList();
        }

        return list;
    }

    /**
     * Re-runs the product query with the current state and session and hands the rows to the
     * adapter; before onCreateView it does nothing.
     */
    private void updateProductList() {
        if (dbProductListCmd != null) {
            dbProductListCmd.update(mOutletId, mListState, mSessionId);
            mAdapter.setItems(dbProductListCmd.getItems());
        }
    }

    /**
     * Dismisses a showing NumPad and redraws the rows; the result tells the caller whether a pad
     * was actually closed, and onCalcClose returns it as is.
     */
    private boolean closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    @Override
    public boolean onCalcClose() {
        return closeCalc();
    }

    /**
     * Selected keys are adapter positions, turned into models at call time, so the list reflects
     * the rows shown at this moment.
     */
    private List<DistributionModel> getSelectedProductsList() {
        final SparseIntegerArrayParcelable selectedItems = mAdapter.getSelectedItems();
        int selectedItemsSize = selectedItems.size();
        List<DistributionModel> models = new ArrayList<>(selectedItemsSize);

        for (int i = 0; i < selectedItemsSize; i++) {
            models.add(mAdapter.getItem(selectedItems.keyAt(i)));
        }
        return models;
    }

    /**
     * Always consumes the long press; it starts multi-select only when the feature is on and not
     * already active.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (mIsMultipleSelectionOfProducts && !mAdapter.isMultiselectEnabled())
            startMultiSelect();
        return true;
    }

    /**
     * Selection changes update the action-mode title only while that mode is open.
     */
    @Override
    public void onCheckedChanged() {
        if (mActionMode != null) {
            updateMultiSelectState();
        }
    }

    /**
     * mSelectedAll is recomputed only for a non-empty selection (3 of 3 rows gives true); an empty
     * selection keeps the previous value. The title shows the label followed by the selected
     * count.
     */
    private void updateMultiSelectState() {
        if (mAdapter.getSelectedItems().size() != 0)
            mSelectedAll = mAdapter.getSelectedItems().size() == mAdapter.getCount();

        mMultiSelectMenuItem.setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        mMultiSelectMenuItem.setTitle(mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);
        String label = getString(R.string.ab_label_selected);
        mActionMode.setTitle(String.format("%s %d", label, mAdapter.getSelectedItems().size()));
    }

    /**
     * Turns on adapter selection and multi-choice mode and swaps the fragment toolbar for a
     * support action mode whose single item toggles select-all; destroying the mode undoes all of
     * this.
     */
    private void startMultiSelect() {
        mAdapter.setMultiselectEnabled(true);
        mListView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        mFragmentToolbar.setVisibility(View.GONE);
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                mMultiSelectMenuItem = menu.add(Menu.NONE, R.id.ab_menu_multiselect, Menu.NONE,
                        mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all).setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
                mMultiSelectMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.ab_menu_multiselect:
                        int count = mAdapter.getCount();
                        // Select-all runs only when the row count is between 1 and
                        // MAX_MULTI_SELECT_COUNT - 1; otherwise a snackbar in the brand colour
                        // reports the limit.
                        if (count > 0 && count < MAX_MULTI_SELECT_COUNT) {
                            mSelectedAll = !mSelectedAll;
                            mAdapter.selectItems(mSelectedAll);
                            updateMultiSelectState();
                        } else {
                            final Snackbar snackbar = Snackbar.make(getView(),
                                    String.format(getString(R.string.label_distribution_select_error), MAX_MULTI_SELECT_COUNT),
                                    Snackbar.LENGTH_LONG);
                            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                                    .setTextColor(getResources().getColor(R.color._color_brand));
                            snackbar.show();
                        }
                        return true;
                    default:
                        return false;
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                mActionMode = null;
                mMultiSelectMenuItem = null;
                mAdapter.setMultiselectEnabled(false);
                mSelectedAll = false;
                mListView.setChoiceMode(AbsListView.CHOICE_MODE_NONE);
                mFragmentToolbar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }
        });
        // Sets the action-mode title and icon from the current selection right after the mode
        // starts.
        updateMultiSelectState();
    }
}
