/*
 * Shows the van-selling request list, with a floating menu for creating requests and toolbar
 * search, sort and filters. The search, sort and filter callbacks all write into one
 * RequestsFilterStateHolder and then call updateList. updateList reruns the DbRequests command
 * with that holder and pushes the new rows into the adapter. Tapping a row or a menu button opens
 * CreateRequestActivity for a result, and its return refreshes the list too. onCreateView needs
 * the holder that onCreate creates or restores. The holder, the FAB menu state and the no-data
 * dialog flag survive recreation through the instance Bundle.
 */
package com.solroren.sw.SWE.van_selling;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;

import com.solroren.dbProviders.mainDb.SWE.van_selling.RequestListModel;
import com.solroren.sw.SWE.R;
import com.solroren.sw.SWE.van_selling.db.DbDocuments;
import com.solroren.sw.SWE.van_selling.db.DbRequests;
import com.solroren.sw.SWE.van_selling.db.RequestNamesFromGL;
import com.solroren.sw.SWE.van_selling.db.RequestsFilterStateHolder;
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

import net.i2p.android.ext.floatingactionbutton.FloatingActionButton;
import net.i2p.android.ext.floatingactionbutton.FloatingActionsMenu;

public class VanRequestsFragment extends VanSellingFragment
{
    private static final String BUNDLE_FAB_STATE_TAG = "BUNDLE_FAB_STATE_TAG";
    private static final String BUNDLE_NO_DATA_DIALOG = "BUNDLE_NO_DATA_DIALOG";

    /**
     * Request code for CreateRequestActivity; onActivityResult refreshes the list only for this
     * code.
     */
    public static final int REQUEST_REQUEST = 1;

    private FloatingActionsMenu mAddMenu;
    private View mFABView;
    private View mCancelArea;
    private RequestAdapter mAdapter;
    private DbRequests.DbRequestsCmd mRequestsCmd;
    /**
     * Set true when the no-data dialog is shown and false only by its OK button; it is saved so
     * onCreateView can reopen the dialog after recreation.
     */
    private boolean mIsNoDataDialogShown;
    private AlertDialog mNoDataDialog;

    private static final String BUNDLE_FILTER_STATE_HOLDER_KEY = "FILTER_STATE_HOLDER_KEY";

    /**
     * These ids are the keys of the SparseArray built in getFiltersList and are matched in
     * onFilterSelected.
     */
    private final int FILTER_ID_DATE = 0;
    private final int FILTER_ID_VAN = 1;
    private final int FILTER_ID_REQUEST_TYPE = 2;
    private final int FILTER_ID_REQUEST_STATUS = 3;

    private static final String FILTER_TAG = "VanRequestsFragment.FILTER_TAG";

    private RequestsFilterStateHolder mFilterStateHolder;

