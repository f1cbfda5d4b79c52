/*
 * Shows a RecyclerView list of content items, each with a name, a delete or deactivate button, a
 * photo status line and an inner grid of photos. Binding a row builds a ContentFileModelProvider
 * and a PhotoMatrix from the item plus the shared start config, add ability, read-only flag and
 * outlet. The matrix is then handed to a ContentChildAdapter laid out as a grid. PhotoReportHelper
 * and ContentChildAdapter instances are cached in maps keyed by content id. The group and child
 * queries of the ContentAdapter interface rebuild file models on every call instead of caching
 * them. Each ContentChildAdapter gets this adapter as its interaction listener, so taps inside a
 * grid come back through onItemClick.
 */
package com.solroren.sw.module.content.photo_puzzle_content.content

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.dbProviders.mainDb.content.ContentModel
import com.solroren.sw.corelib.db.binders.UserPrefs
import com.solroren.sw.corelib.function.Action2
import com.solroren.sw.corelib.utils.SpamProtectedAction
import com.solroren.sw.module.content.ContentTypes
import com.solroren.sw.module.content.EntityArg
import com.solroren.sw.module.content.adapter.ContentFileListAdapter
import com.solroren.sw.module.content.adapter.ContentListExpandableAdapter
import com.solroren.sw.module.content.databinding.SimpleContentAdapterBinding
import com.solroren.sw.module.content.db.DbContent
import com.solroren.sw.module.content.photo_puzzle_content.ContentFileModelProvider
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.widgets.HelperModel
import com.solroren.sw.module.content.photo_report.PhotoReportHelper

/**
 * The adapter for "Photo Puzzle" type (item with inner matrix of photos).
 */
