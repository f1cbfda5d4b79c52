/*
 * Keeps the presentations screen's filter, search text and chosen sort, and passes them to the
 * presentation list command through updatePresentationCommand. getList then groups whatever items
 * that command currently holds by their filterValue, giving one pair per group for the expandable
 * list. Each sort option couples a numeric id and a label resource with an SQL ORDER BY fragment,
 * and mars mode is read from a stored preference.
 */
package com.solroren.sw.general.presentations.presentation

import com.solroren.dbProviders.mainDb.supervisor.presentation.AllPresentationModel
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.db.binders.Preferences
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper
import com.solroren.sw.general.presentations.db.DbPresentation
import com.solroren.sw.general.presentations.presentation.filter.PresentationsFilter

class PresentationsViewModel : PresentationsContract.BaseViewModel() {

    override var mSortModel: SortHelper.SortModel? = null

    override var mPresentationsFilter = PresentationsFilter()

    override var mPresentationCommand = DbPresentation.createList()

    override var mSearch = ""

    /**
     * groupBy keeps keys in order of first appearance and items in their original order, so the
     * sort order survives grouping.
     */
    override fun getList(): List<Pair<String, List<AllPresentationModel>>> =
            mPresentationCommand.items.groupBy { it.filterValue }.toList()

    override fun updatePresentationCommand() {
        mPresentationCommand.update(
                mPresentationsFilter,
                mSearch,
                mSortModel?.mSortStr)
    }

    /**
     * A new list of the three options is built on each access.
     */
    override val sortList: ArrayList<SortHelper.SortModel>
        get() {
            val sortNone = SortHelper.SortModel(SORT_DEFAULT, R.string.svm_sort_default, SORT_DEFAULT_SQL)
            val sortByAlphaAsc = SortHelper.SortModel(NAME_SORT_ASC, R.string.svm_sort_asc, NAME_SORT_ASC_SQL)
            val sortByAlphaDesc = SortHelper.SortModel(NAME_SORT_DESC, R.string.svm_sort_desc, NAME_SORT_DESC_SQL)
            return arrayListOf(sortNone, sortByAlphaAsc, sortByAlphaDesc)
        }

    override fun isMarsMode(): Boolean = Preferences.getObj().B_MARS_MODE.get()

    companion object {
        const val SORT_DEFAULT = 0
        // Every order starts with p.Type DESC, so rows come grouped by Type before any name or
        // date ordering.
        const val SORT_DEFAULT_SQL =
                "p.Type DESC, isViewed ASC, Dlm DESC, p.PresentationName COLLATE LOCALIZED DESC "
        const val NAME_SORT_ASC = 1
        const val NAME_SORT_ASC_SQL = "p.Type DESC, p.PresentationName COLLATE LOCALIZED ASC "
        const val NAME_SORT_DESC = 2
        const val NAME_SORT_DESC_SQL = "p.Type DESC, p.PresentationName COLLATE LOCALIZED DESC "
    }
}
