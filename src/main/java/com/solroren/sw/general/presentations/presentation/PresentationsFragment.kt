/*
 * Shows presentations grouped in an expandable list and opens the content screen for the one
 * tapped. A filter selection, filter reset, search or sort change, and each resume, writes state
 * into the view model and then calls updateList. updateList rebuilds the view model's command and
 * passes the new grouped list to the adapter. While the adapter is not yet created, updateList
 * only refreshes the command. Clicks read getList() again and index it by position, so they depend
 * on it matching the adapter's last items.
 */
package com.solroren.sw.general.presentations.presentation

import android.os.Bundle
import android.content.Intent
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.widget.ExpandableListView
import android.widget.FrameLayout

import androidx.fragment.app.viewModels

import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.outlets.MultiSelectValue
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment
import com.solroren.sw.corelib.ui.toolbar.filter.Filter
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListAdapter
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper
import com.solroren.sw.general.presentations.content.ContentPresentationsActivity
import com.solroren.sw.general.presentations.db.DbPresentation
import com.solroren.sw.general.presentations.presentation.adapter.OutletGroupMultyLevelAdapter
import com.solroren.sw.general.presentations.presentation.adapter.PresentationsAdapter

open class PresentationsFragment : ToolbarFragment(), PresentationsContract.View {

    /**
     * Null until onCreateView creates it; the safe call in updateList skips the item update while
     * it is null.
     */
    private var mAdapter: PresentationsAdapter? = null
    /**
     * The viewModels() delegate scopes this to the fragment, so the filter, search and sort state
     * kept there outlives configuration changes.
     */
    private val viewModel: PresentationsViewModel by viewModels()

