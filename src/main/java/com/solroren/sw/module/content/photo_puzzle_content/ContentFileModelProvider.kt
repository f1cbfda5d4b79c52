/*
 * Builds the file list for one content item from one of two DbContent sources: MDB for tmp items
 * that may be added to or are read-only, and CDB otherwise. Mode flags and the item's sync state
 * are read once at construction. Each read of contentFileModel runs a new query and returns a new
 * list. Files with status 9 are removed unless the item itself has status 9.
 */
package com.solroren.sw.module.content.photo_puzzle_content

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.content.ContentModel
import com.solroren.sw.corelib.db.binders.Preferences
import com.solroren.sw.corelib.db.binders.UserPrefs
import com.solroren.sw.module.content.ContentTypes
import com.solroren.sw.module.content.db.DbContent
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel
import com.solroren.sw.pluginApi.prefs.MobileModuleMode

class ContentFileModelProvider(val item: ContentModel,
                               val model: HelperModel) {
    /**
     * Both mode flags are read only when the provider is built, so a later preference change does
     * not affect this instance.
     */
    private val isSalesWorksMode =
            Preferences.getObj().mmMode == MobileModuleMode.SalesWorks
    private val isMarsMode = Preferences.getObj().B_MARS_MODE.get()
    private var wasSynced = item.mSyncStatus == 0

    private val isRedesign: Boolean
        get() = isSalesWorksMode && !isMarsMode

    val contentFileModel: ArrayList<ContentFileModel> get() {
        val cdbCursor = if (allowReadMdb()) {
            val prepareResult = DbContent.createContentFileListMdbContent(item.mContentId,
                    item.mEntityId, item.mEntityTypeId, model.startConfig.mIsReview , isRedesign,
                    wasSynced, allowAddMdb(), true, model.useCameraV2)
            // The same status-9 rule is applied to both sources.
            prepareResult.filter {
                !(it.status == 9 && item.mStatus != 9)
            }.toCollection(ArrayList())
        } else {
            val prepareResult = getCdbCursor()
            prepareResult.filter {
                !(it.status == 9 && item.mStatus != 9)
            }.toCollection(ArrayList())
        }
        return cdbCursor
    }
    /**
     * Non-tmp items always read CDB; tmp items read MDB when adding is possible and either outlet
     * photos are enabled or the entity type is not OutletImages, and otherwise only when the
     * helper model is read-only.
     */
    private fun allowReadMdb(): Boolean {
        return if (!item.mFromTmp) {
            //not tmp content (catalog)
            false
        } else {
            if (model.addAbility && (UserPrefs.getObj().PHOTO_FOR_OUTLET.get() ||
                            model.startConfig.mEntityType != ContentTypes.OutletImages.value)) {
                //user can add new files to Outlet dir
                true
            } else {
                //otherwise reading is allowed only in read-only mode
                if (!model.readOnly) {
                    return false
                }
                true
            }
        }
    }

    /**
     * Adding also needs an unsynced item, so a synced item (mSyncStatus 0) is never opened for
     * additions.
     */
    private fun allowAddMdb(): Boolean {
        return model.addAbility && !model.readOnly
                && item.mSyncStatus != 0 && item.mFromTmp
    }

    private fun getCdbCursor(): List<ContentFileModel> {
        // Search mode 1 queries by the start config's entity types and check entity, otherwise by
        // this item's content, entity and type plus the outlet.
        return if (model.startConfig.searchMode == 1) {
            DbContent.createContentFileListCdbByEntityContent(
                    item.mEntityId, model.startConfig.entityTypes,
                    model.startConfig.entityForCheck, item.mContentId, true)
        } else {
            DbContent.createContentFileListCdbByEntityContent(
                    item.mContentId, item.mEntityId,
                    ContentTypes.fromInt(item.mEntityTypeId),
                    model.outlet, true)
        }
    }

    fun checkWhetherAllScenePhotosSent(contentId: String): Boolean {
        return DbContent.checkWhetherAllScenePhotosSent(contentId)
    }
}
