/*
 * Supplies the movement page of the relocation screen. It loads rows from DbMovementList for the
 * page's filter state, wraps them in a MovementAdapter, marks status changes with the RELOCATE
 * request type, and maps each list filter id to the DbMovementList query that produces that
 * filter's values.
 */
package com.solroren.sw.supervisor.requests.relocation.movement;

import android.os.Bundle;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.MovementModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationAdapter;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbMovementList;
import com.solroren.sw.supervisor.requests.relocation.db.RelocationFilterState;

import java.util.Collections;
import java.util.List;

/**
 * Page of the relocation screen with the POS movement requests between outlets.
 */
public class MovementFragment extends BaseRelocationFragment<MovementModel> {

    /**
     * Has no arguments; the filter state, adapter and list are all created later by the base
     * class.
     */
    public static MovementFragment newInstance() {
        return new MovementFragment();
    }

    @Override
    protected List<MovementModel> loadItems(RelocationFilterState filterState) {
        // Queried again, synchronously, on every refresh of the list, using the same filter state
        // object that the toolbar edits.
        return DbMovementList.getMovementList(filterState).getItems();
    }

    @Override
    protected BaseRelocationAdapter<MovementModel> createAdapter(List<MovementModel> items, Bundle adapterState) {
        // Passes this fragment as the last two arguments; adapterState is null unless the page is
        // being restored from a saved bundle.
        return new MovementAdapter(getActivity(), items, adapterState, this, this);
    }

    @Override
    protected DetailsActivity.RequestType getRequestType() {
        // RELOCATE is handed to the status dialog and to getFlagAndDocsData when several requests
        // change status.
        return DetailsActivity.RequestType.RELOCATE;
    }

    @Override
    protected List<ListItemValueModel> getFilterValues(int filterId) {
        // Each case must match one id that getFiltersList adds; otherwise that filter shows no
        // values.
        switch (filterId) {
            case FILTER_STATUS_ID:
                return DbMovementList.getStatusFilter();
            case FILTER_ORG_STRUCTURE_ID:
                return DbMovementList.getOrgstructureFilter(getActivity());
            case FILTER_POS_TYPE_ID:
                return DbMovementList.getPosTypeFilter();
            case FILTER_ACCEPTANCE_DATE:
                return DbMovementList.getAcceptanceDateFilter(getActivity());
            case FILTER_EXPECTED_DATE:
                return DbMovementList.getExpectedDateFilter(getActivity());
            case FILTER_POS_BRAND:
                return DbMovementList.getPosBrandFilter(getActivity());
            case FILTER_SYNC_POINT:
                return DbMovementList.getSyncPointFilter(getActivity());
        }
        // Reached only for an id without a case, and it yields a filter with an empty value list.
        return Collections.emptyList();
    }
}
