/*
 * Binds a layout whose only required child is the StretchImageView under content_file_add_photo.
 * bind returns a binding holding the root LinearLayout and that view, or throws naming the view's
 * ID when it is absent.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;
import com.solroren.sw.module.content.widget.StretchImageView;

public final class ContentFileAddPhotoItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final StretchImageView contentFileAddPhoto;

  private ContentFileAddPhotoItemBinding(@NonNull LinearLayout rootView,
      @NonNull StretchImageView contentFileAddPhoto) {
    this.rootView = rootView;
    this.contentFileAddPhoto = contentFileAddPhoto;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentFileAddPhotoItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ContentFileAddPhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches, so the root handed to bind is the item itself. When attachToParent
    // is true, the parent must be non-null.
    View root = inflater.inflate(R.layout.content_file_add_photo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ContentFileAddPhotoItemBinding bind(@NonNull View rootView) {
    int id = R.id.content_file_add_photo;
    StretchImageView contentFileAddPhoto = rootView.findViewById(id);
    // With a single required view the check is inline, and the resource name of
    // content_file_add_photo goes into the message.
    if (contentFileAddPhoto == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    // The cast requires the root to be a LinearLayout; any other root type throws
    // ClassCastException.
    return new ContentFileAddPhotoItemBinding((LinearLayout) rootView, contentFileAddPhoto);
  }
}
