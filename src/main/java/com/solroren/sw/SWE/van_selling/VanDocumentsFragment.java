/*
 * Shows a filterable, sortable list of van-selling documents and opens a detail screen when a
 * document not flagged as own is tapped. All criteria live in one parcelable
 * DocumentsFilterStateHolder, created in onCreate or restored from saved state. Each search, sort,
 * filter or reset callback writes into that holder and then calls updateList, which re-runs the
 * database command with it and hands the new items to the adapter. While the page is hidden, the
 * search text is parked in the fragment arguments under "BUNDLE_KEY_SEARCH_STRING", and
 * getLastSearchQuery feeds it back. onCreate must run before onCreateView, because the list query
 * reads the holder.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.solroren.dbProviders.mainDb.SWE.van_selling.DocumentListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.db.DbDocuments;
import com.solroren.sw.SWE.van_selling.db.DocumentsFilterStateHolder;
import com.solroren.sw.corelib.logging.Activity;
import com.solroren.sw.corelib.logging.Event;
import com.solroren.sw.corelib.logging.Logger;
import com.solroren.sw.corelib.ui.toolbar.filter.Filter;
import com.solroren.sw.corelib.ui.toolbar.filter.custom.CustomFilter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper;
import com.solroren.sw.corelib.widget.ListViewEmpty;

import java.util.ArrayList;
import java.util.Calendar;

public class VanDocumentsFragment extends VanSellingFragment implements
        AdapterView.OnItemClickListener {

    private DocumentsAdapter mAdapter;
    private DocumentsFilterStateHolder mFilterStateHolder;
    /**
     * Built once in onCreateView; updateList calls update() on this same command instead of
     * creating a new one.
     */
    private DbDocuments.DbDocumentsDataCmd mDocumentsDataCmd;

    private static final String FILTER_TAG = "VanDocumentsFragment.FILTER_TAG";
    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";

    /**
     * These ids are the switch cases in onFilterSelected and the keys in the SparseArray from
     * getFiltersList, so they must stay distinct.
     */
    private final int FILTER_ID_DATE = 0;
    private final int FILTER_ID_VAN = 1;
    private final int FILTER_ID_DOCUMENT_TYPE = 2;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // First creation: start from an empty holder and sort newest first, which is the SORT_DESC
        // entry (" ActionDate DESC ") in getSortList.
        if (savedInstanceState == null) {
            mFilterStateHolder = new DocumentsFilterStateHolder();
            // sort "from newest"
            setCurrentSortSelectionId(SortHelper.SORT_DESC);
        } else {
            // Recreation: the holder comes back from the key written in onSaveInstanceState. Its
            // search text is copied into the arguments so getLastSearchQuery can restore it. If
            // the parcelable is absent, the holder stays null.
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            if (null != mFilterStateHolder)
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            Logger.log(Event.VanSellingDocuments, Activity.Open);
        } else {
            // On hiding, the current search text is stashed in the arguments until the page is
            // shown again. The null check covers calls made before onCreate has set the holder.
            if (null != mFilterStateHolder)
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // When hidden, the stashed argument string is pushed back into the inherited search helper
        // before the holder is saved.
        if (!isVisibleToUser)
            mSearchHelper.onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout node,
                                Bundle savedInstanceState) {
        super.onCreateView(inflater, node, savedInstanceState);
        View view = inflater.inflate(R.layout.frg_van_documents, null);
        ListViewEmpty mListView = (ListViewEmpty) view.findViewById(R.id.frg_van_documents);
        mListView.setOnItemClickListener(this);
        // The first query already uses the holder's current filters, so restored criteria apply
        // immediately.
        mDocumentsDataCmd = DbDocuments.getDocumentsList(mFilterStateHolder);
        mAdapter = new DocumentsAdapter(getActivity(), mDocumentsDataCmd.getItems());
        mListView.setAdapter(mAdapter);
        node.addView(view);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DocumentListModel document = mAdapter.getItem(position);
        // Own documents are ignored. Any other document starts DocumentDetailActivity with its id,
        // its document type and a fixed KEY_TYPE value of 2.
        if (!document.isOwnDocument) {
            Logger.log(Event.VanSellingDocuments, Activity.Click);
            Intent intent = new Intent(getContext(), DocumentDetailActivity.class);
            intent.putExtra("KEY_ID", document.documentId);
            intent.putExtra("KEY_TYPE", (short) 2);
            intent.putExtra("EXTRAS_DOCUMENT_TYPE", document.documentType);
            getActivity().startActivity(intent);
        }
    }

    @Override
    public void onSearchChanged(String searchString) {
        // Null or unchanged text is ignored, so a repeated callback does not re-query. For
        // example, "ab" followed by "ab" updates once.
        if (searchString != null && !searchString.equals(mFilterStateHolder.getSearchFilter())) {
            mFilterStateHolder.setSearchFilter(searchString);
            updateList();
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        mFilterStateHolder.setSortOrder(sortModel.mSortStr);
        updateList();
    }

    @Override
    protected String getLastSearchQuery() {
        // Routes the stashed argument string through onSearchChanged first, so a search saved
        // while hidden lands in the holder before it is returned. A null argument leaves the
        // holder's value unchanged.
        onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        return mFilterStateHolder.getSearchFilter();
    }

    @Override
    public ArrayList<SortHelper.SortModel> getSortList() {
        // The third argument of each entry is the ORDER BY fragment that onSortChanged copies into
        // the holder.
        ArrayList<SortHelper.SortModel> sortMap = new ArrayList<>();
        sortMap.add(new SortHelper.SortModel(SortHelper.SORT_ASC, getString(R.string.label_van_selling_from_oldest),
                " ActionDate ASC "));
        sortMap.add(new SortHelper.SortModel(SortHelper.SORT_DESC, getString(R.string.label_van_selling_from_newest),
                " ActionDate DESC "));
        return sortMap;
    }

    @Override
    protected int getSelectedSortId() {
        return getCurrentSortSelectionId();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);

        // Both start as null, so a filter whose value is null passes null to the holder and clears
        // that criterion. For example, a cleared van filter calls setWarehouseId(null).
        Calendar calendar[] = null;
        String filterStringId = null;

        switch (filter.getFilterId()) {
            case FILTER_ID_DATE:
                // The date filter is the custom-view filter, so it is cast to CustomFilter to read
                // its calendar array.
                calendar = filter.getFilterValue() != null
                        ? ((CustomFilter) filter).getCalendarArrayValue() : calendar;
                mFilterStateHolder.setDates(calendar);
                break;
            case FILTER_ID_VAN:
                filterStringId = filter.getFilterValue() != null
                        ? ((ListItemValueModel) filter.getFilterValue()).filterStringId
                        : filterStringId;
                mFilterStateHolder.setWarehouseId(filterStringId);
                break;
            case FILTER_ID_DOCUMENT_TYPE:
                filterStringId = filter.getFilterValue() != null
                        ? ((ListItemValueModel) filter.getFilterValue()).filterStringId
                        : filterStringId;
                mFilterStateHolder.setDocumentTypeId(filterStringId);
                break;
        }
        // The list is re-queried for every filter id, including ids the switch does not handle.
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    public SparseArray<Filter> getFiltersList() {
        SparseArray<Filter> filters = super.getFiltersList();
        // Filters are created only when hasFilters() is false; otherwise the array from
        // super.getFiltersList() is returned as it is.
        if (!hasFilters()) {
            // The date filter is built from the holder, and its text value becomes the filter's
            // default label.
            DocumentsDateFilter dateFilter = DocumentsDateFilter.getInstance(mFilterStateHolder);
            Filter filter = new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_DATE, FILTER_TAG)
                    .setFilterExtraData(dateFilter)
                    .setFilterDefaultLabel(dateFilter.getFilterTextValue())
                    .setFilterName(getString(R.string.label_outlet_contacts_date))
                    .build();
            filters.put(FILTER_ID_DATE, filter);

            // The van warehouse filter is added only when more than one van warehouse exists. With
            // one or none, FILTER_ID_VAN has no entry in the array.
            if (DbDocuments.getVANWarehousesCount() > 1) {
                ListAdapter vanAdapter = new ListAdapter<>(getActivity(), DbDocuments.getWarehousesFilter());
                Filter vanFilter = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_VAN, FILTER_TAG)
                        .setFilterExtraData(vanAdapter)
                        .setFilterName(getString(R.string.label_general_van_warehouse))
                        .build();
                filters.put(FILTER_ID_VAN, vanFilter);
            }

            ListAdapter docTypeAdapter = new ListAdapter<>(getActivity(), DbDocuments.getDocumentTypeFilter());
            Filter docType = new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_DOCUMENT_TYPE, FILTER_TAG)
                    .setFilterExtraData(docTypeAdapter)
                    .setFilterName(getString(R.string.label_van_selling_document_type))
                    .build();
            filters.put(FILTER_ID_DOCUMENT_TYPE, docType);
        }
        return filters;
    }

    private void updateList() {
        // Re-runs the query with the holder, then replaces the adapter's items with the new
        // result.
        mDocumentsDataCmd.update(mFilterStateHolder);
        mAdapter.setItems(mDocumentsDataCmd.getItems());
    }
}
