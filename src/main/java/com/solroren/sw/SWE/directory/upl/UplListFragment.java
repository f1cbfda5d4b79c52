/*
 * Lists the items of one UPL, passed in through the launching intent, as rows with quantity, min
 * and max columns. onCreate reads the UplModel, builds a DbUplList.UplListCmd for its object type
 * and id, and fills the adapter from it. onCreateView binds the adapter and hides the columns the
 * UPL type does not use. Product UPLs keep a single product-type list filter, and each selection
 * or reset reruns the command's update and replaces the adapter items. Tapping a product row opens
 * its ProductInfoFragment dialog.
 */
package com.solroren.sw.SWE.directory.upl;

import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplListModel;
import com.solroren.dbProviders.mainDb.SWE.directory.upl.UplModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.directory.upl.db.DbProductTypes;
import com.solroren.sw.SWE.directory.upl.db.DbUplList;
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.upl.enums.EUplObjectType;
import com.solroren.sw.corelib.upl.enums.EUplType;
import com.solroren.sw.corelib.widget.ListViewEmpty;

public class UplListFragment extends ToolbarFragment implements AdapterView.OnItemClickListener {


    /**
     * Extra key shared with UplFragment, which puts the selected UplModel under it.
     */
    public static final String ITEM = "UplListFragment.TITLE";
    private static final String FILTER_TAG = "UplListFragment.FILTER_TAG";
    /**
     * Filter id used both as the key in the filters array and to recognise the filter in
     * onFilterSelected.
     */
    private static final int FILTER_PRODUCT_GROUP = 0;

    private UplListAdapter mAdapter;
    private DbUplList.UplListCmd mUplListCmd;

    private UplModel mUpl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        // The launching intent must carry a UplModel under ITEM; without it mUpl is null and the
        // next line fails.
        mUpl = (UplModel) getActivity().getIntent().getSerializableExtra(ITEM);
        // The command's constructor already runs update(0), so the first getItems returns the
        // unfiltered list.
        mUplListCmd = DbUplList.createUplList(mUpl.uplObjectType, mUpl.uplId);
        mAdapter = new UplListAdapter(getActivity(), mUplListCmd.getItems(), mUpl);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        mFragmentToolbar.setTitle(mUpl.uplName);
        View view = inflater.inflate(R.layout.frg_upl_list, null);
        ListViewEmpty listViewEmpty = (ListViewEmpty) view.findViewById(R.id.frg_upl_list_holder);
        listViewEmpty.setAdapter(mAdapter);
        listViewEmpty.setOnItemClickListener(this);
        initColumnVisibility(view);
        container.addView(view);
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater) {
        // Search and sort are always removed; the filter entry survives only for product UPLs, the
        // only object type whose item query applies a product-type id.
        mFragmentToolbar.getMenu().removeItem(R.id.menu_search);
        mFragmentToolbar.getMenu().removeItem(R.id.menu_sort);
        if (EUplObjectType.fromInt(mUpl.uplObjectType) != EUplObjectType.eUplObjectTypeProducts) {
            mFragmentToolbar.getMenu().removeItem(R.id.menu_filter);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filtersList = super.getFiltersList();
        // Guarded by hasFilters(), so an existing filter set is returned as it is instead of
        // getting a new product-type filter.
        if (!hasFilters()) {
            filtersList.put(FILTER_PRODUCT_GROUP, initFilter());
        }
        return filtersList;
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        switch (filter.getFilterId()) {
            case FILTER_PRODUCT_GROUP:
                // A deselected filter sends 0, which update treats as no product-type condition; a
                // selected one sends the chosen item's filterIntId, so 12 adds AND
                // x.ProductType_ID = 12 to the query.
                mUplListCmd.update(filter.isSelected() ? ((ListItemValueModel) filter.getFilterValue()).filterIntId : 0);
                mAdapter.setItems(mUplListCmd.getItems());
                break;
        }
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // Reset returns to the unfiltered query the same way a deselected filter does.
        mUplListCmd.update(0);
        mAdapter.setItems(mUplListCmd.getItems());
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Only product UPLs react to taps; other object types ignore them.
        if (EUplObjectType.fromInt(mUpl.uplObjectType) == EUplObjectType.eUplObjectTypeProducts) {
            UplListModel product = mAdapter.getItem(position);
            // Passes -1 and null for ProductInfoFragment's other arguments, and uses the class's
            // simple name as the dialog tag.
            ProductInfoFragment.getInstance(Integer.valueOf(product.id), -1, null)
                    .show(getActivity().getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
        }
    }

    private void initColumnVisibility(View frgView) {
        final View productQty = frgView.findViewById(R.id.frg_upl_list_column_quantity);
        final View productMin = frgView.findViewById(R.id.frg_upl_list_column_min);
        final View productMax = frgView.findViewById(R.id.frg_upl_list_column_max);
        int uplType = mUpl.typeId;

        // For these five UPL types the min and max columns are hidden; any other type keeps the
        // visibility set by the layout.
        if (uplType == EUplType.eUplMustList.getValue() || uplType == EUplType.eUplContractList.getValue() ||
                uplType == EUplType.eUplTargetList.getValue() ||
                uplType == EUplType.eUplPlan.getValue() ||
                uplType == EUplType.eUplSorting.getValue()) {
            productMin.setVisibility(View.GONE);
            productMax.setVisibility(View.GONE);
            // Must lists also set the quantity column: it is shown for every object type except
            // unknown and POS, so a must list of products shows quantities and one of POS does
            // not.
            if (uplType == EUplType.eUplMustList.getValue()) {
                EUplObjectType uplObjectType = EUplObjectType.fromInt(mUpl.uplObjectType);
                boolean isQtyVisible =  uplObjectType != EUplObjectType.eUplObjectTypeUnknown &&
                        uplObjectType != EUplObjectType.eUplObjectTypePos;
                productQty.setVisibility(isQtyVisible ? View.VISIBLE : View.GONE);
            }
        }
    }

    private Filter initFilter() {
        EUplObjectType objectType = EUplObjectType.fromInt(mUpl.uplObjectType);
        // Product UPLs pass the product-type object type value and all others pass the unknown
        // value; createProductTypesList adds a ProdGroup_ID condition only when this number is
        // non-zero.
        int objectTypeId = objectType == EUplObjectType.eUplObjectTypeProducts ? EUplObjectType.eUplObjectTypeProductType.getValue() :
                EUplObjectType.eUplObjectTypeUnknown.getValue();
        ListAdapter adapter = new ListAdapter<>(getActivity(), DbProductTypes.createProductTypesList(objectTypeId));
        // A LIST filter whose options come from the adapter; each option is a ListItemValueModel
        // whose filterIntId is read back in onFilterSelected.
        return new Filter.FilterBuilder(Filter.Type.LIST, FILTER_PRODUCT_GROUP, FILTER_TAG)
                .setFilterExtraData(adapter)
                .setFilterName(getResources().getString(R.string.label_upl_object_type_product_type))
                .build();
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }
}
