/*
 * Binds content items into a list with two row layouts: items whose itemType is 0 get a name and
 * status icon, and any other itemType gets a group header showing only the name. The view type
 * comes straight from itemType, and newView stores a matching holder in the view tag that bindView
 * reads back.
 */
package com.solroren.sw.module.content;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.solroren.dbProviders.mainDb.content.ContentItem;
import com.solroren.sw.corelib.general.adapters.EntityListAdapter;

import java.util.List;

public class ContentAdapter extends EntityListAdapter<ContentItem> {
    protected ContentAdapter(Context context, List<ContentItem> data) {
        super(context, data);
    }

    @Override
    public int getViewTypeCount() {
        // ListView requires getItemViewType to return values below this count, so itemType must be
        // 0 or 1.
        return 2;
    }

    @Override
    protected View newView(ViewGroup parent, int position) {
        View view;
        if (getItemViewType(position) != 0) {
            // Inflated with a null root, so layout_ attributes on the layout's root element are
            // ignored.
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_content, null);
            view.setTag(new GroupViewHolder(view));
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_content, null);
            view.setTag(new ItemViewHolder(view));
        }

        return view;
    }

    @Override
    protected void bindView(View view, int position) {
        ContentItem item = getItem(position);
        if (getItemViewType(position) != 0) {
            ((GroupViewHolder) view.getTag()).mTextView.setText(item.name);
        } else {
            ItemViewHolder viewHolder = (ItemViewHolder) view.getTag();
            viewHolder.mTextView.setText(item.name);
            // Ready and viewed shows the read icon, and ready but unviewed the notification icon;
            // not ready shows the not-ready icon whether viewed or not.
            if (item.readyToUse) {
                viewHolder.mImageView.setImageResource(item.isViewed
                        ? R.drawable.ic_notification_read : R.drawable.ic_content_notification_white);
            } else {
                viewHolder.mImageView.setImageResource(R.drawable.ic_content_not_ready_white);
            }
        }
    }

    @Override
    public long getItemId(int i) {
        // Every row reports the same id, so ids cannot tell items apart.
        return -1;
    }

    @Override
    public int getItemViewType(int position) {
        final ContentItem item = getItem(position);
        return item.itemType;
    }

    @Nullable
    @Override
    public Drawable getSelectedPositionBackground() {
        return null;
    }

    private static class GroupViewHolder {
        TextView mTextView;

        GroupViewHolder(View view) {
            mTextView = view.findViewById(R.id.item_group_content_name);
        }
    }

    private static class ItemViewHolder {
        TextView mTextView;
        ImageView mImageView;

        ItemViewHolder(View view) {
            mTextView = view.findViewById(R.id.item_content_name);
            mImageView = view.findViewById(R.id.item_content_icon);
        }
    }
}
