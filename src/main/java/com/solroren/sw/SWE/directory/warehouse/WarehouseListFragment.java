/*
 * Shows a product list with warehouse stock, van stock and order quantity, which the user can
 * filter, search, sort and edit in place with a NumPad. All query state lives in mFiltersParams.
 * Every filter, search, sort or column-header toggle changes it and calls updateList, which
 * re-runs mWarehouseListCmd and gives the new rows to mAdapter. The adapter calls onShowCalc when
 * a cell is tapped. A single NumPad is kept in mNumPad and reused, and three lock flags set by its
 * lifecycle callbacks record which column it is editing. Switching to a cell in another column
 * first saves the pending input through DbWarehouses.editOrderStock, then reloads the rows.
 */
package com.solroren.sw.SWE.directory.warehouse;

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
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.directory.warehouse.ProductWarehouseRowModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.warehouse.db.DbWarehouses;
import com.solroren.sw.core.numpad.InputFilter;
import com.solroren.sw.core.numpad.NumPad;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.utils.HashMapParcelable;
import com.solroren.sw.corelib.utils.Utils;
import com.solroren.sw.module.global.enums.EReportActivity;
import com.solroren.sw.module.reports.ReportActivity;

import java.util.ArrayList;

/**
 * Serves as the adapter's cell-tap listener and as the NumPad.Calculatable host, whose onCalcClose
 * closes any open pad.
 */
public class WarehouseListFragment extends ToolbarFragment implements WarehouseListAdapter.IShowCalcListener, NumPad.Calculatable
{
    private final static String BUNDLE_WAREHOUSES_SEARCH_STRING_KEY = "warehouses_search_string";
    private final static String BUNDLE_WAREHOUSES_SORT_STRING_KEY = "warehouses_sort_string";
    private final static String BUNDLE_WAREHOUSES_FILTER_KEY = "warehouses_filter_key";
    private final static String BUNDLE_WAREHOUSE_PRODUCTS_CATEGORY_KEY = "warehouses_product_category_key";
    private final static String BUNDLE_WAREHOUSE_PRODUCTS_TYPE_KEY = "warehouses_product_type_key";
    private final static String BUNDLE_WAREHOUSE_PRODUCTS_GROUP_KEY = "warehouses_product_group_key";
    private final static String BUNDLE_WAREHOUSES_VAN_STRING_KEY = "warehouses_van_string";
    private final static String BUNDLE_WAREHOUSES_VAN_DEFAULT_STRING_KEY = "warehouses_van_default_string";
    private final static String BUNDLE_WAREHOUSES_INIT_WAREHOUSE_STRING_KEY = "warehouses_init_warehouse_string";

    private final static String FILTER_TAG = "WarehouseFragment.FILTER_TAG";
    /**
     * Read once per fragment instance. A null or empty id means there is no VAN, which hides the
     * van column and leaves the van filter out.
     */
    private final String mDefaultVANId = DbWarehouses.getOldVANId();

    /**
     * Relies on mDefaultVANId being set on the line above, because Java runs field initializers in
     * textual order; the FILTER_ID fields below depend on the same ordering.
     */
    private final boolean mExistsVAN = !TextUtils.isEmpty(mDefaultVANId);
    private final boolean mExistsWarehouse = DbWarehouses.existsWarehouse();
    private TextView mVanColumn;
    private TextView mBalanceColumn;
    private ImageView mVanColumnIcon;
    private ImageView mBalanceColumnIcon;
    /**
     * Ids are packed around the optional filters. With warehouse and VAN both present they are 0,
     * 1, 2, 3. Without a warehouse but with a VAN they are -1, 0, 1, 2. With neither they are -1,
     * -1, 0, 1.
     */
    private final int FILTER_ID_WAREHOUSE = mExistsWarehouse ? 0 : -1;
    /**
     * With a warehouse but no VAN this equals FILTER_ID_WAREHOUSE (both 0). The VAN filter is
     * never registered in that case, and onFilterSelected tests the warehouse id first, so the
     * shared id is routed to the warehouse branch.
     */
    private final int FILTER_ID_VAN = mExistsVAN ? FILTER_ID_WAREHOUSE + 1 : FILTER_ID_WAREHOUSE;
    /**
     * Init and products always take the next ids after the last optional one, so they never
     * collide with a registered filter.
     */
    private final int FILTER_ID_INIT = FILTER_ID_VAN + 1;
    private final int FILTER_ID_PRODUCTS = FILTER_ID_INIT + 1;

