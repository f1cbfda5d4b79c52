/*
 * Supplies the cells of a content-file grid: each cell shows a file name that stays bold until the
 * item is viewed, its download date, and a thumbnail picked from the item's state. newView
 * inflates a cell and stores its subviews in a FileViewHolder tag. bindView reads that tag back
 * and fills it through bindFileView, which uses Glide only for ready items whose local path is a
 * non-empty image or video path. A tap on a cell's container is reported to the
 * setAdapterItemClick listener as the item's list position.
 */
package com.solroren.sw.general.presentations.content.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.solroren.dbProviders.mainDb.supervisor.presentation.AllContentModel
import com.solroren.sw.SWE.R
import com.solroren.sw.SWE.SalesWorksApplication
import com.solroren.sw.corelib.general.adapters.EntityListAdapter
import com.solroren.sw.module.content.ContentUtils
import com.solroren.sw.module.content.widget.StretchImageView

class ContentPresentationsGridAdapter(private val mContext: Context, private val list : List<AllContentModel>) : EntityListAdapter<AllContentModel>(mContext, list) {

    /**
     * The placeholder shows while Glide loads, and the error drawable replaces it if loading the
     * file fails.
     */
    private val mRequestOptions = RequestOptions().error(R.drawable._ic_preview_file).placeholder(R.drawable._ic_preview_broken)

    /**
     * A no-op default, so taps made before setAdapterItemClick is called do nothing.
     */
    private var itemClick: OnClickListener = object : OnClickListener {
        override fun onClickListener(childPosition: Int) {
        }
    }

    fun setAdapterItemClick(function: (childPosition: Int) -> Unit) {
        itemClick = object : OnClickListener {
            override fun onClickListener(childPosition: Int) {
                function(childPosition)
            }
        }
    }

    override fun newView(parent: ViewGroup?, position: Int): View {
        val holder = FileViewHolder()
        // Passing the parent gives correct layout params, and false leaves attaching the view to
        // the grid.
        val view = LayoutInflater.from(mContext).inflate(R.layout.item_presentation_content_grid_item_child, parent, false)
        holder.run {
            rlContainer = view.findViewById(R.id.rlContainer)
            mContentFileName = view.findViewById(R.id.content_file_item_name)
            tvTimeData = view.findViewById(R.id.tvTimeData)
            mIcon = view.findViewById(R.id.content_file_item_icon)
        }
        view.tag = holder
        return view
    }

    override fun getItemId(position: Int): Long {
        return -1
    }

    override fun bindView(view: View?, position: Int) {
        // The view must carry the FileViewHolder set in newView; a null view or any other tag
        // makes this cast throw.
        val holder = view?.tag as FileViewHolder
        bindFileView(holder, position)
    }

    private fun isSupportedExtensions(localPath: String): Boolean {
        return ContentUtils.isImageFile(localPath) || ContentUtils.isVideoFile(localPath)
    }

    private fun bindFileView(_holder: FileViewHolder, position: Int) {
        val localFileModel = list[position]
        // TextUtils.isEmpty treats a null path and an empty path alike, as no local copy.
        val isLocalContentFileExist = !TextUtils.isEmpty(localFileModel.localPath)
        _holder.mContentFileName?.text = localFileModel.contentFileName
        _holder.mContentFileName?.setTypeface(null, if (!localFileModel.isViewed) Typeface.BOLD else Typeface.NORMAL)
        // The listener is reset on each bind, so a recycled cell reports its current position and
        // not an earlier one.
        _holder.rlContainer?.setOnClickListener {
            itemClick.onClickListener(position)
        }
        _holder.tvTimeData?.text = localFileModel.downloadDate

        // Cancels any Glide request still aimed at this recycled icon, so a slower load for the
        // previous item cannot overwrite this cell.
        _holder.mIcon?.let { Glide.with(SalesWorksApplication.getContext()).clear(it) }
        _holder.mIcon?.setImageResource(R.drawable._ic_preview_broken)
        _holder.mIcon?.setVideoType(isLocalContentFileExist && ContentUtils.isVideoFile(localFileModel.localPath))

        // There are three outcomes: an item that is not ready gets the file icon; a ready item
        // with a local image or video gets a Glide thumbnail with stretching allowed; any other
        // ready item gets the broken-preview icon.
        if (localFileModel.readyToUse) {
            if (isLocalContentFileExist && isSupportedExtensions(localFileModel.localPath) && isLocalContentFileExist) {
                _holder.mIcon?.setAllowStretch(true)
                loadImage(localFileModel, _holder.mIcon)
            } else {
                _holder.mIcon?.setAllowStretch(false)
                _holder.mIcon?.setImageResource(R.drawable._ic_preview_broken)
            }
        } else {
            _holder.mIcon?.setAllowStretch(false)
            _holder.mIcon?.setImageResource(R.drawable._ic_preview_file)
        }
    }

    /* loads the local file of the item into the icon */
    private fun loadImage(localFileModel: AllContentModel, icon: ImageView?) {
        if (icon != null) {
            Glide.with(SalesWorksApplication.getContext())
                    .load("file://" + localFileModel.localPath)
                    .apply(mRequestOptions)
                    .into(icon)
        }
    }

    /**
     * Each field stays null if the inflated layout lacks its id, which is why bindFileView uses
     * only safe calls on them.
     */
    private class FileViewHolder {
        var rlContainer: View? = null
        var mContentFileName: TextView? = null
        var tvTimeData: TextView? = null
        var mIcon: StretchImageView? = null
    }

    interface OnClickListener {
        fun onClickListener(childPosition: Int)
    }
}
