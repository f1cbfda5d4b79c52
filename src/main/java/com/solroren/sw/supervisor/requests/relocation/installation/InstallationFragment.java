/*
 * Supplies the installation page of the relocation screen. It loads rows from DbInstallationList
 * for the page's filter state, wraps them in an InstallationAdapter, marks status changes with the
 * INSTALL request type, and maps each filter id to the DbInstallationList query that lists that
 * filter's values.
 */
package com.solroren.sw.supervisor.requests.relocation.installation;

import android.os.Bundle;

import com.solroren.dbProviders.mainDb.supervisor.requests.relocation.InstallationModel;
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel;
import com.solroren.sw.supervisor.requests.relocation.DetailsActivity;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationAdapter;
import com.solroren.sw.supervisor.requests.relocation.base.BaseRelocationFragment;
import com.solroren.sw.supervisor.requests.relocation.db.DbInstallationList;
import com.solroren.sw.supervisor.requests.relocation.db.RelocationFilterState;

import java.util.Collections;
import java.util.List;

/**
 * Page of the relocation screen with the POS installation requests.
 */
public class InstallationFragment extends BaseRelocationFragment<InstallationModel> {

    /**
     * Takes no arguments; the base class creates all of the page's state in onCreate.
     */
    public static InstallationFragment newInstance() {
        return new InstallationFragment();
    }

    @Override
    protected List<InstallationModel> loadItems(RelocationFilterState filterState) {
        // Runs synchronously on each call. The base class calls it in onCreate and on every
        // search, sort, filter or details-result refresh.
        return DbInstallationList.getInstallationList(filterState).getItems();
    }

    @Override
    protected BaseRelocationAdapter<InstallationModel> createAdapter(List<InstallationModel> items, Bundle adapterState) {
        // The fragment itself goes in as the last two arguments; adapterState is null on a fresh
        // start and holds the saved adapter bundle after a restore.
        return new InstallationAdapter(getActivity(), items, adapterState, this, this);
    }

    @Override
    protected DetailsActivity.RequestType getRequestType() {
        // Used by the base class for the status dialog and for the flag and document query of the
        // selected ids.
        return DetailsActivity.RequestType.INSTALL;
    }

    @Override
    protected List<ListItemValueModel> getFilterValues(int filterId) {
        // The cases mirror the list filters that the base class adds, so a new filter id needs a
        // case here as well as in each sibling page.
        switch (filterId) {
            case FILTER_STATUS_ID:
                return DbInstallationList.getStatusFilter();
            case FILTER_ORG_STRUCTURE_ID:
                return DbInstallationList.getOrgstructureFilter(getActivity());
            case FILTER_POS_TYPE_ID:
                return DbInstallationList.getPosTypeFilter();
            case FILTER_ACCEPTANCE_DATE:
                return DbInstallationList.getAcceptanceDateFilter(getActivity());
            case FILTER_EXPECTED_DATE:
                return DbInstallationList.getExpectedDateFilter(getActivity());
            case FILTER_POS_BRAND:
                return DbInstallationList.getPosBrandFilter(getActivity());
            case FILTER_SYNC_POINT:
                return DbInstallationList.getSyncPointFilter(getActivity());
        }
        // An id that has no case gets an empty list, so its filter would be built without any
        // values.
        return Collections.emptyList();
    }
}