    /**
     * Single mutable description of the current query, shared by every handler and written to the
     * saved state.
     */
    private DbWarehouses.WarehouseFiltersParams mFiltersParams = new DbWarehouses.WarehouseFiltersParams();
    private WarehouseListAdapter mAdapter;
    private ListView mListView;
    private NumPad mNumPad;
    private MenuItem mCopyInitMenuItem;
    private LinearLayout mRootContainer;
    /**
     * Built from mFiltersParams in onActivityCreated. updateList re-runs it with update, while
     * onRefreshList only re-reads its items.
     */
    private DbWarehouses.DbWarehouseListCmd mWarehouseListCmd;

    /**
     * Each flag is true while the pad opened for that column is showing. Only the matching
     * lifecycle callback below sets or clears it. onShowCalc and checkCalcLocked read the three
     * flags to tell which column the current pad belongs to.
     */
    private boolean mNumPadVanBalanceLocked = false;
    private boolean mNumPadOrderLocked = false;
    private boolean mNumPadWarehouseBalanceLocked = false;
    private TextView mOrderColumn;
    private ImageView mOrderColumnIcon;
    /**
     * Given to a pad built for the van column, so that pad's create and dismiss toggle
     * mNumPadVanBalanceLocked; the order and warehouse callbacks below do the same for their own
     * flags.
     */
    private NumPad.LifeCycleCallback mNumPadVanBalanceCallback = new NumPad.LifeCycleCallback()
    {
        @Override
        public void onCreate()
        {
            mNumPadVanBalanceLocked = true;
        }

        @Override
        public void onDismiss()
        {
            mNumPadVanBalanceLocked = false;
        }
    };
    private NumPad.LifeCycleCallback mNumPadOrderCallback = new NumPad.LifeCycleCallback()
    {
        @Override
        public void onCreate()
        {
            mNumPadOrderLocked = true;
        }

        @Override
        public void onDismiss()
        {
            mNumPadOrderLocked = false;
        }
    };
    private NumPad.LifeCycleCallback mNumPadWarehouseBalanceCallback = new NumPad.LifeCycleCallback()
    {
        @Override
        public void onCreate()
        {
            mNumPadWarehouseBalanceLocked = true;
        }

        @Override
        public void onDismiss()
        {
            mNumPadWarehouseBalanceLocked = false;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Logger.log(Event.Warehouse, Activity.Create);
        // Asks the base toolbar fragment to show the common menu and the back navigation.
        mShowCommonMenuToolbar = true;
        mShowNavigationBack = true;
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Logger.log(Event.Warehouse, Activity.Open);
    }

    @Override
    public void onPause()
    {
        // closeCalc dismisses without saving, so a value still being typed is dropped when the
        // fragment pauses.
        closeCalc();
        super.onPause();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState)
    {
        // Inflated without a parent because it is attached to the container by hand at the end of
        // this method.
        ViewGroup warehouseLayout = (ViewGroup) inflater.inflate(R.layout.frg_warehouses_dictionary, null);
        mRootContainer = warehouseLayout.findViewById(R.id.frg_warehouses_warehouse_root_container);

        mListView = warehouseLayout.findViewById(R.id.frg_warehouses_listview);
        // The van column is revealed only when a VAN exists. Otherwise mVanColumn and its icon
        // stay null and no click handler is set.
        if (mExistsVAN)
        {
            View containerVan = warehouseLayout.findViewById(R.id.frg_warehouses_van_balance_container);
            containerVan.setVisibility(View.VISIBLE);
            mVanColumnIcon = warehouseLayout.findViewById(R.id.frg_warehouses_van_balance_icon);
            mVanColumn = warehouseLayout.findViewById(R.id.frg_warehouses_van_balance_title);
            // Closes any open pad before the toggle reloads the rows, so the pad is not left over
            // a list that changes under it.
            mVanColumn.setOnClickListener(v -> {
                closeCalc();
                mFiltersParams.isVanFilterEnabled = !mFiltersParams.isVanFilterEnabled;
                updateFilteredColumn(mFiltersParams.isVanFilterEnabled, mVanColumn, mVanColumnIcon);
            });
        }
        if (mExistsWarehouse)
        {
            View containerWarehouse = warehouseLayout.findViewById(R.id.frg_warehouses_warehouse_balance_container);
            containerWarehouse.setVisibility(View.VISIBLE);

            mBalanceColumnIcon = warehouseLayout.findViewById(R.id.frg_warehouses_warehouse_balance_icon);
            mBalanceColumn = warehouseLayout.findViewById(R.id.frg_warehouses_warehouse_balance_title);
            mBalanceColumn.setOnClickListener(v -> {
                closeCalc();
                mFiltersParams.isBalanceFilterEnabled = !mFiltersParams.isBalanceFilterEnabled;
                updateFilteredColumn(mFiltersParams.isBalanceFilterEnabled, mBalanceColumn, mBalanceColumnIcon);
            });
        }
        // The order column is always present, unlike the two balance columns.
        mOrderColumn = warehouseLayout.findViewById(R.id.frg_warehouses_order);
        mOrderColumnIcon = warehouseLayout.findViewById(R.id.frg_warehouses_order_icon);
        mOrderColumn.setOnClickListener(v -> {
            closeCalc();
            mFiltersParams.isOrderFilterEnabled = !mFiltersParams.isOrderFilterEnabled;
            updateFilteredColumn(mFiltersParams.isOrderFilterEnabled, mOrderColumn, mOrderColumnIcon);
        });
        container.addView(warehouseLayout);
    }

    /**
     * Shows a header's filter state (filter-on icon and bold title, or filter-off icon and normal
     * title), then reloads the list so the toggled flag in mFiltersParams takes effect.
     */
    private void updateFilteredColumn(Boolean isEnabled, TextView balanceColumn, ImageView balanceColumnIcon)
    {
        balanceColumnIcon.setImageResource(isEnabled ? R.drawable._ic_filter_on : R.drawable._ic_filter_off);
        balanceColumn.setTypeface(null, isEnabled ? Typeface.BOLD : Typeface.NORMAL);
        updateList();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        mFragmentToolbar.setTitle(R.string.label_warehouse_title);
        // After recreation the whole query is restored from the bundle; on a fresh start only the
        // default VAN id is set.
        if (savedInstanceState != null)
        {
            mFiltersParams.mSearch = savedInstanceState.getString(BUNDLE_WAREHOUSES_SEARCH_STRING_KEY);
            mFiltersParams.mSortOrder = savedInstanceState.getString(BUNDLE_WAREHOUSES_SORT_STRING_KEY);
            mFiltersParams.mWarehouseId = savedInstanceState.getString(BUNDLE_WAREHOUSES_FILTER_KEY);

            // Bundle.getStringArrayList returns null for a missing key. onSaveInstanceState writes
            // these lists only when non-null, so an unset product filter comes back as null.
            mFiltersParams.mCategories = savedInstanceState.getStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_CATEGORY_KEY);
            mFiltersParams.mTypes = savedInstanceState.getStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_TYPE_KEY);
            mFiltersParams.mGroups = savedInstanceState.getStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_GROUP_KEY);