    /**
     * Shared by the cancel area and the three request buttons; the menu is collapsed first in
     * every case, and a tap on the cancel area does nothing more.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
            mAddMenu.collapse();
            if (view == mCancelArea)
                return;

            // Element 0 is passed as the central-warehouse flag and element 1 as the van-warehouse
            // flag; if either is false, no request is started.
            boolean hasData[] = DbRequests.hasDataForNewRequest();
            if (!hasData[0] || !hasData[1]) {
                showNoDataDialog(hasData[0], hasData[1]);
                return;
            }

            // Button id picks the request type: 1 for add, 2 for return, 3 for adjustment, the
            // same numbers initFAB uses for the button titles; new requests are editable and have
            // no id.
            switch (view.getId())
            {
                case R.id.frg_van_selling_request_add:
                    startNewRequest((short) 1, true, null);
                    break;
                case R.id.frg_van_selling_request_return:
                    startNewRequest((short) 2, true, null);
                    break;
                case R.id.frg_van_selling_request_adjustment:
                    startNewRequest((short) 3, true, null);
                    break;
            }
        }
    };

    @Override
    protected void onCreateView(LayoutInflater inflater, FrameLayout container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View contentView = inflater.inflate(R.layout.frg_van_selling_requests, null);

        Parcelable state = null;
        if (savedInstanceState != null)
            state = savedInstanceState.getParcelable(BUNDLE_FAB_STATE_TAG);
        initFAB(contentView, state);

        ListViewEmpty list = contentView.findViewById(R.id.frg_van_selling_request_list);
        // A row click reopens the stored request with its own type and id, and the editable flag
        // is worked out from the row's codes.
        list.setOnItemClickListener(((parent, view, position, id) -> {
            RequestListModel item = mAdapter.getItem(position);
            // Editable when not yet synced or still new
            startNewRequest(item.type,
                    item.syncStatus == 1 ||
                            item.status == 0, item.requestId);
        }));

        // The command is kept so updateList can rerun the same query with changed filters; the
        // adapter starts with its first result.
        mRequestsCmd = DbRequests.getRequestsList(mFilterStateHolder);
        mAdapter = new RequestAdapter(getActivity(), mRequestsCmd.getItems());
        list.setAdapter(mAdapter);

        // After recreation the dialog is reopened only if it was open before and the data check,
        // run again here, still fails.
        if(savedInstanceState != null) {
            mIsNoDataDialogShown = savedInstanceState.getBoolean(BUNDLE_NO_DATA_DIALOG);
            if(mIsNoDataDialogShown) {
                boolean[] hasData = DbRequests.hasDataForNewRequest();
                if (!hasData[0] || !hasData[1]) {
                    showNoDataDialog(hasData[0], hasData[1]);
                }
            }
        }

        container.addView(contentView);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A fresh start gets default filters and newest-first sorting; SORT_DESC matches the "
        // CreatedDate DESC " entry in getSortList.
        if(savedInstanceState == null) {
            mFilterStateHolder = new RequestsFilterStateHolder();
            setCurrentSortSelectionId(SortHelper.SORT_DESC);
        } else {
            // The restored search text is copied into the arguments under the same key that
            // onSaveInstanceState reads; getArguments() must not be null here.
            mFilterStateHolder = savedInstanceState.getParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY);
            if(mFilterStateHolder != null) {
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // When the page is hidden, its current search text is parked in the arguments so
        // onSaveInstanceState can hand it back to the search helper.
        if(isVisibleToUser) {
            Logger.log(Event.VanSellingRequests, Activity.Open);
        } else {
            if(mFilterStateHolder != null) {
                getArguments().putString("BUNDLE_KEY_SEARCH_STRING", mFilterStateHolder.getSearchFilter());
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // While the page is not visible, the search helper is given the text parked in the
        // arguments before state is written.
        if(!isVisibleToUser) {
            mSearchHelper.onSearchChanged(getArguments().getString("BUNDLE_KEY_SEARCH_STRING"));
        }
        outState.putParcelable(BUNDLE_FILTER_STATE_HOLDER_KEY, mFilterStateHolder);

        if (mAddMenu != null)
            outState.putParcelable(BUNDLE_FAB_STATE_TAG, mAddMenu.onSaveInstanceState());

        outState.putBoolean(BUNDLE_NO_DATA_DIALOG, mIsNoDataDialogShown);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // Dismissing here leaves mIsNoDataDialogShown as it is, so a dialog closed by a pause is
        // shown again after recreation if the data is still missing.
        if(mNoDataDialog != null && mNoDataDialog.isShowing()) {
            mNoDataDialog.dismiss();
        }
        mAddMenu.collapse();
        super.onPause();
    }

    @Override
    protected void onCreateToolbarMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateToolbarMenu(menu, inflater);
    }

    @Override
    public void onSearchChanged(String searchString) {
        // A null or unchanged search string is ignored, so a repeated callback does not rerun the
        // query.
        if(searchString != null && !searchString.equals(mFilterStateHolder.getSearchFilter())) {
            mFilterStateHolder.setSearchFilter(searchString);
            updateList();
        }
    }

    @Override
    public void onSortChanged(SortHelper.SortModel sortModel) {
        // mSortStr is the ordering text from getSortList, for example " CreatedDate DESC ".
        mFilterStateHolder.setSortOrder(sortModel.mSortStr);
        updateList();
    }

    @Override
    public ArrayList<SortHelper.SortModel> getSortList() {
        ArrayList<SortHelper.SortModel> sortList = new ArrayList<>();
        sortList.add(new SortHelper.SortModel(SortHelper.SORT_ASC,
                getString(R.string.label_van_selling_from_oldest), " CreatedDate ASC "));
        sortList.add(new SortHelper.SortModel(SortHelper.SORT_DESC,
                getString(R.string.label_van_selling_from_newest), " CreatedDate DESC "));
        return sortList;
    }

    @Override
    protected int getSelectedSortId() {
        return getCurrentSortSelectionId();
    }

    @Override
    public void onFilterSelected(Filter filter) {
        super.onFilterSelected(filter);
        // A null filter value means the filter was cleared and maps to a reset value: null dates,
        // a null warehouse, or -1 for type and status. For example, a type item with filterIntId 2
        // stores (short) 2.
        switch (filter.getFilterId())
        {
            case FILTER_ID_DATE:
                mFilterStateHolder.setDates(filter.getFilterValue() != null ?
                        ((CustomFilter)filter).getCalendarArrayValue() : null);
                break;
            case FILTER_ID_VAN:
                mFilterStateHolder.setWarehouseId(filter.getFilterValue() != null ?
                        ((ListItemValueModel)filter.getFilterValue()).filterStringId : null);
                break;
            case FILTER_ID_REQUEST_TYPE:
                mFilterStateHolder.setDocumentTypeId(filter.getFilterValue() != null ?
                        (short)((ListItemValueModel)filter.getFilterValue()).filterIntId : -1);
                break;
            case FILTER_ID_REQUEST_STATUS:
                mFilterStateHolder.setDocumentStatus(filter.getFilterValue() != null ?
                        (short)((ListItemValueModel)filter.getFilterValue()).filterIntId : -1);
                break;
        }
        updateList();
    }

    @Override
    public void onFiltersReset() {
        super.onFiltersReset();
        // The holder returns to its defaults and the list is queried again.
        mFilterStateHolder.resetDefaultFiltering();
        updateList();
    }

    @Override
    public SparseArray<Filter> getFiltersList() {
        final SparseArray<Filter> filters = super.getFiltersList();

        // The filter set is built only when hasFilters() reports false; otherwise the array from
        // the superclass is returned unchanged.
        if(!hasFilters()) {
            // The date filter is made from the holder, so its label reflects the current or
            // restored dates.
            final DocumentsDateFilter filter = DocumentsDateFilter.getInstance(mFilterStateHolder);
            filters.put(FILTER_ID_DATE, new Filter.FilterBuilder(Filter.Type.CUSTOM_VIEW, FILTER_ID_DATE, FILTER_TAG)
                    .setFilterExtraData(filter)
                    .setFilterDefaultLabel(filter.getFilterTextValue())
                    .setFilterName(getString(R.string.label_outlet_contacts_date)).build());

            // The van filter is added only when there is more than one van warehouse; with one or
            // none, FILTER_ID_VAN is never put and its case in onFilterSelected cannot be reached.
            if (DbDocuments.getVANWarehousesCount() > 1) {
                ListAdapter vanAdapter = new ListAdapter(getActivity(), DbRequests.getWarehousesFilter());
                filters.put(FILTER_ID_VAN, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_VAN, FILTER_TAG)
                        .setFilterExtraData(vanAdapter).setFilterName(getString(R.string.label_general_van_warehouse)).build());
            }

            ListAdapter typeAdapter = new ListAdapter(getActivity(), DbRequests.getRequestTypeFilter());
            filters.put(FILTER_ID_REQUEST_TYPE, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_REQUEST_TYPE, FILTER_TAG)
                    .setFilterExtraData(typeAdapter).setFilterName(getString(R.string.label_van_selling_document_type)).build());

            ListAdapter statusAdapter = new ListAdapter(getActivity(), DbRequests.getRequestStatusFilter());
            filters.put(FILTER_ID_REQUEST_STATUS, new Filter.FilterBuilder(Filter.Type.LIST, FILTER_ID_REQUEST_STATUS, FILTER_TAG)
                    .setFilterExtraData(statusAdapter).setFilterName(getString(R.string.label_van_selling_document_status)).build());
        }
        return filters;
    }

    @Override
    protected void onNavigationBackClick() {
        // Back first closes an open FAB menu; only a second back finishes the activity.
        if (mAddMenu.isExpanded())
            mAddMenu.collapse();
        else {
            getActivity().finish();
            Logger.log(Event.VanSelling, Activity.Back);
        }
    }

    private void initFAB(View root, Parcelable state) {
        mFABView = root.findViewById(R.id.frg_van_selling_requests_fab);
        mAddMenu = (FloatingActionsMenu) mFABView.findViewById(R.id.frg_van_selling_request_menu);

        // State is restored before the update listener is attached, so no callback runs for it;
        // the cancel area's visibility is set directly from isExpanded below.
        if (state != null)
            mAddMenu.onRestoreInstanceState(state);

        mAddMenu.setOnFloatingActionsMenuUpdateListener(new FloatingActionsMenu.OnFloatingActionsMenuUpdateListener() {
            @Override
            public void onMenuExpanded() {
                mCancelArea.setVisibility(View.VISIBLE);
            }

            @Override
            public void onMenuCollapsed() {
                mCancelArea.setVisibility(View.GONE);
            }
        });

        mCancelArea = mFABView.findViewById(R.id.frg_van_selling_cancel);
        mCancelArea.setVisibility(mAddMenu.isExpanded() ? View.VISIBLE : View.GONE);
        mCancelArea.setOnClickListener(onClickListener);

        FloatingActionButton btnAdd = root.findViewById(R.id.frg_van_selling_request_add);
        FloatingActionButton btnReturn = root.findViewById(R.id.frg_van_selling_request_return);
        FloatingActionButton btnAdjustment = root.findViewById(R.id.frg_van_selling_request_adjustment);

        // Titles come from RequestNamesFromGL for types 1, 2 and 3, the same type numbers the
        // click listener passes to startNewRequest.
        btnAdd.setTitle(RequestNamesFromGL.getInstance().getTypeName(1));
        btnReturn.setTitle(RequestNamesFromGL.getInstance().getTypeName(2));
        btnAdjustment.setTitle(RequestNamesFromGL.getInstance().getTypeName(3));

        btnAdd.setOnClickListener(onClickListener);
        btnReturn.setOnClickListener(onClickListener);
        btnAdjustment.setOnClickListener(onClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The list is refreshed whatever the result code, so a cancelled create or edit still
        // triggers a query.
        if (requestCode == REQUEST_REQUEST)
            updateList();
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void startNewRequest(short type, boolean isEditable, String requestId) {
        Logger.log(Event.VanSellingRequests, Activity.Click);
        Intent addRequest = new Intent(getContext(), CreateRequestActivity.class);
        // KEY_TYPE is always 1 here; the kind of request travels in KEY_REQUEST_TYPE.
        addRequest.putExtra("KEY_TYPE", (short) 1);
        addRequest.putExtra("KEY_EDITABLE", isEditable);
        addRequest.putExtra("KEY_REQUEST_TYPE", type);
        // A null or empty id is left out, so a new request starts without KEY_ID.
        if (!TextUtils.isEmpty(requestId))
            addRequest.putExtra("KEY_ID", requestId);
        startActivityForResult(addRequest, VanRequestsFragment.REQUEST_REQUEST);
    }

    private void showNoDataDialog(boolean hasCentralWarehouse, boolean hasVanWarehouse) {
        StringBuilder messageBody = new StringBuilder();
        // The message lists the missing warehouses after the base text. With both missing it reads
        // "<base> <central>, <van>"; with only the van missing it reads "<base> <van>".
        messageBody.append(getResources().getString(R.string.message_van_selling_no_data_to_create_request));
        if (!hasCentralWarehouse)
            messageBody.append(" " + getResources().getString(R.string.label_van_selling_central_warehouse));
        if (!hasVanWarehouse)
            messageBody.append((!hasCentralWarehouse ? ", " : " ") + getResources().getString(R.string.label_van_selling_van_warehouse));

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setMessage(messageBody.toString());

        dialogBuilder.setNegativeButton(R.string.button_ok, (dialog, id) -> {
            dialog.dismiss();
            mIsNoDataDialogShown = false;
        });

        // The flag is set before the dialog shows, so a state save while it is open records it.
        mIsNoDataDialogShown = true;
        dialogBuilder.setCancelable(true);

        mNoDataDialog = dialogBuilder.show();
    }

    private void updateList() {
        // Reruns the stored query with the current holder and replaces the adapter's rows with the
        // result.
        mRequestsCmd.update(mFilterStateHolder);
        mAdapter.setItems(mRequestsCmd.getItems());
    }
}
