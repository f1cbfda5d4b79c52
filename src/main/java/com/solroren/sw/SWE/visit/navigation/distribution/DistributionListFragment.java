/*
 * Shows the distribution list for the current visit's outlet card. It builds a header with column
 * captions and a priority-list panel, and a list fed by DistributionAdapter, which reads rows
 * through a DbDistribution list command built from a shared DistributionListState. Filter, search
 * and sort changes all write into mListState, then updateDistributionList pushes that state into
 * the command and refreshes the adapter. Tapping a cell opens a NumPad for distribution, facing or
 * price, and the value goes straight to DbDistribution for one row. In multi-select mode the save
 * runs in an AsyncTask held by a retained fragment, which shows a progress dialog and reloads the
 * list when done; tooltip taps copy last-visit values the same way.
 */
package com.solroren.sw.SWE.visit.navigation.distribution;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.android.material.snackbar.Snackbar;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterDao;
import com.solroren.dbProviders.mainDb.SWE.visit.navigation.filtres.UplFilterModel;
import com.solroren.dbProviders.mainDb.visit.navigation.distribution.DistributionModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.SalesWorksApplication;
import com.solroren.sw.SWE.enums.EAutoFillingMode;
import com.solroren.sw.SWE.image_recognition.trax.DbTraxHelper;
import com.solroren.sw.SWE.utils.SparseIntegerArrayParcelable;
import com.solroren.sw.SWE.visit.navigation.biz.ActivityCheckRuleFilter;
import com.solroren.sw.SWE.visit.navigation.biz.BizFragment;
import com.solroren.sw.SWE.visit.navigation.distribution.db.DbDistribution;
import com.solroren.sw.SWE.visit.navigation.ordering.detail.db.UplLastSoldDetails;
import com.solroren.sw.SWE.visit.navigation.ordering.order.MultiSelectProgressDialog;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.LastSoldProductFilter;
import com.solroren.sw.SWE.visit.navigation.ordering.order.filtres.UplFilter;
import com.solroren.sw.SWE.visit.navigation.target.TargetActivity;
import com.solroren.sw.core.customization.FieldsNameMapping;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.compat.filter.sort.eSortType;
import com.solroren.sw.corelib.customization.FieldsNameCustomizer;
import com.solroren.sw.corelib.db.DbActivityCheckRule;
import com.solroren.sw.corelib.db.binders.Preferences;
import com.solroren.sw.corelib.db.binders.UserPrefs;
import com.solroren.sw.corelib.function.Action2;
import com.solroren.sw.corelib.gamification.ETransportActivity;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.FilterValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.db.DbCustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.IntegerHashSetValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.SqlExpressionValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.model.StringValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.view.CustomFilters;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.DelayedAction;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.widget.ListViewEmpty;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;
import com.solroren.sw.module.reports.db.DbReport;
import com.solroren.sw.supervisor.distribution.CaptureModeEnum;
import com.solroren.sw.supervisor.distribution.widget.CaptureModeWidget;
import com.solroren.sw.supervisor.distribution.widget.WidgetStateEnum;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Receives row callbacks from DistributionAdapter (calculator requests, tooltip taps, details,
 * selection), NumPad dismiss events and list long clicks, which start multi-select mode.
 */