class ContentListMatrixAdapter(
    private var items: ArrayList<ContentModel>,
    private var startConfig: EntityArg,
    private var addAbility: Boolean,
    private val readOnly: Boolean,
    private var outlet: Long = DbContent.WITHOUT_OL_ID,
    private val onContentFileEditListener: ContentListExpandableAdapter.OnContentFileEdit,
    private val onContentEditListener: ContentListExpandableAdapter.OnContentEdit,
    private val context: Context,
) : RecyclerView.Adapter<ContentListMatrixAdapter.ViewHolder>(),
    ContentAdapter, ContentChildAdapter.InteractionListener {

    /**
     * Status helpers keyed by content id, created on first use in getPhotoStatusText and reused on
     * later binds of the same item.
     */
    private var photoReportHelpers = mutableMapOf<String, PhotoReportHelper>()
    /**
     * Latest child adapter per content id, overwritten on each bind; items whose matrix is a
     * single empty cell get no entry.
     */
    private var childAdaptersMap = mutableMapOf<String, ContentChildAdapter>()

    init {
        // Adding stays allowed only if the caller allowed it and either the PHOTO_FOR_OUTLET
        // preference is true or the entity type is not OutletImages; for example addAbility true,
        // type OutletImages and the preference false gives false. The !! throws whenever
        // addAbility is true and the preference value is null, whatever the type.
        addAbility = addAbility &&
            (UserPrefs.getObj().PHOTO_FOR_OUTLET.get()!! || startConfig.mEntityType != ContentTypes.OutletImages.value)
    }

    override fun setItems(items: ArrayList<ContentModel>) {
        this.items = items
        // A full refresh, because the new list may differ from the old one in size and order.
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(
            onContentFileEditListener,
            SimpleContentAdapterBinding
                .inflate(LayoutInflater.from(parent.context), parent, false)
        )

    override fun getItemCount() = items.size

    override fun getGroupCount() = itemCount

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemName.text = item.mContentName

        // Items that pass allowAddMdb get a delete action; every other item gets a deactivate
        // action.
        if (allowAddMdb(position)) {
            holder.deactivateContent.setOnClickListener {
                onContentEditListener.onDeleteContent(position)
            }
        } else {
            holder.deactivateContent.setOnClickListener {
                onContentEditListener.onDeactivateContent(position)
            }
        }

        // In read-only mode the button is hidden, but its click listener is still set above.
        holder.deactivateContent.visibility = if (readOnly) View.GONE else View.VISIBLE

        // Deactivated items stay in the list, but their name and button are disabled.
        val isActive = !item.mDeactivated
        holder.itemName.isEnabled = isActive
        holder.deactivateContent.isEnabled = isActive

        val curItem = if (itemCount > position) items[position] else ContentModel()

        // Deactivated items show no status line; for active items the text comes from the cached
        // PhotoReportHelper.
        holder.itemStatus.visibility = if (curItem.mDeactivated) View.GONE else View.VISIBLE

        holder.itemStatus.text =
            if (curItem.mDeactivated) "" else getPhotoStatusText(curItem)

        initPhotoMatrix(holder, position)
    }

    private fun initPhotoMatrix(holder: ViewHolder, position: Int) {
        // Falls back to an empty ContentModel when the position is out of range.
        val model = if (itemCount > position) items[position] else ContentModel()
        val contentFileProvider = ContentFileModelProvider(
            model,
            HelperModel(startConfig, addAbility, readOnly, outlet, true)
        )
        val photoMatrix = PhotoMatrix(contentFileProvider.contentFileModel, false)
        // A 1x1 matrix whose only cell is EMPTY has nothing to show, so the whole scroll container
        // is hidden and no child adapter is stored.
        if (photoMatrix.matrix.size == 1 && photoMatrix.matrix[0].size == 1 && photoMatrix.matrix[0][0].type == PhotoMatrix.Child.Type.EMPTY) {
            holder.photoContainer.visibility = View.GONE
        } else {
            val childAdapter = ContentChildAdapter(this@ContentListMatrixAdapter, position)
            childAdapter.matrix = photoMatrix.matrix
            holder.photoRecyclerView.run {
                // The column count is the length of the first row, so a matrix whose first row has
                // 3 cells gives a 3-column grid.
                layoutManager = GridLayoutManager(context, photoMatrix.matrix[0].size)
                adapter = childAdapter
            }
            // Replaces any adapter stored for this content id by an earlier bind.
            childAdaptersMap[model.mContentId] = childAdapter
            holder.photoContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Creates the helper on first use for this content id, then refreshes all statuses before
     * reading the text, so each bind recomputes the text.
     */
    private fun getPhotoStatusText(item: ContentModel): String {
        var photoReportHelper = photoReportHelpers[item.mContentId]
        if (photoReportHelper == null) {
            photoReportHelper = initPhotoReportHelper(item)
        }
        photoReportHelper.updateAllStatuses(context)
        return photoReportHelper.getStatusesText(context)
    }

    private fun initPhotoReportHelper(item: ContentModel): PhotoReportHelper {
        // The review flag from the start config is fixed into the helper when it is created.
        val photoReportHelper = PhotoReportHelper(item.mContentId, startConfig.mIsReview)
        photoReportHelpers[item.mContentId] = photoReportHelper
        return photoReportHelper
    }

    override fun getGroup(groupPosition: Int) = items[groupPosition]

    /**
     * Builds a fresh provider on each call, using the same helper model as initPhotoMatrix, so the
     * result follows the current items.
     */
    override fun getAllChildOfGroup(groupPosition: Int): ArrayList<ContentFileModel> =
        ContentFileModelProvider(
            items[groupPosition],
            HelperModel(startConfig, addAbility, readOnly, outlet, true)
        ).contentFileModel

    /**
     * Throws IndexOutOfBoundsException if childPosition is past the end of the item's file list.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): ContentFileModel =
        ContentFileModelProvider(
            items[groupPosition],
            HelperModel(startConfig, addAbility, readOnly, outlet, true)
        ).contentFileModel[childPosition]

    /**
     * There is no per-group file list adapter here; the grid uses ContentChildAdapter instead.
     */
    override fun getItemModel(groupPosition: Int): ContentFileListAdapter? = null

    /**
     * Multiselect has no effect on this adapter.
     */
    override fun setMultiselect(isMultiselect: Boolean) { }

    /**
     * True only when adding is allowed, the adapter is not read-only, the item's sync status is
     * non-zero and mFromTmp is set.
     */
    override fun allowAddMdb(groupPosition: Int): Boolean =
        addAbility && !readOnly &&
                items[groupPosition].mSyncStatus != 0
                && items[groupPosition].mFromTmp

    override fun onItemClick(position: Int) {
        // Forwards the position given by ContentChildAdapter with a pre-status of 0.
        onContentFileEditListener.onAddNewContentFile(position, 0)
    }

    /**
     * View holder class
     *
     * @param onContentFileEditListener the listener notified when a new content file is to be
     * added for this item.
     */
    inner class ViewHolder(
        onContentFileEditListener: ContentListExpandableAdapter.OnContentFileEdit,
        private val viewBinding: SimpleContentAdapterBinding
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        /**
         * Spam-protected action to add a new content file for the clicked item.
         */
        val onAddNewContentAction: Action2<Int, Int> = SpamProtectedAction(Action2<Int, Int> { groupPosition, preStatus ->
            onContentFileEditListener.onAddNewContentFile(
                groupPosition,
                preStatus
            )
        }).getAction()

        val container: RelativeLayout = viewBinding.container
        val itemName: TextView = viewBinding.itemName

        /**
         * This TextView displays status of all photo tasks of the current content item.
         */
        val itemStatus: TextView = viewBinding.itemStatus
        /**
         * Scroll container around the photo grid; hiding it hides the whole matrix.
         */
        val photoContainer: View = viewBinding.horizontalScrollView
        val deactivateContent: ImageView = viewBinding.deactivateContent
        val photoRecyclerView: RecyclerView = viewBinding.photoMatrix

        init {
            // adapterPosition is read when the row is clicked, not captured at bind time.
            container.setOnClickListener { onAddNewContentAction.run(adapterPosition, 0) }
        }
    }
}
