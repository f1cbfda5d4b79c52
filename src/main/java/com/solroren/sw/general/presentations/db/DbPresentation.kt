/*
 * Provides the SQL behind the presentations list: filter option lists, checks for whether any
 * presentation applies to the current or a given session, and recording a visit. SQL_LIST is a
 * template with four placeholders, and every caller replaces all four, using empty text for
 * filters it does not need. PresentationCommand keeps the filled list SQL, rebuilds it on each
 * update call, and runs it whenever items is read. Ids are quote-escaped before being placed in
 * SQL strings.
 */
package com.solroren.sw.general.presentations.db

import android.content.Context
import android.util.Log
import com.solroren.dbProviders.MainDbProvider
import com.solroren.dbProviders.mainDb.filters.FiltersDao
import com.solroren.dbProviders.mainDb.filters.ListItemValueEntity
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllPresentationModel
import com.solroren.dbProviders.mainDb.supervisor.presentation.ContentDao
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.db.binders.Preferences
import com.solroren.sw.corelib.ui.toolbar.filter.list.ListItemValueModel
import com.solroren.sw.corelib.utils.Utils
import com.solroren.sw.general.presentations.presentation.filter.PresentationsFilter
import com.solroren.sw.pluginApi.prefs.MobileModuleMode

object DbPresentation {
    private const val SQL_TYPES = "SELECT LKey FilterIntId, LValue FilterValue, " +
            "'' FilterStringId FROM tblGlobalLookup WHERE TableName='tblPresentation' AND " +
            "FieldName='Type' ORDER BY LKey"
    /**
     * The inner joins leave out presentations that have no content files. IsViewed is 1 only when
     * the latest view time is later than the latest file change (Dlm); with no views, ifnull gives
     * 0. [isVisibleFilter] comes after GROUP BY, so anything inserted there has to be valid in
     * that position or be empty.
     */
    private const val SQL_LIST =
        "SELECT p.PresentationId PresentationId, p.PresentationName PresentationName, " +
                "p.Comment Comment, date(p.StartDate) StartDate, date(p.EndDate) EndDate, " +
                "p.Cycle Cycle, p.IsObligatory IsObligatory, ifnull(p.Type, -1) Type, " +
                "p.Status Status, gl.FilterValue FilterValue, ifnull((max(cfv.DateTo) - " +
                "max(cf.Dlm))>0, 0) IsViewed, strftime('%Y-%m-%d, %H:%M:%S', " +
                "max(cf.Dlm)) Dlm " +
                "FROM tblPresentation p LEFT JOIN (SELECT LKey FilterIntId, " +
                "LValue FilterValue, '' FilterStringId FROM tblGlobalLookup WHERE " +
                "TableName = 'tblPresentation' AND FieldName = 'Type' ORDER BY LKey) gl " +
                "ON p.Type = gl.FilterIntId INNER JOIN tblContentByEntity cbe " +
                "ON cbe.EntityTypeId = 7 AND cbe.EntityId = p.PresentationId " +
                "INNER JOIN tblContentFiles cf " +
                "ON cf.ContentID = cbe.ContentID LEFT JOIN tblContentFilesViewed cfv ON " +
                "cfv.EntityTypeId = 7 AND cfv.Item_id = p.PresentationId AND " +
                "cfv.ContentFileID = cf.ContentFileID WHERE 1 " +
                "[presentationsFilter] [searchFilter] GROUP BY p.PresentationId " +
                "[isVisibleFilter] ORDER BY [sortFilter] "

    /**
     * The returned command already holds the default SQL, because its init runs update with no
     * filters.
     */
    fun createList(): PresentationCommand {
        return PresentationCommand()
    }

    fun getTypeList(): List<ListItemValueModel> {
        return FiltersDao.get().getListItemValueModels(SQL_TYPES).asList { src -> ListItemValueModel(src) }
    }

    /**
     * Builds the two fixed options, unviewed with id 0 and viewed with id 1. These are the same 0
     * and 1 values the IsViewed column yields.
     */
    fun getVisibleList(context: Context): List<ListItemValueModel> {
        val listItemValueEntities: MutableList<ListItemValueEntity?> = ArrayList()
        val entity1 = ListItemValueEntity()
        entity1.filterIntId = 0
        entity1.filterStringId = ""
        entity1.filterValue = context.getString(R.string.label_presentation_filter_unviewed)
        listItemValueEntities.add(entity1)
        val entity2 = ListItemValueEntity()
        entity2.filterIntId = 1
        entity2.filterStringId = ""
        entity2.filterValue = context.getString(R.string.label_presentation_filter_viewed)
        listItemValueEntities.add(entity2)
        val listItemValueModels: MutableList<ListItemValueModel> = ArrayList()
        for (entity in listItemValueEntities) listItemValueModels.add(ListItemValueModel(entity))

        return listItemValueModels
    }

    /**
     * The OlCard_Id column is filled by a subquery on tblEventExecutionSessionH_E rather than by a
     * parameter.
     */
    fun saveVisitedItem(itemId: String?) {
        MainDbProvider.execSQL(SQL_SAVE_ACTIVITY_VISITED.replace("[ItemId]", escapeLiteral(itemId!!)))
    }

