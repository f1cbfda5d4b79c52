/*
 * Binds a list of local file paths to RecyclerView cells. Each cell inflates one view-binding
 * item, and Glide loads the file at that position into its image view, cropped to fill it. The
 * list is held by reference, so the caller must notify the adapter after changing it.
 */
package com.solroren.sw.module.content;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.solroren.sw.module.content.databinding.HorizontalGalleryItemBinding;

import java.io.File;
import java.util.List;

/**
 * Horizontal strip of the photos just taken, one image per local path.
 */
public class HorizontalGalleryAdapter extends RecyclerView.Adapter<HorizontalGalleryAdapter.ViewHolder> {

    private final Context mContext;
    private final List<String> mPaths;

    public HorizontalGalleryAdapter(Context context, List<String> paths) {
        mContext = context;
        mPaths = paths;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(HorizontalGalleryItemBinding.inflate(LayoutInflater.from(mContext), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Glide replaces any earlier request on the same image view, so a recycled cell does not
        // keep showing the photo of its previous position.
        Glide.with(mContext)
                .load(new File(mPaths.get(position)))
                .centerCrop()
                .into(holder.mBinding.horizontalGalleryImage);
    }

    @Override
    public int getItemCount() {
        return mPaths.size();
    }

    /**
     * The holder keeps the binding, so binding a cell reaches the image view directly without a
     * view lookup.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final HorizontalGalleryItemBinding mBinding;

        ViewHolder(HorizontalGalleryItemBinding binding) {
            super(binding.getRoot());
            mBinding = binding;
        }
    }
}
