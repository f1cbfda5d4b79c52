/*
 * Binds the tablet camera layout, which exposes only an AutoFitTextureView preview. Unlike
 * FragmentCameraNewBinding, it has no capture button field. inflate builds the tree from
 * R.layout.fragment_camera_new_tablet, and bind checks for the preview's id, returning the binding
 * or throwing with that id's resource name.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.camera.AutoFitTextureView;

public final class FragmentCameraNewTabletBinding implements ViewBinding {
    private final RelativeLayout rootView;

    @NonNull
    public final AutoFitTextureView cameraPreview;

    private FragmentCameraNewTabletBinding(@NonNull RelativeLayout rootView,
            @NonNull AutoFitTextureView cameraPreview) {
        this.rootView = rootView;
        this.cameraPreview = cameraPreview;
    }

    @Override
    @NonNull
    public RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCameraNewTabletBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCameraNewTabletBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The tablet layout resource is chosen by this class itself, not by the device
        // configuration, so callers pick this binding explicitly to get the tablet tree.
        View root = inflater.inflate(R.layout.fragment_camera_new_tablet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCameraNewTabletBinding bind(@NonNull View rootView) {
        // On a missing view, breaks out with its id kept for the error message.
        int id;
        missingId: {
            id = R.id.camera_preview;
            AutoFitTextureView cameraPreview = rootView.findViewById(id);
            // This is the only lookup, so a missing preview is the only way bind reaches the
            // exception path.
            if (cameraPreview == null) {
                break missingId;
            }

            // The root must be a RelativeLayout; the cast is unchecked and throws
            // ClassCastException for any other root type.
            return new FragmentCameraNewTabletBinding((RelativeLayout) rootView, cameraPreview);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
