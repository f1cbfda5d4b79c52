/*
 * Binds the preview screen layout to typed view references. inflate builds the view tree from the
 * layout resource and hands its root to bind. bind looks up each required child by ID, binds the
 * nested toolbar layout through its own binding, and stores everything in final fields. A missing
 * view stops binding with an exception naming its resource ID, so a created instance always holds
 * non-null references.
 */
package com.solroren.sw.module.content.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.solroren.sw.module.content.R;

public final class ActivityPreviewBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView_;

  @NonNull
  public final ImageView addImage;

  @NonNull
  public final Button btnAddImage;

  @NonNull
  public final ImageView content;

  @NonNull
  public final ImageView ivSelected;

  @NonNull
  public final LinearLayout llNoItemState;

  @NonNull
  public final FrameLayout llPhotoContent;

  @NonNull
  public final ConstraintLayout rootView;

  /**
   * Nested binding for the toolbar layout, built from the view found under the toolbar ID.
   */
  @NonNull
  public final FullScreenToolbarBinding toolbar;

  private ActivityPreviewBinding(@NonNull ConstraintLayout rootView_, @NonNull ImageView addImage,
      @NonNull Button btnAddImage, @NonNull ImageView content, @NonNull ImageView ivSelected,
      @NonNull LinearLayout llNoItemState, @NonNull FrameLayout llPhotoContent,
      @NonNull ConstraintLayout rootView, @NonNull FullScreenToolbarBinding toolbar) {
    this.rootView_ = rootView_;
    this.addImage = addImage;
    this.btnAddImage = btnAddImage;
    this.content = content;
    this.ivSelected = ivSelected;
    this.llNoItemState = llNoItemState;
    this.llPhotoContent = llPhotoContent;
    this.rootView = rootView;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView_;
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent, so the root is inflated without layout params from any container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflates detached, because inflating with attach set would return the parent instead
    // of the layout root that bind needs. The parent here only supplies the root's layout params.
    // When attachToParent is true the parent must be non-null, since addView is called on it
    // directly.
    View root = inflater.inflate(R.layout.activity_preview, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View rootView) {
    int id;
    // Each lookup sets id before searching, so when a lookup fails and breaks out of this block,
    // id holds the ID of the view not found. For example, if addImage is found but btnAddImage is
    // not, id is R.id.btnAddImage and the message names that view. Lookup order decides which ID
    // is reported when several are absent.
    missingId: {
      id = R.id.addImage;
      ImageView addImage = rootView.findViewById(id);
      if (addImage == null) {
        break missingId;
      }

      id = R.id.btnAddImage;
      Button btnAddImage = rootView.findViewById(id);
      if (btnAddImage == null) {
        break missingId;
      }

      id = R.id.content;
      ImageView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ivSelected;
      ImageView ivSelected = rootView.findViewById(id);
      if (ivSelected == null) {
        break missingId;
      }

      id = R.id.llNoItemState;
      LinearLayout llNoItemState = rootView.findViewById(id);
      if (llNoItemState == null) {
        break missingId;
      }

      id = R.id.llPhotoContent;
      FrameLayout llPhotoContent = rootView.findViewById(id);
      if (llPhotoContent == null) {
        break missingId;
      }

      // Casting here means a root that is not a ConstraintLayout fails with ClassCastException
      // before the toolbar is looked up.
      ConstraintLayout rootView_ = (ConstraintLayout) rootView;

      id = R.id.toolbar;
      View toolbar = rootView.findViewById(id);
      if (toolbar == null) {
        break missingId;
      }
      // The toolbar view is bound by its own binding, which may throw for its own missing
      // children.
      FullScreenToolbarBinding binding_toolbar = FullScreenToolbarBinding.bind(toolbar);

      // The root is passed twice, once for rootView_ and once for the public rootView, so both
      // fields reference the same layout object.
      return new ActivityPreviewBinding((ConstraintLayout) rootView, addImage, btnAddImage,
          content, ivSelected, llNoItemState, llPhotoContent, rootView_, binding_toolbar);
    }
    // getResourceName turns the numeric ID into its full resource name so the error is readable.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
