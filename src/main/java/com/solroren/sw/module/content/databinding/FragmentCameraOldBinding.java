/*
 * Wraps the older camera fragment layout, exposing only its FrameLayout root. bind does no id
 * lookups: it rejects a null view and casts the rest, so the layout's children are reached through
 * getRoot by the caller.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class FragmentCameraOldBinding implements ViewBinding {
    private final FrameLayout rootView;

    private FragmentCameraOldBinding(FrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCameraOldBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FragmentCameraOldBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_camera_old, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCameraOldBinding bind(@NonNull View rootView) {
        // No findViewById call runs here that would fail on null first. Casting null succeeds, so
        // without this check a null argument would yield a binding whose getRoot returns null.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A non-null root that is not a FrameLayout fails this cast with ClassCastException.
        return new FragmentCameraOldBinding((FrameLayout) rootView);
    }
}
