/*
 * Shows a matrix of photo children as vertical rows, each row holding its own horizontally paging
 * RecyclerView backed by a PreviewChildAdapter. Setting matrix rebinds every row. Each bind builds
 * a fresh child adapter and scrolls it to the adapter-wide scrollPosition, so all rows share one
 * column. When a row's horizontal scroll settles, it writes the new column into scrollPosition,
 * reports (row, column) to the listener and refreshes the other rows, which rebind at that column.
 * Child adapters are tracked weakly so notifyDataSetChangedWithChildren can refresh them as well.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.preview

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import androidx.recyclerview.widget.RecyclerView
import com.solroren.sw.module.content.databinding.AdapterPreviewParentBinding
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit
import java.util.WeakHashMap

class PreviewMatrixAdapter(
    var scrollPosition: Int,
    val listener: PreviewChildAdapter.InteractionListener
) : RecyclerView.Adapter<PreviewMatrixAdapter.ViewHolder>() {

    /**
     * Replacing the whole list triggers a full rebind, since no per-item diff is computed.
     */
    var matrix: List<List<PhotoMatrix.Child>> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }
    /**
     * Weak keys let child adapters of recycled or dropped rows be collected without explicit
     * removal, while live ones stay reachable for notifyDataSetChangedWithChildren.
     */
    private val childAdapters = WeakHashMap<PreviewChildAdapter, Unit>()

    /**
     * In review or deactivated mode the last matrix row is excluded before the limit is applied,
     * e.g. a 4-row matrix passes 3 to sizeOrPref.
     */
    override fun getItemCount() = VerticalPhotoLimit.sizeOrPref(if (!listener.isReview() && !listener.isDeactivated()) matrix.size else matrix.size - 1)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = AdapterPreviewParentBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The lambda reads the matrix field when called, so the child adapter sees the list
        // current at that moment; only the row index is fixed at bind time.
        holder.bind(parent = { matrix[position] })
    }

    inner class ViewHolder(private val viewBinding: AdapterPreviewParentBinding) : RecyclerView.ViewHolder(viewBinding.root) {

        private var scrollListener: RecyclerView.OnScrollListener? = null

        init {
            // The layout manager and snap helper are set once per holder, not per bind, so the
            // snap helper is attached only once.
            viewBinding.rvChild.layoutManager =
                LinearLayoutManager(viewBinding.root.context, LinearLayoutManager.HORIZONTAL, false)
            PagerSnapHelper().attachToRecyclerView(viewBinding.rvChild)
        }

        fun bind(parent: () -> List<PhotoMatrix.Child>) {
            viewBinding.rvChild.apply {
                val adapterF = PreviewChildAdapter(adapterPosition, parent, listener)
                childAdapters.put(adapterF, Unit)

                adapter = adapterF
                // A rebound row drops the listener of its previous bind, so each settle is handled
                // once.
                scrollListener?.let { removeOnScrollListener(it) }
                scrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        // Only a settled scroll updates state. For example, if row 2 settles on
                        // column 3, scrollPosition becomes 3, the listener gets (2, 3), and rows
                        // 0–1 and those after 2 are refreshed and rebound at column 3.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val layoutManager = (recyclerView.layoutManager as LinearLayoutManager)
                            val mLastFirstVisiblePosition = layoutManager.findFirstVisibleItemPosition()
                            scrollPosition = mLastFirstVisiblePosition
                            listener.onItemChanged(Pair(adapterPosition, scrollPosition))

                            // Posting delays the other rows' updates until this scroll callback
                            // has returned.
                            recyclerView.post {
                                notifyItemRangeChanged(0, adapterPosition)
                                notifyItemRangeChanged(adapterPosition + 1, itemCount)
                            }
                        }
                    }
                }.also { addOnScrollListener(it) }
            }
            // Every bind, whether first or caused by another row settling, moves this row to the
            // shared column.
            viewBinding.rvChild.scrollToPosition(scrollPosition)
        }
    }

    /**
     * Refreshes both the outer rows and each child adapter still held, for changes that don't
     * replace the matrix list.
     */
    fun notifyDataSetChangedWithChildren() {
        super.notifyDataSetChanged()
        childAdapters.keys.forEach { it.notifyDataSetChanged() }
    }
}
