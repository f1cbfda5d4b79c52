/*
 * Runs the photo gallery screen: a vertical RecyclerView of photo cells, selection and deletion of
 * cells, opening previews, and sending the report. Shared state comes from the inherited
 * viewModel, imageStitcher and matrixState; LiveData observers push selection mode, selected count
 * and stitching status into the adapter, the action bar and the send controls. The send button is
 * enabled only when the stitcher is neither Doing nor Queued and viewModel.buttonSendEnabled
 * holds, and it is hidden in selection mode. A send tap runs checkImageStitching, then
 * showConfirmDialog, then either the image recognition dialog or sendPhotos, and ends in
 * returnToQuestionnaire. Dialogs found again by tag after recreation get new listeners bound to
 * this instance.
 */
package com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.gallery

import android.app.Activity
import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.corelib.ui.dialog.OkCancelDialog
import com.solroren.sw.corelib.ui.dialog.OkCancelDialogBuilder
import com.solroren.sw.module.content.ContentUtils
import com.solroren.sw.module.content.R
import com.solroren.sw.module.content.databinding.FragmentPhotoMatrixBinding
import com.solroren.sw.module.content.image_stitcher.StitchStatus
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.BaseMatrixFragment
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.PhotoMatrix
import com.solroren.sw.module.content.photo_puzzle_content.photo_matrix.preview.PreviewMatrixFragment
import com.solroren.sw.module.content.photo_puzzle_content.utils.notNullValue
import com.solroren.sw.module.content.photo_puzzle_content.utils.openFragment
import com.solroren.sw.module.content.photo_puzzle_content.utils.VerticalPhotoLimit
import com.solroren.sw.module.content.photo_report.ImageRecognitionDialogFragment
import com.solroren.sw.module.content.photo_report.OnSendListener

class PhotoMatrixFragment : BaseMatrixFragment(), ChildAdapter.InteractionListener {

    companion object {
        /**
         * Used both to show the unfinished stitching warning and to find that dialog again in
         * onCreate, so the two must stay equal.
         */
        private const val imagesDontStitchedDialogTag = "ImagesDontStitchedDialogFragment"
    }

    private lateinit var photoMatrixAdapter: PhotoMatrixAdapter

    private var menu: Menu? = null
    /**
     * Null until onCreateOptionsMenu runs, so enableSelectionMode and disableSelectionMode use
     * safe calls and the menu sets its own starting visibility.
     */
    private var actionDelete: MenuItem? = null
    /**
     * Bound in onCreateView and cleared in onDestroyView, so every access goes through safe calls
     * and is skipped while no view exists.
     */
    private var viewBinding: FragmentPhotoMatrixBinding? = null

    override fun resId(): Int = R.layout.fragment_photo_matrix

    override fun showLimit() = ContentUtils.isPhotoReportLimit(
        activity,
        viewBinding?.tvSendPhotos,
        viewBinding?.contentView
    )