    override fun getFragmentNameId(): Int = fragmentNameIdRes

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShowNavigationBack = true
    }

    override fun onCreateView(inflater: LayoutInflater?, container: FrameLayout?, savedInstanceState: Bundle?) {
        super.onCreateView(inflater, container, savedInstanceState)
        // Inflated without a parent; the view is attached to the container by addView at the end
        // of this method.
        val view = inflater?.inflate(R.layout.frg_presentations, null)
        val elvPresentals = view?.findViewById<ExpandableListView>(R.id.nselvPresentationsList)
        // The expandable list shows this view whenever the adapter has no groups.
        elvPresentals?.setEmptyView(view?.findViewById<View>(R.id.empty_view))
        // Seeded with whatever getList returns before any command refresh; updateList below
        // rebuilds the command and replaces these items.
        mAdapter = PresentationsAdapter(requireContext(), viewModel.getList())
        elvPresentals?.setOnChildClickListener { parent, v, groupPosition, childPosition, id ->
            onChildClick(parent, v, groupPosition, childPosition, id)
        }
        elvPresentals?.setAdapter(mAdapter)
        mFragmentToolbar.setTitle(R.string.label_main_menu_presentations)
        updateList()
        container?.addView(view)
    }

    override fun onChildClick(parent: ExpandableListView?, v: android.view.View?, groupPosition: Int, childPosition: Int, id: Long): Boolean {
        // Takes the item from a fresh getList() call rather than from the adapter. For example,
        // groupPosition 1 and childPosition 0 pick the first presentation of the second pair.
        val presentation = viewModel.getList()[groupPosition].second[childPosition]
        val intent = Intent(activity, ContentPresentationsActivity::class.java)
        intent.putExtra(TAG_PRESENTATION_ID, presentation.id)
        intent.putExtra(TAG_PRESENTATION_NAME, presentation.name)
        requireActivity().startActivity(intent)
        // Returning true marks the click as handled.
        return true
    }

    override fun getFiltersList(): SparseArray<Filter> {
        val filters = super.getFiltersList()
        // The four filters are added to the base class's array only when hasFilters() is false;
        // otherwise the array is returned as the base class built it.
        if (!hasFilters()) {
            filters.put(FILTER_VISIBLE_ID, Filter.FilterBuilder(Filter.Type.LIST, FILTER_VISIBLE_ID, FILTER_TAG)
                    .setFilterExtraData(ListAdapter(requireContext(), DbPresentation.getVisibleList(requireContext())))
                    .setFilterName(getString(R.string.label_presentation_filter_content_viewed))
                    .build())
            filters.put(FILTER_TYPE_ID, Filter.FilterBuilder(Filter.Type.LIST, FILTER_TYPE_ID, FILTER_TAG)
                    .setFilterExtraData(ListAdapter(requireContext(), DbPresentation.getTypeList()))
                    .setFilterName(getString(R.string.label_general_type))
                    .build())
            // Its selected value arrives in onFilterSelected as an OutletGroupValueModel, unlike
            // the list filters, whose values are ListItemValueModel.
            filters.put(FILTER_OUTLET_CLASS_ID, Filter.FilterBuilder(Filter.Type.MULTILEVEL, FILTER_OUTLET_CLASS_ID, FILTER_TAG)
                    .setFilterExtraData(OutletGroupMultyLevelAdapter(requireContext()))
                    .setFilterName(getString(R.string.label_tasks_filter_oltypes))
                    .build())
            filters.put(FILTER_NETWORKS_ID, Filter.FilterBuilder(Filter.Type.LIST, FILTER_NETWORKS_ID, FILTER_TAG)
                    .setFilterExtraData(ListAdapter(requireContext(), DbPresentation.networksFilter))
                    .setFilterName(getString(R.string.label_tasks_filter_networks))
                    .build())
        }
        return filters
    }

    override fun onFilterSelected(selectedFilter: Filter) {
        super.onFilterSelected(selectedFilter)
        // Each branch turns a deselected filter, or one with no value, into a sentinel:
        // Int.MIN_VALUE for integer filters, null for the outlet group, an empty string for the
        // category. A selected value is cast to the type its adapter produces.
        when (selectedFilter.filterId) {
            FILTER_VISIBLE_ID -> {
                viewModel.mPresentationsFilter.setVisible(if (selectedFilter.isSelected && selectedFilter.filterValue != null)
                    (selectedFilter.filterValue as ListItemValueModel).filterIntId else Int.MIN_VALUE)
            }
            FILTER_TYPE_ID -> {
                viewModel.mPresentationsFilter.setType(if (selectedFilter.isSelected && selectedFilter.filterValue != null)
                    (selectedFilter.filterValue as ListItemValueModel).filterIntId else Int.MIN_VALUE)

            }
            FILTER_OUTLET_CLASS_ID -> {
                // The group is passed together with isMarsMode().
                viewModel.mPresentationsFilter.setGroupFilter(if (selectedFilter.isSelected && selectedFilter.filterValue != null)
                    (selectedFilter.filterValue as OutletGroupMultyLevelAdapter.OutletGroupValueModel) else null, viewModel.isMarsMode())
            }
            FILTER_NETWORKS_ID -> {
                viewModel.mPresentationsFilter.setNetworks(if (selectedFilter.isSelected && selectedFilter.filterValue != null)
                    (selectedFilter.filterValue as ListItemValueModel).filterIntId else Int.MIN_VALUE)
            }
            FILTER_CATEGORY_ID -> {
                // Builds a comma-separated list of quoted string ids; for example, selected ids A
                // and B give 'A', 'B'.
                viewModel.mPresentationsFilter.setClassification(if (selectedFilter.isSelected && selectedFilter.filterValue != null)
                    (selectedFilter.filterValue as MultiSelectValue).selected.joinToString(", ") { "'${it.filterStringId}'" } else "");
            }
        }
        // Runs for every filter id, including ids that match no branch.
        updateList()
    }

    override fun onFiltersReset() {
        super.onFiltersReset()
        // The view model's filter is cleared after the base class resets, and the list is rebuilt
        // from it.
        viewModel.mPresentationsFilter.resetFilters()
        updateList()
    }

    override fun onResume() {
        super.onResume()
        updateList()
    }

    fun updateList() {
        viewModel.updatePresentationCommand()
        mAdapter?.setItems(viewModel.getList())
    }

    override fun onSearchChanged(searchQuery: String) {
        super.onSearchChanged(searchQuery)
        // The query is stored as given; updateList picks it up when it rebuilds the command.
        viewModel.mSearch = searchQuery
        updateList()
    }

    override fun getSortList() = viewModel.sortList

    /**
     * Always reports 0, whatever mSortModel currently holds.
     */
    override fun getSelectedSortId(): Int = 0

    override fun onSortChanged(sort: SortHelper.SortModel?) {
        // A null sort is stored as is and passed on through the next command rebuild.
        viewModel.mSortModel = sort
        updateList()
    }

    /**
     * The same string resource that onCreateView sets as the toolbar title.
     */
    val fragmentNameIdRes: Int
        get() = R.string.label_main_menu_presentations

    companion object {
        private const val FILTER_VISIBLE_ID = 0
        private const val FILTER_TYPE_ID = 1
        private const val FILTER_OUTLET_CLASS_ID = 2
        private const val FILTER_NETWORKS_ID = 3
        private const val FILTER_CATEGORY_ID = 4
        private const val FILTER_TAG = "presentations_filter_tag"
        /**
         * Intent extra keys under which onChildClick passes the presentation's id and name to
         * ContentPresentationsActivity.
         */
        const val TAG_PRESENTATION_ID = "TAG_PRESENTATION_ID"
        const val TAG_PRESENTATION_NAME = "TAG_PRESENTATION_NAME"
    }
}
