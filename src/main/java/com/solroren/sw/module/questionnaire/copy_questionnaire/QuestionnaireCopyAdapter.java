/*
 * Shows the copy-source pages as single-choice rows and tracks one picked index, which the caller
 * reads with getSelectedItemPosition and resolves with getItem. A tap moves the index and
 * refreshes only the old and new rows. The host must call saveState when saving its state and pass
 * that bundle back to the constructor, or the choice is lost on recreation.
 */
package com.solroren.sw.module.questionnaire.copy_questionnaire;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.solroren.dbProviders.mainDb.questionnaire.QuestionnaireCopyModel;

import java.util.List;

/**
 * Single-choice list of the pages to copy answers from; a repeatable page shows its step. The
 * choice survives a recreation through saveState and the saved state given to the constructor.
 */
public class QuestionnaireCopyAdapter extends RecyclerView.Adapter<QuestionnaireCopyAdapter.ViewHolder> {

    private static final String BUNDLE_SELECTED_POSITION = "QuestionnaireCopyAdapter.BUNDLE_SELECTED_POSITION";

    private final List<QuestionnaireCopyModel> mItems;
    /**
     * NO_POSITION (-1) means nothing is chosen yet; it is also the fallback when the saved bundle
     * lacks the key.
     */
    private int mSelectedPosition = RecyclerView.NO_POSITION;

    public QuestionnaireCopyAdapter(List<QuestionnaireCopyModel> items, @Nullable Bundle savedInstanceState) {
        mItems = items;
        if (savedInstanceState != null) {
            mSelectedPosition = savedInstanceState.getInt(BUNDLE_SELECTED_POSITION, RecyclerView.NO_POSITION);
        }
    }

    public void saveState(Bundle outState) {
        outState.putInt(BUNDLE_SELECTED_POSITION, mSelectedPosition);
    }

    /**
     * Stays NO_POSITION until a row is tapped; check for it before calling getItem, where -1 would
     * throw.
     */
    public int getSelectedItemPosition() {
        return mSelectedPosition;
    }

    public QuestionnaireCopyModel getItem(int position) {
        return mItems.get(position);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_single_choice, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        QuestionnaireCopyModel item = mItems.get(position);
        // For example, a repeatable page named Shelf at step 2 reads "Shelf (2)".
        holder.mText.setText(item.isRepeatable() ? item.name + " (" + item.stepNumber + ")" : item.name);
        holder.mText.setChecked(position == mSelectedPosition);
        holder.itemView.setOnClickListener(v -> {
            int previous = mSelectedPosition;
            // Reads the holder's current position rather than the bound one, since the row may
            // have moved after binding.
            mSelectedPosition = holder.getAdapterPosition();
            // Clears the old check mark; the first tap has none to clear.
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(mSelectedPosition);
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView mText;

        ViewHolder(View itemView) {
            super(itemView);
            mText = itemView.findViewById(android.R.id.text1);
        }
    }
}
