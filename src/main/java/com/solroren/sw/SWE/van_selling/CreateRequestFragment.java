/*
 * Lets the user build or view a van-selling stock request. onCreateView first settles which
 * request document to use: the restored id, an id already set on the fragment, an unfinished
 * request, or a newly created one. It then reads that document's stored prefs and fills either
 * editable spinners or read-only labels, the product list, the creation and planned dates and the
 * comment. Product rows come from a DbRequests command that updateList re-runs with the current
 * document, warehouse, van, request type and mFilterStateHolder after search, sort, filter,
 * spinner or quantity changes. Back and the done action use the selected status to decide whether
 * to save and finish directly or to confirm in a dialog first, and dialog flags and the list
 * scroll position go through the Bundle so the same dialog reopens after recreation.
 */
package com.solroren.sw.SWE.van_selling;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.MenuItemCompat;

import com.solroren.dbProviders.mainDb.SWE.spinner.SpinnerDao;
import com.solroren.dbProviders.mainDb.SWE.van_selling.OrderRequestProductModel;
import com.solroren.dbProviders.mainDb.converters.JulianDay;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.binders.Counters;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.SWE.outlet_editor.general.SimpleSpinnerAdapter;
import com.solroren.sw.SWE.utils.Commons;
import com.solroren.sw.SWE.van_selling.db.DbRequests;
import com.solroren.sw.SWE.van_selling.db.RequestNamesFromGL;
import com.solroren.sw.SWE.van_selling.db.RequestProductListFilterStateHolder;
import com.solroren.sw.SWE.visit.navigation.ordering.order.db.DbConsumerUnits;
import com.solroren.sw.core.numpad.CalcButton;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.core.ordering.ConsumerUnitInfo;
import com.solroren.sw.corelib.general.adapters.DbCollectionSpinnerAdapter;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.FormatterUtility;
import com.solroren.sw.corelib.widget.datetimepicker.date.DatePickerDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * Acts as the adapter's calculator callback, so tapping a quantity tile reaches onShowCalc, and as
 * the date picker's listener, so a chosen planned date reaches onDateSet.
 */