    private fun escapeLiteral(value: String): String = value.replace("'", "''")

    /**
     * This query runs again on every read. The tblOutletsUncut table is used only when the user
     * option equals 1 and the mode is Supervisor; otherwise tblOutlets is used. Either way, only
     * networks of outlets that appear in tblPresentationSubjects are listed.
     */
    val networksFilter: List<ListItemValueModel>
        get() {
            val disableOutletsRestrictionsForPresentations = MainDbProvider.queryForInt(
                "SELECT Value FROM tblMobileModuleUserOptions WHERE Code='DisableOutletsRestrictionsForPresentations'"
            ) == 1
            val mmMode = Preferences.getObj().getMMMode()
            val isUncut =
                disableOutletsRestrictionsForPresentations && mmMode == MobileModuleMode.Supervisor
            val sqlOlScope =
                "WHERE n.Network_Id IN  (SELECT o.Network_Id FROM " + (if (isUncut) "tblOutletsUncut" else "tblOutlets") +
                        " o WHERE o.OL_Id IN(SELECT ItemId FROM tblPresentationSubjects ps ))"

            return FiltersDao.get().getListItemValueModels(SQL_FETCH_NETWORKS.replace("[ol_ids_scope]", sqlOlScope))
                .asList { src -> ListItemValueModel(src) }
        }

    /**
     * Checks against the current-session tables ending in _E, so no session id is needed. The
     * filtering and sorting placeholders are cleared so that only existence is tested.
     */
    fun hasDataForActivity(): Boolean {
        val subquery =
            UNKNOWN_SESSION_ID
        return MainDbProvider.hasRows(
            SQL_LIST.replace("[presentationsFilter]", " AND p.PresentationId IN ($subquery)")
                .replace("[searchFilter]", "").replace("[isVisibleFilter]", "").replace("[sortFilter]", "p.PresentationId")
        )
    }

    /**
     * Same check as hasDataForActivity, but limited to the given stored session. A null sessionId
     * throws.
     */
    fun hasReviewDataForActivity(sessionId: String?): Boolean {
        val subquery =
            KNOWN_SESSION_ID.replace("[\$\$SessionId\$\$]", escapeLiteral(sessionId!!))
        return MainDbProvider.hasRows(
            SQL_LIST.replace("[presentationsFilter]", " AND p.PresentationId IN ($subquery)")
                .replace("[searchFilter]", "").replace("[isVisibleFilter]", "").replace("[sortFilter]", "p.PresentationId")
        )
    }

    class PresentationCommand {
        private var mSqlCmd = ""

        init {
            update(null, "", "")
        }

        /**
         * A null or empty sort falls back to type, then unviewed first, then newest change, then
         * name. The replacement order does not matter, because no placeholder text appears inside
         * another placeholder's value.
         */
        fun update(presentationsFilter: PresentationsFilter?, searchFilter: String?, sort: String?) {
            mSqlCmd = SQL_LIST
                .replace("[presentationsFilter]", presentationsFilter?.complexFilter ?: "")
                .replace(
                    "[searchFilter]", Utils.genSearchStr(arrayOf("p.PresentationName"), searchFilter) ?: ""
                ).replace(
                    "[sortFilter]",
                    if (sort.isNullOrEmpty()) "p.Type DESC, isViewed ASC, Dlm DESC, p.PresentationName COLLATE LOCALIZED DESC " else sort
                )
                .replace("[isVisibleFilter]", presentationsFilter?.getVisible() ?: "")
            Log.i("PresentationCommand", mSqlCmd)
        }

        /**
         * Each read runs the query again with the SQL stored by the last update.
         */
        val items: List<AllPresentationModel>
            get() = ContentDao.get().getAllPresentationModels(mSqlCmd)
    }

    private const val SQL_SAVE_ACTIVITY_VISITED =
        "REPLACE INTO tblActivityVisited(OlCard_Id, ActivityId, ItemId) VALUES((SELECT SessionId " +
                "FROM tblEventExecutionSessionH_E), 'svm_Presentation' , '[ItemId]')"

    /**
     * The session id is placed at the [$$SessionId$$] marker after escaping.
     */
    private const val KNOWN_SESSION_ID = "SELECT PresentationId FROM " +
            "tblPresentationSubjects s INNER JOIN tblEventExecutionSessionD e ON e.ItemTypeId " +
            "= s.ItemTypeId AND " +
            "e.ItemId = s.ItemId WHERE SessionId = '[\$\$SessionId\$\$]'"
    private const val UNKNOWN_SESSION_ID = "SELECT PresentationId FROM " +
            "tblPresentationSubjects s INNER JOIN tblEventExecutionSessionD_E e ON e.ItemTypeId " +
            "= s.ItemTypeId AND e.ItemId = s.ItemId "

    private const val SQL_FETCH_NETWORKS: String = "SELECT n.Network_Id AS FilterIntId, " +
            "'' AS FilterStringId, n.Network_Name AS FilterValue, 1 sortOrder " +
            "FROM tblNetworks n [ol_ids_scope] ORDER BY sortOrder ASC, Network_Name COLLATE LOCALIZED"
}
