/*
 * Binds the full screen photo layout, whose FrameLayout root holds one TouchImageView, so callers
 * reach that image through a field. inflate creates the layout and delegates to bind, which also
 * accepts an existing root.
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
import com.solroren.sw.module.content.widget.TouchImageView;

public final class FrgFullScreenPhotoBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final TouchImageView photoSlideImageNew;

  private FrgFullScreenPhotoBinding(@NonNull FrameLayout rootView,
      @NonNull TouchImageView photoSlideImageNew) {
    this.rootView = rootView;
    this.photoSlideImageNew = photoSlideImageNew;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrgFullScreenPhotoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FrgFullScreenPhotoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater itself never attaches. If attachToParent is true and parent is null, addView
    // below throws a NullPointerException.
    View root = inflater.inflate(R.layout.frg_full_screen_photo, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrgFullScreenPhotoBinding bind(@NonNull View rootView) {
    int id;
    // If the image id is absent, the break skips the return, and the exception names
    // photo_slide_image_new through getResourceName.
    missingId: {
      id = R.id.photo_slide_image_new;
      TouchImageView photoSlideImageNew = rootView.findViewById(id);
      if (photoSlideImageNew == null) {
        break missingId;
      }

      // A root other than a FrameLayout fails this cast with ClassCastException.
      return new FrgFullScreenPhotoBinding((FrameLayout) rootView, photoSlideImageNew);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
        .getResourceName(id)));
  }
}
