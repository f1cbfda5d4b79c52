/*
 * Hosts the photo matrix preview as a vertically snapping list of rows, driven by
 * PreviewMatrixAdapter. setupUI builds the adapter, bridging its listener calls to the view model
 * (review and deactivated flags, the current (row, column) pair) and to base-class helpers for
 * adding and deleting photos. The pair in viewModel.currentItem restores both the vertical row and
 * the shared column when the view is rebuilt. observeMatrix and onContentFileModelChanged use the
 * lateinit adapter, so they depend on setupUI having run first.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.preview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.PagerSnapHelper
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.module.content.ContentUtils
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.databinding.FragmentPreviewMatrixBinding
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.BaseMatrixFragment
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit

class PreviewMatrixFragment : BaseMatrixFragment() {

    /**
     * Null whenever no view exists, so every use goes through ?. calls.
     */
    private var viewBinding: FragmentPreviewMatrixBinding? = null

    private lateinit var previewAdapter: PreviewMatrixAdapter

    override fun resId(): Int = R.layout.fragment_preview_matrix

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The instance is kept across configuration changes, while its view binding is still
        // cleared in onDestroyView.
        retainInstance = true
    }

    override fun observeMatrix(matrix: List<List<PhotoMatrix.Child>>) {
        previewAdapter.matrix = matrix
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return super.onCreateView(inflater, container, savedInstanceState).also {
            // Binds to the view the base class inflates from resId; a null view leaves the binding
            // null.
            viewBinding = it?.let { FragmentPreviewMatrixBinding.bind(it) }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.hide()
    }

    override fun setupUI() {
        // The starting column comes from the second element of currentItem; the row is restored
        // below from the first.
        previewAdapter = PreviewMatrixAdapter(viewModel.currentItem.second,
            object : PreviewChildAdapter.InteractionListener {

                override fun isReview() = viewModel.review

                override fun isDeactivated(): Boolean {
                    return viewModel.contentModel.mDeactivated
                }

                override fun onItemChanged(position: Pair<Int, Int>) {
                    // Saving the pair here is what later lets a rebuilt view reopen at the same
                    // row and column.
                    viewModel.currentItem = position
                }

                override fun onBackPressed() {
                    parentFragmentManager.popBackStack()
                }

                override fun addPhoto(position: Pair<Int, Int>) {
                    // Only the row is checked against the limit; when the check fails the tap does
                    // nothing.
                    if (VerticalPhotoLimit.check(position.first)) {
                        openEmptyPreview(position.first, position.second)
                    }
                }

                override fun deletePhoto(position: Pair<Int, Int>) {
                    showDeleteDialog(position)
                }
            })
        viewBinding?.rvPreview?.apply {
            layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
            adapter = previewAdapter
        }
        // Scrolling to the saved row happens after the adapter is attached, so the position can be
        // applied.
        viewBinding?.rvPreview?.scrollToPosition(viewModel.currentItem.first)
        PagerSnapHelper().attachToRecyclerView(viewBinding?.rvPreview)
    }

    override fun delete(position: Pair<Int, Int>?) {
        // A null position does nothing. Otherwise the model is updated, the image is removed from
        // the stitcher at (row, column), and then the view model is told about the deletion along
        // with the content resolver.
        position?.let {
            viewModel.modelUpdate()
            imageStitcher.removeImageAt(it.first, it.second)
            viewModel.onItemDeleted(requireActivity().contentResolver, it.first, it.second)
        }
    }

    override fun showLimit(): Boolean = ContentUtils.isPhotoReportLimit(activity, null, viewBinding?.parentView)

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results with any other request code, a cancelled result, or missing data are ignored.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && data != null) {
            insertPhoto(data)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding stops this retained fragment from holding the destroyed view.
        viewBinding = null
    }

    override fun onContentFileModelChanged(contentFileModel: List<ContentFileModel>) {
        // The matrix list is unchanged, so only a refresh of the outer rows and their child
        // adapters is needed.
        previewAdapter.notifyDataSetChangedWithChildren()
    }
}
