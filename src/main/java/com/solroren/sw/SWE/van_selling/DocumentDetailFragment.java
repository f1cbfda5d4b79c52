/*
 * Shows one van-selling document: a header with its type, sender and van warehouses, number and
 * comment, plus a list of its products that the toolbar's search, sort and product-tree filter
 * narrow down. Each toolbar callback writes into the shared ProductsFilterStateHolder and then
 * calls updateList, which re-runs the products query for mDocumentId and hands the new rows to the
 * adapter. Tapping a product opens a ProductInfoFragment. The product id of an open dialog is kept
 * in mIsInfoDialogShownAndProdId so the dialog can be reopened after the fragment is recreated.
 * The filter state and the document id also pass through the saved-instance bundle.
 */
package com.solroren.sw.SWE.van_selling;

import android.database.Cursor;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solroren.dbProviders.MainDbProvider;
import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentProductModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.directory.price_lists.ProductInfoFragment;
import com.solroren.sw.SWE.van_selling.db.DbProducts;
import com.solroren.sw.SWE.van_selling.db.ProductsFilterStateHolder;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.adapters.ProductFiltersTreeAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.treelist.TreeListFilter;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;

import org.apache.commons.lang3.StringUtils;

public class DocumentDetailFragment extends VanSellingDetails implements AdapterView.OnItemClickListener {

    private static final String BUNDLE_DOCUMENT_ID_HOLDER_KEY = "DOCUMENT_ID_HOLDER_KEY";
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";
    /**
     * Key for the product id of an open info dialog; onSaveInstanceState writes it only while a
     * dialog is open.
     */
    private static final String BUDNDLE_IS_INFO_DIALOG_SHOWING = "BUDNDLE_IS_INFO_DIALOG_SHOWING";
    private static final String FILTER_TAG = "DocumentDetailFragment.FILTER_TAG";

    private ProductsFilterStateHolder mFilterStateHolder;

    private DbProducts.DbProductsListCmd mProductsListCmd;
    private ProductsAdapter mAdapter;
    private ProductInfoFragment mInfoDialog;
    private String mDocumentType;
    /**
     * Id of the product tree filter, used both as the Filter id and as its key in the SparseArray
     * built by getFiltersList.
     */
    private final int FILTER_ID_PRODUCTS = 1;
    private final int INFO_DIALOG_HIDDEN = 0;
    /**
     * 0 (INFO_DIALOG_HIDDEN) means no dialog is open; any other value is the product id whose
     * dialog is showing. showInfoDialog sets it and the dialog's dismiss listener resets it.
     */
    private int mIsInfoDialogShownAndProdId = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mShowNavigationBack = true;
        if (savedInstanceState == null) {
            mFilterStateHolder = new ProductsFilterStateHolder();
        } else {
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            // mDocumentId lives in the base class; restoring it here keeps later queries in
            // updateList and initDocumentParams on the same document.
            mDocumentId = savedInstanceState.getString(BUNDLE_DOCUMENT_ID_HOLDER_KEY);

            // Bundle.getInt returns 0 when the key is absent, which equals INFO_DIALOG_HIDDEN, so
            // a dialog that was closed at save time stays closed.
            mIsInfoDialogShownAndProdId = savedInstanceState.getInt(BUDNDLE_IS_INFO_DIALOG_SHOWING);
            if (mIsInfoDialogShownAndProdId != INFO_DIALOG_HIDDEN) {
                showInfoDialog(mIsInfoDialogShownAndProdId);
            }
        }
        Logger.log(Event.VanSellingDocumentsDetail, Activity.Create);
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.log(Event.VanSellingDocumentsDetail, Activity.Open);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        outState.putString(BUNDLE_DOCUMENT_ID_HOLDER_KEY, mDocumentId);

