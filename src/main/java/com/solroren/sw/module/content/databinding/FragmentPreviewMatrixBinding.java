/*
 * Binds the preview matrix fragment layout: a ConstraintLayout root, exposed again as parentView,
 * and a RecyclerView. inflate builds the tree from R.layout.fragment_preview_matrix and passes it
 * to bind. bind casts the root, looks up rvPreview, and returns the binding or throws with that
 * id's name.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class FragmentPreviewMatrixBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * The same object getRoot returns, filled from the root rather than from an id lookup.
     */
    @NonNull
    public final ConstraintLayout parentView;

    @NonNull
    public final RecyclerView rvPreview;

    private FragmentPreviewMatrixBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout parentView, @NonNull RecyclerView rvPreview) {
        this.rootView = rootView;
        this.parentView = parentView;
        this.rvPreview = rvPreview;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPreviewMatrixBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPreviewMatrixBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_preview_matrix, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPreviewMatrixBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with its id kept for the error message.
        int id;
        missingId: {
            // Cast from the root rather than looked up, so only rvPreview can cause the missing-id
            // exception. A non-ConstraintLayout root fails here with ClassCastException.
            ConstraintLayout parentView2 = (ConstraintLayout) rootView;

            id = R.id.rvPreview;
            RecyclerView rvPreview = rootView.findViewById(id);
            if (rvPreview == null) {
                break missingId;
            }

            // rootView is cast again for the root slot, so parentView2 and the root are one
            // instance.
            return new FragmentPreviewMatrixBinding((ConstraintLayout) rootView, parentView2, rvPreview);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
