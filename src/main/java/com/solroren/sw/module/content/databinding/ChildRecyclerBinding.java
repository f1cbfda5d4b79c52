/*
 * Binds a layout with four ImageViews under a ConstraintLayout root. inflate loads the layout
 * detached and passes its root to bind. bind looks up the overlay, camera, selection and
 * placeholder images in that order, then either returns a binding holding all four or throws
 * naming the first one it could not find.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ChildRecyclerBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imageOverlay;

  @NonNull
  public final ImageView ivCamera;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final ImageView placeholder;

  private ChildRecyclerBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageOverlay,
      @NonNull ImageView ivCamera, @NonNull ImageView ivSelected, @NonNull ImageView placeholder) {
    this.rootView = rootView;
    this.imageOverlay = imageOverlay;
    this.ivCamera = ivCamera;
    this.ivSelected = ivSelected;
    this.placeholder = placeholder;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ChildRecyclerBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ChildRecyclerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Not attached during inflation, so the returned view is the layout root and not the parent.
    // When attachToParent is true, the parent must be non-null.
    View root = inflater.inflate(R.layout.child_recycler, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ChildRecyclerBinding bind(@NonNull View rootView) {
    int id;
    // id is updated before each lookup, so after a break it names the view that failed. For
    // example, with imageOverlay and ivCamera present but ivSelected absent, the exception reports
    // R.id.ivSelected even if placeholder is also absent.
    missingId: {
      id = R.id.imageOverlay;
      ImageView imageOverlay = rootView.findViewById(id);
      if (imageOverlay == null) {
        break missingId;
      }

      id = R.id.ivCamera;
      ImageView ivCamera = rootView.findViewById(id);
      if (ivCamera == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      ImageView ivSelected = rootView.findViewById(id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.placeholder;
      ImageView placeholder = rootView.findViewById(id);
      if (placeholder == null) {
        break missingId;
      }

      // Only reached when all four lookups succeeded; the cast throws ClassCastException if the
      // layout root is not a ConstraintLayout.
      return new ChildRecyclerBinding((ConstraintLayout) rootView, imageOverlay, ivCamera,
          ivSelected, placeholder);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
