/*
 * Binds the horizontal gallery item layout, a CardView root around a single ImageView, so a caller
 * reaches the image without searching the view tree. inflate builds the item and delegates to
 * bind, which throws if the image id is missing.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class HorizontalGalleryItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView horizontalGalleryImage;

  private HorizontalGalleryItemBinding(@NonNull CardView rootView,
      @NonNull ImageView horizontalGalleryImage) {
    this.rootView = rootView;
    this.horizontalGalleryImage = horizontalGalleryImage;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static HorizontalGalleryItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HorizontalGalleryItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with the parent but without attaching gives the card the parent's layout params.
    // The card is added below only when attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.horizontal_gallery_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HorizontalGalleryItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.horizontal_gallery_image;
      ImageView horizontalGalleryImage = rootView.findViewById(id);
      if (horizontalGalleryImage == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root passed in is not a CardView.
      return new HorizontalGalleryItemBinding((CardView) rootView, horizontalGalleryImage);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(rootView.getResources()
        .getResourceName(id)));
  }
}
