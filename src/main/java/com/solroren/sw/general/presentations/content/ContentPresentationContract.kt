/*
 * Declares what the presentation content screen and its view model must provide to each other. The
 * view reacts to a click at a group and child position, builds an intent for a content file and
 * refreshes its list. The view model holds the current sort choice and supplies the grouped list,
 * one group's files, the sort options and a range of group indices.
 */
package com.solroren.sw.general.presentations.content

import android.content.Intent
import androidx.lifecycle.ViewModel
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper.SortModel
import kotlin.ranges.IntRange

interface ContentPresentationContract {

    abstract class Model

    interface View {
        
        fun onClickListener(groupPosition: Int, childPosition: Int)

        fun getSpecialIntent(childItem: ContentFileModel,
                             isImage: Boolean,
                             isMainTable: Boolean,
                             list: List<ContentFileModel>): Intent

        fun updateList()
    }

    abstract class BaseViewModel : ViewModel() {
        abstract var mSortModel: SortModel?

        @JvmSuppressWildcards
        abstract fun getList(mPresentationId: String?): ArrayList<Pair<AllContentModel, ArrayList<AllContentModel>>>

        @JvmSuppressWildcards
        abstract fun getListContentFileModel(mPresentationId: String?,
                                             groupPosition: Int): List<ContentFileModel>

        @JvmSuppressWildcards
        abstract fun getSortList(): ArrayList<SortModel>

        /**
         * Returns start up to groupCount minus one, or an empty range when the count is null; the
         * fragment walks this range to expand its groups.
         */
        abstract fun rangeExcluded(start: Int, groupCount: Int?): IntRange
    }
}
