/*
 * Builds the grouped content list for a presentation from one flat database query. Rows of type 0
 * become groups, and rows of type 1 are attached to the group with the same content id. The chosen
 * sort's SQL text is passed to the query and also decides whether groups are then ordered by file
 * name ascending or descending. A group's child files and the sort options are derived alongside.
 */
package com.solroren.sw.general.presentations.content

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper.SortModel
import com.solroren.sw.general.presentations.db.DbContentPresentation
import kotlin.ranges.IntRange

class ContentPresentationViewModel : ContentPresentationContract.BaseViewModel() {

    override var mSortModel: SortModel? = null

    override fun getList(mPresentationId: String?): ArrayList<Pair<AllContentModel, ArrayList<AllContentModel>>> {
        val result = ArrayList<Pair<AllContentModel, ArrayList<AllContentModel>>>()
        // With no sort chosen, a null sort string is passed to the query.
        for (item in DbContentPresentation.getListCO(mPresentationId, mSortModel?.mSortStr)) {
            // Rows of any other type are skipped.
            when (item.rowType.toInt()) {
                0 -> result.add(Pair(item, ArrayList()))
                1 -> {
                    // A child must follow a group row with the same contentId, or first throws
                    // NoSuchElementException; if several groups share that id, the earliest one
                    // gets the child.
                    result.first { it.first.contentId == item.contentId }.second.add(item)
                }
            }
        }
        if (result.size > 1) {
            // Groups end up ordered by file name in the chosen direction. Children keep query order.
            if (mSortModel?.mSortStr?.contains("DESC") == true) {
                result.sortByDescending { it.first.contentFileName }
            } else {
                result.sortBy { it.first.contentFileName }
            }
        }
        return result
    }

    override fun rangeExcluded(start: Int, groupCount: Int?): IntRange {
        // Example: start 0 with groupCount 4 gives 0..3; a groupCount of 0 gives 0..-1, which is
        // empty.
        return if (groupCount == null) IntRange.EMPTY else (start..groupCount.minus(1))
    }

    override fun getListContentFileModel(mPresentationId: String?,
                                         groupPosition: Int): List<ContentFileModel> {
        // Runs the full query and grouping again, then copies the chosen group's children into
        // ContentFileModel objects; an out-of-range groupPosition throws
        // IndexOutOfBoundsException.
        return getList(mPresentationId)[groupPosition]
                .second
                .map { item ->
                    ContentFileModel(
                            item.contentFileId,
                            item.contentId,
                            item.contentFileName,
                            item.contentFileUniqueName,
                            item.readyToUse,
                            item.contentType,
                            item.localPath,
                            item.isViewed
                    )
                }
    }

    override fun getSortList(): ArrayList<SortModel> {
        val listSort = ArrayList<SortModel>()
        // The third value is the SQL text handed to the query as mSortStr; the DESC in the second
        // entry also reverses the group order in getList.
        listSort.add(SortModel(
                1001,
                R.string.svm_sort_asc,
                " COLLATE LOCALIZED ASC ")
        )
        listSort.add(SortModel(
                1002,
                R.string.svm_sort_desc,
                " COLLATE LOCALIZED DESC ")
        )
        return listSort
    }
}
