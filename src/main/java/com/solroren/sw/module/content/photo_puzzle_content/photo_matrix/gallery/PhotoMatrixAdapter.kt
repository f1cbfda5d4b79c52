/*
 * Drives the vertical list of rows and gives each row its own horizontal ChildAdapter, built from
 * the current matrix row, selection mode and synced flag. Setting any of those three properties
 * calls notifyDataSetChanged, which rebinds the visible rows and replaces each row's child adapter
 * with one holding the new values. Child adapters are tracked weakly so that
 * notifyDataSetChangedWithChildren can also refresh the ones still in use.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.solroren.sw.module.content.databinding.ParentRecyclerBinding
import com.solroren.sw.module.content.image_stitcher.StitchStatus
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit
import java.util.WeakHashMap

class PhotoMatrixAdapter(
        private val listener: ChildAdapter.InteractionListener?,
        private val stitchStatus: (childPosition: Int, parentPosition: Int) -> StitchStatus?
) : RecyclerView.Adapter<PhotoMatrixAdapter.ViewHolder>() {

    /**
     * Weak keys let a replaced child adapter be collected once nothing else references it; the
     * Unit value makes this map act as a weak set.
     */
    private val childAdapters = WeakHashMap<ChildAdapter, Unit>()

    var matrix = emptyList<List<PhotoMatrix.Child>>()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var isSelectionMode: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    var synced: Boolean = false
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoMatrixAdapter.ViewHolder {
        val binding = ParentRecyclerBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * The row count comes from the matrix size passed through VerticalPhotoLimit.sizeOrPref, not
     * from the size directly.
     */
    override fun getItemCount() = VerticalPhotoLimit.sizeOrPref(matrix.size)

    /**
     * The row is passed as a lambda, so matrix[position] is read from the current matrix each time
     * the child adapter asks for its list.
     */
    override fun onBindViewHolder(holder: PhotoMatrixAdapter.ViewHolder, position: Int) = holder.bind { matrix[position] }

    fun notifyDataSetChangedWithChildren() {
        super.notifyDataSetChanged()
        // Also notifies each child adapter still held in the weak map.
        childAdapters.keys.forEach { it.notifyDataSetChanged() }
    }

    inner class ViewHolder(private val viewBinding: ParentRecyclerBinding)
        : RecyclerView.ViewHolder(viewBinding.root) {

        init {
            viewBinding.rvChild.layoutManager = LinearLayoutManager(viewBinding.rvChild.context, LinearLayoutManager.HORIZONTAL, false)
        }

        fun bind(parent: () -> List<PhotoMatrix.Child>) {
            viewBinding.rvChild.apply {
                // A new ChildAdapter is built on every bind; the stitch lambda reads
                // adapterPosition only when called and passes the child position first, then the
                // row.
                adapter = ChildAdapter(listener, adapterPosition, { stitchStatus.invoke(it, adapterPosition) }, parent, isSelectionMode, synced).also {
                    childAdapters[it] = Unit
                }
            }
        }
    }

}
