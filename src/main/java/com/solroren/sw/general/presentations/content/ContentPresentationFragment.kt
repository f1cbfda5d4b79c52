/*
 * Shows a presentation's content as an expandable list of groups with child files, taking the
 * presentation id and name from the hosting activity's intent. Each time the view is created, it
 * builds an adapter from the view model's grouped list and expands all groups; resume and sort
 * changes reload the list into that same adapter. Clicking a child re-reads that group's files and
 * checks that the file is ready and present on disk. It then opens the file either in a
 * full-screen image slider or through an ACTION_VIEW intent, and records it as viewed.
 */
package com.solroren.sw.general.presentations.content

import android.content.ActivityNotFoundException
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.widget.ExpandableListView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.fragment.app.viewModels
import com.solroren.dbProviders.mainDb.content.ContentFileModel
import com.solroren.sw.SWE.R
import com.solroren.sw.corelib.content.FileProviderUtils
import com.solroren.sw.corelib.logging.Activity
import com.solroren.sw.corelib.logging.Event
import com.solroren.sw.corelib.logging.Logger
import com.solroren.sw.corelib.ui.toolbar.ToolbarFragment
import com.solroren.sw.corelib.ui.toolbar.sort.SortHelper.SortModel
import com.solroren.sw.general.presentations.content.adapter.ContentPresentationsAdapter
import com.solroren.sw.general.presentations.db.DbContentPresentation
import com.solroren.sw.module.content.ContentUtils
import com.solroren.sw.module.content.photo_slider.FullScreenPhotoSliderActivity
import java.io.File
import java.net.FileNameMap
import java.net.URLConnection

class ContentPresentationFragment : ToolbarFragment(), ContentPresentationContract.View {

    companion object {
        /**
         * Request code used only when starting the image slider for a result.
         */
        const val REQUEST_CODE = 29
    }

    private var mPresentationId: String? = null
    private var mPresentationName: String? = null

    private var mContentPresentationsAdapter: ContentPresentationsAdapter? = null

    private val viewModel by viewModels<ContentPresentationViewModel>()

    override fun getFragmentNameId(): Int? {
        return fragmentNameRes()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mShowNavigationBack = true
        // The fragment instance, with its id, name and adapter fields, survives configuration
        // changes, but its view is still rebuilt each time.
        retainInstance = true
        // Both values are read from the activity intent on every create; a missing extra leaves
        // them null, and the null id is then passed to every database query.
        mPresentationId = requireActivity().intent.getStringExtra("TAG_PRESENTATION_ID")
        mPresentationName = requireActivity().intent.getStringExtra("TAG_PRESENTATION_NAME")
        Logger.log(Event.PresentationContent, Activity.Create)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString("TAG_PRESENTATION_ID", mPresentationId)
        outState.putString("TAG_PRESENTATION_NAME", mPresentationName)
    }

    override fun onStart() {
        super.onStart()
        Logger.log(Event.PresentationContent, Activity.Open)
    }

    override fun onCreateView(inflater: LayoutInflater?, container: FrameLayout?, savedInstanceState: Bundle?) {
        super.onCreateView(inflater, container, savedInstanceState)

        // Inflated without a parent because the root is added to the supplied container at the end
        // of this method.
        val fragmentRoot = inflater?.inflate(R.layout.frg_presentations_content, null)
        val expandableListView = fragmentRoot?.findViewById<ExpandableListView>(R.id.nselvContentList)

        // Creates the adapter with each view, since the fragment is retained across activities.
        mContentPresentationsAdapter = ContentPresentationsAdapter(
                requireContext(),
                viewModel.getList(mPresentationId)
        )

        mContentPresentationsAdapter?.setAdapterItemClick { groupPosition, childPosition -> onClickListener(groupPosition, childPosition) }

        expandableListView?.setEmptyView(fragmentRoot?.findViewById(R.id.empty_view))
        expandableListView?.setAdapter(mContentPresentationsAdapter?.let { it })

        // With three groups, the range is 0..2, so every group starts expanded; a null adapter
        // gives a null count and an empty range.
        for (indexGroup in viewModel.rangeExcluded(0, mContentPresentationsAdapter?.groupCount)) {
            expandableListView?.expandGroup(indexGroup)
        }

        mFragmentToolbar.setTitle(mPresentationName)
        container?.addView(fragmentRoot)
    }