public class DistributionListFragment extends BizFragment implements DistributionAdapter.OnItemActionListener, NumPad.OnDismissListener,
        AdapterView.OnItemLongClickListener {
    private static final String DIALOG_TAG_MULTISELECT_PROGRESS = "DistributionListFragment.DIALOG_TAG_MULTISELECT_PROGRESS";
    /**
     * The select-all toggle in the action mode works only when the list holds between 1 and 499
     * rows; at 500 or more, or with an empty list, a snackbar with this number is shown instead.
     */
    private static final int MAX_MULTI_SELECT_COUNT = 500;
    /**
     * Tag under which findOrCreateRetainFragment looks up or adds the RetainFragment, so a save
     * task started before the fragment was recreated can be found again in onActivityCreated.
     */
    private static final String TAG_RETAIN_ASYNC_TASK_FRAGMENT = "TAG_RETAIN_ASYNC_TASK_FRAGMENT";
    public static final String KEY_SELECTED_ALL = "KEY_SELECTED_ALL";
    private static final String BUNDLE_MULTI_SELECT_DIST_VALUE = "BUNDLE_MULTI_SELECT_DIST_VALUE";
    private static final String BUNDLE_MULTI_SELECT_FACING_VALUE = "BUNDLE_MULTI_SELECT_FACING_VALUE";
    private static final String BUNDLE_MULTI_SELECT_PRICE_VALUE = "BUNDLE_MULTI_SELECT_PRICE_VALUE";
    /**
     * Sort ids handled by setSortOrder: the two name ids set mSortType and turn the UPL ordering
     * off, and the two UPL ids do the reverse.
     */
    private static final int SORT_NAME_ASC = 1001;
    private static final int SORT_NAME_DESC = 1002;
    private static final int SORT_UPL_ORDER_ASC = 1003;
    private static final int SORT_UPL_ORDER_DESC = 1004;
    /**
     * Filter ids are both the keys of the SparseArray built in getFiltersList and the cases
     * switched on in onFilterSelected; FILTER_RULES_ID is also set directly by
     * onCheckRuleSelected.
     */
    private static final int FILTER_PRODUCT_ID = 0;
    private static final int FILTER_SUBCATEGORY_ID = 1;
    private static final int FILTER_UNITS_ID = 2;
    private static final int FILTER_UPL_ID = 3;
    private static final int FILTER_CUSTOM_FILTERS_ID = 4;
    private static final int FILTER_RULES_ID = 5;
    private static final int FILTER_LAST_SOLD = 6;
    private static final String FORM_UUID = "{24192EB3-B37F-4E41-A187-06AA0E2B8C03}";
    private static final String FILTER_TAG = "DistributionFragment.FILTER_TAG";

    private LinearLayout mRootContainer;
    /**
     * Chosen by initToolTipMode before the view exists; onCreateView uses it to decide whether
     * last-visit values are auto-filled and whether the tooltip image placeholder stays, and it is
     * passed to the adapter.
     */
    private EAutoFillingMode mMode;
    private ListViewEmpty mListView;
    /**
     * Computed per visit in onCreateView; while true the facing header is disabled, the adapter
     * receives false for its facing flag, and last-visit facing values are not copied by the
     * all-values tooltip or the multi-select tasks.
     */
    boolean mIsTraxSessionEnabled;
    private DistributionAdapter mAdapter;
    private OnListActionListener mProductSelectListener;
    /**
     * Product id of the row whose NumPad was shown last; combined with the locked flags it makes a
     * second tap on the same column of the same product a no-op.
     */
    private int mSelectedId;
    /**
     * Single calculator shared by all three columns; it is rebuilt only when no calculator of the
     * tapped kind is open, otherwise reused with new title, type and model.
     */
    private NumPad mNumPad;
    private TextView mPqColumn;
    private TextView mFacingColumn;
    private MenuItem mMultiSelectMenuItem;
    private ImageView mHeaderPqColumnIcon;
    private ImageView mHeaderFacingColumnIcon;
    private ImageView mImageSort;
    /**
     * Created in onCreateView from the card id and mListState; the adapter reads rows through it
     * and updateDistributionList calls update(mListState) before each refresh, so it is null until
     * the view exists.
     */
    private DbDistribution.DbDistributionListCmd dbDistributionListCmd;
    private ActionMode mActionMode;
    /**
     * True when every row is selected in multi-select mode; it picks the icon and title of the
     * action-mode toggle, is saved in the bundle and is cleared when the action mode ends.
     */
    private boolean mSelectedAll;
    private View mUplTooltipContainer;
    private LinearLayout mUplListContainer;
    /**
     * Search text remembered when opening a product's details, replayed by
     * setLastSearchAfterBackFromDetailFragment when coming back.
     */
    private String mLastSearch;
    /**
     * Set by initTooltipContainer when no UPL descriptions exist; the priority-list button is then
     * made invisible.
     */
    private boolean mIsUplTooltipContainerEmpty;
    private boolean mIsUplTooltipContainerOpen;
    private String BUNDLE_IS_TOOLTIP_CONTAINER_OPEN = "BUNDLE_IS_TOOLTIP_CONTAINER_OPEN";
    private String BUNDLE_LIST_STATE = "BUNDLE_LIST_STATE";
    /**
     * Each flag is true while the NumPad of that column is on screen; the LifeCycleCallback
     * objects below set and clear them.
     */
    private boolean mNumPadDistrLocked = false;
    private boolean mNumPadFacingLocked = false;
    private boolean mNumPadPriceLocked = false;
    /**
     * Last value typed into each calculator while multi-select is on; it seeds the NumPad for rows
     * that have no value yet and survives recreation through the bundle.
     */
    private String mDistMultiSelectValue = "0";
    private String mPriceMultiSelectValue = "0.00";
    private String mFacingMultiSelectValue = "0";
    /**
     * Holds search text, filter expressions, sort types and column filter switches; every query
     * goes through dbDistributionListCmd.update with this object.
     */
    private DistributionListState mListState;
    /**
     * Wraps updateDistributionList in a DelayedAction; onSearchChanged and the restore step in
     * getFiltersList run it instead of calling the method directly.
     */
    private final Action2<Boolean, Boolean> mUpdateListAction = (Action2<Boolean, Boolean>) new DelayedAction<>(
            (Action2<Boolean, Boolean>) this::updateDistributionList).getAction();
    /**
     * Read once in onCreate; gates the multi-select menu item, the long-click entry and the
     * restart of multi-select in onActivityCreated.
     */
    private boolean mIsMultipleSelectionOfProducts;
    /**
     * The search-text and position keys are read back in onCreateView; the changed-list key is
     * only written in onSaveInstanceState.
     */
    private static final String BUNDLE_EQUIPMENT_SEARCH_TEXT = "BUNDLE_EQUIPMENT_ADAPTER_SEATCH_TEXT";
    private static final String BUNDLE_EQUIPMENT_ADAPTER_POSITION = "BUNDLE_EQUIPMENT_ADAPTER_POSITION_DISTRIBUTION";
    private static final String BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST = "BUNDLE_EQUIPMENT_ADAPTER_CHANGED_DISTRIBUTION";

    @Override
    protected String getCurrentActivityId() {
        return ETransportActivity.act_Distribution.getName();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved instance restores tooltip panel state, list state, the three multi-select seed
        // values and the select-all flag; a fresh start creates a list state for the visit's
        // outlet.
        if (savedInstanceState != null) {
            mIsUplTooltipContainerOpen = savedInstanceState.getBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, false);
            mListState = savedInstanceState.getParcelable(BUNDLE_LIST_STATE);
            mDistMultiSelectValue = savedInstanceState.getString(BUNDLE_MULTI_SELECT_DIST_VALUE);
            mPriceMultiSelectValue = savedInstanceState.getString(BUNDLE_MULTI_SELECT_PRICE_VALUE);
            mFacingMultiSelectValue = savedInstanceState.getString(BUNDLE_MULTI_SELECT_FACING_VALUE);
            mSelectedAll = savedInstanceState.getBoolean(KEY_SELECTED_ALL);
        } else {
            mListState = new DistributionListState(getBizModel().getVisit().getOutletId());
        }

        mIsMultipleSelectionOfProducts = UserPrefs.getObj().USE_MULTIPLE_SELECTION_OF_PRODUCTS.get();

        // When the activity was opened from a context menu, the toolbar shows a back arrow instead
        // of the navigation drawer.
        Bundle extras = getActivity().getIntent().getExtras();
        boolean startFromContextMenu = extras != null && extras.getBoolean("BizFragment.BUNDLE_STARTED_FROM_CONTEXT_MENU");
        if (startFromContextMenu) {
            mShowNavigationBack = true;
            mUseNavigationDrawer = false;
        }

        // Must run before onCreateView, which reads mMode to decide auto-filling and the tooltip
        // placeholder.
        initToolTipMode();
        setSortInTableHeader();
        Logger.log(Event.Distribution, Activity.Create);
    }

    /**
     * Leaves mMode OFF unless previous distribution values are enabled; then the tip preference
     * maps 0 to AUTO_FILLING, 1 to TOOLTIP and 2 to ALWAYS_SHOW_TOOLTIP, and any other value keeps
     * OFF.
     */
    private void initToolTipMode() {
        mMode = EAutoFillingMode.OFF;
        if (UserPrefs.getObj().USE_PREVIOUS_DISTRIBUTION_VALUES.get()) {
            int mode = UserPrefs.getObj().USE_PREVIOUS_DISTR_VALUES_AS_TIP.get();

            switch (mode) {
                case 0: {
                    mMode = EAutoFillingMode.AUTO_FILLING;
                    break;
                }

                case 1: {
                    mMode = EAutoFillingMode.TOOLTIP;
                    break;
                }
                case 2: {
                    mMode = EAutoFillingMode.ALWAYS_SHOW_TOOLTIP;
                    break;
                }
            }
        }
    }

    /**
     * Builds the header into the scroll container, configures each column from the visit's capture
     * modes, creates the adapter over dbDistributionListCmd and adds the list to the body; column
     * visibility must be set before mRootContainer is measured.
     */
    @Override
    public void onCreateView(LayoutInflater inflater, FrameLayout body, Bundle bundle) {
        mFragmentToolbar.setTitle(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_outlet_menu_distribution,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));

        View additionHeader = inflater.inflate(R.layout.frg_distribution_header, mScrollContainer, true);

        mUplTooltipContainer = additionHeader.findViewById(R.id.svm_distribution_frg_header_upl_tooltip_container);
        // Restores the panel state saved in onCreate, so an open priority-list panel stays open
        // after rotation.
        mUplTooltipContainer.setVisibility(mIsUplTooltipContainerOpen ? View.VISIBLE : View.GONE);

        mImageSort = (ImageView) additionHeader.findViewById(R.id.svm_distribution_frg_header_sort);
        // mutate() gives this ImageView its own drawable state, so the blue tint is not applied to
        // other users of the same drawable resource.
        mImageSort.getDrawable().mutate().setColorFilter(
                getContext().getResources().getColor(R.color._color_blue),
                PorterDuff.Mode.MULTIPLY);
        mImageSort.setOnClickListener(view -> sortItems());

        View priorityListButton = additionHeader.findViewById(R.id.svm_distribution_frg_header_priority_list);
        // Toggles the panel and the flag together, so the saved flag always matches the visible
        // state, then re-applies auto-hide on the root view.
        priorityListButton.setOnClickListener(view -> {
            mUplTooltipContainer.setVisibility(mUplTooltipContainer.getVisibility() == View.VISIBLE ?
                    View.GONE : View.VISIBLE);
            mIsUplTooltipContainerOpen = !mIsUplTooltipContainerOpen;
            setupAutoHide(getView());
        });
        mUplListContainer = (LinearLayout) additionHeader.findViewById(R.id.svm_distribution_frg_header_upl_list);

        // Has to run before the button visibility below, because it fills
        // mIsUplTooltipContainerEmpty; INVISIBLE rather than GONE keeps the button's space in the
        // header.
        initTooltipContainer();
        priorityListButton.setVisibility(mIsUplTooltipContainerEmpty ? View.INVISIBLE : View.VISIBLE);
        // The tooltip image placeholder is kept only for the two tooltip modes; in OFF and
        // AUTO_FILLING it is hidden when the layout contains it.
        if (!mMode.equals(EAutoFillingMode.TOOLTIP) && !mMode.equals(EAutoFillingMode.ALWAYS_SHOW_TOOLTIP)) {
            View stub = mScrollContainer.findViewById(R.id.svm_distribution_place_for_tooltip_image);
            if (stub != null)
                stub.setVisibility(View.GONE);

        }

        mIsTraxSessionEnabled = DbTraxHelper.isTraxAvailableForVisit(getBizModel().getVisit().getOlCardId(),
                getBizModel().getVisit().getOutletId(), getBizModel().getVisit().getCustId(), false);

        mHeaderPqColumnIcon = (ImageView) additionHeader.findViewById(R.id.svm_distribution_frg_header_pq_icon);
        mHeaderFacingColumnIcon = (ImageView) additionHeader.findViewById(R.id.svm_distribution_frg_header_facing_icon);
        // PRICE when the price-count preference is on, otherwise NOT_FIX, which hides the
        // price/quantity column header.
        CaptureModeEnum priceMode = UserPrefs.getObj().SHOW_PRICE_COUNT.get() ? CaptureModeEnum.PRICE : CaptureModeEnum.NOT_FIX;
        mPqColumn = (TextView) additionHeader.findViewById(R.id.svm_distribution_frg_header_pq);
        mFacingColumn = (TextView) additionHeader.findViewById(R.id.svm_distribution_frg_header_facing);

        View pqContainer = additionHeader.findViewById(R.id.svm_distribution_frg_header_pq_container);
        pqContainer.setVisibility(priceMode == CaptureModeEnum.NOT_FIX ? View.GONE : View.VISIBLE);
        // Tapping the header first closes any open calculator so its value is saved, then flips
        // the quantity column filter and reloads the list.
        pqContainer.setOnClickListener(view -> {
            closeCalc();
            toggleQuantityFilter();
        });
        mPqColumn.setText(priceMode == CaptureModeEnum.PRICE ?
                R.string.label_distribution_product_price :
                R.string.label_distribution_product_quantity);

        // This preference replaces the price or quantity caption chosen above with the customized
        // quantity caption.
        if (Preferences.getObj().B_SHOW_QTY_ON_DISTRIBUTION.get())
            mPqColumn.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_distribution_product_quantity,
                    SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));

        updateColumnView(mPqColumn, mHeaderPqColumnIcon, mListState.isQuantityFilterEnabled());

        CaptureModeEnum distributionMode = CaptureModeEnum.getModeById(getBizModel().getVisit().getDistributionMode());
        TextView distColumn = (TextView) additionHeader.findViewById(R.id.svm_distribution_frg_header_dist);
        distColumn.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_order_column_header_distribution,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        distColumn.setVisibility(distributionMode == CaptureModeEnum.NOT_FIX ?
                View.GONE : View.VISIBLE);

        CaptureModeEnum facingMode = CaptureModeEnum.getModeById(getBizModel().getVisit().getFacingMode());
        View facingContainer = additionHeader.findViewById(R.id.svm_distribution_frg_header_facing_container);
        facingContainer.setVisibility(facingMode == CaptureModeEnum.NOT_FIX ?
                View.GONE : View.VISIBLE);
        // Same pattern as the price column: close the calculator, then flip the facing column
        // filter and reload.
        facingContainer.setOnClickListener(view -> {
            closeCalc();
            toggleFacingFilter();
        });
        mFacingColumn.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_distribution_product_facing,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        // The facing header cannot be used while the visit has an image-recognition session.
        mFacingColumn.setEnabled(!mIsTraxSessionEnabled);
        updateColumnView(mFacingColumn, mHeaderFacingColumnIcon, mListState.isFacingFilterEnabled());

        mRootContainer = (LinearLayout) additionHeader.findViewById(R.id.svm_distribution_frg_header_columns);
        // measure(0, 0) uses UNSPECIFIED specs, so the row reports its natural height; that height
        // is stored as the part of the header that does not scroll.
        mRootContainer.measure(0, 0);
        mUnScrollableHeight = mRootContainer.getMeasuredHeight();

        mListView = new ListViewEmpty(getActivity());
        mListView.getListView().setSelector(android.R.color.transparent);

        CaptureModeEnum daMode = CaptureModeEnum.getModeById(getBizModel().getVisit().getDistributionMode());
        // The command takes the card id and the list state; the list state must exist before this,
        // which onCreate guarantees.
        dbDistributionListCmd = DbDistribution.createDistributionList(getBizModel().getVisit().getOlCardId(), mListState);

        // Seeds the list state with the toolbar's last query before the adapter first queries, so
        // the first load already honours it.
        mListState.mSearchText = getLastSearchQuery();
        // Both overrides read through dbDistributionListCmd: queryForItems loads the whole list
        // and queryForItem reloads one row by the product id of the item at that key, using the
        // current list state.
        mAdapter = new DistributionAdapter(this,
                mListView,
                getBizModel().getVisit().getOutletId(),
                UserPrefs.getObj().SHOW_PRICE_COUNT.get() ? CaptureModeEnum.PRICE : CaptureModeEnum.NOT_FIX,
                daMode,
                CaptureModeEnum.getModeById(getBizModel().getVisit().getFacingMode()),
                mMode,
                !mIsTraxSessionEnabled,
                getBizModel().getVisit().getOlCardId()) {
            @Override
            protected List<DistributionModel> queryForItems() {
                return dbDistributionListCmd.getItems();
            }

            @Override
            protected DistributionModel queryForItem(int key) {
                return dbDistributionListCmd.getItem(mListState, getItem(key).mProductId);
            }
        }
                .setActionListener(this);
        // With no saved instance, the arguments bundle filled by onStop is used instead, so
        // returning to a stopped fragment restores adapter state, position and search text.
        if (bundle == null && !getArguments().isEmpty())
            bundle = getArguments();
        if (bundle != null) {
            mAdapter.onRestoreInstanceState(bundle);
            mListView.setProggresState(true);
            // Shows the progress state, then refreshes from position 0 before restoring the saved
            // selection.
            mAdapter.refresh(0, true, false);
            mAdapter.setSelection(bundle.getInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION));
            mLastSearch = bundle.getString(BUNDLE_EQUIPMENT_SEARCH_TEXT);
        } else {
            // Auto-filling from the last visit happens only on a fresh open with no saved state; a
            // toast appears only when fillDataFromLastVisit reports that it filled data.
            if (mMode.equals(EAutoFillingMode.AUTO_FILLING)) {
                if (DbDistribution.fillDataFromLastVisit(mIsTraxSessionEnabled))
                    Toast.makeText(getActivity(), R.string.msg_fill_data_from_last_visit, Toast.LENGTH_LONG).show();
            }
        }
        TextView reasonOosView = additionHeader.findViewById(R.id.svm_distribution_frg_header_reason_oos);
        reasonOosView.setText(FieldsNameCustomizer.getCustomFieldNameById(R.string.label_full_info_reason_oos,
                SalesWorksApplication.getContext(), FieldsNameMapping.getResourceIdsMap()));
        // The adapter reports how many capture widgets a row shows; the post runs the change on
        // the header view's queue. The reason column shows only with fewer than four widgets, the
        // REASON_OOS preference on, and a distribution mode other than STOCK or NOT_FIX; for
        // example 3 widgets in any other mode with the preference on makes it visible, 4 widgets
        // hides it.
        mAdapter.setClickableZonesListener(widgetsCount -> reasonOosView.post(() -> {
            boolean visibility = widgetsCount < 4
                    && UserPrefs.getObj().REASON_OOS.get()
                    && daMode != CaptureModeEnum.STOCK
                    && daMode != CaptureModeEnum.NOT_FIX;
            reasonOosView.setVisibility(visibility ? View.VISIBLE : View.GONE);
        }));

        mListView.setAdapter(mAdapter);
        mListView.setOnItemLongClickListener(this);

        Logger.log(Event.Distribution, Activity.Open);
        body.addView(mListView);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Re-enters multi-select when the adapter came back with it enabled, then points a
        // still-running save task at this new fragment instance so its progress and completion
        // reach the current UI.
        super.onActivityCreated(savedInstanceState);
        if (mIsMultipleSelectionOfProducts) {
            if (mAdapter.isMultiselectEnabled()) {
                startMultiSelect();
            }
        }
        RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
        if (retainFragment.asyncTask != null) {
            if (retainFragment.asyncTask.getStatus() != AsyncTask.Status.FINISHED) {
                retainFragment.asyncTask.setParentFragment(this);
            }
        }
    }

    @Override
    public View getSortView() {
        return mImageSort;
    }

    @Override
    public Integer getFragmentNameId() {
        return R.string.svm_event_execution_title_distribution;
    }

    /**
     * Adds one tinted TextView per UPL description of the outlet to the panel and records whether
     * the list was empty. The priority name is appended only when a UPL has more than one
     * priority, e.g. name "Core", count 2, priority "High" gives "Core (High)", while count 1
     * gives just "Core".
     */
    private void initTooltipContainer() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;

        long outletId = getBizModel().getVisit().getOutletId();
        List<UplLastSoldDetails.UPLDescription> UPLDescriptionList = UplLastSoldDetails.getUplDescriptionList(-1,
                outletId,
                1,
                false);

        for (int i = 0; i < UPLDescriptionList.size(); i++) {
            UplLastSoldDetails.UPLDescription uplDescription = UPLDescriptionList.get(i);

            String name = uplDescription.uplName +
                    (uplDescription.uplPriorityCount > 1 ? " (" + uplDescription.uplPriorityName + ")" : "");
            TextView textView = uplLastSoldDetailsTextView(layoutParams, name, R.drawable.icon_priority_lists,
                    uplDescription.uplHighlightColor);
            mUplListContainer.addView(textView);
        }
        mIsUplTooltipContainerEmpty = UPLDescriptionList.size() == 0;
    }

    /**
     * Builds a panel row: the icon is mutated before tinting so the shared resource keeps its
     * colour, and it is drawn to the left of the text with the base padding.
     */
    private TextView uplLastSoldDetailsTextView(LinearLayout.LayoutParams layoutParams, String text, @DrawableRes int drawableId, @ColorInt int color) {
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(layoutParams);
        textView.setText(text);
        Drawable drawable = getResources().getDrawable(drawableId);
        if (drawable != null) {
            drawable.mutate().setColorFilter(
                    color,
                    PorterDuff.Mode.MULTIPLY);
        }
        textView.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen._base_padding_lr3));
        textView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        return textView;
    }

    /**
     * The report entry appears only when a report exists for the distribution activity, the
     * multi-select entry only when multiple selection of products is enabled.
     */
    @Override
    public void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        if (DbReport.hasReportForActivity(EReportActivity.act_Distribution.getActValue())) {
            menu.add(0, R.id.distribution_menu_action_bar_report, 0, R.string.label_reports).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        if (mIsMultipleSelectionOfProducts) {
            menu.add(0, R.id.ab_menu_multiselect, 0, R.string.ab_label_multi_select).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.distribution_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Distribution.getValue());
                HashMapParcelable reportValues = TargetActivity.initDataForReportActivity(getBizModel().getVisit().getOutletId(),
                        getBizModel().getVisit().getRouteId());
                intent.putExtra("BUNDLE_ACTIVITY_ID", EReportActivity.act_Distribution.getActValue());
                intent.putExtra("ReportActivity.REPORT_VALUES", reportValues);
                getActivity().startActivity(intent);
                return true;

            case R.id.ab_menu_multiselect:
                startMultiSelect();
                return true;

            default:
                return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onSearchChanged(String searchText) {
        // The calculator is closed first so its value is saved. A null stored search counts as
        // empty, so clearing an empty search does nothing; only real changes update mListState and
        // reload through the delayed action.
        closeCalc();

        if (searchText.equals(mListState.mSearchText == null ? "" : mListState.mSearchText))
            return;

        mListState.mSearchText = searchText;
        mUpdateListAction.run(true, true);
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        // Unlike search, a sort change reloads at once rather than through the delayed action.
        closeCalc();
        setSortOrder(sortModel.mId);
        updateDistributionList(true, true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        saveInstanceState(outState);
        outState.putString(BUNDLE_MULTI_SELECT_DIST_VALUE, mDistMultiSelectValue);
        outState.putString(BUNDLE_MULTI_SELECT_PRICE_VALUE, mPriceMultiSelectValue);
        outState.putString(BUNDLE_MULTI_SELECT_FACING_VALUE, mFacingMultiSelectValue);
        outState.putString(BUNDLE_EQUIPMENT_SEARCH_TEXT, mLastSearch);
        outState.putBoolean(KEY_SELECTED_ALL, mSelectedAll);
        outState.putInt(BUNDLE_EQUIPMENT_ADAPTER_POSITION, mAdapter.getSelection());
        outState.putIntegerArrayList(BUNDLE_EQUIPMENT_ADAPTER_CHANGED_LIST, mAdapter.getChangedItemIndexList());
    }

    @Override
    public void onPause() {
        // Closing the calculator on pause writes its value through the dismiss path before the
        // fragment leaves the screen.
        closeCalc();
        super.onPause();
    }


    @Override
    public void onStop() {
        // Writes adapter and list state into the arguments, which onCreateView falls back to when
        // it gets no saved bundle.
        saveInstanceState(getArguments());
        super.onStop();
    }

    @Override
    public boolean onBackPress() {
        final boolean calcVisible = mNumPad != null && mNumPad.isShowing();
        if (calcVisible) {
            mNumPad.dismiss();
            updateDistributionList(false, false);
        }
        return !calcVisible;
    }

    /**
     * Dismisses only a calculator that is on screen, unlike hideCalculator, which dismisses any
     * existing one.
     */
    private void closeCalc() {
        if (mNumPad != null && mNumPad.isShowing()) {
            mNumPad.dismiss();
        }
    }

    /**
     * Shared by onSaveInstanceState and onStop, so the arguments bundle and the saved bundle carry
     * the same adapter, panel and list state.
     */
    private void saveInstanceState(Bundle outState) {
        mAdapter.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_IS_TOOLTIP_CONTAINER_OPEN, mIsUplTooltipContainerOpen);
        outState.putParcelable(BUNDLE_LIST_STATE, mListState);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onFilterSelected(Filter filter) {
        // Copies the chosen filter's value into mListState by id, with a null value giving null or
        // 0. Rule ids are turned into their filter expressions joined with trailing spaces, e.g.
        // rules with "A" and "B" give "A B ". An unchanged favorites expression returns before the
        // reload; every other case ends with one full reload.
        closeCalc();
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_PRODUCT_ID:
                //noinspection unchecked
                mListState.mFilterProductInfo = filter.getFilterValue() == null ? null : (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
                Logger.log(Event.DistrProductFilter, Activity.Set);
                break;
            case FILTER_SUBCATEGORY_ID:
                mListState.mSubCategoryId = filter.getFilterValue() == null ? 0 : ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                Logger.log(Event.DistrSubCategoryFilter, Activity.Set);
                break;
            case FILTER_UNITS_ID:
                mListState.mUnitId = filter.getFilterValue() == null ? 0 : ((ListItemValueModel) filter.getFilterValue()).filterIntId;
                Logger.log(Event.DistrBaseUnitsFilter, Activity.Set);
                break;
            case FILTER_UPL_ID:
                mListState.mUPLFilter = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.DistrUPLFilter, Activity.Set);
                break;
            case FILTER_CUSTOM_FILTERS_ID:
                mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.DistrCustomFilter, Activity.Set);
                break;
            case FILTER_LAST_SOLD:
                mListState.mLastSoldFilter = ((CustomFilter) filter).getStringValue();
                Logger.log(Event.DistrLastSoldFilter, Activity.Set);
                break;
            case FILTER_RULES_ID:
                HashSet<Integer> filterValueList = ((CustomFilter) filter).getIntegerSetValue();
                StringBuilder stringBuilder = new StringBuilder("");
                if (filterValueList != null) {
                    for (Integer integer : filterValueList) {
                        stringBuilder.append(mCheckRuleFilterList.get(integer).filterExpression);
                        stringBuilder.append(" ");
                    }
                }
                mListState.mRulesFilterExpression = stringBuilder.toString();
                break;
            case CustomFilter.FILTER_FAVORITE_ID:
                // favorites filter
                if (TextUtils.equals(mListState.mFavoritesFilter, ((CustomFilter) filter).getPreparedSql()))
                    return;

                mListState.mFavoritesFilter = ((CustomFilter) filter).getPreparedSql();
                Logger.log(Event.DistrFavoritesFilter, Activity.Set);
                break;
        }

        updateDistributionList(true, true);
    }

    @Override
    public void onCheckRuleSelected(int ruleId, DbActivityCheckRule.CheckRuleModel model) {
        if (filterValidate(model.filterExpression)) {
            resetFilters();
            Filter filter = getFilter(FILTER_RULES_ID);
            HashSet<Integer> filterValueList = new HashSet<>();
            filterValueList.add(ruleId);

            ((ActivityCheckRuleFilter) filter.getFilterExtraData()).resetValue(filterValueList);

            ((CustomFilter) filter).setFilterValueFromIntegerSet(filterValueList);

            getFiltersList().put(FILTER_RULES_ID, filter);
            refreshFiltersList();
            onFilterSelected(filter);
            mListView.setAdapter(mAdapter);
        } else {
            showFilterError();
        }
    }

    private void resetFilters() {
        // Resets each filter without notifying, then clears the list state and refreshes the
        // filter menu icon; there is no reload here, the caller triggers it.
        SparseArray<Filter> filtersList = getFiltersList();
        for (int i = 0; i < filtersList.size(); i++) {
            Filter filter = filtersList.get(filtersList.keyAt(i));
            filter.resetFilter(false);
        }

        resetListState();
        updateMenuItemIcon();
    }

    @Override
    public void onFiltersReset() {
        resetListState();
        super.onFiltersReset();
        updateDistributionList(true, true);
    }

    private void resetListState() {
        // After resetFilter, a UPL filter still present in the state is shown as selected with its
        // default label, so the filter bar matches what the query will use.
        closeCalc();
        mListState.resetFilter();
        if (!TextUtils.isEmpty(mListState.mUPLFilter)) {
            Filter uplFilter = getFiltersList().get(FILTER_UPL_ID);
            if (uplFilter != null) {
                uplFilter.setSelected(true);
                uplFilter.setTextValue(mListState.mUplDefaultLabel);
            }

        }
    }

    @Override
    public boolean filterValidate(String sqlFilterExpression) {
        final String tempFilter = mListState.mCustomFilter;
        boolean ret = true;
        if (sqlFilterExpression == null || TextUtils.equals(sqlFilterExpression, tempFilter)) {
            return true;
        }

        mListState.mCustomFilter = sqlFilterExpression;
        ret = DbDistribution.validateDistributionListQuery(getBizModel().getVisit().getOlCardId(), mListState);
        mListState.mCustomFilter = tempFilter;

        return ret;
    }

    @Override
    public String getFilterSqlExpression() {
        return dbDistributionListCmd.getFilter();
    }


    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filterList = super.getFiltersList();
        if (!hasFilters()) {
            SparseArray<JSONObject> previousStateFilters = getLastFilteringState();
            // The filter kept by the base under key -777 is marked as restored, and its saved
            // expression, if any, becomes mFavoritesFilter.
            @SuppressWarnings("ConstantConditions") Filter filter = filterList.get(-777);
            FilterValueModel valueModel = null;
            JSONObject json = previousStateFilters.get(-777);
            if (json != null) {
                valueModel = new SqlExpressionValueModel().parseModel(json);
            }
            if (filter != null) {
                filter.setFromPreviousState(true);
                if (json != null) {
                    filter.setFilterValue(valueModel);
                    mListState.mFavoritesFilter = ((CustomFilter) filter).getExpressionValue();
                }
                filterList.put(-777, filter);
            }

            // The product tree filter is built over the list command's SQL; with no saved state it
            // starts with an empty ProductInfoModel.
            ProductFiltersTreeAdapter productFiltersTreeAdapter =
                    new ProductFiltersTreeAdapter(getToolbarActivity(), true, 2, dbDistributionListCmd.getSqlCmd());
            filter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_PRODUCT_ID, FILTER_TAG)
                    .setFilterName(R.string.label_general_production)
                    .build();
            ((TreeListFilter) filter).setFilterExtraData(productFiltersTreeAdapter);
            json = previousStateFilters.get(FILTER_PRODUCT_ID);
            if (json != null) {
                filter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel().parseModel(json));
                mListState.mFilterProductInfo = (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
            } else
                filter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
            filter.setFromPreviousState(true);
            filterList.put(FILTER_PRODUCT_ID, filter);

            ListAdapter listAdapter = new ListAdapter<>(getActivity(), DbDistribution.getSubCategories());
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_SUBCATEGORY_ID, FILTER_TAG)
                    .setFilterExtraData(listAdapter)
                    .setFilterName(getString(R.string.label_general_subcategory))
                    .build();
            filter.setFromPreviousState(true);
            json = previousStateFilters.get(FILTER_SUBCATEGORY_ID);
            if (json != null) {
                filter.setFilterValue(new ListItemValueModel().parseModel(json));
                mListState.mSubCategoryId = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
            }
            filterList.put(FILTER_SUBCATEGORY_ID, filter);

            listAdapter = new ListAdapter<>(getActivity(), DbDistribution.getUnits());
            filter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_UNITS_ID, FILTER_TAG)
                    .setFilterExtraData(listAdapter)
                    .setFilterName(getString(R.string.label_general_units))
                    .build();
            filter.setFromPreviousState(true);
            json = previousStateFilters.get(FILTER_UNITS_ID);
            if (json != null) {
                filter.setFilterValue(new ListItemValueModel().parseModel(json));
                mListState.mUnitId = ((ListItemValueModel) filter.getFilterValue()).filterIntId;
            }
            filter.setFromPreviousState(true);
            filterList.put(FILTER_UNITS_ID, filter);

            // initUplFilter returns null when the outlet has no UPL entries, so the UPL filter is
            // added only when there is something to choose.
            filter = initUplFilter();
            if (filter != null) {
                json = previousStateFilters.get(FILTER_UPL_ID);
                filter.setFromPreviousState(true);
                if (json != null) {
                    filter.setFilterValue(new StringValueModel().parseModel(json));
                    mListState.mUPLFilter = ((CustomFilter) filter).getStringValue();
                }
                filterList.put(FILTER_UPL_ID, filter);
            }

            // Added only when check rules exist; a saved rule set is turned into the joined
            // expression the same way as in onFilterSelected.
            if (!mCheckRuleFilterList.isEmpty()) {

                json = previousStateFilters.get(FILTER_RULES_ID);
                filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_RULES_ID, FILTER_TAG)
                        .setFilterExtraData(getCheckRuleFilter())
                        .setFilterName(R.string.activity_check_rule_filter_name)
                        .build();

                if (json != null) {
                    filter.setFilterValue(new IntegerHashSetValueModel().parseModel(json));
                    HashSet<Integer> filterValueList = ((CustomFilter) filter).getIntegerSetValue();
                    StringBuilder stringBuilder = new StringBuilder("");
                    if (filterValueList != null) {
                        for (Integer integer : filterValueList) {
                            stringBuilder.append(mCheckRuleFilterList.get(integer).filterExpression);
                            stringBuilder.append(" ");
                        }
                    }

                    mListState.mRulesFilterExpression = stringBuilder.toString();
                }
                filterList.put(FILTER_RULES_ID, filter);
            }

            // A saved custom filter value is restored; with no saved filter state at all, a
            // default custom filter for "distribution", if one exists, is applied and isSorted
            // forces the reload below.
            filter = initCustomFilter();
            boolean isSorted = false;
            if (filter != null) {
                json = previousStateFilters.get(FILTER_CUSTOM_FILTERS_ID);
                if (json != null) {
                    filter.setFilterValue(new SqlExpressionValueModel().parseModel(json));
                    mListState.mCustomFilter = ((CustomFilter) filter).getExpressionValue();
                    filter.setFromPreviousState(true);
                }
                if (previousStateFilters.size() == 0) {
                    isSorted = CustomFilter.hasDefaultFilter("distribution", this, getToolbarActivity(), true);
                    if (isSorted) {
                        ((CustomFilter) filter).initDefaultFilter("distribution");
                        mListState.mCustomFilter = ((CustomFilter) filter).getPreparedSql();
                        filter.setFromPreviousState(false);
                    }
                }
                filterList.put(FILTER_CUSTOM_FILTERS_ID, filter);
            }

            // The last-sold filter requires both the preference and data in LastSoldProductFilter.
            if (Preferences.getObj().B_SELECT_GOODS_IN_ORDER.get()) {
                LastSoldProductFilter instance = LastSoldProductFilter.getInstance();
                if (instance.hasData()) {
                    filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_LAST_SOLD, FILTER_TAG)
                            .setFilterName(R.string.label_order_filter_last_sold)
                            .setFilterExtraData(instance)
                            .build();
                    if (filter != null) {
                        json = previousStateFilters.get(FILTER_LAST_SOLD);
                        if (json != null) {
                            filter.setFilterValue(new StringValueModel().parseModel(json));
                            mListState.mLastSoldFilter = ((CustomFilter) filter).getStringValue();
                        }
                        filterList.put(FILTER_LAST_SOLD, filter);
                    }
                }
            }

            // Reloads when more than one filter state was saved, a search is active, a non-default
            // sort is chosen, or a default custom filter was applied. A set UPL filter overrides
            // the chosen sort with UPL ascending order, e.g. sort id SORT_NAME_DESC with a UPL
            // filter still gives UPL ascending.
            if (previousStateFilters.size() > 1 || !TextUtils.isEmpty(getSearchQuery()) || getSelectedSortId() != SortHelper.SORT_DEFAULT || isSorted) {
                setSortOrder(TextUtils.isEmpty(mListState.mUPLFilter) ? getSelectedSortId() : SORT_UPL_ORDER_ASC);
                mListState.mSearchText = getSearchQuery();
                mUpdateListAction.run(true, true);
                refreshFiltersList();
            }
        }
        return filterList;
    }

    @Override
    protected ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(1000, R.string.svm_sort_default, null));
        sortList.add(new SortHelper.SortModel(SORT_NAME_ASC,
                String.format("%s %s", getString(R.string.label_sort_name), getString(R.string.label_sort_a_z)),
                "ASC")
        );
        sortList.add(new SortHelper.SortModel(SORT_NAME_DESC,
                String.format("%s %s", getString(R.string.label_sort_name), getString(R.string.label_sort_z_a)),
                "DESC"
        ));

        if (Preferences.getObj().B_UPL_SORT_BY_ORDER.get()) {
            sortList.add(new SortHelper.SortModel(SORT_UPL_ORDER_ASC,
                    getString(R.string.label_sort_upl_asc),
                    "ASC")
            );
        }

        return sortList;
    }


    @Override
    public void onItemSelected() {
        if (mActionMode != null) {
            updateMultiSelectState();
        }
    }

    @Override
    public void onShowFacingCalc(View v, final DistributionModel model) {
        boolean isMultiselectEnabled = mAdapter.isMultiselectEnabled();
        if (v instanceof CaptureModeWidget) {
            Logger.log(Event.DistributionFacingCheckbox, Activity.Set);
            setFacing(model, ((CaptureModeWidget) v).getState().getStandardValue());
        } else {
            if (mNumPadFacingLocked && model.mProductId == mSelectedId) {
                return;
            }
            checkCalcLocked(model, mNumPadFacingCallback);
            Logger.log(Event.DistributionFacingCalc, Activity.Open);

            if (!mNumPadFacingLocked) {
                mNumPad = new NumPad.Builder()
                        .context(getActivity(), getToolbarActivity())
                        .inputType(isMultiselectEnabled || model.mIsProductWeight ? 2 : 1)
                        .title(model.mName)
                        .lifeCycleCallback(mNumPadFacingCallback)
                        .build();
            } else {
                String input = TextUtils.isEmpty(mNumPad.getInput()) ? "0" : mNumPad.getInput();
                setFacing((DistributionModel) mNumPad.getModel(), input);
                if (isMultiselectEnabled) {
                    mFacingMultiSelectValue = input;
                }
                mNumPad.setType(isMultiselectEnabled || model.mIsProductWeight ? 2 : 1);
                mNumPad.setTitle(model.mName);
                mNumPad.clearInput();
            }
            mNumPad.setModel(model);
            mNumPad.setOnDismissListener(this);

            String input;
            // The pad starts from the row's facing unless it is null or "-1"; then it uses the
            // last multi-select value in multi-select mode, otherwise "0".
            if (model.mFacingValue != null && !model.mFacingValue.equals("-1")) {
                input = model.mFacingValue;
            } else {
                input = isMultiselectEnabled ? mFacingMultiSelectValue : "0";
            }
            mNumPad.setInput(input);


            // Done saves the typed value with empty input stored as "0", and in multi-select mode
            // also keeps it as the seed for the next row.
            mNumPad.setOnDoneListener(input1 -> {
                if (mAdapter.isMultiselectEnabled()) {
                    mFacingMultiSelectValue = input1;
                }
                setFacing(model, TextUtils.isEmpty(input1) ? "0" : input1);
            });
            mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
            mNumPad.showInParent(mRootContainer, v);
            // Recorded last so the early return above recognises repeated taps on this product.
            mSelectedId = model.mProductId;
        }
    }

    @Override
    public void onShowDistributionCalc(View v, final DistributionModel model) {
        boolean isMultiselectEnabled = mAdapter.isMultiselectEnabled();
        if (v instanceof CaptureModeWidget) {
            String input = ((CaptureModeWidget) v).getState().getStandardValue();
            setDistribution(model, input, input.equals(String.valueOf(WidgetStateEnum.STATE_ABSENT.getStandardValue())) ? 0d : null);
        } else {
            if (mNumPadDistrLocked && model.mProductId == mSelectedId) {
                return;
            }
            checkCalcLocked(model, mNumPadDistrCallback);
            Logger.log(Event.DistributionDistCalc, Activity.Open);

            if (!mNumPadDistrLocked) {
                mNumPad = new NumPad.Builder()
                        .context(getActivity(), getToolbarActivity())
                        .inputType(isMultiselectEnabled || model.mIsProductWeight ? 2 : 1)
                        .title(model.mName)
                        .lifeCycleCallback(mNumPadDistrCallback)
                        .build();
            } else {
                String input = mNumPad.getInput();
                if (TextUtils.isEmpty(input) || input.equals("0"))
                    input = "0.0";
                if (isMultiselectEnabled) {
                    mDistMultiSelectValue = input;
                }
                setDistribution((DistributionModel) mNumPad.getModel(), input, input.equals("0.0") ? 0.0 : null);
                mNumPad.setType(isMultiselectEnabled || model.mIsProductWeight ? 2 : 1);
                mNumPad.setTitle(model.mName);
                mNumPad.clearInput();
            }
            mNumPad.setModel(model);
            mNumPad.setOnDismissListener(this);

            String input;
            // The pad starts from the row's distribution unless it is null or "-1", in which case
            // the multi-select seed or "0" is used.
            if (model.mDistributionValue != null && !model.mDistributionValue.equals("-1")) {
                input = model.mDistributionValue;
            } else {
                input = isMultiselectEnabled ? mDistMultiSelectValue : "0";
            }
            mNumPad.setInput(input);

            mNumPad.setOnDoneListener(input1 -> {
                if (TextUtils.isEmpty(input1) || input1.equals("0"))
                    input1 = "0.0";
                if (mAdapter.isMultiselectEnabled()) {
                    mDistMultiSelectValue = input1;
                }
                setDistribution(model, input1, input1.equals("0.0") ? 0.0 : null);
            });
            mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
            mNumPad.showInParent(mRootContainer, v);
            mSelectedId = model.mProductId;
        }
    }

    @Override
    public void onShowPriceCalc(View v, final DistributionModel model) {
        if (mNumPadPriceLocked && model.mProductId == mSelectedId) {
            return;
        }
        checkCalcLocked(model, mNumPadPriceCallback);
        Logger.log(Event.DistributionPriceCalc, Activity.Open);

        if (!mNumPadPriceLocked) {
            mNumPad = new NumPad.Builder()
                    .context(getActivity(), getToolbarActivity())
                    .inputType(2)
                    .title(model.mName)
                    .lifeCycleCallback(mNumPadPriceCallback)
                    .build();
        } else {
            DistributionModel currentModel = (DistributionModel) mNumPad.getModel();
            String input = mNumPad.getInput();
            if (mAdapter.isMultiselectEnabled()) {
                mPriceMultiSelectValue = input;
            }
            setPrice(currentModel, TextUtils.isEmpty(input) ? 0.0 : Double.valueOf(input));
            mNumPad.setType(2);
            mNumPad.setTitle(model.mName);
            mNumPad.clearInput();
        }
        mNumPad.setModel(model);
        mNumPad.setOnDismissListener(this);

        String input;
        if (!model.getPrice().equals("0.00")) {
            input = model.getPrice();
        } else {
            input = mAdapter.isMultiselectEnabled() ? mPriceMultiSelectValue : "0.00";
        }
        mNumPad.setInput(input);

        mNumPad.setOnDoneListener(input12 -> {
            if (mAdapter.isMultiselectEnabled()) {
                mPriceMultiSelectValue = input12;
            }
            setPrice(model, TextUtils.isEmpty(input12) ? 0.0 : Double.valueOf(input12));
        });

        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot2Filter()});
        mNumPad.showInParent(mRootContainer, v);
        mSelectedId = model.mProductId;
    }

    // Saves the value of a calculator opened for another column before a new one is shown
    private void checkCalcLocked(DistributionModel modelNew, NumPad.LifeCycleCallback currentCallback) {
        // For each column calculator that is open and differs from the requested one, its input is
        // normalised the same way as in that column's own path and saved only if it differs from
        // the row's stored value. When the new row is the same product, the saved value is copied
        // into the new model so the next pad starts from it. Example: distribution pad open on
        // product 7 with "3", facing tapped on 7: distribution "3" is saved, modelNew gets "3",
        // the pad is dismissed and a facing pad is built.
        if (mNumPad != null && mNumPad.isShowing()) {
            DistributionModel currentModel = (DistributionModel) mNumPad.getModel();
            String input = mNumPad.getInput();
            boolean needDismiss = false;

            if (currentCallback != mNumPadDistrCallback && mNumPadDistrLocked) {
                needDismiss = true;
                String distributionInput = input;
                if (TextUtils.isEmpty(distributionInput) || distributionInput.equals("0"))
                    distributionInput = "0.0";
                if (!distributionInput.equals(currentModel.mDistributionValue)) {
                    setDistribution((DistributionModel) mNumPad.getModel(),
                            distributionInput,
                            distributionInput.equals("0.0") ? 0.0 : null);
                    if (currentModel.mProductId == modelNew.mProductId)
                        modelNew.mDistributionValue = currentModel.mDistributionValue;
                }
            }
            if (currentCallback != mNumPadFacingCallback && mNumPadFacingLocked) {
                needDismiss = true;

                if (!(!TextUtils.isEmpty(input) ? input : "0").equals(currentModel.mFacingValue)) {
                    setFacing(currentModel, !TextUtils.isEmpty(input) ? input : "0");
                    if (currentModel.mProductId == modelNew.mProductId)
                        modelNew.mFacingValue = currentModel.mFacingValue;
                }
            }
            if (currentCallback != mNumPadPriceCallback && mNumPadPriceLocked) {
                needDismiss = true;

                // Compares by Double value, so input "2.5" and a stored 2.5 skip the write, while
                // a null stored price always causes one.
                if (!Double.valueOf(!TextUtils.isEmpty(input) ? input : "0").equals(currentModel.mPrice)) {
                    setPrice(currentModel, !TextUtils.isEmpty(input) ? Double.valueOf(input) : 0.0);
                    if (currentModel.mProductId == modelNew.mProductId)
                        modelNew.mPrice = currentModel.mPrice;
                }
            }
            if (needDismiss)
                mNumPad.dismiss();
        }
    }

    @Override
    public void onAllTooltipClick(DistributionModel model) {
        String lastPrice = null;
        if (UserPrefs.getObj().SHOW_PRICE_COUNT.get())
            lastPrice = model.getLastPrice();

        long olCardId = getBizModel().getVisit().getOlCardId();
        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models = getSelectedProductsList();
            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new TooltipExecuteTask(this, models.size(), TooltipExecuteTask.APPLY_ALL, !mIsTraxSessionEnabled);
            retainFragment.asyncTask.execute(models, olCardId);
        } else {
            if (lastPrice != null) {
                DbDistribution.setDistribution(olCardId,
                        String.valueOf(model.mProductId),
                        model.mLastDistributionValue != null ?
                                model.mLastDistributionValue : model.mDistributionValue,
                        lastPrice);
                DbDistribution.setFacing(olCardId,
                        String.valueOf(model.mProductId),
                        model.mLastFacingValue != null && !mIsTraxSessionEnabled ?
                                model.mLastFacingValue : model.mFacingValue,
                        lastPrice);
            } else {
                if (model.mLastDistributionValue != null)
                    DbDistribution.setDistribution(olCardId,
                            String.valueOf(model.mProductId),
                            model.mLastDistributionValue,
                            null);
                if (model.mLastFacingValue != null && !mIsTraxSessionEnabled)
                    DbDistribution.setFacing(olCardId,
                            String.valueOf(model.mProductId),
                            model.mLastFacingValue,
                            null);
            }
            updateListItem();
        }
    }

    @Override
    public void onDistributionTooltipClick(DistributionModel model) {
        long olCardId = getBizModel().getVisit().getOlCardId();
        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models = getSelectedProductsList();

            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new TooltipExecuteTask(this, models.size(), TooltipExecuteTask.APPLY_DISTRIBUTION, !mIsTraxSessionEnabled);
            retainFragment.asyncTask.execute(models, olCardId);
        } else {
            if (model.mLastDistributionValue != null) {
                DbDistribution.setDistribution(olCardId,
                        String.valueOf(model.mProductId),
                        model.mLastDistributionValue,
                        model.getPrice());
                DbDistribution.setFacing(olCardId,
                        String.valueOf(model.mProductId),
                        model.mFacingValue,
                        model.getPrice());

                updateListItem();
            }
        }
    }

    @Override
    public void onFacingTooltipClick(DistributionModel model) {
        long olCardId = getBizModel().getVisit().getOlCardId();
        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models = getSelectedProductsList();
            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new TooltipExecuteTask(this, models.size(), TooltipExecuteTask.APPLY_FACING, !mIsTraxSessionEnabled);
            retainFragment.asyncTask.execute(models, olCardId);

        } else if (model.mLastFacingValue != null) {
            DbDistribution.setFacing(olCardId,
                    String.valueOf(model.mProductId),
                    model.mLastFacingValue,
                    model.getPrice());

            updateListItem();
        }
    }

    @Override
    public void onPriceTooltipClick(DistributionModel model) {
        String lastPrice = null;
        if (UserPrefs.getObj().SHOW_PRICE_COUNT.get())
            lastPrice = model.getLastPrice();

        long olCardId = getBizModel().getVisit().getOlCardId();
        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models = getSelectedProductsList();
            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new TooltipExecuteTask(this, models.size(), TooltipExecuteTask.APPLY_PRICE, !mIsTraxSessionEnabled);
            retainFragment.asyncTask.execute(models, olCardId);
        } else {
            if (lastPrice != null) {
                DbDistribution.setDistribution(olCardId,
                        String.valueOf(model.mProductId),
                        model.mDistributionValue,
                        lastPrice);
                DbDistribution.setFacing(olCardId,
                        String.valueOf(model.mProductId),
                        model.mFacingValue,
                        lastPrice);
                updateListItem();
            }
        }
    }

    @Override
    public void onDetailsClick(int position) {
        hideCalculator();
        DistributionModel distributionModel = mAdapter.getItem(position);
        mAdapter.setSelectedPosition(position);
        if (mProductSelectListener != null && distributionModel != null) {
            mProductSelectListener.onProductSelect(distributionModel.mProductId);
            if (mSearchHelper.getSearchQuery() != null && !mSearchHelper.getSearchQuery().isEmpty()) {
                mLastSearch = mSearchHelper.getSearchQuery();
            }
            mSearchHelper.clearFocus();
            mSearchHelper.setSearchSelected(false);
        }
    }

    private void hideCalculator() {
        // Dismisses whenever a calculator exists, even one not on screen.
        if (mNumPad != null) {
            mNumPad.dismiss();
        }
    }

    /**
     * The listener receives product ids from onDetailsClick; without it details taps only select
     * the row.
     */
    public void setOnProductSelectListener(OnListActionListener listener) {
        mProductSelectListener = listener;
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
     * Returns null when no custom filters exist for "distribution", which makes getFiltersList
     * leave the custom filter out.
     */
    private Filter initCustomFilter() {
        return DbCustomFilters.haveCustomFilters("distribution") ?
                new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_CUSTOM_FILTERS_ID, FILTER_TAG)
                        .setFilterName(getString(R.string.label_outlet_custom_filter))
                        .setFilterExtraData(CustomFilters.getInstance("distribution"))
                        .build()
                : null;
    }

    private Filter initUplFilter() {
        // Returns null when the outlet has no UPL entries. When the list state holds a default
        // UPL, the filter is pre-selected with its label and value and a reload is requested at
        // once, while getFiltersList is still building the filter set.
        List<UplFilterModel> uplList = UplFilterDao.get().getUplFilter(getBizModel().getVisit().getOutletId(),
                false,
                1,
                0
        );
        Filter uplFilter = null;
        if (uplList.size() > 0) {

            uplFilter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_UPL_ID, FILTER_TAG)
                    .setFilterName(getString(R.string.label_upl_menu_button))
                    .setFilterExtraData(UplFilter.getInstance(uplList))
                    .build();

            if (!TextUtils.isEmpty(mListState.mDefaultUPL)) {
                uplFilter.setSelected(true);
                uplFilter.setTextValue(mListState.mUplDefaultLabel);
                ((CustomFilter) uplFilter).setFilterValueFromString(mListState.mDefaultUPL,
                        mListState.mUplDefaultLabel);
                updateDistributionList(true, true);
            }
        }
        return uplFilter;
    }

    /**
     * Each callback object only flips its column's locked flag when the NumPad is created or
     * dismissed; checkCalcLocked compares the callback identity to tell which column is being
     * requested.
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

    @SuppressWarnings("unchecked")
    private void updateDistributionList(boolean isNewQuery, boolean isFullReload) {
        if (dbDistributionListCmd != null) {
            dbDistributionListCmd.update(mListState);
            mAdapter.refresh(mAdapter.getSelectedPosition(), isNewQuery, isFullReload, isNewQuery);
            Logger.log(Event.Distribution, Activity.Refresh);
        }
    }

    private void setFacing(DistributionModel model, String newFacing) {
        // The selected calculator view is reset first. The multi-select batch runs only when the
        // row is not marked concurrent and no recognition session is active; otherwise only this
        // row is updated and written with a null price.
        Logger.log(Event.DistributionFacing, Activity.Set);
        mAdapter.resetSelectedCalcView();
        if (mAdapter.isMultiselectEnabled() && !model.mIsConcurrent && !mIsTraxSessionEnabled) {
            List<DistributionModel> models = getSelectedProductsList();

            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new FacingSaveTask(this, models.size());
            retainFragment.asyncTask.execute(models, newFacing, getBizModel().getVisit().getOlCardId());
        } else {
            model.mFacingValue = newFacing;
            DbDistribution.setFacing(getBizModel().getVisit().getOlCardId(),
                    String.valueOf(model.mProductId),
                    model.mFacingValue,
                    null);
            updateListItem();
        }
        Logger.log(Event.DistributionFacingCalc, Activity.Close);
    }

    private void setDistribution(DistributionModel model, String newDistribution, Double newPrice) {
        // Logging depends on STOCK mode. In multi-select the batch task receives the value and
        // price; for one row the model is updated and written with String.valueOf(mPrice), so a
        // null price is passed as the text "null".
        if (isDistributionCaptureMode()) {
            Logger.log(Event.DistributionDist, Activity.Set);
            Logger.log(Event.DistributionDistCalc, Activity.Close);
        } else {
            Logger.log(Event.DistributionDistCheckbox, Activity.Set);
        }

        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models = getSelectedProductsList();
            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);
            retainFragment.asyncTask = new DistSaveTask(this, models.size());
            retainFragment.asyncTask.execute(models, newDistribution, newPrice, getBizModel().getVisit().getOlCardId());
        } else {
            model.mDistributionValue = newDistribution;
            model.mPrice = newPrice;
            DbDistribution.setDistribution(getBizModel().getVisit().getOlCardId(),
                    String.valueOf(model.mProductId),
                    model.mDistributionValue,
                    String.valueOf(model.mPrice));
            updateListItem();
        }
    }

    /**
     * True only when the visit's distribution mode is STOCK.
     */
    private boolean isDistributionCaptureMode() {
        return CaptureModeEnum.getModeById(getBizModel().getVisit().getDistributionMode()) == CaptureModeEnum.STOCK;
    }

    private void setPrice(DistributionModel model, Double newPrice) {
        // In multi-select mode with a capture mode other than 2, rows whose distribution is "-1"
        // are left out of the batch. A single row is written as distribution and facing with the
        // price as given by getPrice().
        Logger.log(Event.DistributionProdQty, Activity.Set);

        mAdapter.resetSelectedCalcView();
        if (mAdapter.isMultiselectEnabled()) {
            List<DistributionModel> models;
            boolean filterPriceMode = UserPrefs.getObj().DISTRIBUTION_CAPTURE_MODE.get() != 2;
            if (filterPriceMode)
                models = getSelectedProductsListWithCount();
            else
                models = getSelectedProductsList();

            RetainFragment retainFragment = findOrCreateRetainFragment(getFragmentManager(), TAG_RETAIN_ASYNC_TASK_FRAGMENT);

            retainFragment.asyncTask = new PriceSaveTask(this, models.size());
            retainFragment.asyncTask.execute(models, newPrice, getBizModel().getVisit().getOlCardId());
        } else {
            model.mPrice = newPrice;
            DbDistribution.setDistribution(getBizModel().getVisit().getOlCardId(),
                    String.valueOf(model.mProductId),
                    model.mDistributionValue,
                    model.getPrice());
            DbDistribution.setFacing(getBizModel().getVisit().getOlCardId(),
                    String.valueOf(model.mProductId),
                    model.mFacingValue,
                    model.getPrice());
            updateListItem();
        }
        Logger.log(Event.DistributionPriceCalc, Activity.Close);
    }

    private List<DistributionModel> getSelectedProductsList() {
        // Selected keys are used as adapter positions; copy() is called on each item, and the
        // tasks change those returned objects.
        SparseIntegerArrayParcelable selectedItemsIds = mAdapter.getSelectedItems();
        int size = selectedItemsIds.size();
        List<DistributionModel> models = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            models.add(mAdapter.getItem(selectedItemsIds.keyAt(i)).copy());
        }
        return models;
    }

    private List<DistributionModel> getSelectedProductsListWithCount() {
        // Drops rows whose distribution value is exactly "-1", e.g. a selection of 5 with 2 such
        // rows yields 3.
        List<DistributionModel> models = getSelectedProductsList();
        for (Iterator<DistributionModel> iterator = models.iterator(); iterator.hasNext(); ) {
            DistributionModel distributionModel = iterator.next();
            if ("-1".equals(distributionModel.mDistributionValue))
                iterator.remove();
        }
        return models;
    }

    private void updateMultiSelectState() {
        // With an empty selection the select-all flag keeps its value; otherwise it is true only
        // when the selected count equals the row count, e.g. 10 of 10. The title shows the
        // selected count after the localized label.
        if (mAdapter.getSelectedItems().size() != 0) {
            mSelectedAll = mAdapter.getSelectedItems().size() == mAdapter.getCount();
        }

        mMultiSelectMenuItem.setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
        mMultiSelectMenuItem.setTitle(mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all);

        String selected = getString(R.string.ab_label_selected);
        mActionMode.setTitle(String.format("%s %d", selected, mAdapter.getSelectedItems().size()));
    }

    private void startMultiSelect() {
        // Hides both toolbars while the action mode is shown. The mode adds one always-visible
        // toggle item; ending the mode clears the fields, turns multi-select off, resets the
        // choice mode and shows the toolbars again.
        mAdapter.setMultiselectEnabled(true);
        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        mFragmentToolbar.setVisibility(View.INVISIBLE);
        mFragTollbarGroup.setVisibility(View.INVISIBLE);
        mActionMode = ((AppCompatActivity) getActivity()).startSupportActionMode(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                mMultiSelectMenuItem = menu
                        .add(Menu.NONE, R.id.ab_menu_multiselect, Menu.NONE, mSelectedAll ? R.string.ab_label_unselect_all : R.string.ab_label_select_all)
                        .setIcon(mSelectedAll ? R.drawable._ic_ab_unselect : R.drawable._ic_ab_select_all);
                mMultiSelectMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.ab_menu_multiselect: {
                        int count = mAdapter.getCount();
                        // Selecting or clearing all is allowed only for 1 to 499 rows; otherwise
                        // the snackbar shows the limit in the brand colour.
                        if (count > 0 && count < MAX_MULTI_SELECT_COUNT) {
                            mSelectedAll = !mSelectedAll;
                            mAdapter.selectItems(mSelectedAll);
                            updateMultiSelectState();
                        } else {
                            Snackbar snackbar = Snackbar.make(getView(),
                                    String.format(getString(R.string.label_distribution_select_error), MAX_MULTI_SELECT_COUNT),
                                    Snackbar.LENGTH_LONG);
                            ((TextView) snackbar.getView().findViewById(R.id.snackbar_text))
                                    .setTextColor(getResources().getColor(R.color._color_brand));
                            snackbar.show();
                        }
                        return true;
                    }
                    default: {
                        return false;
                    }
                }
            }

            @Override
            public void onDestroyActionMode(ActionMode actionMode) {
                mActionMode = null;
                mMultiSelectMenuItem = null;
                mAdapter.setMultiselectEnabled(false);
                mSelectedAll = false;
                mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
                mFragmentToolbar.setVisibility(View.VISIBLE);
                mFragTollbarGroup.setVisibility(View.VISIBLE);
            }
        });
        updateMultiSelectState();
    }

    private void toggleQuantityFilter() {
        // Flips the column filter in the list state, updates the header's bold text and icon, then
        // reloads with a new query.
        mListState.setIsQuantityFilterEnabled(!mListState.isQuantityFilterEnabled());
        updateColumnView(mPqColumn, mHeaderPqColumnIcon, mListState.isQuantityFilterEnabled());
        updateDistributionList(true, true);
    }

    private void toggleFacingFilter() {
        mListState.setIsFacingFilterEnabled(!mListState.isFacingFilterEnabled());
        updateColumnView(mFacingColumn, mHeaderFacingColumnIcon, mListState.isFacingFilterEnabled());
        updateDistributionList(true, true);
    }

    private void updateColumnView(TextView textView, ImageView imageView, boolean isFilterEnabled) {
        // An enabled filter shows bold text and the "filter on" icon; a disabled one shows normal
        // text and the plain icon.
        textView.setTypeface(null, isFilterEnabled ? Typeface.BOLD : Typeface.NORMAL);
        int res = isFilterEnabled ? R.drawable.c__ic_ab_filter_on_blue : R.drawable.c__ic_ab_filter_blue;
        imageView.setImageDrawable(getContext().getResources().getDrawable(res));
    }

    private void setSortOrder(int mSortId) {
        // Name sorting and UPL ordering exclude each other; an id not listed here leaves both sort
        // types unchanged.
        switch (mSortId) {
            case SORT_NAME_ASC:
                mListState.mSortType = eSortType.eAsc;
                mListState.mUplSortType = eSortType.eOff;
                break;
            case SORT_NAME_DESC:
                mListState.mSortType = eSortType.eDesc;
                mListState.mUplSortType = eSortType.eOff;
                break;
            case SORT_UPL_ORDER_ASC:
                mListState.mUplSortType = eSortType.eAsc;
                mListState.mSortType = eSortType.eOff;
                break;
            case SORT_UPL_ORDER_DESC:
                mListState.mUplSortType = eSortType.eDesc;
                mListState.mSortType = eSortType.eOff;
                break;
            case SortHelper.SORT_DEFAULT:
                mListState.mUplSortType = eSortType.eOff;
                mListState.mSortType = eSortType.eOff;
                break;
        }
    }

    /**
     * setRetainInstance(true) keeps this fragment and its task reference across activity
     * recreation. Each new save replaces the reference, so only the latest task is re-attached.
     */
    public static class RetainFragment extends Fragment {
        public MultiSaveTask asyncTask;

        public RetainFragment() {
            setRetainInstance(true);
        }
    }

    /**
     * Expects the selected models as an ArrayList and the card id; the mode chosen by the calling
     * tooltip handler selects which copy loop runs.
     */
    private static class TooltipExecuteTask extends MultiSaveTask {
        private static final int APPLY_ALL = 1;
        private static final int APPLY_DISTRIBUTION = 2;
        private static final int APPLY_FACING = 3;
        private static final int APPLY_PRICE = 4;
        private boolean mIsFacingEnabled;
        private int mMode;

        public TooltipExecuteTask(DistributionListFragment fragment, int size, int mode, boolean isFacingEnabled) {
            super(fragment, size);
            mMode = mode;
            mIsFacingEnabled = isFacingEnabled;
        }

        @Override
        protected Void doInBackground(Object... params) {
            ArrayList<DistributionModel> models = (ArrayList<DistributionModel>) params[0];
            long olCardId = (long) params[1];
            switch (mMode) {
                case APPLY_ALL:
                    copyAll(models, olCardId);
                    break;
                case APPLY_DISTRIBUTION:
                    copyDistribution(models, olCardId);
                    break;
                case APPLY_FACING:
                    copyFacing(models, olCardId);
                    break;
                case APPLY_PRICE:
                    copyPrice(models, olCardId);
                    break;
            }
            return null;
        }

        /**
         * Only rows with last values are written. When a last price exists, current values are
         * first written with it; then non-null last distribution, and last facing only when facing
         * is enabled, are written again with the same price, so last values win. Progress is
         * published for every row, skipped or not.
         */
        private void copyAll(ArrayList<DistributionModel> models, long olCardId) {
            for (int i = 0; i < models.size(); i++) {
                DistributionModel model = models.get(i);
                if (model.hasLastValues()) {
                    String lastPrice = null;
                    if (UserPrefs.getObj().SHOW_PRICE_COUNT.get())
                        lastPrice = model.getLastPrice();

                    if (lastPrice != null) {
                        DbDistribution.setDistribution(olCardId,
                                String.valueOf(model.mProductId),
                                model.mDistributionValue,
                                lastPrice);
                        DbDistribution.setFacing(olCardId,
                                String.valueOf(model.mProductId),
                                model.mFacingValue,
                                lastPrice);
                    }
                    if (model.mLastDistributionValue != null)
                        DbDistribution.setDistribution(olCardId,
                                String.valueOf(model.mProductId),
                                model.mLastDistributionValue,
                                lastPrice);
                    if (model.mLastFacingValue != null && mIsFacingEnabled)
                        DbDistribution.setFacing(olCardId,
                                String.valueOf(model.mProductId),
                                model.mLastFacingValue,
                                lastPrice);
                }
                publishProgress(i);
            }
        }

        private void copyDistribution(ArrayList<DistributionModel> models, long olCardId) {
            // Writes each row's last distribution and rewrites its current facing, both with the
            // row's current price; rows without a last distribution are only counted for progress.
            for (int i = 0; i < models.size(); i++) {
                DistributionModel model = models.get(i);
                if (model.mLastDistributionValue != null) {
                    DbDistribution.setDistribution(olCardId,
                            String.valueOf(model.mProductId),
                            model.mLastDistributionValue,
                            model.getPrice());
                    DbDistribution.setFacing(olCardId,
                            String.valueOf(model.mProductId),
                            model.mFacingValue,
                            model.getPrice());
                }
                publishProgress(i);
            }
        }

        private void copyFacing(ArrayList<DistributionModel> models, long olCardId) {
            // When facing is disabled the loop is skipped entirely and no progress is published.
            if (mIsFacingEnabled) {
                for (int i = 0; i < models.size(); i++) {
                    DistributionModel model = models.get(i);
                    if (model.mLastFacingValue != null) {
                        DbDistribution.setFacing(olCardId,
                                String.valueOf(model.mProductId),
                                model.mLastFacingValue,
                                model.getPrice());
                    }
                    publishProgress(i);
                }
            }
        }

        private void copyPrice(ArrayList<DistributionModel> models, long olCardId) {
            // Rows get current distribution and facing with the last price only when the
            // price-count preference is on and a last price exists.
            for (int i = 0; i < models.size(); i++) {
                DistributionModel model = models.get(i);
                String lastPrice = null;
                if (UserPrefs.getObj().SHOW_PRICE_COUNT.get())
                    lastPrice = model.getLastPrice();

                if (lastPrice != null) {
                    DbDistribution.setDistribution(olCardId,
                            String.valueOf(model.mProductId),
                            model.mDistributionValue,
                            lastPrice);
                    DbDistribution.setFacing(olCardId,
                            String.valueOf(model.mProductId),
                            model.mFacingValue,
                            lastPrice);
                }
                publishProgress(i);
            }
        }
    }

    /**
     * Params are the models, the new distribution, the price (may be null) and the card id. Each
     * row is written with its out-of-stock reason, then its facing is rewritten with the same
     * price text.
     */
    private static class DistSaveTask extends MultiSaveTask {
        public DistSaveTask(DistributionListFragment fragment, int size) {
            super(fragment, size);
        }

        @Override
        protected Void doInBackground(Object... params) {
            ArrayList<DistributionModel> models = (ArrayList<DistributionModel>) params[0];
            String newDistribution = (String) params[1];
            Double newPrice = (Double) params[2];
            long olCardId = (long) params[3];
            for (int i = 0, size = models.size(); i < size; i++) {
                DistributionModel model = models.get(i);
                model.mDistributionValue = newDistribution;
                model.mPrice = newPrice;

                DbDistribution.setDistribution(olCardId,
                        String.valueOf(model.mProductId),
                        model.mDistributionValue,
                        String.valueOf(model.mPrice),
                        model.mOutOfStockReason);

                DbDistribution.setFacing(olCardId,
                        String.valueOf(model.mProductId),
                        model.mFacingValue,
                        String.valueOf(model.mPrice));
                publishProgress(i);
            }
            return null;
        }
    }

    /**
     * Params are the models, the new price and the card id; distribution and facing are both
     * rewritten with the price from getPrice().
     */
    private static class PriceSaveTask extends MultiSaveTask {
        public PriceSaveTask(DistributionListFragment fragment, int size) {
            super(fragment, size);
        }

        @Override
        protected Void doInBackground(Object... params) {
            ArrayList<DistributionModel> models = (ArrayList<DistributionModel>) params[0];
            Double newPrice = (Double) params[1];
            long olCardId = (long) params[2];
            for (int i = 0, size = models.size(); i < size; i++) {
                DistributionModel model = models.get(i);
                model.mPrice = newPrice;

                DbDistribution.setDistribution(olCardId,
                        String.valueOf(model.mProductId),
                        model.mDistributionValue,
                        model.getPrice());

                DbDistribution.setFacing(olCardId,
                        String.valueOf(model.mProductId),
                        model.mFacingValue,
                        model.getPrice());

                publishProgress(i);
            }
            return null;
        }
    }

    /**
     * Params are the models, the new facing and the card id; only facing is written, with a null
     * price.
     */
    private static class FacingSaveTask extends MultiSaveTask {
        public FacingSaveTask(DistributionListFragment fragment, int size) {
            super(fragment, size);
        }

        @Override
        protected Void doInBackground(Object... params) {
            ArrayList models = (ArrayList) params[0];
            String newFacing = (String) params[1];
            long olCardId = (long) params[2];
            for (int i = 0, size = models.size(); i < size; i++) {
                DistributionModel model = (DistributionModel) models.get(i);
                model.mFacingValue = newFacing;

                DbDistribution.setFacing(olCardId,
                        String.valueOf(model.mProductId),
                        model.mFacingValue,
                        null);

                publishProgress(i);
            }
            return null;
        }
    }

    /**
     * Holds the fragment weakly, so a destroyed fragment is skipped rather than kept alive.
     * onPreExecute shows the progress dialog sized by mCount, each progress index updates it, and
     * completion dismisses it allowing state loss and reloads with a new query but no full reload.
     */
    private abstract static class MultiSaveTask extends AsyncTask<Object, Integer, Void> {
        private WeakReference<DistributionListFragment> mFragmentRef;
        private int mCount;

        public MultiSaveTask(DistributionListFragment fragment, int size) {
            mFragmentRef = new WeakReference<>(fragment);
            mCount = size;
        }

        /**
         * Called from onActivityCreated so updates reach the recreated fragment instead of the one
         * that started the task.
         */
        public void setParentFragment(DistributionListFragment parentFragment) {
            mFragmentRef = new WeakReference<>(parentFragment);
        }

        @Override
        protected abstract Void doInBackground(Object... params);

        @Override
        protected void onPostExecute(Void aVoid) {
            DistributionListFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                FragmentManager fragmentManager = fragment.getFragmentManager();
                if (fragmentManager != null) {
                    Fragment progressFragment = fragmentManager.findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
                    if (progressFragment instanceof MultiSelectProgressDialog) {
                        ((MultiSelectProgressDialog) progressFragment).dismissAllowingStateLoss();
                    }
                    fragment.updateDistributionList(true, false);
                }
            }
        }

        @Override
        protected void onPreExecute() {
            DistributionListFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                MultiSelectProgressDialog.newInstance(mCount).show(fragment.getFragmentManager(), DIALOG_TAG_MULTISELECT_PROGRESS);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            DistributionListFragment fragment = mFragmentRef.get();
            if (fragment != null) {
                FragmentManager fragmentManager = fragment.getFragmentManager();
                if (fragmentManager != null) {
                    Fragment progressFragment = fragmentManager.findFragmentByTag(DIALOG_TAG_MULTISELECT_PROGRESS);
                    if (progressFragment instanceof MultiSelectProgressDialog) {
                        ((MultiSelectProgressDialog) progressFragment).update(values[0]);
                    }
                }
            }
        }
    }

    private static RetainFragment findOrCreateRetainFragment(FragmentManager fm, String fragmentTag) {
        // Commits allowing state loss, so adding the holder also works after state has been saved.
        RetainFragment fragment = (RetainFragment) fm.findFragmentByTag(fragmentTag);
        if (fragment == null) {
            fragment = new RetainFragment();
            fm.beginTransaction().add(fragment, fragmentTag).commitAllowingStateLoss();
        }
        return fragment;
    }

    /**
     * Implemented by the host to open the details of the product tapped in the list.
     */
    public interface OnListActionListener {
        void onProductSelect(int productId);
    }

    @Override
    public void onDismiss() {
        mAdapter.resetSelectedCalcView();
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int precision, long id) {
        if (mIsMultipleSelectionOfProducts) {
            if (!mAdapter.isMultiselectEnabled()) {
                startMultiSelect();
            }
        }
        return true;
    }

    /**
     * Reloads with a new query but without a full reload.
     */
    public void updateList() {
        updateDistributionList(true, false);
    }

    public void setLastSearchAfterBackFromDetailFragment() {
        // Replays the remembered search into the search helper only when it is not empty.
        if (mLastSearch != null && !mLastSearch.isEmpty()) {
            mSearchHelper.onQueryTextChange(mLastSearch);
        }
    }

    private void updateListItem() {
        // Refreshes at the current selection without a new query or full reload, used after
        // single-row writes.
        mAdapter.refresh(mAdapter.getSelectedPosition(), false, false, false);
    }
}
