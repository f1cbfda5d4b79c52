/*
 * Shows the photos of one matrix row as full-size pages, one per child of the list that the
 * `children` lambda returns. On each bind, common toolbar state is reset first, then the page is
 * filled according to the child's type: ADDED shows the image and its status icon, EMPTY shows the
 * no-item layout, and NONE or a missing child shows a blank layout. Add and delete taps are
 * reported to `InteractionListener` as (rowPosition, adapterPosition) pairs. The listener's review
 * and deactivated flags hide the delete icon, and when either flag is set the item count is one
 * less than the list size.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solroren.sw.module.content.databinding.ActivityPreviewBinding
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrixChildAdapterUtil
import com.solroren.sw.module.content.photo_puzzle_content.utils.FileNameConverter
import kotlin.Pair

/**
 * `children` is called again on every count and bind, so the adapter always reads the current
 * list; `rowPosition` becomes the first element of every reported pair.
 */
class PreviewChildAdapter(
        private val rowPosition: Int,
        private val children: () -> (List<PhotoMatrix.Child>),
        private val listener: InteractionListener
) : RecyclerView.Adapter<PreviewChildAdapter.ViewHolder>() {

    /*** Variables */

    override fun getItemCount(): Int = children().let { list ->
        list.size.let { count ->
            if (listener.isReview() || listener.isDeactivated()) count - 1 else count
        }
    }

    /**
     * One helper per adapter, shared by all holders, that supplies the status drawable and the
     * status message for ADDED items.
     */
    private val adapterUtil = PhotoMatrixChildAdapterUtil()

    /*** Overrides */

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder = ViewHolder(
            ActivityPreviewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    /**
     * `position` is ignored; `onBind` looks up the child by `adapterPosition` instead.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.apply {
            // Marking the holder not recyclable keeps RecyclerView from putting it in the shared
            // view pool.
            setIsRecyclable(false)
            onBind()
        }
    }

    /*** Inner classes */

    inner class ViewHolder(private val viewBinding: ActivityPreviewBinding) : RecyclerView.ViewHolder(viewBinding.root) {

        /**
         * Click listeners are attached once per holder and read `adapterPosition` when the tap
         * happens, not when the holder was created.
         */
        init {
            itemView.let { view ->
                viewBinding.llNoItemState.setOnClickListener { initToolbar(view) }

                viewBinding.llPhotoContent.setOnClickListener { initToolbar(view) }

                viewBinding.btnAddImage.setOnClickListener {
                    // For example, a tap on page 3 of row 1 reports the pair (1, 3).
                    listener.addPhoto(Pair(rowPosition, adapterPosition))
                }

                viewBinding.toolbar.iconDelete.setOnClickListener {
                    listener.deletePhoto(Pair(rowPosition, adapterPosition))
                }

                viewBinding.toolbar.icBack.setOnClickListener {
                    listener.onBackPressed()
                }
            }
        }

        /**
         * Tapping a page toggles the toolbar: VISIBLE becomes GONE, and any other state (GONE or
         * INVISIBLE) becomes VISIBLE.
         */
        private fun initToolbar(view: View) =
                viewBinding.toolbar.screenSlideToolbar.run {
                    when (visibility) {
                        View.VISIBLE -> View.GONE
                        else -> View.VISIBLE
                    }.also { visibility = it }
                }

        /**
         * func get item with defined position and process each possible type
         * */
        fun onBind() {
            // An index past the end makes `getOrNull` return null, and a null item or null type
            // falls through to `bindStateNone`.
            bindForAllStates().run {
                children().getOrNull(adapterPosition).let { item ->
                    item?.type?.let { type ->
                        when (type) {
                            PhotoMatrix.Child.Type.EMPTY -> {
                                // When deactivated, an empty slot looks like NONE, with its add
                                // button hidden.
                                if (listener.isDeactivated()) bindStateNone()
                                else bindEmptyStateView()
                            }
                            // `item` cannot be null here, because `type` was read from it.
                            PhotoMatrix.Child.Type.ADDED -> bindAddedView(requireNotNull(item))
                            PhotoMatrix.Child.Type.NONE -> bindStateNone()
                            else -> Unit
                        }
                    } ?: bindStateNone()
                }
            }
        }

        /**
         * func determines the bindings of common states of all views
         * */
        private fun bindForAllStates() = viewBinding.apply {
            // These resets run before every state-specific binding, so a page always starts with
            // the toolbar visible and the status icon hidden.
            toolbar.iconSend.visibility = View.GONE

            toolbar.icBack.visibility = View.VISIBLE

            ivSelected.visibility = View.GONE

            toolbar.screenSlideToolbar.visibility = View.VISIBLE
        }

        /**
         * bind value with view holder item for [PhotoMatrix.Child.Type.ADDED] state.
         * */
        private fun bindAddedView(item: PhotoMatrix.Child) = viewBinding.run {
            ivSelected.visibility = View.VISIBLE

            toolbar.toolbarTitle.text = FileNameConverter.generateName(item.row, item.column)

            llPhotoContent.visibility = View.VISIBLE

            llNoItemState.visibility = View.GONE

            // Delete is offered only when the listener reports neither review nor deactivated.
            toolbar.iconDelete.visibility = if (listener.isReview() || listener.isDeactivated())
                View.GONE else View.VISIBLE

            Glide.with(itemView.context).load(item.content).into(content)

            with(ivSelected) {
                setImageDrawable(adapterUtil.drawableForPhotoStatus(itemView.context, item.photoStatus, item.photoStatusReason))
            }

            // This listener is replaced on every bind, so it shows the status of the item most
            // recently bound.
            viewBinding.ivSelected.setOnClickListener {
                adapterUtil.showStatusMessage(it.context, item.photoStatus, item.photoStatusReason)
            }
        }

        /**
         * bind value with view holder item for [PhotoMatrix.Child.Type.NONE] state.
         * */
        private fun bindStateNone() = viewBinding.apply {
            toolbar.iconDelete.visibility = View.GONE

            llPhotoContent.visibility = View.GONE

            llNoItemState.visibility = View.VISIBLE

            // Unlike `bindEmptyStateView`, this also hides the add button.
            btnAddImage.visibility = View.GONE
        }

        /**
         * bind value with view holder item for [PhotoMatrix.Child.Type.EMPTY] state.
         * */
        private fun bindEmptyStateView() = viewBinding.apply {
            toolbar.iconDelete.visibility = View.GONE

            llPhotoContent.visibility = View.GONE

            // `btnAddImage` visibility is left as it was before this call.
            llNoItemState.visibility = View.VISIBLE
        }
    }

    /*** Listeners */

    interface InteractionListener {
        /**
         * Both flags are queried again on every count and bind, so a change takes effect on the
         * next rebind.
         */
        fun isReview(): Boolean

        fun isDeactivated(): Boolean

        fun addPhoto(position: Pair<Int, Int>)

        fun deletePhoto(position: Pair<Int, Int>)

        fun onItemChanged(position: Pair<Int, Int>)

        fun onBackPressed()
    }
}
