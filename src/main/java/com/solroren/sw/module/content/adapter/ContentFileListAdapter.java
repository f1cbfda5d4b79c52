package com.solroren.sw.module.content.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bumptech.glide.Glide;
import com.solroren.dbProviders.mainDb.content.ContentFileModel;
import com.solroren.sw.module.content.ContentUtils;
import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.databinding.ContentFileAddPhotoItemBinding;
import com.solroren.sw.module.content.databinding.ContentFileItemBinding;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The files of one content group, as cells of a grid. In the redesign, a group that takes new
 * files starts with an extra "add photo" cell at position 0 (the empty row the file query puts
 * first), so positions of the files start at 1.
 */
public class ContentFileListAdapter extends BaseAdapter {

    private static final int VIEW_TYPE_FILE = 0;
    private static final int VIEW_TYPE_ADD = 1;

    private final Context mContext;
    private final List<ContentFileModel> mItems;
    private final boolean mIsMultiselect;
    private final boolean mReadOnly;
    private final boolean mContentTypesEnabled;
    private final boolean mExtraItem;
    private int mIndex;
    private ContentListExpandableAdapter mParentAdapter;
    private ContentListExpandableAdapter.OnContentFileEdit mOnAddNewContentListener;
    private OnCheckboxClicked mOnCheckboxClicked;

    public ContentFileListAdapter(Context context, List<ContentFileModel> items, boolean addability,
                                  boolean multiselect, boolean readOnly, boolean redesign, int index,
                                  boolean contentTypesEnabled) {
        mContext = context;
        mItems = new ArrayList<>(items);
        mIsMultiselect = multiselect;
        mReadOnly = readOnly;
        mContentTypesEnabled = contentTypesEnabled;
        mIndex = index;
        // The file query puts an empty "add photo" row first where photos can be added.
        mExtraItem = redesign && !mItems.isEmpty() && TextUtils.isEmpty(mItems.get(0).contentFileId);
    }

    public boolean isExtraItem() {
        return mExtraItem;
    }

    public void setParentAdapter(ContentListExpandableAdapter parentAdapter) {
        mParentAdapter = parentAdapter;
    }

    public void setOnAddNewContentListener(ContentListExpandableAdapter.OnContentFileEdit listener) {
        mOnAddNewContentListener = listener;
    }

    public void setOnCheckBoxClicked(OnCheckboxClicked onCheckboxClicked) {
        mOnCheckboxClicked = onCheckboxClicked;
    }

    /**
     * The group position the cells report to their callbacks.
     */
    public void setIndex(int index) {
        mIndex = index;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ContentFileModel getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return mExtraItem && position == 0 ? VIEW_TYPE_ADD : VIEW_TYPE_FILE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            ContentFileAddPhotoItemBinding binding = convertView == null
                    ? ContentFileAddPhotoItemBinding.inflate(LayoutInflater.from(mContext), parent, false)
                    : ContentFileAddPhotoItemBinding.bind(convertView);
            // The cell takes its own clicks, so the grid does not report it as a file.
            binding.getRoot().setOnClickListener(v -> {
                if (mOnAddNewContentListener != null) {
                    mOnAddNewContentListener.onAddNewContentFile(mIndex, 0);
                }
            });
            return binding.getRoot();
        }

        ContentFileItemBinding binding = convertView == null
                ? ContentFileItemBinding.inflate(LayoutInflater.from(mContext), parent, false)
                : ContentFileItemBinding.bind(convertView);
        ContentFileModel item = getItem(position);

        binding.contentFileItemName.setText(item.name);
        bindIcon(binding, item);
        // A file not yet downloaded is dimmed.
        binding.contentFileItemFilterview.setVisibility(item.readyToUse ? View.GONE : View.VISIBLE);

        // The group adapter reads the file id from this tag on a long click.
        binding.contentFileItemCheckbox.setTag(item.contentFileId);
        binding.contentFileItemCheckbox.setOnCheckedChangeListener(null);
        binding.contentFileItemCheckbox.setVisibility(mIsMultiselect ? View.VISIBLE : View.GONE);
        binding.contentFileItemCheckbox.setChecked(mIsMultiselect && mOnCheckboxClicked != null
                && mOnCheckboxClicked.isChecked(item.contentFileId));
        binding.contentFileItemCheckbox.setOnCheckedChangeListener((button, checked) -> {
            if (mOnCheckboxClicked != null) {
                mOnCheckboxClicked.onCheckboxClicked(item.contentFileId, checked);
            }
        });

        // Type and comment can be edited on photos of groups that take changes.
        boolean editable = mContentTypesEnabled && !mReadOnly && ContentUtils.isImageFile(item.localPath);
        binding.contentFileItemComment.setVisibility(editable ? View.VISIBLE : View.GONE);
        binding.contentFileItemComment.setFocusable(false);
        binding.contentFileItemComment.setOnClickListener(v -> {
            if (mParentAdapter != null) {
                mParentAdapter.notifyEditCommentFile(mIndex, position);
            }
        });
        return binding.getRoot();
    }

    private void bindIcon(ContentFileItemBinding binding, ContentFileModel item) {
        String path = item.localPath != null ? item.localPath : "";
        if (item.readyToUse && ContentUtils.isImageFile(path) && new File(path).exists()) {
            Glide.with(mContext).load(new File(path)).centerCrop().into(binding.contentFileItemIcon);
        } else {
            Glide.with(mContext).clear(binding.contentFileItemIcon);
            binding.contentFileItemIcon.setImageResource(item.readyToUse
                    ? R.drawable.ic_content_notification_white : R.drawable.ic_content_not_ready_white);
        }
    }

    /**
     * Told about the check boxes of the files in multiselect mode.
     */
    public interface OnCheckboxClicked {
        void onCheckboxClicked(String contentFileId, boolean check);

        boolean isChecked(String contentFileId);
    }
}
