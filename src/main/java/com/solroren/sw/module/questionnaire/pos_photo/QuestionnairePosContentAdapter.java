/*
 * Binds a single POS image, given as raw bytes, into a one-cell RecyclerView and reports taps on
 * it to the owning fragment. The bytes and the listener are fixed at construction. The adapter
 * always reports exactly one item. When the bytes are null that cell stays empty and is not
 * clickable.
 */
package com.solroren.sw.module.questionnaire.pos_photo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.solroren.sw.module.content.photo_slider.GlideApp;
import com.solroren.sw.module.questionnaire.R;

public class QuestionnairePosContentAdapter extends RecyclerView.Adapter<QuestionnairePosContentAdapter.ViewHolder> {

    private Context mContext;
    private byte[] mImageBytes;
    private OnItemClickListener mOnItemClickListener;

    QuestionnairePosContentAdapter(Context context, byte[] imageBytes, OnItemClickListener onItemClickListener) {
        mContext = context;
        mImageBytes = imageBytes;
        mOnItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mContext).inflate(R.layout.questionnaire_rv_content_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // With no image bytes nothing is loaded and no click listener is set, so a missing image
        // cannot open the viewer.
        if (mImageBytes != null) {
            GlideApp.with(mContext)
                    .load(mImageBytes)
                    .into(holder.mProductContent);
            // The listener is called without a null check, so a caller that passes image bytes
            // must also pass a listener.
            holder.mProductContent.setOnClickListener(v -> mOnItemClickListener.onItemClicked());
        }
    }

    @Override
    public int getItemCount() {
        // Always one cell, even when the image bytes are null; the cell is then shown empty.
        return 1;
    }

    interface OnItemClickListener {
        void onItemClicked();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mProductContent;

        public ViewHolder(View itemView) {
            super(itemView);
            mProductContent = itemView.findViewById(R.id.questionnaire_pos_content);
        }
    }
}