            mFiltersParams.mVANId = savedInstanceState.getString(BUNDLE_WAREHOUSES_VAN_STRING_KEY);
            mFiltersParams.mVANDefaultId = savedInstanceState.getString(BUNDLE_WAREHOUSES_VAN_DEFAULT_STRING_KEY);
            mFiltersParams.mInitWarehouseId = savedInstanceState.getString(BUNDLE_WAREHOUSES_INIT_WAREHOUSE_STRING_KEY);
        }
        else
        {
            mFiltersParams.setVANdefaultId(mDefaultVANId);
        }
        // The command and adapter are built from the restored or default params, and the adapter's
        // warehouse selection is synced with them.
        mWarehouseListCmd = DbWarehouses.createWarehouseList(mFiltersParams);
        mAdapter = new WarehouseListAdapter(getActivity(), mWarehouseListCmd.getItems(),
                this, mExistsWarehouse, mExistsVAN);
        mAdapter.setSelectedWarehouse(mFiltersParams.mWarehouseId);
        mListView.setAdapter(mAdapter);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        inflater.inflate(R.menu.warehouses_list_menu, menu);
        mCopyInitMenuItem = menu.findItem(R.id.warehouse_menu_action_bar_init_balance_copy);
        // The copy-initial-balance action is enabled only when an initial-balance warehouse is
        // chosen, the list is non-empty and its first row allows copying.
        mCopyInitMenuItem.setEnabled((mFiltersParams.mInitWarehouseId != null)
                && (!mAdapter.isEmpty())
                && mAdapter.getItem(0).mCanCopyInitStocks);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.warehouse_menu_action_bar_init_balance_copy:
                showConfirmMessage();
                return true;
            case R.id.warehouse_menu_action_bar_report:
                Intent intent = new Intent(getActivity(), ReportActivity.class);
                // Opens the warehouse report with an empty parameter map.
                intent.putExtra("ReportActivity.REPORT_ACTIVITY_VALUE", EReportActivity.act_Warehouse.getValue());
                intent.putExtra("ReportActivity.REPORT_VALUES", new HashMapParcelable());
                getActivity().startActivity(intent);
                return true;
        }
        return super.onMenuItemClick(item);
    }

    @Override
    public void onFilterSelected(Filter filter)
    {
        super.onFilterSelected(filter);
        // Checked in this order so that when the van id equals the warehouse id (warehouse
        // present, no VAN) the warehouse branch handles it.
        if (FILTER_ID_WAREHOUSE == filter.getFilterId())
        {

            mFiltersParams.mWarehouseId = filter.isSelected() ?
                    ((ListItemValueModel) filter.getFilterValue()).filterStringId : null;
            updateList();
        }
        else if (FILTER_ID_VAN == filter.getFilterId())
        {
            // Clearing the van filter falls back to the default VAN rather than null, so a van is
            // always set in the query.
            mFiltersParams.mVANId = filter.isSelected() ?
                    ((ListItemValueModel) filter.getFilterValue()).filterStringId :
                    mDefaultVANId;
            updateList();
        }
        else if (FILTER_ID_INIT == filter.getFilterId())
        {
            mFiltersParams.mInitWarehouseId = filter.isSelected() ?
                    ((ListItemValueModel)filter.getFilterValue()).filterStringId : null;
            updateList();
            // Re-evaluated after updateList because the first row, and so its mCanCopyInitStocks,
            // may have changed with the new initial-balance warehouse.
            mCopyInitMenuItem.setEnabled((mFiltersParams.mInitWarehouseId != null)
                    && (mAdapter.getItem(0) != null)
                    && mAdapter.getItem(0).mCanCopyInitStocks);
        }
        else if (FILTER_ID_PRODUCTS == filter.getFilterId())
        {
            // A selected product filter supplies groups, categories and types together;
            // deselecting clears all three so none of them narrows the query.
            if (filter.isSelected())
            {
                ProductFiltersTreeAdapter.ProductInfoModel models = (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
                mFiltersParams.mGroups = models.groups;
                mFiltersParams.mCategories = models.categories;
                mFiltersParams.mTypes = models.types;
            } else
            {
                mFiltersParams.mGroups = null;
                mFiltersParams.mCategories = null;
                mFiltersParams.mTypes = null;
            }
            updateList();
        }
    }

    @Override
    public void onFiltersReset()
    {
        super.onFiltersReset();
        mFiltersParams.clear();
        // The copy action needs an initial-balance warehouse, which the reset removes, so it is
        // disabled directly.
        mCopyInitMenuItem.setEnabled(false);
        updateList();
    }

    @Override
    public void onSearchChanged(String search)
    {
        // The raw search text is turned into the query's search string using the searchable
        // columns from DbWarehouses.getSearchProjection.
        mFiltersParams.mSearch = Utils.genSearchStr(DbWarehouses.getSearchProjection(), search);
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel model)
    {
        // Stores the sort string for the next updateList.
        mFiltersParams.mSortOrder = model.mSortStr;
        updateList();
    }

    /**
     * Re-reads rows from the existing command without applying mFiltersParams again. Used after an
     * edit, when only the data changed.
     */
    private void onRefreshList()
    {
        mAdapter.setItems(mWarehouseListCmd.getItems());
    }

    /**
     * Opens or reuses the pad for the tapped cell. The view id picks the column, its lock flag and
     * its save method. The shared tail sets the pad's row model, input filter and dot button, then
     * shows it anchored to the cell.
     */
    @Override
    public void onShowCalc(View 			   view,
                           ProductWarehouseRowModel model)
    {
        switch (view.getId())
        {
            case R.id.item_warehouse_row_balance_warehouse:
                // Tapping the cell already being edited (same column, same product) leaves the pad
                // as it is.
                if (mNumPadWarehouseBalanceLocked && (model.mProductId == ((ProductWarehouseRowModel) mNumPad.getModel()).mProductId))
                {
                    return;
                }
                // If the pad belongs to another column, its input is saved and the pad dismissed.
                checkCalcLocked(model, mNumPadWarehouseBalanceCallback);

                // checkCalcLocked never saves or dismisses for this column, so if its flag is
                // still set the pad is open here on another product and is reused; otherwise a new
                // pad is built.
                if (!mNumPadWarehouseBalanceLocked)
                {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .title(model.mProductName)
                            .lifeCycleCallback(mNumPadWarehouseBalanceCallback)
                            .build();
                }
                else
                {
                    // Before reusing the pad, the previous row's typed value is saved under that
                    // row's model. The title is then switched and the input cleared for the new
                    // row.
                    saveWarehouseBalance((ProductWarehouseRowModel)mNumPad.getModel(), mNumPad.getInput());
                    mNumPad.setTitle(model.mProductName);
                    mNumPad.clearInput();
                }
                // Prefilled with the row's current value, formatted according to whether the
                // product is sold by weight.
                mNumPad.setInput(DbWarehouses.getFormattedNewValue(model.mIsProductWeight,
                        model.mWarehouseStocks));
                // The listener captures this row's model, so Done saves to the row the pad was
                // opened for.
                mNumPad.setOnDoneListener(input -> saveWarehouseBalance(model, input));
                break;
            case R.id.item_warehouse_row_balance_van:
                if (mNumPadVanBalanceLocked && (model.mProductId == ((ProductWarehouseRowModel) mNumPad.getModel()).mProductId))
                {
                    return;
                }
                checkCalcLocked(model, mNumPadVanBalanceCallback);

                if (!mNumPadVanBalanceLocked)
                {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .title(model.mProductName)
                            .lifeCycleCallback(mNumPadVanBalanceCallback)
                            .build();
                }
                else
                {
                    saveVanBalance((ProductWarehouseRowModel)mNumPad.getModel(), mNumPad.getInput());
                    mNumPad.setTitle(model.mProductName);
                    mNumPad.clearInput();
                }
                mNumPad.setInput(DbWarehouses.getFormattedNewValue(model.mIsProductWeight,
                        model.mVanStocks));
                mNumPad.setOnDoneListener(input -> saveVanBalance(model, input));
                break;
            case R.id.item_warehouse_row_order:
                if (mNumPadOrderLocked && (model.mProductId == ((ProductWarehouseRowModel) mNumPad.getModel()).mProductId))
                {
                    return;
                }
                checkCalcLocked(model, mNumPadOrderCallback);

                if (!mNumPadOrderLocked)
                {
                    mNumPad = new NumPad.Builder()
                            .context(getActivity(), getToolbarActivity())
                            .inputType(InputType.TYPE_CLASS_NUMBER)
                            .title(model.mProductName)
                            .lifeCycleCallback(mNumPadOrderCallback)
                            .build();
                }
                else
                {
                    saveOrder((ProductWarehouseRowModel)mNumPad.getModel(), mNumPad.getInput());
                    mNumPad.setTitle(model.mProductName);
                    mNumPad.clearInput();
                }

                mNumPad.setInput(DbWarehouses.getFormattedNewValue(model.mIsProductWeight,
                        model.mRequired));
                mNumPad.setOnDoneListener(input -> saveOrder(model, input));
                break;
            // Any other view id returns before the shared setup, leaving mNumPad untouched.
            default:
                return;
        }
        // The model is stored on the pad so a later switch can save pending input to the right row
        // via getModel.
        mNumPad.setModel(model);
        // Input is limited by Regx10dot3Filter, and the decimal point is offered only for weight
        // products.
        mNumPad.setFilters(new InputFilter[]{new InputFilter.Regx10dot3Filter()});
        mNumPad.setDotButtonEnabled(model.mIsProductWeight);
        mNumPad.showInParent(mRootContainer, view);
    }

    /**
     * Saves and closes the showing pad when it belongs to a column other than the one being
     * opened. Comparing the callbacks identifies the target column. The input is read once before
     * any save, and the pad is dismissed only when something was saved.
     */
    private void checkCalcLocked(ProductWarehouseRowModel newModel,
                                 NumPad.LifeCycleCallback newOpenedCalcCallback)
    {
        if ((mNumPad != null) && mNumPad.isShowing())
        {
            ProductWarehouseRowModel oldModel = (ProductWarehouseRowModel) mNumPad.getModel();

            boolean saved = false;
            String input = mNumPad.getInput();
            if ((newOpenedCalcCallback != mNumPadVanBalanceCallback) && mNumPadVanBalanceLocked)
            {
                saveVanBalance(oldModel, input);
                // saveOrder later writes model.mVanStocks back with the order quantity, so for the
                // same product the new row takes the old row's van stock.
                if(oldModel.mProductId == newModel.mProductId)
                    newModel.mVanStocks = oldModel.mVanStocks;
                saved = true;
            }
            if ((newOpenedCalcCallback != mNumPadOrderCallback) && mNumPadOrderLocked)
            {
                saveOrder(oldModel, input);
                saved = true;
            }
            if ((newOpenedCalcCallback != mNumPadWarehouseBalanceCallback) && mNumPadWarehouseBalanceLocked)
            {
                saveWarehouseBalance(oldModel, input);
                if(oldModel.mProductId == newModel.mProductId)
                    newModel.mWarehouseStocks = oldModel.mWarehouseStocks;
                saved = true;
            }

            // When the pad belongs to the same column, nothing is saved here and the pad stays
            // open for onShowCalc to reuse.
            if (saved)
            {
                mNumPad.dismiss();
            }
        }
    }

    /**
     * editOrderStock always receives both the order quantity and a stock. This method passes the
     * row's current mRequired unchanged and the typed value as the new van stock, keyed by the
     * row's mVANid.
     */
    private void saveVanBalance(ProductWarehouseRowModel model, String input)
    {
        // The input must parse as a double; Double.parseDouble throws NumberFormatException
        // otherwise.
        Double inputValue = Double.parseDouble(input);
        if (model.mVanStocks != inputValue)
        {
            DbWarehouses.editOrderStock(
                    model.mVANid,
                    model.mProductId,
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mRequired),
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, input)
            );
            model.mVanStocks = inputValue;
            // A changed value is written and the rows reloaded. An unchanged value only redraws
            // the rows.
            onRefreshList();
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Mirror of saveVanBalance: the typed value becomes the new order quantity, and the row's
     * current van stock is passed back unchanged.
     */
    private void saveOrder(ProductWarehouseRowModel model, String input)
    {
        if (model.mRequired != Double.parseDouble(input))
        {
            DbWarehouses.editOrderStock(
                    model.mVANid,
                    model.mProductId,
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, input),
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mVanStocks)
            );
            onRefreshList();
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Same write as saveVanBalance but keyed by the row's mWarehouseId, so the typed value becomes
     * that warehouse's stock while mRequired is kept.
     */
    private void saveWarehouseBalance(ProductWarehouseRowModel model, String input)
    {
        if (model.mWarehouseStocks != Double.parseDouble(input))
        {
            DbWarehouses.editOrderStock(
                    model.mWarehouseId,
                    model.mProductId,
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, model.mRequired),
                    DbWarehouses.getFormattedNewValue(model.mIsProductWeight, input)
            );
            onRefreshList();
        }
        else
        {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Written before super so the whole query survives recreation and can be read back in
        // onActivityCreated.
        outState.putString(BUNDLE_WAREHOUSES_SEARCH_STRING_KEY, mFiltersParams.mSearch);
        outState.putString(BUNDLE_WAREHOUSES_SORT_STRING_KEY, mFiltersParams.mSortOrder);
        outState.putString(BUNDLE_WAREHOUSES_FILTER_KEY, mFiltersParams.mWarehouseId);
        outState.putString(BUNDLE_WAREHOUSES_VAN_STRING_KEY, mFiltersParams.mVANId);
        outState.putString(BUNDLE_WAREHOUSES_VAN_DEFAULT_STRING_KEY, mFiltersParams.mVANDefaultId);
        outState.putString(BUNDLE_WAREHOUSES_INIT_WAREHOUSE_STRING_KEY, mFiltersParams.mInitWarehouseId);

        // The product lists are stored only when set, each copied into an ArrayList because
        // putStringArrayList accepts only ArrayList<String>.
        if (mFiltersParams.mCategories != null)
        {
            outState.putStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_CATEGORY_KEY, new ArrayList<>(mFiltersParams.mCategories));
        }
        if (mFiltersParams.mGroups != null)
        {
            outState.putStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_GROUP_KEY, new ArrayList<>(mFiltersParams.mGroups));
        }
        if (mFiltersParams.mTypes != null)
        {
            outState.putStringArrayList(BUNDLE_WAREHOUSE_PRODUCTS_TYPE_KEY, new ArrayList<>(mFiltersParams.mTypes));
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    protected SparseArray<Filter> getFiltersList()
    {
        // Filters are added only when the base has none yet, so repeated calls return the same
        // instances.
        SparseArray<Filter> filters = super.getFiltersList();
        if (!hasFilters())
        {
            if (mExistsWarehouse)
            {
                ListAdapter adapter = new ListAdapter<>(getActivity(), DbWarehouses.getWarehousesFilter());
                Filter warehouseFilter = new Filter.FilterBuilder(Filter.Type.LIST,
                        FILTER_ID_WAREHOUSE, FILTER_TAG)
                        .setFilterExtraData(adapter)
                        .setFilterName(getString(R.string.label_general_warehouse))
                        .build();
                filters.put(FILTER_ID_WAREHOUSE, warehouseFilter);
            }
            if (mExistsVAN)
            {
                ListAdapter adapter = new ListAdapter<>(getActivity(), DbWarehouses.getOldVANFilter());
                // The first VAN entry is preselected and made the filter's default value.
                adapter.setSelection(0);
                ListItemValueModel model = adapter.getItem(0);
                Filter vanFilter = new Filter.FilterBuilder(Filter.Type.LIST,
                        FILTER_ID_VAN, FILTER_TAG)
                        .setFilterExtraData(adapter)
                        .setFilterName(getString(R.string.label_general_van_warehouse))
                        .build();
                vanFilter.changeDefaultValue(model);
                filters.put(FILTER_ID_VAN, vanFilter);
            }
            // The initial-balance filter is always offered, listing all warehouses.
            ListAdapter adapter = new ListAdapter<>(getActivity(), DbWarehouses.getAllWarehousesFilter());
            Filter initFilter = new Filter.FilterBuilder(Filter.Type.LIST,
                    FILTER_ID_INIT, FILTER_TAG)
                    .setFilterExtraData(adapter)
                    .setFilterName(getString(R.string.label_general_init_balance))
                    .build();
            filters.put(FILTER_ID_INIT, initFilter);

            // The product tree filter is built from the list's current SQL command.
            ProductFiltersTreeAdapter filterTreeAdapter = new ProductFiltersTreeAdapter(
                    getToolbarActivity(),
                    false,
                    4,
                    mWarehouseListCmd.getSqlCommand());
            Filter productFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST,
                    FILTER_ID_PRODUCTS, FILTER_TAG)
                    .setFilterName(R.string.label_general_production)
                    .setIsStartOfNewGroup(true)
                    .build();
            ((TreeListFilter) productFilter).setFilterExtraData(filterTreeAdapter);
            // Starts with an empty ProductInfoModel as its value.
            productFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());
            filters.put(FILTER_ID_PRODUCTS, productFilter);
        }
        return filters;
    }

    @Override
    public Integer getFragmentNameId()
    {
        return R.string.label_warehouse_title;
    }

    /**
     * Syncs the adapter's selected warehouse, re-runs the query with the current params, and
     * replaces the rows. Every filter, search, sort and toggle path ends here.
     */
    private void updateList()
    {
        mAdapter.setSelectedWarehouse(mFiltersParams.mWarehouseId);
        mWarehouseListCmd.update(mFiltersParams);
        mAdapter.setItems(mWarehouseListCmd.getItems());
    }

    /**
     * Copying initial stocks runs only after a Yes. It uses the initial-balance warehouse in
     * mFiltersParams at the moment of confirmation, then reloads the list.
     */
    private void showConfirmMessage()
    {
        new AlertDialog
                .Builder(getActivity())
                .setTitle(R.string.label_order_details_confirm_title)
                .setMessage(R.string.label_warehouse_init_balance_copy_confirm)
                .setPositiveButton(R.string.label_yes, (dialog, which) ->
                        {
                            DbWarehouses.copyInitStocks(mFiltersParams.mInitWarehouseId);
                            updateList();
                            dialog.dismiss();
                        }
                )
                .setNegativeButton(R.string.label_no, (dialog, which) -> dialog.dismiss())
                .create()
                .show();
    }

    /**
     * Dismisses a showing pad without saving its input and redraws the rows. Returns whether a pad
     * was actually closed.
     */
    private boolean closeCalc()
    {
        if ((mNumPad != null) && mNumPad.isShowing())
        {
            mNumPad.dismiss();
            mAdapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }


    /**
     * Reports to the NumPad.Calculatable caller whether a pad was closed.
     */
    @Override
    public boolean onCalcClose()
    {
        return closeCalc();
    }
}
