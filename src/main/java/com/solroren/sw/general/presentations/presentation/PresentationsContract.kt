/*
 * Defines the contract between the presentations screen and its view model. The view handles child
 * clicks in an expandable list. The view model holds the filter, search and sort state, rebuilds
 * its presentation command when asked, and returns presentations grouped as pairs of a string and
 * a list.
 */
package com.solroren.sw.general.presentations.presentation

import android.widget.ExpandableListView

import androidx.lifecycle.ViewModel

import com.solroren.dbProviders.mainDb.supervisor.presentation.AllPresentationModel
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper
import com.solroren.sw.general.presentations.db.DbPresentation
import com.solroren.sw.general.presentations.presentation.filter.PresentationsFilter

interface PresentationsContract {
    abstract class Model()

    interface View {
        fun onChildClick(parent: ExpandableListView?, v: android.view.View?, groupPosition: Int, childPosition: Int, id: Long): Boolean
    }

    abstract class BaseViewModel : ViewModel() {
        abstract var mPresentationCommand: DbPresentation.PresentationCommand
        abstract var mPresentationsFilter: PresentationsFilter
        abstract var mSearch: String
        abstract var mSortModel: SortHelper.SortModel?
        abstract val sortList: ArrayList<SortHelper.SortModel>
        abstract fun updatePresentationCommand()
        /**
         * The fragment indexes this result directly with the expandable list's group and child
         * positions, so its order has to match what the adapter shows.
         */
        abstract fun getList(): List<Pair<String, List<AllPresentationModel>>>
        abstract fun isMarsMode(): Boolean
    }
}