    override fun onClickListener(groupPosition: Int, childPosition: Int) {
        Logger.log(Event.Content, Activity.Click)
        
        // The list is queried again instead of being read from the adapter, so childPosition
        // points into this fresh list and relies on its order matching what the adapter currently
        // shows.
        val contentItems = viewModel.getListContentFileModel(mPresentationId, groupPosition)
        val childItem = contentItems[childPosition]
        val isImage = ContentUtils.isImageFile(childItem.localPath)

        // A file that is not ready stops here with a toast. A null local path becomes an empty
        // path, which File reports as missing, so that case gets the second toast.
        if (!childItem.readyToUse) {
            Toast.makeText(activity, R.string.msg_content_not_available, Toast.LENGTH_SHORT).show()
            return
        } else {
            val filePath: String = childItem.localPath ?: ""
            val file = File(filePath)
            if (!file.exists()) {
                Toast.makeText(activity, R.string.msg_content_not_exists, Toast.LENGTH_SHORT).show()
                return
            }
        }

        var bundle: Bundle? = null
        
        try {
            bundle = requireActivity().intent.extras
        } catch (ex: NullPointerException) {
            ex.printStackTrace()
        }

        // The slider is told it shows main-table content only when the activity extras contain the
        // outlet id key; with no extras, the flag is false.
        val intent = getSpecialIntent(
                childItem,
                isImage,
                bundle?.containsKey("ContentActivity.EXTRAS_KEY_OUTLET_ID") ?: false,
                contentItems
        )

        try {
            // Images open in the slider for a result; other files open in an external viewer, and
            // the adapter redraws straight away.
            if (isImage) {
                startActivityForResult(intent, REQUEST_CODE)
            } else {
                startActivity(intent)
                mContentPresentationsAdapter?.notifyDataSetChanged()
            }

            // Reached only if the start call did not throw, so a failed launch leaves the item not
            // marked as viewed.
            DbContentPresentation.markPresentationContentAsViewed(
                    childItem.contentFileId,
                    mPresentationId
            )

            mContentPresentationsAdapter?.notifyDataSetChanged()
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(activity, getString(R.string.msg_no_program_find), Toast.LENGTH_SHORT).show()
        } catch (e: Exception) {
            Toast.makeText(activity, getString(R.string.msg_error_open_file), Toast.LENGTH_SHORT).show()
        }
    }

    override fun getSpecialIntent(childItem: ContentFileModel,
                                  isImage: Boolean,
                                  isMainTable: Boolean,
                                  list: List<ContentFileModel>
    ): Intent = if (isImage) {
        // The slider gets only files that exist, are images and are ready. For example, A (ready
        // image), B (pdf) and C (missing image) give [A], and a click on A sends page 0.
        val listImages = list
                .filter { item ->
                    val exists = File(item.localPath ?: "").exists()
                    val fileFormat = ContentUtils.isImageFile(item.localPath)
                    val readyToUse = item.readyToUse
                    (exists && fileFormat && readyToUse)
                }
                .toCollection(ArrayList())

        Intent(activity, FullScreenPhotoSliderActivity::class.java).apply {
            putExtra("FullScreenPhotoSliderActivity.BUNDLE_IS_MAIN_TABLE", isMainTable)
            putExtra("FullScreenPhotoSliderActivity.BUNDLE_CONTENT_FILE_LIST", listImages)
            putExtra("FullScreenPhotoSliderActivity.BUNDLE_POSITION_PAGE", listImages.indexOf(childItem))
        }
    } else {
        Intent(Intent.ACTION_VIEW).apply {
            val mime: FileNameMap = URLConnection.getFileNameMap()
            // A stored content type wins. When it is empty or null, the type is guessed from the
            // file name's extension through the JDK file-name map, which returns null for unknown
            // extensions.
            val type = if (TextUtils.isEmpty(childItem.contentType)) {
                mime.getContentTypeFor(childItem.localPath)
            } else {
                childItem.contentType
            }
            // The file is shared as a content URI with read permission granted to the receiving
            // app, and NEW_TASK starts that app in a separate task.
            setDataAndType(
                    FileProviderUtils.getFileProviderUri(context, childItem.localPath),
                    type
            )
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
        }
    }


    override fun updateList() {
        // Reloads from the database with the current sort and swaps the result into the existing
        // adapter; this runs on resume and after every sort change.
        mContentPresentationsAdapter?.setItems(viewModel.getList(mPresentationId))
    }

    override fun onCreateToolbarMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateToolbarMenu(menu, inflater)
        val menuSearch = menu.findItem(R.id.menu_search)
        menuSearch?.isVisible = false
        val menuFilter = menu.findItem(R.id.menu_filter)
        menuFilter?.isVisible = false
    }

    override fun getSortList(): ArrayList<SortModel> {
        return viewModel.getSortList()
    }

    override fun onSortChanged(sort: SortModel?) {
        // Stored in the view model so that later getList and getListContentFileModel calls query
        // with this sort.
        viewModel.mSortModel = sort
        updateList()
    }

    override fun onResume() {
        super.onResume()
        updateList()
    }

    private fun fragmentNameRes() = R.string.svm_event_execution_title_content

    /**
     * 1001 is the id of the ascending entry in the view model's sort list.
     */
    override fun getSelectedSortId() = 1001
}