public class CreateRequestFragment extends VanSellingDetails
        implements RequestOrderProductsAdapter.IOnShowCalcCallback, DatePickerDialog.OnDateSetListener {

    /**
     * The date picker is shown under this tag, and after recreation onCreateView looks the
     * restored picker up by the same tag to reattach this fragment as its listener.
     */
    private static final String DIALOG_TAG_DATE_PICKER = "DIALOG_TAG_DATE_PICKER";

    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";
    /**
     * The string values, not the constant names, are the Bundle keys, so changing a value stops
     * state saved under the old key from being restored.
     */
    private static final String BUDNDLE_IS_SAVE_DIALOG_SHOWING = "BUDNDLE_IS_DIALOG_SHOWING";
    private static final String BUDNDLE_IS_INFO_DIALOG_SHOWING = "BUDNDLE_IS_INFO_DIALOG_SHOWING";
    private static final String BUNDLE_IS_STATUS_EMPTY_DIALOG_SHOWING = "BUNDLE_IS_STATUS_EMPTY_DIALOG_SHOWING";
    private static final String BUNDLE_IS_SAVE_AS_DRAFT_DIALOG_SHOWING = "BUNDLE_IS_SAVE_AS_DRAFT_DIALOG_SHOWING";
    private static final String BUNDLE_IS_DATE_PICKER_DIALOG_SHOWING = "BUNDLE_IS_DATE_PICKER_DIALOG_SHOWING";
    private static final String BUNDLE_IS_WARNING_DIALOG_SHOWING = "BUNDLE_IS_WARNING_DIALOG_SHOWING";
    private static final String BUNDLE_PRODUCTS_LIST_POSITION_INDEX = "BUNDLE_PRODUCTS_LIST_POSITION_INDEX";
    private static final String BUNDLE_PRODUCTS_LIST_POSITION_FROM_TOP = "BUNDLE_PRODUCTS_LIST_POSITION_FROM_TOP";

    /**
     * Its text is passed to every DbRequests.saveData call, so the comment is stored whichever
     * save path finishes the screen.
     */
    private EditText mComment;

    /**
     * Captured from the ListView in onSaveInstanceState and reapplied with setSelectionFromTop in
     * onCreateView; both stay 0 on a fresh start, which scrolls to the top.
     */
    private int mProductsListPositionIndex;
    private int mProductsListPositionFromTop;

    /**
     * The three icons always stand for the VAN, quantity and difference not-null flags, but which
     * header container holds each icon depends on the request type (see initNotNullFilters).
     */
    private ImageView mNotNullFilterLableVAN;
    private ImageView mNotNullFilterLableQty;
    private ImageView mNotNullFilterLableDiff;

    private ListView mProductsListView;

    private RequestOrderProductsAdapter mAdapter;
    /**
     * Holds the product query for this document; updateList calls update on it and passes its
     * items to mAdapter.
     */
    private DbRequests.DbOrderRequestCmd mOrderRequestCmd;
    /**
     * Kept between taps so an already open pad can be reused for another product instead of
     * opening a second one.
     */
    private NumPad mNumPad;

    private ProductInfoFragment mInfoDialog;

    /**
     * Holds search, sort, product-group filters and the three not-null toggles; it is parcelled in
     * onSaveInstanceState so the list comes back filtered the same way.
     */
    private RequestProductListFilterStateHolder mFilterStateHolder;
    private SimpleSpinnerAdapter mStatusAdapter;

    private Spinner mStatusSpinner;

    /**
     * Set from the stored prefs and changed by the warehouse spinners; both go into every product
     * query.
     */
    private String mWId, mVANId;

    /**
     * Locale.US keeps the digits of the creation date label the same whatever the device locale
     * is.
     */
    private final SimpleDateFormat mDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.US);
    private Button mPlannedDateButton;

    /**
     * Holds only a day, with the time set to midnight; it is created in onCreateView after the
     * button's click listener, which can only fire later.
     */
    private Calendar mPlannedDate;
    private DatePickerDialog mDatePickerDialog;
    private AlertDialog mOnSaveAlertDialog;
    private AlertDialog mStatusEmptyDialog;
    private AlertDialog mSaveAsDraftDialog;
    private AlertDialog mWarningDialog;

    private static final String FILTER_TAG = "CreateRequestFragment.FILTER_TAG";
    /**
     * Used as the key in the filters SparseArray and compared in onFilterSelected to recognise the
     * product tree filter.
     */
    private final int FILTER_ID_PRODUCTS = 1;

    /**
     * Each of these flags is set before its dialog is shown and cleared by that dialog's buttons
     * or dismiss listener; onSaveInstanceState stores them and onCreateView reopens the matching
     * dialog.
     */
    private boolean mIsOnSaveAlertDialogShowing = false;
    /**
     * Holds the id of the product whose info dialog is open, or INFO_DIALOG_HIDDEN (0) when none
     * is open, so one int records both visibility and which product to show again.
     */
    private int mIsInfoDialogShownAndProdId = 0;
    private boolean mIsStatusEmptyDialogShowing = false;
    private boolean mIsDatePickerDialogShowing = false;
    private boolean mIsWarningDialogShowing = false;
    /**
     * True from the NumPad's onCreate to its onDismiss; while true, onShowCalc reuses mNumPad
     * instead of building a new pad.
     */
    private boolean mNumPadLocked = false;
    private boolean mIsSaveAsDraftDialogShowing = false;

    private final int INFO_DIALOG_HIDDEN = 0;

    /**
     * The pad reports its own lifecycle through this callback, which keeps mNumPadLocked in step
     * with whether a pad is on screen.
     */
    private final NumPad.LifeCycleCallback mNumPadLifeCycleCallback = new NumPad.LifeCycleCallback() {
        @Override
        public void onCreate() {
            mNumPadLocked = true;
        }

        @Override
        public void onDismiss() {
            mNumPadLocked = false;
        }
    };

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        Logger.log(Event.VanSellingCreateRequest, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.VanSellingCreateRequest, Activity.Open);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout contentView, Bundle savedInstanceState) {
        super.onCreateView(inflater, contentView, savedInstanceState);

        // Recreation path: the document id comes from the Bundle, and at most one dialog is
        // reopened, the first flagged one in the order below.
        if (savedInstanceState != null) {
            mDocumentId = savedInstanceState.getString("KEY_ID");

            mIsOnSaveAlertDialogShowing = savedInstanceState.getBoolean(BUDNDLE_IS_SAVE_DIALOG_SHOWING);
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            mIsInfoDialogShownAndProdId = savedInstanceState.getInt(BUDNDLE_IS_INFO_DIALOG_SHOWING);
            mIsStatusEmptyDialogShowing = savedInstanceState.getBoolean(BUNDLE_IS_STATUS_EMPTY_DIALOG_SHOWING);
            mIsWarningDialogShowing = savedInstanceState.getBoolean(BUNDLE_IS_WARNING_DIALOG_SHOWING);
            mIsSaveAsDraftDialogShowing = savedInstanceState.getBoolean(BUNDLE_IS_SAVE_AS_DRAFT_DIALOG_SHOWING);
            mIsDatePickerDialogShowing = savedInstanceState.getBoolean(BUNDLE_IS_DATE_PICKER_DIALOG_SHOWING);

            if (mIsStatusEmptyDialogShowing) {
                showStatusEmptyDialog();
            } else if (mIsDatePickerDialogShowing) {
                mDatePickerDialog = (DatePickerDialog) getFragmentManager().findFragmentByTag(DIALOG_TAG_DATE_PICKER);

                if (mDatePickerDialog != null) {
                    mDatePickerDialog.setOnDateSetListener(this);
                }
            } else if (mIsSaveAsDraftDialogShowing) {
                showSaveAsDraftDialog();
            } else if (mIsWarningDialogShowing) {
                showWarningDialog();
            } else if (mIsOnSaveAlertDialogShowing) {
                showOnSaveAlertDialog();
            } else if (mIsInfoDialogShownAndProdId != INFO_DIALOG_HIDDEN) {
                showInfoDialog(mIsInfoDialogShownAndProdId);
            }

            // A missing key reads as 0, so the list then starts at the top.
            mProductsListPositionIndex =
                    savedInstanceState.getInt(BUNDLE_PRODUCTS_LIST_POSITION_INDEX);
            mProductsListPositionFromTop =
                    savedInstanceState.getInt(BUNDLE_PRODUCTS_LIST_POSITION_FROM_TOP);
        } else {
            // First-start path: filtering starts from the holder's defaults.
            mFilterStateHolder = new RequestProductListFilterStateHolder();

            String requestId = DbRequests.getUnFinishedRequestId();
            // With no id already set, an unfinished request is reused if DbRequests reports one;
            // otherwise a new request is created with a fresh GUID and the next van request number
            // from Counters.
            if (mDocumentId == null) {
                if (requestId != null) {
                    mDocumentId = requestId;
                } else {
                    mDocumentId = Commons.makeNewGuidForDB();
                    long requestNum = Counters.getNewVanRequestId();
                    DbRequests.createNewRequest(mDocumentId, mRequestType, requestNum);
                }
            } else if (mIsEditable) {
                DbRequests.startEditing(mDocumentId);
            }
        }

        // Read only after mDocumentId is settled, because every later value (type, warehouses,
        // status, dates, comment) comes from these prefs.
        DbRequests.PrefModel prefs = DbRequests.getPrefs(mDocumentId);
        mFragmentToolbar.setTitle(RequestNamesFromGL.getInstance().getTypeName(prefs.requestType));

        // Editable mode: the central warehouse spinner lists rows with VAN = 0 and the van spinner
        // rows with VAN = 1, both leaving out the 'ALL' row and ordered by Priority.
        if (mIsEditable) {
            DbCollectionSpinnerAdapter warehouseAdapter = new DbCollectionSpinnerAdapter(getActivity(),
                    SpinnerDao.get().getSpinnerItemModels(
                            "SELECT W_Id ColumnId, W_LongName ColumnName " +
                                    "FROM tblwarehouses " +
                                    "WHERE W_id<>'ALL' AND VAN =0 " +
                                    "ORDER BY Priority"), false);

            DbCollectionSpinnerAdapter vanWarehouseAdapter = new DbCollectionSpinnerAdapter(getActivity(),
                    SpinnerDao.get().getSpinnerItemModels(
                            "SELECT W_Id ColumnId, W_LongName ColumnName " +
                                    "FROM tblwarehouses " +
                                    "WHERE W_id<>'ALL' AND VAN =1 " +
                                    "ORDER BY Priority"), false);

            // A row with key -1 and a blank label is put before the stored statuses, so a request
            // with no status can still select something; onMenuItemClick treats -1 as no status
            // chosen.
            String sqlStatus = "SELECT -1 LKey, ' ' LValue " +
                    "UNION ALL " +
                    "SELECT LKey, Lvalue " +
                    "FROM tblGlobalLookup " +
                    "WHERE tablename = 'tblWarehouseOrderRequestH' AND FieldName = 'Status'";
            mStatusAdapter = new SimpleSpinnerAdapter(getActivity(), sqlStatus);

            final Spinner frgDocumentDetailSpinner = contentView.findViewById(R.id.frg_document_detail_spinner_warehouse);
            final Spinner frgDocumentDetailSpinnerVANWarehouse = contentView.findViewById(R.id.frg_document_detail_spinner_VAN_warehouse);
            mStatusSpinner = contentView.findViewById(R.id.frg_document_detail_spinner_status);

            frgDocumentDetailSpinner.setAdapter(warehouseAdapter);
            frgDocumentDetailSpinnerVANWarehouse.setAdapter(vanWarehouseAdapter);
            mStatusSpinner.setAdapter(mStatusAdapter);

            // Each loop selects the last row whose id matches the stored value; with no match the
            // spinner keeps its first row. The listeners are attached only after these selections.
            for (int i = 0; i < warehouseAdapter.getCount(); i++) {
                if (warehouseAdapter.getItem(i).mId.equals(prefs.warehouseId)) {
                    frgDocumentDetailSpinner.setSelection(i);
                    mWId = prefs.warehouseId;
                }
            }
            for (int i = 0; i < vanWarehouseAdapter.getCount(); i++) {
                if (vanWarehouseAdapter.getItem(i).mId.equals(prefs.vanId)) {
                    frgDocumentDetailSpinnerVANWarehouse.setSelection(i);
                    mVANId = prefs.vanId;
                }
            }
            for (int i = 0; i < mStatusAdapter.getCount(); i++) {
                SimpleSpinnerAdapter.DataModel dataModel = mStatusAdapter.getItem(i);

                // Status ids are compared as numbers, and the stored prefs.status decides the
                // starting selection.
                if (dataModel.id == prefs.status) {
                    mStatusSpinner.setSelection(i);
                }
            }

            frgDocumentDetailSpinner.setOnItemSelectedListener(onItemSelectListener);
            frgDocumentDetailSpinnerVANWarehouse.setOnItemSelectedListener(onItemSelectListener);
            mStatusSpinner.setOnItemSelectedListener(onItemSelectListener);

        } else {

            // Read-only mode: the document id and request type are taken from the stored prefs,
            // and the warehouses are shown as plain names instead of spinners.
            mDocumentId = prefs.requestId;
            mRequestType = prefs.requestType;

            ((TextView) contentView.findViewById(R.id.frg_document_detail_warehouse))
                    .setText(DbRequests.getWarehouseName(prefs.warehouseId));
            ((TextView) contentView.findViewById(R.id.frg_document_detail_VAN_warehouse))
                    .setText(DbRequests.getWarehouseName(prefs.vanId));
        }

        // request type
        ((TextView) contentView.findViewById(R.id.frg_document_detail_type))
                .setText(String.valueOf(RequestNamesFromGL.getInstance().getTypeName(mRequestType)));

        // doc numbers
        if (prefs.docNumbers != null)
            ((TextView) contentView.findViewById(R.id.frg_document_detail_doc_number))
                    .setText(String.valueOf(prefs.docNumbers));

        // initial comment
        if (prefs.comment != null)
            ((TextView) contentView.findViewById(R.id.frg_document_detail_comment))
                    .setText(String.valueOf(prefs.comment));

        // Taken from prefs in both modes, so the first product query uses the stored warehouses
        // even when a spinner found no matching row.
        mWId = prefs.warehouseId;
        mVANId = prefs.vanId;
        // The first query runs with whatever filter state was restored or newly created above.
        mOrderRequestCmd = DbRequests.getProductsForOrderList(mDocumentId, mWId, mVANId, mRequestType, mFilterStateHolder);

        mAdapter = new RequestOrderProductsAdapter(getActivity(), mOrderRequestCmd.getItems(),
                this, mRequestType, mIsEditable);

        mProductsListView = contentView.findViewById(R.id.frg_document_detail_list_view);
        mProductsListView.setAdapter(mAdapter);
        // Tapping a row opens the product info dialog for that row's productId.
        mProductsListView.setOnItemClickListener((parent, view, position, id) -> showInfoDialog(mAdapter.getItem(position).productId));
        mProductsListView.setSelectionFromTop(mProductsListPositionIndex, mProductsListPositionFromTop);

        // For request type 3 the central warehouse container is passed first and the quantity
        // container last; initNotNullFilters and the click listener both depend on this order to
        // match each icon to its flag.
        if (mRequestType == 3) {
            initNotNullFilters(contentView.findViewById(R.id.frg_document_detail_central_warehouse_container),
                    contentView.findViewById(R.id.frg_document_detail_VAN_warehouse_container),
                    contentView.findViewById(R.id.frg_document_detail_quantity_container));
        } else {
            initNotNullFilters(contentView.findViewById(R.id.frg_document_detail_VAN_warehouse_container),
                    contentView.findViewById(R.id.frg_document_detail_quantity_container),
                    contentView.findViewById(R.id.frg_document_detail_central_warehouse_container));
        }

        // The creation date is stored as a Julian day and converted to a Date before formatting.
        TextView tvCreationDate = contentView.findViewById(R.id.frg_document_detail_creation_date);
        tvCreationDate.setText(mDateFormat.format(JulianDay.julianDayToDate(prefs.creationDate)));

        mPlannedDateButton = contentView.findViewById(R.id.frg_document_detail_spinner_planned_date);
        // Only an editable request gets a click listener, so in read-only mode the button just
        // shows the date.
        if (mIsEditable) {
            mPlannedDateButton.setOnClickListener((v) -> {
                mIsDatePickerDialogShowing = true;
                showDatePickerDialog(mPlannedDate);
            });
        }

        // A stored planned date of 0.0 means none was set; the next day is then shown as the
        // default but is not written to the request here.
        mPlannedDate = Calendar.getInstance();

        if (prefs.plannedPerformanceDate == 0.0d) {
            getNextDay();
        } else {
            mPlannedDate.setTimeInMillis(JulianDay.julianDayToDate(prefs.plannedPerformanceDate).getTime());
            setDate(mPlannedDateButton, mPlannedDate.getTimeInMillis());
        }

        mComment = contentView.findViewById(R.id.frg_document_detail_et_comment);
        // A null prefs.comment leaves the field empty.
        mComment.setText(prefs.comment);
    }

    @Override
    protected void onNavigationBackClick() {
        // item stays null in read-only mode; every later use of item.id is behind mIsEditable &&
        // and so is skipped then.
        final SimpleSpinnerAdapter.DataModel item;
        if (mIsEditable) {
            item = mStatusAdapter.getItem(mStatusSpinner.getSelectedItemPosition());
        } else {
            item = null;
        }
        // While the number pad is open, Back only closes it and the screen stays.
        if (mNumPad != null && mNumPad.isShowing()) {
            // Dismiss opened keyboard
            mNumPad.dismiss();
        } else if (mIsEditable && item.id == 2) {
            mIsSaveAsDraftDialogShowing = true;
            showSaveAsDraftDialog();
        } else if (mIsEditable && (item.id == 0 || item.id == -1)) {
            DbRequests.saveData((short) 0, mComment.getText().toString());
            getActivity().finish();
        } else {
            // Any other status is saved as selected before finishing; a read-only request finishes
            // without saving.
            if (mIsEditable) {
                DbRequests.saveData((item.id == 2
                                ? (short) 0
                                : (short) item.id)
                        , mComment.getText().toString());
            }
            Logger.log(Event.VanSellingCreateRequest, Activity.Back);
            getActivity().finish();
        }
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater menuInflater) {
        // The done action is added only for an editable request, so onMenuItemClick can rely on
        // the status spinner and its adapter being set.
        if (mIsEditable) {
            MenuItemCompat.setShowAsAction(
                    menu.add(Menu.NONE,
                            R.id.van_selling_menu_action_bar_done,
                            Menu.NONE,
                            R.string.svm_done_label)
                            .setIcon(R.drawable._ic_ab_done),
                    MenuItemCompat.SHOW_AS_ACTION_ALWAYS);
        }
        super.onCreateToolbarMenu(menu, menuInflater);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.van_selling_menu_action_bar_done) {

            // The blank status row (-1) blocks saving and only shows the status-empty dialog.
            if (mStatusAdapter.getItem(mStatusSpinner.getSelectedItemPosition()).id == -1) {
                mIsStatusEmptyDialogShowing = true;
                showStatusEmptyDialog();
            } else if (!DbRequests.isOrder(mDocumentId) &&
                    mStatusAdapter.getItem(mStatusSpinner.getSelectedItemPosition()).id ==
                            2) {
                showOnSaveAlertDialog();
                mIsOnSaveAlertDialogShowing = true;
            } else {
                // Every other case saves with the selected status and closes the screen.
                DbRequests.saveData(
                        (short) mStatusAdapter.getItem(mStatusSpinner.getSelectedItemPosition()).id,
                        mComment.getText().toString());
                getActivity().finish();
            }
            return true;
        } else {
            return super.onMenuItemClick(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("KEY_ID", mDocumentId);

        outState.putBoolean(BUDNDLE_IS_SAVE_DIALOG_SHOWING, mIsOnSaveAlertDialogShowing);
        // The info dialog id is written only while a dialog is shown; a missing key reads back as
        // 0, which is INFO_DIALOG_HIDDEN.
        if (mIsInfoDialogShownAndProdId != INFO_DIALOG_HIDDEN) {
            outState.putInt(BUDNDLE_IS_INFO_DIALOG_SHOWING, mIsInfoDialogShownAndProdId);
        }
        outState.putBoolean(BUNDLE_IS_STATUS_EMPTY_DIALOG_SHOWING, mIsStatusEmptyDialogShowing);
        outState.putBoolean(BUNDLE_IS_SAVE_AS_DRAFT_DIALOG_SHOWING, mIsSaveAsDraftDialogShowing);
        outState.putBoolean(BUNDLE_IS_WARNING_DIALOG_SHOWING, mIsWarningDialogShowing);
        outState.putBoolean(BUNDLE_IS_DATE_PICKER_DIALOG_SHOWING, mIsDatePickerDialogShowing);
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        // Stores the first visible row and its pixel offset below the list's top padding, e.g. row
        // 12 whose top is at -30 with padding 8 is saved as index 12, offset -38.
        if (mProductsListView != null) {
            mProductsListPositionIndex = mProductsListView.getFirstVisiblePosition();
            View v = mProductsListView.getChildAt(0);
            mProductsListPositionFromTop = (v == null) ? 0 : (v.getTop() - mProductsListView.getPaddingTop());
        }
        outState.putInt(BUNDLE_PRODUCTS_LIST_POSITION_INDEX, mProductsListPositionIndex);
        outState.putInt(BUNDLE_PRODUCTS_LIST_POSITION_FROM_TOP, mProductsListPositionFromTop);
        // The base class gets the Bundle after these keys are written.
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onSearchChanged(String search) {
        // Each search change updates the holder and re-queries the list straight away.
        mFilterStateHolder.setSearch(search);
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel model) {
        mFilterStateHolder.setSortOrder(model.mSortStr);
        updateList();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        // Only the product tree filter changes the holder: selected copies its groups, categories
        // and types, deselected sets all three to null. The list is re-queried for every filter
        // event.
        if (filter.getFilterId() == FILTER_ID_PRODUCTS) {
            if (filter.isSelected()) {
                ProductFiltersTreeAdapter.ProductInfoModel model =
                        (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
                mFilterStateHolder.setGroups(model.groups);
                mFilterStateHolder.setCategories(model.categories);
                mFilterStateHolder.setTypes(model.types);
            } else {
                mFilterStateHolder.setGroups(null);
                mFilterStateHolder.setCategories(null);
                mFilterStateHolder.setTypes(null);
            }
        }
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();

        // Returns the holder to its default filtering before the list is re-queried.
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> list = super.getFiltersList();
        // The product tree filter is built only when hasFilters() reports false, so the list is
        // not filled twice with the same filter.
        if (!hasFilters()) {
            final ProductFiltersTreeAdapter productsAdapter =
                    new ProductFiltersTreeAdapter(getToolbarActivity(), false);
            Filter productsFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCTS, FILTER_TAG)
                    .setFilterName(R.string.label_general_production)
                    .setIsStartOfNewGroup(true)
                    .build();

            ((TreeListFilter) productsFilter).setFilterExtraData(productsAdapter);
            // It starts with an empty ProductInfoModel, which onFilterSelected later reads back
            // through getFilterValue.
            productsFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
            list.put(FILTER_ID_PRODUCTS, productsFilter);
        }
        return list;
    }

    @Override
    public void onPause() {
        // Open alert dialogs are dismissed before pausing. Dismissing runs their dismiss
        // listeners, which clear the flags, so each flag is set back to true afterwards;
        // onSaveInstanceState then stores it and the dialog is reopened after recreation.
        if (mStatusEmptyDialog != null && mStatusEmptyDialog.isShowing()) {
            mStatusEmptyDialog.dismiss();
            mIsStatusEmptyDialogShowing = true;
        }
        if (mSaveAsDraftDialog != null && mSaveAsDraftDialog.isShowing()) {
            mSaveAsDraftDialog.dismiss();
            mIsSaveAsDraftDialogShowing = true;
        }
        if (mWarningDialog != null && mWarningDialog.isShowing()) {
            mWarningDialog.dismiss();
            mIsWarningDialogShowing = true;
        }
        if (mInfoDialog != null && mInfoDialog.isVisible()) {
            // The info dialog's dismiss listener resets the id to INFO_DIALOG_HIDDEN, so the id is
            // saved before dismissing and written back after.
            int shownProdId = mIsInfoDialogShownAndProdId;
            mInfoDialog.dismiss();
            mIsInfoDialogShownAndProdId = shownProdId;
        }
        if (mOnSaveAlertDialog != null && mOnSaveAlertDialog.isShowing()) {
            mOnSaveAlertDialog.dismiss();
            mIsOnSaveAlertDialogShowing = true;
        }
        super.onPause();
    }

    /**
     * Callback method that the date has been set.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {

        /*It save only date*/
        Calendar currentDate = Calendar.getInstance();
        // Today at midnight, used as the earliest allowed planned date.
        currentDate.set(currentDate.get(Calendar.YEAR),
                currentDate.get(Calendar.MONTH),
                currentDate.get(Calendar.DAY_OF_MONTH),
                0, 0, 0);
        Calendar userDate = Calendar.getInstance();
        userDate.set(year, month, day, 0, 0, 0);

        // A date from today on is accepted; an earlier one is replaced by today and the warning
        // dialog explains why. For example, picking the 8th when today is the 10th stores the 10th
        // at 00:00.
        if (userDate.getTimeInMillis() >= currentDate.getTimeInMillis()) {
            mPlannedDate.set(year, month, day, 0, 0, 0);
            setDate(mPlannedDateButton, mPlannedDate.getTimeInMillis());
        } else {
            mPlannedDate.set(currentDate.get(Calendar.YEAR),
                    currentDate.get(Calendar.MONTH),
                    currentDate.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
            setDate(mPlannedDateButton, mPlannedDate.getTimeInMillis());
            mIsWarningDialogShowing = true;
            showWarningDialog();
        }

        // Both branches store the resulting day as a Julian day, so the stored date always matches
        // the button.
        DbRequests.updatePlannedDate(JulianDay.dateToJulianDay(mPlannedDate.getTime()));

        // Cleared so a later onSaveInstanceState does not reopen the picker listener path.
        mIsDatePickerDialogShowing = false;
    }

    private void setDate(TextView view, long millis) {
        // Shows an abbreviated weekday and month together with the day and year, in the device
        // locale.
        int flags = DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_YEAR | DateUtils.FORMAT_SHOW_DATE
                | DateUtils.FORMAT_ABBREV_WEEKDAY | DateUtils.FORMAT_ABBREV_MONTH;
        DateUtils.formatDateTime(getActivity(), millis, flags);
        view.setText(DateUtils.formatDateTime(getActivity(), millis, flags));
    }

    private void getNextDay() {
        Calendar calendar = Calendar.getInstance();
        Calendar userDate = Calendar.getInstance();

        // Calendar is lenient by default, so day-of-month + 1 rolls over, e.g. 31 January becomes
        // 1 February and 31 December becomes 1 January of the next year.
        userDate.set(
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH) + 1,
                0,
                0,
                0);

        // The fields are copied into mPlannedDate at midnight, so the default planned date is
        // tomorrow at 00:00.
        mPlannedDate.set(
                userDate.get(Calendar.YEAR),
                userDate.get(Calendar.MONTH),
                userDate.get(Calendar.DAY_OF_MONTH),
                0,
                0,
                0
        );

        setDate(mPlannedDateButton, mPlannedDate.getTimeInMillis());
    }

    /**
     * One listener serves all three spinners and tells them apart by view id; warehouse and van
     * changes are saved and re-query the products, while a status change is only saved.
     */
    AdapterView.OnItemSelectedListener onItemSelectListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view,
                                   int position, long id) {

            switch (adapterView.getId()) {
                case R.id.frg_document_detail_spinner_warehouse:
                    DbCollectionSpinnerAdapter adapter = (DbCollectionSpinnerAdapter) adapterView.getAdapter();
                    mWId = adapter.getItem(position).mId;
                    DbRequests.updateWarehouse(mWId);
                    updateList();
                    break;
                case R.id.frg_document_detail_spinner_VAN_warehouse:
                    DbCollectionSpinnerAdapter adapterVAN = (DbCollectionSpinnerAdapter) adapterView.getAdapter();
                    mVANId = adapterVAN.getItem(position).mId;
                    DbRequests.updateVan(mVANId);
                    updateList();
                    break;
                case R.id.frg_document_detail_spinner_status:
                    SimpleSpinnerAdapter.DataModel dataModel = ((SimpleSpinnerAdapter) adapterView.getAdapter())
                            .getItem(position);
                    DbRequests.updateStatus((short) dataModel.id);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {
            // do nothing
        }
    };

    /**
     * The container-to-flag mapping mirrors initNotNullFilters: for type 3 the central, VAN and
     * quantity containers toggle the VAN, quantity and difference flags; for other types they
     * toggle the difference, VAN and quantity flags. The icon is updated from the holder after
     * each toggle.
     */
    private View.OnClickListener mNotNullFiltersClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (mRequestType == 3) {
                switch (view.getId()) {
                    case R.id.frg_document_detail_central_warehouse_container:
                        mFilterStateHolder.toggleVANNotNullDisable();
                        mNotNullFilterLableVAN.setImageResource(mFilterStateHolder.isVANNotNullFiltered() ?
                                R.drawable._ic_filter_on :
                                R.drawable._ic_filter_off);
                        break;
                    case R.id.frg_document_detail_VAN_warehouse_container:
                        mFilterStateHolder.toggleQtyNotNullDisable();
                        mNotNullFilterLableQty.setImageResource(mFilterStateHolder.isQtyNotNullFiltered() ?
                                R.drawable._ic_filter_on :
                                R.drawable._ic_filter_off);
                        break;
                    case R.id.frg_document_detail_quantity_container:
                        mFilterStateHolder.toggleDiffNotNullDisable();
                        mNotNullFilterLableDiff.setImageResource(mFilterStateHolder.isDiffNotNullFiltered() ?
                                R.drawable._ic_filter_on :
                                R.drawable._ic_filter_off);
                        break;
                }
            } else {
                switch (view.getId()) {
                    case R.id.frg_document_detail_central_warehouse_container:
                        mFilterStateHolder.toggleDiffNotNullDisable();
                        mNotNullFilterLableDiff.setImageResource(mFilterStateHolder.isDiffNotNullFiltered() ?
                                R.drawable._ic_filter_on :
                                R.drawable._ic_filter_off);
                        break;
                    case R.id.frg_document_detail_VAN_warehouse_container:
                        mFilterStateHolder.toggleVANNotNullDisable();
                        mNotNullFilterLableVAN.setImageResource(mFilterStateHolder.isVANNotNullFiltered() ?
                                R.drawable._ic_filter_on :
                                R.drawable._ic_filter_off);
                        break;
                    case R.id.frg_document_detail_quantity_container:
                        mFilterStateHolder.toggleQtyNotNullDisable();
                        mNotNullFilterLableQty.setImageResource(mFilterStateHolder.isQtyNotNullFiltered() ?
                                R.drawable._ic_filter_on :
                                R.drawable._ic_filter_off);
                        break;
                }
            }
            // Re-queries after any click, whatever container was tapped.
            updateList();
        }
    };

    /**
     * Expects exactly three container views ordered as onCreateView passes them for the request
     * type; views[0], views[1] and views[2] hold the VAN, quantity and difference icons.
     */
    private void initNotNullFilters(View... views) {
        if (mRequestType == 3) {
            mNotNullFilterLableVAN = views[0].findViewById(R.id.frg_document_detail_warehouse_filter_icon);
            mNotNullFilterLableQty = views[1].findViewById(R.id.frg_document_detail_VAN_warehouse_filter_icon);
            mNotNullFilterLableDiff = views[2].findViewById(R.id.frg_document_detail_quantity_filter_icon);

            // The icons start from the holder's state, so filters restored from the Bundle are
            // shown at once.
            mNotNullFilterLableVAN.setImageResource(mFilterStateHolder.isVANNotNullFiltered() ?
                    R.drawable._ic_filter_on :
                    R.drawable._ic_filter_off);
            mNotNullFilterLableQty.setImageResource(mFilterStateHolder.isQtyNotNullFiltered() ?
                    R.drawable._ic_filter_on :
                    R.drawable._ic_filter_off);
            mNotNullFilterLableDiff.setImageResource(mFilterStateHolder.isDiffNotNullFiltered() ?
                    R.drawable._ic_filter_on :
                    R.drawable._ic_filter_off);
        } else {
            mNotNullFilterLableVAN = views[0].findViewById(R.id.frg_document_detail_VAN_warehouse_filter_icon);
            mNotNullFilterLableQty = views[1].findViewById(R.id.frg_document_detail_quantity_filter_icon);
            mNotNullFilterLableDiff = views[2].findViewById(R.id.frg_document_detail_warehouse_filter_icon);

            mNotNullFilterLableVAN.setImageResource(mFilterStateHolder.isVANNotNullFiltered() ?
                    R.drawable._ic_filter_on :
                    R.drawable._ic_filter_off);
            mNotNullFilterLableQty.setImageResource(mFilterStateHolder.isQtyNotNullFiltered() ?
                    R.drawable._ic_filter_on :
                    R.drawable._ic_filter_off);
            mNotNullFilterLableDiff.setImageResource(mFilterStateHolder.isDiffNotNullFiltered() ?
                    R.drawable._ic_filter_on :
                    R.drawable._ic_filter_off);
        }

        // All three containers share one listener, which uses the tapped view's id to pick the
        // flag.
        views[2].setOnClickListener(mNotNullFiltersClickListener);
        views[0].setOnClickListener(mNotNullFiltersClickListener);
        views[1].setOnClickListener(mNotNullFiltersClickListener);
    }

    private void showOnSaveAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Yes saves the request with status 0 instead of the selected 2 and closes the screen; No
        // only closes the dialog and leaves the request open.
        builder.setMessage(R.string.message_van_selling_nothing_ordered);
        builder.setPositiveButton(R.string.label_yes,
                (dialog, which) -> {
                    DbRequests.saveData((short) 0, mComment.getText().toString());
                    dialog.dismiss();
                    mIsOnSaveAlertDialogShowing = false;
                    getActivity().finish();
                });
        builder.setNegativeButton(R.string.label_no,
                (dialog, which) -> {
                    dialog.dismiss();
                    mIsOnSaveAlertDialogShowing = false;
                });
        // Covers closing by Back or by touching outside, where neither button callback runs.
        builder.setOnDismissListener(dialog -> {
            mIsOnSaveAlertDialogShowing = false;
            dialog.dismiss();
        });
        mOnSaveAlertDialog = builder.show();
    }

    private void showInfoDialog(int productId) {
        // The id is recorded before showing, so a pause right after still saves which product was
        // open.
        mIsInfoDialogShownAndProdId = productId;
        mInfoDialog = ProductInfoFragment.getInstance(productId, -1, null);
        // Clears the recorded id when the dialog closes, which is why onPause restores it after
        // its own dismiss.
        mInfoDialog.setOnDismissListener(dialog -> mIsInfoDialogShownAndProdId = INFO_DIALOG_HIDDEN);
        mInfoDialog.show(getActivity().getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
    }

    private void showSaveAsDraftDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.message_van_selling_save_as_draft);
        // OK saves with status 0 and finishes; the other button returns to the request without
        // saving.
        builder.setPositiveButton(R.string.button_ok,
                (dialog, which) -> {
                    DbRequests.saveData((short) 0, mComment.getText().toString());
                    dialog.dismiss();
                    mIsSaveAsDraftDialogShowing = false;
                    getActivity().finish();
                });
        builder.setNegativeButton(R.string.label_van_selling_back_to_request,
                (dialog, which) -> {
                    dialog.dismiss();
                    mIsSaveAsDraftDialogShowing = false;
                });
        builder.setOnDismissListener(dialog -> {
            mIsSaveAsDraftDialogShowing = false;
            dialog.dismiss();
        });
        mSaveAsDraftDialog = builder.show();
    }

    private void showStatusEmptyDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.message_van_selling_status_empty);
        // Only informs; the user has to pick a status and press done again.
        builder.setPositiveButton(android.R.string.ok, (dialog, which) -> {
            mIsStatusEmptyDialogShowing = false;
            dialog.dismiss();
        });
        builder.setOnDismissListener(dialog -> {
            mIsStatusEmptyDialogShowing = false;
            dialog.dismiss();
        });
        mStatusEmptyDialog = builder.show();
    }

    private void showDatePickerDialog(Calendar model) {
        // One picker instance is reused across taps.
        if (mDatePickerDialog == null) {
            mDatePickerDialog = new DatePickerDialog();
        }

        // Running pending transactions first makes isAdded reflect a show that is still queued, so
        // a fast second tap does not add the same fragment twice.
        getFragmentManager().executePendingTransactions();
        if (!mDatePickerDialog.isAdded()) {
            // The picker opens on the currently planned day.
            mDatePickerDialog.initialize(model.get(Calendar.YEAR),
                    model.get(Calendar.MONTH),
                    model.get(Calendar.DAY_OF_MONTH));
            mDatePickerDialog.setOnDateSetListener(this);
            mDatePickerDialog.show(getFragmentManager(), DIALOG_TAG_DATE_PICKER);
        }
    }

    private void showWarningDialog() {
        // Built with create and shown separately, so mWarningDialog is set before its listeners
        // can run and refer to it.
        AlertDialog.Builder warningBuilder = new AlertDialog.Builder(getToolbarActivity());
        warningBuilder.setTitle(R.string.c_msg_attention);
        warningBuilder.setMessage(getContext().getResources().getString(R.string.msg_document_pref_perf_date));
        warningBuilder.setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    mIsWarningDialogShowing = false;
                    mWarningDialog.dismiss();
                })
                .setOnDismissListener(dialog -> {
                    mIsWarningDialogShowing = false;
                    mWarningDialog.dismiss();
                });
        mWarningDialog = warningBuilder.create();
        mWarningDialog.show();
    }

    private void updateList() {
        // Re-runs the product query with the current document, warehouses, type and filters, then
        // replaces the adapter's items.
        mOrderRequestCmd.update(mDocumentId, mWId, mVANId, mRequestType, mFilterStateHolder);
        mAdapter.setItems(mOrderRequestCmd.getItems());
    }

    @Override
    public void onShowCalc(final OrderRequestProductModel model, final View tileBtn) {
        // Only taps on a CalcButton with a product model open the pad.
        if (!(tileBtn instanceof CalcButton) || model == null) {
            return;
        }

        // A tap on the product already loaded in the open pad changes nothing.
        if (mNumPadLocked &&
                mNumPad.getModel() != null &&
                ((OrderRequestProductModel) mNumPad.getModel()).productId == model.productId) {
            // do nothing: same model
            return;
        }

        // With no pad open a new one is built; with a pad open the previous product's input is
        // saved first as a replacement value, then the pad is retitled and cleared for the new
        // product.
        if (!mNumPadLocked) {
            mNumPad = new NumPad.Builder()
                    .context(getActivity())
                    .lifeCycleCallback(mNumPadLifeCycleCallback)
                    .inputType(6)
                    .title(model.productName)
                    .build();
        } else {
            // save previous qty
            saveCurrentRow(mNumPad.getInput(), (OrderRequestProductModel) mNumPad.getModel(), true);
            //change model
            mNumPad.setTitle(model.productName);
            mNumPad.clearInput();
        }
        mNumPad.setModel(model);
        // Type 3 requests edit the warehouse stock figure; other types edit qty.
        if (mRequestType == 3) {
            mNumPad.setInput(RequestOrderProductsAdapter.formatQtyValue(model, model.warehouseStocks));
        } else {
            mNumPad.setInput(RequestOrderProductsAdapter.formatQtyValue(model, model.qty));
        }

        // The listeners use this pad's own model even if mNumPad is later replaced.
        final NumPad currentPad = mNumPad;
        // Plus adds the input to the row's current value, while Done replaces it (see createDraft
        // in saveCurrentRow).
        mNumPad.setOnPlusListener(input ->
                saveCurrentRow(input, (OrderRequestProductModel) currentPad.getModel(), false));

        mNumPad.setOnDoneListener(input ->
                saveCurrentRow(input, (OrderRequestProductModel) currentPad.getModel(), true));

        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});

        // Consumer units of the product, keyed by unit id; the dropdown starts on the unit already
        // stored in the model.
        final LinkedHashMap<Integer, ConsumerUnitInfo> consumerUnits = DbConsumerUnits.getConsumerUnits(model.productId);
        mNumPad.setDropdownItems(consumerUnits, model.consumerUnitId);

        // On a unit change the current input is converted to basic items using the old unit's
        // basic quantity, then formatted again for the new unit. For example, with an old unit of
        // 12 basic items, the input is first turned into basic items using 12.
        mNumPad.setOnConsumerUnitListener(consumerUnitId -> {
            double consUnitQty = consumerUnits.get(consumerUnitId).getBasicUnitQty();
            double input = FormatterUtility.fromPackagesToItems(currentPad.getInput(),
                    consumerUnits.get(model.consumerUnitId).getBasicUnitQty(), model.isWeight);
            String newInput = FormatterUtility.updateFormat(model.isWeight, input, consUnitQty, consUnitQty == 1);
            currentPad.setInput(newInput);
            // The decimal point is allowed for weighed products, for any non-basic unit, or when
            // the unit's basic quantity is not 1.
            currentPad.setDotButtonEnabled(model.isWeight || consumerUnitId != 0 || consUnitQty != 1.0);
            // Updated only after the conversion above, which needs the old unit id.
            model.consumerUnitId = consumerUnitId;
        });
        mNumPad.setDotButtonEnabled(model.isWeight || model.consumerUnitId != 0);

        // The pad is shown inside the base class's root container.
        mNumPad.showInParent(mRootContainer);
    }

    /**
     * Turns the typed value into the number stored for the row and writes it, then re-queries the
     * list; a null model is ignored.
     */
    private void saveCurrentRow(final String input, final OrderRequestProductModel model, final boolean createDraft) {
        if (model != null) {
            Double newQtyVal;
            // Unit 0 takes the input as basic items directly, so it must parse as a double
            // (Double.parseDouble throws on an empty string); other units are converted using the
            // unit quantity from DbRequests.
            if (model.consumerUnitId == 0) {
                newQtyVal = Double.parseDouble(input);
            } else {
                newQtyVal = FormatterUtility.fromPackagesToItems(input, DbRequests.getUnitQty(model.productId, model.consumerUnitId), model.isWeight);
            }

            // In plus mode the input is added to the current value, e.g. input 3 on a qty of -5
            // gives 3 + 5 = 8 before the type adjustment below.
            if (!createDraft) {
                newQtyVal = newQtyVal +
                        (mRequestType == 3 ? model.warehouseStocks : Math.abs(model.qty));
            }

            // Type 2 stores quantities as negatives, so 8 becomes -8; type 3 stores the difference
            // from van stock, e.g. 20 with vanStocks 15 becomes 5; other types keep the value.
            switch (mRequestType) {
                case 2:
                    newQtyVal = -newQtyVal;
                    break;
                case 3:
                    newQtyVal = newQtyVal - model.vanStocks;
                    break;
            }

            // Formatted by the weight flag and written together with the chosen unit, then the
            // list is reloaded so rows show the stored value.
            DbRequests.updateQty(model.productId, DbWarehouses.getFormattedNewValue(model.isWeight, newQtyVal), model.consumerUnitId);
            updateList();
        }
    }


}
