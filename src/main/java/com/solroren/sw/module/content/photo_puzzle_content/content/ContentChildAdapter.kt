/*
 * Shows the child photos of one content entry as a grid in a RecyclerView, flattened row by row,
 * with each cell taken from the matrix of PhotoMatrix.Child. Assigning the matrix resets the row
 * and column counts and redraws every cell. The item count is their product, and each position is
 * mapped back to a row and column when it is bound. Tapping a cell reports the parent content
 * position, while tapping a status icon shows that photo's status message.
 */
package com.solroren.sw.module.content.photo_puzzle_content.content

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.solroren.sw.module.content.databinding.ContentChildItemBinding
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrixChildAdapterUtil

class ContentChildAdapter(
    private val listener: InteractionListener?,
    private val contentPosition: Int
) : RecyclerView.Adapter<ContentChildAdapter.ViewHolder>() {

    var matrix: List<List<PhotoMatrix.Child>> = emptyList()
        set(value) {
            field = value
            rowCount = value.size
            // The column count comes from the first row only, so every row must have at least that
            // many children or onBind will index past the end of a row.
            columnCount = matrix[0].size
            notifyDataSetChanged()
        }

    var rowCount = 2

    var columnCount = 2

    override fun getItemCount(): Int {
        return rowCount * columnCount
    }

    private val adapterUtil = PhotoMatrixChildAdapterUtil()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val viewBinding = ContentChildItemBinding
            .inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(listener, viewBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.onBind()

    inner class ViewHolder(listener: InteractionListener?, private val viewBinding: ContentChildItemBinding) :
        RecyclerView.ViewHolder(viewBinding.root) {
        init {
            itemView.setOnClickListener {
                // Every cell reports the same contentPosition, so the listener cannot tell which
                // child was tapped.
                listener?.onItemClick(contentPosition)
            }
        }

        fun onBind() {
            // Maps the flat position back to the grid: with 3 columns, position 7 gives row 2 and
            // column 1.
            val row = adapterPosition / columnCount
            val col = adapterPosition - row * columnCount
            val item = matrix[row][col]
            when (item.type) {
                PhotoMatrix.Child.Type.ADDED -> bindAddedView(item)
                else -> bindStateNone()
            }
        }

        // Cells that are not ADDED are disabled and their image and icon are hidden, which covers
        // anything a recycled holder showed before.
        private fun bindStateNone() = itemView.apply {
            this.isEnabled = false
            viewBinding.placeholder.visibility = View.INVISIBLE
            viewBinding.ivSelected.visibility = View.INVISIBLE
        }

        private fun bindAddedView(item: PhotoMatrix.Child) =
            itemView.apply {
                this.isEnabled = true
                viewBinding.placeholder.visibility = View.VISIBLE
                // When content is null no load runs, so the placeholder keeps its previous image.
                item.content?.let {
                    Glide.with(itemView.context)
                        .load(it)
                        .centerCrop()
                        .into(viewBinding.placeholder)
                }
                viewBinding.ivSelected.visibility = View.VISIBLE
                viewBinding.ivSelected.setImageDrawable(
                    adapterUtil.drawableForPhotoStatus(
                        itemView.context, item.photoStatus, item.photoStatusReason
                    )
                )

                viewBinding.ivSelected.setOnClickListener {
                    adapterUtil.showStatusMessage(
                        it.context, item.photoStatus, item.photoStatusReason
                    )
                }
            }
    }

    interface InteractionListener {
        fun onItemClick(position: Int)
    }
}
