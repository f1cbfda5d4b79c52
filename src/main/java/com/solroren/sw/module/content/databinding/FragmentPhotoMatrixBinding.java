/*
 * Binds the photo matrix fragment layout: a horizontal scroller, a RecyclerView, a status TextView
 * and two Buttons, plus its ConstraintLayout root exposed a second time as contentView. inflate
 * builds the tree from R.layout.fragment_photo_matrix and hands it to bind. bind casts the root,
 * looks up the five child ids in sequence, and throws at the first missing one.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class FragmentPhotoMatrixBinding implements ViewBinding {
    private final ConstraintLayout rootView;

    /**
     * This field holds the same object as getRoot, since bind fills it from the root rather than
     * from a lookup.
     */
    @NonNull
    public final ConstraintLayout contentView;

    @NonNull
    public final HorizontalScrollView horizontalScrollView;

    @NonNull
    public final RecyclerView rvParent;

    @NonNull
    public final TextView stitchStatusIndicator;

    @NonNull
    public final Button tvSendPhotos;

    @NonNull
    public final Button tvStitchStatus;

    private FragmentPhotoMatrixBinding(@NonNull ConstraintLayout rootView,
            @NonNull ConstraintLayout contentView,
            @NonNull HorizontalScrollView horizontalScrollView, @NonNull RecyclerView rvParent,
            @NonNull TextView stitchStatusIndicator, @NonNull Button tvSendPhotos,
            @NonNull Button tvStitchStatus) {
        this.rootView = rootView;
        this.contentView = contentView;
        this.horizontalScrollView = horizontalScrollView;
        this.rvParent = rvParent;
        this.stitchStatusIndicator = stitchStatusIndicator;
        this.tvSendPhotos = tvSendPhotos;
        this.tvStitchStatus = tvStitchStatus;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPhotoMatrixBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentPhotoMatrixBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params here. Attaching is done by addView below, so
        // attachToParent set to true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_photo_matrix, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPhotoMatrixBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with its id kept for the error message.
        int id;
        missingId: {
            // Taken from the root by cast rather than by id, so this view can never trigger the
            // missing-id path. A root that is not a ConstraintLayout throws ClassCastException
            // before any lookup.
            ConstraintLayout contentView = (ConstraintLayout) rootView;

            id = R.id.horizontalScrollView;
            // From here, each lookup assigns its id first, so the exception below always names the
            // view that was not found.
            HorizontalScrollView horizontalScrollView = rootView.findViewById(id);
            if (horizontalScrollView == null) {
                break missingId;
            }

            id = R.id.rvParent;
            RecyclerView rvParent = rootView.findViewById(id);
            if (rvParent == null) {
                break missingId;
            }

            id = R.id.stitchStatusIndicator;
            TextView stitchStatusIndicator = rootView.findViewById(id);
            if (stitchStatusIndicator == null) {
                break missingId;
            }

            id = R.id.tvSendPhotos;
            Button tvSendPhotos = rootView.findViewById(id);
            if (tvSendPhotos == null) {
                break missingId;
            }

            id = R.id.tvStitchStatus;
            Button tvStitchStatus = rootView.findViewById(id);
            if (tvStitchStatus == null) {
                break missingId;
            }

            // The root is passed twice, once as the root and once as contentView, so both
            // references point to one object.
            return new FragmentPhotoMatrixBinding((ConstraintLayout) rootView, contentView,
                    horizontalScrollView, rvParent, stitchStatusIndicator, tvSendPhotos,
                    tvStitchStatus);
        }
        // If none of the five lookups fails, this code is never reached.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
