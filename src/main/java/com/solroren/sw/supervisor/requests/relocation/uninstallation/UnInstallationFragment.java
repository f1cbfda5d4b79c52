/*
 * Supplies the deinstallation page of the relocation screen. It loads rows from
 * DbUnInstallationList for the current filter state, wraps them in an UnInstallationAdapter, tags
 * status changes with the DEINSTALL request type, and maps every list filter id to the
 * DbUnInstallationList query that lists its values.
 */
package com.solroren.sw.supervisor.requests.relocation.uninstallation;

import android.os.Bundle;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.UnInstallationModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationAdapter;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbUnInstallationList;
import com.solroren.sw.supervisor.requests.relocation.db.RelocationFilterState;

import java.util.Collections;
import java.util.List;

/**
 * Page of the relocation screen with the POS deinstallation requests.
 */
public class UnInstallationFragment extends BaseRelocationFragment<UnInstallationModel> {

    /**
     * Everything else the page needs is built in the base class's onCreate and onCreateView.
     */
    public static UnInstallationFragment newInstance() {
        return new UnInstallationFragment();
    }

    @Override
    protected List<UnInstallationModel> loadItems(RelocationFilterState filterState) {
        // Called synchronously, both on first creation and by refreshList after each search, sort,
        // filter or details change.
        return DbUnInstallationList.getUnInstallationList(filterState).getItems();
    }

    @Override
    protected BaseRelocationAdapter<UnInstallationModel> createAdapter(List<UnInstallationModel> items, Bundle adapterState) {
        // This fragment fills the last two arguments; adapterState is null on a fresh start and
        // carries the adapter bundle saved in onSaveInstanceState otherwise.
        return new UnInstallationAdapter(getActivity(), items, adapterState, this, this);
    }

    @Override
    protected DetailsActivity.RequestType getRequestType() {
        // DEINSTALL tags the status dialog and the flag and document query, so status changes go
        // to deinstallation requests.
        return DetailsActivity.RequestType.DEINSTALL;
    }

    @Override
    protected List<ListItemValueModel> getFilterValues(int filterId) {
        // The switch covers the seven list filter ids added by the base class; the checkbox filter
        // uses no values and has no case.
        switch (filterId) {
            case FILTER_STATUS_ID:
                return DbUnInstallationList.getStatusFilter();
            case FILTER_ORG_STRUCTURE_ID:
                return DbUnInstallationList.getOrgstructureFilter(getActivity());
            case FILTER_POS_TYPE_ID:
                return DbUnInstallationList.getPosTypeFilter();
            case FILTER_ACCEPTANCE_DATE:
                return DbUnInstallationList.getAcceptanceDateFilter(getActivity());
            case FILTER_EXPECTED_DATE:
                return DbUnInstallationList.getExpectedDateFilter(getActivity());
            case FILTER_POS_BRAND:
                return DbUnInstallationList.getPosBrandFilter(getActivity());
            case FILTER_SYNC_POINT:
                return DbUnInstallationList.getSyncPointFilter(getActivity());
        }
        // An id without a case yields an empty list, so the matching filter would be offered with
        // no choices.
        return Collections.emptyList();
    }
}
