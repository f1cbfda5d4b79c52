/*
 * Shows one horizontal row of photo slots and binds each slot as hidden, as an empty camera
 * placeholder, or as a loaded photo with a stitch-status background and a selection or status
 * badge. The list is read through the children lambda on every count and every bind, so the
 * adapter always follows whatever list that lambda returns at the moment. Selection mode and the
 * synced flag are fixed when the adapter is built, and the parent adapter builds a new instance on
 * each row bind to pick up new values. Clicks and long clicks go to the listener with the row
 * index from construction and the slot's current adapter position.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.databinding.ChildRecyclerBinding
import com.solroren.sw.module.content.image_stitcher.StitchStatus
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix.Child.Type.ADDED
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix.Child.Type.EMPTY
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix.Child.Type.NONE
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrixChildAdapterUtil

/**
 * rowPosition is captured once for the adapter's lifetime, and stitchStatus is called with a slot
 * position and may return null.
 */
class ChildAdapter(
        private val listener: InteractionListener?,
        private val rowPosition: Int,
        private val stitchStatus: (position: Int) -> StitchStatus?,
        private val children: () -> List<PhotoMatrix.Child>,
        private var isSelectedMode: Boolean,
        private var synced: Boolean
) : RecyclerView.Adapter<ChildAdapter.ViewHolder>() {

    /**
     * Callbacks receive row and slot indices; isDeactivated is asked only while binding EMPTY
     * slots, and a true result hides those slots as if they were NONE.
     */
    interface InteractionListener {
        fun onItemClick(rowPosition: Int, position: Int, isSelectionMode: Boolean)
        fun onItemLongClick(rowPosition: Int, position: Int)
        fun isDeactivated(): Boolean
    }

    private val adapterUtil = PhotoMatrixChildAdapterUtil()

    /**
     * Calls children() each time, so the count tracks the supplied list as it changes.
     */
    override fun getItemCount() = children().size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ChildRecyclerBinding.inflate(LayoutInflater.from(parent.context), parent, false)

        return ViewHolder(rowPosition, listener, binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.onBind()

    inner class ViewHolder(
            rowPosition: Int, listener: InteractionListener?,
            private val viewBinding: ChildRecyclerBinding
    ) : RecyclerView.ViewHolder(viewBinding.root) {

        // Both listeners read adapterPosition when the event fires, so the slot index matches the
        // holder's current position, while rowPosition is the constructor value.
        init {
            itemView.run {
                setOnClickListener {
                    listener?.onItemClick(rowPosition, adapterPosition, isSelectedMode)
                }
                setOnLongClickListener {
                    listener?.onItemLongClick(rowPosition, adapterPosition)
                    // Returning true consumes the long press, so no regular click follows it.
                    true
                }
            }
        }

        fun onBind() {
            // Marks the holder as not recyclable, so RecyclerView does not reuse this view for
            // another position while the flag stays set.
            setIsRecyclable(false)
            // getOrNull guards a position outside the list, such as 5 in a four-item list or
            // NO_POSITION (-1), and such a slot falls through to bindStateNone.
            children().getOrNull(adapterPosition)?.let { child ->
                val type = child.type
                when (type) {
                    NONE -> bindStateNone()
                    EMPTY -> {
                        // A null listener makes this comparison false, so EMPTY slots then go to
                        // bindEmptyStateView.
                        if (listener?.isDeactivated() == true)
                            bindStateNone()
                        else
                            bindEmptyStateView()
                    }
                    ADDED -> {
                        bindAddedView(child)
                    }
                }
            } ?: bindStateNone()
        }

        // Disables the item and hides every child view; INVISIBLE keeps the slot's layout size,
        // unlike GONE.
        private fun bindStateNone() = itemView.apply {
            isEnabled = false
            viewBinding.ivCamera.visibility = View.INVISIBLE
            viewBinding.placeholder.visibility = View.INVISIBLE
            viewBinding.ivSelected.visibility = View.INVISIBLE
            viewBinding.imageOverlay.visibility = View.INVISIBLE
        }

        private fun bindAddedView(item: PhotoMatrix.Child) = itemView.apply {
            isEnabled = true

            viewBinding.ivCamera.visibility = View.INVISIBLE

            viewBinding.placeholder.apply {
                visibility = View.VISIBLE
                // A Glide load is started only when content is non-null.
                item.content?.let {
                    Glide.with(itemView.context)
                            .load(it)
                            .centerCrop()
                            .into(viewBinding.placeholder)
                }
                // A null result from the stitch-status lambda is shown as StitchStatus.None.
                background = adapterUtil.drawableForStitchStatus(itemView.context, stitchStatus(adapterPosition) ?: StitchStatus.None)
            }

            viewBinding.ivSelected.visibility = View.VISIBLE
            // In selection mode a selected photo shows the overlay and a check icon and drops the
            // badge click, while an unselected one has its icon cleared; outside selection mode a
            // photo-status badge is shown that displays a status message when tapped.
            if (isSelectedMode && item.isSelected()) {
                viewBinding.imageOverlay.visibility = View.VISIBLE
                viewBinding.ivSelected.setImageDrawable(context.getDrawable(R.drawable._ic_photo_selected))
                viewBinding.ivSelected.setOnClickListener(null)
            } else if (isSelectedMode) {
                viewBinding.ivSelected.setImageDrawable(null)
            } else {
                viewBinding.imageOverlay.visibility = View.GONE
                viewBinding.ivSelected.setImageDrawable(adapterUtil.drawableForPhotoStatus(context, item.photoStatus, item.photoStatusReason))
                viewBinding.ivSelected.setOnClickListener {
                    adapterUtil.showStatusMessage(it.context, item.photoStatus, item.photoStatusReason)
                }
            }
        }

        private fun bindEmptyStateView() = itemView.apply {
            viewBinding.ivSelected.visibility = View.GONE
            viewBinding.imageOverlay.visibility = View.GONE
            // In selection mode or once synced, empty slots are disabled and collapsed with GONE;
            // otherwise they show the camera prompt and accept clicks.
            if (isSelectedMode || synced) {
                isEnabled = false
                viewBinding.ivCamera.visibility = View.GONE
                viewBinding.placeholder.visibility = View.GONE
            } else {
                isEnabled = true
                viewBinding.ivCamera.visibility = View.VISIBLE
                viewBinding.placeholder.visibility = View.VISIBLE
            }
        }
    }
}