        if (mIsInfoDialogShownAndProdId != INFO_DIALOG_HIDDEN) {
            outState.putInt(BUDNDLE_IS_INFO_DIALOG_SHOWING, mIsInfoDialogShownAndProdId);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // The dialog is closed on every pause; after recreation onCreate reopens it from the saved
        // product id.
        if (mInfoDialog != null && mInfoDialog.isVisible()) {
            int shownProdId = mIsInfoDialogShownAndProdId;
            mInfoDialog.dismiss();
            mIsInfoDialogShownAndProdId = shownProdId;
        }
        super.onPause();
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        ListView listView = container.findViewById(R.id.frg_document_detail_list_view);
        listView.setOnItemClickListener(this);

        // The launching intent must carry extras, since getExtras() is dereferenced directly; the
        // same type string feeds the toolbar title and the header's type field.
        mDocumentType = getActivity().getIntent().getExtras().getString("EXTRAS_DOCUMENT_TYPE");
        mFragmentToolbar.setTitle(mDocumentType);

        initDocumentParams(container);

        // The first query runs with the current filter state, so a restored filter applies at once.
        mProductsListCmd = DbProducts.createProductsList(mDocumentId, mFilterStateHolder);
        mAdapter = new ProductsAdapter(getContext(), mProductsListCmd.getItems());
        listView.setAdapter(mAdapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The dialog is keyed by the model's productId, not by the row id the ListView passes in.
        DocumentProductModel documentProduct = mAdapter.getItem(position);
        showInfoDialog(documentProduct.productId);
    }

    @Override
    public Integer getFragmentNameId() {
        return null;
    }

    @Override
    public void onSearchChanged(String search) {
        mFilterStateHolder.setSearch(search);
        updateList();
    }

    @Override
    public void onSortChanged(SortHelper.SortModel order) {
        mFilterStateHolder.setSortOrder(order.mSortStr);
        updateList();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // Only the product tree filter changes groups, categories and types; any other filter id
        // still refreshes the list through the updateList call below, after the base class has
        // handled it.
        if (filter.getFilterId() == FILTER_ID_PRODUCTS) {
            if (filter.isSelected()) {
                ProductFiltersTreeAdapter.ProductInfoModel info = (ProductFiltersTreeAdapter.ProductInfoModel) filter.getFilterValue();
                mFilterStateHolder.setGroups(info.groups);
                mFilterStateHolder.setCategories(info.categories);
                mFilterStateHolder.setTypes(info.types);
            } else {
                // Deselecting the filter clears all three criteria together by setting them to
                // null.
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
        // Default filtering is restored first, so the re-query that follows sees the reset state.
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    protected SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();

        // The product filter is built only when hasFilters() reports none yet, so repeated calls
        // don't rebuild the tree adapter.
        if (!hasFilters()) {
            ProductFiltersTreeAdapter productFiltersTreeAdapter = new ProductFiltersTreeAdapter(getToolbarActivity(), false);

            Filter productsFilter = new Filter.FilterBuilder(Filter.Type.TREE_LIST, FILTER_ID_PRODUCTS, FILTER_TAG)
                    .setFilterName(R.string.label_general_production)
                    .setIsStartOfNewGroup(true)
                    .build();

            ((TreeListFilter) productsFilter).setFilterExtraData(productFiltersTreeAdapter);
            // The starting value is an empty ProductInfoModel, the same type that onFilterSelected
            // casts filter values to.
            productsFilter.setFilterValue(new ProductFiltersTreeAdapter.ProductInfoModel());

            filters.put(FILTER_ID_PRODUCTS, productsFilter);
        }

        return filters;
    }

    private void initDocumentParams(View rootView) {

        TextView type = rootView.findViewById(R.id.frg_document_detail_type);
        TextView warehouseSender = rootView.findViewById(R.id.frg_document_detail_warehouse);
        TextView warehouseReceiver = rootView.findViewById(R.id.frg_document_detail_VAN_warehouse);
        TextView documentNumber = rootView.findViewById(R.id.frg_document_detail_doc_number);
        TextView comment = rootView.findViewById(R.id.frg_document_detail_comment);

        type.setText(mDocumentType);

        // try-with-resources closes the cursor. Only the first row is read, with columns 0 to 3
        // holding the sender warehouse, the van warehouse, the document number and the comment.
        try (Cursor cursor = MainDbProvider.query(DbProducts.createHeaderDocument(mDocumentId))) {
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    String warehouseSenderName = cursor.getString(0);
                    // StringUtils.isEmpty is true for both null and "", and either one leaves the
                    // layout's own text in place.
                    if (!StringUtils.isEmpty(warehouseSenderName)) {
                        warehouseSender.setText(warehouseSenderName);
                    }
                    String warehouseVaNName = cursor.getString(1);
                    if (!StringUtils.isEmpty(warehouseVaNName)) {
                        warehouseReceiver.setText(warehouseVaNName);
                    }
                    String documentNumberName = cursor.getString(2);
                    if (!StringUtils.isEmpty(documentNumberName)) {
                        documentNumber.setText(documentNumberName);
                    }
                    String commentName = cursor.getString(3);
                    if (!StringUtils.isEmpty(commentName)) {
                        comment.setText(commentName);
                    }
                }
            }
        }
    }

    private void updateList() {
        // Re-runs the same command for the current document with the current filter state, then
        // replaces the adapter's items wholesale.
        mProductsListCmd.update(mDocumentId, mFilterStateHolder);
        mAdapter.setItems(mProductsListCmd.getItems());
    }

    private void showInfoDialog(int id) {
        // The id is recorded before showing so onSaveInstanceState can persist it; the listener
        // below puts it back to hidden once the dialog closes.
        mIsInfoDialogShownAndProdId = id;
        mInfoDialog = ProductInfoFragment.getInstance(id, -1, null);
        mInfoDialog.setOnDismissListener(dialogInterface -> mIsInfoDialogShownAndProdId = INFO_DIALOG_HIDDEN);
        mInfoDialog.show(getActivity().getSupportFragmentManager(), ProductInfoFragment.class.getSimpleName());
    }
}
