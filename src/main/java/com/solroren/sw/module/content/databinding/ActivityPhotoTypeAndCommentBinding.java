/*
 * Binds the activity_photo_type_and_comment layout, which exposes a single Toolbar. With only one
 * view to check, bind uses a direct if instead of a labelled block. The outcome is the same as in
 * the other bindings: either a binding whose root is cast to LinearLayout, or a
 * NullPointerException naming the missing id.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ActivityPhotoTypeAndCommentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Toolbar activityPhotoTypeCommentToolbar;

  private ActivityPhotoTypeAndCommentBinding(@NonNull LinearLayout rootView,
      @NonNull Toolbar activityPhotoTypeCommentToolbar) {
    this.rootView = rootView;
    this.activityPhotoTypeCommentToolbar = activityPhotoTypeCommentToolbar;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityPhotoTypeAndCommentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPhotoTypeAndCommentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The view is inflated without attaching and added to parent only on request, so a null parent
    // combined with attachToParent true fails in addView.
    View root = inflater.inflate(R.layout.activity_photo_type_and_comment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPhotoTypeAndCommentBinding bind(@NonNull View rootView) {
    int id = R.id.activity_photo_type_comment_toolbar;
    Toolbar activityPhotoTypeCommentToolbar = rootView.findViewById(id);
    if (activityPhotoTypeCommentToolbar == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // Reached only when the toolbar was found. The cast requires the root to be a LinearLayout.
    return new ActivityPhotoTypeAndCommentBinding((LinearLayout) rootView,
        activityPhotoTypeCommentToolbar);
  }
}
