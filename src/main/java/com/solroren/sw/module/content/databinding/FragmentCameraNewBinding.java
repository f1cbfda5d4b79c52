/*
 * Binds the camera fragment layout to two views: a capture ImageButton and an AutoFitTextureView
 * preview. Inflation builds the tree from R.layout.fragment_camera_new and defers to bind. bind
 * fetches the button first and the preview second, and returns a binding only when both exist.
 * Otherwise it throws, naming the first missing id.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.camera.AutoFitTextureView;

public final class FragmentCameraNewBinding implements ViewBinding {
    private final RelativeLayout rootView;

    @NonNull
    public final ImageButton cameraMakePhoto;

    @NonNull
    public final AutoFitTextureView cameraPreview;

    private FragmentCameraNewBinding(@NonNull RelativeLayout rootView,
            @NonNull ImageButton cameraMakePhoto, @NonNull AutoFitTextureView cameraPreview) {
        this.rootView = rootView;
        this.cameraMakePhoto = cameraMakePhoto;
        this.cameraPreview = cameraPreview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCameraNewBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCameraNewBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false only sizes the root's layout params for that parent. addView
        // then attaches it, which requires a non-null parent whenever attachToParent is true.
        View root = inflater.inflate(R.layout.fragment_camera_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCameraNewBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with its id kept for the error message.
        int id;
        missingId: {
            id = R.id.camera_make_photo;
            ImageButton cameraMakePhoto = rootView.findViewById(id);
            if (cameraMakePhoto == null) {
                break missingId;
            }

            id = R.id.camera_preview;
            // The assignment casts to the app's AutoFitTextureView, so a plain TextureView at this
            // id would throw ClassCastException rather than reach the null check.
            AutoFitTextureView cameraPreview = rootView.findViewById(id);
            if (cameraPreview == null) {
                break missingId;
            }

            // The root is cast to RelativeLayout to match getRoot's return type; a layout with a
            // different root type fails here.
            return new FragmentCameraNewBinding((RelativeLayout) rootView, cameraMakePhoto,
                    cameraPreview);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
