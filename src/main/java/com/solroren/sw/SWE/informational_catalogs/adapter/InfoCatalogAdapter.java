/*
 * Adapts a list whose element 0 is the folder currently open and whose other elements are the rows
 * shown. Row positions are shifted by one past that element, and getParent exposes it for titles
 * and back navigation. Folders and files use separate row layouts, each with a view holder kept in
 * the view's tag.
 */
package com.solroren.sw.SWE.informational_catalogs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solroren.dbProviders.mainDb.SWE.informational_catalogs.FileManagerItem;
import com.solroren.sw.SWE.R;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class InfoCatalogAdapter extends EntityListAdapter<FileManagerItem> {

    /**
     * Two types let the list recycle folder rows and file rows separately, so a reused view always
     * holds the matching holder.
     */
    private static final int VIEW_TYPE_COUNT = 2;
    private static final int VIEW_TYPE_FOLDER = 0;
    private static final int VIEW_TYPE_FILE = 1;

    // The first element of the collection is the current (parent) folder itself
    private static final int PARENT_POSITION_SHIFT = 1;

    public InfoCatalogAdapter(Context context, List<FileManagerItem> collection) {
        super(context, collection);
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPE_COUNT;
    }

    @Override
    public int getItemViewType(int position) {
        FileManagerItem item = getItem(position);

        if (item.mIsFolder == 1)
            return VIEW_TYPE_FOLDER;
        else
            return VIEW_TYPE_FILE;
    }


    @Override
    public int getCount() {
        // The parent element is not a row: 5 elements give 4 rows, while an empty list gives 0
        // rather than -1.
        int count = mCollection.size();
        return count > 0 ? count - 1 : count;
    }

    @Override
    public FileManagerItem getItem(int position) {
        // Row 0 maps to element 1, skipping the parent folder.
        return mCollection.get(position + PARENT_POSITION_SHIFT);
    }

    public FileManagerItem getParent() {
        // Null only for an empty collection; otherwise this is the folder whose contents are
        // listed.
        return mCollection.isEmpty() ? null : mCollection.get(0);
    }

    @Override
    public long getItemId(int position) {
        // Row ids carry no meaning here; every row reports -1.
        return -1;
    }

    @Override
    public void updateSelection(View view, int position) {

    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view is already of this row's type, so only new views are inflated and every
        // view is rebound.
        if (view == null) {
            view = newView(parent, position);
        }
        bindView(view, position);
        return view;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view;
        // The layout and holder class are chosen by type; bindView casts the tag back using the
        // same test.
        int viewType = getItemViewType(position);

        if (viewType == VIEW_TYPE_FOLDER) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_info_catalog_folder, parent, false);
            FolderViewHolder folderViewHolder = new FolderViewHolder();
            folderViewHolder.folderDownloadStatus = (ImageView)view.findViewById(R.id.frg_item_info_catalog_folder_download_status);
            folderViewHolder.folderName = (TextView)view.findViewById(R.id.frg_item_info_catalog_folder_name);
            folderViewHolder.folderDescription = (TextView)view.findViewById(R.id.frg_item_info_catalog_folder_description);
            view.setTag(folderViewHolder);
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_info_catalog_file, parent, false);
            FileViewHolder fileViewHolder = new FileViewHolder();
            fileViewHolder.fileDownloadStatus = (ImageView)view.findViewById(R.id.frg_item_info_catalog_file_download_status);
            fileViewHolder.fileName = (TextView)view.findViewById(R.id.frg_item_info_catalog_file_name);
            view.setTag(fileViewHolder);
        }

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        int viewType = getItemViewType(position);
        FileManagerItem item = getItem(position);

        if (viewType == VIEW_TYPE_FOLDER) {
            FolderViewHolder folderViewHolder = (FolderViewHolder)view.getTag();
            folderViewHolder.folderName.setText(item.mName);
            // An empty description is hidden with GONE, so the folder row shows only its name.
            if (!TextUtils.isEmpty(item.mDetails)) {
                folderViewHolder.folderDescription.setText(item.mDetails);
                folderViewHolder.folderDescription.setVisibility(View.VISIBLE);
            } else
                folderViewHolder.folderDescription.setVisibility(View.GONE);
        } else {
            FileViewHolder fileViewHolder = (FileViewHolder)view.getTag();
            fileViewHolder.fileName.setText(item.mName);
            // Any non-zero mReadyToUse shows the loaded icon; zero shows the not-loaded icon.
            if (item.mReadyToUse != 0)
                fileViewHolder.fileDownloadStatus.setImageResource(R.drawable._ic_file_loaded_header);
            else
                fileViewHolder.fileDownloadStatus.setImageResource(R.drawable._ic_file_non_loaded_header);
        }
    }

    /**
     * Holds the folder row views looked up once in newView, so bindView does not search the layout
     * again.
     */
    static class FolderViewHolder {
        ImageView folderDownloadStatus;
        TextView folderName;
        TextView folderDescription;
    }

    /**
     * Holds the file row's name and status icon, found once in newView.
     */
    static class FileViewHolder {
        ImageView fileDownloadStatus;
        TextView fileName;
    }
}
