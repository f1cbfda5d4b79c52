/*
 * Shared base for the fragments of the photo matrix screen, which subclasses complete through
 * abstract hooks. It takes three view models from the host activity's scope, so every fragment
 * works on the same instances as MatrixActivity. In onCreate it subscribes to the content file
 * list, in onViewCreated it builds the UI and then observes the matrix. Photos are added through
 * the camera activity with request code 1, and removed after the delete dialog is confirmed.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.camera.PhotoCameraActivity
import com.solroren.sw.module.content.image_stitcher.ImageStitcherViewModel
import com.solroren.sw.module.content.photo_puzzle_content.widgets.ui.DeletePhotoDialog

abstract class BaseMatrixFragment : Fragment() {

    protected lateinit var viewModel: PhotoMatrixViewModel
    protected lateinit var matrixState: MatrixState
    protected lateinit var imageStitcher: ImageStitcherViewModel

    protected var actionBar: ActionBar? = null
    /**
     * Kept in a field so that onDestroy can remove this same instance; a lambda passed straight to
     * observeForever could not be removed later.
     */
    private val stitcherObserver = Observer<List<ContentFileModel>> { imageStitcher.setModel(it) }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must be an AppCompatActivity, or this cast throws.
        actionBar = (activity as AppCompatActivity).supportActionBar
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so these instances outlive this fragment and are shared with
        // sibling fragments and MatrixActivity.
        matrixState = ViewModelProvider(requireActivity()).get(MatrixState::class.java)
        viewModel = ViewModelProvider(requireActivity()).get(PhotoMatrixViewModel::class.java)
        imageStitcher = ViewModelProvider(requireActivity()).get(ImageStitcherViewModel::class.java)
        // This observer has no lifecycle owner, so the stitcher gets every emission even while
        // this fragment is stopped, until onDestroy removes it.
        viewModel.contentFileModelLiveData.observeForever(stitcherObserver)
        // This second subscription follows the fragment lifecycle, so subclasses get
        // onContentFileModelChanged only while started.
        viewModel.contentFileModelLiveData.observe(this@BaseMatrixFragment, Observer {
            onContentFileModelChanged(it)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with observeForever in onCreate; without it the LiveData would keep a reference to
        // this destroyed fragment.
        viewModel.contentFileModelLiveData.removeObserver(stitcherObserver)
    }

    abstract fun resId(): Int

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val view = inflater.inflate(resId(), container, false)
        this.setHasOptionsMenu(true)
        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.setShowHideAnimationEnabled(false)
    }

    abstract fun showLimit(): Boolean
    abstract fun observeMatrix(matrix: List<List<PhotoMatrix.Child>>)
    abstract fun setupUI()


    protected fun openEmptyPreview(
        x: Int,
        y: Int
    ) {
        // When the subclass's showLimit() returns true, no camera is opened.
        if (showLimit())
            return
        // The camera gets a preview built for cell (x, y) and the save helper. Subclasses must
        // match request code 1 when handling its result.
        val intent = Intent(activity, PhotoCameraActivity::class.java).apply {
            putExtra(
                "camera_preview",
                viewModel.generatePreview(Pair(x, y))
            )
            putExtra(
                "BUNDLE_SAVE_HELPER",
                viewModel.fileSaveHelper
            )

        }
        startActivityForResult(
            intent,
            1
        )

    }

    abstract fun delete(position : Pair<Int, Int>?)

    protected fun showDeleteDialog(position : Pair<Int, Int>?) {
        // On confirmation the edit session is recorded before the subclass deletes; the content id
        // is passed once wrapped in single quotes and once bare.
        DeletePhotoDialog.newInstance(
            R.string.delete_dialog_title,
            DeletePhotoDialog.InteractionListener {
                viewModel.reportHelper.editSession("'${viewModel.contentModel.mContentId}'", viewModel.contentModel.mContentId)
                delete(position)
            }
        ).show(
            activity?.supportFragmentManager ?: return,
            DeletePhotoDialog.javaClass.simpleName
        )
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setupUI runs first so that the views a subclass binds exist before observeMatrix
        // receives data.
        setupUI()
        observeViewModel()
    }

    /**
     * Overrides should call super, or the matrix is never observed.
     */
    open fun observeViewModel() {
        viewModel.photoMatrix.observe(
            viewLifecycleOwner
        ) {
            observeMatrix(it)
            // Deactivated content is still shown, but modelUpdate is skipped.
            if (!viewModel.contentModel.mDeactivated)
                viewModel.modelUpdate()
        }

    }

    protected fun insertPhoto(data: Intent) {
        viewModel.reportHelper.editSession("'${viewModel.contentModel.mContentId}'", viewModel.contentModel.mContentId)
        // If the result has no extras or no "photo_result" entry, null is passed on.
        viewModel.onPhotoInsert(data.extras?.getParcelable("photo_result"))
        viewModel.updateContentFileModel()
    }

    /**
     * Hook with an empty default; subclasses override it to react to the file list.
     */
    open fun onContentFileModelChanged(contentFileModel : List<ContentFileModel>) {
        // Do nothing
    }
}
