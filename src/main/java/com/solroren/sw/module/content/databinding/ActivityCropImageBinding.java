/*
 * Collects the views of the activity_crop_image layout: cancel and crop image buttons, the cropper
 * library's CropImageView, a title text, and the top and bottom constraint bars. Callers get an
 * instance only through bind or the inflate overloads, which inflate activity_crop_image and then
 * call bind. The root is expected to be a ConstraintLayout, and getRoot returns it with that type.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;
import com.theartofdev.edmodo.cropper.CropImageView;

public final class ActivityCropImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView cropImageButtonCancel;

  @NonNull
  public final ImageView cropImageButtonCrop;

  /**
   * The cropping widget itself, typed as the library class so callers can use its API directly
   * without casting.
   */
  @NonNull
  public final CropImageView cropImageView;

  @NonNull
  public final ConstraintLayout imCropBottom;

  @NonNull
  public final TextView imCropTitle;

  @NonNull
  public final ConstraintLayout imCropTop;

  private ActivityCropImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView cropImageButtonCancel, @NonNull ImageView cropImageButtonCrop,
      @NonNull CropImageView cropImageView, @NonNull ConstraintLayout imCropBottom,
      @NonNull TextView imCropTitle, @NonNull ConstraintLayout imCropTop) {
    this.rootView = rootView;
    this.cropImageButtonCancel = cropImageButtonCancel;
    this.cropImageButtonCrop = cropImageButtonCrop;
    this.cropImageView = cropImageView;
    this.imCropBottom = imCropBottom;
    this.imCropTitle = imCropTitle;
    this.imCropTop = imCropTop;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCropImageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCropImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false and adding afterwards means the binding's root is this
    // layout even when a parent is given. A null parent with attachToParent true throws from
    // addView.
    View root = inflater.inflate(R.layout.activity_crop_image, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCropImageBinding bind(@NonNull View rootView) {
    // id holds the first required view that could not be found
    int id;
    // The six lookups run in field order, and the first that returns null stops the search. So if
    // both imCropTitle and imCropTop are missing, the exception names only imCropTitle.
    missingId: {
      id = R.id.cropImageButtonCancel;
      ImageView cropImageButtonCancel = rootView.findViewById(id);
      if (cropImageButtonCancel == null) {
        break missingId;
      }

      id = R.id.cropImageButtonCrop;
      ImageView cropImageButtonCrop = rootView.findViewById(id);
      if (cropImageButtonCrop == null) {
        break missingId;
      }

      id = R.id.cropImageView;
      CropImageView cropImageView = rootView.findViewById(id);
      if (cropImageView == null) {
        break missingId;
      }

      id = R.id.imCropBottom;
      ConstraintLayout imCropBottom = rootView.findViewById(id);
      if (imCropBottom == null) {
        break missingId;
      }

      id = R.id.imCropTitle;
      TextView imCropTitle = rootView.findViewById(id);
      if (imCropTitle == null) {
        break missingId;
      }

      id = R.id.imCropTop;
      ConstraintLayout imCropTop = rootView.findViewById(id);
      if (imCropTop == null) {
        break missingId;
      }

      // The cast to ConstraintLayout throws ClassCastException if bind is given a view of another
      // type, even when all six children were found.
      return new ActivityCropImageBinding((ConstraintLayout) rootView, cropImageButtonCancel,
          cropImageButtonCrop, cropImageView, imCropBottom, imCropTitle, imCropTop);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
