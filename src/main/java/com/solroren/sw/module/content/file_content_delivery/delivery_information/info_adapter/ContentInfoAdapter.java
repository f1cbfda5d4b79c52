/*
 * Renders each content file row with its name, a state line, a state icon and, for the file
 * currently loading, a progress label. Rows are built once in newView, with their child views
 * cached in a ViewHolder tag, and are filled in bindView from the item's state.
 * updateLoadingProgress stores the progress and file id and redraws the whole list. bindView then
 * compares each row's id with the stored one.
 */
package com.solroren.sw.module.content.file_content_delivery.delivery_information.info_adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.dbProviders.mainDb.content.InfoModel;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.manager.db.DbContentManager;

import java.util.List;

public class ContentInfoAdapter extends EntityListAdapter<InfoModel> {


    private int mTransferDirection;
    /**
     * Last progress value; while it is 0 the matching row's progress label is visible but empty.
     */
    private int mLoadingProgress;
    /**
     * Id of the file whose row shows progress; while it is null no row matches, so every progress
     * label is hidden.
     */
    private String mLoadingFileId;

    public ContentInfoAdapter(Context context, List<InfoModel> data, int transferDirection) {
        super(context, data);
        this.mTransferDirection = transferDirection;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_content_info, null);
        ViewHolder viewHolder = new ViewHolder();
        viewHolder.mName = view.findViewById(R.id.item_content_info_name);
        viewHolder.mTvStateDate = view.findViewById(R.id.item_tv_content_info_state_date);
        viewHolder.mTvProgress = view.findViewById(R.id.item_tv_content_info_progress);
        viewHolder.mIvState = view.findViewById(R.id.item_iv_content_info_state);
        // bindView casts this tag back to a ViewHolder, so every row view must come from this
        // method.
        view.setTag(viewHolder);
        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        InfoModel item = getItem(position);
        holder.mName.setText(item.mName);
        // equals is called on the item's id, so the check still works when mLoadingFileId is null,
        // and only the matching row shows the label. For example, after updateLoadingProgress(42,
        // "f1") only the row whose mContentFileId is "f1" shows the progress text formatted with
        // 42.
        holder.mTvProgress.setVisibility(item.mContentFileId.equals(mLoadingFileId) ? View.VISIBLE : View.GONE);
        String progressText = mLoadingProgress != 0 ? mContext.getString(R.string.file_content_delivery_page_loading_progress, mLoadingProgress) : "";
        holder.mTvProgress.setText(progressText);
        // Unknown, need-to-upload and failed-upload states share one grey "waiting" look with the
        // queue icon. Finished downloads and uploads show their download date with the done icon.
        // Active transfers show the loader icon.
        switch (item.mState) {
            case DbContentManager.STATE_UNKNOWN:
            case DbContentManager.STATE_NEED_TO_UPLOAD:
            case DbContentManager.STATE_UPLOADING_FAIL:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, R.color._color_grey_selected));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, R.color._color_grey_selected));
                holder.mTvStateDate.setText(R.string.file_content_delivery_page_waiting);
                holder.mIvState.setImageResource(R.drawable.ic_queue);
                break;
            case DbContentManager.STATE_NEED_TO_DOWNLOAD:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, R.color._color_black_950));
                holder.mTvStateDate.setText(R.string.file_content_delivery_page_waiting);
                holder.mIvState.setImageResource(R.drawable.ic_queue);
                break;
            case DbContentManager.STATE_NEED_DOWNLOADING:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, R.color._color_grey_selected));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, R.color._color_grey_selected));
                holder.mTvStateDate.setText(R.string.file_content_delivery_page_downloading);
                holder.mIvState.setImageResource(R.drawable.ic_loader);
                break;
            case DbContentManager.STATE_DOWNLOADED:
            case DbContentManager.STATE_UPLOADED:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, R.color._color_black_950));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, R.color._color_grey_selected));
                holder.mTvStateDate.setText(item.mDownloadDate);
                holder.mIvState.setImageResource(R.drawable.ic_done);
                break;
            case DbContentManager.STATE_DOWNLOADING_FAIL:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, R.color._color_black_950));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, R.color._color_grey_selected));
                String str = String.format(mContext.getString(R.string.notification_content_not_available), "");
                holder.mTvStateDate.setText(str);
                holder.mIvState.setImageResource(R.drawable.ic_no_access_to_file);
                break;
            case DbContentManager.STATE_UPLOADING:
                holder.mName.setTextColor(ContextCompat.getColor(mContext, R.color._color_grey_selected));
                holder.mTvStateDate.setTextColor(ContextCompat.getColor(mContext, R.color._color_grey_selected));
                holder.mTvStateDate.setText(R.string.file_content_delivery_page_uploading);
                holder.mIvState.setImageResource(R.drawable.ic_loader);
                break;
        }
    }

    /**
     * notifyDataSetChanged rebinds every visible row, which is how the label moves from the
     * previous file's row to the new one.
     */
    public void updateLoadingProgress(int loadingProgress, String mLoadingFileId) {
        this.mLoadingProgress = loadingProgress;
        this.mLoadingFileId = mLoadingFileId;
        this.notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches the four child views so that bindView avoids repeated findViewById lookups.
     */
    private static class ViewHolder {
        TextView mName;
        TextView mTvStateDate;
        TextView mTvProgress;
        ImageView mIvState;
    }
}