    /**
     * The position argument is not used; the action applies to every selected cell. Stitcher
     * entries are removed at each selected x and y while selectedPositions still lists them,
     * before deleteSelectedRange removes the files through the content resolver.
     */
    override fun delete(position: Pair<Int, Int>?) {
        viewModel.modelUpdate()
        viewModel.selectedPositions.forEach {
            imageStitcher.removeImageAt(it.x, it.y)
        }
        viewModel.deleteSelectedRange(requireActivity().contentResolver)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // After recreation the warning dialog comes back from childFragmentManager, and its OK
        // button gets a listener that calls into this instance.
        val imagesDontStitchedDialog = childFragmentManager.findFragmentByTag(
            imagesDontStitchedDialogTag
        )
        if (imagesDontStitchedDialog is OkCancelDialog) {
            imagesDontStitchedDialog.setOnOkListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    showConfirmDialog()
                }
            })
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The empty preview at cell 0, 0 opens only on first creation with no files, so the user
        // starts at capture; after recreation it is not opened a second time.
        if (viewModel.contentFileModel.isNullOrEmpty() && savedInstanceState == null) {
            openEmptyPreview(0, 0)
        }
        restoreDialog()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        // The base class inflates resId(), and the binding wraps that same view, so it stays null
        // if the base returns null.
        viewBinding = view?.let { FragmentPhotoMatrixBinding.bind(it) }
        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as AppCompatActivity?)?.supportActionBar?.show()
    }

    // Re-attaches the send listener to an image recognition dialog restored after recreation
    private fun restoreDialog() {
        // Same fragment manager and tag as showIRDialog, so this finds the dialog that method
        // showed; the cast expects an ImageRecognitionDialogFragment under that tag.
        val irDialog =
            activity?.supportFragmentManager?.findFragmentByTag("TAG_DIALOG_FRAGMENT") as DialogFragment?
        irDialog?.let {
            (it as ImageRecognitionDialogFragment).setSendListener(object : OnSendListener {
                override fun onSendClick(clicked: Boolean) {
                    sendPhotos()
                }
            })
        }
    }

    override fun observeViewModel() {
        super.observeViewModel()

        // One change updates the adapter flag, hides or shows the send controls and switches the
        // action bar between its normal and selection styles.
        viewModel.selectionMode.observe(viewLifecycleOwner, object : Observer<Boolean> {
            override fun onChanged(value: Boolean) {
                photoMatrixAdapter.isSelectionMode = value
                refreshSendState(selectionModeState = value)
                if (value) {
                    enableSelectionMode()
                } else {
                    disableSelectionMode()
                }
            }
        })

        viewModel.selectedItemsCount.observe(viewLifecycleOwner, object : Observer<Int?> {
            override fun onChanged(value: Int?) {
                // Shows the selected count while it is non-null, and falls back to the content
                // name on null.
                actionBar?.title = (value?.toString() ?: viewModel.contentModel.mContentName)
            }
        })

        imageStitcher.totalStatusLD.observe(viewLifecycleOwner, object : Observer<StitchStatus> {
            override fun onChanged(value: StitchStatus) {
                // Every status change redraws all cells, because each cell reads its own status
                // through the statusOf lambda given in setupUI.
                photoMatrixAdapter.notifyDataSetChangedWithChildren()
                val (pColor, pText) = when (value) {
                    StitchStatus.Error -> R.color.image_stitching_state_error to R.string.stitching_photo_status_error
                    StitchStatus.Doing -> R.color.image_stitching_state_doing to R.string.stitching_photo_status_doing
                    StitchStatus.Queued -> R.color.image_stitching_state_queued to R.string.stitching_photo_status_queued
                    StitchStatus.Done -> R.color.image_stitching_state_done to R.string.stitching_photo_status_done
                    StitchStatus.None -> R.color.image_stitching_state_none to R.string.stitching_photo_status_none
                }

                // imageStitcherIdle is true for Doing or Queued, and its negation is passed, so
                // Queued disables sending while Error, Done or None leave the result to
                // buttonSendEnabled.
                val imageStitcherIdle = listOf(StitchStatus.Doing, StitchStatus.Queued).contains(value)
                refreshSendState(imageStitcherState = !imageStitcherIdle)
                viewBinding?.tvStitchStatus?.setText(pText)
                viewBinding?.stitchStatusIndicator?.setBackgroundResource(pColor)
            }
        })
    }

    override fun observeMatrix(matrix: List<List<PhotoMatrix.Child>>) {
        photoMatrixAdapter.matrix = matrix
        // The adapter's synced flag follows the view model's read-only mode each time a new matrix
        // arrives.
        photoMatrixAdapter.synced = viewModel.adapterReadOnlyMode
    }

    override fun onContentFileModelChanged(contentFileModel: List<ContentFileModel>) {
        photoMatrixAdapter.notifyDataSetChangedWithChildren()
    }

    override fun setupUI() {
        // The adapter supplies column then row, and statusOf receives them in the order row,
        // column.
        photoMatrixAdapter = PhotoMatrixAdapter(this as ChildAdapter.InteractionListener) { column, row ->
            imageStitcher.statusOf(row, column)
        }
        viewBinding?.rvParent?.let {
            it.layoutManager = LinearLayoutManager(it.context, RecyclerView.VERTICAL, false)
            it.adapter = photoMatrixAdapter
        }
        // Runs after the adapter is set, so refreshSendState reads the current stitcher and
        // selection state with its defaults.
        initSendPhotos()
    }

    private fun initSendPhotos() {
        refreshSendState()
        viewBinding?.tvSendPhotos?.setText(viewModel.reportHelper.getButtonSendExitText())
        viewBinding?.tvSendPhotos?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                checkImageStitching()
            }
        })
    }

    private fun checkImageStitching() {
        // The warning appears only when the report is not in review, the content is not
        // deactivated and the total status is Error, Doing or Queued. For example, Error shows the
        // dialog and OK goes on to showConfirmDialog. Review or deactivated content leaves without
        // sending anything.
        val needsToShowDialog =
            !viewModel.review &&
                    !viewModel.contentModel.mDeactivated &&
                    !listOf(StitchStatus.None, StitchStatus.Done).contains(imageStitcher.totalStatus)
        if (needsToShowDialog) {
            OkCancelDialogBuilder.builder(
                R.string.stitching_photo_status_confirm_dialog_message,
                R.string.content_button_send_exit_photo_report,
                R.string.button_cancel
            )
                .setAutoDismiss(true)
                .setOkButtonListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showConfirmDialog()
                    }
                })
                .build()
                .show(childFragmentManager, imagesDontStitchedDialogTag)
        } else if (viewModel.review || viewModel.contentModel.mDeactivated) {
            returnToQuestionnaire()
        } else {
            showConfirmDialog()
        }
    }

    private fun showConfirmDialog() {
        // reportHelper decides whether the image recognition dialog comes before the send.
        if (viewModel.reportHelper.toShowConfirmDialog()) {
            showIRDialog()
        } else {
            sendPhotos()
        }
    }

    /**
     * Defaults are evaluated on each call from the current state; observers override one argument
     * with the value they were just given.
     */
    private fun refreshSendState(
        imageStitcherState: Boolean = !listOf(StitchStatus.Doing, StitchStatus.Queued).contains(imageStitcher.totalStatus),
        buttonSendState: Boolean = viewModel.buttonSendEnabled,
        selectionModeState: Boolean = viewModel.selectionMode.notNullValue
    ) {
        // Enabled needs both conditions, while visibility depends only on selection mode. With
        // status Done, buttonSendEnabled true and no selection, the button is enabled and visible;
        // in selection mode all three views are gone whatever the other values.
        val buttonSendEnabled = imageStitcherState && buttonSendState
        val buttonSendVisibility = if (selectionModeState) View.GONE else View.VISIBLE
        viewBinding?.tvSendPhotos?.isEnabled = buttonSendEnabled
        viewBinding?.stitchStatusIndicator?.isEnabled = buttonSendEnabled
        viewBinding?.tvStitchStatus?.isEnabled = buttonSendEnabled

        viewBinding?.tvSendPhotos?.visibility = buttonSendVisibility
        viewBinding?.stitchStatusIndicator?.visibility = buttonSendVisibility
        viewBinding?.tvStitchStatus?.visibility = buttonSendVisibility
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // In selection mode the home button leaves selection instead of leaving the
                // screen.
                if (viewModel.selectionMode.notNullValue) {
                    viewModel.disableSelectionMode()
                } else {
                    activity?.onBackPressed()
                }
                true
            }
            R.id.action_delete -> {
                // Passes a null position; delete acts on the current selection regardless.
                showDeleteDialog(null)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun disableSelectionMode() {
        // The brand colour and back arrow mark normal mode, in contrast to the black bar and undo
        // icon used while selecting.
        actionBar?.setBackgroundDrawable(context?.let {
            ColorDrawable(
                ContextCompat.getColor(it, R.color._color_brand)
            )
        })
        actionDelete?.isVisible = false
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_arrow_back)
        actionBar?.setDisplayHomeAsUpEnabled(true)
    }

    private fun enableSelectionMode() {
        actionDelete?.isVisible = true
        actionBar?.setDisplayHomeAsUpEnabled(true)
        actionBar?.setHomeAsUpIndicator(R.drawable.ic_undo)
        actionBar?.setBackgroundDrawable(
            context?.let {
                ColorDrawable(
                    ContextCompat.getColor(
                        it,
                        android.R.color.black
                    )
                )
            })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        this.menu = menu
        inflater.inflate(R.menu.preview_menu, menu)
        actionDelete = menu.findItem(R.id.action_delete);
        // Follows the current selection mode, because the menu may be created after the selection
        // observer has already fired.
        actionDelete?.isVisible = viewModel.selectionMode.notNullValue
        super.onCreateOptionsMenu(menu, inflater)
    }

    private fun showIRDialog() {
        val fragmentManager = activity?.supportFragmentManager
        // Reuses a dialog already shown under the tag, otherwise creates one; in both cases the
        // send listener is set again before show.
        val irDialog =
            fragmentManager?.findFragmentByTag("TAG_DIALOG_FRAGMENT") as DialogFragment?
                ?: ImageRecognitionDialogFragment.getInstance()
        (irDialog as ImageRecognitionDialogFragment).setSendListener(object : OnSendListener {
            override fun onSendClick(clicked: Boolean) {
                sendPhotos()
            }
        })
        // Without an activity there is no fragment manager, and the dialog is not shown.
        if (fragmentManager != null) {
            irDialog.show(fragmentManager, "TAG_DIALOG_FRAGMENT")
        }
    }

    private fun sendPhotos() {
        // The content id is wrapped in single quotes before it is handed to the report helper.
        viewModel.reportHelper.sendSingleSessionReport("'" + viewModel.contentModel.mContentId + "'")
        returnToQuestionnaire()
    }

    override fun onItemLongClick(x: Int, y: Int) {
        // A long press enters selection mode only while the stitcher is neither Doing nor Queued.
        val imageStitcherIdle = listOf(StitchStatus.Doing, StitchStatus.Queued).contains(imageStitcher.totalStatus)
        if (!imageStitcherIdle) {
            viewModel.enableSelectionMode(x, y)
        }
    }

    override fun onItemClick(x: Int, y: Int, isSelectedMode: Boolean) {
        if (isSelectedMode) {
            viewModel.updateSelection(x, y)
            // Deselecting the last cell ends selection mode, so an empty selection never stays
            // open.
            if (viewModel.selectedPositions.size == 0) {
                viewModel.disableSelectionMode()
            }
        } else {
            clickActions(x, y)
        }
    }

    override fun isDeactivated(): Boolean {
        return viewModel.contentModel.mDeactivated
    }

    private fun clickActions(x: Int, y: Int) {
        viewModel.getItemAt(x, y)?.let { item ->
            when {
                // ADDED cells with content open the preview; ADDED cells without content fall
                // through to the toast, as do any other types.
                item.type == PhotoMatrix.Child.Type.ADDED && item.content != null -> openAddedPreview(
                    x,
                    y
                )
                // An EMPTY cell opens capture only if VerticalPhotoLimit.check accepts its x;
                // otherwise the tap does nothing.
                item.type == PhotoMatrix.Child.Type.EMPTY -> if (VerticalPhotoLimit.check(x)) {
                    openEmptyPreview(x, y)
                }
                else -> Toast.makeText(
                    context,
                    resources.getText(R.string.msg_content_not_available),
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    private fun openAddedPreview(x: Int, y: Int) {
        // The tapped position is stored in the shared view model before the preview fragment is
        // placed into flMatrix.
        viewModel.currentItem = Pair(x, y)
        requireActivity().openFragment(
            R.id.flMatrix,
            PreviewMatrixFragment::class,
            null,
            null,
            true
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Request code 1 is the photo capture result. OK with null data is ignored.
            1 -> {
                when (resultCode) {
                    Activity.RESULT_OK -> {
                        if (data != null) {
                            insertPhoto(data)
                            refreshSendState()
                        }
                    }
                    Activity.RESULT_CANCELED -> {
                        // The cancel code is recorded in matrixState; if the matrix is still
                        // empty, for example when the first capture is cancelled, the screen
                        // closes back to the questionnaire.
                        matrixState.setActivityResultCode(Activity.RESULT_CANCELED)
                        if (viewModel.matrixAsList.size == 0) {
                            returnToQuestionnaire()
                        }
                    }
                }
            }
        }
    }

    private fun returnToQuestionnaire() {
        // The flag is set before the back press, so it is in place when the screen is left.
        matrixState.setShowQuestionary(true)
        activity?.onBackPressed()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the binding after the view is destroyed drops the references to views that no
        // longer exist.
        viewBinding = null
    }

}
